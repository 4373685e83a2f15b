/*
 * Drives a small dungeon through DungeonFixture the way a player would, and checks the game log
 * and the game state after each action. The fixture is built once for the class and shared by
 * every test. Before each test, room() asks it for a fresh 7×7 arena and resets the hero. Tests
 * send keys with d.key, change game objects inside d.run, place tiles and monsters with d.tile and
 * d.monster at offsets from the hero, and then assert on d.logged or on the objects. The last two
 * tests skip the keyboard: they call Dice, Combat and Area directly to check rolls, hits, sight
 * and paths.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.Animation;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Door;
import libs.epixx.rogue.dungeons.Grave;
import libs.epixx.rogue.dungeons.Lever;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Storage;
import libs.epixx.rogue.dungeons.Torch;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.logic.Combat;
import libs.epixx.rogue.logic.Dice;

/** Playing in the dungeon: moving, melee, bashing and pushing, and Ctrl+direction uses. */
public class DungeonMoveTest {
	/**
	 * Created in start and closed in stop, so every test uses the same game; a test that opens a
	 * window closes it with Escape before it ends.
	 */
	private static DungeonFixture d;
	private Area area;
	private Player hero;

	@BeforeClass
	public static void start() throws Exception {
		d = new DungeonFixture();
	}

	@AfterClass
	public static void stop() throws Exception {
		d.close();
	}

	@Before
	public void room() throws Exception {
		// The arena's floor runs from 1 to 7 on each axis, with walls at 0 and 8; the torch and
		// digger tests rely on this when they place the hero at x 1 or x 7.
		area = d.arena(7, 7);
		hero = d.hero();
		d.run(() -> {
			// Strength 8 gives the strength modifier of 1 that the dice test asserts.
			hero.setStrength(8);
			hero.setAgility(8);
			hero.setStamina(20); // a rat bite must not end the test
			// Heals by the full maximum so a hero hurt in an earlier test starts whole.
			hero.adjustHealth(hero.getMaxHealth(), null);
			hero.setHunger(1799); // hunger would weaken the hero
			hero.setThirst(1799);
			// Always removes index 0 until the count reaches zero, because each removal shifts the
			// rest down.
			while (hero.getEffects().getEffectCount() > 0) // the rat's fever would carry over
				hero.getEffects().removeEffect(0);
		});
	}

	/**
	 * Called before each bash, push or dig try so that a loop of up to 40 tries is not stalled by
	 * the energy the previous try used.
	 */
	private void rested() throws Exception {
		d.run(() -> hero.adjustEnergy(hero.getMaxEnergy()));
	}

	@Test
	public void movesWithTheNumberPadAndTheArrowsAndKicksWalls() throws Exception {
		// Example: from x 4, Home takes the hero to 3, two left presses take it to 2 and 1, and
		// the third press meets the wall at 0, which is the kick being logged.
		int x = hero.getX(), y = hero.getY();
		d.key(VK_NUMPAD8);
		assertEquals(y - 1, hero.getY());
		d.key(VK_DOWN);
		d.key(VK_HOME);
		assertEquals(x - 1, hero.getX());
		assertEquals(y - 1, hero.getY());
		for (int i = 0; i < 3; i++)
			d.key(VK_NUMPAD4);
		assertEquals(1, hero.getX());
		assertTrue(d.lines(), d.logged("You kick the wall and remember that right-click uses things."));
	}

	@Test
	public void bumpingAMonsterAttacksItAndTheKillGivesExperience() throws Exception {
		// The rat starts two tiles to the right, so it has to close in during the waited turn
		// before a bump can reach it.
		Creature rat = d.monster("Giant rat", 2, 0);
		d.key(VK_NUMPAD5); // the rat takes its turn and comes at the hero
		// After the assertion, dx and dy are each -1, 0 or 1, which keeps them valid as indexes
		// into keys below.
		int dx = rat.getX() - hero.getX(), dy = rat.getY() - hero.getY();
		assertTrue("rat at " + dx + "," + dy, Math.abs(dx) <= 1 && Math.abs(dy) <= 1);
		int experience = hero.getExperience();
		d.run(() -> {
			// Adding 1 minus the current health leaves the rat at exactly 1, so the first blow
			// that lands kills it.
			rat.adjustHealth(1 - rat.getHealth(), null);
			rat.getEffects().addStatusEffect(Effects.PARALYSED, 5, 0, null); // a critical bite would confuse the hero
		});
		// Rows are dy+1 and columns are dx+1, so each key points from the hero toward the rat. For
		// example, dx 1 and dy -1 pick keys[0][2], Page Up, which is up-right; the middle 0 is
		// never used because the rat cannot share the hero's tile.
		int[][] keys = { { VK_HOME, VK_UP, VK_PAGE_UP }, { VK_LEFT, 0, VK_RIGHT }, { VK_END, VK_DOWN, VK_PAGE_DOWN } };
		// The paralysed rat stays where it is, so the direction worked out once stays right for
		// all 40 tries.
		for (int i = 0; i < 40 && !rat.isDead(); i++)
			d.key(keys[dy + 1][dx + 1]);
		assertTrue(rat.isDead());
		assertTrue(d.lines(), d.logged("hit a giant rat with a"));
		assertTrue(d.lines(), d.logged("Giant rat dies."));
		// A giant rat is worth exactly 5 experience.
		assertEquals(experience + 5, hero.getExperience());
	}

