/*
 * Keeps the result of a parsed reply in its fields: a record becomes parsedEntity, a recordset
 * becomes parsedItems, and a paging node overwrites the paging values. Each entity comes from the
 * subclass's parse and then gets its id from setEntityId when the record has an id node. A handler
 * holds state, so results from an earlier reply remain until a later reply replaces them.
 */
package com.syledex.core.android.rpc.v2;

import com.syledex.core.android.lang.entity.Paging;
import com.syledex.core.android.rpc.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实体应答处理的公共部分：record 解析为一个实体，recordset 解析为实体列表，paging 节点填入分页。
 * 子类实现 parse，id 由 setEntityId 从每条记录的 "id" 取得。
 */
public abstract class EntityJsonResponseHandler<T> extends JsonResponseHandler {

	private T parsedEntity;

	private List<T> parsedItems;

	/**
	 * Starts as a new Paging, so getPaging never returns null, even when no paging node arrives.
	 */
	private Paging paging = new Paging();

	protected abstract T parse(JSONObject json) throws Exception;

	protected abstract void setEntityId(T entity, JSONObject json) throws Exception;

	@Override
	protected void parseResponse(JSONObject json) throws Exception {
		super.parseResponse(json);
		// optInt gives 0 for a missing key, so a paging node without, say, pages sets pages to 0.
		JSONObject node = json.optJSONObject("paging");
		if (node != null) {
			paging.setCurrentPage(node.optInt("currentPage"));
			paging.setPageSize(node.optInt("pageSize"));
			paging.setPages(node.optInt("pages"));
			paging.setRecords(node.optInt("records"));
		}
	}

	/**
	 * 解析 json 本身为实体，结果由 getParsedEntity 取得
	 */
	@Override
	public void parseRecord(JSONObject json) throws Exception {
		parsedEntity = parseEntity(json);
	}

	@Override
	protected void parseRecordset(JSONArray json) throws Exception {
		// A new list on each call, so an empty recordset gives an empty list rather than null.
		parsedItems = new ArrayList<T>();
		for (int i = 0; i < json.length(); i++) {
			parsedItems.add(parseEntity(json.getJSONObject(i)));
		}
	}

	/**
	 * A null from parse is returned as is and skips the id step.
	 */
	private T parseEntity(JSONObject json) throws Exception {
		T entity = parse(json);
		if (entity != null && validateNode(json, "id")) {
			setEntityId(entity, json);
		}
		return entity;
	}

	protected String[] parseStringArray(JSONArray json) throws Exception {
		String[] result = new String[json.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = json.getString(i);
		}
		return result;
	}

	public T getParsedEntity() {
		return parsedEntity;
	}

	public List<T> getParsedItems() {
		return parsedItems;
	}

	public Paging getPaging() {
		return paging;
	}
}
