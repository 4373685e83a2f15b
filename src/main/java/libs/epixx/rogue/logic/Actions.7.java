package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Beast;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Familiar;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.equipment.Consumable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Tool;
import libs.epixx.rogue.interfaces.Singletons;

/**
 * The actions class contains several static methods used for all kinds of miscellaneous
 * things.
 *
 */
public class Actions {
	/**
	 * Update the familiar status for a creature, after an item was (un)equipped
	 * The item may be null.
	 */
	public static void checkRingOfFamiliar(Area area, Creature cr, Item oldItem, Item newItem) {
		if (area == null || cr == null) return;
		if (oldItem != null && oldItem instanceof Ring) {
			Ring ring = (Ring)oldItem;
			// 0x100: familiar effect
			if ((ring.getEffect() & 0x100) > 0 && ring.getOwner() != null) {
				// remove existing familiar
				Creature familiar = area.getCreature(ring.getOwner());
				if (familiar != null) {
					familiar.removeAllFriends(area);
					familiar.removeAllEnemies(area);
					area.removeCreature(familiar);
					if (cr == Singletons.player) {
						Singletons.combatLog.println(familiar.getName() + " vanishes into thin air.");
					}
					ring.setOwner(null);
					if (ring.isBlessed()) {
						// make a saving throw to keep the ring
						int hp = familiar.getHealth();
						int maxHP = familiar.getMaxHealth();
						int dice = Dice.roll("D6");
						if ((hp < maxHP/4 && dice < 4)
							|| (hp < 2*maxHP/4 && dice < 3)
							|| (hp < 3*maxHP/4 && dice < 2)) {
							// destroy the ring
							cr.removeItem(oldItem);
							Singletons.gameAnimation.getParticleEffects()
								.showSpellEffect(4, cr.getX(), cr.getY(), false);
							if (cr == Singletons.player) {
								Singletons.combatLog.println(oldItem.getTheName(true) + " is destroyed by magical imbalance.");
							}
						}
					}
				}
			}
		}
		if (newItem != null && newItem instanceof Ring) {
			Ring ring = (Ring)newItem;
			// 0x100: familiar effect
			if ((ring.getEffect() & 0x100) > 0) {
				// put familiar close to your creature
				Location loc = area.getRandomAdjacentLocation(cr.getX(), cr.getY());
				if (loc == null)
					loc = area.getRandomLocation();
				if (loc != null) {
					Creature familiar = null;
					if (ring.isBlessed()) {
						familiar = new Monster("Drake");
					} else {
						familiar = new Beast("Whelp");
					}
					ring.setOwner(familiar.getID());
					((Familiar)familiar).setOwner(cr.getID());
					cr.copyFriendsToFriend(area, familiar);
					cr.copyEnemiesToFriend(area, familiar);
					cr.addFriend(familiar);
					area.addCreature(familiar, loc.x, loc.y);
					// print a message for player creatures only
					if (cr == Singletons.player) {
						familiar.setHostile(false); // don't attack the player
						Singletons.combatLog.println(familiar.getPrefixedName(true) + " appears out of thin air.");
					}
				}
			}
		}
	}
	/**
	 * Turn undead friends of a creature into enemies, after an amulet of necromancy
	 * was unequipped. The new item may be null.
	 */
	public static void checkAmuletOfNecromancy(Area area, Creature cr, Item oldItem, Item newItem) {
		if (area == null || cr == null || oldItem == null) return;
		// 0x1000: necromancy effect
		if (oldItem instanceof Amulet && (((Amulet)oldItem).getEffect() & 0x1000) > 0) {
			// only take action if the old one is unequipped and the new one is not an amulet
			// of necromancy
			if (newItem != null && newItem instanceof Amulet) {
				if ((((Amulet)newItem).getEffect() & 0x1000) > 0) {
					return;
				}
			}
			// traverse all the friends from back to front, consider them enemies from now on
			for (int i = cr.getFriendCount()-1; i >= 0; i--) {
				Creature friend = area.getCreature(cr.getFriend(i));
				if (friend == null) continue;
				if (friend instanceof Undead) {
					cr.removeFriend(friend);
					cr.addEnemy(friend);
				}
			}
		}
	}

