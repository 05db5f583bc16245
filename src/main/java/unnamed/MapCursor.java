package unnamed;

/**
 * The map cursor of a battle, what it picks, and the orders it gives the selected squad.
 *
 * The cursor keeps its place on the screen while the view moves under it (a squad centred, the
 * view put back); the arrow keys and 2/4/6/8 move it, faster while held, and near an edge of the
 * view it pushes the view on, up to the map's edges. While the view is locked on the cursor
 * (Camera.PLACEMENT) the cursor leads and the view follows; put on a map point by another, it
 * stays there, the view brought onto it.
 *
 * FIRE (or 5) gives the order: its press starts it (pressed, locked), its release gives it to the
 * selected squad at the cursor. Holding the left soft key meanwhile opens the squad picker
 * (SquadScreen state 3), whose FIRE release gives it to the squad picked there (endPress). A
 * popup or the level's end (locked cleared) or a key reset drops it.
 */
public final class MapCursor {
  private static final int UP = 513;
  private static final int DOWN = 32770;
  private static final int LEFT = 0x804;
  private static final int RIGHT = 0x2008;
  private static final int FIRE = 4112;
  // how near an edge of the view the cursor comes before the view moves
  private static final int EDGE = 20;

  static int cursorX;
  static int cursorY;
  /** FIRE is down on the map with an order to give. */
  static boolean pressed;
  /** The order of the press is still to be given. */
  static boolean locked;
  static int selectedKey = -1;
  static int pickedSlot = -1;
  static boolean pendingRefresh;

  // the cursor on the screen (play area pixels); -1 before the first battle
  private static int screenX = -1;
  private static int screenY;
  // where the cursor was left last frame
  private static int lastX;
  private static int lastY;
  private static int held;

  /** Every frame of the map view: the cursor, what it picks, the press, the squad shown. */
  static void refresh() {
    move();
    pick();
    if (com.ea.sdk.i.b(FIRE)) {
      pressed = true;
      locked = true;
    }
    if (com.ea.sdk.i.c(FIRE)) {
      if (pressed) {
        endPress();
      }
    } else if (pressed && !com.ea.sdk.i.a(FIRE)) {
      // the keys were reset under the press
      pressed = false;
      locked = false;
    }
    showSquad();
  }

  /** Every frame of a targeting sub-state: the cursor and what it picks. */
  static void clearCursor() {
    move();
    pick();
    showSquad();
  }

  /**
   * 2 over ground the player has never seen: no power can be aimed there (SquadScreen); units
   * may still be sent into it. 1 over an object, else 0.
   */
  static int cursorMode() {
    if (!World.isVisible(cursorX, cursorY)) {
      return 2;
    }
    return pickedSlot >= 0 ? 1 : 0;
  }

  /** Corner marks round the cursor: red over a foe, yellow over another object, grey unseen. */
  static void paintCursor(com.ea.sdk.f g) {
    int x = cursorX - Camera.x;
    int y = cursorY - Camera.y + GameScreen.headerHeight;
    int mode = cursorMode();
    g.a(mode == 2 ? 0x808080 : hostile(World.unitAt(pickedSlot)) ? 0xff0000 : mode == 1 ? 0xffff00 : 0xffffff);
    for (int sx = -1; sx <= 1; sx += 2) {
      for (int sy = -1; sy <= 1; sy += 2) {
        g.a(x + sx * 7, y + sy * 7, x + sx * 3, y + sy * 7);
        g.a(x + sx * 7, y + sy * 7, x + sx * 7, y + sy * 3);
      }
    }
    g.c(x, y, 1, 1);
  }

  /** Gives the press's order to the selected squad at the cursor, once. */
  static void endPress() {
    if (locked) {
      order(World.selectedSlot);
    }
    pressed = false;
    locked = false;
  }

  static void clearPick() {
    Selection.setUnit(-1);
    Selection.setTarget(-1);
  }

  /** Drops the press: its order is not given. */
  static void clearTarget() {
    pressed = false;
    locked = false;
  }

