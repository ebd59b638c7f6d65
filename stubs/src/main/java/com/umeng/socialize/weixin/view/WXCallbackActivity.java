// Stand-in for the Umeng social SDK WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity):
// a plain Activity with the two WeChat callbacks; no WeChat app answers here, so nothing calls them.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
	}
}
