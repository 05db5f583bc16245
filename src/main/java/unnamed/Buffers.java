package unnamed;

/**
 * Scratch pools of the battle, made anew at loading step 9: each pool is handed out from its start,
 * and its count says how much of it is in use.
 */
public final class Buffers {
  static int[] intPool;
  static int intCount;
  static short[] shortPool;
  static int shortCount;
  static short[] smallPool;
  static int smallCount;
}
