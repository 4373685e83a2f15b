/*
 * Catalogues ring kinds as single-bit flags and answers name, description, base cost and
 * probability lookups from tables indexed by the flag's bit position, with row k serving the flag
 * 2^k. Each static getter converts the flag through BitDefines.getBit, bounds the index and
 * returns null or 0 outside the table. CURSE_MASK singles out the three kinds whose descriptions
 * say they cannot be unequipped. Instances carry Knowledge state and report the kind count through
 * getEntries.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.util.BitDefines;

public class Rings extends Knowledge {
	
	/**
	 * Bits 0 to 21 follow table row order, from ACCURACY at row 0 to THIRST at row 21. All four
	 * tables must change together when kinds are added or reordered.
	 */
	public static final int ACCURACY	= 1;
	public static final int ADORNMENT	= 2;
	public static final int BRUTALITY	= 4;
	public static final int CLARITY		= 8;
	public static final int CONTROL		= 16;
	public static final int DEFLECTION	= 32;
	public static final int ELEMENTS	= 64;
	public static final int EVASION		= 128;
	public static final int FAMILIAR	= 256;
	public static final int FORTITUDE	= 512;
	public static final int FREEDOM		= 1024;
	public static final int GREASE		= 2048;
	public static final int HASTE		= 4096;
	public static final int HUNGER		= 8192;
	public static final int IMMUNITY	= 16384;
	public static final int OUTCASTS	= 32768;
	public static final int REGENERATION= 65536;
	public static final int RESILIENCE	= 131072;
	public static final int SCHOLARS	= 262144;
	public static final int SEARCHING	= 524288;
	public static final int SUSTENANCE	= 1048576;
	public static final int THIRST		= 2097152;
	
	/**
	 * All 22 flags, equal to 4194303 (2^22 - 1).
	 */
	public static final int RING_MASK	= ACCURACY | ADORNMENT | BRUTALITY | CLARITY | CONTROL
			| DEFLECTION | ELEMENTS | EVASION | FAMILIAR | FORTITUDE | FREEDOM | GREASE
			| HASTE | HUNGER | IMMUNITY | OUTCASTS | REGENERATION | RESILIENCE | SCHOLARS
			| SEARCHING | SUSTENANCE | THIRST;
	
	/**
	 * GREASE, HUNGER and THIRST (2048 + 8192 + 2097152 = 2099392). These three rows are also the
	 * only ones with a base cost of 0.
	 */
	public static final int CURSE_MASK	= GREASE | HUNGER | THIRST;
	
	/**
	 * Columns are title case, first letter capital only, and all lower case.
	 */
	private static final String[][] NAMES = {
		{ "Ring of Accuracy", "Ring of accuracy", "ring of accuracy" },
		{ "Ring of Adornment", "Ring of adornment", "ring of adornment" },
		{ "Ring of Brutality", "Ring of brutality", "ring of brutality" },
		{ "Ring of Clarity", "Ring of clarity", "ring of clarity" },
		{ "Ring of Control", "Ring of control", "ring of control" },
		{ "Ring of Deflection", "Ring of deflection", "ring of deflection" },
		{ "Ring of Elements", "Ring of elements", "ring of elements" },
		{ "Ring of Evasion", "Ring of evasion", "ring of evasion" },
		{ "Ring of Familiar", "Ring of familiar", "ring of familiar" },
		{ "Ring of Fortitude", "Ring of fortitude", "ring of fortitude" },
		{ "Ring of Freedom", "Ring of freedom", "ring of freedom" },
		{ "Ring of Grease", "Ring of grease", "ring of grease" },
		{ "Ring of Haste", "Ring of haste", "ring of haste" },
		{ "Ring of Hunger", "Ring of hunger", "ring of hunger" },
		{ "Ring of Immunity", "Ring of immunity", "ring of immunity" },
		{ "Ring of Outcasts", "Ring of outcasts", "ring of outcasts" },
		{ "Ring of Regeneration", "Ring of regeneration", "ring of regeneration" },
		{ "Ring of Resilience", "Ring of resilience", "ring of resilience" },
		{ "Ring of Scholars", "Ring of scholars", "ring of scholars" },
		{ "Ring of Searching", "Ring of searching", "ring of searching" },
		{ "Ring of Sustenance", "Ring of sustenance", "ring of sustenance" },
		{ "Ring of Thirst", "Ring of thirst", "ring of thirst" }
	};
	
	/**
	 * Descriptions in NAMES row order.
	 */
	private static final String[] DESCS = {
		"Allows the wearer to re-roll misses with ranged and thrown weapons.",
		"Looks impressive but contains no magical powers.",
		"Allows the wearer to re-roll misses with melee weapons.",
		"Grants immunity against blind, deafen and silence effects.",
		"Grants immunity against charm, confuse and paralyse effects.",
		"Doubles the wearer's parry modifier. This effect does not stack.",
		"Grants immunity against fire, frost and shock effects.",
		"Increases either block, dodge or parry modifier by 1. This effect does not stack.",
		"Summons and controls a whelp when equipped. This ring is destroyed if the whelp dies.",
		"Grants immunity against sleep and fear effects.",
		"Grants immunity against slow, knock back and polymorph effects.",
		"Forces the wearer to re-roll ranged hits. This ring cannot be unequipped.",
		"Grants a haste effect at the expense of doubling the food and water consumption rates.",
		"Triples food consumption rate. This ring cannot be unequipped.",
		"Grants immunity against poison, disease and curse effects.",
		"May contain up to three different enchants instead of one.",
		"Allows the wearer to re-roll failed energy regeneration checks and makes him vulnerable to fire.",
		"Grants immunity against leech, drain and instant kill effects.",
		"Automatically identifies scrolls and tomes when they are picked up.",
		"Grants a free search action and allows the wielder to re-roll failed search checks. This effect does not stack.",
		"Ignores food and water consumption on either even or odd game turns.",
		"Triples water consumption rate. This ring cannot be unequipped."
	};
	
	/**
	 * Base costs in row order, ranging from 0 to 250; REGENERATION at row 16 is the highest.
	 */
	private static final int[] BASECOSTS = {
		150, 50, 150, 100, 100, 150, 125, 175,
		100, 125, 100, 0, 175, 0, 125, 50,
		250, 100, 175, 100, 150, 0
	};
	
	/**
	 * Probability values from 1 to 5 in row order. ADORNMENT and OUTCASTS carry 5, while FAMILIAR,
	 * REGENERATION and SEARCHING carry 1.
	 */
	private static final int[] PROBABILITIES = {
		2, 5, 2, 3, 3, 2, 3, 2,
		1, 3, 3, 2, 2, 3, 3, 5,
		1, 3, 2, 1, 2, 3
	};
	
	/**
	 * Holds 22 rows. The other tables must be at least this long, since getDesc, getBaseCost and
	 * getProbability bound their index by it.
	 */
	public static final int ENTRIES = NAMES.length;
	
	/**
	 * The name getters bound the index by NAMES.length while the others use ENTRIES. Both are the
	 * same value, so all six getters accept the same range and return null or 0 outside it.
	 */
	public static String getName(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < NAMES.length)
			return NAMES[bit][0];
		return null;
	}
	
	public static String getUpperCaseName(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < NAMES.length)
			return NAMES[bit][1];
		return null;
	}
	
	public static String getLowerCaseName(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < NAMES.length)
			return NAMES[bit][2];
		return null;
	}
	
	public static String getDesc(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return DESCS[bit];
		return null;
	}
	
	/**
	 * A cost of 0 comes back both for an unknown flag and for the three curse rings, so 0 alone
	 * cannot tell the two apart.
	 */
	public static int getBaseCost(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return BASECOSTS[bit];
		return 0;
	}
	
	/**
	 * Here 0 marks only an index outside the table, since each ring row holds at least 1.
	 */
	public static int getProbability(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return PROBABILITIES[bit];
		return 0;
	}
	
	public Rings() {
		super();
	}
	
	/**
	 * Passes the value straight to Knowledge.
	 */
	public Rings(final int knowledge) {
		super(knowledge);
	}
	
	public Rings(final Rings rings) {
		super(rings);
	}
	
	/**
	 * Reports the 22 ring kinds to the superclass.
	 */
	@Override
	public int getEntries() {
		return ENTRIES;
	}
}
