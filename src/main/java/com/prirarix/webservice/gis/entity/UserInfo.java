package com.prirarix.webservice.gis.entity;

/**
 * A GIS user's role and the regions he may see (comma list).
 */
public class UserInfo {

	private int roleID;
	private String regionIDSet;

	public int getRoleID() {
		return roleID;
	}

	public void setRoleID(int roleID) {
		this.roleID = roleID;
	}

	public String getRegionIDSet() {
		return regionIDSet;
	}

	public void setRegionIDSet(String regionIDSet) {
		this.regionIDSet = regionIDSet;
	}

}
