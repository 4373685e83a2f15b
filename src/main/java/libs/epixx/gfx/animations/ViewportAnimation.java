package libs.epixx.gfx.animations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.sfx.SoundManager;

/**************************************************************************
 * This class represents an animation that can be used to scroll content. *
**************************************************************************/
public abstract class ViewportAnimation extends Animation
{

	// Class attributes:

	private static final Color DISABLED_COLOR=new Color(0,0,0);
	private static final Color ENABLED_COLOR=new Color(31,31,31);
	private static final Color PRESSED_COLOR=new Color(63,63,63);
	/**
	 * The slider outline is white at half alpha.
	 */
	private static final Color BORDER_COLOR=new Color(255,255,255,127);



	// Class constants:

	/**
	 * Represents both horizontal and vertical scroll bars.
	 */
	public static final int BOTH_BARS=0;

	/**
	 * Represents only the horizontal scroll bar.
	 */
	public static final int HORIZONTAL=1;

	/**
	 * Represents only the vertical scroll bar.
	 */
	public static final int VERTICAL=2;

	/**
	 * Represents no scroll bar at all.
	 */
	public static final int NO_BARS=3;

	private static final int FIRST_TYPE=BOTH_BARS;
	private static final int LAST_TYPE=NO_BARS;



	// Object attributes:

	private int scrollBar;
	private int thickness;
	private int increment;

	private int viewportX;
	private int viewportY;

	/**
	 * This is the last mouse position while dragging a slider; each drag event scrolls by the
	 * movement since it.
	 */
	private int mpx;
	private int mpy;

	/**
	 * These are set on a left-button press and cleared on release. They choose which arrow image
	 * is drawn and what a drag does.
	 */
	private boolean upPressed;
	private boolean downPressed;
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean hrzBarPressed;
	private boolean vrtBarPressed;

	private Color disabledColor;
	private Color enabledColor;
	private Color pressedColor;
	private Color borderColor;



	// Special methods:

	/**
	 * Builds a viewport animation.
	 *
	 * @throws Exception in case of loading error.
	 */
	public ViewportAnimation() throws Exception
	{
		this("ViewportAnimation");
	}

	/**
	 * Builds a viewport animation.
	 *
	 * @param name name of the animation.
	 * @throws Exception in case of loading error.
	 */
	public ViewportAnimation(String name) throws Exception
	{
		super(name);
		// Null selects the class default colors. The bar type starts as 0, which is BOTH_BARS, and
		// thickness starts at 0, which hides both bars until setScrollBarThickness gives a
		// positive value.
		setDisabledColor(null);
		setEnabledColor(null);
		setPressedColor(null);
		setBorderColor(null);
		setIncrement(4);
	}



	// Public methods:

	/**
	 * Returns the scroll bar type (<var>BOTH_BARS</var>, <var>HORIZONTAL</var>,
	 * <var>VERTICAL</var> or <var>NO_BARS</var>).
	 *
	 * @return the scroll bar type.
	 */
	public int getScrollBar()
	{
		return scrollBar;
	}

	/**
	 * Returns the increment (in pixels) to use to scroll the view.
	 *
	 * @return the scroll view increment.
	 */
	public int getIncrement()
	{
		return increment;
	}

	/**
	 * Returns the horizontal position of the viewport.
	 *
	 * @return the horizontal position of the viewport.
	 */
	public int getViewportX()
	{
		return viewportX;
	}

	/**
	 * Returns the vertical position of the viewport.
	 *
	 * @return the vertical position of the viewport.
	 */
	public int getViewportY()
	{
		return viewportY;
	}

