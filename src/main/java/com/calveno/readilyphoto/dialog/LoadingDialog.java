package com.calveno.readilyphoto.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * Modal wait dialog with a spinner, shown while a report or photo is sent.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Activity context) {
		super(context);
		setCancelable(false);
		setContentView(new ProgressBar(context));
	}
}
