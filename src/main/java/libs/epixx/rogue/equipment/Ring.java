package libs.epixx.rogue.equipment;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * An item that, when worn, can modify character stats and/or affect status.
 * 
 * @see Item
 * @see Enchantable
 * 
 */
public class Ring extends Item implements Enchantable {

	private int effect;
	private int enchant;

	/**
	 * Creates a ring.
	 */
	public Ring() {
		// Fields start at zero; only the XML constructor runs initialize(), so callers of this one
		// do so themselves.
		super("ring");
	}

	/**
	 * Constructs a ring based on another ring.
	 * 
	 * @param ring Ring.
	 */
	public Ring(Ring ring) {
		// Copies effect and enchant but does not call initialize(); duplicate() does that
		// afterwards.
		super(ring);
		effect = ring.effect;
		enchant = ring.enchant;
	}

	/**
	 * Constructs a ring based on an XML node.
	 * 
	 * @param node Node.
	 */
	public Ring(XMLNode node) {
		// Attributes missing from the node leave effect and enchant at zero, and initialize() runs
		// only after both are read.
		super("ring");

		// Read ring
		fromXMLNode(node);

		// Initialize statistics
		initialize();
	}

	/**
	 * Creates a copy of this ring.
	 * 
	 * @return New item.
	 */
	public Item duplicate() {
		Ring newRing = new Ring(this);
		newRing.initialize();
		return newRing;
	}

	/**
	 * Creates an XML tree representing this ring.
	 * 
	 * @return New XML tree.
	 */
	public XMLTree toXMLTree() {
		// Write item
		XMLTree tree = super.toXMLTree();

		// These attribute names must match the ones fromXMLNode reads, or saved rings lose their
		// effect or enchant.
		tree.getRoot().addAttribute("effect", "" + effect);
		tree.getRoot().addAttribute("enchant", "" + enchant);

		// Return tree
		return tree;
	}

	/**
	 * Reads the ring from an XML node.
	 * 
	 * @param node Node.
	 */
	public void fromXMLNode(XMLNode node) {
		// Read item
		super.fromXMLNode(node);

		// A null node or an absent attribute keeps the current value rather than resetting it.
		if (node != null) {
			if (node.getAttribute("effect") != null)
				effect = node.getIntAttribute("effect");
			if (node.getAttribute("enchant") != null)
				enchant = node.getIntAttribute("enchant");
		}
	}

	/////////////////////////////
	// Item stats
	/////////////////////////////

	/**
	 * Returns <TT>true</TT> if the ring is enchanted.
	 * 
	 * @return Boolean value.
	 * @see #getEnchant()
	 */
	public boolean isEnchanted() {
		return (enchant > 0);
	}

	/**
	 * Returns the ring's name.
	 * 
	 * @return String.
	 */
	public String getName() {
		// Unique ring
		if (isRingOfEbbin())
			return "Ring of Ebbin";

		// The "(?)" suffix is added before any prefix, giving for example "Blessed Name (?)".
		String name = super.getName();

		// Check if known to player
		if (isTradable() && (Singletons.player != null) && !Singletons.player.isRingKnown(effect))
			name += " (?)";

		if (isIdentified()) {
			if (isBlessed())
				return "Blessed " + name;
			else if (isCursed())
				return "Cursed " + name;
			else
				return name;
		}
		// Identify curse, if any
		else if (isInspected() && isCursed()) {
			// A curse seen by inspection is shown even when the effect is unknown, as "Cursed
			// Ring".
			if (Singletons.player == null || !Singletons.player.isRingKnown(effect))
				return "Cursed Ring";
			else
				return "Cursed " + name;
		} else if (Singletons.player == null || !Singletons.player.isRingKnown(effect)) {
			// Unidentified rings whose effect the player does not know, or with no player, show
			// only "Ring".
			return "Ring";
		} else {
			return name;
		}
	}

