package cn.com.ixdato.travel_second_phase.utils.mqtt;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Settings of the MQTT push: the marks (the followed flights, each an MQTT topic) and the user's
 * tel, kept in preferences, and the start and stop of the push service, which reads them. The
 * service answers the intent action PUSH_ACTION inside this package.
 */
public class MyMqttSet {

	public static final String PREFS = "mqtt_push";
	public static final String KEY_MARKS = "marks";
	public static final String KEY_TEL = "tel";
	public static final String PUSH_ACTION = "cn.com.ixdato.travel.MQTT_PUSH";

	/** Replaces the marks (comma separated in KEY_MARKS) and the tel. */
	public static void set_mark(Context context, ArrayList<String> marks, String tel) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_MARKS, TextUtils.join(",", marks)).putString(KEY_TEL, tel).commit();
	}

	public static void start_PushService(Context context) {
		context.startService(serviceIntent(context));
	}

	public static void stop_PushService(Context context) {
		context.stopService(serviceIntent(context));
	}

	private static Intent serviceIntent(Context context) {
		return new Intent(PUSH_ACTION).setPackage(context.getPackageName());
	}
}
