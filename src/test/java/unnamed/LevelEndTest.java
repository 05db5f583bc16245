/*
 * Runs on one campaign battle started once in firstLevel, with tests in name order. Test a wins it
 * and enters the second level's battle; test b loses that battle, retries it and quits to the
 * level list. removeAll pauses, removes matching objects from the 160 world slots and resumes, and
 * confirmEnd pages through the closing messages to the results. Each test therefore depends on the
 * state left by the one before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The end of a campaign level: a win leads on to the next level, a loss to a retry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {
  @BeforeClass
  public static void firstLevel() {
    BriefingTest.toMainMenu();
    BriefingTest.openFirstBriefing();
    Emulator.press(Emulator.LEFT_SOFT);
    // The left soft key starts the briefed level; state 5 is the running battle.
    Emulator.waitFor("the battle", 60000, () -> Emulator.state() == 5);
  }

  /** With the battle paused, takes the team's units and buildings (of one type; -1 all) off the map. */
  static void removeAll(int team, int type) {
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the pause menu", 5000, () -> Emulator.state() == 6);
    Object[] objects = (Object[]) Emulator.get("World", "objects");
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    // A slot counts only when slotUsed is 1; team and type are byte fields on each object.
    for (int i = 0; i < 160; i++) {
      if (used[i] == 1 && (Byte) Emulator.field(objects[i], "team") == team
          && (type < 0 || (Byte) Emulator.field(objects[i], "type") == type)) {
        Emulator.call("World", "remove", objects[i]);
      }
    }
    // FIRE on the pause menu resumes, taking the state back to 5.
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the battle again", 5000, () -> Emulator.state() == 5);
  }

  /** Pages through the messages up to the end prompt and confirms it. */
  static void confirmEnd() {
    Emulator.waitFor("the end prompt", 60000, () -> {
      // waitFor calls this check over and over, so each call presses FIRE once while a message has
      // fully shown (screen state 4, no time left), paging on one message at a time.
      if (Emulator.getInt("SquadScreen", "screenState") == 4 && Emulator.getInt("DialogQueue", "remainingTime") == 0) {
        Emulator.press(Emulator.FIRE);
      }
      // Ends once screen state 5 is reached and the victory delay has run out; the left soft key
      // then confirms and state 7 shows the results.
      return Emulator.getInt("SquadScreen", "screenState") == 5 && Emulator.getInt("World", "victoryDelay") == 0;
    });
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the results", 5000, () -> Emulator.state() == 7);
  }

  @Test
  public void aWinShowsTheResultsAndContinueStartsTheNextLevel() {
    // Removing every object of team 1 leaves the opposing side with nothing, which ends the level
    // as a win.
    removeAll(1, -1);
    confirmEnd();
    assertEquals(4, Emulator.page());
    int[] scores = (int[]) Emulator.get("World", "scores");
    // the player's score row (slot 9 for the first side) holds the winner's points
    assertTrue(scores[9] >= 1000 && scores[8] < 1000);
    // Winning level 0 moves the first campaign and the next level both to 1.
    assertEquals(1, Emulator.getInt("GameScreen", "campaignOneLevel"));
    assertEquals(1, Emulator.getInt("GameScreen", "nextLevel"));
    // won well within the time: the level's bonus, shown on its own page
    assertEquals(1, Emulator.getInt("World", "newAchievements"));
    assertEquals(1, Emulator.getInt("GameScreen", "unlockFlags") & 1);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the bonus page", 5000, () -> Emulator.page() == 12);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the next briefing", 5000, () -> Emulator.page() == 8);
    // Screen 1 is the second level, and it stays set once its battle has loaded.
    assertEquals(1, Emulator.getInt("World", "screenId"));
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the next battle", 60000, () -> Emulator.state() == 5);
    assertEquals(1, Emulator.getInt("World", "screenId"));
  }

  @Test
  public void bLosingTheHeadquartersShowsTheResultsAndRetryReloadsTheLevel() {
    // Removes the player's type-0 objects, the headquarters in this test's name, which ends the
    // level as a loss.
    removeAll(0, 0);
    confirmEnd();
    assertEquals(5, Emulator.page());
    assertFalse(Emulator.getBoolean("ItemListScreen", "achievement20Possible"));
    // FIRE on the loss results retries and reloads the same level.
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the same battle", 60000, () -> Emulator.state() == 5);
    assertEquals(1, Emulator.getInt("World", "screenId"));
    assertEquals(0, Emulator.getInt("World", "playerSide"));
    assertFalse(Emulator.getBoolean("World", "victoryReady"));
    short[][][] registry = (short[][][]) Emulator.get("World", "registry");
    // After the reload the registry again counts one object at kind index 1, type 0, team 0.
    assertEquals(1, registry[1][0][0]);
    // both levels are listed in the first campaign
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the pause menu", 5000, () -> Emulator.state() == 6);
    // The fifth pause entry, confirmed with the left soft key, quits to the main menu.
    Emulator.press(Emulator.DOWN, 4);
    Emulator.press(Emulator.FIRE);
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the main menu", 5000, () -> Emulator.state() == 4 && Emulator.page() == 0);
    // Entry 331 opens the mode page and FIRE takes campaign 1, leading to its level list.
    Emulator.choose(331);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the level list", 5000, () -> Emulator.page() == 6);
    Emulator.press(Emulator.DOWN);
    // Two levels are listed: DOWN moves from 0 to 1 and then wraps back to 0.
    assertEquals(1, Emulator.getInt("GameCanvas", "cursorIndex"));
    Emulator.press(Emulator.DOWN);
    assertEquals(0, Emulator.getInt("GameCanvas", "cursorIndex"));
  }
}
