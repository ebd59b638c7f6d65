/*
 * CommonUtil strips one leading byte-order-mark character (U+FEFF) from response text.
 */
package com.calveno.readilyphoto.utils;

public class CommonUtil {

	// 去掉响应开头的 BOM 字符
	public static String transResponse(String s) {
		char[] notes = s.toCharArray();
		// An empty string or a string without the mark comes back as the same object; only a
		// single leading mark is removed.
		if (notes.length == 0 || notes[0] != 65279)
			return s;
		return new String(notes, 1, notes.length - 1);
	}

}
