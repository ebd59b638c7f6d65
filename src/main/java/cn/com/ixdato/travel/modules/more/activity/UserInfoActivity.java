/*
 * Shows the logged-in member's user name, name, phone and gender, and offers editing, a password
 * change and logout. The views are looked up in loginSuccessful rather than onCreate, so initInfo
 * can run only after that callback. Logout asks for confirmation, runs memberService.logout in a
 * worker, then clears the stored member and closes the screen.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.NeedLoginActivity;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.service.MemberService;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.utils.AlertUtils;

import com.syledex.android.mvc.AsyncWorker;

public class UserInfoActivity extends NeedLoginActivity {
	private TextView userNameValue;
	private TextView nameValue;
	private TextView telValue;
	private TextView genderValue;
	/**
	 * Request code for ModifyUserInfoActivity; a RESULT_OK reply under it reloads the shown
	 * fields.
	 */
	private final int MODIFY_INFO_REQUEST = 1;
	private MemberService memberService = new MemberServiceImpl();
	private AlertUtils.AlertListener confirmLogoutListener = new AlertUtils.AlertListener() {
		
		@Override
		public void confirmClick() {
			executeTask(logoutWorker);
		}
	};
	/**
	 * callback runs only after logout returns. It then clears the stored member and preferences
	 * before closing.
	 */
	private AsyncWorker<Void> logoutWorker = new AsyncWorker<Void>() {
		@Override
		public Void execute() throws Exception {
			memberService.logout();
			return null;
		}
		
		@Override
		public void callback(Void result) throws Exception {
			helper.setLoginMember(null);
			helper.qutitPresreence();
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.user_info_layout);
		showTopLeftButton(R.drawable.back_btn_bg);
		showHeaderTitle(R.string.user_info);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only after a successful edit; a cancelled edit leaves the fields as they are.
		if (requestCode == MODIFY_INFO_REQUEST && resultCode == RESULT_OK) {
			initInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void loginSuccessful() {
		userNameValue = (TextView)findViewById(R.id.username_value);
		nameValue = (TextView)findViewById(R.id.name_value);
		telValue = (TextView)findViewById(R.id.tel_value);
		genderValue = (TextView)findViewById(R.id.gender_value);
		initInfo();
	}

	public void modifyInfo(View view){
		Intent i = new Intent(this, ModifyUserInfoActivity.class);
		startActivityForResult(i, MODIFY_INFO_REQUEST);
		
	}
	
	public void modifyPassword(View view) {
		Intent i = new Intent(this, ModifyPasswordActivity.class);
		startActivity(i);
	}
	
	public void logout(View view) {
		AlertUtils.alert(this, getString(R.string.logout), getString(R.string.logout_msg), confirmLogoutListener, null, true);

	}
	
	/**
	 * Reads the member held by helper, so it must run only while a member is stored.
	 */
	private void initInfo() {
		Member me = helper.getLoginMember();
		userNameValue.setText(me.getUsername());
		nameValue.setText(me.getName());
		telValue.setText(me.getTel());
		// Gender 0 shows as female and any other value as male, matching the 0/1 mapping in
		// SignUpActivity.
		genderValue.setText(me.getGender() == 0 ? getString(R.string.female) : getString(R.string.male));
	}
	

}
