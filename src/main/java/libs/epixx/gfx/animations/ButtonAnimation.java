/*
 * Draws a button from one image whose height is split into three equal state rows: disabled on
 * top, normal in the middle and pressed at the bottom. Without text, update copies the matching
 * row on every call. With text, the frame and the label are rendered into a cached buffer only
 * while the redraw flag is set, and the setters and event handlers raise that flag. The mouse, key
 * and focus handlers keep leftPressed and focusGained, which choose the row and the focus outline,
 * and they pass activations through processActionEvent to the listener and to a click or tab
 * sound.
 */
package libs.epixx.gfx.animations;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;
import libs.epixx.sfx.SoundManager;

public class ButtonAnimation extends Animation {

	private static final Font DEFAULT_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	private static final Color DEFAULT_COLOR = new Color(223, 159, 0);
	private static final Color DISABLE_COLOR = new Color(191, 191, 191);
	private static final Color HARD_SHADOW = new Color(0, 0, 0);
	private static final Color SOFT_SHADOW = new Color(0, 0, 0, 127);

	private Font font;
	private Color color, focusColor, focusShadow;
	private String text, actionCommand;
	/**
	 * clickBounds is the hit area for mouse presses in the button's own coordinates, focusBounds
	 * is the outline drawn while focused, and textBounds is the area where the label is centred.
	 */
	private Rectangle clickBounds, focusBounds, textBounds;
	private BufferedImage image, buffer;
	/**
	 * redraw marks the cached buffer as stale, and update rebuilds the buffer only while this flag
	 * is true.
	 */
	private boolean redraw, leftPressed, focusGained;
	private ActionListener actionListener;

	public ButtonAnimation(String imagePath, int x, int y, int width, ActionListener actionListener) throws Exception {
		this(imagePath, x, y, width, actionListener, "ButtonAnimation");
	}

	public ButtonAnimation(String imagePath, int x, int y, int width, ActionListener actionListener, String name) throws Exception {
		super(name);
		this.setFocusColor(105, 155, 205, 255);
		// The image is loaded before the rectangles are built because their height is one third of
		// the image height, so a 90-pixel-tall image gives 30-pixel-tall bounds.
		this.image = ImageManager.loadManagedImage(imagePath);
		final int height = this.image.getHeight() / 3;
		textBounds = new Rectangle(0, 0, width, height);
		clickBounds = new Rectangle(0, 0, width, height);
		// Graphics.drawRect paints width + 1 by height + 1 pixels, so subtracting one keeps the
		// outline inside the button.
		focusBounds = new Rectangle(0, 0, width - 1, height - 1);
		this.actionListener = actionListener;
		this.setSize(width, height);
		this.setFocusable(true);
		this.setLocation(x, y);
		// Passing null selects DEFAULT_COLOR and DEFAULT_FONT and also sets the redraw flag.
		this.setColor(null);
		this.setFont(null);
	}

	public Font getFont() {
		return font;
	}

	public Color getColor() {
		return color;
	}

