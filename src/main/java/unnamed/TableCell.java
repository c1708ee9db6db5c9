package unnamed;

/**
 * A style used to draw a component.
 */
public final class TableCell
{
	public boolean               enabled;       // is enabled?
	public String label;
	public ComponentStyle colors = new ComponentStyle();
	/**
	 * Each cell starts enabled with its own style object, not a shared one.
	 */
	public TableCell()
	{
		colors.bgColor = 0xFFFF00FF;
		enabled = true;
	}
}
