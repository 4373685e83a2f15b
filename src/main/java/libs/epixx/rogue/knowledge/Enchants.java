/*
 * Defines the enchantment flag bits, the masks and named sets built from them, and lookups that
 * turn an enchantment value into names, effect lines and item prefixes and suffixes. Bits 0 to 29
 * follow the same order as the rows of NAMES, so each lookup turns a flag into a row index and
 * reads one column. Bit 30 marks player-made enchantments and reverses which end of the set bits
 * the prefix and suffix methods read from. getLootTipName walks the set bits in row order and
 * reads the shared Singletons.player for identification and the health multiplier.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.equipment.Armour;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.equipment.Weapon;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.util.BitDefines;

/**
 * Adds static enchantment tables and lookups on top of Knowledge; the only instance behaviour it
 * overrides is getEntries.
 */
public class Enchants extends Knowledge
{
  /**
   * Each constant's bit position is also its row in NAMES, so adding or reordering a flag requires
   * moving the matching row to the same position.
   */
  public static final int MARK_OF_AGILITY = 1 << 0;
  public static final int MARK_OF_CHARISMA = 1 << 1;
  public static final int MARK_OF_STAMINA = 1 << 2;
  public static final int MARK_OF_STRENGTH = 1 << 3;

  public static final int SEAL_OF_BLINDING = 1 << 4;
  public static final int SEAL_OF_CHARMING = 1 << 5;
  public static final int SEAL_OF_CONFUSION = 1 << 6;
  public static final int SEAL_OF_DEAFENING = 1 << 7;
  public static final int SEAL_OF_DRAINING = 1 << 8;
  public static final int SEAL_OF_KNOCKING = 1 << 9;
  public static final int SEAL_OF_LEECHING = 1 << 10;
  public static final int SEAL_OF_MORPHING = 1 << 11;
  public static final int SEAL_OF_PARALYSIS = 1 << 12;
  public static final int SEAL_OF_SILENCING = 1 << 13;
  public static final int SEAL_OF_SLEEPING = 1 << 14;
  public static final int SEAL_OF_SLOWING = 1 << 15;

  public static final int SIGIL_OF_CURSE = 1 << 16;
  public static final int SIGIL_OF_DISEASE = 1 << 17;
  public static final int SIGIL_OF_POISON = 1 << 18;

  public static final int SIGN_OF_FIRE = 1 << 19;
  public static final int SIGN_OF_FROST = 1 << 20;
  public static final int SIGN_OF_SHOCK = 1 << 21;

  public static final int SYMBOL_OF_DEATH = 1 << 22;
  public static final int SYMBOL_OF_FEAR = 1 << 23;

  public static final int SYMBOL_OF_LIFE = 1 << 24;
  public static final int SYMBOL_OF_LIGHT = 1 << 25;
  public static final int SYMBOL_OF_LUCK = 1 << 26;
  public static final int SYMBOL_OF_MIGHT = 1 << 27;
  public static final int SYMBOL_OF_POWER = 1 << 28;
  public static final int SYMBOL_OF_VIGOR = 1 << 29;

  /* set this as a flag for all items the player has enchanted */
  public static final int PLAYER_ENCHANTED = 1 << 30;

  /**
   * 2147483647 is 2^31 - 1, and shifting it right once gives 2^30 - 1 (bits 0 to 29 set). AND-ing
   * with it keeps every enchantment bit and clears PLAYER_ENCHANTED and the sign bit.
   */
  public static final int ENCHANT_MASK = 2147483647 >> 1;

  /**
   * Groups the four marks and five of the symbols; SYMBOL_OF_MIGHT is left out.
   */
  public static final int THROWN_MASK = Enchants.MARK_OF_AGILITY | Enchants.MARK_OF_CHARISMA | Enchants.MARK_OF_STAMINA | Enchants.MARK_OF_STRENGTH | Enchants.SYMBOL_OF_LIFE | Enchants.SYMBOL_OF_LIGHT | Enchants.SYMBOL_OF_LUCK | Enchants.SYMBOL_OF_POWER | Enchants.SYMBOL_OF_VIGOR;
  /* ------------------------------------------------------------------------ *
   * Each enchantment is a single bit flag. Combined enchantments are built    *
   * by OR'ing these values.                                                  *
   * ------------------------------------------------------------------------ */
  public static final int RING_OF_EBBIN = Enchants.MARK_OF_AGILITY | Enchants.MARK_OF_CHARISMA | Enchants.MARK_OF_STAMINA | Enchants.MARK_OF_STRENGTH;

