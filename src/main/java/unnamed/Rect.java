/*
 * Mutable integer rectangle holding position and size, with copying, filling and debug text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect {

    public int x;

    public int y;

    public int width;

    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    private void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    public final void copyFrom(Rect other) {
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
    }
    
    /**
     * Returns a new, separate Rect, so later changes to either one do not affect the other.
     */
    public final Rect copy() {
        Rect result = new Rect();
        result.copyFrom(this);
        return result;
    }
    
    public final void fill(Graphics g) {
        // Fills with the graphics context's current color, clip and translation.
        g.fillRect(this.x, this.y, this.width, this.height);
    }
    
    public final String toString() {
        StringBuffer s = new StringBuffer();
        s.append("x= ").append(x).append(" y= ").append(y);
        // Example: x 1, y 2, width 3, height 4 gives "x= 1 y= 2 w= 3 h= 4".
        s.append(" w= ").append(width).append(" h= ").append(height);
        return s.toString();
    }
}
