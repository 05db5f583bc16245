package unnamed;

/**
 * The logic map in 6-pixel cells. World.loadLevel fills the fields. A cell value (& 0x7F) of 0 is
 * free ground, 1/2 ground claimed by team 0/1, above 4 blocks movement and sight (5 rock or water,
 * 6 a resource site, 12 a building). Outside the map every cell reads as rock.
 */
public final class Grid {
  static final int ROCK = 5;

  static int pixelWidth;
  static int pixelHeight;
  static int tilesWide;
  static int tilesHigh;
  static byte[] tiles;
  // 2 bytes per 4x4-cell block (one 24-pixel tile): the tile image index, then flags
  static byte[] blockData;
  static int blockStride;
  static int foundX;
  static int foundY;

  static int getTerrain(int px, int py) {
    if (px < 0 || py < 0) {
      return ROCK;
    }
    return getCell(px / 6, py / 6);
  }

  static int getCell(int cx, int cy) {
    if (tiles == null || cx < 0 || cy < 0 || cx >= tilesWide || cy >= tilesHigh) {
      return ROCK;
    }
    return tiles[cy * tilesWide + cx] & 0x7F;
  }

  static void setCell(int cx, int cy, int value) {
    if (tiles != null && cx >= 0 && cy >= 0 && cx < tilesWide && cy < tilesHigh) {
      int i = cy * tilesWide + cx;
      tiles[i] = (byte) ((tiles[i] & 0x80) | value);
    }
  }

  /**
   * Whether the straight line between the two objects crosses no blocked cell. The last n pixels
   * (Manhattan) at either end are not looked at: a ranged unit (n 16) sees over a low wall
   * close to it or to its target where a melee unit (n 10) does not. A building's own footprint
   * never hides it.
   */
  static boolean hasLineOfSight(BattleUnit from, BattleUnit to, int n) {
    return isClear(from.posX, from.posY, to.posX, to.posY, n, footprint(from), footprint(to));
  }

  private static int[] footprint(BattleUnit o) {
    return o instanceof Building ? ((Building) o).bounds : null;
  }

  /**
   * Walks every cell the segment between the two points (map pixels) touches; where it passes
   * exactly through a corner, both cells beside the corner count too. Cells whose centre lies
   * within margin (Manhattan) of an end, or inside one of the skip rectangles, are passed over.
   */
  static boolean isClear(int x0, int y0, int x1, int y1, int margin, int[] skipA, int[] skipB) {
    int cx = x0 < 0 ? -1 : x0 / 6;
    int cy = y0 < 0 ? -1 : y0 / 6;
    int ex = x1 < 0 ? -1 : x1 / 6;
    int ey = y1 < 0 ? -1 : y1 / 6;
    int ax = Math.abs(x1 - x0);
    int ay = Math.abs(y1 - y0);
    int sx = x1 > x0 ? 1 : -1;
    int sy = y1 > y0 ? 1 : -1;
    // distance along each axis to the next cell edge
    int nx = sx > 0 ? (cx + 1) * 6 - x0 : x0 - cx * 6;
    int ny = sy > 0 ? (cy + 1) * 6 - y0 : y0 - cy * 6;
    while (true) {
      if (blocks(cx, cy, x0, y0, x1, y1, margin, skipA, skipB)) {
        return false;
      }
      if (cx == ex && cy == ey) {
        return true;
      }
      // the nearer cell edge along the segment is nx / ax against ny / ay; an axis at its end
      // stays
      long tx = ax == 0 || cx == ex ? Long.MAX_VALUE : (long) nx * ay;
      long ty = ay == 0 || cy == ey ? Long.MAX_VALUE : (long) ny * ax;
      if (tx < ty) {
        cx += sx;
        nx += 6;
      } else if (ty < tx) {
        cy += sy;
        ny += 6;
      } else {
        if (blocks(cx + sx, cy, x0, y0, x1, y1, margin, skipA, skipB)
            || blocks(cx, cy + sy, x0, y0, x1, y1, margin, skipA, skipB)) {
          return false;
        }
        cx += sx;
        cy += sy;
        nx += 6;
        ny += 6;
      }
    }
  }

  private static boolean blocks(int cx, int cy, int x0, int y0, int x1, int y1, int margin, int[] skipA, int[] skipB) {
    if (getCell(cx, cy) <= 4) {
      return false;
    }
    int px = cx * 6 + 3;
    int py = cy * 6 + 3;
    if (Math.abs(px - x0) + Math.abs(py - y0) <= margin || Math.abs(px - x1) + Math.abs(py - y1) <= margin) {
      return false;
    }
    return !inside(skipA, px, py) && !inside(skipB, px, py);
  }

  private static boolean inside(int[] r, int x, int y) {
    return r != null && x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
  }

  /**
   * Looks for a free cell (value 4 or less) at (cx, cy), then ring by ring outward up to radius
   * cells away; leaves it in foundX/foundY.
   */
  static boolean findFreeCell(int cx, int cy, int radius) {
    for (int r = 0; r <= radius; r++) {
      for (int dy = -r; dy <= r; dy++) {
        int step = dy == -r || dy == r ? 1 : 2 * r;
        for (int dx = -r; dx <= r; dx += step) {
          if (getCell(cx + dx, cy + dy) <= 4) {
            foundX = cx + dx;
            foundY = cy + dy;
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * An object's frame or a ground decal changed over the rectangle {left, top, right, bottom}
   * (map pixels): the map under it is drawn again.
   */
  static void updateBlocking(int[] bounds) {
    MapView.invalidate(bounds[0], bounds[1], bounds[2], bounds[3]);
  }

  /** Nothing in the map changes by itself from frame to frame. */
  static void update() {
  }

  /** Brings the map buffer up to the camera. */
  static void draw() {
    MapView.update();
  }
}