  /* some more enchant masks */
  public static final int DAMAGE_MASK = Enchants.SEAL_OF_DRAINING | Enchants.SEAL_OF_KNOCKING | Enchants.SEAL_OF_LEECHING | Enchants.SIGIL_OF_DISEASE | Enchants.SIGIL_OF_POISON | Enchants.SIGN_OF_FIRE | Enchants.SIGN_OF_FROST | Enchants.SIGN_OF_SHOCK | Enchants.SYMBOL_OF_MIGHT;
  /**
   * DAMAGE_MASK without draining, knocking and leeching; getLootTipName uses it to choose the "+N"
   * resistance wording for armour.
   */
  public static final int RESISTANCE_MASK = Enchants.SIGIL_OF_DISEASE | Enchants.SIGIL_OF_POISON | Enchants.SIGN_OF_FIRE | Enchants.SIGN_OF_FROST | Enchants.SIGN_OF_SHOCK | Enchants.SYMBOL_OF_MIGHT;
  /**
   * Has no bit in common with DAMAGE_MASK: it holds the remaining seals plus curse, death and
   * fear.
   */
  public static final int EFFECT_MASK = Enchants.SEAL_OF_BLINDING | Enchants.SEAL_OF_CHARMING | Enchants.SEAL_OF_CONFUSION | Enchants.SEAL_OF_DEAFENING | Enchants.SEAL_OF_MORPHING | Enchants.SEAL_OF_PARALYSIS | Enchants.SEAL_OF_SILENCING | Enchants.SEAL_OF_SLEEPING | Enchants.SEAL_OF_SLOWING | Enchants.SIGIL_OF_CURSE | Enchants.SYMBOL_OF_DEATH | Enchants.SYMBOL_OF_FEAR;

  /**
   * The prefix and suffix methods match these sets only when the value equals them exactly, so any
   * extra bit, PLAYER_ENCHANTED included, falls through to the per-bit lookup.
   */
  public static final int OF_THE_ICE_QUEEN = Enchants.SYMBOL_OF_LIFE | Enchants.SYMBOL_OF_POWER | Enchants.SYMBOL_OF_VIGOR;
  public static final int OF_THE_ARCHMAGE = Enchants.MARK_OF_CHARISMA | Enchants.MARK_OF_STAMINA | Enchants.SYMBOL_OF_POWER;

