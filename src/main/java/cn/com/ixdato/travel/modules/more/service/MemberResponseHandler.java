/*
 * Turns a member JSON reply into a Member and needs an Android context to show toasts. When the
 * status field reads 200, the text under the exception key is stored in the member's mac and shown
 * as a short toast. Any other status copies username, name, tel, gender and id, each only when
 * present.
 */
package cn.com.ixdato.travel.modules.more.service;

import android.content.Context;
import android.widget.Toast;

import cn.com.ixdato.travel.modules.more.Member;

import com.syledex.core.android.rpc.v2.StringEntityJsonResponseHandler;

import org.json.JSONObject;

public class MemberResponseHandler extends StringEntityJsonResponseHandler<Member> {
	
	Context mContext;

	public MemberResponseHandler(Context context){
		this.mContext = context;
	}
	
	@Override
	protected Member parse(JSONObject json) throws Exception {
		String statusStr = "";
		Member result = new Member();
		// getInt throws a JSONException when status is absent or not numeric, so a reply without
		// it fails to parse.
		statusStr = json.getInt("status")+"";
		
		if(statusStr.equals("200")){
			result.setMac(json.getString("exception"));
			Toast.makeText(mContext, json.getString("exception"), Toast.LENGTH_SHORT).show();
		}else{
			// 验证json节点是否存在;
			if (this.validateNode(json, "username"))
				result.setUsername(json.getString("username"));
			if (this.validateNode(json, "name"))
				result.setName(json.getString("name"));
			if (this.validateNode(json, "tel"))
				result.setTel(json.getString("tel"));
			if (this.validateNode(json, "gender"))
				result.setGender(json.getInt("gender"));
			if (this.validateNode(json, "id")) {
				result.setId(json.getString("id"));
			}
		}
		return result;

	}


}
