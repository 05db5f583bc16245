package unnamed;

/**
 * Drawing and number helpers shared by the screens, and the random numbers of the game.
 */
public final class Painter {
  static int[] dirX = {0, 1, 1, 1, 0, -1, -1, -1};
  static int[] dirY = {-1, -1, 0, 1, 1, 1, 0, -1};
  static int shakeTimer;

  static int randomRange(int lo, int hi) {
    return lo;
  }

  static int random(int n) {
    return 0;
  }

  static void setTime(long now) {
  }

  static int arcFrame(int dx, int dy, int vz) {
    return 0;
  }

  static int launchSpeed(int ticks, int gravity) {
    return 0;
  }

  static int[] computeBounds(int[] dst, int[] frame) {
    return dst;
  }

  static void drawBolt(com.ea.sdk.f g, int x0, int y0, int x1, int y1, int segment, int jitter, boolean glow, int core, int halo) {
  }

  static void drawValue(int value, int x, int y, int anchor) {
  }

  static void drawFraction(int a, int b, String separator, int x, int y, int anchor, int padB) {
  }

  static com.ea.sdk.b cellFill(com.ea.sdk.b text, int value, int slot) {
    return text;
  }

  static void fillRect(int x, int y, int w, int h) {
  }

  static long scaleLong(int amount) {
    return 0;
  }
}
