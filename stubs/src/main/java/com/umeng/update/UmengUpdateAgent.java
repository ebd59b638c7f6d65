// Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent): there is no update service, so every
// check answers "nothing new"; the silent check shows nothing, the forced one tells the listener.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** Status handed to the listener with the answer: no newer version. */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, new UpdateResponse(false));
		}
	}
}
