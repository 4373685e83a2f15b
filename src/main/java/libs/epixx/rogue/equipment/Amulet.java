/*
 * Models a wearable amulet whose behaviour comes from two integer bit masks: an effect mask that
 * picks its kind, and an enchant mask whose set bits each add one point to one attribute,
 * resistance or modifier. Amulets are built empty, copied, or read from an XML node and then
 * initialized, and toXMLTree writes the three fields back as attributes on the base item's tree.
 * Naming and description depend on the player in Singletons knowing the effect, and on the base
 * item's identified, inspected, blessed and cursed state. createAmuletList builds a catalogue with
 * one amulet per effect bit and caches it in a data file.
 */
package libs.epixx.rogue.equipment;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Amulet extends Item implements Enchantable {
    // Effect and enchant are bit masks; each enchant bit adds one point
    // to the matching attribute or resistance.
    private int effect, enchant, cooldown;
    public Amulet() { super( "amulet" ); }

    /**
     * Copies the three fields after the base copy; duplicate then runs initialize on the new
     * amulet.
     */
    public Amulet( Amulet a ) {
	super( a );
	effect = a.effect;
	enchant = a.enchant;
	cooldown = a.cooldown;
    }

    /**
     * initialize runs only after every attribute has been loaded.
     */
    public Amulet( XMLNode node ) {
	super( "amulet" );
	fromXMLNode( node );
	initialize();
    }

    public Item duplicate() { 
	Amulet a = new Amulet( this );
	a.initialize();
	return a;
    }

    public XMLTree toXMLTree() {
	XMLTree tree = super.toXMLTree();
	tree.getRoot().addAttribute( "effect", effect+"" );
	tree.getRoot().addAttribute( "enchant", enchant+"" );
	tree.getRoot().addAttribute( "cooldown", cooldown+"" );
	return tree;
    }

    /**
     * Attributes missing from the node leave the current field values unchanged, and a null node
     * only reaches the base class.
     */
    public void fromXMLNode( XMLNode node ) {
	super.fromXMLNode( node );
	if ( node != null ) {
	    if ( node.getAttribute("effect") != null ) effect = node.getIntAttribute("effect");
	    if ( node.getAttribute("enchant") != null ) enchant = node.getIntAttribute("enchant");
	    if ( node.getAttribute("cooldown") != null ) cooldown = node.getIntAttribute("cooldown");
	}
    }

    public boolean isEnchanted() { return enchant > 0; }

    /**
     * A tradable amulet whose effect the player does not know gets a " (?)" suffix, so an
     * identified, blessed, unknown "X" reads "Blessed X (?)". An inspected cursed amulet with an
     * unknown effect reads "Cursed Amulet", and any other unknown one just "Amulet".
     */
    public String getName() {
	String nameof = super.getName();
	if ( isTradable() && Singletons.player != null && (!Singletons.player.isAmuletKnown(effect)) ) nameof+= " (?)";
	if ( isIdentified() ) return isBlessed() ? "Blessed "+nameof : (isCursed() ? "Cursed "+nameof : nameof);
	else if ( isInspected() ) {
	    if ( isCursed() ) {
		if ( Singletons.player != null && Singletons.player.isAmuletKnown(effect) ) return "Cursed "+nameof;
		else return "Cursed Amulet";
	    }
	}
	if ( Singletons.player != null && Singletons.player.isAmuletKnown(effect) ) return nameof;
	return "Amulet";	
    }

    /**
     * A description from the base item wins. Blessed, identified amulets with effect 256 or 1024
     * get their own text, and every other known or identified case falls through to the Amulets
     * table.
     */
    public String getDesc() {
	String desc = super.getDesc();
	if ( desc != null ) return desc;
	else if ( !Singletons.player.isAmuletKnown(effect) && !isIdentified() ) return "Primarily used by people who have strangulation fantasies, but they do occasionally work for others too.";
	else if ( isIdentified() && isBlessed() ) {
	    // Blessed versions of these effects get their own descriptions.
	    if ( effect == 256 ) return "Grants one free action and immunity against slow effects.";
	    else if ( effect == 1024 ) return "Ethereal: Halves physical, poison and disease damage taken.";
	}
	return Amulets.getDesc( effect );
    }

    public int getEffect() { return effect; }
    public int getEnchant() { return enchant; }
    public int getCooldown() { return cooldown; }

    /**
     * Each getter tests one enchant bit and returns 0 or 1, so enchant 9 (8 plus 1) gives strength
     * 1 and agility 1.
     */
    public int getStrength() { return ((enchant & 8) > 0) ? 1 : 0; }
    public int getAgility() { return ((enchant & 1) > 0) ? 1 : 0; }
    public int getStamina() { return ((enchant & 4) > 0) ? 1 : 0; }
    public int getCharisma() { return ((enchant & 2) > 0) ? 1 : 0; } 

    /**
     * Effect bit 32768 gives a base of 1, or 2 when blessed, and the matching enchant bit adds
     * one, so a blessed amulet with both reaches 3. The real flag is not read.
     */
    public int getPhysicalResistance( boolean real ) {
	int resists = 0;
	if ( ((effect & 32768) > 0) ) {
	    if ( isBlessed() ) resists = 2;
	    else resists = 1;
	}
	if ( ((enchant & 134217728) > 0) ) resists++;
	return resists;
    }

    public int getDiseaseResistance( boolean real ) {
	int resists = 0;
	if ( ((effect & 32768) > 0) ) {
	    if ( isBlessed() ) resists = 2;
	    else resists = 1;
	}
	if ( ((enchant & 131072) > 0) ) resists++;
	return resists;
    }

    public int getPoisonResistance( boolean real ) {
	int resists = 0;
	if ( ((effect & 32768) > 0) ) {
	    if ( isBlessed() ) resists = 2;
	    else resists = 1;
	}
	if ( ((enchant & 262144) > 0) ) resists++;
	return resists;
    }

    /**
     * Effect 128 replaces rather than adds to the 32768 base, so an unblessed amulet with effect
     * 128 and enchant bit 524288 gives 5 + 1 = 6.
     */
    public int getFireResistance( boolean real ) { 
	int resists = 0;
	if ( ((effect & 32768) > 0) ) {
	    if ( isBlessed() ) resists = 2;
	    else resists = 1;
	}
	if ( ((effect & 128) > 0) ) {
	    if ( isBlessed() ) resists = 8;
	    else resists = 5;
	}
	if ( ((enchant & 524288) > 0) ) resists++;
	return resists;
    }

    public int getFrostResistance( boolean real ) {
	int resists = 0;
	if ( ((effect & 32768) > 0) ) {
	    if ( isBlessed() ) resists = 2; 
	    else resists = 1;
	}
	if ( ((effect & 512) > 0) ) {
	    if ( isBlessed() ) resists = 8;
	    else resists = 5;
	}
	if ( ((enchant & 1048576) > 0) ) resists++;
	return resists;
    }

    public int getShockResistance( boolean real ) {
	int resists = 0;
	if ( ((effect & 32768) > 0) ) {
	    if ( isBlessed() ) resists = 2;
	    else resists = 1;
	}
	if ( ((effect & 262144) > 0) ) {
	    if ( isBlessed() ) resists = 8;
	    else resists = 5;
	}
	if ( ((enchant & 2097152) > 0) ) resists++;
	return resists;
    }

    public int getHealthMultiplier() { return ((enchant & 16777216) > 0) ? 1 : 0; }

    public int getEnergyModifier() { return ((enchant & 536870912) > 0) ? 1 : 0; }

    public int getLuckModifier() { return ((enchant & 67108864) > 0) ? 1 : 0; }

    public int getLightRadius() { return ((enchant & 33554432) > 0) ? 1 : 0; }

    public int getSearchRadius() { return 0; }
 
    /**
     * The checksum is checked against the old state before the change and rebuilt afterwards, and
     * synchronized keeps these steps from interleaving with another setter on the same amulet.
     */
    public synchronized void setEffect( int e ) {
	verifyChecksum();
	effect = e;
	createChecksum();
    }

    public synchronized void setEnchant( int e ) {
	verifyChecksum();
	enchant = e;
	createChecksum();
    }

    public synchronized void setCooldown( int c ) {
	verifyChecksum();
	// Negative values clamp to 0.
	if ( c >= 0 ) cooldown = c;
	else cooldown = 0;
	createChecksum();  
    }

    /**
     * Reads the current effect, so call it after setEffect.
     */
    public void setBaseCooldown() {
	setCooldown( Amulets.getBaseCooldown( effect ) );
    }

    /**
     * For these six effects a blessing request is ignored and the blessed state stays as it was.
     */
    public void setBlessed( boolean blessed ) {
	if ( effect != 2 && effect != 64 && 
	    effect != 16384 && effect != 131072 && 
	    effect != 524288 && effect != 2097152 ) {
	    super.setBlessed( blessed );
	}
    }

    /**
     * Must match getViewableRow: one row for a positive cooldown, plus one for an identified
     * amulet with one of the four resistance effects.
     */
    public int getViewableRowCount() { 
        int rows = 0;
	if ( cooldown > 0 ) rows = 1;
	if ( isIdentified() ) {
	    switch ( effect ) {
		case 128: case 512: case 32768:
		case 262144: return rows+1;
	    }
	} 
	return rows;
    }

    /**
     * The cooldown row comes first when present, so with cooldown 3 and identified, unblessed
     * effect 128, row 0 is "Cooldown: 3 turns" and row 1 is "Fire Resistance: 5". Any other index
     * returns null.
     */
    public String getViewableRow( int r ) {
	int n = 0;
	if ( cooldown > 0 ) {
	    n++;
	    if ( r == 0 ) return "Cooldown: "+cooldown+" turns";
	}
	if ( isIdentified() && r == n ) {
	    switch ( effect ) {
		case 128: return isBlessed() ? "Fire Resistance: 8" : "Fire Resistance: 5";
		case 512: return isBlessed() ? "Frost Resistance: 8" : "Frost Resistance: 5";
		case 262144: return isBlessed() ? "Shock Resistance: 8" : "Shock Resistance: 5";
		case 32768: return isBlessed() ? "All Resistances: 2" : "All Resistances: 1";
	    }
	}
	return null; 
    }

    /**
     * Returns the stored list when it can be read. Otherwise it builds one amulet for each of the
     * first Amulets.ENTRIES bits and writes the list, so later calls read it back.
     */
    public static XMLTree createAmuletList() {
	XMLTree tree = Singletons.readData( "data/amulets.xml" );
	if ( tree != null ) return tree;
	tree = new XMLTree( "<list name=\"Amulet list\" probability=\"1\"/>" );
	Amulet a;
	int bit;
	for ( int i = 0; i < Amulets.ENTRIES; i++ ) {
	    bit = BitDefines.BITS[i];
	    a = new Amulet();
	    a.setEffect( bit );
	    a.setName( Amulets.getName(bit) );
	    a.setProbability( Amulets.getProbability(bit) );
	    a.setBaseCost( Amulets.getBaseCost(bit) ); 
	    a.setProperties( WEARABLE );
	    a.setSize( 1, 1 );
	    if ( bit == 2 || bit == 64 
		|| bit == 16384 || bit == 524288 ) {
		a.setDispellable( true );
	    }
	    tree.getRoot().addChild( a.toXMLTree().getRoot() );
	}
	Singletons.writeData( "data/amulets.xml", tree );
	return tree;
    }
}
