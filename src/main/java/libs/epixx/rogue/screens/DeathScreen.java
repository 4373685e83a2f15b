/*
 * Builds and drives the screen shown after the player dies, with two modes laid over one layered
 * root animation. setVisible(true) fills a scrolling text area with a summary read from
 * Singletons.player and shows the "Rest in peace" button. showHighscores swaps in a high score
 * list, a banner and a "Journey onward" button placed on the same spot. Button clicks become
 * numeric codes passed to Singletons.client, and focus traversal moves between the logout button
 * and whichever of the other two buttons is visible. Scrolling keys go to whichever text area is
 * showing, and the score field is filled only while the summary is built.
 */
package libs.epixx.rogue.screens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.InputListener;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.ViewportAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Potions;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;

/**
 * A class that provides the player death screen.
 */
public class DeathScreen implements ActionListener, InputListener, ScreenInterface {
	
	/** The root animation of this death screen component. */
	private LayerAnimation screenRoot;
	
	/** The "Logout" button. */
	private ButtonAnimation logoutButton;
	
	/** The "Rest in peace" button. */
	private ButtonAnimation deleteButton;
	
	/** The text area component. */
	private TextAreaAnimation textArea;
	
	/** The "Journey onward" button. */
	private ButtonAnimation onwardButton;
	
	/** The highscore area component. */
	private TextAreaAnimation highscoreArea;
	
	/** The highscore banner component. */
	private ImageAnimation highscoreBanner;
	
	/** Score. */
	private int score;
	
	/**
	 * Returns the root animation of this component.
	 * 
	 * @return The root animation of this death screen component.
	 */
	public Animation getScreenRoot() {
		return screenRoot;
	}
	
	/**
	 * Returns, if this component is visible.
	 * 
	 * @return true    If this component is visible.
	 */
	public boolean isVisible() {
		return screenRoot.isVisible();
	}
	
	/**
	 * Returns, if this component is enabled.
	 * 
	 * @return true    If this component is enabled.
	 */
	public boolean isEnabled() {
		return screenRoot.isEnabled();
	}
	
	/**
	 * Returns the score value of the player.
	 * 
	 * @return The score value.
	 */
	public int getScore() {
		// This is the value stored the last time the summary was built. It stays 0 until then, and
		// it keeps its old value if a later build finds no player.
		return this.score;
	}
	
	/**
	 * Sets the visibility of this component.
	 * 
	 * @param visible    true to make this component visible
	 */
	public void setVisible(boolean visible) {
		// Each show restores the summary mode, undoing what showHighscores changed. It also
		// re-enables the logout and delete buttons, which disable themselves when clicked.
		screenRoot.setVisible(visible);
		if (visible == true) {
			textArea.setVisible(true);
			logoutButton.setEnabled(true);
			deleteButton.setVisible(true);
			deleteButton.setEnabled(true);
			onwardButton.setVisible(false);
			highscoreArea.setVisible(false);
			highscoreBanner.setVisible(false);
			// Opacity is reset here because setEnabled(false) may have left the root at half
			// opacity.
			screenRoot.setOpacity(1.0d);
			textArea.setViewportY(0);
			// Building the text also stores the score, so getScore is current only after this
			// call. When there is no player, the text passed here is null.
			textArea.setText(createSummaryString());
			Singletons.client.requestFocus(deleteButton);
		}
		// Enabled state follows visibility, so hiding the screen also disables its input.
		screenRoot.setEnabled(visible, true);
	}
	
	/**
	 * Sets the state of this component.
	 * 
	 * @param enabled    true to make this component enabled
	 */
	public void setEnabled(boolean enabled) {
		screenRoot.setEnabled(enabled, true);
		// A disabled screen stays visible but is drawn at half opacity.
		if (enabled == true) screenRoot.setOpacity(1.0d);
		else screenRoot.setOpacity(0.5d);
	}

