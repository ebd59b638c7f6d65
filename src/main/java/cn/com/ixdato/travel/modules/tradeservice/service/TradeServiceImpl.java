/*
 * Each query builds a parameter map, sends it to a server path through the inherited query helper,
 * and maps every JSON entity in the reply to a model object through a private handler subclass.
 * The three paged queries limit the request to the helper's current city and add paging fields.
 * They then wrap the parsed list with the paging read back from that same handler instance.
 * Handlers copy a field only after validateNode accepts it, so any field it rejects keeps the
 * model's default value.
 */
package cn.com.ixdato.travel.modules.tradeservice.service;

import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.tradeservice.CommonTel;
import cn.com.ixdato.travel.modules.tradeservice.Floor;
import cn.com.ixdato.travel.modules.tradeservice.LocationCty;
import cn.com.ixdato.travel.modules.tradeservice.MapMarker;
import cn.com.ixdato.travel.modules.tradeservice.Terminal;
import cn.com.ixdato.travel.modules.tradeservice.TradeServiceInfo;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;
import com.syledex.core.android.rpc.v2.RpcBaseServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeServiceImpl extends TravelBaseService implements
		TradeService {

	/**
	 * Returns null when query yields null, so callers must null-check rather than expect an empty
	 * DataSet. Otherwise the data and paging come from the same request.
	 */
	public DataSet<TradeServiceInfo> queryGuide(QueryParam queryParam) {
		DataSet<TradeServiceInfo> dataSet = null;
		Map<String, String> param = new HashMap<String, String>();
		// Every paged query is scoped to the city id currently held by helper, sent as its decimal
		// string.
		param.put("cityId", String.valueOf(helper.getCityId()));
		appendPagingParam(param, queryParam.getPaging());
		// The handler is kept in a local rather than passed inline because its paging is read
		// after query returns.
		TradeServiceInfoResponseHandler handler = new TradeServiceInfoResponseHandler();
		List<TradeServiceInfo> infos = query(
				"/api/service/guide/query.shtml", param, handler);
		if (infos != null) {
			dataSet = new DataSet<TradeServiceInfo>();
			dataSet.setData(infos);
			dataSet.setPaging(handler.getPaging());
		}
		return dataSet;
	}

	/**
	 * Same flow as queryGuide against the traffic path. Entities share
	 * TradeServiceInfoResponseHandler, so only title and html are read.
	 */
	public DataSet<TradeServiceInfo> queryTransport(QueryParam queryParam) {
		DataSet<TradeServiceInfo> dataSet = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("cityId", String.valueOf(helper.getCityId()));
		appendPagingParam(param, queryParam.getPaging());
		TradeServiceInfoResponseHandler handler = new TradeServiceInfoResponseHandler();
		List<TradeServiceInfo> infos = query(
				"/api/service/traffic/query.shtml", param, handler);
		if (infos != null) {
			dataSet = new DataSet<TradeServiceInfo>();
			dataSet.setData(infos);
			dataSet.setPaging(handler.getPaging());
		}
		return dataSet;
	}

	/**
	 * Same paged flow, but each entity may carry several phone numbers, parsed by
	 * CommonTelResponseHandler.
	 */
	public DataSet<CommonTel> queryCommonTel(QueryParam queryParam) {
		DataSet<CommonTel> dataSet = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("cityId", String.valueOf(helper.getCityId()));
		appendPagingParam(param, queryParam.getPaging());
		CommonTelResponseHandler handler = new CommonTelResponseHandler();
		List<CommonTel> infos = query(
				"/api/service/telephone/query.shtml", param, handler);
		if (infos != null) {
			dataSet = new DataSet<CommonTel>();
			dataSet.setData(infos);
			dataSet.setPaging(handler.getPaging());
		}
		return dataSet;
	}

	/**
	 * Sends an empty parameter map, so the category list is not scoped by city. A null result from
	 * query is returned as null.
	 */
	public List<LocationCty> queryLocationCtys() {
		Map<String, String> param = new HashMap<String, String>();
		List<LocationCty> ctys = query(
				"/api/service/location-category/query.shtml", param,
				new LocationCtyResultHandler());
		if (ctys == null) {
			ctys = null;
		}
		return ctys;
	}

	public List<MapMarker> queryMapLocations(int floorId) {
		Map<String, String> param = new HashMap<String, String>();
		// Markers are fetched per floor, with the id sent as a decimal string; for example, floor
		// 12 is sent as "12".
		param.put("floorId", String.valueOf(floorId));
		List<MapMarker> locations = query(
				"/api/service/location/query.shtml", param,
				new MapLocationResultHandler());
		if (locations == null) {
			locations = null;
		}
		return locations;
	}

	public List<Floor> queryFloors(int terminalId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("terminalId", String.valueOf(terminalId));
		// deviceType is always sent as the fixed string "3" alongside the terminal id.
		param.put("deviceType", "3");
		List<Floor> floors = query("/api/service/floor/query.shtml", param,
				new FloorResultHandler());
		if (floors == null) {
			floors = null;
		}
		return floors;
	}

	@Override
	public List<Terminal> queryTerminals() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("cityId", String.valueOf(helper.getCityId()));
		TerminalResponseHandler handler = new TerminalResponseHandler();
		// Unlike the other queries, this uses the overload that also takes a read-cache strategy
		// and a numeric argument of 10. It returns that result unchanged.
		return query("/api/terminal/query.shtml", param, handler,
				RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE, 10);
	}

	/**
	 * Reads title, and stores the html value as the content URL.
	 */
	private class TradeServiceInfoResponseHandler extends
			IntegerEntityJsonResponseHandler<TradeServiceInfo> {

		@Override
		protected TradeServiceInfo parse(JSONObject json) throws Exception {
			TradeServiceInfo info = new TradeServiceInfo();
			if (validateNode(json, "title")) {
				info.setTitle(json.getString("title"));
			}
			if (validateNode(json, "html")) {
				info.setContentUrl(json.getString("html"));
			}
			return info;
		}

	}

	private class CommonTelResponseHandler extends
			IntegerEntityJsonResponseHandler<CommonTel> {

		@Override
		protected CommonTel parse(JSONObject json) throws Exception {
			CommonTel tel = new CommonTel();
			if (validateNode(json, "name")) {
				tel.setName(json.getString("name"));
			}
			if (validateNode(json, "number")) {
				// Each string in the number array is logged and added in array order, so an entry
				// with two numbers yields a CommonTel holding both.
				JSONArray array = json.getJSONArray("number");
				for (int i = 0; i < array.length(); i++) {
					LogUtils.d("test", array.getString(i));
					tel.addTel(array.getString(i));
				}
			}
			return tel;
		}

	}

	/**
	 * Also used by MapLocationResultHandler for the nested category object, so changes here affect
	 * both category lists and map markers.
	 */
	private class LocationCtyResultHandler extends
			IntegerEntityJsonResponseHandler<LocationCty> {

		@Override
		protected LocationCty parse(JSONObject json) throws Exception {
			LocationCty cty = new LocationCty();
			if (validateNode(json, "name")) {
				cty.setName(json.getString("name"));
			}
			if (validateNode(json, "icon")) {
				cty.setIconUrl(json.getString("icon"));
			}
			return cty;
		}
	}

	private class MapLocationResultHandler extends
			IntegerEntityJsonResponseHandler<MapMarker> {

		/**
		 * Created once per marker handler and reused for every marker's category.
		 */
		LocationCtyResultHandler ctyHandler = new LocationCtyResultHandler();

		@Override
		protected MapMarker parse(JSONObject json) throws Exception {
			MapMarker location = new MapMarker();
			if (validateNode(json, "name")) {
				location.setName(json.getString("name"));
			}
			if (validateNode(json, "category")) {
				// parse is called directly on the nested category object, mapping just that one
				// object to a LocationCty.
				location.setCty(ctyHandler.parse(json
						.getJSONObject("category")));
			}
			// Coordinates sit under map_point: lat and lng are read with getLong, and x and y with
			// getInt, each only when validateNode accepts it.
			if (validateNode(json, "map_point")) {
				JSONObject object = json.getJSONObject("map_point");
				if (validateNode(object, "lat")) {
					location.setLatitude(object.getLong("lat"));
				}
				if (validateNode(object, "lng")) {
					location.setLongitude(object.getLong("lng"));
				}
				if (validateNode(object, "x")) {
					location.setPointX(object.getInt("x"));
				}
				if (validateNode(object, "y")) {
					location.setPointY(object.getInt("y"));
				}
			}
			return location;
		}
	}

	private class FloorResultHandler extends
			IntegerEntityJsonResponseHandler<Floor> {

		@Override
		protected Floor parse(JSONObject json) throws Exception {
			// Reads name and map_url but not id. Floors nested inside terminals are parsed
			// separately in TerminalResponseHandler.
			Floor floor = new Floor();
			if (validateNode(json, "name")) {
				floor.setName(json.getString("name"));
			}
			if (validateNode(json, "map_url")) {
				floor.setMapUrl(json.getString("map_url"));
			}
			return floor;
		}
	}

	private class TerminalResponseHandler extends
			IntegerEntityJsonResponseHandler<Terminal> {

		@Override
		protected Terminal parse(JSONObject json) throws Exception {
			Terminal terminal = new Terminal();
			// The code value is stored as the terminal name.
			if (validateNode(json, "code")) {
				terminal.setTerminalName(json.getString("code"));
			}
			// Each floors element becomes a Floor with only id and name, with no map URL. A
			// terminal without a floors node never has setFloors called.
			if (validateNode(json, "floors")) {
				JSONArray array = json.getJSONArray("floors");
				List<Floor> floors = new ArrayList<Floor>();
				for (int i = 0; i < array.length(); i++) {
					Floor floor = new Floor();
					JSONObject object = array.getJSONObject(i);
					if (validateNode(object, "id")) {
						floor.setId(object.getInt("id"));
					}
					if (validateNode(object, "name")) {
						floor.setName(object.getString("name"));
					}
					floors.add(floor);
				}
				terminal.setFloors(floors);
			}
			return terminal;
		}
	}
}
