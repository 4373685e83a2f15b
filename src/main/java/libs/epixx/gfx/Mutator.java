package libs.epixx.gfx;

import java.awt.Point;
import java.util.Vector;

/**
 * Mutators change the fields of a specific Animation in an organized way
 * by using KeyFrames.
 * 
 */
public abstract class Mutator {
	
	/**
	 * The animation instance.
	 */
	private Animation animation;
	
	/**
	 * The mutator listener.
	 */
	private MutatorListener mutatorListener;
	
	/**
	 * The key frames vector.
	 */
	private Vector keyFrames;
	
	/**
	 * The start time.
	 */
	private long startTime;
	
	/**
	 * Whether the mutator is running.
	 */
	private boolean running;
	
	/**
	 * The length of this mutator.
	 */
	private long length;
	
	/**
	 * The mutator loops.
	 */
	private int loops;
	
	/**
	 * Constructs a new mutator with the defined 
	 * animation and mutator listener.
	 */
	public Mutator(Animation animation, MutatorListener mutatorListener) {
		this.animation = animation;
		this.animation.addMutator(this);
		
		this.mutatorListener = mutatorListener;
		
		keyFrames = new Vector();
	}

	/**
	 * Updates the mutator for the specified time, looping or ending it
	 * once its length has been reached.
	 * 
	 * @param time the current time (in ms)
	 */
	public void update(long time) {
		// calculate and wrap if required
		long frameTime = time - startTime;
		if (frameTime >= length) {
			loops--;

			if (loops == 0) {
				mutate(length);
				running = false;
				
				processMutatorEvent(new MutatorEvent(MutatorEvent.MUTATOR_ENDED, 
					this));
			} else {
				startTime = time - (frameTime - length);
				mutate(time - startTime);
				
				processMutatorEvent(new MutatorEvent(MutatorEvent.MUTATOR_LOOPED, 
					this));
			}
		} else {
			mutate(frameTime);
		}
	}
	
	/**
	 * Modifies the arguments of an Animation object over a specific
	 * time (in ms).
	 * 
	 * @param time the current time in this mutator
	 */
	public abstract void mutate(long time);
	
	/**
	 * Gets the animation instance.
	 * 
	 * @return the animation instance.
	 */
	public Animation getAnimation() {
		return animation;
	}
	
	/**
	 * Gets the mutator listener instance.
	 * 
	 * @return the mutator listener instance
	 */
	public MutatorListener getMutatorListener() {
		return mutatorListener;
	}
	
	/**
	 * Gets the number of keyframes in this mutator.
	 * 
	 * @return the number of keyframes in this mutator
	 */
	public int getKeyFrames() {
		return keyFrames.size();
	}
	
	/**
	 * Gets a KeyFrame instance at a given position in the vector.
	 * 
	 * @param index the index of the key frame
	 * @return KeyFrame instance or null
	 */
	public KeyFrame getKeyFrame(int index) {
		if (index >= 0 && index < keyFrames.size()) {
			return (KeyFrame) keyFrames.elementAt(index);
		} else {
			return null;
		}
	}
	
	/**
	 * Gets the length of this mutator.
	 * 
	 * @return the length of this mutator
	 */
	public long getLength() {
		return length;
	}
	
	/**
	 * Gets the number of loops this mutator performs.
	 * 
	 * @return the number of loops this mutator performs
	 */
	public int getLoops() {
		return loops;
	}
	
	/**
	 * Checks if mutator is still running.
	 * 
	 * @return true is mutator is running
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Sets mutator listener.
	 * 
	 * @param mutatorListener the new mutator listener
	 */
	public void setMutatorListener(MutatorListener mutatorListener) {
		this.mutatorListener = mutatorListener;
	}
	
	/**
	 * Starts the mutator function and sets the startTime field.
	 * The mutator is started with one loop.
	 */
	public void start() {
		start(1);
	}	

	/**
	 * Starts the mutator function and sets the startTime field
	 * with the defined loops.
	 * 
	 * @param loops the number of loops to run
	 */
	public void start(int loops) {
		if (!running) {
			startTime = System.currentTimeMillis();
			
			if (loops != 0) {
				this.loops = loops;
			} else {
				this.loops = 1;
			}
			
			running = true;
			
			processMutatorEvent(new MutatorEvent(MutatorEvent.MUTATOR_STARTED, 
				this));
		}
	}
	
	/**
	 * Stops the mutator function.
	 */
	public void stop() {
		if (running) {
			running = false;
			processMutatorEvent(new MutatorEvent(MutatorEvent.MUTATOR_STOPPED, 
				this));
		}
	}
	
	/**
	 * Adds a key frame to this mutator if it is not running.
	 * 
	 * @param keyFrame the key frame to add
	 */
	public void addKeyFrame(KeyFrame keyFrame) {
		if (!running) {
			keyFrames.add(keyFrame);
			length += keyFrame.getTime();
		}
	}
	
	/**
	 * Clears all keyframes.
	 */
	public void clearKeyFrames() {
		if(!running) {
			keyFrames.removeAllElements();
			length = 0;
		}
	}
	
	/**
	 * Returns a fraction of a value based on a defined total.
	 * 
	 * @param value the value to fraction
	 * @param total the total of the fraction
	 * @return the fraction of the value
	 */
	public double fraction(long value, long total) {
		if (total > 0.0) {
			return (double) (value % total) / total;
		} else {
			return 0.0;
		}
	}

	/**
	 * Interpolates a point between two points along the line defined by a
	 * fraction value between 0 and 1 e.g 0.0 equals the first point
	 * and 1.0 equals the end point.
	 * 
	 * @param x0 the x component of the starting point
	 * @param y0 the y component of the starting point
	 * @param x1 the x component of the ending point
	 * @param y1 the y component of the ending point
	 * @param f the fraction value from 0-1 
	 * @return point between the given two points
	 */
	public Point getLinearLocation(
		int x0, int y0, int x1, int y1, double f) 
	{
		return new Point(x0 + (int) ((x1 - x0) * f), 
			y0 + (int) ((y1 - y0) * f));
	}
	
	/**
	 * Gets a point on an ellipse defined by a fraction value between 0 
	 * and 1, where 0.0 and 1.0 both equal the starting point.
	 * 
	 * @param xc the x component of the ellipsoid centre
	 * @param yc the y component of the ellipsoid centre
	 * @param a the horizontal length
	 * @param b the vertical length
	 * @param alpha the rotational angle in degrees
	 * @param f the fraction value from 0-1 
	 * @return point on the ellipse
	 */
	public Point getEllipseLocation(
		int xc, int yc, int a, int b, double alpha, double f) 
	{
		double x0 = a * Math.cos(Math.toRadians(360.0 * f));
		double y0 = b * Math.sin(Math.toRadians(360.0 * f));
		double na = Math.cos(Math.toRadians(alpha));
		double nb = Math.sin(Math.toRadians(alpha));
		
		return new Point(xc + (int) (na * x0 - nb * y0), 
			yc + (int) (nb * x0 + na * y0));
	}

	/**
	 * Processes the incoming mutator events.
	 * 
	 * @param e the mutator event
	 * @see libs.epixx.gfx.MutatorEvent
	 */
	protected void processMutatorEvent(MutatorEvent e) {
		if (mutatorListener != null) {
			mutatorListener.handleMutatorEvent(e);
		}
	}
	
}
