/*
 * Drives the map editor end to end through the running client, feeding it keyboard, mouse and
 * drag-and-drop input and checking the editor's area, the combat log, files on disk and message
 * boxes. The fixtures are built once per class and shared by every test, so each test first makes
 * sure the editor is closed, and most tests open a fresh map themselves. Every input helper calls
 * shown() first, which blocks until rendering and the console and palette animations have settled,
 * so no event lands on a half-updated screen. Tiles are given as map coordinates and turned into
 * window pixels by x() and y().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.Mutator;
import libs.epixx.rogue.animations.EditorAnimation;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Entrance;
import libs.epixx.rogue.dungeons.Extra;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Spawner;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Trigger;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.Debugger;
import libs.epixx.util.RingBuffer;
import libs.epixx.rogue.creatures.Statistics;

/**
 * The map editor as a player uses it: opened with /edit in the console,
 * edited with the mouse and keys, left with Esc; /edit check, save and test;
 * a map file dropped onto the window.
 */
public class MapEditorTest {
	/**
	 * Extended modifier masks, passed with key events for Ctrl shortcuts and with drags for Shift
	 * and Ctrl selection.
	 */
	private static final int CTRL = InputEvent.CTRL_DOWN_MASK;
	private static final int SHIFT = InputEvent.SHIFT_DOWN_MASK;
	/**
	 * Shared by all tests and set once in start(), so whatever one test leaves in the editor is
	 * still there for the next.
	 */
	private static DungeonFixture dungeon;
	private static ClientFixture app;
	private static EditorAnimation editor;

	@BeforeClass
	public static void start() throws Exception {
		dungeon = new DungeonFixture();
		app = dungeon.app;
		// The editor is a singleton: /edit, /edit new and setArea all act on this same instance.
		editor = Singletons.editorAnimation;
	}

	@AfterClass
	public static void stop() throws Exception {
		dungeon.close();
	}

	@Before
	public void leaveTheEditor() throws Exception {
		// Runs before each test; the press is sent only while the editor is visible, since the
		// helpers start from the game's console.
		if (editor.isVisible())
			app.press(118);
	}

	/**
	 * Waits until the window shows the last change, as a player sees it before the next input: the
	 * render thread draws the map, the console and the palette's scaling while the input changes them.
	 */
	private static void shown() throws Exception {
		// All four must hold together: the editor has no pending repaint or is hidden, the
		// console's slide has stopped, a visible console has no pending redraw, and the palette's
		// scaler has stopped.
		app.waitFor(() -> {
			try {
				return (!editor.isVisible() || ClientFixture.field(editor, "repaint") == null)
						&& !((Mutator) ClientFixture.field(Singletons.console, "mover")).isRunning()
						&& (!Singletons.console.isVisible() || !(Boolean) ClientFixture.field(Singletons.console, "redraw"))
						&& !((Mutator) ClientFixture.field(editor, "tileSelectScaler")).isRunning();
			} catch (Exception e) {
				// The condition lambda cannot throw checked exceptions, so reflection failures are
				// rethrown unchecked and end the wait.
				throw new RuntimeException(e);
			}
		}, "the window to show the change");
	}

	/**
	 * Each key waits for the previous input to show, so it is handled against the state that input
	 * produced.
	 */
	private static void key(int keyCode, int modifiers) throws Exception {
		shown();
		app.key(keyCode, modifiers);
	}

	private static void mouse(int id, int x, int y, int button, int modifiers) throws Exception {
		shown();
		app.mouse(id, x, y, button, modifiers);
	}

