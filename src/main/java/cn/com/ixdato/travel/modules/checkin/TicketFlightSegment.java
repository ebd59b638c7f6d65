/*
 * One flight segment on a ticket, keyed by a string id: booking number, cabin, route, flight,
 * take-off time, seat, ticket number and boarding image address, plus enabled and selected flags.
 */
package cn.com.ixdato.travel.modules.checkin;

import com.syledex.core.android.lang.entity.StringEntity;

/**
 * 客票航段
 */
public class TicketFlightSegment extends StringEntity {

	private static final long serialVersionUID = 1L;

	private String bookingNum;

	private String cabinClass;

	private String destination;

	private String origin;

	/**
	 * Enabled has a setter only, so nothing in this class reads it back; it starts false.
	 */
	private boolean enabled;

	private String flightNum;

	private String takeOffTime;

	/**
	 * Seat as given, null until assigned.
	 */
	private String seat;

	private String ticketNum;

	/**
	 * Selected, like enabled, can only be written here and starts false.
	 */
	private boolean selected;

	/**
	 * Boarding image address, null until the segment has one set.
	 */
	private String boardingImageUrl;

	public String getBookingNum() {
		return bookingNum;
	}

	public void setBookingNum(String bookingNum) {
		this.bookingNum = bookingNum;
	}

	public String getCabinClass() {
		return cabinClass;
	}

	public void setCabinClass(String cabinClass) {
		this.cabinClass = cabinClass;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getFlightNum() {
		return flightNum;
	}

	public void setFlightNum(String flightNum) {
		this.flightNum = flightNum;
	}

	public String getTakeOffTime() {
		return takeOffTime;
	}

	public void setTakeOffTime(String takeOffTime) {
		this.takeOffTime = takeOffTime;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public String getTicketNum() {
		return ticketNum;
	}

	public void setTicketNum(String ticketNum) {
		this.ticketNum = ticketNum;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getBoardingImageUrl() {
		return boardingImageUrl;
	}

	public void setBoardingImageUrl(String boardingImageUrl) {
		this.boardingImageUrl = boardingImageUrl;
	}
}
