package libs.epixx.gfx.animations;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.ImageManager;
import libs.epixx.sfx.SoundManager;

/**
 * Read-only text that is word-wrapped to the component width and scrolled through the inherited
 * viewport.
 */
public class TextAreaAnimation extends ViewportAnimation
{
	/**
	 * define the default font used for rendering text if no font was specified
	 * */
	private static final Font DEFAULT_FONT=new Font("SansSerif",Font.BOLD,16);
	/**
	 * define the default color used for rendering text if no color was specified
	 * */
	private static final Color DEFAULT_COLOR=Color.white;
	
	/**
	 * Values for setAlign. Any other value makes redraw draw no text.
	 */
	public static final int ALIGN_LEFT=0;
	public static final int ALIGN_RIGHT=1;
	public static final int ALIGN_CENTER=2;
	
	/**
	 * define the font used for rendering text
	 * */
	private Font font;
	/**
	 * define the color used for rendering text
	 * */
	private Color color;
	/**
	 * this is the actual text (broken into lines and paragraphs)
	 * */
	private String[] lines;
	/**
	 * specifies the type of alignment
	 * */
	private int align;
	/**
	 * this is the maximum width of the wrapped text lines in this component
	 * */
	private int contentWidth;
	/**
	 * this is the total height of the wrapped text lines in this component
	 * */
	private int contentHeight;
	
	/**
	 * this is the internally loaded image holding all images for the scroll bar
	 * */
	private BufferedImage scrollBar;
	/**
	 * this is the thickness of the cached scroll bar image
	 * */
	private int scrollBarThickness;
	
	/**
	 * internally used for caching the rendered gfx of this component
	 * */
	private BufferedImage buffer;
	/**
	 * this flag specifies whether to update the internally cached image or not
	 * */
	private boolean redraw;

	/**
	 * define the (optional) action command to be delivered with the action event
	 * */
	private String actionCommand;

	/**
	 * the internal action listener
	 * */
	private ActionListener actionListener;
	
	public TextAreaAnimation(String scrollbar,int x,int y,int width,int height,ActionListener listener) throws Exception {
		this(scrollbar,x,y,width,height,listener,"TextAreaAnimation");
	}
	
	public TextAreaAnimation(String scrollbar,int x,int y,int width,int height,ActionListener listener,String name) throws Exception {
		super(name);

		this.actionListener=listener;
		
		if(scrollbar!=null) {
			this.scrollBar=ImageManager.loadManagedImage(scrollbar);
		}
		// use the default graphical scroll bar implementation, if the image for the corresponding scroll bar is not available
		if(this.scrollBar==null) {
			this.setScrollBar(3);
		}
		
		setBounds(x,y,width,height);
		setScrollBarThickness(20);
		setIncrement(20);

		setColor(null);
		// setText measures with the current font. Changing the font later does not rewrap text
		// already set.
		setFont(null);
	}
	
	public Font getFont() {
		return font;
	}
	
	public Color getColor() {
		return color;
	}
	
	/**
	 * Returns the wrapped lines joined by "\n", so soft wraps come back as line breaks. Returns
	 * null if no text is set.
	 */
	public String getText() {
		// put all lines into a common string for retrieval
		if(lines!=null) {
			// the return string
			String r=new String();
			for(int i=0;i<lines.length-1;i++) {
				r+=lines[i]+"\n";
			}
			return r+lines[lines.length-1];
		}
		return null;
	}
	
	public int getAlign() {
		return align;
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

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		this.redraw=true;
	}

	public void setText(String s) {
		if(s!=null) {
			// contentWidth is reset so that only the new text can raise it in getWrappedLines.
			contentWidth=0;
			if(s.indexOf("\n")!=-1) {
				// use vector to store the lines
				Vector v=new Vector();
				// String.split drops trailing empty strings, so "a\n" is one paragraph, while
				// "a\n\nb" keeps an empty line in the middle.
				String[] paragraphs=s.split("\n");
				for(int i=0;i<paragraphs.length;i++) {
					Vector lines=getWrappedLines(paragraphs[i]);
					for(int j=0;j<lines.size();j++) {
						v.add(lines.elementAt(j));
					}
				}
					
				// copy the string representation
				lines=new String[v.size()];
				for(int i=0;i<lines.length;i++) {
					lines[i]=(String)v.elementAt(i);
				}
				// Every line has the same height, e.g. 19 px × 5 lines = 95.
				this.contentHeight=FontManager.getMaxHeight(font)*lines.length;
			}
			else {
				// use vector to store the lines
				Vector v=getWrappedLines(s);
				// copy the string representation
				lines=new String[v.size()];
				for(int i=0;i<lines.length;i++) {
					lines[i]=(String)v.elementAt(i);
				}
				this.contentHeight=FontManager.getMaxHeight(font)*lines.length;
			}
		}
		else {
			lines=null;
			contentWidth=0;
			contentHeight=0;
		}
		this.redraw=true;
	}
	
