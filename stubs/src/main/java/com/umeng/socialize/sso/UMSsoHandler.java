// Stand-in for the Umeng social SDK SSO base (com.umeng.socialize.sso.UMSsoHandler). There is no sign-in
// service, so a returning result signs nobody in.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	private final int requestCode;

	UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
