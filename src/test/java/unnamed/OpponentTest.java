/*
 * Plays one skirmish in which the computer is side 0. Tests a to e pause the battle and call
 * Opponent's methods directly, changing World fields such as energy, limits and power supply and
 * restoring them afterwards, so later tests and the live phase see the loaded values. pause()
 * presses only when the state is not already 6, so these tests share one pause. Test f resumes
 * with FIRE and waits for the opponent to build, train and attack on its own.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The computer side of the first skirmish map. Its rules are tried on the paused battle at the
 * start; then it builds, trains and attacks on its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpponentTest {
  @BeforeClass
  public static void startSkirmish() {
    Emulator.start();
    Emulator.toMainMenu(false);
    Emulator.toSkirmish(0, 0);
    // toSkirmish(0, 0) is expected to leave the computer on side 0.
    assertEquals(0, Emulator.getInt("World", "enemySide"));
  }

  @Test
  public void aTrainingKeepsToTheSupplyAndTheUnitLimit() {
    pause();
    int energy = Emulator.getInt("World", "energyB");
    int units = Emulator.getInt("World", "enemyUnitCount");
    int limit = Emulator.getInt("World", "unitLimit");
    // the cheapest unit of either faction costs 100
    Emulator.set("World", "energyB", 99);
    Emulator.set("World", "unitLimit", 64);
    // With 99 energy, train makes no unit and spends nothing.
    Emulator.call("Opponent", "train");
    assertEquals(units, Emulator.getInt("World", "enemyUnitCount"));
    assertEquals(99, Emulator.getInt("World", "energyB"));

    Emulator.set("World", "energyB", 130);
    // 130 pays for one unit at the cheapest price of 100 and leaves at most 30, too little for a
    // second, so three calls give exactly one more unit.
    Emulator.set("Opponent", "trained", 0);
    for (int i = 0; i < 3; i++) {
      Emulator.call("Opponent", "train");
    }
    assertEquals(units + 1, Emulator.getInt("World", "enemyUnitCount"));
    assertTrue(Emulator.getInt("World", "energyB") >= 0);

    Emulator.set("World", "energyB", 5000);
    // A limit equal to the current count blocks training even with 5000 energy, and nothing is
    // spent.
    Emulator.set("World", "unitLimit", units + 1);
    Emulator.call("Opponent", "train");
    assertEquals(units + 1, Emulator.getInt("World", "enemyUnitCount"));
    assertEquals(5000, Emulator.getInt("World", "energyB"));
    Emulator.set("World", "unitLimit", limit);
    Emulator.set("World", "energyB", energy);
  }

  @Test
  public void bBuildingKeepsToTheSupplyTheLimitAndItsOwnGround() {
    pause();
    int energy = Emulator.getInt("World", "energyB");
    int next = (Integer) Emulator.call("Opponent", "nextBuilding");
    // statFor with 15 gives the price of the next planned building, which the steps below fund to
    // the exact amount.
    int price = (Integer) Emulator.call("World", "statFor", Emulator.getInt("World", "enemySide"), next, 15);
    int buildings = Emulator.getInt("World", "buildingCountB");
    int limit = Emulator.getInt("World", "buildingLimit");
    // One energy short of the price, then the full price at a full building limit; the count
    // checked afterwards shows neither call built anything.
    Emulator.set("World", "energyB", price - 1);
    Emulator.call("Opponent", "build");
    Emulator.set("World", "energyB", price);
    Emulator.set("World", "buildingLimit", buildings);
    Emulator.call("Opponent", "build");
    assertEquals(buildings, Emulator.getInt("World", "buildingCountB"));
    Emulator.set("World", "buildingLimit", buildings + 1);
    Emulator.call("Opponent", "build");
    assertEquals(buildings + 1, Emulator.getInt("World", "buildingCountB"));
    // Paying exactly the price leaves 0 energy.
    assertEquals(0, Emulator.getInt("World", "energyB"));
    Emulator.set("World", "buildingLimit", limit);
    Emulator.set("World", "energyB", energy);

    Object hq = Emulator.building(0, 0);
    int shape = Emulator.getInt("World", "enemySide") * 10 + 3;
    // Neither the player's headquarters position nor (60,60) is accepted as a place for that
    // shape.
    assertFalse((Boolean) Emulator.call("Opponent", "fits", shape, Emulator.field(hq, "posX"),
        Emulator.field(hq, "posY")));
    assertFalse((Boolean) Emulator.call("Opponent", "fits", shape, 60, 60));
  }

  @Test
  public void cShortOfPowerItBuildsAPowerPlantFirst() {
    pause();
    int gold = Emulator.getInt("World", "powerSupplyB");
    // With a large power surplus the next building is never type 0; when supply only equals demand
    // it is type 1.
    Emulator.set("World", "powerSupplyB", Emulator.getInt("World", "powerDemandB") + 10000);
    int next = (Integer) Emulator.call("Opponent", "nextBuilding");
    // every type but the headquarters and the power plant draws power
    assertTrue(next > 0);
    Emulator.set("World", "powerSupplyB", Emulator.getInt("World", "powerDemandB"));
    assertEquals(1, (int) (Integer) Emulator.call("Opponent", "nextBuilding"));
    Emulator.set("World", "powerSupplyB", gold);
  }

  @Test
  public void dItsUplinkStartsItsPowersAndLeavesThePlayersAlone() {
    pause();
    // A copy of the player's cooldowns lets the test show they are unchanged; the opponent's own
    // are set to -1 so every written value shows.
    int[] players = ((int[]) Emulator.get("SquadScreen", "cooldowns")).clone();
    int[] own = (int[]) Emulator.get("Opponent", "cooldowns");
    java.util.Arrays.fill(own, -1);
    Emulator.call("World", "placeBuilding", 9, 200, 30, 1, Emulator.getInt("World", "enemySide"));
    for (int k = 0; k < 6; k++) {
      // Each of the six cooldowns becomes 14 times getParam(k, 0), e.g. a parameter of 10 gives
      // 140.
      assertEquals(14 * (Integer) Emulator.call("World", "getParam", k, 0), own[k]);
    }
    assertArrayEquals(players, (int[]) Emulator.get("SquadScreen", "cooldowns"));
  }

  @Test
  public void eAHitWearsABuildingDown() throws Throwable {
    pause();
    Object hq = Emulator.building(0, 1);
    short health = Emulator.field(hq, "health");
    // takeHit is declared on the building's superclass, so it is looked up there and called with
    // 100, 1 and -1.
    java.lang.invoke.MethodHandles.lookup().unreflect(hq.getClass().getSuperclass()
        .getDeclaredMethod("takeHit", int.class, int.class, int.class)).invoke(hq, 100, 1, -1);
    assertTrue(Emulator.<Short>field(hq, "health") < health);
  }

  @Test
  public void fThenItBuildsTrainsAndAttacksThePlayersBase() {
    // FIRE on the pause menu resumes the battle.
    Emulator.press(Emulator.FIRE);
    Emulator.waitFor("the battle again", 5000, () -> Emulator.getInt("GameScreen", "state") == 5);
    int buildings = Emulator.getInt("World", "buildingCountB");
    // Counter 3 is read as the count of trained enemy units.
    int trained = ((int[]) Emulator.get("World", "statCounts"))[3];
    Emulator.waitFor("a new enemy building", 30000, () -> Emulator.getInt("World", "buildingCountB") > buildings);
    Emulator.waitFor("a trained enemy unit", 30000,
        () -> ((int[]) Emulator.get("World", "statCounts"))[3] > trained);
    // the player's guards on the way may beat a wave or two: the opponent sends larger ones
    Emulator.waitFor("a hit on the player's base", 300000, () -> {
      Object[] objects = (Object[]) Emulator.get("World", "objects");
      byte[] used = (byte[]) Emulator.get("World", "slotUsed");
      // Scans slots 64 to 159 for a live team-0 object below its maximum health, or else waits for
      // counter 5 to become non-zero.
      for (int i = 64; i < 160; i++) {
        if (used[i] == 1 && Emulator.<Byte>field(objects[i], "team") == 0
            && Emulator.<Short>field(objects[i], "health") < Emulator.<Short>field(objects[i], "maxHealth")) {
          return true;
        }
      }
      return ((int[]) Emulator.get("World", "statCounts"))[5] > 0;
    });
  }

  /** The pause menu: no battle tick runs while the rules are tried. */
  private static void pause() {
    // Does nothing while already paused, since a further right soft key press would act on the
    // pause menu itself.
    if (Emulator.getInt("GameScreen", "state") != 6) {
      Emulator.press(Emulator.RIGHT_SOFT);
      Emulator.waitFor("the pause menu", 5000, () -> Emulator.getInt("GameScreen", "state") == 6);
    }
  }

}