  /**
   * enchant names
   *
   * name, upper case name, lower case name, armour effect, weapon effect,
   * prefix, armour suffix, weapon suffix
   */
  private static final String[][] NAMES = { { "Mark of Agility", "Mark of agility", "mark of agility", "+1 Agility", "+1 Agility", "Archer's ", " of Agility", " of Agility" },
      { "Mark of Charisma", "Mark of charisma", "mark of charisma", "+1 Charisma", "+1 Charisma", "Priest's ", " of Charisma", " of Charisma" },
      { "Mark of Stamina", "Mark of stamina", "mark of stamina", "+1 Stamina", "+1 Stamina", "Wizard's ", " of Stamina", " of Stamina" },
      { "Mark of Strength", "Mark of strength", "mark of strength", "+1 Strength", "+1 Strength", "Warrior's ", " of Strength", " of Strength" },

      { "Seal of Blinding", "Seal of blinding", "seal of blinding", "Immune to Blind", "Chance to Blind", "Thief's ", " of Shade", " of Flash" },
      { "Seal of Charming", "Seal of charming", "seal of charming", "Immune to Charm", "Chance to Charm", "Seducer's ", " of Command", " of Pleasing" },
      { "Seal of Confusion", "Seal of confusion", "seal of confusion", "Immune to Confuse", "Chance to Confuse", "Clown's ", " of Order", " of Chaos" },
      { "Seal of Deafening", "Seal of deafening", "seal of deafening", "Immune to Deafen", "Chance to Deafen", "Bard's ", " of Muffler", " of Noise" },
      { "Seal of Draining", "Seal of draining", "seal of draining", "Immune to Energy Drain", "Drain Energy", "Slaver's ", " of Rebound", " of Draining" },
      { "Seal of Knocking", "Seal of knocking", "seal of knocking", "Immune to Knockback", "Knockback", "Duelist's ", " of Stability", " of Striking" },
      { "Seal of Leeching", "Seal of leeching", "seal of leeching", "Immune to Life Drain", "Drain Health", "Vampire's ", " of Buffer", " of Leeching" },
      { "Seal of Morphing", "Seal of morphing", "seal of morphing", "Immune to Polymorph", "Chance to Polymorph", "Trickster's ", " of the Form", " of Squealing" },
      { "Seal of Paralysis", "Seal of paralysis", "seal of paralysis", "Immune to Paralysis", "Chance to Paralyse", "Paralytic ", " of Activity", " of Paralysis" },
      { "Seal of Silencing", "Seal of silencing", "seal of silencing", "Immune to Silence", "Chance to Silence", "Assassin's ", " of Speech", " of Muting" },
      { "Seal of Sleeping", "Seal of sleeping", "seal of sleeping", "Immune to Sleep", "Chance to Sleep", "Sandman's ", " of Arousal", " of Calming" },
      { "Seal of Slowing", "Seal of slowing", "seal of slowing", "Immune to Slow", "Chance to Slow", "Trapper's ", " of Advance", " of Impeding" },

      { "Sigil of Curse", "Sigil of curse", "sigil of curse", "Immune to Curse Effects", "Chance to Bestow Curse", "Warlock's ", " of Mercy", " of Malice" },
      { "Sigil of Disease", "Sigil of disease", "sigil of disease", "Disease Resistance", "+D6 Disease Damage", "Vermin's ", " of Remedy", " of Malady" },
      { "Sigil of Poison", "Sigil of poison", "sigil of poison", "Poison Resistance", "+D6 Poison Damage", "Serpent's ", " of Foliage", " of Venom" },

      { "Sign of Fire", "Sign of fire", "sign of fire", "Fire Resistance", "+D6 Fire Damage", "Flaming ", " of Dousing", " of Burning" },
      { "Sign of Frost", "Sign of frost", "sign of frost", "Frost Resistance", "+D6 Frost Damage", "Frozen ", " of Thawing", " of Freezing" },
      { "Sign of Shock", "Sign of shock", "sign of shock", "Shock Resistance", "+D6 Shock Damage", "Electric ", " of Grounding", " of Shocking" },

      { "Symbol of Death", "Symbol of death", "symbol of death", "Immune to Instant Death", "Chance to Instantly Kill", "Deadly ", " of Spirit", " of Death" },
      { "Symbol of Fear", "Symbol of fear", "symbol of fear", "Immune to Fear", "Chance to Fear", "Demonic ", " of Willpower", " of Panic" },

      { "Symbol of Life", "Symbol of life", "symbol of life", "+X Health", "+X Health", "Cleric's ", " of Vigour", " of Vitality" },
      { "Symbol of Light", "Symbol of light", "symbol of light", "+1 Light Radius", "+1 Light Radius", "Dweller's ", " of the Moon", " of the Sun" },
      { "Symbol of Luck", "Symbol of luck", "symbol of luck", "Increases Chance to Crit", "Increases Chance to Crit", "Prophet's ", " of Faith", " of Truth" },
      { "Symbol of Might", "Symbol of might", "symbol of might", "Physical Resistance", "+D3 Physical Damage", "Knight's ", " of Hallwood", " of Battle" },
      { "Symbol of Power", "Symbol of power", "symbol of power", "+D3 Healing Power", "+D3 Spell Damage", "Arcanist's ", " of Healing", " of Sorcery" },
      { "Symbol of Vigor", "Symbol of vigor", "symbol of vigor", "+1 Energy", "+1 Energy", "Jester's ", " of Potency", " of Zeal" } };

  /**
   * Thirty rows, one for each of bits 0 to 29. The loops below stop here, so PLAYER_ENCHANTED is
   * never read as a row.
   */
  public static final int ENTRIES = Enchants.NAMES.length;

  /**
   * Returns the name of a bit flag.
   *
   * @param enchant
   * @return the name or null if none
   */
  public static String getName(final int enchant)
  {
    // Any index outside 0 to ENTRIES - 1, negative included, gives null instead of an array error.
    final int bit = BitDefines.getBit(enchant);
    if (bit >= 0 && bit < Enchants.ENTRIES)
    {
      return Enchants.NAMES[bit][0];
    }
    return null;
  }

  /**
   * Returns the name of a bit flag.
   *
   * @param enchant
   * @return the name or null if none
   */
  public static String getUpperCaseName(final int enchant)
  {
    // Same lookup as getName, reading column 1.
    final int bit = BitDefines.getBit(enchant);
    if (bit >= 0 && bit < Enchants.ENTRIES)
    {
      return Enchants.NAMES[bit][1];
    }
    return null;
  }

