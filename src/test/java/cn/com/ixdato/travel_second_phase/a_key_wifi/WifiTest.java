package cn.com.ixdato.travel_second_phase.a_key_wifi;

import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.toastAfter;
import static cn.com.ixdato.travel.ScreenTestSupport.type;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.more.activity.SignUpActivity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** One-key Wi-Fi: the guest ways in (SMS code, account, boarding pass, sign-up) and the connection with its portal log-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

	private static final String SSID = "Airport Free WiFi XM";
	/** A boarding pass's bar code (IATA form): the day of the year sits 16 to 13 characters from its end. */
	private static final String BOARDING_PASS = "M1ZHANG/SAN EABC123 XMNPEKMF 8101 351Y012A0001 100";

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		// The home page, whose tile opens these screens, starts the image loader.
		ImageLoadUtil.init_imageLoader(RuntimeEnvironment.getApplication());
	}

	@Test
	public void guestBySmsCode() throws Exception {
		TemporaryConectActivity guest = Robolectric.buildActivity(TemporaryConectActivity.class).setup().get();
		Button send = (Button) guest.findViewById(R.id.verfication_btn);
		assertEquals("发送验证码", send.getText().toString());
		assertEquals("请输入手机号码", ((EditText) guest.findViewById(R.id.tel_field)).getHint().toString());
		assertEquals("手机号不能为空", toastAfter(send));

		type(guest, R.id.tel_field, "13900000009");
		send.performClick();
		String sms = screen.printedCode("SMS to 13900000009");
		// The 60 s countdown starts once the code is sent.
		waitUntil(() -> send.getText().toString().startsWith("重新发送("));

		Button connect = (Button) guest.findViewById(R.id.btn_connect);
		assertEquals("验证码上网", connect.getText().toString());
		assertEquals("验证码不能为空", toastAfter(connect));
		type(guest, R.id.verification_code_field, sms.equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", toastAfter(connect));
		type(guest, R.id.verification_code_field, sms);
		connect.performClick();
		waitUntil(guest::isFinishing);
		assertEquals("13900000009", connectStarted(guest).getStringExtra("tel"));
	}

	@Test
	public void guestByAccount() throws Exception {
		TemporaryConectActivity guest = Robolectric.buildActivity(TemporaryConectActivity.class).setup().get();
		Button login = (Button) guest.findViewById(R.id.btn_login_connect);
		assertEquals("登录上网", login.getText().toString());
		assertEquals("请输入用户名", ((EditText) guest.findViewById(R.id.user_name_field)).getHint().toString());
		assertEquals("请输入密码", ((EditText) guest.findViewById(R.id.psw_field)).getHint().toString());
		assertEquals("用户名或密码不能为空", toastAfter(login));
		type(guest, R.id.user_name_field, "zhangsan");
		type(guest, R.id.psw_field, "654321");
		assertEquals("用户名或密码错误", toastAfter(login));

		type(guest, R.id.psw_field, "123456");
		login.performClick();
		waitUntil(guest::isFinishing);
		assertEquals("13800000001", connectStarted(guest).getStringExtra("tel"));
		assertTrue(helper.isLogin());
		assertEquals("1001", helper.getMemberId());
	}

	@Test
	public void guestByBoardingPassOrSignUp() throws Exception {
		TemporaryConectActivity guest = Robolectric.buildActivity(TemporaryConectActivity.class).setup().get();
		Button scan = (Button) guest.findViewById(R.id.btn_scan_connect);
		assertEquals("扫描登机牌上网", scan.getText().toString());
		assertEquals("二维码错误", scanned(guest, scan, "A12"));
		assertEquals("登机牌格式错误", scanned(guest, scan, "lotId=146&spaceNo=A12"));
		assertFalse(guest.isFinishing());
		scanned(guest, scan, BOARDING_PASS);
		connectStarted(guest);
		// The scan is recorded, then the screen closes.
		waitUntil(guest::isFinishing);

		TemporaryConectActivity other = Robolectric.buildActivity(TemporaryConectActivity.class).setup().get();
		Button signUp = (Button) other.findViewById(R.id.btn_regist);
		assertEquals("注册", signUp.getText().toString());
		signUp.performClick();
		ShadowActivity.IntentForResult started = shadowOf(other).getNextStartedActivityForResult();
		assertEquals(SignUpActivity.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(other).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		connectStarted(other);
		assertTrue(other.isFinishing());
	}

	@Test
	public void wifiOnConnectsAndLogsInOnThePortalTwice() throws Exception {
		ConnectWifiActivity wifi = connect(true, true, "13800000001");
		waitUntil(() -> text(wifi, R.id.tv_status).equals("成功连接机场wifi  " + SSID));
		assertEquals(View.VISIBLE, wifi.findViewById(R.id.loading).getVisibility());
		// The portal log-in follows 4 s after the Wi-Fi is joined.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitUntil(() -> text(wifi, R.id.tv_status).equals("成功连接网络"));
		assertEquals(View.VISIBLE, wifi.findViewById(R.id.btn_go_index).getVisibility());
		assertEquals(View.GONE, wifi.findViewById(R.id.loading).getVisibility());

		// This device is still on the portal: it logs out and in again.
		ConnectWifiActivity again = connect(true, true, "13800000001");
		waitUntil(() -> text(again, R.id.tv_status).startsWith("成功连接机场wifi"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitUntil(() -> text(again, R.id.tv_status).equals("成功连接网络"));
	}

	@Test
	public void wifiOffIsTurnedOnThenScanned() throws Exception {
		ConnectWifiActivity wifi = connect(false, true, "13800000001");
		assertEquals("开启wifi", text(wifi, R.id.tv_status));
		WifiManager manager = (WifiManager) wifi.getSystemService(Context.WIFI_SERVICE);
		assertTrue(manager.isWifiEnabled());
		// The scan comes 5 s after Wi-Fi is turned on; the device is on the network a moment after the screen asks.
		WifiInfo joined = manager.getConnectionInfo();
		shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf(manager).setConnectionInfo(joined);
		waitUntil(() -> text(wifi, R.id.tv_status).startsWith("成功连接机场wifi"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitUntil(() -> text(wifi, R.id.tv_status).equals("成功连接网络"));
	}

	@Test
	public void noAirportWifiOrNoTelStopsShort() throws Exception {
		ConnectWifiActivity none = connect(true, false, "13800000001");
		assertEquals("无可用wifi", text(none, R.id.tv_status));
		assertEquals(View.VISIBLE, none.findViewById(R.id.iv_wifi).getVisibility());

		// Started without a telephone (after a boarding pass or a sign-up): the portal refuses it.
		ShadowToast.reset();
		ConnectWifiActivity noTel = connect(true, true, null);
		waitUntil(() -> text(noTel, R.id.tv_status).startsWith("成功连接机场wifi"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
		assertFalse(text(noTel, R.id.tv_status).equals("成功连接网络"));
	}

	// ---- helpers ----

	/**
	 * Starts the connect screen as the home page does (with the member's telephone) or as the guest screen
	 * does after a boarding pass (without), on a device whose Wi-Fi is on or off, with or without the
	 * airport's network in range; the device joins the network it asks for.
	 */
	private static ConnectWifiActivity connect(boolean wifiOn, boolean inRange, String tel) {
		Intent intent = new Intent();
		if (tel != null) {
			intent.putExtra("tel", tel);
		}
		ActivityController<ConnectWifiActivity> controller = Robolectric.buildActivity(ConnectWifiActivity.class, intent);
		WifiManager manager = (WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE);
		manager.setWifiEnabled(wifiOn);
		shadowOf(manager).setScanResults(inRange
				? Collections.singletonList(ShadowScanResult.newInstance(SSID, "a0:86:c6:56:56:50", "", -50, 2437))
				: Collections.emptyList());
		shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance());
		controller.setup();
		// The device is on the network a moment after the screen asks to join it.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(manager).setConnectionInfo(info);
		return controller.get();
	}

	private static Intent connectStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConnectWifiActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the scan button and hands the scanner's answer back; gives the toast it brings, if any. */
	private static String scanned(TemporaryConectActivity guest, Button scan, String text) {
		ShadowToast.reset();
		scan.performClick();
		ShadowActivity.IntentForResult started = shadowOf(guest).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// Also among the started activities.
		shadowOf(guest).getNextStartedActivity();
		shadowOf(guest).receiveResult(started.intent, Content.SCAN_RESULT_CODE, new Intent().putExtra("result", text));
		return ShadowToast.getTextOfLatestToast();
	}
}
