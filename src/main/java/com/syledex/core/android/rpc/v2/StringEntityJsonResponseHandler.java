/*
 * Sets string ids on entities by reading the record's id node with getString; it runs only after
 * parseEntity has checked that node.
 */
package com.syledex.core.android.rpc.v2;

import com.syledex.core.android.lang.entity.StringEntity;

import org.json.JSONObject;

/**
 * 以字符串为 id 的实体应答处理
 */
public abstract class StringEntityJsonResponseHandler<T extends StringEntity>
		extends EntityJsonResponseHandler<T> {

	@Override
	protected void setEntityId(T entity, JSONObject json) throws Exception {
		entity.setId(json.getString("id"));
	}
}
