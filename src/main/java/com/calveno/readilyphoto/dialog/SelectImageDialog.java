package com.calveno.readilyphoto.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;

/**
 * Chooser for a report photo: a hint, "take a photo" and the album row, whose text the caller
 * changes (it also serves as "delete"), plus cancel. The caller wires the rows.
 */
public class SelectImageDialog extends Dialog {

	public View rl_hint;
	public View rl_photograph;
	public View rl_photo_album;
	public TextView tv_photo_album;

	public SelectImageDialog(Activity context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		rl_hint = row(context, root, R.id.rl_hint, "选择图片");
		rl_photograph = row(context, root, R.id.rl_photograph, "拍  照");
		tv_photo_album = row(context, root, R.id.tv_photo_album, "从相册中选择");
		rl_photo_album = tv_photo_album;
		View cancel = row(context, root, View.NO_ID, "取  消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
	}

	private static TextView row(Activity context, LinearLayout root, int id, String text) {
		TextView row = new TextView(context);
		row.setId(id);
		row.setText(text);
		row.setPadding(40, 30, 40, 30);
		root.addView(row);
		return row;
	}
}
