package libs.epixx.rogue.creatures;

/**
 * Defines the data associated with <code>Creature</code> experience and
 * character levels, holds data and contains additional methods specific to
 * experience and levels.
 * 
 */
public class Experience {

    /**
     * The level a characters stops accumulating experience points.
     */
    public static final int FULL_LEVEL = 20;

    /**
     * The level a characters stops accumulating experience points in demo mode.
     */
    public static final int DEMO_LEVEL = 10;

    /**
     * The step between character levels and required experience points, the
     * points needed to advance from a level grow by this value per level.
     */
    public static final int LEVEL_STEP = 10;

    /**
     * The experience value required for the demo level.
     */
    public static final int EXP_CAP_10 = 450;

    /**
     * The current maximum character level.
     */
    public static int MAX_LEVEL = FULL_LEVEL;

    /**
     * Contains the experience points required for each character level.
     */
    public static int[] EXP_LEVELS;

    /**
     * The <code>Creature</code> experience in experience points.
     */
    private int value;

    /**
     * The <code>Creature</code> level based on experience.
     */
    private int level;

    /**
     * Creates an <code>Experience</code> instance for level 1 characters.
     */
    public Experience() {

        // Initialize Experience level based on experience constants
        initialize();

        // Assign Level 1 experience data.
        setLevel(1);
    }

    /**
     * Creates an <code>Experience</code> instance with the specified
     * experience value.
     * 
     * @param experience
     *            the experience value to apply to the <code>Experience</code>
     *            instance.
     */
    public Experience(int experience) {

        // Initialize Experience level based on experience constants
        initialize();

        // Assign experience data.
        setValue(experience);
    }

    /**
     * Creates an <code>Experience</code> instance by copying data from a
     * reference <code>Experience</code> instance.
     * 
     * @param ref
     *            the <code>Experience</code> instance to be duplicated.
     */
    public Experience(Experience ref) {

        // Initialize Experience level based on experience constants
        initialize();

        // Copy reference experience value.
        setValue(ref.value);
    }

    /**
     * Initializes static data associated with <code>Experience</code> levels,
     * only needs to be called prior to the first instantiation of
     * <code>Experience</code>.
     */
    private void initialize() {
        // check to see if static data has been initialized
        if (EXP_LEVELS == null) {

            // Initialize Experience levels
            EXP_LEVELS = new int[FULL_LEVEL + 1];// 1 based labeling

            int levelValue = 0;// each character starts at level 1

            // loop over experience levels
            for (int level = 1; level <= FULL_LEVEL; level++) {
                EXP_LEVELS[level] = levelValue;// define level before addition
                levelValue += LEVEL_STEP * level;// compute next level
            }
        }
    }

    /**
     * Returns a human-readable text description of the <code>Experience</code>.
     * 
     * @return Human-readable text description of the <code>Experience</code>.
     */
    public String toString() {
        return "level: " + level + ", experience: " + value + " / "
            + getNextLevel();
    }

    /**
     * Returns the point value of <code>Experience</code>.
     * 
     * @return point value of <code>Experience</code>.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the experience level based on experience points.
     * 
     * @return experience level based on experience points.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Returns the next level experience point requirement.
     * 
     * @return next level experience point requirement, returns -1 if at max
     *         level.
     */
    public int getNextLevel() {
        if (level < MAX_LEVEL) return EXP_LEVELS[level + 1];
        return -1;
    }

    /**
     * Returns the health multiplier associated with the
     * <code>Experience</code> level.
     * 
     * @return health multiplier associated with the <code>Experience</code>
     *         level.
     */
    public int getHealthMultiplier() {
        return (level + 2) / 3;
    }

    /**
     * Returns the number of character advancement choices of the
     * <code>Creature</code>.
     * 
     * @return number of character advancement choices of the
     *         <code>Creature</code>.
     */
    public int getAbilityChoices() {
        return (level + 1) / 3;
    }

    /**
     * Returns the number of talent choices of the <code>Creature</code>.
     * 
     * @return number of talent choices of the <code>Creature</code>.
     */
    public int getTalentChoices() {
        return level / 3;
    }

    /**
     * Assigns the experience point value and updates the character level to
     * match it, capped at the maximum level.
     * 
     * @param experienceValue
     *            the experience points to assign, values of zero or less
     *            reset to level one.
     */
    public void setValue(int experienceValue) {

        if (experienceValue <= 0) {// value less than or equal to zero
            value = 0;
            level = 1;// always at least level one
        } else if (experienceValue < EXP_LEVELS[MAX_LEVEL]) {// value is below maximum experience

            // Assign experience value
            value = experienceValue;
            level = 1;
            while (experienceValue >= EXP_LEVELS[level + 1])
                level++;// increment level

        } else {// value is equal to maximum experience

            // Assign maximum experience value
            value = EXP_LEVELS[MAX_LEVEL];
            level = MAX_LEVEL;// maximum level
        }
    }

    /**
     * Assigns experience data based on level, so this instance stores data
     * representing an average experience type <code>Creature</code> with the
     * specified level.
     * 
     * @param levelValue
     *            the charcter level.
     */
    public void setLevel(int levelValue) {

        if (levelValue <= 0) {// no such level
            value = 0;
            level = 1;// always at least level one
        } else if (levelValue < MAX_LEVEL) {// level is known

            // Assign experience value and level based on level value
            value = EXP_LEVELS[levelValue];
            level = levelValue;

        } else {// experience is equal to maximum level

            // Assign maximum experience values
            value = EXP_LEVELS[MAX_LEVEL];
            level = MAX_LEVEL;// maximum level
        }
    }
}
