package libs.epixx.rogue.logic;

import java.util.Vector;

import libs.epixx.rogue.creatures.Beast;
import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Equipment;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.dungeons.Trainer;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Arrow;
import libs.epixx.rogue.equipment.Cookable;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Stackable;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.util.ArrayUtils;
import libs.epixx.util.BitDefines;
import libs.epixx.util.Debugger;

/**
 * Static combat rules for melee, shield bashes, ranged and thrown hits, item wear and multi-target
 * selection. All randomness goes through Dice, and combat log messages appear only when the player
 * is involved or, for item wear, close by.
 */
public class Combat {

	/**
	 * Handles a melee attack performed with a given weapon. The attack either hits the target, is blocked, dodged
	 * or parried, or misses. On a hit the weapon's damage is applied to the target, including effects inflicted by
	 * enchantments.
	 * 
	 * @param area Area object in which the attack is performed
	 * @param creature Creature that performs the attack on the target
	 * @param target Target Creature that is attacked
	 * @param weapon Weapon object that is used to attack
	 * @param talent Talent that may influence damage calculations such as stealth attack
	 * @param offhand True if the attack is performed with the off hand
	 */
	public static void handleMeleeAttack(Area area, Creature creature, Creature target, Weapon weapon, int talent, boolean offhand) {

		// A null or non-melee weapon is treated as a bare fist, so the rest of the method can rely
		// on weapon being non-null.
		if (weapon == null || weapon.isMelee() == false) {
			weapon = Weapon.FIST;
		}
		
		if (area != null && creature != null && target != null) {
			
			// Bare fists are never checked for slipping. When the weapon does slip, the attack
			// ends before any roll, sound or reveal.
			if (weapon != Weapon.FIST) {
				if (handleRingOfGrease(area, creature, weapon)) {
					return;
				}
			}
			
			Singletons.gameAnimation.getParticleEffects().showEffect(116, target.getX(), target.getY(), 0);

			Debugger.println("Combat.handleMeleeAttack:", 2);
			Debugger.println("  src = " + creature, 2);
			Debugger.println("  dst = " + target, 2);
			Debugger.println("  weapon = " + weapon, 2);
			Debugger.println("  talent = " + talent, 2);
			Debugger.println("  offhand = " + offhand, 2);

			int strengthModifier = creature.getStrengthModifier();
			int agilityModifier = creature.getAgilityModifier();
			int hitModifier = strengthModifier;
			int damageModifier = strengthModifier;

			Debugger.println("  strengthModifier = " + strengthModifier, 2);
			Debugger.println("  agilityModifier = " + agilityModifier, 2);

			// agility roll modifiers override strength roll modifiers if weapon is small or a medium weapon is used with a free off hand
			if (agilityModifier > strengthModifier && (weapon.isSmall() || (weapon.isMedium() && creature.getOffhandItem() == null))) {
				// Agility must be strictly greater than strength. With a medium weapon the off
				// hand must be empty, the same condition that later grants the two-handed bonus.
				hitModifier = agilityModifier;
				damageModifier = agilityModifier;
			}

			// modification of melee hit roll
			hitModifier += creature.getMeleeHitModifier();
			// melee talent damage bonus
			if (talent == 64) {
				++damageModifier;
			}

			// off hand or two handed penalties
			if (offhand && creature.isTalentKnown(524288) == false) {
				hitModifier -= 2;
				// Off-hand penalty: a modifier of 0 or more becomes -1, and a negative one
				// doubles, so -2 becomes -4. Because this is the first branch, an off-hand attack
				// never gets the two-handed bonus below.
				if (damageModifier >= 0) {
					damageModifier = -1;
				} else {
					damageModifier *= 2;
				}
			}
			else if ((weapon.isMedium() && creature.getOffhandItem() == null) || weapon.isLarge()) {
				// Two-handed use scales a positive modifier by 1.5 rounded up, so 3 becomes 5. A
				// zero or negative modifier becomes 0, which drops the penalty instead of scaling
				// it.
				if (damageModifier > 0) {
					damageModifier = (int)Math.ceil(damageModifier * 1.5);
				} else {
					damageModifier = 0;
				}
			}

			Debugger.println("  hitModifier = " + hitModifier, 2);
			Debugger.println("  damageModifier = " + damageModifier, 2);

			// begin actual attack computation code

			int blockModifier = target.getBlockModifier();
			int dodgeModifier = target.getDodgeModifier();
			int parryModifier = target.getParryModifier();

			Debugger.println("  baseBlockModifier = " + blockModifier, 2);
			Debugger.println("  baseDodgeModifier = " + dodgeModifier, 2);
			Debugger.println("  baseParryModifier = " + parryModifier, 2);

			Equipment equipment = target.getEquipment();

			int ringOfDeflectionModifier = equipment.getRingOfDeflectionModifier();
			int ringOfEvasionModifier = equipment.getRingOfEvasionModifier();

			// apply ring of evasion bonus if equipped
			if (ringOfEvasionModifier > 0) {
				if (blockModifier + ringOfEvasionModifier <= equipment.getMaxBlockModifier()) {
					blockModifier += ringOfEvasionModifier;
				} else if (dodgeModifier + ringOfEvasionModifier <= equipment.getMaxDodgeModifier()) {
					dodgeModifier += ringOfEvasionModifier;
				} else if (ringOfDeflectionModifier > 0 && parryModifier + ringOfDeflectionModifier <= equipment.getMaxParryModifier()) {
					parryModifier += ringOfDeflectionModifier;
				} else if (parryModifier + ringOfEvasionModifier <= equipment.getMaxParryModifier()) {
					parryModifier += ringOfEvasionModifier;
				}
			}
			
			Debugger.println("  maxBlockModifier = " + equipment.getMaxBlockModifier(), 2);
			Debugger.println("  maxDodgeModifier = " + equipment.getMaxDodgeModifier(), 2);
			Debugger.println("  maxParryModifier = " + equipment.getMaxParryModifier(), 2);

			// one in three chance for flailing weapons to bypass block and parry roll
			if (weapon != null && weapon.isFlailing() && Dice.roll("D6") >= 5) {
				blockModifier = 0;
				parryModifier = 0;
			}
			
			// cannot block, dodge or parry attacks from invisible attackers or stealth attacks
			if (creature.isInvisible() || talent == 2048) {
				blockModifier = 0;
				dodgeModifier = 0;
				parryModifier = 0;
			}

			Debugger.println("  blockModifier = " + blockModifier, 2);
			Debugger.println("  dodgeModifier = " + dodgeModifier, 2);
			Debugger.println("  parryModifier = " + parryModifier, 2);

			// This runs after the invisible-attacker reset, so an invisible target still ends with
			// a dodge of exactly 5. It replaces the base dodge rather than adding to it.
			if (target.isInvisible()) {
				dodgeModifier = 5;
			}

			// The defences stack on a base difficulty of 7, and each claims its own band below the
			// hit threshold. With block 2, dodge 1 and parry 1 the difficulty is 11: a total of 11
			// or more hits, 9 to 10 is blocked, 8 is dodged, 7 is parried and anything lower
			// misses. The else-if chain below must stay in the order hit, block, dodge, parry,
			// miss for these bands to line up.
			int blockDifficulty = (7 + blockModifier + dodgeModifier + parryModifier);
			
			boolean reRollFailed = ReRolls.rerollFailedMeleeToHitRolls(creature);
			boolean reRollSuccess = ReRolls.rerollSuccessfulMeleeToHitRolls(creature);
			
			// roll for attack
			int die1 = Dice.roll("D6");
			int die2 = Dice.roll("D6");
			int roll = die1 + die2;

			// At most one reroll is made. A blocked, dodged or parried total counts as a failure
			// here because the comparison is against the full blockDifficulty.
			if ((roll + hitModifier < blockDifficulty && reRollFailed)
			|| (roll + hitModifier >= blockDifficulty && reRollSuccess)) {
				die1 = Dice.roll("D6");
				die2 = Dice.roll("D6");
				roll = die1 + die2;
			}

			// helpless targets are always hit, critically on a successful check
			if (target.isAsleep() || target.isParalysed() || target.isStunned() || target.isPolymorphed()) {
				int silentDeathCheck = Dice.roll("D6") + creature.getCriticalSuccessModifier();
				if (silentDeathCheck >= 6) {
					roll = 12;
				} else {
					// The roll is set so that roll plus hitModifier equals blockDifficulty
					// exactly, which reaches the ordinary hit threshold without any dice.
					roll = blockDifficulty - hitModifier;
				}
			}

			// The fumble check runs before the critical success check, so a fumble wins when both
			// could apply. A critical failure modifier of 1 turns a natural 3 into a fumble as
			// well.
			if (roll - creature.getCriticalFailureModifier() <= 2) {

				// roll 2 always misses
				SoundDefines.playMeleeMissSound(target);
				printMeleeMiss(creature, target, weapon);
				handleDamageToWeapon(creature, weapon, false);
			}
			else if (roll + creature.getCriticalSuccessModifier() >= 12) {

				// roll 12 always hits
				SoundDefines.playMeleeHitSound(target);
				// The pair flag comes from the two dice actually kept after any reroll. It stays
				// as rolled for a helpless target even though roll itself was replaced.
				Result result = getWeaponDamage(creature, target, weapon, null, talent, damageModifier, true, false, die1 == die2);
				if (result != null) {
					printMeleeHit(creature, target, weapon, result);
					Damage.applyDamageEffects(area, creature, target, result);
				}
			}
			else if (roll + hitModifier >= blockDifficulty) {

				// hit the target
				SoundDefines.playMeleeHitSound(target);
				Result result = getWeaponDamage(creature, target, weapon, null, talent, damageModifier, false, false, die1 == die2);
				if (result != null) {
					printMeleeHit(creature, target, weapon, result);
					Damage.applyDamageEffects(area, creature, target, result);
				}
			}
			else if (roll + hitModifier >= blockDifficulty - blockModifier) {

				// block the weapon
				SoundDefines.playMeleeBlockSound(target);
				printIsBlockedBy(creature, target, weapon);
				handleDamageToWeapon(creature, weapon, false);
				// On a block or parry the defender's off-hand item may slip out of hand, and only
				// if it stays equipped is it checked for wear. The attacker's weapon is checked
				// either way, and a dodge wears no items.
				if (handleRingOfGrease(area, target, target.getOffhandItem()) == false) {
					handleDamageToWeaponOrShield(target);
				}
				target.setBlockState(false);
			}
			else if (roll + hitModifier >= blockDifficulty - blockModifier - dodgeModifier) {

				// dodge the weapon
				SoundDefines.playMeleeMissSound(target);
				printIsDodgedBy(creature, target, weapon);
				target.setDodgeState(false);
			}
			else if (roll + hitModifier >= blockDifficulty - blockModifier - dodgeModifier - parryModifier) {

				// parry the weapon
				SoundDefines.playMeleeParrySound(target);
				printIsParriedBy(creature, target, weapon);
				handleDamageToWeapon(creature, weapon, false);
				if (handleRingOfGrease(area, target, target.getOffhandItem()) == false) {
					handleDamageToWeaponOrShield(target);
				}
				target.setParryState(false);
			}
			else {

				// miss the target
				SoundDefines.playMeleeMissSound(target);
				printMeleeMiss(creature, target, weapon);
			}

			// The target is revealed after every outcome, misses included.
			Actions.revealHiddenCreature(target);
		}
	}

