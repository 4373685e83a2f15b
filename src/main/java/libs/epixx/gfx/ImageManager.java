package libs.epixx.gfx;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;

/**
 * The ImageManager class is a utility class providing static method to 
 * manage any operation related to BufferedImage. Main operations include
 * managed and unmanaged image loading and saving, graphics clearing and
 * quality settings.
 * 
 */
public class ImageManager {
	
	/**
	 * Cannot instantiate ImageManager class without using the singleton
	 * reference. Usage of ImageManager is static only and does not
	 * require an instantiated object in order to use its methods.
	 */
	private ImageManager() {
		// do nothing
	}
	
	/**
	 * A vector of all the managed images.
	 */
	private static Vector images;
	
	/**
	 * The singleton reference.
	 */
	private static ImageManager singleton;
	
	/*
	 * (init static fields)
	 */
	static {
		images = new Vector();
		singleton = new ImageManager();
	}
	
	/**
	 * Loads a managed image from the specified file. Managed images are
	 * managed by the image manager in order to avoid the loading of the
	 * same image more than ones.
	 * 
	 * @param file the relative file path e.g "data/player.png"
	 * @return BufferedImage instance or null if an error occured
	 * @see #unloadManagedImage(String)
	 */
	public static BufferedImage loadManagedImage(String file) {
		ImageMap map = getManagedImage(file);
		if (map != null) {
			return map.image;
		} else {
			BufferedImage image = loadImage(file);
			if (image != null) {
				images.add(new ImageMap(image, file));
				return image;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Unloads the specified image from managed memory. If the image is no
	 * longer needed, the native image data is cleared and resource is 
	 * freed. Note that directly accessing image by referencing it is still
	 * possible.
	 * 
	 * @param file the relative file path e.g "data/player.png"
	 * @return true if unloaded, false otherwise
	 * @see #loadManagedImage(String)
	 */
	public static boolean unloadManagedImage(String file) {
		ImageMap map = getManagedImage(file);
		if (map != null) {
			images.remove(map);
			map.image = null;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets managed image map thus allowing to search for the specified
	 * image/file pattern without referencing the actual image itself.
	 * 
	 * @param file the relative file path e.g "data/image.png"
	 * @return found image map or null if not found
	 */
	private static ImageMap getManagedImage(String file) {
		if (file != null) {
			for (int i = 0; i < images.size(); i++) {
				ImageMap map = (ImageMap) images.elementAt(i);
				if (map.file.compareTo(file) == 0) {
					return map;
				}
			}
			
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Creates a new image instance with a compatible sample model to the
	 * current graphics configuration and with the specified size.
	 * 
	 * @param w the image width
	 * @param h the image height
	 * @return compatible BufferedImage instance
	 */
	public static BufferedImage createImage(int w, int h) {
		GraphicsConfiguration conf = GraphicsEnvironment.
			getLocalGraphicsEnvironment().getDefaultScreenDevice().
				getDefaultConfiguration();
		
		return conf.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
	}

	/**
	 * Creates a new compatible image from the specified image.
	 * 
	 * @param image the image to make compatible 
	 * @return compatible BufferedImage instance
	 * @see #loadImage(String)
	 */
	public static BufferedImage createImage(BufferedImage image) {
		if (image != null) {
			BufferedImage newImage = createImage(image.getWidth(),
				image.getHeight());
			Graphics g = newImage.getGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			
			return newImage;
		} else {
			return null;
		}
	}

	/**
	 * Clears the entire graphics surface.
	 * 
	 * @param g the graphics surface or null
	 * @param w the graphics width
	 * @param h the graphics height
	 * @see #clearGraphicsSurface(Graphics2D, int, int, int, int)
	 */
	public static void clearGraphicsSurface(Graphics2D g, int w, int h) {
		clearGraphicsSurface(g, 0, 0, w, h);
	}
	
	/**
	 * Clears a part of the graphics surface.
	 * 
	 * @param g the graphics surface or null
	 * @param x the x location e.g 20
	 * @param y the y location e.g 20
	 * @param w the graphics width
	 * @param h the graphics height
	 * @see #clearGraphicsSurface(Graphics2D, int, int)
	 */
	public static void clearGraphicsSurface(
		Graphics2D g, int x, int y, int w, int h) 
	{
		if (g != null) {
			Composite c = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 
				0.0f));
			g.fill(new Rectangle2D.Double(x, y, w, h));
			g.setComposite(c);
		}
	}
	
	/**
	 * Sets the maximum graphics quality on the specified graphics context.
	 * 
	 * @param g the graphics context
	 */
	public static void setMaxGraphicsQuality(Graphics2D g) {
		if (g != null) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		}
	}
	
	/**
	 * Loads an image from the specified file. This method supports most 
	 * image file types such as PNG, GIF and JPEG.
	 * 
	 * @param file the relative file path e.g "data/player.png"
	 * @return BufferedImage instance or null if an error occurred
	 * @see #createImage(BufferedImage)
	 */	
	public static BufferedImage loadImage(String file) {
		try {
			if (Debugger.isPacked() && !FileManager.fileExists(file)) {
				return createImage(ImageIO.read(ImageManager.class.
				getResourceAsStream("/" + file)));
			} else {
				return createImage(ImageIO.read(new File(
					Debugger.getFullPath(file))));
			}
		} catch (Exception e) {
			Debugger.println("ImageManager.loadImage: Can't read input file " + 
				file, 2);
			Debugger.printStackTrace(e, 1);
			return null;
		}	
	}

	/**
	 * Saves the specified image to the specified file. The image formant
	 * will be PNG. 
	 * 
	 * @param image the image instance
	 * @param file the relative file path e.g "data/tilemap.png"
	 */
	public static void saveImage(BufferedImage image, String file) {
		try {
			ImageIO.write(image, "png", new File(Debugger.getFullPath(file)));
		} catch (Exception e) {
			Debugger.println("ImageManager.saveImage: Can't write output file "
				+ file, 2);
			Debugger.printStackTrace(e, 1);
		}
	}
	
	/**
	 * Clips an image at the specified location with the specified dimension.
	 * Note that alpha channel information will also be clipped.
	 * 
	 * @param image the image instance
	 * @param x the x location e.g 20
	 * @param y the y location e.g 20
	 * @param w the width of the new image
	 * @param h the height of the new image
	 * @return BufferedImage new buffered image or null if an error occured
	 * @see #clipImage(BufferedImage, int, int, int, int, int, int)
	 */
	public static BufferedImage clipImage(
		BufferedImage image, int x, int y, int w, int h) 
	{
		return image.getSubimage(x, y, w, h);
	}
	
	/**
	 * Clips an image which contains equally sized sub-tiles at the given
	 * location and returns an array of all the clipped images. The returned
	 * array will be enumerated like this:
	 * <ul>
	 * <li>if columns = 3, rows = 3 then id 2 = col 2, row 0 
	 * <li>if columns = 3, rows = 3 then id 3 = col 0, row 1
	 * <li>if columns = 3, rows = 3 then id 5 = col 2, row 1 
	 * <li>if columns = 3, rows = 3 then id 6 = col 0, row 2
	 * <li>if columns = 3, rows = 3 then id 8 = col 2, row 2 
	 * </ul>
	 * The total number of images is calculated by multiplying the values of
	 * the <code>columns</code> and <code>rows</code> parameters.
	 * 
	 * @param image the image instance
	 * @param x the x location e.g 20
	 * @param y the y location e.g 20
	 * @param w the width of each sub-tile
	 * @param h the height of each sub-tile
	 * @param columns the columns of the entire tile image
	 * @param rows the rows of the entire tile image
	 * @return BufferedImage instances array or null if an error occured
	 * @see #clipImage(BufferedImage, int, int, int, int)
	 */
	public static BufferedImage[] clipImage(
		BufferedImage image, int x, int y, int w, int h, int columns, int rows) 
	{
		try {
			BufferedImage subimages[] = new BufferedImage[columns * rows];
			int i, j;
			for (i = 0; i < rows; i++) {
				for (j = 0; j < columns; j++) {
					subimages[i * columns + j] = createImage(
						image.getSubimage(x + j * w, y + i * h, w, h));
				}
			}
			
			return subimages;
		} catch (Exception e) {
			Debugger.printStackTrace(e, 1);
			return null;
		}
	}
	
	/**
	 * Flips an image vertically.
	 * 
	 * @param image the image to vertically flip
	 * @return the flipped image
	 * @see #mirrorImage(BufferedImage)
	 */
	public static BufferedImage flipImage(BufferedImage image) {
		if (image != null) {
			int w = image.getWidth();
			int h = image.getHeight();
			BufferedImage newImage = createImage(w, h);
			Graphics2D g = (Graphics2D) newImage.getGraphics();
			g.drawImage(image, 0, 0, w, h, 0, h, w, 0, null);
			g.dispose();
			
			return newImage;
		} else {
			return null;
		}
	}

	/**
	 * Mirrors an image horizontally.
	 * 
	 * @param image the image to horizontally mirror
	 * @return the mirrored image
	 * @see #flipImage(BufferedImage)
	 */
	public static BufferedImage mirrorImage(BufferedImage image) {
		if (image != null) {
			int w = image.getWidth();
			int h = image.getHeight();
			BufferedImage newImage = createImage(w, h);
			Graphics2D g = (Graphics2D) newImage.getGraphics();
			g.drawImage(image, 0, 0, w, h, w, 0, 0, h, null);
			g.dispose();
			
			return newImage;
		} else {
			return null;
		}
	}
	
	/**
	 * Alphas an image, making it fade towards transparency by the 
	 * specified fraction. 
	 * 
	 * @param image the image to alpha
	 * @param fraction the transparency fraction where 
	 * 0.0 = invisible and 1.0 = visible
	 * @return the alphaed image
	 */
	public static BufferedImage alphaImage(BufferedImage image, float fraction) {
		if (image != null) {
			BufferedImage newImage = createImage(image.getWidth(),
				image.getHeight());
			Graphics2D g = (Graphics2D) newImage.getGraphics();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
				fraction));
			g.drawImage(image, 0, 0, null);
			g.dispose();
			
			return newImage;
		} else {
			return null;
		}
	}

	/**
	 * Scales an image with the specified factor.
	 * 
	 * @param image the image to scale
	 * @param factor the scale factor where 2.0 = twice as large
	 * @return the scaled image
	 * @see #scaleImage(BufferedImage, int, int)
	 */
	public static BufferedImage scaleImage(BufferedImage image, double factor) {
		if (image != null) {
			return scaleImage(image, (int) (factor * image.getWidth()),
				(int) (factor * image.getHeight()));
		} else {
			return null;
		}
	}
	
	/**
	 * Scales an image with the specified width and height. The image will
	 * be scaled bilinear.
	 * 
	 * @param image the image to scale
	 * @param newWidth the new width of the image
	 * @param newHeight the new height of the image
	 * @return the scaled image
	 * @see #scaleImage(BufferedImage, double)
	 */
	public static BufferedImage scaleImage(
		BufferedImage image, int newWidth, int newHeight) 
	{
		if (image != null && newWidth > 0 && newHeight > 0) {
			double scaleX = (double) newWidth / image.getWidth();
			double scaleY = (double) newHeight / image.getHeight();
			
			return new AffineTransformOp(
				AffineTransform.getScaleInstance(scaleX, scaleY),
				AffineTransformOp.TYPE_BILINEAR).filter(image, null);
		} else {
			return null;
		}
	}
	
	/**
	 * Rotates an image by 90 degrees (clockwise). Note that this method 
	 * swaps the width and height of the image (e.g from 32x64 to 64x32). 
	 * 
	 * @param image the image to rotate
	 * @return the rotated image
	 * @see #rotateImage(BufferedImage, double)
	 */
	public static BufferedImage rotateImage(BufferedImage image) {
		if (image != null) {
			int w = image.getWidth();
			int h = image.getHeight();
			BufferedImage newImage = createImage(h, w);
			Graphics2D g = (Graphics2D) newImage.getGraphics();
			g.rotate(Math.toRadians(90));
			g.drawImage(image, 0, -h, null);
			g.dispose();
			
			return newImage;
		} else {
			return null;
		}
	}

	/**
	 * Rotates an image around its centre by the given angle. Note that since
	 * Java.2D is used, the returned image maintains the same size as the 
	 * specified image.
	 * 
	 * @param image the image to rotate
	 * @param degrees the rotation degree e.g 90 degrees
	 * @return the rotated image
	 * @see #rotateImage(BufferedImage)
	 */
	public static BufferedImage rotateImage(BufferedImage image, double degrees)
	{
		if (image != null) {
			if (degrees % 360.0 == 0.0) {
				return image;
			} else {
				double x = image.getWidth();
				double y = image.getHeight();
				
				return new AffineTransformOp(
					AffineTransform.getRotateInstance(
						Math.toRadians(degrees), x / 2, y / 2),
					AffineTransformOp.TYPE_BILINEAR).filter(image, null);				
			}
		} else {
			return null;
		}
	}

	/**
	 * Converts a pixel into a hex string e.g RRGGBBAA (FF00FFFF). This 
	 * method is used to individually store each image pixels in text files.
	 * The order is RGBA although internally ARGB is used.
	 * 
	 * @param pixel the pixel to convert
	 * @return the hex string with a fixed length of 8 characters
	 */
	public static String pixelToHexString(int pixel) {
		String a = integerToHexString((pixel >> 24) & 0xFF);
		String r = integerToHexString((pixel >> 16) & 0xFF);
		String g = integerToHexString((pixel >>  8) & 0xFF);
		String b = integerToHexString((pixel >>  0) & 0xFF);
		
		return r + g + b + a;
	}
	
	/**
	 * Converts a single color component value (0-255) into a hex string 
	 * e.g 12 = "0C", 255 = "FF" and 0 = "00". The hex string always has 
	 * a fixed length of two characters e.g "00".
	 * 
	 * @param i the color component value
	 * @return the hex string with a fixed length of 2 characters
	 */
	public static String integerToHexString(int i) {
		if (i >= 0 && i < 256) {
			return BitDefines.HEX[i / 16] + "" + BitDefines.HEX[i % 16];
		} else {
			return "00";
		}
	}
	
	/**
	 * Converts an image into a hex string representation. Each pixel is
	 * encoded by a sequence of 8 characters e.g "00FF00FF". Each pixel
	 * is seperated by a ',' character e.g "00FF00FF,00FF00FF,...". This
	 * method can be used to save image objects in text files. 
	 * 
	 * @param image the image to convert
	 * @return the hex string with 8 characters per pixel
	 */
	public static String imageToHexString(BufferedImage image) {
		if (image != null) {
			int w = image.getWidth();
			int h = image.getHeight();
			Raster data = image.getData();

			StringBuffer string = new StringBuffer();
			string.append(integerToHexString(data.getSample(0, 0, 0)) +
				integerToHexString(data.getSample(0, 0, 1)) +
				integerToHexString(data.getSample(0, 0, 2)) +
				integerToHexString(data.getSample(0, 0, 3)));
			
			int i;
			for (i = 1; i < w * h; i++) {
				string.append("," + integerToHexString(
					data.getSample(i % w, i / w, 0)) + 
					integerToHexString(data.getSample(i % w, i / w, 1)) + 
					integerToHexString(data.getSample(i % w, i / w, 2)) +
					integerToHexString(data.getSample(i % w, i / w, 3)));
			} 

			return string.toString();
		} else {
			return null;
		}
	}

	/**
	 * Converts a hex string representation (8-character pixel based) 
	 * to an image instance. The specified width and height values must 
	 * match the number of pixels in the specified hex string. Each pixel
	 * has the format RRGGBBAA
	 * (A = alpha, R = red, G = green, B = blue)
	 * 
	 * @param string the string to convert to an image
	 * @param w the width of the image
	 * @param h the height of the image
	 * @return the image object or null if an error occured
	 */
	public static BufferedImage hexStringToImage(String string, int w, int h) {
		if (string != null) {
			String hex[] = string.split(",");
			if (hex.length == w * h) {
				BufferedImage image = new BufferedImage(w, h, 
					BufferedImage.TYPE_INT_ARGB);
				
				int i;
				for (i = 0; i < w * h; i++) {
					String value = hex[i].trim();
					if (value.length() == 8) {
						int a, r, g, b;
						r = Integer.parseInt(value.substring(0, 2), 16);
						g = Integer.parseInt(value.substring(2, 4), 16);
						b = Integer.parseInt(value.substring(4, 6), 16);
						a = Integer.parseInt(value.substring(6, 8), 16);
						
						image.setRGB(i % w, i / w, 
							new Color(r, g, b, a).getRGB());
					}
				}
				
				return image;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * An image map used by ImageManager to search for specific images.
	 */
	private static class ImageMap {
		
		/**
		 * The image object.
		 */
		private BufferedImage image;
		
		/**
		 * The image file.
		 */
		private String file;
		
		/**
		 * Constructs a new image map with the specified params.
		 * 
		 * @param image the image
		 * @param file the file
		 */
		public ImageMap(BufferedImage image, String file) {
			this.image = image;
			this.file = file;
		}
	
	}

}
