package com.prirarix.indoorsdk.algorithm.utils;

import android.util.Log;

/**
 * Debug log with an on/off switch.
 */
public class LogToggle {

	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}
}
