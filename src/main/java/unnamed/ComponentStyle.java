package unnamed;

public final class ComponentStyle
{
  public BitmapFont theme = GameView.getInstance().input;
  
  public int textColor = 0xFFFF00FF;
  public int backColor = 0xFF000000;
  public int borderColor = 0xFFFF00FF;
  public int offsetX = 0;
  public int limit = -1;
  public int style = 0;
  
  public boolean enabled = true;
  
  public ComponentStyle()
  {
  }
  
  public final void copyFrom(ComponentStyle other)
  {
    this.theme = other.theme;
    this.textColor = other.textColor;
    this.backColor = other.backColor;
    this.borderColor = other.borderColor;
    this.offsetX = other.offsetX;
    this.limit = other.limit;
    this.style = other.style;
    this.enabled = other.enabled;
  }
}
