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
 * A left/right selector that cycles an index through 0..selections-1. The source image is a 3x3
 * grid of cells: left column left button, middle column tiled background, right column right
 * button; rows are disabled, normal and pressed.
 */
public class SelectionFieldAnimation extends Animation
{
	/**
	 * define the default font used for rendering text if no font was specified
	 * */
	private static final Font DEFAULT_FONT=new Font("SansSerif",Font.BOLD,14);
	/**
	 * define the default color used for rendering text if no color was specified
	 * */
	private static final Color DEFAULT_COLOR=new Color(223,159,0);
	/**
	 * define the color used for rendering text while this component is disabled
	 * */
	private static final Color DISABLE_COLOR=new Color(191,191,191);
	
	/**
	 * define the font used for rendering text
	 * */
	private Font font;
	/**
	 * define the color used for rendering text
	 * */
	private Color color;
	/**
	 * the current selection index
	 * */
	private int index;
	/**
	 * the title
	 * */
	private String title;
	/**
	 * the amount of selections in this animation
	 * */
	private int selections;
	
	/**
	 * specifies whether the left or right button is currently pressed
	 * */
	private boolean leftPressed,rightPressed;
	/**
	 * define the bounds of the left and right areas used for handling button presses
	 * */
	private Rectangle leftBounds,rightBounds;

	/**
	 * define the bounds of the focus highlighting
	 * */
	private Rectangle focusBounds;
	/**
	 * specifies the color of the focus highlighting
	 * */
	private Color focusColor,focusShadow;

	/**
	 * define the area (bounds) for rendering the text in the correct font and color (in background)
	 * */
	private Rectangle textBounds;
	
	/**
	 * specifies whether this component gained the focus
	 * */
	private boolean focusGained;
	
	/**
	 * define the (optional) action command to be delivered with the action event
	 * */
	private String actionCommand;
	/**
	 * the internal action listener
	 * */
	private ActionListener actionListener;
	
	/**
	 * the source image holding all background gfx components
	 * */
	private BufferedImage image;
	/**
	 * internally used for caching the rendered gfx of this component
	 * */
	private BufferedImage buffer;
	/**
	 * this flag specifies whether to update the internally cached image or not
	 * */
	private boolean redraw;
	
	/**
	 * @throws Exception     in case the image couldn't be loaded properly
	 * */
	public SelectionFieldAnimation(String path,int x,int y,int width,ActionListener listener) throws Exception {
		this(path,x,y,width,listener,"SelectionFieldAnimation");
	}
	
	/**
	 * @throws Exception     in case the image couldn't be loaded properly
	 * */
	public SelectionFieldAnimation(String path,int x,int y,int width,ActionListener listener,String name) throws Exception {
		super(name);
		setFocusColor(255,191,0,127);
		
		// load the source image
		image=ImageManager.loadManagedImage(path);
		// One grid row is a third of the image height, and it sets the component height and the
		// square arrow hit areas. A 60 px high image gives a 20 px field with 20x20 buttons.
		int b=(int)(image.getHeight()/3);
		leftBounds=new Rectangle(0,0,b,b);
		rightBounds=new Rectangle(width-b,0,b,b);
		focusBounds=new Rectangle(0,0,width-1,b-1);
		textBounds=new Rectangle(b,0,width-2*b,b);
		
		this.actionListener=listener;
		
		setSize(width,b);
		setFocusable(true);
		setLocation(x,y);
		// setIndex divides by selections, which is 0 until this call, so no index may be set
		// before a positive count exists.
		setSelections(10);

		// Passing null selects DEFAULT_COLOR and DEFAULT_FONT.
		setColor(null);
		setFont(null);
	}
	
	public Font getFont() {
		return font;
	}
	
