/*
 * Serializable room search: the hotel, an optional room, and arrival and departure dates as
 * strings.
 */
package cn.com.ixdato.travel.modules.hotel;

import java.io.Serializable;

/**
 * 客房查询条件
 */
public class RoomQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private Hotel hotel;

	private Room room;

	/**
	 * Dates are plain strings, with no check that departure follows arrival.
	 */
	private String arrivalDate;

	private String departureDate;

	public Hotel getHotel() {
		return hotel;
	}

	public void setHotel(Hotel hotel) {
		this.hotel = hotel;
	}

	public Room getRoom() {
		return room;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public void setArrivalDate(String arrivalDate) {
		this.arrivalDate = arrivalDate;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}
}
