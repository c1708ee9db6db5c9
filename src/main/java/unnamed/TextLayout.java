/*
 * Splits a string into lines that fit a pixel width and draws them as glyphs made of line
 * segments. layout returns parallel arrays of start and end offsets into the text; renderLines
 * cuts each line out with those offsets, aligns it and moves down by ascent plus lineSpacing;
 * render advances x per character with the same charWidth that layout measures with.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Word-wraps text for a BitmapFont and draws its line-segment glyphs.
 * Flags: 0x10000 centre, 0x80000 right-align, 0x1000000 one extra pixel per character.
 */
public final class TextLayout
{
    private static int charWidth(BitmapFont font, char c, int flags)
    {
        // For example, a 6-pixel glyph with charSpacing 1 and flag 0x1000000 set takes 8 pixels.
        return font.getCharWidth(c) + font.charSpacing + ((flags & 0x1000000) != 0 ? 1 : 0);
    }

    /** Breaks {@code text} into lines no wider than {@code width}; lines[0] holds the starts, lines[1] the ends. */
    public static int[][] layout(String text, BitmapFont font, int width, int flags)
    {
        ObjectList starts = new ObjectList();
        ObjectList ends = new ObjectList();
        int len = text == null ? 0 : text.length();
        int start = 0;
        while(start < len)
        {
            int w = 0;
            int end = start;
            int lastSpace = -1;
            while(end < len && text.charAt(end) != '\n')
            {
                int cw = charWidth(font, text.charAt(end), flags);
                // The last character's trailing spacing is not counted. With cw 7, charSpacing 1
                // and width 20, the third character fits (14 + 7 - 1 = 20) and the fourth breaks
                // (27). end > start keeps at least one character per line, so a glyph wider than
                // the line cannot stall the loop.
                if(w + cw - font.charSpacing > width && end > start)
                    break;
                if(text.charAt(end) == ' ')
                    lastSpace = end;
                w += cw;
                end++;
            }
            int next = end;
            // Broken at a space: the space is dropped and the next line starts after it.
            if(end < len && text.charAt(end) == ' ')
            {
                next = end + 1;
            } else
            if(end < len && text.charAt(end) != '\n' && lastSpace > start)
            {
                // Broken mid-word: the line goes back to the last space after start; a word with
                // no such space is split at the character.
                end = lastSpace;
                next = lastSpace + 1;
            } else
            if(end < len && text.charAt(end) == '\n')
            {
                next = end + 1;
            }
            starts.add(new Integer(start));
            ends.add(new Integer(end));
            start = next;
            // Text ending in a newline gets one more empty line at len; null or empty text gives
            // zero lines.
            if(start == len && text.charAt(len - 1) == '\n')
            {
                starts.add(new Integer(len));
                ends.add(new Integer(len));
            }
        }
        int[][] lines = new int[2][starts.size];
        for(int i = 0; i < starts.size; i++)
        {
            lines[0][i] = ((Integer)starts.get(i)).intValue();
            lines[1][i] = ((Integer)ends.get(i)).intValue();
        }
        return lines;
    }

    /** Draws lines {@code from} to {@code to} (exclusive), each aligned inside {@code width}. */
    public static void renderLines(Graphics g, BitmapFont font, String text, int[][] lines, int from, int to, int x, int y, int width, int flags)
    {
        // Only to is clipped to the line count; from is used as given.
        if(to > lines[0].length)
            to = lines[0].length;
        for(int i = from; i < to; i++)
        {
            String line = text.substring(lines[0][i], lines[1][i]);
            int lx = x;
            if((flags & 0x90000) != 0)
            {
                // Measured without the trailing spacing, as in layout; centring wins when both
                // alignment bits are set.
                int w = font.getStringWidth(line, flags) - font.charSpacing;
                if((flags & 0x10000) != 0)
                    lx += (width - w) / 2;
                else
                    lx += width - w;
            }
            render(g, font, line, lx, y, flags);
            y += font.ascent + font.lineSpacing;
        }
    }

    /** Draws {@code text} in the current colour with its top left at (x, y). */
    public static void render(Graphics g, BitmapFont font, String text, int x, int y, int flags)
    {
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            byte[] glyph = font.getGlyph(c, false, false);
            // A glyph is read four bytes at a time as the ends of one line relative to (x, y);
            // leftover bytes are skipped, and a null glyph draws nothing but still advances x.
            if(glyph != null)
                for(int k = 0; k + 3 < glyph.length; k += 4)
                    g.drawLine(x + glyph[k], y + glyph[k + 1], x + glyph[k + 2], y + glyph[k + 3]);
            x += charWidth(font, c, flags);
        }
    }
}
