/*
 * Sets small maps straight into the running game's Grid fields, then drives the path finder, line
 * of sight, the camera's clamping and the map drawing through Emulator's reflective calls. Each
 * test calls map() first, because map() replaces the size, tiles and block data that every later
 * helper and game call reads. Cells are 6 pixels square, so helpers turn a cell into its centre
 * pixel as cell * 6 + 3. Path requests are asynchronous: request() returns an id, poll() repeats
 * pollRequest until the status leaves 1, and fetchPath then copies the waypoints out.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map rules a battle rests on, on small maps set into the running game's Grid: paths, line of
 * sight, the camera's bounds and the scrolled map picture.
 */
public class EngineTest {
  @BeforeClass
  public static void startGame() {
    // The game starts once for the whole class, and waiting for the sound prompt means its classes
    // exist before any test writes into them.
    Emulator.start();
    Emulator.waitFor("the sound prompt", 20000, () -> Emulator.getBoolean("GameScreen", "askingSound"));
  }

  /** A map of w x h free cells whose tiles are missing from the tile set. */
  private static byte[] map(int w, int h) {
    // One byte per cell in row-major order (index y * w + x); zero is free, wall() writes 5, and
    // walkCrosses counts any value above 4 as blocked.
    byte[] tiles = new byte[w * h];
    // Blocks span 4 cells per side and the stride rounds up, e.g. w = 20 gives 5 and w = 30 gives
    // 8.
    int stride = (w + 3) / 4;
    // Two bytes per block, so a 20 x 20 map takes 5 * 5 * 2 = 50 bytes.
    byte[] blocks = new byte[stride * ((h + 3) / 4) * 2];
    java.util.Arrays.fill(blocks, (byte) 255);
    Emulator.set("Grid", "tilesWide", w);
    Emulator.set("Grid", "tilesHigh", h);
    Emulator.set("Grid", "pixelWidth", w * 6);
    Emulator.set("Grid", "pixelHeight", h * 6);
    Emulator.set("Grid", "blockStride", stride);
    Emulator.set("Grid", "blockData", blocks);
    Emulator.set("Grid", "tiles", tiles);
    return tiles;
  }

  /**
   * The caller must pass the same width that map() used, or the writes land on the wrong rows;
   * both ends of the column run are inclusive.
   */
  private static void wall(byte[] tiles, int w, int x, int fromY, int toY) {
    for (int y = fromY; y <= toY; y++) {
      tiles[y * w + x] = 5;
    }
  }

  private static int request(int fromCx, int fromCy, int toCx, int toCy) {
    // Passes centre pixels, so cell 3 becomes pixel 21 and cell 16 becomes pixel 99.
    return (Integer) Emulator.call("PathFinder", "startRequest", fromCx * 6 + 3, fromCy * 6 + 3, toCx * 6 + 3, toCy * 6 + 3);
  }

  /**
   * Polls up to 200 times with no wait between calls; status 1 means still searching, and the
   * tests expect 2 for a found path and -1 for none. Returns 1 if the request is still pending at
   * the end.
   */
  private static int poll(int id) {
    for (int i = 0; i < 200; i++) {
      int status = (Integer) Emulator.call("PathFinder", "pollRequest", id);
      if (status != 1) {
        return status;
      }
    }
    return 1;
  }

  /** The cells a unit walking the path's straight legs passes over, sampled finely. */
  private static boolean walkCrosses(byte[] tiles, int w, int startX, int startY, byte[] path, int first) {
    // The path holds x,y cell pairs with the destination at index 0 and the waypoint nearest the
    // start at index first, so the walk runs from first down to 0 in steps of two.
    double x = startX * 6 + 3;
    double y = startY * 6 + 3;
    for (int i = first; i >= 0; i -= 2) {
      double tx = path[i] * 6 + 3;
      double ty = path[i + 1] * 6 + 3;
      // Each straight leg is sampled at 401 points, and dividing the pixel by 6 gives the cell: a
      // leg from pixel 21 to 99 is at 60, cell 10, when s = 200.
      for (int s = 0; s <= 400; s++) {
        int cx = (int) ((x + (tx - x) * s / 400) / 6);
        int cy = (int) ((y + (ty - y) * s / 400) / 6);
        if (tiles[cy * w + cx] > 4) {
          return true;
        }
      }
      // The next leg starts where this one ended.
      x = tx;
      y = ty;
    }
    return false;
  }

