/*
 * Tests the player's building, training, selling and powers on one skirmish, started once for the
 * whole class. Tests run in name order (a to g) and share the live game. Each test ends by
 * pressing its column key again, and test d sells the plant whose slot test a stored. choose,
 * cursor and subState drive the squad screen and map cursor through game statics. building and
 * freePlace find objects and ground to act on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Building, training, selling and the powers of the first side, on the first skirmish map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EconomyTest {
  /**
   * Slot of the power plant built in test a, read from its keyLow field. Test d indexes entityAt
   * and slotUsed with it, so it only holds a real slot after test a has run.
   */
  private static int plantSlot;

  @BeforeClass
  public static void startSkirmish() {
    startSkirmish(0);
  }

  /** Starts the first skirmish map with the player on this side. */
  static void startSkirmish(int side) {
    Emulator.start();
    Emulator.toMainMenu(false);
    Emulator.toSkirmish(side, 1);
    // the refinery stops drawing credits, so only what the player does changes them
    ((short[][]) Emulator.get("World", "busyCounts"))[0][2] = 30000;
  }

  @Test
  public void aAPowerPlantOnFreeGroundCostsItsPriceAndRaisesTheSupply() {
    // Energy and supply are read first, so the price (500) and the supply gain (150) are measured
    // as differences.
    int energy = Emulator.getInt("World", "energyA");
    int supply = Emulator.getInt("World", "powerSupplyA");
    // Item 1 of column 0 enters placing (subState 2); FIRE on a placeable cell ends it (subState
    // 0).
    choose('0', 0, 1);
    assertEquals(2, subState());
    int[] at = freePlace();
    cursor(at[0], at[1]);
    Emulator.press(Emulator.FIRE);
    assertEquals(0, subState());
    assertEquals(energy - 500, Emulator.getInt("World", "energyA"));
    assertEquals(supply + 150, Emulator.getInt("World", "powerSupplyA"));
    plantSlot = Emulator.<Short>field(building(1, at[0]), "keyLow");
    Emulator.press('0');
  }

  @Test
  public void bABlockedPlaceIsRefused() {
    int energy = Emulator.getInt("World", "energyA");
    int buildings = Emulator.getInt("World", "buildingCountA");
    choose('0', 0, 1);
    // The headquarters' own position is taken, so FIRE there must leave placing on and change
    // neither energy nor building count; LEFT_SOFT then cancels.
    Object hq = building(0, -1);
    cursor(Emulator.field(hq, "posX"), Emulator.field(hq, "posY"));
    Emulator.press(Emulator.FIRE);
    assertEquals(2, subState());
    assertEquals(energy, Emulator.getInt("World", "energyA"));
    assertEquals(buildings, Emulator.getInt("World", "buildingCountA"));
    Emulator.press(Emulator.LEFT_SOFT);
    assertEquals(0, subState());
    Emulator.press('0');
  }

  @Test
  public void cUnitsTrainInTurnAndJoinTheSquadChosen() {
    int energy = Emulator.getInt("World", "energyA");
    // Item 0 of column 1 opens a choice (subState 1). DOWN then FIRE takes the second entry, and a
    // second choose with plain FIRE takes the first. The two orders together cost 200.
    choose('*', 1, 0);
    assertEquals(1, subState());
    Emulator.press(Emulator.DOWN);
    Emulator.press(Emulator.FIRE);
    choose('*', 1, 0);
    Emulator.press(Emulator.FIRE);
    assertEquals(energy - 200, Emulator.getInt("World", "energyA"));
    // the HUD shows the wait for both
    assertTrue(Emulator.getInt("SquadScreen", "cooldown") > 120);
    // Among slots 0 to 63, every team 0 entity still training must be faction 2. first gets the
    // smallest training count and second the largest; with counts 40 and 80, first is the slot
    // holding 40.
    short[] training = (short[]) Emulator.get("World", "training");
    int first = -1;
    int second = -1;
    for (int i = 0; i < 64; i++) {
      if (training[i] > 0 && (Byte) Emulator.field(Emulator.call("World", "entityAt", i), "team") == 0) {
        assertEquals(2, (byte) Emulator.<Byte>field(Emulator.call("World", "entityAt", i), "faction"));
        first = first < 0 || training[i] < training[first] ? i : first;
        second = second < 0 || training[i] > training[second] ? i : second;
      }
    }
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    int a = first;
    int b = second;
    boolean[] inTurn = new boolean[1];
    // The && only reaches the assignment once used[a] is 1. That records whether used[b] was still
    // 2 at that moment, in an array because the lambda can't assign a local.
    Emulator.waitFor("the first recruit", 10000, () -> used[a] == 1 && (inTurn[0] = used[b] == 2));
    assertTrue(inTurn[0]);
    Emulator.waitFor("the second recruit", 10000, () -> used[b] == 1);
    Emulator.press('*');
  }

  @Test
  public void dSellingAStructureRefundsPartOfItsPrice() {
    int energy = Emulator.getInt("World", "energyA");
    int supply = Emulator.getInt("World", "powerSupplyA");
    // Item 12 of column 0 is sell mode (subState 5). The wait ends when the plant's slot is freed.
    // The refund is 325 of the 500 paid, and the supply falls by the 150 the plant gave.
    choose('0', 0, 12);
    assertEquals(5, subState());
    Object plant = Emulator.call("World", "entityAt", plantSlot);
    cursor(Emulator.field(plant, "posX"), Emulator.field(plant, "posY"));
    Emulator.press(Emulator.FIRE);
    byte[] used = (byte[]) Emulator.get("World", "slotUsed");
    Emulator.waitFor("the sale", 5000, () -> used[plantSlot] == 0);
    assertEquals(energy + 325, Emulator.getInt("World", "energyA"));
    assertEquals(supply - 150, Emulator.getInt("World", "powerSupplyA"));
    Emulator.press(Emulator.LEFT_SOFT);
    Emulator.press('0');
  }

  @Test
  public void eWithTooFewCreditsNothingCanBeBought() {
    int energy = Emulator.getInt("World", "energyA");
    // With 90 credits, firing a building or a unit item leaves subState at 0. The stored energy is
    // written back so later tests can buy.
    Emulator.set("World", "energyA", 90);
    choose('0', 0, 1);
    assertEquals(0, subState());
    Emulator.press('*');
    choose('*', 1, 0);
    assertEquals(0, subState());
    Emulator.press('*');
    Emulator.set("World", "energyA", energy);
  }

  @Test
  public void fALockedItemNamesWhatItNeeds() {
    // choose stops the cursor on entry 55 without pressing FIRE, because values of 50 or more are
    // never fired. The 200 ms sleep lets the label update before it is read.
    choose('0', 0, 5 + 50);
    assertEquals(0, subState());
    Emulator.sleep(200);
    assertEquals("Requires: Tech Center", Emulator.get("SquadScreen", "valueLabel").toString());
    Emulator.press('0');
  }

  @Test
  public void gEachPowerFiresAtTheCursorAndThenRecharges() {
    // the tech center and the uplink the last two powers need
    Emulator.call("World", "registerUnit", 6, 7, 0);
    Emulator.call("World", "registerUnit", 6, 9, 0);
    // Power 1 at (200, 150) must leave an effect in state 110 whose params hold that aim at
    // indices 2 and 3.
    Object carrier = fire(1, 200, 150, 110);
    short[] aim = Emulator.field(carrier, "params");
    assertEquals(200, aim[2]);
    assertEquals(150, aim[3]);

    // slotUnitId(2) gives a slot, and the object there is the target that power 2 must disable.
    Object guard = Emulator.call("World", "entityAt", Emulator.call("World", "slotUnitId", 2));
    fire(2, Emulator.field(guard, "posX"), Emulator.field(guard, "posY"), 112);
    assertTrue(Emulator.<Boolean>field(guard, "disabled"));

    Object drop = fire(0, 220, 160, 106);
    assertEquals(220, (int) Emulator.<Integer>field(drop, "posX"));
  }

  /**
   * Uses a ready power at (x, y) and gives its effect object (of that state). The power then waits
   * its recharge time, and can't be chosen meanwhile.
   */
  static Object fire(int power, int x, int y, int state) {
    // The column is opened first without selecting, so the power's cooldown can be zeroed before
    // it is chosen. subState 3 is aiming.
    choose('#', 2, -1);
    ((int[]) Emulator.get("SquadScreen", "cooldowns"))[power] = 0;
    choose('#', 2, power);
    assertEquals(3, subState());
    // a power needs ground the player has seen
    Emulator.call("World", "revealArea", x, y, 90);
    cursor(x, y);
    Emulator.press(Emulator.FIRE);
    // Power 4 takes a second point, 60 right and 30 below the first, confirmed in subState 4.
    if (power == 4) {
      assertEquals(4, subState());
      cursor(x + 60, y + 30);
      Emulator.press(Emulator.FIRE);
    }
    assertEquals(1, Emulator.getInt("SquadScreen", "screenState"));
    // Full recharge is 14 times the power's first parameter, so a parameter of 10 gives 140, and
    // left must be 111 to 140. The 30-tick margin covers countdown between the FIRE and this read.
    int full = 14 * (Integer) Emulator.call("World", "getParam", power, 0);
    int left = ((int[]) Emulator.get("SquadScreen", "cooldowns"))[power];
    assertTrue(left > full - 30 && left <= full);
    Object effect = null;
    // Slots 160 to 415 are scanned and the last object in the wanted state is kept. A state of 0
    // or below skips the scan, so effect stays null.
    for (int i = 160; i < 416 && state > 0; i++) {
      Object o = Emulator.call("World", "unitAt", i);
      if (o != null && (Integer) Emulator.field(o, "state") == state) {
        effect = o;
      }
    }
    assertTrue(state < 0 || effect != null);
    // While recharging, choosing the power again must leave subState at 0.
    choose('#', 2, power);
    assertEquals(0, subState());
    Emulator.press('#');
    return effect;
  }

  /**
   * Opens a column with its key unless it is open, then moves its cursor onto the item and
   * presses FIRE (item -1: only opens it).
   */
  static void choose(int key, int column, int item) {
    // The key is pressed only when no column is open, so an open different column fails the column
    // check.
    if (Emulator.getInt("SquadScreen", "screenState") != 2) {
      Emulator.press(key);
    }
    assertEquals(2, Emulator.getInt("SquadScreen", "screenState"));
    assertEquals(column, Emulator.getInt("SquadScreen", "selectedColumn"));
    if (item < 0) {
      return;
    }
    byte[] items = ((byte[][]) Emulator.get("SquadScreen", "slotItems"))[column];
    byte[] cursors = (byte[]) Emulator.get("SquadScreen", "slotCursor");
    // items and cursors are array references fetched once. The loop sees the cursor move only
    // because the game updates slotCursor in place, and it gives up after 12 DOWN presses.
    for (int i = 0; i < 12 && items[cursors[column]] != item; i++) {
      Emulator.press(Emulator.DOWN);
    }
    assertEquals(item, items[cursors[column]]);
    // FIRE is pressed only for values below 50, and item -1 has already returned.
    if (item < 50) {
      Emulator.press(Emulator.FIRE);
    }
  }

  static int subState() {
    return Emulator.getInt("SquadScreen", "subState");
  }

  /**
   * The map cursor is placed by writing its statics, not by moving it with keys.
   */
  static void cursor(int x, int y) {
    Emulator.set("MapCursor", "cursorX", x);
    Emulator.set("MapCursor", "cursorY", y);
  }

  /** The player's building of this type (at x, or anywhere for -1). */
  static Object building(int type, int x) {
    // Buildings sit in slots 64 to 159; empty slots give null and are skipped, and x -1 matches
    // any position.
    for (int i = 64; i < 160; i++) {
      Object b = Emulator.call("World", "unitAt", i);
      if (b != null && (Byte) Emulator.field(b, "type") == type && (Byte) Emulator.field(b, "team") == 0
          && (x < 0 || (Integer) Emulator.field(b, "posX") == x)) {
        return b;
      }
    }
    throw new AssertionError("no building " + type);
  }

  /** The first place round the player's headquarters where the chosen building may stand. */
  static int[] freePlace() {
    // Ground is a grid of 6-unit cells. The search covers the 25 by 25 cells around the
    // headquarters' cell, row by row from the top left, and tests each cell's centre. With posX
    // 100, cx is 16, so the first x tried is (16 - 12) * 6 + 3 = 27.
    Object hq = building(0, -1);
    int cx = (Integer) Emulator.field(hq, "posX") / 6;
    int cy = (Integer) Emulator.field(hq, "posY") / 6;
    for (int dy = -12; dy <= 12; dy++) {
      for (int dx = -12; dx <= 12; dx++) {
        int x = (cx + dx) * 6 + 3;
        int y = (cy + dy) * 6 + 3;
        if ((Boolean) Emulator.call("SquadScreen", "isPlaceable", x, y)) {
          return new int[] {x, y};
        }
      }
    }
    throw new AssertionError("no free ground");
  }
}
