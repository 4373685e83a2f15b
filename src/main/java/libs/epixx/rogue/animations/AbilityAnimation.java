/*
 * Shows one of the player's four ability scores as a clickable window with a fixed name label and
 * a value label, and shows a tooltip describing the ability while hovered. The ability index given
 * at construction picks the name text, the Player getters read in updateValue and the tooltip
 * text. Values come from Singletons.player, which has this window as a creature listener only
 * while it is visible, so showing it refreshes the value and hiding it stops updates. Hover state
 * switches the value label between a modified / base pair and the modified score's offset from 7.
 */
package libs.epixx.rogue.animations;

import java.awt.Color;
import java.awt.event.MouseEvent;

import libs.epixx.gfx.MouseCursor;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.CreatureListener;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.interfaces.Singletons;

public class AbilityAnimation extends WindowAnimation implements CreatureListener {
	
	/**
	 * Index 0 to 3 as listed in the constructor; any other value leaves out the name label, and
	 * updateValue and getToolTip do nothing for it.
	 */
	private int ability;
	
	private LabelAnimation value;
	/**
	 * Set on MOUSE_ENTERED and cleared on MOUSE_EXITED; setValue reads it to choose which format
	 * to render.
	 */
	private boolean mouseOver;
	
	public static final int getWindowWidth() {
		if (ImageDefines.isHighResolution()) return 186;
		else return 128;
	}
	
	public static final int getWindowHeight() {
		if (ImageDefines.isHighResolution()) return 64;
		else return 48;
	}
	
	public AbilityAnimation(int ability, int x, int y) throws Exception {
		super(ImageDefines.getDefaultWindowPath(), x, y, getWindowWidth(), getWindowHeight(), "AbilityAnimation");
		this.ability = ability;
		setClickable(true);
		
		// 0 = strength, 1 = agility, 2 = stamina, 3 = charisma
		String text = null;
		switch (ability) {
		case 0:
			text = "STR:";
			break;
		case 1:
			text = "AGI:";
			break;
		case 2:
			text = "STA:";
			break;
		case 3:
			text = "CHA:";
			break;
		}
		
		if (text != null) {
			LabelAnimation label = null;
			if (ImageDefines.isHighResolution()) {
				label = new LabelAnimation(16, 13, 75, 36);
			}
			else {
				label = new LabelAnimation(14, 11, 50, 24);
			}
			label.setFont(FontDefines.getDefaultValueFont());
			label.setVisible(true);
			label.setText(text);
			addChild(label);
		}
		
		if (ImageDefines.isHighResolution()) {
			value = new LabelAnimation(85, 13, 85, 35);
		}
		else {
			value = new LabelAnimation(60, 11, 55, 24);
		}
		value.setAlign(1);
		value.setFont(FontDefines.getDefaultValueFont());
		value.setColor(Color.white);
		value.setVisible(true);
		addChild(value);
		
		// Seeds the label with "0 / 0" before any player data is read; mouseOver is still false
		// and the arguments are equal, so the plain branch runs.
		setValue(0, 0);
	}
	
	public MouseCursor getCursor() {
		if (gfx.getMouseCursor() != gfx.getDefaultCursor()) return gfx.getMouseCursor();
		else return null;
	}
	
	/**
	 * mods is the modified score and base the unmodified one; "$2" is prefixed when mods exceeds
	 * base and "$1" when it falls below. Hovered, only the modified score is shown as an offset
	 * from 7; otherwise both are shown, e.g. mods 9 and base 8 gives "$29$7 / 8".
	 */
	public void setValue(int mods, int base) {
		if (mouseOver) {
			if (mods > base) {
				value.setText("$2" + getModifierString(mods));
			}
			else if (mods < base) {
				value.setText("$1" + getModifierString(mods));
			}
			else {
				value.setText(getModifierString(mods));
			}
		}
		else {
			if (mods > base) {
				value.setText("$2" + mods + "$7 / " + base);
			}
			else if (mods < base) {
				value.setText("$1" + mods + "$7 / " + base);
			}
			else {
				value.setText(mods + " / " + base);
			}
		}
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Subscribing when shown and unsubscribing when hidden keeps a hidden window from reacting
		// to player events; updateValue runs right after subscribing because changes made while
		// hidden were missed. With no player set, neither happens.
		if (visible) {
			if (Singletons.player != null) {
				Singletons.player.addCreatureListener(this);
				updateValue();
			}
		}
		else {
			if (Singletons.player != null) {
				Singletons.player.removeCreatureListener(this);
			}
		}
	}
	
