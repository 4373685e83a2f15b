/*
 * Runs each console command against one shared offline hero in the dungeon and checks the combat
 * log lines it writes, the settings it changes and what it saves to the user's settings file. The
 * helper send drives every command the same way: it waits for the console to close, clears the
 * log, presses G, types the text and presses Enter, then reads the log back. All tests share one
 * client in no fixed order, so a test that changes the tutorials or leaves the dungeon restores
 * them before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Mutator;
import libs.epixx.rogue.animations.DialogueAnimation;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.RingBuffer;

/**
 * The console commands as a player runs them: G opens the console in the
 * dungeon or town, the text is typed and Enter sends it (Client.Broadcast).
 */
public class ConsoleTest {
	private static DungeonFixture dungeon;
	private static ClientFixture app;

	/**
	 * Created once for the class, so every test sees the same client, hero and key settings.
	 */
	@BeforeClass
	public static void start() throws Exception {
		dungeon = new DungeonFixture();
		app = dungeon.app;
	}

	@AfterClass
	public static void stop() throws Exception {
		dungeon.close();
	}

	/** Waits until the console is in place and shows its text, as a player sees it before the next key (the render thread draws it). */
	private static void drawn() throws Exception {
		// Polls until the console's mover has stopped and, if the console is visible, its redraw
		// flag is false; a hidden console only has to stop moving.
		app.waitFor(() -> {
			try {
				return !((Mutator) ClientFixture.field(Singletons.console, "mover")).isRunning()
						&& (!Singletons.console.isVisible() || !(Boolean) ClientFixture.field(Singletons.console, "redraw"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "the console to show its text");
	}

	private static void key(int keyCode) throws Exception {
		drawn();
		app.key(keyCode, 0);
	}

	/** Opens the console with G, types the text, sends it with Enter and returns the lines it logged. */
	private static List<String> send(String text) throws Exception {
		// G pressed while the previous console is still sliding away would hide it instead of
		// opening a fresh one.
		app.waitFor(() -> !Singletons.console.isVisible(), "the console to close");
		// Leaves only this command's lines in the buffer read back below.
		dungeon.clearLog();
		key(KeyEvent.VK_G);
		// One character per step, each after the console has drawn the one before.
		for (char c : text.toCharArray()) {
			drawn();
			app.type("" + c);
		}
		key(KeyEvent.VK_ENTER);
		List<String> lines = new ArrayList<String>();
		RingBuffer log = (RingBuffer) ClientFixture.field(Singletons.combatLog, "buffer");
		// getLastObject(n) counts back from the newest line, and n is the number of lines found so
		// far; inserting at index 0 yields oldest first. For two logged lines: n=0 gives the
		// second, n=1 the first, n=2 null ends the loop.
		for (String line; (line = (String) log.getLastObject(lines.size())) != null;)
			lines.add(0, line);
		return lines;
	}

	private static String settings() throws Exception {
		return new String(Files.readAllBytes(app.file("users/Tester.confdata").toPath()));
	}

	@Test
	public void helpAndQuestionMarkListTheCommands() throws Exception {
		for (String command : new String[] { "/help", "/?" })
			assertEquals(Arrays.asList("You can view and change key bindings in the options menu $7[F1]$0.",
					"Commands: $7/search, /dog, /score, /hsort, /vsort, /skipnull, /resetdog, /resetscores",
					"Press $7[Shift]$0 + $7[G]$0 to bring up the console while showing history."), send(command));
	}

	@Test
	public void searchTakesOneThroughSixAndSavesIt() throws Exception {
		assertEquals(Arrays.asList("Search retries has been set to 6."), send("/search 6"));
		assertEquals(6, Singletons.keyConfig.getSearches());
		assertTrue(settings().contains("searches=\"6\""));
		// Too low, too high and non-numeric input all get the same error and leave the value at 6.
		for (String wrong : new String[] { "/search 0", "/search 7", "/search x" })
			assertEquals(Arrays.asList("$1/search only accepts values ranging from 1 through 6."), send(wrong));
		assertEquals(Arrays.asList(), send("/search")); // chat, dropped offline
		assertEquals(6, Singletons.keyConfig.getSearches());
	}

	@Test
	public void dogListsTheTutorialsUnseenInColour() throws Exception {
		Singletons.keyConfig.setTutorials(0x8); // only "Basic attack" seen
		try {
			List<String> lines = send("/dog");
			// 24 tutorial entries plus the Shift hint; the unseen ones carry the $1 colour prefix.
			assertEquals(25, lines.size());
			assertEquals("- $1Introduction", lines.get(0));
			assertEquals("- Basic attack", lines.get(1));
			assertEquals("- $1Gain heritage", lines.get(23));
			assertEquals("Press $7[Shift]$0 to view all tutorial entries.", lines.get(24));
		} finally {
			// -1 sets every bit, as the fixture does, so later tests meet no tutorial dog.
			Singletons.keyConfig.setTutorials(-1);
		}
	}

	@Test
	public void resetdogWorksOnlyInTheDungeon() throws Exception {
		assertEquals(Arrays.asList("Tutorial dog is ready to guide you once more."), send("/resetdog"));
		DialogueAnimation dog = (DialogueAnimation) ClientFixture.field(dungeon.game, "dialogueAnimation");
		assertEquals(1, dog.getTutorial());
		// Marks all tutorials seen again, so the town check can show the refused reset leaves them
		// alone.
		Singletons.keyConfig.setTutorials(-1);
		app.key(KeyEvent.VK_ESCAPE, 0); // the player closes the dog
		app.waitFor(() -> !dog.isVisible(), "the dog to leave");
		app.key(KeyEvent.VK_ENTER, 0); // the hero stands on the stairs up
		dungeon.town();
		try {
			assertEquals(Arrays.asList("Tutorial dog can only be reset while in dungeon."), send("/resetdog"));
			assertEquals(-1, Singletons.keyConfig.getTutorials());
		} finally {
			// Returns through the town's enter button whatever failed above, since the other tests
			// run in the dungeon.
			Animation enter = (Animation) ClientFixture.field(Singletons.townAnimation, "enterButton");
			app.onEventThread(() -> Singletons.client.requestFocus(enter));
			app.key(KeyEvent.VK_ENTER, 0);
			app.waitFor(() -> dungeon.game.isVisible(), "the dungeon");
		}
	}

	@Test
	public void scoreTellsTheScore() throws Exception {
		assertEquals(Arrays.asList("Your current score is " + dungeon.hero().getScore() + "."), send("/score"));
	}

	@Test
	public void hsortSortsHorizontally() throws Exception {
		// Starting from the opposite setting shows that the command changed it.
		Singletons.keyConfig.setVerticalSort(true);
		assertEquals(Arrays.asList("Items are now sorted horizontally."), send("/hsort"));
		assertEquals(false, Singletons.keyConfig.isVerticalSort());
		assertTrue(settings().contains("vsort=\"false\""));
	}

	@Test
	public void vsortSortsVertically() throws Exception {
		Singletons.keyConfig.setVerticalSort(false);
		assertEquals(Arrays.asList("Items are now sorted vertically."), send("/vsort"));
		assertEquals(true, Singletons.keyConfig.isVerticalSort());
		assertTrue(settings().contains("vsort=\"true\""));
	}

	@Test
	public void skipnullToggles() throws Exception {
		// Each message depends on the state before the toggle; two toggles restore the original.
		boolean before = Singletons.keyConfig.skipNull();
		assertEquals(Arrays.asList(before ? "Null strings are now printed on the log." : "Null strings are no longer printed on the log."), send("/skipnull"));
		assertEquals(!before, Singletons.keyConfig.skipNull());
		assertEquals(Arrays.asList(before ? "Null strings are no longer printed on the log." : "Null strings are now printed on the log."), send("/skipnull"));
		assertEquals(before, Singletons.keyConfig.skipNull());
	}

	@Test
	public void resetscoresClearsThePersonalList() throws Exception {
		Singletons.keyConfig.addHighscore("Conan", 1234, false);
		assertEquals(Arrays.asList("Your personal highscores have been reset."), send("/resetscores"));
		assertEquals(0, Singletons.keyConfig.getHighscores());
		assertFalse(settings().contains("1234"));
	}

	@Test
	public void otherTextIsNotSentOffline() throws Exception {
		assertEquals(Arrays.asList(), send("hello there"));
		assertEquals(Arrays.asList(), send("/nosuchcommand"));
		assertEquals(0L, ClientFixture.field(app.client, "lastBroadcastTime"));
	}

	@Test
	public void upAndDownBrowseTheHistory() throws Exception {
		send("/score");
		send("/hsort");
		app.waitFor(() -> !Singletons.console.isVisible(), "the console to close");
		// Up walks back from the newest command; Down past the newest returns to an empty line.
		key(KeyEvent.VK_G);
		key(KeyEvent.VK_UP);
		assertEquals("/hsort", Singletons.console.getText());
		key(KeyEvent.VK_UP);
		assertEquals("/score", Singletons.console.getText());
		key(KeyEvent.VK_DOWN);
		assertEquals("/hsort", Singletons.console.getText());
		key(KeyEvent.VK_DOWN);
		assertTrue(Singletons.console.getText() == null || Singletons.console.getText().isEmpty());
		// Closes the console so the next send finds it closed.
		app.key(KeyEvent.VK_ESCAPE, 0);
	}

	@Test
	public void editCheckNeedsTheEditorRunFirst() throws Exception {
		List<String> lines = send("/edit check");
		assertEquals("$1Error:$0 Map editor needs to be run once before checking for errors.", lines.get(lines.size() - 1));
	}
}
