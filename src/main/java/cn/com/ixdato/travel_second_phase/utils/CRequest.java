package cn.com.ixdato.travel_second_phase.utils;

import java.util.HashMap;

/**
 * Splits a URL into its page and its query parameters.
 */
public class CRequest {

	/** The part before '?', or the whole URL when it has no query. */
	public static String UrlPage(String url) {
		int i = url.indexOf('?');
		return i < 0 ? url : url.substring(0, i);
	}

	/** The query parameters as name → value; a name without '=' maps to "". */
	public static HashMap<String, String> URLRequest(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		int i = url.indexOf('?');
		if (i < 0) {
			return map;
		}
		for (String pair : url.substring(i + 1).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
