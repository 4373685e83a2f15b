/*
 * Models a wearable armour or helmet item: it holds physical and chromatic resistance, dodge, cast
 * and weight modifiers, an image index and an enchant bit field on top of the state kept by Item.
 * Values move to and from XML attributes through toXMLTree and fromXMLNode, using the same
 * attribute names both ways. Display names, descriptions and stat rows are derived on demand from
 * the property flags, the enchant bits and the current player's base colour. Each setter checks
 * the checksum before changing a field and rebuilds it afterwards. createArmourList supplies the
 * item catalogue, loading it from a data file or building it and writing it out.
 */
package libs.epixx.rogue.equipment;

import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**<p>An Armour item.</p>
* @see libs.epixx.rogue.equipment.Item
* @see libs.epixx.rogue.equipment.Enchantable
*/
public class Armour extends Item implements Enchantable {
/**
 * Property flags read and written through getProperty and setProperty; ARMOUR and HELMET decide
 * which slot the resistance getters answer for, and SHIRT switches naming and the stat view.
 * createArmourList combines them with WEARABLE by addition, which gives the same result as a
 * bitwise OR only while the flags share no bits.
 */
public static final int ARMOUR = BitDefines.BITS[25];
public static final int HELMET = BitDefines.BITS[26];
public static final int CLOSED = BitDefines.BITS[27];
public static final int SHIRT = BitDefines.BITS[28];

/**
 * Colour codes matched against player.getBaseColor() in getName; any other value matches no case,
 * and the name gets no colour word.
 */
public static final int BLACK_SHIRT = 0;
public static final int RED_SHIRT = 1;
public static final int GREEN_SHIRT = 2;
public static final int BLUE_SHIRT = 3;
public static final int ORANGE_SHIRT = 4;
public static final int YELLOW_SHIRT = 5;
public static final int PINK_SHIRT = 6;
public static final int WHITE_SHIRT = 7;

/**
 * Physical resistance; chromatic below is the shared base for the disease, poison, fire, frost and
 * shock resistances, and enchant is a bit field that each stat getter tests with its own mask.
 */
private int resistance;
private int chromatic;
private int maxDodgeMod;
private int maxCastMod;
private int weightMod;
private int imageIndex;
private int enchant;

/**
 * Sets only the item type tag; the fields of this class stay zero until setters run, which is how
 * createArmourList builds its entries.
 */
public Armour() {
	super("armour");
}

public Armour(Armour armour) {
	// Item's copy runs first, then all seven fields of this class are copied; this constructor
	// does not call initialize, and duplicate calls it on the copy.
	super(armour);
	
	this.resistance = armour.resistance;
	this.chromatic = armour.chromatic;
	this.maxDodgeMod = armour.maxDodgeMod;
	this.maxCastMod = armour.maxCastMod;
	this.weightMod = armour.weightMod;
	
	this.imageIndex = armour.imageIndex;
	this.enchant = armour.enchant;
}

/**
* Construct an Armour based on data from an XMLNode.
* @see libs.epixx.xml.XMLNode
*/
public Armour(XMLNode node) {
	super("armour");
	// Loading comes before initialize, so initialize works on the values read from the node.
	fromXMLNode(node);
	initialize();
}

public Item duplicate() {
	// Copies through the copy constructor and then initializes the copy, as the XML constructor
	// does after loading.
	Armour armour = new Armour(this);
	armour.initialize();
	return armour;
}

/**
* Create a representation of an Armour in a tree like structure. 
* @see libs.epixx.xml.XMLTree
*/
public XMLTree toXMLTree() {
	// Starts from Item's tree and adds each field as a decimal string attribute on the root; the
	// names match those read in fromXMLNode, so a tree written here loads back into the same
	// values.
	XMLTree tree = super.toXMLTree();
	tree.getRoot().addAttribute("resistance",""+resistance);
	tree.getRoot().addAttribute("chromatic",""+chromatic);
	tree.getRoot().addAttribute("resistance",""+resistance);
	tree.getRoot().addAttribute("maxdodgemod",""+maxDodgeMod);
	tree.getRoot().addAttribute("maxcastmod",""+maxCastMod);
	tree.getRoot().addAttribute("weightmod",""+weightMod);

	tree.getRoot().addAttribute("imageindex",""+imageIndex);
	
	tree.getRoot().addAttribute("enchant",""+enchant);
	return tree;
}

/**
* Interpret data for an Armour from an XMLNode. 
* @see libs.epixx.xml.XMLNode
*/
public void fromXMLNode(XMLNode node) {
	// Item's fields load first; a null node leaves the fields of this class untouched.
	super.fromXMLNode(node);
	if (node!=null) {
		// A missing attribute keeps the field's current value, which is zero on a freshly built
		// object.
		if (node.getAttribute("resistance")!=null) resistance = node.getIntAttribute("resistance");
		if (node.getAttribute("chromatic")!=null) chromatic = node.getIntAttribute("chromatic");
		if (node.getAttribute("maxdodgemod")!=null) maxDodgeMod = node.getIntAttribute("maxdodgemod");
		if (node.getAttribute("maxcastmod")!=null) maxCastMod = node.getIntAttribute("maxcastmod");
		if (node.getAttribute("weightmod")!=null) weightMod = node.getIntAttribute("weightmod");

		if (node.getAttribute("imageindex")!=null) imageIndex = node.getIntAttribute("imageindex");
		
		if (node.getAttribute("enchant")!=null) enchant = node.getIntAttribute("enchant");
	}
}

public boolean isBlessed() {
	// Shirts count as blessed whenever the key configuration reports heirloom 256 as set; all
	// other items use Item's rule.
	if (isShirt() && Singletons.keyConfig.getHeirloom(256)) return true;
	return super.isBlessed();
}

/**
 * Only a positive value counts, so an enchant word with the top bit set, such as 0x80000000, is
 * negative and reads as not enchanted.
 */
public boolean isEnchanted() { return enchant>0; }

public boolean isArmour() { return getProperty(ARMOUR); }
public boolean isHelmet() { return getProperty(HELMET); }
public boolean isClosed() { return getProperty(CLOSED); }
public boolean isShirt() { return getProperty(SHIRT); }

/**
 * Builds the name in stages: colour word for shirts, then enchant affixes, then one status prefix,
 * with the early returns deciding which prefix wins. Example: an identified, enchanted, blessed,
 * damaged shirt for a player with base colour 1 becomes "Blessed Red <name><suffix>", and "Worn"
 * is never added because the blessed return comes first.
 */
public String getName() {
	String name = super.getName();
	if (isShirt()) {
		// With no player present, shirts get no colour word.
		Player player = Singletons.player;
		if (player!=null) {
			switch (player.getBaseColor()) {
				case BLACK_SHIRT:
				name = "Black "+name;
				break;
				
				case RED_SHIRT:
				name = "Red "+name;
				break;
				
				case GREEN_SHIRT:
				name = "Green "+name;
				break;
				
				case BLUE_SHIRT:
				name = "Blue "+name;
				break;
				
				case ORANGE_SHIRT:
				name = "Orange "+name;
				break;
				
				case YELLOW_SHIRT:
				name = "Yellow "+name;
				break;
				
				case PINK_SHIRT:
				name = "Pink "+name;
				break;
				
				case WHITE_SHIRT:
				name = "White "+name;
				break;
			}
		}
	}
	if (isIdentified()) {
		if (isEnchanted()) {
			// An enchant value holding two enchants gets both a prefix and an armour suffix; any
			// other count gets the suffix only.
			if (Enchants.getEnchantCount(enchant)==2) name = Enchants.getItemPrefix(enchant)+name+Enchants.getArmourSuffix(enchant);
			else name += Enchants.getArmourSuffix(enchant);
		}
		if (isBlessed()) return "Blessed "+name;
		if (isCursed()) return "Cursed "+name;
	} else if (isInspected()) {
		if (isCursed()) return "Cursed "+name;
	}
	// Reached only when no status prefix returned earlier.
	if (isDamaged()) return "Worn "+name;
	return name;
}

public String getDesc() {
	// A description from Item takes precedence; otherwise a fixed note is chosen by the HELMET
	// flag.
	String desc = super.getDesc();
	if (desc!=null) return desc;
	if (isHelmet()) return "Note that wearing a helmet may hinder spellcasting, dodging, climbing and or jumping.";
	return "Note that wearing an armour may hinder spellcasting, dodging, climbing and or jumping.";
}

public int getMaxDodgeModifier() { return maxDodgeMod; }
public int getMaxCastModifier() { return maxCastMod; }
public int getWeightModifier() { return weightMod; }

public int getImageIndex() { return imageIndex; }

public int getEnchant() { return enchant; }
/**
 * Each attribute bonus is 1 when its bit is set and 0 otherwise. Example: enchant 0x9 has bits 0x8
 * and 0x1 set, giving strength 1 and agility 1.
 */
public int getStrength() { if ((enchant&0x8)>0) return 1; return 0; }
public int getAgility() { if ((enchant&0x1)>0) return 1; return 0; }
public int getStamina() { if ((enchant&0x4)>0) return 1; return 0; }
public int getCharisma() { if ((enchant&0x2)>0) return 1; return 0; }
/**
 * The helmet argument selects the slot being summed; an item not flagged for that slot returns 0,
 * so a helmet adds nothing when body armour is asked for. Example: resistance 3 with bit 0x8000000
 * set gives 5.
 */
public int getPhysicalResistance(boolean helmet) {
	if ((helmet && getProperty(HELMET)) || (!helmet && getProperty(ARMOUR))) {
		if ((enchant&0x8000000)>0) return resistance+2;
		return resistance;
	}
	return 0;
}
/**
 * All elemental resistances share chromatic, and each adds 2 when its own enchant bit is set.
 * Example: chromatic 2 with only 0x80000 set gives fire 4 and disease, poison, frost and shock 2.
 */
public int getDiseaseResistance(boolean helmet) {
	if ((helmet && getProperty(HELMET)) || (!helmet && getProperty(ARMOUR))) {
		if ((enchant&0x20000)>0) return chromatic+2;
		return chromatic;
	}
	return 0;
}
public int getPoisonResistance(boolean helmet) {
	if ((helmet && getProperty(HELMET)) || (!helmet && getProperty(ARMOUR))) {
		if ((enchant&0x40000)>0) return chromatic+2;
		return chromatic;
	}
	return 0;
}
public int getFireResistance(boolean helmet) {
	if ((helmet && getProperty(HELMET)) || (!helmet && getProperty(ARMOUR))) {
		if ((enchant&0x80000)>0) return chromatic+2;
		return chromatic;
	}
	return 0;
}
public int getFrostResistance(boolean helmet) {
	if ((helmet && getProperty(HELMET)) || (!helmet && getProperty(ARMOUR))) {
		if ((enchant&0x100000)>0) return chromatic+2;
		return chromatic;
	}
	return 0;
}
public int getShockResistance(boolean helmet) {
	if ((helmet && getProperty(HELMET)) || (!helmet && getProperty(ARMOUR))) {
		if ((enchant&0x200000)>0) return chromatic+2;
		return chromatic;
	}
	return 0;
}
/**
 * One-point modifiers, each tied to a single enchant bit.
 */
public int getHealthMultiplier() { if ((enchant&0x1000000)>0) return 1; return 0; }
public int getEnergyModifier() { if ((enchant&0x20000000)>0) return 1; return 0; }
public int getLuckModifier() { if ((enchant&0x4000000)>0) return 1; return 0; }
public int getLightRadius() { if ((enchant&0x2000000)>0) return 1; return 0; }
/**
 * Armour never contributes a search radius.
 */
public int getSearchRadius() { return 0; }

/**
 * Flag setters go straight to the property bits of Item, with no checksum calls of their own here.
 */
public void setArmour(boolean armour) { setProperty(ARMOUR,armour); }
public void setHelmet(boolean helmet) { setProperty(HELMET,helmet); }
public void setClosed(boolean closed) { setProperty(CLOSED,closed); }
public void setShirt(boolean shirt) { setProperty(SHIRT,shirt); }

/**
 * Checksum is checked before the write and rebuilt after it, inside the object lock, so the stored
 * checksum covers the new value.
 */
public synchronized void setPhysicalResistance(int resistance) { verifyChecksum(); this.resistance = resistance; createChecksum(); }
public synchronized void setChromaticResistance(int chromatic) { verifyChecksum(); this.chromatic = chromatic; createChecksum(); }

/**
 * Negative values are ignored and the previous value is kept, but the checksum is still rebuilt.
 */
public synchronized void setMaxDodgeModifier(int maxDodgeMod) { verifyChecksum(); if (maxDodgeMod>=0) this.maxDodgeMod = maxDodgeMod; createChecksum(); }
public synchronized void setMaxCastModifier(int maxCastMod) { verifyChecksum(); if (maxCastMod>=0) this.maxCastMod = maxCastMod; createChecksum(); }
public synchronized void setWeightModifier(int weightMod) { verifyChecksum(); if (weightMod>=0) this.weightMod = weightMod; createChecksum(); }

public synchronized void setImageIndex(int imageIndex) { verifyChecksum(); this.imageIndex = imageIndex; createChecksum(); }

public synchronized void setEnchant(int enchant) { verifyChecksum(); this.enchant = enchant; createChecksum(); }

/**
 * Must agree with the switch in getViewableRow. Shirts show 2 rows; other items show 4, plus a
 * weight row only when weightMod is non-zero.
 */
public int getViewableRowCount() {
	if (isShirt()) return 2;
	if (weightMod!=0) return 5;
	return 4;
}

/**
 * Rows outside the range counted by getViewableRowCount fall through to null.
 */
public String getViewableRow(int row) {
	if (isShirt()) {
		switch (row) {
			case 0:
				return "Max Dodge Modifier: "+maxDodgeMod;
				
			case 1:
				return "Max Cast Modifier: "+maxCastMod;
		}
	} else {
		switch (row) {
			case 0:
				return "Physical Resistance: "+resistance;
				
			case 1:
				return "Chromatic Resistance: "+chromatic;
				
			case 2:
				return "Max Dodge Modifier: "+maxDodgeMod;
				
			case 3:
				return "Max Cast Modifier: "+maxCastMod;
				
			case 4:
				// A positive weight modifier is shown with a minus sign. Example: weightMod 2
				// prints "Weight Modifier: -2", while 0 prints "Weight Modifier: 0".
				if (weightMod>0) return "Weight Modifier: -"+weightMod;
				return "Weight Modifier: "+weightMod;
		}
	}
	return null;
}

/**
 * Returns the list from data/armours.xml when it can be read; otherwise it builds fourteen entries
 * (six body armours, then eight caps and helms), writes them to that path and returns them.
 */
public static XMLTree createArmourList() {
	XMLTree list = Singletons.readData("data/armours.xml");
	if (list!=null) return list;
	// The root list element carries a probability attribute of 16 alongside the per-item
	// probabilities set below.
	list = new XMLTree("<list name=\"Armour list\" probability=\"16\"/>");
	
	Armour paddedArmour = new Armour();
	paddedArmour.setName("Padded Armour");
	paddedArmour.setLargeImagePath("armours/paddedArmour.png");
	paddedArmour.setSmallImagePath("armours/thumbs/paddedArmour.png");
	
	paddedArmour.setProbability(10);
	paddedArmour.setSize(2,2);
	// Each entry is serialized with toXMLTree only after all of its setters have run, so the added
	// node holds the final values.
	paddedArmour.setProperties(WEARABLE+ARMOUR);
	paddedArmour.setBaseCost(25);
	
	paddedArmour.setPhysicalResistance(1);
	paddedArmour.setChromaticResistance(1);
	
	paddedArmour.setMaxDodgeModifier(4);
	paddedArmour.setMaxCastModifier(4);
	
	// A weight modifier of 0 leaves body armour at four stat rows; studded, chain and plate armour
	// set 1 to 3 and gain a fifth row.
	paddedArmour.setWeightModifier(0);
	
	paddedArmour.setImageIndex(115);
	list.getRoot().addChild(paddedArmour.toXMLTree().getRoot());
	
	Armour leatherArmour = new Armour();
	leatherArmour.setName("Leather Armour");
	leatherArmour.setLargeImagePath("armours/leatherArmour.png");
	leatherArmour.setSmallImagePath("armours/thumbs/leatherArmour.png");
	
	leatherArmour.setProbability(8);
	leatherArmour.setSize(2,2);
	leatherArmour.setProperties(WEARABLE+ARMOUR);
	leatherArmour.setBaseCost(50);
	
	leatherArmour.setPhysicalResistance(2);
	leatherArmour.setChromaticResistance(1);
	
	leatherArmour.setMaxDodgeModifier(3);
	leatherArmour.setMaxCastModifier(3);
	
	leatherArmour.setWeightModifier(0);
	
	leatherArmour.setImageIndex(116);
	list.getRoot().addChild(leatherArmour.toXMLTree().getRoot());
	
	Armour studdedArmour = new Armour();
	studdedArmour.setName("Studded Armour");
	studdedArmour.setLargeImagePath("armours/studdedArmour.png");
	studdedArmour.setSmallImagePath("armours/thumbs/studdedArmour.png");
	
	studdedArmour.setProbability(6);
	studdedArmour.setSize(2,2);
	studdedArmour.setProperties(WEARABLE+ARMOUR);
	studdedArmour.setBaseCost(100);
	
	studdedArmour.setPhysicalResistance(3);
	studdedArmour.setChromaticResistance(2);
	
	studdedArmour.setMaxDodgeModifier(2);
	studdedArmour.setMaxCastModifier(2);
	
	studdedArmour.setWeightModifier(1);
	
	studdedArmour.setImageIndex(117);
	list.getRoot().addChild(studdedArmour.toXMLTree().getRoot());
	
	Armour chainArmour = new Armour();
	chainArmour.setName("Chain Armour");
	chainArmour.setLargeImagePath("armours/chainArmour.png");
	chainArmour.setSmallImagePath("armours/thumbs/chainArmour.png");
	
	chainArmour.setProbability(4);
	chainArmour.setSize(2,3);
	chainArmour.setProperties(WEARABLE+ARMOUR);
	chainArmour.setBaseCost(150);
	
	chainArmour.setPhysicalResistance(4);
	chainArmour.setChromaticResistance(2);
	
	chainArmour.setMaxDodgeModifier(1);
	chainArmour.setMaxCastModifier(1);
	
	chainArmour.setWeightModifier(2);
	
	chainArmour.setImageIndex(118);
	list.getRoot().addChild(chainArmour.toXMLTree().getRoot());
	
	Armour plateArmour = new Armour();
	plateArmour.setName("Plate Armour");
	plateArmour.setLargeImagePath("armours/plateArmour.png");
	plateArmour.setSmallImagePath("armours/thumbs/plateArmour.png");
	
	plateArmour.setProbability(2);
	plateArmour.setSize(2,3);
	plateArmour.setProperties(WEARABLE+ARMOUR);
	plateArmour.setBaseCost(200);
	
	plateArmour.setPhysicalResistance(5);
	plateArmour.setChromaticResistance(2);
	
	plateArmour.setMaxDodgeModifier(0);
	plateArmour.setMaxCastModifier(0);
	
	plateArmour.setWeightModifier(3);
	
	plateArmour.setImageIndex(119);
	list.getRoot().addChild(plateArmour.toXMLTree().getRoot());
	
	// No setProbability call is made for the royal entries, so they carry the probability that a
	// fresh object holds; they reuse the plate image paths and image index.
	Armour royalArmour = new Armour();
	royalArmour.setName("Royal Armour");
	royalArmour.setLargeImagePath("armours/plateArmour.png");
	royalArmour.setSmallImagePath("armours/thumbs/plateArmour.png");
	
	royalArmour.setSize(2,3);
	royalArmour.setProperties(WEARABLE+ARMOUR);
	royalArmour.setBaseCost(1000);
	
	royalArmour.setPhysicalResistance(5);
	royalArmour.setChromaticResistance(3);
	
	royalArmour.setMaxDodgeModifier(3);
	royalArmour.setMaxCastModifier(3);
	
	royalArmour.setImageIndex(119);
	list.getRoot().addChild(royalArmour.toXMLTree().getRoot());
	
	// Caps and helms make no setWeightModifier call, so weightMod stays 0 and they show four stat
	// rows.
	Armour leatherCap = new Armour();
	leatherCap.setName("Leather Cap");
	leatherCap.setLargeImagePath("helmets/leatherCap.png");
	leatherCap.setSmallImagePath("helmets/thumbs/leatherCap.png");
	
	leatherCap.setProbability(10);
	leatherCap.setSize(2,1);
	leatherCap.setProperties(WEARABLE+HELMET);
	leatherCap.setBaseCost(20);
	
	leatherCap.setPhysicalResistance(1);
	leatherCap.setChromaticResistance(1);
	
	leatherCap.setMaxDodgeModifier(4);
	leatherCap.setMaxCastModifier(4);
	
	leatherCap.setImageIndex(121);
	list.getRoot().addChild(leatherCap.toXMLTree().getRoot());
	
	Armour studdedCap = new Armour();
	studdedCap.setName("Studded Cap");
	studdedCap.setLargeImagePath("helmets/studdedCap.png");
	studdedCap.setSmallImagePath("helmets/thumbs/studdedCap.png");
	
	studdedCap.setProbability(8);
	studdedCap.setSize(2,1);
	studdedCap.setProperties(WEARABLE+HELMET);
	studdedCap.setBaseCost(40);
	
	studdedCap.setPhysicalResistance(2);
	studdedCap.setChromaticResistance(1);
	
	studdedCap.setMaxDodgeModifier(3);
	studdedCap.setMaxCastModifier(3);
	
	studdedCap.setImageIndex(122);
	list.getRoot().addChild(studdedCap.toXMLTree().getRoot());
	
	Armour plateCap = new Armour();
	plateCap.setName("Plate Cap");
	plateCap.setLargeImagePath("helmets/plateCap.png");
	plateCap.setSmallImagePath("helmets/thumbs/plateCap.png");
	
	plateCap.setProbability(6);
	plateCap.setSize(2,1);
	plateCap.setProperties(WEARABLE+HELMET);
	plateCap.setBaseCost(60);
	
	plateCap.setPhysicalResistance(3);
	plateCap.setChromaticResistance(1);
	
	plateCap.setMaxDodgeModifier(2);
	plateCap.setMaxCastModifier(3);
	
	plateCap.setImageIndex(123);
	list.getRoot().addChild(plateCap.toXMLTree().getRoot());
	
	Armour leatherHelm = new Armour();
	leatherHelm.setName("Leather Helm");
	leatherHelm.setLargeImagePath("helmets/leatherHelm.png");
	leatherHelm.setSmallImagePath("helmets/thumbs/leatherHelm.png");
	
	leatherHelm.setProbability(8);
	leatherHelm.setSize(2,2);
	// Helms add CLOSED to WEARABLE and HELMET, while caps carry only WEARABLE and HELMET.
	leatherHelm.setProperties(WEARABLE+HELMET+CLOSED);
	leatherHelm.setBaseCost(40);
	
	leatherHelm.setPhysicalResistance(2);
	leatherHelm.setChromaticResistance(1);
	
	leatherHelm.setMaxDodgeModifier(3);
	leatherHelm.setMaxCastModifier(2);
	
	leatherHelm.setImageIndex(124);
	list.getRoot().addChild(leatherHelm.toXMLTree().getRoot());
	
	Armour studdedHelm = new Armour();
	studdedHelm.setName("Studded Helm");
	studdedHelm.setLargeImagePath("helmets/studdedHelm.png");
	studdedHelm.setSmallImagePath("helmets/thumbs/studdedHelm.png");
	
	studdedHelm.setProbability(6);
	studdedHelm.setSize(2,2);
	studdedHelm.setProperties(WEARABLE+HELMET+CLOSED);
	studdedHelm.setBaseCost(70);
	
	studdedHelm.setPhysicalResistance(3);
	studdedHelm.setChromaticResistance(2);
	
	studdedHelm.setMaxDodgeModifier(2);
	studdedHelm.setMaxCastModifier(2);
	
	studdedHelm.setImageIndex(125);
	list.getRoot().addChild(studdedHelm.toXMLTree().getRoot());
	
	Armour chainHelm = new Armour();
	chainHelm.setName("Chain Helm");
	chainHelm.setLargeImagePath("helmets/chainHelm.png");
	chainHelm.setSmallImagePath("helmets/thumbs/chainHelm.png");
	
	chainHelm.setProbability(4);
	chainHelm.setSize(2,2);
	chainHelm.setProperties(WEARABLE+HELMET+CLOSED);
	chainHelm.setBaseCost(100);
	
	chainHelm.setPhysicalResistance(4);
	chainHelm.setChromaticResistance(2);
	
	chainHelm.setMaxDodgeModifier(1);
	chainHelm.setMaxCastModifier(1);
	
	chainHelm.setImageIndex(126);
	list.getRoot().addChild(chainHelm.toXMLTree().getRoot());
	
	Armour plateHelm = new Armour();
	plateHelm.setName("Plate Helm");
	plateHelm.setLargeImagePath("helmets/plateHelm.png");
	plateHelm.setSmallImagePath("helmets/thumbs/plateHelm.png");
	
	plateHelm.setProbability(2);
	plateHelm.setSize(2,2);
	plateHelm.setProperties(WEARABLE+HELMET+CLOSED);
	plateHelm.setBaseCost(150);
	
	plateHelm.setPhysicalResistance(5);
	plateHelm.setChromaticResistance(2);
	
	plateHelm.setMaxDodgeModifier(0);
	plateHelm.setMaxCastModifier(0);
	
	plateHelm.setImageIndex(127);
	list.getRoot().addChild(plateHelm.toXMLTree().getRoot());
	
	Armour royalHelm = new Armour();
	royalHelm.setName("Royal Helm");
	royalHelm.setLargeImagePath("helmets/plateHelm.png");
	royalHelm.setSmallImagePath("helmets/thumbs/plateHelm.png");
	
	royalHelm.setSize(2,2);
	royalHelm.setProperties(WEARABLE+HELMET+CLOSED);
	royalHelm.setBaseCost(150);
	
	royalHelm.setPhysicalResistance(5);
	royalHelm.setChromaticResistance(3);
	
	royalHelm.setMaxDodgeModifier(3);
	royalHelm.setMaxCastModifier(3);
	
	royalHelm.setImageIndex(127);
	list.getRoot().addChild(royalHelm.toXMLTree().getRoot());
	
	// The built list is written to the same path that the start of this method reads.
	Singletons.writeData("data/armours.xml",list);
	return list;
}
}
