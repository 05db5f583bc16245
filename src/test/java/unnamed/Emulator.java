package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the MIDlet in MicroEmulator, headless, in this JVM, and plays it with keys. MicroEmulator
 * loads the game's classes itself, so the game's state is read through its class loader.
 */
final class Emulator {
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int LEFT_SOFT = -6;
  static final int RIGHT_SOFT = -7;
  static final int CLEAR = -8;

  private Emulator() {
  }

  /** Starts the MIDlet with the descriptor at jad (a path), at 240x320. */
  static void start(String jad) {
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[]{"--resizableDevice", "240", "320", "--propertiesjad", jad, "com.ea.sdk.SDKMIDlet"});
  }

  static void start() {
    start("game.jad");
  }

  static MIDlet midlet() {
    return MIDletBridge.getCurrentMIDlet();
  }

  static Class<?> type(String name) {
    try {
      return Class.forName("unnamed." + name, true, midlet().getClass().getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException(name, e);
    }
  }

  private static Field field(String cls, String name) throws NoSuchFieldException {
    Field f = type(cls).getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  /** A static field of a game class. */
  static Object get(String cls, String name) {
    try {
      return field(cls, name).get(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(cls + "." + name, e);
    }
  }

  static int getInt(String cls, String name) {
    return ((Number) get(cls, name)).intValue();
  }

  static boolean getBoolean(String cls, String name) {
    return (Boolean) get(cls, name);
  }

  /** Calls a static method of a game class by name and argument count. */
  static Object call(String cls, String name, Object... args) {
    try {
      for (Method m : type(cls).getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterCount() == args.length) {
          m.setAccessible(true);
          return m.invoke(null, args);
        }
      }
      throw new NoSuchMethodException(cls + "." + name);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(cls + "." + name, e);
    }
  }

  /** Presses and releases a key, each held over a frame of the game's loop. */
  static void press(int keyCode) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    sleep(150);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    sleep(150);
  }

  static void press(int keyCode, int times) {
    for (int i = 0; i < times; i++) {
      press(keyCode);
    }
  }

  /** What the display shows now. */
  static BufferedImage screen() {
    J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    return (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
  }

  interface Condition {
    boolean holds();
  }

  /** Waits until the condition holds, failing after timeoutMs. */
  static void waitFor(String what, long timeoutMs, Condition condition) {
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      try {
        if (midlet() != null && condition.holds()) {
          return;
        }
      } catch (RuntimeException e) {
        // the game is not that far yet
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      sleep(50);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }
}