  /**
   * Returns the name of a bit flag.
   *
   * @param enchant
   * @return the name or null if none
   */
  public static String getLowerCaseName(final int enchant)
  {
    // Same lookup as getName, reading column 2.
    final int bit = BitDefines.getBit(enchant);
    if (bit >= 0 && bit < Enchants.ENTRIES)
    {
      return Enchants.NAMES[bit][2];
    }
    return null;
  }

  /**
   * Returns the armour effect description of a bit flag.
   *
   * @param enchant
   * @return the description or null if none
   */
  public static String getArmourEffectDesc(final int enchant)
  {
    // Same lookup as getName, reading column 3, the armour wording.
    final int bit = BitDefines.getBit(enchant);
    if (bit >= 0 && bit < Enchants.ENTRIES)
    {
      return Enchants.NAMES[bit][3];
    }
    return null;
  }

  /**
   * Returns the weapon effect description of a bit flag.
   *
   * @param enchant
   * @return the description or null if none
   */
  public static String getWeaponEffectDesc(final int enchant)
  {
    // Same lookup as getName, reading column 4, the weapon wording.
    final int bit = BitDefines.getBit(enchant);
    if (bit >= 0 && bit < Enchants.ENTRIES)
    {
      return Enchants.NAMES[bit][4];
    }
    return null;
  }

  /**
   * Returns the item prefix of a enchantment flags.
   *
   * @param enchant
   * @return the prefix or null if none
   */
  public static String getItemPrefix(final int enchant)
  {
    // The two named sets take no prefix; the suffix methods give them a fixed title instead.
    if (enchant == Enchants.OF_THE_ICE_QUEEN)
    {
      return null;
    }
    if (enchant == Enchants.OF_THE_ARCHMAGE)
    {
      return null;
    }
    // Zero and negative values, where the sign bit is set, give null.
    if (enchant > 0)
    {
      if ((enchant & Enchants.PLAYER_ENCHANTED) > 0)
      {
        // For player-made items the scan starts at the last row, so the highest set enchantment
        // gives the prefix while the suffix comes from the lowest. For example, agility plus fire
        // plus PLAYER_ENCHANTED gives "Flaming " here and " of Agility" as the weapon suffix.
        for (int i = Enchants.ENTRIES - 1; i >= 0; --i)
        {
          if ((enchant & BitDefines.BITS[i]) > 0)
          {
            return Enchants.NAMES[i][5];
          }
        }
      }
      else
      {
        // For other items the lowest set row gives the prefix, so agility plus fire gives
        // "Archer's ".
        for (int i = 0; i < Enchants.ENTRIES; ++i)
        {
          if ((enchant & BitDefines.BITS[i]) > 0)
          {
            return Enchants.NAMES[i][5];
          }
        }
      }
    }
    return null;
  }

  /**
   *
   * @param enchant
   * @return the suffix or null if none
   */
  public static String getArmourSuffix(final int enchant)
  {
    // Exact named sets get a fixed suffix instead of the title of a single enchantment.
    if (enchant == Enchants.OF_THE_ICE_QUEEN)
    {
      return " of the Ice Queen";
    }
    if (enchant == Enchants.OF_THE_ARCHMAGE)
    {
      return " of the Archmage";
    }
    if (enchant > 0)
    {
      if ((enchant & Enchants.PLAYER_ENCHANTED) > 0)
      {
        // For player-made items the lowest row gives the suffix, the opposite end from
        // getItemPrefix.
        for (int i = 0; i < Enchants.ENTRIES; ++i)
        {
          if ((enchant & BitDefines.BITS[i]) > 0)
          {
            return Enchants.NAMES[i][6];
          }
        }
      }
      else
      {
        // For other items the highest row gives the suffix, so agility plus fire on armour gives "
        // of Dousing".
        for (int i = Enchants.ENTRIES - 1; i >= 0; --i)
        {
          if ((enchant & BitDefines.BITS[i]) > 0)
          {
            return Enchants.NAMES[i][6];
          }
        }
      }
    }
    return null;
  }

