/*
 * Stores a key frame time with a start point and a stop point in x and y, set once in the
 * constructor and afterwards only read back through the getters.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.KeyFrame;

public class LocationKeyFrame extends KeyFrame {
	private int startX, startY, stopX, stopY;

	public LocationKeyFrame(long time, int startX, int startY, int stopX, int stopY) {
		super(time);
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getStopX() {
		return stopX;
	}

	public int getStopY() {
		return stopY;
	}
}
