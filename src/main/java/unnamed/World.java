package unnamed;

/**
 * The battle: the object slots, the level, the sides and their economy, the tables, fog and the
 * results. All static.
 */
public final class World {
  static BattleUnit[] objects = new BattleUnit[416];
  /** Per slot: 0 free, 1 live, 2 parked in a garrison or in training (not scanned, key resolves). */
  static byte[] slotUsed = new byte[416];

  /**
   * Per unit type 0-14, 28 columns: 0 health, 1 speed, 2 sight, 3 leash, 4 attack range, 5 reload
   * ticks, 6 damage, 7 armour class, 8 weapon kind, 9 corpse ticks, 10 price and kill XP, 12 XP to
   * promote, 13/14 damage/reload % per rank, 15 repair rate, 16 repair rank, 17 repair interval,
   * 18 ranged, 19 crushes, 20 crushable, 21 firing sub-frame, 22 build time, 23 stun threshold,
   * 24 requirement mask, 25 chain %, 26 target mask, 27 repair amount.
   */
  static short[] unitTable = {
    60, 2, 80, 100, 45, 12, 10, 0, 0, 40, 100, 0, 300, 25, 10, 2, 1, 2, 0, 0, 1, 0, 70, -1, 0x08, 0, 0x33, 0,  // Rifleman
    220, 3, 90, 120, 60, 20, 30, 1, 1, 60, 300, 0, 900, 20, 10, 4, 1, 2, 1, 1, 0, 0, 140, 90, 0x10, 0, 0x33, 0,  // Battle Tank
    55, 2, 80, 100, 60, 24, 35, 0, 5, 40, 150, 0, 450, 25, 10, 2, 1, 2, 1, 0, 1, 0, 90, -1, 0x08, 0, 0x33, 0,  // Rocket Trooper
    380, 2, 90, 110, 55, 30, 40, 2, 15, 60, 500, 0, 1500, 20, 10, 5, 1, 2, 1, 1, 0, 0, 200, 120, 0x90, 0, 0x33, 0,  // Heavy Tank
    50, 3, 90, 100, 24, 14, 0, 0, 8, 40, 250, 0, 600, 0, 0, 2, 1, 2, 0, 0, 1, 0, 100, -1, 0x108, 0, 0, 0,  // Saboteur
    50, 3, 110, 100, 40, 14, 0, 0, 8, 40, 300, 0, 600, 0, 0, 2, 1, 2, 0, 0, 1, 0, 100, -1, 0x108, 0, 0, 0,  // Spy
    70, 2, 80, 100, 40, 14, 0, 0, 8, 40, 300, 0, 600, 0, 0, 2, 1, 2, 0, 0, 1, 0, 100, -1, 0x88, 0, 0, 200,  // Sapper
    45, 2, 120, 130, 110, 42, 60, 0, 2, 40, 350, 0, 600, 20, 10, 2, 1, 2, 1, 0, 1, 0, 120, -1, 0x88, 0, 0x21, 0,  // Sniper
    140, 2, 100, 140, 130, 56, 40, 1, 9, 60, 600, 0, 1500, 20, 10, 3, 1, 2, 1, 0, 0, 0, 180, 90, 0x190, 0, 0x33, 0,  // Rocket Battery
    60, 2, 80, 100, 60, 22, 30, 0, 17, 40, 150, 0, 450, 25, 10, 2, 1, 2, 1, 0, 1, 0, 90, -1, 0x08, 0, 0x33, 0,  // Lancer
    75, 2, 80, 100, 35, 10, 14, 0, 6, 40, 120, 0, 350, 25, 10, 2, 1, 2, 0, 0, 1, 0, 70, -1, 0x08, 0, 0x33, 0,  // Enforcer
    160, 2, 100, 130, 100, 40, 35, 1, 11, 60, 600, 0, 1500, 20, 10, 3, 1, 2, 1, 0, 0, 0, 180, 90, 0x190, 50, 0x33, 0,  // Beam Tank
    55, 4, 100, 120, 70, 16, 16, 0, 7, 40, 300, 0, 600, 25, 10, 2, 1, 2, 1, 0, 1, 0, 100, -1, 0x88, 0, 0x33, 0,  // Jump Trooper
    180, 3, 90, 110, 50, 18, 12, 1, 3, 60, 350, 0, 900, 20, 10, 4, 1, 2, 1, 0, 0, 0, 150, 90, 0x10, 0, 0x33, 0,  // Shield Carrier
    340, 2, 90, 110, 60, 30, 40, 2, 14, 60, 550, 0, 1500, 20, 10, 5, 1, 2, 1, 1, 0, 0, 200, 120, 0x90, 0, 0x33, 0,  // Plasma Tank
  };
  /**
   * Per building type 0-9 of faction 0, 20 columns: 0/1 exit of new units (px from the centre),
   * 2 their facing, 3 requirement mask, 6 unit types trained, 8 claim radius (cells), 9 health,
   * 10 range, 11 reload, 12 damage, 13 armour class, 14 weapon kind, 15 price, 16 power (negative
   * supplies), 17 decoration frame (-1 none), 19 ticks disabled by a saboteur or spy.
   */
  static short[] baseStats = {
    0, 18, 4, 0, 0, 0, 0, 0, 9, 1500, 0, 0, 0, 3, 0, 2000, 0, -1, 0, 280,  // Headquarters
    0, 0, 0, 0x1, 0, 0, 0, 0, 5, 600, 0, 0, 0, 3, 0, 500, -150, -1, 0, 210,  // Power Plant
    0, 0, 0, 0x3, 0, 0, 0, 0, 4, 700, 0, 0, 0, 3, 0, 800, 20, -1, 0, 210,  // Refinery
    0, 15, 4, 0x3, 0, 0, 0x95, 0, 5, 700, 0, 0, 0, 3, 0, 600, 20, -1, 0, 210,  // Barracks
    0, 18, 4, 0x9, 0, 0, 0x10a, 0, 5, 900, 0, 0, 0, 3, 0, 1000, 30, -1, 0, 210,  // Vehicle Factory
    0, 0, 0, 0x81, 0, 0, 0, 0, 3, 500, 100, 28, 45, 3, 4, 800, 40, -1, 0, 140,  // Laser Tower
    0, 0, 0, 0x9, 0, 0, 0, 0, 3, 450, 70, 8, 10, 3, 0, 500, 10, -1, 0, 140,  // Gun Turret
    0, 0, 0, 0x11, 0, 0, 0, 0, 4, 600, 0, 0, 0, 3, 0, 1200, 30, -1, 0, 210,  // Tech Center
    0, 0, 0, 0x3, 0, 0, 0, 0, 4, 500, 0, 0, 0, 3, 0, 700, 30, -1, 0, 210,  // Radar Station
    0, 0, 0, 0x181, 0, 0, 0, 0, 4, 600, 0, 0, 0, 3, 0, 1500, 50, -1, 0, 210,  // Strike Uplink
  };
  /** The same for faction 1. */
  static short[] altStats = {
    0, 18, 4, 0, 0, 0, 0, 0, 9, 1600, 0, 0, 0, 3, 0, 2000, 0, -1, 0, 280,  // Command Nexus
    0, 0, 0, 0x1, 0, 0, 0, 0, 5, 550, 0, 0, 0, 3, 0, 550, -170, -1, 0, 210,  // Reactor
    0, 0, 0, 0x3, 0, 0, 0, 0, 4, 650, 0, 0, 0, 3, 0, 800, 20, -1, 0, 210,  // Extractor
    0, 15, 4, 0x3, 0, 0, 0x1610, 0, 5, 650, 0, 0, 0, 3, 0, 600, 20, -1, 0, 210,  // Training Camp
    0, 18, 4, 0x9, 0, 0, 0x6800, 0, 5, 850, 0, 0, 0, 3, 0, 1000, 30, -1, 0, 210,  // Assembly Plant
    0, 0, 0, 0x81, 0, 0, 0, 0, 3, 450, 90, 30, 25, 3, 16, 750, 40, -1, 0, 140,  // Arc Pylon
    0, 0, 0, 0x9, 0, 0, 0, 0, 3, 420, 90, 24, 30, 3, 5, 550, 15, -1, 0, 140,  // Rocket Turret
    0, 0, 0, 0x11, 0, 0, 0, 0, 4, 600, 0, 0, 0, 3, 0, 1200, 30, -1, 0, 210,  // Research Lab
    0, 0, 0, 0x3, 0, 0, 0, 0, 4, 500, 0, 0, 0, 3, 0, 700, 30, -1, 0, 210,  // Sensor Array
    0, 0, 0, 0x181, 0, 0, 0, 0, 4, 600, 0, 0, 0, 3, 0, 1500, 50, -1, 0, 210,  // Storm Beacon
  };
  /**
   * Per weapon kind 0-17, 8 columns: 0 damage, 1 hit type (row of Unit.damageFactors), 2 projectile
   * speed, 3 splash, chain or link reach, 4/5 sprite set and frame, 6/7 impact sprite set and
   * frame (-1 none).
   */
  static short[] weapons = {
    10, 0, 0, 0, 12, 1, -1, -1,  // 0 rifle
    30, 1, 12, 0, 12, 2, 15, 0,  // 1 tank shell
    60, 4, 0, 0, 12, 1, -1, -1,  // 2 sniper round
    12, 3, 0, 0, 12, 1, -1, -1,  // 3 carrier bolt
    45, 3, 0, 0, 12, 1, -1, -1,  // 4 laser
    35, 1, 9, 0, 12, 3, 15, 0,  // 5 rocket
    14, 0, 0, 0, 36, 4, -1, -1,  // 6 flame jet
    16, 0, 0, 0, 12, 1, -1, -1,  // 7 carbine
    0, 3, 0, 0, 12, 1, -1, -1,  // 8 charges (never fired)
    40, 1, 6, 24, 12, 20, 15, 0,  // 9 battery rocket
    20, 0, 6, 16, 12, 21, 15, 0,  // 10 grenade
    35, 0, 0, 40, 36, 5, 36, 5,  // 11 beam, chained
    25, 0, 10, 16, 12, 4, 15, 0,  // 12 gunship cannon
    50, 1, 6, 30, 12, 20, 15, 0,  // 13 gunship bomb
    40, 2, 0, 0, 12, 1, -1, -1,  // 14 plasma
    40, 1, 0, 0, 12, 1, -1, -1,  // 15 heavy shell
    25, 0, 0, 80, 12, 1, -1, -1,  // 16 arc, linking pylons
    30, 1, 0, 0, 36, 9, -1, -1,  // 17 lance
  };
  /**
   * Per power 0-5, 12 columns: 0 recharge seconds, 1 requirement mask, then by power: drop strike
   * 3 hit type, 4 reach, 5 damage, 6 linger ticks, 7 hit type, 8 reach, 9 damage, 10 interval;
   * shield field 3 units, 4 radius, 5 seconds; teleport 3 radius; lightning storm 3 hit type,
   * 4 spread, 5 damage, 6 reach.
   */
  static short[] powers = {
    120, 0x200, 0, 1, 80, 400, 70, 0, 48, 20, 6, 0,  // Drop Strike
    90, 0x100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  // Air Strike
    60, 0x80, 0, 6, 60, 8, 0, 0, 0, 0, 0, 0,  // Shield Field
    90, 0x100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  // Gunship Run
    60, 0x80, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0,  // Teleport
    120, 0x200, 0, 3, 80, 120, 40, 0, 0, 0, 0, 0,  // Lightning Storm
  };
  /**
   * Target preference, 19 per row: rows 0-14 attacking unit types, 15 building type 6, 16 building
   * type 5; columns 0-14 target unit types, 15/16 building types 6/5, 17 bunker, 18 capture point.
   * The distance is divided by it, so higher is preferred.
   */
  static byte[] damageTable = {
    8, 2, 8, 2, 10, 10, 10, 8, 2, 8, 8, 2, 8, 2, 2, 3, 3, 4, 2,  // Rifleman
    5, 6, 5, 6, 7, 7, 7, 5, 6, 5, 5, 6, 5, 6, 6, 5, 5, 4, 2,  // Battle Tank
    3, 8, 3, 8, 5, 5, 5, 3, 8, 3, 3, 8, 3, 8, 8, 6, 6, 4, 2,  // Rocket Trooper
    5, 6, 5, 6, 7, 7, 7, 5, 6, 5, 5, 6, 5, 6, 6, 5, 5, 4, 2,  // Heavy Tank
    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // Saboteur
    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // Spy
    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,  // Sapper
    8, 1, 8, 1, 10, 10, 10, 8, 1, 8, 8, 1, 8, 1, 1, 3, 3, 4, 2,  // Sniper
    4, 5, 4, 5, 6, 6, 6, 4, 5, 4, 4, 5, 4, 5, 5, 7, 7, 6, 2,  // Rocket Battery
    3, 8, 3, 8, 5, 5, 5, 3, 8, 3, 3, 8, 3, 8, 8, 6, 6, 4, 2,  // Lancer
    8, 2, 8, 2, 10, 10, 10, 8, 2, 8, 8, 2, 8, 2, 2, 3, 3, 4, 2,  // Enforcer
    4, 5, 4, 5, 6, 6, 6, 4, 5, 4, 4, 5, 4, 5, 5, 7, 7, 6, 2,  // Beam Tank
    8, 2, 8, 2, 10, 10, 10, 8, 2, 8, 8, 2, 8, 2, 2, 3, 3, 4, 2,  // Jump Trooper
    5, 6, 5, 6, 7, 7, 7, 5, 6, 5, 5, 6, 5, 6, 6, 5, 5, 4, 2,  // Shield Carrier
    5, 6, 5, 6, 7, 7, 7, 5, 6, 5, 5, 6, 5, 6, 6, 5, 5, 4, 2,  // Plasma Tank
    8, 2, 8, 2, 10, 10, 10, 8, 2, 8, 8, 2, 8, 2, 2, 3, 3, 4, 2,  // building type 6
    5, 6, 5, 6, 7, 7, 7, 5, 6, 5, 5, 6, 5, 6, 6, 5, 5, 4, 2,  // building type 5
  };
  /** Muzzle (dx, dy) per facing: rows 0-14 unit types, 15 buildings, 16 a carrier's tail. */
  static short[] offsets = {
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Rifleman
    0, -14, 10, -14, 10, -4, 10, 6, 0, 6, -10, 6, -10, -4, -10, -14,  // Battle Tank
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Rocket Trooper
    0, -14, 10, -14, 10, -4, 10, 6, 0, 6, -10, 6, -10, -4, -10, -14,  // Heavy Tank
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Saboteur
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Spy
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Sapper
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Sniper
    0, -14, 10, -14, 10, -4, 10, 6, 0, 6, -10, 6, -10, -4, -10, -14,  // Rocket Battery
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Lancer
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Enforcer
    0, -14, 10, -14, 10, -4, 10, 6, 0, 6, -10, 6, -10, -4, -10, -14,  // Beam Tank
    0, -11, 5, -11, 5, -6, 5, -1, 0, -1, -5, -1, -5, -6, -5, -11,  // Jump Trooper
    0, -14, 10, -14, 10, -4, 10, 6, 0, 6, -10, 6, -10, -4, -10, -14,  // Shield Carrier
    0, -14, 10, -14, 10, -4, 10, 6, 0, 6, -10, 6, -10, -4, -10, -14,  // Plasma Tank
    0, -26, 6, -26, 6, -20, 6, -14, 0, -14, -6, -14, -6, -20, -6, -26,  // buildings
    0, 20, -20, 20, -20, 0, -20, -20, 0, -20, 20, -20, 20, 0, 20, 20,  // carrier tail
  };
  /** Footprint width and height in cells per shape: faction*10 + building type, 20/21 bridge, 22 ore. */
  private static final byte[] shapeSize = {
    5, 4, 3, 3, 3, 3, 4, 3, 5, 4, 2, 2, 2, 2, 4, 3, 3, 3, 3, 3,
    5, 4, 3, 3, 3, 3, 4, 3, 5, 4, 2, 2, 2, 2, 4, 3, 3, 3, 3, 3,
    3, 4, 4, 3, 5, 5,
  };
  private static byte[][] shapes = new byte[23][];
  /** Faction-1 unit type of the same role, for level units given in faction-0 types. */
  private static final byte[] sideUnit = {10, 13, 9, 14, 4, 5, 6, 12, 11, 9, 10, 11, 12, 13, 14};
  /** Counts by [kind 5, 6 or 13][type][team]. */
  private static short[][][] registry = new short[3][16][3];
  /** Cells the player has seen, one byte per grid cell. */
  private static byte[] seen = new byte[0];
  /** The newest ground decals, oldest first out once the ring is full. */
  private static int[] decals = new int[48];
  private static int decalNext;
  private static int combatTicks;
  private static int[] order = new int[416];
  /** Per unit slot, the ticks until the unit in training there comes out (0 none). */
  private static short[] training = new short[64];
  /** The keys of the units that power 4 takes from its first point, and that point. */
  private static int[] moving = new int[64];
  private static int movingCount;
  private static int movingX;
  private static int movingY;
  /** The player had a headquarters when the level loaded: losing it loses the level. */
  private static boolean headquarters;
  /** Score points per building built, unit trained, building destroyed and unit destroyed. */
  private static final int[] scoreWeights = {50, 20, 100, 30};
  /** Minutes within which a campaign level must be won for its bonus (bit level). */
  private static final byte[] bonusMinutes = {10, 10, 12, 12, 15, 15, 18, 20, 10, 12, 12, 15, 15, 18, 20};

