/*
 * Tests the town screen as a player uses it. DungeonFixture starts a game, and the hero climbs to
 * town once per class; tests then focus a building's button with app.enter and work its windows
 * with keys. The static dungeon, app, town and hero are shared, and cleanHero runs before each
 * test to clear the backpack, the jewelry slots, two effects and the log. Most tests give the hero
 * an exact amount of gold with gold(amount) so that every price can be checked as a remainder of
 * 5. carry adds an identified item to the backpack, and enterOn puts the inventory cursor on it
 * and presses Enter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Mutator;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.SelectionFieldAnimation;
import libs.epixx.rogue.animations.InventoryAnimation;
import libs.epixx.rogue.animations.ItemArrayAnimation;
import libs.epixx.rogue.animations.TownAnimation;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.sfx.OggVorbisSound;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Equipment;

/**
 * The town as a player uses it: the hero climbs the stairs out of dungeon
 * level 1, focuses the buildings' buttons and presses Enter, and uses the
 * trade and inventory windows with the keys.
 */
public class TownTest {
	private static DungeonFixture dungeon;
	private static ClientFixture app;
	private static TownAnimation town;
	/**
	 * Read once in start; cleanHero and every helper change this same Player object.
	 */
	private static Player hero;

	@BeforeClass
	public static void start() throws Exception {
		dungeon = new DungeonFixture();
		app = dungeon.app;
		hero = dungeon.hero();
		town = Singletons.townAnimation;
		// Done once for the class; the test that enters the dungeon climbs back itself, so the
		// next test starts in town.
		climbToTown();
	}

	@AfterClass
	public static void stop() throws Exception {
		dungeon.close();
	}

	/** An empty backpack, no jewelry and no curse or disease, whatever a test before left. */
	@Before
	public void cleanHero() throws Exception {
		app.onEventThread(() -> {
			town.toggleInventory(0);
			hero.getItemArray().removeAllItems();
			// Covers every slot index from AMULET through RING_2, both included.
			for (int slot = Equipment.AMULET; slot <= Equipment.RING_2; slot++)
				hero.getEquipment().removeItem(hero.getEquippedItem(slot));
			hero.getEffects().removeEffect(hero.getEffects().findEffect(Effects.CURSE_OF_AGONY));
			hero.getEffects().removeEffect(hero.getEffects().findEffect(Effects.ACHING_MUSCLE));
		});
		// Clearing the log lets dungeon.log(0) show only this test's newest message.
		dungeon.clearLog();
	}

	@Test
	public void enterTheDungeonAndClimbBackToTown() throws Exception {
		click("enterButton");
		assertFalse(hero.isInTown());
		assertTrue(dungeon.game.isVisible() && !town.isVisible());
		assertEquals("You leave the town and enter the dungeon below.", dungeon.log(0));
		dungeon.settle();
		app.onEventThread(() -> { // as the turn logic marks a cleared dungeon
			// With both flags set, the reset button is enabled after the climb, which the test
			// checks.
			hero.setDungeonCleared(true);
			hero.setResetDungeon(true);
		});
		climbToTown();
		assertTrue(button("resetButton").isEnabled());
		assertEquals(5, ClientFixture.field(ClientFixture.field(app.client, "background"), "background"));
		assertTrue(((OggVorbisSound) ClientFixture.field(app.client, "loginSound")).isPlaying()); // the town music
	}

