package com.syledex.android.mvc;

import java.io.File;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syledex.core.android.lang.KaKaApplicationHelper;
import com.syledex.core.android.log.LogUtils;

/**
 * Base Application of a KaKa app: hands itself to the app's helper, sets up the log and keeps the
 * helper's online mode in step with the device's connectivity.
 */
public abstract class KaKaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.setDebug(isDebugEnabled());
		if (getLogFilename() != null) {
			LogUtils.setLogFile(new File(getFilesDir(), getLogFilename()));
		}
		getApplicationHelper().setApplication(this);
		getApplicationHelper().setOnlineMode(isNetworkAvailable(this));
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean online = isNetworkAvailable(context);
				if (online != getApplicationHelper().isOnlineMode()) {
					getApplicationHelper().setOnlineMode(online);
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Whether the device has a connected network. */
	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	protected abstract KaKaApplicationHelper getApplicationHelper();

	protected boolean isDebugEnabled() {
		return false;
	}

	/** Name of the log file in the app's files folder; null for no log file. */
	protected String getLogFilename() {
		return null;
	}
}