  static short[][] busyCounts = new short[3][10];
  static int[] statCounts = new int[8];
  static int[] scores = new int[10];
  static int screenId;
  static int playerSide;
  static int enemySide;
  static int playerFaction;
  static int opponentFaction;
  static boolean pendingStart;
  static boolean pendingFlag;
  static boolean active;
  static int worldState;
  static boolean worldPaused;
  static int pendingDialog;
  static int turnCounter;
  static int turnTimer;
  static boolean victoryReady;
  static int victoryDelay;
  static int demoMode;
  static boolean replayMode;
  static boolean fastMode;
  static boolean doubleSightMode;
  static int mode;
  static boolean zoomed;
  static int scrollSpeedX;
  static int scrollSpeedY;
  static int selectedSlot;
  static int inputMaskA;
  static int inputMaskB;
  static int inputMaskC;
  static int energyA;
  static int energyB;
  static int powerSupplyA;
  static int powerSupplyB;
  static int powerDemandA;
  static int powerDemandB;
  static int playerUnitCount;
  static int enemyUnitCount;
  static int buildingCountA;
  static int buildingCountB;
  static int unitLimit;
  static int buildingLimit;
  static int offsetX;
  static int offsetY;
  static int newAchievements;
  static boolean achievementsDisabled;

  static BattleUnit entityAt(int slot) {
    return slot >= 0 && slot < 416 ? objects[slot] : null;
  }

