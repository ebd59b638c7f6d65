// Stand-in for Umeng online parameters (com.umeng.onlineconfig.OnlineConfigAgent): the parameters are read
// from a local settings file (SharedPreferences "umeng_online_config"); "" when a key is unset.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

	public static final String PREFS_NAME = "umeng_online_config";

	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/** Nothing to fetch: the local file is the source. */
	public void updateOnlineConfig(Context context) {
	}

	public String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
