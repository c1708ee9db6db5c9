package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The table screen's base: a screen whose paint code draws through the
 * Graphics of the frame being painted with ARGB draw helpers, and which
 * hands the event loop's frame tick (event 16) to onTimer.
 */
public class GameScreen extends StackScreen
{
    /** The Graphics of the frame being painted. */
    public Graphics graphics;

    public GameScreen()
    {
        // The table screen is created without a parent screen.
        super(null);
    }

    public void handleEvent(int type, int p1, int p2)
    {
        // Event 16, the frame tick, goes only to onTimer and is not passed on to the base
        // handling.
        if(type == 16)
        {
            onTimer(p1);
            return;
        }
        super.handleEvent(type, p1, p2);
    }

    public final void fillRect(int x, int y, int width, int height, int color)
    {
        // graphics must hold the current frame's Graphics before any of these helpers are called;
        // they all draw through it.
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /** Outlines the width x height area at (x, y). */
    public final void drawRect(int x, int y, int width, int height, int color)
    {
        graphics.setColor(color);
        // The Graphics drawRect covers width+1 by height+1 pixels, so 1 is taken off each to
        // outline exactly width x height.
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    public final void drawLine(int x1, int y1, int x2, int y2, int color)
    {
        graphics.setColor(color);
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawFrame(SpriteSheet sprite, int frame, int x, int y)
    {
        if(sprite != null)
            sprite.drawFrame(graphics, frame, x, y);
    }

    public final void drawText(String text, Rect r, BitmapFont font, int flags, int color)
    {
        TextPainter.drawInBounds(graphics, text, r, font, flags, color);
    }

    public final void drawString(String text, int x, int y, BitmapFont font, int flags, int color)
    {
        TextPainter.drawText(graphics, text, x, y, font, flags, color);
    }

    /** Draws an arrow pointing left (0), right (1), up (2) or down (3). */
    public final void drawArrow(int x, int y, int dir, int color)
    {
        drawArrow(graphics, x, y, dir, color);
    }

    /** Ends the frame: the screen is painted. */
    public final void finishPaint()
    {
        // Clearing repaintPending marks the frame as painted.
        repaintPending = false;
    }
}
