package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen navigation stack manager.
 * Manages a stack of StackScreen objects using the event queue.
 * Handles push (new screen), replace (swap current), pop, and event dispatch.
 */
public final class ScreenManager {

  /** Stack of up to 16 active screens. */
  private static StackScreen[] screens = new StackScreen[16];

  /** Pending screen to activate on the next queued operation. */
  private static StackScreen pendingScreen;

  /** Index of current top-of-stack screen. */
  private static int currentIndex = -1;

  /**
   * Dispatch an event to the active screen.
   * Handles the stack operations (push, pop, replace).
   */
  public static void handleEvent(int eventType, int data, int data2) {
    switch (eventType) {
      // push() and replace() only store pendingScreen and post an event. The swap happens here,
      // when the event is dispatched. Until then the old screen stays on top.
      case 1: // push: hide current, activate pending screen, show it
        hideCurrent();
        pushPending();
        showCurrent();
        return;
      case 2: // pop: hide current, pop top screen, show the new top
        hideCurrent();
        pop();
        showCurrent();
        return;
      case 3: // replace: hide current, replace with pending screen, show it
        hideCurrent();
        replaceWithPending();
        showCurrent();
        return;
      case 4: // repaint if needed
        update();
        return;
      case 5: { // timer event
        Scheduler t;
        // Only fired timers are delivered. The flag is cleared before dispatch, so each firing is
        // handled once.
        if (!(t = Scheduler.getInstance(data)).fired) {
          return;
        }
        t.fired = false;
        Component target;
        if ((target = t.target) != null) {
          target.handleEvent(eventType, data, data2);
          return;
        }
        // A fired timer with no target falls through to key handling and the current screen.
        break;
      }
      case 15: {
        NetRequest request;
        // A request with a callback gets the event itself. Without a callback the event falls
        // through to the screen.
        if ((request = HttpClient.getInstance().find(data, false)).callback != null) {
          request.callback.handleEvent(eventType, data, data2);
          return;
        }
        break;
      }
    }
    // While keyListening is set, key press (8) and release (9) only set or clear BitFlags, and the
    // screen never sees them.
    if (GameView.keyListening) {
      if (eventType == 8 || eventType == 9) // key press / key release
      {
        if (eventType == 8) {
          BitFlags.setFlags(data);
          return;
        }
        BitFlags.clearFlags(data);
        return;
      }
    }
    // Events are held back while a screen is pending, so the outgoing screen does not react
    // between the request and the swap.
    if (currentIndex >= 0 && pendingScreen == null) {
      screens[currentIndex].handleEvent(eventType, data, data2);
    }
  }

  /**
   * Paint current active screen.
   */
  public static void paint(Graphics graphics) {
    if (currentIndex < 0) {
      return;
    }
    screens[currentIndex].paint(graphics);
  }

  /**
   * Check if current screen needs repaint and refresh display.
   */
  public static void update() {
    if (currentIndex < 0) {
      return;
    }
    // The display is refreshed only when the top screen has flagged a repaint.
    if (screens[currentIndex].repaintPending) {
      GameView.refresh();
    }
  }

  /**
   * Push a new screen onto the stack.
   */
  public static void push(StackScreen screen) {
    ScreenManager.pendingScreen = screen;
    EventLoop.post(1, 0, 0);
  }

  /**
   * Replace the top screen with a new one.
   */
  public static void replace(StackScreen screen) {
    ScreenManager.pendingScreen = screen;
    EventLoop.post(3, 0, 0);
  }

  /**
   * Get the currently active screen.
   */
  public static StackScreen current() {
    if (currentIndex < 0) {
      return null;
    }
    return screens[currentIndex];
  }

  /**
   * Notify current screen that it is shown (onShow).
   */
  private static void showCurrent() {
    if (currentIndex < 0) {
      return;
    }
    screens[currentIndex].onShow();
  }

  /**
   * Replace top of stack with pending screen and initialize it.
   */
  private static void replaceWithPending() {
    // With an empty stack nothing is replaced and pendingScreen stays set, which keeps event
    // dispatch blocked.
    if (currentIndex < 0) {
      return;
    }
    screens[currentIndex] = pendingScreen;
    screens[currentIndex].init();
    pendingScreen = null;
  }

  /**
   * Pop the top screen from the stack.
   */
  private static void pop() {
    if (currentIndex < 0) {
      return;
    }
    // The slot is nulled so the screen can be collected. Popping the last screen leaves
    // currentIndex at -1, after which paint and update do nothing.
    screens[currentIndex--] = null;
  }

  /**
   * Notify current screen it is being hidden (onHide).
   */
  private static void hideCurrent() {
    if (currentIndex < 0) {
      return;
    }
    screens[currentIndex].onHide();
  }

  /**
   * Push pending screen onto stack and initialize it.
   */
  private static void pushPending() {
    // init() runs before pendingScreen is cleared. The showCurrent() that follows calls onShow()
    // on the initialised screen.
    screens[++currentIndex] = pendingScreen;
    screens[currentIndex].init();
    pendingScreen = null;
  }
}