	/**
	 * Returns the ring's description.
	 * 
	 * @return String.
	 */
	public String getDesc() {
		if (isRingOfEbbin()) {
			// The Ring of Ebbin text depends only on this challenge flag and ignores blessing and
			// identification.
			if (Singletons.keyConfig.getChallenge(1073741824))
				return "Another ring to rule them all. This one is now your precious!";
			else
				return "Another ring to rule them all. This one also makes you invisible and it is now your precious!";
		}

		String desc = super.getDesc();
		// A description from the superclass takes precedence over every effect-based text below.
		if ((desc != null))
			return desc;

		if (Singletons.player.isRingKnown(effect) || isIdentified()) {
			// These five effects have separate text only when identified and blessed; every other
			// case uses Rings.getDesc.
			if (isIdentified() && isBlessed()) {
				if (effect == 128)
					return
					"Increases either block, dodge or parry modifier by 2. This effect does not stack.";
				if (effect == 4096)
					return
					"Grants a haste effect without affecting food and water consumption rates.";
				if (effect == 32768)
					return
					"May contain up to six different enchants instead of one.";
				if (effect == 262144)
					return
					"Automatically identifies wands, potions, scrolls and tomes when they " +
					"are picked up.";
				if (effect == 1048576)
					return
					"Completely ignores food and water consumption.";
			}

			return Rings.getDesc(effect);
		} else
			return
			"In addition to being signs of spousal servitude, some rings can provide incredibly " +
			"powerful effects.";
	}

	/**
	 * Returns the ring's base cost.
	 * 
	 * @return Integer.
	 */
	public int getBaseCost() {
		// A blessed ring with effect 256 costs three times the base, for example 100 becomes 300.
		if ((effect == 256) && isBlessed())
			return (3 * super.getBaseCost());
		else
			return super.getBaseCost();
	}

	/**
	 * Returns the ring effect.
	 * 
	 * @return Bitwise value.
	 */
	public int getEffect() {
		return effect;
	}

	/**
	 * Returns the ring's enchant.
	 * 
	 * @return Bitwise value.
	 */
	public int getEnchant() {
		return enchant;
	}

	/**
	 * Returns the character's strength modifier.
	 * 
	 * @return Integer.
	 */
	public int getStrength() {
		int count = 0;
		// Enchant bit 8 and a blessed effect bit 4 each add one, so the total is 0, 1 or 2.
		if ((enchant & 8) > 0)
			count++;
		if (isBlessed() && ((effect & 4) > 0))
			count++;
		return count;
	}

	/**
	 * Returns the character's agility modifier.
	 * 
	 * @return Integer.
	 */
	public int getAgility() {
		int count = 0;
		if ((enchant & 1) > 0)
			count++;
		if (isBlessed() && ((effect & 1) > 0))
			count++;
		return count;
	}

	/**
	 * Returns the character's stamina modifier.
	 * 
	 * @return Integer.
	 */
	public int getStamina() {
		int count = 0;
		if ((enchant & 4) > 0)
			count++;
		if (isBlessed() && ((effect & 8) > 0))
			count++;
		return count;
	}

	/**
	 * Returns the character's charisma modifier.
	 * 
	 * @return Integer.
	 */
	public int getCharisma() {
		int count = 0;
		if ((enchant & 2) > 0)
			count++;
		if (isBlessed() && ((effect & 0x10) > 0))
			count++;
		return count;
	}

	/**
	 * Returns the character's physical resistance modifier.
	 * 
	 * @param nonmaterial Active while <TT>NONMATERIAL</TT> effect is on.
	 * @return Integer.
	 */
	public int getPhysicalResistance(boolean nonmaterial) {
		if ((enchant & 0x8000000) > 0)
			return 1;
		return 0;
	}

