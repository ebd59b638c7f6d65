/*
 * Drives the home screen, coupon detail, all-coupons list and my-coupons screens under
 * Robolectric. It checks what each one shows and which screen each tap starts. Tests build each
 * activity directly, then follow the intents its shadow records with started() or detail() to open
 * the next screen from that intent. Content loaded from the server is awaited by polling with
 * waitUntil. The main looper is idled where a delay or a layout pass has to run first. setUp
 * resets the shared weather, starts in city 1 and clears the static
 * MyDistcountListActivity.instance, so state from an earlier test does not carry over.
 */
package cn.com.ixdato.travel_second_phase;

import static cn.com.ixdato.travel.ScreenTestSupport.click;
import static cn.com.ixdato.travel.ScreenTestSupport.startIn;
import static cn.com.ixdato.travel.ScreenTestSupport.started;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.toastAfter;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.common.WebViewContentActivity;
import cn.com.ixdato.travel.modules.flight.activity.SeachFlightStateActivity;
import cn.com.ixdato.travel.modules.hotel.SearchHotelActivity;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceInfoListActivity;
import cn.com.ixdato.travel_second_phase.a_key_wifi.ConnectWifiActivity;
import cn.com.ixdato.travel_second_phase.a_key_wifi.TemporaryConectActivity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.merchant_discount.DistcountDetailActivity;
import cn.com.ixdato.travel_second_phase.merchant_discount.DistcountListActivity;
import cn.com.ixdato.travel_second_phase.merchant_discount.MyDistcountListActivity;
import cn.com.ixdato.travel_second_phase.merchant_discount.QRcodelActivity;
import cn.com.ixdato.travel_second_phase.model.MerchantDiscount;
import cn.com.ixdato.travel_second_phase.navigation.AirPortActivity;
import cn.com.ixdato.travel_second_phase.park_service.ParkMainActivity;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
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

