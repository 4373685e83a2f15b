import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Mutator;
import libs.epixx.gfx.Sequencer;
import libs.epixx.gfx.animations.ButtonAnimation;
import libs.epixx.gfx.animations.TextAreaAnimation;
import libs.epixx.gfx.animations.ValueFieldAnimation;
import libs.epixx.rogue.animations.DialogueAnimation;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.TutorialDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Entrance;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.screens.HeroScreen;
import libs.epixx.rogue.screens.TermsScreen;
import libs.epixx.util.FileManager;
import libs.epixx.util.SecureHash;
import libs.epixx.xml.XMLTree;

/**
 * The login, terms, hero and account screens offline: the real
 * Client with the default "Offline" server entry, whose replies Client queues
 * as events on its dispatcher thread. Every test starts and ends on the login
 * screen.
 */
public class OfflineProfileTest {
	/**
	 * This is shared by every test here and by OfflineExitTest. Each test must leave the login
	 * screen showing for the next.
	 */
	static ClientFixture app;

	@BeforeClass
	public static void start() throws Exception {
		app = new ClientFixture();
		waitFor("loginScreen");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.close();
	}

	@Test
	public void newProfileSavesSettingsAndTermsRejectOrAccept() throws Exception {
		// Deleting the file lets Reject show it is not written (checked below) and Accept show it
		// is written.
		app.file("license.txt").delete(); // other tests accept the terms too
		app.login("Tom", "pw1", true);
		waitFor("termsScreen");
		// The profile stores the password as createHash of the plain text, never the text itself.
		assertEquals(SecureHash.createHash("pw1"), attribute("users/Tom.userdata", "password"));
		assertTrue(Singletons.verifyChecksum(Singletons.readData("users/Tom.confdata")));

		app.press(130); // Reject
		waitFor("loginScreen");
		assertFalse(app.file("license.txt").exists());
		// The profile is changed on disk between two logins. The next login must take the volume
		// from the file.
		XMLTree conf = Singletons.readData("users/Tom.confdata"); // a setting saved in the profile
		conf.getRoot().setAttribute("musicvolume", "7");
		assertTrue(Singletons.writeData("users/Tom.confdata", conf));
		// The third argument creates the profile when true and logs into an existing one when
		// false.
		app.login("Tom", "pw1", false);
		waitFor("termsScreen");
		assertEquals(7, Singletons.keyConfig.getMusicVolume());

		app.press(131); // Accept
		waitFor("heroScreen");
		// Accept records the terms version in the profile.
		assertEquals("1.06", Singletons.readData("users/Tom.confdata").getRoot().getAttribute("terms"));
		assertEquals(((TermsScreen) get(app.client, "termsScreen")).getTermsOfUse().trim(), FileManager.readFile("license.txt").trim());
		app.press(103); // the hero screen's Logout
		waitFor("loginScreen");
	}

	@Test
	public void loginErrorsReturnToTheLoginScreen() throws Exception {
		// Eve is created and the terms rejected first, so the error cases below meet an existing
		// profile.
		app.login("Eve", "right", true);
		waitFor("termsScreen");
		app.press(130);
		waitFor("loginScreen");
		String badName = "Unable to login while account name is missing or contains invalid characters. "
				+ "Allowed characters for an account name are [a..z], [A..Z], [0..9]..";
		// Each case is name, password, create flag and the expected message.
		String[][] cases = { { "Eve", "other", "true", "User creation failed due to an existing user." },
				{ "Eve", "wrong", "false", "User verification failed due to a wrong password." },
				{ "Nobody", "right", "false", "User verification failed due to an invalid user id." },
				{ "", "right", "false", badName }, { "Eve!", "right", "false", badName } };
		// Every refusal must end on an enabled login screen, or the next case could not log in.
		for (String[] c : cases) {
			app.login(c[0], c[1], Boolean.parseBoolean(c[2]));
			dismiss(c[3]);
			waitFor("loginScreen");
			assertTrue(c[3], screen("loginScreen").isEnabled());
		}
		// The refused creation with another password left the first password hash unchanged.
		assertEquals(SecureHash.createHash("right"), attribute("users/Eve.userdata", "password"));
	}

