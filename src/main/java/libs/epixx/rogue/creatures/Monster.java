/*
 * Defines a monster creature whose class data comes from an XML list that is read from disk or,
 * failing that, built with fixed defaults and saved. Constructors pick a level, apply the data
 * from creature list index 5 (optionally selected by class name), and always finish with
 * initialize. Friendliness and hostility are decided by testing this monster's own kind name and
 * then the other creature's type or kind name. An offhand flag flips at the end of every turn, so
 * the main-hand getter alternates between the two carried weapons. An owner name is kept alongside
 * and is carried through copying and XML round trips.
 */
package libs.epixx.rogue.creatures;

import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 *
 * Encapsulates a class of creatures usually hostile to the player.
 **/
public class Monster extends Creature implements Familiar {

    // local attributes
    private String owner; // name of my owner
    /**
     * Flipped at the end of each finishTurn; while true, getMainHandItem hands out the offhand
     * weapon instead of the main one.
     */
    private boolean offhand; // attack with offhand item?
    /**
     * Only set and read through setBearhand and isBearhand here; starts false, including in
     * copies.
     */
    private boolean bearhand; // attack with bearhand item?
    /**
     * Running total raised by addFrostDamage and compared with maximum health in isFrozenToDeath;
     * it starts at zero and nothing here lowers it except a negative amount passed in.
     */
    private int frostDamage; // freeze the monster to death

//============================================================================//

