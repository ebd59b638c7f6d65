// Stands in for the back end's second-phase paths of the parking, coupon, sharing, navigation and
// Wi-Fi screens: car parks with their spaces and parked cars (the plates of ServiceApi's bills), free
// spaces, routes to a car (image URLs), parking coupons, the member's merchant coupons (those of
// coupons.json), scanned codes and plates, location sharing, the map's key points, SMS codes (written to
// the console instead of sent) and the airport SSIDs. Seeded from stubs/data/api/second.json. It serves
// the car and route pictures of the car parks' spaces and the key points' pictures and voice prompts
// (paths: the app puts Urls.IMG_URL in front).
package stubs.api;

import static stubs.api.ApiServer.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SecondApi implements ApiServer.ApiModule {

	final Map<String, JsonObject> parks = new LinkedHashMap<String, JsonObject>();
	/** Parked cars by plate (parkId, spaceNo). */
	final Map<String, JsonObject> cars = new HashMap<String, JsonObject>();
	/** Spaces registered by owner (parkingAdd): {parkId, spaceNo}. */
	final Map<String, String[]> registered = new ConcurrentHashMap<String, String[]>();
	final Map<String, JsonObject> parkCoupons = new HashMap<String, JsonObject>();
	/** Claimed parking coupons by code: owner, date, state ("YESSTATE" = not used yet). */
	final Map<String, JsonObject> parkClaims = new ConcurrentHashMap<String, JsonObject>();
	/** Merchant coupons of coupons.json by name and by couponsId. */
	final Map<String, JsonObject> coupons = new HashMap<String, JsonObject>();
	/** Claimed merchant coupons: member, coupon (name), state ("YESSTATE" = used). */
	final List<JsonObject> claims = new CopyOnWriteArrayList<JsonObject>();
	/** Recorded plate numbers by owner. */
	final Map<String, List<String>> plates = new ConcurrentHashMap<String, List<String>>();
	/** Scanned codes (name, description, owner, time). */
	final List<Map<String, String>> codes = new CopyOnWriteArrayList<Map<String, String>>();
	/** Share setting and last shared position by owner. */
	final Map<String, JsonObject> shares = new ConcurrentHashMap<String, JsonObject>();
	/** Positions granted to a friend: owner + ":" + friend's tel. */
	final Map<String, JsonObject> grants = new ConcurrentHashMap<String, JsonObject>();
	/** Open navigation requests: owner -> tel of who asked. */
	final Map<String, String> requests = new ConcurrentHashMap<String, String>();
	/** SMS codes sent, by telephone. */
	final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** MemberApi's store, where a friend is found by telephone. */
	private final MemberApi memberApi;
	final List<JsonObject> points = new ArrayList<JsonObject>();
	final List<JsonObject> ssids = new ArrayList<JsonObject>();

	private final Random random = new Random();

	public SecondApi(MemberApi memberApi) {
		this.memberApi = memberApi;
	}

	@Override
	public void register(ApiServer server) {
		try {
			JsonObject data = server.data("second.json").getAsJsonObject();
			data.getAsJsonArray("parks").forEach(e -> parks.put(e.getAsJsonObject().get("parkId").getAsString(), e.getAsJsonObject()));
			data.getAsJsonArray("cars").forEach(e -> cars.put(e.getAsJsonObject().get("plate").getAsString(), e.getAsJsonObject()));
			data.getAsJsonArray("parkCoupons").forEach(e -> parkCoupons.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject()));
			data.getAsJsonArray("parkClaims").forEach(e -> parkClaims.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject()));
			data.getAsJsonArray("claims").forEach(e -> claims.add(e.getAsJsonObject()));
			data.getAsJsonArray("points").forEach(e -> points.add(e.getAsJsonObject()));
			for (JsonObject point : points) {
				server.picture(point.get("image").getAsString());
				server.sound(point.get("voice").getAsString());
			}
			data.getAsJsonArray("shares").forEach(e -> shares.put(e.getAsJsonObject().get("member").getAsString(), e.getAsJsonObject()));
			data.getAsJsonArray("ssids").forEach(e -> ssids.add(e.getAsJsonObject()));
			ssids.sort(Comparator.comparing(w -> w.get("displayOrder").getAsString()));
			for (JsonElement e : server.data("coupons.json").getAsJsonArray()) {
				coupons.put(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject());
				coupons.put(e.getAsJsonObject().get("couponsId").getAsString(), e.getAsJsonObject());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		parking(server);
		couponPaths(server);
		sharing(server);
		server.route("/api/getNavigationPoint.shtml", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject point : points) {
				if (point.get("floorId").getAsString().equals(r.param("entityQuery.floorId"))) {
					rows.add(point);
				}
			}
			return ApiServer.rows(rows);
		});
		server.route("/api/querySsid.shtml", r -> ApiServer.rows(ssids));
		server.route("/api/sendCode.shtml", r -> {
			String tel = r.param("entityQuery.telephone");
			if (tel == null || tel.trim().isEmpty()) {
				return ApiServer.model(false, "请输入手机号", null);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(tel.trim(), code);
			System.out.println("SMS to " + tel.trim() + ": " + code);
			return ApiServer.model(true, "验证码已发送", null);
		});
		server.route("/api/isCheckCodeSsid.shtml", r -> {
			String tel = String.valueOf(r.param("entityQuery.telephone")).trim();
			String code = smsCodes.get(tel);
			if (code == null || !code.equals(r.param("entityQuery.code"))) {
				return ApiServer.model(false, "验证码错误", null);
			}
			smsCodes.remove(tel);
			return ApiServer.model(true, "验证成功", null);
		});
		server.route("/h5/recordcode/save.shtml", r -> {
			Map<String, String> code = new LinkedHashMap<String, String>();
			code.put("name", r.param("entity.name"));
			code.put("description", r.param("entity.description"));
			code.put("owner", owner(r));
			code.put("time", now("yyyy-MM-dd HH:mm:ss"));
			codes.add(code);
			return ApiServer.model(true, "", null);
		});
	}

	private void parking(ApiServer server) {
		server.route("/api/getParkingListJson.shtml", r -> {
			List<Object> items = new ArrayList<Object>();
			for (JsonObject park : parks.values()) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("parkId", park.get("parkId").getAsString());
				item.put("parkName", park.get("parkName").getAsString());
				items.add(item);
			}
			return ApiServer.model(true, "", items);
		});
		server.route("/api/getFreeSpaceNum.shtml", r -> {
			JsonObject park = parks.get(r.param("entityQuery.parkId"));
			if (park == null) {
				return ApiServer.model(false, "停车场不存在", null);
			}
			Set<String> taken = new HashSet<String>();
			cars.values().forEach(c -> taken.add(c.get("parkId").getAsString() + "/" + c.get("spaceNo").getAsString()));
			registered.values().forEach(s -> taken.add(s[0] + "/" + s[1]));
			int total = park.get("areas").getAsString().length() * park.get("perArea").getAsInt();
			int used = 0;
			for (String space : taken) {
				used += space.startsWith(park.get("parkId").getAsString() + "/") ? 1 : 0;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("parkName", park.get("parkName").getAsString());
			item.put("totalNum", total);
			item.put("freeSpaceNum", total - used);
			return ApiServer.model(true, "", Collections.singletonList(item));
		});
		server.route("/api/getParkingInfo.shtml", r -> {
			JsonObject car = cars.get(plate(r.param("plateNo")));
			if (car == null) {
				return ApiServer.model(false, "未查询到车辆" + plate(r.param("plateNo")) + "的停车记录", null);
			}
			JsonObject park = parks.get(car.get("parkId").getAsString());
			String space = car.get("spaceNo").getAsString();
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("parkName", park.get("parkName").getAsString());
			item.put("floorName", park.get("floor").getAsString());
			item.put("area", space.substring(0, 1) + "区");
			item.put("spaceNo", space);
			item.put("carImage", host(r) + "/upload/park/car/" + park.get("parkId").getAsString() + "_" + space + ".png");
			return ApiServer.model(true, "", Collections.singletonList(item));
		});
		server.route("/api/getCarRouteInfo3.shtml", r -> {
			JsonObject car = cars.get(plate(r.param("entityQuery.plateNo")));
			if (car == null) {
				return ApiServer.model(false, "未查询到车辆" + plate(r.param("entityQuery.plateNo")) + "的停车记录", null);
			}
			return route(r, car.get("parkId").getAsString(), r.param("entityQuery.beginNo"), car.get("spaceNo").getAsString());
		});
		server.route("/api/getCarRouteInfo2.shtml", r -> route(r, r.param("parkId"), r.param("beginNo"), r.param("endNo")));
		// The pictures that getParkingInfo (<park>_<space>.png) and the routes (<park>_<begin>_<end>.png) name.
		server.route("/upload/park/car/", r -> {
			String[] name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "").split("_");
			return name.length == 2 && parks.containsKey(name[0]) && isSpace(parks.get(name[0]), name[1]) ? ApiServer.picture(r) : null;
		});
		server.route("/upload/park/route/", r -> {
			String[] name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "").split("_");
			return name.length == 3 && parks.containsKey(name[0]) && ("IN".equals(name[1]) || isSpace(parks.get(name[0]), name[1]))
					&& isSpace(parks.get(name[0]), name[2]) ? ApiServer.picture(r) : null;
		});
		server.route("/api/parkingAdd.shtml", r -> {
			String parkId = r.param("entity.name");
			String space = String.valueOf(r.param("entity.spaceNo")).trim().toUpperCase();
			if (!parks.containsKey(parkId) || !isSpace(parks.get(parkId), space)) {
				return ApiServer.model(false, "车位编号错误", null);
			}
			registered.put(owner(r), new String[] {parkId, space});
			return ApiServer.model(true, "停车登记成功", null);
		});
		server.route("/h5/recordplateno/save.shtml", r -> {
			List<String> mine = plates.computeIfAbsent(owner(r), k -> new CopyOnWriteArrayList<String>());
			String plate = plate(r.param("entity.name"));
			if (!plate.isEmpty() && !mine.contains(plate)) {
				mine.add(plate);
			}
			return ApiServer.model(true, "", null);
		});
		server.route("/h5/recordplateno/listjson.shtml", r -> {
			List<Object> rows = new ArrayList<Object>();
			List<String> mine = plates.getOrDefault(owner(r), new ArrayList<String>());
			for (int i = 0; i < mine.size(); i++) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("id", String.valueOf(i + 1));
				row.put("name", mine.get(i));
				rows.add(row);
			}
			return ApiServer.rows(rows);
		});
	}

	/** The route image from a start space (or the entrance) to an end space of a car park. */
	private Map<String, Object> route(ApiServer.Request r, String parkId, String begin, String end) {
		JsonObject park = parks.get(parkId);
		begin = begin == null || begin.trim().isEmpty() ? "IN" : begin.trim().toUpperCase();
		end = String.valueOf(end).trim().toUpperCase();
		if (park == null) {
			return ApiServer.model(false, "停车场不存在", null);
		}
		if (!isSpace(park, end) || !("IN".equals(begin) || isSpace(park, begin))) {
			return ApiServer.model(false, "车位编号错误", null);
		}
		Map<String, Object> route = new LinkedHashMap<String, Object>();
		route.put("carRoute", host(r) + "/upload/park/route/" + parkId + "_" + begin + "_" + end + ".png");
		return ApiServer.model(true, "", route);
	}

	/** A space is an area letter of the park and a number from 1 to perArea. */
	private static boolean isSpace(JsonObject park, String space) {
		return space.matches("[A-Z]\\d{1,3}") && park.get("areas").getAsString().indexOf(space.charAt(0)) >= 0
				&& Integer.parseInt(space.substring(1)) >= 1 && Integer.parseInt(space.substring(1)) <= park.get("perArea").getAsInt();
	}

	private void couponPaths(ApiServer server) {
		server.route("/api/queryCoupons.shtml", r -> {
			List<Object> items = new ArrayList<Object>();
			for (Map.Entry<String, JsonObject> claim : parkClaims.entrySet()) {
				if (owner(r).equals(claim.getValue().get("member").getAsString())) {
					JsonObject coupon = parkCoupons.get(claim.getKey());
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("id", coupon.get("id").getAsString());
					item.put("name", coupon.get("name").getAsString());
					item.put("price", coupon.get("price").getAsDouble());
					item.put("state", claim.getValue().get("state").getAsString());
					item.put("createTime", claim.getValue().get("date").getAsString());
					items.add(item);
				}
			}
			items.sort(Comparator.comparing(i -> String.valueOf(((Map<?, ?>) i).get("createTime"))).reversed());
			return ApiServer.model(true, "", items);
		});
		server.route("/api/addUseCoupons.shtml", r -> {
			String code = String.valueOf(r.param("entity.code")).trim();
			if (!parkCoupons.containsKey(code)) {
				return ApiServer.model(false, "无效的优惠券", null);
			}
			JsonObject claim = new JsonObject();
			claim.addProperty("member", owner(r));
			claim.addProperty("date", now("yyyy-MM-dd"));
			claim.addProperty("state", "YESSTATE");
			if (parkClaims.putIfAbsent(code, claim) != null) {
				return ApiServer.model(false, "该优惠券已被领取", null);
			}
			return ApiServer.model(true, "领取成功", null);
		});
		server.route("/merchant/second/coupons/getCouponsByMember.shtml", r -> {
			JsonObject member = MemberApi.loginMember(r);
			String key = r.param("entity.name") != null ? r.param("entity.name") : r.param("entity.id");
			JsonObject coupon = coupons.get(String.valueOf(key).trim());
			if (member == null) {
				return ApiServer.model(false, "请先登录", null);
			}
			if (coupon == null || coupon.get("status").getAsInt() != 0 || !valid(coupon)) {
				return ApiServer.model(false, "优惠券不存在或已下架", null);
			}
			String id = member.get("id").getAsString();
			for (JsonObject claim : claims) {
				if (claim.get("member").getAsString().equals(id) && claim.get("coupon").getAsString().equals(coupon.get("name").getAsString())) {
					return ApiServer.model(false, "您已领取过该优惠券", null);
				}
			}
			JsonObject claim = new JsonObject();
			claim.addProperty("member", id);
			claim.addProperty("coupon", coupon.get("name").getAsString());
			claim.addProperty("state", "NOSTATE");
			claims.add(claim);
			return ApiServer.model(true, "领取成功", null);
		});
		server.route("/merchant/second/usecoupons/getCouponsToMember.shtml", r -> {
			JsonObject member = MemberApi.loginMember(r);
			if (member == null) {
				return ApiServer.model(false, "请先登录", null);
			}
			int status = r.intParam("entityQuery.status", 0);
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonObject claim : claims) {
				JsonObject coupon = coupons.get(claim.get("coupon").getAsString());
				boolean used = "YESSTATE".equals(claim.get("state").getAsString());
				boolean valid = valid(coupon);
				if (claim.get("member").getAsString().equals(member.get("id").getAsString())
						&& (status == 0 || status == 1 && valid && !used || status == 2 && used || status == 3 && !valid)) {
					JsonObject item = coupon.deepCopy();
					item.addProperty("state", claim.get("state").getAsString());
					item.addProperty("isDate", valid);
					item.addProperty("type", items.size() % 3);
					items.add(item);
				}
			}
			return ApiServer.listModel(items, r, 10);
		});
	}

	/** A coupon is valid up to and including its date (createTime). */
	private static boolean valid(JsonObject coupon) {
		return coupon.get("createTime").getAsString().compareTo(now("yyyy-MM-dd")) >= 0;
	}

	private void sharing(ApiServer server) {
		server.route("/api/saveShare.shtml", r -> {
			String state = r.param("state");
			String tel = r.param("tel ");
			JsonObject position = new JsonObject();
			for (String key : new String[] {"lngx", "laty", "floorId"}) {
				if (r.param("entity." + key) != null) {
					position.addProperty(key, Double.parseDouble(r.param("entity." + key)));
				}
			}
			if (tel != null) {
				requests.remove(owner(r), tel);
				if ("true".equals(r.param("flag "))) {
					grants.put(owner(r) + ":" + tel, position);
					return ApiServer.model(true, "已同意" + tel + "的导航请求", null);
				}
				grants.remove(owner(r) + ":" + tel);
				return ApiServer.model(true, "已拒绝" + tel + "的导航请求", null);
			}
			if (!"PUBLICSHARE".equals(state) && !"FRIENDSHARE".equals(state) && !"NOSHARE".equals(state)) {
				return ApiServer.model(false, "共享状态错误", null);
			}
			JsonObject share = shares.computeIfAbsent(owner(r), k -> new JsonObject());
			share.addProperty("state", state);
			position.entrySet().forEach(e -> share.add(e.getKey(), e.getValue()));
			return ApiServer.model(true, "位置共享设置成功", null);
		});
		server.route("/api/queryShare.shtml", r -> {
			JsonObject share = shares.get(owner(r));
			return ApiServer.model(true, "", share == null ? "NOSHARE" : share.get("state").getAsString());
		});
		server.route("/api/shareFriend.shtml", r -> {
			String tel = String.valueOf(r.param("entityQuery.name")).trim();
			JsonObject friend = memberApi.byTel(tel);
			if (friend == null) {
				return ApiServer.model(false, "该用户不存在", null);
			}
			String friendId = friend.get("id").getAsString();
			JsonObject share = shares.get(friendId);
			String state = share == null ? "NOSHARE" : share.get("state").getAsString();
			JsonObject me = MemberApi.loginMember(r);
			String myTel = me == null ? "" : me.get("tel").getAsString();
			JsonObject position = "PUBLICSHARE".equals(state) ? share : grants.get(friendId + ":" + myTel);
			if ("NOSHARE".equals(state) || position == null && me == null) {
				return ApiServer.model(false, "对方未开启位置共享", null);
			}
			if (position == null || !position.has("floorId")) {
				requests.put(friendId, myTel);
				return ApiServer.model(false, "已向对方发送导航请求，请等待对方同意", null);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("floorId", position.get("floorId").getAsInt());
			data.put("lngx", position.get("lngx").getAsFloat());
			data.put("laty", position.get("laty").getAsFloat());
			return ApiServer.model(true, "", data);
		});
	}

	/** The member logged in on the session, else the device uuid (appId), else the session. */
	static String owner(ApiServer.Request r) {
		JsonObject member = MemberApi.loginMember(r);
		if (member != null) {
			return member.get("id").getAsString();
		}
		String appId = r.param("appId") != null ? r.param("appId") : r.param("entityQuery.appId");
		return appId != null && !appId.isEmpty() ? "uuid:" + appId : "session:" + r.session.id;
	}

	private static String plate(String plate) {
		return String.valueOf(plate).trim().toUpperCase();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
