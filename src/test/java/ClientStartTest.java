import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import libs.epixx.gfx.Sequencer;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.screens.LoginScreen;

/**
 * The README's start (Client.main with -uselocal, splash and pre-load included) from an empty
 * working directory reaches the login screen, in 960x600 and with the 48-pixel set at 1440x900,
 * and prints no exception on the way.
 */
public class ClientStartTest {
	private static final String SHOWN = "login screen shown";

	/** The child JVM: starts the game as README does and reports once the login screen runs. */
	public static void main(String[] args) throws Exception {
		// Client.main may return before the login screen is up, so the child polls every 50 ms.
		Client.main(args);
		while (!started())
			Thread.sleep(50);
		System.out.println(SHOWN);
	}

	private static boolean started() throws Exception {
		return Singletons.client != null && ((LoginScreen) ClientFixture.field(Singletons.client, "loginScreen")).isVisible()
				&& ((Sequencer) ClientFixture.field(Singletons.client, "gfx")).isRunning();
	}

	@Test
	public void startReachesLoginScreenWithoutException() throws Exception {
		for (String[] size : new String[][] { { "960", "600" }, { "1440", "900" } }) {
			File dir = Files.createTempDirectory("rogue-start").toFile();
			File log = File.createTempFile("rogue-start", ".txt");
			// A separate JVM per size gives each start fresh static state, such as Singletons, and
			// an empty working directory.
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "ClientStartTest", "-uselocal", "-w", size[0], "-h", size[1])
					.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
			long end = System.currentTimeMillis() + 30000;
			// The loop stops early if the child exits, so a crash fails fast instead of waiting
			// the full 30 s.
			while (process.isAlive() && !Files.readString(log.toPath()).contains(SHOWN) && System.currentTimeMillis() < end)
				Thread.sleep(100);
			// The child never exits on its own after printing, so it is always destroyed.
			process.destroy();
			process.waitFor();
			String output = Files.readString(log.toPath());
			String what = size[0] + "x" + size[1] + " printed:\n" + output;
			assertTrue(what, output.contains(SHOWN));
			// Any "Exception", "Error" or stack-frame line anywhere in the output fails the test.
			assertFalse(what, output.contains("Exception") || output.contains("Error") || output.contains("\tat "));
		}
	}
}
