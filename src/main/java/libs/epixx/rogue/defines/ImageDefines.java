package libs.epixx.rogue.defines;

import java.awt.image.BufferedImage;

import libs.epixx.gfx.ImageManager;

/**
 * Defines the tile size and the image paths of the two resolutions
 */
public class ImageDefines
{
	/** Tile size in pixels, set to 48 by the client at 1440x900 and above */
	public static int TILE_WIDTH = 32;
	public static int TILE_HEIGHT = 32;

	/**
	 * @return true when the 48x48 image set is used
	 */
	public static boolean isHighResolution()
	{
		return TILE_WIDTH == 48;
	}

	/**
	 * Maps a path relative to the image set onto the folder of the current resolution,
	 * the same folder that the splash dialog preloads
	 * 
	 * @param path the relative path, e.g. "interface/deathFrame.png"
	 * @return the full image path
	 */
	public static String getImagePath(String path)
	{
		return (isHighResolution() ? "images/48x48/" : "images/32x32/") + path;
	}

	/**
	 * Loads a managed image of the current resolution
	 * 
	 * @param path the relative path, may be null
	 * @return the image or null if it can't be loaded
	 */
	public static BufferedImage loadImage(String path)
	{
		if (path == null)
		{
			return null;
		}
		return ImageManager.loadManagedImage(getImagePath(path));
	}

	/** Nine-patch window */
	public static String getDefaultWindowPath()
	{
		return getImagePath("interface/defaultWindow.png");
	}

	/** Scroll bar, 6 columns by 3 rows */
	public static String getDefaultScrollBarPath()
	{
		return getImagePath("interface/defaultScrollBar.png");
	}

	/** Button, 3 rows (disabled, normal, pressed) by 3 columns (left cap, middle, right cap) */
	public static String getDefaultButtonPath()
	{
		return getImagePath("interface/defaultButton.png");
	}

	/** Text field, 1 row by 3 columns (left cap, middle, right cap) */
	public static String getDefaultTextFieldPath()
	{
		return getImagePath("interface/defaultTextField.png");
	}

	/** Mouse cursor with its hot spot at (0,0) */
	public static String getDefaultCursorPath()
	{
		return getImagePath("interface/defaultCursor.png");
	}
}