	/**
	 * Returns the viewable width of the component.
	 *
	 * @return the viewable width of the component.
	 */
	public int getViewableWidth()
	{
		int w,h;
		BufferedImage scrollBar;

		w=getWidth();
		h=getHeight();
		scrollBar=getScrollBarImage();

		// The vertical bar takes aw pixels only when some content overflows and the height still
		// overflows after a horizontal bar in BOTH_BARS takes its ah. Example: a 200x100
		// component, 16x16 cells and 250x90 content. The width overflows and 90 exceeds 100-16, so
		// the viewable width is 184.
		if((this.scrollBar==BOTH_BARS || this.scrollBar==VERTICAL) && scrollBar!=null && thickness>0 && (getContentWidth()>w || getContentHeight()>h) && getContentHeight()>h-(this.scrollBar==BOTH_BARS?scrollBar.getHeight()/3:0))
		{
			return w-(scrollBar.getWidth()/6);
		}
		else
		{
			return w;
		}
	}

	/**
	 * Returns the viewable height of the component.
	 *
	 * @return the viewable height of the component.
	 */
	public int getViewableHeight()
	{
		int w,h;
		BufferedImage scrollBar;

		w=getWidth();
		h=getHeight();
		scrollBar=getScrollBarImage();

		// This mirrors getViewableWidth: the horizontal bar takes ah pixels when the width still
		// overflows after a vertical bar's aw is taken.
		if((this.scrollBar==BOTH_BARS || this.scrollBar==HORIZONTAL) && scrollBar!=null && thickness>0 && (getContentWidth()>w || getContentHeight()>h) && getContentWidth()>w-(this.scrollBar==BOTH_BARS?scrollBar.getWidth()/6:0))
		{
			return h-(scrollBar.getHeight()/3);
		}
		else
		{
			return h;
		}
	}

	/**
	 * Returns the scroll bar thickness.
	 *
	 * @return the scroll bar thickness.
	 */
	public int getScrollBarThickness()
	{
		return thickness;
	}

	/**
	 * Returns whether the given key code is associated with a viewport key.
	 *
	 * @param keyCode key code of an event.
	 * @return <code>true</code> if the given key code is associated with a viewport key,
	 *         <code>false</code> otherwise.
	 */
	public static boolean isViewportKey(int keyCode)
	{
		switch(keyCode)
		{
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_NUMPAD8:
			case KeyEvent.VK_NUMPAD2:
			case KeyEvent.VK_NUMPAD4:
			case KeyEvent.VK_NUMPAD6:
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_END:
			return true;

			default:
			return false;
		}
	}

	/**
	 * Sets the scroll bar type (<var>BOTH_BARS</var>, <var>HORIZONTAL</var>,
	 * <var>VERTICAL</var> or <var>NO_BARS</var>).
	 *
	 * @param scrollBar the scroll bar type.
	 */
	public void setScrollBar(int scrollBar)
	{
		// Values outside BOTH_BARS..NO_BARS are ignored and the current type is kept.
		if(scrollBar>=FIRST_TYPE && scrollBar<=LAST_TYPE)
		{
			this.scrollBar=scrollBar;
		}
	}

	/**
	 * Sets the increment (in pixels) to use to scroll the view.
	 *
	 * @param increment the new scroll view increment.
	 */
	public void setIncrement(int increment)
	{
		this.increment=increment;
	}

	/**
	 * Sets the horizontal position of the viewport.
	 *
	 * @param viewportX the new horizontal position of the viewport.
	 */
	public void setViewportX(int viewportX)
	{
		int w,c;

		w=getViewableWidth();
		c=getContentWidth();

		// The position is clamped to 0..c-w and pinned to 0 when everything fits. Example: with
		// content 500 and viewable 184, 400 becomes 316 and -5 becomes 0.
		if(viewportX<0 || w>=c)
		{
			this.viewportX=0;
		}
		else if(viewportX+w>c)
		{
			this.viewportX=c-w;
		}
		else
		{
			this.viewportX=viewportX;
		}
	}

	/**
	 * Sets the vertical position of the viewport.
	 *
	 * @param viewportY the new vertical position of the viewport.
	 */
	public void setViewportY(int viewportY)
	{
		int h,c;

		h=getViewableHeight();
		c=getContentHeight();

		if(viewportY<0 || h>=c)
		{
			this.viewportY=0;
		}
		else if(viewportY+h>c)
		{
			this.viewportY=c-h;
		}
		else
		{
			this.viewportY=viewportY;
		}
	}

