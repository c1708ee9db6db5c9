package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract base class for the game's main canvas.
 *
 * <p>Handles input dispatch, screen size setup, painting, letterbox
 * rendering and lifecycle notifications.</p>
 *
 * @see EventLoop
 * @see ScreenManager
 */
public abstract class GameView extends GameCanvas {


    /** The MIDlet passed to the constructor; see {@link #getMidlet()}. */
    public static MIDlet midlet;
    
    public BitmapFont defaultFont;
    
    /** The canvas instance, set during construction; see {@link #getInstance()}. */
    public static GameView instance;
    
    /** Virtual canvas width (-1 until {@link #initLayout()} runs). */
    public static int layoutWidth;
    
    /** Virtual canvas height (-1 until {@link #initLayout()} runs). */
    public static int layoutHeight;
    
    /** Current physical screen width in pixels. */
    public static int screenWidth;
    
    /** Current physical screen height in pixels. */
    public static int screenHeight;
    
    /** Set while the canvas is shown. */
    private boolean shown;
    
    /** When {@code true}, key code 0 is mapped to a key mask in {@link #toKeyMask(int)}. */
    public static boolean zeroKeyEnabled;
    
    /**
     * When set, key presses and releases update BitFlags directly instead of queueing event 8.
     */
    public static boolean keyListening;
    
    private static Graphics cachedGraphics;
    
    private static boolean sized;
    
    private static boolean paintEnabled;
    
    private boolean painting;

            
    /**
     * Constructs the game canvas using the MIDlet's {@link AppProps}.
     *
     * <p>Enters full screen mode if {@code USE_SETFULLSCREEN} is set. If
     * {@code DOESNT_CALL_SIZECHANGED} is set, takes the screen size from
     * {@code getWidth()} / {@code getHeight()} and calls
     * {@link #initLayout()} immediately.</p>
     *
     * @param midlet  the MIDlet instance
     */
    public GameView(MIDlet midlet) {
        // false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        instance = this;
        GameView.midlet = midlet;
        boolean fullscreen = AppProps.getBoolean(midlet, "USE_SETFULLSCREEN", true);
        // For devices that never call sizeChanged. Otherwise initLayout waits for the first
        // sizeChanged.
        boolean doesntCallSizeChanged = AppProps.getBoolean(midlet, "DOESNT_CALL_SIZECHANGED", true);
        if (fullscreen) {
            super.setFullScreenMode(true);
        }
        if (doesntCallSizeChanged) {
            // Read after full-screen mode is set, so the size covers the whole display.
            screenWidth = super.getWidth();
            screenHeight = super.getHeight();
            initLayout();
        }
    }
    
    /**
     * Returns the MIDlet instance passed to the constructor.
     *
     * @return the MIDlet reference
     */
    public static MIDlet getMidlet() {
        return midlet;
    }
    
    /**
     * Sets up the canvas layout. {@code SCREEN_WIDTH} and {@code SCREEN_HEIGHT}
     * from {@link AppProps} override the screen size if defined. Sets
     * {@link #layoutWidth} and {@link #layoutHeight} from the screen size,
     * clears the zero-key state and starts the event loop.
     */
    public void initLayout() {
        // Set first, so a later sizeChanged does not run the layout a second time.
        sized = true;
        int width = AppProps.getInt(midlet, "SCREEN_WIDTH");
        // -1 means the property is not defined.
        if (width != -1) {
            screenWidth = width;
        }
        int height = AppProps.getInt(midlet, "SCREEN_HEIGHT");
        if (height != -1) {
            screenHeight = height;
        }
        // Layout equals screen size here, so centering offsets and letterbox are zero until the
        // two differ.
        layoutWidth = screenWidth;
        layoutHeight = screenHeight;
        clearZeroKey();
        EventLoop.startThread();
    }
    
