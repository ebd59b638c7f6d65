// Stand-in for the Umeng social SDK WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity):
// WeChat starts it with the share result in the intent's extras (as the WeChat SDK writes a response:
// "_wxapi_baseresp_errcode"); on create it hands that result to onResp, as the SDK's handleIntent does.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("_wxapi_baseresp_errcode")) {
			BaseResp resp = new BaseResp() {
			};
			resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
			onResp(resp);
		}
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
	}
}
