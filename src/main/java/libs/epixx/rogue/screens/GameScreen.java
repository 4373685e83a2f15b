/*
 * Builds the in-game screen as one layer tree of animations and switches which parts show as the
 * player moves between dungeon, town and editor. The tree holds the map, town, editor, effect
 * icons, ability and resistance slots, combat log, hunger, thirst and experience rows, level-up
 * and gain popups, health bar, loot tips, console and tooltip. enterGame must run after
 * Singletons.player is set: it registers this screen and the health bar as creature listeners,
 * creates a starting area when the player has none, and then shows the game animations. Creature
 * events then drive handleCreatureEvent, which rebuilds the buff and debuff icons through
 * updateEffects, opens gain screens and swaps between the dungeon and town views. Several
 * constructed parts are stored in Singletons fields so other code can reach them.
 */
package libs.epixx.rogue.screens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.animations.LayerAnimation;
import libs.epixx.gfx.animations.ToolTipAnimation;
import libs.epixx.rogue.animations.AbilityAnimation;
import libs.epixx.rogue.animations.CombatLogAnimation;
import libs.epixx.rogue.animations.ConsoleAnimation;
import libs.epixx.rogue.animations.EditorAnimation;
import libs.epixx.rogue.animations.EffectAnimation;
import libs.epixx.rogue.animations.GameAnimation;
import libs.epixx.rogue.animations.HealthBarAnimation;
import libs.epixx.rogue.animations.LevelUpAnimation;
import libs.epixx.rogue.animations.LootTipAnimation;
import libs.epixx.rogue.animations.ResistanceAnimation;
import libs.epixx.rogue.animations.StatusAnimation;
import libs.epixx.rogue.animations.TownAnimation;
import libs.epixx.rogue.creatures.Beast;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.CreatureListener;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Poisonable;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Target;
import libs.epixx.util.Debugger;

