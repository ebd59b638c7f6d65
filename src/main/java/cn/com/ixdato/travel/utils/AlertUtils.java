package cn.com.ixdato.travel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message boxes with an OK button and, when asked, a cancel button.
 */
public class AlertUtils {

	/** Called when the user confirms a message box. */
	public interface AlertListener {
		void confirmClick();
	}

	public static void alert(Context context, String title, String msg, AlertListener listener) {
		alert(context, title, msg, listener, null, false);
	}

	public static void alert(Context context, String title, String msg, AlertListener listener, boolean showCancel) {
		alert(context, title, msg, listener, null, showCancel);
	}

	/**
	 * @param listener called on OK; null only closes the box
	 * @param cancelListener called on cancel; null only closes the box
	 */
	public static void alert(Context context, String title, String msg, final AlertListener listener,
			DialogInterface.OnClickListener cancelListener, boolean showCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.confirmClick();
						}
					}
				});
		if (showCancel) {
			builder.setNegativeButton(android.R.string.cancel, cancelListener);
		}
		builder.show();
	}
}
