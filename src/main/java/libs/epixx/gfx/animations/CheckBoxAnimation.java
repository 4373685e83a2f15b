/*
 * Draws a check box from a vertical strip image of four equal frames (disabled unchecked, disabled
 * checked, enabled unchecked, enabled checked), with an optional shadowed title to the right.
 * Setters only store state and raise the redraw flag. When a title is set, update repaints a
 * cached buffer only while that flag is raised. Key, mouse and focus handlers change the checked
 * and focus state and report actions through processActionEvent. That method forwards them to the
 * listener and plays a check or tab sound.
 */
package libs.epixx.gfx.animations;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;
import libs.epixx.sfx.SoundManager;

/**
 * Animated Check Box with title text next to its head
 */
public class CheckBoxAnimation extends Animation {

	private static final Font DEFAULT_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	private static final Color DEFAULT_COLOR = new Color(223, 159, 0);
	private static final Color DISABLE_COLOR = new Color(191, 191, 191);
	private static final Color HARD_SHADOW = new Color(0, 0, 0);
	private static final Color SOFT_SHADOW = new Color(0, 0, 0, 127);

	private Font font;
	/**
	 * focusShadow is derived from focusColor at half its alpha, so both must be changed together
	 * through setFocusColor.
	 */
	private Color color, focusColor, focusShadow;
	private String title, actionCommand;
	private Rectangle textBounds, focusBounds;
	private BufferedImage image, buffer;
	/**
	 * redraw marks the cached buffer stale. leftPressed records a left press that began inside the
	 * bounds, so that a matching release can toggle.
	 */
	private boolean redraw, leftPressed, focusGained, checked;
	private ActionListener actionListener;

	public CheckBoxAnimation(String imagePath, int x, int y, int width, ActionListener actionListener) throws Exception {
		this(imagePath, x, y, width, actionListener, "CheckBoxAnimation");
	}

	/**
	 * The height is always one frame of the strip, a quarter of the image height. For example, an
	 * 80 pixel tall image gives a 20 pixel tall check box whatever width is passed.
	 */
	public CheckBoxAnimation(String imagePath, int x, int y, int width, ActionListener actionListener, String name) throws Exception {
		super(name);
		// image and textBounds are assigned before setSize because the setBounds override reads
		// both.
		this.setFocusColor(255, 191, 0, 127);
		this.image = ImageManager.loadManagedImage(imagePath);
		final int height = this.image.getHeight() / 4;
		textBounds = new Rectangle(0, 0, width, height);
		focusBounds = new Rectangle(0, 0, width - 1, height - 1);
		this.actionListener = actionListener;
		this.setSize(width, this.image.getHeight() / 4);
		this.setFocusable(true);
		this.setLocation(x, y);
		// Passing null selects the default color and font and raises the redraw flag.
		this.setColor(null);
		this.setFont(null);
	}

	public Font getFont() {
		return font;
	}

