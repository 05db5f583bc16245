package unnamed;

/**
 * The selected object and the picked target of the map cursor, kept by Display2.
 */
public final class Selection {
  /** The key of the selected object, -1 for none. */
  static void setUnit(int key) {
    Display2.selectedKey = key;
  }

  /** The slot of the object picked under the cursor, -1 for none. */
  static void setTarget(int slot) {
    Display2.pickedId = slot;
  }
}
