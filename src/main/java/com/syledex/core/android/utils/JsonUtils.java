package com.syledex.core.android.utils;

import com.syledex.core.android.log.LogUtils;

import org.json.JSONObject;

public class JsonUtils {

	private static final String TAG = JsonUtils.class.getName();

	private JsonUtils(){}

	/**
	 * Checks whether the given nodeName exists in the Json tree and 
	 * its value is not null (nor an empty string).
	 * @param jsonObject Object to be checked.
	 * @param nodeName Node to be checked.
	 * @return True if the Json node is valid otherwise false. 
	 */
	public static boolean validateNode(final JSONObject jsonObject, 
			final String nodeName) {
		boolean valid = false;

		if (jsonObject.has(nodeName)) {
			try {
				Object result = jsonObject.get(nodeName);

				// JSONObject.NULL stands for JSON null, so it is rejected apart from a Java null.
				if (null != result && !JSONObject.NULL.equals(result)) {
					valid = true;

					// Only strings are also checked for emptiness; values like 0 or false count as
					// valid.
					if (result instanceof String) {
						valid = StringUtils.isNotEmpty((String) result);
					}
				}
			} catch (Exception e) {
				LogUtils.d(TAG, e.getMessage(), e);
			}
		}

		return valid;
	}

	/**
	 * Checks whether a given JSON string value is set.
	 * @param value Value to be checked.
	 * @return True if the value is not null, empty or the text "null".
	 */
	public static boolean isNotEmpty(final String value) {
		// Matches "null" in any case, so "NULL" and "Null" also give false.
		return StringUtils.isNotEmpty(value) && !value.equalsIgnoreCase("null");
	}

}
