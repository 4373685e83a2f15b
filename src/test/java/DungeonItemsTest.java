/*
 * Drives a live dungeon through one shared DungeonFixture, created once for the class and closed
 * after it. Each test gets a fresh 9 by 9 arena and a rested hero with no equipment. It then
 * presses keys with d.key and changes game state inside d.run, and checks the message log with
 * d.logged along with the hero, area and item state. Several steps assume the backpack cursor sits
 * on its top left corner, so tests that move it put it back before closing the backpack.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Equipment;

/** Playing in the dungeon: the loot window, the backpack (E, D, F, W, R) and ranged attacks (A). */
public class DungeonItemsTest {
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
		// A new arena per test means creatures and items left by one test are not on the floor of
		// the next.
		area = d.arena(9, 9);
		hero = d.hero();
		d.run(() -> {
			// Restores stamina and full health and clears equipment slots 0 to 8, so each test
			// starts unequipped.
			hero.setStamina(20);
			hero.adjustHealth(hero.getMaxHealth(), null);
			for (int slot = 0; slot < 9; slot++)
				hero.getEquipment().removeItem(slot);
		});
	}

	/** A giant rat next to the hero that can't act. */
	private Creature rat(int dx) throws Exception {
		// The offsets are relative to the hero: rat(1) is adjacent and rat(2) is two squares to
		// the east.
		Creature rat = d.monster("Giant rat", dx, 0);
		// A paralysed rat stays on its square, so targeting and the logged hits are predictable.
		d.run(() -> rat.getEffects().addStatusEffect(Effects.PARALYSED, 50, 0, null)); // paralysed
		return rat;
	}

	/** E, Enter on the item in the backpack's top left corner, then closes the backpack. */
	private Item use(String name) throws Exception {
		Item item = d.give(name);
		d.key(VK_E);
		d.key(VK_ENTER);
		// Escape is sent only while the backpack is still open (mode not 0), so it never lands on
		// a targeting prompt or other screen that Enter opened.
		if (d.game.getInventoryMode() != 0)
			d.key(VK_ESCAPE);
		return item;
	}

	@Test
	public void altShowsWhatLiesUnderfootAndEnterPicksItUp() throws Exception {
		d.run(() -> hero.getItemArray().removeAllItems());
		Item bread = Item.createItem("Bread");
		// The bread lies on the hero's own square, which is what the loot window shows while Alt
		// is held.
		d.run(() -> area.addItem(bread, hero.getX(), hero.getY()));
		d.down(VK_ALT);
		d.settle();
		assertTrue(d.game.isLootWindowFocused());
		// Enter is pressed while Alt is still held down, then Alt is released.
		d.key(VK_ENTER);
		d.up(VK_ALT);
		d.settle();
		assertTrue(d.lines(), d.logged("You pick up a bread."));
		assertTrue(hero.getItemArray().contains(bread));
		assertNull(area.getTopItem(hero.getX(), hero.getY()));
	}

	@Test
	public void eWieldsAndWearsAndTakesOffWhatIsNotBound() throws Exception {
		// Each item is given into the top left cell and used with E, Enter, so each one should end
		// up equipped.
		for (String name : new String[] { "Sword", "Buckler", "Leather Armour", "Ring of Accuracy", "Amulet of Strangulation" }) {
			Item item = use(name);
			assertTrue(name, hero.getEquipment().contains(item));
		}
		assertTrue(d.lines(), d.logged("You equip a"));
		// Kept before unequipping, because getMainHandItem returns null afterwards.
		Item sword = hero.getMainHandItem();
		d.key(VK_E);
		d.key(VK_UP); // from the backpack's top row to the ring, then to the main hand
		d.key(VK_UP);
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("You unequip a"));
		assertNull(hero.getMainHandItem());
		assertTrue(hero.getItemArray().contains(sword));
		d.key(VK_PAGE_UP); // to the head, then to the amulet that chokes and can't be taken off
		d.key(VK_RIGHT);
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("You can't unequip that, it's magically bound to you!"));
		assertNotNull(hero.getEquippedItem(Equipment.AMULET));
		for (int key : new int[] { VK_DOWN, VK_DOWN, VK_DOWN, VK_LEFT, VK_LEFT, VK_LEFT, VK_LEFT, VK_LEFT })
			d.key(key); // back to the backpack's top left corner for the other tests
		d.key(VK_ESCAPE);
	}

	@Test
	public void eDrinksEatsReadsAndZapsWhatTheHeroCanUse() throws Exception {
		// Health is lowered by 10 first, because the setup restored full health and the potion
		// could not raise it from there.
		d.run(() -> hero.adjustHealth(-10, null));
		int health = hero.getHealth();
		Item potion = use("Potion of Healing");
		assertTrue(d.lines(), d.logged("You drink"));
		assertTrue(hero.getHealth() > health);
		assertFalse(hero.getItemArray().contains(potion));
		use("Bread");
		assertTrue(d.lines(), d.logged("You eat a bread"));

		// Each scroll and tome is read first without the literacy talents, which only fumbles, and
		// then again after they are learned, which works.
		use("Scroll of Light");
		assertTrue(d.lines(), d.logged("You can't seem to figure out what to do with the scroll."));
		use("Tome of Healing Touch");
		assertTrue(d.lines(), d.logged("You browse through the tome and look for pretty pictures."));
		d.run(() -> {
			hero.setTalentKnown(Talents.LITERACY_COMMON, true);
			hero.setTalentKnown(Talents.LITERACY_CELESTIAL, true);
		});
		use("Scroll of Light");
		assertTrue(d.lines(), d.logged("You start to cast a spell from a scroll."));
		use("Tome of Healing Touch");
		assertTrue(d.lines(), d.logged("You finish reading the tome and learn how to cast healing touch."));
		assertTrue(hero.isSpellKnown(Spells.HEALING_TOUCH));

		Creature rat = rat(1);
		// Cast to Wand to set its charges: 3 before the zap, so one zap leaves the asserted 2.
		Wand wand = (Wand) d.give("Wand of Zapping");
		d.run(() -> wand.setCharges(3));
		d.key(VK_E);
		d.key(VK_ENTER);
		assertTrue(d.game.isCursorVisible()); // on the rat, the nearest hostile creature
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("You zap the wand at a giant rat."));
		assertEquals(2, wand.getCharges());
		d.run(() -> area.removeCreature(rat));
	}

	@Test
	public void scrollsReadAtASquareLeaveACorpseTheyCannotRaiseAndAWallTheyCannotReach() throws Exception {
		Human corpse = new Human();
		Item dagger = Item.createItem("Dagger");
		d.run(() -> {
			hero.setTalentKnown(Talents.LITERACY_COMMON, true);
			hero.setTalentKnown(Talents.LITERACY_CELESTIAL, true);
			corpse.setName("Conan"); // a fallen adventurer, no creature of the lists
			area.addCreature(corpse, hero.getX() + 1, hero.getY());
			// Lowering health by exactly its current health leaves it at 0, so the area holds it
			// as a dead creature with the dagger on the same square.
			corpse.adjustHealth(-corpse.getHealth(), null);
			area.addItem(dagger, hero.getX() + 1, hero.getY());
		});
		Item scroll = d.give("Scroll of Animation");
		// The scroll is blessed, yet the expected result below is still that nothing happens to
		// the corpse.
		d.run(() -> scroll.setBlessed(true));
		d.key(VK_E);
		d.key(VK_ENTER);
		assertTrue(d.game.isCursorVisible());
		// The cursor moves one square right, onto the corpse and the dagger.
		d.key(VK_RIGHT);
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("has no effect on"));
		assertSame(corpse, area.getDeadCreature(hero.getX() + 1, hero.getY()));
		assertTrue(area.getItems(hero.getX() + 1, hero.getY()).contains(dagger));

		d.enter(area, 9, 5); // beside the wall
		d.give("Scroll of Teleport");
		d.key(VK_E);
		d.key(VK_ENTER);
		d.key(VK_RIGHT);
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("has no effect on"));
		// An x of 9 shows that the teleport did not move the hero through the wall.
		assertEquals(9, hero.getX());
		d.run(() -> {
			area.removeCreature(corpse);
			hero.setTalentKnown(Talents.LITERACY_COMMON, false);
			hero.setTalentKnown(Talents.LITERACY_CELESTIAL, false);
		});
	}

	@Test
	public void dDropsAndFThrowsItems() throws Exception {
		// D, Enter drops the item in the top left cell, and Escape closes the backpack.
		Item bread = d.give("Bread");
		d.key(VK_D);
		d.key(VK_ENTER);
		d.key(VK_ESCAPE);
		assertTrue(d.lines(), d.logged("You drop a bread."));
		assertSame(bread, area.getTopItem(hero.getX(), hero.getY()));

		// Placed two squares away so that the knife has to be thrown rather than used in melee.
		Creature rat = rat(2);
		Item knife = d.give("Throwing Knife");
		d.key(VK_F);
		d.key(VK_ENTER);
		assertTrue(d.game.isCursorVisible());
		d.key(VK_ENTER);
		// The message is checked in two parts, so the wording of the item name between them is not
		// fixed.
		assertTrue(d.lines(), d.logged("You throw a"));
		assertTrue(d.lines(), d.logged("knife at a giant rat."));
		assertFalse(hero.getItemArray().contains(knife));
		d.run(() -> area.removeCreature(rat));
	}

	@Test
	public void wSwapsWeaponSetsAndRSortsTheBackpackAsSlashSortSays() throws Exception {
		// Pressing W twice toggles the weapon set back to primary, the state the other tests
		// expect.
		d.key(VK_W);
		assertTrue(d.lines(), d.logged("Secondary weapons equipped."));
		assertFalse(hero.getEquipment().isPrimaryWeaponSet());
		d.key(VK_W);
		assertTrue(d.lines(), d.logged("Primary weapons equipped."));
		assertTrue(hero.getEquipment().isPrimaryWeaponSet());

		Item bread = Item.createItem("Bread"), egg = Item.createItem("Egg");
		d.run(() -> {
			hero.getItemArray().removeAllItems();
			// The two items are placed far apart: bread at (4,5) and egg at (6,2).
			hero.getItemArray().setItem(bread, 4, 5);
			hero.getItemArray().setItem(egg, 6, 2);
		});
		// The console command sets the sort direction that R then uses.
		d.console("/vsort");
		assertTrue(d.lines(), d.logged("Items are now sorted vertically."));
		d.key(VK_R);
		assertTrue(d.lines(), d.logged("Inventory sorted successfully."));
		// Sums are used because the test does not fix which item comes first. Vertically they fill
		// column 0, rows 0 and 1, so x sums to 0 and y to 1; horizontally they fill row 0, so x
		// sums to 1 and y to 0.
		assertEquals(0, bread.getX() + egg.getX()); // one above the other in the first column
		assertEquals(1, bread.getY() + egg.getY());
		d.console("/hsort");
		d.key(VK_R);
		assertEquals(1, bread.getX() + egg.getX()); // side by side in the first row
		assertEquals(0, bread.getY() + egg.getY());
	}

	@Test
	public void aShootsAndMustRearmThrowsWhatIsWieldedAndReachesWithPolearms() throws Exception {
		Item crossbow = use("Crossbow");
		Arrow bolts = (Arrow) use("Bolt");
		d.run(() -> {
			crossbow.setDamaged(false); // a fumbled shot breaks a damaged crossbow
			// Five bolts, so one shot leaves the asserted 4.
			bolts.setItemCount(5);
		});
		Creature rat = rat(2);
		d.run(() -> {
			rat.setStamina(20); // outlives a bolt
			rat.adjustHealth(rat.getMaxHealth(), null);
		});
		d.key(VK_A);
		assertTrue(d.lines(), d.logged("Select a target to shoot at and press $7[Enter]$0:"));
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("You shoot a") && d.logged("at a giant rat."));
		assertEquals(4, bolts.getItemCount());
		// After a shot the crossbow is slowed, A is refused, and NUMPAD5 rearms it.
		assertTrue(((Weapon) hero.getMainHandItem()).isSlowed());
		d.key(VK_A);
		assertTrue(d.lines(), d.logged("You can't shoot with that before rearming."));
		d.key(VK_NUMPAD5);
		assertTrue(d.lines(), d.logged("You rearm"));
		assertFalse(((Weapon) hero.getMainHandItem()).isSlowed());

		d.run(() -> {
			// Both primary hands are emptied so that the hatchet goes into the main hand.
			hero.getEquipment().removeItem(Equipment.PRI_MH);
			hero.getEquipment().removeItem(Equipment.PRI_OH);
		});
		Item hatchet = use("Hatchet");
		d.key(VK_A); // a wielded throwing weapon is thrown
		assertTrue(d.lines(), d.logged("Select a target to throw a"));
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("hatchet at a giant rat."));
		// The thrown hatchet leaves both the hand and the backpack.
		assertNull(hero.getMainHandItem());
		assertFalse(hero.getItemArray().contains(hatchet));

		use("Spear");
		// Clears earlier messages, so the checks below can only match text from the spear attack.
		d.clearLog();
		d.key(VK_A);
		assertTrue(d.lines(), d.logged("Select a target to attack at and press $7[Enter]$0:"));
		d.key(VK_ENTER); // the cursor starts on the last target, the rat two steps away
		assertTrue(d.lines(), d.logged("a giant rat with"));
		d.run(() -> area.removeCreature(rat));
	}
}
