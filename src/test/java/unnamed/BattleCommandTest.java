/*
 * Drives a skirmish in the emulated game as a player would, with the cursor keys, the soft key and
 * FIRE, and checks the results by reading and setting game fields through the Emulator helpers.
 * The class setup runs once, and the tests then run in name order on that same game, so a squad's
 * selection, position and bunker state carry from one test into the next. The static helpers turn
 * pixel targets into key presses and find units and map objects in the World slot arrays. Map
 * cells are 6 pixels wide, and a cell's centre is its index times 6 plus 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Commanding the squads on the first skirmish map (the player's side at the bottom, a river with
 * one ford across the middle), with the cursor, the soft key and FIRE as a player does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleCommandTest {
  /**
   * Runs once before every test, so each test starts where the previous one left the game.
   */
  @BeforeClass
  public static void startSkirmish() {
    Emulator.start();
    Emulator.toMainMenu(false);
    Emulator.toSkirmish();
    // Waits up to 10 seconds for a positive cursor x, which the setup takes as the sign that the
    // map is showing.
    Emulator.waitFor("the cursor", 10000, () -> cursorX() > 0);
    // a quiet field: the enemy's units go, and it has nothing to train more with
    Emulator.set("World", "energyB", 0);
    ((short[][]) Emulator.get("World", "busyCounts"))[1][2] = 30000;
    // Only the first 64 object slots are scanned; squad() reads the same range as the units.
    Object[] objects = (Object[]) Emulator.get("World", "objects");
    for (int i = 0; i < 64; i++) {
      if ((Byte) Emulator.field(objects[i], "team") == 1) {
        World("remove", objects[i]);
      }
    }
  }

  /**
   * One press moves the cursor less than 16 pixels without scrolling, and long holds clamp both
   * the cursor and the camera at the map's edges.
   */
  @Test
  public void aTheCursorMovesAndTheViewFollowsItToTheMapEdges() {
    int width = Emulator.getInt("Grid", "pixelWidth");
    int height = Emulator.getInt("Grid", "pixelHeight");
    int x = cursorX();
    int cameraX = Emulator.getInt("Camera", "x");
    Emulator.press(Emulator.RIGHT);
    assertTrue(cursorX() > x && cursorX() < x + 16);
    assertEquals(cameraX, Emulator.getInt("Camera", "x"));

    Emulator.hold(Emulator.RIGHT, 3000);
    Emulator.hold(Emulator.DOWN, 3000);
    assertEquals(width - 1, cursorX());
    assertEquals(height - 1, cursorY());
    // The camera stops at the map size minus the visible play area, so the last screen ends on the
    // map edge.
    assertEquals(width - Emulator.getInt("GameScreen", "playWidth"), Emulator.getInt("Camera", "x"));
    assertEquals(height - Emulator.getInt("GameScreen", "playHeight"), Emulator.getInt("Camera", "y"));

    Emulator.hold(Emulator.LEFT, 4000);
    Emulator.hold(Emulator.UP, 4000);
    assertEquals(0, cursorX());
    assertEquals(0, cursorY());
    assertEquals(0, Emulator.getInt("Camera", "x"));
    assertEquals(0, Emulator.getInt("Camera", "y"));
  }

  /**
   * From squad 1, a single soft press selects squad 2 and shows health bars only on its units. Two
   * presses with no pause between them end on squad 1 and centre the view on that slot's unit.
   */
  @Test
  public void bTheSoftKeySwitchesSquadsAndADoublePressCentresTheView() {
    select(1);
    Emulator.press(Emulator.LEFT_SOFT);
    // The pause keeps this press apart from the two that follow, which the test treats as a double
    // press.
    Emulator.sleep(700);
    assertEquals(2, Emulator.getInt("World", "selectedSlot"));
    assertTrue(Emulator.<Boolean>field(squad(2).get(0), "showHealth"));
    assertFalse(Emulator.<Boolean>field(squad(1).get(0), "showHealth"));

    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.press(Emulator.LEFT_SOFT);
    assertEquals(1, Emulator.getInt("World", "selectedSlot"));
    Object first = World("entityAt", Emulator.call("World", "slotUnitId", 1));
    int half = Emulator.getInt("GameScreen", "playWidth") / 2;
    // The unit's x minus half the play width, clamped to the camera's range. With a play width of
    // 176, a unit at x 100 gives 12 and one at x 50 gives 0.
    int expected = Math.max(0, Math.min(x(first) - half,
        Emulator.getInt("Grid", "pixelWidth") - Emulator.getInt("GameScreen", "playWidth")));
    assertEquals(expected, Emulator.getInt("Camera", "x"));
  }

  /**
   * FIRE is held while the soft key opens the squad picker (screenState 3), and DOWN moves the
   * pick to squad 2. On releasing FIRE the order goes to squad 2's units, while the selection
   * returns to squad 1.
   */
  @Test
  public void cHoldingTheSoftKeyDuringAnOrderPicksTheSquadThatTakesIt() {
    select(1);
    Object unit = squad(2).get(0);
    int toX = x(unit);
    int toY = y(unit) - 60;
    aim(toX, toY);
    key(Emulator.FIRE, true);
    key(Emulator.LEFT_SOFT, true);
    Emulator.waitFor("the squad picker", 5000, () -> Emulator.getInt("SquadScreen", "screenState") == 3);
    key(Emulator.LEFT_SOFT, false);
    Emulator.press(Emulator.DOWN);
    assertEquals(2, Emulator.getInt("World", "selectedSlot"));
    key(Emulator.FIRE, false);
    Emulator.waitFor("the map view", 2000, () -> Emulator.getInt("SquadScreen", "screenState") == 1);
    assertEquals(1, Emulator.getInt("World", "selectedSlot"));
    assertEquals(2, (int) Emulator.<Integer>field(unit, "order"));
    assertEquals(1, (int) Emulator.<Integer>field(squad(1).get(0), "order"));
  }

  /**
   * Every unit of squad 1 must end with order 1 and phase 0. While a unit follows waypoints, the
   * terrain under it must stay at value 4 or below.
   */
  @Test
  public void dASquadOrderedToAPointWalksThereAroundTheRocks() {
    select(1);
    // east of the squad, behind a rock
    int toX = 62 * 6 + 3;
    int toY = 38 * 6 + 3;
    aim(toX, toY);
    Emulator.press(Emulator.FIRE);
    List<Object> squad = squad(1);
    Emulator.waitFor("the squad there, standing guard", 90000, () -> {
      boolean all = true;
      for (Object unit : squad) {
        // on its path (stepping aside from another it goes straight)
        if (Emulator.<Integer>field(unit, "waypointIndex") >= 0) {
          assertTrue((Integer) Emulator.call("Grid", "getTerrain", x(unit), y(unit)) <= 4);
        }
        all &= Emulator.<Integer>field(unit, "order") == 1 && Emulator.<Integer>field(unit, "phase") == 0;
      }
      return all;
    });
    // the first there stands on the point, the others make room round it
    int nearest = Integer.MAX_VALUE;
    for (Object unit : squad) {
      int d = Math.abs(x(unit) - toX) + Math.abs(y(unit) - toY);
      // Each unit must be within a Manhattan distance of 90, and the nearest within one cell (6
      // pixels).
      assertTrue(d < 90);
      nearest = Math.min(nearest, d);
    }
    assertTrue(nearest <= 6);
  }

  /**
   * Each distinct health value of the enemy is recorded until it leaves the world. At least three
   * entries ending in 0 means full health, at least one value in between, then death.
   */
  @Test
  public void eOrderedOntoAnEnemyTheSquadFightsItUntilItDies() {
    select(1);
    Object leader = squad(1).get(0);
    // an enemy tank out of the squad's sight
    int[] at = free(x(leader) - 70, y(leader) + 40);
    Object enemy = arrive(World("trainUnit", 14, at[0], at[1], 1, 0, (byte) 0));
    // The key is read now because the enemy is afterwards looked up by this key, which findEntity
    // fails to find once the enemy is removed.
    int enemyKey = Emulator.key(enemy);
    aim(enemy);
    Emulator.press(Emulator.FIRE);
    List<Integer> healths = new ArrayList<>();
    Emulator.waitFor("the enemy gone", 60000, () -> {
      int health = Emulator.<Short>field(enemy, "health");
      if (healths.isEmpty() || healths.get(healths.size() - 1) != health) {
        healths.add(health);
      }
      return World("findEntity", enemyKey) == null;
    });
    assertTrue(healths.toString(), healths.size() >= 3 && healths.get(healths.size() - 1) == 0);
  }

  /**
   * Squad 2 fills the bunker (params[4], capped at 4 units) and then has no unit on the map. An
   * order from squad 1 empties the bunker again.
   */
  @Test
  public void fUnitsEnterABunkerAndLeaveItWhenCalledOut() {
    Object bunker = object(11, 17 * 6 + 3, 38 * 6 + 3);
    short[] params = Emulator.field(bunker, "params");
    select(2);
    // The list is taken before the units enter, so the same objects can be checked after they come
    // out.
    List<Object> squad = squad(2);
    aim(bunker);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the squad inside", 60000, () -> params[4] == Math.min(4, squad.size()));
    assertEquals(0, params[1]);
    assertEquals(-1, (int) (Integer) Emulator.call("World", "slotUnitId", 2));

    select(1);
    aim(bunker);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the bunker empty", 60000, () -> params[4] == 0);
    for (Object unit : squad) {
      assertEquals(1, ((byte[]) Emulator.get("World", "slotUsed"))[Emulator.<Short>field(unit, "keyLow")]);
      assertEquals(2, (byte) Emulator.<Byte>field(unit, "faction"));
    }
    // params[1] reads 0 while the bunker is occupied and 2 once it is empty again.
    assertEquals(2, params[1]);
  }

  @Test
  public void gAUnitTakesACapturePoint() {
    // params[1] of the point goes from 2 to 0 when squad 1 takes it.
    Object point = object(13, 30 * 6 + 3, 41 * 6 + 3);
    short[] params = Emulator.field(point, "params");
    assertEquals(2, params[1]);
    select(1);
    aim(point);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the point taken", 60000, () -> params[1] == 0);
  }

  @Test
  public void hASapperRepairsADamagedBuilding() {
    Object barracks = Emulator.building(3, 0);
    short max = Emulator.field(barracks, "maxHealth");
    Emulator.setField(barracks, "health", (short) (max - 400));
    int[] at = free(x(barracks) + 60, y(barracks) + 40);
    // The training is cut short so the sapper is on the map at once.
    Object sapper = arrive(World("trainUnit", 6, at[0], at[1], 0, 4, (byte) 2));
    select(2);
    aim(barracks);
    Emulator.press(Emulator.FIRE);
    // A one-element array, because the lambda cannot assign a local variable.
    int[] before = {Emulator.<Short>field(barracks, "health")};
    Emulator.waitFor("the sapper used up", 60000, () -> {
      if (World("findEntity", Emulator.key(sapper)) == null) {
        return true;
      }
      // Each poll while the sapper still exists overwrites this, so the last value is the health
      // just before the sapper went.
      before[0] = Emulator.<Short>field(barracks, "health");
      return false;
    });
    // 200 from the sapper, perhaps 10 more of the building's own mending
    int gain = Emulator.<Short>field(barracks, "health") - before[0];
    // For example, 1600 at the last poll and 1805 afterwards gives a gain of 205, which passes.
    assertTrue("gained " + gain, gain >= 200 && gain <= 210);
  }

  /**
   * After the power's cooldown is cleared, choosing it opens aiming (subState 3). FIRE on
   * unrevealed ground keeps aiming, while FIRE on revealed ground returns to the map and starts a
   * cooldown above 100.
   */
  @Test
  public void iAPowerCannotBeAimedAtGroundNeverSeen() {
    // the uplink the air strike needs
    Emulator.call("World", "registerUnit", 6, 9, 0);
    EconomyTest.choose('#', 2, -1);
    ((int[]) Emulator.get("SquadScreen", "cooldowns"))[1] = 0;
    EconomyTest.choose('#', 2, 1);
    assertEquals(3, Emulator.getInt("SquadScreen", "subState"));
    // the enemy's base, far beyond the river
    aim(400, 40);
    assertEquals(2, (int) (Integer) Emulator.call("MapCursor", "cursorMode"));
    Emulator.press(Emulator.FIRE);
    assertEquals(3, Emulator.getInt("SquadScreen", "subState"));

    World("revealArea", 400, 40, 30);
    Emulator.press(Emulator.FIRE);
    assertEquals(1, Emulator.getInt("SquadScreen", "screenState"));
    assertTrue(((int[]) Emulator.get("SquadScreen", "cooldowns"))[1] > 100);
  }

  @Test
  public void jOneUnitOfTheSquadWorksTheSwitchOfTheBridge() {
    // The bridge sits at an exact multiple of 6 rather than a cell centre, so no +3 is added to
    // its y.
    Object bridge = object(8, 24 * 6 + 3, 32 * 6);
    Object lever = object(9, 28 * 6 + 3, 36 * 6 + 3);
    assertEquals(0, (int) Emulator.<Integer>field(bridge, "phase"));
    select(1);
    int units = squad(1).size();
    aim(lever);
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the bridge raised", 60000, () -> Emulator.<Integer>field(bridge, "phase") == 1);
    // After the pause the bridge must still be raised, and the squad must have lost some live
    // units but not all of them.
    Emulator.sleep(5000);
    assertEquals(1, (int) Emulator.<Integer>field(bridge, "phase"));
    assertTrue(squad(1).size() < units && squad(1).size() > 0);
  }

  /** Moves the cursor with the arrow keys onto (x, y), a few pixels either way. */
  static void aim(int x, int y) {
    aim(() -> new int[] {x, y});
  }

  /** The same onto an object, which may move meanwhile. */
  static void aim(Object o) {
    aim(() -> new int[] {x(o), y(o)});
  }

  /**
   * Closes x first, then y, taking one step per round and reading the target again each time, so a
   * moving object is followed. It stops once both offsets are within 4 pixels, and gives up after
   * 80 rounds.
   */
  private static void aim(Supplier<int[]> at) {
    for (int i = 0; i < 80; i++) {
      int dx = at.get()[0] - cursorX();
      int dy = at.get()[1] - cursorY();
      if (Math.abs(dx) <= 4 && Math.abs(dy) <= 4) {
        return;
      }
      int d = Math.abs(dx) > 4 ? dx : dy;
      int keyCode = Math.abs(dx) > 4 ? (dx > 0 ? Emulator.RIGHT : Emulator.LEFT) : (dy > 0 ? Emulator.DOWN : Emulator.UP);
      if (Math.abs(d) > 60) {
        // 46 pixels in the first half second, then 12 a frame
        Emulator.hold(keyCode, 500 + (Math.abs(d) - 60) * 1000 / 14 / 12);
      } else {
        Emulator.press(keyCode);
      }
    }
    throw new AssertionError("the cursor did not reach " + at.get()[0] + "," + at.get()[1]);
  }

  /** Taps the soft key until the squad is selected. */
  static void select(int squad) {
    // At most three presses, 700 ms apart, so the squad must be reachable within three taps.
    for (int i = 0; i < 3 && Emulator.getInt("World", "selectedSlot") != squad; i++) {
      Emulator.press(Emulator.LEFT_SOFT);
      Emulator.sleep(700);
    }
    assertEquals(squad, Emulator.getInt("World", "selectedSlot"));
  }

  /**
   * Sends only a press or only a release, so a key can stay held across other actions, as the
   * picker test needs. The pause gives the game time to see the change.
   */
  static void key(int keyCode, boolean down) {
    if (down) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    } else {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }
    Emulator.sleep(150);
  }

  /** A new unit, its training cut short. */
  static Object arrive(Object unit) {
    // keyLow is the unit's slot index into the World training and slotUsed arrays. Setting its
    // training count to 1 brings it into play within 5 seconds.
    int slot = Emulator.<Short>field(unit, "keyLow");
    ((short[]) Emulator.get("World", "training"))[slot] = 1;
    Emulator.waitFor("the unit in play", 5000, () -> ((byte[]) Emulator.get("World", "slotUsed"))[slot] == 1);
    return unit;
  }

  /** A free cell's centre near (x, y). */
  static int[] free(int x, int y) {
    // Pixels become cells by dividing by 6, and the cell found comes back as a pixel centre. For
    // example, (100, 250) searches from cell (16, 41), and a hit at (17, 41) returns (105, 249).
    assertTrue((Boolean) Emulator.call("Grid", "findFreeCell", x / 6, y / 6, 8));
    return new int[] {Emulator.getInt("Grid", "foundX") * 6 + 3, Emulator.getInt("Grid", "foundY") * 6 + 3};
  }

  static int cursorX() {
    return Emulator.getInt("MapCursor", "cursorX");
  }

  static int cursorY() {
    return Emulator.getInt("MapCursor", "cursorY");
  }

  static Object World(String method, Object... args) {
    return Emulator.call("World", method, args);
  }

  /** The squad's live units on the map. */
  static List<Object> squad(int squad) {
    Object[] objects = (Object[]) Emulator.get("World", "objects");
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    List<Object> units = new ArrayList<>();
    for (int i = 0; i < 64; i++) {
      if (used[i] == 1 && (Byte) Emulator.field(objects[i], "team") == 0
          && (Byte) Emulator.field(objects[i], "faction") == squad && (Short) Emulator.field(objects[i], "health") > 0) {
        units.add(objects[i]);
      }
    }
    return units;
  }

  /** The object of a state at (x, y). */
  static Object object(int state, int x, int y) {
    Object[] objects = (Object[]) Emulator.get("World", "objects");
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    for (int i = 160; i < 416; i++) {
      if (used[i] == 1 && (Integer) Emulator.field(objects[i], "state") == state && x(objects[i]) == x && y(objects[i]) == y) {
        return objects[i];
      }
    }
    throw new AssertionError("no object " + state + " at " + x + "," + y);
  }

  static int x(Object o) {
    return Emulator.field(o, "posX");
  }

  static int y(Object o) {
    return Emulator.field(o, "posY");
  }

}
