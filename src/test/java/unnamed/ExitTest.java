/*
 * Starts the game three times in one test and checks what survives each exit. startToMenu goes
 * through the sound prompt, the language question if it is shown, the loader halted at step 5 and
 * the main menu, and it records in askedLanguage whether the question came up. The first run finds
 * no saved language, writes progress and exits through the exit page. The second finds both
 * restored, resets progress from the options and exits again. The third sees the reset values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Leaving through the exit page saves; the next start reads progress and language back. */
public class ExitTest {
  /**
   * Rewritten by each startToMenu and read by the test once that start is done.
   */
  private static boolean askedLanguage;

  private static void startToMenu() {
    Emulator.start();
    askedLanguage = false;
    Emulator.waitFor("the sound prompt", 20000, () -> Emulator.getBoolean("GameScreen", "askingSound"));
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the language or the loading", 20000, Emulator::askingLanguageOrLoading);
    // State 13 is the language step that follows the sound prompt on a first start; FIRE accepts
    // the highlighted language.
    askedLanguage = Emulator.getInt("GameScreen", "state") == 13;
    if (askedLanguage) {
      Emulator.press(Emulator.FIRE);
    }
    // The loader stops at step 5 until a key is pressed.
    Emulator.waitFor("the loading to stop at step 5", 30000, () -> Emulator.getInt("GameScreen", "loadStep") == 5);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the main menu", 30000, () -> Emulator.getInt("GameScreen", "state") == 4);
  }

  private static void exitThroughTheExitPage() {
    Emulator.choose(3);
    // Entry 3 opens screen 13, the exit page; its left soft key brings up the exit message and the
    // right soft key ends the game.
    assertEquals(13, Emulator.getInt("GameCanvas", "screenId"));
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the exit message", 5000, () -> Emulator.getBoolean("GameCanvas", "showMessage"));
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the game to end", 5000, Emulator::ended);
  }

  @Test
  public void progressAndLanguageSurviveARestartAndSoDoesAReset() {
    startToMenu();
    assertTrue(askedLanguage);
    Emulator.set("GameScreen", "campaignOneLevel", 3);
    Emulator.set("GameScreen", "unlockFlags", 0x10002);
    exitThroughTheExitPage();

    startToMenu();
    assertTrue(!askedLanguage);
    assertEquals(3, Emulator.getInt("GameScreen", "campaignOneLevel"));
    assertEquals(0x10002, Emulator.getInt("GameScreen", "unlockFlags"));
    // Entry 336 opens the options. DOWN and FIRE ask the reset question, the left soft key accepts
    // it, and the right soft key leaves the options.
    Emulator.choose(336);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the options", 5000, () -> Emulator.getInt("GameCanvas", "screenId") == 7);
    Emulator.press(Emulator.RIGHT_SOFT);
    exitThroughTheExitPage();

    startToMenu();
    assertEquals(0, Emulator.getInt("GameScreen", "campaignOneLevel"));
    assertEquals(0, Emulator.getInt("GameScreen", "unlockFlags"));
  }
}
