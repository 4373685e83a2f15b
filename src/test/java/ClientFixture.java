import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import libs.epixx.gfx.Sequencer;
import libs.epixx.gfx.animations.MessageBoxAnimation;
import libs.epixx.util.Debugger;

/**
 * Starts the real Client in a fresh working directory, as the README starts it
 * (packed, -uselocal, 960x600, under Xvfb), and drives it as a player does:
 * button ids through Client.buttonPressed and key events to the Sequencer,
 * both on the AWT event thread.
 */
public class ClientFixture {
	public final File dir;
	public final Client client;

	public ClientFixture(String... args) throws Exception {
		this(960, 600, args);
	}

	public ClientFixture(int width, int height, String... args) throws Exception {
		dir = Files.createTempDirectory("rogue").toFile();
		Debugger.setDebugLevel(3);
		Debugger.setPacked(true);
		Debugger.setBasePath(dir.getPath() + "/");
		String[] all = new String[args.length + 6];
		System.arraycopy(new String[] { "-dynamic", "-uselocal", "-w", "" + width, "-h", "" + height }, 0, all, 0, 6);
		System.arraycopy(args, 0, all, 6, args.length);
		client = new Client(all);
	}

	/** Runs the code on the AWT event thread and waits for it. */
	public void onEventThread(Runnable code) throws Exception {
		EventQueue.invokeAndWait(code);
	}

	public void press(int buttonId) throws Exception {
		onEventThread(() -> client.buttonPressed(buttonId));
	}

	/** A key pressed and released on the game window. */
	public void key(int keyCode, int modifiers) throws Exception {
		Sequencer gfx = (Sequencer) field(client, "gfx");
		char c = KeyEvent.CHAR_UNDEFINED;
		onEventThread(() -> {
			long now = System.currentTimeMillis();
			gfx.keyPressed(new KeyEvent(gfx, KeyEvent.KEY_PRESSED, now, modifiers, keyCode, c, KeyEvent.KEY_LOCATION_STANDARD));
			gfx.keyReleased(new KeyEvent(gfx, KeyEvent.KEY_RELEASED, now, modifiers, keyCode, c, KeyEvent.KEY_LOCATION_STANDARD));
		});
	}

	/** Types text into whatever has the keyboard focus. */
	public void type(String text) throws Exception {
		Sequencer gfx = (Sequencer) field(client, "gfx");
		for (char ch : text.toCharArray()) {
			onEventThread(() -> gfx.keyTyped(new KeyEvent(gfx, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch)));
		}
	}

	/** The text of the client's message box, or null when it's hidden. */
	public String message() throws Exception {
		MessageBoxAnimation box = (MessageBoxAnimation) field(client, "messageBox");
		return box.isVisible() ? box.getText() : null;
	}

	/** Fills in the login screen and presses Login. */
	public void login(String name, String password, boolean create) throws Exception {
		Object screen = field(client, "loginScreen");
		onEventThread(() -> {
			try {
				call(field(screen, "usernameField"), "setText", name);
				call(field(screen, "passwordField"), "setText", password);
				field(screen, "newAccountBox").getClass().getMethod("setChecked", boolean.class).invoke(field(screen, "newAccountBox"), create);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		press(102);
	}

	public File file(String path) {
		return new File(dir, path);
	}

	public void waitFor(BooleanSupplier condition, String what) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	public void close() throws Exception {
		onEventThread(client::dispose);
	}

	/** Reads a field of any class in the object's class chain. */
	public static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static void call(Object target, String method, String arg) throws Exception {
		target.getClass().getMethod(method, String.class).invoke(target, arg);
	}
}
