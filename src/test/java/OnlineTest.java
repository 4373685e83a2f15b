/*
 * Drives the real client against a GameServer on a loopback port with its own temporary data
 * folder, checking accounts, login refusals, saved heroes, password change, deletion, highscores,
 * chat between two clients, map upload and download, the crowning and refused registration. The
 * static port, data, server and app are shared: startServer must run before client, because client
 * writes the port into servers.xml. After each test, backToLogin returns the client to the login
 * screen, so every test starts there. Helpers read private fields by reflection through
 * ClientFixture.field, and the tests poll conditions with app.waitFor. The chat test starts a
 * second JVM that runs this class's main.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.animations.SelectionFieldAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.TextFieldAnimation;
import libs.epixx.rogue.animations.GameAnimation;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.ScreenInterface;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.screens.HeroScreen;
import libs.epixx.rogue.screens.LoginScreen;
import libs.epixx.rogue.states.WaitForInputState;
import libs.epixx.util.RingBuffer;
import libs.epixx.util.StateMachine;
import stubs.server.GameServer;

/**
 * Playing online: the real Client with "Localhost" selected on the login
 * screen, against the stand-in game server on a free loopback port.
 */
public class OnlineTest {
	/**
	 * Set by startServer and written into servers.xml by client; the second chat JVM sets it from
	 * its first argument before it calls client.
	 */
	static int port;
	/**
	 * The server's folder: tests look for account, hero, map, highscore and crown files under it,
	 * and the chat test keeps its ready flag and log there.
	 */
	static Path data;
	static GameServer server;
	/**
	 * The one client shared by all tests of the class; socket and command read it directly instead
	 * of taking a parameter.
	 */
	static ClientFixture app;

	@BeforeClass
	public static void start() throws Exception {
		// The server comes first, because client reads port to build its server list.
		startServer();
		app = client();
	}

	@AfterClass
	public static void stop() throws Exception {
		app.close();
	}

	/** Leaves the client on the login screen, disconnected. */
	@After
	public void backToLogin() throws Exception {
		// Disconnects only when a session is open; with no socket no box appears, and dismiss
		// would wait for a text that never comes.
		if (ClientFixture.field(app.client, "socket") != null) {
			// The disconnect runs on the event thread, like every other UI change made here.
			app.onEventThread(app.client::disconnect);
			dismiss(app, "Disconnected by the server.");
		}
		app.waitFor(() -> screen(app, "loginScreen").isVisible(), "the login screen");
	}

	@Test
	public void createAccountAndLogIn() throws Exception {
		// The true flag asks for a new account, as enterGame passes true only when it also creates
		// a hero.
		app.login("Newbie", "pw1", true);
		app.waitFor(() -> screen(app, "termsScreen").isVisible(), "the terms of use after login");
		// The server stores the new account as a file under users in its data folder.
		assertTrue(Files.exists(data.resolve("users/Newbie.userdata")));
		app.press(131);
		app.waitFor(() -> ((HeroScreen) get(app.client, "heroScreen")).isVisible(), "the hero screen for an account without hero");
		app.press(103);
		app.waitFor(() -> screen(app, "loginScreen").isVisible() && socket() == null, "logged out");
		// A second creation under the same name must be refused, which ends the session.
		app.login("Newbie", "pw1", true);
		refused(app, "User creation failed due to an existing user.");
	}

	@Test
	public void wrongPasswordRefused() throws Exception {
		app.login("Guarded", "right", true);
		app.waitFor(() -> screen(app, "termsScreen").isVisible(), "logged in");
		app.press(130);
		app.waitFor(() -> screen(app, "loginScreen").isVisible() && socket() == null, "logged out");
		// Guarded now exists, so only the password is wrong here; Nobody was never created, so
		// that refusal is for the user id.
		app.login("Guarded", "wrong", false);
		refused(app, "User verification failed due to a wrong password.");
		app.login("Nobody", "right", false);
		refused(app, "User verification failed due to an invalid user id.");
		assertFalse(screen(app, "termsScreen").isVisible());
	}

