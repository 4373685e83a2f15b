/*
 * Draws and edits a single-line text field whose background is an image cut into a left cap, a
 * tiled middle and a right cap. Everything is painted into an offscreen buffer that is rebuilt
 * only when the redraw flag is set. Setters and the key, mouse and focus handlers change the text,
 * caret, selection and focus state and raise that flag, and update then repaints the buffer
 * through redraw and copies it out. Every text edit goes through setText, which keeps a parallel
 * display string (echo), masked by the echo character, and refuses any text too wide for the inner
 * bounds. Enter, Tab and Escape are reported as ActionEvents to a single listener, and typed
 * characters pass through static character filters chosen by the limited, cyrillic and universal
 * flags.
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
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;
import libs.epixx.sfx.SoundManager;
import libs.epixx.util.Debugger;

public class TextFieldAnimation extends Animation
{
	/**
	 * Used whenever setFont or setColor receives null.
	 */
	private static final Font  DEFAULT_FONT = new Font( "SansSerif", Font.BOLD, 16 );
	private static final Color DEFAULT_COLOR = Color.white;
	private static final Color CARET_COLOR = new Color( 255, 191, 0 );

	/**
	 * Only RIGHT and CENTER are tested for; any other value, ALIGN_LEFT included, puts the text at
	 * the left edge of bounds.
	 */
	public static final int ALIGN_LEFT   = 0;
	public static final int ALIGN_RIGHT  = 1;
	public static final int ALIGN_CENTER = 2;

	/**
	 * Extra characters that isCyrillic accepts beyond the 0x20..0xFF range, found by a linear
	 * scan.
	 */
	private static final char[] CYRILLIC =
	{
		'\u2116', '\u0439', '\u0419',
		'\u0446', '\u0426', '\u20ac',
		'\u0443', '\u0423', '\u043A', '\u041A', '\u0435', '\u0415',
		'\u043D', '\u041D', '\u0433', '\u0413', '\u0448', '\u0428',
		'\u0449', '\u0429', '\u0437', '\u0417', '\u0445', '\u0425',
		'\u044A', '\u042A', '\u0444', '\u0424', '\u044B', '\u042B',
		'\u0432', '\u0412', '\u0430', '\u0410', '\u043F', '\u041F',
		'\u0440', '\u0420', '\u043E', '\u041E', '\u043B', '\u041B',
		'\u0434', '\u0414', '\u0436', '\u0416', '\u044D', '\u042D',
		'\u044F', '\u042F', '\u0447', '\u0427', '\u0441', '\u0421',
		'\u043C', '\u041C', '\u0438', '\u0418', '\u0442', '\u0422',
		'\u044C', '\u042C', '\u0431', '\u0411', '\u044E', '\u042E',
		'\u0451', '\u0401',
	};

	private Font               font;     
	private Color              color;  
	/**
	 * The real value; null after clearing, in which case redraw draws no text and only the caret.
	 */
	private String             text;    
	/**
	 * Display string that is drawn and hit-tested in place of text: either a copy of it or one
	 * echoChar per character, so it has the same length; only setText keeps it in step.
	 */
	private String             echo;   
	private int                align; 
	/**
	 * null shows the text as it is; when set, every character is displayed as this one.
	 */
	private Character          echoChar;   
	private String             actionCommand;
	private ActionListener     actionListener;
	private TextListener       textListener;
	/**
	 * True between a left press made while echo is non-null and the next left release; drag
	 * selection depends on it.
	 */
	private boolean            leftPressed;
	/**
	 * Set by handleFocusEvent. Together with isEnabled it decides whether the caret and selection
	 * are drawn, and it shifts right and centre alignment to leave room for the 2-pixel caret.
	 */
	private boolean            focusGained;

	/**
	 * Inner text area inside the skin, in component coordinates: x and y are the margins, and
	 * width and height are the component size minus both margins.
	 */
	private Rectangle          bounds;  
	/**
	 * Skin cut into three equal-width vertical slices; its height fixes the component height.
	 */
	private BufferedImage      image;
	/**
	 * Offscreen image reused between frames; update reallocates it when the component size no
	 * longer matches.
	 */
	private BufferedImage      buffer;
	/**
	 * Dirty flag: each state change sets it, and update clears it after repainting the buffer.
	 */
	private boolean            redraw;

	/**
	 * Insertion point in the range 0..text length inclusive; 0 when text is null.
	 */
	private int                caretIndex;
	/**
	 * Fixed end of the selection, with caretIndex as the moving end; -1 means no selection, and
	 * either end may be the smaller one.
	 */
	private int                selectionIndex;
	private Color              caretColor;
	/**
	 * Translucent copy of caretColor with alpha 0x3F, recomputed in setCaretColor.
	 */
	private Color              selectionColor;

	/**
	 * When limited is set, isLimited accepts ASCII letters and digits and isEnglish is switched
	 * off; cyrillic and universal each widen the accepted set on their own.
	 */
	private boolean            limited;
	private boolean            cyrillic;
	private boolean            universal;

	public TextFieldAnimation( String imagePath, int x, int y, int width, ActionListener actionListener ) throws Exception
	{
		this( imagePath, x, y, width, actionListener, "TextFieldAnimation" );
	}

	/**
	 * Loads the skin and creates bounds before setMargin runs, because setMargin writes into
	 * bounds. For example, a margin of (15, 12) on a 200-wide field with a 50-high image gives a
	 * 170 by 26 text area. Caret colour, text colour and font are passed as null so that the
	 * defaults apply.
	 */
	public TextFieldAnimation( String imagePath, int x, int y, int width, ActionListener actionListener, String name ) throws Exception
	{
		super( name );
		image = ImageManager.loadManagedImage( imagePath );
		bounds = new Rectangle();
		this.actionListener = actionListener;
		selectionIndex = -1;

		setSize( width, image.getHeight() );
		setMargin( 15, 12 );
		setFocusable( true );
		setLocation( x, y );
		setCaretColor( null );
		setColor( null );
		setFont( null );
	}

	public Font getFont()
	{
		return font;
	}

	public Color getColor()
	{
		return color;
	}

	public String getText() 
	{
		return text;
	}

	public int getAlign()
	{
		return align;
	}

	public int getCaretIndex()
	{
		return caretIndex;
	}

	public Color getCaretColor()
	{
		return caretColor;
	}

	public Character getEchoChar()
	{
		return echoChar;
	}

	public int getSelectionIndex()
	{
		return selectionIndex;
	}

	public String getActionCommand()
	{
		return actionCommand;
	}

	public ActionListener getActionListener()
	{
		return actionListener;
	}

	public TextListener getTextListener()
	{
		return textListener;
	}

	public boolean isLimited()
	{
		return limited;
	}

	public boolean isCyrillic()
	{
		return cyrillic;
	}

	public boolean isUniversal()
	{
		return universal;
	}

	/**
	 * null restores DEFAULT_FONT; the existing text is kept without re-checking its width against
	 * the new font.
	 */
	public void setFont( Font font )
	{
		if ( font == null ) this.font = DEFAULT_FONT;
		else this.font = font;

		redraw = true;
	}

	public void setColor( Color color )
	{
		if ( color == null ) this.color = DEFAULT_COLOR;
		else this.color = color;

		redraw = true;
	}

	/**
	 * Stores the new value only when its displayed width (the masked string if echoChar is set) is
	 * strictly less than bounds.width; otherwise text and echo keep their old values. Either way
	 * the caret is clamped to the argument's length, the selection is cleared and the text
	 * listener is notified. For example, with bounds.width 170 a string exactly 170 pixels wide is
	 * refused.
	 */
	public void setText( String text )
	{
		// bounds is null only before the constructor assigns it; in that case nothing is stored,
		// but the listener call and redraw still run.
		if ( bounds == null );
		else if ( text != null )
		{
			if ( echoChar != null )
			{
				String echo = new String();

				// Builds the mask with one echoChar per character, so echo and text have equal
				// length, which the mouse hit-test relies on.
				for ( int i = 0; i != text.length(); i++ )
					echo += echoChar.charValue();

				if ( FontManager.getStringWidth( font, echo ) < bounds.width )
				{
					this.text = text;
					this.echo = echo;
				}
			}
			else
        if ( FontManager.getStringWidth( font, text ) < bounds.width )
		  	{
			  	this.text = text;
				this.echo = new String( text );
		  	}

			// Uses the argument's length, so a caret past the new end moves back to it and a caret
			// inside it is left alone.
			if ( caretIndex > text.length() ) caretIndex = text.length();
		}
		else
		{
			this.text = null;
			this.echo = null;
			this.caretIndex = 0;
		}

		// Any text change drops the selection, so callers deleting a selection find selectionIndex
		// reset to -1.
		if ( bounds != null ) selectionIndex = -1;
		if ( textListener != null ) textListener.textValueChanged( new TextEvent( this, TextEvent.TEXT_VALUE_CHANGED ) );

		redraw = true;
	}

	public void setAlign( int align )
	{
		this.align = align;
		redraw = true;
	}

	/**
	 * The enabled state decides whether the caret is drawn, hence the repaint.
	 */
	public void setEnabled( boolean value )
	{
		super.setEnabled( value );
		redraw = true;
	}

	/**
	 * A negative value leaves that axis unchanged. Sizes are derived from the current component
	 * size; for example, a width of 200 with x 15 gives bounds.width 170.
	 */
	public void setMargin( int x, int y )
	{
		if ( x >= 0 )
		{
			bounds.x = x;
			bounds.width = getWidth() - 2 * x;
		}

		if ( y >= 0 )
		{
			bounds.y = y;
			bounds.height = getHeight() - 2 * y;
		}
	}

	/**
	 * Width is raised to at least the full skin width and height is forced to the skin height,
	 * which keeps tw in redraw at least one slice wide. The inner area is then recomputed from the
	 * current margins; for example, with a 90-wide image a requested width of 60 becomes 90,
	 * giving bounds.width 60 with an x margin of 15.
	 */
	public void setBounds( int x, int y, int width, int height )
	{
		if ( width < image.getWidth() ) width = image.getWidth();
		height = image.getHeight();

		bounds.width = width - 2 * bounds.x;
		bounds.height = height - 2 * bounds.y;

		super.setBounds( x, y, width, height );
		redraw = true;
	}


	/**
	 * Values outside 0..text length, or any value while text is null, are ignored rather than
	 * clamped.
	 */
	public void setCaretIndex( int value )
	{
		if ( text == null ); else
	  	if ( value < 0 ); else
	  	if ( value > text.length() ); else
	  	this.caretIndex = value;
	}

	/**
	 * The selection colour is derived here, so changing the caret colour also recolours the
	 * selection. redraw is not set, so the new colour appears on the next repaint triggered
	 * elsewhere.
	 */
	public void setCaretColor( Color color )
	{
		if ( color == null ) caretColor = CARET_COLOR;
		else caretColor = color;

		selectionColor = new Color( caretColor.getRed(), caretColor.getGreen(), caretColor.getBlue(), 0x3F );
	}

	public void setEchoChar( char echoChar ) 
	{
		setEchoChar( new Character( echoChar ) );
	}

	/**
	 * Re-runs setText on the current text so that echo is rebuilt under the new mask, with null
	 * returning to plain display; this also clears the selection and fires the text listener.
	 */
	public void setEchoChar( Character echoChar ) 
	{
		this.echoChar = echoChar;
		setText( text );
	}

	/**
	 * Accepts only 0..length-1; anything else, or a null text, clears the selection. The keyboard
	 * and mouse code write the field directly and can set it to the text length.
	 */
	public void setSelectionIndex( int value )
	{
		if ( text == null ) this.selectionIndex = -1; else
		if ( value < 0 ) this.selectionIndex = -1; else
		if ( value >= text.length() ) this.selectionIndex = -1; else
		this.selectionIndex = value;
	}

	public void setActionCommand( String actionCommand )
	{
		this.actionCommand = actionCommand;
	}

	public void setActionListener( ActionListener actionListener )
	{
		this.actionListener = actionListener;
	}

	public void setTextListener( TextListener textListener )
	{
		this.textListener = textListener;
	}

	public void setLimited( boolean value )
	{
		this.limited = value;
	}

	public void setCyrillic( boolean value )
	{
		this.cyrillic = value;
	}

	public void setUniversal( boolean value )
	{
		this.universal = value;
	}

	/**
	 * Repaints the buffer only when redraw is set; otherwise the cached buffer is drawn as it is
	 * at the origin of g.
	 */
	public void update( Graphics g, ImageObserver observer )
	{
		if ( redraw )
		{
			// Reallocates when the buffer is missing or when either dimension differs from the
			// current size.
			if ( buffer == null ) buffer = ImageManager.createImage( getWidth(), getHeight() );
			else if ( buffer.getWidth() != getWidth() ) buffer = ImageManager.createImage( getWidth(), getHeight() );
			else if ( buffer.getHeight() != getHeight() ) buffer = ImageManager.createImage( getWidth(), getHeight() );

			Graphics2D g2 = (Graphics2D)buffer.getGraphics();
			Composite  c  = g2.getComposite();

			g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,       RenderingHints.VALUE_ANTIALIAS_ON );
			g2.setRenderingHint( RenderingHints.KEY_INTERPOLATION,      RenderingHints.VALUE_INTERPOLATION_BILINEAR );
			g2.setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );

			// The CLEAR composite wipes the reused buffer to full transparency before the skin is
			// drawn, and the saved composite is then restored for normal drawing.
			g2.setComposite( AlphaComposite.getInstance( AlphaComposite.CLEAR, 0f ) );
			g2.fill( new Rectangle2D.Double( 0, 0, getWidth(), getHeight() ) );
			g2.setComposite( c );

			redraw( g2, null );
			g2.dispose();

			redraw = false;
		}

		g.drawImage( buffer, 0, 0, observer );
	}

	/**
	 * Paints the skin, then the text, caret and selection into g. The skin is cut into three
	 * columns of width iw: the left slice goes at x 0, the right slice at w-iw, and the middle
	 * slice is tiled between them.
	 */
	private void redraw( Graphics g, ImageObserver o )
	{
		int w = getWidth();
	  	getHeight();
		int iw = image.getWidth()/3; 
	  	int ih = image.getHeight();
		int tw = w - iw*2;

		g.drawImage( image, 0, 0, iw, ih, 0, 0, iw, ih, o );
		g.drawImage( image, w-iw, 0, w, ih, 2*iw, 0, 3*iw, ih, o );

		if ( tw > 0 )
		{
			// Whole middle tiles are drawn first, then one partial tile for the remainder; only
			// the first drawImage is inside the loop. Example: w 200 with a 90-wide image gives iw
			// 30 and tw 140, so four full tiles cover 30..150 and a 20-pixel piece covers
			// 150..170.
			for ( int i = 0; i != tw/iw; i++ )
				g.drawImage( image, iw+i*iw, 0, iw+i*iw+iw, ih, iw, 0, 2*iw, ih, o );
				g.drawImage( image, iw+tw/iw*iw, 0, iw+tw/iw*iw+tw%iw, ih, iw, 0, iw+tw%iw, ih, o );
		}
		
		if ( text == null );
		else
		{
			// Child graphics translated and clipped to bounds, so the text coordinates below are
			// relative to the inner area; it is disposed at the end of this block, and the
			// null-text caret further down draws on the original g.
			g = ((Graphics2D)g).create( bounds.x, bounds.y, bounds.width, bounds.height );

			((Graphics2D)g).setRenderingHint( RenderingHints.KEY_ANTIALIASING,       RenderingHints.VALUE_ANTIALIAS_ON );
			((Graphics2D)g).setRenderingHint( RenderingHints.KEY_INTERPOLATION,      RenderingHints.VALUE_INTERPOLATION_BILINEAR );
			((Graphics2D)g).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );

			g.setColor( color );
			g.setFont( font );

			String echo = this.echo;
			int    len  = FontManager.getStringWidth( font, echo );
			int    h0   = FontManager.getMaxHeight( font );
			int    h1   = FontManager.getAscent( font );
			// Baseline that centres the line box vertically: for example, bounds.height 26, max
			// height 19 and ascent 15 give (26-19-1)/2+15 = 18.
			int aligned = ( bounds.height-h0-1 )/2+h1;

			int x0 = 0;
			// Right and centre alignment shift by 2 and 1 pixels while the caret is shown, keeping
			// the 2-pixel caret inside the area; handleMouseEvent repeats these offsets when
			// mapping clicks.
			if ( align == ALIGN_RIGHT )
			{
				x0 = bounds.width - len;
				if ( this.focusGained && isEnabled() ) x0 -= 2;
			}
			else 
      if ( align == ALIGN_CENTER ) 
			{
				x0 = (bounds.width - len)/2;
				if ( this.focusGained && isEnabled() ) x0 -= 1;
			}

			if ( this.focusGained && isEnabled() )
			{
				// Three layouts give the 2-pixel caret its own gap: a caret at the start pushes
				// the whole string 2 pixels right, a caret at the end goes after the string, and
				// otherwise the string is split at caretIndex with the tail drawn 2 pixels further
				// right. The selection is painted over the text in the translucent colour.
				if ( caretIndex == 0 )
				{
					g.setColor( caretColor );
					g.fillRect( x0, 0, 2, bounds.height );

					g.setColor( color );
					g.drawString( echo, x0+2, aligned );

					// The selection runs from 0 to selectionIndex; selectionIndex 0 is an empty
					// selection and paints nothing.
					if ( selectionIndex > 0 )
					{
						g.setColor( selectionColor );
						g.fillRect( x0+2, 0, FontManager.getStringWidth( font, echo.substring( 0, selectionIndex ) ), bounds.height );
					}
				}
				else if ( caretIndex == echo.length() )
				{
					g.setColor( color );
					g.drawString( echo, x0, aligned );

					g.setColor( caretColor );
					g.fillRect( x0+len, 0, 2, bounds.height );

					// With the caret at the end, the selection runs from selectionIndex to the end
					// of the string.
					if ( selectionIndex >= 0 )
					{
						g.setColor( selectionColor );
						int x1 = FontManager.getStringWidth( font, echo.substring( 0, selectionIndex ) );
						g.fillRect( x0+x1, 0, len - x1, bounds.height );
					}
				}
				else
				{
					String str = echo.substring( 0, caretIndex );

					g.setColor( color );
					g.drawString( str, x0, aligned );

					int x1 = FontManager.getStringWidth( font, str );
					if ( caretColor != null ) g.setColor( caretColor );
					g.fillRect( x0+x1, 0, 2, bounds.height );

					g.setColor( color );
					g.drawString( echo.substring( caretIndex ), x0+x1+2, aligned );

					if ( selectionIndex >= 0 )
					{
						g.setColor( selectionColor );

						// A selection before the caret ends at x1; a selection after it starts
						// beyond the caret gap, at x0+x1+2.
						if ( selectionIndex < caretIndex )
						{
							if ( selectionIndex == 0 ) 
								g.fillRect( x0, 0, x1, bounds.height );
							else
							{
								int x2 = FontManager.getStringWidth( font, echo.substring( 0, selectionIndex ) );
								g.fillRect( x0+x2, 0, x1-x2, bounds.height );
							}
						}
						else
						{
							g.fillRect( x0+x1+2, 0, FontManager.getStringWidth( font, echo.substring( caretIndex, selectionIndex ) ), bounds.height );
						}
					}
				}
			}
			else 
			{
				g.setColor( color );
				g.drawString( echo, x0, aligned );
			}

			g.dispose();
		}

		// Empty field: only the caret is drawn, on the side given by align, in component
		// coordinates because g is the original graphics here.
		if ( text != null );
		else if ( this.focusGained && isEnabled() )
		{
			g.setColor( caretColor );
			if ( align == ALIGN_RIGHT )
				g.fillRect( bounds.x+bounds.width-2, bounds.y, 2, bounds.height );
			else 
      if ( align == ALIGN_CENTER ) 
			{
				g.fillRect( bounds.x+bounds.width/2-1, bounds.y, 2, bounds.height );
			}
			else
			g.fillRect( bounds.x, bounds.y, 2, bounds.height );
		}
	}

	// DELETE SELECTED TEXT
	protected void deleteSelectedText()
	{
		// Removes the characters between caretIndex and selectionIndex, whichever is smaller. If
		// the caret is the left end it stays put; if it is the right end it moves to
		// selectionIndex. setText clears the selection and clamps the caret, which is why only two
		// branches fix caretIndex afterwards. Example: "hello" with selectionIndex 1 and
		// caretIndex 3 gives "hlo" with the caret at 1.
		if ( text == null );
		else if ( selectionIndex < 0 );
		else if ( caretIndex < selectionIndex )
		{
			// Removing the whole text goes through setText(null), which also resets the caret to
			// 0.
			if ( caretIndex == 0 )
			{
				if ( selectionIndex == text.length() ) 
					setText( null );
				else 
					setText( text.substring( selectionIndex ) );
			}
			else
			{
				if ( selectionIndex == text.length() )
					setText( text.substring( 0, caretIndex ) );
				else
					setText( text.substring( 0, caretIndex ) + text.substring( selectionIndex ) );
			}
		}
		else
		{
			if ( selectionIndex == 0 )
			{
				if ( caretIndex == text.length() ) 
					setText( null );
				else 
				{
					setText( text.substring( caretIndex ) );
					// setText would only clamp the old caret to the shorter length, so the caret
					// is reset to the start, where the removed range began.
					caretIndex = 0;
				}
			}
			else
			{
				if ( caretIndex == text.length() )
					setText( text.substring( 0, selectionIndex ) );
				else
				{
					int caret = selectionIndex;
					setText( text.substring( 0, selectionIndex ) + text.substring( caretIndex ) );
					caretIndex = caret;
				}
			}
		}
	}

	/**
	 * The listener is called only while the field is enabled, but the sounds play either way.
	 * Commands are compared by reference: Enter passes the actionCommand field itself and so gets
	 * the click sound, even when it is null, while the focus-traverse strings get the tab sound
	 * unless actionCommand refers to that same string instance.
	 */
	protected void processActionEvent( ActionEvent actionEvent )
	{
		if ( actionListener == null ); else 
		if ( isEnabled() ) actionListener.actionPerformed( actionEvent );

		if ( SoundManager.DEFAULT_CLICK_SOUND != null && actionEvent.getActionCommand() == actionCommand ) SoundManager.DEFAULT_CLICK_SOUND.play();
		else if ( SoundManager.DEFAULT_TAB_SOUND == null );	else
		if ( actionEvent.getActionCommand() != actionCommand ) SoundManager.DEFAULT_TAB_SOUND.play();
	}

	/**
	 * Only KEY_PRESSED is acted on; typed and released events are ignored, and redraw is set after
	 * every event regardless. The navigation keys share one pattern: with Shift held, the first
	 * move anchors selectionIndex at the current caret and later moves leave it there, while
	 * without Shift the selection is dropped.
	 */
	public void handleKeyEvent( KeyEvent keyEvent )
	{
		switch( keyEvent.getID() )
		{
			case KeyEvent.KEY_PRESSED:
			switch( keyEvent.getKeyCode() )
			{
				// Removes the character after the caret and does nothing at the end of the text.
				// Example: "abc" with the caret at 1 becomes "ac" and the caret stays at 1. The
				// typing sound plays whenever text exists, even if nothing is removed.
				case KeyEvent.VK_DELETE:
				if ( text == null ); else
				{
					if ( SoundManager.DEFAULT_TYPED_SOUND != null ) SoundManager.DEFAULT_TYPED_SOUND.play();

					if ( selectionIndex >= 0 )
						deleteSelectedText();
					else
					if ( caretIndex == 0 )
					{
						if ( text.length() > 1 ) setText( text.substring( 1 ) );
						else setText( null );
					}
					else
          if ( caretIndex < text.length()-1 )
						setText( text.substring( 0, caretIndex ) + text.substring( caretIndex+1 ) );
          else
					if ( ( caretIndex == text.length()-1 ) )
						setText( text.substring( 0, text.length()-1 ) );
				}
				break;

				// Removes the character before the caret, decrementing the caret first so that
				// setText, which only clamps, leaves it where that character was. Example: "abcd"
				// with the caret at 2 becomes "acd" with the caret at 1. A one-character text with
				// the caret at 1 is cleared through setText(null), and a caret at 0 does nothing.
				case KeyEvent.VK_BACK_SPACE:
				if ( text == null ); else
				{
					if ( SoundManager.DEFAULT_TYPED_SOUND != null ) SoundManager.DEFAULT_TYPED_SOUND.play();

					if ( selectionIndex >= 0 )
					{
						deleteSelectedText();
					}
					else
					if ( caretIndex == text.length() )
					{
						if ( text.length() > 1 )
						{
							String newtext = text.substring( 0, text.length()-1 );
							caretIndex--;
							setText( newtext );
						}
						else
							setText( null );
					}
					else if ( caretIndex > 1 )
					{
						String newtext = text.substring( 0, caretIndex-1 ) + text.substring( caretIndex );
						caretIndex--;
						setText( newtext );
					}
					else if ( caretIndex == 1 )
					{
						String newtext = text.substring( caretIndex );
						caretIndex--;
						setText( newtext );
					}
				}
				break;

				case KeyEvent.VK_TAB:

				// Focus is not moved here; the move is only reported as an ActionEvent whose
				// command names the direction.
				if ( keyEvent.isShiftDown() )
					processActionEvent( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_BACKWARD" ) );
				else
					processActionEvent( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_FORWARD" ) );
				break;

				case KeyEvent.VK_ENTER:

				processActionEvent( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, actionCommand ) );
				break;

				case KeyEvent.VK_ESCAPE:

				// The selection is cleared before the escape command is reported.
				selectionIndex = -1;
				processActionEvent( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "FOCUS_TRAVERSE_ESCAPE" ) );
				break;

				case KeyEvent.VK_END:
				if ( keyEvent.isShiftDown() && text != null )
				{
					if ( selectionIndex == -1 )
					{
						selectionIndex = caretIndex;
					}
				}
				else selectionIndex = -1;

				// Without text the caret stays at 0.
				if ( text == null ) caretIndex = 0;
				else caretIndex = text.length();
				break;

				case KeyEvent.VK_HOME:

				if ( keyEvent.isShiftDown() && text != null )
				{
					if ( selectionIndex == -1 )
					{
						selectionIndex = caretIndex;
					}
				}
				else selectionIndex = -1;

				caretIndex = 0;
				break;

				case KeyEvent.VK_LEFT:

				if ( keyEvent.isShiftDown() && text != null )
				{
					if ( selectionIndex == -1 )
					{
						selectionIndex = caretIndex;
					}
				}
				else selectionIndex = -1;

				if ( caretIndex > 0 ) caretIndex--;
				break;

				case KeyEvent.VK_RIGHT:

				if ( keyEvent.isShiftDown() && text != null )
				{
					if ( selectionIndex == -1 )
					{
						selectionIndex = caretIndex;
					}
				}
				else selectionIndex = -1;

				if ( text != null && caretIndex < text.length() ) caretIndex++;
				break;

				default:

				// Ctrl+A selects everything, with the caret at the end. Ctrl combined with Alt
				// still types the key's character, while other Ctrl shortcuts are dropped.
				// Non-printing keys reach typeCharacter with KeyEvent.CHAR_UNDEFINED (0xFFFF),
				// which every filter rejects.
				if ( keyEvent.isControlDown() )
				{
					switch( keyEvent.getKeyCode() )
					{
						case KeyEvent.VK_A:

						if ( text == null ); else
            {
              selectionIndex = 0;
	            caretIndex = text.length();
            }
					}

					if ( keyEvent.isAltDown() )
					{
						typeCharacter( keyEvent.getKeyChar() );
					}
				}
				else
				typeCharacter( keyEvent.getKeyChar() );

			}
			break;

			case KeyEvent.KEY_RELEASED:
			case KeyEvent.KEY_TYPED:

			break;
		}

		redraw = true;
	}

	/**
	 * Inserts keyChar at the caret when any enabled filter accepts it, replacing the selection
	 * first. The caret is advanced with setCaretIndex after setText, and that call ignores an
	 * index beyond the stored length. Example: text "ac" with the caret at 1, typing 'b', gives
	 * "abc" with the caret at 2.
	 */
	private void typeCharacter( char keyChar )
	{
		// Characters are logged only while no echo character masks the field.
		if ( echoChar != null );
		else
      /* DEBUG */
			Debugger.println( "Key pressed: " + keyChar + " (" + (int)keyChar + ")", 1 );


		// The filters are combined with OR: limited turns isLimited on and isEnglish off, while
		// cyrillic and universal each add their own range. So with only limited set a space is
		// refused, and with no flag set printable ASCII plus 0xA7 and 0xBD is accepted.
		if ( isLimited( keyChar, limited ) ||
			   isEnglish( keyChar, !limited ) ||
			   isCyrillic( keyChar, cyrillic ) ||
			   isUniversal( keyChar, universal ) )
		{
			if ( SoundManager.DEFAULT_TYPED_SOUND != null ) SoundManager.DEFAULT_TYPED_SOUND.play();

			if ( selectionIndex >= 0 )
				deleteSelectedText();

			if ( text != null )
			{
				if ( caretIndex == 0 )
				{
					setText( keyChar + text );
					setCaretIndex( caretIndex+1 );
				}
				else
        if ( caretIndex == text.length() )
				{
					setText( text + keyChar );
					setCaretIndex( caretIndex+1 );
				}
				else
				{
					setText( text.substring( 0, caretIndex ) + keyChar + text.substring( caretIndex ) );
					setCaretIndex( caretIndex+1 );
				}
			}
			else
      {
        setText( keyChar+"" );
	      setCaretIndex( caretIndex+1 );
      }
		}
	}

	/**
	 * Returns the flag for ASCII letters and digits and false for everything else, so a false flag
	 * rejects every character.
	 */
	public static boolean isLimited( char keyChar, boolean limited )
	{
		if ( ( keyChar >= 'a' ) && ( keyChar <= 'z' ) ||
				 ( keyChar >= 'A' ) && ( keyChar <= 'Z' ) ||
				 ( keyChar >= '0' ) && ( keyChar <= '9' ) )
			return limited;

		return false;
	}

	/**
	 * The range 0x20..0x7F covers printable ASCII and DEL; the two single code points are accepted
	 * as well.
	 */
	public static boolean isEnglish( char keyChar, boolean english )
	{
		if ( ( keyChar >= 0x20 ) && ( keyChar < 0x80 ) ||
				 ( keyChar == 0xA7 ) ||
				 ( keyChar == 0xBD ) )
			return english;

		return false;
	}

	/**
	 * An empty string returns true because no character fails, and null returns false; the other
	 * String checks behave the same way.
	 */
	public static boolean isEnglish( String text )
	{
		if ( text == null ) return false;

		int length = text.length();
		for ( int i = 0; i < length; i++ )
		{
			if ( !isEnglish( text.charAt( i ), true ) )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * With the flag on, anything in 0x20..0xFF passes, and otherwise CYRILLIC is scanned linearly;
	 * with the flag off the result is always false.
	 */
	public static boolean isCyrillic( char keyChar, boolean cyrillic )
	{
		if ( !cyrillic ); else
		if ( ( keyChar >= 0x20 ) && ( keyChar < 0x100 ) )
			return true;
		else for ( int i = 0; i < CYRILLIC.length; i++ )
			if ( CYRILLIC[i] == keyChar )
				return true;
		return false;
	}

	public static boolean isCyrillic( String text )
	{
		if ( text == null ) return false;

		int length = text.length();
		for ( int i = 0; i < length; i++ )
		{
			if ( !isCyrillic( text.charAt( i ), true ) )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Accepts every char from 0x20 up to 0xFFFE; 0xFFFF, the value of KeyEvent.CHAR_UNDEFINED, is
	 * excluded.
	 */
	public static boolean isUniversal( char keyChar, boolean universal )
	{
		return ( universal && ( keyChar >= 0x20 ) && ( keyChar < 0xFFFF ) );
	}

	public static boolean isUniversal( String text )
	{
		if ( text == null ) return false;

		int length = text.length();
		for ( int i = 0; i < length; i++ )
		{
			if ( !isUniversal( text.charAt( i ), true ) )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * A left press puts the caret at the clicked character boundary, with Shift extending the
	 * selection from the old caret; a drag while leftPressed moves the caret with the selection
	 * anchored. Hit-testing uses echo, which has the same length as text, and mirrors redraw's
	 * alignment offsets with the caret assumed visible.
	 */
	public void handleMouseEvent( MouseEvent mouse )
	{
		if ( mouse.getButton() == MouseEvent.BUTTON1 )
		{
			if ( ( mouse.getID() == MouseEvent.MOUSE_PRESSED ) )
			{
				int x = mouse.getX();
				int y = mouse.getY();

				String text = echo;
				if ( text == null );
				else
				{
					int length = FontManager.getStringWidth( font, text );
					int anchor = 0;
					// Same starting x that redraw uses when focused: 2 pixels less for right
					// alignment and 1 less for centre.
					if ( align == ALIGN_RIGHT ) anchor = (bounds.width-length)-2;
					else
					if ( align == ALIGN_CENTER ) anchor = (bounds.width-length)/2-1;

					if ( mouse.isShiftDown() )
					{
						if ( selectionIndex == -1 )
							selectionIndex = caretIndex;
					}
					else selectionIndex = -1;

					// Clicks above or below the text area leave the caret where it is; clicks left
					// or right of it snap to the start or end.
					if ( y < bounds.y ); else 
					if ( y > bounds.y+bounds.height ); else 
					if ( x < bounds.x ) caretIndex = 0;
					else
					if ( x > bounds.x+bounds.width )
					{
						if ( text != null )
							caretIndex = text.length();
						else
							caretIndex = 0;
					}
					else
					if ( text == null );
					else if ( text.length() > 0 )
					{
						x = x - ( bounds.x + anchor );
						if ( x < 0 ) caretIndex = 0;
						else if ( x <= length )
						{
							int anchor0 = 0;
							int anchor1 = 0;

							// Walks the characters, accumulating their widths into anchor1, and
							// subtracts 2 from x for characters at or after the current caret to
							// undo the gap redraw inserts there. A hit in the left half of a
							// character puts the caret before it, a hit in the right half after
							// it. Example: widths of 10, caret 0 and x 14 give an adjusted 12,
							// which falls in character 1's span 10..20 below its midpoint 15, so
							// the caret becomes 1. If no span matches, the caret keeps its value.
							int i = 0;
							do
							{
								int ch = FontManager.getCharWidth( font, text.charAt( i ) );
								anchor0 = (caretIndex <= i)?((-2)):(0);
								anchor1 = anchor1 + ch;
								if ( ( x+anchor0 >= anchor1-ch ) && ( x+anchor0 < anchor1 ) )
								{
									if ( x+anchor0 < anchor1-ch+ch/2 )
										caretIndex = i; 
									else
										caretIndex = i+1;
									break;
								}
							}
							while ( ++i < text.length() );
						}
						else
							caretIndex = text.length();
					}
					else
						caretIndex = 0;

					// Set only when echo is non-null, so drags over an empty field do nothing.
					leftPressed = true;
					redraw = true;
				}
			}
			else
			if ( mouse.getID() == MouseEvent.MOUSE_RELEASED )
			{
				leftPressed = false;
			}
		}
		else 
		if ( leftPressed && ( mouse.getID() == MouseEvent.MOUSE_DRAGGED ) )
		{
				// If no selection exists, the current caret becomes its fixed end, and the caret
				// then follows the pointer with the same mapping as the press branch; a change to
				// one mapping needs mirroring in the other.
				int x = mouse.getX();
				int y = mouse.getY();

				String text = echo;
				if ( text == null );
				else
				{
					int length = FontManager.getStringWidth( font, text );
					int anchor = 0;
					if ( align == ALIGN_RIGHT ) anchor = (bounds.width-length)-2;
					else
					if ( align == ALIGN_CENTER ) anchor = (bounds.width-length)/2-1;


					if ( selectionIndex == -1 )
						selectionIndex = caretIndex;

					if ( y < bounds.y ); else 
					if ( y > bounds.y+bounds.height ); else 
					if ( x < bounds.x ) caretIndex = 0;
					else
					if ( x > bounds.x+bounds.width )
					{
						if ( text != null )
							caretIndex = text.length();
						else
							caretIndex = 0;
					}
					else
					if ( text == null );
					else if ( text.length() > 0 )
					{
						x = x - ( bounds.x + anchor );
						if ( x < 0 ) caretIndex = 0;
						else if ( x <= length )
						{
							int anchor0 = 0;
							int anchor1 = 0;

							int i = 0;
							do
							{
								int ch = FontManager.getCharWidth( font, text.charAt( i ) );
								anchor0 = (caretIndex <= i)?((-2)):(0);
								anchor1 = anchor1 + ch;
								if ( ( x+anchor0 >= anchor1-ch ) && ( x+anchor0 < anchor1 ) )
								{
									if ( x+anchor0 < anchor1-ch+ch/2 )
										caretIndex = i; 
									else
										caretIndex = i+1;
									break;
								}
							}
							while ( ++i < text.length() );
						}
						else
							caretIndex = text.length();
					}
					else
						caretIndex = 0;

					redraw = true;
				}
		}
	}

	/**
	 * Records focus for redraw, which shows the caret and selection only while the field is
	 * focused and enabled; other event IDs are ignored.
	 */
	public void handleFocusEvent( FocusEvent focus )
	{
		switch( focus.getID() )
		{
			case FocusEvent.FOCUS_GAINED:

			focusGained = true;
			redraw = true;
			break;

			case FocusEvent.FOCUS_LOST:

			focusGained = false;
			redraw = true;
			break;
		}
	}
}
