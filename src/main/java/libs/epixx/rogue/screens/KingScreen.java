/*
 * Runs the screen that follows the crowning: one layer holds a framed text area, a statistics
 * checkbox, logout and new-game buttons and a dialogue panel, and each of these has its own
 * LocationMutator. setVisible(true) puts every widget back at its off-screen start and queues both
 * buttons to hold for 20 seconds and then slide up. When the logout mover finishes,
 * handleMutatorEvent slides the text frame down and starts the dialogue's entrance. Then either
 * the dialogue arriving with the verdict already shown, or the dialogue's ID 19 interface event,
 * enables the new-game button and slides in the checkbox. Game data comes from Singletons.player
 * and Singletons.king, and focus and button presses go through Singletons.client.
 */
package libs.epixx.rogue.screens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.InputListener;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.ViewportAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.rogue.animations.DialogueAnimation;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.creatures.Dialogue;
import libs.epixx.rogue.creatures.King;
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
 * Registers itself as the listener of its own widgets, movers and dialogue panel, so each callback
 * below compares the event source with these fields to tell them apart.
 */
public class KingScreen implements ActionListener, InputListener, ScreenInterface, MutatorListener, MouseInterfaceListener {
	/**
	 * Used as the length of the dialogue's first, motionless keyframe, so the panel stays below
	 * the screen for that long before it slides in.
	 */
	private static final int DIALOGUE_DELAY = 25000; // delay before the dialogue slides in.
	/**
	 * Parent of every widget here and sized to the screen; its width and height are read again
	 * later to place the dialogue panel.
	 */
	private LayerAnimation screenRoot;
	
	/**
	 * Each coords array holds a widget's start and end positions, and these are read again
	 * whenever keyframes are rebuilt.
	 */
	private int[] textAreaCoords;
	private TextAreaAnimation textArea;
	
	private WindowAnimation textAreaFrame;
	private LocationMutator textAreaMover;
	
	private int[] showStatsCoords;
	private CheckBoxAnimation showStatsBox;
	private LocationMutator showStatsMover;
	
	private int[] logoutCoords;
	private ButtonAnimation logoutButton;
	private LocationMutator logoutMover;
	
	private int[] newGameCoords;
	private ButtonAnimation newGameButton;
	private LocationMutator newGameMover;
	
	private DialogueAnimation dialogueAnimation;
	private LocationMutator dialogueMover;
	/**
	 * Gap left between the dialogue panel's bottom and the screen's bottom once the panel has slid
	 * in; the constructor raises it to 75 in high resolution.
	 */
	private int dialogueOffset = 50; // some extra pixels at the bottom of the screen (if 800x600).
	
