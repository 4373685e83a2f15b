/*
 * Draws and drives an inventory panel that adds nine equipment slots (two weapon sets, helmet,
 * body, necklace and two rings) above the item grid inherited from ItemArrayAnimation. update
 * paints the slot background, the active weapon-set tab and the equipped items. handleMouseEvent
 * and moveCursor send input either to the superclass grid or to slot handling, and record the
 * focused slot in selectedSlot. Equip, unequip, swap and drop actions go out as numbered
 * MouseInterfaceEvent codes through processMouseInterfaceEvent. setMode picks drag behaviour and
 * the title, and getMode and getItem report slot actions while a slot is selected.
 */
package libs.epixx.rogue.animations;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import libs.epixx.gfx.MouseCursor;
import libs.epixx.gfx.animations.ImageAnimation;
import libs.epixx.rogue.animations.events.MouseInterfaceEvent;
import libs.epixx.rogue.creatures.Equipment;
import libs.epixx.rogue.defines.ColorDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;

public class InventoryAnimation extends ItemArrayAnimation {

	/**
	 * setMode accepts only modes 0 to MODES - 1, so MODES must stay one past the highest mode
	 * constant.
	 */
	public static final int MODES = 18;
	public static final int BASE_MODES = 8;
	
	/**
	 * Modes 1 to 9 are used in the dungeon view and 10 to 17 in town; handleMouseEvent relies on
	 * every town mode being at least TOWN_EQUIP.
	 */
	public static final int UNDEFINED			= 0;
	public static final int EQUIP_ITEM			= 1;
	public static final int UNEQUIP_ITEM		= 2;
	public static final int DROP_ITEM			= 3;
	public static final int THROW_ITEM			= 4;
	public static final int BUY_ITEM			= 5;
	public static final int SELL_ITEM			= 6;
	public static final int IDENTIFY_ITEM		= 7;
	public static final int DEADLY_THROW		= 8;
	public static final int SELECT_ITEM			= 9;
	
	public static final int TOWN_EQUIP			= 10;
	public static final int TOWN_UNEQUIP		= 11;
	public static final int TOWN_DISCARD		= 12;
	public static final int TOWN_BUY			= 13;
	public static final int TOWN_SELL			= 14;
	public static final int TOWN_REPAIR			= 15;
	public static final int TOWN_IDENTIFY		= 16;
	public static final int TOWN_ENCHANT		= 17;
	
	// x, y, width, height, hrzTiles, vrtTiles
	private static int[][] COORDS = {
		{ 12, 50, 65, 98, 2, 3 },	// Main weapon
		{ 154, 50, 65, 98, 2, 3 },	// Offhand weapon
		{ 12, 50, 65, 98, 2, 3 },
		{ 154, 50, 65, 98, 2, 3 },
		{ 83, 12, 65, 65, 2, 2 },	// Helmet
		{ 83, 83, 65, 103, 2, 3 },	// Shirt/suit
		{ 154, 12, 32, 32, 1, 1 },	// Necklace
		{ 45, 154, 32, 32, 1, 1 },	// Left ring
		{ 154, 154, 32, 32, 1, 1 },	// Right ring
	};
	
	// x1, y1, x2, y2, u1, v1, u2, v2
	private static int[][] SETS = {
		{ 77, 77, 94, 86, 0, 0, 17, 9 },	// Weapon set #1
		{ 77, 77, 94, 86, 0, 9, 17, 18 },	// Weapon set #2
		{ 27, 53, 76, 85 },
		{ 77, 77, 84, 85 },
		{ 85, 77, 93, 85 },
	};
	
	/**
	 * Background for the slot area, drawn at the window margin and the combined height where the
	 * slots begin; weapon holds both weapon-set tab images, and SETS rows 0 and 1 select which
	 * part of it is drawn.
	 */
	private BufferedImage image;
	private BufferedImage weapon;
	
	private boolean secondary;
	/**
	 * -1 means the item grid has focus; 0 to 8 index both COORDS and the player's equipment slots,
	 * with 0/1 the first weapon set's main and offhand and 2/3 the second set in the same screen
	 * positions.
	 */
	private int selectedSlot;
	private int mode;
	
	/**
	 * Set when a left press picks up a non-static equipped item; while set, events below the slot
	 * area still go to slot handling so the drag can end in the grid. clearMouseCursor resets it.
	 */
	private boolean unequip;
	
