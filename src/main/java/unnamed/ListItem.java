/*
 * Holds a cyclic list of string values with a current index, along with colours, an id and an
 * enabled flag. next and previous wrap at both ends and return null when the list is empty.
 */
package unnamed;

public final class ListItem
{
    public final void add(String text)
    {
        values.add(text);
    }

    public final String current()
    {
        // Reads the slot directly, so an empty list returns the null in slot 0 instead of failing.
        return (String)values.get(index);
    }

    public final String next()
    {
        if(values.size == 0)
            return null;
        index = (index + 1) % values.size;
        return (String)values.get(index);
    }

    public final String previous()
    {
        if(values.size == 0)
            return null;
        // Stepping back from index 0 wraps to the last value: with 3 values, it goes to 2.
        index--;
        if(index < 0)
            index = values.size - 1;
        return (String)values.get(index);
    }

    public ComponentStyle colors;
    public ObjectList values;
    public boolean enabled;
    public int id;
    public int index;

    public ListItem()
    {
        colors = new ComponentStyle();
        // Component.paint treats this colour as no background fill.
        colors.bgColor = 0xFFFF00FF;
        colors.selectedBgColor = 0xFFFF00FF;
        values = new ObjectList();
        enabled = true;
        index = 0;
    }
}
