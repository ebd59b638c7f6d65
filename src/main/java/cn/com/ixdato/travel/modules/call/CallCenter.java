/*
 * Call-center entry with an integer id from IntegerEntity, holding a telephone number and a url as
 * plain strings, both null until set.
 */
package cn.com.ixdato.travel.modules.call;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 呼叫中心
 */
public class CallCenter extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String telephone;

	private String url;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
