package libs.epixx.gfx;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.text.DecimalFormat;

import libs.epixx.util.Debugger;
import libs.epixx.util.FileManager;

/**
 * The FontManager class is a utility class providing static method to 
 * load and create Font instances. This class also supports accurate and
 * precise font metrics calculations as well as a method to round of a 
 * double.
 * 
 */
public class FontManager {
	
	/**
	 * <code>fontMetricsImage</code> is an help image graphics instance
	 * used to calculate font metrics measurement. This image is never
	 * shown to the user and can be of any size (e.g. 1x1).
	 */
	private final static BufferedImage fontMetricsImage;

	/**
	 * <code>fontMetricsGraphics</code> is the graphics context belonging to
	 * <code>fontMetricsImage</code>.
	 */
	private final static Graphics2D fontMetricsGraphics;
	
	/*
	 * (init static fields)
	 */
	static {
		fontMetricsImage = 
			new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		fontMetricsGraphics = fontMetricsImage.createGraphics();
	}
	
	/**
	 * Loads and returns a Font instance with it's size and style
	 * properties set. This method will only support TRUETYPE type fonts.
	 * 
	 * @param file the relative file path e.g "data/courier.ttf"
	 * @param style the style of the font e.g Font.PLAIN
	 * @param size the size of the font
	 * @return Font instance or null if an error occurred
	 * @see java.awt.Font#BOLD
	 * @see java.awt.Font#PLAIN
	 * @see java.awt.Font#TRUETYPE_FONT
	 */
	public static Font loadFont(String file, int style, int size) {
		try {
			InputStream fontStream = null;
			if (Debugger.isPacked() && !FileManager.fileExists(file)) {
				fontStream = FontManager.class.getResourceAsStream(
					"/" + file);
			} else {
				fontStream = FontManager.class.getResourceAsStream(
					Debugger.getFullPath(file));
			}
				
			Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			
			return font.deriveFont(style, size);
		} catch (Exception e) {
			Debugger.printStackTrace(e, 2);
			return null;
		}
	}
	
	/**
	 * Loads and returns a Font instance with it's size and style
	 * properties set. This method will only support TRUETYPE type fonts.
	 * The neccesary conversion of input file path depends on the specified
	 * class e.g binary builds usually require a "root" path prefix.
	 * 
	 * @param file the relative file path e.g "data/courier.ttf"
	 * @param style the style of the font e.g Font.PLAIN
	 * @param size the size of the font
	 * @param c the class to attach this font resource to
	 * @return Font instance or null if an error occurred
	 * @see java.awt.Font#BOLD
	 * @see java.awt.Font#PLAIN
	 * @see java.awt.Font#TRUETYPE_FONT
	 */
	public static Font loadFont(String file, int style, int size, Class c) {
		try {
			InputStream fontStream = null;
			if (Debugger.isPacked() && !FileManager.fileExists(file)) {
				fontStream = c.getResourceAsStream("/" + file);
			} else {
				fontStream = c.getResourceAsStream(
					Debugger.getFullPath(file));
			}
				
			Font font = Font.createFont(Font.TRUETYPE_FONT, fontStream);
			
			return font.deriveFont(style, size);
		} catch (Exception e) {
			Debugger.printStackTrace(e, 2);
			return null;
		}
	}
	
	/**
	 * Gets the ascent metric of the font.
	 * 
	 * @param font the font
	 * @return the ascent metric of the font
	 */
	public static int getAscent(Font font) {
		if (font != null) {
			fontMetricsGraphics.setFont(font);
			
			try {
				return fontMetricsGraphics.getFontMetrics().getAscent();
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Gets the descent metric of the font.
	 * 
	 * @param font the font
	 * @return the descent metric of the font
	 */
	public static int getDescent(Font font) {
		if (font != null) {
			fontMetricsGraphics.setFont(font);
			
			try {
				return fontMetricsGraphics.getFontMetrics().getDescent();
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Gets the recommended text base line metric (without descent).
	 * 
	 * @param font the font
	 * @return the recommended text base line metric (without descent)
	 */
	public static int getBaseHeight(Font font) {
		if (font != null) {
			fontMetricsGraphics.setFont(font);

			try {
				FontMetrics fontMetrics =
					fontMetricsGraphics.getFontMetrics();

				return fontMetrics.getHeight() - fontMetrics.getDescent();
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Gets the maximum height that a text in this font could occupy.
	 * 
	 * @param font the font
	 * @return the maximum height that a text in this font could occupy
	 */
	public static int getMaxHeight(Font font) {
		if (font != null) {
			fontMetricsGraphics.setFont(font);
			
			try {
				return fontMetricsGraphics.getFontMetrics().getHeight();
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Gets the character width in the specified font.
	 * 
	 * @param font the font
	 * @param c the character
	 * @return the character width in the specified font
	 */
	public static int getCharWidth(Font font, char c) {
		if (font != null) {
			fontMetricsGraphics.setFont(font);
			
			try {
				return fontMetricsGraphics.getFontMetrics().charWidth(c);
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Gets the string length in the specified font
	 * 
	 * @param font the font
	 * @param string the string
	 * @return the string length in the specified font
	 */
	public static int getStringWidth(Font font, String string) {
		if (font != null && string != null) {
			fontMetricsGraphics.setFont(font);
			
			try {
				return fontMetricsGraphics.getFontMetrics().stringWidth(
					string);
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Converts a decimal number into a decimal string with the specified
	 * number of floating point decimals (at least one) e.g 
	 * 0.1212884888 -> 0.121 
	 * @param value the decimal number
	 * @param decimals the number of decimals
	 * @return the decimal string
	 */
	public static String getDecimalString(double value, int decimals) {
		int i;
		String string = "#.#";
		
		for (i = 1; i < decimals; i++) {
			string += "#";
		}

		return new DecimalFormat(string).format(value).toString();
	}

}
