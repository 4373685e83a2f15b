package libs.epixx.rogue.equipment;

import java.util.Vector;

import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Grid inventory of width x height blocks. No cell table is kept. Occupancy is worked out again
 * from each item's coordinates and size on every query. When useTemp is set, positions are read
 * from and written to the items' temporary coordinates instead of the regular ones.
 */
public class ItemArray implements Extensible {

	private int width;

	private int height;

	/**
	 * Vector order matters. getItem(x, y) and getItemIndex(x, y) return the first overlapping
	 * entry, and itemIndex is a position in this vector.
	 */
	private Vector items;

	/**
	 * Selected position in items. removeItem pulls it back to the last element when it would point
	 * past the end. sortItems, removeAllItems and removeGoldCoins leave it unchanged.
	 */
	private int itemIndex;

	private boolean useTemp;

	/**
	 * Creates an empty and reorganizable ItemArray. The items will be
	 * reorganized according to the width and the height which is, by default,
	 * 7x7.
	 */
	public ItemArray() {
		// 7x7 is also the only size for which vertical sorting can apply; see isVerticalSort.
		this(7, 7, false);
	}

	public ItemArray(boolean useTemp) {

		this(7, 7, useTemp);
	}

	public ItemArray(int width, int height) {

		this(width, height, false);
	}

	public ItemArray(int width, int height, boolean useTemp) {

		this.width = width;
		this.height = height;
		this.useTemp = useTemp;
		this.items = new Vector();
	}

	public ItemArray(ItemArray array) {

		// Copies dimensions and mode. itemIndex is not copied and starts at 0. Each source item is
		// passed through duplicate() before being added.
		this.width = array.width;
		this.height = array.height;
		this.useTemp = array.useTemp;
		this.items = new Vector();

		for (int i = 0; i < array.items.size(); i++) {

			this.items.add(((Item) array.items.elementAt(i)).duplicate());
		}
	}

	/**
	 * Initializes the object from an XML tree. The given node must represent the
	 * entire object.
	 */
	public ItemArray(XMLNode node) {

		// The vector must exist before fromXMLNode appends to it. Width, height and useTemp are
		// not preset here, so an attribute missing from the node leaves them at 0, 0 and false
		// instead of the 7x7 default.
		this.items = new Vector();

		fromXMLNode(node);
	}

	// *** PARSEABLE METHODS ***

	public String toString() {

		return toXMLTree().toString();
	}

	/**
	 * Returns the object in the form of an uncommented XML tree. The resulting
	 * XML data can be passed to the object constructor in order to create a
	 * copy.
	 */
	public XMLTree toXMLTree() {

		// The attribute names width, height and usetemp must match the names fromXMLNode reads
		// back.
		XMLTree tree = new XMLTree("<itemarray"
				+ XMLAttribute.toString("width", this.width)
				+ XMLAttribute.toString("height", this.height)
				+ XMLAttribute.toString("usetemp", this.useTemp) + "/>\n");

		XMLTree item;

		for (int i = 0; i < this.items.size(); i++) {

			// Items for which verifyChecksum() returns null are left out, so reloading this tree
			// yields only the items that passed.
			item = ((Item) this.items.elementAt(i)).verifyChecksum();

			if (item != null) {

				tree.getRoot().addChild(new XMLNode(item.getRoot()));
			}
		}

		return (tree);
	}

	/**
	 * Initializes the object from the XML node data. The given node must
	 * represent the entire object.
	 */
	public void fromXMLNode(XMLNode node) {

		Item item;

		XMLNode itemNode;

		int nodeCount;

		// A null node leaves the object unchanged, and a missing attribute keeps its current
		// value. Existing items are not cleared; parsed items are appended after them.
		if (node != null) {

			if (node.getAttribute("width") != null) {

				this.width = node.getIntAttribute("width");
			}

			if (node.getAttribute("height") != null) {

				this.height = node.getIntAttribute("height");
			}

			if (node.getAttribute("usetemp") != null) {

				this.useTemp = node.getBooleanAttribute("usetemp");
			}

			itemNode = node.getChild();

			// Siblings are walked with getNext() for countChildren() steps. The count bounds the
			// walk, not a null check on the next sibling.
			nodeCount = node.countChildren();

			for (int i = 0; i < nodeCount; i++) {

				item = Item.createSubClass(itemNode);

				// Children that createSubClass does not turn into an item are skipped without
				// notice.
				if (item != null) {

					this.items.add(item);
				}

				itemNode = itemNode.getNext();
			}
		}
	}

	// *** GETTERS ***

	/**
	 * Invoked in order to get this {@link ItemArray}'s width.
	 */
	public synchronized int getWidth() {

		return (this.width);
	}

	/**
	 * Invoked in order to get this {@link ItemArray}'s height.
	 */
	public synchronized int getHeight() {

		return (this.height);
	}

	/**
	 * Invoked in order to get this {@link ItemArray}'s used space value in
	 * item-blocks.
	 */
	public synchronized int getUsedSpace() {

		Item item;

		int value = 0;

		for (int i = 0; i < this.items.size(); i++) {

			item = ((Item) this.items.elementAt(i));

			// Sums item areas without looking at positions. One 2x3 item plus two 1x1 items give
			// 8.
			value += item.getWidth() * item.getHeight();
		}

		return (value);
	}

	/**
	 * Invoked in order to get this {@link ItemArray}'s maximum space value in
	 * item-blocks.
	 */
	public synchronized int getMaxSpace() {

		// A 7x7 array gives 49 blocks.
		return (this.width * this.height);
	}

	/**
	 * Invoked in order to get the given {@link Item}'s x location in this
	 * {@link ItemArray}.
	 * 
	 * @param item
	 */
	public synchronized int getItemX(Item item) {

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			// Temp mode reads the temporary coordinates. A null item yields -1.
			if (this.useTemp == true) {

				return (item.getTempX());
			}

			return (item.getX());
		}

