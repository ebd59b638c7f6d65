/*
 * Flight search conditions extending QueryParam: direction, city, carrier, flight code, route,
 * schedule date, time window, terminal, nature, status, flight id, a next flag and a date range.
 * Each value is stored as set; the class does no checking or defaulting.
 */
package cn.com.ixdato.travel.modules.flight;

import cn.com.ixdato.travel.model.QueryParam;

/**
 * 航班查询条件
 */
public class FlightQueryParam extends QueryParam {


	private String direction;

	private String cityId;

	/**
	 * sortType has a getter but no setter here, so through these accessors it reads 0.
	 */
	private int sortType;

	private String carrier;

	private String flightCode;

	/**
	 * Spelled orgin in the field and in both accessors.
	 */
	private String orgin;

	private String destination;

	private String scheduleDate;

	/**
	 * Start and end times are free text; nothing here checks that start comes before end.
	 */
	private String startTime;

	private String endTime;

	private String terminal;

	private String flightNature;

	/**
	 * statusId, flightId and next are primitives, so when unset they read 0 and false rather than
	 * null.
	 */
	private int statusId;

	private boolean next;

	private int flightId;

	/**
	 * startDate and endDate have getters but no setters here, so through these accessors they stay
	 * null.
	 */
	private String startDate;

	private String endDate;

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public int getSortType() {
		return sortType;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getFlightCode() {
		return flightCode;
	}

	public void setFlightCode(String flightCode) {
		this.flightCode = flightCode;
	}

	public String getOrgin() {
		return orgin;
	}

	public void setOrgin(String orgin) {
		this.orgin = orgin;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(String scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getFlightNature() {
		return flightNature;
	}

	public void setFlightNature(String flightNature) {
		this.flightNature = flightNature;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public boolean isNext() {
		return next;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	public int getFlightId() {
		return flightId;
	}

	public void setFlightId(int flightId) {
		this.flightId = flightId;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
