package libs.epixx.rogue.equipment;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * A special item type that can be read for various magical effects.
 * 
 * @see Item
 * 
 */
public class Scroll extends Item {
	public static final int MIN_MASTERY = 0;
	public static final int MAX_MASTERY = 5;

	private int effect;
	private int mastery;

	/**
	 * Creates a scroll.
	 */
	public Scroll() {
		super("scroll");
	}

	/**
	 * Constructs a scroll based on another scroll.
	 * 
	 * @param scroll Scroll.
	 */
	public Scroll(Scroll scroll) {
		super(scroll);
		effect = scroll.effect;
		mastery = scroll.mastery;
	}

	/**
	 * Constructs a scroll based on an XML node.
	 * 
	 * @param node Node.
	 */
	public Scroll(XMLNode node) {
		super("scroll");

		// Read scroll
		fromXMLNode(node);

		// Initialize statistics
		initialize();
	}

	/**
	 * Creates an exact copy of this scroll.
	 * 
	 * @return New scroll.
	 */
	public Item duplicate() {
		Scroll newScroll = new Scroll(this);
		newScroll.initialize();
		return newScroll;
	}

	/**
	 * Creates an XML tree representing this scroll.
	 * 
	 * @return New XML tree.
	 */
	public XMLTree toXMLTree() {
		// Write scroll
		XMLTree tree = super.toXMLTree();

		tree.getRoot().addAttribute("effect", "" + effect);
		tree.getRoot().addAttribute("mastery", "" + mastery);

		// Return tree
		return tree;
	}

	/**
	 * Reads the scroll from an XML node.
	 * 
	 * @param node Node.
	 */
	public void fromXMLNode(XMLNode node) {
		// Read item
		super.fromXMLNode(node);

		if (node != null) {
			if (node.getAttribute("effect") != null)
				effect = node.getIntAttribute("effect");
			if (node.getAttribute("mastery") != null)
				mastery = node.getIntAttribute("mastery");
		}
	}

	/////////////////////////////
	// Item stats
	/////////////////////////////

	/**
	 * Returns the scroll's name.
	 * 
	 * @return String.
	 */
	public String getName() {
		String name = super.getName();

		// Check if not known by player
		if (isTradable() && (Singletons.player != null) && !Singletons.player.isScrollKnown(effect))
			name += " (?)";

		// Build prefixes
		String prefix = "";

		// Prefixes can stack, as in "Blessed Adept's Name". Once identified, the full name is
		// shown even if the player does not know the effect.
		if (isIdentified()) {
			if (isBlessed())
				prefix += "Blessed ";
			if (isCursed())
				prefix += "Cursed ";
			if (isAdept())
				prefix += "Adept's ";
			if (isMaster())
				prefix += "Master's ";

			// Summarize scroll name
			return prefix + name;
		}
		// Identify curse, if any
		else if (isInspected()) {
			// Inspection reveals only the curse; the name stays hidden unless the effect is known.
			if (isCursed())
				prefix += "Cursed ";
		}

		if ((Singletons.player == null) || !Singletons.player.isScrollKnown(effect)) {
			return prefix + "Scroll";
		} else {
			return prefix + name;
		}
	}

	/**
	 * Returns the scroll's description.
	 * 
	 * @return String.
	 */
	public String getDesc() {
		String desc = super.getDesc();
		if ((desc != null))
			return desc;

		// A description from the superclass takes precedence over both texts here.
		if (Singletons.player.isScrollKnown(effect) || isIdentified())
			return Scrolls.getDesc(effect);
		else
			return
			"In addition to being an excellent form of kindling, scrolls can prove " +
			"out to be very useful in certain situations.";
	}

	/**
	 * Identifies novice mastery.
	 * 
	 * @return <TT>true</TT> or <TT>false</TT>.
	 * @see #getMastery()
	 */
	public boolean isNovice() {
		// Mastery 0 and 1 count as novice, 2 and 3 as adept, and 4 and 5 as master.
		return (mastery < 2);
	}

	/**
	 * Identifies adept mastery.
	 * 
	 * @return <TT>true</TT> or <TT>false</TT>.
	 * @see #getMastery()
	 */
	public boolean isAdept() {
		return ((mastery == 2) || (mastery == 3));
	}

	/**
	 * Identifies master mastery.
	 * 
	 * @return <TT>true</TT> or <TT>false</TT>.
	 * @see #getMastery()
	 */
	public boolean isMaster() {
		return (mastery > 3);
	}

	/**
	 * Returns the scroll effect.
	 * 
	 * @return Bitwise value.
	 */
	public int getEffect() {
		return effect;
	}

	/**
	 * Returns the scroll's mastery.
	 * 
	 * @return Integer.
	 * @see #MIN_MASTERY
	 * @see #MAX_MASTERY
	 * @see #isNovice()
	 * @see #isAdept()
	 * @see #isMaster()
	 */
	public int getMastery() {
		return mastery;
	}

