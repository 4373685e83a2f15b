package libs.epixx.gfx;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferStrategy;
import java.util.LinkedList;
import java.util.Vector;

import libs.epixx.util.Debugger;

/**
 * The Sequencer holds the animation hierarchy <code>Animation[]</code> and
 * runs within its own thread, doing all the screen drawing.  The sequencer
 * requires some default the size for the screen.
 *
 */
public class Sequencer extends Canvas implements Runnable, KeyListener, FocusListener, MouseListener, MouseMotionListener, MouseWheelListener {
    // Cursor used when MouseCursor objects are used inplace of the system cursor
    private static Cursor CURSOR = null;

    /**
     * Event id for the repeat events sent while a button is held over an animation.
     */
    public static final int MOUSE_TICKED         = 508;

    /** Used when setting the tick speed for pressed mouse buttons. */
    public final static int MINIMUM_MOUSE_TICK_DELAY = 50;
    /** The default value for when the ticking mouse events occur. */
    public final static int DEFAULT_MOUSE_TICK_DELAY = 333;

    private Thread   thread;
    private boolean  running;

    private Animation  root;        // This can be reassigned at anytime
    private Color    fillColor;
    private int      sleepTime;     // How long the thread sleeps between paints
    private long     startTime;     // The system CLOCK time when the thread starts
    private long     updateTime;    // The last system CLOCK time when a screen update occured
    private long     framesDrawn;   // The number of frames drawn

    private boolean  fpsShown;
    // The cursor shown on screen. This attribute dictates what gets rendered on
    // the screen.  The mouseCursor can either be null, in which case nothing is
    // shown, the default cursor, or a custom cursor
    private MouseCursor mouseCursor;
    private MouseCursor defaultCursor;

    // The animation that the mouse is hovering over
    private Animation  mouseOver;

    // The animation that has focus
    private Animation  focusOwner;
    private Animation  focusForward;

    // Animations that are to be removed from and re-added to their parent
    private Vector transforms;

    private int mousePressX;
    private int mousePressY;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean middlePressed;
    private long mouseUpdateTime;
    private int mouseTickDelay;

    private Vector mouseCursorListeners = new Vector();


    /**
     * Creates a sequencer with the specified preferred area size
     *
     * @param width   the amount of screen space to allocate for the canvas
     * @param height  the amount of  height space to allocate for the canvas
     */
    public Sequencer(int width, int height) {
        // This is created once and shared by all Sequencers. The 1x1 cursor hides the system
        // pointer while a MouseCursor is drawn in its place.
        if (CURSOR == null) {
            CURSOR = super.getToolkit().createCustomCursor(
                ImageManager.createImage(1, 1),
                new Point(0, 0),
                "Blank Cursor");
        }
        transforms = new Vector();
        setPreferredSize(new Dimension(width, height));
        // With traversal keys disabled, Tab and Shift+Tab reach keyPressed and are passed on to
        // the focus owner.
        setFocusTraversalKeysEnabled(false);
        setBackground(Color.black);
        setForeground(Color.white);
        // The drawing thread paints through the BufferStrategy, so AWT repaint requests are
        // ignored.
        setIgnoreRepaint(true);
        addKeyListener(this);
        addFocusListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        // Only the first Sequencer built becomes Animation.gfx. Later ones do not replace it.
        if (Animation.gfx == null) Animation.gfx = this;
        mouseTickDelay = DEFAULT_MOUSE_TICK_DELAY;
    }

