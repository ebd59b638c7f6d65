/*
 * A plain bean for a member's login, name, phone, gender and mac values, with a string id
 * inherited from StringEntity; Timeline holds one of these as its member.
 */
package cn.com.ixdato.travel.modules.more;

import com.syledex.core.android.lang.entity.StringEntity;

/**
 * 会员
 */
public class Member extends StringEntity {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable by this class as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String username;

	private String password;

	private String name;

	private String tel;

	/**
	 * Stored as a bare int; this class maps no value to a gender.
	 */
	private int gender;

	private String mac;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