	/**
	 * Builds every widget at its starting position, mostly off-screen, and pairs each with a
	 * mover; nothing moves until setVisible(true) queues keyframes. Only ImageDefines'
	 * high-resolution flag changes the layout numbers.
	 */
	public KingScreen(int screenWidth, int screenHeight) throws Exception {
		this.screenRoot = new LayerAnimation(0, 0, screenWidth, screenHeight);
		
		this.textAreaCoords = new int[6]; // [0] - window initial X location, [1] - window initial Y location, [2] - window end X location, [3] - window end Y location, [4] - frame width, [5] - frame height
		if(ImageDefines.isHighResolution() == true) {
			// The left edge is the screen centre minus the whole frame width, so the frame's right
			// edge lands on the horizontal centre.
			this.textAreaCoords[0] = screenWidth/2-660;
			// The start Y is minus the frame height (-450 for a 450 tall frame), so the frame
			// begins just above the top edge.
			this.textAreaCoords[1] = -450;
			this.textAreaCoords[2] = screenWidth/2-660;
			// Final Y example: on a 600 pixel tall screen in low resolution the frame ends at
			// 600-510 = 90, and at 300 tall its bottom sits at 390; in high resolution its bottom
			// sits 315 above the screen's bottom.
			this.textAreaCoords[3] = screenHeight-765;
			this.textAreaCoords[4] = 660;
			this.textAreaCoords[5] = 450;
		} else { // 800x600
			this.textAreaCoords[0] = screenWidth/2-440;
			this.textAreaCoords[1] = -300;
			this.textAreaCoords[2] = screenWidth/2-440;
			this.textAreaCoords[3] = screenHeight-510;
			this.textAreaCoords[4] = 440;
			this.textAreaCoords[5] = 300;
		}
		this.textAreaFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), this.textAreaCoords[0], this.textAreaCoords[1], this.textAreaCoords[4], this.textAreaCoords[5]);
		this.textAreaFrame.setVisible(true);
		this.screenRoot.addChild(this.textAreaFrame);
		// Only built here; the frame first slides from its start to its end coordinates when the
		// logout mover finishes, as handleMutatorEvent arranges.
		this.textAreaMover = new LocationMutator(this.textAreaFrame, this);
		
		if(ImageDefines.isHighResolution() == true) {
			// The text area is inset 24 pixels (16 in low resolution) on every side of the frame,
			// hence width and height minus twice the inset.
			this.textArea = new TextAreaAnimation(ImageDefines.getDefaultScrollBarPath(), 24, 24, this.textAreaCoords[4]-48, this.textAreaCoords[5]-48, null);
		} else { // 800x600
			this.textArea = new TextAreaAnimation(ImageDefines.getDefaultScrollBarPath(), 16, 16, this.textAreaCoords[4]-32, this.textAreaCoords[5]-32, null);
		}
		this.textArea.setFont(FontDefines.getDefaultTownFont());
		this.textArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
		this.textArea.setScrollBar(2);
		// Starts with no visible scroll bar, disabled and not clickable, so the story is
		// read-only; checking the statistics box in actionPerformed turns scrolling on.
		this.textArea.setScrollBarThickness(0);
		this.textArea.setVisible(true);
		this.textArea.setEnabled(false);
		this.textArea.setClickable(false);
		this.textAreaFrame.addChild(this.textArea);
		
		this.showStatsCoords = new int[5]; // [0] - initial X, [1] - initial Y, [2] - final X, [3] - final Y, [4] - width.
		if(ImageDefines.isHighResolution() == true) {
			this.showStatsCoords[0] = -216;
			// The checkbox sits 6 pixels above the text frame's final bottom edge, which on a 600
			// pixel tall low-resolution screen is 90+300-6 = 384. Its start X is minus its width,
			// so it begins just left of the screen and slides across to 10 pixels right of the
			// frame's left edge.
			this.showStatsCoords[1] = this.textAreaCoords[3]+this.textAreaCoords[5]-6;
			this.showStatsCoords[2] = this.textAreaCoords[0]+10;
			this.showStatsCoords[3] = this.textAreaCoords[3]+this.textAreaCoords[5]-6;
			this.showStatsCoords[4] = 216;
		} else { // 800x600
			this.showStatsCoords[0] = -155;
			this.showStatsCoords[1] = this.textAreaCoords[3]+this.textAreaCoords[5]-6;
			this.showStatsCoords[2] = this.textAreaCoords[0]+10;
			this.showStatsCoords[3] = this.textAreaCoords[3]+this.textAreaCoords[5]-6;
			this.showStatsCoords[4] = 155;
		}
		this.showStatsBox = ButtonDefines.createDefaultCheckBox("Show statistics", this.showStatsCoords[0], this.showStatsCoords[1], this.showStatsCoords[4], this);
		this.showStatsBox.addInputListener(this);
		this.screenRoot.addChild(this.showStatsBox);
		this.showStatsMover = new LocationMutator(this.showStatsBox, this);
		
		this.logoutCoords = new int[5]; // [0] - initial X, [1] - initial Y, [2] - final X, [3] - final Y, [4] - width.
		if(ImageDefines.isHighResolution() == true) {
			this.logoutCoords[0] = 0;
			// Both buttons start with their top at the screen's bottom edge and rise 52 pixels (40
			// in low resolution). Logout keeps to the left edge; the new-game button keeps to the
			// right, since its X is the screen width minus its own width.
			this.logoutCoords[1] = screenHeight;
			this.logoutCoords[2] = 0;
			this.logoutCoords[3] = screenHeight-52;
			this.logoutCoords[4] = 300;
		} else { // 800x600
			this.logoutCoords[0] = 0;
			this.logoutCoords[1] = screenHeight;
			this.logoutCoords[2] = 0;
			this.logoutCoords[3] = screenHeight-40;
			this.logoutCoords[4] = 200;
		}
		this.logoutButton = ButtonDefines.createDefaultButton("Logout", this.logoutCoords[0], this.logoutCoords[1], this.logoutCoords[4], this);
		this.logoutButton.addInputListener(this);
		this.screenRoot.addChild(this.logoutButton);
		this.logoutMover = new LocationMutator(this.logoutButton, this);
				
		this.newGameCoords = new int[5]; // [0] - initial X, [1] - initial Y, [2] - final X, [3] - final Y, [4] - width.
		if(ImageDefines.isHighResolution() == true) {
			this.newGameCoords[0] = screenWidth-300;
			this.newGameCoords[1] = screenHeight;
			this.newGameCoords[2] = screenWidth-300;
			this.newGameCoords[3] = screenHeight-52;
			this.newGameCoords[4] = 300;
		} else { // 800x600
			this.newGameCoords[0] = screenWidth-200;
			this.newGameCoords[1] = screenHeight;
			this.newGameCoords[2] = screenWidth-200;
			this.newGameCoords[3] = screenHeight-40;
			this.newGameCoords[4] = 200;
		}
		this.newGameButton = ButtonDefines.createDefaultButton("Start a new game", this.newGameCoords[0], this.newGameCoords[1], this.newGameCoords[4], this);
		this.newGameButton.addInputListener(this);
		this.screenRoot.addChild(this.newGameButton);
		this.newGameMover = new LocationMutator(this.newGameButton, this);
		
		if(ImageDefines.isHighResolution() == true) {
			this.dialogueOffset = 75;
		}
		this.dialogueAnimation = new DialogueAnimation();
		// Starts centred horizontally with its top at the screen's bottom edge, the same hidden Y
		// that hideDialogueAnimation returns it to and that handleMutatorEvent tests for.
		this.dialogueAnimation.setLocation((screenWidth-this.dialogueAnimation.getWidth())/2, screenHeight);
		this.dialogueAnimation.addMouseInterfaceListener(this);
		this.dialogueAnimation.addInputListener(this);
		this.screenRoot.addChild(this.dialogueAnimation);
		// The panel reports through mouse-interface events (handleMouseInterfaceEvent) and input
		// events (handleKeyEvent).
		this.dialogueMover = new LocationMutator(this.dialogueAnimation, this);
	}
	
	public Animation getScreenRoot() {
		return this.screenRoot;
	}
	
	public boolean isVisible() {
		return this.screenRoot.isVisible();
	}
	
	public boolean isEnabled() {
		return this.screenRoot.isEnabled();
	}
	
	/**
	 * Hiding only disables and hides the root; all the resets below run on the next call with
	 * true, so each showing replays the whole sequence from the start.
	 */
	public void setVisible(boolean visible) {
		this.screenRoot.setEnabled(visible, true);
		this.screenRoot.setVisible(visible);
		if(visible == true) {
			this.screenRoot.setOpacity(1.0);
			Singletons.client.requestFocus(this.screenRoot);
			// Puts the text frame back above the screen in case a previous showing left it at its
			// final place. Scroll position, increment and bar are reset so the story starts at the
			// top and cannot be scrolled.
			this.textAreaFrame.setLocation(this.textAreaCoords[0], this.textAreaCoords[1]);
			this.textArea.setViewportY(0);
			this.textArea.setIncrement(0);
			this.textArea.setScrollBarThickness(0);
			this.textArea.setEnabled(false);
			this.textArea.setClickable(false);
			this.textArea.setText(this.createStoryString());
			this.logoutMover.stop();
			this.logoutMover.clearKeyFrames();
			this.logoutButton.setVisible(true);
			// Each button gets two keyframes: a 20 second hold at its start position, then a 300
			// ms slide to its final position. Stopping and clearing first throws away keyframes
			// left from an earlier showing before new ones are added.
			this.logoutMover.addKeyFrame(new LocationKeyFrame(20*1000, this.logoutCoords[0], this.logoutCoords[1], this.logoutCoords[0], this.logoutCoords[1]));
			this.logoutMover.addKeyFrame(new LocationKeyFrame(300, this.logoutCoords[0], this.logoutCoords[1], this.logoutCoords[2], this.logoutCoords[3]));
			this.logoutMover.start();
			this.newGameMover.stop();
			this.newGameMover.clearKeyFrames();
			this.newGameButton.setVisible(true);
			// The new-game button arrives disabled; only the verdict logic in handleMutatorEvent
			// or handleMouseInterfaceEvent enables it, and the forward focus cycle skips it while
			// it is disabled.
			this.newGameButton.setEnabled(false);
			this.newGameMover.addKeyFrame(new LocationKeyFrame(20*1000, this.newGameCoords[0], this.newGameCoords[1], this.newGameCoords[0], this.newGameCoords[1]));
			this.newGameMover.addKeyFrame(new LocationKeyFrame(300, this.newGameCoords[0], this.newGameCoords[1], this.newGameCoords[2], this.newGameCoords[3]));
			this.newGameMover.start();
			// The dialogue panel and checkbox stay hidden until later events reveal them;
			// unchecking the box matches the story text just put in the text area.
			this.dialogueAnimation.setVisible(false);
			this.showStatsBox.setVisible(false);
			this.showStatsBox.setEnabled(false);
			this.showStatsBox.setChecked(false);
		}
	}
	
	/**
	 * Disabling dims the whole screen to half opacity instead of hiding it; enabling brings back
	 * full opacity.
	 */
	public void setEnabled(boolean enabled) {
		this.screenRoot.setEnabled(enabled, true);
		if(enabled == true) {
			this.screenRoot.setOpacity(1.0);
		} else {
			this.screenRoot.setOpacity(0.5);
		}
	}
	
	/**
	 * Builds the story text shown first and again each time the statistics box is unchecked.
	 * Returns null if either the player or the king singleton is missing.
	 */
	private String createStoryString() {
		Player player = Singletons.player;
		King king = Singletons.king;
		if(player != null && king != null) {
			Singletons.getPronounString(0, true, king);
			Singletons.getPronounString(1, true, king);
			Singletons.getPronounString(1, false, king);
			// The first title follows the defeated king's gender and the second the player's, so a
			// male player who beats a female king gets "The Queen is dead. Long live the King!".
			String genderTitle = "King";
			if(king.isFemale() == true) {
				genderTitle = "Queen";
			}
			String genderTitle2 = "King";
			if(player.isFemale() == true) {
				genderTitle2 = "Queen";
			}
			String outString;
			outString = "As you place the crown on your head, whispers start hearing in the hallways growing stronger with every breath you take:\n\n";
			outString += "\"The "+genderTitle+" is dead. Long live the "+genderTitle2+"!\"\n";
			outString += "\n";
			outString += "You have defeated "+king.getName()+" in a fair challenge and ";
			outString += "you are now the rightful ruler of Frostmourn.\n";
			outString += "\n";
			outString += "According to the ancient laws, it is now your right to have your ";
			outString += "way with the servants in any way that pleases you. Should you ";
			outString += "become bored or there's animosity amongst your people, you ";
			outString += "can always throw a few peasants down from the walls.\n";
			outString += "\n";
			outString += "Be as it may, you are now ready for the test of leaderhip...";
			return outString;
		} else {
			return null;
		}
	}
	
	/**
	 * Builds the end-of-game report shown while the statistics box is checked; it is rebuilt on
	 * each check and returns null if the player or king singleton is missing. The spell, talent
	 * and knowledge sections are left out entirely when their counts are zero.
	 */
	private String createSummaryString() {
		Player player = Singletons.player;
		King king = Singletons.king;
		if(player != null && king != null) {
			// pronoun and possessive are the only pronoun strings this method uses, both in the
			// opening sentence.
			String pronoun = Singletons.getPronounString(0, true);
			Singletons.getPronounString(1, true);
			String possessive = Singletons.getPronounString(1, false);
			Singletons.getPronounString(2, false);
			String genderTitle = "King";
			if(player.isFemale() == true) {
				genderTitle = "Queen";
			}
			// Get the statistics.
			int amountGold = player.getCombinedGoldCoins()+player.getStatistic(3); // Combined money.
			// Printed in the opening sentence as the number of turns the quest lasted.
			int playerTime = player.getStatistic(0);
			int knownAmulets = player.getNumberOfKnownAmulets();
			int knownRings = player.getNumberOfKnownRings();
			int knownWands = player.getNumberOfKnownWands();
			int knownScrolls = player.getNumberOfKnownScrolls();
			int knownPotions = player.getNumberOfKnownPotions();
			// Sum of the five item-knowledge counts; it only decides whether the KNOWLEDGE heading
			// is written, while each category's own count decides whether its loop runs.
			int totalKnowledge = knownAmulets+knownRings+knownWands+knownScrolls+knownPotions;
			int knownSpells = player.getNumberOfKnownSpells();
			int knownTalents = player.getNumberOfKnownTalents();
			// Get the intro line.
			String outString;
			// Example: a female player with 1200 combined gold and 5000 turns gets "Here stands
			// Queen", then her name, then "managed to hoard a total of 1200 gold coins during
			// those 5000 turns".
			outString = "Here stands "+genderTitle+" "+player.getName()+". "+pronoun+" managed to hoard a total of "+amountGold+" gold coins during those "+playerTime+" turns "+possessive+" quest lasted.\n";
			// Get the abilities.
			outString += "\nABILITIES:\n";
			// Each ability is printed as the modified value followed by the base value, such as
			// "Str: 14 / 12".
			outString += "- Str: "+player.getModifiedStrength()+" / "+player.getStrength()+" | Agi: "+player.getModifiedAgility()+" / "+player.getAgility()+" | ";
			outString += "Sta: "+player.getModifiedStamina()+" / "+player.getStamina()+" | Cha: "+player.getModifiedCharisma()+" / "+player.getCharisma()+"\n";
			// Get the resistances.
			outString += "\nRESISTANCES:\n";
			// Each resistance prints the getModified...Resistance(true) value first and the
			// (false) value second.
			outString += "- Ph: "+player.getModifiedPhysicalResistance(true)+" / "+player.getModifiedPhysicalResistance(false)+" | Fi: "+player.getModifiedFireResistance(true)+" / "+player.getModifiedFireResistance(false)+" | ";
			outString += "Fr: "+player.getModifiedFrostResistance(true)+" / "+player.getModifiedFrostResistance(false)+" | Sh: "+player.getModifiedShockResistance(true)+" / "+player.getModifiedShockResistance(false)+" | ";
			outString += "Po: "+player.getModifiedPoisonResistance(true)+" / "+player.getModifiedPoisonResistance(false)+" | Di: "+player.getModifiedDiseaseResistance(true)+" / "+player.getModifiedDiseaseResistance(false)+"\n";
			// Get the equipment.
			outString += "\nEQUIPMENT:\n";
			// Walks equipment slot indexes 0 to 8; a slot that returns null is skipped.
			for(int i=0; i<9; ++i) {
				Item tempItem = player.getEquippedItem(i);
				if(tempItem != null) {
					// Marking each item identified before its name is read is a lasting change to
					// the item itself, not only to this text, and it happens on every rebuild of
					// the summary.
					tempItem.setIdentified(true);
					if(tempItem instanceof Enchantable && ((Enchantable)tempItem).isEnchanted() == true) {
						outString += "- "+tempItem.getName()+" (Enchanted)\n";
					} else {
						outString += "- "+tempItem.getName()+"\n";
					}
				}
			}
			// Get the inventory.
			outString += "\nINVENTORY:\n";
			ItemArray inventory = player.getItemArray();
			int itemCount = inventory.getItemCount();
			for(int i=0; i<itemCount; ++i) {
				Item tempItem = inventory.getItem(i);
				if(tempItem != null && tempItem instanceof Coin == false) { // skip gold coins since they've already been counted
					tempItem.setIdentified(true);
					if(tempItem instanceof Enchantable && ((Enchantable)tempItem).isEnchanted() == true) {
						outString += "- "+tempItem.getName()+" (Enchanted)\n";
					} else {
						outString += "- "+tempItem.getName()+"\n";
					}
				}
			}
			// Get the known spells.
			if(knownSpells > 0) {
				// Entry i is tested with the single-bit flag BitDefines.BITS[i], and the same flag
				// looks up its name, so spells are listed in catalogue index order.
				outString += "\nSPELLS:\n";
				for(int i=0; i<Spells.ENTRIES; ++i) {
					int flag = BitDefines.BITS[i];
					if(player.isSpellKnown(flag) == true) {
						outString += "- "+Spells.getName(flag)+"\n";
					}
				}
			}
			// Get the known talents.
			if(knownTalents > 0) {
				// Uses the same index-to-bit scheme as spells, bounded by Talents.ENTRIES.
				outString += "\nTALENTS:\n";
				for(int i=0; i<Talents.ENTRIES; ++i) {
					int flag = BitDefines.BITS[i];
					if(player.isTalentKnown(flag) == true) {
						outString += "- "+Talents.getName(flag)+"\n";
					}
				}
			}
			// Get the known knowledge entries.
			if(totalKnowledge > 0) {
				outString += "\nKNOWLEDGE:\n";
				// Known amulets.
				if(knownAmulets > 0) {
					// All five knowledge categories reuse the index-to-bit scheme with their own
					// ENTRIES count and known check, and they share the one KNOWLEDGE heading with
					// no sub-headings.
					for(int i=0; i<Amulets.ENTRIES; ++i) {
						int flag = BitDefines.BITS[i];
						if(player.isAmuletKnown(flag) == true) {
							outString += "- "+Amulets.getName(flag)+"\n";
						}
					}
				}
				// Known rings.
				if(knownRings > 0) {
					for(int i=0; i<Rings.ENTRIES; ++i) {
						int flag = BitDefines.BITS[i];
							if(player.isRingKnown(flag) == true) {
							outString += "- "+Rings.getName(flag)+"\n";
						}
					}
				}
				// Known wands.
				if(knownWands > 0) {
					for(int i=0; i<Wands.ENTRIES; ++i) {
						int flag = BitDefines.BITS[i];
						if(player.isWandKnown(flag) == true) {
							outString += "- "+Wands.getName(flag)+"\n";
						}
					}
				}
				// Known scrolls.
				if(knownScrolls > 0) {
					for(int i=0; i<Scrolls.ENTRIES; ++i) {
						int flag = BitDefines.BITS[i];
						if(player.isScrollKnown(flag) == true) {
							outString += "- "+Scrolls.getName(flag)+"\n";
						}
					}
				}
				// Known potions.
				if(knownPotions > 0) {
					for(int i=0; i<Potions.ENTRIES; ++i) {
						int flag = BitDefines.BITS[i];
						if(player.isPotionKnown(flag) == true) {
							outString += "- "+Potions.getName(flag)+"\n";
						}
					}
				}
			}
			// The whole report is also passed to Debugger at level 2 before it is returned.
			Debugger.println(outString, 2);
			return outString;
		} else {
			return null;
		}
	}
	
	/**
	 * Queues the dialogue panel's entrance and fills it with lines; it is called when the logout
	 * mover finishes. Singletons.player must be non-null here.
	 */
	private void showDialogueAnimation() {
		// Slide the dialogue window into view.
		this.dialogueAnimation.setVisible(true);
		this.dialogueMover.stop();
		this.dialogueMover.clearKeyFrames();
		int windowWidth = this.screenRoot.getWidth();
		int windowHeight = this.screenRoot.getHeight();
		// Worked out again from the root size on each call; dialogueY is the resting top edge, the
		// panel's height plus dialogueOffset above the bottom.
		int dialogueX = (windowWidth - this.dialogueAnimation.getWidth())/2;
		int dialogueY = windowHeight-this.dialogueAnimation.getHeight()-this.dialogueOffset;
		this.dialogueMover.addKeyFrame(new LocationKeyFrame(DIALOGUE_DELAY, dialogueX, windowHeight, dialogueX, windowHeight)); // wait for 25 seconds.
		// After the hold, the panel overshoots 16 pixels above its rest, drops to 8 below, rises
		// to 4 above and settles, over 300+100+50+50 = 500 ms. With a 600 pixel tall screen, a 200
		// pixel tall panel and offset 50, dialogueY is 350, so Y goes 600, 334, 358, 346, 350.
		this.dialogueMover.addKeyFrame(new LocationKeyFrame(300, dialogueX, windowHeight, dialogueX, dialogueY-16)); // move up quickly
		this.dialogueMover.addKeyFrame(new LocationKeyFrame(100, dialogueX, dialogueY-16, dialogueX, dialogueY+8)); // then move back down
		this.dialogueMover.addKeyFrame(new LocationKeyFrame(50, dialogueX, dialogueY+8, dialogueX, dialogueY-4)); // then move up
		this.dialogueMover.addKeyFrame(new LocationKeyFrame(50, dialogueX, dialogueY-4, dialogueX, dialogueY)); // and finally stay put
		this.dialogueMover.start();
		// Set some lines to speak.
		if(Singletons.player.isVerdictShown() == true) {
			// Once the verdict has been shown, each later showing repeats the verdict. Otherwise
			// the dialogue is loaded from its XML file only when the player has none, so an
			// existing Dialogue object is reused.
			this.dialogueAnimation.showVerdict();
		} else {
			if(Singletons.player.getDialogue() == null) {
				Singletons.player.setDialogue(new Dialogue("data/dialogues/testOfKings.xml"));
			}
			this.dialogueAnimation.showDialogue(Singletons.player);
		}
	}
	
	/**
	 * Slides the panel from its resting place down to the screen's bottom edge in a single 150 ms
	 * keyframe; handleMutatorEvent then sees Y equal to the root height and hides it.
	 */
	private void hideDialogueAnimation() {
		// Slide the dialogue window out of view.
		this.dialogueMover.stop();
		this.dialogueMover.clearKeyFrames();
		int windowWidth = this.screenRoot.getWidth();
		int windowHeight = this.screenRoot.getHeight();
		int dialogueX = (windowWidth - this.dialogueAnimation.getWidth())/2;
		int dialogueY = windowHeight-this.dialogueAnimation.getHeight()-this.dialogueOffset;
		this.dialogueMover.addKeyFrame(new LocationKeyFrame(150, dialogueX, dialogueY, dialogueX, windowHeight)); // move the dialogue window out of the screen
		this.dialogueMover.start();
	}
	
	public void actionPerformed(ActionEvent actionEvent) {
		if(actionEvent.getActionCommand() != null) { // this could have been fired by a component losing or requesting the focus or even key event responding (i.e. RETURN or SPACE in buttons)
			String command = actionEvent.getActionCommand();
			// Forward focus runs logout, new game, statistics box, then back to logout; a disabled
			// statistics box is skipped, and when the new-game button is disabled, focus stays on
			// logout.
			if(command.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {
				if(actionEvent.getSource() == this.logoutButton) {
					if(this.newGameButton.isEnabled() == true) {
						Singletons.client.requestFocus(this.newGameButton);
					}
				} else if(actionEvent.getSource() == this.newGameButton) {
					if(this.showStatsBox.isEnabled() == true) {
						Singletons.client.requestFocus(this.showStatsBox);
					} else {
						Singletons.client.requestFocus(this.logoutButton);
					}
				} else if(actionEvent.getSource() == this.showStatsBox) {
					Singletons.client.requestFocus(this.logoutButton);
				}
			} else if(command.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {
				// Backward focus from logout goes to the statistics box if it is enabled, else to
				// the new-game button if that is enabled; if neither is, focus stays put.
				if(actionEvent.getSource() == this.logoutButton) {
					if(this.showStatsBox.isEnabled() == true) {
						Singletons.client.requestFocus(this.showStatsBox);
					} else if(this.newGameButton.isEnabled() == true) {
						Singletons.client.requestFocus(this.newGameButton);
					}
				} else if(actionEvent.getSource() == this.newGameButton) {
					Singletons.client.requestFocus(this.logoutButton);
				} else if(actionEvent.getSource() == this.showStatsBox) {
					Singletons.client.requestFocus(this.newGameButton);
				}
			} else if(command.compareTo("FOCUS_TRAVERSE_SELECT") == 0) { // show/hide statistics
				// The checkbox's select swaps the text between summary and story. Checking turns
				// on scrolling with a 30 pixel bar and a 28 pixel step (20 and 19 in low
				// resolution) and rebuilds the summary; unchecking turns scrolling off and puts
				// the story back, and both start at the top.
				if(actionEvent.getSource() == this.showStatsBox) {
					if(this.showStatsBox.isChecked() == true) {
						this.textArea.setViewportY(0);
						this.textArea.setEnabled(true);
						this.textArea.setClickable(true);
						if(ImageDefines.isHighResolution() == true) {
							this.textArea.setScrollBarThickness(30);
							this.textArea.setIncrement(28);
						} else {
							this.textArea.setScrollBarThickness(20);
							this.textArea.setIncrement(19);
						}
						this.textArea.setText(this.createSummaryString());
					} else {
						this.textArea.setIncrement(0);
						this.textArea.setScrollBarThickness(0);
						this.textArea.setEnabled(false);
						this.textArea.setClickable(false);
						this.textArea.setViewportY(0);
						this.textArea.setText(this.createStoryString());
					}
				}
			} else if(command.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0) {
			}
		} else { // started a new game or logout
			// Each button sends its own code to Singletons.client.buttonPressed: 103 for logout,
			// 111 for the new game.
			if(actionEvent.getSource() == this.logoutButton) { // logout
				this.logoutButton.setEnabled(false); // this prevents multiple key events from getting through (key repeat events have ID 401 as well)
				Singletons.client.buttonPressed(103);
			} else if(actionEvent.getSource() == this.newGameButton) { // start a new game
				this.newGameButton.setEnabled(false); // this prevents multiple key events from getting through (key repeat events have ID 401 as well)
				Singletons.client.buttonPressed(111);
			}
		}
	}
	
	/**
	 * Acts only on events with ID 4 and links the screen's animations into one chain: logout
	 * arrival, then text frame and dialogue entrance, then dialogue arrival or departure, then
	 * checkbox arrival. A finished new-game mover matches no branch.
	 */
	public void handleMutatorEvent(MutatorEvent mutatorEvent) {
		if(mutatorEvent.getID() == 4) { // mutator finished
			if(mutatorEvent.getSource() == this.logoutMover) { // logout button moved on screen
				// Give focus to the logout button
				Singletons.client.requestFocus(this.logoutButton);
				// The text frame slides from above the screen to its final place in 500 ms,
				// starting together with the dialogue's 25 second hold.
				this.textAreaMover.stop();
				this.textAreaMover.clearKeyFrames();
				this.textAreaFrame.setVisible(true);
				this.textAreaMover.addKeyFrame(new LocationKeyFrame(500, this.textAreaCoords[0], this.textAreaCoords[1], this.textAreaCoords[2], this.textAreaCoords[3]));
				this.textAreaMover.start();
				// Show the dialogue on the screen.
				this.showDialogueAnimation();
			} else if(mutatorEvent.getSource() == this.dialogueMover) { // dialogue animation moved on/out of screen
				// The panel's final Y tells the two movements apart: the hide movement ends
				// exactly at the root height, while the entrance ends at dialogueY above it.
				if(this.dialogueAnimation.getY() == this.screenRoot.getHeight()) { // dialogue moved out
					// Hide the dialogue
					this.dialogueAnimation.setVisible(false);
					// Give focus to the logout button
					Singletons.client.requestFocus(this.logoutButton);
				} else { // dialogue moved in
					// With the verdict already shown, the panel is only repeating it, so the
					// end-of-game controls appear at once; otherwise focus goes to the panel for
					// the player's choices.
					if(Singletons.player.isVerdictShown() == true) {
						// Enable the new game button.
						this.newGameButton.setEnabled(true);
						// and show the statistics checkbox.
						this.showStatsMover.stop();
						// The checkbox slides from its off-screen start to just under the text
						// frame in 300 ms; when that mover finishes, focus moves to the checkbox.
						this.showStatsMover.clearKeyFrames();
						this.showStatsBox.setVisible(true);
						this.showStatsBox.setEnabled(true);
						this.showStatsMover.addKeyFrame(new LocationKeyFrame(300, this.showStatsCoords[0], this.showStatsCoords[1], this.showStatsCoords[2], this.showStatsCoords[3]));
						this.showStatsMover.start();
					} else {
						Singletons.client.requestFocus(this.dialogueAnimation);
					}
				}
			} else if(mutatorEvent.getSource() == this.showStatsMover) {
				Singletons.client.requestFocus(this.showStatsBox);
			}
		}
	}
	
	/**
	 * Gets key events from every widget that registered this listener; viewport keys scroll the
	 * text area, and the 1, 2 and 3 keys answer the dialogue.
	 */
	public void handleKeyEvent(KeyEvent keyEvent, Animation src) {
		if(ViewportAnimation.isViewportKey(keyEvent.getKeyCode()) == true) { // UP, DOWN, PAGE UP, PAGE DOWN
			// Pass scrolling keys to the statistics text area
			int pressedKey = keyEvent.getKeyCode();
			// Space and Enter are never passed to the text area, whatever isViewportKey says about
			// them.
			if(pressedKey != KeyEvent.VK_SPACE && pressedKey != KeyEvent.VK_ENTER) { // focus transfer reserved
				// Scrolling reaches the text area only while the checkbox is visible, enabled and
				// checked, that is, while the summary is shown.
				if(this.showStatsBox.isVisible() == true && this.showStatsBox.isEnabled() == true && this.showStatsBox.isChecked() == true) {
					this.textArea.handleKeyEvent(keyEvent);
				}
			}
		} else { // some other key input event
			// Only key presses count, and only while the dialogue panel holds data; releases and
			// typed events are dropped.
			if(keyEvent.getID() == KeyEvent.KEY_PRESSED && this.dialogueAnimation.getData() != null) { // dialogue animation listening
				int pressedKey = keyEvent.getKeyCode();
				if(pressedKey == KeyEvent.VK_1 || pressedKey == KeyEvent.VK_2 || pressedKey == KeyEvent.VK_3) { // dialogue animation accepts only keys 1, 2, and 3
					// VK_1 is 49 in Java, so keys 1, 2 and 3 become choices 0, 1 and 2.
					int dialogueChoice = pressedKey-49; // 49 is the key code of the 1 key.
					this.dialogueAnimation.handleDialogueInput(dialogueChoice);
				}
			}
		}
	}
	
	public void handleMouseEvent(MouseEvent mouseEvent, Animation src) {
	}
	
	public void handleFocusEvent(FocusEvent focusEvent, Animation src) {
	}

	/**
	 * An ID 19 event from the panel shows the verdict, enables and focuses the new-game button,
	 * and slides the checkbox in as handleMutatorEvent does. When that slide ends, the
	 * showStatsMover branch moves focus from the new-game button to the checkbox.
	 */
	public void handleMouseInterfaceEvent(MouseInterfaceEvent mouseEvent) {
		if(mouseEvent.getSource() == this.dialogueAnimation && mouseEvent.getID() == 19) { // scrolling text ended.
			this.dialogueAnimation.showVerdict();
			this.newGameButton.setEnabled(true);
			Singletons.client.requestFocus(this.newGameButton);
			// shows the stats checkbox
			this.showStatsMover.stop();
			this.showStatsMover.clearKeyFrames();
			this.showStatsBox.setVisible(true);
			this.showStatsBox.setEnabled(true);
			this.showStatsMover.addKeyFrame(new LocationKeyFrame(300, this.showStatsCoords[0], this.showStatsCoords[1], this.showStatsCoords[2], this.showStatsCoords[3]));
			this.showStatsMover.start();
		}
	}

}
