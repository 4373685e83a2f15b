package libs.epixx.gfx;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.LinkedList;
import java.util.Vector;

/*
 *  Abstract Animation class
 */

public abstract class Animation
{
	/*
	 *  Class variables
	 */
	public static Sequencer gfx;


	/*
	 *  FocusEvent ID's
	 */
	public static final String FOCUS_TRAVERSE_ESCAPE   = "FOCUS_TRAVERSE_ESCAPE";
	public static final String FOCUS_TRAVERSE_SELECT   = "FOCUS_TRAVERSE_SELECT";
	public static final String FOCUS_TRAVERSE_FORWARD  = "FOCUS_TRAVERSE_FORWARD";
	public static final String FOCUS_TRAVERSE_BACKWARD = "FOCUS_TRAVERSE_BACKWARD";


	/*
	 *  Instance data
	 */
	private Animation parent;
	private Animation child;
	private Animation next;
	private Animation prev;
	private Vector mutators;
	private Vector inputListeners;
	private Vector animationListeners;
	private String name;
	private boolean enabled;
	private boolean visible;
	private boolean focusable;
	private boolean clickable;
	private Rectangle bounds;
	private MouseCursor cursor;
	private int angle;
	private double pivotX;
	private double pivotY;
	private double scaleX;
	private double scaleY;
	private double opacity;


	/*
	 *  Creates a new Animation object
	 */
	public Animation()
	{
		this (null);
	}


	/*
	 *  Creates a new Animation object
	 *
	 *  @param  name  the animation name
	 */
	public Animation (String name)
	{
		inputListeners = new Vector();
		animationListeners = new Vector();

		bounds = new Rectangle (0, 0, 0, 0);
		mutators = new Vector();
		child = null;
		parent = null;
		prev = this;
		next = this;

		// Set animation name
		this.name = name;

		// Set scale
		setScale (1.0);

		// Set pivot point
		setPivot (0.0);

		// Set opacity
		setOpacity (1.0);
	}


	/*
	 *  Returns a string representation of the object
	 *
	 *  @return  a string representation of the object
	 */
	public String toString()
	{
		return name + " [" + bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height + "]";
	}




	/*
	 *  ##########################
	 *  Animation get methods
	 *  ##########################
	 */


	/**
	 *  Gets the animation name
	 *
	 *  @return  the animation name
	 */
	public String getName()
	{
		return name;
	}


	/**
	 *  Gets the previous animation
	 *
	 *  @return  the previous animation
	 */
	public Animation getPrev()
	{
		return prev;
	}


	/**
	 *  Gets the next animation
	 *
	 *  @return  the next animation
	 */
	public Animation getNext()
	{
		return next;
	}


	/**
	 *  Gets the first child animation
	 *
	 *  @return  the first child animation
	 */
	public Animation getChild()
	{
		return child;
	}


	/**
	 *  Gets the specified child animation
	 *
	 *  @param  child  the child index
	 *
	 *  @return  the child animation
	 */
	public Animation getChild (int child)
	{
		if (this.child != null) {
			if (child < 0) {
				// Create child iterator
				Animation iter = this.child.prev;

				for (int i = -1; i > child; i--) {
					// Move to previous
					iter = iter.prev;

					if (iter == this.child.prev)
						return null;
				}

				return iter;
			}

			if (child == 0)
				return this.child;

			// Create child iterator
			Animation iter = this.child;

			for (int i = 0; i < child; i++) {
				// Move to next
				iter = iter.next;

				if (iter == this.child)
					return null;
			}

			// Check if reached child node
			if (iter != this.child)
				return iter;
		}

		return null;
	}


	/**
	 *  Gets the last child animation
	 *
	 *  @return  the last child animation
	 */
	public Animation getLastChild()
	{
		return getChild (-1);
	}


	/**
	 *  Gets the parent animation
	 *
	 *  @return  the parent animation
	 */
	public Animation getParent()
	{
		return parent;
	}


	/**
	 *  Gets the x value in the parent
	 *
	 *  @return  the x value in the parent
	 */
	public int getX()
	{
		return bounds.x;
	}


	/**
	 *  Gets the y value in the parent
	 *
	 *  @return  the y value in the parent
	 */
	public int getY()
	{
		return bounds.y;
	}


