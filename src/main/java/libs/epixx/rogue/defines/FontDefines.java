package libs.epixx.rogue.defines;

import java.awt.Font;

/**
 * Defines the fonts; no font file ships, so the JDK's logical fonts are used,
 * sized for the 32x32 and the 48x48 layouts
 */
public class FontDefines
{
	/**
	 * Helper function to create a font for the current resolution
	 * 
	 * @param name the logical font name
	 * @param style the font style
	 * @param size the size in the 32x32 layout
	 * @param highSize the size in the 48x48 layout
	 * @return the font
	 */
	private static Font createFont(String name, int style, int size, int highSize)
	{
		return new Font(name, style, ImageDefines.isHighResolution() ? highSize : size);
	}

	/** Captions, widget titles, combat log, console */
	public static Font getDefaultLabelFont()
	{
		return createFont(Font.SANS_SERIF, Font.BOLD, 12, 18);
	}

	/** Small title lines (copyright) and message box buttons */
	public static Font getDefaultTitleFont()
	{
		return createFont(Font.SANS_SERIF, Font.PLAIN, 11, 16);
	}

	/** Town building texts */
	public static Font getDefaultTownFont()
	{
		return createFont(Font.SANS_SERIF, Font.PLAIN, 12, 18);
	}

	/** Values and dialogue lines */
	public static Font getDefaultValueFont()
	{
		return createFont(Font.SANS_SERIF, Font.BOLD, 14, 21);
	}

	/** Enchantments in loot tips */
	public static Font getDefaultEnchantFont()
	{
		return createFont(Font.SANS_SERIF, Font.ITALIC, 12, 18);
	}

	/** Level number of the level up banner */
	public static Font getDefaultLevelFont()
	{
		return createFont(Font.SERIF, Font.BOLD, 28, 42);
	}

	/** Descriptions of items, spells and talents */
	public static Font getDefaultDescFont()
	{
		return createFont(Font.SANS_SERIF, Font.PLAIN, 12, 18);
	}

	/** Highscores and terms; a line is 22 (33) pixels high, the scroll increment of those screens */
	public static Font getDefaultScoreFont()
	{
		return createFont(Font.SANS_SERIF, Font.PLAIN, 18, 27);
	}

	/** Headings of the ability and talent popups */
	public static Font getDefaultPopupFont()
	{
		return createFont(Font.SANS_SERIF, Font.BOLD, 18, 27);
	}

	/** Item properties in loot tips */
	public static Font getDefaultLootTipFont()
	{
		return createFont(Font.SANS_SERIF, Font.PLAIN, 12, 18);
	}

	/** Licence line of the login screen */
	public static Font getDefaultLicenseFont()
	{
		return createFont(Font.SANS_SERIF, Font.PLAIN, 11, 16);
	}

	/** Floating combat texts */
	public static Font getDefaultCombatFont()
	{
		return createFont(Font.SANS_SERIF, Font.BOLD, 16, 24);
	}
}
