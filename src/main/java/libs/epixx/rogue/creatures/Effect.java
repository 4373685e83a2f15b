/*
 * Models one timed effect (a buff, magic, curse, poison, disease or damage effect) that is
 * attached to a creature and advanced once per call to processEffect. Each call lowers the
 * remaining duration, then dispatches on the numeric type to a private handler. Handlers roll dice
 * against powerLevel and the creature's critical-failure modifier, then change health, hunger,
 * thirst or energy, write combat-log lines for the player, or stack further status and damage
 * effects through the creature's effect list. The return value tells the caller when the effect
 * has run out. An effect can be saved with toXMLTree and rebuilt with the XML constructor, but the
 * creature is not stored in the XML and must be passed back in.
 */
package libs.epixx.rogue.creatures;

import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.equipment.Food;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.ItemArray;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.logic.Dice;
import libs.epixx.xml.Extensible;
import libs.epixx.xml.XMLAttribute;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

public class Effect implements Extensible
{
	//Contains the ID for the effect.
	private int type;
	
	//Contains the amount of turns this effect has left to be active.
	private int duration;
	
	//Contains the amount of increments the power of this effect is raised.
	//The meaning is specific for each effect.
	private int powerLevel;
	
	//Contains the creature this effect is active on.
	private Creature creature;
	
	//Contains the cause for adding this effect.
	private String source;
	
	//Variables:
	public static final int	MIN_POWER_LEVEL	=	0,	
							MAX_POWER_LEVEL	=	5;
	/**
	 * Longer durations passed to setDuration are cut down to this number of turns.
	 */
	public static final int	MAX_DURATION	=	300;
	
	public Effect(int effectType,
				  int effectDuration,
				  int effectPowerLevel,
				  Creature creatureToAffect,
				  String effectSource)
	{
		// Uses the setters so that the values are clamped: for example, a duration of 500 becomes
		// 300, a power level of 9 becomes 5, and a duration of 0 becomes -1, which never ends.
		setType(effectType);
		setDuration(effectDuration);
		setPowerLevel(effectPowerLevel);
		creature = creatureToAffect;
		source = effectSource;
	}
	
	/**
	 * Shallow copy: the new effect points to the same Creature object, so both copies act on one
	 * creature.
	 */
	public Effect(Effect effectToCopy)
	{
		type = effectToCopy.type;
		duration = effectToCopy.duration;
		powerLevel = effectToCopy.powerLevel;
		creature = effectToCopy.creature;
		source = effectToCopy.source;
	}
	
	public Effect(XMLNode node,
				  Creature creatureToAffect)
	{
		// The creature must be set before fromXMLNode runs, because the XML holds no creature
		// reference; any attribute missing from the node leaves that field at its Java default of
		// 0 or null.
		creature = creatureToAffect;
		fromXMLNode(node);
	}
	
	public String toString()
	{
		return getName();
	}

	public XMLTree toXMLTree()
	{
		XMLTree tree;
		// Writes a single self-closing effect element carrying type, duration, power level and
		// source, which are the attributes fromXMLNode reads back.
		tree = new XMLTree("<effect" +
					XMLAttribute.toString("type", type) +
					XMLAttribute.toString("duration", duration) + 
					XMLAttribute.toString("powerlevel", powerLevel) + 
					XMLAttribute.toString("source", source) + 
					"/" +
					">"
				);
		return tree;
	}

	/**
	 * Values are assigned straight to the fields, not through the setters, so they are not clamped
	 * on load; each attribute missing from the node leaves its field as it was.
	 */
	public void fromXMLNode(XMLNode node)
	{
		if (node != null)
		{
			String attribute;
			attribute = node.getAttribute("type");
			if (attribute != null)
			{
				type = node.getIntAttribute("type");
			}
			attribute = node.getAttribute("duration");
			if (attribute != null)
			{
				duration = node.getIntAttribute("duration");
			}
			attribute = node.getAttribute("powerlevel");
			if (attribute != null)
			{
				powerLevel = node.getIntAttribute("powerlevel");
			}
			attribute = node.getAttribute("source");
			// A source attribute whose text is "null", as well as a missing one, becomes a null
			// source, so a null source written out by toXMLTree comes back as null and not as the
			// text "null".
			if (attribute != null && attribute.compareTo("null") != 0)
			{
				source = attribute;
			}
			else
			{
				source = null;
			}
		}
	}
	
