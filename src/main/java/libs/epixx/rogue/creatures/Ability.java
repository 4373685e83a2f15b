/*
 * Stores one ability score as a type index, one of the four constants, plus an integer value, and
 * turns the value into a modifier clamped to -5..5.
 */
package libs.epixx.rogue.creatures;

public class Ability
{
    public static final int ABILITIES = 4;
    public static final int STRENGTH = 0;
    public static final int AGILITY = 1;
    public static final int STAMINA = 2;
    public static final int CHARISMA = 3;
    private static final String[] NAMES = { "Strength", "Agility", "Stamina",
        "Charisma" };

    private int type;
    private int value;

    public Ability(int type, int value)
    {
        this.type = type;
        this.value = value;
    }

    public Ability(Ability ability)
    {
        type = ability.type;
        value = ability.value;
    }

    public String toString()
    {
        return getName() + ": " + value;
    }

    public String getName()
    {
        return NAMES[type];
    }

    public int getType()
    {
        return type;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Between the clamps this is value minus 7: 9 gives 2, 1 gives -5, 15 gives 5; the clamps
     * agree with the formula at 2 and 12, so there is no jump.
     */
    public int getModifier()
    {
        if(value < 2)
        {
            return -5;
        }

        if(value > 12)
        {
            return 5;
        }

        return value - 7;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}
