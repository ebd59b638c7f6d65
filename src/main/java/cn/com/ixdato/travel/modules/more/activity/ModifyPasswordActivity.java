/*
 * Changes the signed-in member's password. saveChangeClick validates the three fields and then
 * calls send_signup. send_signup posts the old and new passwords, the device uuid and fixed
 * version and device-type values, while the dialog created in onCreate is shown. A response
 * containing "exception" shows that message. Any other response shows a success toast and closes
 * the screen.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.service.MemberService;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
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

public class ModifyPasswordActivity extends TravelBaseActivity {
    private ClearEditText oldPasswordField;
    private ClearEditText newPasswordField;
    private ClearEditText confirmPasswordField;
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private MemberService memberService = new MemberServiceImpl();
    /**
     * Created once in onCreate and reused: send_signup shows it and both response callbacks
     * dismiss it.
     */
    Dialog mDialog;
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.modify_psw_layout);
        showHeaderTitle(R.string.modify_psw);
        showTopLeftButton(R.drawable.back_btn_bg);

        oldPasswordField = (ClearEditText)findViewById(R.id.psw_field);
        newPasswordField = (ClearEditText)findViewById(R.id.new_psw_field);
        confirmPasswordField = (ClearEditText)findViewById(R.id.confirm_psw_field);
        mDialog = showAsyncProgressDialog();
    }




    /**
     * Closes the screen without sending anything.
     */
    public void forwardClick(View view) {
        finish();
    }

    /**
     * Each step runs only if the previous one passed: old password non-empty and at least 6
     * characters, then the same for the new one, then the confirmation must equal it exactly. For
     * example, an old password "12345" shows psw_length_alert and the new field is never read. Old
     * and new passwords share the same empty and length messages.
     */
    public void saveChangeClick(View view) {
        oldPassword=oldPasswordField.getText().toString();
        if (StringUtils.isEmpty(oldPassword)) {
            makeToast(R.string.psw_alert);
        } else {
            if (oldPassword.length()<6) {
                makeToast(R.string.psw_length_alert);
            } else {
                newPassword=newPasswordField.getText().toString();
                if (StringUtils.isEmpty(newPassword)) {
                    makeToast(R.string.psw_alert);
                } else {
                    if (newPassword.length()<6) {
                        makeToast(R.string.psw_length_alert);
                    } else {
                        confirmPassword=confirmPasswordField.getText().toString();
                        if (!confirmPassword.equals(newPassword)) {
                            makeToast(R.string.confirm_psw_alert);
                        } else {
                        	send_signup();
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls the member service with the two passwords, then clears the password stored in helper
     * and closes the screen.
     */
    private AsyncWorker<Void> modifyPasswordWorker = new AsyncWorker<Void>() {
        @Override
        public Void execute() throws Exception {
            memberService. modifyPassword(oldPassword,newPassword,ModifyPasswordActivity.this);
            return null;
        }
        @Override
        public void callback(Void v) throws Exception {
            helper.setPassword("");  //密码清空
            finish();
        }
    };

    @Override
    protected void handleUnknownException(Exception exception) {
        if (exception.getMessage().equals("InvalidPasswordException")) {
            makeToast(R.string.invalid_password_alert);
        }
    }
    /**
     * 修改密码
     */
    private void send_signup() {
	    RequestParams params = new RequestParams();
	    params.put("password",oldPassword);
	    params.put("newPassword",newPassword);
        params.put("uuid",helper.getUuid());
	    // "v" and "devicetype" are sent as fixed values.
	    params.put("v","1");
	    params.put("devicetype","3");
	        mDialog.show();
	        MyhttpClient.post(ModifyPasswordActivity.this,"/api/member/change-pwd.shtml",params,new AsyncHttpResponseHandler() {
	            @Override
	            public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
	                super.onFailure(statusCode,headers,responseBody,error);
	                ToastUtil.show(ModifyPasswordActivity.this,getResources().getString(R.string.network_error));
	                mDialog.dismiss();
	            }
	
	            @Override
	            public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
	                super.onSuccess(statusCode,headers,responseBody);
	                // Dismissed before parsing, so parse errors cannot leave the dialog up.
	                mDialog.dismiss();
	                try {
	                    String s = new String(responseBody,"UTF-8");
	                    MyLog.i("验证码发送返回",s);
	                    Member member = new Member();
	                    JSONObject result= new JSONObject(s);
	                    // Any "exception" text in the serialized response selects the error
	                    // branch. Only InvalidPasswordException is replaced with local text; other
	                    // names are shown as sent.
	                    if(result.toString().indexOf( "exception")>0)
	                    {	
	                    	String exception=(result.getString("exception"));
	                    	if("InvalidPasswordException".equals(exception)){exception="密码错误，请输入正确密码";}
	                    	Toast.makeText(ModifyPasswordActivity.this, exception, Toast.LENGTH_SHORT).show();
	                    }else{
	                    	Toast.makeText(ModifyPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
	                    	finish();
	                    }
	
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	                } catch (JsonSyntaxException err) {
	                    MyLog.i("json解析错误",err.toString());
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                    ToastUtil.show(ModifyPasswordActivity.this,getResources().getString(R.string.network_error));
	                }
	            }
	        });
	    }

}