	@Test
	public void heroContinuesAfterLogoutAndLogin() throws Exception {
		enterGame(app, "Keeper", "pw", "Dorn");
		Player hero = Singletons.player;
		// A snapshot of hunger; resting one turn lowers it, which proves that a turn was played.
		int hunger = hero.getHunger();
		app.key(KeyEvent.VK_NUMPAD5, 0); // rest a turn
		app.waitFor(() -> hero.getHunger() < hunger, "a turn played");
		app.press(100);
		app.press(103);
		app.waitFor(() -> screen(app, "loginScreen").isVisible() && socket() == null, "logged out");
		// A logout chosen by the player leaves no message box, unlike a server disconnect.
		assertEquals(null, app.message());
		// A null hero name logs in without creating anything, so enterGame skips the terms and
		// hero screens.
		enterGame(app, "Keeper", "pw", null);
		assertEquals("Dorn", Singletons.player.getUnmodifiedName());
		// The same player id and the hunger after the rested turn show that the server returned
		// the saved hero, not a new one.
		assertEquals(hero.getPlayerID(), Singletons.player.getPlayerID());
		assertEquals(hero.getHunger(), Singletons.player.getHunger());
	}

	@Test
	public void changePassword() throws Exception {
		enterGame(app, "Changer", "old", "Eda");
		app.press(100);
		app.press(104);
		app.press(120);
		Object screen = screen(app, "changePasswordScreen");
		// Both password fields are set on the event thread before the confirming press.
		app.onEventThread(() -> {
			text(screen, "enterPasswordField", "new");
			text(screen, "reEnterPasswordField", "new");
		});
		app.press(120);
		dismiss(app, "Password changed successfully.");
		// The session ends here, so the next login must use the new password to prove the change.
		app.onEventThread(app.client::disconnect);
		dismiss(app, "Disconnected by the server.");
		enterGame(app, "Changer", "new", null);
		assertEquals("Eda", Singletons.player.getUnmodifiedName());
	}

	@Test
	public void deleteAccount() throws Exception {
		enterGame(app, "Leaver", "pw", "Fenn");
		app.press(100);
		app.press(104);
		app.press(122);
		Object screen = screen(app, "deleteAccountScreen");
		app.onEventThread(() -> text(screen, "confirmField", "DELETE"));
		app.press(122);
		dismiss(app, "Account deleted successfully.");
		// Deletion removes both the account file and the hero file from the server.
		assertFalse(Files.exists(data.resolve("users/Leaver.userdata")));
		assertFalse(Files.exists(data.resolve("users/Leaver.herodata")));
		dismiss(app, "Disconnected by the server."); // the client closes the connection itself
		app.login("Leaver", "pw", false);
		refused(app, "User verification failed due to an invalid user id.");
	}

	@Test
	public void highscoresShowTheServersList() throws Exception {
		enterGame(app, "Scorer", "pw", "Gil");
		// 4321 goes out as a buried hero's score would, and the server writes it to
		// highscores.txt.
		app.onEventThread(() -> app.client.ConfDataSave("Gil", 4321, false)); // as a buried hero's score is sent
		app.waitFor(() -> Files.exists(data.resolve("highscores.txt")), "the score in the server's list");
		app.press(100);
		app.press(116);
		TextAreaAnimation list = (TextAreaAnimation) ClientFixture.field(screen(app, "highscoreScreen"), "highscoreArea");
		// (?s) lets .* span the later lines, and \b keeps 4321 from matching a longer number: "01.
		// Gil ..... 4321" followed by other entries matches, "01. Gil ..... 43210" does not.
		app.waitFor(() -> list.getText() != null && list.getText().matches("(?s)01\\. Gil \\.+ 4321\\b.*"), "the server's list");
	}

