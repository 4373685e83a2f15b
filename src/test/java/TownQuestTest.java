import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.rogue.animations.DialogueAnimation;
import libs.epixx.rogue.animations.TownAnimation;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.screens.LoginScreen;
import libs.epixx.xml.XMLTree;

/**
 * The town's offers above level 10: the cultists' quest and, at the level cap,
 * the King's challenge. Levels above 10 need a licence, so the tests begin
 * behind the check: a level 20 hero saved in town, loaded by the Client with
 * the level cap LoginScreen sets for a valid licence. The challenge leaves the
 * town for good, so it runs last (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownQuestTest {
	private static DungeonFixture dungeon;
	private static ClientFixture app;
	private static TownAnimation town;

	@BeforeClass
	public static void start() throws Exception {
		dungeon = new DungeonFixture();
		app = dungeon.app;
		town = Singletons.townAnimation;
		// Enter on dungeon level 1 takes the stairs the new hero starts on, and town() then waits
		// until the town is shown.
		app.key(KeyEvent.VK_ENTER, 0); // the stairs up to town
		dungeon.town();
		app.press(112); // save in town
		XMLTree hero = Singletons.readData(save());
		// The save on disk is edited and then loaded, so the hero comes back with exactly the
		// experience for Experience.FULL_LEVEL without playing.
		hero.getRoot().setOrAddAttribute("experience", "" + Experience.EXP_LEVELS[Experience.FULL_LEVEL]);
		Singletons.writeData(save(), hero);
		// Raised before the load, as LoginScreen does for a valid licence, because the class
		// comment ties levels above 10 to a licence.
		Experience.MAX_LEVEL = Experience.FULL_LEVEL;
		app.press(113); // load
		// Lets the load finish before any test reads the town's frames.
		app.idle();
	}

	@AfterClass
	public static void stop() throws Exception {
		dungeon.close();
	}

	@Test
	public void gurmurQuestLoadsTheLairAndLeavingItAsksWhileGurmurLives() throws Exception {
		Player hero = dungeon.hero();
		assertTrue(field("questFrame").isVisible());
		assertFalse(((ButtonAnimation) field("questButton")).isEnabled()); // until "How hard can it be?!?" is ticked
		app.enter(field("questCheckBox"));
		assertTrue(((ButtonAnimation) field("questButton")).isEnabled());
		app.enter(field("questButton"));
		assertEquals("You accept the quest and head out to face the cultists in their lair.", dungeon.log(0));
		Area lair = hero.getArea();
		// Accepting the quest both spawns Gurmur and moves the hero out of town into the lair,
		// shown in the game view.
		assertTrue(hero.gurmurSpawned() && !hero.isInTown() && dungeon.game.isVisible());
		assertSame(lair, dungeon.game.getArea());
		assertEquals("Gurmur", lair.getBoss().getName()); // data/dungeons/gurmur.xml
		assertEquals(lair.getEntranceUp().x, hero.getX());
		assertEquals(lair.getEntranceUp().y, hero.getY());

		// The lair must have settled before the stairs take a key.
		dungeon.settle();
		app.key(KeyEvent.VK_ENTER, 0); // the stairs up, Gurmur alive
		DialogueAnimation prompt = (DialogueAnimation) ClientFixture.field(dungeon.game, "dialogueAnimation");
		app.waitFor(prompt::isVisible, "the exit prompt");
		// The prompt is only the stairs' exit prompt, which comes while Gurmur lives, and the hero
		// has not left the lair yet.
		assertSame(ClientFixture.field(ClientFixture.field(dungeon.game, "processInputState"), "exitPrompt"), prompt.getSource());
		assertSame(lair, hero.getArea());

		app.key(KeyEvent.VK_1, 0); // "Yes, I return to town."
		app.waitFor(town::isVisible, "the town");
		app.frames();
		// logged() searches the whole log, because later lines may push this one off log(0).
		assertTrue(dungeon.logged("You abandon the quest and head back to town."));
		assertTrue(hero.getArea() != lair && !field("questFrame").isVisible());
	}

	@Test
	public void kingChallengeAtTheLevelCapEntersTheKeepInFinalPhaseOne() throws Exception {
		Player hero = dungeon.hero();
		assertTrue(field("challengeFrame").isVisible());
		app.enter(field("challengeCheckBox")); // "I was born to do this!"
		app.enter(field("challengeButton"));
		assertEquals("You issue a challenge to " + Singletons.king.getName() + " and enter the Frostmourn Keep.", dungeon.log(0));
		assertTrue(hero.isFinalPhaseOne() && !hero.isInTown() && dungeon.game.isVisible());
		// data/dungeons/castle.xml: the hero on its stairs up, its sign beside them
		assertEquals(15, hero.getX());
		assertEquals(26, hero.getY());
		assertEquals("Frostmourn Keep. Kneel before the crown.", hero.getArea().getTile(14, 26).getDesc());
		assertEquals("data/dialogues/finalPhase1.xml", Singletons.king.getDialogue().getFile());
		XMLTree saved = Singletons.readData(save());
		// challenges is a bit set, so the challenge is saved at once with the FINAL_PHASE_1 bit
		// set.
		assertTrue((saved.getRoot().getIntAttribute("challenges") & Player.FINAL_PHASE_1) != 0);
	}

	/** The offline save of the logged-in profile's hero. */
	private static String save() throws Exception {
		return "users/" + ((LoginScreen) ClientFixture.field(app.client, "loginScreen")).getUsername() + ".herodata";
	}

	private static Animation field(String name) throws Exception {
		return (Animation) ClientFixture.field(town, name);
	}
}
