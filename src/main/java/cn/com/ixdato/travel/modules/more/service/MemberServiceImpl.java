/*
 * Carries out each member operation as one POST to a fixed server path through the inherited
 * sendPostRequest, with form fields put in a fresh map. Login, sign-up and profile change parse
 * the reply into a Member through the private nested handler and return it once the request call
 * comes back. The other operations use a plain JSON handler and return nothing. Toasts from the
 * nested handler go to a static context that login and sign-up overwrite, so every instance shares
 * it.
 */
package cn.com.ixdato.travel.modules.more.service;

import android.content.Context;

import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.service.TravelBaseService;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.syledex.core.android.rpc.JsonResponseHandler;
import com.syledex.core.android.rpc.v2.StringEntityJsonResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberServiceImpl extends TravelBaseService implements
		MemberService {
	/**
	 * Static, and written only by login and signUp; modifyUserInfo leaves whatever the last of
	 * those stored, or null if neither has run.
	 */
	private static Context mContext;

	@Override
	public Member login(Member member , Context context) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", member.getUsername());
		param.put("password", member.getPassword());
		param.put("mac", member.getMac());
		MemberServiceImpl.mContext = context;
		// Resolves to the private nested handler below, which shadows the package's public one of
		// the same name and takes no context.
		MemberResponseHandler handler = new MemberResponseHandler();
		sendPostRequest("/api/login.shtml", param, handler);
		// Returns whatever the handler parsed; for an error reply this is a Member holding only
		// the exception text in mac.
		return handler.getParsedEntity();
	}

	@Override
	public Member signUp(Member member, String verificationCode , Context context) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", member.getUsername());
		param.put("password", member.getPassword());
		param.put("tel", member.getTel());
		param.put("name", member.getName());
		param.put("code", verificationCode);
		// Gender is an int on Member and is sent as its decimal text, so 1 goes out as "1".
		param.put("gender", String.valueOf(member.getGender()));
		MemberServiceImpl.mContext = context;
		MemberResponseHandler handler = new MemberResponseHandler();
		sendPostRequest("/api/register-member.shtml", param, handler);
		return handler.getParsedEntity();
	}

	@Override
	public void sendVerficationCode(String tel , Context context) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("tel", tel);
		sendPostRequest("/api/send-check-code.shtml", param,
				new JsonResponseHandler());
	}

	@Override
	public Member modifyUserInfo(Member member, String verificationCode , Context context) {
		// Only tel, the code and gender go out; the member's other fields are not sent.
		Map<String, String> param = new HashMap<String, String>();
		param.put("tel", member.getTel());
		param.put("code", verificationCode);
		param.put("gender",  String.valueOf(member.getGender()));
		MemberResponseHandler handler = new MemberResponseHandler();
		sendPostRequest("/api/member/change-info.shtml", param, handler);
		return handler.getParsedEntity();
	}

	@Override
	public void modifyPassword(String oldPwd, String newPwd , Context context) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("password", oldPwd);
		param.put("newPassword", newPwd);
		sendPostRequest("/api/member/change-pwd.shtml", param,
				new JsonResponseHandler());
	}

	@Override
	public void logout() {
		Map<String, String> param = new HashMap<String, String>();
		sendPostRequest("/api/logout.shtml", param, new JsonResponseHandler());
	}

	@Override
	public void resetPassword(String tel, String verificationCode, String newPwd , Context context) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("tel", tel);
		param.put("code", verificationCode);
		param.put("password", newPwd);
		sendPostRequest("/api/member/reset-pwd.shtml", param,
				new JsonResponseHandler());
	}

	@Override
	public void allowPush() {
		Map<String, String> param = new HashMap<String, String>();
		sendPostRequest("/api/enable-msg-status.shtml", param,
				new JsonResponseHandler());
		
	}

	@Override
	public void fobbidPush() {
		Map<String, String> param = new HashMap<String, String>();
		sendPostRequest("/api/disable-msg-status.shtml", param,
				new JsonResponseHandler());
	}

	private class MemberResponseHandler extends StringEntityJsonResponseHandler<Member> {

		@Override
		protected Member parse(JSONObject json) throws Exception {
			
			Member result = new Member();
			// indexOf on the serialized object is above zero whenever the word exception appears
			// anywhere, as a key or inside a value, because index 0 is the opening brace.
			if(json.toString().indexOf("exception")>0){
				result.setMac(json.getString("exception"));
				ToastUtil.show(MemberServiceImpl.mContext, json.getString("exception"));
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
}
