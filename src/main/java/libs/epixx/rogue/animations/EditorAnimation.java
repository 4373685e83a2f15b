/*
 * Implements a tile map editor view on top of the area renderer. It draws a grid and the current
 * selection over the area, and turns mouse and keyboard input into edits of floor flags, overlay
 * flags and placed tiles. handleMouseEvent maps each pixel position to a tile cell. A press
 * snapshots the area with addUndoLevel, then dispatches to handleLeftClick or handleRightClick
 * according to editMode; editMode is set by the pop-up tile picker or by Tab. Selection flags, the
 * copy buffer and undo snapshots are shared state that the key handler combines. The area is saved
 * to editor.rtm on exit and reloaded on init when reset is false.
 */
package libs.epixx.rogue.animations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.MutatorEvent;
import libs.epixx.gfx.MutatorListener;
import libs.epixx.gfx.mutators.ScaleKeyFrame;
import libs.epixx.gfx.mutators.ScaleMutator;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Decal;
import libs.epixx.rogue.dungeons.Door;
import libs.epixx.rogue.dungeons.Entrance;
import libs.epixx.rogue.dungeons.Extra;
import libs.epixx.rogue.dungeons.Gate;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.MapUtils;
import libs.epixx.rogue.dungeons.Pillar;
import libs.epixx.rogue.dungeons.Shroom;
import libs.epixx.rogue.dungeons.Spawner;
import libs.epixx.rogue.dungeons.Storage;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Torch;
import libs.epixx.rogue.dungeons.Trainer;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Trigger;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.FileManager;

/**
 * The Class EditorAnimation.
 */
public class EditorAnimation extends AreaAnimation implements MutatorListener, MouseInterfaceListener
{
	/** The Constant EDIT_FLOORS. */
	private static final int EDIT_FLOORS = 0;
	
	/** The Constant EDIT_OVERLAY. */
	private static final int EDIT_OVERLAY = 1;
	
	/** The Constant EDIT_TILES. */
	private static final int EDIT_TILES = 2;
	
	/** The Constant UNDO_LEVELS. */
	private static final int UNDO_LEVELS = 20;
	
	/** The Constant MAX_CREATURES. */
	private static final int MAX_CREATURES = 30;
	
	/** The Constant MAX_STORAGES. */
	private static final int MAX_STORAGES = 20;
	
	/** The Constant MAX_SPAWNERS. */
	private static final int MAX_SPAWNERS = 10;
	
	/** The Constant MAX_TRAINERS. */
	private static final int MAX_TRAINERS = 10;
	
	/** The Constant MAX_TRAPS_TRIGS. */
	private static final int MAX_TRAPS_TRIGS = 10;


	
	
	// Animations
	// ----------
	/** The tile select animation. */
	private TileSelectAnimation tileSelectAnimation;
	
	/** The tile select scaler. */
	private ScaleMutator tileSelectScaler;
	
	
	
	// Misc
	// ----
	/** The selected tile. */
	private Tile selectedTile;
	
	/** The mouse location. */
	private Location mouseLocation;	
	
	/** The tile under the mouse. */
	private Location mouseTile = new Location(0, 0);
	
	/** The tile select visible. */
	private boolean tileSelectVisible;
	
	/** The editor shown. */
	private boolean editorShown;
	
	/** The edit mode. */
	private int editMode;

	
	
	/** The copy buffer. */
	private Area copyBuffer;
	
	/** The undo buffer. */
	private Vector undoBuffer;
	
	/** The undo index. */
	private int undoIndex;
	
	
	
	/** The selection color. */
	private Color selectionColor;
	
	/** The select bounds. */
	private Rectangle selectBounds;
	
	/** The selection. */
	private boolean[] selection;
	
	/** The selected. */
	private boolean selected;


	
	
	// Mouse/keyboard state
	// --------------------
	
	/** The alt pressed. */
	private boolean altPressed;
	
	/** The left pressed. */
	private boolean leftPressed;
	
	/** The right pressed. */
	private boolean rightPressed;
	
	/** The middle pressed. */
	private boolean middlePressed;
	
	/** The middle drag. */
	private Location middleDrag;

	
	
	
	
	/**
	 * Instantiates a new editor animation.
	 * 
	 * @param w
	 *            the w
	 * @param h
	 *            the h
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public EditorAnimation(int w, int h) throws Exception
	{
		// The superclass builds the rendering surface of w by h and takes the name string.
		super(w, h, "EditorAnimation");
		// Registers this instance in the global Singletons holder, so other code reaches the
		// editor there; constructing a second editor replaces the reference.
		Singletons.editorAnimation = this;		
		
		// Starts at the view centre, so the picker opens centred if no mouse move has arrived yet.
		mouseLocation = new Location(w / 2, h / 2);
		
		undoBuffer = new Vector();
		// Fixed at 31 * 31 = 961 flags, indexed y * width + x by every selection method.
		selection = new boolean[31 * 31]; // Max
		
		
		// Create animations
		tileSelectAnimation = new TileSelectAnimation();
		// Centres the picker in the view for now; showTileSelectAnimation later moves it under the
		// mouse.
		tileSelectAnimation.setLocation((w-tileSelectAnimation.getWidth()) / 2, (h-tileSelectAnimation.getHeight()) / 2);
		tileSelectAnimation.addMouseInterfaceListener(this);
		// A centred pivot makes the scaler grow and shrink the picker around its middle.
		tileSelectAnimation.setPivot(0.5, 0.5);
		
		// Drives the picker's scale and reports back to this listener, which hides the picker once
		// it has shrunk to nothing.
		tileSelectScaler = new ScaleMutator(tileSelectAnimation, this);
	}
	
	/**
	 * Gets the child animations.
	 * 
	 * @return the child animations
	 */
	public Vector getChildAnimations()
	{
		// The picker is the only child animation handed to the caller.
		Vector v = new Vector();
		v.add(tileSelectAnimation);
		return v;
	}
	
	/**
	 * Inits the animation.
	 */
	public void initAnimation()
	{
		// The no-argument form always starts from a blank area, because reset is true.
		initAnimation(true);
	}
	
