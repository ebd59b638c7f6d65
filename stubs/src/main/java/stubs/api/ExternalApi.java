// Stands in for the hosts outside the back end: the airport Wi-Fi portal (log in by phone with an MD5
// passport, one session per client address; log out), the weather API (a city's weather by name, from
// the city weather of stubs/data/api/config.json and, for the other cities the flights name, of
// external.json) and the problem-report service (a device's reports,
// commit a report), seeded from stubs/data/api/external.json.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExternalApi implements ApiServer.ApiModule {

	/** Path of the problem-report service on this server (UrlConfig.IP). */
	public static final String REPORTS = "/easyphoto";

	/** Phone logged in on the portal, by client address. */
	final Map<String, String> online = new ConcurrentHashMap<String, String>();
	/** Problem reports in the order they were committed. */
	final List<JsonObject> reports = new CopyOnWriteArrayList<JsonObject>();

	@Override
	public void register(ApiServer server) {
		JsonObject data;
		JsonObject config;
		try {
			data = server.data("external.json").getAsJsonObject();
			config = server.data("config.json").getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JsonObject secrets = data.getAsJsonObject("portal_secrets");
		data.getAsJsonArray("reports").forEach(e -> reports.add(e.getAsJsonObject()));
		Map<String, JsonObject> weather = new HashMap<String, JsonObject>();
		for (JsonElement city : config.getAsJsonArray("cities")) {
			String id = city.getAsJsonObject().get("id").getAsString();
			weather.put(city.getAsJsonObject().get("name").getAsString(), config.getAsJsonObject("weather").getAsJsonObject(id));
		}
		data.getAsJsonObject("weather").entrySet().forEach(e -> weather.put(e.getKey(), e.getValue().getAsJsonObject()));

		server.route("/portal/applogin", r -> {
			String pid = r.param("pid");
			String phone = r.param("phone");
			if (!secrets.has(String.valueOf(pid)) || phone == null || phone.isEmpty() || !md5(pid + phone
					+ r.param("curtime") + secrets.get(pid).getAsString()).equals(r.param("passport"))) {
				return portal(0, "认证失败");
			}
			if (online.putIfAbsent(r.remote, phone) != null) {
				return portal(-1, "该设备已在线");
			}
			return portal(1, "认证成功");
		});
		server.route("/portal/logout", r -> online.remove(r.remote) != null ? portal(1, "已下线") : portal(0, "未登录"));

		server.route("/telematics/v3/weather", r -> {
			JsonObject city = weather.get(r.param("location"));
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			if (city == null) {
				reply.put("error", -3);
				reply.put("status", "No result available");
				return reply;
			}
			String images = ApiServer.host(r) + "/images/weather/";
			List<Object> days = new ArrayList<Object>();
			Calendar day = Calendar.getInstance();
			JsonArray forecast = city.getAsJsonArray("days");
			for (int i = 0; i < forecast.size(); i++) {
				JsonArray d = forecast.get(i).getAsJsonArray();
				String date = ConfigApi.WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("date", i > 0 ? date : date + " (实时：" + city.get("current_temp").getAsString() + "℃)");
				item.put("dayPictureUrl", images + "day/" + d.get(0).getAsInt() + ".png");
				item.put("nightPictureUrl", images + "night/" + d.get(0).getAsInt() + ".png");
				item.put("weather", d.get(1).getAsString());
				item.put("temperature", d.get(2).getAsInt() + " ~ " + d.get(3).getAsInt() + "℃");
				days.add(item);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("currentCity", r.param("location"));
			result.put("weather_data", days);
			reply.put("error", 0);
			reply.put("status", "success");
			reply.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			reply.put("results", Collections.singletonList(result));
			return reply;
		});

		server.route(REPORTS + "/wap/docheck/getInfoList.html", r -> {
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject report : reports) {
				if (report.get("peopleId").getAsString().equals(r.param("peopleId"))) {
					mine.add(0, report);
				}
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("result", mine);
			reply.put("page", "1");
			reply.put("totalpage", "1");
			return reply;
		});
		server.route(REPORTS + "/wap/docheck/commitInfo.html", r -> {
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			String title = r.param("title");
			if (r.param("peopleId") == null || title == null || title.isEmpty()) {
				reply.put("success", false);
				reply.put("message", "请填写问题标题");
				return reply;
			}
			JsonObject report = new JsonObject();
			report.addProperty("peopleId", r.param("peopleId"));
			report.addProperty("title", title);
			report.addProperty("content", r.param("content"));
			report.addProperty("images", r.param("image"));
			report.addProperty("area", r.param("area"));
			report.addProperty("addr", r.param("addr"));
			report.addProperty("commitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			report.addProperty("state", 1);
			synchronized (reports) {
				report.addProperty("id", String.valueOf(reports.size() + 1));
				report.addProperty("infoNo", String.format("R%tY%04d", new Date(), reports.size() + 1));
				reports.add(report);
			}
			reply.put("success", true);
			reply.put("message", "提交成功");
			return reply;
		});
	}

	private static Map<String, Object> portal(int code, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", code);
		reply.put("msg", msg);
		return reply;
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
