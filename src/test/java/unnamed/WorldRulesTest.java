package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
    LevelTest.call("clearUnits");
  }

  @Test
  public void aRemovedObjectsKeyNoLongerResolvesWhenItsSlotIsReused() {
    Object first = LevelTest.call("spawn", 2);
    int oldKey = key(first);
    assertSame(first, LevelTest.call("findEntity", oldKey));
    LevelTest.call("remove", first);
    assertNull(LevelTest.call("findEntity", oldKey));
    Object again = LevelTest.call("spawn", 2);
    assertSame(first, again);
    assertNotEquals(oldKey, key(again));
    assertNull(LevelTest.call("findEntity", oldKey));
    assertSame(again, LevelTest.call("findEntity", key(again)));
  }

  @Test
  public void eachKindTakesItsOwnSlotRange() {
    assertTrue(slot(LevelTest.call("spawn", 6)) >= 64 && slot(LevelTest.call("spawn", 6)) < 160);
    assertTrue(slot(LevelTest.call("spawn", 103)) >= 160);
    int units = 0;
    Object unit;
    while ((unit = LevelTest.call("spawn", 5)) != null) {
      assertTrue(slot(unit) < 64);
      units++;
    }
    assertEquals(64, units);
  }

  @Test
  public void aUnitInABunkerKeepsItsKeyUntilItIsLetOut() throws Throwable {
    Object bunker = LevelTest.call("spawn", 11);
    short[] params = LevelTest.field(bunker, "params");
    params[1] = 2;
    params[5] = 4;
    int[] occupants = LevelTest.field(bunker, "intParams");
    java.util.Arrays.fill(occupants, -1);
    set(bunker, "spriteSet", 1);
    Object unit = LevelTest.call("spawn", 5);
    set(unit, "faction", (byte) 2);
    int key = key(unit);
    invoke(bunker, "tryAccept", unit);
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    assertEquals(2, used[slot(unit)]);
    assertSame(unit, LevelTest.call("findEntity", key));
    assertNotEquals(slot(unit), slot(LevelTest.call("spawn", 5)));
    invoke(bunker, "tick");
    assertEquals(1, (int) params[4]);
    invoke(bunker, "evictAll");
    assertEquals(1, used[slot(unit)]);
    assertEquals(2, (byte) LevelTest.<Byte>field(unit, "faction"));
    assertEquals(-1, (int) LevelTest.<Integer>field(unit, "lockedByUnit"));
    LevelTest.call("remove", unit);
    assertNull(LevelTest.call("findEntity", key));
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
    LevelTest.call("endLevel");
    assertEquals(8, Emulator.getInt("GameScreen", "campaignTwoLevel"));
    assertEquals(-1, Emulator.getInt("GameScreen", "nextLevel"));
    assertEquals(1 << 20 | 1 << 27, Emulator.getInt("World", "newAchievements"));
    assertEquals(1 << 20 | 1 << 27, Emulator.getInt("GameScreen", "unlockFlags"));
  }

  private static int slot(Object o) {
    return LevelTest.<Short>field(o, "keyLow");
  }

  private static int key(Object o) {
    return (LevelTest.<Short>field(o, "keyHigh") & 0xffff) << 16 | slot(o);
  }

  private static void set(Object o, String name, Object value) throws ReflectiveOperationException {
    for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
        return;
      } catch (NoSuchFieldException e) {
        // declared further up
      }
    }
  }

  private static void invoke(Object o, String name, Object... args) throws Throwable {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterCount() == args.length) {
          m.setAccessible(true);
          MethodHandles.lookup().unreflect(m).bindTo(o).invokeWithArguments(args);
          return;
        }
      }
    }
    throw new NoSuchMethodException(name);
  }
}
