/*
 * Keeps the fixed data of 22 amulet kinds in parallel tables, one row per kind, and answers
 * lookups by a mask that BitDefines.getBit turns into a row number. Each static getter checks that
 * row against the table size and falls back to null, 0 or false outside it. Spell data exists only
 * for rows whose SPELL_NAMES entry is non-null, which isArcaneItem tests before any spell getter
 * indexes. The instance side only passes a knowledge value through to Knowledge and reports the
 * row count.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.util.BitDefines;

public class Amulets extends Knowledge {
	
	/**
	 * 32 is 1 << 5, matching row 5 of every table, the Evocation row whose spell is Elemental Orb.
	 */
	public static final int EVOCATION		= 32;
	
	/**
	 * Three spellings per row: index 0 title case, 1 sentence case, 2 all lower case; Yendor keeps
	 * its capital in every form. NAMES.length sets ENTRIES, so a new row here needs a matching row
	 * in every other table.
	 */
	private static final String[][] NAMES = {
		{ "Amulet of Sanctuary", "Amulet of sanctuary", "amulet of sanctuary" },
		{ "Amulet of Strangulation", "Amulet of strangulation", "amulet of strangulation" },
		{ "Amulet of Conjuration", "Amulet of conjuration", "amulet of conjuration" },
		{ "Amulet of Divination", "Amulet of divination", "amulet of divination" },
		{ "Amulet of Enchantment", "Amulet of enchantment", "amulet of enchantment" },
		{ "Amulet of Evocation", "Amulet of evocation", "amulet of evocation" },
		{ "Amulet of Exhaustion", "Amulet of exhaustion", "amulet of exhaustion" },
		{ "Amulet of Fire Resistance", "Amulet of fire resistance", "amulet of fire resistance" },
		{ "Amulet of Speed", "Amulet of speed", "amulet of speed" },
		{ "Amulet of Frost Resistance", "Amulet of frost resistance", "amulet of frost resistance" },
		{ "Amulet of Ethereality", "Amulet of ethereality", "amulet of ethereality" },
		{ "Amulet of Illusion", "Amulet of illusion", "amulet of illusion" },
		{ "Amulet of Necromancy", "Amulet of necromancy", "amulet of necromancy" },
		{ "Amulet of Life Saving", "Amulet of life saving", "amulet of life saving" },
		{ "Amulet of Pestilence", "Amulet of pestilence", "amulet of pestilence" },
		{ "Amulet of Protection", "Amulet of protection", "amulet of protection" },
		{ "Amulet of Abjuration", "Amulet of abjuration", "amulet of abjuration" },
		{ "Amulet of Burglary", "Amulet of burglary", "amulet of burglary" },
		{ "Amulet of Shock Resistance", "Amulet of shock resistance", "amulet of shock resistance" },
		{ "Amulet of Stone Form", "Amulet of stone form", "amulet of stone form" },
		{ "Amulet of Alchemy", "Amulet of alchemy", "amulet of alchemy" },
		{ "Amulet of Yendor", "Amulet of Yendor", "amulet of Yendor" }
	};
	
	/**
	 * Same row order as NAMES; every description that says the wearer can cast a spell sits on a
	 * row with a non-null SPELL_NAMES entry.
	 */
	private static final String[] DESCS = {
		"Allows the wearer to cast divine shield.",
		"Chokes the wearer for one point of damage every turn. This amulet cannot be unequipped.",
		"Allows the wearer to cast conjure daemon.",
		"Allows the wearer to cast identify item.",
		"Allows the wearer to cast enchant item.",
		"Allows the wearer to cast elemental orb.",
		"Has a chance of draining one point of energy every turn. This amulet cannot be unequipped.",
		"Grants immunity against fire effects and increases fire resistance by 5.",
		"Grants a chance of a free action and immunity against slow effects.",
		"Grants immunity against frost effects and increases frost resistance by 5.",
		"Ethereal: Halves physical, poison and disease damage taken but doubles magical damage taken.",
		"Allows the wearer to cast clone creature.",
		"Allows the wearer to cast animate dead. Undead friends turn on the wearer if this amulet is removed.",
		"Has a chance of restoring the wearer's health upon death.",
		"Has a chance of summoning a hostile giant rat every turn. This amulet cannot be unequipped.",
		"Grants immunity against stun effects and increases all resistances by 1.",
		"Has a chance of reflecting attacks and damage spells back at the attacker.",
		"Makes picking locks a sure success, or a sure disaster if the amulet is cursed.",
		"Grants immunity against shock effects and increases shock resistance by 5.",
		"Has a chance of turning the wearer to stone for a few turns, or for good if the wearer is already paralysed. This amulet cannot be unequipped.",
		"Allows the wearer to cast transmute item.",
		"A cheap replica of the legendary amulet. It contains no magical powers."
	};
	
	// Spells of the arcane amulets, null for the other amulets
	private static final String[][] SPELL_NAMES = {
		{ "Divine Shield", "Divine shield", "divine shield" },
		null,
		{ "Conjure Daemon", "Conjure daemon", "conjure daemon" },
		{ "Identify Item", "Identify item", "identify item" },
		{ "Enchant Item", "Enchant item", "enchant item" },
		{ "Elemental Orb", "Elemental orb", "elemental orb" },
		null, null, null, null, null,
		{ "Clone Creature", "Clone creature", "clone creature" },
		{ "Animate Dead", "Animate dead", "animate dead" },
		null, null, null, null, null, null, null,
		{ "Transmute Item", "Transmute item", "transmute item" },
		null
	};
	
	/**
	 * Row-aligned with SPELL_NAMES, with null in the same places; getSpellDesc reads it only for
	 * arcane rows, so other masks get null from the check rather than from this table.
	 */
	private static final String[] SPELL_DESCS = {
		"Places a divine shield on the caster that absorbs up to 5D6 points of damage. A blessed amulet also grants divine grace and divine might.",
		null,
		"Summons a daemon at the target location and attempts to enslave it.",
		"Identifies an item in the caster's inventory. A blessed amulet may also bless or uncurse the item.",
		"Attempts to enchant an item in the caster's inventory. The item may shatter if the enchant fails.",
		"Causes fire, frost and shock damage to everyone at and next to the target location and may burn objects there.",
		null, null, null, null, null,
		"Creates an illusion of the target creature that fights for the caster. A blessed amulet creates two illusions.",
		"Turns a dead human at the target location into an undead friend.",
		null, null, null, null, null, null, null,
		"Transmutes a non-magical item in the caster's inventory into gold coins. A blessed amulet doubles the gold.",
		null
	};
	
	// 0: no spell, 1: map tiles only, 2: auto self cast, 3: auto item cast, 4: any target
	private static final int[] TARGET_TYPES = {
		2, 0, 1, 3, 3, 1,
		0, 0, 0, 0, 0, 1,
		1, 0, 0, 0, 0, 0,
		0, 0, 3, 0
	};
	
	/**
	 * Cost is 0 for the strangulation, exhaustion, pestilence and stone form rows and 25 for the
	 * replica; getBaseCost also returns 0 outside the table, so 0 alone doesn't tell the two cases
	 * apart.
	 */
	private static final int[] BASECOSTS = {
		200, 0, 250, 150, 250, 200,
		0, 125, 200, 125, 175, 150,
		200, 250, 0, 150, 200, 100,
		125, 0, 150, 25
	};
	
	/**
	 * Non-zero only on the eight rows that have a spell, for example 20 for Elemental Orb (row 5)
	 * and 200 for Enchant Item (row 4).
	 */
	private static final int[] BASECOOLDOWNS = {
		100, 0, 150, 50, 200, 20,
		0, 0, 0, 0, 0, 75,
		50, 0, 0, 0, 0, 0,
		0, 0, 100, 0
	};
	
	/**
	 * Weights from 1 to 3 per row; getProbability returns 0 only for a mask outside the table.
	 */
	private static final int[] PROBABILITIES = {
		2, 3, 1, 2, 1, 2,
		3, 3, 2, 3, 2, 2,
		1, 1, 3, 2, 2, 3,
		3, 3, 2, 1
	};
	
	/**
	 * 22, the row count that every lookup checks against.
	 */
	public static final int ENTRIES = NAMES.length;
	
	/**
	 * For EVOCATION, if getBit yields 5 the range check passes and row 5, column 0 gives "Amulet
	 * of Evocation"; a negative or too large bit gives null.
	 */
	public static String getName(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return NAMES[bit][0];
		return null;
	}
	
	public static String getUpperCaseName(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return NAMES[bit][1];
		return null;
	}
	
	public static String getLowerCaseName(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return NAMES[bit][2];
		return null;
	}
	
	public static String getDesc(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return DESCS[bit];
		return null;
	}
	
	public static String getSpellName(final int mask) {
		// isArcaneItem has already checked the row's range and that it has a spell, so this index
		// can't fall outside the table; getBit runs a second time here.
		return isArcaneItem(mask) ? SPELL_NAMES[BitDefines.getBit(mask)][0] : null;
	}
	
	public static String getUpperCaseSpellName(final int mask) {
		return isArcaneItem(mask) ? SPELL_NAMES[BitDefines.getBit(mask)][1] : null;
	}
	
	public static String getLowerCaseSpellName(final int mask) {
		return isArcaneItem(mask) ? SPELL_NAMES[BitDefines.getBit(mask)][2] : null;
	}
	
	public static String getSpellDesc(final int mask) {
		return isArcaneItem(mask) ? SPELL_DESCS[BitDefines.getBit(mask)] : null;
	}
	
	public static boolean isArcaneItem(final int mask) {
		final int bit = BitDefines.getBit(mask);
		// For EVOCATION the row's entry is Elemental Orb, so true; for Strangulation, row 1, the
		// entry is null, so false.
		return bit >= 0 && bit < ENTRIES && SPELL_NAMES[bit] != null;
	}
	
	public static int getBaseCost(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return BASECOSTS[bit];
		return 0;
	}
	
	public static int getBaseCooldown(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return BASECOOLDOWNS[bit];
		return 0;
	}
	
	public static int getProbability(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return PROBABILITIES[bit];
		return 0;
	}
	
	/**
	 * The bound is TARGET_TYPES.length, which also holds 22; a 1 marks Conjure Daemon, Elemental
	 * Orb, Clone Creature and Animate Dead.
	 */
	public static final boolean canBeCastOnMapTilesOnly(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < TARGET_TYPES.length)
			return TARGET_TYPES[bit] == 1;
		return false;
	}
	
	/**
	 * Only row 0, Divine Shield, holds 2.
	 */
	public static final boolean mustBeAutoSelfCast(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < TARGET_TYPES.length)
			return TARGET_TYPES[bit] == 2;
		return false;
	}
	
	/**
	 * Rows 3, 4 and 20, the identify, enchant and transmute spells, hold 3.
	 */
	public static final boolean mustBeAutoItemCast(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < TARGET_TYPES.length)
			return TARGET_TYPES[bit] == 3;
		return false;
	}
	
	public static final boolean canBeCastOnAnyTarget(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < TARGET_TYPES.length)
			return TARGET_TYPES[bit] == 4;
		return false;
	}
	
	// Only the elemental orb harms the creature it is cast at
	public static final boolean isHostileAgainst(final int mask, final Creature creature) {
		// The whole mask is compared, so a mask combining EVOCATION with any other bit gives
		// false, as does a null creature whatever the mask.
		return creature != null && mask == EVOCATION;
	}
	
	/**
	 * Each constructor hands its argument straight to Knowledge; the copy form takes another
	 * Amulets.
	 */
	public Amulets() {
		super();
	}
	
	public Amulets(final int knowledge) {
		super(knowledge);
	}
	
	public Amulets(final Amulets amulets) {
		super(amulets);
	}
	
	@Override
	public int getEntries() {
		return ENTRIES;
	}
}