	public String getText() {
		return text;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setFont(Font font) {
		if (font == null) {
			this.font = ButtonAnimation.DEFAULT_FONT;
		} else {
			this.font = font;
		}
		redraw = true;
	}

	public void setColor(Color color) {
		if (color == null) {
			this.color = ButtonAnimation.DEFAULT_COLOR;
		} else {
			this.color = color;
		}
		redraw = true;
	}

	public void setText(String text) {
		this.text = text;
		redraw = true;
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		redraw = true;
	}

	public void setFocusColor(int red, int green, int blue, int alpha) {
		focusColor = new Color(red, green, blue, alpha);
		// The inner outline uses half the alpha, so an alpha of 255 gives a shadow alpha of 127.
		focusShadow = new Color(red, green, blue, alpha / 2);
		redraw = true;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// The width is raised to at least the image width, and the height argument is ignored and
		// replaced with one image row.
		if (width < image.getWidth()) {
			width = image.getWidth();
		}
		height = image.getHeight() / 3;
		// textBounds keeps an equal inset on both sides: with x and y at 0 it fills the whole
		// button.
		textBounds.width = width - textBounds.x * 2;
		textBounds.height = height - textBounds.y * 2;
		super.setBounds(x, y, width, height);
		redraw = true;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * The click area is not drawn, so this setter leaves the redraw flag unchanged.
	 */
	public void setClickBounds(int x, int y, int width, int height) {
		clickBounds.x = x;
		clickBounds.y = y;
		clickBounds.width = width;
		clickBounds.height = height;
	}

	public void setFocusBounds(int x, int y, int width, int height) {
		focusBounds.x = x;
		focusBounds.y = y;
		// The width and height are reduced by one for the same drawRect reason as in the
		// constructor.
		focusBounds.width = width - 1;
		focusBounds.height = height - 1;
		redraw = true;
	}

	@Override
	public void update(Graphics g, ImageObserver o) {
		// With no text, the button draws a single row directly: row 0 when disabled, row 2 while
		// pressed, otherwise row 1.
		if (text == null) {
			final int freeWidth = getWidth();
			final int freeHeight = getHeight();
			if (isEnabled()) {
				if (leftPressed) {
					g.drawImage(image, 0, 0, freeWidth, freeHeight, 0, 2 * freeHeight, freeWidth, 3 * freeHeight, o);
				} else {
					g.drawImage(image, 0, 0, freeWidth, freeHeight, 0, freeHeight, freeWidth, 2 * freeHeight, o);
				}
			} else {
				g.drawImage(image, 0, 0, freeWidth, freeHeight, 0, 0, freeWidth, freeHeight, o);
			}
		} else {
			if (redraw) {
				// The buffer is replaced only when it is missing or its size no longer matches the
				// button. Otherwise it is cleared and reused.
				if (buffer == null || (buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight())) {
					buffer = ImageManager.createImage(getWidth(), getHeight());
				}
				final Graphics2D graphics = (Graphics2D) buffer.getGraphics();
				ImageManager.clearGraphicsSurface(graphics, getWidth(), getHeight());
				ImageManager.setMaxGraphicsQuality(graphics);
				// A null observer is passed because the image has already been loaded.
				redraw(graphics, null);
				graphics.dispose();
				redraw = false;
			}
			g.drawImage(buffer, 0, 0, o);
		}
	}

	/**
	 * Each state row is split into three columns of equal width, and innerWidth is the span
	 * between the two caps. Example: an image 30 pixels wide gives rimWidth 10. A button 75 pixels
	 * wide then has innerWidth 55, which gives five full tiles from x 10 to 60, a 5-pixel partial
	 * tile from 60 to 65, and the right cap from 65 to 75.
	 */
	private void redraw(Graphics g, ImageObserver o) {
		int freeWidth = getWidth();
		int freeHeight = getHeight();
		int rimWidth = image.getWidth() / 3;
		int rimHeight = image.getHeight() / 3;
		int innerWidth = freeWidth - rimWidth * 2;
		int innerHeight = freeHeight - rimHeight * 2;
		// each state row of the image holds a left cap, a middle segment and a right cap;
		// the caps are drawn at the ends and the middle segment is tiled in between
		if (isEnabled()) {
			if (leftPressed) {
				g.drawImage(image, 0, 0, rimWidth, rimHeight, 0, 2 * rimHeight, rimWidth, 3 * rimHeight, o);
				g.drawImage(image, freeWidth - rimWidth, 0, freeWidth, rimHeight, 2 * rimWidth, 2 * rimHeight, 3 * rimWidth, 3 * rimHeight, o);
				if (innerWidth > 0) {
					// tile the middle segment
					for (int i = 0; i < innerWidth / rimWidth; i++) {
						g.drawImage(image, rimWidth + i * rimWidth, 0, rimWidth + i * rimWidth + rimWidth, rimHeight, rimWidth, 2 * rimHeight, 2 * rimWidth, 3 * rimHeight, o);
					}
					// draw exceeding part
					g.drawImage(image, rimWidth + (innerWidth / rimWidth) * rimWidth, 0, rimWidth + (innerWidth / rimWidth) * rimWidth + (innerWidth % rimWidth), rimHeight, rimWidth, 2 * rimHeight, rimWidth + (innerWidth % rimWidth), 3 * rimHeight, o);
				}
			} else {
				g.drawImage(image, 0, 0, rimWidth, rimHeight, 0, rimHeight, rimWidth, 2 * rimHeight, o);
				g.drawImage(image, freeWidth - rimWidth, 0, freeWidth, rimHeight, 2 * rimWidth, rimHeight, 3 * rimWidth, 2 * rimHeight, o);
				if (innerWidth > 0) {
					// tile the middle segment
					for (int i = 0; i < innerWidth / rimWidth; i++) {
						g.drawImage(image, rimWidth + i * rimWidth, 0, rimWidth + i * rimWidth + rimWidth, rimHeight, rimWidth, rimHeight, 2 * rimWidth, 2 * rimHeight, o);
					}
					// draw exceeding part
					g.drawImage(image, rimWidth + (innerWidth / rimWidth) * rimWidth, 0, rimWidth + (innerWidth / rimWidth) * rimWidth + (innerWidth % rimWidth), rimHeight, rimWidth, rimHeight, rimWidth + (innerWidth % rimWidth), 2 * rimHeight, o);
				}
			}
			// The focus outline is drawn only when the button is enabled: first an outer rectangle
			// in focusColor, then a rectangle inset by one pixel in the half-alpha shadow.
			if (focusGained) {
				g.setColor(focusColor);
				g.drawRect(focusBounds.x, focusBounds.y, focusBounds.width, focusBounds.height);
				g.setColor(focusShadow);
				g.drawRect(focusBounds.x + 1, focusBounds.y + 1, focusBounds.width - 2, focusBounds.height - 2);
			}
		} else {
			g.drawImage(image, 0, 0, rimWidth, rimHeight, 0, 0, rimWidth, rimHeight, o);
			g.drawImage(image, freeWidth - rimWidth, 0, freeWidth, rimHeight, 2 * rimWidth, 0, 3 * rimWidth, rimHeight, o);
			if (innerWidth > 0) {
				// tile the middle segment
				for (int i = 0; i < innerWidth / rimWidth; i++) {
					g.drawImage(image, rimWidth + i * rimWidth, 0, rimWidth + i * rimWidth + rimWidth, rimHeight, rimWidth, 0, 2 * rimWidth, rimHeight, o);
				}
				// draw exceeding part
				g.drawImage(image, rimWidth + (innerWidth / rimWidth) * rimWidth, 0, rimWidth + (innerWidth / rimWidth) * rimWidth + (innerWidth % rimWidth), rimHeight, rimWidth, 0, rimWidth + (innerWidth % rimWidth), rimHeight, o);
			}
		}
		// create clips drawing to textBounds and moves the origin to its corner, so the text
		// coordinates below are relative to textBounds.
		final Graphics2D textGraphics = (Graphics2D) g.create(textBounds.x, textBounds.y, textBounds.width, textBounds.height);
		ImageManager.setMaxGraphicsQuality(textGraphics);
		final int textW = FontManager.getStringWidth(font, text);
		final int textH = FontManager.getMaxHeight(font);
		final int textA = FontManager.getAscent(font);
		// The label is centred horizontally. drawString takes a baseline y, so the ascent is added
		// to the vertical centring offset. Example: a height of 30, a font height of 17 and an
		// ascent of 13 give (30 - 17) / 2 + 13 = 19.
		final int textX = (textBounds.width - textW) / 2;
		final int textY = ((textBounds.height - textH) / 2) + textA;
		textGraphics.setFont(font);
		// A hard shadow offset down and right plus four soft offsets form a halo. The label is
		// painted last so it stays on top.
		textGraphics.setColor(ButtonAnimation.HARD_SHADOW);
		textGraphics.drawString(text, textX + 1, textY + 1);
		textGraphics.setColor(ButtonAnimation.SOFT_SHADOW);
		textGraphics.drawString(text, textX - 1, textY - 1);
		textGraphics.drawString(text, textX + 1, textY - 1);
		textGraphics.drawString(text, textX - 1, textY + 1);
		textGraphics.drawString(text, textX + 1, textY + 2);
		if (isEnabled()) {
			textGraphics.setColor(color);
		} else {
			textGraphics.setColor(ButtonAnimation.DISABLE_COLOR);
		}
		textGraphics.drawString(text, textX, textY);
		textGraphics.dispose();
	}

	/**
	 * The listener is called only when the button is enabled, but the sound is chosen in either
	 * case.
	 */
	protected void processActionEvent(ActionEvent e) {
		if (actionListener != null && isEnabled()) {
			actionListener.actionPerformed(e);
		}
		// The commands are compared by reference. Events built from the actionCommand field carry
		// that same reference, so they play the click sound, while the focus traversal strings
		// play the tab sound.
		if (SoundManager.DEFAULT_CLICK_SOUND != null && e.getActionCommand() == actionCommand) {
			SoundManager.DEFAULT_CLICK_SOUND.play();
		} else if (SoundManager.DEFAULT_TAB_SOUND != null && e.getActionCommand() != actionCommand) {
			SoundManager.DEFAULT_TAB_SOUND.play();
		}
	}

	@Override
	public void handleKeyEvent(KeyEvent keyEvent) {
		// Only KEY_PRESSED is handled, so a held key repeats through the platform's key repeat.
		switch (keyEvent.getID()) {
		case KeyEvent.KEY_PRESSED:
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.VK_SPACE:
			case KeyEvent.VK_ENTER:
				// Space and Enter activate the button with its own command, as a completed mouse
				// click does.
				processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
				redraw = true;
				break;
			case KeyEvent.VK_TAB:
				if (keyEvent.isShiftDown()) {
					// Tab does not move focus here. It sends a traversal command that the listener
					// can act on, and Shift selects the backward direction.
					processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_BACKWARD"));
				} else {
					processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_FORWARD"));
				}
				redraw = true;
				break;
			case KeyEvent.VK_ESCAPE:
				// Escape sends its own command and does not set the redraw flag.
				processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_ESCAPE"));
				break;
			}
			break;
		}
	}

	@Override
	public void handleMouseEvent(MouseEvent mouseEvent) {
		// A disabled button ignores every mouse event, including releases and exits.
		if (isEnabled()) {
			switch (mouseEvent.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
					// The hit test uses half-open ranges, so x must be at least clickBounds.x and
					// less than clickBounds.x + clickBounds.width.
					if (mouseEvent.getX() >= clickBounds.x && mouseEvent.getX() < clickBounds.x + clickBounds.width) {
						if (mouseEvent.getY() >= clickBounds.y && mouseEvent.getY() < clickBounds.y + clickBounds.height) {
							leftPressed = true;
							redraw = true;
						}
					}
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
					// The action fires only when the press started inside the click area and the
					// release also lands inside it. The pressed state is cleared in either case.
					if (leftPressed) {
						if (mouseEvent.getX() >= clickBounds.x && mouseEvent.getX() < clickBounds.x + clickBounds.width) {
							if (mouseEvent.getY() >= clickBounds.y && mouseEvent.getY() < clickBounds.y + clickBounds.height) {
								processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
							}
						}
						leftPressed = false;
						redraw = true;
					}
				}
				break;
			case MouseEvent.MOUSE_EXITED:
				// Leaving the button cancels a pending press without firing, so a later release
				// does nothing.
				if (leftPressed) {
					leftPressed = false;
					redraw = true;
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
			// Losing focus also clears the pressed state, so the button cannot stay drawn as
			// pressed after focus moves away.
			leftPressed = false;
			redraw = true;
			break;
		}
	}
}