	/**
	 * Sets the location of the viewport.
	 *
	 * @param viewportX the new horizontal position of the viewport.
	 * @param viewportY the new vertical position of the viewport.
	 */
	public void setViewportLocation(int viewportX, int viewportY)
	{
		setViewportX(viewportX);
		setViewportY(viewportY);
	}

	/**
	 * Sets the scroll bar thickness.
	 *
	 * @param thickness the scroll bar thickness.
	 */
	public void setScrollBarThickness(int thickness)
	{
		this.thickness=thickness;
	}

	/**
	 * Sets the color of a disabled scroll bar.
	 *
	 * @param disabledColor the color of a disabled scroll bar.
	 */
	public void setDisabledColor(Color disabledColor)
	{
		if(disabledColor==null)
		{
			this.disabledColor=DISABLED_COLOR;
		}
		else
		{
			this.disabledColor=disabledColor;
		}
	}

	/**
	 * Sets the color of an enabled scroll bar.
	 *
	 * @param enabledColor the color of an enabled scroll bar.
	 */
	public void setEnabledColor(Color enabledColor)
	{
		if(enabledColor==null)
		{
			this.enabledColor=ENABLED_COLOR;
		}
		else
		{
			this.enabledColor=enabledColor;
		}
	}

	/**
	 * Sets the color of a pressed scroll bar.
	 *
	 * @param pressedColor the color of a pressed scroll bar.
	 */
	public void setPressedColor(Color pressedColor)
	{
		if(pressedColor==null)
		{
			this.pressedColor=PRESSED_COLOR;
		}
		else
		{
			this.pressedColor=pressedColor;
		}
	}

	/**
	 * Sets the color of the border of the slider.
	 *
	 * @param borderColor color of the border of the slider.
	 */
	public void setBorderColor(Color borderColor)
	{
		if(borderColor==null)
		{
			this.borderColor=BORDER_COLOR;
		}
		else
		{
			this.borderColor=borderColor;
		}
	}