	public Color getColor() {
		return color;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setFont(Font font) {
		if (font == null) {
			this.font = CheckBoxAnimation.DEFAULT_FONT;
		} else {
			this.font = font;
		}
		redraw = true;
	}

	public void setColor(Color color) {
		if (color == null) {
			this.color = CheckBoxAnimation.DEFAULT_COLOR;
		} else {
			this.color = color;
		}
		redraw = true;
	}

	public void setTitle(String title) {
		this.title = title;
		redraw = true;
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		redraw = true;
	}

	public void setFocusColor(int red, int green, int blue, int alpha) {
		focusColor = new Color(red, green, blue, alpha);
		focusShadow = new Color(red, green, blue, alpha / 2);
		redraw = true;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		if (width < image.getWidth()) {
			width = image.getWidth();
		}
		height = image.getHeight() / 4;
		textBounds.width = height - textBounds.x * 2;
		textBounds.height = height - textBounds.y * 2;
		super.setBounds(x, y, width, height);
		redraw = true;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		redraw = true;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * The rectangle is relative to the box origin and is drawn only while the box is enabled and
	 * focused; the inner shadow rectangle is inset by one pixel on each side.
	 */
	public void setFocusBounds(int x, int y, int width, int height) {
		focusBounds.x = x;
		focusBounds.y = y;
		focusBounds.width = width;
		focusBounds.height = height;
		redraw = true;
	}

	@Override
	public void update(Graphics g, ImageObserver o) {
		// Without a title, the frame is drawn straight to g with no buffer, stretched to the box
		// width. The box height is one frame, so the frame for the current state occupies rows
		// from k times height up to k+1 times height. For example, enabled and checked uses frame
		// 3.
		if (title == null) {
			final int freeWidth = getWidth();
			final int freeHeight = getHeight();
			if (isEnabled()) {
				if (checked) {
					g.drawImage(image, 0, 0, freeWidth, freeHeight, 0, 3 * freeHeight, freeWidth, 4 * freeHeight, o);
				} else {
					g.drawImage(image, 0, 0, freeWidth, freeHeight, 0, 2 * freeHeight, freeWidth, 3 * freeHeight, o);
				}
			} else {
				if (checked) {
					g.drawImage(image, 0, 0, freeWidth, freeHeight, 0, freeHeight, freeWidth, 2 * freeHeight, o);
				} else {
					g.drawImage(image, 0, 0, freeWidth, freeHeight, 0, 0, freeWidth, freeHeight, o);
				}
			}
		} else {
			if (redraw) {
				// The buffer is recreated only when the box size no longer matches it; otherwise
				// it is reused and only cleared.
				if (buffer == null || (buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight())) {
					buffer = ImageManager.createImage(getWidth(), getHeight());
				}
				final Graphics2D graphics = (Graphics2D) buffer.getGraphics();
				final Composite cc = graphics.getComposite();
				// CLEAR wipes the buffer to fully transparent pixels so the previous state does
				// not show through; the old composite is restored before drawing.
				graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0));
				graphics.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
				graphics.setComposite(cc);
				redraw(graphics, null);
				graphics.dispose();
				redraw = false;
			}
			g.drawImage(buffer, 0, 0, o);
		}
	}

	/**
	 * The frame is stamped at its natural image width at the left edge; the title is drawn in the
	 * space remaining to its right.
	 */
	private void redraw(Graphics g, ImageObserver o) {
		int freeWidth = getWidth();
		int freeHeight = getHeight();
		int stampWidth = image.getWidth();
		int stampHeight = image.getHeight() / 4;
		if (isEnabled()) {
			if (checked) {
				g.drawImage(image, 0, 0, stampWidth, stampHeight, 0, 3 * stampHeight, stampWidth, 4 * stampHeight, o);
			} else {
				g.drawImage(image, 0, 0, stampWidth, stampHeight, 0, 2 * stampHeight, stampWidth, 3 * stampHeight, o);
			}
			if (focusGained) {
				g.setColor(focusColor);
				g.drawRect(focusBounds.x, focusBounds.y, focusBounds.width, focusBounds.height);
				g.setColor(focusShadow);
				g.drawRect(focusBounds.x + 1, focusBounds.y + 1, focusBounds.width - 2, focusBounds.height - 2);
			}
		} else {
			if (checked) {
				g.drawImage(image, 0, 0, stampWidth, stampHeight, 0, 1 * stampHeight, stampWidth, 2 * stampHeight, o);
			} else {
				g.drawImage(image, 0, 0, stampWidth, stampHeight, 0, 0 * stampHeight, stampWidth, 1 * stampHeight, o);
			}

		}
		// The child graphics is translated to the right of the stamp and clipped to the remaining
		// width, so long titles are cut off at the box edge.
		final Graphics2D textGraphics = (Graphics2D) g.create(stampWidth, 0, freeWidth - stampWidth, freeHeight);
		textGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		textGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		textGraphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		final int textW = FontManager.getStringWidth(font, title);
		final int textH = FontManager.getMaxHeight(font);
		final int textA = FontManager.getAscent(font);
		final int textX = 1;
		// This centers the line box vertically and then moves down to the baseline. For example, a
		// height of 24, a text height of 16 and an ascent of 12 give (24 - 16) / 2 + 12 = 16.
		final int textY = ((freeHeight - textH) / 2) + textA;
		textGraphics.setFont(font);
		// A solid shadow is drawn one pixel down and right, then translucent copies at four more
		// offsets, and finally the title itself on top in the current or disabled color.
		textGraphics.setColor(CheckBoxAnimation.HARD_SHADOW);
		textGraphics.drawString(title, textX + 1, textY + 1);
		textGraphics.setColor(CheckBoxAnimation.SOFT_SHADOW);
		textGraphics.drawString(title, textX - 1, textY - 1);
		textGraphics.drawString(title, textX + 1, textY - 1);
		textGraphics.drawString(title, textX - 1, textY + 1);
		textGraphics.drawString(title, textX + 1, textY + 2);
		if (isEnabled()) {
			textGraphics.setColor(color);
		} else {
			textGraphics.setColor(CheckBoxAnimation.DISABLE_COLOR);
		}
		textGraphics.drawString(title, textX, textY);
		textGraphics.dispose();
	}

