package libs.epixx.rogue.dungeons;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * A Tile object in a 2 dimensional map matrix.
 * Objects of this type can be placed on a Map.
 */
public abstract class Tile implements Extensible
{
    // status flags (32 bit flags)
    
    /** light flag */
    public static final int L_RADIUS_1      = BitDefines.BITS[0];
    /** light flag */
    public static final int L_RADIUS_2      = BitDefines.BITS[1];
    /** sub type flag */
    public static final int SUB_TYPE_1      = BitDefines.BITS[2];
    /** sub type flag */
    public static final int SUB_TYPE_2      = BitDefines.BITS[3];
    /** sub type flag */
    public static final int SUB_TYPE_3      = BitDefines.BITS[4];
    /** sub type flag */
    public static final int SUB_TYPE_4      = BitDefines.BITS[5];
    /** sub data flag */
    public static final int SUB_DATA_1      = BitDefines.BITS[6];
    /** sub data flag */
    public static final int SUB_DATA_2      = BitDefines.BITS[7];
    /** sub data flag */
    public static final int SUB_DATA_3      = BitDefines.BITS[8];
    /** sub data flag */
    public static final int SUB_DATA_4      = BitDefines.BITS[9];
    /** broken flag */
    public static final int BROKEN          = BitDefines.BITS[10];
    /** element flag */
    public static final int BURNABLE        = BitDefines.BITS[11];
    /** element flag */
    public static final int FREEZABLE       = BitDefines.BITS[12];
    /** element flag */
    public static final int SHOCKABLE       = BitDefines.BITS[13];
    /** element flag */
    public static final int POISONABLE      = BitDefines.BITS[14];
    /** element flag */
    public static final int INFECTABLE      = BitDefines.BITS[15];
    /** element flag */
    public static final int DECURSABLE      = BitDefines.BITS[16];
    /** element flag */
    public static final int DISPELLABLE     = BitDefines.BITS[17];
    /** open/close flag */
    public static final int CLOSABLE        = BitDefines.BITS[20];
    /** open/close flag */
    public static final int CLOSED          = BitDefines.BITS[21];
    /** lock flag */
    public static final int LOCKABLE        = BitDefines.BITS[22];
    /** lock flag */
    public static final int LOCKED          = BitDefines.BITS[23];
    /** trap flag */
    public static final int TRAPABLE        = BitDefines.BITS[24];
    /** trap flag */
    public static final int TRAPPED         = BitDefines.BITS[25];
    /** hide flag */
    public static final int HIDABLE         = BitDefines.BITS[26];
    /** hide flag */
    public static final int HIDDEN          = BitDefines.BITS[27];
    /** trigger flag */
    public static final int TRIGGERABLE     = BitDefines.BITS[28];
    /** trigger flag */
    public static final int TRIGGERED       = BitDefines.BITS[29];
    /** pass flag */
    public static final int IMPASSABLE      = BitDefines.BITS[30];
    
    // estimated status flag bits number should be less than or equal to 31
    
    /** light radius mask */
    public static final int L_RADIUS_MASK       = (L_RADIUS_1 + L_RADIUS_2);
    /** sub type mask */
    public static final int SUB_TYPE_MASK       = (SUB_TYPE_1 + SUB_TYPE_2 +
                                                   SUB_TYPE_3 + SUB_TYPE_4);
    /** sub data mask */
    public static final int SUB_DATA_MASK       = (SUB_DATA_1 + SUB_DATA_2 +
                                                   SUB_DATA_3 + SUB_DATA_4);
    
    // sub classes
    private static final String[] SUB_CLASSES = { "door",
                                                  "entrance",
                                                  "shroom",
                                                  "trap",
                                                  "trainer",
                                                  "torch",
                                                  "blood",
                                                  "boulder",
                                                  "trigger",
                                                  "gate",
                                                  "lever",
                                                  "storage",
                                                  "spawner",
                                                  "grave",
                                                  "sign",
                                                  "pillar",
                                                  "extra",
                                                  "decal"};
    private String name;
    private String desc;
    private String type;
    private int x;
    private int y;
    /**
     * Packs the light radius (BITS[0..1]), sub type (BITS[2..5]), sub data (BITS[6..9]) and the
     * boolean flags into one int. The shifts of 2 and 6 in the sub type and sub data accessors
     * assume BITS[i] is bit i, so moving any of those constants means changing the shifts too.
     */
    private int status;
    
    /**
     * @param type the class type
     */
    public Tile(String type)
    {
        // All flags start clear, the location is 0, 0, and name and desc are null.
        this.type = type;
    }
    