	/** Opens the console with G, types the text, sends it with Enter and returns the lines it logged. */
	private static List<String> send(String text) throws Exception {
		// Clearing first bounds the returned lines to what this command logs.
		dungeon.clearLog();
		// The assertion fails at once if G did not open the console, instead of typing into
		// another screen.
		key(KeyEvent.VK_G, 0);
		assertTrue(Singletons.console.isVisible());
		// One character at a time with shown() in between, because the console redraws after each
		// keystroke.
		for (char c : text.toCharArray()) {
			shown();
			app.type("" + c);
		}
		key(KeyEvent.VK_ENTER, 0);
		// Enter submits and closes the console; waiting for the close gives the command time to
		// log before the buffer is read.
		app.waitFor(() -> !Singletons.console.isVisible(), "the console to close");
		List<String> lines = new ArrayList<String>();
		RingBuffer log = (RingBuffer) ClientFixture.field(Singletons.combatLog, "buffer");
		// Each line read, with the count collected so far as index, goes to the front of the list;
		// reading stops at the first null, which after clearLog limits the result to this
		// command's lines.
		for (String line; (line = (String) log.getLastObject(lines.size())) != null;)
			lines.add(0, line);
		return lines;
	}

	// Screen point of a map tile while the new map's centre tile (15, 15) is in the middle of the 960x600 window (rows 6-24 show)
	private static int x(int tx) {
		// Example: tile 17 is two tiles right of the centre, so its x is 480 + 2 * TILE_WIDTH;
		// tile 15 maps to 480.
		return 480 + (tx - 15) * ImageDefines.TILE_WIDTH;
	}

	private static int y(int ty) {
		// Tiles above row 15 give points above 300; rows outside 6-24 would fall outside the map
		// view.
		return 300 + (ty - 15) * ImageDefines.TILE_HEIGHT;
	}

	private static void click(int button, int tx, int ty) throws Exception {
		// Press and release at one point with no drag between, so only that tile is touched.
		mouse(MouseEvent.MOUSE_PRESSED, x(tx), y(ty), button, 0);
		mouse(MouseEvent.MOUSE_RELEASED, x(tx), y(ty), button, 0);
	}

	/** Drags with the left button from one tile to another, tile by tile, holding the modifiers. */
	private static void drag(int tx0, int ty0, int tx1, int ty1, int modifiers) throws Exception {
		// Drag events carry button 1's down mask with the given modifiers; the release keeps only
		// the modifiers.
		int held = modifiers | InputEvent.BUTTON1_DOWN_MASK;
		mouse(MouseEvent.MOUSE_PRESSED, x(tx0), y(ty0), MouseEvent.BUTTON1, held);
		// Both coordinates step by signum, so the path runs diagonally until one axis matches and
		// then straight: (5, 10) to (7, 11) visits (6, 11) then (7, 11). A drag onto the starting
		// tile sends no drag event.
		for (int tx = tx0, ty = ty0; tx != tx1 || ty != ty1;) {
			tx += Integer.signum(tx1 - tx);
			ty += Integer.signum(ty1 - ty);
			mouse(MouseEvent.MOUSE_DRAGGED, x(tx), y(ty), 0, held);
		}
		mouse(MouseEvent.MOUSE_RELEASED, x(tx1), y(ty1), MouseEvent.BUTTON1, modifiers);
	}

	private static boolean floor(int tx, int ty) {
		return editor.getArea().isFloor(tx, ty);
	}

	private static int floors(Area area) {
		// Counts floor cells over the whole area, so whole maps can be compared by one number; a
		// new map gives 0.
		int n = 0;
		for (int y = 0; y < area.getTotalHeight(); y++)
			for (int x = 0; x < area.getTotalWidth(); x++)
				n += area.isFloor(x, y) ? 1 : 0;
		return n;
	}

