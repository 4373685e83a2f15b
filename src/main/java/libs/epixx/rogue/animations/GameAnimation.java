/*
 * Runs the in-dungeon game screen: it builds the sliding panels (talent, cast, inventory, loot,
 * dialogue, action bar), the projectile and move animations, the floating combat text and a tile
 * targeting cursor, and turns keyboard and mouse input into player actions. Input is acted on only
 * while a three-state cycle (wait for input, process input, creature loop) sits in its wait state
 * with inner state 1; update() advances that cycle each frame and replays an event held back while
 * animations were being skipped. Action helpers call Actions, Magic or Combat and, on success,
 * processInputState.skip(); ranged actions instead start an animation whose end event reaches
 * handleAnimationEvent, which applies the hit and hands control back. Panel visibility flags flip
 * at once when a toggle starts, while mutators slide or scale the panels and handleMutatorEvent
 * hides each one only after it reaches its off-screen position.
 */
package libs.epixx.rogue.animations;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.AnimationEvent;
import libs.epixx.gfx.AnimationListener;
import libs.epixx.gfx.ImageManager;
import libs.epixx.gfx.MouseCursor;
import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.gfx.mutators.LocationKeyFrame;
import libs.epixx.gfx.mutators.LocationMutator;
import libs.epixx.gfx.mutators.ScaleKeyFrame;
import libs.epixx.gfx.mutators.ScaleMutator;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.CreatureListener;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.Illusion;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.defines.TutorialDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Browsable;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Consumable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Tome;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.rogue.logic.AI;
import libs.epixx.rogue.logic.Actions;
import libs.epixx.rogue.logic.Combat;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.rogue.logic.Hunger;
import libs.epixx.rogue.logic.Magic;
import libs.epixx.rogue.logic.Target;
import libs.epixx.rogue.logic.Thirst;
import libs.epixx.rogue.states.CreatureLoopState;
import libs.epixx.rogue.states.ProcessInputState;
import libs.epixx.rogue.states.WaitForInputState;
import libs.epixx.sfx.SoundManager;
import libs.epixx.util.State;
import libs.epixx.util.StateMachine;

/**
 * Listens to four kinds of event: animation events from the projectile and move animations it
 * constructs with itself as argument, mutator events from the panel movers and the loot scaler
 * built the same way, creature events from the player once initAnimation registers it, and mouse
 * interface events from every panel given addMouseInterfaceListener(this).
 */
