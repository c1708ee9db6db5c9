/*
 * Paints a band at the top or bottom of a 128 by 149 area. Position 0 fills the space above the
 * component with a solid colour and draws the icon's frame 0 at its top edge; any other position
 * fills from its bottom edge down to 149.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StripeBackground extends Component implements GameConstants {

	public byte position;

	public StripeBackground(StackScreen screen, byte position) {
		super(screen);
		this.position = position;
	}

	public final void paint(Graphics graphics) {
		int top = this.bounds.y;
		int bottom = 0;
		if (this.visible) {
			if (this.position == 0) {
				if (top > 0) {
					graphics.setColor(-16378864);
					graphics.fillRect(0, 0, 128, top);
				}

				if (this.icon != null) {
					this.icon.drawFrame(graphics, 0, 0, top);
				}
			} else {
				bottom = this.bounds.y + this.bounds.height;
				int remaining;
				// Example: y 120 and height 20 give bottom 140, so a 9-pixel strip is filled; at
				// bottom 149 or lower nothing is filled.
				if ((remaining = 149 - bottom) > 0) {
					graphics.setColor(-16378864);
					graphics.fillRect(0, bottom, 128, remaining);
				}

				if (this.icon != null) {
					this.icon.drawFrame(graphics, 0, 0, this.bounds.y);
				}
			}

		}
	}

	public final void handleKey(int keys) {
		super.handleKey(keys);
	}
}
