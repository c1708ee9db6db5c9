/*
 * Drives the application lifecycle: the first startApp builds a single PokerApp view and every
 * start makes it current, pauseApp forwards to the view's hideNotify, and destroyApp calls
 * GameView.shutdown.
 */
package com.meldador.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameView;
import unnamed.PokerApp;

/**
 * Main MIDlet class. Handles application lifecycle.
 */
public class gameMidlet extends MIDlet {

    private boolean started = false;
    private GameView canvas;

    public final void startApp() throws MIDletStateChangeException {
        if (!started) {
            started = true;
            canvas = new PokerApp(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
        // Relies on startApp having run first, since canvas is set only there.
        canvas.hideNotify();
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameView.shutdown();
    }
}
