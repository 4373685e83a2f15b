/*
 * Holds an event with an id, the object that raised it, its target listener and a due time fixed
 * at construction; callers poll getWhen with a current time to see if it is due.
 */
package libs.epixx.util;

public class Event {
    // This                                                                         Objects
    protected int           id;
    protected long          when;
    protected Object        source;
    protected EventListener target;

    // This                                                                         Constructors
    public Event(int id, Object source, EventListener target, int delay) {
        super();
        this.id = id;
        this.source = source;
        this.target = target;
        // Delay is in milliseconds: created at T with delay 500, it is due at T+500.
        when = System.currentTimeMillis() + delay;
    }

    // int                                                                          ID
    public int getID() {
        return id;
    }

    // Object                                                                       Source
    public Object getSource() {
        return source;
    }

    // EventListener                                                                Target
    public EventListener getTarget() {
        return target;
    }

    // boolean                                                                      When
    public boolean getWhen(long time) {
        // Inclusive: true once the given time reaches the due time.
        if (time >= when) {
            return true;
        }
        return false;
    }

}
