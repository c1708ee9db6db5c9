/*
 * A one-line label that stores its text width on each setText, so fitsWithin compares without
 * measuring again; setTruncatedText builds a shortened text that fits a given width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Component {

   public String text;
   /**
    * Measured with the font and flags in effect at setText; changing them later leaves this value
    * stale until setText runs again.
    */
   public int textWidth;

   public TextLabel(StackScreen screen) {
      super(screen);
      this.text = "";
      this.textWidth = 0;
   }

   public final void setText(String text) {
      this.text = text;
      this.measureText();
   }

   private void measureText() {
      this.textWidth = this.style.font.getStringWidth(this.text, this.style.flags);
   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
      if(this.visible) {
         TextPainter.drawInBoundsWithBackground(graphics, this.text, this.bounds, this.style.font, this.style.flags, this.style.fgColor, this.style.bgColor);
      }

   }

   public final boolean fitsWithin(int width) {
      return this.textWidth <= width;
   }

   // shortens the name with "..." until the combined text is narrower than maxWidth
   public final void setTruncatedText(String name, int maxWidth, String extra, boolean extraAfter) {
      String candidate = null;
      // Names of three characters or fewer are left alone, and the current text stays as it was.
      if(name.length() <= 3) {
         return;
      }

      // Tries name lengths from two short of full down to 2; for "Player7" the first try is
      // "Playe..." plus extra. If no try fits, the 2-character version is kept.
      for(int length = name.length() - 2; length > 1; --length) {
         if(extraAfter) {
            candidate = name.substring(0, length) + "..." + extra;
         } else {
            candidate = extra + name.substring(0, length) + "...";
         }

         if(this.style.font.getStringWidth(candidate, this.style.flags) < maxWidth) {
            break;
         }
      }

      this.setText(candidate);
   }
}
