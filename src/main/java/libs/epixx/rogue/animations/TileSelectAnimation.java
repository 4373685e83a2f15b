/*
 * Shows a window with a 7 by 3 grid of selectable tiles under a text label, and tracks which grid
 * cell is selected. Drawing in update goes in layers: the window frame, a gray grid, a green
 * highlight on the selected cell, then each tile's image. A left press inside the grid moves
 * selectedTile and notifies every registered listener. The getters turn selectedTile into a
 * row-major index into TILES, so the grid layout and that array's order must stay in step.
 */
package libs.epixx.rogue.animations;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Extra;
import libs.epixx.rogue.dungeons.Gate;
import libs.epixx.rogue.dungeons.Grave;
import libs.epixx.rogue.dungeons.Lever;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Pillar;
import libs.epixx.rogue.dungeons.Shroom;
import libs.epixx.rogue.dungeons.Spawner;
import libs.epixx.rogue.dungeons.Storage;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Torch;
import libs.epixx.rogue.dungeons.Trigger;

public class TileSelectAnimation extends WindowAnimation {
	public static final int FLOOR_TILE = 0;
	public static final int OVERLAY_TILE = 1;
	private static final int HRZ_TILES = 7;
	private static final int VRT_TILES = 3;
	private static Storage createStorage(int diff) {
		Storage storage = new Storage(diff);
		if (diff == 3) {
			storage.setLocked(true);
		} else if (diff == 5) {
			storage.setLocked(true);
		}
		return storage;	
	}
	/**
	 * Entries are in row-major grid order, index = y * HRZ_TILES + x, with exactly 21 entries
	 * (three rows of seven). The two null slots at indices 0 and 1 are drawn specially in update,
	 * and getTile returns null for them.
	 */
	private static final Tile[] TILES = {
			null,							// FLOOR_TILE
			null,							// OVERLAY_TILE
			new Extra(1),
			new Blood(),
			new Shroom(),
			new Torch(1),
			new Pillar(1),
			/* ------------------------- */
			new Extra(2),
			new Extra(6),
			new Extra(7),
			new Gate(true),
			new Lever(),
			new Grave(),
			new Boulder(),
			/* ------------------------- */
			new Extra(3),
			new Extra(4),
			new Extra(5),
			new Trigger(0),
			new Trigger(1),
			new Trigger(2),
			new Spawner(),
	};
	protected BufferedImage tileset;
	protected BufferedImage overset;
	protected Location selectedTile;
	private LabelAnimation title;
	/**
	 * Holds MouseInterfaceListener objects in registration order; addMouseInterfaceListener skips
	 * any listener already present.
	 */
	private Vector mouseInterfaceListener = new Vector();
	
	protected static int getTitleHeight() {
		return (ImageDefines.isHighResolution() ? 30 : 20);
	}
	protected static int getWindowMargin() {
		return (ImageDefines.isHighResolution() ? 21 : 16);		
	}
	/**
	 * Equals title height plus margin (30 + 21 = 51 or 20 + 16 = 36), which is where the grid's
	 * top edge starts below the title.
	 */
	protected static int getCombinedHeight() {
		return (ImageDefines.isHighResolution() ? 51 : 36);
	}

	
	public TileSelectAnimation() throws Exception {
		this("Select tile:");
	}
	/**
	 * Each cell takes TILE_WIDTH plus a one-pixel grid line, and the extra +1 closes the far edge;
	 * margins pad both sides, and the height also reserves room for the title.
	 */
	public TileSelectAnimation(String msg) throws Exception {
		super(ImageDefines.getDefaultWindowPath(), 0, 0,
			(HRZ_TILES * (ImageDefines.TILE_WIDTH + 1)) + (2 * getWindowMargin()) + 1,
			((VRT_TILES * (ImageDefines.TILE_HEIGHT + 1)) + (2 * getWindowMargin()) + 1) + getTitleHeight(),
			"TileSelectAnimation");
		tileset = ImageDefines.loadImage("interface/defaultTileset.png");
		overset = ImageDefines.loadImage("interface/dungeonTileset.png");
		selectedTile = new Location(0,0);
		// The label is as wide as the grid, one pixel per cell line included, and sits three
		// quarters of a margin from the top.
		title = new LabelAnimation(
			getWindowMargin(),
			3*getWindowMargin()/4,
			(1 + HRZ_TILES * (ImageDefines.TILE_WIDTH + 1)),
			getTitleHeight());
		title.setFont(FontDefines.getDefaultLabelFont());
		title.setVisible(true);
		title.setText(msg);
		addChild(title);
		setClickable(true);
	}	
	
