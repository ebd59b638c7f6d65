// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): plain, nothing is counted or sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static class UMAnalyticsConfig {

		public UMAnalyticsConfig(Context context, String appKey, String channel) {
		}
	}

	public static void startWithConfigure(UMAnalyticsConfig config) {
	}

	/**
	 * Umeng's onResume starts timing a session for the screen, but this stub keeps no session and
	 * ignores the context.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
	}
}
