package libs.epixx.rogue.equipment;

import java.awt.image.BufferedImage;

import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.rogue.logic.Magic;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;
import libs.epixx.util.Identifier;
import libs.epixx.util.SecureHash;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * Defines an inventory item.
 * 
 * An item can either be put on the map for the player to interact with or it
 * can be placed in the player's inventory. There are some static factory
 * methods that generate items of any kind, random items, merchant items or
 * enchanted items.
 * 
 * Common behaviours of items are stored as bit flags in the properties field
 * of this base class.
 * 
 * The subclasses of item each define specific property data needed by each
 * item type.
 * 
 * @see Armour
 * @see Weapon
 * @see Shield
 * @see Arrow
 * @see Amulet
 * @see Ring
 * @see Scroll
 * @see Potion
 * @see Wand
 * @see Tome
 * @see Tool
 * @see Food
 * @see Coin
 */
public abstract class Item implements Extensible
{
    // Static Data Members
    /** Integer bit flag indicating that an item is always cursed. */
    public static final int CURSED = BitDefines.BITS[0];

    /** Integer bit flag indicating that an item is always blessed. */
    public static final int BLESSED = BitDefines.BITS[1];

    /** Integer bit flag indicating that an item is always damaged. */
    public static final int DAMAGED = BitDefines.BITS[2];

    /** Integer bit flag indicating that an item is always broken. */
    public static final int BROKEN = BitDefines.BITS[3];

    /** Integer bit flag indicating that an item is unique. */
    public static final int UNIQUE = BitDefines.BITS[4];

    /** Integer bit flag indicating that an item is stationary in the dungeon. */
    public static final int STATIC = BitDefines.BITS[5];

    /**
     * Integer bit flag indicating that the player has inspected this specific
     * instance.
     */
    public static final int INSPECTED = BitDefines.BITS[6];

    /** Integer bit flag indicating that the player has identified the type. */
    public static final int IDENTIFIED = BitDefines.BITS[7];

    /** Integer bit flag indicating that an item is always damagable. */
    public static final int DAMAGABLE = BitDefines.BITS[8];

    /** Integer bit flag indicating that an item is always breakable. */
    public static final int BREAKABLE = BitDefines.BITS[9];

    /** Integer bit flag indicating that an item is always burnable. */
    public static final int BURNABLE = BitDefines.BITS[10];

    /** Integer bit flag indicating that an item is always freezable. */
    public static final int FREEZABLE = BitDefines.BITS[11];

    /** Integer bit flag indicating that an item is always shockable. */
    public static final int SHOCKABLE = BitDefines.BITS[12];

    /** Integer bit flag indicating that an item is always decursable. */
    public static final int DECURSABLE = BitDefines.BITS[13];

    /** Integer bit flag indicating that an item is always Dispellable. */
    public static final int DISPELLABLE = BitDefines.BITS[14];

    /** Integer bit flag indicating that an item is always fragile. */
    public static final int FRAGILE = BitDefines.BITS[15];

    /** Integer bit flag indicating that an item is always shootable. */
    public static final int SHOOTABLE = BitDefines.BITS[16];

    /** Integer bit flag indicating that an item is always throwable. */
    public static final int THROWABLE = BitDefines.BITS[17];

    /** Integer bit flag indicating that an item is always stackable. */
    public static final int STACKABLE = BitDefines.BITS[18];

    /** Integer bit flag indicating that an item is always wieldable. */
    public static final int WIELDABLE = BitDefines.BITS[19];

    /** Integer bit flag indicating that an item is always wearable. */
    public static final int WEARABLE = BitDefines.BITS[20];

    /** Integer bit flag indicating that an item is always Readable. */
    public static final int READABLE = BitDefines.BITS[21];

    /** Integer bit flag indicating that an item is always eatable. */
    public static final int EATABLE = BitDefines.BITS[22];

    /** Integer bit flag indicating that an item is always drinkable. */
    public static final int DRINKABLE = BitDefines.BITS[23];

    /** Integer bit flag indicating that an item is always tradable. */
    public static final int TRADABLE = BitDefines.BITS[24];

    /** Count of the number of defined item flags. */
    public static final int PROPERTIES = 25;

    /** Integer of the armour item type identifier. */
    public static final int ARMOUR = 0;

    /** Integer of the weapon item type identifier. */
    public static final int WEAPON = 1;

    /** Integer of the shield item type identifier. */
    public static final int SHIELD = 2;

    /** Integer of the arrow item type identifier. */
    public static final int ARROW = 3;

    /** Integer of the amulet item type identifier. */
    public static final int AMULET = 4;

    /** Integer of the ring item type identifier. */
    public static final int RING = 5;

    /** Integer of the scroll item type identifier. */
    public static final int SCROLL = 6;

    /** Integer of the potion item type identifier. */
    public static final int POTION = 7;

    /** Integer of the wand item type identifier. */
    public static final int WAND = 8;

    /** Integer of the book/tome item type identifier. */
    public static final int TOME = 9;

    /** Integer of the other misc item type identifier. */
    public static final int TOOL = 10;

    /** Integer of the food item type identifier. */
    public static final int FOOD = 11;

    /** Integer of the coin item type identifier. */
    public static final int COIN = 12;

    /** Database of Item lists for specific sub types. */
    private static final ItemList[] ITEM_LISTS =
    {
        new ItemList(Item.ARMOUR, Armour.createArmourList()),
        new ItemList(Item.WEAPON, Weapon.createWeaponList()),
        new ItemList(Item.SHIELD, Shield.createShieldList()),
        new ItemList(Item.ARROW, Arrow.createArrowList()),
        new ItemList(Item.AMULET, Amulet.createAmuletList()),
        new ItemList(Item.RING, Ring.createRingList()),
        new ItemList(Item.SCROLL, Scroll.createScrollList()),
        new ItemList(Item.POTION, Potion.createPotionList()),
        new ItemList(Item.WAND, Wand.createWandList()),
        new ItemList(Item.TOME, Tome.createTomeList()),
        new ItemList(Item.TOOL, Tool.createToolList()),
        new ItemList(Item.FOOD, Food.createFoodList()),
        new ItemList(Item.COIN, Coin.createCoinList())
    };

    /** String names for each of the item type in the database. */
    private static final String[] SUB_CLASSES =
    {
        "armour", "weapon", "shield", "arrow", "amulet", "ring", "scroll",
        "potion", "wand", "tome", "tool", "food", "coin"
    };

    /** Maximum number of item types. */
    public static final int ITEM_TYPES = Item.ITEM_LISTS.length;

    // Data Members
    /** String of the unique identifier for this item in this game session. */
    private String id;

    /** String wth the display name of this item. */
    private String name;

    /** String wth the description of this item. */
    private String desc;

    /** String with the string name of the class of this item. */
    private String type;

    /** String ID of the owner of item if any. */
    private String owner;

    /** Integer of the x position of this item in it's area. */
    private int x;

    /** Integer of the y position of this item in it's area. */
    private int y;

    /** Integer of the width that this item is displayed at. */
    private int width;

    /** Integer of the height that this item is displayed at. */
    private int height;

    /** Integer of the x temporary position of this item in it's area. */
    private int tx;

    /** Integer of the y temporary position of this item in it's area. */
    private int ty;

    /** Integer of the cost of this item before alteration. */
    private int baseCost;

    /** Integer bit field of the properties of this item. */
    private int properties;

    /** Integer of the probability of randomly finding this item. */
    private int probability;

    /** BufferedImage of the thumbnail image of this item. */
    private BufferedImage smallImage;

    /** BufferedImage of the medium resolution image of this item. */
    private BufferedImage largeImage;

    /** String of the path to the thumbnail image of this item. */
    private String smallImagePath;

    /** String of the path to the medium resolution image of this item. */
    private String largeImagePath;

    /** Secure hash to prevent manual editing of this item. */
    private String checksum;

    /** Boolean if item has finished being initialized. */
    private boolean initialized;

    /**
     * Item default constructor.
     */
    public Item(final String type)
    {
        // Store type name
        this.type = type;
    }

    /**
     * Item copy constructor.
     */
    public Item(final Item item)
    {
        // Store item members
        this.id = Identifier.createUniqueID();
        this.type = item.type;
        if (item.name != null)
        {
            this.name = new String(item.name);
        }
        if (item.desc != null)
        {
            this.desc = new String(item.desc);
        }
        if (item.owner != null)
        {
            this.owner = new String(item.owner);
        }
        this.x = item.x;
        this.y = item.y;
        this.width = item.width;
        this.height = item.height;
        this.baseCost = item.baseCost;
        this.properties = item.properties;
        this.probability = item.probability;
        this.smallImagePath = item.smallImagePath;
        this.largeImagePath = item.largeImagePath;
    }

    /**
     * Item factory constructor.
     */
    public Item(final XMLNode node)
    {
        // Call method to load data
        fromXMLNode(node);
    }