	/** Holds Alt and picks the tile palette's entry at the column and row, as a player does. */
	private static void palette(int col, int row) throws Exception {
		mouse(MouseEvent.MOUSE_MOVED, 480, 300, 0, 0); // the palette opens around the mouse
		shown();
		// Alt is held only while picking; the palette is taken to be the editor's first child
		// animation.
		dungeon.down(KeyEvent.VK_ALT);
		Animation palette = (Animation) editor.getChildAnimations().get(0);
		int cell = ImageDefines.TILE_WIDTH + 1; // below a margin of 16 and a title of 20
		// Aims at the middle of a cell: column 1, row 1 is 16 + cell + cell / 2 right of and 36 +
		// cell + cell / 2 below the palette's corner.
		int px = palette.getAbsoluteX() + 16 + col * cell + cell / 2, py = palette.getAbsoluteY() + 36 + row * cell + cell / 2;
		mouse(MouseEvent.MOUSE_PRESSED, px, py, MouseEvent.BUTTON1, 0);
		mouse(MouseEvent.MOUSE_RELEASED, px, py, MouseEvent.BUTTON1, 0);
		shown();
		dungeon.up(KeyEvent.VK_ALT);
		// Waiting for the palette to close keeps the next click from landing on it.
		app.waitFor(() -> !palette.isVisible(), "the palette to close");
	}

	/** Esc until the editor closes: the first one clears a selection, which stays over a new map. */
	private static void leave() throws Exception {
		key(KeyEvent.VK_ESCAPE, 0);
		// The second Esc is sent only if the first left the editor open, so the helper works with
		// or without a selection.
		if (editor.isVisible())
			key(KeyEvent.VK_ESCAPE, 0);
		assertFalse(editor.isVisible());
	}

	/** Opens a new map with the floor picked from the palette. */
	private static void open() throws Exception {
		send("/edit new");
		palette(0, 0);
	}

	/** Paints a 7x5 room in a new map and puts the palette's stairs up in it. */
	private static void paintRoomWithStairs() throws Exception {
		open();
		// Five row drags from column 12 to 18 over rows 13-17 give the room's 35 floor tiles.
		for (int ty = 13; ty <= 17; ty++)
			drag(12, ty, 18, ty, 0);
		palette(1, 1);
		click(MouseEvent.BUTTON1, 15, 15);
		Tile t = editor.getArea().getTile(15, 15);
		// Stops here if the pick at palette column 1, row 1 did not place an Extra of subtype 6 at
		// the room's centre.
		assertTrue(t instanceof Extra && t.getSubType() == 6);
		// Leaving writes the map, which the save and test commands that follow rely on.
		leave();
	}

	@Test
	public void editOpensTheSavedMapAndEscapeSavesIt() throws Exception {
		open();
		// One floor tile at (10, 10), then Esc: the map must reach editor.rtm, and /edit must log
		// only its help hint and reopen the map with that tile.
		click(MouseEvent.BUTTON1, 10, 10);
		leave();
		assertTrue(dungeon.game.isVisible());
		assertTrue(app.file("editor.rtm").exists());
		assertEquals(Arrays.asList("Type $7/edit help$0 to view more editor commands."), send("/edit"));
		assertTrue(editor.isVisible() && !dungeon.game.isVisible());
		assertTrue(floor(10, 10));
	}

	@Test
	public void editNewOpensABlankMap() throws Exception {
		open();
		click(MouseEvent.BUTTON1, 10, 10);
		leave();
		// /edit new logs nothing and opens an empty map even after a saved edit.
		assertEquals(Arrays.asList(), send("/edit new"));
		assertTrue(editor.isVisible());
		assertEquals(0, floors(editor.getArea()));
	}

	@Test
	public void editHelpListsTheEditorCommands() throws Exception {
		assertEquals(Arrays.asList("Editor commands: $7/edit$0 opens the editor, $7/edit new$0 opens the editor with a new map.",
				"$7/edit check$0 can be used to check that the map does not break any design guide lines.",
				"$7/edit save$0 saves the map on your computer (or uploads it to a server if playing online)."), send("/edit help"));
	}

