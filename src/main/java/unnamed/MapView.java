package unnamed;

/**
 * The off-screen buffer that the map is drawn into, one view wide and high, in 24-pixel tiles.
 * The buffer wraps around: map tile (tx, ty) lives at (tx mod columns, ty mod rows), so a camera
 * move draws only the tiles it brings into view.
 */
public final class MapView {
  static com.ea.sdk.c buffer;
  static com.ea.sdk.f bufferGraphics;

  // what the buffer holds: its tiles from (left, top), drawn from these map and tile set
  private static com.ea.sdk.c drawnBuffer;
  private static byte[] drawnMap;
  private static com.ea.sdk.c drawnTiles;
  private static int left;
  private static int top;
  // map pixels to draw again, {left, top, right, bottom}; empty when right <= left
  private static int[] dirty = new int[4];

  static void invalidate(int x0, int y0, int x1, int y1) {
    if (dirty[2] <= dirty[0]) {
      dirty[0] = x0;
      dirty[1] = y0;
      dirty[2] = x1;
      dirty[3] = y1;
    } else {
      dirty[0] = Math.min(dirty[0], x0);
      dirty[1] = Math.min(dirty[1], y0);
      dirty[2] = Math.max(dirty[2], x1);
      dirty[3] = Math.max(dirty[3], y1);
    }
  }

  /** Draws into the buffer the tiles the camera brings into view and those marked dirty. */
  static void update() {
    if (buffer == null) {
      return;
    }
    int columns = buffer.getWidth() / 24;
    int rows = buffer.getHeight() / 24;
    boolean valid = drawnBuffer == buffer && drawnMap == Grid.blockData && drawnTiles == EntityTable.tileImage;
    int newLeft = floorDiv(Camera.x, 24);
    int newTop = floorDiv(Camera.y, 24);
    for (int ty = newTop; ty < newTop + rows; ty++) {
      for (int tx = newLeft; tx < newLeft + columns; tx++) {
        if (!valid || tx < left || tx >= left + columns || ty < top || ty >= top + rows
            || (tx * 24 < dirty[2] && tx * 24 + 24 > dirty[0] && ty * 24 < dirty[3] && ty * 24 + 24 > dirty[1])) {
          drawTile(tx, ty, floorMod(tx, columns) * 24, floorMod(ty, rows) * 24);
        }
      }
    }
    drawnBuffer = buffer;
    drawnMap = Grid.blockData;
    drawnTiles = EntityTable.tileImage;
    left = newLeft;
    top = newTop;
    dirty[0] = dirty[2] = 0;
  }

  private static void drawTile(int tx, int ty, int bx, int by) {
    com.ea.sdk.f g = bufferGraphics;
    g.d(bx, by, 24, 24);
    if (tx < 0 || ty < 0 || tx * 24 >= Grid.pixelWidth || ty * 24 >= Grid.pixelHeight || Grid.blockData == null) {
      g.a(0);
      g.c(bx, by, 24, 24);
      return;
    }
    int index = Grid.blockData[(ty * Grid.blockStride + tx) << 1] & 0xFF;
    com.ea.sdk.c tiles = EntityTable.tileImage;
    if (tiles != null && (index + 1) * 24 <= tiles.getWidth() && tiles.getHeight() >= 24) {
      g.drawRegion(tiles, index * 24, 0, 24, 24, 0, bx, by, 20);
      return;
    }
    // no such tile in the set: one colour per cell, by its value
    for (int y = 0; y < 4; y++) {
      for (int x = 0; x < 4; x++) {
        g.a(cellColour(Grid.getCell(tx * 4 + x, ty * 4 + y)));
        g.c(bx + x * 6, by + y * 6, 6, 6);
      }
    }
  }

  private static int cellColour(int value) {
    switch (value) {
      case Grid.ROCK:
        return 0x6E6A64;
      case 6:
        return 0xB89A3C;
      default:
        return value > 4 ? 0x3C3C3C : 0x5E7A3A;
    }
  }

  /** Draws the visible part of the map under the header, at the camera. */
  static void draw(com.ea.sdk.f g) {
    update();
    if (buffer == null) {
      return;
    }
    int width = buffer.getWidth();
    int height = buffer.getHeight();
    int sx = floorMod(Camera.x, width);
    int sy = floorMod(Camera.y, height);
    int w = Math.min(GameScreen.playWidth, width - 24 + 1);
    int h = Math.min(GameScreen.playHeight, height - 24 + 1);
    // the view spans at most two runs of the buffer across and two down
    int w1 = Math.min(w, width - sx);
    int h1 = Math.min(h, height - sy);
    int y = GameScreen.headerHeight;
    blit(g, sx, sy, w1, h1, 0, y);
    blit(g, 0, sy, w - w1, h1, w1, y);
    blit(g, sx, 0, w1, h - h1, 0, y + h1);
    blit(g, 0, 0, w - w1, h - h1, w1, y + h1);
  }

  private static void blit(com.ea.sdk.f g, int sx, int sy, int w, int h, int x, int y) {
    if (w > 0 && h > 0) {
      g.drawRegion(buffer, sx, sy, w, h, 0, x, y, 20);
    }
  }

  private static int floorDiv(int a, int b) {
    return a >= 0 ? a / b : -((-a + b - 1) / b);
  }

  private static int floorMod(int a, int b) {
    return a - floorDiv(a, b) * b;
  }
}
