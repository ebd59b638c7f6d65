// Stands in for the back end's travel paths of the first phase: flight detail, schedules, airports,
// airlines and terminals; the online check-in (passenger log-in, seat map, check-in, cancel, the
// passenger's check-ins, the agreement and the web check-in pages, the captcha and boarding pass
// images drawn as PNG, the pass as a QR code of the check-in); the call centre; and the member
// paths besides log-in (SMS check code, sign-up, password, profile, push switch, agreement).
// Seeded from stubs/data/api/travel.json (flights from flights.json; the members, the logged-in one
// among them, are MemberApi's). The SMS check code is not sent: it is printed on stdout.
package stubs.api;

import static stubs.api.ApiServer.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class TravelApi implements ApiServer.ApiModule {

	/** A check code is good for this long (ms). */
	static final long CODE_LIFE = 10 * 60 * 1000L;

	/** The airports of the hosting cities: a schedule from one of them departs. */
	static final String HOSTS = "XMN FOC WUS LCX";

	JsonObject data;
	final Map<Integer, JsonObject> flights = new LinkedHashMap<Integer, JsonObject>();
	/** username -> member: MemberApi's store (the seeded ones and those signed up here) */
	final Map<String, JsonObject> members;
	private final MemberApi memberApi;
	/** ticket segment id -> segment */
	final Map<String, JsonObject> segments = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> checkins = new ArrayList<JsonObject>();
	/** tel -> [code, time sent] */
	final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
	private final Random random = new Random();

	/** What a screen shows for each refusal of the member paths. */
	private static final Map<String, String> REFUSALS = new LinkedHashMap<String, String>();
	static {
		REFUSALS.put("CodeIsNotGenerateException", "请先获取验证码");
		REFUSALS.put("CodeIsTimeOutException", "验证码已过期");
		REFUSALS.put("CodeCheckException", "验证码错误");
		REFUSALS.put("InvalidUsernameException", "用户名不存在");
		REFUSALS.put("TelExistedRegisterException", "手机号已注册");
	}

	public TravelApi(MemberApi memberApi) {
		this.memberApi = memberApi;
		members = memberApi.members;
	}

	@Override
	public void register(ApiServer server) {
		try {
			data = server.data("travel.json").getAsJsonObject();
			for (JsonElement e : server.data("flights.json").getAsJsonArray()) {
				flights.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (JsonElement p : data.getAsJsonArray("passengers")) {
			for (JsonElement s : p.getAsJsonObject().getAsJsonArray("segments")) {
				segments.put(s.getAsJsonObject().get("id").getAsString(), s.getAsJsonObject());
			}
		}
		for (JsonElement e : data.getAsJsonArray("checkins")) {
			checkins.add(e.getAsJsonObject());
		}
		data.getAsJsonArray("airlines").forEach(a -> server.picture(a.getAsJsonObject().get("logo").getAsString()));
		registerFlights(server);
		registerCheckin(server);
		registerMember(server);
	}

	private void registerFlights(ApiServer server) {
		server.route("/api/active-flight/get-status.shtml", r -> {
			JsonObject flight = flights.get(r.intParam("id", 0));
			return flight == null ? ApiServer.exception("FlightNotFoundException", "航班不存在")
					: ApiServer.record(DeviceApi.flightRecord(flight, r));
		});
		server.route("/api/flight-schedule/query.shtml", r -> {
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonElement e : data.getAsJsonArray("schedules")) {
				JsonObject s = e.getAsJsonObject().deepCopy();
				JsonObject airline = find(data.getAsJsonArray("airlines"), "id", s.remove("airline").getAsString());
				String code = airline.get("iata_code").getAsString();
				if (is(r.param("param.carrier"), code) && is(r.param("param.origin"), s.get("origin_code").getAsString())
						&& is(r.param("param.destination"), s.get("destination_code").getAsString())
						&& (empty(r.param("param.flightCode")) || (code + s.get("flight").getAsString()).contains(r.param("param.flightCode").toUpperCase()))) {
					JsonObject a = new JsonObject();
					a.add("id", airline.get("id"));
					a.add("iata_code", airline.get("iata_code"));
					a.add("cn_name", airline.get("display_name"));
					a.add("cn_abbr", airline.get("cn_abbr"));
					a.addProperty("logo", host(r) + airline.get("logo").getAsString());
					s.add("airline", a);
					s.addProperty("direction", HOSTS.contains(s.get("origin_code").getAsString()) ? "D" : "A");
					items.add(s);
				}
			}
			items.sort(Comparator.comparing((JsonObject s) -> s.get("takeoff_time").getAsString()));
			return ApiServer.recordset(items, r);
		});
		server.route("/api/flight/query-airport.shtml", r -> ApiServer.recordset(byKeyword(data.getAsJsonArray("airports"), r.param("keyword")), r));
		server.route("/api/flight/query-airline.shtml", r -> ApiServer.recordset(byKeyword(data.getAsJsonArray("airlines"), r.param("keyword")), r));
		server.route("/api/terminal/query.shtml", r -> {
			List<Object> items = new ArrayList<Object>();
			for (JsonElement e : data.getAsJsonArray("terminals")) {
				if (e.getAsJsonObject().get("cityId").getAsString().equals(r.param("cityId"))) {
					items.add(e);
				}
			}
			return ApiServer.recordset(items, r);
		});
		server.route("/api/call-center.shtml", r -> {
			JsonObject city = data.getAsJsonObject("cities").getAsJsonObject(r.param("cityId"));
			if (city == null) {
				return ApiServer.exception("CityNotFoundException", "城市不存在");
			}
			if ("html".equals(r.param("format"))) {
				return ApiServer.page(r, city.get("name").getAsString() + "机场服务热线", city.get("telephone").getAsString());
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("telephone", city.get("telephone").getAsString());
			record.put("html_url", host(r) + r.path + "?format=html&cityId=" + r.param("cityId"));
			return ApiServer.record(record);
		});
	}

	/** Sends the image as PNG. */
	static byte[] png(ApiServer.Request r, BufferedImage image) throws IOException {
		r.replyType = "image/png";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private void registerCheckin(ApiServer server) {
		server.route("/api/checkin/index.shtml", r -> {
			String code = String.valueOf(1000 + random.nextInt(9000));
			r.session.attributes.put("validationCode", code);
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("validation_url", host(r) + "/api/checkin/validation.png?code=" + code);
			return ApiServer.record(record);
		});
		server.route("/api/checkin/validation.png", r -> {
			BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 80, 30);
			g.setColor(Color.BLACK);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
			g.drawString(String.valueOf(r.session.attributes.getOrDefault("validationCode", r.param("code"))), 10, 23);
			g.dispose();
			return png(r, image);
		});
		server.route("/api/checkin/login.shtml", r -> {
			String wanted = (String) r.session.attributes.get("validationCode");
			if (r.param("validationCode") != null && !r.param("validationCode").equals(wanted)) {
				return ApiServer.exception("CodeCheckException", "验证码错误");
			}
			boolean cancel = "true".equals(r.param("cancelOperation"));
			List<Object> items = new ArrayList<Object>();
			for (JsonElement e : data.getAsJsonArray("passengers")) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("name").getAsString().equals(r.param("name")) && p.get("idType").getAsString().equals(r.param("idType"))
						&& p.get("idNumber").getAsString().equalsIgnoreCase(r.param("idNumber"))
						&& p.get("phone").getAsString().equals(r.param("phone"))) {
					r.session.attributes.put("passenger", p);
					for (JsonElement s : p.getAsJsonArray("segments")) {
						JsonObject segment = segment(s.getAsJsonObject());
						segment.addProperty("enabled", cancel == segment.has("seat"));
						items.add(segment);
					}
				}
			}
			return ApiServer.recordset(items, r);
		});
		server.route("/api/checkin/seats.shtml", r -> {
			JsonObject s = segments.get(r.param("segmentId"));
			if (s == null) {
				return ApiServer.exception("SegmentNotFoundException", "航段不存在");
			}
			JsonObject cabin = new JsonObject();
			JsonArray exits = new JsonArray();
			exits.add(s.get("exit"));
			cabin.add("emergency_channels", exits);
			JsonArray groups = new JsonArray();
			int aisles = 0;
			for (char x : s.get("layout").getAsString().toCharArray()) {
				JsonObject group = new JsonObject();
				group.addProperty("aisle", x == '_');
				group.addProperty("code", x == '_' ? "" : String.valueOf(x));
				JsonArray cells = new JsonArray();
				for (int y = 1; x != '_' && y <= s.get("rows").getAsInt(); y++) {
					JsonObject cell = new JsonObject();
					cell.addProperty("id", s.get("id").getAsString() + "-" + y + x);
					cell.addProperty("disabled", s.getAsJsonArray("taken").contains(new JsonPrimitive(y + "" + x)));
					cell.addProperty("position_x", String.valueOf(x));
					cell.addProperty("position_y", String.valueOf(y));
					cells.add(cell);
				}
				aisles += x == '_' ? 1 : 0;
				group.add("cells", cells);
				groups.add(group);
			}
			cabin.addProperty("aisles", aisles);
			cabin.add("groups", groups);
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("segment", segment(s));
			record.put("cabin", cabin);
			return ApiServer.record(record);
		});
		server.route("/api/checkin/checkin.shtml", r -> {
			String seatId = r.param("seatId");
			JsonObject s = seatId == null ? null : segments.get(seatId.substring(0, Math.max(0, seatId.indexOf('-'))));
			JsonObject p = (JsonObject) r.session.attributes.get("passenger");
			String seat = s == null ? null : seatId.substring(seatId.indexOf('-') + 1);
			if (s == null || p == null || s.has("seat") || s.getAsJsonArray("taken").contains(new JsonPrimitive(seat))) {
				return ApiServer.exception("SeatUnavailableException", "座位不可选");
			}
			s.addProperty("seat", seat);
			s.getAsJsonArray("taken").add(seat);
			JsonObject result = segment(s);
			synchronized (checkins) {
				result.addProperty("id", checkins.size() + 1);
				result.addProperty("segment", s.get("id").getAsString());
				result.addProperty("uuid", String.valueOf(r.session.attributes.getOrDefault("uuid", r.session.id)));
				result.addProperty("session", r.session.id);
				result.add("name", p.get("name"));
				result.add("id_number", p.get("idNumber"));
				result.add("phone", p.get("phone"));
				result.addProperty("status", 1);
				result.addProperty("create_time", System.currentTimeMillis());
				result.addProperty("boarding_pass_image", host(r) + "/api/checkin/boarding.png?id=" + (checkins.size() + 1));
				checkins.add(result);
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("bording_pass_image", result.get("boarding_pass_image").getAsString());
			return ApiServer.record(record);
		});
		server.route("/api/checkin/boarding.png", r -> {
			int id = r.intParam("id", 0);
			String text;
			synchronized (checkins) {
				if (id < 1 || id > checkins.size()) {
					return null;
				}
				text = checkins.get(id - 1).toString();
			}
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
				}
			}
			return png(r, image);
		});
		server.route("/api/checkin/cancel.shtml", r -> {
			JsonObject s = segments.get(r.param("segmentId"));
			if (s == null || !s.has("seat")) {
				return ApiServer.exception("NotCheckedInException", "未值机");
			}
			s.getAsJsonArray("taken").remove(s.remove("seat"));
			synchronized (checkins) {
				for (JsonObject c : checkins) {
					if (c.get("segment").getAsString().equals(s.get("id").getAsString())) {
						c.addProperty("status", 2);
					}
				}
			}
			return ApiServer.ok();
		});
		server.route("/api/checkin/query.shtml", r -> {
			if (r.param("uuid") != null) {
				r.session.attributes.put("uuid", r.param("uuid"));
			}
			List<JsonObject> items = new ArrayList<JsonObject>();
			synchronized (checkins) {
				for (JsonObject c : checkins) {
					if (c.get("uuid").getAsString().equals(r.param("uuid"))
							|| c.has("session") && c.get("session").getAsString().equals(r.session.id)) {
						items.add(c);
					}
				}
			}
			items.sort(Comparator.comparingLong((JsonObject c) -> c.get("create_time").getAsLong()).reversed());
			return ApiServer.recordset(items, r);
		});
		server.route("/api/checkin/detail.shtml", r -> {
			JsonObject c = find(checkins, "id", r.param("id"));
			return c == null ? ApiServer.exception("CheckinNotFoundException", "值机记录不存在") : ApiServer.record(c);
		});
		server.route("/api/checkin/agreement.shtml", r -> {
			JsonObject city = data.getAsJsonObject("cities").getAsJsonObject(r.param("cityId"));
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("checkin_agreement_html", city == null ? "" : city.get("agreement").getAsString());
			return ApiServer.record(record);
		});
		String[] wap = {"/api/checkin/wap.shtml", "/api/checkin/wap1.shtml", "/api/checkin/wap2.shtml"};
		for (int i = 0; i < wap.length; i++) {
			JsonObject city = data.getAsJsonObject("cities").getAsJsonObject(String.valueOf(i + 2));
			server.route(wap[i], r -> ApiServer.html(r, city.get("name").getAsString() + "机场网上值机",
					city.get("agreement").getAsString() + "<p>客服电话 " + city.get("telephone").getAsString() + "</p>"));
		}
	}

	private void registerMember(ApiServer server) {
		server.route("/api/send-check-code.shtml", r -> {
			String tel = r.param("tel");
			if (empty(tel)) {
				return ApiServer.exception("InvalidTelException", "手机号为空");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(tel, new String[] {code, String.valueOf(System.currentTimeMillis())});
			System.out.println("SMS check code for " + tel + ": " + code);
			return ApiServer.ok();
		});
		server.route("/api/register-member.shtml", r -> {
			String error = checkCode(r.param("tel"), r.param("code"));
			if (error != null) {
				return ApiServer.exception(error, REFUSALS.get(error));
			}
			if (memberApi.byTel(r.param("tel")) != null) {
				return ApiServer.exception("TelExistedRegisterException", "手机号已注册");
			}
			JsonObject member = new JsonObject();
			member.addProperty("id", String.valueOf(2000 + members.size()));
			for (String key : new String[] {"username", "password", "name", "tel"}) {
				member.addProperty(key, r.param(key));
			}
			member.addProperty("gender", r.intParam("gender", 1));
			if (members.putIfAbsent(r.param("username"), member) != null) {
				return ApiServer.exception("ExistedUsernameException", "用户名已存在");
			}
			codes.remove(r.param("tel"));
			return ApiServer.record(MemberApi.profile(member));
		});
		server.route("/api/member/reset-pwd.shtml", r -> {
			String error = checkCode(r.param("tel"), r.param("code"));
			JsonObject member = memberApi.byTel(r.param("tel"));
			if (error == null && member == null) {
				error = "InvalidUsernameException";
			}
			if (error != null) {
				return ApiServer.exception(error, REFUSALS.get(error));
			}
			member.addProperty("password", r.param("password"));
			codes.remove(r.param("tel"));
			return ApiServer.ok();
		});
		server.route("/api/member/change-pwd.shtml", r -> {
			JsonObject member = MemberApi.loginMember(r);
			if (member == null) {
				return ApiServer.exception("LogonTimeoutException", "请先登录");
			}
			if (!member.get("password").getAsString().equals(r.param("password"))) {
				return ApiServer.exception("InvalidPasswordException", "密码错误");
			}
			member.addProperty("password", r.param("newPassword"));
			return ApiServer.ok();
		});
		server.route("/api/member/change-info.shtml", r -> {
			JsonObject member = MemberApi.loginMember(r);
			if (member == null) {
				return ApiServer.exception("LogonTimeoutException", "请先登录");
			}
			String error = checkCode(r.param("tel"), r.param("code"));
			JsonObject owner = memberApi.byTel(r.param("tel"));
			if (error == null && owner != null && !owner.get("id").equals(member.get("id"))) {
				error = "TelExistedRegisterException";
			}
			if (error != null) {
				return ApiServer.exception(error, REFUSALS.get(error));
			}
			member.addProperty("tel", r.param("tel"));
			member.addProperty("gender", r.intParam("gender", member.get("gender").getAsInt()));
			codes.remove(r.param("tel"));
			return ApiServer.record(MemberApi.profile(member));
		});
		server.route("/api/enable-msg-status.shtml", r -> pushSwitch(r, true));
		server.route("/api/disable-msg-status.shtml", r -> pushSwitch(r, false));
		server.route("/api/member/agreement.shtml", r -> ApiServer.html(r, "会员协议", data.get("agreement").getAsString()));
	}

	/** Keeps the push switch on the logged-in member, else on the session. */
	private static Object pushSwitch(ApiServer.Request r, boolean allow) {
		JsonObject member = MemberApi.loginMember(r);
		if (member != null) {
			member.addProperty("allow_push", allow);
		}
		r.session.attributes.put("allow_push", allow);
		return ApiServer.ok();
	}

	/** The error name of a wrong check code, or null when it is the one last sent to tel and still good. */
	private String checkCode(String tel, String code) {
		String[] sent = tel == null ? null : codes.get(tel);
		if (sent == null) {
			return "CodeIsNotGenerateException";
		}
		if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFE) {
			return "CodeIsTimeOutException";
		}
		return sent[0].equals(code) ? null : "CodeCheckException";
	}

	/** A ticket segment as the check-in screens read it (seat only once checked in). */
	private static JsonObject segment(JsonObject s) {
		JsonObject segment = new JsonObject();
		for (String key : new String[] {"id", "booking_number", "cabin_class", "origin", "destination", "flight", "take_off_time", "ticket", "seat"}) {
			if (s.has(key)) {
				segment.add(key, s.get(key));
			}
		}
		return segment;
	}

	/** Items whose code, name or pinyin holds the keyword, sorted by pinyin. */
	private static List<JsonObject> byKeyword(JsonArray all, String keyword) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement e : all) {
			JsonObject o = e.getAsJsonObject();
			String text = (o.get("iata_code") + " " + o.get("pinyin") + " " + o.get(o.has("display_name") ? "display_name" : "display_cn_name")).toLowerCase();
			if (empty(keyword) || text.contains(keyword.toLowerCase())) {
				items.add(e.getAsJsonObject());
			}
		}
		items.sort(Comparator.comparing((JsonObject o) -> o.get("pinyin").getAsString()));
		return items;
	}

	private static JsonObject find(Iterable<?> items, String key, String value) {
		for (Object o : items) {
			JsonObject item = (JsonObject) o;
			if (item.get(key).getAsString().equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static boolean is(String wanted, String value) {
		return empty(wanted) || wanted.equalsIgnoreCase(value);
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}
}
