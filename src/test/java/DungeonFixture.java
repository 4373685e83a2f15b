import java.awt.event.KeyEvent;

import libs.epixx.gfx.Sequencer;
import libs.epixx.rogue.animations.GameAnimation;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.states.WaitForInputState;
import libs.epixx.util.RingBuffer;
import libs.epixx.util.StateMachine;

/**
 * A hero created offline through the login, terms and hero screens, in the
 * dungeon as a player gets there; keys go to the GameAnimation as a player
 * presses them, and each waits for the turn (the monsters' too) to end.
 */
public class DungeonFixture {
	/**
	 * One client and its game; each test class builds a single fixture and shares it, so state one
	 * test leaves behind is what the next one starts from.
	 */
	public final ClientFixture app;
	public final GameAnimation game;

	public DungeonFixture() throws Exception {
		app = new ClientFixture();
		app.login("Tester", "secret", true);
		Object terms = ClientFixture.field(app.client, "termsScreen");
		app.waitFor(() -> visible(terms), "terms screen");
		app.press(131);
		Object hero = ClientFixture.field(app.client, "heroScreen");
		app.waitFor(() -> visible(hero), "hero screen");
		app.idle(); // the dispatcher shows the screen first, then resets its fields
		// The fields are set on the event thread and only after idle(), so the screen's own reset
		// cannot overwrite them.
		app.onEventThread(() -> {
			try {
				Singletons.keyConfig.setTutorials(-1); // the tutorial dog has nothing left to say
				call(ClientFixture.field(hero, "heroNameField"), "setText", String.class, "Conan");
				call(ClientFixture.field(hero, "strengthField"), "setValue", int.class, 8);
				call(ClientFixture.field(hero, "agilityField"), "setValue", int.class, 8);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		app.press(110);
		// Both checks are needed: the game can be visible before the hero is placed, and hero(),
		// area() and settle() all read these singletons.
		app.waitFor(() -> Singletons.gameAnimation != null && Singletons.gameAnimation.isVisible()
				&& Singletons.player != null && Singletons.player.getArea() != null, "the dungeon");
		game = Singletons.gameAnimation;
		// The first turn may still be running when the dungeon appears.
		settle();
	}

	public Player hero() {
		return Singletons.player;
	}

	public Area area() {
		return game.getArea();
	}

	/** Closes the windows and cursors a test left open, with Esc as a player does. */
	public void closeWindows() throws Exception {
		// Each Esc closes one window or cursor, and the condition is checked again after every
		// press. Five presses cap the loop if something never closes.
		for (int i = 0; i < 5 && (game.isCursorVisible() || game.isDialogueVisible() || game.getInventoryMode() != 0
				|| flag("talentWindowVisible") || flag("castWindowVisible") || flag("lootWindowVisible")); i++)
			key(KeyEvent.VK_ESCAPE);
	}

	private boolean flag(String name) throws Exception {
		return (Boolean) ClientFixture.field(game, name);
	}

	/** Moves the hero alone into a new lit room of w x h floor tiles, at its centre. */
	public Area arena(int w, int h) throws Exception {
		closeWindows();
		Area area = new Area(1, 1);
		// Floor starts at 1, leaving row and column 0 free around it. The hero lands at 1 + w / 2;
		// for w = 9 that is x = 5, the middle of 1..9.
		for (int y = 1; y <= h; y++)
			for (int x = 1; x <= w; x++)
				area.setFloor(x, y, true);
		area.createWalls();
		area.createOverlay();
		enter(area, 1 + w / 2, 1 + h / 2);
		return area;
	}

	/** Moves the hero into the area at the given location. */
	public void enter(Area area, int x, int y) throws Exception {
		app.onEventThread(() -> {
			// The hero leaves its old area before joining the new one, all in one event-thread
			// task, so the key handlers never see it half-moved.
			hero().getArea().removeCreature(hero());
			area.addCreature(hero(), x, y);
			area.setKnown(x, y, 8);
			game.setArea(area);
			area.createShadows();
			game.repaintAll(true);
		});
		// logged() then only sees lines from the new room.
		clearLog();
	}

	/** Adds a named creature at the offset from the hero. */
	public Creature monster(String name, int dx, int dy) throws Exception {
		Creature creature = Creature.createNamedCreature(name);
		// The offset is taken from where the hero stands when the task runs on the event thread.
		app.onEventThread(() -> area().addCreature(creature, hero().getX() + dx, hero().getY() + dy));
		return creature;
	}

	/** Puts a tile at the offset from the hero. */
	public <T extends Tile> T tile(T tile, int dx, int dy) throws Exception {
		app.onEventThread(() -> {
			// Whatever stood there is cleared first, so the new tile is the only one there.
			area().removeAllTiles(hero().getX() + dx, hero().getY() + dy);
			area().addTile(tile, hero().getX() + dx, hero().getY() + dy);
		});
		return tile;
	}

	/** Empties the backpack and puts a new item, neither cursed nor blessed, in its top left corner. */
	public Item give(String name) throws Exception {
		Item item = Item.createItem(name);
		// Set explicitly so a test doesn't depend on how createItem left these flags.
		item.setCursed(false);
		item.setBlessed(false);
		app.onEventThread(() -> {
			// With the backpack emptied, the new item goes to the top left corner, where use() and
			// the Enter key expect it.
			hero().getItemArray().removeAllItems();
			hero().getItemArray().addItem(item);
		});
		return item;
	}

	/** Runs game code on the event thread, where the key handlers run. */
	public void run(Runnable code) throws Exception {
		app.onEventThread(code);
	}

	/** Waits until the game waits for the player's input again. */
	public void settle() throws Exception {
		StateMachine machine = (StateMachine) ClientFixture.field(game, "stateMachine");
		WaitForInputState waiting = (WaitForInputState) ClientFixture.field(game, "waitForInputState");
		// All three must hold. The machine is in the waiting state, that state is READY, and no
		// animation is pending. Checking only the first would return while monsters still move.
		app.waitFor(() -> {
			try {
				return machine.getState() == waiting && waiting.getState() == WaitForInputState.READY
						&& !(Boolean) ClientFixture.field(game, "waitForAnimation");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "the player's turn");
	}

	/** Waits for the town and the end of the turn that shows it (it logs, and may save the hero, after that). */
	public void town() throws Exception {
		app.waitFor(Singletons.townAnimation::isVisible, "the town");
		app.frames();
	}

	/** Presses and releases a key, then waits for the turn to end. */
	public void key(int keyCode) throws Exception {
		app.key(keyCode, 0);
		settle();
	}

	/** Presses a key while holding a modifier key (Ctrl, Alt, Shift) down. */
	public void key(int modifier, int keyCode) throws Exception {
		// The modifier is released before settle(), so the next key starts with no modifier held.
		down(modifier);
		app.key(keyCode, 0);
		up(modifier);
		settle();
	}

	public void down(int keyCode) throws Exception {
		send(KeyEvent.KEY_PRESSED, keyCode);
	}

	public void up(int keyCode) throws Exception {
		send(KeyEvent.KEY_RELEASED, keyCode);
	}

	private void send(int id, int keyCode) throws Exception {
		Sequencer gfx = (Sequencer) ClientFixture.field(app.client, "gfx");
		// The event goes straight to the Sequencer's handlers on the event thread. No KEY_TYPED
		// event is sent.
		KeyEvent event = new KeyEvent(gfx, id, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED,
				KeyEvent.KEY_LOCATION_STANDARD);
		app.onEventThread(() -> {
			if (id == KeyEvent.KEY_PRESSED)
				gfx.keyPressed(event);
			else
				gfx.keyReleased(event);
		});
	}

	/** Types a console command: G, the text, Enter (which sends it and hides the console). */
	public void console(String command) throws Exception {
		app.key(KeyEvent.VK_G, 0);
		app.type(command);
		app.key(KeyEvent.VK_ENTER, 0);
		app.waitFor(() -> !Singletons.console.isVisible(), "the console to slide away"); // G would hide it till then
		settle();
	}

	/** True if a combat log line since the last clearLog() contains the text. */
	public boolean logged(String text) throws Exception {
		RingBuffer buffer = (RingBuffer) ClientFixture.field(Singletons.combatLog, "buffer");
		// Slots that have not been filled yet hold null and are skipped.
		for (int i = 0; i < buffer.getSize(); i++)
			if (buffer.getObject(i) != null && ((String) buffer.getObject(i)).contains(text))
				return true;
		return false;
	}

	/** The last line of the combat log, or the n-th before it. */
	public String log(int n) throws Exception {
		RingBuffer buffer = (RingBuffer) ClientFixture.field(Singletons.combatLog, "buffer");
		// n = 0 is the last line, n = 2 the third from last.
		return (String) buffer.getLastObject(n);
	}

	/** The combat log lines since the last clearLog(), for failure messages. */
	public String lines() throws Exception {
		return ClientFixture.field(Singletons.combatLog, "buffer").toString();
	}

	public void clearLog() throws Exception {
		app.onEventThread(() -> Singletons.combatLog.clear());
	}

	/** True if the named screen of the GameScreen (or of the Client) is visible. */
	public boolean shown(String screen) throws Exception {
		Object owner = ClientFixture.field(app.client, "gameScreen");
		// Screens are looked up on the GameScreen first. The Client is only tried when the
		// GameScreen has no such field.
		try {
			return visible(ClientFixture.field(owner, screen));
		} catch (NoSuchFieldException e) {
			return visible(ClientFixture.field(app.client, screen));
		}
	}

	public void close() throws Exception {
		app.close();
	}

	private static boolean visible(Object screen) {
		// Any failure, such as a null screen or no isVisible method, counts as not shown.
		try {
			return (Boolean) screen.getClass().getMethod("isVisible").invoke(screen);
		} catch (Exception e) {
			return false;
		}
	}

	private static void call(Object target, String method, Class<?> type, Object arg) throws Exception {
		// getMethod needs the exact parameter type. setValue is found through int.class, and
		// Integer.class would not match it.
		target.getClass().getMethod(method, type).invoke(target, arg);
	}
}