	@Test
	public void marketBuysAndSells() throws Exception {
		click("tradeButton");
		assertEquals(13, town.getInventoryMode());
		category(1); // Armours
		ItemArrayAnimation wares = (ItemArrayAnimation) ClientFixture.field(town, "tradeAnimation");
		ItemArray armours = town.getMerchandise()[1];
		Item item = wares.getItem();
		assertTrue(armours.contains(item));
		// The hero gets the price plus 5, so exactly 5 gold remains after the purchase: a price of
		// 120 means 125 gold before and 5 after.
		int cost = item.getTradeCost();
		gold(cost + 5);
		app.key(KeyEvent.VK_ENTER, 0);
		assertEquals(5, gold());
		assertEquals("5", ((LabelAnimation) ClientFixture.field(town, "goldCoinsLabel")).getText());
		assertTrue(hero.getItemArray().contains(item) && !armours.contains(item));
		assertEquals("You buy " + item.getTheName(false) + " for " + cost + " gold coins.", dungeon.log(0));

		// Tab switches to the backpack side, where Enter sells.
		app.key(KeyEvent.VK_TAB, 0);
		assertEquals(14, town.getInventoryMode());
		// The price is read again now that the hero owns the item; it must be below the buying
		// price, and the sale adds exactly that sum to the 5 left.
		int worth = item.getTradeCost();
		assertTrue(worth < cost);
		enterOn(item);
		assertEquals("You sell " + item.getTheName(false) + " and receive " + worth + " gold coins.", dungeon.log(0));
		assertEquals(5 + worth, gold());
		assertTrue(armours.contains(item) && !hero.getItemArray().contains(item));
	}

	@Test
	public void marketRefusals() throws Exception {
		click("tradeButton");
		category(1); // Armours
		ItemArrayAnimation wares = (ItemArrayAnimation) ClientFixture.field(town, "tradeAnimation");
		Item ware = wares.getItem();
		// This test has set no gold yet, so Enter on the first armour gives the refusal for want
		// of gold.
		app.key(KeyEvent.VK_ENTER, 0);
		assertEquals("You can't afford to buy " + ware.getTheName(false) + ".", dungeon.log(0));
		gold(ware.getTradeCost());
		app.onEventThread(() -> {
			// Adds swords until addItem returns false, so the backpack is full while the gold is
			// exactly the price; the ware stays with the merchants.
			while (hero.getItemArray().addItem(Item.createItem("Sword", true)))
				;
		});
		app.key(KeyEvent.VK_ENTER, 0);
		assertEquals("You don't have enough free space for " + ware.getTheName(false) + ".", dungeon.log(0));
		assertTrue(town.getMerchandise()[1].contains(ware));

		app.onEventThread(() -> hero.getItemArray().removeAllItems());
		Item sword = carry("Sword");
		// An unidentified item is refused first; once identified, the same object is also put in
		// the hand, which gives the duplicate refusal.
		sword.setIdentified(false);
		app.key(KeyEvent.VK_TAB, 0);
		enterOn(sword);
		assertEquals("The merchants are not interested in unidentified items.", dungeon.log(0));
		sword.setIdentified(true);
		app.onEventThread(() -> hero.getEquipment().setItem(Equipment.PRI_MH, sword)); // the same sword also in the hand
		enterOn(sword);
		assertEquals("$1You can't sell anything while you have duplicate items.", dungeon.log(0));
		app.onEventThread(() -> hero.getEquipment().removeItem(sword));

		Item familiar = Item.createItem("Ring of Familiar", true);
		familiar.setIdentified(true);
		app.onEventThread(() -> hero.getEquipment().setItem(Equipment.RING_1, familiar));
		InventoryAnimation inventory = inventory();
		// The cursor starts at the backpack's first cell, so one Up reaches the left ring slot,
		// where Enter tries to sell the equipped ring.
		app.onEventThread(() -> inventory.setCursorLocation(0, 0));
		app.key(KeyEvent.VK_UP, 0); // from the backpack's first row up to the left ring
		app.key(KeyEvent.VK_ENTER, 0);
		app.key(KeyEvent.VK_DOWN, 0); // back into the backpack
		assertEquals(familiar.getTheName(true) + " can't be sold while it is equipped.", dungeon.log(0));
		// The refused sale leaves the ring equipped.
		assertSame(familiar, hero.getEquippedItem(Equipment.RING_1));
	}

