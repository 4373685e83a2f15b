package libs.epixx.rogue.logic;

import java.util.Vector;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.creatures.Dialogue;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Knowledge;
import libs.epixx.util.Debugger;

public class Magic {
	
	private static void handleAmnesiaScroll(Area area, Creature creature, Scroll scroll) {
		if (area != null && creature != null && scroll != null) {
			if (creature == Singletons.player) {
				Player player = Singletons.player;
				Vector<Knowledge> knowledge = new Vector<Knowledge>();
				player.setScrollKnown(2, false);
				Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
				if (scroll.isBlessed() && player.getKnownTalents().getKnown() > 0) {
					if (player.getKnownTalents().forgetRandomEntry()) {
						Singletons.combatLog.println("You feel that you have forgotten something.");
						player.processCreatureEvent(new CreatureEvent(24, player, 0));
					} else {
						printScrollHasNoEffect(creature, scroll);
					}
				} else if (scroll.isCursed() && player.getKnownSpells().getKnown() > 0) {
					if (player.getKnownSpells().forgetRandomEntry()) {
						Singletons.combatLog.println("You feel that you have forgotten something.");
						player.processCreatureEvent(new CreatureEvent(26, player, 0));
						player.processCreatureEvent(new CreatureEvent(26, player, 1));
						player.processCreatureEvent(new CreatureEvent(26, player, 2));
					} else {
						printScrollHasNoEffect(creature, scroll);
					}
				} else {
					if (player.getKnownAmulets().getKnown() > 0) {
						knowledge.add(player.getKnownAmulets());
					}
					if (player.getKnownRings().getKnown() > 0) {
						knowledge.add(player.getKnownRings());
					}
					if (player.getKnownWands().getKnown() > 0) {
						knowledge.add(player.getKnownWands());
					}
					if (player.getKnownScrolls().getKnown() > 0) {
						knowledge.add(player.getKnownScrolls());
					}
					if (player.getKnownPotions().getKnown() > 0) {
						knowledge.add(player.getKnownPotions());
					}
					if (player.getKnownTomes().getKnown() > 0) {
						knowledge.add(player.getKnownTomes());
					}
					if (knowledge.size() > 0) {
						if (((Knowledge) knowledge.elementAt((int) (Math.random() * knowledge.size()))).forgetRandomEntry()) {
							Singletons.combatLog.println("You feel that you have forgotten something.");
						} else {
							printScrollHasNoEffect(creature, scroll);
						}
					} else {
						printScrollHasNoEffect(creature, scroll);
					}
				}
			}
		}
	}
	
	private static void handleAnimationScroll(Area area, Creature creature, Scroll scroll, int x, int y) {
		if (area != null && creature != null && scroll != null) {
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			Creature living = area.getCreature(x, y);
			if (living != null) {
				printScrollHasNoEffect(creature, living, scroll);
			} else {
				Creature dead = area.getDeadCreature(x, y);
				if (dead != null) {
					if (dead instanceof Human) {
						if (scroll.isBlessed()) {
							area.removeCreature(dead);
							area.removeAllItems(x, y);
							Creature alive = Creature.createNamedCreature(dead.getUnmodifiedName());
							if (alive != null && (alive instanceof Human)) {
								printResurrectCreature(area, creature, alive);
								area.addCreature(alive, x, y);
								alive.setAllItemsStatic();
								alive.setFaceCover(false);
								alive.setHostile(false);
								Dialogue dialogue = new Dialogue("data/dialogues/follower.xml");
								if (((Human) alive).isUniqueCharacter()) {
									dialogue.setAlias(alive.getName());
									if (alive.getName().compareTo("Ryan the Trickster") == 0) {
										alive.setEquippedItem(6, null);
									}
								} else {
									dialogue.setAlias(Human.getRandomName(alive.isFemale()));
								}
								alive.setDialogue(dialogue);
								alive.setKnown(true);
								creature.copyFriendsToFriend(area, alive);
								creature.copyEnemiesToFriend(area, alive);
								creature.addFriend(alive);
								alive.setTarget(new Target(creature));
								Singletons.gameAnimation.clearCursor();
							} else {
								printScrollHasNoEffect(creature, dead, scroll);
							}
						} else {
							area.removeCreature(dead);
							Undead undead = new Undead((Human) dead);
							undead.setHostile(false);
							printAnimateCreature(area, creature, dead, undead);
							area.addCreature(undead, x, y);
							if (scroll.isCursed()) {
								creature.addEnemy(undead);
							} else {
								creature.copyFriendsToFriend(area, undead);
								creature.copyEnemiesToFriend(area, undead);
								creature.addFriend(undead);
								undead.setTarget(new Target(creature));
								Singletons.gameAnimation.clearCursor();
							}
						}
					} else {
						printScrollHasNoEffect(creature, dead, scroll);
					}
				} else {
					printScrollHasNoEffect(area, creature, scroll, x, y);
				}
			}
		}
	}