	public Color getColor() {
		return color;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getSelections() {
		return selections;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getActionCommand() {
		return actionCommand;
	}
	
	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setFont(Font font) {
		if(font==null) {
			this.font=DEFAULT_FONT;
		}
		else {
			this.font=font;
		}
		this.redraw=true;
	}
	
	public void setColor(Color color) {
		if(color==null) {
			this.color=DEFAULT_COLOR;
		}
		else {
			this.color=color;
		}
		this.redraw=true;
	}

	public void setIndex(int index) {
		// wrap the index around the amount of selections
		if(index<0) {
			// A negative index counts back from the end: -1 with 10 selections gives 10+(-1)=9.
			this.index=selections+(index%selections);
		}
		else {
			// 12 with 10 selections gives 2.
			this.index=index%selections;
		}
		this.redraw=true;
	}
	
	public void setSelections(int selections) {
		// Non-positive counts are ignored, so the previous count stays and setIndex keeps a
		// non-zero divisor.
		if(selections<=0) {
			return;
		}
		// Shrinking the count clamps the current index to the new last entry.
		if(this.index>=selections) {
			this.index=selections-1;
		}
		this.selections=selections;
	    this.redraw=true;
	}
	
	public void setTitle(String s) {
		this.title=s;
		this.redraw=true;
	}
	
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		this.redraw=true;
	}
	
	public void setFocusColor(int r,int g,int b,int a) {
		this.focusColor=new Color(r,g,b,a);
		// The inner focus ring uses half the alpha, for example 127 gives 63 by integer division.
		this.focusShadow=new Color(r,g,b,a/2);
		this.redraw=true;
	}
	
	/**
	 * The width never drops below the image width, and the height is always forced to one grid
	 * row. The right button is moved to the new right edge.
	 */
	public void setBounds(int x,int y,int width,int height) {
		// keep at least the width of the image
		if(width<image.getWidth()) {
			width=image.getWidth();
		}
		
		int b=(int)(image.getHeight()/3);
		rightBounds.x=width-rightBounds.width;
		height=b;
		
		// adjust the width of the text bounds
		textBounds.width=width-b*2;
		
		super.setBounds(x,y,width,height);
		this.redraw=true;
	}
	
	public void setActionCommand(String c) {
		this.actionCommand=c;
	}
	
	public void setActionListener(ActionListener l) {
		this.actionListener=l;
	}
	
	public void setLeftBounds(int x,int y,int width,int height) {
		leftBounds.x=x;
		leftBounds.y=y;
		leftBounds.width=width;
		leftBounds.height=height;
		this.redraw=true;
	}
	
	public void setRightBounds(int x,int y,int width,int height) {
		rightBounds.x=x;
		rightBounds.y=y;
		rightBounds.width=width;
		rightBounds.height=height;
		this.redraw=true;
	}
	
	public void setFocusBounds(int x,int y,int width,int height) {
		focusBounds.x=x;
		focusBounds.y=y;
		// drawRect covers width+1 by height+1 pixels, so one is taken off to stay inside the given
		// area.
		focusBounds.width=width-1;
		focusBounds.height=height-1;
		this.redraw=true;
	}
	
	public void update(Graphics g,ImageObserver observer) {
		if(redraw==true) {
			// The cache image is recreated only when the component size changes.
			if(buffer==null||buffer.getWidth()!=getWidth()||buffer.getHeight()!=getHeight()) {
				buffer=ImageManager.createImage(getWidth(),getHeight());
			}
			Graphics2D bufferG=(Graphics2D)buffer.getGraphics();
			Composite composite=bufferG.getComposite();
			bufferG.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			bufferG.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			bufferG.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			// The reused buffer is wiped to full transparency first; otherwise the last frame
			// would show through translucent parts. The old composite is restored afterwards.
			bufferG.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR,0.0f));
			bufferG.fill(new Rectangle2D.Double(0,0,getWidth(),getHeight()));
			bufferG.setComposite(composite);
			redraw(bufferG,null);
			bufferG.dispose();
			redraw=false;
		}
		
