package libs.epixx.rogue.logic;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.Debugger;

public class Dice
{
	/**
	 * Results are bit flags: CRITICAL_SUCCESS (3) contains the SUCCESS bit (1) and
	 * CRITICAL_FAILURE (12) contains the FAILURE bit (4), so isSuccess and isFailure also accept
	 * the critical results. IMPOSSIBLE (16) shares no bit with them, so every predicate returns
	 * false for it.
	 */
	public static final int SUCCESS = 1;
	public static final int CRITICAL_SUCCESS = 3;
	public static final int FAILURE = 4;
	public static final int CRITICAL_FAILURE = 12;
	public static final int IMPOSSIBLE = 16;

	// roll prefix states
	private static final int SIGN = 0;
	private static final int PREFIX = 1;

	// roll suffix states
	private static final int DICE = 2;
	private static final int SUFFIX = 3;
	private static final int ERROR = 4;

	// standard difficulty classes
	public static final int AUTOMATIC = 2;
	public static final int VERY_EASY = 4;
	public static final int EASY = 6;
	public static final int NORMAL = 7;
	public static final int MEDIUM = 8;
	public static final int HARD = 10;
	public static final int VERY_HARD = 12;

	/**
	* Returns the sum of the resulting dice rolls described in the given String expression,
	* or 0 if the expression is null or cannot be parsed.
	* Expression is declared by:
	* <pre>
	*		statExpression							::= {+|-} numericExpression diceExpression
	*		numericExpression					::= {0..9}{0..9}{0..9}{0..9}...	// 1 or more digits
	*		diceExpression						::= D6|D3|D2
	*		statDiceExpression				::= {+|-} numericExpression diceExpression
	*		rollExpression						::= statDice {statExpression}
	* </pre>
	*/
	public static int roll(String expression)
	{
		if (expression == null)
			return 0;	// you might say that's a good dice roll after all...

		int length = expression.length();
		// Parser states. ERROR has no case in the switch, so once reached, the rest of the
		// expression is ignored and 0 is returned.
		int state = SIGN;
		int sum = 0;
		int number = 0;
		int sign = +1;	// positive sign by default

		for (int i=0; i<length; i++)
		{
			char c = expression.charAt(i);
			switch (state)
			{
				case SIGN:
					// Each term starts with a fresh count; the sign set here stays in effect for
					// the term that follows.
					number = 0;
					if (c == '+')
						sign = +1;
					else if (c == '-')
						sign = -1;
					else if (c == 'D')
					{
						// a dice without a count is rolled once
						state = DICE;
						number = 1;
					}
					else if (c > '0' && c <= '9')
					{
						// A one-digit constant that ends the expression is added at once, because
						// no later character would close the PREFIX state.
						if (i == length-1)
							sum += sign * (c-'0');
						else
						{
							number = c-'0';
							state = PREFIX;
						}
					}
					else
						state = ERROR;
					break;

				// Digits accumulate into a count. A following 'D' uses it as the number of dice; a
				// following sign closes it as a constant. For "3+2D6" the 3 is added here when '+'
				// is read.
				case PREFIX:
					if (c == '+')
					{
						sum += sign * number;
						state = SIGN;
						sign = +1;
					}
					else if (c == '-')
					{
						sum += sign * number;
						state = SIGN;
						sign = -1;
					}
					else if (c == 'D')
						state = DICE;
					else if (c >= '0' && c <= '9')
						number = 10*number + (c-'0');
					else
						state = ERROR;
					break;

				// Only single-digit faces 2, 3 and 6 are accepted, so "D4" or "D10" yields ERROR.
				// Each die gives 1 + (int)(random * faces), i.e. 1..faces. Example: "2D6+3" rolls
				// two dice (2..12) and then adds 3, for 5..15.
				case DICE:
					if (c == '2' || c == '3' || c == '6')
					{
						// roll single faced dice <number> times and return the total dice roll result
						for (int j=0; j<number; j++)
							sum += sign * (1 + (int) (Math.random() * (c-'0')));
						state = SUFFIX;
					}
					else
						state = ERROR;
					break;

				// After a dice term only a sign may follow; "2D66" yields ERROR.
				case SUFFIX:
					if (c == '+')
					{
						state = SIGN;
						sign = +1;
					}
					else if (c == '-')
					{
						state = SIGN;
						sign = -1;
					}
					else
						state = ERROR;
					break;
			}
		}

		// Closes a multi-digit constant that ends the expression, e.g. the 12 in "D6+12".
		if (state == PREFIX)
			sum += sign * number;

		// A parse error returns 0, which is also a legitimate total (e.g. "1-1"), so callers
		// cannot tell the two apart.
		if (state == ERROR)
			return 0;	// you might say that was no dice...
		else
			Debugger.println("Dice.roll(\"" + expression + "\") = " + sum, 1);

		return sum;
	}

	/**
	* Returns true if the given dice roll is a critical failure, and false otherwise.
	*/
	public static boolean isCriticalFailure(int roll)
	{
		// Requires both bits 4 and 8, so a plain FAILURE (4) is not critical.
		return ((roll & CRITICAL_FAILURE) == CRITICAL_FAILURE);
	}

