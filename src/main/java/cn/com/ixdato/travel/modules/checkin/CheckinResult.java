/*
 * Check-in record entity with an integer id: passenger name, phone and id number, the flight,
 * route and take-off time, seat and cabin, ticket number and the address of a boarding image. It
 * only stores and returns values; no field is checked or derived here.
 */
package cn.com.ixdato.travel.modules.checkin;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 值机记录
 */
public class CheckinResult extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	private String origin;

	private String destination;

	/**
	 * Take-off time is kept as text, unlike creatTime, which is a long.
	 */
	private String takeOffTime;

	/**
	 * Status is a bare int that reads 0 until set; its meaning is left to the code that reads it.
	 */
	private int status;

	/**
	 * Spelled creatTime in the field, getter and setter alike; a long that reads 0 until set.
	 */
	private long creatTime;

	private String flightNum;

	private String idNum;

	private String phone;

	private String seat;

	private String cabinClass;

	/**
	 * Address of the boarding image, stored exactly as given.
	 */
	private String boardingImageUrl;

	private String ticketNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getTakeOffTime() {
		return takeOffTime;
	}

	public void setTakeOffTime(String takeOffTime) {
		this.takeOffTime = takeOffTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}

	public String getFlightNum() {
		return flightNum;
	}

	public void setFlightNum(String flightNum) {
		this.flightNum = flightNum;
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public String getCabinClass() {
		return cabinClass;
	}

	public void setCabinClass(String cabinClass) {
		this.cabinClass = cabinClass;
	}

	public String getBoardingImageUrl() {
		return boardingImageUrl;
	}

	public void setBoardingImageUrl(String boardingImageUrl) {
		this.boardingImageUrl = boardingImageUrl;
	}

	public String getTicketNum() {
		return ticketNum;
	}

	public void setTicketNum(String ticketNum) {
		this.ticketNum = ticketNum;
	}
}