	public InventoryAnimation(int x, int y) throws Exception {
		super(UNDEFINED, 6, x, y, false, null);
		
		image = ImageDefines.loadImage("interface/equipmentSlots.png");
		weapon = ImageDefines.loadImage("interface/weaponSlots.png");
		
		setRightEnabled(true);
		setMoveOnDrag(true);
		// Start with the grid focused rather than a slot.
		selectedSlot = -1;
		
		// COORDS and SETS are static, so this swap changes the layout for every instance; the
		// high-resolution values are roughly one and a half times the normal ones (65 becomes 97,
		// 32 becomes 48).
		if (ImageDefines.isHighResolution()) {
			COORDS = new int[][]{
				{ 18, 74, 97, 146, 2, 3 },	// Main weapon
				{ 228, 74, 97, 146, 2, 3 },	// Offhand weapon
				{ 18, 74, 97, 146, 2, 3 },
				{ 228, 74, 97, 146, 2, 3 },
				{ 123, 18, 97, 97, 2, 2 },	// Helmet
				{ 123, 123, 97, 153, 2, 3 },	// Shirt/suit
				{ 228, 18, 48, 48, 1, 1 },	// Necklace
				{ 67, 228, 48, 48, 1, 1 },	// Left ring
				{ 228, 228, 48, 48, 1, 1 },	// Right ring
			};
			
			SETS = new int[][]{
				{ 110, 111, 137, 125, 0, 0, 27, 14 },	// Weapon set #1
				{ 110, 111, 137, 125, 0, 14, 27, 28 },	// Weapon set #2
				{ 40, 109, 111, 125 },
				{ 112, 113, 124, 125 },
				{ 126, 113, 138, 125 },
			};
		}
		
		// Both branches add the same tip image and differ only in its x offset; it sits 3 pixels
		// above this animation's height.
		if (ImageDefines.isHighResolution()) {
			ImageAnimation mouseTip = new ImageAnimation(
					ImageDefines.getImagePath("interface/mouseMenutip.png"),
					21, getHeight() - 3
			);
			mouseTip.setVisible(true);
			
			addChild(mouseTip);
		} else {
			ImageAnimation mouseTip = new ImageAnimation(
					ImageDefines.getImagePath("interface/mouseMenutip.png"),
					16,	getHeight() - 3
			);
			mouseTip.setVisible(true);
			
			addChild(mouseTip);
		}
	}
	
	@Override
	public void update(Graphics g, ImageObserver io) {
		// The superclass draws the grid first, and the slot area is painted after it.
		super.update(g, io);
		
		g.drawImage(image, getWindowMargin(), getCombinedHeight(), io);
		
		// index1 and index2 are the weapon slots to draw: 0 and 1 for the first set, switched to 2
		// and 3 when the second set is active, so only the active pair is shown.
		int index1 = 0;
		int index2 = 1;
		
		if (Singletons.player != null) {
			if (Singletons.player.getEquipment().isSecondaryWeaponSet()) {
				g.drawImage(weapon,
						SETS[1][0], SETS[1][1], SETS[1][2], SETS[1][3],
						SETS[1][4], SETS[1][5], SETS[1][6], SETS[1][7],
						io
				);
				
				index1 = 2;
				index2 = 3;
			} else {
				g.drawImage(weapon,
						SETS[0][0], SETS[0][1], SETS[0][2], SETS[0][3],
						SETS[0][4], SETS[0][5], SETS[0][6], SETS[0][7],
						io
				);
			}
			
			// The highlight is drawn before the items so the item images sit on top of it.
			drawSelectedSlot(g, io);
			
			drawEquippedItem(index1, g, io);
			drawEquippedItem(index2, g, io);
			drawEquippedItem(4, g, io);
			drawEquippedItem(5, g, io);
			drawEquippedItem(6, g, io);
			drawEquippedItem(7, g, io);
			drawEquippedItem(8, g, io);
		}
	}
	
	private void drawSelectedSlot(Graphics g, ImageObserver io) {
		// Nothing is highlighted while the grid has focus.
		if (selectedSlot < 0) {
			return;
		}
		
		// The outline starts one pixel up and left of the slot rectangle and is drawn as a single
		// tile the size of the whole slot.
		int x = getWindowMargin() + COORDS[selectedSlot][0] - 1;
		int y = getCombinedHeight() + COORDS[selectedSlot][1] - 1;
		int tileWidth = COORDS[selectedSlot][2];
		int tileHeight = COORDS[selectedSlot][3];
		
		// Green marks a filled slot and red an empty one; an empty body slot is red even though
		// getItem falls back to the shirt there.
		if (Singletons.player.getEquipment().getItem(selectedSlot) != null) {
			drawTileGrid(x, y, 1, 1, tileWidth, tileHeight,
					ColorDefines.GREEN_FILL_COLOR,
					ColorDefines.GREEN_GRID_COLOR,
					ColorDefines.GREEN_EDGE_COLOR,
					g, io
			);
		} else {
			drawTileGrid(x, y, 1, 1, tileWidth, tileHeight,
					ColorDefines.RED_FILL_COLOR,
					ColorDefines.RED_GRID_COLOR,
					ColorDefines.RED_EDGE_COLOR,
					g, io
			);
		}
	}
	
