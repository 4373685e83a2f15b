/*
 * Moves an animation along LocationKeyFrames laid end to end, interpolating x and y within the
 * frame whose span holds the time, or placing it at the last stop point when the time equals the
 * total length.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Mutator;
import libs.epixx.gfx.MutatorListener;

public class LocationMutator extends Mutator {
	public LocationMutator(Animation animation, MutatorListener mutatorListener) {
		super(animation, mutatorListener);
	}

	public void mutate(long time) {
		int size = getKeyFrames();
		// Any other time beyond the total length matches no frame, so the loop ends without moving
		// the animation.
		if (time != getLength()) {
			long lg = 0;
			for (int n = 0; n < size; n++) {
				LocationKeyFrame keyFrame = (LocationKeyFrame) getKeyFrame(n);
				if (lg + keyFrame.getTime() > time) {
					int startX = keyFrame.getStartX();
					int startY = keyFrame.getStartY();
					int stopX = keyFrame.getStopX();
					int stopY = keyFrame.getStopY();

					int x = (int) (startX + (stopX - startX) * fraction(time - lg, keyFrame.getTime()));
					int y = (int) (startY + (stopY - startY) * fraction(time - lg, keyFrame.getTime()));

					getAnimation().setLocation(x, y);
					break;
				}
				lg += keyFrame.getTime();
			}
		} else {
			LocationKeyFrame keyFrame = (LocationKeyFrame) getKeyFrame(size - 1);
			getAnimation().setLocation(keyFrame.getStopX(), keyFrame.getStopY());
		}
	}
}
