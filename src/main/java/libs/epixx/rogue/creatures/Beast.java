/*
 * Defines beast creatures, the player's dog companion and the fixed gear it may receive.
 * createBeastList supplies the class table: it returns data/beasts.xml when that file can be read,
 * and otherwise builds nine beast classes in code and writes them back to that path. Constructors
 * pick a level, apply a class from the first creature list, then call initialize. The species
 * constructor also turns the species PLAYER_DOG_NAME into a known Dog with a dialogue, and equips
 * some of the static items built below when heirloom flags in Singletons.keyConfig are set. An
 * optional owner string survives the XML round trip through toXMLTree and fromXMLNode.
 */
package libs.epixx.rogue.creatures;

import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.rogue.knowledge.Talents;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Beast extends Creature implements Familiar
{
    /**
     * Starts from the weapon returned by Weapon.createFerociousBite and replaces only its enchant
     * value, so every other property comes from that factory.
     */
    private static Weapon createSharpenedFangs()
    {
        Weapon sharpenedFangs = Weapon.createFerociousBite();

        sharpenedFangs.setEnchant(134217728);

        return sharpenedFangs;
    }

    /**
     * Builds a 2 by 2 static, wearable armour piece; the properties argument is the sum of the two
     * Item flag constants. Unlike the fur coats it sets no chromatic resistance.
     */
    private static Armour createHardenedSkin()
    {
        Armour hardenedSkin = new Armour();

        hardenedSkin.setName("Hardened Skin");
        hardenedSkin.setSize(2, 2);
        hardenedSkin.setProperties(Item.STATIC + Item.WEARABLE);
        hardenedSkin.setPhysicalResistance(1);
        hardenedSkin.setMaxDodgeModifier(5);
        hardenedSkin.setMaxCastModifier(5);
        hardenedSkin.setImageIndex(-1);

        return hardenedSkin;
    }

    /**
     * This coat sits in the middle of the three armour factories: physical resistance goes 1, 2, 3
     * from hardened skin to the arctic coat, and max cast modifier goes 5, 4, 3. Max dodge
     * modifier is 5 for all three. Chromatic resistance is set only on the coats, 1 here and 2 on
     * the arctic one.
     */
    private static Armour createWinterFurCoat()
    {
        Armour winterFurCoat = new Armour();

        winterFurCoat.setName("Winter Fur Coat");
        winterFurCoat.setSize(2, 2);
        winterFurCoat.setProperties(Item.STATIC + Item.WEARABLE);
        winterFurCoat.setPhysicalResistance(2);
        winterFurCoat.setChromaticResistance(1);
        winterFurCoat.setMaxDodgeModifier(5);
        winterFurCoat.setMaxCastModifier(4);
        winterFurCoat.setImageIndex(-1);

        return winterFurCoat;
    }

    private static Armour createArcticFurCoat()
    {
        Armour arcticFurCoat = new Armour();

        arcticFurCoat.setName("Arctic Fur Coat");
        arcticFurCoat.setSize(2, 2);
        arcticFurCoat.setProperties(Item.STATIC + Item.WEARABLE);
        arcticFurCoat.setPhysicalResistance(3);
        arcticFurCoat.setChromaticResistance(2);
        arcticFurCoat.setMaxDodgeModifier(5);
        arcticFurCoat.setMaxCastModifier(3);
        arcticFurCoat.setImageIndex(-1);

        return arcticFurCoat;
    }

    /**
     * Effect and name use the same index 2 in Rings, so the displayed name matches the effect; if
     * one index changes the other must change too. The ring is created blessed with a fixed
     * enchant value.
     */
    private static Ring createRareEpicBreedRing()
    {
        Ring rareEpicBreedRing = new Ring();

        rareEpicBreedRing.setEffect(2);
        rareEpicBreedRing.setName(Rings.getName(2));
        rareEpicBreedRing.setProperties(Item.STATIC + Item.WEARABLE);
        rareEpicBreedRing.setSize(1, 1);
        rareEpicBreedRing.setBlessed(true);
        rareEpicBreedRing.setEnchant(16777221);

        return rareEpicBreedRing;
    }

    /**
     * These static finals are evaluated in this textual order when Beast is first initialized, so
     * the Weapon, Armour, Ring, Rings and Item classes they call must be usable by then.
     */
    public static final Weapon SHARPENED_FANGS = createSharpenedFangs();
    public static final Armour HARDENED_SKIN = createHardenedSkin();
    public static final Armour WINTER_FUR_COAT = createWinterFurCoat();
    public static final Armour ARCTIC_FUR_COAT = createArcticFurCoat();
    /**
     * Each call to the factory builds a new Ring, so these are two separate objects with identical
     * settings, and the species constructor equips them under different slot numbers.
     */
    public static final Ring RARE_BREED_RING = createRareEpicBreedRing();
    public static final Ring EPIC_BREED_RING = createRareEpicBreedRing();
    /**
     * Serves both as the species keyword that triggers the player's dog setup and as that dog's
     * dialogue alias; it is compared with compareTo, so the match is exact and case-sensitive.
     */
    public static final String PLAYER_DOG_NAME = "Woof";

    /**
     * Stays null unless it is set through setOwner, copied from another Beast or read from the
     * owner XML attribute; toXMLTree writes it only when it is non-null.
     */
    private String owner;

    /**
     * When Singletons.readData returns a tree for data/beasts.xml, that tree is returned
     * untouched, so edits to the defaults below take effect only when readData returns null for
     * that path. Otherwise the full default list is built and written to the same path before it
     * is returned.
     */
    public static XMLTree createBeastList()
    {
        XMLTree beastList;

        // Read the beast list
        beastList = Singletons.readData("data/beasts.xml");

        // If there is one, ..
        if(beastList != null)
        {
            // .. simply return it.
            return beastList;
        }

        //
        // Recreates the xml file..
        //

        // Creates the list node
        beastList = new XMLTree("<list name=\"Beast list\" "
            + "probabilities=\"21,17,13\"/>");

        { // Dire wolf
            // Every entry follows the same pattern: add an empty class node, then fetch it back
            // with getLastChild. This relies on addChild appending at the end of the root's
            // children; inserting anywhere else would put the attributes on the wrong node.
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode direWolf = beastList.getRoot().getLastChild();

            direWolf.addAttribute("name", "Dire wolf");
            direWolf.addAttribute("type", "Melee,Small,Beast,Fast,Hostile");
            direWolf.addAttribute("rolls", "3,4,5,6");
            direWolf.addAttribute("level1", "6,7,7,6,0,0,0,0,0,0");
            direWolf.addAttribute("level2", "6,7,8,6,0,0,0,0,0,0");
            direWolf.addAttribute("level5", "6,8,8,6,1,0,0,0,0,0");
            direWolf.addAttribute("level8", "6,8,9,6,1,0,0,0,0,0");
            direWolf.addAttribute("level11", "6,9,9,6,1,0,0,0,0,0");
            direWolf.addAttribute("level14", "7,9,9,6,2,0,0,0,0,0");
            direWolf.addAttribute("level17", "7,9,10,6,2,0,0,0,0,0");
            direWolf.addAttribute("level20", "7,10,10,6,2,0,0,0,0,0");
            // Talent and weapon attributes store the names returned by Talents.getName and by the
            // weapon constants at build time, not numeric ids, so the written file holds display
            // names.
            direWolf.addAttribute("talent0", Talents.getName(2097152));
            direWolf.addAttribute("talent1", Talents.getName(64));
            direWolf.addAttribute("pri_mh*", Weapon.VICIOUS_BITE.getName());
            direWolf.addAttribute("movesnd", "sounds/actions/wolfMove.wav");
            direWolf.addAttribute("tileset", "creatures/wolf.png");
            direWolf.addAttribute("rawmeat", "D2-1");
            // Kill experience is 8 for this class, 12 for the dread wolf and 5 for every other
            // entry in this list.
            direWolf.addAttribute("killexp", "8");
        }

        { // Domestic dog
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode dog = beastList.getRoot().getLastChild();

            dog.addAttribute("name", "Dog");
            // Dog and giant snail are the only entries whose type list omits Hostile.
            dog.addAttribute("type", "Melee,Small,Beast,Fast");
            dog.addAttribute("rolls", "5,6");
            dog.addAttribute("level1", "5,7,6,6,0,0,0,0,0,0");
            dog.addAttribute("level2", "5,7,7,6,0,0,0,0,0,0");
            dog.addAttribute("level5", "6,7,7,6,1,0,0,0,0,0");
            dog.addAttribute("level8", "6,8,7,6,1,0,0,0,0,0");
            dog.addAttribute("level11", "6,8,8,6,1,0,0,0,0,0");
            dog.addAttribute("level14", "6,9,8,6,2,0,0,0,0,0");
            dog.addAttribute("level17", "6,9,9,6,2,0,0,0,0,0");
            dog.addAttribute("level20", "6,10,9,6,2,0,0,0,0,0");
            dog.addAttribute("talent0", Talents.getName(2097152));
            dog.addAttribute("talent1", Talents.getName(8388608));
            dog.addAttribute("pri_mh*", Weapon.VICIOUS_BITE.getName());
            dog.addAttribute("movesnd", "sounds/actions/dogMove.wav");
            dog.addAttribute("tileset", "creatures/dog.png");
            dog.addAttribute("killexp", "5");
        }

        { // Dread bat
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode dreadBat = beastList.getRoot().getLastChild();

            dreadBat.addAttribute("name", "Dread bat");
            dreadBat.addAttribute("type", "Melee,Small,Beast,Fast,"
                + "Winged,Hostile");
            dreadBat.addAttribute("rolls", "1,2,3,4,5,6");
            dreadBat.addAttribute("level1", "5,7,6,6,0,0,0,0,0,1");
            dreadBat.addAttribute("level2", "5,7,7,6,0,0,0,0,0,1");
            dreadBat.addAttribute("level5", "6,7,7,6,1,0,0,0,0,2");
            dreadBat.addAttribute("level8", "6,8,7,6,1,0,0,0,0,2");
            dreadBat.addAttribute("level11", "6,8,8,6,1,0,0,0,0,2");
            dreadBat.addAttribute("level14", "6,9,8,6,2,0,0,0,0,3");
            dreadBat.addAttribute("level17", "6,9,9,6,2,0,0,0,0,3");
            dreadBat.addAttribute("level20", "7,9,9,6,2,0,0,0,0,3");
            dreadBat.addAttribute("talent0", Talents.getName(2097152));
            dreadBat.addAttribute("pri_mh*", Weapon.VAMPIRIC_BITE.getName());
            dreadBat.addAttribute("movesnd", "sounds/actions/batMove.wav");
            dreadBat.addAttribute("tileset", "creatures/bat.png");
            dreadBat.addAttribute("killexp", "5");
        }

        { // Giant rat
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode giantRat = beastList.getRoot().getLastChild();

            giantRat.addAttribute("name", "Giant rat");
            giantRat.addAttribute("type", "Melee,Small,Beast,Hostile");
            giantRat.addAttribute("rolls", "1,2,3,4,5,6");
            giantRat.addAttribute("level1", "7,5,6,6,0,0,0,0,1,3");
            giantRat.addAttribute("level2", "7,5,7,6,0,0,0,0,1,3");
            giantRat.addAttribute("level5", "7,6,7,6,1,0,0,0,2,5");
            giantRat.addAttribute("level8", "8,6,7,6,1,0,0,0,2,5");
            giantRat.addAttribute("level11", "8,6,8,6,1,0,0,0,2,5");
            giantRat.addAttribute("level14", "9,6,8,6,2,0,0,0,3,8");
            giantRat.addAttribute("level17", "9,6,9,6,2,0,0,0,3,8");
            giantRat.addAttribute("level20", "9,7,9,6,2,0,0,0,3,8");
            giantRat.addAttribute("talent0", Talents.getName(2097152));
            giantRat.addAttribute("pri_mh*",
                Weapon.INFECTIOUS_BITE.getName());
            giantRat.addAttribute("movesnd", "sounds/actions/ratMove.wav");
            giantRat.addAttribute("tileset", "creatures/rat.png");
            giantRat.addAttribute("killexp", "5");
        }

        { // Giant snail
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode giantSnail = beastList.getRoot().getLastChild();

            giantSnail.addAttribute("name", "Giant snail");
            giantSnail.addAttribute("type", "Melee,Small,Beast,Slow");
            giantSnail.addAttribute("rolls", "1,2,3,4,5,6");
            giantSnail.addAttribute("level1", "6,6,7,5,1,1,1,1,1,1");
            giantSnail.addAttribute("level2", "6,6,8,5,1,1,1,1,1,1");
            giantSnail.addAttribute("level5", "7,6,8,5,2,2,2,2,2,2");
            giantSnail.addAttribute("level8", "7,6,9,5,2,2,2,2,2,2");
            giantSnail.addAttribute("level11", "7,6,9,6,2,2,2,2,2,2");
            giantSnail.addAttribute("level14", "8,6,9,6,3,3,3,3,3,3");
            giantSnail.addAttribute("level17", "8,6,10,6,3,3,3,3,3,3");
            giantSnail.addAttribute("level20", "8,7,10,6,3,3,3,3,3,3");
            giantSnail.addAttribute("pri_mh*",
                Weapon.CORROSIVE_BITE.getName());
            giantSnail.addAttribute("movesnd", "sounds/actions/snailMove.wav");
            giantSnail.addAttribute("tileset", "creatures/snail.png");
            giantSnail.addAttribute("killexp", "5");
        }

        { // Snake
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode snake = beastList.getRoot().getLastChild();

            snake.addAttribute("name", "Snake");
            snake.addAttribute("type", "Melee,Small,Beast,Hostile");
            snake.addAttribute("rolls", "1,2,3,4,5,6");
            snake.addAttribute("level1", "5,7,6,6,0,0,0,0,1,0");
            snake.addAttribute("level2", "5,7,7,6,0,0,0,0,1,0");
            snake.addAttribute("level5", "6,7,7,6,1,0,0,0,2,0");
            snake.addAttribute("level8", "6,8,7,6,1,0,0,0,2,0");
            snake.addAttribute("level11", "6,8,8,6,1,0,0,0,2,0");
            snake.addAttribute("level14", "6,9,8,6,2,0,0,0,3,0");
            snake.addAttribute("level17", "6,9,9,6,2,0,0,0,3,0");
            snake.addAttribute("level20", "7,9,9,6,2,0,0,0,3,0");
            snake.addAttribute("talent0", Talents.getName(2048));
            snake.addAttribute("pri_mh*", Weapon.VENOMOUS_BITE.getName());
            snake.addAttribute("movesnd", "sounds/actions/snakeMove.wav");
            snake.addAttribute("tileset", "creatures/snake.png");
            snake.addAttribute("killexp", "5");
        }

        { // Spider
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode spider = beastList.getRoot().getLastChild();

            spider.addAttribute("name", "Spider");
            spider.addAttribute("type", "Melee,Small,Beast,"
                + "Strider,Hostile");
            spider.addAttribute("rolls", "1,2,3,4,5,6");
            spider.addAttribute("level1", "7,5,6,6,0,0,0,0,1,0");
            spider.addAttribute("level2", "7,5,7,6,0,0,0,0,1,0");
            spider.addAttribute("level5", "7,6,7,6,1,0,0,0,2,0");
            spider.addAttribute("level8", "7,6,8,6,1,0,0,0,2,0");
            spider.addAttribute("level11", "8,6,8,6,1,0,0,0,2,0");
            spider.addAttribute("level14", "8,6,9,6,2,0,0,0,3,0");
            spider.addAttribute("level17", "9,6,9,6,2,0,0,0,3,0");
            spider.addAttribute("level20", "9,7,9,6,2,0,0,0,3,0");
            spider.addAttribute("talent4", Talents.getName(128));
            spider.addAttribute("pri_mh*", Weapon.VENOMOUS_BITE.getName());
            spider.addAttribute("movesnd", "sounds/actions/spiderMove.wav");
            spider.addAttribute("tileset", "creatures/spider.png");
            spider.addAttribute("killexp", "5");
        }

        { // Whelp
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode whelp = beastList.getRoot().getLastChild();

            whelp.addAttribute("name", "Whelp");
            whelp.addAttribute("type", "Melee,Small,Beast,Winged,Hostile");
            whelp.addAttribute("rolls", "4,5,6");
            whelp.addAttribute("level1", "6,6,6,6,1,3,0,0,0,0");
            whelp.addAttribute("level2", "6,6,7,6,1,3,0,0,0,0");
            whelp.addAttribute("level5", "6,7,7,6,2,5,0,0,0,0");
            whelp.addAttribute("level8", "6,7,8,6,2,5,0,0,0,0");
            whelp.addAttribute("level11", "7,7,8,6,2,5,0,0,0,0");
            whelp.addAttribute("level14", "7,8,8,6,3,8,0,0,0,0");
            whelp.addAttribute("level17", "7,8,9,6,3,8,0,0,0,0");
            whelp.addAttribute("level20", "7,9,9,6,3,8,0,0,0,0");
            whelp.addAttribute("pri_mh*", Weapon.FIRE_BREATH.getName());
            whelp.addAttribute("movesnd", "sounds/actions/whelpMove.wav");
            whelp.addAttribute("tileset", "creatures/whelp.png");
            whelp.addAttribute("killexp", "5");
        }

        { // Dread wolf
            beastList.getRoot().addChild(new XMLNode("class"));

            XMLNode dreadWolf = beastList.getRoot().getLastChild();

            dreadWolf.addAttribute("name", "Dread wolf");
            // Unlike the other eight entries, this type list omits Small.
            dreadWolf.addAttribute("type", "Melee,Beast,Fast,Hostile");
            dreadWolf.addAttribute("level1", "6,8,8,6,0,0,0,0,0,0");
            dreadWolf.addAttribute("level2", "6,8,9,6,0,0,0,0,0,0");
            dreadWolf.addAttribute("level5", "6,9,9,6,1,0,0,0,1,1");
            dreadWolf.addAttribute("level8", "7,9,9,6,1,0,0,0,1,1");
            dreadWolf.addAttribute("level11", "7,9,10,6,1,0,0,0,1,1");
            dreadWolf.addAttribute("level14", "7,10,10,6,2,0,0,0,2,2");
            dreadWolf.addAttribute("level17", "7,10,11,6,2,0,0,0,2,2");
            dreadWolf.addAttribute("level20", "7,11,11,6,2,0,0,0,2,2");
            dreadWolf.addAttribute("talent0", Talents.getName(2097152));
            dreadWolf.addAttribute("talent1", Talents.getName(64));
            dreadWolf.addAttribute("talent2", Talents.getName(16));
            dreadWolf.addAttribute("pri_mh*",
                Weapon.FEROCIOUS_BITE.getName());
            dreadWolf.addAttribute("movesnd", "sounds/actions/wolfMove.wav");
            dreadWolf.addAttribute("tileset", "creatures/dreadWolf.png");
            dreadWolf.addAttribute("rawmeat", "D2-1");
            dreadWolf.addAttribute("killexp", "12");
        }

        //
        // Saves the XMLTree..
        //
        Singletons.writeData("data/beasts.xml", beastList);

        // The freshly built tree is returned after the write, so later calls take the early return
        // if readData can load what was saved.
        return beastList;
    }

    /**
     * Builds a beast without a named species. The random level is set before the class data is
     * applied, and initialize runs after the creature data is in place, as it does in every
     * constructor here.
     */
    public Beast()
    {
        super("beast");

        // Sets the default name
        setName("Beast");

        setRandomLevel();

        // Sets a random beast
        initEverything(CREATURE_LISTS[0].getData());

        initialize();
    }

    /**
     * species must be non-null, because compareTo is called on it directly and throws
     * NullPointerException otherwise. Any other string is passed unchanged to initEverything as
     * the class to load.
     */
    public Beast(String species)
    {
        super("beast");

        // Sets the default name
        setName("Beast");

        setRandomLevel();

        // Only the exact string PLAYER_DOG_NAME gets the dialogue and the known flag. species is
        // then replaced with "Dog", so the class is looked up as Dog.
        if(species.compareTo(PLAYER_DOG_NAME) == 0)
        {
            // Creates a dialogue
            Dialogue dialogue = new Dialogue((String)null);

            // Sets the dog's alias
            dialogue.setAlias(PLAYER_DOG_NAME);

            // Attaches the dialogue to the beast
            setDialogue(dialogue);

            // Sets the player's dog to be known from the beginning
            setKnown(true);

            //
            // Initializes a generic dog
            //
            species = "Dog";
        }

        // Sets the beast
        initEverything(CREATURE_LISTS[0].getData(), species);

        initialize();

        // This tests getName() rather than species, which now holds "Dog" for the player's dog, so
        // the block runs only when the name after initialization equals PLAYER_DOG_NAME.
        if(getName().compareTo(PLAYER_DOG_NAME) == 0)
        {
            // Each heirloom flag is checked on its own, so any combination of the three items can
            // be equipped; the health refill comes after all of them.
            if(Singletons.keyConfig.getHeirloom(8192))
            {
                setEquippedItem(5, HARDENED_SKIN);
            }

            if(Singletons.keyConfig.getHeirloom(262144))
            {
                setEquippedItem(7, RARE_BREED_RING);
            }

            if(Singletons.keyConfig.getHeirloom(524288))
            {
                setEquippedItem(8, EPIC_BREED_RING);
            }

            // Full health
            setHealth(getMaxHealth(), null);
        }
    }

    /**
     * Copies creature state through the superclass constructor, copies the owner reference, then
     * calls initialize again on the copy; duplicate relies on this constructor.
     */
    public Beast(Beast beast)
    {
        super(beast);

        owner = beast.owner;

        initialize();
    }

    /**
     * Restores state through this class's fromXMLNode, so the owner attribute is read along with
     * the creature data before initialize runs; no random level is set here.
     */
    public Beast(XMLNode node)
    {
        super("beast");

        fromXMLNode(node);

        initialize();
    }

    /**
     * Adds an owner attribute to the superclass tree's root only when owner is non-null, so a
     * beast without an owner saves no such attribute and reloads with owner null.
     */
    public XMLTree toXMLTree()
    {
        XMLTree tree = super.toXMLTree();

        if(owner != null)
        {
            tree.getRoot().addAttribute("owner", owner);
        }

        return tree;
    }

    /**
     * The null check covers only the owner read; node is still passed to the superclass first. A
     * missing owner attribute leaves the current owner as it was rather than clearing it.
     */
    public void fromXMLNode(XMLNode node)
    {
        super.fromXMLNode(node);

        if(node != null)
        {
            if(node.getAttribute("owner") != null)
            {
                owner = node.getAttribute("owner");
            }
        }
    }

    /**
     * Each species test passes a lowercase keyword to the inherited isInstanceOf; how that keyword
     * is matched against the class is decided there.
     */
    public boolean isBat()
    {
        return isInstanceOf("bat");
    }

    public boolean isDog()
    {
        return isInstanceOf("dog");
    }

    public boolean isRat()
    {
        return isInstanceOf("rat");
    }

    public boolean isSnail()
    {
        return isInstanceOf("snail");
    }

    public boolean isSnake()
    {
        return isInstanceOf("snake");
    }

    public boolean isSpider()
    {
        return isInstanceOf("spider");
    }

    public boolean isWhelp()
    {
        return isInstanceOf("whelp");
    }

    public boolean isWolf()
    {
        return isInstanceOf("wolf");
    }

    /**
     * Returns true without consulting the superclass only for the player's dog with heirloom flag
     * 4096 set; in every other case the inherited rule decides.
     */
    public boolean isImmuneToSnare()
    {
        if((isPlayerDog(this)) && (Singletons.keyConfig.
            getHeirloom(4096)))
        {
            return true;
        }
        else
        {
            return super.isImmuneToSnare();
        }
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    /**
     * Goes through the copy constructor, so the duplicate keeps the owner as well as the creature
     * state.
     */
    public Creature duplicate()
    {
        return new Beast(this);
    }

    /**
     * These four getters pass 0 to the inherited overloads of the same name, the same index the
     * constructors use into CREATURE_LISTS.
     */
    public int getKillExperience()
    {
        return getKillExperience(0);
    }

    public int getBaseAbilityScore()
    {
        return getBaseAbilityScore(0);
    }

    public String getTilesetImagePath()
    {
        return getTilesetImagePath(0);
    }

    public String getMoveSoundPath()
    {
        return getMoveSoundPath(0);
    }

}