	@Test
	public void artisansRepair() throws Exception {
		Item sword = carry("Sword");
		sword.setDamaged(true);
		// The damaged name is taken before the repair, because the log message uses it.
		String damaged = sword.getTheName(true);
		int cost = sword.getRepairCost();
		gold(cost + 5);
		click("repairButton");
		enterOn(sword);
		assertFalse(sword.isDamaged());
		assertEquals(5, gold());
		assertEquals(damaged + " is repaired for " + cost + " gold coins.", dungeon.log(0));
	}

	@Test
	public void divinersIdentify() throws Exception {
		Item sword = carry("Sword");
		sword.setIdentified(false);
		// The unidentified lower-case name is taken first; the message names the item both before
		// and after identification.
		String unknown = sword.getLowerCaseName();
		// 25 gold minus the 20 gold fee leaves 5.
		gold(25);
		click("identifyButton");
		enterOn(sword);
		assertTrue(sword.isIdentified());
		assertEquals(5, gold());
		assertEquals("You pay 20 gold coins and your " + unknown + " is identified as " + sword.getPrefixedName(false) + ".", dungeon.log(0));
	}

	@Test
	public void wizardsEnchant() throws Exception {
		Item sword = carry("Sword");
		int cost = sword.getEnchantCost();
		gold(cost + 5);
		click("enchantButton");
		enterOn(sword);
		assertTrue(((Enchantable) sword).isEnchanted());
		assertEquals(5, gold());
		assertEquals("You pay " + cost + " gold coins and the item is enchanted to " + sword.getPrefixedName(false) + ".", dungeon.log(0));
	}

	@Test
	public void shrineOfNibarDispels() throws Exception {
		Item amulet = Item.createItem("Amulet of Strangulation", true);
		app.onEventThread(() -> {
			hero.getEquipment().setItem(Equipment.AMULET, amulet);
			hero.getEffects().addEffect(Effects.CURSE_OF_AGONY, 90, 1, null); // a curse: 20g x 1.2 (power) x 1.2 (90 turns)
		});
		// 83 gold: 50 for destroying the bound amulet, 28 for the curse (20 x 1.2 x 1.2 = 28.8,
		// shown as 28, so the fraction is dropped) and 5 left over.
		gold(50 + 28 + 5);
		click("dispelButton");
		assertEquals("Donate 50g", button("dispelButtons", 0).getText());
		assertEquals("Donate 28g", button("dispelButtons", 1).getText());
		// Each Enter pays the focused donation: the first destroys the amulet, the second lifts
		// the curse.
		app.key(KeyEvent.VK_ENTER, 0);
		assertNull(hero.getEquippedItem(Equipment.AMULET));
		assertEquals("You donate 50 gold coins and the bound " + amulet.getLowerCaseName() + " is destroyed.", dungeon.log(0));
		app.key(KeyEvent.VK_ENTER, 0);
		assertNull(hero.getEffects().findEffect(Effects.CURSE_OF_AGONY));
		assertEquals(5, gold());
		assertTrue(dungeon.log(0).matches("You donate 28 gold coins and the .+ is removed\\."));
	}

	@Test
	public void shrineOfFubarCures() throws Exception {
		app.onEventThread(() -> hero.getEffects().addEffect(Effects.ACHING_MUSCLE, 20, 0, null)); // a disease: 16g x 0.6 (under 30 turns)
		// The cure costs 16 x 0.6 = 9.6, shown as 9 gold, so 14 gold leaves 5.
		gold(14);
		click("cureButton");
		assertEquals("Donate 9g", button("cureButtons", 0).getText());
		app.key(KeyEvent.VK_ENTER, 0);
		assertNull(hero.getEffects().findEffect(Effects.ACHING_MUSCLE));
		assertEquals(5, gold());
		assertTrue(dungeon.log(0).matches("You donate 9 gold coins and the .+ effect is cured\\."));
	}

