/*
 * Models a weapon item as a word of bit flags for its handling and combat traits, a Damage
 * expression, a parry modifier, two hand image indexes, and packed enchant and poison values.
 * Instances come from three routes. Static factories build the shared natural-attack constants,
 * which getStaticWeapon hands out by name. fromXMLNode fills a weapon from an XML node, and the
 * copy constructor plus duplicate copy one; both of these routes then call initialize. toXMLTree
 * writes the same attribute names that fromXMLNode reads, and createWeaponList supplies the
 * catalogue of ordinary weapons, loaded from data/weapons.xml or built and saved there.
 */
package libs.epixx.rogue.equipment;

import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.knowledge.Poisons;
import libs.epixx.rogue.logic.Damage;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * The enchant and poison ints that back Enchantable and Poisonable are packed values, read and
 * written through the Enchants and Poisons helpers rather than used as plain numbers.
 */
public class Weapon extends Item implements Enchantable, Poisonable
{
	// Attributes constants
	public static final int ATTRIBUTES	= 21;
	/**
	 * Each flag is a single bit, combined with | into the attributes field and tested with &; by
	 * their accessors, bits 0 to 2 are use (melee, ranged, thrown), 3 to 5 size and 6 to 7
	 * handedness.
	 */
	public static final int MELEE		= (1 << 0);
	public static final int RANGED		= (1 << 1);
	public static final int THROWN		= (1 << 2);
	public static final int SMALL		= (1 << 3);
	public static final int MEDIUM		= (1 << 4);
	public static final int LARGE		= (1 << 5);
	public static final int ONE_HANDED	= (1 << 6);
	public static final int TWO_HANDED	= (1 << 7);
	/**
	 * Bits 8 to 17 are the special traits that getViewableRow lists by name; adding one means
	 * widening FIRST_SPECIAL or LAST_SPECIAL, SPECIAL_MASK and SPECIAL_STRINGS together.
	 */
	public static final int CONDUIT		= (1 << 8);
	public static final int CRUSHING	= (1 << 9);
	public static final int DURABLE		= (1 << 10);
	public static final int FLAILING	= (1 << 11);
	public static final int PIERCING	= (1 << 12);
	public static final int POLEARM		= (1 << 13);
	public static final int SLASHING	= (1 << 14);
	public static final int SLOW		= (1 << 15);
	public static final int PULLER		= (1 << 16);
	public static final int DIGGER		= (1 << 17);
	/**
	 * Ammunition kind tested by arrowsMatch; a weapon carrying both flags accepts either kind.
	 */
	public static final int USES_ARROWS	= (1 << 18);
	public static final int USES_BOLTS	= (1 << 19);
	/**
	 * Lies above LAST_SPECIAL and outside SPECIAL_MASK, so it never appears in the special traits
	 * row.
	 */
	public static final int SLOWED		= (1 << 20);
	/**
	 * Inclusive bit-index bounds of the special traits: the loop in getViewableRow runs i from 8
	 * to 17, ten indexes, one per SPECIAL_STRINGS entry.
	 */
	public static final int FIRST_SPECIAL	= 8;
	public static final int LAST_SPECIAL	= 17;
	/**
	 * getAttribute(SPECIAL_MASK) is true when any one of these bits is set, which adds the special
	 * traits row to the viewable rows.
	 */
	public static final int SPECIAL_MASK	= (CONDUIT | CRUSHING | DURABLE | FLAILING | PIERCING |
												POLEARM | SLASHING | SLOW | PULLER | DIGGER);
	/**
	 * Names in bit order from CONDUIT (bit 8) to DIGGER (bit 17), so bit index i maps to entry i -
	 * FIRST_SPECIAL; for example PIERCING at bit 12 maps to entry 4, "Piercing".
	 */
	private static final String []SPECIAL_STRINGS = {"Conduit", "Crushing", "Durable", "Flailing", "Piercing",
													"Polearm", "Slashing", "Slow", "Puller", "Digger"};
		
	// Factory methods
	public static Weapon createFist()
	{
		// Fist sets no attributes, so every is* test on it is false and its type row reads just
		// "Type: ".
		Weapon weapon = new Weapon();
		weapon.setName("Fist");
		weapon.setDamage(new Damage("1"));
		// Every natural attack built below uses this same STATIC plus WIELDABLE pair and differs
		// only in name, damage and flags.
		weapon.setProperties(STATIC + WIELDABLE);

		return weapon;
	}

