/*
 * Shows an ItemArray as a titled window with a tile grid, draws each item's image on it, and turns
 * mouse and cursor input into moves, stack merges, swaps and MouseInterfaceEvent notifications.
 * The constructor's window size, the grid origin in update and the tile hit-testing in
 * handleMouseEvent all use the same pitch of one tile plus a one-pixel grid line and the same
 * offset rule, so a change to one must be matched in the others. A left press records
 * mousePressItem and, when dragging is enabled, hands the item image to the shared mouse cursor; a
 * drag event clears selectItem; the release then either fires a click event or resolves the drop.
 * Cursor changes update the shared loot tips through Singletons.
 */
package libs.epixx.rogue.animations;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

import libs.epixx.gfx.MouseCursor;
import libs.epixx.gfx.animations.LabelAnimation;
import libs.epixx.gfx.animations.WindowAnimation;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.animations.events.MouseInterfaceListener;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.interfaces.Singletons;

public class ItemArrayAnimation extends WindowAnimation {
	/**
	 * Item under the last left press; while dragEnabled is set, update does not draw it because
	 * the mouse cursor carries its image, and the release handler reads it to choose between click
	 * and drop.
	 */
	protected Item mousePressItem;
	/**
	 * True from a left press until the first drag event, so a release with it still true counts as
	 * a click rather than a drop.
	 */
	protected boolean selectItem;
	/**
	 * Grid offset in whole tiles; a positive value shifts the grid right or down, a negative one
	 * keeps the grid at the margin and only enlarges the window by that many tiles.
	 */
	protected int hrzOffset;
	protected int vrtOffset;
	/**
	 * Grid size in tiles; setCursorLocation rejects cursor coordinates outside 0 to hrzTiles - 1
	 * and 0 to vrtTiles - 1.
	 */
	protected int hrzTiles;
	protected int vrtTiles;
	/**
	 * Tile under the keyboard or mouse cursor, in grid coordinates; it changes only through
	 * setCursorLocation, which keeps it inside the grid.
	 */
	protected Location cursor;
	protected boolean cursorVisible;
	/**
	 * Target tile of a drop that started outside this window; it is set only while listeners
	 * handle the event with id 11 and is null otherwise.
	 */
	private Location dndLocation;
	/**
	 * Gates right-button events; with it false a right press is ignored.
	 */
	private boolean rightEnabled;
	private boolean dragEnabled;
	/**
	 * When false a drop only fires the event and leaves item locations unchanged, so listeners can
	 * apply the move themselves.
	 */
	private boolean moveOnDrag;
	private ItemArray items;
	private LabelAnimation title;
	/**
	 * Registered MouseInterfaceListener objects, notified in registration order.
	 */
	private Vector mouseInterfaceListener;
	
	/**
	 * Height reserved for the title label above the grid, 30 pixels in high resolution and 20
	 * otherwise.
	 */
	protected static int getTitleHeight() {
		if (ImageDefines.isHighResolution()) {
			return 30;
		}
		else {
			return 20;
		}
	}

	/**
	 * Padding between the window border and the grid on each side.
	 */
	protected static int getWindowMargin() {
		if (ImageDefines.isHighResolution()) {
			return 21;
		}
		else {
			return 16;
		}
	}

	/**
	 * Vertical start of the grid: title height plus one margin, so 51 pixels in high resolution
	 * and 36 otherwise; both branches give the same sum.
	 */
	protected static int getCombinedHeight() {
		if (ImageDefines.isHighResolution()) {
			return getTitleHeight() + getWindowMargin();
		}
		else {
			return getTitleHeight() + getWindowMargin();
		}
	}
	
	public ItemArrayAnimation(int hrzTiles, int vrtTiles, boolean add) throws Exception {
		this(0, 0, hrzTiles, vrtTiles, add, null);
	}
	
	public ItemArrayAnimation(int hrzTiles, int vrtTiles, boolean add, String title) throws Exception {
		this(0, 0, hrzTiles, vrtTiles, add, title);
	}
	
	public ItemArrayAnimation(int hrzOffset, int vrtOffset, int hrzTiles, int vrtTiles, boolean add) throws Exception {
		this(hrzOffset, vrtOffset, hrzTiles, vrtTiles, add, null);
	}

	/**
	 * Sizes the window so the grid plus any offset fits: each tile takes its size plus one pixel
	 * for the grid line, one extra pixel closes the last line, and the margin is added on both
	 * sides. For example, with 32-pixel tiles, 4 columns, no offset and a 16-pixel margin the
	 * width is 4 * 33 + 32 + 1 = 165; the title height is added only to the height.
	 */
	public ItemArrayAnimation(int hrzOffset, int vrtOffset, int hrzTiles, int vrtTiles, boolean add, String title) throws Exception {
		super(ImageDefines.getDefaultWindowPath(), 0, 0,
			  (Math.abs(hrzOffset) + hrzTiles) * (ImageDefines.TILE_WIDTH + 1) + 2 * getWindowMargin() + 1,
			  (Math.abs(vrtOffset) + vrtTiles) * (ImageDefines.TILE_HEIGHT + 1) + 2 * getWindowMargin() + 1
			  + getTitleHeight(), "ItemArrayAnimation");
		
		mouseInterfaceListener = new Vector();
		
		// The backing array matches the grid size; setItemArray may replace it later.
		this.items = new ItemArray(hrzTiles, vrtTiles, true);
		
		this.hrzOffset = hrzOffset;
		this.vrtOffset = vrtOffset;
		
		this.hrzTiles = hrzTiles;
		this.vrtTiles = vrtTiles;
		
		cursor = new Location(0, 0);
		cursorVisible = true;
		
		// The title sits one margin in from the left and three quarters of a margin down, by
		// integer division 15 pixels for a margin of 21, and spans the grid width.
		this.title = new LabelAnimation(getWindowMargin(), 3 * getWindowMargin() / 4, 
			hrzTiles * (ImageDefines.TILE_WIDTH + 1) + 1, getTitleHeight());
		
		this.title.setFont(FontDefines.getDefaultLabelFont());
		this.title.setVisible(true);
		this.title.setText(title);
		
		this.addChild(this.title);
		
		this.setClickable(true);
	}
	