	/**
	 * The listener is called only while the box is enabled, but a sound is still played. The
	 * select command plays the check sound, and any other command plays the tab sound when one is
	 * set.
	 */
	protected void processActionEvent(ActionEvent e) {
		if (actionListener != null && isEnabled()) {
			actionListener.actionPerformed(e);
		}
		if (SoundManager.DEFAULT_CHECK_SOUND != null && e.getActionCommand() == "FOCUS_TRAVERSE_SELECT") {
			SoundManager.DEFAULT_CHECK_SOUND.play();
		} else if (SoundManager.DEFAULT_TAB_SOUND != null && e.getActionCommand() != "FOCUS_TRAVERSE_SELECT") {
			SoundManager.DEFAULT_TAB_SOUND.play();
		}
	}

	@Override
	public void handleKeyEvent(KeyEvent keyEvent) {
		// Only key presses are handled; releases and typed events are ignored.
		switch (keyEvent.getID()) {
		case KeyEvent.KEY_PRESSED:
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.VK_SPACE:
			case KeyEvent.VK_ENTER:
				// When the box is disabled, Space and Enter neither toggle the box nor notify
				// anyone, while Tab and Escape are still reported.
				if (!isEnabled()) {
					break;
				}
				/* toggle checkbox */
				setChecked(!checked);
				/* inform action listener about this */
				processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_SELECT"));
				break;
			case KeyEvent.VK_TAB:
				if (keyEvent.isShiftDown()) {
					processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_BACKWARD"));
				} else {
					processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_FORWARD"));
				}
				redraw = true;
				break;
			case KeyEvent.VK_ESCAPE:
				processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_ESCAPE"));
				break;
			}
			break;
		}
	}

	@Override
	public void handleMouseEvent(MouseEvent mouseEvent) {
		// When disabled, every mouse event is ignored, including releases, so leftPressed is not
		// cleared here.
		if (isEnabled()) {
			switch (mouseEvent.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
					if (mouseEvent.getX() >= 0 && mouseEvent.getX() < getWidth()) {
						if (mouseEvent.getY() >= 0 && mouseEvent.getY() < getHeight()) {
							leftPressed = true;
						}
					}
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
					// A toggle needs both the press and the release of the left button inside the
					// box. A release outside only cancels the pending press.
					if (leftPressed) {
						if (mouseEvent.getX() >= 0 && mouseEvent.getX() < getWidth()) {
							if (mouseEvent.getY() >= 0 && mouseEvent.getY() < getHeight()) {
								/* toggle checkbox */
								setChecked(!checked);
								/* inform action listener about this */
								processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_SELECT"));
								/* play the check sound */
								if (SoundManager.DEFAULT_CHECK_SOUND != null) {
									SoundManager.DEFAULT_CHECK_SOUND.play();
								}
							}
						}
						leftPressed = false;
					}
				}
				break;
			case MouseEvent.MOUSE_EXITED:
				// Leaving the box cancels a pending press, so releasing after returning inside
				// does not toggle.
				if (leftPressed) {
					leftPressed = false;
				}
				break;
			case MouseEvent.MOUSE_MOVED:
			default:
				break;
			}
		}
	}

	@Override
	public void handleFocusEvent(FocusEvent focusEvent) {
		switch (focusEvent.getID()) {
		case FocusEvent.FOCUS_GAINED:
			focusGained = true;
			redraw = true;
			break;
		case FocusEvent.FOCUS_LOST:
			focusGained = false;
			// Losing focus also cancels a pending press, and both focus changes repaint the focus
			// rectangles.
			leftPressed = false;
			redraw = true;
			break;
		}
	}
}