	public void setAlign(int align) {
		this.align=align;
		this.redraw=true;
	}
	
	public void setActionCommand(String c) {
		this.actionCommand=c;
	}
	
	public void setActionListener(ActionListener l) {
		this.actionListener=l;
	}
	
	public void update(Graphics g,ImageObserver observer) {
		if(redraw==true) {
			if(buffer==null||buffer.getWidth()!=getWidth()||buffer.getHeight()!=getHeight()) {
				buffer=ImageManager.createImage(getWidth(),getHeight());
			}
			Graphics2D bufferG=(Graphics2D)buffer.getGraphics();
			ImageManager.clearGraphicsSurface(bufferG,getWidth(),getHeight());
			ImageManager.setMaxGraphicsQuality(bufferG);
			redraw(bufferG,null);
			bufferG.dispose();
			redraw=false;
		}
		
		g.drawImage(buffer,0,0,observer);
	}

	private void redraw(Graphics g,ImageObserver observer) {
		// The field is read once, so the whole pass uses one array even if setText replaces it.
		final String[] lines=this.lines;
		if(lines!=null&&lines.length>0) {
			int x=getViewportX();
			int y=getViewportY();
			int tmp=0;
			
			// calc size of line (as every line has the same height at the moment...
			final int h=FontManager.getMaxHeight(font);
			final int h2=FontManager.getAscent(font);
			
			// calc the start line number
			int startLine=(int)(y/h);
			
			// calc the amount of lines in the bounds of this animation (width/height of GUI)
			int lines1=(int)((y+getHeight()+h-1)/h)-startLine;
			
			// fractional rest
			int rest=y-startLine*h;
			
			// Text is clipped to the viewable width and height.
			Graphics2D g2=(Graphics2D)g.create(0,0,getViewableWidth(),getViewableHeight());
			ImageManager.clearGraphicsSurface(g2,getWidth(),getHeight());
			ImageManager.setMaxGraphicsQuality(g2);
			g2.setColor(this.color);
			g2.setFont(this.font);
			
			// which type of text-alignment to use?
			switch(align) {
				// -- text-alignment left --
				case ALIGN_LEFT:
					// render the specified lines within the specified clipping rectangle (ignoring further lines excceding the y-parameter)
					for(int i=0;i<lines1;i++) {
						if(i+startLine<lines.length) {
							// -x applies the horizontal scroll, and h2 (the ascent) places the
							// baseline within each row.
							g2.drawString(lines[i+startLine],-x,-rest+i*h+h2);
						}
					}
					break;
				// -- text-alignment right --
				case ALIGN_RIGHT:
					// render the specified lines within the specified clipping rectangle (ignoring further lines excceding the y-parameter)
					for(int i=0;i<lines1;i++) {
						if(i+startLine<lines.length) {
							tmp=FontManager.getStringWidth(font,lines[i+startLine]);
							g2.drawString(lines[i+startLine],getViewableWidth()-tmp-x,-rest+i*h+h2);
						}
					}
					break;
				// -- text-alignment center --
				case ALIGN_CENTER:
					// render the specified lines within the specified clipping rectangle (ignoring further lines excceding the y-parameter)
					for(int i=0;i<lines1;i++) {
						if(i+startLine<lines.length) {
							tmp=FontManager.getStringWidth(font,lines[i+startLine]);
							g2.drawString(lines[i+startLine],(getViewableWidth()-tmp)/2-x,-rest+i*h+h2);
						}
					}
					break;
			}
			
			g2.dispose();
			
			// update the scroll bar
			super.update(g,observer);
		}
	}
	