  @Test
  public void pathGoesAroundAWallAndNoneThroughAClosedOne() {
    byte[] tiles = map(20, 20);
    // Column 10 is walled on rows 0 to 16 and open on rows 17 to 19, so any route from (3,3) to
    // (16,3) has to dip to row 17 or lower.
    wall(tiles, 20, 10, 0, 16);
    int id = request(3, 3, 16, 3);
    assertEquals(2, poll(id));
    byte[] path = new byte[64];
    int first = (Integer) Emulator.call("PathFinder", "fetchPath", id, path);
    // At least two pairs, and always an even index, because waypoints are stored as pairs.
    assertTrue(first >= 2);
    assertEquals(0, first % 2);
    assertEquals(16, path[0]);
    assertEquals(3, path[1]);
    assertFalse(walkCrosses(tiles, 20, 3, 3, path, first));
    boolean throughGap = false;
    for (int i = first; i >= 0; i -= 2) {
      throughGap |= path[i + 1] >= 17;
    }
    assertTrue(throughGap);

    // Closing rows 17 to 19 seals the column, so the same request now ends with -1.
    wall(tiles, 20, 10, 17, 19);
    assertEquals(-1, poll(request(3, 3, 16, 3)));
    // a destination inside rock leads next to it, on the near side
    int near = request(3, 3, 10, 5);
    assertEquals(2, poll(near));
    first = (Integer) Emulator.call("PathFinder", "fetchPath", near, path);
    assertTrue(first >= 0);
    // The target cell (10,5) lies in the wall, and the path ends at column 9, the free cell on the
    // start's side.
    assertEquals(9, path[0]);
  }

  @Test
  public void requestsLeftByDeadUnitsAreTakenBack() {
    map(20, 20);
    // This request is never polled. The forty requests after it push it out, so its id then reads
    // -1, while a new request still completes.
    int stale = request(1, 1, 2, 2);
    for (int i = 0; i < 40; i++) {
      request(1, 1, 18, 18);
    }
    assertEquals(-1, Emulator.call("PathFinder", "pollRequest", stale));
    int id = request(1, 1, 5, 1);
    assertEquals(2, poll(id));
    byte[] path = new byte[64];
    // A straight run along row 1 needs only one waypoint, so fetchPath returns index 0 and that
    // pair is the destination (5,1).
    assertEquals(0, Emulator.call("PathFinder", "fetchPath", id, path));
    assertEquals(5, path[0]);
    assertEquals(1, path[1]);
  }

  private static Object object(String cls, int x, int y) throws Exception {
    // Builds the object through its one-int constructor, which has to be made accessible first,
    // passes it 1, and sets its pixel position.
    Constructor<?> c = Emulator.type(cls).getDeclaredConstructor(int.class);
    c.setAccessible(true);
    Object o = c.newInstance(1);
    Emulator.setField(o, "posX", x);
    Emulator.setField(o, "posY", y);
    return o;
  }

  private static boolean sees(Object a, Object b, int n) {
    return (Boolean) Emulator.call("Grid", "hasLineOfSight", a, b, n);
  }