	/**
	 * Updates the animation.
	 *
	 * @param g graphics context to use to work.
	 * @param o image observer to use to render the sprite.
	 */
	@Override
	public void update(Graphics g,ImageObserver o)
	{
		int w,h;
		int vw,vh,cw,ch;
		int x,y,t,r;
		int ah,aw;
		Color color;
		BufferedImage scrollBar;

		scrollBar=getScrollBarImage();

		// Without an image nothing is drawn, and getViewableWidth and getViewableHeight return the
		// full component size.
		if(scrollBar!=null)
		{
			w=getViewableWidth();
			h=getViewableHeight();
			aw=scrollBar.getWidth()/6;
			// The scroll bar image is a grid of six columns by three rows, and aw and ah are the
			// size of one cell. Each arrow, track tile and bar band on screen is one cell wide or
			// high. Columns 0 to 2 serve the horizontal bar and columns 3 to 5 the vertical bar.
			ah=scrollBar.getHeight()/3;
			vw=w-(2*aw);
			vh=h-(2*ah);
			cw=getContentWidth();
			ch=getContentHeight();

			if(thickness>0 && (this.scrollBar==BOTH_BARS || this.scrollBar==HORIZONTAL) && (cw>w || getViewableWidth()!=getWidth()))
			{

				// Horizontal scroll bar:

				color=enabledColor;

				// For the horizontal bar, row 0 holds the disabled left arrow, track and right
				// arrow. Row 1 holds the idle pieces, and row 2 holds the pressed arrows in the
				// same columns.
				if(isEnabled())
				{
					if(leftPressed)
					{

						// Draw a left-pressed arrow:

						g.drawImage(scrollBar,0,h,aw,h+ah,0,2*ah,aw,3*ah,o);
						g.drawImage(scrollBar,w-aw,h,w,h+ah,2*aw,ah,3*aw,2*ah,o);

						if(vw>0)
						{
							// Whole cells tile the track, then only the first vw%aw pixels of a
							// cell fill the rest. Example: vw 152 and aw 16 give 9 tiles and an 8
							// pixel strip.
							for(r=0;r<vw/aw;r++)
							{
								g.drawImage(scrollBar,aw+(r*aw),h,aw+(r*aw)+aw,h+ah,aw,ah,2*aw,2*ah,o);
							}
							g.drawImage(scrollBar,aw+((vw/aw)*aw),h,aw+((vw/aw)*aw)+vw%aw,h+ah,aw,ah,aw+vw%aw,2*ah,o);
						}
					}
					else if(rightPressed)
					{

						// Draw a right-pressed arrow:

						g.drawImage(scrollBar,0,h,aw,h+ah,0,ah,aw,2*ah,o);
						g.drawImage(scrollBar,w-aw,h,w,h+ah,2*aw,2*ah,3*aw,3*ah,o);

						if(vw>0)
						{
							for(r=0;r<vw/aw;r++)
							{
								g.drawImage(scrollBar,aw+(r*aw),h,aw+(r*aw)+aw,h+ah,aw,ah,2*aw,2*ah,o);
							}
							g.drawImage(scrollBar,aw+((vw/aw)*aw),h,aw+((vw/aw)*aw)+vw%aw,h+ah,aw,ah,aw+vw%aw,2*ah,o);
						}
					}
					else
					{

						// Draw a not pressed horizontal scroll bar:

						g.drawImage(scrollBar,0,h,aw,h+ah,0,ah,aw,2*ah,o);
						g.drawImage(scrollBar,w-aw,h,w,h+ah,2*aw,ah,3*aw,2*ah,o);

						if(vw>0)
						{
							for(r=0;r<vw/aw;r++)
							{
								g.drawImage(scrollBar,aw+(r*aw),h,aw+(r*aw)+aw,h+ah,aw,ah,2*aw,2*ah,o);
							}
							g.drawImage(scrollBar,aw+((vw/aw)*aw),h,aw+((vw/aw)*aw)+vw%aw,h+ah,aw,ah,aw+vw%aw,2*ah,o);
						}

						if(hrzBarPressed)
						{
							color=pressedColor;
						}
					}
				}
				else
				{

					// Draw a disabled horizontal scroll bar:

					color=disabledColor;

					g.drawImage(scrollBar,0,h,aw,h+ah,0,0,aw,ah,o);
					g.drawImage(scrollBar,w-aw,h,w,h+ah,2*aw,0,3*aw,ah,o);

					if(vw>0)
					{
						for(r=0;r<vw/aw;r++)
						{
							g.drawImage(scrollBar,aw+(r*aw),h,aw+(r*aw)+aw,h+ah,aw,0,2*aw,ah,o);
						}
						g.drawImage(scrollBar,aw+((vw/aw)*aw),h,aw+((vw/aw)*aw)+vw%aw,h+ah,aw,0,aw+vw%aw,ah,o);
					}
				}

				// The slider start maps viewportX onto the track between the arrows (w-2aw, equal
				// to vw), rounded up. Its length is the visible share of the content, at least 2
				// pixels. Example: w 184, aw 16, cw 500, viewportX 100 gives x = 16+ceil(30.4) =
				// 47 and t = 55.
				x=aw+(int)Math.ceil((((double)viewportX)/cw)*(w-(2*aw)));
				y=h+((ah-thickness)/2);
				t=(int)((((double)w)/cw)*vw);
				if(t<2)
				{
					t=2;
				}

				// At the last scroll position the truncated length can leave a gap before the
				// right arrow, so the slider is pushed flush against it.
				if(viewportX==cw-w && x+t<w-aw)
				{
					x=w-aw-t;
				}

				g.setColor(color);
				g.fillRect(x,y,t,thickness);
				g.setColor(borderColor);
				g.drawRect(x,y,t-1,thickness-1);
			}

			if(thickness>0 && (this.scrollBar==BOTH_BARS || this.scrollBar==VERTICAL) && (ch>h || getViewableHeight()!=getHeight()))
			{

				// Vertical Scroll Bar:

				color=enabledColor;

				// For the vertical bar, the row picks the piece (up arrow, track, down arrow) and
				// the column picks the state: 3 for disabled, 4 for idle, 5 for pressed.
				if(isEnabled())
				{
					if(upPressed)
					{

						// Draw an up-pressed arrow:

						g.drawImage(scrollBar,w,0,w+aw,ah,5*aw,0,6*aw,ah,o);
						g.drawImage(scrollBar,w,h-ah,w+aw,h,4*aw,2*ah,5*aw,3*ah,o);

						if(vh>0)
						{
							for(r=0;r<vh/ah;r++)
							{
								g.drawImage(scrollBar,w,ah+(r*ah),w+aw,ah+(r*ah)+ah,4*aw,ah,5*aw,2*ah,o);
							}
							g.drawImage(scrollBar,w,ah+((vh/ah)*ah),w+aw,ah+((vh/ah)*ah)+vh%ah,4*aw,ah,5*aw,ah+vh%ah,o);
						}
					}
					else if(downPressed)
					{

						// Draw a down-pressed arrow:

						g.drawImage(scrollBar,w,0,w+aw,ah,4*aw,0,5*aw,ah,o);
						g.drawImage(scrollBar,w,h-ah,w+aw,h,5*aw,2*ah,6*aw,3*ah,o);

						if(vh>0)
						{
							for(r=0;r<vh/ah;r++)
							{
								g.drawImage(scrollBar,w,ah+(r*ah),w+aw,ah+(r*ah)+ah,4*aw,ah,5*aw,2*ah,o);
							}
							g.drawImage(scrollBar,w,ah+((vh/ah)*ah),w+aw,ah+((vh/ah)*ah)+vh%ah,4*aw,ah,5*aw,ah+vh%ah,o);
						}
					}
					else
					{

						// Draw a not pressed vertical scroll bar:

						g.drawImage(scrollBar,w,0,w+aw,ah,4*aw,0,5*aw,ah,o);
						g.drawImage(scrollBar,w,h-ah,w+aw,h,4*aw,2*ah,5*aw,3*ah,o);

						if(vh>0)
						{
							for(r=0;r<vh/ah;r++)
							{
								g.drawImage(scrollBar,w,ah+(r*ah),w+aw,ah+(r*ah)+ah,4*aw,ah,5*aw,2*ah,o);
							}
							g.drawImage(scrollBar,w,ah+((vh/ah)*ah),w+aw,ah+((vh/ah)*ah)+vh%ah,4*aw,ah,5*aw,ah+vh%ah,o);
						}

						if(vrtBarPressed)
						{
							color=pressedColor;
						}
					}
				}
				else
				{

					// Draw a disabled vertical scroll bar:

					color=disabledColor;

					g.drawImage(scrollBar,w,0,w+aw,ah,3*aw,0,4*aw,ah,o);
					g.drawImage(scrollBar,w,h-ah,w+aw,h,3*aw,2*ah,4*aw,3*ah,o);

					if(vh>0)
					{
						for(r=0;r<vh/ah;r++)
						{
							g.drawImage(scrollBar,w,ah+(r*ah),w+aw,ah+(r*ah)+ah,3*aw,ah,4*aw,2*ah,o);
						}
						g.drawImage(scrollBar,w,ah+((vh/ah)*ah),w+aw,ah+((vh/ah)*ah)+vh%ah,3*aw,ah,4*aw,ah+vh%ah,o);
					}
				}
				// This uses the same mapping as the horizontal slider, along h-2ah, with the same
				// push against the down arrow at the bottom.
				x=w+((aw-thickness)/2);
				y=ah+(int)Math.ceil(((((double)viewportY)/ch)*(h-(2*ah))));
				t=(int)((((double)h)/ch)*vh);
				if(t<2)
				{
					t=2;
				}

				if(viewportY==ch-h && y+t<h-ah)
				{
					y=h-ah-t;
				}

				g.setColor(color);
				g.fillRect(x,y,thickness,t);
				g.setColor(borderColor);
				g.drawRect(x,y,thickness-1,t-1);
			}
		}
	}

