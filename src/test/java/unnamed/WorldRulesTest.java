/*
 * Tests the World object pool at the main menu: keys that go stale when a slot is reused, each
 * kind's slot range, a unit held in a bunker, the end of the first campaign's last level, effects
 * that find the pool full, and hits from a removed source.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The object pool's rules, tried at the main menu where no battle runs. */
public class WorldRulesTest {
  @BeforeClass
  public static void boot() {
    Emulator.start();
    Emulator.toMainMenu(false);
  }

  /**
   * Empties the pool after each test, since several tests fill whole slot ranges until spawn
   * returns null and would starve the next one.
   */
  @After
  public void clear() {
    Emulator.call("World", "clearUnits");
  }

  /**
   * The second kind 2 spawn gets back the same object in the same slot but under a new key, so the
   * old key must keep resolving to null.
   */
  @Test
  public void aRemovedObjectsKeyNoLongerResolvesWhenItsSlotIsReused() {
    Object first = Emulator.call("World", "spawn", 2);
    int oldKey = Emulator.key(first);
    assertSame(first, Emulator.call("World", "findEntity", oldKey));
    Emulator.call("World", "remove", first);
    assertNull(Emulator.call("World", "findEntity", oldKey));
    Object again = Emulator.call("World", "spawn", 2);
    assertSame(first, again);
    assertNotEquals(oldKey, Emulator.key(again));
    assertNull(Emulator.call("World", "findEntity", oldKey));
    assertSame(again, Emulator.call("World", "findEntity", Emulator.key(again)));
  }

  @Test
  public void eachKindTakesItsOwnSlotRange() {
    // Spawns two kind 6 objects, one for each bound check, and both must land in 64 to 159.
    assertTrue(slot(Emulator.call("World", "spawn", 6)) >= 64 && slot(Emulator.call("World", "spawn", 6)) < 160);
    assertTrue(slot(Emulator.call("World", "spawn", 103)) >= 160);
    int units = 0;
    Object unit;
    // Spawn returns null once no unit slot is left, so the loop counts the unit range: exactly 64
    // slots, all below 64.
    while ((unit = Emulator.call("World", "spawn", 5)) != null) {
      assertTrue(slot(unit) < 64);
      units++;
    }
    assertEquals(64, units);
  }

  @Test
  public void aUnitInABunkerKeepsItsKeyUntilItIsLetOut() throws Throwable {
    Object bunker = Emulator.call("World", "spawn", 11);
    short[] params = Emulator.field(bunker, "params");
    params[1] = 2;
    params[5] = 4;
    int[] occupants = Emulator.field(bunker, "intParams");
    java.util.Arrays.fill(occupants, -1);
    Emulator.setField(bunker, "spriteSet", 1);
    Object unit = Emulator.call("World", "spawn", 5);
    Emulator.setField(unit, "faction", (byte) 2);
    int key = Emulator.key(unit);
    Emulator.invoke(bunker, "tryAccept", unit);
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    // An accepted unit's slot is marked 2 instead of 1; its key still resolves, yet the next unit
    // spawn takes another slot.
    assertEquals(2, used[slot(unit)]);
    assertSame(unit, Emulator.call("World", "findEntity", key));
    assertNotEquals(slot(unit), slot(Emulator.call("World", "spawn", 5)));
    Emulator.invoke(bunker, "tick");
    assertEquals(1, (int) params[4]);
    Emulator.invoke(bunker, "evictAll");
    // Letting the unit out sets its mark back to 1, keeps its faction and resets lockedByUnit to
    // -1; only the later remove makes the key stale.
    assertEquals(1, used[slot(unit)]);
    assertEquals(2, (byte) Emulator.<Byte>field(unit, "faction"));
    assertEquals(-1, (int) Emulator.<Integer>field(unit, "lockedByUnit"));
    Emulator.call("World", "remove", unit);
    assertNull(Emulator.call("World", "findEntity", key));
  }

  @Test
  public void winningTheFirstCampaignsLastLevelOpensTheSecondAndSettlesItsAchievements() {
    Emulator.set("World", "screenId", 7);
    Emulator.set("World", "playerSide", 0);
    Emulator.set("GameScreen", "showEndMenu", true);
    Emulator.set("GameScreen", "unlockFlags", 0);
    Emulator.set("ItemListScreen", "achievement20Possible", true);
    Emulator.set("ItemListScreen", "achievement26Possible", false);
    Emulator.set("ItemListScreen", "achievement27Possible", true);
    // past the level's time for its bonus
    Emulator.set("World", "turnCounter", 20 * 60 * 14 + 1);
    // The turn counter is 16801, one past 16800. Because unlockFlags was cleared first, it and
    // newAchievements must both come out as exactly bits 20 and 27, with bit 26 clear because
    // achievement 26 was marked not possible.
    Emulator.call("World", "endLevel");
    assertEquals(8, Emulator.getInt("GameScreen", "campaignTwoLevel"));
    assertEquals(-1, Emulator.getInt("GameScreen", "nextLevel"));
    assertEquals(1 << 20 | 1 << 27, Emulator.getInt("World", "newAchievements"));
    assertEquals(1 << 20 | 1 << 27, Emulator.getInt("GameScreen", "unlockFlags"));
  }

