/*
 * Takes one offline hero from retirement to burial in two tests run in name order, the second
 * starting from the dead hero the first leaves. Retiring needs a hundred turns, kills the hero and
 * shows an epitaph that survives a logout and login; burying deletes the hero file, saves the
 * score and leads on to the hero screen. Screen state is read by reflection, and texts are
 * compared with line wrapping collapsed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.screens.DeathScreen;
import libs.epixx.rogue.screens.HeroScreen;
import libs.epixx.rogue.creatures.Statistics;

/**
 * One hero's end, as a player goes through it: retired from the menu after
 * a hundred turns, left dead over a logout, then buried from the death screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathScreenTest {
	private static DungeonFixture dungeon;
	private static ClientFixture app;
	private static DeathScreen death;

	@BeforeClass
	public static void start() throws Exception {
		dungeon = new DungeonFixture();
		app = dungeon.app;
		death = (DeathScreen) ClientFixture.field(app.client, "deathScreen");
		dungeon.arena(9, 9); // no monster of the first level comes by; a rat that can't act keeps the room uncleared
		Creature rat = dungeon.monster("Giant rat", -4, -4);
		dungeon.run(() -> rat.getEffects().addStatusEffect(Effects.PARALYSED, 1000, 0, null));
	}

	@AfterClass
	public static void stop() throws Exception {
		dungeon.close();
	}

	@Test
	public void a_retiringAfterAHundredTurnsKillsTheHeroWhoStaysDeadOverALogout() throws Exception {
		Object menu = ClientFixture.field(app.client, "menuScreen");
		Animation retire = (Animation) ClientFixture.field(menu, "retireButton");
		dungeon.run(() -> dungeon.hero().incStatistic(Statistics.TURNS_PLAYED, 98)); // turns played
		// Each NUMPAD5 waits out one turn; after the first, Retire is still disabled, after the
		// second the count reaches the 100 the epitaph reports.
		dungeon.key(KeyEvent.VK_NUMPAD5);
		menu(KeyEvent.VK_ESCAPE);
		assertFalse("retiring before 100 turns", retire.isEnabled());
		// Closes the menu so the next key reaches the dungeon.
		app.key(KeyEvent.VK_ESCAPE, 0);
		dungeon.key(KeyEvent.VK_NUMPAD5);
		menu(KeyEvent.VK_ESCAPE);
		assertTrue(retire.isEnabled());

		app.enter(retire);
		Object screen = ClientFixture.field(app.client, "retireScreen");
		// The retire screen's confirmation word, typed into the field that has the focus.
		app.type("RETIRE");
		app.enter((Animation) ClientFixture.field(screen, "retireButton"));
		// The epitaph is filled in after the screen shows, so both are awaited.
		app.waitFor(() -> death.isVisible() && epitaph() != null, "the death screen");
		String epitaph = epitaph();
		assertTrue(epitaph, epitaph.startsWith("Here lies Conan, man of zero talent."));
		assertTrue(epitaph, epitaph.contains("He died of old age several years after retiring from adventuring."
				+ " He managed to hoard a total of 0 gold coins during those 100 turns his adventure lasted."));
		assertTrue(epitaph, epitaph.contains("SCORE: " + Singletons.player.getScore() + " ABILITIES: - Str: 8 / 8 |"));
		assertTrue(epitaph, epitaph.contains("EQUIPMENT: - Dagger"));

		app.enter((Animation) ClientFixture.field(death, "logoutButton"));
		app.waitFor(() -> ((ScreenInterface) field(app.client, "loginScreen")).isVisible(), "the login screen");
		// The dead hero's file is kept, so the login below returns straight to the death screen.
		assertTrue(app.file("users/Tester.herodata").exists());
		app.login("Tester", "secret", false);
		app.waitFor(() -> death.isVisible() && epitaph() != null, "the death screen again");
		assertEquals(epitaph, epitaph());
	}

	@Test
	public void b_restInPeaceBuriesTheHeroKeepsTheScoreAndJourneysOnward() throws Exception {
		// Read before burial; the saved highscore entry is checked against it.
		int score = death.getScore();
		app.enter((Animation) ClientFixture.field(death, "deleteButton"));
		app.waitFor(() -> message() != null, "the burial");
		assertEquals("Conan is now properly buried at the shrine of the forgotten heroes and he should not haunt us anymore.", message());
		assertFalse(app.file("users/Tester.herodata").exists());
		app.waitFor(() -> conf().contains("<score name=\"Conan\" value=\"" + score + "\" female=\"false\"/>"), "the score saved");

		app.key(KeyEvent.VK_ENTER, 0); // Okay
		// Closing the message swaps the epitaph for the highscore list, headed by the buried hero.
		TextAreaAnimation scores = (TextAreaAnimation) ClientFixture.field(death, "highscoreArea");
		assertTrue(scores.isVisible() && !((Animation) ClientFixture.field(death, "textArea")).isVisible());
		assertTrue(scores.getText(), scores.getText().startsWith("01. Conan ....") && scores.getText().endsWith(" " + score));

		app.enter((Animation) ClientFixture.field(death, "onwardButton"));
		HeroScreen hero = (HeroScreen) ClientFixture.field(app.client, "heroScreen");
		assertTrue(hero.isVisible() && !death.isVisible());
		// The hero screen opens with the buried hero's name filled in.
		assertEquals("Conan", ((TextFieldAnimation) ClientFixture.field(hero, "heroNameField")).getText());
	}

	private static void menu(int key) throws Exception {
		app.key(key, 0);
		// Uses the unchecked field wrapper so it can run inside the polled condition.
		app.waitFor(() -> ((ScreenInterface) field(app.client, "menuScreen")).isVisible(), "the menu");
	}

	private static String conf() {
		try {
			return new String(Files.readAllBytes(app.file("users/Tester.confdata").toPath()));
		} catch (Exception e) {
			// An empty string keeps waitFor polling while the file is missing or can't be read.
			return "";
		}
	}

	private static String epitaph() {
		return unwrapped(((TextAreaAnimation) field(death, "textArea")).getText());
	}

	private static String message() {
		try {
			return unwrapped(app.message());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String unwrapped(String text) {
		// The text areas wrap lines, so every whitespace run becomes one space: "of\n  old"
		// compares as "of old".
		return text == null ? null : text.replaceAll("\\s+", " ");
	}

	/**
	 * Turns the checked reflection exceptions into unchecked ones so the call fits inside
	 * BooleanSupplier lambdas.
	 */
	private static Object field(Object owner, String name) {
		try {
			return ClientFixture.field(owner, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
