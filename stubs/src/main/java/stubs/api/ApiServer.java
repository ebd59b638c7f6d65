// Stands in for the app's back end (Urls.API_HOST and the second-phase host) and every other HTTP
// host the app calls (the indoor GIS): one HTTP server, paths registered by module (see ApiModule),
// state held in memory and seeded from stubs/data.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {

	/** Answers one path: returns the object sent back as JSON (a String or byte[] is sent as it is, null is a 404). */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	/** A module's paths and state. */
	public interface ApiModule {
		void register(ApiServer server);
	}

	/** One request: its form/query parameters and the session the cookie names. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public final Session session;
		public final Headers headers;
		/** The client's address. */
		public final String remote;
		/** Content type of the reply; a route may change it. */
		public String replyType = "application/json;charset=UTF-8";
		/** Uploaded files of a multipart request, by part name. */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** The file names of those files, by part name. */
		public final Map<String, String> fileNames = new HashMap<String, String>();

		Request(String method, String path, Map<String, String> params, Session session, Headers headers,
				String remote) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.session = session;
			this.headers = headers;
			this.remote = remote;
		}

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int defaultValue) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
		}
	}

	/** The server side of the session cookie. */
	public static class Session {
		public final String id;
		public final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

		Session(String id) {
			this.id = id;
		}
	}

	public static final String SESSION_COOKIE = "JSESSIONID";

	private static final Gson GSON = new Gson();

	private final HttpServer server;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final File dataDir;

	public ApiServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	public ApiServer add(ApiModule module) {
		module.register(this);
		return this;
	}

	/** A path ending in "/" answers every path below it that has no route of its own. */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Reads a seed file of stubs/data/api. */
	public JsonElement data(String name) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(dataDir, name).toPath());
		return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
	}

	// ---- reply envelopes ----

	public static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", 200);
		return reply;
	}

	public static Map<String, Object> record(Object record) {
		Map<String, Object> reply = ok();
		reply.put("record", record);
		return reply;
	}

	/** A page of items (page from 1; pageSize 0 or absent = all) with its paging node. */
	public static Map<String, Object> recordset(List<?> items, Request request) {
		int size = request.intParam("pageSize", 0);
		int page = Math.max(1, request.intParam("page", 1));
		int records = items.size();
		if (size <= 0) {
			size = Math.max(records, 1);
		}
		int from = Math.min(records, (page - 1) * size);
		Map<String, Object> reply = ok();
		reply.put("recordset", items.subList(from, Math.min(records, from + size)));
		Map<String, Object> paging = new LinkedHashMap<String, Object>();
		paging.put("currentPage", page);
		paging.put("pageSize", size);
		paging.put("pages", (records + size - 1) / size);
		paging.put("records", records);
		reply.put("paging", paging);
		return reply;
	}

	public static Map<String, Object> exception(String name, String description) {
		Map<String, Object> reply = ok();
		reply.put("exception", name);
		reply.put("description", description);
		return reply;
	}

	/** Second phase, BaseModel / BaseModel2: resCode 0 and isSuccess true on success. */
	public static Map<String, Object> model(boolean success, String resMsg, Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("resCode", success ? 0 : 1);
		reply.put("isSuccess", success);
		reply.put("resMsg", resMsg);
		reply.put("data", data);
		return reply;
	}

	/** Second phase, BaseListModel: one page of items as data (page from entityQuery.paging.page). */
	public static Map<String, Object> listModel(List<?> items, Request request, int pageSize) {
		int page = Math.max(1, request.intParam("entityQuery.paging.page", 1));
		int from = Math.min(items.size(), (page - 1) * pageSize);
		Map<String, Object> reply = model(true, "", items.subList(from, Math.min(items.size(), from + pageSize)));
		reply.put("pageCount", page);
		reply.put("countPage", (items.size() + pageSize - 1) / pageSize);
		return reply;
	}

	/** Second phase, BaseListModel2. */
	public static Map<String, Object> rows(List<?> items) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("total", items.size());
		reply.put("rows", items);
		return reply;
	}

	// ---- pictures, files and pages that the answers name ----

	/** The address of this server as the request reached it, for values the app uses as full addresses. */
	public static String host(Request request) {
		return "http://" + request.headers.getFirst("Host");
	}

	/** The answer with each path ("/…") in the given fields made a full address on the request's host. */
	public static JsonElement hosted(Object answer, Request request, Collection<String> fields) {
		return hosted(GSON.toJsonTree(answer), false, host(request), fields);
	}

	private static JsonElement hosted(JsonElement json, boolean address, String host, Collection<String> fields) {
		if (json.isJsonObject()) {
			for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
				member.setValue(hosted(member.getValue(), fields.contains(member.getKey()), host, fields));
			}
		} else if (json.isJsonArray()) {
			JsonArray array = json.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				array.set(i, hosted(array.get(i), address, host, fields));
			}
		} else if (address && json.isJsonPrimitive() && json.getAsString().startsWith("/")) {
			return new JsonPrimitive(host + json.getAsString());
		}
		return json;
	}

	/** Serves a picture that the data names. */
	public void picture(String path) {
		route(path, ApiServer::picture);
	}

	/** A plain solid PNG whose colour comes from the path asked for, so that each item has its own. */
	public static byte[] picture(Request request) throws IOException {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), request.path.hashCode() & 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		request.replyType = "image/png";
		return out.toByteArray();
	}

	/** Serves a page built from an item's title and text. */
	public void page(String path, String title, String text) {
		route(path, r -> page(r, title, text));
	}

	/** A plain HTML page of a title and a text. */
	public static String page(Request request, String title, String text) {
		return html(request, title, "<p>" + text + "</p>");
	}

	/** A plain HTML page of a title and a body written in HTML. */
	public static String html(Request request, String title, String body) {
		request.replyType = "text/html;charset=UTF-8";
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2>" + body
				+ "</body></html>";
	}

	/** Serves a file as it is. */
	public void file(String path, String type, byte[] bytes) {
		route(path, r -> {
			r.replyType = type;
			return bytes;
		});
	}

	/**
	 * Serves a voice prompt: half a second of silence as MP3, frames of MPEG-1 Layer III (128 kbit/s,
	 * 44.1 kHz, mono; 417 bytes each) whose side information and data are all zero.
	 */
	public void sound(String path) {
		byte[] frames = new byte[417 * 19];
		for (int at = 0; at < frames.length; at += 417) {
			frames[at] = (byte) 0xFF;
			frames[at + 1] = (byte) 0xFB;
			frames[at + 2] = (byte) 0x90;
			frames[at + 3] = (byte) 0xC0;
		}
		file(path, "audio/mpeg", frames);
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(exchange.getRequestBody());
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			Request request = new Request(exchange.getRequestMethod(), path, params, session(exchange),
					exchange.getRequestHeaders(), exchange.getRemoteAddress().getAddress().getHostAddress());
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
			}
			Route route = routes.get(path);
			for (String prefix = path; route == null && prefix.lastIndexOf('/') > 0;) {
				prefix = prefix.substring(0, prefix.lastIndexOf('/'));
				route = routes.get(prefix + "/");
			}
			if (route == null) {
				send(exchange, 404, "text/plain", "no route: " + path);
				return;
			}
			Object answer = route.answer(request);
			if (answer == null) {
				send(exchange, 404, "text/plain", "");
				return;
			}
			if (answer instanceof byte[]) {
				send(exchange, 200, request.replyType, (byte[]) answer);
				return;
			}
			send(exchange, 200, request.replyType, answer instanceof String ? (String) answer : GSON.toJson(answer));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private Session session(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && SESSION_COOKIE.equals(pair[0]) && sessions.containsKey(pair[1])) {
						return sessions.get(pair[1]);
					}
				}
			}
		}
		Session session = new Session(UUID.randomUUID().toString().replace("-", ""));
		sessions.put(session.id, session);
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/");
		return session;
	}

	private static void parseForm(String text, Map<String, String> params) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Text parts go to the parameters, parts with a filename to the files. */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (split < 0 || nameAt < 0 || nameAt > split) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(split + 4, part.length() - 2);
			if (part.substring(0, split).contains("filename=")) {
				request.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
				int at = part.indexOf("filename=\"") + 10;
				request.fileNames.put(name, new String(part.substring(at, part.indexOf('"', at)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				request.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