	/**
	* Returns true if the given dice roll is a critical success, and false otherwise.
	*/
	public static boolean isCriticalSuccess(int roll)
	{
		// Requires both bits 1 and 2, so a plain SUCCESS (1) is not critical.
		return ((roll & CRITICAL_SUCCESS) == CRITICAL_SUCCESS);
	}

	/**
	* Returns true if the given dice roll is a failure, and false otherwise.
	*/
	public static boolean isFailure(int roll)
	{
		return ((roll & FAILURE) > 0);
	}

	/**
	* Returns true if the given dice roll is a success, and false otherwise.
	*/
	public static boolean isSuccess(int roll)
	{
		return ((roll & SUCCESS) > 0);
	}
	
	/**
	* Returns one of the success result constants (this.SUCCESS etc.) for the given ability dice roll.
	*/
	public static int abilityCheck(Creature creature, int difficultyClass, int bonus)
	{
		// Difficulties outside 3..15 never roll and so never give a critical result.
		if (difficultyClass <= 2)
			return SUCCESS;		// this check automatically returns SUCCESS result
		else if (difficultyClass >= 16)
			return FAILURE;		// this check automatically returns FAILURE result
		else
		{
			int roll = roll("2D6");
			// Critical failure is tested first and wins when both thresholds are met. With no
			// modifiers, a natural 2 or 12 is critical regardless of bonus and difficulty; a
			// modifier of 1 widens the range to 3 or 11.
			if (roll - creature.getCriticalFailureModifier() <= 2)
				return CRITICAL_FAILURE;
			else if (roll + creature.getCriticalSuccessModifier() >= 12)
				return CRITICAL_SUCCESS;
			else if (roll + bonus >= difficultyClass)
				return SUCCESS;
			else
				return FAILURE;
		}
	}
	
