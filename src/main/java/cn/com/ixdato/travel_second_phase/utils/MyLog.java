package cn.com.ixdato.travel_second_phase.utils;

import android.util.Log;

/**
 * Info logging, on only while DEBUG is true.
 */
public class MyLog {

	public static boolean DEBUG = true;

	private static final String TAG = "iport";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