public class GameAnimation extends AreaAnimation
	implements AnimationListener, MutatorListener, CreatureListener, 
		MouseInterfaceListener
{
	/**
	 * Size of the shoot animation pool. Slot 0 is always started by startShootAnimation; slots 1
	 * to 5 are started only when their source is set, so one action can put up to six projectiles
	 * in flight.
	 */
	public static final int SHOOT_ANIMATIONS = 6;
	/**
	 * Number of pooled floating text labels. showCombatText takes the first label that is not
	 * visible, so with all 32 showing any further text is silently dropped until one expires.
	 */
	public static final int COMBAT_TEXT_ANIMS = 32;
	/**
	 * Titles for the loot panel; toggleInventory sets the buy title for modes 5 and 6 and the loot
	 * title for every other mode, so the same panel serves as shop stock and as ground loot.
	 */
	public static final String STR_BUY_ITEM = "Buy item:";
	public static final String STR_LOOT_ITEM = "Loot item:";

	/**
	 * Set on a left press while the targeting cursor is hidden and cleared on left release. Events
	 * with ID 508 share the press path but never set it, so they move or rest the player only
	 * while it is still set from an earlier press, and a press that fired a visible cursor does
	 * not also move.
	 */
	private boolean leftPressed;
	/**
	 * Armed by the jump key after its checks pass; the next direction key or single-axis left
	 * click spends it on Actions.jumpAt, and Escape cancels it. No turn passes while it waits.
	 */
	private boolean waitForJump;
	/**
	 * Latched by render the first frame it finds the player at zero or less health with no
	 * animation pending, so the death line, button 112 and the death tutorial happen once;
	 * initAnimation clears it for a new game.
	 */
	private boolean waitForDeath;
	/**
	 * Armed by the travel key when the area allows travel. While set, the next key 3 or a right
	 * click on the player's own tile starts travel; Escape cancels it.
	 */
	private boolean waitForTravel;
	/**
	 * Set by an animation event with ID 1 and cleared when an event with ID 2 or 4 is handled.
	 * While set, key presses and left clicks only feed the skip path, panel mouse actions are
	 * refused, and render postpones the death prompt.
	 */
	private boolean waitForAnimation;
	/**
	 * One cursor shared by all targeted actions; while it is visible, direction keys and mouse
	 * movement steer it instead of the player, and key 3 or a left click resolves it through
	 * finishCursorAction.
	 */
	private TargetingCursor cursor;
	/**
	 * Creature whose conversation was last closed with an ID 19 event. Buying, selling,
	 * identifying and the buy message all deal with this creature and do nothing while it is null.
	 */
	private Creature dialogueSource;
	/**
	 * Layer moved with the view in setCenterLocation; combat text labels are its children, so text
	 * placed at world pixel positions stays over its tile as the view scrolls.
	 */
	private ParticleEffectLayer particleEffects;

	private CombatTextAnimation[] combatTextAnimations;
	private TalentWindowAnimation talentWindowAnimation;
	private LocationMutator talentWindowMover;
	/**
	 * Panel flags change the moment a toggle starts, before the slide ends, so input routing
	 * treats a closing panel as already closed; the panel object itself is made invisible later by
	 * handleMutatorEvent.
	 */
	private boolean talentWindowVisible;
	private CastWindowAnimation castWindowAnimation;
	private LocationMutator castWindowMover;
	private boolean castWindowVisible;
	private ActionBarAnimation actionBarAnimation;
	private LocationMutator actionBarMover;
	private MoveAnimation moveAnimation;
	private CastAnimation castAnimation;
	private ThrowAnimation throwAnimation;
	private ShootAnimation[] shootAnimations;
	/**
	 * True from the start of showLootAnimation until hideLootAnimation or setVisible; the loot
	 * panel's own scale, not this flag, tells handleMutatorEvent when the shrink has finished.
	 */
	private boolean lootWindowVisible;
	private ItemArrayAnimation lootAnimation;
	private ScaleMutator lootScaler;
	/**
	 * Tile whose contents the loot panel lists when it is opened for another tile through
	 * showLootAnimation(x, y); null means the ground under the player. Looting and drag-looting
	 * take items from here, and hideLootAnimation resets it.
	 */
	private Location lootLocation;
	
	private InventoryAnimation inventoryAnimation;
	private LocationMutator inventoryMover;
	private boolean inventoryVisible;

	private DialogueAnimation dialogueAnimation;
	private LocationMutator dialogueMover;
	private boolean dialogueVisible;

	/**
	 * One-shot gate for the cursed item warning. The first attempt on such an item only warns and
	 * returns true to stop the action; pressing key 3 keeps the flag, so repeating the same
	 * confirm goes through, while any other key press or the release of key 0 resets it and warns
	 * again next time.
	 */
	private boolean sixthSenseWarningShown;

	/**
	 * Drives turn order through three states wired into a cycle in the constructor; initAnimation
	 * enters waitForInputState and exitAnimation sets null, after which update no longer calls
	 * proceed.
	 */
	private StateMachine stateMachine;
	private WaitForInputState waitForInputState;
	private ProcessInputState processInputState;
	private CreatureLoopState creatureLoopState;

	/**
	 * Holds only the first input that arrived while creature animations were being skipped; update
	 * replays it once the cycle is back in waitForInputState, and later inputs during the same
	 * skip are not stored.
	 */
	private KeyEvent delayedKeyEvent;
	private MouseEvent delayedMouseEvent;

	/**
	 * Layout values in pixels for low resolution; the constructor replaces them in high
	 * resolution. Panels are placed within a centred column minimumWindowWidth wide, so at width
	 * 1280 the talent panel opens at x 640 - 480 + 4 = 164.
	 */
	private int minimumWindowWidth = 960;
	private int horizontalWindowOffset = 4;
	private int verticalWindowOffset = 104;
	private int actionBarLeftOffset = 260;
	private int actionBarBottomOffset = 133;

	/**
	 * Modifier state kept from the configured keys 0, 1 and 2 rather than from event modifiers;
	 * handleFocusEvent clears all three so a key released while the window had no focus does not
	 * stay held.
	 */
	private boolean altPressed;
	private boolean ctrlPressed;
	private boolean shiftPressed;

	/**
	 * Values for TargetingCursor.type, which finishCursorAction switches on; 0 is the cleared
	 * state and matches no case, so resolving a cleared cursor does nothing.
	 */
	private static final int ATTACK_CURSOR   = 1;
	private static final int CHARGE_CURSOR   = 2;
	private static final int SHOOT_CURSOR    = 3;
	private static final int THROW_CURSOR    = 4;
	private static final int CAST_CURSOR     = 5;
	private static final int LOOK_CURSOR     = 6;
	private static final int SCROLL_CURSOR   = 7;
	private static final int AMULET_CURSOR   = 8;
	private static final int WAND_CURSOR     = 9;
	private static final int FOCUS_CURSOR    = 10;

	/**
	 * Loads the tile images and builds every child, so a missing image makes construction throw.
	 * Panels start off-screen or at scale 0 and only become reachable through the toggle helpers.
	 */
	public GameAnimation(int width, int height) throws Exception
	{
		super(width, height, "GameAnimation");
		// Published before the rest of the constructor runs; other code reaches this instance
		// through it, for example the thrown-hit path below calls
		// Singletons.gameAnimation.getArea().
		Singletons.gameAnimation = this;

		fogset = ImageDefines.loadImage("interface/defaultFogset.png");
		tileset = ImageDefines.loadImage("interface/defaultTileset.png");
		overset = ImageDefines.loadImage("interface/dungeonTileset.png");
		floorset = ImageDefines.loadImage("interface/dungeonFloorset.png");
		lightset = ImageDefines.loadImage("interface/defaultLightset.png");
		cursor = new TargetingCursor();

		if (ImageDefines.isHighResolution()){
			// overLimit keeps the bottom panels centred when the window is taller than the base
			// height, 900 in high resolution and 600 otherwise. For low resolution at height 720:
			// overLimit 60, verticalWindowOffset 164, actionBarBottomOffset 193. A shorter window
			// gives a negative overLimit and moves panels down.
			int overLimit = (height - 900) / 2;
			minimumWindowWidth = 1440;
			horizontalWindowOffset = 13;
			verticalWindowOffset = 145 + overLimit;
			actionBarLeftOffset = 391;
			actionBarBottomOffset = 195 + overLimit;
		}else{
			int overLimit = (height - 600) / 2;
			verticalWindowOffset = 104 + overLimit;
			actionBarBottomOffset = 133 + overLimit;
		}

		moveAnimation = new MoveAnimation(this);
		addChild(moveAnimation);

		// The particle layer is visible from the start; setVisible(true) makes it visible again
		// each time the screen is shown.
		particleEffects = new ParticleEffectLayer(width, height);
		particleEffects.setVisible(true);
		addChild(particleEffects);

		castAnimation = new CastAnimation(this);
		addChild(castAnimation);

		throwAnimation = new ThrowAnimation(this);
		addChild(throwAnimation);
		shootAnimations = new ShootAnimation[SHOOT_ANIMATIONS];

		for (int i = 0; i < SHOOT_ANIMATIONS; i++){
			shootAnimations[i] = new ShootAnimation(this);
			addChild(shootAnimations[i]);
		}

		// Combat text labels are added to the particle layer, not to this screen, which is why
		// showCombatText positions them in world pixels.
		combatTextAnimations = new CombatTextAnimation[COMBAT_TEXT_ANIMS];

		for(int i = 0; i < COMBAT_TEXT_ANIMS; i++){
			combatTextAnimations[i] = new CombatTextAnimation();
			particleEffects.addChild(combatTextAnimations[i]);
		}

		// Talent and cast panels start one panel width left of the screen (x = -width) at the
		// bottom row; their toggles slide them into the column, and handleMutatorEvent hides them
		// when they come back to exactly -width.
		talentWindowAnimation = new TalentWindowAnimation();
		talentWindowAnimation.setLocation(
			-talentWindowAnimation.getWidth(), height -
			talentWindowAnimation.getHeight() - verticalWindowOffset);
		talentWindowAnimation.addMouseInterfaceListener(this);
		talentWindowMover = new LocationMutator(talentWindowAnimation, this);

		castWindowAnimation = new CastWindowAnimation();
		castWindowAnimation.setLocation(
			-castWindowAnimation.getWidth(), height -
			castWindowAnimation.getHeight() - verticalWindowOffset);
		castWindowAnimation.addMouseInterfaceListener(this);
		castWindowMover = new LocationMutator(castWindowAnimation, this);
	
		// The action bar is always visible and only moves: it starts at x 0, showActionBar slides
		// it right by actionBarLeftOffset into the column while a talent or cast panel is open,
		// and hideActionBar brings it back to 0.
		actionBarAnimation = new ActionBarAnimation();
		actionBarAnimation.setLocation(
			0, height - actionBarAnimation.getHeight() - 
			actionBarBottomOffset);
		actionBarAnimation.addMouseInterfaceListener(this);
		actionBarMover = new LocationMutator(actionBarAnimation, this);
		actionBarAnimation.setVisible(true);

		// A 12 by 3 loot panel, centred horizontally, that opens and closes by scaling about pivot
		// (0.5, 0.0) between 0 and 1 instead of sliding; scale 0 is also what handleMutatorEvent
		// treats as closed.
		lootAnimation = new ItemArrayAnimation(
			12, 3, true, STR_LOOT_ITEM);
		lootAnimation.setLocation(
			(width - lootAnimation.getWidth()) / 2, height - 
			lootAnimation.getHeight() - verticalWindowOffset);
		lootAnimation.addMouseInterfaceListener(this);
		lootAnimation.setDragEnabled(true);
		lootAnimation.setPivot(0.5, 0.0);
		lootAnimation.setScale(0.0);
		lootScaler = new ScaleMutator(lootAnimation, this);

		// A 7 by 7 inventory that starts at x = width, just past the right edge, and slides to the
		// right side of the centred column; handleMutatorEvent hides it once it is back at x =
		// width.
		inventoryAnimation = new InventoryAnimation(
			7, 7);
		inventoryAnimation.setLocation(
			width, height - inventoryAnimation.getHeight() - verticalWindowOffset);
		inventoryAnimation.addMouseInterfaceListener(this);
		inventoryAnimation.setVisible(true);
		inventoryMover = new LocationMutator(inventoryAnimation, this);

		// The dialogue panel starts at y = getHeight(), just below the screen;
		// showDialogueAnimation bounces it up and hideDialogueAnimation drops it back there.
		dialogueAnimation = new DialogueAnimation();
		dialogueAnimation.setLocation(
			(width - dialogueAnimation.getWidth()) / 2, getHeight()); 
		dialogueAnimation.addMouseInterfaceListener(this);
		dialogueMover = new LocationMutator(dialogueAnimation, this);

		// The cycle runs wait for input, process input, creature loop, and back to wait; process
		// input also records wait as its previous state. The machine is started with null and only
		// gets a state in initAnimation.
		stateMachine = new StateMachine(null);
		waitForInputState = new WaitForInputState(stateMachine);
		processInputState = new ProcessInputState(stateMachine);
		creatureLoopState = new CreatureLoopState(stateMachine);

		waitForInputState.setNextState(processInputState);
		processInputState.setNextState(creatureLoopState);
		creatureLoopState.setNextState(waitForInputState);
		processInputState.setPrevState(waitForInputState);
	}

	/**
	 * Returns a new Vector of the six panels only; the projectile animations, the particle layer
	 * and the cursor image, which are attached with addChild, are not included.
	 */
	public Vector getChildAnimations()
	{
		Vector anims = new Vector();
		anims.add(talentWindowAnimation);
		anims.add(castWindowAnimation);
		anims.add(actionBarAnimation);
		anims.add(lootAnimation);
		anims.add(inventoryAnimation);
		anims.add(dialogueAnimation);
		return anims;
	}

	// AreaAnimation FRAMEWORK
	public void initAnimation()
	{
		// Resets the screen for a new game of Singletons.player: binds the inventory panel to the
		// player's items, clears the four cast slots, the waiting flags and the log, starts the
		// cycle in waitForInputState, centres the view and registers for the player's creature
		// events. Without a player it falls back to exitAnimation.
		if (Singletons.player != null){
			Player player = Singletons.player;
			actionBarAnimation.setRepaint(true);
			inventoryAnimation.setItemArray(player.getItemArray());
			inventoryAnimation.setCursorLocation(0, 0);
			Singletons.lootTips.setVisible(false);

			if (Singletons.combatLog != null) Singletons.combatLog.clear();
			waitForJump = false;
			waitForDeath = false;
			waitForTravel = false;
			waitForAnimation = false;

			for (int i = 0; i < 4; i++){
				castWindowAnimation.setSpell(i, 0);
			}

			castWindowAnimation.setSchool(0);
			talentWindowAnimation.setTalent(0);
			stateMachine.setState(waitForInputState);
			setCenterLocation(player.getX(), player.getY());
			player.addCreatureListener(this);
			repaintAll(true);

			showTutorial(1);
		}else{
			exitAnimation();
		}
	}

	// AreaAnimation FRAMEWORK
	public void exitAnimation()
	{
		// Hides every floating label, clears the log and sets the state to null so update stops
		// advancing the cycle; dx, dy, cy and cx are inherited fields reset to 0.
		for(int i = 0; i < COMBAT_TEXT_ANIMS; i++){
			combatTextAnimations[i].hide();
		}

		if (Singletons.combatLog != null) Singletons.combatLog.clear();
		stateMachine.setState(null);
		dy = 0;
		dx = 0;
		cy = 0;
		cx = 0;
	}

	// Canvas FRAMEWORK
	public void update(Graphics gfx, ImageObserver observer)
	{
		// Runs once per frame and does nothing at all, not even the inherited drawing, while area
		// is null.
		if (area != null){
			State animationState = stateMachine.getState();

			// A non-null inherited repaint holds the state cycle still for this frame, so turn
			// logic and pending region repaints never interleave within one frame.
			if (animationState != null && repaint == null)
				animationState.proceed();

			// At most one held event is replayed per frame and a held key goes first; a held mouse
			// event waits for a frame with no held key.
			if (animationState == waitForInputState){
				if (delayedKeyEvent != null){
					handleKeyEvent(delayedKeyEvent);
					delayedKeyEvent = null;
				}else if(delayedMouseEvent != null){
					handleMouseEvent(delayedMouseEvent);
					delayedMouseEvent = null;
				}
			}

			super.update(gfx, observer);
		}
	}

	// AreaAnimation FRAMEWORK
	protected void render(Graphics gfx, ImageObserver observer)
	{
		// Detects death while drawing rather than from the creature event, because health can drop
		// during any hit handler.
		Player player = Singletons.player;

		if (player != null && player.getHealth() <= 0){
			if (!waitForDeath && !waitForAnimation){
				Singletons.combatLog.println("You" +
					" die. Press $7[Enter]$0 to continue.");
				// The prompt, button 112 and tutorial -1 are sent once; showTutorial always shows
				// negative indices, and closing that tutorial reaches handleDeath through an ID 18
				// event.
				Singletons.client.buttonPressed(112);
				showTutorial(-1);
				waitForDeath = true;
	
				if (inventoryVisible){
					toggleInventory(0);
	
					if (lootWindowVisible){
						hideLootAnimation();
						Singletons.lootTips.hide();
					}
				}
			}
		}

		super.render(gfx, observer);
	}

	// AreaRenderer FRAMEWORK
	public MouseCursor getCursor()
	{
		// Returns the graphics layer's current mouse cursor only when it differs from its default
		// one, and null otherwise, so callers fall back to their own cursor.
		if (gfx.getMouseCursor() != gfx.getDefaultCursor()){
			return gfx.getMouseCursor();
		}

		return null;
	}

	// GameAnimation
	public void clearMouseCursors()
	{
		// Releases anything the loot and inventory panels hold on the mouse; called on focus loss
		// and when a drag leaves the screen.
		lootAnimation.clearMouseCursor();
		inventoryAnimation.clearMouseCursor();
	}

	// GameAnimation
	public int getInventoryMode()
	{
		return inventoryAnimation.getMode();
	}

	// GameAnimation
	public ParticleEffectLayer getParticleEffects()
	{
		return particleEffects;
	}

	// GameAnimation
	public boolean isLootWindowFocused()
	{
		// Decides whether direction keys and key 3 go to the loot panel: true whenever it is open,
		// unless the inventory is open in mode 6, where the inventory has the focus. Loot open
		// with inventory in mode 5 gives true.
		return (lootWindowVisible && (!inventoryVisible ||
			inventoryAnimation.getMode() != 6));
	}

	// GameAnimation
	public boolean isCursorVisible()
	{
		return cursor.isVisible();
	}

	// GameAnimation
	public boolean isDialogueVisible()
	{
		return dialogueVisible;
	}

	// GameAnimation
	public MoveAnimation getMoveAnimation()
	{
		return moveAnimation;
	}

	// GameAnimation
	public CastAnimation getCastAnimation()
	{
		return castAnimation;
	}

	// GameAnimation
	public ThrowAnimation getThrowAnimation()
	{
		return throwAnimation;
	}

	// GameAnimation
	public ShootAnimation getShootAnimation(int index)
	{
		if (index >= 0 && index < SHOOT_ANIMATIONS) return shootAnimations[index];
		return null;
	}

	// GameAnimation
	public boolean isCursorUnderHealthBar()
	{
		// True when the cursor is shown, lies within 4 tiles of the centre column (|x| < 5) and
		// its screen row lies above 120 pixels, or 180 in high resolution. With height 600 and
		// 32-pixel tiles, a row offset of -6 gives 300 - 192 = 108, so true.
		if (cursor.isVisible()){
			if (Math.abs(cursor.location.x) < 5){
				int absoluteY = getHeight() / 2 + cursor.location.y * 
					ImageDefines.TILE_WIDTH;

				if ((ImageDefines.isHighResolution() && absoluteY < 180) ||
					(!ImageDefines.isHighResolution() && absoluteY < 120)){
					return true;
				}
			}
		}

		return false;
	}

	// Animation
	public void setArea(Area area)
	{
		// Forgets the last target, since a Target is built for one area, and re-centres on the
		// player if there is one.
		super.setArea(area);
		cursor.lastTarget = null;

		if (Singletons.player != null){
			setCenterLocation(Singletons.player.getX(), Singletons.player.getY());
		}
	}

	// Animation
	public void setCenterLocation(int x, int y)
	{
		// Moves the particle layer to the inherited display position after each re-centre so
		// particles and text stay aligned with tiles; skipped while area is null.
		super.setCenterLocation(x, y);

		if (area != null){
			particleEffects.setLocation(getDisplayX(), getDisplayY());
		}
	}

	// Animation
	public void setVisible(boolean visible)
	{
		// Showing or hiding both shut the loot, inventory, cast and talent panels at once, with no
		// slide or sound, and hide loot tips; the dialogue panel and its flag are left as they
		// are. Showing re-centres, takes keyboard focus, rebuilds shadows, repaints everything and
		// returns the action bar to x 0; hiding parks it at -width.
		super.setVisible(visible);
		lootWindowVisible = false;
		inventoryVisible = false;
		castWindowVisible = false;
		talentWindowVisible = false;
		lootAnimation.setVisible(false);
		inventoryAnimation.setVisible(false);
		castWindowAnimation.setVisible(false);
		talentWindowAnimation.setVisible(false);
		Singletons.lootTips.hide();

		if (visible){
			if (Singletons.player != null){
				setCenterLocation(Singletons.player.getX(), Singletons.player.getY());
			}
	
			Singletons.client.requestFocus(this);

			if (area != null){
				area.createShadows();
			}

			repaintAll(true);
			particleEffects.setVisible(true);
			actionBarAnimation.setX(0);
		}else{
			actionBarAnimation.setX(-actionBarAnimation.getWidth());
		}
	}

	// GameAnimation
	public void clearCursor()
	{
		// Unlike cursor.clearData, this also forgets lastTarget, so the next cursor auto-aims at
		// the nearest creature instead of the previous tile.
		cursor.clearData();
		cursor.lastTarget = null;
	}

	// GameAnimation
	public void showTileExplosion(int worldX, int worldY, int tileIndex)
	{
		// Cuts tile tileIndex from the tileset, laid out 16 tiles to a row, and bursts it as
		// particles at the world tile; negative indices are ignored. Index 35 gives column 3, row
		// 2, so the source starts at (3 * TILE_WIDTH, 2 * TILE_HEIGHT).
		if (tileIndex >= 0){
			int imageWidth = ImageDefines.TILE_WIDTH;
			int imageHeight = ImageDefines.TILE_HEIGHT;
			int sourceX = (tileIndex % 16) * imageWidth;
			int sourceY = (tileIndex / 16) * imageHeight;
	
			BufferedImage clippedImage = ImageManager.clipImage(
				tileset, sourceX, sourceY, imageWidth, imageHeight);
			particleEffects.showImageExplosion(clippedImage, worldX, worldY);
		}
	}

	// GameAnimation
	public void showBloodSpatter(int worldX, int worldY)
	{
		// Same clipping as showTileExplosion with the fixed tile 63, which is column 15 of row 3.
		int tileIndex = 63;
		int imageWidth = ImageDefines.TILE_WIDTH;
		int imageHeight = ImageDefines.TILE_HEIGHT;
		int sourceX = (tileIndex % 16) * imageWidth;
		int sourceY = (tileIndex / 16) * imageHeight;

		BufferedImage clippedImage = ImageManager.clipImage(
			tileset, sourceX, sourceY, imageWidth, imageHeight);
		particleEffects.showImageExplosion(clippedImage, worldX, worldY);
	}

	// GameAnimation
	public void startCastAnimation()
	{
		// Converts tile endpoints to screen pixels relative to cx and cy: x = width / 2 + (tile -
		// cx) * TILE_WIDTH - TILE_WIDTH / 2, and likewise for y. Width 800, 32-pixel tiles and a
		// tile 3 right of cx give 400 + 96 - 16 = 480. The run lasts 50 per tile of
		// Actions.getDistance, so 200 for 4 tiles.
		int startX = castAnimation.getStartX();
		int startY = castAnimation.getStartY();
		int stopX = castAnimation.getStopX();
		int stopY = castAnimation.getStopY();
		int distance = Actions.getDistance(startX, startY, stopX, stopY);
		int displayStartX = getWidth() / 2 + 
			(startX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStartY = getHeight() / 2 + 
			(startY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;
		int displayStopX = getWidth() / 2 + 
			(stopX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStopY = getHeight() / 2 + 
			(stopY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;

		castAnimation.animate(displayStartX, displayStartY,
			displayStopX, displayStopY, 50 * distance);
	}

	// GameAnimation
	public void startThrowAnimation()
	{
		// Same screen mapping as startCastAnimation but 70 per tile, so a 4-tile throw runs 280
		// against 200 for a cast.
		int startX = throwAnimation.getStartX();
		int startY = throwAnimation.getStartY();
		int stopX = throwAnimation.getStopX();
		int stopY = throwAnimation.getStopY();
		int distance = Actions.getDistance(startX, startY, stopX, stopY);
		int displayStartX = getWidth() / 2 +
			(startX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStartY = getHeight() / 2 + 
			(startY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;
		int displayStopX = getWidth() / 2 + 
			(stopX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStopY = getHeight() / 2 + 
			(stopY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;

		throwAnimation.animate(displayStartX, displayStartY,
			displayStopX, displayStopY, 70 * distance);
	}

	// GameAnimation
	public void startShootAnimation()
	{
		// Slot 0 is started unconditionally with its own endpoints; the loop below starts only the
		// extra slots whose source was set by Actions.shootAt, each with its own path and 50 per
		// tile.
		int startX = shootAnimations[0].getStartX();
		int startY = shootAnimations[0].getStartY();
		int stopX = shootAnimations[0].getStopX();
		int stopY = shootAnimations[0].getStopY();
		int distance = Actions.getDistance(startX, startY, stopX, stopY);
		int displayStartX = getWidth() / 2 +
			(startX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStartY = getHeight() / 2 + 
			(startY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;
		int displayStopX = getWidth() / 2 + 
			(stopX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStopY = getHeight() / 2 + 
			(stopY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;

		shootAnimations[0].animate(displayStartX, displayStartY,
			displayStopX, displayStopY, 50 * distance);

		for (int i = 1; i < SHOOT_ANIMATIONS; i++){
			if (shootAnimations[i].getSource() != null){
				startX = shootAnimations[i].getStartX();
				startY = shootAnimations[i].getStartY();
				stopX = shootAnimations[i].getStopX();
				stopY = shootAnimations[i].getStopY();
				distance = Actions.getDistance(startX, startY, stopX, stopY);
				displayStartX = getWidth() / 2 +
					(startX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
				displayStartY = getHeight() / 2 + 
					(startY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;
				displayStopX = getWidth() / 2 + 
					(stopX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
				displayStopY = getHeight() / 2 + 
					(stopY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;
				shootAnimations[i].animate(displayStartX, displayStartY, 
					displayStopX, displayStopY, 50 * distance);
			}
		}
	}

	// GameAnimation
	public void startMoveAnimation()
	{
		// Unlike the other starters the move runs for a fixed 200 whatever the distance; it is
		// used for jumps, after Actions.jumpAt has filled the move data.
		int startX = moveAnimation.getStartX();
		int startY = moveAnimation.getStartY();
		int stopX = moveAnimation.getStopX();
		int stopY = moveAnimation.getStopY();
		Actions.getDistance(startX, startY, stopX, stopY);
		int displayStartX = getWidth() / 2 +
			(startX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStartY = getHeight() / 2 + 
			(startY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;
		int displayStopX = getWidth() / 2 + 
			(stopX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStopY = getHeight() / 2 + 
			(stopY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;

		moveAnimation.animate(displayStartX, displayStartY,
			displayStopX, displayStopY, 200);
	}

	// GameAnimation
	public void startChargeAnimation()
	{
		// A charge runs from start through the via tile given by getMoveX and getMoveY to the stop
		// tile, lasting 100 per tile of straight start-to-stop distance, so 300 for a 3-tile
		// charge.
		int startX = moveAnimation.getStartX();
		int startY = moveAnimation.getStartY();
		int viaX   = moveAnimation.getMoveX();
		int viaY   = moveAnimation.getMoveY();
		int stopX  = moveAnimation.getStopX();
		int stopY  = moveAnimation.getStopY();
		int distance = Actions.getDistance(startX, startY, stopX, stopY); 
		int displayStartX = getWidth() / 2 +
			(startX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStartY = getHeight() / 2 + 
			(startY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;
		int displayViaX = getWidth() / 2 + 
			(viaX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayViaY = getHeight() / 2 + 
			(viaY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;
		int displayStopX = getWidth() / 2 + 
			(stopX - cx) * ImageDefines.TILE_WIDTH - ImageDefines.TILE_WIDTH / 2;
		int displayStopY = getHeight() / 2 + 
			(stopY - cy) * ImageDefines.TILE_HEIGHT - ImageDefines.TILE_HEIGHT / 2;

		moveAnimation.animate(displayStartX, displayStartY, 
			displayViaX, displayViaY, displayStopX, displayStopY, 100 * distance);
	}

	// GameAnimation
	private boolean showSixthSenseWarning(Item item)
	{
		// Checked before looting, equipping or using an item: for a cursed item that is neither
		// identified nor inspected, or any dispellable item, a player knowing talent 2097152 gets
		// a log line and the curse sound once, and the true result makes the caller skip the
		// action.
		Player player = Singletons.player;

		if (player != null && item != null && ((item.isCursed() && 
			!item.isIdentified() && !item.isInspected()) || item.isDispellable()) 
			&& player.isTalentKnown(2097152) && !sixthSenseWarningShown){
			Singletons.combatLog.println("You have" +
				" a bad feeling about " + item.getTheName(false) + ".");
			SoundDefines.playGainCurseSound(player);
			sixthSenseWarningShown = true;
			return true;
		}

		return false;
	}

	// AnimationListener
	public void handleAnimationEvent(AnimationEvent animEvent)
	{
		// ID 1 only records that an animation is under way; IDs 2 and 4 both apply the finished
		// animation's effect, and ID 4 additionally triggers the particle bursts and passes true
		// as the last handleSpellHit argument.
		if (animEvent.getID() == 1){
			waitForAnimation = true;
		}else if (animEvent.getID() == 4 ||
			animEvent.getID() == 2){

			// Find source
			Creature source = null;

			// Check hit
			if (animEvent.getSource() == castAnimation){
				// Item-driven casts go to the handler for their item type; a plain spell passes
				// its result and power level along, and a cast whose item is of none of the three
				// types applies nothing.
				source = castAnimation.getSource();

				if (castAnimation.getItem() != null){
					Item item = castAnimation.getItem();

					// Apply scroll
					if (item instanceof Scroll){
						Magic.handleScrollHit(area, source, (Scroll)item, 
							castAnimation.getStopX(), castAnimation.getStopY());
					}else if (item instanceof Amulet){
						Magic.handleAmuletHit(area, source, (Amulet)item, 
							castAnimation.getStopX(), castAnimation.getStopY());
					}else if (item instanceof Wand){
						Magic.handleWandHit(area, source, (Wand)item, 
							castAnimation.getStopX(), castAnimation.getStopY());
					}
				}else{
					// Apply spell
					Magic.handleSpellHit(area, source, castAnimation.getSpell(), 
						castAnimation.getResult(), castAnimation.getPowerLevel(), 
						castAnimation.getStopX(), castAnimation.getStopY(), 
						(animEvent.getID() == 4));
				}
			}else if (animEvent.getSource() instanceof ShootAnimation){
				// Counts shoot slots still running. The ending slot's source is read only when
				// none are running, so with several projectiles in flight the earlier ones apply
				// their hit with source null and are passed on to creatureLoopState, and only the
				// last one ends the player's action.
				int running = 0;

				for (int i = 0; i < SHOOT_ANIMATIONS; i++){
					if (shootAnimations[i].isRunning()){
						running++;
					}
				}

				for (int i = 0; i < SHOOT_ANIMATIONS; i++){
					if (animEvent.getSource() == shootAnimations[i]){
						if (running == 0){
							source = shootAnimations[i].getSource();
						}

						Arrow arrow = shootAnimations[i].getArrow();
						int targetX = shootAnimations[i].getStopX();
						int targetY = shootAnimations[i].getStopY();

						// The hit is applied for every slot; a burst of the arrow's first tile
						// along the flight angle follows only when the handler returns true and
						// the event ID is 4. The break stops after the matching slot.
						if (Combat.handleRangedHit(area, shootAnimations[i].getSource(),
							arrow, shootAnimations[i].getResult(),
							targetX, targetY, shootAnimations[i].getTalent())){
							if (animEvent.getID() == 4){
								BufferedImage pieceImage = ImageManager.clipImage(
									arrow.getSmallImage(), 0, 0, ImageDefines.TILE_WIDTH,
									ImageDefines.TILE_HEIGHT);
								particleEffects.showImageExplosion(
									pieceImage, targetX, targetY, 
									shootAnimations[i].getAngle());
							}
						}

						break;
					}
				}
			}else if (animEvent.getSource() == throwAnimation){
				source = throwAnimation.getSource();
				Item item = throwAnimation.getItem();
				int targetX = throwAnimation.getStopX();
				int targetY = throwAnimation.getStopY();
				
				if (Combat.handleThrownHit(area, source,
					item, throwAnimation.getResult(), targetX, targetY,
					throwAnimation.getTalent())){
					if (animEvent.getID() == 4){

						// Stackable items keep several pieces in their small image, so only the
						// first tile is clipped for the burst; other items burst their whole small
						// image.
						if (item instanceof Stackable){
							BufferedImage pieceImage = ImageManager.clipImage(
								item.getSmallImage(), 0, 0, ImageDefines.TILE_WIDTH,
								ImageDefines.TILE_HEIGHT);
							particleEffects.showImageExplosion(pieceImage, targetX, targetY);
						}else{
							particleEffects.showImageExplosion(item.getSmallImage(), targetX, targetY);
						}

						if (!Singletons.keyConfig.getHeirloom(4) &&
							source == Singletons.player &&
							Singletons.player.isGreenShirt() &&
							Singletons.player.getEquippedItem(5) == null){
							Singletons.gameAnimation.getArea().handleShirtEncounter(2);
						}
					}
				}
			}else if (animEvent.getSource() == moveAnimation){
				// Set source
				source = moveAnimation.getSource();

				// Only a charge needs work here: Actions.finishCharge resolves it at the stop
				// tile, and the move data is then cleared. Plain moves just fall through to the
				// hand-back below.
				if (moveAnimation.isCharge()){
					Actions.finishCharge(
						area, source, moveAnimation.getStopX(), moveAnimation.getStopY(),
						moveAnimation.getTarget());
					moveAnimation.setData(null, null, 0, 0, 0, 0);
				}
			}

			// Captured before clearing, so the creature path below redraws shadows only when this
			// event closes an animation that had reported ID 1.
			boolean animationEnded = waitForAnimation;
			waitForAnimation = false;

			// Damage leaves a pending knock-back position in a static field during the hit
			// handlers; it is applied to the player only after they have run, entry effects of the
			// new tile are triggered, and it is cleared so it applies once.
			if (Damage.knockBackLocation != null){
				Location location = Damage.knockBackLocation;
				Singletons.player.setLocation(location.x, location.y);
				Actions.handleTileEntry(area, Singletons.player, location.x, location.y);
				Damage.knockBackLocation = null;
			}

			// For the player, the process state is told to skip, the move data cleared and shadows
			// and the view redrawn; for any other source, including a null one, the event is
			// handed to creatureLoopState.
			if (source == Singletons.player){
				processInputState.skip();
				moveAnimation.setData(null, null, 0, 0, 0, 0);
				area.createShadows();
				repaintAll(false);
			}else{
				// Send event to state machine
				creatureLoopState.animationEnded(animEvent);

				if (animationEnded){
					area.createShadows();
					repaintAll(false);
				}
			}
		}
	}

	// MutatorListener
	public void handleMutatorEvent(MutatorEvent mutEvent)
	{
		// Completes a close when a mutator sends ID 4: each panel is made invisible only if it
		// ended at its off-screen spot (scale 0, x = -width, x = screen width or y = screen
		// height), so the end of an opening slide leaves it shown.
		if (mutEvent.getID() == 4){

			if (mutEvent.getSource() == lootScaler){
				if (lootAnimation.getScaleX() == 0.0){
					lootAnimation.setVisible(false);
				}
			}else if (mutEvent.getSource() == talentWindowMover){
				if (talentWindowAnimation.getX() ==
					-talentWindowAnimation.getWidth()){
					talentWindowAnimation.setVisible(false);
				}
			}else if (mutEvent.getSource() == castWindowMover){
				if (castWindowAnimation.getX() == -castWindowAnimation.getWidth()){
					castWindowAnimation.setVisible(false);
				}
			}else if (mutEvent.getSource() == inventoryMover){
				if (inventoryAnimation.getX() == getWidth()){
					inventoryAnimation.setVisible(false);
				}
			}else if (mutEvent.getSource() == dialogueMover){
				// Once the dialogue has dropped away, keyboard focus comes back here unless the
				// town screen is visible.
				if (dialogueAnimation.getY() == getHeight()){
					dialogueAnimation.setVisible(false);

					if (!Singletons.townAnimation.isVisible()){
						Singletons.client.requestFocus(this);
					}
				}
			}
		}
	}

	// CreatureListener
	public void handleCreatureEvent(CreatureEvent creatureEvent)
	{
		// Acts only on events whose source is the player: floating numbers for health, energy and
		// experience, keyConfig unlocks on level changes, panel refreshes when talents or spells
		// change, and hunger or thirst messages. Events from other creatures are ignored.
		if (creatureEvent.getSource() != null){
			Creature source = creatureEvent.getSource();
			int displayX = source.getX();
			int displayY = source.getY();

			if (source == Singletons.player){
				switch (creatureEvent.getID()){
					case 1: // Health changed
						// Check if health increased
						if (source.getHealth() >= creatureEvent.getOldValue()){
							int diff = source.getHealth() - creatureEvent.getOldValue();
							showCombatText("$2" +
								"+" + diff, displayX, displayY, 1500);
						}else{
							int diff = source.getHealth() - creatureEvent.getOldValue();
							showCombatText("$1" +
								diff, displayX, displayY, 3500);
							particleEffects.showBloodSpatter(displayX, displayY);
						}
						break;
					case 2: // Energy changed
						// Only rises in energy are shown; a drop is silent.
						if (source.getEnergy() > creatureEvent.getOldValue()){
							int diff = source.getEnergy() - creatureEvent.getOldValue();
							showCombatText("$3" +
								"+" + diff, displayX, displayY);
						}
						break;
					case 15: // Experience changed
						// Experience gains are shown for the default 1000 with prefix $0.
						int diff = source.getExperience() - creatureEvent.getOldValue();
						showCombatText("$0" +
							"+" + diff, displayX, displayY);
						break;
					case 16: // Level changed
						// Unlocks depend on player flags checked at every level event; the
						// max-level ones need source.getLevel() equal to Experience.MAX_LEVEL, and
						// challenge 64 additionally needs level 20 within that branch.
						if (source.getLevel() == Experience.MAX_LEVEL){
							if (Singletons.player.isStrangeTrip()){
								Singletons.keyConfig.setHeritage(1024, true);
							}

							if (Singletons.player.isPandamonium()){
								Singletons.keyConfig.setHeritage(2048, true);
							}

							if (Singletons.player.isDarkPassenger() && source.getLevel() == 20){
								Singletons.keyConfig.setChallenge(64, true);
							}
						}

						// Challenge 4096 is set on every level event from level 10 on while the
						// player flag holds.
						if (source.getLevel() >= 10 && Singletons.player.isPeacefulHippie()){
							Singletons.keyConfig.setChallenge(4096, true);
						}
						break;
					case 18:
						// After the image is redrawn, an open loot panel is closed if the player
						// now has any of the listed conditions, in line with the loot key refusing
						// to open while blinded, confused or polymorphed.
						source.redrawImage();

						if (source == Singletons.player && (source.isAfraid() || source.isAsleep() ||
							source.isBlinded() || source.isCharmed() || source.isConfused() ||
							source.isEnvious() || source.isFrenzied() || source.isGreedy() ||
							source.isLustful() || source.isParalysed() || source.isPolymorphed() ||
							source.isReckless() || source.isStunned()) && lootWindowVisible){
							hideLootAnimation();
							Singletons.lootTips.hide();
						}
						break;
					case 19:
						// Re-centres on the player's tile. If the process state holds talent 4,
						// whose log lines call it quick shot, the player gets a free turn, the
						// talent is cleared and an attack cursor for talent 4 opens straight away.
						setCenterLocation(source.getX(), source.getY());

						if (processInputState.getTalent() == 4){
							source.setFreeTurn(true);
							processInputState.setTalent(0);
							showAttackCursor(4);
						}
						break;
					case 23: // Talents changed
						talentWindowAnimation.setTalent(0);
						talentWindowAnimation.setRepaint(true);
						break;
					case 24: // Talents changed
						talentWindowAnimation.setTalent(0);
						talentWindowAnimation.setRepaint(true);
						break;
					case 25: // Spells changed
						castWindowAnimation.setSpell(0);
						castWindowAnimation.setRepaint(true);
						actionBarAnimation.setRepaint(true);
						break;
					case 26: // Spells changed
						castWindowAnimation.setSpell(0);
						castWindowAnimation.setRepaint(true);
						actionBarAnimation.setRepaint(true);
						break;
					case 27: // Friend gained
						showCombatText("$2" +
							"Friend Gained", displayX, displayY, 3500);

						if (!Singletons.keyConfig.getTutorial(8388608)){
							showTutorial(8388608);
						}
						break;
					case 28: // Friend lost
						showCombatText("$1" +
							"Friend Lost", displayX, displayY, 2500);
						break;
					case 29: // Hunger or thirst changed
						// The old value picks the statistic: 0 hunger, 1 thirst. Levels 0, 6 and 7
						// show with prefix $1 for 3500, levels 1 and 5 with $0 for 2500, and
						// levels 2 to 4 show nothing.
						if (creatureEvent.getOldValue() == 0){
							int hungerLevel = source.getHungerLevel();

							switch (hungerLevel){
								case 0:
								case 6:
								case 7:
									showCombatText(
										"$1" +
										Hunger.HUNGER_LEVELS[hungerLevel], displayX,
										displayY, 3500);
									break;
								case 1:
								case 5:
									showCombatText(
										"$0" +
										Hunger.HUNGER_LEVELS[hungerLevel], displayX,
										displayY, 2500);
									break;
							}
						}else if (creatureEvent.getOldValue() == 1){
							int thirstLevel = source.getThirstLevel();

							switch (thirstLevel){
								case 0:
								case 6:
								case 7:
									showCombatText(
										"$1" +
										Thirst.THIRST_LEVELS[thirstLevel], displayX,
										displayY, 3500);
									break;
								case 1:
								case 5:
									showCombatText(
										"$0" +
										Thirst.THIRST_LEVELS[thirstLevel], displayX,
										displayY, 2500);
									break;
							}
						}
						break;
				}
			}
		}
	}

	// MouseInterfaceListener
	public void handleMouseInterfaceEvent(MouseInterfaceEvent mouseInterfaceEvent)
	{
		// Handles clicks and drags from every panel, plus the ID 18 and 19 events that
		// handleKeyEvent builds for the dialogue.
		Player player = Singletons.player;

		// Panel actions need a living player, no pending animation and the cycle waiting in inner
		// state 1. Dialogue events are handled after this block with no such test, so closing a
		// tutorial or conversation works while dead or mid-turn.
		if (player != null && player.getHealth() > 0 && !waitForAnimation &&
			stateMachine.getState() == waitForInputState && 
			waitForInputState.getState() == 1){
			if (mouseInterfaceEvent.getSource() == lootAnimation){
				if (mouseInterfaceEvent.getID() == 1){
					Item lootItem = mouseInterfaceEvent.getItem();

					// In buy mode (inventory open in mode 5) a click on loot buys it; otherwise it
					// loots it, unless the cursed item warning fires first.
					if (inventoryVisible && inventoryAnimation.getMode() == 5){
						buyItem(lootItem);
					}else if (!showSixthSenseWarning(lootItem)){
						lootItem(lootItem);
					}
				}
			}else if (mouseInterfaceEvent.getSource() == talentWindowAnimation){
				if (mouseInterfaceEvent.getID() == 5){
					useTalent(talentWindowAnimation.getTalent(), true);
				}
			}else if (mouseInterfaceEvent.getSource() == castWindowAnimation){
				switch (mouseInterfaceEvent.getID()){
					case 6:
						castSpellAt(true);
						break;
					case 7:
						selfCastSpell(true);
						break;
				}
			}else if (mouseInterfaceEvent.getSource() == inventoryAnimation){
				// IDs 1 and 2 are item clicks, and ID 2 passes true as equipSecondary; what a
				// click does depends on the mode set by toggleInventory.
				switch (mouseInterfaceEvent.getID()){
					case 1:
					case 2:
						Item item = mouseInterfaceEvent.getItem();

						// Mode 1 chooses the action from the item itself: wield or wear, throw for
						// a throwable that is not a Consumable, and use for anything else.
						switch (inventoryAnimation.getMode()){
							case 1:
								if (!showSixthSenseWarning(item)){
									if (item.isWieldable() || item.isWearable()){
										equipItem(item, mouseInterfaceEvent.getID() == 2);
									}else if (!(item instanceof Consumable) && item.isThrowable()){
										throwItem(item);
									}else{
										useItem(item);
									}
								}
								break;
							case 2: unequipItem(item); break;
							case 3: dropItem(item); break;
							case 4: throwItem(item); break;
							case 6:
								// Selling by click requires Ctrl, so a plain click in sell mode
								// only prints a hint and nothing is sold.
								if (ctrlPressed){
									sellItem(item);
								}else{
									Singletons.combatLog.println(
										"You can sell the item by holding down the Ctrl-key.");
								}

								break;
							case 7: identifyItem(item); break;
							case 8: deadlyThrow(item); break;
							case 9: castSpellOrItemAtItem(item); break;
						}
						break;
					case 3:
						// Check if secondary are equiped
						if (player.getEquipment().isSecondaryWeaponSet()){
							// IDs 3 and 4 request the primary or secondary set; if that set is
							// already active nothing happens and no turn is spent.
							SoundDefines.playSwapWeaponsSound();
							player.getEquipment().toggleWeaponSet();
							Singletons.combatLog.println("Primary weapons equipped.");
							player.redrawImage();
							setRepaint(new Rectangle(
								player.getX(), player.getY() -
								1, 1, 2));
							processInputState.skip();
						}
						break;
					case 4:
						// Check if primaries are equiped
						if (player.getEquipment().isPrimaryWeaponSet()){
							SoundDefines.playSwapWeaponsSound();
							player.getEquipment().toggleWeaponSet();
							Singletons.combatLog.println("Secondary weapons equipped.");
							player.redrawImage();
							setRepaint(new Rectangle(
								player.getX(), player.getY() -
								1, 1, 2));
							processInputState.skip();
						}
						break;
					case 8:
						SoundDefines.playLootItemSound(mouseInterfaceEvent.getItem());
						break;
					case 9:
						Singletons.combatLog.println("You swap items between hands");
						setRepaint(new Rectangle(
							player.getX(), player.getY() -
							1, 1, 2));
						processInputState.skip();
						break;
					case 10:
						unequipItem(mouseInterfaceEvent.getItem(), true);
						break;
				}
			}else if (mouseInterfaceEvent.getSource() == actionBarAnimation){
				switch (mouseInterfaceEvent.getID()){
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
						// IDs 12 to 17 map to hotkeys 0 to 5. Blocked while a conversation is
						// shown. An open talent or cast panel is closed first, so handleHotkey
						// fires the binding instead of binding the highlighted entry.
						if (!dialogueAnimation.isVisible() || dialogueAnimation.getData() == null){
							if (talentWindowVisible){
								toggleTalentWindow();
							}else if (castWindowVisible){
								toggleCastWindow(false);
							}
	
							handleHotkey(mouseInterfaceEvent.getID() -
								12);
						}
						break;
				}
			}else if (mouseInterfaceEvent.getID() == 11){
				// ID 11 is a drop after a drag between panels; a missing source is recovered by
				// searching the inventory first and then the loot panel.
				Animation from = mouseInterfaceEvent.getSource();
				Animation to = mouseInterfaceEvent.getTarget();
				Item item = mouseInterfaceEvent.getItem();

				// Look for the animation that contains the item
				if (from == null){
					if (inventoryAnimation.contains(item)){
						from = inventoryAnimation;
					}else if (lootAnimation.contains(item)){
						from = lootAnimation;
					}
				}

				// Make sure all animations are set
				if (from != null && to != null && item != null){
					// A drop back onto the same panel is ignored here. From the inventory it sells
					// in mode 6 or drops the item on the floor; from loot it buys in mode 5 or
					// loots, behind the cursed item warning.
					if (from != to){
						if (from == inventoryAnimation){
							// Check if we're selling the item
							if (inventoryVisible && inventoryAnimation.getMode() == 6){
								sellItem(item, true);
							}else{
								dropItem(item);
							}
						}else if (from == lootAnimation){
							if (inventoryVisible && inventoryAnimation.getMode() == 5){
								dragAndBuyItem(item);
							}else if (!showSixthSenseWarning(item)){
								dragAndLootItem(item);
							}
						}
					}
				}
			}
		}

		// Handle dialogue events
		if (mouseInterfaceEvent.getSource() == dialogueAnimation){

			// Check if the player has closed the tutorial dialogue
			if (mouseInterfaceEvent.getID() == 18){
				// Tutorial -1 is the death notice queued by render, and closing it runs
				// handleDeath; any other tutorial chains to the one
				// TutorialDefines.getNextTutorial returns.
				if (dialogueAnimation.getTutorial() == -1){
					handleDeath();
				}else{
					// Show the next tutorial
					showTutorial(TutorialDefines.getNextTutorial(dialogueAnimation.getTutorial()));
					Singletons.client.requestFocus(this);
				}
			}else if (mouseInterfaceEvent.getID() == 19){

				// Save creature source
				dialogueSource = dialogueAnimation.getSource();

				// Show talent or spell tutorials
				if (!Singletons.keyConfig.getTutorial(262144) && 
					Singletons.player.getKnownTalents().isActiveTalentsKnown()){
					// Closing a conversation records its creature as dialogueSource, then, the
					// first time the player knows active talents or spells, hides it and shows
					// tutorial 262144 or 1048576 in its place. The turn then ends either way.
					dialogueAnimation.setVisible(false);
					showTutorial(262144);
				}else if (!Singletons.keyConfig.getTutorial(1048576) &&
					Singletons.player.getKnownSpells().getKnown() > 0){
					dialogueAnimation.setVisible(false);
					showTutorial(1048576);
				}else{
					hideDialogueAnimation();
				}

				// Skipping the process state here passes the turn after the conversation, and
				// focus is taken back from the dialogue panel.
				processInputState.skip();
				Singletons.client.requestFocus(this);
			}else if (mouseInterfaceEvent.getID() == 21){
				hideDialogueAnimation();
				Singletons.townAnimation.resetDungeon(); // before the travel, which the render thread takes from the area it finds
				processInputState.travel();
				Singletons.client.buttonPressed(112);
			}
		}
	}

	// Canvas RECEIVER
	public void handleKeyEvent(KeyEvent keyEvent)
	{
		// Ignore missing events
		if (keyEvent == null) return;

		// Check player is available
		boolean processed = true;
		// Translates key codes through Singletons.keyConfig.getKey into action numbers. Releases
		// only update modifiers and close loot; presses pass, in order, through the animation skip
		// path, a pending jump or travel, and then the handlers for a living player, or the two
		// keys a dead player has. The event is consumed unless Alt+F4 was pressed or an early
		// return fired.
		Player player = Singletons.player;
	
		if (player != null){
			// Handle key released
			if (keyEvent.getID() == KeyEvent.KEY_RELEASED){
				// Releasing key 0 closes the loot panel, so loot is shown only while the key is
				// held; loot tips then follow the inventory cursor if the inventory is open.
				switch (Singletons.keyConfig.getKey(keyEvent.getKeyCode())){
					case 0:
						// Reset sixth sense warning
						sixthSenseWarningShown = false;
	
						// Show loot tips
						if (inventoryVisible){
							Singletons.lootTips.setItem(inventoryAnimation.getItem());
						}else{
							Singletons.lootTips.hide();
						}
	
						hideLootAnimation();
						altPressed = false;
						break;
					case 1:
						ctrlPressed = false;
						break;
					case 2:
						Singletons.combatLog.hideHistory();
						shiftPressed = false;
						break;
				}

				// Release events return here and are never consumed.
				return;
			}else if(keyEvent.getID() == KeyEvent.KEY_PRESSED){
				// Handle key pressed
				int key = Singletons.keyConfig.getKey(keyEvent.getKeyCode());

				if (key == 0){
					// Show alt pressed
					altPressed = true;
				}else if(key == 1){
					// Show ctrl-pressed
					ctrlPressed = true;
				}else if(key == 2){
					// Show combat log history
					Singletons.combatLog.showHistory();
					shiftPressed = true;
				}

				// While an animation runs in creatureLoopState, any mapped key asks to skip:
				// AI.skipAllAnimations is set, every move, cast, throw and shoot animation is
				// stopped, and the first such key is stored for update to replay. Keys 12 and 25
				// do this only with Ctrl held. Every press returns here during an animation.
				if (waitForAnimation){
					if (stateMachine.getState() == creatureLoopState){
						if (key != -1 && !(((key == 12 ||
							key == 25) && !ctrlPressed))){
							AI.skipAllAnimations = true;

							if (delayedKeyEvent == null){
								delayedKeyEvent = keyEvent;
							}

							moveAnimation.stop();
							castAnimation.stop();
							throwAnimation.stop();

							for (int i = 0; i < SHOOT_ANIMATIONS; i++){
								shootAnimations[i].stop();
							}
						}
					}

					return;
				}else if (sixthSenseWarningShown && key != 3){
					sixthSenseWarningShown = false;
				}

				// Check if we are waiting for a jump
				if (waitForJump){
					// While a jump is pending, keys 4 to 7 become directions 0 to 3 for
					// Actions.jumpAt, so key 6 gives direction 2. Keys outside that range leave
					// the jump pending; a jump attempt, successful or not, or Escape clears it. On
					// success the two tiles at the old position are marked for repaint and the
					// move animation starts.
					switch (keyEvent.getKeyCode()){
						case KeyEvent.VK_ESCAPE:
							Singletons.combatLog.println("Action cancelled.");
							waitForJump = false;
							break;
						default:
							switch (key){
								case 4:
								case 5:
								case 6:
								case 7:
									if (Actions.jumpAt(area, player, key - 4)){
										int startX = moveAnimation.getStartX();
										int startY = moveAnimation.getStartY();
										setRepaint(new Rectangle(
											startX, startY -
											1, 1, 2));
										startMoveAnimation();
									}else{
										Singletons.combatLog.println("You can't jump there.");
										SoundDefines.playCantUseSound();
									}

									waitForJump = false;
									break;
							}
							break;
					}
				}else if (waitForTravel){
					// Check if we are waiting for a key to travel home
					switch (keyEvent.getKeyCode()){
						case KeyEvent.VK_ESCAPE:
							Singletons.combatLog.println("Action cancelled.");
							waitForTravel = false;
							break;
						default:
							switch (key){
								// Key 3 starts travel; when the area has a boss the dungeon is
								// also reset and button 112 sent. Other keys leave the prompt
								// waiting.
								case 3:
									processInputState.travel();
									waitForTravel = false;

									if (area.getBoss() != null){
										Singletons.townAnimation.resetDungeon();
										Singletons.client.buttonPressed(112);
									}
									break;
							}
							break;
					}
				}else if (player.getHealth() > 0){
					// While the mouse carries a non-default cursor, such as a dragged item, key
					// presses are dropped without being consumed.
					if (gfx.getMouseCursor() != null &&
						gfx.getMouseCursor() != gfx.getDefaultCursor()){
						return;
					}

					switch (keyEvent.getKeyCode()){
						// In a shop Tab swaps inventory modes 5 and 6; otherwise it falls through
						// to Escape. The closing branch runs unless Escape meets a visible cursor
						// or a pending talent; it closes the first open item in the order talent,
						// cast, inventory with loot, loot, dialogue.
						case KeyEvent.VK_TAB:
							// Switch mode for inventory window
							if (inventoryVisible){
								if (inventoryAnimation.getMode() == 5){
									toggleInventory(6);
									SoundDefines.playDefaultTabSound();
									break;
								}else if (inventoryAnimation.getMode() == 6){
									toggleInventory(5);
									SoundDefines.playDefaultTabSound();
									break;
								}
							}
							// Otherwise close the open windows like escape does
						case KeyEvent.VK_ESCAPE:
							// If cursor is not behaving like a talent cursor
							// or the key is not escape
							if (!cursor.isVisible() &&
								processInputState.getTalent() == 0 ||
								keyEvent.getKeyCode() != KeyEvent.VK_ESCAPE){
								// Close inventory, talent window or spell window
								if (talentWindowVisible){
									toggleTalentWindow();
								}else if (castWindowVisible){
									toggleCastWindow(true);
								}else if (inventoryVisible){
									int mode = inventoryAnimation.getMode();

									if (mode == 8 ||
										mode == 9){
										Singletons.combatLog.println("Action cancelled.");
									}else if (mode == 9){
										cursor.clearData();
									}

									toggleInventory(0);

									if (lootWindowVisible){
										hideLootAnimation();
										Singletons.lootTips.hide();
									}
								}else if (lootWindowVisible){
									hideLootAnimation();
									Singletons.lootTips.hide();
								}else if (dialogueVisible){
									// Escape on a tutorial or conversation acts like clicking its
									// button, by feeding a built ID 18 or 19 event through
									// handleMouseInterfaceEvent.
									if (dialogueAnimation.getTutorial() > 0){
										SoundDefines.playDefaultClickSound();
										handleMouseInterfaceEvent(new MouseInterfaceEvent(
											18, null,
											dialogueAnimation, null));
									}else if (dialogueAnimation.getData() != null){
										SoundDefines.playDefaultClickSound();
										handleMouseInterfaceEvent(new MouseInterfaceEvent(
											19, null,
											dialogueAnimation, null));
									}else{
										hideDialogueAnimation();
									}
								}else if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE &&
									keyEvent.getKeyLocation() != KeyEvent.KEY_LOCATION_UNKNOWN){
									// Reached only by a real Escape with nothing open. Escape
									// events built from mouse clicks use the six-argument KeyEvent
									// constructor, whose key location is KEY_LOCATION_UNKNOWN, so
									// clicks never send button 100.
									Singletons.client.buttonPressed(100);
								}
							}else{
								// Escape with a cursor or pending talent clears both; for a cursor
								// opened for talent 4 the turn also ends, with a different log
								// line.
								processInputState.setTalent(0);

								if (cursor.talent == 4){
									Singletons.combatLog.println("Quick shot finished.");
									processInputState.skip();
								}else{
									Singletons.combatLog.println("Action cancelled.");
								}

								cursor.clearData();
							}
							break;
						case KeyEvent.VK_MINUS:
						case KeyEvent.VK_SUBTRACT:
							// Zoom needs Ctrl; the plain minus and plus keys are consumed without
							// effect.
							if (ctrlPressed){
								zoomOut();
							}
							break;
						case KeyEvent.VK_PLUS:
						case KeyEvent.VK_ADD:
							if (ctrlPressed){
								zoomIn();
							}
							break;
						case KeyEvent.VK_F1: Singletons.client.buttonPressed(105); break;
						case KeyEvent.VK_F2: Singletons.client.buttonPressed(116); break;
						case KeyEvent.VK_F3: Singletons.client.buttonPressed(108); break;
						// With Alt held F4 is not consumed, so other handlers of the same event
						// still see it.
						case KeyEvent.VK_F4:
							if (!altPressed) Singletons.client.buttonPressed(109);
							processed = !altPressed;
							break;
						default:
							// Handle dialogue input
							if (dialogueAnimation.isVisible()){
								// A visible dialogue captures Enter and Space, and during a
								// conversation also digits 1 to 3 as answers 0 to 2; other keys in
								// a conversation stop at the break, while a tutorial lets them
								// through to the actions below.
								if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER ||
									keyEvent.getKeyCode() == KeyEvent.VK_SPACE){	
									if (dialogueAnimation.getTutorial() > 0){
										SoundDefines.playDefaultClickSound();
										handleMouseInterfaceEvent(new MouseInterfaceEvent(
											18, null,
											dialogueAnimation, null));
									}else if (dialogueAnimation.getData() != null){
										SoundDefines.playDefaultClickSound();
										handleMouseInterfaceEvent(new MouseInterfaceEvent(
											19, null,
											dialogueAnimation, null));
									}else{
										hideDialogueAnimation();
									}

									break;
								}else if (dialogueAnimation.getData() != null){
									if (keyEvent.getKeyCode() == KeyEvent.VK_1 ||
										keyEvent.getKeyCode() == KeyEvent.VK_2 ||
										keyEvent.getKeyCode() == KeyEvent.VK_3){
										dialogueAnimation.handleDialogueInput(
											keyEvent.getKeyCode() - KeyEvent.VK_1);
									}

									break;
								}
							}

							// Configured actions run only while the cycle waits in inner state 1;
							// fixed keys above work in any state.
							if (stateMachine.getState() == waitForInputState &&
								waitForInputState.getState() == 1){
								switch (key){
									// Opens loot for the player's tile after closing cast and
									// talent panels; refused while the cursor shows or the
									// inventory is picking (mode 8 or above). Because release of
									// key 0 closes it, loot stays up only while the key is held.
									case 0: // Loot items
										if (!cursor.isVisible() &&
											inventoryAnimation.getMode() < 8){
											if (castWindowVisible){
												toggleCastWindow(true);
											}

											if (talentWindowVisible){
												toggleTalentWindow();
											}

											if (!lootWindowVisible){
												if (player.isBlinded()){
													Singletons.combatLog.println(
														"You can't loot while blinded.");
													SoundDefines.playCantUseSound();
												}else if (player.isConfused()){
													Singletons.combatLog.println(
														"You can't loot while confused.");
													SoundDefines.playCantUseSound();
												}else if (player.isPolymorphed()){
													Singletons.combatLog.println(
														"You can't loot while polymorphed.");
													SoundDefines.playCantUseSound();
												}else{
													refreshLootAnimation();
													showLootAnimation();
													Singletons.lootTips.setItem(
														lootAnimation.getItem());

													if (!inventoryVisible){
														Singletons.lootTips.show();
													}
												}
											}
										}
										break;
									case 2: // Show combat log history
										if (!castWindowVisible &&
											!talentWindowVisible &&
											!inventoryVisible){
											Singletons.combatLog.showHistory();
										}
										break;
									// Resolves the most specific open context: cursor, talent
									// panel, cast panel (Shift self-casts), focused loot, the
									// inventory item by mode, and with nothing open
									// processInputState.enter(0, 0).
									case 3: // End turn or accept cursor action
										if (cursor.isVisible()){
											finishCursorAction();
										}else if (talentWindowVisible){
											useTalent(talentWindowAnimation.getTalent(), true);
										}else if (castWindowVisible){
											if (shiftPressed){
												selfCastSpell(true);
											}else{
												castSpellAt(true);
											}
										}else if (isLootWindowFocused()){
											Item lootItem = lootAnimation.getItem();

											if (inventoryVisible &&
												inventoryAnimation.getMode() == 5){
												buyItem(lootItem);
											}else if (!showSixthSenseWarning(lootItem)){
												lootItem(lootItem);
											}
										}else if (inventoryVisible){
											Item item = inventoryAnimation.getItem();

											if (item != null){
												switch (inventoryAnimation.getMode()){
													case 1:
														if (!showSixthSenseWarning(item)){
															if (item.isWieldable() || item.isWearable()){
																equipItem(item, shiftPressed);
															}else if (!(item instanceof Consumable) &&
																item.isThrowable()){
																throwItem(item);
															}else{
																useItem(item);
															}
														}

														break;
													case 2: unequipItem(item); break;
													case 3: dropItem(item); break;
													case 4: throwItem(item); break;
													case 6: sellItem(item); break;
													case 7: identifyItem(item); break;
													case 8: deadlyThrow(item); break;
													case 9: castSpellOrItemAtItem(item); break;
												}
											}
										}else{
											processInputState.enter(0, 0);
										}

										break;
									// Each direction goes to the first of cursor, focused loot,
									// talent panel, cast panel and inventory. With none open it
									// moves the player, uses toward the tile with Ctrl, or scrolls
									// the log with Shift, and the loot cursor returns to (0, 0) so
									// a new tile starts at its first item.
									case 5: // Move south
										if (cursor.isVisible()){
											cursor.move(0, 1);
										}else if (isLootWindowFocused()){
											lootAnimation.moveCursor(0, 1);
										}else if (talentWindowVisible){
											talentWindowAnimation.moveCursor(0, 1);
										}else if (castWindowVisible){
											castWindowAnimation.moveCursor(0, 1);
										}else if (inventoryVisible){
											inventoryAnimation.moveCursor(0, 1);
										}else{
											if (ctrlPressed){
												processInputState.use(0, 1);
											}else if (shiftPressed){
												Singletons.combatLog.handleKeyDown();
											}else{
												processInputState.move(0, 1);
											}

											lootAnimation.setCursorLocation(0, 0);
										}
										break;
									case 4: // Move north
										if (cursor.isVisible()){
											cursor.move(0, -1);
										}else if (isLootWindowFocused()){
											lootAnimation.moveCursor(0, -1);
										}else if (talentWindowVisible){
											talentWindowAnimation.moveCursor(0, -1);
										}else if (castWindowVisible){
											castWindowAnimation.moveCursor(0, -1);
										}else if (inventoryVisible){
											inventoryAnimation.moveCursor(0, -1);
										}else{
											if (ctrlPressed){
												processInputState.use(0, -1);
											}else if (shiftPressed){
												Singletons.combatLog.handleKeyUp();
											}else{
												processInputState.move(0, -1);
											}

											lootAnimation.setCursorLocation(0, 0);
										}
										break;
									case 6: // Move east
										if (cursor.isVisible()){ 
											cursor.move(1, 0);
										}else if (isLootWindowFocused()){
											lootAnimation.moveCursor(1, 0);
										}else if (talentWindowVisible){
											talentWindowAnimation.moveCursor(1, 0);
										}else if (castWindowVisible){
											castWindowAnimation.moveCursor(1, 0);
										}else if (inventoryVisible){
											inventoryAnimation.moveCursor(1, 0);
										}else{
											if (ctrlPressed){
												processInputState.use(1, 0);
											}else if (shiftPressed){
												Singletons.combatLog.handleKeyRight();
											}else{
												processInputState.move(1, 0);
											}

											lootAnimation.setCursorLocation(0, 0);
										}
										break;
									case 7: // Move west
										if (cursor.isVisible()){
											cursor.move(-1, 0);
										}else if (isLootWindowFocused()){
											lootAnimation.moveCursor(-1, 0);
										}else if (talentWindowVisible){
											talentWindowAnimation.moveCursor(-1, 0);
										}else if (castWindowVisible){
											castWindowAnimation.moveCursor(-1, 0);
										}else if (inventoryVisible){
											inventoryAnimation.moveCursor(-1, 0);
										}else{
											if (ctrlPressed){
												processInputState.use(-1, 0);
											}else if (shiftPressed){
												Singletons.combatLog.handleKeyLeft();
											}else{
												processInputState.move(-1, 0);
											}

											lootAnimation.setCursorLocation(0, 0);
										}
										break;
									// The diagonal keys follow the same order; with Shift they map
									// to page up, page down, home and end of the log.
									case 8: // Move north-east
										if (cursor.isVisible()){
											cursor.move(1, -1); 
										}else if (isLootWindowFocused()){
											lootAnimation.moveCursor(1, -1);
										}else if (talentWindowVisible){
											talentWindowAnimation.moveCursor(1, -1);
										}else if (castWindowVisible){
											castWindowAnimation.moveCursor(1, -1);
										}else if (inventoryVisible){
											inventoryAnimation.moveCursor(1, -1);
										}else{
											if (ctrlPressed){
												processInputState.use(1, -1);
											}else if (shiftPressed){
												Singletons.combatLog.handlePageUp();
											}else{
												processInputState.move(1, -1);
											}

											lootAnimation.setCursorLocation(0, 0);
										}
										break;
									case 9: // Move south-east
										if (cursor.isVisible()){
											cursor.move(1, 1); 
										}else if (isLootWindowFocused()){
											lootAnimation.moveCursor(1, 1);
										}else if (talentWindowVisible){
											talentWindowAnimation.moveCursor(1, 1);
										}else if (castWindowVisible){
											castWindowAnimation.moveCursor(1, 1);
										}else if (inventoryVisible){
											inventoryAnimation.moveCursor(1, 1);
										}else{
											if (ctrlPressed){
												processInputState.use(1, 1);
											}else if (shiftPressed){
												Singletons.combatLog.handlePageDown();
											}else{
												processInputState.move(1, 1);
											}

											lootAnimation.setCursorLocation(0, 0);
										}
										break;
									case 10: // Move north-west
										if (cursor.isVisible()){
											cursor.move(-1, -1);
										}else if (isLootWindowFocused()){
											lootAnimation.moveCursor(-1, -1);
										}else if (talentWindowVisible){
											talentWindowAnimation.moveCursor(-1, -1);
										}else if (castWindowVisible){
											castWindowAnimation.moveCursor(-1, -1);
										}else if (inventoryVisible){
											inventoryAnimation.moveCursor(-1, -1);
										}else{
											if (ctrlPressed){
												processInputState.use(-1, -1);
											}else if (shiftPressed){
												Singletons.combatLog.handleHomeKey();
											}else{
												processInputState.move(-1, -1);
											}

											lootAnimation.setCursorLocation(0, 0);
										}
										break;
									case 11: // Move south-west
										if (cursor.isVisible()){
											cursor.move(-1, 1);
										}else if (isLootWindowFocused()){
											lootAnimation.moveCursor(-1, 1);
										}else if (talentWindowVisible){
											talentWindowAnimation.moveCursor(-1, 1);
										}else if (castWindowVisible){
											castWindowAnimation.moveCursor(-1, 1);
										}else if (inventoryVisible){
											inventoryAnimation.moveCursor(-1, 1);
										}else{
											if (ctrlPressed){
												processInputState.use(-1, 1);
											}else if (shiftPressed){
												Singletons.combatLog.handleEndKey();
											}else{
												processInputState.move(-1, 1);
											}

											lootAnimation.setCursorLocation(0, 0);
										}
										break;
									// Resting is refused while any panel except loot or the
									// dialogue, or the cursor, is open.
									case 12: // Rest
										if (!cursor.isVisible() && 
											!talentWindowVisible &&
											!castWindowVisible &&
											!inventoryVisible){
											processInputState.rest();
										}
										break;
									// Keys 13 to 18 become hotkeys 0 to 5, the same slots the
									// action bar's IDs 12 to 17 reach.
									case 13:
									case 14:
									case 15:
									case 16:
									case 17:
									case 18:
										handleHotkey(key - 13);
										break;
									// Reasons are tested in order and only the first failing one
									// is printed; passing them only arms waitForJump, so no turn
									// is spent until a direction follows.
									case 19: // Jump into a direction
										if (!cursor.isVisible() &&
											!talentWindowVisible &&
											!castWindowVisible &&
											!inventoryVisible){
											if (Actions.isSnared(area, player)){
												Singletons.combatLog.println(
													"You can't jump" +
													" while snared.");
												SoundDefines.playCantUseSound();
											}else if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't jump" +
													" while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't jump" +
													" while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isLevitated()){
												Singletons.combatLog.println(
													"You can't jump" +
													" while levitated.");
												SoundDefines.playCantUseSound();
											}else if (player.getEnergy() == 0){
												Singletons.combatLog.println(
													"You are too" +
													" tired to jump at the moment.");
												SoundDefines.playCantUseSound();
											}else{
												Singletons.combatLog.println("Press" +
													" $7[UP]$0, $7[DOWN]$0, $7[LEFT]$0, or $7[RIGHT]$0, to jump" +
													" at the selected direction.");
												SoundDefines.playDefaultClickSound();
												waitForJump = true;
											}
										}
										break;
									// Allowed with the inventory closed or in modes 1 or 2; on
									// success it ends the turn and marks a 1 by 2 region from one
									// row above the player for repaint.
									case 20: // Swap weapons
										if (!cursor.isVisible() &&
											!talentWindowVisible &&
											!castWindowVisible){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't swap items while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't swap items while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isPolymorphed()){
												Singletons.combatLog.println(
													"You can't swap items while polymorphed.");
												SoundDefines.playCantUseSound();
											}else{
												if (!inventoryVisible ||
													inventoryAnimation.getMode() ==
													1 ||
													inventoryAnimation.getMode() ==
													2){
													SoundDefines.playSwapWeaponsSound();
													player.getEquipment().toggleWeaponSet();
	
													if (player.getEquipment().isPrimaryWeaponSet()){
														Singletons.combatLog.println(
															"Primary weapons equipped.");
													}else{
														Singletons.combatLog.println(
															"Secondary weapons equipped.");
													} 
	
													player.redrawImage();
													setRepaint(new Rectangle(
														player.getX(), player.getY() -
														1, 1, 2));
													processInputState.skip();
												}
											}
										}
										break;
									// Opens inventory mode 1 unless the inventory is sliding into
									// another mode. With a cast cursor for spell 4, 262144 or
									// 67108864, or a scroll cursor with effect 16 or 256, the same
									// key hides the cursor and switches to picking an item in mode
									// 9.
									case 21: // Equip item
										if (!cursor.isVisible()){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't equip or use items while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't equip or use items while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isPolymorphed()){
												Singletons.combatLog.println(
													"You can't equip or use items while polymorphed.");
												SoundDefines.playCantUseSound();
											}else{
												if (inventoryAnimation.getMode() < 8 &&
													(!inventoryMover.isRunning() || inventoryAnimation.getMode() ==
													1 || inventoryAnimation.getMode() ==
													0)){
													// Show inventory to equip or use an item
													toggleInventory(1);
												}
											}
										}else if (cursor.type == CAST_CURSOR){
											if (cursor.spell == 4 ||
												cursor.spell == 262144 ||
												cursor.spell == 67108864){
												toggleInventory(9);
												cursor.setVisible(false);
											}
										}else if (cursor.type == SCROLL_CURSOR){
											if (cursor.item != null && cursor.item instanceof Scroll){
												// Check special scroll effects
												int effect = ((Scroll)cursor.item).getEffect();

												if (effect == 16 ||
													effect == 256){
													toggleInventory(9);
													cursor.setVisible(false);
												}
											}
										}
										break;
									
									case 22: // Sort inventory
										if (!cursor.isVisible() &&
											!talentWindowVisible &&
											!castWindowVisible &&
											inventoryAnimation.getMode() < 8){
											// sortItems fills this Vector with items it could not
											// place; when sorting fails those are dropped on the
											// player's tile one by one with a log line each, or
											// reported lost when there is no area.
											Vector items = new Vector();
	
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't sort items while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't sort items while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isPolymorphed()){
												Singletons.combatLog.println(
													"You can't sort items while polymorphed.");
												SoundDefines.playCantUseSound();
											}else if (inventoryAnimation.sortItems(items)){
												Singletons.combatLog.println(
													"Inventory sorted successfully.");
												SoundDefines.playLootItemSound(null);
											}else if (items.size() > 0){
												Singletons.combatLog.println(
													"Something went wrong while sorting" +
													" the inventory.");
	
												if (area != null){
													int x = player.getX();
													int y = player.getY();

													// Add removed items to the area
													for (int i = 0; i < items.size(); i++){
														Item item = (Item)items.elementAt(i);
														area.addItem(item, x, y);
														SoundDefines.playDropItemSound(player);
														Singletons.combatLog.println(
															"Your " + item.getLowerCaseName() +
															" was dropped on the ground.");
													}
		
													repaintAll(true);
												}else{
													Singletons.combatLog.println(
														"You probably lost some item but it" +
														" could've been cursed!.");
												}
											}
										}
										break;
									// Travel is refused while any panel or dialogue is open; it
									// only arms waitForTravel, and the confirming key performs it.
									case 23: // Travel back to town
										if (!cursor.isVisible() &&
											!talentWindowVisible &&
											!castWindowVisible &&
											!inventoryVisible &&
											!dialogueVisible){
	
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't travel while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't travel while confused.");
												SoundDefines.playCantUseSound();
											}else if (!lootWindowVisible &&
												!inventoryVisible){
												if (area.isTravelPossible()){
													Singletons.combatLog.println(
														"Press $7[Enter]$0 to" +
														" travel back to town.");
													SoundDefines.playDefaultClickSound();
													waitForTravel = true;
												}else{
													Singletons.combatLog.println(
														"You can't travel at the moment.");
													SoundDefines.playCantUseSound();
												}
											}
										}
										break;
									case 24: // Show ranged attack cursor
										if (!cursor.isVisible() &&
											!talentWindowVisible &&
											!castWindowVisible &&
											!inventoryVisible){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't make ranged attacks while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't make ranged attacks while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isPolymorphed()){
												Singletons.combatLog.println(
													"You can't make ranged attacks while polymorphed.");
												SoundDefines.playCantUseSound();
											}else{
												// Passes the talent held by the process state, so a
												// pending talent shapes the cursor.
												showAttackCursor(processInputState.getTalent());
												SoundDefines.playDefaultClickSound();
											}
										}
										break;
									case 25: // Search for secrets
										if (!cursor.isVisible() &&
											!talentWindowVisible &&
											!castWindowVisible &&
											!inventoryVisible){
	
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't search while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't search while confused.");
												SoundDefines.playCantUseSound();
											}else{
												processInputState.search();
											}
										}
										break;
									case 26: // Drop items
										if (!cursor.isVisible()){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't drop items while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't drop items while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isPolymorphed()){
												Singletons.combatLog.println(
													"You can't drop items while polymorphed.");
												SoundDefines.playCantUseSound();
											}else{
												if (inventoryAnimation.getMode() <
													8 && (!inventoryMover.isRunning() ||
													inventoryAnimation.getMode() == 3 ||
													inventoryAnimation.getMode() == 0)){
													// Show inventory to drop items
													toggleInventory(3);
												}
											}
										}
										break;
									case 27: // Throw items
										if (!cursor.isVisible()){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't throw items while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't throw items while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isPolymorphed()){
												Singletons.combatLog.println(
													"You can't throw items while polymorphed.");
												SoundDefines.playCantUseSound();
											}else{
												if (inventoryAnimation.getMode() <
													8 && (!inventoryMover.isRunning() ||
													inventoryAnimation.getMode() == 4 ||
													inventoryAnimation.getMode() == 0)){
													// Show inventory to throw items
													toggleInventory(4);
												}
											}
										}
										break;
									// Opens a radius-8 focus cursor, resolved later by
									// Actions.focusAt; the player must have at least one friend.
									case 28: // Order friends
										if (!cursor.isVisible() &&
											!talentWindowVisible &&
											!castWindowVisible &&
											!inventoryVisible){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't order friends while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't order friends while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isSilenced()){
												Singletons.combatLog.println(
													"You can't order friends while silenced.");
												SoundDefines.playCantUseSound();
											}else if (player.getFriendCount() == 0){
												Singletons.combatLog.println(
													"You can't order friends that you don't have.");
												SoundDefines.playCantUseSound();
											}else{
												cursor.setData(FOCUS_CURSOR, 0, 0, 8, 0, 0, null);
												Singletons.combatLog.println(
													"Select a target to send your friends at" +
													" and press $7[Enter]$0:");
												SoundDefines.playDefaultClickSound();
											}
										}
										break;
									case 29: // Show talents
										if (!cursor.isVisible()){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't use talents while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't use talents" +
													" while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isPolymorphed()){
												Singletons.combatLog.println(
													"You can't use talents while polymorphed.");
												SoundDefines.playCantUseSound();
											}else{
												if (inventoryAnimation.getMode() <
													8){
													// Toggle talent window
													toggleTalentWindow();
												}
											}
										}
										break;
									// Knowing talent 131072 lets the player cast while polymorphed
									// or silenced; the same exemption appears in handleHotkey,
									// castSpellAt, selfCastSpell and the chat key.
									case 30: // Show spells
										if (!cursor.isVisible()){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't cast spells while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't cast spells" +
													" while confused.");
												SoundDefines.playCantUseSound();
											}else if (player.isPolymorphed() &&
												!player.isTalentKnown(131072)){
												Singletons.combatLog.println(
													"You can't cast spells while polymorphed.");
												SoundDefines.playCantUseSound();
											}else if (player.isSilenced() &&
												!player.isTalentKnown(131072)){
												Singletons.combatLog.println(
													"You can't cast spells" +
													" while silenced.");
												SoundDefines.playCantUseSound();
											}else{
												if (inventoryAnimation.getMode() <
													8){
													// Toggle cast window
													toggleCastWindow(true);
												}
											}
										}
										break;
									case 31: // Look around
										if (!cursor.isVisible() &&
											!talentWindowVisible &&
											!castWindowVisible &&
											!inventoryVisible){
											if (player.isBlinded()){
												Singletons.combatLog.println(
													"You can't look around while blinded.");
												SoundDefines.playCantUseSound();
											}else if (player.isConfused()){
												Singletons.combatLog.println(
													"You can't look around while confused.");
												SoundDefines.playCantUseSound();
											}else{
												cursor.setData(LOOK_CURSOR, 0, 0, 8, 0, 0, null);
												Singletons.combatLog.println(
													"Select a target to look at" +
													" and press $7[Enter]$0:");
												SoundDefines.playDefaultClickSound();
											}
										}
										break;
									// The console toggles; silence blocks opening it unless talent
									// 131072 is known, but never blocks hiding it.
									case 32: // Show console
										if (!Singletons.console.isVisible()){
											if (player.isSilenced() && 
												!player.isTalentKnown(131072)){
												Singletons.combatLog.println(
													"You can't chat" +
													" while silenced, duh!");
												SoundDefines.playCantUseSound();
											}else{
												Singletons.console.show();
											}
										}else{
											Singletons.console.hide();
										}
										break;
								}
							}
					}
				}else{
					// Handle input while dead
					switch (key){
						// While dead only log history and key 3, which runs handleDeath, respond.
						case 2:
							// Show combat log history
							Singletons.combatLog.showHistory();
							shiftPressed = true;
							break;
						case 3: handleDeath(); break;
					}
				}

				// Consumed only after a press reached the live or dead handlers without an early
				// return.
				if (processed) keyEvent.consume();
			}
		}
	}

	// GameAnimation
	private void handleDeath()
	{
		// Runs once per death: setFaceCover(true) marks it done, so later key 3 presses and
		// tutorial closes do nothing. It gives up keyboard focus, sends button 666 to the client
		// and drops the dialogue.
		Player player = Singletons.player;

		if (player != null && !player.isFaceCover()){
			player.setFaceCover(true);
			Singletons.client.requestFocus(null);
			Singletons.client.buttonPressed(666);
			hideDialogueAnimation();
		}
	}

	// GameAnimation
	public void handleHotkey(int index)
	{
		// With the cast or talent panel open this binds slot index to the highlighted spell or
		// talent; with both closed it fires the slot. A binding is first removed from any other
		// slot, so each spell or talent occupies at most one, and binding a slot to what it
		// already holds unbinds it. Nothing happens while the cursor or inventory is open.
		Player player = Singletons.player;

		if (player != null && !cursor.isVisible() && !inventoryVisible){
			// Bind hotkey
			if (castWindowVisible){
				// School 3 binds the spell from getArcaneSpell, and every such binding is stored
				// as the single value 1073741824, which the log calls an arcane spell.
				if (castWindowAnimation.getSchool() == 3){
					int spell = castWindowAnimation.getArcaneSpell();

					if (spell > 0){
						int oldSpell = player.getHotkeyedSpell(index);
						int oldTalent = player.getHotkeyedTalent(index);

						// The log names what the slot held before; when it already held the arcane
						// value, the slot is unbound and the method returns without rebinding.
						if (oldSpell > 0 && oldSpell != 1073741824){
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is now" +
								" bound to " + Amulets.getSpellName(spell) + " instead of " +
								Spells.getName(oldSpell) + ".");
						}else if (oldTalent > 0){
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is now" +
								" bound to " + Amulets.getSpellName(spell) + " instead of " +
								Talents.getName(oldTalent) + ".");
							talentWindowAnimation.setRepaint(true);
						}else if (oldSpell == 1073741824){
							// Remove old binding
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is" +
								" now unbound.");
							player.setHotkey(index, 0, 0);
							castWindowAnimation.setRepaint(true);
							actionBarAnimation.setRepaint(true);
							SoundDefines.playDefaultClickSound();
							return;
						}else{
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) +
								" is now bound to " + Amulets.getSpellName(spell) + ".");
						}

						// Clear all bound hotkeys
						int oldIndex = player.getHotkey(1073741824, 0);

						// Any other slot already holding the arcane value is cleared before index
						// takes it.
						if (oldIndex != -1){
							Singletons.combatLog.println(
								"Hotkey " + (oldIndex + 1) + " is now unbound.");
							player.setHotkey(oldIndex, 0, 0);
						}

						// Set new hotkey
						player.setHotkey(index, 1073741824, 0);
						castWindowAnimation.setRepaint(true);
						actionBarAnimation.setRepaint(true);
						SoundDefines.playDefaultClickSound();
					}
				}else{
					int spell = castWindowAnimation.getSpell();

					if (spell > 0){
						int oldSpell = player.getHotkeyedSpell(index);
						int oldTalent = player.getHotkeyedTalent(index);

						// For ordinary spells the same pattern applies with the spell id itself;
						// an arcane value in the slot is reported by name only while an arcane
						// spell is selected.
						if (oldSpell > 0 && oldSpell == 1073741824 &&
							castWindowAnimation.getArcaneSpell() > 0){
							int arcaneSpell = castWindowAnimation.getArcaneSpell();
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is now" +
								" bound to " + Spells.getName(spell) + " instead of " +
								Amulets.getSpellName(arcaneSpell) + ".");
						}else if (oldSpell > 0 && oldSpell != spell){
							if (oldSpell == 1073741824){
								Singletons.combatLog.println(
									"Hotkey " + (index + 1) + " is now" +
									" bound to " + Spells.getName(spell) + " instead of" + 
									" arcane spell.");
							}else{
								Singletons.combatLog.println(
									"Hotkey " + (index + 1) + " is now" +
									" bound to " + Spells.getName(spell) + " instead of " +
									Spells.getName(oldSpell) + ".");
							}
						}else if (oldTalent > 0){
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is now" +
								" bound to " + Spells.getName(spell) + " instead of " +
								Talents.getName(oldTalent) + ".");
							talentWindowAnimation.setRepaint(true);
						}else if (oldSpell == spell){
							// Remove old binding
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is now unbound.");
							player.setHotkey(index, 0, 0);
							castWindowAnimation.setRepaint(true);
							actionBarAnimation.setRepaint(true);
							SoundDefines.playDefaultClickSound();
							return;
						}else{
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is" +
								" now bound to " + Spells.getName(spell) + ".");
						}

						// Clear all bound hotkeys
						int oldIndex = player.getHotkey(spell, 0);

						// getHotkey(spell, 0) finds another slot holding this spell, which is
						// cleared so the spell stays in one slot.
						if (oldIndex != -1){
							Singletons.combatLog.println(
								"Hotkey " + (oldIndex + 1) + " is now unbound.");
							player.setHotkey(oldIndex, 0, 0);
						}

						// Set new hotkey
						player.setHotkey(index, spell, 0);
						castWindowAnimation.setRepaint(true);
						actionBarAnimation.setRepaint(true);
						SoundDefines.playDefaultClickSound();
					}
				}
			}else if (talentWindowVisible){
				int talent = talentWindowAnimation.getTalent();

				// Only active talents can be bound; a passive one is refused with a sound, and
				// replacing a spell binding repaints the cast panel too.
				if (talent > 0){
					// Check if active or passive talent
					if (Talents.isActiveTalent(talent)){
						int oldSpell = player.getHotkeyedSpell(index);
						int oldTalent = player.getHotkeyedTalent(index);

						if (oldSpell > 0 && oldSpell == 1073741824 &&
							castWindowAnimation.getArcaneSpell() > 0){
							int arcaneSpell = castWindowAnimation.getArcaneSpell();
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is now" +
								" bound to " + Talents.getName(talent) + " instead of " +
								Amulets.getSpellName(arcaneSpell) + ".");
							castWindowAnimation.setRepaint(true);
						}else if (oldSpell > 0){
							if (oldSpell == 1073741824){
								Singletons.combatLog.println(
									"Hotkey " + (index + 1) + " rebound" + 
										" from arcane spell to " + Talents.getName(talent) + ".");
							}else{
								Singletons.combatLog.println(
									"Hotkey " + (index + 1) + " rebound" + 
									" from " + Spells.getName(oldSpell) + " to " +
									Talents.getName(talent) + ".");
							}

							castWindowAnimation.setRepaint(true);
						}else if (oldTalent > 0 && oldTalent != talent){
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " rebound" + 
								" from " + Talents.getName(oldTalent) + " to " +
									Talents.getName(talent) + ".");
						}else if (oldTalent == talent){
							// Remove old binding
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is now unbound.");
							player.setHotkey(index, 0, 0);
							talentWindowAnimation.setRepaint(true);
							actionBarAnimation.setRepaint(true);
							SoundDefines.playDefaultClickSound();
							return;
						}else{
							Singletons.combatLog.println(
								"Hotkey " + (index + 1) + " is now bound to " + Talents.getName(talent) + ".");
						}

						// Clear all bound hotkeys
						int oldIndex = player.getHotkey(0, talent);

						// getHotkey(0, talent) finds another slot holding this talent, which is
						// cleared before binding index.
						if (oldIndex != -1){
							Singletons.combatLog.println(
								"Hotkey " + (oldIndex + 1) + " is now unbound.");
							player.setHotkey(oldIndex, 0, 0);
						}

						// Set new hotkey
						player.setHotkey(index, 0, talent);
						talentWindowAnimation.setRepaint(true);
						actionBarAnimation.setRepaint(true);
						SoundDefines.playDefaultClickSound();
					}else{
						Singletons.combatLog.println("You can't bind a" +
							" hotkey to a passive talent.");
						SoundDefines.playCantUseSound();
					}
				}
			}else{
				// Use hotkeyed spell and talent
				int spell = player.getHotkeyedSpell(index);

				// Silence blocks only the spell part and returns before any bound talent fires;
				// the other checks happen in castSpellAt or selfCastSpell.
				if (spell > 0){
					if (player.isSilenced() && !player.isTalentKnown(131072)){
						Singletons.combatLog.println("You can't cast spells while silenced.");
						SoundDefines.playCantUseSound();
						return;
					}

					// selectSpell makes the hidden cast panel hold the spell, so
					// castSpellAt(false) and selfCastSpell(false) read it and leave the panel
					// closed.
					castWindowAnimation.selectSpell(spell);

					if (shiftPressed){
						selfCastSpell(false);
					}else{
						castSpellAt(false);
					}
				}

				int talent = player.getHotkeyedTalent(index);

				// A talent is selected in the hidden talent panel and used through the same path
				// as a panel click, without toggling the panel.
				if (talent > 0){
					talentWindowAnimation.selectTalent(talent);
					useTalent(talentWindowAnimation.getTalent(), false);
				}
			}
		}
	}

	// Canvas RECEIVER
	public void handleMouseEvent(MouseEvent mouseEvent)
	{
		// Turns the pointer into a tile offset from the screen centre, where the player stands,
		// and handles press, release, move, drag and wheel. All mouse input is ignored during a
		// conversation.
		Player player = Singletons.player;

		if (player != null){
			if (dialogueAnimation.isVisible() && dialogueAnimation.getData() != null){
				return;
			}

			// Rounds the scaled pixel offset to the nearest tile, with half tiles going away from
			// zero; with 32-pixel tiles and scale 1, 15 gives 0, 16 gives 1, -16 gives -1 and 40
			// gives 1.
			int mouseDx = (int)((mouseEvent.getX() - getWidth() / 2) * 1.0 / getScaleX());
			int mouseX = mouseDx > 0 ? (mouseDx + ImageDefines.TILE_WIDTH / 2) / ImageDefines.TILE_WIDTH :
				(mouseDx - ImageDefines.TILE_WIDTH / 2) / ImageDefines.TILE_WIDTH;
			int mouseDy = (int)((mouseEvent.getY() - getHeight() / 2) * 1.0 / getScaleY());
			int mouseY = mouseDy > 0 ? (mouseDy + ImageDefines.TILE_HEIGHT / 2) / ImageDefines.TILE_HEIGHT :
				(mouseDy - ImageDefines.TILE_HEIGHT / 2) / ImageDefines.TILE_HEIGHT;

			// Presses and events with ID 508 share this path; both reset the tick delay from the
			// pointer distance.
			switch (mouseEvent.getID()){
				case MouseEvent.MOUSE_PRESSED:
				case 508:
					setMouseTickDelay(mouseEvent);

					// Ensure that the mouse movement is in only one direction
					if (mouseY != 0 && mouseX != 0){
						// A diagonal survives only near 45 degrees: if one raw pixel offset is at
						// least twice the other, the smaller axis is dropped. dx 100 and dy 40
						// give a horizontal step; dx 100 and dy 60 stay diagonal.
						int actualDx = mouseEvent.getX() - getWidth() / 2;
						int actualDy = mouseEvent.getY() - getHeight() / 2;

						// Determine main direction for movement
						if (Math.abs(actualDx) >= Math.abs(actualDy) * 2){
							mouseY = 0;
						}else if (Math.abs(actualDy) >= Math.abs(actualDx) * 2){
							mouseX = 0;
						}
					}

					// Make sure values has the correct limit
					if (mouseX < -1) mouseX = -1;
					else if (mouseX > 1) mouseX = 1;
					// Offsets are clamped to one tile, so a far click still steps a single tile.
					if (mouseY < -1) mouseY = -1;
					else if (mouseY > 1) mouseY = 1;

					// Skipping by left click mirrors the key path but needs a click off the
					// player's tile without Ctrl.
					if (mouseEvent.getButton() == MouseEvent.BUTTON1){
						// Check if left mouse has been pressed
						if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED &&
							!cursor.isVisible()){
							leftPressed = true;
						}

						// Check if we should skip all animations
						if (waitForAnimation){
							// Only the first held click is kept for replay, and animations are
							// stopped only in creatureLoopState.
							if (stateMachine.getState() == creatureLoopState){
								if (!ctrlPressed && (mouseX != 0 || mouseY != 0)){
									AI.skipAllAnimations = true;

									if (delayedMouseEvent == null){
										delayedMouseEvent = mouseEvent;
									}

									moveAnimation.stop();
									castAnimation.stop();
									throwAnimation.stop();

									for (int i = 0; i < SHOOT_ANIMATIONS; i++){
										shootAnimations[i].stop();
									}
								}
							}
						}else if (waitForJump){
							// Only straight clicks jump, with down as direction 1, left 3, right 2
							// and up 0; a diagonal click leaves the jump pending.
							if ((mouseX != 0 && mouseY == 0) || (mouseX == 0 &&
								mouseY != 0)){
								int direction = 0;

								if (mouseX == 0 && mouseY > 0) direction = 1;
								else if (mouseX < 0) direction = 3;
								else if (mouseX > 0) direction = 2;
								if (Actions.jumpAt(area, player, direction)){
									int startX = moveAnimation.getStartX();
									int startY = moveAnimation.getStartY();
									setRepaint(new Rectangle(
										startX, startY - 1, 
										1, 2));
									startMoveAnimation();
								}else{
									Singletons.combatLog.println("You can't jump" +
										" there.");
									SoundDefines.playCantUseSound();
								}

								waitForJump = false;
							}
						}else if(!waitForTravel && player.getHealth() > 0){
							// Make sure the animation is running and input enabled
							if (!waitForAnimation && stateMachine.getState() ==
								waitForInputState && waitForInputState.getState() ==
								1){
		
								// A shown cursor fires at its own tile, which MOUSE_MOVED keeps
								// under the pointer, rather than at the clicked offset.
								if (cursor.isVisible()){
									finishCursorAction();
								}else if (leftPressed && !talentWindowVisible &&
									!castWindowVisible && !lootWindowVisible &&
									!inventoryVisible){
									// Wait for input
									if (mouseX == 0 && mouseY == 0){
										// A click on the player's own tile rests, Ctrl uses toward
										// the tile, and otherwise the player moves and the loot
										// cursor resets.
										processInputState.rest();
									}else if (ctrlPressed){
										// Use towards coordinates
										processInputState.use(mouseX, mouseY);
									}else{
										// Move to coordinates
										processInputState.move(mouseX, mouseY);
										lootAnimation.setCursorLocation(0, 0);
									}
								}
							}
						}
					}else if(mouseEvent.getButton() == MouseEvent.BUTTON3){
						// Check if cursor is visible
						if (cursor.isVisible()){
							// Right click cancels a shown cursor by feeding a built Escape press.
							handleKeyEvent(new KeyEvent(
								(Component)mouseEvent.getSource(),
								KeyEvent.KEY_PRESSED,
								mouseEvent.getWhen(),
								mouseEvent.getModifiers(),
								KeyEvent.VK_ESCAPE,
								KeyEvent.CHAR_UNDEFINED));
						}else if (waitForTravel){
							// With travel armed, only a right click on the player's own tile
							// confirms it.
							if (mouseX == 0 && mouseY == 0){
								processInputState.travel();
								waitForTravel = false;

								if (area.getBoss() != null){
									Singletons.townAnimation.resetDungeon();
									Singletons.client.buttonPressed(112);
								}
							}
						}else if (lootWindowVisible){
							// An open loot panel is closed by a built release of key 0, the same
							// as letting go of the loot key.
							handleKeyEvent(Singletons.keyConfig.createKeyReleasedEvent(
								(Component)mouseEvent.getSource(),
								mouseEvent.getModifiers(), 0));
						}else if (player.getHealth() > 0 &&
							!cursor.isVisible() &&
							!talentWindowVisible &&
							!castWindowVisible &&
							!lootWindowVisible &&
							!inventoryVisible){
							// Make sure offset values has correct limit (one tile per turn)
							if (mouseX < -1) mouseX = -1;
							else if (mouseX > 1) mouseX = 1;
							if (mouseY < -1) mouseY = -1;
							else if (mouseY > 1) mouseY = 1;

							// With nothing open, right click on the player's own tile enters,
							// unless a dialogue shows; elsewhere it uses toward the neighbouring
							// tile.
							if (mouseX == 0 && mouseY == 0 && !dialogueVisible){
								// Activate target
								processInputState.enter(0, 0);
							}else{
								// Use towards target
								processInputState.use(mouseX, mouseY);
							}
						}
					}
					break;
				// Wheel events are routed like a middle-button release.
				case MouseEvent.MOUSE_WHEEL:
					handleMiddleButtonPressed(mouseEvent);
					break;
				case MouseEvent.MOUSE_RELEASED:
					// Check if left mouse has been released
					if (mouseEvent.getButton() == MouseEvent.BUTTON1){
						// Check if there are any mouse cursors
						MouseCursor mouseCursor = gfx.getMouseCursor();

						// Releasing a dragged inventory item anywhere on this screen sells it in
						// mode 6 or drops it on the floor; a dragged loot item is simply let go.
						if (mouseCursor != gfx.getDefaultCursor() &&
							mouseCursor.getDragObject() != null){
							Object object = mouseCursor.getDragObject();

							if (object instanceof Item){
								Item item = (Item)object;

								if (inventoryAnimation.contains(item)){
									if (inventoryVisible &&
										inventoryAnimation.getMode() == 6){
										sellItem(item, true);
									}else{
										dropItem(item);
									}
								}else if (lootAnimation.contains(item)){
									lootAnimation.clearMouseCursor();
								}
							}
						}

						leftPressed = false;
					}else if (mouseEvent.getButton() == MouseEvent.BUTTON2){
						handleMiddleButtonPressed(mouseEvent);
					}

					break;
				case MouseEvent.MOUSE_MOVED:
					// Steers the cursor to the pointer's tile offset; the cursor's setLocation
					// ignores an axis that would leave its radius. Tooltips are hidden on every
					// move.
					if (cursor.isVisible()){
						cursor.setLocation(mouseX, mouseY);
					}

					Singletons.tooltip.setVisible(false);
					break;
				case MouseEvent.MOUSE_DRAGGED:
					int x = mouseEvent.getX();
					int y = mouseEvent.getY();

					// Drop dragged items when leaving the screen
					if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()){
						// A drag that leaves the screen is cancelled, so the item is not dropped
						// when the button is released outside.
						clearMouseCursors();
					}

					setMouseTickDelay(mouseEvent);
					break;
			}
		}
	}

	// GameAnimation
	private void handleMiddleButtonPressed(MouseEvent mouseEvent)
	{
		// With a cursor shown, the middle button switches an item-picking cursor to inventory mode
		// 9 or cancels through Escape. Otherwise the screen splits into three bands a quarter of
		// minimumWindowWidth each side of the centre: at width 960 in low resolution, x < 240
		// opens talents (key 29), 240 to 719 handles loot and x from 720 opens the inventory (key
		// 21).
		if (cursor.isVisible()){
			if (cursor.type == CAST_CURSOR){
				if (cursor.spell == 4 ||
					cursor.spell == 262144 ||
					cursor.spell == 67108864){
					toggleInventory(9);
					cursor.setVisible(false);
					return;
				}
			}else if (cursor.type == SCROLL_CURSOR){
				if (cursor.item != null && cursor.item instanceof Scroll){
					// Check special scroll effects
					int effect = ((Scroll)cursor.item).getEffect();

					if (effect == 16 ||
						effect == 256){
						toggleInventory(9);
						cursor.setVisible(false);
						return;
					}
				}
			}

			// Send escape key
			handleKeyEvent(new KeyEvent(
				(Component)mouseEvent.getSource(),
				KeyEvent.KEY_PRESSED,
				mouseEvent.getWhen(),
				mouseEvent.getModifiers(),
				KeyEvent.VK_ESCAPE,
				KeyEvent.CHAR_UNDEFINED));
		}else if (mouseEvent.getX() < getWidth() / 2 - minimumWindowWidth / 4){
			// Send talent key (talent window)
			handleKeyEvent(Singletons.keyConfig.createKeyPressedEvent(
				(Component)mouseEvent.getSource(),
				mouseEvent.getModifiers(), 29));
		}else if (mouseEvent.getX() < getWidth() / 2 + minimumWindowWidth / 4){
			// The centre band closes open loot, opens loot when no cast or talent panel is up, and
			// otherwise cancels with Escape.
			if (lootWindowVisible){
				handleKeyEvent(Singletons.keyConfig.createKeyReleasedEvent(
					(Component)mouseEvent.getSource(),
					mouseEvent.getModifiers(), 0));
			}else if (!castWindowVisible && !talentWindowVisible){
				// Send loot key (loot window)
				handleKeyEvent(Singletons.keyConfig.createKeyPressedEvent(
					(Component)mouseEvent.getSource(),
					mouseEvent.getModifiers(), 0));
			}else{
				// Send escape key (cancel talents)
				handleKeyEvent(new KeyEvent(
					(Component)mouseEvent.getSource(),
					KeyEvent.KEY_PRESSED,
					mouseEvent.getWhen(),
					mouseEvent.getModifiers(),
					KeyEvent.VK_ESCAPE,
					KeyEvent.CHAR_UNDEFINED));
			}
		}else{
			// Send use key (inventory window)
			handleKeyEvent(Singletons.keyConfig.createKeyPressedEvent(
				(Component)mouseEvent.getSource(),
				mouseEvent.getModifiers(), 21));
		}
	}

	// GameAnimation
	private void setMouseTickDelay(MouseEvent mouseEvent)
	{
		// Tick delay falls with distance from the centre: 166 inside the centre tile, otherwise
		// 333 minus half the pixel distance, so 300 pixels away gives 333 - 150 = 183 and far
		// clicks repeat faster.
		int dx = Math.abs(mouseEvent.getX() - getWidth() / 2);
		int dy = Math.abs(mouseEvent.getY() - getHeight() / 2);

		if (dx <= ImageDefines.TILE_WIDTH / 2 && dy <= ImageDefines.TILE_HEIGHT / 2){
			gfx.setMouseTickDelay(333 / 2);
		}else{
			int distance = (int)Math.sqrt(dx * dx + dy * dy);
			gfx.setMouseTickDelay(333 - distance / 2);
		}
	}

	// Canvas RECEIVER
	public void handleFocusEvent(FocusEvent focusEvent)
	{
		// Losing focus resets the three modifiers and any drag, because their release events would
		// never arrive here.
		if (focusEvent.getID() == FocusEvent.FOCUS_LOST){
			// Reset all keys
			altPressed = false;
			ctrlPressed = false;
			shiftPressed = false;
			clearMouseCursors();
		}
	}

	// GameAnimation
	public void showCombatText(String text, int worldX, int worldY)
	{
		// Default display time of 1000.
		showCombatText(text, worldX, worldY, 1000);
	}

	// GameAnimation
	public void showCombatText(String text, int worldX, int worldY, int displayTime)
	{
		// Shows text only for tiles within hearing range per SoundDefines, at the top centre of
		// the tile in world pixels: tile (3, 2) with 32-pixel tiles gives (112, 64).
		if (SoundDefines.isWithinHearRange(new Location(worldX, worldY))){
			int x = worldX * ImageDefines.TILE_WIDTH + ImageDefines.TILE_WIDTH / 2;
			int y = worldY * ImageDefines.TILE_HEIGHT;

			for (int i = 0; i < COMBAT_TEXT_ANIMS; i++){
				if (!combatTextAnimations[i].isVisible()){
					combatTextAnimations[i].show(text, x, y, displayTime);
					break;
				}
			}
		}
	}

	// GameAnimation
	private void toggleTalentWindow()
	{
		// Opens or closes the talent panel with one key frame of 150. Opening first closes loot
		// and any cast or inventory panel so only one side panel is up, and moves the action bar
		// into the column; closing makes the panel unclickable and returns the bar. Once tutorial
		// 262144 has been seen, opening shows tutorial 524288.
		if (lootWindowVisible){
			hideLootAnimation();
			Singletons.lootTips.hide();
		}

		if (!talentWindowVisible){
			if (castWindowVisible){
				toggleCastWindow(true);
			}else if (inventoryVisible){
				toggleInventory(0);
			}
		}

		int x1 = getWidth() / 2 - minimumWindowWidth / 2 + horizontalWindowOffset;
		int y = getHeight() - talentWindowAnimation.getHeight() - verticalWindowOffset;

		// Play sound
		if (!talentWindowVisible){
			SoundManager.playManagedSound("sounds/interface/showWindow.wav");
		}else{
			SoundManager.playManagedSound("sounds/interface/hideWindow.wav");
		}

		// Stopping and rebuilding from the panel's current x lets a toggle reverse a slide still
		// in progress without a jump.
		talentWindowMover.stop();
		talentWindowMover.clearKeyFrames();
		talentWindowAnimation.setVisible(true);

		if (talentWindowVisible){
			talentWindowAnimation.setClickable(false);
			talentWindowMover.addKeyFrame(
				new LocationKeyFrame(150L, talentWindowAnimation.getX(),
					y, -talentWindowAnimation.getWidth(), y));
			talentWindowVisible = false;
			talentWindowMover.start();
			hideActionBar();
		}else{
			talentWindowAnimation.setClickable(true);
			talentWindowMover.addKeyFrame(
				new LocationKeyFrame(150L, talentWindowAnimation.getX(),
					y, x1, y));
			talentWindowVisible = true;
			talentWindowMover.start();
			showActionBar();

			if (Singletons.keyConfig.getTutorial(262144)){
				showTutorial(524288);
			}
		}
	}

	// GameAnimation
	private void toggleCastWindow(boolean cancelChanneling)
	{
		// Same scheme as toggleTalentWindow. cancelChanneling true also ends channelling through a
		// wand; false keeps it, which lets the wand path in useItem open the panel to choose the
		// spell.
		if (cancelChanneling && Singletons.player.isChanneling()){
			Singletons.combatLog.println("Action cancelled.");
			Singletons.player.setChanneler(null);
		}

		if (lootWindowVisible){
			hideLootAnimation();
			Singletons.lootTips.hide();
		}

		if (!castWindowVisible){
			if (talentWindowVisible){
				toggleTalentWindow();
			}else if (inventoryVisible){
				toggleInventory(0);
			}
		}

		int x1 = getWidth() / 2 - minimumWindowWidth / 2 + horizontalWindowOffset; 
		int y = getHeight() - castWindowAnimation.getHeight() - verticalWindowOffset;

		// Play sound
		if (!castWindowVisible){
			SoundManager.playManagedSound("sounds/interface/showWindow.wav");
		}else{
			SoundManager.playManagedSound("sounds/interface/hideWindow.wav");
		}

		castWindowMover.stop();
		castWindowMover.clearKeyFrames();
		castWindowAnimation.setVisible(true);

		if (castWindowVisible){
			castWindowAnimation.setClickable(false);
			castWindowMover.addKeyFrame(
				new LocationKeyFrame(150L, castWindowAnimation.getX(),
					y, -castWindowAnimation.getWidth(), y));
			castWindowVisible = false;
			castWindowMover.start();
			hideActionBar();
		}else{
			castWindowAnimation.setClickable(true);
			castWindowMover.addKeyFrame(
				new LocationKeyFrame(150L, castWindowAnimation.getX(),
					y, x1, y));
			castWindowVisible = true;
			castWindowMover.start();
			showActionBar();

			if (Singletons.keyConfig.getTutorial(1048576)){
				showTutorial(2097152);
			}
		}
	}

	// GameAnimation
	private void showActionBar()
	{
		// Slides the action bar from its current x to actionBarLeftOffset inside the centred
		// column, keeping its row.
		actionBarMover.stop();
		actionBarMover.clearKeyFrames();

		int x1 = getWidth() / 2 - minimumWindowWidth / 2 + actionBarLeftOffset;
		int y  = actionBarAnimation.getY();
		actionBarMover.addKeyFrame(
			new LocationKeyFrame(150L, actionBarAnimation.getX(),
				y, x1, y));
		actionBarMover.start();
	}

	// GameAnimation
	private void hideActionBar()
	{
		// Slides the action bar back to x 0 on its current row.
		actionBarMover.stop();
		actionBarMover.clearKeyFrames();

		int x1 = 0;
		int y  = actionBarAnimation.getY();
		actionBarMover.addKeyFrame(
			new LocationKeyFrame(150L, actionBarAnimation.getX(),
				y, x1, y));
		actionBarMover.start();
	}

	// GameAnimation
	private void showLootAnimation()
	{
		// Play sound
		SoundManager.playManagedSound("sounds/interface/showWindow.wav");

		// Show loot animation
		if (inventoryVisible){
			// Leaving inventory mode 7 closes the inventory before loot opens, so identifying and
			// looting never share the screen.
			if (inventoryAnimation.getMode() == 7){
				toggleInventory(0);
			}
		}

		lootWindowVisible = true;
		lootScaler.stop();
		lootScaler.clearKeyFrames();

		// Grows from the current scale, or from 0 if already full, so reopening an open panel
		// replays the grow.
		if (lootAnimation.getScaleX() < 1.0){
			lootScaler.addKeyFrame(
				new ScaleKeyFrame(150L,
					lootAnimation.getScaleX(), 1.0));
		}else{
			lootScaler.addKeyFrame(
				new ScaleKeyFrame(150L,
					0.0, 1.0));
		}

		lootScaler.start();
	}

	// GameAnimation
	private void hideLootAnimation()
	{
		// Play sound
		SoundManager.playManagedSound("sounds/interface/hideWindow.wav");

		// Hide loot animation
		lootWindowVisible = false;
		// Always plays the hide sound and runs the shrink, even if loot was already closed, and
		// forgets lootLocation.
		lootLocation = null;

		lootScaler.stop();
		lootScaler.clearKeyFrames();

		// Shrinks from the current scale, or from 1 if already full, so a half-open panel closes
		// without a jump.
		if (lootAnimation.getScaleX() < 1.0){
			lootScaler.addKeyFrame(
				new ScaleKeyFrame(150L,
					lootAnimation.getScaleX(), 0.0));
		}else{
			lootScaler.addKeyFrame(
				new ScaleKeyFrame(150L,
					1.0, 0.0));
		}

		lootScaler.start();

		// Closing loot ends a shop, so inventory modes 5 and 6 close with it.
		if (inventoryVisible){
			if (inventoryAnimation.getMode() == 5 ||
				inventoryAnimation.getMode() == 6){
				toggleInventory(0);
			}
		}
	}

	// GameAnimation
	public void showLootAnimation(int worldX, int worldY)
	{
		// Public entry for opening loot on another tile, such as a merchant or container;
		// lootLocation must be set before refreshLootAnimation reads it.
		lootLocation = new Location(worldX, worldY);
		refreshLootAnimation();
		showLootAnimation();
		Singletons.lootTips.setItem(lootAnimation.getItem());

		if (!inventoryVisible){
			Singletons.lootTips.show();
		}
	}

	// GameAnimation
	private void refreshLootAnimation()
	{
		// Remove all items from loot animation
		lootAnimation.removeAllItems();

		// Find items at coordinates
		if (lootLocation != null){
			// Check if it's a merchant
			Creature creature = area.getCreature(lootLocation.x, lootLocation.y);

			// Rebuilds the loot panel from the world every time, so each caller refreshes after a
			// change. With lootLocation set it lists a creature's merchandise (and switches to buy
			// mode 5 unless in sell mode 6), else a browsable tile's items, else the ground there;
			// with none, the ground under the player.
			if (creature != null && creature.getMerchandise() != null){
				ItemArray merchandise = creature.getMerchandise();

				for (int i = 0; i < merchandise.getItemCount(); i++){
					lootAnimation.addItem(merchandise.getItem(i), false);
				}

				// Swich to buy mode
				if (inventoryAnimation.getMode() != 6){
					toggleInventory(5);
				}
			}else{
				// Check if browsable tile
				Tile tile = area.getTile(lootLocation.x, lootLocation.y);

				if (tile != null && tile instanceof Browsable &&
					((Browsable)tile).getItemCount() > 0){
					Vector items = ((Browsable)tile).getItems();

					// Items are added from last to first, and from the seventh add on the panel is
					// sorted after each add: with 9 items, indices 8 to 3 are added plainly and 2
					// to 0 sort.
					for (int i = items.size() -1; i >= 0; i--){
						lootAnimation.addItem((Item)items.elementAt(i));

						// Sort items
						if (i < items.size() - 6){
							lootAnimation.sortItems();
						}
					}
				}else{
					// Get items from ground
					Vector items = area.getItems(lootLocation.x, lootLocation.y);

					// Add items to loot window
					for (int i = items.size() -1; i >= 0; i--){
						lootAnimation.addItem((Item)items.elementAt(i));

						// Sort items
						if (i < items.size() - 6){
							lootAnimation.sortItems();
						}
					}
				}
			}
		}else if (Singletons.player != null){
			// Find items on ground
			Player player = Singletons.player;
			Vector items = area.getItems(player.getX(), player.getY());

			// Add items to loot window
			for (int i = 0;i < items.size(); i++){
				// Ground under the player is added first to last, sorting from the seventh item
				// (index above 5) on.
				lootAnimation.addItem((Item)items.elementAt(i));

				// Sort items
				if (i > 5){
					lootAnimation.sortItems();
				}
			}
		}

		// A final sort runs for every source, including merchandise, before the panel is shown.
		lootAnimation.sortItems();
		lootAnimation.setVisible(true);
	}

	// GameAnimation
	public void toggleInventory(int mode)
	{
		// Leaving shop modes 5 or 6 for any other non-zero mode also closes the loot panel.
		if ((inventoryAnimation.getMode() == 5 ||
			inventoryAnimation.getMode() == 6) &&			
			mode != 0 && mode != 5 &&
			mode != 6){
			hideLootAnimation();
		}

		// Any non-zero mode closes the talent or cast panel first; toggles inside those helpers
		// can call back here with mode 0.
		if (mode != 0){
			if (talentWindowVisible){
				toggleTalentWindow();
			}else if (castWindowVisible){
				toggleCastWindow(true);
			}
		}

		int x2 = getWidth() / 2 + minimumWindowWidth / 2 - 
			inventoryAnimation.getWidth() - horizontalWindowOffset;
		int y  = getHeight() - inventoryAnimation.getHeight() - verticalWindowOffset;

		inventoryMover.stop();
		inventoryMover.clearKeyFrames();
		inventoryAnimation.setVisible(true);

		// Switch mode
		if (inventoryVisible){
			// Mode 0 closes an open inventory; asking again for open modes 1, 3 or 4, or for mode
			// 1 while in mode 2, closes it too. Any other mode just switches, with a click sound
			// except for the shop modes.
			boolean equal = false;

			// Toggling the same mode closes the inventory
			if (mode == inventoryAnimation.getMode() &&
				(mode == 1 ||
				mode == 3 ||
				mode == 4)){
				equal = true;
			}

			// Closing resets the mode to 0, which other checks read as no inventory, and loot tips
			// move back to the loot item or hide.
			if (mode == 0 || equal ||
				(mode == 1 &&
				inventoryAnimation.getMode() ==
				2)){
				SoundManager.playManagedSound("sounds/interface/hideWindow.wav");

				inventoryAnimation.setMode(0);
				inventoryMover.addKeyFrame(new LocationKeyFrame(
					150L, inventoryAnimation.getX(),
					y, getWidth(), y));
				inventoryVisible = false;
				inventoryMover.start();

				// Change loot animation back
				if (lootWindowVisible){
					Singletons.lootTips.setItem(lootAnimation.getItem());
				}else{
					Singletons.lootTips.hide();
				}
			}else{
				if (mode != 5 && mode != 6){
					SoundDefines.playDefaultClickSound();
				}

				inventoryAnimation.setMode(mode);
			}
		}else{
			SoundManager.playManagedSound("sounds/interface/showWindow.wav");

			inventoryMover.addKeyFrame(
				new LocationKeyFrame(150L, inventoryAnimation.getX(),
					y, x2, y));
			inventoryAnimation.setMode(mode);
			inventoryVisible = true;
			inventoryMover.start();

			// Show loot tips for the focused window
			if (lootWindowVisible && !(lootAnimation.getScaleX() < 1.0)){
				// A fully scaled loot panel keeps the tips; otherwise they follow the inventory
				// cursor and are shown.
				Singletons.lootTips.setItem(lootAnimation.getItem());
			}else{
				Singletons.lootTips.setItem(inventoryAnimation.getItem());
				Singletons.lootTips.show();
			}

			// Show inventory tutorial
			if (mode == 1){
				showTutorial(512);
			}
		}

		// The shop modes dim the side not in focus to 0.4 opacity: mode 5 dims the inventory, mode
		// 6 the loot panel.
		if (mode == 5){
			inventoryAnimation.setOpacity(0.4);
			lootAnimation.setOpacity(1.0);
			lootAnimation.setTitle(STR_BUY_ITEM);
			Singletons.lootTips.setItem(lootAnimation.getItem());
		}else if (mode == 6){
			inventoryAnimation.setOpacity(1.0);
			lootAnimation.setOpacity(0.4);
			lootAnimation.setTitle(STR_BUY_ITEM);
			Singletons.lootTips.setItem(inventoryAnimation.getItem());
		}else{
			inventoryAnimation.setOpacity(1.0);
			lootAnimation.setOpacity(1.0);
			lootAnimation.setTitle(STR_LOOT_ITEM);
		}
	}

	// GameAnimation
	private void showDialogueAnimation()
	{
		// Bounces in with four key frames: 300 from below the screen to 16 above the rest row, 100
		// down to 8 below it, 50 up to 4 above and 50 to rest. Nothing happens if already shown.
		if (!dialogueVisible){
			// Play sound
			SoundManager.playManagedSound("sounds/interface/showWindow.wav");
	
			dialogueVisible = true;
			dialogueMover.stop();
			dialogueMover.clearKeyFrames();

			int x = (getWidth() - dialogueAnimation.getWidth()) / 2;
			int y = getHeight() - dialogueAnimation.getHeight() - verticalWindowOffset;
			dialogueMover.addKeyFrame(new LocationKeyFrame(
				300L, x, getHeight(), x, y - 16));
			dialogueMover.addKeyFrame(new LocationKeyFrame(
				100L, x, y - 16, x, y + 8));
			dialogueMover.addKeyFrame(new LocationKeyFrame(
				50L, x, y + 8, x, y - 4));
			dialogueMover.addKeyFrame(new LocationKeyFrame(
				50L, x, y - 4, x, y));
			dialogueMover.start();
		}
	}

	// GameAnimation
	private void hideDialogueAnimation()
	{
		// Drops the panel straight down over 150; the ID 4 event in handleMutatorEvent later hides
		// it and returns focus.
		if (dialogueVisible){
			// Play sound
			SoundManager.playManagedSound("sounds/interface/hideWindow.wav");
	
			dialogueVisible = false;
			dialogueMover.stop();
			dialogueMover.clearKeyFrames();

			int x = (getWidth() - dialogueAnimation.getWidth()) / 2;
			int y = getHeight() - dialogueAnimation.getHeight() - verticalWindowOffset;
			dialogueMover.addKeyFrame(new LocationKeyFrame(
				150L, x, y, x, getHeight()));
			dialogueMover.start();
		}
	}

	// GameAnimation
	public void showTutorial(int tutorialIndex)
	{
		// Index 0, or a positive index already marked seen in keyConfig, closes the dialogue
		// instead; negative indices are always shown. If no tutorial is up the panel opens with
		// it; otherwise the dialogue panel receives it to queue.
		if (tutorialIndex == 0 || (tutorialIndex > 0 &&
			Singletons.keyConfig.getTutorial(tutorialIndex))){
			hideDialogueAnimation();
		}else{
			// Hide any other visible animation to show this instead
			if (dialogueAnimation.getTutorial() == 0){
				dialogueAnimation.showTutorial(tutorialIndex);
				showDialogueAnimation();
			}else{
				// Add tutorial in queue
				dialogueAnimation.showTutorial(tutorialIndex);
			}
		}
	}

	// GameAnimation
	public void showDialogue(Creature source)
	{
		// Creatures without a dialogue file are ignored; a request while a conversation shows is
		// passed on to be queued.
		if (source != null && source.getDialogue() != null &&
			source.getDialogue().getFile() != null){
			if (dialogueAnimation.getData() == null){
				dialogueAnimation.showDialogue(source);
				showDialogueAnimation();
			}else{
				// Add topic in queue
				dialogueAnimation.showDialogue(source);
			}
		}
	}

	// GameAnimation
	private void lootItem(Item item)
	{
		Player player = Singletons.player;

		// After a successful loot the panel is rebuilt and the turn ends; with lootLocation set,
		// the panel closes once its source is empty, counting items for an unbroken browsable tile
		// and checking the top item otherwise.
		if (Actions.lootItem(area, player, item, lootLocation)){
			// Refresh screen
			setRepaint(new Rectangle(
				player.getX(), player.getY(), 1, 1));
			refreshLootAnimation();
			processInputState.skip();

			// Hide the loot window once nothing is left
			if (lootLocation != null){
				Tile tile = area.getTile(lootLocation.x, lootLocation.y);

				if (tile != null && tile instanceof Browsable && !tile.isBroken()){
					if (((Browsable)tile).getItemCount() == 0){
						hideLootAnimation();

						if (!inventoryVisible){
							Singletons.lootTips.hide();
						}
					}
				}else{
					if (area.getTopItem(lootLocation.x, lootLocation.y) == null){
						hideLootAnimation();

						if (!inventoryVisible){
							Singletons.lootTips.hide();
						}
					}
				}
			}

			// Show item tutorials
			if (!Singletons.keyConfig.getTutorial(256)){
				// At most one tutorial per loot, in order 256, then 4096 for a thrown weapon, then
				// 2048.
				showTutorial(256);
			}else if(!Singletons.keyConfig.getTutorial(4096) && 
				item instanceof Weapon && ((Weapon)item).isThrown()){
				showTutorial(4096);
			}else if(!Singletons.keyConfig.getTutorial(2048)){
				showTutorial(2048);
			}

		}
	}

	// GameAnimation
	private void equipItem(Item item, boolean equipSecondary)
	{
		// On success the player's tile and the one above are marked for repaint and the turn ends;
		// equipSecondary goes straight to Actions.equipItem.
		Player player = Singletons.player;

		if (Actions.equipItem(area, player, item, equipSecondary)){
			// Refresh screen
			setRepaint(new Rectangle(
				player.getX(), player.getY() -
				1, 1, 2));
			Singletons.lootTips.setItem(inventoryAnimation.getItem());
			processInputState.skip();
		}
	}

	// GameAnimation
	private void unequipItem(Item item)
	{
		// Plain unequip; the ejecting form is reached from inventory event ID 10.
		unequipItem(item, false);
	}

	// GameAnimation
	private void unequipItem(Item item, boolean eject)
	{
		Player player = Singletons.player;

		if (Actions.unequipItem(area, player, item, eject)){
			// Refresh screen
			setRepaint(new Rectangle(
				player.getX(), player.getY() -
				1, 1, 2));
			Singletons.lootTips.setItem(inventoryAnimation.getItem());
			processInputState.skip();
		}
	}

	// GameAnimation
	private void dropItem(Item item)
	{
		// The drag cursor is released first, even if the drop then fails; loot is refreshed so the
		// dropped item shows on the tile.
		inventoryAnimation.clearMouseCursor();
		Player player = Singletons.player;

		if (item != null && Actions.dropItem(area, player, item)){
			// Refresh screen
			setRepaint(new Rectangle(
				player.getX(), player.getY() -
				1, 1, 2));
			Singletons.lootTips.setItem(inventoryAnimation.getItem());

			if (lootWindowVisible){
				refreshLootAnimation();
			}

			processInputState.skip();
		}
	}

	// GameAnimation
	private void dragAndLootItem(Item item)
	{
		// Takes the item from lootLocation, or the player's tile if none, into the inventory slot
		// under the drop point; a drop with no slot ends without effect.
		lootAnimation.clearMouseCursor();
		Player player = Singletons.player;

		if (item != null){
			// Check if location is valid
			Location from = null;

			if (lootLocation != null){
				from = lootLocation;
			}else{
				from = new Location(player.getX(), player.getY());
			}

			Location to = inventoryAnimation.getDragAndDropLocation();

			if (from != null && to != null){
				if (Actions.dragAndLootItem(area, player, item, from, to.x, to.y)){
					inventoryAnimation.setCursorLocation(to.x, to.y);

					// Refresh screen
					setRepaint(new Rectangle(
						player.getX(), player.getY() -
						1, 1, 2));
	
					if (lootWindowVisible){
						refreshLootAnimation();
					}

					processInputState.skip();
				}
			}
		}
	}

	// GameAnimation
	private void throwItem(Item item)
	{
		if (item != null){
			// Check if we have a cursed item
			if (item.isDispellable() && Singletons.player.isEquipped(item)){
				// An equipped dispellable item cannot be thrown; the attempt marks it inspected.
				Singletons.combatLog.println(
					"You can't throw that, it's magically bound to you!");
				SoundDefines.playCantUseSound();
				item.setInspected(true);
			}else{
				// Use throw action
				if (item.isThrowable()){
					// Opens a radius-5 throw cursor holding the item, then closes the inventory
					// and loot so direction keys steer the cursor.
					cursor.setData(THROW_CURSOR, 0, 0, 5, 0, 0, item);
				}else{
					cursor.setData(THROW_CURSOR, 0, 0, 5, 0, 0, item);
				}
	
				SoundDefines.playDefaultClickSound();
				Singletons.combatLog.println("Select a target to throw " +
					item.getPrefixedName(false) + " at and press $7[Enter]$0:");
	
				toggleInventory(0);
	
				if (lootWindowVisible){
					hideLootAnimation();
					Singletons.lootTips.hide();
				}
			}
		}
	}

	// GameAnimation
	private void printYouBuyString(Item item, int price)
	{
		// Stacks over one use the lower-case name, single items the article form; a price of 1
		// reads "a gold coin". Nothing is printed without dialogueSource.
		if (item != null && dialogueSource != null){
			String itemString = item.getTheName(false);

			if (item instanceof Stackable &&
				((Stackable)item).getItemCount() > 1){
				itemString = item.getLowerCaseName();
			}

			String priceString = " for " + price + " gold coins.";

			if (price == 1){
				priceString = " for a gold coin.";
			}

			Singletons.combatLog.println("You buy " + itemString + " from " +
				dialogueSource.getTheName(false) + priceString);
		}
	}

	// GameAnimation
	private void printYouCantAffordString(Item item)
	{
		// Same stack-or-single wording as the buy message, followed by the refusal sound.
		if (item != null){
			if (item instanceof Stackable &&
				((Stackable)item).getItemCount() > 1){
				Singletons.combatLog.println("You can't afford to buy those " +
					item.getLowerCaseName() + ".");
			}else{
				Singletons.combatLog.println("You can't afford to buy " +
					item.getTheName(false) + ".");
			}

			SoundDefines.playCantUseSound();
		}
	}

	// GameAnimation
	private void printDontHaveSpaceString(Item item)
	{
		// Used by buyItem when the inventory has no vacant place for the item.
		if (item != null){
			if (item instanceof Stackable &&
				((Stackable)item).getItemCount() > 1){
				Singletons.combatLog.println("You don't have enough free space for" +
					" those " + item.getLowerCaseName() + ".");
			}else{
				Singletons.combatLog.println("You don't have enough free space for" +
					" " + item.getTheName(false) + ".");
			}

			SoundDefines.playCantUseSound();
		}
	}

	// GameAnimation
	private void printCantPlaceThereString(Item item)
	{
		// Used by dragAndBuyItem when the dropped slot cannot hold the item's size.
		if (item != null){
			if (item instanceof Stackable &&
				((Stackable)item).getItemCount() > 1){
				Singletons.combatLog.println("You can't place those " +
					item.getLowerCaseName() + " there.");
			}else{
				Singletons.combatLog.println("You can't place " +
					item.getTheName(false) + " there.");
			}

			SoundDefines.playCantUseSound();
		}
	}

	// GameAnimation
	private void buyItem(Item item)
	{
		// Needs a seller in dialogueSource. Space is checked before coins, so a full inventory
		// never charges; a purchase removes the price, adds it to statistic 3, takes the item out
		// of merchandise as untradable, identifies it and places it.
		Player player = Singletons.player;

		if (item != null && player != null && dialogueSource != null){
			ItemArray merchandise = dialogueSource.getMerchandise();
			ItemArray playerItems = player.getItemArray();

			if (merchandise != null && playerItems != null && item != null){
				int price = item.getTradeCost();
				// getVacantLocation picks the place; a null result means no room.
				Location location = playerItems.getVacantLocation(item);

				// Check if we have enough gold coins
				if (location != null){
					// removeGoldCoins both tests and takes the price, so a false result leaves
					// coins untouched.
					if (playerItems.removeGoldCoins(price)){

						// Track spent gold coins
						player.incStatistic(3, price);
		
						// Add bought item to player inventory
						SoundDefines.playUseCoinsSound();
						merchandise.removeItem(item);
						merchandise.sortItems();
						item.setTradable(false);
						Magic.identifyItem(player, item);
						playerItems.setItem(item, location.x, location.y);

						// Tell the player what he bought	
						printYouBuyString(item, price);
					}else{
						// Tell player we can't afford the item
						printYouCantAffordString(item);
					}
				}else{
					printDontHaveSpaceString(item);
				}

				// Refresh loot animation to remove the item
				refreshLootAnimation();
				// Whatever the outcome the loot panel is rebuilt and buy mode 5 reasserted, which
				// also refreshes opacity and title.
				toggleInventory(5);
				Singletons.lootTips.setItem(lootAnimation.getItem());
			}
		}
	}

	// GameAnimation
	private void dragAndBuyItem(Item item)
	{
		// Like buyItem, but the item goes to the slot under the drop point, tested with
		// isVacantLocation for its full width and height.
		Player player = Singletons.player;

		if (item != null && player != null && dialogueSource != null){
			ItemArray merchandise = dialogueSource.getMerchandise();
			ItemArray playerItems = player.getItemArray();

			if (merchandise != null && playerItems != null){
				lootAnimation.clearMouseCursor();

				if (item != null){
					int price = item.getTradeCost();

					// Check if location is valid
					Location location = inventoryAnimation.getDragAndDropLocation();

					// The inventory cursor moves to the dropped slot whether or not the player
					// could pay.
					if (location != null && inventoryAnimation.isVacantLocation(
						location.x, location.y, item.getWidth(), item.getHeight())){
						// Check if we have enough gold coins
						if (playerItems.removeGoldCoins(price)){
	
							// Track spent gold coins
							player.incStatistic(3, price);
			
							// Add bought item to player inventory
							SoundDefines.playUseCoinsSound();
							merchandise.removeItem(item);
							merchandise.sortItems();
							item.setTradable(false);
							Magic.identifyItem(player, item);
							playerItems.setItem(item, location.x, location.y);

							// Tell the player what he bought	
							printYouBuyString(item, price);
						}else{
							// Tell player we can't afford the item
							printYouCantAffordString(item);
						}

						inventoryAnimation.setCursorLocation(location.x, location.y);
					}else{
						printCantPlaceThereString(item);
					}

					// Refresh loot animation to remove the item
					refreshLootAnimation();
					// Drag purchases end in mode 6 with tips on the inventory item, unlike buyItem
					// which stays in mode 5.
					toggleInventory(6);
					Singletons.lootTips.setItem(inventoryAnimation.getItem());
				}
			}
		}
	}

	// GameAnimation
	private void sellItem(Item item)
	{
		// Keyboard and Ctrl-click sale; the drag flag only changes which mode follows.
		sellItem(item, false);
	}

	// GameAnimation
	private void sellItem(Item item, boolean dragAndDrop)
	{
		// Checks in order: no duplicate items, a merchant with merchandise, an identified item,
		// room in the merchandise, and a positive trade cost; each failure prints a reason, and
		// the later ones share the refusal sound at the end.
		inventoryAnimation.clearMouseCursor();
		Player player = Singletons.player;

		if (item != null && player != null && dialogueSource != null
			&& dialogueSource.getDialogue() != null){
			if (player.hasDuplicateItems()){
				Singletons.combatLog.println(
					"$1You can't sell anything while you have" +
					" duplicate items.");
				inventoryAnimation.clearMouseCursor();
				SoundDefines.playCantUseSound();
				return;
			}

			ItemArray merchandise = dialogueSource.getMerchandise();

			// Check if we have merchandise
			if (merchandise != null){
				// Check identification
				if (item.isIdentified()){
					// Check if there are space
					if (merchandise.getVacantLocation(item) != null){

						// Check if we should buy
						int value = item.getTradeCost();

						if (value > 0){
							boolean removeAfterSale = false;

							// Temporarily remove item from inventory
							if (player.getItemArray().contains(item)){
								// The item leaves the inventory before the coins are added, so its
								// cells can take the gold; if the gold still does not fit, it is
								// put back.
								player.getItemArray().removeItem(item);
								removeAfterSale = true;
							}

							// Add gold coins to inventory
							if (player.getItemArray().addGoldCoins(value)){
								SoundDefines.playLootCoinsSound();
	
								// Tell the player what he sold
								String itemString = item.getTheName(false);

								if (item instanceof Stackable &&
									((Stackable)item).getItemCount() > 1){
									itemString = item.getLowerCaseName();
								}

								String gold = " and receive " + value + " gold coins.";

								if (value == 1){
									gold = " and receive a gold coin.";
								}

								Singletons.combatLog.println("You sell " + itemString + " to " +
									dialogueSource.getTheName(false) + gold);
	
								// Remove item from equipment
								if (!removeAfterSale){
									// An item not found in the item array is taken from the
									// equipment, and only after payment succeeded.
									player.getEquipment().removeItem(item);
								}

								merchandise.addItem(item);
								merchandise.sortItems();
								item.setTradable(true);
	
								// Refresh loot animation
								refreshLootAnimation();

								// Check if we should switch back to buy mode
								if (dragAndDrop){
									// A drag sale returns to buy mode 5 and releases the drag
									// cursor; a keyboard sale stays in sell mode.
									toggleInventory(5);
									Singletons.lootTips.setItem(lootAnimation.getItem());
									inventoryAnimation.clearMouseCursor();
								}else{
									Singletons.lootTips.setItem(inventoryAnimation.getItem());
								}

								// Check riches challenge
								if (player.getItemArray().getCombinedGoldCoins() >=
									2450){
									// Having 2450 or more combined gold after a sale sets
									// challenge 32768.
									Singletons.keyConfig.setChallenge(32768, true);	
								}

								return;
							}else{
								// Add back removed item
								if (removeAfterSale){
									// Restores the item only if it came from the item array; an
									// equipped item was never removed.
									player.getItemArray().addItem(item, false);
								}

								Singletons.combatLog.println("You don't have" +
									" enough free space to carry all the gold.");
							}
						}else{
							if (item instanceof Stackable &&
								((Stackable)item).getItemCount() > 1){
								Singletons.combatLog.println(dialogueSource.getTheName(true) + " is" +
									" not interested to buy those.");
							}else{
								Singletons.combatLog.println(dialogueSource.getTheName(true) + " is" +
									" not interested to buy that.");
							}
						}
					}else{
						Singletons.combatLog.println(dialogueSource.getTheName(true) +
							" doesn't have free space for that at the moment.");
					}
				}else{
					// Tell the player to identify the item first
					Singletons.combatLog.println(dialogueSource.getTheName(true) +
						" is not interested in unidentified items.");
				}

				// Check if we should switch back to buy mode
				if (dragAndDrop){
					toggleInventory(5);
					Singletons.lootTips.setItem(lootAnimation.getItem());
					inventoryAnimation.clearMouseCursor();
				}

				SoundDefines.playCantUseSound();
			}
		}
	}

	// GameAnimation
	private void identifyItem(Item item)
	{
		// Paid identification by dialogueSource; an identify cost of 0 or less means the item
		// needs none.
		Player player = Singletons.player;

		if (player != null && item != null && dialogueSource != null){
			// Check if item needs identification
			int price = item.getIdentifyCost();

			if (price > 0){
				// Check if we have enough gold coins
				if (player.getItemArray().removeGoldCoins(price)){

					// Track spent gold coins
					player.incStatistic(3, price);

					SoundDefines.playUseCoinsSound();

					// Save the lowercase name of item
					String itemString = item.getLowerCaseName();
					// The lower-case name is taken before identifying, so the message shows the
					// old name and the new one.
					Magic.identifyItem(player, item);
	
					// Tell the player what we identified	
					Singletons.combatLog.println(dialogueSource.getTheName(true) +
						" takes " + price + " gold coins and identifies your " +
						itemString + " as " + item.getPrefixedName(false) + ".");
					Singletons.lootTips.refresh();
					Singletons.client.buttonPressed(556);
				}else{
					// Tell player we can't afford to identify the item
					Singletons.combatLog.println("You can't afford to pay " +
						price + " gold coins to " + dialogueSource.getTheName(false) +
						" for identifying " + item.getTheName(false) + ".");
					SoundDefines.playCantUseSound();
				}
			}else{
				if (item instanceof Stackable &&
					((Stackable)item).getItemCount() > 1){
					Singletons.combatLog.println("Those " +
						item.getLowerCaseName() + " are already identified.");
				}else{
					Singletons.combatLog.println(item.getTheName(true) +
						" is already identified.");
				}

				SoundDefines.playCantUseSound();
			}
		}
	}

	// GameAnimation
	private void useItem(Item item)
	{
		// Scrolls need talent 4096; wands need it or heritage 1048576. Their effect chooses the
		// flow: a radius-8 target cursor, an immediate self-cast, or item picking in mode 9. Other
		// items go through Actions.useItem, close the inventory and end the turn.
		Player player = Singletons.player;

		if (item != null && player != null){
			// Check if the item is a scroll
			if (item instanceof Scroll){
				if (player.isTalentKnown(4096)){
					Scroll scroll = (Scroll)item;
					int effect = scroll.getEffect();
	
					// Check if spell is possible to auto-self cast
					if (Scrolls.canBeCastOnMapTilesOnly(effect) || 
						Scrolls.canBeCastOnAnyTarget(effect)){
						// Target cursors close the inventory so direction keys steer the cursor,
						// and clear the loot tips.
						cursor.setData(SCROLL_CURSOR, 0, 0, 8, 0, 0, item);
						SoundDefines.playDefaultClickSound();
	
						if (Scrolls.canBeCastOnAnyTarget(effect)){
							Singletons.combatLog.println("Select a target or item to cast " +
								"a " + scroll.getName().toLowerCase() + " at and press" +
								" $7[Enter]$0:");	
						}else{
							Singletons.combatLog.println("Select a target to cast " +
								"a " + scroll.getName().toLowerCase() + " at and press" +
								" $7[Enter]$0:");	
						}

						toggleInventory(0);
						Singletons.lootTips.setItem(null);
					}else if (Scrolls.mustBeAutoSelfCast(effect)){
						// Use scroll
						if (Actions.selfCastScroll(area, player, scroll)){
							processInputState.skip();
						}

						toggleInventory(0);
						Singletons.lootTips.setItem(null);
					}else if (Scrolls.mustBeAutoItemCast(effect)){
						SoundDefines.playDefaultClickSound();
						// Item picking sets only the cursor's type and item without showing it, so
						// the direction keys work in inventory mode 9 and castSpellOrItemAtItem
						// later finds the scroll on the cursor.
						cursor.type = SCROLL_CURSOR;
						cursor.item = scroll;
						Singletons.combatLog.println("Select an item to cast" +
							" a " + scroll.getName().toLowerCase() + 
							" on and press $7[Enter]$0:");

						toggleInventory(9);
					}
				}else{
					Singletons.combatLog.println("You can't seem to figure out what" +
						" to do with the scroll.");
					SoundDefines.playCantUseSound();
				}
			}else if (item instanceof Wand){
				// Check if we have caster knowledge
				if (player.isTalentKnown(4096) ||
					Singletons.keyConfig.getHeritage(1048576)){
					Wand wand = (Wand)item;

					// A wand with no charges is refused before its effect is looked at.
					if (wand.getCharges() > 0){
						int effect = wand.getEffect();

						// Check if spell is possible to auto-self cast
						SoundDefines.playDefaultClickSound();

						if (Wands.canBeCastOnMapTilesOnly(effect) || 
							Wands.canBeCastOnAnyTarget(effect)){
							cursor.setData(WAND_CURSOR, 0, 0, 8, 0, 0, item);

							if (Wands.canBeCastOnAnyTarget(effect)){
								Singletons.combatLog.println("Select a target or item to zap" +
									" a " + wand.getName().toLowerCase() + " at and press" +
									" $7[Enter]$0:");	
							}else{
								Singletons.combatLog.println("Select a target to zap" +
									" a " + wand.getName().toLowerCase() + " at and press" +
									" $7[Enter]$0:");	
							}

							toggleInventory(0);
							Singletons.lootTips.setItem(null);
						}else if (Wands.mustBeAutoSelfCast(effect)){
							// Use wand
							if (wand.getEffect() == 4){
								if (player.getKnownSpells().getKnown() > 0){
									Singletons.combatLog.println(
										"Select a spell to channel through the wand.");
									player.setChanneler(wand);
									toggleCastWindow(false);
								}else{
									Singletons.combatLog.println(
										"You can't seem to be able to use that at the moment.");
									SoundDefines.playCantUseSound();
								}
							}else if (wand.getEffect() == 524288){
								// Effect 524288 ends in a conversation: the wand is marked known,
								// handed over as the only item of Illusion.EVIL_GENIE, and the
								// dialogue entry is picked from the player's wish state before
								// showDialogue.
								Singletons.combatLog.println("As you begin to handle " +
									item.getTheName(false) + " you are interrupted.");
								player.setWandKnown(wand.getEffect(), true);
								toggleInventory(0);
								Singletons.lootTips.setItem(null);

								// Show dialogue and carry item
								Illusion.EVIL_GENIE.getItemArray().removeAllItems();
								Illusion.EVIL_GENIE.getItemArray().addItem(item, false);
	
								if (player.hasWishedThrice()){
									Illusion.EVIL_GENIE.getDialogue().setEntry("three_wishes");
								}else if (player.getChallenge(896)){
									Illusion.EVIL_GENIE.getDialogue().setEntry("wait_for_wish");
								}else{
									Illusion.EVIL_GENIE.getDialogue().setEntry("intro");
								}

								showDialogue(Illusion.EVIL_GENIE);	
							}
						}else if (Wands.mustBeAutoItemCast(effect)){
							cursor.type = WAND_CURSOR;
							cursor.item = wand;
							Singletons.combatLog.println("Select an item to zap" +
								" a " + wand.getName().toLowerCase() + " on" +
								" and press $7[Enter]$0:");

							toggleInventory(9);
						}
					}else{
						Singletons.combatLog.println("You can't zap with a" +
							" depleted wand.");
						SoundDefines.playCantUseSound();
					}
				}else{
					Singletons.combatLog.println("You can't seem to figure out what" +
						" to do with the wand.");
					SoundDefines.playCantUseSound();
				}
			}else{
				// Use item
				if (Actions.useItem(area, player, item)){
					// A used-up item clears the tips; otherwise they refresh to show the item's
					// new state.
					Singletons.lootTips.setItem(null);
				}else{
					Singletons.lootTips.refresh();
				}

				if (item instanceof Tome){
					castWindowAnimation.setRepaint(true);
				}

				toggleInventory(0);
				processInputState.skip();
			}
		}
	}

	// GameAnimation
	private void useTalent(int talent, boolean closeTalentWindow)
	{
		// Use radius from Talents.getUseRadius selects the input: above 1 a target cursor or
		// special case, exactly 1 a direction taken by the process state, and talent 2048 also a
		// direction. Energy 0 refuses everything, and impairments close the talent panel without
		// acting.
		Player player = Singletons.player;

		if (player != null && talent > 0){
			// Check if we can use talents
			if (player.isBlinded() || player.isConfused() || player.isPolymorphed()){
				// Inform the player about effect
				if (player.isBlinded()){
					Singletons.combatLog.println("You can't use talents while blinded.");
					SoundDefines.playCantUseSound();
				}else if (player.isConfused()){
					Singletons.combatLog.println("You can't use talents while confused.");
					SoundDefines.playCantUseSound();
				}else if (player.isPolymorphed()){
					Singletons.combatLog.println("You can't use talents while polymorphed.");
					SoundDefines.playCantUseSound();
				}

				// Close talent window
				if (closeTalentWindow){
					toggleTalentWindow();
				}

				return;
			}else if (player.getEnergy() > 0){
				// Talents 32, 4 and 64 are special cased before the general attack cursor; 64
				// opens a charge cursor with the talent's own radius unless snared.
				int radius = Talents.getUseRadius(player, talent);

				// Check if custom effect
				if (radius > 1){
					SoundDefines.playDefaultClickSound();

					if (talent == 32){
						Singletons.combatLog.println("Select a thrown weapon for deadly throw:");
						toggleInventory(8);
						// toggleInventory(8) has already closed the talent panel, so a second
						// toggle would reopen it.
						closeTalentWindow = false;
					}else if (talent == 4){
						Singletons.combatLog.println("Start quick shot by moving:");
						processInputState.setTalent(talent);
					}else if (talent == 64){
						if (Actions.isSnared(area, player)){
							Singletons.combatLog.println("You can't charge while snared.");
							SoundDefines.playCantUseSound();
						}else{
							Singletons.combatLog.println("Select a target to charge at" +
								" and press $7[Enter]$0:");
							cursor.setData(CHARGE_CURSOR, 0, 0, radius, 0, 0, null);
						}
					}else{
						showAttackCursor(talent);
					}

					// Close talent window
					if (closeTalentWindow){
						toggleTalentWindow();
					}
				}else if (radius == 1){
					// The process state holds the talent until a direction arrives.
					SoundDefines.playDefaultClickSound();
					processInputState.setTalent(talent);
					Singletons.combatLog.println("Select a direction to" +
						" use " + Talents.getLowerCaseName(talent) + " at:");

					// Close talent window
					if (closeTalentWindow){
						toggleTalentWindow();
					}
				}else if (talent == 2048){
					// Talent 2048 is handled like a radius 1 talent even when its radius is 0.
					SoundDefines.playDefaultClickSound();
					Singletons.combatLog.println("Select a direction to" +
						" move silently at:");

					// Wait for a direction
					processInputState.setTalent(talent);

					// Close talent window
					if (closeTalentWindow){
						toggleTalentWindow();
					}
				}else if (Talents.isActiveTalent(talent)){
					Singletons.combatLog.println("You can't use that talent" +
						" at the moment.");
					SoundDefines.playCantUseSound();
				}else{
					Singletons.combatLog.println("You can't use passive talents.");
					SoundDefines.playCantUseSound();
				}
			}else{
				Singletons.combatLog.println("You are too tired to" +
					" use talents at the moment.");
				SoundDefines.playCantUseSound();
			}
		}
	}

	// GameAnimation
	private void deadlyThrow(Item item)
	{
		// Only thrown weapons qualify; the throw cursor carries talent 32 so Actions.throwAt gets
		// it when fired.
		if (item != null){
			if (item.isThrowable() && item instanceof Weapon &&
				((Weapon)item).isThrown()){
				cursor.setData(THROW_CURSOR, 0, 0, 5, 32, 0, item);
				SoundDefines.playDefaultClickSound();
				Singletons.combatLog.println("Select a target to throw " +
					item.getPrefixedName(false) + " at and press $7[Enter]$0:");
				toggleInventory(0);
			}else{
				Singletons.combatLog.println("You can't use deadly throw with that.");
				SoundDefines.playCantUseSound();
			}
		}
	}

	// GameAnimation
	private void castSpellOrItemAtItem(Item item)
	{
		// Resolves item picking in mode 9: a scroll is applied to the chosen item and removed from
		// the inventory, an amulet is applied, or cursor.spell is self-cast on the item. The
		// cursor is cleared and the inventory closed either way.
		Player player = Singletons.player;

		if (item != null && player != null){
			// A scroll cannot target itself; that attempt costs nothing.
			if (cursor.item != null){
				if (cursor.item instanceof Scroll){
					if (cursor.item != item){
						// Apply scroll
						Scroll scroll = (Scroll)cursor.item;
						Magic.handleScrollHitOnItem(player, scroll, item);
						player.getItemArray().removeItem(scroll);
						processInputState.skip();
					}else{
						Singletons.combatLog.println("You can't cast a scroll" +
							" on itself, nice try though!");
						SoundDefines.playCantUseSound();
					}
				}else if (cursor.item instanceof Amulet){
					// Apply spell
					Amulet amulet = (Amulet)cursor.item;
					Magic.handleAmuletHitOnItem(area, player, amulet, item);
					processInputState.skip();
				}
			}else if(cursor.spell > 0 &&
				Actions.selfCastOnItem(player, item, cursor.spell)){
				processInputState.skip();
			}

			cursor.clearData();
			toggleInventory(0);
		}
	}

	// GameAnimation
	private void castSpellAt(boolean closeCastWindow)
	{
		// Opens a target cursor for the highlighted spell, or self-casts, after the same
		// impairment checks as selfCastSpell. The cast panel closes at the end without cancelling
		// channelling.
		Player player = Singletons.player;

		if (player != null){
			// Check if we can cast spells
			if (player.isBlinded() || player.isConfused() ||
				(player.isPolymorphed() && !player.isTalentKnown(131072))){
				// Inform the player about effect
				if (player.isBlinded()){
					Singletons.combatLog.println("You can't cast spells while blinded.");
					SoundDefines.playCantUseSound();
				}else if (player.isConfused()){
					Singletons.combatLog.println("You can't cast spells while confused.");
					SoundDefines.playCantUseSound();
				}else if (player.isPolymorphed()){
					Singletons.combatLog.println("You can't cast spells while polymorphed.");
					SoundDefines.playCantUseSound();
				}

				// Close cast window
				if (closeCastWindow){
					toggleCastWindow(true);
				}

				return;
			}

			// School 3 works from the amulet equipped in slot 6, honours its cooldown and is
			// refused while channelling through a wand.
			if (castWindowAnimation.getSchool() ==
				3){
				if (player.isChanneling()){
					Singletons.combatLog.println("You can't channel arcane spells through the wand.");
					SoundDefines.playCantUseSound();
					return;
				}

				// Store spell
				int spell = castWindowAnimation.getArcaneSpell();

				if (spell > 0){
					// Check if equiped
					if (player.getEquippedItem(6) != null){
						// The cursor starts at radius 8 and carries the amulet as its item.
						Amulet arcaneAmulet = (Amulet)player.getEquippedItem(6);

						// Check cooldown
						if (arcaneAmulet.getCooldown() > 0){
							Singletons.combatLog.println("The spell is on a cooldown with " +
								arcaneAmulet.getCooldown() + " turns remaining.");
							SoundDefines.playCantUseSound();
						}else{
							// Check if spell is possible to auto-self cast
							if (Amulets.canBeCastOnMapTilesOnly(spell) ||
								Amulets.canBeCastOnAnyTarget(spell)){
								cursor.setData(AMULET_CURSOR, 0, 0, 8, 0, 0, arcaneAmulet);

								if (Amulets.canBeCastOnAnyTarget(spell)){
									Singletons.combatLog.println("Select a target or item to cast " +
										Amulets.getLowerCaseSpellName(spell) + " at" +
										" and press $7[Enter]$0:");	
								}else{
									Singletons.combatLog.println("Select a target to cast " +
										Amulets.getLowerCaseSpellName(spell) + " at" +
										" and press $7[Enter]$0:");	
								}

								SoundDefines.playDefaultClickSound();
							}else if (Amulets.mustBeAutoSelfCast(spell)){
								// Cast spell
								if (Actions.selfCastAmulet(area, player, arcaneAmulet)){
									processInputState.skip();
								}
							}else if (Amulets.mustBeAutoItemCast(spell)){
								SoundDefines.playDefaultClickSound();
								cursor.type = AMULET_CURSOR;
								cursor.item = arcaneAmulet;
								Singletons.combatLog.println("Select an item to cast " +
									Amulets.getLowerCaseSpellName(spell) + 
									" on and press $7[Enter]$0:");

								// Keep the cast window state while choosing an item
								toggleInventory(9);
								// toggleInventory(9) has already closed the cast panel, so closing
								// it again would reopen it.
								closeCastWindow = false;
							}
						}
					}
				}
			}else{
				// Store spell
				int spell = castWindowAnimation.getSpell();

				if (spell > 0){
					// Check if spell is possible to auto-self cast
					if (Spells.canBeCastOnMapTilesOnly(spell) ||
						Spells.canBeCastOnAnyTarget(spell)){
						// Spell 67108864 needs a Soul Gem in the inventory before its cursor
						// opens.
						if (spell == 67108864 &&
							!Singletons.player.getItemArray().contains("Soul Gem")){
							Singletons.combatLog.println("You can't cast release soul" +
								" without a soul gem.");
							SoundDefines.playCantUseSound();
						}else{
							// Radius comes from the player's cast radius, and the spell travels on
							// the cursor for the hostility check in setData.
							cursor.setData(CAST_CURSOR, 0, 0,
								Singletons.player.getCastRadius(), 0, spell, null);

							if (Spells.canBeCastOnAnyTarget(spell)){
								Singletons.combatLog.println("Select a target or item" +
									" to cast " + Spells.getLowerCaseName(spell) + " at and" +
									" press $7[Enter]$0:");	
							}else{
								Singletons.combatLog.println("Select a target to cast " +
									Spells.getLowerCaseName(spell) + " at and press" +
									" $7[Enter]$0:");	
							}

							SoundDefines.playDefaultClickSound();
						}
					}else if (Spells.mustBeAutoSelfCast(spell) ||
								Spells.mustBeAutoItemCast(spell)){
					}
				}
			}
		}

		// Also reached after the impairment-free paths, so the panel closes even when the spell
		// could not be cast.
		if (closeCastWindow){
			toggleCastWindow(false);
		}
	}

	// GameAnimation
	private void selfCastSpell(boolean closeCastWindow)
	{
		// Casts the highlighted spell on the player without a cursor; school 3 uses the amulet in
		// slot 6. Impairments close the panel and return.
		Player player = Singletons.player;

		if (player != null){
			// Check if we can cast spells
			if (player.isBlinded() || player.isConfused() ||
				(player.isPolymorphed() && !player.isTalentKnown(131072))){
				// Inform the player about effect
				if (player.isBlinded()){
					Singletons.combatLog.println("You can't cast spells while blinded.");
					SoundDefines.playCantUseSound();
				}else if (player.isConfused()){
					Singletons.combatLog.println("You can't cast spells while confused.");
					SoundDefines.playCantUseSound();
				}else if (player.isPolymorphed()){
					Singletons.combatLog.println("You can't cast spells while polymorphed.");
					SoundDefines.playCantUseSound();
				}

				// Close cast window
				if (closeCastWindow){
					toggleCastWindow(true);
				}

				return;
			}


			// The amulet path has no cooldown check here; Actions.selfCastAmulet gets the amulet
			// as is.
			if (castWindowAnimation.getSchool() ==
				3){
				// Store spell
				int spell = castWindowAnimation.getArcaneSpell();

				if (spell > 0){
					// Check if equiped
					if (player.getEquippedItem(6) != null){
						Amulet arcaneAmulet = (Amulet)player.getEquippedItem(6);

						// Cast spell
						if (spell > 0 && Actions.selfCastAmulet(
							area, player, arcaneAmulet)){
							processInputState.skip();
						}
					}
				}
			}else{
				// Store spell
				int spell = castWindowAnimation.getSpell();

				// Cast spell
				if (spell > 0 && Actions.selfCast(area, player, spell)){
					processInputState.skip();
				}
			}

			if (closeCastWindow){
				toggleCastWindow(false);
			}
		}
	}

	// GameAnimation
	private void showAttackCursor(int talent)
	{
		// The player's attack radius picks the mode: 2 a melee cursor, 8 a shoot cursor unless the
		// main-hand weapon is slowed, 5 throws the main-hand item, and any other radius does
		// nothing. Talents 1, 2 and 8 only change the prompt; the talent travels on the cursor to
		// Actions.
		int radius = Singletons.player.getAttackRadius(true);

		if (radius == 2){
			// Show attack cursor
			Singletons.combatLog.println("Select a target to" +
				" attack at and press $7[Enter]$0:");
			cursor.setData(ATTACK_CURSOR, 0, 0, radius, talent, 0, null);
		}else if (radius == 8){
			// Check if the weapon needs rearming
			if (((Weapon)Singletons.player.getMainHandItem()).isSlowed()){
				// A slowed ranged weapon must be rearmed before a shoot cursor can open.
				Singletons.combatLog.println("You can't shoot with that" +
					" before rearming.");
				SoundDefines.playCantUseSound();
			}else{
				// Show individual shoot cursor
				String string = "shoot";

				if (talent == 1){
					string = "shoot aimed shot";
				}else if (talent == 2){
					string = "shoot multi shot";
				}else if (talent == 8){
					string = "shoot steady shot";
				}

				Singletons.combatLog.println("Select a target to" +
					" " + string +" at and press $7[Enter]$0:");
				cursor.setData(SHOOT_CURSOR, 0, 0, radius, talent, 0, null);
			}
		}else if (radius == 5){
			// Throw the wielded weapon
			throwItem(Singletons.player.getMainHandItem());
		}
	}

	// GameAnimation
	private void finishCursorAction()
	{
		Player player = Singletons.player;

		// Stores the aimed tile as lastTarget, so the next cursor of any type starts there, then
		// runs the action for the cursor type. The cursor is cleared afterwards in every case,
		// including a failed action.
		if (player != null && cursor.isVisible()){
			// Set last target
			cursor.lastTarget = new Target(
				area, cursor.getAbsoluteX(), cursor.getAbsoluteY());

			// Actions that start an animation (charge, shoot, throw, cast, scroll, amulet, wand)
			// leave the turn to handleAnimationEvent; without an animation source they skip right
			// away.
			switch (cursor.type){
				case ATTACK_CURSOR:
					if (player.getX() == cursor.getAbsoluteX() &&
						player.getY() == cursor.getAbsoluteY()){
						Singletons.combatLog.println("You can't attack yourself.");
						SoundDefines.playCantUseSound();
					}else{
						// Attack
						if (Actions.attackAt(area, player,
							cursor.getAbsoluteX(),
							cursor.getAbsoluteY(), cursor.talent)){
							processInputState.skip();
						}else{
							// Play sound
							Singletons.combatLog.println("You can't attack empty spaces.");
							SoundDefines.playCantUseSound();
						}
					}
					break;
				case CHARGE_CURSOR:
					// Charge
					if (Actions.chargeAt(area, player, cursor.getAbsoluteX(),
						cursor.getAbsoluteY())){
						// A charge with a move source marks the player's two tiles for repaint
						// before the animation starts.
						if (moveAnimation.getSource() != null){
							setRepaint(new Rectangle(
								player.getX(), player.getY() -
								1, 1, 2));
							startChargeAnimation();
						}else{
							processInputState.skip();
						}
					}
					break;
				case SHOOT_CURSOR:
					// Shoot
					if (Actions.shootAt(area, player, cursor.getAbsoluteX(),
						cursor.getAbsoluteY(), cursor.talent)){
						if (shootAnimations[0].getSource() != null){
							setRepaint(new Rectangle(
								player.getX(), player.getY() -
								1, 1, 2));
							startShootAnimation();
						}else{
							processInputState.skip();
						}
					}
					break;
				case THROW_CURSOR:
					// Check if we are throwing at ourself
					if (player.getX() == cursor.getAbsoluteX() &&
						player.getY() == cursor.getAbsoluteY()){
						// Throwing at the player's own tile drops the item instead.
						dropItem(cursor.item);
					}else if (Actions.throwAt(area, player, cursor.getAbsoluteX(),
						cursor.getAbsoluteY(), cursor.item, cursor.talent)){
						if (throwAnimation.getSource() != null){
							setRepaint(new Rectangle(
								player.getX(), player.getY() -
								1, 1, 2));
							startThrowAnimation();
						}else{
							setRepaint(new Rectangle(
								player.getX(), player.getY() -
								1, 1, 2));
							processInputState.skip();
						}
					}

					break;
				case CAST_CURSOR:
					// Check if we are casting at ourself
					if (player.getX() == cursor.getAbsoluteX() &&
						player.getY() == cursor.getAbsoluteY()){
						// On the player's own tile a cast cursor becomes a self-cast; elsewhere
						// the spell is read from the cast panel, not from cursor.spell.
						selfCastSpell(false);
					}else if (Actions.castSpellAt(area, player,
						cursor.getAbsoluteX(), cursor.getAbsoluteY(),
						castWindowAnimation.getSpell())){
						if (castAnimation.getSource() != null){
							startCastAnimation();
						}else{
							processInputState.skip();
						}
					}
					break;
				case LOOK_CURSOR:
					// Look at target
					Actions.lookAt(area, cursor.getAbsoluteX(),
						cursor.getAbsoluteY());
					// Looking always ends the action with a skip.
					processInputState.skip();
					break;
				case SCROLL_CURSOR:
					// Check if we are casting on ourself
					if (player.getX() == cursor.getAbsoluteX() &&
						player.getY() == cursor.getAbsoluteY()){
						if (Actions.selfCastScroll(
							area, player, (Scroll)cursor.item)){
							processInputState.skip();
						}
					}else{
						if (Actions.castScrollAt(area, player, (Scroll)cursor.item,
							cursor.getAbsoluteX(),cursor.getAbsoluteY())){
							if (castAnimation.getSource() != null){
								startCastAnimation();
							}else{
								processInputState.skip();
							}
						}
					}

					break;
				case AMULET_CURSOR:
					// Check if we are casting on ourself
					if (player.getX() == cursor.getAbsoluteX() &&
						player.getY() == cursor.getAbsoluteY()){
						selfCastSpell(false);
					}else{
						if (Actions.castAmuletAt(area, player, (Amulet)cursor.item,
							cursor.getAbsoluteX(),cursor.getAbsoluteY())){
							if (castAnimation.getSource() != null){
								startCastAnimation();
							}else{
								processInputState.skip();
							}
						}
					}

					break;
				case WAND_CURSOR:
					// Zap wand at target
					if (Actions.zapWandAt(area, player, (Wand)cursor.item,
						cursor.getAbsoluteX(),cursor.getAbsoluteY())){
						if (castAnimation.getSource() != null){
							startCastAnimation();
						}else{
							processInputState.skip();
						}
					}

					break;
				case FOCUS_CURSOR:
					// Focus friends on target
					if (Actions.focusAt(area, player,
						cursor.getAbsoluteX(), cursor.getAbsoluteY())){
						processInputState.skip();
					}

					break;
			}

			// Clear cursor data
			cursor.clearData();
		}
	}

	// Inner class
	private class TargetingCursor
	{
		/**
		 * Image of the targeting cursor with three frames: 0 for no creature, or one that is
		 * invisible or neither friend nor enemy, 1 for a friend or the player, 2 for an enemy.
		 */
		private ImageAnimation image;
		private Location location;
		/**
		 * Survives clearData so the next setData can aim at it again; cleared only by setArea and
		 * clearCursor.
		 */
		private Target lastTarget;
		/**
		 * Largest offset on each axis; setLocation ignores a move past it.
		 */
		private int radius;
		private int talent;
		private int spell;
		/**
		 * One of the cursor type constants, or 0 when cleared.
		 */
		private int type;
		/**
		 * Item the action uses, such as the thrown item, scroll, amulet or wand.
		 */
		private Item item;

		// TargetingCursor constructor
		public TargetingCursor()
			throws Exception
		{
			super();
			// A strip of 3 frames by 1 row, chosen per creature in setLocation.
			image = new ImageAnimation(
				ImageDefines.getImagePath("interface/targetingCursor.png"), 0, 0, 3, 1);
			location = new Location(0, 0);
			radius = 0;
			talent = 0;
			type = 0;
			// The image is a child of the game screen, so it is drawn with it; only setVisible on
			// this cursor shows it.
			GameAnimation.this.addChild(image);
		}

		// TargetingCursor
		public int getAbsoluteX()
		{
			// Offsets are relative to the player; without a player the result is -1.
			if (Singletons.player != null){
				return location.x + Singletons.player.getX();
			}

			return -1;
		}

		// TargetingCursor
		public int getAbsoluteY()
		{
			if (Singletons.player != null){
				return location.y + Singletons.player.getY();
			}

			return -1;
		}

		// TargetingCursor
		public boolean isVisible()
		{
			// Visibility is the image's own, so hiding the image hides the cursor for all checks.
			return image.isVisible();
		}

		// TargetingCursor
		public void setLocation(int x, int y)
		{
			// Check if we are inside radius
			if (Math.abs(x) <= radius) location.x = x;
			// Each axis moves only if it stays within radius: with radius 5, a move to (6, 2)
			// keeps the old x but takes y 2.
			if (Math.abs(y) <= radius) location.y = y;

			// Places the image so it centres on the tile at that offset from the screen centre.
			image.setLocation(
				GameAnimation.this.getWidth() / 2 - image.getWidth() / 2 +
				location.x * ImageDefines.TILE_WIDTH,
				GameAnimation.this.getHeight() / 2 - image.getWidth() / 2 +
				location.y * ImageDefines.TILE_HEIGHT);
			Player player = Singletons.player;

			// Check character on coordinates
			if (player != null){
				Creature creature = GameAnimation.this.area.getCreature(
					player.getX() + location.x,
					player.getY() + location.y);

				// The creature on the aimed tile picks the frame; with no player the frame stays
				// unchanged.
				if (creature == null || creature.isInvisible()){
					image.setImageIndex(0);
				}else if (creature.isFriend(player) ||
					creature == player){
					image.setImageIndex(1);
				}else if (creature.isEnemy(player)){
					image.setImageIndex(2);
				}else{
					image.setImageIndex(0);
				}
			}
		}

		// TargetingCursor
		public void setData(int type, int dx, int dy, int radius, int talent, int spell, Item item)
		{
			// Stores the action, then aims: zero offsets mean auto-aim, first at lastTarget if it
			// can still be targeted with this radius and spell, then at the nearest creature.
			Player player = Singletons.player;
			this.type = type;
			this.radius = radius;
			this.talent = talent;
			this.spell = spell;
			this.item = item;

			if (dx == 0 && dy == 0){
				if (lastTarget != null && lastTarget.canBeTargeted(
					GameAnimation.this.area, player, radius, spell)){
					dx = lastTarget.getX() - player.getX();
					dy = lastTarget.getY() - player.getY();
				}else{
					// The nearest creature is searched within radius + 1, must pass the hostility
					// test for cast and scroll cursors, and is taken only if within radius on both
					// axes; otherwise the cursor starts on the player.
					Creature creature = GameAnimation.this.area.getNearestPlayerTarget(radius + 1);

					// Check if creature is hostile against spell
					if (creature != null && (type != CAST_CURSOR ||
						Spells.isHostileAgainst(spell, creature)) &&
						(type != SCROLL_CURSOR || Scrolls.isHostileAgainst(
						((Scroll)item).getEffect(), creature))){
						int distanceX = Math.abs(creature.getX() - player.getX());
						int distanceY = Math.abs(creature.getY() - player.getY());

						if (distanceX <= radius && distanceY <= radius){
							dx = creature.getX() - player.getX();
							dy = creature.getY() - player.getY();
						}
					}
				}
			}

			// setLocation runs after radius is stored, so the start offset is clipped to the new
			// radius.
			setLocation(dx, dy);
			setVisible(true);
		}

		// TargetingCursor
		public void clearData()
		{
			type = 0;
			// The offset is reset while the old radius still holds, then the rest is zeroed and
			// the image hidden; lastTarget is kept.
			setLocation(0, 0);
			radius = 0;
			talent = 0;
			spell = 0;
			item = null;
			setVisible(false);
		}

		// TargetingCursor
		public void setVisible(boolean visible)
		{
			// Only the image is toggled; the stored action stays, which lets item picking hide the
			// cursor and still use cursor.item.
			image.setVisible(visible);
		}

		// TargetingCursor
		public void move(int dx, int dy)
		{
			// Moves by one step from the current offset; moves beyond radius are ignored per axis.
			setLocation(location.x + dx, location.y + dy);
		}
	}
}
