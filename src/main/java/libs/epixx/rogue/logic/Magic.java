/*
 * Resolves the game's magic. Spells, amulets, scrolls and wands each enter through a public method
 * that switches on a single-bit effect code and hands off to a private handler. The handler rolls
 * dice, changes creatures, tiles and items in an Area, and writes log lines when the player is
 * involved. Scroll and wand handlers reuse the spell handlers for orbs, banishing, turning and
 * summoning, and pass cast type 3 to skip success rolls. The static flags enlarged and amplified
 * are shared state: wand handlers set them around an orb call and clear them afterwards, and
 * removeEnlargeOrb and getOrbDamage read them.
 */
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
import libs.epixx.rogue.creatures.Illusion;
import libs.epixx.rogue.creatures.Monster;
import libs.epixx.rogue.dungeons.Boulder;
import libs.epixx.rogue.dungeons.Lootable;
import libs.epixx.rogue.dungeons.Trap;
import libs.epixx.rogue.dungeons.Triggerable;
import libs.epixx.rogue.dungeons.Usable;
import libs.epixx.rogue.creatures.Beast;
import libs.epixx.rogue.creatures.Daemon;
import libs.epixx.rogue.creatures.Human;
import libs.epixx.rogue.creatures.Undead;
import libs.epixx.rogue.equipment.Enchantable;
import libs.epixx.rogue.knowledge.Curses;
import libs.epixx.rogue.creatures.CreatureEvent;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Location;
import libs.epixx.rogue.equipment.Scroll;
import libs.epixx.util.BitDefines;
import java.util.Vector;
import libs.epixx.rogue.creatures.Dialogue;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.knowledge.Knowledge;
import libs.epixx.rogue.dungeons.Light;
import libs.epixx.rogue.dungeons.Torch;
import libs.epixx.rogue.dungeons.Trigger;
import libs.epixx.rogue.knowledge.Potions;
import libs.epixx.rogue.knowledge.Rings;
import libs.epixx.rogue.knowledge.Scrolls;
import libs.epixx.rogue.knowledge.Wands;
import libs.epixx.rogue.dungeons.Blood;
import libs.epixx.rogue.dungeons.Crushable;
import libs.epixx.rogue.equipment.Potion;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.equipment.Tome;
import libs.epixx.rogue.knowledge.Enchants;
import libs.epixx.rogue.equipment.Coin;
import libs.epixx.rogue.knowledge.Diseases;
import libs.epixx.rogue.knowledge.Poisons;

/**
 * This class implements spell logic.
 */
/**
 *	Class <code>Magic</code> handles most magic and item related logic,
 *	such as: item usage, various magic effects, et cetera.
 */
public class Magic
{
	// Spell target types.
	public static final int MAP_TILES_ONLY = 0x0001;
	/**
	 * These target codes are the plain counts 1 to 4 rather than separate bits (3 equals 1 | 2).
	 * They can only be compared with ==, never combined with |.
	 */
	public static final int AUTO_SELF_CAST = 0x0002;
	/**
	 * Handlers in this class compare their cast-type argument with 3, whether it is named ability,
	 * castType or intelligence. On a match every 2D6 success trial is skipped, and the orb
	 * handlers pass true to their getModified...Resistance calls.
	 */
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
		// A null creature skips everything and gets 16, the same value returned for a silenced or
		// dying caster.
		if (creature != null)
		{
			// Channeling bypasses the energy cost, the silence check and all dice, so the result
			// depends only on the channeling item. The cursed test comes first, so an item flagged
			// both cursed and blessed yields 12.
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

				// Only a Wand spends a charge for the channel; any other channeling item is used
				// at no cost.
				if (channeler instanceof Wand)
					((Wand) channeler).useCharge(creature);

				// Clearing the channeler makes channeling last for one check. The next call for
				// this creature goes through the normal cost and dice path unless a channeler is
				// set again.
				creature.setChanneler(null);

				return successes;
			}

			// A silenced caster without talent 131072 is refused before the energy step, so the
			// refused attempt costs neither energy nor health.
			if ((creature.isSilenced() == true) && (creature.isTalentKnown(131072) == false))
				return 16;

			// Spell casting uses up energy first.
			// Only if the caster doesn't have any energy is health lost instead.
			// Note that casting a spell with no energy can kill the caster.
			if (creature.getEnergy() > 0)
				creature.adjustEnergy(-1);
			else
				creature.adjustHealth(-Dice.roll("D3"), null);

