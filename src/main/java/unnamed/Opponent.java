package unnamed;

/**
 * The computer side of a battle, team 1: builds its faction's buildings round its base, trains
 * units with its energy and sends them at the player in waves, and fires its powers when they are
 * ready. It takes the player's paths: World.placeBuilding and the price for a building,
 * World.trainerFor and useAbility for a unit, Unit.setOrder for orders, and World's power calls
 * (dropStrike, airStrike, gunshipRun, lightningStorm) for powers.
 */
public final class Opponent {
  /** What the opponent builds, in order; a type that recurs asks for one more of it. */
  private static final byte[] plan = {3, 4, 2, 6, 8, 7, 1, 5, 9, 6, 3, 2, 4, 5, 6, 1, 5};
  /** Power cooldowns in ticks, -1 while unavailable; a team-1 type 9 building starts them all. */
  static int[] cooldowns = new int[6];
  /** The first wave waits this long (ticks, 14 a second), however many units stand ready. */
  private static final int GRACE = 14 * 60;
  /** Keys of the units it trained, and whether each was sent to attack. */
  private static int[] army = new int[64];
  private static boolean[] sent = new boolean[64];
  private static int armySize;
  private static int waveSize;
  private static int ticks;
  /** Units trained since the last building: after a few, it saves for the next building. */
  private static int trained;
  private static int baseX;
  private static int baseY;

  static void reset() {
    for (int i = 0; i < cooldowns.length; i++) {
      cooldowns[i] = -1;
    }
    armySize = 0;
    waveSize = 4;
    ticks = 0;
    trained = 0;
  }

  /** One battle tick: a small decision now and then. */
  static void update() {
    ticks++;
    for (int i = 0; i < cooldowns.length; i++) {
      if (cooldowns[i] > 0 && World.isActive(1)) {
        cooldowns[i]--;
      }
    }
    if (ticks % 28 == 0) {
      build();
    } else if (ticks % 28 == 14) {
      train();
    } else if (ticks % 42 == 7) {
      attack();
    } else if (ticks % 70 == 21) {
      usePowers();
    }
  }

  /** The next building of the plan whose requirements are met, or a power plant when short; -1 none. */
  static int nextBuilding() {
    int side = World.enemySide;
    int[] wanted = new int[10];
    for (int i = 0; i < plan.length; i++) {
      int type = plan[i];
      if (World.countOf(6, type, 1) < ++wanted[type] && has(World.statFor(side, type, 3))
          && (type != 2 || findOre() != null)) {
        if (World.powerSupplyB - World.powerDemandB < World.statFor(side, type, 16) && has(World.statFor(side, 1, 3))) {
          return 1;
        }
        return type;
      }
    }
    return -1;
  }

  /** Places the next building on claimed ground near the base, as SquadScreen does for the player. */
  static void build() {
    if (!findBase()) {
      return;
    }
    int type = nextBuilding();
    int price = type < 0 ? 0 : World.statFor(World.enemySide, type, 15);
    if (type < 0 || price > World.energyB || World.buildingCountB >= World.buildingLimit
        || World.busyCounts[1][0] > 0) {
      return;
    }
    int x = -1;
    int y = -1;
    if (type == 2) {
      BattleUnit ore = findOre();
      x = ore.posX;
      y = ore.posY + 1;
    } else {
      int shape = World.enemySide * 10 + type;
      // rings of candidate spots round the base, two cells apart
      for (int r = 2; r <= 24 && x < 0; r += 2) {
        for (int dy = -r; dy <= r && x < 0; dy += 2) {
          for (int dx = -r; dx <= r; dx += dy == -r || dy == r ? 2 : 2 * r) {
            if (fits(shape, baseX + dx * 6, baseY + dy * 6)) {
              x = baseX + dx * 6;
              y = baseY + dy * 6;
              break;
            }
          }
        }
      }
    }
    if (x < 0) {
      // no room for it now: train on before saving for it again
      trained = 0;
      return;
    }
    Building building = World.placeBuilding(type, x, y, 1, World.enemySide);
    if (building != null) {
      World.energyB -= World.statFor(building.variant, type, 15);
      World.statCounts[1] += 1;
      trained = 0;
    }
  }

