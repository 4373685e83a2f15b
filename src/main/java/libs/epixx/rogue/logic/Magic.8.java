package libs.epixx.rogue.logic;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Tome;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.knowledge.Potions;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;

/**
 *	Class <code>Magic</code> handles most magic and item related logic,
 *	such as: item usage, various magic effects, et cetera.
 */
public class Magic {

	/*
	 *	Private global data
	 */
	private static boolean amplified = false;
	private static boolean enlarged = false;
	

	//Wand handing functions
	
	private static void handleWandOfMelting(Area area, Creature creature, Wand wand, int targetX, int targetY) {
		if (area != null && creature != null && wand != null) {
			Singletons.gameAnimation.getParticleEffects().showWandEffect(16384, targetX, targetY);

			Creature target = area.getCreature(targetX, targetY);
			if (target != null) {
				int damage = Dice.roll("D6") + (int) Math.ceil(creature.getStaminaModifier()/2);
				int resistance = target.getModifiedFireResistance(false);
				int dealtDamage = damage - resistance;
				if (dealtDamage > 0) {
					printWandHits(creature, target, wand);
					target.adjustHealth(-dealtDamage, creature.getID());
					
					if (target.getHealth() <= 0 && target == Singletons.player) {
						Singletons.player.setCauseOfDeath(getWandCauseOfDeath(creature, wand));
					} else {
						handleWandInstantDeath(creature, target, wand, dealtDamage);
					}
					
					//Creature can catch on fire
					if (Dice.roll("2D6") + dealtDamage >= 8 + resistance || target.isVulnerableToFire()) {
						applyOnFireEffect(creature, target, dealtDamage);
					}
				} else {
					printWandHasNoEffect(creature, target, wand);
				}
			} else {
				Tile tile = area.getTile(targetX, targetY);
			
				//Blessed wands need a lower roll to break tiles
				int neededRoll = 8;
				if (wand.isBlessed()) {
					neededRoll = 6;
				}
			
				if (tile != null && tile.isBurnable() && Dice.roll("2D6") + wand.getMastery() >= neededRoll) {
					printWandHits(area, creature, wand, targetX, targetY);
					printTileIsDestroyedBy(creature, tile, wand);
					
					//Destroying tiles increases experience based on tile
					//regardless if the destroyer is a player or a monster
					creature.gainExperience(tile.getBreakExperience());
					
					area.removeTile(tile);
				} else {
					printWandHasNoEffect(area, creature, wand, targetX, targetY);
				}
			}
		}
	}

	private static void handleWandOfPollution(Area area, Creature creature, Wand wand, int targetX, int targetY) {
		if (area != null && creature != null && wand != null) {
			Singletons.gameAnimation.getParticleEffects().showWandEffect(32768, targetX, targetY);
			//Set effects
			enlarged = true;
			amplified = true;

			Creature target = area.getCreature(targetX, targetY);
			if (target != null) {
				printWandHits(creature, target, wand);
			} else {
				printWandHits(area, creature, wand, targetX, targetY);
			}
			
			//Handle venomous orb
			if (wand.isBlessed()) {
				handleVenomousOrb(area, creature, wand.getMastery(), 3, targetX, targetY, false);
			} else {
				handleVenomousOrb(area, creature, wand.getMastery(), 1, targetX, targetY, false);
			}
			
			//Did it kill the player?
			if (Singletons.player.isAt(targetX, targetY, 1) && Singletons.player.getHealth() <= 0) {
				Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "poison", Wands.getLowerCaseName(wand.getEffect())));
			}
			
