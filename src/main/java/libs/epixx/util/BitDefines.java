package libs.epixx.util;

public class BitDefines {
	public static final int[] BITS = new int[32];
	public static final char[] HEX = "0123456789ABCDEF".toCharArray();

	static {
		for (int i = 0; i < BITS.length; i++) {
			BITS[i] = 1 << i;
		}
	}

	// Index of the single set bit, or -1 if flag is not a power of 2.
	public static int getBit(int flag) {
		return Integer.bitCount(flag) == 1 ? Integer.numberOfTrailingZeros(flag) : -1;
	}

	public static int countBits(int bits) {
		return Integer.bitCount(bits);
	}

	public static int getRandomBit(int bits) {
		return getRandomBit(bits, BITS.length);
	}

	// Random index below entries whose bit is set, or -1 if there is none.
	public static int getRandomBit(int bits, int entries) {
		if (entries < BITS.length) {
			bits &= entries > 0 ? BITS[entries] - 1 : 0;
		}
		int count = Integer.bitCount(bits);
		if (count == 0) {
			return -1;
		}
		int n = (int) (Math.random() * count);
		for (int i = 0; i < BITS.length; i++) {
			if ((bits & BITS[i]) != 0 && n-- == 0) {
				return i;
			}
		}
		return -1;
	}

	// Random index below entries whose bit is clear, or -1 if there is none.
	public static int getRandomZeroBit(int bits, int entries) {
		return getRandomBit(~bits, entries);
	}
}
