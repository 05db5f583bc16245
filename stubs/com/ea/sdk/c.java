/*
 * Stand-in for the vendor SDK (com.ea.sdk), written from its callers in this project: an image,
 * also an off-screen one with its graphics.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Image;

public class c {
  final Image image;

  c(Image image) {
    this.image = image;
  }

  /** The graphics of an off-screen image. */
  public f a() {
    return new f(image.getGraphics());
  }

  public int getWidth() {
    return image.getWidth();
  }

  public int getHeight() {
    return image.getHeight();
  }
}
