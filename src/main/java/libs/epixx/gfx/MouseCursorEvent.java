package libs.epixx.gfx;

/**
 * This mouse cursor event class is used to send events between the 
 * current MouseCursor instance and the MouseCursorListener.
 * 
 */
public class MouseCursorEvent {

	/**
	 * The unknown event which indicates an error.
	 */
	public static final int UNKNOWN_EVENT = 0;

	/**
	 * The cursor changed event which specifies that te current cursor
	 * was set.
	 */
	public static final int CURSOR_CHANGED = 1;
	
	/**
	 * This event id specifies the type of event. The event can be one of 
	 * the constants defined in this class, e.g CURSOR_CHANGED.
	 */
	private int id;
	
	/**
	 * This is the old cursor before the cursor change.
	 */
	private MouseCursor oldCursor;
	
	/**
	 * This is the new cursor after the cursor change.
	 */
	private MouseCursor newCursor;
	
	/**
	 * Constructs a new mouse cursor event.
	 * 
	 * @param id the event id e.g CURSOR_CHANGED
	 * @param oldCursor the old cursor
	 * @param newCursor the new cursor
	 */
	public MouseCursorEvent(int id, MouseCursor oldCursor, 
		MouseCursor newCursor) 
	{
		this.id = id;
		this.oldCursor = oldCursor;
		this.newCursor = newCursor;
	}
	
	/**
	 * Gets a string representation of this mouse cursor event.
	 * 
	 * @return a string representation of this mouse cursor event
	 */
	@Override
	public String toString() {
		String str[] = {"UNKNOWN_EVENT", "CURSOR_CHANGED"};
		
		return "AnimationEvent (id=" + str[this.id] + ", oldCursor=" + 
			oldCursor + ", newCursor=" + newCursor + ")";
	}
	
	/**
	 * Gets the id of this mouse cursor event. An event must always have
	 * an id. 
	 * 
	 * @return the id of this mouse cursor event or UNKNOWN_EVENT
	 */
	public int getID() {
		return this.id;
	}

	/**
	 * Gets old cursor.
	 * 
	 * @return MouseCursor instance
	 */
	public MouseCursor getOldCursor() {
		return this.oldCursor;
	}
	
	/**
	 * Gets new cursor.
	 * 
	 * @return MouseCursor instance
	 */
	public MouseCursor getNewCursor() {
		return this.newCursor;
	}
	
}
