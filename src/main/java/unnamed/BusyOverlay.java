/*
 * Keeps one image centred on the layout area and draws it when painted; show sets the shared
 * visible flag and refreshes the view, and hide clears it and posts event 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BusyOverlay
{
  private static Image image;
  private static int x1;
  private static int y1;
  public static boolean visible = false;
  
  public static void setImage(Image img)
  {
    int w = img.getWidth();
    int h = img.getHeight();
    y1 = (GameView.getLayoutHeight()-h)>>1;
    // Halving with >>1 centres the image: a layout width of 128 and an image width of 40 give x1 =
    // 44.
    x1 = (GameView.getLayoutWidth()-w)>>1;
    image = img;
  }
  
  public static void paint(Graphics g)
  {
    if (image != null)
      g.drawImage(image, x1, y1, 0);
  }
  
  public static void hide()
  {
    visible = false;
    EventLoop.post(4, 0, 0);
  }
  
  public static void show()
  {
    visible = true;
    GameView.refresh();
  }
}