	//Methods:	
	/*Effects comparison methods.*/
	public boolean isBuffEffect()
	{
		// Each category check passes this effect's type to the matching static test in Effects.
		return Effects.isBuffEffect(type);
	}
	
	public boolean isMagicEffect()
	{
		return Effects.isMagicEffect(type);
	}
	
	public boolean isCurseEffect()
	{
		return Effects.isCurseEffect(type);
	}
	
	public boolean isPoisonEffect()
	{
		return Effects.isPoisonEffect(type);
	}
	
	public boolean isDiseaseEffect()
	{
		return Effects.isDiseaseEffect(type);
	}
	
	public boolean isDamageEffect()
	{
		return Effects.isDamageEffect(type);
	}
	
	/*Get methods:*/
	public String getName()
	{
		return Effects.getEffectName(type);
	}
	
	public String getUpperCaseName()
	{
		return Effects.getUpperCaseName(type);
	}
	
	public String getLowerCaseName()
	{
		return Effects.getLowerCaseName(type);
	}
	
	public int getType()
	{
		return type;
	}
	
	public int getDuration()
	{
		return duration;
	}
	
	public int getPowerLevel()
	{
		return powerLevel;
	}
	
	public Creature getCreature()
	{
		return creature;
	}
	
	public String getSource()
	{
		return source;
	}
	
	/*Set methods:*/
	public void setType(int effectType)
	{
		// Both ends of the range are exclusive: 0 and Effects.ENTRIES itself both become 0.
		if (effectType > 0 && effectType < Effects.ENTRIES)
		{
			type = effectType;
		}
		else
		{
			type = 0;
		}
	}
	
	public void setDuration(int effectDuration)
	{
		// Zero or negative input becomes the no-end marker -1, not 0, because a stored 0 would
		// make the next processEffect call end the effect.
		if (effectDuration <= 0)
		{
			duration = -1;
		}
		else if (effectDuration > MAX_DURATION)
		{
			duration = MAX_DURATION;
		}
		else
		{
			duration = effectDuration;
		}
	}
	
	public void setPowerLevel(int effectPowerLevel)
	{
		// Clamps to 0..5; the power level raises the dice thresholds in the handlers, so every
		// extra level makes a roll more likely to succeed.
		if (effectPowerLevel < MIN_POWER_LEVEL)
		{
			powerLevel = MIN_POWER_LEVEL;
		}
		else if (effectPowerLevel > MAX_POWER_LEVEL)
		{
			powerLevel = MAX_POWER_LEVEL;
		}
		else
		{
			powerLevel = effectPowerLevel;
		}
	}
	
