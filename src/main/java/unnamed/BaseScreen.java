/*
 * Base for the slide-in screens: it sets a default style, builds a top and a bottom stripe panel,
 * and moves them through the SlideFrames positions on a repeating 200 ms Scheduler with id 5001,
 * whose ticks reach stepTransition through onTimer. The start methods set state and step, and
 * stepTransition walks step and calls onOpened or onClosed at the end, which subclasses override.
 * Network replies arrive in handle, which parses them and calls onResponse; any exception becomes
 * errorMessage plus event 220 for the subclass's handleEvent. GameView.keyPressed drops key
 * presses while the static screenClosing flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen extends StackScreen implements GameConstants, RequestListener {
    public StripeBackground topPanel;
    public StripeBackground bottomPanel;
    public boolean messageBoxVisible;
    /**
     * Animation state: 0 open (frame 3), 1 opening, 2 closing, 3 closed (frame 7), 4 fully open
     * (frame 0), 5 opening fully, 7 closing finished but onClosed not yet run.
     */
    public int state;
    /**
     * Current frame index into SlideFrames.top and SlideFrames.bottom, kept within 0 to 7 by the
     * start methods and stepTransition.
     */
    public int step;
    public boolean exiting;
    public Scheduler timer;
    public boolean messageBoxAdded;
    public boolean softkeysAdded;
    public static boolean screenClosing;
    public String errorMessage;

    public BaseScreen() {
        super(null);
        // The screen uses a fixed 128 by 149 area, and createPanels lines the bottom panel up with
        // the 149 edge.
        setBounds(0, 0, 128, 149);
    }
    
    public void initScreen() {
        super.initScreen();
        state = 0;
        step = 0;
        style.bgColor = 0xff000000;
        style.transparent = false;
        style.fgColor = -1;
        style.selectedFgColor = -1;
        style.selectedBgColor = -256;
        style.font = game.defaultFont;
        PokerApp.setFrameTimer(false, 0);
        softkeysAdded = false;
        messageBoxAdded = false;
    }
    
    public final void createPanels() {
        topPanel = new StripeBackground(this, (byte)0);
        topPanel.icon = game.topPanelSprite;
        topPanel.setBounds(0, 0, game.topPanelSprite.frameWidth, game.topPanelSprite.frameHeight);
        bottomPanel = new StripeBackground(this, (byte)1);
        bottomPanel.icon = game.bottomPanelSprite;
        // A y of 149 minus the sprite height puts the bottom panel flush with the bottom edge.
        bottomPanel.setBounds(0, 149 - game.bottomPanelSprite.frameHeight, game.bottomPanelSprite.frameWidth, game.bottomPanelSprite.frameHeight);
    }
    
    public final void showLoading() {
        PokerApp.showLoading();
    }

    public final void hideLoading() {
        PokerApp.hideLoading();
    }

    public final void setMessageBoxVisible(boolean visible) {
        setMessageBox(visible, -1, -1);
    }

    public final void setMessageBox(boolean visible, int right, int left) {
        game.messageBox.setShown(visible, right, left);
        messageBoxVisible = visible;
        requestRepaint();
    }
        
    public final void showMessage(String text) {
        game.messageBox.show(text);
    }

    // Advances the panel slide animation by one frame.
    public final void stepTransition(boolean repaint) {
        boolean dirty = false;
        int frame = 0;
        // State 7 is only reached one tick after closing hits frame 7. That tick stops the timer
        // and calls onClosed before the panels are placed.
        if (state == 7) {
            state = 3;
            timer.cancel();
            timer = null;
            onClosed();
            frame = 7;
        } else if (state == 0) {
            frame = 3;
        } else if (state == 3) {
            frame = 7;
        } else if (state == 4) {
            frame = 0;
        } else if (state == 1) {
            dirty = true;
            // After startOpening, step is 7, so ticks give frames 6, 5, 4 and 3. At 3 the screen
            // is open (state 0) after four ticks, about 800 ms.
            frame = --step;
            if (step == 3) {
                state = 0;
                timer.cancel();
                timer = null;
                onOpened();
            }
        } else if (state == 2) {
            dirty = true;
            // A close from state 4 starts at step 0 and takes seven ticks to reach 7. Any other
            // start state begins at 3 and takes four ticks, and one more tick in state 7 follows.
            frame = ++step;
            if (step == 7) {
                state = 7;
            }
        } else if (state == 5) {
            dirty = true;
            // From step 7 this runs frames 6 down to 0, seven ticks, and ends in the fully open
            // state 4.
            frame = --step;
            if (step == 0) {
                state = 4;
                timer.cancel();
                timer = null;
                onOpened();
            }
        }
        // States 0, 3 and 4 only reapply a fixed frame. Subclasses set one of them and call this
        // with false to place the panels without animating.
        topPanel.bounds.y = SlideFrames.top[frame];
        bottomPanel.bounds.y = SlideFrames.bottom[frame];
        if (dirty && repaint) {
            requestRepaint();
        }
    }

    public void onClosed() {
        System.gc();
    }

    public void onOpened() {
    }

    public final void startClosing() {
        screenClosing = true;
        setFocus(null);
        if (timer != null) {
            timer = null;
        }
        // Closing starts from the panels' current frame: 0 when fully open, otherwise 3.
        step = state == 4 ? 0 : 3;
        state = 2;
        timer = Scheduler.getInstance(5001);
        timer.schedule(200L, true);
    }

    public final void startOpening() {
        screenClosing = false;
        if (timer != null) {
            timer = null;
        }
        step = 7;
        state = 1;
        timer = Scheduler.getInstance(5001);
        timer.schedule(200L, true);
    }

    public final void startOpeningFully() {
        screenClosing = false;
        if (timer != null) {
            timer = null;
        }
        step = 7;
        state = 5;
        timer = Scheduler.getInstance(5001);
        timer.schedule(200L, true);
    }

    public void onTimer(int id) {
        if (id == 5001) {
            stepTransition(true);
        }
    }

    public final void removeSoftkeys() {
        if (softkeysAdded) {
            removeChild(PokerApp.softkeyBar());
            softkeysAdded = false;
        }
    }

    public final void addSoftkeys() {
        addChild(PokerApp.softkeyBar());
        softkeysAdded = true;
    }

    public final void removeMessageBox() {
        if (messageBoxAdded) {
            removeChild(game.messageBox);
            messageBoxAdded = false;
        }
    }

    public final void addMessageBox() {
        addChild(game.messageBox);
        messageBoxAdded = true;
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Parsing errors and errors thrown by onResponse are both caught here. The exception's message
     * is used unless it is null or empty, in which case its toString is used.
     */
    public final boolean handle(NetRequest r) {
        try {
            onResponse(r, PokerApp.parseResponse(r));
        } catch (Exception e) {
            showError(e.getMessage() != null && e.getMessage().length() > 0 ? e.getMessage() : e.toString());
        }
        return false;
    }

    public void onResponse(NetRequest r, DataNode node) throws Exception {
    }

    public final void showError(String msg) {
        errorMessage = msg;
        // The error is not shown here. It is stored and reported as event 220, which subclasses
        // handle by displaying errorMessage.
        EventLoop.post(220, 0, 0);
    }
}
