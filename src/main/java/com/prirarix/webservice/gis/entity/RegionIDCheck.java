package com.prirarix.webservice.gis.entity;

/**
 * The region a floor, building, POI or region name belongs to.
 */
public class RegionIDCheck {

	private String regionid;

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}

}