	@Test
	public void paintEraseOverlayAndPan() throws Exception {
		open();
		// A drag paints every tile it passes, both ends included; the right button then erases a
		// single tile.
		drag(5, 10, 8, 10, 0);
		assertTrue(floor(5, 10) && floor(6, 10) && floor(7, 10) && floor(8, 10));
		click(MouseEvent.BUTTON3, 6, 10);
		assertFalse(floor(6, 10));
		click(MouseEvent.BUTTON1, 0, 0); // the outer edge stays wall
		assertFalse(floor(0, 0));
		// Tab switches to the overlay layer: a left click adds overlay without floor and a right
		// click removes it; the second Tab switches back.
		key(KeyEvent.VK_TAB, 0);
		click(MouseEvent.BUTTON1, 20, 20);
		assertTrue(editor.getArea().isOverlay(20, 20) && !floor(20, 20));
		click(MouseEvent.BUTTON3, 20, 20);
		assertFalse(editor.getArea().isOverlay(20, 20));
		key(KeyEvent.VK_TAB, 0);
		// A middle-button drag two tiles to the left moves the view centre cx from 15 to 17.
		mouse(MouseEvent.MOUSE_PRESSED, 480, 300, MouseEvent.BUTTON2, InputEvent.BUTTON2_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, 480 - 2 * ImageDefines.TILE_WIDTH, 300, 0, InputEvent.BUTTON2_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, 480 - 2 * ImageDefines.TILE_WIDTH, 300, MouseEvent.BUTTON2, 0);
		assertEquals(17, ClientFixture.field(editor, "cx"));
	}

	@Test
	public void selectFillAndClear() throws Exception {
		open();
		// Shift selects the 3x2 block from (5, 10) to (7, 11), Ctrl takes column 7 out again, and
		// Enter fills the four tiles left and drops the selection.
		drag(5, 10, 7, 11, SHIFT);
		drag(7, 10, 7, 11, CTRL);
		key(KeyEvent.VK_ENTER, 0);
		assertTrue(floor(5, 10) && floor(6, 11) && !floor(7, 10) && !floor(7, 11) && !floor(4, 10));
		assertEquals(false, ClientFixture.field(editor, "selected"));
		// Ctrl+A selects everything and Delete clears it, leaving no floor.
		key(KeyEvent.VK_A, CTRL);
		key(KeyEvent.VK_DELETE, 0);
		assertEquals(0, floors(editor.getArea()));
		drag(5, 10, 6, 11, SHIFT);
		// Inverting a 2x2 selection and filling gives 29 * 29 - 4 floors, so the area that can
		// hold floor is 29 by 29 tiles.
		key(KeyEvent.VK_I, CTRL);
		key(KeyEvent.VK_ENTER, 0);
		assertEquals(29 * 29 - 4, floors(editor.getArea()));
		assertFalse(floor(5, 10));
		key(KeyEvent.VK_I, CTRL); // with nothing selected, all is
		assertEquals(true, ClientFixture.field(editor, "selected"));
	}

	/** A map with the stairs up in a 21x21 room, and the given tiles along its top rows. */
	private static Area map(boolean stairs, int count, Tile tile) {
		// Built directly instead of through the editor: floor over 5-25 on both axes, stairs at
		// (15, 20), then count copies of the tile in rows of 21 from (5, 5); i = 25 goes to (9,
		// 6). With count 0 the tile is never used, so null may be passed.
		Area area = new Area(1, 1);
		for (int y = 5; y <= 25; y++)
			for (int x = 5; x <= 25; x++)
				area.setFloor(x, y, true);
		if (stairs)
			area.addTile(new Extra(Extra.RANDOM_EXIT_UP), 15, 20);
		for (int i = 0; i < count; i++)
			area.addTile(tile.duplicate(), 5 + i % 21, 5 + i / 21);
		return area;
	}

	private static String check(Area area) throws Exception {
		// The area is swapped on the event thread, and /edit check must answer in exactly one
		// line.
		app.onEventThread(() -> editor.setArea(area));
		List<String> lines = send("/edit check");
		assertEquals(1, lines.size());
		return lines.get(0);
	}

