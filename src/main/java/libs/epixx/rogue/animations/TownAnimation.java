/*
 * Builds and runs the town screen. A column of service buttons opens one window at a time for
 * trading, repairing, identifying, enchanting, dispelling, curing, resting and resetting the
 * dungeon. An inventory grid slides in from the right edge, and a scaled item grid shows the shop
 * stock. Mouse, keyboard, focus and mutator callbacks all arrive on this one object, which routes
 * them by the identity of their source and by the inventory's current mode number; that number
 * decides whether a select action equips, unequips, discards, buys, sells, repairs, identifies or
 * enchants. Every payment goes through the shared Singletons player's item array and is followed
 * by a refresh of the gold label. setVisible(true) needs Singletons.player to be set, because it
 * rebinds the inventory and rebuilds the quest and challenge panels on every show.
 */
package libs.epixx.rogue.animations;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.InputListener;
import libs.epixx.gfx.MouseCursor;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.SelectionFieldAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.gfx.mutators.ScaleKeyFrame;
import libs.epixx.gfx.mutators.ScaleMutator;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Dialogue;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Tome;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Magic;
import libs.epixx.sfx.SoundManager;

/**
 * Registers itself as the listener of nearly every child it creates, so each callback below tells
 * its sender apart by comparing the source with the fields. The exception is focus traversal,
 * which arrives as named action commands rather than as plain activations.
 */
public class TownAnimation extends Animation implements ActionListener, TextListener, InputListener, MutatorListener, MouseInterfaceListener {

	private static final int CURSED_ITEMS = 3;

	/** The number of debuff slots in the dispel and cure windows */
	private static final int DEBUFF_ICONS = 8;

	/** Captions for the item categories in the town */
	private static final String[] CATEGORIES = {"Weapons", "Armours", "Shields", "Arrows", "Jewelry", "Arcane", "Rations"};
	
	/** The button frame */
	private WindowAnimation buttonFrame;

	/** Button for trading */
	private ButtonAnimation tradeButton;
	/**
	 * Service buttons stacked in buttonFrame by createButton. Each of the first seven opens its
	 * matching frame. enterButton leaves town, and resetButton is enabled only while the player
	 * may reset the dungeon, following canResetDungeon in setVisible and the inn and reset paths.
	 */
	private ButtonAnimation repairButton;
	private ButtonAnimation identifyButton;
	private ButtonAnimation enchantButton;
	private ButtonAnimation dispelButton;
	private ButtonAnimation cureButton;
	private ButtonAnimation restButton;
	private ButtonAnimation resetButton;
	private ButtonAnimation enterButton;
	
	/** Windows for various services */
	private WindowAnimation tradeFrame;
	/**
	 * Service windows that all share the same top-left corner. Every opening path calls
	 * hideAllFrames first, so normally only one of the first eight is open at a time. The quest
	 * and challenge panels are separate; setVisible shows them side by side.
	 */
	private WindowAnimation repairFrame;
	private WindowAnimation identifyFrame;
	private WindowAnimation enchantFrame;
	private WindowAnimation dispelFrame;
	private WindowAnimation cureFrame;
	private WindowAnimation restFrame;
	private WindowAnimation resetFrame;
	private WindowAnimation questFrame;
	/**
	 * The quest and challenge checkboxes act as confirmations. FOCUS_TRAVERSE_SELECT on a checkbox
	 * enables its button only while the box is checked, and setVisible unchecks both boxes and
	 * disables both buttons each time the town is shown.
	 */
	private CheckBoxAnimation questCheckBox;
	private ButtonAnimation questButton;
	private WindowAnimation challengeFrame;
	private CheckBoxAnimation challengeCheckBox;
	private ButtonAnimation challengeButton;
	
	/** Selection field for the item categories */
	private SelectionFieldAnimation tradeField;
	
	/** An array of merchandise for sale of type ItemArray[] */
	private ItemArray[] merchandise;
	
	/** Components to show the current dispel list */
	private LayerAnimation[] dispelLayers;
	/**
	 * Rows of the dispel window, indexed together: row i holds icon i, description i and button i.
	 * showDispelFrame hides every row and then fills them from index 0 upward, so the visible rows
	 * are always a leading run of the arrays.
	 */
	private EffectAnimation[] dispelIcons;
	private LabelAnimation[] dispelDescs;
	private ButtonAnimation[] dispelButtons;
	
	/** Components to show the current cure list */
	private LayerAnimation[] cureLayers;
	/**
	 * Rows of the cure window, with the same indexing and leading-run rule as the dispel rows,
	 * filled by showCureFrame.
	 */
	private EffectAnimation[] cureIcons;
	private LabelAnimation[] cureDescs;
	private ButtonAnimation[] cureButtons;
	
	/** Button for resting in the inn */
	private ButtonAnimation feastAndRest;
	
	/** Buttons for resetting the current dungeon */
	private TextFieldAnimation resetQuery;
	/**
	 * Enabled only while resetQuery holds exactly the text RESET, as textValueChanged decides.
	 * Opening the reset window disables it again and clears the query.
	 */
	private ButtonAnimation resetDungeon;
	
	/**
	 * Several types of animations for showing the contents of
	 * different item arrays. This animation shows the items available
	 * for trading in the town and changes with the current category of
	 * the {@code SelectionField}.
	 */
	private ItemArrayAnimation tradeAnimation;
	
	/** Used to open/close the trade window item array */
	private ScaleMutator tradeScaler;
	
	private Location tradeLocation;
	
	/** Animation of the player's inventory */
	private InventoryAnimation inventoryAnimation;
	
	/** Used to open/close the inventory animation */
	private LocationMutator inventoryMover;
	
	/** Determines whether the inventory is visible at the moment */
	private boolean inventoryVisible;
	
	/** Icons and labels showing the gold coins and the encounter chance */
	private LayerAnimation infoIconLayer;
	/**
	 * Labels inside infoIconLayer, refreshed by updateInfoLabels after every payment or sale.
	 * setActiveButton shows the layer only while a service button is highlighted or a shrine
	 * window is open.
	 */
	private LabelAnimation goldCoinsLabel;
	private LabelAnimation encounterLabel;
	
	/** Has a six sense warning been shown recently */
	private boolean sixthSenseWarningShown;
	
	/** Caches the last Animation that gained focus */
	private Animation lastFocusOwner;
	
	/** Vertical offset used to center the windows on the screen */
	private int screenHeightOffset;
	
	/** Minimum width of the town window */
	private int minimumWindowWidth;
	
	/** Offset total button left */
	private int buttonLeft;
	
	/** Offset total button top */
	private int buttonTop;
	
	/** Total button width */
	private int buttonWidth;
	
	/** Button offset height */
	private int buttonOffset;

	/** Horizontal window offset */
	private int horizontalWindowOffset;
	
	/** Vertical window offset from the bottom edge of the screen */
	private int verticalWindowOffset;
	
	/** Offset total window left */
	private int fullFrameLeft;
	
	/** Offset total window top */
	private int fullFrameTop;
	
	/** Total width of full frames */
	private int fullFrameWidth;
	
	/** Total height of full frames */
	private int fullFrameHeight;
	
	/** Total width of frames which width < fullFrameWidth */
	private int halfFrameWidth;
	
	/** Total height of frames which height < fullFrameHeight */
	private int halfFrameHeight;
	
	/** The horizontal offset between the quest frame and the challenge frame */
	private int questFrameOffset;
	
	/** Determines whether the alt key is pressed down */
	private boolean altPressed;
	
	/** Determines whether the ctrl key is pressed down */
	private boolean ctrlPressed;

	/** Determines whether the shift key is pressed down */
	private boolean shiftPressed;
	