	/* 
	 * Creates a string containing summarizing data about the dead player.
	 * 
	 * @return The summary string for output in the text area component.
	 */
	private String createSummaryString() {
		// This stays null when Singletons.player is null. Otherwise one text is built with
		// sections for the epitaph, score, abilities, resistances, equipment and inventory. The
		// spells, talents and knowledge sections are added only when they are not empty.
		String summary = null;
		Player player = Singletons.player;
		if (player != null) {
			String pronoun = Singletons.getPronounString(0, true);
			Singletons.getPronounString(1, true);
			String possessive = Singletons.getPronounString(1, false);
			String gender = Singletons.getPronounString(2, false);
			String talent = "";
			// The adjective depends on how many talents are known. Counts 1 to 7 map to a rising
			// scale, and any other count, 0 included, gives "zero talent." For example, 3 known
			// talents gives "limited talent."
			switch (player.getNumberOfKnownTalents()) {
				case (1):	talent += "negligible talent."; break;
				case (2):	talent += "trivial talent."; break;
				case (3):	talent += "limited talent."; break;
				case (4):	talent += "equitable talent."; break;
				case (5):	talent += "considerable talent."; break;
				case (6):	talent += "remarkable talent."; break;
				case (7):	talent += "extraordinary talent."; break;
				default:	talent += "zero talent.";
			}
			// The gold total adds getCombinedGoldCoins to statistic 3. The turn count is read from
			// statistic 0.
			int coins = player.getCombinedGoldCoins() + 
							player.getStatistic(3);
			int turns = player.getStatistic(0);
			// This stores the score in the field that getScore returns.
			score = player.getScore();
			String death = player.getCauseOfDeath();
			// When no cause of death is recorded, a fixed sentence is used in its place.
			if (death == null) death = Singletons.getPronounString(0, true) + 
										" died of, well, nobody really knows why.";
			summary = "Here lies " + player.getUnmodifiedName() + ", " + gender + " of " + talent + "\n\n" +
						death + " " + pronoun + " managed to hoard a total of " + coins + " gold coins during " +
						"those " + turns + " turns " + possessive + " adventure lasted.\n";
			summary += "\nSCORE: " + score + "\n";
			// Each ability is printed as the modified value followed by the plain one. Each
			// resistance getter is called first with true, then with false.
			summary += "\nABILITIES:\n" +
						"- Str: " + player.getModifiedStrength() + " / " + player.getStrength() + " | " +
						"Agi: " + player.getModifiedAgility() + " / " + player.getAgility() + " | " +
						"Sta: " + player.getModifiedStamina() + " / " + player.getStamina() + " | " +
						"Cha: " + player.getModifiedCharisma() + " / " + player.getCharisma() + "\n";
			summary += "\nRESISTANCES:\n" +
						"- Ph: " + player.getModifiedPhysicalResistance(true) + " / " + player.getModifiedPhysicalResistance(false) + " | " +
						"Fi: " + player.getModifiedFireResistance(true) + " / " + player.getModifiedFireResistance(false) + " | " +
						"Fr: " + player.getModifiedFrostResistance(true) + " / " + player.getModifiedFrostResistance(false) + " | " +
						"Sh: " + player.getModifiedShockResistance(true) + " / " + player.getModifiedShockResistance(false) + " | " +
						"Po: " + player.getModifiedPoisonResistance(true) + " / " + player.getModifiedPoisonResistance(false) + " | " +
						"Di: " + player.getModifiedDiseaseResistance(true) + " / " + player.getModifiedDiseaseResistance(false) + "\n";
			summary += "\nEQUIPMENT:\n";
			// The loop checks equipment slots 0 to 8 and skips empty ones.
			for (int i = 0; i < 9; i++) {
				Item equipment = player.getEquippedItem(i);
				if (equipment != null) {
					// setIdentified(true) is called on each listed item before its name is read.
					equipment.setIdentified(true);
					// Only Enchantable items that report being enchanted get the "(Enchanted)"
					// suffix.
					if (equipment instanceof Enchantable && ((Enchantable)equipment).isEnchanted() == true)
						summary += "- " + equipment.getName() + " (Enchanted)\n";
					else summary += "- " + equipment.getName() + "\n";
				}
			}
			summary += "\nINVENTORY:\n";
			ItemArray inventory = player.getItemArray();
			int number = inventory.getItemCount();
			for (int i = 0; i < number; i++) {
				Item item = inventory.getItem(i);
				// Null entries and Coin items are left out of the inventory list.
				if (item != null && item instanceof Coin == false) {
					item.setIdentified(true);
					if (item instanceof Enchantable && ((Enchantable)item).isEnchanted() == true)
						summary += "- " + item.getName() + " (Enchanted)\n";
					else summary += "- " + item.getName() + "\n";
				}
			}
			if (player.getNumberOfKnownSpells() > 0) {
				summary += "\nSPELLS:\n";
				// Spell index i is tested with the mask BitDefines.BITS[i]. The name is looked up
				// with that same mask, so the list follows index order.
				for (int i = 0; i < Spells.ENTRIES; i++) {
					int mask = BitDefines.BITS[i];
					if (player.isSpellKnown(mask) == true)
						summary += "- " + Spells.getName(mask) + "\n";
				}
			}
			if (player.getNumberOfKnownTalents() > 0) {
				summary += "\nTALENTS:\n";
				for (int i = 0; i < Talents.ENTRIES; i++) {
					int mask = BitDefines.BITS[i];
					if (player.isTalentKnown(mask) == true)
						summary += "- " + Talents.getName(mask) + "\n";
				}
			}
			int knowAmulets = player.getNumberOfKnownAmulets();
			int knowRings = player.getNumberOfKnownRings();
			int knowWands = player.getNumberOfKnownWands();
			int knowScrolls = player.getNumberOfKnownScrolls();
			int knowPotions = player.getNumberOfKnownPotions();
			// The KNOWLEDGE header appears only when at least one category count is above zero.
			// Each category loop is also skipped when its own count is zero.
			if (knowAmulets + knowRings + knowWands + knowScrolls + knowPotions > 0) {
				summary += "\nKNOWLEDGE:\n";
				if (knowAmulets > 0) {
					for (int i = 0; i < Amulets.ENTRIES; i++) {
						int mask = BitDefines.BITS[i];
						if (player.isAmuletKnown(mask) == true)
							summary += "- " + Amulets.getName(mask) + "\n";
					}
				}
				if (knowRings > 0) {
					for (int i = 0; i < Rings.ENTRIES; i++) {
						int mask = BitDefines.BITS[i];
						if (player.isRingKnown(mask) == true)
							summary += "- " + Rings.getName(mask) + "\n";
					}
				}
				if (knowWands > 0) {
					for (int i = 0; i < Wands.ENTRIES; i++) {
						int mask = BitDefines.BITS[i];
						if (player.isWandKnown(mask) == true)
							summary += "- " + Wands.getName(mask) + "\n";
					}
				}
				if (knowScrolls > 0) {
					for (int i = 0; i < Scrolls.ENTRIES; i++) {
						int mask = BitDefines.BITS[i];
						if (player.isScrollKnown(mask) == true)
							summary += "- " + Scrolls.getName(mask) + "\n";
					}
				}
				if (knowPotions > 0) {
					for (int i = 0; i < Potions.ENTRIES; i++) {
						int mask = BitDefines.BITS[i];
						if (player.isPotionKnown(mask) == true)
							summary += "- " + Potions.getName(mask) + "\n";
					}
				}
			}
			// The full text is also sent to Debugger.println before it is returned.
			Debugger.println(summary, 2);
		}
		return summary;
	}
	
