// Stand-in for android-slideout's SlideoutHelper (com.korovyansk.android.slideout): on the menu screen
// (layout R.layout.slideout or its like, with ids slideout_placeholder and slidedout_cover) it shows the
// picture SlideoutActivity.prepare took on the cover, and open()/close() slide the cover aside (to the
// right, or to the left when reverse) and back, leaving the prepared width of it in sight; once the
// cover is back, close() finishes the menu screen, uncovering the screen under it.
package com.korovyansk.android.slideout;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixdato.travel.R;

public class SlideoutHelper {

	private static final int DURATION = 250;

	private final Activity activity;
	private final boolean reverse;
	private View cover;
	private int distance;

	public SlideoutHelper(Activity activity) {
		this(activity, false);
	}

	public SlideoutHelper(Activity activity, boolean reverse) {
		this.activity = activity;
		this.reverse = reverse;
	}

	public void activate() {
		cover = activity.findViewById(R.id.slidedout_cover);
		View menu = activity.findViewById(R.id.slideout_placeholder);
		int screen = activity.getResources().getDisplayMetrics().widthPixels;
		distance = Math.max(screen - SlideoutActivity.visibleWidth, 0);
		if (SlideoutActivity.cover != null) {
			cover.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), SlideoutActivity.cover));
		}
		ViewGroup.LayoutParams params = menu.getLayoutParams();
		if (params != null) {
			params.width = distance;
			menu.setLayoutParams(params);
		}
	}

	public void open() {
		cover.animate().translationX(reverse ? -distance : distance).setDuration(DURATION);
	}

	public void close() {
		cover.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
		});
	}
}
