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
 * The <code>ValueFieldAnimation<code> is a simple Animation that represents an
 * adjustable integer value.
 *
 * The Image that this ValueFieldAnimation uses to display itself must contain
 * 9 tiles all the same size like this :
 * <pre>
 *   -----------------
 *   |  1  |  2  |  3  |
 *   |  4  |  5  |  6  |
 *   |  7  |  8  |  9  |
 *   -----------------
 * </pre>
 *
 * Each tile is associated with a particular function :
 * <pre>
 *  1 : Left Button Inactive (disabled or at the minimum)
 *  2 : Background
 *  3 : Right Button Inactive (disabled or at the maximum)
 *  4 : Left Button Active
 *  5 : N/A
 *  6 : Right Button Active
 *  7 : Left Button Pressed
 *  8 : N/A
 *  9 : Right Button Pressed
 * </pre>
 *
 * If the maximum and minimum values of this ValueFieldAnimation are the same,
 * the ValueFieldAnimation will never get out of 'idle' state no matter what the
 * current state is (active or inactive).
 *
 * ActionEvent can be 'listened to' thanks to the method processActionEvent()
 * that will just forward the call to the ActionListener associated with this
 * ValueFieldAnimation (if any).
 */
public class ValueFieldAnimation extends Animation {
    
    /** The default font */
    private static final Font DEFAULT_FONT = 
        new Font("SansSerif", Font.BOLD, 16);

    /** The default color */
    private static final Color DEFAULT_COLOR = Color.white;

    /** The font to use when rendering the text */
    private Font font;
    
    /** The color to use when rendering the text */
    private Color color;
    
    /** The value */
    private int value;

    /** The minimum value */
    private int minValue;

    /** The maximum value */
    private int maxValue;

    /** The color being used to hilight this ValueFieldAnimation (when focused) */
    private Color focusColor;
    
    /** The shadow associated with the highlight color */
    private Color focusShadow;
    
    /** The flag that says if the left button is pressed */
    private boolean leftPressed;

    /** The flag that says if the right button is pressed */
    private boolean rightPressed;

    /** The bounds of the left button */
    private Rectangle leftBounds;

    /** The bounds of the right button */
    private Rectangle rightBounds;

    /** The bounds of the focus rectangle */
    private Rectangle focusBounds;

    /** The bounds of the text */
    private Rectangle textBounds;

    /** The focusGained flag */
    private boolean focusGained;

    /** The action command being used with this ValueFieldAnimation */
    private String actionCommand;

    /** The ActionListener used with this ValueFieldAnimation */
    private ActionListener actionListener;

    /** The button image */
    private BufferedImage image;
    
    /** The buffer */
    private BufferedImage buffer;
    
    /** The redraw flag */
    private boolean redraw;

    /**
     * Creates an <code>ValueFieldAnimation<code> with the specified width,
     * location, an image and an optional action listener.
     *
     * @param path the path to the image
     * @param x the x location of the <code>ValueFieldAnimation<code>
     * @param y the y location of the <code>ValueFieldAnimation<code>
     * @param width the width of the <code>ValueFieldAnimation<code>
     * @param listener the action listener
     */
    public ValueFieldAnimation(String path, int x, int y, int width,
            ActionListener listener) throws Exception {
        this(path, x, y, width, listener, "ValueFieldAnimation");
    }