	/**
	 *  Gets the absolute x value in the screen coordinate system
	 *
	 *  @return  the absolute x value in the screen coordinate system
	 */
	public int getAbsoluteX()
	{
		// Get animation bounding box
		int x = bounds.x;

		// Create parent iterator
		Animation iter = this;

		while (iter.parent != null) {
			// Move to parent
			iter = iter.parent;

			// Update position
			x += iter.bounds.x;
		}

		return x;
	}


	/**
	 *  Gets the absolute y value in the screen coordinate system
	 *
	 *  @return  the absolute y value in the screen coordinate system
	 */
	public int getAbsoluteY()
	{
		// Get animation bounding box
		int y = bounds.y;

		// Create parent iterator
		Animation iter = this;

		while (iter.parent != null) {
			// Move to parent
			iter = iter.parent;

			// Update position
			y += iter.bounds.y;
		}

		return y;
	}


	/**
	 *  Gets the left value in the parent coordinate system
	 *
	 *  @return  the left value in the parent coordinate system
	 */
	public int getLeft()
	{
		return bounds.x;
	}


	/**
	 *  Gets the top value in the parent coordinate system
	 *
	 *  @return  the top value in the parent coordinate system
	 */
	public int getTop()
	{
		return bounds.y;
	}


	/**
	 *  Gets the right value in the parent coordinate system
	 *
	 *  @return  the right value in the parent coordinate system
	 */
	public int getRight()
	{
		return bounds.x + bounds.width;
	}


	/**
	 *  Gets the bottom value in the parent coordinate system
	 *
	 *  @return  the bottom value in the parent coordinate system
	 */
	public int getBottom()
	{
		return bounds.y + bounds.height;
	}


	/**
	 *  Gets the width value
	 *
	 *  @return  the width value
	 */
	public int getWidth()
	{
		return bounds.width;
	}


	/**
	 *  Gets the height value
	 *
	 *  @return  the height value
	 */
	public int getHeight()
	{
		return bounds.height;
	}


	/**
	 *  Gets the top-left corner position
	 *
	 *  @return  the top-left corner position
	 */
	public Point getLocation()
	{
		return new Point (bounds.x, bounds.y);
	}


	/**
	 *  Gets the bounding box
	 *
	 *  @return  the bounding box
	 */
	public Rectangle getBounds()
	{
		return new Rectangle (bounds);
	}


	/**
	 *  Gets the mouse cursor
	 *
	 *  @return  the mouse cursor
	 */
	public MouseCursor getCursor()
	{
		return cursor;
	}


	/**
	 *  Checks if animation is enabled
	 *
	 *  @return  true if animation is enabled, false otherwise
	 */
	public boolean isEnabled()
	{
		return enabled;
	}


	/**
	 *  Checks if animation is visible
	 *
	 *  @return  true if animation is visible, false otherwise
	 */
	public boolean isVisible()
	{
		return visible;
	}


	/**
	 *  Checks if animation is focusable
	 *
	 *  @return  true if animation is focusable, false otherwise
	 */
	public boolean isFocusable()
	{
		return focusable;
	}


	/**
	 *  Checks if animation is clickable
	 *
	 *  @return  true if animation is clickable, false otherwise
	 */
	public boolean isClickable()
	{
		return clickable;
	}


	/**
	 *  Gets the rotation angle
	 *
	 *  @return  the rotation angle
	 */
	public int getAngle()
	{
		return angle;
	}


	/**
	 *  Gets the absolute rotation angle
	 *
	 *  @return  the absolute rotation angle
	 */
	public int getAbsoluteAngle()
	{
		// Get animation angle
		int a = angle;

		// Create parent iterator
		Animation iter = this;

		while (iter.parent != null) {
			// Move to parent
			iter = iter.parent;

			// Update angle
			a += iter.angle;
		}

		return a;
	}


	/**
	 *  Gets the scale in the X direction
	 *
	 *  @return  the scale in the X direction
	 */
	public double getScaleX()
	{
		return scaleX;
	}


	/**
	 *  Gets the absolute scale in the X direction
	 *
	 *  @return  the absolute scale in the X direction
	 */
	public double getAbsoluteScaleX()
	{
		// Get animation scale
		double sx = scaleX;

		// Create parent iterator
		Animation iter = this;

		while (iter.parent != null) {
			// Move to parent
			iter = iter.parent;

			// Update scale
			sx *= iter.scaleX;
		}

		return sx;
	}


