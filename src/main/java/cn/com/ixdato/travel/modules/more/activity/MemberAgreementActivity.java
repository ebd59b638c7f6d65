/*
 * Shows the member agreement in the inherited web-view screen, setting only the header title on
 * top.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.os.Bundle;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.WebViewContentActivity;

public class MemberAgreementActivity extends WebViewContentActivity {

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		showHeaderTitle(R.string.member_agreement);
	}
}