	/**
	 * Draws one slot's item centred in its slot, using one frame of the item's large image.
	 */
	private void drawEquippedItem(int slot, Graphics g, ImageObserver io) {
		if (Singletons.player == null) {
			return;
		}
		
		Item item = Singletons.player.getEquipment().getItem(slot);
		if (item == null) {
			return;
		}
		
		// The item being dragged is left out of its slot so it shows only on the mouse cursor.
		if (isDragEnabled() && item == mousePressItem) {
			return;
		}
		
		// The large image is a horizontal strip of frames: a stackable has getLargeImages frames
		// and a damageable item has two, intact and damaged.
		BufferedImage image = item.getLargeImage();
		
		int imageIndex = 0;
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		
		if (item.isStackable()) {
			int count = ((Stackable)item).getLargeImages();
			imageWidth = image.getWidth() / count;
		} else if (item.isDamagable()) {
			imageWidth /= 2;
		}
		
		// Centring example: a 32-pixel frame in the 65-pixel helmet slot gives an offset of (65 -
		// 32) / 2 = 16.
		int x = getWindowMargin() + COORDS[slot][0] + (COORDS[slot][2] - imageWidth) / 2;
		int y = getCombinedHeight() + COORDS[slot][1] + (COORDS[slot][3] - imageHeight) / 2;
		
		if (item.isStackable()) {
			Stackable stack = (Stackable)item;
			int count = stack.getLargeImages();
			
			// The frame follows the stack size, clamped to the last frame: a stack of 5 with 3
			// frames shows frame 2.
			imageIndex = stack.getItemCount() - 1;
			if (imageIndex >= count) {
				imageIndex = count - 1;
			}
		} else if (item.isDamagable()) {
			if (item.isDamaged()) {
				imageIndex = 1;
			} else {
				imageIndex = 0;
			}
			
			g.drawImage(image,
					x, y, x + imageWidth, y + imageHeight,
					imageIndex * imageWidth, 0, (imageIndex + 1) * imageWidth, imageHeight,
					io
			);
			return;
		} else {
			// Items that are neither stackable nor damageable are drawn whole at their natural
			// size.
			g.drawImage(image, x, y, io);
			return;
		}
		
		g.drawImage(image,
				x, y, x + imageWidth, y + imageHeight,
				imageIndex * imageWidth, 0, (imageIndex + 1) * imageWidth, imageHeight,
				io
		);
	}
	
	public int getMode() {
		// While a slot is selected, both equip modes are reported as their unequip counterparts so
		// the caller acts on the slot's item.
		if (selectedSlot >= 0) {
			if (mode == EQUIP_ITEM) {
				return UNEQUIP_ITEM;
			} else if (mode == TOWN_EQUIP) {
				return TOWN_UNEQUIP;
			}
		}
		
		return mode;
	}
	
	@Override
	public Item getItem() {
		if (selectedSlot >= 0) {
			// An empty body slot stands for the player's shirt, matching getEquippedItem and the
			// loot tip in moveCursor.
			if (selectedSlot == 5 && Singletons.player.getEquippedItem(selectedSlot) == null) {
				return Singletons.player.getShirt();
			}
			
			return Singletons.player.getEquippedItem(selectedSlot);
		}
		
		return super.getItem();
	}
	