  /** The object of a key, or null once it was removed (its slot may hold a newer object). */
  static BattleUnit findEntity(int key) {
    int slot = key & 0xffff;
    if (slot >= 416 || slotUsed[slot] == 0 || objects[slot].getKey() != key) {
      return null;
    }
    return objects[slot];
  }

  /** The loaded object of a state whose level record had this id (ids below 1 are none). */
  static BattleUnit lookup(int state, int id) {
    if (id <= 0) {
      return null;
    }
    for (int i = first(state); i < last(state); i++) {
      BattleUnit o = objects[i];
      if (slotUsed[i] != 0 && o.state == state && o.recordId == id) {
        return o;
      }
    }
    return null;
  }

  /** The live object in a slot, or null. */
  static BattleUnit unitAt(int slot) {
    return slot >= 0 && slot < 416 && slotUsed[slot] == 1 ? objects[slot] : null;
  }

  /** The resource field nearest to (x, y), closer than range (Manhattan), or null. */
  static BattleUnit nearestField(int x, int y, int range) {
    BattleUnit best = null;
    for (int i = 160; i < 416; i++) {
      BattleUnit o = objects[i];
      int d;
      if (slotUsed[i] == 1 && o.state == 10 && (d = Math.abs(o.posX - x) + Math.abs(o.posY - y)) < range) {
        best = o;
        range = d;
      }
    }
    return best;
  }

