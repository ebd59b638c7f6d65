// Stand-in for the Umeng social SDK WeChat handler (com.umeng.socialize.weixin.controller.UMWXHandler).
// WeChat is reached through the system share sheet, so there is nothing to register.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
