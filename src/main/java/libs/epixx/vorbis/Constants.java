/*
 * Static bit-counting helpers plus a float value of pi.
 */
package libs.epixx.vorbis;

/**
 * Math constants and bit helper methods
 */
class Constants {
	static final public float PI = 3.1415926536f;
	
	/**
	 * Bits needed to hold v: 5 (binary 101) gives 3, and 0 gives 0.
	 */
	static public int ilog(int v) {
		int l = 0;
		while(v != 0) {
			l++;
			v >>>= 1;
		}
		return l;
	}
	
	/**
	 * Floor of log2 for v above 1: 5 gives 2, and 1, 0 and negatives give 0.
	 */
	static public int ilog2(int v) {
		int l = 0;
		while(v > 1) {
			l++;
			v >>>= 1;
		}
		return l;
	}
	
	/**
	 * Counts set bits: 5 gives 2.
	 */
	static public int icount(int v) {
		int c = 0;
		while(v != 0) {
			c += v & 1;
			v >>>= 1;
		}
		return c;
	}
}
