/*
 * Catalogues the potion kinds as single-bit flags and serves their display names, descriptions,
 * base costs and probabilities from parallel tables in which row k belongs to the flag 2^k. Every
 * static lookup turns the flag into a row index with BitDefines.getBit, checks that index against
 * ENTRIES and answers null or 0 when it falls outside. Two masks split the kinds into poisons and
 * diseases, and the effect mappers translate those kinds into a second flag numbering. Instances
 * only carry the Knowledge state handed to the superclass and report how many kinds exist.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.util.BitDefines;

public class Potions extends Knowledge {
	
	/**
	 * Each kind is one bit, 2^k, where k is its row in every table below: ANTIDOTE is bit 0 and
	 * WEAKNESS is bit 23. Adding or reordering a kind therefore means moving its row in NAMES,
	 * DESCS, BASECOSTS and PROBABILITIES as well.
	 */
	public static final int ANTIDOTE	= 1;
	public static final int BLINDNESS	= 2;
	public static final int BURNING		= 4;
	public static final int CHARMING	= 8;
	public static final int CONFUSION	= 16;
	public static final int DEAFNESS	= 32;
	public static final int DEATH		= 64;
	public static final int DRAINING	= 128;
	public static final int ENERGY		= 256;
	public static final int HALITOSIS	= 512;
	public static final int HEALING		= 1024;
	public static final int ILLNESS		= 2048;
	public static final int INSIGHT		= 4096;
	public static final int ITCHING		= 8192;
	public static final int LEECHING	= 16384;
	public static final int PARALYSIS	= 32768;
	public static final int SICKNESS	= 65536;
	public static final int SILENCING	= 131072;
	public static final int SLEEPING	= 262144;
	public static final int SLOWNESS	= 524288;
	public static final int SWELLING	= 1048576;
	public static final int SWIFTNESS	= 2097152;
	public static final int ROTTING		= 4194304;
	public static final int WEAKNESS	= 8388608;
	
	/**
	 * All 24 flags together, bits 0 to 23, which equals 16777215 (2^24 - 1).
	 */
	public static final int POTION_MASK	= ANTIDOTE | BLINDNESS | BURNING | CHARMING | CONFUSION
			| DEAFNESS | DEATH | DRAINING | ENERGY | HALITOSIS | HEALING | ILLNESS | INSIGHT
			| ITCHING | LEECHING | PARALYSIS | SICKNESS | SILENCING | SLEEPING | SLOWNESS | SWELLING
			| SWIFTNESS | ROTTING | WEAKNESS;
	
	/**
	 * Holds eleven poison kinds. Together with the eight disease kinds below, only ANTIDOTE,
	 * ENERGY, HEALING, INSIGHT and SWIFTNESS fall in neither mask, and getPoisonEffect and
	 * getDiseaseEffect return 0 for those.
	 */
	public static final int POISON_MASK = BLINDNESS | CHARMING | CONFUSION | DEAFNESS | DEATH
			| DRAINING | LEECHING | PARALYSIS | SILENCING | SLEEPING | SLOWNESS;
	
	public static final int DISEASE_MASK= BURNING | HALITOSIS | ILLNESS | ITCHING | SICKNESS
			| SWELLING | ROTTING | WEAKNESS;
	
	/**
	 * Three spellings per kind: column 0 is title case, column 1 capitalises only the first letter
	 * and column 2 is all lower case. They are read by getName, getUpperCaseName and
	 * getLowerCaseName.
	 */
	private static final String[][] NAMES = {
		{ "Potion of Antidote", "Potion of antidote", "potion of antidote" },
		{ "Potion of Blindness", "Potion of blindness", "potion of blindness" },
		{ "Potion of Burning", "Potion of burning", "potion of burning" },
		{ "Potion of Charming", "Potion of charming", "potion of charming" },
		{ "Potion of Confusion", "Potion of confusion", "potion of confusion" },
		{ "Potion of Deafness", "Potion of deafness", "potion of deafness" },
		{ "Potion of Death", "Potion of death", "potion of death" },
		{ "Potion of Draining", "Potion of draining", "potion of draining" },
		{ "Potion of Energy", "Potion of energy", "potion of energy" },
		{ "Potion of Halitosis", "Potion of halitosis", "potion of halitosis" },
		{ "Potion of Healing", "Potion of healing", "potion of healing" },
		{ "Potion of Illness", "Potion of illness", "potion of illness" },
		{ "Potion of Insight", "Potion of insight", "potion of insight" },
		{ "Potion of Itching", "Potion of itching", "potion of itching" },
		{ "Potion of Leeching", "Potion of leeching", "potion of leeching" },
		{ "Potion of Paralysis", "Potion of paralysis", "potion of paralysis" },
		{ "Potion of Sickness", "Potion of sickness", "potion of sickness" },
		{ "Potion of Silencing", "Potion of silencing", "potion of silencing" },
		{ "Potion of Sleeping", "Potion of sleeping", "potion of sleeping" },
		{ "Potion of Slowness", "Potion of slowness", "potion of slowness" },
		{ "Potion of Swelling", "Potion of swelling", "potion of swelling" },
		{ "Potion of Swiftness", "Potion of swiftness", "potion of swiftness" },
		{ "Potion of Rotting", "Potion of rotting", "potion of rotting" },
		{ "Potion of Weakness", "Potion of weakness", "potion of weakness" }
	};
	
	/**
	 * One description per kind, in the same row order as NAMES.
	 */
	private static final String[] DESCS = {
		"This potion contains a mixture that smells and tastes bad enough to cure poisons and diseases.",
		"This potion contains blinding poison. How and where it is made remains a mystery though.",
		"This potion contains infected animal excrements that are known to cause burning lung disease.",
		"This potion contains charming poison. How and where it is made remains a mystery though.",
		"This potion contains confusing poison. How and where it is made remains a mystery though.",
		"This potion contains deafening poison. How and where it is made remains a mystery though.",
		"This potion contains deadly poison. How and where it is made remains a mystery though.",
		"This potion contains draining poison. How and where it is made remains a mystery though.",
		"This potion contains a pleasant extract made from stimulating Erythroxylum leaves.",
		"This potion contains infected animal dung that is known to cause putrid breath disease.",
		"This potion contains a sweet sparkling soft drink that is made exclusively from vegetable extracts.",
		"This potion contains infected animal feces that are known to cause bone plague disease.",
		"This potion contains a strong and salty alcoholic beverage that supposedly expands your mind.",
		"This potion contains infected animal droppings that are known to cause itching groin disease.",
		"This potion contains leeching poison. How and where it is made remains a mystery though.",
		"This potion contains paralytic poison. How and where it is made remains a mystery though.",
		"This potion contains infected animal excrements that are known to cause bloody flux disease.",
		"This potion contains silencing poison. How and where it is made remains a mystery though.",
		"This potion contains sleeping poison. How and where it is made remains a mystery though.",
		"This potion contains slowing poison. How and where it is made remains a mystery though.",
		"This potion contains infected animal droppings that are known to cause swollen joint disease.",
		"This potion contains dead bull juice that makes you so fast that it feels like having wings.",
		"This potion contains infected animal dung that is known to cause rotting flesh disease.",
		"This potion contains infected animal feces that are known to cause aching muscle disease."
	};
	
	/**
	 * Base cost per kind in row order, ranging from 10 to 50; INSIGHT (row 12) is the highest at
	 * 50.
	 */
	private static final int[] BASECOSTS = {
		20, 20, 10, 20, 30, 20, 30, 20,
		15, 10, 20, 10, 50, 10, 20, 30,
		10, 20, 20, 20, 10, 30, 10, 10
	};
	
	/**
	 * Values from 1 to 5 per kind in row order, returned unchanged by getProbability; ANTIDOTE,
	 * ENERGY and HEALING carry the top value 5.
	 */
	private static final int[] PROBABILITIES = {
		5, 2, 1, 2, 3, 2, 3, 2,
		5, 1, 5, 1, 3, 1, 2, 3,
		1, 2, 2, 2, 1, 3, 1, 1
	};
	
	/**
	 * Row count taken from NAMES, 24 here. It bounds every lookup below, so DESCS, BASECOSTS and
	 * PROBABILITIES must have at least this many rows or an index would throw.
	 */
	public static final int ENTRIES = NAMES.length;
	
	/**
	 * Reads the row at the index BitDefines.getBit returns. When that index is 10, the row of
	 * HEALING (1024 = 2^10), the result is "Potion of Healing". Any index below 0 or at least
	 * ENTRIES yields null.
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
	
	/**
	 * Same row lookup as getName, but it reads DESCS; an out-of-range index gives null.
	 */
	public static String getDesc(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return DESCS[bit];
		return null;
	}
	
	/**
	 * An out-of-range index gives 0 rather than null. No potion row holds a cost of 0, so here a 0
	 * always marks an unknown flag.
	 */
	public static int getBaseCost(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return BASECOSTS[bit];
		return 0;
	}
	
	/**
	 * Returns 0 for an index outside the table; every real row holds at least 1, so 0 marks an
	 * unknown flag.
	 */
	public static int getProbability(final int mask) {
		final int bit = BitDefines.getBit(mask);
		if (bit >= 0 && bit < ENTRIES)
			return PROBABILITIES[bit];
		return 0;
	}
	
	// Maps a poison potion to its effect flag; 0 if the potion is no poison.
	public static int getPoisonEffect(final int mask) {
		// The mask test admits any value that shares a bit with POISON_MASK, but the switch
		// matches only a single exact flag. A combined value such as BLINDNESS | DEATH (66) passes
		// the test and still falls through to 0.
		if ((mask & POISON_MASK) > 0)
			switch (mask) {
			// The returned values form their own numbering and do not follow declaration order:
			// DEATH (64) yields 8 while DEAFNESS (32) yields 16.
			case BLINDNESS:	return 1;
			case CHARMING:	return 2;
			case CONFUSION:	return 4;
			case DEAFNESS:	return 16;
			case DEATH:	return 8;
			case DRAINING:	return 32;
			case LEECHING:	return 64;
			case PARALYSIS:	return 128;
			case SILENCING:	return 256;
			case SLEEPING:	return 512;
			case SLOWNESS:	return 1024;
			}
		return 0;
	}
	
	// Maps a disease potion to its effect flag; 0 if the potion is no disease.
	public static int getDiseaseEffect(final int mask) {
		// As in getPoisonEffect, only an exact single disease flag reaches a case; a mixed value
		// such as BURNING | ITCHING passes the mask test and falls through to 0.
		if ((mask & DISEASE_MASK) > 0)
			switch (mask) {
			// Disease results use a separate numbering too: for example WEAKNESS, the highest
			// potion bit, maps to 1 and BURNING maps to 8.
			case BURNING:	return 8;
			case HALITOSIS:	return 64;
			case ILLNESS:	return 4;
			case ITCHING:	return 32;
			case SICKNESS:	return 2;
			case SWELLING:	return 128;
			case ROTTING:	return 256;
			case WEAKNESS:	return 1;
			}
		return 0;
	}
	
	public Potions() {
		super();
	}
	
	/**
	 * Hands the given value to Knowledge unchanged; whatever it holds is kept by the superclass.
	 */
	public Potions(final int knowledge) {
		super(knowledge);
	}
	
	/**
	 * Delegates copying to the Knowledge copy constructor.
	 */
	public Potions(final Potions potions) {
		super(potions);
	}
	
	/**
	 * Tells the superclass how many potion kinds exist, 24.
	 */
	@Override
	public int getEntries() {
		return ENTRIES;
	}
}
