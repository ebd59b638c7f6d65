/*
 * Serializable check-in passenger: name, id type, id number and phone number, each stored as
 * given.
 */
package cn.com.ixdato.travel.modules.checkin;

import java.io.Serializable;

/**
 * 值机旅客
 */
public class Passager implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Id type is an int code that reads 0 until set; this class does not define its values.
	 */
	private int idType;

	private String idNumber;

	private String phoneNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
