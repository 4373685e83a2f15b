import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.rogue.animations.DialogueAnimation;
import libs.epixx.rogue.animations.ItemArrayAnimation;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.King;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.screens.AbilityGainScreen;
import libs.epixx.rogue.screens.HeroScreen;
import libs.epixx.rogue.screens.KingScreen;

/**
 * The end game as a player reaches it: at the highest level (10 without a
 * licence) the hero challenges the King from the town, talks with him through
 * the final phases in the Frostmourn Keep, takes the crown, passes the test of
 * leadership on the King screen and starts a new game.
 */
public class EndGameTest {
	/**
	 * The single test plays the whole end game in order on these shared fixtures.
	 */
	private static DungeonFixture dungeon;
	private static ClientFixture app;
	private static Player hero;

	@BeforeClass
	public static void start() throws Exception {
		dungeon = new DungeonFixture();
		app = dungeon.app;
		hero = dungeon.hero();
	}

	@AfterClass
	public static void stop() throws Exception {
		dungeon.close();
	}

	@Test
	public void theKingsDialoguesTheCrownAndTheTestOfKingsEndTheGame() throws Exception {
		// levelUpTo(10) relies on 10 being the highest level.
		assertEquals(10, Experience.MAX_LEVEL);
		levelUpTo(10);
		app.key(KeyEvent.VK_ENTER, 0); // up the stairs to the town
		dungeon.town();
		app.enter((Animation) ClientFixture.field(Singletons.townAnimation, "challengeCheckBox")); // I was born to do this!
		app.enter((Animation) ClientFixture.field(Singletons.townAnimation, "challengeButton"));
		// This waits for both the game screen and the first final phase before any key is sent.
		app.waitFor(() -> dungeon.game.isVisible() && hero.isFinalPhaseOne(), "the keep");
		dungeon.settle();
		King king = Singletons.king;
		assertTrue(dungeon.logged("You issue a challenge to King Mercen and enter the Frostmourn Keep."));
		Area keep = dungeon.area();
		dungeon.run(() -> keep.setKnown(15, 15, 15)); // explored, and no one left to fight

		kingSays("finalPhase1.xml", "So, Conan, you have slain my servants.");
		// Each VK_1 picks the first answer, which moves the hero to the next phase.
		dungeon.key(KeyEvent.VK_1);
		assertTrue(hero.isFinalPhaseTwo() && !hero.isFinalPhaseThree());
		kingSays("finalPhase2.xml", "My dead are at rest. Now face me yourself!");
		dungeon.key(KeyEvent.VK_1);
		assertTrue(hero.isFinalPhaseThree());
		assertEquals(king, keep.getCreature(king.getID()));
		assertEquals(8, king.getFriendCount()); // four knights and four archmages
		leave();

		// The King is killed outright rather than fought, which brings on the third dialogue.
		dungeon.run(() -> king.killInstantly(hero.getID()));
		kingSays("finalPhase3.xml", "You have bested me, Conan. The crown is yours.");
		dungeon.key(KeyEvent.VK_1);
		// The game is not over until the crown is taken.
		assertTrue(hero.isFinalPhaseFour() && !hero.isGameOver());
		assertTrue(dungeon.logged(" is charmed.")); // the knights and archmages lay down their arms
		leave();

		dungeon.run(() -> hero.setLocation(king.getX(), king.getY())); // at the King's body (walking there would bump the knights)
		// Alt is held while the loot window is used and released after the crown is taken.
		dungeon.down(KeyEvent.VK_ALT);
		app.waitFor(() -> dungeon.game.isLootWindowFocused(), "the loot window");
		ItemArrayAnimation loot = (ItemArrayAnimation) ClientFixture.field(dungeon.game, "lootAnimation");
		ItemArray items = loot.getItemArray();
		Item crown = items.getRandomItem("Crown"); // the only one
		dungeon.run(() -> loot.setCursorLocation(items.getItemX(crown), items.getItemY(crown)));
		app.key(KeyEvent.VK_ENTER, 0);
		dungeon.up(KeyEvent.VK_ALT);
		KingScreen kingScreen = (KingScreen) ClientFixture.field(app.client, "kingScreen");
		app.waitFor(kingScreen::isVisible, "the King screen");
		assertTrue(hero.isGameOver() && hero.getItemArray().contains(crown));
		assertTrue(text(kingScreen, "textArea").contains("You have defeated King Mercen in a fair challenge"));
		// savedChallenges gives 0 while the file is being written, so this keeps polling until the
		// game-over bit is saved.
		app.waitFor(() -> (savedChallenges() & Player.GAME_OVER) != 0, "the crowned hero saved");

		DialogueAnimation test = (DialogueAnimation) ClientFixture.field(kingScreen, "dialogueAnimation");
		app.waitFor(() -> test.getData() != null, "the test of leadership", 60); // after the story, 20 s
		assertEquals("A thief robbed the treasury. Your verdict?", line(test));
		for (int key : new int[] { KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_1 })
			app.key(key, 0); // cruel, fair, gentle: wise
		assertTrue(hero.isVerdictShown());
		assertEquals("After carefully examining your answers, the powers that be have come to a conclusion. "
				+ "You are hereby known as King Conan the Wise.", text(test, "textArea"));
		Animation newGame = (Animation) ClientFixture.field(kingScreen, "newGameButton");
		assertTrue(newGame.isEnabled());

		app.enter(newGame);
		HeroScreen heroScreen = (HeroScreen) ClientFixture.field(app.client, "heroScreen");
		app.waitFor(heroScreen::isVisible, "the hero screen");
		// A new game removes the hero's herodata, but the score stays in confdata.
		assertFalse(app.file("users/Tester.herodata").exists());
		assertTrue(text(app.file("users/Tester.confdata").toPath()).contains("<score name=\"Conan\" value=\"1000000000\" female=\"false\"/>"));
		assertEquals("01. Conan ........................ The King", Singletons.keyConfig.getHighscore(0));
	}

