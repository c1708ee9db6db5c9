package unnamed;

/**
 * Worker thread that takes events from a circular queue and hands them to
 * {@link ScreenManager}. When the timer is enabled it also delivers a periodic
 * tick (event 16) followed by {@link ScreenManager#update()}.
 *
 * @see ScreenManager
 */
public final class EventLoop implements Runnable {
    
    /** Circular queue of (type, param1, param2) triples, 60 ints in all.
     *  Also serves as the lock for all queue and timer state. */
    private static int[] queue;
    
    /** Write index into {@link #queue}. Advanced by {@link #post}. */
    private static int tail;
    
    /** Read index into {@link #queue}. Advanced by {@link #run}. */
    private static int head;
    
    /** Set by {@link #stopThread()} to make the loop exit. */
    private static boolean stopped;
    
    /** The thread running {@link #run()}; cleared when the loop ends normally. */
    private static Thread thread;
    
    /** Whether periodic timer ticks are active. Set by {@link #setTimer(boolean, int)}. */
    private static boolean timerEnabled;
    
    /** Period in milliseconds between timer ticks. */
    private static int tickPeriod;
    
    /** System time (ms) of the next timer tick. */
    private static long nextTickTime;
    
    /**
     * Starts the loop thread unless it is already running.
     */
    public static final void startThread() {
        if (thread == null) {
            Thread t = new Thread(new EventLoop());
            thread = t;
            t.start();
        }
    }
    
    /**
     * Waits for queued events or the next timer tick and dispatches them.
     * Any throwable raised while dispatching is swallowed so the loop keeps running.
     */
    public final void run() {
        thread = Thread.currentThread();
        boolean dequeued = false;
        int type = 0;
        int p1 = 0;
        int p2 = 0;
        long sleepTime = 0L;
        
        while (!EventLoop.stopped) {
            try {
                while (!EventLoop.stopped) {
                    synchronized (queue) {
                        // Sleeps until a post, a stop request or the next tick is due.
                        while (tail == head) {
                            if (stopped) break;
                            // A due tick breaks out, so sleepTime is positive when passed to wait;
                            // wait(0) would block with no timeout.
                            if (timerEnabled && (sleepTime = nextTickTime - System.currentTimeMillis()) <= 0) break;
                            try {
                                if (timerEnabled) {
                                    queue.wait(sleepTime);
                                    continue;
                                }
                                queue.wait();
                            } catch (InterruptedException ex) {
                                // ignore
                            }
                        }
                        dequeued = head != tail;
                        // Checked under the lock, so events still queued are discarded once
                        // stopped is set.
                        if (stopped) return;
                        if (dequeued) {
                            // Each event takes 3 ints, and 60 is a multiple of 3, so head lands
                            // exactly on the array end before wrapping.
                            type = queue[head++];
                            p1 = queue[head++];
                            p2 = queue[head++];
                            if (head == queue.length) {
                                head = 0;
                            }
                        }
                    }
                    // Event 4 is dropped while the timer drives updates
                    if (timerEnabled && type == 4) {
                        dequeued = false;
                    }
                    if (dequeued) {
                        // Dispatch runs outside the lock, so other threads can post while a
                        // handler runs.
                        ScreenManager.handleEvent(type, p1, p2);
                    }
                    long now = System.currentTimeMillis();
                    if (timerEnabled && nextTickTime <= now) {
                        // Adding the period keeps ticks on a fixed schedule. After a stall, ticks
                        // fire back to back until nextTickTime catches up with now.
                        nextTickTime += tickPeriod;
                        ScreenManager.handleEvent(16, tickPeriod, 0);
                        ScreenManager.update();
                    }
                }
            } catch (Throwable ex) {
                // suppress all exceptions to keep the event loop alive
            }
        }
        thread = null;
    }
    
    /**
     * Enables or disables the periodic timer tick. Disabling it posts event 4.
     *
     * @param enabled  {@code true} to enable timer ticks, {@code false} to disable
     * @param period   tick period in milliseconds
     */
    public static void setTimer(boolean enabled, int period) {
        synchronized (queue) {
            timerEnabled = enabled;
            tickPeriod = period;
            if (!timerEnabled) {
                // timerEnabled is already false here, so this event 4 is not filtered by post.
                post(4, 0, 0);
            } else {
                nextTickTime = System.currentTimeMillis() + tickPeriod;
            }
            // Wakes the loop so it picks up the new deadline at once.
            queue.notify();
        }
    }
    
    /**
     * Returns whether the periodic timer tick is enabled.
     *
     * @return {@code true} if the timer tick is active
     */
    public static boolean isTimerEnabled() {
        return timerEnabled;
    }
    
    /**
     * Appends an event to the queue. Event 4 is ignored while the timer is enabled,
     * and any event while the queue is full (the pending ones are kept).
     *
     * @param type   event type
     * @param p1     first integer parameter
     * @param p2     second integer parameter
     */
    public static final void post(int type, int p1, int p2) {
        synchronized (queue) {
            // One triple is always left unused, so tail == head means empty. The 60-int queue
            // therefore holds at most 19 events.
            if (timerEnabled && type == 4 || (tail + 3) % queue.length == head) {
                return;
            }
            queue[tail++] = type;
            queue[tail++] = p1;
            queue[tail++] = p2;
            if (tail == queue.length) {
                tail = 0;
            }
            queue.notify();
        }
    }
    
    /**
     * Signals the loop to stop and waits for its thread to end.
     * Returns at once when called from the loop thread itself.
     */
    public static final void stopThread() {
        synchronized (queue) {
            stopped = true;
            queue.notify();
        }
        // Joining its own thread would wait forever.
        if (thread == Thread.currentThread()) {
            return;
        }
        try {
            thread.join();
        } catch (Exception ex) {
            // ignore
        }
    }
    
    static {
        // 20 triples; the length must stay a multiple of 3 for the wrap checks.
        queue = new int[60];
        tail = 0;
        head = 0;
        stopped = false;
        timerEnabled = false;
        nextTickTime = 0L;
    }
}
