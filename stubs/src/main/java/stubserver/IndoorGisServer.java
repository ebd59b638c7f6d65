/*
 * Stands in for the indoor-map GIS server (203.0.113.x:80), which can't be had: HTTP GET
 * /rggis/api/indoor/... as GisImpl and HttpActionImpl call it (buildings by user, map by floor,
 * the floor's SVG, floor POIs, POI search, navigation path over the floor's walkable graph, user
 * info, user positions). Answers are computed from IndoorData.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class IndoorGisServer implements HttpHandler {

	private static final String API = "/rggis/api/indoor/";
	private static final String MAPS = "/rggis/maps/";

	private final IndoorData data;
	private HttpServer server;

	public IndoorGisServer(IndoorData data) {
		this.data = data;
	}

	/** Serves on port (0 = a free one); returns the port. */
	public static IndoorGisServer start(int port, IndoorData data) throws Exception {
		IndoorGisServer gis = new IndoorGisServer(data);
		gis.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		gis.server.createContext("/rggis/", gis);
		gis.server.start();
		return gis;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String body = null;
			String type = "application/json; charset=utf-8";
			if (path.startsWith(MAPS)) {
				File f = new File(data.dir, new File(path.substring(MAPS.length())).getName());
				if (f.isFile()) {
					body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
					type = "image/svg+xml; charset=utf-8";
				}
			} else if (path.startsWith(API)) {
				body = api(path.substring(API.length()), q, ex.getRequestHeaders().getFirst("Host"));
			}
			byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private String api(String p, Map<String, String> q, String host) {
		if (p.equals("buildingsByUser/search")) {
			JsonObject u = user(q.get("userName"), q.get("password"));
			JsonArray out = new JsonArray();
			if (u != null) {
				for (JsonElement id : u.getAsJsonArray("buildings")) {
					out.add(data.building(id.getAsInt()));
				}
			}
			return out.toString();
		}
		if (p.equals("userInfo/search")) {
			JsonObject u = user(q.get("userName"), q.get("password"));
			if (u == null) {
				return null;
			}
			JsonObject o = new JsonObject();
			o.add("roleID", u.get("roleID"));
			o.add("regionIDSet", u.get("regionIDSet"));
			return o.toString();
		}
		if (p.equals("buildings/search")) {
			JsonArray out = new JsonArray();
			for (JsonElement e : data.json.getAsJsonArray("buildings")) {
				JsonObject b = e.getAsJsonObject();
				if ((!q.containsKey("regionID") || b.get("regionID").getAsString().equals(q.get("regionID")))
						&& (!q.containsKey("city") || b.get("city").getAsString().equals(q.get("city")))
						&& (!q.containsKey("regionName") || b.get("regionName").getAsString().equals(q.get("regionName")))) {
					out.add(b);
				}
			}
			return out.toString();
		}
		if (p.startsWith("building/") && p.substring(9).matches("\\d+")) {
			JsonObject b = data.building(Integer.parseInt(p.substring(9)));
			return b == null ? null : b.toString();
		}
		if (p.startsWith("floor/") && p.substring(6).matches("\\d+")) {
			JsonObject f = data.floor(Integer.parseInt(p.substring(6)));
			return f == null ? null : f.toString();
		}
		if (p.startsWith("map/")) {
			JsonObject f = data.floor(Integer.parseInt(p.substring(4)));
			return f == null ? null : "http://" + host + "/rggis/" + f.get("mapURL").getAsString();
		}
		if (p.startsWith("floorpoi/") || p.startsWith("searchfloorpoi/")) {
			return pois(Integer.parseInt(p.substring(p.indexOf('/') + 1)), null).toString();
		}
		if (p.equals("floor/poisearch")) {
			return pois(Integer.parseInt(q.get("floorID")), q.get("key")).toString();
		}
		if (p.equals("navigate/search")) {
			return IndoorRoute.path(data, Integer.parseInt(q.get("startFloorID")), Float.parseFloat(q.get("startX")),
					Float.parseFloat(q.get("startY")), Integer.parseInt(q.get("endFloorID")),
					Float.parseFloat(q.get("endX")), Float.parseFloat(q.get("endY"))).toString();
		}
		if (p.equals("userLoc/get")) {
			JsonArray out = new JsonArray();
			for (JsonElement e : data.json.getAsJsonArray("userLocs")) {
				JsonObject l = e.getAsJsonObject();
				String t = l.get("time").getAsString();
				if (l.get("mac").getAsString().equals(q.get("mac"))
						&& ("0".equals(q.get("floorid")) || l.get("floorid").getAsString().equals(q.get("floorid")))
						&& ("null".equals(q.get("stime")) || t.compareTo(q.get("stime")) >= 0)
						&& ("null".equals(q.get("etime")) || t.compareTo(q.get("etime")) <= 0)) {
					out.add(l);
				}
			}
			return out.toString();
		}
		return null;
	}

	/** POIs of the floor, those whose name holds key when key is given. */
	private JsonArray pois(int floorId, String key) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.json.getAsJsonArray("pois")) {
			JsonObject poi = e.getAsJsonObject();
			if (poi.get("floorID").getAsInt() == floorId && (key == null || poi.get("name").getAsString().contains(key))) {
				out.add(poi);
			}
		}
		return out;
	}

	/** The user whose name matches and whose password's MD5 (lower-case hex) is the one given. */
	private JsonObject user(String name, String md5) {
		for (JsonElement e : data.json.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("userName").getAsString().equals(name) && md5(u.get("password").getAsString()).equals(md5)) {
				return u;
			}
		}
		return null;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}
}
