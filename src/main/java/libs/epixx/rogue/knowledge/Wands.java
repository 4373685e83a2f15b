/*
 * Catalogues wand kinds as single-bit int flags and maps each flag to rows of parallel tables
 * holding names, descriptions, base costs and probability weights. Each lookup turns the flag into
 * a row index through BitDefines.getBit and returns null or 0 when that index falls outside the
 * tables. The targeting and damage predicates instead compare the whole value against individual
 * flags. Instances carry a value through the Knowledge constructors.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.rogue.creatures.Creature;
import libs.epixx.util.BitDefines;

public class Wands extends Knowledge
{
	public static final int BLIZZARD = 1;

	public static final int BURNING = 2;

	public static final int CHANNELING = 4;

	public static final int CHILLING = 8;

	public static final int CORRUPTION = 16;

	public static final int CRIPPLING = 32;

	public static final int CRUSHING = 64;

	public static final int ENTRAPMENT = 128;

	public static final int EXCAVATION = 256;

	public static final int FREEZING = 512;

	public static final int INFECTION = 1024;

	public static final int INFERNO = 2048;

	public static final int KNOCKING = 4096;

	public static final int MAELSTROM = 8192;

	public static final int MELTING = 16384;

	public static final int POLLUTION = 32768;

	public static final int SHIFTING = 65536;

	public static final int SHOCKING = 131072;

	public static final int TEMPEST = 262144;

	public static final int WISHING = 524288;

	public static final int WONDERS = 1048576;

	public static final int ZAPPING = 2097152;

	/**
	 * Equals 2^22 - 1, so it covers bits 0 to 21, one for each of the 22 flags above.
	 */
	public static final int WAND_MASK = 4194303;

	/**
	 * Row i belongs to the flag 2^i, e.g. SHIFTING = 65536 = 2^16 is row 16; columns hold the
	 * title-case, sentence-case and lower-case forms.
	 */
	private static final String[][] NAMES =
	{
		{ "Wand of Blizzard", "Wand of blizzard", "wand of blizzard" },
		{ "Wand of Burning", "Wand of burning", "wand of burning" },
		{ "Wand of Channeling", "Wand of channeling", "wand of channeling" },
		{ "Wand of Chilling", "Wand of chilling", "wand of chilling" },
		{ "Wand of Corruption", "Wand of corruption", "wand of corruption" },
		{ "Wand of Crippling", "Wand of crippling", "wand of crippling" },
		{ "Wand of Crushing", "Wand of crushing", "wand of crushing" },
		{ "Wand of Entrapment", "Wand of entrapment", "wand of entrapment" },
		{ "Wand of Excavation", "Wand of excavation", "wand of excavation" },
		{ "Wand of Freezing", "Wand of freezing", "wand of freezing" },
		{ "Wand of Infection", "Wand of infection", "wand of infection" },
		{ "Wand of Inferno", "Wand of inferno", "wand of inferno" },
		{ "Wand of Knocking", "Wand of knocking", "wand of knocking" },
		{ "Wand of Maelstrom", "Wand of maelstrom", "wand of maelstrom" },
		{ "Wand of Melting", "Wand of melting", "wand of melting" },
		{ "Wand of Pollution", "Wand of pollution", "wand of pollution" },
		{ "Wand of Shifting", "Wand of shifting", "wand of shifting" },
		{ "Wand of Shocking", "Wand of shocking", "wand of shocking" },
		{ "Wand of Tempest", "Wand of tempest", "wand of tempest" },
		{ "Wand of Wishing", "Wand of wishing", "wand of wishing" },
		{ "Wand of Wonders", "Wand of wonders", "wand of wonders" },
		{ "Wand of Zapping", "Wand of zapping", "wand of zapping" }
	};

	/**
	 * Uses the same row order as NAMES, so a new wand needs a row here and in every other table at
	 * the same position.
	 */
	private static final String[] DESCS =
	{
		"Shoots an amplified and enlarged frozen orb at the target location.",
		"Shoots a flaming stream at the target location hitting everyone on the path.",
		"Allows the caster to channel a known spell through the wand.",
		"Shoots a frozen stream at the target location hitting everyone on the path.",
		"Creates a cloud of corruption at the target location hitting everyone inside.",
		"Shoots a crippling stream at the target location hitting everyone on the path.",
		"Causes a boulder to fall from the ceiling at the target location.",
		"Creates a web explosion at the target location trapping everyone inside.",
		"The creator of this wand clearly favours brains over muscles.",
		"Causes frost damage or instantly kills the target creature.",
		"Shoots an amplified and enlarged virulent orb at the target location.",
		"Shoots an amplified and enlarged flaming orb at the target location.",
		"Damages and knocks the target creature back.",
		"Creates a death vortex at the target location hitting everyone inside.",
		"Causes fire damage or instantly kills the target creature.",
		"Shoots an amplified and enlarged venomous orb at the target location.",
		"Teleports the caster to the target location.",
		"Shoots an electric stream at the target location hitting everyone on the path.",
		"Shoots an amplified and enlarged electric orb at the target location.",
		"Stroke me gently and your wish might just come true.",
		"The creator of this wand really likes to gamble.",
		"Causes shock damage or instantly kills the target creature."
	};

	/**
	 * Row-aligned with NAMES, e.g. WISHING = 2^19 reads row 19 and costs 500, the highest here.
	 */
	private static final int[] BASECOSTS =
	{
		200, 100, 75, 100, 200, 100,
		150, 200, 150, 150, 200, 200,
		200, 200, 150, 200,  75, 100,
		200, 500, 250, 150
	};

	/**
	 * Relative weights in the same row order; CRUSHING, MAELSTROM, WISHING and WONDERS carry the
	 * lowest weight, 1.
	 */
	private static final int[] PROBABILITIES =
	{
		3, 5, 5, 5, 3, 5,
		1, 2, 3, 2, 3, 3,
		2, 1, 2, 3, 5, 5,
		3, 1, 1, 2
	};

	/**
	 * Bounds every table lookup below, which only holds while all four tables keep the same length
	 * of 22.
	 */
	public static final int ENTRIES = NAMES.length;

	/**
	 * Any index below 0 or at or past the table end yields null instead of an array exception.
	 */
	public static String getName(int wand)
	{
		int bit = BitDefines.getBit(wand);
		return (bit >= 0 && bit < NAMES.length) ? NAMES[bit][0] : null;
	}

	public static String getUpperCaseName(int wand)
	{
		int bit = BitDefines.getBit(wand);
		return (bit >= 0 && bit < NAMES.length) ? NAMES[bit][1] : null;
	}

	public static String getLowerCaseName(int wand)
	{
		int bit = BitDefines.getBit(wand);
		return (bit >= 0 && bit < NAMES.length) ? NAMES[bit][2] : null;
	}

	/**
	 * Checks against ENTRIES rather than DESCS.length, so DESCS must be at least as long as NAMES.
	 */
	public static String getDesc(int wand)
	{
		int bit = BitDefines.getBit(wand);
		return (bit >= 0 && bit < ENTRIES) ? DESCS[bit] : null;
	}

	/**
	 * Returns 0 instead of null when the index is out of range, so callers cannot tell an unknown
	 * wand from a free one.
	 */
	public static int getBaseCost(int wand)
	{
		int bit = BitDefines.getBit(wand);
		return (bit >= 0 && bit < ENTRIES) ? BASECOSTS[bit] : 0;
	}

	public static int getProbability(int wand)
	{
		int bit = BitDefines.getBit(wand);
		return (bit >= 0 && bit < ENTRIES) ? PROBABILITIES[bit] : 0;
	}

	/**
	 * Uses exact equality, so a value with several flags set, such as CHANNELING | WISHING, still
	 * returns true.
	 */
	public static boolean canBeCastOnMapTilesOnly(int wand)
	{
		return (wand != CHANNELING && wand != WISHING);
	}

	/**
	 * For single flags this is the exact opposite of canBeCastOnMapTilesOnly; a value combining
	 * both flags returns false here.
	 */
	public static boolean mustBeAutoSelfCast(int wand)
	{
		return (wand == CHANNELING || wand == WISHING);
	}

	/**
	 * Returns false for every wand, whatever value is passed.
	 */
	public static boolean mustBeAutoItemCast(int wand)
	{
		return false;
	}

	/**
	 * Returns false for every wand, whatever value is passed.
	 */
	public static boolean canBeCastOnAnyTarget(int wand)
	{
		return false;
	}

	/**
	 * Returns true for every wand and creature, and never reads either argument.
	 */
	public static boolean isHostileAgainst(int wand, Creature creature)
	{
		return true;
	}

	public static String getDamageType(int wand)
	{
		// Matches exact flag values, so combined flags and every wand not listed, such as BLIZZARD
		// or INFERNO, fall to the default.
		switch ( wand )
		{
		case BURNING:
		case MELTING:
			return "fire";
		case CHILLING:
		case FREEZING:
			return "frost";
		case KNOCKING:
			return "physical";
		case SHOCKING:
		case ZAPPING:
			return "shock";
		default:
			// Callers must handle null for wands that have no named damage type.
			return null;
		}
	}

	public Wands()
	{
	}

	public Wands(int wand)
	{
		super(wand);
	}

	public Wands(Wands wands)
	{
		super(wands);
	}

	/**
	 * Gives instance code the same count as the static ENTRIES.
	 */
	public int getEntries()
	{
		return ENTRIES;
	}
}