	/**
	* Performs a strength check and returns the result constant.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the strengthModifier
	* is compared against the difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int strengthCheck(Creature creature, int difficultyClass)
	{
		return abilityCheck(creature, difficultyClass, creature.getStrengthModifier());
	}

	/**
	* Performs an agility check and returns the result constant.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the agilityModifier
	* is compared against the difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int agilityCheck(Creature creature, int difficultyClass)
	{
		return abilityCheck(creature, difficultyClass, creature.getAgilityModifier());
	}

	/**
	* Performs a stamina check and returns the result constant.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the staminaModifier
	* is compared against the difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int staminaCheck(Creature creature, int difficultyClass)
	{
		return abilityCheck(creature, difficultyClass, creature.getStaminaModifier());
	}

	/**
	* Performs a charisma check and returns the result constant.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the charismaModifier
	* is compared against the difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int charismaCheck(Creature creature, int difficultyClass)
	{
		return abilityCheck(creature, difficultyClass, creature.getCharismaModifier());
	}

	/**
	* Returns the result of a health regeneration attempt given the hunger level and the thirst level
	* of the creature. When both levels are 4, the check is done with difficultyClass = 10; when one
	* level is 4 and the other 3, with difficultyClass = 12. Otherwise IMPOSSIBLE is returned.
	* Failed or successful rolls may be rerolled depending on the creature.
	*/
	public static int healthRegenCheck(Creature creature)
	{
		int hunger = creature.getHungerLevel();
		int thirst = creature.getThirstLevel();

		// The reroll happens at most once, and the second result is kept even if it is worse. When
		// both reroll flags are set, every roll is rerolled.
		if (hunger == Hunger.SATIATED && thirst == 4)
		{
			int bonus = creature.getHealthRegenModifier();
			int roll = abilityCheck(creature, 10, bonus);
			if ((ReRolls.rerollFailedHealthRegenRolls(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
				(ReRolls.rerollSuccessfulHealthRegenRolls(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
				roll = abilityCheck(creature, 10, bonus);
			return roll;
		}
		else if ((hunger == Hunger.SATIATED && thirst == 3) ||
			(hunger == Hunger.NOT_HUNGRY && thirst == 4))
		{
			int bonus = creature.getHealthRegenModifier();
			int roll = abilityCheck(creature, 12, bonus);
			if ((ReRolls.rerollFailedHealthRegenRolls(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
				(ReRolls.rerollSuccessfulHealthRegenRolls(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
				roll = abilityCheck(creature, 12, bonus);
			return roll;
		}
		else
			return IMPOSSIBLE;
	}

	/**
	* Returns the result of an energy regeneration attempt with the given difficultyClass.
	* When the hunger level or the thirst level of the creature is 7, energy regeneration
	* is impossible and IMPOSSIBLE is returned. Failed or successful rolls may be rerolled
	* depending on the creature.
	*/
	public static int energyRegenCheck(Creature creature, int difficultyClass)
	{
		// When regeneration is impossible, IMPOSSIBLE is returned without rolling, so no reroll
		// applies.
		if (creature.getHungerLevel() == Hunger.DYING || creature.getThirstLevel() == 7)
			return IMPOSSIBLE;
		
		int bonus = creature.getEnergyRegenModifier();
		int roll = abilityCheck(creature, difficultyClass, bonus);
		if ((ReRolls.rerollFailedEnergyRegenRolls(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
			(ReRolls.rerollSuccessfulEnergyRegenRolls(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
			roll = abilityCheck(creature, difficultyClass, bonus);
		return roll;
	}

	/**
	* Performs a mental check and returns the result constant.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the sum of the staminaModifier
	* and a seventh of the creature's level is compared against the difficultyClass. Only check in
	* this method, is considering level of the creature. CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int mentalCheck(Creature creature, int difficultyClass)
	{
		// Integer division: level 13 adds 1, level 14 adds 2.
		int bonus = creature.getStaminaModifier() + (creature.getLevel() / 7);
		int roll = abilityCheck(creature, difficultyClass, bonus);
		if ((ReRolls.rerollFailedMentalChecks(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
			(ReRolls.rerollSuccessfulMentalChecks(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
			roll = abilityCheck(creature, difficultyClass, bonus);
		return roll;
	}

	/**
	* Performs a search check using the staminaModifier and returns the result constant.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the staminaModifier
	* is compared against the difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int searchCheck(Creature creature, int difficultyClass)
	{
		int bonus = creature.getStaminaModifier();
		int roll = abilityCheck(creature, difficultyClass, bonus);
		if ((ReRolls.rerollFailedSearchChecks(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
			(ReRolls.rerollSuccessfulSearchChecks(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
			roll = abilityCheck(creature, difficultyClass, bonus);
		return roll;
	}

	/**
	* Performs a strength check for intimidation.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the strengthModifier
	* is compared against the difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int intimidateCheck(Creature creature, int difficultyClass)
	{
		int bonus = creature.getStrengthModifier();
		int roll = abilityCheck(creature, difficultyClass, bonus);
		if ((ReRolls.rerollFailedIntimidateChecks(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
			(ReRolls.rerollSuccessfulIntimidateChecks(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
			roll = abilityCheck(creature, difficultyClass, bonus);
		return roll;
	}

	/**
	* Performs a charisma check for persuading.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the charismaModifier
	* is compared against the difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int persuadeCheck(Creature creature, int difficultyClass)
	{
		int bonus = creature.getCharismaModifier();
		int roll = abilityCheck(creature, difficultyClass, bonus);
		if ((ReRolls.rerollFailedPersuadeChecks(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
			(ReRolls.rerollSuccessfulPersuadeChecks(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
			roll = abilityCheck(creature, difficultyClass, bonus);
		return roll;
	}

	/**
	* Performs a strength check for snaring.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the strengthModifier
	* is compared against the difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE
	* may be returned as well.
	*/
	public static int snareCheck(Creature creature, int difficultyClass)
	{
		int bonus = creature.getStrengthModifier();
		int roll = abilityCheck(creature, difficultyClass, bonus);
		if ((ReRolls.rerollFailedSnareChecks(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
			(ReRolls.rerollSuccessfulSnareChecks(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
			roll = abilityCheck(creature, difficultyClass, bonus);
		return roll;
	}

	/**
	* Performs a reflex check using the higher of the agilityModifier and the strengthModifier,
	* plus one for the player with heritage 8192.
	* If the difficultyClass is 2 or lower returns SUCCESS, and if difficultyClass is
	* 16 or higher returns FAILURE. Otherwise 2D6 plus the bonus is compared against the
	* difficultyClass, and CRITICAL_SUCCESS or CRITICAL_FAILURE may be returned as well.
	*/
	public static int reflexCheck(Creature creature, int difficultyClass)
	{
		int agilityModifier = creature.getAgilityModifier();
		int strengthModifier = creature.getStrengthModifier();
		// On a tie both values are equal, so taking agility makes no difference.
		int bonus = (strengthModifier > agilityModifier) ? strengthModifier : agilityModifier;

		if (creature == Singletons.player && Singletons.keyConfig.getHeritage(8192))
			bonus++;

		int roll = abilityCheck(creature, difficultyClass, bonus);
		if ((ReRolls.rerollFailedReflexChecks(creature) && (roll == CRITICAL_FAILURE || roll == FAILURE)) ||
			(ReRolls.rerollSuccessfulReflexChecks(creature) && (roll == CRITICAL_SUCCESS || roll == SUCCESS)))
			roll = abilityCheck(creature, difficultyClass, bonus);
		return roll;
	}

	/**
	* Performs a critical failure check used to check critical failureness of several actions.
	* Returns CRITICAL_FAILURE if the result rolled by using criticalFailureModifier is 2 or lower.
	* Otherwise SUCCESS is always returned.
	*/
	public static int criticalFailureCheck(Creature creature)
	{
		// This only ever returns CRITICAL_FAILURE or SUCCESS, never FAILURE. With no modifier,
		// only a natural 2 counts as a critical failure.
		return (roll("2D6") - creature.getCriticalFailureModifier() <= 2) ? CRITICAL_FAILURE : SUCCESS;
	}
}