    public static XMLTree createMonsterList() {

        // read monster list from disk
        XMLTree monsters = Singletons.readData("data/monsters.xml");

        // if data file does not exist or is corrupt
        if (monsters == null) {
            // Reached only when the read returns null; the else branch returns the file's tree at
            // once, so data on disk always wins and none of the defaults below are built. The
            // fallback starts as an empty list root carrying a name and a probabilities attribute.
            monsters = new XMLTree("<list name=\"Monster list\" "
                + "probabilities=\"0,0,1\"/>");
        } else return monsters;

        // create inventory for cave bear:
        monsters.getRoot().addChild(new XMLNode("class"));
        // getLastChild fetches the node that addChild just appended, so each class block must add
        // its node immediately before looking it up. Each class gets a comma list of rolls and
        // eight rows of ten values keyed level1, level2, level5 and so on in steps of three up to
        // level20.
        XMLNode bear = monsters.getRoot().getLastChild();
        bear.addAttribute("name", "Cave bear");
        bear.addAttribute("type", "Melee,Large,Beast,Monster,Fast,Hostile");
        bear.addAttribute("rolls", "1,2,3,4,5,6");
        bear.addAttribute("level1", "8,8,10,6,2,0,0,0,0,0");
        bear.addAttribute("level2", "9,8,10,6,2,0,0,0,0,0");
        bear.addAttribute("level5", "10,8,10,6,3,0,0,0,0,0");
        bear.addAttribute("level8", "10,8,11,6,3,0,0,0,0,0");
        bear.addAttribute("level11", "11,8,11,6,3,0,0,0,0,0");
        bear.addAttribute("level14", "11,8,12,6,4,0,0,0,0,0");
        bear.addAttribute("level17", "12,8,12,6,4,0,0,0,0,0");
        bear.addAttribute("level20", "12,9,12,6,4,0,0,0,0,0");
        // Talent keys need not be contiguous: this class fills talent0, talent1, talent3 and
        // talent4 and leaves talent2 out.
        bear.addAttribute("talent0", Talents.getName(524288));
        bear.addAttribute("talent1", Talents.getName(2097152));
        bear.addAttribute("talent3", Talents.getName(64));
        bear.addAttribute("talent4", Talents.getName(128));
        // Weapons are stored by their names under the asterisked keys; classes such as the
        // mamalob, wraith and glutopod set only the main-hand key.
        bear.addAttribute("pri_mh*", Weapon.MASSIVE_CLAW.getName());
        bear.addAttribute("pri_oh*", Weapon.FEROCIOUS_BITE.getName());
        bear.addAttribute("movesnd",
            "sounds/actions/bearMove0.wav,sounds/actions/bearMove1.wav");
        bear.addAttribute("tileset", "creatures/bear.png");
        // Loot and reward values are dice-style strings such as D3, 5D6 or D3-1, or plain numbers
        // for killexp.
        bear.addAttribute("rawmeat", "D3");
        bear.addAttribute("killexp", "20");

        // create inventory for drake:
        monsters.getRoot().addChild(new XMLNode("class"));
        // Besides the usual keys, this class adds lightrd and a spell0 entry, which only the
        // drake, wraith and banshee classes set here.
        XMLNode drake = monsters.getRoot().getLastChild();
        drake.addAttribute("name", "Drake");
        drake.addAttribute("type", "Caster,Large,Beast,Monster,Fast,Hostile");
        drake.addAttribute("rolls", "3,4,5,6");
        drake.addAttribute("lightrd", "2");
        drake.addAttribute("level1", "8,8,9,7,2,1,3,1,1,1");
        drake.addAttribute("level2", "9,8,9,7,2,1,3,1,1,1");
        drake.addAttribute("level5", "9,8,10,7,3,2,5,2,2,2");
        drake.addAttribute("level8", "10,8,10,7,3,2,5,2,2,2");
        drake.addAttribute("level11", "10,8,11,7,3,2,5,2,2,2");
        drake.addAttribute("level14", "11,8,11,7,4,3,8,3,3,3");
        drake.addAttribute("level17", "11,8,12,7,4,3,8,3,3,3");
        drake.addAttribute("level20", "12,8,12,7,4,3,8,3,3,3");
        drake.addAttribute("talent0", Talents.getName(65536));
        drake.addAttribute("talent1", Talents.getName(524288));
        drake.addAttribute("talent2", Talents.getName(4194304));
        drake.addAttribute("spell0", Spells.getName(16384));
        drake.addAttribute("pri_mh*", Weapon.FROST_BREATH.getName());
        drake.addAttribute("pri_oh*", Weapon.FEROCIOUS_BITE.getName());
        drake.addAttribute("movesnd",
            "sounds/actions/drakeMove0.wav,sounds/actions/drakeMove1.wav");
        drake.addAttribute("tileset", "creatures/drake.png");
        drake.addAttribute("coins", "5D6");
        drake.addAttribute("epixx", "D3");
        drake.addAttribute("killexp", "20");

        // create inventory for infernal:
        monsters.getRoot().addChild(new XMLNode("class"));
        XMLNode infernal = monsters.getRoot().getLastChild();
        infernal.addAttribute("name", "Infernal");
        infernal.addAttribute("type", "Melee,Large,Daemon,Monster,Fast,Hostile");
        infernal.addAttribute("rolls", "4,5,6");
        infernal.addAttribute("lightrd", "2");
        infernal.addAttribute("level1", "9,7,10,6,2,3,1,1,3,3");
        infernal.addAttribute("level2", "10,7,10,6,2,3,1,1,3,3");
        infernal.addAttribute("level5", "10,7,11,6,3,5,2,2,5,5");
        infernal.addAttribute("level8", "11,7,11,6,3,5,2,2,5,5");
        infernal.addAttribute("level11", "11,7,12,6,3,5,2,2,5,5");
        infernal.addAttribute("level14", "12,7,12,6,4,8,3,3,8,8");
        infernal.addAttribute("level17", "12,8,12,6,4,8,3,3,8,8");
        infernal.addAttribute("level20", "12,9,12,6,4,8,3,3,8,8");
        infernal.addAttribute("talent0", Talents.getName(524288));
        infernal.addAttribute("talent1", Talents.getName(4194304));
        infernal.addAttribute("talent3", Talents.getName(64));
        infernal.addAttribute("talent4", Talents.getName(128));
        infernal.addAttribute("talent5", Talents.getName(256));
        infernal.addAttribute("pri_mh*", Weapon.BARBED_WHIP.getName());
        infernal.addAttribute("pri_oh*", Weapon.MASSIVE_CLAW.getName());
        infernal.addAttribute("movesnd",
            "sounds/actions/infernalMove0.wav,sounds/actions/infernalMove1.wav");
        infernal.addAttribute("tileset", "creatures/infernal.png");
        infernal.addAttribute("coins", "5D6");
        infernal.addAttribute("epixx", "D3");
        infernal.addAttribute("killexp", "20");

        // create inventory for mamalob:
        monsters.getRoot().addChild(new XMLNode("class"));
        XMLNode mamalob = monsters.getRoot().getLastChild();
        mamalob.addAttribute("name", "Mamalob");
        mamalob.addAttribute("type", "Melee,Large,Beast,Monster,Fast,Strider,Hostile");
        mamalob.addAttribute("rolls", "3,4,5,6");
        mamalob.addAttribute("level1", "8,8,10,6,2,1,1,1,3,1");
        mamalob.addAttribute("level2", "9,8,10,6,2,1,1,1,3,1");
        mamalob.addAttribute("level5", "10,8,10,6,3,2,2,2,5,2");
        mamalob.addAttribute("level8", "10,8,11,6,3,2,2,2,5,2");
        mamalob.addAttribute("level11", "11,8,11,6,3,2,2,2,5,2");
        mamalob.addAttribute("level14", "11,8,12,6,4,3,3,3,8,3");
        mamalob.addAttribute("level17", "12,8,12,6,4,3,3,3,8,3");
        mamalob.addAttribute("level20", "12,9,12,6,4,3,3,3,8,3");
        mamalob.addAttribute("talent0", Talents.getName(524288));
        mamalob.addAttribute("talent1", Talents.getName(2048));
        mamalob.addAttribute("talent2", Talents.getName(1048576));
        mamalob.addAttribute("talent3", Talents.getName(64));
        mamalob.addAttribute("talent4", Talents.getName(128));
        mamalob.addAttribute("pri_mh*", Weapon.VENOMOUS_BITE.getName());
        mamalob.addAttribute("movesnd",
            "sounds/actions/mamalobMove0.wav,sounds/actions/mamalobMove1.wav");
        mamalob.addAttribute("tileset", "creatures/mamalob.png");
        mamalob.addAttribute("epixx", "D2");
        mamalob.addAttribute("killexp", "20");

        //create inventory for wraith:
        monsters.getRoot().addChild(new XMLNode("class"));
        XMLNode wraith = monsters.getRoot().getLastChild();
        wraith.addAttribute("name", "Wraith");
        wraith.addAttribute("type", "Melee,Large,Undead,Monster,Fast,Ethereal,Hostile");
        wraith.addAttribute("rolls", "5,6");
        wraith.addAttribute("lightrd", "2");
        wraith.addAttribute("level1", "8,8,10,6,1,1,1,1,1,1");
        wraith.addAttribute("level2", "9,8,10,6,1,1,1,1,1,1");
        wraith.addAttribute("level5", "10,8,10,6,2,2,2,2,2,2");
        wraith.addAttribute("level8", "10,8,11,6,2,2,2,2,2,2");
        wraith.addAttribute("level11", "11,8,11,6,2,2,2,2,2,2");
        wraith.addAttribute("level14", "11,8,12,6,3,3,3,3,3,3");
        wraith.addAttribute("level17", "12,8,12,6,3,3,3,3,3,3");
        wraith.addAttribute("level20", "12,9,12,6,3,3,3,3,3,3");
        wraith.addAttribute("talent0", Talents.getName(65536));
        wraith.addAttribute("talent1", Talents.getName(524288));
        wraith.addAttribute("talent2", Talents.getName(131072));
        wraith.addAttribute("talent3", Talents.getName(64));
        wraith.addAttribute("spell0", Spells.getName(33554432));
        wraith.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
        wraith.addAttribute("movesnd",
            "sounds/actions/wraithMove0.wav,sounds/actions/wraithMove1.wav");
        wraith.addAttribute("tileset", "creatures/wraith.png");
        wraith.addAttribute("epixx", "D3");
        wraith.addAttribute("killexp", "20");

        //create inventory for banshee:
        monsters.getRoot().addChild(new XMLNode("class"));
        XMLNode banshee = monsters.getRoot().getLastChild();
        banshee.addAttribute("name", "Banshee");
        banshee.addAttribute("type", "Melee,Large,Undead,Monster,Fast,Ethereal,Hostile");
        banshee.addAttribute("rolls", "5,6");
        banshee.addAttribute("lightrd", "2");
        banshee.addAttribute("level1", "8,8,10,6,1,1,1,1,1,1");
        banshee.addAttribute("level2", "9,8,10,6,1,1,1,1,1,1");
        banshee.addAttribute("level5", "10,8,10,6,2,2,2,2,2,2");
        banshee.addAttribute("level8", "10,8,11,6,2,2,2,2,2,2");
        banshee.addAttribute("level11", "11,8,11,6,2,2,2,2,2,2");
        banshee.addAttribute("level14", "11,8,12,6,3,3,3,3,3,3");
        banshee.addAttribute("level17", "12,8,12,6,3,3,3,3,3,3");
        banshee.addAttribute("level20", "12,9,12,6,3,3,3,3,3,3");
        banshee.addAttribute("talent0", Talents.getName(65536));
        banshee.addAttribute("talent1", Talents.getName(524288));
        banshee.addAttribute("talent2", Talents.getName(131072));
        banshee.addAttribute("talent3", Talents.getName(64));
        banshee.addAttribute("spell0", Spells.getName(33554432));
        banshee.addAttribute("pri_mh*", Weapon.GHOSTLY_TOUCH.getName());
        // The banshee takes its movement sounds from the wraith entries and otherwise matches the
        // wraith apart from name and tileset.
        banshee.addAttribute("movesnd",
            "sounds/actions/wraithMove0.wav,sounds/actions/wraithMove1.wav");
        banshee.addAttribute("tileset", "creatures/banshee.png");
        banshee.addAttribute("epixx", "D3");
        banshee.addAttribute("killexp", "20");

        //create inventory for glutopod:
        monsters.getRoot().addChild(new XMLNode("class"));
        XMLNode glutopod = monsters.getRoot().getLastChild();
        glutopod.addAttribute("name", "Glutopod");
        glutopod.addAttribute("type", "Melee,Large,Beast,Monster,Fast,Hostile");
        glutopod.addAttribute("rolls", "4,5,6");
        glutopod.addAttribute("level1", "8,8,10,6,3,1,1,1,3,3");
        glutopod.addAttribute("level2", "8,8,10,7,3,1,1,1,3,3");
        glutopod.addAttribute("level5", "8,8,11,7,4,2,2,2,4,4");
        glutopod.addAttribute("level8", "9,8,11,7,4,2,2,2,4,4");
        glutopod.addAttribute("level11", "9,8,11,8,4,2,2,2,4,4");
        glutopod.addAttribute("level14", "9,8,12,8,5,3,3,3,5,5");
        glutopod.addAttribute("level17", "10,8,12,8,5,3,3,3,5,5");
        glutopod.addAttribute("level20", "11,8,12,8,5,3,3,3,5,5");
        glutopod.addAttribute("talent0", Talents.getName(524288));
        glutopod.addAttribute("talent1", Talents.getName(4194304));
        glutopod.addAttribute("talent3", Talents.getName(1048576));
        glutopod.addAttribute("talent4", Talents.getName(128));
        glutopod.addAttribute("pri_mh*", Weapon.CORROSIVE_BITE.getName());
        glutopod.addAttribute("movesnd",
            "sounds/actions/glutopodMove0.wav,sounds/actions/glutopodMove1.wav");
        glutopod.addAttribute("tileset", "creatures/glutopod.png");
        glutopod.addAttribute("epixx", "D2");
        glutopod.addAttribute("killexp", "20");

        // create inventory for dark prince:
        monsters.getRoot().addChild(new XMLNode("class"));
        // The dark prince has no rolls attribute, unlike the first seven classes, and reuses the
        // infernal's sounds and tileset.
        XMLNode darkPrince = monsters.getRoot().getLastChild();
        darkPrince.addAttribute("name", "Dark prince");
        darkPrince.addAttribute("type", "Melee,Large,Daemon,Monster,Fast,Hostile");
        darkPrince.addAttribute("lightrd", "2");
        darkPrince.addAttribute("level1", "9,7,10,6,2,3,1,1,3,3");
        darkPrince.addAttribute("level2", "10,7,10,6,2,3,1,1,3,3");
        darkPrince.addAttribute("level5", "10,7,11,6,3,5,2,2,5,5");
        darkPrince.addAttribute("level8", "11,7,11,6,3,5,2,2,5,5");
        darkPrince.addAttribute("level11", "11,7,12,6,3,5,2,2,5,5");
        darkPrince.addAttribute("level14", "12,7,12,6,4,8,3,3,8,8");
        darkPrince.addAttribute("level17", "12,8,12,6,4,8,3,3,8,8");
        darkPrince.addAttribute("level20", "12,9,12,6,4,8,3,3,8,8");
        darkPrince.addAttribute("talent0", Talents.getName(524288));
        darkPrince.addAttribute("talent1", Talents.getName(4194304));
        darkPrince.addAttribute("talent2", Talents.getName(2097152));
        darkPrince.addAttribute("talent3", Talents.getName(64));
        darkPrince.addAttribute("talent4", Talents.getName(128));
        darkPrince.addAttribute("talent5", Talents.getName(256));
        darkPrince.addAttribute("pri_mh*", Weapon.BARBED_WHIP.getName());
        darkPrince.addAttribute("pri_oh*", Weapon.MASSIVE_CLAW.getName());
        darkPrince.addAttribute("movesnd",
            "sounds/actions/infernalMove0.wav,sounds/actions/infernalMove1.wav");
        darkPrince.addAttribute("tileset", "creatures/infernal.png");
        darkPrince.addAttribute("coins", "5D6");
        darkPrince.addAttribute("killexp", "20");

        // create inventory for papalob:
        monsters.getRoot().addChild(new XMLNode("class"));
        // The papalob likewise has no rolls attribute and borrows the mamalob's sounds and
        // tileset.
        XMLNode papalob = monsters.getRoot().getLastChild();
        papalob.addAttribute("name", "Papalob");
        papalob.addAttribute("type", "Melee,Large,Beast,Monster,Fast,Strider,Hostile");
        papalob.addAttribute("level1", "8,8,10,6,3,1,1,1,3,1");
        papalob.addAttribute("level2", "9,8,10,6,3,1,1,1,3,1");
        papalob.addAttribute("level5", "10,8,10,6,4,2,2,2,5,2");
        papalob.addAttribute("level8", "10,8,11,6,4,2,2,2,5,2");
        papalob.addAttribute("level11", "11,8,11,6,4,2,2,2,5,2");
        papalob.addAttribute("level14", "11,8,12,6,5,3,3,3,8,3");
        papalob.addAttribute("level17", "12,8,12,6,5,3,3,3,8,3");
        papalob.addAttribute("level20", "12,8,13,6,5,3,3,3,8,3");
        papalob.addAttribute("talent0", Talents.getName(524288));
        papalob.addAttribute("talent1", Talents.getName(2097152));
        papalob.addAttribute("talent2", Talents.getName(128));
        papalob.addAttribute("talent3", Talents.getName(64));
        papalob.addAttribute("talent4", Talents.getName(256));
        papalob.addAttribute("pri_mh*", Weapon.VENOMOUS_BITE.getName());
        papalob.addAttribute("movesnd",
            "sounds/actions/mamalobMove0.wav,sounds/actions/mamalobMove1.wav");
        papalob.addAttribute("tileset", "creatures/mamalob.png");
        papalob.addAttribute("epixx", "D3");
        papalob.addAttribute("killexp", "20");

        // create inventory for lasher:
        monsters.getRoot().addChild(new XMLNode("class"));
        XMLNode lasher = monsters.getRoot().getLastChild();
        lasher.addAttribute("name", "Lasher");
        // Lasher and slicer are typed Immobile instead of Fast, drop rocks and give a killexp of
        // 10 rather than 20.
        lasher.addAttribute("type", "Melee,Large,Beast,Monster,Immobile,Hostile");
        lasher.addAttribute("level1", "8,8,8,6,1,1,1,1,1,1");
        lasher.addAttribute("level2", "9,8,8,6,1,1,1,1,1,1");
        lasher.addAttribute("level5", "9,8,9,6,1,1,1,1,1,1");
        lasher.addAttribute("level8", "10,8,9,6,1,1,1,1,1,1");
        lasher.addAttribute("level11", "10,8,10,6,1,1,1,1,1,1");
        lasher.addAttribute("level14", "11,8,10,6,1,1,1,1,1,1");
        lasher.addAttribute("level17", "11,8,11,6,1,1,1,1,1,1");
        lasher.addAttribute("level20", "11,9,11,6,1,1,1,1,1,1");
        lasher.addAttribute("talent0", Talents.getName(32));
        lasher.addAttribute("talent1", Talents.getName(128));
        lasher.addAttribute("pri_mh*", Weapon.BARBED_WHIP.getName());
        lasher.addAttribute("movesnd",
            "sounds/actions/lasherMove0.wav,sounds/actions/lasherMove1.wav");
        lasher.addAttribute("tileset", "creatures/lasher.png");
        lasher.addAttribute("rocks", "D3-1");
        lasher.addAttribute("killexp", "10");

        // create inventory for slicer:
        monsters.getRoot().addChild(new XMLNode("class"));
        XMLNode slicer = monsters.getRoot().getLastChild();
        slicer.addAttribute("name", "Slicer");
        slicer.addAttribute("type", "Melee,Large,Beast,Monster,Immobile,Hostile");
        slicer.addAttribute("level1", "8,8,8,6,1,1,1,1,1,1");
        slicer.addAttribute("level2", "9,8,8,6,1,1,1,1,1,1");
        slicer.addAttribute("level5", "9,8,9,6,1,1,1,1,1,1");
        slicer.addAttribute("level8", "10,8,9,6,1,1,1,1,1,1");
        slicer.addAttribute("level11", "10,8,10,6,1,1,1,1,1,1");
        slicer.addAttribute("level14", "11,8,10,6,1,1,1,1,1,1");
        slicer.addAttribute("level17", "11,8,11,6,1,1,1,1,1,1");
        slicer.addAttribute("level20", "11,9,11,6,1,1,1,1,1,1");
        slicer.addAttribute("talent0", Talents.getName(32));
        slicer.addAttribute("talent1", Talents.getName(128));
        slicer.addAttribute("pri_mh*", Weapon.BARBED_WHIP.getName());
        slicer.addAttribute("movesnd",
            "sounds/actions/lasherMove0.wav,sounds/actions/lasherMove1.wav");
        slicer.addAttribute("tileset", "creatures/slicer.png");
        slicer.addAttribute("rocks", "D3-1");
        slicer.addAttribute("killexp", "10");

        // save monster list to disk
        Singletons.writeData("data/monsters.xml", monsters);

        // The tree returned is the same one just written to disk, so the next call reads it back
        // instead of rebuilding the defaults.
        return monsters;
    }

//============================================================================//

