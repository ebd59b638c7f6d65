package cn.com.ixdato.travel_second_phase.fragment_activity;

import android.content.Intent;
import android.os.Bundle;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.activity.CheckinFragment;
import cn.com.ixdato.travel.modules.checkin.activity.CheckinProtocalActivity;
import cn.com.ixdato.travel.modules.checkin.activity.SafetyPrptocalActivity;
import cn.com.ixdato.travel.modules.checkin.activity.TicketFlightSegmentsActivity;

/**
 * Hosts CheckinFragment in R.id.simple_fragment and turns its events into the launches of the
 * flight segment, safety protocol and agreement screens.
 */
public class ActivityCheakIn extends TravelBaseActivity {

	CheckinFragment mstatus1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight);
		mstatus1 = new CheckinFragment();
		mstatus1.setListener(checkinEventListener);
		mstatus1.setTopBtnListener(new TravelBaseFragment.TopBtnEvent() {
			@Override
			public void topRightClick() {
			}

			@Override
			public void topLeftClick() {
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.simple_fragment, mstatus1).commit();
	}

	@Override
	public void onBackPressed() {
		// The fragment steps its web view back first; only then does Back leave.
		if (mstatus1.onBackPressed()) {
			super.onBackPressed();
		}
	}

	private CheckinFragment.CheckinEventListener checkinEventListener = new CheckinFragment.CheckinEventListener() {

		@Override
		public void showFlightSegments() {
			// Cancelling goes to the flight segment list, otherwise the safety protocol comes first.
			if (CheckinModel.getInstance().isForCancel()) {
				startActivity(new Intent(ActivityCheakIn.this,
						TicketFlightSegmentsActivity.class));
			} else {
				startActivity(new Intent(ActivityCheakIn.this,
						SafetyPrptocalActivity.class));
			}
		}

		@Override
		public void showCheckinProtocal(String url) {
			Intent intent = new Intent(ActivityCheakIn.this,
					CheckinProtocalActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	};
}