	/**
	 * Returns the scroll's base cost.
	 * 
	 * @return Integer.
	 */
	public int getBaseCost() {
		// Cost is scaled by mastery and truncated, for example 25 at mastery 3 gives 47.5, which
		// becomes 47.
		double cost = super.getBaseCost();

		// Mastery 0, and any value outside 1 to 5, leaves the cost unchanged.
		switch (mastery) {
			case 1:
				cost *= 1.2;
				break;
			case 2:
				cost *= 1.5;
				break;
			case 3:
				cost *= 1.9;
				break;
			case 4:
				cost *= 2.4;
				break;
			case 5:
				cost *= 3.0;
				break;
		}

		return (int) cost;
	}

	/////////////////////////////
	// Scroll stats
	/////////////////////////////

	/**
	 * Sets the scroll effect.
	 * 
	 * @param effect Bitwise value.
	 */
	public synchronized void setEffect(int effect) {
		// Check if the scroll is valid
		verifyChecksum();

		// setMastery depends on this effect, so the effect must be set first.
		this.effect = effect;

		// Recreate checksum
		createChecksum();
	}

	/**
	 * Sets the scroll mastery.
	 * <p>
	 * <B>Note:</B> Does not set mastery for certain scroll effects.
	 * 
	 * @param mastery Integer.
	 * @see #MIN_MASTERY
	 * @see #MAX_MASTERY
	 */
	public synchronized void setMastery(int mastery) {
		// Check if the scroll is valid
		verifyChecksum();

		// Mastery does not apply to these effects
		if ((effect & 0x417d7)
			> 0)
			return;

		// Out-of-range values are clamped, so 9 becomes 5 and -1 becomes 0.
		if (mastery < MIN_MASTERY)
			this.mastery = MIN_MASTERY;
		else if (mastery > MAX_MASTERY)
			this.mastery = MAX_MASTERY;
		else
			this.mastery = mastery;

		// Recreate checksum
		createChecksum();
	}

	/**
	 * Sets the condition of the item as blessed.
	 * <p>
	 * <B>Note:</B> Does not set blessed for certain scroll effects.
	 * 
	 * @param blessed <TT>true</TT> or <TT>false</TT>.
	 */
	public void setBlessed(boolean blessed) {
		// Check if scroll effect is unique
		if ((effect == 16) ||
			(effect == 256) ||
			(effect == 1024))
			return;

		// Blessing is ignored in both directions for these effects, the same ones for which
		// setCursed is ignored.
		super.setBlessed(blessed);
	}

	/**
	 * Sets the condition of the item as cursed.
	 * <p>
	 * <B>Note:</B> Does not set cursed for certain scroll effects.
	 * 
	 * @param cursed <TT>true</TT> or <TT>false</TT>.
	 */
	public void setCursed(boolean cursed) {
		// Check if scroll effect is unique
		if ((effect == 16) ||
			(effect == 256) ||
			(effect == 1024))
			return;

		super.setCursed(cursed);
	}

	/////////////////////////////
	// Identification
	/////////////////////////////

	/**
	 * Returns the amount of viewable rows.
	 * 
	 * @return Integer.
	 */
	public int getViewableRowCount() {
		// Scrolls never show extra rows, so getViewableRow always returns null.
		return 0;
	}

	/**
	 * Returns the text of a viewable row.
	 * 
	 * @return String, or <TT>null</TT> if there is none.
	 * @param row Index.
	 */
	public String getViewableRow(int row) {
		return null;
	}

	/////////////////////////////
	// Static methods
	/////////////////////////////

	/**
	 * Reads the list of scrolls from data/scrolls.xml, creating and saving it if missing.
	 * 
	 * @return XML tree.
	 */
	public static XMLTree createScrollList() {
		// Read the list of scrolls
		XMLTree tree = Singletons.readData("data/scrolls.xml");

		// An existing file is returned as it is; the list below is built and saved only when it is
		// missing.
		if (tree != null)
			return tree;

		// Create an empty tree
		XMLTree list = new XMLTree("<list name=\"Scroll list\" " +
			"probability=\"4\"/>");

		for (int i = 0; i < Scrolls.ENTRIES; i++) {
			int effect = BitDefines.BITS[i];

			// Create new scroll
			Scroll scroll = new Scroll();
			// The effect is set first because the Scrolls lookups that follow are keyed by it.
			scroll.setEffect(effect);
			scroll.setName(Scrolls.getName(effect));
			scroll.setProbability(Scrolls.getProbability(effect));
			scroll.setBaseCost(Scrolls.getBaseCost(effect));

			// Set pickupable properties
			scroll.setProperties(Item.BURNABLE + Item.READABLE);
			scroll.setSize(1, 2);

			// Add to item list
			list.getRoot().addChild(scroll.toXMLTree().getRoot());
		}

		// Save item list
		Singletons.writeData("data/scrolls.xml", list);

		// Return tree
		return list;
	}

}