	@Test
	public void editCheckReportsEachRule() throws Exception {
		// The checks run with the editor closed, after one visit to it.
		send("/edit new");
		leave();
		// Each limit is probed at its edge: 30 random creatures pass, and every other map carries
		// one more than the limit its message names.
		assertEquals("Map check finished. No errors were found.", check(map(true, 30, new Extra(Extra.RANDOM_SPAWN))));
		assertEquals("$1Error:$0 Map does not contain an entrance to upper level (stairs up).", check(map(false, 0, new Extra(Extra.RANDOM_SPAWN))));
		assertEquals("$1Error:$0 Map contains too many random creatures (31 > 30).", check(map(true, 31, new Extra(Extra.RANDOM_SPAWN))));
		assertEquals("$1Error:$0 Map contains too many random storages (21 > 20).", check(map(true, 21, new Extra(Extra.RANDOM_STORAGE))));
		assertEquals("$1Error:$0 Map contains too many spawn pits (11 > 10).", check(map(true, 11, new Spawner())));
		assertEquals("$1Error:$0 Map contains too many random trainers (11 > 10).", check(map(true, 11, new Extra(Extra.RANDOM_TRAINER))));
		// Six random traps plus five crush triggers make 11, so traps and triggers count against
		// one shared limit of 10.
		Area traps = map(true, 6, new Extra(Extra.RANDOM_TRAP));
		for (int i = 0; i < 5; i++)
			traps.addTile(new Trigger(Trigger.CRUSH_TRIGGER), 5 + i, 10);
		assertEquals("$1Error:$0 Map contains too many traps/triggers (11 > 10).", check(traps));
		Area isolated = map(true, 0, new Extra(Extra.RANDOM_SPAWN));
		// A lone floor tile at (2, 2), outside the room, cannot be reached from it.
		isolated.setFloor(2, 2, true);
		assertEquals("$1Error:$0 Map contains isolated rooms that cannot be reached.", check(isolated));
	}

	private static File[] maps() {
		return app.file("maps").listFiles();
	}

	@Test
	public void editSaveWritesTheMapOnAnUnlicensedCopy() throws Exception {
		assertEquals(10, Experience.MAX_LEVEL); // no licence: the hero never gets past level 10
		paintRoomWithStairs();
		// Exactly one new file must appear under maps/, and the reply line gives its path after
		// the prefix.
		int before = maps().length;
		List<String> lines = send("/edit save");
		assertEquals(before + 1, maps().length);
		assertEquals(1, lines.size());
		String path = lines.get(0).substring("Map saved as $7".length());
		assertTrue(lines.get(0).startsWith("Map saved as $7" + Debugger.getBasePath() + "maps/") && path.endsWith(".rtm"));
		assertTrue(new String(Files.readAllBytes(new File(path).toPath())).contains("...U..."));
		assertEquals(0, dungeon.hero().getStatistic(Statistics.MAPS_UPLOADED)); // not uploaded
		key(KeyEvent.VK_G, 0);
		key(KeyEvent.VK_UP, 0);
		assertEquals("/edit", Singletons.console.getText()); // the history keeps /edit in its place
		key(KeyEvent.VK_DOWN, 0);
		// Esc leaves the console without sending the line it holds.
		key(KeyEvent.VK_ESCAPE, 0);
		app.waitFor(() -> !Singletons.console.isVisible(), "the console to close");

		// A map without stairs is refused by save with the check's error, and no file is written.
		app.onEventThread(() -> editor.setArea(map(false, 0, new Extra(Extra.RANDOM_SPAWN))));
		assertEquals(Arrays.asList("$1Error:$0 Map does not contain an entrance to upper level (stairs up)."), send("/edit save"));
		assertEquals(before + 1, maps().length);
	}

