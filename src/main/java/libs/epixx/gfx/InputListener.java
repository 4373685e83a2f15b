package libs.epixx.gfx;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Listener for processing incoming input events.
 * 
 */
public interface InputListener {
	
	/**
	 * Handles a key event.
	 * 
	 * @param e the event
	 * @param a the animation instance
	 */
	public void handleKeyEvent(KeyEvent e, Animation a);
	
	/**
	 * Handles a mouse event.
	 * 
	 * @param e the event
	 * @param a the animation instance
	 */
	public void handleMouseEvent(MouseEvent e, Animation a);
	
	/**
	 * Handles a focus event.
	 * 
	 * @param e the event
	 * @param a the animation instance
	 */
	public void handleFocusEvent(FocusEvent e, Animation a);

}