	/**
	 * Inits the animation.
	 * 
	 * @param reset
	 *            the reset
	 */
	public void initAnimation(boolean reset)
	{
		editorShown = true;
		
		// Load saved area, or create a blank one
		if (!reset && FileManager.fileExists("editor.rtm"))
		{
			// The saved map is reused only when not resetting; the second argument is a coin flip
			// that is true about half the time.
			area = Area.createAreaFromFile("editor.rtm", Math.random() < 0.5, true);
		}
		else
		{
			// A fresh area built from width 1 and height 1; its total size comes from
			// getTotalWidth and getTotalHeight.
			area = new Area(1, 1);
		}
		// Old snapshots belong to the previous area, so the history is emptied and undo has
		// nothing to return to.
		undoBuffer.clear();
		undoIndex = 0;
		
		int aw = area.getTotalWidth();
		int ah = area.getTotalHeight();
		// Centres the camera on the middle cell, for example cell 15,15 for a 31 by 31 area.
		setCenterLocation(aw / 2, ah / 2);

		repaintAllElements();
	}
	
	/**
	 * Exit animation.
	 */
	public void exitAnimation()
	{
		// Saves the current area automatically, flagged as random when isRandomLevel finds none of
		// its listed tile types.
		area.saveCustomArea("editor.rtm", isRandomLevel());
		editorShown = false;
	}
	
	/**
	 * Update.
	 * 
	 * @param g
	 *            the g
	 */
	public void update(Graphics g, ImageObserver io)
	{
		// The superclass paints the area first, so the grid and the selection are drawn on top of
		// it.
		super.update(g, io);
		
		if (area != null)
		{
			g.setColor(ColorDefines.GRID_COLOR);
			
			int aw = area.getTotalWidth();
			int ah = area.getTotalHeight();
			
			// Pixel extent of the whole area, used as the length of each grid line.
			int lw = aw * ImageDefines.TILE_WIDTH;
			int lh = ah * ImageDefines.TILE_HEIGHT;
			
			// One more line than there are cells, so both outer edges get drawn: 3 rows of cells
			// need 4 lines, at 0, 1, 2 and 3 tile heights.
			int lc = area.getTotalWidth() + 1;
			int lr = area.getTotalHeight() + 1;
			
			for (int y = 0; y < lc; y++)
			{
				// A 1 pixel high line across the full width, shifted by the inherited drawing
				// offsets dx and dy.
				g.fillRect(dx, dy + y * ImageDefines.TILE_HEIGHT, lw, 1);
			}
			
			for (int x = 0; x < lr; x++)
			{
				g.fillRect(dx + x * ImageDefines.TILE_WIDTH, dy, 1, lh);
			}
			
			// The committed selection is filled cell by cell; the extra pixel in each size also
			// covers the grid line on the far edge.
			if (selected)
			{
				// Draw selection
				g.setColor(ColorDefines.SELECTION_COLOR);
				for (int y = 0; y < ah; y++)
				{
					for (int x = 0; x < aw; x++)
					{
						int x1 = dx + x * ImageDefines.TILE_WIDTH;
						int y1 = dy + y * ImageDefines.TILE_HEIGHT;
						
						if (selection[y * aw + x])
						{
							g.fillRect(x1, y1, ImageDefines.TILE_WIDTH + 1, ImageDefines.TILE_HEIGHT + 1);
						}
					}
				}
			}
			
			// selectBounds is the rectangle still being dragged with Shift or Ctrl held; its width
			// and height are tile deltas and turn negative when dragged up or left.
			if (selectBounds != null)
			{
				// Set selection color
				g.setColor(selectionColor);
			
				// Constraint selection bounds
				int x = selectBounds.x;
				int y = selectBounds.y;
				
				// Normalises a negative drag: start x 5 with width -3 gives x 2 and a width of 4
				// cells, covering cells 2 to 5.
				if (selectBounds.width < 0) x += selectBounds.width;
				if (selectBounds.height < 0) y += selectBounds.height;
				
				// Calculate size
				int w = Math.abs(selectBounds.width) + 1;
				// The +1 makes both end cells inclusive, so a click without dragging still shows a
				// single cell.
				int h = Math.abs(selectBounds.height) + 1;
				
				// Draw selection
				g.fillRect(x * ImageDefines.TILE_WIDTH + dx, y * ImageDefines.TILE_HEIGHT + dy, w * ImageDefines.TILE_WIDTH, h * ImageDefines.TILE_HEIGHT);
			}
		}
	}
	
	/**
	 * Clear all elements.
	 * 
	 * @param tx
	 *            the tx
	 * @param ty
	 *            the ty
	 */
	private void clearAllElements(int tx, int ty)
	{
		// Empties a cell of creatures and tiles before its floor changes, so no object is left
		// standing on a cell that is rebuilt.
		area.removeAllCreatures(tx, ty);
		area.removeAllTiles(tx, ty);
	}
	
	/**
	 * Repaint all elements.
	 */
	private void repaintAllElements()
	{
		// Walls and overlay are derived from the floor and overlay flags, so they are rebuilt
		// before repainting; each floor edit has to end here to show correctly.
		area.createWalls();
		area.createOverlay();
		repaintAll(true);
	}

	/**
	 * Copy selection.
	 * 
	 * @return the area
	 */
	public Area copySelection()
	{
		// The copy is a new Area built from the same width and height, and it receives only floor
		// and overlay flags; tiles and creatures are not copied.
		int w = area.getWidth();
		int h = area.getHeight();
		int aw = area.getTotalWidth();
		
		Area a = new Area(w, h);
		
		for (int i = 0; i < selection.length; i++)
		{
			if (selection[i])
			{
				// A flag index is split back into a cell using the total width, the same layout
				// select writes.
				int x = i % aw;
				int y = i / aw;
				
				if (area.isFloor(x, y)) a.setFloor(x, y, true);
				if (area.isOverlay(x, y)) a.setOverlay(x, y, true);
			}
		}
		
		return a;
	}
	
