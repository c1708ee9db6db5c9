/*
 * Shows up to five columns of text cells as a vertical list whose height in rows comes from the
 * font ascent. count holds the length of the longest column, scrollPos the first visible row, and
 * selected the highlighted row in cursor mode. Keys move either the selection, which drags the
 * view along, or the view alone in scroll mode. paint lays out one rect per column and steps each
 * one down as it draws that column's rows, taking each cell's text and colours from shared fields
 * filled by loadCell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends Component {

    public int scrollPos = 0;
    public int selected = 0;
    public int count = 0;
    public int columns = 1;
    public boolean cursorMode = true; /* False for scroll mode, true for cursor mode. */

    /**
     * Item lists for each column; only the first columns entries are laid out and drawn.
     */
    public ObjectList cells[] = new ObjectList[5];
    public int xs[];
    public int widths[];
    public int itemCounts[];
    public int pageSize;
    public Rect[] rects = new Rect[5];

    public String text;
    public int flags;
    public int fgColor, bgColor;
    public boolean remapKeys = false;

    public ScrollList(StackScreen s) {
        super(s);

        for (int i = 0; i < 5; i++)
            cells[i] = new ObjectList();

        for (int i = 0; i < 5; i++)
            rects[i] = new Rect();

        xs = new int[5];
        widths = new int[5];
        itemCounts = new int[5];
        // Cached visible row count, refreshed whenever the bounds change.
        pageSize = pageCount();
    }

    public final boolean addItem(int column, String text) {
        TableCell s = new TableCell();
        s.colors.copyFrom(style);
        s.label = text;
        s.enabled = true;
        // A column of 5 or more is rejected after the cell is built, and nothing is stored.
        if (column >= 5)
            return false;
        cells[column].add(s);
        itemCounts[column] = cells[column].size;
        // count only grows here; only clear lowers it.
        for (int i2 = 0; i2 < 5; i2++) {
            int c = itemCounts[i2];
            if (c > count)
                count = c;
        }
        return true;
    }

    public final void clear() {
        for (int i = 0; i < 5; i++) {
            cells[i].clear();
            itemCounts[i] = 0;
        }
        count = 0;
        selected = 0;
        scrollPos = 0;
    }

    public final void handleKey(int key) {
        /* Map raw key codes onto the list's own actions. */
        if (remapKeys) {
            // With remapping on, five incoming codes are turned into other codes, and only the two
            // handled below cause movement.
            switch (key) {
                case 16384:
                    key = 536870912;
                    break;
                case 65536:
                    key = 134217728;
                    break;
                case 131072:
                    key = 67108864;
                    break;
                case 262144:
                    key = 268435456;
                    break;
                case 1048576:
                    key = 1073741824;
                    break;
            }
        }
        switch (key) {
            case 536870912:
                moveForward();
                break;
            case 1073741824:
                moveBack();
                break;
        }
    }

    private void moveBack() {
        if (cursorMode) {
            if (selected > 0) {

                // When the selection is on the top visible row, the view scrolls up with it. For
                // example, scrollPos 3 and selected 3 become 2 and 2.
                if (selected == scrollPos)
                    scrollPos--;

                selected--;
            }
        } else {
            if (scrollPos > 0)
                scrollPos--;
        }
        requestRepaint();
    }

    private void moveForward() {
        if (cursorMode) {
            if ((selected + 1) < count) {
                selected++;

                // With pageSize 4, scrollPos 0 and selected moving from 3 to 4, the test 0 + 4 - 1
                // < 4 holds, so scrollPos becomes 1 and the selection stays visible.
                if ((scrollPos + pageSize - 1) < selected)
                    scrollPos++;
            }
        } else {
            // In scroll mode the view stops once the last row is on the last visible line.
            if ((scrollPos + pageSize) < count)
                scrollPos++;
        }
        requestRepaint();
    }

    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        layoutCells(x, w);
    }

    public final void setBounds(Rect bounds) {
        super.setBounds(bounds);
        layoutCells(bounds.x, bounds.width);
    }

    private void layoutCells(int x, int w) {
        int runningX = x;
        int colW;
        // columns is forced to at least 1 so the width division below never divides by zero.
        if (columns < 1)
            columns = 1;

        // Columns get equal integer widths and any remainder is left unused. For example, w = 100
        // with 3 columns gives 33 each, starting at x, x+33 and x+66.
        colW = w / columns;
        for (int i = 0; i < columns; i++) {
            xs[i] = runningX;
            runningX += colW;
            widths[i] = colW;
        }
        pageSize = pageCount();
    }

    /**
     * Results go into the shared fields text, flags, fgColor and bgColor. A row beyond the
     * column's length leaves them unchanged, and a null item only blanks text and keeps the
     * previous colours.
     */
    private void loadCell(int column, int pos) {
        TableCell s = null;
        if (pos < itemCounts[column]) {
            Object obj = cells[column].get(pos);
            if (obj != null)
                s = (TableCell) obj;
            else {
                text = "";
                return;
            }
            flags = s.colors.flags;

            // Selection colours apply only in cursor mode.
            if (pos == selected && cursorMode) {
                fgColor = s.colors.selectedFgColor;
                bgColor = s.colors.selectedBgColor;
            } else {
                fgColor = s.colors.fgColor;
                bgColor = s.colors.bgColor;
            }
            text = s.label;
        }
    }

    public final void paint(Graphics g) {

        super.paint(g);

        if (!visible)
            return;

        if (style.font != null && count != 0) {
            int cellH = style.font.ascent;
            for (int column = 0; column < columns; column++) {

                rects[column].x = xs[column];
                rects[column].y = bounds.y;
                rects[column].width = widths[column];
                rects[column].height = cellH;
            }

            // For example, count 10, scrollPos 8 and 4 visible rows give 12, which is clamped to
            // 10.
            int endPos = scrollPos + pageCount();
            if (endPos > (count - 1))
                endPos = count;

            for (int row = scrollPos; row < endPos; row++)
                for (int column = 0; column < columns; column++) {
                    if (row < itemCounts[column]) {

                        loadCell(column, row);
                        TextPainter.drawInBoundsWithBackground(g, text, rects[column],
                                this.style.font, flags, fgColor, bgColor);
                        // Each column's rect moves down only when that column had a cell in this
                        // row, so shorter columns stop early.
                        rects[column].y += cellH;
                    }
                }
            drawArrows(g);
        }
    }

    private int pageCount() {
        // Uses integer division, so a partial last row does not count.
        return (bounds.height / style.font.ascent);
    }

    private void drawArrows(Graphics g) {
        int pc = pageCount();
        // No arrows are drawn when every row fits in view.
        if (pc >= count)
            return;

        if (scrollPos > 0)
            drawArrow(g, bounds.x + bounds.width - 6, bounds.y + bounds.height - 12,
                    2, style.fgColor);
        if ((scrollPos + pageSize) < count)
            drawArrow(g, bounds.x + bounds.width - 6, bounds.y + bounds.height - 4,
                    3, style.fgColor);
    }
}
