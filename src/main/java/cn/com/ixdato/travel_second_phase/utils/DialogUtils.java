package cn.com.ixdato.travel_second_phase.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Small dialogs of the second-phase screens.
 */
public class DialogUtils {

	/** A message with a single OK button that runs onOk; the dialog cannot be cancelled. */
	public static void dialogShowFinish(Context context, String message,
			DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setCancelable(false).setPositiveButton("确定", onOk).show();
	}
}
