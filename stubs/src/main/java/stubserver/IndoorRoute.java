/*
 * Route finding of the GIS replacement server: shortest path (Dijkstra, metres) over the floors'
 * walkable graph in IndoorData, from the node nearest the start to the node nearest the end.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IndoorRoute {

	/** Metres charged for changing floor. */
	private static final double FLOOR_CHANGE = 10;

	/**
	 * The path as GIS path points: scaleX, scaleY, floor, floorID, passbyPOI, dist2nextPoint,
	 * direction.
	 */
	public static JsonArray path(IndoorData data, int sf, float sx, float sy, int ef, float ex, float ey) {
		JsonArray nodes = data.json.getAsJsonObject("graph").getAsJsonArray("nodes");
		JsonArray edges = data.json.getAsJsonObject("graph").getAsJsonArray("edges");
		int n = nodes.size();
		int from = nearest(data, nodes, sf, sx, sy), to = nearest(data, nodes, ef, ex, ey);
		JsonArray out = new JsonArray();
		if (from < 0 || to < 0) {
			return out;
		}
		double[] dist = new double[n];
		int[] prev = new int[n];
		boolean[] done = new boolean[n];
		Arrays.fill(dist, Double.MAX_VALUE);
		Arrays.fill(prev, -1);
		dist[from] = 0;
		for (int k = 0; k < n; k++) {
			int u = -1;
			for (int i = 0; i < n; i++) {
				if (!done[i] && dist[i] < Double.MAX_VALUE && (u < 0 || dist[i] < dist[u])) {
					u = i;
				}
			}
			if (u < 0) {
				break;
			}
			done[u] = true;
			for (JsonElement e : edges) {
				int a = e.getAsJsonArray().get(0).getAsInt(), b = e.getAsJsonArray().get(1).getAsInt();
				int v = a == u ? b : (b == u ? a : -1);
				if (v >= 0 && dist[u] + metres(data, node(nodes, u), node(nodes, v)) < dist[v]) {
					dist[v] = dist[u] + metres(data, node(nodes, u), node(nodes, v));
					prev[v] = u;
				}
			}
		}
		if (dist[to] == Double.MAX_VALUE) {
			return out;
		}
		List<JsonObject> pts = new ArrayList<JsonObject>();
		pts.add(point(sf, sx, sy));
		List<Integer> route = new ArrayList<Integer>();
		for (int v = to; v >= 0; v = prev[v]) {
			route.add(v);
		}
		Collections.reverse(route);
		for (int v : route) {
			JsonObject nd = node(nodes, v);
			pts.add(point(nd.get("floorID").getAsInt(), nd.get("x").getAsFloat(), nd.get("y").getAsFloat()));
		}
		pts.add(point(ef, ex, ey));
		for (JsonObject p : pts) {
			p.addProperty("floor", floorNum(data.floor(p.get("floorID").getAsInt()).get("floorName").getAsString()));
		}
		for (int i = 0; i < pts.size(); i++) {
			JsonObject p = pts.get(i);
			int floorId = p.get("floorID").getAsInt();
			JsonObject poi = data.nearestPoi(floorId, p.get("scaleX").getAsFloat(), p.get("scaleY").getAsFloat());
			p.add("passbyPOI", poi == null ? new JsonObject() : poi);
			p.addProperty("dist2nextPoint", i + 1 < pts.size() ? (int) Math.round(metres(data, p, pts.get(i + 1))) : 0);
			p.addProperty("direction", direction(i > 0 ? pts.get(i - 1) : null, p, i + 1 < pts.size() ? pts.get(i + 1) : null));
			out.add(p);
		}
		return out;
	}

	private static JsonObject point(int floorId, float x, float y) {
		JsonObject p = new JsonObject();
		p.addProperty("scaleX", x);
		p.addProperty("scaleY", y);
		p.addProperty("floorID", floorId);
		return p;
	}

	private static JsonObject node(JsonArray nodes, int i) {
		return nodes.get(i).getAsJsonObject();
	}

	private static float x(JsonObject p) {
		return (p.has("scaleX") ? p.get("scaleX") : p.get("x")).getAsFloat();
	}

	private static float y(JsonObject p) {
		return (p.has("scaleY") ? p.get("scaleY") : p.get("y")).getAsFloat();
	}

	private static int nearest(IndoorData data, JsonArray nodes, int floorId, float x, float y) {
		int best = -1;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < nodes.size(); i++) {
			JsonObject nd = node(nodes, i);
			double d = Math.hypot(x(nd) - x, y(nd) - y);
			if (nd.get("floorID").getAsInt() == floorId && d < bestD) {
				bestD = d;
				best = i;
			}
		}
		return best;
	}

	/** Distance in metres on one floor; a change of floor costs FLOOR_CHANGE. */
	private static double metres(IndoorData data, JsonObject a, JsonObject b) {
		if (a.get("floorID").getAsInt() != b.get("floorID").getAsInt()) {
			return FLOOR_CHANGE;
		}
		JsonObject f = data.floor(a.get("floorID").getAsInt());
		return Math.hypot((x(a) - x(b)) * f.get("width").getAsDouble(), (y(a) - y(b)) * f.get("height").getAsDouble());
	}

	/** What to do at p: 到达 at the end, 上楼/下楼 before a floor change, else 直行, 左转 or 右转. */
	private static String direction(JsonObject prev, JsonObject p, JsonObject next) {
		if (next == null) {
			return "到达";
		}
		if (next.get("floorID").getAsInt() != p.get("floorID").getAsInt()) {
			return next.get("floor").getAsInt() > p.get("floor").getAsInt() ? "上楼" : "下楼";
		}
		if (prev == null || prev.get("floorID").getAsInt() != p.get("floorID").getAsInt()) {
			return "直行";
		}
		double cross = (x(p) - x(prev)) * (y(next) - y(p)) - (y(p) - y(prev)) * (x(next) - x(p));
		return Math.abs(cross) < 1e-6 ? "直行" : (cross > 0 ? "右转" : "左转");
	}

	private static int floorNum(String name) {
		int n = Integer.parseInt(name.substring(1));
		return name.startsWith("b") ? -n : n;
	}
}