	/**
	 * Draws in layers: the gray grid, then the cursor highlight, then the item images on top so
	 * the highlight shows behind the item.
	 */
	public void update(Graphics g, ImageObserver o) {
		super.update(g, o);
		
		// A negative offset pins the grid to the margin instead of moving it left or up past the
		// border.
		int gridStartX = getWindowMargin() + hrzOffset * (ImageDefines.TILE_WIDTH + 1);
		if (hrzOffset < 0) {
			gridStartX = getWindowMargin();
		}
		int gridStartY = getCombinedHeight() + vrtOffset * (ImageDefines.TILE_HEIGHT + 1);
		if (vrtOffset < 0) {
			gridStartY = getCombinedHeight();
		}

		drawTileGrid(gridStartX, gridStartY, hrzTiles, vrtTiles, ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT,
			g, o);
		
		// An occupied cursor tile highlights the whole item footprint in green from the item's
		// top-left; an empty tile is marked with a single red tile.
		if (cursorVisible == true) {
			int index = items.getItemIndex(cursor.x, cursor.y);
			if ((index >= 0) && (index < items.getItemCount())) {
				Item item = items.getItem(index);
			
				int w = item.getWidth();
				int h = item.getHeight();
			
				int startX = getWindowMargin() + (hrzOffset + items.getItemX(item)) * (ImageDefines.TILE_WIDTH + 1);
				if (hrzOffset < 0) {
					startX = getWindowMargin() + items.getItemX(item) * (ImageDefines.TILE_WIDTH + 1);	
				}
				int startY = getCombinedHeight() + (vrtOffset + items.getItemY(item)) * (ImageDefines.TILE_HEIGHT + 1);
				if (vrtOffset < 0) {
					startY = getCombinedHeight() + items.getItemY(item) * (ImageDefines.TILE_HEIGHT + 1);	
				}
				
				drawTileGrid(startX, startY, w, h, ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT,
					ColorDefines.GREEN_FILL_COLOR, ColorDefines.GREEN_GRID_COLOR, ColorDefines.GREEN_EDGE_COLOR,
					g, o);
			}
			else {
				drawTileGrid(gridStartX + cursor.x * (ImageDefines.TILE_WIDTH + 1),
							   getCombinedHeight() + (vrtOffset + cursor.y) * (ImageDefines.TILE_HEIGHT + 1), 1, 1,
							   ImageDefines.TILE_WIDTH, ImageDefines.TILE_HEIGHT,
							   ColorDefines.RED_FILL_COLOR, ColorDefines.RED_GRID_COLOR, ColorDefines.RED_EDGE_COLOR,
							   g, o);
			}
		}
		
		// Items are drawn one pixel inside their grid cell so the image does not cover the grid
		// line at the top and left.
		for (int i = 0; i < items.getItemCount(); i++) {
			Item item = items.getItem(i);
			
			// The pressed item is skipped only while dragging is enabled, because then the mouse
			// cursor shows it.
			if ((item != mousePressItem) || (dragEnabled == false)) {
				int startX = getWindowMargin() + 1 + (hrzOffset + items.getItemX(item)) * (ImageDefines.TILE_WIDTH + 1);
				if (hrzOffset < 0) {
					startX = getWindowMargin() + 1 + items.getItemX(item) * (ImageDefines.TILE_WIDTH + 1);	
				}
				int startY = getCombinedHeight() + 1 + (vrtOffset + items.getItemY(item)) * (ImageDefines.TILE_HEIGHT + 1);
				if (vrtOffset < 0) {
					startY = getCombinedHeight() + 1 + items.getItemY(item) * (ImageDefines.TILE_HEIGHT + 1);	
				}
				
				BufferedImage image = item.getLargeImage();
			
				if (image != null) {
					// Stackable images are a horizontal strip of getLargeImages frames; the frame
					// index is the stack count minus one, capped at the last frame, so with 3
					// frames a stack of 1 shows frame 0 and a stack of 7 shows frame 2.
					if (item.isStackable() == true) {
						Stackable stackable = (Stackable) item;
						
						int amount = stackable.getLargeImages();
						int count = stackable.getItemCount() - 1;
						if (count >= amount) {
							count = amount - 1;
						}
						int w = image.getWidth() / amount;
						int h = image.getHeight();
						
						g.drawImage(image, startX, startY, startX + w, startY + h, count * w, 0, (count + 1) * w, h, o);
					}
					else if (item.isDamagable() == true) {
						int w = image.getWidth();
						int h = image.getHeight();
						
						if (item.isDamaged() == true) {
							g.drawImage(image, startX, startY, startX + w / 2, startY + h, w / 2, 0, w, h, o);
						}
						else {
							g.drawImage(item.getLargeImage(), startX, startY, startX + w / 2, startY + h, 0, 0,
								w / 2, h, o);
						}
					}
					else {
						g.drawImage(item.getLargeImage(), startX, startY, o);
					}
				}
			}
		}
	}
	
