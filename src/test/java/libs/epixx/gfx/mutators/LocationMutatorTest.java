/*
 * Drives a LocationMutator through two 1000 ms key frames and checks the animation's position at
 * the start, partway through the second frame and at the end. The first frame moves x from 10 to
 * 110, and the second moves y from 20 to 220.
 */
package libs.epixx.gfx.mutators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import libs.epixx.gfx.animations.LayerAnimation;

public class LocationMutatorTest {
	@Test
	public void movesAnimationFromStartToStop() throws Exception {
		LayerAnimation animation = new LayerAnimation(0, 0, 10, 10);
		LocationMutator mutator = new LocationMutator(animation, null);
		mutator.addKeyFrame(new LocationKeyFrame(1000, 10, 20, 110, 20));
		mutator.addKeyFrame(new LocationKeyFrame(1000L, 110, 20, 110, 220));

		mutator.mutate(0);
		assertEquals(10, animation.getX());
		assertEquals(20, animation.getY());

		long before = System.currentTimeMillis();
		mutator.start();
		long slack = System.currentTimeMillis() - before;
		mutator.update(before + 1500);
		assertEquals(110, animation.getX());
		// At 1500 ms the first frame is done and the second is half done, so y = 20 + 200 × 0.5 =
		// 120. start() may read the clock up to slack ms after before, which is why this check has
		// a tolerance.
		assertEquals(120, animation.getY(), 1 + slack);

		// Adding slack makes the elapsed time at least 2000 ms, whenever start() read the clock.
		mutator.update(before + slack + 2000);
		assertEquals(110, animation.getX());
		assertEquals(220, animation.getY());
		assertFalse(mutator.isRunning());
	}
}
