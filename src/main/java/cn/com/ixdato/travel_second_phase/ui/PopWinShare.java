package cn.com.ixdato.travel_second_phase.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ixdato.travel.R;

/**
 * Menu under the title bar of the map screens: share my location (R.id.layout_share) or navigate to
 * a friend by phone number (R.id.layout_copy). Both rows go to the caller's listener.
 */
public class PopWinShare extends PopupWindow {

	public PopWinShare(Activity context, View.OnClickListener listener, int width, int height) {
		super(width, height);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(row(context, R.id.layout_share, "位置共享", listener));
		content.addView(row(context, R.id.layout_copy, "好友导航", listener));
		setContentView(content);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
	}

	private static View row(Activity context, int id, String text, View.OnClickListener listener) {
		LinearLayout row = new LinearLayout(context);
		row.setId(id);
		row.setPadding(30, 25, 30, 25);
		TextView label = new TextView(context);
		label.setText(text);
		row.addView(label);
		row.setOnClickListener(listener);
		return row;
	}
}
