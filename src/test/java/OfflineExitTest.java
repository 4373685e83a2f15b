import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.WindowEvent;

import org.junit.Test;

import libs.epixx.gfx.Sequencer;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.XMLTree;

/** Closing the window (as Exit game does) in play saves the hero offline and ends the program; own JVM, as it ends the Client. */
public class OfflineExitTest {
	@Test
	public void closingTheWindowSavesTheHeroAndEnds() throws Exception {
		// This sets OfflineProfileTest's static fixture so its helpers, such as newHero, drive
		// this window. That class's @BeforeClass does not run here.
		ClientFixture app = OfflineProfileTest.app = new ClientFixture();
		OfflineProfileTest.newHero("Ned", "pw");
		Player hero = Singletons.player;
		app.press(100); // the menu, where Exit game is
		// The close request goes through the event thread, the way the window system delivers it,
		// so the Client's own close handling runs.
		app.onEventThread(() -> app.client.dispatchEvent(new WindowEvent(app.client, WindowEvent.WINDOW_CLOSING)));
		app.waitFor(() -> !app.client.isDisplayable(), "the window to close");
		assertFalse(((Sequencer) ClientFixture.field(app.client, "gfx")).isRunning());
		// The saved place must equal the hero's place at closing, so closing saved the hero before
		// the program ended.
		XMLTree saved = Singletons.readData("users/Ned.herodata");
		assertEquals(hero.getX() + "," + hero.getY(), saved.getRoot().getAttribute("x") + "," + saved.getRoot().getAttribute("y"));
	}
}
