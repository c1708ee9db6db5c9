/*
 * Draws single frames from an image whose frames are stacked vertically at full image width. Each
 * frame's height is the image height divided by the frame count, so setImage or setImageFrames
 * must run before drawFrame is useful.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    public Image image = null;
    public int frames;
    public int offset = 0;
    public int frameWidth = 0;
    public int frameHeight = 0;

    public final void setImage(Image img) {
        image = img;
        setFrames(1);
    }

    public final void setImageFrames(Image img, int f) {
        image = img;
        frames = f;
        frameWidth = image.getWidth();
        // For example, a 64-pixel-tall image with 4 frames gives frames 16 pixels high.
        frameHeight = image.getHeight() / frames;
    }

    public final void setFrames(int f) {
        frames = f;
        frameWidth = image.getWidth();
        frameHeight = image.getHeight() / frames;
    }

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        // Frame n is the slice starting at y = n * frameHeight, so frame 2 of 16-pixel frames
        // starts at y 32.
        if (image != null)
            g.drawRegion(image, 0, (frame * frameHeight), frameWidth, frameHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
