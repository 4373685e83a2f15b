/*
 * Builds and drives the character-creation screen: a tree of layers, fields and buttons under one
 * root layer, laid out for one of two resolutions, plus the logic that turns the chosen name, sex,
 * appearance, reward options and ability points into a Player. Two parallel sets of appearance
 * fields sit in stacked layers, and showMaleAbilities or showFemaleAbilities decides which one is
 * visible and which baseline stats apply, with the two sign boxes recording that choice for every
 * later method. The reward lists that clearChallengeRewards caches from RewardDefines feed both
 * the hero preview and getPlayer, so that method must run before either reads them; setVisible,
 * setVisibleAfterDeathScreen and setEnabled all call it. actionPerformed routes focus-traversal
 * commands through a fixed field order and routes value changes back into the preview and the
 * point budget, while the accept button is enabled only when no points remain and a name has been
 * entered.
 */
package libs.epixx.rogue.screens;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.InputListener;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.SelectionFieldAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.gfx.animations.ValueFieldAnimation;
import libs.epixx.rogue.animations.HeroAnimation;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ButtonDefines;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.RewardDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;

/**
 * Acts as the listener for its own widgets: button presses, selection and value changes and focus
 * keys arrive through actionPerformed, hover over heritage boxes through handleMouseEvent, and
 * name edits through textValueChanged.
 */
