package unnamed;

/**
 * Eight rows of on-map hints that level scripts raise. Per row: [0] 1 while active, [1] the kind,
 * [2] a timer, [6] an item id, [7] the slot of the unit a kind 1 or 2 row points at (-1 none),
 * [8] the squad a kind 5 row gives the unit of item [6].
 */
public final class Overlay {
  static int[][] cells = new int[8][9];

  /** Rings the unit of each active kind 1 or 2 row, blinking. */
  static void paint(com.ea.sdk.f g) {
    for (int i = 0; i < cells.length; i++) {
      int[] row = cells[i];
      if (row[0] != 1 || (row[1] != 1 && row[1] != 2) || row[7] < 0) {
        continue;
      }
      row[2]++;
      BattleUnit unit = World.entityAt(row[7]);
      if (unit == null || (row[2] & 4) != 0) {
        continue;
      }
      int x = unit.posX - Camera.x;
      int y = unit.posY - Camera.y + GameScreen.headerHeight;
      g.a(0xFFFF00);
      g.a(x - 12, y - 12, 24, 24, 0, 360);
    }
  }
}
