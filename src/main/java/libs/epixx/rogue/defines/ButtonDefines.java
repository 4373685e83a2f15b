/*
 * Builds ready-to-show interface widgets: each public factory constructs an animation from a skin
 * image path that ImageDefines resolves for the current tile size, gives it a font from
 * FontDefines, sets its text or title and makes it visible before returning it. Paths and font
 * sizes are looked up again on every call, so widgets built before and after
 * ImageDefines.TILE_WIDTH changes get different skins and sizes. createLabel is shared by the
 * title and label factories, and the mixed field starts from the selection field factory.
 */
package libs.epixx.rogue.defines;

import java.awt.Font;
import java.awt.event.ActionListener;

import libs.epixx.gfx.FontManager;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.SelectionFieldAnimation;
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.gfx.animations.ValueFieldAnimation;

/**
 * Creates the widgets with the default skin and fonts
 */
public class ButtonDefines
{
	/** Check box, 4 rows */
	private static String getCheckBoxPath()
	{
		// The path is computed on each call, so it follows whichever resolution is current at that
		// moment, under images/32x32/ or images/48x48/.
		return ImageDefines.getImagePath("interface/defaultCheckBox.png");
	}

	/** Selection field, 3 rows by 3 columns (left arrow, middle, right arrow) */
	private static String getSelectionFieldPath()
	{
		return ImageDefines.getImagePath("interface/defaultSelectionField.png");
	}

	/** Value field, 3 rows by 3 columns (left arrow, middle, right arrow) */
	private static String getValueFieldPath()
	{
		return ImageDefines.getImagePath("interface/defaultValueField.png");
	}

	/**
	 * Helper function to create a centered label exactly as high as its font
	 */
	private static LabelAnimation createLabel(String text, int x, int y, int width, Font font) throws Exception
	{
		// The height is the font's maximum height, kept at 1 or more so that a zero from
		// getMaxHeight never gives a label with no height.
		LabelAnimation label = new LabelAnimation(x, y, width, Math.max(1, FontManager.getMaxHeight(font)));
		label.setFont(font);
		label.setAlign(LabelAnimation.ALIGN_CENTER);
		label.setText(text);
		label.setVisible(true);
		return label;
	}

	public static ButtonAnimation createDefaultButton(String title, int x, int y, int width, ActionListener listener) throws Exception
	{
		ButtonAnimation button = new ButtonAnimation(ImageDefines.getDefaultButtonPath(), x, y, width, listener);
		button.setFont(FontDefines.getDefaultLabelFont());
		button.setText(title);
		button.setVisible(true);
		return button;
	}

	public static LabelAnimation createDefaultTitle(String title, int x, int y, int width) throws Exception
	{
		return createLabel(title, x, y, width, FontDefines.getDefaultTitleFont());
	}

	public static LabelAnimation createDefaultLabel(String text, int x, int y, int width) throws Exception
	{
		return createLabel(text, x, y, width, FontDefines.getDefaultLabelFont());
	}

	public static SelectionFieldAnimation createDefaultSelectionField(String title, int x, int y, int width, ActionListener listener) throws Exception
	{
		SelectionFieldAnimation field = new SelectionFieldAnimation(getSelectionFieldPath(), x, y, width, listener);
		field.setFont(FontDefines.getDefaultLabelFont());
		field.setTitle(title);
		field.setVisible(true);
		return field;
	}

	/** A selection field whose title is plain white text, e.g. the trade categories */
	public static SelectionFieldAnimation createDefaultMixedField(String title, int x, int y, int width, ActionListener listener) throws Exception
	{
		// Starts from the finished selection field, already visible with the label font and the
		// title, then swaps in the town font and white text; in the 32x32 layout both fonts are 12
		// points, the town one plain instead of bold.
		SelectionFieldAnimation field = createDefaultSelectionField(title, x, y, width, listener);
		field.setFont(FontDefines.getDefaultTownFont());
		field.setColor(ColorDefines.WHITE_TEXT_COLOR);
		return field;
	}

	public static TextFieldAnimation createDefaultTextField(String text, int x, int y, int width, ActionListener listener) throws Exception
	{
		TextFieldAnimation field = new TextFieldAnimation(ImageDefines.getDefaultTextFieldPath(), x, y, width, listener);
		field.setFont(FontDefines.getDefaultLabelFont());
		// Only the 48x48 layout gets the 20 by 16 margin; at 32x32 whatever margin the
		// TextFieldAnimation constructor sets stays.
		if (ImageDefines.isHighResolution())
		{
			field.setMargin(20, 16);
		}
		field.setText(text);
		field.setVisible(true);
		return field;
	}

	public static ValueFieldAnimation createDefaultValueField(int x, int y, int width, ActionListener listener) throws Exception
	{
		// No title or text is set here, only the bold value font of 14 points, or 21 in the 48x48
		// layout.
		ValueFieldAnimation field = new ValueFieldAnimation(getValueFieldPath(), x, y, width, listener);
		field.setFont(FontDefines.getDefaultValueFont());
		field.setVisible(true);
		return field;
	}

	public static CheckBoxAnimation createDefaultCheckBox(String title, int x, int y, int width, ActionListener listener) throws Exception
	{
		CheckBoxAnimation box = new CheckBoxAnimation(getCheckBoxPath(), x, y, width, listener);
		box.setFont(FontDefines.getDefaultLabelFont());
		box.setTitle(title);
		box.setVisible(true);
		return box;
	}
}
