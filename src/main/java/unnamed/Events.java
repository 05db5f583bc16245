package unnamed;

/**
 * The battle messages of the level script: each fires once per battle when its trigger holds, waits
 * its ticks (World.worldState 1) and then opens as a popup (worldState 2) until it is closed. An
 * interruption in between (GameScreen.c) sets worldState 3 and a flush: after flushDelay ticks the
 * held message is shown, or dropped when clearOnDraw is set.
 */
public final class Events {
  /** After a number of battle ticks (param). */
  static final int TIME = 0;
  /** An enemy unit or structure is first seen. */
  static final int SIGHT = 1;
  /** A structure of the player is destroyed. */
  static final int LOST = 2;
  /** The player builds a structure of type param. */
  static final int BUILT = 3;
  /** Param enemy structures are destroyed. */
  static final int RAZED = 4;

  static boolean flushPending;
  static boolean clearOnDraw;
  static int flushDelay;
  /** Battle ticks since the messages were armed. */
  static int ticks;
  private static boolean[] fired = new boolean[16];
  private static int[] baselines = new int[16];
  private static int enemyPeak;
  private static int seenTurn;
  private static int held = -1;
  private static int wait;

  /** Sets the flush: pending or not, after how many ticks, and whether it drops the held message. */
  static void start(boolean pending, int delay, boolean clear) {
    flushPending = pending;
    flushDelay = delay;
    clearOnDraw = clear;
  }

  /** One tick of a pending flush. */
  static void refresh() {
    if (flushPending && --flushDelay <= 0) {
      flushPending = false;
      World.worldState = 0;
      if (held >= 0 && !clearOnDraw) {
        show();
      }
      held = -1;
    }
  }

  static void reset() {
    Decoder.level = -1;
    Decoder.messageCount = 0;
    start(false, 0, false);
    arm();
  }

  static void seed(long now) {
    Painter.setTime(now);
  }

  /** Makes every loaded message ready to fire again. */
  static void arm() {
    for (int i = 0; i < fired.length; i++) {
      fired[i] = false;
    }
    ticks = 0;
    held = -1;
    flushPending = false;
    World.worldState = 0;
  }

  /** A battle tick while no popup is open. */
  static void update() {
    if (Decoder.level != World.screenId) {
      Decoder.loadLevel(World.screenId);
      arm();
    } else if (World.turnCounter < seenTurn) {
      // GameScreen.setState(8) zeroes the turn counter: a new battle of the same level
      arm();
    }
    seenTurn = World.turnCounter;
    ticks++;
    if (ticks == 1) {
      enemyPeak = World.buildingCountB;
      for (int i = 0; i < Decoder.messageCount; i++) {
        if (Decoder.kinds[i] == BUILT) {
          baselines[i] = World.countOf(6, Decoder.params[i], 0);
        }
      }
    }
    enemyPeak = Math.max(enemyPeak, World.buildingCountB);
    if (flushPending) {
      refresh();
      return;
    }
    switch (World.worldState) {
      case 0:
        for (int i = 0; i < Decoder.messageCount; i++) {
          if (!fired[i] && holds(i)) {
            fired[i] = true;
            held = i;
            wait = Decoder.waits[i];
            World.worldState = 1;
            break;
          }
        }
        break;
      case 1:
        if (--wait < 0) {
          show();
          held = -1;
        }
        break;
      case 2:
        World.worldState = 0;
        break;
      default:
        break;
    }
  }

  private static void show() {
    World.worldState = 2;
    DialogQueue.enqueue(Decoder.messages[held], Decoder.labels[held], -1, -1, 0, 0, 0, 14, Decoder.modes[held], 6, 0, false);
  }

  private static boolean holds(int i) {
    int param = Decoder.params[i];
    switch (Decoder.kinds[i]) {
      case TIME:
        return ticks >= param;
      case SIGHT:
        // objects are seen or not from their first tick on
        if (ticks > 2) {
          for (int slot = 0; slot < 160; slot++) {
            if (World.slotUsed[slot] == 1 && (slot < 64
                ? ((Unit) World.objects[slot]).team == 1 && ((Unit) World.objects[slot]).active
                : ((Building) World.objects[slot]).team == 1 && ((Building) World.objects[slot]).visible)) {
              return true;
            }
          }
        }
        return false;
      case LOST:
        for (int slot = 64; slot < 160; slot++) {
          if (World.slotUsed[slot] == 1 && ((Building) World.objects[slot]).team == 0 && World.objects[slot].phase == 2) {
            return true;
          }
        }
        return false;
      case BUILT:
        return World.countOf(6, param, 0) > baselines[i];
      case RAZED:
        return enemyPeak - World.buildingCountB >= param;
      default:
        return false;
    }
  }
}