    /**
     * Copy constructor.
     */
    public Tile(Tile tile)
    {
        type = tile.type;
        // This goes through setLocation, so if either source coordinate is negative (possible
        // after fromXMLNode), the copy keeps 0, 0.
        setLocation(tile.x, tile.y);
        if (tile.name != null)
            setName(new String(tile.name));
        if (tile.desc != null)
            setDesc(new String(tile.desc));
        // Copying the whole int carries over every flag plus the light radius, sub type and sub
        // data in one step.
        status = tile.status;
    }
    
    /**
     * Constructor which accepts an XMLNode object
     * to create a Tile object based on XML data.
     */
    public Tile(XMLNode node)
    {
        // Fields that the node does not supply keep their defaults: coordinates 0 and status 0.
        fromXMLNode(node);
    }
    
    public String toString()
    {
        // This returns null when the tile has no name.
        return name;
    }
    
    public XMLTree toXMLTree()
    {
        // The element name is the type. status is written as a single int, so every flag and
        // packed field round-trips through the one attribute that fromXMLNode reads back.
        return new XMLTree("<"+type+XMLAttribute.toString("name", name)+
                                   XMLAttribute.toString("desc", desc)+
                                   XMLAttribute.toString("x", x)+
                                   XMLAttribute.toString("y", y)+
                                   XMLAttribute.toString("status", status)+"/>\n");
    }
    
    public void fromXMLNode(XMLNode node)
    {
        if (node != null)
        {
            // name and desc are overwritten on every call. The text "null" is stored as no value
            // by the setters.
            setName(node.getAttribute("name"));
            setDesc(node.getAttribute("desc"));
            // x, y and status are assigned only when the attribute is present, so missing ones
            // keep their current values. Coordinates are written directly and skip the
            // non-negative check in setLocation.
            if (node.getAttribute("x") != null)
                x = node.getIntAttribute("x");
            if (node.getAttribute("y") != null)
                y = node.getIntAttribute("y");
            if (node.getAttribute("status") != null)
                status = node.getIntAttribute("status");
        }
    }
    
    /**
     * @return a unique Tile object (same properties) if possible
     *         (a null reference otherwise)
     */
    public abstract Tile duplicate();
    
    /**
     * @return name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * @return name with "the " prefix
     */
    public String getTheName(boolean capitalized)
    {
        // With no name there is nothing to prefix, and the caller gets null.
        if (getName() == null)
            return null;
        if (capitalized)
            return "The "+getName().toLowerCase();
        return "the "+getName().toLowerCase();
    }
    
    /**
     * @return name with "a/an" prefix
     */
    public String getPrefixedName(boolean capitalized)
    {
        String name = getName();
        if (name != null)
        {
            // "an" is used if the name starts with a vowel
            char[] vocals  =  { 'A', 'E', 'I', 'O', 'U',
                                'a', 'e', 'i', 'o', 'u' };
            String prefix = "a";
            if (capitalized)
                prefix = "A";
            for (int i = 0; i < vocals.length; i++)
            {
                // Only the first character is checked, and only against these letter vowels, so
                // "Unicorn" becomes "an unicorn". An empty name throws
                // StringIndexOutOfBoundsException here.
                if (name.charAt(0) == vocals[i])
                {
                    if (capitalized)
                        prefix = "An";
                    else
                        prefix = "an";
                    break;
                }
            }
            // The whole name is lowercased, so "Goblin King" gives "a goblin king".
            return prefix+" "+name.toLowerCase();
        }
        return null;
    }
    
    /**
     * @return description
     */
    public String getDesc()
    {
        return desc;
    }
    
    /**
     * @return the Tile type
     */
    public String getType()
    {
        return type;
    }
    
    /**
     * @return x coordinate
     */
    public int getX()
    {
        return x;
    }
    
    /**
     * @return y coordinate
     */
    public int getY()
    {
        return y;
    }
    
    /**
     * @return 0 if there's no light source
     *         1 is the smallest and 3 is the biggest light source
     */
    public int getLightRadius()
    {
        return status & L_RADIUS_MASK;
    }
    
    /**
     * @return the amount of experience gained by
     *         breaking an object of this type
     */
    public int getBreakExperience()
    {
        // override this method for different results
        return 3;
    }
    
    /**
     * @return the amount of experience gained by
     *         unlocking an object of this type
     */
    public int getUnlockExperience()
    {
        // override this method for different results
        return 5;
    }
    