	@Test
	public void bumpingBashesDoorsAndPushesBoulders() throws Exception {
		// The door sits directly above the hero, so each Up press bumps it, and each bump is a
		// kick until the door breaks.
		Door door = d.tile(new Door(Door.WOODEN_DOOR_0), 0, -1);
		for (int i = 0; i < 40 && !door.isBroken(); i++) {
			rested();
			d.key(VK_UP);
		}
		assertTrue(d.lines(), d.logged("You kick the door and it cracks wide open."));
		Boulder boulder = d.tile(new Boulder(), 1, 0);
		int x = hero.getX();
		// The loop ends as soon as the hero's x changes, which happens on the bump where the
		// boulder gives way.
		for (int i = 0; i < 40 && hero.getX() == x; i++) {
			rested();
			d.key(VK_RIGHT);
		}
		assertTrue(d.lines(), d.logged("You push the boulder."));
		// The boulder moves one tile ahead of the hero, so it ends up at x+2 while the hero stands
		// at x+1.
		assertEquals(x + 2, boulder.getX());
	}

	@Test
	public void bumpingAFriendSwapsPlacesAndKnownPeopleAreSpared() throws Exception {
		Creature dog = d.monster("Dog", 1, 0);
		// Making the dog a friend turns the bump into a swap of places instead of an attack.
		d.run(() -> hero.addFriend(dog));
		int x = hero.getX();
		d.key(VK_RIGHT);
		assertTrue(d.lines(), d.logged("You swap places with the dog."));
		assertEquals(x + 1, hero.getX());

		// The fighter is placed relative to the hero's new tile after the swap, so Down bumps into
		// it.
		Creature fighter = d.monster("Fighter", 0, 1);
		d.run(() -> {
			fighter.setFaceCover(false); // not a bandit
			fighter.setHostile(false);
			fighter.setKnown(true);
		});
		d.key(VK_DOWN);
		assertTrue(d.lines(), d.logged("You can't attack people you know before talking to them."));
		// Full health shows that the bump did not attack the fighter.
		assertEquals(fighter.getMaxHealth(), fighter.getHealth());
	}

	@Test
	public void ctrlDirectionOpensClosesAndPicksLocksCranksLeversAndLightsTorches() throws Exception {
		Door door = d.tile(new Door(Door.WOODEN_DOOR_0), 0, -1);
		// The two-key form holds Control with the direction, which uses the tile there instead of
		// bumping it.
		d.key(VK_CONTROL, VK_UP);
		assertFalse(door.isClosed());
		d.key(VK_CONTROL, VK_UP);
		assertTrue(door.isClosed());
		assertTrue(d.lines(), d.logged("You open the door.") && d.logged("You close the door."));

		Door locked = d.tile(new Door(Door.WOODEN_DOOR_0), 0, 1);
		d.run(() -> locked.setLocked(true));
		// The first try is expected to log the locked message, and later tries repeat until a lock
		// pick succeeds.
		for (int i = 0; i < 40 && locked.isLocked(); i++)
			d.key(VK_CONTROL, VK_DOWN);
		assertTrue(d.lines(), d.logged("You try to open the door but it seems to be locked."));
		assertTrue(d.lines(), d.logged("You successfully pick the lock."));

		d.tile(new Lever(), 1, 0);
		d.key(VK_CONTROL, VK_RIGHT);
		assertTrue(d.lines(), d.logged("You crank the lever."));

		// Tile 1,4 lies against the west wall, so the torch can go into the wall tile at 0,4 with
		// its light on the floor beside it.
		d.run(() -> hero.setLocation(1, 4));
		Torch torch = new Torch(3);
		d.run(() -> {
			area.addTile(torch, 0, 4);
			area.addTile(torch.getLight(), 1, 4);
		});
		d.key(VK_CONTROL, VK_LEFT);
		assertTrue(d.lines(), d.logged("You light the wall torch."));
		// Lighting the torch is shown by its light gaining a radius above zero.
		assertTrue(torch.getLight().getLightRadius() > 0);
	}

