/*
 * Shows one frame of an image loaded through ImageManager, treating the image as a grid of nx
 * columns by ny rows of equal frames. The constructor sizes the animation to one cell,
 * setImageIndex picks a cell, and update copies that cell from the image into the graphics at the
 * origin.
 */
package libs.epixx.gfx.animations;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.ImageManager;

/**
*  This class is used to display a static image within a graphics
*  surface. It is possible to load the image and divide into multiple
*  parts that act as frames. The image is loaded using the image manager.
*
*  @see libs.epixx.gfx.ImageManager
*  @see libs.epixx.gfx.Animation
*/

public class ImageAnimation extends Animation  {
  private BufferedImage image;
  private int imageIndex;
  /**
   * Grid columns and rows; the constructor keeps both at least 1, so getImageCount is at least 1.
   */
  private int nx, ny;
  
  public ImageAnimation(String imageName, int x, int y)
  throws Exception {
    this(imageName, x, y, 1, 1, "ImageAnimation");
  }

  public ImageAnimation(String imageName, int x, int y, String animationName)
  throws Exception {
    this(imageName, x, y, 1, 1, animationName);
  }

  public ImageAnimation(String imageName, int x, int y, int nx, int ny)
  throws Exception {
    this(imageName, x, y, nx, ny, "ImageAnimation");
  }

  public ImageAnimation(
    String imageName, int x, int y, int nx, int ny, String animationName
  ) throws Exception {
    super(animationName);
    this.image = ImageManager.loadManagedImage(imageName);
    // A zero or negative count in either direction treats the whole image as one frame rather than
    // dividing by zero.
    if (nx <= 0 || ny <= 0) {
      this.setSize(this.image.getWidth(), this.image.getHeight());
      this.nx = 1;
      this.ny = 1;
    }
    else {
      // Integer division drops leftover pixels: a 100 pixel wide image with nx of 3 gives frames
      // 33 pixels wide, and the last pixel column is never drawn.
      this.setSize(this.image.getWidth()/nx, this.image.getHeight()/ny);
      this.nx = nx;
      this.ny = ny;
    }
    this.setLocation(x, y);
  }

  public BufferedImage getImage() {
    return(this.image);
  }

  public int getImageCount() {
    return(this.nx*this.ny);
  }

  public int getHrzImageCount() {
    return(this.nx);
  }

  public int getVrtImageCount() {
    return(this.ny);
  }

  public int getImageIndex() {
    return(this.imageIndex);
  }

  public void setImageIndex(int imageIndex) {
    // An index outside 0 to nx*ny-1 is ignored, keeping the previous frame.
    if ((imageIndex >= 0) && (imageIndex < this.nx*this.ny))
      this.imageIndex = imageIndex;
  }

  public void update(Graphics g, ImageObserver observer) {
    int w, h, x, y;

    if ((this.nx <= 0) || (this.ny <= 0)) {
      g.drawImage(this.image, 0, 0, observer);
    }
    else {
      w = this.getWidth();
      h = this.getHeight();
      // Frames are numbered row by row: with nx of 3, index 5 is column 2, row 1, so the source
      // rectangle starts at 2w, h.
      x = this.imageIndex%this.nx;
      y = this.imageIndex/this.nx;
      g.drawImage(
        this.image, 0, 0, w, h, x*w, y*h, (x*w)+w, (y*h)+h, observer
      );
    }
  }

  public void handleKeyEvent(KeyEvent event) {
  }

  public void handleMouseEvent(MouseEvent event) {
  }

  public void handleFocusEvent(FocusEvent event) {
  }
}
