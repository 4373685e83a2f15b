/*
 * Shows one of six player resistances as an icon plus a "current / maximum" label inside a
 * clickable window, and keeps it in step with the player. Showing the window registers it as a
 * creature listener on the player and refreshes the label; hiding it unregisters it. Creature
 * events with certain IDs call updateValue, which reads the player's modified resistance pair, may
 * set a heritage flag once a threshold is reached, and writes the text through setValue. Mouse
 * enter and move place a shared tooltip above the cursor, and exit hides it.
 */
package libs.epixx.rogue.animations;

import java.awt.Color;
import java.awt.event.MouseEvent;

import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.CreatureListener;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.Singletons;

public class ResistanceAnimation extends WindowAnimation implements CreatureListener {
	/**
	 * Window size follows the resolution: 137x64 in high resolution, 96x48 otherwise, and the
	 * constructor passes these to the base window.
	 */
	public static final int getWindowWidth() { return ImageDefines.isHighResolution() ? 137 : 96; }
	public static final int getWindowHeight() { return ImageDefines.isHighResolution() ? 64 : 48; }

	/**
	 * Resistance index from the constructor, fixed for the life of the window; it picks both the
	 * icon and which player values updateValue reads.
	 */
	private int resistance;
	private ImageAnimation image;
	private LabelAnimation value;

	public ResistanceAnimation(int resistance, int x, int y) throws Exception {
		super(ImageDefines.getDefaultWindowPath(), x, y, ResistanceAnimation.getWindowWidth(), ResistanceAnimation.getWindowHeight(), "ResistanceAnimation");
		this.resistance = resistance;
		setClickable(true);

		// 0 physical, 1 disease, 2 poison, 3 fire, 4 frost, 5 shock
		String imagePath = null;
		// An index outside 0 to 5 leaves imagePath null, so the window gets no icon but still gets
		// its label.
		switch(resistance) {
			case 0: imagePath = ImageDefines.getImagePath("interface/physicalResistance.png"); break;
			case 1: imagePath = ImageDefines.getImagePath("interface/diseaseResistance.png"); break;
			case 2: imagePath = ImageDefines.getImagePath("interface/poisonResistance.png"); break;
			case 3: imagePath = ImageDefines.getImagePath("interface/fireResistance.png"); break;
			case 4: imagePath = ImageDefines.getImagePath("interface/frostResistance.png"); break;
			case 5: imagePath = ImageDefines.getImagePath("interface/shockResistance.png"); break;
		}

		if(imagePath != null) {
			if(ImageDefines.isHighResolution())
				image = new ImageAnimation(imagePath, 15, 1);
			else
				image = new ImageAnimation(imagePath, 12, 4);
			image.setVisible(true);
			addChild(image);
		}

		if(ImageDefines.isHighResolution())
			value = new LabelAnimation(17, 13, 103, 36);
		else
			value = new LabelAnimation(13, 11, 70, 24);
		value.setAlign(1);
		value.setFont(FontDefines.getDefaultValueFont());
		value.setColor(Color.white);
		value.setVisible(true);
		addChild(value);
		// Starts at "0 / 0" until the window is shown and updateValue can read real values from
		// the player.
		setValue(0, 0);
	}

    public void setValue(int current, int maximum) {
		value.setText(current + " / " + maximum);
    }