	/**
	 * Handles a key event.
	 *
	 * @param e the intercepted event.
	 */
	@Override
	public void handleKeyEvent(KeyEvent e)
	{
		int p;

		// Check whether the animation is enabled:

		if(isEnabled())
		{

			// Process the key event:

			switch(e.getID())
			{

				case KeyEvent.KEY_PRESSED:

				switch(e.getKeyCode())
				{
					case KeyEvent.VK_UP:
					case KeyEvent.VK_NUMPAD8:
					setViewportY(viewportY-increment);
					break;

					case KeyEvent.VK_LEFT:
					case KeyEvent.VK_NUMPAD4:
					setViewportX(viewportX-increment);
					break;

					case KeyEvent.VK_DOWN:
					case KeyEvent.VK_NUMPAD2:
					setViewportY(viewportY+increment);
					break;

					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_NUMPAD6:
					setViewportX(viewportX+increment);
					break;

					case KeyEvent.VK_PAGE_UP:
					// The page step is the whole number of increments that fit in the viewable
					// height, so it stays a multiple of increment. Example: height 84 and
					// increment 4 give p 21 and a step of 84.
					p=getViewableHeight()/increment;
					setViewportY(viewportY-(p*increment));
					break;

					case KeyEvent.VK_PAGE_DOWN:
					p=getViewableHeight()/increment;
					setViewportY(viewportY+(p*increment));
					break;

					case KeyEvent.VK_HOME:
					setViewportY(0);
					break;

					case KeyEvent.VK_END:
					// This asks for the last position; setViewportY turns it into 0 when the
					// content fits.
					setViewportY(getContentHeight()-getViewableHeight());
					break;
				}
				break;
			}
		}
	}

