package unnamed;

/**
 * A sprite set: frames cut from its images, animations over them, drawn through the SDK graphics.
 */
public final class Sprite {
  static int[] frameBounds = new int[4];
  private static com.ea.sdk.f graphics;
  int flags;
  com.ea.sdk.c[] resources;
  Object data;
  Object[] frames;
  Object[] buffers;

  Sprite(int flags, int index) {
    this.flags = flags;
  }

  static void drawAll(com.ea.sdk.f g) {
    graphics = g;
  }

  static com.ea.sdk.f current() {
    return graphics;
  }

  void load(com.ea.sdk.a in) throws java.io.IOException {
  }

  void loadSecond(com.ea.sdk.a in) throws java.io.IOException {
  }

  void loadThird(com.ea.sdk.a in) throws java.io.IOException {
  }

  void unload() {
  }

  void reset() {
  }

  void resetTo(int variant) {
  }

  void release() {
  }

  void setVariant(int variant) {
  }

  void drawFrame(int frame, int x, int y, int transform) {
  }

  void drawAnimFrame(int anim, int step, int x, int y, int transform) {
  }

  void drawFrameAnchored(int frame, int x, int y, int transform, int anchor) {
  }

  int frameCount(int anim) {
    return 1;
  }

  int frameDuration(int anim, int step) {
    return 1;
  }

  int getFrameIndex(int anim, int step) {
    return 0;
  }

  int getShapeIndex(int anim, int step) {
    return 0;
  }

  int[] computeBounds(int frame, int x, int y, int transform) {
    return frameBounds;
  }
}
