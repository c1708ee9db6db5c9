/*
 * Static helpers that draw bitmap-font text either at a point or inside a rectangle. The flags
 * select wrapping, alignment and background fill. Every public entry point funnels into
 * drawTextLayout with a background color of 0; point drawing passes a width and height of 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPainter
{
    private static void drawPlainText(Graphics graphics, String text, int x, int y, BitmapFont font, int flags, int color)
    {
        graphics.setColor(color);
        TextLayout.render(graphics, font, text, x, y, flags);
    }

    private static void drawTextLayout(Graphics graphics, String text, int x, int y, int width, int height, BitmapFont font, int flags, int fgColor, int bgColor)
    {
        // Flag 4 wraps the text into lines across width and renders them, skipping both alignment
        // and background fill.
        if((flags & 4) != 0)
        {
            int lines[][] = TextLayout.layout(text, font, width, flags);
            graphics.setColor(fgColor);
            TextLayout.renderLines(graphics, font, text, lines, 0, lines[0].length, x, y, width, flags);
            return;
        }
        int textX = alignX(text, x, width, font, flags);
        int textY = alignY(y, height, font, flags);
        // The background is filled only with flag 1 and when the color's RGB part is not 0xff00ff.
        // Flag 0x100 fills the full box; otherwise it fills one pixel smaller in each direction.
        if((flags & 1) != 0 && (bgColor & 0xffffff) != 0xff00ff)
        {
            if((flags & 0x100) != 0)
                fillRect(graphics, x, y, width, height, bgColor);
            else
                fillRect(graphics, x, y, width - 1, height - 1, bgColor);
        }
        drawPlainText(graphics, text, textX, textY, font, flags, fgColor);
    }

    private static int alignY(int y, int height, BitmapFont font, int flags)
    {
        // Centers using ascent only. When height is 0, as with drawText, y moves up by half the
        // ascent.
        if((flags & 0x20000) != 0)
            y += (height - font.ascent) / 2;
        return y;
    }

    private static int alignX(String text, int x, int width, BitmapFont font, int flags)
    {
        // 0x90000 tests both alignment bits, and centering (0x10000) wins over right alignment
        // (0x80000). For example, width 100 and text 40 gives x+30 when centered and x+60 when
        // right-aligned. When width is 0 the text is not clamped, so centering gives x-20 and the
        // text centers on x.
        if((flags & 0x90000) != 0)
        {
            int w = font.getStringWidth(text, flags);
            if(width > 0 && w > width)
                w = width;
            if((flags & 0x10000) != 0)
                x += (width - w) / 2;
            else
            if((flags & 0x80000) != 0)
                x += width - w;
        }
        return x;
    }

    public static final void drawInBounds(Graphics graphics, String text, Rect r, BitmapFont font, int flags, int color)
    {
        drawInBoundsWithBackground(graphics, text, r, font, flags, color, 0);
    }

    public static final void drawInBoundsWithBackground(Graphics graphics, String text, Rect r, BitmapFont font, int flags, int fgColor, int bgColor)
    {
        drawTextLayout(graphics, text, r.x, r.y, r.width, r.height, font, flags, fgColor, bgColor);
    }

    public static final void drawText(Graphics graphics, String text, int x, int y, BitmapFont font, int flags, int fgColor)
    {
        drawTextWithBackground(graphics, text, x, y, font, flags, fgColor, 0);
    }

    private static void drawTextWithBackground(Graphics graphics, String text, int x, int y, BitmapFont font, int flags, int fgColor, int bgColor)
    {
        drawTextLayout(graphics, text, x, y, 0, 0, font, flags, fgColor, bgColor);
    }

    private static void fillRect(Graphics graphics, int x, int y, int width, int height, int color)
    {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }
}