  private static int first(int state) {
    return state == 5 ? 0 : state == 6 ? 64 : 160;
  }

  private static int last(int state) {
    return state == 5 ? 64 : state == 6 ? 160 : 416;
  }

  /**
   * Takes a free slot of the state's range (units 0-63, buildings 64-159, the rest 160-415),
   * wipes its object, sets the state and a fresh key. Null when the range is full.
   */
  static BattleUnit spawn(int state) {
    for (int i = first(state); i < last(state); i++) {
      if (slotUsed[i] == 0) {
        BattleUnit o = objects[i];
        o.reset();
        if (state == 5) {
          ((Unit) o).clear();
        } else if (state == 6) {
          ((Building) o).clear();
        }
        o.setState(state);
        do {
          o.keyHigh = BattleUnit.nextSerial();
        } while (o.keyHigh == 0);
        slotUsed[i] = 1;
        return o;
      }
    }
    return null;
  }

  /**
   * Frees the object's slot and runs its removal hook. A unit that a garrison has locked is only
   * parked: it leaves the map but keeps its slot and key until restoreUnit.
   */
  static void remove(BattleUnit o) {
    if (o == null || slotUsed[o.keyLow] == 0) {
      return;
    }
    if (o.state == 5 && ((Unit) o).lockedByUnit != -1) {
      slotUsed[o.keyLow] = 2;
      return;
    }
    slotUsed[o.keyLow] = 0;
    o.act();
  }

  static void releaseSlot(int key) {
    remove(findEntity(key));
  }

  static void restoreUnit(Unit unit, int squad) {
    slotUsed[unit.keyLow] = 1;
    unit.faction = (byte) squad;
  }

  /** A unit died or was used up: it is no longer selected or picked. */
  static void onUnitRemoved(Unit unit) {
    if (MapCursor.selectedKey == unit.getKey()) {
      Selection.setUnit(-1);
    }
    if (MapCursor.pickedSlot == unit.keyLow) {
      Selection.setTarget(-1);
    }
  }

  /** Squads need no bookkeeping: slotUnitId finds their units by Unit.faction. */
  static void applyFaction(Unit unit, int squad) {
  }

  /** An overlay row only draws a ring round its unit, so there is nothing to give back. */
  static void addUnit(BattleUnit unit) {
  }

  /** The team's live, working building that trains unitType, or null. */
  static Building trainerFor(int unitType, int team) {
    for (int i = 64; i < 160; i++) {
      Building b = (Building) objects[i];
      if (slotUsed[i] == 1 && b.team == team && b.health > 0 && b.phase < 2 && (b.abilityMask & 1 << unitType) != 0) {
        return b;
      }
    }
    return null;
  }

  /**
   * A new unit of a building at (x, y), counted at once but out of play while it trains: its build
   * time (unit column 22) after the units its team ordered before. The HUD shows the player's wait
   * (SquadScreen.cooldown). Null when all unit slots are taken.
   */
  static Unit trainUnit(int unitType, int x, int y, int team, int facing, byte squad) {
    Unit unit = (Unit) spawn(5);
    if (unit != null) {
      unit.type = (byte) unitType;
      unit.team = (byte) team;
      unit.facing = (byte) facing;
      unit.faction = squad;
      unit.posX = x;
      unit.posY = y;
      unit.prepare();
      unit.startAction();
      int wait = 0;
      for (int i = 0; i < 64; i++) {
        if (training[i] > wait && ((Unit) objects[i]).team == team) {
          wait = training[i];
        }
      }
      wait += getUnitStat(unitType, 22);
      training[unit.keyLow] = (short) wait;
      slotUsed[unit.keyLow] = 2;
      if (team == 0) {
        SquadScreen.cooldown = wait;
      }
    }
    return unit;
  }

  /** A new building placed at (x, y); the caller pays. Null when all building slots are taken. */
  static Building placeBuilding(int type, int x, int y, int team, int variant) {
    Building building = (Building) spawn(6);
    if (building != null) {
      building.type = (byte) type;
      building.team = (byte) team;
      building.variant = (byte) variant;
      building.posX = x;
      building.posY = y;
      building.prepare();
      building.startAction();
    }
    return building;
  }

  /** Frees every slot, making the 416 objects on the first call. */
  static void clearUnits() {
    if (objects[0] == null) {
      for (int i = 0; i < 416; i++) {
        objects[i] = i < 64 ? new Unit(i) : i < 160 ? new Building(i) : new BattleUnit(i);
      }
    }
    for (int i = 0; i < 416; i++) {
      slotUsed[i] = 0;
    }
    for (int i = 0; i < 64; i++) {
      training[i] = 0;
    }
    movingCount = 0;
    for (int k = 0; k < 3; k++) {
      for (int t = 0; t < 16; t++) {
        for (int team = 0; team < 3; team++) {
          registry[k][t][team] = 0;
        }
      }
    }
    decalNext = 0;
    for (int i = 0; i < decals.length; i++) {
      decals[i] = -1;
    }
  }

