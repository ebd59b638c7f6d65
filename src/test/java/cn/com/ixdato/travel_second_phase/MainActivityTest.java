/*
 * Checks MainActivity's four tabs, its start of NavigationService, its update prompt and its
 * back-key exit. It also opens the service, home, flight and my screens on their own. The RealTabs
 * shadows named in @Config are installed for every test in the class. setUp clears the helper's
 * weather and starts in city 1, and tearDown clears the weather again so it does not reach other
 * tests. Tests that switch city do so through city(2) before opening or resuming a screen.
 */
package cn.com.ixdato.travel_second_phase;

import static cn.com.ixdato.travel.ScreenTestSupport.city;
import static cn.com.ixdato.travel.ScreenTestSupport.startIn;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityFlightState;
import cn.com.ixdato.travel_second_phase.utils.NavigationService;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class MainActivityTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		helper.setCurrentWeather(null);
		startIn(1);
	}

	@After
	public void tearDown() {
		helper.setCurrentWeather(null);
	}

	// setup() drives the activity through create, start and resume before it is returned.
	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	@Test
	public void mainScreenHasFourTabsStartsNavigationAndOffersNewerVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Stores online version 2 before MainActivity opens, so the update prompt appears. The
		// later value of 1 is the equal case, which gives no prompt.
		app.getSharedPreferences(OnlineConfigAgent.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("version", "2").commit();
		MainActivity main = open(MainActivity.class);
		TabHost tabs = main.getTabHost();
		String[] labels = main.getResources().getStringArray(R.array.tab_host);
		int[] icons = { R.drawable.selectot_tab_home, R.drawable.selectot_tab_flight,
				R.drawable.selectot_tab_service, R.drawable.selectot_tab_my };
		// There are four tabs, each with the label from the tab_host array and its selector icon,
		// in the same order.
		assertEquals(4, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < 4; i++) {
			View tab = tabs.getTabWidget().getChildTabViewAt(i);
			assertEquals(labels[i], ((TextView) tab.findViewById(R.id.tv_tab)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.imag_tab)).getDrawable()).getCreatedFromResId());
		}
		// Home is the first tab shown, and tapping index 2 switches the current activity to
		// ServiceActivity.
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertTrue(main.getCurrentActivity() instanceof ServiceActivity);

		// Opening the main screen starts NavigationService.
		assertEquals(NavigationService.class.getName(),
				shadowOf((Activity) main).getNextStartedService().getComponent().getClassName());
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.UMUpdateTitle), shadowOf(update).getTitle().toString());

		// An equal online version says nothing.
		app.getSharedPreferences(OnlineConfigAgent.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("version", "1").commit();
		// Clears the recorded dialogs, so a null latest dialog means the second MainActivity
		// showed none.
		ShadowDialog.reset();
		open(MainActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backOnceShowsHintTwiceLeaves() {
		MainActivity main = open(MainActivity.class);
		// The same ACTION_DOWN event is used for both presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed, shows the hint and leaves the activity open.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press ends the process: System.exit is stopped here so the test can see it.
		SecurityManager before = System.getSecurityManager();
		// checkExit throws instead of letting the JVM exit, with the status in the message.
		// checkPermission allows everything else, so the test keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Puts the earlier manager back even if the assertion above fails.
			System.setSecurityManager(before);
		}
		// Finishing is seen after the stopped exit, so the activity is finished before the exit is
		// called.
		assertTrue(main.isFinishing());
	}

	@Test
	public void headerWeatherFollowsCurrentCity() throws Exception {
		// Keeping the controller lets the test pause and resume the same instance.
		ActivityController<ServiceActivity> controller = Robolectric.buildActivity(ServiceActivity.class).setup();
		ServiceActivity service = controller.get();
		// City 1 reports 24 degrees with the sun icon.
		waitUntil(() -> "24".equals(text(service, R.id.temperature_value)));
		assertEquals("厦门", text(service, R.id.city_value));
		assertEquals(R.drawable.sun_m, shadowOf(((ImageView) service.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId());

		// city(2) changes the current city, and pause then resume makes the same screen reload its
		// header for that city.
		city(2);
		controller.pause().resume();
		waitUntil(() -> "21".equals(text(service, R.id.temperature_value)));
		assertEquals("福州", text(service, R.id.city_value));
		assertEquals(R.drawable.cloud_m, shadowOf(((ImageView) service.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void homeShowsCityCouponsAndTilePages() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		ListView list = (ListView) home.findViewById(R.id.xlv_home);
		// Waits for two coupons plus whatever header and footer rows the list has.
		waitUntil(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("候机楼餐厅满100减20",
				((cn.com.ixdato.travel_second_phase.model.MerchantDiscount) list.getAdapter().getItem(list.getHeaderViewsCount())).title);
		assertEquals(2, home.vp.getAdapter().getCount());
		assertEquals("厦门高崎机场", text(home, R.id.tv_airport));
	}

	@Test
	public void flightTabShowsCityBoard() throws Exception {
		ActivityFlightState flight = open(ActivityFlightState.class);
		ListView board = (ListView) flight.findViewById(R.id.flight_state_list);
		// The city's flight board fills to four rows.
		waitUntil(() -> board.getAdapter().getCount() == 4);
		assertEquals(flight.getString(R.string.airport_string, "厦门"), text(flight, R.id.airport_text_value));
	}

	@Test
	public void serviceTilesAndMyTab() throws Exception {
		ServiceActivity xiamen = open(ServiceActivity.class);
		// City 1 shows the lost-item and problem tiles. City 2 makes them INVISIBLE, so they keep
		// their space, while the map tile stays visible.
		assertEquals(View.VISIBLE, xiamen.findViewById(R.id.ll_lost).getVisibility());
		assertEquals(View.VISIBLE, xiamen.findViewById(R.id.ll_problem).getVisibility());
		city(2);
		ServiceActivity fuzhou = open(ServiceActivity.class);
		assertEquals(View.INVISIBLE, fuzhou.findViewById(R.id.ll_lost).getVisibility());
		assertEquals(View.INVISIBLE, fuzhou.findViewById(R.id.ll_problem).getVisibility());
		assertEquals(View.VISIBLE, fuzhou.findViewById(R.id.ll_map).getVisibility());

		MyActivity loggedOut = open(MyActivity.class);
		// While logged out, the nickname is empty and the my_flight entry starts LoginActivity.
		assertEquals("", text(loggedOut, R.id.tv_nickname));
		loggedOut.findViewById(R.id.my_flight).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		// The Member set here is empty, so the nickname shown must come from the username set on
		// the helper.
		helper.setUsername("zhangsan");
		helper.setLoginMember(new Member());
		assertEquals("zhangsan", text(open(MyActivity.class), R.id.tv_nickname));
	}
}
