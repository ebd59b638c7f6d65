/*
 * Builds a Room from one JSON object, copying each key only when validateNode accepts it. Prices,
 * bed count and meal count are read as ints and the added meal price as a double. Two per-day
 * arrays become lists of Integer, and one of them is clamped at zero.
 */
package cn.com.ixdato.travel.modules.hotel.service;

import cn.com.ixdato.travel.modules.hotel.Room;

import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomJsonResponseHandler extends IntegerEntityJsonResponseHandler<Room> {

	@Override
	protected Room parse(JSONObject roomObject) throws Exception {
		Room type = new Room();

		if (validateNode(roomObject, "area")) {
			type.setArea(roomObject.getString("area"));
		}

		if (validateNode(roomObject, "name")) {
			type.setName(roomObject.getString("name"));
		}

		if (validateNode(roomObject, "code")) {
			type.setCode(roomObject.getString("code"));
		}

		if (validateNode(roomObject, "discount_price")) {
			type.setDiscountPrice(roomObject.getInt("discount_price"));
		}

		if (validateNode(roomObject, "price")) {
			type.setPrice(roomObject.getInt("price"));
		}

		if (validateNode(roomObject, "bed_num")) {
			type.setBedNum(roomObject.getInt("bed_num"));
		}

		// The available-room count is read from the same key that RoomCountResponseHandler reads
		// in the service.
		if (validateNode(roomObject, "available_room_count")) {
			type.setRoomCount(roomObject.getInt("available_room_count"));
		}
		if(validateNode(roomObject, "full")){
			type.setFull(roomObject.getBoolean("full"));
		}
		if(validateNode(roomObject, "meal")){
			type.setMealCount(roomObject.getInt("meal"));
		}
		if(validateNode(roomObject, "add_meal_price")){
			type.setAddMealPrice(roomObject.getDouble("add_meal_price"));
		}
		if (validateNode(roomObject, "images")) {
			type.setImages(parseStringArray(roomObject.getJSONArray("images")));
		}
		// array and i are shared by both per-day loops below, and each loop reassigns them before
		// use.
		JSONArray array;
		int i;
		if (validateNode(roomObject, "day_amount")) {
			array = roomObject.getJSONArray("day_amount");
			List<Integer> dayAmountList = new ArrayList<Integer>();
			// day_amount values are copied as they are, negatives included, in array order.
			for (i = 0; i < array.length(); i++) {
				dayAmountList.add(array.getInt(i));
			}
			type.setEverydayAmount(dayAmountList);
		}

		if (validateNode(roomObject, "day_avl_count")) {
			array = roomObject.getJSONArray("day_avl_count");
			List<Integer> dayAvailableList = new ArrayList<Integer>();
			for (i = 0; i < array.length(); i++) {
				int num = array.getInt(i);
				// Negative availability is stored as 0, so [3, -1, 2] becomes [3, 0, 2] and the
				// list never holds a value below zero.
				dayAvailableList.add(num < 0 ? 0 : num);
			}
			type.setDayAvailableCount(dayAvailableList);
		}

		if (validateNode(roomObject, "price_info")) {
			type.setPriceInfo(roomObject.getString("price_info"));
		}

		if (validateNode(roomObject, "feature")) {
			type.setFeature(roomObject.getString("feature"));
		}

		return type;
	}

}
