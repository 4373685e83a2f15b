package libs.epixx.rogue.creatures;

import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Creates the <code>Creature</code> used to represent illusions, either
 * copies of an existing <code>Creature</code> or named illusions.
 * 
 */
public class Illusion extends Creature {

    /**
     * Statically accessible evil genie illusion.
     */
    public static Illusion EVIL_GENIE = new Illusion("Genie");

    /**
     * The image tileset data used for this <code>Creature</code>.
     */
    private String tileset;

    /**
     * Constructor for class <code>Illusion</code>, takes a
     * <code>String</code> value naming the illusion to be instantiated.
     * 
     * @param className
     *            <code>String</code> naming the illusion to be
     *            instantiated.
     */
    private Illusion(String className) {

        // Populate information necessary for basic Creature construction
        super("illusion");
        setName(className);
        if (className.compareTo("Genie") == 0) // defining evil genie
            setDialogue(new Dialogue("data/dialogues/evilGenie.xml"));

        // Call methods to establish properties of basic Creature
        initialize();
    }

    /**
     * Constructor for class <code>Illusion</code>, takes a reference
     * <code>Creature</code> to be copied by the illusion.
     * 
     * @param creature
     *            the <code>Creature</code> to duplicate with this illusion.
     */
    public Illusion(Creature creature) {

        // Populate information necessary for basic Creature construction
        super("illusion");
        setName("Illusion");

        // Transfer raw abilities
        setStrength(creature.getStrength());
        setAgility(creature.getAgility());
        setStamina(creature.getStamina());
        setCharisma(creature.getCharisma());
        setLevel(creature.getLevel());
        if (getHealth() == 0) setHealth(1, null);
        setEnergy(getMaxEnergy());
        setProperties(creature.getProperties());

        // Set talents and spellbooks
        setKnownSpells(creature.getKnownSpells().getKnown());
        setKnownTalents(creature.getKnownTalents().getKnown());

        // Hard code some required attributes
        setDeadened(false);
        setIllusion(true);
        // Transfer remaining appearance attributes
        setBaseColor(creature.getBaseColor());
        setHairStyle(creature.getHairStyle());
        setHairColor(creature.getHairColor());
        setCloakColor(creature.getCloakColor());
        setLightRadius(creature.getLightRadius());
        tileset = creature.getTilesetImagePath();
        if (creature == Singletons.player
            && isTalentKnown(65536)) {
            // player clones with this talent act as ranged casters
            setCaster(true);
            setRanged(true);
        }

        // Transfer equipped mainhand weapon
        Item weapon = creature.getMainHandItem();
        if (weapon != null) {
            Item copy = weapon.duplicate();
            copy.setStatic(true);
            setEquippedItem(0, copy);
            if (creature == Singletons.player
                && ((Weapon) weapon).isRanged()) setRanged(true);
        }

        // Transfer equipped offhand weapon
        weapon = creature.getOffhandItem();
        if (weapon != null) {
            weapon = weapon.duplicate();
            weapon.setStatic(true);
            setEquippedItem(1, weapon);
        }

        // Transfer equipped item in slot 4
        Item item = creature.getEquippedItem(4);
        if (item != null) {
            item = item.duplicate();
            item.setStatic(true);
            setEquippedItem(4, item);
        }

        // Transfer equipped item in slot 5
        item = creature.getEquippedItem(5);
        if (item != null) {
            item = item.duplicate();
            item.setStatic(true);
            setEquippedItem(5, item);
        }

        // Call methods to establish properties of basic Creature
        initialize();
    }

    /**
     * Copy Constructor for class <code>Illusion</code>.
     * 
     * @param creature
     *            the <code>Creature</code> to be duplicated.
     */
    public Illusion(Illusion creature) {
        super(creature);
        initialize();
    }

    /**
     * Constructor for class <code>Illusion</code>, takes an
     * <code>XMLNode</code> defining data to be instantiated by the new
     * <code>Creature</code>.
     * 
     * @param creatureNode
     *            the <code>XMLNode</code> defining data to be instantiated
     *            by the new <code>Creature</code>.
     */
    public Illusion(XMLNode creatureNode) {
        super("illusion");
        fromXMLNode(creatureNode);
        initialize();
    }

