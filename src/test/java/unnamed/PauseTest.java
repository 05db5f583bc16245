package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The pause menu of a battle: resume, options, help, restart with its question, quit. */
public class PauseTest {
  private static void pause() {
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the pause menu", 5000, () -> Emulator.state() == 6 && Emulator.page() == 3);
  }

  /** Opens the entry that is steps down from resume, then comes back with the right soft key. */
  private static void visit(int steps, int expectedPage) {
    Emulator.press(Emulator.DOWN, steps);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("page " + expectedPage, 5000, () -> Emulator.page() == expectedPage);
    Emulator.press(Emulator.RIGHT_SOFT);
    Emulator.waitFor("the pause menu", 5000, () -> Emulator.page() == 3);
  }

  @Test
  public void resumeOptionsHelpRestartAndQuit() {
    Emulator.start();
    Emulator.toMainMenu(false);
    Emulator.toSkirmish();
    pause();
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the battle again", 5000, () -> Emulator.state() == 5);
    int ticks = Emulator.getInt("World", "turnCounter");
    Emulator.waitFor("the battle to run", 5000, () -> Emulator.getInt("World", "turnCounter") > ticks);

    pause();
    // the hidden map entry is stepped over: one step down is options, two help
    visit(1, 7);
    visit(2, 17);
    assertEquals(6, Emulator.state());

    Emulator.press(Emulator.DOWN, 3);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the restart question", 5000, () -> Emulator.page() == 21);
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the level to load again", 10000, () -> Emulator.state() == 8);
    Emulator.waitFor("the battle", 60000, () -> Emulator.state() == 5);
    assertEquals(15, Emulator.getInt("World", "screenId"));

    pause();
    Emulator.press(Emulator.DOWN, 4);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the quit question", 5000, () -> Emulator.page() == 19);
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the main menu", 5000, () -> Emulator.state() == 4 && Emulator.page() == 0);
  }
}
