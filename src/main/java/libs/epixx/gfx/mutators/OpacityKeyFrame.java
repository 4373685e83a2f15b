/*
 * Holds the start and stop opacities that OpacityMutator interpolates between over the duration
 * given to KeyFrame.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.KeyFrame;

public class OpacityKeyFrame extends KeyFrame {
	private double startOpacity, stopOpacity;

	public OpacityKeyFrame(long time, double startOpacity, double stopOpacity) {
		super(time);
		this.startOpacity = startOpacity;
		this.stopOpacity = stopOpacity;
	}

	public double getStartOpacity() {
		return startOpacity;
	}

	public double getStopOpacity() {
		return stopOpacity;
	}
}