    /**
     * Generates and returns an <code>XMLTree</code> containing data describing
     * the initial state of this <code>Creature</code>.
     * 
     * @return an <code>XMLTree</code> containing data describing the initial
     *         state of the <code>Illusion</code>.
     */
    public XMLTree toXMLTree() {
        XMLTree creatureData = super.toXMLTree();
        creatureData.getRoot().addAttribute("tileset", tileset);
        return creatureData;
    }

    /**
     * Assigns data defined by the reference <code>XMLNode</code> to this
     * <code>Creature</code>.
     * 
     * @param creatureNode
     *            the <code>XMLNode</code> containing data describing the
     *            <code>Creature</code> to be generated.
     */
    public void fromXMLNode(XMLNode creatureNode) {
        super.fromXMLNode(creatureNode);
        if (creatureNode != null
            && creatureNode.getAttribute("tileset") != null) {
            tileset = creatureNode.getAttribute("tileset");
        }
    }

    public boolean isFriendlyTowards(Creature creature) {
        // Test super for friendly status
        if (super.isFriendlyTowards(creature)) return true;
        if (creature != null) {// creature was specified
            // friends of the player are friendly to each other
            if (isFriend(Singletons.player)
                && creature.isFriend(Singletons.player)) return true;
        }
        return false;// no matches found
    }

    public boolean isHostileTowards(Creature creature) {
        // super handles pack tests
        if (super.isHostileTowards(creature)) return true;
        if (creature != null) {// creature was specified
            // dogs are never hostile
            if (creature.isInstanceOf("dog")) return false;
            // players set the hostile standard for all creatures
            if ((creature instanceof Player) && !isHostile()) return false;
            // friends respect friends
            if (isFriend(Singletons.player) && creature.isFriend(Singletons.player)) return false;
            // illusions are hostile toward non-humans and toward humans
            // with differing face coverage
            if (!(creature instanceof Human)
                || isFaceCover() != creature.isFaceCover()) return true;
        }
        return false;// no matches found
    }

    /**
     * Returns <code>true</code> if this <code>Creature</code> cannot be
     * polymorphed.
     * 
     * @return <code>true</code>, illusions are always immune to polymorph
     *         effects.
     */
    public boolean isImmuneToPolymorph() {
        return true;
    }

    /**
     * Checks to see if <code>spell</code> is known by entity. Otherwise
     * returns false.
     * 
     * @param spell
     *            Integer flag representation of the spell to check.
     * @return true if <code>spell</code> is known by entity, otherwise false.
     */
    public boolean isSpellKnown(int spell) {
        // illusions never know this spell
        if (spell == 131072) return false;
        return super.isSpellKnown(spell);
    }

    /**
     * Returns the physical resistance of this <code>Creature</code> while
     * ignoring any aid received from shield effects such as magical or physical
     * shields.
     * 
     * @return value of physical resistance excluding any aid received from
     *         shield effects such as magical or physical shields.
     */
    public int getPhysicalResistance() {
        return 0;
    }

    /**
     * Returns the physical resistance of this <code>Creature</code> while
     * factoring in all penalties and bonuses including shield effects and
     * properties.
     * 
     * @param shieldEffect
     *            <code>true</code> if resistance call includes magical shield
     *            effects, otherwise <code>false</code>.
     * @return value of physical resistance factoring all penalties and bonuses
     *         including shield effects and properties.
     */
    public int getModifiedPhysicalResistance(boolean shieldEffect) {
        return 0;
    }

    /**
     * Returns the disease resistance of this <code>Creature</code> while
     * ignoring any aid received from shield effects such as magical or physical
     * shields.
     * 
     * @return value of disease resistance excluding any aid received from
     *         shield effects such as magical or physical shields.
     */
    public int getDiseaseResistance() {
        return 0;
    }

    /**
     * Returns the disease resistance of this <code>Creature</code> while
     * factoring in all penalties and bonuses including shield effects and
     * properties.
     * 
     * @param shieldEffect
     *            <code>true</code> if resistance call includes magical shield
     *            effects, otherwise <code>false</code>.
     * @return value of disease resistance factoring all penalties and bonuses
     *         including shield effects and properties.
     */
    public int getModifiedDiseaseResistance(boolean shieldEffect) {
        return 0;
    }

