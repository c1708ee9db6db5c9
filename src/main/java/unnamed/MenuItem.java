/*
 * A component that paints either a label on its background colour or frame 0 of an image, with the
 * label drawn over the image only when requested.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem extends Component {

   public String label;
   public Command command;
   public boolean positive;
   public boolean labelOverIcon;

   /**
    * Built without a screen; labelOverIcon is stored only when an image is given, so without an
    * image it stays false and the label is always drawn.
    */
   public MenuItem(String label, boolean positive, Image image, boolean labelOverIcon) {
      super(null);
      this.label = label;
      this.positive = positive;
      if(image != null) {
         this.icon = new SpriteSheet();
         this.icon.setImage(image);
         this.labelOverIcon = labelOverIcon;
      }

   }

   public final void paint(Graphics graphics) {
      // Nothing is painted while a Command is attached.
      if(this.command == null) {
         if(this.icon == null) {
            if(!this.style.transparent) {
               graphics.setColor(this.style.bgColor);
               this.bounds.fill(graphics);
            }
         } else {
            this.icon.drawFrame(graphics, 0, this.bounds.x, this.bounds.y);
            if(!this.labelOverIcon) {
               return;
            }
         }

         TextPainter.drawInBounds(graphics, this.label, this.bounds, this.style.font, this.style.flags, this.style.fgColor);
      }
   }
}
