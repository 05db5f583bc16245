package unnamed;

/**
 * The view onto the map: its origin in map pixels and how it follows. A map point is drawn at
 * screen (x - Camera.x, y - Camera.y + GameScreen.headerHeight). The origin stays within
 * [0, map size - view size]; on a map smaller than the view it is 0.
 */
public final class Camera {
  static final int FREE = 0;
  // placement: the view keeps the map cursor in its middle
  static final int PLACEMENT = 2;

  static int x;
  static int y;
  static int offsetX;
  static int offsetY;
  static int zoom;
  static int scale;
  static int minX;
  static int minY;
  // the lock mode
  static int flags;

  static void reset() {
    x = y = 0;
    offsetX = offsetY = 0;
    scale = 0;
    minX = minY = 0;
    flags = FREE;
  }

  /** Called every frame of a battle: a locked view follows what it is locked on. */
  static void update() {
    if (flags == PLACEMENT) {
      centerOn(MapCursor.cursorX, MapCursor.cursorY);
    }
  }

  /** Puts map point (cx, cy) in the middle of the view, as far as the map edges allow. */
  static void centerOn(int cx, int cy) {
    moveTo(cx - (GameScreen.playWidth >> 1), cy - (GameScreen.playHeight >> 1));
  }

  static void moveTo(int newX, int newY) {
    x = clamp(newX, Grid.pixelWidth - GameScreen.playWidth);
    y = clamp(newY, Grid.pixelHeight - GameScreen.playHeight);
  }

  private static int clamp(int v, int max) {
    if (v > max) {
      v = max;
    }
    return v < 0 ? 0 : v;
  }

  /** Centres the view on the object in that slot. */
  static void focus(int slot) {
    BattleUnit o = World.entityAt(slot);
    if (o != null) {
      centerOn(o.posX, o.posY);
    }
  }

  static void lock(int mode) {
    flags = mode;
    update();
  }
}
