/*
 * Turns a JSON reply into calls on overridable hooks. handleResponse parses the text and throws
 * RpcException when an exception node is present. Otherwise it passes the record object and the
 * recordset array, each only when present, to hooks that do nothing here.
 */
package com.syledex.core.android.rpc;

import com.syledex.core.android.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端 JSON 应答的处理：{"record":{...}} 交给 parseRecord，{"recordset":[...]} 交给
 * parseRecordset，{"exception":"XxxException"} 抛出 RpcException。
 */
public class JsonResponseHandler {

	public JsonResponseHandler() {
	}

	/**
	 * Text that is not a JSON object makes the JSONObject constructor throw before any hook runs.
	 */
	public void handleResponse(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		if (validateNode(json, "exception")) {
			// The description is optional and is null when the reply has none.
			throw new RpcException(json.getString("exception"),
					json.optString("description", null));
		}
		parseResponse(json);
	}

	/**
	 * When both nodes are present, record is handled before recordset; a reply with neither calls
	 * no hook.
	 */
	protected void parseResponse(JSONObject json) throws Exception {
		JSONObject record = json.optJSONObject("record");
		if (record != null) {
			parseRecord(record);
		}
		JSONArray recordset = json.optJSONArray("recordset");
		if (recordset != null) {
			parseRecordset(recordset);
		}
	}

	/**
	 * 单个对象应答的 record 节点
	 */
	protected void parseRecord(JSONObject json) throws Exception {
	}

	/**
	 * 列表应答的 recordset 节点
	 */
	protected void parseRecordset(JSONArray json) throws Exception {
	}

	protected boolean validateNode(JSONObject json, String name) {
		return JsonUtils.validateNode(json, name);
	}
}
