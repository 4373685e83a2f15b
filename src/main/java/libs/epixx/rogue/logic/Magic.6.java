package libs.epixx.rogue.logic;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Light;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Torch;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Trigger;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Knowledge;
import libs.epixx.rogue.knowledge.Potions;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;

public class Magic
{
	private static boolean enlarged = false, amplified = false;
	
	/** This method handles the effects of knowledge related scrolls. 
	 */
	private static void handleKnowledgeScroll(Area area, Creature creature, Scroll scroll)
	{
		if(area != null)
		if(creature != null)
		if(scroll != null)
		if(creature == Singletons.player)
		{
			Player player = Singletons.player;
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			
			//Tomes are not part of this check
			boolean allKnown = true;
			if((player.getKnownAmulets().getKnown() & 0x3FFFFF) != 0x3FFFFF)
				allKnown = false;
			else if((player.getKnownRings().getKnown() & 0x3FFFFF) != 0x3FFFFF)
				allKnown = false;
			else if((player.getKnownWands().getKnown() & 0x3FFFFF) != 0x3FFFFF)
				allKnown = false;
			else if((player.getKnownScrolls().getKnown() & 0xFFFFF) != 0xFFFFF)
				allKnown = false;
			else if((player.getKnownPotions().getKnown() & 0xFFFFFF) != 0xFFFFFF)
				allKnown = false;
			
			if((allKnown == false) && !(scroll.isBlessed() && Dice.roll("D6") == 6))
			{
				if((scroll.isCursed() && player.getKnownTalents().getKnown() > 0))
			 	{
					if(player.getKnownTalents().forgetRandomEntry())
					{
			 			Singletons.combatLog.println("You feel that you have forgotten something.");
			 			player.processCreatureEvent(new CreatureEvent(24, player, 0));
					}
					else
					{
						printScrollHasNoEffect(creature, scroll);
					}
			 	}
				else
				{
					//Collect all the unknown knowledge in a list
					Vector vector = new Vector();
					
					if((player.getKnownAmulets().getKnown() & 0x3FFFFF) != 0x3FFFFF)
						vector.add(player.getKnownAmulets());
					if((player.getKnownRings().getKnown() & 0x3FFFFF) != 0x3FFFFF)
						vector.add(player.getKnownRings());
					if((player.getKnownWands().getKnown() & 0x3FFFFF) != 0x3FFFFF)
						vector.add(player.getKnownWands());
					if((player.getKnownScrolls().getKnown() & 0x0FFFFF) != 0x0FFFFF)
						vector.add(player.getKnownScrolls());
					if((player.getKnownPotions().getKnown() & 0xFFFFFF) != 0xFFFFFF)
						vector.add(player.getKnownPotions());
					if((player.getKnownTomes().getKnown() & 0x3FFFFFFF) != 0x3FFFFFFF)
						vector.add(player.getKnownTomes());
					
					if(vector.size() > 0)
					{
						//Randomly select a random piece of unknown knowledge
						Knowledge knowledge = (Knowledge)vector.elementAt((int)(Math.random()*vector.size()));
						int entry = knowledge.getRandomEntry();
						if(entry > 0)
						{
							if(knowledge == player.getKnownAmulets())
							{
								Singletons.combatLog.println("You gain knowledge about "+Amulets.getLowerCaseName(entry)+".");
								player.setAmuletKnown(entry, true);
							}
							else if(knowledge == player.getKnownRings())
							{
								Singletons.combatLog.println("You gain knowledge about "+Rings.getLowerCaseName(entry)+".");
								player.setRingKnown(entry, true);
							}
							else if(knowledge == player.getKnownWands())
							{
								Singletons.combatLog.println("You gain knowledge about "+Wands.getLowerCaseName(entry)+".");
								player.setWandKnown(entry, true);
							}
							else if(knowledge == player.getKnownScrolls())
							{
								Singletons.combatLog.println("You gain knowledge about "+Scrolls.getLowerCaseName(entry)+".");
								player.setScrollKnown(entry, true);
							}
							else if(knowledge == player.getKnownPotions())
							{
								Singletons.combatLog.println("You gain knowledge about "+Potions.getLowerCaseName(entry)+".");
								player.setPotionKnown(entry, true);
							}
							else if(knowledge == player.getKnownTomes())
							{
								Singletons.combatLog.println("You learn how to cast "+Spells.getLowerCaseName(entry)+".");
								player.setSpellKnown(entry, true);
								player.setTomeKnown(entry, true);
							}
						}
						else
						{
							printScrollHasNoEffect(creature, scroll);
						}
					}
					else
					{
						printScrollHasNoEffect(creature, scroll);
					}
				}
			}
			else
			{
				if(!player.isTalentKnown(1073741824))
				{
					player.setTalentKnown(1073741824, true);
					Singletons.combatLog.println("You suddenly feel more talented than ever.");
				}
				else
				if((player.getKnownSpells().getKnown() & 0x3FFFFFFF) != 0x3FFFFFFF)
				{
					int entry = player.getKnownSpells().getRandomEntry();
					if(entry > 0)
					{
						Singletons.combatLog.println("You learn how to cast "+Spells.getLowerCaseName(entry)+".");
						player.setSpellKnown(entry, true);
						player.setTomeKnown(entry, true);
					}
					else
					{
						printScrollHasNoEffect(creature, scroll);
					}
				}
				else
				{
					printScrollHasNoEffect(creature, scroll);
				}
			}
		}
	}
	