	/**
	 * Draws with the gray color set used for the empty background grid.
	 */
	protected void drawTileGrid(int startX, int startY, int xTiles, int yTiles, int tileWidth, int tileHeight,
			Graphics g, ImageObserver o) {
		drawTileGrid(startX, startY, xTiles, yTiles, tileWidth, tileHeight,
			ColorDefines.GRAY_FILL_COLOR, ColorDefines.GRAY_GRID_COLOR, ColorDefines.GRAY_EDGE_COLOR,
			g, o);
	}
	
	/**
	 * Fills the block, draws the inner grid lines every tileWidth + 1 pixels, then outlines it;
	 * nothing is drawn when either tile count is zero or negative. For 2 by 1 tiles of 32 by 32
	 * pixels the block is 67 by 34 pixels with one vertical line at x offset 33.
	 */
	protected void drawTileGrid(int startX, int startY, int xTiles, int yTiles,
								int tileWidth, int tileHeight,
								Color fillColor, Color gridColor, Color edgeColor,
								Graphics g, ImageObserver o) {
		if ((xTiles > 0) && (yTiles > 0)) {
			int w = xTiles * (tileWidth + 1) + 1;
			int h = yTiles * (tileHeight + 1) + 1;
	
			g.setColor(fillColor);
			g.fillRect(startX, startY, w, h);
			
			g.setColor(gridColor);
			for (int x = 1; x < xTiles; x++) {
				g.fillRect(startX + (x * (tileWidth + 1)), startY, 1, h);
			}
			for (int y = 1; y < yTiles; y++) {
				g.fillRect(startX, startY + (y * (tileHeight + 1)), w, 1);
			}
			
			g.setColor(edgeColor);
			// drawRect covers its width plus one pixel, so the size is reduced by one to keep the
			// outline inside the filled area.
			g.drawRect(startX, startY, w - 1, h - 1);
		}
	}
	
	public String getTitle() {
		return title.getText();
	}
	
	public int getItemCount() {
		return items.getItemCount();
	}
	
	/**
	 * Looks the cursor tile up through its index; removeItem compares the result with null to
	 * decide what the loot tips show.
	 */
	public Item getItem() {
		return items.getItem(items.getItemIndex(cursor.x, cursor.y));
	}

	public Item getItem(int index) {
		return items.getItem(index);
	}

	public Item getItem(int x, int y) {
		return items.getItem(x, y);
	}

	/**
	 * Scans the w by h area row by row from its top-left and returns the first item found, or null
	 * when the area is empty; an item spanning several tiles is found at its first covered tile.
	 */
	public Item getItem(int x, int y, int w, int h) {
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				Item item = items.getItem(x + i, y + j);
				
				if (item != null) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same scan, but tiles held by ignore count as empty, which lets a drop test the target area
	 * as if the dragged item had already left it.
	 */
	public Item getItemIgnoringItem(int x, int y, int w, int h, Item ignore) {
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				Item item = items.getItem(x + i, y + j);
				
				if ((item != null) && (item != ignore)) {
					return item;
				}
			}
		}
		