	/**
	 * Handles a shield bash attack performed with the off hand shield. A hit causes knock back damage and may
	 * stun the target.
	 * 
	 * @param area Area object in which the attack is performed
	 * @param creature Creature that performs the attack on the target
	 * @param target Target Creature that is attacked
	 * @param shield Shield object that is used for the attack
	 */
	public static void handleShieldBash(Area area, Creature creature, Creature target, Shield shield) {

		if (area != null && creature != null && target != null && shield != null) {

			if (handleRingOfGrease(area, creature, shield)) {
				return;
			}

			Debugger.println("Combat.handleShieldBash:", 2);
			Debugger.println("  src = " + creature, 2);
			Debugger.println("  dst = " + target, 2);
			Debugger.println("  shield = " + shield, 2);

			int strengthModifier = creature.getStrengthModifier();
			int hitModifier = strengthModifier;
			int damageModifier = strengthModifier;

			// modification of melee hit roll
			hitModifier += creature.getMeleeHitModifier();

			// off hand penalty
			if (creature.isTalentKnown(524288) == false) {
				hitModifier -= 2;
				if (damageModifier >= 0) {
					damageModifier = -1;
				} else {
					damageModifier *= 2;
				}
			}

			Debugger.println("  hitModifier = " + hitModifier, 2);
			Debugger.println("  damageModifier = " + damageModifier, 2);

			boolean reRollFailed = ReRolls.rerollFailedMeleeToHitRolls(creature);
			boolean reRollSuccess = ReRolls.rerollSuccessfulMeleeToHitRolls(creature);
			// A shield bash uses a fixed difficulty of 7, and the target's block, dodge and parry
			// do not apply.
			int difficulty = 7;
			// The dice are rolled as one 2D6 call, so a shield bash has no pair information.
			int roll = Dice.roll("2D6");

			if ((roll + hitModifier < difficulty && reRollFailed)
			|| (roll + hitModifier >= difficulty && reRollSuccess)) {
				roll = Dice.roll("2D6");
			}

			// helpless targets are always hit, critically on a successful check
			if (target.isAsleep() || target.isParalysed() || target.isStunned() || target.isPolymorphed()) {
				int silentDeathCheck = Dice.roll("D6") + creature.getCriticalSuccessModifier();
				if (silentDeathCheck >= 6) {
					roll = 12;
				} else {
					roll = difficulty - hitModifier;
				}
			}

			if (roll - creature.getCriticalFailureModifier() <= 2) {

				// roll 2 always misses
				SoundDefines.playMeleeMissSound(target);
				printShieldBashMiss(creature, target);
				// A fumbled bash wears the basher's own off-hand item, which is the shield while
				// it is still equipped there.
				handleDamageToWeaponOrShield(creature);
			}
			else if (roll + creature.getCriticalSuccessModifier() >= 12) {

				target.getPrefixedName(false);

				// bash the target
				int physicalDamage = shield.getDamage().getDamage() + damageModifier;
				// A critical bash passes true for the resistance lookup, and the ordinary hit
				// passes false.
				int physicalResistance = target.getModifiedPhysicalResistance(true);
				int damageCaused = physicalDamage - physicalResistance;
				
				Debugger.println("  physicalDamage = " + physicalDamage, 2);
				Debugger.println("  physicalResistance = " + physicalResistance, 2);
				Debugger.println("  damageCaused = " + damageCaused, 2);
				
				SoundDefines.playMeleeBlockSound(target);
				printShieldBashHits(creature, target, damageCaused, true);

				// Damage of zero or less applies no effects and no stun, but the message above
				// still reports a resisted hit.
				if (damageCaused > 0) {
					Result result = new Result(true);
					result.setPhysicalDamage(damageCaused);
					result.setKnockBackDamage(1);
					Damage.applyDamageEffects(area, creature, target, result);
					// Health is read after the damage effects were applied. Only survivors are
					// stunned, and a cause of death is recorded only for a player killed by this
					// bash.
					if (target.getHealth() > 0) {
						if (target.isImmuneToStun() == false) {
							// On a critical bash the stun lasts 2D3, halved with integer division
							// for closed armour in equipment slot 4 and raised to at least 1. A
							// 2D3 of 5 becomes 2.
							int stunnedDuration = Dice.roll("2D3");
							Item item = target.getEquippedItem(4);
							if (item != null && item instanceof Armour) {
								if (((Armour)item).isClosed()) {
									stunnedDuration /= 2;
								}
							}
							if (stunnedDuration == 0) stunnedDuration = 1;
							target.getEffects().addStatusEffect(67, stunnedDuration, 0, creature.getID());
						}
					} else if (target == Singletons.player) {
						Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " was bashed to death by " + creature.getPrefixedName(false) + ".");
					}
				}

			}
			else if (roll + hitModifier >= difficulty) {

				target.getPrefixedName(false);

				// hit the target
				int physicalDamage = shield.getDamage().getDamage() + damageModifier;
				int physicalResistance = target.getModifiedPhysicalResistance(false);
				int damageCaused = physicalDamage - physicalResistance;
				
				Debugger.println("  physicalDamage = " + physicalDamage, 2);
				Debugger.println("  physicalResistance = " + physicalResistance, 2);
				Debugger.println("  damageCaused = " + damageCaused, 2);
				
				SoundDefines.playMeleeBlockSound(target);
				printShieldBashHits(creature, target, damageCaused, false);

				if (damageCaused > 0) {
					Result result = new Result(false);
					result.setPhysicalDamage(damageCaused);
					result.setKnockBackDamage(1);
					Damage.applyDamageEffects(area, creature, target, result);
					if (target.getHealth() > 0) {
						if (target.isImmuneToStun() == false) {
							// Ordinary hits roll D3 for the stun. A D3 of 1 against closed armour
							// halves to 0 and is then raised to 1.
							int stunnedDuration = Dice.roll("D3");
							Item item = target.getEquippedItem(4);
							if (item != null && item instanceof Armour) {
								if (((Armour)item).isClosed()) {
									stunnedDuration /= 2;
								}
							}
							if (stunnedDuration == 0) stunnedDuration = 1;
							target.getEffects().addStatusEffect(67, stunnedDuration, 0, creature.getID());
						}
					} else if (target == Singletons.player) {
						Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) + " was bashed to death by " + creature.getPrefixedName(false) + ".");
					}
				}
				
			}
			else {
				SoundDefines.playMeleeMissSound(target);
				printShieldBashMiss(creature, target);
			}

			Actions.revealHiddenCreature(target);
		}
	}

	/**
	 * Returns the outcome of a ranged attack roll for a shot arrow.
	 * 
	 * @param creature Creature performing the attack
	 * @param difficultyModifier Difficulty modifier that is positive for difficult shots
	 * @param talent Talent that may grant a reroll of a failed hit roll
	 * @return Result of the hit roll
	 */
	public static int rangedToHitCheck(Creature creature, int difficultyModifier, int talent) {

		if (creature != null) {

			// halve difficulty modifier if creature knows the corresponding talent
			if (creature.isTalentKnown(262144)) {
				// Integer division truncates toward zero, so 3 becomes 1 and -3 becomes -1. The
				// talent therefore also shrinks a bonus for easy shots.
				difficultyModifier = difficultyModifier / 2;
			}

			// roll for ranged attack to hit and adjust result with agility and modifier
			int agilityBonus = creature.getAgilityModifier();
			int modifier = creature.getRangedHitModifier();
			int addend = agilityBonus + modifier;
			boolean reRollFailed = ReRolls.rerollFailedRangedToHitRolls(creature);
			boolean reRollSuccess = ReRolls.rerollSuccessfulRangedToHitRolls(creature);

			// This talent value grants a reroll of a failed check on top of any reroll the
			// creature already has.
			if (talent == 8) {
				reRollFailed = true;
			}

			int result = Dice.abilityCheck(creature, 7 + difficultyModifier, addend);
			// At most one reroll is made, decided on the first result. When both flags are set,
			// whichever matches the first result applies, and the second result stands.
			if ((reRollFailed && Dice.isFailure(result))
			|| (reRollSuccess && Dice.isSuccess(result))) {
				result = Dice.abilityCheck(creature, 7 + difficultyModifier, addend);
			}

			return result;
		}

		return 16;
	}

	/**
	 * Returns the outcome of a ranged attack roll for a thrown item.
	 * 
	 * @param creature Creature performing the attack
	 * @param difficultyModifier Difficulty modifier that is positive for difficult shots
	 * @return Result of the hit roll
	 */
	public static int thrownToHitCheck(Creature creature, int difficultyModifier) {

		if (creature != null) {

			// halve difficulty modifier if creature knows the corresponding talent
			if (creature.isTalentKnown(262144)) {
				difficultyModifier = difficultyModifier / 2;
			}

			// roll for ranged attack to hit and adjust result with agility and modifier
			int agilityBonus = creature.getAgilityModifier();
			int modifier = creature.getRangedHitModifier();
			int addend = agilityBonus + modifier;

			// a higher strength bonus replaces agility if creature knows the corresponding talent
			if (creature.isTalentKnown(32)) {
				// Strength replaces agility only when it is strictly higher. The ranged hit
				// modifier is added either way.
				int strengthBonus = creature.getStrengthModifier();
				if (strengthBonus > agilityBonus) {
					addend = strengthBonus + modifier;
				}
			}

			boolean reRollFailed = ReRolls.rerollFailedRangedToHitRolls(creature);
			boolean reRollSuccess = ReRolls.rerollSuccessfulRangedToHitRolls(creature);
			int result = Dice.abilityCheck(creature, 7 + difficultyModifier, addend);
			if ((reRollFailed && Dice.isFailure(result))
			|| (reRollSuccess && Dice.isSuccess(result))) {
				result = Dice.abilityCheck(creature, 7 + difficultyModifier, addend);
			}

			return result;
		}

		return 16;
	}

	/**
	 * Handles damage and special effects from a shot arrow hitting an opponent or area tile.
	 * 
	 * @param area Area object in which the attack is performed
	 * @param creature Creature performing the attack
	 * @param projectile Arrow object hitting the tile
	 * @param result Result of the hit roll
	 * @param tileX Tile column in which the arrow lands
	 * @param tileY Tile row in which the arrow lands
	 * @param talent Talent used for the attack
	 * @return True if the arrow broke on an obstacle
	 */
	public static boolean handleRangedHit(Area area, Creature creature, Arrow projectile, int result, int tileX, int tileY, int talent) {

		boolean wasConsumed = false;

		// Only arrows that were shot are handled. Otherwise nothing happens and false is returned.
		if (area != null && creature != null && projectile != null && projectile.isShot()) {

			Creature target = area.getCreature(tileX, tileY);

			// After a creature hit the arrow is not added to the tile, and false is returned. Only
			// breaking on an obstacle reports the arrow as consumed.
			if (target != null) {

				// creature hit
				boolean critical = result == 3 || result == 12;

				int modifier = creature.getAgilityModifier();
				// A negative agility modifier is clamped to 0, so it never lowers arrow damage.
				if (modifier < 0) {
					modifier = 0;
				}
				
				Item item = creature.getMainHandItem();
				// Arrow damage is computed through the main-hand weapon. Without a Weapon there,
				// no damage or message is produced, but the target is still revealed.
				if (item != null && item instanceof Weapon) {
					Weapon weapon = (Weapon)item;
					Result hit = getWeaponDamage(creature, target, weapon, projectile, talent, modifier, critical, false, false);
					if (hit != null) {
						printArrowHits(creature, target, projectile, hit, result);
						Damage.applyDamageEffects(area, creature, target, hit);
					}
				}

				Actions.revealHiddenCreature(target);

			} else if (area.isPassable(tileX, tileY)) {

				// landing on an clear spot
				SoundDefines.playArrowLandsSound(creature, new Location(tileX, tileY));
				printArrowLands(area, creature, projectile, result, tileX, tileY);
				Actions.checkWaterAndAddItem(area, projectile, tileX, tileY);

			} else {

				// breaking on a large obstacle
				printArrowBreaks(area, creature, projectile, result, tileX, tileY);
				wasConsumed = true;
			}
		}

		return wasConsumed;
	}

	/**
	 * Handles damage and special effects from a thrown item hitting an opponent or area tile. Thrown potions may apply
	 * their effect to the creature hit, certain food thrown at certain beasts tames them, and cookable items thrown
	 * into an adjacent fire are cooked.
	 * 
	 * @param area Area object in which the attack is performed
	 * @param creature Creature performing the attack
	 * @param item Item thrown and hitting the tile
	 * @param result Result of the hit roll
	 * @param tileX Tile column in which the item lands
	 * @param tileY Tile row in which the item lands
	 * @param talent Talent used for the attack
	 * @return True if the projectile was consumed
	 */
	public static boolean handleThrownHit(Area area, Creature creature, Item item, int result, int tileX, int tileY, int talent) {

		boolean wasConsumed = false;

		if (area != null && creature != null && item != null) {

			Creature target = area.getCreature(tileX, tileY);

			if (target != null) {

                                // feeding certain beasts their favourite item tames them
                                if (target instanceof Beast) {
                                    if ((target.getName().compareTo("Dog") == 0) && (item.getName().compareTo("Meat") == 0)) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println(target.getTheName(true) + " snaps " + item.getTheName(false) + " and swallows it whole.");
                                        target.removeAllEnemies();
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        // The target is pointed at the thrower only after its
                                        // enmities are cleared and the thrower's friends and
                                        // enemies are copied.
                                        target.setTarget(new Target(creature));
                                        return true;
                                    } else if ((target.getName().compareTo("Dire wolf") == 0) && (item.getName().compareTo("Fried Meat") == 0)) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println(target.getTheName(true) + " snaps " + item.getTheName(false) + " and swallows it whole.");
                                        target.removeAllEnemies();
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        target.setTarget(new Target(creature));
                                        return true;
                                    } else if ((target.getName().compareTo("Dread bat") == 0) && (item.getName().compareTo("Fried Cap") == 0)) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println(target.getTheName(true) + " snaps " + item.getTheName(false) + " and swallows it whole.");
                                        target.removeAllEnemies();
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        target.setTarget(new Target(creature));
                                        return true;
                                    } else if ((target.getName().compareTo("Giant rat") == 0) && (item.getName().compareTo("Cheese") == 0)) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println(target.getTheName(true) + " snaps " + item.getTheName(false) + " and swallows it whole.");
                                        target.removeAllEnemies();
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        target.setTarget(new Target(creature));
                                        return true;
                                    } else if ((target.getName().compareTo("Giant snail") == 0) &&
                                                     (item instanceof Potion) && (((Potion)item).getEffect() & 0x200000) > 0) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println(target.getTheName(true) + " snaps " + item.getTheName(false) + " and swallows it whole.");
                                        target.removeAllEnemies();
                                        target.setSlow(false);
                                        target.setFast(true);
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        target.setTarget(new Target(creature));
                                        return true;
                                    }  else if ((target.getName().compareTo("Snake") == 0) && (item.getName().compareTo("Egg") == 0)) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println(target.getTheName(true) + " snaps " + item.getTheName(false) + " and swallows it whole.");
                                        target.removeAllEnemies();
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        target.setTarget(new Target(creature));
                                        return true;
                                    } else if ((target.getName().compareTo("Spider") == 0) && (item.getName().compareTo("Bread") == 0)) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println(target.getTheName(true) + " snaps " + item.getTheName(false) + " and swallows it whole.");
                                        target.removeAllEnemies();
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        target.setTarget(new Target(creature));
                                        return true;
                                    } else if ((target.getName().compareTo("Whelp") == 0) && (item.getName().compareTo("Soul Gem") == 0)) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println(target.getTheName(true) + " snaps " + item.getTheName(false) + " and drains its power.");
                                        target.removeAllEnemies();
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        target.setTarget(new Target(creature));
                                        return true;
                                    }
                                }
                                if ((target instanceof Monster)) {
                                    // The cave bear counts only while polymorphed, and it is
                                    // matched as a Monster, not a Beast.
                                    if ((target.getName().compareTo("Cave bear") == 0) && (target.isPolymorphed()) && (item.getName().compareTo("Cheese") == 0)) {
                                        if (creature == Singletons.player)
                                            Singletons.combatLog.println("Polymorphed cave bear snaps " + item.getTheName(false) + " and swallows it whole.");
                                        target.removeAllEnemies();
                                        target.setHostile(false);
                                        target.setHungerLevel(4);
                                        target.setThirstLevel(4);
                                        creature.copyFriendsToFriend(area, target);
                                        creature.copyEnemiesToFriend(area, target);
                                        creature.addFriend(target);
                                        if (creature == Singletons.player) {
                                                Singletons.gameAnimation.clearCursor();
                                        }
                                        target.setTarget(new Target(creature));
                                        return true;
                                    }
                                }

				// creature hit
				boolean critical = result == 3 || result == 12;

				// strength modifier, replaced by a higher agility modifier with the corresponding talent
				int modifier = creature.getStrengthModifier();
				if (creature.isTalentKnown(32)) {
					int modifier2 = creature.getAgilityModifier();
					if (modifier2 > modifier) {
						modifier = modifier2;
					}
				}

				Result hit = null;
				
				// Only a throwable Weapon goes through the weapon damage path, and a non-throwable
				// weapon is treated like any other item. Even on that path, the weapon's own
				// damage is added only if the weapon is also made for throwing.
				if (item instanceof Weapon && item.isThrowable()) {
					Weapon weapon = (Weapon)item;
					hit = getWeaponDamage(creature, target, weapon, null, talent, modifier, critical, true, false);
				} else {
					hit = new Result(critical);
					if (item.isThrowable()) { // throwable items deal the full modifier
						hit.setPhysicalDamage(modifier);
					} else { // other items deal half the modifier
						// Integer division truncates toward zero, so a modifier of 3 deals 1 and
						// -3 deals -1.
						hit.setPhysicalDamage(modifier/2);
					}
				}
				
				if (hit != null) {
					boolean triggered = false;
					if (item instanceof Potion) {
						// The potion takes effect when it deals damage or when its effect matches
						// this mask. The hit message is printed before usePotion, so it comes
						// before any messages from the effect.
						triggered = (((Potion)item).getEffect() & 0xd12a04) > 0;
						printThrownHits(creature, target, item, hit, result, triggered);
						if (hit.getCombinedDamage() > 0 || triggered) {
							((Potion)item).usePotion(creature, target);
						}
						// The challenge flag is set before applyDamageEffects, so that call sees
						// it.
						if ((((Potion)item).getEffect() & 0x400) > 0) {
							hit.setChallenge(1);
						}
					} else {
						printThrownHits(creature, target, item, hit, result, triggered);
					}
					Damage.applyDamageEffects(area, creature, target, hit);
				}
				
				// thrown weapons are damaged only after the hit has been applied
				if (result == 12 && item instanceof Weapon) {
					handleDamageToWeapon(creature, (Weapon)item, true);
				}
				// Fragile single items are consumed. Stackables and non-fragile items are placed
				// on the target's tile.
				if (item.isFragile() && (item instanceof Stackable == false)) {
					wasConsumed = true;
				} else {
					Actions.checkWaterAndAddItem(area, item, tileX, tileY);
				}

				Actions.revealHiddenCreature(target);

			} else {

				// landing on an empty tile or hitting the wall
				int dx = tileX - creature.getX();
				int dy = tileY - creature.getY();
				int adx = Math.abs(dx);
				int ady = Math.abs(dy);
				int distance = adx;
				if (ady > adx) {
					distance = ady;
				}
				Tile tile = area.getTile(tileX, tileY);

				// Distance is the larger of the two axis offsets, so all eight neighbours count as
				// 1. A thrower at (5,5) aiming at (6,4) has distance 1. Cooking needs that
				// adjacency, a successful roll, and a cookable item thrown onto an untriggered
				// Trainer tile of subtype 4.
				if (distance == 1 && Dice.isSuccess(result) &&
					tile != null && tile instanceof Trainer && tile.getSubType() == 4 && tile.isTriggered() == false && item instanceof Cookable &&
					((Cookable)item).isCookable())
				{
					Item cookedItem = ((Cookable)item).getCookedItem();
					// The cooked item goes straight into the thrower's items, and the thrown one
					// is consumed, so it never lands.
					creature.getItemArray().addItem(cookedItem);
					printThrownCooked(area, creature, item, tileX, tileY);
					SoundDefines.playOnFireSound(creature);
					wasConsumed = true;
				}
				else if (area.isPassable(tileX, tileY) == false || item.isStatic() || (item.isFragile() && (item instanceof Stackable == false))) {
					printThrownBreaks(area, creature, item, result, tileX, tileY);
					wasConsumed = true;
				}
				else {
					printThrownLands(area, creature, item, result, tileX, tileY);

					if (result == 12 && item instanceof Weapon) {
						handleDamageToWeapon(creature, (Weapon)item, true);
					}
					if (item.isFragile() && (item instanceof Stackable == false)) {
						wasConsumed = true;
					} else {
						Actions.checkWaterAndAddItem(area, item, tileX, tileY);
					}
				}
			}
		}

		return wasConsumed;
	}

	/**
	 * Checks the status of the given weapon being used by the creature and updates the status. Any status already set to the item
	 * is upgraded to a more severe status and the player is notified if the weapon is in close vicinity.
	 * 
	 * @param creature Creature holding the weapon
	 * @param weapon Weapon which is potentially downgraded
	 * @param naturallyFragile True if a broken weapon is made fragile instead of being removed from the equipment
	 */
	public static void handleDamageToWeapon(Creature creature, Weapon weapon, boolean naturallyFragile) {

		if (creature != null && weapon != null && weapon.isStatic() == false) {

			// check if player is close to creature (for notification message)
			int dx = Math.abs(creature.getX() - Singletons.player.getX());
			int dy = Math.abs(creature.getY() - Singletons.player.getY());
			// The player counts as close within 6 tiles on each axis, a 13 by 13 square. Farther
			// away, wear still happens but without a message. Singletons.player must be set.
			boolean playerClose = dx <= 6 && dy <= 6;

			// Wear needs the weapon to be fragile, or a D6 of at most 1 plus the critical failure
			// modifier. A durable weapon must also fail a second such roll. At modifier 0 a normal
			// weapon wears with 1 in 6, a durable one with 1 in 36, and a fragile, non-durable one
			// always.
			if ((weapon.isFragile() || Dice.roll("D6") <= 1 + creature.getCriticalFailureModifier())
			&& (weapon.isDurable() == false || Dice.roll("D6") <= 1 + creature.getCriticalFailureModifier())) {

				String prefix = creature.getName() + "'s ";
				if (creature == Singletons.player) {
					prefix = "Your ";
				}

				// Each wear event moves one step: a blessed weapon loses its blessing, an
				// undamaged damagable one becomes damaged, and anything else breaks. A weapon that
				// cannot be damaged goes straight from unblessed to broken.
				if (weapon.isBlessed()) {

					weapon.setBlessed(false);
					if (playerClose)
						Singletons.combatLog.println(prefix + weapon.getName().toLowerCase() + " has lost its shine.");

				} else if (weapon.isDamaged() == false && weapon.isDamagable()) {

					if (playerClose)
						Singletons.combatLog.println(prefix + weapon.getName().toLowerCase() + " is damaged.");
					weapon.setDamaged(true);

				} else {

					if (playerClose)
						Singletons.combatLog.println(prefix + weapon.getName().toLowerCase() + " is broken.");
					// A broken thrown weapon stays an item but is marked fragile, so a
					// non-stackable one is consumed by the fragile check that follows in the throw
					// handling. A broken wielded weapon is removed from the equipment.
					if (naturallyFragile) {
						weapon.setFragile(true);
					} else {
						creature.getEquipment().removeItem(weapon);
					}

				}
				// The break sound plays regardless of distance.
				SoundDefines.playBreakItemSound(creature);
			}
		}
	}

	/**
	 * Checks the status of the item that the creature has equipped in its off hand and updates the status. Any status already
	 * set to the item is upgraded to a more severe status and the player is notified if the item is in close vicinity.
	 * 
	 * @param creature Creature holding the items
	 */
	public static void handleDamageToWeaponOrShield(Creature creature) {

		if (creature != null) {

			// check if player is close to creature (for notification message)
			int dx = Math.abs(creature.getX() - Singletons.player.getX());
			int dy = Math.abs(creature.getY() - Singletons.player.getY());
			boolean playerClose = dx <= 6 && dy <= 6;

			Item offHandItem = creature.getOffhandItem();

			// Damagability is checked up front, so a shield always passes through the damaged
			// stage before breaking.
			if (offHandItem != null && offHandItem.isDamagable() && offHandItem.isStatic() == false) {

				if (offHandItem instanceof Shield) {

					// shields are checked for damage
					if (Dice.roll("2D6") <= 2 + creature.getCriticalFailureModifier()) {

						String prefix = creature.getName() + "'s ";
						if (creature == Singletons.player) {
							prefix = "Your ";
						}

						if (offHandItem.isBlessed()) {

							offHandItem.setBlessed(false);
							if (playerClose)
								Singletons.combatLog.println(prefix + offHandItem.getName().toLowerCase() + " has lost its shine.");

						} else if (offHandItem.isDamaged() == false) {

							if (playerClose)
								Singletons.combatLog.println(prefix + offHandItem.getName().toLowerCase() + " is damaged.");
							offHandItem.setDamaged(true);

						} else {

							if (playerClose)
								Singletons.combatLog.println(prefix + offHandItem.getName().toLowerCase() + " is broken.");
							creature.getEquipment().removeItem(offHandItem);

						}
						SoundDefines.playBreakItemSound(creature);

					}

				} else if (offHandItem instanceof Weapon) {

					// Off-hand weapons follow the weapon rules, and a broken one is removed from
					// the equipment.
					handleDamageToWeapon(creature, (Weapon)offHandItem, false);

				}

			}

		}

	}

	/**
	 * Downgrades the chest or head armour of the target by one level if a 2D6 roll plus modifier reaches 12.
	 * 
	 * @param source Creature causing the damage
	 * @param target Creature wearing the armour
	 * @param chest True for chest armour, false for head armour
	 * @param modifier Modifier added to the damage roll
	 */
	public static void handleDamageToArmour(Creature source, Creature target, boolean chest, int modifier) {

		Item armourPiece = null;

		if (target != null) {
			if (chest) {
				// Slot 4 is read for chest and slot 5 for head. Anything in the slot that is not
				// Armour is ignored.
				armourPiece = target.getEquipment().getItem(4);
			} else {
				armourPiece = target.getEquipment().getItem(5);
			}
			if (armourPiece != null && armourPiece instanceof Armour) {
				// With modifier 0, only a 12 wears the armour (1 in 36). A modifier of 2 lowers
				// that to 10 or more (6 in 36).
				int roll = Dice.roll("2D6") + modifier;
				if (roll >= 12) {
					String prefix = target.getName() + "'s ";
					if (target == Singletons.player) {
						prefix = "Your ";
					}
					if (armourPiece.isBlessed()) {
						armourPiece.setBlessed(false);
						// Unlike weapon wear, these messages are printed at any distance from the
						// player.
						Singletons.combatLog.println(prefix + armourPiece.getName().toLowerCase() + " has lost its shine.");
					} else if (armourPiece.isDamaged() == false) {
						Singletons.combatLog.println(prefix + armourPiece.getName().toLowerCase() + " is damaged.");
						armourPiece.setDamaged(true);
					} else {
						Singletons.combatLog.println(prefix + armourPiece.getName().toLowerCase() + " is broken.");
						target.getEquipment().removeItem(armourPiece);
					}
					SoundDefines.playBreakItemSound(target);
				}
			}
		}
	}
	
	/**
	 * Checks for a ring of grease being worn by the the given creature and removes an item
	 * from the creature's equipment with a chance of 1 in 6.
	 *  
	 * @param area Area object in which the creature is located
	 * @param creature Creature that has a chance to drop its weapon
	 * @param item Item instance that is dropped by the creature
	 * @return True if the item was equipped by the creature and has been dropped
	 */
	private static boolean handleRingOfGrease(Area area, Creature creature, Item item) {
		
		if (area != null && creature != null) {
			Equipment equipment = creature.getEquipment();
			if (equipment.isEquipped(Rings.getName(2048))) {
				// The die is rolled before the null check. The item counts as dropped only if
				// removeItem reports it was taken from the equipment, so an item that is not
				// equipped never slips.
				if (Dice.roll("D6") == 1 && item != null) {
					if (equipment.removeItem(item)) {
						// The item is dropped at the creature's own position.
						Actions.checkWaterAndAddItem(area, item, creature.getX(), creature.getY(), creature);
						if (creature == Singletons.player) {
							Singletons.combatLog.println("Your " + item.getName().toLowerCase() + " slips from your hand and falls to the ground.");
						} else {
							Singletons.combatLog.println(creature.getName() + "'s " + item.getName().toLowerCase() + " slips and falls to the ground.");
						}
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns a list of Locations for a multi shot action in which up to 6 tiles are attacked. The tile on which
	 * the targeter is located is always included and has an index of zero.
	 * 
	 * @param area Area object in which the attack is performed
	 * @param creature Creature performing the attack
	 * @param tileX Tile column in which the arrow lands
	 * @param tileY Tile row in which the arrow lands
	 * @param nrTargets Number of additional targets, at most 5
	 * @return Vector with Location objects containing tile coordinates of all hit tiles
	 */
	public static Vector getMultiShotLocations(Area area, Creature creature, int tileX, int tileY, int nrTargets) {

		if (area != null && creature != null) {
			if (nrTargets > 5) {
				nrTargets = 5;
			}
			Creature target = area.getCreature(tileX, tileY);
			// Without a creature on the chosen tile the result is null, not an empty vector.
			if (target != null) {
				Vector targets = new Vector();
				// Candidates are the eight tiles around the target tile, not around the shooter.
				// The shooter itself is skipped if it stands there.
				for (int y = tileY - 1; y <= tileY + 1; ++y) {
					for (int x = tileX - 1; x <= tileX + 1; ++x) {
						if (x == tileX && y == tileY) {
							continue;
						}
						Creature foe = area.getCreature(x, y);
						if (area.getCreature(x, y) != null && foe != creature) {
							targets.add(new Location(x, y));
						}
					}
				}
				// randomize contents
				ArrayUtils.randomizeObjects(targets);
				// remove superfluous targets in direct proximity
				for (int i = targets.size() - 1; i >= nrTargets; --i) {
					targets.removeElementAt(i);
				}
				// add the original target at index zero
				targets.add(0, new Location(tileX, tileY));
				return targets;
			}
		}
		
		return null;
	}

	/**
	 * Returns a vector of Creature objects for a sweep action with the given melee weapon. It holds up to the given number of
	 * creatures adjacent to the attacker plus the target selected in the first place.
	 * 
	 * @param area Area object in which the sweeping attacks are executed
	 * @param creature Creature that sweeps with its melee weapon
	 * @param tileX Column of the tile chosen by the player
	 * @param tileY Row of tile chosen by the player
	 * @param nrTargets Number of additional targets for the sweeping attack
	 * @return Vector with Creature objects for all targets
	 */
	public static Vector getSweepingBlowCreatures(Area area, Creature creature, int tileX, int tileY, int nrTargets) {
		
		Vector targets = null;
		
		if (area != null && creature != null) {
			Creature target = area.getCreature(tileX, tileY);
			if (target != null) {
				// Neighbours are taken around the attacker, not the chosen target. The target is
				// removed so it is not struck twice.
				Vector neighbours = area.getAdjacentCreatures(creature.getX(), creature.getY());
				if (neighbours != null) {
					if (neighbours.contains(target)) {
						neighbours.remove(target); // remove the chosen target from set
					}
					// randomize all contents
					ArrayUtils.randomizeObjects(neighbours);
					// remove superfluous targets in direct proximity
					for (int i = neighbours.size() - 1; i >= nrTargets; --i) {
						neighbours.removeElementAt(i);
					}
					targets = neighbours;
				} else {
					targets = new Vector();
				}
				// add the original target at index zero
				targets.add(0, target);
			}
		}
		
		// The result is null when there is no creature on the chosen tile. Otherwise the chosen
		// target is always at index 0.
		return targets;
	}
		
	/**
	 * Calculates damage caused by a weapon and returns a result that holds information about different types of damage, key attributes
	 * of attacks such as knock back or vampiric capability, and special spell effects caused by enchantments. Physical damage starts
	 * with the given modifier (usually an ability modifier) and is reduced by the physical damage resistance of the target. Other
	 * damage types start at the negative modified resistance of the target.
	 * 
	 * @param creature Creature that inflicts damage to the given target
	 * @param target Creature that suffers damage
	 * @param weapon Weapon used to inflict damage
	 * @param arrow Arrow used to inflict damage with the given weapon
	 * @param talent Special talent used to inflict damage
	 * @param modifier Ability modifier for physical damage calculation
	 * @param critical True if the weapon inflicted critical damage
	 * @param thrownWeapon True if the weapon was thrown
	 * @param pairThrown True if the attack roll showed a pair, which allows a killing blow with the corresponding talent
	 * @return Result with information about how much damage of each type was caused
	 */
	private static Result getWeaponDamage(Creature creature, Creature target, Weapon weapon, Arrow arrow, int talent, int modifier, boolean critical, boolean thrownWeapon, boolean pairThrown) {

		Result result = null;

		if (creature != null && target != null && weapon != null) {

			// Illusions return a Result carrying only the critical flag, so their hits deal no
			// damage.
			if (creature.isIllusion()) {

				// illusions cause no damage
				result = new Result(critical);

			} else {

				boolean reflected = false;
				boolean partially = false;

				// check for reflecting amulet
				if (creature != null && target.getEquipment().isEquipped(Amulets.getName(65536))) {
					int deflect = Dice.roll("D6");
					if (deflect == 6) {
						reflected = true;
					} else if (deflect == 5) {
						partially = true;
					} else if (((Amulet)target.getEquippedItem(6)).isBlessed()) {
						if (deflect == 6) {
							reflected = true;
						} else if (deflect == 5) {
							partially = true;
						}
					}
					if (reflected) {
						// On a full reflection the attacker becomes the target, so every
						// resistance below is read from the attacker. A 5 only sets the partial
						// flag, and the damage itself is computed normally.
						target = creature; // switch creatures
					}
				}

				// calculate direct hit damage
				boolean killingBlow = false;
				int physicalDamage = modifier;
				int magicalDamage = 0;
				// Non-physical damage types start at minus the resistance, so a type the weapon
				// does not deal ends at zero or below. These values go into the Result without
				// clamping.
				int diseaseDamage = -target.getModifiedDiseaseResistance(critical);
				int poisonDamage = -target.getModifiedPoisonResistance(critical);
				int fireDamage = -target.getModifiedFireResistance(critical);
				int frostDamage = -target.getModifiedFrostResistance(critical);
				int shockDamage = -target.getModifiedShockResistance(critical);
				int energyDrain = 0;
				int healthDrain = 0;
				int knockBack = 0;
				int corrosionDamage = 0;

				// A killing blow needs this talent value and a pair on the attack dice. Immunity
				// to instant death cancels it.
				if (talent == 256 && pairThrown) {
					if (target.isImmuneToInstantDeath() == false) {
						killingBlow = true;
					}
				}

				// The talent bonuses below apply only when the modifier is positive.
				if (modifier > 0) {
					switch (talent) {
					case 1:
					case 128:
						// add semi-random bonus between zero and modifier
						physicalDamage += Dice.roll(modifier + "D3") - modifier;
						break;
					case 32:
						// add semi-random bonus based on the higher of strength and agility
						int strengthBonus = creature.getStrengthModifier();
						int agilityBonus = creature.getAgilityModifier();
						// Only a strictly higher, positive ability adds a bonus, so equal strength
						// and agility add nothing.
						if (strengthBonus > agilityBonus && strengthBonus > 0) {
							physicalDamage += Dice.roll(strengthBonus + "D3") - strengthBonus;
						}
						else if (agilityBonus > strengthBonus && agilityBonus > 0) {
							physicalDamage += Dice.roll(agilityBonus + "D3") - agilityBonus;
						}
						break;
					}
				}

				int physicalResistance = target.getModifiedPhysicalResistance(critical);

				Debugger.println("Combat.getWeaponDamage:", 2);
				Debugger.println("  src = " + creature, 2);
				Debugger.println("  dst = " + target, 2);
				Debugger.println("  weapon = " + weapon, 2);
				Debugger.println("  arrow = " + arrow, 2);
				Debugger.println("  talent = " + talent, 2);
				Debugger.println("  modifier = " + modifier, 2);
				Debugger.println("  critical = " + critical, 2);
				Debugger.println("  thrownWeapon = " + thrownWeapon, 2);
				Debugger.println("  pairThrown = " + pairThrown, 2);

				// one in three chance for crushing weapons to halve enemy armour
				if (weapon.isCrushing() && Dice.roll("D6") >= 5) {
					Debugger.println("  crushing attack = true", 2);
					physicalResistance /= 2;
				}
				// one in six chance for piercing weapons to ignore enemy armour
				else if (weapon.isPiercing() && Dice.roll("D6") >= 6) {
					Debugger.println("  piercing attack = true", 2);
					physicalResistance = 0;
				}

				// thrown weapons only add their damage if they are made for throwing
				if (weapon.getDamage() != null && (thrownWeapon == false || weapon.isThrown())) {
					Damage damage = weapon.getDamage();
					int weaponDamage = damage.getDamage();

					// reduce base weapon damage by one for damaged items
					if (weapon.isDamaged()) {
						--weaponDamage;
					}

					// double damage if stealth attack
					if (talent == 2048) {
						Debugger.println("  stealth attack = true", 2);
						// This doubles everything physical accumulated so far, including the
						// talent bonus, not just the ability modifier.
						physicalDamage *= 2;
						weaponDamage *= 2;
					}
					// weapon slash - double damage with a one in three chance if enemy armour is less than half the modifier
					if (weapon.isSlashing() && Dice.roll("D6") >= 5 && physicalResistance < modifier/2) {
						Debugger.println("  slashing attack = true", 2);
						weaponDamage *= 2;
					}

					Debugger.println("  baseDamage = " + weaponDamage, 2);

					// Weapon damage is split by type. Physical takes it in full, and magical takes
					// half when physical is also set, otherwise full. Every other type takes half
					// when physical or magical is also set, otherwise full. A 5-point physical
					// fire weapon adds 5 physical and 2 fire.
					if (damage.isPhysical()) {
						physicalDamage += weaponDamage;
					}
					if (damage.isMagical()) {
						if (damage.isPhysical()) {
							magicalDamage += weaponDamage/2;
						} else {
							magicalDamage += weaponDamage;
						}
					}
					if (damage.isDisease()) {
						if (damage.isPhysical() || damage.isMagical()) {
							diseaseDamage += weaponDamage/2;
						} else {
							diseaseDamage += weaponDamage;
						}
					}
					if (damage.isPoison()) {
						if (damage.isPhysical() || damage.isMagical()) {
							poisonDamage += weaponDamage/2;
						} else {
							poisonDamage += weaponDamage;
						}
					}
					if (damage.isFire()) {
						if (damage.isPhysical() || damage.isMagical()) {
							fireDamage += weaponDamage/2;
						} else {
							fireDamage += weaponDamage;
						}
					}
					if (damage.isFrost()) {
						if (damage.isPhysical() || damage.isMagical()) {
							frostDamage += weaponDamage/2;
						} else {
							frostDamage += weaponDamage;
						}
					}
					if (damage.isShock()) {
						if (damage.isPhysical() || damage.isMagical()) {
							shockDamage += weaponDamage/2;
						} else {
							shockDamage += weaponDamage;
						}
					}

					// check for sucking, knocking back and corroding weapons
					if (damage.drainsEnergy()) {
						if (damage.isPhysical() || damage.isMagical()) {
							energyDrain += weaponDamage/2;
						} else {
							energyDrain += weaponDamage;
						}
					}
					if (damage.drainsHealth()) {
						if (damage.isPhysical() || damage.isMagical()) {
							healthDrain += weaponDamage/2;
						} else {
							healthDrain += weaponDamage;
						}
					}
					if (damage.knocksBack()) {
						if (damage.isPhysical() || damage.isMagical()) {
							knockBack += weaponDamage/2;
						} else {
							knockBack += weaponDamage;
						}
					}
					// Corrosion from the weapon also receives the strength modifier, even a
					// negative one. Arrow corrosion below gets no such addition.
					if (damage.isCorrosive()) {
						if (damage.isPhysical() || damage.isMagical()) {
							corrosionDamage += weaponDamage/2;
						} else {
							corrosionDamage += weaponDamage;
						}
						// add strength modifier to corrosion damage
						corrosionDamage += creature.getStrengthModifier();
					}
				}

				// add arrow damage if present
				if (arrow != null && arrow.getDamage() != null) {
					Damage damage = arrow.getDamage();
					int arrowDamage = damage.getDamage();

					// one in six chance for arrows to ignore enemy armour
					if (Dice.roll("D6") == 6) {
						Debugger.println("  piercing attack = true", 2);
						physicalResistance = 0;
					}

					Debugger.println("  arrowDamage = " + arrowDamage, 2);

					if (damage.isPhysical()) {
						physicalDamage += arrowDamage;
					}
					if (damage.isMagical()) {
						if (damage.isPhysical()) {
							magicalDamage += arrowDamage/2;
						} else {
							magicalDamage += arrowDamage;
						}
					}
					if (damage.isDisease()) {
						if (damage.isPhysical() || damage.isMagical()) {
							diseaseDamage += arrowDamage/2;
						} else {
							diseaseDamage += arrowDamage;
						}
					}
					if (damage.isPoison()) {
						if (damage.isPhysical() || damage.isMagical()) {
							poisonDamage += arrowDamage/2;
						} else {
							poisonDamage += arrowDamage;
						}
					}
					if (damage.isFire()) {
						if (damage.isPhysical() || damage.isMagical()) {
							fireDamage += arrowDamage/2;
						} else {
							fireDamage += arrowDamage;
						}
					}
					if (damage.isFrost()) {
						if (damage.isPhysical() || damage.isMagical()) {
							frostDamage += arrowDamage/2;
						} else {
							frostDamage += arrowDamage;
						}
					}
					if (damage.isShock()) {
						if (damage.isPhysical() || damage.isMagical()) {
							shockDamage += arrowDamage/2;
						} else {
							shockDamage += arrowDamage;
						}
					}

					// check for sucking, knocking back and corroding weapons
					if (damage.drainsEnergy()) {
						if (damage.isPhysical() || damage.isMagical()) {
							energyDrain += arrowDamage/2;
						} else {
							energyDrain += arrowDamage;
						}
					}
					if (damage.drainsHealth()) {
						if (damage.isPhysical() || damage.isMagical()) {
							healthDrain += arrowDamage/2;
						} else {
							healthDrain += arrowDamage;
						}
					}
					if (damage.knocksBack()) {
						if (damage.isPhysical() || damage.isMagical()) {
							knockBack += arrowDamage/2;
						} else {
							knockBack += arrowDamage;
						}
					}
					if (damage.isCorrosive()) {
						if (damage.isPhysical() || damage.isMagical()) {
							corrosionDamage += arrowDamage/2;
						} else {
							corrosionDamage += arrowDamage;
						}
					}
				}

				// subtract physical resistance, then include weapon enchantment properties
				physicalDamage -= physicalResistance;
				int enchant = weapon.getEnchant();
				// The mask check skips the loop for weapons without any of the handled
				// enchantments. Each set bit is handled once.
				if ((enchant & 0x83e0700) > 0) {
					for (int i = 0; i < Enchants.ENTRIES; ++i) {
						int enc = BitDefines.BITS[i];
						if ((enchant & enc) > 0) {
							switch(enc) {
							case 256:
								// Immunities are checked only for energy drain, knock back and
								// health drain. Elemental bonuses are added regardless, and are
								// still offset by the negative resistance the totals started from.
								if (target.isImmuneToEnergyDrain() == false) {
									++energyDrain;
								}
								break;
							case 512:
								if (target.isImmuneToKnockBack() == false) {
									++knockBack;
								}
								break;
							case 1024:
								if (target.isImmuneToHealthDrain() == false) {
									healthDrain += Dice.roll("D2");
								}
								break;
							case 131072:
								diseaseDamage += Dice.roll("D6");
								break;
							case 262144:
								poisonDamage += Dice.roll("D6");
								break;
							case 524288:
								fireDamage += Dice.roll("D6");
								break;
							case 1048576:
								frostDamage += Dice.roll("D6");
								break;
							case 2097152:
								shockDamage += Dice.roll("D6");
								break;
							case 134217728: // added after the physical resistance has been subtracted
								physicalDamage += Dice.roll("D3");
								break;
							}
						}
					}
				}

				// build result object to return attributes to calling method
				result = new Result(critical);
				result.setReflected(reflected);
				result.setPartially(partially);
				result.setKillingBlow(killingBlow);
				result.setPhysicalDamage(physicalDamage);
				result.setMagicalDamage(magicalDamage);
				result.setDiseaseDamage(diseaseDamage);
				result.setPoisonDamage(poisonDamage);
				result.setFireDamage(fireDamage);
				result.setFrostDamage(frostDamage);
				result.setShockDamage(shockDamage);
				result.setEnergyDrainDamage(energyDrain);
				result.setHealthDrainDamage(healthDrain);
				result.setKnockBackDamage(knockBack);
				result.setCorrosionDamage(corrosionDamage);
				result.setWeapon(weapon);

				if (creature == Singletons.player) {
					// Only the player's non-fist hits with positive physical damage count.
					// Physical damage can be negative after resistance, so a fully resisted hit
					// does not.
					if ((physicalDamage > 0) && (weapon != Weapon.FIST)) { // punch doesn't challenge
						Singletons.player.challengeFailed(2);
					}
				}

			}

		}

		return result;
	}

	/**
	 * Prints the info that an attack hits a target after the damage caused in both physical and magical damage.
	 * 
	 * @param creature Creature performing the attack
	 * @param target Creature that takes the hit
	 * @param weapon Weapon used for the actual attack
	 * @param result Result of the attack containing different variants of damage
	 */
	private static void printMeleeHit(Creature creature, Creature target, Weapon weapon, Result result) {

		String critical = "";
		if (result.isCritical()) {
			critical = " critically";
		}

		String message = null, suffix = ".";

		// Messages appear only when the player attacks or is attacked, and other fights print
		// nothing.
		if (creature == Singletons.player) {
			if (result.isKillingBlow()) {
				message = "Your killing blow mortally hits " + target.getPrefixedName(false);
			} else {
				message = "You" + critical + " hit " + target.getPrefixedName(false) + " with " + weapon.getPrefixedName(false);
			}
		} else if (target == Singletons.player) {
			if (result.isKillingBlow()) {
				message = creature.getName() + "'s killing blow mortally hits you";
			} else {
				message = creature.getName() + critical + " hits " + target.getPrefixedName(false) + " with " + weapon.getPrefixedName(false);
			}
		}

		// The reflected text takes precedence over partial, and partial over resisted. Partial
		// needs half the combined damage to be at least 1, so a 1-point hit reports no partial
		// reflection.
		if (result.isReflected() && result.getCombinedDamage() > 0) {
			suffix = ", but all damage is reflected back!";
		} else if (result.isPartially() && result.getCombinedDamage() / 2 > 0) {
			suffix = ", but half of the damage is reflected back!";
		} else if (result.getCombinedDamage() == 0) {
			suffix = ", but all damage is resisted.";
		}

		if (message != null) {
			Singletons.combatLog.println(message + suffix);
		}
	}

	/**
	 * Prints the info that an attack misses a given target.
	 * 
	 * @param creature Creature performing the missing attack
	 * @param target Creature that is missed
	 * @param weapon Weapon used for the actual attack
	 */
	private static void printMeleeMiss(Creature creature, Creature target, Weapon weapon) {

		if (creature == Singletons.player) {
			Singletons.combatLog.println("You miss " + target.getPrefixedName(false) + " with " + weapon.getPrefixedName(false) + ".");
		} else if (target == Singletons.player) {
			Singletons.combatLog.println(creature.getName() + " misses you with " + weapon.getPrefixedName(false) + ".");
		}
	}

	/**
	 * Prints the info that an attack is blocked by a target.
	 * 
	 * @param creature Creature performing the missing attack
	 * @param target Creature that is missed
	 * @param weapon Weapon used for the actual attack
	 */
	private static void printIsBlockedBy(Creature creature, Creature target, Weapon weapon) {

		if (creature == Singletons.player) {
			Singletons.combatLog.println("Your " + weapon.getName().toLowerCase() + " is blocked by " + target.getPrefixedName(false) + ".");
		} else if (target == Singletons.player) {
			Singletons.combatLog.println("You block " + creature.getPrefixedName(false) + "'s " + weapon.getName().toLowerCase() + ".");
		}
	}

	/**
	 * Prints the info that an attack is dodged by a target.
	 * 
	 * @param creature Creature performing the missing attack
	 * @param target Creature that is missed
	 * @param weapon Weapon used for the actual attack
	 */
	private static void printIsDodgedBy(Creature creature, Creature target, Weapon weapon) {

		if (creature == Singletons.player) {
			Singletons.combatLog.println("Your " + weapon.getName().toLowerCase() + " is dodged by " + target.getPrefixedName(false) + ".");
		} else if (target == Singletons.player) {
			Singletons.combatLog.println("You dodge " + creature.getPrefixedName(false) + "'s " + weapon.getName().toLowerCase() + ".");
		}
	}

	/**
	 * Prints the info that an attack is parried by a target.
	 * 
	 * @param creature Creature performing the missing attack
	 * @param target Creature that is missed
	 * @param weapon Weapon used for the actual attack
	 */
	private static void printIsParriedBy(Creature creature, Creature target, Weapon weapon) {

		if (creature == Singletons.player) {
			Singletons.combatLog.println("Your " + weapon.getName().toLowerCase() + " is parried by " + target.getPrefixedName(false) + ".");
		} else if (target == Singletons.player) {
			Singletons.combatLog.println("You parry " + creature.getPrefixedName(false) + "'s " + weapon.getName().toLowerCase() + ".");
		}
	}

	private static void printShieldBashHits(Creature creature, Creature target, int damageCaused, boolean critical) {

		String criticalString = "";
		if (critical) {
			criticalString += "critically ";
		}

		String suffix = ".";
		if (damageCaused <= 0) {
			suffix = ", but all damage is resisted.";
		}

		if (creature == Singletons.player) {
			Singletons.combatLog.println("Your shield bash " + criticalString + "hits " + target.getPrefixedName(false) + suffix);
		} else if (target == Singletons.player) {
			Singletons.combatLog.println(creature.getName() + "'s shield bash " + criticalString + "hits you" + suffix);
		}
	}

	/**
	 * Prints the info that a shield bash attack misses a given target.
	 *
	 * @param creature Creature performing the missing attack
	 * @param target Creature that is missed
	 */
	private static void printShieldBashMiss(Creature creature, Creature target) {

		if (creature == Singletons.player) {
			Singletons.combatLog.println("Your shield bash misses " + target.getPrefixedName(false) + ".");
		} else if (target == Singletons.player) {
			Singletons.combatLog.println(creature.getName() + "'s shield bash misses you.");
		}
	}

	/**
	 * Prints the info that a shot arrow hits a target after the damage caused in both physical and magical damage.
	 * 
	 * @param creature Creature performing the attack
	 * @param target Creature that takes the hit
	 * @param arrow Arrow that hits the target
	 * @param result Result of the attack containing different variants of damage
	 * @param roll Result of the attack roll
	 */
	private static void printArrowHits(Creature creature, Creature target, Arrow arrow, Result result, int roll) {

		String critical = "";
		if (result.isCritical()) {
			critical = " critically";
		}

		String suffix = ".";
		if (result.isReflected() && result.getCombinedDamage() > 0) {
			suffix = ", but all damage is reflected back!";
		} else if (result.isPartially() && result.getCombinedDamage() / 2 > 0) {
			suffix = ", but half of the damage is reflected back!";
		} else if (result.getCombinedDamage() == 0) {
			suffix = ", but all damage is resisted.";
		}

		String message = null;

		if (creature == Singletons.player || target == Singletons.player) {
			// A failed roll that still hits a creature is reported as striking it instead of the
			// aimed-at target.
			if (Dice.isFailure(roll)) {
				message = arrow.getTheName(true) + " misses its target and" + critical + " hits " + target.getPrefixedName(false) + " instead" + suffix;
			} else {
				message = arrow.getTheName(true) + critical + " hits " + target.getTheName(false) + suffix;
			}
			Singletons.combatLog.println(message);
		}
	}

	/**
	 * Prints the info that a shot arrow lands on an empty tile.
	 * 
	 * @param area Area where the arrow lands
	 * @param creature Creature that shoots the arrow
	 * @param arrow Arrow that lands on the tile
	 * @param roll Result of the attack roll 
	 * @param tileX Tile column for the tile hit
	 * @param tileY Tile row for the tile hit
	 */
	private static void printArrowLands(Area area, Creature creature, Arrow arrow, int roll, int tileX, int tileY) {

		String message = null;

		if (creature == Singletons.player) {
			// Failed rolls describe the tile with onHit, and successful ones with onTheHit.
			if (Dice.isFailure(roll)) {
				message = arrow.getTheName(true) + " misses its target and lands on " + area.onHit(tileX, tileY) + ".";
			} else {
				message = arrow.getTheName(true) + " lands on " + area.onTheHit(tileX, tileY) + ".";
			}
			Singletons.combatLog.println(message);
		}
	}

	/**
	 * Prints the info that a shot arrow breaks when it hits an obstacle such as a wall.
	 * 
	 * @param area Area where the arrow lands
	 * @param creature Creature that shoots the arrow
	 * @param arrow Arrow that lands on the tile
	 * @param roll Result of the attack roll 
	 * @param tileX Tile column for the obstacle hit
	 * @param tileY Tile row for the obstacle hit
	 */
	private static void printArrowBreaks(Area area, Creature creature, Arrow arrow, int roll, int tileX, int tileY) {

		String message = null;

		if (creature == Singletons.player) {
			if (Dice.isFailure(roll)) {
				message = arrow.getTheName(true) + " misses its target and breaks when it hits " + area.onHit(tileX, tileY) + ".";
			} else {
				message = arrow.getTheName(true) + " breaks when it hits " + area.onTheHit(tileX, tileY) + ".";
			}
			Singletons.combatLog.println(message);
		}
	}

	/**
	 * Prints the info that a thrown item hits a target after the damage caused in both physical and magical damage.
	 * 
	 * @param creature Creature performing the attack
	 * @param target Creature that takes the hit
	 * @param item Item thrown in the hitting attack
	 * @param result Result of the attack containing different variants of damage
	 * @param roll Result of the attack roll 
	 * @param score True if the item has an effect on the target, which suppresses the resisted message
	 */
	private static void printThrownHits(Creature creature, Creature target, Item item, Result result, int roll, boolean score) {

		String critical = "";
		if (result.isCritical()) {
			critical = " critically";
		}

		String suffix = ".";
		if (result.isReflected() && result.getCombinedDamage() > 0) {
			suffix = ", but all damage is reflected back!";
		} else if (result.isPartially() && result.getCombinedDamage() / 2 > 0) {
			suffix = ", but half of the damage is reflected back!";
		} else if (result.getCombinedDamage() == 0 && score == false) {
			suffix = ", but all damage is resisted.";
		}

		String message = null;

		if (creature == Singletons.player || target == Singletons.player) {
			if (Dice.isFailure(roll)) {
				// Stacks of more than one use the lowercased name with plural verbs.
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					message = item.getName().toLowerCase() + " miss their target and" + critical + " hit " + target.getPrefixedName(false) + " instead" + suffix;
				} else {
					message = item.getTheName(true) + " misses its target and" + critical + " hits " + target.getPrefixedName(false) + " instead" + suffix;
				}
			} else {
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					message = item.getName().toLowerCase() + " hit " + target.getPrefixedName(false) + suffix;
				} else {
					message = item.getTheName(true) + critical + " hits " + target.getPrefixedName(false) + suffix;
				}
			}
			Singletons.combatLog.println(message);
		}
	}

	/**
	 * Prints the info that a thrown item lands on an empty tile.
	 * 
	 * @param area Area where the item lands
	 * @param creature Creature that throws the item
	 * @param item Item thrown on the tile
	 * @param roll Result of the attack roll 
	 * @param tileX Tile column for the tile hit
	 * @param tileY Tile row for the tile hit
	 */
	private static void printThrownLands(Area area, Creature creature, Item item, int roll, int tileX, int tileY) {

		String message = null;

		if (creature == Singletons.player) {
			if (Dice.isFailure(roll)) {
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					message = item.getName().toLowerCase() + " miss their target and land on " + area.onHit(tileX, tileY) + ".";
				} else {
					message = item.getTheName(true) + " misses its target and lands on " + area.onHit(tileX, tileY) + ".";
				}
			} else {
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					message = item.getName().toLowerCase() + " land on " + area.onTheHit(tileX, tileY) + ".";
				} else {
					message = item.getTheName(true) + " lands on " + area.onTheHit(tileX, tileY) + ".";
				}
			}
			Singletons.combatLog.println(message);
		}
	}
	
	/**
	 * Prints the info that a thrown item lands in a fire and is cooked there.
	 * 
	 * @param area Area where the item lands
	 * @param creature Creature that throws the item
	 * @param item Item thrown on the tile
	 * @param tileX Tile column for the tile hit
	 * @param tileY Tile row for the tile hit
	 */
	private static void printThrownCooked(Area area, Creature creature, Item item, int tileX, int tileY) {

		if (creature == Singletons.player) {
			Singletons.combatLog.println("You throw " + item.getTheName(false) + " in the fire and cook it.");
		}
	}

	/**
	 * Prints the info that a thrown item breaks when it hits an obstacle or cannot land on the tile.
	 * 
	 * @param area Area where the item lands
	 * @param creature Creature that throws the item
	 * @param item Item thrown on the tile
	 * @param roll Result of the attack roll 
	 * @param tileX Tile column for the obstacle hit
	 * @param tileY Tile row for the obstacle hit
	 */
	private static void printThrownBreaks(Area area, Creature creature, Item item, int roll, int tileX, int tileY) {

		String message = null;

		if (creature == Singletons.player) {
			if (Dice.isFailure(roll)) {
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					message = item.getName().toLowerCase() + " miss their target and break when they hit " + area.onHit(tileX, tileY) + ".";
				} else {
					message = item.getTheName(true) + " misses its target and breaks when it hits " + area.onHit(tileX, tileY) + ".";
				}
			} else {
				if (item instanceof Stackable && ((Stackable)item).getItemCount() > 1) {
					message = item.getName().toLowerCase() + " break when they hit " + area.onTheHit(tileX, tileY) + ".";
				} else {
					message = item.getTheName(true) + " breaks when it hits " + area.onTheHit(tileX, tileY) + ".";
				}
			}
			Singletons.combatLog.println(message);
		}
	}
        
}