    /**
     * Return a display string of this items's name.
     * 
     * @return String containing the name of this item.
     */
    @Override
    public String toString()
    {
        // Return name
        return this.name;
    }

    /**
     * Returns a XMLTree object representing this object.
     * 
     * @return XMLTree object.
     */
    @Override
    public XMLTree toXMLTree()
    {
        // Return XMLTree
        return new XMLTree("<" + this.type +
                           XMLAttribute.toString("id", this.id) +
                           XMLAttribute.toString("name", this.name) +
                           XMLAttribute.toString("desc", this.desc)
                           + XMLAttribute.toString("owner", this.owner) +
                           XMLAttribute.toString("x", this.x) +
                           XMLAttribute.toString("y", this.y) +
                           XMLAttribute.toString("width", this.width) +
                           XMLAttribute.toString("height", this.height) +
                           XMLAttribute.toString("basecost", this.baseCost) +
                           XMLAttribute
                           .toString("properties", this.properties) +
                           XMLAttribute
                           .toString("probability", this.probability) +
                           XMLAttribute.toString("image", this.largeImagePath) +
                           XMLAttribute.toString("thumb", this.smallImagePath) +
                           "/>\n");
    }

    /**
     * Loads data for this object from the specified XMLNode.
     * 
     * @param node XML node to load data from.
     */
    @Override
    public void fromXMLNode(final XMLNode node)
    {
        // Check if node is valid
        if (node != null)
        {
            // Load items data from node
            setID(node.getAttribute("id"));
            setName(node.getAttribute("name"));
            setDesc(node.getAttribute("desc"));
            setOwner(node.getAttribute("owner"));
            if (node.getAttribute("x") != null)
            {
                this.x = node.getIntAttribute("x");
            }
            if (node.getAttribute("y") != null)
            {
                this.y = node.getIntAttribute("y");
            }
            if (node.getAttribute("width") != null)
            {
                this.width = node.getIntAttribute("width");
            }
            if (node.getAttribute("height") != null)
            {
                this.height = node.getIntAttribute("height");
            }
            if (node.getAttribute("basecost") != null)
            {
                this.baseCost = node.getIntAttribute("basecost");
            }
            if (node.getAttribute("properties") != null)
            {
                this.properties = node.getIntAttribute("properties");
            }
            if (node.getAttribute("probability") != null)
            {
                this.probability = node.getIntAttribute("probability");
            }
            setLargeImagePath(node.getAttribute("image"));
            setSmallImagePath(node.getAttribute("thumb"));
        }
    }

    /**
     * Method that returns the string ID of this item.
     * 
     * @return String containing the ID.
     */
    public String getID()
    {
        // Return id
        return this.id;
    }

    /**
     * Method that returns the string name of this item.
     * 
     * @return String containing the item name.
     */
    public String getName()
    {
        // Return name
        return this.name;
    }

    /**
     * Method that returns a string containing the class name of this object.
     * 
     * @return String containing the class name of this object.
     */
    public String getType()
    {
        // Return type
        return this.type;
    }

    /**
     * Method that returns a string containing the name of this item with all
     * but the first letter set to lower case.
     * 
     * @return String containing the name of this item, with all but the first
     *         letter set to lower case.
     */
    public String getUpperCaseName()
    {
        // Fill in name
        final String name = getName();

        // Return capitalised name
        if ((name != null) && (name.length() > 1))
        {
            // Return string with the rest of the characters in lower case
            return (name.charAt(0) + name.substring(1).toLowerCase());
        }

        // Return name
        return (name);
    }

    /**
     * Method that returns a string containing the name of this item in lower
     * case.
     * 
     * @return String containing the name of this item in lower case.
     */
    public String getLowerCaseName()
    {
        // Fill in name
        final String name = getName();

        // Return lower case name
        if ((name != null) && (name.length() > 0))
        {
            // Return string with all characters in lower case
            return (name.toLowerCase());
        }

        // Return name
        return (name);
    }

    /**
     * Method that returns a string containing the names of this item with the
     * word 'The' preceding it.
     * 
     * @param capitalise Boolean if string should be capitalised.
     * 
     * @return String containing the name of this item, with the word 'The'
     *         preceding it.
     */
    public String getTheName(final boolean capitalise)
    {
        // Fill in name
        final String name = getName();

        // Return capitalised name
        if ((name != null) && (name.length() > 0))
        {
            // Check if capitalised
            if (capitalise)
            {
                // Return capitalised string
                return ("The " + name.toLowerCase());
            }

            // Return lower case string
            return ("the " + name.toLowerCase());
        }

        // Return name
        return (name);
    }

    /**
     * Return a string containing the names of this item, prefixed with the
     * appropiate article, either "a", "an" or "the", depending on if the object
     * is a unique item or the number of objects in the stack.
     * 
     * @param capitalise Boolean true to capitalise the first letter.
     * 
     * @return String containing the prefixed names.
     */
    public String getPrefixedName(final boolean capitalise)
    {
        // Fill in name
        final String name = getName();

        // Check if name is empty
        if ((name != null) && (name.length() > 0))
        {
            // Check if item is stackable
            if (isStackable())
            {
                // Check if there is more than one item
                if (((Stackable)this).getItemCount() > 1)
                {
                    // Return plural name
                    return (name.toLowerCase());
                }
            }

            // Define local variables
            final char[] vowels = { 'A', 'E', 'I', 'O', 'U' };
            String prefix = "a";
            if (capitalise)
            {
                prefix = "A";
            }

            // Search vowel array
            for (int index = 0; index < vowels.length; index++)
            {
                // Check for a match
                if (name.charAt(0) == vowels[index])
                {
                    // Assign correct prefix word for capitalisation
                    if (capitalise)
                    {
                        prefix = "An";
                    }
                    else
                    {
                        prefix = "an";
                    }

                    // We have a match
                    break;
                }
            }

            // Check if unique
            if (isUnique())
            {
                // Check capitalisation
                if (capitalise)
                {
                    // Return unique name
                    return ("The " + name);
                }

                // Return unique name
                return ("the " + name);
            }

            // Return singluar name
            return (prefix + " " + name.toLowerCase());
        }

        // Return item name
        return (name);
    }

    /**
     * Method that returns a string name of this object regardless if it has
     * been identified.
     * 
     * @return String containing the name if it was identified.
     */
    public String getIdentifiedName()
    {
        // Check if item is already identifed
        if ((this.properties & Item.IDENTIFIED) > 0)
        {
            // Return name
            return getName();
        }

        // Temporarily mark as identified
        this.properties |= Item.IDENTIFIED;

        // Fill in name
        final String name = getName();

        // Unmark as identified
        this.properties &= ~Item.IDENTIFIED;

        // Return name
        return (name);
    }

    /**
     * Method that returns a string description of this item.
     * 
     * @return String containing the item description.
     */
    public String getDesc()
    {
        // Return desc
        return this.desc;
    }

    /**
     * Method that returns a string containing the ownerID of this item.
     * 
     * @return String containing the ownerID of this item.
     */
    public String getOwner()
    {
        // Return owner
        return this.owner;
    }

    /**
     * Method that returns the integer x position of this item.
     * 
     * @return Integer containing the x position.
     */
    public int getX()
    {
        // Return x
        return this.x;
    }

    /**
     * Method that returns the integer y position of this item.
     * 
     * @return Integer containing the y position.
     */
    public int getY()
    {
        // Return y
        return this.y;
    }

    /**
     * Returns the location of this item within it's containing area/map.
     * 
     * @return Location object.
     */
    public Location getLocation()
    {
        // Return Location
        return new Location(this.x, this.y);
    }

    /**
     * Method that returns the integer x temporary position of this item.
     * 
     * @return Integer containing the temporary x position.
     */
    public int getTempX()
    {
        // Return tx
        return this.tx;
    }

    /**
     * Method that returns the integer y temporary position of this item.
     * 
     * @return Integer containing the temporary y position.
     */
    public int getTempY()
    {
        // Return ty
        return this.ty;
    }

    /**
     * Method that returns the width that this item will be rendered to a
     * display area on the users display.
     * 
     * @return Integer containing the width of this item.
     */
    public int getWidth()
    {
        // Return width
        return this.width;
    }

    /**
     * Method that returns the height that this item will be rendered to a
     * display area on the users display.
     * 
     * @return Integer containing the height of this item.
     */
    public int getHeight()
    {
        // Return height
        return this.height;
    }

    /**
     * Method that returns the base cost of this item.
     * 
     * @return Integer containing the base cost of this item.
     */
    public int getBaseCost()
    {
        // Check if this item is stackable
        if (this instanceof Stackable)
        {
            // Multiply count by base cost
            return (((Stackable)this).getItemCount() * this.baseCost);
        }

        // Return base cost
        return this.baseCost;
    }

