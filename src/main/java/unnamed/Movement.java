package unnamed;

/**
 * Where units stand, and the patrol sites of a level.
 */
public final class Movement {
  static short[] siteData = new short[0];
  static int slotCount;

  static void updatePosition(Unit unit, int oldX, int oldY) {
  }

  static int findSite(int siteId) {
    return -1;
  }
}
