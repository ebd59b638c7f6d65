/*
 * Turns one city JSON object into a HotelCity, copying only its name and only when validateNode
 * accepts the key; no other key is read here.
 */
package cn.com.ixdato.travel.modules.hotel.service;

import cn.com.ixdato.travel.modules.hotel.HotelCity;

import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import org.json.JSONObject;

public class HotelCityJsonResponseHandler extends IntegerEntityJsonResponseHandler<HotelCity> {

	@Override
	protected HotelCity parse(JSONObject cityObject) throws Exception {
		HotelCity city = new HotelCity();

		if (validateNode(cityObject, "name")) {
			city.setName(cityObject.getString("name"));
		}

		return city;
	}

}
