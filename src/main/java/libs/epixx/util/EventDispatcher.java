/*
 * Runs a background thread that polls a shared queue of events and fires each one whose time has
 * come. Each pass locks the queue with the semaphore, asks each event via getWhen whether it is
 * due, removes due events and releases the lock before calling the event's TimerListener or
 * SocketListener target. addEvent appends under the same lock from any thread. When a pass fires
 * nothing, the thread sleeps for a growing pause; when something fires, the next pass starts at
 * once.
 */
package libs.epixx.util;

import java.util.Vector;

import libs.epixx.net.SocketEvent;
import libs.epixx.net.SocketListener;

public class EventDispatcher extends Thread {

    // This                                                                         Thread
    private       int    MAX_SLEEP_TIME = 100;

    // This                                                                         Objects
    private       Vector    events;
    private       Semaphore lock;

    // This                                                                         Flags
    private       boolean   running;

    // This                                                                         Constructors
    public EventDispatcher() {
        super();
        this.events = new Vector();
        this.lock = new Semaphore();
        this.running = true;
        // The thread starts polling as soon as it is built, so the fields above must be set before
        // this call.
        start();
    }

    // void                                                                         Thread
    @Override
    public void run() {
        Debugger.println("EventDispatcher thread started.", Debugger.DEBUG);

        running = true;
        int sleepTime = 0;

        while (running) {
            int index;
            int removed = 0;

            // Check for timed events
            if (events.size() > 0) {
                // The size is taken once per pass, so events added during the pass wait for the
                // next pass.
                int size = events.size();
                for (index = 0; index < size; index++) {
                    try {
                        // Lock event queue
                        lock.acquire();

                        // Get event
                        Event e = (Event)events.elementAt(index - removed);

                        // Check for timed event
                        if (e.getWhen(System.currentTimeMillis())) {
                            // Remove timed event from queue
                            events.remove(index - removed);
                            // Each removal shifts later elements left, so subtracting removed
                            // keeps the scan aligned; with three events and the first removed,
                            // index 1 reads position 0.
                            ++removed;

                            // Unlock event queue
                            lock.release();

                            // Handle event
                            if (e instanceof TimerEvent) {
                                // Timer event, get target and handle timer timeout event
                                TimerEvent te = (TimerEvent)e;
                                // The listener runs after the lock is released, so a slow handler
                                // does not hold up addEvent callers.
                                if (te.getTarget() != null) {
                                    ((TimerListener)te.getTarget()).handleTimerEvent(te);
                                }
                            } else if (e instanceof SocketEvent) {
                                // Socket event, get target and handle socket event
                                SocketEvent se = (SocketEvent)e;
                                if (se.getTarget() != null) {
                                    ((SocketListener)se.getTarget()).handleSocketEvent(se);
                                }
                            }
                        } else {
                            // Unlock event queue
                            lock.release();
                        }
                    } catch (InterruptedException e) {
                        // Queue lock exception
                    }
                }
            }

            // Pause thread
            if (removed == 0) {
                try {
                    // Dynamic sleeptime
                    if (sleepTime < MAX_SLEEP_TIME) {
                        // Idle pauses grow 10, 20, up to 100 ms, saving CPU while nothing is due.
                        sleepTime += 10;
                    }
                    // Sleep thread
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the loop.
                    running = false;
                }
            } else {
                // Events handled, reset sleeptime
                sleepTime = 0;
            }
        }

        running = false;
        Debugger.println("EventDispatcher thread stopped.", Debugger.DEBUG);
    }

    @Override
    public void interrupt() {
        // Clearing the flag first stops the loop even when the thread is not sleeping, and makes
        // addEvent ignore new events.
        running = false;
        super.interrupt();
    }

    // void                                                                         Events
    public void addEvent(Event event) {
        // Add event to queue
        if (running) {
            // Events added after the dispatcher stops are dropped without notice.
            try {
                // Add event to queue
                lock.acquire();
                events.add(event);
                lock.release();
            } catch (InterruptedException e) {
                // Queue lock exception
            }
        }
    }

}
