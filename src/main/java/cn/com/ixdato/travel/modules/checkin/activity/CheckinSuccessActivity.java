/*
 * Shows the screen that confirms a check-in was cancelled, with the check-in title and a back
 * button. Pressing back marks the shared check-in model as finished before the base class handles
 * the click.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import android.os.Bundle;
import android.view.View;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;

public class CheckinSuccessActivity extends TravelBaseActivity {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.cancel_checkin_success_layout);
		showHeaderTitle(R.string.flight_check_in);
		showTopLeftButton(R.drawable.back_btn_bg);
	}
	
	@Override
	public void onTopLeftClick(View view) {
		CheckinModel.getInstance().setCheckinFinished(true);
		super.onTopLeftClick(view);
	}
	
}
