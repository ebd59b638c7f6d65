/*
 * Holds one text helper that turns escape sequences back into characters and copies all other text
 * as it is.
 */
package com.prirarix.indoormap.stuff;

import java.io.UnsupportedEncodingException;

public class StringUtils {
	/**
	 * Decodes the \\uXXXX escapes that CrawlerReader.chinaToUnicode writes; other text stays.
	 */
	public static String unicodeToString(String str) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
				sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(str.charAt(i++));
			}
		}
		return sb.toString();
	}
}