	public static Weapon createBarbedWhip()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Barbed Whip");
		weapon.setDamage(new Damage("D6"));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.MEDIUM | Weapon.POLEARM);

		return weapon;
	}

	public static Weapon createMassiveClaw()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Massive Claw");
		weapon.setDamage(new Damage("D6"));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.MEDIUM | Weapon.SLASHING);

		return weapon;
	}

	public static Weapon createCorrosiveBite()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Corrosive Bite");
		// The second Damage argument is passed to Damage unchanged; only this class's string and
		// flag choices differ between the bites.
		weapon.setDamage(new Damage("D3", 2049));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.SMALL | Weapon.CRUSHING);

		return weapon;
	}

	public static Weapon createFerociousBite()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Ferocius Bite");
		weapon.setDamage(new Damage("D6", 1));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.MEDIUM | Weapon.CRUSHING);

		return weapon;
	}

	public static Weapon createInfectiousBite()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Infectious Bite");
		weapon.setDamage(new Damage("D3+1", 5));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.SMALL | Weapon.CRUSHING);

		return weapon;
	}

	public static Weapon createVampiricBite()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Vampiric Bite");
		weapon.setDamage(new Damage("D3", 257));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.SMALL | Weapon.FLAILING);

		return weapon;
	}

	public static Weapon createVenomousBite()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Venomous Bite");
		weapon.setDamage(new Damage("D3+1", 9));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.SMALL | Weapon.CRUSHING);

		return weapon;
	}

	public static Weapon createViciousBite()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Vicious Bite");
		weapon.setDamage(new Damage("D3+1", 1));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.SMALL | Weapon.CRUSHING);

		return weapon;
	}

	public static Weapon createFireBreath()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Fire Breath");
		weapon.setDamage(new Damage("D6", 16));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.SMALL);

		return weapon;
	}

	public static Weapon createFrostBreath()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Frost Breath");
		weapon.setDamage(new Damage("D6", 32));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.SMALL);

		return weapon;
	}

	public static Weapon createGhostlyTouch()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Ghostly Touch");
		weapon.setDamage(new Damage("D6", 2));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.SMALL | Weapon.CONDUIT);

		return weapon;
	}

	public static Weapon createGiantTentacle()
	{
		Weapon weapon = new Weapon();
		weapon.setName("Giant Tentacle");
		weapon.setDamage(new Damage("D6"));
		weapon.setProperties(STATIC + WIELDABLE);
		weapon.setAttributes(Weapon.MELEE | Weapon.LARGE | Weapon.CRUSHING);
		// Unlike the other factories this one also sets enchant, so isEnchanted is true for it and
		// getName appends the enchant text once the item is identified.
		weapon.setEnchant(512);

		return weapon;
	}

	// Factory objects
    public static final Weapon FIST = createFist();
	public static final Weapon BARBED_WHIP = createBarbedWhip();

	public static final Weapon MASSIVE_CLAW = createMassiveClaw();
	public static final Weapon CORROSIVE_BITE = createCorrosiveBite();
	public static final Weapon FEROCIOUS_BITE = createFerociousBite();
	public static final Weapon INFECTIOUS_BITE = createInfectiousBite();
	public static final Weapon VAMPIRIC_BITE = createVampiricBite();
	public static final Weapon VENOMOUS_BITE = createVenomousBite();
	public static final Weapon VICIOUS_BITE = createViciousBite();
	public static final Weapon FIRE_BREATH = createFireBreath();
	public static final Weapon FROST_BREATH = createFrostBreath();
	public static final Weapon GHOSTLY_TOUCH = createGhostlyTouch();
	public static final Weapon GIANT_TENTACLE = createGiantTentacle();

	// Data
    private int attributes;
	/**
	 * Shown in the viewable rows only when above zero.
	 */
	private int maxParryMod;
    /**
     * Hand-slot image indexes; the no-argument constructor sets both to -1 for no image.
     */
    private int mainHandImage;
	private int offHandImage;
	private Damage damage;
	/**
	 * Packed enchant value read by Enchants and by the stat getters below; any value above zero
	 * counts as enchanted.
	 */
	private int enchant;
	/**
	 * Packed poison value, built only through Poisons; any value above zero counts as poisoned.
	 */
	private int poison;

    /**
     * Compares the name exactly and case-sensitively with each constant's getName() in turn and
     * returns the first match; null input or an unmatched name gives null. The result is the
     * shared instance itself, so a caller that changes it should duplicate it first.
     */
    public static Weapon getStaticWeapon(String name)
	{
		if(name == null)
		{
			return null;
		}
		else if(name.compareTo(BARBED_WHIP.getName()) == 0)
		{
			return BARBED_WHIP;
		}
		else if(name.compareTo(MASSIVE_CLAW.getName()) == 0)
		{
			return MASSIVE_CLAW;
		}
		else if(name.compareTo(CORROSIVE_BITE.getName()) == 0)
		{
			return CORROSIVE_BITE;
		}
		else if(name.compareTo(FEROCIOUS_BITE.getName()) == 0)
		{
			return FEROCIOUS_BITE;
		}
		else if(name.compareTo(INFECTIOUS_BITE.getName()) == 0)
		{
			return INFECTIOUS_BITE;
		}
		else if(name.compareTo(VAMPIRIC_BITE.getName()) == 0)
		{
			return VAMPIRIC_BITE;
		}
		else if(name.compareTo(VENOMOUS_BITE.getName()) == 0)
		{
			return VENOMOUS_BITE;
		}
		else if(name.compareTo(VICIOUS_BITE.getName()) == 0)
		{
			return VICIOUS_BITE;
		}
		else if(name.compareTo(FIRE_BREATH.getName()) == 0)
		{
			return FIRE_BREATH;
		}
		else if(name.compareTo(FROST_BREATH.getName()) == 0)
		{
			return FROST_BREATH;
		}
		else if(name.compareTo(GHOSTLY_TOUCH.getName()) == 0)
		{
			return GHOSTLY_TOUCH;
		}
		else if(name.compareTo(GIANT_TENTACLE.getName()) == 0)
		{
			return GIANT_TENTACLE;
		}

		return null;
	}
    /**
     * Starts with no flags, null damage, zero enchant, poison and parry, and both hand images at
     * -1.
     */
    public Weapon()
    {
		super("weapon");

		mainHandImage = -1;
		offHandImage = -1;
    }
    /**
     * Copies every Weapon field from the source after super copies Item's part. The damage is
     * rebuilt with new Damage(...) instead of sharing the reference, and a null source damage
     * stays null. initialize is not called here; duplicate calls it afterwards.
     */
    public Weapon(Weapon weapon)
    {
		super(weapon);
		attributes = weapon.attributes;
		maxParryMod = weapon.maxParryMod;
		mainHandImage = weapon.mainHandImage;
		offHandImage = weapon.offHandImage;
		enchant = weapon.enchant;
		poison = weapon.poison;

		if(weapon.damage != null)
		{
			damage = new Damage(weapon.damage);
		}
    }
    /**
     * Loads the fields from the node first, then runs initialize, the same follow-up step
     * duplicate takes after copying.
     */
    public Weapon(XMLNode xml)
    {
		super("weapon");
		fromXMLNode(xml);
		initialize();
    }

	/**
	 * Copy constructor plus initialize, returned as Item to meet Item's contract.
	 */
	public Item duplicate()
	{
		Weapon weapon = new Weapon(this);
		weapon.initialize();

		return weapon;
	}
    /**
     * Adds one root attribute per field to Item's tree, each written as a decimal string under the
     * name fromXMLNode reads; a damage child is added only when damage is not null.
     */
    public XMLTree toXMLTree()
    {
		XMLTree tree = super.toXMLTree();
		tree.getRoot().addAttribute("attributes", "" + attributes);
		tree.getRoot().addAttribute("maxparrymod", "" + maxParryMod);
		tree.getRoot().addAttribute("mainhandimage", "" + mainHandImage);
		tree.getRoot().addAttribute("offhandimage", "" + offHandImage);
		tree.getRoot().addAttribute("enchant", "" + enchant);
		tree.getRoot().addAttribute("poison", "" + poison);

		if(damage != null)
		{
			XMLTree xml = damage.toXMLTree();
			XMLNode node = xml.getRoot();
			// The damage tree's root is wrapped in a new XMLNode before being attached as a child.
			tree.getRoot().addChild(new XMLNode(node));
		}

		return tree;
    }
    /**
     * super reads Item's fields first and is called even when xml is null. Each Weapon field is
     * then overwritten only when its attribute exists, so a missing attribute keeps the current
     * value: 0, or -1 for the images on a fresh instance.
     */
    public void fromXMLNode(XMLNode xml)
    {
		super.fromXMLNode(xml);

		if(xml != null)
		{
			if(xml.getAttribute("attributes") != null)
			{
				attributes = xml.getIntAttribute("attributes");
			}

			if(xml.getAttribute("maxparrymod") != null)
			{
				maxParryMod = xml.getIntAttribute("maxparrymod");
			}

			if(xml.getAttribute("mainhandimage") != null)
			{
				mainHandImage = xml.getIntAttribute("mainhandimage");
			}

			if(xml.getAttribute("offhandimage") != null)
			{
				offHandImage = xml.getIntAttribute("offhandimage");
			}

			if(xml.getAttribute("enchant") != null)
			{
				enchant = xml.getIntAttribute("enchant");
			}

			if(xml.getAttribute("poison") != null)
			{
				poison = xml.getIntAttribute("poison");
			}

			// Visits countChildren() siblings starting at the first child; each child named damage
			// replaces the field, so with several the last one wins, and with none damage is left
			// as it was.
			if(xml.getChild() != null)
			{
				XMLNode node = xml.getChild();
				int children = xml.countChildren();

				for(int i = 0; i < children; i++)
				{
					if(node.getName().compareTo("damage") == 0)
					{
						damage = new Damage(node);
					}

					node = node.getNext();
				}
			}
		}
    }

    /**
     * Each is* test is true when its flag bit is set; the 0 < comparison works because every flag
     * here lies below bit 31 and so gives a positive result.
     */
    public boolean isMelee()
    {
		return (0 < (attributes & MELEE));
    }

    public boolean isRanged()
    {
		return (0 < (attributes & RANGED));
    }

    public boolean isThrown()
    {
		return (0 < (attributes & THROWN));
    }

    public boolean isSmall()
    {
		return (0 < (attributes & SMALL));
    }

    public boolean isMedium()
    {
		return (0 < (attributes & MEDIUM));
    }

    public boolean isLarge()
    {
		return (0 < (attributes & LARGE));
    }

    public boolean isOneHanded()
    {
		return (0 < (attributes & ONE_HANDED));
    }

    public boolean isTwoHanded()
    {
		return (0 < (attributes & TWO_HANDED));
    }

    public boolean isConduit()
    {
		return (0 < (attributes & CONDUIT));
    }

    public boolean isCrushing()
    {
		return (0 < (attributes & CRUSHING));
    }

    public boolean isDurable()
    {
		return (0 < (attributes & DURABLE));
    }

    public boolean isFlailing()
    {
		return (0 < (attributes & FLAILING));
    }

    public boolean isPiercing()
    {
		return (0 < (attributes & PIERCING));
    }

    public boolean isPolearm()
    {
		return (0 < (attributes & POLEARM));
    }

    public boolean isSlashing()
    {
		return (0 < (attributes & SLASHING));
    }

    public boolean isSlow()
    {
		return (0 < (attributes & SLOW));
    }

    public boolean isPuller()
    {
		return (0 < (attributes & PULLER));
    }

    public boolean isDigger()
    {
		return (0 < (attributes & DIGGER));
    }

    public boolean usesArrows()
    {
		return (0 < (attributes & USES_ARROWS));
    }

    public boolean usesBolts()
    {
		return (0 < (attributes & USES_BOLTS));
    }

    public boolean isSlowed()
    {
		return (0 < (attributes & SLOWED));
    }

	/**
	 * Starts from Item's base name and decorates it; only identified items show enchant text and
	 * Blessed, and Cursed shows once the item is identified or inspected.
	 */
	public String getName()
	{
		String name = super.getName();

		if(isIdentified())
		{
			if(isEnchanted())
			{
				// With an enchant count of 2 the Enchants prefix goes in front as well as the
				// suffix behind; any other count gets only the suffix.
				if(Enchants.getEnchantCount(enchant) == 2)
				{
					name = Enchants.getItemPrefix(enchant) + name + Enchants.getWeaponSuffix(enchant);
				}
				else
				{
					name += Enchants.getWeaponSuffix(enchant);
				}
			}

			// Blessed and Cursed return at once, so they take precedence over the Damaged prefix
			// below; a blessed, damaged sword reads "Blessed Sword".
			if(isBlessed())
			{
				return "Blessed " + name;
			}

			if(isCursed())
			{
				return "Cursed " + name;
			}
		}
		else if(isInspected() && isCursed())
		{
			return "Cursed " + name;
		}

		// Reached for unblessed, uncursed names; e.g. an identified, plain, damaged sword gives
		// "Damaged Sword".
		if(isDamagable() && isDamaged())
		{
			return "Damaged " + name;
		}

		return name;
	}
	public int getAttribute()
	{
		return attributes;
	}
	/**
	 * True when any bit in the argument is set, so a mask such as SPECIAL_MASK asks whether any of
	 * its flags is present.
	 */
	public boolean getAttribute(int attribute)
	{
		return (0 < (attributes & attribute));
	}
	public int getMaxParryModifier()
	{
		return maxParryMod;
	}
    public int getMainHandImage()
    {
		return mainHandImage;
    }
    public int getOffHandImage()
    {
		return offHandImage;
    }
    public Damage getDamage()
    {
		return damage;
    }
	/**
	 * Needs a non-null arrow and the RANGED flag; then it pairs USES_ARROWS with arrow.isArrow()
	 * or USES_BOLTS with arrow.isBolt(). A bow offered a bolt returns false.
	 */
	public boolean arrowsMatch(Arrow arrow)
	{
		if(arrow == null || !isRanged())
		{
			return false;
		}

		if((usesArrows() && arrow.isArrow()) || (usesBolts() && arrow.isBolt()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Replaces the whole flag word. The verifyChecksum before and createChecksum after the write
	 * are the bracket every setter in this class uses, so a new setter should keep that order.
	 */
	public synchronized void setAttributes(int attributes)
	{
		verifyChecksum();

		this.attributes = attributes;

		createChecksum();
	}
	/**
	 * Sets or clears the given bits only when BitDefines.getBit returns a non-negative result for
	 * the argument; otherwise the flags stay unchanged, though both checksum calls still run.
	 */
	public synchronized void setAttribute(int attribute, boolean set)
	{
		verifyChecksum();

		if(BitDefines.getBit(attribute) >= 0)
		{
			if(set)
			{
				attributes |= attribute;
			}
			else
			{
				// ~ inverts the argument, so & clears exactly its bits and keeps all others.
				attributes &= (~attribute);
			}
		}

		createChecksum();
	}
    /**
     * This and the named setters below each set or clear one fixed flag, like setAttribute but
     * without the getBit check.
     */
    public synchronized void setMelee(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= MELEE;
		}
		else
		{
	    	attributes &= (~MELEE);
		}

		createChecksum();
    }
    public synchronized void setRanged(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= RANGED;
		}
		else
		{
	    	attributes &= (~RANGED);
		}

		createChecksum();
    }
    public synchronized void setThrown(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= THROWN;
		}
		else
		{
	    	attributes &= (~THROWN);
		}

		createChecksum();
    }
    public synchronized void setSmall(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= SMALL;
		}
		else
		{
	    	attributes &= (~SMALL);
		}

		createChecksum();
    }
    public synchronized void setMedium(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= MEDIUM;
		}
		else
		{
	    	attributes &= (~MEDIUM);
		}

		createChecksum();
    }
    public synchronized void setLarge(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= LARGE;
		}
		else
		{
	    	attributes &= (~LARGE);
		}

		createChecksum();
    }
    public synchronized void setOneHanded(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= ONE_HANDED;
		}
		else
		{
	    	attributes &= (~ONE_HANDED);
		}

		createChecksum();
    }
    public synchronized void setTwoHanded(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= TWO_HANDED;
		}
		else
		{
	    	attributes &= (~TWO_HANDED);
		}

		createChecksum();
    }
    public synchronized void setConduit(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= CONDUIT;
		}
		else
		{
	    	attributes &= (~CONDUIT);
		}

		createChecksum();
    }
    public synchronized void setCrushing(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= CRUSHING;
		}
		else
		{
	    	attributes &= (~CRUSHING);
		}

		createChecksum();
    }
    public synchronized void setDurable(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= DURABLE;
		}
		else
		{
	    	attributes &= (~DURABLE);
		}

		createChecksum();
    }
    public synchronized void setFlailing(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= FLAILING;
		}
		else
		{
	    	attributes &= (~FLAILING);
		}

		createChecksum();
    }
    public synchronized void setPiercing(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= PIERCING;
		}
		else
		{
	    	attributes &= (~PIERCING);
		}

		createChecksum();
    }
    public synchronized void setPolearm(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= POLEARM;
		}
		else
		{
	    	attributes &= (~POLEARM);
		}

		createChecksum();
    }
    public synchronized void setSlashing(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= SLASHING;
		}
		else
		{
	    	attributes &= (~SLASHING);
		}

		createChecksum();
    }
    public synchronized void setPuller(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= PULLER;
		}
		else
		{
	    	attributes &= (~PULLER);
		}

		createChecksum();
    }
    public synchronized void setSlow(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= SLOW;
		}
		else
		{
	    	attributes &= (~SLOW);
		}

		createChecksum();
    }
    public synchronized void setUsesArrows(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= USES_ARROWS;
		}
		else
		{
	    	attributes &= (~USES_ARROWS);
		}

		createChecksum();
    }
    public synchronized void setUsesBolts(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= USES_BOLTS;
		}
		else
		{
	    	attributes &= (~USES_BOLTS);
		}

		createChecksum();
    }
    public synchronized void setSlowed(boolean set)
    {
		verifyChecksum();

		if(set)
		{
	    	attributes |= SLOWED;
		}
		else
		{
	    	attributes &= (~SLOWED);
		}

		createChecksum();
    }
	public synchronized void setMaxParryModifier(int parry)
	{
		verifyChecksum();

		maxParryMod = parry;

		createChecksum();
	}
    public synchronized void setMainHandImage(int image)
    {
		verifyChecksum();

		mainHandImage = image;

		createChecksum();
    }
    public synchronized void setOffHandImage(int image)
    {
		verifyChecksum();

		offHandImage = image;

		createChecksum();
    }
    /**
     * Stores the reference it is given; the copy constructor is the only place damage is rebuilt,
     * so the caller's Damage object becomes this weapon's own.
     */
    public synchronized void setDamage(Damage damage)
    {
		verifyChecksum();

		this.damage = damage;

		createChecksum();
    }

	/**
	 * Two rows, damage and type, always appear, plus one if any special flag is set and one if
	 * maxParryMod is above zero. E.g. the dagger (PIERCING, parry 2) gives 4, the mace (CRUSHING
	 * and DURABLE, parry 0) gives 3, and the bow gives 2.
	 */
	public int getViewableRowCount()
	{
		int count = 2;

		if(getAttribute(SPECIAL_MASK))
		{
			count ++;
		}

		if(maxParryMod > 0)
		{
			count ++;
		}

		return count;
	}
	/**
	 * Returns the text for a row number from 0 to getViewableRowCount() - 1; numbers outside the
	 * switch give null.
	 */
	public String getViewableRow(int row)
	{
		switch(row)
		{
			// A damagable, damaged weapon shows its expression with "-1" appended, so "D6" reads
			// "Damage: D6-1".
			case 0: if(damage != null)
					{
						if(isDamagable() && isDamaged())
						{
							return "Damage: " + damage.getExpression() + "-1";
						}
						else
						{
							return "Damage: " + damage.getExpression();
						}
					}
					else
					{
						return "Damage: null";
					}
			// Size is written first, then use. Small and Medium combine, so the claw reads "Type:
			// Small/Medium/Melee". Thrown gets a slash only when something comes before it, so the
			// rock reads "Type: Thrown" and the hatchet "Type: Small/Melee/Thrown".
			case 1: {
						String text = "Type: ";

						if(isSmall())
						{
							text += "Small";

							if(isMedium())
							{
								text += "/Medium";
							}
						}
						else if(isMedium())
						{
							text += "Medium";
						}
						else if(isLarge())
						{
							text += "Large";
						}

						if(isMelee())
						{
							text += "/Melee";
						}

						if(isRanged())
						{
							text += "/Ranged";
						}

						if(isThrown())
						{
							if(text.length() == "Type: ".length())
							{
								text += "Thrown";
							}
							else
							{
								text += "/Thrown";
							}
						}

						return text;
					}
			// Case 2 has no break: with no special flag it falls through to case 3, so row 2
			// becomes the parry row, matching getViewableRowCount, which counts the parry row
			// third when no special row exists.
			case 2: if(getAttribute(SPECIAL_MASK))
					{
						int count = 0;
						String text = "    - ";

						// For each index takes the flag from BitDefines.BITS[i] and its name from
						// SPECIAL_STRINGS[i - FIRST_SPECIAL], putting ", " before every name after
						// the first.
						for(int i = FIRST_SPECIAL; i <= LAST_SPECIAL; i++)
						{
							if(getAttribute(BitDefines.BITS[i]))
							{
								if(count > 0)
								{
									text += ", " + SPECIAL_STRINGS[i - FIRST_SPECIAL];
								}
								else
								{
									text += SPECIAL_STRINGS[i - FIRST_SPECIAL];
								}

								count ++;
							}
						}

						return text;
					}
			// A caller staying below getViewableRowCount() reaches case 3 directly only when both
			// optional rows exist; otherwise the null branch is the answer for a zero or negative
			// modifier.
			case 3: if(maxParryMod > 0)
					{
						return "Max Parry Modifier: +" + maxParryMod;
					}
					else
					{
						return null;
					}
		}

		return null;
	}
	/**
	 * Zero and negative values both count as not enchanted.
	 */
	public boolean isEnchanted()
	{
		return enchant > 0;
	}
	public int getEnchant()
	{
		return enchant;
	}
	public void setEnchant(int enchant)
	{
		verifyChecksum();

		this.enchant = enchant;

		createChecksum();
	}
	/**
	 * Each stat getter tests one fixed bit of enchant and returns 1 when it is set, else 0, so the
	 * weapon adds at most one point per stat.
	 */
	public int getStrength()
	{
		if((enchant & 8) > 0)
		{
			return 1;
		}

		return 0;
	}
	public int getAgility()
	{
		if((enchant & 1) > 0)
		{
			return 1;
		}

		return 0;
	}
	public int getStamina()
	{
		if((enchant & 4) > 0)
		{
			return 1;
		}

		return 0;
	}
	public int getCharisma()
	{
		if((enchant & 2) > 0)
		{
			return 1;
		}

		return 0;
	}
	/**
	 * The weapon adds 0 to every resistance whether or not frenzied is set, and 0 to the search
	 * radius below.
	 */
	public int getPhysicalResistance(boolean frenzied)
	{
		return 0;
	}
	public int getDiseaseResistance(boolean frenzied)
	{
		return 0;
	}
	public int getPoisonResistance(boolean frenzied)
	{
		return 0;
	}
	public int getFireResistance(boolean frenzied)
	{
		return 0;
	}
	public int getFrostResistance(boolean frenzied)
	{
		return 0;
	}
	public int getShockResistance(boolean frenzied)
	{
		return 0;
	}
	public int getHealthMultiplier()
	{
		if((enchant & 0x1000000) > 0)
		{
			return 1;
		}

		return 0;
	}
	public int getEnergyModifier()
	{
		if((enchant & 0x20000000) > 0)
		{
			return 1;
		}

		return 0;
	}
	public int getLuckModifier()
	{
		if((enchant & 0x4000000) > 0)
		{
			return 1;
		}

		return 0;
	}
	public int getLightRadius()
	{
		if((enchant & 0x2000000) > 0)
		{
			return 1;
		}

		return 0;
	}
	public int getSearchRadius()
	{
		return 0;
	}
	public boolean isPoisoned()
	{
		return poison > 0;
	}
	public int getPoison()
	{
		return poison;
	}
	/**
	 * Potency is read out of the packed poison value by Poisons.
	 */
	public int getPotency()
	{
		return Poisons.getPotency(poison);
	}
	/**
	 * Replaces any existing poison with a value newly packed from type and count. Once Poisons
	 * reports a count of 10 or more, the keyConfig challenge flag is set to true; nothing in this
	 * class clears it again.
	 */
	public void setPoison(int type, int count)
	{
		verifyChecksum();

		poison = Poisons.setPoison(type, count);

		if(Poisons.getPoisonCount(poison) >= 10)
		{
			Singletons.keyConfig.setChallenge(33554432, true);
		}

		createChecksum();
	}
	/**
	 * Like setPoison, but Poisons.addPoison folds type and count into the current packed value, so
	 * repeated calls can push the count over the threshold.
	 */
	public void addPoison(int type, int count)
	{
		verifyChecksum();

		poison = Poisons.addPoison(poison, type, count);

		if(Poisons.getPoisonCount(poison) >= 10)
		{
			Singletons.keyConfig.setChallenge(33554432, true);
		}

		createChecksum();
	}

	// Factory method
	public static XMLTree createWeaponList()
	{
		XMLTree xml = Singletons.readData("data/weapons.xml");

		if(xml != null)
		{
			return xml;
		}
		// Root list node; each weapon below is configured, turned into XML with toXMLTree, and its
		// root added as a child here.
		xml = new XMLTree("<list name=\"Weapon list\" probability=\"24\"/>");

		// Common single-handed weapons
		Weapon dagger = new Weapon();
		dagger.setName("Dagger");
		dagger.setDamage(new Damage("D3+1"));
		dagger.setLargeImagePath("weapons/dagger.png");
		dagger.setSmallImagePath("weapons/thumbs/dagger.png");
		dagger.setProbability(10);
		dagger.setSize(1, 2);
		dagger.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		dagger.setAttributes(SMALL | ONE_HANDED | MELEE | PIERCING);
		dagger.setBaseCost(25);
		dagger.setMaxParryModifier(2);
		// One-handed weapons set both hand images; the two-handed and ranged weapons below set
		// only the main hand and the throwables neither, so those keep -1.
		dagger.setMainHandImage(33);
		dagger.setOffHandImage(17);
		dagger.setDesc("This is a piercing weapon and as such has a chance of ignoring the target's physical resistance.");
		// Only the XML root is kept; the Weapon object itself is not stored anywhere.
		xml.getRoot().addChild(dagger.toXMLTree().getRoot());

		Weapon talon = new Weapon();
		talon.setName("Talon");
		talon.setDamage(new Damage("D3+1"));
		talon.setLargeImagePath("weapons/talon.png");
		talon.setSmallImagePath("weapons/thumbs/talon.png");
		talon.setProbability(1);
		talon.setSize(1, 2);
		talon.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		talon.setAttributes(SMALL | ONE_HANDED | MELEE | PIERCING);
		talon.setBaseCost(50);
		talon.setMaxParryModifier(3);
		talon.setMainHandImage(34);
		talon.setOffHandImage(18);
		talon.setDesc("This weapon is perfect against those nasty kidneys that keep coming in its way.");
		xml.getRoot().addChild(talon.toXMLTree().getRoot());

		// Common single-handed melee weapons
		Weapon sword = new Weapon();
		sword.setName("Sword");
		sword.setDamage(new Damage("D6"));
		sword.setLargeImagePath("weapons/sword.png");
		sword.setSmallImagePath("weapons/thumbs/sword.png");
		sword.setProbability(10);
		sword.setSize(1, 3);
		sword.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		sword.setAttributes(MEDIUM | ONE_HANDED | MELEE | SLASHING);
		sword.setBaseCost(75);
		sword.setMaxParryModifier(2);
		sword.setMainHandImage(35);
		sword.setOffHandImage(19);
		sword.setDesc("This is a slashing weapon and as such has a good chance of doubling the base damage against weaker targets.");
		xml.getRoot().addChild(sword.toXMLTree().getRoot());

		Weapon claw = new Weapon();
		claw.setName("Claw");
		claw.setDamage(new Damage("D6"));
		claw.setLargeImagePath("weapons/claw.png");
		claw.setSmallImagePath("weapons/thumbs/claw.png");
		claw.setProbability(1);
		claw.setSize(1, 3);
		claw.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		// The only catalogue entry with both SMALL and MEDIUM, the pair the type row prints as
		// "Small/Medium".
		claw.setAttributes(SMALL | MEDIUM | ONE_HANDED | MELEE | PIERCING);
		claw.setBaseCost(100);
		claw.setMaxParryModifier(3);
		claw.setMainHandImage(36);
		claw.setOffHandImage(20);
		claw.setDesc("This claw feels like an extension of some kind but it actually works pretty well.");
		xml.getRoot().addChild(claw.toXMLTree().getRoot());

		Weapon hatchet = new Weapon();
		hatchet.setName("Hatchet");
		hatchet.setDamage(new Damage("D3+1"));
		hatchet.setLargeImagePath("weapons/hatchet.png");
		hatchet.setSmallImagePath("weapons/thumbs/hatchet.png");
		hatchet.setProbability(5);
		hatchet.setSize(1, 2);
		hatchet.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		// Both MELEE and THROWN, so its type row ends in "/Melee/Thrown".
		hatchet.setAttributes(SMALL | ONE_HANDED | MELEE | THROWN | CRUSHING);
		hatchet.setBaseCost(25);
		hatchet.setMaxParryModifier(1);
		hatchet.setMainHandImage(37);
		hatchet.setOffHandImage(21);
		hatchet.setDesc("This is a thrown melee weapon and as such can be both equipped and thrown for full damage.");
		xml.getRoot().addChild(hatchet.toXMLTree().getRoot());

		Weapon axe = new Weapon();
		axe.setName("Axe");
		axe.setDamage(new Damage("D6"));
		axe.setLargeImagePath("weapons/axe.png");
		axe.setSmallImagePath("weapons/thumbs/axe.png");
		axe.setProbability(10);
		axe.setSize(1, 3);
		axe.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		axe.setAttributes(MEDIUM | ONE_HANDED | MELEE | CRUSHING);
		axe.setBaseCost(50);
		axe.setMaxParryModifier(1);
		axe.setMainHandImage(38);
		axe.setOffHandImage(22);
		axe.setDesc("This weapon is great for chopping down trees and orcs which grow rampant in the dungeons.");
		xml.getRoot().addChild(axe.toXMLTree().getRoot());

		// Common single-handed melee weapons
		Weapon club = new Weapon();
		club.setName("Club");
		club.setDamage(new Damage("D3"));
		club.setLargeImagePath("weapons/club.png");
		club.setSmallImagePath("weapons/thumbs/club.png");
		club.setProbability(10);
		club.setSize(1, 3);
		club.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		club.setAttributes(MEDIUM | ONE_HANDED | MELEE | CRUSHING);
		club.setMaxParryModifier(1);
		club.setBaseCost(10);
		club.setMainHandImage(39);
		club.setOffHandImage(23);
		club.setDesc("This weapon should only be used as a last resort unless you're born with a green skin.");
		xml.getRoot().addChild(club.toXMLTree().getRoot());

		Weapon mace = new Weapon();
		mace.setName("Mace");
		mace.setDamage(new Damage("D6"));
		mace.setLargeImagePath("weapons/mace.png");
		mace.setSmallImagePath("weapons/thumbs/mace.png");
		mace.setProbability(10);
		mace.setSize(1, 3);
		mace.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		mace.setAttributes(MEDIUM | ONE_HANDED | MELEE | CRUSHING | DURABLE);
		mace.setBaseCost(50);
		mace.setMainHandImage(40);
		mace.setOffHandImage(24);
		mace.setDesc("This is a crushing weapon and as such has a good chance of halving the target's physical resistance.");
		xml.getRoot().addChild(mace.toXMLTree().getRoot());

		Weapon hammer = new Weapon();
		hammer.setName("Hammer");
		hammer.setDamage(new Damage("D6+1"));
		hammer.setLargeImagePath("weapons/hammer.png");
		hammer.setSmallImagePath("weapons/thumbs/hammer.png");
		hammer.setProbability(5);
		hammer.setSize(1, 3);
		hammer.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		hammer.setAttributes(MEDIUM | ONE_HANDED | MELEE | CRUSHING | DURABLE);
		hammer.setBaseCost(100);
		hammer.setMainHandImage(41);
		hammer.setOffHandImage(25);
		hammer.setDesc("This weapon is durable and as such it allows to re-roll failed durability checks.");
		xml.getRoot().addChild(hammer.toXMLTree().getRoot());

		Weapon flail = new Weapon();
		flail.setName("Flail");
		flail.setDamage(new Damage("D6"));
		flail.setLargeImagePath("weapons/flail.png");
		flail.setSmallImagePath("weapons/thumbs/flail.png");
		flail.setProbability(5);
		flail.setSize(1, 3);
		flail.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		flail.setAttributes(MEDIUM | ONE_HANDED | MELEE | CRUSHING | FLAILING);
		flail.setBaseCost(75);
		flail.setMainHandImage(42);
		flail.setOffHandImage(26);
		flail.setDesc("This is a flailing weapon and as such has a good chance of ignoring the target's parry or block modifiers.");
		xml.getRoot().addChild(flail.toXMLTree().getRoot());

		// Common two-handed melee weapons
		Weapon staff = new Weapon();
		staff.setName("Staff");
		staff.setDamage(new Damage("D6"));
		staff.setLargeImagePath("weapons/staff.png");
		staff.setSmallImagePath("weapons/thumbs/staff.png");
		staff.setProbability(10);
		staff.setSize(2, 3);
		// Leaves out THROWABLE, as every two-handed and ranged entry does except the spear.
		staff.setProperties(DAMAGABLE + WIELDABLE);
		staff.setAttributes(LARGE | TWO_HANDED | MELEE | CONDUIT | POLEARM);
		staff.setBaseCost(25);
		staff.setMainHandImage(2);
		staff.setDesc("This weapon is a conduit and as such it allows the wielder to re-roll failed spell to-hit rolls.");
		xml.getRoot().addChild(staff.toXMLTree().getRoot());

		Weapon spear = new Weapon();
		spear.setName("Spear");
		spear.setDamage(new Damage("D6+1"));
		spear.setLargeImagePath("weapons/spear.png");
		spear.setSmallImagePath("weapons/thumbs/spear.png");
		spear.setProbability(5);
		spear.setSize(2, 3);
		spear.setProperties(DAMAGABLE + WIELDABLE + THROWABLE);
		spear.setAttributes(LARGE | TWO_HANDED | MELEE | THROWN | PIERCING | POLEARM);
		spear.setBaseCost(50);
		spear.setMainHandImage(3);
		spear.setDesc("This weapon is a polearm and as such has a range of up to two tiles with the attack button.");
		xml.getRoot().addChild(spear.toXMLTree().getRoot());

		Weapon mangler = new Weapon();
		mangler.setName("Mangler");
		// The expression string goes to Damage unchanged; forms such as "D6+D3", "2D3" and "1" all
		// appear in this list.
		mangler.setDamage(new Damage("D6+D3"));
		mangler.setLargeImagePath("weapons/mangler.png");
		mangler.setSmallImagePath("weapons/thumbs/mangler.png");
		mangler.setProbability(3);
		mangler.setSize(2, 3);
		mangler.setProperties(DAMAGABLE + WIELDABLE);
		mangler.setAttributes(LARGE | TWO_HANDED | MELEE | SLASHING | DURABLE);
		mangler.setBaseCost(100);
		mangler.setMainHandImage(4);
		mangler.setDesc("This sword is perfectly balanced to keep those pesky peasants in line.");
		xml.getRoot().addChild(mangler.toXMLTree().getRoot());

		Weapon chopper = new Weapon();
		chopper.setName("Chopper");
		chopper.setDamage(new Damage("D6+D3"));
		chopper.setLargeImagePath("weapons/chopper.png");
		chopper.setSmallImagePath("weapons/thumbs/chopper.png");
		chopper.setProbability(3);
		chopper.setSize(2, 3);
		chopper.setProperties(DAMAGABLE + WIELDABLE);
		chopper.setAttributes(LARGE | TWO_HANDED | MELEE | CRUSHING | DURABLE);
		chopper.setBaseCost(75);
		chopper.setMainHandImage(5);
		chopper.setDesc("A man who can cut down a tree with an axe can cut down a bigger tree with this.");
		xml.getRoot().addChild(chopper.toXMLTree().getRoot());

		Weapon digger = new Weapon();
		digger.setName("Digger");
		digger.setDamage(new Damage("D6+D3"));
		digger.setLargeImagePath("weapons/digger.png");
		digger.setSmallImagePath("weapons/thumbs/digger.png");
		digger.setProbability(5);
		digger.setSize(2, 3);
		digger.setProperties(DAMAGABLE + WIELDABLE);
		digger.setAttributes(LARGE | TWO_HANDED | MELEE | PIERCING | DURABLE | DIGGER);
		digger.setBaseCost(75);
		digger.setMainHandImage(6);
		digger.setDesc("This weapon is great for knocking down obstacles such as orcs and walls.");
		xml.getRoot().addChild(digger.toXMLTree().getRoot());

		Weapon crusher = new Weapon();
		crusher.setName("Crusher");
		crusher.setDamage(new Damage("D6+D3"));
		crusher.setLargeImagePath("weapons/crusher.png");
		crusher.setSmallImagePath("weapons/thumbs/crusher.png");
		crusher.setProbability(3);
		crusher.setSize(2, 3);
		crusher.setProperties(DAMAGABLE + WIELDABLE);
		crusher.setAttributes(LARGE | TWO_HANDED | MELEE | CRUSHING | DURABLE);
		crusher.setBaseCost(75);
		crusher.setMainHandImage(7);
		crusher.setDesc("Works brilliantly in situations where you must crush or be crushed.");
		xml.getRoot().addChild(crusher.toXMLTree().getRoot());

		// Common ranged weapons that use arrows
		Weapon branch = new Weapon();
		branch.setName("Branch");
		branch.setDamage(new Damage("D2"));
		branch.setLargeImagePath("weapons/branch.png");
		branch.setSmallImagePath("weapons/thumbs/branch.png");
		branch.setProbability(5);
		branch.setSize(1, 3);
		branch.setProperties(DAMAGABLE + WIELDABLE);
		// RANGED with USES_ARROWS, so arrowsMatch accepts arrows for it and refuses bolts.
		branch.setAttributes(MEDIUM | TWO_HANDED | RANGED | USES_ARROWS);
		branch.setBaseCost(20);
		branch.setMainHandImage(43);
		branch.setDesc("Tie a string on a tree branch, fletch some sticks and take over the world.");
		xml.getRoot().addChild(branch.toXMLTree().getRoot());

		Weapon bow = new Weapon();
		bow.setName("Bow");
		bow.setDamage(new Damage("D3"));
		bow.setLargeImagePath("weapons/bow.png");
		bow.setSmallImagePath("weapons/thumbs/bow.png");
		bow.setProbability(10);
		bow.setSize(1, 3);
		bow.setProperties(DAMAGABLE + WIELDABLE);
		bow.setAttributes(MEDIUM | TWO_HANDED | RANGED | USES_ARROWS);
		bow.setBaseCost(40);
		bow.setMainHandImage(44);
		bow.setDesc("This is a ranged weapon and as such must be equipped with the right kind of arrows in the offhand.");
		xml.getRoot().addChild(bow.toXMLTree().getRoot());

		Weapon recurve = new Weapon();
		recurve.setName("Recurve");
		recurve.setDamage(new Damage("D3+1"));
		recurve.setLargeImagePath("weapons/recurve.png");
		recurve.setSmallImagePath("weapons/thumbs/recurve.png");
		recurve.setProbability(2);
		recurve.setSize(1, 3);
		recurve.setProperties(DAMAGABLE + WIELDABLE);
		recurve.setAttributes(MEDIUM | TWO_HANDED | RANGED | USES_ARROWS);
		recurve.setBaseCost(60);
		recurve.setMainHandImage(45);
		recurve.setDesc("Get a horse and call yourself a Khan. Barring that, it also works in a closed environment.");
		xml.getRoot().addChild(recurve.toXMLTree().getRoot());

		// Common ranged weapons that use bolts
		Weapon crossbow = new Weapon();
		crossbow.setName("Crossbow");
		crossbow.setDamage(new Damage("2D3"));
		crossbow.setLargeImagePath("weapons/crossbow.png");
		crossbow.setSmallImagePath("weapons/thumbs/crossbow.png");
		crossbow.setProbability(5);
		crossbow.setSize(2, 3);
		crossbow.setProperties(DAMAGABLE + WIELDABLE);
		// The only ranged weapon with SLOW, so it alone lists "Slow" in its special row; the
		// repeater is otherwise flagged the same.
		crossbow.setAttributes(LARGE | TWO_HANDED | SLOW | RANGED | USES_BOLTS);
		crossbow.setBaseCost(50);
		crossbow.setMainHandImage(46);
		crossbow.setDesc("This is a slow weapon and as such must be rearmed after every time it is used.");
		xml.getRoot().addChild(crossbow.toXMLTree().getRoot());

		Weapon repeater = new Weapon();
		repeater.setName("Repeater");
		repeater.setDamage(new Damage("2D3"));
		repeater.setLargeImagePath("weapons/repeater.png");
		repeater.setSmallImagePath("weapons/thumbs/repeater.png");
		repeater.setProbability(1);
		repeater.setSize(2, 3);
		repeater.setProperties(DAMAGABLE + WIELDABLE);
		repeater.setAttributes(LARGE | TWO_HANDED | RANGED | USES_BOLTS);
		repeater.setBaseCost(100);
		repeater.setMainHandImage(47);
		repeater.setDesc("Unlike regular crossbows, the ones on the receiving end of a repeater won't get to tell their story.");
		xml.getRoot().addChild(repeater.toXMLTree().getRoot());

		// Common throwable weapons
		Weapon rock = new Weapon();
		rock.setName("Rock");
		rock.setDamage(new Damage("1"));
		rock.setLargeImagePath("weapons/rock.png");
		rock.setSmallImagePath("weapons/thumbs/rock.png");
		rock.setProbability(100);
		rock.setSize(1, 1);
		rock.setProperties(THROWABLE);
		// THROWN is its only flag, so its type row reads "Type: Thrown" and it has no special row.
		rock.setAttributes(THROWN);
		rock.setBaseCost(1);
		rock.setDesc("This rock looks fancier and rests more fittingly in your palm than many other rocks.");
		xml.getRoot().addChild(rock.toXMLTree().getRoot());

		Weapon throwingKnife = new Weapon();
		throwingKnife.setName("Throwing Knife");
		throwingKnife.setDamage(new Damage("D3"));
		throwingKnife.setLargeImagePath("weapons/throwingKnife.png");
		throwingKnife.setSmallImagePath("weapons/thumbs/throwingKnife.png");
		throwingKnife.setProbability(10);
		throwingKnife.setSize(1, 2);
		throwingKnife.setProperties(DAMAGABLE + THROWABLE);
		throwingKnife.setAttributes(THROWN);
		throwingKnife.setBaseCost(10);
		throwingKnife.setDesc("This knife is perfectly balanced to stop those weaklings who try to run away.");
		xml.getRoot().addChild(throwingKnife.toXMLTree().getRoot());

		Weapon throwingStar = new Weapon();
		throwingStar.setName("Throwing Star");
		throwingStar.setDamage(new Damage("D3"));
		throwingStar.setLargeImagePath("weapons/throwingStar.png");
		throwingStar.setSmallImagePath("weapons/thumbs/throwingStar.png");
		throwingStar.setProbability(2);
		throwingStar.setSize(1, 1);
		throwingStar.setProperties(DAMAGABLE + THROWABLE);
		throwingStar.setAttributes(THROWN);
		throwingStar.setBaseCost(20);
		throwingStar.setDesc("This weapon is great for those villains who don't mind robbing their victims.");
		xml.getRoot().addChild(throwingStar.toXMLTree().getRoot());

		// Saving the built list means the next call takes the early return on the data file.
		Singletons.writeData("data/weapons.xml", xml);

		return xml;
	}
}