    /**
     * Returns the poison resistance of this <code>Creature</code> while
     * ignoring any aid received from shield effects such as magical or physical
     * shields.
     * 
     * @return value of poison resistance excluding any aid received from shield
     *         effects such as magical or physical shields.
     */
    public int getPoisonResistance() {
        return 0;
    }

    /**
     * Returns the poison resistance of this <code>Creature</code> while
     * factoring in all penalties and bonuses including shield effects and
     * properties.
     * 
     * @param shieldEffect
     *            <code>true</code> if resistance call includes magical shield
     *            effects, otherwise <code>false</code>.
     * @return value of poison resistance factoring all penalties and bonuses
     *         including shield effects and properties.
     */
    public int getModifiedPoisonResistance(boolean shieldEffect) {
        return 0;
    }

    /**
     * Returns the fire resistance of this <code>Creature</code> while ignoring
     * any aid received from shield effects such as magical or physical shields.
     * 
     * @return value of fire resistance excluding any aid received from shield
     *         effects such as magical or physical shields.
     */
    public int getFireResistance() {
        return 0;
    }

    /**
     * Returns the fire resistance of this <code>Creature</code> while
     * factoring in all penalties and bonuses including shield effects and
     * properties.
     * 
     * @param shieldEffect
     *            <code>true</code> if resistance call includes magical shield
     *            effects, otherwise <code>false</code>.
     * @return value of fire resistance factoring all penalties and bonuses
     *         including shield effects and properties.
     */
    public int getModifiedFireResistance(boolean shieldEffect) {
        return 0;
    }

    /**
     * Returns the frost resistance of this <code>Creature</code> while
     * ignoring any aid received from shield effects such as magical or physical
     * shields.
     * 
     * @return value of frost resistance excluding any aid received from shield
     *         effects such as magical or physical shields.
     */
    public int getFrostResistance() {
        return 0;
    }

    /**
     * Returns the frost resistance of this <code>Creature</code> while
     * factoring in all penalties and bonuses including shield effects and
     * properties.
     * 
     * @param shieldEffect
     *            <code>true</code> if resistance call includes magical shield
     *            effects, otherwise <code>false</code>.
     * @return value of frost resistance factoring all penalties and bonuses
     *         including shield effects and properties.
     */
    public int getModifiedFrostResistance(boolean shieldEffect) {
        return 0;
    }

    /**
     * Returns the shock resistance of this <code>Creature</code> while
     * ignoring any aid received from shield effects such as magical or physical
     * shields.
     * 
     * @return value of shock resistance excluding any aid received from shield
     *         effects such as magical or physical shields.
     */
    public int getShockResistance() {
        return 0;
    }

    /**
     * Returns the shock resistance of this <code>Creature</code> while
     * factoring in all penalties and bonuses including shield effects and
     * properties.
     * 
     * @param shieldEffect
     *            <code>true</code> if resistance call includes magical shield
     *            effects, otherwise <code>false</code>.
     * @return value of shock resistance factoring all penalties and bonuses
     *         including shield effects and properties.
     */
    public int getModifiedShockResistance(boolean shieldEffect) {
        return 0;
    }

    public Creature duplicate() {
        return new Illusion(this);
    }

    /**
     * Returns the experience awarded to a <code>Player</code> for slaying
     * this particular <code>Creature</code>.
     * 
     * @return experience awarded to a <code>Player</code> for slaying this
     *         particular <code>Creature</code>.
     */
    public int getKillExperience() {
        if (isMonster()) return 10;
        return 5;
    }

    /**
     * Returns the base ability score for all ability attributes of this
     * <code>Creature</code>.
     * 
     * @return value of base ability score for all ability attributes of this
     *         <code>Creature</code>.
     */
    public int getBaseAbilityScore() {
        return 28;
    }

    /**
     * Returns the path to the source image data used to generate the tileset
     * image for this <code>Creature</code>.
     * 
     * @return the path to the source image data used to generate the tileset
     *         image for this <code>Creature</code>.
     */
    public String getTilesetImagePath() {
        return tileset;
    }

    /**
     * Returns the path to the file contian data defining the sound effect
     * associated with <code>Creature</code> movement.
     * 
     * @return the path to the file contian data defining the sound effect
     *         associated with <code>Creature</code> movement, may be
     *         <code>null</code>.
     */
    public String getMoveSoundPath() {
        return null;// illusions do not make sound
    }
}