  private static short[] counter(int kind, int type) {
    int k = kind == 5 ? 0 : kind == 6 ? 1 : kind == 13 ? 2 : -1;
    return k < 0 || type < 0 || type > 15 ? null : registry[k][type];
  }

  static void registerUnit(int kind, int type, int team) {
    short[] c = counter(kind, type);
    if (c != null) {
      c[team]++;
    }
  }

  static void unregisterUnit(int kind, int type, int team) {
    short[] c = counter(kind, type);
    if (c != null) {
      c[team]--;
    }
  }

  /** Live units (kind 5), buildings (6) or capture points (13) of a type and team. */
  static int countOf(int kind, int type, int team) {
    short[] c = counter(kind, type);
    return c == null ? 0 : c[team];
  }

  /**
   * Sums the team's power supply (powerSupplyA/B) and demand (powerDemandA/B) over its live
   * buildings.
   */
  static void updateTotals(int team) {
    int supplied = 0;
    int demand = 0;
    for (int i = 64; i < 160; i++) {
      Building b = (Building) objects[i];
      if (slotUsed[i] == 1 && b.team == team) {
        int power = statFor(b.variant, b.type, 16);
        if (b.type == 1) {
          supplied -= power;
        }
        if (power > 0) {
          demand += power;
        }
      }
    }
    if (team == 0) {
      powerSupplyA = supplied;
      powerDemandA = demand;
    } else if (team == 1) {
      powerSupplyB = supplied;
      powerDemandB = demand;
    }
  }

  /** Power 0, the drop strike, falls on (x, y). */
  static void dropStrike(int team, int x, int y) {
    BattleUnit drop = spawn(106);
    if (drop != null) {
      drop.initDrop(x, y);
      recharge(team, 0);
    }
  }

  /** Power 1: a carrier flies in from the corner of the aim's quarter, strafing over (x, y). */
  static void airStrike(int team, int x, int y) {
    BattleUnit carrier = spawn(110);
    if (carrier != null) {
      carrier.initAirStrike(team, x, y);
      recharge(team, 1);
    }
  }

  /** Power 2, the shield field: team-0 units round (x, y) take no damage for a while. */
  static void shieldField(int team, int x, int y) {
    BattleUnit field = spawn(112);
    if (field != null) {
      field.initShield(x, y);
      recharge(team, 2);
    }
  }

  /** Power 3: a gunship flies in from the corner of the aim's quarter and bombs (x, y). */
  static void gunshipRun(int team, int x, int y) {
    BattleUnit gunship = spawn(111);
    if (gunship != null) {
      gunship.initGunship(team, x, y);
      recharge(team, 3);
    }
  }

  /** Power 5, the lightning storm, over (x, y). */
  static void lightningStorm(int team, int x, int y) {
    BattleUnit storm = spawn(115);
    if (storm != null) {
      storm.initStorm(x, y);
      recharge(team, 5);
    }
  }

  /** Power 4, first point: takes the player's units within its radius of (x, y). */
  static void teleportFrom(int x, int y) {
    int r = getParam(4, 3);
    movingCount = 0;
    movingX = x;
    movingY = y;
    for (int i = 0; i < 64; i++) {
      Unit unit = (Unit) objects[i];
      if (slotUsed[i] == 1 && unit.team == 0 && unit.health > 0
          && (unit.posX - x) * (unit.posX - x) + (unit.posY - y) * (unit.posY - y) <= r * r) {
        moving[movingCount++] = unit.getKey();
      }
    }
  }

  /** Power 4, second point: the units taken appear round (x, y) as they stood round the first. */
  static void teleportTo(int x, int y) {
    int moved = 0;
    for (int i = 0; i < movingCount; i++) {
      Unit unit = (Unit) findEntity(moving[i]);
      if (unit != null && slotUsed[unit.keyLow] == 1 && unit.health > 0
          && Grid.findFreeCell((x + unit.posX - movingX) / 6, (y + unit.posY - movingY) / 6, 4)) {
        int oldX = unit.posX;
        int oldY = unit.posY;
        flash(oldX, oldY);
        unit.posX = Grid.foundX * 6 + 3;
        unit.posY = Grid.foundY * 6 + 3;
        Movement.updatePosition(unit, oldX, oldY);
        unit.setOrder(0, -1, -1, -1);
        flash(unit.posX, unit.posY);
        moved++;
      }
    }
    clearTeleport();
    if (moved > 0) {
      recharge(0, 4);
    }
  }

  static void clearTeleport() {
    movingCount = 0;
  }

  private static void flash(int x, int y) {
    BattleUnit effect = spawn(2);
    if (effect != null) {
      effect.initFull(x, y, 15, 1, 512, 4, -1, 0);
    }
  }

  /** A power was used: the player's waits its recharge time again (the computer keeps its own). */
  private static void recharge(int team, int power) {
    if (team == 0) {
      SquadScreen.cooldowns[power] = 14 * getParam(power, 0);
    }
  }

  /** The slot of the first live player unit of a squad, or -1. */
  static int slotUnitId(int squad) {
    for (int i = 0; i < 64; i++) {
      Unit unit = (Unit) objects[i];
      if (slotUsed[i] == 1 && unit.team == 0 && unit.health > 0 && unit.faction == squad) {
        return i;
      }
    }
    return -1;
  }

  /** One battle tick. */
  static void update() {
    turnCounter++;
    SquadScreen.update();
    if (GameScreen.state != 5) {
      return;
    }
    Camera.update();
    for (int cheat = 0; cheat < 6; cheat++) {
      if (GameScreen.isCheatActive(cheat)) {
        achievementsDisabled = true;
      }
    }
    if (victoryReady && SquadScreen.screenState != 4) {
      SquadScreen.setState(5, true);
    }
    // While a popup is open the battle holds.
    if (pendingDialog != 0) {
      return;
    }
    Events.update();
    Opponent.update();
    for (int i = 0; i < 416; i++) {
      if (slotUsed[i] == 1) {
        objects[i].tick();
      }
    }
    for (int i = 0; i < 64; i++) {
      if (training[i] > 0 && --training[i] == 0) {
        slotUsed[i] = 1;
      }
    }
    for (int team = 0; team < 3; team++) {
      for (int type = 0; type < 10; type++) {
        if (busyCounts[team][type] > 0) {
          busyCounts[team][type]--;
        }
      }
    }
    if (victoryDelay > 0) {
      victoryDelay--;
    }
    if (screenId <= 7 && statCounts[5] > 0) {
      ItemListScreen.failAchievement26();
    }
    if (screenId >= 15 && screenId <= 18 && statCounts[7] > 0) {
      ItemListScreen.failAchievement25();
    }
    if (!victoryReady) {
      int mine = holdings(0);
      if (holdings(1) == 0) {
        finishLevel(0);
      } else if (mine == 0 || headquarters && (mine & 2) == 0) {
        finishLevel(1);
      }
    }
    if (combatTicks > 0 && --combatTicks == 0 && GameScreen.altMusic) {
      GameScreen.altMusic = false;
      playMusic(42);
    }
  }