    /**
     * Creates an <code>ValueFieldAnimation<code> with the specified width,
     * location, an image, an optional action listener and an id.
     *
     * @param path the path to the image
     * @param x the x location of the <code>ValueFieldAnimation<code>
     * @param y the y location of the <code>ValueFieldAnimation<code>
     * @param width the width of the <code>ValueFieldAnimation<code>
     * @param listener the action listener
     * @param id the id of the <code>ValueFieldAnimation<code>
     */
    public ValueFieldAnimation(String path, int x, int y, int width,
           ActionListener listener, String id) throws Exception {
        super(id);

        // default yellow focus color
        setFocusColor(255, 191, 0, 127);
        
        // load image
        image = ImageManager.loadManagedImage(path);

        // create bounds
        int h = image.getHeight() / 3;
        leftBounds = new Rectangle(0, 0, h, h);
        rightBounds = new Rectangle(width - h, 0, h, h);
        focusBounds = new Rectangle(0, 0, width - 1, h - 1);
        textBounds = new Rectangle(h, 0, width - 2 * h, h);

        // assign action listener        
        actionListener = listener;

        // set default size and location
        setSize(width, h);
        setFocusable(true);
        setLocation(x, y);

        // define range
        setRange(-1, 1);
        
        // use default color
        setColor(null);

        // use default font
        setFont(null);
    }

    // ----------------------------- standard methods ----------------------

    /**
     * Gets the font that this <code>ValueFieldAnimation<code> is using.
     *
     * @return the font being used to displayed this ValueFieldAnimation
     */
    public Font getFont() {
        return font;
    }

    /**
     * Gets the color that this <code>ValueFieldAnimation<code> is using to
     * display its label.
     *
     * @return the color being used to displayed this ValueFieldAnimation label.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Gets the value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Gets the minimum value.
     */
    public int getMinimumValue() {
        return minValue;
    }

    /**
     * Gets the maximum value.
     */
    public int getMaximumValue() {
        return maxValue;
    }

    /**
     * Says if the value of this ValueFieldAnimation is adjustable.
     */
    public boolean isAdjustable() {
        return (minValue < maxValue);
    }

    /**
     * Gets the action command associated with this <code>ValueFieldAnimation<code>.
     *
     * @return the action command associated with this ValueFieldAnimation,
     *         or null if none has been set
     */
    public String getActionCommand() {
        return actionCommand;
    }

    /**
     * Gets the ActionListener of this <code>ValueFieldAnimation<code>.
     *
     * @return the ActionListener associated with this ValueFieldAnimation
     */
    public ActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Sets the font to use when rendering the text of this <code>ValueFieldAnimation<code>.
     *
     * If the font is null then the default font is used instead.
     *
     * @param font the new font
     * @see libs.epixx.gfx.animations.ValueFieldAnimation#getFont()
     */
    public void setFont(Font font) {
        if (font == null) {
            this.font = DEFAULT_FONT;
        } else {
            this.font = font;
        }
        redraw = true;
    }

    /**
     * Sets the color to use when rendering the text of this <code>ValueFieldAnimation<code>.
     *
     * If the color is null then the default color is used instead.
     *
     * @param color the new color [in ARGB]
     * @see libs.epixx.gfx.animations.ValueFieldAnimation#getColor()
     */
    public void setColor(Color color) {
        if (color == null) {
            this.color = DEFAULT_COLOR;       
        } else {
            this.color = color;
        }
        redraw = true;
    }

    /**
     * Sets the value of this <code>ValueFieldAnimation</code>.
     *
     * @param value the new value
     */
    public void setValue(int value) {
        this.value = value;
        redraw = true;
    }

