package unnamed;

import javax.microedition.lcdui.Graphics;

public class StackScreen extends Component
{
    public final void pushScreen(Component screen)
    {
        children.push(screen);
    }

    public final void removeScreen(Component screen)
    {
        children.remove(screen);
    }

    public final void replaceScreen(Component screen)
    {
        children.replace(screen);
    }

    public final Component getActiveScreen()
    {
        return children.active;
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
        repaintPending = false;
    }

    public void handleEvent(int type, int code, int stateMask)
    {
        children.handleEvent(type, code, stateMask);
        super.handleEvent(type, code, stateMask);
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
        children = new ScreenStack();
        repaintPending = false;
    }

    public ScreenStack children;
    public boolean repaintPending;
}
