package libs.epixx.gfx.animations;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;

/**
*  This class is used to display a caption within the graphics surface.
*  It is possible to select the font and color that displays within the
*  caption. It is also possible to specify the alignment of the text.
*  The additional parameter containing the backdrop makes it possible to
*  let the label be a part of some other base image.
*
*  The text to display may contain color tags. This makes it possible to
*  use different colors for parts of the text. A color tag consists of
*  two characters of which the first one is a "$" and the second one is
*  a number from 0 to 7. A "$" followed by any other character resets
*  the color to the first color and only the "$" is dropped. The color
*  tags correspond to the following colors:
*
*  Color tag                |  Color
*  =================================================
*  $0                       |  Amber (223, 159,   0)
*  $1                       |  Red   (255,  63,  63)
*  $2                       |  Green (  0, 255,   0)
*  $3                       |  Blue  (111, 111, 255)
*  $4                       |  Yellow(255, 255,   0)
*  $5                       |  Pink  (191,  31, 191)
*  $6                       |  Silver(191, 191, 191)
*  $7                       |  White (255, 255, 255)
*
*  Since the "$" is used as a special character, "$$" must be used to
*  display a single "$".
*
*  @see libs.epixx.gfx.ImageManager
*  @see libs.epixx.gfx.Animation
*/

public class LabelAnimation extends Animation {
  private static final Font DEFAULT_FONT =
    new Font("SansSerif", Font.BOLD, 16);
  private static final Color DEFAULT_COLOR = new Color(223, 159,   0);
  private static final Color HARD_SHADOW = new Color(  0,   0,   0);
  private static final Color SOFT_SHADOW = new Color(  0,   0,   0,  127);

  public static final int ALIGN_LEFT = 0;
  public static final int ALIGN_RIGHT = 1;
  public static final int ALIGN_CENTER = 2;
  
  private static final Color[] COLORS = {
    DEFAULT_COLOR,             // Amber
    new Color(255,  63,  63),  // Red
    new Color(  0, 255,   0),  // Green
    new Color(111, 111, 255),  // Blue
    new Color(255, 255,   0),  // Yellow
    new Color(191,  31, 191),  // Pink
    new Color(191, 191, 191),  // Silver
    new Color(255, 255, 255)   // White
  };

  private Font font;
  private Color color;

  private String text;
  private int align;

  private BufferedImage image;
  private BufferedImage buffer;
  private boolean redraw;

  public LabelAnimation(String imageName, int x, int y)
  throws Exception {
    this(imageName, x, y, "LabelAnimation");
  }

  public LabelAnimation(String imageName, int x, int y, String animationName)
  throws Exception {
    super(animationName);
    this.image = ImageManager.loadManagedImage(imageName);
    this.setSize(this.image.getWidth(), this.image.getHeight());
    this.setLocation(x, y);
    this.setColor(null);
    this.setFont(null);
  }

  public LabelAnimation(int x, int y, int width, int height)
  throws Exception {
    this(x, y, width, height, "LabelAnimation");
  }

  public LabelAnimation(
    int x, int y, int width, int height, String animationName
  ) throws Exception {
    super(animationName);
    this.setSize(width, height);
    this.setLocation(x, y);
    this.setColor(null);
    this.setFont(null);
  }
  
  public Font getFont() {
    return(this.font);
  }

  public Color getColor() {
    return(this.color);
  }

  public String getText() {
    return(this.text);
  }
  
  public int getAlign() {
    return(this.align);
  }
  
  public void setFont(Font font) {
    if (font == null)
      this.font = LabelAnimation.DEFAULT_FONT;
    else
      this.font = font;
    this.redraw = true;
  }

  public void setColor(Color color) {
    if (color == null)
      this.color = LabelAnimation.DEFAULT_COLOR;
    else
      this.color = color;
    this.redraw = true;
  }

  public void setText(String text) {
    this.text = text;
    this.redraw = true;
  }

  public void setAlign(int align) {
    this.align = align;
    this.redraw = true;
  }

  public void setBounds(int x, int y, int width, int height) {
    if (this.image != null)
      super.setBounds(x, y, this.image.getWidth(), this.image.getHeight());
    else
      super.setBounds(x, y, width, height);
    this.redraw = true;
  }
  
