/*
 * Abstract Android service that starts the push client and passes each received message to a
 * subclass through onPushMessageReceived. onCreate sets up the shared client once per process and
 * registers a receiver for connectivity changes. Each change that leaves an active network starts
 * a thread that calls connect. Binding is refused, so the service is meant to be started.
 */
package com.syledex.push.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.syledex.core.android.log.LogUtils;

public abstract class EwPushMessageService extends Service {

	private static final String TAG = EwPushMessageService.class.getSimpleName();
	/**
	 * Static, so the client and its listener outlive a re-created service in the same process and
	 * are set up only once.
	 */
	private static EwAndroidPush droidPush;
	private static CoreNetworkConnectionDetect detectService;

	@Override
	public void onCreate() {
		super.onCreate();

		initDroidPush();
		registerConnectivityListener();
	}

	/**
	 * If init fails, droidPush stays null; the next onCreate tries again, and until then the
	 * receiver skips connecting.
	 */
	private void initDroidPush() {
		if (droidPush == null) {
			droidPush = EwAndroidPush.init(this);
			// init returns null when it fails.
			if (droidPush != null) {
				droidPush.addOnMessageReceivedListener(new EwAndroidPush.OnMessageReceivedListener() {
					@Override
					public void onMessageReceived(String message) {
						LogUtils.d(TAG, message);
						onPushMessageReceived(message);
					}
				});
			}
		}
	}

	/**
	 * This receiver drives connecting; onCreate itself never calls connect.
	 */
	private void registerConnectivityListener() {
		detectService = new CoreNetworkConnectionDetect();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(detectService, filter);
	}

	private static class CoreNetworkConnectionDetect extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetinfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetinfo != null) {
					if (droidPush != null) {
						LogUtils.d(TAG, "network connected ,network type = " + activeNetinfo.getTypeName());
						// The connect blocks on the network, so it runs off the main thread.
						new Thread() {
							public void run() {
								droidPush.connect();
							};
						}.start();
					}
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.toString(), e);
			}
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called on the thread of the Handler created during init, which is the thread running
	 * onCreate.
	 */
	protected abstract void onPushMessageReceived(String message);

}
