package libs.epixx.gfx;

/**
 * Listener for processing mouse cursor events.
 * 
 */
public interface MouseCursorListener {
	
	/**
	 * Handles a mouse cursor event.
	 * 
	 * @param e the mouse cursor event
	 */
	public void handleMouseCursorEvent(MouseCursorEvent e);

}
