/*
 * Paints a window frame of any size from one image cut into a 3x3 grid, caching the result in an
 * off-screen buffer that is rebuilt only when the bounds change. A button 1 press on a movable
 * window raises it and records the press point, and later drags move it by the offset from that
 * point, clamped inside the parent by setDragLocation. Escape hides the window while it is enabled
 * and closable.
 */
package libs.epixx.gfx.animations;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.ImageManager;

public class WindowAnimation extends Animation {
	private BufferedImage image, buffer;
	private boolean closable, movable;
	/**
	 * Set only by a button 1 press on a movable window and cleared by any button 1 release; while
	 * it is set, drag events move the window using the press point kept in mpx and mpy.
	 */
	private boolean pressed;
	private int mpx, mpy;

	public WindowAnimation(String image, int x, int y, int w, int h) throws Exception {
		this(image, x, y, w, h, "WindowAnimation");
	}

	public WindowAnimation(String image, int x, int y, int w, int h, String name) throws Exception {
		super(name);
		this.image = ImageManager.loadManagedImage(image);
		// Grows the requested size to at least the image size, so the four corner cells, each a
		// third of the image, fit when built; e.g. a 30x30 image with w = 20 gives width 30.
		if (w < this.image.getWidth())
			w = this.image.getWidth();
		if (h < this.image.getHeight())
			h = this.image.getHeight();
		setBounds(x, y, w, h);
	}

