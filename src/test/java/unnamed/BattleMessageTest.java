/*
 * Plays from the main menu through the first briefing into its battle, then checks the scripted
 * popups that appear there. The first popup has two pages that FIRE turns. Each later popup is
 * closed by a key that opens the squad screen on one column. nextPopup waits on three game
 * statics; jumpsToColumn uses it, so popups are consumed strictly in the order they come.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleMessageTest {
  /** Waits for the next popup and until it takes keys. */
  static void nextPopup() {
    // All three must hold at once. A remaining time of 0 is when the popup starts taking keys, and
    // waitFor fails after 30 s.
    Emulator.waitFor("a popup", 30000, () -> Emulator.getInt("World", "pendingDialog") == 1
        && Emulator.getInt("SquadScreen", "screenState") == 4
        && Emulator.getInt("DialogQueue", "remainingTime") == 0);
  }

  /**
   * Handles one popup: after the key, the squad screen must be in state 2 on this column, with no
   * popup pending.
   */
  static void jumpsToColumn(int key, int column) {
    nextPopup();
    Emulator.press(key);
    assertEquals(2, Emulator.getInt("SquadScreen", "screenState"));
    assertEquals(column, Emulator.getInt("SquadScreen", "selectedColumn"));
    assertEquals(0, Emulator.getInt("World", "pendingDialog"));
  }

  @Test
  public void scriptedPopupsPageAndJumpToColumns() {
    BriefingTest.toMainMenu();
    BriefingTest.openFirstBriefing();
    // Three FIRE presses leave the briefing, and either game state 8 or 5 is accepted.
    Emulator.press(Emulator.FIRE, 3);
    int state = Emulator.getInt("GameScreen", "state");
    assertTrue(state == 8 || state == 5);
    // No popup is expected until the battle has counted at least one tick.
    Emulator.waitFor("battle ticks", 60000, () -> Emulator.getInt("Events", "ticks") > 0);

    nextPopup();
    assertTrue(BriefingTest.text("messageText").startsWith("Welcome to the field"));
    // With two pages, the first FIRE shows page index 1 and the second closes the dialog.
    assertEquals(2, Emulator.getInt("DialogQueue", "pageCount"));
    Emulator.press(Emulator.FIRE);
    assertEquals(1, Emulator.getInt("DialogQueue", "pageIndex"));
    Emulator.press(Emulator.FIRE);
    assertEquals(0, Emulator.getInt("World", "pendingDialog"));
    assertTrue(Emulator.getInt("SquadScreen", "screenState") != 4);

    // The three later popups map the keys '0', '*' and '#' to columns 0, 1 and 2.
    jumpsToColumn('0', 0);
    jumpsToColumn('*', 1);
    jumpsToColumn('#', 2);
  }
}
