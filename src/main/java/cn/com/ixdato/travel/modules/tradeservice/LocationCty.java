/*
 * A location category with a name and an icon address; MapMarker holds one as its category.
 */
package cn.com.ixdato.travel.modules.tradeservice;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 位置分类
 */
public class LocationCty extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Kept as given; no host is added to it here.
	 */
	private String iconUrl;

	public void setName(String name) {
		this.name = name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