	/**
	 * Returns the character's disease resistance modifier.
	 * 
	 * @param nonmaterial Active while <TT>NONMATERIAL</TT> effect is on.
	 * @return Integer.
	 */
	public int getDiseaseResistance(boolean nonmaterial) {
		int count = 0;
		// The base is 1 for effect bit 0x4000, or 2 when blessed.
		if ((effect & 0x4000) > 0) {
			if (isBlessed())
				count = 2;
			else
				count = 1;
		}

		// A blessed 0x20000 effect sets the base to 1, replacing any earlier value instead of
		// adding to it.
		if (isBlessed() && ((effect & 0x20000) > 0))
			count = 1;

		// The enchant bit adds one on top, so a blessed 0x4000 ring with enchant 0x20000 gives 3.
		if ((enchant & 0x20000) > 0)
			return (count + 1);

		return count;
	}

	/**
	 * Returns the character's poison resistance modifier.
	 * 
	 * @param nonmaterial Active while <TT>NONMATERIAL</TT> effect is on.
	 * @return Integer.
	 */
	public int getPoisonResistance(boolean nonmaterial) {
		int count = 0;
		if ((effect & 0x4000) > 0) {
			if (isBlessed())
				count = 2;
			else
				count = 1;
		}

		if (isBlessed() && ((effect & 0x20000) > 0))
			count = 1;

		if ((enchant & 0x40000) > 0)
			return (count + 1);

		return count;
	}

	/**
	 * Returns the character's fire resistance modifier.
	 * 
	 * @param nonmaterial Active while <TT>NONMATERIAL</TT> effect is on.
	 * @return Integer.
	 */
	public int getFireResistance(boolean nonmaterial) {
		int count = 0;
		// Fire, frost and shock share this base: 1 for effect bit 0x40, 2 when blessed; a blessed
		// 0x400 ring sets it to 1.
		if ((effect & 0x40) > 0) {
			if (isBlessed())
				count = 2;
			else
				count = 1;
		}

		if (isBlessed() && ((effect & 0x400) > 0))
			count = 1;

		// For example, a blessed 0x40 ring with enchant 0x80000 gives 3.
		if ((enchant & 0x80000) > 0)
			return (count + 1);

		return count;
	}

	/**
	 * Returns the character's frost resistance modifier.
	 * 
	 * @param nonmaterial Active while <TT>NONMATERIAL</TT> effect is on.
	 * @return Integer.
	 */
	public int getFrostResistance(boolean nonmaterial) {
		int count = 0;
		if ((effect & 0x40) > 0) {
			if (isBlessed())
				count = 2;
			else
				count = 1;
		}

		if (isBlessed() && ((effect & 0x400) > 0))
			count = 1;

		if ((enchant & 0x100000) > 0)
			return (count + 1);

		return count;
	}

	/**
	 * Returns the character's shock resistance modifier.
	 * 
	 * @param nonmaterial Active while <TT>NONMATERIAL</TT> effect is on.
	 * @return Integer.
	 */
	public int getShockResistance(boolean nonmaterial) {
		int count = 0;
		if ((effect & 0x40) > 0) {
			if (isBlessed())
				count = 2;
			else
				count = 1;
		}

		if (isBlessed() && ((effect & 0x400) > 0))
			count = 1;

		if ((enchant & 0x200000) > 0)
			return (count + 1);

		return count;
	}

	/**
	 * Returns the integer by which the character's maximum health adjusts.
	 * 
	 * @return Integer.
	 */
	public int getHealthMultiplier() {
		int count = 0;
		// Unlike the resistances, this effect bit counts even when the ring is not blessed.
		if ((effect & 0x200) > 0) {
			if (isBlessed())
				count = 2;
			else
				count = 1;
		}

		if ((enchant & 0x1000000) > 0)
			return (count + 1);

		return count;
	}

	/**
	 * Returns the integer by which the character's maximum energy points adjusts.
	 * 
	 * @return Integer.
	 */
	public int getEnergyModifier() {
		if ((enchant & 0x20000000) > 0)
			return 1;
		return 0;
	}

	/**
	 * Returns the integer by which the character's luck adjusts.
	 * 
	 * @return Integer.
	 */
	public int getLuckModifier() {
		if ((enchant & 0x4000000) > 0)
			return 1;
		return 0;
	}

