/*
 * One entry of the list that JSONAction.parsePOICategoryList returns: a numeric id plus a category
 * and a type, each with a _zn counterpart, set through setters; only the id has a getter.
 */
package com.prirarix.webservice.gis.entity;

/**
 * A POI category and its type, in English and Chinese.
 */
public class POICategory {

	private int id;
	private String category;
	private String category_zn;
	private String type;
	private String type_zn;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategory_zn(String category_zn) {
		this.category_zn = category_zn;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setType_zn(String type_zn) {
		this.type_zn = type_zn;
	}

}
