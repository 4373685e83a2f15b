/*
 * Draws the six-slot action bar: a background image plus the icon of each slot's hotkeyed spell or
 * talent, cached in an off-screen buffer that is rebuilt only while the repaint flag is set. The
 * flag is raised on construction, when the bar is shown, by setRepaint and by creature events 1
 * and 2, which arrive only while the bar is visible and subscribed to the player. A left-button
 * press and release on the same slot sends a MouseInterfaceEvent to every registered listener, and
 * the pressed slot is outlined each frame on top of the cached buffer.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.ImageManager;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.CreatureListener;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;

public class ActionBarAnimation extends Animation implements CreatureListener {
	
	/**
	 * Slot geometry in pixels: left edge of each icon, top of slot 0, and vertical distance
	 * between slots. These are static, so the high-resolution values set by any constructor apply
	 * to all instances.
	 */
	private static int actionIconLeft = 7;
	private static int actionIconTop = 27;
	private static int actionIconOffset = 43;
	
	private BufferedImage buffer, actionBar;
	private BufferedImage spells, talents;
	private boolean repaint;
	/**
	 * Index of the slot under a left-button press, or -1 when none; drives the highlight and the
	 * click check on release.
	 */
	private int keyPressed;
	
	private Vector mouseInterfaceListener = new Vector();
	
	public ActionBarAnimation() throws Exception {
		super("ActionBarAnimation");
		
		actionBar = ImageDefines.loadImage("interface/actionBar.png");
		talents = ImageDefines.loadImage("interface/talentIcons.png");
		spells = ImageDefines.loadImage("interface/spellIcons.png");
		
		setSize(actionBar.getWidth(), actionBar.getHeight());
		setClickable(true);
		
		keyPressed = -1;
		repaint = true;
		
		if (ImageDefines.isHighResolution()) {
			actionIconLeft = 10;
			actionIconTop = 34;
			actionIconOffset = 62;
		}
	}
	
	public void update(Graphics g, ImageObserver o) {
		if (repaint) {
			// The buffer is recreated only when missing or when the bar's size no longer matches
			// it.
			if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
				buffer = ImageManager.createImage(getWidth(), getHeight());
			}
			
			Graphics2D buf = (Graphics2D) buffer.getGraphics();
			ImageManager.clearGraphicsSurface(buf, getWidth(), getHeight());
			ImageManager.setMaxGraphicsQuality(buf);
			
			// Paint the background of the action bar
			buf.drawImage(actionBar, 0, 0, o);
			Player player = Singletons.player;
			if (player != null) {
				for (int i=0; i<6; i++) {
					int hotkey = player.getHotkeyedSpell(i);
					// A hotkeyed spell takes precedence; the slot's talent is drawn only when the
					// spell value is not positive.
					if (hotkey > 0) {
						int icon = BitDefines.getBit(hotkey);
						// The amulet spell's icon depends on the effect of the equipped amulet
						if (hotkey == 1073741824) {
							// Equipment slot 6 is read as an Amulet; each listed effect maps to
							// its own icon, any other effect to 39, and no amulet to 38.
							if (player.getEquippedItem(6) != null) {
								switch (((Amulet) player.getEquippedItem(6)).getEffect()) {
								case 1: icon = 30; break;
								case 4: icon = 31; break;
								case 8: icon = 32; break;
								case 16: icon = 33; break;
								case 32: icon = 34; break;
								case 2048: icon = 35; break;
								case 4096: icon = 36; break;
								case 1048576: icon = 37; break;
								default: icon = 39;
								}
							}
							else icon = 38;
						}
						
						// The destination is slot i's box; the source cell comes from a spell
						// sheet laid out 10 icons per row, so icon 23 reads column 3, row 2.
						int dx1 = actionIconLeft, dy1 = actionIconTop + i * actionIconOffset;
						int dx2 = dx1 + ImageDefines.TILE_WIDTH, dy2 = dy1 + ImageDefines.TILE_HEIGHT;
						int sx1 = (icon % 10) * ImageDefines.TILE_WIDTH, sy1 = (icon / 10) * ImageDefines.TILE_HEIGHT;
						int sx2 = sx1 + ImageDefines.TILE_WIDTH, sy2 = sy1 + ImageDefines.TILE_HEIGHT;
						
						buf.drawImage(spells, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o);
					}
					else {
						hotkey = player.getHotkeyedTalent(i);
						if (hotkey > 0) {
							hotkey = BitDefines.getBit(hotkey);
							int dx1 = actionIconLeft, dy1 = actionIconTop + i * actionIconOffset;
							int dx2 = dx1 + ImageDefines.TILE_WIDTH, dy2 = dy1 + ImageDefines.TILE_HEIGHT;
							// The talent sheet is laid out 8 icons per row, so index 11 reads
							// column 3, row 1.
							int sx1 = (hotkey % 8) * ImageDefines.TILE_WIDTH, sy1 = (hotkey / 8) * ImageDefines.TILE_HEIGHT;
							int sx2 = sx1 + ImageDefines.TILE_WIDTH, sy2 = sy1 + ImageDefines.TILE_HEIGHT;
							
							buf.drawImage(talents, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o);
						}
					}
				}
			}
			buf.dispose();
			
			// Clearing the flag makes later frames only blit the cached buffer.
			repaint = false;
		}
		
		g.drawImage(buffer, 0, 0, o);
		// The press highlight goes straight to g each frame, outside the buffer, so it appears and
		// disappears without a rebuild: an inner rectangle plus a one-pixel outer frame around the
		// slot.
		if (keyPressed >= 0) {
			g.setColor(ColorDefines.INNER_HILITE_COLOR);
			g.drawRect(actionIconLeft, actionIconTop + keyPressed * actionIconOffset, ImageDefines.TILE_WIDTH-1, ImageDefines.TILE_HEIGHT-1);
			g.setColor(ColorDefines.OUTER_HILITE_COLOR);
			g.fillRect(actionIconLeft, actionIconTop-1 + keyPressed * actionIconOffset, ImageDefines.TILE_WIDTH, 1);
			g.fillRect(actionIconLeft, actionIconTop + ImageDefines.TILE_HEIGHT + keyPressed * actionIconOffset, ImageDefines.TILE_WIDTH, 1);
			g.fillRect(actionIconLeft-1, actionIconTop + keyPressed * actionIconOffset, 1, ImageDefines.TILE_HEIGHT);
			g.fillRect(actionIconLeft + ImageDefines.TILE_WIDTH, actionIconTop + keyPressed * actionIconOffset, 1, ImageDefines.TILE_HEIGHT);
		}
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (Singletons.player != null) {
				Singletons.player.addCreatureListener(this);
			}
			repaint = true;
		}
		else {
			if (Singletons.player != null) {
				Singletons.player.removeCreatureListener(this);
			}
		}
	}
	
	public void setRepaint(boolean repaint) {
		this.repaint = repaint;
	}
	
	/* Implementation of the CreatureListener interface */
	public void handleCreatureEvent(CreatureEvent c) {
		// Only these two event ids mark the bar for redraw; the redraw itself happens on the next
		// update.
		if (c.getID() == 1 || c.getID() == 2) {
			repaint = true;
		}
	}
	
	public void handleKeyEvent(KeyEvent k) { }
	
	public void handleMouseEvent(MouseEvent m) {
		int x = m.getX(), y = m.getY();
		switch (m.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			if (m.getButton() == MouseEvent.BUTTON1) {
				for (int i=0; i<6; i++) {
					// Hit test per slot; a press outside every icon leaves keyPressed at -1.
					if (x >= actionIconLeft && x < actionIconLeft + ImageDefines.TILE_WIDTH && y >= actionIconTop + i * actionIconOffset && y < actionIconTop + ImageDefines.TILE_HEIGHT + i * actionIconOffset) {
						keyPressed = i;
						break;
					}
				}
			}
			break;
		case MouseEvent.MOUSE_RELEASED:
			if (m.getButton() == MouseEvent.BUTTON1) {
				if (keyPressed >= 0) {
					for (int i=0; i<6; i++) {
						if (x >= actionIconLeft && x < actionIconLeft + ImageDefines.TILE_WIDTH && y >= actionIconTop + i * actionIconOffset && y < actionIconTop + ImageDefines.TILE_HEIGHT + i * actionIconOffset) {
							// Fires only when the release lands on the same slot as the press, so
							// dragging off a slot cancels it; slot i gives id 12 + i, e.g. slot 5
							// gives 17.
							if (keyPressed == i) {
								// Hotkey events start at id 12
								processMouseInterfaceEvent(new MouseInterfaceEvent(12 + i, null, this, null));
							}
							break;
						}
					}
				}
				// Cleared after every left release, so each press yields at most one event.
				keyPressed = -1;
			}
			break;
		case MouseEvent.MOUSE_ENTERED:
			Singletons.gameAnimation.clearMouseCursors();
			Singletons.townAnimation.clearMouseCursors();
			break;
		case MouseEvent.MOUSE_EXITED:
			// Leaving the bar cancels a pending press and removes the highlight.
			keyPressed = -1;
			break;
		}
	}
	
	public void handleFocusEvent(FocusEvent f) { }
	
	public void addMouseInterfaceListener(MouseInterfaceListener m) {
		// Rejects a listener that is already registered, so each listener receives an event once.
		if (mouseInterfaceListener != null && !mouseInterfaceListener.contains(m)) {
			mouseInterfaceListener.add(m);
		}
	}
	
	public void removeMouseInterfaceListener(MouseInterfaceListener m) {
		if (m != null) {
			mouseInterfaceListener.remove(m);
		}
	}

	public void processMouseInterfaceEvent(MouseInterfaceEvent m) {
		// Listeners are called in registration order on the calling thread.
		for (int i=0; i<mouseInterfaceListener.size(); i++) {
			((MouseInterfaceListener) mouseInterfaceListener.elementAt(i)).handleMouseInterfaceEvent(m);
		}
	}
	
}
