/*
 * A terminal with a name and the list of its Floor entries.
 */
package cn.com.ixdato.travel.modules.tradeservice;

import com.syledex.core.android.lang.entity.IntegerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 航站楼
 */
public class Terminal extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String terminalName;

	/**
	 * Starts as an empty list, so getFloors returns non-null until setFloors is given null;
	 * setFloors keeps the list it is given, and getFloors hands out that same list.
	 */
	private List<Floor> floors = new ArrayList<Floor>();

	public String getTerminalName() {
		return terminalName;
	}

	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}

	public List<Floor> getFloors() {
		return floors;
	}

	public void setFloors(List<Floor> floors) {
		this.floors = floors;
	}
}
