/*
 * Answers, for a creature, whether a failed or a successful roll of a given kind should be rolled
 * again. Each method only reads the creature, checking its equipped rings, held items, known
 * talents, states or current effects, and changes nothing. Every method returns false for a null
 * creature, and several return false for any creature. No dice are rolled here; callers decide
 * what a true result means.
 */
package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Shield;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.knowledge.Rings;

public class ReRolls
{
	/**
	 * Melee misses are rerolled only while the ring named by Rings.getName(4) is equipped; rings
	 * are matched by name through the creature's equipment.
	 */
	public static boolean rerollFailedMeleeToHitRolls(Creature creature)
	{
		if (creature != null)
		{
			if (creature.getEquipment().isEquipped(Rings.getName(4)))
				return true;
		}
		return false;
	}

	public static boolean rerollFailedRangedToHitRolls(Creature creature)
	{
		if (creature != null)
		{
			if (creature.getEquipment().isEquipped(Rings.getName(1)))
				return true;
		}
		return false;
	}

	/**
	 * The spell argument is not consulted; a Weapon in either hand whose isConduit() is true is
	 * enough, with the main hand checked first.
	 */
	public static boolean rerollFailedSpellToHitRolls(Creature creature, int spell)
	{
		if (creature != null)
		{
			Item mainhand = creature.getMainHandItem();
			if (mainhand != null && mainhand instanceof Weapon && ((Weapon) mainhand).isConduit())
				return true;

			Item offhand = creature.getOffhandItem();
			if (offhand != null && offhand instanceof Weapon && ((Weapon) offhand).isConduit())
				return true;
		}
		return false;
	}

	public static boolean rerollFailedHealthRegenRolls(Creature creature)
	{
		if (creature != null)
		{
			if (creature.isVitalised())
				return true;
		}
		return false;
	}

	/**
	 * Either the energised state or the ring alone qualifies.
	 */
	public static boolean rerollFailedEnergyRegenRolls(Creature creature)
	{
		if (creature != null)
		{
			if (creature.isEnergised()
				|| creature.getEquipment().isEquipped(Rings.getName(65536)))
				return true;
		}
		return false;
	}

	public static boolean rerollFailedMentalChecks(Creature creature)
	{
		if (creature != null)
		{
			// The talent is identified only by the numeric argument passed to isTalentKnown.
			if (creature.isTalentKnown(4194304))
				return true;
		}
		return false;
	}

	public static boolean rerollFailedSearchChecks(Creature creature)
	{
		if (creature != null)
		{
			// The talent or the ring alone suffices.
			if (creature.isTalentKnown(1048576)
				|| creature.getEquipment().isEquipped(Rings.getName(524288)))
				return true;
		}
		return false;
	}

	/**
	 * Intimidate, persuade and snare failures are never rerolled; these three return false even
	 * for a non-null creature.
	 */
	public static boolean rerollFailedIntimidateChecks(Creature creature)
	{
		return false;
	}

	public static boolean rerollFailedPersuadeChecks(Creature creature)
	{
		return false;
	}

	public static boolean rerollFailedSnareChecks(Creature creature)
	{
		return false;
	}

	public static boolean rerollFailedReflexChecks(Creature creature)
	{
		if (creature != null)
		{
			if (creature.isTalentKnown(2097152))
				return true;
		}
		return false;
	}

	/**
	 * A true result from the rerollSuccessful methods means a roll that already succeeded is
	 * rolled again; melee hits never are.
	 */
	public static boolean rerollSuccessfulMeleeToHitRolls(Creature creature)
	{
		return false;
	}

	public static boolean rerollSuccessfulRangedToHitRolls(Creature creature)
	{
		if (creature != null)
		{
			if (creature.getEquipment().isEquipped(Rings.getName(2048)))
				return true;
		}
		return false;
	}

	/**
	 * True only when the off hand holds a Shield and spell has none of its lowest ten bits set: a
	 * spell value of 1024 qualifies, 1025 does not.
	 */
	public static boolean rerollSuccessfulSpellToHitRolls(Creature creature, int spell)
	{
		if (creature != null)
		{
			Item offhand = creature.getOffhandItem();
			if ((offhand != null) && (offhand instanceof Shield)
				&& (spell & 0x3ff) == 0)
				return true;
		}
		return false;
	}

	public static boolean rerollSuccessfulHealthRegenRolls(Creature creature)
	{
		if (creature != null)
		{
			// Effects are looked up by numeric code through isAffectedBy.
			if (creature.isAffectedBy(27))
				return true;
		}
		return false;
	}

	public static boolean rerollSuccessfulEnergyRegenRolls(Creature creature)
	{
		if (creature != null)
		{
			if (creature.isAffectedBy(21))
				return true;
		}
		return false;
	}

	/**
	 * Mental, search, intimidate and persuade successes are never rerolled, whatever the creature.
	 */
	public static boolean rerollSuccessfulMentalChecks(Creature creature)
	{
		return false;
	}

	public static boolean rerollSuccessfulSearchChecks(Creature creature)
	{
		return false;
	}

	public static boolean rerollSuccessfulIntimidateChecks(Creature creature)
	{
		return false;
	}

	public static boolean rerollSuccessfulPersuadeChecks(Creature creature)
	{
		return false;
	}

	/**
	 * Successful snare checks are rerolled for any creature whose isBeast() is true.
	 */
	public static boolean rerollSuccessfulSnareChecks(Creature creature)
	{
		if (creature != null)
		{
			if (creature.isBeast())
				return true;
		}
		return false;
	}

	/**
	 * Reflex successes are likewise never rerolled.
	 */
	public static boolean rerollSuccessfulReflexChecks(Creature creature)
	{
		return false;
	}
}