	/**
	 * Paste selection.
	 * 
	 * @param a
	 *            the a
	 * @param ox
	 *            the ox
	 * @param oy
	 *            the oy
	 */
	public void pasteSelection(Area a, int ox, int oy)
	{
		// A null buffer is ignored.
		if (a != null)
		{
			int aw = area.getTotalWidth();
			int ah = area.getTotalHeight();
			
			// Walks every cell position of the current area, reads that cell from the copy and
			// writes it shifted by ox,oy; targets outside the area are skipped. Flags are only
			// ever set to true, so a paste merges with what is there and never removes floor or
			// overlay.
			for (int i = 0; i < aw * ah; i++)
			{
				// Inside this loop dx and dy hide the inherited drawing offsets and mean the
				// source cell in the copy.
				int dx = i % aw;
				int dy = i / aw;
				int x = (i % aw) + ox;
				int y = (i / aw) + oy;
				
				if (x >= 0 && x < aw && y >= 0 && y < ah)
				{
					if (a.isFloor(dx, dy)) area.setFloor(x, y, true);
					if (a.isOverlay(dx, dy)) area.setOverlay(x, y, true);
				}
			}
		}
	}
	
	/**
	 * Delete selection.
	 */
	public void deleteSelection()
	{
		int aw = area.getTotalWidth();
		
		// Acts only in floor or overlay mode; in tile mode a selected cell is left untouched.
		for (int i = 0; i < selection.length; i++)
		{
			if (selection[i])
			{
				int x = i % aw;
				int y = i / aw;
				
				if (editMode == EDIT_FLOORS)
				{
					// Contents are cleared before the floor goes, so nothing remains on a cell
					// that is now solid.
					clearAllElements(x, y);
					area.setFloor(x, y, false);
				}
				else if (editMode == EDIT_OVERLAY)
				{
					area.setOverlay(x, y, false);
				}
			}
		}
	}
	
	/**
	 * Fill selection.
	 */
	public void fillSelection()
	{
		int aw = area.getTotalWidth();
		int ah = area.getTotalHeight();
		
		for (int i = 0; i < selection.length; i++)
		{
			if (selection[i])
			{
				int x = i % aw;
				int y = i / aw;
				
				if (editMode == EDIT_FLOORS)
				{
					clearAllElements(x, y);
					// Floor is set only inside a one-cell border; with a total width of 10, only x
					// 1 to 8 become floor. A selected border cell is still cleared.
					if (x > 0 && x < aw-1 && y > 0 && y < ah-1)
					{
						area.setFloor(x, y, true);
					}
				}
				else if (editMode == EDIT_OVERLAY)
				{
					area.setOverlay(x, y, true);
				}
			}
		}
	}
	
	/**
	 * Select.
	 * 
	 * @param cx
	 *            the cx
	 * @param cy
	 *            the cy
	 * @param w
	 *            the w
	 * @param h
	 *            the h
	 * @param state
	 *            the state
	 */
	public void select(int cx, int cy, int w, int h, boolean state)
	{
		// These are this view's total width and height, not the area's.
		int aw = getTotalWidth();
		int ah = getTotalHeight();
		
		// Fix up values
		int sx = cx;
		int sy = cy;
		
		// Turns a negative extent into a positive one: cx 4 with w -2 gives sx 2 and w 2, and the
		// loop covers x 2 to 4 inclusive.
		if (w < 0) sx += w;
		if (h < 0) sy += h;
		
		w = Math.abs(w);
		h = Math.abs(h);
		
		// Set selection flags
		for (int y = sy; y <= sy + h; y++)
		{
			for (int x = sx; x <= sx + w; x++)
			{
				// Cells outside the bounds are skipped, so a rectangle dragged past the edge is
				// clipped instead of wrapping into another row.
				if (x >= 0 && x < aw && y >= 0 && y < ah)
				{
					selection[y * aw + x] = state;
				}
			}
		}
		
		// Update selected flag
		boolean s = false;
		
		// Removing cells can empty the selection, so the selected flag is recomputed from every
		// flag rather than taken from state.
		for (int i = 0; i < selection.length; i++)
		{
			if (selection[i])
			{
				s = true;
				break;
			}
		}
		
		selected = s;
	}
	
	/**
	 * Invert selection.
	 */
	public void invertSelection()
	{
		int aw = getTotalWidth();
		int ah = getTotalHeight();
		
		// selected is rebuilt while flipping. Only the first aw * ah flags are flipped, so flags
		// beyond the area keep their value.
		selected = false;
		
		for (int i = 0; i < aw * ah; i++)
		{
			selection[i] = !selection[i];
			if (selection[i]) selected = true;
		}
	}
	
	/**
	 * Adds an undo level.
	 */
	private void addUndoLevel()
	{
		// Truncates to the current position, so an edit made after some undos drops the redo
		// states. Example: index 3 and size 5 gives size 3, then 4 after the add, and index
		// becomes 4. Beyond 20 snapshots the oldest one is dropped.
		undoBuffer.setSize(undoIndex);
		undoBuffer.add(new Area(area));
		if (undoBuffer.size() > UNDO_LEVELS) undoBuffer.remove(0);
		undoIndex = undoBuffer.size();
	}
	
	/**
	 * Undo.
	 */
	private void undo()
	{
		if (undoIndex > 0)
		{
			// When undoing from the newest position, the live area is pushed first so redo can
			// return to it. Example: size 4, index 4 becomes size 5; then index 3 is loaded.
			if (undoIndex == undoBuffer.size()) undoBuffer.add(new Area(area));
			// Loads a copy, so later edits do not change the stored snapshot.
			area = new Area((Area)undoBuffer.get(--undoIndex));
			repaintAllElements();
		}
	}
	
	/**
	 * Redo.
	 */
	private void redo()
	{
		// Redo needs a later snapshot; index 3 of size 5 moves to 4 and loads that state as a
		// copy.
		if (undoIndex < undoBuffer.size() - 1)
		{
			area = new Area((Area)undoBuffer.get(++undoIndex));
			repaintAllElements();
		}
	}
	
	
	
	/**
	 * Checks if is editor shown.
	 * 
	 * @return true, if is editor shown
	 */
	public boolean isEditorShown()
	{
		return editorShown;
	}
	
