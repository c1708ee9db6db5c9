package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The message box: a bordered panel with wrapped, centred text that sizes
 * and places itself above the soft-key bar each time it is shown.
 */
public final class MessageBox extends TextArea
{
    private int savedRight = -1;
    private int savedLeft = -1;
    /** Shown by setShown, with the screen's soft keys saved (show() alone only sets the text). */
    private boolean shown;

    public MessageBox(StackScreen parent, boolean titleMode)
    {
        super(parent);
        this.titleMode = titleMode;
        style.font = ((PokerApp)GameView.instance).fonts[0];
        style.bgColor = 0xff063510;
        style.transparent = false;
        style.fgColor = -1;
        style.selectedBgColor = 0xfff8bd20;
        style.selectedFgColor = -1;
        style.flags = 0x10000;
        padding = 4;
        scrollBarWidth = 0;
        visible = false;
    }

    /** Shows {@code text} ('\n' breaks lines) in the box. */
    public final void show(String text)
    {
        // Set the full size first so setText wraps to a width of 120 and lineCount counts those
        // lines.
        setBounds(4, 0, 120, 126);
        setText(text);
        // Example: 3 lines, ascent 10, spacing 0, padding 4 gives 30 + 8 + 2 = 40, placed at y
        // (128 - 40) >> 1 = 44.
        int h = lineCount * (style.font.ascent + lineSpacing) + padding * 2 + 2;
        if(h > 126)
            h = 126;
        setBounds(4, 128 - h >> 1, 120, h);
        visible = true;
        requestRepaint();
    }

    /** Shows or hides the box; while shown, the soft keys are {@code right} and {@code left}, then the screen's again. */
    public final void setShown(boolean show, int right, int left)
    {
        // Save the soft keys only on the first show, so showing again does not save the box's own
        // keys in their place.
        if(show && !shown)
        {
            savedRight = CommandManager.getRightSlot();
            savedLeft = CommandManager.getLeftSlot();
        }
        if(show)
            PokerApp.setSoftkeys(right, left);
        else
        if(shown)
            PokerApp.setSoftkeys(savedRight, savedLeft);
        visible = shown = show;
    }

    public final void paint(Graphics g)
    {
        if(!visible)
            return;
        super.paint(g);
        g.setColor(style.selectedBgColor);
        // The border is drawn one pixel inside the bounds, so the rectangle fits the width and
        // height.
        g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }
}
