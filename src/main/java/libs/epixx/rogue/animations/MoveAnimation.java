/*
 * Shows a creature's sprite sliding between points on its own tile-sized component. setData stores
 * the moving and targeted creatures and the path points, which listeners can read back through the
 * getters. animate then marks the source as moving, fires animation event 1 and plays one or two
 * location legs plus an optional hold. When the mutator reports event 4 or 2, the moving flag is
 * cleared, event 4 is passed on and the component hides itself.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.AnimationEvent;
import libs.epixx.gfx.AnimationListener;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.rogue.creatures.Boss;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.defines.ImageDefines;

public class MoveAnimation extends Animation implements MutatorListener {
	/**
	 * Moves this component through the keyframes built in animate and reports back through
	 * handleMutatorEvent.
	 */
	private LocationMutator locationMutator;
	private Creature source;
	private Creature target;
	/**
	 * True only after the eight-argument setData, which takes separate move and stop points.
	 */
	private boolean charge;
	private int startX;
	private int startY;
	private int moveX;
	private int moveY;
	private int stopX;
	private int stopY;

	public MoveAnimation(AnimationListener listener) throws Exception {
		super("MoveAnimation");
		
		setSize(ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT);
		locationMutator = new LocationMutator(this, this);
		addAnimationListener(listener);
		setPivot(0.5, 0.5);
	}

	/**
	 * Draws the source creature's image so that its bottom centre lands on this tile-sized
	 * component; bosses are offset by their centre tile instead.
	 */
	public void update(Graphics g, ImageObserver observer) {
		if (source != null) {
			BufferedImage image = source.getImage();
			
			if (image != null) {
				int w;
				int h;
				
				if (source instanceof Boss) {
					Boss boss = (Boss) source;
					
					w = boss.getCenterX() * ImageDefines.TILE_WIDTH;
					h = boss.getCenterY() * ImageDefines.TILE_HEIGHT;
				} else {
					// A sprite three tiles wide is shifted left by one tile, and up by its height
					// less one tile.
					w = (image.getWidth() - ImageDefines.TILE_WIDTH) / 2;
					h = image.getHeight() - ImageDefines.TILE_HEIGHT;
				}
				g.drawImage(image, -w, -h, observer);					
			}
		}
	}

	public Creature getSource() {
		return source;
	}
	
	public Creature getTarget() {
		return target;
	}
	
	public boolean isCharge() {
		return charge;
	}
		
	public int getStartX() {
		return startX;
	}
	
	public int getStartY() {
		return startY;
	}
	
	public int getMoveX() {
		return moveX;
	}
	
	public int getMoveY() {
		return moveY;
	}
	
	public int getStopX() {
		return stopX;
	}
	
	public int getStopY() {
		return stopY;
	}
	
	public void setData(Creature source, Creature target, int startX, int startY, int moveX, int moveY) {
		// Clearing the source releases the previous creature's moving flag, because
		// handleMutatorEvent only clears the flag of the current source.
		if (source == null && this.source != null) {
			this.source.setMoving(false);
		}
		this.source = source;
		this.target = target;
		this.startX = startX;
		this.startY = startY;
		this.moveX = moveX;
		this.moveY = moveY;
		// Without a separate stop point, stop equals move, so animate builds a single leg for
		// these values.
		this.stopX = moveX;
		this.stopY = moveY;
		this.charge = false;
	}
	
	public void setData(Creature source, Creature target, int startX, int startY, int moveX, int moveY, int stopX, int stopY) {
		if (source == null && this.source != null) {
			this.source.setMoving(false);
		}
		this.source = source;
		this.target = target;
		this.startX = startX;
		this.startY = startY;
		this.moveX = moveX;
		this.moveY = moveY;
		this.stopX = stopX;
		this.stopY = stopY;
		this.charge = true;
	}
	
	public void animate(int startX, int startY, int moveX, int moveY, int duration) {
		animate(startX, startY, moveX, moveY, moveX, moveY, duration, 0);
	}

	public void animate(int startX, int startY, int moveX, int moveY, int duration, int delay) {
		animate(startX, startY, moveX, moveY, moveX, moveY, duration, delay);
	}
	
	public void animate(int startX, int startY, int moveX, int moveY, int stopX, int stopY, int duration) {
		animate(startX, startY, moveX, moveY, stopX, stopY, duration, 0);
	}

	/**
	 * The legs are chosen by comparing move and stop, not by charge. Equal points give one leg of
	 * the full duration; different points give two legs of duration / 2 each, so 301 yields 150 +
	 * 150. A positive delay appends a keyframe that holds the final point.
	 */
	public void animate(int startX, int startY, int moveX, int moveY, int stopX, int stopY, int duration, int delay) {
		if (source != null) {
			source.setMoving(true);
		}
		// Event 1 is sent before the keyframes are rebuilt and the mutator is started.
		processAnimationEvent(new AnimationEvent(1, this));
		locationMutator.clearKeyFrames();
		if (moveX == stopX && moveY == stopY) {
			locationMutator.addKeyFrame(new LocationKeyFrame(duration, startX, startY, moveX, moveY));
			if (delay > 0) {
				locationMutator.addKeyFrame(new LocationKeyFrame(delay, moveX, moveY, moveX, moveY));
			}
		} else {
			locationMutator.addKeyFrame(new LocationKeyFrame(duration / 2, startX, startY, moveX, moveY));
			locationMutator.addKeyFrame(new LocationKeyFrame(duration / 2, moveX, moveY, stopX, stopY));
			if (delay > 0) {
				locationMutator.addKeyFrame(new LocationKeyFrame(delay, stopX, stopY, stopX, stopY));
			}
		}
		locationMutator.start();
		setVisible(true);
	}

	public void stop() {
		locationMutator.stop();
	}

// MutatorListener implementation
	public void handleMutatorEvent(MutatorEvent event) {
		// Event ID 4 or 2 from the mutator ends the move: the moving flag is cleared, event 4 goes
		// to the listeners and the sprite is hidden.
		if (event.getID() == 4 || event.getID() == 2) {
			if (source != null) {
				source.setMoving(false);
			}
			processAnimationEvent(new AnimationEvent(4, this));
			setVisible(false);
		}
	}

	/**
	 * Input is ignored.
	 */
	public void handleKeyEvent(KeyEvent event) {
	}

	public void handleMouseEvent(MouseEvent event) {
	}

	public void handleFocusEvent(FocusEvent event) {
	}
}
