/*
 * Airline entity with an integer id: logo address, Chinese and English names and abbreviations,
 * IATA code, nature, alphabet and pinyin.
 */
package cn.com.ixdato.travel.modules.flight;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 航空公司
 */
public class Airline extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String airlinesLogoUrl;

	private String cnName;

	/**
	 * English name and abbreviation have setters only, so they cannot be read back through this
	 * class.
	 */
	private String enName;

	private String cnAbbr;

	private String enAbbr;

	private String iata;

	/**
	 * Nature, alphabet and pinyin have getters but no setters here, so they stay null unless
	 * filled without these accessors.
	 */
	private String nature;

	private String alphabet;

	private String pinyin;

	public String getAirlinesLogoUrl() {
		return airlinesLogoUrl;
	}

	public void setAirlinesLogoUrl(String airlinesLogoUrl) {
		this.airlinesLogoUrl = airlinesLogoUrl;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getCnAbbr() {
		return cnAbbr;
	}

	public void setCnAbbr(String cnAbbr) {
		this.cnAbbr = cnAbbr;
	}

	public void setEnAbbr(String enAbbr) {
		this.enAbbr = enAbbr;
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

	public String getAlphabet() {
		return alphabet;
	}

	public String getPinyin() {
		return pinyin;
	}
}
