/*
 * Reads and writes typed values in one private SharedPreferences file. The getters return the
 * given default when a key is missing. Each save opens its own editor and commits right away.
 */
package com.syledex.core.android.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, in one SharedPreferences file.
 */
public class KaKaApplicationPreference {

	/**
	 * Renaming this points at a different file, so values saved earlier would no longer be read.
	 */
	public static final String PREFERENCES_NAME = "kaka_application";

	private final SharedPreferences preferences;

	public KaKaApplicationPreference(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void saveInt(String key, int value) {
		// commit writes synchronously on the calling thread, and each save is a separate write.
		preferences.edit().putInt(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void saveLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}
}
