/*
 * Stand-in for the vendor SDK (com.ea.sdk), written from its callers in this project: the graphics
 * wrapper that every paint goes through.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Graphics;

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

  /** ARGB pixels, blended over what is drawn when alpha is set. */
  public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
    graphics.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
  }
}
