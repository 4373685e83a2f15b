/*
 * Stores a key frame time with the first and last image index to step between; the example steps
 * indices 0 to 3 with time 400.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.KeyFrame;

public class ImageIndexKeyFrame extends KeyFrame {
	private int startIndex, stopIndex;

	public ImageIndexKeyFrame(long time, int startIndex, int stopIndex) {
		super(time);
		this.startIndex = startIndex;
		this.stopIndex = stopIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getStopIndex() {
		return stopIndex;
	}
}
