/*
 * Starts a skirmish with the player on side 1, clears the map with the LevelEndTest helpers, then
 * follows the win through the level-end page to the main menu and into the achievements list,
 * checking unlock and achievement bits along the way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A skirmish against the chosen side, won without a loss: its achievement shows in the extras. */
public class SkirmishEndTest {
  @Test
  public void aWonSkirmishOpensTheNextMapAndEarnsItsAchievement() {
    Emulator.start();
    Emulator.toMainMenu(false);
    Emulator.toSkirmish(1, 0);
    assertEquals(1, Emulator.getInt("World", "playerSide"));
    assertEquals(0, Emulator.getInt("World", "enemySide"));
    Object[] objects = (Object[]) Emulator.get("World", "objects");
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    // Each slot from 64 to 159 that is in use (slotUsed 1) must hold an object whose variant is 1
    // for team 0 and 0 for any other team.
    for (int i = 64; i < 160; i++) {
      if (used[i] == 1) {
        assertEquals((byte) Emulator.<Byte>field(objects[i], "team") == 0 ? 1 : 0,
            (byte) Emulator.<Byte>field(objects[i], "variant"));
      }
    }

    LevelEndTest.removeAll(1, -1);
    LevelEndTest.confirmEnd();
    assertEquals(4, Emulator.page());
    assertEquals(16, Emulator.getInt("GameScreen", "unlockedLevels"));
    assertEquals(1 << 25, Emulator.getInt("World", "newAchievements"));
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the achievement page", 5000, () -> Emulator.page() == 12);
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the main menu", 5000, () -> Emulator.state() == 4 && Emulator.page() == 0);

    Emulator.choose(339);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the achievements", 20000, () -> Emulator.state() == 10);
    assertEquals(2, Emulator.getInt("ItemListScreen", "mode"));
    Emulator.press(Emulator.DOWN, 9);
    assertEquals(9, Emulator.getInt("GameCanvas", "cursorIndex"));
    // Precedence makes 1 << 16 + 9 equal to 1 << 25, the same bit that newAchievements carried
    // after the win.
    assertTrue((Emulator.getInt("GameScreen", "unlockFlags") & 1 << 16 + 9) != 0);
  }
}
