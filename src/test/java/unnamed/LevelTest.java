/*
 * Starts one skirmish from the main menu and lets the tests, in name order, look at that same
 * running battle. Test a checks the state just after loading, b waits for combat, and c tests fog
 * of war around the enemy headquarters. count() reads World.registry as [kind index][type][team],
 * with kind 5 at index 0, kind 6 at index 1 and any other kind at index 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first skirmish map, started from the main menu as a player would. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
  @BeforeClass
  public static void startSkirmish() {
    Emulator.start();
    Emulator.toMainMenu(false);
    Emulator.toSkirmish();
  }

  @Test
  public void aMapAndBothSidesAreLoadedWithTheViewOnThePlayersBase() {
    assertEquals(15, Emulator.getInt("World", "screenId"));
    // The map is 72 x 64 cells at 6 pixels each.
    assertEquals(72 * 6, Emulator.getInt("Grid", "pixelWidth"));
    assertEquals(64 * 6, Emulator.getInt("Grid", "pixelHeight"));
    assertEquals(9, Emulator.getInt("World", "playerUnitCount"));
    assertEquals(9, Emulator.getInt("World", "enemyUnitCount"));
    assertEquals(7, Emulator.getInt("World", "buildingCountA"));
    // the opponent may already have placed a building of its own
    assertTrue(Emulator.getInt("World", "buildingCountB") >= 7);
    assertEquals(1, count(6, 0, 0));
    assertEquals(1, count(6, 0, 1));
    assertEquals(3, count(13, 0, 2) + count(13, 1, 2) + count(13, 2, 2));
    // powered and with a radar: the HUD shows the minimap
    assertTrue(Emulator.getInt("World", "powerSupplyA") > Emulator.getInt("World", "powerDemandA"));
    int x = Emulator.getInt("Camera", "x");
    int y = Emulator.getInt("Camera", "y");
    // The camera stays within the same clamp the engine tests check: 0 to the map size minus the
    // play area.
    assertTrue(x >= 0 && x <= 72 * 6 - Emulator.getInt("GameScreen", "playWidth"));
    assertTrue(y >= 0 && y <= 64 * 6 - Emulator.getInt("GameScreen", "playHeight"));
    Object hq = Emulator.building(0, 0);
    assertTrue(inView(hq, x, y));
  }

  @Test
  public void bUnitsInRangeOpenFire() {
    // The altMusic flag is taken as the sign of a first hit.
    Emulator.waitFor("a hit", 30000, () -> Emulator.getBoolean("GameScreen", "altMusic"));
    Emulator.waitFor("a kill", 60000, () -> {
      // Passes once counter 6 or counter 7 is non-zero.
      int[] deaths = (int[]) Emulator.get("World", "statCounts");
      return deaths[6] + deaths[7] > 0;
    });
  }

  @Test
  public void cTheEnemyBaseStaysHiddenUntilSeen() {
    Object hq = Emulator.building(0, 1);
    int hx = Emulator.field(hq, "posX");
    int hy = Emulator.field(hq, "posY");
    // A square 12 pixels each way, two cells, around the enemy headquarters.
    int[] around = {hx - 12, hy - 12, hx + 12, hy + 12};
    assertTrue((Integer) Emulator.call("World", "visibleArea", around) < 40);
    assertTrue(!(Boolean) Emulator.field(hq, "visible"));
    Emulator.call("World", "revealArea", hx, hy, 30);
    // Once revealArea with radius 30 around the same centre has run, the whole square reads 100.
    assertEquals(100, (int) (Integer) Emulator.call("World", "visibleArea", around));
    assertTrue((Boolean) Emulator.call("World", "isVisible", hx, hy));
  }

  private static boolean inView(Object o, int x, int y) {
    int px = Emulator.field(o, "posX");
    int py = Emulator.field(o, "posY");
    // Half-open bounds: a position exactly playWidth right of the camera is outside.
    return px >= x && py >= y && px < x + Emulator.getInt("GameScreen", "playWidth")
        && py < y + Emulator.getInt("GameScreen", "playHeight");
  }

  private static int count(int kind, int type, int team) {
    short[][][] registry = (short[][][]) Emulator.get("World", "registry");
    // Any kind other than 5 or 6 falls into index 2, so count(13, ...) reads that row.
    return registry[kind == 5 ? 0 : kind == 6 ? 1 : 2][type][team];
  }

}