  /**
   * What a team still holds: 1 a live unit (also one in training), a garrison or a standing
   * building, plus 2 when one of those is its headquarters.
   */
  private static int holdings(int team) {
    int has = 0;
    for (int i = 0; i < 64; i++) {
      Unit unit = (Unit) objects[i];
      if ((slotUsed[i] == 1 || training[i] > 0) && unit.team == team && unit.health > 0) {
        has |= 1;
      }
    }
    for (int i = 64; i < 160; i++) {
      Building b = (Building) objects[i];
      if (slotUsed[i] == 1 && b.team == team && b.phase != 2 && b.phase != 4) {
        has |= b.type == 0 ? 3 : 1;
      }
    }
    for (int i = 160; i < 416; i++) {
      BattleUnit o = objects[i];
      if (slotUsed[i] == 1 && o.state == 11 && o.params[1] == team && o.params[4] > 0) {
        has |= 1;
      }
    }
    return has;
  }

  private static int sideOf(int team) {
    return team == 0 ? playerSide : enemySide;
  }

  /**
   * Loads one step and advances GameScreen.loadStep: 0 the sides, 1-8 the sprites, 9 the map, the
   * HUD and the objects from the level data r/(200+level).
   */
  static void loadLevel(int level, int step) {
    if (step == 0) {
      if (level <= 7) {
        playerSide = 0;
        enemySide = 1;
      } else if (level <= 14) {
        playerSide = 1;
        enemySide = 0;
      } else {
        // a random side is drawn once: a retry or restart keeps it
        playerSide = playerFaction = playerFaction == 2 ? Painter.random(2) : playerFaction;
        enemySide = opponentFaction = opponentFaction == 2 ? Painter.random(2) : opponentFaction;
      }
      EntityTable.updateFlags();
    } else if (step <= 8) {
      EntityTable.streamEntities();
    } else {
      try {
        com.ea.sdk.a in = new com.ea.sdk.a(200 + level);
        readMap(in);
        SquadScreen.reset();
        readObjects(in);
        in.close();
      } catch (java.io.IOException e) {
      }
      startCamera();
      headquarters = (holdings(0) & 2) != 0;
      if (!GameScreen.fogEnabled) {
        revealArea(0, 0, Grid.pixelWidth, Grid.pixelHeight);
      }
      active = true;
    }
    GameScreen.loadStep++;
  }

  private static void readMap(com.ea.sdk.a in) throws java.io.IOException {
    int w = in.b();
    int h = in.b();
    Grid.tilesWide = w;
    Grid.tilesHigh = h;
    Grid.pixelWidth = w * 6;
    Grid.pixelHeight = h * 6;
    Grid.blockStride = w / 4;
    Grid.tiles = new byte[w * h];
    for (int i = 0; i < Grid.tiles.length; i++) {
      Grid.tiles[i] = (byte) in.read();
    }
    Grid.blockData = new byte[w / 4 * (h / 4) * 2];
    for (int i = 0; i < Grid.blockData.length; i++) {
      Grid.blockData[i] = (byte) in.read();
    }
    seen = new byte[w * h];
    energyA = in.b();
    energyB = in.b();
    unitLimit = in.b();
    buildingLimit = in.b();
    inputMaskA = in.c();
    inputMaskB = in.c();
    inputMaskC = in.c();
    int sites = in.b();
    Movement.siteData = new short[sites * 5];
    for (int i = 0; i < Movement.siteData.length; i++) {
      Movement.siteData[i] = in.b();
    }
    Movement.slotCount = sites;
  }

  /**
   * Spawns and reads every object, then prepares and starts them all, since a record may name
   * another (lookup). Unit types and building variants become those of each team's faction.
   */
  private static void readObjects(com.ea.sdk.a in) throws java.io.IOException {
    int count = in.b();
    BattleUnit[] loaded = new BattleUnit[count];
    for (int i = 0; i < count; i++) {
      BattleUnit o = spawn(in.read());
      o.load(in);
      if (o.state == 5) {
        Unit unit = (Unit) o;
        if (unit.team < 2 && sideOf(unit.team) == 1) {
          unit.type = sideUnit[unit.type];
        }
      } else if (o.state == 6) {
        Building building = (Building) o;
        if (building.team < 2) {
          building.variant = (byte) sideOf(building.team);
        }
      }
      loaded[i] = o;
    }
    for (int i = 0; i < count; i++) {
      loaded[i].prepare();
    }
    for (int i = 0; i < count; i++) {
      loaded[i].startAction();
    }
  }

  /** Centres the view on the player's headquarters (or first unit). */
  private static void startCamera() {
    BattleUnit at = objects[Math.max(slotUnitId(1), 0)];
    for (int i = 64; i < 160; i++) {
      if (slotUsed[i] == 1 && ((Building) objects[i]).team == 0 && ((Building) objects[i]).type == 0) {
        at = objects[i];
        break;
      }
    }
    Camera.centerOn(at.posX, at.posY);
  }

  /** Clears the level state before a level loads; screenId stays the level to load. */
  static void reset() {
    clearUnits();
    Opponent.reset();
    clearMap();
    for (int team = 0; team < 3; team++) {
      for (int type = 0; type < 10; type++) {
        busyCounts[team][type] = 0;
      }
    }
    for (int i = 0; i < statCounts.length; i++) {
      statCounts[i] = 0;
    }
    for (int i = 0; i < scores.length; i++) {
      scores[i] = 0;
    }
    energyA = energyB = powerSupplyA = powerSupplyB = powerDemandA = powerDemandB = 0;
    playerUnitCount = enemyUnitCount = buildingCountA = buildingCountB = 0;
    newAchievements = 0;
    achievementsDisabled = false;
    victoryReady = false;
    victoryDelay = 0;
    pendingDialog = 0;
    turnTimer = 0;
    selectedSlot = 1;
    offsetX = offsetY = 0;
    combatTicks = 0;
    GameScreen.altMusic = false;
    active = false;
  }

