/*
 * Builds a Member from a JSON object, copying id and name only when validateNode accepts each key,
 * so missing keys leave the fields unset.
 */
package cn.com.ixdato.travel.modules.timeline.service.handler;

import cn.com.ixdato.travel.modules.more.Member;

import com.syledex.core.android.rpc.v2.StringEntityJsonResponseHandler;

import org.json.JSONObject;

public class MemberJsonResponseHandler extends
		StringEntityJsonResponseHandler<Member> {

	@Override
	protected Member parse(JSONObject jsonObject) throws Exception {
		Member member = new Member();

		if (validateNode(jsonObject, "id"))
			member.setId(jsonObject.getString("id"));
		if (validateNode(jsonObject, "name"))
			member.setName(jsonObject.getString("name"));

		return member;
	}
}
