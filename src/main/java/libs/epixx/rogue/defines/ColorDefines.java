package libs.epixx.rogue.defines;

import java.awt.Color;

/**
 * Defines the colors of the user interface
 */
public class ColorDefines
{
	/** Text colors; orange is the amber of the label color tag $0 */
	public static final Color ORANGE_TEXT_COLOR = new Color(223, 159, 0);
	public static final Color WHITE_TEXT_COLOR = new Color(255, 255, 255);
	public static final Color DESC_COLOR = new Color(191, 191, 191);
	public static final Color GREEN_TEXT_COLOR = new Color(0, 255, 0);
	public static final Color RED_TEXT_COLOR = new Color(255, 63, 63);
	public static final Color ENCHANT_TEXT_COLOR = new Color(127, 159, 255);
	public static final Color POISON_TEXT_COLOR = new Color(127, 223, 63);
	public static final Color LEVEL_UP_TEXT_COLOR = new Color(255, 223, 63);
	public static final Color GOLD_COLOR = new Color(255, 215, 0);

	/** Darkness of unseen map parts, blindness and text shadows */
	public static final Color OVERLAY_COLOR = new Color(0, 0, 0);

	/** Solid background when no background image is available */
	public static final Color BACKGROUND_COLOR = new Color(16, 12, 10);

	/** Item and tile grids: allowed (green), neutral (gray) and refused (red) */
	public static final Color GREEN_FILL_COLOR = new Color(0, 255, 0, 40);
	public static final Color GREEN_GRID_COLOR = new Color(0, 255, 0, 80);
	public static final Color GREEN_EDGE_COLOR = new Color(0, 255, 0, 160);
	public static final Color GRAY_FILL_COLOR = new Color(127, 127, 127, 40);
	public static final Color GRAY_GRID_COLOR = new Color(127, 127, 127, 80);
	public static final Color GRAY_EDGE_COLOR = new Color(191, 191, 191, 160);
	public static final Color RED_FILL_COLOR = new Color(255, 63, 63, 40);
	public static final Color RED_GRID_COLOR = new Color(255, 63, 63, 80);
	public static final Color RED_EDGE_COLOR = new Color(255, 63, 63, 160);

	/** Map editor: grid, selected tiles and the select (green) and deselect (red) rectangles */
	public static final Color GRID_COLOR = new Color(255, 255, 255, 32);
	public static final Color SELECTION_COLOR = new Color(255, 255, 255, 64);
	public static final Color GREEN_SELECT_COLOR = new Color(0, 255, 0, 64);
	public static final Color RED_SELECT_COLOR = new Color(255, 0, 0, 64);

	/** Frame of a pressed action bar slot */
	public static final Color OUTER_HILITE_COLOR = new Color(223, 159, 0);
	public static final Color INNER_HILITE_COLOR = new Color(255, 223, 127);

	/** Loot tip box */
	public static final Color LOOT_TIP_FILL_COLOR = new Color(0, 0, 0, 208);
	public static final Color LOOT_TIP_BORDER_COLOR = new Color(223, 159, 0);
}
