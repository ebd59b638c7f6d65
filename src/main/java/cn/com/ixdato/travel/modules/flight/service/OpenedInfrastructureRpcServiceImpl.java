/*
 * Looks up opened airports and airlines for a city. Both methods send cityId only when non-zero
 * and keyword only when non-empty, then pass the map to the inherited query with a matching
 * handler. Each handler maps one JSON entry to a SearchCondition holding the IATA code, a
 * one-letter sort key and a display name.
 */
package cn.com.ixdato.travel.modules.flight.service;

import cn.com.ixdato.travel.modules.flight.SearchCondition;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;
import com.syledex.core.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：查询开通机场或是航空公司
 */
public class OpenedInfrastructureRpcServiceImpl extends
		TravelBaseService implements OpenedInfrastructureRpcService {
	
	@Override
	public List<SearchCondition> queryOpenedAirport(int cityId, String keyword) {
		Map<String, String> param = new HashMap<String, String>();
		// A city id of 0 means no city filter, so with an empty keyword the request carries no
		// parameters at all.
		if (cityId != 0) {
			param.put("cityId", String.valueOf(cityId));
		}
		if (StringUtils.isNotEmpty(keyword)) {
			param.put("keyword", keyword);
		}
		return query("/api/flight/query-airport.shtml", param,
				new AirportResponseHandler());
	}

	/**
	 * Mirrors queryOpenedAirport, but calls the airline endpoint and parses with the airline
	 * handler.
	 */
	@Override
	public List<SearchCondition> queryOpenedAirline(int cityId, String keyword) {
		Map<String, String> param = new HashMap<String, String>();
		if (cityId != 0) {
			param.put("cityId", String.valueOf(cityId));
		}
		if (StringUtils.isNotEmpty(keyword)) {
			param.put("keyword", keyword);
		}
		return query("/api/flight/query-airline.shtml", param,
				new AirlineResponseHandler());
	}

	private static class AirlineResponseHandler extends
			IntegerEntityJsonResponseHandler<SearchCondition> {

		@Override
		protected SearchCondition parse(JSONObject jsonObj) throws Exception {
			SearchCondition airline = new SearchCondition();
			if (validateNode(jsonObj, "iata_code")) {
				airline.setAbbr(jsonObj.getString("iata_code"));
			}

			// The sort key is the first pinyin letter in upper case; for example, pinyin beijing
			// gives B. An empty pinyin leaves the sort key unset.
			if (validateNode(jsonObj, "pinyin")) {
				String pinyin = jsonObj.getString("pinyin");
				if (StringUtils.isNotEmpty(pinyin) && pinyin.length() > 0) {
					airline.setSortKey(pinyin.substring(0, 1).toUpperCase());
				}
			}

			if (validateNode(jsonObj, "display_name")) {
				airline.setCnName(jsonObj.getString("display_name"));
			}

			return airline;
		}

	}

	/**
	 * Same mapping as the airline handler, except that the name comes from display_cn_name instead
	 * of display_name.
	 */
	private static class AirportResponseHandler extends
			IntegerEntityJsonResponseHandler<SearchCondition> {

		@Override
		protected SearchCondition parse(JSONObject jsonObj) throws Exception {
			SearchCondition airport = new SearchCondition();
			if (validateNode(jsonObj, "iata_code")) {
				airport.setAbbr(jsonObj.getString("iata_code"));
			}

			if (validateNode(jsonObj, "pinyin")) {
				String pinyin = jsonObj.getString("pinyin");
				if (StringUtils.isNotEmpty(pinyin) && pinyin.length() > 0) {
					airport.setSortKey(pinyin.substring(0, 1).toUpperCase());
				}
			}

			if (validateNode(jsonObj, "display_cn_name")) {
				airport.setCnName(jsonObj.getString("display_cn_name"));
			}

			return airport;
		}
	}

}