    /**
     * @return the amount of experience gained by
     *         disarming an object of this type
     */
    public int getDisarmExperience()
    {
        // override this method for different results
        return 5;
    }
    
    /**
     * @return sub type (0 - 15)
     */
    public int getSubType()
    {
        // The sub type is bits 2-5 shifted down, giving 0-15.
        return (status & SUB_TYPE_MASK) >> 2;
    }
    
    /**
     * @return sub data (0 - 15)
     */
    public int getSubData()
    {
        // The sub data is bits 6-9 shifted down, giving 0-15.
        return (status & SUB_DATA_MASK) >> 6;
    }
    
    /**
     * @return broken flag
     *         (true if this Tile is broken)
     */
    public boolean isBroken()
    {
        // Every flag test uses "> 0", so a flag placed on the sign bit would always read false;
        // this is why the flags stop at bit 30.
        return (status & BROKEN) > 0;
    }
    
    /**
     * @return burnable flag
     *         (true if this Tile can get burned)
     */
    public boolean isBurnable()
    {
        return (status & BURNABLE) > 0;
    }
    
    /**
     * @return freezable flag
     *         (true if this Tile can get frozen)
     */
    public boolean isFreezable()
    {
        return (status & FREEZABLE) > 0;
    }
    
    /**
     * @return shockable flag
     *         (true if this Tile can get electrocuted)
     */
    public boolean isShockable()
    {
        return (status & SHOCKABLE) > 0;
    }
    
    /**
     * @return poisonable flag
     *         (true if this Tile can get poisoned)
     */
    public boolean isPoisonable()
    {
        return (status & POISONABLE) > 0;
    }
    
    /**
     * @return infectable flag
     *         (true if this Tile can get infected)
     */
    public boolean isInfectable()
    {
        return (status & INFECTABLE) > 0;
    }
    
    /**
     * @return decursable flag
     *         (true if this Tile can get decursed)
     */
    public boolean isDecursable()
    {
        return (status & DECURSABLE) > 0;
    }
    
    /**
     * @return dispellable flag
     *         (true if this Tile can get dispelled)
     */
    public boolean isDispellable()
    {
        return (status & DISPELLABLE) > 0;
    }
    
    /**
     * @return closable flag
     *         (true if this Tile can get opened and closed)
     */
    public boolean isClosable()
    {
        return (status & CLOSABLE) > 0;
    }
    
    /**
     * @return closed flag
     *         (true if this Tile is closed)
     */
    public boolean isClosed()
    {
        return (status & CLOSED) > 0;
    }
    
    /**
     * @return lockable flag
     *         (true if this Tile can get locked)
     */
    public boolean isLockable()
    {
        return (status & LOCKABLE) > 0;
    }
    
    /**
     * @return locked flag
     *         (true if this Tile is locked)
     */
    public boolean isLocked()
    {
        return (status & LOCKED) > 0;
    }
    
    /**
     * @return trapable flag
     *         (true if this Tile can be trapped)
     */
    public boolean isTrapable()
    {
        return (status & TRAPABLE) > 0;
    }
    
    /**
     * @return trapped flag
     *         (true if this Tile is trapped)
     */
    public boolean isTrapped()
    {
        return (status & TRAPPED) > 0;
    }
    
    /**
     * @return hidable flag
     *         (true if this Tile can get hidden)
     */
    public boolean isHidable()
    {
        return (status & HIDABLE) > 0;
    }
    
    /**
     * @return hidden flag
     *         (true if this Tile is hidden)
     */
    public boolean isHidden()
    {
        return (status & HIDDEN) > 0;
    }
    
    /**
     * @return triggerable flag
     *         (true if this Tile can execute some action)
     */
    public boolean isTriggerable()
    {
        return (status & TRIGGERABLE) > 0;
    }
    
    /**
     * @return triggered flag
     *         (true if this Tile was triggered)
     */
    public boolean isTriggered()
    {
        return (status & TRIGGERED) > 0;
    }
    
    /**
     * @return impassable flag
     *         (true if this Tile can not be passed)
     */
    public boolean isImpassable()
    {
        return (status & IMPASSABLE) > 0;
    }
    
    /**
     * @return visibility of the Tile for the player
     */
    public boolean isVisible()
    {
        // Visibility has no bit of its own; it is the inverse of the hidden flag.
        return !isHidden();
    }
    
    /**
     * @return image index
     */
    public abstract int getImageIndex();
    
    /**
     * @return the entry string or null if there's no string
     */
    public abstract String onEntry();
    
