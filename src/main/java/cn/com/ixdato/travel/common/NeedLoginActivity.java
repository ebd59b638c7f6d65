package cn.com.ixdato.travel.common;

import android.content.Intent;

import cn.com.ixdato.travel.modules.more.activity.LoginActivity;

/**
 * Base of the screens that need a logged-in member. Each resume checks the login: a member calls
 * loginSuccessful(), otherwise LoginActivity opens once, started for no result, so the
 * check is made again when the screen comes back; still logged out, the screen closes.
 */
public abstract class NeedLoginActivity extends TravelBaseActivity {

	private boolean loginShown = false;

	public abstract void loginSuccessful();

	@Override
	protected void onResume() {
		super.onResume();
		if (helper.isLogin()) {
			loginSuccessful();
		} else if (!loginShown) {
			loginShown = true;
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			finish();
		}
	}
}
