package libs.epixx.rogue.creatures;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.util.ArrayUtils;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Defines a creature type and set of attributes and behaviors beyond the
 * basic <code>Creature</code> class, holds data and contains additional methods
 * specific to this type of <code>Creature</code>.
 * 
 */
public class Daemon extends Creature {

    /**
     * The character ability scores for melee daemons.
     */
    private static final int[][] MELEE_ABILITIES =
        {
            {8, 6, 8, 6, 1, 1, 1, 1, 1, 1}, // level 1
            {9, 6, 8, 6, 1, 1, 1, 1, 1, 1}, // level 2
            {9, 6, 9, 6, 2, 2, 2, 2, 2, 2}, // level 5
            {9, 7, 9, 6, 2, 2, 2, 2, 2, 2}, // level 8
            {10, 7, 9, 6, 2, 2, 2, 2, 2, 2}, // level 11
            {10, 7, 10, 6, 3, 3, 3, 3, 3, 3}, // level 14
            {11, 7, 10, 6, 3, 3, 3, 3, 3, 3}, // level 17
            {11, 7, 11, 6, 3, 3, 3, 3, 3, 3} // level 20
        };

    /**
     * The character ability scores for impaler daemons.
     */
    private static final int[][] WINGED_ABILITIES =
        {
            {8, 6, 8, 6, 1, 1, 1, 1, 1, 1}, // level 1
            {8, 7, 8, 6, 1, 1, 1, 1, 1, 1}, // level 2
            {9, 7, 8, 6, 2, 2, 2, 2, 2, 2}, // level 5
            {9, 7, 9, 6, 2, 2, 2, 2, 2, 2}, // level 8
            {9, 8, 9, 6, 2, 2, 2, 2, 2, 2}, // level 11
            {10, 8, 9, 6, 3, 3, 3, 3, 3, 3}, // level 14
            {10, 8, 10, 6, 3, 3, 3, 3, 3, 3}, // level 17
            {10, 9, 10, 6, 3, 3, 3, 3, 3, 3} // level 20
        };

    /**
     * The character ability scores for devourer daemons.
     */
    private static final int[][] CASTER_ABILITIES =
        {
            {7, 7, 7, 7, 0, 1, 1, 1, 1, 1}, // level 1
            {8, 7, 7, 7, 0, 1, 1, 1, 1, 1}, // level 2
            {8, 7, 8, 7, 1, 2, 2, 2, 2, 2}, // level 5
            {8, 8, 8, 7, 1, 2, 2, 2, 2, 2}, // level 8
            {8, 8, 9, 7, 1, 2, 2, 2, 2, 2}, // level 11
            {9, 8, 9, 7, 2, 3, 3, 3, 3, 3}, // level 14
            {9, 8, 10, 7, 2, 3, 3, 3, 3, 3}, // level 17
            {10, 8, 10, 7, 2, 3, 3, 3, 3, 3} // level 20
        };

