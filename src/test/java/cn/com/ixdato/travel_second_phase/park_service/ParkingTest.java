/*
 * Drives the parking screens under Robolectric. Each test starts from the main parking activity
 * built in setUp, after its park list has loaded, then opens one sub-screen and checks its toasts,
 * dialogs, started intents and views. Scanning is simulated by the scanned helper: it catches the
 * scanner activity that a button starts and feeds a result intent back. scannedToast also waits
 * for the toast that a server reply brings. The expense and coupon screens need a member, so logIn
 * first stores a logged-in member in the shared application helper singleton.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import static cn.com.ixdato.travel.ScreenTestSupport.started;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.toastAfter;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Parking: the car parks, registering one's space, finding the car, parking coupons and free spaces. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	/**
	 * JUnit reads rules only from public fields, so this field stays public.
	 */
	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * Process-wide singleton. logIn sets the login member on it, and any screen started later in
	 * the same test sees that state.
	 */
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
	/**
	 * Built fresh in setUp for every test; tests click its buttons and read the intents it
	 * started.
	 */
	private ParkMainActivity main;

	@Before
	public void setUp() throws Exception {
		// The home page, whose tile opens the parking screen, starts the image loader.
		ImageLoadUtil.init_imageLoader(RuntimeEnvironment.getApplication());
		// setup() runs create, start, resume and visible, so the activity begins loading its park
		// list here.
		main = Robolectric.buildActivity(ParkMainActivity.class).setup().get();
		// The list field stays null until loading finishes, and tests index into it, so nothing
		// may run before this wait ends.
		waitUntil(() -> main.listParking != null);
	}

	@Test
	public void parksListAndItsButtons() throws Exception {
		// Other checks rely on the order of the two parks: position 0 is the T3 park and position
		// 1 has park id 147.
		assertEquals(2, main.listParking.size());
		assertEquals("T3航站楼停车场", main.listParking.get(0).parkName);
		assertEquals("147", main.listParking.get(1).parkId);
		// buttons and screens are parallel arrays: the button at index i must start the activity
		// at index i, so change both together.
		int[] buttons = { R.id.btn_neet_park, R.id.btn_go_park, R.id.btn_coupons_park, R.id.btn_residual_park, R.id.btn_expense_park };
		// The last entry is the login screen because no member is logged in yet, so the expense
		// button leads there.
		Class<?>[] screens = { NeetParkActivity.class, FindParkActivity.class, GetCouponsActivity.class, ResidualActivity.class,
				LoginActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			started(main, screens[i]);
		}
		// After logging in, the same expense button reaches the expense screen instead of the
		// login screen.
		logIn();
		main.findViewById(R.id.btn_expense_park).performClick();
		started(main, ExpenseParkActivity.class);
	}

	@Test
	public void registerMySpaceThenFindTheCarFromIt() throws Exception {
		// Built directly rather than from main's intent, so it opens with no scanned space.
		NeetParkActivity register = Robolectric.buildActivity(NeetParkActivity.class).setup().get();
		Spinner parks = (Spinner) register.findViewById(R.id.spinner_coupons);
		assertEquals(2, parks.getAdapter().getCount());
		// Pressing register with an empty space number gives a toast and no dialog.
		assertEquals("停车位编号不能为空", toastAfter(register.findViewById(R.id.btn_neet_park)));
		// A scan text without the lotId and spaceNo fields is refused with a QR-code error toast.
		assertEquals("二维码错误", scanned(register, register.findViewById(R.id.btn_scan), "B015"));
		// A well-formed scan selects the park whose id equals lotId. Here that is 147, spinner
		// position 1, and the space number field gets B015.
		scanned(register, register.findViewById(R.id.btn_scan), "lotId=147&spaceNo=B015");
		assertEquals(1, parks.getSelectedItemPosition());
		assertEquals("B015", ((EditText) register.findViewById(R.id.et_end_no)).getText().toString());
		register.findViewById(R.id.btn_neet_park).performClick();
		// Success is reported in an alert dialog, not a toast; confirming the dialog finishes the
		// screen.
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("停车登记成功", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets anything the dialog click posted run before isFinishing is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(register.isFinishing());

		// "Find my car" starts from the space just registered.
		main.findViewById(R.id.btn_go_park).performClick();
		// started returns the intent main launched, and the route screen is built from that same
		// intent.
		FindParkActivity find = Robolectric.buildActivity(FindParkActivity.class, started(main, FindParkActivity.class)).setup().get();
		assertEquals("B015", ((EditText) find.findViewById(R.id.et_end_no)).getText().toString());
		assertEquals(1, ((Spinner) find.findViewById(R.id.spinner_coupons)).getSelectedItemPosition());
		// Only the T3 car park knows cars by plate.
		assertEquals(View.INVISIBLE, find.findViewById(R.id.btn_car_see).getVisibility());
		find.findViewById(R.id.btn_go_park).performClick();
		// The route lookup answers later, so the next activity appears only after the reply.
		waitUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent route = started(find, Find2ParkActivity.class);
		assertEquals("147", route.getStringExtra("park_id"));
		// The image name is built from park id 147 and space B015 used as both start and end.
		assertTrue(route.getStringExtra("imagUrl").endsWith("/upload/park/route/147_B015_B015.png"));

		// From a start space typed on the route screen; a space the car park lacks is refused.
		Find2ParkActivity fromStart = Robolectric.buildActivity(Find2ParkActivity.class, route).setup().get();
		((EditText) fromStart.findViewById(R.id.et_end_no)).setText("C001");
		assertEquals("车位编号错误", toastAfter(fromStart.findViewById(R.id.btn_go_park)));
	}

	@Test
	public void findMyCarByPlateThenFromAStartSpace() throws Exception {
		// Opened with no starting intent.
		FindParkActivity find = Robolectric.buildActivity(FindParkActivity.class).setup().get();
		EditText plate = (EditText) find.findViewById(R.id.et_plate_number);
		// Focusing the plate field fills in the prefix 闽D, which is then its whole text.
		plate.requestFocus();
		assertEquals("闽D", plate.getText().toString());
		// Only the prefix is present, so the six-character check fails.
		assertEquals("必须是6位车牌号", toastAfter(find.findViewById(R.id.btn_go_park)));
		plate.setText("闽D00000");
		// A well-formed plate with no parking record gives a toast that names the plate.
		assertEquals("未查询到车辆闽D00000的停车记录", toastAfter(find.findViewById(R.id.btn_go_park)));
		plate.setText("闽D66666");
		find.findViewById(R.id.btn_go_park).performClick();
		waitUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
		Intent intent = started(find, Find2ParkActivity.class);
		assertEquals("闽D66666", intent.getStringExtra("plate_no"));
		// For a plate lookup, the route runs from IN to the car's space C027 in park 146.
		assertTrue(intent.getStringExtra("imagUrl").endsWith("/upload/park/route/146_IN_C027.png"));

		Find2ParkActivity route = Robolectric.buildActivity(Find2ParkActivity.class, intent).setup().get();
		// The route screen checks scans the same way the register screen does.
		assertEquals("二维码错误", scanned(route, route.findViewById(R.id.btn_scan), "A12"));
		// Lower-case a003 stays as typed in the field, while the route image name asked for below
		// uses A003.
		scanned(route, route.findViewById(R.id.btn_scan), "lotId=146&spaceNo=a003");
		assertEquals("a003", ((EditText) route.findViewById(R.id.et_end_no)).getText().toString());
		route.findViewById(R.id.btn_go_park).performClick();
		// The picture asked for last is the route from the start space to the car.
		View car = route.findViewById(R.id.my_car);
		// Polls the view's tag until it holds the URL of the route from A003 to C027 in park 146.
		waitUntil(() -> String.valueOf(car.getTag()).endsWith("/upload/park/route/146_A003_C027.png"));
	}

	@Test
	public void parkingCouponsListedAndClaimedByScan() throws Exception {
		// Coupons belong to a member, so log in before the screen loads its list.
		logIn();
		GetCouponsActivity coupons = Robolectric.buildActivity(GetCouponsActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.lv_coupons);
		// The list loads later. Before any scan the member has one coupon, already used.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("状        态：已使用", row(list, 0, R.id.tv_address));
		View scan = coupons.findViewById(R.id.btn_get_coupons);
		// The three scans must run in this order because the first changes server state. The first
		// claim succeeds, the same code again is refused as already claimed, and an unknown code
		// is invalid.
		assertEquals("领取成功", scannedToast(coupons, scan, "PARK-5-0001"));
		assertEquals("该优惠券已被领取", scannedToast(coupons, scan, "PARK-5-0001"));
		assertEquals("无效的优惠券", scannedToast(coupons, scan, "PARK-5-9999"));

		// A new screen reloads the list: now two coupons, with the newly claimed unused one first.
		GetCouponsActivity again = Robolectric.buildActivity(GetCouponsActivity.class).setup().get();
		ListView mine = (ListView) again.findViewById(R.id.lv_coupons);
		waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
		assertEquals("优惠价格：5.0", row(mine, 0, R.id.tv_floor));
		assertEquals("状        态：未使用", row(mine, 0, R.id.tv_address));
	}

	@Test
	public void freeSpacesBarFollowsTheCount() throws Exception {
		ResidualActivity free = Robolectric.buildActivity(ResidualActivity.class).setup().get();
		ProgressBar bar = (ProgressBar) free.findViewById(R.id.pb_park);
		// The count text shows free over total: 117 free of 120 for the first park.
		waitUntil(() -> "117/120".equals(text(free, R.id.tv_pv)));
		assertEquals("T3航站楼停车场", text(free, R.id.park_name));
		// 117 of 120 is 97.5 percent, and the bar shows 97.
		assertEquals(97, bar.getProgress());

		((Spinner) free.findViewById(R.id.spinner_coupons)).setSelection(1);
		// Lets the spinner's selection callback, delivered through the main looper, run before
		// waiting for the second park's count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		waitUntil(() -> "60/60".equals(text(free, R.id.tv_pv)));
		// 60 free of 60 gives a full bar.
		assertEquals(100, bar.getProgress());
	}

	// ---- helpers ----

	private void logIn() {
		// Logs in through MemberServiceImpl itself, so the stored member is whatever that login
		// returns.
		Member member = new Member();
		member.setUsername("zhangsan");
		member.setPassword("123456");
		helper.setLoginMember(new MemberServiceImpl().login(member, RuntimeEnvironment.getApplication()));
	}

	/** Taps a scan button and hands the scanner's answer back; gives the toast it brings at once, if any. */
	private static String scanned(Activity activity, View button, String text) {
		// Toasts are cleared first, so a null return means the scan itself raised no toast.
		ShadowToast.reset();
		button.performClick();
		// The scan button must start an activity for a result; the assert below checks that it is
		// CaptureActivity.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// Also among the started activities.
		shadowOf(activity).getNextStartedActivity();
		// Returns the text under the result extra with the scan result code, the same answer
		// CaptureActivity gives for a decoded frame.
		shadowOf(activity).receiveResult(started.intent, Content.SCAN_RESULT_CODE, new Intent().putExtra("result", text));
		// Read at once; a toast that a later server reply raises is left to scannedToast.
		return ShadowToast.getTextOfLatestToast();
	}

	/** As scanned, waiting for the server's answer. */
	private static String scannedToast(Activity activity, View button, String text) throws Exception {
		scanned(activity, button, text);
		// scanned cleared the toasts, so any non-null text here came from this scan.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String row(ListView list, int position, int id) {
		// Asks the adapter for a fresh row view at the position, so no layout pass is needed.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
