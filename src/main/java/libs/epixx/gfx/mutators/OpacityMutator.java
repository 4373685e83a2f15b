/*
 * Fades an animation through OpacityKeyFrames laid end to end, interpolating within the frame
 * whose span holds the time, or setting the last stop opacity when the time equals the total
 * length.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Mutator;
import libs.epixx.gfx.MutatorListener;

public class OpacityMutator extends Mutator {
	public OpacityMutator(Animation animation, MutatorListener mutatorListener) {
		super(animation, mutatorListener);
	}

	public void mutate(long time) {
		int size = getKeyFrames();
		if (time != getLength()) {
			long lg = 0;
			for (int n = 0; n < size; n++) {
				OpacityKeyFrame keyFrame = (OpacityKeyFrame) getKeyFrame(n);
				if (lg + keyFrame.getTime() > time) {
					double startOpacity = keyFrame.getStartOpacity();
					// Kept as a double, so unlike the angle, index and location mutators, no
					// truncation happens.
					double opacity = startOpacity + (keyFrame.getStopOpacity() - startOpacity) * fraction(time - lg, keyFrame.getTime());
					getAnimation().setOpacity(opacity);
					break;
				}
				lg += keyFrame.getTime();
			}
		} else {
			OpacityKeyFrame keyFrame = (OpacityKeyFrame) getKeyFrame(size - 1);
			getAnimation().setOpacity(keyFrame.getStopOpacity());
		}
	}
}
