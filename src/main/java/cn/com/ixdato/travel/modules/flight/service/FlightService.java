/*
 * Declares flight operations: paged schedule search and detail by index, flight lookup and detail
 * by query parameters, following, unfollowing and listing followed flights, and device
 * registration.
 */
package cn.com.ixdato.travel.modules.flight.service;

import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;

import com.syledex.core.android.lang.entity.DataSet;

import java.util.List;

public interface FlightService {
    DataSet<Flight> queryFlightSchedule(FlightQueryParam flightQueryParam);

    Flight getFlightScheduleDetail(int scheduleIndex);

    List<Flight> queryFlight(FlightQueryParam flightQueryParam);

    Flight getFlightDetail(FlightQueryParam flightQueryParam);

    void followFlight(FlightQueryParam flightQueryParam);

    void unfollowFlight(FlightQueryParam flightQueryParam);

    List<Flight> queryFollowedFlights();

    void registerDevice();
}