	/**
	 * Listener registration is tied to visibility, so a hidden window receives no creature events;
	 * with no player set, showing keeps the previous text.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		if(b) {
			if(Singletons.player != null) {
				Singletons.player.addCreatureListener(this);
				updateValue();
			}
		} else {
			if(Singletons.player != null)
				Singletons.player.removeCreatureListener(this);
		}
	}

	/**
	 * Each case shows the modified resistance for argument true as the first number and for false
	 * as the second; with no player nothing changes.
	 */
	private void updateValue() {
		switch (resistance) {
			case 0: {
				if (Singletons.player != null)
					setValue(Singletons.player.getModifiedPhysicalResistance(true), Singletons.player.getModifiedPhysicalResistance(false));
				break;
			}
			case 1: {
				if (Singletons.player != null) {
					// Set the heritage flag once the player reaches 10 disease resistance
					int right = Singletons.player.getModifiedDiseaseResistance(true);
					int left = Singletons.player.getModifiedDiseaseResistance(false);
					if ((right >= 10 || left >= 10) && (!Singletons.keyConfig.getHeritage(524288))) {
						Singletons.keyConfig.setHeritage(524288, true);
						// The pair is read again after setting the flag so the label shows any
						// change the flag makes to the modified values.
						right = Singletons.player.getModifiedDiseaseResistance(true);
						left = Singletons.player.getModifiedDiseaseResistance(false);
					}

					setValue(right, left);
				}
				break;
			}
			case 2: {
				if (Singletons.player != null) {
					// Set the heritage flag once the player reaches 10 poison resistance
					int right = Singletons.player.getModifiedPoisonResistance(true);
					int left = Singletons.player.getModifiedPoisonResistance(false);
					if ((right >= 10 || left >= 10) && (!Singletons.keyConfig.getHeritage(262144))) {
						Singletons.keyConfig.setHeritage(262144, true);
						right = Singletons.player.getModifiedPoisonResistance(true);
						left = Singletons.player.getModifiedPoisonResistance(false);
					}

					setValue(right, left);
				}

				break;
			}
			case 3: {
				if (Singletons.player != null) {
					// Set the heritage flag once the player reaches 15 fire resistance
					int right = Singletons.player.getModifiedFireResistance(true);
					int left = Singletons.player.getModifiedFireResistance(false);
					// Example: with fire values 16 and 9 and the flag unset, 16 >= 15 sets the
					// flag, the pair is re-read, and the label reads "16 / 9" unless the re-read
					// differs; once the flag is set this block is skipped.
					if ((right >= 15 || left >= 15) && (!Singletons.keyConfig.getHeritage(32768))) {
						Singletons.keyConfig.setHeritage(32768, true);
						right = Singletons.player.getModifiedFireResistance(true);
						left = Singletons.player.getModifiedFireResistance(false);
					}

					setValue(right, left);
				}

				break;
			}
			case 4: {
				if (Singletons.player != null) {
					// Set the heritage flag once the player reaches 15 frost resistance
					int right = Singletons.player.getModifiedFrostResistance(true);
					int left = Singletons.player.getModifiedFrostResistance(false);
					if ((right >= 15 || left >= 15) && (!Singletons.keyConfig.getHeritage(65536))) {
						Singletons.keyConfig.setHeritage(65536, true);
						right = Singletons.player.getModifiedFrostResistance(true);
						left = Singletons.player.getModifiedFrostResistance(false);
					}

					setValue(right, left);
				}

				break;
			}
			case 5: {
				if (Singletons.player != null) {
					// Set the heritage flag once the player reaches 15 shock resistance
					int right = Singletons.player.getModifiedShockResistance(true);
					int left = Singletons.player.getModifiedShockResistance(false);
					if ((right >= 15 || left >= 15) && (!Singletons.keyConfig.getHeritage(131072))) {
						Singletons.keyConfig.setHeritage(131072, true);
						right = Singletons.player.getModifiedShockResistance(true);
						left = Singletons.player.getModifiedShockResistance(false);
					}

					setValue(right, left);
				}

				break;
			}
		}
	}

	private String getToolTip() {
		return "These are the six resistances from left to right: Physical, Fire, Frost, Shock, Poison and Disease. The left value indicates resistance against critical hits (head) and the right value indicates resistance against regular hits (body). Besides having different hit location, critical hits will also confuse you. The duration of the confusion effect may be halved by using a closed helmet or by becoming completely immune through other means.";
	}

	/**
	 * Only the listed event IDs refresh the label; all other IDs are ignored.
	 */
	public void handleCreatureEvent(CreatureEvent e) {
		switch(e.getID()) {
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 17:
			case 18: updateValue(); break;
		}
	}

	public void handleMouseEvent(MouseEvent e) {
		switch(e.getID()) {
			case MouseEvent.MOUSE_EXITED: Singletons.tooltip.setVisible(false); break;
			// No break here: entering sets the tooltip text and then falls through to the move
			// case, so the tooltip is positioned and shown at once.
			case MouseEvent.MOUSE_ENTERED: {
				Singletons.gameAnimation.clearMouseCursors();
				Singletons.townAnimation.clearMouseCursors();
				Singletons.tooltip.setText(getToolTip());
			}
			case MouseEvent.MOUSE_MOVED: {
				int width = Singletons.tooltip.getContentWidth();
				int height = Singletons.tooltip.getContentHeight();
				// Centres the tooltip on the cursor with its bottom 10 pixels above it; e.g.
				// window at (100, 50), cursor at (20, 10), content 200x40 gives x = 100 + 20 - 100
				// = 20 and y = 50 + 10 - 40 - 10 = 10.
				int x = getAbsoluteX() + e.getX() - (width / 2);
				int y = getAbsoluteY() + e.getY() - height - 10;
				Singletons.tooltip.setLocation(x, y);
				Singletons.tooltip.setVisible(true);
				break;
			}
		}
	}
}