    /**
     * Returns the trade cost of this item.
     * 
     * @return Integer trade cost in coins of this item.
     */
    public int getTradeCost()
    {
        // Check if item is currency
        if (this instanceof Coin)
        {
            // Return no cost for currency
            return (0);
        }

        // Define local variables
        double multiplier = 1.0;

        // Check if item is tradable
        if (!isTradable())
        {
            // Non tradable items are worth less
            multiplier *= 0.3;

            // Fill in player
            final Player player = Singletons.player;

            // Check if available
            if (player != null)
            {
                // Read from users charisma capability
                switch (player.getCharismaModifier())
                {
                // Return selling prices
                    case -5:
                        multiplier *= 0.5;
                        break;

                    case -4:
                        multiplier *= 0.6;
                        break;

                    case -3:
                        multiplier *= 0.7;
                        break;

                    case -2:
                        multiplier *= 0.8;
                        break;

                    case -1:
                        multiplier *= 0.9;
                        break;

                        // Buy for market price
                    case 0:
                        break;

                    case 1:
                        multiplier *= 1.2;
                        break;

                    case 2:
                        multiplier *= 1.4;
                        break;

                    case 3:
                        multiplier *= 1.6;
                        break;

                    case 4:
                        multiplier *= 1.8;
                        break;

                    default:
                        multiplier *= 2.0;
                        break;
                }
            }
        }

        // Check if item is unidentified
        if (!isIdentified())
        {
            // Unidentified items are sold for less
            multiplier *= 0.5;
        }

        // Check if item is enchantable
        if (this instanceof Enchantable)
        {
            // Count number of enchants
            final int enchants =
                Enchants.getEnchantCount(((Enchantable)this).getEnchant());

            // Loop to apply multiplier
            for (int i = 0; i < enchants; i++)
            {
                // Scale cost
                multiplier *= 1.6;
            }
        }

        // Check if item is blessed
        if (isBlessed())
        {
            // Blessed items are worth more
            multiplier *= 1.5;
        }
        else if (isCursed())
        {
            // Cursed items are worth half
            multiplier *= 0.5;
        }

        // Check if item is damaged
        if (isDamaged())
        {
            // Damaged items sell at half price
            multiplier *= 0.5;
        }

        // Return cost
        return ((int)(getBaseCost() * multiplier));
    }

    /**
     * Method that returns the cost of repairing this item.
     * 
     * @return Integer containing the repair cost of this item.
     */
    public int getRepairCost()
    {
        // Check if item is broken
        if (isBroken())
        {
            // Return base price
            return (getBaseCost());
        }

        // Check if item is damaged
        if (isDamaged())
        {
            // Check class
            if (this instanceof Weapon)
            {
                // Weapons cost half to repair
                return (getBaseCost() / 2);
            }
            else if (this instanceof Armour)
            {
                // Armour is cheapest to repair
                return ((2 * getBaseCost()) / 5);
            }
            else if (this instanceof Shield)
            {
                // Shields cost more to repair
                return ((3 * getBaseCost()) / 5);
            }
        }

        // Return no cost for unbroken items
        return (0);
    }

    /**
     * Returns the cost to identify this item.
     * 
     * @return Integer cost in coins.
     */
    public int getIdentifyCost()
    {
        // Check if item is identified or stackable
        if (isIdentified() || (this instanceof Stackable))
        {
            // Return no cost
            return (0);
        }

        // Return fixed cost
        return (20);
    }

    /**
     * Returns the cost to enchant this item.
     * 
     * @return Integer cost in coins.
     */
    public int getEnchantCost()
    {
        // Check if item is enchantable
        if (this instanceof Enchantable)
        {
            // Check for a shirt
            if ((this instanceof Armour) && ((Armour)this).isShirt())
            {
                // Fill in player
                final Player player = Singletons.player;

                // Return if shirts can be enchanted
                if (!player.isShirtEnchantable())
                {
                    // Return no cost
                    return (0);
                }
            }

            // Check for the heritage discount
            if (Singletons.keyConfig.getHeritage(536870912))
            {
                // Return discounted cost
                return (80);
            }

            // Return fixed cost
            return (100);
        }

        // Return no cost
        return (0);
    }

    /**
     * Returns the properties of this item.
     * 
     * @return Integer containing the bit flags representing the properties of
     *         this item.
     */
    public int getProperties()
    {
        // Return properties
        return (this.properties);
    }

    /**
     * Method that returns if the specified property is set.
     * 
     * @param property Integer bit value to check.
     * 
     * @return Boolean true if specified property is set, else returns false.
     */
    public boolean getProperty(final int property)
    {
        // Return if property bit is set
        return ((this.properties & property) > 0);
    }

    /**
     * Return true if this item is cursed.
     * 
     * @return True if item is cursed.
     */
    public boolean isCursed()
    {
        // Return if cursed
        return ((this.properties & Item.CURSED) > 0);
    }

    /**
     * Return true if this item is blessed.
     * 
     * @return True if item is blessed.
     */
    public boolean isBlessed()
    {
        // Return if blessed
        return ((this.properties & Item.BLESSED) > 0);
    }

    /**
     * Return true if this item is damaged.
     * 
     * @return True if item is damaged.
     */
    public boolean isDamaged()
    {
        // Return if damaged
        return ((this.properties & Item.DAMAGED) > 0);
    }

    /**
     * Return true if this item is broken.
     * 
     * @return True if item is broken.
     */
    public boolean isBroken()
    {
        // Return if broken
        return ((this.properties & Item.BROKEN) > 0);
    }

    /**
     * Return true if this item is unique.
     * 
     * @return True if item is unique.
     */
    public boolean isUnique()
    {
        // Return if unique
        return ((this.properties & Item.UNIQUE) > 0);
    }

    /**
     * Return true if this item is static.
     * 
     * @return True if item is static.
     */
    public boolean isStatic()
    {
        // Return if always stationary
        return ((this.properties & Item.STATIC) > 0);
    }

    /**
     * Return true if this item has been inspected by the player.
     * 
     * @return True if item has been inspected.
     */
    public boolean isInspected()
    {
        // Return if inspected
        return ((this.properties & Item.INSPECTED) > 0);
    }

    /**
     * Return true if this item has been identified by the player.
     * 
     * @return True if item has been identified.
     */
    public boolean isIdentified()
    {
        // Return if identified
        return ((this.properties & Item.IDENTIFIED) > 0);
    }

    /**
     * Return true if this item can be damaged.
     * 
     * @return True if damagable.
     */
    public boolean isDamagable()
    {
        // Return if damagable
        return ((this.properties & Item.DAMAGABLE) > 0);
    }

    /**
     * Return true if this item can be broken.
     * 
     * @return True if breakable.
     */
    public boolean isBreakable()
    {
        // Return if aways breakable
        return ((this.properties & Item.BREAKABLE) > 0);
    }

    /**
     * Return true if this item can be burned.
     * 
     * @return True if burnable.
     */
    public boolean isBurnable()
    {
        // Return if aways burnable
        return ((this.properties & Item.BURNABLE) > 0);
    }

    /**
     * Return true if this item can be frozen.
     * 
     * @return True if freezable.
     */
    public boolean isFreezable()
    {
        // Return if aways freezable
        return ((this.properties & Item.FREEZABLE) > 0);
    }

    /**
     * Return true if this item can be shocked.
     * 
     * @return True if shockable.
     */
    public boolean isShockable()
    {
        // Return if aways shockable
        return ((this.properties & Item.SHOCKABLE) > 0);
    }

    /**
     * Return true if this item can be decursed.
     * 
     * @return True if decursable.
     */
    public boolean isDecursable()
    {
        // Return if aways decursable
        return ((this.properties & Item.DECURSABLE) > 0);
    }

    /**
     * Return true if this item can be dispelled.
     * 
     * @return True if dispellable.
     */
    public boolean isDispellable()
    {
        // Return if aways dispellable
        return ((this.properties & Item.DISPELLABLE) > 0);
    }

    /**
     * Return true if this item is fragile.
     * 
     * @return True if fragile.
     */
    public boolean isFragile()
    {
        // Return if aways fragile
        return ((this.properties & Item.FRAGILE) > 0);
    }

    /**
     * Return true if this item can be thrown.
     * 
     * @return True if thrown.
     */
    public boolean isThrowable()
    {
        // Return if thrown
        return ((this.properties & Item.THROWABLE) > 0);
    }

    /**
     * Return true if this item can be stacked.
     * 
     * @return True if stackable.
     */
    public boolean isStackable()
    {
        // Return if stackable
        return ((this.properties & Item.STACKABLE) > 0);
    }

    /**
     * Return true if this item can be wielded.
     * 
     * @return True if wieldable.
     */
    public boolean isWieldable()
    {
        // Return if wieldable
        return ((this.properties & Item.WIELDABLE) > 0);
    }

    /**
     * Return true if this item can be worn.
     * 
     * @return True if wearable.
     */
    public boolean isWearable()
    {
        // Return if wearable
        return ((this.properties & Item.WEARABLE) > 0);
    }

