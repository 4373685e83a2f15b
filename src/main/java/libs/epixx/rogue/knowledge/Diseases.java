/*
 * Maps a disease mask with exactly one bit set to one of nine names in three letter-case forms. It
 * uses the same bit-to-row lookup as the curse table and gives null for any other mask.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.util.BitDefines;

public class Diseases extends Knowledge {
	
	/**
	 * Row order fixes which bit names which disease, so reordering rows changes every stored
	 * mask's meaning. Mask 256 (bit 8) gives "Rotting Flesh", while 512 (bit 9) is at ENTRIES (9)
	 * and gives null.
	 */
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
