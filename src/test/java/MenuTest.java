/*
 * Drives the menu and its screens in a running client with a hero in play, through keys and
 * through mouse events aimed at widgets found by their field names. Screens are looked up as
 * fields of the client and their visibility is polled, since keys sent in the game only take
 * effect in its own turn loop. The options test binds keys and sets volumes, then logs out and
 * back in with a fresh KeyConfig to show they come back from the saved profile. The other tests
 * set values in KeyConfig and read what the highscore, heritage and challenge screens show for
 * them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.animations.CheckBoxAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.rogue.interfaces.KeyConfig;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;

/**
 * The menu (Esc in the dungeon) and its screens, opened from the menu's
 * buttons or with F1-F4 from the game, as a player uses them.
 */
public class MenuTest {
	/**
	 * Created once for the class; tests share the same hero and client.
	 */
	private static DungeonFixture dungeon;
	private static ClientFixture app;

	@BeforeClass
	public static void start() throws Exception {
		dungeon = new DungeonFixture();
		app = dungeon.app;
	}

	@AfterClass
	public static void stop() throws Exception {
		dungeon.close();
	}

	@Test
	public void escapeOpensTheMenuAndFunctionKeysOpenTheirScreens() throws Exception {
		// Each function key opens its screen from the game, and the same key closes it straight
		// back to the game without passing through the menu.
		openFromGame(KeyEvent.VK_ESCAPE, "menuScreen");
		app.key(KeyEvent.VK_ESCAPE, 0);
		assertTrue(!visible("menuScreen") && dungeon.game.isVisible());
		String[] screens = { "optionsScreen", "highscoreScreen", "heritageScreen", "challengeScreen" };
		for (int f = 0; f < 4; f++) {
			openFromGame(KeyEvent.VK_F1 + f, screens[f]);
			app.key(KeyEvent.VK_F1 + f, 0);
			assertTrue(screens[f], !visible(screens[f]) && dungeon.game.isVisible() && !visible("menuScreen"));
		}
	}

	@Test
	public void optionsRebindAKeyAndSetVolumesThatWorkAfterTheNextLogin() throws Exception {
		// Fetched before the screen opens, so its volume fields can be read and clicked once it
		// shows.
		Object options = screen("optionsScreen");
		openFromGame(KeyEvent.VK_F1, "optionsScreen");
		// A hovered key button takes the next key press as its action's primary key.
		hover(keyButton(25)); // Search
		app.key(KeyEvent.VK_K, 0);
		assertEquals(KeyEvent.VK_K, Singletons.keyConfig.getPrimaryKeyCode(25));
		hover(keyButton(19)); // Jump takes K away from Search
		app.key(KeyEvent.VK_K, 0);
		assertEquals(KeyEvent.VK_K, Singletons.keyConfig.getPrimaryKeyCode(19));
		// Giving K to Jump leaves Search with no primary key.
		assertEquals(KeyConfig.UNDEFINED, Singletons.keyConfig.getPrimaryKeyCode(25));
		hover(keyButton(23)); // Travel: a key, then a click unbinds it
		app.key(KeyEvent.VK_J, 0);
		assertEquals(KeyEvent.VK_J, Singletons.keyConfig.getPrimaryKeyCode(23));
		click(keyButton(23));
		assertEquals(KeyConfig.UNDEFINED, Singletons.keyConfig.getPrimaryKeyCode(23));
		Animation volumes = (Animation) ClientFixture.field(options, "volumeLayer"), sound = (Animation) ClientFixture.field(options, "soundVolumeField");
		// The volume fields are clicked only once the layer's bottom edge has reached y 600.
		app.waitFor(() -> volumes.getY() + volumes.getHeight() == 600, "the volume fields");
		// The clicks land 5 pixels in from each field's right and left edges, on its arrows.
		click(sound, sound.getWidth() - 5); // the right arrow
		click((Animation) ClientFixture.field(options, "musicVolumeField"), 5); // the left arrow
		assertEquals(4, Singletons.keyConfig.getSoundVolume());
		assertEquals(1, Singletons.keyConfig.getMusicVolume());

		click((Animation) ClientFixture.field(options, "returnButton")); // saves, then back to the game
		app.waitFor(() -> dungeon.game.isVisible(), "the game");
		// The profile must now hold both volumes, K (key code 75) as Jump's primary key and -1 for
		// action 25.
		String conf = new String(Files.readAllBytes(app.file("users/Tester.confdata").toPath()));
		assertTrue(conf, conf.contains("soundvolume=\"4\" musicvolume=\"1\""));
		assertTrue(conf, conf.contains("<key id=\"19\" primary=\"75\""));
		assertTrue(conf, conf.contains("<key id=\"25\" primary=\"-1\""));

		openFromGame(KeyEvent.VK_ESCAPE, "menuScreen");
		app.enter((Animation) ClientFixture.field(screen("menuScreen"), "logoutButton"));
		app.waitFor(() -> visible("loginScreen"), "the login screen");
		Singletons.keyConfig = new KeyConfig(); // as the program starts
		app.login("Tester", "secret", false);
		app.waitFor(() -> dungeon.game.isVisible() && Singletons.player != null, "the game");
		dungeon.settle();
		// K must start a jump after the new login, so the binding was read back from the profile
		// and not kept in memory.
		app.key(KeyEvent.VK_K, 0);
		app.waitFor(() -> (Boolean) field(dungeon.game, "waitForJump"), "K to jump");
		assertTrue(dungeon.log(0), dungeon.log(0).endsWith("to jump at the selected direction."));
		assertEquals(4, Singletons.keyConfig.getSoundVolume());
		dungeon.key(KeyEvent.VK_ESCAPE);
	}