	/**
	 * Handles a mouse event.
	 *
	 * @param e the intercepted event.
	 */
	@Override
	public void handleMouseEvent(MouseEvent e)
	{
		int mx;
		int my;
		int w,h;
		int vw,vh,cw,ch;
		int x,y,t,r;
		int aw,ah;
		BufferedImage scrollBar;

		scrollBar=getScrollBarImage();

		if(scrollBar!=null)
		{

			// Get the location of the mouse:

			mx=e.getX();
			my=e.getY();

			w=getViewableWidth();
			h=getViewableHeight();
			aw=scrollBar.getWidth()/6;
			ah=scrollBar.getHeight()/3;
			vw=w-(2*aw);
			vh=h-(2*ah);
			cw=getContentWidth();
			ch=getContentHeight();

			// Check the mouse button:

			if(e.getButton()==MouseEvent.BUTTON1)
			{

				// Check the kind of mouse event:

				switch(e.getID())
				{

					// Mouse button pressed:

					case MouseEvent.MOUSE_PRESSED:

					// Check whether the animation is not disabled:

					if(isEnabled())
					{

						// Check the horizontal scroll bar:

						if(thickness>0 && (this.scrollBar==BOTH_BARS || this.scrollBar==HORIZONTAL) && (cw>w || getViewableWidth()!=getWidth()))
						{

							// Check whether a button was pressed:

							if(mx>=0 && mx<aw && my>=h)
							{
								if(SoundManager.DEFAULT_CLICK_SOUND!=null)
								{
									SoundManager.DEFAULT_CLICK_SOUND.play();
								}

								leftPressed=true;

								setViewportX(viewportX-increment);
							}
							else if(mx>=w-aw && mx<w && my>=h)
							{
								if(SoundManager.DEFAULT_CLICK_SOUND!=null)
								{
									SoundManager.DEFAULT_CLICK_SOUND.play();
								}

								rightPressed=true;

								setViewportX(viewportX+increment);
							}
							else if(mx>=aw && mx<w-aw && my>=h)
							{
								// This repeats the slider geometry of update so the hit test
								// matches what is drawn. A click before or after the slider moves
								// by a whole viewable width, and a click on it starts a drag from
								// mx.
								x=aw+(int)Math.ceil(((((double)viewportX)/cw)*(w-(2*aw))));
								y=h+((ah-thickness)/2);
								t=(int)((((double)w)/cw)*vw);
								if(t<2)
								{
									t=2;
								}

								if(viewportX==cw-w && x+t<w-aw)
								{
									x=w-aw-t;
								}

								if(mx<x)
								{
									setViewportX(viewportX-w);
								}
								else if(mx<x+t)
								{
									hrzBarPressed=true;
									mpx=mx;
								}
								else
								{
									setViewportX(viewportX+w);
								}
							}
						}

						// Check the vertical scroll bar:

						if(thickness>0 && (this.scrollBar==BOTH_BARS || this.scrollBar==VERTICAL) && (ch>h || getViewableHeight()!=getHeight()))
						{

							// Check whether a button was pressed:

							if(my>=0 && my<ah && mx>=w)
							{
								if(SoundManager.DEFAULT_CLICK_SOUND!=null)
								{
									SoundManager.DEFAULT_CLICK_SOUND.play();
								}

								upPressed=true;

								setViewportY(viewportY-increment);
							}
							else if(my>=h-ah && my<h && mx>=w)
							{
								if(SoundManager.DEFAULT_CLICK_SOUND!=null)
								{
									SoundManager.DEFAULT_CLICK_SOUND.play();
								}

								downPressed=true;

								setViewportY(viewportY+increment);
							}
							else if(my>=ah && my<h-ah && mx>=w)
							{
								x=w+((aw-thickness)/2);
								y=ah+(int)Math.ceil(((((double)viewportY)/ch)*(h-(2*ah))));
								t=(int)((((double)h)/ch)*vh);
								if(t<2)
								{
									t=2;
								}

								if(viewportY==ch-h && y+t<h-ah)
								{
									y=h-ah-t;
								}

								// Check whether the mouse was pressed on the slider:

								if(my<y)
								{
									setViewportY(viewportY-h);
								}
								else if(my<y+t)
								{
									vrtBarPressed=true;
									mpy=my;
								}
								else
								{
									setViewportY(viewportY+h);
								}
							}
						}
					}
					break;

					// Mouse button released:

					case MouseEvent.MOUSE_RELEASED:

					// Any left-button release clears every pressed flag, even while disabled, so
					// no arrow or slider stays drawn as pressed.
					upPressed=false;
					downPressed=false;

					leftPressed=false;
					rightPressed=false;

					hrzBarPressed=false;
					vrtBarPressed=false;
					break;
				}
			}

			// Check whether the animation is not disabled:

			if(isEnabled())
			{

				// Check whether the mouse was dragged:

				if(e.getID()==MouseEvent.MOUSE_DRAGGED)
				{

					// These flags come from MOUSE_PRESSED, so a held arrow keeps stepping by
					// increment on every drag event.
					if(upPressed)
					{
						setViewportY(viewportY-increment);
					}
					else if(downPressed)
					{
						setViewportY(viewportY+increment);
					}
					else if(leftPressed)
					{
						setViewportX(viewportX-increment);
					}
					else if(rightPressed)
					{
						setViewportX(viewportX+increment);
					}
					else if(hrzBarPressed)
					{
						// Mouse movement is scaled to content pixels by cw over the track length.
						// Example: cw 500 and track 152 turn a 1 pixel move into 3. The division
						// truncates toward zero while mpx still advances, so the dropped fraction
						// is never carried over.
						r=((mx-mpx)*cw)/(w-(2*aw));

						setViewportX(viewportX+r);

						mpx=mx;
					}
					else if(vrtBarPressed)
					{
						r=((my-mpy)*ch)/(h-(2*ah));

						setViewportY(viewportY+r);

						mpy=my;
					}
				}
			}
		}
	}

	/**
	 * Handles a focus event.
	 *
	 * @param e the intercepted event.
	 */
	@Override
	public void handleFocusEvent(FocusEvent e)
	{
	}

	/**
	 * Returns the width of the viewport content.
	 *
	 * @return the width of the viewport content.
	 */
	public abstract int getContentWidth();

	/**
	 * Returns the height of the viewport content.
	 *
	 * @return the height of the viewport content.
	 */
	public abstract int getContentHeight();

	/**
	 * Returns the scroll bar image.
	 */
	public abstract BufferedImage getScrollBarImage();

}
