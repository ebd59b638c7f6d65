package com.prirarix.wmc.open;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON text of the request maps sent to the open platform.
 */
public class JsonUtil {

	public static String toJsonString(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
