package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/// <summary>
/// A bitmap font is a collection of Bitmap glyphs that can be rendered easily
/// to the screen.
/// </summary>
public final class BitmapFont
{	
    /**
     * Cached widths per glyph index. A value of 0 means not yet measured, so zero-width glyphs are
     * measured again on every call.
     */
    private int[] glyphWidths;
    /// <summary>
    /// Extra spacing added after each glyph.
    /// </summary>
    public int charSpacing = 2;
    public int lineSpacing = 2;
    /// <summary>
    /// A font is made of a collection of glyphs.
    /// </summary>
    private byte[][] glyphs;

    /// <summary>
    /// When set, glyph line data is adjusted while loading to smooth edges.
    /// </summary>
    public static boolean smoothEdges = false;

    public int ascent;
    public int descent;
    public int baseline;
    // pixel width of the space character
    public int spaceWidth;
    public int underlineY;    
    public int baseOffset;

    /**
     * Instances come only from load, which fills the fields from the font resource.
     */
    private BitmapFont()
    {
    }

    /// <summary>
    /// Obtain the glyph for a character. Returns null if the character has
    /// no glyph.
    /// </summary>
    /// <param name="c">Character to lookup</param>
    /// <param name="italic">Italicize the character?</param>
    /// <param name="underline">Underline the character?</param>
    public final byte[] getGlyph(char c, boolean italic, boolean underline)
    {
        // no character defined?
        if (c < 32) return null;

        // one special case - space
        if (c == 32) return emptyGlyph;

        // known glyph?
        int index = c - 33;
        // Glyph index 0 is '!'. Characters past the last loaded glyph have no glyph.
        if (index >= glyphs.length) return null;

        // italic and underline defined?
        if (underline || italic)
        {
            // make a copy but add 4 bytes for each extra line
        	byte[] newGlyph = new byte[glyphs[index].length + (italic && underline ? 8 : 4)];
            // The extra line is built on a copy so the stored base glyph stays unchanged.
            System.arraycopy(glyphs[index], 0, newGlyph, 0, glyphs[index].length);

            // set the underline parameter
            if (underline)
            {
                // Glyph data is pairs of x,y bytes. These four bytes form one horizontal line at
                // underlineY, running from -charSpacing to the width minus charSpacing. Values are
                // cast to byte, so anything outside -128..127 wraps.
                newGlyph[glyphs[index].length] = (byte) (0 - charSpacing);
                newGlyph[glyphs[index].length + 1] = (byte) (underlineY);
                newGlyph[glyphs[index].length + 2] = (byte) (getCharWidth(c) - charSpacing);
                newGlyph[glyphs[index].length + 3] = (byte) (underlineY);
            }

            // set the italics parameter
            if(italic)
            {
                // The italic line takes the last four bytes, so with both styles it follows the
                // underline.
                newGlyph[newGlyph.length - 4] = (byte) (0 - charSpacing);
                newGlyph[newGlyph.length - 3] = (byte) (ascent - baseline + baseOffset);
                newGlyph[newGlyph.length - 2] = (byte) (getCharWidth(c) + charSpacing);
                newGlyph[newGlyph.length - 1] = (byte) (ascent - baseline + baseOffset);
            }
            return newGlyph;
        }

        // just return the base glyph
        return glyphs[index];
    }
    

    /**
     * Width is max x minus min x over the even-indexed bytes. For example, x values 1, 5 and 3
     * give 4, and an empty glyph gives 0.
     */
    private static int measureGlyph(byte[] glyph)
    {
        // the width is the span of the x coordinates
        byte min = glyph.length > 0 ? glyph[0] : 0;
        byte max = min;
        for (int pos = 0; pos < glyph.length; pos += 2)
        {
            if( glyph[pos] < min )
            {
            	min = glyph[pos];
            }
            if( glyph[pos] > max )
            {
            	max = glyph[pos];
            }
        }

        return ((max - min));
    }

