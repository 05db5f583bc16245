package unnamed;

/**
 * Effect slots of the battle, made at loading step 10: 64 slots of 4 ints, and a count per kind.
 * A slot whose first int is 0 is free.
 */
public final class Effects {
  static int[][] slots;
  static int[] counters;

  /** Frees every slot and clears the counts. */
  static void reset() {
    for (int i = 0; i < slots.length; i++) {
      for (int j = 0; j < slots[i].length; j++) {
        slots[i][j] = 0;
      }
    }
    for (int i = 0; i < counters.length; i++) {
      counters[i] = 0;
    }
  }
}
