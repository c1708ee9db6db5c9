package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item list widget with animated sprite markers on both sides of the selected row.
 */
public final class ItemList extends ItemList2 {

    /** Reference to the main application instance. */
    public PokerApp owner;

    /** Sprite sheet for the selection markers. */
    public SpriteSheet itemStyle;

    /** Width of a marker frame. */
    public int itemWidth;

    /** Height of each row (marker frame height). */
    public int itemHeight;

    /** Current animation frame of the selection markers. */
    public int selectedIndex2;

    /**
     * Constructor - initializes the marker sprite sheet and text style.
     */
    public ItemList(StackScreen screen) {
        super(screen);
        this.owner = game;
        this.itemStyle = new SpriteSheet();
        this.itemStyle.setImageFrames(this.owner.itemImage, 10);
        this.itemWidth = this.itemStyle.frameWidth;
        this.itemHeight = this.itemStyle.frameHeight;
        this.style.limit = -10066330;
        this.selectedIndex2 = 0;
        this.mapKeys = false;
    }

    /**
     * Paint the item list: scroll arrows, items with selection,
     * and markers on the selected item.
     */
    public final void paint(Graphics graphics) {
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();

        if (!visible) {
            return;
        }
        if (this.style.theme == null || this.items.size == 0) {
            return;
        }

        // Copy bounds into rect1 for positioning, shrink height to single item
        rect1.copyFrom(bounds);
        rect1.height = itemHeight;
        rect1.y += 7;

        // Draw scroll arrows
        paintScrollArrows(graphics);

        // Calculate visible range
        int end;
        if ((end = firstVisible + getVisibleItems()) > items.size - 1) {
            end = items.size;
        }

        rect2.copyFrom(rect1);
        rect2.y = rect1.y + 0;

        for (int index = firstVisible; index < end; index++) {
            String text = ((TextHistory) items.get(index)).current();

            if (index == selectedIndex) {
                // Highlighted row: fill, border and markers on both sides
                graphics.setColor(-15449047); // fill color
                graphics.fillRect(rect1.x, rect1.y, rect1.width, rect1.height);

                graphics.setColor(-475872); // selection accent color
                graphics.drawRect(rect1.x, rect1.y, rect1.width - 1, rect1.height - 1);

                // Marker frame on left side
                itemStyle.drawFrame(graphics, 0 + selectedIndex2 + 1, rect1.x - (itemWidth - 1), rect1.y);
                // Marker frame on right side
                itemStyle.drawFrame(graphics, 5 + selectedIndex2 + 1, rect1.x + rect1.width - 1, rect1.y);

                TextPainter.drawInBoundsWithFlags(graphics, text, rect2, this.style.theme,
                        this.style.style | 0x100, this.style.offsetX, this.style.textColor);
            } else if (((TextHistory) items.get(index)).enabled) {
                TextPainter.drawInBoundsWithFlags(graphics, text, rect2, this.style.theme,
                        this.style.style, this.style.backColor, this.style.textColor);
            } else {
                TextPainter.drawInBoundsWithFlags(graphics, text, rect2, this.style.theme,
                        this.style.style, this.style.limit, this.style.textColor);
            }

            // Move to next row
            rect1.y += itemHeight;
            rect2.y = rect1.y + 0;
        }

        // Paint selection overlay (arrows)
        paintSelection(graphics);
    }

    /**
     * Draw arrows at left and right edges if the selected item has history.
     */
    private void paintSelection(Graphics graphics) {
        int count;
        if ((count = items.size) > getVisibleItems()) {
            count = getVisibleItems();
        }
        int top = bounds.y + 7;
        int row = top + (this.style.theme.ascent >> 1);
        row++;

        for (int offset = 0; offset < count; offset++) {
            int index = firstVisible + offset;
            if (((TextHistory) items.get(index)).history.size > 1 && index == selectedIndex) {
                // Left arrow
                drawArrow(graphics, bounds.x + 1, row, 0, this.style.offsetX);
                // Right arrow
                drawArrow(graphics, bounds.x + bounds.width - 1, row, 1, this.style.offsetX);
            }
            row += itemHeight;
        }
    }

    /**
     * Calculate number of visible items based on available height.
     */
    public final int getVisibleItems() {
        return (bounds.height - headerHeight) / (itemHeight + lineSpacing);
    }
}