	@Override
	public boolean contains(Item item) {
		// Checks the player's equipment first and then the player's item array.
		if (Singletons.player.getEquipment().contains(item)) {
			return true;
		} else if (Singletons.player.getItemArray().contains(item)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setMode(int mode) {
		// Out-of-range modes are ignored and leave mode, drag state and title unchanged.
		if (mode < 0 || mode >= MODES) {
			return;
		}
		
		// Dragging is enabled only for these modes; drop, throw, buy, identify, deadly throw,
		// select, town discard and town buy disable it, and drawEquippedItem and the release
		// handling check this flag.
		if (mode == InventoryAnimation.EQUIP_ITEM
				|| mode == InventoryAnimation.UNEQUIP_ITEM
				|| mode == InventoryAnimation.SELL_ITEM
				|| mode == InventoryAnimation.TOWN_EQUIP
				|| mode == InventoryAnimation.TOWN_UNEQUIP
				|| mode == InventoryAnimation.TOWN_SELL
				|| mode == InventoryAnimation.TOWN_REPAIR
				|| mode == InventoryAnimation.TOWN_IDENTIFY
				|| mode == InventoryAnimation.TOWN_ENCHANT) {
			setDragEnabled(true);
		} else {
			setDragEnabled(false);
		}
		
		this.mode = mode;
		
		refreshTitle();
	}
	
	/**
	 * The equip and unequip titles depend on selectedSlot, so this is called each time the focus
	 * moves between grid and slots. Both buy modes show the sell title, and UNDEFINED leaves the
	 * current title as it is.
	 */
	private void refreshTitle() {
		switch (mode) {
		case InventoryAnimation.EQUIP_ITEM:
			if (selectedSlot < 0) {
				setTitle("Equip/use item:");
			} else {
				setTitle("Unequip item:");
			}
			break;
			
		case InventoryAnimation.UNEQUIP_ITEM:
			if (selectedSlot < 0) {
				setTitle("Equip/use item:");
			} else {
				setTitle("Unequip item:");
			}
			break;
			
		case InventoryAnimation.DROP_ITEM:
			setTitle("Drop item:");
			break;
			
		case InventoryAnimation.THROW_ITEM:
			setTitle("Throw item:");
			break;
			
		case InventoryAnimation.BUY_ITEM:
			setTitle("Sell item:");
			break;
			
		case InventoryAnimation.SELL_ITEM:
			setTitle("Sell item:");
			break;
			
		case InventoryAnimation.IDENTIFY_ITEM:
			setTitle("Identify item:");
			break;
			
		case InventoryAnimation.DEADLY_THROW:
			setTitle("Deadly throw:");
			break;
			
		case InventoryAnimation.SELECT_ITEM:
			setTitle("Select item:");
			break;
			
		case InventoryAnimation.TOWN_EQUIP:
			if (selectedSlot < 0) {
				setTitle("Equip item:");
			} else {
				setTitle("Unequip item:");
			}
			break;
			
		case InventoryAnimation.TOWN_UNEQUIP:
			if (selectedSlot < 0) {
				setTitle("Equip item:");
			} else {
				setTitle("Unequip item:");
			}
			break;
			
		case InventoryAnimation.TOWN_DISCARD:
			setTitle("Discard item:");
			break;
			
		case InventoryAnimation.TOWN_BUY:
			setTitle("Sell item:");
			break;
			
		case InventoryAnimation.TOWN_SELL:
			setTitle("Sell item:");
			break;
			
		case InventoryAnimation.TOWN_REPAIR:
			setTitle("Repair item:");
			break;
			
		case InventoryAnimation.TOWN_IDENTIFY:
			setTitle("Identify item:");
			break;
			
		case InventoryAnimation.TOWN_ENCHANT:
			setTitle("Enchant item:");
			break;
		}
	}
	
	@Override
	public void moveCursor(int x, int y) {
		boolean sec = Singletons.player.getEquipment().isSecondaryWeaponSet();
		
		if (selectedSlot >= 0) {
			switch (selectedSlot) {
			case 0:
			case 2:
				// Diagonals are tested before straight moves; the up-right diagonal from a
				// main-hand slot reaches the helmet instead of the body.
				if (x > 0 && y < 0) {
					selectedSlot = 4;
				} else if (x > 0) {
					selectedSlot = 5;
				} else if (y > 0) {
					selectedSlot = 7;
				}
				
				break;
				
			case 1:
			case 3:
				if (x < 0 && y < 0) {
					selectedSlot = 4;
				} else if (x < 0) {
					selectedSlot = 5;
				} else if (y < 0) {
					selectedSlot = 6;
				} else if (y > 0) {
					selectedSlot = 8;
				}
				
				break;
				
			case 4:
				if (x > 0 && y <= 0) {
					selectedSlot = 6;
				} else if (y > 0) {
					if (x < 0) {
						if (sec) {
							selectedSlot = 2;
						} else {
							selectedSlot = 0;
						}
					} else if (x > 0) {
						if (sec) {
							selectedSlot = 3;
						} else {
							selectedSlot = 1;
						}
					} else {
						selectedSlot = 5;
					}
				}
				
				break;
				
			case 5:
				if (y > 0) {
					if (x < 0) {
						selectedSlot = 7;
					} else if (x > 0) {
						selectedSlot = 8;
					} else {
						// Straight down from the body slot puts the grid cursor at column 3 of row
						// 0.
						setCursorLocation(3, 0);
						selectedSlot = -1;
						
						cursorVisible = true;
						refreshTitle();
					}
				} else if (y <= 0) {
					if (x < 0) {
						if (sec) {
							selectedSlot = 2;
						} else {
							selectedSlot = 0;
						}
					} else if (x > 0) {
						if (sec) {
							selectedSlot = 3;
						} else {
							selectedSlot = 1;
						}
					} else if (y < 0) {
						selectedSlot = 4;
					}
				}
				
				break;
				
			case 6:
				if (x < 0) {
					selectedSlot = 4;
				} else if (y > 0) {
					if (sec) {
						selectedSlot = 3;
					} else {
						selectedSlot = 1;
					}
				}
				
				break;
				
			case 7:
				if (y <= 0) {
					if (x > 0) {
						selectedSlot = 5;
					} else if (y < 0) {
						if (sec) {
							selectedSlot = 2;
						} else {
							selectedSlot = 0;
						}
					}
				} else if (y > 0) {
					if (x < 0) {
						// From the left ring, down-left, down and down-right land on grid columns
						// 0, 1 and 2; from the right ring they land on 4, 5 and 6.
						setCursorLocation(0, 0);
					} else if (x > 0) {
						setCursorLocation(2, 0);
					} else {
						setCursorLocation(1, 0);
					}
					
					selectedSlot = -1;
					cursorVisible = true;
					refreshTitle();
				}
				
				break;
				
			case 8:
				if (y <= 0) {
					if (x < 0) {
						selectedSlot = 5;
					} else if (y < 0) {
						if (sec) {
							selectedSlot = 3;
						} else {
							selectedSlot = 1;
						}
					}
				} else if (y > 0) {
					if (x < 0) {
						setCursorLocation(4, 0);
					} else if (x > 0) {
						setCursorLocation(6, 0);
					} else {
						setCursorLocation(5, 0);
					}
					
					selectedSlot = -1;
					cursorVisible = true;
					refreshTitle();
				}
				
				break;
			}
		} else if (y < 0) {
			// Moving up from the grid enters the slots only from row 0, or when the item under the
			// cursor starts in row 0; otherwise the grid moves its own cursor.
			Item item = getItem(getItemIndex(cursor.x, cursor.y));
			
			if ((item != null && item.getY() == 0) || cursor.y == 0) {
				// The target column picks the slot: below 2 is the left ring, 2 to 4 the body, 5
				// or more the right ring. For example, a cursor at column 3 moving straight up
				// reaches the body slot.
				int tempX = cursor.x + x;
				
				if (tempX < 2) {
					selectedSlot = 7;
				} else if (tempX < 5) {
					selectedSlot = 5;
				} else {
					selectedSlot = 8;
				}
				
				cursorVisible = false;
				refreshTitle();
			} else {
				super.moveCursor(x, y);
			}
		} else {
			super.moveCursor(x, y);
		}
		
		// After any move that leaves a slot focused, the loot tip shows that slot's item, or the
		// shirt when the body slot is empty.
		if (selectedSlot >= 0) {
			Equipment equipment = Singletons.player.getEquipment();
			
			if (selectedSlot == 5 && equipment.getItem(selectedSlot) == null) {
				Singletons.lootTips.setItem(Singletons.player.getShirt());
			} else {
				Singletons.lootTips.setItem(equipment.getItem(selectedSlot));
			}
		}
	}
	
	/**
	 * Resets all drag state: the global and own cursor, the pressed item, the click flag and the
	 * unequip flag. The left-button release path always ends here.
	 */
	@Override
	public void clearMouseCursor() {
		gfx.setMouseCursor(null);
		mousePressItem = null;
		selectItem = false;
		setCursor(null);
		unequip = false;
	}
	
	@Override
	public void handleMouseEvent(MouseEvent evt) {
		// Entering or leaving the inventory switches between buying and selling
		if (evt.getID() == MouseEvent.MOUSE_ENTERED) {
			// Switching happens only when nothing is being dragged, and the event is then
			// consumed.
			if (getCursor() == null) {
				if (mode == BUY_ITEM) {
					Singletons.gameAnimation.toggleInventory(SELL_ITEM);
					return;
				} else if (mode == TOWN_BUY) {
					Singletons.townAnimation.toggleInventory(TOWN_SELL);
					return;
				}
			}
		} else if (evt.getID() == MouseEvent.MOUSE_EXITED) {
			if (getCursor() == null) {
				if (mode == SELL_ITEM) {
					Singletons.gameAnimation.toggleInventory(BUY_ITEM);
					return;
				} else if (mode == TOWN_SELL) {
					Singletons.townAnimation.toggleInventory(TOWN_BUY);
					return;
				}
			}
		}
		
		// Events at or below the grid's top edge belong to the grid unless an unequip drag is in
		// progress; handing focus to the grid clears the slot selection.
		if (evt.getY() >= getCombinedHeight() + vrtOffset * (ImageDefines.TILE_HEIGHT + 1) && !unequip) {
			selectedSlot = -1;
			
			setCursorVisible(true);
			refreshTitle();
			
			if ((mode == EQUIP_ITEM || mode == UNEQUIP_ITEM) && evt.getID() == MouseEvent.MOUSE_PRESSED && evt.getButton() == MouseEvent.BUTTON3) {
				// Right click while equipping throws the item
				int temp = mode;
				
				mode = THROW_ITEM;
				super.handleMouseEvent(evt);
				mode = temp;
			} else if (evt.getButton() != MouseEvent.BUTTON3
					|| (mode != DROP_ITEM && mode != THROW_ITEM && mode != SELL_ITEM && mode < TOWN_EQUIP)) {
				super.handleMouseEvent(evt);
			}
		} else {
			// Otherwise the event is in the slot area above the grid.
			refreshTitle();
			
			int mx = evt.getX();
			int my = evt.getY();
			
			switch (evt.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				if (evt.getButton() == MouseEvent.BUTTON1) {
					// selectItem stays true until a drag event arrives, so a press and release
					// without movement counts as a click on the item.
					mousePressItem = getEquippedItem(evt);
					selectItem = true;
					
					if (mousePressItem != null && selectedSlot != -1 && !mousePressItem.isStatic()) {
						unequip = true;
						
						// These offsets are the grab point within the slot, passed to MouseCursor
						// and read back later through getHotSpotX and getHotSpotY. They are
						// corrected because slots are larger than the item's own tile size: a
						// one-wide item in a two-wide slot shifts by a quarter of the slot width,
						// which is 16 pixels for a 65-pixel weapon slot.
						int xOffset = evt.getX() - COORDS[selectedSlot][0] - getWindowMargin();
						if (mousePressItem.getWidth() == 1 && COORDS[selectedSlot][4] == 2) {
							xOffset -= COORDS[selectedSlot][2] / 4;
						}
						
						int yOffset = evt.getY() - COORDS[selectedSlot][1] - getCombinedHeight();
						if (mousePressItem.getHeight() == 1) {
							if (COORDS[selectedSlot][5] == 3) {
								yOffset -= COORDS[selectedSlot][3] / 3;
							} else if (COORDS[selectedSlot][5] == 2) {
								yOffset -= COORDS[selectedSlot][3] / 4;
							}
						} else if (mousePressItem.getHeight() == 2) {
							if (COORDS[selectedSlot][5] == 3) {
								yOffset -= COORDS[selectedSlot][3] / 6;
							}
						}
						
						// The body slot is taller than the weapon slots, so the offset also drops
						// by half the difference: (103 - 98) / 2 = 2 pixels at normal resolution.
						if (selectedSlot == 5) {
							yOffset -= (COORDS[selectedSlot][3] - COORDS[0][3]) / 2;
						}
						
						if (isDragEnabled()) {
							try {
								// Frame selection matches drawEquippedItem, so the cursor shows
								// the same frame that was in the slot.
								int imageCount = 1;
								int imageIndex = 0;
								
								if (mousePressItem.isStackable()) {
									imageCount = ((Stackable)mousePressItem).getLargeImages();
									imageIndex = ((Stackable)mousePressItem).getItemCount() - 1;
									
									if (imageIndex >= imageCount) {
										imageIndex = imageCount - 1;
									}
								} else if (mousePressItem.isDamagable()) {
									if (mousePressItem.isDamaged()) {
										imageIndex = 1;
									}
									
									imageCount = 2;
								}
								
								MouseCursor mouseCursor = new MouseCursor(
										mousePressItem.getLargeImage(),
										xOffset, yOffset,
										imageCount, 1
								);
								mouseCursor.setImageIndex(imageIndex);
								mouseCursor.setDragObject(mousePressItem);
								
								gfx.setMouseCursor(mouseCursor);
								setCursor(mouseCursor);
							} catch (Exception e) {
								// If the cursor cannot be built, no drag cursor is kept.
								setCursor(null);
							}
						} else {
							// Without dragging there is no unequip drag, so events below the slot
							// area go back to the grid.
							unequip = false;
						}
					} else if (mx >= SETS[2][0] && mx <= SETS[2][2] && my >= SETS[2][1] && my <= SETS[2][3]) {
						if (Singletons.player.getEquipment().isPrimaryWeaponSet()) {
							processMouseInterfaceEvent(new MouseInterfaceEvent(4, null, this, null));
						} else {
							processMouseInterfaceEvent(new MouseInterfaceEvent(3, null, this, null));
						}
					} else if (mx >= SETS[3][0] && mx <= SETS[3][2] && my >= SETS[3][1] && my <= SETS[3][3]) {
						processMouseInterfaceEvent(new MouseInterfaceEvent(3, null, this, null));
					} else if (mx >= SETS[4][0] && mx <= SETS[4][2] && my >= SETS[4][1] && my <= SETS[4][3]) {
						processMouseInterfaceEvent(new MouseInterfaceEvent(4, null, this, null));
					}
				}
				break;
				
			case MouseEvent.MOUSE_DRAGGED:
				// With dragging off, clearing the pressed item keeps the coming release from
				// acting on it; either way the press is no longer a click.
				if (!isDragEnabled()) {
					mousePressItem = null;
				}
				selectItem = false;
				break;
				
			case MouseEvent.MOUSE_MOVED:
				{
					// Hovering a slot moves focus there and hides the grid cursor; outside every
					// slot the previous selection stays.
					setCursorVisible(false);
					
					int slot = getSelectedSlot(evt);
					if (slot >= 0 && slot < COORDS.length) {
						selectedSlot = slot;
						
						Singletons.lootTips.setItem(getEquippedItem(evt));
					}
				}
				
				break;
				
			case MouseEvent.MOUSE_RELEASED:
				if (evt.getButton() == MouseEvent.BUTTON1) {
					// A release has three paths: a click sends code 1 for the pressed item, a drag
					// that began in the grid may equip into a slot, and a drag that began in a
					// slot may return to the grid or swap slots.
					if (mousePressItem != null) {
						if (selectItem) {
							processMouseInterfaceEvent(new MouseInterfaceEvent(1, mousePressItem, this, null));
						} else {
							MouseCursor mouseCursor = getCursor();
							
							if (mouseCursor != null) {
								// A grid item dropped on a slot is equipped by type: weapons send
								// code 1 on slots 0 and 2 and code 2 on slots 1 and 3, shields and
								// arrows only code 2 on offhand slots, and armour code 1 on the
								// body or helmet slot. Unmatched drops send nothing, but focus
								// still moves to the slot.
								if (selectedSlot == -1 && (mode == EQUIP_ITEM || mode == TOWN_EQUIP || mode == TOWN_SELL || mode == TOWN_REPAIR || mode == TOWN_IDENTIFY || mode == TOWN_ENCHANT)) {
									int slot = getSelectedSlot(evt);
									
									if (slot >= 0 && slot < COORDS.length) {
										int temp = -1;
										
										// Town modes other than equip are switched to TOWN_EQUIP
										// during the event and restored after it, so the receiver
										// sees an equip action.
										if (mode == TOWN_SELL || mode == TOWN_REPAIR || mode == TOWN_IDENTIFY || mode == TOWN_ENCHANT) {
											temp = mode;
											mode = TOWN_EQUIP;
										}
										
										if (mousePressItem instanceof Weapon) {
											if (slot == 0 || slot == 2) {
												processMouseInterfaceEvent(new MouseInterfaceEvent(1, mousePressItem, this, null));
											} else if (slot == 1 || slot == 3) {
												processMouseInterfaceEvent(new MouseInterfaceEvent(2, mousePressItem, this, null));
											}
										} else if (mousePressItem instanceof Shield || mousePressItem instanceof Arrow) {
											if (slot == 1 || slot == 3) {
												processMouseInterfaceEvent(new MouseInterfaceEvent(2, mousePressItem, this, null));
											}
										} else if (mousePressItem instanceof Armour) {
											if (((Armour)mousePressItem).isArmour() && slot == 5) {
												processMouseInterfaceEvent(new MouseInterfaceEvent(1, mousePressItem, this, null));
											} else if (((Armour)mousePressItem).isHelmet() && slot == 4) {
												processMouseInterfaceEvent(new MouseInterfaceEvent(1, mousePressItem, this, null));
											}
										} else if (mousePressItem instanceof Amulet && slot == 6) {
											processMouseInterfaceEvent(new MouseInterfaceEvent(1, mousePressItem, this, null));
										} else if (mousePressItem instanceof Ring) {
											if (slot == 7) {
												processMouseInterfaceEvent(new MouseInterfaceEvent(1, mousePressItem, this, null));
											} else if (slot == 8) {
												processMouseInterfaceEvent(new MouseInterfaceEvent(2, mousePressItem, this, null));
											}
										}
										
										if (temp != -1) {
											mode = temp;
										}
										
										setCursorVisible(false);
										selectedSlot = slot;
										refreshTitle();
										
										Singletons.lootTips.setItem(mousePressItem);
									}
								} else if (mode == EQUIP_ITEM || mode == TOWN_EQUIP || mode == TOWN_SELL || mode == TOWN_REPAIR || mode == TOWN_IDENTIFY || mode == TOWN_ENCHANT) {
									// Dragging an equipped item back into the item grid
									
									int minX = getWindowMargin() + 1 + hrzOffset * (ImageDefines.TILE_WIDTH + 1);
									if (hrzOffset < 0) {
										minX = getWindowMargin() + 1;
									}
									
									int minY = getCombinedHeight() + 1 + vrtOffset * (ImageDefines.TILE_HEIGHT + 1);
									if (vrtOffset < 0) {
										minY = getCombinedHeight() + 1;
									}
									
									int maxX = minX + hrzTiles * (ImageDefines.TILE_WIDTH + 1) + 2;
									int maxY = minY + vrtTiles * (ImageDefines.TILE_HEIGHT + 1) + 2;
									
									int xTile = -1;
									int yTile = -1;
									
									if (mx > minX && mx < maxX && my > minY && my < maxY) {
										xTile = (mx - minX) / (ImageDefines.TILE_WIDTH + 1);
										yTile = (my - minY) / (ImageDefines.TILE_HEIGHT + 1);
									}
									
									// minX and minY are reused here as the dragged image's
									// top-left corner relative to the grid origin, and maxX and
									// maxY as its far corner.
									minX = mouseCursor.getX() - getX() - mouseCursor.getHotSpotX() - minX;
									minY = mouseCursor.getY() - getY() - mouseCursor.getHotSpotY() - minY;
									
									maxX = minX + mousePressItem.getWidth() * (ImageDefines.TILE_WIDTH + 1) - 1;
									maxY = minY + mousePressItem.getHeight() * (ImageDefines.TILE_HEIGHT + 1) - 1;
									
									// The reference point is the centre of the item's first tile:
									// half the span for one tile, a quarter for two and a sixth
									// for three. For a two-wide item the quarter falls in the
									// middle of its left tile.
									int xPos = minX + (maxX - minX) / 2;
									if (mousePressItem.getWidth() == 2) {
										xPos = minX + (maxX - minX) / 4;
									}
									
									int yPos = minY + (maxY - minY) / 2;
									if (mousePressItem.getHeight() == 3) {
										yPos = minY + (maxY - minY) / 6;
									} else if (mousePressItem.getHeight() == 2) {
										yPos = minY + (maxY - minY) / 4;
									}
									
									int itemX = xPos / (ImageDefines.TILE_WIDTH + 1);
									int itemY = yPos / (ImageDefines.TILE_HEIGHT + 1);
									
									// The item goes into the grid only when its reference tile is
									// inside the grid and the covered area is free; it then sends
									// code 10 and the grid cursor takes focus at that tile. An
									// occupied area leaves everything in place.
									if (xPos >= 0 && yPos >= 0 && itemX >= 0 && itemX < hrzTiles && itemY >= 0 && itemY < vrtTiles) {
										Item tempItem = getItem(itemX, itemY, mousePressItem.getWidth(), mousePressItem.getHeight());
										
										if (tempItem == null) {
											mousePressItem.setLocation(itemX, itemY);
											processMouseInterfaceEvent(new MouseInterfaceEvent(10, mousePressItem, this, null));
											
											setCursorLocation(itemX, itemY);
											setCursorVisible(true);
											selectedSlot = -1;
											refreshTitle();
										}
									} else {
										// Outside the grid, a drop on the partner slot swaps
										// weapons or rings, but only if the dragged item is now in
										// the opposite slot. A swap sends code 9 and plays the
										// equip sound, and focus moves to the landing slot either
										// way.
										int slot = getSelectedSlot(evt);
										
										if (slot >= 0 && slot < COORDS.length) {
											selectedSlot = slot;
											
											if (mousePressItem instanceof Weapon) {
												if (slot == 0 || slot == 2) {
													if (Singletons.player.getOffhandItem() == mousePressItem) {
														Singletons.player.getEquipment().swapWeapons();
														
														processMouseInterfaceEvent(new MouseInterfaceEvent(9, null, this, null));
														SoundDefines.playEquipItemSound(Singletons.player);
													}
												} else if (slot == 1 || slot == 3) {
													if (Singletons.player.getMainHandItem() == mousePressItem) {
														Singletons.player.getEquipment().swapWeapons();
														
														processMouseInterfaceEvent(new MouseInterfaceEvent(9, null, this, null));
														SoundDefines.playEquipItemSound(Singletons.player);
													}
												}
											} else if (mousePressItem instanceof Ring) {
												if (slot == 7) {
													if (Singletons.player.getEquipment().getItem(8) == mousePressItem) {
														Singletons.player.getEquipment().swapRings();
														
														processMouseInterfaceEvent(new MouseInterfaceEvent(9, null, this, null));
														SoundDefines.playEquipItemSound(Singletons.player);
													}
												} else if (slot == 8) {
													if (Singletons.player.getEquipment().getItem(7) == mousePressItem) {
														Singletons.player.getEquipment().swapRings();
														
														processMouseInterfaceEvent(new MouseInterfaceEvent(9, null, this, null));
														SoundDefines.playEquipItemSound(Singletons.player);
													}
												}
											}
										}
									}
								}
							}
						}
					} else if (gfx.getMouseCursor() != gfx.getDefaultCursor()) {
						MouseCursor mouseCursor = gfx.getMouseCursor();
						
						if (mouseCursor != null && mouseCursor.getDragObject() != null) {
							if (mouseCursor.getDragObject() instanceof Item) {
								Item dragItem = (Item)mouseCursor.getDragObject();
								
								processMouseInterfaceEvent(new MouseInterfaceEvent(11, dragItem, null, this));
							}
						}
					}
					
					clearMouseCursor();
				} else if (evt.getButton() == MouseEvent.BUTTON2) {
					// Middle-button releases and wheel events both go to
					// handleMiddleButtonPressed.
					handleMiddleButtonPressed(evt);
				}
				break;
				
			case MouseEvent.MOUSE_WHEEL:
				handleMiddleButtonPressed(evt);
				break;
			}
		}
	}
	
	/**
	 * The hit box runs from one pixel before the slot's left and top edges to its right and bottom
	 * edges.
	 */
	private boolean mouseInside(int slot, MouseEvent evt) {
		int x1 = getWindowMargin() + COORDS[slot][0] - 1;
		int y1 = getCombinedHeight() + COORDS[slot][1] - 1;
		int x2 = x1 + COORDS[slot][2] + 1;
		int y2 = y1 + COORDS[slot][3] + 1;
		
		int mx = evt.getX();
		int my = evt.getY();
		
		// During a drag, the test point is the centre of the cursor image instead of the pointer,
		// so a drop counts where the dragged item is drawn.
		if (mousePressItem != null) {
			MouseCursor cursor = getCursor();
			if (cursor != null) {
				mx = cursor.getX() - cursor.getHotSpotX() - getX() + cursor.getWidth() / 2;
				my = cursor.getY() - cursor.getHotSpotY() - getY() + cursor.getHeight() / 2;
			}
		}
		
		if (mx >= x1 && mx <= x2 && my >= y1 && my <= y2) {
			return true;
		} else {
			return false;
		}
	}
	
	private int getSelectedSlot(MouseEvent evt) {
		// Rows 2 and 3 repeat the rectangles of rows 0 and 1, so the scan always stops at 0 or 1
		// first and adds 2 when the second set is active; -1 means no slot is under the point.
		for (int i = 0; i < COORDS.length; i++) {
			if (mouseInside(i, evt)) {
				if (Singletons.player.getEquipment().isSecondaryWeaponSet() && (i == 0 || i == 1)) {
					return i + 2;
				}
				
				return i;
			}
		}
		
		return -1;
	}
	
	private Item getEquippedItem(MouseEvent evt) {
		// Uses the same scan and mapping as getSelectedSlot, and also falls back to the shirt for
		// an empty body slot; it returns null when no slot is under the point.
		for (int i = 0; i < COORDS.length; i++) {
			if (mouseInside(i, evt)) {
				Equipment equipment = Singletons.player.getEquipment();
				
				if (equipment.isSecondaryWeaponSet() && (i == 0 || i == 1)) {
					return equipment.getItem(i + 2);
				}
				
				if (i == 5 && equipment.getItem(i) == null) {
					return Singletons.player.getShirt();
				}
				
				return equipment.getItem(i);
			}
		}
		
		return null;
	}
	
}
