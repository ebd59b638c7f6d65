/*
 * Holds the check-in state shared between check-in screens in one process-wide instance. The login
 * step stores the passenger, their flight segments and the cancel flag. Later steps can add a
 * cabin, a seat, a boarding URL and the finished flag. clearModel resets the flow before a new
 * check-in starts.
 */
package cn.com.ixdato.travel.modules.checkin;

import java.util.List;

public class CheckinModel {
	/**
	 * Created on the first call to getInstance and then reused, so every caller sees the same
	 * state.
	 */
	private static CheckinModel instance;
	
	private Passager passager;
	private List<TicketFlightSegment> ticketFlightSegments;
	/**
	 * True when the user chose to cancel a check-in rather than make one.
	 */
	private boolean forCancel;
	private FlightCabin cabin;
	private Seat seat;
	private String boardingUrl;
	private boolean checkinFinished;
	
	private CheckinModel() {
		
	}
	
	public static CheckinModel getInstance() {
		if (instance == null) {
			instance = new CheckinModel();
		}
		return instance;
	}

	public Passager getPassager() {
		return passager;
	}

	public void setPassager(Passager passager) {
		this.passager = passager;
	}

	public List<TicketFlightSegment> getTicketFlightSegments() {
		return ticketFlightSegments;
	}

	public void setTicketFlightSegments(List<TicketFlightSegment> ticketFlightSegments) {
		this.ticketFlightSegments = ticketFlightSegments;
	}

	public boolean isForCancel() {
		return forCancel;
	}

	public void setForCancel(boolean forCancel) {
		this.forCancel = forCancel;
	}

	public FlightCabin getCabin() {
		return cabin;
	}

	public void setCabin(FlightCabin cabin) {
		this.cabin = cabin;
	}

	public Seat getSeat() {
		return seat;
	}

	public void setSeat(Seat seat) {
		this.seat = seat;
	}

	public String getBoardingUrl() {
		return boardingUrl;
	}

	public void setBoardingUrl(String boardingUrl) {
		this.boardingUrl = boardingUrl;
	}

	public boolean isCheckinFinished() {
		return checkinFinished;
	}

	public void setCheckinFinished(boolean checkinFinished) {
		this.checkinFinished = checkinFinished;
	}

	/**
	 * boardingUrl is not reset here, so it keeps its last value across runs of the flow.
	 */
	public void clearModel() {
		this.cabin = null;
		this.checkinFinished = false;
		this.forCancel = false;
		this.passager = null;
		this.seat = null;
		this.ticketFlightSegments = null;
	}
	
}
