package com.calrevan.util;

/**
 * Base64 encoding of binary data, as the web service expects it
 */
public class Base64 {

	/**
	 * @param data bytes to encode
	 * @param lineBreaks true to break the output in lines, false for a single line
	 * @return the Base64 text
	 */
	public static String encodeToString(byte[] data, boolean lineBreaks) {
		return android.util.Base64.encodeToString(data, lineBreaks ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
	}
}