  static void restartLevel() {
    clearEffects();
  }

  /**
   * The level is decided, 0 won, 1 lost: after a moment the HUD asks to continue (SquadScreen
   * state 5, then finishTurn). A loss in the first campaign spoils achievement 20.
   */
  static void finishLevel(int result) {
    if (victoryReady) {
      return;
    }
    victoryReady = true;
    victoryDelay = 28;
    GameScreen.showEndMenu = result == 0;
    if (result != 0 && screenId <= 7) {
      ItemListScreen.failAchievement20();
    }
  }

  static void finishTurn() {
    GameScreen.setState(7);
  }

  /**
   * The results: the score rows, then on a win the level's bonus, the achievements settled by
   * this level and the progress (the next level, the second campaign after level 7, the next
   * skirmish map); saved.
   */
  static void endLevel() {
    active = false;
    boolean won = GameScreen.showEndMenu;
    int p = playerSide == 1 ? 0 : 1;
    int[] score = new int[2];
    for (int row = 0; row < 4; row++) {
      scores[2 * row + p] = statCounts[2 * row];
      scores[2 * row + 1 - p] = statCounts[2 * row + 1];
      for (int side = 0; side < 2; side++) {
        score[side] += statCounts[2 * row + side] * scoreWeights[row];
      }
    }
    scores[8 + p] = score[0] + (won ? 1000 : 0);
    scores[9 - p] = score[1] + (won ? 0 : 1000);
    if (won && !achievementsDisabled) {
      if (screenId <= 14 && turnCounter <= bonusMinutes[screenId] * 14 * 60) {
        earn(screenId);
      }
      if (screenId == 7) {
        if (ItemListScreen.achievement20Possible) {
          earn(20);
        }
        if (ItemListScreen.achievement26Possible) {
          earn(26);
        }
        if (ItemListScreen.achievement27Possible) {
          earn(27);
        }
      }
      if (screenId >= 15 && screenId <= 18 && ItemListScreen.achievement25Possible) {
        earn(25);
      }
    }
    if (won) {
      if (screenId < 7) {
        GameScreen.campaignOneLevel = Math.max(GameScreen.campaignOneLevel, screenId + 1);
        GameScreen.nextLevel = screenId + 1;
      } else if (screenId == 7 || screenId == 14) {
        // the campaign's closing text, then no level to continue with; 7 opens the second campaign
        GameScreen.campaignTwoLevel = Math.max(GameScreen.campaignTwoLevel, 8);
        GameScreen.nextLevel = -1;
      } else if (screenId < 14) {
        GameScreen.campaignTwoLevel = Math.max(GameScreen.campaignTwoLevel, screenId + 1);
        GameScreen.nextLevel = screenId + 1;
      } else if (screenId < 18) {
        GameScreen.unlockedLevels = Math.max(GameScreen.unlockedLevels, screenId + 1);
      }
    }
    GameScreen.saveState();
    if (GameScreen.gameListener != null) {
      GameScreen.gameListener.stop();
    }
  }

  /** A level bonus (bits 0-14) or an achievement (16-27) earned now, unless earned before. */
  private static void earn(int bit) {
    if ((GameScreen.unlockFlags & 1 << bit) == 0) {
      GameScreen.unlockFlags |= 1 << bit;
      newAchievements |= 1 << bit;
    }
  }

  /**
   * The per-level table: column 10 is the briefing script (one per campaign level, -1 for none),
   * column 16 the level's text bank (-1: every text is always loaded).
   */
  static int slotHandle(int level, int column) {
    switch (column) {
      case 10:
        return level >= 0 && level <= 14 ? level : -1;
      default:
        return -1;
    }
  }

  /** Forgets the map, the patrol sites and what was seen. */
  static void clearMap() {
    Grid.tiles = new byte[0];
    Grid.blockData = new byte[0];
    Grid.tilesWide = Grid.tilesHigh = Grid.blockStride = Grid.pixelWidth = Grid.pixelHeight = 0;
    Movement.siteData = new short[0];
    Movement.slotCount = 0;
    seen = new byte[0];
  }

  static void clearEffects() {
    if (Effects.slots != null) {
      Effects.reset();
    }
  }

  /** The team has the power it needs and its power plants are not disabled. */
  static boolean isActive(int team) {
    if (team == 0) {
      return powerDemandA <= powerSupplyA && busyCounts[0][1] <= 0;
    }
    if (team == 1) {
      return powerDemandB <= powerSupplyB && busyCounts[1][1] <= 0;
    }
    return true;
  }

  static int statFor(int variant, int type, int column) {
    return (variant == 0 ? baseStats : altStats)[type * 20 + column];
  }

  static int getUnitStat(int type, int column) {
    return unitTable[type * 28 + column];
  }

  static int abilityParam(int kind, int column) {
    return weapons[kind * 8 + column];
  }

  static int getParam(int action, int column) {
    return powers[action * 12 + column];
  }

  static void setUnitOffset(int unitType, int facing) {
    offsetX = offsets[unitType * 16 + facing * 2];
    offsetY = offsets[unitType * 16 + facing * 2 + 1];
  }

  static void setBuildingOffset(int type, int variant, int facing) {
    offsetX = offsets[240 + facing * 2];
    offsetY = offsets[240 + facing * 2 + 1];
  }

  /** The footprint mask of a shape, row-major: 12 a blocked cell, 6 an ore site cell. */
  static byte[] loadTable(int shape) {
    if (shapes[shape] == null) {
      byte[] mask = new byte[shapeSize[shape * 2] * shapeSize[shape * 2 + 1]];
      for (int i = 0; i < mask.length; i++) {
        mask[i] = (byte) (shape == 22 ? 6 : 12);
      }
      shapes[shape] = mask;
    }
    return shapes[shape];
  }

  /** Field 0/1 the origin of the footprint in px from the object, 2/3 its width and height in cells. */
  static int tableValue(int shape, int field) {
    int size = shapeSize[shape * 2 + (field & 1)];
    return field < 2 ? -size * 3 : size;
  }