	@Test
	public void heroCreationStartsPlayOnTheFirstLevel() throws Exception {
		createProfile("Hal", "pw");
		HeroScreen hero = (HeroScreen) get(app.client, "heroScreen");
		ButtonAnimation accept = (ButtonAnimation) get(hero, "acceptButton");
		// The name is typed in lower case so the capital-letter rule refuses it below.
		app.type("conan");
		app.key(KeyEvent.VK_ESCAPE, 0); // Esc switches the sex: female
		assertFalse("4 points left", accept.isEnabled());
		fillAbilities(hero);
		// The four values add up to 7+8+6+7 = 28, all the points, which is what enables Accept.
		String abilities = value(hero, "strengthField") + "," + value(hero, "agilityField") + "," + value(hero, "staminaField") + ","
				+ value(hero, "charismaField");
		assertEquals("female ranges 5-7, 6-8 and 28 points", "7,8,6,7", abilities);
		assertTrue(accept.isEnabled());

		app.press(110);
		dismiss("A name must start with a capital letter and may contain a hyphen or a single quote which must be "
				+ "followed by a capital letter. Examples: Conan, Jean-Claude, O'Brien");
		waitFor("heroScreen");
		// A refused name writes no hero file.
		assertFalse(app.file("users/Hal.herodata").exists());
		for (String locked : new String[] { "femaleCloakStyleField", "femaleCloakColorField", "femaleTitleField" })
			assertFalse(locked + " stays locked without the challenges", ((Animation) get(hero, locked)).isEnabled());
		// Five Backspaces erase "conan" before the capitalised name is typed.
		typeInto(hero, "heroNameField", "\b\b\b\b\bConan");
		app.press(110);
		app.waitFor(() -> inGame(), "the game");
		XMLTree saved = Singletons.readData("users/Hal.herodata");
		assertTrue(Singletons.verifyChecksum(saved));
		assertEquals("Conan", saved.getRoot().getAttribute("name"));
		Player p = Singletons.player;
		assertTrue(p.isFemale());
		assertEquals(7, p.getStrength());
		Area area = p.getArea();
		assertEquals(0, area.getAreaIndex());
		Tile under = area.getTile(p.getX(), p.getY());
		assertTrue("on the stairs up", under instanceof Entrance && ((Entrance) under).goingUp());
		DialogueAnimation dog = (DialogueAnimation) get(Singletons.gameAnimation, "dialogueAnimation");
		assertTrue(dog.isVisible());
		// Whitespace is collapsed because the text area breaks the tutorial text into lines.
		assertEquals(TutorialDefines.DESCS[0], ((TextAreaAnimation) get(dog, "textArea")).getText().replaceAll("\\s+", " "));
		logout();
	}

	@Test
	public void logoutSavesTheHeroAndLoginContinuesIt() throws Exception {
		newHero("Lou", "pw");
		// Right after creation the file holds x="0". The comparison after logout therefore shows
		// that logout wrote the hero's current place.
		assertEquals("as created", "0", attribute("users/Lou.herodata", "x"));
		Player before = Singletons.player;
		logout();
		assertNull(Singletons.player);
		String place = before.getX() + "," + before.getY();
		assertEquals(place, attribute("users/Lou.herodata", "x") + "," + attribute("users/Lou.herodata", "y"));

		app.login("Lou", "pw", false);
		app.waitFor(() -> inGame(), "the game after login");
		// The same ID shows that the saved hero was loaded, not a new one created.
		assertEquals(before.getPlayerID(), Singletons.player.getPlayerID());
		assertEquals(place, Singletons.player.getX() + "," + Singletons.player.getY());
		logout();
	}