    /**
     * This is where all the animation updates happen and the canvas is refreshed.
     * This should never have to be called directly by the programmer.
     */
    public void run() {
        updateTime = startTime = System.currentTimeMillis();
        // This is outside the try, so it must run after the canvas is displayable. Otherwise AWT
        // throws IllegalStateException and the thread ends without setting running.
        createBufferStrategy(2);
        running = true;
        try {
            // Repaint
            while(running) {
                // Reordering runs here, on the drawing thread, before any traversal starts, so no
                // sibling list changes while it is being walked. Removing and re-adding puts the
                // animation last among its siblings. It is then drawn on top and wins hit tests in
                // mouseOver. getParent() is read again after removeChild, so removeChild must
                // leave the parent reference in place.
                if (transforms.size() > 0) {
                    for (int i = 0; i < transforms.size(); i++) {
                        Animation transform = (Animation)transforms.elementAt(i);
                        transform.getParent().removeChild(transform);
                        transform.getParent().addChild(transform);
                    }
                    transforms.removeAllElements();
                }
                updateTime = System.currentTimeMillis();

                // If the mouse is over any animation, and enough time has elapsed, process some MouseEvents
                Animation over = mouseOver;
                // The first tick fires one full delay after the press, because mousePressed resets
                // mouseUpdateTime. For example, with a delay of 333 and a press at 1000 ms, the
                // first tick comes after 1333. Later ticks come about every 333 ms, rounded up to
                // the next frame. Each held button sends its own event per tick.
                if (over != null && (updateTime > mouseUpdateTime+mouseTickDelay)) {
                    MouseEvent evt;
                    if (leftPressed) {
                        evt = new MouseEvent(this, MOUSE_TICKED, updateTime, InputEvent.BUTTON1_DOWN_MASK,
                                                 mousePressX, mousePressY, 1, false, MouseEvent.BUTTON1);
                        // mousePressX/Y are canvas coordinates, kept current by mouseDragged. They
                        // are made relative to the animation here.
                        evt.translatePoint(-over.getAbsoluteX(), -over.getAbsoluteY());
                        over.processMouseEvent(evt);
                    }
                    if (middlePressed) {
                        evt = new MouseEvent(this, MOUSE_TICKED, updateTime, InputEvent.BUTTON2_DOWN_MASK,
                                                 mousePressX, mousePressY, 1, false, MouseEvent.BUTTON2);
                        evt.translatePoint(-over.getAbsoluteX(), -over.getAbsoluteY());
                        over.processMouseEvent(evt);
                    }
                    if (rightPressed) {
                        evt = new MouseEvent(this, MOUSE_TICKED, updateTime, InputEvent.BUTTON3_DOWN_MASK,
                                                 mousePressX, mousePressY, 1, false, MouseEvent.BUTTON3);
                        evt.translatePoint(-over.getAbsoluteX(), -over.getAbsoluteY());
                        over.processMouseEvent(evt);
                    }
                    mouseUpdateTime = updateTime;
                }

                BufferStrategy bs;
                Graphics g;
                Graphics2D g2d, g2dnew;
                bs = getBufferStrategy();
                g = bs.getDrawGraphics();
                // The copy keeps every animation transform off `g`. The FPS text and the mouse
                // cursor are then drawn in plain canvas coordinates.
                g2d = (Graphics2D)(g.create());
                g2dnew = null;
                if (fillColor != null) {
                    g2d.setColor(fillColor);
                    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
                }
                // Cascading, the graphics state must be saved at each level
                // of the hierarchy.
                if (root != null) {
                    Animation current = root;
                    // The following queue functions as the stack used to store
                    // the value used to terminate the loop.  It could not
                    // store it locally as the loop is traversed in a serpentine
                    // pattern rather than a zigzag pattern.
                    LinkedList q = new LinkedList();
                    Animation last = current;
                    // The sibling lists are treated as circular: a level ends when getNext() comes
                    // back to `last`, the first node of that level. Each push puts three entries
                    // on the stack: the next sibling, that level's `last`, and the Graphics2D for
                    // that level. They come off in the reverse order, so g2d, then last, then
                    // current.
                    while (current != null) {
                        // Only display a visible object
                        if (current.isVisible()) {
                            // If mutators are applied
                            Mutator m;
                            // Mutators advance only for visible nodes that are reached. Hidden
                            // animations and everything under them are not updated while hidden.
                            for (int i = 0; i < current.getMutators(); i++) {
                                m = current.getMutator(i);
                                if (m != null && m.isRunning()) {
                                    m.update(updateTime);
                                }
                            }
                            {
                                g2dnew = (Graphics2D)g2d.create();
                                ImageManager.setMaxGraphicsQuality(g2dnew);
                                // setComposite replaces any composite inherited through g2d. The
                                // absolute opacity is therefore used as is, and is not multiplied
                                // again by the parent's composite.
                                g2dnew.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)current.getAbsoluteOpacity()));
                                double dx = current.getPivotX()*current.getWidth();
                                double dy = current.getPivotY()*current.getHeight();
                                // This rotates and scales about the pivot, not the top-left
                                // corner. For example, with width 100, pivotX 0.5 and x 10: dx =
                                // 50, so the transform translates by 60, rotates, scales, then
                                // translates by -50. Local point 50 always lands at canvas x 60,
                                // whatever the angle or scale.
                                AffineTransform transform = new AffineTransform();
                                // Here all the transformations are cumulative
                                // We first translate to the pivot point plus the x, y translation
                                transform.translate(dx+current.getX(), dy+current.getY());
                                // Next, we rotate into place
                                transform.rotate(Math.toRadians(current.getAngle()));
                                // Then, we scale up or down
                                transform.scale(current.getScaleX(), current.getScaleY());
                                // Lastly, we translate the point back so that the rectangle is not shifted out of place
                                transform.translate(-dx, -dy);
                                g2dnew.transform(transform);
                                // A zero or negative size only skips this node's own drawing. Its
                                // mutators have already run, and its children are still visited.
                                if (current.getWidth() > 0 && current.getHeight() > 0) current.update(g2dnew, this);
                            }
                        }

                        // If the next sibling is the first one of this level, the level is done
                        if (current.getNext() == last) {
                            // If the current node has a child, descend into it
                            if (current.getChild() != null && current.isVisible()) {
                                // When a level's last sibling descends, nothing is pushed. When
                                // the child level ends, the stack pops the entry pushed by an
                                // ancestor, which skips straight past the finished level.
                                g2d = g2dnew;
                                current = current.getChild();
                                last = current;
                            } else {
                                // Backout the stack.
                                if (q.size() > 0) {
                                    g2d = (Graphics2D)q.removeFirst();
                                    last = (Animation)q.removeFirst();
                                    current = (Animation)q.removeFirst();
                                } else {
                                    // Current spin is finished.
                                    break;
                                } 
                            }
                        } else {
                            // If the current node has a child, push its sibling onto the stack and descend
                            if (current.getChild() != null && current.isVisible()) {
                                q.addFirst(current.getNext());
                                q.addFirst(last);
                                q.addFirst(g2d);
                                // Children draw with the parent's g2dnew, so their transforms add
                                // onto the parent's. Siblings keep the parent-level g2d, so one
                                // sibling's transform never leaks into the next.
                                g2d = g2dnew;
                                current = current.getChild();
                                last = current;
                            } else {
                                current = current.getNext();
                            }
                        }
                    }
                }
                
