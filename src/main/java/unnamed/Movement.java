package unnamed;

/**
 * Where units stand, and the patrol sites of a level.
 */
public final class Movement {
  // slotCount records of 5: site id, x, y (map pixels), next site id (< 0 ends the patrol),
  // ticks to wait there
  static short[] siteData = new short[0];
  static int slotCount;

  /**
   * A unit moved from (oldX, oldY). Nothing keeps a map of where units stand: who looks for
   * units walks World's slots.
   */
  static void updatePosition(Unit unit, int oldX, int oldY) {
  }

  /** The index in siteData of the site's record, -1 when the level has none such. */
  static int findSite(int siteId) {
    for (int i = 0; i < slotCount * 5; i += 5) {
      if (siteData[i] == siteId) {
        return i;
      }
    }
    return -1;
  }
}
