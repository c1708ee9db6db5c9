package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item list widget with animated sprite markers on both sides of the selected row.
 */
public final class ItemList extends ListBox {

    /** Reference to the main application instance. */
    public PokerApp owner;

    /** Sprite sheet for the selection markers. */
    public SpriteSheet markers;

    /** Width of a marker frame. */
    public int markerWidth;

    /** Height of each row (marker frame height). */
    public int itemHeight;

    /** Current animation frame of the selection markers. */
    public int markerFrame;

    /**
     * Constructor - initializes the marker sprite sheet and text style.
     */
    public ItemList(StackScreen screen) {
        super(screen);
        // The sheet is cut from owner.markerImage, so that image must be loaded before any
        // ItemList is built.
        this.owner = game;
        this.markers = new SpriteSheet();
        // Ten frames in the sheet. With markerFrame in 0..3, paint draws frames 1-4 on the left
        // and 6-9 on the right. Frames 0 and 5 are never drawn here.
        this.markers.setImageFrames(this.owner.markerImage, 10);
        this.markerWidth = this.markers.frameWidth;
        this.itemHeight = this.markers.frameHeight;
        this.style.disabledFgColor = -10066330;
        this.markerFrame = 0;
        this.mapKeys = false;
    }

    /**
     * Paint the item list: scroll arrows, items with selection,
     * and markers on the selected item.
     */
    public final void paint(Graphics graphics) {
        Rect rowRect = new Rect();
        Rect textRect = new Rect();

        if (!visible) {
            return;
        }
        // Also protects paintSelection, which reads style.font.ascent.
        if (this.style.font == null || this.items.size == 0) {
            return;
        }

        // Copy bounds into rowRect for positioning, shrink height to single item
        rowRect.copyFrom(bounds);
        // Each row is exactly one marker frame tall, so the markers fill the row height.
        rowRect.height = itemHeight;
        // paintSelection uses the same 7-pixel offset below bounds.y. Change both together or the
        // arrows stop lining up with the rows.
        rowRect.y += 7;

        // Draw scroll arrows
        paintScrollArrows(graphics);

        // Calculate visible range
        int end;
        // end is exclusive. Example: size 5, firstVisible 2, visible 3 gives 5 > 4, so end = 5 and
        // rows 2-4 are drawn.
        if ((end = firstVisible + getVisibleItems()) > items.size - 1) {
            end = items.size;
        }

        textRect.copyFrom(rowRect);
        textRect.y = rowRect.y + 0;

        for (int index = firstVisible; index < end; index++) {
            String text = ((ListItem) items.get(index)).current();

            if (index == selectedIndex) {
                // Highlighted row: fill, border and markers on both sides
                graphics.setColor(-15449047); // fill color
                // Fill and border are drawn first, then the markers. The left marker sits so its
                // last column overlaps the row's left pixel; the right marker starts on the row's
                // last pixel.
                graphics.fillRect(rowRect.x, rowRect.y, rowRect.width, rowRect.height);

                graphics.setColor(-475872); // selection accent color
                graphics.drawRect(rowRect.x, rowRect.y, rowRect.width - 1, rowRect.height - 1);

                // Marker frame on left side
                markers.drawFrame(graphics, 0 + markerFrame + 1, rowRect.x - (markerWidth - 1), rowRect.y);
                // Marker frame on right side
                markers.drawFrame(graphics, 5 + markerFrame + 1, rowRect.x + rowRect.width - 1, rowRect.y);

                TextPainter.drawInBoundsWithBackground(graphics, text, textRect, this.style.font,
                        this.style.flags | 0x100, this.style.selectedFgColor, this.style.bgColor);
            } else if (((ListItem) items.get(index)).enabled) {
                TextPainter.drawInBoundsWithBackground(graphics, text, textRect, this.style.font,
                        this.style.flags, this.style.fgColor, this.style.bgColor);
            } else {
                TextPainter.drawInBoundsWithBackground(graphics, text, textRect, this.style.font,
                        this.style.flags, this.style.disabledFgColor, this.style.bgColor);
            }

            // Move to next row
            rowRect.y += itemHeight;
            textRect.y = rowRect.y + 0;
        }

        // Paint selection overlay (arrows)
        paintSelection(graphics);
    }

    /**
     * Draw arrows at left and right edges if the selected item has several values.
     */
    private void paintSelection(Graphics graphics) {
        int count;
        // At most one screenful of rows is scanned, starting from firstVisible.
        if ((count = items.size) > getVisibleItems()) {
            count = getVisibleItems();
        }
        int top = bounds.y + 7;
        // The arrow is centred at half the font ascent plus one pixel below the row top.
        int row = top + (this.style.font.ascent >> 1);
        row++;

        for (int offset = 0; offset < count; offset++) {
            int index = firstVisible + offset;
            // Arrows appear only on the selected row, and only when its item has more than one
            // value to cycle.
            if (((ListItem) items.get(index)).values.size > 1 && index == selectedIndex) {
                // Left arrow
                drawArrow(graphics, bounds.x + 1, row, 0, this.style.selectedFgColor);
                // Right arrow
                drawArrow(graphics, bounds.x + bounds.width - 1, row, 1, this.style.selectedFgColor);
            }
            // Rows advance by itemHeight, as in paint, so each arrow stays on its row.
            row += itemHeight;
        }
    }

    /**
     * Calculate number of visible items based on available height.
     */
    public final int getVisibleItems() {
        // Integer division drops a partial row. Example: height 42, header 0, itemHeight 9,
        // spacing 1 gives 42 / 10 = 4 rows.
        return (bounds.height - headerHeight) / (itemHeight + lineSpacing);
    }
}
