/*
 * Receives the started, ticked and stopped events that a Timer forwards.
 */
package libs.epixx.util;

public interface TimerListener extends EventListener {
	public void handleTimerEvent(TimerEvent evt);
}
