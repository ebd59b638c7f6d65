/*
 * Builds the app's four-tab main screen on a TabHost, with each tab hosting its own activity, and
 * starts the navigation and push services plus the Umeng update, online-config and analytics
 * agents at launch. onCreate runs initData first, which sets the layout, starts the navigation
 * service and builds the tabs, and then shows any pending push text and runs the update check. It
 * publishes itself through the static instance field, which onDestroy clears. Pressing Back twice
 * within two seconds ends the whole process.
 */
package cn.com.ixdato.travel_second_phase;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.push.PushMessageService;
import cn.com.ixdato.travel.utils.AlertUtils;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityFlightState;
import cn.com.ixdato.travel_second_phase.utils.NavigationService;
import cn.com.ixdato.travel_second_phase.utils.UpdateUtils;

import com.syledex.core.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends TabActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so an
	 * older activity's destroy can't wipe a newer instance.
	 */
	public static MainActivity instance;
	private String[] mStrTabs;
	private TabHost mTabHost;
	/**
	 * Parallel by index with myclass and the tab_host string array, because initTabHost reads all
	 * three with the same index; they must keep the same order and at least as many entries as
	 * myclass.
	 */
	int[] imagTab = { R.drawable.selectot_tab_home,
			R.drawable.selectot_tab_flight, R.drawable.selectot_tab_service,
			R.drawable.selectot_tab_my };
	private Class[] myclass = { HomeActivity.class, ActivityFlightState.class,
			ServiceActivity.class, MyActivity.class };

	/**
	 * Time of the last Back press that showed the exit hint; zero means there has been no press
	 * yet.
	 */
	private long exitTime = 0;

	UpdateUtils mUpdateUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();

		findViewById();

		initUI();

		setListener();
		starService();
		instance = this;

		UmengUpdateAgent.update(this);
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		mUpdateUtils = new UpdateUtils(this);
		String strVer = OnlineConfigAgent.getInstance().getConfigParams(this,
				"version");
		// An empty online config value falls back to version 0 so that parseInt gets a number.
		if (strVer.equals("")) {
			strVer = "0";
		}
		mUpdateUtils.update(Integer.parseInt(strVer));

		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this,
				"YOUR_UMENG_APP_KEY", "iPort"));
	}

	protected void initData() {
		setContentView(R.layout.activity_main3);

		startNaService();

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mStrTabs = getResources().getStringArray(R.array.tab_host);
		initTabHost(myclass.length);
		// A click on the first tab's indicator selects tab 0 through this listener.
		mTabHost.getTabWidget().getChildAt(0)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mTabHost.setCurrentTab(0);
					}
				});
		// On every tab change, calls popDismiss on HomeActivity's static instance when that
		// instance exists.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				if (null != HomeActivity.instance) {
					HomeActivity.instance.popDismiss();
				}

			}
		});
	}

	protected void findViewById() {

	}

	protected void initUI() {

	}

	protected void setListener() {

	}

	/**
	 * Adds tabs 0 to num-1 in order, so num must not exceed the length of imagTab, mStrTabs or
	 * myclass.
	 */
	public void initTabHost(int num) {
		for (int i = 0; i < num; i++) {
			getTabHost(i, imagTab[i], mStrTabs[i], myclass[i]);
		}
	}

	/**
	 * The tag is the index as a string, so tab 2 gets tag "2". The indicator is a freshly inflated
	 * icon-and-label view, and the content is an Intent that launches the given activity class.
	 */
	public void getTabHost(int tag, int imagDrawable, String strTab,
			Class myclass) {
		String strTag = String.valueOf(tag);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(strTag);
		View tabView = LayoutInflater.from(this).inflate(
				R.layout.activity_main_tab_sepec, null);
		ImageView imageTab = (ImageView) tabView.findViewById(R.id.imag_tab);
		imageTab.setImageResource(imagDrawable);
		TextView tvTab = (TextView) tabView.findViewById(R.id.tv_tab);
		tvTab.setText(strTab);

		tabSpec.setIndicator(tabView);
		tabSpec.setContent(new Intent(this, myclass));

		mTabHost.addTab(tabSpec);
	}

	/**
	 * Null until initData has assigned the TabHost.
	 */
	public TabHost getDefaultTabHost() {
		return mTabHost != null ? mTabHost : null;
	}

	public void settabIndicator(int num) {
		if (getDefaultTabHost() != null) {
			getDefaultTabHost().setCurrentTab(num);
		}
	}

	private void startNaService() {
		Intent service = new Intent(this, NavigationService.class);
		startService(service);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press, or one more than 2000 ms after the last hint, only shows the hint and
			// records the time. A second press within 2000 ms ends the process. For example,
			// presses at 5000 and 6500 exit, but presses at 5000 and 7500 don't.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Back is always consumed here, so the default handling never finishes the activity.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void starService() {
		// Text passed in the launching Intent's "push" extra is shown in an alert titled with the
		// app name before the push service starts.
		String pushMsg = getIntent().getStringExtra("push");
		if (StringUtils.isNotEmpty(pushMsg)) {
			AlertUtils.alert(this, this.getString(R.string.app_name),
					pushMsg, null);
		}

		Intent serviceIntent = new Intent(this, PushMessageService.class);
		startService(serviceIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onResume() {
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
