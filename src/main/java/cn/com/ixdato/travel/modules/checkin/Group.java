/*
 * Serializable group of seats in a cabin row, or an aisle when the flag is set, with a code that
 * can be set but not read back here.
 */
package cn.com.ixdato.travel.modules.checkin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组座位（或过道）
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean aisle;

	private String code;

	public boolean isAisle() {
		return aisle;
	}

	public void setAisle(boolean aisle) {
		this.aisle = aisle;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Starts as an empty list, so addSeat never meets null; getSeats returns this same list, so
	 * changes made through it show here.
	 */
	private List<Seat> seats = new ArrayList<Seat>();

	public void addSeat(Seat seat) {
		seats.add(seat);
	}

	public List<Seat> getSeats() {
		return seats;
	}
}
