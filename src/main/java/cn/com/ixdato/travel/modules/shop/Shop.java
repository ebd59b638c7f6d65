/*
 * Holds one shop as a bean with an integer id from IntegerEntity: name, address, phone, two image
 * addresses, a floor, a terminal and a summary, all stored as strings.
 */
package cn.com.ixdato.travel.modules.shop;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 商铺
 */
public class Shop extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	private String address;

	private String telephone;

	/**
	 * Thumbnail and imgUrl are separate strings; nothing here derives one from the other or adds a
	 * host to either.
	 */
	private String thumbnail;

	private String imgUrl;

	/**
	 * Floor and terminal are plain text here, not the Floor and Terminal entities of the
	 * tradeservice package.
	 */
	private String floor;

	private String terminal;

	private String summary;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