    /**
     * Called when the canvas size changes. Stores the new dimensions and
     * runs {@link #initLayout()} if it has not run yet.
     *
     * @param width  new canvas width in pixels
     * @param height new canvas height in pixels
     */
    public final void sizeChanged(int width, int height) {
        // Later size changes update only the screen size. The layout keeps its size, and the
        // difference is centered and letterboxed.
        GameView.screenWidth = width;
        GameView.screenHeight = height;
        if (!sized) {
            initLayout();
        }
    }
    
    /**
     * Returns the virtual canvas width.
     *
     * @return layout width in pixels (-1 if not yet initialized)
     */
    public static int getLayoutWidth() {
        return layoutWidth;
    }
    
    /**
     * Returns the virtual canvas height.
     *
     * @return layout height in pixels (-1 if not yet initialized)
     */
    public static int getLayoutHeight() {
        return layoutHeight;
    }
    
    /**
     * Returns the GameView instance created during construction.
     *
     * @return the game view instance
     */
    public static GameView getInstance() {
        return instance;
    }
    
    public abstract StackScreen createFirstScreen();
    
    public final void keyPressed(int keyCode) {
        // Presses during a closing slide or before the splash ends are dropped, not queued.
        if (BaseScreen.screenClosing) {
            return;
        }
        if (!SplashScreen.isFinished()) {
            return;
        }
        if (keyListening) {
            BitFlags.setFlags(toKeyMask(keyCode));
            return;
        }
        // Event 8 carries both the mask and the raw code.
        EventLoop.post(8, toKeyMask(keyCode), keyCode);
    }
    
    /**
     * Handles key-released events. Only when {@link #keyListening} is set,
     * clears the corresponding bits in {@link BitFlags}.
     *
     * @param keyCode  raw key code of the released key
     */
    public final void keyReleased(int keyCode) {
        if (keyListening) {
            // Releases only matter in listening mode; queued mode has no release event.
            BitFlags.clearFlags(toKeyMask(keyCode));
        }
    }
    
    /**
     * Called when the canvas is shown. If not already shown, calls
     * {@link #onShow()} and posts event 10 to the event loop.
     *
     * @see EventLoop#post(int,int,int)
     */
    public final void showNotify() {
        if (!shown) {
            onShow();
            // The shown flag makes event 10 fire once per show, however often showNotify is
            // called.
            EventLoop.post(10, 0, 0);
            shown = true;
        }
    }
    
    public abstract void onShow();
    
    /**
     * Called when the canvas is hidden. If currently shown, calls
     * {@link #onHide()} and clears {@link #shown}.
     */
    public final void hideNotify() {
        if (shown) {
            onHide();
            shown = false;
        }
    }
    
    public abstract void onHide();
    
    /**
     * Forces a screen refresh, either through {@code repaint()} /
     * {@code serviceRepaints()} or, when painting through the callback is
     * disabled, by drawing directly into the off-screen graphics and flushing.
     *
     * @see #paint(Graphics)
     */
    public static void refresh() {
        if (paintEnabled) {
            instance.repaint();
            instance.serviceRepaints();
            return;
        }
        if (cachedGraphics == null) {
            cachedGraphics = instance.getGraphics();
            // The centering offset is applied only when the graphics object is first obtained.
            if (layoutWidth != screenWidth || layoutHeight != screenHeight) {
                // The subtraction binds before the shift: a 176 px screen with a 128 px layout
                // gives a 24 px offset.
                cachedGraphics.translate(screenWidth - layoutWidth >> 1, screenHeight - layoutHeight >> 1);
            }
        }
        instance.renderFrame(cachedGraphics);
        instance.flushGraphics();
    }
    