  /**
   * @param enchant
   * @return the suffix or null if none
   */
  public static String getWeaponSuffix(final int enchant)
  {
    // Selects the suffix the same way getArmourSuffix does, but reads column 7, the weapon suffix.
    if (enchant == Enchants.OF_THE_ICE_QUEEN)
    {
      return " of the Ice Queen";
    }
    if (enchant == Enchants.OF_THE_ARCHMAGE)
    {
      return " of the Archmage";
    }
    if (enchant > 0)
    {
      if ((enchant & Enchants.PLAYER_ENCHANTED) > 0)
      {
        for (int i = 0; i < Enchants.ENTRIES; ++i)
        {
          if ((enchant & BitDefines.BITS[i]) > 0)
          {
            return Enchants.NAMES[i][7];
          }
        }
      }
      else
      {
        for (int i = Enchants.ENTRIES - 1; i >= 0; --i)
        {
          if ((enchant & BitDefines.BITS[i]) > 0)
          {
            return Enchants.NAMES[i][7];
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the number of enchantments of an item.
   *
   * @param enchant
   * @return the number of enchantments
   */
  public static int getEnchantCount(final int enchant)
  {
    if (enchant > 0)
    {
      int count = 0;
      // Counts only the enchantment rows, so PLAYER_ENCHANTED is never counted. RING_OF_EBBIN
      // gives 4.
      for (int i = 0; i < Enchants.ENTRIES; ++i)
      {
        if ((enchant & BitDefines.BITS[i]) > 0)
        {
          ++count;
        }
      }
      return count;
    }
    return 0;
  }

  /**
   * Returns the n<sup>th</sup> enchantment of an item.
   *
   * @param enchant
   * @param index
   * @param item
   * @return the enchantment name
   */
  public static String getLootTipName(final int enchant, final int index, final Item item)
  {
    final Player player = Singletons.player;
    // Gives null with no player, no item, a zero or negative value, or a negative index. It also
    // gives null when index is not below the number of set enchantments.
    if (player != null && item != null && enchant > 0 && index >= 0)
    {
      // Counts the set flags met so far, so index picks the nth set flag in row order. This
      // matches getEnchantCount, so callers can loop from 0 to count - 1.
      int enchantIndex = 0;
      for (int i = 0; i < Enchants.ENTRIES; ++i)
      {
        final int bit = BitDefines.BITS[i];
        if ((enchant & bit) > 0)
        {
          if (index == enchantIndex)
          {
            // The effect text shows only when the item is identified or the player already knows
            // this enchantment; otherwise only the plain name is returned.
            if (item.isIdentified() || player.isEnchantKnown(bit))
            {
              String description = "";
              // The item is identified but the enchantment is not yet known, so the effect is
              // marked " (?)".
              if (!player.isEnchantKnown(bit))
              {
                description = " (?)";
              }
              // The health amount comes from the player's base health multiplier, not from the
              // "+X" text in the table. A multiplier of 3 gives "+3 Health".
              if (bit == Enchants.SYMBOL_OF_LIFE)
              {
                final int multiplier = Singletons.player.getBaseHealthMultiplier();
                return "+" + multiplier + " Health" + description;
              }
              // Weapons always get the weapon wording, even for resistance bits.
              if (item instanceof Weapon)
              {
                return Enchants.getWeaponEffectDesc(bit) + description;
              }
              // On armour the resistance figure depends on the slot: fire on a helmet gives "+2 /
              // +0 Fire Resistance", and on other armour "+0 / +2 Fire Resistance".
              if (item instanceof Armour && (bit & Enchants.RESISTANCE_MASK) > 0)
              {
                if (((Armour) item).isHelmet())
                {
                  return "+2 / +0 " + Enchants.getArmourEffectDesc(bit) + description;
                }
                return "+0 / +2 " + Enchants.getArmourEffectDesc(bit) + description;
              }
              // Items that are neither weapon nor armour get a flat "+1" in front of the
              // resistance text.
              if ((bit & Enchants.RESISTANCE_MASK) > 0)
              {
                return "+1 " + Enchants.getArmourEffectDesc(bit) + description;
              }
              return Enchants.getArmourEffectDesc(bit) + description;
            }
            // Neither identified nor known, so only the name is shown.
            return Enchants.getName(bit);
          }
          ++enchantIndex;
        }
      }
    }
    return null;
  }

  /**
   * Each constructor only passes its argument on to the matching Knowledge constructor.
   */
  public Enchants()
  {
    super();
  }

  public Enchants(final int known)
  {
    super(known);
  }

  public Enchants(final Enchants enchants)
  {
    super(enchants);
  }

  /**
   * Gives Knowledge the thirty-row count of NAMES.
   */
  @Override
  public int getEntries()
  {
    return Enchants.ENTRIES;
  }

}
