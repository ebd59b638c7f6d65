// Stand-in for the Umeng social SDK platform names (com.umeng.socialize.bean.SHARE_MEDIA).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE, SMS, RENREN, DOUBAN, QQ, QZONE, GOOGLEPLUS, EMAIL
}