    /**
     * Paint callback. Centers the virtual canvas on the screen, calls
     * {@link #renderFrame(Graphics)} and resets the translation afterwards.
     * Guarded against re-entrance via {@link #painting}.
     *
     * @param g  the graphics context to paint into
     */
    public final void paint(Graphics g) {
        // A nested paint call returns at once.
        if (painting) {
            return;
        }
        painting = true;
        if (!paintEnabled) {
            return;
        }
        try {
            // Clears any platform translation so the centering offset is not added on top of it.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            if (layoutWidth != screenWidth || layoutHeight != screenHeight) {
                g.translate(screenWidth - layoutWidth >> 1, screenHeight - layoutHeight >> 1);
            }
            renderFrame(g);
        }
        catch (Exception e) {
            // ignore
        }
        // Reset even when renderFrame threw, since that exception is swallowed above.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        painting = false;
    }
    /**
     * Fills the screen area outside the centered virtual canvas with black.
     * When the size difference is odd, the right and bottom borders get the
     * extra pixel.
     *
     * @param g  the graphics context
     */
    private static void drawLetterbox(Graphics g) {
        if (layoutWidth == screenWidth && layoutHeight == screenHeight) {
            return;
        }
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        // Borders are drawn in absolute screen coordinates; the caller's translation is restored
        // at the end.
        g.translate(-tx, -ty);
        g.setColor(0);
        // The clip is widened to the full screen so the areas outside the virtual canvas can be
        // filled.
        g.setClip(0, 0, screenWidth, screenHeight);
        // Example: screen 177, layout 128, difference 49. The left border is 24 px and, after
        // adding the odd bit, the right one is 25 px.
        int leftRight = screenWidth - layoutWidth >> 1;
        int topBot = screenHeight - layoutHeight >> 1;
        g.fillRect(0, 0, leftRight, screenHeight);
        leftRight += screenWidth - layoutWidth & 1;
        g.fillRect(screenWidth - leftRight, 0, leftRight, screenHeight);
        g.fillRect(0, 0, screenWidth, topBot);
        topBot += screenHeight - layoutHeight & 1;
        g.fillRect(0, screenHeight - topBot, screenWidth, topBot);
        g.translate(tx, ty);
    }

    public final void renderFrame(Graphics g) {
        ScreenManager.paint(g);
        if (BusyOverlay.visible) {
            BusyOverlay.paint(g);
        }
        // Painted last, so nothing a screen draws stays visible in the borders.
        drawLetterbox(g);
    }

    public static void shutdown() {
        EventLoop.stopThread();
        Scheduler.shutdown();
        HttpClient.reset();
        DatagramClient.disconnectAll();
    }

    static {
        layoutWidth = -1;
        layoutHeight = -1;
        sized = false;
        paintEnabled = true;
    }

    /**
     * Converts a raw key code to a key mask.
     * <ul>
     *   <li>'0'-'9': {@code 0x400000 >> digit}</li>
     *   <li>'*' and '#': fixed masks</li>
     *   <li>Key code 0: mapped only when {@link #zeroKeyEnabled} is set</li>
     *   <li>Soft keys -22 and -21: fixed masks</li>
     *   <li>Other keys: by {@link Canvas#getGameAction(int)}</li>
     * </ul>
     * Unrecognized keys return 0.
     *
     * @param key  raw key code from the platform
     * @return the key mask, or 0
     */
    public final int toKeyMask(int key) {
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // '0' gives 0x400000 and '9' gives 0x2000. These stay clear of the '*' (0x1000) and
            // '#' (0x800) bits.
            return 4194304 >> key - Canvas.KEY_NUM0;
        }
        if (key == Canvas.KEY_STAR) {
            return 4096;
        }
        if (key == Canvas.KEY_POUND) {
            return 2048;
        }
        if (zeroKeyEnabled && key == 0) {
            return 33554432;
        }
        // RatingScreen treats this mask like FIRE, and the -21 mask like the key-0 mask.
        if (key == -22) {
            return 8388608;
        }
        if (key == -21) {
            return 16777216;
        }
        // Each action has its own bit, so masks can be combined in BitFlags.
        switch (super.getGameAction(key)) {
            case Canvas.LEFT:
                return 268435456;
            case Canvas.RIGHT:
                return 134217728;
            case Canvas.UP:
                return 1073741824;
            case Canvas.DOWN:
                return 536870912;
            case Canvas.FIRE:
                return 67108864;
            default:
                return 0;
        }
    }
    
    /**
     * Clears {@link #zeroKeyEnabled}.
     */
    public static void clearZeroKey() {
        zeroKeyEnabled = false;
    }
}