public class HeroScreen
	implements
		ActionListener, InputListener, TextListener {
	/**
	 * Text shown in the description area when no heritage checkbox is hovered; it is set at
	 * construction and restored when the hovered box reports a mouse exit.
	 */
	private static final String DEFAULT_DESC = "Hover mouse over the checkboxes to find out how to unlock them.";

	/**
	 * Parent of every widget on this screen, so visibility, enabled state and opacity set here
	 * govern the whole screen; getScreenRoot hands it out for inclusion in the caller's scene.
	 */
	private LayerAnimation screenRoot;

	/**
	 * Heading image; its position is the first use of verticalOffset.
	 */
	private ImageAnimation createHeroTitle;

	/**
	 * Source of the hero name; an empty or null text keeps the accept button disabled and the
	 * accept action from firing.
	 */
	private TextFieldAnimation heroNameField;
	/**
	 * The two sign boxes act as a pair: the show methods always check one and uncheck the other,
	 * and the rest of the class reads them to tell which sex is active.
	 */
	private CheckBoxAnimation maleSignBox;
	private CheckBoxAnimation femaleSignBox;

	/**
	 * Male and female face layers are created with identical bounds and stacked; only the one made
	 * visible and enabled by the matching show method can be seen or used.
	 */
	private LayerAnimation maleFaceLayer;
	/**
	 * Live preview of the male hero, updated from the male selection fields whenever one of them
	 * changes.
	 */
	private HeroAnimation maleHeroAnimation;
	private SelectionFieldAnimation maleBaseColorField;
	private SelectionFieldAnimation maleHairStyleField;
	private SelectionFieldAnimation maleHairColorField;
	/**
	 * Cloak and title fields get their selection counts and enabled state from
	 * clearChallengeRewards, not from the constructor.
	 */
	private SelectionFieldAnimation maleCloakStyleField;
	private SelectionFieldAnimation maleCloakColorField;
	private SelectionFieldAnimation maleTitleField;

	/**
	 * Same layout as the male layer, holding the female copies of every appearance field.
	 */
	private LayerAnimation femaleFaceLayer;
	private HeroAnimation femaleHeroAnimation;
	private SelectionFieldAnimation femaleBaseColorField;
	private SelectionFieldAnimation femaleHairStyleField;
	private SelectionFieldAnimation femaleHairColorField;
	private SelectionFieldAnimation femaleCloakStyleField;
	private SelectionFieldAnimation femaleCloakColorField;
	private SelectionFieldAnimation femaleTitleField;

	/**
	 * One set of four ability fields serves both sexes; their values and allowed ranges are
	 * rewritten whenever the active sex changes or any of them is adjusted.
	 */
	private ValueFieldAnimation strengthField;
	private ValueFieldAnimation agilityField;
	private ValueFieldAnimation staminaField;
	private ValueFieldAnimation charismaField;

	/**
	 * Holds one checkbox per item reward, listed vertically.
	 */
	private LayerAnimation heritageLayer;
	/**
	 * Slot i corresponds to heritage bit BitDefines.BITS[i]; only the first
	 * RewardDefines.ITEM_REWARDS heritages get a box.
	 */
	private CheckBoxAnimation heritageRewards[];
	private TextAreaAnimation descTextArea;

	/**
	 * Displays the unspent ability points, written by the set*AbilityRanges methods.
	 */
	private LabelAnimation remainingField;
	private ButtonAnimation acceptButton;
	private ButtonAnimation logoutButton;

	/**
	 * Vertical shift that centres a fixed-height layout (900 pixels in high resolution, 600
	 * otherwise) on the actual screen; every y coordinate on the root subtracts it.
	 */
	private int verticalOffset;

	/**
	 * Reward lists fetched from RewardDefines; they stay null until clearChallengeRewards first
	 * runs, and index positions in the cloak and title fields select entries from them.
	 */
	private Vector cloakStyles;
	private Vector cloakColors;
	private Vector titleRewards;

	/**
	 * Creates every widget once, choosing one of two coordinate sets per widget; high-resolution
	 * offsets and sizes are about one and a half times the low-resolution ones (295 versus 197,
	 * 300 versus 200). Any exception from loading images or building widgets propagates to the
	 * caller and no screen is produced.
	 */
	public HeroScreen(
						int screenWidth, int screenHeight)
		throws
			Exception {
		screenRoot = new LayerAnimation(0, 0, screenWidth, screenHeight);

		// Example: a 1080-pixel-high screen in high resolution gives verticalOffset (1080 - 900) /
		// 2 = 90, so the title sits at y = 1080 - 765 - 90 = 225. A screen shorter than the layout
		// height makes the offset negative and pushes everything down.
		if (ImageDefines.isHighResolution()) {
			verticalOffset = (screenHeight - 900) / 2;

			createHeroTitle = new ImageAnimation(ImageDefines.getImagePath(
							"interface/createRogue.png"), (screenWidth / 2) - 295, (screenHeight - 765) - verticalOffset);
		} else {
			verticalOffset = (screenHeight - 600) / 2;

			createHeroTitle = new ImageAnimation(ImageDefines.getImagePath(
							"interface/createRogue.png"), (screenWidth / 2) - 197, (screenHeight - 510) - verticalOffset);
		}

		// The image is shown explicitly before it is attached, unlike the label and field widgets,
		// which come from ButtonDefines factories.
		createHeroTitle.setVisible(true);
		screenRoot.addChild(createHeroTitle);

		// name textbox

		LabelAnimation label;

		if (ImageDefines.isHighResolution()) {
			label = ButtonDefines.createDefaultLabel("Name", (screenWidth / 2) - 150, (screenHeight - 623) - verticalOffset,
							300);
		} else {
			label = ButtonDefines.createDefaultLabel("Name", (screenWidth / 2) - 100, (screenHeight - 415) - verticalOffset,
							200);
		}

		screenRoot.addChild(label);

		if (ImageDefines.isHighResolution()) {
			// The screen is passed as action listener for focus-traversal commands and also
			// registered as text listener below, so every keystroke reaches textValueChanged and
			// re-evaluates the accept button.
			heroNameField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 160,
							(screenHeight - 600) - verticalOffset, 320, this);
		} else {
			heroNameField = ButtonDefines.createDefaultTextField(null, (screenWidth / 2) - 105,
							(screenHeight - 400) - verticalOffset, 210, this);
		}

		heroNameField.setTextListener(this);
		screenRoot.addChild(heroNameField);

		// male and female sign

		if (ImageDefines.isHighResolution()) {
			// The sign boxes sit on the same row as the name field, male to its left and female to
			// its right, and are sized 60 or 40 pixels.
			maleSignBox = new CheckBoxAnimation(ImageDefines.getImagePath("interface/maleSignBox.png"), (screenWidth / 2)
							- 218, (screenHeight - 600) - verticalOffset, 60, this);
		} else {
			maleSignBox = new CheckBoxAnimation(ImageDefines.getImagePath("interface/maleSignBox.png"), (screenWidth / 2) - 145,
							(screenHeight - 395) - verticalOffset, 40, this);
		}

		maleSignBox.setVisible(true);
		screenRoot.addChild(maleSignBox);

		if (ImageDefines.isHighResolution()) {
			femaleSignBox = new CheckBoxAnimation(ImageDefines.getImagePath("interface/femaleSignBox.png"),
							(screenWidth / 2) + 167, (screenHeight - 600) - verticalOffset, 60, this);
		} else {
			femaleSignBox = new CheckBoxAnimation(ImageDefines.getImagePath("interface/femaleSignBox.png"),
							(screenWidth / 2) + 110, (screenHeight - 395) - verticalOffset, 40, this);
		}

		femaleSignBox.setVisible(true);
		screenRoot.addChild(femaleSignBox);

		// male settings

		if (ImageDefines.isHighResolution()) {
			// Both face layers use the same rectangle; the later female layer overlaps the male
			// one, which is why only one may be visible at a time.
			maleFaceLayer = new LayerAnimation((screenWidth / 2) - 600, (screenHeight - 660) - verticalOffset, 285, 495);
		} else {
			maleFaceLayer = new LayerAnimation((screenWidth / 2) - 400, (screenHeight - 440) - verticalOffset, 190, 330);
		}

		screenRoot.addChild(maleFaceLayer);

		// male face animation

		if (ImageDefines.isHighResolution()) {
			// The preview is centred horizontally in its layer: (285 - 120) / 2 rounds to 83 in
			// high resolution and (190 - 80) / 2 = 55 in low resolution.
			maleHeroAnimation = new HeroAnimation(83, 0, 120, 135);
		} else {
			maleHeroAnimation = new HeroAnimation(55, 0, 80, 90);
		}

		maleFaceLayer.addChild(maleHeroAnimation);
		maleHeroAnimation.setVisible(true);

		// Appearance fields are stacked below the preview in steps of 60 pixels (143, 203, 263...)
		// in high resolution and 40 pixels (95, 135, 175...) in low resolution, with coordinates
		// relative to the face layer.
		if (ImageDefines.isHighResolution()) {
			maleBaseColorField = ButtonDefines.createDefaultSelectionField("Base Color", 0, 143, 285, this);
		} else {
			maleBaseColorField = ButtonDefines.createDefaultSelectionField("Base Color", 0, 95, 190, this);
		}

		// Base colour and hair style each offer eight choices and hair colour four; the selected
		// index is passed straight to the preview and the Player.
		maleBaseColorField.setSelections(8);
		maleFaceLayer.addChild(maleBaseColorField);

		if (ImageDefines.isHighResolution()) {
			maleHairStyleField = ButtonDefines.createDefaultSelectionField("Hair Style", 0, 203, 285, this);
		} else {
			maleHairStyleField = ButtonDefines.createDefaultSelectionField("Hair Style", 0, 135, 190, this);
		}

		maleHairStyleField.setSelections(8);
		maleFaceLayer.addChild(maleHairStyleField);

		if (ImageDefines.isHighResolution()) {
			maleHairColorField = ButtonDefines.createDefaultSelectionField("Hair Color", 0, 263, 285, this);
		} else {
			maleHairColorField = ButtonDefines.createDefaultSelectionField("Hair Color", 0, 175, 190, this);
		}

		maleHairColorField.setSelections(4);
		maleFaceLayer.addChild(maleHairColorField);

		if (ImageDefines.isHighResolution()) {
			maleCloakStyleField = ButtonDefines.createDefaultSelectionField("Cloak Style", 0, 323, 285, this);
		} else {
			maleCloakStyleField = ButtonDefines.createDefaultSelectionField("Cloak Style", 0, 215, 190, this);
		}

		// No selection count is set here because the available cloak styles depend on unlocked
		// rewards, which clearChallengeRewards applies.
		maleFaceLayer.addChild(maleCloakStyleField);

		if (ImageDefines.isHighResolution()) {
			maleCloakColorField = ButtonDefines.createDefaultSelectionField("Cloak Color", 0, 383, 285, this);
		} else {
			maleCloakColorField = ButtonDefines.createDefaultSelectionField("Cloak Color", 0, 255, 190, this);
		}

		maleFaceLayer.addChild(maleCloakColorField);

		if (ImageDefines.isHighResolution()) {
			maleTitleField = ButtonDefines.createDefaultSelectionField("Select Title", 0, 443, 285, this);
		} else {
			maleTitleField = ButtonDefines.createDefaultSelectionField("Select Title", 0, 295, 190, this);
		}

		maleFaceLayer.addChild(maleTitleField);

		// female settings

		if (ImageDefines.isHighResolution()) {
			femaleFaceLayer = new LayerAnimation((screenWidth / 2) - 600, (screenHeight - 660) - verticalOffset, 285, 495);
		} else {
			femaleFaceLayer = new LayerAnimation((screenWidth / 2) - 400, (screenHeight - 440) - verticalOffset, 190, 330);
		}

		screenRoot.addChild(femaleFaceLayer);

		// female face animation

		if (ImageDefines.isHighResolution()) {
			femaleHeroAnimation = new HeroAnimation(83, 0, 120, 135);
		} else {
			femaleHeroAnimation = new HeroAnimation(55, 0, 80, 90);
		}

		// Marks this preview as female so the same HeroAnimation type can draw either sex.
		femaleHeroAnimation.setFemale(true);
		femaleHeroAnimation.setVisible(true);
		femaleFaceLayer.addChild(femaleHeroAnimation);

		if (ImageDefines.isHighResolution()) {
			femaleBaseColorField = ButtonDefines.createDefaultSelectionField("Base Color", 0, 143, 285, this);
		} else {
			femaleBaseColorField = ButtonDefines.createDefaultSelectionField("Base Color", 0, 95, 190, this);
		}

		femaleBaseColorField.setSelections(8);
		femaleFaceLayer.addChild(femaleBaseColorField);

		if (ImageDefines.isHighResolution()) {
			femaleHairStyleField = ButtonDefines.createDefaultSelectionField("Hair Style", 0, 203, 285, this);
		} else {
			femaleHairStyleField = ButtonDefines.createDefaultSelectionField("Hair Style", 0, 135, 190, this);
		}

		femaleHairStyleField.setSelections(8);
		femaleFaceLayer.addChild(femaleHairStyleField);

		if (ImageDefines.isHighResolution()) {
			femaleHairColorField = ButtonDefines.createDefaultSelectionField("Hair Color", 0, 263, 285, this);
		} else {
			femaleHairColorField = ButtonDefines.createDefaultSelectionField("Hair Color", 0, 175, 190, this);
		}

		femaleHairColorField.setSelections(4);
		femaleFaceLayer.addChild(femaleHairColorField);

		if (ImageDefines.isHighResolution()) {
			femaleCloakStyleField = ButtonDefines.createDefaultSelectionField("Cloak Style", 0, 323, 285, this);
		} else {
			femaleCloakStyleField = ButtonDefines.createDefaultSelectionField("Cloak Style", 0, 215, 190, this);
		}

		femaleFaceLayer.addChild(femaleCloakStyleField);

		if (ImageDefines.isHighResolution()) {
			femaleCloakColorField = ButtonDefines.createDefaultSelectionField("Cloak Color", 0, 383, 285, this);
		} else {
			femaleCloakColorField = ButtonDefines.createDefaultSelectionField("Cloak Color", 0, 255, 190, this);
		}

		femaleFaceLayer.addChild(femaleCloakColorField);

		if (ImageDefines.isHighResolution()) {
			femaleTitleField = ButtonDefines.createDefaultSelectionField("Select Title", 0, 443, 285, this);
		} else {
			femaleTitleField = ButtonDefines.createDefaultSelectionField("Select Title", 0, 295, 190, this);
		}

		femaleFaceLayer.addChild(femaleTitleField);

		// One label variable is reused for four headings; the ability headings and fields form a
		// two-by-two grid, strength and stamina to the left of centre, agility and charisma to the
		// right.
		LabelAnimation title;

		if (ImageDefines.isHighResolution()) {
			title = ButtonDefines.createDefaultTitle("Strength", (screenWidth / 2) - 218, (screenHeight - 518) - verticalOffset,
							203);
		} else {
			title = ButtonDefines.createDefaultTitle("Strength", (screenWidth / 2) - 145, (screenHeight - 345) - verticalOffset,
							135);
		}

		screenRoot.addChild(title);

		if (ImageDefines.isHighResolution()) {
			// Each value field sits 23 pixels (high resolution) or 15 pixels (low resolution)
			// below its heading, at the same x and width.
			strengthField = ButtonDefines.createDefaultValueField((screenWidth / 2) - 218, (screenHeight - 495)
							- verticalOffset, 203, this);
		} else {
			strengthField = ButtonDefines.createDefaultValueField((screenWidth / 2) - 145, (screenHeight - 330)
							- verticalOffset, 135, this);
		}

		screenRoot.addChild(strengthField);

		if (ImageDefines.isHighResolution()) {
			title = ButtonDefines.createDefaultTitle("Agility", (screenWidth / 2) + 15, (screenHeight - 518) - verticalOffset,
							203);
		} else {
			title = ButtonDefines.createDefaultTitle("Agility", (screenWidth / 2) + 10, (screenHeight - 345) - verticalOffset,
							135);
		}

		screenRoot.addChild(title);

		if (ImageDefines.isHighResolution()) {
			agilityField = ButtonDefines.createDefaultValueField((screenWidth / 2) + 15, (screenHeight - 495)
							- verticalOffset, 203, this);
		} else {
			agilityField = ButtonDefines.createDefaultValueField((screenWidth / 2) + 10, (screenHeight - 330)
							- verticalOffset, 135, this);
		}

		screenRoot.addChild(agilityField);

		if (ImageDefines.isHighResolution()) {
			title = ButtonDefines.createDefaultTitle("Stamina", (screenWidth / 2) - 218, (screenHeight - 413) - verticalOffset,
							203);
		} else {
			title = ButtonDefines.createDefaultTitle("Stamina", (screenWidth / 2) - 145, (screenHeight - 275) - verticalOffset,
							135);
		}

		screenRoot.addChild(title);

		if (ImageDefines.isHighResolution()) {
			staminaField = ButtonDefines.createDefaultValueField((screenWidth / 2) - 218, (screenHeight - 390)
							- verticalOffset, 203, this);
		} else {
			staminaField = ButtonDefines.createDefaultValueField((screenWidth / 2) - 145, (screenHeight - 260)
							- verticalOffset, 135, this);
		}

		screenRoot.addChild(staminaField);

		if (ImageDefines.isHighResolution()) {
			title = ButtonDefines.createDefaultTitle("Charisma", (screenWidth / 2) + 15, (screenHeight - 413) - verticalOffset,
							203);
		} else {
			title = ButtonDefines.createDefaultTitle("Charisma", (screenWidth / 2) + 10, (screenHeight - 275) - verticalOffset,
							135);
		}

		screenRoot.addChild(title);

		if (ImageDefines.isHighResolution()) {
			charismaField = ButtonDefines.createDefaultValueField((screenWidth / 2) + 15, (screenHeight - 390)
							- verticalOffset, 203, this);
		} else {
			charismaField = ButtonDefines.createDefaultValueField((screenWidth / 2) + 10, (screenHeight - 260)
							- verticalOffset, 135, this);
		}

		screenRoot.addChild(charismaField);

		// heritageRewards

		if (ImageDefines.isHighResolution()) {
			// Mirrors the face layer's size on the opposite side of the screen; unlike the face
			// layers it is shown at once.
			heritageLayer = new LayerAnimation((screenWidth / 2) + 315, (screenHeight - 600) - verticalOffset, 285, 495);
		} else {
			heritageLayer = new LayerAnimation((screenWidth / 2) + 210, (screenHeight - 400) - verticalOffset, 190, 330);
		}

		screenRoot.addChild(heritageLayer);
		heritageLayer.setVisible(true);

		// The array length matches the item rewards, not all heritages, so getPlayer and
		// isRewardChecked must not index it with larger heritage numbers.
		heritageRewards = new CheckBoxAnimation[RewardDefines.ITEM_REWARDS];

		for (int i = 0; i < RewardDefines.ITEM_REWARDS; i++) {
			if (ImageDefines.isHighResolution()) {
				// Boxes are stacked 45 pixels apart (high resolution) or 30 pixels apart (low
				// resolution); box i at high resolution sits at y = 45 * i inside the layer.
				heritageRewards[i] = ButtonDefines.createDefaultCheckBox(RewardDefines.ITEM_REWARD_TITLES[i], 0, (45 * i), 285,
								this);
			} else {
				heritageRewards[i] = ButtonDefines.createDefaultCheckBox(RewardDefines.ITEM_REWARD_TITLES[i], 0, (30 * i), 190,
								this);
			}

			// Registering for input events is what lets handleMouseEvent swap the description text
			// on hover.
			heritageRewards[i].addInputListener(this);
			heritageLayer.addChild(heritageRewards[i]);
		}

		if (ImageDefines.isHighResolution()) {
			// The description area sits below the heritage list and starts with the default hint
			// text.
			descTextArea = new TextAreaAnimation(null, (screenWidth / 2) + 270, (screenHeight - 225) - verticalOffset, 450, 270,
							this);
		} else {
			descTextArea = new TextAreaAnimation(null, (screenWidth / 2) + 180, (screenHeight - 150) - verticalOffset, 300,
							180, this);
		}

		descTextArea.setFont(FontDefines.getDefaultLabelFont());
		descTextArea.setColor(ColorDefines.ORANGE_TEXT_COLOR);
		descTextArea.setVisible(true);
		descTextArea.setText(DEFAULT_DESC);
		screenRoot.addChild(descTextArea);

		// remaining text field and label

		if (ImageDefines.isHighResolution()) {
			label = ButtonDefines.createDefaultLabel("Points remaining:", (screenWidth / 2) - 131, (screenHeight - 300)
							- verticalOffset, 230);
		} else {
			label = ButtonDefines.createDefaultLabel("Points remaining:", (screenWidth / 2) - 85, (screenHeight - 200)
							- verticalOffset, 150);
		}

		screenRoot.addChild(label);

		if (ImageDefines.isHighResolution()) {
			// Value label placed right of the "Points remaining:" caption on the same row; its
			// text is filled by the range methods, not here.
			remainingField = ButtonDefines.createDefaultLabel(null, (screenWidth / 2) + 74, (screenHeight - 300) - verticalOffset,
							75);
		} else {
			remainingField = ButtonDefines.createDefaultLabel(null, (screenWidth / 2) + 50, (screenHeight - 200) - verticalOffset,
							50);
		}

		// White text distinguishes the live count from the caption beside it.
		remainingField.setColor(Color.white);
		screenRoot.addChild(remainingField);

		// buttons

		if (ImageDefines.isHighResolution()) {
			// Created with default state; setVisible disables it and enableAcceptButton decides
			// later whether it may be pressed.
			acceptButton = ButtonDefines.createDefaultButton("Accept", (screenWidth / 2) - 150, (screenHeight - 240)
							- verticalOffset, 300, this);
		} else {
			acceptButton = ButtonDefines.createDefaultButton("Accept", (screenWidth / 2) - 100, (screenHeight - 160)
							- verticalOffset, 200, this);
		}

		screenRoot.addChild(acceptButton);

		if (ImageDefines.isHighResolution()) {
			// Anchored to the bottom-left corner of the screen rather than to the centred layout,
			// so verticalOffset does not apply.
			logoutButton = ButtonDefines.createDefaultButton("Logout", 0, screenHeight - 52, 300, this);
		} else {
			logoutButton = ButtonDefines.createDefaultButton("Logout", 0, screenHeight - 40, 200, this);
		}

		screenRoot.addChild(logoutButton);
	}

	/**
	 * Exposes the root layer so the caller can place the whole screen in its display tree.
	 */
	public Animation getScreenRoot() {
		return screenRoot;
	}

	public boolean isVisible() {
		return screenRoot.isVisible();
	}

	public boolean isEnabled() {
		return screenRoot.isEnabled();
	}

	/**
	 * Returns the raw field text, which may be null after setVisible clears it.
	 */
	public String getHeroName() {
		return heroNameField.getText();
	}

	/**
	 * Assembles a Player from the current widget state, or returns null when the ability points do
	 * not add up or exceed the player's limit. The sign box decides which appearance fields are
	 * read, and the cached reward lists must already be loaded by clearChallengeRewards.
	 */
	public Player getPlayer() {
		int heritageBits = 0;

		// accumulate available heritages

		for (int i = 0; i < RewardDefines.HERITAGES; i++) {
			if (Singletons.keyConfig.getHeritage(BitDefines.BITS[i])) {
				// The index test comes first so the short-circuit skips heritageRewards[i] when i
				// is past the array's end.
				if ((i >= RewardDefines.ITEM_REWARDS) || heritageRewards[i].isChecked()) {
					heritageBits += BitDefines.BITS[i];
				}
			}
		}

		Player player = new Player(heritageBits);

		player.setName(heroNameField.getText());

		// Anything other than a checked female box, including neither box checked, falls through
		// to the male fields.
		if (femaleSignBox.isChecked()) {
			player.setFemale(true);
			player.setBaseColor(femaleBaseColorField.getIndex());
			player.setHairStyle(femaleHairStyleField.getIndex());
			player.setHairColor(femaleHairColorField.getIndex());

			// Cloak style index 0 is treated as no cloak and leaves all cloak flags unset. Other
			// indices map the list value: 1 sets cloaked, 2 left cloak, 3 right cloak, 4 cloaked
			// plus left, 5 cloaked plus right; any other value sets nothing.
			if (cloakStyles != null) {
				int index = femaleCloakStyleField.getIndex();

				if ((index > 0) && (index < cloakStyles.size())) {
					switch (((Integer) cloakStyles.elementAt(index)).intValue()) {
						case 1:
							player.setCloaked(true);

							break;

						case 2:
							player.setLeftCloak(true);

							break;

						case 3:
							player.setRightCloak(true);

							break;

						case 4:
							player.setCloaked(true);
							player.setLeftCloak(true);

							break;

						case 5:
							player.setCloaked(true);
							player.setRightCloak(true);

							break;

						default:
							break;
					}
				}
			}

			if (cloakColors != null) {
				int index = femaleCloakColorField.getIndex();

				if ((index >= 0) && (index < cloakColors.size())) {
					// The Player receives the stored colour minus one, while the preview receives
					// the raw value: a list entry of 3 becomes setCloakColor(2) here.
					player.setCloakColor(((Integer) cloakColors.elementAt(index)).intValue() - 1);
				}
			}

			int titleReward = femaleTitleField.getIndex();

			// Index 0 is skipped, so the first title entry never reaches the Player; only a later
			// choice sets a title.
			if ((titleReward > 0) && (titleReward < titleRewards.size())) {
				player.setTitle((String) titleRewards.elementAt(titleReward));
			}
		} else {
			player.setBaseColor(maleBaseColorField.getIndex());
			player.setHairStyle(maleHairStyleField.getIndex());
			player.setHairColor(maleHairColorField.getIndex());

			if (cloakStyles != null) {
				int index = maleCloakStyleField.getIndex();

				if ((index > 0) && (index < cloakStyles.size())) {
					switch (((Integer) cloakStyles.elementAt(index)).intValue()) {
						case 1:
							player.setCloaked(true);

							break;

						case 2:
							player.setLeftCloak(true);

							break;

						case 3:
							player.setRightCloak(true);

							break;

						case 4:
							player.setCloaked(true);
							player.setLeftCloak(true);

							break;

						case 5:
							player.setCloaked(true);
							player.setRightCloak(true);

							break;

						default:
							break;
					}
				}
			}

			if (cloakColors != null) {
				int index = maleCloakColorField.getIndex();

				if ((index >= 0) && (index < cloakColors.size())) {
					player.setCloakColor(((Integer) cloakColors.elementAt(index)).intValue() - 1);
				}
			}

			int titleReward = maleTitleField.getIndex();

			if ((titleReward > 0) && (titleReward < titleRewards.size())) {
				player.setTitle((String) titleRewards.elementAt(titleReward));
			}
		}

		// Stats are applied after appearance and before health and energy are topped up, so the
		// maxima used below reflect these values.
		player.setStrength(strengthField.getValue());
		player.setAgility(agilityField.getValue());
		player.setStamina(staminaField.getValue());
		player.setCharisma(charismaField.getValue());

		// Each call adds the gap between maximum and current: with a maximum of 40 and current 30
		// health, 10 is added, leaving the new hero at full health and energy.
		player.adjustHealth(player.getMaxHealth() - player.getHealth(), null);
		player.adjustEnergy(player.getMaxEnergy() - player.getEnergy());

		// The Player is fully built before these checks, so a failure simply discards it; the
		// caller gets null when any point is left unspent or overspent.
		if (countRemaining() != 0) {
			return null;
		}

		if (player.getAbilityScore() > player.getMaxAbilityScore()) {
			return null;
		} else {
			return player;
		}
	}

	/**
	 * Translates a reward bit into its position with BitDefines.getBit and reports that checkbox's
	 * state; positions outside the checkbox range, including any negative result, report false.
	 */
	public boolean isRewardChecked(int reward) {
		int index = BitDefines.getBit(reward);

		if ((index >= 0) && (index < RewardDefines.ITEM_REWARDS)) {
			return heritageRewards[index].isChecked();
		}

		return false;
	}

	/**
	 * Showing the screen resets it for a fresh hero: the accept button is disabled, the name is
	 * cleared, focus goes to the name field, and appearance and stats are reset for whichever sex
	 * was last selected. Hiding only disables and hides the root.
	 */
	public void setVisible(boolean visible) {
		screenRoot.setEnabled(visible, true);
		screenRoot.setVisible(visible);

		if (visible) {
			// Disabled first; the show method below re-evaluates it through enableAcceptButton,
			// but with the name just cleared it stays disabled.
			acceptButton.setEnabled(false);

			heroNameField.setText(null);
			screenRoot.setOpacity(1.0);
			Singletons.client.requestFocus(heroNameField);

			// The previously chosen sex survives hiding and showing, since the sign box state is
			// not reset.
			if (femaleSignBox.isChecked()) {
				showFemaleAbilities();
			} else {
				showMaleAbilities();
			}

			// Passing true resets the cloak and title indices before the lists are reloaded, and
			// the heritage boxes are re-checked for every unlocked heritage.
			clearChallengeRewards(true);
			clearHeritageRewards();
		}
	}

	/**
	 * Used when returning from the death screen: if a name is still entered, the name, appearance
	 * and stats are kept and focus goes to the accept button; reward lists are refreshed without
	 * resetting selections. With no name it falls back to a full reset through setVisible.
	 */
	public void setVisibleAfterDeathScreen() {
		if ((heroNameField.getText() != null) && (heroNameField.getText().length() > 0)) {
			screenRoot.setEnabled(true, true);
			screenRoot.setVisible(true);

			screenRoot.setOpacity(1.0);
			Singletons.client.requestFocus(acceptButton);

			// False keeps the current cloak and title indices; clearChallengeRewards only clamps
			// them if the refreshed lists have become shorter.
			clearChallengeRewards(false);
			clearHeritageRewards();
		} else {
			setVisible(true);
		}
	}

	/**
	 * Disabling dims the screen to half opacity without hiding it; re-enabling restores full
	 * opacity, refreshes reward choices without resetting them, and recomputes whether accept is
	 * allowed.
	 */
	public void setEnabled(boolean enabled) {
		screenRoot.setEnabled(enabled, true);

		if (enabled) {
			screenRoot.setOpacity(1.0);

			clearChallengeRewards(false);
			clearHeritageRewards();
			enableAcceptButton();
		} else {
			screenRoot.setOpacity(0.5);
		}
	}

	/**
	 * The budget is 28 points across four stats. Both baselines spend 24 (male 6+6+6+6, female
	 * 5+6+6+7), leaving 4 to distribute; only an exact result of zero lets the hero be accepted.
	 */
	private int countRemaining() {
		return 28 - strengthField.getValue() - agilityField.getValue() - staminaField.getValue()
						- charismaField.getValue();
	}

	/**
	 * Uses the same condition that the accept handler and getPlayer check, so the button state and
	 * the action stay consistent.
	 */
	private void enableAcceptButton() {
		if ((countRemaining() == 0) && (heroNameField.getText() != null) && (heroNameField.getText().length() > 0)) {
			acceptButton.setEnabled(true);
		} else {
			acceptButton.setEnabled(false);
		}
	}

	/**
	 * Resets male appearance selections and pushes them into the preview, swaps the male layer in
	 * and the female layer out, checks the male sign box, and sets all four stats to 6 before
	 * recomputing their ranges.
	 */
	public void showMaleAbilities() {
		maleBaseColorField.setIndex(0);
		// Hair style starts at index -1 for the male preview, whereas the female show method
		// starts it at 0.
		maleHairStyleField.setIndex(-1);
		maleHairColorField.setIndex(0);

		maleHeroAnimation.setBaseColor(maleBaseColorField.getIndex());
		maleHeroAnimation.setHairStyle(maleHairStyleField.getIndex());
		maleHeroAnimation.setHairColor(maleHairColorField.getIndex());

		maleFaceLayer.setVisible(true);
		maleFaceLayer.setEnabled(true);

		femaleFaceLayer.setVisible(false);
		femaleFaceLayer.setEnabled(false);

		maleSignBox.setChecked(true);
		femaleSignBox.setChecked(false);

		// These values form the lower bound of every range in setMaleAbilityRanges, so each stat
		// can only be raised from here.
		strengthField.setValue(6);
		agilityField.setValue(6);
		staminaField.setValue(6);
		charismaField.setValue(6);

		setMaleAbilityRanges();
	}

	/**
	 * While points remain every stat may range from 6 to 8; once the budget is spent each stat's
	 * maximum is clamped to its current value so no further point can be added, though any stat
	 * can still be lowered. Example: strength 8, agility 8, stamina 6, charisma 6 leaves 0
	 * remaining, giving ranges 6..8, 6..8, 6..6 and 6..6.
	 */
	public void setMaleAbilityRanges() {
		int remaining = countRemaining();

		// adjust select ranges if ability scores are still available
		// adjust select ranges if ability scores have been depleted
		// never allow ranges smaller than the current ability score

		if (remaining > 0) {
			strengthField.setRange(6, 8);
			agilityField.setRange(6, 8);
			staminaField.setRange(6, 8);
			charismaField.setRange(6, 8);
		} else {
			// A stat still at its baseline gets a zero-width range, which equals setRange(6,
			// value) for that value.
			if (strengthField.getValue() == 6) {
				strengthField.setRange(6, 6);
			} else {
				strengthField.setRange(6, strengthField.getValue());
			}

			if (agilityField.getValue() == 6) {
				agilityField.setRange(6, 6);
			} else {
				agilityField.setRange(6, agilityField.getValue());
			}

			if (staminaField.getValue() == 6) {
				staminaField.setRange(6, 6);
			} else {
				staminaField.setRange(6, staminaField.getValue());
			}

			if (charismaField.getValue() == 6) {
				charismaField.setRange(6, 6);
			} else {
				charismaField.setRange(6, charismaField.getValue());
			}
		}

		// The label and accept button are refreshed on every call, so any stat change updates
		// both.
		remainingField.setText("" + remaining);
		enableAcceptButton();
	}

	/**
	 * Female counterpart of showMaleAbilities with baseline stats 5, 6, 6 and 7; every appearance
	 * index, hair style included, starts at 0.
	 */
	public void showFemaleAbilities() {
		femaleBaseColorField.setIndex(0);
		femaleHairStyleField.setIndex(0);
		femaleHairColorField.setIndex(0);

		femaleHeroAnimation.setBaseColor(femaleBaseColorField.getIndex());
		femaleHeroAnimation.setHairStyle(femaleHairStyleField.getIndex());
		femaleHeroAnimation.setHairColor(femaleHairColorField.getIndex());

		femaleFaceLayer.setVisible(true);
		femaleFaceLayer.setEnabled(true);

		maleFaceLayer.setVisible(false);
		maleFaceLayer.setEnabled(false);

		maleSignBox.setChecked(false);
		femaleSignBox.setChecked(true);

		strengthField.setValue(5);
		agilityField.setValue(6);
		staminaField.setValue(6);
		charismaField.setValue(7);

		setFemaleAbilityRanges();
	}

	/**
	 * Same rule as the male version with female baselines: while points remain each stat can rise
	 * by at most 2 (strength 5..7, agility 6..8, stamina 6..8, charisma 7..9); once none remain
	 * each maximum is clamped to the current value.
	 */
	public void setFemaleAbilityRanges() {
		int remaining = countRemaining();

		// adjust select ranges if ability scores are still available
		// adjust select ranges if ability scores have been depleted
		// never allow ranges smaller than the current ability score

		if (remaining > 0) {
			strengthField.setRange(5, 7);
			agilityField.setRange(6, 8);
			staminaField.setRange(6, 8);
			charismaField.setRange(7, 9);
		} else {
			if (strengthField.getValue() == 5) {
				strengthField.setRange(5, 5);
			} else {
				strengthField.setRange(5, strengthField.getValue());
			}

			if (agilityField.getValue() == 6) {
				agilityField.setRange(6, 6);
			} else {
				agilityField.setRange(6, agilityField.getValue());
			}

			if (staminaField.getValue() == 6) {
				staminaField.setRange(6, 6);
			} else {
				staminaField.setRange(6, staminaField.getValue());
			}

			if (charismaField.getValue() == 7) {
				charismaField.setRange(7, 7);
			} else {
				charismaField.setRange(7, charismaField.getValue());
			}
		}

		remainingField.setText("" + remaining);
		enableAcceptButton();
	}

	/**
	 * Reloads the cloak and title reward lists and applies them to the active sex's fields,
	 * enabling a field only when it has something to offer; with reset true all cloak and title
	 * indices for both sexes return to 0 first. The inactive sex's fields are otherwise left
	 * untouched, which is why the show methods are followed by a call here.
	 */
	public void clearChallengeRewards(
										boolean reset) {
		if (reset) {
			maleCloakStyleField.setIndex(0);
			maleCloakColorField.setIndex(0);
			maleTitleField.setIndex(0);

			femaleCloakStyleField.setIndex(0);
			femaleCloakColorField.setIndex(0);
			femaleTitleField.setIndex(0);
		}

		// The cached vectors are replaced on every call, so getPlayer and the preview always index
		// the latest lists.
		cloakStyles = RewardDefines.getCloakStyles();
		cloakColors = RewardDefines.getCloakColors();
		titleRewards = RewardDefines.getTitleRewards();

		SelectionFieldAnimation cloakStyleField = maleCloakStyleField;
		SelectionFieldAnimation cloakColorField = maleCloakColorField;
		SelectionFieldAnimation titleField = maleTitleField;

		HeroAnimation heroAnimation = maleHeroAnimation;

		// The female fields are chosen only when the female box is checked; otherwise the male
		// fields are updated.
		if (femaleSignBox.isChecked()) {
			cloakStyleField = femaleCloakStyleField;
			cloakColorField = femaleCloakColorField;
			titleField = femaleTitleField;

			heroAnimation = femaleHeroAnimation;
		}

		// Cloak fields are offered only when this challenge flag is set; otherwise both are
		// disabled and keep their current index.
		if (Singletons.keyConfig.getChallenge(4194304)) {
			cloakStyleField.setEnabled(true);
			cloakStyleField.setSelections(cloakStyles.size());
			cloakColorField.setSelections(cloakColors.size());

			// An index past the end of a refreshed, shorter list is reset to the first entry.
			if (cloakStyleField.getIndex() >= cloakStyles.size()) {
				cloakStyleField.setIndex(0);
			}

			// A colour list with at most one entry leaves nothing to choose, so the colour field
			// is forced to index 0 and disabled.
			if (cloakColors.size() > 1) {
				cloakColorField.setEnabled(true);

				if (cloakColorField.getIndex() >= cloakColors.size()) {
					cloakColorField.setIndex(0);
				}
			} else {
				cloakColorField.setIndex(0);
				cloakColorField.setEnabled(false);
			}
		} else {
			cloakStyleField.setEnabled(false);
			cloakColorField.setEnabled(false);
		}

		// Whatever selection survives is pushed into the preview so the hero shown matches the
		// fields even when nothing was clicked.
		if (cloakStyles != null) {
			int index = cloakStyleField.getIndex();

			if ((index >= 0) && (index < cloakStyles.size())) {
				heroAnimation.setCloakStyle(((Integer) cloakStyles.elementAt(index)).intValue());
			}
		}

		if (cloakColors != null) {
			int index = cloakColorField.getIndex();

			if ((index >= 0) && (index < cloakColors.size())) {
				heroAnimation.setCloakColor(((Integer) cloakColors.elementAt(index)).intValue());
			}
		}

		// One entry or fewer means no real title to choose, so the field is pinned to index 0 with
		// one selection and disabled.
		if (titleRewards.size() > 1) {
			titleField.setSelections(titleRewards.size());
			titleField.setEnabled(true);
		} else {
			titleField.setIndex(0);
			titleField.setSelections(1);
			titleField.setEnabled(false);
		}

		// The field's caption shows the selected title text, falling back to "Select Title" when
		// the index is outside the list.
		int index = titleField.getIndex();

		if ((index >= 0) && (index < titleRewards.size())) {
			titleField.setTitle((String) titleRewards.elementAt(index));
		} else {
			titleField.setTitle("Select Title");
		}
	}

	/**
	 * Every checkbox is enabled and checked exactly when its heritage is unlocked and disabled and
	 * unchecked otherwise, so any boxes the player unticked are ticked again on each call.
	 */
	public void clearHeritageRewards() {
		for (int i = 0; i < RewardDefines.ITEM_REWARDS; i++) {
			if (Singletons.keyConfig.getHeritage(BitDefines.BITS[i])) {
				heritageRewards[i].setEnabled(true);
				heritageRewards[i].setChecked(true);
			} else {
				heritageRewards[i].setEnabled(false);
				heritageRewards[i].setChecked(false);
			}
		}
	}

	// action listener interface

	public void actionPerformed(
								ActionEvent event) {
		// A non-null command means a focus-traversal key (forward, backward, escape or select); a
		// null command means a button press or a change of a field's value.
		if (event.getActionCommand() != null) {
			String cmd = event.getActionCommand();

			// Forward order is name, base colour, hair style, hair colour, cloak style, cloak
			// colour, title, strength, agility, stamina, charisma, accept, logout and back to
			// name. Disabled cloak and title fields and ability fields that cannot be adjusted are
			// skipped; from the last ability field focus goes to accept if enabled, else logout.
			if (cmd.compareTo("FOCUS_TRAVERSE_FORWARD") == 0) {
				// advance focus

				if (event.getSource() == heroNameField) {
					// The name field has no sex of its own, so the checked male sign box decides
					// which face layer receives focus.
					if (maleSignBox.isChecked()) {
						Singletons.client.requestFocus(maleBaseColorField);
					} else {
						Singletons.client.requestFocus(femaleBaseColorField);
					}
				} else if (event.getSource() == maleBaseColorField) {
					Singletons.client.requestFocus(maleHairStyleField);
				} else if (event.getSource() == maleHairStyleField) {
					Singletons.client.requestFocus(maleHairColorField);
				} else if (event.getSource() == maleHairColorField) {
					// If nothing after hair colour can take focus, no focus request is made and
					// focus stays where it is.
					if (maleCloakStyleField.isEnabled()) {
						Singletons.client.requestFocus(maleCloakStyleField);
					} else if (maleTitleField.isEnabled()) {
						Singletons.client.requestFocus(maleTitleField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					}
				} else if (event.getSource() == maleCloakStyleField) {
					if (maleCloakColorField.isEnabled()) {
						Singletons.client.requestFocus(maleCloakColorField);
					} else if (maleTitleField.isEnabled()) {
						Singletons.client.requestFocus(maleTitleField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					}
				} else if (event.getSource() == maleCloakColorField) {
					if (maleTitleField.isEnabled()) {
						Singletons.client.requestFocus(maleTitleField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					}
				} else if (event.getSource() == maleTitleField) {
					if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					}
				} else if (event.getSource() == femaleBaseColorField) {
					Singletons.client.requestFocus(femaleHairStyleField);
				} else if (event.getSource() == femaleHairStyleField) {
					Singletons.client.requestFocus(femaleHairColorField);
				} else if (event.getSource() == femaleHairColorField) {
					if (femaleCloakStyleField.isEnabled()) {
						Singletons.client.requestFocus(femaleCloakStyleField);
					} else if (femaleTitleField.isEnabled()) {
						Singletons.client.requestFocus(femaleTitleField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					}
				} else if (event.getSource() == femaleCloakStyleField) {
					if (femaleCloakColorField.isEnabled()) {
						Singletons.client.requestFocus(femaleCloakColorField);
					} else if (femaleTitleField.isEnabled()) {
						Singletons.client.requestFocus(femaleTitleField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					}
				} else if (event.getSource() == femaleCloakColorField) {
					if (femaleTitleField.isEnabled()) {
						Singletons.client.requestFocus(femaleTitleField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					}
				} else if (event.getSource() == femaleTitleField) {
					if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					}
				} else if (event.getSource() == strengthField) {
					if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					} else if (acceptButton.isEnabled()) {
						Singletons.client.requestFocus(acceptButton);
					} else {
						Singletons.client.requestFocus(logoutButton);
					}
				} else if (event.getSource() == agilityField) {
					if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					} else if (acceptButton.isEnabled()) {
						Singletons.client.requestFocus(acceptButton);
					} else {
						Singletons.client.requestFocus(logoutButton);
					}
				} else if (event.getSource() == staminaField) {
					if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					} else if (acceptButton.isEnabled()) {
						Singletons.client.requestFocus(acceptButton);
					} else {
						Singletons.client.requestFocus(logoutButton);
					}
				} else if (event.getSource() == charismaField) {
					if (acceptButton.isEnabled()) {
						Singletons.client.requestFocus(acceptButton);
					} else {
						Singletons.client.requestFocus(logoutButton);
					}
				} else if (event.getSource() == acceptButton) {
					Singletons.client.requestFocus(logoutButton);
				} else if (event.getSource() == logoutButton) {
					Singletons.client.requestFocus(heroNameField);
				}
			} else if (cmd.compareTo("FOCUS_TRAVERSE_BACKWARD") == 0) {
				// move focus backward

				if (event.getSource() == heroNameField) {
					Singletons.client.requestFocus(logoutButton);
				} else if (event.getSource() == maleBaseColorField) {
					Singletons.client.requestFocus(heroNameField);
				} else if (event.getSource() == maleHairStyleField) {
					Singletons.client.requestFocus(maleBaseColorField);
				} else if (event.getSource() == maleHairColorField) {
					Singletons.client.requestFocus(maleHairStyleField);
				} else if (event.getSource() == maleCloakStyleField) {
					Singletons.client.requestFocus(maleHairColorField);
				} else if (event.getSource() == maleCloakColorField) {
					Singletons.client.requestFocus(maleCloakStyleField);
				} else if (event.getSource() == maleTitleField) {
					// From the title field backward, the first enabled cloak field is chosen, with
					// hair colour as the fallback because it is never disabled here.
					if (maleCloakColorField.isEnabled()) {
						Singletons.client.requestFocus(maleCloakColorField);
					} else if (maleCloakStyleField.isEnabled()) {
						Singletons.client.requestFocus(maleCloakStyleField);
					} else {
						Singletons.client.requestFocus(maleHairColorField);
					}
				} else if (event.getSource() == femaleBaseColorField) {
					Singletons.client.requestFocus(heroNameField);
				} else if (event.getSource() == femaleHairStyleField) {
					Singletons.client.requestFocus(femaleBaseColorField);
				} else if (event.getSource() == femaleHairColorField) {
					Singletons.client.requestFocus(femaleHairStyleField);
				} else if (event.getSource() == femaleCloakStyleField) {
					Singletons.client.requestFocus(femaleHairColorField);
				} else if (event.getSource() == femaleCloakColorField) {
					Singletons.client.requestFocus(femaleCloakStyleField);
				} else if (event.getSource() == femaleTitleField) {
					if (femaleCloakColorField.isEnabled()) {
						Singletons.client.requestFocus(femaleCloakColorField);
					} else if (femaleCloakStyleField.isEnabled()) {
						Singletons.client.requestFocus(femaleCloakStyleField);
					} else {
						Singletons.client.requestFocus(femaleHairColorField);
					}
				} else if (event.getSource() == strengthField) {
					// Leaving the ability block backward lands on the last enabled appearance
					// field of whichever sex is active.
					if (maleSignBox.isChecked()) {
						if (maleTitleField.isEnabled()) {
							Singletons.client.requestFocus(maleTitleField);
						} else if (maleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakColorField);
						} else if (maleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakStyleField);
						} else {
							Singletons.client.requestFocus(maleHairColorField);
						}
					} else {
						if (femaleTitleField.isEnabled()) {
							Singletons.client.requestFocus(femaleTitleField);
						} else if (femaleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakColorField);
						} else if (femaleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakStyleField);
						} else {
							Singletons.client.requestFocus(femaleHairColorField);
						}
					}
				} else if (event.getSource() == agilityField) {
					if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (maleSignBox.isChecked()) {
						if (maleTitleField.isEnabled()) {
							Singletons.client.requestFocus(maleTitleField);
						} else if (maleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakColorField);
						} else if (maleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakStyleField);
						} else {
							Singletons.client.requestFocus(maleHairColorField);
						}
					} else {
						if (femaleTitleField.isEnabled()) {
							Singletons.client.requestFocus(femaleTitleField);
						} else if (femaleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakColorField);
						} else if (femaleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakStyleField);
						} else {
							Singletons.client.requestFocus(femaleHairColorField);
						}
					}
				} else if (event.getSource() == staminaField) {
					if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (maleSignBox.isChecked()) {
						if (maleTitleField.isEnabled()) {
							Singletons.client.requestFocus(maleTitleField);
						} else if (maleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakColorField);
						} else if (maleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakStyleField);
						} else {
							Singletons.client.requestFocus(maleHairColorField);
						}
					} else {
						if (femaleTitleField.isEnabled()) {
							Singletons.client.requestFocus(femaleTitleField);
						} else if (femaleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakColorField);
						} else if (femaleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakStyleField);
						} else {
							Singletons.client.requestFocus(femaleHairColorField);
						}
					}
				} else if (event.getSource() == charismaField) {
					if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (maleSignBox.isChecked()) {
						if (maleTitleField.isEnabled()) {
							Singletons.client.requestFocus(maleTitleField);
						} else if (maleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakColorField);
						} else if (maleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakStyleField);
						} else {
							Singletons.client.requestFocus(maleHairColorField);
						}
					} else {
						if (femaleTitleField.isEnabled()) {
							Singletons.client.requestFocus(femaleTitleField);
						} else if (femaleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakColorField);
						} else if (femaleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakStyleField);
						} else {
							Singletons.client.requestFocus(femaleHairColorField);
						}
					}
				} else if (event.getSource() == acceptButton) {
					if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (maleSignBox.isChecked()) {
						if (maleTitleField.isEnabled()) {
							Singletons.client.requestFocus(maleTitleField);
						} else if (maleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakColorField);
						} else if (maleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakStyleField);
						} else {
							Singletons.client.requestFocus(maleHairColorField);
						}
					} else {
						if (femaleTitleField.isEnabled()) {
							Singletons.client.requestFocus(femaleTitleField);
						} else if (femaleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakColorField);
						} else if (femaleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakStyleField);
						} else {
							Singletons.client.requestFocus(femaleHairColorField);
						}
					}
				} else if (event.getSource() == logoutButton) {
					if (acceptButton.isEnabled()) {
						Singletons.client.requestFocus(acceptButton);
					} else if (charismaField.isAdjustable()) {
						Singletons.client.requestFocus(charismaField);
					} else if (staminaField.isAdjustable()) {
						Singletons.client.requestFocus(staminaField);
					} else if (agilityField.isAdjustable()) {
						Singletons.client.requestFocus(agilityField);
					} else if (strengthField.isAdjustable()) {
						Singletons.client.requestFocus(strengthField);
					} else if (maleSignBox.isChecked()) {
						if (maleTitleField.isEnabled()) {
							Singletons.client.requestFocus(maleTitleField);
						} else if (maleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakColorField);
						} else if (maleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(maleCloakStyleField);
						} else {
							Singletons.client.requestFocus(maleHairColorField);
						}
					} else {
						if (femaleTitleField.isEnabled()) {
							Singletons.client.requestFocus(femaleTitleField);
						} else if (femaleCloakColorField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakColorField);
						} else if (femaleCloakStyleField.isEnabled()) {
							Singletons.client.requestFocus(femaleCloakStyleField);
						} else {
							Singletons.client.requestFocus(femaleHairColorField);
						}
					}
				}
			} else if (cmd.compareTo("FOCUS_TRAVERSE_ESCAPE") == 0) {
				// Escape toggles the sex: the other sex's baseline stats and appearance are
				// loaded, its cloak and title choices are reset and re-applied, and focus returns
				// to the name field.
				if (maleSignBox.isChecked()) {
					maleSignBox.setChecked(false);
					femaleSignBox.setChecked(true);
					showFemaleAbilities();
					clearChallengeRewards(true);
				} else {
					maleSignBox.setChecked(true);
					femaleSignBox.setChecked(false);
					showMaleAbilities();
					clearChallengeRewards(true);
				}

				Singletons.client.requestFocus(heroNameField);
			} else if (cmd.compareTo("FOCUS_TRAVERSE_SELECT") == 0) {
				// male and female sign boxes can be selected or deselected

				if (event.getSource() == maleSignBox) {
					showMaleAbilities();
					clearChallengeRewards(true);

					Singletons.client.requestFocus(heroNameField);
				} else if (event.getSource() == femaleSignBox) {
					showFemaleAbilities();
					clearChallengeRewards(true);

					Singletons.client.requestFocus(heroNameField);
				}
			}
		} else {
			// Null-command events are button presses and field value changes.
			if (event.getSource() == logoutButton) {
				// Disabled before the client is notified so that a further click cannot send the
				// same request again.
				logoutButton.setEnabled(false);

				Singletons.client.buttonPressed(103);
			} else if (event.getSource() == acceptButton) {
				// The accept condition is checked again here, so the request goes out only with an
				// exact point total and a non-empty name; the button is then disabled like logout.
				if ((countRemaining() == 0) && (heroNameField.getText() != null) && (heroNameField.getText().length() > 0)) {
					acceptButton.setEnabled(false);

					Singletons.client.buttonPressed(110);
				}
			} else if ((event.getSource() == maleBaseColorField) || (event.getSource() == maleHairStyleField)
							|| (event.getSource() == maleHairColorField) || (event.getSource() == maleCloakStyleField)
							|| (event.getSource() == maleCloakColorField) || (event.getSource() == maleTitleField)) {
				// Any change to a male appearance field re-applies every male selection to the
				// preview rather than only the changed one.
				maleHeroAnimation.setBaseColor(maleBaseColorField.getIndex());
				maleHeroAnimation.setHairStyle(maleHairStyleField.getIndex());
				maleHeroAnimation.setHairColor(maleHairColorField.getIndex());

				if (cloakStyles != null) {
					int index = maleCloakStyleField.getIndex();

					if ((index >= 0) && (index < cloakStyles.size())) {
						// The field index selects a list entry and the entry's value, not the
						// index, is what the preview receives.
						int style = ((Integer) cloakStyles.elementAt(index)).intValue();
						maleHeroAnimation.setCloakStyle(style);
					}
				}

				if (cloakColors != null) {
					int index = maleCloakColorField.getIndex();

					if ((index >= 0) && (index < cloakColors.size())) {
						int color = ((Integer) cloakColors.elementAt(index)).intValue();
						maleHeroAnimation.setCloakColor(color);
					}
				}

				// The title field's caption is replaced by the selected title, so the current
				// choice is readable on the field itself.
				int index = maleTitleField.getIndex();

				if ((index >= 0) && (index < titleRewards.size())) {
					maleTitleField.setTitle((String) titleRewards.elementAt(index));
				} else {
					maleTitleField.setTitle("Select Title");
				}
			} else if ((event.getSource() == femaleBaseColorField) || (event.getSource() == femaleHairStyleField)
							|| (event.getSource() == femaleHairColorField) || (event.getSource() == femaleCloakStyleField)
							|| (event.getSource() == femaleCloakColorField) || (event.getSource() == femaleTitleField)) {
				femaleHeroAnimation.setBaseColor(femaleBaseColorField.getIndex());
				femaleHeroAnimation.setHairStyle(femaleHairStyleField.getIndex());
				femaleHeroAnimation.setHairColor(femaleHairColorField.getIndex());

				if (cloakStyles != null) {
					int index = femaleCloakStyleField.getIndex();

					if ((index >= 0) && (index < cloakStyles.size())) {
						int style = ((Integer) cloakStyles.elementAt(index)).intValue();
						femaleHeroAnimation.setCloakStyle(style);
					}
				}

				if (cloakColors != null) {
					int index = femaleCloakColorField.getIndex();

					if ((index >= 0) && (index < cloakColors.size())) {
						int color = ((Integer) cloakColors.elementAt(index)).intValue();
						femaleHeroAnimation.setCloakColor(color);
					}
				}

				int index = femaleTitleField.getIndex();

				if ((index >= 0) && (index < titleRewards.size())) {
					femaleTitleField.setTitle((String) titleRewards.elementAt(index));
				} else {
					femaleTitleField.setTitle("Select Title");
				}
			} else if ((event.getSource() == strengthField) || (event.getSource() == agilityField)
							|| (event.getSource() == staminaField) || (event.getSource() == charismaField)) {
				// Any stat change recomputes the ranges and remaining count using the active sex's
				// baselines.
				if (maleSignBox.isChecked()) {
					setMaleAbilityRanges();
				} else {
					setFemaleAbilityRanges();
				}
			}
		}
	}

	// input listener interface

	public void handleKeyEvent(
								KeyEvent event, Animation source) {
	}

	// only one mouse over at any time
	private Animation mouseOver = null;

	/**
	 * Entering a heritage checkbox shows that heritage's description and remembers the box;
	 * sources that are not heritage boxes are ignored. An exit restores the default text only if
	 * it comes from the remembered box, so an exit from some other widget cannot wipe the
	 * description of the one still under the mouse.
	 */
	public void handleMouseEvent(
									MouseEvent event, Animation source) {
		if (event.getID() == MouseEvent.MOUSE_ENTERED) {
			for (int i = 0; i < RewardDefines.ITEM_REWARDS; i++) {
				if (source == heritageRewards[i]) {
					descTextArea.setText(RewardDefines.getHeritageDesc(i));
					mouseOver = source;

					break;
				}
			}
		} else if (event.getID() == MouseEvent.MOUSE_EXITED) {
			if (mouseOver == source) {
				descTextArea.setText(DEFAULT_DESC);
				mouseOver = null;
			}
		}
	}

	// don't need to get focus events

	public void handleFocusEvent(
									FocusEvent event, Animation source) {
	}

	// text field listener

	public void textValueChanged(
									TextEvent event) {
		// Every edit of the name re-evaluates the accept button, enabling it as soon as a name
		// exists and the points are spent.
		if (event.getSource() == heroNameField) {
			enableAcceptButton();
		}
	}
}
