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
 * Drop-down list of the airports (city ids 1 to 4). Each row carries the airport's display name
 * as its tag and goes to the listener given by the caller.
 */
public class PopSelectAirpot extends PopupWindow {

	private static final int[] IDS = { R.id.tv_xiameng, R.id.tv_fuzhou, R.id.tv_wuyishang,
			R.id.tv_liancheng };
	private static final String[] TITLES = { "厦门高崎机场", "福州长乐机场", "武夷山机场", "连城机场" };

	public PopSelectAirpot(Activity context, View.OnClickListener listener, int width, int height) {
		super(width, height);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < IDS.length; i++) {
			TextView row = new TextView(context);
			row.setId(IDS[i]);
			row.setTag(TITLES[i]);
			row.setText(TITLES[i]);
			row.setPadding(30, 25, 30, 25);
			row.setOnClickListener(listener);
			content.addView(row);
		}
		setContentView(content);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/** The display name of the airport of a city id; the first for an unknown id. */
	public String getTitle(int cityId) {
		return cityId >= 1 && cityId <= TITLES.length ? TITLES[cityId - 1] : TITLES[0];
	}
}
