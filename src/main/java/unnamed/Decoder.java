package unnamed;

/**
 * The level scripts: briefings and battle messages.
 */
public final class Decoder {
  static void reset() {
  }

  static void loadLevel(int level) {
  }

  static void setupLevel(int level) {
  }

  static int start(int scriptId, int a, int b, int c, int d) {
    return -1;
  }

  static int step(int handle) {
    return 0;
  }
}
