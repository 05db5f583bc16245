package unnamed;

/**
 * The view onto the map: its origin in map pixels and how it follows.
 */
public final class Camera {
  static int x;
  static int y;
  static int offsetX;
  static int offsetY;
  static int zoom;
  static int scale;
  static int minX;
  static int minY;
  static int flags;

  static void reset() {
  }

  static void update() {
  }

  static void centerOn(int dx, int dy) {
  }

  static void moveTo(int newX, int newY) {
  }

  static void focus(int slot) {
  }

  static void lock(int mode) {
  }
}