	/*Other methods.*/
	//Return true if the effect ended.
	public boolean processEffect()
	{
		boolean ret;
		ret = false;
		
		// Every handler reads or changes the creature, so it must not be null.
		if (creature.getHealth() > 0)
		{
			if (duration > 0)
			{
				duration--;
			}
		
			// Types with no case here, such as 0, 44 to 59, or anything above 60, still count down
			// and still end, but have no effect per turn.
			switch (type)
			{
				//Buff effects:
				case 1:
				{
					handleDivineGrace();
					break;
				}
				case 2:
				{
					handleDivineMight();
					break;
				}
				case 3:
				{
					handleDivineReach();
					break;
				}
				case 4:
				{
					handleDivineShield();
					break;
				}
				case 5:
				{
					handleRenewingTouch();
					break;
				}
				case 6:
				{
					handleAmplifyMagic();
					break;
				}
				case 7:
				{
					handleEnlargeOrb();
					break;
				}
				case 8:
				{
					handleIllumination();
					break;
				}
				case 9:
				{
					handleMageArmour();
					break;
				}
				case 10:
				{
					handleMirrorImage();
					break;
				}
				
				//Magic effects:
				case 11:
				{
					handleCaptureSoul();
					break;
				}
				case 12:
				{
					handleDemonicVisage();
					break;
				}
				case 13:
				{
					handleEnslaveDaemon();
					break;
				}
				
				//Curse effects:
				case 14:
				{
					handleCurseOfAgony();
					break;
				}
				case 15:
				{
					handleCurseOfEnvy();
					break;
				}
				case 16:
				{
					handleCurseOfGluttony();
					break;
				}
				case 17:
				{
					handleCurseOfGreed();
					break;
				}
				case 18:
				{
					handleCurseOfHunger();
					break;
				}
				case 19:
				{
					handleCurseOfLust();
					break;
				}
				case 20:
				{
					handleCurseOfPride();
					break;
				}
				case 21:
				{
					handleCurseOfSloth();
					break;
				}
				case 22:
				{
					handleCurseOfThirst();
					break;
				}
				case 23:
				{
					handleCurseOfWrath();
					break;
				}
				
				//Poison effects:
				case 24:
				{
					handleBlindingPoison();
					break;
				}
				case 25:
				{
					handleCharmingPoison();
					break;
				}
				case 26:
				{
					handleConfusingPoison();
					break;
				}
				case 27:
				{
					handleDeadlyPoison();
					break;
				}
				case 28:
				{
					handleDeafeningPoison();
					break;
				}
				case 29:
				{
					handleDrainingPoison();
					break;
				}
				case 30:
				{
					handleLeechingPoison();
					break;
				}
				case 31:
				{
					handleParalyticPoison();
					break;
				}
				case 32:
				{
					handleSilencingPoison();
					break;
				}
				case 33:
				{
					handleSleepingPoison();
					break;
				}
				case 34:
				{
					handleSlowingPoison();
					break;
				}
				
				//Disease effects:
				case 35:
				{
					handleAchingMuscleDisease();
					break;
				}
				case 36:
				{
					handleBloodyFluxDisease();
					break;
				}
				case 37:
				{
					handleBonePlagueDisease();
					break;
				}
				case 38:
				{
					handleBurningLungDisease();
					break;
				}
				case 39:
				{
					//Random disease: picks one of the eight disease handlers each turn.
					int randomValue;
					// Math.random() returns a value in [0, 1), so this yields 0 to 7 with equal
					// chance: 8 different diseases, each with a one-in-eight chance per turn.
					randomValue = (int)(Math.random() * 8);
					switch (randomValue)
					{
						case 0:
						{
							handleAchingMuscleDisease();
							break;
						}
						case 1:
						{
							handleBloodyFluxDisease();
							break;
						}
						case 2:
						{
							handleBonePlagueDisease();
							break;
						}
						case 3:
						{
							handleBurningLungDisease();
							break;
						}
						case 4:
						{
							handleItchingGroinDisease();
							break;
						}
						case 5:
						{
							handlePutridBreathDisease();
							break;
						}
						case 6:
						{
							handleSwollenJointDisease();
							break;
						}
						case 7:
						{
							handleRottingFleshDisease();
							break;
						}
					}
					break;
				}
				case 40:
				{
					handleItchingGroinDisease();
					break;
				}
				case 41:
				{
					handlePutridBreathDisease();
					break;
				}
				case 42:
				{
					handleSwollenJointDisease();
					break;
				}
				case 43:
				{
					handleRottingFleshDisease();
					break;
				}
				
				//Damage effects:
				case 60:
				{
					handleOnFire();
					break;
				}
			}
			
			//If the effect ended, return true.
			if (duration == 0)
			{
				String str;
				str = Effects.getRemoveString(creature, type);
				if (creature == Singletons.player)
				{
					if (str != null)
					{
						Singletons.combatLog.println(str);
					}
				}
				ret = true;
			}
		}

		return ret;
	}
	
