/*
 * Checks that a main-menu entry's left soft key ends the game and makes the MIDlet ask the device
 * to open a URL, which a MicroEmulator message listener catches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class PromoTest {
  /**
   * Volatile so that a write from the listener's thread is seen by the polling lambda below.
   */
  private static volatile String request;

  @Test
  public void promoLinkIsOpenedThenTheGameQuits() {
    Message.addListener((level, title, text, throwable) -> {
      if (text != null && text.startsWith("MIDlet requests")) {
        request = text;
      }
    });
    Emulator.start();
    Emulator.toMainMenu(false);
    Emulator.choose(333);
    assertEquals(2, Emulator.getInt("GameCanvas", "screenId"));
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the game to end", 5000, Emulator::ended);
    Emulator.waitFor("the link", 5000, () -> request != null);
    assertEquals("MIDlet requests that the device handle the following URL: http://localhost/", request);
  }
}