	public int getContentWidth() {
		return contentWidth;
	}
	
	/**
	 * @return int  of content height
	 * */
	public int getContentHeight() {
		return contentHeight;
	}
	
	/**
	 * @return BufferedImage  of the scroll bar to be rendered in this gui component
	 * */
	public BufferedImage getScrollBarImage() {
		return scrollBar;
	}
	
	/**
	 * deliver the specified action event to the listener and play the matching default sound
	 * */
	protected void processActionEvent(ActionEvent event) {
		if(actionListener!=null&&isEnabled()) {
			// deliver the action event here
			actionListener.actionPerformed(event);
		}
		
		// play the default click sound, if available
		if(SoundManager.DEFAULT_CLICK_SOUND!=null&&event.getActionCommand()==actionCommand) {
			SoundManager.DEFAULT_CLICK_SOUND.play();
		}
		// play the default tab sound, if available
		else if(SoundManager.DEFAULT_TAB_SOUND!=null&&event.getActionCommand()!=actionCommand) {
			SoundManager.DEFAULT_TAB_SOUND.play();
		}
	}
	
	public void handleKeyEvent(KeyEvent event) {
		// Viewport keys are forwarded to the parent class before the focus and action keys below.
		if(isViewportKey(event.getKeyCode())) {
			super.handleKeyEvent(event);
		}
		
		switch(event.getID()) {
			case KeyEvent.KEY_PRESSED:
				switch(event.getKeyCode()) {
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
				}
				break;
			case KeyEvent.KEY_RELEASED:
				break;
			case KeyEvent.KEY_TYPED:
				break;
		}
		
		this.redraw=true;
	}
	
	public void handleMouseEvent(MouseEvent event) {
		// The viewport position is kept from before handling, so any scroll done here or by the
		// parent class can be detected afterwards.
		final int x=getViewportX();
		final int y=getViewportY();
		
		// scroll the viewport on mouse wheel events
		if(event.getID()==MouseEvent.MOUSE_WHEEL) {
			// calculate the scroll delta
			final int delta=((MouseWheelEvent)event).getWheelRotation();
			// scroll horizontally while the control key is held down
			if(event.isControlDown()) {
				// One step is delta times the increment: 2 notches at 20 give 40 px.
				setViewportX(getViewportX()+delta*getIncrement());
			}
			else {
				setViewportY(getViewportY()+delta*getIncrement());
			}
		}
		// pass the mouse event through to the scroll bar here... (internally handled)
		super.handleMouseEvent(event);
		// A release also forces a redraw even when the viewport did not move.
		if(x!=getViewportX()||y!=getViewportY()||event.getID()==MouseEvent.MOUSE_RELEASED) {
			this.redraw=true;
		}
	}
	
	/**
	 * Greedy wrap on single spaces. Words are never split, so a word wider than w overruns the
	 * line.
	 */
	private Vector getWrappedLines(String text) {
		int w=getWidth();
		// adjust the width of this component (the maximum width for the text lines)
		if(this.scrollBar!=null&&getScrollBarThickness()>0) {
			// determine the width of the rendered scroll bar an calculate the adjusted width (clip amount of the scroll bar off from the total width)
			w-=(int)(scrollBar.getWidth()/6);
		}
		
		Vector v=new Vector();
		String[] words=text.split(" ");
		String s1=new String();
		int w1=0;
		for(int j=0;j<words.length;j++) {
			// The candidate line is measured with its trailing space plus the new word.
			w1=FontManager.getStringWidth(font,s1+words[j]);
			if(w1>w) {
				// check of the width of the current line exceeds the current content-width
				w1=FontManager.getStringWidth(font,s1.trim());
				if(w1>this.contentWidth) {
					this.contentWidth=w1;
				}
				// store the current pre-calculated line within the vector object
				v.add(s1.trim());
				// create new line
				s1=new String(words[j]+" ");
			}
			else {
				if(w1>this.contentWidth) {
					this.contentWidth=w1;
				}
				// append the string to the previous one (in the same line)
				s1+=words[j]+" ";
			}
		}
		// The last line is always added, so an empty paragraph still yields one empty line.
		v.add(s1.trim());
		
		// return the vector object with all lines
		return v;
	}
}