  /** Writes the shape's mask into the grid at (x, y). */
  static void markTile(int x, int y, int shape) {
    placeMarker(x, y, shape, -1);
  }

  /** Writes fill into the grid under the shape's mask at (x, y); -1 writes the mask itself. */
  static void placeMarker(int x, int y, int shape, int fill) {
    byte[] mask = loadTable(shape);
    int w = tableValue(shape, 2);
    int cx = (x + tableValue(shape, 0)) / 6;
    int cy = (y + tableValue(shape, 1)) / 6;
    for (int i = 0; i < mask.length; i++) {
      int gx = cx + i % w;
      int gy = cy + i / w;
      if (mask[i] != 0 && gx >= 0 && gy >= 0 && gx < Grid.tilesWide && gy < Grid.tilesHigh) {
        Grid.tiles[gy * Grid.tilesWide + gx] = (byte) (fill < 0 ? mask[i] : fill);
      }
    }
  }

  /** How much of the rectangle {x0, y0, x1, y1} (px) the player has seen, 0-100. */
  static int visibleArea(int[] bounds) {
    int x0 = Math.max(bounds[0] / 6, 0);
    int y0 = Math.max(bounds[1] / 6, 0);
    int x1 = Math.min(Math.max(bounds[2] - 1, bounds[0]) / 6, Grid.tilesWide - 1);
    int y1 = Math.min(Math.max(bounds[3] - 1, bounds[1]) / 6, Grid.tilesHigh - 1);
    int cells = 0;
    int lit = 0;
    for (int y = y0; y <= y1; y++) {
      for (int x = x0; x <= x1; x++) {
        cells++;
        lit += seen[y * Grid.tilesWide + x];
      }
    }
    return cells == 0 ? 0 : lit * 100 / cells;
  }

  static boolean isVisible(int x, int y) {
    int cx = x / 6;
    int cy = y / 6;
    return x >= 0 && y >= 0 && cx < Grid.tilesWide && cy < Grid.tilesHigh && seen[cy * Grid.tilesWide + cx] != 0;
  }

  /** Marks the cells whose centre lies within radius px of (x, y) as seen. */
  static void revealArea(int x, int y, int radius) {
    for (int cy = Math.max((y - radius) / 6, 0); cy <= (y + radius) / 6 && cy < Grid.tilesHigh; cy++) {
      for (int cx = Math.max((x - radius) / 6, 0); cx <= (x + radius) / 6 && cx < Grid.tilesWide; cx++) {
        int dx = cx * 6 + 3 - x;
        int dy = cy * 6 + 3 - y;
        if (dx * dx + dy * dy <= radius * radius) {
          seen[cy * Grid.tilesWide + cx] = 1;
        }
      }
    }
  }

  /** Marks the rectangle (x, y, w, h) in px as seen. */
  static void revealArea(int x, int y, int w, int h) {
    for (int cy = Math.max(y / 6, 0); cy <= (y + h - 1) / 6 && cy < Grid.tilesHigh; cy++) {
      for (int cx = Math.max(x / 6, 0); cx <= (x + w - 1) / 6 && cx < Grid.tilesWide; cx++) {
        seen[cy * Grid.tilesWide + cx] = 1;
      }
    }
  }

  /**
   * Hits every live object but the source within radius (Manhattan) of an impact for half the
   * damage, less with distance; the direct target already took the full hit.
   */
  static void splashDamage(int x, int y, int radius, int damage, int hitType, int sourceKey) {
    for (int i = 0; i < 416; i++) {
      BattleUnit o = objects[i];
      int d;
      if (slotUsed[i] == 1 && o.getKey() != sourceKey && (d = Math.abs(o.posX - x) + Math.abs(o.posY - y)) < radius) {
        o.takeHit(damage * (radius - d) / (radius << 1), hitType, sourceKey);
      }
    }
  }

  /** A lasting ground decal (wreck, crater); beyond the newest 48 the oldest goes. */
  static void addEffect(int x, int y, int spriteSet, int frame, int flags, int layer) {
    releaseSlot(decals[decalNext]);
    BattleUnit decal = spawn(0);
    decals[decalNext] = -1;
    if (decal != null) {
      decal.posX = x;
      decal.posY = y;
      decal.spriteSet = spriteSet;
      decal.frame = frame;
      decal.flags = flags;
      decal.renderMode = layer;
      decals[decalNext] = decal.getKey();
      decalNext = (decalNext + 1) % decals.length;
    }
  }

  /** A hit landed: the battle music turns to the combat track until 10 s pass without one. */
  static void noteCombat() {
    combatTicks = 140;
    if (!GameScreen.altMusic) {
      GameScreen.altMusic = true;
      playMusic(43);
    }
  }

  private static void playMusic(int track) {
    if (GameScreen.soundEnabled && GameScreen.gameListener != null) {
      GameScreen.gameListener.setLoopCount(-1);
      GameScreen.gameListener.play(track);
    }
  }

  /** Draws the map, the objects by layer 1-6 (lower ones first within a layer), labels, the HUD. */
  static void draw(com.ea.sdk.f g) {
    MapView.draw(g);
    for (int layer = 1; layer <= 6; layer++) {
      int count = 0;
      for (int i = 0; i < 416; i++) {
        if (slotUsed[i] == 1 && objects[i].renderMode == layer) {
          int j = count++;
          for (; j > 0 && objects[order[j - 1]].posY > objects[i].posY; j--) {
            order[j] = order[j - 1];
          }
          order[j] = i;
        }
      }
      for (int j = 0; j < count; j++) {
        objects[order[j]].render(g);
      }
    }
    // labels of what is in view: a building's only once the player sees it
    for (int i = 0; i < 416; i++) {
      BattleUnit o = objects[i];
      if (slotUsed[i] == 1 && Math.abs(o.posX - Camera.x - (GameScreen.playWidth >> 1)) < (GameScreen.playWidth >> 1) + 40
          && Math.abs(o.posY - Camera.y - (GameScreen.playHeight >> 1)) < (GameScreen.playHeight >> 1) + 40
          && (o.state != 6 || !GameScreen.fogEnabled || ((Building) o).visible)) {
        o.drawLabel(g);
      }
    }
    SquadScreen.paint(g);
  }

  static void resumeSound() {
    playMusic(GameScreen.altMusic ? 43 : 42);
  }
}