	/**
	 *  Gets the scale in the Y direction
	 *
	 *  @return  the scale in the Y direction
	 */
	public double getScaleY()
	{
		return scaleY;
	}


	/**
	 *  Gets the absolute scale in the Y direction
	 *
	 *  @return  the absolute scale in the Y direction
	 */
	public double getAbsoluteScaleY()
	{
		// Get animation scale
		double sy = scaleY;

		// Create parent iterator
		Animation iter = this;

		while (iter.parent != null) {
			// Move to parent
			iter = iter.parent;

			// Update scale
			sy *= iter.scaleY;
		}

		return sy;
	}


	/**
	 *  Gets the pivot in the X direction
	 *
	 *  @return  the pivot in the X direction
	 */
	public double getPivotX()
	{
		return pivotX;
	}


	/**
	 *  Gets the pivot in the Y direction
	 *
	 *  @return  the pivot in the Y direction
	 */
	public double getPivotY()
	{
		return pivotY;
	}


	/**
	 *  Gets the opacity
	 *
	 *  @return  the opacity
	 */
	public double getOpacity()
	{
		return opacity;
	}


	/**
	 *  Gets the absolute opacity
	 *
	 *  @return  the absolute opacity
	 */
	public double getAbsoluteOpacity()
	{
		// Get animation opacity
		double o = opacity;

		// Create parent iterator
		Animation iter = this;

		while (iter.parent != null) {
			// Move to parent
			iter = iter.parent;

			// Update opacity
			o *= iter.opacity;
		}

		return o;
	}




	/*
	 *  ##########################
	 *  Animation set methods
	 *  ##########################
	 */


	/**
	 *  Sets the animation name
	 *
	 *  @param  name  the animation name
	 */
	public void setName (String name)
	{
		this.name = name;
	}


	/**
	 *  Sets the previous animation
	 *
	 *  @param  prev  the previous animation
	 */
	public void setPrev (Animation prev)
	{
		this.prev = prev;
	}


	/**
	 *  Sets the next animation
	 *
	 *  @param  next  the next animation
	 */
	public void setNext (Animation next)
	{
		this.next = next;
	}


	/**
	 *  Sets the first child animation
	 *
	 *  @param  child  the first child animation
	 */
	public void setChild (Animation child)
	{
		this.child = child;
	}


	/**
	 *  Sets the parent animation
	 *
	 *  @param  parent  the parent animation
	 */
	public void setParent (Animation parent)
	{
		this.parent = parent;
	}


	/**
	 *  Sets the x value in the parent
	 *
	 *  @param  x  the new x value
	 */
	public void setX (int x)
	{
		setBounds (x, bounds.y, bounds.width, bounds.height);
	}


	/**
	 *  Sets the y value in the parent
	 *
	 *  @param  y  the new y value
	 */
	public void setY (int y)
	{
		setBounds (bounds.x, y, bounds.width, bounds.height);
	}


	/**
	 *  Sets the width value
	 *
	 *  @param  width  the new width value
	 */
	public void setWidth (int width)
	{
		setBounds (bounds.x, bounds.y, width, bounds.height);
	}


	/**
	 *  Sets the height value
	 *
	 *  @param  height  the new height value
	 */
	public void setHeight (int height)
	{
		setBounds (bounds.x, bounds.y, bounds.width, height);
	}


	/**
	 *  Sets the top-left corner to specified position
	 *
	 *  @param  x  the x-coordinate
	 *  @param  y  the y-coordinate
	 */
	public void setLocation (int x, int y)
	{
		setBounds (x, y, bounds.width, bounds.height);
	}


	/**
	 *  Sets the bounding box to specified rectangle
	 *
	 *  @param  rect  the bounding box rectangle
	 */
	public void setBounds (Rectangle rect)
	{
		setBounds (rect.x, rect.y, rect.width, rect.height);
	}


	/**
	 *  Sets the bounding box to the specified dimensions
	 *
	 *  @param  x       the insertion point x-coordinate
	 *  @param  y       the insertion point y-coordinate
	 *  @param  width   the width value
	 *  @param  height  the height value
	 */
	public void setBounds (int x, int y, int width, int height)
	{
		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
		bounds.height = height;
	}


	/**
	 *  Sets the size of the animation
	 *
	 *  @param  width   the width value
	 *  @param  height  the height value
	 */
	public void setSize (int width, int height)
	{
		setBounds (bounds.x, bounds.y, width, height);
	}