	/**
	 * Returns the light radius generated by this ring.
	 * 
	 * @return Integer.
	 */
	public int getLightRadius() {
		int count = 0;
		// The blessed 0x80000 effect also grants the search radius below.
		if (isBlessed() && ((effect & 0x80000) > 0))
			count = 1;

		if ((enchant & 0x2000000) > 0)
			return (count + 1);

		return count;
	}

	/**
	 * Returns the search radius generated by this ring.
	 * 
	 * @return Integer.
	 */
	public int getSearchRadius() {
		// Check if blessed
		if (isBlessed() && ((effect & 0x80000) > 0))
			return 1;
		return 0;
	}

	/**
	 * Returns <TT>true</TT> if this is the Ring of Ebbin.
	 * 
	 * @return Boolean value.
	 */
	public boolean isRingOfEbbin() {
		// All four low enchant bits must be set. They are also the agility, charisma, stamina and
		// strength bits, so this ring adds one to each.
		if ((enchant & 0xf) == (0xf))
			return true;

		return false;
	}

	/////////////////////////////
	// Enchant stats
	/////////////////////////////

	/**
	 * Sets the ring effect.
	 * 
	 * @param effect Bitwise value.
	 */
	public synchronized void setEffect(int effect) {
		// Check if the ring is valid
		verifyChecksum();

		// The checksum is verified before the change and rebuilt after it, so that it covers the
		// new value.
		this.effect = effect;

		// Recreate checksum
		createChecksum();
	}

	/**
	 * Sets the ring's enchant.
	 * 
	 * @param enchant Bitwise value.
	 */
	public synchronized void setEnchant(int enchant) {
		// Check if the ring is valid
		verifyChecksum();

		this.enchant = enchant;

		// Recreate checksum
		createChecksum();
	}

	/**
	 * Sets the condition of the item as blessed.
	 * 
	 * @param blessed <TT>true</TT> or <TT>false</TT>.
	 */
	public void setBlessed(boolean blessed) {
		// Check if ring effect is unique
		if ((effect == 2) ||
			(effect == 2048) ||
			(effect == 8192) ||
			(effect == 2097152)) {

			// Blessing is ignored in both directions for these effects, so an existing blessed
			// state stays. Three of them are also the effects createRingList marks dispellable.
			return;
		}

		super.setBlessed(blessed);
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
		// Show what player knows
		if (isIdentified()) {
			// Each count here must match the rows getViewableRow returns for the same effect and
			// blessing.
			switch (effect) {
				case 32:
					return 1;
				case 64:
					return 3;
				case 128:
					return 3;
				case 512:
					return 1;
				case 2048:
					return 1;
				case 16384:
					return 2;
				case 65536:
					return 1;
			}
			// These rows exist only when blessed, in addition to the effect rows above.
			if (isBlessed()) {
				switch (effect) {
					case 1:
						return 1;
					case 4:
						return 1;
					case 8:
						return 1;
					case 16:
						return 1;
					case 1024:
						return 3;
					case 131072:
						return 2;
				}
			}
		}

		return 0;
	}

