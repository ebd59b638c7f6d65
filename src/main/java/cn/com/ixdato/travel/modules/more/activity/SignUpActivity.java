/*
 * Registers a new member with a phone number, password, gender and an SMS verification code.
 * getSignUpInfo reads and checks the form field by field, copying accepted values into the member
 * field and stopping at the first failure. confirmClick then calls send_signup, which posts that
 * member's data to the registration endpoint. The phone number fills both the user name and the
 * display name. A successful response returns RESULT_OK to the caller and closes the screen, while
 * server errors appear as toasts. The code button, its countdown and the phone check come from
 * VerficationActivity.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel.widgets.ClearEditText;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends VerficationActivity {
	/**
	 * Filled by getSignUpInfo and read by send_signup. It is reused across attempts, so setters
	 * from an earlier failed validation stay applied.
	 */
	private Member member = new Member();
	private ClearEditText nameField;
	private ClearEditText userNameField;
	private ClearEditText passwordField;
	private ClearEditText confirmPasswordField;
	private RadioGroup genderGroup;
	private CheckBox protocalCheckbox;
	private TextView protocalText;
	private ClearEditText verficationField;
	private String code;
	 
	/**
	 * execute swallows any exception from memberService.signUp and returns null. callback
	 * therefore logs the user in only when a member with a non-null id comes back; otherwise it
	 * shows nothing.
	 */
	private AsyncWorker<Member> signUpWorker = new AsyncWorker<Member>() {
		@Override
		public Member execute() throws Exception {
			try {
				return memberService.signUp(member, code, SignUpActivity.this);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public void callback(Member result) throws Exception {
			if (result !=null) {
				if (result.getId() != null) {
					helper.setLoginMember(result);
					setResult(RESULT_OK);
					ToastUtil.show(SignUpActivity.this, "注册成功请登录");
					finish();
				}
			}
			
		}
	};

	Dialog mDialog;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.sign_up_layout);
		showHeaderTitle(R.string.sign_up);
		showTopLeftButton(R.drawable.back_btn_bg);
		userNameField = (ClearEditText) findViewById(R.id.user_name_field);
		nameField = (ClearEditText) findViewById(R.id.name_field);
		passwordField = (ClearEditText) findViewById(R.id.psw_field);
		confirmPasswordField = (ClearEditText) findViewById(R.id.confirm_psw_field);
		telField = (ClearEditText) findViewById(R.id.tel_field);
		verficationField = (ClearEditText) findViewById(R.id.verification_code_field);
		verficationBtn = (Button) findViewById(R.id.verfication_btn);
		genderGroup = (RadioGroup) findViewById(R.id.gender_group);
		protocalCheckbox = (CheckBox) findViewById(R.id.agree_checkbox);
		protocalText = (TextView)findViewById(R.id.service_label);
		// Underlines the agreement label by wrapping the string resource in <u> tags and parsing
		// it as HTML.
		protocalText.setText(Html.fromHtml("<u>"+getString(R.string.service_protocal)+"</u>"));
		mDialog = showAsyncProgressDialog();
		
	}

	public void confirmClick(View view) {
		if (getSignUpInfo()) {
			send_signup();
		}
	}

	public void cancelClick(View view) {
		finish();
	}
	
	/**
	 * Opens the agreement page, passing its full URL built from Urls.API_HOST in the "url" extra.
	 */
	public void memberAgreementClick(View view){
		Intent i = new Intent(this, MemberAgreementActivity.class);
		i.putExtra("url", Urls.API_HOST+"/api/member/agreement.shtml");
		startActivity(i);
	}

	/**
	 * Returns true only when every check passes. The order decides which toast appears first: an
	 * empty phone field reports the user-name alert before the password is looked at.
	 */
	private boolean getSignUpInfo() {
		tel = telField.getText().toString();
		// The phone number doubles as user name and display name
		String username = tel;
		// username is tel, so this is the empty-phone check, and it shows the user-name alert.
		if (StringUtils.isEmpty(username)) {
			makeToast(R.string.user_name_alert);
			return false;
		}
		member.setUsername(username);
		member.setName(tel);
		String password = passwordField.getText().toString();
		if (StringUtils.isEmpty(password) || password.equals("")) {
			makeToast(R.string.psw_alert);
			return false;
		}
		if (password.length() < 6) {
			makeToast(R.string.psw_length_alert);
			return false;
		}
		String confirmPassword = confirmPasswordField.getText().toString();
		if (!confirmPassword.equals(password)) {
			makeToast(R.string.confirm_psw_alert);
			return false;
		}
		member.setPassword(confirmPassword);
		// checkTel re-reads telField and checks its format; emptiness was already caught above.
		if (!checkTel()) {
			return false;
		}
		member.setTel(tel);
		code = verficationField.getText().toString();
		if (StringUtils.isEmpty(code)) {
			makeToast(R.string.verfication_code_alert);
			return false;
		}
		if (!protocalCheckbox.isChecked()) {
			makeToast(R.string.protocal_alert);
			return false;
		}
		// Female maps to 0, and any other selection, including none, maps to 1; UserInfoActivity
		// reads 0 as female.
		member.setGender(genderGroup.getCheckedRadioButtonId() == R.id.female_btn ? 0
				: 1);

		return true;
	}
	
	/**
	 * Sends the member's fields with the verification code, device uuid and fixed "v" and
	 * "devicetype" values. Gender is sent as text, for example "0".
	 */
	private void send_signup() {
		
		RequestParams params = new RequestParams();
        params.put("username", member.getUsername());
        params.put("password", member.getPassword());
        params.put("tel", member.getTel());
        params.put("name", member.getName());
        params.put("code", code);
        params.put("gender", String.valueOf(member.getGender()));
        params.put("uuid", helper.getUuid());
        params.put("v", "1");
        params.put("devicetype", "3");
        mDialog.show();
        MyhttpClient.post(this, "/api/register-member.shtml", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				
				// Dismissed first, so the dialog closes even when reading the body fails.
				mDialog.dismiss();
				try {
					String json = new String(arg2, "UTF-8");
		        	MyLog.i("验证码发送返回",json);
		        	Member member = new Member();
		        	JSONObject jo = new JSONObject(json); 
		        	// The serialized object starts with "{", so any "exception" is at an index
		        	// above 0. Known names get fixed text, and any other name is shown as
		        	// received. A missing "exception" key throws JSONException, which is logged
		        	// and shown as a network error. Success hands RESULT_OK to the caller.
		        	if(jo.toString().indexOf("exception")>0){//error
		        		String res = jo.getString("exception");
		        		if("CodeIsTimeOutException".equals(res))
		        			res="验证码超时";
		        		if("CodeCheckException".equals(res))
		        			res="验证码错误";
		        		if("TelExistedRegisterException".equals(res))
		        			res=getString(R.string.tel_registered);
		        		Toast.makeText(SignUpActivity.this, res,
		        				Toast.LENGTH_SHORT).show();
		        	}else{
		        		Toast.makeText(SignUpActivity.this, "注册成功请登录",
		        				Toast.LENGTH_SHORT).show();
		        		// RESULT_OK tells the starting activity that registration succeeded.
		        		// Unlike signUpWorker, this path stores no logged-in member.
		        		setResult(RESULT_OK);
		        		finish();
		        	}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(SignUpActivity.this, getResources().getString(R.string.network_error));
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				// Connection or HTTP-status failures show the generic network error and close the
				// dialog.
				ToastUtil.show(SignUpActivity.this, getResources().getString(R.string.network_error));
				mDialog.dismiss();
			}
		});
		
	}

	/**
	 * Maps exception messages from worker tasks to string resources. A null message or
	 * "CodeIsNotGenerateException" adds nothing to the superclass handling, and unlisted messages
	 * show nothing here.
	 */
	@Override
	protected void handleUnknownException(Exception e) {
		super.handleUnknownException(e);
		LogUtils.d("test", "exception:"+e.getMessage());
		String error = e.getMessage();
		if (error == null || error.equals("CodeIsNotGenerateException")) {
			return;
		}
		if (error.equals("CodeIsTimeOutException")) {
			makeToast(R.string.verfication_code_time_out);
		}
		if (error.equals("CodeCheckException")) {
			makeToast(R.string.wrong_verfication_code_alert);
		}
		if (error.equals("TelExistedRegisterException")) {
			makeToast(R.string.tel_registered);
		}
		if (error.equals("ExistedUsernameException")) {
			makeToast(R.string.username_existed);
		}
	}

}
