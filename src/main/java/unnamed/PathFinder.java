package unnamed;

/**
 * Path requests of the units over the grid.
 */
public final class PathFinder {
  static int startRequest(int fromX, int fromY, int toX, int toY) {
    return -1;
  }

  static int reissueRequest(int id, int fromX, int fromY, int toX, int toY) {
    return -1;
  }

  static int pollRequest(int id) {
    return -1;
  }

  static int fetchPath(int id, byte[] out) {
    return -1;
  }
}
