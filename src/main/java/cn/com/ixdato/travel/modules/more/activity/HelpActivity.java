/*
 * Shows the help layout under a header titled with the help string, with a back button image in
 * the top-left corner.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.os.Bundle;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;

public class HelpActivity extends TravelBaseActivity {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.help_layout);
		showHeaderTitle(R.string.help);
		showTopLeftButton(R.drawable.back_btn_bg);
	}
}
