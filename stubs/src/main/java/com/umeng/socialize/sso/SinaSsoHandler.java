// Stand-in for the Umeng social SDK Sina Weibo SSO handler (com.umeng.socialize.sso.SinaSsoHandler).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5650);
	}
}