	@Test
	public void innRestsTheHeroAndResetDungeonFollows() throws Exception {
		// The feast costs 50, so 55 gold leaves 5.
		gold(55);
		app.onEventThread(() -> {
			// Lost health and a set hunger make the rest's effects visible in the checks below.
			hero.adjustHealth(-2, null);
			hero.setHunger(100);
		});
		int encounters = hero.getEncounterModifier();
		// The first ware of category 0 is recorded; resting restocks the market, and the ware must
		// be gone afterwards.
		Item ware = town.getMerchandise()[0].getItem(0);
		click("restButton");
		app.key(KeyEvent.VK_ENTER, 0); // Feast and rest (50g)
		assertEquals(5, gold());
		assertEquals(hero.getMaxHealth(), hero.getHealth());
		assertEquals(1799, hero.getHunger());
		assertEquals(encounters + 1, hero.getEncounterModifier());
		assertFalse(town.getMerchandise()[0].contains(ware)); // restocked
		assertEquals("You feast and rest in the inn as time passes by.", dungeon.log(0));

		Area old = hero.getArea();
		assertTrue(hero.canResetDungeon() && button("resetButton").isEnabled());
		click("resetButton");
		// The confirm button stays disabled until the whole word RESET is typed; the last letter
		// enables it.
		app.type("RESE");
		assertFalse(button("resetDungeon").isEnabled());
		app.type("T");
		assertTrue(button("resetDungeon").isEnabled());
		click("resetDungeon");
		// A new area, shown by the game animation, and the reset offer used up.
		assertNotSame(old, hero.getArea());
		assertSame(hero.getArea(), dungeon.game.getArea());
		assertFalse(hero.canResetDungeon() || button("resetButton").isEnabled());
		assertEquals("You prepare yourself for the new challenge ahead...", dungeon.log(0));
	}

	@Test
	public void inventoryInTown() throws Exception {
		Item sword = carry("Sword");
		// E opens the inventory in the mode the next Enter uses to equip.
		app.key(KeyEvent.VK_E, 0);
		assertEquals(10, town.getInventoryMode());
		enterOn(sword);
		assertTrue(hero.getEquipment().contains(sword) && !hero.getItemArray().contains(sword));
		// W switches weapon sets, and the second press switches back.
		app.key(KeyEvent.VK_W, 0);
		assertEquals("Secondary weapons equipped.", dungeon.log(0));
		app.key(KeyEvent.VK_W, 0);
		assertEquals("Primary weapons equipped.", dungeon.log(0));
		// This amulet is refused while in town and stays in the backpack.
		Item necromancy = carry("Amulet of Necromancy");
		enterOn(necromancy);
		assertEquals(necromancy.getTheName(true) + " can't be equipped while in town.", dungeon.log(0));
		assertTrue(hero.getItemArray().contains(necromancy));
		app.key(KeyEvent.VK_R, 0);
		assertEquals("Inventory sorted successfully.", dungeon.log(0));
		Mutator mover = (Mutator) ClientFixture.field(town, "inventoryMover");
		// Waits until inventoryMover has stopped before pressing D.
		app.waitFor(() -> !mover.isRunning(), "the inventory to slide in");
		app.key(KeyEvent.VK_D, 0);
		assertEquals(12, town.getInventoryMode());
		// In discard mode, Enter on the amulet removes it from the backpack.
		enterOn(necromancy);
		assertFalse(hero.getItemArray().contains(necromancy));
		assertEquals("You discard " + necromancy.getPrefixedName(false) + ".", dungeon.log(0));
	}

