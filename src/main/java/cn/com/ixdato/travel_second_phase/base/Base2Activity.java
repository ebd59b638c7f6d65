package cn.com.ixdato.travel_second_phase.base;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.widgets.LoadingProgressDialog;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the second-phase screens that have no map: the same life cycle quartet, progress dialog,
 * helper and Umeng hooks as MapActivity, without the map.
 */
public abstract class Base2Activity extends Activity {
	protected final TravelApplicationHelper helper = TravelApplicationHelper
			.getInstance();
	private LoadingProgressDialog mdialog;

	protected abstract void setListener();

	protected abstract void initUI();

	protected abstract void initData();

	protected abstract void findViewById();

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * A vertical content view whose first child is the header the screens look up: the back
	 * button (top_left_btn) and the title (title_value).
	 */
	protected LinearLayout headerRoot() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(this);
		ImageButton back = new ImageButton(this);
		back.setId(R.id.top_left_btn);
		back.setImageResource(R.drawable.back_btn_bg);
		TextView title = new TextView(this);
		title.setId(R.id.title_value);
		header.addView(back);
		header.addView(title);
		root.addView(header);
		return root;
	}

	protected void showDialog() {
		// A single dialog is created and reused. Any failure to show it is ignored.
		if (mdialog == null) {
			mdialog = new LoadingProgressDialog(this);
		}
		try {
			mdialog.show();
		} catch (Exception e) {
		}
	}

	protected void dismissDialog() {
		try {
			if (mdialog != null && mdialog.isShowing()) {
				mdialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