	@Test
	public void highscoresHeritagesAndChallengesShowWhatWasUnlocked() throws Exception {
		// Set on the event thread before the menu opens: 128 is bit 7, 1024 bit 10 and 32768 bit
		// 15, matching the boxes checked below.
		app.onEventThread(() -> {
			Singletons.keyConfig.clearHighscores();
			Singletons.keyConfig.addHighscore("Conan", 120, false);
			Singletons.keyConfig.setHeritages(128); // Gifted
			Singletons.keyConfig.setHeirlooms(1024); // Woof
			Singletons.keyConfig.setChallenges(32768); // Filthy Rich
		});
		Object menu = screen("menuScreen");
		openFromGame(KeyEvent.VK_ESCAPE, "menuScreen");
		Object highscores = open(menu, "highscoreButton", "highscoreScreen");
		assertEquals("01. Conan ............................. 120", text(highscores, "highscoreArea"));
		back(highscores);

		Object heritages = open(menu, "heritageButton", "heritageScreen");
		// Heritages and heirlooms share one box array; Next switches page, showing box 10 and
		// hiding box 20 on page 2.
		CheckBoxAnimation[] boxes = (CheckBoxAnimation[]) ClientFixture.field(heritages, "heritages");
		assertTrue(boxes[7].isChecked() && !boxes[6].isChecked());
		hover(boxes[7]);
		assertEquals("Bonus: You begin the game knowing Literacy: Common and with room for a seventh talent. "
				+ "Unlock: Learn a seventh talent from a scroll of knowledge.", text(heritages, "descTextArea"));
		app.enter((Animation) ClientFixture.field(heritages, "nextButton")); // Page 2: the heirlooms
		assertEquals("Woof", boxes[10].getTitle());
		assertTrue(boxes[10].isChecked() && !boxes[9].isChecked() && !boxes[20].isVisible());
		hover(boxes[10]);
		assertTrue(text(heritages, "descTextArea").startsWith("Bonus: Woof the dog follows you"));
		// A second Next, then the return button brings back the menu.
		app.enter((Animation) ClientFixture.field(heritages, "nextButton"));
		back(heritages);

		Object challenges = open(menu, "challengeButton", "challengeScreen");
		boxes = (CheckBoxAnimation[]) ClientFixture.field(challenges, "challenges");
		assertTrue(boxes[15].isChecked() && !boxes[14].isChecked());
		hover(boxes[15]);
		assertEquals("Carry 2450 gold coins. Reward: The title \"the Rich\".", text(challenges, "descTextArea"));
		back(challenges);
		app.key(KeyEvent.VK_ESCAPE, 0);
		assertTrue(dungeon.game.isVisible());
	}

	/** A key in the game: the game takes its keys in its own turn loop, so the screen shows a moment later. */
	private static void openFromGame(int key, String name) throws Exception {
		app.key(key, 0);
		app.waitFor(() -> visible(name), name);
		assertFalse(dungeon.game.isVisible());
	}

	private static Object open(Object menu, String button, String name) throws Exception {
		// Checked straight after enter without polling, unlike keys sent from the game.
		app.enter((Animation) ClientFixture.field(menu, button));
		assertTrue(name, visible(name) && !visible("menuScreen"));
		return screen(name);
	}

	private static void back(Object screen) throws Exception {
		app.enter((Animation) ClientFixture.field(screen, "returnButton"));
		assertTrue(!((ScreenInterface) screen).isVisible() && visible("menuScreen"));
	}

	private static Animation keyButton(int action) throws Exception {
		Object options = screen("optionsScreen");
		// KEY_LAYOUT lists action ids in button order, so the index where the action is found
		// picks its button: with a layout of {3, 25}, action 25 gives button 1. An action not
		// listed runs past the end and throws.
		int[] layout = (int[]) ClientFixture.field(options, "KEY_LAYOUT");
		int i = 0;
		while (layout[i] != action)
			i++;
		return ((Animation[]) ClientFixture.field(options, "keyButtons"))[i];
	}

	private static void hover(Animation target) throws Exception {
		// Moves the mouse to the widget's centre, in window coordinates.
		app.mouse(MouseEvent.MOUSE_MOVED, target.getAbsoluteX() + target.getWidth() / 2, target.getAbsoluteY() + target.getHeight() / 2, 0, 0);
	}

	private static void click(Animation target) throws Exception {
		click(target, target.getWidth() / 2);
	}

	private static void click(Animation target, int dx) throws Exception {
		// Moves first, then presses with button 1's down mask and releases at dx from the left
		// edge, halfway down.
		int x = target.getAbsoluteX() + dx, y = target.getAbsoluteY() + target.getHeight() / 2;
		app.mouse(MouseEvent.MOUSE_MOVED, x, y, 0, 0);
		app.mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
		app.mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, 0);
	}

	private static String text(Object screen, String area) throws Exception {
		return ((TextAreaAnimation) ClientFixture.field(screen, area)).getText().replaceAll("\\s+", " "); // unwrapped
	}

	private static Object screen(String name) throws Exception {
		return ClientFixture.field(app.client, name);
	}

	/**
	 * Unchecked form for use inside waitFor conditions, whose lambdas cannot throw checked
	 * exceptions.
	 */
	private static Object field(Object owner, String name) {
		try {
			return ClientFixture.field(owner, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean visible(String name) {
		return ((ScreenInterface) field(app.client, name)).isVisible();
	}
}