    // create me from scratch
    public Monster() {

        // default name value
        super("monster");

        // The name passed to super and the name set here differ in case; both are in place before
        // any class data is applied.
        setName("Monster");

        // assign me a level
        setRandomLevel();

        // initialize inheritance
        initEverything(CREATURE_LISTS[5].getData());

        // initialize runs last in every constructor, after the level, class data and any dialogue
        // are in place.
        initialize();
    }

    // create me from scratch
    public Monster(String name) {

        // default name value
        super("monster");

        // Same start as the no-argument constructor; the difference is that the class name is
        // passed on to initEverything to select an entry.
        setName("Monster");

        // assign me a level
        setRandomLevel();

        // initialize inheritance
        initEverything(CREATURE_LISTS[5].getData(), name);

        // activate dialogue
        if (name != null && name.compareTo("Dark prince") == 0) {
            // The cast to String picks the String overload of the Dialogue constructor; a bare
            // null would be ambiguous if several overloads take a reference type.
            Dialogue dialogue = new Dialogue((String) null);
            dialogue.setAlias("Prince Altren");
            setDialogue(dialogue);
            // Only a monster built with the exact name "Dark prince" gets a dialogue and is marked
            // known; compareTo returning 0 means equal text, and a null name skips the block.
            setKnown(true);
        }

        initialize();
    }

