/*
 * Holds a widget's bounds, style and optional icon, and adds itself to its parent screen on
 * construction. paint fills an opaque background and draws icon frame 0 at the top-left corner.
 * handleEvent sends event 5 to onTimer and event 8 to handleKey. Event 15 takes the finished
 * HttpClient request with that id out of the client and calls its listener. Subclasses override
 * the hooks, and repaint requests are passed up to the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every widget and screen: its bounds, style, icon and parent
 * screen, painting, and the event and key hooks.
 */
public class Component
{
    public StackScreen parent;
    public PokerApp game;
    public ComponentStyle style;
    public Rect bounds;
    public boolean visible;
    public SpriteSheet icon;
    public int lineSpacing;
    public int align;

    public Component(StackScreen parent)
    {
        this.parent = parent;
        // game is read from the single GameView instance, so components can only be built once
        // that instance is set.
        game = (PokerApp)GameView.instance;
        style = new ComponentStyle();
        bounds = new Rect();
        visible = true;
        // A component built with a null parent is in no child list, and its requestRepaint does
        // nothing.
        if(parent != null)
            parent.addChild(this);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
    }

    public void setBounds(Rect r)
    {
        setBounds(r.x, r.y, r.width, r.height);
    }

    public void paint(Graphics g)
    {
        if(!visible)
            return;
        // Only an opaque style is filled, and only when its colour's low 24 bits are not 0xff00ff;
        // this is why ListItem's 0xFFFF00FF colours mean no background.
        if(!style.transparent && (style.bgColor & 0xffffff) != 0xff00ff)
        {
            g.setColor(style.bgColor);
            bounds.fill(g);
        }
        if(icon != null)
            icon.drawFrame(g, 0, bounds.x, bounds.y);
    }

    public void handleEvent(int type, int p1, int p2)
    {
        if(type == 5)
        {
            onTimer(p1);
        } else
        if(type == 8)
        {
            handleKey(p1);
        } else
        if(type == 15)
        {
            // find(p1, true) removes the request from the client, so a repeated event 15 for the
            // same id finds nothing unless a newer request has taken that slot.
            NetRequest r = HttpClient.getInstance().find(p1, true);
            if(r != null && r.listener != null)
                r.listener.handle(r);
        }
    }

    public void handleKey(int keys)
    {
    }

    public void onTimer(int id)
    {
    }

    public void requestRepaint()
    {
        if(parent != null)
            parent.requestRepaint();
    }

    /** Draws a small filled arrow pointing left (0), right (1), up (2) or down (3) with its tip at (x, y). */
    public static void drawArrow(Graphics g, int x, int y, int dir, int color)
    {
        g.setColor(color);
        // Each line is one pixel further from the tip and two pixels longer, so the arrow is 4 px
        // deep and 7 px wide at its base; dir 0 at (10,20) ends with a line at x=13 from y 17 to
        // 23. Any dir other than 0 to 2 draws a down arrow.
        for(int i = 0; i < 4; i++)
        {
            if(dir == 0)
                g.drawLine(x + i, y - i, x + i, y + i);
            else
            if(dir == 1)
                g.drawLine(x - i, y - i, x - i, y + i);
            else
            if(dir == 2)
                g.drawLine(x - i, y + i, x + i, y + i);
            else
                g.drawLine(x - i, y - i, x + i, y - i);
        }
    }
}
