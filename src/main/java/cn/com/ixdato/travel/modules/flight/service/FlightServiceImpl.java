/*
 * Implements the flight service on top of the shared travel base service. Each public method turns
 * a FlightQueryParam, or data from helper, into a flat string map of request parameters. It hands
 * that map and one endpoint path to the inherited query, getDetailWithoutCache or sendPostRequest
 * helper. Two inner handlers turn each JSON entry of a response into a Flight. The live-flight
 * handler fills status, times, gates, carousels, check-in counter, airline and segments, and
 * serves the flight query, flight detail and followed-flight calls. The schedule handler fills
 * only route, frequency, time and airline fields, and its paging is copied into the schedule
 * DataSet.
 */
package cn.com.ixdato.travel.modules.flight.service;

import cn.com.ixdato.travel.modules.flight.Airline;
import cn.com.ixdato.travel.modules.flight.CheckinCounter;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.flight.FlightSegment;
import cn.com.ixdato.travel.modules.flight.Gate;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.JsonResponseHandler;
import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;
import com.syledex.core.android.rpc.v2.RpcBaseServiceImpl;
import com.syledex.core.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：航班Service接口实现类
 */
public class FlightServiceImpl extends TravelBaseService implements FlightService {

	/**
	 * Direction, cityId, sort order and next go into every request. Each text filter is added only
	 * when it is non-empty, so an unset field leaves its key out instead of sending an empty
	 * value. Note that scheduleDate, startTime and endTime have no "param." prefix. The
	 * live-flight handler parses the results, and query receives the cache-first strategy and the
	 * value 10.
	 */
	@Override
	public List<Flight> queryFlight(FlightQueryParam queryParam) {
		Map<String, String> param = new HashMap<String, String>();

		param.put("param.direction", queryParam.getDirection());
		param.put("cityId", String.valueOf(queryParam.getCityId()));
		param.put("param.orderBy", String.valueOf(queryParam.getSortType()));

		String carrier = queryParam.getCarrier();
		if (StringUtils.isNotEmpty(carrier)) {
			param.put("param.carrier", carrier);
		}

		String flightCode = queryParam.getFlightCode();
		if (StringUtils.isNotEmpty(flightCode)) {
			param.put("param.flightCode", flightCode);
		}

		String orgin = queryParam.getOrgin();
		if (StringUtils.isNotEmpty(orgin)) {
			param.put("param.origin", orgin);
		}

		String destination = queryParam.getDestination();
		if (StringUtils.isNotEmpty(destination)) {
			param.put("param.destination", destination);
		}

		String scheduleDate = queryParam.getScheduleDate();
		if (StringUtils.isNotEmpty(scheduleDate)) {
			param.put("scheduleDate", scheduleDate);
		}

		String startTime = queryParam.getStartTime();
		if (StringUtils.isNotEmpty(startTime)) {
			param.put("startTime", startTime);
		}

		String endTime = queryParam.getEndTime();
		if (StringUtils.isNotEmpty(endTime)) {
			param.put("endTime", endTime);
		}

		String terminal = queryParam.getTerminal();
		if (StringUtils.isNotEmpty(terminal)) {
			param.put("param.terminal", terminal);
		}

		String nature = queryParam.getFlightNature();
		if (StringUtils.isNotEmpty(nature)) {
			param.put("param.flightNature", nature);
		}

		// A status id of 0 means no filter and leaves param.statusId out. Any other value,
		// negative included, is sent as text.
		int statusId = queryParam.getStatusId();
		if (statusId != 0) {
			param.put("param.statusId", String.valueOf(statusId));
		}

		// next is always sent, as "true" or "false", even when no other filter is set.
		param.put("next", String.valueOf(queryParam.isNext()));

		FlightJsonResponseHandler handler = new FlightJsonResponseHandler();
		return query("/api/active-flight/query.shtml", param, handler,
				RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_FIRST, 10);
	}

