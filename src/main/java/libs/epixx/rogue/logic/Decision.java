/*
 * Holds one candidate action: an action code from 0 to ACTIONS-1, a relative offset dx/dy, a
 * chance clamped to MIN_CHANCE..MAX_CHANCE and an optional item. Every constructor funnels into
 * the five-argument one, which routes action and chance through their setters so the same range
 * rules apply at construction and afterwards.
 */
package libs.epixx.rogue.logic;

import libs.epixx.rogue.equipment.Item;

/**
 * The Decision class describes an action together with a relative direction, a chance and an optional item.
 */
public class Decision
{
	/**
	 * Count of action codes; valid codes run 0 to 28, and the name table in toString needs one
	 * entry per code in the same order.
	 */
	public static final int ACTIONS = 29;

	public static final int CONFUSED = 0;
	public static final int AFRAID = 1;
	public static final int CHARMED = 2;
	public static final int ENVIOUS = 3;
	public static final int FRENZIED = 4;
	public static final int RECKLESS = 5;
	public static final int GREEDY = 6;
	public static final int LUSTFUL = 7;
	public static final int REST = 8;
	public static final int MOVE = 9;
	public static final int JUMP = 10;
	public static final int SNEAK = 11;
	public static final int CHARGE = 12;
	public static final int FLEE = 13;
	public static final int CAST = 14;
	public static final int HEAL = 15;
	public static final int BUFF = 16;
	public static final int SHOOT = 17;
	public static final int THROW = 18;
	public static final int EQUIP = 19;
	public static final int REARM = 20;
	public static final int SWAP = 21;
	public static final int LOOT = 22;
	public static final int EAT = 23;
	public static final int ZAP = 24;
	public static final int READ = 25;
	public static final int DRINK = 26;
	public static final int BLINK = 27;
	public static final int CRUSH = 28;

	public static final int MIN_CHANCE = 1;
	public static final int MAX_CHANCE = 100;

	public int action;
	public int dx;
	public int dy;
	public int chance;
	private Item item;

	public Decision(int action, int chance)
	{
		// The shorter forms use a zero offset and no item.
		this(action, 0, 0, chance, null);
	}

	public Decision(int action, int dx, int dy, int chance)
	{
		this(action, dx, dy, chance, null);
	}

	public Decision(int action, int dx, int dy, int chance, Item item)
	{
		// An out-of-range action leaves the field at its default 0, which is CONFUSED, because
		// setAction ignores it.
		setAction(action);
		this.dx = dx;
		this.dy = dy;
		setChance(chance);
		this.item = item;
	}

	public String toString()
	{
		// Indexed by action code, so its order must match the constants above; setAction keeps
		// action within 0..28, which keeps this lookup in range.
		String[] ss = {"CONFUSED", "AFRAID", "CHARMED", "ENVIOUS", "FRENZIED", "RECKLESS", "GREEDY", "LUSTFUL", "REST", "MOVE", "JUMP", "SNEAK", "CHARGE", "FLEE", "CAST", "HEAL", "BUFF", "SHOOT", "THROW", "EQUIP", "REARM", "SWAP", "LOOT", "EAT", "ZAP", "READ", "DRINK", "BLINK", "CRUSH"};
		return "Decision " +
		"(action=" + ss[action] +
		", dx=" + dx +
		", dy=" + dy +
		", chance=" + chance +
		", item=" + item + ")";
	}

	public int getAction()
	{
		return action;
	}

	public int getRelativeX()
	{
		return dx;
	}

	public int getRelativeY()
	{
		return dy;
	}

	public int getChance()
	{
		return chance;
	}

	public Item getItem()
	{
		return item;
	}

	public void setAction(int action)
	{
		// Out-of-range codes are ignored rather than clamped, so the previous action remains;
		// setAction(29) on a MOVE decision leaves MOVE.
		if (action >= 0 && action < ACTIONS)
			this.action = action;
	}

	public void setRelativeX(int dx)
	{
		this.dx = dx;
	}

	public void setRelativeY(int dy)
	{
		this.dy = dy;
	}

	public void setChance(int chance)
	{
		// Clamps instead of rejecting: 0 becomes 1, 150 becomes 100, 40 stays 40.
		if (chance < MIN_CHANCE)
			this.chance = MIN_CHANCE;
		else if (chance > MAX_CHANCE)
			this.chance = MAX_CHANCE;
		else
			this.chance = chance;
	}

	public void setItem(Item item)
	{
		this.item = item;
	}
}
