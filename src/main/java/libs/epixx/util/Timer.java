/*
 * Counts down ticks by posting timer events to a dispatcher and handling them itself, and forwards
 * each one to an optional listener. start posts TIMER_STARTED, and running becomes true only when
 * that event is handled. Each handled tick queues the next one with the interval until the count
 * runs out or stop is called.
 */
package libs.epixx.util;

public class Timer implements TimerListener {
	private EventDispatcher dispatcher;
	private TimerListener listener;
	private boolean running;
	private int interval;
	private int ticks;
	
	public Timer(EventDispatcher dispatcher, TimerListener listener) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		interval = 1000;
	}
	
	public Timer(EventDispatcher dispatcher, TimerListener listener, int interval) {
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.interval = interval;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public int getInterval() {
		return interval;
	}
	
	public int getTicks() {
		return ticks;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
	public void start() {
		start(1);
	}
	
	public void start(int ticks) {
		if (!running) {
			this.ticks = ticks;
			dispatcher.addEvent(new TimerEvent(TimerEvent.TIMER_STARTED, this, this, 0, ticks));
		}
	}
	
	public void stop() {
		// Ticks already queued when the stop is handled do nothing, because running is false by
		// then.
		if (running && ticks != 0) {
			dispatcher.addEvent(new TimerEvent(TimerEvent.TIMER_STOPPED, this, this, 0, ticks));
		}
	}
	
	public void handleTimerEvent(TimerEvent evt) {
		switch (evt.getID()) {
		case TimerEvent.TIMER_STARTED: running = true;
			// falls through: a start is handled as the first tick
		case TimerEvent.TIMER_TICKED:
			if (running && listener != null) {
				listener.handleTimerEvent(evt);
			}
			if (running) {
				// With start(2), the start event notifies the listener and leaves 1, queuing a
				// tick; that tick notifies and leaves 0, queuing a stop. A negative count such as
				// -1 is restored each time, so it ticks until stop is called.
				if (--ticks > 0) {
					dispatcher.addEvent(
						new TimerEvent(TimerEvent.TIMER_TICKED, this, this, interval, ticks));
				}
				else if (ticks == 0) {
					dispatcher.addEvent(
						new TimerEvent(TimerEvent.TIMER_STOPPED, this, this, interval, ticks));
				}
				else { /*ticks == -1*/
					dispatcher.addEvent(
						new TimerEvent(TimerEvent.TIMER_TICKED, this, this, interval, ++ticks));
				}
			}
			break;
		case TimerEvent.TIMER_STOPPED: running = false;
			if (listener != null) {
				listener.handleTimerEvent(evt);
			}
			break;
		}
	}
}