  @Test
  public void lineOfSightIsBlockedByAWallButNotByTheTargetsOwnFootprint() throws Exception {
    byte[] tiles = map(30, 20);
    // Pixel (21,63) is cell (3,10) and pixel (99,63) is cell (16,10); the wall added next at
    // column 10 covers all 20 rows between them.
    Object a = object("Unit", 21, 63);
    Object b = object("Unit", 99, 63);
    assertTrue(sees(a, b, 10));
    wall(tiles, 30, 10, 0, 19);
    assertFalse(sees(a, b, 10));
    assertFalse(sees(b, a, 16));

    // a building stands on its own blocked cells
    map(30, 20);
    // Cells 14 to 18 on rows 8 to 12 are set to 12, and the building at pixel (99,63), cell
    // (16,10), sits inside them with bounds 84 to 114 by 48 to 78. The line of sight to it crosses
    // those cells, and the test expects it to be clear both ways.
    byte[] cells = (byte[]) Emulator.get("Grid", "tiles");
    for (int y = 8; y <= 12; y++) {
      for (int x = 14; x <= 18; x++) {
        cells[y * 30 + x] = 12;
      }
    }
    Object building = object("Building", 99, 63);
    Emulator.setField(building, "bounds", new int[]{84, 48, 114, 78});
    assertTrue(sees(a, building, 10));
    assertTrue(sees(building, a, 10));
  }

  @Test
  public void cameraStaysOnTheMap() {
    // A 100 x 80 map is 600 x 480 pixels, so the camera's top-left is held between 0 and the map
    // size minus the play area.
    map(100, 80);
    int playWidth = Emulator.getInt("GameScreen", "playWidth");
    int playHeight = Emulator.getInt("GameScreen", "playHeight");
    Emulator.call("Camera", "moveTo", 10000, 10000);
    assertEquals(600 - playWidth, Emulator.getInt("Camera", "x"));
    assertEquals(480 - playHeight, Emulator.getInt("Camera", "y"));
    // Centring on (20,30) would put the corner negative, so it clamps to (0,0).
    Emulator.call("Camera", "centerOn", 20, 30);
    assertEquals(0, Emulator.getInt("Camera", "x"));
    assertEquals(0, Emulator.getInt("Camera", "y"));
    // placement keeps the cursor in the middle, as far as the edges allow
    Emulator.set("MapCursor", "cursorX", 300);
    Emulator.set("MapCursor", "cursorY", 470);
    // lock(2) centres on the cursor: x = 300 - playWidth / 2, while y = 470 - playHeight / 2 would
    // pass the bottom edge and clamps to 480 - playHeight. lock(0) releases it again for the next
    // tests.
    Emulator.call("Camera", "lock", 2);
    assertEquals(300 - playWidth / 2, Emulator.getInt("Camera", "x"));
    assertEquals(480 - playHeight, Emulator.getInt("Camera", "y"));
    Emulator.call("Camera", "lock", 0);
    // a map smaller than the view shows from its corner
    map(20, 20);
    // The 20 x 20 map is 120 pixels wide, so the camera stays at x = 0.
    Emulator.call("Camera", "moveTo", 50, 50);
    assertEquals(0, Emulator.getInt("Camera", "x"));
  }

  @Test
  public void scrolledMapShowsTheSameGroundAsAFreshDraw() throws Exception {
    byte[] tiles = map(96, 96);
    for (int y = 0; y < 96; y++) {
      for (int x = 0; x < 96; x++) {
        // Tile 5 fills bands where (x / 2 + y / 3) % 3 == 0 and tile 6 some diagonals, so any
        // misplaced strip after a scroll changes pixels.
        tiles[y * 96 + x] = (byte) ((x / 2 + y / 3) % 3 == 0 ? 5 : (x + y) % 7 == 0 ? 6 : 0);
      }
    }
    // A new back buffer makes the next draw start from nothing, so "fresh" at (100,61) is drawn in
    // full, while "scrolled" follows a draw at (0,0) in the same buffer.
    newBuffer();
    Screen first = draw(0, 0);
    Screen scrolled = draw(100, 61);
    newBuffer();
    Screen fresh = draw(100, 61);
    assertArrayEquals(fresh.pixels, scrolled.pixels);
    // the same map point is the same colour before and after the scroll
    assertEquals(first.at(130, 90), scrolled.at(130 - 100, 90 - 61));
    // Checks that the pattern really varies: cell 0 holds tile 5, and cell 2 holds tile 0 because
    // 1 % 3 and 2 % 7 are both non-zero.
    assertNotEquals(first.at(0, 0), first.at(12, 0));

    // a changed cell marked by updateBlocking is drawn again
    int before = scrolled.at(150 - 100, 100 - 61);
    Emulator.call("Grid", "setCell", 25, 16, tiles[16 * 96 + 25] == 5 ? 0 : 5);
    Emulator.call("Grid", "updateBlocking", new int[]{144, 90, 156, 102});
    assertNotEquals(before, draw(100, 61).at(150 - 100, 100 - 61));
  }

