/*
 * Shows the profile tab: the user's nickname, and menu rows that open personal pages such as
 * reservations, discounts, followed flights, check-ins, user info and questionnaires, plus a
 * manual update check. Every click checks login first and sends a logged-out user to the login
 * screen instead. The nickname is set on creation and again on restart. Back uses the same
 * two-press exit as the main tab screen.
 */
package cn.com.ixdato.travel_second_phase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.activity.MyCheckinActivity;
import cn.com.ixdato.travel.modules.more.activity.MyFollowFlightListActivity;
import cn.com.ixdato.travel.modules.more.activity.MyReservationListActivity;
import cn.com.ixdato.travel.modules.more.activity.UserInfoActivity;
import cn.com.ixdato.travel_second_phase.merchant_discount.MyDistcountListActivity;
import cn.com.ixdato.travel_second_phase.questionnaires.QuestionnairesMainActivity;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.UpdateUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;

public class MyActivity extends TravelBaseActivity implements View.OnClickListener {
	private ImageView iv_head;
	private TextView tv_nickname;
	private UpdateUtils mUpdateUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mUpdateUtils = new UpdateUtils(this);
		initData();

		findViewById();

		initUI();

		setListener();

	}

	protected void initData() {
		setContentView(R.layout.activity_my);
	}

	protected void findViewById() {
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);

	}

	protected void initUI() {
		setUserName();

	}

	/**
	 * This activity is the only click handler for the avatar and every menu row; onClick
	 * dispatches by view id.
	 */
	protected void setListener() {
		iv_head.setOnClickListener(this);
		findViewById(R.id.my_dingdang).setOnClickListener(this);
		findViewById(R.id.my_discount).setOnClickListener(this);
		findViewById(R.id.my_flight).setOnClickListener(this);
		findViewById(R.id.my_cheaking).setOnClickListener(this);
		findViewById(R.id.my_information).setOnClickListener(this);
		findViewById(R.id.my_wenjuan).setOnClickListener(this);
		findViewById(R.id.my_update).setOnClickListener(this);

	}

	/**
	 * Kept per activity, separate from MainActivity's own exit timer.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second Back press within 2000 ms of the hint finishes and ends the process;
			// otherwise the hint is shown again and the time is reset.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {

		// Login is checked before the id switch, so any clicked view, the avatar included, opens
		// LoginActivity while logged out.
		if (!helper.isLogin()) {
			startActivity(new Intent(MyActivity.this, LoginActivity.class));
		} else {
			// While logged in, the avatar's id matches no case, so its click falls to default and
			// does nothing.
			switch (v.getId()) {
			case R.id.my_dingdang:

				startActivity(new Intent(MyActivity.this,
						MyReservationListActivity.class));

				break;
			case R.id.my_discount:

				startActivity(new Intent(MyActivity.this,
						MyDistcountListActivity.class));
				break;
			case R.id.my_flight:

				startActivity(new Intent(MyActivity.this,
						MyFollowFlightListActivity.class));
				break;
			case R.id.my_cheaking:

				startActivity(new Intent(MyActivity.this,
						MyCheckinActivity.class));
				break;
			case R.id.my_information:

				startActivity(new Intent(MyActivity.this,
						UserInfoActivity.class));
				break;
			case R.id.my_wenjuan:
				startActivity(new Intent(MyActivity.this,
						QuestionnairesMainActivity.class));
				break;
			case R.id.my_update:
				String strVer = OnlineConfigAgent.getInstance().getConfigParams(
						this, "version");
				// An empty online config value falls back to version 0 so that parseInt gets a
				// number; the update check is then run with this activity passed along.
				if (strVer.equals("")) {
					strVer = "0";
				}
				mUpdateUtils.update(Integer.parseInt(strVer), this);

				break;
			default:
				break;
			}

		}
	}

	/**
	 * Refreshes the nickname whenever the activity comes back from being stopped, for example
	 * after returning from the login screen or user info.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		setUserName();
	}

	/**
	 * Shows the helper's username while logged in and blanks the field otherwise; tv_nickname must
	 * already be bound, so this runs only after findViewById.
	 */
	public void setUserName() {
		MyLog.i("helper.getUsername()" + helper.getUsername());
		if (helper.isLogin()) {
			tv_nickname.setText(helper.getUsername());

		} else {
			tv_nickname.setText("");
		}

	}

}
