/*
 * Started service that runs logcat with time stamps on a background thread. It appends each output
 * line to logcat.log in a folder under external storage named by the intent's PACKAGE_NAME extra.
 * Destroying the service kills the logcat process.
 */
package com.prirarix.industry.logsystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

/**
 * 将logcat输出保存到 <external>/<PACKAGE_NAME>/log/logcat.log
 */
public class LogService extends Service {
	private static final String TAG = "LogService";
	private Process mLogcat;
	private boolean mStarted;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// mStarted lets only the first non-null start intent launch logcat; later starts change
		// nothing, and so does a start delivered with a null intent.
		if (!mStarted && intent != null) {
			mStarted = true;
			final String dir = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ intent.getStringExtra("PACKAGE_NAME") + File.separator + "log" + File.separator;
			new Thread() {
				public void run() {
					try {
						mLogcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
						BufferedReader reader = new BufferedReader(new InputStreamReader(mLogcat.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							LogFile.writeFile(dir, "logcat.log", line + "\n");
						}
					} catch (IOException e) {
						Log.e(TAG, "logcat", e);
					}
				}
			}.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mLogcat != null) {
			mLogcat.destroy();
		}
		super.onDestroy();
	}
}
