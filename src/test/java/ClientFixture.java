import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Sequencer;
import libs.epixx.gfx.animations.MessageBoxAnimation;
import libs.epixx.net.SocketEvent;
import libs.epixx.util.Debugger;
import libs.epixx.util.EventDispatcher;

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
		this(Files.createTempDirectory("rogue").toFile(), width, height, args);
	}

	/** Starts the Client in a working directory the caller has prepared (e.g. with a servers.xml). */
	public ClientFixture(File dir, int width, int height, String... args) throws Exception {
		this.dir = dir;
		// The Debugger settings are static and are set before the Client is constructed, so it
		// starts with this working directory as its base path.
		Debugger.setDebugLevel(3);
		Debugger.setPacked(true);
		Debugger.setBasePath(dir.getPath() + "/");
		// The six fixed arguments come first and the caller's follow them. With no args, the array
		// holds exactly six.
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
		// key() sends no KEY_TYPED event, so press and release carry no character.
		char c = KeyEvent.CHAR_UNDEFINED;
		onEventThread(() -> {
			long now = System.currentTimeMillis();
			gfx.keyPressed(new KeyEvent(gfx, KeyEvent.KEY_PRESSED, now, modifiers, keyCode, c, KeyEvent.KEY_LOCATION_STANDARD));
			gfx.keyReleased(new KeyEvent(gfx, KeyEvent.KEY_RELEASED, now, modifiers, keyCode, c, KeyEvent.KEY_LOCATION_STANDARD));
		});
	}

	/** Gives the animation (a button, check box, field) the keyboard focus, as Tab does, and presses Enter on it. */
	public void enter(Animation target) throws Exception {
		onEventThread(() -> client.requestFocus(target));
		key(KeyEvent.VK_ENTER, 0);
	}

	/** Types text into whatever has the keyboard focus: pressed (the text fields type on it), typed, released, as AWT sends them. */
	public void type(String text) throws Exception {
		Sequencer gfx = (Sequencer) field(client, "gfx");
		for (char ch : text.toCharArray()) {
			// The extended key code goes on the press and release events. The typed event carries
			// only the character.
			int code = KeyEvent.getExtendedKeyCodeForChar(ch);
			onEventThread(() -> {
				long now = System.currentTimeMillis();
				gfx.keyPressed(new KeyEvent(gfx, KeyEvent.KEY_PRESSED, now, 0, code, ch, KeyEvent.KEY_LOCATION_STANDARD));
				// AWT rejects a KEY_TYPED event whose key code is anything but VK_UNDEFINED.
				gfx.keyTyped(new KeyEvent(gfx, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, ch));
				gfx.keyReleased(new KeyEvent(gfx, KeyEvent.KEY_RELEASED, now, 0, code, ch, KeyEvent.KEY_LOCATION_STANDARD));
			});
		}
	}

	/** A mouse event on the game window: id MOUSE_PRESSED/RELEASED/MOVED/DRAGGED, button BUTTON1..3, modifiers e.g. InputEvent.SHIFT_DOWN_MASK. */
	public void mouse(int id, int x, int y, int button, int modifiers) throws Exception {
		Sequencer gfx = (Sequencer) field(client, "gfx");
		MouseEvent e = new MouseEvent(gfx, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button);
		onEventThread(() -> {
			if (id == MouseEvent.MOUSE_PRESSED)
				gfx.mousePressed(e);
			else if (id == MouseEvent.MOUSE_RELEASED)
				gfx.mouseReleased(e);
			else if (id == MouseEvent.MOUSE_DRAGGED)
				gfx.mouseDragged(e);
			else
				gfx.mouseMoved(e);
		});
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
				// setChecked takes a boolean, which call() cannot pass, so it is looked up
				// directly.
				field(screen, "newAccountBox").getClass().getMethod("setChecked", boolean.class).invoke(field(screen, "newAccountBox"), create);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// This runs only after invokeAndWait has returned, so the fields are filled before the
		// button is pressed.
		press(102);
	}

	public File file(String path) {
		return new File(dir, path);
	}

	public void waitFor(BooleanSupplier condition, String what) throws Exception {
		waitFor(condition, what, 15);
	}

	/** Waits longer than the usual 15 s, for what the game delays on purpose (e.g. the King screen's slides). */
	public void waitFor(BooleanSupplier condition, String what, int seconds) throws Exception {
		// The long multiply keeps large second counts from overflowing int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Waits until the render loop has drawn two more frames, so that the game logic it runs (the turn states) has finished its step. */
	public void frames() throws Exception {
		Sequencer gfx = (Sequencer) field(client, "gfx");
		// The first change may come from a frame already under way when this was called. Only the
		// second one is sure to run a whole step.
		for (int i = 0; i < 2; i++) {
			Object start = field(gfx, "framesDrawn");
			waitFor(() -> {
				try {
					// The counter is read boxed, so equals compares values and not identity.
					return !start.equals(field(gfx, "framesDrawn"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}, "the next frame");
		}
	}

	/** Waits until the Client's event dispatcher has handled every event queued so far (server and offline replies). */
	public void idle() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		((EventDispatcher) field(client, "dispatcher")).addEvent(new SocketEvent(0, null, event -> done.set(true), null, null, -1));
		waitFor(done::get, "the event dispatcher");
	}

	public void close() throws Exception {
		onEventThread(client::dispose);
	}

	/** Reads a field of any class in the object's class chain. */
	public static Object field(Object owner, String name) throws Exception {
		// The subclass is searched first, so a field shadows a same-named one further up the
		// chain.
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