	public void update(Graphics g, ImageObserver o) {
		// The window background is painted first, so the grid and tiles drawn afterwards land on
		// top of it.
		super.update(g, o);
		
		/* Draw tiles as grid */
		drawTileGrid(
			getWindowMargin(),
			getCombinedHeight(),
			HRZ_TILES,
			VRT_TILES,
			ImageDefines.TILE_WIDTH,
			ImageDefines.TILE_HEIGHT,
			g, o);
		
		/* Highlight currently selected tile */
		int sX = selectedTile.x;
		int sY = selectedTile.y;
		if (sX >= 0 && sX < HRZ_TILES && sY >= 0 && sY < VRT_TILES) {
			drawTileGrid(
				getWindowMargin() + sX * (ImageDefines.TILE_WIDTH + 1),
				getCombinedHeight() + sY * (ImageDefines.TILE_HEIGHT + 1),
				1, 1,
				ImageDefines.TILE_WIDTH,
				ImageDefines.TILE_HEIGHT,
				ColorDefines.GREEN_FILL_COLOR,
				ColorDefines.GREEN_GRID_COLOR,
				ColorDefines.GREEN_EDGE_COLOR,
				g, o);
		}

		/* Draw contained tiles */
		int count = TILES.length;
		// Clamps drawing to the 21 visible cells, so extra TILES entries would never be drawn.
		if (HRZ_TILES * VRT_TILES < count) {
			count = HRZ_TILES * VRT_TILES;
		}
		for (int i = 0; i < count; i++) {
			if (TILES[i] != null) {
				// A negative image index means the tile has no picture, and its cell is left as
				// the empty grid.
				int idx = TILES[i].getImageIndex();
				if (idx >= 0) {
					// The tileset sheet is read as 16 tiles per row; for example, index 47 gives
					// column 47 % 16 = 15 and row 47 / 16 = 2.
					int srcX = ImageDefines.TILE_WIDTH * (idx % 16); 
					int srcY = ImageDefines.TILE_HEIGHT * (idx / 16);
					// The +1 skips the grid line. For example, i = 9 lands in column 9 % 7 = 2 of
					// row 9 / 7 = 1.
					int dstX = getWindowMargin() + 1 + (i % HRZ_TILES) * (ImageDefines.TILE_WIDTH + 1);
					int dstY = getCombinedHeight() + 1 + (i / HRZ_TILES) * (ImageDefines.TILE_HEIGHT + 1);
					g.drawImage(
						tileset,
						dstX,
						dstY,
						dstX + ImageDefines.TILE_WIDTH,
						dstY + ImageDefines.TILE_HEIGHT,
						srcX, srcY,
						srcX + ImageDefines.TILE_WIDTH,
						srcY + ImageDefines.TILE_HEIGHT,
						o);
				}
			} else if (i == FLOOR_TILE) {
				// The floor slot shows sheet cell 47 from the default tileset in the first grid
				// cell.
				int idx = 47;
				int srcX = ImageDefines.TILE_WIDTH * (idx % 16); 
				int srcY = ImageDefines.TILE_HEIGHT * (idx / 16);
				int dstX = getWindowMargin() + 1; 
				int dstY = getCombinedHeight() + 1;
				g.drawImage(
					tileset,
					dstX,
					dstY,
					dstX + ImageDefines.TILE_WIDTH,
					dstY + ImageDefines.TILE_HEIGHT,
					srcX, srcY,
					srcX + ImageDefines.TILE_WIDTH,
					srcY + ImageDefines.TILE_HEIGHT,
					o);
			} else if (i == OVERLAY_TILE) {
				// The overlay slot uses the same sheet cell but from the dungeon tileset, drawn
				// one cell to the right.
				int idx = 47;
				int srcX = ImageDefines.TILE_WIDTH * (idx % 16); 
				int srcY = ImageDefines.TILE_HEIGHT * (idx / 16);
				int dstX = getWindowMargin() + 1 + (ImageDefines.TILE_WIDTH + 1); 
				int dstY = getCombinedHeight() + 1;
				g.drawImage(
					overset,
					dstX,
					dstY,
					dstX + ImageDefines.TILE_WIDTH,
					dstY + ImageDefines.TILE_HEIGHT,
					srcX, srcY,
					srcX + ImageDefines.TILE_WIDTH,
					srcY + ImageDefines.TILE_HEIGHT,
					o);
			}
		}
	}
	
	
	// --------------------------------------
	// drawTileGrid
	// --------------------------------------

