/*
 * Data of the indoor replacement servers (location server and GIS): one building with two floors,
 * their SVG maps, POIs, walkable graph, users and held scans, read from stubs/data/indoor.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IndoorData {

	public final File dir;
	public final JsonObject json;

	public IndoorData(File dir) throws Exception {
		this.dir = dir;
		this.json = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "indoor.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** stubs/data/indoor below the working directory (the project root). */
	public static IndoorData load() throws Exception {
		return new IndoorData(new File("stubs/data/indoor"));
	}

	public JsonObject building(int id) {
		for (JsonElement b : json.getAsJsonArray("buildings")) {
			if (b.getAsJsonObject().get("buildingID").getAsInt() == id) {
				return b.getAsJsonObject();
			}
		}
		return null;
	}

	public JsonObject floor(int id) {
		for (JsonElement b : json.getAsJsonArray("buildings")) {
			for (JsonElement f : b.getAsJsonObject().getAsJsonArray("floorList")) {
				if (f.getAsJsonObject().get("floorID").getAsInt() == id) {
					return f.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The POI of the floor nearest to (x, y), within a tenth of the map; null if none. */
	public JsonObject nearestPoi(int floorId, float x, float y) {
		JsonObject best = null;
		double bestD = 0.1;
		for (JsonElement e : json.getAsJsonArray("pois")) {
			JsonObject p = e.getAsJsonObject();
			double d = Math.hypot(p.get("x").getAsDouble() - x, p.get("y").getAsDouble() - y);
			if (p.get("floorID").getAsInt() == floorId && d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}
}
