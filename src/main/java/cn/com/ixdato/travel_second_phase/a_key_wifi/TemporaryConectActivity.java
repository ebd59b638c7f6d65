/*
 * Offers three ways to get online from one screen: username and password login, an SMS
 * verification code, and scanning a code whose text is then recorded on the server. Requests are
 * posted as form parameters through MyhttpClient, and the login and code requests show the
 * progress dialog before posting and dismiss it in their callbacks. A successful path opens
 * ConnectWifiActivity and finishes this screen. The phone number typed when a code is requested is
 * kept in tel, so the later code check sends that same number. A background countdown thread
 * relabels the send-code button through myHandler, which applies each label on the main thread.
 */
package cn.com.ixdato.travel_second_phase.a_key_wifi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.SignUpActivity;
import cn.com.ixdato.travel.modules.more.service.MemberService;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.sdkdemo.constant.Const;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 临时上网
 *
 */
public class TemporaryConectActivity extends Base2Activity implements View.OnClickListener{

	/**
	 * Button that requests a code; it is disabled while the countdown runs, and its label shows
	 * the seconds left.
	 */
	private Button verfication_btn;
	/**
	 * Created in onCreate on the main thread, so messages sent from the countdown thread are
	 * handled there; what 100 carries the button label as a String in obj.
	 */
	private Handler myHandler;
	/**
	 * Number of one-second ticks in the countdown.
	 */
	private int CODE_TIME = 60;
	private EditText tel_field,verification_code_field,et_user,et_password;
	/**
	 * Set only when the send-code button is pressed; send_cheak_code sends whatever value it holds
	 * at that moment.
	 */
	private String tel;
	protected MemberService memberService = new MemberServiceImpl();
	/**
	 * Static handle to the live screen, set at the end of onCreate and cleared in onDestroy.
	 */
	public static TemporaryConectActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporary_conect);
		
		findViewById(R.id.btn_login_connect).setOnClickListener(this);
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		findViewById(R.id.btn_connect).setOnClickListener(this);
		findViewById(R.id.btn_scan_connect).setOnClickListener(this);
		verfication_btn = (Button) findViewById(R.id.verfication_btn);
		verfication_btn.setOnClickListener(this);
		tel_field = (EditText) findViewById(R.id.tel_field);
		et_user = (EditText) findViewById(R.id.user_name_field);
		et_password = (EditText) findViewById(R.id.psw_field);
		TextView title_value = (TextView) findViewById(R.id.title_value);
		title_value.setText("一键上网");
		verification_code_field = (EditText) findViewById(R.id.verification_code_field);
		// Wires btn_regist through the base-class hook; the other buttons are wired directly
		// above.
		setListener();
		myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					String str = (String) msg.obj;
					verfication_btn.setText(str);
					break;

				default:
					break;
				}
			}
		};
		
		instance = this;
		
	}

	@Override
	public void onClick(View v) {
		// Register and scan both start activities for result with request code 0, and
		// onActivityResult branches on the result code only.
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.btn_regist:
			startActivityForResult(new Intent(this, SignUpActivity.class), 0);
			break;
			
		case R.id.btn_login_connect://用户登录
			send_loging(et_user.getText().toString(), et_password.getText().toString());
			break;
			
		case R.id.btn_scan_connect://跳转扫描二维码界面
			scanConnect();
			break;
		case R.id.verfication_btn://发送验证码
			// The number is captured here, not at check time, so editing the field after
			// requesting a code does not change the number sent with the code.
			tel = tel_field.getText().toString();
			send_verfication(tel);
			break;
		case R.id.btn_connect://使用验证码登陆
			send_cheak_code(verification_code_field.getText().toString());
			break;
		default:
			break;
		}
	}
	
	/*
	 * 扫描二维码进行上网
	 */
	private void scanConnect(){
		Intent intent = new Intent(TemporaryConectActivity.this,CaptureActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/** 
	 * 发送二维码
	 * @param id
	 * @param desc
	 */
	private void send_code(String id,String desc){
		// Uploads the raw scan text with a fixed description; unlike the other requests, it shows
		// no dialog of its own.
		RequestParams params = new RequestParams();
		params.put("entity.name", id);
		params.put("entity.description", desc);
		MyhttpClient.post(this, "/h5/recordcode/save.shtml", params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				// The screen also closes on network failure; ConnectWifiActivity was already
				// started before this upload.
				finish();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				super.onSuccess(arg0, arg1, arg2);
				dismissDialog();
				String loginBack;
				try {
					loginBack = new String(arg2,"UTF-8");
					MyLog.i("二维码记录返回", loginBack);
					BaseModel<String> result = null;
					Gson gson = new Gson();
					result = gson.fromJson(loginBack, new TypeToken<BaseModel<String>>() {
					}.getType());
					// Finishes once the body parses, whatever the success flag says; if decoding
					// fails, the screen stays open.
					finish();
					if (result.isSuccess()) {
						finish();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (JsonSyntaxException e){
					MyLog.i("json解析错误", e.toString());
				}
			}
			
		});
	}
	
	
	/** 
	 * 发送验证码
	 */
	private void send_verfication(String tel){
		// Only an empty string is rejected; the number is not otherwise checked before posting.
		if (tel.equals("")) {
			ToastUtil.show(TemporaryConectActivity.this, "手机号不能为空");
		}else{
			RequestParams params = new RequestParams();
			params.put("entityQuery.telephone", tel);
			showDialog();
			MyhttpClient.post(this, "/api/sendCode.shtml", params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					ToastUtil.show(TemporaryConectActivity.this, getResources().getString(R.string.network_error));
					dismissDialog();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					super.onSuccess(arg0, arg1, arg2);
					dismissDialog();
					try {
						String sendCodeback = new String(arg2, "UTF-8");
						MyLog.i("验证码发送返回", sendCodeback);
						BaseModel<String> result = null;
						Gson gson = new Gson();
						result = gson.fromJson(sendCodeback, new TypeToken<BaseModel<String>>() {
						}.getType());
						// The countdown starts only when the server reports success, so a rejected
						// request leaves the button enabled for another try.
						if (result.isSuccess()) {
							//发送验证码，进行倒计时
							code_time();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (JsonSyntaxException e){
						MyLog.i("json解析错误", e.toString());
					}
				}
			});
		}
	}
	
	/*
	 * 使用用户名和密码登录
	 */
	private void send_loging(String name,String psw){
		// Both fields must be non-empty; either one empty shows a toast and no request is made.
		if (name.equals("")||psw.equals("")) {
			ToastUtil.show(TemporaryConectActivity.this, "用户名或密码不能为空");
		}
		else{
			RequestParams params = new RequestParams();
			params.put("username", name);
			params.put("password", psw);
			params.put("mac",Const.mac);
			showDialog();
			MyhttpClient.post(this, "/api/login.shtml", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					super.onSuccess(arg0, arg1, arg2);
					dismissDialog();
						String loginBack;
						try {
							loginBack = new String(arg2,"UTF-8");
							MyLog.i("验证码发送返回", loginBack);
							Member member = new Member();
							JSONObject jsonObject = new JSONObject(loginBack);
							// The parsed object's text always starts with "{", so indexOf is above
							// 0 whenever "exception" appears anywhere in it, and that case is
							// treated as wrong credentials.
							if (jsonObject.toString().indexOf("exception")>0) {
								ToastUtil.show(TemporaryConectActivity.this, "用户名或密码错误");
							}else{
								// getString and getInt throw JSONException when a key is missing
								// or of the wrong type, which lands in the catch below and shows
								// the login-failed toast.
								jsonObject = jsonObject.getJSONObject("record");
								if (jsonObject.getString("username")!=null) {
									member.setUsername(jsonObject.getString("username"));
								}
								if (jsonObject.getString("name")!=null) {
									member.setName(jsonObject.getString("name"));
								}
								if (jsonObject.getString("tel")!=null) {
									member.setTel(jsonObject.getString("tel"));
								}
								if (jsonObject.getString("gender")!=null) {
									// The presence check reads gender as a string, but the stored
									// value is read as an int.
									member.setGender(jsonObject.getInt("gender"));
								}
								if (jsonObject.getString("id")!=null) {
									member.setId(jsonObject.getString("id"));
								}
								// The stored password comes from the input field, not from the
								// response.
								member.setPassword(et_password.getText().toString());
								// Member, id and phone are saved through helper before moving to
								// ConnectWifiActivity, which also receives the phone as the tel
								// extra.
								helper.setLoginMember(member);
								helper.setMemberId(member.getId());
								helper.setTel(member.getTel());
								Intent toConnect =new Intent(TemporaryConectActivity.this, ConnectWifiActivity.class);
								toConnect.putExtra("tel", member.getTel());
								startActivity(toConnect);
								finish();
							}
							
					
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}catch (JsonSyntaxException e){
							MyLog.i("json解析错误", e.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show(TemporaryConectActivity.this, "登录失败");
						}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					ToastUtil.show(TemporaryConectActivity.this, getResources().getString(R.string.network_error));
					dismissDialog();
				}
			});
		}
	}
	
	/**
	 * 计时
	 */
	
	private void code_time(){
		// Disabled before the thread starts, so repeated taps cannot start a second countdown.
		verfication_btn.setEnabled(false);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// With CODE_TIME at 60, the label reads 重新发送(60) after the first second and
				// 重新发送(1) after the sixtieth, then it resets to 发送验证码.
				for (int i = 0; i <CODE_TIME; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain();
					msg.obj = "重新发送("+(CODE_TIME -i)+")";
					msg.what = 100;
					myHandler.sendMessage(msg);
				}
				Message msg = Message.obtain();
				msg.obj = "发送验证码";
				msg.what = 100;
				myHandler.sendMessage(msg);
				// Re-enabling is posted through the handler because views must be touched on the
				// main thread, and it queues after the reset label.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						verfication_btn.setEnabled(true);
					}
				});
			}
		}).start();
	}
	
	/** 
	 * 发送验证码验证
	 * @param code
	 */
	private void send_cheak_code(String code){
		if (code.equals("")) {
			ToastUtil.show(TemporaryConectActivity.this, "验证码不能为空");
		}else{
			RequestParams params = new RequestParams();
			// Pairs the code with the number saved when the code was requested.
			params.put("entityQuery.telephone", tel);
			params.put("entityQuery.code", code);
			showDialog();
			MyhttpClient.post(this, "/api/isCheckCodeSsid.shtml", params, new AsyncHttpResponseHandler(){
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					super.onFailure(arg0, arg1, arg2, arg3);
					ToastUtil.show(TemporaryConectActivity.this, getResources().getString(R.string.network_error));
					dismissDialog();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					super.onSuccess(arg0, arg1, arg2);
					dismissDialog();
					try {
						String sendCodeback = new String(arg2, "UTF-8");
						MyLog.i("验证码验证返回", sendCodeback);
						BaseModel<String> result = null;
						Gson gson = new Gson();
						result = gson.fromJson(sendCodeback, new TypeToken<BaseModel<String>>() {
						}.getType());
						// On success the same number is passed on as the tel extra; otherwise the
						// server's failure message is shown.
						if (result.isSuccess()) {
							Intent toConnect =new Intent(TemporaryConectActivity.this, ConnectWifiActivity.class);
							toConnect.putExtra("tel", tel);
							startActivity(toConnect);
							finish();
						}else{
							ToastUtil.show(TemporaryConectActivity.this, result.getfailMsg());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (JsonSyntaxException e){
						MyLog.i("json解析错误", e.toString());
					}
				}
				
			});
		}
	}
	
	  /** 跳转上网*/
    public void startConnectWifi(){
    	// Public and unlike the other paths, passes no tel extra.
    	Intent toConnect = new Intent(TemporaryConectActivity.this,ConnectWifiActivity.class);
    	startActivity(toConnect);
    	finish();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, so destroying an older instance does not clear a
		// newer one.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Base-class hooks; views are bound directly in onCreate instead.
	 */
	@Override
	protected void initData() {
		
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initUI() {
		
	}

	@Override
	protected void setListener() {
		findViewById(R.id.btn_regist).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the sign-up screen or the scanner goes straight to ConnectWifiActivity;
		// the scan code path validates the text first.
		switch (resultCode) {
		case RESULT_OK:
			startActivity(new Intent(TemporaryConectActivity.this, ConnectWifiActivity.class));
			finish();
			break;
		case Content.SCAN_RESULT_CODE:
			Bundle b = data.getExtras();
			String result =b.getString("result");
			try {
				// Takes the three characters that end 13 before the end; for a 20-character result
				// that is substring(4, 7). Shorter text throws, and the outer catch shows
				// tow_code_error.
				String newRult = result.substring(result.length()-16,result.length()-13);
				MyLog.i("result = "+newRult);
				try {
					// Digits only pass this check; anything else shows a toast and breaks out of
					// the switch without navigating or uploading.
					Integer.parseInt(newRult);
				} catch (Exception e) {
					ToastUtil.show(TemporaryConectActivity.this, "登机牌格式错误");
					break;
				}
				// Navigation happens before the upload, and send_code finishes this screen when
				// the request completes.
				startActivity(new Intent(TemporaryConectActivity.this, ConnectWifiActivity.class));
				send_code(result,"一键上网");
			} catch (Exception e) {
				ToastUtil.show(TemporaryConectActivity.this, getResources().getString(R.string.tow_code_error));
			}

		}
		
		
	}
	
}
