/*
 * Sets integer ids from the record's id node with getInt, which throws when that value is not
 * numeric.
 */
package com.syledex.core.android.rpc.v2;

import com.syledex.core.android.lang.entity.IntegerEntity;

import org.json.JSONObject;

/**
 * 以整数为 id 的实体应答处理
 */
public abstract class IntegerEntityJsonResponseHandler<T extends IntegerEntity>
		extends EntityJsonResponseHandler<T> {

	@Override
	protected void setEntityId(T entity, JSONObject json) throws Exception {
		entity.setId(json.getInt("id"));
	}
}
