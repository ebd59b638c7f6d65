/*
 * Shows the toast at once when the caller is on the main looper; otherwise posts the same call to
 * a Handler on the main looper.
 */
package cn.com.ixdato.travel_second_phase.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the UI thread whichever thread asks.
 */
public class ToastUtil {

	public static void show(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			// A thread with no looper gets null from myLooper, so it takes this branch too.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
