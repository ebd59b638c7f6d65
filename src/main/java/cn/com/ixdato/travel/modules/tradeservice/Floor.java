/*
 * A named floor with the address of its map; Terminal keeps a list of these.
 */
package cn.com.ixdato.travel.modules.tradeservice;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 楼层
 */
public class Floor extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Kept as given; no host is added to it here.
	 */
	private String mapUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}
}
