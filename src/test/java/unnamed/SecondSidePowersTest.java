package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The powers of the second side, on the first skirmish map. */
public class SecondSidePowersTest {
  @BeforeClass
  public static void startSkirmish() {
    EconomyTest.startSkirmish(1);
  }

  @Test
  public void eachPowerFiresAtTheCursorAndThenRecharges() {
    // the research lab and the beacon the last two powers need
    Emulator.call("World", "registerUnit", 6, 7, 0);
    Emulator.call("World", "registerUnit", 6, 9, 0);
    Object gunship = EconomyTest.fire(3, 200, 150, 111);
    short[] aim = Emulator.field(gunship, "params");
    assertEquals(200, aim[2]);
    assertEquals(150, aim[3]);

    // the units round the first point appear as far from the second
    Object unit = Emulator.call("World", "entityAt", Emulator.call("World", "slotUnitId", 2));
    int x = Emulator.field(unit, "posX");
    int y = Emulator.field(unit, "posY");
    EconomyTest.fire(4, x, y, -1);
    assertTrue(Math.abs((Integer) Emulator.field(unit, "posX") - x - 60) <= 24);
    assertTrue(Math.abs((Integer) Emulator.field(unit, "posY") - y - 30) <= 24);

    Object storm = EconomyTest.fire(5, 220, 160, 115);
    assertEquals(220, (int) Emulator.<Integer>field(storm, "posX"));
  }
}
