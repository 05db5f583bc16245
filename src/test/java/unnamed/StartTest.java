package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
  @Test
  public void splashThenLogoThenSoundPrompt() {
    Emulator.start();
    Emulator.waitFor("the sound prompt", 20000, () -> Emulator.getBoolean("GameScreen", "askingSound"));
    // the splash ran in full before the game: its checks pass and the clock runs
    assertTrue((Long) Emulator.call("GameCanvas", "timeMillis") > 0);
    assertTrue(!(Boolean) Emulator.call("GameCanvas", "checkIntegrity16"));
  }
}