    /**
     * @return the look string or null if there's no string
     */
    public abstract String onLook();
    
    /**
     * Plays the entry sound.
     *
     * @param creature the creature that will play the sound
     */
    public abstract void playEntrySound(Creature creature);
    
    /**
     * Stores null if name is null or "null".
     */
    public void setName(String name)
    {
        // The text "null" is treated as no name, so an attribute holding that word reads back as
        // null.
        if (name == null || name.compareTo("null") == 0)
            this.name = null;
        else
            this.name = name;
    }
    
    /**
     * Stores null if desc is null or "null".
     */
    public void setDesc(String desc)
    {
        // Like setName, the text "null" is treated as no description.
        if (desc == null || desc.compareTo("null") == 0)
            this.desc = null;
        else
            this.desc = desc;
    }
    
    /**
     * @assure x >= 0
     * @assure y >= 0
     */
    public void setLocation(int x, int y)
    {
        // The location changes only if both values are non-negative. Otherwise the call does
        // nothing, and there is never a partial update.
        if (x >= 0 && y >= 0)
        {
            this.x = x;
            this.y = y;
        }
    }
    
    /**
     * @assure light is between 0 and 3
     */
    public void setLightRadius(int light)
    {
        if (light < 0)
            light = 0;
        if (light > 3)
            light = 3;
        // The old radius must be cleared before the OR. Otherwise the bits would merge, and a
        // radius of 1 followed by a set to 2 would read back as 3.
        status &= ~L_RADIUS_MASK;
        // No shift is needed because the radius occupies the lowest two bits; the clamp above
        // keeps it from spilling into the sub type.
        status |= light;
    }
    
    /**
     * @param subType sub type (0 - 15)
     */
    public void setSubType(int subType)
    {
        // 0x0F
        if (subType < 0)
            subType = 0;
        if (subType > 15)
            subType = 15;
        // Clearing the four sub type bits first keeps a new value from being ORed into the old
        // one.
        status &= ~SUB_TYPE_MASK;
        // For example, a sub type of 5 is stored as 5 << 2 = 20, and getSubType gives back (20 &
        // SUB_TYPE_MASK) >> 2 = 5. Out-of-range values are clamped first, so -1 stores 0 and 99
        // stores 15.
        status |= (subType << 2);
    }
    
    /**
     * @param subData sub data (0 - 15)
     */
    public void setSubData(int subData)
    {
        if (subData < 0)
            subData = 0;
        if (subData > 15)
            subData = 15;
        status &= ~SUB_DATA_MASK;
        // For example, 9 is stored as 9 << 6 = 576, and 20 is clamped to 15, which stores 960.
        status |= (subData << 6);
    }
    
    /**
     * @see isBroken
     */
    public void setBroken(boolean broken)
    {
        if (broken)
            status |= BROKEN;
        else
            status &= ~BROKEN;
    }
    
    /**
     * @see isBurnable
     */
    public void setBurnable(boolean burnable)
    {
        if (burnable)
            status |= BURNABLE;
        else
            status &= ~BURNABLE;
    }
    
    /**
     * @see isFreezable
     */
    public void setFreezable(boolean freezable)
    {
        if (freezable)
            status |= FREEZABLE;
        else
            status &= ~FREEZABLE;
    }
    
    /**
     * @see isShockable
     */
    public void setShockable(boolean shockable)
    {
        if (shockable)
            status |= SHOCKABLE;
        else
            status &= ~SHOCKABLE;
    }
    
    /**
     * @see isPoisonable
     */
    public void setPoisonable(boolean poisonable)
    {
        if (poisonable)
            status |= POISONABLE;
        else
            status &= ~POISONABLE;
    }
    
    /**
     * @see isInfectable
     */
    public void setInfectable(boolean infectable)
    {
        if (infectable)
            status |= INFECTABLE;
        else
            status &= ~INFECTABLE;
    }
    
    /**
     * @see isDecursable
     */
    public void setDecursable(boolean decursable)
    {
        if (decursable)
            status |= DECURSABLE;
        else
            status &= ~DECURSABLE;
    }
    
    /**
     * @see isDispellable
     */
    public void setDispellable(boolean dispellable)
    {
        if (dispellable)
            status |= DISPELLABLE;
        else
            status &= ~DISPELLABLE;
    }
    
    /**
     * @see isClosable
     */
    public void setClosable(boolean closable)
    {
        if (closable)
            status |= CLOSABLE;
        else
            status &= ~CLOSABLE;
    }
    
