/*
 * Opens each main-menu page in turn on a game started once and taken to the main menu. Each test
 * opens its page with Emulator.choose and ends with back(), which presses the right soft key and
 * waits for page 0, so the next test, in name order, again starts from the main menu. Several
 * tests write GameScreen progress fields directly to set up what the page should show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pages of the main menu, each opened from the main menu and left with back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  @BeforeClass
  public static void toMenu() {
    Emulator.start();
    Emulator.toMainMenu(true);
  }

  private static void back() {
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the main menu", 5000, () -> Emulator.page() == 0);
  }

  @Test
  public void playOpensTheModePageWithCampaignTwoLocked() {
    // Entry 331 opens page 15; campaignTwoLevel -1 marks campaign 2 as locked.
    Emulator.choose(331);
    assertEquals(15, Emulator.page());
    assertEquals(-1, Emulator.getInt("GameScreen", "campaignTwoLevel"));
    // campaign 1, then the locked campaign 2 is stepped over to the skirmish
    assertEquals(0, Emulator.getInt("GameCanvas", "cursorIndex"));
    // RIGHT from entry 0 skips the locked entry 1 and lands on 2; LEFT skips it back to 0.
    Emulator.press(Emulator.RIGHT);
    assertEquals(2, Emulator.getInt("GameCanvas", "cursorIndex"));
    Emulator.press(Emulator.LEFT);
    assertEquals(0, Emulator.getInt("GameCanvas", "cursorIndex"));
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the campaign list", 5000, () -> Emulator.page() == 6);
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the mode page", 5000, () -> Emulator.page() == 15);
    back();
  }

  @Test
  public void soundOptionStopsAndStartsTheMusic() {
    Emulator.choose(336);
    assertEquals(7, Emulator.page());
    // The first FIRE on the sound entry turns sound off and stops the music, giving -1; the second
    // turns it back on and restarts track 41.
    Emulator.press(Emulator.FIRE);
    assertFalse(Emulator.getBoolean("GameScreen", "soundEnabled"));
    assertEquals(-1, Emulator.playing());
    Emulator.press(Emulator.FIRE);
    assertTrue(Emulator.getBoolean("GameScreen", "soundEnabled"));
    assertEquals(41, Emulator.playing());
    back();
  }

  @Test
  public void resetProgressAsksThenClearsAndSaves() {
    Emulator.call("GameScreen", "saveState");
    Emulator.choose(336);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the reset question", 5000, () -> Emulator.page() == 20);
    // This first question is declined with the right soft key while no progress is set; only after
    // that does setProgress write values that the accepted reset must clear.
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the options", 5000, () -> Emulator.page() == 7);
    setProgress();
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the reset question", 5000, () -> Emulator.page() == 20);
    // The left soft key accepts the reset.
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the options", 5000, () -> Emulator.page() == 7);
    // Reset values: campaign one at 0, campaign two and the next level at -1, and no unlock bits.
    assertEquals(0, Emulator.getInt("GameScreen", "campaignOneLevel"));
    assertEquals(-1, Emulator.getInt("GameScreen", "campaignTwoLevel"));
    assertEquals(-1, Emulator.getInt("GameScreen", "nextLevel"));
    assertEquals(0, Emulator.getInt("GameScreen", "unlockFlags"));
    back();
  }

  /**
   * Non-zero values everywhere, so every field the reset clears visibly changes.
   */
  private static void setProgress() {
    Emulator.set("GameScreen", "campaignOneLevel", 5);
    Emulator.set("GameScreen", "campaignTwoLevel", 9);
    Emulator.set("GameScreen", "nextLevel", 5);
    Emulator.set("GameScreen", "unlockFlags", 0x10001);
  }

  @Test
  public void extrasListAchievementsAndUnlockedUnits() {
    // Set before the extras open, so the unit list is built with bit 0 set.
    Emulator.set("GameScreen", "unlockFlags", 1);
    Emulator.choose(339);
    assertEquals(11, Emulator.page());
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the achievements", 10000, () -> Emulator.getInt("GameScreen", "state") == 10);
    // ItemListScreen's mode is 2 for achievements, 0 for the unit list and 1 for a unit's detail
    // page.
    assertEquals(2, ((Number) Emulator.get("ItemListScreen", "mode")).intValue());
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the extras", 5000, () -> Emulator.getInt("GameScreen", "state") == 4 && Emulator.page() == 11);
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the unit files", 10000, () -> Emulator.getInt("GameScreen", "state") == 10);
    assertEquals(0, ((Number) Emulator.get("ItemListScreen", "mode")).intValue());
    // bonus bit 0 unlocks the first unit file
    assertEquals(0, Emulator.getInt("GameCanvas", "cursorIndex"));
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the detail page", 5000, () -> ((Number) Emulator.get("ItemListScreen", "mode")).intValue() == 1);
    // The first unit file opens detail text 433.
    assertEquals(433, Emulator.getInt("ItemListScreen", "detailTextId"));
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the unit list", 5000, () -> ((Number) Emulator.get("ItemListScreen", "mode")).intValue() == 0);
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the extras", 5000, () -> Emulator.getInt("GameScreen", "state") == 4 && Emulator.page() == 11);
    back();
  }

  @Test
  public void helpAndAboutScrollAndReturn() {
    Emulator.choose(337);
    assertEquals(17, Emulator.page());
    // Holding DOWN for a second scrolls the help text down.
    Emulator.hold(Emulator.DOWN, 1000);
    assertTrue(Emulator.getInt("GameCanvas", "scrollY") > 0);
    back();
    Emulator.choose(338);
    assertEquals(14, Emulator.page());
    back();
  }

  @Test
  public void cheatCodesDoNothingWhenTheDescriptorTurnsThemOff() {
    // Types the digits 1 to 4 on the main menu; with cheats turned off, progress is unchanged and
    // cheat 0 stays off.
    for (char c : "1234".toCharArray()) {
      Emulator.press(c);
    }
    assertEquals(0, Emulator.getInt("GameScreen", "campaignOneLevel"));
    assertFalse((Boolean) Emulator.call("GameScreen", "isCheatActive", 0));
  }

  @Test
  public void promoPageGoesBackWithTheRightSoftKey() {
    Emulator.choose(333);
    assertEquals(2, Emulator.page());
    // The promo page sets pendingExit, and going back clears it.
    assertTrue(Emulator.getBoolean("GameCanvas", "pendingExit"));
    back();
    assertFalse(Emulator.getBoolean("GameCanvas", "pendingExit"));
  }
}
