package libs.epixx.util;

/**
 * Event describing a state transition.
 */
public class StateEvent {
	/** Unknown event type. */
	public static final int UNKNOWN_EVENT = 0;
	/** State changed event type. */
	public static final int STATE_CHANGED = 1;
	/** State entered event type. */
	public static final int STATE_ENTERED = 2;
	/** State exited event type. */
	public static final int STATE_EXITED = 3;

	private int id;
	private State source;
	private State opposite;

	/**
	 * Constructs an event object.
	 * @param id type of event
	 * @param source source of the event
	 * @param opposite opposite of the source
	 */
	public StateEvent(int id, State source, State opposite) {
		this.id = id;
		this.source = source;
		this.opposite = opposite;
	}

	/**
	 * Returns textual representation of the state event
	 * @return text representing a state event
	 */
	public String toString() {
		String[] typeStrings = {"UNKNOWN_EVENT",
											"STATE_CHANGED", "STATE_ENTERED","STATE_EXITED"};
		return new String("StateEvent (id="
													+ typeStrings[id] + ", source=" + source + ", opposite=" + opposite + ")\n");
	}

	/**
	 * Returns identity of the state event.
	 * @return identifier of an state event
	 */
	public int getID() {
		return id;
	}

	/**
	 * Returns source of the event.
	 * @return reference to the source object that generated this event
	 */
	public State getSource() {
		return source;
	}

	/**
	 * Returns opposite of the source of the event.
	 * @return reference to the oppposite object
	 */
	public State getOpposite() {
		return opposite;
	}

}