	/**
	 *  Sets the mouse cursor
	 *
	 *  @param  cursor  the mouse cursor
	 */
	public void setCursor (MouseCursor cursor)
	{
		// Set cursor
		this.cursor = cursor;
	}


	/**
	 *  Enables or disables the animation
	 *
	 *  @param  enabled  true to enable animation, false to disable
	 */
	public void setEnabled (boolean enabled)
	{
		this.enabled = enabled;
	}


	/**
	 *  Enables or disables the animation and child animations
	 *
	 *  @param  enabled    true to enable animation, false to disable
	 *  @param  recursive  true to enable or disable child animations, false otherwise
	 */
	public void setEnabled (boolean enabled, boolean recursive)
	{
		// Update child animations
		if (recursive) {
			LinkedList nnodes = new LinkedList();

			// Create child iterator
			Animation iter = getChild();
			Animation end = iter;

			while (iter != null) {
				// Update enabled state
				iter.setEnabled (enabled);

				if (iter.getNext() != end) {
					if (iter.getChild() != null) {
						// Go down the hierarchy
						nnodes.addFirst (iter.getNext());
						nnodes.addFirst (end);

						// Move to child
						iter = iter.getChild();
						end = iter;
					}
					else
						// Move to next
						iter = iter.getNext();
				}
				else if (iter.getChild() != null) {
					// Go down the hierarchy
					iter = iter.getChild();
					end = iter;
				}
				else if (nnodes.size() > 0) {
					// Go up the hierarchy
					end = (Animation) nnodes.removeFirst();

					// Move to next chain node
					iter = (Animation) nnodes.removeFirst();
				}
				else
					break;
			}
		}

		this.enabled = enabled;
	}


	/**
	 *  Sets the visible state of the animation
	 *
	 *  @param  visible  true to make animation visible, false to make it hidden
	 */
	public void setVisible (boolean visible)
	{
		this.visible = visible;
	}


	/**
	 *  Sets the visible state of the animation and child animations
	 *
	 *  @param  visible    true to make animation visible, false to make it hidden
	 *  @param  recursive  true to update child animations as well, false otherwise
	 */
	public void setVisible (boolean visible, boolean recursive)
	{
		// Update child animations
		if (recursive) {
			LinkedList nnodes = new LinkedList();

			// Create child iterator
			Animation iter = getChild();
			Animation end = iter;

			while (iter != null) {
				// Update visible state
				iter.setVisible (visible);

				if (iter.getNext() != end) {
					if (iter.getChild() != null) {
						// Go down the hierarchy
						nnodes.addFirst (iter.getNext());
						nnodes.addFirst (end);

						// Move to child
						iter = iter.getChild();
						end = iter;
					}
					else
						// Move to next
						iter = iter.getNext();
				}
				else if (iter.getChild() != null) {
					// Go down the hierarchy
					iter = iter.getChild();
					end = iter;
				}
				else if (nnodes.size() > 0) {
					// Go up the hierarchy
					end = (Animation) nnodes.removeFirst();

					// Move to next chain node
					iter = (Animation) nnodes.removeFirst();
				}
				else
					break;
			}
		}

		this.visible = visible;
	}


	/**
	 *  Sets the focusable state of the animation
	 *
	 *  @param  focusable  true to make animation focusable, false to make it not
	 */
	public void setFocusable (boolean focusable)
	{
		this.focusable = focusable;
	}


	/**
	 *  Sets the clickable state of the animation
	 *
	 *  @param  clickable  true to make animation clickable, false to make it not
	 */
	public void setClickable (boolean clickable)
	{
		this.clickable = clickable;
	}


	/**
	 *  Sets the rotation angle
	 *
	 *  @param  a  the rotation angle
	 */
	public void setAngle (int a)
	{
		if (a >= 0)
			angle = a % 360;
		else
			angle = 360 + a % 360;
	}


	/**
	 *  Sets the scale in both X and Y directions
	 *
	 *  @param  scale  the scale in both X and Y directions
	 */
	public void setScale (double scale)
	{
		if (scale >= 0.0) {
			scaleY = scale;
			scaleX = scale;
		}
		else {
			scaleY = 0.0;
			scaleX = 0.0;
		}
	}


