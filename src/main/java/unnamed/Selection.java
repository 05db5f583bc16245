package unnamed;

/**
 * The selected object and the picked target of the map cursor, kept by MapCursor.
 */
public final class Selection {
  /** The key of the selected object, -1 for none. */
  static void setUnit(int key) {
    MapCursor.selectedKey = key;
  }

  /** The slot of the object picked under the cursor, -1 for none. */
  static void setTarget(int slot) {
    MapCursor.pickedSlot = slot;
  }
}