    // duplicate me
    public Monster(Monster monster) {

        // duplicate superclass values
        super(monster);

        // set values of my local variables
        owner = monster.owner;

        // Of this class's own fields only owner is copied; offhand, bearhand and frostDamage start
        // at false, false and 0 in the copy.
        initialize();
    }

    // create me from an xml node
    public Monster(XMLNode xml) {

        // default name value
        super("monster");

        // No level or class data is applied here; everything comes from the XML node through the
        // superclass and then the owner attribute.
        fromXMLNode(xml);

        initialize();
    }

    // write me to an xml tree
    public XMLTree toXMLTree() {

        // perform superclass task
        XMLTree xml = super.toXMLTree();

        // add my owner, if any...
        if (owner != null) {
            // The owner attribute is written only when an owner is set, so XML for an unowned
            // monster has no owner key at all.
            xml.getRoot().addAttribute("owner", owner);
        }

        return xml;
    }

    // initialize me from an xml node
    public void fromXMLNode(XMLNode xml) {

        // perform superclass task
        super.fromXMLNode(xml);

        // get my owner from the xml node
        if (xml != null) {
            // An absent owner attribute leaves the field untouched, so a fresh monster keeps null
            // and one being reloaded keeps its earlier owner.
            if (xml.getAttribute("owner") != null) {
                owner = xml.getAttribute("owner");
            }
        }
    }

