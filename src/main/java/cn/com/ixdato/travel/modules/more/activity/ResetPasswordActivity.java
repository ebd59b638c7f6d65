/*
 * Resets a member's password using a phone number and an SMS verification code. The phone field,
 * the code button and its countdown come from VerficationActivity. confirmClick checks the form in
 * order: phone, code, a non-empty password of at least six characters, then a matching
 * confirmation. It stops at the first failure and shows a toast. Only when every check passes does
 * send_signup post the form while the shared progress dialog is shown. The response handler
 * dismisses the dialog and shows either the server's error or a success message, closing the
 * screen on success.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.widgets.ClearEditText;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.utils.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends VerficationActivity {
	private ClearEditText verficationField;
	private ClearEditText passwordField;
	private ClearEditText confirmPasswordField;
	private String code;
	private String password;
	private String confirmPassword;
	/**
	 * execute calls memberService.resetPassword with the tel, code and password that confirmClick
	 * has captured. callback closes the screen once that call returns without throwing.
	 */
	private AsyncWorker<Void> resetPasswordWorker = new AsyncWorker<Void>() {
		@Override
		public Void execute() throws Exception {
			memberService.resetPassword(tel, code, password, ResetPasswordActivity.this);
			return null;
		}
		
		@Override
		public void callback(Void result) throws Exception {
			finish();
		}
	};
	
	Dialog mDialog;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.reset_psw_layout);
		showHeaderTitle(R.string.forget_psw_title);
		showTopLeftButton(R.drawable.back_btn_bg);
		verficationBtn = (Button)findViewById(R.id.verfication_btn);
		telField = (ClearEditText)findViewById(R.id.tel_field);
		verficationField = (ClearEditText)findViewById(R.id.verification_code_field);
		passwordField = (ClearEditText)findViewById(R.id.psw_field);
		confirmPasswordField = (ClearEditText)findViewById(R.id.confirm_psw_field);
		// The dialog kept here is reused by send_signup, which calls show before each request;
		// both the success and failure handlers dismiss it.
		mDialog = showAsyncProgressDialog();
	}

	public void forwordClick(View view) {
		finish();
	}
	
	public void confirmClick(View view) {
		// checkTel also stores the field text in tel, which send_signup sends, so it must run
		// before the request is built.
		if (!checkTel()) {
			return;
		}
		code = verficationField.getText().toString();
		if (StringUtils.isEmpty(code)) {
			makeToast(R.string.verfication_code_alert);
			return;
		}
		password = passwordField.getText().toString();
		if (StringUtils.isEmpty(password)) {
			makeToast(R.string.psw_alert);
			return;
		}
		// Length counts Java chars: "12345" (5) is rejected, "123456" (6) passes.
		if (password.length() < 6) {
			makeToast(R.string.psw_length_alert);
			return;
		}
		confirmPassword = confirmPasswordField.getText().toString();
		if (!confirmPassword.equals(password)) {
			makeToast(R.string.confirm_psw_alert);
			return;
		}
		send_signup();
	}
	/**
	 * Posts password, tel and code as form parameters, with the device uuid and fixed "v" and
	 * "devicetype" values. The call is asynchronous, so confirmClick returns at once and the
	 * result arrives in the handler.
	 */
	private void send_signup() {
		
		RequestParams params = new RequestParams();
        params.put("password", password);
        params.put("tel", tel);
        params.put("code", code);
        params.put("uuid", helper.getUuid());
        params.put("v", "1");
        params.put("devicetype", "3");
        mDialog.show();
        MyhttpClient.post(this, "/api/member/reset-pwd.shtml", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				
				// Dismissed before parsing, so the dialog closes even when reading the body fails.
				mDialog.dismiss();
				try {
					String json = new String(arg2, "UTF-8");
		        	MyLog.i("验证码发送返回",json);
		        	Member member = new Member();
		        	JSONObject jo = new JSONObject(json); 
		        	// JSONObject text always starts with "{", so any "exception" in the body is
		        	// found at an index above 0. If the word appears only inside a value,
		        	// getString throws JSONException. That is caught below, and an error toast is shown.
		        	if(jo.toString().indexOf("exception")>0){//error
		        		String res = jo.getString("exception");
		        		// Two known exception names are replaced by fixed messages; any other
		        		// value is shown as received.
		        		if("CodeIsTimeOutException".equals(res))
		        			res="验证码超时";
		        		if("CodeCheckException".equals(res))
		        			res="验证码错误";
		        		Toast.makeText(ResetPasswordActivity.this, res,
		        				Toast.LENGTH_SHORT).show();
		        	}else{
		        		Toast.makeText(ResetPasswordActivity.this, "重置密码成功",
		        				Toast.LENGTH_SHORT).show();
		        		// Success closes the screen without setting a result for the caller.
		        		finish();
		        	}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a JSONException shows a toast; an encoding failure is printed and the
					// user sees nothing.
					ToastUtil.show(ResetPasswordActivity.this, getResources().getString(R.string.network_error));
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				// HTTP-status or connection failures show the generic network error and close the
				// dialog.
				ToastUtil.show(ResetPasswordActivity.this, getResources().getString(R.string.network_error));
				mDialog.dismiss();
			}
		});
		
	}
}