	@Test
	public void editTestPlaysTheSavedMapBelowTheStairs() throws Exception {
		paintRoomWithStairs();
		String line = send("/edit save").get(0);
		// The id is the file name between the last slash and the four-character .rtm suffix: a
		// path ending in maps/abc.rtm gives abc.
		String id = line.substring(line.lastIndexOf('/') + 1, line.length() - 4);
		// /edit test logs nothing and sets the hero's next area to that file.
		assertEquals(Arrays.asList(), send("/edit test " + id));
		Player hero = dungeon.hero();
		assertEquals(id + ".rtm", hero.getNextArea());

		Area level = dungeon.arena(3, 3); // the hero alone on a ladder down
		// Enter on the entrance placed under the hero takes the hero down into the tested map.
		app.onEventThread(() -> level.addTile(new Entrance(1), hero.getX(), hero.getY()));
		dungeon.key(KeyEvent.VK_ENTER);
		Area played = hero.getArea();
		// The played area must be new, hold as many floors as the editor's map, put the hero on
		// its stairs up and clear the pending next area.
		assertNotSame(level, played);
		assertEquals(floors(editor.getArea()), floors(played));
		Location up = played.getEntranceUp();
		assertTrue(up.x == hero.getX() && up.y == hero.getY());
		assertNull(hero.getNextArea());
	}

	@Test
	public void undoAndRedo() throws Exception {
		open();
		click(MouseEvent.BUTTON1, 10, 10);
		click(MouseEvent.BUTTON1, 11, 10);
		// Each Ctrl+Z undoes one click, newest first, and each Ctrl+Y redoes one in the same
		// order.
		key(KeyEvent.VK_Z, CTRL);
		assertTrue(floor(10, 10) && !floor(11, 10));
		key(KeyEvent.VK_Z, CTRL);
		assertFalse(floor(10, 10));
		key(KeyEvent.VK_Y, CTRL);
		assertTrue(floor(10, 10) && !floor(11, 10));
		key(KeyEvent.VK_Y, CTRL);
		key(KeyEvent.VK_Y, CTRL); // nothing more to redo
		assertTrue(floor(10, 10) && floor(11, 10));
		key(KeyEvent.VK_Z, CTRL);
		click(MouseEvent.BUTTON1, 12, 10); // a new edit drops what could be redone
		key(KeyEvent.VK_Y, CTRL);
		// After (11, 10) is undone and (12, 10) clicked, Ctrl+Y has nothing to restore, so (11,
		// 10) stays empty.
		assertTrue(floor(12, 10) && !floor(11, 10));

		leave();
		send("/edit new");
		// Undo right after /edit new has nothing to undo, so the previous map's history does not
		// carry over.
		key(KeyEvent.VK_Z, CTRL);
		assertEquals(0, floors(editor.getArea()));
		// Twenty-five clicks paint tiles 3 to 27 on row 20; thirty undos remove only the newest
		// 20, leaving tiles 3 to 7, the five floors asserted.
		for (int tx = 3; tx < 28; tx++)
			click(MouseEvent.BUTTON1, tx, 20);
		for (int i = 0; i < 30; i++) // only 20 can be undone
			key(KeyEvent.VK_Z, CTRL);
		assertEquals(5, floors(editor.getArea()));
		assertTrue(floor(7, 20) && !floor(8, 20));

		// After an edit and its undo, the restored map must still hold the trap's snare damage and
		// the dagger's enchant of 3.
		Area area = map(true, 0, null);
		area.addTile(new Trap(Trap.MAGIC_TRAP), 10, 10);
		Weapon dagger = (Weapon) Item.createItem("Dagger");
		dagger.setEnchant(3);
		area.addItem(dagger, 11, 10);
		app.onEventThread(() -> editor.setArea(area));
		click(MouseEvent.BUTTON1, 3, 20);
		key(KeyEvent.VK_Z, CTRL); // back to a copy of the map
		assertFalse(floor(3, 20));
		assertNotNull(((Trap) editor.getArea().getTile(10, 10)).getSnareDamage());
		assertEquals(3, ((Weapon) editor.getArea().getItems(11, 10).get(0)).getEnchant());
	}