	/**
	 * Maps the ability index to the matching modified and base Player getters; returns without
	 * change when no player exists.
	 */
	private void updateValue() {
		Player player = Singletons.player;
		if (player == null) return;
		switch (ability) {
		case 0:
			setValue(player.getModifiedStrength(), player.getStrength());
			break;
		case 1:
			setValue(player.getModifiedAgility(), player.getAgility());
			break;
		case 2:
			setValue(player.getModifiedStamina(), player.getStamina());
			break;
		case 3:
			setValue(player.getModifiedCharisma(), player.getCharisma());
			break;			
		}
	}
	
	/**
	 * Expresses a score as its offset from 7: 10 gives "+3", 5 gives "-2" and 7 gives "+0".
	 */
	private String getModifierString(int value) {
		if (value < 7) return "-" + (7 - value);
		else if (value > 7) return "+" + (value - 7);
		else return "+0";
	}
	
	private String getToolTip() {
		switch (ability) {
		case 0:
			return "Strength measures your physical power. Strength modifier applies to melee to-hit rolls, melee damage rolls, thrown weapon damage rolls, block modifier, break checks, snare checks, climb checks, and intimidation checks.";
		case 1:
			return "Agility measures your reflexes and balance. Agility modifier applies to ranged to-hit rolls, ranged damage rolls, thrown weapon to-hit rolls, melee to-hit and damage rolls with small and medium weapons (when used two-handedly), dodge modifier, parry modifier, disarm trap checks, pick lock checks, sneak checks and jump checks.";
		case 2:
			return "Stamina measures your physical endurance. Stamina modifier applies to spell to-hit rolls with destructive and or offensive spells, mental checks, search checks, health points, energy points, as well as health and energy regeneration checks.";
		case 3:
			return "Charisma measures your force of personality. Charisma modifier applies to spell to-hit rolls with restorative and or defensive spells, persuasion checks, merchant prices, and may open special conversation options with NPC's.";
		}
		return null;
	}
	
	/* Implementation of the CreatureListener interface */
	public void handleCreatureEvent(CreatureEvent c) {
		// Only these event ids trigger a refresh; all others are ignored.
		switch (c.getID()) {
		case 5:
		case 6:
		case 7:
		case 8:
		case 17:
		case 18:
		case 29:
			updateValue();
			break;
		}
	}
	
	public void handleMouseEvent(MouseEvent m) {
		switch (m.getID()) {
		case MouseEvent.MOUSE_ENTERED:
			Singletons.gameAnimation.clearMouseCursors();
			Singletons.townAnimation.clearMouseCursors();
			// mouseOver must be set before updateValue so the value is re-rendered in the hover
			// format.
			mouseOver = true;
			updateValue();
			Singletons.tooltip.setText(getToolTip());
		// No break above: entering falls through to this positioning code, so the tooltip appears
		// at once rather than after the first move.
		case MouseEvent.MOUSE_MOVED:
			int w = Singletons.tooltip.getContentWidth();
			int h = Singletons.tooltip.getContentHeight();
			// Centres the tooltip horizontally on the pointer in absolute coordinates and clamps
			// the left edge at 0; e.g. a pointer at absolute x 50 with a 200-wide tooltip gives
			// -50, clamped to 0. The top sits the tooltip height plus 10 pixels above the pointer
			// and is not clamped.
			int left = getAbsoluteX() + m.getX() - w / 2;
			if (left < 0) left = 0;
			int top = getAbsoluteY() + m.getY() - h - 10;
			Singletons.tooltip.setLocation(left, top);
			Singletons.tooltip.setVisible(true);
			break;
		case MouseEvent.MOUSE_EXITED:
			Singletons.tooltip.setVisible(false);
			// Resetting mouseOver before updateValue returns the label to the modified / base
			// format.
			mouseOver = false;
			updateValue();
			break;
		}
	}

}