			// This is checked after paying the cost. A caster with no energy who is brought to 0
			// health by the D3 loss gets 16, plus a cause of death if it is the player. A caster
			// who already had 0 health also stops here.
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
				// Integer halving turns a difficulty of 5 into 2, so the value passed to
				// abilityCheck drops from 12 to 9. A difficulty of 1 becomes 0.
				difficulty /= 2;
			}

			// Check for any re-rollable die rolls.
			boolean reRollFailedSpellToHitChecks =
				ReRolls.rerollFailedSpellToHitRolls(creature, constants);
			boolean reRollSuccessfulSpellToHitChecks =
				ReRolls.rerollSuccessfulSpellToHitRolls(creature, constants);

			// Both re-roll flags are fetched before this first roll, using the same constants
			// value. The roll is made against 7 plus the possibly halved difficulty, for example
			// 10 for a difficulty of 3.
			int spellKarma = Dice.abilityCheck(creature, 7 + difficulty, abilities);

			// Check once more if the caster has a re-roll for a failed or
			// for a successful spell to hit check, matching the first result.
			if (((reRollFailedSpellToHitChecks == true) && (Dice.isFailure(spellKarma) == true)) ||
				((reRollSuccessfulSpellToHitChecks == true) && (Dice.isSuccess(spellKarma) == true)))
			{
				// Only one re-roll is made, and its result replaces the first even when it turns
				// out worse.
				spellKarma = Dice.abilityCheck(creature, 7 + difficulty, abilities);
			}

			return spellKarma;
		}

		return 16;
	}

	/**
	 * Dispatches a spell that lands on tile (x, y) to its handler. The code must be exactly one of
	 * the listed single-bit values; combined bits or unknown codes only write a debug line. A
	 * negative powerLevel makes the call a no-op, with no animation and no soul gem spent. The
	 * ability argument is forwarded unchanged, and each handler uses it twice: as the roll that
	 * printSpellHits tests with Dice.isFailure, and as the cast type compared with AUTO_ITEM_CAST.
	 */
	public static void handleSpellHit(Area area, Creature creature, int spell,
									  int ability, int powerLevel, int x, int y, boolean showSpellHits)
	{
		if ((area != null) && (creature != null) && (powerLevel >= 0))
		{
			// The last flag tells the animation whether the caster has effect 7, the effect that
			// handleEnlargeOrb adds. Passing showSpellHits as false suppresses only this
			// animation, not the handlers' log lines.
			if (showSpellHits == true)
				Singletons.gameAnimation.getParticleEffects().showSpellEffect(spell, x, y,
					creature.isAffectedBy(7));

			// Casting the release soul spell uses up one of the caster's soul gems.
			if (spell == 67108864)
			{
				// The gem is taken before the spell resolves. When the caster carries none,
				// getRandomItem gives null and the spell still goes ahead.
				Item item = creature.getItemArray().getRandomItem("Soul Gem");

				if (item != null)
					creature.getItemArray().removeItem(item);
			}

			// Every case forwards the same six values in one fixed order, with ability and
			// powerLevel swapped relative to this method's own parameter list.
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
				// Spell codes without a tile handler, or with several bits set, end here; nothing
				// happens besides the debug line at level 3.
				default:
					Debugger.println("Magic.handleSpellHit is trying to handle " + spell + " even when it shouldn't!",
						3);
			}
		}
	}

	/**
	 * Item version of the spell dispatch. The animation plays at the caster's position. Only
	 * dispel magic (4), remove curse (262144) and release soul (67108864) do anything, and only
	 * when Spells.canBeCastOnAnyTarget accepts the spell. A negative powerLevel, a null creature
	 * or a null item makes the call a no-op.
	 */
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
				// The gem is removed before the canBeCastOnAnyTarget check, in the same order as
				// in handleSpellHit.
				Item gem = creature.getItemArray().getRandomItem("Soul Gem");

				if (gem != null)
					creature.getItemArray().removeItem(gem);
			}

			// Spells.canBeCastOnAnyTarget gates the switch, so a spell code listed below still
			// does nothing unless that table allows it on items.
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
					// Other spells that pass the gate end here and have no item effect.
					default:
						break;
				}
			}
		}
	}

	/**
	 * Resolves a failed cast: a single D6 picks one of six bad outcomes on the caster itself. Log
	 * text goes only to the player, but monsters that miscast suffer the same outcomes. Each
	 * status effect gets power level 5 and the caster's own id as its source.
	 */
	public static void handleMiscast(Creature creature)
	{
		if (creature == Singletons.player)
			Singletons.combatLog.println("You have a feeling that the spell didn't come out right.");

		// creature is dereferenced here with no null check, so callers must pass a creature.
		Singletons.gameAnimation.getParticleEffects().showMiscastEffect(creature.getX(), creature.getY());

		switch (Dice.roll("D6"))
		{
			case 1:
				if (creature == Singletons.player)
					Singletons.combatLog.println("The spell's energy discharges from every orifice.");

				// Deals 2D6 damage (2 to 12) credited to the caster's own id; a cause of death is
				// recorded only for the player.
				creature.adjustHealth(-Dice.roll("2D6"), creature.getID());

				if ((creature.getHealth() <= 0) && (creature == Singletons.player))
					Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) +
						" died of damage caused by a miscast spell.");

				break;
			case 2:
				// Fear immunity turns this outcome into a harmless fizzle; no other outcome is
				// rolled in its place.
				if (creature.isImmuneToFear() == false)
				{
					if (creature == Singletons.player)
						Singletons.combatLog.println("A sudden sensation of horror overcomes you.");

					// Duration is 5D6 (5 to 30), without the * 10 that the silence, 58 and 57
					// outcomes below use (50 to 300).
					creature.getEffects().addStatusEffect(44,
						Dice.roll("5D6"), 5, creature.getID());
				}
				else if (creature == Singletons.player)
					Singletons.combatLog.println("But apparently the spell just fizzles.");

				break;
			case 3:
				// Silence immunity also fizzles. Silence is the same effect 65 that the crippling
				// wand can inflict.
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

				// Adjusting by the negative of the current energy leaves exactly 0; for example, 7
				// energy gives adjustEnergy(-7).
				creature.adjustEnergy(-creature.getEnergy());

				break;
			case 5:
				if (creature == Singletons.player)
					Singletons.combatLog.println("You suddenly see things from a new perspective.");

				// Effect 58 is the one the levitation scroll adds, and this outcome has no
				// immunity check.
				creature.getEffects().addStatusEffect(58,
					Dice.roll("5D6") * 10, 5, creature.getID());

				break;
			case 6:
				if (creature == Singletons.player)
					Singletons.combatLog.println("You suddenly see through yourself.");

				// Effect 57 is the one the invisibility scroll adds and the detection scroll
				// strips from invisible creatures.
				creature.getEffects().addStatusEffect(57,
					Dice.roll("5D6") * 10, 5, creature.getID());
				// The redraw comes after effect 57 is added, so the new image is built with the
				// effect already present.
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
		// The orb handlers pass the creature being hit as attacker, and the result is the share of
		// damage sent back to the caster. Only the amulet named by Amulets.getName(65536)
		// reflects. A D6 of 6 reflects all the given damage, a 5 reflects half rounded down (7
		// becomes 3), and 1 to 4 reflect nothing.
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

			// Callers take the returned amount out of the post-resistance damage before the target
			// is hurt, so the target loses exactly what is reflected.
			if (highReflect == true)
				return damage;
			else if (lowReflect == true)
				return damage / 2;
		}

		return 0;
	}

	/**
	 * Removes at most one disease, the first one findDiseaseEffect returns, from the creature on
	 * (x, y). The trial is 2D6 + powerLevel >= 7 + the disease's power level, so power 2 against a
	 * level-3 disease needs a roll of 8 or more. Empty tiles and creatures without a disease both
	 * end in the no-effect message.
	 */
	private static void handleCureDisease(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				// The hit line comes first, so the log reads hit, then lost-effect or no-effect.
				printSpellHits(caster, target, 1, ability);

				Effects targetEffects = target.getEffects();
				Effect disease = targetEffects.findDiseaseEffect();

				if (disease != null)
				{
					// Spell trial to cure disease always succeeds on AUTO_ITEM_CAST.
					if ((ability == AUTO_ITEM_CAST) ||
						(Dice.roll("2D6") + powerLevel >= 7 + disease.getPowerLevel()))
					{
						// The message is printed while the effect is still attached, before
						// removeEffect is called.
						printCreatureHasLostEffect(caster, target, disease);
						targetEffects.removeEffect(disease);

						// Returning here skips the shared no-effect message below, which covers
						// both the no-disease case and the failed-roll case.
						return;
					}
				}

				printSpellHasNoEffect(caster, target, 1);
			}
			else
			{
				// An empty tile still reports a hit on whatever the tile shows, followed by no
				// effect.
				printSpellHits(area, caster, 1,
					ability, x, y);
				printSpellHasNoEffect(area, caster, 1, x, y);
			}
		}
	}

	/**
	 * Same scheme as handleCureDisease, for the first poison effect found: power 0 against a
	 * level-1 poison needs a 2D6 of 8 or more.
	 */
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
				// Only one poison is removed per cast, so a creature with several poisons needs
				// several casts.
				Effect poison = targetEffects.findPoisonEffect();

				if (poison != null)
				{
					// Spell trial to cure poison always succeeds on AUTO_ITEM_CAST.
					if ((ability == AUTO_ITEM_CAST) ||
						(Dice.roll("2D6") + powerLevel >= 7 + poison.getPowerLevel()))
					{
						printCreatureHasLostEffect(caster, target, poison);
						targetEffects.removeEffect(poison);

						// The early return keeps the no-effect line out of the log after a
						// successful cure.
						return;
					}
				}

				printSpellHasNoEffect(caster, target, 2);
			}
			else
			{
				// Cure poison has no tile effect, so the tile path only logs the hit and no
				// effect.
				printSpellHits(area, caster, 2,
					ability, x, y);
				printSpellHasNoEffect(area, caster, 2, x, y);
			}
		}
	}

	/**
	 * On a creature, strips the first magic effect on 2D6 + power >= 7 + that effect's level. On
	 * an empty tile, destroys a dispellable tile on 2D6 + power >= 10. Only one magic effect goes
	 * per cast, unlike the dispel scroll, which loops until none are left.
	 */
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
				// Removes one effect per cast; findMagicEffect decides which one.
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

				// The tile trial uses a flat target of 10 with no per-tile level, so power 3 needs
				// a 2D6 of 7 or more.
				Tile tile = area.getTile(x, y);

				// Spell trial to dispel magic on tiles always succeeds on AUTO_ITEM_CAST.
				if ((tile != null) && (tile.isDispellable() == true))
				{
					if ((ability == AUTO_ITEM_CAST) ||
						(Dice.roll("2D6") + powerLevel >= 10))
					{
						printTileIsDestroyedBy(caster, tile, 4);
						// The caster gains the tile's break experience whether or not the caster
						// is the player.
						caster.gainExperience(tile.getBreakExperience());
						area.removeTile(tile);

						return;
					}
				}

				// Reached when the tile is missing, is not dispellable, or survives the roll.
				printSpellHasNoEffect(area, caster, 4, x, y);
			}
		}
	}

	/**
	 * Item trials run in order. A dispellable item is destroyed on 2D6 + power >= 10; otherwise a
	 * blessed item is unblessed on >= 8. A dispellable item that survives its roll falls through
	 * to the blessing trial, so it can still lose its blessing in the same cast. Rolls are made
	 * only for items that have the matching property.
	 */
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
				// A false return means the caster does not hold the item. The item then survives,
				// and only a debug line at level 3 is written, with no log text for the player.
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
				// Unblessing also marks the item identified.
				item.setBlessed(false);
				item.setIdentified(true);

				printItemIsNoLongerBlessed(caster, item);
			}
			else
				printSpellHasNoEffect(caster, item, 4);
		}
	}

	/**
	 * Adds magic effect 1 to the creature on the tile for (D6 + power) * 10; power 2 with a roll
	 * of 4 gives 60. A false return from addMagicEffect is logged as a refresh rather than a gain.
	 */
	private static void handleDivineGrace(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 8, ability);

				// The power level is stored with the effect, and the caster's id is its source.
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
				// Buffs have no tile effect, so an empty tile reports the hit and no effect.
				printSpellHits(area, caster, 8, ability, x, y);
				printSpellHasNoEffect(area, caster, 8, x, y);
			}
		}
	}

	/**
	 * Same scheme as divine grace, with effect 2. A blessed divine shield amulet grants this
	 * effect too, at a fixed power of 5.
	 */
	private static void handleDivineMight(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 16, ability);

				// Duration is (D6 + power) * 10: power 0 gives 10 to 60, and power 3 gives 40 to
				// 90.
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

	/**
	 * Same scheme, with effect 3. spellToHitCheck looks for this effect to halve the spell
	 * difficulty of casters who know talent 65536.
	 */
	private static void handleDivineReach(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			Creature target = area.getCreature(x, y);

			if (target != null)
			{
				printSpellHits(caster, target, 32, ability);

				// A caster may target itself. When the caster is the player,
				// printCreatureHasGainedEffect then reports it in the second person.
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

	/**
	 * Heals the creature on the tile by getHealValue on a D6 base, then may remove one damage
	 * effect on 2D6 + power >= 7 + that effect's level. Undead get no healing, only the no-effect
	 * message. A successful heal prints just the hit line; neither the amount nor the removed
	 * effect is logged.
	 */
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

					// The heal is a positive adjustment with no source id. getHealValue gives 0
					// for an illusion caster, so such a touch heals nothing.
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
					// Undead still get the hit line before the no-effect line.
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

	/**
	 * Heals every non-undead creature in the 3x3 block centred on (x, y), including the caster if
	 * it stands there; each gets its own getHealValue roll on a D3 base. The hit line names only
	 * the creature or tile at the centre. No effect is reported only when nobody in the block was
	 * healed.
	 */
	private static void handleHealingWave(Area area, Creature caster,
										  int powerLevel, int ability, int x, int y)
	{
		if ((area != null) && (caster != null))
		{
			boolean healedSomeone = false;
			// The centre creature is fetched once, for the hit line and for choosing which
			// no-effect message to print.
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

					// Undead in the block are passed over without any message of their own.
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

	/**
	 * Adds magic effect 5 for D6 + power, not multiplied by 10 like most buffs; power 3 with a
	 * roll of 2 gives 5. Undead get no effect.
	 */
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

	/**
	 * Default entry: logs the hit and honours the target's level modifier.
	 */
	private static void handleTurnUndead(Area area, Creature caster,
										 int powerLevel, int ability, int x, int y)
	{
		handleTurnUndead(area, caster, powerLevel, ability, x, y, true, false);
	}

	/**
	 * Keeps the level modifier but lets the caller choose whether the hit line is logged.
	 */
	private static void handleTurnUndead(Area area, Creature caster,
										 int powerLevel, int ability, int x, int y, boolean addToLog)
	{
		handleTurnUndead(area, caster, powerLevel, ability, x, y, addToLog, false);
	}

	/**
	 * Deals getOrbDamage to an undead target, then tries an instant kill on 2D6 + power >= 10 +
	 * its level modifier; power 2 against modifier 1 needs a roll of 9. The flags let the scroll
	 * handlers skip the hit line and ignore the modifier. Non-undead targets and empty tiles get
	 * the no-effect message, which is printed even when addToLog is false.
	 */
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

					// Damage ignores resistances and is credited to the caster. An illusion caster
					// deals 0 through getOrbDamage but still gets the instant-death trial.
					target.adjustHealth(-getOrbDamage(caster, powerLevel), caster.getID());

					// If the damage kills the player, the instant-death trial is skipped and the
					// damage cause stays. A non-player at 0 health still goes through the trial.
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
							// The instant-death cause overwrites any earlier one and is set before
							// killInstantly runs.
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

    /**
     * Adds magic effect 6 for (D6 + power) * 10. While the caster has it, getOrbDamage adds an
     * extra D6 to every orb it casts, the same bonus the amplified flag gives wands.
     */
    private static void handleAmplifyMagic(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 1024, castType);
            if (target.getEffects().addMagicEffect(6, (Dice.roll("D6") + powerLevel) * 10, powerLevel, creature.getID())) {
                printCreatureHasGainedEffect(creature, target, 1024);
            } else {
                printEffectHasRefreshed(creature, target, 1024);
            }
        } else {
            printSpellHits(area, creature, 1024, castType, targetX, targetY);
            printSpellHasNoEffect(area, creature, 1024, targetX, targetY);
        }
    }

    /**
     * Default entry for the spell; prints the hit line.
     */
    private static void handleElectricOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        handleElectricOrb(area, creature, powerLevel, castType, targetX, targetY, true);
    }

    /**
     * Shock orb shared by the spell and by the shocking and tempest wands. It reads the
     * enlargement once, then hits the square of half-width enlargeLevel around the target: 1x1
     * normally, 3x3 when enlarged. Each creature takes getOrbDamage minus shock resistance, part
     * of which may be reflected back to the caster, and may be shocked. Each empty square may have
     * a shockable tile broken.
     */
    private static void handleElectricOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY, boolean showHitMessage) {
        if (area == null || creature == null) {
            return;
        }

        // Called once, before the loop, because it can remove the caster's effect 7; a second call
        // would then return 0 and shrink the rest of the blast.
        int enlargeLevel = removeEnlargeOrb(creature);
        if (showHitMessage) {
            Creature target = area.getCreature(targetX, targetY);
            if (target != null) {
                printSpellHits(creature, target, 2048, castType);
            } else {
                printSpellHits(area, creature, 2048, castType, targetX, targetY);
            }
        }

        for (int y = targetY - enlargeLevel; y <= targetY + enlargeLevel; y++) {
            for (int x = targetX - enlargeLevel; x <= targetX + enlargeLevel; x++) {
                Creature target = area.getCreature(x, y);
                if (target != null) {
                    // Every creature gets its own damage roll. Power 2 with no talent, amplify or
                    // power enchant gives D6 + 2, so 3 to 8.
                    int damage = getOrbDamage(creature, powerLevel);
                    // Only the centre of an enlarged blast gets another D6 + power; a roll of 3 at
                    // power 2 adds 5.
                    if (enlargeLevel > 0 && x == targetX && y == targetY) {
                        damage += Dice.roll("D6") + powerLevel;
                    }

                    // penetration holds the target's modified shock resistance. It lowers the
                    // damage here and raises the effect trial below by the same amount.
                    int penetration = target.getModifiedShockResistance(castType == 3);
                    // 6 damage against resistance 2 leaves 4. Resistance at or above the damage
                    // means no damage, no reflection and no effect trial.
                    int modifiedDamage = damage - penetration;
                    if (modifiedDamage > 0) {
                        // The reflecting amulet of the creature being hit may send part of the
                        // post-resistance damage back.
                        int reflectedDamage = getReflectedDamage(target, modifiedDamage);
                        if (reflectedDamage > 0) {
                            // Reflected damage is credited to the caster's own id, and the target
                            // then takes only the rest: 4 damage with a half reflect of 2 leaves
                            // 2.
                            creature.adjustHealth(-reflectedDamage, creature.getID());
                            if (creature.getHealth() <= 0 && creature == Singletons.player) {
                                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, creature, "shock", "electric orb"));
                            }
                            modifiedDamage -= reflectedDamage;
                        }

                        // The amount can be 0 after a full reflect, in which case the adjustment
                        // changes nothing.
                        target.adjustHealth(-modifiedDamage, creature.getID());
                        // Only a killed player skips the trial. Other creatures still roll it even
                        // at 0 health, and applyShockedEffect then checks isDead itself.
                        if (target.getHealth() <= 0 && target == Singletons.player) {
                            Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "shock", "electric orb"));
                        } else if (castType == 3 || Dice.roll("2D6") + powerLevel >= 10 + penetration || target.isVulnerableToShock()) {
                            // After a full reflect only the caster is shocked; for example, 4
                            // damage reflected in full leaves 0 for the target.
                            if (modifiedDamage > 0) {
                                applyShockedEffect(creature, target, powerLevel);
                            }

                            if (reflectedDamage > 0) {
                                // The shock from reflection lands on the caster with the caster's
                                // own power level, not the reflected amount.
                                applyShockedEffect(creature, creature, powerLevel);
                            }
                        }
                    }
                } else {
                    Tile tile = area.getTile(x, y);
                    if (tile != null && tile.isShockable()) {
                        // Tiles are only tried on squares without a creature, so a creature
                        // shields the tile it stands on.
                        int breakableRank = 10;
                        if (enlargeLevel > 0) {
                            breakableRank = 8;
                        }

                        // Rolled once per square: 2D6 + power >= 10, or >= 8 when enlarged, or no
                        // roll at all for cast type 3.
                        if (castType == 3 || Dice.roll("2D6") + powerLevel >= breakableRank) {
                            // Only the centre tile gets a log line. Outer tiles of an enlarged
                            // blast break silently but still give experience.
                            if (x == targetX && y == targetY) {
                                printTileIsDestroyedBy(creature, tile, 2048);
                            }

                            creature.gainExperience(tile.getBreakExperience());
                            area.removeTile(tile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds magic effect 7 for 2D6 + power, not multiplied by 10. The target's next orb spell
     * consumes it through removeEnlargeOrb and becomes a 3x3 blast, unless the amplified flag is
     * set at that moment.
     */
    private static void handleEnlargeOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 4096, castType);
            if (target.getEffects().addMagicEffect(7, Dice.roll("2D6") + powerLevel, powerLevel, creature.getID())) {
                printCreatureHasGainedEffect(creature, target, 4096);
            } else {
                printEffectHasRefreshed(creature, target, 4096);
            }
        } else {
            printSpellHits(area, creature, 4096, castType, targetX, targetY);
            printSpellHasNoEffect(area, creature, 4096, targetX, targetY);
        }
    }

    /**
     * Default entry for the spell; prints the hit line.
     */
    private static void handleFlamingOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        handleFlamingOrb(area, creature, powerLevel, castType, targetX, targetY, true);
    }

    /**
     * Fire version of handleElectricOrb, shared by the spell and by the burning and inferno wands.
     * It uses the same enlargement, reflection and tile rules, with fire resistance, burnable
     * tiles and the on-fire effect.
     */
    private static void handleFlamingOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY, boolean showHitMessage) {
        if (area == null || creature == null) {
            return;
        }

        // Read once before the loop, as in the shock orb, because it may consume the caster's
        // effect 7.
        int enlargeLevel = removeEnlargeOrb(creature);
        if (showHitMessage) {
            Creature target = area.getCreature(targetX, targetY);
            if (target != null) {
                printSpellHits(creature, target, 8192, castType);
            } else {
                printSpellHits(area, creature, 8192, castType, targetX, targetY);
            }
        }

        for (int y = targetY - enlargeLevel; y <= targetY + enlargeLevel; y++) {
            for (int x = targetX - enlargeLevel; x <= targetX + enlargeLevel; x++) {
                Creature target = area.getCreature(x, y);
                if (target != null) {
                    int damage = getOrbDamage(creature, powerLevel);
                    if (enlargeLevel > 0 && x == targetX && y == targetY) {
                        damage += Dice.roll("D6") + powerLevel;
                    }

                    // Fire resistance both lowers the damage and raises the on-fire trial target.
                    // With resistance 1 at power 2, a 2D6 of 9 or more is needed unless the target
                    // is vulnerable or the cast type is 3.
                    int penetration = target.getModifiedFireResistance(castType == 3);
                    int modifiedDamage = damage - penetration;
                    if (modifiedDamage > 0) {
                        int reflectedDamage = getReflectedDamage(target, modifiedDamage);
                        if (reflectedDamage > 0) {
                            creature.adjustHealth(-reflectedDamage, creature.getID());
                            if (creature.getHealth() <= 0 && creature == Singletons.player) {
                                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, creature, "fire", "flaming orb"));
                            }

                            modifiedDamage -= reflectedDamage;
                        }

                        // The target takes what is left after reflection.
                        target.adjustHealth(-modifiedDamage, creature.getID());
                        if (target.getHealth() <= 0 && target == Singletons.player) {
                            Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "fire", "flaming orb"));
                        } else if (castType == 3 || Dice.roll("2D6") + powerLevel >= 10 + penetration || target.isVulnerableToFire()) {
                            if (modifiedDamage > 0) {
                                // On fire lasts D6 + power and carries the caster's power level.
                                applyOnFireEffect(creature, target, powerLevel);
                            }

                            if (reflectedDamage > 0) {
                                // A reflected hit can also set the caster on fire.
                                applyOnFireEffect(creature, creature, powerLevel);
                            }
                        }
                    }
                } else {
                    Tile tile = area.getTile(x, y);
                    if (tile != null && tile.isBurnable()) {
                        // Burnable tiles break on 10, or on 8 inside an enlarged blast.
                        int burnableRank = 10;
                        if (enlargeLevel > 0) {
                            burnableRank = 8;
                        }

                        if (castType == 3 || Dice.roll("2D6") + powerLevel >= burnableRank) {
                            // As with the other orbs, outer tiles break without log text.
                            if (x == targetX && y == targetY) {
                                printTileIsDestroyedBy(creature, tile, 8192);
                            }

                            creature.gainExperience(tile.getBreakExperience());
                            area.removeTile(tile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Default entry for the spell; prints the hit line.
     */
    private static void handleFrozenOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        handleFrozenOrb(area, creature, powerLevel, castType, targetX, targetY, true);
    }

    /**
     * Frost version of the orb, shared by the spell and by the blizzard and chilling wands. Beyond
     * the shared orb rules, it records frost damage on drakes and can set a challenge when the
     * player freezes a drake to death. Unlike the fire and shock orbs, it makes no chilled trial
     * for any creature left at 0 health or less.
     */
    private static void handleFrozenOrb(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY, boolean showHitMessage) {
        if (area == null || creature == null) {
            return;
        }

        // As in the other orbs, the enlargement is read once before the loop.
        int enlargeLevel = removeEnlargeOrb(creature);
        if (showHitMessage) {
            Creature target = area.getCreature(targetX, targetY);
            if (target != null) {
                printSpellHits(creature, target, 16384, castType);
            } else {
                printSpellHits(area, creature, 16384, castType, targetX, targetY);
            }
        }

        for (int y = targetY - enlargeLevel; y <= targetY + enlargeLevel; y++) {
            for (int x = targetX - enlargeLevel; x <= targetX + enlargeLevel; x++) {
                Creature target = area.getCreature(x, y);
                if (target != null) {
                    int damage = getOrbDamage(creature, powerLevel);
                    if (enlargeLevel > 0 && x == targetX && y == targetY) {
                        damage += Dice.roll("D6") + powerLevel;
                    }

                    // Frost resistance acts both as a damage reduction and as a penalty to the
                    // chilled trial.
                    int penetration = target.getModifiedFrostResistance(castType == 3);
                    int modifiedDamage = damage - penetration;
                    if (modifiedDamage > 0) {
                        int reflectedDamage = getReflectedDamage(target, modifiedDamage);
                        if (reflectedDamage > 0) {
                            creature.adjustHealth(-reflectedDamage, creature.getID());
                            if (creature.getHealth() <= 0 && creature == Singletons.player) {
                                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, creature, "frost", "frozen orb"));
                            }

                            modifiedDamage -= reflectedDamage;
                        }

                        // Frost damage on drakes is recorded before health is lowered, so
                        // isFrozenToDeath can already see it when the kill is checked below.
                        if (target instanceof Monster && ((Monster)target).isDrake()) {
                            ((Monster)target).addFrostDamage(modifiedDamage);
                        }

                        target.adjustHealth(-modifiedDamage, creature.getID());
                        // Any target at 0 health enters this branch, so dead non-players skip the
                        // chilled trial.
                        if (target.getHealth() <= 0) {
                            if (target == Singletons.player) {
                                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "frost", "frozen orb"));
                            } else if (creature == Singletons.player && target instanceof Monster && ((Monster)target).isDrake() && ((Monster)target).isFrozenToDeath()) {
                                // Challenge 67108864 needs the player as caster and a drake whose
                                // isFrozenToDeath is true.
                                Singletons.keyConfig.setChallenge(67108864, true);
                            }
                        } else if (castType == 3 || Dice.roll("2D6") + powerLevel >= 10 + penetration || target.isVulnerableToFrost()) {
                            if (modifiedDamage > 0) {
                                // Chilled lasts D6 + power, through applyChilledEffect.
                                applyChilledEffect(creature, target, powerLevel);
                            }

                            if (reflectedDamage > 0) {
                                applyChilledEffect(creature, creature, powerLevel);
                            }
                        }
                    }
                } else {
                    Tile tile = area.getTile(x, y);
                    if (tile != null && tile.isFreezable()) {
                        // Freezable tiles break on 10, or on 8 inside an enlarged blast.
                        int freezableRank = 10;
                        if (enlargeLevel > 0) {
                            freezableRank = 8;
                        }

                        if (castType == 3 || Dice.roll("2D6") + powerLevel >= freezableRank) {
                            if (x == targetX && y == targetY) {
                                printTileIsDestroyedBy(creature, tile, 16384);
                            }

                            creature.gainExperience(tile.getBreakExperience());
                            area.removeTile(tile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds magic effect 8 for (D6 + power) * 10. The light scroll and a blessed polymorph scroll
     * add the same effect.
     */
    private static void handleIllumination(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 32768, castType);
            if (target.getEffects().addMagicEffect(8, (Dice.roll("D6") + powerLevel) * 10, powerLevel, creature.getID())) {
                printCreatureHasGainedEffect(creature, target, 32768);
            } else {
                printEffectHasRefreshed(creature, target, 32768);
            }
        } else {
            printSpellHits(area, creature, 32768, castType, targetX, targetY);
            printSpellHasNoEffect(area, creature, 32768, targetX, targetY);
        }
    }

    /**
     * Adds magic effect 9 for (D6 + power) * 10. A blessed invisibility scroll adds the same
     * effect to its target.
     */
    private static void handleMageArmour(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 65536, castType);
            if (target.getEffects().addMagicEffect(9, (Dice.roll("D6") + powerLevel) * 10, powerLevel, creature.getID())) {
                printCreatureHasGainedEffect(creature, target, 65536);
            } else {
                printEffectHasRefreshed(creature, target, 65536);
            }
        } else {
            printSpellHits(area, creature, 65536, castType, targetX, targetY);
            printSpellHasNoEffect(area, creature, 65536, targetX, targetY);
        }
    }

    /**
     * Creates an Illusion copy of the caster on an empty, passable tile; occupied or blocked tiles
     * get no effect. The illusion copies the caster's friends and enemies and becomes the caster's
     * friend before it is placed. handleTileEntry then runs on its square.
     */
    private static void handleMirrorImage(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target == null) {
            // Passability is checked only after the tile is found to hold no creature.
            if (area.isPassable(targetX, targetY)) {
                printSpellHits(area, creature, 131072, castType, targetX, targetY);
                Illusion illusion = new Illusion(creature);
                if (creature == Singletons.player) {
                    // Only the player's illusions are set non-hostile; other casters' illusions
                    // keep whatever the Illusion constructor sets.
                    illusion.setHostile(false);
                }

                // Extra health needs power above 0. A roll of powerD3 adds roll - 1, so power 2
                // rolling 5 adds 4. A roll of 1 adds nothing, and a roll at or above max health
                // adds the full max health.
                if (powerLevel > 0) {
                    int health = Dice.roll(powerLevel + "D3");
                    if (health > 1) {
                        if (health < illusion.getMaxHealth()) {
                            illusion.adjustHealth(health - 1, null);
                        } else {
                            illusion.adjustHealth(illusion.getMaxHealth(), null);
                        }
                    }
                }

                // Effect 10 carries the illusion's lifetime, (D6 + power) * 10.
                illusion.getEffects().addMagicEffect(10, (Dice.roll("D6") + powerLevel) * 10, powerLevel, creature.getID());
                // Relations are copied, and the caster befriends the illusion, before the illusion
                // is added to the area.
                creature.copyFriendsToFriend(area, illusion);
                creature.copyEnemiesToFriend(area, illusion);
                creature.addFriend(illusion);
                area.addCreature(illusion, targetX, targetY);
                // Tile entry runs after placement, so a trap or trigger under the new illusion
                // reacts to it.
                Actions.handleTileEntry(area, illusion, targetX, targetY);
            } else {
                printSpellHits(area, creature, 131072, castType, targetX, targetY);
                printSpellHasNoEffect(area, creature, 131072, targetX, targetY);
            }
        } else {
            printSpellHits(creature, target, 131072, castType);
            printSpellHasNoEffect(creature, target, 131072);
        }
    }

    /**
     * Creature path: removes the first curse effect on 2D6 + power >= 7 + its level, one per cast,
     * unlike the blessing scroll, which removes all of them. Tile path: destroys a decursable tile
     * on 2D6 + power >= 10. Cast type 3 skips both rolls.
     */
    private static void handleRemoveCurse(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target != null) {
            printSpellHits(creature, target, 262144, castType);
            Effects effects = target.getEffects();
            Effect effect = effects.findCurseEffect();
            if (effect != null) {
                // Power 1 against a level-2 curse needs a 2D6 of 8 or more.
                if (castType == 3 || Dice.roll("2D6") + powerLevel >= 7 + effect.getPowerLevel()) {
                    printCreatureHasLostEffect(creature, target, effect);
                    effects.removeEffect(effect);
                    return;
                }
            }

            printSpellHasNoEffect(creature, target, 262144);
        } else {
            printSpellHits(area, creature, 262144, castType, targetX, targetY);
            Tile tile = area.getTile(targetX, targetY);
            // All three conditions short-circuit, so no dice are rolled for a missing or
            // non-decursable tile.
            if (tile != null && tile.isDecursable() && (castType == 3 || Dice.roll("2D6") + powerLevel >= 10)) {
                printTileIsDestroyedBy(creature, tile, 262144);
                creature.gainExperience(tile.getBreakExperience());
                area.removeTile(tile);
            } else {
                printSpellHasNoEffect(area, creature, 262144, targetX, targetY);
            }
        }
    }

    /**
     * Item path: a decursable item is destroyed on 2D6 + power >= 10; otherwise a cursed item is
     * uncursed and identified on >= 8. A decursable item that survives its roll falls into the
     * else branch and can still be uncursed in the same cast.
     */
    private static void handleRemoveCurse(Creature creature, Item item, int powerLevel, int castType) {
        if (creature == null || item == null) {
            return;
        }

        if (item.isDecursable() && (castType == 3 || Dice.roll("2D6") + powerLevel >= 10)) {
            // If the caster does not hold the item, nothing changes and only a level-3 debug line
            // is written.
            if (creature.removeItem(item)) {
                printItemIsDestroyedBy(creature, item, 262144);
                return;
            }

            Debugger.println("Magic.handleRemoveCurse failed to remove " + item + " from " + creature, 3);
        } else {
            if (item.isCursed() && (castType == 3 || Dice.roll("2D6") + powerLevel >= 8)) {
                // Uncursing also identifies the item.
                item.setCursed(false);
                item.setIdentified(true);
                printItemIsNoLongerCursed(creature, item);
                return;
            }

            printSpellHasNoEffect(creature, item, 262144);
        }
    }

    /**
     * Uses a tile from a distance when no creature stands on the target. The tile must be a Usable
     * and either be visible or have an image index other than -1. A use difficulty of 16 stops the
     * spell, and plain lootables are rejected. Otherwise the first match applies: triggers fire,
     * trapped tiles are disarmed, locked tiles are unlocked, and anything else has its closed
     * state toggled.
     */
    private static void handleTelekinesis(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        if (area == null || creature == null) {
            return;
        }

        Creature target = area.getCreature(targetX, targetY);
        if (target == null) {
            Tile tile = area.getTile(targetX, targetY);
            if (tile != null && (tile.isVisible() || tile.getImageIndex() != -1) && (tile instanceof Usable)) {
                printSpellHits(area, creature, 524288, castType, targetX, targetY);
                Usable usable = (Usable)tile;
                // A use difficulty of exactly 16 stops here; the player sees the tile's own
                // failure text and nothing else happens.
                if (usable.getUseDifficulty(creature) == 16) {
                    if (creature == Singletons.player) {
                        Singletons.combatLog.println(usable.onUseFailure());
                    }
                } else if (!tile.isLocked() && !tile.isTrapped() && tile instanceof Lootable) {
                    // Unlocked, untrapped lootable tiles are left alone, so the spell gives no
                    // loot.
                    printSpellHasNoEffect(area, creature, 524288, targetX, targetY);
                } else {
                    // Traps print no success text; other usables print their onUseSuccess text
                    // first.
                    if (creature == Singletons.player && !(tile instanceof Trap)) {
                        Singletons.combatLog.println(usable.onUseSuccess());
                    }

                    // Locked or trapped triggerables go to the branches below instead, where they
                    // can be disarmed or unlocked.
                    if (tile instanceof Triggerable && !tile.isLocked() && !tile.isTrapped()) {
                        Triggerable triggerable = (Triggerable)tile;
                        int triggerAction = triggerable.getTriggerAction();
                        // Bit 0x4000 destroys the tile. Disarm experience is given only for a
                        // triggerable tile that has not fired yet, and then the tile is removed
                        // with an explosion animation.
                        if ((triggerAction & 0x4000) > 0) {
                            if (tile.isTriggerable() && !tile.isTriggered()) {
                                creature.gainExperience(tile.getDisarmExperience());
                            }

                            area.removeTile(tile);
                            Singletons.gameAnimation.showTileExplosion(targetX, targetY, tile.getImageIndex());
                        }

                        // The remaining actions run only while the tile is untriggerable or not
                        // yet triggered. The tile is marked triggered afterwards, so a triggerable
                        // tile fires once.
                        if (!tile.isTriggerable() || !tile.isTriggered()) {
                            if ((triggerAction & 0x20000) > 0) {
                                // The boulder drops on the tile's own position, which is the
                                // target square.
                                Boulder.dropBoulder(area, tile.getX(), tile.getY());
                            }

                            if ((triggerAction & 0x100000) > 0) {
                                Actions.handleAlarmTrigger(area, creature);
                            }

                            // Called with the caster as the one who set the trigger off, after the
                            // boulder and alarm bits are handled.
                            Actions.handleTriggerActions(area, creature, triggerable);
                            if (creature == Singletons.player && creature.getHealth() <= 0) {
                                // Challenge 128 is set when the player dies from a trigger set off
                                // by the player's own telekinesis.
                                Singletons.keyConfig.setChallenge(128, true);
                            }

                            tile.setTriggered(true);
                        }
                    } else if (!tile.isClosable() && !tile.isLocked()) {
                        // A trapped, unlocked, non-closable tile is removed whether or not the
                        // trap is found. Experience and the disarm line come only when
                        // Actions.canBeFound succeeds.
                        if (tile.isTrapable() && tile.isTrapped()) {
                            if (Actions.canBeFound(creature, tile)) {
                                if (creature == Singletons.player) {
                                    Singletons.combatLog.println("You disarm " + tile.getTheName(false) + ".");
                                }

                                creature.gainExperience(tile.getDisarmExperience());
                            }

                            area.removeTile(tile);
                            Singletons.gameAnimation.showTileExplosion(targetX, targetY, tile.getImageIndex());
                        }
                    } else if (tile.isLockable() && tile.isLocked()) {
                        // Unlocking does not open the tile; a second cast falls through to the
                        // toggle below.
                        creature.gainExperience(tile.getUnlockExperience());
                        tile.setLocked(false);
                    } else {
                        // Flips the closed state of any other usable tile.
                        tile.setClosed(!tile.isClosed());
                    }
                }
            } else {
                printSpellHits(area, creature, 524288, castType, targetX, targetY);
                printSpellHasNoEffect(area, creature, 524288, targetX, targetY);
            }
        } else {
            printSpellHits(creature, target, 524288, castType);
            printSpellHasNoEffect(creature, target, 524288);
        }
    }

    /**
     * Default entry: logs the hit and honours the level modifier.
     */
    private static void handleBanishDaemon(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY) {
        handleBanishDaemon(area, creature, powerLevel, castType, targetX, targetY, true, false);
    }

    /**
     * Lets the caller drop the hit line while keeping the level modifier.
     */
    private static void handleBanishDaemon(Area area, Creature creature, int powerLevel, int castType, int targetX, int targetY, boolean showCastMessage) {
        handleBanishDaemon(area, creature, powerLevel, castType, targetX, targetY, showCastMessage, false);
    }

	/**
	 * Daemon counterpart of handleTurnUndead, with the parameters under other names: spellSkill is
	 * the power level and intelligence is the cast type. getOrbDamage is dealt first, then an
	 * instant kill is tried on 2D6 + spellSkill >= 10 + the level modifier; skill 3 against
	 * modifier 2 needs a 9. The scroll handlers pass true for ignoreLevelModifier.
	 */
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
					
					// Orb damage is applied without resistance or reflection and is credited to
					// the caster.
					target.adjustHealth(-getOrbDamage(originator, spellSkill), originator.getID());
					
					// A killed player skips the instant-death trial, so the damage cause stays.
					if (target.getHealth() <= 0 && target == Singletons.player)
					{
						Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, target, "magic", "banish daemon"));
					}
					else
					{
						// For a target immune to instant death, the damage is the only effect.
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
								
								// The cause of death is set just before the kill, so it is in
								// place when the kill runs.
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
					
					// Non-daemons get the no-effect message even when the hit line was suppressed.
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

	/**
	 * Curses the creature on the tile. Only curse immunity stops the spell: a failed roll (2D6 +
	 * spellSkill < 7 + level modifier) still lands curse 14. On success, a caster without soul
	 * gems applies one random curse from 14 upward, and a caster with gems applies one curse per
	 * gem type carried. Gems are only checked here, never spent.
	 */
	private static void handleBestowCurse(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target != null)
			{
				// With skill 2 against modifier 1, a 2D6 of 5 or less fails, and the target still
				// gets curse 14 at full skill.
				if (target.isImmuneToCurse() || (intelligence != 3 && Dice.roll("2D6") + spellSkill < 7 + target.getLevelModifier()))
				{
					if (!target.isImmuneToCurse())
					{
						applyCurseEffect(originator, target, 14, spellSkill);
						
						// Here the hit line follows the curse, unlike most handlers, which print
						// it first.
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
					// Each contains call is a lookup by name; the ten flags decide which curses
					// are applied below.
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
						// Math.random() * Curses.ENTRIES truncated gives 0 to ENTRIES - 1, so the
						// curse type is 14 to 13 + ENTRIES.
						applyCurseEffect(originator, target, 14 + (int)(Math.random() * Curses.ENTRIES), spellSkill);
					}
					else
					{
						// Gems stack: a caster holding the Envy and Wrath gems applies curses 15
						// and 23, but not 14.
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
					
					// One hit line is printed however many curses were applied.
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

	/**
	 * Every curse lasts (D6 + skill) * 10. Curse 14 keeps the full skill as its power level, while
	 * the others get half rounded down, so skill 3 gives 1.
	 */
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
	
	/**
	 * Adds magic effect 11 for D6 + power, not multiplied by 10. With power 0 or less nothing is
	 * added, and only the no-effect message follows the hit.
	 */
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

	/**
	 * Adds magic effect 12 for (D6 + power) * 10 to any creature on the tile, the caster included.
	 */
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

	/**
	 * Default entry: logs the hit.
	 */
	private static void handleEnslaveDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		handleEnslaveDaemon(area, originator, spellSkill, intelligence, spellX, spellY, true);
	}

	/**
	 * Enslaves a daemon by adding magic effect 13 for (D6 + skill) * 10. It succeeds on 2D6 +
	 * skill >= 8 + level modifier, or always when intelligence is 3. handleSummonDaemon calls this
	 * with the log line off, right after placing a new creature.
	 */
	private static void handleEnslaveDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target != null)
			{
				// Non-daemons and failed rolls share the no-effect branch below.
				if (target.isDaemon() && (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 8 + target.getLevelModifier()))
				{
					if (displayTextLog)
					{
						printSpellHits(originator, target, 16777216, intelligence);
					}
					
					// The return value of addMagicEffect is not checked, so a refresh prints the
					// same affected line as a fresh enslavement.
					target.getEffects().addMagicEffect(13, (Dice.roll("D6") + spellSkill) * 10, spellSkill, originator.getID());
					
					printCreatureIsAffectedBy(originator, target, 16777216);

					// Challenge: the player's friends include a human, an undead, a beast and a monster
					if (originator == Singletons.player)
					{
						// Fewer than four friends cannot cover four classes, so the scan is
						// skipped.
						int friendCount = originator.getFriendCount();
						
						if (friendCount >= 4)
						{
							boolean hasHuman = false;
							boolean hasUndead = false;
							boolean hasBeast = false;
							boolean hasMonster = false;
							
							for (int i = 0; i < friendCount; i ++)
							{
								// Friends are stored by id and looked up through the area; ids it
								// cannot resolve give null and are skipped.
								Creature friend = area.getCreature(originator.getFriend(i));
								
								if (friend != null)
								{
									// Each friend counts toward only the first class that matches,
									// in the order Human, Undead, Beast, Monster.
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

	/**
	 * Moves the caster to the target tile when it is passable and holds no creature; no range is
	 * checked here. For the player the cursor is cleared before the move. Tile entry is handled at
	 * the new square.
	 */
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
				
					// The location is set before handleTileEntry, so traps there act on the
					// caster.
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
	
	/**
	 * Deals getSoulDamage, on a 2D6 base, to any creature on the tile, with no hit roll,
	 * resistance or reflection. The soul gem was already spent by the dispatcher. An empty tile
	 * gets no effect.
	 */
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

	/**
	 * Item version: an Enchantable item with a positive enchant cost is enchanted on 2D6 + skill
	 * >= 10, or always with intelligence 3. In every other case, including a failed roll, the soul
	 * damage turns on the caster.
	 */
	private static void handleReleaseSoul(Creature originator, Item item, int spellSkill, int intelligence)
	{
		if (originator != null && item != null)
		{
			if (item instanceof Enchantable && item.getEnchantCost() > 0 && (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 10))
			{
				// The two-argument enchantItem passes identified as false, so a failed enchant is
				// not retried and the item breaks.
				enchantItem(originator, item);
			}
			else
			{
				printSpellHasNoEffect(originator, item, 67108864);
				
				if (originator == Singletons.player)
				{
					Singletons.combatLog.println("The soul's magical energy hits you.");
				}
				
				// Backfire damage is rolled fresh, with the caster's own bonuses.
				originator.adjustHealth(-getSoulDamage(originator, spellSkill), originator.getID());
				
				if (originator.getHealth() <= 0 && originator == Singletons.player)
				{
					Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, originator, "magic", "release soul"));
				}
			}
		}
	}

	/**
	 * Default entry: logs the hit and summons a Daemon.
	 */
	private static void handleSummonDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		handleSummonDaemon(area, originator, spellSkill, intelligence, spellX, spellY, true, false);
	}
	
	/**
	 * Lets the caller drop the hit line; still summons a Daemon.
	 */
	private static void handleSummonDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog)
	{
		handleSummonDaemon(area, originator, spellSkill, intelligence, spellX, spellY, displayTextLog, false);
	}
	
	/**
	 * Summons onto an empty, passable tile on 2D6 + skill >= 8 + the caster's own level modifier,
	 * or always with intelligence 3. summonInfernal swaps the Daemon for a Monster named Infernal;
	 * the blessed summoning scroll uses it. The new creature's items are made static, its
	 * appearance is logged, it is placed, and handleEnslaveDaemon then tries to bind it to the
	 * caster.
	 */
	private static void handleSummonDaemon(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog, boolean summonInfernal)
	{
		if (area != null && originator != null)
		{
			Creature target = area.getCreature(spellX, spellY);
			
			if (target == null)
			{
				if (area.isPassable(spellX, spellY))
				{
					// The level modifier here belongs to the caster, since there is no target yet.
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
						
						// The appearance line is printed before the creature is placed.
						printConjureCreature(area, originator, (Creature)summoned);
						
						// Placed before enslaving, because handleEnslaveDaemon finds its target
						// through area.getCreature at the same tile.
						area.addCreature((Creature)summoned, spellX, spellY);
						
						// The summoned creature is enslaved right away, without logging the hit again
						if (intelligence == 3)
						{
							handleEnslaveDaemon(area, originator, spellSkill, 3, spellX, spellY, false);
						}
						else
						{
							// With cast type 1 the enslave roll is made separately, and it still
							// needs isDaemon to be true on the new creature. A failed roll leaves
							// the creature in place and unbound, and the no-effect line is printed
							// for the player.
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

	/**
	 * Default entry for the spell; prints the hit line.
	 */
	private static void handleVenomousOrb(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		handleVenomousOrb(area, originator, spellSkill, intelligence, spellX, spellY, true);
	}

	/**
	 * Poison version of the orb, shared by the spell and the pollution wand, with the same
	 * enlargement, reflection and tile rules as the other orbs. Here the damage variable itself is
	 * reduced by resistance and reflection, while the saved poisonResistance raises the poison
	 * trial.
	 */
	private static void handleVenomousOrb(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog)
	{
		if (area != null && originator != null)
		{
			// Read once before the loop, so the caster's effect 7 is consumed at most once.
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

						// Cast type 3 passes true, as in the other orbs.
						poisonResistance = target.getModifiedPoisonResistance(intelligence == 3);
						
						// damage now holds the post-resistance amount; 5 against resistance 2
						// leaves 3.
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
								
								// The target takes what remains after reflection, which can be 0.
								damage -= reflectedDamage;
							}
							
							target.adjustHealth(-damage, originator.getID());

							if (target.getHealth() <= 0 && target == Singletons.player)
							{
								Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(originator, target, "poison", "venomous orb"));
							}
							else
							{
								// Trial: 2D6 + skill >= 10 + poisonResistance, or cast type 3, or
								// vulnerability to poison.
								if (intelligence == 3 || Dice.roll("2D6") + spellSkill >= 10 + poisonResistance || target.isVulnerableToPoison())
								{
									if (damage > 0)
									{
										// applyPoisonEffect picks a random poison type each time
										// it is called.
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
							// Poisonable tiles break on 10, or on 8 inside an enlarged blast.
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
	
	/**
	 * Default entry for the spell; prints the hit line.
	 */
	private static void handleVirulentOrb(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY)
	{
		handleVirulentOrb(area, originator, spellSkill, intelligence, spellX, spellY, true);
	}

	/**
	 * Disease version of the orb, shared by the spell and the infection wand. It follows the
	 * venomous orb step for step, with disease resistance, infectable tiles and the disease
	 * effect.
	 */
	private static void handleVirulentOrb(Area area, Creature originator, int spellSkill, int intelligence, int spellX, int spellY, boolean displayTextLog)
	{
		if (area != null && originator != null)
		{
			// Read once before the loop, so the caster's effect 7 is consumed at most once.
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
						
						// damage is reduced in place by disease resistance.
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
										// applyDiseaseEffect picks a random disease type and
										// stores half the skill as its power.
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
							// Infectable tiles break on 10, or on 8 inside an enlarged blast.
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

	/**
	 * Casts an amulet's spell. The base cooldown is set first, so even a cursed amulet that
	 * miscasts goes on cooldown, but a cursed amulet never reaches handleAmuletBreak. Each handler
	 * below receives the last two arguments as the target's x and y.
	 */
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
				// Effects 1, 4, 32, 2048 and 4096 have handlers. Other codes only write a debug
				// line, and still reach the wear check.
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
				
				// The wear check follows every uncursed use, whatever the spell did.
				handleAmuletBreak(area, originator, amulet);
			}
		}
	}

	/**
	 * Casts an amulet's spell on an item: identify (8), enchant (16) or transmute (1048576). The
	 * cooldown is set before the cursed check, so a cursed amulet miscasts but still cools down.
	 * area may be null; the transmute handler and handleAmuletBreak then return without doing
	 * anything.
	 */
	public static void handleAmuletHitOnItem(Area area, Creature creature, Amulet amulet, Item item)
	{
		if (creature == null || amulet == null || item == null)
			return;
		amulet.setBaseCooldown();
		if (amulet.isCursed())
		{
			Magic.handleMiscast(creature);
			return;
		}
		final int EFFECT = amulet.getEffect();
		// For the player, the cast line is printed before the effect, using the amulet's spell
		// name.
		if (creature == Singletons.player)
			Singletons.combatLog.println("You cast " + Amulets.getSpellName(EFFECT).toLowerCase() + " on " + item.getPrefixedName(false) + ".");
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, creature.getX(), creature.getY());
		switch (EFFECT)
		{
			case 8:
				handleIdentifyItem(creature, amulet, item);
			break;
			case 16:
				handleEnchantItem(creature, amulet, item);
			break;
			case 1048576:
				handleTransmuteItem(area, creature, amulet, item);
			break;
			default:
				Debugger.println("Magic.handleAmuletHitOnItem is trying to handle " + amulet.getPrefixedName(false) + " even when it shouldn't!", 3);
			break;
		}
		// Wear is checked after every uncursed item cast, whatever the effect did.
		handleAmuletBreak(area, creature, amulet);
	}

	/**
	 * Wears the player's amulet down in three stages, at most one per use: a blessed amulet loses
	 * its blessing, an undamaged one becomes damaged, and a damaged one shatters. Each stage needs
	 * 2D6 minus the critical failure modifier to be 2 or less. That is 1 in 36 with modifier 0 and
	 * 3 in 36 with modifier 1. Other creatures' amulets never wear.
	 */
	private static void handleAmuletBreak(Area area, Creature creature, Amulet amulet)
	{
		if (area == null || creature == null || creature != Singletons.player || amulet == null)
			return;
		if (amulet.isBlessed())
		{
			if (Dice.roll("2D6") - creature.getCriticalFailureModifier() <= 2)
			{
				amulet.setBlessed(false);
				Singletons.combatLog.println(Amulets.getUpperCaseName(amulet.getEffect()) + " has lost its shine.");
				SoundDefines.playBreakItemSound(creature);
			}
			// A blessed amulet can only lose its blessing here, even when it is also damaged.
			return;
		}
		if (!amulet.isDamaged())
		{
			if (Dice.roll("2D6") - creature.getCriticalFailureModifier() <= 2)
			{
				amulet.setDamaged(true);
				Singletons.combatLog.println(Amulets.getUpperCaseName(amulet.getEffect()) + " is stained by the spell.");
				SoundDefines.playBreakItemSound(creature);
			}
			return;
		}
		if (Dice.roll("2D6") - creature.getCriticalFailureModifier() <= 2)
		{
			// The amulet leaves the equipment before the break event and the necromancy check run.
			creature.getEquipment().removeItem(amulet);
			Singletons.combatLog.println(Amulets.getUpperCaseName(amulet.getEffect()) + " shatters to pieces.");
			SoundDefines.playBreakItemSound(creature);
			if (creature == Singletons.player)
				creature.processCreatureEvent(new CreatureEvent(26, creature, 3));
			// Receives the shattered amulet after its removal.
			Actions.checkAmuletOfNecromancy(area, creature, amulet, null);
		}
	}

	/**
	 * Buffs the caster, not the target; x and y only place the animation. Each effect lasts 5D6 *
	 * 10 at power 5. A blessed amulet adds divine might (2) and divine grace (1) before divine
	 * shield (4). Challenge 64 is set when the player casts it at exactly 1 health.
	 */
	private static void handleDivineShield(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		// Checked before any effect is added.
		if (creature == Singletons.player && creature.getHealth() == 1)
			Singletons.player.setChallenge(64, true);
		if (amulet.isBlessed())
		{
			if (creature.getEffects().addMagicEffect(2, Dice.roll("5D6") * 10, 5, creature.getID()))
			{
				if (creature == Singletons.player)
					Singletons.combatLog.println("You have gained divine might.");
			}
			else
				if (creature == Singletons.player)
					Singletons.combatLog.println("Your divine might is refreshed.");
			if (creature.getEffects().addMagicEffect(1, Dice.roll("5D6") * 10, 5, creature.getID()))
			{
				if (creature == Singletons.player)
					Singletons.combatLog.println("You have gained divine grace.");
			}
			else
				if (creature == Singletons.player)
					Singletons.combatLog.println("Your divine grace is refreshed.");
		}
		// Divine shield, effect 4, is granted whether or not the amulet is blessed.
		if (creature.getEffects().addMagicEffect(4, Dice.roll("5D6") * 10, 5, creature.getID()))
		{
			if (creature == Singletons.player)
				Singletons.combatLog.println("You have gained divine shield.");
		}
		else
			if (creature == Singletons.player)
				Singletons.combatLog.println("Your divine shield is refreshed.");
	}

	/**
	 * Summons with power 5 and cast type 3, so both the summon and the enslaving skip their rolls.
	 * Occupied or impassable tiles get no effect. The summon's own hit line is turned off.
	 */
	private static void handleConjureDaemon(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		Creature target = area.getCreature(x, y);
		if (target == null)
		{
			// An impassable tile gets the amulet's no-effect message instead of the spell's.
			if (area.isPassable(x, y))
				Magic.handleSummonDaemon(area, creature, 5, 3, x, y, false);
			else
				Magic.printAmuletHasNoEffect(area, creature, amulet, x, y);
			return;
		}
		Magic.printAmuletHasNoEffect(creature, target, amulet);
	}

	/**
	 * Identifies an unidentified item and logs its name before and after; an already identified
	 * item gets no effect. A blessed amulet then adds one bonus: a blessed item is enchanted on a
	 * D6 of 5 or more, otherwise a cursed item is uncursed, otherwise a D6 of 6 blesses the item.
	 */
	private static void handleIdentifyItem(Creature creature, Amulet amulet, Item item)
	{
		if (item.isIdentified() == false)
		{
			// The name is captured before identifying, so the log can show both the old and the
			// new name.
			String theName = item.getTheName(false);
			Magic.identifyItem(creature, item);
			if (creature == Singletons.player)
				Singletons.combatLog.println("You have identified " + theName + " as " + item.getPrefixedName(false) + ".");
			if (amulet != null && amulet.isBlessed())
			{
				// A blessed item that misses the D6 >= 5 falls through to the cursed check and
				// then to the D6-of-6 blessing.
				if (item.isBlessed() && Dice.roll("D6") >= 5)
					Magic.handleEnchantItem(creature, amulet, item);
				else if (item.isCursed())
				{
					item.setCursed(false);
					Magic.printItemIsNoLongerCursed(creature, item);
				}
				else if (Dice.roll("D6") == 6)
				{
					Magic.printRadiatesDivineLight(creature, item);
					// Blessing also repairs damage and clears any curse.
					item.setDamaged(false);
					item.setCursed(false);
					item.setBlessed(true);
				}
			}
			return;
		}
		Magic.printAmuletHasNoEffect(creature, item, amulet);
	}

	/**
	 * A blessed amulet passes identified as true to enchantItem, which allows one retry before the
	 * item breaks.
	 */
	private static void handleEnchantItem(Creature creature, Amulet amulet, Item item)
	{
		if (creature == null || amulet == null || item == null)
			return;
		if (item instanceof Enchantable && item.getEnchantCost() > 0)
			Magic.enchantItem(creature, item, amulet.isBlessed());
		else
			Magic.printAmuletHasNoEffect(creature, item, amulet);
	}

	/**
	 * Elemental 3x3 blast around (x, y). For each creature, one getOrbDamage roll is taken three
	 * times, once per element, each reduced by that element's resistance, and the three parts are
	 * summed. Fire, frost and shock effects then roll separately. Empty squares may have a
	 * burnable, freezable or shockable tile broken.
	 */
	private static void handleElementalOrb(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		Creature target = area.getCreature(x, y);
		if (target != null)
			Magic.printAmuletHits(creature, target, amulet);
		else
			Magic.printAmuletHits(area, creature, amulet, x, y);
		for (int yy = y - 1; yy <= y + 1; yy++)
		{
			for (int xx = x - 1; xx <= x + 1; xx++)
			{
				target = area.getCreature(xx, yy);
				// The orb level comes from the caster's stamina modifier, clamped to 0..3; a
				// blessed amulet replaces it with 5.
				int orbLevel = (int)Math.ceil(creature.getStaminaModifier() / 2);
				if (orbLevel < 0)
					orbLevel = 0;
				if (orbLevel > 3)
					orbLevel = 3;
				if (amulet.isBlessed())
					orbLevel = 5;
				if (target != null)
				{
					int orbDamage = Magic.getOrbDamage(creature, orbLevel);
					// Parts can be negative: an orb of 6 against fire 8, frost 0 and shock 1 gives
					// -2 + 6 + 5 = 9 in total, so a high resistance also eats into the other
					// elements.
					int fireDamage = orbDamage - target.getModifiedFireResistance(false);
					int frostDamage = orbDamage - target.getModifiedFrostResistance(false);
					int shockDamage = orbDamage - target.getModifiedShockResistance(false);
					int totalDamage = fireDamage + frostDamage + shockDamage;
					// Nothing happens unless the sum is positive, and no reflection applies to
					// this orb.
					if (totalDamage > 0)
					{
						target.adjustHealth(-totalDamage, creature.getID());
						if (target.getHealth() <= 0 && target == Singletons.player)
							Singletons.player.setCauseOfDeath(Magic.getDamageSpellCauseOfDeath(creature, target, "elemental", "elemental orb"));
						int threshold = 10;
						if (amulet.isBlessed())
							threshold = 8;
						// Each element uses its own part as both bonus and power, against 10, or 8
						// when blessed; fire 3 at threshold 10 needs a 2D6 of 7.
						if (fireDamage > 0)
							if (Dice.roll("2D6") + fireDamage >= threshold || target.isVulnerableToFire())
								Magic.applyOnFireEffect(creature, target, fireDamage);
						if (frostDamage > 0)
							if (Dice.roll("2D6") + frostDamage >= threshold || target.isVulnerableToFrost())
								Magic.applyChilledEffect(creature, target, frostDamage);
						if (shockDamage > 0)
							if (Dice.roll("2D6") + shockDamage >= threshold || target.isVulnerableToShock())
								Magic.applyShockedEffect(creature, target, shockDamage);
					}
				}
				else
				{
					int difficulty = 8;
					if (amulet.isBlessed())
						difficulty = 6;
					Tile tile = area.getTile(xx, yy);
					// Java precedence groups each property with its own roll. A burnable tile
					// rolls first; if that roll fails, a freezable or shockable tile rolls again,
					// so a tile with several properties gets several chances against 8, or 6 when
					// blessed.
					if
					(
						tile != null
						&& (tile.isBurnable() && Dice.roll("2D6") >= difficulty
						|| tile.isFreezable() && Dice.roll("2D6") >= difficulty
						|| tile.isShockable() && Dice.roll("2D6") >= difficulty)
					)
					{
						// Only the centre tile gets a log line.
						if (xx == x && yy == y)
							Magic.printTileIsDestroyedBy(creature, tile, amulet);
						creature.gainExperience(tile.getBreakExperience());
						area.removeTile(tile);
					}
				}
			}
		}
	}

	/**
	 * Places an Illusion copy of the creature on (x, y) on a random adjacent square; huge
	 * creatures and empty tiles get no effect. The clone is healed by its full max health, joins
	 * the caster's side, and lasts 5D6 * 10 through effect 10 with no source id. A blessed amulet
	 * tries a second clone on another random adjacent square.
	 */
	private static void handleCloneCreature(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		Creature template = area.getCreature(x, y);
		if (template == null || template.isHuge())
		{
			Magic.printAmuletHasNoEffect(area, creature, amulet, x, y);
			return;
		}
		// No free adjacent square means no clone at all.
		Location location = area.getRandomAdjacentLocation(x, y);
		if (location == null)
		{
			Magic.printAmuletHasNoEffect(creature, template, amulet);
			return;
		}
		Illusion illusion = new Illusion(template);
		illusion.adjustHealth(illusion.getMaxHealth(), null);
		// The clone copies the caster's relations, not the template's, so it sides with the
		// caster.
		creature.copyFriendsToFriend(area, illusion);
		creature.copyEnemiesToFriend(area, illusion);
		creature.addFriend(illusion);;
		illusion.getEffects().addMagicEffect(10, Dice.roll("5D6") * 10, 5, null);
		area.addCreature(illusion, location.x, location.y);
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, location.x, location.y);
		Magic.printConjureCreature(area, creature, illusion);
		if (amulet.isBlessed() == false)
			return;
		// The second location is drawn fresh; if none is found, the second clone is skipped
		// without a message.
		location = area.getRandomAdjacentLocation(x, y);
		if (location != null)
		{
			illusion = new Illusion(template);
			illusion.adjustHealth(illusion.getMaxHealth(), null);
			creature.copyFriendsToFriend(area, illusion);
			creature.copyEnemiesToFriend(area, illusion);
			creature.addFriend(illusion);;
			illusion.getEffects().addMagicEffect(10, Dice.roll("5D6") * 10, 5, null);
			area.addCreature(illusion, location.x, location.y);
			Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, location.x, location.y);
			Magic.printConjureCreature(area, creature, illusion);
		}
	}

	/**
	 * Raises an Undead from a dead Human on a tile with no living creature. A living creature
	 * there, a dead non-Human, or no corpse all give no effect. The undead is set non-hostile when
	 * the player casts, joins the caster's side and takes the caster as its target. When the
	 * caster is Singletons.king, it gets no friends and no target.
	 */
	private static void handleAnimateDead(Area area, Creature creature, Amulet amulet, int x, int y)
	{
		if (area == null || creature == null || amulet == null)
			return;
		Singletons.gameAnimation.getParticleEffects().showAmuletEffect(amulet, x, y);
		Creature target = area.getCreature(x, y);
		if (target != null)
		{
			printAmuletHasNoEffect(creature, target, amulet);
			return;
		}
		// Reached only when no living creature stands on the tile.
		target = area.getDeadCreature(x, y);
		if (target != null)
		{
			if (target instanceof Human)
			{
				// The corpse is removed before the Undead built from it is placed on the same
				// square.
				area.removeCreature(target);
				Undead undead = new Undead((Human)target);
				if (creature == Singletons.player)
					undead.setHostile(false);
				Magic.printAnimateCreature(area, creature, target, undead);
				area.addCreature(undead, x, y);
				if (creature != Singletons.king)
				{
					creature.copyFriendsToFriend(area, undead);
					creature.copyEnemiesToFriend(area, undead);
					creature.addFriend(undead);;
					undead.setTarget(new Target(creature));
					Singletons.gameAnimation.clearCursor();
				}
				else
					undead.setTarget(null);
				// Items on the square are cleared after the raise.
				area.removeAllItems(x, y);
			}
			else
				Magic.printAmuletHasNoEffect(creature, target, amulet);
			return;
		}
		Magic.printAmuletHasNoEffect(area, creature, amulet, x, y);
	}

	/**
	 * Refuses dispellable, decursable and cursed items; anything else becomes gold, doubled when
	 * the amulet is blessed.
	 */
	private static void handleTransmuteItem(Area area, Creature creature, Amulet amulet, Item item)
	{
		if (area == null || creature == null || amulet == null || item == null)
			return;
		if (item.isDispellable() || item.isDecursable() || item.isCursed())
		{
			Magic.printAmuletHasNoEffect(creature, item, amulet);
			return;
		}
		Magic.transmuteItem(area, creature, item, amulet.isBlessed());
	}

	/**
	 * Dispatches a scroll whose effect targets a creature, a tile or the whole area; the item-only
	 * codes 512, 1024 and 65536 fall to the default branch here. For the player, a single-bit
	 * effect is marked known after the handler returns, whatever the handler did.
	 */
	public static void handleScrollHit(Area area, Creature creature, Scroll scroll, int x, int y)
	{
		if (area == null || creature == null || scroll == null)
			return;
		final int EFFECT = scroll.getEffect();
		switch (EFFECT)
		{
			case 1:
				Magic.handleAggravationScroll(area, creature, scroll);
			break;
			case 2:
				Magic.handleAmnesiaScroll(area, creature, scroll);
			break;
			case 4:
				Magic.handleAnimationScroll(area, creature, scroll, x, y);
			break;
			case 8:
				Magic.handleBanishmentScroll(area, creature, scroll);
			break;
			case 16:
				Magic.handleBlessingScroll(area, creature, scroll, x, y);
			break;
			case 32:
				Magic.handleDarknessScroll(area, creature, scroll);
			break;
			case 64:
				Magic.handleDetectionScroll(area, creature, scroll);
			break;
			case 128:
				Magic.handleDislocationScroll(area, creature, scroll, x, y);
			break;
			case 256:
				Magic.handleDispelScroll(area, creature, scroll, x, y);
			break;
			case 2048:
				Magic.handleInvisibilityScroll(area, creature, scroll, x, y);
			break;
			case 4096:
				Magic.handleKnowledgeScroll(area, creature, scroll);
			break;
			case 8192:
				Magic.handleLevitationScroll(area, creature, scroll, x, y);
			break;
			case 16384:
				Magic.handleLightScroll(area, creature, scroll);
			break;
			case 32768:
				Magic.handlePolymorphScroll(area, creature, scroll, x, y);
			break;
			case 131072:
				Magic.handleSummoningScroll(area, creature, scroll, x, y);
			break;
			case 262144:
				Magic.handleTeleportScroll(area, creature, scroll, x, y);
			break;
			case 524288:
				Magic.handleTurningScroll(area, creature, scroll);
			break;
			default:
				Debugger.println("Magic.handleScrollHit is trying to handle " + scroll.getPrefixedName(false) + " even when it shouldn't!", 3);
			break;
		}
		if (creature == Singletons.player && BitDefines.countBits(EFFECT) == 1) //only single-effect scrolls can identify as known
			Singletons.player.setScrollKnown(EFFECT, true);
	}

	/**
	 * Dispatches a scroll used on an item: blessing (16), dispel (256), enchanting (512), identify
	 * (1024) and recharging (65536). The cast line and the animation come first, at the caster's
	 * position.
	 */
	public static void handleScrollHitOnItem(Creature creature, Scroll scroll, Item item)
	{
		if (creature == null || scroll == null || item == null)
			return;
		final int EFFECT = scroll.getEffect();
		if (creature == Singletons.player)
			Singletons.combatLog.println("You cast " + scroll.getTheName(false) + " on " + item.getPrefixedName(false) + ".");
		Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
		switch (EFFECT)
		{
			case 16:
				Magic.handleBlessingScroll(creature, scroll, item);
			break;
			case 256:
				Magic.handleDispelScroll(creature, scroll, item);
			break;
			case 512:
				Magic.handleEnchantingScroll(creature, scroll, item);
			break;
			case 1024:
				Magic.handleIdentifyScroll(creature, scroll, item);
			break;
			case 65536:
				Magic.handleRechargingScroll(creature, scroll, item);
			break;
			default:
				Debugger.println("Magic.handleScrollHitOnItem is trying to handle " + scroll.getPrefixedName(false) + " even when it shouldn't!", 3);
			break;
		}
		if (creature == Singletons.player && BitDefines.countBits(EFFECT) == 1) //only single-effect scrolls can identify as known
			Singletons.player.setScrollKnown(EFFECT, true);
	}

	/**
	 * Changes how the area's other living creatures regard the reader. Blessed: creatures that
	 * count the reader as an enemy drop it. Cursed: friends drop their friendship and neutral
	 * creatures become enemies. Otherwise only neutral creatures become enemies. Only the player
	 * gets log lines.
	 */
	private static void handleAggravationScroll(Area area, Creature creature, Scroll scroll)
	{
		if (area == null || creature == null || scroll == null)
			return;
		if (scroll.isBlessed())
		{
			Creature actor;
			boolean affected = false;
			int creatureCount = area.getCreatureCount();
			for (int c = 0; c < creatureCount; c++)
			{
				// Walks the area's creature list by index and skips dead creatures.
				actor = area.getCreature(c);
				if (creature != actor && !actor.isDead() && actor.isEnemy(creature))
				{
					actor.removeEnemy(creature);
					affected = true;
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, actor.getX(), actor.getY());
				}
			}
			if (creature == Singletons.player)
			{
				if (affected)
					Singletons.combatLog.println("You feel less threatened for some reason.");
				else
					Magic.printScrollHasNoEffect(creature, scroll);
			}
			// In the blessed case the reader's animation plays for any reader; the other two cases
			// play it only for the player.
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			return;
		}
		if (scroll.isCursed())
		{
			Creature actor;
			boolean madeEnemies = false;
			boolean upsetFriends = false;
			int creatureCount = area.getCreatureCount();
			for (int c = 0; c < creatureCount; c++)
			{
				actor = area.getCreature(c);
				if (creature != actor && !actor.isDead())
				{
					if (actor.isFriend(creature))
					{
						// In this pass a friend only stops being a friend; it is not made an enemy
						// at the same time.
						actor.removeFriend(creature);
						upsetFriends = true;
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, actor.getX(), actor.getY());
					}
					else if (!actor.isEnemy(creature))
					{
						actor.addEnemy(creature);
						madeEnemies = true;
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, actor.getX(), actor.getY());
					}
				}
			}
			if (creature == Singletons.player)
			{
				if (madeEnemies && upsetFriends)
					Singletons.combatLog.println("You feel that you have upset your friends and made new enemies.");
				else if (madeEnemies)
					Singletons.combatLog.println("You feel that you have made new enemies.");
				else if (upsetFriends)
					Singletons.combatLog.println("You feel that you have upset your friends.");
				else
					Magic.printScrollHasNoEffect(creature, scroll);
				Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			}
			return;
		}
		else
		{
			Creature actor;
			boolean affected = false;
			int creatureCount = area.getCreatureCount();
			for (int c = 0; c < creatureCount; c++)
			{
				actor = area.getCreature(c);
				// Creatures that are already friends or enemies are left as they are.
				if (creature != actor && !actor.isDead() && !actor.isFriend(creature) && !actor.isEnemy(creature))
				{
					actor.addEnemy(creature);
					affected = true;
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, actor.getX(), actor.getY());
				}
			}
			if (creature == Singletons.player)
			{
				if (affected)
					Singletons.combatLog.println("You feel that you have made new enemies.");
				else
					Magic.printScrollHasNoEffect(creature, scroll);
				Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			}
		}
	}

	/**
	 * Makes the player forget something; other readers are unaffected. A blessed scroll forgets a
	 * random talent and a cursed one a random spell, each raising creature events. Otherwise one
	 * random entry is forgotten from a random non-empty category among amulets, rings, wands,
	 * scrolls, potions and tomes. A scroll whose talent or spell branch does not apply falls to
	 * that general case.
	 */
	private static void handleAmnesiaScroll(Area area, Creature creature, Scroll scroll) {
		if (area != null && creature != null && scroll != null) {
			if (creature == Singletons.player) {
				Player player = Singletons.player;
				Vector<Knowledge> knowledge = new Vector<Knowledge>();
				// The amnesia scroll itself, effect 2, is marked unknown before anything else.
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
						// Forgetting a spell raises event 26 three times, with 0, 1 and 2 as the
						// last argument.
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
						// Each non-empty category is equally likely, however many entries it
						// holds.
						if (knowledge.elementAt((int) (Math.random() * knowledge.size())).forgetRandomEntry()) {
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
	
	/**
	 * Raises the dead Human on the tile. Blessed: the creature is rebuilt from its unmodified name
	 * through Creature.createNamedCreature as a friendly follower with a dialogue; if that gives
	 * no Human, nothing happens. Otherwise the corpse becomes a non-hostile Undead, which sides
	 * with the reader for a plain scroll and becomes the reader's enemy for a cursed one.
	 */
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
							// Resurrection works only for names that createNamedCreature knows and
							// that come back as a Human.
							Creature alive = Creature.createNamedCreature(dead.getUnmodifiedName());
							if (alive != null && (alive instanceof Human)) {
								// The corpse and the items on the square are removed before the
								// resurrected creature is placed.
								area.removeCreature(dead);
								area.removeAllItems(x, y);
								printResurrectCreature(area, creature, alive);
								area.addCreature(alive, x, y);
								// Items are made static after the creature is added.
								alive.setAllItemsStatic();
								alive.setFaceCover(false);
								alive.setHostile(false);
								Dialogue dialogue = new Dialogue("data/dialogues/follower.xml");
								// Unique characters keep their own name as the dialogue alias. One
								// unique character, matched by name, also loses whatever is in
								// equipment slot 6.
								if (((Human) alive).isUniqueCharacter()) {
									dialogue.setAlias(alive.getName());
									if (alive.getName().compareTo("Ryan the Trickster") == 0) {
										alive.setEquippedItem(6, null);
									}
								} else {
									// Other characters get a random name that fits their gender.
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
							// The undead is non-hostile even for a cursed scroll; the curse only
							// adds it to the reader's enemies.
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

	/**
	 * Banishes every living daemon in the reader's line of sight, other than the reader, with the
	 * level modifier ignored. A blessed scroll uses power 5 and tries a second time on a survivor;
	 * otherwise the scroll's mastery is used once. Cast type 1 means every attempt rolls.
	 */
	private static void handleBanishmentScroll(Area area, Creature creature, Scroll scroll) {
		if (area != null && creature != null && scroll != null) {
			int mastery = scroll.getMastery();
			boolean handled = false;
			// A cursed scroll briefly turns the reader into a daemon so that the banishment hits the reader too.
			if (scroll.isCursed() && creature.isDaemon() == false) {
				if (creature == Singletons.player) {
					Singletons.combatLog.println("You feel daemon blood in your veins.");
				}
				// The flag is cleared again right after, since handleBanishDaemon only affects
				// creatures whose isDaemon is true.
				creature.setDaemon(true);
				handleBanishDaemon(area, creature, mastery, 1, creature.getX(), creature.getY(), true, true);
				creature.setDaemon(false);
				handled = true;
			}
			int creatureCount = area.getCreatureCount();
			for (int i = 0; i < creatureCount; i++) {
				Creature other = area.getCreature(i);
				// The count is read once, and the reader is skipped by identity.
				if (creature != other && other.isDaemon() && other.isDead() == false && area.lineOfSight(creature.getX(), creature.getY(), other.getX(), other.getY(), 1)) {
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, other.getX(), other.getY());
					if (scroll.isBlessed()) {
						handleBanishDaemon(area, creature, 5, 1, other.getX(), other.getY(), true, true);
						// The second attempt runs only when the first left the daemon alive.
						if (other.isDead() == false) {
							handleBanishDaemon(area, creature, 5, 1, other.getX(), other.getY(), true, true);
						}
					} else {
						handleBanishDaemon(area, creature, mastery, 1, other.getX(), other.getY(), true, true);
					}
					handled = true;
				}
			}
			// Finding nothing to banish is reported only to the player.
			if (creature == Singletons.player) {
				if (handled == false) {
					printScrollHasNoEffect(creature, scroll);
					Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
				}
			}
		}
	}
	
	/**
	 * Removes every curse effect from the creature on the tile, or destroys a decursable tile with
	 * no roll. The hit line is printed once, before the first removal.
	 */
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
					// Keeps removing until findCurseEffect finds none.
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
	
	/**
	 * The first match wins: a dispellable or decursable item is destroyed; a cursed item is
	 * uncursed and identified; a damaged item is repaired; an unblessed weapon, armour or shield
	 * is blessed. Anything else gets no effect.
	 */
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
	
	/**
	 * Blinds the reader, and a cursed scroll confuses the reader first; a blessed scroll only
	 * reports no effect. Both effects last masteryD6 * 10, with mastery 0 raised to 1, so mastery
	 * 2 gives 20 to 120. Each effect is skipped separately if the reader is immune to it.
	 */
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
				// No effect is reported only when both effects were blocked or skipped.
				if (handled == false) {
					printScrollHasNoEffect(creature, scroll);
				}
			}
		}
	}
	
	/**
	 * Works only for the player. A cursed scroll hides every hidable tile and locks every lockable
	 * one. Otherwise every hidden tile is revealed, a blessed scroll also unlocks every locked
	 * tile, and every invisible creature loses its hidden flag and effect 57.
	 */
	private static void handleDetectionScroll(Area area, Creature creature, Scroll scroll) {
		if (area != null && creature != null && scroll != null) {
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			if (creature == Singletons.player) {
				boolean unlockable = false;
				if (scroll.isBlessed()) {
					unlockable = true;
				}
				if (scroll.isCursed()) {
					// The whole tile list is walked, not just the tiles the player can see.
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
							// Both the hidden flag and effect 57 are cleared on each invisible
							// creature.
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
	
	/**
	 * Moves the creature on the tile to a random location. A blessed scroll used on another
	 * creature also makes it drop a random stack of gold coins on its old square. A cursed scroll
	 * instead dislocates every creature that can be seen from the tile, except the creature on it,
	 * and treats that creature as the caster.
	 */
	private static void handleDislocationScroll(Area area, Creature creature, Scroll scroll, int x, int y) {
		if (area != null && creature != null && scroll != null) {
			Creature other = area.getCreature(x, y);
			if (other != null) {
				boolean swap = false;
				// swap needs a blessed scroll and a target other than the reader.
				if (scroll.isBlessed() && creature != other) {
					swap = true;
				}
				// A cursed scroll dislocates every creature the target can see instead of the target itself.
				if (scroll.isCursed()) {
					// The curse is cleared before the recursive calls, so they take the plain
					// branch instead of recursing again; the scroll stays uncursed afterwards.
					scroll.setCursed(false);
					boolean handled = false;
					int creatureCount = area.getCreatureCount();
					for (int i = 0; i < creatureCount; i++) {
						Creature nextCreature = area.getCreature(i);
						// Every other creature in line of sight of (x, y), the reader included, is
						// dislocated through a recursive call.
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
						// Only one random gold stack is dropped, and only when the target carries
						// gold.
						if (swap && other.getItemArray().contains("Gold Coins")) {
							Item gold = other.getItemArray().getRandomItem("Gold Coins");
							if (gold != null) {
								other.removeItem(gold);
								area.addItem(gold, x, y);
							}
						}
						// The player gets a line both for moving someone else and for being moved.
						if (creature == Singletons.player && other != Singletons.player) {
							Singletons.combatLog.println("Poof, " + other.getTheName(false) + " has been dislocated.");
						} else if (other == Singletons.player) {
							Singletons.combatLog.println("Poof, you have been dislocated.");
						}
						// The location is set before handleTileEntry, so traps at the new square
						// act on the moved creature.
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
	
	/**
	 * Removes every magic effect from the creature on the tile, or destroys a dispellable tile
	 * with no roll.
	 */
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
	
	/**
	 * Destroys a dispellable item; otherwise unblesses and identifies a blessed one.
	 */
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
	
	/**
	 * Enchants an Enchantable item with a positive enchant cost. A cursed scroll instead curses
	 * the item, clears its blessing and sets its enchant to 0, dropping every enchant and the
	 * player-enchanted flag. A blessed scroll first blesses an unblessed item, then passes
	 * identified as true, so the enchant gets one retry.
	 */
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
					// enchantItem can still break the item when every attempt fails.
					enchantItem(creature, item, scroll.isBlessed());
				}
			} else {
				printScrollHasNoEffect(creature, item, scroll);
			}
		}
	}
	
	/**
	 * Identifies an unidentified item. creature and item are not null-checked here;
	 * handleScrollHitOnItem checks them first.
	 */
	private static void handleIdentifyScroll(Creature creature, Scroll scroll, Item item) {
		if (item.isIdentified() == false) {
			// The name is captured before identifying, so both names appear in the log.
			String shortName = item.getTheName(false);
			identifyItem(creature, item);
			if (creature == Singletons.player) {
				Singletons.combatLog.println("You have identified " + shortName + " as " + item.getPrefixedName(false) + ".");
			}
		} else {
			printScrollHasNoEffect(creature, item, scroll);
		}
	}
	
	/**
	 * Turns the creature on the tile invisible with status 57 for masteryD6 * 10. A cursed scroll
	 * hits the reader instead: blindness, or polymorph if the reader is blind-immune, or else a
	 * boulder on the reader. A blessed scroll also gives the target effect 9. While the player's
	 * final phase three is on and the king lives, the player's reading is blocked and the king's
	 * line is logged.
	 */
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
					// This block applies only when the player reads the scroll.
					if (Singletons.player.isFinalPhaseThree() && creature == Singletons.player && Singletons.king.isDead() == false) {
						Singletons.combatLog.println("$1" + Singletons.king.getTheName(true) + " yells: Your trickery is useless here!");
					} else {
						if (scroll.isBlessed()) {
							other.getEffects().addMagicEffect(9, Dice.roll(mastery + "D6") * 10, mastery, creature.getID());
						}
						String otherName = other.getTheName(true);
						if (other.getEffects().addStatusEffect(57, Dice.roll(mastery + "D6") * 10, mastery, creature.getID())) {
							// Invisibility is announced only for non-player targets the player can
							// see.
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

	/**
	 * Shared flags read by removeEnlargeOrb and getOrbDamage. Wand handlers set them before
	 * calling an orb handler and clear them right after. enlarged makes the orb 3x3 without
	 * touching the caster's effect 7. amplified adds a D6 to every orb damage roll and stops
	 * removeEnlargeOrb from consuming effect 7.
	 */
	private static boolean enlarged = false, amplified = false;
	
	/** This method handles the effects of knowledge related scrolls. 
	 */
	private static void handleKnowledgeScroll(Area area, Creature creature, Scroll scroll)
	{
		// Works only for the player. Unless every category is fully known, or a blessed scroll
		// rolls a 6, it teaches one random entry from a random incomplete category; a cursed
		// scroll with known talents makes the player forget a talent instead. The all-known or
		// lucky case grants talent 1073741824 once, then teaches a random unknown spell on later
		// reads. A cursed scroll that finds everything known also lands in that rewarding branch.
		if(area != null)
		if(creature != null)
		if(scroll != null)
		if(creature == Singletons.player)
		{
			Player player = Singletons.player;
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, creature.getX(), creature.getY());
			
			//Tomes are not part of this check
			boolean allKnown = true;
			// Each category's known bits are compared with that category's full mask; the masks
			// differ per category.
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
					
					// Tomes are collected here even though the all-known test ignores them.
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
						// An entry of 0 or less is taken to mean there is nothing to learn and is
						// reported as no effect.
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
								// A tome entry teaches the spell and marks the tome known.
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
				// The talent is granted first; only once it is known do later reads teach spells.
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
		// Makes the creature on the tile levitate with status 58 for masteryD6 * 10, with mastery
		// 0 raised to 1. A cursed scroll drops a boulder on the reader instead. A blessed scroll
		// also levitates every creature in line of sight of the tile, then the target itself.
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
						// The blessing is cleared before recursing, so the nested calls do not
						// spread again; the scroll stays unblessed afterwards.
						scroll.setBlessed(false);
						int c = area.getCreatureCount();
						for(int i=0; i<c; i++)
						{
							Creature neighbor = area.getCreature(i);
							if(selectedCreature != neighbor)
							if(area.lineOfSight(x, y, neighbor.getX(), neighbor.getY(), 1))
							{
								// Each nested call levitates one neighbour, the reader included if
								// it is visible from the tile.
								handleLevitationScroll(area, creature, scroll, neighbor.getX(), neighbor.getY());
							}
						}
					}
					
					// A false return is reported as no effect on the target.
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
		// A cursed scroll sets every Light tile's radius to 0 and confuses the reader for 5D6,
		// using the scroll's mastery, which may be 0 here. Otherwise every living creature in the
		// area gets effect 8, every Light widens to radius 2, and every unlit torch is lit for 1
		// experience each.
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
						// A cursed scroll only plays the animation on torches; it does not put
						// them out.
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, tile.getX(), tile.getY());
					}
				}
				
				if(creature == Singletons.player)
				{
					Singletons.combatLog.println("The world seems somewhat stranger now.");
				}
				
				int mastery = scroll.getMastery();
				// Lasts 5D6, without the * 10 used by most scroll durations.
				creature.getEffects().addStatusEffect(49, Dice.roll("5D6"), mastery, creature.getID());
			}
			else
			{
				int mastery = scroll.getMastery();
				if(mastery < 1) mastery = 1;
				// A blessed scroll uses mastery 5 for every creature.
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
						// Challenge 16 is cleared for the player once per Light tile touched,
						// whoever reads the scroll.
						Singletons.player.setChallenge(16, false);
					}
					else
					if(tile instanceof Torch)
					{
						Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, tile.getX(), tile.getY());
						// Only unlit torches give experience, so re-reading the scroll earns
						// nothing from them.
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
		// Polymorphs the creature on the tile with status 62 for masteryD6 * 10, with mastery 0
		// raised to 1; polymorph-immune targets get no effect. A cursed scroll hits the reader
		// instead, falling back to blindness when the reader is immune to polymorph. A blessed
		// scroll also gives the target effect 8 first.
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
					// Immunity short-circuits the condition, so no duration is rolled for an
					// immune target.
					if(!selectedCreature.isImmuneToPolymorph()
							&& selectedCreature.getEffects().addStatusEffect(
							62,
							Dice.roll(mastery+"D6")*10,
							mastery, creature.getID()))
					{
						if(selectedCreature != Singletons.player)
						if(area.lineOfSight(Singletons.player.getX(), Singletons.player.getY(), selectedCreature.getX(), selectedCreature.getY(), 1))
							Singletons.combatLog.println(selectedCreature.getTheName(true)+" is polymorphed.");
						// When a reader with one particular unique name polymorphs the player, a
						// named creature is added at a random location, unless the area already
						// holds one.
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
		// Recharges a wand with the scroll's mastery, with 0 raised to 1; a blessed scroll first
		// blesses an unblessed wand. A cursed scroll destroys whatever item it is used on. Other
		// items get no effect.
		if(creature != null)
		if(scroll != null)
		if(item != null)
		{
			if(scroll.isCursed())
			{
				// The shatter line is printed only when the item was removed and the reader is the
				// player; otherwise nothing is logged.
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
		// Summons onto an empty, passable tile with cast type 3, so neither the summon nor its
		// enslaving rolls. A blessed scroll summons the Infernal monster at power 5; otherwise a
		// Daemon is summoned at the scroll's mastery.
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
		// Teleports the reader to a passable tile. Another creature standing there is first
		// dislocated through handleDislocationScroll. A blessed scroll removes a Trap or Trigger
		// at the destination. A cursed scroll dislocates the reader at random when any tile is
		// there, or otherwise places a visible Trap there before the move.
		if(area != null)
		if(creature != null)
		if(scroll != null)
		{
			Singletons.gameAnimation.getParticleEffects().showScrollEffect(scroll, x, y);
			
			if(!area.isPassable(x, y))
			{
				printScrollHasNoEffect(area, creature, scroll, x, y);
				return;
			}
			
			Creature selectedCreature = area.getCreature(x, y);
			if(selectedCreature != null)
			if(selectedCreature != creature)
			{
				// With a cursed scroll this call takes the dislocation's cursed branch, which
				// uncurses the scroll, so the cursed block below is then skipped. With a blessed
				// scroll, the displaced creature may drop gold.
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
					// The curse is cleared so the dislocation call takes its plain branch and
					// moves the reader.
					scroll.setCursed(false);
					handleDislocationScroll(area, creature, scroll, creature.getX(), creature.getY());
					return;
				}
				else
				{
					Trap trap = new Trap();
					trap.setHidden(false);
					// The trap is placed before the move, so the tile entry below springs it.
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
			
			// The location comes first, then tile entry, so traps at the destination act on the
			// reader.
			creature.setLocation(x, y);
			Actions.handleTileEntry(area, creature, x, y);
		}
	}
	
	/** This method handles the effects of turning scrolls.
	 */
	private static void handleTurningScroll(Area area, Creature creature, Scroll scroll)
	{
		// Turns every living undead in the reader's line of sight, other than the reader, ignoring
		// level modifiers. A blessed scroll uses power 5 and tries twice on a survivor; otherwise
		// the scroll's mastery is used once, with a roll. A cursed scroll first marks a living
		// reader as undead, turns it, and clears the flag again.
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
				// Uses the reader's own square, so the reader takes the orb damage and the
				// instant-death trial.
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
						
						// The second attempt runs only when the first left the undead alive.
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
			
			// With no undead in sight and no curse there is no effect, reported only to the
			// player.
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
		// Dispatches a wand to its handler. Codes 4 and 524288, and any value with several bits
		// set, fall to the default branch. For the player a single-bit effect is marked known, and
		// a charge is used after the effect in every case, including the default.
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
			
			// The charge is spent after the effect, whatever the effect did.
			wand.useCharge(creature);
		}
	}
	
	
	/** This method handles the effect of the Wand of Blizzard*/
	private static void handleWandOfBlizzard(Area area, Creature creature, Wand wand, int x, int y)
	{
		// Frost blast: sets both static flags and calls handleFrozenOrb. The orb then covers 3x3
		// around (x, y), adds an amplify D6 to every damage roll and leaves the caster's effect 7
		// untouched. A blessed wand passes cast type 3, which skips the trials and passes true to
		// the resistance call.
		if(area != null)
		if(creature != null)
		if(wand != null)
		{
			Singletons.gameAnimation.getParticleEffects().showWandEffect(1, x, y);
			// Both flags must be set before the orb call and cleared after it, or later orbs would
			// keep the 3x3 size and the extra D6.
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
			
			// Checked for the player at (x, y) with a range argument of 1. It replaces the orb's
			// own cause-of-death text with one that names the wand.
			if(Singletons.player.isAt(x, y, 1))
			if(Singletons.player.getHealth() <= 0)
				Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, selectedCreature, "frost", Wands.getLowerCaseName(wand.getEffect())));
			
			Magic.enlarged = false;
			Magic.amplified = false;
		}
	}	

    /**
     * Handle effect...wand of burning.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfBurning(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(2, x, y);

        /** get the locations within path of the wand from the creature to the given target location */
        Vector wp = area.getLocationsWithinPath(creature.getX(), creature.getY(), x, y);

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        // The hit line is printed before the path is checked, so a null or empty path shows the
        // hit and then the no-effect line.
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** if a valid path was taken */
        if(wp != null && wp.size() > 0)
        {
            /** indicate the spell effect will be amplified */
            amplified = true;

            /** apply damage to creatures along the wand's damage path */
            for(int i = 0; i < wp.size(); i++)
            {
                // With a cursed wand the caster's own square is not skipped, so the caster's own
                // flaming orb also hits the caster.
                Location location = (Location) wp.elementAt(i);

                /** if the path location is within the creatures own square... */
                if(location.x == creature.getX() && location.y == creature.getY())
                {
                    /** skip it unless the wand is cursed or the path holds only this location */
                    if(!wand.isCursed() && wp.size() != 1)
                        continue;
                }

                /** check if a creature is located on the current path location */
                Creature target = area.getCreature(location.x, location.y);
                // Each creature on the path gets its own one-square flaming orb. amplified is set
                // but enlarged is not, so removeEnlargeOrb gives 0 and each hit carries the extra
                // D6. A blessed wand passes cast type 3.
                if(target != null)
                {
                    /** handle the effects of the spell on the target creature */
                    if(wand.isBlessed())
                        handleFlamingOrb(area, creature, wand.getMastery(), 3, location.x, location.y, false);
                    else
                        handleFlamingOrb(area, creature, wand.getMastery(), 1, location.x, location.y, false);

                    /** if the target creature was killed then set the player's cause of death */
                    if(target.getHealth() <= 0 && target == Singletons.player)
                        Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "fire", Wands.getLowerCaseName(wand.getEffect())));
                }
                else
                {
                    // Path tiles roll 2D6 + mastery against 8, or 6 when blessed; mastery 2 on an
                    // unblessed wand needs a 6.
                    int difficulty = 8;
                    if(wand.isBlessed())
                        difficulty = 6;

                    /** check if a breakable tile is located on the current path location */
                    Tile tile = area.getTile(location.x, location.y);
                    if(tile != null && tile.isBurnable())
                    {
                        /** attempt to destroy the tile */
                        if(Dice.roll("2D6") + wand.getMastery() >= difficulty)
                        {
                            /** check if the tile is located on the given target location */
                            if(location.x == x && location.y == y)
                                printTileIsDestroyedBy(creature, tile, wand);

                            /** grant the creature experience based on the tile that was broken */
                            creature.gainExperience(tile.getBreakExperience());

                            /** remove the broken tile from the area */
                            area.removeTile(tile);
                        }
                    }
                }

                /** if the path location was not the given target location... */
                if(location.x != x || location.y != y)
                {
                    /** show an explosion particle on the current path location */
                    Singletons.gameAnimation.getParticleEffects().showEffect(63, location.x, location.y, (i * 100));
                }
            }

            /** indicate the spell effect will not be amplified */
            amplified = false;
        }
        else
            printWandHasNoEffect(creature, wand);
    }

    /**
     * Handle effect...wand of chilling.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfChilling(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(8, x, y);

        /** get the locations within path of the wand from the creature to the given target location */
        Vector wp = area.getLocationsWithinPath(creature.getX(), creature.getY(), x, y);

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        // Frost twin of the burning wand: the same path walk, own-square rule and tile thresholds,
        // with one-square frozen orbs and freezable tiles.
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** if a valid path was taken */
        if(wp != null && wp.size() > 0)
        {
            /** indicate the spell effect will be amplified */
            amplified = true;

            /** apply damage to creatures along the wand's damage path */
            for(int i = 0; i < wp.size(); i++)
            {
                // With a cursed wand the caster's own square is included, so the caster can chill
                // itself.
                Location location = (Location) wp.elementAt(i);

                /** if the path location is within the creatures own square... */
                if(location.x == creature.getX() && location.y == creature.getY())
                {
                    /** skip it unless the wand is cursed or the path holds only this location */
                    if(!wand.isCursed() && wp.size() != 1)
                        continue;
                }

                /** check if a creature is located on the current path location */
                Creature target = area.getCreature(location.x, location.y);
                // Drake frost tracking and its challenge happen inside handleFrozenOrb, once per
                // hit.
                if(target != null)
                {
                    /** handle the effects of the spell on the target creature */
                    if(wand.isBlessed())
                        handleFrozenOrb(area, creature, wand.getMastery(), 3, location.x, location.y, false);
                    else
                        handleFrozenOrb(area, creature, wand.getMastery(), 1, location.x, location.y, false);

                    /** if the target creature was killed then set the player's cause of death */
                    if(target.getHealth() <= 0 && target == Singletons.player)
                        Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "frost", Wands.getLowerCaseName(wand.getEffect())));
                }
                else
                {
                    // Freezable tiles on the path need 2D6 + mastery >= 8, or >= 6 when blessed.
                    int difficulty = 8;
                    if(wand.isBlessed())
                        difficulty = 6;

                    /** check if a breakable tile is located on the current path location */
                    Tile tile = area.getTile(location.x, location.y);
                    if(tile != null && tile.isFreezable())
                    {
                        /** attempt to destroy the tile */
                        if(Dice.roll("2D6") + wand.getMastery() >= difficulty)
                        {
                            /** check if the tile is located on the given target location */
                            if(location.x == x && location.y == y)
                                printTileIsDestroyedBy(creature, tile, wand);

                            /** grant the creature experience based on the tile that was broken */
                            creature.gainExperience(tile.getBreakExperience());

                            /** remove the broken tile from the area */
                            area.removeTile(tile);
                        }
                    }
                }

                /** if the path location was not the given target location... */
                if(location.x != x || location.y != y)
                {
                    /** show an explosion particle on the current path location */
                    Singletons.gameAnimation.getParticleEffects().showEffect(62, location.x, location.y, (i * 100));
                }
            }

            /** indicate the spell effect will not be amplified */
            amplified = false;
        }
        else
            printWandHasNoEffect(creature, wand);
    }

    /**
     * Handle effect...wand of corruption.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfCorruption(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        // No wand animation is played at the target first; each square in the radius gets its own.
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** get the hit radius */
        int radius = Dice.roll("D3");

        /** if locations within the hit radius were found */
        Vector wp = area.getLocationsWithinRadius(x, y, radius);
        // The radius is D3, so 1 to 3. A null list means no curses and no further message after
        // the hit line.
        if(wp != null)
        {
            /** get the wand's mastery level */
            int mastery = wand.getMastery();

            /** apply corruption effects to creatures within the wand's hit radius */
            for(int i = 0; i < wp.size(); i++)
            {
                // The caster is cursed too if it stands within the radius; no line-of-sight or
                // friend check is made.
                Location location = (Location) wp.elementAt(i);

                /** check if a creature is located on the current radius path location */
                Creature target = area.getCreature(location.x, location.y);

                /** if a creature is on the current radius path location and it is not immune to curse effects then apply curse */
                if(target != null && !target.isImmuneToCurse())
                {
                    /** apply the base curse spell effect to the target creature */
                    target.getEffects().addCurseEffect(14, (Dice.roll("2D6") + mastery) * 10, mastery, creature.getID());

                    /** if the wand is blessed then apply more effects to the target creature */
                    if(wand.isBlessed())
                    {
                        // A blessed wand adds curses 18 and 22 with the same duration formula,
                        // (2D6 + mastery) * 10, which gives 70 to 170 at mastery 5.
                        target.getEffects().addCurseEffect(18, (Dice.roll("2D6") + mastery) * 10, mastery, creature.getID());
                        target.getEffects().addCurseEffect(22, (Dice.roll("2D6") + mastery) * 10, mastery, creature.getID());
                    }
                }

                /** display a magical explosion for each radius path location */
                Singletons.gameAnimation.getParticleEffects().showWandEffect(16, location.x, location.y);
            }
        }
    }

    /**
     * Handle effect...wand of crippling.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfCrippling(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(32, x, y);

        /** get the locations within path of the wand from the creature to the given target location */
        Vector wp = area.getLocationsWithinPath(creature.getX(), creature.getY(), x, y);

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        // The hit line comes before the path check, as in the other path wands.
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** if a valid path was taken */
        if(wp != null && wp.size() > 0)
        {
            /** indicate the spell effect will be amplified */
            amplified = true;

            /** get the spell effects natural bonus */
            int bonus = wand.getMastery();

            /** apply damage to creatures along the wand's damage path */
            for(int i = 0; i < wp.size(); i++)
            {
                // With a cursed wand the caster's own square is hit as well, so the caster may
                // cripple itself.
                Location location = (Location) wp.elementAt(i);

                /** if the path location is within the creatures own square... */
                if(location.x == creature.getX() && location.y == creature.getY())
                {
                    /** skip it unless the wand is cursed or the path holds only this location */
                    if(!wand.isCursed() && wp.size() != 1)
                        continue;
                }

                /** check if a creature is located on the current path location */
                Creature target = area.getCreature(location.x, location.y);

                /** if a valid target creature is located on the current path location */
                if(target != null)
                {
                    //roll the number of disorders, more if blessed
                    int disorders = Dice.roll("D3");
                    // A blessed wand rolls another D3, for 2 to 6 picks in total.
                    if(wand.isBlessed())
                        disorders += Dice.roll("D3");

                    // Each pick is a fresh D6, so the same disorder can be picked twice, and a
                    // pick against an immunity is wasted.
                    for(int d = 0; d < disorders; d++)
                    {
                        switch(Dice.roll("D6"))
                        {
                            // Blindness lasts 2D6, without the mastery bonus the other five
                            // disorders add.
                            case 1:
                                if(!target.isImmuneToBlind())
                                    target.getEffects().addStatusEffect(46, Dice.roll("2D6"), bonus, creature.getID());
                                break;
                            case 2:
                                if(!target.isImmuneToConfusion())
                                    target.getEffects().addStatusEffect(49, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                            case 3:
                                if(!target.isImmuneToDeafen())
                                    target.getEffects().addStatusEffect(50, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                            case 4:
                                if(!target.isImmuneToParalysis())
                                    target.getEffects().addStatusEffect(61, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                            case 5:
                                if(!target.isImmuneToSilence())
                                    target.getEffects().addStatusEffect(65, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                            case 6:
                                if(!target.isImmuneToSleep())
                                    target.getEffects().addStatusEffect(45, Dice.roll("2D6") + bonus, bonus, creature.getID());
                                break;
                        }
                    }
                }

                /** if the path location was not the given target location... */
                if(location.x != x || location.y != y)
                {
                    /** show an particle effect on the current path location */
                    Singletons.gameAnimation.getParticleEffects().showEffect(69, location.x, location.y, (i * 100));
                }
            }

            /** indicate the spell effect will not be amplified */
            amplified = false;
        }
        else
            printWandHasNoEffect(creature, wand);
    }

    /**
     * Handle effect...wand of crushing.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfCrushing(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(64, x, y);

        /** get the tile located at the target location */
        Tile tile = area.getTile(x, y);

        /** if the target location is not passable and it is not a crushable location then the effect causes no damage */
        if(!area.isPassable(x, y) && (tile == null || !(tile instanceof Crushable)))
        {
            // Impassable squares without a Crushable tile get no effect; otherwise dropBoulder
            // does the damage.
            printWandHasNoEffect(area, creature, wand, x, y);
        }

        /** else the target location is passable or holds a crushable tile... */
        else
        {
            /** apply the boulder tile to the area at the given target location */
            Boulder.dropBoulder(area, x, y);

            /** if the player was killed in the crushing effect then set the player's cause of death */
            if(Singletons.player.isAt(x, y) && Singletons.player.getHealth() <= 0)
                Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, Singletons.player, "crush", Wands.getLowerCaseName(wand.getEffect())));
        }
    }

    /**
     * Handle wand effect...wand of entrapment.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfEntrapment(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        // Traps appear around the target rather than acting on creatures; the hit line names the
        // creature or tile at the centre.
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** get the hit radius */
        int radius = Dice.roll("D3");

        /** if locations within the hit radius were found */
        Vector wp = area.getLocationsWithinRadius(x, y, radius);
        // A null list from getLocationsWithinRadius places no traps.
        if(wp != null)
        {
            /** place traps on the locations within the wand's hit radius */
            for(int i = 0; i < wp.size(); i++)
            {
                // Walls and squares holding any tile other than Blood are skipped; Blood does not
                // block a trap.
                Location location = (Location)wp.elementAt(i);

                /** check if a tile is located on the current radius path location */
                Tile tile = area.getTile(location.x, location.y);

                /** if the current radius path location is not a wall and does not contain a tile or only contains blood then apply a trap */
                if(!area.isWall(location.x, location.y) && (tile == null || tile instanceof Blood))
                {
                    /** apply the trap tile to the area at the current radius path location */
                    Trap trap = new Trap(2);
                    // The subtype-2 trap is added first and only then made visible.
                    area.addTile(trap, location.x, location.y, true);
                    trap.setHidden(false);

                    /** display a entrapment particle effect on the current radius path location */
                    Singletons.gameAnimation.getParticleEffects().showWandEffect(128, location.x, location.y);
                }
            }
        }
    }

    /**
     * Handle wand effect...wand of excavation.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfExcavation(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect on the target location */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(256, x, y);

        /** if final phase is not active then apply the excavation spell effects */
        if(!Singletons.player.isFinalPhaseOne())
        {
            /** if the target location is a wall... */
            if(area.isWall(x, y))
            {
                /** set the wall break tile index */
                int tile = area.getWallTile(x, y) + (x % 2) * 64 + (y % 2) * 128;

                /** if the current location is on the interior of the dungeon */
                if(x > 0 && y > 0 && x < area.getTotalWidth() - 1 && y < area.getTotalHeight() - 1)
                {
                    /** display a wall break tile particle effect at the given target location */
                    Singletons.gameAnimation.showTileExplosion(x, y, tile);

                    /** remove the wall tile from the area */
                    area.setFloor(x, y, true);

                    /** create walls */
                    area.createWalls();

                    /** create shadows */
                    area.createShadows();

                    /** drop a boulder at the wall location */
                    area.addTile(new Boulder(), x, y);

                    /** print wall crumble message to the log if the creature is a player */
                    if(creature == Singletons.player)
                        Singletons.combatLog.println("The wall crumbles and breaks into a boulder.");
                }
                else
                {
                    /** the border of the dungeon cannot be excavated */
                    printWandHasNoEffect(area, creature, wand, x, y);
                }
            }
            /** else the target location is not a wall... */
            else
            {
                /** get the tile located at the target location */
                Tile tile = area.getTile(x, y);

                /** if the target location contains a tile... */
                if(tile != null)
                {
                    // A subtype-3 trap, the kind placed below as the spiked pit, is left as it is,
                    // so the same pit is not dug twice.
                    if(tile instanceof Trap && ((Trap)tile).getSubType() == 3)
                    {
                        printWandHasNoEffect(area, creature, wand, x, y);
                        return;
                    }

                    /** remove the tile from the area */
                    area.removeTile(tile);

                    /** if the tile is a boulder then print boulder crush to combat log and abort */
                    if(tile instanceof Boulder)
                    {
                        /** print tile crumble message to the log if the creature is a player */
                        if(creature == Singletons.player)
                            Singletons.combatLog.println(tile.getTheName(true) + " crumbles to dust.");

                        /** display a tile break particle effect at the given target location */
                        Singletons.gameAnimation.showTileExplosion(x, y, tile.getImageIndex());
                        // A boulder is removed and the square stays open; no pit replaces it.
                        return;
                    }

                    /** print tile collapse message to the log if the creature is a player */
                    if(creature == Singletons.player)
                    {
                        /** check if the tile has been discovered */
                        if(!tile.isHidden())
                            Singletons.combatLog.println(tile.getTheName(true) + " collapses into a spiked pit.");
                        else
                            Singletons.combatLog.println("The floor collapses into a spiked pit.");
                    }
                }
                else if(creature == Singletons.player)
                    Singletons.combatLog.println("The floor collapses into a spiked pit.");

                /** remove any dead creatures from the excavated location */
                Creature deadCreature = null;
                // getDeadCreature returns one corpse at a time, so the loop runs until none is
                // left on the square.
                while((deadCreature = area.getDeadCreature(x, y)) != null)
                    area.removeCreature(deadCreature);

                /** apply the spiked pit tile to the area at the given target location */
                Trap trap = new Trap(3);
                // Any other tile there was removed above, so the pit takes the square.
                area.addTile(trap, x, y, true);
                trap.setHidden(false);

                /** display a tile break particle effect at the given target location */
                Singletons.gameAnimation.showTileExplosion(x, y, trap.getImageIndex());

                /** get the creature located at the target location */
                Creature victim = area.getCreature(x, y);

                /** if a victim was located at the target location and if the creature is not levitating */
                if(victim != null && !victim.isLevitated())
                {
                    /** print collapse into spikes message to the combat log */
                    if(creature == Singletons.player)
                    {
                        /** if the victim is the player then print a specialized fall victim message */
                        if(victim == Singletons.player)
                            Singletons.combatLog.println("You fall down into the spiked pit.");
                        else
                            Singletons.combatLog.println(victim.getTheName(true) + " falls down into the spiked pit.");
                    }

                    /** force the trap to be handled on the victim creature */
                    Actions.handleTileEntry(area, victim, x, y);

                    /** if the target victim was killed then set the player's cause of death */
                    if(victim.getHealth() <= 0 && victim == Singletons.player)
                        Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, victim, "fall", Wands.getLowerCaseName(wand.getEffect())));
                }
            }
        }
        /** else final phase is active so prevent the effect from taking place... */
        else
        {
            // Blocked while the player's final phase one is on, whoever uses the wand.
            printWandHasNoEffect(area, creature, wand, x, y);
        }
    }

    /**
     * Handle effect...wand of freezing.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfFreezing(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(512, x, y);

        /** check if a creature is at the target location */
        Creature target = area.getCreature(x, y);
        // Damage is D6 plus half the caster's stamina modifier, passed through Math.ceil; mastery
        // is not added, so a modifier of 4 gives D6 + 2. Frost resistance is subtracted next. The
        // instant-death and chilled trials both use the damage dealt, and applyChilledEffect skips
        // a target that has died. Empty tiles break on 2D6 + mastery >= 8, or >= 6 when blessed.
        if(target != null)
        {
            /** roll the wand's effect range */
            int power = Dice.roll("D6") + (int)Math.ceil(creature.getStaminaModifier() / 2);

            /** get the target creature's resistance to the spell effect */
            int resistance = target.getModifiedFrostResistance(false);

            /** calculate the amount of damage to be applied to the target */
            int damage = power - resistance;

            /** if the attack inflicted damage to the target... */
            if(damage > 0)
            {
                /** print weapon hits to the combat log */
                printWandHits(creature, target, wand);

                /** apply the spell damage to the target creature */
                target.adjustHealth(-damage, creature.getID());

                /** if the target creature was killed then set the player's cause of death */
                if(target.getHealth() <= 0 && target == Singletons.player)
                    Singletons.player.setCauseOfDeath(getWandCauseOfDeath(creature, wand));

                /** otherwise handle a possible instant death */
                else
                    handleWandInstantDeath(creature, target, wand, damage);

                /** if the target does not successfully resist chilling... */
                if(Dice.roll("2D6") + damage >= 8 + resistance || target.isVulnerableToFrost())
                {
                    /** apply the chilling spell effect to the target creature */
                    applyChilledEffect(creature, target, damage);
                }
            }
            else
                printWandHasNoEffect(creature, target, wand);
        }
        else
        {
            /** get the tile located at the target location */
            Tile tile = area.getTile(x, y);

            /** default the base difficulty to a value of 8 */
            int difficulty = 8;

            /** if the wand of freezing is blessed then reduce the base difficulty to a value of 6 */
            if(wand.isBlessed())
                difficulty = 6;

            /** complete the tile break check */
            if(tile != null && tile.isFreezable() && Dice.roll("2D6") + wand.getMastery() >= difficulty)
            {
                /** print weapon hits to the combat log */
                printWandHits(area, creature, wand, x, y);

                /** print tile break message to the log */
                printTileIsDestroyedBy(creature, tile, wand);

                /** grant the creature experience based on the tile that was broken */
                creature.gainExperience(tile.getBreakExperience());

                /** remove the broken tile from the area */
                area.removeTile(tile);
            }
            else
                printWandHasNoEffect(area, creature, wand, x, y);
        }
    }

    /**
     * Handle effect...wand of infection.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfInfection(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(1024, x, y);

        /** indicate the spell effect will be enlarged and amplified */
        enlarged = true;
        // Both flags are set before the virulent orb runs, so it covers 3x3 with the extra D6 and
        // leaves effect 7 alone.
        amplified = true;

        /** check if a creature is at the target location */
        Creature target = area.getCreature(x, y);
        // A blessed wand passes cast type 3 to the orb.
        if(target != null)
            printWandHits(creature, target, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** handle the effects of the infection spell around the target location */
        if(wand.isBlessed())
            handleVirulentOrb(area, creature, wand.getMastery(), 3, x, y, false);
        else
            handleVirulentOrb(area, creature, wand.getMastery(), 1, x, y, false);

        /** if the player is near the target location and was killed then set the player's cause of death */
        if(Singletons.player.isAt(x, y, 1) && Singletons.player.getHealth() <= 0)
            Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "disease", Wands.getLowerCaseName(wand.getEffect())));

        /** indicate the spell effect will not be enlarged or amplified */
        enlarged = false;
        // Cleared last, after the cause-of-death check, so later casts see neither flag.
        amplified = false;
    }

    /**
     * Handle effect...wand of inferno.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfInferno(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(2048, x, y);

        /** indicate the spell effect will be enlarged and amplified */
        enlarged = true;
        // Both flags are set before the flaming orb runs, so it covers 3x3 with the extra D6 and
        // leaves effect 7 alone.
        amplified = true;

        /** check if a creature is at the target location */
        Creature target = area.getCreature(x, y);
        // A blessed wand passes cast type 3 to the orb.
        if(target != null)
            printWandHits(creature, target, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** handle the effects of the flaming orb around the target location */
        if(wand.isBlessed())
            handleFlamingOrb(area, creature, wand.getMastery(), 3, x, y, false);
        else
            handleFlamingOrb(area, creature, wand.getMastery(), 1, x, y, false);

        /** if the player is near the target location and was killed then set the player's cause of death */
        if(Singletons.player.isAt(x, y, 1) && Singletons.player.getHealth() <= 0)
            Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "fire", Wands.getLowerCaseName(wand.getEffect())));

        /** indicate the spell effect will not be enlarged or amplified */
        enlarged = false;
        amplified = false;
    }

    /**
     * Handle effect...wand of knocking.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfKnocking(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** show the wand particle effect */
        Singletons.gameAnimation.getParticleEffects().showWandEffect(4096, x, y);

        /** check if a creature is at the target location */
        Creature target = area.getCreature(x, y);
        if(target != null)
        {
            int damage = Dice.roll("2D6") - target.getModifiedPhysicalResistance(false);
            if(damage > 0)
            {
                /** apply the spell damage to the target creature */
                target.adjustHealth(-damage, creature.getID());

                /** if the new health value is at or below zero and the target is the player then set the player's cause of death */
                if(target.getHealth() <= 0 && target == Singletons.player)
                    Singletons.player.setCauseOfDeath(getDamageSpellCauseOfDeath(creature, target, "physical", Wands.getLowerCaseName(wand.getEffect())));

                /** apply a knock back effect on the target creature */
                Result result = new Result();
                result.setKnockBackDamage(1);
                Damage.applyDamageEffects(area, creature, target, result);
            }
        }
        else
            printWandHasNoEffect(area, creature, wand, x, y);
    }

    /**
     * Handle effect...wand of maelstrom.
     *
     * @param area the area.
     * @param creature the creature.
     * @param wand the wand.
     * @param x the target x coordinate.
     * @param y the target y coordinate.
     */
    private static void handleWandOfMaelstrom(Area area, Creature creature, Wand wand, int x, int y)
    {
        /** if the caller or wand is null then abort */
        if(area == null || creature == null || wand == null)
            return;

        /** check if a creature is at the target location */
        Creature t = area.getCreature(x, y);
        if(t != null)
            printWandHits(creature, t, wand);
        else
            printWandHits(area, creature, wand, x, y);

        /** get the hit radius */
        int radius = Dice.roll("D3");

        /** if locations within the hit radius were found */
        Vector wp = area.getLocationsWithinRadius(x, y, radius);
        if(wp != null)
        {
            /** get the wand's mastery level */
            int mastery = wand.getMastery();

            /** roll instant death for creatures within the wand's hit radius */
            for(int i = 0; i < wp.size(); i++)
            {
                Location location = (Location) wp.elementAt(i);

                /** check if a creature is located on the current radius path location */
                Creature target = area.getCreature(location.x, location.y);

                /** if a creature is on the current radius path location and it is not immune to instant death effects then roll the instant death check */
                if(target != null && !target.isImmuneToInstantDeath())
                    handleWandInstantDeath(creature, target, wand, mastery);

                /** display the wand particle effect at the current radius path location */
                Singletons.gameAnimation.getParticleEffects().showWandEffect(8192, location.x, location.y);
            }
        }
    }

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
			
				if (tile != null && tile.isShockable() && Dice.roll("2D6") + wand.getMastery() >= neededRoll) {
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

  public static void transmuteItem(Area area,Creature source,Item item,boolean scholarTransmute)
  {
    if (area != null && source != null && item != null) {
      int baseCost = item.getBaseCost();
      int goldAmount = baseCost / 4;
      if (goldAmount == 0)
	goldAmount = 1;
      if (scholarTransmute)
	goldAmount *= 2;
      if (source.removeItem(item))
      {
	if (source == Singletons.player)
	{
	  if (goldAmount > 1)
	    Singletons.combatLog.println("You transmute "+item.getPrefixedName(false)+" into "+goldAmount+" gold coins.");
	  else
	    Singletons.combatLog.println("You transmute "+item.getPrefixedName(false)+" into a gold coin.");
	}
	// Gold is handed out in stacks of at most 50 coins.
	int fullStacks = goldAmount/50;
	int partialStack = goldAmount%50;
	for (int i = 0; i < fullStacks; i++)
	{
	  Coin coins = (Coin)Item.createItem("Gold Coin");
	  coins.setItemCount(50);
	  area.addStack(coins,source.getX(),source.getY());
	  Actions.lootItem(area,source,coins);
	}
	if (partialStack > 0)
	{
	  Coin coins = (Coin)Item.createItem("Gold Coin");
	  coins.setItemCount(partialStack);
	  area.addStack(coins,source.getX(),source.getY());
	  Actions.lootItem(area,source,coins);
	}
      }
      else if (source == Singletons.player)
      {
	Singletons.combatLog.println("You transmute some of your chest hairs into gold particles.");
	source.adjustHealth(-Dice.roll("D3"),null);
      }
    }
  }

  private static int getOrbDamage(Creature source,int spellIntensity)
  {
    Debugger.println("Magic.getOrbDamage:",2);
    int orbDamage = Dice.roll("D6");
    Debugger.println("  damage: "+orbDamage,2);
    // Check for the Amplify Magic effect.
    if (amplified || source.getEffects().findEffect(6) != null)
    {
      orbDamage += Dice.roll("D6");
      Debugger.println("  damage: "+orbDamage+" (+ Amplify Magic)",2);
    }
    if (spellIntensity > 0)
    {
      // Check for the Focused Cast talent.
      if (source.isTalentKnown(65536))
      {
	orbDamage += Dice.roll(spellIntensity+"D3");
	Debugger.println("  damage: "+orbDamage+" (+ Focused Cast)",2);
      }
      else
      {
	orbDamage += spellIntensity;
	Debugger.println("  damage: "+orbDamage+" (+ Power Level)",2);
      }
    }
    // Check for the Power Enchant.
    int powerEnchants = source.getEquipment().countEnchants(268435456,false);
    if (powerEnchants > 0)
    {
      orbDamage += Dice.roll(powerEnchants+"D3");
      Debugger.println("  damage: "+orbDamage+" (+ Power Enchants)",2);
    }
    if (source.isIllusion())
    {
      orbDamage = 0;
      Debugger.println("  damage: "+orbDamage+" (- Illusion)",2);
    }
    return orbDamage;
  }

  private static int getSoulDamage(Creature source,int spellIntensity)
  {
    Debugger.println("Magic.getSoulDamage:",2);
    int soulDamage = Dice.roll("2D6");
    Debugger.println("  damage: "+soulDamage,2);
    if (spellIntensity > 0) {
      // Check for the Focused Cast talent.
      if (source.isTalentKnown(65536)) {
	soulDamage += Dice.roll(spellIntensity+"D3");
	Debugger.println("  damage: "+soulDamage+" (+ Focused Cast)",2);
      }
      else {
	soulDamage += spellIntensity;
	Debugger.println("  damage: "+soulDamage+" (+ Power Level)",2);
      }
    }
    // Check for the Power Enchant.
    int powerEnchants = source.getEquipment().countEnchants(268435456,false);
    if (powerEnchants > 0)
    {
      soulDamage += Dice.roll(powerEnchants+"D3");
      Debugger.println("  damage: "+soulDamage+" (+ Power Enchants)",2);
    }
    if (source.isIllusion())
    {
      soulDamage = 0;
      Debugger.println("  damage: "+soulDamage+" (- Illusion)",2);
    }
    return soulDamage;
  }

  private static int getHealValue(Creature source,int spellIntensity,String healNotation)
  {
    Debugger.println("Magic.getHealValue:",2);
    int health = Dice.roll(healNotation);
    Debugger.println("  health: "+health,2);
    if (spellIntensity > 0)
    {
      // Check for the Focused Cast talent.
      if (source.isTalentKnown(65536))
      {
	health += Dice.roll(spellIntensity+"D3");
	Debugger.println("  health: "+health+" (+ Focused Cast)",2);
      }
      else
      {
	health += spellIntensity;
	Debugger.println("  health: "+health+" (+ Power Level)",2);
      }
    }
    // Check for the Power Enchant.
    int powerEnchants = source.getEquipment().countEnchants(268435456,false);
    if (powerEnchants > 0)
    {
      health += Dice.roll(powerEnchants+"D3");
      Debugger.println("  health: "+health+" (+ Power Enchants)",2);
    }
    if (source.isIllusion())
    {
      health = 0;
      Debugger.println("  health: "+health+" (- Illusion)",2);
    }
    return health;
  }

  private static int removeEnlargeOrb(Creature target)
  {
    if (enlarged)
      return 1;
    if (!amplified)
    {
      Effects targetEffects = target.getEffects();
      Effect enlargeOrbEffect = targetEffects.findEffect(7);
      if (enlargeOrbEffect != null)
      {
	printCreatureHasLostEffect(target,target,enlargeOrbEffect);
	targetEffects.removeEffect(enlargeOrbEffect);
	return 1;
      }
    }
    return 0;
  }

  private static void applyOnFireEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && !target.isImmuneToFire())
      target.getEffects().addStatusEffect(60,Dice.roll("D6")+spellIntensity,spellIntensity,source.getID());
  }

  private static void applyChilledEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && !target.isImmuneToFrost())
      target.getEffects().addStatusEffect(48,Dice.roll("D6")+spellIntensity,spellIntensity,source.getID());
  }

  private static void applyShockedEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && spellIntensity/2 > 0 && !target.isImmuneToShock())
      target.getEffects().addStatusEffect(64,spellIntensity/2,spellIntensity,source.getID());
  }

  private static void applyPoisonEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && !target.isImmuneToPoison()) {
      int poisonType = 24+(int)(Math.random()*Poisons.ENTRIES);
      target.getEffects().addPoisonEffect(poisonType,(Dice.roll("D6")+spellIntensity)*10,spellIntensity,source.getID());
    }
  }

  private static void applyDiseaseEffect(Creature source,Creature target,int spellIntensity)
  {
    if (!target.isDead() && !target.isImmuneToDisease()) {
      int diseaseType = 35+(int)(Math.random()*Diseases.ENTRIES);
      target.getEffects().addDiseaseEffect(diseaseType,(Dice.roll("D6")+spellIntensity)*10,spellIntensity/2,source.getID());
    }
  }

  private static String getDamageSpellCauseOfDeath(Creature source,Creature target,String damageType,String item)
  {
    if (source == Singletons.player)
      return Singletons.getPronounString(0,true)+" died of "+damageType+" damage caused by "+Singletons.getPronounString(1,false)+" own "+item+".";
    else
      return Singletons.getPronounString(0,true)+" died of "+damageType+" damage caused by "+source.getSuffixedName(false)+" "+item+".";
  }

  private static String getInstantDeathCauseOfDeath(Creature source,Creature target,String item)
  {
    if (source == Singletons.player)
      return Singletons.getPronounString(0,true)+" died of an instant death effect caused by "+Singletons.getPronounString(1,false)+" own "+item+".";
    else
      return Singletons.getPronounString(0,true)+" died of an instant death effect caused by "+source.getSuffixedName(false)+" "+item+".";
  }

  private static String getWandCauseOfDeath(Creature source,Wand wand) 
  {
    return getWandCauseOfDeath(source,wand,false);
  }

  private static String getWandCauseOfDeath(Creature source,Wand wand,boolean instantDeath)
  {
    if (source == Singletons.player)
    {
      if (instantDeath)
	return Singletons.getPronounString(0,true)+" died of an instant death effect caused by "+Singletons.getPronounString(1,false)+" own "+wand.getName().toLowerCase()+".";
      return Singletons.getPronounString(0,true)+" died of "+Wands.getDamageType(wand.getEffect())+" damage caused by "+Singletons.getPronounString(1,false)+" own "+wand.getName().toLowerCase()+".";
    }
    else
    {
      if (instantDeath)
	return Singletons.getPronounString(0,true)+" died of an instant death effect caused by "+source.getSuffixedName(false)+" "+wand.getName().toLowerCase()+".";
      return Singletons.getPronounString(0,true)+" died of "+Wands.getDamageType(wand.getEffect())+" damage caused by "+source.getSuffixedName(false)+" "+wand.getName().toLowerCase()+".";
    }
  }

  private static void handleWandInstantDeath(Creature source,Creature target,Wand wand,int spellIntensity)
  {
    if (!target.isImmuneToInstantDeath() && Dice.roll("2D6")+spellIntensity >= 8+target.getSizeModifier())
    {
      if (target == Singletons.player)
	Singletons.player.setCauseOfDeath(getWandCauseOfDeath(source,wand,true));
      target.killInstantly(source.getID());
    }
  }

  private static void printSpellHits(Creature caster,Creature target,int spell,int roll)
  {
    if (caster == Singletons.player && caster != target)
    {
      if (Dice.isFailure(roll))
	Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" misses its target and hits "+target.getPrefixedName(false)+" instead.");
      else
	Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" hits "+target.getTheName(false)+".");
    }
  }

  private static void printSpellHits(Area area,Creature caster,int spell,int roll,int x,int y)
  {
    if (caster == Singletons.player)
    {
      if (Dice.isFailure(roll))
	Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" misses its target and hits "+area.onHit(x,y)+" instead.");
      else
	Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" hits "+area.onTheHit(x,y)+".");
    }
  }

  private static void printAmuletHits(Creature caster,Creature target,Amulet amulet)
  {
    if (caster == Singletons.player && caster != target)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" hits "+target.getTheName(false)+".");
  }

  private static void printAmuletHits(Area area,Creature caster,Amulet amulet,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" hits "+area.onTheHit(x,y)+".");
  }

  private static void printScrollHits(Creature caster,Creature target,Scroll scroll)
  {
    if (caster == Singletons.player && caster != target)
      Singletons.combatLog.println(scroll.getTheName(true)+" hits "+target.getTheName(false)+".");
  }

  private static void printScrollHits(Area area,Creature caster,Scroll scroll,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" hits "+area.onTheHit(x,y)+".");
  }

  private static void printWandHits(Creature caster,Creature target,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" hits "+target.getTheName(false)+".");
  }

  private static void printWandHits(Area area,Creature caster,Wand wand,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" hits "+area.onTheHit(x,y)+".");
  }

  private static void printSpellHasNoEffect(Creature caster,Creature target,int spell)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" has no effect on "+target.getTheName(false)+".");
  }

  private static void printSpellHasNoEffect(Area area,Creature caster,int spell,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" has no effect on "+area.onTheHit(x,y)+".");
  }

  private static void printSpellHasNoEffect(Creature caster,Item item,int spell)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Spells.getUpperCaseName(spell)+" has no effect on "+item.getTheName(false)+".");
  }

  private static void printAmuletHasNoEffect(Creature caster,Creature target,Amulet amulet)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" has no effect on "+target.getTheName(false)+".");
  }

  private static void printAmuletHasNoEffect(Area area,Creature caster,Amulet amulet,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" has no effect on "+area.onTheHit(x,y)+".");
  }

  private static void printAmuletHasNoEffect(Creature caster,Item item,Amulet amulet)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Amulets.getUpperCaseSpellName(amulet.getEffect())+" has no effect on "+item.getTheName(false)+".");
  }

  private static void printScrollHasNoEffect(Creature caster,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" didn't seem to have any effect.");
  }

  private static void printScrollHasNoEffect(Creature caster,Creature target,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" has no effect on "+target.getTheName(false)+".");
  }

  private static void printScrollHasNoEffect(Area area,Creature caster,Scroll scroll,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" has no effect on "+area.onTheHit(x,y)+".");
  }

  private static void printScrollHasNoEffect(Creature caster,Item item,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(scroll.getTheName(true)+" has no effect on "+item.getTheName(false)+".");
  }

  private static void printWandHasNoEffect(Creature caster,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" didn't seem to have any effect.");
  }

  private static void printWandHasNoEffect(Creature caster,Creature target,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" has no effect on "+target.getTheName(false)+".");
  }

  private static void printWandHasNoEffect(Area area,Creature caster,Wand wand,int x,int y)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" has no effect on "+area.onTheHit(x,y)+".");
  }

  private static void printWandHasNoEffect(Creature caster,Item item,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(wand.getTheName(true)+" has no effect on "+item.getTheName(false)+".");
  }

  private static void printItemIsDestroyedBy(Creature caster,Item target,int spell)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(target.getTheName(true)+" is destroyed by "+Spells.getLowerCaseName(spell)+".");
  }

  private static void printItemIsDestroyedBy(Creature caster,Item target,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(target.getTheName(true)+" is destroyed by "+scroll.getTheName(false)+".");
  }

  private static void printItemIsDestroyedBy(Creature caster,Item target,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(target.getTheName(true)+" is destroyed by "+wand.getTheName(false)+".");
  }

  private static void printTileIsDestroyedBy(Creature caster,Tile targetTile,int spell)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(targetTile.getTheName(true)+" is destroyed by the "+Spells.getLowerCaseName(spell)+".");
  }

  private static void printTileIsDestroyedBy(Creature caster,Tile targetTile,Scroll scroll)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(targetTile.getTheName(true)+" is destroyed by "+scroll.getTheName(false)+".");
  }

  private static void printTileIsDestroyedBy(Creature caster,Tile targetTile,Amulet amulet)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(targetTile.getTheName(true)+" is destroyed by the "+Amulets.getLowerCaseSpellName(amulet.getEffect())+".");
  }

  private static void printTileIsDestroyedBy(Creature caster,Tile targetTile,Wand wand)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(targetTile.getTheName(true)+" is destroyed by "+wand.getTheName(false)+".");
  }

  private static void printCreatureHasGainedEffect(Creature caster,Creature target,int spell)
  {
    String spellName = Spells.getLowerCaseName(spell);
    if (target == Singletons.player)
      Singletons.combatLog.println("You have gained "+spellName+".");
    else if (caster == Singletons.player)
      Singletons.combatLog.println(target.getName()+" has gained "+spellName+".");
  }

  private static void printCreatureHasLostEffect(Creature caster,Creature target,Effect effect)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(Effects.getRemoveString(target,effect.getType()));
  }

  private static void printEffectHasRefreshed(Creature caster,Creature target,int spell)
  {
    String spellName = Spells.getLowerCaseName(spell);
    if (target == Singletons.player)
      Singletons.combatLog.println("Your "+spellName+" is refreshed.");
    else if (caster == Singletons.player)
      Singletons.combatLog.println(target.getName()+"'s "+spellName+" has been refreshed.");
  }

  private static void printCreatureIsAffectedBy(Creature caster,Creature target,int spell)
  {
    if (caster == Singletons.player)
    {
      if (target == Singletons.player)
	Singletons.combatLog.println("You are affected by "+Spells.getLowerCaseName(spell)+".");
      else
	Singletons.combatLog.println(target.getTheName(true)+" is affected by "+Spells.getLowerCaseName(spell)+".");
    }
  }

  private static void printConjureCreature(Area area,Creature caster,Creature target)
  {
    if (caster == Singletons.player || area.lineOfSight(Singletons.player.getX(),Singletons.player.getY(),target.getX(),target.getY(),1))
      Singletons.combatLog.println(target.getPrefixedName(true)+" appears out of thin air.");
  }

  private static void printAnimateCreature(Area area,Creature caster,Creature target,Creature minion)
  {
    if (caster == Singletons.player || area.lineOfSight(Singletons.player.getX(),Singletons.player.getY(),target.getX(),target.getY(),1))
      Singletons.combatLog.println(target.getTheName(true)+" is reanimated as "+minion.getPrefixedName(false)+".");
  }

  private static void printResurrectCreature(Area area,Creature caster,Creature target)
  {
    if (caster == Singletons.player || area.lineOfSight(Singletons.player.getX(),Singletons.player.getY(),target.getX(),target.getY(),1))
      Singletons.combatLog.println(target.getTheName(true)+" is resurrected.");
  }

  private static void printItemIsNoLongerBlessed(Creature caster,Item item)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(item.getTheName(true)+" is no longer blessed.");
  }

  private static void printItemIsNoLongerCursed(Creature caster,Item item)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(item.getTheName(true)+" is no longer cursed.");
  }

  private static void printShinesAndRepairsItself(Creature caster,Item item)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(item.getTheName(true)+" shines and repairs itself.");
  }

  private static void printRadiatesDivineLight(Creature caster,Item item)
  {
    if (caster == Singletons.player)
      Singletons.combatLog.println(item.getTheName(true)+" radiates a divine light for a moment.");
  }
}
