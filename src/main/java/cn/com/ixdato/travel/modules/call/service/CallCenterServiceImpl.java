/*
 * Fetches the call-center entry for the current city. It calls the call-center endpoint with the
 * helper's city id and parses the JSON reply into a CallCenter.
 */
package cn.com.ixdato.travel.modules.call.service;

import cn.com.ixdato.travel.modules.call.CallCenter;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CallCenterServiceImpl extends TravelBaseService implements CallCenterService {

	@Override
	public CallCenter getCallCenter() {
		Map<String, String> param = new HashMap<String, String>();
		// The city id is sent as a string; for example, city 3 becomes cityId=3.
		param.put("cityId", String.valueOf(helper.getCityId()));
		
		return getDetail("/api/call-center.shtml", param, new CallCenterResponseHandler());
	}
	
	private class CallCenterResponseHandler extends IntegerEntityJsonResponseHandler<CallCenter> {

		@Override
		protected CallCenter parse(JSONObject json) throws Exception {
			// Only keys that validateNode accepts are copied, so a missing telephone or html_url
			// leaves that field unset on the returned object.
			CallCenter center = new CallCenter();
			if (validateNode(json, "telephone")) {
				center.setTelephone(json.getString("telephone"));
			}
			
			if (validateNode(json, "html_url")) {
				center.setUrl(json.getString("html_url"));
			}
			
			return center;
		}
		
	}

}
