/*
 * One entry of the list that JSONAction.parseFloorUpdateList returns: the floor, building and
 * region ids and the timestamp of that floor's last map update, all set through setters.
 */
package com.prirarix.webservice.gis.entity;

/**
 * When a floor's map data was last updated.
 */
public class BuildingUpdate {

	private int floorid;
	private int buildingid;
	private int regionid;
	private java.sql.Timestamp updatetime;

	public void setFloorid(int floorid) {
		this.floorid = floorid;
	}

	public int getBuildingid() {
		return buildingid;
	}

	public void setBuildingid(int buildingid) {
		this.buildingid = buildingid;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public void setUpdatetime(java.sql.Timestamp updatetime) {
		this.updatetime = updatetime;
	}

}