	private static void printDropItem(Creature cr, Item it, boolean perm) {
		if (cr == Singletons.player) {
			Singletons.combatLog.println("You drop " + it.getPrefixedName(false) + ".");
		} else if (perm) {
			Singletons.combatLog.println(cr.getName() + " drops " + it.getPrefixedName(false) + ".");
		}
	}
	/**
	 * The specified creature drops the specified item. Equipped items that are
	 * magically bound to the creature can't be dropped.
	 */
	public static boolean dropItem(Area area, Creature cr, Item it) {
		return dropItem(area, cr, it, true);
	}
	/**
	 * The specified creature drops the specified item. Equipped items that are
	 * magically bound to the creature can't be dropped.
	 * Without an area the item is discarded.
	 */
	public static boolean dropItem(Area area, Creature cr, Item it, boolean perm) {
		if (cr == null || it == null)
			return false;
		boolean equipped = cr.isEquipped(it);
		if (it.isDispellable() && cr.isEquipped(it)) {
			if (cr == Singletons.player) {
				Singletons.combatLog.println("You can't drop that, it's magically bound to you!");
				SoundDefines.playCantUseSound();
				it.setInspected(true);
			}
			return false;
		}
		if (cr.removeItem(it)) {
			if (area != null) {
				printDropItem(cr, it, perm);
				checkWaterAndAddItem(area, it, cr.getX(), cr.getY(), cr);
				if (cr == Singletons.player && !Singletons.keyConfig.getHeirloom(8)
					&& Singletons.player.isBlueShirt() && Singletons.gameAnimation.isVisible() && Singletons.player.getEquippedItem(5) == null) {
					Singletons.gameAnimation.getArea().handleShirtEncounter(3);
				}
				if (equipped) checkItemEffects(area, cr, it, null);
				cr.redrawImage();	// changed equipment will change image
				return true;
			} else {
				Singletons.combatLog.println("You discard " + it.getPrefixedName(false) + ".");
				SoundDefines.playDropItemSound(cr);
				cr.redrawImage();	// changed equipment will change image
				return true;
			}
		}
		return false;
	}
	
