package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The child components of a screen, painted in the order they were added,
 * and the focused child that gets the keys.
 */
public final class ChildList
{
    private ObjectList items = new ObjectList();
    public Component focused;

    public final void addChild(Component c)
    {
        // A child that is already present is not added again, so it is painted only once.
        for(int i = 0; i < items.size; i++)
            if(items.elements[i] == c)
                return;
        items.add(c);
    }

    /** Gives the keys to {@code c} (null: to none). */
    public final void setFocus(Component c)
    {
        focused = c;
    }

    /** Takes {@code c} out of the children. */
    public final void removeChild(Component c)
    {
        for(int i = 0; i < items.size; i++)
            if(items.elements[i] == c)
            {
                // Shifts the later children one slot left so paint order is kept, then clears the
                // freed last slot.
                System.arraycopy(items.elements, i + 1, items.elements, i, items.size - i - 1);
                items.elements[--items.size] = null;
                return;
            }
    }

    public final void paint(Graphics g)
    {
        for(int i = 0; i < items.size; i++)
            ((Component)items.elements[i]).paint(g);
    }

    public final void handleEvent(int type, int p1, int p2)
    {
        // Only event types 8 and 9 reach the focused child; with no focus, they are dropped.
        if(focused != null && (type == 8 || type == 9))
            focused.handleEvent(type, p1, p2);
    }
}