	/*Handler methods.*/
	//Buff methods:
	private void handleDivineGrace()
	{
		// Checked after the decrement, so the warning appears when five turns remain; the same
		// pattern is used by the other buff handlers that test for 5.
		if (duration == 5)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Divine grace is wearing off.");
			}
		}
	}
	
	private void handleDivineMight()
	{
		if (duration == 5)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Divine might is wearing off.");
			}
		}
	}
	
	private void handleDivineReach()
	{
		if (duration == 5)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Divine reach is wearing off.");
			}
		}
	}
	
	private void handleDivineShield()
	{
		if (duration == 5)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Divine shield is wearing off.");
			}
		}
	}
	
	private void handleRenewingTouch()
	{
		// The warning appears when one turn remains, the turn before the effect ends, while the
		// healing still happens on every turn.
		if (duration == 1)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Renewing touch is wearing off.");
			}
		}
		int health;
		// Health is read before healing so that the message below is printed only if health
		// actually went up; if adjustHealth caps health, no message appears.
		health = creature.getHealth();
		
		if (health > 0)
		{
			// Heals D3 plus the power level, which is 1 to 3 at level 0 and 6 to 8 at level 5; a
			// null source is passed to adjustHealth.
			creature.adjustHealth(Dice.roll("D3") + powerLevel, null);
		}
		
		if (creature == Singletons.player)
		{
			if (creature.getHealth() > health)
			{
				Singletons.combatLog.println("Renewing touch heals you.");
			}
		}
	}
	
	private void handleAmplifyMagic()
	{
		if (duration == 5)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Amplify magic is wearing off.");
			}
		}
	}
	
	private void handleEnlargeOrb()
	{
		if (duration == 1)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Enlarge orb is wearing off.");
			}
		}
	}
	
	private void handleIllumination()
	{
		if (duration == 5)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Illumination is wearing off.");
			}
		}
	}
	
	private void handleMageArmour()
	{
		if (duration == 5)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Mage armour is wearing off.");
			}
		}
	}
	
	private void handleMirrorImage()
	{
		// Messages depend on whether the player is the source of the effect, not on which creature
		// holds it. The duration-0 branch runs on the final call, before processEffect logs the
		// removal text.
		if (source != null)
		{
			// Singletons.player must be set whenever a non-null source is present, since its ID is
			// read here.
			if (duration == 5 && source.compareTo(Singletons.player.getID()) == 0)
			{
				Singletons.combatLog.println("Mirror image is wearing off.");
			}
			else if (duration == 0 && source.compareTo(Singletons.player.getID()) == 0)
			{
				Singletons.combatLog.println("Mirror image has worn off.");
			}
		}
	}
	
	/**
	 * Warns one turn before the end, with the affected creature's name, and only when the player
	 * is the source.
	 */
	private void handleCaptureSoul()
	{
		if (source != null)
		{
			if (duration == 1 && source.compareTo(Singletons.player.getID()) == 0)
			{
				Singletons.combatLog.println(creature.getName() + "'s capture soul is wearing off.");
			}
			else if (duration == 0 && source.compareTo(Singletons.player.getID()) == 0)
			{
				Singletons.combatLog.println(creature.getName() + "'s capture soul has worn off.");
			}
		}
	}
	
	private void handleDemonicVisage()
	{
		if (duration == 5)
		{
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Demonic visage is wearing off.");
			}
		}
	}
	
	/**
	 * Same pattern as mirror image: a warning at five turns left and a final message on the turn
	 * the effect ends, both only when the player is the source, and here with the creature's name.
	 */
	private void handleEnslaveDaemon()
	{
		if (source != null)
		{
			if (duration == 5 && source.compareTo(Singletons.player.getID()) == 0)
			{
				Singletons.combatLog.println(creature.getName() + "'s enslave daemon is wearing off.");
			}
			else if (duration == 0 && source.compareTo(Singletons.player.getID()) == 0)
			{
				Singletons.combatLog.println(creature.getName() + "'s enslave daemon has worn off.");
			}
		}
	}
	
	//Curse methods:
	private void handleCurseOfAgony()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		// 2D6 ranges from 2 to 12, so at power level 0 with a modifier of 0 the curse succeeds
		// only on a roll of 2 (1 in 36); at power level 3 it succeeds on 5 or less (10 in 36).
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			int damage;
			damage = Dice.roll("D3");
			
			if (creature.isEthereal())
			{
				// Ethereal creatures take double damage, 2 to 6 instead of 1 to 3.
				damage *= 2;
			}
			
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("You feel agonized.");
			}
			creature.adjustHealth(-damage, source);
			
			// The cause of death is recorded only for the player; a creature killed here gets no
			// record.
			if (creature.getHealth() <= 0)
			{
				if (creature == Singletons.player)
				{
					Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of damage caused by curse of agony.");
				}
			}
		}
	}
	
	private void handleCurseOfEnvy()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		// The curse handlers that subtract 1 need a roll one lower than the poison handlers: at
		// power level 3 with a modifier of 0, the roll must be 4 or less (6 in 36).
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier() - 1)
		{
			// On success, adds status effect 52 for D6 turns at this effect's power level and
			// source.
			creature.getEffects().addStatusEffect(52, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleCurseOfGluttony()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier() - 1)
		{
			ItemArray items;
			items = creature.getItemArray();
			int itemCount;
			itemCount = items.getItemCount();
			//Look for food to finish them of.
			for (int i = 0; i < itemCount; i++)
			{
				Item food;
				food = items.getItem(i);
				if (food instanceof Food)
				{
					// The food is removed only when consume returns true. The creature loses its
					// turn whether or not the food was eaten.
					if (((Food)food).consume(creature) == true)
					{
						items.removeItem(food);
					}
					creature.setMissTurn(true);
					return;
				}
			}
			// Reached only when the inventory holds no Food at all.
			creature.getEffects().addStatusEffect(53, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleCurseOfGreed()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier() - 1)
		{
			creature.getEffects().addStatusEffect(54, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleCurseOfHunger()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		// This test leaves out the power level. With a modifier of 0 the bound is 1, which a 2D6
		// roll can never meet, so the flat 360-point drop needs a modifier of at least 1.
		if (diceRoll <= 2 + creature.getCriticalFailureModifier() - 1)
		{
			int hungerDecrease;
			hungerDecrease = 360;
			
			creature.setHunger(creature.getHunger() - hungerDecrease);
			
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("You feel unnaturally hungry.");
			}
		}
		else if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier() - 1)
		{
			int hungerDecrease;
			// Builds a dice string from the power level: level 2 gives "6D6", a drop of 6 to 36
			// points.
			hungerDecrease = Dice.roll((4 + powerLevel) + "D6");
			
			creature.setHunger(creature.getHunger() - hungerDecrease);
		}
	}
	
	private void handleCurseOfLust()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier() - 1)
		{
			creature.getEffects().addStatusEffect(59, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleCurseOfPride()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier() - 1)
		{
			creature.getEffects().addStatusEffect(63, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleCurseOfSloth()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		// On success the creature loses one energy point and its next turn.
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier() - 1)
		{
			creature.adjustEnergy(-1);
			creature.setMissTurn(true);
			
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("You feel exhausted.");
			}
		}
	}
	
	private void handleCurseOfThirst()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		// Same two-tier pattern as hunger. The second tier has no -1 here, so at power level 2
		// with a modifier of 0 it succeeds on a roll of 4 or less, compared with 3 or less for
		// hunger.
		if (diceRoll <= 2 + creature.getCriticalFailureModifier() - 1)
		{
			int thirstDecrease;
			thirstDecrease = 360;
			
			creature.setThirst(creature.getThirst() - thirstDecrease);
			
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("You feel unnaturally thirsty.");
			}
		}
		else if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			int thirstDecrease;
			thirstDecrease = Dice.roll((4 + powerLevel) + "D6");
			
			creature.setThirst(creature.getThirst() - thirstDecrease);
		}
	}
	
	private void handleCurseOfWrath()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier() - 1)
		{
			creature.getEffects().addStatusEffect(53, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	//Poison methods:
	private void handleBlindingPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		// Poison handlers use the full bound, 2 + power level + modifier, without subtracting 1.
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			// Blinding poison itself makes no immunity check; whether status 46 is applied is left
			// to addStatusEffect.
			creature.getEffects().addStatusEffect(46, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleCharmingPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			creature.getEffects().addStatusEffect(47, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleConfusingPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			creature.getEffects().addStatusEffect(49, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleDeadlyPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			// Poison-immune creatures ignore a successful roll, and no message is logged.
			if (creature.isImmuneToPoison() == false)
			{
				int damage;
				damage = Dice.roll("D3");
				
				if (creature == Singletons.player)
				{
					Singletons.combatLog.println("You are damaged by a poison.");
				}
				creature.adjustHealth(-damage, source);
				
				if (creature.getHealth() <= 0)
				{
					if (creature == Singletons.player)
					{
						Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of damage caused by deadly poison.");
					}
				}
			}
		}
	}
	
	private void handleDeafeningPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			creature.getEffects().addStatusEffect(50, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleDrainingPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			int energyLeft;
			energyLeft = creature.getEnergy();
			
			// Energy is drained only when the creature has energy left and is immune to neither
			// poison nor energy drain; the loss is always 1 point.
			if (creature.isImmuneToPoison() == false &&
				creature.isImmuneToEnergyDrain() == false &&
				energyLeft > 0
			)
			{
				creature.adjustEnergy(-1);
				
				if (creature == Singletons.player)
				{
					Singletons.combatLog.println("Your energy is drained by a poison.");
				}
			}
		}
	}
	
	private void handleLeechingPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			// Both poison immunity and health-drain immunity block the D3 damage.
			if (creature.isImmuneToPoison() == false &&
				creature.isImmuneToHealthDrain() == false
			)
			{
				int damage;
				damage = Dice.roll("D3");
				
				if (creature == Singletons.player)
				{
					Singletons.combatLog.println("Your health is drained by a poison.");
				}
				creature.adjustHealth(-damage, source);
				
				if (creature.getHealth() <= 0)
				{
					if (creature == Singletons.player)
					{
						Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of damage cause by leeching poison.");
					}
				}
			}
		}
	}
	
	private void handleParalyticPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			creature.getEffects().addStatusEffect(61, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleSilencingPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			creature.getEffects().addStatusEffect(65, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleSleepingPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			creature.getEffects().addStatusEffect(45, Dice.roll("D6"), powerLevel, source);
		}
	}
	
	private void handleSlowingPoison()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		// On success, a creature that is not immune to poison loses its next turn; no message is
		// logged.
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToPoison() == false)
			{
				creature.setMissTurn(true);
			}
		}
	}
	
	//Disease methods:
	private void handleAchingMuscleDisease()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printAchingMuscleEffects();
				creature.getEffects().addDamageEffect(69, 0, powerLevel, source);
			}
		}
		
		// A fresh roll, independent of the first one.
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printAchingMuscleEffects();
				creature.getEffects().addStatusEffect(66, Dice.roll("D6"), powerLevel, source);
			}
		}
	}
	
	private void printAchingMuscleEffects()
	{
		if (creature == Singletons.player)
		{
			Singletons.combatLog.println("Your muscles ache badly.");
		}
	}
	
	private void handleBloodyFluxDisease()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				if (creature == Singletons.player)
				{
					Singletons.combatLog.println("You bleed from every orifice.");
				}
				
				creature.getEffects().addDamageEffect(71, 0, powerLevel, source);
			}
		}
		
		// The second roll causes direct D3 damage instead of adding a status effect.
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				int damage;
				damage = Dice.roll("D3");
				
				if (creature == Singletons.player)
				{
					Singletons.combatLog.println("You bleed from every orifice.");
				}
				creature.adjustHealth(-damage, source);
				
				if (creature.getHealth() <= 0)
				{
					if (creature == Singletons.player)
					{
						Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of damage caused by bloody flux disease.");
					}
				}
			}
		}
	}
	
	private void handleBonePlagueDisease()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printBonePlagueEffects();
				creature.getEffects().addDamageEffect(69, 0, powerLevel, source);
			}
		}
		
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printBonePlagueEffects();
				// Adds the same status ID as paralytic poison.
				creature.getEffects().addStatusEffect(61, Dice.roll("D6"), powerLevel, source);
			}
		}
	}
	
	private void printBonePlagueEffects()
	{
		if (creature == Singletons.player)
		{
			Singletons.combatLog.println("Your bones feel plagued.");
		}
	}
	
	private void handleBurningLungDisease()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printBurningLungEffects();
				creature.getEffects().addDamageEffect(71, 0, powerLevel, source);
			}
		}
		
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			// This drain requires immunity to neither disease nor poison, and removes D3 energy,
			// not 1.
			if (creature.isImmuneToDisease() == false &&
				creature.isImmuneToPoison() == false
			)
			{
				printBurningLungEffects();
				creature.adjustEnergy(-Dice.roll("D3"));
			}
		}
	}
	
	private void printBurningLungEffects()
	{
		if (creature == Singletons.player)
		{
			Singletons.combatLog.println("Your lungs feel like burning.");
		}
	}
	
	private void handleItchingGroinDisease()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printItchingGroinEffects();
				creature.getEffects().addDamageEffect(70, 0, powerLevel, source);
			}
		}
		
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printItchingGroinEffects();
				creature.getEffects().addStatusEffect(46, Dice.roll("D6"), powerLevel, source);
			}
		}
	}
	
	private void printItchingGroinEffects()
	{
		if (creature == Singletons.player)
		{
			Singletons.combatLog.println("Your groin feels itchy.");
		}
	}
	
	private void handlePutridBreathDisease()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printPutridBreathEffects();
				creature.getEffects().addDamageEffect(72, 0, powerLevel, source);
			}
		}
		
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printPutridBreathEffects();
				creature.getEffects().addStatusEffect(65, Dice.roll("D6"), powerLevel, source);
			}
		}
	}
	
	private void printPutridBreathEffects()
	{
		if (creature == Singletons.player)
		{
			Singletons.combatLog.println("Your breath smells putrid.");
		}
	}
	
	private void handleSwollenJointDisease()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printSwollenJointEffects();
				creature.getEffects().addDamageEffect(70, 0, powerLevel, source);
			}
		}
		
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printSwollenJointEffects();
				creature.getEffects().addStatusEffect(49, Dice.roll("D6"), powerLevel, source);
			}
		}
	}
	
	private void printSwollenJointEffects()
	{
		if (creature == Singletons.player)
		{
			Singletons.combatLog.println("Your joints feel swollen.");
		}
	}
	
	private void handleRottingFleshDisease()
	{
		int diceRoll;
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printRottingFleshEffects();
				creature.getEffects().addDamageEffect(72, 0, powerLevel, source);
			}
		}
		
		diceRoll = Dice.roll("2D6");
		
		if (diceRoll <= 2 + powerLevel + creature.getCriticalFailureModifier())
		{
			if (creature.isImmuneToDisease() == false)
			{
				printRottingFleshEffects();
				creature.getEffects().addStatusEffect(45, Dice.roll("D6"), powerLevel, source);
			}
		}
	}
	
	private void printRottingFleshEffects()
	{
		if (creature == Singletons.player)
		{
			Singletons.combatLog.println("Your flesh feels rotten.");
		}
	}
	
	//Fire methods:
	private void handleOnFire()
	{
		// Fire-immune creatures take no damage and hear no sound. For others the sound plays
		// before any damage is dealt.
		if (creature.isImmuneToFire() == false)
		{
			SoundDefines.playOnFireSound(creature);
			int damage;
			damage = Dice.roll("D3");
			
			if (creature == Singletons.player)
			{
				Singletons.combatLog.println("Fire burns you.");
			}
			if (creature.isVulnerableToFire() == true)
			{
				// Doubling comes after the log line and before the health change, so a
				// fire-vulnerable creature loses 2 to 6 health instead of 1 to 3.
				damage *= 2;
			}
			creature.adjustHealth(-damage, source);
			
			// As with the other damage handlers, only the player's cause of death is recorded.
			if (creature.getHealth() <= 0)
			{
				if (creature == Singletons.player)
				{
					Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of fire damage caused by being on fire, duh!");
				}
			}
		}
	}
}