                framesDrawn++;
                if (fpsShown) {
                    // This is frames drawn divided by elapsed seconds. For example, 300 frames
                    // over 5000 ms gives 60. If no time has passed yet, the division gives
                    // Infinity, which (int) turns into Integer.MAX_VALUE rather than throwing.
                    double fps = framesDrawn/((updateTime-startTime)/1000.0);
                    g.drawString("FPS: "+(int)fps, 20,30);
                }
                // Read once, because the event thread can change mouseCursor between the null
                // check and the call.
                MouseCursor cursor = mouseCursor;
                if (cursor != null) cursor.update(g, this);
                g.dispose();
                bs.show();
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                } else {
                    Thread.yield();
                }
            }
        } catch(Exception e) {
            Debugger.printStackTrace(e, 2);
            running = false;
        }
        thread = null;
    }


    /**
     * Start the sequencer and the animation by spawning a new thread.
     */
    public void start() {
        thread = new Thread(this);
        thread.start();
    }


	public Animation getRoot(){return root;}
    public Color getFillColor() {return fillColor;}
    /** Returns the <code>MouseCursor</code> currently showing. */
    public MouseCursor getMouseCursor() {return mouseCursor;}
    /** Returns the default <code>MouseCursor</code>.
        @see #setDefaultCursor(MouseCursor)                        */
    public MouseCursor getDefaultCursor() {return defaultCursor;}
    /** Returns true if the sequencer is running, otherwise false. */
    public boolean isRunning() {return running;}
    /** Returns the current time delay between frame refreshes. */
    public int getSleepTime() {return sleepTime;}
    /** Returns true if the frames per second is shown while running. */
    public boolean isFpsShown() {return fpsShown;}
    /** Returns the current focus owner. */
    public Animation getFocusOwner() {return focusOwner;}
    /** Returns the mouse tick delay time.
        @see #setMouseTickDelay(int)                */
    public int getMouseTickDelay() {return mouseTickDelay;}


	public void setRoot(Animation a){root = a;}
    public void setFillColor(Color c){fillColor = c;}
    /** Sets the <code>MouseCursor</code> to display on the Sequencer. Note, that each
     *  cursor has a location, and its location should be set to current the coordinates
     *  of the previous cursor if they are different. This is handled automatically by
     *  passing in a non-null value.
     *
     *  @param c the cursor to display
     *  @see #setDefaultCursor(MouseCursor)
     */
	public void setMouseCursor(MouseCursor c) {
        if (c != null) {
            MouseCursor mc = mouseCursor;
            // The new cursor takes over the old one's position, so the drawn pointer does not
            // jump.
            if (mouseCursor != null && mouseCursor != c) {
                c.setLocation(mouseCursor.getX(), mouseCursor.getY());
            }
            mouseCursor = c;
            if (mc != mouseCursor) {
                processAnimationEvent(new MouseCursorEvent(1, mc, mouseCursor));
            }
        } else {
            MouseCursor mc = mouseCursor;
            if (mouseCursor != null && defaultCursor != null && mouseCursor != defaultCursor) {
                defaultCursor.setLocation(mouseCursor.getX(), mouseCursor.getY());
            }
            mouseCursor = defaultCursor;
            if (mc != mouseCursor) {
                processAnimationEvent(new MouseCursorEvent(1, mc, mouseCursor));
            }
        }
    }
    /** Sets the default <code>MouseCursor</code> to display on the Sequencer.
     *
     *  @param c the cursor the display
     *  @see #setMouseCursor(MouseCursor)
     */
    public void setDefaultCursor(MouseCursor c) {
        defaultCursor = c;
        // With no default MouseCursor, the system pointer is shown again. Otherwise the shared 1x1
        // cursor hides it.
        if (defaultCursor == null) this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        else this.setCursor(CURSOR);
    }
    /** Sets the <code>boolean</code> value of the updating screen. A false value
     *  will terminate the main drawing thread.
     *
     *  @param b the value to set
     */
    public void setRunning(boolean b) {
		running = b;
	}
    /** Sets the time in milliseconds to sleep between drawing the canvas. When less
     *  than 1, the thread sleeps without delay using <code>Thread.yield()</code>.
     *
     *  @param time the time in milliseconds to sleep between frame refreshes
     */
    public void setSleepTime(int time) {
        sleepTime = time;
        // The FPS counters restart so the figure reflects the new rate only.
        updateTime = startTime = System.currentTimeMillis();
        framesDrawn = 0;
    }
	public void setFpsShown(boolean b){fpsShown = b;}
    /** Sets the current focus owner, and invokes focus lost on the previous owner
     *  and focus gained on the new owner.
     *
     *  @param a  the new <code>Animation</code> owner of the focus (or null)
     */
    public void requestFocus(Animation a) {
        if (focusOwner != null) {
            FocusEvent evt = new FocusEvent(this, FocusEvent.FOCUS_LOST, false, null);
            focusOwner.processFocusEvent(evt);
        }
        if (a != null) {
            FocusEvent evt = new FocusEvent(this, FocusEvent.FOCUS_GAINED, false, null);
            a.processFocusEvent(evt);
        }
        // A pending forward is used once. The requested animation receives GAINED and then LOST,
        // and the forward target becomes the owner, even when `a` is null. A repeat request for
        // the current owner sends it LOST and then GAINED.
        if (focusForward != null) {
            if (a != null) {
                FocusEvent evt = new FocusEvent(this, FocusEvent.FOCUS_LOST, false, null);
                a.processFocusEvent(evt);
            }
            focusOwner = focusForward;
            focusForward = null;
            focusOwner.processFocusEvent(new FocusEvent(this, FocusEvent.FOCUS_GAINED, false, null));
        } else {
            focusOwner = a;
        }
    }
    /** Sets the specified <code>Animation</code> to receive the focus the next
     *  time the focus is set.
     *
     *  @param a  the <code>Animation</code> to receive focus
     */
    public void forwardFocusTo(Animation a) {
            focusForward = a;
    }
    /** Sets the delay in milliseconds for when the mouse tick event is received.
     *  The mouse tick event is processed by an <code>Animation</code>'s mouse listener
     *  while a mouse button is held down over an <code>Animation</code> and the time delay
     *  has elapsed since the last <code>MOUSE_TICKED</code> event. Values below
     *  <code>MINIMUM_MOUSE_TICK_DELAY</code> are raised to it.
     *
     *  @param milliseconds the time to set
     */
    public void setMouseTickDelay(int milliseconds) {
        // Values below the minimum are raised to it. For example, 20 becomes 50.
        mouseTickDelay = (milliseconds >= MINIMUM_MOUSE_TICK_DELAY) ?
                         milliseconds : MINIMUM_MOUSE_TICK_DELAY;
    }
    /** Moves the Animation to the last List position of the parent Animation. This is
     *  accomplished by schedulling the Sequencer can move the animation. This way the
     *  sequencer can remove and then reaadd the sprite at the appropriate time, and
     *  not in the middle of executing through it.
     *  @param a the Animation to move, must have a non null parent Animation
     */
    public void moveTopMost(Animation a) {
        // Animations without a parent are ignored. Queued ones move at the start of the next
        // frame.
        if (a.getParent() != null) transforms.add(a);
    }
    /** Returns a <code>String</code> representation of the Sequencer, describing
     *  the list of <code>Animation</code> objects included in the Sequencer.
     *
     *  @return a description of the <code>Animation</code> hierarcy
     */
    public String toString() {
        if (root != null) {
            StringBuffer sb = new StringBuffer();
            Animation current = root;
            LinkedList q = new LinkedList();
            int level = 1;
            Animation last = current;
            sb.append("Sequencer list:\n");
            while (current != null) {
                for (int i = 0; i < level; i++) {
                    sb.append("  ");
                }
                sb.append(current.toString()+"\n");
                // This uses the same circular walk as run(), but without visibility checks, so
                // hidden branches are listed too. The stack holds the level as an Integer where
                // run() holds the Graphics2D.
                if (current.getNext() == last) {
                    if (current.getChild() != null) {
                        current = current.getChild();
                        last = current;
                        level++;
                    } else {
                        // Backout the stack
                        if (q.size() > 0) {
                            level = ((Integer)q.removeFirst()).intValue();
                            last = (Animation)q.removeFirst();
                            current = (Animation)q.removeFirst();
                        } else {
                            // Current spin is finished
                            current = null;
                        }
                    }
                } else {
                    // If the current node has a child, push it onto the stack
                    if (current.getChild() != null) {
                        q.addFirst(current.getNext());
                        q.addFirst(last);
                        q.addFirst(new Integer(level));
                        current = current.getChild();
                        last = current;
                        level++;
                    } else {
                        current = current.getNext();
                    } 
                }
            }
            return sb.toString();
        }
        return "Sequencer list:\n";
    }

    // Implement KeyListener
    /** Recall the <code>keyPressed</code> method of the focus owner <code>Animation</code>.
     *
     *  @param event the event data of the key press
     *  @see KeyListener     */
    public void keyPressed(KeyEvent event) {
        if (focusOwner != null) {
            focusOwner.processKeyEvent(event);
        }
    }
    /** Recall the <code>keyReleased</code> method of the focus owner <code>Animation</code>.
     *
     *  @param event the event data of the key released
     *  @see KeyListener     */
    public void keyReleased(KeyEvent event) {
        if (focusOwner != null) {
            focusOwner.processKeyEvent(event);
        }
    }
    /** Recall the <code>keyTyped</code> method of the focus owner <code>Animation</code>.
     *
     *  @param event the event data of the key typed
     *  @see KeyListener     */
    public void keyTyped(KeyEvent event) {
        if (focusOwner != null) {
            focusOwner.processKeyEvent(event);
        }
    }

    // Implement MouseListener
    /** Recall the <code>mouseClicked</code> method of the <code>Animation</code> that
     *  the mouse is currently hovering over.  The event's coordinates are translated
     *  relative to the <code>Animation</code>.
     *
     *  @param event the event data of the mouse click */
    public void mouseClicked(MouseEvent event) {
        mouseOver = mouseOver(event);
        if (mouseOver != null) {
            event.translatePoint(-mouseOver.getAbsoluteX(), -mouseOver.getAbsoluteY());
            mouseOver.processMouseEvent(event);
        }
    }
    /** Recall the <code>mouseEntered</code> method of the <code>Animation</code> that
     *  the mouse is currently hovering over.  The event's coordinates are translated
     *  relative to the <code>Animation</code>.
     *
     *  @param event the event data of the mouse entering the canvas */
    public void mouseEntered(MouseEvent event) {
        mouseOver = mouseOver(event);
        if (mouseOver != null) {
            event.translatePoint(-mouseOver.getAbsoluteX(), -mouseOver.getAbsoluteY());
            mouseOver.processMouseEvent(event);
        }
    }
    /** Recall the <code>mouseExited</code> method of the <code>Animation</code> that
     *  the mouse is currently hovering over.  The event's coordinates are translated
     *  relative to the <code>Animation</code>.
     *
     *  @param event the event data of the mouse exiting the canvas */
    public void mouseExited(MouseEvent event) {
        // Leaving the canvas reverts the drawn cursor to the default.
        setMouseCursor(null);
        mouseOver = mouseOver(event);
        if (mouseOver != null) {
            event.translatePoint(-mouseOver.getAbsoluteX(), -mouseOver.getAbsoluteY());
            mouseOver.processMouseEvent(event);
        }
    }
    /** Recall the <code>mousePressed</code> method of the <code>Animation</code> that
     *  the mouse is currently over.  The event's coordinates are translated relative
     *  to the <code>Animation</code>.
     *
     *  @param event the event data of the mouse press */
    public void mousePressed(MouseEvent event) {
        // Set the timing data for mouse events
        if (event.getButton() == MouseEvent.BUTTON1) {
            leftPressed = true;
            // The schedule is reset only for the first button held. Pressing a second button does
            // not push back ticks already due.
            if (!rightPressed && !middlePressed) {
                mouseUpdateTime = System.currentTimeMillis();
            }
        } else if (event.getButton() == MouseEvent.BUTTON2) {
            middlePressed = true;
            if (!leftPressed && !rightPressed) {
                mouseUpdateTime = System.currentTimeMillis();
            }
        } else if (event.getButton() == MouseEvent.BUTTON3) {
            rightPressed = true;
            if (!leftPressed && !middlePressed) {
                mouseUpdateTime = System.currentTimeMillis();
            }
        }
        // These are stored in canvas coordinates, before any translation.
        mousePressX = event.getX();
        mousePressY = event.getY();

        mouseOver = mouseOver(event);
        if (mouseOver != null) {
            event.translatePoint(-mouseOver.getAbsoluteX(), -mouseOver.getAbsoluteY());
            mouseOver.processMouseEvent(event);
            // If not the focus owner, set the focus
            if (mouseOver != focusOwner && mouseOver.isFocusable()) {
                if (focusOwner != null) {
                    FocusEvent evt = new FocusEvent(this, FocusEvent.FOCUS_LOST, false, null);
                    focusOwner.processFocusEvent(evt);
                }
                FocusEvent evt = new FocusEvent(this, FocusEvent.FOCUS_GAINED, false, null);
                mouseOver.processFocusEvent(evt);
                // This follows the same forwarding rule as requestFocus. The clicked animation
                // gets focus and loses it again at once, and the forward target keeps it.
                if (focusForward != null) {
                    evt = new FocusEvent(this, FocusEvent.FOCUS_LOST, false, null);
                    mouseOver.processFocusEvent(evt);
                    focusOwner = focusForward;
                    focusForward = null;
                    focusOwner.processFocusEvent(new FocusEvent(this, FocusEvent.FOCUS_GAINED, false, null));
                } else {
                    focusOwner = mouseOver;
                }
            }
        }
    }
    /** Recall the <code>mouseReleased</code> method of the <code>Animation</code> that
     *  the mouse is currently over, or last pressed (focus owner).  The event's coordinates
     *  are translated relative to the <code>Animation</code>.
     *
     *  @param event the event data of the mouse released */
    public void mouseReleased(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            leftPressed = false;
        } else if (event.getButton() == MouseEvent.BUTTON2) {
            middlePressed = false;
        } else if (event.getButton() == MouseEvent.BUTTON3) {
            rightPressed = false;
        }

        Animation a = mouseOver(event);
        // mouseOver only returns focusable or clickable animations, so any non-null `a` passes
        // this test.
        if ((a != null) && (a.isFocusable() || a.isClickable())) {
            event.translatePoint(-(a).getAbsoluteX(), -(a).getAbsoluteY());
            a.processMouseEvent(event);
        } else if (focusOwner != null) {
            event.translatePoint(-(focusOwner.getAbsoluteX()), -(focusOwner.getAbsoluteY()));
            focusOwner.processMouseEvent(event);
        }
    }
    /** Recall the <code>mouseMoved</code> method of the <code>Animation</code> that
     *  the mouse is currently over.  The event's coordinates are translated relative
     *  to the <code>Animation</code>.
     *
     *  @param event the event data of the mouse moving */
    public void mouseMoved(MouseEvent event) {
        Animation a = mouseOver(event);
        if (a != null && a.isEnabled() && a.getCursor() != null) {
            // The field is assigned directly, so no MouseCursorEvent is sent for changes made
            // here.
            mouseCursor = a.getCursor();
        } else {
            mouseCursor = defaultCursor;
        }
        if (mouseCursor != null) mouseCursor.setLocation(event.getX(), event.getY());
        if (a != null) {
            event.translatePoint(-a.getAbsoluteX(), -a.getAbsoluteY());
            a.processMouseEvent(event);
        }
        // Generate the mouseEntered and mouseExited events
        if (a != mouseOver) {
            // The newly entered animation gets MOUSE_ENTERED before the previous one gets
            // MOUSE_EXITED.
            if (a != null) a.processMouseEvent(new MouseEvent((Component)event.getSource(),
                                                 MouseEvent.MOUSE_ENTERED,
                                                 event.getWhen(),
                                                 event.getModifiers(),
                                                 event.getX(),
                                                 event.getY(),
                                                 event.getClickCount(),
                                                 event.isPopupTrigger()));
            if (mouseOver != null) mouseOver.processMouseEvent(new MouseEvent((Component)event.getSource(),
                                                    MouseEvent.MOUSE_EXITED,
                                                    event.getWhen(),
                                                    event.getModifiers(),
                                                    event.getX(),
                                                    event.getY(),
                                                    event.getClickCount(),
                                                    event.isPopupTrigger()));
        }
        mouseOver = a;
    }
    /** Recall the <code>mouseDragged</code> method of the <code>Animation</code> that
     *  the mouse is currently over.  The event's coordinates are translated relative
     *  to the <code>Animation</code>.
     *
     *  @param event the event data of the mouse dragging */
    public void mouseDragged(MouseEvent event) {
        // This keeps tick events following the pointer while a button is held.
        mousePressX = event.getX();
        mousePressY = event.getY();

        Animation a = mouseOver(event);
        if (a != null && a.isEnabled() && a.getCursor() != null) {
            mouseCursor = a.getCursor();
        } else {
            mouseCursor = defaultCursor;
        }
        if (mouseCursor != null) mouseCursor.setLocation(event.getX(), event.getY());
        if (a != null) {
            event.translatePoint(-a.getAbsoluteX(), -a.getAbsoluteY());
            a.processMouseEvent(event);
        } else if (focusOwner != null) {
            event.translatePoint(-focusOwner.getAbsoluteX(), -focusOwner.getAbsoluteY());
            focusOwner.processMouseEvent(event);
        }
        // Generate the mouseEntered and mouseExited events
        if (a != mouseOver) {
            if (a != null) a.processMouseEvent(new MouseEvent((Component)event.getSource(),
                                                 MouseEvent.MOUSE_ENTERED,
                                                 event.getWhen(),
                                                 event.getModifiers(),
                                                 event.getX(),
                                                 event.getY(),
                                                 event.getClickCount(),
                                                 event.isPopupTrigger()));
            if (mouseOver != null) mouseOver.processMouseEvent(new MouseEvent((Component)event.getSource(),
                                                    MouseEvent.MOUSE_EXITED,
                                                    event.getWhen(),
                                                    event.getModifiers(),
                                                    event.getX(),
                                                    event.getY(),
                                                    event.getClickCount(),
                                                    event.isPopupTrigger()));
        }
        mouseOver = a;
    }
    /** Recall the <code>mouseWheelMoved</code> method of the <code>Animation</code> that
     *  the mouse is currently over.  The event's coordinates are translated relative
     *  to the <code>Animation</code>.
     *
     *  @param event the event data of the mouse wheel moving */
    public void mouseWheelMoved(MouseWheelEvent event) {
        mouseOver = mouseOver(event);
        if (mouseOver != null) {
            event.translatePoint(-mouseOver.getAbsoluteX(), -mouseOver.getAbsoluteY());
            mouseOver.processMouseEvent(event);
        }
    }
    /** Returns the top-most <code>Animation</code> hierarchy that contains the specified
     *  coordinates as relative to the canvas of the Sequencer.  Returns null if there is
     *  no <code>Animation</code> at said location.
     *
     *  @param event  the event data of the mouse input
     *  @return an <code>Animation</code> that is visible and occupies the event coordinates,
     *          which has isFocusable() or isClickable() equal to true
     */
    private Animation mouseOver(MouseEvent event) {
        if (root != null) {
            // The over is the top-most Sprite/Animation that currently is occupying
            // the MouseEvent coordinate information
            Animation over = null, last;
            int x1, y1;
            Animation current = root;
            // The following queue functions as the stack used to store
            // the value used to terminate the loop.  It could not
            // store it locally as the loop is traversed in a serpentine
            // pattern rather than a zigzag pattern.
            LinkedList q = new LinkedList();
            last = current;
            while (current != null) {
                // Gather up the coordinates of the Animation.
                // The coordinates shown are the absolute location
                // relative to the Sequencer canvas.
                x1 = current.getAbsoluteX(); y1 = current.getAbsoluteY();
                // Hit testing uses the untransformed rectangle, with both edges inclusive.
                // Rotation and scale are ignored. A width of 10 at x 0 matches x values 0 through
                // 10.
                if ((event.getX() >= x1 && event.getX() <= x1+current.getWidth()) &&
                    (event.getY() >= y1 && event.getY() <= y1+current.getHeight())) {
                    if (current.isVisible() && (current.isFocusable() || current.isClickable())) {
                        // Later matches overwrite earlier ones, so the result is the last match in
                        // drawing order, which is the one drawn on top. Children of hidden nodes
                        // are never tested.
                        over = current;
                    }
                }

                if (current.getNext() == last) {
                    // If the current node has a child, descend into it
                    if (current.getChild() != null && current.isVisible()) {
                        current = current.getChild();
                        last = current;
                    } else {
                        // Backout the stack.
                        if (q.size() > 0) {
                            last = (Animation)q.removeFirst();
                            current = (Animation)q.removeFirst();
                        } else {
                            // Current animation and all branches are finished
                            break;
                        }
                    }
                } else {
                    // If the current node has a child, push its sibling onto the stack and descend
                    if (current.getChild() != null && current.isVisible()) {
                        q.addFirst(current.getNext());
                        q.addFirst(last);
                        current = current.getChild();
                        last = current;
                    } else {
                        current = current.getNext();
                    }
                }
            }
            return over;
        }
        return null;
    }

    /** Adds a <code>MouseCursorListener</code> to the Sequencer. Will only store
     *  a single instance of each <code>MouseCursorListener</code> object.
     *  @param listener the <code>MouseCursorListener</code> to add
     */
    public void addMouseCursorListener(MouseCursorListener listener) {
        if (listener != null && !mouseCursorListeners.contains(listener)) {
            mouseCursorListeners.add(listener);
        }
    }
    /** Removes a <code>MouseCursorListener</code> from the Sequencer. Will only
     *  remove a <code>MouseCursorListener</code> object if it was previously added.
     *  @param listener the <code>MouseCursorListener</code> to remove
     */
    public void removeMouseCursorListener(MouseCursorListener listener) {
        if (listener != null) {
            mouseCursorListeners.remove(listener);
        }
    }
    /** Processes an <code>MouseCursorEvent</code> by passing the event to each
     *  <code>MouseCursorListener</code> that has registered with this Sequencer.
     *  @param evt the <code>MouseCursorEvent</code> to process
     */
    public void processAnimationEvent(MouseCursorEvent evt) {
        MouseCursorListener listener;
        // The size is read once, so a listener added during dispatch is not called until the next
        // event.
        for (int i = 0, size = mouseCursorListeners.size(); i < size; i++) {
            (listener = (MouseCursorListener)mouseCursorListeners.elementAt(i)).handleMouseCursorEvent(evt);
        }
    }

    // Implement FocusListener
    /** Recall the <code>focusGained</code> method of the <code>Animation</code> that
     *  currently has focus.
     *
     *  @param event the event data of the focus gained
     *  @see FocusListener     */
    public void focusGained(FocusEvent event) {
        // The canvas's own AWT focus changes are passed on to the owning animation.
        if (focusOwner != null) {
            FocusEvent evt = new FocusEvent(this, FocusEvent.FOCUS_GAINED, false, null);
            focusOwner.processFocusEvent(evt);
        }
    }
    /** Recall the <code>focusLost</code> method of the <code>Animation</code> that
     *  currently has focus.
     *
     *  @param event the event data of the focus lost
     *  @see FocusListener     */
    public void focusLost(FocusEvent event) {
        if (focusOwner != null) {
            FocusEvent evt = new FocusEvent(this, FocusEvent.FOCUS_LOST, false, null);
            focusOwner.processFocusEvent(evt);
        }
    }
}
