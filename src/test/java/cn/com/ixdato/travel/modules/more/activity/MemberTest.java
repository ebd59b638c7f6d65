/*
 * Drives the member screens under Robolectric. Each activity is built by hand from the intent the
 * previous one started, and results go back through receiveResult, because Robolectric only
 * records started activities and never launches them. Input goes in through the ScreenTestSupport
 * helpers. Outcomes are read from the latest toast, the finishing state, the shared
 * TravelApplicationHelper session and the push preferences. Each SMS check code is read through
 * the rule's printedCode after the click that requests it. Several tests log in again at the end
 * to show the change reached the account.
 */
package cn.com.ixdato.travel.modules.more.activity;

import static cn.com.ixdato.travel.ScreenTestSupport.click;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.type;
import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel_second_phase.utils.mqtt.MyMqttSet;

import com.syledex.core.android.rpc.RpcException;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The member screens on the replacement servers: log in, sign up, passwords, profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * A single shared session object, so every login in a test, including those made inside the
	 * helpers, is read back through this field.
	 */
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Test
	public void logInWithItsAlertsThenSavesMemberAndPushMarks() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		// The checks come in this order: an empty user name is refused before the password is
		// looked at. A five-character password is refused for length, so the six-character
		// passwords in the next two cases pass that check and reach the account lookup.
		assertEquals(login.getString(R.string.user_name_alert), toastOf(login, "", "123456"));
		assertEquals(login.getString(R.string.psw_length_alert), toastOf(login, "zhangsan", "12345"));
		// These two outcomes are matched as literal texts (wrong password, user name does not
		// exist), not as string resources.
		assertEquals("密码错误", toastOf(login, "zhangsan", "654321"));
		assertEquals("用户名不存在", toastOf(login, "wangwu", "123456"));

		submit(login, "zhangsan", "123456");
		SharedPreferences push = login.getSharedPreferences(MyMqttSet.PREFS, Context.MODE_PRIVATE);
		// Success is settled only once the screen is finishing and the push marks are stored.
		// Waiting on finishing alone could read the preferences before the marks are written.
		waitFor(() -> login.isFinishing() && push.contains(MyMqttSet.KEY_MARKS));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("张三", helper.getLoginMember().getName());
		assertEquals("1001", helper.getMemberId());
		assertEquals("123456", helper.getPassword());
		// Member 1001 is expected to get push marks 101 and its phone number as the push tel.
		assertEquals("101", push.getString(MyMqttSet.KEY_MARKS, null));
		assertEquals("13800000001", push.getString(MyMqttSet.KEY_TEL, null));
	}

	@Test
	public void signUpWithSmsCodeThenLogInWithTheNewAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		click(login, login.getString(R.string.sign_up));
		// Sign-up is started for a result, which the log-in screen receives further down.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, started.intent).setup().get();
		type(signUp, R.id.tel_field, "13900000009");
		Button send = (Button) signUp.findViewById(R.id.verfication_btn);
		send.performClick();
		// The code is read after the click because it is printed only once the send request is
		// made.
		String code = code("13900000009");
		// The button counts down, showing 59 once the send has gone out, and stays disabled while
		// counting.
		waitFor(() -> send.getText().toString().equals(signUp.getString(R.string.resend_verfication_code, 59)));
		assertFalse(send.isEnabled());

		type(signUp, R.id.psw_field, "abcdef");
		type(signUp, R.id.confirm_psw_field, "abcdeg");
		type(signUp, R.id.verification_code_field, wrong(code));
		// Here the passwords differ, the agreement is unchecked and the code is wrong, yet the
		// password alert shows, so the mismatch is checked first. Fixing one fault at a time then
		// brings up the protocol alert and then the code alert, in that order.
		assertEquals(signUp.getString(R.string.confirm_psw_alert), toastAfterClick(signUp, R.id.confirm_btn));
		type(signUp, R.id.confirm_psw_field, "abcdef");
		assertEquals(signUp.getString(R.string.protocal_alert), toastAfterClick(signUp, R.id.confirm_btn));
		((CheckBox) signUp.findViewById(R.id.agree_checkbox)).setChecked(true);
		assertEquals("验证码错误", toastAfterClick(signUp, R.id.confirm_btn));
		type(signUp, R.id.verification_code_field, code);
		// A good code both shows the success toast and finishes the screen.
		assertEquals("注册成功请登录", toastAfterClick(signUp, R.id.confirm_btn));
		assertTrue(signUp.isFinishing());

		// The log-in screen goes on to the profile with the result handed back.
		shadowOf(login).receiveResult(started.intent, shadowOf(signUp).getResultCode(), null);
		// Returning the sign-up result makes the log-in screen go on to the profile screen.
		assertEquals(UserInfoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// A fresh login with the new phone number as user name and the new password proves the
		// account was created.
		assertEquals("13900000009", logIn("13900000009", "abcdef").getLoginMember().getTel());
	}

	@Test
	public void signUpWithAPhoneAlreadyUsedShowsItsAlert() throws Exception {
		// Built directly with an empty intent, without passing through the log-in screen.
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, new Intent()).setup().get();
		type(signUp, R.id.tel_field, "13800000002");
		signUp.findViewById(R.id.verfication_btn).performClick();
		type(signUp, R.id.verification_code_field, code("13800000002"));
		type(signUp, R.id.psw_field, "abcdef");
		type(signUp, R.id.confirm_psw_field, "abcdef");
		((CheckBox) signUp.findViewById(R.id.agree_checkbox)).setChecked(true);
		// 13800000002 already belongs to an account, so even with a valid code the sign-up is
		// refused and the screen stays open.
		assertEquals(signUp.getString(R.string.tel_registered), toastAfterClick(signUp, R.id.confirm_btn));
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		// The forgot-password link starts the reset screen with a plain start, not for a result.
		login.findViewById(R.id.forget_password_label).performClick();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		type(reset, R.id.tel_field, "13800000002");
		reset.findViewById(R.id.verfication_btn).performClick();
		type(reset, R.id.verification_code_field, code("13800000002"));
		type(reset, R.id.psw_field, "112233");
		type(reset, R.id.confirm_psw_field, "112233");
		assertEquals("重置密码成功", toastAfterClick(reset, R.id.confirm_btn));
		assertTrue(reset.isFinishing());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		// 654321 no longer logs in. Only the new 112233 does, and it opens member 1002.
		assertEquals("密码错误", toastOf(again, "lisi", "654321"));
		assertEquals("1002", logIn("lisi", "112233").getMemberId());
	}

	@Test
	public void changePassword() throws Exception {
		UserInfoActivity info = profile();
		click(info, info.getString(R.string.modify_psw));
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		type(modify, R.id.psw_field, "111111");
		type(modify, R.id.new_psw_field, "abcdef");
		type(modify, R.id.confirm_psw_field, "abcdef");
		// A wrong current password is refused before anything is saved. With 123456, the password
		// zhangsan logs in with elsewhere, the change goes through.
		assertEquals("密码错误，请输入正确密码", toastAfterClick(modify, modify.getString(R.string.save_change)));
		type(modify, R.id.psw_field, "123456");
		assertEquals("修改密码成功", toastAfterClick(modify, modify.getString(R.string.save_change)));
		assertTrue(modify.isFinishing());

		// After the change zhangsan logs in with abcdef and is still member 1001.
		assertEquals("1001", logIn("zhangsan", "abcdef").getMemberId());
	}

	@Test
	public void profileViewAndModifyWithItsWrongCodeAlert() throws Exception {
		UserInfoActivity info = profile();
		// The profile shows the logged-in member's stored fields, with gender given through a
		// string resource.
		assertEquals("zhangsan", text(info, R.id.username_value));
		assertEquals("张三", text(info, R.id.name_value));
		assertEquals("13800000001", text(info, R.id.tel_value));
		assertEquals(info.getString(R.string.male), text(info, R.id.gender_value));

		click(info, info.getString(R.string.modify_info));
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		ModifyUserInfoActivity modify = Robolectric.buildActivity(ModifyUserInfoActivity.class, started.intent).setup().get();
		assertEquals("zhangsan", text(modify, R.id.user_name_value));
		// Changing the phone number needs a fresh code sent to the new number.
		type(modify, R.id.tel_field, "13800000011");
		modify.findViewById(R.id.verfication_btn).performClick();
		String code = code("13800000011");
		type(modify, R.id.verification_code_field, wrong(code));
		// A wrong code is refused with a resource alert, and the screen stays open for a retry.
		assertEquals(modify.getString(R.string.wrong_verfication_code_alert),
				toastAfterClick(modify, modify.getString(R.string.save_change)));
		type(modify, R.id.verification_code_field, code);
		((RadioButton) modify.findViewById(R.id.female_btn)).setChecked(true);
		click(modify, modify.getString(R.string.save_change));
		// The test waits for finishing rather than asserting it at once, since the save completes
		// after the click returns.
		waitFor(modify::isFinishing);

		// Handing the result back makes the profile show the new phone number and gender.
		shadowOf(info).receiveResult(started.intent, shadowOf(modify).getResultCode(), null);
		assertEquals("13800000011", text(info, R.id.tel_value));
		assertEquals(info.getString(R.string.female), text(info, R.id.gender_value));
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		UserInfoActivity info = profile();
		click(info, info.getString(R.string.logout));
		// Log-out asks for confirmation, and the positive button confirms it.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(info::isFinishing);
		// The local session is cleared: there is no member, and the saved password becomes an
		// empty string.
		assertNull(helper.getLoginMember());
		assertEquals("", helper.getPassword());
		try {
			// A direct service call afterwards must fail with an RpcException whose message is
			// LogonTimeoutException, so the session is gone for service calls too.
			new MemberServiceImpl().modifyPassword("123456", "abcdef", info);
			fail("still logged in");
		} catch (RpcException e) {
			assertEquals("LogonTimeoutException", e.getMessage());
		}
	}

	/** Logs zhangsan in, then opens the profile as the "My" screen does. */
	private UserInfoActivity profile() throws Exception {
		// The shared helper now holds zhangsan, so the profile built next shows that member.
		logIn("zhangsan", "123456");
		return Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup().get();
	}

	private TravelApplicationHelper logIn(String username, String password) throws Exception {
		// Each call builds its own log-in screen and waits for it to finish, which happens only on
		// success. A wrong password would leave the wait unmet.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		submit(login, username, password);
		waitFor(login::isFinishing);
		return helper;
	}

	/**
	 * Types both fields and taps the button labelled with the login string; used for failing and
	 * succeeding attempts alike.
	 */
	private static void submit(LoginActivity login, String username, String password) {
		type(login, R.id.user_name_field, username);
		type(login, R.id.psw_field, password);
		click(login, login.getString(R.string.login));
	}

	private static String toastOf(LoginActivity login, String username, String password) throws Exception {
		// Clearing recorded toasts first means latestToast waits for this attempt's toast instead
		// of returning an earlier one.
		ShadowToast.reset();
		submit(login, username, password);
		return latestToast();
	}

	private static String toastAfterClick(Activity activity, Object button) throws Exception {
		ShadowToast.reset();
		// An Integer is taken as a view id and clicked directly. Anything else is taken as the
		// button's label and passed to click.
		if (button instanceof Integer) {
			activity.findViewById((Integer) button).performClick();
		} else {
			click(activity, (String) button);
		}
		return latestToast();
	}

	private static String latestToast() throws Exception {
		// Waits until any toast exists, so callers must reset ShadowToast first.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The check code the server printed for tel. */
	private String code(String tel) throws Exception {
		// The lookup key includes the number, which keeps the codes for different phones apart.
		return screen.printedCode("SMS check code for " + tel);
	}

	private static String wrong(String code) {
		// Changes only the first digit, so the result always differs: 482913 becomes 182913 and
		// 193840 becomes 293840. An empty code would throw here.
		return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
	}
}
