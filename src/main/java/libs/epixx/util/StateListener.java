/*
 * Callback the state machine invokes for each exit, entry and change event.
 */
package libs.epixx.util;

public interface StateListener {
	public void handleStateEvent(StateEvent sEvt);
}
