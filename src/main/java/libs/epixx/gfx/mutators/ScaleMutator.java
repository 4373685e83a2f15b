/*
 * Scales an animation through ScaleKeyFrames laid end to end, interpolating both axes within the
 * frame whose span holds the time, or setting the last stop factors when the time equals the total
 * length.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Mutator;
import libs.epixx.gfx.MutatorListener;

public class ScaleMutator extends Mutator {
	public ScaleMutator(Animation animation, MutatorListener mutatorListener) {
		super(animation, mutatorListener);
	}

	public void mutate(long time) {
		int size = getKeyFrames();
		if (time != getLength()) {
			long lg = 0;
			for (int n = 0; n < size; n++) {
				ScaleKeyFrame keyFrame = (ScaleKeyFrame) getKeyFrame(n);
				// The strict > sends a time on a frame boundary to the later frame; e.g. time 100
				// after a first frame of 100 starts the second at elapsed 0.
				if (lg + keyFrame.getTime() > time) {
					double startScaleX = keyFrame.getStartScaleX();
					double startScaleY = keyFrame.getStartScaleY();
					double stopScaleX = keyFrame.getStopScaleX();
					double stopScaleY = keyFrame.getStopScaleY();

					double scaleX = startScaleX + (stopScaleX - startScaleX) * fraction(time - lg, keyFrame.getTime());
					double scaleY = startScaleY + (stopScaleY - startScaleY) * fraction(time - lg, keyFrame.getTime());

					getAnimation().setScale(scaleX, scaleY);
					break;
				}
				lg += keyFrame.getTime();
			}
		} else {
			ScaleKeyFrame keyFrame = (ScaleKeyFrame) getKeyFrame(size - 1);
			getAnimation().setScale(keyFrame.getStopScaleX(), keyFrame.getStopScaleY());
		}
	}
}