		g.drawImage(buffer,0,0,observer);
	}
	
	private void redraw(Graphics g,ImageObserver observer) {
		int w=getWidth(),h=getHeight();
		int w2=(int)(image.getWidth()/3);
		int h2=(int)(image.getHeight()/3);
		int x=0;
		
		// r is the width left between the two buttons. With w=205 and w2=20, r=165: 8 whole middle
		// tiles plus a 5 px partial tile.
		int r=w-2*w2;
		if(isEnabled()) {
			if(leftPressed) {
				g.drawImage(image,x,0,x+w2,h2,0*w2,2*h2,1*w2,3*h2,observer);
			}
			else {
				g.drawImage(image,x,0,x+w2,h2,0*w2,1*h2,1*w2,2*h2,observer);
			}
			x+=w2;
			if(rightPressed) {
				g.drawImage(image,w-w2,0,w,h2,2*w2,2*h2,3*w2,3*h2,observer);
			}
			else {
				g.drawImage(image,w-w2,0,w,h2,2*w2,1*h2,3*w2,2*h2,observer);
			}
		}
		else {
			// When disabled, both buttons use the top row and ignore the pressed flags.
			g.drawImage(image,x,0,x+w2,h2,0*w2,0*h2,1*w2,h2,observer);
			
			x+=w2;
			g.drawImage(image,w-w2,0,w,h2,2*w2,0,3*w2,h2,observer);
		}
		
		if(r>0) {
			// tile the middle part of the image across the remaining width
			for(int i=0;i<(int)(r/w2);i++) {
				g.drawImage(image,x+i*w2,0,x+i*w2+w2,h2,w2,0,2*w2,h2,observer);
			}
			// The remaining r%w2 pixels are copied from the left edge of the middle cell, not
			// scaled.
			g.drawImage(image,x+(int)(r/w2)*w2,0,x+(int)(r/w2)*w2+r%w2,h2,w2,0,w2+r%w2,h2,observer);
		}

		// draw the focus border
		if(isEnabled()&&this.focusGained==true) {
			g.setColor(focusColor);
			g.drawRect(focusBounds.x,focusBounds.y,focusBounds.width,focusBounds.height);
			g.setColor(focusShadow);
			g.drawRect(focusBounds.x+1,focusBounds.y+1,focusBounds.width-2,focusBounds.height-2);
		}
		
		// The child graphics is clipped to textBounds and its origin moved there, so the title
		// coordinates below are relative to the text area.
		Graphics2D g2=(Graphics2D)g.create(textBounds.x,textBounds.y,textBounds.width,textBounds.height);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		
		// set the color and font
		if(isEnabled()) {
			g2.setColor(this.color);
		}
		else {
			g2.setColor(DISABLE_COLOR);
		}
		g2.setFont(this.font);
		// A null title is drawn as an empty string.
		String s=this.title!=null?this.title:"";
		int i=FontManager.getStringWidth(font,s);
		int height=FontManager.getMaxHeight(font);
		int ascent=FontManager.getAscent(font);
		// draw the string centered in the text bounds of this component
		g2.drawString(s,(textBounds.width-i)/2,(textBounds.height-(height+1))/2+ascent);
				
		g2.dispose();
	}

	/**
	 * deliver the specified action event to the listener and play the matching default sound
	 * */
	protected void processActionEvent(ActionEvent event) {
		// The listener is skipped while disabled, but the sound below still plays.
		if(actionListener!=null&&isEnabled()) {
			// deliver the action event here
			actionListener.actionPerformed(event);
		}
		
		// play the default click sound, if available
		if(SoundManager.DEFAULT_CLICK_SOUND!=null&&event.getActionCommand()==actionCommand) {
			// Commands are compared by reference. Events built from the actionCommand field play
			// the click sound, and the traversal literals play the tab sound.
			SoundManager.DEFAULT_CLICK_SOUND.play();
		}
		// play the default tab sound, if available
		else if(SoundManager.DEFAULT_TAB_SOUND!=null&&event.getActionCommand()!=actionCommand) {
			SoundManager.DEFAULT_TAB_SOUND.play();
		}
	}

	public void handleKeyEvent(KeyEvent event) {
		switch(event.getID()) {
			case KeyEvent.KEY_PRESSED:
				switch(event.getKeyCode()) {
					// Tab, Enter and Escape fire even while disabled; only the arrow keys check
					// isEnabled here.
					case KeyEvent.VK_TAB:
						if(event.isShiftDown()) {
							processActionEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"FOCUS_TRAVERSE_BACKWARD"));
						}
						else {
							processActionEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"FOCUS_TRAVERSE_FORWARD"));
						}
						break;
					case KeyEvent.VK_ENTER:
						processActionEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,actionCommand));
						break;
					case KeyEvent.VK_ESCAPE:
						processActionEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"FOCUS_TRAVERSE_ESCAPE"));
						break;
					case KeyEvent.VK_LEFT:
					case KeyEvent.VK_MINUS:
					case KeyEvent.VK_NUMPAD4:
					case KeyEvent.VK_SUBTRACT:
						if(isEnabled()) {
							// setIndex wraps, so stepping back from 0 selects the last entry.
							setIndex(index-1);
							processActionEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,actionCommand));
						}
						break;
					case KeyEvent.VK_RIGHT:
					case KeyEvent.VK_NUMPAD6:
					case KeyEvent.VK_ADD:
					case KeyEvent.VK_PLUS:
						if(isEnabled()) {
							setIndex(index+1);
							processActionEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,actionCommand));
						}
						break;
				}
				break;
			case KeyEvent.KEY_RELEASED:
				break;
			case KeyEvent.KEY_TYPED:
				break;
		}
		
		// Every key event marks the cache dirty, including releases and typed keys.
		this.redraw=true;
	}
	
	public void handleMouseEvent(MouseEvent event) {
		if(isEnabled()) {
			int x=event.getX();
			int y=event.getY();
			switch(event.getID()) {
				case MouseEvent.MOUSE_PRESSED:
					if(event.getButton()==MouseEvent.BUTTON1) {
						// Hit areas are half-open ranges. The left area is tested first, so it
						// wins if the two overlap.
						if(x>=leftBounds.x&&x<leftBounds.x+leftBounds.width&&y>=leftBounds.y&&y<leftBounds.y+leftBounds.height) { 
							leftPressed=true;
							this.redraw=true;
						}
						else if(x>=rightBounds.x&&x<rightBounds.x+rightBounds.width&&y>=rightBounds.y&&y<rightBounds.y+rightBounds.height) { 
							rightPressed=true;
							this.redraw=true;
						}
					}
					break;
				case MouseEvent.MOUSE_RELEASED:
					if(event.getButton()==MouseEvent.BUTTON1) {
						// A step fires only if the press started on the same button and the
						// release is still inside it; dragging off cancels it.
						if(leftPressed&&x>=leftBounds.x&&x<leftBounds.x+leftBounds.width&&y>=leftBounds.y&&y<leftBounds.y+leftBounds.height) {
							// decrement the index
							setIndex(index-1);
							processActionEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,actionCommand));
						}
						else if(rightPressed&&x>=rightBounds.x&&x<rightBounds.x+rightBounds.width&&y>=rightBounds.y&&y<rightBounds.y+rightBounds.height) {
							// increment the index
							setIndex(index+1);
							processActionEvent(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,actionCommand));
						}
						// Any left-button release clears both pressed states.
						leftPressed=false;
						rightPressed=false;
						this.redraw=true;
					}
					break;
				case MouseEvent.MOUSE_EXITED:
					// Leaving the component cancels a pending press, so a later release outside
					// fires nothing.
					if(leftPressed==true||rightPressed==true) {
						leftPressed=false;
						rightPressed=false;
						this.redraw=true;
					}
					break;
			}
		}
	}
	
	public void handleFocusEvent(FocusEvent event) {
		switch(event.getID()) {
			case FocusEvent.FOCUS_GAINED:
				this.focusGained=true;
				this.redraw=true;
				break;
			case FocusEvent.FOCUS_LOST:
				this.focusGained=false;
				// Losing focus also drops any half-finished press.
				this.leftPressed=false;
				this.rightPressed=false;
				this.redraw=true;
				break;
		}
	}
}