			//Reset effects
			enlarged = false;
			amplified = false;
		}
	}

	private static void handleWandOfShifting(Area area, Creature creature, Wand wand, int targetX, int targetY) {
		if (area != null && creature != null && wand != null) {
			Singletons.gameAnimation.getParticleEffects().showWandEffect(65536, targetX, targetY);
			
			Creature target = area.getCreature(targetX, targetY);
			if (target != null) {
				if (creature == target) {

					//The selected target is yourself
					//Cast on yourself
					Location location = area.getRandomLocation();
					if (location != null) {
						if (creature == Singletons.player) {
							Singletons.combatLog.println("Poof, you have been dislocated.");
						}
						
						creature.setLocation(location.x, location.y);
						Actions.handleTileEntry(area, creature, location.x, location.y);
						
						//Cast visual effect on the new location
						Singletons.gameAnimation.getParticleEffects().showWandEffect(wand, location.x, location.y);
					} else {
						Debugger.println("Magic.handleWandOfShifting failed to relocate " + creature, 3);
					}
				} else {
					//Handle swap
					int creatureX = creature.getX();
					int creatureY = creature.getY();
					
					printWandHits(creature, target, wand);
					if (creature == Singletons.player) {
						Singletons.combatLog.println("You switch places with " + target.getTheName(false) + ".");
					}
					
					//Cast visual effect on the old location
					Singletons.gameAnimation.getParticleEffects().showWandEffect(wand, creatureX, creatureY);

					creature.setLocation(targetX, targetY);
					target.setLocation(creatureX, creatureY);
					
					//Perform tile entries
					Actions.handleTileEntry(area, creature, targetX, targetY);
					Actions.handleTileEntry(area, target, creatureX, creatureY);
				}
			} else if (area.isPassable(targetX, targetY)) {
				printWandHits(area, creature, wand, targetX, targetY);
				
				if (creature == Singletons.player) {
					Singletons.combatLog.println("You shift to a new location.");
					Singletons.gameAnimation.clearCursor();
				}

				creature.setLocation(targetX, targetY);
				
				Actions.handleTileEntry(area, creature, targetX, targetY);
			} else {
				printWandHits(area, creature, wand, targetX, targetY);
				printWandHasNoEffect(area, creature, wand, targetX, targetY);
			}
		}
	}

	private static void handleWandOfShocking(Area area, Creature creature, Wand wand, int targetX, int targetY) {
		if (area != null && creature != null && wand != null) {
			Singletons.gameAnimation.getParticleEffects().showWandEffect(131072, targetX, targetY);
			
			//Get all locations within the path
            Vector locations = area.getLocationsWithinPath(creature.getX(), creature.getY(), targetX, targetY);

			//Did we hit something on the way?
			Creature target = area.getCreature(targetX, targetY);
			if (target != null) {
				printWandHits(creature, target, wand);
			} else {
				printWandHits(area, creature, wand, targetX, targetY);
			}

			//Cast lightnings along the path
			if (locations != null && locations.size() > 0) {
				//Set effects
				amplified = true;

				//Cast on locations
				for (int i = 0; i < locations.size(); i++) {
					Location location = (Location) locations.elementAt(i);
                    // If the location is the same as the creature's position
                    // then only cast "shocking" bolt if the wand is cursed,
                    // or if this is the only location in the list.
                    if ( (location.x != creature.getX())
                         || (location.y != creature.getY())
                         || wand.isCursed()
                         || (locations.size() == 1 )) {
						//Let's check what we'll hit
						Creature victim = area.getCreature(location.x, location.y);
						if (victim != null) {
							//Effect is handled exactly the same way as shock bolt
							if (wand.isBlessed()) {
								handleElectricOrb(area, creature, wand.getMastery(), 3, location.x, location.y, false);
							} else {
								handleElectricOrb(area, creature, wand.getMastery(), 1, location.x, location.y, false);
							}
				
							if (victim.getHealth() <= 0 && victim == Singletons.player) {
								Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, victim, "shock", Wands.getLowerCaseName(wand.getEffect())));
							}
						} else {
							//Blessed wands need a lower roll to break tiles
							int neededRoll = 8;
							if (wand.isBlessed()) {
								neededRoll = 6;
							}
						
							Tile tile = area.getTile(location.x, location.y);
							if (tile != null && tile.isShockable() && Dice.roll("2D6") + wand.getMastery() >= neededRoll) {
								if (location.x == targetX && location.y == targetY) {
									printTileIsDestroyedBy(creature, tile, wand);
								}
								
								//Destroying tiles increases experience based on tile
								//regardless if the destroyer is a player or a monster
								creature.gainExperience(tile.getBreakExperience());
					
								area.removeTile(tile);
							}
						}
						
						//Don't show bolt if it's at the wand's target (we have a nice effect there)
						if (location.x != targetX || location.y != targetY) {
							Singletons.gameAnimation.getParticleEffects().showEffect(64, location.x, location.y, i*100);
						}
					}
				}
				
				//Reset effects
				amplified = false;
			} else {
				printWandHasNoEffect(creature, wand);
			}
		}
	}
	
	private static void handleWandOfTempest(Area area, Creature creature, Wand wand, int targetX, int targetY) {
		if (area != null && creature != null && wand != null) {
			Singletons.gameAnimation.getParticleEffects().showWandEffect(262144, targetX, targetY);
			
			//Set effects
			enlarged = true;
			amplified = true;
			
			Creature target = area.getCreature(targetX, targetY);
			if (target != null) {
				printWandHits(creature, target, wand);
			} else {
				printWandHits(area, creature, wand, targetX, targetY);
			}
			
			//Handle electric orb
			if (wand.isBlessed()) {
				handleElectricOrb(area, creature, wand.getMastery(), 3, targetX, targetY, false);
			} else {
				handleElectricOrb(area, creature, wand.getMastery(), 1, targetX, targetY, false);
			}
			
			//Did it kill the player?
			if (Singletons.player.isAt(targetX, targetY, 1) && Singletons.player.getHealth() <= 0) {
				Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "shock", Wands.getLowerCaseName(wand.getEffect())));
			}
			
			//Reset effects
			enlarged = false;
			amplified = false;
		}
	}
	
	private static void handleWandOfWonders(Area area, Creature creature, Wand wand, int targetX, int targetY) {
		if (area != null && creature != null && wand != null) {
			Singletons.gameAnimation.getParticleEffects().showWandEffect(1048576, targetX, targetY);
			
			int[] effectArray = {1, 2, 8, 16,
				32, 64, 128, 256,
				512, 1024, 2048, 4096,
				8192, 16384, 32768, 65536,
				131072, 262144, 2097152};
			
			//Call function based on the effect
			int effect = effectArray[(int) (Math.random()*effectArray.length)];
			switch (effect) {
				case 1:
					handleWandOfBlizzard(area, creature, wand, targetX, targetY);
					break;
				case 2:
					handleWandOfBurning(area, creature, wand, targetX, targetY);
					break;
				case 8:
					handleWandOfChilling(area, creature, wand, targetX, targetY);
					break;
				case 16:
					handleWandOfCorruption(area, creature, wand, targetX, targetY);
					break;
				case 32:
					handleWandOfCrippling(area, creature, wand, targetX, targetY);
					break;
				case 64:
					handleWandOfCrushing(area, creature, wand, targetX, targetY);
					break;
				case 128:
					handleWandOfEntrapment(area, creature, wand, targetX, targetY);
					break;
				case 256:
					handleWandOfExcavation(area, creature, wand, targetX, targetY);
					break;
				case 512:
					handleWandOfFreezing(area, creature, wand, targetX, targetY);
					break;
				case 1024:
					handleWandOfInfection(area, creature, wand, targetX, targetY);
					break;
				case 2048:
					handleWandOfInferno(area, creature, wand, targetX, targetY);
					break;
				case 4096:
					handleWandOfKnocking(area, creature, wand, targetX, targetY);
					break;
				case 8192:
					handleWandOfMaelstrom(area, creature, wand, targetX, targetY);
					break;
				case 16384:
					handleWandOfMelting(area, creature, wand, targetX, targetY);
					break;
				case 32768:
					handleWandOfPollution(area, creature, wand, targetX, targetY);
					break;
				case 65536:
					handleWandOfShifting(area, creature, wand, targetX, targetY);
					break;
				case 131072:
					handleWandOfShocking(area, creature, wand, targetX, targetY);
					break;
				case 262144:
					handleWandOfTempest(area, creature, wand, targetX, targetY);
					break;
				case 2097152:
					handleWandOfZapping(area, creature, wand, targetX, targetY);
					break;
				default:
					break;
			}
		}
	}
	
	private static void handleWandOfZapping(Area area, Creature creature, Wand wand, int targetX, int targetY) {
		if (area != null && creature != null && wand != null) {
			Singletons.gameAnimation.getParticleEffects().showWandEffect(2097152, targetX, targetY);
			
			Creature target = area.getCreature(targetX, targetY);
			if (target != null) {
				int damage = Dice.roll("D6") + (int) Math.ceil(creature.getStaminaModifier()/2);
				int resistance = target.getModifiedShockResistance(false);
				int dealtDamage = damage - resistance;
				if (dealtDamage > 0) {
					printWandHits(creature, target, wand);
					target.adjustHealth(-dealtDamage, creature.getID());

					if (target.getHealth() <= 0 && target == Singletons.player) {
						Singletons.player.setCauseOfDeath(getWandCauseOfDeath(creature, wand));
					} else {
						handleWandInstantDeath(creature, target, wand, dealtDamage);
					}
					
					//Creature can get shocked
					if (Dice.roll("2D6") + dealtDamage >= 8 + resistance || target.isVulnerableToShock()) {
						applyShockedEffect(creature, target, dealtDamage);
					}
				} else {
					printWandHasNoEffect(creature, target, wand);
				}
			} else {
				Tile tile = area.getTile(targetX, targetY);
			
				//Blessed wands need a lower roll to break tiles
				int neededRoll = 8;
				if (wand.isBlessed()) {
					neededRoll = 6;
				}
			
				if (tile != null && tile.isBurnable() && Dice.roll("2D6") + wand.getMastery() >= neededRoll) {
					printWandHits(area, creature, wand, targetX, targetY);
					printTileIsDestroyedBy(creature, tile, wand);
					
					//Destroying tiles increases experience based on tile
					//regardless if the destroyer is a player or a monster
					creature.gainExperience(tile.getBreakExperience());
					
					area.removeTile(tile);
				} else {
					printWandHasNoEffect(area, creature, wand, targetX, targetY);
				}
			}
		}
	}
	
	//Item utility functions
	
	public static void identifyItem(Creature creature, Item item) {
		//Check parameters
		if (creature != null && item != null) {
			//Identify base type (potion, scroll, etc.)
			item.setIdentified(true);
			
			//If player receives knowledge, add it to player data as well
			if (creature == Singletons.player) {
				//Let's learn things about the item
				if (item instanceof Amulet) {
					int effect = ((Amulet) item).getEffect();
					if (BitDefines.countBits(effect) == 1) {
						if (!Singletons.player.isAmuletKnown(effect)) {
							Singletons.combatLog.println("You gain knowledge about " + Amulets.getLowerCaseName(effect) + ".");
						}
						Singletons.player.setAmuletKnown(effect, true);
					}
				} else if (item instanceof Ring) {
					int effect = ((Ring) item).getEffect();
					if (BitDefines.countBits(effect) == 1) {
						if (!Singletons.player.isRingKnown(effect)) {
							Singletons.combatLog.println("You gain knowledge about " + Rings.getLowerCaseName(effect) + ".");
						}
						Singletons.player.setRingKnown(effect, true);
					}
				} else if (item instanceof Scroll) {
					int effect = ((Scroll) item).getEffect();
					if (BitDefines.countBits(effect) == 1) {
						if (!Singletons.player.isScrollKnown(effect)) {
							Singletons.combatLog.println("You gain knowledge about " + Scrolls.getLowerCaseName(effect) + ".");
						}
						Singletons.player.setScrollKnown(effect, true);
					}
				} else if (item instanceof Potion) {
					int effect = ((Potion) item).getEffect();
					if (BitDefines.countBits(effect) == 1) {
						if (!Singletons.player.isPotionKnown(effect)) {
							Singletons.combatLog.println("You gain knowledge about " + Potions.getLowerCaseName(effect) + ".");
						}
						Singletons.player.setPotionKnown(effect, true);
					}
				} else if (item instanceof Wand) {
					int effect = ((Wand) item).getEffect();
					if (BitDefines.countBits(effect) == 1) {
						if (!Singletons.player.isWandKnown(effect)) {
							Singletons.combatLog.println("You gain knowledge about " + Wands.getLowerCaseName(effect) + ".");
						}
						Singletons.player.setWandKnown(effect, true);
					}
				} else if (item instanceof Tome) {
					int spell = ((Tome) item).getSpell();
					if (BitDefines.countBits(spell) == 1) {
						if (!Singletons.player.isTomeKnown(spell)) {
							Singletons.combatLog.println("You gain knowledge about tome of " + Spells.getLowerCaseName(spell) + ".");
						}
						Singletons.player.setTomeKnown(spell, true);
					}
				}
				
				if (item instanceof Enchantable && ((Enchantable) item).getEnchant() > 0) {
					int enchants = ((Enchantable) item).getEnchant();
					for (int i = 0; i < Enchants.ENTRIES; i++) {
						int enchant = BitDefines.BITS[i];
						if ((enchants & enchant) > 0) {
							if (!Singletons.player.isEnchantKnown(enchant)) {
								Singletons.combatLog.println("You gain knowledge about " + Enchants.getLowerCaseName(enchant) + ".");
							}
							Singletons.player.setEnchantKnown(enchant, true);
						}
					}
				}
				
				//Check for silver spoon heritage
				Singletons.player.getEquipment().checkSilverSpoonHeritage();
			}
		}
	}
	
	public static void enchantItem(Creature creature, Item item) {
		enchantItem(creature, item, false);
	}
	
	public static void enchantItem(Creature creature, Item item, boolean identified) {
		if (creature != null && item != null && (item instanceof Enchantable)) {
			Enchantable enchantable = (Enchantable) item;
			if (applyRandomEnchant(enchantable, creature == Singletons.player)) {
				//Enchanted successfully
				if (creature == Singletons.player) {
					Singletons.combatLog.println(item.getTheName(true) + " glows blue for a moment.");
					
					//Trigger creature event
					Singletons.player.processCreatureEvent(new CreatureEvent(17, Singletons.player, 0));
				}
			} else {
				//Did not work this time, so let's retry if we should
				if (!identified || !applyRandomEnchant(enchantable, creature == Singletons.player)) {
					//Nope, didn't work this time either. Item breaks.
					if (creature.removeItem(item)) {
						if (creature == Singletons.player) {
							Singletons.combatLog.println(item.getTheName(true) + " glows blue for a moment before shattering to pieces.");
							
							//Trigger creature event
							Singletons.player.processCreatureEvent(new CreatureEvent(17, Singletons.player, 0));
						}
					}
				} else if (creature == Singletons.player) {
					Singletons.combatLog.println(item.getTheName(true) + " glows blue for a moment.");
					
					//Trigger creature event
					Singletons.player.processCreatureEvent(new CreatureEvent(17, Singletons.player, 0));
				}
			}
		}
	}

	
	/**
	 *	Applies a random enchant to an <code>Enchantable</code> object.
	 *
	 *  @param enchantable The enchantable object to enchant.
	 *  @return True if the item was enchanted, false if it broke.
	 */	
	public static boolean applyRandomEnchant(Enchantable enchantable) {
		return applyRandomEnchant(enchantable, false);
	}
	
	/**
	 *	Applies a random enchant to an <code>Enchantable</code> object.
	 *
	 *  @param enchantable The <code>Enchantable</code> object to enchant.
	 *  @param showMessages Display appropriate messages if this value is true.
	 *  @return True if the item was enchanted, false if it broke.
	 */
	public static boolean applyRandomEnchant(Enchantable enchantable, boolean showMessages) {
		//Sanity check
		if (enchantable != null) {
			//Set flags
			boolean isShirt = false;
			boolean isRingOfEbbin = false;
			boolean isModifierRing = false;
			
			if (enchantable instanceof Armour) {
				isShirt = ((Armour)enchantable).isShirt();
			}
			
			if (enchantable instanceof Ring) {
				Ring ring = (Ring) enchantable;
				isRingOfEbbin = ring.isRingOfEbbin();
				if ((ring.getEffect() & 0x8000) > 0) {
					isModifierRing = true;
				}
			}

			//Destroyed item?
			if (!isShirt && !isModifierRing && showMessages && enchantable.isEnchanted() && Dice.roll("2D6") - Singletons.player.getCriticalFailureModifier() <= 3) {
				return false;
			}
			
			//Check if it's thrown
			boolean thrown = false;
			if ((enchantable instanceof Weapon)) {
				Weapon weapon = (Weapon)enchantable;
				if (weapon.isThrown() && !weapon.isMelee()) {
					thrown = true;
				}
			}
			
			//Current enchants without the player-enchanted flag
			int enchants = enchantable.getEnchant() & 0xbfffffff;
			
			//Number of enchants already on the item
			int maxEnchants = BitDefines.countBits(enchants);
			
			//If thrown, don't allow to put on bonuses that doesn't do anything
			if (thrown) {
				enchants |= 0x3700000f;
			}
			
			//Try random enchant
			int enchant = BitDefines.BITS[(int) (Math.random() * Enchants.ENTRIES)];
			while ((enchant & enchants) > 0) enchant = BitDefines.BITS[(int) (Math.random() * Enchants.ENTRIES)];
			
			//Remove previous bits from enchants again
			//(the first time was to catch flagged enchants)
			if (thrown) {
				enchants &= 0xc8fffff0;
			}
			
			//Number of enchants at which an old enchant gets replaced
			int neededBitsForBonus = 1;
			if (((Item) enchantable).isBlessed()) {
				neededBitsForBonus = 2;
			}
			
			//Alter numbers if necessary
			if (isRingOfEbbin) {
				neededBitsForBonus *= 6;
			} else if (isModifierRing) {
				//Rings are modifiers + bonus effects
				neededBitsForBonus *= 3;
			}
			
			//Too many enchants: drop a random one
			if (maxEnchants >= neededBitsForBonus) {
				int modifier = 0;
				if (isModifierRing) {
					modifier = enchants & 0xf;
					enchants &= ~0xf;
				}
				
				int bit = BitDefines.getRandomBit(enchants);
				if (bit != -1) {
					enchants &= ~BitDefines.BITS[bit];
				}
				
				//Add previous modifier back if it's a ring
				if (isModifierRing && modifier > 0) enchants |= modifier;
			}
			
			//Show notification
			if (showMessages) {
				if (!Singletons.player.isEnchantKnown(enchant)) {
					Singletons.combatLog.println("You gain knowledge about " + Enchants.getLowerCaseName(enchant) + ".");
				}
				Singletons.player.setEnchantKnown(enchant, true);

				//Set player-enchanted flag
				enchant |= 0x40000000;
			}
			
			enchantable.setEnchant(enchant | enchants);
			
			//Was a ring of Ebbin created by this enchant?
			if (enchantable instanceof Ring && !isRingOfEbbin && ((Ring) enchantable).isRingOfEbbin()) {
				Singletons.keyConfig.setChallenge(134217728, true);
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 *	Transmutes the given item.
	 *  @param area The player's current dungeon 
	 *  @param transmuter The item to transmute.
	 */
	public static void transmuteItem(Area area, Creature creature, Item transmuter) {
		Magic.transmuteItem(area, creature, transmuter, false);
	}
}