	/**
	 *  Sets the scale in the X and Y directions
	 *
	 *  @param  sx  the scale in the X direction
	 *  @param  sy  the scale in the Y direction
	 */
	public void setScale (double sx, double sy)
	{
		if (sx >= 0.0)
			scaleX = sx;
		else
			scaleX = 0.0;

		if (sy >= 0.0)
			scaleY = sy;
		else
			scaleY = 0.0;
	}


	/**
	 *  Sets the scale in the X direction
	 *
	 *  @param  scale  the scale in the X direction
	 */
	public void setScaleX (double scale)
	{
		if (scale >= 0.0)
			scaleX = scale;
		else
			scaleX = 0.0;
	}


	/**
	 *  Sets the scale in the Y direction
	 *
	 *  @param  scale  the scale in the Y direction
	 */
	public void setScaleY (double scale)
	{
		if (scale >= 0.0)
			scaleY = scale;
		else
			scaleY = 0.0;
	}


	/**
	 *  Sets the pivot in both X and Y directions
	 *
	 *  @param  pivot  the pivot in both X and Y directions
	 */
	public void setPivot (double pivot)
	{
		if (pivot >= 0.0 && pivot <= 1.0) {
			pivotY = pivot;
			pivotX = pivot;
		}
	}


	/**
	 *  Sets the pivot in the X and Y directions
	 *
	 *  @param  px  the pivot in the X direction
	 *  @param  py  the pivot in the Y direction
	 */
	public void setPivot (double px, double py)
	{
		if (px >= 0.0 && px <= 1.0)
			pivotX = px;
		if (py >= 0.0 && py <= 1.0)
			pivotY = py;
	}


	/**
	 *  Sets the pivot in the X direction
	 *
	 *  @param  pivot  the pivot in the X direction
	 */
	public void setPivotX (double pivot)
	{
		if (pivot >= 0.0 && pivot <= 1.0)
			pivotX = pivot;
	}


	/**
	 *  Sets the pivot in the Y direction
	 *
	 *  @param  pivot  the pivot in the Y direction
	 */
	public void setPivotY (double pivot)
	{
		if (pivot >= 0.0 && pivot <= 1.0)
			pivotY = pivot;
	}


	/**
	 *  Sets the opacity
	 *
	 *  @param  opacity  the opacity
	 */
	public void setOpacity (double opacity)
	{
		if (opacity >= 0.0 && opacity <= 1.0)
			this.opacity = opacity;
	}




	/*
	 *  ##########################
	 *  Animation methods
	 *  ##########################
	 */


	/**
	 *  Adds a mutator
	 *
	 *  @param  mutator  the mutator
	 */
	public void addMutator (Mutator mutator)
	{
		if (mutator != null)
			mutators.add (mutator);
	}


	/**
	 *  Removes the mutator
	 *
	 *  @param  mutator  the mutator
	 */
	public void removeMutator (Mutator mutator)
	{
		if (mutator != null)
			mutators.remove (mutator);
	}


	/**
	 *  Gets the specified mutator
	 *
	 *  @param  index  the mutator index
	 *
	 *  @return  the mutator specified by index
	 */
	public Mutator getMutator (int index)
	{
		// Check if index is valid
		if (index >= 0 && index < mutators.size())
			return (Mutator) mutators.elementAt (index);

		return null;
	}


	/**
	 *  Gets the number of mutators
	 *
	 *  @return  the number of mutators
	 */
	public int getMutators()
	{
		return mutators.size();
	}


	/**
	 *  Adds a child animation to end of child list
	 *
	 *  @param  child  the child animation
	 */
	public void addChild (Animation child)
	{
		addChild (child, -1);
	}


	/**
	 *  Adds a child animation at the specified position
	 *
	 *  @param  child     the child animation
	 *  @param  position  the position as child index
	 */
	public void addChild (Animation child, int position)
	{
		if (this.child == null) {
			// Update parent
			child.parent = this;

			// Update successor
			child.next = child;

			// Update predecessor
			child.prev = child;

			// Update first child
			this.child = child;
		}
		else if (position <= 0) {
			// Update parent
			child.parent = this;

			// Update successor
			child.next = this.child;

			// Update predecessor
			child.prev = this.child.prev;

			// Update predecessor of first child
			this.child.prev.next = child;

			// Update predecessor
			this.child.prev = child;

			if (position == 0)
				// Update first child
				this.child = child;
		}
		else {
			// Create child iterator
			Animation iter = this.child;

			for (int i = 0; i < position; i++) {
				// Move to next
				iter = iter.next;

				if (iter == this.child) {
					// Update parent
					child.parent = this;

					// Update successor
					child.next = this.child;

					// Update predecessor
					child.prev = this.child.prev;

					// Update predecessor of first child
					this.child.prev.next = child;

					// Update predecessor
					this.child.prev = child;

					return;
				}
			}

			// Update parent
			child.parent = this;

			// Update successor
			child.next = iter;

			// Update predecessor
			child.prev = iter.prev;

			// Update predecessor of iter
			iter.prev.next = child;

			// Update predecessor
			iter.prev = child;
		}
	}