  private static void move() {
    if (screenX < 0) {
      screenX = GameScreen.playWidth >> 1;
      screenY = GameScreen.playHeight >> 1;
      lastX = cursorX;
      lastY = cursorY;
    }
    // put somewhere by another (SquadScreen's placement): it stays there
    boolean placed = cursorX != lastX || cursorY != lastY;
    boolean follow = Camera.flags == Camera.PLACEMENT;
    if (!follow && !placed) {
      cursorX = Camera.x + screenX;
      cursorY = Camera.y + screenY;
    }
    int dx = (keyDown(RIGHT) ? 1 : 0) - (keyDown(LEFT) ? 1 : 0);
    int dy = (keyDown(DOWN) ? 1 : 0) - (keyDown(UP) ? 1 : 0);
    if (dx != 0 || dy != 0) {
      if (held < 7) {
        held++;
      }
      // 2, 3, 4, 6, 8, 11, then 12 pixels a frame
      int step = Math.min(2 + held * held / 4, 12);
      cursorX = clamp(cursorX + dx * step, 0, Grid.pixelWidth - 1);
      cursorY = clamp(cursorY + dy * step, 0, Grid.pixelHeight - 1);
    } else {
      held = 0;
    }
    if (follow) {
      Camera.update();
    } else if (placed && (cursorX < Camera.x || cursorY < Camera.y || cursorX >= Camera.x + GameScreen.playWidth
        || cursorY >= Camera.y + GameScreen.playHeight)) {
      Camera.centerOn(cursorX, cursorY);
    } else {
      // only the way the cursor goes
      int x = Camera.x;
      int y = Camera.y;
      if (dx < 0 && cursorX < x + EDGE) {
        x = cursorX - EDGE;
      } else if (dx > 0 && cursorX > x + GameScreen.playWidth - 1 - EDGE) {
        x = cursorX - GameScreen.playWidth + 1 + EDGE;
      }
      if (dy < 0 && cursorY < y + EDGE) {
        y = cursorY - EDGE;
      } else if (dy > 0 && cursorY > y + GameScreen.playHeight - 1 - EDGE) {
        y = cursorY - GameScreen.playHeight + 1 + EDGE;
      }
      Camera.moveTo(x, y);
    }
    screenX = clamp(cursorX - Camera.x, 0, GameScreen.playWidth - 1);
    screenY = clamp(cursorY - Camera.y, 0, GameScreen.playHeight - 1);
    lastX = cursorX;
    lastY = cursorY;
  }

  private static boolean keyDown(int mask) {
    return com.ea.sdk.i.a(mask) || com.ea.sdk.i.b(mask);
  }

  private static int clamp(int v, int min, int max) {
    return v < min ? min : v > max ? max : v;
  }

  /**
   * Picks the nearest object the player sees under the cursor: a unit within 12 pixels, a
   * building under its frame, a switch, resource field, bunker or capture point within 16. A unit
   * picked shows its health bar.
   */
  private static void pick() {
    BattleUnit best = null;
    int bestDistance = 0;
    for (int i = 0; i < 416; i++) {
      BattleUnit o = World.objects[i];
      if (World.slotUsed[i] != 1) {
        continue;
      }
      int d = Math.abs(o.posX - cursorX) + Math.abs(o.posY - cursorY);
      boolean near;
      switch (o.state) {
        case 5: {
          Unit u = (Unit) o;
          near = d < 12 && u.health > 0 && (u.flags & 0x10) == 0 && (u.team == 0 || !GameScreen.fogEnabled || u.active);
          break;
        }
        case 6: {
          Building b = (Building) o;
          int[] r = b.bounds;
          near = b.health > 0 && (b.team == 0 || !GameScreen.fogEnabled || b.visible)
              && (d < 16 || cursorX >= r[0] && cursorX < r[2] && cursorY >= r[1] && cursorY < r[3]);
          break;
        }
        case 9:
        case 10:
        case 11:
        case 13:
          near = d < 16 && World.isVisible(o.posX, o.posY);
          break;
        default:
          near = false;
          break;
      }
      if (near && (best == null || d < bestDistance)) {
        best = o;
        bestDistance = d;
      }
    }
    if (best == null) {
      clearPick();
      return;
    }
    Selection.setUnit(best.getKey());
    Selection.setTarget(best.keyLow);
    if (best.state == 5) {
      ((Unit) best).damageFlash = true;
    }
  }

