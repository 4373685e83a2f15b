package libs.epixx.gfx;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * A MouseCursor can be registered in an aniamtion instance and is 
 * drawn after all other animation fields. This erverything below
 * the cursor is still drawn with other coordinates.
 * 
 */
public class MouseCursor {
	
	/**
	 * The cursor image to draw on screen..
	 */
	private BufferedImage image;
	
	/**
	 * The object being "dragged".
	 */
	private Object dragObject;
		
	/**
	 * The displayed image index.
	 */	
	private int imageIndex;

	/**
	 * The location of the cursor on screen.
	 */		
	private int x, y;
	
	/**
	 * The size of the cursor image.	
	 */
	private int w, h;
	
	/**
	 * The hot spot of the cursor on screen.
	 */
	private int hx, hy;
	
	/**
	 * The number of images in the image with the specified size.
	 */
	private int nx, ny;
	
	/**
	 * Constructs a new default cursor.
	 * 
	 * @param file the cursor image file (relative to package)
	 * @throws Exception
	 */
	public MouseCursor(String file)
		throws Exception 
	{
		this(ImageManager.loadManagedImage(file), 0, 0, 1, 1);
	}

	/**
	 * Constructs a new default cursor with the given hotspot.
	 * 
	 * @param file the cursor image file (relative to package)
	 * @throws Exception
	 */
	public MouseCursor(String file, int hx, int hy)
		throws Exception
	{
		this(ImageManager.loadManagedImage(file), hx, hy, 1, 1);
	}

	/**
	 * Constructs a new default cursor with the given hotspot and number
	 * of images.
	 * 
	 * @param file the cursor image file (relative to package)
	 * @throws Exception
	 */
	public MouseCursor(String file, int hx, int hy, int w, int h)
		throws Exception
	{
		this(ImageManager.loadManagedImage(file), hx, hy, w, h);
	}

	/**
	 * Constructs a new default cursor.
	 * 
	 * @param image the cursor image
	 * @param hx the x component of the hot spot
	 * @param hy the y component of the hot spot
	 * @throws Exception
	 */
	public MouseCursor(BufferedImage image, int hx, int hy)
		throws Exception
	{
		this(image, hx, hy, 1, 1);
	}
	
	/**
	 * Constructs a new cursor.
	 * 
	 * @param image the cursor image
	 * @param hx the x component of the hot spot
	 * @param hy the y component of the hot spot
	 * @param w the number of horizontal images
	 * @param h the number of vertical images
	 * @throws Exception
	 */
	public MouseCursor(BufferedImage image, int hx, int hy, int w, int h)
		throws Exception
	{
		// check and set image
		this.image = image;
		
		// calculate coordinates
		if (w > 0 && h > 0) {
			this.w = image.getWidth() / w;
			this.h = image.getHeight() / h;
			
			this.nx = w;
			this.ny = h;
		} else {
			this.w = image.getWidth();
			this.h = image.getHeight();
			
			this.nx = 1;
			this.ny = 1;
		}
		
		// check and set hot spot
		setHotSpotX(hx);
		setHotSpotY(hy);
	}
	
	/**
	 * Gets x coordinate of the cursor.
	 * 
	 * @return x coordinate of the cursor
	 */
	public int getX() {
		return this.x;
	}
	
	/**
	 * Gets y coordinate of the cursor.
	 * 
	 * @return y coordinate of the cursor
	 */
	public int getY() {
		return this.y;
	}
	
	/**
	 * Gets width of the cursor.
	 * 
	 * @return width of the cursor
	 */
	public int getWidth() {
		return this.w;
	}
	
	/**
	 * Gets height of the cursor.
	 * 
	 * @return height of the cursor
	 */
	public int getHeight() {
		return this.h;
	}

	/**
	 * Gets x component of the hot spot.
	 * 
	 * @return x component of the hot spot
	 */
	public int getHotSpotX() {
		return this.hx;		
	}
	
	/**
	 * Gets y component of the hot spot.
	 * 
	 * @return y component of the hot spot
	 */
	public int getHotSpotY() {
		return this.hy;		
	}
	
	/**
	 * Gets the number of images in the cursor (image index length).
	 * 
	 * @return the number of images in the cursor 
	 */
	public int getImageCount() {
		return this.nx * this.ny;
	}
	
	/**
	 * Gets the number of horizontal images in the cursor.
	 * 
	 * @return the number of horizontal images in the cursor
	 */
	public int getHrzImageCount() {
		return this.nx;
	}
	
	/**
	 * Gets the number of vertical images in the cursor.
	 * 
	 * @return the number of vertical images in the cursor
	 */
	public int getVrtImageCount() {
		return this.ny;
	}
	
	/**
	 * Gets image index which specifies the image to draw.
	 * 
	 * @return image index which specifies the image to draw
	 */
	public int getImageIndex() {
		return this.imageIndex;
	}
	
	/**
	 * Gets the object being dragged by the user.
	 * 
	 * @return the object being dragged by the user
	 */
	public Object getDragObject() {
		return this.dragObject;
	}
	
	/**
	 * Sets location of the cursor.
	 * 
	 * @param x x coordinate of the cursor
	 * @param y y coordinate of the cursor
	 */
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Sets x component of the hot spot.
	 * 
	 * @param hx x component of the hot spot
	 */
	public void setHotSpotX(int hx) {
		this.hx = hx;
	}
	
	/**
	 * Sets y component of the hot spot.
	 * 
	 * @param hy y component of the hot spot
	 */
	public void setHotSpotY(int hy) {
		this.hy = hy; 
	}
	
	/**
	 * Sets image index which specifies the image to draw.
	 * 
	 * @param imageIndex image index which specifies the image to draw
	 */
	public void setImageIndex(int imageIndex) {
		if (imageIndex >= 0 && imageIndex < this.nx * this.ny) {
			this.imageIndex = imageIndex;
		}
	}

	/**
	 * Sets drag object.
	 * 
	 * @param o the drag object.
	 */
	public void setDragObject(Object o) {
		this.dragObject = o;
	}
	
	/**
	 * Updates mouse cursor.
	 * 
	 * @param g the graphics context to use
	 * @param o the image observer
	 */
	public void update(Graphics g, ImageObserver o) {
		int sx = this.x - this.hx;
		int sy = this.y - this.hy;
		
		if (this.nx > 0 && this.ny > 0) {
			int col = this.imageIndex % this.nx;
			int row = this.imageIndex / this.nx;
			
			g.drawImage(this.image, sx, sy,
				sx + this.w, sy + this.h,
				col * this.w, 
				row * this.h, 
				col * this.w + this.w, 
				row * this.h + this.h, o);
		} else {
			g.drawImage(this.image, sx, sy, o);
		}
	}

}
