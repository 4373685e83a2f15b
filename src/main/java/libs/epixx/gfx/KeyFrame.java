package libs.epixx.gfx;

/**
 * A KeyFrame is a set of fields summarized by a Mutator.
 * 
 */
public abstract class KeyFrame {
	
	/**
	 * The key frame time.
	 */
	private long time;
	
	/**
	 * The required values to mutate 
	 */
	private double[] values;
	
	/**
	 * Constructs a new key frame with the specified time; a time that
	 * is not positive becomes 0.
	 */
	public KeyFrame(long time) {
		if (time > 0) {
			this.time = time;
		} else {
			this.time = 0;
		}
	}
	
	/**
	 * Gets the time stamp of this key frame.
	 * 
	 * @return key frame time (in ms)
	 */
	public long getTime() {
		return time;
	}
	
}
