/*
 * Each onCreate builds a new CallCenterFragment, wires its top buttons and puts it into the layout
 * with a replace.
 */
package cn.com.ixdato.travel.modules.call;

import android.os.Bundle;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.call.activity.CallCenterFragment;

/**
 * Hosts CallCenterFragment in R.id.simple_fragment; its back button closes the activity.
 */
public class CallActivity extends TravelBaseActivity {

	CallCenterFragment mstatus1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight);
		mstatus1 = new CallCenterFragment();
		// The listener is given before the transaction is committed, so the fragment already has
		// it when it starts; the right button does nothing.
		mstatus1.setTopBtnListener(new TravelBaseFragment.TopBtnEvent() {
			@Override
			public void topRightClick() {
			}

			@Override
			public void topLeftClick() {
				finish();
			}
		});
		// Replace clears whatever fragment already sits in simple_fragment before adding this one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.simple_fragment, mstatus1).commit();
	}
}