    // check if i would like the creature
    public boolean isFriendlyTowards(Creature creature) {

        // Superclass friendship is checked first and wins outright; the kind branches below can
        // only add friends, never remove them.
        if (super.isFriendlyTowards(creature))
            return true;

        if (creature != null) {

            // The first kind name that matches selects the branch, so order matters for a monster
            // matching several names. Example: a bear facing any Beast, or another bear, gets
            // true. A monster matching none of the tested names, such as one matching only
            // "banshee", falls through to false unless the superclass said friendly.
            if (isInstanceOf("bear")) {
                if (creature instanceof Beast || creature.isInstanceOf("bear"))
                    return true;
            } else if (isInstanceOf("drake")) {
                if (creature instanceof Beast || creature.isInstanceOf("drake"))
                    return true;
            } else if (isInstanceOf("infernal")) {
                if (creature instanceof Daemon ||
                    creature.isInstanceOf("whelp") ||
                    creature.isInstanceOf("infernal"))
                    return true;
            } else if (isInstanceOf("mamalob") || isInstanceOf("papalob")) {
                if (creature instanceof Beast || creature instanceof Orc ||
                    creature.isInstanceOf("mamalob") ||
                    creature.isInstanceOf("papalob"))
                    return true;
            } else if (isInstanceOf("wraith")) {
                if (creature instanceof Beast || creature instanceof Undead
                    || creature.isInstanceOf("wraith"))
                    return true;
            } else if (isInstanceOf("glutopod")) {
                if (creature instanceof Beast || creature.isInstanceOf("glutopod"))
                    return true;
            } else if (isInstanceOf("lasher") || isInstanceOf("slicer")) {
                if (creature instanceof Boss || creature.isInstanceOf("snake") ||
                    creature.isInstanceOf("lasher") || creature.isInstanceOf("slicer"))
                    return true;
            }
        }

        return false;
    }

