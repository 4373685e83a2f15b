package libs.epixx.net;

import libs.epixx.util.EventListener;

/**
 * SocketListener interface
 * 
 */
public interface SocketListener extends EventListener {

	/**
	 * handleSocketEvent
	 * 
	 * Handle socket events.
	 * 
	 * @param event SocketEvent object. 
	 */
	abstract public void handleSocketEvent(SocketEvent event);
}