    /**
     * @see isClosed
     */
    public void setClosed(boolean closed)
    {
        if (closed)
            status |= CLOSED;
        else
            status &= ~CLOSED;
    }
    
    /**
     * @see isLockable
     */
    public void setLockable(boolean lockable)
    {
        if (lockable)
            status |= LOCKABLE;
        else
            status &= ~LOCKABLE;
    }
    
    /**
     * @see isLocked
     */
    public void setLocked(boolean locked)
    {
        if (locked)
            status |= LOCKED;
        else
            status &= ~LOCKED;
    }
    
    /**
     * @see isTrapable
     */
    public void setTrapable(boolean trapable)
    {
        if (trapable)
            status |= TRAPABLE;
        else
            status &= ~TRAPABLE;
    }
    
    /**
     * @see isTrapped
     */
    public void setTrapped(boolean trapped)
    {
        if (trapped)
            status |= TRAPPED;
        else
            status &= ~TRAPPED;
    }
    
    /**
     * @see isHidable
     */
    public void setHidable(boolean hidable)
    {
        if (hidable)
            status |= HIDABLE;
        else
            status &= ~HIDABLE;
    }
    
    /**
     * @see isHidden
     */
    public void setHidden(boolean hidden)
    {
        if (hidden)
            status |= HIDDEN;
        else
            status &= ~HIDDEN;
    }
    
    /**
     * @see isTriggerable
     */
    public void setTriggerable(boolean triggerable)
    {
        if (triggerable)
            status |= TRIGGERABLE;
        else
            status &= ~TRIGGERABLE;
    }
    
    /**
     * @see isTriggered
     */
    public void setTriggered(boolean triggered)
    {
        if (triggered)
            status |= TRIGGERED;
        else
            status &= ~TRIGGERED;
    }
    
    /**
     * @see isImpassable
     */
    public void setImpassable(boolean impassable)
    {
        if (impassable)
            status |= IMPASSABLE;
        else
            status &= ~IMPASSABLE;
    }
    
    /**
     * @see isVisible
     */
    public void setVisible(boolean visible)
    {
        // This writes the hidden flag, so setVisible(false) and setHidden(true) are the same
        // change.
        setHidden(!visible);
    }
    
    /**
     * @return true if className refers to a Tile sub class
     */
    public static boolean isSubClass(String className)
    {
        if (className != null)
            for (int i = 0; i < SUB_CLASSES.length; i++)
            {
                // The match is exact and case-sensitive, so "Door" is not a sub class. A null
                // className returns false.
                if (SUB_CLASSES[i].compareTo(className) == 0)
                    return true;
            }
        return false;
    }
    
    /**
     * Creates a sub class of Tile based on the node data.
     * Note that parent class data should be parsed separately.
     *
     * @param node the XMLNode that might contains sub class data
     * @return a Tile sub class if node has the data or a null reference otherwise
     */
    public static Tile createSubClass(XMLNode node)
    {
        if (node != null && node.getName() != null)
        {
            String name = node.getName();
            
            // Each name here must also appear in SUB_CLASSES, or isSubClass and createSubClass
            // will disagree about which element names make a Tile.
            if (name.compareTo("door") == 0)
                return new Door(node);
            else if (name.compareTo("entrance") == 0)
                return new Entrance(node);
            else if (name.compareTo("shroom") == 0)
                return new Shroom(node);
            else if (name.compareTo("trap") == 0)
                return new Trap(node);
            else if (name.compareTo("trainer") == 0)
                return new Trainer(node);
            else if (name.compareTo("torch") == 0)
                return new Torch(node);
            else if (name.compareTo("blood") == 0)
                return new Blood(node);
            else if (name.compareTo("boulder") == 0)
                return new Boulder(node);
            else if (name.compareTo("trigger") == 0)
                return new Trigger(node);
            else if (name.compareTo("gate") == 0)
                return new Gate(node);
            else if (name.compareTo("lever") == 0)
                return new Lever(node);
            else if (name.compareTo("storage") == 0)
                return new Storage(node);
            else if (name.compareTo("spawner") == 0)
                return new Spawner(node);
            else if (name.compareTo("grave") == 0)
                return new Grave(node);
            else if (name.compareTo("sign") == 0)
                return new Sign(node);
            else if (name.compareTo("pillar") == 0)
                return new Pillar(node);
            else if (name.compareTo("extra") == 0)
                return new Extra(node);
            else if (name.compareTo("decal") == 0)
                return new Decal(node);
        }
        // Reached for a null node, a node without a name, or a name that matches no branch.
        return null;
    }
}