	/**
	 *  Removes the specified child animation
	 *
	 *  @param  child  the child animation
	 */
	public void removeChild (Animation child)
	{
		if (child != null && child.next != null && child.prev != null) {
			if (child.next == child && child.prev == child)
				this.child = null;
			else {
				if (this.child == child)
					this.child = child.next;

				// Update predecessor's successor
				child.prev.next = child.next;

				// Update successor's predecessor
				child.next.prev = child.prev;
			}
		}
	}


	/**
	 *  Removes a child animation by name
	 *
	 *  @param  name  the animation name
	 *
	 *  @return  the removed child, or null if not found
	 */
	public Animation removeChild (String name)
	{
		// Find child
		Animation child = findChild (name);

		// Remove child
		removeChild (child);

		return child;
	}


	/**
	 *  Removes a child animation by index
	 *
	 *  @param  child  the child
	 *
	 *  @return  the removed child, or null if not found
	 */
	public Animation removeChild (int child)
	{
		// Get child
		Animation n = getChild (child);

		// Remove child
		removeChild (n);

		return n;
	}


	/**
	 *  Removes the first child animation
	 *
	 *  @return  the first child animation, or null if not found
	 */
	public Animation removeFirstChild()
	{
		return removeChild (0);
	}


	/**
	 *  Removes the last child animation
	 *
	 *  @return  the last child animation, or null if not found
	 */
	public Animation removeLastChild()
	{
		return removeChild (-1);
	}


	/**
	 *  Finds a child animation based on name
	 *
	 *  @param  name  the animation name
	 *
	 *  @return  the child animation, or null if not found
	 */
	public Animation findChild (String name)
	{
		if (this.child != null) {
			// Create child iterator
			Animation iter = this.child;

			do {
				if (name.equals (iter.name))
					return iter;

				// Move to next
				iter = iter.next;
			} while (iter != this.child);
		}

		return null;
	}


	/**
	 *  Counts the number of child animations one level down the hierarchy
	 *
	 *  @return  the number of child animations one level down the hierarchy
	 */
	public int countChildren()
	{
		if (child != null) {
			// Set initial count
			int count = 1;

			// Create child iterator
			Animation iter = child.next;

			while (iter != child) {
				// Move to next
				iter = iter.next;

				// Increment count
				count++;
			}

			return count;
		}

		return 0;
	}


	/**
	 *  Counts the number of parent animations up the hierarchy
	 *
	 *  @return  the number of parent animations up the hierarchy
	 */
	public int getDepth()
	{
		// Set initial depth
		int depth = 0;

		// Create parent iterator
		Animation iter = this;

		while (iter.parent != null) {
			// Move to parent
			iter = iter.parent;

			// Increment depth
			depth++;
		}

		return depth;
	}


	/**
	 *  Swaps two children based on their positions in the parent's child list
	 *
	 *  @param  pos1  child's position in parent's child list
	 *  @param  pos2  child's position in parent's child list
	 */
	public void swapChildren (int pos1, int pos2)
	{
		// Swap child positions
		swapChildren (getChild (pos1), getChild (pos2));
	}


