/*
 * Boots the game, opens the first level's briefing from the main menu, and checks how that
 * briefing dialog reads and is left. The briefing's texts and indices are read from DialogQueue's
 * static fields. The test pages forward with FIRE, back with RIGHT_SOFT, and leaves with
 * RIGHT_SOFT or CLEAR. It finally skips into the level with LEFT_SOFT. toMainMenu and
 * openFirstBriefing are reused by BattleMessageTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BriefingTest {
  /** Boots the game (sound off, first language) up to the main menu. */
  static void toMainMenu() {
    Emulator.start();
    Emulator.toMainMenu(false);
  }

  /** From the main menu: Play, campaign 1, its first level. */
  static void openFirstBriefing() {
    // Two FIRE presses pass Play and campaign 1, reaching the level list (screen 6); one more FIRE
    // opens the first level's briefing (screen 8).
    Emulator.press(Emulator.FIRE);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the level list", 5000, () -> Emulator.getInt("GameCanvas", "screenId") == 6);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the briefing", 5000, () -> Emulator.getInt("GameCanvas", "screenId") == 8);
  }

  static String text(String field) {
    // Calls toString on whatever the static holds, so a null field throws NullPointerException
    // instead of returning text.
    return Emulator.get("DialogQueue", field).toString();
  }

  @Test
  public void readPageByPageGoBackAndSkip() {
    toMainMenu();
    openFirstBriefing();
    assertEquals(3, Emulator.getInt("DialogQueue", "queueEnd"));
    assertEquals("Boot Camp", text("centerText"));
    assertEquals("Gen. Hale", text("topText"));
    assertEquals("Lt. Reyes", text("bottomText"));
    assertTrue(text("messageText").startsWith("Welcome to the frontier"));
    assertEquals(0, Emulator.getInt("DialogQueue", "selection"));

    // FIRE moves from entry 0 to entry 1 and sets selection from 0 to 3.
    Emulator.press(Emulator.FIRE);
    assertEquals(1, Emulator.getInt("DialogQueue", "currentIndex"));
    assertTrue(text("messageText").startsWith("I will guide you"));
    assertEquals(3, Emulator.getInt("DialogQueue", "selection"));
    // RIGHT_SOFT steps back to entry 0; pressed again on entry 0, it leaves to the level list
    // (screen 6).
    Emulator.press(Emulator.RIGHT_SOFT);
    assertEquals(0, Emulator.getInt("DialogQueue", "currentIndex"));
    Emulator.press(Emulator.RIGHT_SOFT);
    assertEquals(6, Emulator.getInt("GameCanvas", "screenId"));

    // CLEAR from a reopened briefing also returns to screen 6.
    Emulator.press(Emulator.FIRE);
    assertEquals(8, Emulator.getInt("GameCanvas", "screenId"));
    Emulator.press(Emulator.CLEAR);
    assertEquals(6, Emulator.getInt("GameCanvas", "screenId"));

    // Reopened once more, LEFT_SOFT skips the briefing and puts the game in state 8.
    Emulator.press(Emulator.FIRE);
    Emulator.press(Emulator.LEFT_SOFT);
    assertEquals(8, Emulator.getInt("GameScreen", "state"));
  }
}
