/*
 * Starts the game with a test descriptor, types a digit sequence at the main menu, then checks the
 * cheat flag and the campaign levels it sets. It also checks that the mode page cursor can now
 * reach entry 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheatTest {
  @Test
  public void unlockCodeWorksWhenTheDescriptorTurnsCheatsOn() {
    Emulator.start("src/test/resources/cheats.jad");
    Emulator.toMainMenu(false);
    for (char c : "91234".toCharArray()) {
      Emulator.press(c);
    }
    assertTrue((Boolean) Emulator.call("GameScreen", "isCheatActive", 0));
    assertEquals(7, Emulator.getInt("GameScreen", "campaignOneLevel"));
    assertEquals(14, Emulator.getInt("GameScreen", "campaignTwoLevel"));
    assertEquals(18, Emulator.getInt("GameScreen", "unlockedLevels"));
    // campaign 2 is no longer stepped over on the mode page
    Emulator.choose(331);
    Emulator.press(Emulator.RIGHT);
    assertEquals(1, Emulator.getInt("GameCanvas", "cursorIndex"));
  }
}
