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
    Emulator.choose(331);
    Emulator.press(Emulator.RIGHT);
    Emulator.press(Emulator.FIRE, 2);
    // the second side for the player, the first for the enemy
    Emulator.press(Emulator.RIGHT);
    Emulator.press(Emulator.FIRE);
    Emulator.press(Emulator.LEFT);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the battle", 60000, () -> LevelEndTest.state() == 5);
    assertEquals(1, Emulator.getInt("World", "playerSide"));
    assertEquals(0, Emulator.getInt("World", "enemySide"));
    Object[] objects = (Object[]) Emulator.get("World", "objects");
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    for (int i = 64; i < 160; i++) {
      if (used[i] == 1) {
        assertEquals((byte) LevelTest.<Byte>field(objects[i], "team") == 0 ? 1 : 0,
            (byte) LevelTest.<Byte>field(objects[i], "variant"));
      }
    }

    LevelEndTest.removeAll(1, -1);
    LevelEndTest.confirmEnd();
    assertEquals(4, LevelEndTest.page());
    assertEquals(16, Emulator.getInt("GameScreen", "unlockedLevels"));
    assertEquals(1 << 25, Emulator.getInt("World", "newAchievements"));
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the achievement page", 5000, () -> LevelEndTest.page() == 12);
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the main menu", 5000, () -> LevelEndTest.state() == 4 && LevelEndTest.page() == 0);

    Emulator.choose(339);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the achievements", 20000, () -> LevelEndTest.state() == 10);
    assertEquals(2, Emulator.getInt("ItemListScreen", "mode"));
    Emulator.press(Emulator.DOWN, 9);
    assertEquals(9, Emulator.getInt("GameCanvas", "cursorIndex"));
    assertTrue((Emulator.getInt("GameScreen", "unlockFlags") & 1 << 16 + 9) != 0);
  }
}
