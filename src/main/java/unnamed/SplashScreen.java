package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated splash/logo screen shown at startup.
 * Slides the banner in below the logo, then shakes the logo halves,
 * and replaces itself with the next screen when finished.
 *
 * A timer advances the animation frames and requests repaints.
 */
public final class SplashScreen extends StackScreen {

  /** Logo image. */
  private Image logo;

  /** Banner text image. */
  private Image banner;

  /** Logo image width. */
  private int logoWidth;
  /** Logo image height. */
  private int logoHeight;
  /** Half-width of logo. */
  private int halfLogoWidth;

  /** Global completion flag -- set when animation finishes. */
  private static boolean finished = false;

  /** Whether the initial banner slide-in is complete. */
  private boolean slideDone;

  /** Current shake animation step. */
  private int shakeStep;

  /** Per-frame offset values for the shake animation (12 entries). */
  private int[] shakeOffsets = {
      5, 1, 2, 4, 1, 2, 1, 3, 2, 1, 2, 1
  };

  /** Banner X position during slide-in. */
  private int bannerX;
  /** Banner target X (center). */
  private int bannerTargetX;
  /** Banner image width. */
  private int bannerWidth;

  /** Screen dimensions cached. */
  private int layoutWidth;
  private int layoutHeight;

  /**
   * Constructor.
   *
   * @param logoImage   the logo image
   * @param bannerImage the banner text image
   */
  public SplashScreen(Image logoImage, Image bannerImage) {
    super(null);
    this.layoutWidth = GameView.getLayoutWidth();
    this.layoutHeight = GameView.getLayoutHeight();
    this.logo = logoImage;
    this.banner = bannerImage;
    this.slideDone = false;
    this.logoWidth = this.logo.getWidth();
    this.logoHeight = this.logo.getHeight();
    this.halfLogoWidth = this.logoWidth >> 1;
    this.bannerWidth = this.banner.getWidth();
  }

  /**
   * Check if splash animation is finished.
   *
   * @return true when animation should transition out
   */
  public static boolean isFinished() {
    return finished;
  }

  /**
   * Paint the splash screen: clear screen, draw logo and sliding banner.
   */
  public final void paint(Graphics graphics) {
    graphics.setColor(329778);
    graphics.fillRect(0, 0, this.layoutWidth, this.layoutHeight);

    // x centres a half-width piece: a 128-wide layout with a 64-wide logo gives half 32 and x = 64
    // - 16 = 48.
    int x = (this.layoutWidth >> 1) - (this.halfLogoWidth >> 1);
    int y = (this.layoutHeight >> 1) - (this.logoHeight >> 1);

    // Initialize banner position on first paint
    if (this.bannerX == 0) {
      // Zero marks the banner position as unset. It starts just off the right edge, and the target
      // centres it.
      this.bannerX = this.layoutWidth;
      this.bannerTargetX = (this.layoutWidth >> 1) - (this.bannerWidth >> 1);
    }

    // Draw left half of logo
    graphics.setClip(x, y, this.halfLogoWidth, this.logoHeight);
    // The clip limits this draw to the logo's left half at x.
    graphics.drawImage(this.logo, x, y, Graphics.TOP | Graphics.LEFT);

    if (this.slideDone) {
      if (shakeStep < this.shakeOffsets.length) {
        // Draw the right half shifted by the current offset
        graphics.setClip(x + this.shakeOffsets[this.shakeStep], y,
                this.halfLogoWidth, this.logoHeight);
        // The right half is drawn over the same spot, shifted right by the offset, and then again
        // shifted left. With offset 5 and x 48 the copies start at 53 and 43.
        graphics.drawImage(this.logo, x - this.halfLogoWidth
                + this.shakeOffsets[this.shakeStep], y, Graphics.TOP | Graphics.LEFT);

        int mirrorX = x - this.shakeOffsets[this.shakeStep];
        graphics.setClip(mirrorX, y, this.halfLogoWidth, this.logoHeight);
        graphics.drawImage(this.logo, mirrorX - this.halfLogoWidth, y,
                Graphics.TOP | Graphics.LEFT);
      } else {
        // Set only after all 12 offsets have been shown. The flag is static, so it stays true for
        // any later SplashScreen.
        finished = true;
      }
    } else {
      // Slide banner in from right
      this.bannerX -= 15;
      // 15 pixels per paint. Example: layout 128, banner 100 gives target 14. The positions run
      // 113, 98 … 23, 8, and the eighth paint clamps to 14.
      if (this.bannerX < this.bannerTargetX) {
        this.bannerX = this.bannerTargetX;
        this.slideDone = true;
        // onTimer also increments shakeStep during the slide, so it is reset here to start the
        // shake from offset 0.
        this.shakeStep = -1; // will become 0 on next timer tick
      }
    }

    // Draw banner text below logo
    graphics.setClip(0, 0, this.layoutWidth, this.layoutHeight);
    // The banner is skipped while it is fully off the right edge.
    if (this.bannerX < this.layoutWidth) {
      graphics.drawImage(this.banner, this.bannerX,
              y + this.logoHeight + 5, Graphics.TOP | Graphics.LEFT);
    }

    // Cleared after drawing, so update() only refreshes again when requestRepaint() is called.
    this.repaintPending = false;
  }

  /**
   * Start the splash timer when shown.
   */
  public final void onShow() {
    Scheduler timer;
    (timer = Scheduler.getInstance(1)).target = this;
    // Timer 1 ticks every 150 ms, so the 12 shake steps take about 1.8 s.
    timer.schedule(150L, true);
    this.requestRepaint();
  }

  /**
   * Advance animation frame, request repaint, check completion.
   */
  public final void onTimer(int timerId) {
    this.shakeStep++;
    this.requestRepaint();
    if (finished) {
      // The timer is released before the replace so it stops ticking into this screen.
      Scheduler.getInstance(1).release(true);
      ScreenManager.replace(GameView.getInstance().createFirstScreen());
    }
  }

  /**
   * Clean up images and offset array.
   */
  public final void onHide() {
    // Once hidden, paint must not run again: it would draw null images and index the null offsets.
    this.logo = null;
    this.banner = null;
    this.shakeOffsets = null;
  }
}
