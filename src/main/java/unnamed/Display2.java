package unnamed;

/**
 * The map cursor of a battle and what it picks.
 */
public final class Display2 {
  static int cursorX;
  static int cursorY;
  static boolean pressed;
  static boolean locked;
  static int selectedKey = -1;
  static int pickedId = -1;
  static boolean pendingRefresh;

  static void refresh() {
  }

  static void clearCursor() {
  }

  static int cursorMode() {
    return 0;
  }

  static void paintCursor(com.ea.sdk.f g) {
  }

  static void endPress() {
  }

  static void clearPick() {
  }

  static void clearTarget() {
  }
}
