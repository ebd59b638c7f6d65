// Stands in for the back end's paths of the first-phase modules: hotels (cities, hotels, rooms with the
// rooms left for the dates asked, and the logged-in member's reservations), news and bulletins, shops,
// the timeline (posts stored with their photo's name and size), hot apps and the traveller services
// (guides, traffic, phone book, floors and their locations). Seeded from stubs/data/api/modules.json.
// The app uses the addresses in these records as they are, so the answers give them in full on this
// server, which serves them: the pictures, the pages (from the item's title and summary), the app
// downloads and the uploaded photos.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ModulesApi implements ApiServer.ApiModule {

	/** The fields that hold addresses: pictures, pages and downloads. */
	static final List<String> ADDRESSES = Arrays.asList("images", "thumbnail", "image_url", "thumbnail_url", "html", "icon",
			"download_url", "wap_url", "map_url");

	/** Seed records by kind (the data file's keys). */
	final Map<String, List<JsonObject>> data = new LinkedHashMap<String, List<JsonObject>>();
	/** Hotel reservations by id; each holds the memberId it belongs to. */
	final Map<Integer, JsonObject> reservations = new LinkedHashMap<Integer, JsonObject>();
	private int lastReservation;

	@Override
	public void register(ApiServer server) {
		try {
			for (Map.Entry<String, JsonElement> kind : server.data("modules.json").getAsJsonObject().entrySet()) {
				List<JsonObject> items = new ArrayList<JsonObject>();
				kind.getValue().getAsJsonArray().forEach(e -> items.add(e.getAsJsonObject()));
				data.put(kind.getKey(), items);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (List<JsonObject> items : data.values()) {
			for (JsonObject item : items) {
				for (String field : ADDRESSES) {
					if (item.has(field)) {
						serve(server, item.get(field), item);
					}
				}
			}
		}
		server.route("/wap/service/guide/detail.shtml", r -> page(r, find("guides", "id", r.param("id"))));
		server.route("/wap/service/traffic/detail.shtml", r -> page(r, find("traffic", "id", r.param("id"))));
		list(server, "/api/hotel/query-city.shtml", "hotel_cities");
		list(server, "/api/hotel/query-hotel.shtml", "hotels", "cityId", "cityId");
		route(server, "/api/hotel/hotel-detail.shtml", r -> detail(find("hotels", "id", r.param("hotelId"))));
		route(server, "/api/hotel/hotel-profile.shtml", r -> {
			JsonObject hotel = find("hotels", "id", r.param("hotelId"));
			if (hotel == null) {
				return detail(null);
			}
			hotel = hotel.deepCopy();
			hotel.add("description", hotel.get("profile"));
			return ApiServer.record(hotel);
		});
		route(server, "/api/hotel/query-available-room.shtml", r -> {
			List<Object> rooms = new ArrayList<Object>();
			for (JsonObject room : select("rooms", r, "hotel", "hotelCode")) {
				rooms.add(room(room, r.param("arrivalDate"), r.param("departureDate"), 0));
			}
			return ApiServer.recordset(rooms, r);
		});
		route(server, "/api/hotel/room-detail.shtml", r -> {
			JsonObject room = find("rooms", "code", r.param("roomCode"));
			return room == null ? detail(null) : ApiServer.record(room(room, null, null, 0));
		});
		route(server, "/api/hotel/query-available-room-count.shtml", r -> {
			JsonObject room = find("rooms", "code", r.param("roomCode"));
			if (room == null) {
				return detail(null);
			}
			Map<String, Object> count = room(room, r.param("arrivalDate"), r.param("departureDate"), 0);
			count.keySet().retainAll(java.util.Collections.singleton("available_room_count"));
			return ApiServer.record(count);
		});
		route(server, "/api/hotel/query-reservation.shtml", r -> {
			JsonObject member = MemberApi.loginMember(r);
			if (member == null) {
				return logon();
			}
			List<Object> items = new ArrayList<Object>();
			synchronized (reservations) {
				for (JsonObject order : reservations.values()) {
					if (order.get("memberId").getAsString().equals(member.get("id").getAsString())) {
						items.add(reservation(order));
					}
				}
			}
			return ApiServer.recordset(items, r);
		});
		route(server, "/api/hotel/add-reservation.shtml", r -> reserve(r, null));
		route(server, "/api/hotel/update-reservation.shtml", r -> reserve(r, r.param("reservationOrder.orderId")));
		route(server, "/api/hotel/delete-reservation.shtml", r -> {
			synchronized (reservations) {
				JsonObject order = own(r, r.param("orderId"));
				if (order == null) {
					return MemberApi.loginMember(r) == null ? logon() : ApiServer.exception("ReservationNotFoundException", "订单不存在");
				}
				reservations.remove(order.get("id").getAsInt());
				return ApiServer.ok();
			}
		});

		route(server, "/api/news/query.shtml", r -> ApiServer.recordset(newest(select("news", r, "cityId", "cityId"), "publish_date"), r));
		route(server, "/api/bulletin/query.shtml", r -> ApiServer.recordset(newest(select("bulletins", r, "cityId", "cityId"), "publish_date"), r));
		route(server, "/api/news/detail.shtml", r -> detail(find("news", "id", r.param("id"))));
		route(server, "/api/bulletin/detail.shtml", r -> detail(find("bulletins", "id", r.param("id"))));

		list(server, "/api/shop/type/query.shtml", "shop_types");
		list(server, "/api/shop/query.shtml", "shops", "cityId", "cityId", "type", "param.type", "floorId", "param.floorId",
				"terminalId", "param.terminalId");
		route(server, "/api/shop/detail2.shtml", r -> detail(find("shops", "id", r.param("id"))));

		route(server, "/api/timeline/query.shtml", r -> {
			String memberId = r.param("memberId");
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonObject post : timelines()) {
				if (post.get("public_publish").getAsBoolean() && (memberId == null || memberId.isEmpty()
						|| memberId.equals(post.getAsJsonObject("member").get("id").getAsString()))) {
					items.add(post);
				}
			}
			return ApiServer.recordset(items, r);
		});
		route(server, "/api/timeline/query-owner.shtml", r -> {
			JsonObject member = MemberApi.loginMember(r);
			if (member == null) {
				return logon();
			}
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonObject post : timelines()) {
				if (member.get("id").getAsString().equals(post.getAsJsonObject("member").get("id").getAsString())) {
					items.add(post);
				}
			}
			return ApiServer.recordset(items, r);
		});
		route(server, "/api/timeline/save.shtml", r -> {
			JsonObject member = MemberApi.loginMember(r);
			if (member == null) {
				return logon();
			}
			JsonObject post = new JsonObject();
			JsonObject owner = new JsonObject();
			owner.add("id", member.get("id"));
			owner.add("name", member.get("name"));
			post.add("member", owner);
			post.addProperty("content", r.param("content"));
			post.addProperty("lat", number(r.param("lat")));
			post.addProperty("lng", number(r.param("lng")));
			post.addProperty("create_date", System.currentTimeMillis());
			post.addProperty("public_publish", Boolean.parseBoolean(r.param("publicPublish")));
			post.addProperty("title", member.get("name").getAsString());
			post.addProperty("address", r.param("address") == null ? "" : r.param("address"));
			byte[] image = r.files.get("image");
			if (image != null) {
				post.addProperty("image_name", r.fileNames.get("image"));
				post.addProperty("image_size", image.length);
			}
			synchronized (data) {
				List<JsonObject> posts = data.get("timelines");
				int id = posts.stream().mapToInt(p -> p.get("id").getAsInt()).max().orElse(0) + 1;
				post.addProperty("id", id);
				// The photo is served back as it was uploaded, under the post's id.
				String url = image == null ? "" : "/upload/timeline/" + id + "/" + r.fileNames.get("image");
				post.addProperty("thumbnail_url", url);
				post.addProperty("image_url", url);
				if (image != null) {
					server.file(url, "image/jpeg", image);
				}
				posts.add(post);
			}
			return ApiServer.record(post);
		});

		list(server, "/api/query-hot-app.shtml", "hot_apps");
		list(server, "/api/service/guide/query.shtml", "guides", "cityId", "cityId");
		list(server, "/api/service/traffic/query.shtml", "traffic", "cityId", "cityId");
		list(server, "/api/service/telephone/query.shtml", "telephones", "cityId", "cityId");
		list(server, "/api/service/location-category/query.shtml", "location_categories");
		list(server, "/api/service/floor/query.shtml", "floors", "terminalId", "terminalId");
		route(server, "/api/service/location/query.shtml", r -> {
			List<Object> items = new ArrayList<Object>();
			for (JsonObject location : select("locations", r, "floorId", "floorId")) {
				JsonObject item = location.deepCopy();
				item.add("category", find("location_categories", "id", location.get("category").getAsString()));
				items.add(item);
			}
			return ApiServer.recordset(items, r);
		});
	}

	/** A path answering JSON whose addresses are given in full on this server. */
	private static void route(ApiServer server, String path, ApiServer.Route route) {
		server.route(path, r -> ApiServer.hosted(route.answer(r), r, ADDRESSES));
	}

	/** Serves the addresses (a path or a list of paths) that an item names: a page, an app download or a picture. */
	private static void serve(ApiServer server, JsonElement addresses, JsonObject item) {
		if (addresses.isJsonArray()) {
			addresses.getAsJsonArray().forEach(address -> serve(server, address, item));
			return;
		}
		String path = addresses.getAsString();
		if (path.endsWith(".html")) {
			server.page(path, (item.has("title") ? item.get("title") : item.get("name")).getAsString(), item.get("summary").getAsString());
		} else if (path.endsWith(".apk")) {
			server.file(path, "application/vnd.android.package-archive", apk(item));
		} else if (path.startsWith("/")) {
			server.picture(path);
		}
	}

	/** The page of a guide or traffic item (title and summary), or null. */
	private static String page(ApiServer.Request r, JsonObject item) {
		return item == null ? null : ApiServer.page(r, item.get("title").getAsString(), item.get("summary").getAsString());
	}

	/** A small package (a ZIP, as an APK is) holding the app's name, bundle and summary. */
	private static byte[] apk(JsonObject app) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/about.txt"));
			zip.write((app.get("name").getAsString() + "\n" + app.get("bundle").getAsString() + "\n"
					+ app.get("summary").getAsString()).getBytes(StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A path answering the records of a kind whose fields equal the given request parameters. */
	private void list(ApiServer server, String path, String kind, String... fieldsAndParams) {
		route(server, path, r -> ApiServer.recordset(select(kind, r, fieldsAndParams), r));
	}

	/** The records of a kind; an absent or empty parameter matches every record. */
	private List<JsonObject> select(String kind, ApiServer.Request r, String... fieldsAndParams) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		next: for (JsonObject item : data.get(kind)) {
			for (int i = 0; i < fieldsAndParams.length; i += 2) {
				String wanted = r.param(fieldsAndParams[i + 1]);
				if (wanted != null && !wanted.isEmpty() && !wanted.equals(item.get(fieldsAndParams[i]).getAsString())) {
					continue next;
				}
			}
			items.add(item);
		}
		return items;
	}

	private JsonObject find(String kind, String field, String value) {
		for (JsonObject item : data.get(kind)) {
			if (item.get(field).getAsString().equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static Map<String, Object> detail(JsonObject record) {
		return record == null ? ApiServer.exception("RecordNotFoundException", "记录不存在") : ApiServer.record(record);
	}

	private static List<JsonObject> newest(List<JsonObject> items, String field) {
		items.sort(Comparator.comparingLong((JsonObject i) -> i.get(field).getAsLong()).reversed());
		return items;
	}

	private List<JsonObject> timelines() {
		synchronized (data) {
			return newest(new ArrayList<JsonObject>(data.get("timelines")), "create_date");
		}
	}

	private static double number(String value) {
		return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	private static Map<String, Object> logon() {
		return ApiServer.exception("LogonTimeoutException", "请先登录");
	}

	/** A room type for the nights from arrival to departure (one night from today when not given), less what others booked. */
	private Map<String, Object> room(JsonObject room, String arrival, String departure, int exceptOrder) {
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		for (String key : new String[] {"id", "area", "name", "code", "discount_price", "price", "bed_num", "meal",
				"add_meal_price", "images", "price_info", "feature"}) {
			record.put(key, room.get(key));
		}
		LocalDate from = arrival == null || arrival.isEmpty() ? LocalDate.now() : LocalDate.parse(arrival);
		LocalDate to = departure == null || departure.isEmpty() ? from.plusDays(1) : LocalDate.parse(departure);
		List<Integer> amounts = new ArrayList<Integer>();
		List<Integer> counts = new ArrayList<Integer>();
		int available = room.get("rooms").getAsInt();
		for (LocalDate night = from; night.isBefore(to) || night.equals(from); night = night.plusDays(1)) {
			int left = room.get("rooms").getAsInt();
			synchronized (reservations) {
				for (JsonObject order : reservations.values()) {
					if (order.get("id").getAsInt() != exceptOrder && order.get("room").getAsString().equals(room.get("code").getAsString())
							&& !night.isBefore(LocalDate.parse(order.get("arrival_date").getAsString()))
							&& night.isBefore(LocalDate.parse(order.get("departure_date").getAsString()))) {
						left -= order.get("room_num").getAsInt();
					}
				}
			}
			amounts.add(room.get("discount_price").getAsInt());
			counts.add(Math.max(0, left));
			available = Math.min(available, Math.max(0, left));
		}
		record.put("available_room_count", available);
		record.put("full", available == 0);
		record.put("day_amount", amounts);
		record.put("day_avl_count", counts);
		return record;
	}

	private Map<String, Object> reservation(JsonObject order) {
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("id", order.get("id").getAsInt());
		record.put("hotel", find("hotels", "code", order.get("hotel").getAsString()));
		record.put("room", room(find("rooms", "code", order.get("room").getAsString()), order.get("arrival_date").getAsString(),
				order.get("departure_date").getAsString(), order.get("id").getAsInt()));
		for (String key : new String[] {"arrival_date", "departure_date", "first_arrival_time", "last_arrival_time", "acct_status",
				"order_no", "acct_name", "contact", "contact_tel", "room_num", "total_amount"}) {
			record.put(key, order.get(key));
		}
		record.put("editable", true);
		record.put("deletable", true);
		return record;
	}

	/** The member's own reservation of that id, or null. */
	private JsonObject own(ApiServer.Request r, String id) {
		JsonObject member = MemberApi.loginMember(r);
		JsonObject order = id == null || id.isEmpty() ? null : reservations.get(Integer.valueOf(id));
		return member == null || order == null || !order.get("memberId").getAsString().equals(member.get("id").getAsString())
				? null : order;
	}

	/** Adds a reservation (orderId null) or changes one, when enough rooms are left for its nights. */
	private Object reserve(ApiServer.Request r, String orderId) {
		JsonObject member = MemberApi.loginMember(r);
		if (member == null) {
			return logon();
		}
		synchronized (reservations) {
			JsonObject order = orderId == null ? new JsonObject() : own(r, orderId);
			if (order == null) {
				return ApiServer.exception("ReservationNotFoundException", "订单不存在");
			}
			String roomCode = orderId == null ? r.param("reservationOrder.room.code") : order.get("room").getAsString();
			JsonObject room = find("rooms", "code", roomCode);
			if (room == null || orderId == null && !room.get("hotel").getAsString().equals(r.param("reservationOrder.hotel.code"))) {
				return ApiServer.exception("RoomNotFoundException", "房型不存在");
			}
			int id = orderId == null ? ++lastReservation : order.get("id").getAsInt();
			int num = r.intParam("reservationOrder.roomNum", 1);
			String arrival = r.param("reservationOrder.arrivalDate");
			String departure = r.param("reservationOrder.departureDate");
			if ((Integer) room(room, arrival, departure, id).get("available_room_count") < num) {
				return ApiServer.exception("RoomNotEnoughException", "房间数量不足");
			}
			order.addProperty("id", id);
			order.addProperty("memberId", member.get("id").getAsString());
			order.addProperty("hotel", room.get("hotel").getAsString());
			order.addProperty("room", roomCode);
			order.addProperty("order_no", String.format("H%s%04d", arrival.replace("-", ""), id));
			order.addProperty("acct_status", "已预订");
			order.addProperty("arrival_date", arrival);
			order.addProperty("departure_date", departure);
			order.addProperty("first_arrival_time", arrival + "T14:00:00");
			String last = r.param("reservationOrder.lastArrivalTime");
			order.addProperty("last_arrival_time", last == null ? arrival + "T18:00:00" : last);
			order.addProperty("acct_name", r.param("reservationOrder.acctName"));
			String contact = r.param("reservationOrder.contact");
			order.addProperty("contact", contact == null ? r.param("reservationOrder.acctName") : contact);
			order.addProperty("contact_tel", r.param("reservationOrder.contactTel"));
			order.addProperty("room_num", num);
			order.addProperty("total_amount", r.param("reservationOrder.totalAmount"));
			reservations.put(id, order);
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("id", id);
			record.put("order_no", order.get("order_no").getAsString());
			return ApiServer.record(record);
		}
	}
}
