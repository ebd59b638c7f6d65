/*
 * Holds one airport record as an IntegerEntity with an integer id plus five free-form String
 * fields, each read and written through a plain getter and setter pair.
 */
package cn.com.ixdato.travel.modules.flight;

import com.syledex.core.android.lang.entity.IntegerEntity;

public class Airport extends IntegerEntity {
	private static final long serialVersionUID = -8522647456765333220L;
	private String iata;
	private String nature;
	private String cnName;
	private String alphabet;
	private String pinyin;

	/**
	 * Leaves the id to the IntegerEntity default and all five String fields null, since none of
	 * them has an initializer.
	 */
	public Airport(){
	}
	
	public Airport(
		Integer id
	) {
		super(id);
	}
	
	public String getIata() {
		return iata;
	}
	
	public void setIata(String iata) {
		this.iata = iata;
	}

	public String getNature() {
		return nature;
	}
	
	public void setNature(String nature) {
		this.nature = nature;
	}
	
	public String getCnName() {
		return cnName;
	}
	
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public String getAlphabet() {
		return alphabet;
	}

	public void setAlphabet(String alphabe) {
		this.alphabet = alphabe;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
}
