/*
 * Loads the hero file that DungeonFixture saves, checks that its checksum verifies, then rewrites
 * one attribute straight into the file and expects verification to fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.screens.LoginScreen;
import libs.epixx.util.FileManager;
import libs.epixx.xml.XMLTree;

/** A hero made on the hero screen is saved by Client.HeroCreate with Singletons.writeData; its checksum holds until the file is edited. */
public class HeroChecksumTest {
	@Test
	public void savedHeroVerifiesAndAnEditedOneDoesNot() throws Exception {
		DungeonFixture d = new DungeonFixture();
		try {
			// The file name comes from the user name on the login screen, so it follows whatever
			// user the fixture logged in.
			String path = "users/" + ((LoginScreen) ClientFixture.field(d.app.client, "loginScreen")).getUsername() + ".herodata";
			XMLTree saved = Singletons.readData(path);
			assertEquals("8", saved.getRoot().getAttribute("strength"));
			assertTrue(Singletons.verifyChecksum(saved));

			String text = FileManager.readFile(path);
			String edited = text.replaceFirst(" strength=\"8\"", " strength=\"9\"");
			// Guards that the replacement actually found the attribute; without it, an unchanged
			// file would make the last assertion fail for the wrong reason.
			assertNotEquals(text, edited);
			assertTrue(FileManager.writeFile(path, edited));
			assertFalse(Singletons.verifyChecksum(Singletons.readData(path)));
		} finally {
			// Closed in finally so a failed assertion does not leave the fixture open.
			d.close();
		}
	}
}
