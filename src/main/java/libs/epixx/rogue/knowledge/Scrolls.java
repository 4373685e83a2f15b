/*
 * Catalogues scroll kinds as single-bit flags and serves names, descriptions, base costs,
 * probabilities and target types from tables in which row k belongs to the flag 2^k. Every static
 * lookup converts the flag with BitDefines.getBit and falls back to null, 0 or false when the
 * index is outside the table. Each of the four targeting predicates tests one code of
 * TARGET_TYPES. isHostileAgainst judges a scroll against a given Creature, consulting its effects
 * for DISPEL. Instances only carry Knowledge state and report the kind count.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.util.BitDefines;

public class Scrolls extends Knowledge {
	
	/**
	 * Bits 0 to 19 follow row order, from AGGRAVATION at row 0 to TURNING at row 19. Every table,
	 * TARGET_TYPES included, must follow the same order.
	 */
	public static final int AGGRAVATION		= 1;
	public static final int AMNESIA			= 2;
	public static final int ANIMATION		= 4;
	public static final int BANISHMENT		= 8;
	public static final int BLESSING		= 16;
	public static final int DARKNESS		= 32;
	public static final int DETECTION		= 64;
	public static final int DISLOCATION		= 128;
	public static final int DISPEL			= 256;
	public static final int ENCHANTING		= 512;
	public static final int IDENTIFY		= 1024;
	public static final int INVISIBILITY	= 2048;
	public static final int KNOWLEDGE		= 4096;
	public static final int LEVITATION		= 8192;
	public static final int LIGHT			= 16384;
	public static final int POLYMORPH		= 32768;
	public static final int RECHARGING		= 65536;
	public static final int SUMMONING		= 131072;
	public static final int TELEPORT		= 262144;
	public static final int TURNING			= 524288;
	
	/**
	 * All 20 flags, equal to 1048575 (2^20 - 1).
	 */
	public static final int SCROLL_MASK	= AGGRAVATION | AMNESIA | ANIMATION | BANISHMENT
			| BLESSING | DARKNESS | DETECTION | DISLOCATION | DISPEL | ENCHANTING | IDENTIFY
			| INVISIBILITY | KNOWLEDGE | LEVITATION | LIGHT | POLYMORPH | RECHARGING | SUMMONING
			| TELEPORT | TURNING;
	
	/**
	 * Holds eleven kinds. BANISHMENT, DARKNESS, INVISIBILITY, LEVITATION, LIGHT, POLYMORPH,
	 * RECHARGING, SUMMONING and TURNING are outside it.
	 */
	public static final int NOVICE_MASK	= AGGRAVATION | AMNESIA | ANIMATION | BLESSING
			| DETECTION | DISLOCATION | DISPEL | ENCHANTING | IDENTIFY | KNOWLEDGE | TELEPORT;
			
	/**
	 * AGGRAVATION | AMNESIA | DARKNESS = 1 + 2 + 32 = 35. AMNESIA and DARKNESS are the only rows
	 * with a base cost of 0, while AGGRAVATION costs 10.
	 */
	public static final int CURSE_MASK	= AGGRAVATION | AMNESIA | DARKNESS;
	
	/**
	 * Columns are title case, first letter capital only, and all lower case.
	 */
	private static final String[][] NAMES = {
		{ "Scroll of Aggravation", "Scroll of aggravation", "scroll of aggravation" },
		{ "Scroll of Amnesia", "Scroll of amnesia", "scroll of amnesia" },
		{ "Scroll of Animation", "Scroll of animation", "scroll of animation" },
		{ "Scroll of Banishment", "Scroll of banishment", "scroll of banishment" },
		{ "Scroll of Blessing", "Scroll of blessing", "scroll of blessing" },
		{ "Scroll of Darkness", "Scroll of darkness", "scroll of darkness" },
		{ "Scroll of Detection", "Scroll of detection", "scroll of detection" },
		{ "Scroll of Dislocation", "Scroll of dislocation", "scroll of dislocation" },
		{ "Scroll of Dispel", "Scroll of dispel", "scroll of dispel" },
		{ "Scroll of Enchanting", "Scroll of enchanting", "scroll of enchanting" },
		{ "Scroll of Identify", "Scroll of identify", "scroll of identify" },
		{ "Scroll of Invisibility", "Scroll of invisibility", "scroll of invisibility" },
		{ "Scroll of Knowledge", "Scroll of knowledge", "scroll of knowledge" },
		{ "Scroll of Levitation", "Scroll of levitation", "scroll of levitation" },
		{ "Scroll of Light", "Scroll of light", "scroll of light" },
		{ "Scroll of Polymorph", "Scroll of polymorph", "scroll of polymorph" },
		{ "Scroll of Recharging", "Scroll of recharging", "scroll of recharging" },
		{ "Scroll of Summoning", "Scroll of summoning", "scroll of summoning" },
		{ "Scroll of Teleport", "Scroll of teleport", "scroll of teleport" },
		{ "Scroll of Turning", "Scroll of turning", "scroll of turning" }
	};
	
	/**
	 * Descriptions in NAMES row order.
	 */
	private static final String[] DESCS = {
		"Aggravates all creatures in the current level.",
		"Causes the caster to forget a random knowledge.",
		"Permanently turns a dead human into an undead familiar.",
		"Attempts to banish all daemons within line of sight.",
		"Removes all curse effects from the target creature, location, or an item.",
		"Blinds the caster temporarily.",
		"Reveals all hidden map objects to the caster.",
		"Teleports the target creature to a random location.",
		"Removes all magical effects from the target creature, location, or an item.",
		"Enchants an item in the caster's inventory.",
		"Identifies an item in the caster's inventory.",
		"Turns the target creature invisible.",
		"Teaches the caster a random knowledge.",
		"Levitates the target creature.",
		"Turns on all light sources in the current level.",
		"Polymorphs the target creature into a giant rat.",
		"Charges a wand in the caster's inventory.",
		"Summons a daemon at the target location and enslaves it.",
		"Teleports the caster to the target location within line of sight.",
		"Attempts to turn all undead creatures within line of sight."
	};
	
	// 1: map tiles only, 2: auto self cast, 3: auto item cast, 4: any target
	private static final int[] TARGET_TYPES = {
		2, 2, 1, 2, 4,
		2, 2, 1, 4, 3,
		3, 1, 2, 1, 2,
		1, 3, 1, 1, 2
	};
	
	/**
	 * Base costs in row order, ranging from 0 to 100; ANIMATION, KNOWLEDGE and RECHARGING share
	 * the top value.
	 */
	private static final int[] BASECOSTS = {
		10, 0, 100, 75, 50,
		0, 25, 50, 40, 80,
		15, 75, 100, 25, 10,
		50, 100, 50, 50, 75
	};
	
	/**
	 * Values from 1 to 5 in row order; BLESSING, DISPEL, IDENTIFY and LIGHT carry 5.
	 */
	private static final int[] PROBABILITIES = {
		2, 2, 1, 3, 5,
		2, 2, 3, 5, 1,
		5, 2, 1, 3, 5,
		3, 1, 3, 3, 3
	};
	
	/**
	 * Holds 20 rows and bounds the row lookups. The four targeting predicates bound by
	 * TARGET_TYPES.length instead, which also holds 20 entries.
	 */
	public static final int ENTRIES = NAMES.length;
	
	/**
	 * The rows of NAMES, DESCS, BASECOSTS and PROBABILITIES line up, so the one index from
	 * BitDefines.getBit serves every getter. Null, or 0 for the int getters, means the index fell
	 * outside the table.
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
	
	public static int getBaseCost(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return BASECOSTS[bit];
		return 0;
	}
	
	public static int getProbability(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return PROBABILITIES[bit];
		return 0;
	}
	
	/**
	 * Each scroll row holds exactly one of the four target codes, so for an in-range index exactly
	 * one of these predicates is true. For example, IDENTIFY (row 10) has code 3, which makes only
	 * mustBeAutoItemCast true. An out-of-range index makes all four false.
	 */
	public static final boolean canBeCastOnMapTilesOnly(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < TARGET_TYPES.length)
			return TARGET_TYPES[bit] == 1;
		return false;
	}
	
	/**
	 * Code 2 covers eight scrolls, among them AGGRAVATION, AMNESIA and TURNING.
	 */
	public static final boolean mustBeAutoSelfCast(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < TARGET_TYPES.length)
			return TARGET_TYPES[bit] == 2;
		return false;
	}
	
	public static final boolean mustBeAutoItemCast(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < TARGET_TYPES.length)
			return TARGET_TYPES[bit] == 3;
		return false;
	}
	
	/**
	 * Only BLESSING and DISPEL carry code 4.
	 */
	public static final boolean canBeCastOnAnyTarget(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < TARGET_TYPES.length)
			return TARGET_TYPES[bit] == 4;
		return false;
	}
	
	/**
	 * A null creature, or any scroll other than DISPEL, DISLOCATION or POLYMORPH, gives false. The
	 * switch compares the exact value, so a combined mask such as DISPEL | POLYMORPH matches no
	 * case.
	 */
	public static final boolean isHostileAgainst(final int mask, final Creature creature) {
		if (creature != null)
			switch (mask) {
			// DISPEL counts as hostile only when the creature is not affected by effect 62 and
			// findMagicEffect on its effects returns non-null. If either condition fails, the
			// result is false.
			case DISPEL:		return !creature.isAffectedBy(62)
						&& creature.getEffects().findMagicEffect() != null;
			// DISLOCATION falls through to the POLYMORPH case, and both return true for any
			// non-null creature whatever its state.
			case DISLOCATION:
			case POLYMORPH:		return true;
			}
		return false;
	}
	
	public Scrolls() {
		super();
	}
	
	/**
	 * Passes the value to Knowledge unchanged.
	 */
	public Scrolls(final int knowledge) {
		super(knowledge);
	}
	
	public Scrolls(final Scrolls scrolls) {
		super(scrolls);
	}
	
	/**
	 * Reports the 20 scroll kinds to the superclass.
	 */
	@Override
	public int getEntries() {
		return ENTRIES;
	}
}
