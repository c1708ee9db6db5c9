/*
 * Bundles the font, colours, flags and transparency that a component draws with; copyFrom copies
 * every field from another style and shares its font reference.
 */
package unnamed;

public final class ComponentStyle
{
  /**
   * Each new style starts with the game view's default font, so the view instance must exist
   * before any style is built.
   */
  public BitmapFont font = GameView.getInstance().defaultFont;
  
  public int bgColor = 0xFFFF00FF;
  public int fgColor = 0xFF000000;
  public int selectedBgColor = 0xFFFF00FF;
  public int selectedFgColor = 0;
  public int disabledFgColor = -1;
  public int flags = 0;
  
  public boolean transparent = true;
  
  public ComponentStyle()
  {
  }
  
  public final void copyFrom(ComponentStyle other)
  {
    this.font = other.font;
    this.bgColor = other.bgColor;
    this.fgColor = other.fgColor;
    this.selectedBgColor = other.selectedBgColor;
    this.selectedFgColor = other.selectedFgColor;
    this.disabledFgColor = other.disabledFgColor;
    this.flags = other.flags;
    this.transparent = other.transparent;
  }
}
