package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Effect;
import libs.epixx.rogue.creatures.Effects;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.dungeons.Tile;
import libs.epixx.rogue.equipment.Amulet;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Wand;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.knowledge.Amulets;
import libs.epixx.rogue.knowledge.Spells;
import libs.epixx.util.Debugger;

/**
 * This class implements spell logic.
 */
public class Magic
{
	// Spell target types.
	public static final int MAP_TILES_ONLY = 0x0001;
	public static final int AUTO_SELF_CAST = 0x0002;
	public static final int AUTO_ITEM_CAST = 0x0003;
	public static final int ANY_TARGET_TYPE = 0x0004;

	/**
	 * Performs the to hit check of a spell cast by the given creature and
	 * returns the dice result. Returns 16 if the spell can't be cast.
	 *
	 * @param  creature   the creature casting the spell.
	 * @param  abilities  the abilities used in the check.
	 * @param  difficulty the difficulty added to the base difficulty of 7.
	 * @param  constants  the value passed on to the re-roll checks.
	 *
	 * @return the result of this spell to hit check.
	 */
	public static int spellToHitCheck(Creature creature, int abilities,
									  int difficulty, int constants)
	{
		if (creature != null)
		{
			if (creature.isChanneling() == true)
			{
				Item channeler = creature.getChanneler();
				int energySpent = 4;
				int successes;

				if (channeler.isCursed() == true)
					successes = 12;
				else if (channeler.isBlessed() == true)
					successes = 3;
				else
					successes = 1;

				if (channeler instanceof Wand)
					((Wand) channeler).useCharge(creature);

				creature.setChanneler(null);

				return successes;
			}

			if ((creature.isSilenced() == true) && (creature.isTalentKnown(131072) == false))
				return 16;

			// Spell casting uses up energy first.
			// Only if the caster doesn't have any energy is health lost instead.
			// Note that casting a spell with no energy can kill the caster.
			if (creature.getEnergy() > 0)
				creature.adjustEnergy(-1);
			else
				creature.adjustHealth(-Dice.roll("D3"), null);

			if (creature.getHealth() <= 0)
			{
				if (creature == Singletons.player)
					Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) +
						" died of strain caused by casting a spell without energy.");

				return 16;
			}

			// Knowing talent 65536 halves the difficulty while effect 3 is active.
			if ((creature.isTalentKnown(65536) == true) &&
				(creature.getEffects().findEffect(3) != null))
			{
				difficulty /= 2;
			}

			// Check for any re-rollable die rolls.
			boolean reRollFailedSpellToHitChecks =
				ReRolls.rerollFailedSpellToHitRolls(creature, constants);
			boolean reRollSuccessfulSpellToHitChecks =
				ReRolls.rerollSuccessfulSpellToHitRolls(creature, constants);

			int spellKarma = Dice.abilityCheck(creature, 7 + difficulty, abilities);

			// Check once more if the caster has a re-roll for a failed or
			// for a successful spell to hit check, matching the first result.
			if (((reRollFailedSpellToHitChecks == true) && (Dice.isFailure(spellKarma) == true)) ||
				((reRollSuccessfulSpellToHitChecks == true) && (Dice.isSuccess(spellKarma) == true)))
			{
				spellKarma = Dice.abilityCheck(creature, 7 + difficulty, abilities);
			}