  @Test
  public void whatFindsNoFreeSlotIsLeftOutAndTheRestGoesOn() {
    Emulator.set("Grid", "pixelWidth", 600);
    Emulator.set("Grid", "pixelHeight", 600);
    Object shooter = Emulator.call("World", "spawn", 2);
    Object target = Emulator.call("World", "spawn", 2);
    // a hit of kind 6 or 17 with no slot for its trail draws nothing, but hits
    leaveFree(1);
    Emulator.invoke(shooter, "attack", 0, 6, 10, Emulator.key(target), 0, 0);
    Emulator.invoke(shooter, "attack", 0, 17, 10, Emulator.key(target), 0, 0);
    // Neither attack used the one free slot, so it is still free for the burst, which takes it.
    assertEquals(1, free());
    // a burst with no slot for its puffs
    Emulator.invoke(shooter, "spawnBurst", 3, 10, 0, 0, 0);
    assertEquals(0, free());
    // a gunship with no slot for its trail flies without one
    leaveFree(1);
    Emulator.call("World", "gunshipRun", 1, 200, 150);
    // After leaveFree(1) only slot 415 is free, so the gunship is the object there; params[13] of
    // -1 shows it got no trail.
    Object gunship = Emulator.call("World", "entityAt", 415);
    assertEquals(111, (int) Emulator.<Integer>field(gunship, "state"));
    assertEquals(-1, (int) Emulator.<short[]>field(gunship, "params")[13]);
    Emulator.invoke(gunship, "tick");

    leaveFree(0);
    // the beam between two linked buildings of a side, with no slot for it
    Object building = Emulator.call("World", "spawn", 6);
    Object other = Emulator.call("World", "spawn", 6);
    for (Object t : new Object[] {building, other}) {
      Emulator.setField(t, "type", (byte) 5);
      Emulator.setField(t, "variant", (byte) 1);
    }
    Emulator.invoke(building, "attack", 0, 16, 10, Emulator.key(other), 0, 0);
    // a tank killed with no slot for its smoke still dies
    Object tank = Emulator.call("World", "trainUnit", 1, 100, 100, 1, 0, (byte) 0);
    Emulator.invoke(tank, "takeHit", 10000, 3, Emulator.key(shooter));
    // A hit of 10000 brings health to 0, not below, and sets order to 5.
    assertEquals(0, (short) Emulator.<Short>field(tank, "health"));
    assertEquals(5, (int) Emulator.<Integer>field(tank, "order"));
  }

  @Test
  public void aHitWhoseSourceIsGoneStillTakesEffect() {
    Object source = Emulator.call("World", "spawn", 2);
    int gone = Emulator.key(source);
    Emulator.call("World", "remove", source);
    // a mine of power 2 goes off on the next tick
    Object mine = Emulator.call("World", "spawn", 7);
    Emulator.setField(mine, "phase", 2);
    // The source key is stale, yet a mine at phase 2 still turns to -2 with counter 1.
    Emulator.invoke(mine, "takeHit", 10, 0, gone);
    assertEquals(-2, (int) Emulator.<Integer>field(mine, "phase"));
    assertEquals(1, (int) Emulator.<Integer>field(mine, "counter"));

    Object unit = Emulator.call("World", "trainUnit", 11, 100, 100, 1, 0, (byte) 0);
    short health = Emulator.field(unit, "health");
    Emulator.invoke(unit, "takeHit", 20, 3, gone);
    assertEquals(health - 20, (short) Emulator.<Short>field(unit, "health"));
    Emulator.invoke(unit, "takeHit", 10000, 3, gone);
    assertEquals(0, (short) Emulator.<Short>field(unit, "health"));
    assertEquals(5, (int) Emulator.<Integer>field(unit, "order"));
  }

  /** Fills the effects' slots (160-415) with decals, then frees the last n of them. */
  private static void leaveFree(int n) {
    // Kind 0 is spawned until spawn returns null, taking every effect slot, whatever earlier steps
    // left free.
    while (Emulator.call("World", "spawn", 0) != null) {
      // one more taken
    }
    // Frees slots from 415 downward: with n of 1, only 415 is free, so the next effect lands
    // there.
    for (int i = 415; n > 0; i--, n--) {
      Emulator.call("World", "remove", Emulator.call("World", "entityAt", i));
    }
  }

  private static int free() {
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    int free = 0;
    for (int i = 160; i < 416; i++) {
      free += used[i] == 0 ? 1 : 0;
    }
    return free;
  }

  /**
   * Reads the low part of the object's key, which these tests use as its index into slotUsed.
   */
  private static int slot(Object o) {
    return Emulator.<Short>field(o, "keyLow");
  }

}
