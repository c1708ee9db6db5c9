/*
 * A container screen that hands child management, painting and events to a ChildList. Repaint
 * requests climb to the root screen, which posts a single event of type 4 and suppresses further
 * posts until its next paint clears repaintPending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StackScreen extends Component
{
    public final void addChild(Component screen)
    {
        children.addChild(screen);
    }

    public final void setFocus(Component screen)
    {
        children.setFocus(screen);
    }

    public final void removeChild(Component screen)
    {
        children.removeChild(screen);
    }

    public final Component getFocus()
    {
        return children.focused;
    }

    public void onShow()
    {
        requestRepaint();
    }

    public void onHide()
    {
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        children.paint(g);
        // Cleared only after painting, so requests made during the paint post no new event; the
        // next request afterwards posts again.
        repaintPending = false;
    }

    public void handleEvent(int type, int p1, int p2)
    {
        // Children see each event before this screen's own handling.
        children.handleEvent(type, p1, p2);
        super.handleEvent(type, p1, p2);
    }

    public final void requestRepaint()
    {
        if(super.parent == null)
        {
            if(!repaintPending)
            {
                EventLoop.post(4, 0, 0);
                repaintPending = true;
            }
        } else
        {
            super.parent.requestRepaint();
        }
    }

    public void init()
    {
        initScreen();
    }

    public void initScreen()
    {
    }

    public StackScreen(StackScreen parent)
    {
        super(parent);
        children = new ChildList();
        repaintPending = false;
    }

    public ChildList children;
    public boolean repaintPending;
}
