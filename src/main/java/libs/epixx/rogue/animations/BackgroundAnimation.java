/*
 * Paints the full-screen backdrop chosen by setBackground, using screen images that the
 * constructor loads and fits to the given size by centre-cropping. Most screens are drawn once
 * into a cached buffer, which is then blitted until setBackground raises the repaint flag again.
 * The king and queen screens use images twice the screen height and are animated each frame from
 * the time of the last setBackground: a fade in from black on the lower half, a pause, then a
 * scroll up to the upper half.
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
import libs.epixx.gfx.ImageManager;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.interfaces.Singletons;

public class BackgroundAnimation extends Animation {
	
	public static final int LOGIN_SCREEN = 0;
	public static final int HERO_SCREEN  = 1;
	public static final int GAME_SCREEN  = 2;
	public static final int MENU_SCREEN  = 3;
	public static final int DEATH_SCREEN = 4;
	public static final int TOWN_SCREEN  = 5;
	public static final int KING_SCREEN  = 6;
	public static final int QUEEN_SCREEN = 7;
	
	/**
	 * Indexed by the screen constants; GAME_SCREEN has no image, so its entry stays null and
	 * update paints the plain background colour instead.
	 */
	private static final String[] IMAGES = { "images/shared/loginScreen.png", "images/shared/heroScreen.png", null, "images/shared/menuScreen.png", "images/shared/deathScreen.png", "images/shared/townScreen.png", "images/shared/kingScreen.png", "images/shared/queenScreen.png" };
	
	public static final long FADE_TIME = 6000;
	public static final long WAIT_TIME = 4000;
	public static final long MOVE_TIME = 10000;	
	/**
	 * Total length of the king and queen sequence, 20000 ms; after it the upper half is shown
	 * still.
	 */
	public static final long SHOW_TIME = FADE_TIME + WAIT_TIME + MOVE_TIME;
	
	private BufferedImage[] images = new BufferedImage[IMAGES.length];
	private BufferedImage buffer;
	private boolean repaint;
	private int background;
	private long startTime;
	
	public BackgroundAnimation(int width, int height) throws Exception {
		super("BackgroundAnimation");

		for (int i=0; i<images.length; i++) {
			if (IMAGES[i] != null) {
				BufferedImage image = ImageManager.loadManagedImage(IMAGES[i]);
				// A failed load reuses the login image; if index 0 itself failed, the entry stays
				// null and update falls back to the plain colour. The client is notified of index
				// i in both branches.
				if (image == null) {
					Singletons.client.imageLoaded(i);
					images[i] = images[0];
					continue;
				}
				else Singletons.client.imageLoaded(i);
				double imageRatio, screenRatio;
				
				int w1 = image.getWidth(), w2 = width;
				int h1 = image.getHeight(), h2 = height;
				int factor = 1;
				
				// make sure the king and queen are properly proportioned
				if (i == KING_SCREEN || i == QUEEN_SCREEN) {
					h1 /= 2;
					factor = 2;
				}
				
				// Fast case: image dimensions are already correct
				if (w1 == w2 && h1 == h2) {
					images[i] = image;
				}
				else {
					imageRatio = (double) w1 / h1;
					screenRatio = (double) w2 / h2;
					// Wider than the screen: scale to the screen height and crop equally from both
					// sides. For a 1600x900 image on a 1024x768 screen the scale is about 0.853,
					// the scaled width about 1365, and about 170 pixels are cut from each side.
					if (imageRatio > screenRatio) {
						// Scale image depending on screen's height
						double scale = (double) h2 / h1;
						BufferedImage scaledImage = ImageManager.scaleImage(image, scale);
						int xOffset = (scaledImage.getWidth() - width) / 2;
						images[i] = ImageManager.createImage(w2, h2 * factor);
						Graphics g = images[i].getGraphics();
						g.drawImage(scaledImage, -xOffset, 0, null);
						g.dispose();
					}
					else if (imageRatio < screenRatio) {
						// Scale image depending on screen's width
						double scale = (double) w2 / w1;
						BufferedImage scaledImage = ImageManager.scaleImage(image, scale);
						
						// make sure the king and queen are properly proportioned
						int heightTemp = scaledImage.getHeight();
						if (i == KING_SCREEN || i == QUEEN_SCREEN) {
							heightTemp /= 2;
						}
						
						// Taller than the screen: scaled to the screen width and cropped equally
						// from top and bottom, with the excess measured on one half for the king
						// and queen.
						int yOffset = (heightTemp - height) / 2;
						images[i] = ImageManager.createImage(w2, h2 * factor);
						Graphics g = images[i].getGraphics();
						g.drawImage(scaledImage, 0, -yOffset, null);
						g.dispose();
					}
					else images[i] = ImageManager.scaleImage(image, w2, h2 * factor); // Image has proper ratio
				}
			}
		}
		
		setSize(width, height);
		setVisible(true);
		repaint = true;
	}
	
	public void update(Graphics g, ImageObserver o) {
		int background = this.background; // setBackground may run on another thread meanwhile
		if (background == KING_SCREEN || background == QUEEN_SCREEN) {
			long time = System.currentTimeMillis() - startTime;
			int w = getWidth(), h = getHeight();
			if (time >= SHOW_TIME) {
				g.drawImage(images[background], 0, 0, w, h, 0, 0, w, h, o);
			}
			else if (time >= FADE_TIME + WAIT_TIME) {
				// During the move phase the source window slides from the lower half (offset h) to
				// the upper half (offset 0); halfway through, at 15000 ms, the offset is h / 2.
				int offsety = (int) (( ( MOVE_TIME - (time - FADE_TIME - WAIT_TIME) ) * h) / (MOVE_TIME));
				g.drawImage(images[background], 0, 0, w, h, 0, offsety, w, offsety+h, o);
			}
			else {
				g.drawImage(images[background], 0, 0, w, h, 0, h, w, 2*h, o);
				if (time < FADE_TIME) {
					// The black overlay fades linearly from opaque to clear over FADE_TIME: at
					// 3000 ms alpha is 255 - 127 = 128.
					int alpha = 255 - (int) ( ( (double) 255 * time / FADE_TIME) );
					g.setColor(new Color(0, 0, 0, alpha));
					g.fillRect(0, 0, w, h);
				}
			}
			
		}
		else {
			// Other screens use the cached buffer; the king and queen branch above ignores the
			// repaint flag.
			if (repaint) {
				if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
					buffer = ImageManager.createImage(getWidth(), getHeight());
				}
				
				Graphics2D buf = (Graphics2D) buffer.getGraphics();
				ImageManager.setMaxGraphicsQuality(buf);
				
				// An out-of-range id or a missing image paints BACKGROUND_COLOR instead.
				if (background >= 0 && background < images.length && images[background] != null) {
					ImageManager.clearGraphicsSurface(buf, getWidth(), getHeight());
					buf.drawImage(images[background], 0, 0, null);
				}
				else {
					buf.setColor(ColorDefines.BACKGROUND_COLOR);
					buf.fillRect(0, 0, getWidth(), getHeight());
				}
				buf.dispose();
				
				repaint = false;
			}
			
			g.drawImage(buffer, 0, 0, o);
		}
	}
	
	public int getBackground() {
		return background;
	}
	
	public void setBackground(int id) {
		// Resetting startTime restarts the king and queen sequence from the fade.
		startTime = System.currentTimeMillis();
		background = id;
		repaint = true;
	}
	
	public void handleKeyEvent(KeyEvent k) { }
	
	public void handleMouseEvent(MouseEvent m) { }
	
	public void handleFocusEvent(FocusEvent f) { }
	
}
