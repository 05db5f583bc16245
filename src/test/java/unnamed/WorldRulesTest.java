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

  @After
  public void clear() {
    Emulator.call("World", "clearUnits");
  }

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
    assertTrue(slot(Emulator.call("World", "spawn", 6)) >= 64 && slot(Emulator.call("World", "spawn", 6)) < 160);
    assertTrue(slot(Emulator.call("World", "spawn", 103)) >= 160);
    int units = 0;
    Object unit;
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
    assertEquals(2, used[slot(unit)]);
    assertSame(unit, Emulator.call("World", "findEntity", key));
    assertNotEquals(slot(unit), slot(Emulator.call("World", "spawn", 5)));
    Emulator.invoke(bunker, "tick");
    assertEquals(1, (int) params[4]);
    Emulator.invoke(bunker, "evictAll");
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
    Emulator.call("World", "endLevel");
    assertEquals(8, Emulator.getInt("GameScreen", "campaignTwoLevel"));
    assertEquals(-1, Emulator.getInt("GameScreen", "nextLevel"));
    assertEquals(1 << 20 | 1 << 27, Emulator.getInt("World", "newAchievements"));
    assertEquals(1 << 20 | 1 << 27, Emulator.getInt("GameScreen", "unlockFlags"));
  }

  private static int slot(Object o) {
    return Emulator.<Short>field(o, "keyLow");
  }

}
