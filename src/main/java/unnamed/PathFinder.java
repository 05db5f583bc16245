package unnamed;

/**
 * Path requests of the units over the grid. A request waits in a queue; every poll of any
 * request searches the queue on (A* over the cells, 8 ways, no corner cut, cells above 4
 * blocked, a turn costing a little more) for at most BUDGET cells, so the work of a frame stays
 * bounded. A found path is cut down to the cells where it turns, at most 32 of them: its legs run
 * straight or diagonal, which a unit stepping whole pixels toward the next point walks true (on
 * a slanted leg its small steps would round off the short side and stray).
 *
 * An id carries its record and that record's generation: a record whose unit died is taken back
 * (the one longest untouched) when none is free, and the dead unit's id no longer matches.
 */
public final class PathFinder {
  static final int REQUESTS = 32;
  static final int MAX_POINTS = 32;
  // cells looked at per call
  static final int BUDGET = 512;
  private static final int FREE = 0;
  private static final int PENDING = 1;
  static final int READY = 2;
  static final int FAILED = -1;
  // how far around a blocked destination a free cell is looked for
  private static final int GOAL_RADIUS = 8;

  private static final int[] STEP_X = {0, 1, 1, 1, 0, -1, -1, -1};
  private static final int[] STEP_Y = {-1, -1, 0, 1, 1, 1, 0, -1};

  private static int[] status = new int[REQUESTS];
  private static int[] generation = new int[REQUESTS];
  private static int[] fromX = new int[REQUESTS];
  private static int[] fromY = new int[REQUESTS];
  private static int[] toX = new int[REQUESTS];
  private static int[] toY = new int[REQUESTS];
  // place in the queue, and the last call that touched the request
  private static int[] queued = new int[REQUESTS];
  private static int[] touched = new int[REQUESTS];
  private static byte[][] paths = new byte[REQUESTS][MAX_POINTS * 2];
  private static int[] lengths = new int[REQUESTS];
  private static int queueCounter;
  private static int clock;

  // the search under way: its request, map, cells and open heap
  private static int active = -1;
  private static byte[] map;
  private static int width;
  private static int height;
  private static int start;
  private static int goal;
  private static int search;
  private static int[] cost = new int[0];
  private static int[] seen = new int[0];
  private static int[] done = new int[0];
  private static byte[] came = new byte[0];
  private static int[] heapCell = new int[0];
  private static int[] heapKey = new int[0];
  private static int heapSize;

  static int startRequest(int fromPx, int fromPy, int toPx, int toPy) {
    int r = -1;
    for (int i = 0; i < REQUESTS && r < 0; i++) {
      if (status[i] == FREE) {
        r = i;
      }
    }
    if (r < 0) {
      r = 0;
      for (int i = 1; i < REQUESTS; i++) {
        if (touched[i] < touched[r]) {
          r = i;
        }
      }
      release(r);
    }
    generation[r] = (generation[r] + 1) & 0xFFFFFF;
    set(r, fromPx, fromPy, toPx, toPy);
    return generation[r] << 5 | r;
  }

  /** The same request with new ends, searched again; a request taken back gets a new one. */
  static int reissueRequest(int id, int fromPx, int fromPy, int toPx, int toPy) {
    if (!valid(id)) {
      return startRequest(fromPx, fromPy, toPx, toPy);
    }
    int r = id & 31;
    if (active == r) {
      active = -1;
    }
    set(r, fromPx, fromPy, toPx, toPy);
    return id;
  }

  private static void set(int r, int fromPx, int fromPy, int toPx, int toPy) {
    fromX[r] = fromPx;
    fromY[r] = fromPy;
    toX[r] = toPx;
    toY[r] = toPy;
    status[r] = PENDING;
    queued[r] = ++queueCounter;
    touched[r] = ++clock;
  }

  /** 2 when the path is ready, -1 when there is none, 1 while it is searched. */
  static int pollRequest(int id) {
    if (!valid(id)) {
      return FAILED;
    }
    touched[id & 31] = ++clock;
    run(BUDGET);
    return status[id & 31];
  }

  /**
   * Writes the path into out as (cellX, cellY) pairs from the destination at 0, 1 back to the
   * first turn, whose index it returns; negative when there is no path. The request is freed.
   */
  static int fetchPath(int id, byte[] out) {
    if (!valid(id)) {
      return -1;
    }
    int r = id & 31;
    int points = status[r] == READY ? lengths[r] : 0;
    System.arraycopy(paths[r], 0, out, 0, points * 2);
    release(r);
    return (points - 1) * 2;
  }

  private static boolean valid(int id) {
    return id >= 0 && status[id & 31] != FREE && generation[id & 31] == id >>> 5;
  }

  private static void release(int r) {
    status[r] = FREE;
    if (active == r) {
      active = -1;
    }
  }

  private static void run(int budget) {
    while (budget > 0) {
      if (active < 0) {
        int next = -1;
        for (int i = 0; i < REQUESTS; i++) {
          if (status[i] == PENDING && (next < 0 || queued[i] < queued[next])) {
            next = i;
          }
        }
        if (next < 0) {
          return;
        }
        begin(next);
      } else {
        budget = step(budget);
      }
    }
  }

