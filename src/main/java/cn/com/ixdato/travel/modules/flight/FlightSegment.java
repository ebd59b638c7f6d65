/*
 * Holds one leg of a flight as an IntegerEntity: orgin and destination strings plus scheduled,
 * estimated and actual departure and arrival times, each a long with a plain getter and setter. It
 * declares no constructor, so the implicit one calls IntegerEntity's no-argument constructor and
 * leaves the id to that default.
 */
package cn.com.ixdato.travel.modules.flight;

import com.syledex.core.android.lang.entity.IntegerEntity;

public class FlightSegment extends IntegerEntity {
	private static final long serialVersionUID = -9131972416880502771L;

	/**
	 * Both strings start as "" so their getters never return null unless a setter stores null.
	 */
	private String orgin = "";
	private String destination = "";
	/**
	 * The six times start at 0 and are independent; nothing here orders them, so an arrival may be
	 * stored earlier than its departure.
	 */
	private long scheduleDepartureTime;
	private long scheduleArrivalTime;
	private long estimateDepartureTime;
	private long estimateArrivalTime;
	private long actualDepartureTime;
	private long actualArrivalTime;
	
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
	
	public long getScheduleDepartureTime() {
		return scheduleDepartureTime;
	}

	public void setScheduleDepartureTime(long scheduleDepartureTime) {
		this.scheduleDepartureTime = scheduleDepartureTime;
	}

	public long getScheduleArrivalTime() {
		return scheduleArrivalTime;
	}

	public void setScheduleArrivalTime(long scheduleArrivalTime) {
		this.scheduleArrivalTime = scheduleArrivalTime;
	}

	public long getEstimateDepartureTime() {
		return estimateDepartureTime;
	}

	public void setEstimateDepartureTime(long estimateDepartureTime) {
		this.estimateDepartureTime = estimateDepartureTime;
	}

	public long getEstimateArrivalTime() {
		return estimateArrivalTime;
	}

	public void setEstimateArrivalTime(long estimateArrivalTime) {
		this.estimateArrivalTime = estimateArrivalTime;
	}

	public long getActualDepartureTime() {
		return actualDepartureTime;
	}

	public void setActualDepartureTime(long actualDepartureTime) {
		this.actualDepartureTime = actualDepartureTime;
	}

	public long getActualArrivalTime() {
		return actualArrivalTime;
	}

	public void setActualArrivalTime(long actualArrivalTime) {
		this.actualArrivalTime = actualArrivalTime;
	}
	
}