  /**
   * The player's rule for a building at (x, y): each footprint cell and the eight round it are
   * ground claimed by team 1; a refinery's cells are all on an open ore site.
   */
  static boolean fits(int shape, int x, int y) {
    byte[] mask = World.loadTable(shape);
    int w = World.tableValue(shape, 2);
    int cx = (x + World.tableValue(shape, 0)) / 6;
    int cy = (y + World.tableValue(shape, 1)) / 6;
    for (int i = 0; i < mask.length; i++) {
      if (mask[i] != 12) {
        continue;
      }
      int gx = cx + i % w;
      int gy = cy + i / w;
      if (shape % 10 == 2) {
        if (Grid.getCell(gx, gy) != 6
            || (Grid.blockData[((gy / 4) * Grid.blockStride + gx / 4 << 1) + 1] & 8) == 0) {
          return false;
        }
        continue;
      }
      for (int ny = -1; ny <= 1; ny++) {
        for (int nx = -1; nx <= 1; nx++) {
          if (Grid.getCell(gx + nx, gy + ny) != 2) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /** The open ore site nearest to the base, or null. */
  private static BattleUnit findOre() {
    BattleUnit best = null;
    int bestDistance = Integer.MAX_VALUE;
    for (int i = 160; i < 416; i++) {
      BattleUnit o = World.objects[i];
      int d = Math.abs(o.posX - baseX) + Math.abs(o.posY - baseY);
      if (World.slotUsed[i] == 1 && o.state == 10 && d < bestDistance
          && fits(World.enemySide * 10 + 2, o.posX, o.posY + 1)) {
        best = o;
        bestDistance = d;
      }
    }
    return best;
  }

  /** Every building type that the mask names stands for team 1, as the player's lists test. */
  private static boolean has(int mask) {
    for (int type = 0; mask != 0; type++, mask >>= 1) {
      if ((mask & 1) != 0 && World.countOf(6, type, 1) == 0) {
        return false;
      }
    }
    return true;
  }

  /** The base is the headquarters, else any building of team 1; false when it has none. */
  private static boolean findBase() {
    boolean found = false;
    for (int i = 64; i < 160; i++) {
      Building b = (Building) World.objects[i];
      if (World.slotUsed[i] == 1 && b.team == 1 && b.phase < 2 && (!found || b.type == 0)) {
        baseX = b.posX;
        baseY = b.posY;
        found = true;
      }
    }
    return found;
  }

  /**
   * Trains one fighting unit that a working building of team 1 offers, within the unit limit, the
   * power and its energy; while a building is due it keeps that building's price back.
   */
  static void train() {
    if (World.enemyUnitCount >= World.unitLimit || !World.isActive(1) || !findBase()) {
      return;
    }
    int next = nextBuilding();
    int reserve = next >= 0 && trained >= 3 ? World.statFor(World.enemySide, next, 15) : 0;
    int[] choices = new int[15];
    int choiceCount = 0;
    for (int type = 0; type < 15; type++) {
      Building b = World.trainerFor(type, 1);
      if (b != null && World.getUnitStat(type, 6) > 0 && has(World.getUnitStat(type, 24))
          && World.getUnitStat(type, 10) + reserve <= World.energyB && World.busyCounts[1][b.type] <= 0) {
        choices[choiceCount++] = type;
      }
    }
    if (choiceCount == 0) {
      return;
    }
    int type = choices[Painter.random(choiceCount)];
    // the new unit takes the first free unit slot (World.spawn)
    int slot = 0;
    while (slot < 64 && World.slotUsed[slot] != 0) {
      slot++;
    }
    World.trainerFor(type, 1).useAbility(type);
    if (slot < 64 && World.slotUsed[slot] != 0 && armySize < army.length) {
      army[armySize] = World.objects[slot].getKey();
      sent[armySize++] = false;
      trained++;
    }
  }

  /**
   * Drops the dead from the army; once a wave has gathered at home (units still in training wait)
   * it goes for the player's nearest object, and units that went ahead and stand idle take the
   * next one.
   */
  static void attack() {
    int ready = 0;
    for (int i = 0; i < armySize; i++) {
      Unit u = (Unit) World.findEntity(army[i]);
      if (u == null || u.health <= 0) {
        army[i] = army[--armySize];
        sent[i--] = sent[armySize];
      } else if (World.slotUsed[u.keyLow] != 1) {
        continue;
      } else if (!sent[i]) {
        ready++;
      } else if (u.order <= 1 && u.targetId == -1) {
        BattleUnit target = nearestFoe(u.posX, u.posY);
        if (target != null) {
          u.setOrder(3, target.getKey(), target.posX, target.posY);
        }
      }
    }
    if (ready < waveSize || ticks < GRACE || !findBase()) {
      return;
    }
    BattleUnit target = nearestFoe(baseX, baseY);
    if (target == null) {
      return;
    }
    for (int i = 0; i < armySize; i++) {
      Unit u = (Unit) World.findEntity(army[i]);
      if (!sent[i] && World.slotUsed[u.keyLow] == 1) {
        u.setOrder(2, -1, target.posX, target.posY);
        sent[i] = true;
      }
    }
    waveSize = Math.min(waveSize + 1, 8);
  }

  /** The player's live unit or building nearest to (x, y), or null. */
  static BattleUnit nearestFoe(int x, int y) {
    BattleUnit best = null;
    int bestDistance = Integer.MAX_VALUE;
    for (int i = 0; i < 160; i++) {
      BattleUnit o = World.objects[i];
      if (World.slotUsed[i] != 1 || (i < 64 ? ((Unit) o).team != 0 || ((Unit) o).health <= 0
          : ((Building) o).team != 0 || o.phase >= 2)) {
        continue;
      }
      int d = Math.abs(o.posX - x) + Math.abs(o.posY - y);
      if (d < bestDistance) {
        best = o;
        bestDistance = d;
      }
    }
    return best;
  }

  /**
   * Fires each ready power of its faction on the player's object nearest to its foremost attacker,
   * or to its base. The shield field guards only the player's units and the teleport takes two
   * points, so those two are left to the player.
   */
  static void usePowers() {
    if (!World.isActive(1) || !findBase()) {
      return;
    }
    BattleUnit from = null;
    for (int i = 0; i < armySize && from == null; i++) {
      from = sent[i] ? World.findEntity(army[i]) : null;
    }
    BattleUnit foe = from != null ? nearestFoe(from.posX, from.posY) : nearestFoe(baseX, baseY);
    for (int power = World.enemySide * 3; power < World.enemySide * 3 + 3; power++) {
      if (cooldowns[power] != 0 || power == 2 || power == 4 || !has(World.getParam(power, 1))
          || foe == null) {
        continue;
      }
      if (power == 0) {
        World.dropStrike(1, foe.posX, foe.posY);
      } else if (power == 1) {
        World.airStrike(1, foe.posX, foe.posY);
      } else if (power == 3) {
        World.gunshipRun(1, foe.posX, foe.posY);
      } else {
        World.lightningStorm(1, foe.posX, foe.posY);
      }
      cooldowns[power] = 14 * World.getParam(power, 0);
    }
  }
}