	/**
	 * Checks if is a random level.
	 * 
	 * @return true, if is a random level
	 */
	public boolean isRandomLevel()
	{
		// The level counts as random unless it holds a Door, Storage, Trap, Trainer, Entrance,
		// Decal or an Extra of subtype 0; any one such tile decides it.
		int tc = area.getTileCount();
		
		for (int i = 0; i < tc; i++)
		{
			Tile t = area.getTile(i);
			
			if (t != null)
			{
				if ((t instanceof Extra && t.getSubType() == 0) ||
					(t instanceof Door) ||
					(t instanceof Storage) ||
					(t instanceof Trap) ||
					(t instanceof Trainer) ||
					(t instanceof Entrance) ||
					(t instanceof Decal)	)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Gets the area.
	 * 
	 * @return the area
	 */
	public Area getArea() { return area; }
	
	/**
	 * Sets the area.
	 * 
	 * @param area
	 *            the new area
	 */
	public void setArea(Area area)
	{
		// A null area is ignored; otherwise the history is reset, because its snapshots belong to
		// the old area.
		if (area != null)
		{
			this.area = area;
			undoBuffer.clear();
			undoIndex = 0;
			
			repaintAllElements();
		}
	}
	
	/**
	 * Sets the visible.
	 * 
	 * @param v
	 *            the new visible
	 */
	public void setVisible(boolean v)
	{
		super.setVisible(v);

		if (v)
		{
			// Asks the client for focus so key events reach this view, then rebuilds and repaints
			// the area.
			Singletons.client.requestFocus(this);

			repaintAllElements();
		}
	}
	
	/**
	 * Check map errors.
	 * 
	 * @return true, if successful
	 */
	public boolean checkMapErrors()
	{
		// Returns true when it finds an error and prints only the first error found to the combat
		// log; false means every check passed.
		if (area != null)
		{
			int creatures = 0;
			int storages = 0;
			int spawners = 0;
			int trainers = 0;
			int traps = 0;
			
			Location upperLoc = null;
			
			for (int i = 0; i < area.getTileCount(); i++)
			{
				Tile tile = area.getTile(i);
				
				// Extra subtypes are counted as the error messages name them: 1 creatures, 3
				// storages, 4 trainers, 5 traps. Subtype 6 records the stairs-up cell, and the
				// last one found wins. Triggers are counted together with traps.
				if (tile instanceof Extra)
				{
					switch (tile.getSubType())
					{
					case 1: creatures++;
											   break;
					case 3: storages++;
											   break;
					case 4: trainers++;
											   break;
					case 5: traps++;
											   break;
					case 6: upperLoc = new Location(tile.getX(), tile.getY());
											   break;
					default:
					}
				}
				else if (tile instanceof Spawner)
				{
					spawners++;
				}
				else if (tile instanceof Trigger)
				{
					traps++;
				}
			}
			
			
			// Generate errors
			if (upperLoc == null)
			{
				// The stairs up are required, because the reachability check below starts its
				// flood fill from them.
				Singletons.combatLog.println("$1Error:$0 Map does not contain an entrance to upper level (stairs up).");
				return true;
			}
			
			if (creatures > MAX_CREATURES)
			{
				Singletons.combatLog.println("$1Error:$0 Map contains too many random creatures (" + creatures + " > " + MAX_CREATURES + ").");
				return true;
			}
			
			if (storages > MAX_STORAGES)
			{
				Singletons.combatLog.println("$1Error:$0 Map contains too many random storages (" + storages + " > " + MAX_STORAGES + ").");
				return true;
			}
			
			if (spawners > MAX_SPAWNERS)
			{
				Singletons.combatLog.println("$1Error:$0 Map contains too many spawn pits (" + spawners + " > " + MAX_SPAWNERS + ").");
				return true;
			}
			
			if (trainers > MAX_TRAINERS)
			{
				Singletons.combatLog.println("$1Error:$0 Map contains too many random trainers (" + trainers + " > " + MAX_TRAINERS + ").");
				return true;
			}
			
			if (traps > MAX_TRAPS_TRIGS)
			{
				Singletons.combatLog.println("$1Error:$0 Map contains too many traps/triggers (" + traps + " > " + MAX_TRAPS_TRIGS + ").");
				return true;
			}
			
			
			
			// Check for isolated rooms
			int aw1 = area.getTotalWidth();
			int ah1 = area.getTotalHeight();
			
			// Indexed [x][y]. After the loop below, every passable cell holds 0 and the fill from
			// the stairs overwrites the reachable ones, so any 0 left afterwards is a passable
			// cell the entrance cannot reach.
			int[][] map = new int[aw1][ah1];
			MapUtils.replaceValues(map, 0, -1);
			
			for (int y = 0; y < ah1; y++)
			{
				for (int x = 0; x < aw1; x++)
				{
					if (area.isPassable(x, y)) map[x][y] = 0;
				}
			}
			
			MapUtils.floodFill(map, upperLoc.x, upperLoc.y, -1);
			
			for (int y = 0; y < ah1; y++)
			{
				for (int x = 0; x < aw1; x++)
				{
					if (map[x][y] == 0)
					{
						Singletons.combatLog.println("$1Error:$0 Map contains isolated rooms that cannot be reached.");
						return true;
					}
				}
			}
			
			return false;
		}
		else
		{
			Singletons.combatLog.println("$1Error:$0 Map editor needs to be run once before checking for errors.");
			return true;
		}
	}
	
	/**
	 * Save area.
	 * 
	 * @param filename
	 *            the filename
	 * 
	 * @return true, if successful
	 */
	public boolean saveArea(String filename)
	{
		// Only names ending in .rtm are accepted; null or any other name returns false without
		// saving.
		if (filename != null && filename.endsWith(".rtm"))
		{
			return area.saveCustomArea(filename, isRandomLevel());
		}
		
		return false;
	}
	
	/**
	 * Handle mutator event.
	 * 
	 * @param e
	 *            the e
	 */
	public void handleMutatorEvent(MutatorEvent e)
	{
		// Reacts only to the picker scaler's event with ID 4, and hides the picker only when its
		// scale has reached 0, so a grow event leaves it shown.
		if (e.getID() == 4 && e.getSource() == tileSelectScaler)
		{
			if (tileSelectAnimation.getScaleX() == 0)
			{
				tileSelectAnimation.setVisible(false);
			}
		}
	}
	
	/**
	 * Handle mouse interface event.
	 * 
	 * @param e
	 *            the e
	 */
	public void handleMouseInterfaceEvent(MouseInterfaceEvent e)
	{
		if (e.getSource() == tileSelectAnimation)
		{
			// A picker event with ID 20 updates the brush: a null tile means a floor or overlay
			// brush, chosen by the picker's overlay state, and any tile switches to tile
			// placement.
			if (e.getID() == 20)
			{
				selectedTile = tileSelectAnimation.getTile();
				
				if (selectedTile == null)
				{
					if (tileSelectAnimation.isOverlaySelected())
					{
						editMode = EDIT_OVERLAY;
					}
					else
					{
						editMode = EDIT_FLOORS;
					}
				}
				else
				{
					editMode = EDIT_TILES;
				}
			}
		}
	}
	
	/**
	 * Releasing configured key 0 hides the picker. Presses are split by modifier: Ctrl+Shift,
	 * Ctrl, or none.
	 */
	public void handleKeyEvent(KeyEvent e)
	{
		// Only the branch without modifiers consumes the event, and there only F4 held together
		// with configured key 0 clears this flag.
		boolean consume = true;
		
		if (e.getID() == KeyEvent.KEY_RELEASED)
		{
			switch (Singletons.keyConfig.getKey(e.getKeyCode()))
			{
			case 0:
				{
					// Hide tile select animation
					hideTileSelectAnimation();
					altPressed = false;
				}
				break;
			}
		}
		else if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			// Ctrl+Shift with S or O is matched but does nothing.
			if ((e.getModifiers() & (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK)) == (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK))
			{
				switch (e.getKeyCode())
				{
				case KeyEvent.VK_S: break;
				case KeyEvent.VK_O: break;
				}
			}
			else if (e.isControlDown())
			{
				switch (e.getKeyCode())
				{
				case KeyEvent.VK_A:
					{
						// Selects all: select treats the size as an inclusive span and clips the
						// extra row and column.
						select(0, 0, getTotalWidth(), getTotalHeight(), true);
					}
					break;
				case KeyEvent.VK_I:
					{
						invertSelection();
					}	
					break;
				case KeyEvent.VK_Z: undo(); break;
				case KeyEvent.VK_Y: redo(); break;
				// Keeps the floor and overlay flags of the selection for Ctrl+V.
				case KeyEvent.VK_C: copyBuffer = copySelection(); break;
				case KeyEvent.VK_V:
					if (copyBuffer != null)
					{
						// Paste with the copy's top-left tile under the mouse
						int aw = area.getTotalWidth(), i = 0;
						while (i < selection.length - 1 && !copyBuffer.isFloor(i % aw, i / aw) && !copyBuffer.isOverlay(i % aw, i / aw)) i++;
						// The snapshot comes before the paste, so one undo removes the whole
						// paste.
						addUndoLevel();
						pasteSelection(copyBuffer, mouseTile.x - i % aw, mouseTile.y - i / aw);
						repaintAllElements();
					}
					break;
				}
			}
			else
			{
				switch (Singletons.keyConfig.getKey(e.getKeyCode()))
				{
				// Configured key 0 opens the picker and sets altPressed, which also governs F4
				// below.
				case 0:
					{
						// Show tile select animation
						showTileSelectAnimation();
						altPressed = true;
					}
					break;
				}
				
				switch (e.getKeyCode())
				{
				case KeyEvent.VK_TAB:
					{
						// Tab toggles between the floor and overlay brushes and sets the picker's
						// tile to match; from tile mode it goes to floors.
						if (editMode == EDIT_FLOORS)
						{
							tileSelectAnimation.setTile(1);
							editMode = EDIT_OVERLAY;
						}
						else
						{
							tileSelectAnimation.setTile(0);
							editMode = EDIT_FLOORS;
						}
					}
					break;
				
				case KeyEvent.VK_ENTER:
					{
						// Snapshot before the fill, so a single undo restores the area.
						addUndoLevel();
						fillSelection();
						
						// In floor and overlay mode the selection is cleared after the operation;
						// in tile mode it is kept.
						if (editMode == EDIT_FLOORS || editMode == EDIT_OVERLAY)
						{
							select(0, 0, getTotalWidth(), getTotalHeight(), false);
						}
						
						repaintAllElements();
					}
					break;
				
				case KeyEvent.VK_DELETE:
					{
						addUndoLevel();
						deleteSelection();
						
						if (editMode == EDIT_FLOORS || editMode == EDIT_OVERLAY)
						{
							select(0, 0, getTotalWidth(), getTotalHeight(), false);
						}
						
						repaintAllElements();
					}
					break;
					
				case KeyEvent.VK_F4:
					{
						// F4 is left unconsumed while configured key 0 is held, so it can reach
						// other handlers.
						consume = !altPressed;
					}
					break;
					
				case KeyEvent.VK_ESCAPE:
					{
						// Escape first clears a selection; with nothing selected and a known key
						// location it passes button 118 to the client.
						if (selected)
						{
							select(0, 0, getTotalWidth(), getTotalHeight(), false);
						}
						else if (e.getKeyLocation() != KeyEvent.KEY_LOCATION_UNKNOWN)
						{
							Singletons.client.buttonPressed(118);
						}
					}
					break;
				}
				
				if (consume) e.consume();
			}
		}
	}
	
	/**
	 * Handle mouse event.
	 * 
	 * @param e
	 *            the e
	 */
	public void handleMouseEvent(MouseEvent e)
	{
		// Pixel offset from the view centre, divided by the zoom, then rounded to the nearest
		// tile. With a tile width of 32, dx 40 gives (40+16)/32 = 1 and dx -40 gives (-40-16)/32 =
		// -1, because Java division truncates toward zero.
		int dx = (int)((e.getX() - getWidth() / 2) * 1.0 / getScaleX());
		int tx = 0;
		
		if (dx > 0)
		{
			tx = (dx + ImageDefines.TILE_WIDTH / 2) / ImageDefines.TILE_WIDTH;
		}
		else
		{
			tx = (dx - ImageDefines.TILE_WIDTH / 2) / ImageDefines.TILE_WIDTH;
		}
		
		int dy = (int)((e.getY() - getHeight() / 2) * 1.0 / getScaleY());
		int ty = 0;
		
		if (dy > 0)
		{
			ty = (dy + ImageDefines.TILE_HEIGHT / 2) / ImageDefines.TILE_HEIGHT;
		}
		else
		{
			ty = (dy - ImageDefines.TILE_HEIGHT / 2) / ImageDefines.TILE_HEIGHT;
		}

		// The tile offset is added to the inherited centre cell cx,cy. mouseTile is kept for the
		// paste anchor.
		int mx = cx + tx;
		int my = cy + ty;
		mouseTile = new Location(mx, my);
		
		switch (e.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			{
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					leftPressed = true;
					
					// Shift starts an adding rectangle drawn green; Ctrl starts a removing
					// rectangle drawn red; a plain click snapshots and edits at once.
					if (e.isShiftDown())
					{
						selectBounds = new Rectangle(mx, my, 0, 0);
						selectionColor = ColorDefines.GREEN_SELECT_COLOR;
					}
					else if (e.isControlDown())
					{
						selectBounds = new Rectangle(mx, my, 0, 0);
						selectionColor = ColorDefines.RED_SELECT_COLOR;
					}
					else
					{
						addUndoLevel();
						handleLeftClick(mx, my);
					}
				}
				else if (e.getButton() == MouseEvent.BUTTON3)
				{
					rightPressed = true;
					
					// A right press always snapshots before erasing, so a whole right-drag stroke
					// is undone as one step.
					addUndoLevel();
					handleRightClick(mx, my);
				}
				else if (e.getButton() == MouseEvent.BUTTON2)
				{
					middlePressed = true;
					// Panning works in pixels, not tiles, so it is given the raw mouse position.
					handleMiddleClick(e.getX(), e.getY());
				}
			}
			break;
			
		case MouseEvent.MOUSE_RELEASED:
			{
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					// On release, Shift adds and Ctrl removes the rectangle. If neither key is
					// still held, the rectangle is dropped without effect.
					if (selectBounds != null)
					{
						if (e.isShiftDown())
						{
							select(selectBounds.x, selectBounds.y, selectBounds.width, selectBounds.height, true);
						}
						else if (e.isControlDown())
						{
							select(selectBounds.x, selectBounds.y, selectBounds.width, selectBounds.height, false);
						}
						
						selectBounds = null;
					}
					
					leftPressed = false;
				}
				else if (e.getButton() == MouseEvent.BUTTON3)
				{
					rightPressed = false;
				}
				else if (e.getButton() == MouseEvent.BUTTON2)
				{
					middlePressed = false;
					middleDrag = null;
				}
			}
			break;
			
		case MouseEvent.MOUSE_MOVED:
			{
				// The last pointer position is kept so the picker opens under it.
				mouseLocation.x = e.getX();
				mouseLocation.y = e.getY();
			}
			break;
			
		case MouseEvent.MOUSE_DRAGGED:
			{
				mouseLocation.x = e.getX();
				mouseLocation.y = e.getY();
				
				if (leftPressed)
				{
					// Dragging edits only inside the area and takes no new snapshot, so the stroke
					// belongs to the undo level taken at the press.
					if (mx >= 0 && mx < area.getTotalWidth() && my >= 0 && my < area.getTotalHeight())
					{
						if (selectBounds != null)
						{
							selectBounds.width = mx - selectBounds.x;
							selectBounds.height = my - selectBounds.y;
						}
						else
						{
							handleLeftClick(mx, my);
						}
					}
				}
				else if (rightPressed)
				{
					// handleRightClick checks the bounds itself, so right drags need no check
					// here.
					handleRightClick(mx, my);
				}
				else if (middlePressed)
				{
					handleMiddleClick(e.getX(), e.getY());
				}
			}
			break;
		}
	}
	
