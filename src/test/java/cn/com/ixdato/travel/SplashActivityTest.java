/*
 * Drives SplashActivity under Robolectric from a launcher intent, then checks what it leaves in
 * the shared TravelApplicationHelper and which screen it starts next. launch() builds and sets up
 * the splash and returns once it is finishing; settle() then keeps idling the main looper so
 * answers from background requests are delivered. Because the helper is one shared instance, setUp
 * clears the cities, current city and map configs, and each test then seeds first-use or
 * saved-login state before launching. The one-city test points the app at its own ApiServer, which
 * serves a config trimmed to one city.
 */
package cn.com.ixdato.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.ixdato.travel.widgets.PagerGallery;
import cn.com.ixdato.travel_second_phase.MainActivity;
import cn.com.ixdato.travel_second_phase.utils.mqtt.MyMqttSet;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.ReplacementServers;
import stubs.api.ApiServer;
import stubs.api.ConfigApi;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Holds the trimmed config that the one-city test serves from its own server; JUnit deletes it
	 * after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * getInstance returns one shared helper, so state set in one test stays visible to the next
	 * unless setUp clears it.
	 */
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		// With these cleared, the assertions on cities, current city and map configs can only pass
		// on values loaded by this launch.
		helper.setCities(null);
		helper.setCurrentCity(null);
		helper.setMapConfigs(null);
	}

	/** Runs the splash as the launcher does until it has finished, then the screens it opened. */
	static SplashActivity launch() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The splash starts its next screen before it finishes, so callers can read that screen's
		// intent with getNextStartedActivity.
		ScreenTestSupport.waitFor(splash::isFinishing);
		return splash;
	}

	/** Waits for the asynchronous requests the chain left running. */
	static void settle() throws InterruptedException {
		// Fifty rounds of a 10 ms sleep and an idle give background threads about half a second to
		// post their answers, and each idle runs whatever has been posted so far.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void firstUseReadsSettingsOpensGuidePagesThatPageToStart() throws Exception {
		// The city id is set before the launch, and the test expects 福州 to be the current city
		// afterwards.
		helper.setCityId(2);
		SplashActivity splash = launch();
		assertTrue(helper.getScreenWidth() > 0 && helper.getScreenHeight() > 0);
		assertEquals(4, helper.getCities().size());
		assertEquals("福州", helper.getCurrentCityName());
		assertEquals(2, helper.getMapConfigs().size());
		assertFalse(helper.isFirstUseThisApp());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StartPagesActivity.class.getName(), next.getComponent().getClassName());
		// A second read giving null shows the splash started exactly one activity.
		assertNull(shadowOf(splash).getNextStartedActivity());

		StartPagesActivity guide = Robolectric.buildActivity(StartPagesActivity.class, next).setup().get();
		PagerGallery gallery = (PagerGallery) guide.findViewById(R.id.start_page_gallery);
		// The looper's clock stands still while it runs, so a fling is one step, not an animation.
		gallery.setAnimationDuration(0);
		// Pages 0 and 1 hide the start button and are flung on to the next page; page 2 shows the
		// button, and the test clicks it.
		for (int page = 0; page < 3; page++) {
			assertEquals(page, gallery.getSelectedItemPosition());
			View start = gallery.getSelectedView().findViewById(R.id.start_app_btn);
			assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
			if (page < 2) {
				long now = SystemClock.uptimeMillis();
				// Down at x=300 and up at x=50 with a velocity of -2000 make a leftward fling,
				// which moves the gallery to the next page; the idle then runs the posted
				// selection change.
				gallery.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0),
						MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 200, 0), -2000, 0);
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				start.performClick();
			}
		}
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void oneCityIsTakenAtOnce() throws Exception {
		File dir = folder.newFolder("api");
		// Keeps only the third entry (index 2) of the replacement server's cities and writes the
		// result as config.json in the temporary folder.
		JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(
				new File(ReplacementServers.dataDir, "api/config.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray third = new JsonArray();
		third.add(config.getAsJsonArray("cities").get(2));
		config.add("cities", third);
		Files.write(new File(dir, "config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
		// The host URL is built from getPort, so the port passed as 0 need not be known in
		// advance.
		ApiServer one = new ApiServer(0, dir).add(new ConfigApi());
		one.start();
		// From here on, the app's requests during the launch go to this one-city server.
		cn.com.ixdato.travel.service.Urls.API_HOST = "http://127.0.0.1:" + one.getPort();
		try {
			launch();
		} finally {
			// Stopping in finally shuts the server down even when the launch throws or times out.
			one.stop();
		}
		// With one city in the list, the splash takes it even though no city id was set; the id
		// becomes 3, and its name 武夷山.
		assertEquals(1, helper.getCities().size());
		assertEquals(3, helper.getCityId());
		assertEquals("武夷山", helper.getCurrentCityName());
	}

	@Test
	public void returningUserIsLoggedInAndMainOpensOnce() throws Exception {
		// Marking the app as used skips the guide, and auto-login with saved credentials makes the
		// splash log in.
		helper.flagHasUsedThisApp();
		helper.setAutoLogin(true);
		helper.setUsername("zhangsan");
		helper.setPassword("123456");
		SplashActivity splash = launch();
		// The login and the requests that follow it answer after the splash is already finishing,
		// so settle runs before any check.
		settle();
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(helper.isLogin());
		// Member id and phone are joined into one string so a single assert checks both.
		assertEquals("1001 13800000001", helper.getMemberId() + " " + helper.getTel());
		assertEquals("101", RuntimeEnvironment.getApplication()
				.getSharedPreferences(MyMqttSet.PREFS, Context.MODE_PRIVATE).getString(MyMqttSet.KEY_MARKS, null));
		// The first log line under this tag must hold a status of 200 in its JSON text.
		assertTrue(ShadowLog.getLogsForTag("城市切换返回").get(0).msg.contains("\"status\":200"));
	}

	@Test
	public void wrongSavedPasswordShowsAlertAndMainStillOpensOnce() throws Exception {
		helper.flagHasUsedThisApp();
		helper.setAutoLogin(true);
		helper.setUsername("zhangsan");
		helper.setPassword("000000");
		SplashActivity splash = launch();
		settle();
		assertEquals(splash.getString(R.string.invalid_password_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Even when the saved password fails, exactly one main screen is started, and the user
		// stays logged out.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(helper.isLogin());
	}
}