	@Test
	public void copyAndPasteAtTheMouse() throws Exception {
		open();
		// Floors at (12, 13), (13, 13) and (14, 14), selected as the block from (12, 13) to (14,
		// 14) and copied; the paste puts the block's top-left on the mouse tile (20, 8), so (20,
		// 8), (21, 8) and (22, 9) gain floor and the gaps stay empty.
		click(MouseEvent.BUTTON1, 12, 13);
		click(MouseEvent.BUTTON1, 13, 13);
		click(MouseEvent.BUTTON1, 14, 14);
		drag(12, 13, 14, 14, SHIFT);
		key(KeyEvent.VK_C, CTRL);
		mouse(MouseEvent.MOUSE_MOVED, x(20), y(8), 0, 0);
		key(KeyEvent.VK_V, CTRL);
		assertTrue(floor(20, 8) && floor(21, 8) && floor(22, 9) && !floor(20, 9) && !floor(21, 9));
		assertTrue(floor(12, 13) && floor(14, 14));
		// The source keeps its three floors, giving six, and one undo removes the whole paste.
		assertEquals(6, floors(editor.getArea()));
		key(KeyEvent.VK_Z, CTRL);
		assertEquals(3, floors(editor.getArea()));
	}

	/** Drops the files onto the window as the desktop does; true if the drop was accepted. */
	private static boolean drop(boolean failing, File... files) throws Exception {
		// Offers only the Java file list flavour; with failing set, reading the data throws
		// IOException, reaching the client's import-error path.
		Transferable data = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
				if (failing)
					throw new IOException("the file went away");
				return Arrays.asList(files);
			}
		};
		// A one-element array lets the anonymous event record acceptDrop from inside its method.
		boolean[] accepted = new boolean[1];
		// The event hands back this Transferable and records acceptance; reject and complete do
		// nothing, so the result reflects only whether acceptDrop was called.
		DropTargetDropEvent event = new DropTargetDropEvent(app.client.getDropTarget().getDropTargetContext(), new Point(480, 300),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return data.isDataFlavorSupported(flavor);
			}

			public Transferable getTransferable() {
				return data;
			}

			public void acceptDrop(int action) {
				accepted[0] = true;
			}

			public void rejectDrop() {
			}

			public void dropComplete(boolean success) {
			}
		};
		shown();
		// accepted is read right after this call, so the drop must have been handled by the time
		// it returns.
		app.onEventThread(() -> app.client.drop(event));
		return accepted[0];
	}

	@Test
	public void droppingAMapFileImportsIt() throws Exception {
		Area area = map(true, 0, new Extra(Extra.RANDOM_SPAWN));
		// The file is dropped once on the game, where it is refused, and once on a new map, which
		// it replaces without a message: 21 * 21 floors and the stairs at (15, 20).
		assertTrue(area.saveCustomArea("dropped.rtm", false));
		assertFalse(drop(false, app.file("dropped.rtm"))); // only while the editor is open
		send("/edit new");
		assertTrue(drop(false, app.file("dropped.rtm")));
		assertNull(app.message());
		assertEquals(21 * 21, floors(editor.getArea()));
		assertTrue(editor.getArea().getTile(15, 20) instanceof Extra);
	}

	@Test
	public void droppingTheWrongFilesShowsAnError() throws Exception {
		Files.write(app.file("notes.txt").toPath(), "hello".getBytes());
		send("/edit new");
		String unsupported = "Sorry, only Rogue's Tale map files are supported.\n(Error: ";
		Object[][] cases = { { new File[] { app.file("notes.txt"), app.file("missing.rtm") }, "Sorry, only one file may be imported at a time." },
				{ new File[] { app.file("notes.txt") }, unsupported + "1)" }, { new File[] { app.file("missing.rtm") }, unsupported + "2)" },
				{ null, "Sorry, an exception occurred during the map import." } };
		// Each drop must show its message; Enter dismisses it and the new map must still be empty.
		// The null case drops an empty list with failing set, so reading the data throws.
		for (Object[] c : cases) {
			File[] files = (File[]) c[0];
			drop(files == null, files == null ? new File[0] : files);
			assertEquals(c[1], app.message());
			key(KeyEvent.VK_ENTER, 0); // OK
			assertNull(app.message());
			assertEquals(0, floors(editor.getArea()));
		}
	}
}