    /**
     * Return true if this item can be read.
     * 
     * @return True if readable.
     */
    public boolean isReadable()
    {
        // Return if readable
        return ((this.properties & Item.READABLE) > 0);
    }

    /**
     * Return true if this item is eatable.
     * 
     * @return True if eatable.
     */
    public boolean isEatable()
    {
        // Return if eatable
        return ((this.properties & Item.EATABLE) > 0);
    }

    /**
     * Return true if this item is drinkable.
     * 
     * @return True if drinkable.
     */
    public boolean isDrinkable()
    {
        // Return if drinkable
        return ((this.properties & Item.DRINKABLE) > 0);
    }

    /**
     * Return true if this item is tradable.
     * 
     * @return True if tradable.
     */
    public boolean isTradable()
    {
        // Return if tradable
        return ((this.properties & Item.TRADABLE) > 0);
    }

    /**
     * Method that returns the integer probability of finding this item.
     * 
     * @return Integer of the probability of finding this item.
     */
    public int getProbability()
    {
        // Return probability
        return this.probability;
    }

    /**
     * Method that returns the small image for this item.
     * 
     * @return BufferedImage containing the image of this item.
     */
    public BufferedImage getSmallImage()
    {
        // Check if image had been previously allocated
        if (this.smallImage == null)
        {
            // Attempt to load image
            this.smallImage = ImageDefines.loadImage(this.smallImagePath);
        }

        // Return image
        return this.smallImage;
    }

    /**
     * Method that returns the large image for this item.
     * 
     * @return BufferedImage containing the image of this item.
     */
    public BufferedImage getLargeImage()
    {
        // Check if image had been previously allocated
        if (this.largeImage == null)
        {
            // Attempt to load image
            this.largeImage = ImageDefines.loadImage(this.largeImagePath);
        }

        // Return image
        return this.largeImage;
    }

    /**
     * Method that returns the path name to the small image resource.
     * 
     * @return String containing the name of the small image.
     */
    public String getSmallImagePath()
    {
        // Return item image path name
        return (this.smallImagePath);
    }

    /**
     * Method that returns the path name to the large image resource.
     * 
     * @return String containing the name of the large image.
     */
    public String getLargeImagePath()
    {
        // Return item image path name
        return (this.largeImagePath);
    }

