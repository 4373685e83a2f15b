/*
 * Shows one line of player status chosen by type: hunger level, thirst level or experience. It
 * listens to the player only while visible, and a creature event refreshes the text only when its
 * ID matches this label's type.
 */
package libs.epixx.rogue.animations;

import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.CreatureListener;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Hunger;
import libs.epixx.rogue.logic.Thirst;

public class StatusAnimation extends LabelAnimation implements CreatureListener {
	// ***** Static Methods and Members *****

	public static final int HUNGER_LEVEL = 1;
	public static final int THIRST_LEVEL = 2;
	public static final int EXPERIENCE = 3;
	/**
	 * Colour code per hunger or thirst level, read as COLORS[level]; a level must be 0 to 7 here
	 * and also valid for the matching level-name array.
	 */
	private static final int[] COLORS = new int[]{1, 0, 6, 6, 6, 0, 1, 1};

	private static final int getLabelWidth() {
		return ImageDefines.isHighResolution() ? 300 : 200;
	}

	// ***** Instance Methods and Members *****
	private int type;

	/**
	 * type should be one of the three constants; any other value makes updateValue leave the text
	 * unchanged while a player exists.
	 */
	public StatusAnimation(int type, int x, int y, int width, int height) throws Exception {
		super(x, y, width, height, "StatusAnimation");
		setFont(FontDefines.getDefaultLabelFont());
		setAlign(1);
		this.type = type;
	}

	// ***** Animation Method *****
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

	private void updateValue() {
		Player player = Singletons.player;
		if(player != null) {
			switch(type) {
				case HUNGER_LEVEL: {
					int level = player.getHungerLevel();
					// The text starts with "$" and the colour digit, e.g. level 2 gives "$6"
					// followed by that hunger level's name.
					setText("$" + StatusAnimation.COLORS[level] + Hunger.HUNGER_LEVELS[level]);
					break;
				}
				case THIRST_LEVEL: {
					int level = player.getThirstLevel();
					setText("$" + StatusAnimation.COLORS[level] + Thirst.THIRST_LEVELS[level]);
					break;
				}
				case EXPERIENCE: {
					// At the maximum level there is no next threshold, so the line shows "Maxed
					// Out" instead of experience over next level.
					if(player.getLevel() == Experience.MAX_LEVEL)
						setText("$6(Level " + player.getLevel() + ") Exp: Maxed Out");
					else
						setText("$6(Level " + player.getLevel() + ") Exp: " + player.getExperience() + " / " + player.getNextLevel());
					break;
				}
			}
		} else
			setText("");
	}

	// ***** CreatureListener method *****
	public void handleCreatureEvent(CreatureEvent event) {
		// Event ID 3 refreshes hunger labels, 4 thirst labels and 15 experience labels; other IDs
		// and mismatched types are ignored.
		switch(event.getID()) {
			case 3:
				if(type == HUNGER_LEVEL)
					updateValue();
				break;
			case 4:
				if(type == THIRST_LEVEL)
					updateValue();
				break;
			case 15:
				if(type == EXPERIENCE)
					updateValue();
				break;
		}
	}
}
