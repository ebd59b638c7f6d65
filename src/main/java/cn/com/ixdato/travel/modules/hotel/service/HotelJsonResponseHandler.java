/*
 * Builds a Hotel from one JSON object by copying each known key only when validateNode accepts it,
 * so a missing key leaves that field unset. The nested map object goes to parseLatLng, and images
 * go through the inherited parseStringArray.
 */
package cn.com.ixdato.travel.modules.hotel.service;

import cn.com.ixdato.travel.modules.hotel.Hotel;

import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import org.json.JSONObject;

public class HotelJsonResponseHandler extends IntegerEntityJsonResponseHandler<Hotel> {

	@Override
	protected Hotel parse(JSONObject hotelObject) throws Exception {
		Hotel hotel = new Hotel();

		if (validateNode(hotelObject, "name")) {
			hotel.setName(hotelObject.getString("name"));
		}

		if (validateNode(hotelObject, "code")) {
			hotel.setCode(hotelObject.getString("code"));
		}

		if (validateNode(hotelObject, "address")) {
			hotel.setAddress(hotelObject.getString("address"));
		}
		if (validateNode(hotelObject, "tel")) {
			hotel.setTel(hotelObject.getString("tel"));
		}

		if (validateNode(hotelObject, "images")) {
			hotel.setImages(parseStringArray(hotelObject.getJSONArray("images")));
		}

		// star_level is read as an int, while its text form comes separately from star_level_desc.
		if (validateNode(hotelObject, "star_level")) {
			hotel.setStarLevel(hotelObject.getInt("star_level"));
		}

		if (validateNode(hotelObject, "star_level_desc")) {
			hotel.setStarDescription(hotelObject.getString("star_level_desc"));
		}

		if (validateNode(hotelObject, "map")) {
			// Coordinates come from the nested map object, not the top level, and each of lat and
			// lng is optional inside it.
			parseLatLng(hotel, hotelObject.getJSONObject("map"));
		}

		if (validateNode(hotelObject, "thumbnail")) {
			hotel.setThumbnail(hotelObject.getString("thumbnail"));
		}

		if (validateNode(hotelObject, "description")) {
			hotel.setDescription(hotelObject.getString("description"));
		}
		if (validateNode(hotelObject, "promotion")) {
			hotel.setPromotion(hotelObject.getString("promotion"));
		}

		return hotel;
	}

	private void parseLatLng(Hotel hotel, JSONObject latlngJson) throws Exception {
		if (validateNode(latlngJson, "lat")) {
			// lat and lng are kept as strings; no number conversion happens here.
			hotel.setLat(latlngJson.getString("lat"));
		}
		if (validateNode(latlngJson, "lng")) {
			hotel.setLng(latlngJson.getString("lng"));
		}
	}
}
