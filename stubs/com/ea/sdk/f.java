/*
 * Stand-in for the vendor SDK (com.ea.sdk), written from its callers in this project: the graphics
 * wrapper that every paint goes through.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class f extends GraphicsContext {
  public f(Graphics graphics) {
    super(graphics);
  }

  /** Colour 0xRRGGBB. */
  public void a(int rgb) {
    graphics.setColor(rgb);
  }

  public void a(int dx, int dy) {
    graphics.translate(dx, dy);
  }

  public void a(int x1, int y1, int x2, int y2) {
    graphics.drawLine(x1, y1, x2, y2);
  }

  public void a(int x, int y, int w, int h, int start, int arc) {
    graphics.drawArc(x, y, w, h, start, arc);
  }

  public void b(int x, int y, int w, int h) {
    graphics.drawRect(x, y, w, h);
  }

  public void c(int x, int y, int w, int h) {
    graphics.fillRect(x, y, w, h);
  }

  public void d(int x, int y, int w, int h) {
    graphics.setClip(x, y, w, h);
  }

  public void a(c img, int x, int y, int anchor) {
    if (img != null) {
      graphics.drawImage(img.image, x, y, anchor);
    }
  }

  /** A part of the image, turned by a javax.microedition.lcdui.game.Sprite transform. */
  public void drawRegion(c img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
    if (img != null) {
      graphics.drawRegion(img.image, sx, sy, w, h, transform, x, y, anchor);
    }
  }

  /**
   * ARGB pixels, blended over what is drawn when alpha is set. MicroEmulator's drawRGB writes the
   * pixels unblended and past the clip, so they go through an image.
   */
  public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
    if (w <= 0 || h <= 0) {
      return;
    }
    int[] pixels = rgb;
    if (offset != 0 || scan != w) {
      pixels = new int[w * h];
      for (int row = 0; row < h; row++) {
        System.arraycopy(rgb, offset + row * scan, pixels, row * w, w);
      }
    }
    graphics.drawImage(Image.createRGBImage(pixels, w, h, alpha), x, y, Graphics.TOP | Graphics.LEFT);
  }
}
