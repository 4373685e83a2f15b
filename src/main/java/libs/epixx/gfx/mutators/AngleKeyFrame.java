/*
 * Holds the start and stop angles that AngleMutator interpolates between over the duration given
 * to KeyFrame.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.KeyFrame;

public class AngleKeyFrame extends KeyFrame {
	private int startAngle, stopAngle;

	public AngleKeyFrame(long time, int startAngle, int stopAngle) {
		super(time);
		this.startAngle = startAngle;
		this.stopAngle = stopAngle;
	}

	public int getStartAngle() {
		return startAngle;
	}

	public int getStopAngle() {
		return stopAngle;
	}
}