    // check if i would like the creature dead
    public boolean isHostileTowards(Creature creature) {

        // A true result from the superclass ends the check; the exemptions below only apply when
        // the superclass did not already declare hostility.
        if (super.isHostileTowards(creature))
            return true;

        if (creature != null) {

            // dog is not hostile
            if (creature.isInstanceOf("dog")) {
                // Dogs are exempt from the kind rules below, so every kind of monster returns
                // false for them here.
                return false;
            }

            // player is generally friendly
            if (creature instanceof Player && !isHostile()) {
                // A player is exempt only while isHostile is false; once it is true the kind rules
                // below apply to the player too.
                return false;
            }

            // same faction is friendly
            if (isFriend(Singletons.player) && creature.isFriend(Singletons.player)) {
                // When both this monster and the creature count as friends of the global player,
                // they are treated as one side and not hostile, before any kind rule runs.
                return false;
            }

            // Each branch is the negation of the matching friendliness branch. Example: a bear
            // facing an Orc finds it is neither a Beast nor a bear, so the result is true; facing
            // a wolf-like Beast it gets false. A monster whose kind matches no branch is never
            // hostile by these rules.
            if (isInstanceOf("bear")) {
                if (!(creature instanceof Beast) && !creature.isInstanceOf("bear"))
                    return true;
            } else if (isInstanceOf("drake")) {
                if (!(creature instanceof Beast) && !creature.isInstanceOf("drake"))
                    return true;
            } else if (isInstanceOf("infernal")) {
                if (!(creature instanceof Daemon) && !creature.isInstanceOf("whelp") &&
                    !creature.isInstanceOf("infernal"))
                    return true;
            } else if (isInstanceOf("mamalob") || isInstanceOf("papalob")) {
                if (!(creature instanceof Beast) && !(creature instanceof Orc) &&
                    !creature.isInstanceOf("mamalob") && !creature.isInstanceOf("papalob"))
                    return true;
            } else if (isInstanceOf("wraith")) {
                if (!(creature instanceof Beast) && !(creature instanceof Undead)
                    && !creature.isInstanceOf("wraith"))
                    return true;
            } else if (isInstanceOf("glutopod")) {
                if (!(creature instanceof Beast) && !creature.isInstanceOf("glutopod"))
                    return true;
            } else if (isInstanceOf("lasher") || isInstanceOf("slicer")) {
                if (!(creature instanceof Boss) && !creature.isInstanceOf("snake") &&
                    !creature.isInstanceOf("lasher") && !creature.isInstanceOf("slicer"))
                    return true;
            }
        }

        return false;
    }

