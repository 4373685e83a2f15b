/*
 * Follows one hero through a run in the dungeon: clearing a level and levelling up, travelling to
 * town and back, using stairs, learning a talent from a trainer, and dying. The tests run in name
 * order, which the a_ to e_ prefixes fix, and they share a single static fixture and hero, so
 * experience, level and talents carry from one test to the next. The death test is last because it
 * kills the shared hero. Each test builds its own area through the fixture, and any return from
 * town goes through backFromTown.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import libs.epixx.gfx.Animation;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Entrance;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Storage;
import libs.epixx.rogue.dungeons.Trainer;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;

/**
 * A hero's life in the dungeon, in order: clearing a level and gaining a
 * level, travelling and climbing to town, a trainer, and a death.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DungeonLevelsTest {
	/**
	 * Static and shared, so the hero's progress in one test is the starting point of the next.
	 */
	private static DungeonFixture d;
	private static Player hero;

	@BeforeClass
	public static void start() throws Exception {
		d = new DungeonFixture();
		hero = d.hero();
	}

	@AfterClass
	public static void stop() throws Exception {
		d.close();
	}

	/** A cleared room with the way up in a corner. */
	private Area clearedRoom() throws Exception {
		Area area = d.arena(5, 5);
		// Entrance(0) is placed at cell (1, 1) of the 5×5 room.
		d.run(() -> area.addTile(new Entrance(0), 1, 1));
		return area;
	}

	private void backFromTown() throws Exception {
		// Presses the town screen's enter button, read from a private field, and then waits until
		// the dungeon view is visible again.
		d.app.enter((Animation) ClientFixture.field(Singletons.townAnimation, "enterButton"));
		d.app.waitFor(d.game::isVisible, "the dungeon");
		d.settle();
	}

	@Test
	public void a_clearingALevelGivesExperienceAndALevelWithAnAbilityPoint() throws Exception {
		clearedRoom();
		// The four abilities are summed beforehand so the single point gained can be checked
		// below, whichever ability receives it.
		int abilities = hero.getStrength() + hero.getAgility() + hero.getStamina() + hero.getCharisma();
		// One resting turn in the empty room is enough for the game to notice that the level has
		// been cleared.
		d.key(VK_NUMPAD5);
		assertTrue(d.lines(), d.logged("$6You have cleared the dungeon!"));
		assertEquals(20, hero.getExperience());
		assertEquals(2, hero.getLevel());
		assertTrue(d.shown("levelUpAnimation"));
		// An exception while checking counts as not yet shown, so waitFor keeps polling instead of
		// failing early.
		d.app.waitFor(() -> {
			try {
				return d.shown("abilityGainScreen");
			} catch (Exception e) {
				return false;
			}
		}, "the ability gain screen");
		d.app.key(VK_RIGHT, 0); // +1 to the first ability that may grow
		d.app.key(VK_TAB, 0); // to Accept
		d.app.key(VK_ENTER, 0);
		assertEquals(abilities + 1, hero.getStrength() + hero.getAgility() + hero.getStamina() + hero.getCharisma());
		// After Accept, the focus owner held by the client's graphics object must be the game view
		// again.
		assertSame(d.game, ClientFixture.field(ClientFixture.field(d.app.client, "gfx"), "focusOwner"));
	}

	@Test
	public void b_travelLeadsToTownOnceTheLevelIsClearedAndExplored() throws Exception {
		Area area = clearedRoom();
		// A live rat in the room is enough to block travel, and removing it allows travel.
		Creature rat = d.monster("Giant rat", 2, 0);
		d.key(VK_T);
		assertTrue(d.lines(), d.logged("You can't travel at the moment."));
		d.run(() -> area.removeCreature(rat));
		d.key(VK_T);
		assertTrue(d.lines(), d.logged("Press $7[Enter]$0 to travel back to town."));
		d.app.key(VK_ENTER, 0);
		d.town();
		assertTrue(hero.isInTown());
		assertTrue(d.lines(), d.logged("You leave the dungeon and enter the town above."));
		backFromTown();
		assertFalse(hero.isInTown());
	}

	@Test
	public void c_stairsLeadDownToANewLevelBackUpAndFromTheFirstToTown() throws Exception {
		// Areas are generated again until one has both a way up and a way down, because the test
		// uses both.
		Area first = Area.createArea(2, true, true);
		while (first.getEntranceUp() == null || first.getEntranceDown() == null)
			first = Area.createArea(2, true, true);
		Area level1 = first;
		Location down = level1.getEntranceDown(), up = level1.getEntranceUp();
		// Creatures are removed from the last index to the first so removals don't shift the
		// indexes that are still to be visited.
		d.run(() -> {
			for (int i = level1.getCreatureCount() - 1; i >= 0; i--)
				level1.removeCreature(level1.getCreature(i));
		});
		d.enter(level1, down.x, down.y);
		// A hostile rat next to the down stairs makes the game refuse them, and its removal lets
		// the second Enter go down.
		Location next = level1.getRandomAdjacentLocation(down.x, down.y);
		Creature rat = Creature.createNamedCreature("Giant rat");
		d.run(() -> {
			level1.addCreature(rat, next.x, next.y);
			rat.addEnemy(hero);
		});
		d.key(VK_ENTER);
		assertTrue(d.lines(), d.logged("You can't use the"));
		assertSame(level1, d.area());
		d.run(() -> level1.removeCreature(rat));

		d.key(VK_ENTER);
		Area level2 = d.area();
		assertNotSame(level1, level2);
		// The new level links back to level 1, and the hero arrives standing on its up entrance.
		assertSame(level1, level2.getPrevArea());
		assertEquals(level2.getEntranceUp().x, hero.getX());
		assertEquals(level2.getEntranceUp().y, hero.getY());
		d.run(() -> {
			// Everything except the hero is removed so that nothing blocks the stairs back up.
			for (int i = level2.getCreatureCount() - 1; i >= 0; i--)
				if (level2.getCreature(i) != hero)
					level2.removeCreature(level2.getCreature(i));
		});
		d.key(VK_ENTER);
		assertSame(level1, d.area());
		assertEquals(down.x, hero.getX());
		assertTrue(d.lines(), d.logged("You climb the"));

		// Moving the hero onto level 1's up entrance makes Enter lead to town instead of to
		// another level.
		d.run(() -> hero.setLocation(up.x, up.y));
		d.app.key(VK_ENTER, 0);
		d.town();
		assertTrue(d.lines(), d.logged("You leave the dungeon and enter the town above."));
		backFromTown();
	}

	@Test
	public void d_aTrainerTeachesATalentToAHeroWithATalentToSpend() throws Exception {
		d.arena(5, 5);
		// The dummy is placed one row above the hero, so Ctrl+Up acts on it.
		Trainer dummy = d.tile(new Trainer(Trainer.TRAINING_DUMMY), 0, -1);
		d.key(VK_CONTROL, VK_UP);
		assertTrue(d.lines(), d.logged("You try to practise with a training dummy but you don't feel talented enough."));
		// The argument tops experience up to exactly 30. After test a left the hero at 20, the
		// gain is 10.
		d.run(() -> hero.gainExperience(30 - hero.getExperience())); // level 3, one talent to learn
		d.app.waitFor(() -> hero.getTalentChoices() == 1, "level 3");
		d.key(VK_CONTROL, VK_UP);
		assertTrue(d.lines(), d.logged("You begin to practise with a training dummy."));
		assertTrue(d.shown("talentGainScreen"));
		// Space ticks the first talent, two Tabs move through Cancel to Accept, and Enter
		// confirms.
		d.app.key(VK_SPACE, 0); // ticks the first talent the dummy teaches
		d.app.key(VK_TAB, 0); // to Cancel, then to Accept
		d.app.key(VK_TAB, 0);
		d.app.key(VK_ENTER, 0);
		d.settle();
		assertTrue(d.lines(), d.logged("You have learned a new talent."));
		assertEquals(1, hero.getNumberOfKnownTalents());
		assertTrue(dummy.isTriggered());
	}

	@Test
	public void e_aUseThatKillsLeadsToTheDeathScreenWithTheUsablesCauseOfDeath() throws Exception {
		d.arena(5, 5);
		Storage chest = new Storage(Storage.CHEST);
		// The loop stops at the first trapped chest and tries at most 200 times.
		for (int i = 0; i < 200 && !chest.isTrapped(); i++)
			chest = new Storage(Storage.CHEST); // a third of the locked chests have a poison trap
		d.tile(chest, 0, -1);
		Item amulet = d.give("Amulet of Burglary");
		d.key(VK_E);
		d.key(VK_ENTER);
		d.key(VK_ESCAPE);
		d.run(() -> {
			amulet.setCursed(true); // picks every lock into a disaster
			// Health is set to exactly 1: for example, at 25 health the change is -24, so any
			// poison damage from the trap is fatal.
			hero.adjustHealth(1 - hero.getHealth(), null);
		});
		// The first Ctrl+Up only finds the lock, and the second tries to pick it with the cursed
		// amulet.
		d.key(VK_CONTROL, VK_UP);
		assertTrue(d.lines(), d.logged("You try to open the chest but it seems to be locked."));
		d.key(VK_CONTROL, VK_UP);
		assertTrue(d.lines(), d.logged("You fail to pick the lock on the chest and its trap is sprung."));
		assertEquals("He died of poison damage resulting from trying to pick a trapped chest.", hero.getCauseOfDeath());
		d.app.waitFor(() -> {
			try {
				return d.logged("You die. Press $7[Enter]$0 to continue.");
			} catch (Exception e) {
				return false;
			}
		}, "the death line");
		d.app.key(VK_ENTER, 0);
		d.app.waitFor(() -> {
			try {
				return d.shown("deathScreen");
			} catch (Exception e) {
				return false;
			}
		}, "the death screen");
		// The cause of death is also read through Singletons.player, the value the death screen is
		// shown with.
		assertEquals("He died of poison damage resulting from trying to pick a trapped chest.",
				Singletons.player.getCauseOfDeath());
	}
}
