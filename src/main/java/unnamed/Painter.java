package unnamed;

import java.util.Random;

/**
 * Drawing and number helpers shared by the screens, and the random numbers of the game.
 */
public final class Painter {
  // steps of the 8 facings, clockwise from up
  static int[] dirX = {0, 1, 1, 1, 0, -1, -1, -1};
  static int[] dirY = {-1, -1, 0, 1, 1, 1, 0, -1};
  static int shakeTimer;

  private static final Random random = new Random();
  // the translucent shade, as large as the largest rectangle so far
  private static int[] shade = new int[0];

  /** From lo to hi, both included. */
  static int randomRange(int lo, int hi) {
    return lo + random(hi - lo + 1);
  }

  /** From 0 to n - 1. */
  static int random(int n) {
    return n > 0 ? random.nextInt(n) : 0;
  }

  static void setTime(long now) {
    random.setSeed(now);
  }

  /**
   * The direction, 0 to 15 clockwise from up, that a shell flying over the ground toward (dx, dy)
   * while rising at vz pixels a tick shows on the screen; 16 when it has none. The ground speed
   * counts as 4 pixels a tick.
   */
  static int arcFrame(int dx, int dy, int vz) {
    int reach = Math.max(Math.abs(dx), Math.abs(dy));
    long x = 0;
    long y = -(long) vz << 6;
    if (reach != 0) {
      x = ((long) dx << 8) / reach;
      y += ((long) dy << 8) / reach;
    }
    if (x == 0 && y == 0) {
      return 16;
    }
    long a = Math.abs(x) << 10;
    long b = Math.abs(y);
    // sector edges at tan 11.25, 33.75, 56.25 and 78.75 degrees, in 1/1024
    int sector = a < b * 204 ? 0 : a < b * 684 ? 1 : a < b * 1533 ? 2 : a < b * 5148 ? 3 : 4;
    if (x >= 0) {
      return y < 0 ? sector : 8 - sector;
    }
    return y >= 0 ? 8 + sector : (16 - sector) & 15;
  }

  /**
   * The rising speed that brings a shell back to height 0 after ticks steps of
   * height += speed; speed -= gravity.
   */
  static int launchSpeed(int ticks, int gravity) {
    return ticks > 1 ? gravity * (ticks - 1) / 2 : 0;
  }

  /** Copies the frame's bounds into the object's own array, made when it has none. */
  static int[] computeBounds(int[] dst, int[] frame) {
    if (dst == null) {
      dst = new int[4];
    }
    System.arraycopy(frame, 0, dst, 0, 4);
    return dst;
  }

  /**
   * A lightning bolt between two map points given in 1/64 pixel: segments pieces, their joints
   * thrown up to jitter/64 pixels aside; with glow a halo line runs on both sides.
   */
  static void drawBolt(com.ea.sdk.f g, int x0, int y0, int x1, int y1, int segments, int jitter, boolean glow, int core, int halo) {
    int ox = -(Camera.x << 6);
    int oy = (GameScreen.headerHeight - Camera.y) << 6;
    int pieces = Math.max(segments, 1);
    int px = (x0 + ox) >> 6;
    int py = (y0 + oy) >> 6;
    for (int i = 1; i <= pieces; i++) {
      int nx = x0 + (x1 - x0) * i / pieces + ox;
      int ny = y0 + (y1 - y0) * i / pieces + oy;
      if (i < pieces) {
        nx += randomRange(-jitter, jitter);
        ny += randomRange(-jitter, jitter);
      }
      nx >>= 6;
      ny >>= 6;
      if (glow) {
        g.a(halo);
        g.a(px - 1, py, nx - 1, ny);
        g.a(px + 1, py, nx + 1, ny);
        g.a(px, py - 1, nx, ny - 1);
        g.a(px, py + 1, nx, ny + 1);
      }
      g.a(core);
      g.a(px, py, nx, ny);
      px = nx;
      py = ny;
    }
  }

  /** Draws the number with the current font and colour. */
  static void drawValue(int value, int x, int y, int anchor) {
    com.ea.sdk.g.a(new com.ea.sdk.b(String.valueOf(value)), x, y, anchor);
  }

  /** Draws "a", the separator and "b", b with at least padB digits (m:ss with padB 2). */
  static void drawFraction(int a, int b, String separator, int x, int y, int anchor, int padB) {
    StringBuffer text = new StringBuffer().append(a).append(separator);
    String digits = String.valueOf(b);
    for (int i = digits.length(); i < padB; i++) {
      text.append('0');
    }
    com.ea.sdk.g.a(new com.ea.sdk.b(text.append(digits).toString()), x, y, anchor);
  }

  /** Puts the value at the text's first placeholder (%0). */
  static com.ea.sdk.b cellFill(com.ea.sdk.b text, int value, int slot) {
    return text.d(value);
  }

  /** Darkens the rectangle of what is drawn on the sprite graphics by half. */
  static void fillRect(int x, int y, int w, int h) {
    com.ea.sdk.f g = Sprite.current();
    if (g == null || w <= 0 || h <= 0) {
      return;
    }
    if (shade.length < w * h) {
      shade = new int[w * h];
      for (int i = 0; i < shade.length; i++) {
        shade[i] = 0x80000000;
      }
    }
    g.drawRGB(shade, 0, w, x, y, w, h, true);
  }

  /** Power in the units of the HUD bar, where 64 make one segment: 10 power a segment. */
  static long scaleLong(int amount) {
    return ((long) amount << 6) / 10;
  }
}
