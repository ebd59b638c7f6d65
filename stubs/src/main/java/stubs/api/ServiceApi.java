// Stands in for the back end's paths of the second phase's service screens: the questionnaire list,
// the parking bill of a plate number (the fee computed from its entry time and the car park's tariff)
// and the WeChat payment of a bill, a billing stand-in that never pays (it answers "未支付").
// Seeded from stubs/data/api/service.json.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceApi implements ApiServer.ApiModule {

	/** Cars in the car parks by plate number, each with its entry time ("entry", epoch ms). */
	final Map<String, JsonObject> cars = new HashMap<String, JsonObject>();
	/** Bills handed out, by order number. */
	final Map<String, Map<String, Object>> bills = new ConcurrentHashMap<String, Map<String, Object>>();

	@Override
	public void register(ApiServer server) {
		JsonObject data;
		try {
			data = server.data("service.json").getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		List<Object> papers = new ArrayList<Object>();
		for (JsonElement e : data.getAsJsonArray("papers")) {
			Map<String, Object> paper = new LinkedHashMap<String, Object>();
			paper.put("id", e.getAsJsonObject().get("id").getAsString());
			paper.put("name", e.getAsJsonObject().get("name").getAsString());
			paper.put("number", e.getAsJsonObject().getAsJsonArray("questions").size());
			papers.add(paper);
		}
		Map<String, JsonObject> parks = new HashMap<String, JsonObject>();
		data.getAsJsonArray("parks").forEach(e -> parks.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject()));
		long now = System.currentTimeMillis();
		for (JsonElement e : data.getAsJsonArray("cars")) {
			JsonObject car = e.getAsJsonObject().deepCopy();
			car.addProperty("entry", now - car.get("entered_minutes_ago").getAsLong() * 60000L);
			cars.put(car.get("plate").getAsString(), car);
		}

		server.route("/h5/paper/listjson.shtml", r -> ApiServer.rows(papers));
		server.route("/api/getParkBill.shtml", r -> {
			String plate = String.valueOf(r.param("entityQuery.plateNo")).trim().toUpperCase();
			JsonObject car = cars.get(plate);
			if (car == null) {
				return ApiServer.model(false, "未查询到车辆" + plate + "的停车记录", null);
			}
			JsonObject park = parks.get(car.get("park").getAsString());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date entry = new Date(car.get("entry").getAsLong());
			Date until = new Date();
			long minutes = (until.getTime() - entry.getTime()) / 60000L;
			Map<String, Object> bill = new LinkedHashMap<String, Object>();
			bill.put("orderNo", String.format("%s%tY%<tm%<td%<tH%<tM%<tS%04d", park.get("id").getAsString(), entry,
					Math.abs(plate.hashCode()) % 10000));
			bill.put("parkName", park.get("name").getAsString());
			bill.put("imgName", park.get("img").getAsString());
			bill.put("entryTime", format.format(entry));
			bill.put("payTime", format.format(until));
			bill.put("parkId", park.get("id").getAsString());
			bill.put("elapsedTime", minutes / 60 + "小时" + minutes % 60 + "分钟");
			bill.put("payable", fee(park, minutes));
			bills.put((String) bill.get("orderNo"), bill);
			return ApiServer.model(true, "", bill);
		});
		server.route("/api/wxpay.shtml", r -> {
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("resCode", 1);
			reply.put("resMsg", bills.containsKey(r.param("entity.orderNo")) ? "未支付" : "订单不存在");
			return reply;
		});
	}

	/** Free for the first minutes; then by the hour begun, at most the day rate for each day begun. */
	static double fee(JsonObject park, long minutes) {
		if (minutes <= park.get("free_minutes").getAsLong()) {
			return 0;
		}
		int hour = park.get("yuan_per_hour").getAsInt();
		int day = park.get("yuan_per_day").getAsInt();
		long rest = minutes % 1440;
		return minutes / 1440 * day + Math.min(day, (rest + 59) / 60 * hour);
	}
}
