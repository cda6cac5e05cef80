package com.lm.common.lmoperator.text;

import java.nio.charset.StandardCharsets;

/**
 * Lengths in UTF-8 bytes, as the database columns count them.
 */
public class UTF8tool {

	public static int getEncodedLength(String s) {
		return s.getBytes(StandardCharsets.UTF_8).length;
	}

	/**
	 * The longest prefix of s whose UTF-8 form fits in maxBytes bytes.
	 */
	public static String getString(String s, int maxBytes) {
		int bytes = 0;
		int i = 0;
		while (i < s.length()) {
			int cp = s.codePointAt(i);
			int size = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
			if (bytes + size > maxBytes) {
				break;
			}
			bytes += size;
			i += Character.charCount(cp);
		}
		return s.substring(0, i);
	}
}
