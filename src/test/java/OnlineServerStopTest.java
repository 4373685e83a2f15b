import static org.junit.Assert.assertEquals;

import org.junit.Test;

import libs.epixx.net.ServerSocket;

/** Stopping the stand-in game server while a hero plays online (its own JVM: the server stays stopped). */
public class OnlineServerStopTest {
	@Test
	public void stoppingTheServerShowsTheLoginScreen() throws Exception {
		OnlineTest.startServer();
		ClientFixture app = OnlineTest.app = OnlineTest.client();
		OnlineTest.enterGame(app, "Stayer", "pw", "Jon");
		((ServerSocket) ClientFixture.field(OnlineTest.server, "server")).disconnect();
		// The server's side is cut mid-game. The client must show this message, return to login
		// and drop its socket.
		OnlineTest.dismiss(app, "Disconnected by the server.");
		app.waitFor(() -> OnlineTest.screen(app, "loginScreen").isVisible(), "the login screen");
		assertEquals(null, OnlineTest.socket());
		app.close();
	}
}
