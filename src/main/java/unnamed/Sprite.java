package unnamed;

import java.io.IOException;

/**
 * A sprite set: frames cut from its images, animations over them, drawn through the SDK graphics.
 *
 * The main stream (load) holds big-endian 16-bit values: the frame count, then for each frame its
 * rectangle in the images (x, y, width, height) and the place of its top-left corner relative to
 * the pivot (dx, dy); then the animation count, then for each animation its step count and for
 * each step a frame and its duration in ticks (0 = a still step). The images, one per palette or
 * variant, all share that layout. A second stream (loadSecond) is a PNG image that stands for the
 * variant images; a third (loadThird) is a PNG image added as one more variant.
 *
 * Transform bits: 1 mirrors X, 2 mirrors Y, 4 turns 90 degrees clockwise after the mirrors; all
 * about the pivot.
 */
public final class Sprite {
  static int[] frameBounds = new int[4];
  private static com.ea.sdk.f graphics;
  // The javax.microedition.lcdui.game.Sprite transform for each value of the transform bits.
  private static final int[] TRANSFORMS = {0, 2, 1, 3, 5, 7, 4, 6};
  private static final int[] box = new int[4];
  int flags;
  com.ea.sdk.c[] resources;
  // Per animation: frame, duration, frame, duration, ...
  short[][] data;
  // Per frame: x, y, width, height, dx, dy.
  short[][] frames;
  Object[] buffers;
  private int variant;

  Sprite(int flags, int index) {
    this.flags = flags;
  }

  static void drawAll(com.ea.sdk.f g) {
    graphics = g;
  }

  static com.ea.sdk.f current() {
    return graphics;
  }

  void load(com.ea.sdk.a in) throws IOException {
    short[][] table = new short[in.b()][6];
    for (int i = 0; i < table.length; i++) {
      for (int j = 0; j < 6; j++) {
        table[i][j] = in.b();
      }
    }
    short[][] animations = new short[in.b()][];
    for (int i = 0; i < animations.length; i++) {
      animations[i] = new short[in.b() * 2];
      for (int j = 0; j < animations[i].length; j++) {
        animations[i][j] = in.b();
      }
    }
    frames = table;
    data = animations;
    flags |= 0x800;
  }

  void loadSecond(com.ea.sdk.a in) {
    resources = new com.ea.sdk.c[] {in.d()};
  }

  void loadThird(com.ea.sdk.a in) {
    com.ea.sdk.c[] images = new com.ea.sdk.c[resources == null ? 1 : resources.length + 1];
    if (resources != null) {
      System.arraycopy(resources, 0, images, 0, resources.length);
    }
    images[images.length - 1] = in.d();
    resources = images;
  }

  /** Loading keeps nothing but the tables and the images, so there is nothing else to drop. */
  void unload() {
  }

  /** Forgets the tables and the images; the next streamEntities loads them again. */
  void reset() {
    flags &= ~0x800;
    frames = null;
    data = null;
    buffers = null;
    resources = null;
  }

  void resetTo(int variant) {
    this.variant = variant;
  }

  void release() {
    reset();
  }

  /** Picks the image later draws use; past either end the nearest one is used. */
  void setVariant(int variant) {
    this.variant = variant;
  }

  void drawFrame(int frame, int x, int y, int transform) {
    short[] f = frame(frame);
    if (f == null || resources == null || resources.length == 0) {
      return;
    }
    place(f, x, y, transform, box);
    com.ea.sdk.c image = resources[Math.max(0, Math.min(variant, resources.length - 1))];
    graphics.drawRegion(image, f[0], f[1], f[2], f[3], TRANSFORMS[transform & 7], box[0], box[1], 20);
  }

  void drawAnimFrame(int anim, int step, int x, int y, int transform) {
    drawFrame(getFrameIndex(anim, step), x, y, transform);
  }

  /** Draws the frame so that its bounds sit at x, y by the MIDP anchor bits (0 = top left). */
  void drawFrameAnchored(int frame, int x, int y, int transform, int anchor) {
    short[] f = frame(frame);
    if (f == null) {
      return;
    }
    place(f, 0, 0, transform, box);
    int width = box[2] - box[0];
    int height = box[3] - box[1];
    int left = x;
    int top = y;
    if ((anchor & 1) != 0) {
      left -= width >> 1;
    } else if ((anchor & 8) != 0) {
      left -= width;
    }
    if ((anchor & 2) != 0) {
      top -= height >> 1;
    } else if ((anchor & 32) != 0) {
      top -= height;
    }
    drawFrame(frame, left - box[0], top - box[1], transform);
  }

  /** Steps in the animation; 1 for an animation this sprite does not have. */
  int frameCount(int anim) {
    return anim >= 0 && data != null && anim < data.length ? data[anim].length >> 1 : 1;
  }

  /** Ticks the step shows; 0 is a still step, and so is a step this sprite does not have. */
  int frameDuration(int anim, int step) {
    return step(anim, step) < 0 ? 0 : data[anim][step * 2 + 1];
  }

  /** The frame of an animation step, or -1 (drawn as nothing) for a step it does not have. */
  int getFrameIndex(int anim, int step) {
    return step(anim, step) < 0 ? -1 : data[anim][step * 2];
  }

  /** The frame whose shape the step blocks with: the frame it shows. */
  int getShapeIndex(int anim, int step) {
    return getFrameIndex(anim, step);
  }

  /**
   * Fills frameBounds with the left, top, right and bottom of the frame drawn with its pivot at
   * x, y; a frame this sprite does not have is an empty box at x, y.
   */
  int[] computeBounds(int frame, int x, int y, int transform) {
    short[] f = frame(frame);
    if (f == null) {
      frameBounds[0] = frameBounds[2] = x;
      frameBounds[1] = frameBounds[3] = y;
    } else {
      place(f, x, y, transform, frameBounds);
    }
    return frameBounds;
  }

  private short[] frame(int frame) {
    return frames != null && frame >= 0 && frame < frames.length ? frames[frame] : null;
  }

  /** The step when the animation has it, else -1. */
  private int step(int anim, int step) {
    return anim >= 0 && data != null && anim < data.length && step >= 0 && step * 2 < data[anim].length ? step : -1;
  }

  private static void place(short[] f, int x, int y, int transform, int[] out) {
    int left = f[4];
    int top = f[5];
    int width = f[2];
    int height = f[3];
    if ((transform & 1) != 0) {
      left = -left - width;
    }
    if ((transform & 2) != 0) {
      top = -top - height;
    }
    if ((transform & 4) != 0) {
      // (dx, dy) turns to (-dy, dx)
      int turned = -top - height;
      top = left;
      left = turned;
      width = f[3];
      height = f[2];
    }
    out[0] = x + left;
    out[1] = y + top;
    out[2] = x + left + width;
    out[3] = y + top + height;
  }
}