/** The home page's coupons, tiles and city switch, a coupon's detail and claim, all coupons and my coupons. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndCouponsTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		// The weather on the singleton helper would otherwise be left over from a previous test.
		helper.setCurrentWeather(null);
		startIn(1);
		// This static field could still point at a screen left from an earlier test.
		MyDistcountListActivity.instance = null;
	}

	@After
	public void tearDown() {
		helper.setCurrentWeather(null);
	}

	@Test
	public void homeCouponsRefreshMoreAndDetail() throws Exception {
		// It is built without the 1.1-second idle that openHome uses, so the first load is still
		// pending when the pull below starts.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.xlv_home);
		// Row 0 is the pull header. Its child 1 is the hint text whose string follows the refresh
		// state.
		TextView hint = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
		// Pulled down before the first load is due: the refresh fills the list.
		pull(list, 0, 300);
		// Letting go after a 300-pixel pull starts a refresh, which is shown by the loading hint.
		assertEquals(home.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		// Two coupon rows, not counting the header and footer rows.
		waitUntil(() -> coupons(list) == 2);
		assertEquals(home.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());

		// The last adapter row is the load-more footer.
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		assertEquals(home.getString(R.string.xlistview_header_hint_loading), footer.getText().toString());
		waitUntil(() -> home.getString(R.string.xlistview_footer_hint_normal).equals(footer.getText().toString()));
		// Loading more adds no rows here: there are still two coupons.
		assertEquals(2, coupons(list));
		// The slideshow header is no coupon: a tap on it opens nothing.
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(home).getNextStartedActivity());

		// Position 0 is the list header and 1 the slideshow, so positions 2 and 3 are the first
		// and second coupons.
		DistcountDetailActivity detail = detail(home, list, 3);
		assertEquals("特产店九折", text(detail, R.id.tv_title));
		assertEquals("有效期至：2036-12-31", text(detail, R.id.tv_date));
		assertEquals("凭券购买特产享九折", text(detail, R.id.tv_detail));
		assertEquals("闽南特产", text(detail, R.id.tv_name));
		Button claim = (Button) detail.findViewById(R.id.btn_get_discount);
		// A coupon that can be claimed shows its claim button with the claim label.
		assertEquals(View.VISIBLE, claim.getVisibility());
		assertEquals("立即领取", claim.getText().toString());
	}

	@Test
	public void claimLoggedOutLogsInThenClaimsOnce() throws Exception {
		HomeActivity home = openHome();
		DistcountDetailActivity detail = detail(home, (ListView) home.findViewById(R.id.xlv_home), 3);
		Button claim = (Button) detail.findViewById(R.id.btn_get_discount);
		// While logged out, a tap on claim starts LoginActivity instead of claiming.
		claim.performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// It is built from the recorded intent, so it gets whatever extras the detail screen
		// passed.
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) loginActivity.findViewById(R.id.user_name_field)).setText("zhangsan");
		((EditText) loginActivity.findViewById(R.id.psw_field)).setText("123456");
		click(loginActivity, loginActivity.getString(R.string.login));
		// Finishing marks a successful login, and the next tap on the same claim button then acts
		// as logged in.
		waitUntil(loginActivity::isFinishing);

		// toastAfter clicks and returns the toast shown. The first claim succeeds, and the second
		// is refused as already claimed.
		assertEquals("领取成功", toastAfter(claim));
		assertEquals("您已领取过该优惠券", toastAfter(claim));
	}

	@Test
	public void directCouponHasNoClaimAndLinkOpensMerchantPage() throws Exception {
		HomeActivity home = openHome();
		ListView list = (ListView) home.findViewById(R.id.xlv_home);
		// The coupon at position 2 hides both the claim button and the merchant link.
		DistcountDetailActivity direct = detail(home, list, 2);
		assertEquals("候机楼餐厅满100减20", text(direct, R.id.tv_title));
		assertEquals(View.GONE, direct.findViewById(R.id.btn_get_discount).getVisibility());
		assertEquals(View.GONE, direct.findViewById(R.id.tv_interlinkage).getVisibility());

		DistcountDetailActivity linked = detail(home, list, 3);
		linked.findViewById(R.id.tv_interlinkage).performClick();
		Intent page = shadowOf(linked).getNextStartedActivity();
		assertEquals(WebViewContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("特产购买", page.getStringExtra("title"));
		// This fetches the url over the network and checks the page title, so the url must be
		// reachable from the test.
		assertTrue(get(page.getStringExtra("url")).contains("<title>闽南特产</title>"));
	}

	@Test
	public void allCouponsFromTheTileOpenTheirDetail() throws Exception {
		HomeActivity home = openHome();
		// The discount tile sits inside the tile pager, and tile() lets the pager lay out before
		// looking it up.
		tile(home, R.id.ll_discount).performClick();
		DistcountListActivity all = Robolectric.buildActivity(DistcountListActivity.class,
				started(home, DistcountListActivity.class)).setup().get();
		ListView list = (ListView) all.findViewById(R.id.lv_discount);
		// Items 0 and 1 are both coupons, so unlike the home list, this list has no header rows to
		// shift positions.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("特产店九折", ((MerchantDiscount) list.getAdapter().getItem(1)).title);
		list.performItemClick(null, 1, 0);
		Intent intent = started(all, DistcountDetailActivity.class);
		// The detail intent carries get_status 2 and the coupon id SHOP01.
		assertEquals(2, intent.getIntExtra("get_status", -1));
		assertEquals("SHOP01", intent.getStringExtra("coupons_id"));
	}

	@Test
	public void myCouponsByStateAndScanToClaim() throws Exception {
		// Logs in through the service, so the my-coupons query runs for the test account.
		logIn();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.my_discount).performClick();
		MyDistcountListActivity mine = Robolectric.buildActivity(MyDistcountListActivity.class,
				started(my, MyDistcountListActivity.class)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.lv_discount);
		// Three coupons come back across all states.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("候机楼餐厅满100减20|咖啡买一送一|长乐机场快餐立减10元", titles(list));
		// The row icons follow the coupon state in title order: usable, expired, used.
		assertEquals(R.drawable.icon_use, icon(list, 0));
		assertEquals(R.drawable.over_time, icon(list, 1));
		assertEquals(R.drawable.icon_used, icon(list, 2));
		// Neither an expired nor a used coupon opens.
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		assertNull(shadowOf(mine).getNextStartedActivity());
		list.performItemClick(null, 0, 0);
		// Only the usable coupon opens, and its detail gets get_status 0.
		assertEquals(0, started(mine, DistcountDetailActivity.class).getIntExtra("get_status", -1));

		// Each tab shows the one coupon in its state.
		assertEquals("候机楼餐厅满100减20", tab(mine, list, R.id.ll_use));
		assertEquals("长乐机场快餐立减10元", tab(mine, list, R.id.ll_used));
		assertEquals("咖啡买一送一", tab(mine, list, R.id.ll_overtime));

		// A scanned coupon is claimed and the tab shown is loaded again.
		tab(mine, list, R.id.ll_use);
		// The scan button starts CaptureActivity for a result, with the distcount flag set true.
		mine.findViewById(R.id.btn_scan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertTrue(scan.intent.getBooleanExtra("distcount", false));
		// Hands the screen the scan result as if CaptureActivity had returned SHOP01 with
		// SCAN_RESULT_CODE.
		shadowOf(mine).receiveResult(scan.intent, Content.SCAN_RESULT_CODE, new Intent().putExtra("result", "SHOP01"));
		// Once SHOP01 is claimed, the reloaded usable tab holds two coupons.
		waitUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 2);
		// A coupon given by its code opens as a QR code.
		list.performItemClick(null, 1, 0);
		Intent qr = started(mine, QRcodelActivity.class);
		// The QR screen gets the coupon's code in qr_code, not its title.
		assertEquals("XM8802", qr.getStringExtra("qr_code"));
	}

	@Test
	public void switchCityReloadsCouponsTilesHeaderAndMapConfigs() throws Exception {
		HomeActivity home = openHome();
		ListView list = (ListView) home.findViewById(R.id.xlv_home);
		switchTo(home, R.id.tv_fuzhou);
		// The airport label changes at once. Coupons, city header and map configs reload
		// asynchronously, which is why the wait checks all three.
		assertEquals("福州长乐机场", text(home, R.id.tv_airport));
		waitUntil(() -> coupons(list) == 1 && "福州".equals(text(home, R.id.city_value))
				&& "T1航站楼".equals(helper.getMapConfigs().get(0).getName()));
		// Position 2 is the first coupon after the two header rows.
		assertEquals("长乐机场快餐立减10元", ((MerchantDiscount) list.getAdapter().getItem(2)).title);
		// There is one tile page only, so the second page's dot is hidden.
		assertEquals(1, home.vp.getAdapter().getCount());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.dot_1).getVisibility());

		switchTo(home, R.id.tv_xiameng);
		waitUntil(() -> coupons(list) == 2 && "厦门".equals(text(home, R.id.city_value))
				&& helper.getMapConfigs().size() == 2);
		// Switching back restores the two terminals and two tile pages of the first city.
		assertEquals("T3航站楼", helper.getMapConfigs().get(0).getName());
		assertEquals(2, home.vp.getAdapter().getCount());
	}

	@Test
	public void homeTilesOpenTheirScreens() throws Exception {
		HomeActivity home = openHome();
		// Each pair is a tile id and the screen it must start. started() takes the next recorded
		// intent each time, so every tile's intent is consumed in order.
		Object[][] tiles = { { R.id.ll_discount, DistcountListActivity.class }, { R.id.ll_parking, ParkMainActivity.class },
				{ R.id.ll_traffic, TradeServiceInfoListActivity.class }, { R.id.ll_flight, SeachFlightStateActivity.class },
				{ R.id.ll_wifi, TemporaryConectActivity.class }, { R.id.ll_nativigation, AirPortActivity.class },
				{ R.id.ll_buy_techang, WebViewContentActivity.class } };
		for (Object[] tile : tiles) {
			tile(home, (Integer) tile[0]).performClick();
			Intent intent = started(home, (Class<?>) tile[1]);
			// The traffic tile alone is checked for an extra: type 2.
			if (tile[1] == TradeServiceInfoListActivity.class) {
				assertEquals(2, intent.getIntExtra("type", 0));
			}
		}
		// After logging in, the wifi tile starts ConnectWifiActivity with the member's phone in
		// tel, instead of TemporaryConectActivity.
		logIn();
		tile(home, R.id.ll_wifi).performClick();
		assertEquals("13800000001", started(home, ConnectWifiActivity.class).getStringExtra("tel"));

		// The hotel tile is looked up only after the switch to the tv_fuzhou city.
		switchTo(home, R.id.tv_fuzhou);
		tile(home, R.id.ll_hotel).performClick();
		started(home, SearchHotelActivity.class);
	}

	// ---- helpers ----

	private HomeActivity openHome() throws Exception {
		// Idles 1.1 seconds of main-looper time so the delayed first load runs, then waits for at
		// least one coupon row.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		ListView list = (ListView) home.findViewById(R.id.xlv_home);
		waitUntil(() -> coupons(list) > 0);
		return home;
	}

	/** Taps a coupon row (the list's own header and the page header come first) and opens the detail it starts. */
	private static DistcountDetailActivity detail(HomeActivity home, ListView list, int position) {
		// The item click starts the detail, and started() takes that intent off the shadow.
		list.performItemClick(null, position, 0);
		return Robolectric.buildActivity(DistcountDetailActivity.class, started(home, DistcountDetailActivity.class))
				.setup().get();
	}

	/** A tile of the pager pages the home page shows now (the pager lays them out on the next frame). */
	private static View tile(HomeActivity home, int id) {
		// Looking inside vp limits the search to the pager pages rather than the whole activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View tile = home.vp.findViewById(id);
		// Fails with the tile id when no laid-out page holds it.
		assertTrue("no tile " + id, tile != null);
		return tile;
	}

	private void switchTo(HomeActivity home, int city) {
		// Tapping the airport label opens the city popup, and choosing a city asks for
		// confirmation in an AlertDialog.
		home.findViewById(R.id.tv_airport).performClick();
		assertTrue(home.pop.isShowing());
		home.pop.getContentView().findViewById(city).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the popup is dismissed before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.pop.isShowing());
	}

	private void logIn() {
		Member member = new Member();
		member.setUsername("zhangsan");
		member.setPassword("123456");
		// Logs in straight through the service and copies the member and phone into the helper,
		// without going through the login screen.
		Member in = new MemberServiceImpl().login(member, RuntimeEnvironment.getApplication());
		helper.setLoginMember(in);
		helper.setTel(in.getTel());
	}

	private static int coupons(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Counts coupon rows only, e.g. a count of 5 with 2 headers and 1 footer gives 5 - 2 - 1 =
		// 2.
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Clicks a tab of my coupons and gives the titles it shows. */
	private static String tab(Activity mine, ListView list, int id) throws Exception {
		// The wait ends when the titles change or the adapter is replaced. The adapter check
		// covers a tab whose titles match the ones already shown.
		ListAdapter before = list.getAdapter();
		String shown = titles(list);
		mine.findViewById(id).performClick();
		waitUntil(() -> !titles(list).equals(shown) || list.getAdapter() != before);
		return titles(list);
	}

	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every item is cast to MerchantDiscount, so the list must hold no header or footer
			// rows. Titles are joined with |, e.g. A|B|C.
			titles.append(i > 0 ? "|" : "").append(((MerchantDiscount) list.getAdapter().getItem(i)).title);
		}
		return titles.toString();
	}

	private static int icon(ListView list, int position) {
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.iv_overtime);
		// Gives the resource id the icon's drawable was made from, so it can be compared with
		// R.drawable constants.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Pulls the list down by the given distance and lets go. */
	private static void pull(View list, float from, float by) {
		// All three events share one down time. The move and up follow 10 and 20 ms later at the
		// same x, ending by pixels further down.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, from + by, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, from + by, 0));
	}

	private static String get(String url) throws Exception {
		// Reads the whole body as UTF-8, and try-with-resources closes the stream even if reading
		// fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