    /**
     * Handles the static initialization of XML data required to populate the
     * <code>Creature</code> lists for this class of <code>Creature</code>.
     * 
     * @return The <code>XMLTree</code> containing XML data required to populate
     *         the creature list for this class of <code>Creature</code>.
     */
    public static XMLTree createDaemonList() {
        XMLTree list = Singletons.readData("data/daemons.xml");// data file
        if (list != null) return list;// data is not null

        // Data file does not exist, generate and write default list.
        list = new XMLTree("<list name=\"Daemon list\" probabilities=\"3,7,13\"/>");

        // Construct and add melee daemon class
        list.getRoot().addChild(new XMLNode("class"));
        XMLNode _class = list.getRoot().getLastChild();
        _class.addAttribute("name", "Daemon");
        _class
            .addAttribute("type", "Melee,Medium,Humanoid,Daemon,Hostile");
        _class.addAttribute("rolls", "1,2,3");
        _class.addAttribute("female", "1,2");
        _class.addAttribute("lightrd", "2");
        _class.addAttribute("level1", ArrayUtils.arrayToString(MELEE_ABILITIES[0], ','));
        _class.addAttribute("level2", ArrayUtils.arrayToString(MELEE_ABILITIES[1], ','));
        _class.addAttribute("level5", ArrayUtils.arrayToString(MELEE_ABILITIES[2], ','));
        _class.addAttribute("level8", ArrayUtils.arrayToString(MELEE_ABILITIES[3], ','));
        _class.addAttribute("level11", ArrayUtils.arrayToString(MELEE_ABILITIES[4], ','));
        _class.addAttribute("level14", ArrayUtils.arrayToString(MELEE_ABILITIES[5], ','));
        _class.addAttribute("level17", ArrayUtils.arrayToString(MELEE_ABILITIES[6], ','));
        _class.addAttribute("level20", ArrayUtils.arrayToString(MELEE_ABILITIES[7], ','));
        _class.addAttribute("talent1", Talents.getName(4194304));
        _class.addAttribute("talent2", Talents.getName(64));
        _class.addAttribute("talent3", Talents.getName(524288));
        _class.addAttribute("tileset", "creatures/daemons.png");
        _class.addAttribute("pri_mh1", "Axe");
        _class.addAttribute("pri_mh2", "Axe");
        _class.addAttribute("pri_mh3", "Axe");
        _class.addAttribute("pri_mh4", "Sword");
        _class.addAttribute("pri_mh5", "Sword");
        _class.addAttribute("pri_mh6", "Hammer");
        _class.addAttribute("pri_oh4", "Axe");
        _class.addAttribute("pri_oh5", "Axe");
        _class.addAttribute("pri_oh6", "Sword");
        _class.addAttribute("amulet", "2D6,11");
        _class.addAttribute("ring_1", "2D6,11");
        _class.addAttribute("ring_2", "2D6,11");
        _class.addAttribute("scroll", "2D6,12");
        _class.addAttribute("potion", "2D6,12");
        _class.addAttribute("coins", "2D6");
        _class.addAttribute("epixx", "2D6,12");
        _class.addAttribute("killexp", "12");

        // Construct and add winged daemon class
        list.getRoot().addChild(new XMLNode("class"));
        _class = list.getRoot().getLastChild();
        _class.addAttribute("name", "Impaler");
        _class.addAttribute("type",
                "Melee,Medium,Humanoid,Daemon,Cloaked,Hostile");
        _class.addAttribute("rolls", "4,5");
        _class.addAttribute("female", "1,2");
        _class.addAttribute("lightrd", "2");
        _class.addAttribute("level1", ArrayUtils
                .arrayToString(WINGED_ABILITIES[0], ','));
        _class.addAttribute("level2", ArrayUtils
                .arrayToString(WINGED_ABILITIES[1], ','));
        _class.addAttribute("level5", ArrayUtils
                .arrayToString(WINGED_ABILITIES[2], ','));
        _class.addAttribute("level8", ArrayUtils
                .arrayToString(WINGED_ABILITIES[3], ','));
        _class.addAttribute("level11", ArrayUtils
                .arrayToString(WINGED_ABILITIES[4], ','));
        _class.addAttribute("level14", ArrayUtils
                .arrayToString(WINGED_ABILITIES[5], ','));
        _class.addAttribute("level17", ArrayUtils
                .arrayToString(WINGED_ABILITIES[6], ','));
        _class.addAttribute("level20", ArrayUtils
                .arrayToString(WINGED_ABILITIES[7], ','));
        _class.addAttribute("talent1", Talents.getName(4194304));
        _class.addAttribute("talent2", Talents.getName(64));
        _class.addAttribute("talent3", Talents.getName(128));
        _class.addAttribute("tileset", "creatures/daemons.png");
        _class.addAttribute("pri_mh*", "Spear");
        _class.addAttribute("amulet", "2D6,11");
        _class.addAttribute("ring_1", "2D6,11");
        _class.addAttribute("ring_2", "2D6,11");
        _class.addAttribute("coins", "2D6");
        _class.addAttribute("epixx", "2D6,12");
        _class.addAttribute("killexp", "12");

        // Construct and add caster daemon class
        list.getRoot().addChild(new XMLNode("class"));
        _class = list.getRoot().getLastChild();
        _class.addAttribute("name", "Devourer");
        _class.addAttribute("type",
                "Caster,Medium,Humanoid,Daemon,Cloaked,RightOrLeftCloak,Hostile");
        _class.addAttribute("rolls", "6");
        _class.addAttribute("female", "1,2");
        _class.addAttribute("lightrd", "2");
        _class.addAttribute("level1", ArrayUtils
            .arrayToString(CASTER_ABILITIES[0], ','));
        _class.addAttribute("level2", ArrayUtils
            .arrayToString(CASTER_ABILITIES[1], ','));
        _class.addAttribute("level5", ArrayUtils
            .arrayToString(CASTER_ABILITIES[2], ','));
        _class.addAttribute("level8", ArrayUtils
            .arrayToString(CASTER_ABILITIES[3], ','));
        _class.addAttribute("level11", ArrayUtils
            .arrayToString(CASTER_ABILITIES[4], ','));
        _class.addAttribute("level14", ArrayUtils
            .arrayToString(CASTER_ABILITIES[5], ','));
        _class.addAttribute("level17", ArrayUtils
            .arrayToString(CASTER_ABILITIES[6], ','));
        _class.addAttribute("level20", ArrayUtils
            .arrayToString(CASTER_ABILITIES[7], ','));
        _class.addAttribute("talent0", Talents.getName(4096));
        _class.addAttribute("talent1", Talents.getName(65536));
        _class.addAttribute("talent2", Talents.getName(4194304));
        _class.addAttribute("spell0", Spells.getName(268435456));
        _class.addAttribute("spell1", Spells.getName(536870912));
        _class.addAttribute("spell2", Spells.getName(67108864));
        _class.addAttribute("tileset", "creatures/daemons.png");
        _class.addAttribute("pri_mh*", "Staff");
        _class.addAttribute("amulet", "2D6,11");
        _class.addAttribute("ring_1", "2D6,11");
        _class.addAttribute("ring_2", "2D6,11");
        _class.addAttribute("scroll", "2D6,11");
        _class.addAttribute("potion", "2D6,11");
        _class.addAttribute("wand", "2D6,12");
        _class.addAttribute("tome", "2D6,12");
        _class.addAttribute("souls", "D3");
        _class.addAttribute("coins", "2D6");
        _class.addAttribute("epixx", "2D6,12");
        _class.addAttribute("killexp", "12");

        Singletons.writeData("data/daemons.xml", list);
        return list;
    }

