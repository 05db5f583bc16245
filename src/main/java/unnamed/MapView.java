package unnamed;

/**
 * The off-screen buffer that the map is drawn into, one view wide and high, in 24-pixel tiles.
 */
public final class MapView {
  static com.ea.sdk.c buffer;
  static com.ea.sdk.f bufferGraphics;
}
