/*
 * Steps an ImageAnimation's image index through ImageIndexKeyFrames laid end to end, interpolating
 * within the frame whose span holds the time, or using the last stop index when the time equals
 * the total length.
 */
package libs.epixx.gfx.mutators;

import libs.epixx.gfx.Mutator;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.ImageAnimation;

public class ImageIndexMutator extends Mutator {
	public ImageIndexMutator(ImageAnimation animation, MutatorListener mutatorListener) {
		super(animation, mutatorListener);
	}

	public void mutate(long time) {
		int size = getKeyFrames();
		if (time != getLength()) {
			long lg = 0;
			for (int n = 0; n < size; n++) {
				ImageIndexKeyFrame keyFrame = (ImageIndexKeyFrame) getKeyFrame(n);
				if (lg + keyFrame.getTime() > time) {
					int startIndex = keyFrame.getStartIndex();
					// The cast truncates the interpolated value toward zero to get a whole index.
					int index = (int) (startIndex + (keyFrame.getStopIndex() - startIndex) * fraction(time - lg, keyFrame.getTime()));
					((ImageAnimation) getAnimation()).setImageIndex(index);
					break;
				}
				lg += keyFrame.getTime();
			}
		} else {
			ImageIndexKeyFrame keyFrame = (ImageIndexKeyFrame) getKeyFrame(size - 1);
			((ImageAnimation) getAnimation()).setImageIndex(keyFrame.getStopIndex());
		}
	}
}