	@Test
	public void buildingsRefuseWhenTheHeroCantAfford() throws Exception {
		// Damaged, unidentified and not enchanted, so each building has something to charge for,
		// while the hero's gold (none set in this test) is not enough.
		Item sword = carry("Sword");
		sword.setDamaged(true);
		sword.setIdentified(false);
		app.onEventThread(() -> {
			hero.getEffects().addEffect(Effects.CURSE_OF_AGONY, 90, 1, null);
			hero.getEffects().addEffect(Effects.ACHING_MUSCLE, 20, 0, null);
		});
		click("repairButton");
		enterOn(sword);
		assertEquals("You can't afford to repair " + sword.getTheName(false) + ".", dungeon.log(0));
		click("identifyButton");
		enterOn(sword);
		assertEquals("You can't afford to identify " + sword.getTheName(false) + ".", dungeon.log(0));
		click("enchantButton");
		enterOn(sword);
		assertEquals("You can't afford to enchant " + sword.getTheName(false) + ".", dungeon.log(0));
		assertTrue(sword.isDamaged() && !sword.isIdentified() && !((Enchantable) sword).isEnchanted());
		click("dispelButton");
		app.key(KeyEvent.VK_ENTER, 0);
		// The refused sums match the prices of the curse and the disease computed in the shrine
		// tests.
		assertEquals("You can't afford to donate 28 gold coins.", dungeon.log(0));
		click("cureButton");
		app.key(KeyEvent.VK_ENTER, 0);
		assertEquals("You can't afford to donate 9 gold coins.", dungeon.log(0));
		assertTrue(hero.getEffects().findEffect(Effects.CURSE_OF_AGONY) != null && hero.getEffects().findEffect(Effects.ACHING_MUSCLE) != null);
		click("restButton");
		app.key(KeyEvent.VK_ENTER, 0);
		assertEquals("You can't afford to feast and rest in the inn.", dungeon.log(0));
	}

	/** Takes the stairs up on dungeon level 1, the hero standing on them. */
	private static void climbToTown() throws Exception {
		// Enter takes the stairs the hero stands on; dungeon.town then waits for the town screen.
		app.key(KeyEvent.VK_ENTER, 0);
		dungeon.town();
	}

	/** Steps the trade window's category with + and -, as a player does. */
	private static void category(int index) throws Exception {
		SelectionFieldAnimation field = (SelectionFieldAnimation) ClientFixture.field(town, "tradeField");
		// Presses + or - until the index matches, so index must be a category the field can reach.
		while (field.getIndex() != index)
			app.key(field.getIndex() < index ? KeyEvent.VK_ADD : KeyEvent.VK_SUBTRACT, 0);
	}

	private static void click(String name) throws Exception {
		app.enter((Animation) ClientFixture.field(town, name));
	}

	/** Moves the inventory cursor onto the item, as the arrow keys do, and presses Enter. */
	private static void enterOn(Item item) throws Exception {
		InventoryAnimation inventory = inventory();
		ItemArray items = hero.getItemArray();
		// The cursor is set straight to the item's cell in the backpack grid, so this works only
		// for items in the backpack, not equipped ones.
		app.onEventThread(() -> inventory.setCursorLocation(items.getItemX(item), items.getItemY(item)));
		app.key(KeyEvent.VK_ENTER, 0);
	}

	private static InventoryAnimation inventory() throws Exception {
		return (InventoryAnimation) ClientFixture.field(town, "inventoryAnimation");
	}

	private static ButtonAnimation button(String name) throws Exception {
		return (ButtonAnimation) ClientFixture.field(town, name);
	}

	private static ButtonAnimation button(String array, int index) throws Exception {
		return ((ButtonAnimation[]) ClientFixture.field(town, array))[index];
	}

	private static Item carry(String name) throws Exception {
		Item item = Item.createItem(name, true);
		item.setIdentified(true);
		app.onEventThread(() -> hero.getItemArray().addItem(item));
		return item;
	}

	private static int gold() {
		// The total of all gold coins in the backpack, which the price checks compare against.
		return hero.getItemArray().getCombinedGoldCoins();
	}

	/** Leaves the hero exactly this much gold, through the backpack's own gold methods. */
	private static void gold(int amount) throws Exception {
		app.onEventThread(() -> {
			ItemArray items = hero.getItemArray();
			// Removes all current gold, then adds the amount, so the result is exact whatever
			// earlier tests left.
			items.removeGoldCoins(items.getCombinedGoldCoins());
			items.addGoldCoins(amount);
		});
	}
}
