package libs.epixx.gfx;

/**
 * This MutatorEvent class is used to send events from a Mutator to its
 * MutatorListener.
 * 
 */
public class MutatorEvent {

	/**
	 * The unknown event which indicates an error.
	 */
	public static final int UNKNOWN_EVENT = 0;

	/**
	 * The mutator started event which is fired whenever the mutator is
	 * started.
	 */
	public static final int MUTATOR_STARTED = 1;

	/**
	 * The mutator stopped event which is fired whenever the mutator is
	 * stopped.
	 */
	public static final int MUTATOR_STOPPED = 2;
	
	/**
	 * The mutator looped event which is fired whenever the mutator is
	 * looping to start from the beginning.
	 */
	public static final int MUTATOR_LOOPED = 3;

	/**
	 * The mutator ended event which is fired whenever the mutator has 
	 * reached it's end.
	 */
	public static final int MUTATOR_ENDED = 4;
	
	/**
	 * This event id which specified the type of event. The event can be 
	 * one of the constants defined in this class e.g UNKNOWN_EVENT.
	 */
	private int id;
	
	/**
	 * This is the mutator that fired this mutator event.
	 */
	private Mutator source;
	
	/**
	 * Constructs a new mutator event with the specified event ID and
	 * source mutator.
	 * 
	 * @param id the event id e.g MUTATOR_STARTED
	 * @param source the source mutator
	 */
	public MutatorEvent(int id, Mutator source) {
		this.id = id;
		this.source = source;
	}

	/**
	 * Gets a string representation of this mutator event.
	 * 
	 * @return a string representation of this mutator event
	 */
	@Override
	public String toString() {
		String str[] = {"UNKNOWN_EVENT", "MUTATOR_STARTED", 
			"MUTATOR_STOPPED", "MUTATOR_LOOPED", "MUTATOR_ENDED"};
		
		return "MutatorEvent (id=" + str[this.id] + ", source=" + source + 
			")\n";
	}
	
	/**
	 * Gets the id of this mutator event. An event must always have
	 * an id. 
	 * 
	 * @return the id of this mutator event or UNKNOWN_EVENT
	 */
	public int getID() {
		return this.id;
	}
	
	/**
	 * Gets source mutator.
	 * 
	 * @return Mutator instance
	 */
	public Mutator getSource() {
		return this.source;
	}
	
}
