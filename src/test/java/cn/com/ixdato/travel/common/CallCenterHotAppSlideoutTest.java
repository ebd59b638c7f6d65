/*
 * Each test starts with no cached weather and calls ScreenTestSupport.startIn(1), builds the
 * screen under test, and waits with waitUntil for answers from the replacement servers. The
 * call-centre test fetches the page the WebView was told to load to check the number there, then
 * calls onPageFinished itself to reveal the dial button. The weather and menu tests swipe through
 * fling, which sends a down, a move and an up, and idle the looper for a second so the slide
 * animations can finish.
 */
package cn.com.ixdato.travel.common;

import static cn.com.ixdato.travel.ScreenTestSupport.city;
import static cn.com.ixdato.travel.ScreenTestSupport.startIn;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.call.CallActivity;
import cn.com.ixdato.travel.modules.hotapp.activity.HotAppActivity;
import cn.com.ixdato.travel.modules.weather.Weather;
import cn.com.ixdato.travel.modules.weather.activity.WeatherActivity;
import cn.com.ixdato.travel.modules.weather.service.WeatherServiceImpl;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** The call centre, the hot apps, the weather panel and the slide menus on the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class CallCenterHotAppSlideoutTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		// The cached weather is cleared before and after each test, so the panel has to fetch it
		// again and no later test sees it.
		helper.setCurrentWeather(null);
		startIn(1);
	}

	@After
	public void tearDown() {
		helper.setCurrentWeather(null);
	}

	@Test
	public void callCentreShowsItsPageAndDials() throws Exception {
		CallActivity call = Robolectric.buildActivity(CallActivity.class, new Intent()).setup().get();
		WebView page = (WebView) call.findViewById(R.id.news_content_webview);
		// The page URL is set only after an asynchronous answer, so the test waits until one has
		// been loaded.
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		// The delimiter \A matches only the start of input, so next returns the whole page as one
		// token.
		try (Scanner served = new Scanner(new URL(url).openStream(), "UTF-8")) {
			assertTrue(served.useDelimiter("\\A").next().contains("0592-96363"));
		}
		View dial = call.findViewById(R.id.call_btn);
		assertEquals(View.GONE, dial.getVisibility());
		// The dial button stays hidden until the page finishes; calling onPageFinished on the
		// activity's own client is what shows it.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		assertEquals(View.VISIBLE, dial.getVisibility());
		dial.performClick();
		Intent dialled = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dialled.getAction());
		assertEquals("tel:0592-96363", dialled.getDataString());
	}

	@Test
	public void installedHotAppLaunches() throws Exception {
		// Registers an installed package with a launcher activity, so the hot app list can resolve
		// it and start it.
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo trip = new PackageInfo();
		trip.packageName = "cn.example.trip";
		packages.installPackage(trip);
		ComponentName main = new ComponentName("cn.example.trip", "cn.example.trip.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addActivityIfNotPresent(main);
		packages.addIntentFilterForActivity(main, launcher);

		HotAppActivity apps = Robolectric.buildActivity(HotAppActivity.class, new Intent()).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.hot_app_list_view);
		// The list is filled asynchronously; the test waits for its two entries and uses the
		// first.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// getView with a null convert view builds a new row from the adapter, so clicking its
		// button runs that row's launch handler without the list being laid out.
		list.getAdapter().getView(0, null, list).findViewById(R.id.app_launch_button).performClick();
		// The launch intent must resolve to the activity registered above for the launcher filter.
		assertEquals(main, shadowOf(apps).getNextStartedActivity().getComponent());
	}

	@Test
	public void weatherPanelShowsTheCitysWeatherAndClosesOnARightFling() throws Exception {
		// The expected weather comes from the service called directly; the panel shows entry 0 as
		// current and the rest as the forecast, so it has size minus one rows, and row 0 matches
		// entry 1.
		List<Weather> expected = new WeatherServiceImpl(RuntimeEnvironment.getApplication()).queryWeather();
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup().get();
		// A leftward swipe from x=400 to x=100, fed to the activity's own touch handling, starts
		// the weather panel.
		fling(main, null, 400, 100);
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("厦门", text(weather, R.id.city_name_value));
		waitUntil(() -> !text(weather, R.id.current_temp_value).isEmpty());
		assertEquals(expected.get(0).getCurrentTemp(), text(weather, R.id.current_temp_value));
		assertEquals(expected.get(0).getWeatherName(), text(weather, R.id.weather_name_value));
		ListView forecast = (ListView) weather.findViewById(R.id.forcast_list);
		assertEquals(expected.size() - 1, forecast.getCount());
		assertEquals(expected.get(1).getMaxTemp(), ((TextView) forecast.getAdapter().getView(0, null, forecast).findViewById(R.id.forcast_max_temp_value)).getText().toString());

		// A left fling leaves it open, a right one slides the cover back and closes it.
		fling(null, weather.findViewById(R.id.slidedout_cover), 300, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(weather.isFinishing());
		fling(null, weather.findViewById(R.id.slidedout_cover), 100, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(weather.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void slideMenusCloseOnBackAndOnALeftFling() throws Exception {
		// Cities 1 and 2 open different menu classes; each menu is closed once by back and, after
		// reopening, once by a leftward fling from 400 to 100.
		for (int id = 1; id <= 2; id++) {
			city(id);
			// The controller is kept so that the same main screen opens the menu twice.
			ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup();
			Activity menu = menu(controller.get());
			assertEquals(id == 1 ? SlideMenuActivity.class : SlideMenuActivity2.class, menu.getClass());
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			// One second of looper time lets the closing slide run before the activity finishes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(menu.isFinishing());

			Activity again = menu(controller.get());
			fling(null, again.findViewById(R.id.slidedout_cover), 400, 100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(again.isFinishing());
		}
	}

	/** The side menu, opened from the index's middle tile. */
	private static Activity menu(MainActivity2 main) {
		main.findViewById(R.id.middle_layout).performClick();
		// The menu is started for a result; its class is chosen by the component name, so
		// buildActivity makes the one the main screen asked for.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = intent.getComponent().getClassName().equals(SlideMenuActivity.class.getName())
				? SlideMenuActivity.class : SlideMenuActivity2.class;
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A quick horizontal swipe from x to toX, on the activity's own touch handling or on the view. */
	private static void fling(Activity activity, View view, float x, float toX) {
		long t = SystemClock.uptimeMillis();
		// From x=400 to 100 the points are 400, 250 and 100, sent 10 ms apart: 300 px in 20 ms,
		// about 15 px per ms.
		float[] xs = { x, (x + toX) / 2, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 200, 0);
			if (activity != null) {
				activity.onTouchEvent(event);
			} else {
				view.dispatchTouchEvent(event);
			}
			// Each event comes from MotionEvent's shared pool through obtain and is recycled once
			// it has been delivered.
			event.recycle();
		}
	}
}