	@Test
	public void ctrlDirectionDisarmsTrapsReadsGravesAndBrowsesStorage() throws Exception {
		Trap trap = d.tile(new Trap(Trap.SPIKE_TRAP), 0, -1);
		int x = hero.getX(), y = hero.getY();
		d.run(() -> {
			trap.setHidden(false);
			hero.setAgility(12); // 58 % a try against the spike trap's 12
		});
		// A disarmed trap leaves its tile, so the loop stops once the tile above no longer holds
		// the trap.
		for (int i = 0; i < 40 && area.getTile(x, y - 1) == trap; i++) {
			d.run(() -> hero.setLocation(x, y)); // a fumble steps onto the trap
			d.key(VK_CONTROL, VK_UP);
		}
		assertTrue(d.lines(), d.logged("You disarm the spike trap."));
		// Disarming removes the tile outright instead of swapping in another one.
		assertNull(area.getTile(x, y - 1));
		// Puts the hero back on the start tile, so the grave and the bookcase sit at the intended
		// offsets.
		d.run(() -> hero.setLocation(x, y));

		d.tile(new Grave(), 0, 1);
		d.key(VK_CONTROL, VK_DOWN);
		// Only the fixed start of the inscription is checked; the name that follows it is not.
		assertTrue(d.lines(), d.logged("Here lies "));

		d.tile(new Storage(Storage.BOOKCASE), 1, 0);
		d.key(VK_CONTROL, VK_RIGHT);
		assertTrue(d.lines(), d.logged("You browse through the contents of the bookcase."));
		// Browsing hands focus to the loot window, and Escape then closes it before the test ends.
		assertTrue(d.game.isLootWindowFocused());
		d.key(VK_ESCAPE);
	}

	@Test
	public void ctrlDirectionTalksToPeopleInTheirDialogue() throws Exception {
		Creature fighter = d.monster("Fighter", 1, 0);
		d.run(() -> {
			fighter.setFaceCover(false);
			fighter.setHostile(false);
		});
		d.key(VK_CONTROL, VK_RIGHT);
		assertTrue(d.game.isDialogueVisible());
		// The first dialogue choice makes the fighter known and moves the dialogue to its "about"
		// entry.
		d.key(VK_1); // "Who are you?"
		assertTrue(fighter.isKnown());
		assertEquals("about", fighter.getDialogue().getEntry());
		d.key(VK_ESCAPE);
		assertFalse(d.game.isDialogueVisible());
		Animation window = (Animation) ClientFixture.field(d.game, "dialogueAnimation");
		d.app.waitFor(() -> !window.isVisible(), "the dialogue to slide away"); // keys go to it till then

		// A hostile animal gets a log line instead of a dialogue; the rat is taken out of the area
		// afterwards.
		Creature rat = d.monster("Giant rat", -1, 0);
		d.key(VK_CONTROL, VK_LEFT);
		assertTrue(d.lines(), d.logged("The giant rat is not interested in what you have to say."));
		assertFalse(d.game.isDialogueVisible());
		d.run(() -> area.removeCreature(rat));
	}

	@Test
	public void ctrlDirectionDigsWallsWithADigger() throws Exception {
		Item digger = d.give("Digger");
		// E opens the backpack and Enter equips the selected item, which here is the only one
		// given.
		d.key(VK_E);
		d.key(VK_ENTER);
		d.key(VK_ESCAPE); // closes the backpack
		assertSame(digger, hero.getMainHandItem());
		d.run(() -> {
			// This is the east edge of the floor, so Ctrl+Right targets the wall at 8,4.
			hero.setLocation(7, 4);
			hero.setStrength(14); // 42 % a try against the wall's 15
		});
		// The loop ends when 8,4 becomes floor-like, and the next assertion checks that the dig
		// left a boulder there.
		for (int i = 0; i < 40 && !area.isFloor(8, 4); i++) {
			rested();
			d.run(() -> digger.setDamaged(false)); // digging wears the digger out
			d.key(VK_CONTROL, VK_RIGHT);
		}
		assertTrue(d.lines(), d.logged("You dig a wall until it breaks into a boulder."));
		assertTrue(area.getTile(8, 4) instanceof Boulder);
	}