		return null;
	}

	public int getItemIndex(int x, int y) {
		return items.getItemIndex(x, y);
	}
	
	public int getItemIndex() {
		return items.getItemIndex(cursor.x, cursor.y);
	}
	
	public ItemArray getItemArray() {
		return items;
	}
	
	public Location getVacantLocation(Item item) {
		return items.getVacantLocation(item);
	}
	
	public boolean isVacantLocation(int x, int y, int w, int h) {
		return items.isVacantLocation(x, y, w, h);
	}
	
	public Location getVacantLocationIgnoringItem(Item item, Item ignore) {
		return items.getVacantLocationIgnoringItem(item, ignore);
	}
	
	public boolean isVacantLocationIgnoringItem(int x, int y, int w, int h, Item ignore) {
		return items.isVacantLocationIgnoringItem(x, y, w, h, ignore);
	}

	public int getCursorX() {
		return cursor.x;
	}

	public int getCursorY() {
		return cursor.y;
	}
	
	public boolean isCursorVisible() {
		return cursorVisible;
	}
	
	public boolean isRightEnabled() {
		return rightEnabled;
	}
	
	public boolean isDragEnabled() {
		return dragEnabled;
	}
	
	public boolean moveOnDrag() {
		return moveOnDrag;
	}
	
	public Location getDragAndDropLocation() {
		return dndLocation;
	}
	
	/**
	 * Only a cursor other than the default is returned, so callers get null when the shared cursor
	 * is the default one.
	 */
	public MouseCursor getCursor() {
		if (gfx.getMouseCursor() != gfx.getDefaultCursor()) {
			return gfx.getMouseCursor();
		}
		else {
			return null;
		}
	}
	
	public boolean contains(Item item) {
		return items.contains(item);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	/**
	 * Showing the window reapplies the cursor location so the loot tips reflect the item under the
	 * cursor again.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible == true) {
			setCursorLocation(cursor.x, cursor.y);
		}
	}
	
	/**
	 * A null argument is ignored, so items stays non-null after construction.
	 */
	public void setItemArray(ItemArray items) {
		if (items != null) {
			this.items = items;
		}
	}
	
	public void setCursorX(int cursorX) {
		setCursorLocation(cursorX, cursor.y);
	}

	public void setCursorY(int cursorY) {
		setCursorLocation(cursor.x, cursorY);
	}
	
	/**
	 * Each axis is checked on its own: an out-of-range value leaves that coordinate unchanged, so
	 * the (-1, -1) that handleMouseEvent passes when the pointer is off the grid keeps the
	 * previous cursor. The loot tips then show the item at the resulting tile, or are cleared when
	 * it is empty.
	 */
	public void setCursorLocation(int cursorX, int cursorY) {
		if ((cursorX >= 0) && (cursorX < hrzTiles)) {
			cursor.x = cursorX;
		}
		if ((cursorY >= 0) && (cursorY < vrtTiles)) {
			cursor.y = cursorY;
		}

		int index = items.getItemIndex(cursor.x, cursor.y);
		if ((index >= 0) && (index < items.getItemCount())) {
			Singletons.lootTips.setItem(getItem(index));
			Singletons.lootTips.setVisible(true);
		}
		else {
			index = 0;
			
			Singletons.lootTips.setItem(null);
		}
	}

	public void setCursorVisible(boolean cursorVisible) {
		this.cursorVisible = cursorVisible;
	}

	public void setRightEnabled(boolean rightEnabled) {
		this.rightEnabled = rightEnabled;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}
	
	public void setMoveOnDrag(boolean moveOnDrag) {
		this.moveOnDrag = moveOnDrag;
	}

	/**
	 * Resets the shared mouse cursor and the press state; every left release ends here so the next
	 * press starts fresh.
	 */
	public void clearMouseCursor() {
		gfx.setMouseCursor(null);
		mousePressItem = null;
		selectItem = false;
		
		setCursor(null);
	}
	
	// item functions will forward requests
	// to items private ItemArray object

	public void addItem(Item item) {
		items.addItem(item);
	}

	public void addItem(Item item, boolean useTempLocation) {
		items.addItem(item, useTempLocation);
	}

	public Item setItem(Item item, int x, int y) {
		return items.setItem(item, x, y);
	}
	
	/**
	 * After removal the loot tips are refreshed for whatever now lies under the cursor, since the
	 * removed item may have been the one shown.
	 */
	public Item removeItem(int index) {
		Item item = items.removeItem(index);
		if (getItem() != null) {
			Singletons.lootTips.setItem(getItem());
			Singletons.lootTips.setVisible(true);
		}
		else {
			Singletons.lootTips.setItem(null);
		}
		
		return item;
	}

	public boolean removeItem(Item item) {
		boolean removed = items.removeItem(item);
		if (getItem() != null) {
			Singletons.lootTips.setItem(getItem());
			Singletons.lootTips.setVisible(true);
		}
		else {
			Singletons.lootTips.setItem(null);
		}
		
		return removed;
	}

	public void removeAllItems() {
		items.removeAllItems();
	}
	
	public boolean sortItems() {
		return items.sortItems(null);
	}
	
	public boolean sortItems(Vector priorities) {
		return items.sortItems(priorities);
	}

	public boolean stackItem(Item item) {
		return items.stackItem(item);
	}
	
	/**
	 * Steps from the edge of the item under the cursor rather than from the cursor tile, so a step
	 * moves past the item's footprint; positive steps start from the right or bottom edge. A
	 * horizontal step scans the rows the item spans for an occupied tile to land on and otherwise
	 * lands on its top row, e.g. an item at (2, 1) two wide and three tall with x = 1 gives dx = 4
	 * and checks (4, 1), (4, 2), (4, 3).
	 */
	public void moveCursor(int x, int y) {
		Item item = getItem(getItemIndex(cursor.x, cursor.y));
		
		if (item != null) {
			int dx = items.getItemX(item) + x;
			int dy = items.getItemY(item) + y;
			
			if (x > 0) {
				dx += item.getWidth() - 1;
			}
			if (y > 0) {
				dy += item.getHeight() - 1;
			}
			
			// A diagonal step goes straight to the corner tile with no scan.
			if ((x != 0) && (y != 0)) {
				setCursorLocation(dx, dy);
			}
			else if ((x != 0) && (y == 0)) {
				for (int yOff = 0; yOff < item.getHeight(); yOff++) {
					if (getItemIndex(dx, dy + yOff) >= 0) {
						setCursorLocation(dx, dy + yOff);
						return;
					}
				}
				setCursorLocation(dx, dy);
			}
			else if ((x == 0) && (y != 0)) {
				// Vertical steps scan the item's columns the same way.
				for (int xOff = 0; xOff < item.getWidth(); xOff++) {
					if (getItemIndex(dx + xOff, dy) >= 0) {
						setCursorLocation(dx + xOff, dy);
						return;
					}
				}
				setCursorLocation(dx, dy);
			}
		}
		else {
			// On an empty tile this is a plain one-tile step, bounded by setCursorLocation.
			setCursorLocation(cursor.x + x, cursor.y + y);
		}
	}
	
	public void addMouseInterfaceListener(MouseInterfaceListener mouseListener) {
		// Duplicate registrations are skipped so a listener is notified once per event.
		if ((mouseInterfaceListener != null) && (mouseInterfaceListener.contains(mouseListener) == false)) {
			mouseInterfaceListener.add(mouseListener);
		}
	}

	public void removeMouseInterfaceListener(MouseInterfaceListener mouseListener) {
		if (mouseListener != null) {
			mouseInterfaceListener.remove(mouseListener);
		}
	}

	public void processMouseInterfaceEvent(MouseInterfaceEvent mouseEvent) {
		// Listeners run synchronously in registration order; the drop code relies on this, since
		// dndLocation is cleared right after this call returns.
		for (int i = 0; i < mouseInterfaceListener.size(); i++) {
			((MouseInterfaceListener) mouseInterfaceListener.elementAt(i)).handleMouseInterfaceEvent(mouseEvent);
		}
	}
	
	/**
	 * Collects each distinct item touching the area, row by row; returns null when the area leaves
	 * the grid or holds no item, so callers never see an empty list.
	 */
	protected Vector getItemsAt(int startX, int startY, int sizeX, int sizeY) {
		Vector list;
		
		if ((startX >= 0) && (startY >= 0) && (startX + sizeX <= hrzTiles) && (startY + sizeY <= vrtTiles)) {
			list = new Vector();
			
			for (int y = startY; y < startY + sizeY; y++) {
				for (int x = startX; x < startX + sizeX; x++) {
					Item item = getItem(x, y);
					if ((item != null) && (list.contains(item) == false)) {
						list.add(item);
					}
				}
			}
			if (list.size() > 0) {
				return list;
			}
		}
		
		return null;
	}

	/**
	 * Same as getItemsAt but leaves out ignore, for when the dragged item itself still covers part
	 * of the target.
	 */
	protected Vector getItemsAtIgnoringItem(int startX, int startY, int sizeX, int sizeY, Item ignore) {
		Vector list;
		
		if ((startX >= 0) && (startY >= 0) && (startX + sizeX <= hrzTiles) && (startY + sizeY <= vrtTiles)) {
			list = new Vector();
			
			for (int y = startY; y < startY + sizeY; y++) {
				for (int x = startX; x < startX + sizeX; x++) {
					Item item = getItem(x, y);
					if ((item != null) && (item != ignore) && (list.contains(item) == false)) {
						list.add(item);
					}
				}
			}
			if (list.size() > 0) {
				return list;
			}
		}
		
		return null;
	}

	/**
	 * True only when every listed item lies fully within the area, so none sticks out of it; a
	 * null list gives false.
	 */
	protected boolean itemsAreInside(Vector itemList, int startX, int startY, int sizeX, int sizeY) {
		if (itemList != null) {
			for (int i = 0; i < itemList.size(); i++) {
				Item item = (Item) itemList.elementAt(i);
				
				if ((item.getX() < startX) || (item.getX() + item.getWidth() > startX + sizeX) ||
					(item.getY() < startY) || (item.getY() + item.getHeight() > startY + sizeY)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	protected int getWidthOfContainedItems(Vector itemList) {
		return getWidthOfContainedItems(itemList, hrzTiles);
	}

	/**
	 * Lowers leftX to each item's x as it goes and keeps the largest distance from leftX to an
	 * item's right edge; with the default leftX of hrzTiles the start becomes the leftmost item.
	 * Items at x = 3 width 1 and x = 4 width 2 with leftX = 3 give 4 - 3 + 2 = 3; a null list
	 * gives 0.
	 */
	protected int getWidthOfContainedItems(Vector itemList, int leftX) {
		int w = 0;
		if (itemList != null) {
			for (int i = 0; i < itemList.size(); i++) {
				Item item = (Item) itemList.elementAt(i);
				if (item.getX() < leftX) {
					leftX = item.getX();
				}
				if (item.getX() - leftX + item.getWidth() > w) {
					w = item.getX() - leftX + item.getWidth();
				}
			}
		}
		
		return w;
	}
	
	protected int getHeightOfContainedItems(Vector itemList) {
		return getHeightOfContainedItems(itemList, vrtTiles);
	}
	
	/**
	 * Vertical counterpart of the width measure, using y, height and upperY.
	 */
	protected int getHeightOfContainedItems(Vector itemList, int upperY) {
		int h = 0;
		if (itemList != null) {
			for (int i = 0; i < itemList.size(); i++) {
				Item item = (Item) itemList.elementAt(i);
				if (item.getY() < upperY) {
					upperY = item.getY();
				}
				if (item.getY() - upperY + item.getHeight() > h) {
					h = item.getY() - upperY + item.getHeight();
				}
			}
		}
		
		return h;
	}
	
	/**
	 * Maps the pointer to a tile using the same origin as update; tileX and tileY stay -1 when the
	 * pointer is off the grid.
	 */
	public void handleMouseEvent(MouseEvent me) {
		int gridStartX = getWindowMargin() + hrzOffset * (ImageDefines.TILE_WIDTH + 1);
		if (hrzOffset < 0) {
			gridStartX = getWindowMargin();
		}
		int gridStartY = getCombinedHeight() + vrtOffset * (ImageDefines.TILE_HEIGHT + 1);
		if (vrtOffset < 0) {
			gridStartY = getCombinedHeight();
		}
		
		int gridEndX = gridStartX + hrzTiles * (ImageDefines.TILE_WIDTH + 1) + 1;
		int gridEndY = gridStartY + vrtTiles * (ImageDefines.TILE_HEIGHT + 1) + 1;

		int mouseX = me.getX();
		int mouseY = me.getY();
		
		int tileX = -1;
		int tileY = -1;
		
		if ((mouseX >= gridStartX) && (mouseX < gridEndX) && (mouseY >= gridStartY) && (mouseY < gridEndY)) {
			tileX = (mouseX - gridStartX) / (ImageDefines.TILE_WIDTH + 1);
			tileY = (mouseY - gridStartY) / (ImageDefines.TILE_HEIGHT + 1);
		}
		
		// The closing grid line is one pixel past the last tile, so a pointer on it divides to
		// hrzTiles; with 32-pixel tiles and 3 columns the grid spans 100 pixels and offset 99
		// gives 99 / 33 = 3, pulled back to 2.
		if (tileX == hrzTiles) {
			tileX --;
		}
		if (tileY == vrtTiles) {
			tileY --;
		}
		
		switch (me.getID()) {
			case MouseEvent.MOUSE_MOVED:
				// Off-grid moves keep the cursor because of setCursorLocation's range check.
				setCursorLocation(tileX, tileY);
				
				return;
				
			case MouseEvent.MOUSE_PRESSED:
				if (me.getButton() == MouseEvent.BUTTON1) {
					mousePressItem = getItem(tileX, tileY);
					selectItem = true;
					
					// The hot spot works out to the pointer's pixel offset from the pressed item's
					// top-left corner, so the image stays where it was grabbed; when the array
					// uses temporary locations, the item's temp coordinates give that corner.
					if ((mousePressItem != null) && (dragEnabled == true)) {
						int itemX = mousePressItem.getX();
						int itemY = mousePressItem.getY();
						
						if (items.useTempLocation()) {
							itemX = mousePressItem.getTempX();
							itemY = mousePressItem.getTempY();
						}
						
						int offsetX = (tileX - itemX) * (ImageDefines.TILE_WIDTH + 1);
						int offsetY = (tileY - itemY) * (ImageDefines.TILE_HEIGHT + 1);
						
						try {
							// Frame count and index follow the same rules update uses, so the
							// dragged image matches the one drawn in the grid.
							int imageRows = 1;
							int imageIndex = 0;

							if (mousePressItem.isStackable() == true) {
								imageRows = ((Stackable) mousePressItem).getLargeImages();
								imageIndex = ((Stackable) mousePressItem).getItemCount() - 1;
								if (imageIndex >= imageRows) {
									imageIndex = imageRows - 1;
								}
							}
							else if (mousePressItem.isDamagable() == true) {
								imageRows = 2;
								
								if (mousePressItem.isDamaged() == true) {
									imageIndex = 1;
								}
							}
							
							MouseCursor cursor = new MouseCursor(mousePressItem.getLargeImage(),
								mouseX - tileX * (ImageDefines.TILE_WIDTH + 1) - gridStartX + offsetX,
								mouseY - tileY * (ImageDefines.TILE_HEIGHT + 1) - gridStartY + offsetY,
								imageRows, 1);
							cursor.setImageIndex(imageIndex);
							cursor.setDragObject(mousePressItem);
						
							gfx.setMouseCursor(cursor);
							
							setCursor(cursor);
						}
						catch (Exception exception) {
							setCursor(null);
						}
					}
				}
				else if ((me.getButton() == MouseEvent.BUTTON3) && (rightEnabled == true) && (mousePressItem == null)) {
					Item item = getItem(tileX, tileY);
				
					if (item != null) {
						if ((me.getModifiers() & InputEvent.SHIFT_MASK) > 0) {
							processMouseInterfaceEvent(new MouseInterfaceEvent(2,
								item, this, null));
						}
						else {
							processMouseInterfaceEvent(new MouseInterfaceEvent(1,
								item, this, null));
						}
					}
				}
				return;
				
			case MouseEvent.MOUSE_RELEASED:
				if (me.getButton() == MouseEvent.BUTTON1) {
					if (mousePressItem != null) {
						// A release after a drag resolves as a drop; a release with no drag in
						// between fires the click event, id 2 with Shift and id 1 otherwise.
						if ((selectItem == false) &&
							((dragEnabled == true) || (mousePressItem != getItem(tileX, tileY)))) {
							if (dragEnabled == true) {
								MouseCursor cursor = getCursor();
								
								if (cursor != null) {
									// Cursor position minus this window's position, the hot spot
									// and the grid origin gives the dragged image's top-left in
									// grid pixels.
									int cursorX = cursor.getX() - getX() - cursor.getHotSpotX() - gridStartX;
									int cursorY = cursor.getY() - getY() - cursor.getHotSpotY() - gridStartY;
								
									int cursorX2 = cursorX + mousePressItem.getWidth() *
										(ImageDefines.TILE_WIDTH + 1) - 1;
									int cursorY2 = cursorY + mousePressItem.getHeight() *
										(ImageDefines.TILE_HEIGHT + 1) - 1;
							
									// The reference point is the middle of the image's first tile:
									// the centre for one tile, a quarter of the span for two and a
									// sixth for three. With 32-pixel tiles and width 2 the span is
									// 65 and 65 / 4 = 16, inside the first 33-pixel column, so the
									// drop tile is the one under the image's top-left tile.
									int itemX = cursorX + ((cursorX2 - cursorX) / 2);
									if (mousePressItem.getWidth() == 2) {
										itemX = cursorX + ((cursorX2 - cursorX) / 4);
									}
									int itemY = cursorY + ((cursorY2 - cursorY) / 2);
									if (mousePressItem.getHeight() == 3) {
										itemY = cursorY + ((cursorY2 - cursorY) / 6);
									}
									else if (mousePressItem.getHeight() == 2) {
										itemY = cursorY + ((cursorY2 - cursorY) / 4);
									}
							
									int finalTileX = itemX / (ImageDefines.TILE_WIDTH + 1);
									int finalTileY = itemY / (ImageDefines.TILE_HEIGHT + 1);
							
									Item destinationItem = getItemIgnoringItem(finalTileX, finalTileY,
										mousePressItem.getWidth(), mousePressItem.getHeight(), mousePressItem);
							
									// A free target, ignoring the dragged item's own tiles, takes
									// the item directly and reports the move with id 8.
									if (isVacantLocationIgnoringItem(finalTileX, finalTileY,
										mousePressItem.getWidth(), mousePressItem.getHeight(), mousePressItem) == true) {
										if (moveOnDrag == true) {
											mousePressItem.setLocation(finalTileX, finalTileY);
										}
										processMouseInterfaceEvent(new MouseInterfaceEvent(
											8, mousePressItem, this, null));
										setCursorLocation(finalTileX, finalTileY);
									}
									else if (destinationItem != null) {
										// Stacks merge only when both are Stackable with the same
										// large image path and the destination has room. If
										// everything fits the source is emptied and removed;
										// otherwise only the free room moves, e.g. stack size 20,
										// destination 15 and source 8 leave 3 in the source and 20
										// in the destination.
										if ((destinationItem instanceof Stackable) &&
											(mousePressItem instanceof Stackable)) {
											String imagePath1 = mousePressItem.getLargeImagePath();
											String imagePath2 = destinationItem.getLargeImagePath();
											
											if ((imagePath1 != null) && (imagePath2 != null) &&
												(imagePath1.compareTo(imagePath2) == 0)) {
												Stackable source = (Stackable) mousePressItem;
												Stackable destination = (Stackable) destinationItem;
												
												if (destination.getItemCount() < destination.getStackSize()) {
													if (source.getItemCount() + destination.getItemCount() <=
														destination.getStackSize()) {
														destination.setItemCount(destination.getItemCount() +
															source.getItemCount());
														source.setItemCount(0);
														
														processMouseInterfaceEvent(new MouseInterfaceEvent(
															8, destinationItem, this, null));
														items.removeItem(mousePressItem);
														setCursorLocation(finalTileX, finalTileY);
													}
													else {
														int stack = destination.getStackSize() - destination.getItemCount();

														if (stack > 0) {
															source.setItemCount(source.getItemCount() - stack);
															destination.setItemCount(destination.getStackSize());
														
															processMouseInterfaceEvent(new MouseInterfaceEvent(
																8, destinationItem, this, null));
															setCursorLocation(finalTileX, finalTileY);
														}
													}
													
													// A merge attempt ends the release here; a full
													// destination skips this block and falls through to
													// swapping.
													clearMouseCursor();
													return;
												}
											}
										}
										
										int indexW = mousePressItem.getWidth();
										int indexH = mousePressItem.getHeight();
									
										// Swapping also needs the target to be at least one full
										// item width or height away from the old spot, so the two
										// footprints do not overlap.
										Vector list = getItemsAt(finalTileX, finalTileY, indexW, indexH);
										if ((list != null) &&
											(itemsAreInside(list, finalTileX, finalTileY, indexW, indexH) == true)) {
											// swap places when the covered items fit into the dragged item's old spot
											if ((getWidthOfContainedItems(list, finalTileX) <= indexW) &&
												(getHeightOfContainedItems(list, finalTileY) <= indexH) &&
												((Math.abs(finalTileX - mousePressItem.getX()) >= indexW) ||
												(Math.abs(finalTileY - mousePressItem.getY()) >= indexH))) {
												// Each covered item moves by the reverse of the
												// dragged item's move, e.g. dragging from (0, 0) to
												// (3, 0) sends an item at (3, 0) to (0, 0); items
												// only move when moveOnDrag is set, but the event
												// fires either way.
												int offX = mousePressItem.getX() - finalTileX;
												int offY = mousePressItem.getY() - finalTileY;
									
												if (moveOnDrag == true) {
													for (int i = 0; i < list.size(); i++) {
														Item item = (Item) list.elementAt(i);
								
														item.setLocation(item.getX() + offX,
															item.getY() + offY);
													}
									
													mousePressItem.setLocation(finalTileX, finalTileY);
												}
								
												processMouseInterfaceEvent(new MouseInterfaceEvent(
													8,
													mousePressItem, this, null));
												setCursorLocation(finalTileX, finalTileY);
											}
											else {
												// A move by exactly one column within the same row
												// shifts the covered one-column items across: an
												// item right of the old spot goes to the dragged
												// item's old x, one on the left moves right by the
												// dragged width. Width 2 at x = 3 dragged to x = 4
												// sends an item at x = 5 to 3; dragged to x = 2, an
												// item at x = 2 goes to 4.
												if (Math.abs(finalTileX - mousePressItem.getX()) == 1) {
													if (finalTileY == mousePressItem.getY()) {
														list = getItemsAtIgnoringItem(finalTileX, finalTileY, indexW, indexH, mousePressItem);
														
														if ((list != null) &&
															(getWidthOfContainedItems(list) == 1) &&
															(getHeightOfContainedItems(list, finalTileY) <= indexH)) {
															if (moveOnDrag == true) {
																for (int i = 0; i < list.size(); i++) {
																	Item item = (Item) list.elementAt(i);
									
																	if (mousePressItem.getX() < item.getX()) {
																		item.setLocation(
																			mousePressItem.getX(), item.getY());
																	}
																	else {
																		item.setLocation(item.getX()
																			+ mousePressItem.getWidth(),
																			item.getY());
																	}
																}
										
																mousePressItem.setLocation(finalTileX, finalTileY);
															}
									
															processMouseInterfaceEvent(new MouseInterfaceEvent(
																8,
																mousePressItem, this, null));
															setCursorLocation(finalTileX, finalTileY);
														}
													}
												}
												else if (Math.abs(finalTileY - mousePressItem.getY()) == 1) {
													if (finalTileX == mousePressItem.getX()) {
														list = getItemsAtIgnoringItem(
															finalTileX, finalTileY, indexW, indexH,	mousePressItem);
									
														if ((list != null) &&
															(getWidthOfContainedItems(list, finalTileX)
																<= indexW) &&
															(getHeightOfContainedItems(list) == 1)) {
															if (moveOnDrag == true) {
																for (int i = 0; i < list.size(); i++) {
																	Item item = (Item) list.elementAt(i);
									
																	if (mousePressItem.getY() < item.getY()) {
																		item.setLocation(item.getX(),
																			mousePressItem.getY());
																	}
																	else {
																		item.setLocation(item.getX(),
																			item.getY()
																			+ mousePressItem.getHeight());
																	}
																}
										
																mousePressItem.setLocation(finalTileX, finalTileY);
															}
									
															processMouseInterfaceEvent(new MouseInterfaceEvent(
																8,
																mousePressItem, this, null));
															setCursorLocation(finalTileX, finalTileY);
														}
													}
												}
											}
										}
									}
								}
							}
						}
						else {
							if ((me.getModifiers() & InputEvent.SHIFT_MASK) > 0) {
								processMouseInterfaceEvent(
									new MouseInterfaceEvent(2,
										mousePressItem, this, null));
							}
							else {
								processMouseInterfaceEvent(
									new MouseInterfaceEvent(1,
										mousePressItem, this, null));
							}
						}
					}
					else if (gfx.getMouseCursor() != gfx.getDefaultCursor()) {
						MouseCursor cursor = gfx.getMouseCursor();
					
						if ((cursor != null) && (cursor.getDragObject() != null) &&
							(cursor.getDragObject() instanceof Item)) {
							Item item = (Item) cursor.getDragObject();
							
							int cursorX = cursor.getX() - getX() - cursor.getHotSpotX() - gridStartX;
							int cursorY = cursor.getY() - getY() - cursor.getHotSpotY() - gridStartY;
										
							int cursorX2 = cursorX + item.getWidth() * (ImageDefines.TILE_WIDTH + 1) - 1;
							int cursorY2 = cursorY + item.getHeight() * (ImageDefines.TILE_HEIGHT + 1) - 1;
							
							int itemX = cursorX + ((cursorX2 - cursorX) / 2);
							if (item.getWidth() == 2) {
								itemX = cursorX + ((cursorX2 - cursorX) / 4);
							}
							int itemY = cursorY + ((cursorY2 - cursorY) / 2);
							if (item.getHeight() == 3) {
								itemY = cursorY + ((cursorY2 - cursorY) / 6);
							}
							else if (item.getHeight() == 2) {
								itemY = cursorY + ((cursorY2 - cursorY) / 4);
							}
							
							dndLocation = new Location(
								itemX / (ImageDefines.TILE_WIDTH + 1), itemY / (ImageDefines.TILE_HEIGHT + 1));
							processMouseInterfaceEvent(new MouseInterfaceEvent(
								11, item, null, this));
							dndLocation = null;
						}
					}
					
					// The drag state is cleared whatever the release did.
					clearMouseCursor();
				}
				else if (me.getButton() == MouseEvent.BUTTON2) {
					// A middle release acts like Escape.
					handleMiddleButtonPressed(me);
				}
				
				return;
				
			case MouseEvent.MOUSE_DRAGGED:
				// Any drag clears selectItem so the release counts as a drop; with dragging
				// disabled the press item is forgotten too, so that release fires no click for it.
				if (isDragEnabled() == false) {
					mousePressItem = null;
				}
				selectItem = false;
				
				return;
			
			case MouseEvent.MOUSE_WHEEL:
				// The wheel is handled like the middle button.
				handleMiddleButtonPressed(me);
				
				return;
		}
	}

	protected void handleMiddleButtonPressed(MouseEvent me) {
		// Sends a synthetic Escape key press to the game view if it is visible, else to the town
		// view; if neither is visible nothing happens.
		if (Singletons.gameAnimation.isVisible() == true) {
			Singletons.gameAnimation.handleKeyEvent(new KeyEvent((Component) me.getSource(), KeyEvent.KEY_PRESSED,
				me.getWhen(), me.getModifiers(), KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		}
		else if (Singletons.townAnimation.isVisible() == true) {
			Singletons.townAnimation.handleKeyEvent(new KeyEvent((Component) me.getSource(), KeyEvent.KEY_PRESSED,
				me.getWhen(), me.getModifiers(), KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		}
	}
	
	public boolean containsDuplicates(Vector addItems) {
		return items.containsDuplicates(addItems);
	}
}
