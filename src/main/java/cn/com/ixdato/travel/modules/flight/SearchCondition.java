/*
 * Holds a named search choice as an IntegerEntity, with conditionFromCity building one from a
 * City.
 */
package cn.com.ixdato.travel.modules.flight;

import cn.com.ixdato.travel.model.City;

import com.syledex.core.android.lang.entity.IntegerEntity;

public class SearchCondition extends IntegerEntity {
	private static final long serialVersionUID = 4886372739617142214L;
	private String cnName;
	private String sortKey;
	// 用于网络查询传递参数
	private String abbr = "";

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}
	
	/**
	 * Copies the city's id, its airport code into abbr and its name into cnName; a null city gives
	 * an empty condition with abbr "" and null cnName and sortKey, and sortKey is never set here.
	 */
	public static SearchCondition conditionFromCity(City city) {
		SearchCondition condition = new SearchCondition();
		if( city != null ) {
			condition.setId(city.getId());
			condition.setAbbr(city.getAirportCode());
			condition.setCnName(city.getName());
		}
		
		return condition;
	}
}