	@Test
	public void changePasswordTwiceAndLoginWithTheNewOne() throws Exception {
		newHero("Pat", "old");
		app.press(100); // Esc: the menu
		app.press(104); // Account
		app.press(120); // Change password
		Object screen = get(app.client, "changePasswordScreen");
		ButtonAnimation change = (ButtonAnimation) get(screen, "changePasswordButton");
		typeInto(screen, "enterPasswordField", "new-pw.1");
		typeInto(screen, "reEnterPasswordField", "new-pw.2");
		assertFalse("the two must match", change.isEnabled());
		// Focus is still on the second field: Backspace turns "new-pw.2" into "new-pw.1", so both
		// fields match.
		app.type("\b1");
		assertTrue(change.isEnabled());
		app.press(120);
		dismiss("Password changed successfully.");
		assertEquals(SecureHash.createHash("new-pw.1"), attribute("users/Pat.userdata", "password"));
		waitFor("changePasswordScreen");
		// Two Esc presses step back through Account to the menu.
		app.press(100);
		app.press(100);
		app.press(103); // the menu's Logout
		waitFor("loginScreen");
		// The old password must now be refused.
		app.login("Pat", "old", false);
		dismiss("User verification failed due to a wrong password.");
		app.login("Pat", "new-pw.1", false);
		app.waitFor(() -> inGame(), "the game with the new password");
		logout();
	}

	@Test
	public void registerIsRefusedOfflineAndDeleteRemovesTheProfile() throws Exception {
		newHero("Ray", "pw");
		app.press(100);
		app.press(104);
		app.press(121); // Register account
		Object register = get(app.client, "registerAccountScreen");
		typeInto(register, "enterEmailField", "ray@example.org");
		typeInto(register, "reEnterEmailField", "ray@example.org");
		typeInto(register, "serialKeyField", "AB12CD34");
		assertTrue(((ButtonAnimation) get(register, "registerAccountButton")).isEnabled());
		app.press(121);
		dismiss("User registration is not enabled in offline mode.");
		waitFor("registerAccountScreen");

		app.press(100); // back to Account
		app.press(122); // Delete account
		Object delete = get(app.client, "deleteAccountScreen");
		ButtonAnimation button = (ButtonAnimation) get(delete, "deleteAccountButton");
		// The confirmation must read exactly "DELETE": "DELET" keeps the button disabled.
		typeInto(delete, "confirmField", "DELET");
		assertFalse(button.isEnabled());
		app.type("E");
		assertTrue(button.isEnabled());
		app.press(122);
		dismiss("Account deleted successfully.");
		for (String kind : new String[] { "userdata", "confdata", "herodata" })
			assertFalse(kind, app.file("users/Ray." + kind).exists());
		// Deleting the account also ends the session, so this message follows before the login
		// screen.
		dismiss("Disconnected by the server.");
		waitFor("loginScreen");
	}

	/** Creates the profile, accepts the terms and stops on the hero screen. */
	static void createProfile(String user, String password) throws Exception {
		// Expects the login screen and no profile of that name yet.
		app.login(user, password, true);
		waitFor("termsScreen");
		app.press(131);
		waitFor("heroScreen");
	}

	/** A new profile's hero named Conan, in play. */
	static void newHero(String user, String password) throws Exception {
		createProfile(user, password);
		// This types without focusing a field. The name field takes the keys as soon as the hero
		// screen shows.
		app.type("Conan");
		fillAbilities((HeroScreen) get(app.client, "heroScreen"));
		app.press(110);
		app.waitFor(() -> inGame(), "the game");
	}

	/** Spends the ability points with the Right key on each ability in turn, as far as its range allows. */
	static void fillAbilities(HeroScreen hero) throws Exception {
		for (String name : new String[] { "strengthField", "agilityField", "staminaField", "charismaField" }) {
			// Focus moves on the event thread, like the Client's own input. Each field gets three
			// Right presses.
			app.onEventThread(() -> app.client.requestFocus((ValueFieldAnimation) get(hero, name)));
			for (int i = 0; i < 3; i++)
				app.key(KeyEvent.VK_RIGHT, 0);
		}
	}

