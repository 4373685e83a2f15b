/*
 * Shows a level-up panel that slides from a start point to a target point, bounces, rests and then
 * fades out. animate must be called to show it: it renders the level into a cached buffer on the
 * next update, sets up a location track and an opacity track of 6000 ms each, and makes the panel
 * visible. When the location mutator reports event ID 4, the panel forwards that as an
 * AnimationEvent 4 and hides itself. Input handlers do nothing.
 */
package libs.epixx.rogue.animations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.AnimationEvent;
import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.gfx.mutators.OpacityKeyFrame;
import libs.epixx.gfx.mutators.OpacityMutator;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.sfx.SoundManager;

public class LevelUpAnimation extends Animation implements MutatorListener {
	/**
	 * buffer caches the rendered panel and text, so the text is drawn again only when redraw is
	 * set.
	 */
	private BufferedImage buffer, levelScreen;
	private LocationMutator locationMutator;
	private OpacityMutator opacityMutator;
	private boolean redraw;
	/**
	 * x0, y0 is the start and resting-off position, and x1, y1 is the position where the panel
	 * settles.
	 */
	private int level, x0, y0, x1, y1;

	/**
	 * Baseline offsets of the two text lines inside the panel image, which scale with the
	 * resolution chosen by ImageDefines.
	 */
	private static final int getTitleTop() {
		if (ImageDefines.isHighResolution()) {
			return 39;
		} else {
			return 26;
		}
	}

	private static final int getLevelTop() {
		if (ImageDefines.isHighResolution()) {
			return 84;
		} else {
			return 56;
		}
	}

	public LevelUpAnimation(int x0, int y0, int x1, int y1) throws Exception {
		super("LevelUpAnimation");
		this.setLocation(x0, y0);
		this.setFocusable(false);
		this.levelScreen = ImageDefines.loadImage("interface/levelScreen.png");
		this.setSize(this.levelScreen.getWidth(), this.levelScreen.getHeight());
		// Only the location mutator reports back to this object, so its end drives the hide in
		// handleMutatorEvent, while the opacity track runs unobserved.
		this.locationMutator = new LocationMutator(this, this);
		this.opacityMutator = new OpacityMutator(this, null);
		this.redraw = true;
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	@Override
	public void update(Graphics g, ImageObserver observer) {
		if (this.redraw) {
			// The buffer is recreated only when missing or when the component size no longer
			// matches it; otherwise it is cleared and reused.
			if ((this.buffer == null) || (this.buffer.getWidth() != this.getWidth()) || (this.buffer.getHeight() != this.getHeight())) {
				this.buffer = ImageManager.createImage(this.getWidth(), this.getHeight());
			}
			Graphics2D bg = (Graphics2D) this.buffer.getGraphics();
			ImageManager.clearGraphicsSurface(bg, this.getWidth(), this.getHeight());
			ImageManager.setMaxGraphicsQuality(bg);
			bg.drawImage(this.levelScreen, 0, 0, observer);
			String s = "You have reached";
			bg.setFont(FontDefines.getDefaultValueFont());
			int width = FontManager.getStringWidth(FontDefines.getDefaultValueFont(), s);
			FontManager.getMaxHeight(FontDefines.getDefaultValueFont());
			FontManager.getAscent(FontDefines.getDefaultValueFont());
			bg.setColor(ColorDefines.OVERLAY_COLOR);
			// Each line is centered horizontally and drawn twice: a shadow in OVERLAY_COLOR one
			// pixel right and down, then the main color on top.
			int stringX = (this.getWidth() - width) / 2;
			int stringY = LevelUpAnimation.getTitleTop();
			bg.drawString(s, 1 + stringX, stringY + 1);
			bg.setColor(Color.white);
			bg.drawString(s, stringX, stringY);
			s = "Level " + this.level;
			bg.setFont(FontDefines.getDefaultLevelFont());
			width = FontManager.getStringWidth(FontDefines.getDefaultLevelFont(), s);
			FontManager.getMaxHeight(FontDefines.getDefaultLevelFont());
			FontManager.getAscent(FontDefines.getDefaultLevelFont());
			bg.setColor(ColorDefines.OVERLAY_COLOR);
			stringX = (this.getWidth() - width) / 2;
			stringY = LevelUpAnimation.getLevelTop();
			bg.drawString(s, 1 + stringX, stringY + 1);
			bg.setColor(ColorDefines.LEVEL_UP_TEXT_COLOR);
			bg.drawString(s, stringX, stringY);
			bg.dispose();
			this.redraw = false;
		}
		g.drawImage(this.buffer, 0, 0, observer);
	}

	/**
	 * Level cycles decide the sound: e.g. level 4 gives 4 % 3 = 1 and plays the ding, while level
	 * 5 gives 2 and plays nothing.
	 */
	public void animate(int level) {
		this.level = level;
		this.redraw = true;
		if (level % 3 != 2) {
			SoundManager.playManagedSound("sounds/interface/levelUpDing.wav");
		}
		// The running motion is stopped and its key frames are cleared before new ones are added,
		// so calling animate again restarts the sequence from the start point.
		this.locationMutator.stop();
		this.processAnimationEvent(new AnimationEvent(1, this));
		this.locationMutator.clearKeyFrames();
		// The sequence holds 400 ms at the start, moves 400 ms to 16 px below the target,
		// overshoots to 8 px above in 100 ms, dips to 4 px below in 50 ms, settles in 50 ms, then
		// rests for 5000 ms, 6000 ms in total.
		this.locationMutator.addKeyFrame(new LocationKeyFrame(400, this.x0, this.y0, this.x0, this.y0));
		this.locationMutator.addKeyFrame(new LocationKeyFrame(400, this.x0, this.y0, this.x1, this.y1 + 16));
		this.locationMutator.addKeyFrame(new LocationKeyFrame(100, this.x1, this.y1 + 16, this.x1, this.y1 - 8));
		this.locationMutator.addKeyFrame(new LocationKeyFrame(50, this.x1, this.y1 - 8, this.x1, this.y1 + 4));
		this.locationMutator.addKeyFrame(new LocationKeyFrame(50, this.x1, this.y1 + 4, this.x1, this.y1));
		this.locationMutator.addKeyFrame(new LocationKeyFrame(5000, this.x1, this.y1, this.x1, this.y1));
		this.locationMutator.start();
		this.opacityMutator.stop();
		this.opacityMutator.clearKeyFrames();
		// Opacity stays full for 5000 ms, then fades to zero over 1000 ms, so the fade ends at the
		// same 6000 ms mark as the motion.
		this.opacityMutator.addKeyFrame(new OpacityKeyFrame(5000, 1.0, 1.0));
		this.opacityMutator.addKeyFrame(new OpacityKeyFrame(1000, 1.0, 0.0));
		this.opacityMutator.start();
		this.setVisible(true);
	}

	@Override
	public void handleKeyEvent(KeyEvent e) {
	}

	@Override
	public void handleMouseEvent(MouseEvent e) {
	}

	@Override
	public void handleFocusEvent(FocusEvent e) {
	}

	@Override
	public void handleMutatorEvent(MutatorEvent me) {
		if (me.getID() == 4) {
			this.processAnimationEvent(new AnimationEvent(4, this));
			this.setVisible(false);
		}
	}
}
