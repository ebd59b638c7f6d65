/*
 * Shows the check-in protocol page in the shared web-view screen, titled as flight check-in.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import android.os.Bundle;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.WebViewContentActivity;

public class CheckinProtocalActivity extends WebViewContentActivity {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		// Set after super.onCreate, which the base activity needs to run first.
		this.showHeaderTitle(R.string.flight_check_in);
	}
	
}
