package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoOverlay
{
  private static Image image;
  private static int x1;
  private static int y1;
  public static boolean visible = false;
  
  public static void setImage(Image i)
  {
    int w = i.getWidth();
    int h = i.getHeight();
    y1 = (GameView.getLayoutHeight()-h)>>1;
    x1 = (GameView.getLayoutWidth()-w)>>1;
    image = i;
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
