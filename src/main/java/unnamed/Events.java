package unnamed;

/**
 * Timed events of the game.
 */
public final class Events {
  static boolean flushPending;
  static boolean clearOnDraw;
  static int flushDelay;

  static void start(boolean a, int b, boolean c) {
  }

  static void refresh() {
  }

  static void reset() {
  }

  static void seed(long now) {
  }
}
