/*
 * Shows a scrolling, selectable list of ListItems, one row per item, where each row may cycle
 * through several values. selectedIndex and firstVisible define a window of getVisibleItems rows,
 * which selectItem, selectNext and selectPrevious keep around the selection. handleKey maps keys
 * onto those moves and skips disabled items. paint draws the window, the scroll arrows and the
 * value arrows from the same state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListBox extends Component
{
	public ListBox(StackScreen parentScreen)
	{
		super(parentScreen);
		// Rows are spaced by the font ascent alone unless a caller raises lineSpacing later.
		super.lineSpacing = 0;
		selectedIndex = 0;
		wrap = false;
		mapKeys = true;
		highlightSelected = true;
		firstVisible = 0;
		pageScroll = false;
		headerHeight = 12;
		focusGated = false;
		scrollable = true;
		itemLimit = 0;
	}
	
	public int selectedIndex;
	public ObjectList items = new ObjectList();
	public boolean wrap;
	public boolean mapKeys;
	public boolean highlightSelected;
	public int firstVisible;
	public boolean pageScroll;
	public int headerHeight;
	public boolean focusGated;
	public boolean scrollable;
	public int itemLimit;
	
	public void paint(Graphics g)
	{
		super.paint(g);
		Rect renderBounds = new Rect();
		if( !this.visible ) return;
		if( style.font == null ) return;
		if( items.size == 0 ) return;

		// Without focusGated the selection is always drawn highlighted; with it, only while the
		// parent screen's focus is this list.
		boolean focused = true;
		if( focusGated )
		{
			if( super.parent.getFocus() == this )
			{
				focused = true;
			}
			else
			{
				focused = false;
			}
		}
		renderBounds.copyFrom(bounds);
		renderBounds.height = style.font.ascent;
		if(headerHeight > 0)
		{
			// The header shifts rows down by 7 pixels here and in paintValueArrows, while
			// getVisibleItems reserves the full headerHeight.
			renderBounds.y += 7;            
		}
		paintScrollArrows(g);
		int end = firstVisible + getVisibleItems();
		// Clamps the window to the end of the list; e.g. 5 items, firstVisible 2 and 4 visible
		// rows give 6, which is cut to 5.
		if (end > items.size - 1)
		{
		    end = items.size;
		}
		for (int i = firstVisible; i < end; i++)
		{   
		    String txt = ((ListItem) items.get(i)).current();
		    if (i == selectedIndex && focused)
		    {
		        if (highlightSelected)
		        {
		        	g.setColor(style.selectedBgColor);
		            g.fillRect(renderBounds.x, renderBounds.y,
		                    renderBounds.width, renderBounds.height);
		        }
		        // The selected row adds the 0x1000000 flag bit, which BitmapFont's width methods
		        // count as one extra pixel per character.
		        TextPainter.drawInBoundsWithBackground(g, txt,
		                renderBounds,
		                style.font,
		                style.flags | 0x1000000,
		                style.selectedFgColor, style.bgColor);
		    }
		    else
		    {
		        if (((ListItem) items.get(i)).enabled)
		        {
		            TextPainter.drawInBoundsWithBackground(g, txt,
		                renderBounds,
		                style.font,
		                style.flags,
		                style.fgColor, style.bgColor);
		        }
		        else
		        {
		            TextPainter.drawInBoundsWithBackground(g, txt,
		                renderBounds,
		                style.font,
		                style.flags,
		                style.disabledFgColor, style.bgColor);
		        }
		    }
		    // Each row advances by its own item's font ascent; that font was copied from the list
		    // style when the item was added.
		    renderBounds.y += (((ListItem) items.get(i)).colors.font.ascent + super.lineSpacing);
		}    	
		
		paintValueArrows(g, focused);
	}
	
	public final void paintValueArrows(Graphics g, boolean focused)
	{
	    int end = items.size;
	    if(end > getVisibleItems())
	    {
	    	end = getVisibleItems();
	    }
	    // Rows sit rowHeight apart; with ascent 10, lineSpacing 0 and a header, row 2's arrows are
	    // centred at bounds.y + 20 + 5 + 7 = bounds.y + 32.
	    int rowHeight = (style.font.ascent + super.lineSpacing);
	    int yOffset =  (headerHeight != 0) ? 7 : 0;
	    for(int i = 0; i < end; i++)
	    {
	        int rowIndex = firstVisible + i;
	        ListItem row = (ListItem) items.get(rowIndex);
	        // Arrows on both edges mark only rows that have more than one value to cycle.
	        if (row.values.size > 1)
	        {
	            int arrowColor;
	            if (rowIndex == selectedIndex && focused)
	            {
	            	arrowColor = style.selectedFgColor;
	            }
	            else
	            {
	                arrowColor = style.fgColor;
	            }
	            drawArrow(g, bounds.x + 1,
	                    bounds.y + (rowHeight * i) + (style.font.ascent >> 1) + yOffset,
	                    0, arrowColor);

	            drawArrow(g, bounds.x + bounds.width - 1,
	                    bounds.y + (rowHeight * i) + (style.font.ascent >> 1) + yOffset,
	                    1, arrowColor);
	        }
	    }
	}
	public final void paintScrollArrows(Graphics g)
	{
	    int visItem = getVisibleItems();
	    // The top arrow shows when the list overflows and either rows are hidden above or wrapping
	    // is on.
	    if ((firstVisible > 0 || wrap) && visItem < items.size)
	    {
	        drawArrow(g, bounds.x + bounds.width / 2,
	                bounds.y + 2, 2, style.fgColor);
	    }
	    if(scrollable)
	    {
	        if ((firstVisible + visItem < items.size || wrap) && visItem < items.size)
	            drawArrow(g, bounds.x + bounds.width / 2,
	                    bounds.y + bounds.height - 4, 3, style.fgColor);
	    }
	    else
	    {
	        // When the list is not scrollable, the bottom arrow also needs selectedIndex below
	        // itemLimit - 1; with the default itemLimit of 0 it never shows for a non-negative
	        // selection.
	        if ((firstVisible + visItem < items.size || wrap)
	                && visItem < items.size)
	        	if(selectedIndex < itemLimit - 1)
	        		drawArrow(g, bounds.x + bounds.width / 2,
	    	                bounds.y + bounds.height - 4, 3, style.fgColor);
	    }	
	}
	
	public final void selectItem(int index)
	{
		int itemsNum = items.size;
        int visItem = getVisibleItems();
        // An index at or past the end leaves the selection unchanged but still clamps the window
        // and repaints.
        if(index < itemsNum)
        {
            selectedIndex = index;
            // Keeps the selection inside the window: with 4 visible rows and firstVisible 0,
            // selecting 6 gives firstVisible 3, showing rows 3 to 6.
            if((selectedIndex - firstVisible) >= visItem)
            {
                firstVisible = (selectedIndex - visItem) + 1;
            }
            else if(firstVisible > selectedIndex)
            {
                firstVisible = selectedIndex;
            }
        }
        if(firstVisible < 0)
        {
            firstVisible = 0;
        }
        requestRepaint();				
	}
	public final void selectNext()
	{
		int size = items.size;
		int visibleItems = getVisibleItems();
		if (++selectedIndex >= size)
		{
			if (!wrap)
			{
				// select last item
				selectedIndex = size - 1;
				// Without wrap the selection stays on the last item and the window ends on it;
				// this goes negative when all items fit, and the value is clamped to 0 below.
				firstVisible = size - visibleItems;
			}
			else
			{
				selectedIndex = 0;
				firstVisible = 0;
			}
		}
		else if ((selectedIndex - firstVisible) >= visibleItems)
		{
			firstVisible = (selectedIndex - visibleItems) + 1;
		}
		if (firstVisible < 0)
		{
			firstVisible = 0;
		}
		requestRepaint();
	}
	public final void selectPrevious()
	{
		selectedIndex--;
		if(selectedIndex < 0 && !wrap)
		{
			selectedIndex = 0;
		}
		// Moving above the window scrolls it up one row; at the top this makes firstVisible -1,
		// which the wrap branch below uses as its cue.
		if (selectedIndex < firstVisible)
		{
			firstVisible--;
		}
		if(selectedIndex < 0)
		{
			selectedIndex = items.size - 1;
		}
		if(firstVisible < 0 && wrap)
		{
			// A wrapped selection puts the last item on the bottom row: with 10 items and 4
			// visible, moving up from 0 selects 9 and sets firstVisible to 6.
			firstVisible = (selectedIndex + 1) - getVisibleItems();
            if(firstVisible < 0)
            {
                firstVisible = 0;
            }
		}
		if(firstVisible < 0 && !wrap)
		{
			firstVisible = 0;
		}
		requestRepaint();
	}
	public final void handleKey(int key)
	{
	    int itemsNum;
	    // Raw codes are translated into the action codes handled below; any other code passes
	    // through unchanged.
	    if (mapKeys)
	    {
	        // translate raw key codes into list actions
	        switch (key)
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
	    
		if( items.size == 0 ) return;
		int liOldSel = selectedIndex;
		int liOldFirst = firstVisible;
	    switch (key)
	    {
	        case 536870912: // down
	            // Steps at most items.size times until an enabled item is found; if none is found,
	            // the previous selection and window are restored.
	            for (int i = 0; i < items.size; i++)
	            {
	            	selectNext();
	                if(((ListItem) items.get(selectedIndex)).enabled)
	                {
	                	break;
	                }
	            }
	            if(!((ListItem) items.get(selectedIndex)).enabled)
	            {
	            	selectedIndex = liOldSel;
	            	firstVisible = liOldFirst;
	            }
	        	break;
	    
	        case 1073741824: // up
	        	for (int i = 0; i < items.size; i++)
	            {
	            	selectPrevious();
	                if(((ListItem) items.get(selectedIndex)).enabled)
	                {
	                	break;
	                }
	            }
	            if(!((ListItem) items.get(selectedIndex)).enabled)
	            {
	            	selectedIndex = liOldSel;
	            	firstVisible = liOldFirst;
	            }
		        else if(selectedIndex >= 1)
		        {
		        	// If the row above the new selection is disabled and out of view, the window
		        	// moves up one row so that row is shown.
		        	if(!((ListItem) items.get(selectedIndex-1)).enabled && firstVisible >= selectedIndex)
		        	{
		                firstVisible = selectedIndex-1;
		        	}
		        }
	        	break;
	        case 268435456: // left
	            // Without pageScroll, left and right cycle the selected item's values instead of
	            // moving; the early return skips the paging logic.
	            if(!pageScroll)
	            {
	                ((ListItem) items.get(selectedIndex)).next();
	                requestRepaint();
	                return;
	            }
	            // Paging moves by the visible row count minus one; wrap is cleared during the loop
	            // so a page stops at the first item rather than wrapping.
	            if(wrap)
	            {
	            	wrap = false;
	                itemsNum = getVisibleItems() - 1;
		            for (int i = 0; i < itemsNum; i++)
		            {
		                selectPrevious();
		            }
	                wrap = true;
	            }
	            else
	            {
	            	itemsNum = getVisibleItems() - 1;
	            	for (int i = 0; i < itemsNum; i++)
		            {
		                selectPrevious();
	            	}
	            }
	        	break;
	        case 134217728: // right
	            if(!pageScroll)
	            {
	            	
	                ((ListItem) items.get(selectedIndex)).previous();
	                requestRepaint();
	                return;
                }
	            // Same paging downward, which stops at the last item while wrap is off.
	            if(wrap)
	            {
	            	wrap = false;
		            itemsNum = getVisibleItems() - 1;
		            for (int i = 0; i < itemsNum; i++)
		            {
		                selectNext();
		            }
		            wrap = true;
	            }
	            else
	            {
		            itemsNum = getVisibleItems() - 1;
		            for (int i = 0; i < itemsNum; i++)
		            {
		                selectNext();
		            }
	            }
	        	break;
	        case 67108864: // select
	        	break;
	    }					
	}
	public ListItem addItem(String msg)
	{
		ListItem item = new ListItem();
		// The item takes a copy of the list's current style and starts with msg as its only value.
		item.colors.copyFrom(style);
		item.values.add(msg);
		items.add(item);
		return item;
	}	
	public ListItem addItem(String msg, int id)
	 {
		ListItem item = new ListItem();
		item.colors.copyFrom(style);
		item.values.add(msg);
		item.id = id;
		items.add(item);
		return item;
	}
	
	public int getVisibleItems()
	{
		// Counts the rows that fit below the header: height 60, header 12, ascent 10 and spacing 2
		// give 48 / 12 = 4.
		return (bounds.height - headerHeight) / (style.font.ascent + super.lineSpacing); 
	}
	public final ListItem getItem(int index)
	{
		return (ListItem) items.elements[index];
	}
	public final ListItem getSelectedItem()
	{
		return (ListItem) items.elements[selectedIndex];
	}	
	public final int getSelectedId()
	{
	    ListItem item = (ListItem) items.elements[selectedIndex];
	    return item.id;
	 }
	public final ListItem findItemById(int id)
	{
	    // Linear search; returns the first item whose id matches, or null.
	    for( int i=0; i < items.size; i++ )
	    {
	        ListItem item = (ListItem) items.elements[i];
	        if( item.id == id )
	        	return item;
	    }
	    return null;    
	 }
	public final void selectFirstEnabled()
	{
		// Selects the lowest-indexed enabled item; if none is enabled, nothing changes and no
		// repaint is requested.
		for( int index=0; index<items.size; index++ )
		{
			ListItem item = (ListItem) items.get(index);
			if( item.enabled )
			{
				selectItem(index);
				return;
			}
		}
	} 	
	
}