    /**
     * Method that sets the string ID of this item.
     * 
     * @param id String containing the item ID.
     */
    private synchronized void setID(final String id)
    {
        // Verify checksum
        verifyChecksum();

        // Check if id is empty
        if ((id == null) || (id.compareTo("null") == 0))
        {
            // Create a new unique id
            this.id = Identifier.createUniqueID();
        }
        else
        {
            // Update id
            this.id = id;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the string name of this item.
     * 
     * @param name String containing the item name.
     */
    public synchronized void setName(final String name)
    {
        // Verify checksum
        verifyChecksum();

        // Check if name is empty
        if ((name == null) || (name.compareTo("null") == 0))
        {
            // Set empty
            this.name = null;
        }
        else
        {
            // Update name
            this.name = name;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the string description of this object.
     * 
     * @param desc String containing the description.
     */
    public synchronized void setDesc(final String desc)
    {
        // Verify checksum
        verifyChecksum();

        // Check if desc is empty
        if ((desc == null) || (desc.compareTo("null") == 0))
        {
            // Set empty
            this.desc = null;
        }
        else
        {
            // Update desc
            this.desc = desc;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the string ownerID of this item.
     * 
     * @param owner String containing the ownerID.
     */
    public synchronized void setOwner(final String owner)
    {
        // Verify checksum
        verifyChecksum();

        // Check if owner is empty
        if ((owner == null) || (owner.compareTo("null") == 0))
        {
            // Set empty
            this.owner = null;
        }
        else
        {
            // Update owner
            this.owner = owner;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the location of this item.
     * 
     * @param x int of the x position.
     * @param y int of the y position.
     */
    public synchronized void setLocation(final int x, final int y)
    {
        // Verify checksum
        verifyChecksum();

        // Check if position is not negative
        if ((x >= 0) && (y >= 0))
        {
            // Update position
            this.x = x;
            this.y = y;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the temporary location of this item.
     * 
     * @param tx int of the x position.
     * @param ty int of the y position.
     */
    public synchronized void setTempLocation(final int tx, final int ty)
    {
        // Verify checksum
        verifyChecksum();

        // Check if position is not negative
        if ((tx >= 0) && (ty >= 0))
        {
            // Update position
            this.tx = tx;
            this.ty = ty;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the width and height of this item to be displayed.
     * 
     * @param width int of the width of this item.
     * @param height int of the height of this item.
     */
    public synchronized void setSize(final int width, final int height)
    {
        // Verify checksum
        verifyChecksum();

        // Store size
        this.width = width;
        this.height = height;

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the width of this item to be displayed.
     * 
     * @param width int of the width of this item.
     */
    public synchronized void setWidth(final int width)
    {
        // Verify checksum
        verifyChecksum();

        // Store size
        this.width = width;

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the height of this item to be displayed.
     * 
     * @param height int of the height of this item.
     */
    public synchronized void setHeight(final int height)
    {
        // Verify checksum
        verifyChecksum();

        // Store size
        this.height = height;

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the base cost of this item.
     * 
     * @param baseCost Integer containing the base cost of this item.
     */
    public synchronized void setBaseCost(final int baseCost)
    {
        // Verify checksum
        verifyChecksum();

        // Update cost
        this.baseCost = baseCost;

        // Update checksum
        createChecksum();
    }

    /**
     * Sets the properties of this item.
     * 
     * @param properties Integer containing the bit flags representing the
     *            properties of this item.
     */
    public synchronized void setProperties(final int properties)
    {
        // Verify checksum
        verifyChecksum();

        // Update properties
        this.properties = properties;

        // Update checksum
        createChecksum();
    }

    /**
     * Sets the property of this item.
     * 
     * @param property Integer bit value to set or clear.
     * @param setting Boolean true to set, false to clear.
     */
    public synchronized void setProperty(final int property,
                                         final boolean setting)
    {
        // Verify checksum
        verifyChecksum();

        // Check if property is valid
        if (BitDefines.getBit(property) >= 0)
        {
            // Check if setting or clearing
            if (setting)
            {
                // Set bit
                this.properties |= property;
            }
            else
            {
                // Clear bit
                this.properties &= ~property;
            }
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is cursed.
     * 
     * @param cursed Boolean cursed status of this item.
     */
    public synchronized void setCursed(final boolean cursed)
    {
        // Verify checksum
        verifyChecksum();

        // Check if cursed
        if (cursed)
        {
            // Set bit
            this.properties |= Item.CURSED;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.CURSED;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is blessed.
     * 
     * @param blessed Boolean blessed status of this item.
     */
    public synchronized void setBlessed(final boolean blessed)
    {
        // Verify checksum
        verifyChecksum();

        // Check if blessed
        if (blessed)
        {
            // Set bit
            this.properties |= Item.BLESSED;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.BLESSED;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is damaged.
     * 
     * @param damaged Boolean damaged status of this item.
     */
    public synchronized void setDamaged(final boolean damaged)
    {
        // Verify checksum
        verifyChecksum();

        // Check if damaged
        if (damaged)
        {
            // Set bit
            this.properties |= Item.DAMAGED;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.DAMAGED;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is broken.
     * 
     * @param broken Boolean broken status of this item.
     */
    public synchronized void setBroken(final boolean broken)
    {
        // Verify checksum
        verifyChecksum();

        // Check if broken
        if (broken)
        {
            // Set bit
            this.properties |= Item.BROKEN;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.BROKEN;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is unique.
     * 
     * @param unique Boolean unique status of this item.
     */
    public synchronized void setUnique(final boolean unique)
    {
        // Verify checksum
        verifyChecksum();

        // Check if unique
        if (unique)
        {
            // Set bit
            this.properties |= Item.UNIQUE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.UNIQUE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is static.
     * 
     * @param stationary Boolean static status of this item.
     */
    public synchronized void setStatic(final boolean stationary)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always stationary
        if (stationary)
        {
            // Set bit
            this.properties |= Item.STATIC;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.STATIC;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item has been inspected by the player.
     * 
     * @param inspected Boolean inspected status of this item.
     */
    public synchronized void setInspected(final boolean inspected)
    {
        // Verify checksum
        verifyChecksum();

        // Check if marked
        if (inspected)
        {
            // Set bit
            this.properties |= Item.INSPECTED;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.INSPECTED;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item has been identified by the player.
     * 
     * @param identified Boolean identification status of this item.
     */
    public synchronized void setIdentified(final boolean identified)
    {
        // Verify checksum
        verifyChecksum();

        // Check if marked
        if (identified)
        {
            // Set bit
            this.properties |= Item.IDENTIFIED;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.IDENTIFIED;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be damagaged by something.
     * 
     * @param damagable Boolean damagable status of this item.
     */
    public synchronized void setDamagable(final boolean damagable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always damagable
        if (damagable)
        {
            // Set bit
            this.properties |= Item.DAMAGABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.DAMAGABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be somehow broken.
     * 
     * @param breakable Boolean breakable status of this item.
     */
    public synchronized void setBreakable(final boolean breakable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always breakable
        if (breakable)
        {
            // Set bit
            this.properties |= Item.BREAKABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.BREAKABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be burned.
     * 
     * @param burnable Boolean burnable status of this item.
     */
    public synchronized void setBurnable(final boolean burnable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always burnable
        if (burnable)
        {
            // Set bit
            this.properties |= Item.BURNABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.BURNABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be frozen.
     * 
     * @param freezable Boolean freezable status of this item.
     */
    public synchronized void setFreezable(final boolean freezable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always freezable
        if (freezable)
        {
            // Set bit
            this.properties |= Item.FREEZABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.FREEZABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be shocked.
     * 
     * @param shockable Boolean shockable status of this item.
     */
    public synchronized void setShockable(final boolean shockable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always shockable
        if (shockable)
        {
            // Set bit
            this.properties |= Item.SHOCKABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.SHOCKABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be decursed.
     * 
     * @param decursable Boolean decursable status of this item.
     */
    public synchronized void setDecursable(final boolean decursable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always decursable
        if (decursable)
        {
            // Set bit
            this.properties |= Item.DECURSABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.DECURSABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be dispelled.
     * 
     * @param dispellable Boolean dispellable status of this item.
     */
    public synchronized void setDispellable(final boolean dispellable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always dispellable
        if (dispellable)
        {
            // Set bit
            this.properties |= Item.DISPELLABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.DISPELLABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is fragile.
     * 
     * @param fragile Boolean fragile status of this item.
     */
    public synchronized void setFragile(final boolean fragile)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always fragile
        if (fragile)
        {
            // Set bit
            this.properties |= Item.FRAGILE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.FRAGILE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be thrown.
     * 
     * @param throwable Boolean throwable status of this item.
     */
    public synchronized void setThrowable(final boolean throwable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always thrown
        if (throwable)
        {
            // Set bit
            this.properties |= Item.THROWABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.THROWABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be stacked.
     * 
     * @param stackable Boolean stackable status of this item.
     */
    public synchronized void setStackable(final boolean stackable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always stacked
        if (stackable)
        {
            // Set bit
            this.properties |= Item.STACKABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.STACKABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be wielded.
     * 
     * @param wieldable Boolean wieldable status of this item.
     */
    public synchronized void setWieldable(final boolean wieldable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always wieldable
        if (wieldable)
        {
            // Set bit
            this.properties |= Item.WIELDABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.WIELDABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be worn.
     * 
     * @param wearable Boolean wearable status of this item.
     */
    public synchronized void setWearable(final boolean wearable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always wearable
        if (wearable)
        {
            // Set bit
            this.properties |= Item.WEARABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.WEARABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item can be read.
     * 
     * @param readable Boolean readable status of this item.
     */
    public synchronized void setReadable(final boolean readable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always readable
        if (readable)
        {
            // Set bit
            this.properties |= Item.READABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.READABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is eatable.
     * 
     * @param eatable Boolean eatable status of this item.
     */
    public synchronized void setEatable(final boolean eatable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always eatable
        if (eatable)
        {
            // Set bit
            this.properties |= Item.EATABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.EATABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is drinkable.
     * 
     * @param drinkable Boolean drinkable status of this item.
     */
    public synchronized void setDrinkable(final boolean drinkable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always drinkable
        if (drinkable)
        {
            // Set bit
            this.properties |= Item.DRINKABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.DRINKABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Sets if this item is tradable.
     * 
     * @param tradable Boolean tradable status of this item.
     */
    public synchronized void setTradable(final boolean tradable)
    {
        // Verify checksum
        verifyChecksum();

        // Check if always tradable
        if (tradable)
        {
            // Set bit
            this.properties |= Item.TRADABLE;
        }
        else
        {
            // Clear bit
            this.properties &= ~Item.TRADABLE;
        }

        // Update checksum
        createChecksum();
    }

    /**
     * Method to set the probability of finding this item.
     * 
     * @param probability int containing the probability.
     */
    public synchronized void setProbability(final int probability)
    {
        // Verify checksum
        verifyChecksum();

        // Update probability
        this.probability = probability;

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the small image path of this item.
     * 
     * @param image String containing the small image path.
     */
    public synchronized void setSmallImagePath(final String image)
    {
        // Verify checksum
        verifyChecksum();

        // Update image path
        this.smallImagePath = image;

        // Reset image
        this.smallImage = null;

        // Update checksum
        createChecksum();
    }

    /**
     * Method that sets the large image path of this item.
     * 
     * @param image String containing the large image path.
     */
    public synchronized void setLargeImagePath(final String image)
    {
        // Verify checksum
        verifyChecksum();

        // Update image path
        this.largeImagePath = image;

        // Reset image
        this.largeImage = null;

        // Update checksum
        createChecksum();
    }

    /**
     * Method to return if the specified string is a sub class name of this base
     * class.
     * 
     * @param name String containing the name of the class.
     * 
     * @return Boolean true if class is a child, else returns false.
     */
    public static boolean isSubClass(final String name)
    {
        // Check sub class names
        if (name != null)
        {
            // Loop through sub class names
            for (int index = 0; index < Item.SUB_CLASSES.length; index++)
            {
                // Check for a match
                if (Item.SUB_CLASSES[index].compareTo(name) == 0)
                {
                    // We have found a match
                    return (true);
                }
            }
        }

        // Return false if match is not found
        return (false);
    }

    /**
     * Method to create the specific sub class type of item from it's xml
     * information.
     * 
     * @param node XMLNode containing the item information.
     * 
     * @return Item object.
     */
    public static Item createSubClass(final XMLNode node)
    {
        // Check if node is valid
        if ((node != null) && (node.getName() != null))
        {
            // Fill in name;
            final String name = node.getName();

            // Check sub class names
            if (name.compareTo("armour") == 0)
            {
                // Create armour sub class
                final Item item = new Armour(node);

                // Assign new unique id
                item.setID(null);

                // Return sub class object
                return (item);
            } // Check sub class names
            else if (name.compareTo("weapon") == 0)
            {
                // Create weapon sub class
                final Item item = new Weapon(node);

                // Assign new unique id
                item.setID(null);

                // Return sub class object
                return (item);
            } // Check sub class names
            else if (name.compareTo("shield") == 0)
            {
                // Create shield sub class
                final Item item = new Shield(node);

                // Assign new unique id
                item.setID(null);

                // Return sub class object
                return (item);
            } // Check sub class names
            else if (name.compareTo("arrow") == 0)
            {
                // Create arrow sub class
                final Item item = new Arrow(node);

                // Assign new unique id
                item.setID(null);

                // Return sub class object
                return (item);
            } // Check sub class names
            else if (name.compareTo("amulet") == 0)
            {
                // Create amulet sub class
                final Amulet amulet = new Amulet(node);

                // Assign new unique id
                ((Item)amulet).setID(null);

                // Get effect index
                final int index = BitDefines.getBit(amulet.getEffect());

                // Check if index is valid
                if (index >= 0)
                {
                    // Fill in effect index
                    final int effect =
                        Player.getMaskedAmuletIndex(index);

                    // Set image path
                    amulet.setLargeImagePath("amulets/amulet" + effect + ".png");
                    amulet.setSmallImagePath("amulets/thumbs/amulet" + effect
                                             + ".png");
                }

                // Return sub class object
                return (amulet);
            } // Check sub class names
            else if (name.compareTo("ring") == 0)
            {
                // Create ring sub class
                final Ring ring = new Ring(node);

                // Assign new unique id
                ((Item)ring).setID(null);

                // Get effect index
                final int index = BitDefines.getBit(ring.getEffect());

                // Check if index is valid
                if (index >= 0)
                {
                    // Fill in effect index
                    final int effect =
                        Player.getMaskedRingIndex(index);

                    // Set image path
                    ring.setLargeImagePath("rings/ring" + effect + ".png");
                    ring.setSmallImagePath("rings/thumbs/ring" + effect + ".png");
                }

                // Return sub class object
                return (ring);
            } // Check sub class names
            else if (name.compareTo("scroll") == 0)
            {
                // Create scroll sub class
                final Scroll scroll = new Scroll(node);

                // Assign new unique id
                ((Item)scroll).setID(null);

                // Get effect index
                final int index = BitDefines.getBit(scroll.getEffect());

                // Check if index is valid
                if (index >= 0)
                {
                    // Fill in effect index
                    final int effect =
                        Player.getMaskedScrollIndex(index);

                    // Set image path
                    scroll.setLargeImagePath("scrolls/scroll" + effect + ".png");
                    scroll
                        .setSmallImagePath("scrolls/thumbs/scroll" + effect +
                            ".png");
                }

                // Return sub class object
                return (scroll);
            } // Check sub class names
            else if (name.compareTo("potion") == 0)
            {
                // Create potion sub class
                final Potion potion = new Potion(node);

                // Assign new unique id
                ((Item)potion).setID(null);

                // Get effect index
                final int index = BitDefines.getBit(potion.getEffect());

                // Check if index is valid
                if (index >= 0)
                {
                    // Fill in effect index
                    final int effect =
                        Player.getMaskedPotionIndex(index);

                    // Set image path
                    potion
                        .setLargeImagePath("potions/potion" + effect + ".png");
                    potion
                        .setSmallImagePath("potions/thumbs/potion" + effect +
                            ".png");
                }

                // Return sub class object
                return (potion);
            } // Check sub class names
            else if (name.compareTo("wand") == 0)
            {
                // Create wand sub class
                final Wand wand = new Wand(node);

                // Assign new unique id
                ((Item)wand).setID(null);

                // Get effect index
                final int index = BitDefines.getBit(wand.getEffect());

                // Check if index is valid
                if (index >= 0)
                {
                    // Fill in effect index
                    final int effect =
                        Player.getMaskedWandIndex(index);

                    // Set image path
                    wand.setLargeImagePath("wands/wand" + effect + ".png");
                    wand.setSmallImagePath("wands/thumbs/wand" + effect + ".png");
                }

                // Return sub class object
                return (wand);
            } // Check sub class names
            else if (name.compareTo("tome") == 0)
            {
                // Define thumbnail paths, one per five spells
                final String[] smalls =
                    {
                        "tomes/thumbs/tome0-4.png",
                        "tomes/thumbs/tome5-9.png",
                        "tomes/thumbs/tome10-14.png",
                        "tomes/thumbs/tome15-19.png",
                        "tomes/thumbs/tome20-24.png",
                        "tomes/thumbs/tome25-29.png",
                    };

                // Create tome sub class
                final Tome tome = new Tome(node);

                // Assign new unique id
                ((Item)tome).setID(null);

                // Get effect index
                final int index = BitDefines.getBit(tome.getSpell());

                // Check if index is valid
                if (index >= 0)
                {
                    // Fill in effect index
                    final int effect =
                        Player.getMaskedSpellIndex(index);

                    // Set image path
                    tome.setLargeImagePath("tomes/tome" + effect + ".png");
                    tome.setSmallImagePath(smalls[effect / 5]);
                }

                // Return sub class object
                return (tome);
            } // Check sub class names
            else if (name.compareTo("tool") == 0)
            {
                // Create tool sub class
                final Item item = new Tool(node);

                // Assign new unique id
                item.setID(null);

                // Return sub class object
                return (item);
            } // Check sub class names
            else if (name.compareTo("food") == 0)
            {
                // Create food sub class
                final Item item = new Food(node);

                // Assign new unique id
                item.setID(null);

                // Return sub class object
                return (item);
            } // Check sub class names
            else if (name.compareTo("coin") == 0)
            {
                // Create coin sub class
                final Item item = new Coin(node);

                // Assign new unique id
                item.setID(null);

                // Return sub class object
                return (item);
            }
        }

        // Return null object
        return (null);
    }

    /**
     * Method to create an item of the specified type and default properties
     * fromn the database.
     * 
     * @param name String containing the type of item to create.
     * 
     * @return Item containing the newly created item, else returns null if not
     *         an item with specifed name.
     */
    public static Item createItem(final String name)
    {
        // Return item
        return Item.createItem(name, false);
    }

    /**
     * Method to create an item of the specified type and default properties
     * fromn the database.
     * 
     * @param name String containing the type of item to create.
     * @param singleCount Boolean if the number of stackable items is forced to
     *            just one.
     * 
     * @return Item containing the newly created item, else returns null if not
     *         an item with specifed name.
     */
    public static Item createItem(final String name,
                                  final boolean singleCount)
    {
        // Loop through all known item object types
        for (int type = 0; type < Item.ITEM_TYPES; type++)
        {
            // Fill in list
            final XMLTree data = Item.ITEM_LISTS[type].getData();

            // Check if tree is valid
            if (data != null)
            {
                // Fill in node search for matching name
                final XMLNode node =
                    data.getRoot().findChildByAttribute("name", name);

                // Check if name was found
                if (node != null)
                {
                    // Create sub class
                    final Item item = Item.createSubClass(node);

                    // Check if multiple items are created
                    if (!singleCount)
                    {
                        // Set quality for enchantments etc
                        Item.setRandomQuality(item);
                    }
                    else
                    {
                        // Check if item is stackable
                        if (item instanceof Stackable)
                        {
                            // Just set one item
                            ((Stackable)item).setItemCount(1);
                        }
                    }
                    
                    // Check if item was created
                    if (item != null)
                    {
                        // Do last minute initialization
                        item.initialize();
                    }

                    // Return item
                    return (item);
                }
            }
        }

        // Not found, return null item
        return (null);
    }

    /**
     * Method to create a totally random item from every item that is in the
     * database.
     * 
     * @return Item newly created object of item.
     */
    public static Item createRandomItem()
    {
        // Define local variables
        int totalProbability = 0;

        // Loop through each item list to get total probability
        for (int index = 0; index < Item.ITEM_TYPES; index++)
        {
            // Sum total probability of all items in our item list
            totalProbability += Item.ITEM_LISTS[index].getProbability();
        }

        // Query random number generator
        final int probability = (int)(Math.random() * totalProbability);

        // Running total of the probabilities of the lists already passed
        int runningTotal = 0;

        // Loop through each item list till probability total greater
        for (int index = 0; index < Item.ITEM_TYPES; index++)
        {
            // Sum total probability of all items in our item list
            final int currentTotal =
                runningTotal + Item.ITEM_LISTS[index].getProbability();

            // Check whether the probability total on the cumulative list is
            // greater than the random probability giving an item type, tools
            // are skipped
            if ((probability < currentTotal) && (index != Item.TOOL))
            {
                // Create the a random item for this item list
                return (Item.createRandomItem(Item.ITEM_LISTS[index]));
            }

            // Assign new running total
            runningTotal = currentTotal;
        }

        // Return nothing
        return (null);
    }

    /**
     * Method to create the specific item of specifed type.
     * 
     * @param type Integer type identifier of the item to create.
     * 
     * @return Item newly created object of item.
     */
    public static Item createRandomItem(final int type)
    {
        // Check if type is valid
        if ((type >= 0) && (type < Item.ITEM_TYPES))
        {
            // Create the a random item for this item list
            return (Item.createRandomItem(Item.ITEM_LISTS[type]));
        }

        // Return nothing
        return (null);
    }

    /**
     * Method to create a random item from the specified item list.
     * 
     * @param list Item list from which to create an item.
     * 
     * @return Item Object of newly created item.
     */
    private static Item createRandomItem(final ItemList list)
    {
        // Check if list is valid
        if ((list != null) && (list.getData() != null))
        {
            // Fill in root node
            XMLNode node = list.getData().getRoot().getChild();

            // Find maximum probability sum and item count of items in list
            final int count = list.getData().getRoot().countChildren();
            int probability = 0;
            for (int index = 0; index < count; index++)
            {
                // Check if element is valid
                if (node.getAttribute("probability") != null)
                {
                    // Sum probability total
                    probability += node.getIntAttribute("probability");
                }

                // Move to next item
                node = node.getNext();
            }

            // Query random number generator
            final int generated = (int)(Math.random() * probability);

            // Running total of the probabilities of the items already passed
            int previous = 0;
            node = list.getData().getRoot().getChild();
            for (int index = 0; index < count; index++)
            {
                // Check if element is valid
                if (node.getAttribute("probability") != null)
                {
                    // Fill in current probability
                    final int current =
                        node.getIntAttribute("probability");

                    // Check whether the probability total on the cumulative
                    // list is greater than the random probability giving an
                    // item type
                    if (generated < (previous + current))
                    {
                        // Create new item
                        final Item item = Item.createSubClass(node);

                        // Set a random quality for this item
                        Item.setRandomQuality(item);

                        // Check if item is valid
                        if (item != null)
                        {
                            // Do last minute loading
                            item.initialize();
                        }

                        // Return newly created item
                        return (item);
                    }

                    // Keep looking
                    previous += current;
                }

                // Move to next item
                node = node.getNext();
            }
        }

        // Return failure
        return (null);
    }

    /**
     * Method to set the quality of an item such as stack size, blessings and
     * curses and damage.
     * 
     * @param item Item to return random quality.
     */
    public static void setRandomQuality(final Item item)
    {
        // Check if item is valid
        if (item != null)
        {
            // Roll for blessing, curse or damage
            final double probability = Math.random();

            // Check if item is stackable
            if (!item.isStackable())
            {
                // Adjust item values
                if (probability < 0.05)
                {
                    item.setBlessed(true);
                }
                else if (probability < 0.10)
                {
                    item.setCursed(true);
                }
                else if (probability < 0.75)
                {
                    item.setDamaged(true);
                }
            }

            // Check item class
            if (item instanceof Arrow)
            {
                // Set number of items
                ((Arrow)item)
                    .setItemCount
                    ((int)(Math.random() * ((Arrow)item).getStackSize() + 1.0));
            }
            else if (item instanceof Scroll)
            {
                // Set a random mastery
                Item.setRandomMastery((Scroll)item);
            }
            else if (item instanceof Potion)
            {
                // Set a random potency
                Item.setRandomPotency((Potion)item);
            }
            else if (item instanceof Wand)
            {
                // Set a random mastery
                Item.setRandomMastery((Wand)item);

                // Set a random number of charges up to the maximum
                ((Wand)item)
                    .setCharges((int)(Math.random() * ((Wand)item)
                        .getMaxCharges() + 1.0));
            }
            else if (item instanceof Food)
            {
                // Adjust item uses if more than one
                if (((Food)item).getMaxUseCount() > 1)
                {
                    // Set a random use count up to the maximum
                    ((Food)item).setUseCount
                        ((int)(Math.random() * ((Food)item).getMaxUseCount() +
                            1.0));
                }

                // Check if item is infectious
                if (((Food)item).isInfectious())
                {
                    // Check if infected
                    if (Math.random() < 0.1)
                    {
                        // Set food infected
                        ((Food)item).setInfected(true);
                    }
                }
            }
            else if (item instanceof Coin)
            {
                // Adjust item count
                ((Coin)item)
                    .setItemCount(Dice.roll("4D6"));
            }
        }
    }

    /**
     * Method to set the mastery of the specified scroll to a random value.
     * 
     * @param scroll Scroll to set a new random mastery level.
     */
    public static void setRandomMastery(final Scroll scroll)
    {
        // Check if scroll is valid
        if (scroll != null)
        {
            // Roll for mastery level
            final double probability = Math.random();

            // Higher levels are rarer
            if (probability < 0.5)
            {
                // Adjust item values
                scroll.setMastery(0);
            }
            else if (probability < 0.75)
            {
                // Adjust item values
                scroll.setMastery(1);
            }
            else if (probability < 0.85)
            {
                // Adjust item values
                scroll.setMastery(2);
            }
            else if (probability < 0.90)
            {
                // Adjust item values
                scroll.setMastery(3);
            }
            else if (probability < 0.95)
            {
                // Adjust item values
                scroll.setMastery(4);
            }
            else
            {
                // Adjust item values
                scroll.setMastery(5);
            }
        }
    }

    /**
     * Method to set the mastery of the specified wand to a random value.
     * 
     * @param wand Wand to set a new random mastery level.
     */
    public static void setRandomMastery(final Wand wand)
    {
        // Check if wand is valid
        if (wand != null)
        {
            // Roll for mastery level
            final double probability = Math.random();

            // Higher levels are rarer
            if (probability < 0.5)
            {
                // Adjust item values
                wand.setMastery(0);
            }
            else if (probability < 0.75)
            {
                // Adjust item values
                wand.setMastery(1);
            }
            else if (probability < 0.85)
            {
                // Adjust item values
                wand.setMastery(2);
            }
            else if (probability < 0.90)
            {
                // Adjust item values
                wand.setMastery(3);
            }
            else if (probability < 0.95)
            {
                // Adjust item values
                wand.setMastery(4);
            }
            else
            {
                // Adjust item values
                wand.setMastery(5);
            }
        }
    }

    /**
     * Method to set the potency of the specified potion to a random value.
     * 
     * @param potion Potion to set a new random potency level.
     */
    public static void setRandomPotency(final Potion potion)
    {
        // Check if potion is valid
        if (potion != null)
        {
            // Roll for potency level
            final double probability = Math.random();

            // Higher levels are rarer
            if (probability < 0.5)
            {
                // Adjust item values
                potion.setPotency(0);
            }
            else if (probability < 0.75)
            {
                // Adjust item values
                potion.setPotency(1);
            }
            else if (probability < 0.85)
            {
                // Adjust item values
                potion.setPotency(2);
            }
            else if (probability < 0.90)
            {
                // Adjust item values
                potion.setPotency(3);
            }
            else if (probability < 0.95)
            {
                // Adjust item values
                potion.setPotency(4);
            }
            else
            {
                // Adjust item values
                potion.setPotency(5);
            }
        }
    }

    /**
     * Creates a clean item for a merchant.
     * 
     * @return Item object.
     */
    public static Item createMerchantItem()
    {
        // Create and return random item
        return (Item.createMerchantItem(Dice.roll("2D6"), true));
    }

    /**
     * Creates a clean item for a merchant.
     * 
     * @param roll Integer type identifier of merchant item.
     * 
     * @return Item object.
     */
    public static Item createMerchantItem(final int roll)
    {
        // Create and return random item
        return (Item.createMerchantItem(roll, true));
    }

    /**
     * Creates a clean item for a merchant.
     * 
     * @param roll Integer type identifier of merchant item.
     * @param enchant Boolean if item is to be enchanted.
     * 
     * @return Item object.
     */
    public static Item createMerchantItem(final int roll,
                                          final boolean enchant)
    {
        // Define local variables
        Item item = null;

        // Pick an item type depending on the roll
        switch (roll)
        {
            case 2: // Wand
                item = Item.createRandomItem(Item.ITEM_LISTS[Item.WAND]);
                break;

            case 3: // Ring
                for (int count = 0; count < 5; count++)
                {
                    // Create new item
                    item =
                        Item.createRandomItem(Item.ITEM_LISTS[Item.RING]);

                    // Check if item is valid
                    if ((item != null) && (item instanceof Ring))
                    {
                        // Check if ring effect is allowed
                        if ((((Ring)item).getEffect() & 0x202800) == 0)
                        {
                            // Break loop
                            break;
                        }

                        // Invalidate item
                        item = null;
                    }
                }
                break;

            case 4: // Potion
                for (int count = 0; count < 5; count++)
                {
                    // Create new item
                    item =
                        Item.createRandomItem(Item.ITEM_LISTS[Item.POTION]);

                    // Check if item is valid
                    if ((item != null) && (item instanceof Potion))
                    {
                        // Check if potion effect is allowed
                        if ((((Potion)item).getEffect() & 0xdfeafe) == 0)
                        {
                            // Break loop
                            break;
                        }

                        // Invalidate item
                        item = null;
                    }
                }
                break;

            case 5: // Helmet
                for (int count = 0; count < 10; count++)
                {
                    // Create new item
                    item =
                        Item.createRandomItem(Item.ITEM_LISTS[Item.ARMOUR]);

                    // Check if item is a helmet
                    if ((item != null) && (item instanceof Armour) &&
                        (((Armour)item).isHelmet()))
                    {
                        // Break loop
                        break;
                    }
                }
                break;

            case 6: // Armour
                for (int count = 0; count < 10; count++)
                {
                    // Create new item
                    item =
                        Item.createRandomItem(Item.ITEM_LISTS[Item.ARMOUR]);

                    // Check if item is an article of armour
                    if ((item != null) && (item instanceof Armour) &&
                        (((Armour)item).isArmour()))
                    {
                        // Break loop
                        break;
                    }
                }
                break;

            case 7: // Melee weapon
                for (int count = 0; count < 5; count++)
                {
                    // Create new item
                    item =
                        Item.createRandomItem(Item.ITEM_LISTS[Item.WEAPON]);

                    // Check if weapon is valid
                    if ((item != null) && (item instanceof Weapon) &&
                        !((Weapon)item).isThrown())
                    {
                        // Break loop
                        break;
                    }
                }
                break;

            case 8: // Shield
                item = Item.createRandomItem(Item.ITEM_LISTS[Item.SHIELD]);
                break;

            case 9: // Arrows
                item = Item.createRandomItem(Item.ITEM_LISTS[Item.ARROW]);

                // Check if item is valid
                if ((item != null) && (item instanceof Arrow))
                {
                    // Fill item to its stack size
                    ((Arrow)item).setItemCount(((Arrow)item).getStackSize());
                }
                break;

            case 10: // Scroll
                for (int count = 0; count < 5; count++)
                {
                    // Create new item
                    item =
                        Item.createRandomItem(Item.ITEM_LISTS[Item.SCROLL]);

                    // Check if item is valid
                    if ((item != null) && (item instanceof Scroll))
                    {
                        // Check if scroll effect is allowed
                        if ((((Scroll)item).getEffect() & 0x23) == 0)
                        {
                            // Break loop
                            break;
                        }

                        // Invalidate item
                        item = null;
                    }
                }
                break;

            case 11: // Amulet
                for (int count = 0; count < 5; count++)
                {
                    // Create new item
                    item =
                        Item.createRandomItem(Item.ITEM_LISTS[Item.AMULET]);

                    // Check if item is valid
                    if ((item != null) && (item instanceof Amulet))
                    {
                        // Check if amulet effect is allowed
                        if ((((Amulet)item).getEffect() & 0x84042) == 0)
                        {
                            // Break loop
                            break;
                        }

                        // Invalidate item
                        item = null;
                    }
                }
                break;

            case 12: // Spell Book
                item = Item.createRandomItem(Item.ITEM_LISTS[Item.TOME]);
                break;

            default: // Nothing
                break;
        }

        // Reset quality properties
        if (item != null)
        {
            // Set plain properties
            item.setCursed(false);
            item.setDamaged(false);
            item.setIdentified(true);
            item.setTradable(true);

            // Check if item is enchantable
            if (enchant && (item instanceof Enchantable))
            {
                // Roll for enchantment level
                switch (Dice.roll("D6"))
                {
                    case 1:
                    case 2:
                    case 3:
                        // Apply random enchant
                        Magic.applyRandomEnchant(((Enchantable)item));
                        break;

                    case 4:
                    case 5:
                        // Make it blessed
                        item.setBlessed(true);

                        // And apply random enchant to it.
                        Magic.applyRandomEnchant(((Enchantable)item));
                        break;

                    case 6:
                        // Make it blessed
                        item.setBlessed(true);

                        // Apply two random enchants
                        Magic.applyRandomEnchant(((Enchantable)item));
                        Magic.applyRandomEnchant(((Enchantable)item));
                        break;

                    default:
                        break;
                }
            }
        }

        // Check if item was created
        if (item != null)
        {
            // Do last minute initialization
            item.initialize();
        }

        // Return item
        return (item);
    }

    /**
     * Creates a valuable item.
     * 
     * @return Item object.
     */
    public static Item createEnchantedItem()
    {
        // Create and return random item
        return (Item.createEnchantedItem(Dice.roll("2D6")));
    }

    /**
     * Creates a valuable item.
     * 
     * @param roll Integer type identifier of enchanted item.
     * 
     * @return Item object.
     */
    public static Item createEnchantedItem(final int roll)
    {
        // Define local variables
        Item item = null;

        // Pick an item type depending on the roll
        switch (roll)
        {
            case 2:
            case 12: // Amulet
                item = Item.createRandomItem(Item.ITEM_LISTS[Item.AMULET]);
                break;

            case 3:
            case 11: // Ring
                item = Item.createRandomItem(Item.ITEM_LISTS[Item.RING]);
                break;

            case 4:
            case 7:
            case 10: // Body armour
                item = Item.createRandomItem(Item.ITEM_LISTS[Item.ARMOUR]);
                break;

            case 5:
            case 9: // Shield
                item = Item.createRandomItem(Item.ITEM_LISTS[Item.SHIELD]);
                break;

            case 6:
            case 8: // Melee Weapon
                while ((item == null) || ((Weapon)item).isThrown())
                {
                    // Find a valid weapon
                    item =
                        Item.createRandomItem(Item.ITEM_LISTS[Item.WEAPON]);
                }
                break;

            default: // Nothing
                break;
        }

        // Reset quality properties
        if (item != null)
        {
            // Remember original state and clear curse
            final boolean cursed = item.isCursed(); item.setCursed(false);
            final boolean blessed = item.isBlessed();

            // Check if item is enchantable
            if (item instanceof Enchantable)
            {
                // Roll for enchantment level
                switch (Dice.roll("D6"))
                {
                    case 1:
                    case 2:
                    case 3:
                        // Apply random enchant
                        Magic.applyRandomEnchant(((Enchantable)item));
                        break;

                    case 4:
                    case 5:
                        // Make it blessed
                        item.setBlessed(true);

                        // And apply random enchant to it.
                        Magic.applyRandomEnchant(((Enchantable)item));
                        break;

                    case 6:
                        // Make it blessed
                        item.setBlessed(true);

                        // Apply two random enchants
                        Magic.applyRandomEnchant(((Enchantable)item));
                        Magic.applyRandomEnchant(((Enchantable)item));
                        break;

                    default:
                        break;
                }
            }

            // Check if cursed, blessed or clean
            if (cursed)
            {
                // Cursed items are never blessed
                item.setBlessed(false); item.setCursed(true);
            }
            else if (!blessed)
            {
                // Make sure that the item is not blessed
                item.setBlessed(false);
            }

            // Do last minute initialization
            item.initialize();
        }

        // Return item
        return (item);
    }

    /**
     * Return a string with a message to be dispayed on the players terminal
     * when they move their cursor over this item.
     * 
     * @return String containing the default event message with the current
     *         items name.
     */
    public String onEntry()
    {
        // Return a string of default event message
        if (this.name != null)
        {
            // Return event message
            return ("You see " + getPrefixedName(false) + " here.");
        }

        // Item is empty
        return (null);
    }

    /**
     * Return a string with a message to be dispayed on the players terminal
     * when they look at this item.
     * 
     * @return String containing the description of the current items name.
     */
    public String onLook()
    {
        // Return a string of default event message
        if (this.name != null)
        {
            // Return look message
            return ("You see " + getPrefixedName(false) + ".");
        }

        // Item is empty
        return (null);
    }

    /**
     * Returns an exact duplicate of this item. Generated using a copy
     * constructor.
     * 
     * @return Item object containing an exact clone of this object.
     */
    public abstract Item duplicate();

    /**
     * Returns the number of available lines describing this item.
     * 
     * @return Integer number of viewable items.
     */
    public abstract int getViewableRowCount();

    /**
     * Returns the specified viewable row describing this item.
     * 
     * @return String describing the chosen row.
     */
    public abstract String getViewableRow(int row);

    /**
     * Finishes initializing this item and performs any last minute runtime
     * creation tasks.
     */
    protected final synchronized void initialize()
    {
        // Set initialized flag
        this.initialized = true;

        // Create checksum
        createChecksum();
    }

    /**
     * Creates a signature of this object.
     */
    protected final synchronized void createChecksum()
    {
        // Verify initialization is finished
        if (this.initialized)
        {
            try
            {
                // Update checksum
                this.checksum = SecureHash.createHash(toXMLTree().toString());
            }
            catch (final Exception exception)
            {
                // Display error
                Debugger.println(exception, 3);

                // Notify client of failure
                Singletons.client
                    .buttonPressed(132);
            }
        }
    }

    /**
     * Verifies this object has not been tampered with.
     * 
     * @return XMLTree object representing this object, else null if this object
     *         has been tampered with.
     */
    public final synchronized XMLTree verifyChecksum()
    {
        // Verify initialization is finished
        if (this.initialized)
        {
            try
            {
                // Fill in XMLTree
                final XMLTree tree = toXMLTree();

                // Check if nodes updated
                if (SecureHash.createHash(tree.toString()).compareTo
                    (this.checksum) != 0)
                {
                    // Notify client of tampering
                    Singletons.client.buttonPressed(132);

                    // Return null
                    return (null);
                }

                // Return XMLTree
                return (tree);
            }
            catch (final Exception exception)
            {
                // Display error
                Debugger.println(exception, 3);

                // Notify client of failure
                Singletons.client
                    .buttonPressed(132);
            }
        }

        // Return null
        return (null);
    }

    /**
     * Creates instances of every defined item at the location of the specified
     * player.
     * 
     * @param area Area to which the items are generated.
     * @param player Player at whose location the items are placed.
     */
    public static final void createAllItems(final Area area,
                                            final Player player)
    {
        // Check if area and player are valid
        if ((area != null) && (player != null))
        {
            // Loop through all known item object types
            for (int type = 0; type < Item.ITEM_TYPES; type++)
            {
                // Fill in list
                final XMLTree data = Item.ITEM_LISTS[type].getData();

                // Check if tree is valid
                if (data != null)
                {
                    // Fill in root node
                    XMLNode node = data.getRoot().getChild();
                    final int count = data.getRoot().countChildren();

                    // Loop through all elements and create item
                    for (int index = 0; index < count; index++)
                    {
                        // Create sub class
                        final Item item = Item.createSubClass(node);

                        // Set a random quality for this item
                        Item.setRandomQuality(item);

                        // Check if item was created
                        if (item != null)
                        {
                            // Do last minute initialization
                            item.initialize();
                        }
                        else
                        {
                            // Error message
                            Debugger.println("Item.createAllItems failed to " +
                                             "create " + node);
                        }

                        // Add item to area
                        area.addItem(item, player.getX(), player.getY());

                        // Move to next item
                        node = node.getNext();
                    }
                }
            }
        }
    }
}