	/**
	 * Handle left click.
	 * 
	 * @param mx
	 *            the mx
	 * @param my
	 *            the my
	 */
	private void handleLeftClick(int mx, int my)
	{
		int aw = area.getTotalWidth();
		int ah = area.getTotalHeight();
		
		switch (editMode)
		{
		case EDIT_FLOORS:
			{
				// Floor can be painted only inside the one-cell border, which keeps the outermost
				// ring solid.
				if (mx >= 1 && mx < aw - 1 && my >= 1 && my < ah - 1)
				{
					clearAllElements(mx, my);
					area.setFloor(mx, my, true);
					
					repaintAllElements();
				}
			}
			break;
		case EDIT_OVERLAY:
			{
				if (mx >= 0 && mx < aw && my >= 0 && my < ah)
				{
					area.setOverlay(mx, my, true);
					// Only the overlay is rebuilt here, because the floor did not change.
					area.createOverlay();
					
					repaintAll(true);
				}
			}	
			break;
		case EDIT_TILES:
			{
				if (mx >= 0 && mx < aw && my >= 0 && my < ah)
				{
					// Test if tile is in occupied location
					Tile tol = area.getTile(mx, my);
					// An occupied cell takes nothing; its contents must be removed with a right
					// click first.
					if (tol != null) return;
					
					// Get selected tile
					Tile t = tileSelectAnimation.getTile();
					
					// Subtype 6 (stairs up) and subtype 7 (stairs down) need the whole 3x3 block
					// around the click to be inside the border and free of walls; otherwise
					// placement stops.
					if (t != null)
					{
						// Some tiles take up an entire grid space (stairs up)
						if (t instanceof Extra && t.getSubType() == 6)
						{
							// Test that all spaces around are free and open
							for (int y1 = my - 1; y1 <= my + 1; y1++)
							{
								for (int x1 = mx - 1; x1 <= mx + 1; x1++)
								{
									if (x1 < 1 || x1 >= aw - 1 || y1 < 1 || y1 >= ah - 1 || area.isWall(x1, y1))
									{
										return;
									}
								}
							}
							
							// Clear all tiles around
							for (int y1 = my - 1; y1 <= my + 1; y1++)
							{
								for (int x1 = mx - 1; x1 <= mx + 1; x1++)
								{
									// Clears the tiles of all nine cells of the block.
									area.removeAllTiles(x1, y1);
								}
							}
							
							// Clear all similar
							for (int i = area.getTileCount() - 1; i >= 0; i--)
							{
								// Walks backward so that removals do not shift unvisited indices;
								// every existing stairs up is removed, so placing one moves it
								// rather than adding another.
								Tile existing = area.getTile(i);
								
								if (existing instanceof Extra && existing.getSubType() == 6)
								{
									area.removeTile(existing);
								}
							}
							
							// A duplicate is placed, so the picker's template tile is never put in
							// the area itself.
							Tile dup = t.duplicate();
							
							if (dup != null)
							{
								area.addTile(dup, mx, my);
								
								repaintAll(true);
							}
						}
						
						// Stairs down take up an entire grid space as well
						if (t instanceof Extra && t.getSubType() == 7)
						{
							// Test that all spaces around are free and open
							for (int y1 = my - 1; y1 <= my + 1; y1++)
							{
								for (int x1 = mx - 1; x1 <= mx + 1; x1++)
								{
									if (x1 < 1 || x1 >= aw - 1 || y1 < 1 || y1 >= ah - 1 || area.isWall(x1, y1))
									{
										return;
									}
								}
							}
							
							// Clear all tiles around
							for (int y1 = my - 1; y1 <= my + 1; y1++)
							{
								for (int x1 = mx - 1; x1 <= mx + 1; x1++)
								{
									area.removeAllTiles(x1, y1);
								}
							}
							
							// Clear all similar
							for (int i = area.getTileCount() - 1; i >= 0; i--)
							{
								Tile existing = area.getTile(i);
								
								if (existing instanceof Extra && existing.getSubType() == 7)
								{
									area.removeTile(existing);
								}
							}
							
							Tile dup = t.duplicate();
							
							if (dup != null)
							{
								area.addTile(dup, mx, my);
								
								repaintAll(true);
							}
						}
						else if (t instanceof Torch)
						{
							// Torches go only on wall cells, facing the first free floor neighbour
							// checked in the order left, right, up, down; the torch's light tile
							// is placed on that floor cell. If no neighbour qualifies, nothing is
							// added.
							if (area.isWall(mx, my))
							{
								if (mx > 0 && area.isFloor(mx - 1, my) && area.getTile(mx - 1, my) == null)
								{
									area.removeAllTiles(mx, my);
									
									Torch torch = new Torch(3);
									area.addTile(torch, mx, my);
									area.addTile(torch.getLight(), mx - 1, my);
								}
								else if (mx < aw - 1 && area.isFloor(mx + 1, my) && area.getTile(mx + 1, my) == null)
								{
									area.removeAllTiles(mx, my);
									
									Torch torch = new Torch(2);
									area.addTile(torch, mx, my);
									area.addTile(torch.getLight(), mx + 1, my);
								}
								else if (my > 0 && area.isFloor(mx, my - 1) && area.getTile(mx, my - 1) == null)
								{
									area.removeAllTiles(mx, my);
									
									Torch torch = new Torch(0);
									area.addTile(torch, mx, my);
									area.addTile(torch.getLight(), mx, my - 1);
								}
								else if (my < ah - 1 && area.isFloor(mx, my + 1) && area.getTile(mx, my + 1) == null)
								{
									area.removeAllTiles(mx, my);
									
									Torch torch = new Torch(1);
									area.addTile(torch, mx, my);
									area.addTile(torch.getLight(), mx, my + 1);
								}
								
								repaintAll(true);
							}
						}
						else if (t instanceof Pillar)
						{
							// Pillars follow the same side order as torches, but the floor
							// neighbour may already hold a tile.
							if (area.isWall(mx, my))
							{
								if (mx > 0 && area.isFloor(mx - 1, my))
								{
									area.removeAllTiles(mx, my);
									area.addTile(new Pillar(3), mx, my);
								}
								else if (mx < aw - 1 && area.isFloor(mx + 1, my))
								{
									area.removeAllTiles(mx, my);
									area.addTile(new Pillar(2), mx, my);
								}
								else if (my > 0 && area.isFloor(mx, my - 1))
								{
									area.removeAllTiles(mx, my);
									area.addTile(new Pillar(0), mx, my);
								}
								else if (my < ah - 1 && area.isFloor(mx, my + 1))
								{
									area.removeAllTiles(mx, my);
									area.addTile(new Pillar(1), mx, my);
								}
								
								repaintAll(true);
							}
						}
						else if (t instanceof Decal)
						{
							// A decal needs a 2-cell margin, and all eight surrounding cells must
							// be empty floor; the centre cell itself stays empty.
							if (mx >= 2 && mx < aw - 2 && my >= 2 && my < ah - 2)
							{	
								for (int y1 = my - 1; y1 <= my + 1; y1++)
								{
									for (int x1 = mx - 1; x1 <= mx + 1; x1++)
									{
										if (!(x1 == mx && y1 == my))
										{
											if (!area.isFloor(x1, y1) || area.getTile(x1, y1) != null)
											{
												return;
											}
										}
									}
								}
								
								// Surround the center with the eight decal parts
								area.addTile(new Decal(0), mx - 1, my - 1);
								area.addTile(new Decal(1), mx, my - 1);
								area.addTile(new Decal(2), mx + 1, my - 1);
								area.addTile(new Decal(3), mx - 1, my);
								area.addTile(new Decal(4), mx + 1, my);
								area.addTile(new Decal(5), mx - 1, my + 1);
								area.addTile(new Decal(6), mx, my + 1);
								area.addTile(new Decal(7), mx + 1, my + 1);
								
								repaintAll(true);
							}
						}
						else if (area.isFloor(mx, my))
						{
							// Any other tile needs a floor cell under the click.
							Tile dup = t.duplicate();
							
							if (dup != null)
							{
								boolean removeAround = true;
								
								if (dup instanceof Blood)
								{
									// Blood and Shroom get a random subtype from 0 to 3, since
									// (int)(4 * random) never reaches 4, and they leave nearby
									// stairs alone.
									dup.setSubType((int)(4 * Math.random()));
									removeAround = false;
								}
								else if (dup instanceof Shroom)
								{
									dup.setSubType((int)(4 * Math.random()));
									removeAround = false;
								}
								else if (dup instanceof Gate)
								{
									// Gates are placed open.
									dup.setClosed(false);
								}
								
								// Other tiles remove stairs tiles in the surrounding 3x3 block, so
								// the new tile does not sit inside a staircase.
								if (removeAround)
								{
									// Clear stairs around
									for (int y1 = my - 1; y1 <= my + 1; y1++)
									{
										for (int x1 = mx - 1; x1 <= mx + 1; x1++)
										{
											if (mx >= 0 && mx < aw && my >= 0 && my < ah)
											{
												Tile near = area.getTile(x1, y1);
												
												if (near != null && near instanceof Extra)
												{
													if (near.getSubType() == 6 || near.getSubType() == 7)
													{
														area.removeAllTiles(x1, y1);
													}
												}
											}
										}
									}
								}
								
								area.removeAllTiles(mx, my);
								area.addTile(dup, mx, my);
								
								repaintAll(true);
							}
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Handle right click.
	 * 
	 * @param mx
	 *            the mx
	 * @param my
	 *            the my
	 */
	private void handleRightClick(int mx, int my)
	{
		int aw = area.getTotalWidth();
		int ah = area.getTotalHeight();
		
		switch (editMode)
		{
		case EDIT_FLOORS:
			{
				// Erasing floor works on the whole area, border included, unlike painting.
				if (mx >= 0 && mx < aw && my >= 0 && my < ah)
				{
					clearAllElements(mx, my);
					area.setFloor(mx, my, false);
					
					repaintAllElements();
				}
			}
			break;
		case EDIT_OVERLAY:
			{	
				if (mx >= 0 && mx < aw && my >= 0 && my < ah)
				{
					area.setOverlay(mx, my, false);
					area.createOverlay();
					
					repaintAll(true);
				}
			}
			break;
		case EDIT_TILES:
			{	
				if (mx >= 0 && mx < aw && my >= 0 && my < ah)
				{
					// Removes only tiles; creatures on the cell remain.
					area.removeAllTiles(mx, my);
					
					repaintAll(true);
				}
			}
			break;
		}
	}
	
	/**
	 * Handle middle click.
	 * 
	 * @param dx
	 *            the dx
	 * @param dy
	 *            the dy
	 */
	private void handleMiddleClick(int dx, int dy)
	{
		// The first call records an anchor. Later calls move the centre by whole tiles of pixel
		// travel, opposite to the drag. Example: anchor x 100, mouse at 60 and a tile width of 32
		// give tx 1, and the anchor moves to 60. An axis that did not move keeps its anchor, so
		// small moves add up.
		if (middleDrag != null)
		{
			int tx = (middleDrag.x - dx) / ImageDefines.TILE_WIDTH;
			int ty = (middleDrag.y - dy) / ImageDefines.TILE_HEIGHT;
			
			if (tx != 0 || ty != 0)
			{
				setCenterLocation(cx + tx, cy + ty);

				if (tx != 0) middleDrag.x = dx;
				if (ty != 0) middleDrag.y = dy;
			}
		}
		else
		{
			middleDrag = new Location(dx, dy);
		}
	}
	
	/**
	 * Handle focus event.
	 * 
	 * @param e
	 *            the e
	 */
	public void handleFocusEvent(FocusEvent e)
	{
		// Press and drag state is reset when focus is lost, so a release missed while away does
		// not leave a button stuck down.
		if (e.getID() == FocusEvent.FOCUS_LOST)
		{
			altPressed = false;
			leftPressed = false;
			rightPressed = false;
			middlePressed = false;
			middleDrag = null;
		}
	}
	
	
	
	
	/**
	 * Show tile select animation.
	 */
	private void showTileSelectAnimation()
	{
		// Guards against repeated presses, so key repeat does not restart the grow animation.
		if (!tileSelectVisible)
		{
			tileSelectVisible = true;
			
			// Update location
			int x = mouseLocation.x - tileSelectAnimation.getWidth() / 2;
			int y = mouseLocation.y - tileSelectAnimation.getHeight() / 2;
			tileSelectAnimation.setLocation(x, y);

			// Set up mutators
			tileSelectScaler.stop();
			tileSelectScaler.clearKeyFrames();
			// A picker caught mid-shrink grows from its current scale, avoiding a jump; otherwise
			// it grows from 0. The frame takes 150 as its first argument.
			if (tileSelectAnimation.getScaleX() < 1)
			{
				tileSelectScaler.addKeyFrame(new ScaleKeyFrame(150, tileSelectAnimation.getScaleX(), 1));
			}
			else
			{
				tileSelectScaler.addKeyFrame(new ScaleKeyFrame(150, 0, 1));
			}
			
			// Shown before the scaler starts; hiding happens later in handleMutatorEvent once the
			// scale reaches 0.
			tileSelectAnimation.setVisible(true);
			tileSelectScaler.start();
		}
	}
	
	/**
	 * Hide tile select animation.
	 */
	private void hideTileSelectAnimation()
	{
		if (tileSelectVisible)
		{
			tileSelectVisible = false;
			
			// Set up mutators
			tileSelectScaler.stop();
			tileSelectScaler.clearKeyFrames();
			// A shrink starts from the current scale when the picker has not fully grown, so it
			// can reverse midway.
			if (tileSelectAnimation.getScaleX() < 1)
			{
				tileSelectScaler.addKeyFrame(new ScaleKeyFrame(150, tileSelectAnimation.getScaleX(), 0));
			}
			else
			{
				tileSelectScaler.addKeyFrame(new ScaleKeyFrame(150, 1, 0));
			}
			
			tileSelectScaler.start();
		}
	}
	





// Classes
// -------

/**
 * The Class CopyBuffer.
 */
private class CopyBuffer
{
	/** The floor. */
	private int[] floor;
	
	/** The overlay. */
	private int[] overlay;
	
	/** The tiles. */
	private Vector tiles;
	
	/** The creatures. */
	private Vector creatures;
	
	/**
	 * Instantiates a new copy buffer.
	 * 
	 * @param x1
	 *            the x1
	 * @param y1
	 *            the y1
	 * @param x2
	 *            the x2
	 * @param y2
	 *            the y2
	 */
	public CopyBuffer(int x1, int y1, int x2, int y2)
	{
		tiles = new Vector();
		creatures = new Vector();
	}
}
}