    /**
     * Basic Constructor for class <code>Daemon</code>.
     */
    public Daemon() {

        // Populate information necessary for basic Creature construction
        super("daemon");
        setName("Daemon");
        setRandomLevel();
        setBaseColor((int) (Math.random() * 8));
        setHairStyle((int) (Math.random() * 8));
        setHairColor((int) (Math.random() * 4));

        // Call method to establish properties of basic Creature
        initEverything(CREATURE_LISTS[2].getData());
        initialize();
    }

    /**
     * Constructor for class <code>Daemon</code>, takes a <code>String</code>
     * value representing the sub-class to be instantiated.
     * 
     * @param className
     *            <code>String</code> representing the sub-class to be
     *            instantiated.
     */
    public Daemon(String className) {

        // Populate information necessary for basic Creature construction
        super("daemon");
        setName("Daemon");
        setRandomLevel();
        setBaseColor((int) (Math.random() * 8));
        setHairStyle((int) (Math.random() * 8));
        setHairColor((int) (Math.random() * 4));

        // Call method to establish properties of basic Creature
        initEverything(CREATURE_LISTS[2].getData(), className);
        initialize();
    }

    /**
     * Copy Constructor for class <code>Daemon</code>.
     * 
     * @param creature
     *            the <code>Creature</code> to be duplicated.
     */
    public Daemon(Daemon creature) {
        super(creature);
        initialize();
    }

    /**
     * Constructor for class <code>Daemon</code>, takes an
     * <code>XMLNode</code> defining data to be instantiated by the new
     * <code>Creature</code>.
     * 
     * @param creatureNode
     *            the <code>XMLNode</code> defining data to be instantiated
     *            by the new <code>Creature</code>.
     */
    public Daemon(XMLNode creatureNode) {
        super("daemon");
        fromXMLNode(creatureNode);
        initialize();
    }

    /**
     * Tests whether this <code>Creature</code> should be considered friendly
     * to the reference <code>Creature</code>.
     * 
     * @param creature
     *            The reference <code>Creature</code> for which to test
     *            whether this <code>Creature</code> should be considered
     *            friendly or not.
     * @return <code>true</code> if this <code>Creature</code> should be
     *         considered friendly to the reference <code>Creature</code>,
     *         otherwise <code>false</code>.
     */
    public boolean isFriendlyTowards(Creature creature) {
        // Test super for friendly status
        if (super.isFriendlyTowards(creature)) return true;
        if (creature != null) {// creature was specified
            // daemons are friendly towards daemons, daemon whelps, and
            // infernals
            if ((creature instanceof Daemon)
                || (creature.isInstanceOf("whelp") && creature.isHostile())
                || creature.isInstanceOf("infernal")) return true;
        }
        return false;// no matches found
    }

    /**
     * Tests whether this <code>Creature</code> is hostile to the reference
     * <code>Creature</code>.
     * 
     * @param creature
     *            The reference <code>Creature</code> for which to test
     *            whether this <code>Creature</code> should be considered
     *            hostile or not.
     * @return <code>true</code> if this <code>Creature</code> should be
     *         considered hostile to the reference <code>Creature</code>,
     *         otherwise <code>false</code>.
     */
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
            // daemons are not hostile towards daemons, daemon whelps,
            // and infernals
            if (!(creature instanceof Daemon)
                && !(creature.isInstanceOf("whelp") && creature.isHostile())
                && !creature.isInstanceOf("infernal")) return true;
        }
        return false;// no match is found
    }

    public Creature duplicate() {
        return new Daemon(this);
    }

    /**
     * Returns the experience awarded to a <code>Player</code> for slaying
     * this particular <code>Creature</code>.
     * 
     * @return experience awarded to a <code>Player</code> for slaying this
     *         particular <code>Creature</code>.
     */
    public int getKillExperience() {
        return getKillExperience(2);
    }

    /**
     * Returns the base ability score for all ability attributes of this
     * <code>Creature</code>.
     * 
     * @return value of base ability score for all ability attributes of this
     *         <code>Creature</code>.
     */
    public int getBaseAbilityScore() {
        return getBaseAbilityScore(2);
    }

    /**
     * Returns the path to the source image data used to generate the tileset
     * image for this <code>Creature</code>.
     * 
     * @return the path to the source image data used to generate the tileset
     *         image for this <code>Creature</code>.
     */
    public String getTilesetImagePath() {
        return getTilesetImagePath(2);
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
        return getMoveSoundPath(2);
    }
}
