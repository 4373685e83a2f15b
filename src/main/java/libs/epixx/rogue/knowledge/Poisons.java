/*
 * Defines poison effect flags in bits 0 to 10 and a potency count packed into bits 27 to 29 of the
 * same int. Name lookups index NAMES by flag position and read one column. setPoison and addPoison
 * rewrite only the potency field, and addPoison also merges effect bits into a target value.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.util.BitDefines;

public class Poisons extends Knowledge
{
  public static final int BLINDING_POISON = 1 << 0;
  public static final int CHARMING_POISON = 1 << 1;
  public static final int CONFUSING_POISON = 1 << 2;
  public static final int DEADLY_POISON = 1 << 3;
  public static final int DEAFENING_POISON = 1 << 4;
  public static final int DRAINING_POISON = 1 << 5;
  public static final int LEECHING_POISON = 1 << 6;
  public static final int PARALYTIC_POISON = 1 << 7;
  public static final int SILENCING_POISON = 1 << 8;
  public static final int SLEEPING_POISON = 1 << 9;
  public static final int SLOWING_POISON = 1 << 10;

  /**
   * The three bits form an unsigned field holding 0 to 7, but the setters below store at most 5.
   */
  public static final int POTENCY_1 = 1 << 27;
  public static final int POTENCY_2 = 1 << 28;
  public static final int POTENCY_3 = 1 << 29;

  public static final int EFFECT_MASK = Poisons.BLINDING_POISON | Poisons.CHARMING_POISON | Poisons.CONFUSING_POISON | Poisons.DEADLY_POISON | Poisons.DEAFENING_POISON | Poisons.DRAINING_POISON
      | Poisons.LEECHING_POISON | Poisons.PARALYTIC_POISON | Poisons.SILENCING_POISON | Poisons.SLEEPING_POISON | Poisons.SLOWING_POISON;

  /**
   * Equals 7 << 27; getPotency and the setters use it to separate the field from the effect bits.
   */
  public static final int POTENCY_MASK = Poisons.POTENCY_1 | Poisons.POTENCY_2 | Poisons.POTENCY_3;

  private static final String[][] NAMES = { { "Blinding Poison", "Blinding poison", "blinding poison" }, { "Charming Poison", "Charming poison", "charming poison" },
      { "Confusing Poison", "Confusing poison", "confusing poison" }, { "Deadly Poison", "Deadly poison", "deadly poison" }, { "Deafening Poison", "Deafening poison", "deafening poison" },
      { "Draining Poison", "Draining poison", "draining poison" }, { "Leeching Poison", "Leeching poison", "leeching poison" }, { "Paralytic Poison", "Paralytic poison", "paralytic poison" },
      { "Silencing Poison", "Silencing poison", "silencing poison" }, { "Sleeping Poison", "Sleeping poison", "sleeping poison" }, { "Slowing Poison", "Slowing poison", "slowing poison" } };
  /** number of entries */
  public static final int ENTRIES = Poisons.NAMES.length;

  /**
   * Returns the name of a bit flag.
   *
   * @param poison
   * @return the name or null if none
   */
  public static String getName(final int poison)
  {
    // An index outside the eleven rows, negative included, gives null.
    final int bit = BitDefines.getBit(poison);
    if (bit >= 0 && bit < Poisons.NAMES.length)
    {
      return Poisons.NAMES[bit][0];
    }
    return null;
  }

  /**
   * Returns the name of a bit flag.
   *
   * @param poison
   * @return the name or null if none
   */
  public static String getUpperCaseName(final int poison)
  {
    final int bit = BitDefines.getBit(poison);
    if (bit >= 0 && bit < Poisons.NAMES.length)
    {
      return Poisons.NAMES[bit][1];
    }
    return null;
  }

  /**
   * Returns the name of a bit flag.
   *
   * @param poison
   * @return the name or null if none
   */
  public static String getLowerCaseName(final int poison)
  {
    final int bit = BitDefines.getBit(poison);
    if (bit >= 0 && bit < Poisons.NAMES.length)
    {
      return Poisons.NAMES[bit][2];
    }
    return null;
  }

  /**
   * Returns the number of poisons.
   *
   * @param poison
   * @return the number of different poisons
   */
  public static int getPoisonCount(final int poison)
  {
    if (poison > 0)
    {
      int count = 0;
      // Only the eleven effect rows are checked, so potency bits never count. BLINDING_POISON |
      // DEADLY_POISON | POTENCY_2 gives 2.
      for (int i = 0; i < Poisons.ENTRIES; ++i)
      {
        if ((poison & BitDefines.BITS[i]) > 0)
        {
          ++count;
        }
      }
      return count;
    }
    return 0;
  }

  /**
   * Returns the n<sup>th</sup> poison of an item.
   *
   * @param poison
   * @param index
   * @return the poison name
   */
  public static String getLootTipName(final int poison, final int index)
  {
    if (poison > 0 && index >= 0)
    {
      // Counts the set effects met so far, so index picks the nth set poison in row order; an
      // index at or past the count gives null.
      int poisonIndex = 0;
      for (int i = 0; i < Poisons.ENTRIES; ++i)
      {
        final int bit = BitDefines.BITS[i];
        if ((poison & bit) > 0)
        {
          if (index == poisonIndex)
          {
            return Poisons.getName(bit);
          }
          ++poisonIndex;
        }
      }
    }
    return null;
  }

  public static int getPotency(final int poison)
  {
    // Masks the field and then shifts it down. A value holding 3 << 27 plus any effect bits gives
    // 3.
    return (poison & Poisons.POTENCY_MASK) >> 27;
  }

  public static int setPoison(int poison, final int potency)
  {
    // Clamps potency to 0 to 5. For example, 9 is stored as 5 and -2 as 0.
    int potencyCopy = potency;
    if (potency < 0)
    {
      potencyCopy = 0;
    }
    if (potency > 5)
    {
      potencyCopy = 5;
    }
    // Clears the old potency first; otherwise OR-ing 1 into a stored 2 would read back as 3.
    poison = poison & ~Poisons.POTENCY_MASK;
    poison |= potencyCopy << 27;
    return poison;
  }

  public static int addPoison(final int poison, int target, final int potency)
  {
    int potencyCopy = potency;
    if (potency < 0)
    {
      potencyCopy = 0;
    }
    if (potency > 5)
    {
      potencyCopy = 5;
    }
    target = target & ~Poisons.POTENCY_MASK;
    // The effect bits of poison are OR-ed into target, and the potency bits of both inputs are
    // dropped. The new potency replaces the old one rather than adding to it: a target at potency
    // 4 with potency 2 ends at 2.
    target |= poison & ~Poisons.POTENCY_MASK;
    target |= potencyCopy << 27;
    return target;
  }

  /**
   * Each constructor only passes its argument on to the matching Knowledge constructor.
   */
  public Poisons()
  {
    super();
  }

  public Poisons(final int known)
  {
    super(known);
  }

  public Poisons(final Poisons poisons)
  {
    super(poisons);
  }

  /**
   * Gives Knowledge the eleven-row count of NAMES.
   */
  @Override
  public int getEntries()
  {
    return Poisons.ENTRIES;
  }

}
