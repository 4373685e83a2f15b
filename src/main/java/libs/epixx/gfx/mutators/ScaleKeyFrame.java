/*
 * Holds start and stop scale factors for each axis for ScaleMutator; the three-argument
 * constructor applies one factor to both axes, so the scaling stays uniform, while the
 * five-argument one sets X and Y separately.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.KeyFrame;

public class ScaleKeyFrame extends KeyFrame {
	private double startScaleX, startScaleY, stopScaleX, stopScaleY;

	public ScaleKeyFrame(long time, double startScale, double stopScale) {
		super(time);
		this.startScaleX = startScale;
		this.startScaleY = startScale;
		this.stopScaleX = stopScale;
		this.stopScaleY = stopScale;
	}

	public ScaleKeyFrame(long time, double startScaleX, double startScaleY, double stopScaleX, double stopScaleY) {
		super(time);
		this.startScaleX = startScaleX;
		this.startScaleY = startScaleY;
		this.stopScaleX = stopScaleX;
		this.stopScaleY = stopScaleY;
	}

	public double getStartScaleX() {
		return startScaleX;
	}

	public double getStartScaleY() {
		return startScaleY;
	}

	public double getStopScaleX() {
		return stopScaleX;
	}

	public double getStopScaleY() {
		return stopScaleY;
	}
}
