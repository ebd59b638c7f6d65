package com.syledex.core.android.lang;

import java.io.File;

import android.app.Application;
import android.content.Context;

/**
 * The application-wide state of a KaKa app: its context and whether it is online. Subclasses add
 * the app's own state; the application hands itself in through setApplication.
 */
public class KaKaApplicationHelper {

	protected Context context;

	private boolean onlineMode = true;

	public KaKaApplicationHelper() {
	}

	public void setApplication(Application app) {
		this.context = app.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public boolean isOnlineMode() {
		return onlineMode;
	}

	public void setOnlineMode(boolean onlineMode) {
		this.onlineMode = onlineMode;
	}

	/** Deletes the cached replies and files. */
	public void clearCache() {
		if (context != null) {
			delete(context.getCacheDir());
		}
	}

	private static void delete(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delete(f);
			}
			f.delete();
		}
	}
}
