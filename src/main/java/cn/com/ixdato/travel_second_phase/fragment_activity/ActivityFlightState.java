/*
 * Hosts two flight screens, a flight-state list and a scheduled-flight search, in one container
 * and switches between them with two title buttons. The boolean intent extra "tag" picks the
 * starting screen; after that, tag records which screen is shown, and initUI swaps the fragment,
 * the selected button and the title text together. The static fm is set in onCreate and used by
 * the static changeFragment and initFragment, so those helpers only work while an instance has run
 * onCreate. Each fragment's top-left button finishes the activity.
 */
package cn.com.ixdato.travel_second_phase.fragment_activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.flight.activity.FlightStateListFragment;
import cn.com.ixdato.travel.modules.flight.activity.SeachScheduleFlightFragment;

public class ActivityFlightState extends TravelBaseActivity {

	private Button title_status, title_plan;
	private TextView title_value;
	/**
	 * true while the flight-state list is shown, false while the schedule search is shown; it
	 * defaults to true when the intent has no "tag" extra.
	 */
	private boolean tag = true;
	FlightStateListFragment mstatus1;
	SeachScheduleFlightFragment mstatus2;
	public static FragmentManager fm;
	private ImageView cityCoverImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_flight);

		title_status = (Button) findViewById(R.id.title_status);
		title_plan = (Button) findViewById(R.id.title_plan);
		tag = getIntent().getBooleanExtra("tag", true);// 判断从哪个页面进入的

		if (helper.getCurrentCity() != null) {
			cityCoverImageView = (ImageView) findViewById(R.id.city_cover_pic);
			cityCoverImageView.setImageResource(helper.getCurrentCity()
					.getCityCoverResource());
		}

		title_value = (TextView) findViewById(R.id.title_value);
		// 航 班 状 态
		title_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only acts when switching tabs, so tapping the already selected button does not
				// replace the fragment again.
				if (!tag) {
					tag = true;
					initUI();
				}
			}
		});
		// 航 班 计 划
		title_plan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (tag) {
					tag = false;
					initUI();
				}
			}
		});
		// Must be assigned before the initFragment call below, because changeFragment begins its
		// transaction on fm.
		fm = getSupportFragmentManager();
		mstatus1 = new FlightStateListFragment();
		mstatus1.setTopBtnListener(new TravelBaseFragment.TopBtnEvent() {
			@Override
			public void topRightClick() {
			}

			@Override
			public void topLeftClick() {
				finish();

			}
		});
		mstatus2 = new SeachScheduleFlightFragment();
		mstatus2.setTopBtnListener(new TravelBaseFragment.TopBtnEvent() {
			@Override
			public void topRightClick() {
			}

			@Override
			public void topLeftClick() {
				finish();

			}
		});
		if (tag) {
			initFragment(mstatus1);
			title_status.setSelected(true);
			title_plan.setSelected(false);
			title_value.setText(getResources().getString(R.string.flight_state));
		} else {
			initFragment(mstatus2);
			title_status.setSelected(false);
			title_plan.setSelected(true);
			title_value.setText(getResources().getString(R.string.flight_plan));
		}

	}

	@Override
	public void onDestroy() {
		// Clears fm only if it still belongs to this activity, so a newer instance that has
		// already replaced fm keeps its manager.
		if (fm == getSupportFragmentManager())
			fm = null;
		super.onDestroy();
	}

	/**
	 * Replaces the fragment and adds the change to the back stack, so Back returns to the previous
	 * fragment.
	 */
	public static void changeFragment(Fragment f) {
		changeFragment(f, false);
	}

	public static void initFragment(Fragment f) {
		changeFragment(f, true);
	}

	/**
	 * With init true there is no back-stack entry, so switching tabs with initUI builds up no
	 * history for Back to replay.
	 */
	private static void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.simple_fragment, f);
		if (!init)
			ft.addToBackStack(null);
		ft.commit();

	}

	// 初始化UI
	private void initUI() {
		// Repeats the setup from onCreate for the current tag value.
		if (tag) {
			initFragment(mstatus1);
			title_status.setSelected(true);
			title_plan.setSelected(false);
			title_value.setText(getResources().getString(R.string.flight_state));
		} else {
			initFragment(mstatus2);
			title_status.setSelected(false);
			title_plan.setSelected(true);
			title_value.setText(getResources().getString(R.string.flight_plan));
		}
	}

}