	/** This method handles the effects of levitation scrolls.
	 */
	private static void handleLevitationScroll(Area area, Creature creature, Scroll scroll, int x, int y)
	{
		if(area != null)
		if(creature != null)
		if(scroll != null)
		{
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			
			Creature selectedCreature = area.getCreature(x, y);
			if(selectedCreature != null)
			{
				int mastery = scroll.getMastery();
				if(mastery == 0) mastery = 1;
				if(scroll.isCursed())
				{
					Boulder.dropBoulder(area, creature.getX(), creature.getY());
				}
				else
				{
					if(scroll.isBlessed())
					{
						scroll.setBlessed(false);
						int c = area.getCreatureCount();
						for(int i=0; i<c; i++)
						{
							Creature neighbor = area.getCreature(i);
							if(selectedCreature != neighbor)
							if(area.lineOfSight(x, y, neighbor.getX(), neighbor.getY(), 1))
							{
								handleLevitationScroll(area, creature, scroll, neighbor.getX(), neighbor.getY());
							}
						}
					}
					
					if(selectedCreature.getEffects().addStatusEffect(58, Dice.roll(mastery+"D6")*10, mastery, creature.getID()))
					{
						if(selectedCreature != Singletons.player)
						if(area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), selectedCreature.getX(), selectedCreature.getY(), 1))
							Singletons.combatLog.println(selectedCreature.getTheName(true)+" starts to levitate.");
					}
					else
					{
						printScrollHasNoEffect(creature, selectedCreature, scroll);
					}
				}
			}
			else
			{
				printScrollHasNoEffect(area, creature, scroll, x, y);
			}
		}
	}
	
	/** This method handles the effect of light scrolls.
	 */
	private static void handleLightScroll(Area area, Creature creature, Scroll scroll)
	{
		if(area != null)
		if(creature != null)
		if(scroll != null)
		{
			if(scroll.isCursed())
			{
				int c = area.getTileCount();
				for(int i=0; i<c; i++)
				{
					Tile tile = area.getTile(i);
					if(tile instanceof Light)
					{
						tile.setLightRadius(0);
					}
					else
					if(tile instanceof Torch)
					{
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, tile.getX(), tile.getY());
					}
				}
				
				if(creature == Singletons.player)
				{
					Singletons.combatLog.println("The world seems somewhat stranger now.");
				}
				
				int mastery = scroll.getMastery();
				creature.getEffects().addStatusEffect(49, Dice.roll("5D6"), mastery, creature.getID());
			}
			else
			{
				int mastery = scroll.getMastery();
				if(mastery < 1) mastery = 1;
				if(scroll.isBlessed()) mastery = 5;
				
				int c = area.getCreatureCount();
				for(int i=0; i<c; i++)
				{
					Creature neighbor = area.getCreature(i);
					if(neighbor != null)
					if(!neighbor.isDead())
					{
						neighbor.getEffects().addMagicEffect(8, (Dice.roll("D6")+mastery)*10, mastery, creature.getID());
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, neighbor.getX(), neighbor.getY());
					}
				}
				
				//Widen the light sources and light up the torches
				c = area.getTileCount();
				for(int i=0; i<c; i++)
				{
					Tile tile = area.getTile(i);
					if(tile instanceof Light)
					{
						tile.setLightRadius(2);
						Singletons.player.setChallenge(16, false);
					}
					else
					if(tile instanceof Torch)
					{
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, tile.getX(), tile.getY());
						if(!tile.isTriggered())
						{
							tile.setTriggered(true);
							creature.gainExperience(1);
						}
					}
				}
				
				Singletons.combatLog.println("The world seems somewhat brighter now.");
			}
		}		
	}
	
	/** This method handles the effect of polymorphing scrolls.
	 */
	private static void handlePolymorphScroll(Area area, Creature creature, Scroll scroll, int x, int y)
	{
		if(area != null)
		if(creature != null)
		if(scroll != null)
		{
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			
			Creature selectedCreature = area.getCreature(x, y);
			if(selectedCreature != null)
			{
				int mastery = scroll.getMastery();
				if(mastery == 0) mastery = 1;
				if(scroll.isCursed())
				{
					if(!creature.isImmuneToPolymorph())
					{
						creature.getEffects().addStatusEffect(
								62,
								Dice.roll(mastery+"D6")*10,
								mastery, creature.getID());
					}
					else
					if(!creature.isImmuneToBlind())
					{
						creature.getEffects().addStatusEffect(
								46,
								Dice.roll(mastery+"D6")*10,
								mastery, creature.getID());
					}
					else
					{
						printScrollHasNoEffect(creature, scroll);
					}
				}
				else
				{
					if(scroll.isBlessed())
					{
						selectedCreature.getEffects().addMagicEffect(
								8,
								Dice.roll(mastery+"D6")*10,
								mastery, creature.getID());
					}
					if(!selectedCreature.isImmuneToPolymorph()
							&& selectedCreature.getEffects().addStatusEffect(
							62,
							Dice.roll(mastery+"D6")*10,
							mastery, creature.getID()))
					{
						if(selectedCreature != Singletons.player)
						if(area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), selectedCreature.getX(), selectedCreature.getY(), 1))
							Singletons.combatLog.println(selectedCreature.getTheName(true)+" is polymorphed.");
						if(creature.getName().compareTo("Ryan the Trickster") == 0)
						if(selectedCreature == Singletons.player)
						{
							Location location = area.getRandomLocation();
							if(location != null && !area.containsNamedCreature("Ken'nih"))
								area.addCreature(Creature.createNamedCreature("Ken'nih"), location.x, location.y);
						}
					}
					else
					{
						printScrollHasNoEffect(creature, selectedCreature, scroll);
					}
				}
			}
			else
			{
				printScrollHasNoEffect(area, creature, scroll, x, y);
			}
		}
	}
	
	/** This method handles the effect of recharge scrolls.
	 */
	private static void handleRechargingScroll(Creature creature, Scroll scroll, Item item)
	{
		if(creature != null)
		if(scroll != null)
		if(item != null)
		{
			if(scroll.isCursed())
			{
				if(creature.removeItem(item))
				if(creature == Singletons.player)
				{
					Singletons.combatLog.println(item.getTheName(true)+" shimmers brightly before shattering to pieces.");
				}
			}
			else
			{																								
				if(item instanceof Wand)
				{
					int mastery = scroll.getMastery();
					if(mastery == 0) mastery = 1;
					Wand wand = (Wand)item;
					if(scroll.isBlessed() && !wand.isBlessed())
					{
						printRadiatesDivineLight(creature, wand);
						wand.setDamaged(false);
						wand.setCursed(false);
						wand.setBlessed(true);
					}						
					wand.recharge(creature, mastery);
				}
				else
				{
					printScrollHasNoEffect(creature, item, scroll);
				}
			}
		}
	}
	
	/** This method handles the effects of summoning scrolls.
	 */
	private static void handleSummoningScroll(Area area, Creature creature, Scroll scroll, int x, int y)
	{
		if(area != null)
		if(creature != null)
		if(scroll != null)
		{
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			Creature selectedCreature = area.getCreature(x, y);
			if(selectedCreature == null)
			{
				if(area.isPassable(x, y))
				{
					if(scroll.isBlessed())
						handleSummonDaemon(area, creature, 5, 3, x, y, false, true);
					else
						handleSummonDaemon(area, creature, scroll.getMastery(), 3, x, y, false);
					
				}
				else
				{
					printScrollHasNoEffect(area, creature, scroll, x, y);
				}
			}
			else
			{
				printScrollHasNoEffect(creature, selectedCreature, scroll);
			}
		}
	}
	
	/** This method handles the effects of Teleport scrolls.
	 */
	private static void handleTeleportScroll(Area area, Creature creature, Scroll scroll, int x, int y)
	{
		if(area != null)
		if(creature != null)
		if(scroll != null)
		{
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			
			Creature selectedCreature = area.getCreature(x, y);
			if(selectedCreature != null)
			if(selectedCreature != creature)
			{
				handleDislocationScroll(area, creature, scroll, x, y);
			}
			
			if(scroll.isBlessed())
			{
				Tile tile = area.getTile(x, y);
				if(tile instanceof Trap || tile instanceof Trigger)
				{
					area.removeTile(tile);
					if(creature == Singletons.player)
					if(!tile.isHidden())
						Singletons.combatLog.println(tile.getTheName(true)+" vanishes before you teleport on it.");
				}
			}
			
			if(scroll.isCursed())
			{
				if(area.getTile(x, y) != null)
				{
					scroll.setCursed(false);
					handleDislocationScroll(area, creature, scroll, creature.getX(), creature.getY());
					return;
				}
				else
				{
					Trap trap = new Trap();
					trap.setHidden(false);
					area.addTile(trap, x, y, true);
					if(creature == Singletons.player)
					{
						Singletons.combatLog.println(trap.getPrefixedName(true)+" appears before you teleport on it.");
					}	
				}
			}
			
			if(creature == Singletons.player)
			{
				Singletons.combatLog.println("You teleport to a new location.");
				Singletons.gameAnimation.clearCursor();
			}
			
			creature.setLocation(x, y);
			Actions.handleTileEntry(area, creature, x, y);
		}
	}
	
	/** This method handles the effects of turning scrolls.
	 */
	private static void handleTurningScroll(Area area, Creature creature, Scroll scroll)
	{
		if(area != null)
		if(creature != null)
		if(scroll != null)
		{
			boolean any = false;
			int mastery = scroll.getMastery();
			
			if(scroll.isCursed() && !creature.isUndead())
			{
				if(creature == Singletons.player)
					Singletons.combatLog.println("You feel death chill in your bones.");
				
				creature.setUndead(true);
				handleTurnUndead(area, creature, mastery, 1, creature.getX(), creature.getY(), true, true);
				creature.setUndead(false);
				any = true;
			}
			
			int c = area.getCreatureCount();
			for(int i=0; i<c; i++)
			{
				Creature selectedCreature = area.getCreature(i);
				if(creature != selectedCreature)
				if(selectedCreature.isUndead())
				if(!selectedCreature.isDead())
				if(area.lineOfSight(creature.getX(), creature.getY(), selectedCreature.getX(), selectedCreature.getY(), 1))
				{
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, selectedCreature.getX(), selectedCreature.getY());
					
					if(scroll.isBlessed())
					{
						handleTurnUndead(area, creature, 5, 1, selectedCreature.getX(), selectedCreature.getY(), true, true);
						
						if(!selectedCreature.isDead())
							handleTurnUndead(area, creature, 5, 1, selectedCreature.getX(), selectedCreature.getY(), true, true);
					}
					else
					{
						handleTurnUndead(area, creature, mastery, 1, selectedCreature.getX(), selectedCreature.getY(), true, true);
					}
					
					any = true;
				}
			}
			
			if(creature == Singletons.player && !any)
			{
				printScrollHasNoEffect(creature, scroll);
				Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			}
		}
	}
	
	
	/** This method handles the effects of most Wands*/
	public static void handleWandHit(Area area, Creature creature, Wand wand, int x, int y)
	{
		if(area != null)
		if(creature != null)
		if(wand != null)
		{
			int effect = wand.getEffect();
			switch(effect)
			{
				case 1:
					handleWandOfBlizzard(area, creature, wand, x, y);
					break;
					
				case 2:
					handleWandOfBurning(area, creature, wand, x, y);
					break;
					
				case 8:
					handleWandOfChilling(area, creature, wand, x, y);
					break;
					
				case 16:
					handleWandOfCorruption(area, creature, wand, x, y);
					break;
								
				case 32:
					handleWandOfCrippling(area, creature, wand, x, y);
					break;
	
				case 64:
					handleWandOfCrushing(area, creature, wand, x, y);
					break;
	
				case 128:
					handleWandOfEntrapment(area, creature, wand, x, y);
					break;
						
				case 256:
					handleWandOfExcavation(area, creature, wand, x, y);
					break;
						
				case 512:
					handleWandOfFreezing(area, creature, wand, x, y);
					break;
							
				case 1024:
					handleWandOfInfection(area, creature, wand, x, y);
					break;
			
				case 2048:
					handleWandOfInferno(area, creature, wand, x, y);
					break;
								
				case 4096:
					handleWandOfKnocking(area, creature, wand, x, y);
					break;						
								
				case 8192:
					handleWandOfMaelstrom(area, creature, wand, x, y);
					break;
					
				case 16384:
					handleWandOfMelting(area, creature, wand, x, y);
					break;		
					
				case 32768:
					handleWandOfPollution(area, creature, wand, x, y);
					break;
	
				case 65536:
					handleWandOfShifting(area, creature, wand, x, y);
					break;
					
				case 131072:
					handleWandOfShocking(area, creature, wand, x, y);
					break;
								
				case 262144:
					handleWandOfTempest(area, creature, wand, x, y);
					break;
					
				case 1048576:
					handleWandOfWonders(area, creature, wand, x, y);
					break;
					
				case 2097152:
					handleWandOfZapping(area, creature, wand, x, y);
					break;
					
				default:
					Debugger.println("Magic.handleWandHit is trying to handle "+wand.getPrefixedName(false)+" even when it shouldn't!", 3);
					break;
			}
			
			if(creature == Singletons.player)
			if(BitDefines.countBits(effect) == 1)
				Singletons.player.setWandKnown(effect, true);
			
			wand.useCharge(creature);
		}
	}
	
	
	/** This method handles the effect of the Wand of Blizzard*/
	private static void handleWandOfBlizzard(Area area, Creature creature, Wand wand, int x, int y)
	{
		if(area != null)
		if(creature != null)
		if(wand != null)
		{
			Singletons.gameAnimation.getParticleEffects().showWandEffect(1, x, y);
			Magic.enlarged = true;
			Magic.amplified = true;
			
			Creature selectedCreature = area.getCreature(x, y);
			if(selectedCreature != null)
				printWandHits(creature, selectedCreature, wand);
			else
				printWandHits(area, creature, wand, x, y);
			
			if(wand.isBlessed())
				handleFrozenOrb(area, creature, wand.getMastery(), 3, x, y, false);
			else
				handleFrozenOrb(area, creature, wand.getMastery(), 1, x, y, false);
			
			if(Singletons.player.isAt(x, y, 1))
			if(Singletons.player.getHealth() <= 0)
				Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, selectedCreature, "frost", Wands.getLowerCaseName(wand.getEffect())));
			
			Magic.enlarged = false;
			Magic.amplified = false;
		}
	}	
}
