package libs.epixx.gfx.animations;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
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

/**
 * The <code>ToolTipAnimation</code> is used to display additional information about
 * a component.
 */
public class ToolTipAnimation extends Animation {
    
    /** The default margin in pixels */
    public static final int DEFAULT_MARGIN = 8;
    
    /** The minimum component width */
    public static final int MINIMUM_WIDTH = 128;
    
    /** The minimum component height */
    public static final int MINIMUM_HEIGHT = 64;
    
    /** The default font */
    private static final Font DEFAULT_FONT = 
        new Font("SansSerif", Font.PLAIN, 12);

    /** The default color */
    private static final Color DEFAULT_COLOR =
        new Color(255, 255, 255);

    /** The default fill color */
    private static final Color FILL_COLOR =
        new Color(0, 0, 0, 191);
    
    /** The default border color */
    private static final Color BORDER_COLOR =
        new Color(127, 127, 127);
    
    /** The buffer */
    private BufferedImage buffer;
    
    /** The redraw flag */
    private boolean redraw;

    /** The font */
    private Font font;
    
    /** The color */
    private Color color;
    
    /** The margin */
    private int margin;

    /** The fill color */
    private Color fillColor;
    
    /** The border color */
    private Color borderColor;

    /** The text area */
    private TextAreaAnimation textArea;
    
    /**
     * Creates a <code>ToolTipAnimation</code> object.
     */
    public ToolTipAnimation() throws Exception { 
        this(320, 320, "ToolTipAnimation");
    }   

    /**
     * Creates a <code>ToolTipAnimation</code> object.
     */
    public ToolTipAnimation(int width, int height) throws Exception {
        this(width, height, "ToolTipAnimation");
    }
    
    /**
     * Creates a <code>ToolTipAnimation</code> object.
     */
    public ToolTipAnimation(int width, int height, String id)
            throws Exception {
        super(id);

        // set attributes
        setBounds(0, 0, width, height);
        // These setters run before textArea exists, so they skip forwarding to it. Font and colour
        // are handed to the text area explicitly below.
        setColor(null);
        setFillColor(null);
        setBorderColor(null);
        setFont(DEFAULT_FONT);
        // The margin must be set before the text area is laid out, since its position and size
        // derive from it.
        setMargin(DEFAULT_MARGIN);

        // create and add the text area...
        int ny = 2 * margin / 3;
        // The vertical inset is two thirds of the margin, with integer division. With margin 8
        // that gives ny = 5, so a 320x320 tooltip holds a text area at (8, 5) sized 304x310.
        textArea = new TextAreaAnimation(null, margin, ny,
            width - 2 * margin,
            height - 2 * ny, null); 
        textArea.setFont(font);
        textArea.setColor(color);
        textArea.setVisible(true);
        addChild(textArea); 
    }

    // ------------------------ Animation methods -------------------------
    
    /**
     * Updates this animation.
     */
    public void update(Graphics graphics, ImageObserver observer) {
        int w = getWidth();
        int h = getHeight();

        int cw = getContentWidth();
        int ch = getContentHeight();
        
        // The buffer is rebuilt only when it is missing, when its size no longer matches the
        // bounds, or when a setter has flagged a change. Otherwise the cached image is drawn as
        // is.
        if ((buffer == null) || 
             buffer.getWidth() != w || buffer.getHeight() != h || 
             redraw) {
            if ((buffer == null) ||
                (buffer.getWidth() != w || buffer.getHeight() != h)) {
                // create a matching buffer
                buffer = ImageManager.createImage(w, h);
            }

            // render on the buffer
            Graphics2D g = (Graphics2D)buffer.getGraphics();
            ImageManager.setMaxGraphicsQuality(g);            
            
            // clean the entire buffer
            Composite current = g.getComposite();
            // Reset every pixel to fully transparent first. The fill colour is translucent (alpha
            // 191), so painting over the old contents would let earlier frames show through and
            // darken with each redraw.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0f));
            g.fill(new Rectangle2D.Double(0, 0, w, h));
            g.setComposite(current);
            
            // draw the background
            g.setColor(fillColor);
            // Only the content area (text plus margins) is filled. The rest of the w by h buffer
            // stays transparent.
            g.fillRect(0, 0, cw, ch);

            // draw the border
            g.setColor(borderColor);
            // drawRect covers width + 1 pixels, so the border runs from 1 to cw - 2 and leaves a
            // one-pixel transparent edge inside the filled area.
            g.drawRect(1, 1, cw - 3, ch - 3); 
            
            // clean up
            g.dispose();
            // Cleared after rendering so later frames reuse the buffer until a setter sets the
            // flag again.
            redraw = false;
        }

        // draw the buffered image
        graphics.drawImage(buffer, 0, 0, observer);
    }

    // ----------------------- standard methods ----------------------------

    /**
     * Gets the font.
     */
    public Font getFont() {
        return font;
    }

    /**
     * Gets the color this text is rendered with.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Gets the text.
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * Gets the margin.
     */
    public int getMargin() {
        return margin;
    }

