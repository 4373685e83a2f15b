/*
 * Maps a curse mask with exactly one bit set to a name, using the index of that bit as the row of
 * NAMES. Each name comes in three letter-case forms. A mask with no bits set, with several bits
 * set, or with a bit at or past ENTRIES gives null.
 */
package libs.epixx.rogue.knowledge;

import libs.epixx.util.BitDefines;

public class Curses extends Knowledge {
	
	/**
	 * The row index is the bit position, so mask 1 << 3 (8) gives row 3, "Curse of Greed". The
	 * columns are title case, then only the first letter capitalised, then all lower case.
	 */
	private static final String[][] NAMES = {
		{ "Curse of Agony", "Curse of agony", "curse of agony" },
		{ "Curse of Envy", "Curse of envy", "curse of envy" },
		{ "Curse of Gluttony", "Curse of gluttony", "curse of gluttony" },
		{ "Curse of Greed", "Curse of greed", "curse of greed" },
		{ "Curse of Hunger", "Curse of hunger", "curse of hunger" },
		{ "Curse of Lust", "Curse of lust", "curse of lust" },
		{ "Curse of Pride", "Curse of pride", "curse of pride" },
		{ "Curse of Sloth", "Curse of sloth", "curse of sloth" },
		{ "Curse of Thirst", "Curse of thirst", "curse of thirst" },
		{ "Curse of Wrath", "Curse of wrath", "curse of wrath" }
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
