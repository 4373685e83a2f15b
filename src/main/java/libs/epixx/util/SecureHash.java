/*
 * Hashes text with the JDK's SHA-256 MessageDigest after encoding it as UTF-8. The two-argument
 * form just appends the salt to the data before hashing.
 */
package libs.epixx.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// SHA-256 of the data as 64 lower-case hex digits.
public class SecureHash {
	public static String createHash(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF gives an int in 0..255, so every byte prints as exactly two
				// digits; for example, byte -1 prints as ff.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String createHash(String data, String salt) {
		return createHash(data + salt);
	}
}