	protected void drawTileGrid(
			int x, int y, 
			int countX, int countY,
			int spaceX, int spaceY,
			Graphics g, ImageObserver o) {
		drawTileGrid(
			x, y, countX, countY, spaceX, spaceY,
			ColorDefines.GRAY_FILL_COLOR,
			ColorDefines.GRAY_GRID_COLOR,
			ColorDefines.GRAY_EDGE_COLOR,
			g, o);
	}
	protected void drawTileGrid(
			int x, int y, 
			int countX, int countY,
			int spaceX, int spaceY,
			Color fill, Color grid, Color edge,
			Graphics g, ImageObserver o) {
		// Zero or negative counts draw nothing at all.
		if (countX > 0 && countY > 0) {
			// For countX = 7 the total width is 1 + 7 * (spaceX + 1): one shared line plus each
			// cell and its trailing line.
			int szX = 1 + countX * (spaceX + 1);
			int szY = 1 + countY * (spaceY + 1);
			g.setColor(fill);
			g.fillRect(x, y, szX, szY);
			g.setColor(grid);
			// Inner lines start at i = 1 because the outer border is drawn separately below.
			for (int i = 1; i < countX; i++) {
				g.fillRect(x + i * (spaceX + 1), y, 1, szY);				
			}			
			for (int i = 1; i < countY; i++) {
				g.fillRect(x, y + i * (spaceY + 1), szX, 1);				
			}
			g.setColor(edge);
			// drawRect covers width + 1 pixels, so the sizes are reduced by one to match the
			// filled area.
			g.drawRect(x, y, szX - 1, szY - 1);
		}
	}
	
	
	// --------------------------------------
	// setters and getters
	// --------------------------------------

	public String getTitle() {
		return title.getText();
	}
	public Tile getTile() {
		// Returns null for the floor and overlay slots as well as for out-of-range selections, so
		// callers must check isFloorSelected and isOverlaySelected to tell them apart.
		int idx = selectedTile.y * HRZ_TILES + selectedTile.x;
		if (idx >= 0 && idx < TILES.length) {
			return TILES[idx];
		}
		return null;
	}
	public boolean isFloorSelected() {
		return ((selectedTile.y * HRZ_TILES + selectedTile.x) == FLOOR_TILE);
	}
	public boolean isOverlaySelected() {
		return ((selectedTile.y * HRZ_TILES + selectedTile.x) == OVERLAY_TILE);
	}
	public void setTitle(String str) {
		title.setText(str);
	}
	public void setTile(int index) {
		// The upper bound 21 equals HRZ_TILES * VRT_TILES; an index outside it leaves the
		// selection unchanged.
		if (index >= 0 && index < 21) {
			selectedTile.x = index % HRZ_TILES;
			selectedTile.y = index / HRZ_TILES;
		}
	}

	
	// --------------------------------------
	// handleMouseEvent
	// --------------------------------------

	public void handleMouseEvent(MouseEvent e) {
		int x0 = getWindowMargin();
		int y0 = getCombinedHeight();
		// The grid's right and bottom bounds are exclusive.
		int x1 = x0 + HRZ_TILES * (ImageDefines.TILE_WIDTH + 1) + 1;
		int y1 = y0 + VRT_TILES * (ImageDefines.TILE_HEIGHT + 1) + 1;
		int tx = e.getX();
		int ty = e.getY();
		int mx = -1;
		int my = -1;
		if (tx >= x0 && tx < x1 && ty >= y0 && ty < y1) {
			// A click on the left border line maps to cell 0, and a click on the line between
			// cells maps to the cell on its right. The last pixel, x1 - 1, gives mx = 7 and is
			// rejected by the check below.
			mx = (tx - x0) / (ImageDefines.TILE_WIDTH + 1);
			my = (ty - y0) / (ImageDefines.TILE_HEIGHT + 1);
		}
		switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				// Only presses of button 1 change the selection; other buttons and other event
				// types are ignored.
				if (e.getButton() == 1) {
					/* Left click */
					if (mx >= 0 && mx < HRZ_TILES && my >= 0 && my < VRT_TILES) {
						selectedTile.x = mx;
						selectedTile.y = my;
						// The event carries this window as its source, and listeners read the new
						// choice through getTile or the slot checks.
						processMouseInterfaceEvent(
							new MouseInterfaceEvent(
									MouseInterfaceEvent.TILE_SELECTED,
									null,
									this,
									null));
					}
				}
				break;
		}
	}
	
	
	// --------------------------------------
	// MouseInterfaceListener methods
	// --------------------------------------

	public void addMouseInterfaceListener(MouseInterfaceListener listener) {
		if (mouseInterfaceListener != null && !mouseInterfaceListener.contains(listener)) {
			mouseInterfaceListener.add(listener);
		}
	}
	
	public void removeMouseInterfaceListener(MouseInterfaceListener listener) {
		if (listener != null) {
			mouseInterfaceListener.remove(listener);
		}
	}
	
	public void processMouseInterfaceEvent(MouseInterfaceEvent evt) {
		// Listeners are called in registration order on the caller's thread.
		for (int i = 0; i < mouseInterfaceListener.size(); i++) {
			((MouseInterfaceListener)mouseInterfaceListener.elementAt(i)).handleMouseInterfaceEvent(evt);
		}
	}

}
