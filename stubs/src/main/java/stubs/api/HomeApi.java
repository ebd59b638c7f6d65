// Stands in for the back end's merchant coupon list of the home page (second phase): the coupons of a
// city with a given status, seeded from stubs/data/api/coupons.json, and the count of detail views;
// it serves the coupon pictures and merchant logos (paths: the app puts Urls.IMG_URL in front).
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeApi implements ApiServer.ApiModule {

	final List<JsonObject> coupons = new ArrayList<JsonObject>();

	/** Detail views by coupon (the detail screen sends the coupon's name as couponsId). */
	final Map<String, Integer> views = new ConcurrentHashMap<String, Integer>();

	@Override
	public void register(ApiServer server) {
		try {
			for (JsonElement e : server.data("coupons.json").getAsJsonArray()) {
				coupons.add(e.getAsJsonObject());
				server.picture(e.getAsJsonObject().get("image").getAsString());
				server.picture(e.getAsJsonObject().get("merchantLogo").getAsString());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("/merchant/second/usecoupons/loadCoupons.shtml", r -> {
			String viewed = r.param("couponsId");
			if (viewed != null) {
				return ApiServer.model(true, "", views.merge(viewed, 1, Integer::sum));
			}
			int cityId = r.intParam("cityId", 0);
			int status = r.intParam("entityQuery.status", -1);
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (JsonObject coupon : coupons) {
				if ((cityId == 0 || coupon.get("cityId").getAsInt() == cityId)
						&& (status < 0 || coupon.get("status").getAsInt() == status)) {
					items.add(coupon);
				}
			}
			return ApiServer.listModel(items, r, 10);
		});
	}
}