    /**
     * Enables or disables this <code>ValueFieldAnimation</code>.
     *
     * @param enabled flag saying if this component should be enabled
     */
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	redraw = true;
    }

    /**
     * Sets the range of the value of this <code>ValueFieldAnimation<code>.
     * If minimum = maximum the ValueFieldAnimation cannot be adjusted.
     *
     * NOTE : Values are valid if minValue is less than or equal to maxValue.
     *
     * @param minValue the lower limit
     * @param maxValue the upper limit
     */
    public void setRange(int minValue, int maxValue) {
        if (minValue <= maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }
        redraw = true;
    }

    /**
     * Sets the focus color of this <code>ValueFieldAnimation<code>.
     *
     * @param r the red value [0-255]
     * @param g the green value [0-255]
     * @param b the blue value [0-255]
     * @param a the alpha value [0-255]
     */
    public void setFocusColor(int r, int g, int b, int a) {
        focusColor = new Color(r, g, b, a);
        focusShadow = new Color(r, g, b, a / 2);
        redraw = true;
    }

    /**
     * Sets the bounds of this animation.
     *
     * @param x the top-left x corner
     * @param y the top-left y corner
     * @param w the width
     * @param h the height (ignored, the height is taken from the image)
     */
    public void setBounds(int x, int y, int w, int h) {
        if (w < image.getWidth()) {
            w = image.getWidth();
        }
        int bh = image.getHeight() / 3;
        rightBounds.x = w - rightBounds.width;
        textBounds.width = w - 2 * bh;
        super.setBounds(x, y, w, bh);
        redraw = true;
    }

    /**
     * Set the action command.
     *
     * The action command is the command associated with the generated
     * action event of this <code>ValueFieldAnimation</code>.
     *
     * @param command the new action command
     */
    public void setActionCommand(String command) {
        actionCommand = command;
    }

    /**
     * Sets the ActionListener to use with this <code>ValueFieldAnimation</code>.
     *
     * @param l the new ActionListener
     */
    public void setActionListener(ActionListener l) {
        actionListener = l;
    }

    /**
     * Sets the bounds defining the button used to decrement the value.
     *
     * @param x the x coordinate of the button
     * @param y the y coordinate of the button
     * @param w the width of the button
     * @param h the height of the button
     */
    public void setLeftBounds(int x, int y, int w, int h) {
        leftBounds.x = x;
        leftBounds.y = y;
        leftBounds.width = w;
        leftBounds.height = h;
        redraw = true;
    }

    /**
     * Sets the bounds defining the button used to increment the value.
     *
     * @param x the x coordinate of the button
     * @param y the y coordinate of the button
     * @param w the width of the button
     * @param h the height of the button
     */
    public void setRightBounds(int x, int y, int w, int h) {
        rightBounds.x = x;
        rightBounds.y = y;
        rightBounds.width = w;
        rightBounds.height = h;
        redraw = true;
    }

    /**
     * Sets the bounds defining the shape of the focus.
     *
     * @param x the x coordinate of the shape
     * @param y the y coordinate of the shape
     * @param w the width of the shape
     * @param h the height of the shape
     */
    public void setFocusBounds(int x, int y, int w, int h) {
        focusBounds.x = x;
        focusBounds.y = y;
        focusBounds.width = w - 1;
        focusBounds.height = h - 1;
        redraw = true;
    }

    /**
     * Updates this animation.
     */
    public void update(Graphics graphics, ImageObserver observer) {   
        // render if necessary
        if (redraw) {
            // change buffer size
            if ((buffer == null) || buffer.getWidth() != getWidth() ||
                buffer.getHeight() != getHeight()) {
                buffer = ImageManager.createImage(getWidth(), getHeight());
            }
        
            // get the graphics associated to the buffered image
            Graphics2D g = (Graphics2D)buffer.getGraphics();

            // enable rendering hints and clear the buffer
            Composite comp = g.getComposite();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                               RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                               RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                               RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
            g.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
            g.setComposite(comp);

            // render
            redraw(g, null);

            // clean up
            g.dispose();

            // redraw complete
            redraw = false;
        }

         // draw the image to the graphics using the configuration of this ValueFieldAnimation
        graphics.drawImage(buffer, 0, 0, observer);
    }

    /**
     * Redraws this animation.
     */
    private void redraw(Graphics graphics, ImageObserver observer) {
        int w = getWidth();
        getHeight();
        int iw = image.getWidth() / 3;
        int ih = image.getHeight() / 3;

        // draw buttons
        int tw = w - 2 * iw;
        if (isEnabled()) {
            if (leftPressed) {
                graphics.drawImage(image, 0, 0, iw, ih,
                                   0,      2 * ih, iw, 3 * ih, observer);
            } else if (value > minValue) {
                graphics.drawImage(image, 0, 0, iw, ih,
                                   0,      1 * ih, iw, 2 * ih, observer);
            } else {         
                graphics.drawImage(image, 0, 0, iw, ih, 
                                   0,      0, iw, ih, observer);
            }
            if (rightPressed) {
                graphics.drawImage(image, w - iw, 0, w, ih,
                                   2 * iw,      2 * ih, 3 * iw, 3 * ih, observer);
            } else if (value < maxValue) {
                graphics.drawImage(image, w - iw, 0, w, ih,
                                   2 * iw,      1 * ih, 3 * iw, 2 * ih, observer);
            } else {
                graphics.drawImage(image, w - iw, 0, w, ih,
                                   2 * iw,      0, 3 * iw, ih, observer);
            }
        } else {
            graphics.drawImage(image, 0, 0, iw, ih, 
                               0, 0, iw, ih, observer);
            graphics.drawImage(image, w - iw, 0, w, ih,
                               2 * iw, 0, 3 * iw, ih, observer);
        }

        // draw background
        if (tw > 0) {
            for (int i = 0; i < tw / iw; i++) {
                graphics.drawImage(image, iw + i * iw,           0,
                                          iw + i * iw + iw, ih,
                                          1 * iw,                0,
                                          2 * iw,           ih, observer);
            }
            graphics.drawImage(image, iw + tw  / iw  * iw,                                    0,
                                      iw + tw  / iw  * iw + tw  % iw, ih,                   
                                      1 * iw,                                                 0,
                                      1 * iw + tw % iw,                                   ih, observer);
        } 
        
        // draw focus stuff
        if (isEnabled() && isAdjustable() && focusGained) {
            graphics.setColor(focusColor);
            graphics.drawRect(focusBounds.x, focusBounds.y, 
                              focusBounds.width, focusBounds.height);
            graphics.setColor(focusShadow);
            graphics.drawRect(focusBounds.x + 1, focusBounds.y + 1, 
                              focusBounds.width - 2, focusBounds.height - 2);
        }

        // draw the value centered within the text bounds
        Graphics2D gg = (Graphics2D)graphics.create(textBounds.x, textBounds.y, 
                                              textBounds.width, textBounds.height);
        gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        gg.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        gg.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
            RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);    
        gg.setColor(color);
        gg.setFont(font);
        String text = "" + value;
        int textWidth = FontManager.getStringWidth(font, text);
        int textHeight = FontManager.getMaxHeight(font);
        int ascent = FontManager.getAscent(font);

        gg.drawString(text, (textBounds.width - textWidth ) / 2, 
                     (textBounds.height - (textHeight + 1)) / 2 + ascent);
        gg.dispose();
    }

    /**
     * Processes the action events of this <code>ValueFieldAnimation<code>.
     *
     * NOTE : This method will forward the event to the action listener
     * associated with this ValueFieldAnimation only if this ValueFieldAnimation is
     * enabled.
     *
     * @param event the action event to process
     */
    protected void processActionEvent(ActionEvent event) {
        // forward event
        if (actionListener != null && isEnabled()) {
            actionListener.actionPerformed(event);
        }

        // trigger default click sound
        if (SoundManager.DEFAULT_CLICK_SOUND != null && 
            event.getActionCommand() == actionCommand) {
            SoundManager.DEFAULT_CLICK_SOUND.play();
        } else if (SoundManager.DEFAULT_TAB_SOUND != null && 
                  event.getActionCommand() != actionCommand) {
            SoundManager.DEFAULT_TAB_SOUND.play();
        }
    }

    // ---------------------- event processing methods ---------------------

    /**
     * Handles key events.
     *
     * NOTE : This method forwards events to the action handler as action
     *        events as it processes a DOWN Key press.
     *
     * @param key the key event
     */
    public void handleKeyEvent(KeyEvent key) {
        switch (key.getID()) {
            case KeyEvent.KEY_PRESSED:
                switch (key.getKeyCode()) {
                    case KeyEvent.VK_LEFT :
                    case KeyEvent.VK_MINUS :
                    case KeyEvent.VK_NUMPAD4 :
                    case KeyEvent.VK_SUBTRACT :
                        if (isEnabled() && value > minValue) {
                            value--;
                            processActionEvent(new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED,
                                actionCommand));
                        }
                        break;
                    case KeyEvent.VK_RIGHT :
                    case KeyEvent.VK_NUMPAD6 :
                    case 521 /*KeyEvent.VK_PLUS*/ :
                    case KeyEvent.VK_ADD :
                        if (isEnabled() && value < maxValue) {
                            value++;
                            processActionEvent(new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED,
                                actionCommand));
                        }
                        break;
                    case KeyEvent.VK_ENTER :
                        processActionEvent(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED,
                            actionCommand));
                        break;
                    case KeyEvent.VK_TAB   :
                        if (key.isShiftDown()) {
                            processActionEvent(new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED,
                                "FOCUS_TRAVERSE_BACKWARD"));
                        } else {
                            processActionEvent(new ActionEvent(this,
                                ActionEvent.ACTION_PERFORMED,
                                "FOCUS_TRAVERSE_FORWARD"));
                        }
                        break;
                    case KeyEvent.VK_ESCAPE:
                        processActionEvent(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED,
                            "FOCUS_TRAVERSE_ESCAPE"));
                        break;
                }
                break;
        }
        redraw = true;
    }

    /**
     * Handles mouse events.
     *
     * @param mouse the mouse event
     */
    public void handleMouseEvent(MouseEvent mouse) {
        if (!isEnabled()) {
            return;
        }
        int x = mouse.getX();
        int y = mouse.getY();
        switch (mouse.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                if (mouse.getButton() == MouseEvent.BUTTON1) {
                    if (value > minValue &&
                        x >= leftBounds.x && x < leftBounds.x + leftBounds.width &&
                        y >= leftBounds.y && y < leftBounds.y + leftBounds.height) {
                        leftPressed = true;
                        redraw = true;
                    } else if (value < maxValue && 
                        x >= rightBounds.x && x < rightBounds.x + rightBounds.width &&
                        y >= rightBounds.y && y < rightBounds.y + rightBounds.height) {
                        rightPressed = true;
                        redraw = true;
                    }
                }
                break;
            case MouseEvent.MOUSE_EXITED:
                if (leftPressed || rightPressed) {
                    // reset pressed flags
                    leftPressed = false;
                    rightPressed = false;
                    redraw = true;
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                if (mouse.getButton() == MouseEvent.BUTTON1) {
                    if (leftPressed && 
                        x >= leftBounds.x && x < leftBounds.x + leftBounds.width &&
                        y >= leftBounds.y && y < leftBounds.y + leftBounds.height) {
                        value--;
                        processActionEvent(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED, 
                            actionCommand));
                    } else if (rightPressed && 
                        x >= rightBounds.x && x < rightBounds.x + rightBounds.width && 
                        y >= rightBounds.y && y < rightBounds.y + rightBounds.height) {
                        value++;
                        processActionEvent(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED, 
                            actionCommand));
                    }
                    leftPressed = false;
                    rightPressed = false;
                    redraw = true;
                }
                break;
        }
    }

    /**
     * Handles focus events.
     * @param focus the focus event
     */
    public void handleFocusEvent(FocusEvent focus) {
        switch (focus.getID()) {
            case FocusEvent.FOCUS_GAINED:
                // set focus flag
                focusGained = true;
                redraw = true;
                break;
            case FocusEvent.FOCUS_LOST:
                // unset focus flag
                focusGained = false;
                leftPressed = false;
                rightPressed = false;
                redraw = true;
                break;
        }
    }
}
