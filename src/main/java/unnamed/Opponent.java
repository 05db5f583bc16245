package unnamed;

/**
 * The computer side of a battle.
 */
public final class Opponent {
  static void reset() {
  }
}
