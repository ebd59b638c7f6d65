/*
 * Declares the queries that return airlines and airports as SearchCondition lists, either all rows
 * or those matching a key, and the bulk replacement of both stored lists.
 */
package cn.com.ixdato.travel.modules.flight.service;

import cn.com.ixdato.travel.modules.flight.Airline;
import cn.com.ixdato.travel.modules.flight.Airport;
import cn.com.ixdato.travel.modules.flight.SearchCondition;

import java.util.List;

public interface AirportDbService {
    List<SearchCondition> queryAirlines(String sortKey);

    List<SearchCondition> queryAirports(String sortKey);

    List<SearchCondition> queryAirlines(String key, String sortKey);

    List<SearchCondition> queryAirports(String key, String sortKey);

    void updateAirports(List<Airport> airports);

    void updateAirlines(List<Airline> airlines);
}
