package unnamed;

/**
 * The data-driven menu widget of the SDK, sized to the screen.
 */
public final class ListMenu extends com.ea.sdk.l {
  public ListMenu(int width, int height) {
    super(width, height);
  }
}
