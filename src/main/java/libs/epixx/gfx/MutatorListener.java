package libs.epixx.gfx;

/**
 * Listener for processing mutator events.
 * 
 */
public interface MutatorListener {
	
	/**
	 * Handles a mutator event.
	 * 
	 * @param e the mutator event
	 */
	public void handleMutatorEvent(MutatorEvent e);
	
}
