package unnamed;

/**
 * The logic map in 6-pixel cells.
 */
public final class Grid {
  static int pixelWidth;
  static int pixelHeight;
  static int tilesWide;
  static int tilesHigh;
  static byte[] tiles;
  static byte[] blockData;
  static int blockStride;
  static int foundX;
  static int foundY;

  static int getTerrain(int px, int py) {
    return 0;
  }

  static int getCell(int cx, int cy) {
    return 0;
  }

  static void setCell(int cx, int cy, int value) {
  }

  static boolean hasLineOfSight(BattleUnit from, BattleUnit to, int step) {
    return true;
  }

  static boolean findFreeCell(int cx, int cy, int radius) {
    return false;
  }

  static void updateBlocking(int[] bounds) {
  }

  static void update() {
  }

  static void draw() {
  }
}