  public void update(Graphics g, ImageObserver observer) {
    String text = this.text; // setText may run on another thread meanwhile
    if (text != null) {
      if (this.redraw == true) {
        if ((this.buffer == null) ||
            (this.buffer.getWidth() != this.getWidth()) ||
            (this.buffer.getHeight() != this.getHeight())) {
          this.buffer =
            ImageManager.createImage(this.getWidth(), this.getHeight());
        }
        Graphics2D b = (Graphics2D)this.buffer.getGraphics();
        ImageManager.clearGraphicsSurface(
          b, this.getWidth(), this.getHeight()
        );
        ImageManager.setMaxGraphicsQuality(b);
        b.drawImage(this.image, 0, 0, observer);
        
        String shadow = this.getShadowString(text);
        int w = FontManager.getStringWidth(this.font, shadow);
      
        int h = (this.getHeight() -
          FontManager.getMaxHeight(this.font))/2 +
          FontManager.getAscent(this.font);

        // Unknown alignments fall back to left alignment
        int x = 1;
        if (this.align == LabelAnimation.ALIGN_RIGHT)
          x = this.getWidth() - w - 1;
        else if (this.align == LabelAnimation.ALIGN_CENTER)
          x = (this.getWidth() - w)/2;

        b.setFont(this.font);
        b.setColor(LabelAnimation.HARD_SHADOW);
        b.drawString(shadow, x + 1, h + 1);
        b.setColor(LabelAnimation.SOFT_SHADOW);
        b.drawString(shadow, x - 1, h - 1);
        b.drawString(shadow, x + 1, h - 1);
        b.drawString(shadow, x - 1, h + 1);
        b.drawString(shadow, x + 1, h + 2);

        if (text != null) {
          int dx = x;
          Vector tokens = this.getStringTokens(text);
          for(int i = 0; i < tokens.size(); i++) {
            StringToken token = (StringToken)tokens.elementAt(i);
            if (token.text != null) {
              if (token.text.length() > 0) {
                b.setColor(token.color);
                b.drawString(token.text, dx, h);
                dx += FontManager.getStringWidth(this.font, token.text);
              }
            }
          }
        }
        b.dispose();
        this.redraw = false;
      }
      g.drawImage(this.buffer, 0, 0, observer);
    }
  }

  private String getShadowString(String string) {
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (c == '$') {
        if (string.length() > i + 1) {
          char c2 = string.charAt(i + 1);
          if (c2 == '$')
            buffer.append('$');
          else if ((c2 < '0') || (c2 > '7'))
            i--;
        }
        i++;
      }
      else {
        buffer.append(c);
      }
    }
    return(buffer.toString());
  }
  
  private Vector getStringTokens(String string) {
    Vector vector = new Vector();
    StringBuffer buffer = null;
    Color color = LabelAnimation.COLORS[0];
    if (this.color != null)
      color = this.color;
    for(int i = 0; i < string.length(); i++) {
      if (buffer == null)
        buffer = new StringBuffer();
      char c = string.charAt(i);
      if (c == '$') {
        if ((string.length() > i + 1) && (string.charAt(i + 1) == '$')) {
          buffer.append('$');
          i++;
        }
        else {
          vector.add(new StringToken(buffer.toString(), color));
          if (string.length() > i + 1) {
            char c2 = string.charAt(i + 1);
            if ((c2 >= '0') && (c2 <= '7'))
              color = LabelAnimation.COLORS[c2 - '0'];
            else {
              color = LabelAnimation.COLORS[0];
              i--;
            }
          }
          buffer = null;
          i++;
        }
      }
      else {
        buffer.append(c);
      }
    }
    if (buffer != null)
      vector.add(new StringToken(buffer.toString(), color));
    return(vector);
  }

  public void handleKeyEvent(KeyEvent event) {
  }

  public void handleMouseEvent(MouseEvent event) {
  }

  public void handleFocusEvent(FocusEvent event) {
  }
  
  
  private class StringToken {

    private String text;
    private Color color;
  
    public StringToken(String text, Color color) {
      this.text = text;
      this.color = color;
    }
  }
}