    /**
     * Thin predicates over the kind name; isBanshee and isBear and the rest all defer to
     * isInstanceOf.
     */
    public boolean isBear() { return isInstanceOf("bear"); }

    public boolean isDrake() { return isInstanceOf("drake"); }

    public boolean isInfernal() { return isInstanceOf("infernal"); }

    public boolean isMamalob() { return isInstanceOf("mamalob"); }

    public boolean isPapalob() { return isInstanceOf("papalob"); }

    public boolean isWraith() { return isInstanceOf("wraith"); }

    public boolean isBanshee() { return isInstanceOf("banshee"); }

    public boolean isGlutopod() { return isInstanceOf("glutopod"); }

    public boolean isLasherOrSlicer() { return isInstanceOf("lasher") ||
        isInstanceOf("slicer"); }

    public boolean isBearhand() { return bearhand; }

    /**
     * Example: with maximum health 40, frost damage of 25 then 20 adds up to 45, and since 45 is
     * at least 40 this returns true.
     */
    public boolean isFrozenToDeath() { return frostDamage >= getMaxHealth(); }

    // get my weapon
    public Item getMainHandItem() {

        // if offhand is turn
        if (offhand && super.getOffhandItem() != null) {
            // The superclass getter is called directly because this class's own getOffhandItem
            // always returns null. When the flag is set but no offhand item exists, the main-hand
            // item is returned instead, so a one-weapon monster always uses the same weapon.
            return super.getOffhandItem();
        }

        // Used when the flag is false, or as the fallback above, giving the alternation main,
        // offhand, main on successive turns.
        return super.getMainHandItem();
    }