public class GameScreen
	implements ActionListener, ScreenInterface, CreatureListener
{
	/**
	 * Number of icon slots on each side; the constructor lays them out as three columns by five
	 * rows, and updateEffects keeps counting effects past this limit but never draws them.
	 */
	public final static int EFFECT_ICONS = 15;
	
	/**
	 * Root layer holding every other animation; the order of addChild calls in the constructor
	 * decides stacking, with later children drawn on top, so that sequence matters.
	 */
	private LayerAnimation screenRoot;
	
	private GameAnimation gameAnimation;
	private TownAnimation townAnimation;
	private EditorAnimation editorAnimation;
	
	private LayerAnimation displayLayer;
	private ImageAnimation hungerIcon;
	private ImageAnimation thirstIcon;
	private StatusAnimation hungerLevel;
	private StatusAnimation thirstLevel;
	private StatusAnimation experience;
	private EffectAnimation buffIcons[];
	private EffectAnimation debuffIcons[];
	private LevelUpAnimation levelUpAnimation;
	private AbilityGainScreen abilityGainScreen;
	private TalentGainScreen talentGainScreen;
	private HealthBarAnimation healthBarAnimation;
	
	private int lootTipRightOffset = 273;
	private int lootTipBottomOffset = 261;
	private int consoleBottomOffset = 206; 

	public GameScreen(int width, int height)
		throws Exception
	{
		screenRoot = new LayerAnimation(0, 0, width, height);
		
		// Create loot tips first, they are added to the screen near the end so they stay on top
		if (ImageDefines.isHighResolution()) {
			// Loot tips sit right of centre near the bottom and move up by half of the height
			// beyond the reference height; at low resolution with height 700 the y is 700 - 261 -
			// (700 - 600) / 2 = 389.
			Singletons.lootTips = new LootTipAnimation(width / 2 + 17 * 18 + 2, height - 378 - (height - 900) / 2, 4);
		}
		else {
			Singletons.lootTips = new LootTipAnimation(width / 2 + 17 * 12 + 3, height - 261 - (height - 600) / 2, 4);
		}
		// Create game animation
		gameAnimation = new GameAnimation(width, height);
		screenRoot.addChild(gameAnimation);
		// Add actual game animations
		Vector childAnimations = gameAnimation.getChildAnimations();
		for (int index = 0; index < childAnimations.size(); index++) {
			screenRoot.addChild((Animation) childAnimations.elementAt(index));
		}
		// Create town animation
		townAnimation = new TownAnimation(width, height);
		screenRoot.addChild(townAnimation);
		// Create editor background
		editorAnimation = new EditorAnimation(width, height);
		screenRoot.addChild(editorAnimation);    
		editorAnimation.setEditable(true);
		// Add editor animations
		childAnimations = editorAnimation.getChildAnimations();
		for (int index = 0; index < childAnimations.size(); index++) {
			screenRoot.addChild((Animation) childAnimations.elementAt(index));
		}
		// Buff icons should be added after map tiles
		buffIcons = new EffectAnimation[EFFECT_ICONS + 1];
		debuffIcons = new EffectAnimation[EFFECT_ICONS + 1];
		// Buff icons fill leftward from left of centre and debuff icons rightward from right of
		// centre, three per row; at low resolution index 4 is column 1, row 1, giving a buff at x
		// = width/2 - 188, y = 35 and a debuff at x = width/2 + 160, y = 35.
		for (int index = 0; index < EFFECT_ICONS; index++) {
			if (ImageDefines.isHighResolution()) {
				buffIcons[index] = new EffectAnimation(width / 2 - 243 - (index % 3) * 41, 12 + (index / 3) * 41);
			}
			else {
				buffIcons[index] = new EffectAnimation(width / 2 - 161 - (index % 3) * 27, 8 + (index / 3) * 27);
			}
			screenRoot.addChild(buffIcons[index]);
			if (ImageDefines.isHighResolution()) {
		        debuffIcons[index] = new EffectAnimation(width / 2 + 196 + (index % 3) * 41, 12 + (index / 3) * 41);
			}
			else {
		        debuffIcons[index] = new EffectAnimation(width / 2 + 133 + (index % 3) * 27, 8 + (index / 3) * 27);
			}
			screenRoot.addChild(debuffIcons[index]);
		}
		// Display should be displayed above normal animations
        int displayWidth = 480 * 2;
        int spacing = -13;
        int displayYOffset = 5;
        int slotOffset = -5;
        
		if (ImageDefines.isHighResolution()) {
			displayWidth = 720 * 2;
			displayYOffset = 3;
		}
		// The display layer is centred, as tall as one ability window and aligned with the bottom
		// edge; displayYOffset pushes it a few pixels lower.
		displayLayer = new LayerAnimation(width / 2 - displayWidth / 2, height - AbilityAnimation.getWindowHeight() + displayYOffset, displayWidth, AbilityAnimation.getWindowHeight());
		screenRoot.addChild(displayLayer);
		// Slots step by window width plus a negative spacing, so neighbouring windows overlap by
		// 13 pixels; slot n starts at n * (width - 13) - 5 inside the layer.
		AbilityAnimation ability0 = new AbilityAnimation(0, 0 * (AbilityAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(ability0);
		AbilityAnimation ability1 = new AbilityAnimation(1, 1 * (AbilityAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(ability1);
		AbilityAnimation ability2 = new AbilityAnimation(2, 2 * (AbilityAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(ability2);
		AbilityAnimation ability3 = new AbilityAnimation(3, 3 * (AbilityAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(ability3);
		// Resistance slots continue after the four ability slots; their first constructor argument
		// runs 0, 3, 4, 5, 2, 1, so the on-screen order differs from the argument order.
		int xOffset = 4 * (AbilityAnimation.getWindowWidth() + spacing);
		ResistanceAnimation resistance0 = new ResistanceAnimation(0, xOffset + 0 * (ResistanceAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(resistance0);
		ResistanceAnimation resistance1 = new ResistanceAnimation(3, xOffset + 1 * (ResistanceAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(resistance1);
		ResistanceAnimation resistance2 = new ResistanceAnimation(4, xOffset + 2 * (ResistanceAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(resistance2);
		ResistanceAnimation resistance3 = new ResistanceAnimation(5, xOffset + 3 * (ResistanceAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(resistance3);
		ResistanceAnimation resistance4 = new ResistanceAnimation(2, xOffset + 4 * (ResistanceAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(resistance4);
		ResistanceAnimation resistance5 = new ResistanceAnimation(1, xOffset + 5 * (ResistanceAnimation.getWindowWidth() + spacing) + slotOffset, 0);
		displayLayer.addChild(resistance5);
        
        // Now create combat log and the hunger level
        int combatLogHalfWidth = 470;
        int combatLogBottomMargin = 64;
        int lineHeight = CombatLogAnimation.getLineHeight();
        int lineOffset = CombatLogAnimation.getLineOffset();
        int iconX = width / 2 + 456;
        int iconYOffset = 4;
        int levelInset = 16;
		// High resolution scales the combat log and status rows by 3/2: the half width becomes
		// 705, the bottom margin 94 and the icon column width/2 + 684.
		if (ImageDefines.isHighResolution()) {
			combatLogHalfWidth = 470 * 3 / 2;
			combatLogBottomMargin = 64 * 3 / 2 - 2;
			iconX = width / 2 + 456 * 3 / 2;
			iconYOffset = 6;
			levelInset = 24;
		}
        // The log spans twice the half width, centred on the screen, and its top is placed so that
        // its bottom edge lands one line height below the bottom margin line.
        Singletons.combatLog = new CombatLogAnimation(width / 2 - combatLogHalfWidth, height - CombatLogAnimation.getMaximumHeight() - combatLogBottomMargin + lineHeight, combatLogHalfWidth * 2);
        screenRoot.addChild(Singletons.combatLog);
        Singletons.combatLog.setVisible(true);
		// Create hunger and thirst icons and levels
		hungerIcon = new ImageAnimation(ImageDefines.getImagePath("interface/hungerIcon.png"), iconX, height - combatLogBottomMargin - 2 * lineOffset + iconYOffset);
		hungerIcon.setVisible(true);
		screenRoot.addChild(hungerIcon);
		thirstIcon = new ImageAnimation(ImageDefines.getImagePath("interface/thirstIcon.png"), iconX, height - combatLogBottomMargin - lineOffset + iconYOffset);
		thirstIcon.setVisible(true);
		screenRoot.addChild(thirstIcon);
		// Status rows start at the screen centre and stack upward from the bottom margin:
		// experience sits on the margin line, thirst one line offset above and hunger two above.
		// The hunger and thirst bars are shortened by levelInset, which leaves room for their
		// icons at iconX on the same rows.
		hungerLevel = new StatusAnimation(1, width / 2, height - combatLogBottomMargin - 2 * lineOffset, combatLogHalfWidth - levelInset, lineHeight);
		screenRoot.addChild(hungerLevel);
		thirstLevel = new StatusAnimation(2, width / 2, height - combatLogBottomMargin - lineOffset, combatLogHalfWidth - levelInset, lineHeight);
		screenRoot.addChild(thirstLevel);
		experience = new StatusAnimation(3, width / 2, height - combatLogBottomMargin, combatLogHalfWidth, lineHeight);
		screenRoot.addChild(experience);
		// Level up animation
		if (ImageDefines.isHighResolution()) {
			// Both positions share the same x, centred on a 320-pixel span; one has y -100 and the
			// other y 100, and both are scaled by 3/2 at high resolution.
			levelUpAnimation = new LevelUpAnimation(width / 2 - 160 * 3 / 2, -100 * 3 / 2, width / 2 - 160 * 3 / 2, 100 * 3 / 2);
		}
		else {
			levelUpAnimation = new LevelUpAnimation(width / 2 - 160, -100, width / 2 - 160, 100);
		}
		screenRoot.addChild(levelUpAnimation);
		abilityGainScreen = new AbilityGainScreen(width, height);
		screenRoot.addChild(abilityGainScreen.getScreenRoot());
		talentGainScreen = new TalentGainScreen(width, height);
		screenRoot.addChild(talentGainScreen.getScreenRoot());
		// Create overlay for health bar
		if (ImageDefines.isHighResolution()) {
			healthBarAnimation = new HealthBarAnimation(width / 2 - 133 * 3 / 2, 0);
		}
		else {
			healthBarAnimation = new HealthBarAnimation(width / 2 - 133, 0);
		}
		healthBarAnimation.setVisible(true);
		screenRoot.addChild(healthBarAnimation);
		// Loot tips, console and tooltip are added last, so they draw above every earlier child,
		// with the tooltip on top of all.
		screenRoot.addChild(Singletons.lootTips);
		Singletons.console = new ConsoleAnimation(width, height);
		screenRoot.addChild(Singletons.console);
		Singletons.tooltip = new ToolTipAnimation();
		screenRoot.addChild(Singletons.tooltip);
	}
	
	/**
	 * Needs Singletons.player; without it the screen is torn down through exitGame instead. With a
	 * player, the area is handed to the game animation and initialised, the town merchandise is
	 * loaded from the player's town items, and the matching view is shown.
	 */
	public void enterGame()
	{
		screenRoot.setEnabled(true, true);
		screenRoot.setOpacity(1.0);
		// Update creature listeners
		Player player = Singletons.player;
		if (player != null) {
			player.addCreatureListener(this);
			player.addCreatureListener(healthBarAnimation);
			Area area = player.getArea();
			if (area == null) {
				// A fresh area is made when the player has none. The first attempt uses the
				// three-argument form, and further attempts use the two-argument form until one
				// has an upward entrance, where the player is then placed.
				area = Area.createArea(2, true, true);
				Location entranceUp = area.getEntranceUp();
				while (entranceUp == null) {
					area = Area.createArea(2, true);
					entranceUp = area.getEntranceUp();
				}
				area.addCreature(player, entranceUp.x, entranceUp.y);
				// Check if player does not have any friends and is just starting
				if (player.getStatistic(0) == 0 && player.getFriendCount() == 0 && Singletons.keyConfig.getHeirloom(1024)) {
					// Give the player a beast to follow
					Location location = area.getRandomAdjacentLocation(entranceUp.x, entranceUp.y);
					if (location != null) {
						Creature pet = new Beast("Woof");
						if (pet != null) {
							area.addCreature(pet, location.x, location.y);
							pet.setTarget(new Target(player));
							pet.addFriend(player);
						}
					}
				}
				player.setArea(area);
			}
			Debugger.println(area, 2);
			gameAnimation.setArea(area);
			gameAnimation.initAnimation();
			// Update town inventory
			townAnimation.setMerchandise(player.getTownItems());
			// Now show the animations
			showGameAnimations();
		}
		else {
			// No player, clean up again
			exitGame();
		}
	}
	
	/**
	 * Clears every effect icon before the listener is removed, then shuts down the game animation
	 * and hides and disables the whole tree through setVisible(false).
	 */
	public void exitGame()
	{
		// Stop creature listening to player
		updateEffects(null);
		if (Singletons.player != null) {
			Singletons.player.removeCreatureListener(this);
		}
		gameAnimation.exitAnimation();
		setVisible(false);
	}
	
	/**
	 * Shows either the dungeon or the town view, chosen by player.isInTown, plus the status rows,
	 * display layer and health bar, then rebuilds the effect icons; with no player only the combat
	 * log becomes visible.
	 */
	private void showGameAnimations()
	{
		Singletons.combatLog.setVisible(true);
		Player player = Singletons.player;
		if (player != null) {
			if (player.isInTown()) {
				gameAnimation.setVisible(false);
				townAnimation.setVisible(true);
			}
			else {
				gameAnimation.setVisible(true);
				townAnimation.setVisible(false);
			}
			hungerIcon.setVisible(true);
			thirstIcon.setVisible(true);
	    	hungerLevel.setVisible(true);
	    	thirstLevel.setVisible(true);
	    	experience.setVisible(true);
	    	displayLayer.setVisible(true, true);
	    	healthBarAnimation.setOpacity(1.0);
	    	healthBarAnimation.setRepaint(true);
	    	healthBarAnimation.setVisible(true);
			updateEffects(player);
		}
	}
	
	/**
	 * Counterpart of showGameAnimations used by the editor; it needs no player and also clears
	 * every effect icon.
	 */
	private void hideGameAnimations()
	{
		Singletons.combatLog.setVisible(false);
		gameAnimation.setVisible(false);
		townAnimation.setVisible(false);
		hungerIcon.setVisible(false);
		thirstIcon.setVisible(false);
    	hungerLevel.setVisible(false);
    	thirstLevel.setVisible(false);
    	experience.setVisible(false);
    	displayLayer.setVisible(false);
    	healthBarAnimation.setVisible(false);
    	updateEffects(null);
	}
	
	/**
	 * Enables and shows the root first, then hides the game parts so only the editor remains; the
	 * editable flag is passed on to the editor animation.
	 */
	public void enterEditor(boolean editable)
	{
		screenRoot.setEnabled(true, true);
		screenRoot.setVisible(true);
		screenRoot.setOpacity(1.0);
		hideGameAnimations();
		editorAnimation.initAnimation(editable);
		editorAnimation.setVisible(true);
	}
	
	/**
	 * Leaving the editor restores whichever view, town or dungeon, matches the player's current
	 * location.
	 */
	public void exitEditor()
	{
		editorAnimation.setVisible(false);
		editorAnimation.exitAnimation();
		showGameAnimations();
	}
	
	@Override
	public Animation getScreenRoot()
	{
		return screenRoot;
	}
	
	@Override
	public boolean isVisible()
	{
		return screenRoot.isVisible();
	}

    @Override
    public boolean isEnabled()
    {
    	return screenRoot.isEnabled();
    }
    
    /**
     * Visibility also switches input for the whole tree through setEnabled. When showing, only one
     * of the town or dungeon views is turned on, and neither is with no player, while hiding
     * always turns both off.
     */
    @Override
    public void setVisible(boolean visible)
    {
    	screenRoot.setEnabled(visible, true);
    	screenRoot.setVisible(visible);
    	if (visible) {
    		screenRoot.setOpacity(1.0);
    		if (Singletons.player != null) {
    			if (Singletons.player.isInTown()) {
    				townAnimation.setVisible(visible);
    			}
    			else {
    				gameAnimation.setVisible(visible);
    			}
    		}
    	}
    	else {
    		gameAnimation.setVisible(false);
    		townAnimation.setVisible(false);
    	}
    	hungerLevel.setVisible(visible);
    	thirstLevel.setVisible(visible);
    	experience.setVisible(visible);
    	displayLayer.setVisible(visible, true);
    }
    
    /**
     * A disabled screen stays visible but is drawn at half opacity.
     */
    @Override
    public void  setEnabled(boolean enabled)
    {
    	screenRoot.setEnabled(enabled, true);
    	if (enabled) {
    		screenRoot.setOpacity(1.0);
    	}
    	else {
    		screenRoot.setOpacity(0.5);
    	}
    }

	@Override
	public void actionPerformed(ActionEvent event)
	{
	}

	/**
	 * Events without a source are ignored; otherwise the event ID picks the case.
	 */
	@Override
	public void handleCreatureEvent(CreatureEvent event)
	{
		Creature source = event.getSource();
		
		if (source != null) {
			switch (event.getID()) {
				// Plays the level-up animation with the source's current level, offers the ability
				// screen if points are unspent, and refreshes the icons.
				case 16:
					levelUpAnimation.animate(source.getLevel());
					checkAbilityGains(source);
					updateEffects(event.getSource());
					break;
				case 1:
					// When the source's health is zero or below, any open level-up or ability
					// popup is closed and focus returns to the game animation.
					if (source.getHealth() <= 0) {
						if (levelUpAnimation.isVisible()) {
							levelUpAnimation.setVisible(false);
						}
						if (abilityGainScreen.isVisible()) {
							abilityGainScreen.setVisible(false);
						}
						Singletons.client.requestFocus(gameAnimation);
					}
					break;
				case 17:
					updateEffects(event.getSource());
					break;
				case 18:
					updateEffects(event.getSource());
					break;
				case 19:
					// Ability gains are checked only while the dungeon view is visible, so the
					// popup does not open over the town or editor.
					if (gameAnimation.isVisible()) {
						checkAbilityGains(source);
					}
					break;
				case 21:
					// The event's old value carries the subtype handed to the talent screen before
					// it opens.
					talentGainScreen.setSubtype(event.getOldValue());
					talentGainScreen.setVisible(true);
					break;
				case 20:
					Singletons.client.requestFocus(gameAnimation);
					break;
				case 22:
					Singletons.client.requestFocus(gameAnimation);
					break;
				case 23:
					Singletons.client.requestFocus(gameAnimation);
					// A pending trainer in Singletons is handled once: it is marked triggered, the
					// area's shadows are rebuilt and the map repainted, and the reference is
					// cleared so a later event with this ID finds nothing to process.
					if (Singletons.trainer != null) {
						Singletons.trainer.setTriggered(true);
						gameAnimation.getArea().createShadows();
						gameAnimation.repaintAll(false);
						Singletons.trainer = null;
					}
					updateEffects(event.getSource());
					break;
				case 24:
					updateEffects(event.getSource());
					break;
				case 30:
					// Switching to town disables the dungeon view before hiding it and enables the
					// town view after showing it; the next case does the reverse.
					gameAnimation.setEnabled(false);
					gameAnimation.setVisible(false);
					townAnimation.setVisible(true);
					townAnimation.setEnabled(true);
					break;
				case 31:
					townAnimation.setEnabled(false);
					townAnimation.setVisible(false);
					gameAnimation.setVisible(true);
					gameAnimation.setEnabled(true);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Rebuilds both icon rows from scratch: every slot is hidden, then buffs and debuffs fill
	 * slots from index 0 in the order found. Passing null only clears. Sources come in this order:
	 * the creature's effects, weapon and poison states of the held items, arrows, amulet cooldown
	 * and unspent talents.
	 */
	private void updateEffects(Creature creature)
	{ 
		// Clear all effects
		for (int index = 0; index < EFFECT_ICONS; index++) {
			buffIcons[index].setVisible(false);
			debuffIcons[index].setVisible(false);
		}
		if (creature != null) {
			int buffCount = 0;
			int debuffCount = 0;
			// Add effects
			Effects effects = creature.getEffects();
			int effectCount = effects.getEffectCount();
			// Each effect goes to the buff or debuff row by isBuffEffect; the counters keep rising
			// past EFFECT_ICONS, so later entries are counted but get no slot.
			for (int index = 0; index < effectCount; index++) {
				Effect effect = effects.getEffect(index);
				if (effect.isBuffEffect()) {
					if (buffCount < EFFECT_ICONS) {
						buffIcons[buffCount].setEffect(effect);
						buffIcons[buffCount].setVisible(true);
					}
					buffCount++;
				}
				else {
					if (debuffCount < EFFECT_ICONS) {
						debuffIcons[debuffCount].setEffect(effect);
						debuffIcons[debuffCount].setVisible(true);
					}
					debuffCount++;
				}
			}
			Item mainHandItem = creature.getMainHandItem();
			if (mainHandItem != null) {
				// A main-hand ranged weapon that reports isSlowed adds special debuff icon 95.
				if (mainHandItem instanceof Weapon) {
					Weapon weapon = (Weapon) mainHandItem;
					if (weapon.isRanged() && weapon.isSlowed()) {
						if (debuffCount < EFFECT_ICONS) {
							debuffIcons[debuffCount].setSpecialEffect(95);
							debuffIcons[debuffCount].setVisible(true);
						}
						debuffCount ++;
					}
				}
				if (mainHandItem instanceof Poisonable) {
					// A poisonable item counts as poisoned when any of the low 11 bits of
					// getPoison are set; the main hand shows special icon 96 and the offhand icon
					// 97.
					if ((((Poisonable) mainHandItem).getPoison() & 0x7ff) > 0) {
						if (buffCount < EFFECT_ICONS) {
							buffIcons[buffCount].setSpecialEffect(96);
							buffIcons[buffCount].setVisible(true);
						}
						buffCount ++;
					}
				}
			}
			Item offhandItem = creature.getOffhandItem();
			if (offhandItem != null) {
				if (offhandItem instanceof Arrow) {
					Arrow arrow = (Arrow) offhandItem;
					// Arrows give an icon only when the main-hand weapon accepts them; the count
					// is capped at 12 and picks icons 80 to 91, so 20 arrows show icon 91 and a
					// single arrow shows 80.
					if (mainHandItem != null && mainHandItem instanceof Weapon && ((Weapon) mainHandItem).arrowsMatch(arrow)) {
						int itemCount = arrow.getItemCount();
						if (itemCount > 0) {
							if (itemCount > 12) {
								itemCount = 12;
							}
							if (buffCount < EFFECT_ICONS) {
								buffIcons[buffCount].setSpecialEffect(80 + itemCount - 1);
								buffIcons[buffCount].setVisible(true);
							}
							buffCount ++;
						}
					}
				}
				if (offhandItem instanceof Poisonable) {
					if ((((Poisonable) offhandItem).getPoison() & 0x7ff) > 0) {
						if (buffCount < EFFECT_ICONS) {
							buffIcons[buffCount].setSpecialEffect(97);
							buffIcons[buffCount].setVisible(true);
						}
						buffCount ++;
					}
				}
			}
			Item jewelryItem = creature.getEquippedItem(6);
			if (jewelryItem != null && jewelryItem instanceof Amulet) {
				// An amulet in equipment slot 6 with cooldown left shows special debuff icon 98,
				// with the remaining cooldown as its duration.
				if (((Amulet) jewelryItem).getCooldown() > 0) {
					if (debuffCount < EFFECT_ICONS) {
						debuffIcons[debuffCount].setSpecialEffect(98);
						debuffIcons[debuffCount].setSpecialDuration(((Amulet) jewelryItem).getCooldown());
						debuffIcons[debuffCount].setVisible(true);
					}
					debuffCount++;
				}
			}
			// One icon is added for each talent choice not yet learned; if known talents reach or
			// exceed the choices, the count is zero or negative and the loop adds nothing.
			int talentCount = creature.getTalentChoices() - creature.getNumberOfKnownTalents();
			for (int index = 0; index < talentCount; index++) {
				if (buffCount < EFFECT_ICONS) {
					buffIcons[buffCount].setSpecialEffect(99);
					buffIcons[buffCount].setVisible(true);
				}
				buffCount ++;
			}
			// Enable challenge when six or more talents are not learned
			if (talentCount >= 6) {
				Singletons.keyConfig.setChallenge(16384, true);
			}
		}
	}
	
	/**
	 * Points already spent are taken as agility, strength, stamina and charisma summed, minus the
	 * base ability score, and the gain screen opens with the current scores only when the choices
	 * exceed that. Example: with base 40 and scores summing to 43, 3 points are spent, so 4
	 * choices open the screen and 3 do not.
	 */
	private void checkAbilityGains(Creature creature)
	{
		if (creature != null) {
			if (creature.getAbilityChoices() >  (creature.getAgility() + creature.getStrength() + creature.getStamina() + creature.getCharisma() - creature.getBaseAbilityScore())) {
				abilityGainScreen.setAbilities(creature.getStrength(), creature.getAgility(), creature.getStamina(), creature.getCharisma());
				abilityGainScreen.setVisible(true);
			}	
		}
	}
}