			return spellKarma;
		}

		return 16;
	}

	public static void handleSpellHit(Area area, Creature creature, int spell,
									  int ability, int powerLevel, int x, int y, boolean showSpellHits)
	{
		if ((area != null) && (creature != null) && (powerLevel >= 0))
		{
			if (showSpellHits == true)
				Singletons.gameAnimation.getParticleEffects().showSpellEffect(spell, x, y,
					creature.isAffectedBy(7));

			// Casting the release soul spell uses up one of the caster's soul gems.
			if (spell == 67108864)
			{
				Item item = creature.getItemArray().getRandomItem("Soul Gem");

				if (item != null)
					creature.getItemArray().removeItem(item);
			}

			switch (spell)
			{
				case 1:
					handleCureDisease(area, creature, powerLevel, ability, x, y);
					break;
				case 2:
					handleCurePoison(area, creature, powerLevel, ability, x, y);
					break;
				case 4:
					handleDispelMagic(area, creature, powerLevel, ability, x, y);
					break;
				case 8:
					handleDivineGrace(area, creature, powerLevel, ability, x, y);
					break;
				case 16:
					handleDivineMight(area, creature, powerLevel, ability, x, y);
					break;
				case 32:
					handleDivineReach(area, creature, powerLevel, ability, x, y);
					break;
				case 64:
					handleHealingTouch(area, creature, powerLevel, ability, x, y);
					break;
				case 128:
					handleHealingWave(area, creature, powerLevel, ability, x, y);
					break;
				case 256:
					handleRenewingTouch(area, creature, powerLevel, ability, x, y);
					break;
				case 512:
					handleTurnUndead(area, creature, powerLevel, ability, x, y);
					break;
				case 1024:
					handleAmplifyMagic(area, creature, powerLevel, ability, x, y);
					break;
				case 2048:
					handleElectricOrb(area, creature, powerLevel, ability, x, y);
					break;
				case 4096:
					handleEnlargeOrb(area, creature, powerLevel, ability, x, y);
					break;
				case 8192:
					handleFlamingOrb(area, creature, powerLevel, ability, x, y);
					break;
				case 16384:
					handleFrozenOrb(area, creature, powerLevel, ability, x, y);
					break;
				case 32768:
					handleIllumination(area, creature, powerLevel, ability, x, y);
					break;
				case 65536:
					handleMageArmour(area, creature, powerLevel, ability, x, y);
					break;
				case 131072:
					handleMirrorImage(area, creature, powerLevel, ability, x, y);
					break;
				case 262144:
					handleRemoveCurse(area, creature, powerLevel, ability, x, y);
					break;
				case 524288:
					handleTelekinesis(area, creature, powerLevel, ability, x, y);
					break;
				case 1048576:
					handleBanishDaemon(area, creature, powerLevel, ability, x, y);
					break;
				case 2097152:
					handleBestowCurse(area, creature, powerLevel, ability, x, y);
					break;
				case 4194304:
					handleCaptureSoul(area, creature, powerLevel, ability, x, y);
					break;
				case 8388608:
					handleDemonicVisage(area, creature, powerLevel, ability, x, y);
					break;
				case 16777216:
					handleEnslaveDaemon(area, creature, powerLevel, ability, x, y);
					break;
				case 33554432:
					handlePlaneShift(area, creature, powerLevel, ability, x, y);
					break;
				case 67108864:
					handleReleaseSoul(area, creature, powerLevel, ability, x, y);
					break;
				case 134217728:
					handleSummonDaemon(area, creature, powerLevel, ability, x, y);
					break;
				case 268435456:
					handleVenomousOrb(area, creature, powerLevel, ability, x, y);
					break;
				case 536870912:
					handleVirulentOrb(area, creature, powerLevel, ability, x, y);
					break;
				default:
					Debugger.println("Magic.handleSpellHit is trying to handle " + spell + " even when it shouldn't!",
						3);
			}
		}
	}

	public static void handleSpellHitOnItem(Creature creature, Item item,
											   int spell, int ability, int powerLevel)
	{
		if ((creature != null) && (item != null) && (powerLevel >= 0))
		{
			Singletons.gameAnimation.getParticleEffects().showSpellEffect(spell,
				creature.getX(), creature.getY(), false);

			// Casting the release soul spell uses up one of the caster's soul gems.
			if (spell == 67108864)
			{
				Item gem = creature.getItemArray().getRandomItem("Soul Gem");

				if (gem != null)
					creature.getItemArray().removeItem(gem);
			}

			if (Spells.canBeCastOnAnyTarget(spell) == true)
			{
				switch (spell)
				{
					case 4:
						handleDispelMagic(creature, item, powerLevel, ability);
						break;
					case 262144:
						handleRemoveCurse(creature, item, powerLevel, ability);
						break;
					case 67108864:
						handleReleaseSoul(creature, item, powerLevel, ability);
						break;
					default:
						break;
				}
			}
		}
	}

	public static void handleMiscast(Creature creature)
	{
		if (creature == Singletons.player)
			Singletons.combatLog.println("You have a feeling that the spell didn't come out right.");

		Singletons.gameAnimation.getParticleEffects().showMiscastEffect(creature.getX(), creature.getY());

		switch (Dice.roll("D6"))
		{
			case 1:
				if (creature == Singletons.player)
					Singletons.combatLog.println("The spell's energy discharges from every orifice.");

				creature.adjustHealth(-Dice.roll("2D6"), creature.getID());

				if ((creature.getHealth() <= 0) && (creature == Singletons.player))
					Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) +
						" died of damage caused by a miscast spell.");

				break;
			case 2:
				if (creature.isImmuneToFear() == false)
				{
					if (creature == Singletons.player)
						Singletons.combatLog.println("A sudden sensation of horror overcomes you.");

					creature.getEffects().addStatusEffect(44,
						Dice.roll("5D6"), 5, creature.getID());
				}
				else if (creature == Singletons.player)
					Singletons.combatLog.println("But apparently the spell just fizzles.");

				break;
			case 3:
				if (creature.isImmuneToSilence() == false)
				{
					if (creature == Singletons.player)
						Singletons.combatLog.println("Your lips can't seem to keep up with your brain.");

					creature.getEffects().addStatusEffect(65,
						Dice.roll("5D6") * 10, 5, creature.getID());
				}
				else if (creature == Singletons.player)
					Singletons.combatLog.println("But apparently the spell just fizzles.");

				break;
			case 4:
				if (creature == Singletons.player)
					Singletons.combatLog.println("The spell drains you dry before fizzling out.");

				creature.adjustEnergy(-creature.getEnergy());

				break;
			case 5:
				if (creature == Singletons.player)
					Singletons.combatLog.println("You suddenly see things from a new perspective.");

				creature.getEffects().addStatusEffect(58,
					Dice.roll("5D6") * 10, 5, creature.getID());

				break;
			case 6:
				if (creature == Singletons.player)
					Singletons.combatLog.println("You suddenly see through yourself.");

				creature.getEffects().addStatusEffect(57,
					Dice.roll("5D6") * 10, 5, creature.getID());
				creature.redrawImage();

				break;
		}
	}

	/**
	 * Returns the damage reflected by the creature's equipped amulet.
	 *
	 * @return the reflected damage, or 0 if nothing is reflected.
	 */
	private static int getReflectedDamage(Creature attacker, int damage)
	{
		if ((attacker != null) && (attacker.getEquipment().isEquipped(Amulets.getName(65536)) == true))
		{
			boolean highReflect = false;
			boolean lowReflect = false;
			int amuletKarma = Dice.roll("D6");

			if (amuletKarma == 6)
				highReflect = true;
			else if (amuletKarma == 5)
				lowReflect = true;
			else
			{
				Amulet amulet = (Amulet) attacker.getEquippedItem(6);

				if (amulet.isBlessed() == true)
				{
					if (amuletKarma == 6)
						highReflect = true;
					else if (amuletKarma == 5)
						lowReflect = true;
				}
			}

			if (highReflect == true)
				return damage;
			else if (lowReflect == true)
				return damage / 2;
		}

		return 0;
	}

	private static void handleCureDisease(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 1, ability);

				Effects targetEffects = target.getEffects();
				Effect disease = targetEffects.findDiseaseEffect();

				if (disease != null)
				{
					// Spell trial to cure disease always succeeds on AUTO_ITEM_CAST.
					if ((ability == AUTO_ITEM_CAST) ||
						(Dice.roll("2D6") + powerLevel >= 7 + disease.getPowerLevel()))
					{
						printCreatureHasLostEffect(caster, target, disease);
						targetEffects.removeEffect(disease);

						return;
					}
				}

				printSpellHasNoEffect(caster, target, 1);
			}
			else
			{
				printSpellHits(area, caster, 1,
					ability, x, y);
				printSpellHasNoEffect(area, caster, 1, x, y);
			}
		}
	}

	private static void handleCurePoison(Area area, Creature caster,
										 int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 2, ability);

				Effects targetEffects = target.getEffects();
				Effect poison = targetEffects.findPoisonEffect();

				if (poison != null)
				{
					// Spell trial to cure poison always succeeds on AUTO_ITEM_CAST.
					if ((ability == AUTO_ITEM_CAST) ||
						(Dice.roll("2D6") + powerLevel >= 7 + poison.getPowerLevel()))
					{
						printCreatureHasLostEffect(caster, target, poison);
						targetEffects.removeEffect(poison);

						return;
					}
				}

				printSpellHasNoEffect(caster, target, 2);
			}
			else
			{
				printSpellHits(area, caster, 2,
					ability, x, y);
				printSpellHasNoEffect(area, caster, 2, x, y);
			}
		}
	}

	private static void handleDispelMagic(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 4, ability);

				Effects targetEffects = target.getEffects();
				Effect magic = targetEffects.findMagicEffect();

				if (magic != null)
				{
					// Spell trial to dispel magic always succeeds on AUTO_ITEM_CAST.
					if ((ability == AUTO_ITEM_CAST) ||
						(Dice.roll("2D6") + powerLevel >= 7 + magic.getPowerLevel()))
					{
						printCreatureHasLostEffect(caster, target, magic);
						targetEffects.removeEffect(magic);

						return;
					}
				}

				printSpellHasNoEffect(caster, target, 4);
			}
			else
			{
				printSpellHits(area, caster, 4,
					ability, x, y);

				Tile tile = area.getTile(x, y);

				// Spell trial to dispel magic on tiles always succeeds on AUTO_ITEM_CAST.
				if ((tile != null) && (tile.isDispellable() == true))
				{
					if ((ability == AUTO_ITEM_CAST) ||
						(Dice.roll("2D6") + powerLevel >= 10))
					{
						printTileIsDestroyedBy(caster, tile, 4);
						caster.gainExperience(tile.getBreakExperience());
						area.removeTile(tile);

						return;
					}
				}

				printSpellHasNoEffect(area, caster, 4, x, y);
			}
		}
	}

	private static void handleDispelMagic(Creature caster, Item item,
										  int powerLevel, int ability)
	{
		if ((caster != null) && (item != null))
		{
			// Spell trial to destroy an item always succeeds on AUTO_ITEM_CAST.
			if ((item.isDispellable() == true) &&
				((ability == AUTO_ITEM_CAST) ||
				((Dice.roll("2D6") + powerLevel) >= 10)))
			{
				if (caster.removeItem(item) == true)
				{
					printItemIsDestroyedBy(caster, item, 4);

					return;
				}

				Debugger.println("Magic.handleDispelMagic failed to remove " + item + " from " + caster,
					3);
			}
			// Spell trial to disbless an item always succeeds on AUTO_ITEM_CAST.
			else if ((item.isBlessed() == true) &&
				((ability == AUTO_ITEM_CAST) ||
				((Dice.roll("2D6") + powerLevel) >= 8)))
			{
				item.setBlessed(false);
				item.setIdentified(true);

				printItemIsNoLongerBlessed(caster, item);
			}
			else
				printSpellHasNoEffect(caster, item, 4);
		}
	}

	private static void handleDivineGrace(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 8, ability);

				if (target.getEffects().addMagicEffect(1,
					(Dice.roll("D6") + powerLevel) * 10, powerLevel, caster.getID()) == true)
				{
					printCreatureHasGainedEffect(caster, target, 8);
				}
				else
					printEffectHasRefreshed(caster, target, 8);
			}
			else
			{
				printSpellHits(area, caster, 8, ability, x, y);
				printSpellHasNoEffect(area, caster, 8, x, y);
			}
		}
	}

	private static void handleDivineMight(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 16, ability);

				if (target.getEffects().addMagicEffect(2,
					(Dice.roll("D6") + powerLevel) * 10, powerLevel, caster.getID()) == true)
				{
					printCreatureHasGainedEffect(caster, target, 16);
				}
				else
					printEffectHasRefreshed(caster, target, 16);
			}
			else
			{
				printSpellHits(area, caster, 16, ability, x, y);
				printSpellHasNoEffect(area, caster, 16, x, y);
			}
		}
	}

	private static void handleDivineReach(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 32, ability);

				if (target.getEffects().addMagicEffect(3,
					(Dice.roll("D6") + powerLevel) * 10, powerLevel, caster.getID()) == true)
				{
					printCreatureHasGainedEffect(caster, target, 32);
				}
				else
					printEffectHasRefreshed(caster, target, 32);
			}
			else
			{
				printSpellHits(area, caster, 32, ability, x, y);
				printSpellHasNoEffect(area, caster, 32, x, y);
			}
		}
	}

	private static void handleHealingTouch(Area area, Creature caster,
										   int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				if (target.isUndead() == false)
				{
					printSpellHits(caster, target, 64, ability);

					target.adjustHealth(getHealValue(caster, powerLevel, "D6"), null);

					Effects targetEffects = target.getEffects();
					Effect effect = targetEffects.findDamageEffect();

					if (effect != null)
					{
						// Spell trial to remove damage effect always succeeds on AUTO_ITEM_CAST.
						if ((ability == AUTO_ITEM_CAST) ||
							(Dice.roll("2D6") + powerLevel >= 7 + effect.getPowerLevel()))
						{
							targetEffects.removeDamageEffect(effect);
						}
					}
				}
				else
				{
					printSpellHits(caster, target, 64, ability);
					printSpellHasNoEffect(caster, target, 64);
				}
			}
			else
			{
				printSpellHits(area, caster, 64, ability, x, y);
				printSpellHasNoEffect(area, caster, 64, x, y);
			}
		}
	}

	private static void handleHealingWave(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			boolean healedSomeone = false;
			Creature target = area.getCreature(x, y);

			if (target != null)
				printSpellHits(caster, target, 128, ability);
			else
				printSpellHits(area, caster, 128, ability, x, y);

			for (int cy = y - 1; cy <= y + 1; cy++)
			{
				for (int cx = x - 1; cx <= x + 1; cx++)
				{
					Creature creature = area.getCreature(cx, cy);

					if ((creature != null) && (creature.isUndead() == false))
					{
						creature.adjustHealth(getHealValue(caster, powerLevel, "D3"), null);
						healedSomeone = true;
					}
				}
			}

			if (healedSomeone == false)
			{
				if (target != null)
					printSpellHasNoEffect(caster, target, 128);
				else
					printSpellHasNoEffect(area, caster, 128, x, y);
			}
		}
	}

	private static void handleRenewingTouch(Area area, Creature caster,
											int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				if (target.isUndead() == false)
				{
					printSpellHits(caster, target, 256, ability);

					if (target.getEffects().addMagicEffect(5,
							Dice.roll("D6") + powerLevel, powerLevel, caster.getID()) == true)
					{
						printCreatureHasGainedEffect(caster, target, 256);
					}
					else
						printEffectHasRefreshed(caster, target, 256);
				}
				else
				{
					printSpellHits(caster, target, 256, ability);
					printSpellHasNoEffect(caster, target, 256);
				}
			}
			else
			{
				printSpellHits(area, caster, 256, ability, x, y);
				printSpellHasNoEffect(area, caster, 256, x, y);
			}
		}
	}

	private static void handleTurnUndead(Area area, Creature caster,
										 int powerLevel, int ability, int x, int y)
	{
		handleTurnUndead(area, caster, powerLevel, ability, x, y, true, false);
	}

	private static void handleTurnUndead(Area area, Creature caster,
										 int powerLevel, int ability, int x, int y, boolean addToLog)
	{
		handleTurnUndead(area, caster, powerLevel, ability, x, y, addToLog, false);
	}

	private static void handleTurnUndead(Area area, Creature caster,
										 int powerLevel, int ability, int x, int y, boolean addToLog,
										 boolean ignoreSpecialResistances)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				if (target.isUndead() == true)
				{
					if (addToLog == true)
						printSpellHits(caster, target, 512, ability);

					target.adjustHealth(-getOrbDamage(caster, powerLevel), caster.getID());

					if ((target.getHealth() <= 0) && (target == Singletons.player))
						Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(caster, target, "magic", "turn undead"));
					else if (target.isImmuneToInstantDeath() == false)
					{
						int levelModifier = target.getLevelModifier();

						// Ignore the target's level modifier when asked to.
						if (ignoreSpecialResistances == true)
							levelModifier = 0;

						// Spell trial to turn undead always succeeds on AUTO_ITEM_CAST.
						if ((ability == AUTO_ITEM_CAST) ||
							(Dice.roll("2D6") + powerLevel >= 10 + levelModifier))
						{
							if (target == Singletons.player)
								Singletons.player.setCauseOfDeath(getInstantDeathCauseOfDeath(caster, target, "turn undead"));

							target.killInstantly(caster.getID());
						}
					}
				}
				else
				{
					if (addToLog == true)
						printSpellHits(caster, target, 512, ability);

					printSpellHasNoEffect(caster, target, 512);
				}

			}
			else
			{
				if (addToLog == true)
					printSpellHits(area, caster, 512, ability, x, y);

				printSpellHasNoEffect(area, caster, 512, x, y);
			}
		}
	}
}
