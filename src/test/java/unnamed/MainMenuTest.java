package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MainMenuTest {
  private static int cursor() {
    return Emulator.getInt("GameCanvas", "cursorIndex");
  }

  @Test
  public void startThroughLoadingToMainMenu() throws Exception {
    Emulator.start();
    Emulator.waitFor("the sound prompt", 20000, () -> Emulator.getBoolean("GameScreen", "askingSound"));
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.waitFor("the language step", 30000, () -> Emulator.state() == 13);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the loader at step 5", 30000, () -> Emulator.getInt("GameScreen", "loadStep") == 5);
    Emulator.sleep(1500);
    // the loader waits for a key there and says so
    assertEquals(5, Emulator.getInt("GameScreen", "loadStep"));
    assertEquals("Press 5 to continue", Emulator.get("GameScreen", "textBuffer").toString());
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the main menu", 30000, () -> Emulator.state() == 4 && Emulator.getInt("GameCanvas", "screenId") == 0);
    // every loading step ran, and every sprite set that has data loaded it with its images
    assertEquals(11, Emulator.getInt("GameScreen", "loadStep"));
    Object[] sprites = (Object[]) Emulator.get("EntityTable", "entities");
    Field flags = sprites[0].getClass().getDeclaredField("flags");
    Field resources = sprites[0].getClass().getDeclaredField("resources");
    flags.setAccessible(true);
    resources.setAccessible(true);
    for (int i = 0; i < 47; i++) {
      if (i != 7 && i != 24 && i != 25 && i != 26 && i != 39) {
        assertTrue("sprite " + i, (flags.getInt(sprites[i]) & 0x800) != 0);
        for (Object image : (Object[]) resources.get(sprites[i])) {
          assertTrue("image of sprite " + i, image != null);
        }
      }
    }
    // the menu background covers the black the paint starts with
    Emulator.sleep(300);
    assertNotEquals(0, Emulator.screen().getRGB(230, 200) & 0xFFFFFF);
    assertEquals(1, cursor());
    Emulator.press(Emulator.DOWN);
    assertEquals(2, cursor());
    Emulator.press(Emulator.UP);
    assertEquals(1, cursor());
    // no level was played, so continue (entry 0) is hidden and skipped: up wraps to the last entry
    Emulator.press(Emulator.UP);
    assertEquals(7, cursor());
    Emulator.press(Emulator.DOWN);
    assertEquals(1, cursor());
  }

  @Test
  public void transformBitsTurnFramesAboutTheirPivot() throws Exception {
    Sprite sprite = new Sprite(0, 45);
    sprite.load(new com.ea.sdk.a(153));
    // frame 3, the loading-bar tile: 15 x 5 below and right of its pivot
    assertArrayEquals(new int[]{10, 20, 25, 25}, sprite.computeBounds(3, 10, 20, 0).clone());
    assertArrayEquals(new int[]{-5, 20, 10, 25}, sprite.computeBounds(3, 10, 20, 1).clone());
    assertArrayEquals(new int[]{10, 15, 25, 20}, sprite.computeBounds(3, 10, 20, 2).clone());
    // turned: below the pivot becomes left of it, above it (mirrored Y first) right of it
    assertArrayEquals(new int[]{5, 20, 10, 35}, sprite.computeBounds(3, 10, 20, 4).clone());
    assertArrayEquals(new int[]{10, 20, 15, 35}, sprite.computeBounds(3, 10, 20, 6).clone());
    // a frame or animation the set does not have is nothing, a one-step still animation
    assertArrayEquals(new int[]{10, 20, 10, 20}, sprite.computeBounds(500, 10, 20, 0).clone());
    assertEquals(1, sprite.frameCount(500));
    assertEquals(0, sprite.frameDuration(500, 0));
  }
}