  private static final class Screen {
    int[] pixels;
    int width;
    int top;

    int at(int x, int y) {
      // The image includes the header rows above the play area, so rows are offset by top.
      return pixels[(y + top) * width + x];
    }
  }

  private static void newBuffer() throws Exception {
    // Calls the static a(int, int) of g, loaded through the game's own class loader, with the
    // buffer size, then stores the result and the value of its a() as MapView's buffer and
    // graphics.
    Object buffer = call(Class.forName("com.ea.sdk.g", true, loader()), "a",
        new Class<?>[]{int.class, int.class}, null,
        Emulator.getInt("GameScreen", "bufferWidth"), Emulator.getInt("GameScreen", "bufferHeight"));
    Emulator.set("MapView", "buffer", buffer);
    Emulator.set("MapView", "bufferGraphics", call(buffer.getClass(), "a", new Class<?>[0], buffer));
  }

  /** Draws the map at that camera onto a screen-sized image and reads it back. */
  private static Screen draw(int cameraX, int cameraY) throws Exception {
    Emulator.set("Camera", "x", cameraX);
    Emulator.set("Camera", "y", cameraY);
    // The lcdui types are loaded through the game's class loader so that the objects created here
    // match the types MapView.draw was linked against.
    Class<?> imageType = Class.forName("javax.microedition.lcdui.Image", true, loader());
    Class<?> graphicsType = Class.forName("javax.microedition.lcdui.Graphics", true, loader());
    Object image = call(imageType, "createImage", new Class<?>[]{int.class, int.class}, null, 240, 320);
    Object graphics = call(imageType, "getGraphics", new Class<?>[0], image);
    Object f = Class.forName("com.ea.sdk.f", true, loader()).getConstructor(graphicsType).newInstance(graphics);
    Emulator.call("MapView", "draw", f);
    Screen s = new Screen();
    s.width = Emulator.getInt("GameScreen", "playWidth");
    s.top = Emulator.getInt("GameScreen", "headerHeight");
    int h = Emulator.getInt("GameScreen", "playHeight");
    s.pixels = new int[s.width * (s.top + h)];
    // Reads playWidth columns of the header rows plus the play rows from the 240 x 320 image.
    call(imageType, "getRGB", new Class<?>[]{int[].class, int.class, int.class, int.class, int.class, int.class, int.class},
        image, s.pixels, 0, s.width, 0, 0, s.width, s.top + h);
    // Zeroing the header rows leaves only the map area to compare.
    for (int i = 0; i < s.width * s.top; i++) {
      s.pixels[i] = 0;
    }
    return s;
  }

  private static ClassLoader loader() {
    return Emulator.midlet().getClass().getClassLoader();
  }

  private static Object call(Class<?> type, String name, Class<?>[] params, Object target, Object... args) throws Exception {
    // getMethod finds only public methods; a null target calls a static one.
    java.lang.reflect.Method m = type.getMethod(name, params);
    return m.invoke(target, args);
  }

}