	/** Creates a new TownAnimation */
	public TownAnimation(int width, int height) throws Exception {
		super("TownAnimation");
		
		Singletons.townAnimation = this;
		
		// Layout constants for the two resolutions. At high resolution with a 1080-pixel-high
		// screen: screenHeightOffset = (1080 - 900)/2 = 90, verticalWindowOffset = 145 + 90 = 235
		// and fullFrameTop = 1080 - 727 - 90 = 263. A 1920-pixel width gives fullFrameLeft = 960 -
		// 431 = 529.
		if (ImageDefines.isHighResolution()) {
			screenHeightOffset = (height - 900)/2;

			minimumWindowWidth = 1440;
			
			buttonLeft = 15;
			buttonTop = 15;
			buttonWidth = 240;
			buttonOffset = 54;
			
			horizontalWindowOffset = 13;
			verticalWindowOffset = 145 + screenHeightOffset;
			
			fullFrameLeft = width/2 - 431;
			fullFrameTop = height - 727 - screenHeightOffset;
			
			fullFrameWidth = 584;
			fullFrameHeight = 582;
			
			halfFrameWidth = 366;
			halfFrameHeight = 356;
			
			// The challenge panel is moved this far right of the quest panel when both are shown:
			// 366 + 6 = 372 pixels at high resolution, 260 - 2 = 258 at low resolution.
			questFrameOffset = halfFrameWidth + 6;
		}
		else {
			// Low resolution is laid out for a 600-pixel height. A 768-pixel screen gives
			// screenHeightOffset = 84, verticalWindowOffset = 104 + 84 = 188 and fullFrameTop =
			// 768 - 488 - 84 = 196. A 1024-pixel width gives fullFrameLeft = 512 - 298 = 214.
			screenHeightOffset = (height - 600)/2;

			minimumWindowWidth = 960;

			buttonLeft = 10;
			buttonTop = 10;
			buttonWidth = 160;
			buttonOffset = 35;
			
			horizontalWindowOffset = 4;
			verticalWindowOffset = 104 + screenHeightOffset;
			
			fullFrameLeft = width/2 - 298;
			fullFrameTop = height - 488 - screenHeightOffset;
			
			fullFrameWidth = 390;
			fullFrameHeight = 384;
			
			halfFrameWidth = 260;
			halfFrameHeight = 234;

			questFrameOffset = halfFrameWidth - 2;
		}
		
		// The button column sits at the left edge of an area minimumWindowWidth wide, centred on
		// the screen. At high resolution on a 1920 by 1080 screen, its x is 960 - (720 - 13) = 253
		// and its y is 1080 - 235 - 622 = 223.
		if (ImageDefines.isHighResolution()) {
			buttonFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), width/2 - (minimumWindowWidth/2 - horizontalWindowOffset),
					height - verticalWindowOffset - 622, 270, 622);
		}
		else {
			buttonFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), width/2 - (minimumWindowWidth/2 - horizontalWindowOffset),
					height - verticalWindowOffset - 410, 180, 410);
		}
		buttonFrame.setVisible(true);
		addChild(buttonFrame);
		
		// Indexes 4 and 8 are left unused, which leaves a gap of one row before the dispel and
		// reset buttons. The enter button at index 10 sits at 15 + 10*54 = 555 pixels from the
		// frame top at high resolution.
		tradeButton = createButton("Trade items", 0, true);
		repairButton = createButton("Repair items", 1, true);
		identifyButton = createButton("Identify items", 2, true);
		enchantButton = createButton("Enchant items", 3, true);
		dispelButton = createButton("Dispel magics", 5, true);
		cureButton = createButton("Cure illnesses", 6, true);
		restButton = createButton("Rest in the inn", 7, true);
		resetButton = createButton("Reset dungeon", 9, true);
		enterButton = createButton("Enter dungeon", 10, true);
		
		// All service frames start at the same fullFrameLeft/fullFrameTop corner and overlap, so
		// only the open one may be visible. Trade uses the half height. Repair, identify and
		// enchant use half width and full height. The shrines, the inn and the reset window use
		// full width and full height.
		tradeFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, halfFrameWidth, halfFrameHeight);
		addChild(tradeFrame);
		
		TextAreaAnimation textArea = null;
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 309, 120, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 214, 80, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("You have entered the Market Quarter and here you can trade items with various merchants.");
		tradeFrame.addChild(textArea);
		
		// The category field is anchored to the bottom of the trade frame; at high resolution its
		// top is 356 - 75 = 281. It starts titled with category 0.
		if (ImageDefines.isHighResolution()) {
			tradeField = ButtonDefines.createDefaultMixedField(getCategoryString(0), 15, halfFrameHeight - 75, halfFrameWidth - 30, this);
		}
		else {
			tradeField = ButtonDefines.createDefaultMixedField(getCategoryString(0), 10, halfFrameHeight - 55, halfFrameWidth - 20, this);
		}
		// The field has one selection per category name, so its index serves directly as an index
		// into CATEGORIES and into the merchandise array.
		tradeField.setSelections(CATEGORIES.length);
		tradeFrame.addChild(tradeField);
		
		repairFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, halfFrameWidth, fullFrameHeight);
		addChild(repairFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 309, 180, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 214, 120, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("You have entered the Artisans' Guild and here you can have your items repaired.");
		repairFrame.addChild(textArea);
		
		identifyFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, halfFrameWidth, fullFrameHeight);
		addChild(identifyFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 309, 180, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 214, 120, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("You have entered the Diviners' Guild and here you can have your items identified.");
		identifyFrame.addChild(textArea);

		enchantFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, halfFrameWidth, fullFrameHeight);
		addChild(enchantFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 309, fullFrameHeight - 54, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 214, fullFrameHeight - 40, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("You have entered the Wizards' Guild and here you can have your items enchanted.\n\nBlessed items can have up to two enchants and regular items can have up to one enchant.\n\nIf you enchant an item that is already fully enchanted, one of the item's existing enchants is randomly replaced by the new enchant.");
		enchantFrame.addChild(textArea);
		
		dispelFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, fullFrameWidth, fullFrameHeight);
		addChild(dispelFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 530, 120, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 344, 80, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("You have entered the Shrine of Nibar and here you can have your curses and magical effects dispelled for a minor donation.");
		dispelFrame.addChild(textArea);
		
		// Eight preallocated rows. At high resolution each row is a layer at 144 + i*54, so the
		// last row (i = 7) starts at 522 inside the 582-pixel frame. A row is hidden through its
		// layer only, and every row button reports back to actionPerformed, which finds the row
		// index by comparing identities.
		dispelLayers = new LayerAnimation[DEBUFF_ICONS];
		dispelIcons = new EffectAnimation[DEBUFF_ICONS];
		dispelDescs = new LabelAnimation[DEBUFF_ICONS];
		dispelButtons = new ButtonAnimation[DEBUFF_ICONS];
		for (int i = 0; i < DEBUFF_ICONS; i++) {
			if (ImageDefines.isHighResolution()) {
				dispelLayers[i] = new LayerAnimation(18, 144 + i*buttonOffset, 45, 45);
				dispelIcons[i] = new EffectAnimation(0, 0);
				dispelIcons[i].setVisible(true);
				dispelLayers[i].addChild(dispelIcons[i]);
				dispelDescs[i] = new LabelAnimation(50, 0, 300, 38);
				dispelDescs[i].setFont(FontDefines.getDefaultLabelFont());
				dispelDescs[i].setVisible(true);
				dispelLayers[i].addChild(dispelDescs[i]);
				dispelButtons[i] = ButtonDefines.createDefaultButton(null, 356, -7, 195, this);
				dispelButtons[i].addInputListener(this);
				dispelButtons[i].setVisible(true);
				dispelLayers[i].addChild(dispelButtons[i]);
			}
			else {
				// Low-resolution rows use the same structure scaled down; row 7 starts at 96 +
				// 7*35 = 341 inside a 384-pixel frame.
				dispelLayers[i] = new LayerAnimation(14, 96 + i*buttonOffset, 30, 30);
				dispelIcons[i] = new EffectAnimation(0, 0);
				dispelIcons[i].setVisible(true);
				dispelLayers[i].addChild(dispelIcons[i]);
				dispelDescs[i] = new LabelAnimation(33, 0, 200, 26);
				dispelDescs[i].setFont(FontDefines.getDefaultLabelFont());
				dispelDescs[i].setVisible(true);
				dispelLayers[i].addChild(dispelDescs[i]);
				dispelButtons[i] = ButtonDefines.createDefaultButton(null, 236, -7, 130, this);
				dispelButtons[i].addInputListener(this);
				dispelButtons[i].setVisible(true);
				dispelLayers[i].addChild(dispelButtons[i]);
			}
			dispelFrame.addChild(dispelLayers[i]);
		}
		
		cureFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, fullFrameWidth, fullFrameHeight);
		addChild(cureFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 530, 120, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 344, 80, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("You have entered the Shrine of Fubar and here you can have your illnesses cured for a minor donation.");
		cureFrame.addChild(textArea);
		
		// Built the same way as the dispel rows; only the description label is narrower.
		cureLayers = new LayerAnimation[DEBUFF_ICONS];
		cureIcons = new EffectAnimation[DEBUFF_ICONS];
		cureDescs = new LabelAnimation[DEBUFF_ICONS];
		cureButtons = new ButtonAnimation[DEBUFF_ICONS];
		for (int i = 0; i < DEBUFF_ICONS; i++) {
			if (ImageDefines.isHighResolution()) {
				cureLayers[i] = new LayerAnimation(18, 144 + i*buttonOffset, 45, 45);
				cureIcons[i] = new EffectAnimation(0, 0);
				cureIcons[i].setVisible(true);
				cureLayers[i].addChild(cureIcons[i]);
				cureDescs[i] = new LabelAnimation(50, 0, 240, 38);
				cureDescs[i].setFont(FontDefines.getDefaultLabelFont());
				cureDescs[i].setVisible(true);
				cureLayers[i].addChild(cureDescs[i]);
				cureButtons[i] = ButtonDefines.createDefaultButton(null, 356, -7, 195, this);
				cureButtons[i].addInputListener(this);
				cureButtons[i].setVisible(true);
				cureLayers[i].addChild(cureButtons[i]);
			}
			else {
				cureLayers[i] = new LayerAnimation(14, 96 + i*buttonOffset, 30, 30);
				cureIcons[i] = new EffectAnimation(0, 0);
				cureIcons[i].setVisible(true);
				cureLayers[i].addChild(cureIcons[i]);
				cureDescs[i] = new LabelAnimation(33, 0, 160, 26);
				cureDescs[i].setFont(FontDefines.getDefaultLabelFont());
				cureDescs[i].setVisible(true);
				cureLayers[i].addChild(cureDescs[i]);
				cureButtons[i] = ButtonDefines.createDefaultButton(null, 236, -7, 130, this);
				cureButtons[i].addInputListener(this);
				cureButtons[i].setVisible(true);
				cureLayers[i].addChild(cureButtons[i]);
			}
			cureFrame.addChild(cureLayers[i]);
		}

		restFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, fullFrameWidth, fullFrameHeight);
		addChild(restFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 530, fullFrameHeight - 97, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 344, fullFrameHeight - 70, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("You have entered the Frostmourn Inn where you can feast and rest while time passes by.\n\nIf you choose to stay in the inn you will be fully healed and your hunger and thirst will be satiated. Note that this will not remove illnesses or magical effects though.\n\nAnother thing that will happen is that the merchants in the Market Quarter will have their stocks replenished.\n\nFinally, you will hear rumours of a previously unknown dungeon nearby, thus allowing you to reset your current dungeon without fully exploring it.\n\nThis also increases your chance of finding a random encounter when you do clear a dungeon...");
		restFrame.addChild(textArea);
		
		if (ImageDefines.isHighResolution()) {
			// The caption is built once, here, from getRestCost. That method returns a constant,
			// so the caption never goes out of date.
			feastAndRest = ButtonDefines.createDefaultButton("Feast and rest (" + getRestCost() + "g)", (fullFrameWidth - 300)/2, fullFrameHeight - 75, 300, this);
		}
		else {
			feastAndRest = ButtonDefines.createDefaultButton("Feast and rest (" + getRestCost() + "g)", (fullFrameWidth - 200)/2, fullFrameHeight - 50, 200, this);
		}
		feastAndRest.addInputListener(this);
		feastAndRest.setVisible(true);
		restFrame.addChild(feastAndRest);
		
		resetFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, fullFrameWidth, fullFrameHeight);
		addChild(resetFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 530, 240, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 344, 160, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("Whether you have fully explored your current dungeon or not, it matters not. You are now ready to face new challenges just as soon as you want.\n\nBe warned, however, that you should make sure you are fully prepared for anything that might show up...");
		resetFrame.addChild(textArea);
		LabelAnimation labelAnimation;
		if (ImageDefines.isHighResolution()) {
			labelAnimation = ButtonDefines.createDefaultLabel("Enter \"RESET\"", (fullFrameWidth - 300)/2, fullFrameHeight - 158, 300);
			resetQuery = ButtonDefines.createDefaultTextField(null, (fullFrameWidth - 240)/2, fullFrameHeight - 135, 240, this);
			resetDungeon = ButtonDefines.createDefaultButton("Reset dungeon", (fullFrameWidth - 300)/2, fullFrameHeight - 75, 300, this);
		}
		else {
			labelAnimation = ButtonDefines.createDefaultLabel("Enter \"RESET\"", (fullFrameWidth - 200)/2, fullFrameHeight - 105, 200);
			resetQuery = ButtonDefines.createDefaultTextField(null, (fullFrameWidth - 160)/2, fullFrameHeight - 90, 160, this);
			resetDungeon = ButtonDefines.createDefaultButton("Reset dungeon", (fullFrameWidth - 200)/2, fullFrameHeight - 50, 200, this);
		}
		// The text listener lets textValueChanged enable the reset button as soon as the typed
		// text matches. The input listener makes the field's traversal keys reach actionPerformed.
		resetQuery.setAlign(2);
		resetQuery.addInputListener(this);
		resetQuery.setTextListener(this);
		resetDungeon.addInputListener(this);
		resetDungeon.setVisible(true);
		resetFrame.addChild(labelAnimation);
		resetFrame.addChild(resetQuery);
		resetFrame.addChild(resetDungeon);
		
		// Created visible, but setVisible(true) and setActiveButton decide on every use whether
		// the quest panel is actually shown.
		questFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft, fullFrameTop, halfFrameWidth, fullFrameHeight);
		questFrame.setVisible(true);
		addChild(questFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 309, fullFrameHeight - 97, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 214, fullFrameHeight - 70, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("Cultists have come up with a cunning plan to take over the world by waking up something that should've stayed dead.\n\nObviously that is bad but what is even worse is that those pesky cultists are probably carrying a lot of gold that should be yours.\n\nNote that once you accept the quest you must finish it before coming back up or the quest will fail and it cannot be resumed.");
		questFrame.addChild(textArea);
		if (ImageDefines.isHighResolution()) {
			questCheckBox = ButtonDefines.createDefaultCheckBox("How hard can it be?!?", (halfFrameWidth - 300)/2, fullFrameHeight - 120, 300, this);
			questButton = ButtonDefines.createDefaultButton("Accept the quest", (halfFrameWidth - 300)/2, fullFrameHeight - 75, 300, this);
		}
		else {
			questCheckBox = ButtonDefines.createDefaultCheckBox("How hard can it be?!?", (halfFrameWidth - 200)/2, fullFrameHeight - 80, 200, this);
			questButton = ButtonDefines.createDefaultButton("Accept the quest", (halfFrameWidth - 200)/2, fullFrameHeight - 50, 200, this);
		}
		questCheckBox.addInputListener(this);
		questCheckBox.setVisible(true);
		questFrame.addChild(questCheckBox);
		questButton.addInputListener(this);
		questButton.setVisible(true);
		questFrame.addChild(questButton);
		
		// The starting position assumes the quest panel is shown beside it; setVisible moves it
		// back to fullFrameLeft when the quest panel is hidden.
		challengeFrame = new WindowAnimation(ImageDefines.getImagePath("interface/defaultWindow.png"), fullFrameLeft + questFrameOffset, fullFrameTop, halfFrameWidth, fullFrameHeight);
		challengeFrame.setVisible(true);
		addChild(challengeFrame);
		if (ImageDefines.isHighResolution()) {
			textArea = new TextAreaAnimation(null, 27, 22, 309, 210, this);
		}
		else {
			textArea = new TextAreaAnimation(null, 23, 20, 214, 140, this);
		}
		textArea.setFont(FontDefines.getDefaultTownFont());
		textArea.setColor(ColorDefines.WHITE_TEXT_COLOR);
		textArea.setVisible(true);
		textArea.setText("You are now deemed strong enough to challenge the King.\n\nShould you wish to issue the challenge, you can do so now but know that once you do so there is no coming back.");
		challengeFrame.addChild(textArea);
		if (ImageDefines.isHighResolution()) {
			challengeCheckBox = ButtonDefines.createDefaultCheckBox("I was born to do this!", (halfFrameWidth - 300)/2, fullFrameHeight - 120, 300, this);
			challengeButton = ButtonDefines.createDefaultButton("Challenge the King", (halfFrameWidth - 300)/2, fullFrameHeight - 75, 300, this);
		}
		else {
			challengeCheckBox = ButtonDefines.createDefaultCheckBox("I was born to do this!", (halfFrameWidth - 200)/2, fullFrameHeight - 80, 200, this);
			challengeButton = ButtonDefines.createDefaultButton("Challenge the King", (halfFrameWidth - 200)/2, fullFrameHeight - 50, 200, this);
		}
		challengeCheckBox.addInputListener(this);
		challengeCheckBox.setVisible(true);
		challengeFrame.addChild(challengeCheckBox);
		challengeButton.addInputListener(this);
		challengeButton.setVisible(true);
		challengeFrame.addChild(challengeButton);
		
		// The shop grid's bottom edge sits verticalWindowOffset above the bottom of the screen,
		// the same baseline the inventory uses. tradeScaler scales it in and out, and
		// handleMutatorEvent hides it once its X scale has reached 0.
		tradeAnimation = new ItemArrayAnimation(14, 3, true, "Buy item:");
		tradeAnimation.setLocation(fullFrameLeft + 8, height - tradeAnimation.getHeight() - verticalWindowOffset);
		tradeAnimation.addMouseInterfaceListener(this);
		tradeAnimation.setDragEnabled(true);
		tradeAnimation.setPivot(0.5, 0.0);
		addChild(tradeAnimation);
		tradeScaler = new ScaleMutator(tradeAnimation, this);

		// The inventory starts parked at x = width, just past the right edge. toggleInventory
		// slides it between that spot and its on-screen position with inventoryMover.
		inventoryAnimation = new InventoryAnimation(7, 7);
		inventoryAnimation.setLocation(width, height - inventoryAnimation.getHeight() - verticalWindowOffset);
		inventoryAnimation.addMouseInterfaceListener(this);
		inventoryAnimation.setVisible(true);
		addChild(inventoryAnimation);
		inventoryMover = new LocationMutator(inventoryAnimation, this);

		ImageAnimation goldCoinsIcon = null;
		ImageAnimation encounterIcon = null;
		if (ImageDefines.isHighResolution()) {
			// The info row sits just above the frames. At high resolution with height 1080 its top
			// is 1080 - 753 - 90 = 237, which is 26 pixels above fullFrameTop 263. At low
			// resolution with height 768 it is 181, which is 15 above 196.
			infoIconLayer = new LayerAnimation(width/2 - 422, height - 753 - screenHeightOffset, 360, 28);
			goldCoinsIcon = new ImageAnimation(ImageDefines.getImagePath("interface/goldCoinsIcon.png"), 0, 0);
			goldCoinsLabel = new LabelAnimation(38, 0, 142, 28);
			encounterIcon = new ImageAnimation(ImageDefines.getImagePath("interface/encounterIcon.png"), 180, 0);
			encounterLabel = new LabelAnimation(218, 0, 142, 28);
		}
		else {
			infoIconLayer = new LayerAnimation(width/2 - 289, height - 503 - screenHeightOffset, 240, 19);
			goldCoinsIcon = new ImageAnimation(ImageDefines.getImagePath("interface/goldCoinsIcon.png"), 0, 0);
			goldCoinsLabel = new LabelAnimation(26, 0, 94, 19);
			encounterIcon = new ImageAnimation(ImageDefines.getImagePath("interface/encounterIcon.png"), 120, 0);
			encounterLabel = new LabelAnimation(146, 0, 94, 19);
		}
		goldCoinsIcon.setVisible(true);
		infoIconLayer.addChild(goldCoinsIcon);
		goldCoinsLabel.setFont(FontDefines.getDefaultLabelFont());
		goldCoinsLabel.setColor(ColorDefines.GOLD_COLOR);
		goldCoinsLabel.setText("0");
		goldCoinsLabel.setVisible(true);
		infoIconLayer.addChild(goldCoinsLabel);
		encounterIcon.setVisible(true);
		infoIconLayer.addChild(encounterIcon);
		encounterLabel.setFont(FontDefines.getDefaultLabelFont());
		encounterLabel.setColor(ColorDefines.GOLD_COLOR);
		// The same defaults that updateInfoLabels uses when no player exists.
		encounterLabel.setText("~3%");
		encounterLabel.setVisible(true);
		infoIconLayer.addChild(encounterLabel);
		addChild(infoIconLayer);

		// Made focusable so that the trade and item services can request focus on this animation
		// itself rather than on a button.
		setSize(width, height);
		setFocusable(true);
	}
	
	/**
	 * Creates a new ButtonAnimation and adds it to the button frame
	 * at given index.
	 */
	private ButtonAnimation createButton(String caption, int index, boolean visible) throws Exception {
		// Buttons are placed buttonOffset apart, starting at buttonTop. At low resolution, index 3
		// gives 10 + 3*35 = 115 pixels from the frame top.
		int top = buttonTop + index*buttonOffset;
		ButtonAnimation buttonAnimation = ButtonDefines.createDefaultButton(caption, buttonLeft, top, buttonWidth, this);
		buttonAnimation.addInputListener(this);
		buttonAnimation.setVisible(visible);
		buttonFrame.addChild(buttonAnimation);
		return buttonAnimation;
	}
	
	/**
	 * Returns the category string for the current trade category.
	 * @return "Weapons (1 / 7)", "Jewelry (5 / 7)", etc.
	 */
	private String getCategoryString() {
		// Reads the field's current index, so call it after setIndex or a selection change to get
		// the new title.
		return getCategoryString(tradeField.getIndex());
	}

	/**
	 * Returns a category string for an arbitrary category.
	 * @return null, if index is out of range
	 */
	private String getCategoryString(int index) {
		// Turns the zero-based index into a one-based position: index 4 yields "Jewelry (5 / 7)".
		// Any index outside 0 to 6 gives null.
		if (index >= 0 && index < CATEGORIES.length) {
			return CATEGORIES[index] + " (" + (index + 1) + " / " + CATEGORIES.length + ")";
		}
		return null;
	}
	
	/**
	 * Updates the infoLabels to show gold coins and encounter chance
	 * according to local player's own stats.
	 */
	private void updateInfoLabels() {
		// The gold shown is the combined coin count in the player's item array. The encounter
		// chance is shown with a leading tilde, as in ~3%.
		if (Singletons.player != null) {
			goldCoinsLabel.setText(Singletons.player.getItemArray().getCombinedGoldCoins() + "");
			encounterLabel.setText("~" + Singletons.player.getEncounterChance() + "%");
		}
		else {
			goldCoinsLabel.setText("0");
			encounterLabel.setText("~3%");
		}
	}
	
	@Override
	public void update(Graphics g, ImageObserver obs) {
	}
	
	/**
	 * Returns the current mouse cursor if it differs from the default
	 * cursor.
	 * @return mouse cursor, or null for the default cursor
	 */
	@Override
	public MouseCursor getCursor() {
		// Returns the shared cursor only while it differs from the default, as it does while an
		// item is carried. Returning null leaves the default cursor in place.
		if (gfx.getMouseCursor() != gfx.getDefaultCursor()) {
			return gfx.getMouseCursor();
		}
		return null;
	}
	
	/**
	 * Clears mouse cursors for any item animations that might have
	 * one defined.
	 */
	public void clearMouseCursors() {
		// Both grids are cleared because a carried item can have come from either of them.
		tradeAnimation.clearMouseCursor();
		inventoryAnimation.clearMouseCursor();
	}
	
	/**
	 * Returns the inventoryAnimation's mode.
	 */
	public int getInventoryMode() {
		// The returned number is the mode the rest of this class switches on. It is 0 once
		// toggleInventory has closed the inventory.
		return inventoryAnimation.getMode();
	}
	
	/**
	 * Returns true if trade animation is visible and the inventory is
	 * hidden or not in sell mode.
	 */
	public boolean isTradeWindowFocused() {
		// True while the shop grid is shown or scaling in, unless the inventory is open in mode
		// 14. In mode 14 the arrow bindings move the inventory cursor instead of the shop cursor.
		if (tradeWindowVisible && (inventoryVisible == false || inventoryAnimation.getMode() != 14)) {
			return true;
		}
		return false;
	}
	
	/** Returns the merchandise that is available at the moment */
	public ItemArray[] getMerchandise() {
		// Returns the field itself, so changes made by the caller appear in the shop after the
		// next refreshTradeAnimation.
		return merchandise;
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Only showing the screen does extra work here; hiding it just passes through to the base
		// class.
		super.setVisible(visible);
		if (visible) {
			// Hiding the log history and restoring full opacity undo the dimmed state that holding
			// the shift binding creates in the key handlers.
			Singletons.combatLog.hideHistory();
			questFrame.setOpacity(1.0);
			challengeFrame.setOpacity(1.0);
			buttonFrame.setOpacity(1.0);
			// The reset button follows the player's flag. If it is disabled and was the remembered
			// focus, focus falls to the enter button instead, because forward traversal also skips
			// a disabled reset button.
			if (Singletons.player != null && Singletons.player.canResetDungeon()) {
				resetButton.setEnabled(true);
			}
			else {
				resetButton.setEnabled(false);
				if (lastFocusOwner == resetButton) {
					lastFocusOwner = enterButton;
				}
			}
			if (lastFocusOwner != null) {
				Singletons.client.requestFocus(lastFocusOwner);
			}
			else {
				Singletons.client.requestFocus(tradeButton);
			}
			// The inventory is rebound to the current player's item array on every show, and its
			// cursor goes back to the top-left cell.
			inventoryAnimation.setItemArray(Singletons.player.getItemArray());
			inventoryAnimation.setCursorLocation(0, 0);
			Singletons.lootTips.setVisible(false);
			// offsetMultiplier counts the panels placed before the challenge panel: 1 when the
			// quest panel is shown, else 0. At high resolution with fullFrameLeft 529, the
			// challenge panel lands at 529 + 372 = 901 beside the quest panel, or at 529 when it
			// stands alone.
			int offsetMultiplier = 0;
			if (Singletons.player.gurmurSpawned() == false && Singletons.player.getLevel() > 10) {
				questFrame.setVisible(true);
				offsetMultiplier++;
			}
			else {
				questFrame.setVisible(false);
			}
			// Both confirmations start unchecked with their buttons disabled, so accepting the
			// quest or the challenge needs a fresh check each visit.
			questCheckBox.setChecked(false);
			questButton.setEnabled(false);
			if (Singletons.player.getLevel() == Experience.MAX_LEVEL) {
				final int left = fullFrameLeft + offsetMultiplier*questFrameOffset;
				challengeFrame.setLocation(left, fullFrameTop);
				challengeFrame.setVisible(true);
			}
			else {
				challengeFrame.setVisible(false);
			}
			challengeCheckBox.setChecked(false);
			challengeButton.setEnabled(false);
			updateInfoLabels();
		}
	}
	
	/** Sets the items available for trading from various item arrays */
	public void setMerchandise(ItemArray[] merchandise) {
		// Expects one ItemArray per category, in CATEGORIES order, and entries may be null.
		// sellItem indexes entries 0 to 6 directly, and the shop grid indexes by the category
		// field.
		this.merchandise = merchandise;
	}
	
	/**
	 * Highlights the given button by dimming the others; null restores
	 * all buttons.
	 */
	private void setActiveButton(ButtonAnimation activeButton) {
		// While the shift binding is held, the log history is shown and the frames are dimmed; any
		// change of the active button first undoes that.
		if (shiftPressed) {
			Singletons.combatLog.hideHistory();
			questFrame.setOpacity(1.0);
			challengeFrame.setOpacity(1.0);
			buttonFrame.setOpacity(1.0);
		}
		// A non-null button dims all nine buttons to half opacity and brings only the chosen one
		// back to full. It then shows the gold and encounter labels and hides the quest and
		// challenge panels, which share the service windows' corner.
		if (activeButton != null) {
			tradeButton.setOpacity(0.5);
			repairButton.setOpacity(0.5);
			identifyButton.setOpacity(0.5);
			enchantButton.setOpacity(0.5);
			dispelButton.setOpacity(0.5);
			cureButton.setOpacity(0.5);
			restButton.setOpacity(0.5);
			resetButton.setOpacity(0.5);
			enterButton.setOpacity(0.5);
			activeButton.setOpacity(1.0);
			infoIconLayer.setVisible(true);
			questFrame.setVisible(false);
			challengeFrame.setVisible(false);
		}
		else {
			tradeButton.setOpacity(1.0);
			repairButton.setOpacity(1.0);
			identifyButton.setOpacity(1.0);
			enchantButton.setOpacity(1.0);
			dispelButton.setOpacity(1.0);
			cureButton.setOpacity(1.0);
			restButton.setOpacity(1.0);
			resetButton.setOpacity(1.0);
			enterButton.setOpacity(1.0);
			// This is the state that showDispelFrame and showCureFrame leave behind when they find
			// no rows: the buttons are restored, but the labels stay up and the two panels stay
			// hidden while the shrine window is open.
			if (dispelFrame.isVisible() || cureFrame.isVisible()) {
				infoIconLayer.setVisible(true);
				questFrame.setVisible(false);
				challengeFrame.setVisible(false);
			}
			else {
				infoIconLayer.setVisible(false);
				// The same visibility rules as in setVisible: the quest panel needs a level above
				// 10 and its encounter not yet spawned, and the challenge panel needs the maximum
				// level. The challenge panel keeps the position setVisible gave it.
				if (Singletons.player.gurmurSpawned() == false && Singletons.player.getLevel() > 10) {
					questFrame.setVisible(true);
				}
				else {
					questFrame.setVisible(false);
				}
				if (Singletons.player.getLevel() == Experience.MAX_LEVEL) {
					challengeFrame.setVisible(true);
				}
				else {
					challengeFrame.setVisible(false);
				}
			}
		}
	}

	/**
	 * Hides any of the windows which might be visible at the moment.
	 * @return true, if some window was hidden
	 */
	private boolean hideAllFrames() {
		// The else-if chain closes only the first visible frame in this order; every opening path
		// hides the others first, so that is enough. Focus returns to the button that opens the
		// frame just closed. The result tells escape handling whether there was anything to close.
		boolean windowHidden = false;
		if (tradeFrame.isVisible()) {
			Singletons.client.requestFocus(tradeButton);
			tradeFrame.setVisible(false);
			windowHidden = true;
		}
		else if (repairFrame.isVisible()) {
			Singletons.client.requestFocus(repairButton);
			repairFrame.setVisible(false);
			windowHidden = true;
		}
		else if (identifyFrame.isVisible()) {
			Singletons.client.requestFocus(identifyButton);
			identifyFrame.setVisible(false);
			windowHidden = true;
		}
		else if (enchantFrame.isVisible()) {
			Singletons.client.requestFocus(enchantButton);
			enchantFrame.setVisible(false);
			windowHidden = true;
		}
		else if (dispelFrame.isVisible()) {
			Singletons.client.requestFocus(dispelButton);
			dispelFrame.setVisible(false);
			windowHidden = true;
		}
		else if (cureFrame.isVisible()) {
			Singletons.client.requestFocus(cureButton);
			cureFrame.setVisible(false);
			windowHidden = true;
		}
		else if (restFrame.isVisible()) {
			Singletons.client.requestFocus(restButton);
			restFrame.setVisible(false);
			windowHidden = true;
		}
		else if (resetFrame.isVisible()) {
			// Focus goes to the reset button only if the player may still reset; otherwise, for
			// instance right after a reset done from this window, it goes to the enter button.
			if (Singletons.player.canResetDungeon()) {
				Singletons.client.requestFocus(resetButton);
			}
			else {
				Singletons.client.requestFocus(enterButton);
			}
			resetFrame.setVisible(false);
			windowHidden = true;
		}
		return windowHidden;
	}
	
	/** Shows the shrine of Nibar window for destroying bound items and dispelling magic effects */
	private void showDispelFrame() {
		// hideAllFrames also closes this frame when it is already open, and that is how dispelItem
		// and dispelEffect redraw it: close, refill, reopen.
		this.hideAllFrames();
		if (Singletons.player != null) {
			final Player currentPlayer = Singletons.player;
			// Every row is hidden first, so rows left over from an earlier, longer list do not
			// stay on screen.
			for (int i = 0; i < DEBUFF_ICONS; i++) {
				dispelLayers[i].setVisible(false);
			}
			int iconCount = 0;
			// As the casts show, equipment slot 6 holds the amulet and slots 7 and 8 the rings. An
			// item gets a row when its effect bits overlap the mask. At most three item rows can
			// appear, and they always come before the effect rows.
			if (currentPlayer.getEquippedItem(6) != null) {
				Amulet amulet = (Amulet)currentPlayer.getEquippedItem(6);
				if ((amulet.getEffect() & 0x84042) > 0) {
					dispelIcons[iconCount].setItem(amulet);
					dispelDescs[iconCount].setText("Destroy bound amulet");
					dispelButtons[iconCount].setText("Donate " + getDispelCost(amulet) + "g");
					dispelLayers[iconCount].setVisible(true);
					iconCount++;
				}
			}
			if (currentPlayer.getEquippedItem(7) != null) {
				Ring ring = (Ring)currentPlayer.getEquippedItem(7);
				if ((ring.getEffect() & 0x202800) > 0) {
					dispelIcons[iconCount].setItem(ring);
					dispelDescs[iconCount].setText("Destroy bound ring");
					dispelButtons[iconCount].setText("Donate " + getDispelCost(ring) + "g");
					dispelLayers[iconCount].setVisible(true);
					iconCount++;
				}
			}
			if (currentPlayer.getEquippedItem(8) != null) {
				Ring ring = (Ring)currentPlayer.getEquippedItem(8);
				if ((ring.getEffect() & 0x202800) > 0) {
					dispelIcons[iconCount].setItem(ring);
					dispelDescs[iconCount].setText("Destroy bound ring");
					dispelButtons[iconCount].setText("Donate " + getDispelCost(ring) + "g");
					dispelLayers[iconCount].setVisible(true);
					iconCount++;
				}
			}
			
			// Effects fill the remaining rows in list order if they are curse or magic effects,
			// and filling stops at eight rows. Further qualifying effects are listed only after
			// earlier ones are removed.
			Effects effects = currentPlayer.getEffects();
			int effectCount = effects.getEffectCount();
			for (int i = 0; i < effectCount && iconCount < DEBUFF_ICONS; i++) {
				Effect effect = effects.getEffect(i);
				if (effect.isCurseEffect() || effect.isMagicEffect()) {
					dispelIcons[iconCount].setEffect(effect);
					dispelDescs[iconCount].setText(effect.getUpperCaseName());
					dispelButtons[iconCount].setText("Donate " + getCureCost(effect) + "g");
					dispelLayers[iconCount].setVisible(true);
					iconCount++;
				}
			}
			toggleInventory(0);
			dispelFrame.setVisible(true);
			// Row 0 is visible exactly when at least one row was filled, so this tests for an
			// empty list. With rows, the first Donate button takes focus and the dispel button is
			// highlighted; with none, focus stays on the dispel button and every button is
			// restored.
			if (dispelLayers[0].isVisible()) {
				Singletons.client.requestFocus(dispelButtons[0]);
				setActiveButton(dispelButton);
			}
			else {
				Singletons.client.requestFocus(dispelButton);
				setActiveButton(null);
			}
		}
	}
	
	/**
	 * Destroys the supplied bound item and refreshes the dispel frame,
	 * keeping the focus on the button at the passed index or the one
	 * above it.
	 */
	private void dispelItem(Item item, int index) {
		// index is the row the item occupied; it is used only to place focus after the list is
		// redrawn.
		if (item != null && index >= 0 && Singletons.player != null) {
			final Player currentPlayer = Singletons.player;
			final int dispelCost = getDispelCost(item);
			ItemArray itemArray = currentPlayer.getItemArray();
			// removeGoldCoins both checks and takes the payment, so a false result means nothing
			// was charged. Statistic 3 is raised by the amount of each payment made in this class.
			if (itemArray.removeGoldCoins(dispelCost)) {
				currentPlayer.incStatistic(3, dispelCost);
				SoundDefines.playUseCoinsSound();
				Singletons.combatLog.println("You donate " + dispelCost + " gold coins and the bound " + item.getLowerCaseName() + " is destroyed.");
				currentPlayer.removeItem(item);
				// The redraw first focuses row 0. Then, because every later row has moved up by
				// one, focusing the same index lands on the next entry; if that row is now hidden,
				// focus goes to the row above. For example, with rows 0 to 2, removing row 2 moves
				// focus to row 1, while removing row 1 keeps focus at index 1, now the former row
				// 2.
				showDispelFrame();
				if (dispelLayers[index].isVisible()) {
					Singletons.client.requestFocus(dispelButtons[index]);
				}
				else if (index - 1 >= 0 && dispelLayers[index -1].isVisible()) {
					Singletons.client.requestFocus(dispelButtons[index - 1]);
				}
				updateInfoLabels();
			}
			else {
				Singletons.combatLog.println("You can't afford to donate " + dispelCost + " gold coins.");
				SoundDefines.playCantUseSound();
			}
		}
	}
	
	/**
	 * Dispels an effect or a bound item.
	 * @param offset The effect or item to cure; must be between 0 and
	 * 7, inclusive
	 */
	private void dispelEffect(int offset) {
		// Walks the rows in the same order and with the same tests as showDispelFrame, so offset
		// names the row whose button was pressed. Changing the order or the filters in only one of
		// the two methods makes a button act on the wrong entry.
		if (Singletons.player != null) {
			final Player currentPlayer = Singletons.player;
			int iconCount = 0;
			if (currentPlayer.getEquippedItem(6) != null) {
				Amulet amulet = (Amulet)currentPlayer.getEquippedItem(6);
				if ((amulet.getEffect() & 0x84042) > 0) {
					if (offset == iconCount) {
						dispelItem(amulet, iconCount);
						return;
					}
					iconCount++;
				}
			}
			if (currentPlayer.getEquippedItem(7) != null) {
				Ring ring = (Ring)currentPlayer.getEquippedItem(7);
				if ((ring.getEffect() & 0x202800) > 0) {
					if (offset == iconCount) {
						dispelItem(ring, iconCount);
						return;
					}
					iconCount++;
				}
			}
			if (currentPlayer.getEquippedItem(8) != null) {
				Ring ring = (Ring)currentPlayer.getEquippedItem(8);
				if ((ring.getEffect() & 0x202800) > 0) {
					if (offset == iconCount) {
						dispelItem(ring, iconCount);
						return;
					}
					iconCount++;
				}
			}
			// The rows before the effects belong to items, so the effect index is offset minus the
			// number of item rows. For example, a bound amulet plus a bound ring in slot 8 give 2
			// item rows, and offset 3 then selects the second qualifying effect, effectOffset 1.
			final int effectOffset = offset - iconCount;
			
			Effects effects = currentPlayer.getEffects();
			int effectCount = effects.getEffectCount();
			iconCount = 0;
			// iconCount restarts at zero so that it counts qualifying effects only, matching
			// effectOffset.
			for (int i = 0; i < effectCount && iconCount < DEBUFF_ICONS; i++) {
				Effect effect = effects.getEffect(i);
				if (effect.isCurseEffect() || effect.isMagicEffect()) {
					if (iconCount == effectOffset) {
						final int cureCost = getCureCost(effect);
						ItemArray itemArray = currentPlayer.getItemArray();
						if (itemArray.removeGoldCoins(cureCost)) {
							currentPlayer.incStatistic(3, cureCost);
							SoundDefines.playUseCoinsSound();
							Singletons.combatLog.println("You donate " + cureCost + " gold coins and the " + effect.getName().toLowerCase() + " is removed.");
							effects.removeEffect(effect);
							showDispelFrame();
							// the item layers come before the effect layers
							final int layerIndex = iconCount + (offset - effectOffset);
							// In the example above, layerIndex = 1 + 2 = 3, the row whose button
							// was pressed. Focus then moves by the same rule as in dispelItem.
							if (dispelLayers[layerIndex].isVisible()) {
								Singletons.client.requestFocus(dispelButtons[layerIndex]);
							}
							else if (layerIndex - 1 >= 0 && dispelLayers[layerIndex - 1].isVisible()) {
								Singletons.client.requestFocus(dispelButtons[layerIndex - 1]);
							}
							updateInfoLabels();
						}
						else {
							Singletons.combatLog.println("You can't afford to donate " + cureCost + " gold coins.");
							SoundDefines.playCantUseSound();
						}
						return;
					}
					iconCount++;
				}
			}
		}
	}
	
	/** Shows the shrine of Fubar window for curing illnesses */
	private void showCureFrame() {
		// Mirrors showDispelFrame without item rows, listing disease, poison and damage effects
		// instead of curse and magic ones, up to eight rows.
		this.hideAllFrames();
		if (Singletons.player != null) {
			for (int i = 0; i < DEBUFF_ICONS; i++) {
				cureLayers[i].setVisible(false);
			}
			Effects effects = Singletons.player.getEffects();
			int effectCount = effects.getEffectCount();
			int iconCount = 0;
			for (int i = 0; i < effectCount && iconCount < DEBUFF_ICONS; i++) {
				Effect effect = effects.getEffect(i);
				if (effect.isDiseaseEffect() || effect.isPoisonEffect() || effect.isDamageEffect()) {
					cureIcons[iconCount].setEffect(effect);
					cureDescs[iconCount].setText(effect.getUpperCaseName());
					cureButtons[iconCount].setText("Donate " + getCureCost(effect) + "g");
					cureLayers[iconCount].setVisible(true);
					iconCount++;
				}
			}
			toggleInventory(0);
			cureFrame.setVisible(true);
			if (cureLayers[0].isVisible()) {
				Singletons.client.requestFocus(cureButtons[0]);
				setActiveButton(cureButton);
			}
			else {
				Singletons.client.requestFocus(cureButton);
				setActiveButton(null);
			}
		}
	}
	
	/**
	 * Cures an effect.
	 * @param offset The effect to cure; must be between 0 and 7,
	 * inclusive
	 */
	private void cureEffect(int offset) {
		// Must apply the same filter and order as showCureFrame, so that offset identifies the row
		// whose button was pressed.
		if (Singletons.player != null) {
			final Player currentPlayer = Singletons.player;
			Effects effects = currentPlayer.getEffects();
			int effectCount = effects.getEffectCount();
			int iconCount = 0;
			for (int i = 0; i < effectCount && iconCount < DEBUFF_ICONS; i++) {
				Effect effect = effects.getEffect(i);
				if (effect.isDiseaseEffect() || effect.isPoisonEffect() || effect.isDamageEffect()) {
					if (iconCount == offset) {
						final int cureCost = getCureCost(effect);
						ItemArray itemArray = currentPlayer.getItemArray();
						if (itemArray.removeGoldCoins(cureCost)) {
							currentPlayer.incStatistic(3, cureCost);
							SoundDefines.playUseCoinsSound();
							Singletons.combatLog.println("You donate " + cureCost + " gold coins and the " + effect.getName().toLowerCase() + " effect is cured.");
							effects.removeEffect(effect);
							// The redraw moves later rows up by one, so the same index now holds
							// the next effect; if that row is gone, focus goes to the previous
							// one.
							showCureFrame();
							if (cureLayers[iconCount].isVisible()) {
								Singletons.client.requestFocus(cureButtons[iconCount]);
							}
							else if (iconCount - 1 >= 0 && cureLayers[iconCount - 1].isVisible()) {
								Singletons.client.requestFocus(cureButtons[iconCount - 1]);
							}
							updateInfoLabels();
						}
						else {
							Singletons.combatLog.println("You can't afford to donate " + cureCost + " gold coins.");
							SoundDefines.playCantUseSound();
						}
						return;
					}
					iconCount++;
				}
			}
		}
	}
	
	/** Returns the cost to destroy the given bound item */
	private int getDispelCost(Item item) {
		// A flat 50 gold for any bound item; null costs nothing.
		if (item != null) {
			return 50;
		}
		return 0;
	}
	
	/** Returns the cost to cure the given effect */
	private int getCureCost(Effect effect) {
		// The base cost comes from the first matching category in this order, so an effect that is
		// both a curse and a disease is priced as a curse. Effects of none of these kinds, such as
		// magic effects, keep the default of 10.
		if (effect != null) {
			int baseCost = 10;
			if (effect.isCurseEffect()) {
				baseCost = 20;
			}
			else if (effect.isDiseaseEffect()) {
				baseCost = 16;
			}
			else if (effect.isPoisonEffect()) {
				baseCost = 12;
			}
			else if (effect.isDamageEffect()) {
				baseCost = 8;
			}
			double multiplier = 1.00;
			// Power levels 1 to 5 raise the multiplier; any other level, including 0, leaves it at
			// 1.0.
			switch (effect.getPowerLevel()) {
				case 1: multiplier = 1.20; break;
				case 2: multiplier = 1.60; break;
				case 3: multiplier = 2.20; break;
				case 4: multiplier = 3.00; break;
				case 5: multiplier = 4.00; break;
				default: break;
			}
			// Duration bands: below 30 cuts the cost to 60%, 30 to 59 leaves it as it is, 60 to
			// 119 adds 20%, 120 to 239 adds 60%, and 240 or more doubles it.
			final int duration = effect.getDuration();
			if (duration < 30) {
				multiplier *= 0.60;
			}
			else if (duration >= 60) {
				if (duration < 120) {
					multiplier *= 1.20;
				}
				else if (duration < 240) {
					multiplier *= 1.60;
				}
				else {
					multiplier *= 2.00;
				}
			}
			// The product is truncated, not rounded. A poison (12) at power 2 lasting 90 gives 12
			// * 1.6 * 1.2 = 23.04, so 23 gold. A curse (20) at power 5 lasting 300 gives 20 * 4.0
			// * 2.0 = 160. A damage effect (8) at power 0 lasting 10 gives 8 * 0.6 = 4.8, so 4.
			return (int)((double)baseCost * multiplier);
		}
		return 0;
	}

	/** Returns the cost to rest and replenish the town stocks */
	private int getRestCost() {
		// Also shown in the feast button's caption, which is built once in the constructor.
		return 50;
	}
	
	/**
	 * Used to reset the current dungeon to a new one, taking along
	 * the player's friends.
	 */
	public void resetDungeon() {
		final Player currentPlayer = Singletons.player;
		if (currentPlayer != null) {
			Area oldArea = currentPlayer.getArea();
			final int friendCount = currentPlayer.getFriendCount();
			// Friends in the old area lose their enemy lists before the move, and the player's own
			// list is cleared right after, so no hostility carries over into the new dungeon.
			for (int i = 0; i < friendCount; i++) {
				Creature creature = oldArea.getCreature(currentPlayer.getFriend(i));
				if (creature != null) {
					creature.removeAllEnemies();
				}
			}
			currentPlayer.removeAllEnemies();
			// The first attempt passes an extra true argument. If the generated area has no up
			// entrance, the loop keeps generating with the two-argument call until one has it,
			// because the player is placed on that entrance.
			Area nextArea = Area.createArea(2, true, true);
			Location entranceUp = nextArea.getEntranceUp();
			while (entranceUp == null) {
				nextArea = Area.createArea(2, true);
				entranceUp = nextArea.getEntranceUp();
			}
			// The player is added to the new area and made current before friends are transferred.
			// If transferFriendsFrom returns false, only a warning is printed and the reset still
			// completes.
			nextArea.addCreature(currentPlayer, entranceUp.x, entranceUp.y);
			currentPlayer.setArea(nextArea);
			Singletons.gameAnimation.setArea(nextArea);
			if (nextArea.transferFriendsFrom(oldArea, currentPlayer) == false) {
				Singletons.combatLog.println("Some of your friends may have gotten lost in the process.");
			}
			// Clearing both flags and disabling the button means another reset needs the reset
			// flag set again; resting at the inn is the path in this class that does that and
			// re-enables the button.
			currentPlayer.setDungeonCleared(false);
			currentPlayer.setResetDungeon(false);
			resetButton.setEnabled(false);
			setActiveButton(null);
			hideAllFrames();
			if (currentPlayer.getEquipment().checkAgainstTheOddsChallenge()) {
				currentPlayer.setChallenge(8, true);
			}
			if (friendCount > 0) {
				Singletons.combatLog.println("You tell your friends to head out to the new dungeon...");
			}
			else {
				Singletons.combatLog.println("You prepare yourself for the new challenge ahead...");
			}
			// Only while an encounter is under way: each encounter that has spawned and is not
			// killed has its flag changed through setEncounter. Then the client gets code 202 and
			// the encounter modifier goes back to 0, dropping any increments added by resting.
			if (currentPlayer.encounterInProgress()) {
				if (currentPlayer.randomSpawned()) {
					currentPlayer.setEncounter(1, false);
				}
				if (currentPlayer.princeSpawned() && currentPlayer.princeKilled() == false) {
					currentPlayer.setEncounter(2, false);
				}
				if (currentPlayer.assassinSpawned() && currentPlayer.assassinKilled() == false) {
					currentPlayer.setEncounter(16, false);
				}
				if (currentPlayer.beartamerSpawned() && currentPlayer.beartamerKilled() == false) {
					currentPlayer.setEncounter(64, false);
				}
				if (currentPlayer.iceQueenSpawned() && currentPlayer.iceQueenKilled() == false) {
					currentPlayer.setEncounter(256, false);
				}
				if (currentPlayer.archmageSpawned() && currentPlayer.archmageKilled() == false) {
					currentPlayer.setEncounter(1024, false);
				}
				if (currentPlayer.tricksterSpawned() && currentPlayer.tricksterKilled() == false) {
					currentPlayer.setEncounter(4096, false);
				}
				if (currentPlayer.swordmasterSpawned() && currentPlayer.swordmasterKilled() == false) {
					currentPlayer.setEncounter(16384, false);
				}
				if (currentPlayer.rangerSpawned() && currentPlayer.rangerKilled() == false) {
					currentPlayer.setEncounter(65536, false);
				}
				if (currentPlayer.paladinSpawned() && currentPlayer.paladinKilled() == false) {
					currentPlayer.setEncounter(262144, false);
				}
				if (currentPlayer.gurmurSpawned() && currentPlayer.gurmurKilled() == false) {
					Singletons.player.setEncounter(2097152, true);
				}
				Singletons.client.buttonPressed(202);
				Singletons.player.setEncounterModifier(0);
			}
		}
	}
	
	/**
	 * Invoked by buttons, checkboxes and textfields.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// A non-null action command is a focus command (forward, backward, escape or select), sent
		// here by the key handlers or by the child components. A null command is a plain
		// activation of the source, handled in the final else branch.
		if (event.getActionCommand() != null) {
			final String actionCommand = event.getActionCommand();
			// Forward traversal walks the button column top to bottom, skips the reset button
			// while it is disabled, continues into the quest and challenge panels when they are
			// shown, and wraps back to the trade button.
			if (actionCommand.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {
				if (event.getSource() == tradeButton) {
					Singletons.client.requestFocus(repairButton);
				}
				else if (event.getSource() == repairButton) {
					Singletons.client.requestFocus(identifyButton);
				}
				else if (event.getSource() == identifyButton) {
					Singletons.client.requestFocus(enchantButton);
				}
				else if (event.getSource() == enchantButton) {
					Singletons.client.requestFocus(dispelButton);
				}
				else if (event.getSource() == dispelButton) {
					Singletons.client.requestFocus(cureButton);
				}
				else if (event.getSource() == cureButton) {
					Singletons.client.requestFocus(restButton);
				}
				else if (event.getSource() == restButton) {
					// A disabled reset button is skipped so focus never lands on a control that
					// cannot act.
					if (resetButton.isEnabled()) {
						Singletons.client.requestFocus(resetButton);
					}
					else {
						Singletons.client.requestFocus(enterButton);
					}
				}
				else if (event.getSource() == resetButton) {
					Singletons.client.requestFocus(enterButton);
				}
				else if (event.getSource() == enterButton) {
					// After the enter button, focus moves into whichever of the two panels is
					// shown first, quest before challenge.
					if (questFrame.isVisible()) {
						Singletons.client.requestFocus(questCheckBox);
					}
					else if (challengeFrame.isVisible()) {
						Singletons.client.requestFocus(challengeCheckBox);
					}
					else {
						Singletons.client.requestFocus(tradeButton);
					}
				}
				else if (event.getSource() == feastAndRest) {
					hideAllFrames();
					setActiveButton(null);
				}
				else if (event.getSource() == resetQuery) {
					if (resetDungeon.isEnabled()) {
						Singletons.client.requestFocus(resetDungeon);
					}
					else {
						hideAllFrames();
						setActiveButton(null);
					}
				}
				else if (event.getSource() == resetDungeon) {
					hideAllFrames();
					setActiveButton(null);
				}
				else if (event.getSource() == questCheckBox) {
					if (questButton.isEnabled()) {
						Singletons.client.requestFocus(questButton);
					}
					else if (challengeFrame.isVisible()) {
						Singletons.client.requestFocus(challengeCheckBox);
					}
					else {
						Singletons.client.requestFocus(tradeButton);
					}
				}
				else if (event.getSource() == questButton) {
					if (challengeFrame.isVisible()) {
						Singletons.client.requestFocus(challengeCheckBox);
					}
					else {
						Singletons.client.requestFocus(tradeButton);
					}
				}
				else if (event.getSource() == challengeCheckBox) {
					if (challengeButton.isEnabled()) {
						Singletons.client.requestFocus(challengeButton);
					}
					else {
						Singletons.client.requestFocus(tradeButton);
					}
				}
				else if (event.getSource() == challengeButton) {
					Singletons.client.requestFocus(tradeButton);
				}
				else if (event.getSource() instanceof ButtonAnimation) {
					for (int offset = 0; offset < DEBUFF_ICONS; offset++) {
						if (event.getSource() == cureButtons[offset]) {
							if (offset + 1 < DEBUFF_ICONS && cureLayers[offset + 1].isVisible()) {
								Singletons.client.requestFocus(cureButtons[offset + 1]);
								return;
							}
							else {
								Singletons.client.requestFocus(cureButtons[0]);
								return;
							}
						}
						else if (event.getSource() == dispelButtons[offset]) {
							if (offset + 1 < DEBUFF_ICONS && dispelLayers[offset + 1].isVisible()) {
								Singletons.client.requestFocus(dispelButtons[offset + 1]);
								return;
							}
							else {
								Singletons.client.requestFocus(dispelButtons[0]);
								return;
							}
						}
					}
				}
			}
			else if (actionCommand.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {
				// Backward traversal mirrors the forward order. From the trade button it wraps to
				// the last usable control of the challenge panel, then of the quest panel, or to
				// the enter button when neither panel is shown.
				if (event.getSource() == tradeButton) {
					if (challengeFrame.isVisible()) {
						if (challengeButton.isEnabled()) {
							Singletons.client.requestFocus(challengeButton);
						}
						else {
							Singletons.client.requestFocus(challengeCheckBox);
						}
					}
					else if (questFrame.isVisible()) {
						if (questButton.isEnabled()) {
							Singletons.client.requestFocus(questButton);
						}
						else {
							Singletons.client.requestFocus(questCheckBox);
						}
					}
					else {
						Singletons.client.requestFocus(enterButton);
					}
				}
				else if (event.getSource() == repairButton) {
					Singletons.client.requestFocus(tradeButton);
				}
				else if (event.getSource() == identifyButton) {
					Singletons.client.requestFocus(repairButton);
				}
				else if (event.getSource() == enchantButton) {
					Singletons.client.requestFocus(identifyButton);
				}
				else if (event.getSource() == dispelButton) {
					Singletons.client.requestFocus(enchantButton);
				}
				else if (event.getSource() == cureButton) {
					Singletons.client.requestFocus(dispelButton);
				}
				else if (event.getSource() == restButton) {
					Singletons.client.requestFocus(cureButton);
				}
				else if (event.getSource() == resetButton) {
					Singletons.client.requestFocus(restButton);
				}
				else if (event.getSource() == enterButton) {
					if (resetButton.isEnabled()) {
						Singletons.client.requestFocus(resetButton);
					}
					else {
						Singletons.client.requestFocus(restButton);
					}
				}
				else if (event.getSource() == feastAndRest) {
					hideAllFrames();
					setActiveButton(null);
				}
				else if (event.getSource() == resetQuery) {
					hideAllFrames();
					setActiveButton(null);
				}
				else if (event.getSource() == resetDungeon) {
					Singletons.client.requestFocus(resetQuery);
				}
				else if (event.getSource() == questCheckBox) {
					Singletons.client.requestFocus(enterButton);
				}
				else if (event.getSource() == questButton) {
					Singletons.client.requestFocus(questCheckBox);
				}
				else if (event.getSource() == challengeCheckBox) {
					if (questFrame.isVisible()) {
						if (questButton.isEnabled()) {
							Singletons.client.requestFocus(questButton);
						}
						else {
							Singletons.client.requestFocus(questCheckBox);
						}
					}
					else {
						Singletons.client.requestFocus(enterButton);
					}
				}
				else if (event.getSource() == challengeButton) {
					Singletons.client.requestFocus(challengeCheckBox);
				}
				else if (event.getSource() instanceof ButtonAnimation) {
					for (int offset = 0; offset < DEBUFF_ICONS; offset++) {
						if (event.getSource() == cureButtons[offset]) {
							if (offset - 1 >= 0 && cureLayers[offset - 1].isVisible()) {
								Singletons.client.requestFocus(cureButtons[offset - 1]);
								return;
							}
							else {
								for (int i = DEBUFF_ICONS - 1; i >= 0; i--) {
									if (cureLayers[i].isVisible()) {
										Singletons.client.requestFocus(cureButtons[i]);
										return;
									}
								}
							}
							return;
						}
						else if (event.getSource() == dispelButtons[offset]) {
							if (offset - 1 >= 0 && dispelLayers[offset - 1].isVisible()) {
								Singletons.client.requestFocus(dispelButtons[offset - 1]);
								return;
							}
							else {
								for (int i = DEBUFF_ICONS - 1; i >= 0; i--) {
									if (dispelLayers[i].isVisible()) {
										Singletons.client.requestFocus(dispelButtons[i]);
										return;
									}
								}
							}
							return;
						}
					}
				}
			}
			else if (actionCommand.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0) {
				// Escape closes the open service window if there is one. Only when nothing was
				// open does it pass code 100 to the client.
				if (hideAllFrames() == false) {
					Singletons.client.buttonPressed(100);
				}
				else {
					setActiveButton(null);
				}
			}
			else if (actionCommand.compareTo("FOCUS_TRAVERSE_SELECT") == 0) {
				// Select on a checkbox enables its button exactly when the box is now checked, so
				// unchecking disables the button again.
				if (event.getSource() == questCheckBox) {
					questButton.setEnabled(questCheckBox.isChecked());
				}
				else if (event.getSource() == challengeCheckBox) {
					challengeButton.setEnabled(challengeCheckBox.isChecked());
				}
			}
		}
		else {
			if (event.getSource() == tradeButton) {
				// The shop grid is refilled and scaled in only when it is not already showing, so
				// pressing Trade again keeps its current contents.
				if (tradeWindowVisible == false) {
					refreshTradeAnimation();
					showTradeAnimation();
				}
				// The inventory opens in mode 13, in which the select binding and clicks on the
				// shop grid buy items.
				if (tradeFrame.isVisible() == false) {
					hideAllFrames();
					tradeFrame.setVisible(true);
					toggleInventory(13);
					setActiveButton(tradeButton);
				}
				// Focus moves from the button column to this animation, whose
				// handleKeyEvent(KeyEvent) drives the two item grids with the arrow bindings.
				Singletons.client.requestFocus(this);
			}
			else if (event.getSource() == tradeField) {
				tradeField.setTitle(getCategoryString());
				Singletons.client.requestFocus(this);
				refreshTradeAnimation();
			}
			else if (event.getSource() == repairButton) {
				if (repairFrame.isVisible() == false) {
					hideAllFrames();
					repairFrame.setVisible(true);
					// Repair, identify and enchant open the inventory in their own modes, 15, 16
					// and 17; in those modes selecting an item calls repairItem, identifyItem or
					// enchantItem.
					toggleInventory(15);
					setActiveButton(repairButton);
				}
				Singletons.client.requestFocus(this);
			}
			else if (event.getSource() == identifyButton) {
				if (identifyFrame.isVisible() == false) {
					hideAllFrames();
					identifyFrame.setVisible(true);
					toggleInventory(16);
					setActiveButton(identifyButton);
				}
				Singletons.client.requestFocus(this);
			}
			else if (event.getSource() == enchantButton) {
				if (enchantFrame.isVisible() == false) {
					hideAllFrames();
					enchantFrame.setVisible(true);
					toggleInventory(17);
					setActiveButton(enchantButton);
				}
				Singletons.client.requestFocus(this);
			}
			else if (event.getSource() == dispelButton) {
				// The shrine windows set focus and highlighting inside showDispelFrame and
				// showCureFrame. Those methods close an open frame before refilling it, so this
				// check stops a repeated press from redrawing the list.
				if (dispelFrame.isVisible() == false) {
					showDispelFrame();
				}
			}
			else if (event.getSource() == cureButton) {
				if (cureFrame.isVisible() == false) {
					showCureFrame();
				}
			}
			else if (event.getSource() == restButton) {
				// The inventory closes first. toggleInventory(0) calls hideAllFrames itself only
				// when the inventory was open in a service mode, so the explicit call covers every
				// other case.
				if (restFrame.isVisible() == false) {
					toggleInventory(0);
					hideAllFrames();
					restFrame.setVisible(true);
					setActiveButton(restButton);
				}
				Singletons.client.requestFocus(feastAndRest);
			}
			else if (event.getSource() == resetButton) {
				if (resetFrame.isVisible() == false) {
					toggleInventory(0);
					hideAllFrames();
					resetFrame.setVisible(true);
					setActiveButton(resetButton);
					// Each opening starts with an empty query and a disabled button, so the word
					// has to be typed again.
					resetDungeon.setEnabled(false);
					resetQuery.setText(null);
				}
				Singletons.client.requestFocus(resetQuery);
			}
			else if (event.getSource() == enterButton) {
				// Leaving town closes everything, plays the stairs sound and hands control to the
				// client with code 210.
				hideAllFrames();
				setActiveButton(null);
				SoundDefines.playUseStairsSound();
				toggleInventory(0);
				Singletons.client.buttonPressed(210);
				Singletons.combatLog.println("You leave the town and enter the dungeon below.");
			}
			else if (event.getSource() == feastAndRest) {
				// Once the rest cost is paid, resting raises the encounter modifier by one, sets
				// hunger and thirst to 1799, heals health and energy to their maxima, allows a
				// dungeon reset, and regenerates the town stock, replacing merchandise with the
				// player's new town items.
				Player currentPlayer = Singletons.player;
				if (currentPlayer != null && currentPlayer.getItemArray() != null) {
					final int restCost = getRestCost();
					if (currentPlayer.getItemArray().removeGoldCoins(restCost)) {
						currentPlayer.incStatistic(3, restCost);
						SoundDefines.playUseCoinsSound();
						currentPlayer.setEncounterModifier(currentPlayer.getEncounterModifier() + 1);
						currentPlayer.setHunger(1799);
						currentPlayer.setThirst(1799);
						// Health and energy are raised by the gap to their maxima: at 37 of 120
						// health the adjustment is 83. Health uses a null second argument.
						currentPlayer.adjustHealth(currentPlayer.getMaxHealth() - currentPlayer.getHealth(), null);
						currentPlayer.adjustEnergy(currentPlayer.getMaxEnergy() - currentPlayer.getEnergy());
						currentPlayer.setResetDungeon(true);
						resetButton.setEnabled(true);
						currentPlayer.createTownItems();
						merchandise = currentPlayer.getTownItems();
						Singletons.combatLog.println("You feast and rest in the inn as time passes by.");
						updateInfoLabels();
						setActiveButton(null);
						hideAllFrames();
					}
					else {
						Singletons.combatLog.println("You can't afford to feast and rest in the inn.");
						SoundDefines.playCantUseSound();
					}
				}
			}
			else if ((event.getSource() == resetQuery && resetDungeon.isEnabled()) ||
					 event.getSource() == resetDungeon) {
				// Reached from the query field only while the reset button is enabled, meaning the
				// field holds RESET, or from the reset button itself.
				resetDungeon();
			}
			else if (event.getSource() == questButton) {
				Singletons.client.requestFocus(tradeButton);
				// Loads the quest dungeon from its data file and moves the player and friends
				// there as resetDungeon does. It then sets encounter flag 1048576 and sends the
				// client codes 210, 201 and 112 in that order. If the area has no up entrance
				// nothing is moved, and any exception is caught and ignored.
				try {
					Player currentPlayer = Singletons.player;
					if (currentPlayer != null) {
						Area oldArea = currentPlayer.getArea();
						final int friendCount = currentPlayer.getFriendCount();
						for (int i = 0; i < friendCount; i++) {
							Creature creature = oldArea.getCreature(currentPlayer.getFriend(i));
							if (creature != null) {
								creature.removeAllEnemies();
							}
						}
						currentPlayer.removeAllEnemies();
						Area nextArea = Area.createAreaFromFile("data/dungeons/gurmur.xml");
						Location entranceUp = nextArea.getEntranceUp();
						if (entranceUp != null) {
							nextArea.addCreature(currentPlayer, entranceUp.x, entranceUp.y);
							currentPlayer.setArea(nextArea);
							Singletons.gameAnimation.setArea(nextArea);
							if (nextArea.transferFriendsFrom(oldArea, currentPlayer) == false) {
								Singletons.combatLog.println("Some of your friends may have gotten lost in the process.");
							}
							currentPlayer.setEncounter(1048576, true);
							hideAllFrames();
							setActiveButton(null);
							SoundDefines.playUseStairsSound();
							toggleInventory(0);
							Singletons.combatLog.println("You accept the quest and head out to face the cultists in their lair.");
							Singletons.client.buttonPressed(210);
							Singletons.client.buttonPressed(201);
							Singletons.client.buttonPressed(112);
						}
					}
				}
				catch (Exception e) {}
			}
			else if (event.getSource() == challengeButton) {
				Singletons.client.requestFocus(tradeButton);
				// Works like the quest path with the castle data file. It also gives the king a
				// new dialogue before the move and sets challenge 1024 after it, then sends client
				// codes 210 and 112. Exceptions are caught and ignored here too.
				try {
					Player currentPlayer = Singletons.player;
					if (currentPlayer != null) {
						Area oldArea = currentPlayer.getArea();
						final int friendCount = currentPlayer.getFriendCount();
						for (int i = 0; i < friendCount; i++) {
							Creature creature = oldArea.getCreature(currentPlayer.getFriend(i));
							if (creature != null) {
								creature.removeAllEnemies();
							}
						}
						Singletons.king.setDialogue(new Dialogue("data/dialogues/finalPhase1.xml"));
						currentPlayer.removeAllEnemies();
						Area nextArea = Area.createAreaFromFile("data/dungeons/castle.xml");
						Location entranceUp = nextArea.getEntranceUp();
						if (entranceUp != null) {
							nextArea.addCreature(currentPlayer, entranceUp.x, entranceUp.y);
							currentPlayer.setArea(nextArea);
							Singletons.gameAnimation.setArea(nextArea);
							if (nextArea.transferFriendsFrom(oldArea, currentPlayer) == false) {
								Singletons.combatLog.println("Some of your friends may have gotten lost in the process.");
							}
							currentPlayer.setChallenge(1024, true);
							int undeadCount = 0;
							// The friend count is read again after transferFriendsFrom, which may
							// have lost friends. Eight or more undead friends in the new area set
							// a keyConfig challenge flag.
							final int newFriendCount = currentPlayer.getFriendCount();
							for (int i = 0; i < newFriendCount; i++) {
								Creature creature = nextArea.getCreature(currentPlayer.getFriend(i));
								if (creature != null && creature.isUndead()) {
									undeadCount++;
								}
							}
							if (undeadCount >= 8) {
								Singletons.keyConfig.setChallenge(8388608, true);
							}
							hideAllFrames();
							setActiveButton(null);
							SoundDefines.playUseStairsSound();
							toggleInventory(0);
							Singletons.client.buttonPressed(210);
							Singletons.combatLog.println("You issue a challenge to " + Singletons.king.getName() + " and enter the Frostmourn Keep.");
							Singletons.client.buttonPressed(112);
						}
					}
				}
				catch (Exception e) {}
			}
			else if (event.getSource() instanceof ButtonAnimation) {
				// The remaining buttons are the debuff row buttons; the row index found here
				// becomes the offset passed to cureEffect or dispelEffect.
				for (int offset = 0; offset < DEBUFF_ICONS; offset++) {
					if (event.getSource() == cureButtons[offset]) {
						cureEffect(offset);
						return;
					}
					else if (event.getSource() == dispelButtons[offset]) {
						dispelEffect(offset);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Invoked by the resetQuery field if text value changes while focus
	 * is in the field.
	 */
	@Override
	public void textValueChanged(TextEvent e) {
		// The comparison is exact and case-sensitive: "reset", or RESET with a trailing space,
		// keeps the button disabled, and so does null text.
		final String text = resetQuery.getText();
		if (text != null && text.compareTo("RESET") == 0) {
			resetDungeon.setEnabled(true);
		}
		else {
			resetDungeon.setEnabled(false);
		}
	}
	
	/**
	 * Handles the key events from the child animations.
	 */
	@Override
	public void handleKeyEvent(KeyEvent event, Animation animation) {
		// Receives keys from the child animations registered with addInputListener; animation is
		// the child that produced the event. Nothing happens without a player.
		Player currentPlayer = Singletons.player;
		if (currentPlayer != null) {
			// Key-config bindings 0, 1 and 2 drive altPressed, ctrlPressed and shiftPressed.
			// Releasing binding 2 also hides the log history and restores the opacity that
			// pressing it lowered.
			if (event.getID() == KeyEvent.KEY_RELEASED) {
				switch (Singletons.keyConfig.getKey(event.getKeyCode())) {
					case 0:
						altPressed = false;
						break;
					case 1:
						ctrlPressed = false;
						break;
					case 2:
						Singletons.combatLog.hideHistory();
						challengeFrame.setOpacity(1.0);
						buttonFrame.setOpacity(1.0);
						shiftPressed = false;
						break;
				}
				return;
			}
			else if (event.getID() == KeyEvent.KEY_PRESSED) {
				// Keys typed into the reset query are left to the text field, so the letters of
				// RESET are not taken as shortcuts.
				if (animation == resetQuery) {
					return;
				}
				// F1 to F3 close every window and the inventory before passing the client codes
				// 105, 116 and 108. F4 sends 109 only while Alt is not held.
				switch (event.getKeyCode()) {
					case KeyEvent.VK_F1:
						hideAllFrames();
						setActiveButton(null);
						toggleInventory(0);
						Singletons.client.buttonPressed(105);
						break;
					case KeyEvent.VK_F2:
						hideAllFrames();
						setActiveButton(null);
						toggleInventory(0);
						Singletons.client.buttonPressed(116);
						break;
					case KeyEvent.VK_F3:
						hideAllFrames();
						setActiveButton(null);
						toggleInventory(0);
						Singletons.client.buttonPressed(108);
						break;
					case KeyEvent.VK_F4:
						if (altPressed == false) {
							Singletons.client.buttonPressed(109);
						}
						break;

					default:
						switch (Singletons.keyConfig.getKey(event.getKeyCode())) {
							case 0:
								altPressed = true;
								break;
							case 1:
								ctrlPressed = true;
								break;
							case 2:
								// Holding binding 2 shows the log history and dims the challenge
								// panel and the button column to 0.3 until the key is released.
								Singletons.combatLog.showHistory();
								challengeFrame.setOpacity(0.3);
								buttonFrame.setOpacity(0.3);
								shiftPressed = true;
								break;
							// Bindings 4 and 5 scroll the log while shift is held. Otherwise, with
							// the inventory closed, they move focus by calling actionPerformed
							// with a synthetic traversal command whose source is the child that
							// had focus.
							case 4:
								if (shiftPressed) {
									Singletons.combatLog.handleKeyUp();
								}
								else if (inventoryVisible == false) {
									actionPerformed(new ActionEvent(animation, ActionEvent.ACTION_FIRST, "FOCUS_TRAVERSE_BACKWARD"));
								}
								break;
							case 5:
								if (shiftPressed) {
									Singletons.combatLog.handleKeyDown();
								}
								else if (inventoryVisible == false) {
									actionPerformed(new ActionEvent(animation, ActionEvent.ACTION_FIRST, "FOCUS_TRAVERSE_FORWARD"));
								}
								break;
							case 7:
								if (shiftPressed) {
									Singletons.combatLog.handleKeyLeft();
								}
								break;
							case 8:
								if (shiftPressed) {
									Singletons.combatLog.handlePageUp();
								}
								break;
							case 9:
								if (shiftPressed) {
									Singletons.combatLog.handlePageDown();
								}
								break;
							case 10:
								if (shiftPressed) {
									Singletons.combatLog.handleHomeKey();
								}
								break;
							case 11:
								if (shiftPressed) {
									Singletons.combatLog.handleEndKey();
								}
								break;
							// Binding 21 toggles the inventory in mode 10, but only from modes 0,
							// 10, 11 or 12 and while no shrine, inn or reset window is open. While
							// the slide is running the toggle is skipped unless the mode is 10 or
							// 0; since 0 is set when closing starts, a press during the closing
							// slide reopens it.
							case 21: {
								final int mode = inventoryAnimation.getMode();
								if ((mode == 0 || mode == 10 || mode == 11 || mode == 12)
									&& dispelFrame.isVisible() == false
									&& cureFrame.isVisible() == false
									&& restFrame.isVisible() == false
									&& resetFrame.isVisible() == false) {
									if (inventoryMover.isRunning() == false
										|| inventoryAnimation.getMode() == 10
										|| inventoryAnimation.getMode() == 0) {
										toggleInventory(10);
									}
									Singletons.combatLog.hideHistory();
									challengeFrame.setOpacity(1.0);
									buttonFrame.setOpacity(1.0);
								}
								break;
							}
							// Sorting collects any items that no longer fit into droppedItems.
							// Those are put on the ground at the player's position in the current
							// game area, or reported lost when there is no area.
							case 22:
								Vector droppedItems = new Vector();
								if (inventoryAnimation.sortItems(droppedItems)) {
									Singletons.combatLog.println("Inventory sorted successfully.");
									SoundDefines.playLootItemSound(null);
								}
								else if (droppedItems.size() > 0) {
									Singletons.combatLog.println("Something went wrong while sorting the inventory.");
									final Area area = Singletons.gameAnimation.getArea();
									if (area != null) {
										final int xPos = currentPlayer.getX();
										final int yPos = currentPlayer.getY();
										Item item;
										for (int i = 0; i < droppedItems.size(); i++) {
											item = (Item)droppedItems.elementAt(i);
											area.addItem(item, xPos, yPos);
											SoundDefines.playDropItemSound(currentPlayer);
											Singletons.combatLog.println("Your " + item.getLowerCaseName() + " was dropped on the ground.");
										}
										Singletons.gameAnimation.repaintAll(true);
									}
									else {
										Singletons.combatLog.println("You probably lost some item but it could've been cursed!.");
									}
								}
								break;
							// Works like binding 21 but toggles mode 12.
							case 26: {
								final int curMode = inventoryAnimation.getMode();
								if ((curMode == 0 ||
									curMode == 10 ||
									curMode == 11 ||
									curMode == 12)
									&& dispelFrame.isVisible() == false
									&& cureFrame.isVisible() == false
									&& restFrame.isVisible() == false
									&& resetFrame.isVisible() == false) {
									if (inventoryMover.isRunning() == false || inventoryAnimation.getMode() == 12
										 || inventoryAnimation.getMode() == 0) {
										toggleInventory(12);
									}
									Singletons.combatLog.hideHistory();
									challengeFrame.setOpacity(1.0);
									buttonFrame.setOpacity(1.0);
								}
								break;
							}
							// From a child, swapping weapon sets is allowed only in modes 0, 10,
							// 11 and 12, not while a service mode is active.
							case 20: {
								final int mode = inventoryAnimation.getMode();
								if (mode == 0 || mode == 10 || mode == 11 || mode == 12) {
									SoundDefines.playSwapWeaponsSound();
									currentPlayer.getEquipment().toggleWeaponSet();
									if (currentPlayer.getEquipment().isPrimaryWeaponSet()) {
										Singletons.combatLog.println("Primary weapons equipped.");
									}
									else {
										Singletons.combatLog.println("Secondary weapons equipped.");
									}
									currentPlayer.redrawImage();
								}
								break;
							}
							// The console opens unless the player is silenced and does not know
							// talent 131072; it always closes when already visible.
							case 32:
								if (Singletons.console.isVisible() == false) {
									if (currentPlayer.isSilenced() && currentPlayer.isTalentKnown(131072) == false) {
										Singletons.combatLog.println("You can't chat while silenced, duh!");
										SoundDefines.playCantUseSound();
									}
									else {
										Singletons.console.show();
									}
								}
								else {
									Singletons.console.hide();
								}
								break;
						}
						break;
				}
			}
		}
	}

	/**
	 * Not used.
	 */
	@Override
	public void handleMouseEvent(MouseEvent event, Animation animation) {
	}
	
	/**
	 * Remembers the animation that most recently gained focus.
	 */
	@Override
	public void handleFocusEvent(FocusEvent event, Animation opposite) {
		// The remembered control is where setVisible and toggleInventory send focus back when the
		// town reappears or the inventory closes.
		if (event.getID() == FocusEvent.FOCUS_GAINED && opposite != lastFocusOwner) {
			lastFocusOwner = opposite;
		}
	}
	
	/**
	 * Either the {@code tradeScaler} has stopped or
	 * {@code inventoryMover} has stopped and therefore either the
	 * {@code tradeAnimation} or the the {@code inventoryAnimation}
	 * may no longer be visible.
	 */
	@Override
	public void handleMutatorEvent(MutatorEvent event) {
		// Only the final value decides. The shop grid is hidden when its X scale ended at 0, and
		// the inventory when it ended exactly at x = getWidth(), its parked spot; a run that ended
		// anywhere else leaves the animation visible.
		if (event.getID() == 4) {
			if (event.getSource() == tradeScaler) {
				if (tradeAnimation.getScaleX() == 0) {
					tradeAnimation.setVisible(false);
				}
			}
			else if (event.getSource() == inventoryMover) {
				if (inventoryAnimation.getX() == getWidth()) {
					inventoryAnimation.setVisible(false);
				}
			}
		}
	}
	
	/**
	 * Handles the keyboard input from the user.
	 */
	@Override
	public void handleKeyEvent(KeyEvent event) {
		// Handles keys delivered to this animation itself. Unlike the child handler, it drives the
		// item grids and the select action. Key presses are consumed except for Alt+F4; releases
		// are not consumed.
		if (event == null) {
			return;
		}
		boolean consume = true;
		final Player currentPlayer = Singletons.player;
		if (currentPlayer != null) {
			if (event.getID() == KeyEvent.KEY_RELEASED) {
				switch (Singletons.keyConfig.getKey(event.getKeyCode())) {
					case 0:
						altPressed = false;
						break;
					case 1:
						ctrlPressed = false;
						break;
					case 2:
						shiftPressed = false;
						break;
				}
				return;
			}
			else if (event.getID() == KeyEvent.KEY_PRESSED) {
				// Any key press other than binding 3 rearms the sixth sense warning. Pressing
				// binding 3 twice in a row therefore warns on the first press and acts on the
				// second.
				if (sixthSenseWarningShown && Singletons.keyConfig.getKey(event.getKeyCode()) != 3) {
					sixthSenseWarningShown = false;
				}
				// While the cursor carries something, such as a dragged item, key presses are
				// ignored and left unconsumed.
				if (gfx.getMouseCursor() != null && gfx.getMouseCursor() != gfx.getDefaultCursor()) {
					return;
				}
				switch (event.getKeyCode()) {
					// Minus and plus step the shop category, but only in modes 13 and 14; the
					// title and the grid are refreshed each time.
					case KeyEvent.VK_MINUS:
					case KeyEvent.VK_SUBTRACT:
						if (inventoryAnimation.getMode() == 13 ||
							inventoryAnimation.getMode() == 14) {
							SoundDefines.playDefaultClickSound();
							tradeField.setIndex(tradeField.getIndex() - 1);
							tradeField.setTitle(getCategoryString());
							refreshTradeAnimation();
						}
						break;
					case KeyEvent.VK_ADD:
					case KeyEvent.VK_PLUS:
						if (inventoryAnimation.getMode() == 13 ||
							inventoryAnimation.getMode() == 14) {
							SoundDefines.playDefaultClickSound();
							tradeField.setIndex(tradeField.getIndex() + 1);
							tradeField.setTitle(getCategoryString());
							refreshTradeAnimation();
						}
						break;

					// While trading, Tab switches between modes 13 and 14, moving the active
					// cursor between the shop grid and the inventory. In any other state it falls
					// through and is handled with Escape.
					case KeyEvent.VK_TAB:
						if (inventoryVisible) {
							if (inventoryAnimation.getMode() == 13) {
								toggleInventory(14);
								SoundDefines.playDefaultTabSound();
								break;
							}
							else if (inventoryAnimation.getMode() == 14) {
								toggleInventory(13);
								SoundDefines.playDefaultTabSound();
								break;
							}
						}
						// otherwise handled like escape
					case KeyEvent.VK_ESCAPE:
						// Escape, or a Tab that fell through, closes an open inventory; the tab
						// sound plays except in modes 10 to 12. With the inventory closed, only a
						// real Escape with a known key location passes code 100 to the client, so
						// a fallen-through Tab does nothing.
						if (inventoryVisible) {
							setActiveButton(null);
							if (inventoryAnimation.getMode() != 10 &&
								inventoryAnimation.getMode() != 11 &&
								inventoryAnimation.getMode() != 12) {
								SoundDefines.playDefaultTabSound();
							}
							toggleInventory(0);
						}
						else if (event.getKeyCode() == KeyEvent.VK_ESCAPE && event.getKeyLocation() != KeyEvent.KEY_LOCATION_UNKNOWN) {
							Singletons.client.buttonPressed(100);
						}
						break;
					case KeyEvent.VK_F1:
						hideAllFrames();
						setActiveButton(null);
						toggleInventory(0);
						Singletons.client.buttonPressed(105);
						break;
					case KeyEvent.VK_F2:
						hideAllFrames();
						setActiveButton(null);
						toggleInventory(0);
						Singletons.client.buttonPressed(116);
						break;
					case KeyEvent.VK_F3:
						hideAllFrames();
						setActiveButton(null);
						toggleInventory(0);
						Singletons.client.buttonPressed(108);
						break;
					case KeyEvent.VK_F4:
						if (altPressed == false) {
							Singletons.client.buttonPressed(109);
						}
						// Alt+F4 is left unconsumed so it can reach other handlers.
						consume = altPressed == false;
						break;
				
					default:
						switch (Singletons.keyConfig.getKey(event.getKeyCode())) {
							case 0:
								altPressed = true;
								break;
							case 1:
								ctrlPressed = true;
								break;
							case 2:
								shiftPressed = true;
								break;
							// Cursor bindings move the shop grid's cursor in mode 13 and the
							// inventory's cursor in every other open mode; bindings 8 to 11 move
							// diagonally. With the inventory closed, they scroll the log only
							// while shift is held.
							case 4:
								if (inventoryVisible) {
									if (inventoryAnimation.getMode() == 13) {
										tradeAnimation.moveCursor(0, -1);
									}
									else {
										inventoryAnimation.moveCursor(0, -1);
									}
								}
								else if (shiftPressed) {
									Singletons.combatLog.handleKeyUp();
								}
								break;
							case 5:
								if (inventoryVisible) {
									if (inventoryAnimation.getMode() == 13) {
										tradeAnimation.moveCursor(0, 1);
									}
									else {
										inventoryAnimation.moveCursor(0, 1);
									}
								}
								else if (shiftPressed) {
									Singletons.combatLog.handleKeyDown();
								}
								break;
							case 7:
								if (inventoryVisible) {
									if (inventoryAnimation.getMode() == 13) {
										tradeAnimation.moveCursor(-1, 0);
									}
									else {
										inventoryAnimation.moveCursor(-1, 0);
									}
								}
								else if (shiftPressed) {
									Singletons.combatLog.handleKeyLeft();
								}
								break;
							case 6:
								if (inventoryVisible) {
									if (inventoryAnimation.getMode() == 13) {
										tradeAnimation.moveCursor(1, 0);
									}
									else {
										inventoryAnimation.moveCursor(1, 0);
									}
								}
								else if (shiftPressed) {
									Singletons.combatLog.handleKeyRight();
								}
								break;
							case 8:
								if (inventoryVisible) {
									if (inventoryAnimation.getMode() == 13) {
										tradeAnimation.moveCursor(1, -1);
									}
									else {
										inventoryAnimation.moveCursor(1, -1);
									}
								}
								else if (shiftPressed) {
									Singletons.combatLog.handlePageUp();
								}
								break;
							case 9:
								if (inventoryVisible) {
									if (inventoryAnimation.getMode() == 13) {
										tradeAnimation.moveCursor(1, 1);
									}
									else {
										inventoryAnimation.moveCursor(1, 1);
									}
								}
								else if (shiftPressed) {
									Singletons.combatLog.handlePageDown();
								}
								break;
							case 10:
								if (inventoryVisible) {
									if (inventoryAnimation.getMode() == 13) {
										tradeAnimation.moveCursor(-1, -1);
									}
									else {
										inventoryAnimation.moveCursor(-1, -1);
									}
								}
								else if (shiftPressed) {
									Singletons.combatLog.handleHomeKey();
								}
								break;
							case 11:
								if (inventoryVisible) {
									if (inventoryAnimation.getMode() == 13) {
										tradeAnimation.moveCursor(-1, 1);
									}
									else {
										inventoryAnimation.moveCursor(-1, 1);
									}
								}
								else if (shiftPressed) {
									Singletons.combatLog.handleEndKey();
								}
								break;
							case 32:
								if (Singletons.console.isVisible() == false) {
									Singletons.console.show();
								}
								else {
									Singletons.console.hide();
								}
								break;
							// Binding 3 acts on the item under the active cursor: the shop grid's
							// item in mode 13, the inventory's otherwise. The inventory mode
							// chooses the action, and modes with no case do nothing.
							case 3:
								if (inventoryVisible) {
									Item item = inventoryAnimation.getItem();
									int curMode = inventoryAnimation.getMode();
									if (curMode == 13) {
										item = tradeAnimation.getItem();
									}
									if (item != null) {
										switch (curMode) {
											case 10:
												// In mode 10 a sixth sense warning, if shown, takes
												// the place of the first attempt; the shift flag
												// chooses the off-hand slot.
												if (showSixthSenseWarning(item) == false) {
													if (item.isWieldable() || item.isWearable()) {
														equipItem(item, shiftPressed);
													}
													else {
														Singletons.combatLog.println("You can't equip " + item.getPrefixedName(false) + ".");
														SoundDefines.playCantUseSound();
													}
												}
												break;
											case 11:
												unequipItem(item);
												break;
											case 12:
												discardItem(item); break;
											case 13:
												buyItem(item); break;
											case 14:
												sellItem(item); break;
											case 15:
												repairItem(item); break;
											case 16:
												identifyItem(item); break;
											case 17:
												enchantItem(item); break;
										}
									}
								}
								break;
							// From this handler the weapon set is swapped in any mode.
							case 20:
								inventoryAnimation.getMode();
								SoundDefines.playSwapWeaponsSound();
								currentPlayer.getEquipment().toggleWeaponSet();
								if (currentPlayer.getEquipment().isPrimaryWeaponSet()) {
									Singletons.combatLog.println("Primary weapons equipped.");
								}
								else {
									Singletons.combatLog.println("Secondary weapons equipped.");
								}
								currentPlayer.redrawImage();
								break;
							case 21: {
								final int mode2 = inventoryAnimation.getMode();
								if ((mode2 == 0 ||
									mode2 == 10 ||
									mode2 == 11 ||
									mode2 == 12)
									&& dispelFrame.isVisible() == false
									&& cureFrame.isVisible() == false
									&& restFrame.isVisible() == false
									&& resetFrame.isVisible() == false) {
									if (inventoryMover.isRunning() == false || inventoryAnimation.getMode() == 10
										|| inventoryAnimation.getMode() == 0) {
										toggleInventory(10);
									}
									Singletons.combatLog.hideHistory();
									challengeFrame.setOpacity(1.0);
									buttonFrame.setOpacity(1.0);
								}
								break;
							}
							// This overload sorts without collecting items that do not fit, so a
							// failed sort only prints messages.
							case 22:
								if (inventoryAnimation.sortItems()) {
									Singletons.combatLog.println("Inventory sorted successfully.");
									SoundDefines.playLootItemSound(null);
								}
								else {
									Singletons.combatLog.println("Something went wrong while sorting the inventory.");
									Singletons.combatLog.println("You probably lost some item but it could've been cursed!.");
								}
								break;
							case 26: {
								final int mode3 = inventoryAnimation.getMode();
								if ((mode3 == 0 ||
									mode3 == 10 ||
									mode3 == 11 ||
									mode3 == 12)
									&& dispelFrame.isVisible() == false
									&& cureFrame.isVisible() == false
									&& restFrame.isVisible() == false
									&& resetFrame.isVisible() == false) {
									if (inventoryMover.isRunning() == false || inventoryAnimation.getMode() == 12
										|| inventoryAnimation.getMode() == 0) {
										toggleInventory(12);
									}
									Singletons.combatLog.hideHistory();
									challengeFrame.setOpacity(1.0);
									buttonFrame.setOpacity(1.0);
								}
								break;
							}
							default:
								break;
						}
						break;
				}
				if (consume) {
					event.consume();
				}
			}
		}
	}
	
	/**
	 * Handles the mouse events from the user.
	 */
	@Override
	public void handleMouseEvent(MouseEvent event) {
		// Mouse input is ignored until a player exists.
		if (Singletons.player != null) {
			switch (event.getID()) {
				case MouseEvent.MOUSE_RELEASED:
					// A left-button release while an item is carried settles the drop. An item
					// from the inventory is sold if the inventory is open in mode 14 and discarded
					// otherwise; an item from the shop grid is simply released.
					if (event.getButton() == MouseEvent.BUTTON1) {
						event.getX();
						event.getY();
						final MouseCursor mouseCursor = gfx.getMouseCursor();
						if (mouseCursor != gfx.getDefaultCursor() && mouseCursor.getDragObject() != null) {
							Object dragObject = mouseCursor.getDragObject();
							if (dragObject instanceof Item) {
								Item item = (Item)dragObject;
								if (inventoryAnimation.contains(item)) {
									if (inventoryVisible && inventoryAnimation.getMode() == 14) {
										sellItem(item, true);
									}
									else {
										discardItem(item);
									}
								}
								else if (tradeAnimation.contains(item)) {
									tradeAnimation.clearMouseCursor();
								}
							}
						}
					}
					else if (event.getButton() == MouseEvent.BUTTON2) {
						handleMiddleButtonPressed(event);
					}
					break;
				case MouseEvent.MOUSE_MOVED:
					Singletons.tooltip.setVisible(false);
					break;
				case MouseEvent.MOUSE_DRAGGED:
					final int x = event.getX();
					final int y = event.getY();
					// Dragging outside this animation's bounds drops whatever the cursor carries.
					if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
						clearMouseCursors();
					}
					break;
				case MouseEvent.MOUSE_WHEEL:
					handleMiddleButtonPressed(event);
					break;
			}
		}
	}
	
	/**
	 * When the middle button or the wheel is used on the right quarter
	 * of the window, a key pressed event is created and handled as
	 * keyboard input.
	 */
	private void handleMiddleButtonPressed(MouseEvent event) {
		// The threshold is three quarters of minimumWindowWidth in the event's x coordinate: 1080
		// at high resolution, 720 at low. The event becomes a key press with binding 21, handled
		// by handleKeyEvent(KeyEvent), so it toggles the inventory in mode 10 under the same
		// conditions as the key.
		if (event.getX() >= 3*minimumWindowWidth/4) {
			handleKeyEvent(Singletons.keyConfig.createKeyPressedEvent((Component)event.getSource(), event.getModifiers(), 21));
		}
	}
	
	/**
	 * Handles mouse-based events from the inventory items.
	 */
	@Override
	public void handleMouseInterfaceEvent(MouseInterfaceEvent event) {
		Player currentPlayer = Singletons.player;
		// Inventory and shop actions need a living player; at 0 health every event is ignored.
		if (currentPlayer != null && currentPlayer.getHealth() > 0) {
			if (event.getSource() == tradeAnimation) {
				// From the shop grid, event 1 buys the item, but only while the inventory is open
				// in mode 13.
				if (event.getID() == 1) {
					final Item item = event.getItem();
					if (inventoryVisible && inventoryAnimation.getMode() == 13) {
						buyItem(item);
					}
				}
			}
			else if (event.getSource() == inventoryAnimation) {
				switch (event.getID()) {
					// Event 10 unequips with the off-hand flag set. Events 1 and 2 act according
					// to the inventory mode, and event 2 equips into the off hand.
					case 10:
						unequipItem(event.getItem(), true);
						break;
					case 1:
					case 2:
						final Item item = event.getItem();
						switch (inventoryAnimation.getMode()) {
							case 11:
								unequipItem(item);
								break;
							case 10:
								if (showSixthSenseWarning(item) == false && (item.isWieldable() || item.isWearable())) {
									equipItem(item, event.getID() == 2);
								}
								break;
							case 12:
								discardItem(item);
								break;
							// Selling by click needs Ctrl held; without it, a non-static item only
							// gets a hint.
							case 14:
								if (ctrlPressed) {
									sellItem(item);
								}
								else if (item.isStatic() == false) {
									Singletons.combatLog.println("You can sell the item by holding down the Ctrl-key.");
								}
								break;
							case 15:
								repairItem(item);
								break;
							case 16:
								identifyItem(item);
								break;
							case 17:
								enchantItem(item);
								break;
						}
						break;
					case 8:
						SoundDefines.playLootItemSound(event.getItem());
						break;
					case 9:
						Singletons.combatLog.println("You swap items between hands");
						break;
					// Events 4 and 3 choose the secondary and primary weapon sets, toggling only
					// when the other set is active.
					case 4:
						if (currentPlayer.getEquipment().isPrimaryWeaponSet()) {
							SoundDefines.playSwapWeaponsSound();
							currentPlayer.getEquipment().toggleWeaponSet();
							Singletons.combatLog.println("Secondary weapons equipped.");
							currentPlayer.redrawImage();
						}
						break;
					case 3:
						if (currentPlayer.getEquipment().isSecondaryWeaponSet()) {
							SoundDefines.playSwapWeaponsSound();
							currentPlayer.getEquipment().toggleWeaponSet();
							Singletons.combatLog.println("Primary weapons equipped.");
							currentPlayer.redrawImage();
						}
						break;
				}
			}
			else if (event.getID() == 11) {
				Animation source = event.getSource();
				Animation target = event.getTarget();
				Item item = event.getItem();
				if (source == null) {
					if (inventoryAnimation.contains(item)) {
						source = inventoryAnimation;
					}
					else if (tradeAnimation.contains(item)) {
						source = tradeAnimation;
					}
				}
				if (source != null && target != null && item != null) {
					if (source != target) {
						if (source == inventoryAnimation) {
							if (inventoryVisible && inventoryAnimation.getMode() == 14) {
								sellItem(item, true);
							}
						}
						else if (source == tradeAnimation) {
							if (inventoryVisible && inventoryAnimation.getMode() == 13) {
								dragAndBuyItem(item);
							}
						}
					}
				}
			}
		}
	}
	
	/** Resets the modifier keys and mouse cursors when the focus is lost */
	@Override
	public void handleFocusEvent(FocusEvent event) {
		if (event.getID() == FocusEvent.FOCUS_LOST) {
			altPressed = false;
			ctrlPressed = false;
			shiftPressed = false;
			clearMouseCursors();
		}
	}
	
	/**
	 * Indicates whether the trade window is shown or being shown.
	 */
	private boolean tradeWindowVisible;
	
	/**
	 * Shows the trade animation by scaling it in.
	 */
	private void showTradeAnimation() {
		// tradeWindowVisible turns true at the start, so it reads true while the grid scales in.
		// An interrupted scale-out resumes from its current X scale toward 1 over 150; from full
		// scale it restarts at 0.
		if (tradeWindowVisible == false) {
			tradeWindowVisible = true;
			tradeScaler.stop();
			tradeScaler.clearKeyFrames();
			if (tradeAnimation.getScaleX() < 1.0) {
				tradeScaler.addKeyFrame(new ScaleKeyFrame(150L, tradeAnimation.getScaleX(), 1.0));
			}
			else {
				tradeScaler.addKeyFrame(new ScaleKeyFrame(150L, 0.0, 1.0));
			}
			tradeScaler.start();
		}
	}
	
	/**
	 * Hides the trade animation by scaling it out.
	 */
	private void hideTradeAnimation() {
		// Mirror of showTradeAnimation. Scaling toward 0 lets handleMutatorEvent hide the grid
		// once it arrives.
		if (tradeWindowVisible) {
			tradeWindowVisible = false;
			tradeLocation = null;
			tradeScaler.stop();
			tradeScaler.clearKeyFrames();
			if (tradeAnimation.getScaleX() < 1.0) {
				tradeScaler.addKeyFrame(new ScaleKeyFrame(150L, tradeAnimation.getScaleX(), 0.0));
			}
			else {
				tradeScaler.addKeyFrame(new ScaleKeyFrame(150L, 1.0, 0.0));
			}
			tradeScaler.start();
		}
	}
	
	/**
	 * Refreshes the items in the {@code tradeAnimation} according to
	 * the current value of {@code tradeField}.
	 */
	private void refreshTradeAnimation() {
		// The grid is emptied first, so a null merchandise array or a null category leaves it
		// empty without changing its visibility. The category index comes from the field, so
		// merchandise needs an entry for each of its seven indexes.
		tradeAnimation.removeAllItems();
		if (merchandise != null) {
			ItemArray itemArray = merchandise[tradeField.getIndex()];
			if (itemArray != null) {
				for (int i = 0; i < itemArray.getItemCount(); i++) {
					tradeAnimation.addItem(itemArray.getItem(i), false);
				}
				tradeAnimation.setVisible(true);
			}
		}
	}
	
	/**
	 * Toggles the display of player's inventory.
	 */
	public void toggleInventory(int newMode) {
		// Passing 0 closes the inventory and is ignored when it is already closed; any other mode
		// opens it or changes its mode. Passing the current mode again when it is 10 or 12, or
		// passing 10 while in mode 11, closes it instead, which is what makes bindings 21 and 26
		// act as toggles.
		if (newMode == 0 && inventoryVisible == false) {
			return;
		}
		// Leaving a service mode for 0 also closes that mode's service window.
		switch (inventoryAnimation.getMode()) {
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				if (newMode == 0) {
					hideAllFrames();
				}
				break;
		}
		// The shop grid belongs to modes 13 and 14; switching to any other mode scales it out.
		if ((inventoryAnimation.getMode() == 13 || inventoryAnimation.getMode() == 14)
			&& newMode != 13 && newMode != 14) {
			hideTradeAnimation();
		}
		// x1 puts the inventory's right edge horizontalWindowOffset inside the right edge of the
		// centred minimumWindowWidth area. At low resolution on a 1024-wide screen, an inventory W
		// wide lands at 512 + 480 - W - 4 = 988 - W. x2 is the parked spot just off the right
		// edge.
		final int x1 = getWidth()/2 + minimumWindowWidth/2 - inventoryAnimation.getWidth() - horizontalWindowOffset;
		final int x2 = getWidth();
		final int y = getHeight() - inventoryAnimation.getHeight() - verticalWindowOffset;
		// A running slide is stopped and the grid made visible before the new key frame is added,
		// so the new slide starts wherever the old one left off and a reversed close does not
		// vanish.
		inventoryMover.stop();
		inventoryMover.clearKeyFrames();
		inventoryAnimation.setVisible(true);
		if (inventoryVisible) {
			boolean hideInventory = false;
			if (newMode == 0 ||
				(newMode == inventoryAnimation.getMode() && (newMode == 10 || newMode == 12)) ||
				(newMode == 10 && inventoryAnimation.getMode() == 11)) {
				hideInventory = true;
			}
			if (hideInventory) {
				if (lastFocusOwner != null) {
					Singletons.client.requestFocus(lastFocusOwner);
				}
				else {
					Singletons.client.requestFocus(tradeButton);
				}
				// Mode 0 is set when the closing slide starts, so the rest of the class treats the
				// inventory as closed while it is still moving out.
				inventoryAnimation.setMode(0);
				SoundManager.playManagedSound("sounds/interface/hideWindow.wav");
				inventoryMover.addKeyFrame(new LocationKeyFrame(150L, inventoryAnimation.getX(), y, x2, y));
				inventoryVisible = false;
				inventoryMover.start();
				Singletons.lootTips.hide();
			}
			else {
				inventoryAnimation.setMode(newMode);
			}
		}
		else {
			// Opening takes focus onto this animation and points the loot tips at the item under
			// the active cursor: the shop grid's in mode 13, the inventory's otherwise.
			Singletons.client.requestFocus(this);
			SoundManager.playManagedSound("sounds/interface/showWindow.wav");
			inventoryMover.addKeyFrame(new LocationKeyFrame(150L, inventoryAnimation.getX(), y, x1, y));
			inventoryAnimation.setMode(newMode);
			inventoryVisible = true;
			inventoryMover.start();
			if (newMode == 13) {
				Singletons.lootTips.setItem(tradeAnimation.getItem());
				Singletons.lootTips.show();
			}
			else {
				Singletons.lootTips.setItem(inventoryAnimation.getItem());
				Singletons.lootTips.show();
			}
		}
		// Mode 13 dims the inventory to 0.40, mode 14 dims the shop grid instead, and every other
		// mode shows both at full opacity.
		if (newMode == 13) {
			inventoryAnimation.setOpacity(0.40);
			tradeAnimation.setOpacity(1.0);
			Singletons.lootTips.setItem(tradeAnimation.getItem());
		}
		else if (newMode == 14) {
			inventoryAnimation.setOpacity(1.0);
			tradeAnimation.setOpacity(0.40);
			Singletons.lootTips.setItem(inventoryAnimation.getItem());
		}
		else {
			inventoryAnimation.setOpacity(1.0);
			tradeAnimation.setOpacity(1.0);
		}
	}
	
	/**
	 * Prints a sixth sense warning about the item if possible and
	 * returns true if it was shown.
	 */
	private boolean showSixthSenseWarning(Item item) {
		// Returns true at most once until a key press other than binding 3 clears
		// sixthSenseWarningShown. It needs the player to know talent 2097152 and the item to be
		// either cursed and neither identified nor inspected, or dispellable.
		Player currentPlayer = Singletons.player;
		if (currentPlayer != null && item != null) {
			if ((item.isCursed() && item.isIdentified() == false && item.isInspected() == false) || item.isDispellable()) {
				if (currentPlayer.isTalentKnown(2097152)) {
					if (sixthSenseWarningShown == false) {
						Singletons.combatLog.println("You have a bad feeling about " + item.getTheName(false) + ".");
						SoundDefines.playGainCurseSound(currentPlayer);
						sixthSenseWarningShown = true;
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the item has an effect that prevents equipping it
	 * in town, or unequipping it if it is currently worn.
	 */
	private boolean cantBeEquippedInTown(Item item, boolean unequipping) {
		// An amulet with effect bit 0x1000 or a ring with bit 0x100 is locked in town. When
		// equipping, any such item is refused; when unequipping, only if it is the one worn in
		// slot 6, or in slot 7 or 8 for rings. A null item is never locked.
		if (item != null) {
			if (item instanceof Amulet) {
				Amulet amulet = (Amulet)item;
				if ((amulet.getEffect() & 0x1000) > 0) {
					if (unequipping == false || Singletons.player.getEquippedItem(6) == item) {
						return true;
					}
				}
			}
			if (item instanceof Ring) {
				Ring ring = (Ring)item;
				if ((ring.getEffect() & 0x100) > 0) {
					if (unequipping == false || (Singletons.player.getEquippedItem(7) == item || Singletons.player.getEquippedItem(8) == item)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Equips the item unless it, or the item it would replace, can't be
	 * changed while in town.
	 */
	private void equipItem(Item item, boolean offhand) {
		// The item now in the target slot is checked first, because equipping would replace it:
		// slot 6 for amulets, slot 8 for off-hand rings, slot 7 otherwise. An empty slot passes,
		// since null is never locked.
		if (item instanceof Amulet) {
			Amulet amulet = (Amulet)Singletons.player.getEquippedItem(6);
			if (cantBeEquippedInTown(amulet, true)) {
				Singletons.combatLog.println(amulet.getTheName(true) + " can't be unequipped while in town.");
				SoundDefines.playCantUseSound();
				return;
			}
		}
		if (item instanceof Ring) {
			if (offhand) {
				Ring ring = (Ring)Singletons.player.getEquippedItem(8);
				if (cantBeEquippedInTown(ring, true)) {
					Singletons.combatLog.println(ring.getTheName(true) + " can't be unequipped while in town.");
					SoundDefines.playCantUseSound();
					return;
				}
			}
			else {
				Ring ring = (Ring)Singletons.player.getEquippedItem(7);
				if (cantBeEquippedInTown(ring, true)) {
					Singletons.combatLog.println(ring.getTheName(true) + " can't be unequipped while in town.");
					SoundDefines.playCantUseSound();
					return;
				}
			}
		}
		if (cantBeEquippedInTown(item, false)) {
			Singletons.combatLog.println(item.getTheName(true) + " can't be equipped while in town.");
			SoundDefines.playCantUseSound();
		}
		else if (Actions.equipItem(null, Singletons.player, item, offhand)) {
			Singletons.lootTips.setItem(inventoryAnimation.getItem());
			updateInfoLabels();
		}
	}
	
	/**
	 * Unequips the item unless it can't be unequipped while in town.
	 */
	private void unequipItem(Item item) {
		// Unequips with the off-hand flag false; the mouse handler calls the two-argument form
		// directly for its off-hand event.
		unequipItem(item, false);
	}
	
	/**
	 * Unequips the item unless it can't be unequipped while in town.
	 */
	private void unequipItem(Item item, boolean offhand) {
		if (cantBeEquippedInTown(item, true)) {
			Singletons.combatLog.println(item.getTheName(true) + " can't be unequipped while in town.");
			SoundDefines.playCantUseSound();
		}
		else if (Actions.unequipItem(null, Singletons.player, item, offhand)) {
			Singletons.lootTips.setItem(inventoryAnimation.getItem());
			updateInfoLabels();
		}
	}
	
	/**
	 * Drops the item unless it is equipped and can't be unequipped
	 * while in town.
	 */
	private void discardItem(Item item) {
		// The cursor is cleared first because a discard can come from a drag released in
		// handleMouseEvent.
		inventoryAnimation.clearMouseCursor();
		if (cantBeEquippedInTown(item, true)) {
			Singletons.combatLog.println(item.getTheName(true) + " can't be discarded while it is equipped.");
			SoundDefines.playCantUseSound();
		}
		else if (Actions.dropItem(null, Singletons.player, item)) {
			Singletons.lootTips.setItem(inventoryAnimation.getItem());
			updateInfoLabels();
		}
	}
	
	/**
	 * Prints the string that you buy the item.
	 * @param item The item to buy
	 * @param cost Gold cost for the item in a shop
	 */
	private void printYouBuyString(Item item, int cost) {
		if (item != null) {
			// A stack of more than one uses the lowercase name without an article, and any other
			// item uses its definite name; a cost of exactly 1 is worded as "a gold coin".
			String pronoun = item.getTheName(false);
			if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
				pronoun = item.getLowerCaseName();
			}
			if (cost == 1) {
				Singletons.combatLog.println("You buy " + pronoun + " for a gold coin.");
			}
			else {
				Singletons.combatLog.println("You buy " + pronoun + " for " + cost + " gold coins.");
			}
		}
	}

	/**
	 * Prints the string that you can't afford the item.
	 * @param item The item to buy
	 */
	private void printYouCantAffordString(Item item) {
		if (item != null) {
			if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
				Singletons.combatLog.println("You can't afford to buy those " + item.getLowerCaseName() + ".");
			}
			else {
				Singletons.combatLog.println("You can't afford to buy " + item.getTheName(false) + ".");
			}
			SoundDefines.playCantUseSound();
		}
	}

	/**
	 * Prints the string that you don't have space for the item.
	 * @param item The item to buy
	 */
	private void printDontHaveSpaceString(Item item) {
		if (item != null) {
			if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
				Singletons.combatLog.println("You don't have enough free space for those " + item.getLowerCaseName() + ".");
			}
			else {
				Singletons.combatLog.println("You don't have enough free space for " + item.getTheName(false) + ".");
			}
			SoundDefines.playCantUseSound();
		}
	}

	/**
	 * Prints the string that you can't place the item there. Used
	 * by {@code dragAndBuyItem} method.
	 * @param item The item to buy
	 */
	private void printCantPlaceThereString(Item item) {
		if (item != null) {
			if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
				Singletons.combatLog.println("You can't place those those " + item.getLowerCaseName() + " there.");
			}
			else {
				Singletons.combatLog.println("You can't place " + item.getTheName(false) + " there.");
			}
			SoundDefines.playCantUseSound();
		}
	}

	/**
	 * Used to buy an item from the current merchandise.
	 */
	private void buyItem(Item item) {
		// Space is looked up before payment, so a full inventory costs nothing. On success the
		// item leaves the shop, which is re-sorted, is marked not tradable, is identified and is
		// placed at the vacant cell. Whatever the outcome, the grid is refilled and the inventory
		// is put back in mode 13.
		final Player currentPlayer = Singletons.player;
		if (item != null && currentPlayer != null && merchandise != null) {
			ItemArray shop = merchandise[tradeField.getIndex()];
			ItemArray inventory = currentPlayer.getItemArray();
			if (shop != null && inventory != null && item != null) {
				final int cost = item.getTradeCost();
				final Location location = inventory.getVacantLocation(item);
				if (location != null) {
					if (inventory.removeGoldCoins(cost)) {
						currentPlayer.incStatistic(3, cost);
						SoundDefines.playUseCoinsSound();
						shop.removeItem(item);
						shop.sortItems();
						item.setTradable(false);
						Magic.identifyItem(currentPlayer, item);
						inventory.setItem(item, location.x, location.y);
						printYouBuyString(item, cost);
						updateInfoLabels();
					}
					else {
						printYouCantAffordString(item);
					}
				}
				else {
					printDontHaveSpaceString(item);
				}
				refreshTradeAnimation();
				toggleInventory(13);
				Singletons.lootTips.setItem(tradeAnimation.getItem());
			}
		}
	}
	
	/**
	 * Used to buy an item from the current merchandise by dragging it
	 * into the inventory.
	 */
	private void dragAndBuyItem(Item item) {
		// Unlike buyItem, the target cell is where the item was dropped, and it must be vacant for
		// the item's width and height. After a payment attempt the inventory cursor moves to that
		// cell, and the inventory switches to mode 14 whether or not the purchase succeeded.
		final Player currentPlayer = Singletons.player;
		if (item != null && currentPlayer != null && merchandise != null) {
			ItemArray shop = merchandise[tradeField.getIndex()];
			ItemArray inventory = currentPlayer.getItemArray();
			if (shop != null && inventory != null) {
				tradeAnimation.clearMouseCursor();
				if (item != null) {
					final int cost = item.getTradeCost();
					Location location = inventoryAnimation.getDragAndDropLocation();
					if (location != null && inventoryAnimation.isVacantLocation(location.x, location.y, item.getWidth(), item.getHeight())) {
						if (inventory.removeGoldCoins(cost)) {
							currentPlayer.incStatistic(3, cost);
							SoundDefines.playUseCoinsSound();
							shop.removeItem(item);
							shop.sortItems();
							item.setTradable(false);
							Magic.identifyItem(currentPlayer, item);
							inventory.setItem(item, location.x, location.y);
							printYouBuyString(item, cost);
							updateInfoLabels();
						}
						else {
							printYouCantAffordString(item);
						}
						inventoryAnimation.setCursorLocation(location.x, location.y);
					}
					else {
						printCantPlaceThereString(item);
					}
					refreshTradeAnimation();
					toggleInventory(14);
					Singletons.lootTips.setItem(inventoryAnimation.getItem());
				}
			}
		}
	}
	
	/**
	 * Used to sell an item to the current merchandise.
	 */
	private void sellItem(Item item) {
		// Used by keyboard and click sales, which stay in mode 14 afterwards.
		sellItem(item, false);
	}
	
	/**
	 * Used to sell an item to the current merchandise.
	 * @param fromDrag Whether the item was dragged onto the trade
	 * window; switches the inventory back to trade mode afterwards
	 */
	private void sellItem(Item item, boolean fromDrag) {
		final Player currentPlayer = Singletons.player;
		// A static item, no player or no merchandise ends the call silently, without even the
		// refusal sound.
		if (item != null && item.isStatic() == false && currentPlayer != null && merchandise != null) {
			// Having duplicate items blocks every sale, and the carried item is released.
			if (currentPlayer.hasDuplicateItems()) {
				Singletons.combatLog.println("$1You can't sell anything while you have duplicate items.");
				inventoryAnimation.clearMouseCursor();
				SoundDefines.playCantUseSound();
				return;
			}
			// The shop is chosen by item type in CATEGORIES order: weapons 0, armours 1, shields
			// 2, arrows 3, amulets and rings 4, potions, scrolls, wands and tomes 5, food 6. Other
			// types have no buyer.
			ItemArray shop = null;
			if (item instanceof Weapon) {
				shop = merchandise[0];
			}
			else if (item instanceof Armour) {
				shop = merchandise[1];
			}
			else if (item instanceof Shield) {
				shop = merchandise[2];
			}
			else if (item instanceof Arrow) {
				shop = merchandise[3];
			}
			else if (item instanceof Amulet || item instanceof Ring) {
				shop = merchandise[4];
			}
			else if (item instanceof Potion || item instanceof Scroll || item instanceof Wand || item instanceof Tome) {
				shop = merchandise[5];
			}
			else if (item instanceof Food) {
				shop = merchandise[6];
			}
			// The checks run in order: identified, not a locked worn item, room in that shop,
			// positive trade value. Each refusal prints its reason and falls through to the common
			// ending below.
			if (shop != null) {
				if (item.isIdentified()) {
					if (cantBeEquippedInTown(item, true) == false) {
						if (shop.getVacantLocation(item) != null) {
							final int worth = item.getTradeCost();
							if (worth > 0) {
								boolean foundItem = false;
								// The inventory copy is removed before the gold is added and put
								// back if the gold cannot be carried. An item not found in the
								// inventory is taken from the equipment, and only after the gold
								// has been added.
								if (currentPlayer.getItemArray().contains(item)) {
									currentPlayer.getItemArray().removeItem(item);
									foundItem = true;
								}
								if (currentPlayer.getItemArray().addGoldCoins(worth)) {
									SoundDefines.playLootCoinsSound();
									String pronoun = item.getTheName(false);
									if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
										pronoun = item.getLowerCaseName();
									}
									if (worth == 1) {
										Singletons.combatLog.println("You sell " + pronoun + " and receive a gold coin.");
									}
									else {
										Singletons.combatLog.println("You sell " + pronoun + " and receive " + worth + " gold coins.");
									}
									if (foundItem == false) {
										currentPlayer.getEquipment().removeItem(item);
									}
									shop.addItem(item);
									shop.sortItems();
									item.setTradable(true);
									refreshTradeAnimation();
									Singletons.lootTips.setItem(inventoryAnimation.getItem());
									// A sale from a drag returns to mode 13 so the shop grid stays
									// active; a keyboard or click sale stays in mode 14.
									if (fromDrag) {
										toggleInventory(13);
										Singletons.lootTips.setItem(tradeAnimation.getItem());
										inventoryAnimation.clearMouseCursor();
									}
									else {
										toggleInventory(14);
										Singletons.lootTips.setItem(inventoryAnimation.getItem());
									}
									updateInfoLabels();
									// Reaching 2450 combined gold coins after a sale sets a
									// keyConfig challenge flag.
									if (currentPlayer.getItemArray().getCombinedGoldCoins() >= 2450) {
										Singletons.keyConfig.setChallenge(32768, true);
									}
									return;
								}
								else {
									if (foundItem) {
										currentPlayer.getItemArray().addItem(item, false);
									}
									Singletons.combatLog.println("You don't have enough free space to carry all the gold.");
								}
							}
							else {
								if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
									Singletons.combatLog.println("The merchants are not interested to buy those.");
								}
								else {
									Singletons.combatLog.println("The merchants are not interested to buy that.");
								}
							}
						}
						else {
							Singletons.combatLog.println("The merchants are not interested in that at the moment.");
						}
					}
					else {
						Singletons.combatLog.println(item.getTheName(true) + " can't be sold while it is equipped.");
					}
				}
				else {
					Singletons.combatLog.println("The merchants are not interested in unidentified items.");
				}
			}
			else {
				Singletons.combatLog.println("The merchants are not interested in that.");
			}
			// Common ending for every refusal: a drag sale goes back to mode 13 and releases the
			// carried item, and the refusal sound plays.
			if (fromDrag) {
				toggleInventory(13);
				Singletons.lootTips.setItem(tradeAnimation.getItem());
				inventoryAnimation.clearMouseCursor();
			}
			SoundDefines.playCantUseSound();
		}
	}
	
	/**
	 * Used to repair a weapon, armour or a shield.
	 */
	private void repairItem(Item item) {
		// A repair cost of 0 or less means there is nothing to repair, and the message then
		// depends on whether the item is a stack, a weapon, armour or shield, or something else.
		// Like the other item services, a paid repair ends with client code 556.
		final Player currentPlayer = Singletons.player;
		if (currentPlayer != null && item != null) {
			final int cost = item.getRepairCost();
			if (cost > 0) {
				if (currentPlayer.getItemArray().removeGoldCoins(cost)) {
					currentPlayer.incStatistic(3, cost);
					SoundDefines.playUseCoinsSound();
					Singletons.combatLog.println(item.getTheName(true) + " is repaired for " + cost + " gold coins.");
					item.setDamaged(false);
					Singletons.lootTips.refresh();
					updateInfoLabels();
					Singletons.client.buttonPressed(556);
				}
				else {
					Singletons.combatLog.println("You can't afford to repair " + item.getTheName(false) + ".");
					SoundDefines.playCantUseSound();
				}
			}
			else {
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					Singletons.combatLog.println("Those " + item.getLowerCaseName() + " are already in mint condition.");
				}
				else if (item instanceof Weapon || item instanceof Armour || item instanceof Shield) {
					Singletons.combatLog.println(item.getTheName(true) + " is already in perfect condition.");
				}
				else {
					Singletons.combatLog.println("You can't repair " + item.getPrefixedName(false) + ".");
				}
				SoundDefines.playCantUseSound();
			}
		}
	}
	
	/**
	 * Used to identify an item.
	 */
	private void identifyItem(Item item) {
		final Player currentPlayer = Singletons.player;
		if (currentPlayer != null && item != null) {
			// The lowercase name is taken before identification, so the message shows the old name
			// followed by the new one.
			final int cost = item.getIdentifyCost();
			if (cost > 0) {
				if (currentPlayer.getItemArray().removeGoldCoins(cost)) {
					currentPlayer.incStatistic(3, cost);
					SoundDefines.playUseCoinsSound();
					final String pronoun = item.getLowerCaseName();
					Magic.identifyItem(currentPlayer, item);
					Singletons.combatLog.println("You pay " + cost + " gold coins and your " + pronoun + " is identified as " + item.getPrefixedName(false) + ".");
					Singletons.lootTips.refresh();
					updateInfoLabels();
					Singletons.client.buttonPressed(556);
				}
				else {
					Singletons.combatLog.println("You can't afford to identify " + item.getTheName(false) + ".");
					SoundDefines.playCantUseSound();
				}
			}
			else {
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					Singletons.combatLog.println("Those " + item.getLowerCaseName() + " are already identified.");
				}
				else {
					Singletons.combatLog.println(item.getTheName(true) + " is already identified.");
				}
				SoundDefines.playCantUseSound();
			}
		}
	}
	
	/**
	 * Used to enchant an item.
	 */
	private void enchantItem(Item item) {
		final Player currentPlayer = Singletons.player;
		if (currentPlayer != null && item != null) {
			// The cast assumes that any item with a positive enchant cost implements Enchantable.
			// Items that were already identified are identified again after the enchant;
			// unidentified ones stay unidentified. After payment, a creature event with id 17 is
			// sent to the player.
			final int cost = item.getEnchantCost();
			if (cost > 0) {
				if (currentPlayer.getItemArray().removeGoldCoins(cost)) {
					currentPlayer.incStatistic(3, cost);
					SoundDefines.playUseCoinsSound();
					Magic.applyRandomEnchant((Enchantable)item);
					if (item.isIdentified()) {
						Magic.identifyItem(currentPlayer, item);
					}
					if (item instanceof Weapon || item instanceof Armour || item instanceof Shield) {
						Singletons.combatLog.println("You pay " + cost + " gold coins and the item is enchanted to " + item.getPrefixedName(false) + ".");
					}
					else {
						Singletons.combatLog.println(item.getTheName(true) + " is enchanted for " + cost + " gold coins.");
					}
					Singletons.lootTips.refresh();
					updateInfoLabels();
					currentPlayer.processCreatureEvent(new CreatureEvent(17, currentPlayer, 0));
					Singletons.client.buttonPressed(556);
				}
				else {
					Singletons.combatLog.println("You can't afford to enchant " + item.getTheName(false) + ".");
					SoundDefines.playCantUseSound();
				}
			}
			else {
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					Singletons.combatLog.println("Those " + item.getLowerCaseName() + " cannot be enchanted.");
				}
				else {
					Singletons.combatLog.println(item.getTheName(true) + " cannot be enchanted.");
				}
				SoundDefines.playCantUseSound();
			}
		}
	}
}