	/**
	 * Returns the text of a viewable row.
	 * 
	 * @return String, or <TT>null</TT> if there is none.
	 * @param row Index.
	 */
	public String getViewableRow(int row) {
		// Show what player knows
		if (isIdentified()) {
			switch (effect) {
				case 32:
					switch (row) {
						case 0: {
							// The first switch applies whether or not the ring is blessed;
							// blessing only raises the shown value.
							if (isBlessed())
								return "Max Parry Modifier: +2";
							else
								return "Max Parry Modifier: +1";
						}
					}
					break;
				case 64:
					switch (row) {
						case 0: {
							if (isBlessed())
								return "Fire Resistance: 2";
							else
								return "Fire Resistance: 1";
						}
						case 1: {
							if (isBlessed())
								return "Frost Resistance: 2";
							else
								return "Frost Resistance: 1";
						}
						case 2: {
							if (isBlessed())
								return "Shock Resistance: 2";
							else
								return "Shock Resistance: 1";
						}
					}
					break;
				case 128:
					switch (row) {
						case 0: {
							if (isBlessed())
								return "Max Block Modifier: +2";
							else
								return "Max Block Modifier: +1";
						}
						case 1: {
							if (isBlessed())
								return "Max Dodge Modifier: +2";
							else
								return "Max Dodge Modifier: +1";
						}
						case 2: {
							if (isBlessed())
								return "Max Parry Modifier: +2";
							else
								return "Max Parry Modifier: +1";
						}
					}
					break;
				case 512:
					switch (row) {
						case 0: {
							// With no player this row falls through to null even though
							// getViewableRowCount counts it.
							if ((Singletons.player != null))
								if (isBlessed())
									return "Increase Health: " +
										(2 * Singletons.player.getBaseHealthMultiplier());
								else
									return "Increase Health: " +
										(Singletons.player.getBaseHealthMultiplier());
							// The modifier shown is the player's base health multiplier, doubled
							// when blessed.
							break;
						}
					}
					break;
				case 2048:
					switch (row) {
						case 0:
							return "Random: Drop Melee Weapon";
					}
					break;
				case 16384:
					switch (row) {
						case 0: {
							if (isBlessed())
								return "Disease Resistance: 2";
							else
								return "Disease Resistance: 1";
						}
						case 1: {
							if (isBlessed())
								return "Poison Resistance: 2";
							else
								return "Poison Resistance: 1";
						}
					}
					break;
				case 65536:
					switch (row) {
						case 0: {
							if (isBlessed())
								return "Regeneration: 2";
							else
								return "Regeneration: 1";
						}
					}
					break;
			}

			if (isBlessed()) {
				switch (effect) {
					// These single-row effects return the same text for any row index.
					case 1:
						return "+1 Agility";
					case 4:
						return "+1 Strength";
					case 8:
						return "+1 Stamina";
					case 16:
						return "+1 Charisma";
					case 1024:
						switch (row) {
							case 0: {
								return "Fire Resistance: 1";
							}
							case 1: {
								return "Frost Resistance: 1";
							}
							// Every row index from 2 up returns the shock row.
							default: {
								return "Shock Resistance: 1";
							}
						}
					case 131072:
						switch (row) {
							case 0: {
								return "Disease Resistance: 1";
							}
							default: {
								return "Poison Resistance: 1";
							}
						}
				}
			}
		}

		return null;
	}

	/////////////////////////////
	// Static methods
	/////////////////////////////

	/**
	 * Reads the list of rings from data/rings.xml, creating and saving it if missing.
	 * 
	 * @return XML tree.
	 */
	public static XMLTree createRingList() {
		// Read the list of rings
		XMLTree tree = Singletons.readData("data/rings.xml");

		// An existing data file always wins, so changes to the defaults below apply only when it
		// is missing.
		if (tree != null)
			return tree;

		// Create an empty tree
		XMLTree list = new XMLTree("<list name=\"Ring list\" " +
			"probability=\"1\"/>");

		for (int i = 0; i < Rings.ENTRIES; i++) {
			// The effect for entry i is taken from BitDefines.BITS, so each list entry gets its
			// own effect value.
			int effect = BitDefines.BITS[i];

			// Create new ring
			Ring ring = new Ring();
			// setEffect must run before the Rings lookups, since they are keyed by the same value.
			ring.setEffect(effect);
			ring.setName(Rings.getName(effect));
			ring.setProbability(Rings.getProbability(effect));
			ring.setBaseCost(Rings.getBaseCost(effect));

			// Set pickupable properties
			ring.setProperties(Item.WEARABLE);
			ring.setSize(1, 1);

			// Set dispellable if necessary
			if ((effect == 2048) ||
				(effect == 8192) ||
				(effect == 2097152)) {
				// Dispellable is stored on the ring and written out through toXMLTree.
				ring.setDispellable(true);
			}

			// Add to item list
			list.getRoot().addChild(ring.toXMLTree().getRoot());
		}

		// Save item list
		Singletons.writeData("data/rings.xml", list);

		// Return tree
		return list;
	}

}
