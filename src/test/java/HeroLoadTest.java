/*
 * Plays OfflineProfileTest's steps on a fresh Client to check two loading rules. A hand-edited
 * save is loaded as a dead "Evil Cheater". A hero saved with a valid checksum but experience past
 * level 10 is refused without a licence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.FileManager;
import libs.epixx.xml.XMLTree;

/**
 * Client's offline hero load keeps its checks: a save whose checksum fails
 * and a level above 10 in an unlicensed copy. Its own Client (a death leaves
 * the tutorial dog's slide to end in the next game); helpers of OfflineProfileTest.
 */
public class HeroLoadTest {
	static ClientFixture app;

	@BeforeClass
	public static void start() throws Exception {
		// Shares the client with OfflineProfileTest, whose static helpers act on that field.
		app = OfflineProfileTest.app = new ClientFixture();
		OfflineProfileTest.waitFor("loginScreen");
	}

	@AfterClass
	public static void stop() throws Exception {
		app.close();
	}

	@Test
	public void editedHeroSaveLoadsAsADeadEvilCheater() throws Exception {
		OfflineProfileTest.newHero("Cid", "pw");
		OfflineProfileTest.logout();
		String text = FileManager.readFile("users/Cid.herodata");
		// Writing the text directly leaves the old checksum in place, so the stamina change fails
		// verification on the next login.
		assertTrue(FileManager.writeFile("users/Cid.herodata", text.replaceFirst(" stamina=\"6\"", " stamina=\"7\"")));
		app.login("Cid", "pw", false);
		// Waits until the game is running and its waitForDeath flag is true.
		app.waitFor(() -> OfflineProfileTest.inGame() && Boolean.TRUE.equals(OfflineProfileTest.get(Singletons.gameAnimation, "waitForDeath")),
				"You die. Press [Enter] to continue.");
		assertEquals("Evil Cheater", Singletons.player.getUnmodifiedName());
		assertEquals(0, Singletons.player.getHealth());
		assertTrue(Singletons.player.getCauseOfDeath().endsWith(" died of severe anxiety caused by trying to cheat the game."));
		app.key(KeyEvent.VK_ENTER, 0);
		OfflineProfileTest.waitFor("deathScreen");
		// The cheater's name is also written back to the save file.
		assertEquals("Evil Cheater", OfflineProfileTest.attribute("users/Cid.herodata", "name"));
		app.press(103);
		OfflineProfileTest.waitFor("loginScreen");
	}

	@Test
	public void unlicensedCopyRefusesAHeroAboveLevelTen() throws Exception {
		assertEquals("no licence in the working directory", 10, Experience.MAX_LEVEL);
		OfflineProfileTest.newHero("Max", "pw");
		OfflineProfileTest.logout();
		// Here 451 is refused and 450 loads, so 450 is the highest experience the unlicensed copy
		// accepts.
		setExperience("Max", 451);
		app.login("Max", "pw", false);
		OfflineProfileTest.dismiss("Your character level is above 10 and requires a registered version. If you already have a "
				+ "registered version, please login to Epixx.org's server to get a new license file.");
		assertNull(Singletons.player);
		assertFalse(OfflineProfileTest.screen("gameScreen").isVisible());
		// A second message follows the refusal, and only after it is dismissed does the login
		// screen return.
		OfflineProfileTest.dismiss("Disconnected by the server.");
		OfflineProfileTest.waitFor("loginScreen");

		setExperience("Max", 450);
		app.login("Max", "pw", false);
		app.waitFor(() -> OfflineProfileTest.inGame(), "the game at level 10");
		assertEquals(450, Singletons.player.getExperience());
		OfflineProfileTest.logout();
	}

	/** Saves the hero's experience the way the game saves, with a valid checksum. */
	static void setExperience(String user, int experience) {
		// Reading and then writing through Singletons re-signs the file, so only the level check
		// can reject it.
		XMLTree hero = Singletons.readData("users/" + user + ".herodata");
		hero.getRoot().setAttribute("experience", "" + experience);
		assertTrue(Singletons.writeData("users/" + user + ".herodata", hero));
	}
}
