/*
 * Event that carries a timer's interval and remaining tick count, with an id telling whether the
 * timer started, ticked or stopped.
 */
package libs.epixx.util;

public class TimerEvent extends Event {
	/** Unknown event type. */
	public static final int UNKNOWN_EVENT = 0;
	/** Timer started event type. */
	public static final int TIMER_STARTED = 1;
	/** Timer stopped event type. */
	public static final int TIMER_STOPPED = 2;
	/** Timer ticked event type. */
	public static final int TIMER_TICKED = 3;
	
	private int interval;
	private int ticks;

	public TimerEvent(int id, Object source, TimerListener listener, int interval, int ticks) {
		super(id, source, listener, interval);
		this.interval = interval;
		this.ticks = ticks;
	}
	
	public String toString() {
		String[] typeStrings = {"UNKNOWN_EVENT", "TIMER_STARTED", "TIMER_STOPPED", "TIMER_TICKED"};
		// The id indexes the name table directly, so it must be one of the four constants above,
		// from 0 to 3.
		return "TimerEvent (id=" + typeStrings[id] + ", interval=" + interval + ", " + "ticks=" + ticks + ")";
	}
	
	public int getInterval() {
		return interval;
	}
	
	public int getTicks() {
		return ticks;
	}
}