    /**
     * Gets the content width.
     */
    public int getContentWidth() {
        // Adds the horizontal margin on both sides. With margin 8 this adds 16 to the text width.
        return textArea.getContentWidth() + 2 * margin; 
    }

    /**
     * Gets the content height.
     */
    public int getContentHeight() {
        // Uses the same 2 * margin / 3 vertical inset as the constructor. With margin 8 this adds
        // 10 to the text height.
        return textArea.getContentHeight() + 2 * (2 * margin / 3);
    } 

    /**
     * Sets the font to use.
     *
     * If the font is null then the default font is used instead.
     *
     * @param font the new font
     */
    public void setFont(Font font) {
        if (font == null) {
            this.font = DEFAULT_FONT;
        } else {
            this.font = font;
        }
        // textArea is null while the constructor is still running.
        if (textArea != null) {
            textArea.setFont(this.font);
        }
        redraw = true;
    }

    /**
     * Sets the color.
     *
     * If the color is null then the default color is used instead.
     *
     * @param color the new color
     */
    public void setColor(Color color) {
        if (color == null) {
            this.color = DEFAULT_COLOR;       
        } else {
            this.color = color;
        }
        if (textArea != null) {
            textArea.setColor(this.color);
        }
        redraw = true;
    }

    /**
     * Sets the fill color.
     *
     * If the color is null then the default color is used instead.
     *
     * @param color the new fill color
     */
    public void setFillColor(Color color) {
        if (color == null) {
            this.fillColor = FILL_COLOR;
        } else {
            this.fillColor = color;
        }
        redraw = true;
    }

    /**
     * Sets the border color.
     *
     * If the color is null then the default color is used instead.
     *
     * @param color the new border color
     */
    public void setBorderColor(Color color) {
        if (color == null) {
            this.borderColor = BORDER_COLOR;
        } else {
            this.borderColor = color;
        }
        redraw = true;
    }

    /**
     * Sets the text.
     */
    public void setText(String text) {
        textArea.setText(text);
        redraw = true;
    }

    /**
     * Sets the margin.
     *
     * Valid margins are any number between 0 and 32 included.
     *
     * @param margin the new margin in pixels
     */
    public void setMargin(int margin) {
        // Out-of-range values are ignored and the previous margin is kept. The text area is not
        // repositioned here.
        if (margin < 0 || margin > 32) {
            return;
        }
        this.margin = margin;
        redraw = true;
    }

    /**
     * Sets the x coordinate of this animation.
     */
    public void setX(int x) {
        super.setX(x);
        redraw = true;
    }

    /**
     * Sets the y coordinate of this animation.
     */
    public void setY(int y) {
        super.setY(y);
        redraw = true;
    }

    /**
     * Sets the width of this entity.
     */
    public void setWidth(int width) {
        // Widths below MINIMUM_WIDTH are raised to the minimum rather than rejected.
        if (width >= MINIMUM_WIDTH) {
            super.setWidth(width);
        } else {
            super.setWidth(MINIMUM_WIDTH);
        }
        redraw = true;
    }

    /**
     * Sets the height of this entity.
     *
     * @param height the new height
     */
    public void setHeight(int height) {
        if (height >= MINIMUM_HEIGHT) {
            super.setHeight(height);
        } else {
            super.setHeight(MINIMUM_HEIGHT);
        }
        redraw = true;
    }

    /**
     * Sets the size of this entity.
     *
     * @param width the new width
     * @param height the new height
     */
    public void setSize(int width, int height) {
        // Each dimension is clamped to its minimum independently.
        if (width >= MINIMUM_WIDTH) {
            super.setWidth(width);
        } else {
            super.setWidth(MINIMUM_WIDTH);
        }
        if (height >= MINIMUM_HEIGHT) {
            super.setHeight(height);
        } else {
            super.setHeight(MINIMUM_HEIGHT);
        }
        redraw = true;
    }

    /**
     * Sets the location of this entity.
     *
     * @param x the new x coordinate of the entity
     * @param y the new y coordinate of the entity 
     */
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        redraw = true;
    }

    /**
     * Sets the bounds of this entity.
     *
     * The minimal size allowed is MINIMUM_WIDTH x MINIMUM_HEIGHT
     * and trying to set the size to less than that will abort the change.
     *
     * @param x the new x coordinate of the entity
     * @param y the new y coordinate of the entity
     * @param width the new width
     * @param height the new height
     */
    public void setBounds(int x, int y, int width, int height) {
        // Unlike setWidth, setHeight and setSize, which clamp, undersized bounds are rejected
        // entirely, so the position is not applied either.
        if (width < MINIMUM_WIDTH || height < MINIMUM_HEIGHT) {
            return;
        }
        super.setBounds(x, y, width, height);
        redraw = true;
    }
   
    // ----------------------- event handling methods ----------------------

    /**
     * Handles key events.
     * @param key the key event
     */
    public void handleKeyEvent(KeyEvent key) {
    }

    /**
     * Handles mouse events.
     * @param mouse the mouse event
     */
    public void handleMouseEvent(MouseEvent mouse) {       
    }

    /**
     * Handles focus events.
     * @param focus the focus event
     */
    public void handleFocusEvent(FocusEvent focus) {
    }
}
