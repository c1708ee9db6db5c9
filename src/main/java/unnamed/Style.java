package unnamed;

/**
 * A style used to draw a component.
 */
public final class Style
{
	public boolean               enabled;       // is enabled?
	public String label;
	public ComponentStyle colors = new ComponentStyle();
	public Style()
	{
		colors.textColor = 0xFFFF00FF;
		enabled = true;
	}
}