	/** Menu > Logout: the hero is saved and the login screen shows. */
	static void logout() throws Exception {
		app.press(100);
		// Waits for the menu so that 103 acts as the menu's Logout rather than reaching the game.
		waitFor("menuScreen");
		app.press(103);
		waitFor("loginScreen");
	}

	/** Focuses the field, as a click on it does, and types the text ('\b' is Backspace). */
	static void typeInto(Object screen, String field, String text) throws Exception {
		app.onEventThread(() -> app.client.requestFocus((Animation) get(screen, field)));
		app.type(text);
	}

	/** Waits for the message, then presses Enter on its Okay button. */
	static void dismiss(String text) throws Exception {
		// Waiting for idle lets the event that opened the box finish before Enter arrives.
		app.waitFor(() -> text.equals(message()) && idle(), "the message \"" + text + "\"");
		app.key(KeyEvent.VK_ENTER, 0);
		// Waiting for the box to close keeps the next step from seeing the same message again.
		app.waitFor(() -> !text.equals(message()), "the message to close");
	}

	static void waitFor(String screen) throws Exception {
		// Visible alone is not enough: the dispatcher may still be filling the screen.
		app.waitFor(() -> screen(screen).isVisible() && idle(), "the " + screen);
	}

	/**
	 * In play, once the hero load has ended (giving the game the keyboard focus is one of its last steps) and the
	 * tutorial dog has stopped sliding: a slide cut short by leaving the game ends in the next game and takes the focus.
	 */
	static boolean inGame() {
		return screen("gameScreen").isVisible() && idle()
				&& ((Sequencer) get(app.client, "gfx")).getFocusOwner() == Singletons.gameAnimation
				&& !((Mutator) get(Singletons.gameAnimation, "dialogueMover")).isRunning();
	}

	/** True while the Client's dispatcher thread (which runs the offline replies) has no event queued or in hand. */
	static boolean idle() {
		Thread dispatcher = (Thread) get(app.client, "dispatcher");
		// Without a dispatcher thread nothing can be queued.
		if (dispatcher == null)
			return true;
		StackTraceElement[] stack = dispatcher.getStackTrace();
		int i = 0;
		// Skips the java.* frames the thread is blocked in, to find its first frame of Client
		// code.
		while (i < stack.length && stack[i].getClassName().startsWith("java."))
			i++;
		// A dead dispatcher counts as idle. Otherwise, idle needs three things: the thread is
		// blocked in a java.* call (i > 0), called straight from its run method rather than from a
		// handler, and the event queue is empty.
		return !dispatcher.isAlive() || i > 0 && i < stack.length && stack[i].getMethodName().equals("run")
				&& ((Vector<?>) get(dispatcher, "events")).isEmpty();
	}

	static String attribute(String file, String name) {
		// Reads the file as plain XML, without verifyChecksum.
		return new XMLTree(FileManager.readFile(file)).getRoot().getAttribute(name);
	}

	static int value(HeroScreen hero, String field) {
		return ((ValueFieldAnimation) get(hero, field)).getValue();
	}

	/** The message box text with its line breaks as spaces, or null. */
	static String message() {
		try {
			String text = app.message();
			// Line breaks are turned into spaces because the box wraps its text. Null means no box
			// is showing.
			return text == null ? null : text.replaceAll("\\s+", " ");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	interface Screen {
		boolean isVisible();

		boolean isEnabled();
	}

	/** A screen of the Client by its field name (not all are ScreenInterface). */
	static Screen screen(String name) {
		Object screen = get(app.client, name);
		return new Screen() {
			public boolean isVisible() {
				return call(screen, "isVisible");
			}

			public boolean isEnabled() {
				return call(screen, "isEnabled");
			}
		};
	}

	static boolean call(Object screen, String method) {
		try {
			// getMethod finds public methods only.
			return (Boolean) screen.getClass().getMethod(method).invoke(screen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object get(Object owner, String name) {
		try {
			// Checked exceptions are wrapped so this can be called inside the lambdas that waitFor
			// takes.
			return ClientFixture.field(owner, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
