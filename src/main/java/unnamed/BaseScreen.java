package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen extends StackScreen implements GameConstants, PacketListener {
    public StripeBackground leftBar;
    public StripeBackground rightBar;
    public boolean menuVisible;
    public int state;
    public int step;
    public boolean exiting;
    public Scheduler timer;
    public boolean needsRedraw;
    public boolean pendingRedraw;
    public static boolean inGame;
    public String errorMessage;

    public BaseScreen() {
        super(null);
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
        style.font = game.input;
        PokerApp.setBusy(false, 0);
        pendingRedraw = false;
        needsRedraw = false;
    }
    
    public final void createPanels() {
        leftBar = new StripeBackground(this, (byte)0);
        leftBar.icon = game.topBounds;
        leftBar.setBounds(0, 0, game.topBounds.frameWidth, game.topBounds.frameHeight);
        rightBar = new StripeBackground(this, (byte)1);
        rightBar.icon = game.bottomBounds;
        rightBar.setBounds(0, 149 - game.bottomBounds.frameHeight, game.bottomBounds.frameWidth, game.bottomBounds.frameHeight);
    }
    
    public final void showLoading() {
        PokerApp.showLoading();
    }

    public final void hideLoading() {
        PokerApp.hideLoading();
    }

    public final void setMenuVisible(boolean visible) {
        setMenu(visible, -1, -1);
    }

    public final void setMenu(boolean visible, int selector, int action) {
        game.rootScreen.handleInput(visible, selector, action);
        menuVisible = visible;
        requestRepaint();
    }
        
    public final void setTicker(String text) {
        game.rootScreen.show(text);
    }

    // Advances the panel slide animation by one frame.
    public final void stepTransition(boolean repaint) {
        boolean dirty = false;
        int frame = 0;
        if (state == 7) {
            state = 3;
            timer.cancel();
            timer = null;
            release();
            frame = 7;
        } else if (state == 0) {
            frame = 3;
        } else if (state == 3) {
            frame = 7;
        } else if (state == 4) {
            frame = 0;
        } else if (state == 1) {
            dirty = true;
            frame = --step;
            if (step == 3) {
                state = 0;
                timer.cancel();
                timer = null;
                loadData();
            }
        } else if (state == 2) {
            dirty = true;
            frame = ++step;
            if (step == 7) {
                state = 7;
            }
        } else if (state == 5) {
            dirty = true;
            frame = --step;
            if (step == 0) {
                state = 4;
                timer.cancel();
                timer = null;
                loadData();
            }
        }
        leftBar.bounds.y = SlideFrames.top[frame];
        rightBar.bounds.y = SlideFrames.bottom[frame];
        if (dirty && repaint) {
            requestRepaint();
        }
    }

    public void release() {
        System.gc();
    }

    public void loadData() {
    }

    public final void startGame() {
        inGame = true;
        removeScreen(null);
        if (timer != null) {
            timer = null;
        }
        step = state == 4 ? 0 : 3;
        state = 2;
        timer = Scheduler.getInstance(5001);
        timer.schedule(200L, true);
    }

    public final void startReturn() {
        inGame = false;
        if (timer != null) {
            timer = null;
        }
        step = 7;
        state = 1;
        timer = Scheduler.getInstance(5001);
        timer.schedule(200L, true);
    }

    public final void startExit() {
        inGame = false;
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

    public final void restoreTicker() {
        if (pendingRedraw) {
            replaceScreen(PokerApp.tourney());
            pendingRedraw = false;
        }
    }

    public final void saveTicker() {
        pushScreen(PokerApp.tourney());
        pendingRedraw = true;
    }

    public final void restoreMenu() {
        if (needsRedraw) {
            replaceScreen(game.rootScreen);
            needsRedraw = false;
        }
    }

    public final void saveMenu() {
        pushScreen(game.rootScreen);
        needsRedraw = true;
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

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
        EventLoop.post(220, 0, 0);
    }
}