	@Test(timeout = 120000)
	public void chatLineReachesEveryLoggedInClient() throws Exception {
		enterGame(app, "Talker", "pw", "Borin");
		File ready = new File(data.toFile(), "second-ready");
		// The second JVM runs main below with the port and the ready file's path; its output goes
		// to second.log for diagnosis.
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "OnlineTest", "" + port, ready.getPath())
				.redirectErrorStream(true).redirectOutput(new File(data.toFile(), "second.log")).start();
		try {
			// Polls every 100 ms until the ready file exists or the process has ended; the 120000
			// ms test timeout bounds this loop.
			while (!ready.exists() && second.isAlive())
				Thread.sleep(100);
			assertTrue("the second client in the game, see " + data.resolve("second.log"), ready.exists());
			console(app, "hello <all> & co");
			// The sender's own line carries $6 before the name and another client's line $3; main
			// checks the mirror of these two lines.
			app.waitFor(() -> logged("$6Borin:$7 hello <all> & co"), "the line back from the server");
			app.waitFor(() -> logged("$3Cara:$7 hi from Cara"), "the second client's line");
			// Exit code 0 from main means it saw Borin's line and its own echo.
			assertEquals("the second client saw both lines", 0, second.waitFor());
		} finally {
			// Ends the second JVM even when an assertion fails.
			second.destroy();
		}
	}

	/** The second client of the chat test, in its own JVM: chats once it has seen the first client's line. */
	public static void main(String[] args) {
		try {
			// port must be set before client, which writes it into this JVM's servers.xml.
			port = Integer.parseInt(args[0]);
			ClientFixture app = client();
			enterGame(app, "Listener", "pw", "Cara");
			// Created after entering the game, so the first client sends its line only once this
			// client can receive it.
			new File(args[1]).createNewFile();
			app.waitFor(() -> logged("$3Borin:$7 hello <all> & co"), "the first client's line");
			console(app, "hi from Cara");
			app.waitFor(() -> logged("$6Cara:$7 hi from Cara"), "its own line back");
			// These exit codes are what second.waitFor reads in the chat test.
			System.exit(0);
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	@Test
	public void editSaveUploadsTheMapAndEditTestDownloadsIt() throws Exception {
		enterGame(app, "Mapper", "pw", "Ivo");
		// A 31 x 31 map: rows 0 and 30 are 31 walls; every other row is '#', 14 dots, a middle
		// cell, 14 dots and '#' (1+14+1+14+1 = 31), and the middle cell is 'U' only in row 15.
		StringBuilder map = new StringBuilder("<area random=\"true\" width=\"31\" height=\"31\">\n");
		for (int y = 0; y < 31; y++)
			map.append("  <floor data=\"").append(y == 0 || y == 30 ? "#".repeat(31) : "#" + ".".repeat(14) + (y == 15 ? "U" : ".") + ".".repeat(14) + "#").append("\" overlay=\"0\"/>\n");
		// Written as editor.rtm in the client's folder, the file /edit opens.
		Files.writeString(app.file("editor.rtm").toPath(), map + "</area>\n");
		console(app, "/edit");
		app.waitFor(() -> Singletons.editorAnimation.isVisible(), "the editor");
		app.press(118);
		try {
			// Without a licence the hero stops at level 10 and the map is only saved at home
			app.onEventThread(() -> Singletons.player.gainExperience(1000000));
			// A million experience still stops at level 10 while MAX_LEVEL keeps its default.
			assertEquals(10, Singletons.player.getLevel());
			command("/edit save");
			app.waitFor(() -> logged("Map saved as"), "the map saved");
			// Behind the level check: the limit a valid licence leaves
			Player before = Singletons.player;
			app.onEventThread(() -> {
				// Raising the cap first lets the added EXP_LEVELS[11] experience carry the hero
				// past level 10.
				Experience.MAX_LEVEL = Experience.FULL_LEVEL;
				Singletons.player.gainExperience(Experience.EXP_LEVELS[11]);
			});
			command("/edit save");
			app.waitFor(() -> logged("$5Server:$0 Your map has been uploaded to the server."), "the upload");
			// A new Player object in Singletons shows that the hero was saved and loaded again
			// after the upload.
			app.waitFor(() -> Singletons.player != before && inGame(), "the hero saved and loaded again");
			String[] maps = data.resolve("maps").toFile().list();
			// Exactly one uploaded map file on the server; its name, without .rtm, is the argument
			// for /edit test.
			assertEquals(1, maps.length);
			command("/edit test " + maps[0].replace(".rtm", ""));
			app.waitFor(() -> maps[0].equals(Singletons.player.getNextArea()), "the map as the next level");
			// The client's downloaded copy must match the server's file text for text.
			assertEquals(Files.readString(data.resolve("maps/" + maps[0])), Files.readString(app.file("maps/" + maps[0]).toPath()));
		} finally {
			// Restores the cap even on failure, so later tests in this JVM (registerIsRefused
			// asserts 10) see the default.
			Experience.MAX_LEVEL = Experience.DEMO_LEVEL;
		}
	}

	@Test
	public void aCrownedHeroIsHailedInTheNextGameOfEachAccount() throws Exception {
		enterGame(app, "Victor", "pw", "Arthur");
		// The GAME_OVER challenge is set directly, as the end game would set it.
		app.onEventThread(() -> Singletons.player.setChallenge(Player.GAME_OVER, true)); // the crown taken, as in the end game
		app.press(999);
		app.waitFor(() -> Files.exists(data.resolve("crown.txt")), "the crowning");
		app.onEventThread(app.client::disconnect);
		dismiss(app, "Disconnected by the server.");
		enterGame(app, "Subject", "pw", "Bors");
		// The crown is announced to another account's next game, and Singletons.king carries the
		// crowned name.
		assertTrue(logged("Town crier:$7 All hail King Arthur!"));
		assertEquals("King Arthur", Singletons.king.getName());
	}

	@Test
	public void registerIsRefused() throws Exception {
		enterGame(app, "Payer", "pw", "Hob");
		app.press(100);
		app.press(104);
		app.press(121);
		Object screen = screen(app, "registerAccountScreen");
		app.onEventThread(() -> {
			text(screen, "enterEmailField", "payer@example.org");
			text(screen, "reEnterEmailField", "payer@example.org");
			text(screen, "serialKeyField", "ABCD1234");
		});
		app.press(121);
		dismiss(app, "Registration is not available on this server.");
		// After the refusal the register screen stays open, the level cap is unchanged and no
		// licence file is written.
		assertTrue(screen(app, "registerAccountScreen").isVisible());
		assertEquals(10, Experience.MAX_LEVEL);
		assertFalse(app.file("license.xml").exists());
	}

	/** The stand-in on a free port with a data folder of its own. */
	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; try-with-resources closes the probe socket, so
		// GameServer can bind that port.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		data = Files.createTempDirectory("server-data");
		server = new GameServer(data, port);
	}

	/** A client whose servers.xml names the stand-in's port, with Localhost picked on the server selector. */
	static ClientFixture client() throws Exception {
		File dir = Files.createTempDirectory("rogue").toFile();
		// Offline is entry 0 and Localhost entry 1, with the list's index at 0.
		Files.writeString(new File(dir, "servers.xml").toPath(), "<list name=\"Server list\" index=\"0\">\n  <server name=\"Offline\"/>\n"
				+ "  <server name=\"Localhost\" host=\"127.0.0.1\" port=\"" + port + "\"/>\n</list>\n");
		ClientFixture app = new ClientFixture(dir, 960, 600);
		LoginScreen login = (LoginScreen) ClientFixture.field(app.client, "loginScreen");
		SelectionFieldAnimation selector = (SelectionFieldAnimation) ClientFixture.field(login, "serverField");
		app.onEventThread(() -> {
			// Moves the index from Offline to Localhost, then fires the action listener as a click
			// would, so LoginScreen takes the host and port.
			selector.setIndex(selector.getIndex() + 1); // a click on the right arrow
			selector.getActionListener().actionPerformed(new ActionEvent(selector, ActionEvent.ACTION_PERFORMED, selector.getActionCommand()));
		});
		// Confirms that the login screen now points at this server.
		assertEquals("127.0.0.1:" + port, login.getHost() + ":" + login.getPort());
		return app;
	}

	/** Logs in and waits for the dungeon; with a hero name, creates the account and that hero first. */
	static void enterGame(ClientFixture app, String user, String password, String heroName) throws Exception {
		app.login(user, password, heroName != null);
		if (heroName != null) {
			app.waitFor(() -> screen(app, "termsScreen").isVisible(), "the terms of use");
			app.press(131);
			HeroScreen hero = (HeroScreen) ClientFixture.field(app.client, "heroScreen");
			app.waitFor(hero::isVisible, "the hero screen");
			app.idle(); // the dispatcher shows the screen first, then resets its fields
			app.onEventThread(() -> {
				Singletons.keyConfig.setTutorials(-1); // tutorials seen
				text(hero, "heroNameField", heroName);
				try {
					// Both stat fields get 8 through a reflective setValue(int); checked
					// exceptions are wrapped, because the event-thread lambda can't throw them.
					for (String stat : new String[] { "strengthField", "agilityField" })
						ClientFixture.field(hero, stat).getClass().getMethod("setValue", int.class).invoke(ClientFixture.field(hero, stat), 8);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			app.press(110);
		}
		app.waitFor(OnlineTest::inGame, "the dungeon");
		app.idle(); // the rest of the hero load
	}

	/** Types a line into the console, as G, the text and Enter do in the dungeon. */
	static void console(ClientFixture app, String line) throws Exception {
		// G opens the console, the text is typed key by key and Enter sends it.
		app.key(KeyEvent.VK_G, 0);
		app.type(line);
		app.key(KeyEvent.VK_ENTER, 0);
	}

	/** Enters a console line as Enter in the console does (a level-up screen holds the keys). */
	static void command(String line) throws Exception {
		// The console text is set directly and the submit is a press, because the keyboard can't
		// reach the console then.
		app.onEventThread(() -> Singletons.console.setText(line));
		app.press(119);
	}

	/** Waits for the server's refusal, which ends the session, and presses the button of its box. */
	static void refused(ClientFixture app, String text) throws Exception {
		// Waits for the socket to be gone first, then for the box with the refusal text.
		app.waitFor(() -> socket() == null, "the server closing the session");
		dismiss(app, text);
	}

	/** Waits for the message box with that text and presses its button. */
	static void dismiss(ClientFixture app, String text) throws Exception {
		// The message is compared with equals on the expected text, so a null message never
		// matches.
		app.waitFor(() -> text.equals(message(app)), "\"" + text + "\"");
		app.key(KeyEvent.VK_ENTER, 0);
	}

	/** In the dungeon, waiting for the player's input. */
	static boolean inGame() {
		GameAnimation game = Singletons.gameAnimation;
		// False until the game animation is visible with a player placed in an area.
		if (game == null || !game.isVisible() || Singletons.player == null || Singletons.player.getArea() == null)
			return false;
		WaitForInputState waiting = (WaitForInputState) get(game, "waitForInputState");
		// Ready only when the state machine is in its waitForInputState, that state is READY and
		// no animation is pending.
		return ((StateMachine) get(game, "stateMachine")).getState() == waiting && waiting.getState() == WaitForInputState.READY
				&& !(Boolean) get(game, "waitForAnimation");
	}

	/**
	 * Scans every slot of the combat log's ring buffer, skipping empty ones; the prefix match lets
	 * "Map saved as" match a line that goes on with the map's name.
	 */
	static boolean logged(String line) {
		RingBuffer log = (RingBuffer) get(Singletons.combatLog, "buffer");
		for (int i = 0; i < log.getSize(); i++)
			if (log.getObject(i) != null && ((String) log.getObject(i)).startsWith(line))
				return true;
		return false;
	}

	static ScreenInterface screen(ClientFixture app, String name) {
		return (ScreenInterface) get(app.client, name);
	}

	static Object socket() {
		return get(app.client, "socket");
	}

	/**
	 * The checked exception is wrapped so that message can be used inside waitFor lambdas.
	 */
	static String message(ClientFixture app) {
		try {
			return app.message();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the field's text at once instead of typing it; callers run this on the event thread.
	 */
	static void text(Object screen, String field, String text) {
		((TextFieldAnimation) get(screen, field)).setText(text);
	}

	/**
	 * Wraps reflection failures in a RuntimeException, so lambdas and conditions can call it.
	 */
	static Object get(Object owner, String name) {
		try {
			return ClientFixture.field(owner, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
