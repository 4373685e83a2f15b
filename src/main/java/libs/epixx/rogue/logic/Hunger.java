package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.creatures.Equipment;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.equipment.Ring;
import libs.epixx.rogue.interfaces.Singletons;

/**
 * The Hunger class is used to represent the hunger state of any creature.
 * It provides methods for determining the hunger level of a hunger value
 * and for consuming food of a creature each turn.
 */
public class Hunger
{
	public static final int LEVEL_RANGE = 6 * 60;
	public static final int MIN_LEVEL = 0;
	public static final int MAX_LEVEL = 6;
	public static final int MIN_VALUE = 0;
	public static final int MAX_VALUE = MAX_LEVEL * LEVEL_RANGE + (LEVEL_RANGE-1);	// 2519

	// hunger levels
	public static final int FAMISHED = 0;
	public static final int STARVING = 1;
	public static final int HUNGRY = 2;
	public static final int NOT_HUNGRY = 3;
	public static final int SATIATED = 4;
	public static final int BLOATED = 5;
	public static final int CHOKING = 6;
	public static final int DYING = 7;

	public static final String[] HUNGER_LEVELS = {"Famished", "Starving", "Hungry", "", "Satiated", "Bloated", "Choking", "Dying"};

	/**
	* Returns true if the given hungerValue is famished, and false otherwise.
	*/
	public static boolean isFamished(int hungerValue)
	{
		return (hungerValue >= MIN_VALUE && hungerValue < LEVEL_RANGE);
	}

	/**
	* Returns true if the given hungerValue is starving, and false otherwise.
	*/
	public static boolean isStarving(int hungerValue)
	{
		return (hungerValue >= LEVEL_RANGE && hungerValue < 2*LEVEL_RANGE);
	}

	/**
	* Returns true if the given hungerValue is hungry, and false otherwise.
	*/
	public static boolean isHungry(int hungerValue)
	{
		return (hungerValue >= 2*LEVEL_RANGE && hungerValue < 3*LEVEL_RANGE);
	}

	/**
	* Returns true if the given hungerValue is not hungry, and false otherwise.
	*/
	public static boolean isNotHungry(int hungerValue)
	{
		return (hungerValue >= 3*LEVEL_RANGE && hungerValue < 4*LEVEL_RANGE);
	}

	/**
	* Returns true if the given hungerValue is satiated, and false otherwise.
	*/
	public static boolean isSatiated(int hungerValue)
	{
		return (hungerValue >= 4*LEVEL_RANGE && hungerValue < 5*LEVEL_RANGE);
	}

	/**
	* Returns true if the given hungerValue is bloated, and false otherwise.
	*/
	public static boolean isBloated(int hungerValue)
	{
		return (hungerValue >= 5*LEVEL_RANGE && hungerValue < 6*LEVEL_RANGE);
	}

	/**
	* Returns true if the given hungerValue is choking, and false otherwise.
	*/
	public static boolean isChoking(int hungerValue)
	{
		return (hungerValue >= 6*LEVEL_RANGE && hungerValue < (MAX_LEVEL+1)*LEVEL_RANGE);
	}

	/**
	* Returns true if the given hungerValue is dying, and false otherwise.
	*/
	public static boolean isDying(int hungerValue)
	{
		return (hungerValue < MIN_VALUE || hungerValue > MAX_VALUE);
	}

	/**
	* Decreases the hunger value of the given creature by its consumption, which is raised
	* by hunger effects and modified by the worn rings. A creature whose hunger value was
	* already out of range loses one health point.
	* @param creature, the consuming creature.
	*/
	public static void consume(Creature creature)
	{
		if (creature == null || creature.isUndead() || creature.isIllusion() || creature.isFriend(Singletons.player) || creature.isImmobile())
			return;

		int hunger = creature.getHunger();

		int consumption = 1 + creature.getEffects().countEffects(55);

		Equipment equipment = creature.getEquipment();
		if (equipment != null)
		{
			consumption = getConsumption(consumption, (Ring) equipment.getItem(7), false);
			consumption = getConsumption(consumption, (Ring) equipment.getItem(8), true);
		}

		creature.setHunger(hunger - consumption);

		if (isDying(hunger))
		{
			if (creature == Singletons.player)
			{
				Player player = Singletons.player;
				if (player.getHunger() > MAX_VALUE)
					Singletons.combatLog.println("You feel like choking to death.");
				else
					Singletons.combatLog.println("You feel like dying of hunger.");

				creature.adjustHealth(-1, null);

				if (player.getHealth() <= 0)
					if (player.getHunger() > MAX_VALUE)
						player.setCauseOfDeath(Singletons.getPronounString(0, true) + " ate too much and choked to death.");
					else
						player.setCauseOfDeath(Singletons.getPronounString(0, true) + " ate too little and died of hunger.");
			}
			else
				creature.adjustHealth(-1, null);
		}
	}

	private static int getConsumption(int consumption, Ring ring, boolean left)
	{
		Player player = Singletons.player;
		if (ring != null && player != null)
		{
			int effect = ring.getEffect();
			if ((effect & 0x1000) > 0 && !ring.isBlessed())
				consumption *= 2;

			if ((effect & 0x2000) > 0)
				consumption *= 3;

			if ((effect & 0x100000) > 0)
			{
				// depending on the parity of the statistic, only one hand's ring stops consumption
				int statistic = player.getStatistic(0);
				boolean even = ((statistic & 1) == 0);
				if (ring.isBlessed() || (even && !left) || (!even && left))
					consumption = 0;
			}
		}
		return consumption;
	}
}