	/** The number of tails thrown in a row */
	public static int tailsThrown = 0;
	/**
	 * The speficied creature uses the specified item. This applies
	 * to items that are currently in the creatures item array
	 * and may remove it after using.
	 * @return true if the item was used up and removed
	 */
	public static boolean useItem(Area area, Creature cr, Item it) {
		if (area == null || cr == null || it == null)
			return false;
		if (it instanceof Consumable) {
			if (((Consumable)it).consume(cr))
				return cr.getItemArray().removeItem(it);
			else
				return false;
		} else if (it instanceof Tool) {
			int x = cr.getX();
			int y = cr.getY();
			if (it.getName() != null && it.getName().compareTo("Soul Gem") == 0) {
				// handle the success/critical failure result
				SoundDefines.playLaughSound(cr);
				if (cr == Singletons.player) {
					Singletons.combatLog.println("You hold the soul gem in your hands and let out a maniacal laughter...");
				}
				cr.adjustEnergy(1);
				if (Dice.roll("2D6") - cr.getCriticalFailureModifier() <= 4 || it.isCursed()) {
					// Critical failure
					cr.adjustHealth(-Dice.roll("2D6"), null);
					if (cr == Singletons.player) {
						Singletons.combatLog.println("The soul gem starts to vibrate and suddenly explodes in your hands.");
						if (cr.getHealth() <= 0) {
							Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of magical damage caused by an angered soul.");
						} else if (!Singletons.keyConfig.getHeirloom(128)
							&& Singletons.player.isWhiteShirt() && Singletons.player.getEquippedItem(5) == null) {
							Singletons.gameAnimation.getArea().handleShirtEncounter(7);
						}
					}
					revealHiddenCreature(cr);
					Singletons.gameAnimation.getParticleEffects()
					.showSpellEffect(67108864, cr.getX(), cr.getY(), false);
					return cr.getItemArray().removeItem(it);
				}
			} else if (it.getName() != null && it.getName().compareTo("Black Soul Gem") == 0) {
				// on success the black soul gem takes a random soul type
				SoundDefines.playLaughSound(cr);
				if (cr == Singletons.player) {
					Singletons.combatLog.println("You hold the soul gem in your hands and let out a maniacal laughter...");
				}
				if (Dice.roll("2D6") - cr.getCriticalFailureModifier() <= 4 || it.isCursed()) {
					// Critical failure
					cr.adjustHealth(-Dice.roll("2D6"), null);
					if (cr == Singletons.player) {
						Singletons.combatLog.println("The soul gem starts to vibrate and suddenly explodes in your hands.");
						if (cr.getHealth() <= 0) {
							Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " died of magical damage caused by an angered soul.");
						}
					}
					revealHiddenCreature(cr);
					Singletons.gameAnimation.getParticleEffects()
					.showSpellEffect(67108864, cr.getX(), cr.getY(), false);
					return cr.getItemArray().removeItem(it);
				}
				((Tool)it).setRandomSoulType();
				revealHiddenCreature(cr);
			} else if (it.getName() != null && it.getName().startsWith("Soul Gem of ")) {
				// handle the success/critical failure result
				SoundDefines.playLaughSound(cr);
				if (cr == Singletons.player) {
					Singletons.combatLog.println("You hold the soul gem in your hands and let out a maniacal laughter...");
				}
				cr.adjustEnergy(1);
				if (Dice.roll("2D6") - cr.getCriticalFailureModifier() <= 4 || it.isCursed()) {
					// Critical failure
					if (cr == Singletons.player) {
						Singletons.combatLog.println("The soul gem starts to vibrate and suddenly explodes in your hands.");
					}
					Magic.handleSpellHit(area, cr, 2097152, 1, 5, cr.getX(), cr.getY(), true);
					revealHiddenCreature(cr);
					return cr.getItemArray().removeItem(it);
				}
			} else if (it.getName() != null && it.getName().compareTo("Bear Trap") == 0) {
				Tile tile = area.getTile(x, y);
				if (tile == null || tile instanceof Blood) {
					if (cr == Singletons.player) {
						Singletons.combatLog.println("You set a bear trap at your feet.");
						SoundDefines.playLootItemSound(it);
					}
					area.addTile(new Trap(0), x, y, true);
					return cr.getItemArray().removeItem(it);
				} else {
					if (cr == Singletons.player) {
						Singletons.combatLog.println("You can't set a bear trap here.");
						SoundDefines.playCantUseSound();
					}
				}
			} else if (it.getName() != null && it.getName().compareTo("Magic Trap") == 0) {
				Tile tile = area.getTile(x, y);
				if (tile == null || tile instanceof Blood) {
					if (cr == Singletons.player) {
						Singletons.combatLog.println("You set a magic trap at your feet.");
						SoundDefines.playLootItemSound(it);
					}
					Trap magicTrap = new Trap(5);
					magicTrap.setSnareDifficulty(4);
					area.addTile(magicTrap, x, y, true);
					return cr.getItemArray().removeItem(it);
				} else {
					if (cr == Singletons.player) {
						Singletons.combatLog.println("You can't set a magic trap here.");
						SoundDefines.playCantUseSound();
					}
				}
			}
		} else if (it instanceof Coin) {
			if (cr == Singletons.player) {
				if (Dice.roll("D2") == 1) {
					Singletons.combatLog.println("You flip a coin and it lands on its head.");
					tailsThrown = 0;
				} else {
					Singletons.combatLog.println("You flip a coin and it lands on its tail.");
					tailsThrown++;
				}
				SoundDefines.playFlipCoinSound();
			}
		}
		return false;
	}
}