	/**
	 * Looks up one flight by its id and next flag through getDetailWithoutCache, so no cache
	 * strategy is passed here. The live-flight parser builds the result.
	 */
	@Override
	public Flight getFlightDetail(FlightQueryParam queryParam) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(queryParam.getFlightId()));
		param.put("next", String.valueOf(queryParam.isNext()));

		FlightJsonResponseHandler handler = new FlightJsonResponseHandler();
		return getDetailWithoutCache("/api/active-flight/get-status.shtml",
				param, handler);
	}

	/**
	 * Builds filters for the schedule endpoint: carrier, flight code, start and end date,
	 * destination and origin. Each one is sent only when non-empty, along with the paging
	 * parameters from queryParam.getPaging().
	 */
	@Override
	public DataSet<Flight> queryFlightSchedule(FlightQueryParam queryParam) {
		DataSet<Flight> dataSet = null;
		Map<String, String> param = new HashMap<String, String>();
		if (queryParam != null) {
			String carrier = queryParam.getCarrier();
			if (StringUtils.isNotEmpty(carrier)) {
				param.put("param.carrier", carrier);
			}

			String flightCode = queryParam.getFlightCode();
			if (StringUtils.isNotEmpty(flightCode)) {
				param.put("param.flightCode", flightCode);
			}

			// The keys are spelled param.startData and param.endData. Changing that spelling
			// changes what is sent.
			String startData = queryParam.getStartDate();
			if (StringUtils.isNotEmpty(startData)) {
				param.put("param.startData", startData);
			}

			String endData = queryParam.getEndDate();
			if (StringUtils.isNotEmpty(endData)) {
				param.put("param.endData", endData);
			}

			if (StringUtils.isNotEmpty(queryParam.getDestination())) {
				param.put("param.destination", queryParam.getDestination());
			}

			if (StringUtils.isNotEmpty(queryParam.getOrgin())) {
				param.put("param.origin", queryParam.getOrgin());
			}
		}
		appendPagingParam(param, queryParam.getPaging());

		// The handler is kept in a local so that the paging passed to setPaging comes from the
		// same instance that query used.
		FlightScheduleResponseHandler handler = new FlightScheduleResponseHandler();
		List<Flight> flights = query("/api/flight-schedule/query.shtml", param,
				handler);
		// A null list from query yields a null DataSet, not an empty one, so callers must check
		// for null. An empty list still gives a DataSet with empty data.
		if (flights != null) {
			dataSet = new DataSet<Flight>();
			dataSet.setPaging(handler.getPaging());
			dataSet.setData(flights);
		}

		return dataSet;
	}

	@Override
	public Flight getFlightScheduleDetail(int id) {
		return null;
	}

	/**
	 * Maps one live-flight JSON entry to a Flight. Each key is copied only when validateNode
	 * accepts it, so any key it rejects leaves that Flight field unset.
	 */
	private class FlightJsonResponseHandler extends
			IntegerEntityJsonResponseHandler<Flight> {

		@Override
		protected Flight parse(JSONObject jsonObj) throws Exception {

			Flight flight = new Flight();
			String jsonString = jsonObj.toString();
			// Logs every raw entry at debug level under the tag test before any field is read.
			LogUtils.d("test", "jsonString:" + jsonString);

			if (validateNode(jsonObj, "direction")) {
				flight.setDirection(jsonObj.getString("direction"));
			}

			if (validateNode(jsonObj, "aircraft_type")) {
				flight.setAircraftType(jsonObj.getString("aircraft_type"));
			}

			if (validateNode(jsonObj, "registration")) {
				flight.setRegistration(jsonObj.getString("registration"));
			}

			if (validateNode(jsonObj, "flight_nature")) {
				flight.setFlightNature(jsonObj.getString("flight_nature"));
			}

			// operation_date, schedule_time, estimate_time and actual_time are read with getLong,
			// so a non-numeric value makes it throw and parse fails for that entry.
			if (validateNode(jsonObj, "operation_date")) {
				flight.setOperateTime(jsonObj.getLong("operation_date"));
			}

			if (validateNode(jsonObj, "schedule_time")) {
				flight.setScheduleTime(jsonObj.getLong("schedule_time"));
			}

			if (validateNode(jsonObj, "estimate_time")) {
				flight.setEstimateTime(jsonObj.getLong("estimate_time"));
			}
			
			if (validateNode(jsonObj, "flight_completed")) {
				flight.setComplete(jsonObj.getBoolean("flight_completed"));
			}

			if (validateNode(jsonObj, "actual_time")) {
				flight.setActualTime(jsonObj.getLong("actual_time"));
			}

			// follow_type is reduced to a boolean. next is true only when it equals
			// Flight.SCHEDULE_TYPE, and every other value gives false; without the key, next is
			// not set here.
			if (validateNode(jsonObj, "follow_type")) {
				int type=jsonObj.getInt("follow_type");
				if(type==Flight.SCHEDULE_TYPE){
					flight.setNext(true);
				}else{
					flight.setNext(false);
				}
			}
			if (validateNode(jsonObj, "flight_status")) {
				flight.setFlightStatusName(jsonObj.getString("flight_status"));
			}

			if (validateNode(jsonObj, "flight_status_code")) {
				flight.setFlightStatus(jsonObj.getString("flight_status_code"));
			}
			
			if (validateNode(jsonObj, "terminal")) {
				flight.setTerminal(jsonObj.getString("terminal"));
			}
			
			if (validateNode(jsonObj, "checkin_time")) {
				flight.setCheckinTime(jsonObj.getLong("checkin_time"));
			}
			if (validateNode(jsonObj, "origin")) {
				flight.setOrgin(jsonObj.getString("origin"));
			}
			
			if (validateNode(jsonObj, "origin_code")) {
				flight.setOrginCode(jsonObj.getString("origin_code"));
			}
			if (validateNode(jsonObj, "destination")) {
				flight.setDestination(jsonObj.getString("destination"));
			}
			
			if (validateNode(jsonObj, "destination_code")) {
				flight.setDetinationCode(jsonObj.getString("destination_code"));
			}
			
			if (validateNode(jsonObj, "irregular_status_code")) {
				flight.setIrregularStatusCode(jsonObj.getString("irregular_status_code"));
			}
			
			if (validateNode(jsonObj, "irregular_status")) {
				flight.setIrregularStatus(jsonObj.getString("irregular_status"));
			}

			// The gate list is attached to the flight before the loop fills it, so an empty gates
			// array still leaves an empty list rather than none. Each Gate is added before its
			// fields are read, so an entry with no accepted keys still appears as a blank gate.
			if (validateNode(jsonObj, "gates")) {
				List<Gate> gates = new ArrayList<Gate>();
				flight.setGates(gates);
				JSONArray jsonArray = jsonObj.getJSONArray("gates");
				if (jsonArray.length() != 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						Gate gate = new Gate();
						gates.add(gate);
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (validateNode(jsonObject, "id")) {
							gate.setId(jsonObject.getInt("id"));
						}
						if (validateNode(jsonObject, "gate_id")) {
							gate.setGateId(jsonObject.getInt("gate_id"));
						}
						if (validateNode(jsonObject, "code")) {
							gate.setCode(jsonObject.getString("code"));
						}
						if (validateNode(jsonObject, "boarding_index")) {
							gate.setBoardingIndex(jsonObject.getInt("boarding_index"));
						}
					}
				}
			}

			// Carousel codes are joined into one string, each followed by a space; for example,
			// codes 3 and 5 give "3 5 ". Entries without a code are skipped, and an empty array
			// gives an empty string.
			if (validateNode(jsonObj, "carousels")) {
				JSONArray jsonArray = jsonObj.getJSONArray("carousels");
				StringBuffer lugguge = new StringBuffer();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (validateNode(jsonObject, "code")) {
						lugguge.append(jsonObject.getString("code") + " ");
					}
				}
				flight.setLugguage(lugguge.toString());
			}

			// The counter object is attached first, then filled. Its code comes from the key
			// counter.
			if (validateNode(jsonObj, "checkin_counter")) {
				CheckinCounter checkinCounter = new CheckinCounter();
				flight.setCheckinCounter(checkinCounter);
				JSONObject jsonObject = jsonObj.getJSONObject("checkin_counter");
				if (validateNode(jsonObject, "id")) {
					checkinCounter.setId(jsonObject.getInt("id"));
				}
				if (validateNode(jsonObject, "counter_id")) {
					checkinCounter.setCounterId(jsonObject.getInt("counter_id"));
				}
				if (validateNode(jsonObject, "counter")) {
					checkinCounter.setCode(jsonObject.getString("counter"));
				}
				if (validateNode(jsonObject, "description")) {
					checkinCounter.setDescription(jsonObject.getString("description"));
				}
			}
			
			// This airline block must stay above the flight block, which reads the IATA code set
			// here.
			if (validateNode(jsonObj, "airline")) {
				Airline airline = new Airline();
				flight.setAirline(airline);
				JSONObject jsonObject = jsonObj.getJSONObject("airline");
				if (validateNode(jsonObject, "logo")) {
					airline.setAirlinesLogoUrl(jsonObject.getString("logo"));
				}

				if (validateNode(jsonObject, "cn_name")) {
					airline.setCnName(jsonObject.getString("cn_name"));
				}

				if (validateNode(jsonObject, "en_name")) {
					airline.setEnName(jsonObject.getString("en_name"));
				}

				if (validateNode(jsonObject, "cn_abbr")) {
					airline.setCnAbbr(jsonObject.getString("cn_abbr"));
				}

				if (validateNode(jsonObject, "en_abbr")) {
					airline.setEnAbbr(jsonObject.getString("en_abbr"));
				}

				if (validateNode(jsonObject, "id")) {
					airline.setId(jsonObject.getInt("id"));
				}

				if (validateNode(jsonObject, "iata_code")) {
					airline.setIata(jsonObject.getString("iata_code"));
				}
			}
			
			// When an airline object was parsed, the flight number gets its IATA code as a prefix;
			// for example, iata_code CA and flight 1234 give CA1234. Without an airline node, the
			// raw flight value is kept.
			if (validateNode(jsonObj, "flight")) {
				if(flight.getAirline()==null){
					flight.setFlightNum(jsonObj.getString("flight"));
				}else{
					flight.setFlightNum(flight.getAirline().getIata()+jsonObj.getString("flight"));
				}
			}
			
			// Each segment is added through addFlightSegment in array order before its times are
			// read, so segment order follows the response.
			if (validateNode(jsonObj, "flight_segments")) {
				JSONArray jsonArray = jsonObj.getJSONArray("flight_segments");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					FlightSegment segment = new FlightSegment();
					flight.addFlightSegment(segment);
					if (validateNode(jsonObject, "origin")) {
						segment.setOrgin(jsonObject.getString("origin"));
					}
					
					if (validateNode(jsonObject, "destination")) {
						segment.setDestination(jsonObject.getString("destination"));
					}
					
					if (validateNode(jsonObject, "schedule_departure_time")) {
						segment.setScheduleDepartureTime(jsonObject.getLong("schedule_departure_time"));
					}
					
					if (validateNode(jsonObject, "schedule_arrival_time")) {
						segment.setScheduleArrivalTime(jsonObject.getLong("schedule_arrival_time"));
					}
					if (validateNode(jsonObject, "estimate_departure_time")) {
						segment.setEstimateDepartureTime(jsonObject
								.getLong("estimate_departure_time"));
					}
					if (validateNode(jsonObject, "estimate_arrival_time")) {
						segment.setEstimateArrivalTime(jsonObject
								.getLong("estimate_arrival_time"));
					}
					if (validateNode(jsonObject, "actual_departure_time")) {
						segment.setActualDepartureTime(jsonObject
								.getLong("actual_departure_time"));
					}
					if (validateNode(jsonObject, "actual_arrival_time")) {
						segment.setActualArrivalTime(jsonObject
								.getLong("actual_arrival_time"));
					}
				}
			}
			return flight;
		}

	}

	/**
	 * Maps one schedule entry. Unlike the live handler, it keeps takeoff_time and land_time as
	 * strings and from_date and to_date as longs. It reads fewer airline fields and never adds the
	 * IATA prefix to the flight number.
	 */
	private class FlightScheduleResponseHandler extends
			IntegerEntityJsonResponseHandler<Flight> {

		@Override
		protected Flight parse(JSONObject jsonObj) throws Exception {
			Flight flight = new Flight();

			if (validateNode(jsonObj, "origin")) {
				flight.setOrgin(jsonObj.getString("origin"));
			}

			if (validateNode(jsonObj, "destination")) {
				flight.setDestination(jsonObj.getString("destination"));
			}

			if (validateNode(jsonObj, "frequency")) {
				flight.setDayFlay(jsonObj.getString("frequency"));
			}

			if (validateNode(jsonObj, "takeoff_time")) {
				flight.setfTime(jsonObj.getString("takeoff_time"));
			}

			if (validateNode(jsonObj, "land_time")) {
				flight.settTime(jsonObj.getString("land_time"));
			}

			if (validateNode(jsonObj, "from_date")) {
				flight.setfDate(jsonObj.getLong("from_date"));
			}

			if (validateNode(jsonObj, "to_date")) {
				flight.settDate(jsonObj.getLong("to_date"));
			}

			if (validateNode(jsonObj, "direction")) {
				flight.setDirection(jsonObj.getString("direction"));
			}

			if (validateNode(jsonObj, "airline")) {
				Airline airline = new Airline();
				flight.setAirline(airline);
				JSONObject jsonObject = jsonObj.getJSONObject("airline");
				if (validateNode(jsonObject, "logo")) {
					airline.setAirlinesLogoUrl(jsonObject.getString("logo"));
				}

				if (validateNode(jsonObject, "cn_name")) {
					airline.setCnName(jsonObject.getString("cn_name"));
				}

				if (validateNode(jsonObject, "cn_abbr")) {
					airline.setCnAbbr(jsonObject.getString("cn_abbr"));
				}

				if (validateNode(jsonObject, "iata_code")) {
					airline.setIata(jsonObject.getString("iata_code"));
				}

				if (validateNode(jsonObject, "id")) {
					airline.setId(jsonObject.getInt("id"));
				}
			}

			if (validateNode(jsonObj, "flight")) {
				flight.setFlightNum(jsonObj.getString("flight"));
			}
			return flight;
		}

	}

	/**
	 * Posts type 3 with the screen width, height and app version from helper to the device
	 * registration endpoint. Nothing from the response is returned to the caller.
	 */
	@Override
	public void registerDevice() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", String.valueOf(3));
		param.put("width", String.valueOf(helper.getScreenWidth()));
		param.put("height", String.valueOf(helper.getScreenHeight()));
		param.put("version", helper.getAppVersion());
		sendPostRequest("/api/register-device.shtml", param,
				new JsonResponseHandler());
	}

	/**
	 * Unlike the query methods, every key is put without an emptiness check. The unfollow call
	 * below sends the same id, origin and destination, but no flightDate or next.
	 */
	@Override
	public void followFlight(FlightQueryParam queryParam) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("flightId", String.valueOf(queryParam.getFlightId()));
		param.put("flightDate", queryParam.getScheduleDate());
		param.put("origin", queryParam.getOrgin());
		param.put("destination", queryParam.getDestination());
		param.put("next", String.valueOf(queryParam.isNext()));
		sendPostRequest("/api/follow/follow.shtml", param,
				new JsonResponseHandler());
	}

	@Override
	public void unfollowFlight(FlightQueryParam queryParam) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("flightId", String.valueOf(queryParam.getFlightId()));
		param.put("origin", queryParam.getOrgin());
		param.put("destination", queryParam.getDestination());
		sendPostRequest("/api/follow/unfollow.shtml", param,
				new JsonResponseHandler());
	}

	/**
	 * cityId comes from helper rather than from a parameter. Results use the live-flight parser,
	 * and query receives the offline-only cache strategy and the value 3.
	 */
	@Override
	public List<Flight> queryFollowedFlights() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("cityId", String.valueOf(helper.getCityId()));
		return query("/api/follow/query.shtml", param,
				new FlightJsonResponseHandler(),
				RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE, 3);
	}
}
