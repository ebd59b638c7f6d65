/*
 * A titled travel-service entry whose body is reached through contentUrl rather than held inline.
 */
package cn.com.ixdato.travel.modules.tradeservice;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 出行服务信息
 */
public class TradeServiceInfo extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String title;

	/**
	 * Kept as given; no host is added to it here.
	 */
	private String contentUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
