package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Beast;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Daemon;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Curses;
import libs.epixx.util.Debugger;

public class Magic
{
	private static void handleBanishDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog, boolean ignoreLevelModifier)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target != null)
			{
				if (target.isDaemon())
				{
					if (displayTextLog)
					{
						printSpellHits(originator, target, 1048576, intelligence);
					}
					
					target.adjustHealth(-getOrbDamage(originator, spellSkill), originator.getID());
					
					if (target.getHealth() <= 0 && target == Singletons.player)
					{
						Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, target, "magic", "banish daemon"));
					}
					else
					{
						if (!target.isImmuneToInstantDeath())
						{
							int modifier = target.getLevelModifier();
							
							if (ignoreLevelModifier)
							{
								modifier = 0;
							}
							
							// A value of 3 always succeeds without a roll
							if (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 10 + modifier)
							{
								if (target == Singletons.player)
								{
									Singletons.player.setCauseOfDeath(getInstantDeathCauseOfDeath(originator, target, "banish daemon"));
								}
								
								target.killInstantly(originator.getID());
							}
						}
					}
				}
				else
				{
					if (displayTextLog)
					{
						printSpellHits(originator, target, 1048576, intelligence);
					}
					
					printSpellHasNoEffect(originator, target, 1048576);
				}
			}
			else
			{
				if (displayTextLog)
				{
					printSpellHits(area, originator, 1048576, intelligence, spellX, spellY);
				}
				
				printSpellHasNoEffect(area, originator, 1048576, spellX, spellY);
			}
		}
	}

	private static void handleBestowCurse(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target != null)
			{
				if (target.isImmuneToCurse() || (intelligence != 3 && Dice.roll("2D6") + spellSkill < 7 + target.getLevelModifier()))
				{
					if (!target.isImmuneToCurse())
					{
						applyCurseEffect(originator, target, 14, spellSkill);
						
						printSpellHits(originator, target, 2097152, intelligence);
					}
					else
					{
						printSpellHits(originator, target, 2097152, intelligence);
						printSpellHasNoEffect(originator, target, 2097152);
					}
				}
				else
				{
					boolean soulGemOfAgony = originator.getItemArray().contains("Soul Gem of Agony");
					boolean soulGemOfEnvy = originator.getItemArray().contains("Soul Gem of Envy");
					boolean soulGemOfGluttony = originator.getItemArray().contains("Soul Gem of Gluttony");
					boolean soulGemOfGreed = originator.getItemArray().contains("Soul Gem of Greed");
					boolean soulGemOfHunger = originator.getItemArray().contains("Soul Gem of Hunger");
					boolean soulGemOfLust = originator.getItemArray().contains("Soul Gem of Lust");
					boolean soulGemOfPride = originator.getItemArray().contains("Soul Gem of Pride");
					boolean soulGemOfSloth = originator.getItemArray().contains("Soul Gem of Sloth");
					boolean soulGemOfThirst = originator.getItemArray().contains("Soul Gem of Thirst");
					boolean soulGemOfWrath = originator.getItemArray().contains("Soul Gem of Wrath");
					boolean soulsEmpty =
						!soulGemOfAgony &&
						!soulGemOfEnvy &&
						!soulGemOfGluttony &&
						!soulGemOfGreed &&
						!soulGemOfHunger &&
						!soulGemOfLust &&
						!soulGemOfPride &&
						!soulGemOfSloth &&
						!soulGemOfThirst &&
						!soulGemOfWrath;
				
					// Without soul gems a random curse is applied, otherwise one curse per gem carried
					if (soulsEmpty)
					{
						applyCurseEffect(originator, target, 14 + (int)(Math.random() * Curses.ENTRIES), spellSkill);
					}
					else
					{
						if (soulGemOfAgony) applyCurseEffect(originator, target, 14, spellSkill);
						if (soulGemOfEnvy) applyCurseEffect(originator, target, 15, spellSkill);
						if (soulGemOfGluttony) applyCurseEffect(originator, target, 16, spellSkill);
						if (soulGemOfGreed) applyCurseEffect(originator, target, 17, spellSkill);
						if (soulGemOfHunger) applyCurseEffect(originator, target, 18, spellSkill);
						if (soulGemOfLust) applyCurseEffect(originator, target, 19, spellSkill);
						if (soulGemOfPride) applyCurseEffect(originator, target, 20, spellSkill);
						if (soulGemOfSloth) applyCurseEffect(originator, target, 21, spellSkill);
						if (soulGemOfThirst) applyCurseEffect(originator, target, 22, spellSkill);
						if (soulGemOfWrath) applyCurseEffect(originator, target, 23, spellSkill);
					}
					
					printSpellHits(originator, target, 2097152, intelligence);
				}
			}
			else
			{
				printSpellHits(area, originator, 2097152, intelligence, spellX, spellY);
				printSpellHasNoEffect(area, originator, 2097152, spellX, spellY);
			}
		}
	}

	private static void applyCurseEffect(Creature originator, Creature target, int type, int spellSkill)
	{
		if (originator != null && target != null)
		{
			if (type == 14)
			{
				target.getEffects().addCurseEffect(type, (Dice.roll("D6") + spellSkill) * 10, spellSkill, originator.getID());
			}
			else
			{
				target.getEffects().addCurseEffect(type, (Dice.roll("D6") + spellSkill) * 10, spellSkill / 2, originator.getID());
			}
		}
	}
	
	private static void handleCaptureSoul(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target != null)
			{
				if (spellSkill > 0)
				{
					printSpellHits(originator, target, 4194304, intelligence);
				
					if (target.getEffects().addMagicEffect(11, Dice.roll("D6") + spellSkill, spellSkill, originator.getID()))
					{
						printCreatureHasGainedEffect(originator, target, 4194304);
					}
					else
					{
						printEffectHasRefreshed(originator, target, 4194304);
					}
				}
				else
				{
					printSpellHits(originator, target, 4194304, intelligence);
					printSpellHasNoEffect(originator, target, 4194304);
				}
			}
			else
			{
				printSpellHits(area, originator, 4194304, intelligence, spellX, spellY);
				printSpellHasNoEffect(area, originator, 4194304, spellX, spellY);
			}
		}
	}

	private static void handleDemonicVisage(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target != null)
			{
				printSpellHits(originator, target, 8388608, intelligence);
				
				if (target.getEffects().addMagicEffect(12, (Dice.roll("D6") + spellSkill) * 10, spellSkill, originator.getID()))
				{
					printCreatureHasGainedEffect(originator, target, 8388608);
				}
				else
				{
					printEffectHasRefreshed(originator, target, 8388608);
				}
			}
			else
			{
				printSpellHits(area, originator, 8388608, intelligence, spellX, spellY);
				printSpellHasNoEffect(area, originator, 8388608, spellX, spellY);
			}
		}
	}

	private static void handleEnslaveDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		handleEnslaveDaemon(area, originator, spellSkill, intelligence, spellX, spellY, true);
	}

	private static void handleEnslaveDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target != null)
			{
				if (target.isDaemon() && (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 8 + target.getLevelModifier()))
				{
					if (displayTextLog)
					{
						printSpellHits(originator, target, 16777216, intelligence);
					}
					
					target.getEffects().addMagicEffect(13, (Dice.roll("D6") + spellSkill) * 10, spellSkill, originator.getID());
					
					printCreatureIsAffectedBy(originator, target, 16777216);

					// Challenge: the player's friends include a human, an undead, a beast and a monster
					if (originator == Singletons.player)
					{
						int friendCount = originator.getFriendCount();
						
						if (friendCount >= 4)
						{
							boolean hasHuman = false;
							boolean hasUndead = false;
							boolean hasBeast = false;
							boolean hasMonster = false;
							
							for (int i = 0; i < friendCount; i ++)
							{
								Creature friend = area.getCreature(originator.getFriend(i));
								
								if (friend != null)
								{
									if (friend instanceof Human)
									{
										hasHuman = true;
									}
									else if (friend instanceof Undead)
									{
										hasUndead = true;
									}
									else if (friend instanceof Beast)
									{
										hasBeast = true;
									}
									else if (friend instanceof Monster)
									{
										hasMonster = true;
									}
								}
							}
							
							if (hasHuman && hasUndead && hasBeast && hasMonster)
							{
								Singletons.keyConfig.setChallenge(512, true);
							}
						}
					}
				}
				else
				{
					if (displayTextLog)
					{
						printSpellHits(originator, target, 16777216, intelligence);
					}
					
					printSpellHasNoEffect(originator, target, 16777216);
				}
			}
			else
			{
				if (displayTextLog)
				{
					printSpellHits(area, originator, 16777216, intelligence, spellX, spellY);
				}
				
				printSpellHasNoEffect(area, originator, 16777216, spellX, spellY);
			}
		}
	}

	private static void handlePlaneShift(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target == null)
			{
				if (area.isPassable(spellX, spellY))
				{
					printSpellHits(area, originator, 33554432, intelligence, spellX, spellY);
					
					if (originator == Singletons.player)
					{
						Singletons.combatLog.println("You shift to a new location.");
					
						Singletons.gameAnimation.clearCursor();
					}
				
					originator.setLocation(spellX, spellY);
					
					Actions.handleTileEntry(area, originator, spellX, spellY);
				}
				else
				{
					printSpellHits(area, originator, 33554432, intelligence, spellX, spellY);
					printSpellHasNoEffect(area, originator, 33554432, spellX, spellY);
				}
			}
			else
			{
				printSpellHits(originator, target, 33554432, intelligence);
				printSpellHasNoEffect(originator, target, 33554432);
			}
		}
	}
	
	private static void handleReleaseSoul(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target != null)
			{
				printSpellHits(originator, target, 67108864, intelligence);
				
				target.adjustHealth(-getSoulDamage(originator, spellSkill), originator.getID());
				
				if (target.getHealth() <= 0 && target == Singletons.player)
				{
					Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, target, "magic", "release soul"));
				}
			}
			else
			{
				printSpellHits(area, originator, 67108864, intelligence, spellX, spellY);
				printSpellHasNoEffect(area, originator, 67108864, spellX, spellY);
			}
		}
	}

	private static void handleReleaseSoul(Creature originator, Item item, int spellSkill, int intelligence)
	{
		if (originator != null && item != null)
		{
			if (item instanceof Enchantable && item.getEnchantCost() > 0 && (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 10))
			{
				enchantItem(originator, item);
			}
			else
			{
				printSpellHasNoEffect(originator, item, 67108864);
				
				if (originator == Singletons.player)
				{
					Singletons.combatLog.println("The soul's magical energy hits you.");
				}
				
				originator.adjustHealth(-getSoulDamage(originator, spellSkill), originator.getID());
				
				if (originator.getHealth() <= 0 && originator == Singletons.player)
				{
					Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, originator, "magic", "release soul"));
				}
			}
		}
	}

	private static void handleSummonDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		handleSummonDaemon(area, originator, spellSkill, intelligence, spellX, spellY, true, false);
	}
	
	private static void handleSummonDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog)
	{
		handleSummonDaemon(area, originator, spellSkill, intelligence, spellX, spellY, displayTextLog, false);
	}
	
	private static void handleSummonDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog, boolean summonInfernal)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target == null)
			{
				if (area.isPassable(spellX, spellY))
				{
					if (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 8 + originator.getLevelModifier())
					{
						if (displayTextLog)
						{
							printSpellHits(area, originator, 134217728, intelligence, spellX, spellY);
						}
						
						Object summoned = null;
						
						if (summonInfernal)
						{
							summoned = new Monster("Infernal");
						}
						else
						{
							summoned = new Daemon();
						}
						
						((Creature)summoned).setAllItemsStatic();
						
						printConjureCreature(area, originator, (Creature)summoned);
						
						area.addCreature((Creature)summoned, spellX, spellY);
						
						// The summoned creature is enslaved right away, without logging the hit again
						if (intelligence == 3)
						{
							handleEnslaveDaemon(area, originator, spellSkill, 3, spellX, spellY, false);
						}
						else
						{
							handleEnslaveDaemon(area, originator, spellSkill, 1, spellX, spellY, false);
						}
					}
					else
					{
						if (displayTextLog)
						{
							printSpellHits(area, originator, 134217728, intelligence, spellX, spellY);
						}
						
						printSpellHasNoEffect(area, originator, 134217728, spellX, spellY);
					}
				}
				else
				{
					if (displayTextLog)
					{
						printSpellHits(area, originator, 134217728, intelligence, spellX, spellY);
					}
					
					printSpellHasNoEffect(area, originator, 134217728, spellX, spellY);
				}
			}
			else
			{
				if (displayTextLog)
				{
					printSpellHits(originator, target, 134217728, intelligence);
				}
				
				printSpellHasNoEffect(originator, target, 134217728);
			}
		}
	}

	private static void handleVenomousOrb(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		handleVenomousOrb(area, originator, spellSkill, intelligence, spellX, spellY, true);
	}

	private static void handleVenomousOrb(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog)
	{
		if (area != null && originator != null)
		{
			int enlargeOrbMod = removeEnlargeOrb(originator);
			
			if (displayTextLog)
			{
				Creature target = area.getCreature(spellX, spellY);
				
				if (target != null)
				{
					printSpellHits(originator, target, 268435456, intelligence);
				}
				else
				{
					printSpellHits(area, originator, 268435456, intelligence, spellX, spellY);
				}
			}
			
			for (int y = spellY - enlargeOrbMod; y <= spellY + enlargeOrbMod; y ++)
			{
				for (int x = spellX - enlargeOrbMod; x <= spellX + enlargeOrbMod; x ++)
				{
					Creature target = area.getCreature(x, y);
				
					if (target != null)
					{
						int damage = getOrbDamage(originator, spellSkill);
						
						if (enlargeOrbMod > 0 && x == spellX && y == spellY)
						{
							damage += Dice.roll("D6") + spellSkill;
						}

						int poisonResistance;

						poisonResistance = target.getModifiedPoisonResistance(intelligence == 3);
						
						damage -= poisonResistance;
						
						if (damage > 0)
						{
							int reflectedDamage = getReflectedDamage(target, damage);
							
							if (reflectedDamage > 0)
							{
								originator.adjustHealth(-reflectedDamage, originator.getID());
								
								if (originator.getHealth() <= 0 && originator == Singletons.player)
								{
									Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, originator, "poison", "venomous orb"));
								}
								
								damage -= reflectedDamage;
							}
							
							target.adjustHealth(-damage, originator.getID());

							if (target.getHealth() <= 0 && target == Singletons.player)
							{
								Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, target, "poison", "venomous orb"));
							}
							else
							{
								if (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 10 + poisonResistance || target.isVulnerableToPoison())
								{
									if (damage > 0)
									{
										applyPoisonEffect(originator, target, spellSkill);
									}
									
									if (reflectedDamage > 0)
									{
										applyPoisonEffect(originator, originator, spellSkill);
									}
								}
							}
						}
					}
					else
					{
						Tile tile = area.getTile(x, y);
						
						if (tile != null && tile.isPoisonable())
						{
							int difficulty = 10;
							
							if (enlargeOrbMod > 0)
							{
								difficulty -= 2;
							}
							
							if (intelligence == 3 || Dice.roll("2D6") + spellSkill >= difficulty)
							{
								if (x == spellX && y == spellY)
								{
									printTileIsDestroyedBy(originator, tile, 268435456);
								}
								
								originator.gainExperience(tile.getBreakExperience());
								
								area.removeTile(tile);
							}
						}
					}
				}
			}
		}
	}
	
	private static void handleVirulentOrb(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		handleVirulentOrb(area, originator, spellSkill, intelligence, spellX, spellY, true);
	}

	private static void handleVirulentOrb(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog)
	{
		if (area != null && originator != null)
		{
			int enlargeOrbMod = removeEnlargeOrb(originator);
			
			if (displayTextLog)
			{
				Creature target = area.getCreature(spellX, spellY);
				
				if (target != null)
				{
					printSpellHits(originator, target, 536870912, intelligence);
				}
				else
				{
					printSpellHits(area, originator, 536870912, intelligence, spellX, spellY);
				}
			}
			
			for (int y = spellY - enlargeOrbMod; y <= spellY + enlargeOrbMod; y ++)
			{
				for (int x = spellX - enlargeOrbMod; x <= spellX + enlargeOrbMod; x ++)
				{
					Creature target = area.getCreature(x, y);
				
					if (target != null)
					{
						int damage = getOrbDamage(originator, spellSkill);
						
						if (enlargeOrbMod > 0 && x == spellX && y == spellY)
						{
							damage += Dice.roll("D6") + spellSkill;
						}

						int diseaseResistance;

						diseaseResistance = target.getModifiedDiseaseResistance(intelligence == 3);
						
						damage -= diseaseResistance;
						
						if (damage > 0)
						{
							int reflectedDamage = getReflectedDamage(target, damage);
							
							if (reflectedDamage > 0)
							{
								originator.adjustHealth(-reflectedDamage, originator.getID());

								if (originator.getHealth() <= 0 && originator == Singletons.player)
								{
									Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, originator, "disease", "virulent orb"));
								}
								
								damage -= reflectedDamage;
							}
							
							target.adjustHealth(-damage, originator.getID());

							if (target.getHealth() <= 0 && target == Singletons.player)
							{
								Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, target, "disease", "virulent orb"));
							}
							else
							{
								if (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 10 + diseaseResistance || target.isVulnerableToDisease())
								{
									if (damage > 0)
									{
										applyDiseaseEffect(originator, target, spellSkill);
									}
									
									if (reflectedDamage > 0)
									{
										applyDiseaseEffect(originator, originator, spellSkill);
									}
								}
							}
						}
					}
					else
					{
						Tile tile = area.getTile(x, y);
						
						if (tile != null && tile.isInfectable())
						{
							int difficulty = 10;
							
							if (enlargeOrbMod > 0)
							{
								difficulty -= 2;
							}
							
							if (intelligence == 3 || Dice.roll("2D6") + spellSkill >= difficulty)
							{
								if (x == spellX && y == spellY)
								{
									printTileIsDestroyedBy(originator, tile, 536870912);
								}
								
								originator.gainExperience(tile.getBreakExperience());
								
								area.removeTile(tile);
							}
						}
					}
				}
			}
		}
	}

	public static void handleAmuletHit(Area area, Creature originator, Amulet amulet, int spellSkill, int intelligence)
	{
		if (area != null && originator != null && amulet != null)
		{
			amulet.setBaseCooldown();
			
			if (amulet.isCursed())
			{
				handleMiscast(originator);
			}
			else
			{
				switch (amulet.getEffect())
				{
					case 1:
						handleDivineShield(area, originator, amulet, spellSkill, intelligence);
						
						break;

					case 4:
						handleConjureDaemon(area, originator, amulet, spellSkill, intelligence);
						
						break;

					case 32:
						handleElementalOrb(area, originator, amulet, spellSkill, intelligence);
						
						break;

					case 2048:
						handleCloneCreature(area, originator, amulet, spellSkill, intelligence);
						
						break;

					case 4096:
						handleAnimateDead(area, originator, amulet, spellSkill, intelligence);
						
						break;
						
					default:
						Debugger.println("Magic.handleAmuletHit is trying to handle " + amulet.getPrefixedName(false) + " even when it shouldn't!", 3);
				}
				
				handleAmuletBreak(area, originator, amulet);
			}
		}
	}
}