    // get my shield
    public Item getOffhandItem() {

        // Reporting no shield keeps the offhand weapon reachable only through the main-hand
        // alternation above.
        return null;
    }

    public void setBearhand(boolean bearhand) { this.bearhand = bearhand; }

    public void addFrostDamage(int frostDamage) {

        // Amounts add up with no cap; a negative amount lowers the total.
        this.frostDamage += frostDamage;
    }

    // finish turn and update temporary attributes
    public void finishTurn(Area area) {

        // perform superclass tasks
        super.finishTurn(area);

        // The flip happens after the superclass work, so that work still sees the weapon choice
        // used during the turn just ended.
        offhand = !offhand;
    }

    public String getOwner() { return owner; }

    public void setOwner(String owner) { this.owner = owner; }

//============================================================================//

    // duplicate me from the inventory list
    public Creature duplicate() {

        // Duplicates go through the copy constructor, so they inherit only what it copies locally,
        // namely the owner.
        return new Monster(this);
    }

    /**
     * These four getters pass 5, the same creature list index the constructors use for their class
     * data.
     */
    public int getKillExperience()
        { return getKillExperience(5); }

    public int getBaseAbilityScore()
        { return getBaseAbilityScore(5); }

    public String getTilesetImagePath()
        { return getTilesetImagePath(5); }

    public String getMoveSoundPath()
        { return getMoveSoundPath(5); }
}
