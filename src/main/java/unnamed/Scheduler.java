/*
 * Runs timers keyed by an integer id, held in one shared 16-slot table. A single background thread
 * sleeps on the table's monitor until the earliest deadline, then fireDue posts an event of type 5
 * carrying the task id to EventLoop. schedule and release change deadlines under the same lock and
 * notify the thread so it recomputes its wait. The first construction creates the table and starts
 * the thread; shutdown stops and joins it, then drops the table.
 */
package unnamed;

public final class Scheduler implements Runnable {

    private static Scheduler[] tasks;
    private static int activeCount;
    /**
     * Earliest deadline among scheduled tasks, or Long.MAX_VALUE when none is pending; the thread
     * waits until this time.
     */
    private static long nextWake;
    private static boolean stopped;
    private static boolean paused;
    private static Thread thread;

    private boolean repeating;
    private long delay, deadline;
    public boolean scheduled;

    private int id, slot;
    public Component target;

    /**
     * Set when an event is posted; a repeating task posts again only after this is cleared.
     */
    public boolean fired;


    private Scheduler(int id) {

        // The instance that triggers this first-time setup becomes the thread's Runnable.
        if (tasks == null) {
            tasks = new Scheduler[16];
            stopped = false;
            paused = false;
            nextWake = Long.MAX_VALUE;
            new Thread(this).start();
        }
        this.id = id;
        slot = -1;
        fired = false;
    }

    private void claimSlot() {
        if (slot != -1)
            return;

        // If all 16 slots are taken, slot stays -1, and release on this task will later return
        // without effect.
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] == null) {
                tasks[i] = this;
                slot = i;
                return;
            }
        }
    }

    public final void schedule(long delay, boolean repeating) {
        synchronized (tasks) {
            this.delay = delay;
            this.repeating = repeating;
            deadline = this.delay + System.currentTimeMillis();
            if (!scheduled)
                activeCount++;

            scheduled = true;
            claimSlot();

            // Only an earlier deadline needs a notify, because a later one is picked up when the
            // thread next wakes.
            if (deadline < nextWake) {
                nextWake = deadline;
                tasks.notify();
            }
        }
    }

    public final void cancel() {
        release(false);
    }

    public final void release(boolean freeSlot) {
        synchronized (tasks) {
            if (!scheduled || slot == -1)
                return;

            scheduled = false;
            fired = false;
            // Without freeSlot the task keeps its slot, so getInstance can still find it by id.
            if (freeSlot) {
                tasks[slot] = null;
                slot = -1;
            }
            activeCount--;

            // If this task set the current wake time, rescan so the thread does not wake for a
            // cancelled deadline.
            if (nextWake == deadline)
                updateNextWake();
        }
    }

    public final void run() {
		thread = Thread.currentThread();
		while (!stopped) {
			if (!paused) {
				try {
					synchronized (tasks) {

						while(!stopped) {
							long now;
							// The timed wait releases the lock, so schedule, release and shutdown
							// can get in and notify. shutdown sets nextWake to -1 to end this loop
							// at once.
							while (nextWake > (now = System.currentTimeMillis())) {
								try {
									long waitFor = (nextWake - now);
									tasks.wait(waitFor);
								} catch (InterruptedException ex) {}
							}
							if (stopped)
								break;

							fireDue(now);
						}
					}
				} catch (Exception e) {
				}
			}
		}
        thread = null;
    }

    /**
     * Called with the table lock held. Due one-shot tasks are unscheduled, and due repeating tasks
     * move to now plus their delay. The scan also finds the next earliest deadline.
     */
    private static final void fireDue(long now) {

        Scheduler t = null;
        long nextDeadline = Long.MAX_VALUE;

        int activeTasksUpdated = 0;
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null) {
                if ((t = tasks[i]).scheduled
                        && t.deadline <= now) {
                    if (t.repeating)
                        t.deadline = t.delay + now;
                    else {
                        t.scheduled = false;
                        activeCount--;
                    }

                    // A repeating task that has already fired gets a new deadline but posts no new
                    // event.
                    if (!t.repeating || !t.fired) {
                        t.fired = true;
                        EventLoop.post(5, t.id, 0);
                    }
                }

                if (t.scheduled) {
                    if (nextDeadline > t.deadline)
                        nextDeadline = t.deadline;
                    activeTasksUpdated++;
                }
            }
            // The scan stops once it has seen as many still-scheduled tasks as activeCount
            // expects.
            if (activeTasksUpdated == activeCount)
                break;
        }

        // Both values are rebuilt from this scan, so the count and the wake time match the table.
        activeCount = activeTasksUpdated;
        nextWake = nextDeadline;
    }

    private static final void updateNextWake() {
        long nextDeadline = Long.MAX_VALUE;

        for (int i = 0; i < tasks.length; i++)
            if (tasks[i] != null && tasks[i].scheduled
                    && nextDeadline > tasks[i].deadline)
                nextDeadline = tasks[i].deadline;

        nextWake = nextDeadline;
        tasks.notify();
    }

    public static final Scheduler getInstance(int id) {

        // The first call builds a setup instance that takes no slot and only starts the thread.
        if (tasks == null)
            new Scheduler(id);

        synchronized (tasks) {
            for (int i = 0; i < tasks.length; i++)
                if (tasks[i] != null && tasks[i].id == id)
                    return tasks[i];
        }

        // The new task takes the first free slot but is not yet scheduled.
        Scheduler task = new Scheduler(id);
        task.claimSlot();
        return task;
    }

    public static final void shutdown() {
        if (thread == null)
            return;

        synchronized (tasks) {
            stopped = true;
            nextWake = -1;
            tasks.notify();
        }

        if (thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (Exception e) {
            }
        }
        // Clearing the table makes the next getInstance start a new thread.
        tasks = null;
    }
}