  /** The player's units of the selected squad show their ring and health bar, and so do their foes. */
  private static void showSquad() {
    for (int i = 0; i < 64; i++) {
      if (World.slotUsed[i] == 1) {
        Unit u = (Unit) World.objects[i];
        u.showHealth = u.team == 0 && u.faction == World.selectedSlot;
        BattleUnit foe;
        if (u.showHealth && (foe = World.findEntity(u.targetId)) != null && foe.state == 5) {
          ((Unit) foe).damageFlash = true;
        }
      }
    }
  }

  /** Of the other side: an enemy unit or building, or a bunker or point it holds. */
  private static boolean hostile(BattleUnit o) {
    if (o == null) {
      return false;
    }
    switch (o.state) {
      case 5:
        return ((Unit) o).team == 1;
      case 6:
        return ((Building) o).team == 1;
      case 11:
      case 13:
        return o.params[1] == 1;
      default:
        return false;
    }
  }

  /**
   * Orders every unit of the squad on the map according to what lies under the cursor, as it was
   * when the order was given: a unit already in reach enters or takes the target at once.
   */
  private static void order(int squad) {
    pick();
    BattleUnit target = World.unitAt(pickedSlot);
    int key = target == null ? -1 : target.getKey();
    boolean foe = hostile(target);
    boolean free = target != null && (target.state == 11 || target.state == 13) && target.params[1] == 2;
    // a switch is worked by one unit, the nearest, and uses it up; the others come along
    Unit worker = null;
    for (int i = 0; i < 64; i++) {
      Unit u = member(i, squad);
      if (u != null && target != null && target.state == 9 && (worker == null || distance(u, target) < distance(worker, target))) {
        worker = u;
      }
    }
    for (int i = 0; i < 64; i++) {
      Unit u = member(i, squad);
      if (u != null) {
        int mode = u == worker ? 4 : modeFor(u, target, foe, free);
        u.setOrder(mode, mode == 2 ? -1 : key, cursorX, cursorY);
      }
    }
  }

  /** The unit in the slot when it is a live player's unit of the squad on the map, else null. */
  private static Unit member(int slot, int squad) {
    Unit u = World.slotUsed[slot] == 1 ? (Unit) World.objects[slot] : null;
    return u != null && u.team == 0 && u.faction == squad && u.health > 0 ? u : null;
  }

  private static int distance(BattleUnit a, BattleUnit b) {
    return Math.abs(a.posX - b.posX) + Math.abs(a.posY - b.posY);
  }

  /**
   * The Unit.setOrder mode for a unit sent to target: 3 attacks a foe (a Saboteur, Spy or Sapper
   * works on an enemy building instead, 6); 4 enters a free bunker, takes a free capture point,
   * or repairs a damaged own building when the unit can (popCost, a Sapper); 7 calls the
   * player's units out of a bunker they hold; anything else is a move (2) to the cursor (a switch
   * takes one unit, with 4, in order).
   */
  private static int modeFor(Unit u, BattleUnit target, boolean foe, boolean free) {
    if (foe) {
      return target.state == 6 && u.type >= 4 && u.type <= 6 ? 6 : 3;
    }
    if (free) {
      return 4;
    }
    if (target != null && target.state == 11) {
      return 7;
    }
    if (target != null && target.state == 6) {
      Building b = (Building) target;
      return b.team == 0 && u.popCost > 0 && b.health < b.maxHealth ? 4 : 2;
    }
    return 2;
  }
}
