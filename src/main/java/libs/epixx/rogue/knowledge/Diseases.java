package libs.epixx.rogue.knowledge;

import libs.epixx.util.BitDefines;

public class Diseases extends Knowledge {
	
	public static final int ACHING_MUSCLE	= 1;
	public static final int BLOODY_FLUX		= 2;
	public static final int BONE_PLAGUE		= 4;
	public static final int BURNING_LUNG	= 8;
	public static final int DUNGEON_FEVER	= 16;
	public static final int ITCHING_GROIN	= 32;
	public static final int PUTRID_BREATH	= 64;
	public static final int SWOLLEN_JOINT	= 128;
	public static final int ROTTING_FLESH	= 256;
	
	private static final String[][] NAMES = {
		{ "Aching Muscle", "Aching muscle", "aching muscle" },
		{ "Bloody Flux", "Bloody flux", "bloody flux" },
		{ "Bone Plague", "Bone plague", "bone plague" },
		{ "Burning Lung", "Burning lung", "burning lung" },
		{ "Dungeon Fever", "Dungeon fever", "dungeon fever" },
		{ "Itching Groin", "Itching groin", "itching groin" },
		{ "Putrid Breath", "Putrid breath", "putrid breath" },
		{ "Swollen Joint", "Swollen joint", "swollen joint" },
		{ "Rotting Flesh", "Rotting flesh", "rotting flesh" }
	};
	
	public static final int ENTRIES = NAMES.length;
	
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
	
	@Override
	public int getEntries() {
		return ENTRIES;
	}
}