	private static void handleBanishmentScroll(Area area, Creature creature, Scroll scroll) {
		if (area != null && creature != null && scroll != null) {
			int mastery = scroll.getMastery();
			boolean handled = false;
			// A cursed scroll briefly turns the reader into a daemon so that the banishment hits the reader too.
			if (scroll.isCursed() && creature.isDaemon() == false) {
				if (creature == Singletons.player) {
					Singletons.combatLog.println("You feel daemon blood in your veins.");
				}
				creature.setDaemon(true);
				handleBanishDaemon(area, creature, mastery, 1, creature.getX(), creature.getY(), true, true);
				creature.setDaemon(false);
				handled = true;
			}
			int creatureCount = area.getCreatureCount();
			for (int i = 0; i < creatureCount; i++) {
				Creature other = area.getCreature(i);
				if (creature != other && other.isDaemon() && other.isDead() == false && area.lineOfSight(creature.getX(), creature.getY(), other.getX(), other.getY(), 1)) {
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, other.getX(), other.getY());
					if (scroll.isBlessed()) {
						handleBanishDaemon(area, creature, 5, 1, other.getX(), other.getY(), true, true);
						if (other.isDead() == false) {
							handleBanishDaemon(area, creature, 5, 1, other.getX(), other.getY(), true, true);
						}
					} else {
						handleBanishDaemon(area, creature, mastery, 1, other.getX(), other.getY(), true, true);
					}
					handled = true;
				}
			}
			if (creature == Singletons.player) {
				if (handled == false) {
					printScrollHasNoEffect(creature, scroll);
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
				}
			}
		}
	}
	
	private static void handleBlessingScroll(Area area, Creature creature, Scroll scroll, int x, int y) {
		if (area != null && creature != null && scroll != null) {
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			Creature living = area.getCreature(x, y);
			if (living != null) {
				Effects effects = living.getEffects();
				Effect curseEffect = effects.findCurseEffect();
				if (curseEffect != null) {
					printScrollHits(creature, living, scroll);
					effects.removeEffect(curseEffect);
					while ((curseEffect = effects.findCurseEffect()) != null) {
						effects.removeEffect(curseEffect);
					}
				} else {
					printScrollHasNoEffect(creature, living, scroll);
				}
			} else {
				Tile tile = area.getTile(x, y);
				if (tile != null && tile.isDecursable()) {
					printTileIsDestroyedBy(creature, tile, scroll);
					creature.gainExperience(tile.getBreakExperience());
					area.removeTile(tile);
				} else {
					printScrollHasNoEffect(area, creature, scroll, x, y);
				}
			}
		}
	}
	
	private static void handleBlessingScroll(Creature creature, Scroll scroll, Item item) {
		if (creature != null && scroll != null && item != null) {
			if (item.isDispellable() || item.isDecursable()) {
				if (creature.removeItem(item)) {
					printItemIsDestroyedBy(creature, item, scroll);
				} else {
					Debugger.println("Magic.handleBlessingScroll failed to remove " + item + " from " + creature, 3);
				}
			} else if (item.isCursed()) {
				item.setCursed(false);
				item.setIdentified(true);
				printItemIsNoLongerCursed(creature, item);
			} else if (item.isDamaged()) {
				printShinesAndRepairsItself(creature, item);
				item.setDamaged(false);
			} else if (item.isBlessed() == false && (item instanceof Weapon || item instanceof Armour || item instanceof Shield)) {
				printRadiatesDivineLight(creature, item);
				item.setBlessed(true);
			} else {
				printScrollHasNoEffect(creature, item, scroll);
			}
		}
	}
	
	private static void handleDarknessScroll(Area area, Creature creature, Scroll scroll) {
		if (area != null && creature != null && scroll != null) {
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			if (scroll.isBlessed()) {
				printScrollHasNoEffect(creature, scroll);
			} else {
				boolean handled = false;
				int mastery = scroll.getMastery();
				if (mastery == 0) {
					mastery = 1;
				}
				if (scroll.isCursed() && creature.isImmuneToConfusion() == false) {
					creature.getEffects().addStatusEffect(49, Dice.roll(mastery + "D6") * 10, mastery, creature.getID());
					handled = true;
				}
				if (creature.isImmuneToBlind() == false) {
					creature.getEffects().addStatusEffect(46, Dice.roll(mastery + "D6") * 10, mastery, creature.getID());
					handled = true;
				}
				if (handled == false) {
					printScrollHasNoEffect(creature, scroll);
				}
			}
		}
	}
	
	private static void handleDetectionScroll(Area area, Creature creature, Scroll scroll) {
		if (area != null && creature != null && scroll != null) {
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			if (creature == Singletons.player) {
				boolean unlockable = false;
				if (scroll.isBlessed()) {
					unlockable = true;
				}
				if (scroll.isCursed()) {
					for (int i = 0; i < area.getTileCount(); i++) {
						Tile tile = area.getTile(i);
						if (tile.isHidable()) {
							tile.setHidden(true);
						}
						if (tile.isLockable()) {
							tile.setLocked(true);
						}
					}
					Singletons.combatLog.println("You feel that everything is hidden.");
				} else {
					for (int i = 0; i < area.getTileCount(); i++) {
						Tile tile = area.getTile(i);
						if (tile.isHidden()) {
							tile.setHidden(false);
							Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, tile.getX(), tile.getY());
						}
						if (unlockable && tile.isLocked()) {
							tile.setLocked(false);
						}
					}
					for (int i = 0; i < area.getCreatureCount(); i++) {
						Creature other = area.getCreature(i);
						if (other.isInvisible()) {
							other.setHidden(false);
							Effects effects = other.getEffects();
							Effect effect = effects.findEffect(57);
							if (effect != null) {
								effects.removeEffect(effect);
							}
							Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, other.getX(), other.getY());
						}
					}
					Singletons.combatLog.println("You feel that nothing is hidden anymore.");
				}
			}
		}
	}
	
	private static void handleDislocationScroll(Area area, Creature creature, Scroll scroll, int x, int y) {
		if (area != null && creature != null && scroll != null) {
			Creature other = area.getCreature(x, y);
			if (other != null) {
				boolean swap = false;
				if (scroll.isBlessed() && creature != other) {
					swap = true;
				}
				// A cursed scroll dislocates every creature the target can see instead of the target itself.
				if (scroll.isCursed()) {
					scroll.setCursed(false);
					boolean handled = false;
					int creatureCount = area.getCreatureCount();
					for (int i = 0; i < creatureCount; i++) {
						Creature nextCreature = area.getCreature(i);
						if (other != nextCreature && area.lineOfSight(x, y, nextCreature.getX(), nextCreature.getY(), 1)) {
							handleDislocationScroll(area, other, scroll, nextCreature.getX(), nextCreature.getY());
							handled = true;
						}
					}
					if (handled == false) {
						printScrollHasNoEffect(creature, scroll);
					}
				} else {
					Location location = area.getRandomLocation();
					if (location != null) {
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, location.x, location.y);
						if (swap && other.getItemArray().contains("Gold Coins")) {
							Item gold = other.getItemArray().getRandomItem("Gold Coins");
							if (gold != null) {
								other.removeItem(gold);
								area.addItem(gold, x, y);
							}
						}
						if (creature == Singletons.player && other != Singletons.player) {
							Singletons.combatLog.println("Poof, " + other.getTheName(false) + " has been dislocated.");
						} else if (other == Singletons.player) {
							Singletons.combatLog.println("Poof, you have been dislocated.");
						}
						other.setLocation(location.x, location.y);
						Actions.handleTileEntry(area, other, location.x, location.y);
					} else {
						Debugger.println("Magic.handleDislocationScroll failed to relocate " + other, 3);
					}
				}
			} else {
				printScrollHasNoEffect(area, creature, scroll, x, y);
			}
		}
	}
	
	private static void handleDispelScroll(Area area, Creature creature, Scroll scroll, int x, int y) {
		if (area != null && creature != null && scroll != null) {
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			Creature living = area.getCreature(x, y);
			if (living != null) {
				Effects effects = living.getEffects();
				Effect magicEffect = effects.findMagicEffect();
				if (magicEffect != null) {
					printScrollHits(creature, living, scroll);
					effects.removeEffect(magicEffect);
					while ((magicEffect = effects.findMagicEffect()) != null) {
						effects.removeEffect(magicEffect);
					}
				} else {
					printScrollHasNoEffect(creature, living, scroll);
				}
			} else {
				Tile tile = area.getTile(x, y);
				if (tile != null && tile.isDispellable()) {
					printTileIsDestroyedBy(creature, tile, scroll);
					creature.gainExperience(tile.getBreakExperience());
					area.removeTile(tile);
				} else if (creature == Singletons.player) {
					printScrollHasNoEffect(area, creature, scroll, x, y);
				}
			}
		}
	}
	
	private static void handleDispelScroll(Creature creature, Scroll scroll, Item item) {
		if (creature != null && scroll != null && item != null) {
			if (item.isDispellable()) {
				if (creature.removeItem(item)) {
					printItemIsDestroyedBy(creature, item, scroll);
				} else {
					Debugger.println("Magic.handleDispelScroll failed to remove " + item + " from " + creature, 3);
				}
			} else if (item.isBlessed()) {
				item.setBlessed(false);
				item.setIdentified(true);
				printItemIsNoLongerBlessed(creature, item);
			} else {
				printScrollHasNoEffect(creature, item, scroll);
			}
		}
	}
	
	private static void handleEnchantingScroll(Creature creature, Scroll scroll, Item item) {
		if (creature != null && scroll != null && item != null) {
			if (item instanceof Enchantable && item.getEnchantCost() > 0) {
				if (scroll.isCursed()) {
					Singletons.combatLog.println(item.getTheName(true) + " glows black for a moment.");
					item.setBlessed(false);
					item.setCursed(true);
					((Enchantable) item).setEnchant(0);
				} else {
					if (scroll.isBlessed() && item.isBlessed() == false) {
						printRadiatesDivineLight(creature, item);
						item.setDamaged(false);
						item.setCursed(false);
						item.setBlessed(true);
					}
					enchantItem(creature, item, scroll.isBlessed());
				}
			} else {
				printScrollHasNoEffect(creature, item, scroll);
			}
		}
	}
	
	private static void handleIdentifyScroll(Creature creature, Scroll scroll, Item item) {
		if (item.isIdentified() == false) {
			String shortName = item.getTheName(false);
			identifyItem(creature, item);
			if (creature == Singletons.player) {
				Singletons.combatLog.println("You have identified " + shortName + " as " + item.getPrefixedName(false) + ".");
			}
		} else {
			printScrollHasNoEffect(creature, item, scroll);
		}
	}
	
	private static void handleInvisibilityScroll(Area area, Creature creature, Scroll scroll, int x, int y) {
		if (area != null && creature != null && scroll != null) {
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			Creature other = area.getCreature(x, y);
			if (other != null) {
				int mastery = scroll.getMastery();
				if (mastery == 0) {
					mastery = 1;
				}
				if (scroll.isCursed()) {
					if (creature.isImmuneToBlind() == false) {
						creature.getEffects().addStatusEffect(46, Dice.roll(mastery + "D6") * 10, mastery, creature.getID());
					} else if (creature.isImmuneToPolymorph() == false) {
						creature.getEffects().addStatusEffect(62, Dice.roll(mastery + "D6") * 10, mastery, creature.getID());
					} else {
						Boulder.dropBoulder(area, creature.getX(), creature.getY());
					}
				} else {
					if (Singletons.player.isFinalPhaseThree() && creature == Singletons.player && Singletons.king.isDead() == false) {
						Singletons.combatLog.println("$1" + Singletons.king.getTheName(true) + " yells: Your trickery is useless here!");
					} else {
						if (scroll.isBlessed()) {
							other.getEffects().addMagicEffect(9, Dice.roll(mastery + "D6") * 10, mastery, creature.getID());
						}
						String otherName = other.getTheName(true);
						if (other.getEffects().addStatusEffect(57, Dice.roll(mastery + "D6") * 10, mastery, creature.getID())) {
							if (other != Singletons.player && area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), other.getX(), other.getY(), 1)) {
								Singletons.combatLog.println(otherName + " turns invisible.");
							}
						} else {
							printScrollHasNoEffect(creature, other, scroll);
						}
					}
				}
			} else {
				printScrollHasNoEffect(area, creature, scroll, x, y);
			}
		}
	}
}
