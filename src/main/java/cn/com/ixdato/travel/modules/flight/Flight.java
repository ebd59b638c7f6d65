/*
 * Holds one flight's data as a mutable IntegerEntity: String codes and names, long times, linked
 * Airline and CheckinCounter objects, Gate and FlightSegment lists, and boolean flags. Most String
 * fields start as "", so their getters return "" rather than null until a setter stores null. Each
 * getter returns the field as stored; none is computed from other fields.
 */
package cn.com.ixdato.travel.modules.flight;

import com.syledex.core.android.lang.entity.IntegerEntity;

import java.util.ArrayList;
import java.util.List;

public class Flight extends IntegerEntity {
	private static final long serialVersionUID = 4116760648564816923L;
	/**
	 * Static and not final, so it is one value, starting at 2, shared by every Flight and by any
	 * caller.
	 */
	public static int SCHEDULE_TYPE = 2;
	private String flightNum="";
	private String direction="";
	private String orgin="";
	private String orginCode="";
	private String detinationCode="";
	private String destination="";
	private String irregularStatusCode="";
	private String irregularStatus="";
	private String dayFlay="";
	private String fTime="";
	private String tTime="";
	/**
	 * fDate and tDate are long fields kept apart from the String fTime and tTime, and nothing here
	 * keeps the two forms in step.
	 */
	private long fDate;
	private long tDate;
	/**
	 * Starts null, as does checkinCounter, so callers must check before reading through it.
	 */
	private Airline airline;
	private String aircraftType="";
	private String registration="";
	private String flightNature="";
	private long operateTime;
	private long scheduleTime;
	private long estimateTime;
	private long actualTime;
	private String flightStatus="";
	private boolean next;
	private String flightStatusName="";
	private String terminal="";
	private long checkinTime;
	/**
	 * Starts as an empty ArrayList; getGates returns this same list, so adding to the returned
	 * list changes the entity, and setGates swaps in the caller's list itself.
	 */
	private List<Gate> gates = new ArrayList<Gate>();
	/**
	 * Unlike the other String fields it has no empty-string initializer, so getLugguage returns
	 * null until set.
	 */
	private String lugguage;
	private CheckinCounter checkinCounter;
	private List<FlightSegment> flightSegments = new ArrayList<FlightSegment>();
	/**
	 * The getter is isShowingBtn and the setter setShowingBtn; like complete, first and next it
	 * starts false.
	 */
	private boolean isShowingBtn =false;
	private boolean complete;
	private boolean first=  false;
	
	public Flight() {
		super();
	}
	
	public String getFlightNum() {
		return flightNum;
	}
	
	public void setFlightNum(String flightNum) {
		this.flightNum = flightNum;
	}
	
	public String getDirection() {
		return direction;
	}
	
	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	public String getOrgin() {
		return orgin;
	}
	
	public void setOrgin(String orgin) {
		this.orgin = orgin;
	}
	
	public String getOrginCode() {
		return orginCode;
	}
	
	public void setOrginCode(String orginCode) {
		this.orginCode = orginCode;
	}
	
	public String getDetinationCode() {
		return detinationCode;
	}
	
	public void setDetinationCode(String detinationCode) {
		this.detinationCode = detinationCode;
	}
	
	public String getDestination() {
		return destination;
	}
	
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	public String getIrregularStatusCode() {
		return irregularStatusCode;
	}
	
	public void setIrregularStatusCode(String irregularStatusCode) {
		this.irregularStatusCode = irregularStatusCode;
	}
	
	public String getIrregularStatus() {
		return irregularStatus;
	}
	
	public void setIrregularStatus(String irregularStatus) {
		this.irregularStatus = irregularStatus;
	}
	
	public String getDayFlay() {
		return dayFlay;
	}
	
	public void setDayFlay(String dayFlay) {
		this.dayFlay = dayFlay;
	}
	
	public String getfTime() {
		return fTime;
	}
	
	public void setfTime(String fTime) {
		this.fTime = fTime;
	}
	
	public String gettTime() {
		return tTime;
	}
	
	public void settTime(String tTime) {
		this.tTime = tTime;
	}

	public long getfDate() {
		return fDate;
	}

	public void setfDate(long fDate) {
		this.fDate = fDate;
	}

	public long gettDate() {
		return tDate;
	}

	public void settDate(long tDate) {
		this.tDate = tDate;
	}

	public Airline getAirline() {
		return airline;
	}
	
	public void setAirline(Airline airline) {
		this.airline = airline;
	}

	public String getAircraftType() {
		return aircraftType;
	}
	
	public void setAircraftType(String aircraftType) {
		this.aircraftType = aircraftType;
	}
	
	public String getRegistration() {
		return registration;
	}
	
	public void setRegistration(String registration) {
		this.registration = registration;
	}
	
	public String getFlightNature() {
		return flightNature;
	}
	
	public void setFlightNature(String flightNature) {
		this.flightNature = flightNature;
	}
	
	public long getOperateTime() {
		return operateTime;
	}
	
	public void setOperateTime(long operateTime) {
		this.operateTime = operateTime;
	}
	
	public long getScheduleTime() {
		return scheduleTime;
	}
	
	public void setScheduleTime(long scheduleTime) {
		this.scheduleTime = scheduleTime;
	}
	
	public long getEstimateTime() {
		return estimateTime;
	}
	
	public void setEstimateTime(long estimateTime) {
		this.estimateTime = estimateTime;
	}

	public long getActualTime() {
		return actualTime;
	}

	public void setActualTime(long actualTime) {
		this.actualTime = actualTime;
	}

	public String getFlightStatus() {
		return flightStatus;
	}

	public void setFlightStatus(String flightStatus) {
		this.flightStatus = flightStatus;
	}

	public boolean isNext() {
		return next;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	public String getFlightStatusName() {
		return flightStatusName;
	}

	public void setFlightStatusName(String flightStatusName) {
		this.flightStatusName = flightStatusName;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	
	public long getCheckinTime() {
		return checkinTime;
	}

	public void setCheckinTime(long checkinTime) {
		this.checkinTime = checkinTime;
	}

	public List<Gate> getGates() {
		return gates;
	}

	public void setGates(List<Gate> gates) {
		this.gates = gates;
	}

	public String getLugguage() {
		return lugguage;
	}

	public void setLugguage(String lugguage) {
		this.lugguage = lugguage;
	}
	
	public CheckinCounter getCheckinCounter() {
		return checkinCounter;
	}

	public void setCheckinCounter(CheckinCounter checkinCounter) {
		this.checkinCounter = checkinCounter;
	}
	/**
	 * Returns the live list rather than a copy, so changes made through it are seen by
	 * addFlightSegment and by every other holder of the list.
	 */
	public List<FlightSegment> getFlightSegments() {
		return flightSegments;
	}

	/**
	 * Stores the given reference as is; later addFlightSegment calls append into that list, so
	 * passing null makes them throw NullPointerException and passing an unmodifiable list makes
	 * them throw UnsupportedOperationException.
	 */
	public void setFlightSegments(List<FlightSegment> flightSegments) {
		this.flightSegments = flightSegments;
	}
	
	/**
	 * Appends to the end of the current list, keeping insertion order; the default ArrayList
	 * accepts duplicates and null elements.
	 */
	public void addFlightSegment(FlightSegment flightSegment){
		this.flightSegments.add(flightSegment);
	}
	
	public boolean isShowingBtn() {
		return isShowingBtn;
	}

	public void setShowingBtn(boolean isShowingBtn) {
		this.isShowingBtn = isShowingBtn;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	
}
