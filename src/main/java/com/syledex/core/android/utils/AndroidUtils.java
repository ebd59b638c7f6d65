package com.syledex.core.android.utils;

import java.io.File;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device and screen helpers.
 */
public class AndroidUtils {

	private static final String UUID_PREFERENCES = "device_uuid";

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * The id of this installation: made once and kept in the app's preferences.
	 */
	public static synchronized String getUUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(UUID_PREFERENCES, Context.MODE_PRIVATE);
		String uuid = preferences.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isApplicationInstalled(Activity activity, String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The external cache folder, or the internal one when no external storage is there. */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