	/** Gains the levels one at a time, raising an ability on the ability screen when a level gives a point. */
	private static void levelUpTo(int level) throws Exception {
		AbilityGainScreen abilities = (AbilityGainScreen) ClientFixture.field(ClientFixture.field(app.client, "gameScreen"), "abilityGainScreen");
		for (int next = hero.getLevel() + 1; next <= level; next++) {
			// EXP_LEVELS[next] is the total for that level, so only the difference is gained. A
			// level at 100 with 40 held gains 60.
			int experience = Experience.EXP_LEVELS[next] - hero.getExperience();
			dungeon.run(() -> hero.gainExperience(experience));
			// Only some levels give a point, and only those open the ability screen.
			if (abilities.isVisible()) {
				app.key(KeyEvent.VK_RIGHT, 0); // +1 to the focused ability
				app.enter((Animation) ClientFixture.field(abilities, "acceptButton"));
				app.waitFor(() -> !abilities.isVisible(), "the ability screen to close");
			}
		}
		assertEquals(level, hero.getLevel());
		assertEquals(28 + hero.getAbilityChoices(), hero.getAbilityScore());
	}

	/** Rests a turn once the last talk has slid away; the King speaks from the dialogue file. */
	private static void kingSays(String file, String line) throws Exception {
		DialogueAnimation talk = (DialogueAnimation) ClientFixture.field(dungeon.game, "dialogueAnimation");
		// Until the last talk is gone, keys go to it instead of the game.
		app.waitFor(() -> !talk.isVisible(), "the last talk to slide away");
		// A rest turn gives the King his turn to speak.
		dungeon.key(KeyEvent.VK_NUMPAD5);
		assertTrue(talk.isVisible() && talk.getSource() == Singletons.king);
		assertEquals("data/dialogues/" + file, Singletons.king.getDialogue().getFile());
		assertEquals(line, line(talk));
	}

	/** Esc leaves the talk; the game takes keys again once the window has slid away. */
	private static void leave() throws Exception {
		DialogueAnimation talk = (DialogueAnimation) ClientFixture.field(dungeon.game, "dialogueAnimation");
		dungeon.key(KeyEvent.VK_ESCAPE);
		app.waitFor(() -> !talk.isVisible(), "the talk to slide away");
	}

	private static String line(DialogueAnimation talk) throws Exception {
		return ((LabelAnimation[]) ClientFixture.field(talk, "lines"))[0].getText();
	}

	private static String text(Object owner, String area) {
		try {
			// Whitespace is collapsed so wrapped text compares as one line.
			return ((TextAreaAnimation) ClientFixture.field(owner, area)).getText().replaceAll("\\s+", " ");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String text(Path file) {
		try {
			return new String(Files.readAllBytes(file));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The challenges (final phases, game over) of the hero as saved in herodata, 0 while the file is being written. */
	private static int savedChallenges() {
		try {
			// Any read failure, including a half-written file, counts as 0 so the waits retry.
			return Singletons.readData("users/Tester.herodata").getRoot().getIntAttribute("challenges");
		} catch (Exception e) {
			return 0;
		}
	}
}