	/**
	 * Shows highscore screen.
	 */
	public void showHighscores() {
		// Opacity is restored so the list is drawn fully even if the screen was dimmed by
		// setEnabled(false).
		screenRoot.setOpacity(1.0d);
		String highscores = "";
		// Reads the number of stored entries from the key configuration and joins each non-null
		// entry with a newline. An empty store gives an empty text.
		int number = Singletons.keyConfig.getHighscores();
		for (int i = 0; i < number; i++) {
			String highscore = Singletons.keyConfig.getHighscore(i);
			if (highscore != null) {
				highscores += highscore + "\n";
			}
		}
		// The summary is replaced by the list and the banner. "Journey onward" replaces "Rest in
		// peace" at the same position, and the logout button is left as it was.
		textArea.setVisible(false);
		highscoreArea.setVisible(true);
		highscoreArea.setText(highscores);
		highscoreBanner.setVisible(true);
		deleteButton.setVisible(false);
		onwardButton.setVisible(true);
		onwardButton.setEnabled(true);
		Singletons.client.requestFocus(onwardButton);
	}

	/**
	 * Handles action events for this component.
	 * 
	 * @param event    The event to be processed
	 */
	public void actionPerformed(ActionEvent event) {
		// A non-null action command is treated as focus traversal, and any command other than the
		// two checked here is ignored. A null command is taken as a button click.
		if (event.getActionCommand() != null) {
			String actionCommand = event.getActionCommand();
			// Forward and backward traversal do the same thing, because only two buttons can be
			// reached. Focus moves from logout to whichever of the other two is visible, and from
			// any other source back to logout.
			if (actionCommand.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {
				if (event.getSource() == logoutButton) {
					if (deleteButton.isVisible() == true) Singletons.client.requestFocus(deleteButton);
					else Singletons.client.requestFocus(onwardButton);
				} else {
					Singletons.client.requestFocus(logoutButton);
				}
			} else
			if (actionCommand.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {
				if (event.getSource() == logoutButton) {
					if (deleteButton.isVisible() == true) Singletons.client.requestFocus(deleteButton);
					else Singletons.client.requestFocus(onwardButton);
				} else {
					Singletons.client.requestFocus(logoutButton);
				}
			}
		} else if (event.getSource() == logoutButton) {
			// Each button disables itself before reporting its code to the client, so repeated
			// clicks are ignored. setVisible(true) re-enables logout and delete, and
			// showHighscores re-enables onward.
			logoutButton.setEnabled(false);
			Singletons.client.buttonPressed(103);
		} else if (event.getSource() == deleteButton) {
			deleteButton.setEnabled(false);
			Singletons.client.buttonPressed(111);
		} else if (event.getSource() == onwardButton) {
			onwardButton.setEnabled(false);
			Singletons.client.buttonPressed(115);
		}
	}

	/**
	 * Handles key events for this component.
	 * 
	 * @param event               The event to be handled
	 * @param inputEventSource    The animation which received this input event initially; or 'null'
	 */
	public void handleKeyEvent(KeyEvent event, Animation inputEventSource) {
		// Only viewport keys are handled. They scroll the high score area while "Journey onward"
		// is visible, and the summary area otherwise.
		if (ViewportAnimation.isViewportKey(event.getKeyCode())) {
			if (onwardButton.isVisible() == true) highscoreArea.handleKeyEvent(event);
			else textArea.handleKeyEvent(event);
		}
	}

	/**
	 * Handles mouse events for this component.
	 * 
	 * @param event               The event to be handled
	 * @param inputEventSource    The animation which received this input event initially; or 'null'
	 */
	public void handleMouseEvent(MouseEvent event, Animation inputEventSource) { }

	/**
	 * Handles focus events for this component.
	 * 
	 * @param event               The event to be handled
	 * @param inputEventSource    The animation which received this input event initially; or 'null'
	 */
	public void handleFocusEvent(FocusEvent event, Animation inputEventSource) { }
	
	/**
	 * This constructor sets up the death screen panel.
	 * 
	 * @param width      The width of the client window
	 * @param height     The height of the client window
	 * @throws Exception
	 */
	public DeathScreen(int width, int height) throws Exception {
		// Create root animation.
		screenRoot = new LayerAnimation(0, 0, width, height);
		
		// Create logout button.
		if (ImageDefines.isHighResolution()) logoutButton = ButtonDefines.createDefaultButton("Logout", 0, height - 52, 300, this);
		else logoutButton = ButtonDefines.createDefaultButton("Logout", 0, height - 40, 200, this);
		// Registers this screen for the button's input events, in addition to the action listener
		// passed when the button was created.
		logoutButton.addInputListener(this);
		screenRoot.addChild(logoutButton);
		
		// Create rest in peace button.
		if (ImageDefines.isHighResolution()) deleteButton = ButtonDefines.createDefaultButton("Rest in peace", width - 300, height - 52, 300, this);
		else deleteButton = ButtonDefines.createDefaultButton("Rest in peace", width - 200, height - 40, 200, this);
		deleteButton.addInputListener(this);
		screenRoot.addChild(deleteButton);
		
		// Create journey onward button.
		if (ImageDefines.isHighResolution()) onwardButton = ButtonDefines.createDefaultButton("Journey onward", width - 300, height - 52, 300, this);
		else onwardButton = ButtonDefines.createDefaultButton("Journey onward", width - 200, height - 40, 200, this);
		// This button is placed on the exact spot of "Rest in peace". setVisible(true) and
		// showHighscores show only one of the two at a time.
		onwardButton.addInputListener(this);
		screenRoot.addChild(onwardButton);
		
		// Create parchment decoration.
		if (ImageDefines.isHighResolution()) {
			// extraSpace is how far the window height exceeds 900. It is subtracted from the top
			// and added to the frame height, so the top stays at 225 and the bottom stays 225
			// above the window bottom. For height 1000: y = 1000 - 675 - 100 = 225, and the frame
			// height is 550.
			int extraSpace = height - 900;
			WindowAnimation parchmentDecoration = new WindowAnimation(
				ImageDefines.getImagePath("interface/deathFrame.png"), 
				width / 2 - 75, height - 675 - extraSpace, 
				750, 450 + extraSpace
			);
			parchmentDecoration.setVisible(true);
			screenRoot.addChild(parchmentDecoration);
		} else {
			// The low-resolution layout uses the same scheme with a base of 600. The frame top
			// stays at 150 and its bottom stays 150 above the window bottom.
			int extraSpace = height - 600;
			WindowAnimation parchmentDecoration = new WindowAnimation(
				ImageDefines.getImagePath("interface/deathFrame.png"), 
				width / 2 - 50, height - 450 - extraSpace, 
				500, 300 + extraSpace
			);
			parchmentDecoration.setVisible(true);
			screenRoot.addChild(parchmentDecoration);
		}
		
		// Create text area.
		if (ImageDefines.isHighResolution()) {
			// The text area follows the same scheme, with its top fixed at 900 - 660 = 240 and its
			// height growing with the window.
			int extraSpace = height - 900;
			textArea = new TextAreaAnimation(
							ImageDefines.getDefaultScrollBarPath(), 
							width / 2 - 60, height - 660 - extraSpace, 
							720, 420 + extraSpace, this
			);
			textArea.setScrollBarThickness(30);
			textArea.setIncrement(32);
		} else {
			// In low resolution the text area top is fixed at 600 - 440 = 160.
			int extraSpace = height - 600;
			textArea = new TextAreaAnimation(
							ImageDefines.getDefaultScrollBarPath(), 
							width / 2 - 40, height - 440 - extraSpace, 
							480, 280 + extraSpace, this
			);
			textArea.setScrollBarThickness(20);
			textArea.setIncrement(20);
		}
		textArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
		textArea.setFont(FontDefines.getDefaultLabelFont());
		textArea.setScrollBar(2);
		textArea.setVisible(true);
		textArea.setEnabled(true);
		textArea.setClickable(true);
		screenRoot.addChild(textArea);
		
		// Create highscore area; its height is a whole number of score lines.
		if (ImageDefines.isHighResolution()) {
			int extraSpace = height - 900;
			// extraLines counts the whole 33 pixel lines in the extra space, so the area height
			// stays a multiple of 33 (396 is 12 lines). For height 1000: extraSpace is 100, 100 %
			// 33 is 1, extraLines is 3, and the height is 495, which is 15 lines. Java's remainder
			// keeps the sign, so a shorter window truncates toward zero.
			int extraLines = (extraSpace - extraSpace % 33) / 33;
			highscoreArea = new TextAreaAnimation(
								ImageDefines.getDefaultScrollBarPath(), 
								width / 2 - 27, height - 636 - extraSpace, 
								687, 396 + (extraLines * 33), this
			);
			highscoreArea.setScrollBarThickness(30);
			// The scroll increment equals the 33 pixel line step used for the height.
			highscoreArea.setIncrement(33);
		} else {
			int extraSpace = height - 600;
			// Same line rounding with 22 pixel lines, where 264 is 12 lines. For height 650:
			// extraSpace is 50, 50 % 22 is 6, extraLines is 2, and the height is 308.
			int extraLines = (extraSpace - extraSpace % 22) / 22;
			highscoreArea = new TextAreaAnimation(
								ImageDefines.getDefaultScrollBarPath(), 
								width / 2 - 30, height - 424 - extraSpace, 
								470, 264 + (extraLines * 22), this
			);
			highscoreArea.setScrollBarThickness(20);
			highscoreArea.setIncrement(22);
		}
		highscoreArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
		highscoreArea.setFont(FontDefines.getDefaultScoreFont());
		highscoreArea.setScrollBar(2);
		// The list stays hidden until showHighscores makes it visible.
		highscoreArea.setVisible(false);
		highscoreArea.setEnabled(true);
		highscoreArea.setClickable(true);
		screenRoot.addChild(highscoreArea);
		
		// Create highscore banner.
		if (ImageDefines.isHighResolution()) {
			// The banner top is fixed at 900 - 750 = 150, above the list, whatever the window
			// height.
			int extraSpace = height - 900;
			highscoreBanner = new ImageAnimation(
								ImageDefines.getImagePath("interface/highscoreBanner.png"),
								width / 2 - 75, height - 750 - extraSpace
			);
		} else {
			// In low resolution the banner top is fixed at 600 - 500 = 100.
			int extraSpace = height - 600;
			highscoreBanner = new ImageAnimation(
					ImageDefines.getImagePath("interface/highscoreBanner.png"),
					width / 2 - 50, height - 500 - extraSpace
			);
		}
		// The banner stays hidden until showHighscores, and setVisible(true) hides it again.
		highscoreBanner.setVisible(false);
		screenRoot.addChild(highscoreBanner);
	}
	
}
