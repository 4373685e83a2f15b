/*
 * Draws an arrow's small image flying across the map as a tile-sized sprite. A caller stores the
 * shot with setData, then calls animate, which sends event ID 1, rotates the sprite toward the
 * target and runs one location key frame. When the mutator reports ID 4 or 2, listeners get event
 * ID 4 and the sprite hides, after which the getters return the stored shot data.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.AnimationEvent;
import libs.epixx.gfx.AnimationListener;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.equipment.Arrow;

public class ShootAnimation extends Animation implements MutatorListener {
	private LocationMutator locationMutator;
	private Creature source;
	private Arrow arrow;
	private int stopX, stopY, result, talent;

	public ShootAnimation(AnimationListener l) throws Exception {
		super("ShootAnimation");
		setSize(ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT);
		// The mutator gets this object both as its target and as its listener, so its events
		// arrive in handleMutatorEvent.
		locationMutator = new LocationMutator(this, this);
		addAnimationListener(l);
		setPivot(0.5, 0.5);
	}

	// ***** Animation method *****
	public void update(Graphics g, ImageObserver o) {
		// Nothing is drawn until setData supplies an arrow with a small image; only the top-left
		// tile-sized region of that image is copied.
		if(arrow != null && arrow.getSmallImage() != null)
			g.drawImage(arrow.getSmallImage(), 0, 0, ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT, 0, 0, ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT, o);
	}

	public Creature getSource() { return source; }
	public Arrow getArrow() { return arrow; }
	public int getStartX() {
		if(source != null)
			return source.getX();
		else
			return 0;
	}

	public int getStartY() {
		if(source != null)
			return source.getY();
		else
			return 0;
	}

	public int getStopX() { return stopX; }
	public int getStopY() { return stopY; }
	public int getResult() { return result; }
	public int getTalent() { return talent; }
	public boolean isRunning() { return locationMutator.isRunning(); }

	/**
	 * Only stores values and starts nothing; animate takes its own start and stop points, which
	 * need not match these.
	 */
	public void setData(Creature source, Arrow arrow, int stopX, int stopY, int result, int talent) {
		this.source = source;
		this.arrow = arrow;
		this.stopX = stopX;
		this.stopY = stopY;
		this.result = result;
		this.talent = talent;
	}

	public void animate(int startX, int startY, int stopX, int stopY, int speed) {
		processAnimationEvent(new AnimationEvent(1, this));
		// atan2 gives -180 to 180, so adding 315 keeps the sum positive before the modulo; e.g.
		// start (0, 0), stop (10, 0) gives atan2(0, -10) = 180, then 495 % 360 = 135.
		int angle = (int)Math.toDegrees(Math.atan2(startY - stopY, startX - stopX));
		angle += 270;
		angle += 45;
		angle %= 360;
		setAngle(angle);
		locationMutator.clearKeyFrames();
		locationMutator.addKeyFrame(new LocationKeyFrame(speed, startX, startY, stopX, stopY));
		locationMutator.start();
		setVisible(true);
	}

	public void stop() {
		locationMutator.stop();
	}

	public void handleKeyEvent(KeyEvent e) {}
	public void handleMouseEvent(MouseEvent e) {}
	public void handleMutatorEvent(MutatorEvent e) {
		// Both mutator IDs end the shot the same way.
		if(e.getID() == 4 || e.getID() == 2) {
			processAnimationEvent(new AnimationEvent(4, this));
			setVisible(false);
		}
	}
	public void handleFocusEvent(FocusEvent e) {}
}
