/*
 * Stand-in for the vendor SDK (com.ea.sdk): the readable name of the graphics wrapper f, over one
 * javax.microedition.lcdui.Graphics.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Graphics;

public class GraphicsContext {
  final Graphics graphics;

  GraphicsContext(Graphics graphics) {
    this.graphics = graphics;
  }

  public void setColor(int rgb) {
    graphics.setColor(rgb);
  }

  public void setClip(int x, int y, int w, int h) {
    graphics.setClip(x, y, w, h);
  }
}
