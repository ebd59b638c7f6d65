/*
 * Hotel booking entity with an integer id: the hotel and room, arrival and departure dates, an
 * arrival time window, order status and number, liver and contact, room counts, total price, and
 * edit and delete flags.
 */
package cn.com.ixdato.travel.modules.hotel;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 酒店预订
 */
public class HotelReservation extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private Hotel hotel;

	private Room room;

	/**
	 * Dates are strings here, while Hotel keeps its stay as Calendars; this class does not convert
	 * between them.
	 */
	private String arriveDate;

	private String departureDate;

	/**
	 * firstArriveTime has a setter only; lastArriveTime is the one that can be read back.
	 */
	private String firstArriveTime;

	private String lastArriveTime;

	/**
	 * Order status is text and can only be written in this class.
	 */
	private String orderStatus;

	private String reservationNum;

	private String liver;

	private String contacter;

	private String contacterTel;

	/**
	 * roomNum and orginRoomNum are separate ints, both 0 until set; nothing here keeps them equal
	 * or compares them.
	 */
	private int roomNum;

	/**
	 * Total price is a string, so no arithmetic is done on it here.
	 */
	private String totalPrice;

	/**
	 * editable and deletable have setters only, so nothing in this class reads them.
	 */
	private boolean editable;

	private boolean deletable;

	private int orginRoomNum;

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

	public String getArriveDate() {
		return arriveDate;
	}

	public void setArriveDate(String arriveDate) {
		this.arriveDate = arriveDate;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public void setDepartureDate(String departureDate) {
		this.departureDate = departureDate;
	}

	public void setFirstArriveTime(String firstArriveTime) {
		this.firstArriveTime = firstArriveTime;
	}

	public String getLastArriveTime() {
		return lastArriveTime;
	}

	public void setLastArriveTime(String lastArriveTime) {
		this.lastArriveTime = lastArriveTime;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getReservationNum() {
		return reservationNum;
	}

	public void setReservationNum(String reservationNum) {
		this.reservationNum = reservationNum;
	}

	public String getLiver() {
		return liver;
	}

	public void setLiver(String liver) {
		this.liver = liver;
	}

	public String getContacter() {
		return contacter;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	public String getContacterTel() {
		return contacterTel;
	}

	public void setContacterTel(String contacterTel) {
		this.contacterTel = contacterTel;
	}

	public int getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(int roomNum) {
		this.roomNum = roomNum;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public int getOrginRoomNum() {
		return orginRoomNum;
	}

	public void setOrginRoomNum(int orginRoomNum) {
		this.orginRoomNum = orginRoomNum;
	}
}