    /**
     * Characters below '!' other than space, and characters beyond the glyph table, have width 0.
     */
    public final int getCharWidth(char c)
    {
        // space has no glyph
        if (c == ' ')
        {
            return spaceWidth;
        }
        int index = c - '!';

        // ensure that the index is valid
        if ((index < 0) || (index >= glyphs.length))
        {
            return 0;
        }
        
        // if the glyph width has already been measured
        if (glyphWidths[index] > 0)
        {
            return glyphWidths[index];
        }
        
        // cache the measured width
        int pixels = measureGlyph(glyphs[index]);
        glyphWidths[index] = pixels;

        // return the new found value
        return pixels;
    }
    /// <summary>
    /// A new empty glyph can be used as the return value for a space since it
    /// has no line data.
    /// </summary>
    private final byte[] emptyGlyph = new byte[0];
    /**
     * Returns null when the resource is missing or reading fails, including a file shorter than
     * its header states. Header order is: unused byte, ascent, descent, baseline, spaceWidth,
     * underlineY, unused byte, baseOffset, pad byte, big-endian data length, glyph count, pad
     * byte.
     */
    public static final BitmapFont load(String filename)
    {
        try
        {
        	BitmapFont font = new BitmapFont();
        	// The filename resolves relative to this class's package unless it starts with '/'.
        	InputStream stream = font.getClass().getResourceAsStream(filename);
            if (stream == null) return null;
            DataInputStream inFont = new DataInputStream(stream);

            inFont.readByte(); // currently unused,unknown byte
            // read in the font's information
            font.ascent     = inFont.readByte();
            font.descent    = inFont.readByte();
            font.baseline   = inFont.readByte();
            font.spaceWidth = inFont.readByte();
            font.underlineY = inFont.readByte();
            inFont.readByte(); // currently unused,unknown byte
            font.baseOffset = inFont.readByte();
            inFont.readByte();//skip pad2
            int glyphDataLength = inFont.readInt(); //bytes
            int fileGlyphCount = inFont.readInt();
            inFont.readByte(); //skip pad3


            // read in the buffer
            byte[] buffer = new byte[glyphDataLength];

            // allocate the glyphs list
            font.glyphs = new byte[fileGlyphCount][];
            // Widths share indexes with glyphs and start at 0, meaning unmeasured.
            font.glyphWidths = new int[fileGlyphCount];
            inFont.readFully(buffer);
            inFont.close();
            
            // parse!
            int pos = 0;
            int index = 0;
            // Glyphs are stored in character order from '!' and separated by 0x7F bytes. The last
            // glyph may end without a terminator, and two adjacent terminators give an empty
            // glyph. The data must hold no more glyphs than fileGlyphCount.
            while (pos < buffer.length)
            {
                // search until we find the terminator
                int start = pos;
                while (pos < buffer.length && buffer[pos] != 0x7F )
                	pos++;

                // copy
                byte[] glyph = new byte[pos - start];
                System.arraycopy(buffer, start, glyph, 0, glyph.length);

                // skip the terminator
                pos++;

                // smoothEdges is read only here, so changing it affects fonts loaded afterwards,
                // not fonts already loaded. Smoothing reads each glyph as 4-byte segments
                // x1,y1,x2,y2, so glyph length must be a multiple of 4.
                if (smoothEdges == true)
                {
                    // smooth edges
                    for (int i = 0; i < glyph.length; i += 3, i++)
                    {
                        // A segment that steps one pixel in x and one row down is lengthened by
                        // one pixel in x and y. For example, (3,4)-(4,5) becomes (3,4)-(5,6).
                        if( (Math.abs(glyph[i] - glyph[i + 2]) == 1 ) && ((glyph[i + 1] - glyph[i + 3]) == -1 ) )
                        {
                            // adjust the lines
                            if (glyph[i] < glyph[i + 2])
                            {
                                glyph[i + 2]++;
                                if (glyph[i + 1] < glyph[i + 3])
                                {
                                    glyph[i + 3]++;
                                }
                                else
                                {
                                    glyph[i + 1]--;
                                }
                            }
                            else
                            {
                                if (glyph[i + 3] < glyph[i + 1])
                                {
                                    glyph[i + 1]--;
                                }
                                else
                                {
                                    glyph[i + 3]++;
                                }
                                glyph[i + 2]--;
                            }
                        }
                    }
                }

                // add to the glyphs collection
                font.glyphs[index] = glyph;

                // move to the next glyph
                index++;
            }

            // return the newly created font
            return font;
        }
        catch (IOException ex)
        {
            // do not create anything and return null
            return null;
        }
    }
    /**
     * Spacing is added after every character, including the last. Widths 5 and 6 with charSpacing
     * 2 give 15, and null gives 0.
     */
    public final int measureString(String str)
    {
        // no string? no dimensions.
        if (str == null)
        {
            return 0;
        }

        // count the string
        int width = 0;
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            char chr = str.charAt(i);
            width += getCharWidth(chr);
            width += charSpacing;
        }

        return width;
    }
	private int measureChars(char[] chars)
	{
        // no string? no dimensions.
        if (chars == null)
            return 0;

        // count the string
        int width = 0;
        for (int i = 0; i < chars.length; i++)
        {
            width += getCharWidth(chars[i]);
            width += charSpacing;
        }

        return width;	
	}   
    public final int charWidth(char ch)
    {
        return getCharWidth(ch);
    }
    public final int getStringWidth(String str, int flags)
    {
        int fontSpacing = 0;
        // Flag 0x1000000 adds one more pixel per character, so the example above becomes 17.
        if ((flags & 0x1000000) != 0)
        {
            fontSpacing = str.length();
        }
        return measureString(str) + fontSpacing;
    }
    public final int getCharsWidth(char[] chars, int flags)
    {
        int fontSpacing = 0;
        if ((flags & 0x1000000) != 0)
        {
            fontSpacing = chars.length;
        }
        return measureChars(chars) + fontSpacing;
    }
}