	public boolean isClosable() {
		return closable;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	// Moves the window while keeping it inside the parent's bounds
	protected void setDragLocation(int x, int y) {
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		// A window wider than the parent ends with a negative x, because this right-edge clamp
		// runs after the left one; e.g. parent 800, window 200, x = 700 gives 600.
		if (x + getWidth() > getParent().getWidth())
			x = getParent().getWidth() - getWidth();
		if (y + getHeight() > getParent().getHeight())
			y = getParent().getHeight() - getHeight();

		setLocation(x, y);
	}

	// The image is split into a 3x3 grid: corners are drawn once, edges and center are tiled
	public void update(Graphics g, ImageObserver obj) {
		// Rebuilds the frame when no buffer exists yet or its size differs from the bounds;
		// otherwise the cached image is drawn unchanged.
		if (buffer == null || buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()) {
			buffer = ImageManager.createImage(getWidth(), getHeight());
			Graphics2D g2d = (Graphics2D) buffer.getGraphics();
			ImageManager.setMaxGraphicsQuality(g2d);
			Composite composite = g2d.getComposite();
			// CLEAR wipes the new buffer to transparent pixels before the original composite is
			// restored for drawing the slices.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
			g2d.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
			g2d.setComposite(composite);

			int width = getWidth();
			int height = getHeight();

			// Cells are a third of the image, rounded down; horizontal and vertical are the spans
			// between the corners that the edge and center slices must fill.
			int imageWidth = image.getWidth() / 3;
			int imageHeight = image.getHeight() / 3;

			int horizontal = width - 2 * imageWidth;
			int vertical = height - 2 * imageHeight;

			g2d.drawImage(image, 0, 0, imageWidth, imageHeight, 0, 0, imageWidth, imageHeight, obj);
			g2d.drawImage(image, width - imageWidth, 0, width, imageHeight, 2 * imageWidth, 0, 3 * imageWidth, imageHeight, obj);
			g2d.drawImage(image, 0, height - imageHeight, imageWidth, height, 0, 2 * imageHeight, imageWidth, 3 * imageHeight, obj);
			g2d.drawImage(image, width - imageWidth, height - imageHeight, width, height, 2 * imageWidth, 2 * imageHeight, 3 * imageWidth, 3 * imageHeight, obj);

			if (horizontal > 0) {
				// Whole top and bottom edge cells are tiled, then the leftover strip is cut from
				// the left of the edge cell; e.g. cell 10 and width 45 give horizontal 25, tiles
				// at x 10 and 20, and a strip at x 30 to 35 from source x 10 to 15.
				for (int n = 0; n < horizontal / imageWidth; n++) {
					g2d.drawImage(image, imageWidth + n * imageWidth, 0, imageWidth + n * imageWidth + imageWidth, imageHeight, imageWidth, 0, 2 * imageWidth, imageHeight, obj);
					g2d.drawImage(image, imageWidth + n * imageWidth, height - imageHeight, imageWidth + n * imageWidth + imageWidth, height, imageWidth, 2 * imageHeight, 2 * imageWidth, 3 * imageHeight, obj);
				}
				g2d.drawImage(image, imageWidth + horizontal / imageWidth * imageWidth, 0, imageWidth + horizontal / imageWidth * imageWidth + horizontal % imageWidth, imageHeight, imageWidth, 0, imageWidth + horizontal % imageWidth, imageHeight, obj);
				g2d.drawImage(image, imageWidth + horizontal / imageWidth * imageWidth, height - imageHeight, imageWidth + horizontal / imageWidth * imageWidth + horizontal % imageWidth, height, imageWidth, 2 * imageHeight, imageWidth + horizontal % imageWidth, 3 * imageHeight, obj);
			}

			// The left and right edges repeat this downward, taking the leftover strip from the
			// top of the middle cell.
			if (vertical > 0) {
				for (int n = 0; n < vertical / imageHeight; n++) {
					g2d.drawImage(image, 0, imageHeight + n * imageHeight, imageWidth, imageHeight + n * imageHeight + imageHeight, 0, imageHeight, imageWidth, 2 * imageHeight, obj);
					g2d.drawImage(image, width - imageWidth, imageHeight + n * imageHeight, width, imageHeight + n * imageHeight + imageHeight, 2 * imageWidth, imageHeight, 3 * imageWidth, 2 * imageHeight, obj);
				}
				g2d.drawImage(image, 0, imageHeight + vertical / imageHeight * imageHeight, imageWidth, imageHeight + vertical / imageHeight * imageHeight + vertical % imageHeight, 0, imageHeight, imageWidth, imageHeight + vertical % imageHeight, obj);
				g2d.drawImage(image, width - imageWidth, imageHeight + vertical / imageHeight * imageHeight, width, imageHeight + vertical / imageHeight * imageHeight + vertical % imageHeight, 2 * imageWidth, imageHeight, 3 * imageWidth, imageHeight + vertical % imageHeight, obj);
			}

			// The center fills row by row, each whole row ending in a narrower cell; the final
			// shorter row follows the loop, and its last piece covers both remainders.
			if (horizontal > 0 && vertical > 0) {
				for (int n = 0; n < vertical / imageHeight; n++) {
					for (int b = 0; b < horizontal / imageWidth; b++)
						g2d.drawImage(image, imageWidth + b * imageWidth, imageHeight + n * imageHeight, imageWidth + b * imageWidth + imageWidth, imageHeight + n * imageHeight + imageHeight, imageWidth, imageHeight, 2 * imageWidth, 2 * imageHeight, obj);

					g2d.drawImage(image, imageWidth + horizontal / imageWidth * imageWidth, imageHeight + n * imageHeight, imageWidth + horizontal / imageWidth * imageWidth + horizontal % imageWidth, imageHeight + n * imageHeight + imageHeight, imageWidth, imageHeight, imageWidth + horizontal % imageWidth, 2 * imageHeight, obj);
				}

				for (int n = 0; n < horizontal / imageWidth; n++)
					g2d.drawImage(image, imageWidth + n * imageWidth, imageHeight + vertical / imageHeight * imageHeight, imageWidth + n * imageWidth + imageWidth, imageHeight + vertical / imageHeight * imageHeight + vertical % imageHeight, imageWidth, imageHeight, 2 * imageWidth, imageHeight + vertical % imageHeight, obj);

				g2d.drawImage(image, imageWidth + horizontal / imageWidth * imageWidth, imageHeight + vertical / imageHeight * imageHeight, imageWidth + horizontal / imageWidth * imageWidth + horizontal % imageWidth, imageHeight + vertical / imageHeight * imageHeight + vertical % imageHeight, imageWidth, imageHeight, imageWidth + horizontal % imageWidth, imageHeight + vertical % imageHeight, obj);
			}
			g2d.dispose();
		}
		g.drawImage(buffer, 0, 0, obj);
	}

	public void handleKeyEvent(KeyEvent keyEvent) {
		// Only a pressed Escape acts, hiding the window; other keys, released keys and disabled or
		// non-closable windows are ignored.
		if (isEnabled() && closable)
			if (keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
				setVisible(false);
	}

	public void handleMouseEvent(MouseEvent mouseEvent) {
		switch (mouseEvent.getID()) {
			case MouseEvent.MOUSE_PRESSED: {
				if (mouseEvent.getButton() == MouseEvent.BUTTON1 && movable) {
					// Re-adding brings the window to the front
					getParent().removeChild(this);
					getParent().addChild(this);
					pressed = true;
					mpx = mouseEvent.getX();
					mpy = mouseEvent.getY();
				}
				break;
			}

			case MouseEvent.MOUSE_RELEASED: {
				if (mouseEvent.getButton() == MouseEvent.BUTTON1)
					pressed = false;
				break;
			}

			case MouseEvent.MOUSE_DRAGGED: {
				if (pressed) {
					// Adds the offset of the drag point from the stored press point to the current
					// location; mpx and mpy stay as recorded at the press.
					int x = mouseEvent.getX() - mpx;
					int y = mouseEvent.getY() - mpy;
					setDragLocation(getX() + x, getY() + y);
				}
				break;
			}
		}
	}

	public void handleFocusEvent(FocusEvent focusEvent) {
	}
}
