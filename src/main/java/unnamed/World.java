package unnamed;

/**
 * The battle: the object slots, the level, the sides and their economy, the tables, fog and the
 * results. All static.
 */
public final class World {
  static BattleUnit[] objects = new BattleUnit[416];
  static byte[] slotUsed = new byte[416];
  static short[] unitTable = new short[15 * 28];
  static short[] baseStats = new short[10 * 20];
  static short[] altStats = new short[10 * 20];
  static byte[] damageTable = new byte[17 * 19];
  static short[] offsets = new short[272];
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
  static int energy;
  static int supply;
  static int goldA;
  static int goldB;
  static int scoreA;
  static int scoreB;
  static int playerUnitCount;
  static int enemyUnitCount;
  static int unitCountA;
  static int unitCountB;
  static int unitLimit;
  static int buildingLimit;
  static int offsetX;
  static int offsetY;
  static int newAchievements;
  static boolean achievementsDisabled;

  static BattleUnit entityAt(int slot) {
    return objects[slot];
  }

  static BattleUnit findEntity(int key) {
    return null;
  }

  static BattleUnit lookup(int state, int id) {
    return null;
  }

  static BattleUnit unitAt(int id) {
    return null;
  }

  static BattleUnit unitAt(int x, int y, int range) {
    return null;
  }

  static BattleUnit spawn(int state) {
    return null;
  }

  static void remove(BattleUnit o) {
  }

  static void releaseSlot(int key) {
  }

  static void restoreUnit(Unit unit, int squad) {
  }

  static void onUnitRemoved(Unit unit) {
  }

  static void applyFaction(Unit unit, int squad) {
  }

  static void addUnit(BattleUnit unit) {
  }

  static Unit2 spawnUnit(int unitType, int team) {
    return null;
  }

  static Unit spawnProjectile(int unitType, int x, int y, int team, int facing, byte squad) {
    return null;
  }

  static Unit2 findUnit(int type, int x, int y, int team, int variant) {
    return null;
  }

  static void clearUnits() {
  }

  static void registerUnit(int kind, int type, int team) {
  }

  static void unregisterUnit(int kind, int type, int team) {
  }

  static int countOf(int kind, int type, int team) {
    return 0;
  }

  static void updateTotals(int team) {
  }

  static void orderMove(int team, int x, int y) {
  }

  static void orderAttack(int team, int x, int y) {
  }

  static void orderBuild(int team, int x, int y) {
  }

  static void orderRepair(int team, int x, int y) {
  }

  static void orderCapture(int team, int x, int y) {
  }

  static void commitOrder(int x, int y) {
  }

  static void commitMove(int x, int y) {
  }

  static void clearSelection() {
  }

  static int slotUnitId(int squad) {
    return -1;
  }

  static void update() {
  }

  static void loadLevel(int level, int step) {
  }

  static void reset() {
  }

  static void restartLevel() {
  }

  static void finishLevel(int result) {
  }

  static void finishTurn() {
  }

  static void endLevel() {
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

  static void clearMap() {
  }

  static void clearEffects() {
  }

  static boolean isActive(int team) {
    return true;
  }

  static int statFor(int variant, int type, int column) {
    return (variant == 0 ? baseStats : altStats)[type * 20 + column];
  }

  static int getUnitStat(int type, int column) {
    return unitTable[type * 28 + column];
  }

  static int abilityParam(int kind, int column) {
    return 0;
  }

  static int getParam(int action, int column) {
    return 0;
  }

  static void setUnitOffset(int unitType, int facing) {
  }

  static void setBuildingOffset(int type, int variant, int facing) {
  }

  static byte[] loadTable(int shape) {
    return new byte[0];
  }

  static int tableValue(int shape, int field) {
    return 0;
  }

  static void markTile(int x, int y, int shape) {
  }

  static void placeMarker(int x, int y, int shape, int fill) {
  }

  static int visibleArea(int[] bounds) {
    return 100;
  }

  static boolean isVisible(int x, int y) {
    return true;
  }

  static void revealArea(int x, int y, int radius) {
  }

  static void revealArea(int x, int y, int w, int h) {
  }

  static void splashDamage(int x, int y, int radius, int damage, int hitType, int sourceKey) {
  }

  static void addEffect(int x, int y, int spriteSet, int frame, int flags, int layer) {
  }

  static void noteCombat() {
  }

  static void draw(com.ea.sdk.f g) {
  }

  static void resumeSound() {
  }
}
