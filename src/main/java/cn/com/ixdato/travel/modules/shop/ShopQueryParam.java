/*
 * Adds shop filters to the shared query parameters: a city id with a getter only, plus category,
 * terminal and floor ids. Those three are boxed so they can be left null.
 */
package cn.com.ixdato.travel.modules.shop;

import cn.com.ixdato.travel.model.QueryParam;

public class ShopQueryParam extends QueryParam{

	private int cityId;
	private Integer categoryId; // shop type
	private Integer terminalId;
	private Integer floorId;
	
	public int getCityId() {
		return cityId;
	}
	
	public Integer getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public Integer getTerminalId() {
		return terminalId;
	}
	public void setTerminalId(Integer terminalId) {
		this.terminalId = terminalId;
	}
	public Integer getFloorId() {
		return floorId;
	}
	public void setFloorId(Integer floorId) {
		this.floorId = floorId;
	}
	
}
