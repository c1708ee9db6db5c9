/*
 * Shows read-only wrapped text inside its bounds and scrolls it a line at a time. layout insets
 * the bounds by padding into textRect, reserves a scroll bar column unless titleMode is set, wraps
 * the text with TextLayout and may centre the block vertically. The text and bounds setters rerun
 * layout so that lines, lineCount and visibleLines stay in step. paint draws lines topLine to
 * topLine + visibleLines, followed by a scroll bar, or by up and down arrows in title mode, and
 * handleKey moves topLine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextArea extends Component
{
	public TextArea(StackScreen parentScreen)
	{
		super(parentScreen);
		lineCount = 0;
		visibleLines = 0;
		topLine = 0;
		lineSpacing = 0;
		scrollBarWidth = 6;
		scrollBarMode = 0;
		textRect = new Rect();
		titleMode = false;
	}
	
	public void setText(String text)
	{
		this.text = text;
		layout();
	}
	public final void setBounds(Rect bounds)
	{
		super.setBounds(bounds);
		layout();
	}
	public final void setBounds(int ix, int iy, int iwidth, int iheight)
	{
		super.setBounds(ix, iy, iwidth, iheight);
		layout();
	}
	public void layout()
	{
		textRect.x = bounds.x + padding;
		textRect.y = bounds.y + padding;
		textRect.width = bounds.width - (padding*2);
		textRect.height = bounds.height - (padding*2);
		if( !titleMode )
		{
			textRect.width -= scrollBarWidth;
		}
		// lineSpacing must be taken from the font before getVisibleLines, which divides by ascent
		// plus lineSpacing.
		lineSpacing = style.font.lineSpacing;
		visibleLines = getVisibleLines();
		lines = TextLayout.layout(text, style.font, textRect.width, style.flags);
		lineCount = lines[0].length;
		// Caps visibleLines so that short text renders only the lines it has.
		if( visibleLines > lineCount )
		{
			visibleLines = lineCount;
		}
		// center the text vertically
		if((style.flags & 0x20000) > 0)
		{
			// Shrinks textRect to the text block and centres it: a 100-pixel rect holding 3 lines
			// of ascent 10 and spacing 2 gets height 36, and y moves down by 50 - 18 = 32.
			int textHeight = visibleLines * (style.font.ascent + lineSpacing);
			if( textHeight < textRect.height )
			{
				textRect.y = textRect.y + (textRect.height>>1) - (textHeight>>1);
				textRect.height = textHeight;
			}
		}
	}
	
	
	public String text = "";
	public int[][] lines;
	public int lineCount;
	public int visibleLines;
	public int topLine;
	public boolean titleMode;
	
	public int padding = 0;	
	public byte scrollBarMode;
	public byte scrollBarWidth;
	public Rect textRect;
	public void paint(Graphics g)
	{
		super.paint(g);
		if( !visible ) return;
		if( lines == null ) return;
		g.setColor(style.fgColor);
		if( titleMode )
		{
			paintScrollArrows(g);
			TextLayout.renderLines(g, style.font, text, lines, topLine, topLine + visibleLines, textRect.x, textRect.y + 5, textRect.width, style.flags);
		}
		else
		{
			TextLayout.renderLines(g, style.font, text, lines, topLine, topLine + visibleLines, textRect.x, textRect.y + 0, textRect.width, style.flags);
			paintScrollBar(g);
		}
	}
	public final void paintScrollArrows(Graphics g)
	 {
		 if (topLine > 0 && visibleLines < lineCount)
		 drawArrow(g, bounds.x + bounds.width / 2, bounds.y + 2, 2, style.fgColor);
		
		 if (topLine + visibleLines < lineCount && visibleLines < lineCount)
		 drawArrow(g, bounds.x + bounds.width / 2, bounds.y + bounds.height - 4, 3, style.fgColor);
	}
	public final void paintScrollBar(Graphics g)
	{
        if (lineCount <= visibleLines)
            return;

        if (scrollBarWidth == 0)
            return;
        // Only mode 0 draws a bar. It fills the rightmost scrollBarWidth pixels of bounds over the
        // full height, then insets a 1-pixel border to form the track.
        if( scrollBarMode == 0)
	    {
		    Rect barRect = bounds.copy();
		     barRect.x = bounds.x;
		     barRect.x += bounds.width;
		     barRect.x -= scrollBarWidth;
		     barRect.width = scrollBarWidth;
		
	        g.setColor(style.selectedBgColor);
	        g.fillRect(barRect.x, barRect.y, barRect.width, barRect.height);
	        barRect.x++;
	        barRect.width -= 2;
	        barRect.y++;
	        barRect.height -= 2;

		    Rect thumbRect = barRect.copy();
		    // how many lines? this becomes marker height
		    
		     int scrollLines = 1;
		     
		     if (lineCount > visibleLines)
		         scrollLines = lineCount - visibleLines;
		     
		     // The thumb shrinks by one pixel per hidden line and is kept between 4 pixels and the
		     // track height.
		     thumbRect.height -= scrollLines;
		     if (thumbRect.height < 4)
		         thumbRect.height = 4;
		
		     if (thumbRect.height > barRect.height)
	        thumbRect.height = barRect.height;
		 
		    // Each hidden line then gets travel * 100 / hidden hundredths of a pixel, so
		    // fractional steps add up.
		    int thumbTravel = (barRect.height - thumbRect.height);
		 
		    // how much available scroll region?
		    scrollLines = 1;
		     
		    if (lineCount > visibleLines)
		        scrollLines = lineCount - visibleLines;

		     // how many pixels between each page?
		     thumbTravel = (thumbTravel * 100) / scrollLines;
		
		    // E.g. a 48-pixel track with 20 lines and 5 visible gives a 33-pixel thumb, travel 15
		    // and a step of 100; at topLine 15 the thumb sits 15 pixels down, touching the bottom.
		    int thumbOffset = 0;
		     thumbOffset = topLine;		 	
		    thumbOffset *= thumbTravel;
		    thumbOffset = thumbOffset / 100;
		    thumbRect.y += thumbOffset;
		
			g.setColor(style.selectedFgColor);
		    g.fillRect(thumbRect.x, thumbRect.y, thumbRect.width, thumbRect.height);
	    }
	}
	
	private boolean keyMapped;
	public final void handleKey(int key)
	{
		if( keyMapped )
		{
			// translate raw key codes into actions
			switch( key )
			{
				case 65536:
					key = 134217728;
					break;
				case 262144:
					key = 268435456;
					break;
				case 1048576:
					key = 1073741824;
					break;
				case 16384:
					key = 536870912;
					break;
				case 131072:
					key = 67108864;
					break;					
			}
		}
		switch( key )
		{
		case 536870912: // down
	         // Scrolls only while lines remain below the window, and repaints through the parent
	         // screen when there is one.
	         if( topLine + visibleLines < lineCount )
	         {
	             topLine++;
	             if( this.parent != null )
	             {
	            	 this.parent.requestRepaint();
	             }
	         }
	         break;
	
		case 1073741824: // up
	         if( topLine > 0 )
	         {
	             topLine--;
	             if( this.parent != null )
	             {
	            	 this.parent.requestRepaint();
	             }
	         }
	         break;
		}
	}
	public final int getVisibleLines()
	{
		int titleHeight = 0;
		if( titleMode )
		{
			// Title mode reserves 10 pixels at the top before whole lines are counted.
			titleHeight = 10;
		}
		return (bounds.height - titleHeight) / (style.font.ascent + lineSpacing);
	}
}
