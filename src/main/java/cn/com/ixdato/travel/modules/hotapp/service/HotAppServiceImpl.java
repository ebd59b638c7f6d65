/*
 * Fetches the promoted-app list through the shared base service and turns each JSON object into a
 * HotApp. query builds the request parameters, and the inner handler's parse maps response keys
 * onto the setters.
 */
package cn.com.ixdato.travel.modules.hotapp.service;

import cn.com.ixdato.travel.modules.hotapp.HotApp;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.lang.entity.Paging;
import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotAppServiceImpl extends TravelBaseService implements HotAppService {

	@Override
	public List<HotApp> query(Paging paging) {
		Map<String, String> param = new HashMap<String, String>();
		// With null paging, no page parameter is sent.
		if (paging != null) {
			param.put("page", String.valueOf(paging.getCurrentPage()));
		}
		// Sent on every request, whether or not paging is given.
		param.put("deviceType", "3");
		return query("/api/query-hot-app.shtml", param, new HotAppJsonResponseHandler());
	}
	
	private class HotAppJsonResponseHandler extends IntegerEntityJsonResponseHandler<HotApp> {

		@Override
		protected HotApp parse(JSONObject json) throws Exception {
			HotApp app = new HotApp();
			// Each key is copied only when validateNode accepts it. Absent keys leave the field at
			// its default, which is null, or the empty string for wapUrl. parse sets no id here.
			if (validateNode(json, "name")) {
				app.setName(json.getString("name"));
			}
			if (validateNode(json, "icon")) {
				app.setIconUrl(json.getString("icon"));
			}
			if (validateNode(json, "bundle")) {
				app.setBundle(json.getString("bundle"));
			}
			if (validateNode(json, "download_url")) {
				app.setDownloadUrl(json.getString("download_url"));
			}
			if (validateNode(json, "summary")) {
				app.setSummary(json.getString("summary"));
			}
			if (validateNode(json, "wap_url")) {
                app.setWapUrl(json.getString("wap_url"));
            }
			return app;
		}
		
	}
	
}
