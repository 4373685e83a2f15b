package libs.epixx.rogue.equipment;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.util.BitDefines;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Tome extends Item implements Consumable
{
	// Tome flags
	public static final int CELESTIAL = BitDefines.BITS[25];
	public static final int DRACONIC = BitDefines.BITS[26];
	public static final int INFERNAL = BitDefines.BITS[27];

	// The spell contained in the tome
	private int spell;

	// Default constructor
	public Tome() 
	{
		super("tome");
	}

	// Copy constructor
	public Tome(Tome copy)
	{
		super(copy);
		this.spell = copy.spell;
	}

	// Constructs a tome from an XMLNode
	public Tome(XMLNode node)
	{
		super("tome");
		this.fromXMLNode(node);
		this.initialize();
	}

	// Returns a copy of the tome
	public Item duplicate()
	{
		Tome copy = new Tome(this);
		
        copy.initialize();
		return copy;
	}

	// Converts the tome to an XMLTree
	public XMLTree toXMLTree()
	{
		XMLTree temp = super.toXMLTree();

		temp.getRoot().addAttribute("spell", "" + this.spell);
		return temp;
	}

	// Restores the tome from its XMLNode representation
	public void fromXMLNode(XMLNode node)
	{
		super.fromXMLNode(node);
		if (node != null)
		{
			if (node.getAttribute("spell") != null)
			{
				this.spell = node.getIntAttribute("spell");
			}
		}
	}

	// Returns the name of the tome
	public String getName()
	{
		String name = super.getName();

		if (this.isTradable() == true)
		{
			if (Singletons.player != null && Singletons.player.isSpellKnown(this.spell) == false)
			{
				name += " (?)";
			}
		}
		if (this.isIdentified())
		{
			if (this.isBlessed())
			{
				return "Blessed " + name;
			}
			else if (this.isCursed())
			{
				return "Cursed " + name;
			}
			return name;
		}
		else if (this.isInspected())
		{
			if (this.isCursed())
			{
				if (Singletons.player != null)
				{
					// Check if the spell is known
					if (Singletons.player.isSpellKnown(this.spell) == true)
					{
						return "Cursed " + name;
					}
				}
				return "Cursed Tome";
			}
		}
		if (Singletons.player != null)
		{
			// Check if the spell is known
			if (Singletons.player.isSpellKnown(this.spell) == true)
			{
				return name;
			}
		}
		return "Tome";
	}

	// Returns the tome's description
	public String getDesc()
	{
		Player player = Singletons.player;
		String spell = Spells.getName(this.spell);
		
		if (player != null)
		{
			if (this.isIdentified())
			{
				if (this.isBlessed())
				{
					return "You have identified this tome to be blessed and that it contains the " + spell + " spell.";
				} 
				else if (this.isCursed())
				{
					return "You have identified this tome to be cursed and that it contains the " + spell + " spell.";
				}
				else
				{
					return "You have identified this tome and know that it contains the " + spell + " spell.";
				}
			}
			else
			{
				if (player.isSpellKnown(this.spell) == true)
				{
					return "You know that this tome contains the " + spell + " spell but it has not been properly identified.";
				}
				else
				{
					if (this.isCelestial() && player.isTalentKnown(8192) == true)
					{
						return "You recognize the celestial symbol on the tome. You may want to identify it before reading though.";
					}
					if (this.isDraconic() && player.isTalentKnown(16384) == true)
					{
						return "You recognize the draconic symbol on the tome. You may want to identify it before reading though.";
					}
					if (this.isInfernal() && player.isTalentKnown(32768) == true)
					{
						return "You recognize the infernal symbol on the tome. You may want to identify it before reading though.";
					}
					return "This tome appears to be written in some unknown language.";
				}
			}
		}
		return null;
	}

	// Determines if the tome is celestial
	public boolean isCelestial()
	{
		return this.getProperty(CELESTIAL);
	}

	// Determines if the tome is draconic
	public boolean isDraconic()
	{
		return this.getProperty(DRACONIC);
	}

	// Determines if the tome is infernal
	public boolean isInfernal()
	{
		return this.getProperty(INFERNAL);
	}

	// Returns the spell contained in the tome
	public int getSpell()
	{
		return this.spell;
	}

	// Sets if the tome is celestial
	public void setCelestial(boolean celestial)
	{
		this.setProperty(CELESTIAL, celestial);
	}

	// Sets if the tome is draconic
	public void setDraconic(boolean draconic)
	{
		this.setProperty(DRACONIC, draconic);
	}

	// Sets if the tome is infernal
	public void setInfernal(boolean infernal)
	{
		this.setProperty(INFERNAL, infernal);
	}

	// Sets the spell contained in the tome
	public synchronized void setSpell(int spell)
	{
		verifyChecksum();
		this.spell = spell;
		createChecksum();
	}

	// Returns the number of viewable rows
	public int getViewableRowCount()
	{
		return 0;
	}

	// Returns a specific row of text
	public String getViewableRow(int index)
	{
		return null;
	}

	// Attempts to consume the tome
	public boolean consume(Creature agent)
	{
		if (agent != null)
		{
            // Check if the creature knows the tome's magic college
            if ((this.isCelestial() == true && agent.isTalentKnown(8192) == true) ||
                (this.isDraconic() == true && agent.isTalentKnown(16384) == true) ||
                (this.isInfernal() == true && agent.isTalentKnown(32768) == true))
            {
    			if (agent == Singletons.player)
    			{
					// Check if the spell is already unlocked
					if (Singletons.player.isSpellKnown(this.spell) == true &&
                        this.isCursed() == false)
					{
						// Check the gender
						if (agent.isFemale())
						{
							Singletons.combatLog.println("You open the tome at the bookmark and check out the nine inch males.");
						}
						else
						{
							Singletons.combatLog.println("You open the tome at the bookmark and check out the ladies. Ooh la la!");
						}
	    				SoundDefines.playDefaultClickSound();
						return false;
					}
	            boolean remove = true;

	            if (this.isIdentified() == true)
	            {
		            Singletons.combatLog.println("You begin to read " + this.getPrefixedName(false) + ".");
	            }
	            else
	            {
		            Singletons.combatLog.println("You begin to read an unknown tome.");
	            }
	            if (this.isBlessed() == true)
	            {
		            // Ensure the tome is not removed
		            remove = false;

		            // Handle the blessing
		            this.setBlessed(false);
		            this.setIdentified(true);

		            // Learn the spell
		            Singletons.player.setTomeKnown(this.spell, true);
		            Singletons.player.setSpellKnown(this.spell, true);
		            Singletons.combatLog.println("You finish reading the tome and learn how to cast " + Spells.getLowerCaseName(this.spell) + ".");
		            Singletons.gameAnimation.getParticleEffects().showSpellEffect(this.spell, agent.getX(), agent.getY(), false);

		            // Learn a random spell from the same college
		            int rand = -1;

		            // Select which college
		            if (this.isCelestial() == true)
		            {
		                // Find a spell which is not already unlocked
		                rand = BitDefines.getRandomZeroBit(Singletons.player.getKnownSpells().getKnown() | 0x3ffffc00, Spells.ENTRIES);
		            }
		            else if (this.isDraconic() == true)
		            {
		                // Find a spell which is not already unlocked
		                rand = BitDefines.getRandomZeroBit(Singletons.player.getKnownSpells().getKnown() | 0x3ff003ff, Spells.ENTRIES);
		            }
		            else if (this.isInfernal() == true)
		            {
		                // Find a spell which is not already unlocked
		                rand = BitDefines.getRandomZeroBit(Singletons.player.getKnownSpells().getKnown() | 0xfffff, Spells.ENTRIES);
		            }
		            if (rand >= 0)
		            {
		                rand = BitDefines.BITS[rand];
		                remove = true;

		                // Learn the spell
		                Singletons.player.setTomeKnown(rand, true);
		                Singletons.player.setSpellKnown(rand, true);
		                Singletons.combatLog.println("You browse the appendix and also learn how to cast " + Spells.getLowerCaseName(rand) + ".");
		            }
	            }
	            else if (this.isCursed() == true)
	            {
		            // Handle the curse
	                Singletons.gameAnimation.getParticleEffects().showMiscastEffect(agent.getX(), agent.getY());
		            Singletons.combatLog.println("The tome glows brightly for a second and turns to dust.");

		            // Forget a random spell
					if (Singletons.player.getKnownSpells().forgetRandomEntry() == true)
					{
						Singletons.combatLog.println("You finish reading the tome and you forget something.");
			            agent.processCreatureEvent(new CreatureEvent(26, agent, 0));
			            agent.processCreatureEvent(new CreatureEvent(26, agent, 1));
			            agent.processCreatureEvent(new CreatureEvent(26, agent, 2));
					}
					else
					{
						Singletons.combatLog.println("You finish reading the tome and you forget how to walk straight.");
			            agent.getEffects().addStatusEffect(49,
			                                               Dice.roll("5D6") * 10, 5, agent.getID());
					}
	            }
	            else
	            {
		            // Learn the spell
		            Singletons.player.setTomeKnown(this.spell, true);
		            Singletons.player.setSpellKnown(this.spell, true);
	                Singletons.combatLog.println("The tome glows brightly for a second and turns to dust.");
		            Singletons.combatLog.println("You finish reading the tome and learn how to cast " + Spells.getLowerCaseName(this.spell) + ".");
		            Singletons.gameAnimation.getParticleEffects().showSpellEffect(this.spell, agent.getX(), agent.getY(), false);
	            }
 	            return remove;
 			}
 			return true;
 		}
		else
		{
			if (agent == Singletons.player)
			{
				Singletons.combatLog.println("You browse through the tome and look for pretty pictures.");
				SoundDefines.playDefaultClickSound();
			}
			return false;
		}
		}
		return false;
	}

	// Adds all the tomes to an XMLTree
	public static XMLTree createTomeList()
	{
		XMLTree result = Singletons.readData("data/tomes.xml");
		
		if (result != null)
		{
			return result;
		}
		
		// Create the tree which will hold all the tomes
		result = new XMLTree("<list name=\"Tome list\" probability=\"2\"/>");

		// Create one tome for each spell
		int properties[] = new int[] {Item.BURNABLE + Item.READABLE + CELESTIAL,
									  Item.BURNABLE + Item.READABLE + DRACONIC,
									  Item.BURNABLE + Item.READABLE + INFERNAL};

		// Iterate over the spells
		for (int i = 0; i < Spells.ENTRIES; i++)
		{
			int spell = BitDefines.BITS[i];
			Tome temp = new Tome();
			
			temp.setSpell(spell);
			temp.setName("Tome of " + Spells.getName(spell));
			temp.setProbability(Spells.getProbability(spell));
			temp.setBaseCost(Spells.getBaseCost(spell));
			temp.setProperties(properties[i / 10]);
			temp.setSize(2, 2);
			result.getRoot().addChild(temp.toXMLTree().getRoot());
		}
        Singletons.writeData("data/tomes.xml", result);
		return result;
	}
}
