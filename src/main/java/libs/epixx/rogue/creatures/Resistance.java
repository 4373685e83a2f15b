/*
 * Stores one resistance as an integer type, one of the six constants PHYSICAL to SHOCK, paired
 * with an integer value, and formats it for display through a name table indexed by type.
 */
package libs.epixx.rogue.creatures;

public class Resistance
{
	/**
	 * Equals the number of type constants (0 to 5) and the length of NAMES.
	 */
	public static final int RESISTANCES = 6;

	/* Resistance types */
	public static final int PHYSICAL = 0;
	public static final int DISEASE = 1;
	public static final int POISON = 2;
	public static final int FIRE = 3;
	public static final int FROST = 4;
	public static final int SHOCK = 5;

	/**
	 * The table is indexed by type, so its order must match the constants above.
	 */
	private static final String[] NAMES = {"Physical","Disease","Poison","Fire","Frost","Shock"};
	//*************************************************************************


	private int type;
	private int value;
	//*************************************************************************


	public Resistance(int type, int value)
	{
		this.type = type;
		this.value = value;
	}
	//*************************************************************************


	public Resistance(Resistance resistance)
	{
		// Copies both ints; a null argument throws NullPointerException.
		this.type = resistance.type;
		this.value = resistance.value;
	}
	//*************************************************************************


	@Override
	public String toString()
	{
		// For example, type FIRE with value 3 gives "Fire: 3".
		return getName()+": "+value;
	}
	//*************************************************************************


	public String getName()
	{
		// type must be in 0..5, or this throws ArrayIndexOutOfBoundsException; setType and the
		// constructor accept any int, so an out-of-range type fails here or in toString.
		return NAMES[type];
	}
	//*************************************************************************


	public int getType()
	{
		return type;
	}
	//*************************************************************************


	public int getValue()
	{
		return value;
	}
	//*************************************************************************


	public void setType(int type)
	{
		this.type = type;
	}
	//*************************************************************************


	public void setValue(int value)
	{
		this.value = value;
	}
	//*************************************************************************
}
