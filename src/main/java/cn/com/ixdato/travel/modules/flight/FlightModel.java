/*
 * Keeps one process-wide holder, created eagerly when the class loads, for the current airport and
 * airline choices, a FlightQueryParam and a direction string; every caller of getInstance reads
 * and writes the same fields.
 */
package cn.com.ixdato.travel.modules.flight;

public class FlightModel {
	private static FlightModel instance = new FlightModel();

	private FlightModel() {

	}

	public static FlightModel getInstance() {
		return instance;
	}

	/**
	 * All four fields start null, so a getter returns null until its setter has run.
	 */
	private SearchCondition airport;
	private SearchCondition airline;
	private FlightQueryParam  flightQueryParam;
	private String  direction;
	

	public SearchCondition getAirline() {
		return airline;
	}

	public void setAirline(SearchCondition airline) {
		this.airline = airline;
	}
	
	public SearchCondition getAirport() {
		return airport;
	}

	public void setAirport(SearchCondition airport) {
		this.airport = airport;
	}

	public FlightQueryParam getFlightQueryParam() {
		return flightQueryParam;
	}

	public void setFlightQueryParam(FlightQueryParam flightQueryParam) {
		this.flightQueryParam = flightQueryParam;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
	
	
}
