package libs.epixx.rogue.equipment;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Shield extends Item implements Enchantable
{
	// The block modifier range
	private int minBlockMod;
	private int maxBlockMod;
	
	// The index of the shield in the shield tiles bitmap.
	private int imageIndex;
	
	// The shield's bash damage
	private Damage damage;
	
	// The bit mask of the shield's enchantments; each set bit
	// grants a +1 bonus to one attribute or resistance
	private int enchant;

	// Defines the unarmed value for the player
	private static Shield createFist()
	{
		Shield fist = new Shield();
		
		fist.setName("Fist");
		fist.setDamage(new Damage("1"));
		fist.setProperties(Item.STATIC + Item.WIELDABLE);
		return fist;
	}

	// The unarmed shield
	public static final Shield FIST = Shield.createFist();

	// Returns the specified static shield instance
	public static Shield getStaticShield(String id)
	{
		if (id != null)
		{
			// The id is compared with FIST.getName(), which goes through this class's getName, so
			// any prefix that adds must also be in id.
			if (id.compareTo(FIST.getName()) == 0)
			{
				return FIST;
			}
		}
		// A null or unknown id gives null rather than a new shield.
		return null;
	}

	// Default shield
	public Shield()
	{
		super("shield");
	}

	// Copy constructor
	public Shield(Shield copy)
	{
		super(copy);
		minBlockMod = copy.minBlockMod;
		maxBlockMod = copy.maxBlockMod;
		imageIndex = copy.imageIndex;
		enchant = copy.enchant;
        // Damage is copied rather than shared, so changing a copy's damage leaves the source
        // alone; a null damage stays null.
        if (copy.damage != null)
        {
            damage = new Damage(copy.damage);
        }
	}

	// Constructs a shield from an XMLNode
	public Shield(XMLNode node)
	{
		super("shield");
		// Fields are read before initialize runs, so initialize sees the loaded values.
		this.fromXMLNode(node);
		this.initialize();
	}

	// Returns a copy of the shield
	public Item duplicate()
	{
		Shield copy = new Shield(this);
		
        // The copy constructor does not call initialize, so duplicate runs it on the copy.
        copy.initialize();
		return copy;
	}

	// Converts the shield to an XMLTree
	public XMLTree toXMLTree()
	{
		XMLTree temp = super.toXMLTree();
		
		temp.getRoot().addAttribute("minblockmod", "" + this.minBlockMod);
		temp.getRoot().addAttribute("maxblockmod", "" + this.maxBlockMod);
		temp.getRoot().addAttribute("imageindex", "" + this.imageIndex);
		temp.getRoot().addAttribute("enchant", "" + this.enchant);
		if (this.damage != null)
		{
			XMLNode child = this.damage.toXMLTree().getRoot();
			
			// The damage root is wrapped in a new XMLNode before it is added to this tree.
			temp.getRoot().addChild(new XMLNode(child));
		}
		return temp;
	}

	// Restores the shield from its XMLNode representation
	public void fromXMLNode(XMLNode node)
	{
		// Absent attributes leave the current values, which are 0 on a freshly made shield.
		super.fromXMLNode(node);
		if (node != null)
		{
			if (node.getAttribute("minblockmod") != null)
			{
				this.minBlockMod = node.getIntAttribute("minblockmod");
			}
			if (node.getAttribute("maxblockmod") != null)
			{
				this.maxBlockMod = node.getIntAttribute("maxblockmod");
			}
			if (node.getAttribute("imageindex") != null)
			{
				this.imageIndex = node.getIntAttribute("imageindex");
			}
			if (node.getAttribute("enchant") != null)
			{
				this.enchant = node.getIntAttribute("enchant");
			}
			if (node.getChild() != null)
			{
				XMLNode child = node.getChild();
				int size = node.countChildren();
				
				// If several "damage" children exist, the last one wins.
				for (int i = 0; i < size; i++)
				{
					if (child.getName().compareTo("damage") == 0)
					{
						this.damage = new Damage(child);
					}

					// Get the next sibling node
					child = child.getNext();
				}
			}
		}
	}

	// Returns if a shield is enchanted
	public boolean isEnchanted()
	{
		// A mask with bit 31 set is negative and so counts as not enchanted here.
		return (this.enchant > 0);
	}

	// Returns the name of the shield
	public String getName()
	{
        String name = super.getName();

        // Add a prefix if enchanted and identified
        if (this.isIdentified())
        {
            if (this.isEnchanted())
            {
                // Add the prefix
                if (Enchants.getEnchantCount(this.enchant) == 2)
                {
                    name = Enchants.getItemPrefix(this.enchant) + name + Enchants.getArmourSuffix(this.enchant);
                }
                else
                {
                    name = name + Enchants.getArmourSuffix(this.enchant);
                }
            }
            // Blessed and Cursed return early, so "Worn" is added only when neither applies.
            if (this.isBlessed())
            {
                return "Blessed " + name;
            }
            else if (this.isCursed())
            {
                return "Cursed " + name;
            }
        }
		else if (this.isInspected())
		{
			if (this.isCursed())
			{
				return "Cursed " + name;
			}
		}
        if (this.isDamaged())
        {
            return "Worn " + name;
        }
        return name;
	}

    // Returns the shield's description
    public String getDesc()
    {
        String temp = super.getDesc();

        if (temp != null)
        {
            return temp;
        }
        else
        {
            return "Casting other than Celestial spells can be very difficult while wielding a shield.";
        }
    }

	// Returns the min block modifier
	public int getMinBlockModifier()
	{
		return this.minBlockMod;
	}

	// Returns the max block modifier
	public int getMaxBlockModifier()
	{
		return this.maxBlockMod;
	}

	// Returns the shield's image index
	public int getImageIndex()
	{
		return this.imageIndex;
	}

	// Returns the damage
	public Damage getDamage()
	{
		return this.damage;
	}

	// Returns the enchantment's value
	public int getEnchant()
	{
		return this.enchant;
	}

	// Returns the strength modifier
	public int getStrength()
	{
		// Each enchant getter tests one bit and returns 0 or 1. For example, enchant 9 (0x8 | 0x1)
		// gives strength 1, agility 1 and 0 everywhere else.
		if ((this.enchant & 8) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the agility modifier
	public int getAgility()
	{
		if ((this.enchant & 1) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the stamina modifier
	public int getStamina()
	{
		if ((this.enchant & 4) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the charisma modifier
	public int getCharisma()
	{
		if ((this.enchant & 2) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the physical resistence modifier
	public int getPhysicalResistance(boolean multiply)
	{
		if ((this.enchant & 0x8000000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the disease resistence modifier
	public int getDiseaseResistance(boolean multiply)
	{
		if ((this.enchant & 0x20000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the poison resistence modifier
	public int getPoisonResistance(boolean multiply)
	{
		if ((this.enchant & 0x40000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the fire resistence modifier
	public int getFireResistance(boolean multiply)
	{
		if ((this.enchant & 0x80000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the frost resistence modifier
	public int getFrostResistance(boolean multiply)
	{
		if ((this.enchant & 0x100000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the shock resistence modifier
	public int getShockResistance(boolean multiply)
	{
		if ((this.enchant & 0x200000) > 0)
		{
            return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the health multiplier
	public int getHealthMultiplier()
	{
		if ((this.enchant & 0x1000000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the energy modifier
	public int getEnergyModifier()
	{
		if ((this.enchant & 0x20000000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the luck modifier
	public int getLuckModifier()
	{
		if ((this.enchant & 0x4000000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the light radius
	public int getLightRadius()
	{
		if ((this.enchant & 0x2000000) > 0)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	// Returns the search radius
	public int getSearchRadius()
	{
		// No enchant bit maps to search radius, so this is always 0.
		return 0;
	}

	// Sets the min block modifier
	public synchronized void setMinBlockModifier(int minBlockMod)
	{
		// Each setter checks the checksum before the write and creates it again after, so the
		// stored checksum covers the new value.
		verifyChecksum();
		this.minBlockMod = minBlockMod;
		createChecksum();
	}

	// Sets the max block modifier
	public synchronized void setMaxBlockModifier(int maxBlockMod)
	{
		verifyChecksum();
		this.maxBlockMod = maxBlockMod;
		createChecksum();
	}

	// Sets the shield's image index
	public synchronized void setImageIndex(int imageIndex)
	{
		verifyChecksum();
		this.imageIndex = imageIndex;
		createChecksum();	
	}

	// Sets the damage
	public synchronized void setDamage(Damage damage)
	{
		verifyChecksum();
		this.damage = damage;
		createChecksum();
	}

	// Sets the enchantment's value
	public synchronized void setEnchant(int enchant)
	{
		verifyChecksum();
		this.enchant = enchant;
		createChecksum();
	}

	// Returns the number of viewable rows
	public int getViewableRowCount()
	{
		// Must match the cases in getViewableRow: rows 0 to 2.
		return 3;
	}

	// Returns a specific row of text
	public String getViewableRow(int index)
	{
		switch (index)
		{
			case 0:
				return "Min Block Modifier: +" + this.minBlockMod;
			case 1:
				return "Max Block Modifier: +" + this.maxBlockMod;
			case 2:
				if (this.damage != null)
				{
					return "Shield Bash Damage: " + this.damage.getExpression();
				}
				// A shield built without damage shows the literal text "null".
				return "Shield Bash Damage: null";
			default:
				// Out-of-range rows give null rather than an exception.
				return null;
		}
	}

	// Adds all the shields to an XMLTree
	public static XMLTree createShieldList()
	{
		// A saved data/shields.xml is returned as is, so edits to the built-in list below take
		// effect only once that file is gone.
		XMLTree temp = Singletons.readData("data/shields.xml");
		
		if (temp != null)
		{
			return temp;
		}
		
		// Create the tree which will hold all the shields
		temp = new XMLTree("<list name=\"Shield list\" probability=\"8\"/>");
		
		// Create a buckler and add it to the tree
		Shield buckler = new Shield();
        buckler.setName("Buckler");
		buckler.setDamage(new Damage("D3"));
		buckler.setLargeImagePath("shields/buckler.png");
		buckler.setSmallImagePath("shields/thumbs/buckler.png");
		// Per-shield weights total 42 (10+10+10+5+2+2+2+1), so the common base shields each get 10
		// in 42.
		buckler.setProbability(10);
        buckler.setSize(2, 2);
		buckler.setProperties(Item.WIELDABLE);
		buckler.setBaseCost(25);
		buckler.setMinBlockModifier(1);
		buckler.setMaxBlockModifier(2);
		// Image indices run from 8 to 15 across the eight shields, in the order they are added.
		buckler.setImageIndex(8);
		temp.getRoot().addChild(buckler.toXMLTree().getRoot());
		
		// Create a target and add it to the tree
		Shield target = new Shield();
        target.setName("Target");
		target.setDamage(new Damage("D3+1"));
		target.setLargeImagePath("shields/target.png");
		target.setSmallImagePath("shields/thumbs/target.png");
		target.setProbability(10);
        target.setSize(2, 2);
		target.setProperties(Item.WIELDABLE);
		target.setBaseCost(50);
		target.setMinBlockModifier(1);
		target.setMaxBlockModifier(3);
		target.setImageIndex(9);
		temp.getRoot().addChild(target.toXMLTree().getRoot());

		// Create a shield and add it to the tree
		Shield shield = new Shield();
        shield.setName("Shield");
		shield.setDamage(new Damage("D6"));
		shield.setLargeImagePath("shields/shield.png");
		shield.setSmallImagePath("shields/thumbs/shield.png");
		shield.setProbability(10);
        shield.setSize(2, 3);
		shield.setProperties(Item.WIELDABLE);
		shield.setBaseCost(100);
		shield.setMinBlockModifier(1);
		shield.setMaxBlockModifier(4);
		shield.setImageIndex(10);
		temp.getRoot().addChild(shield.toXMLTree().getRoot());
		
		// Create a barrier and add it to the tree
		Shield barrier = new Shield();
        barrier.setName("Barrier");
		barrier.setDamage(new Damage("D6"));
		barrier.setLargeImagePath("shields/barrier.png");
		barrier.setSmallImagePath("shields/thumbs/barrier.png");
		barrier.setProbability(5);
        barrier.setSize(2, 3);
		barrier.setProperties(Item.WIELDABLE);
		barrier.setBaseCost(125);
		barrier.setMinBlockModifier(1);
		barrier.setMaxBlockModifier(5);
		barrier.setImageIndex(11);
		temp.getRoot().addChild(barrier.toXMLTree().getRoot());

		// Create a buckler and add it to the tree
		Shield buckler1 = new Shield();
        buckler1.setName("Buckler");
		buckler1.setDamage(new Damage("D3+1"));
		buckler1.setLargeImagePath("shields/buckler1.png");
		buckler1.setSmallImagePath("shields/thumbs/buckler1.png");
		buckler1.setProbability(2);
        buckler1.setSize(2, 2);
		buckler1.setProperties(Item.WIELDABLE);
		buckler1.setBaseCost(40);
		buckler1.setMinBlockModifier(1);
		buckler1.setMaxBlockModifier(2);
		buckler1.setImageIndex(12);
		temp.getRoot().addChild(buckler1.toXMLTree().getRoot());

		// Create a target and add it to the tree
		Shield target1 = new Shield();
        target1.setName("Target");
		target1.setDamage(new Damage("D6"));
		target1.setLargeImagePath("shields/target1.png");
		target1.setSmallImagePath("shields/thumbs/target1.png");
		target1.setProbability(2);
        target1.setSize(2, 2);
		target1.setProperties(Item.WIELDABLE);
		target1.setBaseCost(75);
		target1.setMinBlockModifier(1);
		target1.setMaxBlockModifier(3);
		target1.setImageIndex(13);
		temp.getRoot().addChild(target1.toXMLTree().getRoot());

		// Create a shield and add it to the tree
		Shield shield1 = new Shield();
        shield1.setName("Shield");
		shield1.setDamage(new Damage("D6"));
		shield1.setLargeImagePath("shields/shield1.png");
		shield1.setSmallImagePath("shields/thumbs/shield1.png");
		shield1.setProbability(2);
        shield1.setSize(2, 3);
		shield1.setProperties(Item.WIELDABLE);
		shield1.setBaseCost(125);
		shield1.setMinBlockModifier(2);
		shield1.setMaxBlockModifier(4);
		shield1.setImageIndex(14);
		temp.getRoot().addChild(shield1.toXMLTree().getRoot());
		
		// Create a barrier and add it to the tree
		Shield barrier1 = new Shield();
        barrier1.setName("Barrier");
		barrier1.setDamage(new Damage("D6"));
		barrier1.setLargeImagePath("shields/barrier1.png");
		barrier1.setSmallImagePath("shields/thumbs/barrier1.png");
		barrier1.setProbability(1);
        barrier1.setSize(2, 3);
		barrier1.setProperties(Item.WIELDABLE);
		barrier1.setBaseCost(150);
		barrier1.setMinBlockModifier(2);
		barrier1.setMaxBlockModifier(5);
		barrier1.setImageIndex(15);
		temp.getRoot().addChild(barrier1.toXMLTree().getRoot());
        // The built list is written back so that later calls take the early return above.
        Singletons.writeData("data/shields.xml", temp);
		return temp;
	}
}
