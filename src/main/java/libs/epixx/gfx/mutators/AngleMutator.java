/*
 * Sets an animation's angle from AngleKeyFrames laid end to end, interpolating within the frame
 * whose span holds the time, or taking the last stop angle when the time equals the total length.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Mutator;
import libs.epixx.gfx.MutatorListener;

public class AngleMutator extends Mutator {
	public AngleMutator(Animation animation, MutatorListener mutatorListener) {
		super(animation, mutatorListener);
	}

	public void mutate(long time) {
		int size = getKeyFrames();
		if (time != getLength()) {
			long lg = 0;
			for (int n = 0; n < size; n++) {
				AngleKeyFrame keyFrame = (AngleKeyFrame) getKeyFrame(n);
				// lg sums the durations of earlier frames; e.g. frames of 100 and 200 at time 150
				// use elapsed 50 of the second.
				if (lg + keyFrame.getTime() > time) {
					int startAngle = keyFrame.getStartAngle();
					int angle = (int) (startAngle + (keyFrame.getStopAngle() - startAngle) * fraction(time - lg, keyFrame.getTime()));
					getAnimation().setAngle(angle);
					break;
				}
				lg += keyFrame.getTime();
			}
		} else {
			AngleKeyFrame keyFrame = (AngleKeyFrame) getKeyFrame(size - 1);
			getAnimation().setAngle(keyFrame.getStopAngle());
		}
	}
}
