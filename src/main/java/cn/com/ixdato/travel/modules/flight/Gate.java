/*
 * Holds one boarding gate as an IntegerEntity with its own int gateId, a code string and a
 * boardingIndex.
 */
package cn.com.ixdato.travel.modules.flight;

import com.syledex.core.android.lang.entity.IntegerEntity;

//航班登机口
public class Gate extends IntegerEntity {
	private static final long serialVersionUID = -1192023527619980227L;
	/**
	 * Separate from the inherited entity id; both ints start at 0 and code starts as the empty
	 * string.
	 */
	private int gateId;			//登机口整型id
	private String code="";			//登机口值
	private int boardingIndex;	//登机标志
	
	public int getGateId() {
		return gateId;
	}
	
	public void setGateId(int gateId) {
		this.gateId = gateId;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public int getBoardingIndex() {
		return boardingIndex;
	}
	
	public void setBoardingIndex(int boardingIndex) {
		this.boardingIndex = boardingIndex;
	}
	
}
