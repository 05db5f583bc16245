package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.lang.invoke.MethodHandles;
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

  private static boolean homeMade;

  /**
   * Starts the MIDlet with the descriptor at jad (a path), at 240x320. Its record store lives in a
   * new folder for this JVM, so a second start in the same test sees what the first one saved.
   */
  static void start(String jad) {
    System.setProperty("java.awt.headless", "true");
    if (!homeMade) {
      try {
        Path home = Files.createTempDirectory("game");
        System.setProperty("user.home", home.toString());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
          try (Stream<Path> paths = Files.walk(home)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
          } catch (IOException e) {
            // left for the system to clear
          }
        }));
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      homeMade = true;
    }
    Headless.main(new String[]{"--rms", "file", "--resizableDevice", "240", "320", "--propertiesjad", jad,
        "com.ea.sdk.SDKMIDlet"});
    waitFor("the MIDlet to start", 20000, () -> !ended());
  }

  static void start() {
    start("game.jad");
  }

  /** Plays from the start to the main menu, answering the sound prompt and, when asked, the language. */
  static void toMainMenu(boolean soundOn) {
    waitFor("the sound prompt", 20000, () -> getBoolean("GameScreen", "askingSound"));
    press(soundOn ? LEFT_SOFT : RIGHT_SOFT);
    waitFor("the language or the loading", 20000, Emulator::askingLanguageOrLoading);
    if (getInt("GameScreen", "state") == 13) {
      press(FIRE);
    }
    waitFor("the loading to stop at step 5", 30000, () -> getInt("GameScreen", "loadStep") == 5);
    press(FIRE);
    waitFor("the main menu", 30000, () -> getInt("GameScreen", "state") == 4);
  }

  /**
   * The language question, or the loading after the language check (start-up passes through state
   * 2 for a moment before state 1 checks the language).
   */
  static boolean askingLanguageOrLoading() {
    int state = getInt("GameScreen", "state");
    return state == 13 || state == 2 && getInt("GameScreen", "loadStep") > 0;
  }

  /** From the main menu to a battle on the first skirmish map, between these factions. */
  static void toSkirmish(int player, int opponent) {
    choose(331);
    // skirmish: the locked second campaign is stepped over; then the map
    press(RIGHT);
    press(FIRE, 2);
    // the player's faction from the first, the opponent's from the second
    press(RIGHT, player);
    press(FIRE);
    press(opponent < 1 ? LEFT : RIGHT, Math.abs(opponent - 1));
    press(FIRE);
    waitFor("the battle", 60000, () -> state() == 5 && getInt("SquadScreen", "screenState") == 1);
  }

  static void toSkirmish() {
    toSkirmish(0, 1);
  }

  /** The main menu entry with this text id under the cursor, pressed. */
  static void choose(int textId) {
    int[] ids = (int[]) get("GameCanvas", "mainMenuIds");
    int screen = getInt("GameCanvas", "screenId");
    for (int i = 0; i < 12 && ids[getInt("GameCanvas", "cursorIndex")] != textId; i++) {
      press(DOWN);
    }
    press(FIRE);
    waitFor("the page of entry " + textId, 5000, () -> getInt("GameCanvas", "screenId") != screen);
  }

  /** The MIDlet ended: MicroEmulator runs its launcher instead. */
  static boolean ended() {
    MIDlet current = midlet();
    return current == null || !current.getClass().getName().equals("com.ea.sdk.SDKMIDlet");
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

  static void set(String cls, String name, Object value) {
    try {
      field(cls, name).set(null, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(cls + "." + name, e);
    }
  }

  /** A field of a game object, declared in its class or above. */
  @SuppressWarnings("unchecked")
  static <T> T field(Object o, String name) {
    try {
      return (T) declared(o, name).get(o);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  static void setField(Object o, String name, Object value) {
    try {
      declared(o, name).set(o, value);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Field declared(Object o, String name) {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // declared further up
      }
    }
    throw new IllegalArgumentException(name);
  }

  /** Calls a method of a game object, declared in its class or above, by name and argument count. */
  static Object invoke(Object o, String name, Object... args) {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterCount() == args.length) {
          m.setAccessible(true);
          try {
            return MethodHandles.lookup().unreflect(m).bindTo(o).invokeWithArguments(args);
          } catch (RuntimeException | Error e) {
            throw e;
          } catch (Throwable e) {
            throw new IllegalStateException(name, e);
          }
        }
      }
    }
    throw new IllegalArgumentException(name);
  }

  /** The key of a game object, as BattleUnit.getKey makes it. */
  static int key(Object o) {
    return (Emulator.<Short>field(o, "keyHigh") & 0xffff) << 16 | Emulator.<Short>field(o, "keyLow");
  }

  /** A live building of this type and team. */
  static Object building(int type, int team) {
    Object[] objects = (Object[]) get("World", "objects");
    byte[] used = (byte[]) get("World", "slotUsed");
    for (int i = 64; i < 160; i++) {
      if (used[i] == 1 && Emulator.<Byte>field(objects[i], "type") == type
          && Emulator.<Byte>field(objects[i], "team") == team) {
        return objects[i];
      }
    }
    throw new AssertionError("no building " + type + " of team " + team);
  }

  static int state() {
    return getInt("GameScreen", "state");
  }

  static int page() {
    return getInt("GameCanvas", "screenId");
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
          // a method handle, not Method.invoke: the accessor class that invoke makes after many
          // calls can't be linked against MicroEmulator's class loader
          return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
        }
      }
      throw new NoSuchMethodException(cls + "." + name);
    } catch (RuntimeException | Error e) {
      throw e;
    } catch (Throwable e) {
      throw new IllegalArgumentException(cls + "." + name, e);
    }
  }

  /** The sound the game's player plays, -1 for none. */
  static int playing() {
    Object player = get("GameScreen", "gameListener");
    try {
      return (Integer) player.getClass().getMethod("playing").invoke(player);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Presses and releases a key, each held over a frame of the game's loop. */
  static void press(int keyCode) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    sleep(150);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    sleep(150);
  }

  /** Holds a key down for ms. */
  static void hold(int keyCode, long ms) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    sleep(ms);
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
        throw new AssertionError("timed out waiting for " + what + " in " + where());
      }
      sleep(50);
    }
  }

  private static String where() {
    try {
      return "state " + getInt("GameScreen", "state") + ", load step " + getInt("GameScreen", "loadStep")
          + ", page " + getInt("GameCanvas", "screenId");
    } catch (RuntimeException e) {
      return "no game";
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