  private static void begin(int r) {
    active = r;
    map = Grid.tiles;
    width = Grid.tilesWide;
    height = Grid.tilesHigh;
    if (map == null || width <= 0 || height <= 0) {
      finish(false);
      return;
    }
    int cells = width * height;
    if (cost.length < cells) {
      cost = new int[cells];
      seen = new int[cells];
      done = new int[cells];
      came = new byte[cells];
      heapCell = new int[cells];
      heapKey = new int[cells];
    }
    search++;
    heapSize = 0;
    start = cell(fromX[r], width) + cell(fromY[r], height) * width;
    goal = cell(toX[r], width) + cell(toY[r], height) * width;
    if (blocked(goal % width, goal / width)) {
      goal = freeNear(goal % width, goal / width);
      if (goal < 0) {
        finish(false);
        return;
      }
    }
    cost[start] = 0;
    seen[start] = search;
    push(start, estimate(start));
  }

  private static int cell(int px, int cells) {
    int c = px / 6;
    return c < 0 ? 0 : c >= cells ? cells - 1 : c;
  }

  private static boolean blocked(int x, int y) {
    return x < 0 || y < 0 || x >= width || y >= height || (map[y * width + x] & 0x7F) > 4;
  }

  /** The free cell nearest to the start on the first ring around (x, y) that has one. */
  private static int freeNear(int x, int y) {
    int sx = start % width;
    int sy = start / width;
    for (int r = 1; r <= GOAL_RADIUS; r++) {
      int best = -1;
      int bestDistance = 0;
      for (int dy = -r; dy <= r; dy++) {
        for (int dx = -r; dx <= r; dx++) {
          if ((dx == -r || dx == r || dy == -r || dy == r) && !blocked(x + dx, y + dy)) {
            int d = Math.abs(x + dx - sx) + Math.abs(y + dy - sy);
            if (best < 0 || d < bestDistance) {
              best = (y + dy) * width + x + dx;
              bestDistance = d;
            }
          }
        }
      }
      if (best >= 0) {
        return best;
      }
    }
    return -1;
  }

  // octile distance to the goal, 10 a straight step, 14 a diagonal one
  private static int estimate(int c) {
    int dx = Math.abs(c % width - goal % width);
    int dy = Math.abs(c / width - goal / width);
    return 10 * (dx + dy) - 6 * Math.min(dx, dy);
  }

  /** Looks at up to budget cells; gives back what is left of it. */
  private static int step(int budget) {
    while (budget > 0) {
      if (heapSize == 0) {
        finish(false);
        return budget;
      }
      int c = pop();
      if (done[c] == search) {
        continue;
      }
      budget--;
      done[c] = search;
      if (c == goal) {
        finish(true);
        return budget;
      }
      int x = c % width;
      int y = c / width;
      for (int d = 0; d < 8; d++) {
        int nx = x + STEP_X[d];
        int ny = y + STEP_Y[d];
        if (blocked(nx, ny) || ((d & 1) != 0 && (blocked(nx, y) || blocked(x, ny)))) {
          continue;
        }
        int next = ny * width + nx;
        int g = cost[c] + ((d & 1) != 0 ? 14 : 10) + (c != start && came[c] != d ? 1 : 0);
        if (done[next] != search && (seen[next] != search || g < cost[next])) {
          cost[next] = g;
          seen[next] = search;
          came[next] = (byte) d;
          push(next, g + estimate(next));
        }
      }
    }
    return 0;
  }

  private static void finish(boolean found) {
    int r = active;
    active = -1;
    status[r] = FAILED;
    if (!found) {
      return;
    }
    // the cells from the goal back to the start, reusing the heap as room
    int count = 0;
    for (int c = goal; ; ) {
      heapCell[count++] = c;
      if (c == start) {
        break;
      }
      int d = came[c];
      c -= STEP_Y[d] * width + STEP_X[d];
    }
    // from the start, on to the next cell where the way turns each time
    int[] turns = heapKey;
    int points = 0;
    int i = count - 1;
    if (i == 0) {
      turns[points++] = start;
    }
    while (i > 0 && points < MAX_POINTS) {
      int j = i - 1;
      while (j > 0 && heapCell[j] - heapCell[j + 1] == heapCell[j - 1] - heapCell[j]) {
        j--;
      }
      turns[points++] = heapCell[j];
      i = j;
    }
    byte[] path = paths[r];
    for (int k = 0; k < points; k++) {
      path[(points - 1 - k) * 2] = (byte) (turns[k] % width);
      path[(points - 1 - k) * 2 + 1] = (byte) (turns[k] / width);
    }
    lengths[r] = points;
    status[r] = READY;
  }

  private static void push(int c, int key) {
    if (heapSize == heapCell.length) {
      int[] cells = new int[heapSize * 2 + 16];
      int[] keys = new int[cells.length];
      System.arraycopy(heapCell, 0, cells, 0, heapSize);
      System.arraycopy(heapKey, 0, keys, 0, heapSize);
      heapCell = cells;
      heapKey = keys;
    }
    int i = heapSize++;
    while (i > 0) {
      int parent = (i - 1) >> 1;
      if (heapKey[parent] <= key) {
        break;
      }
      heapCell[i] = heapCell[parent];
      heapKey[i] = heapKey[parent];
      i = parent;
    }
    heapCell[i] = c;
    heapKey[i] = key;
  }

  private static int pop() {
    int top = heapCell[0];
    int c = heapCell[--heapSize];
    int key = heapKey[heapSize];
    int i = 0;
    while (true) {
      int child = 2 * i + 1;
      if (child >= heapSize) {
        break;
      }
      if (child + 1 < heapSize && heapKey[child + 1] < heapKey[child]) {
        child++;
      }
      if (heapKey[child] >= key) {
        break;
      }
      heapCell[i] = heapCell[child];
      heapKey[i] = heapKey[child];
      i = child;
    }
    heapCell[i] = c;
    heapKey[i] = key;
    return top;
  }
}
