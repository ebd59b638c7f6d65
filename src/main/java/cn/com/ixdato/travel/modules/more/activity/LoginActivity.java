/*
 * Signs a member in against the server and stores the result for later sessions. onCreate loads
 * the saved username, password and flags from helper into the fields, then turns all three
 * checkboxes on. loginClick checks the input and posts it to the login endpoint while a loading
 * dialog is shown. On a successful response the returned record becomes the stored login member
 * and the checkbox states are saved. The followed flights are then queried to re-register push
 * marks, and the current city is posted; that post's success sets RESULT_OK and closes the screen.
 * A sign-up that returns RESULT_OK opens UserInfoActivity instead.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.service.FlightService;
import cn.com.ixdato.travel.modules.flight.service.FlightServiceImpl;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.service.MemberService;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.widgets.ClearEditText;
import cn.com.ixdato.travel.widgets.LoadingProgressDialog;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.utils.mqtt.MyMqttSet;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.sdkdemo.constant.Const;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TravelBaseActivity {
    /**
     * Request code for SignUpActivity, matched in onActivityResult.
     */
    private final int SIGN_UP_REQUEST = 1;
    private TextView forgetPasswordLabel;
    private CheckBox saveUsernameCheckbox;
    private CheckBox savePasswordCheckbox;
    private CheckBox autoLoginCheckbox;
    private ClearEditText userNameField;
    private ClearEditText passwordField;
    private MemberService memberService = new MemberServiceImpl();
    /**
     * Holds the credentials typed for the current attempt; onSuccess builds its own local Member
     * from the server record instead.
     */
    private Member member = new Member();
    private FlightService flightService = new FlightServiceImpl();
    /**
     * Checking "save password" forces "save username" on; unchecking it changes nothing else.
     */
    private CompoundButton.OnCheckedChangeListener savePasswordCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            if (isChecked) {
                //除非选中的记住用户名按钮勾选的前提有效，否则记住密码无效
                saveUsernameCheckbox.setChecked(true);
            }
        }
    };

    /**
     * Checking auto-login turns on both save boxes. Setting the password box fires
     * savePasswordCheckListener, which sets the username box again.
     */
    private CompoundButton.OnCheckedChangeListener autoLoginCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            if (isChecked) {
                saveUsernameCheckbox.setChecked(true);
                savePasswordCheckbox.setChecked(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.login_layout);
        showHeaderTitle(R.string.login);
        showTopLeftButton(R.drawable.back_btn_bg);

        forgetPasswordLabel = (TextView)findViewById(R.id.forget_password_label);
        forgetPasswordLabel.setText(Html.fromHtml("<u>"+getString(R.string.forget_psw)+"</u>"));
        saveUsernameCheckbox = (CheckBox)findViewById(R.id.save_username_checkbox);
        // Restores the saved flags before the listeners are attached, so these calls cannot
        // cascade through them.
        saveUsernameCheckbox.setChecked(helper.isSaveUsername());
        savePasswordCheckbox = (CheckBox)findViewById(R.id.save_password_checkbox);
        savePasswordCheckbox.setChecked(helper.isSavePassword());
        savePasswordCheckbox.setOnCheckedChangeListener(savePasswordCheckListener);


        autoLoginCheckbox = (CheckBox)findViewById(R.id.auto_checkbox);
        autoLoginCheckbox.setChecked(helper.isAutoLogin());
        autoLoginCheckbox.setOnCheckedChangeListener(autoLoginCheckListener);

        userNameField=(ClearEditText)findViewById(R.id.user_name_field);
        // The fields are pre-filled only when the stored flag was on, because the boxes are not
        // forced on until the end of onCreate.
        if(saveUsernameCheckbox!=null && saveUsernameCheckbox.isChecked()){
            userNameField.setText(helper.getUsername());
            // Moves the cursor to the end of the restored text.
            userNameField.setSelection(userNameField.getText().toString().length());
        }
        passwordField = (ClearEditText)findViewById(R.id.psw_field);
        if(savePasswordCheckbox!=null && savePasswordCheckbox.isChecked()){
            passwordField.setText(helper.getPassword());
            passwordField.setSelection(passwordField.getText().toString().length());
        }
        // 始终勾选自动登录、记住密码和记住用户名
        autoLoginCheckbox.setChecked(true);
        savePasswordCheckbox.setChecked(true);
        saveUsernameCheckbox.setChecked(true);

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Only a sign-up that returned RESULT_OK replaces the login screen with UserInfoActivity.
        // A cancelled sign-up leaves the login screen open.
        if (requestCode==SIGN_UP_REQUEST && resultCode==RESULT_OK) {
            startActivity(new Intent(this,UserInfoActivity.class));
            finish();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    public void forgetPassword(View view) {
        Intent intent = new Intent(this,ResetPasswordActivity.class);
        startActivity(intent);

    }

    public void signUpClick(View view) {
        startActivityForResult(new Intent(this,SignUpActivity.class),SIGN_UP_REQUEST);
    }

    public void loginClick(View view) {
        getLoginInfo();
    }

    /**
     * 得到登录信息并且进行验证
     */
    private void getLoginInfo() {
        String username;
        String password;
        username = userNameField.getText().toString();
        if (StringUtils.isEmpty(username)) {
            makeToast(R.string.user_name_alert);
        } else {
            member.setUsername(username);
            password = passwordField.getText().toString();
            if (StringUtils.isEmpty(password)) {
                makeToast(R.string.psw_alert);
            } else {
                if (password.length()<6) {
                    makeToast(R.string.psw_length_alert);
                } else {
                    member.setPassword(password);
                    send_loging(member.getUsername(),member.getPassword());
                }
            }
        }

    }

    /**
     * 登入验证
     * @param username
     * @param password
     */
    private void send_loging(String username,String password) {
        // An empty username or password is rejected with a toast before any request is made.
        if(username.equals("") || password.equals(""))
        {
            ToastUtil.show(this,"用户名或密码不能为空");
        }else {
        RequestParams params = new RequestParams();
        params.put("username",username);
        params.put("password",password);
        // Const.mac is sent unchanged alongside the credentials.
        params.put("mac",Const.mac);
        // The dialog is dismissed in both onFailure and onSuccess.
        showDialog();
        MyhttpClient.post(LoginActivity.this,"/api/login.shtml",params,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
                super.onFailure(statusCode,headers,responseBody,error);
                ToastUtil.show(LoginActivity.this,getResources().getString(R.string.network_error));
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
                super.onSuccess(statusCode,headers,responseBody);
                // Dismissed before parsing, so a parse exception below cannot leave the dialog
                // showing.
                dismissDialog();
                try {
                    String s = new String(responseBody,"UTF-8");
                    MyLog.i("验证码发送返回",s);
                    Member member = new Member();
                    JSONObject result = new JSONObject(s);
                    // Any occurrence of the text "exception" in the serialized object counts, even
                    // inside a value, because the object text always starts with "{". If no such
                    // key exists, getString throws JSONException, which is handled below.
                    if (result.toString().indexOf("exception")>0) {
                        String exception = (result.getString("exception"));
                        // Only these two server names are replaced with local text; any other
                        // exception name is shown as sent.
                        if ("InvalidPasswordException".equals(exception)) {
                            exception = "密码错误";
                        }
                        if ("InvalidUsernameException".equals(exception)) {
                            exception = "用户名不存在";
                        }
                        Toast.makeText(LoginActivity.this,exception,Toast.LENGTH_SHORT).show();
                    } else {
                        result = result.getJSONObject("record");
                        // org.json getString throws JSONException for a missing key. A record
                        // lacking any of these fields therefore ends in the JSONException branch,
                        // which shows the network-error toast.
                        if (result.getString("username")!=null) {
                            member.setUsername(result.getString("username"));
                        }
                        if (result.getString("name")!=null) {
                            member.setName(result.getString("name"));
                        }
                        if (result.getString("tel")!=null) {
                            member.setTel(result.getString("tel"));
                        }
                        if (result.getString("gender")!=null) {
                            // The presence check uses getString, but the value is read as an int.
                            member.setGender(result.getInt("gender"));
                        }
                        if (result.getString("id")!=null) {
                            member.setId(result.getString("id"));
                        }
                        start_service();
                        helper.setLoginMember(member);
                        // The checkbox states at the moment of success are persisted for the next
                        // onCreate.
                        helper.setAutoLogin(autoLoginCheckbox.isChecked());
                        helper.setSavePassword(savePasswordCheckbox.isChecked());
                        helper.setSaveUsername(saveUsernameCheckbox.isChecked());
                        helper.setUsername(member.getUsername());
                        // The password is saved only when auto-login or save-password is on. For
                        // example, auto off, save-password off and save-username on stores only
                        // the username. The username was already written just above either way.
                        if (!helper.isAutoLogin() && !savePasswordCheckbox.isChecked()) {
                            if (saveUsernameCheckbox.isChecked()) {
                                helper.setUsername(member.getUsername());
                            }
                        } else {
                            helper.setUsername(member.getUsername());
                            helper.setPassword(passwordField.getText().toString());
                        }
                        // The local member gets the typed password and is stored again, replacing
                        // the password-less copy saved just above.
                        member.setPassword(passwordField.getText().toString());
                        helper.setLoginMember(member);
                        helper.setMemberId(member.getId());
                        helper.setTel(member.getTel());
                        // Both requests start without waiting for each other. Only send_city's
                        // success finishes the activity.
                        send_follow();//绑定航班
                        send_city();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException err) {
                    MyLog.i("json解析错误",err.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(LoginActivity.this,getResources().getString(R.string.network_error));
                }
            }
        });
        }
    }

    /**
     * 通知服务器用户登入了当前城市
     */

    private void send_city() {
        RequestParams params = new RequestParams();
        // Sends the city id currently held by helper.
        params.put("cityid",String.valueOf(helper.getCityId()));

        MyhttpClient.post(LoginActivity.this,"/api/sendCurrentCity.shtml",params,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error) {
                super.onFailure(statusCode,headers,responseBody,error);
                ToastUtil.show(LoginActivity.this,getResources().getString(R.string.network_error));
            }

            @Override
            public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
                super.onSuccess(statusCode,headers,responseBody);
                try {
                    String s = new String(responseBody,"UTF-8");
                    MyLog.i("城市切换返回",s);
                    setResult(RESULT_OK);
                    finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException err) {
                    MyLog.i("json解析错误",err.toString());
                }
            }
        });
    }

    /**
     * 查询已关注航班
     */
    private void send_follow() {
        executeTask(queryFollowedFlightWorker);
    }

    private void start_service() {
    }

    /**
     * The followed flights are looked up through flightService. The callback stops the push
     * service, then sets the marks from the flight ids and the saved phone number, then starts the
     * service again.
     */
    private AsyncWorker<List<Flight>> queryFollowedFlightWorker = new AsyncWorker<List<Flight>>() {
        @Override
        public List<Flight> execute() throws Exception {
            return flightService.queryFollowedFlights();
        }

        @Override
        public void callback(List<Flight> result) throws Exception {
            MyMqttSet.stop_PushService(LoginActivity.this);
            ArrayList<String> list = new ArrayList<String>();
            for (int i=0; i<result.size(); i++) {
                // Flight ids are sent as strings; the flight number is only logged.
                list.add(String.valueOf(result.get(i).getId()));
                MyLog.i(result.get(i).getFlightNum());
            }
            MyMqttSet.set_mark(LoginActivity.this,list,helper.getTel());
            MyMqttSet.start_PushService(LoginActivity.this);
        }
    };

    @Override
    protected void handleUnknownException(Exception exception) {
        String message = exception.getMessage();
        LogUtils.d("test","exception:"+message);
        if (message == null) return;
        if (message.equals("TelNotRegisteredException")) {
            makeToast(R.string.tel_not_registered);
        } else if (message.equals("InvalidUsernameException")) {
            makeToast(R.string.invalid_user_alert);
        } else if (message.equals("InvalidPasswordException")) {
            makeToast(R.string.invalid_password_alert);
        }
    }


    /**
     * One shared loading dialog, created on first use by showDialog.
     */
    private Dialog mdialog;

    protected void showDialog() {
        // Creates the dialog lazily, so repeated logins reuse one instance.
        if (mdialog == null) {
            mdialog = new LoadingProgressDialog(this);
        }
        mdialog.show();
    }

    protected void dismissDialog() {
        // Safe to call before showDialog or when the dialog is already closed.
        if (mdialog != null && mdialog.isShowing()) {
            mdialog.dismiss();
        }

    }
}
