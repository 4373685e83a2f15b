/*
 * Callback through which a MouseInterfaceEvent is passed to a listener.
 */
package libs.epixx.rogue.animations.events;

public interface MouseInterfaceListener {
	public void handleMouseInterfaceEvent(MouseInterfaceEvent evt);
}