		return (-1);
	}

	/**
	 * Invoked in order to get the given {@link Item}'s y location in this
	 * {@link ItemArray}.
	 * 
	 * @param item
	 */
	public synchronized int getItemY(Item item) {

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			if (this.useTemp == true) {

				return (item.getTempY());
			}

			return (item.getY());
		}

		return (-1);
	}

	/**
	 * Invoked in order to get the item count within this {@link ItemArray}.
	 */
	public synchronized int getItemCount() {

		return (this.items.size());
	}

	/**
	 * Invoked in order to get the {@link Item} object found at the given index
	 * or <CODE>null</CODE>.
	 * 
	 * @param index
	 */
	public synchronized Item getItem(int index) {

		// Wenn Index gueltig.

		if (index >= 0 && index < this.items.size()) {

			return ((Item) this.items.elementAt(index));
		}

		return (null);
	}

	/**
	 * Invoked in order to get the {@link Item} object located at the given
	 * coordinate or <CODE>null</CODE>.
	 * 
	 * @param x
	 * @param y
	 */
	public synchronized Item getItem(int x, int y) {

		Item item;

		// Suche nach zutreffendem Item.

		for (int i = 0; i < this.items.size(); i++) {

			item = (Item) this.items.elementAt(i);

			// Half-open test: an item at 2:3 sized 2x1 covers x 2 and 3 on row 3 only. If items
			// overlap, the earliest one in the vector is returned.
			if (x >= getItemX(item) && x < getItemX(item) + item.getWidth()
					&& y >= getItemY(item) && y < getItemY(item)
					+ item.getHeight()) {

				return (item);
			}
		}

		return (null);
	}

	/**
	 * Invoked in order to get the {@link Item} object's index located at the
	 * given coordinate or -1 in case no match was found.
	 * 
	 * @param x
	 * @param y
	 */
	public synchronized int getItemIndex(int x, int y) {

		Item item;

		// Suche nach zutreffendem Item.

		for (int i = 0; i < this.items.size(); i++) {

			item = (Item) this.items.elementAt(i);

			// Same half-open test as getItem(x, y), but returns the vector index.
			if (x >= getItemX(item) && x < getItemX(item) + item.getWidth()
					&& y >= getItemY(item) && y < getItemY(item)
					+ item.getHeight()) {

				return (i);
			}
		}

		return (-1);
	}

	/**
	 * Invoked in order to get the index of the currently selected item.
	 */
	public synchronized int getItemIndex() {

		return (this.itemIndex);
	}

	/**
	 * Invoked in order to get the first found {@link Item} object whose name
	 * (not stackname) contains the given pattern, or null.
	 * 
	 * @param pattern
	 */
	public synchronized Item getFirstItem(String pattern) {

		Item item;

		int itemCount;

		// Wenn gueltiges Name-Muster.

		if (pattern != null) {

			itemCount = this.items.size();

			// Suche nach passendem Item.

			for (int i = 0; i < itemCount; i++) {

				item = (Item) this.items.elementAt(i);

				// Case-sensitive substring match through indexOf. Items with a null name never
				// match.
				if (item.getName() != null && item.getName().indexOf(pattern) >= 0) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Invoked in order to get the first found {@link Item} object with the
	 * given item-type or null.
	 * 
	 * @param type
	 */
	public synchronized Item getFirstItemByType(String type) {

		Item item;

		String buffer;

		// Wenn gueltiger Item-Type-Name.

		if (type != null) {

			// Suche nach passendem Item.

			for (int i = 0; i < this.items.size(); i++) {

				item = (Item) this.items.elementAt(i);

				buffer = item.getType();

				// Exact match through compareTo, unlike the substring match used for names.
				if (buffer != null && buffer.compareTo(type) == 0) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns a vacant location in this {@link ItemArray} in which the
	 * parameter {@link Item} could be placed. If not such a vacant location
	 * exists, <CODE>null</CODE> is returned.
	 * 
	 * @param item
	 */
	public synchronized Location getVacantLocation(Item item) {

		int w, h;

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			w = item.getWidth();
			h = item.getHeight();

			// Vertical mode scans column by column (x outer), so items fill the left columns from
			// the top. Horizontal mode scans row by row. The first fitting position wins. An item
			// wider or taller than the grid leaves the loops empty and yields null.
			if (isVerticalSort()) {

				// Lege Item in erstbeste vertikale Position.

				for (int i = 0; i <= (this.width - w); i++) {

					for (int k = 0; k <= (this.height - h); k++) {

						if (isVacantLocation(i, k, w, h)) {

							return (new Location(i, k));
						}
					}
				}
			} else {

				// Lege Item in erstbeste horizontale Position.

				for (int k = 0; k <= (this.height - h); k++) {

					for (int i = 0; i <= (this.width - w); i++) {

						if (isVacantLocation(i, k, w, h)) {

							return (new Location(i, k));
						}
					}
				}
			}
		}

		return (null);
	}

	/**
	 * Returns a vacant bottom location in this {@link ItemArray} in which the
	 * parameter {@link Item} could be placed. If not such a vacant location
	 * exists, <CODE>null</CODE> is returned.
	 * 
	 * @param item
	 */
	public synchronized Location getVacantBottomLocation(Item item) {

		int w, h;

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			w = item.getWidth();
			h = item.getHeight();

			// Same scan as getVacantLocation, except rows run from height - h down to 0, so the
			// lowest fitting row is taken. Height 3 with h 1 tries rows 2, 1, 0.
			if (isVerticalSort()) {

				// Lege Item in erstbeste vertikale Bottom-Position.

				for (int i = 0; i <= (this.width - w); i++) {

					for (int k = (this.height - h); k >= 0; k--) {

						if (isVacantLocation(i, k, w, h)) {

							return (new Location(i, k));
						}
					}
				}
			} else {

				// Lege Item in erstbeste horizontale Bottom-Position.

				for (int k = (this.height - h); k >= 0; k--) {

					for (int i = 0; i <= (this.width - w); i++) {

						if (isVacantLocation(i, k, w, h)) {

							return (new Location(i, k));
						}
					}
				}
			}
		}

		return (null);
	}

	/**
	 * Searches for enough space within this {@link ItemArray} that matches the
	 * given dimension and coordinate and returns <CODE>true</CODE> if no items
	 * occupy it. Item positions are determined by looking at their temporary
	 * or regular coordinates, depending on this {@link ItemArray}'s mode.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public synchronized boolean isVacantLocation(int x, int y, int w, int h) {

		// Wenn genug Platz vorhanden (innerhalb der Bounds).

		if (x >= 0 && y >= 0 && (x + w) <= this.width
				&& (y + h) <= this.height) {

			// Wenn keine Item-Koordinaten in den Besitz genommenen Bereich
			// ueberschneiden.

			for (int k = y; k < (y + h); k++) {

				// Each cell costs a pass over all items through getItem, so testing a w x h area
				// takes w*h such passes. A zero width or height skips the loops and reports an
				// in-bounds area as vacant.
				for (int i = x; i < (x + w); i++) {

					if (getItem(i, k) != null) {

						return (false);
					}
				}
			}

			return (true);
		}

		return (false);
	}

	/**
	 * Returns a vacant location in this {@link ItemArray} but ignores the given
	 * {@link Item}. In other words: it pretends the parameter item is not
	 * currently taking any position. I.e., if the parameter {@link Item} would
	 * currently occupy coordinated <CODE>0:0</CODE> it <B>could</B> still
	 * be assigned to <CODE>0:0</CODE>.
	 * 
	 * @param item
	 * @param except
	 */
	public synchronized Location getVacantLocationIgnoringItem(Item item,
			Item except) {

		int w, h;

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			// Wenn Item-Ausnahme nicht angegeben.

			if (except == null) {

				// Without an exempt item this is the same search as getVacantLocation.
				return (getVacantLocation(item));
			}

			w = item.getWidth();
			h = item.getHeight();

			if (isVerticalSort()) {

				// Lege Item in erstbeste vertikale Position.

				for (int i = 0; i <= (this.width - w); i++) {

					for (int k = 0; k <= (this.height - h); k++) {

						if (isVacantLocationIgnoringItem(i, k, w, h, except) == true) {

							return (new Location(i, k));
						}
					}
				}
			} else {

				// Lege Item in erstbeste horizontale Position.

				for (int k = 0; k <= (this.height - h); k++) {

					for (int i = 0; i <= (this.width - w); i++) {

						if (isVacantLocationIgnoringItem(i, k, w, h, except) == true) {

							return (new Location(i, k));
						}
					}
				}
			}
		}

		return (null);
	}

	/**
	 * Invoked in order to check, wether the given dimension and position is
	 * vacant within this {@link ItemArray}. Item positions are determined by
	 * looking at their temporary or regular coordinates, depending on this
	 * {@link ItemArray}'s mode.
	 * 
	 * @param x
	 *        The x-location within this {@link ItemArray}.
	 * @param y
	 *        The y-location within this {@link ItemArray}.
	 * @param w
	 *        The required width.
	 * @param h
	 *        The required height.
	 * @param except
	 *        The item that is collision-excempt. (This item could be located at
	 *        the position for that it is being collision-checked.) This
	 *        parameter may be <CODE>null</CODE>.
	 */
	public synchronized boolean isVacantLocationIgnoringItem(int x, int y, int w,
			int h, Item except) {

		Item item;

		// Wenn genug Platz vorhanden (innerhalb der Bounds).

		if (x >= 0 && y >= 0 && (x + w) <= this.width
				&& (y + h) <= this.height) {

			// Wenn keine Item-Koordinaten in den Besitz genommenen Bereich
			// ueberschneiden.

			for (int k = y; k < (y + h); k++) {

				for (int i = x; i < (x + w); i++) {

					item = getItem(i, k);

					// Identity comparison: only the very object passed as except is ignored.
					if (item != null && item != except) {

						return (false);
					}
				}
			}

			return (true);
		}

		return (false);
	}

	/**
	 * Returns the combined coin count of all gold-coins.
	 */
	public synchronized int getCombinedGoldCoins() {

		Item item;

		int itemCount, value = 0;

		itemCount = this.items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) this.items.elementAt(i);

			// Only gold coins are counted; other Coin items are skipped.
			if (item instanceof Coin && ((Coin) item).isGoldCoin() == true) {

				value += ((Coin) item).getItemCount();
			}
		}

		return (value);
	}

	/**
	 * Invoked in order to check, wether this {@link ItemArray} uses temporary
	 * coordinates or not.
	 */
	public synchronized boolean useTempLocation() {

		return (this.useTemp);
	}

	// *** TYPE CHECK ***

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains the given
	 * {@link Item}.
	 * 
	 * @param item
	 */
	public synchronized boolean contains(Item item) {

		int itemCount;

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			itemCount = this.items.size();

			// Vergleiche Item mit Item-Objekten im Inventar.

			for (int i = 0; i < itemCount; i++) {

				// Identity comparison, not equals().
				if (this.items.elementAt(i) == item) {

					return (true);
				}
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains an {@link Item}
	 * whose name (not stack-name) matches the given pattern.
	 * 
	 * @param name
	 */
	public synchronized boolean contains(String name) {

		Item item;

		int itemCount;

		if (name != null) {

			itemCount = this.items.size();

			for (int i = 0; i < itemCount; i++) {

				item = (Item) this.items.elementAt(i);

				if (item.getName() != null && item.getName().indexOf(name) >= 0) {

					return (true);
				}
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * melee {@link Weapon}s.
	 */
	public synchronized boolean containsMeleeWeapons() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon
					&& ((Weapon) item).isMelee() == true) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * small melee {@link Weapon}s.
	 */
	public synchronized boolean containsSmallMeleeWeapons() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon
					&& ((Weapon) item).isMelee() == true
					&& ((Weapon) item).isSmall() == true) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * medium melee {@link Weapon}s.
	 */
	public synchronized boolean containsMediumMeleeWeapons() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon
					&& ((Weapon) item).isMelee() == true
					&& ((Weapon) item).isMedium() == true) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * large melee {@link Weapon}s.
	 */
	public synchronized boolean containsLargeMeleeWeapons() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon
					&& ((Weapon) item).isMelee() == true
					&& ((Weapon) item).isLarge() == true) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * ranged {@link Weapon}s and a matching ammunition-stack.
	 */
	public synchronized boolean containsRangedWeapons() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			// Arrows and bolts are both Arrow items, told apart by isArrow() and isBolt(). The
			// ammunition may be anywhere in this array.
			if (item instanceof Weapon) {

				// Wenn Item ein Ranged-Weapon ist, welches auch ausreichend
				// Munition besitzt, wird true zurueckgegeben.

				if (((Weapon) item).isRanged() == true
						&& (((Weapon) item).usesArrows() && containsArrows()
								|| ((Weapon) item).usesBolts() && containsBolts())) {

					return (true);
				}
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * thrown {@link Weapon}s.
	 */
	public synchronized boolean containsThrownWeapons() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon) {

				// Wenn Item ein Thrown-Weapon ist wird true zurueckgegeben.

				if (((Weapon) item).isThrown() == true) {

					return (true);
				}
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * pieces of {@link Armour}.
	 */
	public synchronized boolean containsArmours() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			// isArmour() and isHelmet() select different Armour items, so a helmet does not count
			// here unless isArmour() is also true.
			if (item instanceof Armour
					&& ((Armour) item).isArmour() == true) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * helmets.
	 */
	public synchronized boolean containsHelmets() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Armour
					&& ((Armour) item).isHelmet() == true) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * {@link Shield}s.
	 */
	public synchronized boolean containsShields() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Shield) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * {@link Arrow}s.
	 */
	public synchronized boolean containsArrows() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Arrow
					&& ((Arrow) item).isArrow() == true) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * bolts.
	 */
	public synchronized boolean containsBolts() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Arrow
					&& ((Arrow) item).isBolt() == true) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * {@link Amulet}s;
	 */
	public synchronized boolean containsAmulets() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Amulet) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * {@link Ring}s.
	 */
	public synchronized boolean containsRings() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Ring) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * {@link Scroll}s.
	 */
	public synchronized boolean containsScrolls() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Scroll) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * {@link Potion}s.
	 */
	public synchronized boolean containsPotions() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Potion) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * {@link Wand}s.
	 */
	public synchronized boolean containsWands() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Wand) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * hunger-regenerating {@link Food}s.
	 */
	public synchronized boolean containsHungerRegenFood() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Food
					&& ((Food) item).getHungerRegen() > 0) {

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if this {@link ItemArray} contains one or more
	 * thirst-regenerating {@link Food}s.
	 */
	public synchronized boolean containsThirstRegenFood() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Food
					&& ((Food) item).getThirstRegen() > 0) {

				return (true);
			}
		}

		return (false);
	}

	// *** FIRST-OBJECT GETTERS ***

	/**
	 * Returns the first melee {@link Weapon} present in this {@link ItemArray}
	 * or <CODE>null</CODE>.
	 */
	public synchronized Item getFirstMeleeWeapon() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon) {

				// Wenn gefundenes Item ein Weapon ist, dass der Melee-Kategorie
				// angehoert.

				if (((Weapon) item).isMelee() == true) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first small melee {@link Weapon} present in this
	 * {@link ItemArray} or <CODE>null</CODE>.
	 */
	public synchronized Item getFirstSmallMeleeWeapon() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon) {

				// Wenn gefundenes Item ein kleines Melee-Weapon ist.

				if (((Weapon) item).isMelee() == true
						&& ((Weapon) item).isSmall() == true) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first medium melee {@link Weapon} present in this
	 * {@link ItemArray} or <CODE>null</CODE>.
	 */
	public synchronized Item getFirstMediumMeleeWeapon() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon) {

				// Wenn gefundenes Item ein mittleres Melee-Weapon ist.

				if (((Weapon) item).isMelee() == true
						&& ((Weapon) item).isMedium() == true) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first large melee {@link Weapon} present in this
	 * {@link ItemArray} or <CODE>null</CODE>.
	 */
	public synchronized Item getFirstLargeMeleeWeapon() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon) {

				// Wenn gefundenes Item ein grosses Melee-Weapon ist.

				if (((Weapon) item).isMelee() == true
						&& ((Weapon) item).isLarge() == true) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first ranged {@link Weapon} with matching ammunition present
	 * in this {@link ItemArray} or <CODE>null</CODE>.
	 */
	public synchronized Item getFirstRangedWeapon() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon) {

				// Wenn gefundenes Item ein Ranged-Weapon ist, welches auch
				// ausreichend Munition besitzt.

				if (((Weapon) item).isRanged() == true
						&& (((Weapon) item).usesArrows() && containsArrows()
								|| ((Weapon) item).usesBolts() && containsBolts())) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first thrown {@link Weapon} present in this {@link ItemArray}
	 * or <CODE>null</CODE>.
	 */
	public synchronized Item getFirstThrownWeapon() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Weapon) {

				// Wenn Item ein Thrown-Weapon ist.

				if (((Weapon) item).isThrown() == true) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first {@link Armour} present in this {@link ItemArray} or
	 * ,<CODE>null</CODE>.
	 */
	public synchronized Item getFirstArmour() {

		Vector items = this.items;

		Item item;

		int itemCount;

		// Checke ob Armour vorhanden.

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Armour) {

				// Wenn gefundenes Item ein Armour ist.

				if (((Armour) item).isArmour() == true) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first helmet present in this {@link ItemArray} or
	 * ,<CODE>null</CODE>.
	 */
	public synchronized Item getFirstHelmet() {

		Vector items = this.items;

		Item item;

		int itemCount;

		// Checke ob Helm vorhanden.

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Armour) {

				// Wenn gefundenes Item ein Helmet Armour ist.

				if (((Armour) item).isHelmet() == true) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first {@link Shield} present in this {@link ItemArray} or
	 * ,<CODE>null</CODE>.
	 */
	public synchronized Item getFirstShield() {

		Vector items = this.items;

		Item item;

		int itemCount;

		// Checke ob Shield vorhanden.

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Shield) {

				return (item);
			}
		}

		return (null);
	}

	/**
	 * Returns the first {@link Arrow} present in this {@link ItemArray} or
	 * ,<CODE>null</CODE>.
	 */
	public synchronized Item getFirstArrows() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Arrow
					&& ((Arrow) item).isArrow() == true) {

				return (item);
			}
		}

		return (null);
	}

	/**
	 * Returns the first bolts present in this {@link ItemArray} or
	 * ,<CODE>null</CODE>.
	 */
	public synchronized Item getFirstBolts() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Arrow
					&& ((Arrow) item).isBolt() == true) {

				return (item);
			}
		}

		return (null);
	}

	/**
	 * Returns the first {@link Amulet} present in this {@link ItemArray} or
	 * ,<CODE>null</CODE>. If <CODE>checkModifier</CODE> is set, amulets with
	 * one of the excluded effects are skipped.
	 */
	public synchronized Item getFirstAmulet(boolean checkModifier) {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Amulet) {

				// With checkModifier set, an amulet whose effect shares any bit with the mask
				// 0x84042 is passed over. Without it, the first amulet is returned.
				if ((checkModifier == false)
						|| (((Amulet) item).getEffect() & 0x84042) == 0) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first {@link Ring} present in this {@link ItemArray} or
	 * ,<CODE>null</CODE>. If <CODE>checkModifier</CODE> is set, rings with
	 * one of the excluded effects are skipped.
	 */
	public synchronized Item getFirstRing(boolean checkModifier) {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			// With checkModifier set, a ring whose effect shares any bit with 0x202800 is passed
			// over.
			item = (Item) items.elementAt(i);

			// Wenn ein Ring gefunden wurde.

			if (item instanceof Ring) {

				// Wenn Modifier ignoriert werden kann oder keiner der
				// ausgeschlossenen Effekte vorhanden ist.

				if ((checkModifier == false)
						|| (((Ring) item).getEffect() & 0x202800) == 0) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first hunger-regenerating {@link Food} present in this
	 * {@link ItemArray} or <CODE>null</CODE>.
	 */
	public synchronized Item getFirstHungerRegenFood() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Food) {

				// Wenn gefundenes Item ein Food ist, welches einen Hunger-Wert
				// regeneriert.

				if (((Food) item).getHungerRegen() > 0) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns the first thirst-regenerating {@link Food} present in this
	 * {@link ItemArray} or <CODE>null</CODE>.
	 */
	public synchronized Item getFirstThirstRegenFood() {

		Vector items = this.items;

		Item item;

		int itemCount;

		itemCount = items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) items.elementAt(i);

			if (item instanceof Food) {

				// Wenn gefundenes Item ein Food ist, welches einen Durst-Wert
				// regeneriert.

				if (((Food) item).getThirstRegen() > 0) {

					return (item);
				}
			}
		}

		return (null);
	}

	/**
	 * Returns a randomly chosen {@link Item} out of this {@link ItemArray}.
	 */
	public synchronized Item getRandomItem() {

		// Wenn ItemArray nicht leer.

		if (this.items.size() > 0) {

			// Math.random() lies in [0, 1), so the index stays within 0 to size - 1. Size 4 gives
			// 0 to 3.
			return ((Item) this.items.elementAt((int) (Math.random() * this.items.size())));
		}

		return (null);
	}

	/**
	 * Returns a randomly chosen {@link Item} out of this {@link ItemArray} that
	 * matches the given name pattern.
	 * 
	 * @param name
	 */
	public synchronized Item getRandomItem(String name) {

		Vector vector;

		Item item;

		int itemCount;

		if (name != null) {

			vector = new Vector();

			itemCount = this.items.size();

			for (int i = 0; i < itemCount; i++) {

				item = (Item) this.items.elementAt(i);

				if (item.getName() != null && item.getName().indexOf(name) >= 0) {

					// Matches are collected first so each one is equally likely to be chosen.
					vector.add(item);
				}
			}

			// Wenn Treffer vorhanden.

			if (vector.size() > 0) {

				return ((Item) vector.elementAt((int) (Math.random() * vector.size())));
			}
		}

		return (null);
	}

	/**
	 * Returns a randomly chosen thrown {@link Weapon} out of this
	 * {@link ItemArray}.
	 */
	public synchronized Item getRandomThrownWeapon() {

		Vector vector;

		Item item;

		int itemCount;

		vector = new Vector();

		itemCount = this.items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) this.items.elementAt(i);

			if (item instanceof Weapon) {

				if (((Weapon) item).isThrown() == true) {

					vector.add(item);
				}
			}
		}

		// Wenn Treffer vorhanden.

		if (vector.size() > 0) {

			return ((Item) vector.elementAt((int) (Math.random() * vector.size())));
		}

		return (null);
	}

	/**
	 * Returns a randomly chosen hunger-regenerating {@link Food} out of this
	 * {@link ItemArray}.
	 */
	public synchronized Item getRandomHungerRegenFood() {

		Vector vector;

		Item item;

		int itemCount;

		vector = new Vector();

		itemCount = this.items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) this.items.elementAt(i);

			if (item instanceof Food) {

				if (((Food) item).getHungerRegen() > 0) {

					vector.add(item);
				}
			}
		}

		// Wenn Treffer vorhanden.

		if (vector.size() > 0) {

			return ((Item) vector.elementAt((int) (Math.random() * vector.size())));
		}

		return (null);
	}

	/**
	 * Returns a randomly chosen thirst-regenerating {@link Food} out of this
	 * {@link ItemArray}.
	 */
	public synchronized Item getRandomThirstRegenFood() {

		Vector vector;

		Item item;

		int itemCount;

		vector = new Vector();

		itemCount = this.items.size();

		for (int i = 0; i < itemCount; i++) {

			item = (Item) this.items.elementAt(i);

			if (item instanceof Food) {

				if (((Food) item).getThirstRegen() > 0) {

					vector.add(item);
				}
			}
		}

		// Wenn Treffer vorhanden.

		if (vector.size() > 0) {

			return ((Item) vector.elementAt((int) (Math.random() * vector.size())));
		}

		return (null);
	}

	// *** SETTERS ***

	/**
	 * Invoked in order to set the index for this {@link ItemArray}.
	 * 
	 * @param index
	 */
	public synchronized void setItemIndex(int index) {

		// Wenn Index gueltig.

		if (index >= 0 && index < this.items.size()) {

			this.itemIndex = index;

		} else {

			// Out-of-range values, negatives included, fall back to 0 rather than to the nearest
			// end. An index of 9 on five items gives 0.
			this.itemIndex = 0;
		}
	}

	/**
	 * Invoked in order to set the index of the given {@link Item} in this
	 * {@link ItemArray}.
	 * 
	 * @param item
	 */
	public synchronized void setItemIndex(Item item) {

		int itemCount;

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			itemCount = this.items.size();

			for (int i = 0; i < itemCount; i++) {

				// Identity match. An item not held here leaves itemIndex unchanged.
				if (this.items.elementAt(i) == item) {

					this.itemIndex = i;

					return;
				}
			}
		}
	}

	/**
	 * Tries to add the given {@link Item} to this {@link ItemArray}. If there
	 * is no more space left, the item is not added.
	 *
	 * @param item
	 */
	public synchronized boolean addItem(Item item) {

		return (addItem(item, true));
	}

	/**
	 * Tries to add the given {@link Item} to this {@link ItemArray}. If there
	 * is no more space left, the item is not added.
	 * 
	 * @param item
	 * @param findLocation
	 */
	public synchronized boolean addItem(Item item, boolean findLocation) {

		Location location;

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			// Wenn kein Platz gesucht werden muss.

			if (findLocation == false) {

				// Wenn kein anderes Item an der gewuenschten Position
				// existiert.

				if (isVacantLocation(item.getX(), item.getY(),
						item.getWidth(), item.getHeight()) == true) {

					// With findLocation false, the item's regular coordinates are the requested
					// spot even in temp mode. They are copied into the temporary location so both
					// coordinate sets agree. The item is not in items yet, so it cannot collide
					// with itself.
					item.setTempLocation(item.getX(), item.getY());
					this.items.add(item);

					return (true);
				}

				return (false);
			}

			// Suche eine Position fuer das Item.

			location = getVacantLocation(item);

			// Wenn genug Platz vorhanden (innerhalb der Bounds).

			if (location != null) {

				// Fuege Item mit neuer Position hinzu.

				if (this.useTemp) {

					// Only the coordinate set matching this array's mode is written.
					item.setTempLocation(location.x, location.y);

				} else {

					item.setLocation(location.x, location.y);
				}

				this.items.add(item);

				return (true);
			}
		}

		return (false);
	}

	/**
	 * Adds gold-coins to this {@link ItemArray} in stacks of 50. Only the
	 * remainder is tried to be stacked onto already present coins; full stacks
	 * are always added as new coins.
	 * 
	 * @param amount
	 */
	public synchronized boolean addGoldCoins(int amount) {

		int centAmount, mod, freeSpace;

		Item item;

		if (amount > 0) {

			// Erzeuge Anzahl von 50er Item-Stacks.

			centAmount = amount / 50;
			// 130 gives two full stacks and a remainder of 30, and needs 3 free blocks. 100 gives
			// two stacks and needs 2.
			mod = amount % 50;

			// Berechne vorhandenen freien Platz.

			freeSpace = getMaxSpace() - getUsedSpace();

			// The test compares total free blocks with the number of new stacks, at one block per
			// stack. The results of addItem are not consulted, so true means this test passed.
			if (mod == 0) {

				if (freeSpace >= centAmount) {

					// Erzeuge 50er Item-Stack.

					for (int i = 0; i < centAmount; i++) {

						item = Item.createItem("Gold Coin");
						((Coin) item).setItemCount(50);

						addItem(item);
					}

					return (true);
				}

			} else {

				// Falls genug Platz vorhanden ist um die Gold-Items
				// unterzubringen.

				if (freeSpace >= (centAmount + 1)) {

					// Erzeuge kleinstes Gold-Item.

					item = Item.createItem("Gold Coin");
					((Coin) item).setItemCount(mod);

					// Falls nicht zu vorhandenem Stack hinzugefuegt werden
					// konnte.

					if (stackItem(item) == false) {

						// stackItem may already have moved part of the remainder onto existing
						// stacks and lowered this item's count. Only what is left is added as a
						// new item. The full stacks below are never merged.
						addItem(item);
					}

					// Erzeuge 50er Item-Stack.

					for (int i = 0; i < centAmount; i++) {

						item = Item.createItem("Gold Coin");
						((Coin) item).setItemCount(50);

						addItem(item);
					}

					return (true);
				}
			}
		}

		return (false);
	}

	/**
	 * Invoked in order to place the given {@link Item} object at the given
	 * position. If the position is not occupied by any other item, the item is
	 * placed and un-swapped (<CODE>null</CODE> is returned). If the position is
	 * currently occupied, the parameter item is returned as well.
	 * 
	 * @param item
	 * @param x
	 * @param y
	 */
	public synchronized Item setItem(Item item, int x, int y) {

		// Wenn gueltiges Item-Objekt.

		if (item != null) {

			// Wenn kein Item im Weg steht.

			if (isVacantLocation(x, y, item.getWidth(), item.getHeight()) == true) {

				if (this.useTemp) {

					item.setTempLocation(x, y);

				} else {

					item.setLocation(x, y);
				}

				// The item is appended without checking whether it is already held here.
				this.items.add(item);

				return (null);
			}

			// Returning the item on failure leaves it with the caller. Null means it was placed,
			// or that no item was given.
			return (item);
		}

		return (null);
	}

	// *** OBJECT REMOVAL ***

	/**
	 * Invoked in order to remove the {@link Item} with the given index from
	 * this {@link ItemArray}.
	 * 
	 * @param index
	 */
	public synchronized Item removeItem(int index) {

		Item item;

		// Wenn Index innerhalb der Bounds.

		if (index >= 0 && index < this.items.size()) {

			// Later items shift down by one. itemIndex is corrected only when it falls past the
			// new end: index 4 of 5 becomes 3 after any removal.
			item = (Item) this.items.remove(index);

			// Korrigiere Index, wenn aktueller Index ausserhalb der aktuellen
			// Bounds fallen wuerde.

			if (this.itemIndex >= this.items.size()) {

				if (this.items.size() > 0) {

					this.itemIndex = this.items.size() - 1;

				} else {

					this.itemIndex = 0;
				}
			}

			return (item);
		}

		return (null);
	}

	/**
	 * Invoked in order to remove the given {@link Item} object from this
	 * {@link ItemArray}.
	 * 
	 * @param item
	 */
	public synchronized boolean removeItem(Item item) {

		// Vector.remove(Object) drops the first element that equals() the argument.
		if (this.items.remove(item) == true) {

			// Korrigiere Index, wenn aktueller Index ausserhalb der aktuellen
			// Bounds fallen wuerde.

			if (this.itemIndex >= this.items.size()) {

				if (this.items.size() > 0) {

					this.itemIndex = this.items.size() - 1;

				} else {

					this.itemIndex = 0;
				}
			}

			return (true);
		}

		return (false);
	}

	/**
	 * Removes all item objects from this {@link ItemArray}.
	 */
	public synchronized void removeAllItems() {

		// itemIndex is not reset here.
		this.items.removeAllElements();
	}

	/**
	 * Invoked in order to destroy amount of gold-coins.
	 * 
	 * @param amount
	 */
	public synchronized boolean removeGoldCoins(int amount) {

		Item item;

		int itemCount;

		// Wenn ausreichend vorhanden.

		if (getCombinedGoldCoins() >= amount) {

			// Walking downwards means a removal does not shift indices still to be visited, and
			// stacks are taken from the end of the vector first. With stacks of 50 then 20 and an
			// amount of 30, the 20 is removed, leaving 10, and then the 50 drops to 40. A stack
			// equal to what remains is removed, not set to 0.
			itemCount = this.items.size();

			for (int i = itemCount - 1; i >= 0; i--) {

				item = (Item) this.items.elementAt(i);

				if (item instanceof Coin && ((Coin) item).isGoldCoin() == true) {

					if (((Coin) item).getItemCount() > amount) {

						((Coin) item).setItemCount(((Coin) item).getItemCount()
								- amount);

						return (true);
					}

					amount -= ((Coin) item).getItemCount();

					// Removed straight from the vector, so itemIndex is not corrected.
					this.items.remove((Coin) item);
				}
			}

			return (true);
		}

		return (false);
	}

	/**
	 * Sets locked state for all items in this {@link ItemArray}.
	 */
	public synchronized void setAllItemsStatic() {

		Item item;

		int itemCount = this.items.size();

		// Fixiere alle Items dieses Arrays an der jeweiligen Position.

		for (int i = 0; i < itemCount; i++) {

			item = (Item) this.items.elementAt(i);

			item.setStatic(true);
		}
	}

	/**
	 * Moves the items within this {@link ItemArray} to the current sorting
	 * mode.
	 */
	public synchronized boolean sortItems() {

		return (sortItems(null));
	}

	/**
	 * Moves the items within this {@link ItemArray} to the current sorting
	 * mode.
	 * 
	 * @param lostItems
	 */
	public synchronized boolean sortItems(Vector lostItems) {

		Vector itemList;

		Item item;

		boolean success = true;

		int itemCount;

		int width2x1Count = 0;

		int width1x1Count = 0;

		// Erstelle Liste mit allen Items zum Sortieren.

		itemList = new Vector();
		itemCount = this.items.size();

		for (int i = 0; i < itemCount; i++) {

			// Every item is taken out first so placement runs on an empty grid. Items keep their
			// old coordinates until they are placed again.
			item = (Item) this.items.remove(0);

			// Wenn Item zwei Bloecke breit ist.

			if (item.getWidth() == 2) {

				// Adds the width of every two-wide item, whatever its height. Two such items give
				// 4.
				width2x1Count += item.getWidth();

				// Wenn Item ein 2x1-Item ist.

			} else if (item.getHeight() == 1
					&& item.getWidth() == 2) {

				width1x1Count += 2;
			}

			itemList.add(item);
		}

		// Sortiere dem Modus entsprechend.

		if (isVerticalSort() == true) {

			// Larger shapes go first so they get space before smaller ones fill the gaps. Vertical
			// order is 2x3, 2x2, 2x1, 1x3, 1x2, 1x1. Only items of these six sizes are placed
			// back.
			if (addItemsWithSize(itemList, 2, 3, false, lostItems) == false) {

				success = false;
			}

			if (addItemsWithSize(itemList, 2, 2, false, lostItems) == false) {

				success = false;
			}

			// 2x1 items go to the lowest free rows only when the array is exactly 3 high and a
			// two-wide item was counted.
			if (addItemsWithSize(itemList, 2, 1, width2x1Count > 0 && this.height == 3, lostItems) == false) {

				success = false;
			}

			if (addItemsWithSize(itemList, 1, 3, false, lostItems) == false) {

				success = false;
			}

			if (addItemsWithSize(itemList, 1, 2, false, lostItems) == false) {

				success = false;

			} else {

				width2x1Count -= width1x1Count;
			}

			if (addItemsWithSize(itemList, 1, 1, width2x1Count > 0 && this.height == 3, lostItems) == false) {

				success = false;
			}

		} else {

			// Horizontal order places all three-high items before the two-high ones: 2x3, 1x3,
			// 2x2, 1x2, 2x1, 1x1.
			if (addItemsWithSize(itemList, 2, 3, false, lostItems) == false) {

				success = false;
			}

			if (addItemsWithSize(itemList, 1, 3, false, lostItems) == false) {

				success = false;
			}

			if (addItemsWithSize(itemList, 2, 2, false, lostItems) == false) {

				success = false;
			}

			if (addItemsWithSize(itemList, 1, 2, false, lostItems) == false) {

				success = false;
			}

			if (addItemsWithSize(itemList, 2, 1, width2x1Count > 0 && this.height == 3, lostItems) == false) {

				success = false;

			} else {

				width2x1Count -= width1x1Count;
			}

			if (addItemsWithSize(itemList, 1, 1, width2x1Count > 0 && this.height == 3, lostItems) == false) {

				success = false;
			}
		}

		// False if any item found no place. Such items are added to lostItems when it is given;
		// otherwise this array no longer holds them.
		return (success);
	}

	/**
	 * Moves the items of the given size within the item-list to the current
	 * sorting mode.
	 * 
	 * @param itemList
	 * @param width
	 *        The to be added item's width.
	 * @param height
	 *        The to be added item's height.
	 * @param bottom
	 *        Defines wether the item is to be handled as a bottom-item or not.
	 * @param lostItems
	 */
	private synchronized boolean addItemsWithSize(Vector itemList, int width, int height,
			boolean bottom, Vector lostItems) {

		Location location;

		Item item;

		boolean success = true;

		int removeCount = 0;

		int itemCount = itemList.size();

		// Fuege Items sortiert ein.

		for (int i = 0; i < itemCount - removeCount; i++) {

			item = (Item) itemList.elementAt(i);

			// Wenn die Dimension des Items mit den aktuellen uebereinstimmt.

			if (item.getWidth() == width && item.getHeight() == height) {

				itemList.remove(item);
				location = null;

				// Aktualisiere Koordinaten des Items im ItemArray.

				if (bottom == true) {

					location = getVacantBottomLocation(item);

				} else {

					location = getVacantLocation(item);
				}

				if (location != null) {

					// The location was just found vacant, so setItem places the item and its
					// result is not needed.
					setItem(item, location.x, location.y);

				} else {

					if (lostItems != null) {

						lostItems.add(item);
					}

					success = false;
				}

				// Removing from itemList shifts later entries down. Decrementing i and shrinking
				// the bound by removeCount visits each remaining entry exactly once.
				removeCount++;
				i--;
			}
		}

		return (success);
	}

	/**
	 * Stacks equal items. If there are no items present for stacking, the
	 * method has no effect and <CODE>false</CODE> is returned.
	 * 
	 * @param item
	 */
	public synchronized boolean stackItem(Item item) {

		Item stackItem;

		int itemCount;

		// Wenn gueltiges Item-Objekt.

		if (item != null && item instanceof Stackable) {

			// Items are matched by large image path, not by name or type. An item with a null path
			// never stacks.
			String imgPath = item.getLargeImagePath();
			Stackable stackable = (Stackable) item;

			// Wenn zu Item passende Bilddatei existiert.

			if (imgPath != null) {

				itemCount = this.items.size();

				for (int i = 0; i < itemCount; i++) {

					stackItem = (Item) this.items.elementAt(i);

					// Any item with the same image path is cast to Stackable, so it must implement
					// it.
					if (imgPath.equals(stackItem.getLargeImagePath())) {

						// A whole merge of 20 onto 25, with a stack size of 50, leaves 45 there
						// and this item at 0.
						if (stackable.getItemCount()
								+ ((Stackable) stackItem).getItemCount() <= ((Stackable) stackItem).getStackSize()) {

							((Stackable) stackItem).setItemCount(((Stackable) stackItem).getItemCount()
									+ stackable.getItemCount());

							stackable.setItemCount(0);

							return (true);

						} else {

							// Fuelle vorhandenen Stack auf und behalte den Rest.

							int direction = ((Stackable) stackItem).getStackSize()
									- ((Stackable) stackItem).getItemCount();

							// Otherwise the existing stack is filled and the rest carried on to
							// later matches. 30 onto 45 of 50 leaves 50 and 25. A full stack has 0
							// room and changes nothing. The method returns false if no stack
							// absorbs the rest, with this item's count already lowered.
							stackable.setItemCount(stackable.getItemCount()
									- direction);

							((Stackable) stackItem).setItemCount(((Stackable) stackItem)
									.getStackSize());
						}
					}
				}
			}
		}

		return (false);
	}

	/**
	 * Returns <CODE>true</CODE> if vertical sorting is being used.
	 */
	private synchronized boolean isVerticalSort() {

		// Vertical sorting needs both the key configuration setting and a 7x7 grid. Any other size
		// always sorts horizontally.
		return (Singletons.keyConfig.isVerticalSort() == true && this.width == 7 && this.height == 7);
	}

	// *** MISC ***

	/**
	 * Returns <CODE>true</CODE> if an item ID of this {@link ItemArray} is
	 * already contained in the given vector. Checked IDs are added to it.
	 *
	 * @param ids
	 */
	public synchronized boolean containsDuplicates(Vector ids) {

		String id;

		for (int i = 0; i < this.items.size(); i++) {

			// ids accumulates across calls, so one vector passed over several arrays finds IDs
			// shared between them, as well as repeats within one array. Matching uses contains(),
			// that is equals(). The scan stops at the first repeat, leaving later IDs unadded. ids
			// must not be null.
			id = ((Item) this.items.elementAt(i)).getID();

			if (ids.contains(id) == true) {

				return (true);
			}

			// Fuege ID der Liste hinzu.

			ids.add(id);
		}

		return (false);
	}
}
