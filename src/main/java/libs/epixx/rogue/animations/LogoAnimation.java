/*
 * Shows the logo at 0.75 scale, centered on its pivot, with a bloom image as a child layer that
 * rests at 0.2 opacity. showBloom runs a 600 ms pulse on the bloom, from 0 up to 0.8 and back to
 * 0.2. hideBloom sets the bloom back to the resting opacity.
 */
package libs.epixx.rogue.animations;

import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.mutators.OpacityKeyFrame;
import libs.epixx.gfx.mutators.OpacityMutator;
import libs.epixx.rogue.defines.ImageDefines;

public class LogoAnimation extends ImageAnimation {
	private ImageAnimation logoBloom;
	private OpacityMutator mutator;

	/**
	 * Offsets of the bloom relative to the logo, which differ by resolution so the glow lines up
	 * with the logo art.
	 */
	private static final int getBloomLeft() {
		if (ImageDefines.isHighResolution()) {
			return -7;
		} else {
			return -9;
		}
	}

	private static final int getBloomTop() {
		if (ImageDefines.isHighResolution()) {
			return -10;
		} else {
			return -9;
		}
	}

	public LogoAnimation(int x, int y) throws Exception {
		super(ImageDefines.getImagePath("interface/epixxLogo.png"), x, y, "LogoAnimation");
		this.setPivot(0.5, 0.5);
		this.setScale(0.75);
		this.logoBloom = new ImageAnimation(ImageDefines.getImagePath("interface/logoBloom.png"), LogoAnimation.getBloomLeft(), LogoAnimation.getBloomTop());
		this.logoBloom.setPivot(0.5, 0.5);
		this.logoBloom.setOpacity(0.2);
		this.logoBloom.setVisible(true);
		this.addChild(this.logoBloom);
		this.mutator = new OpacityMutator(this.logoBloom, null);
		// The pulse starts at 0, so the bloom drops from its 0.2 resting level before it
		// brightens.
		this.mutator.addKeyFrame(new OpacityKeyFrame(300, 0, 0.8));
		this.mutator.addKeyFrame(new OpacityKeyFrame(300, 0.8, 0.2));
	}

	public void showBloom() {
		this.mutator.start();
	}

	public void hideBloom() {
		this.logoBloom.setOpacity(0.2);
	}
}