	@Test
	public void diceAndMeleeRollsKeepToTheirRangesAndHelplessTargetsAreAlwaysHit() throws Exception {
		// TreeSet keeps the outcomes sorted and unique, so toString lists every value seen across
		// 2000 rolls.
		Set<Integer> twoD6 = new TreeSet<>(), d3plus1 = new TreeSet<>();
		for (int i = 0; i < 2000; i++) {
			twoD6.add(Dice.roll("2D6"));
			d3plus1.add(Dice.roll("D3+1"));
		}
		assertEquals("[2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]", twoD6.toString());
		assertEquals("[2, 3, 4]", d3plus1.toString());
		// A die with five sides is not supported, and the roll comes back as 0.
		assertEquals(0, Dice.roll("D5")); // no such die
		// Strength 8 passes a check against 2 and fails one against 16.
		assertEquals(Dice.SUCCESS, Dice.strengthCheck(hero, 2));
		assertEquals(Dice.FAILURE, Dice.strengthCheck(hero, 16));

		Weapon dagger = (Weapon) Item.createItem("Dagger", true); // D3+1, no random quality
		Creature rat = d.monster("Giant rat", 1, 0);
		Set<Integer> helpless = new TreeSet<>(), awake = new TreeSet<>();
		d.run(() -> {
			rat.setStamina(30);
			// Each of the 300 rounds strikes the rat twice, once paralysed and once not, healing
			// it before each blow so the lost health equals that blow's damage.
			for (int i = 0; i < 300; i++) {
				dagger.setDamaged(false); // parried blows damage it, and a damaged dagger deals one less
				rat.adjustHealth(rat.getMaxHealth(), null);
				rat.getEffects().addStatusEffect(Effects.PARALYSED, 5, 0, null);
				Combat.handleMeleeAttack(area, hero, rat, dagger, 0, false);
				helpless.add(rat.getMaxHealth() - rat.getHealth());
				// findEffect gives the index that removeEffect expects.
				rat.getEffects().removeEffect(rat.getEffects().findEffect(Effects.PARALYSED));
				rat.adjustHealth(rat.getMaxHealth(), null);
				Combat.handleMeleeAttack(area, hero, rat, dagger, 0, false);
				awake.add(rat.getMaxHealth() - rat.getHealth());
			}
		});
		// D3+1 and +1 for strength 8, the rat has no armour
		assertEquals(1, hero.getStrengthModifier());
		// D3+1 gives 2 to 4, and the strength bonus raises that to 3 to 5; since 0 never appears,
		// every blow on a paralysed target hit.
		assertEquals("[3, 4, 5]", helpless.toString());
		assertEquals("[0, 3, 4, 5]", awake.toString()); // an awake rat dodges or is missed
	}

	@Test
	public void sightStopsAtWallsAndClosedDoorsAndPathsGoThroughOpenDoors() throws Exception {
		// The floor covers x and y from 1 to 7, except column 4, where only y 4 is floor, so the
		// two rooms meet at that single cell.
		Area rooms = new Area(1, 1); // two rooms, x 1-3 and 5-7, with a door at 4,4
		for (int y = 1; y <= 7; y++)
			for (int x = 1; x <= 7; x++)
				if (x != 4 || y == 4)
					rooms.setFloor(x, y, true);
		rooms.createWalls();
		Door door = new Door(Door.WOODEN_DOOR_0);
		rooms.addTile(door, 4, 4);
		rooms.addTile(new Boulder(), 2, 3);

		assertTrue(rooms.lineOfSight(1, 3, 3, 3)); // over the boulder
		assertFalse(rooms.lineOfSight(2, 2, 6, 2)); // through the wall
		assertFalse(rooms.lineOfSight(2, 4, 6, 4)); // through the closed door
		// With the door closed, no ordinary path exists; the overload with true also allows going
		// through doors that are shut.
		assertNull(rooms.getShortestPath(2, 2, 6, 2));
		assertNotNull(rooms.getShortestPath(2, 2, 6, 2, true)); // a path that may open doors

		door.setClosed(false);
		assertTrue(rooms.lineOfSight(2, 4, 6, 4));
		Vector path = rooms.getShortestPath(2, 2, 6, 2);
		assertEquals(5, path.size()); // 2,2 3,3 4,4 5,3 6,2
		// Checking every step, the door cell included, confirms that the open door counts as
		// passable.
		for (Object step : path)
			assertTrue(step.toString(), rooms.isPassable(((Location) step).x, ((Location) step).y));
		assertTrue(path.toString(), path.toString().contains("(4,4)"));
	}
}
