package com.melvafen.pack0.utilities;

/**
 * Base64 for chat text, handed on to android.util.Base64 (standard alphabet, no line breaks).
 * The options arguments are accepted for the callers' sake; decoding skips line breaks anyway.
 */
public class Base64 {

	public static String encodeBytes(byte[] source, int options) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * Returns null when s is null or not Base64.
	 */
	public static byte[] decode(String s, int options) {
		try {
			return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