	/**
	 *  Swaps two children in the parent's child list
	 *
	 *  @param  c1  first child in parent's child list
	 *  @param  c2  second child in parent's child list
	 */
	public void swapChildren (Animation c1, Animation c2)
	{
		// Swap children
		if (c1.next == c2 && c2.next == c1) {
			// Two children keep their links
		}
		else if (c1.next == c2) {
			// Update next of prev1 to c2
			c1.prev.next = c2;

			// Update prev of next2 to c1
			c2.next.prev = c1;

			// Update prev of c2 to prev1
			c2.prev = c1.prev;

			// Update next of c1 to next2
			c1.next = c2.next;

			// Update next of c2 to c1
			c2.next = c1;

			// Update prev of c1 to c2
			c1.prev = c2;
		}
		else if (c1.prev == c2) {
			// Update prev of next1 to c2
			c1.next.prev = c2;

			// Update next of prev2 to c1
			c2.prev.next = c1;

			// Update next of c2 to next1
			c2.next = c1.next;

			// Update prev of c1 to prev2
			c1.prev = c2.prev;

			// Update prev of c2 to c1
			c2.prev = c1;

			// Update next of c1 to c2
			c1.next = c2;
		}
		else {
			// Update next of prev1 to c2
			c1.prev.next = c2;

			// Update prev of next1 to c2
			c1.next.prev = c2;

			// Update next of prev2 to c1
			c2.prev.next = c1;

			// Update prev of next2 to c1
			c2.next.prev = c1;

			// Move next1 to temp
			Animation temp = c1.next;

			// Update next of c1 to next2
			c1.next = c2.next;

			// Update next of c2 to temp
			c2.next = temp;

			// Move prev1 to temp
			temp = c1.prev;

			// Update prev of c1 to prev2
			c1.prev = c2.prev;

			// Update prev of c2 to temp
			c2.prev = temp;
		}

		// Update first child
		if (child == c1)
			child = c2;
		else if (child == c2)
			child = c1;
	}


	/**
	 *  Adds the specified input listener to this animation
	 *
	 *  @param  listener  the animation input listener
	 */
	public void addInputListener (InputListener listener)
	{
		if (listener != null) {
			if (!inputListeners.contains (listener))
				// Add input listener
				inputListeners.add (listener);
		}
	}


	/**
	 *  Removes the specified input listener from this animation
	 *
	 *  @param  listener  the animation input listener
	 */
	public void removeInputListener (InputListener listener)
	{
		if (listener != null)
			// Remove input listener
			inputListeners.remove (listener);
	}


	/**
	 *  Processes the specified key event
	 *
	 *  @param  e  the key event to process
	 */
	public void processKeyEvent (KeyEvent e)
	{
		// Process event
		handleKeyEvent (e);

		int size = inputListeners.size();

		for (int i = 0; i < size; i++)
			// Process event
			((InputListener) inputListeners.elementAt (i)).handleKeyEvent (e, this);
	}


	/**
	 *  Processes the specified mouse event
	 *
	 *  @param  e  the mouse event to process
	 */
	public void processMouseEvent (MouseEvent e)
	{
		// Process event
		handleMouseEvent (e);

		int size = inputListeners.size();

		for (int i = 0; i < size; i++)
			// Process event
			((InputListener) inputListeners.elementAt (i)).handleMouseEvent (e, this);
	}


	/**
	 *  Processes the specified focus event
	 *
	 *  @param  e  the focus event to process
	 */
	public void processFocusEvent (FocusEvent e)
	{
		// Process event
		handleFocusEvent (e);

		int size = inputListeners.size();

		for (int i = 0; i < size; i++)
			// Process event
			((InputListener) inputListeners.elementAt (i)).handleFocusEvent (e, this);
	}


	/**
	 *  Adds the animation listener
	 *
	 *  @param  listener  the animation listener
	 */
	public void addAnimationListener (AnimationListener listener)
	{
		if (listener != null) {
			if (!animationListeners.contains (listener))
				// Add animation listener
				animationListeners.add (listener);
		}
	}


	/**
	 *  Removes the animation listener
	 *
	 *  @param  listener  the animation listener
	 */
	public void removeAnimationListener (AnimationListener listener)
	{
		if (listener != null)
			// Remove animation listener
			animationListeners.remove (listener);
	}


	/**
	 *  Processes the specified animation event
	 *
	 *  @param  e  the animation event to process
	 */
	public void processAnimationEvent (AnimationEvent e)
	{
		int size = animationListeners.size();

		for (int i = 0; i < size; i++)
			// Process event
			((AnimationListener) animationListeners.elementAt (i)).handleAnimationEvent (e);
	}




	/*
	 *  ##########################
	 *  Abstract methods
	 *  ##########################
	 */


	public abstract void update (Graphics g, ImageObserver observer);

	public abstract void handleKeyEvent (KeyEvent e);

	public abstract void handleMouseEvent (MouseEvent e);

	public abstract void handleFocusEvent (FocusEvent e);
}
