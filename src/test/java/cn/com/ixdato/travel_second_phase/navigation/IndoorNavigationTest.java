/*
 * Drives the indoor map, place search, route, voice prompt, boarding pass, friend navigation and
 * sharing screens end to end against the stub servers of the ScreenTestSupport rule. scanAt places
 * the device by reading one grid point's Wi-Fi readings from a fingerprint file and sending them
 * through a SocketApp client to the location server. walkTo then waits for that server's fix and
 * for NavigationService to take it up before a test looks at the screens. setUp and tearDown clear
 * static SDK and screen state so that one test's route, screens and GIS link don't reach the next.
 * Map checks read the bitmaps BaseLayer draws on a Robolectric canvas and compare their corners
 * with positions worked out from map size and zoom.
 */
package cn.com.ixdato.travel_second_phase.navigation;

import static cn.com.ixdato.travel.ScreenTestSupport.find;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.base.MapActivity;
import cn.com.ixdato.travel_second_phase.content.Content;
import cn.com.ixdato.travel_second_phase.utils.NavigationService;
import cn.com.ixdato.travel_second_phase.zxing.activity.CaptureActivity;

import com.prirarix.indoor.indoormapsdk.layer.BaseLayer;
import com.prirarix.indoorsdk.algorithm.IndoorLocation;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.location.LSA.app.SocketApp;
import com.prirarix.sdkdemo.constant.Const;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.UserLoc;
import com.prirarix.webservice.gis.serviceimpl.GisImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import stubs.api.ApiServer;

/**
 * Indoor positioning and navigation on the replacement GIS and location servers: the device is
 * located from its Wi-Fi scan at the surveyed points of stubs/data/indoor/finger_data, which the
 * network hands to the location server as the device walks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class IndoorNavigationTest {

	/**
	 * One MAC serves as the shadow Wi-Fi adapter's address, as Const.mac, and, with the colons
	 * removed, as the device id sent with each scan and the key of the location server's fixes.
	 */
	private static final String MAC = "a0:86:c6:56:19:01";
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * Plays the network's part: the UDP client that hands each scan to this test's location
	 * server.
	 */
	private SocketApp network;

	@Before
	public void setUp() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(MAC);
		shadowOf(wm).setConnectionInfo(info);
		Const.mac = MAC;
		Properties p = new Properties();
		p.put("Protocol", "udp");
		p.put("Encode", "false");
		// The client is bound to the port of this test's location server, so scans reach that stub
		// and not a real one.
		network = SocketApp.init(p, (short) 0, "127.0.0.1", (short) screen.servers.ls.getPort());
		// the route of an earlier test is gone
		Constants.gPoiScaleList = null;
		// Both the positioning SDK's and the map SDK's route lists are reset; routeEndsAt and the
		// waits on gPoiScaleList would otherwise see a route left from an earlier test.
		com.prirarix.indoor.indoormapsdk.common.Constants.setgPoiScaleList(new ArrayList<PointScale>());
		// the screens of an earlier test are gone
		MapActivity.instance = null;
		AirPortActivity.instatnce = null;
	}

	@After
	public void tearDown() throws Exception {
		// Stops the positioning loop so it no longer polls a server this rule is about to shut
		// down.
		IndoorLocation.getInstance().stop();
		// the GIS client, made once, keeps its TCP link to this test's location server
		Field gis = GisImpl.class.getDeclaredField("singelObj");
		gis.setAccessible(true);
		// Clearing the private singleton field makes the next getInstance build a new client
		// linked to the next test's server.
		gis.set(null, null);
	}

	@Test
	public void positioningServiceLogsInToTheGisAndReportsTheLocationServersFixes() throws Exception {
		// what the service reports to the back end
		List<Map<String, String>> reported = new CopyOnWriteArrayList<Map<String, String>>();
		// Every updateXY request is recorded with its parameters and answered with a success
		// model, so the test can check what the service reports.
		screen.servers.api.route("/api/updateXY.shtml", r -> {
			reported.add(r.params);
			return ApiServer.model(true, "", null);
		});
		login("zhangsan", "123456");
		NavigationService service = startPositioning(1, 10, 15);
		// The service must have loaded the building list and both floors from the GIS server
		// before any fix.
		assertEquals(4710, service.blist.get(0).getBuildingID());
		assertEquals(2, service.listFloor.size());
		// surveyed points of both floors are located where they were surveyed
		walkTo(1, 70, 45);
		walkTo(2, 25, 30);
		// The first report is the fix from startPositioning at (10, 15) on floor 1: 10/80 = 0.125
		// and 15/60 = 0.25, as the scale fractions that at() also uses.
		assertEquals("5647", reported.get(0).get("entityQuery.floorId"));
		assertEquals("0.125", reported.get(0).get("entityQuery.lngx"));
		assertEquals("0.25", reported.get(0).get("entityQuery.laty"));
	}

	@Test
	public void mapTellsTheFloorsApartAndShowsOneArrowAtTheFix() throws Exception {
		// The map opens at (40, 30) on floor 1 and centres on that fix, so the arrow stands at the
		// middle of the BaseLayer.
		AirPortActivity map = openMap(1, 40, 30);
		assertEquals("一层", text(map, R.id.tv_flood));
		ListView floors = (ListView) map.findViewById(R.id.spinner_coupons);
		assertEquals("一层", ((TextView) floors.getAdapter().getView(0, null, floors)).getText().toString());
		assertEquals("二层", ((TextView) floors.getAdapter().getView(1, null, floors)).getText().toString());
		BaseLayer base = baseLayer(map);
		float midX = base.getWidth() / 2f, midY = base.getHeight() / 2f;
		assertArrowAt(base, midX, midY);

		walkTo(1, 55, 30);
		// The map does not follow the walk: moving from x 40 to 55 is 15 of 80 grid units, so the
		// arrow moves right by 15/80 of the map width times the zoom, and midY is unchanged.
		assertArrowAt(base, midX + 15 / 80f * base.getMapWidth() * base.getZoomRate(), midY);
		float zoom = base.getZoomRate();
		map.findViewById(R.id.iv_zoomin).performClick();
		// Each zoom-in click multiplies the zoom rate by 1.2 and each zoom-out click by 0.8, so
		// after both it is 0.96 of the start.
		assertEquals(zoom * 1.2f, base.getZoomRate(), 1e-4);
		map.findViewById(R.id.iv_zoomout).performClick();
		assertEquals(zoom * 1.2f * 0.8f, base.getZoomRate(), 1e-4);
		// The locate button recentres the map on the current fix, bringing the arrow back to the
		// middle.
		map.findViewById(R.id.iv_gps).performClick();
		assertArrowAt(base, midX, midY);
		// two fingers turn the map a quarter: the compass turns with it
		touch(base, MotionEvent.ACTION_DOWN, 100, 400);
		// The second finger's down event needs pointer index 1 shifted into the action bits; the
		// fingers then lie level at (100, 400) and (260, 400).
		touch(base, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 400, 260, 400);
		// The move puts them at (180, 320) and (180, 480): same 160 px apart, same midpoint (180,
		// 400), but vertical, which is a quarter turn.
		touch(base, MotionEvent.ACTION_MOVE, 180, 320, 180, 480);
		assertTrue(map.findViewById(R.id.iv_compass).getAnimation() instanceof RotateAnimation);
		assertArrowAt(base, midX, midY);

		walkTo(2, 40, 30);
		// Changing floor replaces the BaseLayer, so the wait is for a new layer, not the old one,
		// that has drawn exactly one arrow.
		waitUntil(() -> baseLayer(map) != null && baseLayer(map) != base && arrows(baseLayer(map)).size() == 1);
		assertEquals("二层", text(map, R.id.tv_flood));
		assertArrowAt(baseLayer(map), midX, midY);
	}

	@Test
	public void navigateToAPlaceDrawsTheRouteAndPromptsTheTurnsOfTheWalk() throws Exception {
		AirPortActivity map = openMap(1, 10, 15);
		map.findViewById(R.id.btn_airport).performClick();
		// The search button starts SerchPOIActivity for a result; the test builds that screen
		// itself from the recorded intent.
		Intent started = shadowOf(map).getNextStartedActivity();
		SerchPOIActivity search = Robolectric.buildActivity(SerchPOIActivity.class, started).setup().get();
		search.findViewById(R.id.btn_serch).performClick();
		// Searching with an empty keyword only shows a toast.
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		ListView results = search(search, "卫生间");
		assertEquals("名称：卫生间", text(results.getAdapter().getView(0, null, results), R.id.tv_name));
		assertEquals("楼层：T4一层", text(results.getAdapter().getView(0, null, results), R.id.tv_floor));
		// parking: the exit nearest to the user
		results = search(search, "停车");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("名称：停车场", text(results.getAdapter().getView(0, null, results), R.id.tv_name));
		// Picking the item sets the search screen's result, which is handed to the map by hand as
		// the framework would on return.
		shadowOf(results).performItemClick(0);
		shadowOf(map).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitUntil(() -> Constants.gPoiScaleList != null && !Constants.gPoiScaleList.isEmpty());
		// The route's last point is the chosen place; its scale fractions locate it on the floor
		// plan.
		PointScale end = Constants.gPoiScaleList.get(Constants.gPoiScaleList.size() - 1);
		assertEquals(0.875f, end.getScaleX(), 1e-6);
		assertEquals(0.75f, end.getScaleY(), 1e-6);
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_jiantou).getVisibility());
		// The end icon must be drawn at the destination measured from the arrow standing at the
		// start (0.125, 0.25).
		assertTrue(drawnAt(baseLayer(map), "place_icon_end.png", 0.125f, 0.25f, end.getScaleX(), end.getScaleY()));

		// Each step along the route makes the map prompt the next turn in tv_jiantou.
		walkTo(1, 10, 30);
		assertEquals("前方左转", text(map, R.id.tv_jiantou));
		walkTo(1, 25, 30);
		assertEquals("前方直行", text(map, R.id.tv_jiantou));
		walkTo(1, 70, 30);
		assertEquals("前方右转", text(map, R.id.tv_jiantou));
	}

	@Test
	public void keyPointOnTheRouteShowsItsPictureAndPlaysItsVoicePrompt() throws Exception {
		List<DataSource> played = new CopyOnWriteArrayList<DataSource>();
		// Every data source a MediaPlayer is given is recorded and reported as 500 ms long, so the
		// test can see which prompt was played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		AirPortActivity map = openMap(1, 10, 30);
		map.findViewById(R.id.btn_airport).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		SerchPOIActivity search = Robolectric.buildActivity(SerchPOIActivity.class, started).setup().get();
		shadowOf(search(search, "卫生间")).performItemClick(0);
		shadowOf(map).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitUntil(() -> Constants.gPoiScaleList != null && !Constants.gPoiScaleList.isEmpty());

		// the security check's key point lies on the corridor
		walkTo(1, 25, 30);
		String voice = Urls.IMG_URL + "/upload/nav/n1.mp3";
		waitUntil(() -> played.contains(DataSource.toDataSource(voice)));
		HttpURLConnection mp3 = (HttpURLConnection) new URL(voice).openConnection();
		// The prompt's file must really be served, as audio/mpeg.
		assertEquals(200, mp3.getResponseCode());
		assertEquals("audio/mpeg", mp3.getContentType());
		// The key point's picture is loaded into navigatImg after its prompt starts.
		waitUntil(() -> ((android.widget.ImageView) map.findViewById(R.id.navigatImg)).getDrawable() != null);
	}

	@Test
	public void boardingPassLeadsToItsGateAndAWrongCodeIsRefused() throws Exception {
		// The controller is kept so the screen can be destroyed before the older screens are
		// built.
		ActivityController<AirPortActivity> controller = Robolectric.buildActivity(AirPortActivity.class);
		AirPortActivity map = openMap(controller, 2, 40, 45);
		map.findViewById(R.id.btn_boarding_gate).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog posts the scanner's start to the main looper, so it is idled
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent scan = shadowOf(map).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The result comes back with the scan result code; a text that is not a boarding pass
		// gives an error toast and no route.
		shadowOf(map).receiveResult(scan, Content.SCAN_RESULT_CODE, new Intent().putExtra("result", "NOT-A-PASS"));
		assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());
		// A boarding pass text gives a route ending at the gate's point on the plan.
		shadowOf(map).receiveResult(scan, Content.SCAN_RESULT_CODE, new Intent().putExtra("result", "M1ZHANG/SAN XMNPEK MF8101 00120023"));
		waitUntil(() -> routeEndsAt(0.875f, 0.75f));
		controller.pause().stop().destroy();

		// the older screens: a wrong code is refused, and the gate screen is opened with the gate's
		// number and a friend's request
		NavigationMainActivity older = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
		older.findViewById(R.id.btn_boarding_gate).performClick();
		shadowOf(older).receiveResult(shadowOf(older).getNextStartedActivity(), Content.SCAN_RESULT_CODE,
				new Intent().putExtra("result", "NOT-A-PASS"));
		assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());
		// Clearing the route makes the next wait see the gate screen's own route, not the one just
		// drawn.
		Constants.gPoiScaleList = null;
		MyNavigationActivity2 gate = Robolectric.buildActivity(MyNavigationActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), MyNavigationActivity2.class).putExtra("num", 12)
						.putExtra("state", 1).putExtra("tel", "13800000002")).setup().get();
		// With state 1 and a phone number, the gate screen first asks whether to accept that
		// number's navigation request.
		assertEquals("是否同意13800000002的导航请求", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		waitUntil(() -> routeEndsAt(0.875f, 0.75f) && baseLayer(gate) != null);
	}

	@Test
	public void navigateToAFriendNeedsALoginAndLeadsAcrossFloors() throws Exception {
		AirPortActivity map = openMap(2, 40, 45);
		map.findViewById(R.id.btn_my_navigation).performClick();
		// Without a login, the friend button opens the login screen instead of the phone number
		// dialog.
		assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		login("lisi", "654321");
		// Each answer is the toast the server's reply gives: a friend who does not share, then a
		// number with no user.
		assertEquals("对方未开启位置共享", askFriend(map, "13800000001"));
		assertEquals("该用户不存在", askFriend(map, "13900000000"));
		// lisi shares her place downstairs with everyone: the part of the route upstairs is two points
		login("zhangsan", "123456");
		askFriend(map, "13800000002");
		// The route holds two points, the second on floor 2 (5875) where the friend's route
		// continues.
		waitUntil(() -> Constants.gPoiScaleList != null && Constants.gPoiScaleList.size() == 2);
		assertEquals(5875, Constants.gPoiScaleList.get(1).floorID);
		walkTo(2, 40, 45);
		// Arriving at the route's floor 2 point does not close the map, and the turn prompt stays
		// shown.
		assertFalse(map.isFinishing());
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_jiantou).getVisibility());
	}

	@Test
	public void sharingMyPositionIsPublicFriendsOnlyOrOff() throws Exception {
		startPositioning(1, 40, 30);
		MyNavigationActivity mine = Robolectric.buildActivity(MyNavigationActivity.class).setup().get();
		String[] states = { "PUBLICSHARE", "FRIENDSHARE", "NOSHARE" };
		// Each pass picks one share state in the single-choice dialog; the server's stored state
		// for this device's id must then be that state's name.
		for (int i = 0; i < states.length; i++) {
			mine.findViewById(R.id.top_right_btn_layout).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_share).performClick();
			AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("不共享", shadowOf(choice).getItems()[2].toString());
			shadowOf(choice).clickOnItem(i);
			// Resetting the toast lets the wait below tell this pass's success toast from the last
			// one.
			ShadowToast.reset();
			choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil(() -> "位置共享设置成功".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(post("/api/queryShare.shtml?appId=" + helper.getUuid()).contains("\"" + states[i] + "\""));
		}
	}

	// ---- the device and the servers ----

	private void login(String username, String password) throws Exception {
		Member member = new Member();
		member.setUsername(username);
		member.setPassword(password);
		// Logs in through the app's member service against the API stub, storing the member where
		// the screens look for it.
		helper.setLoginMember(new MemberServiceImpl().login(member, RuntimeEnvironment.getApplication()));
	}

	/** The device at a surveyed point and the positioning service started, as the main screen starts it. */
	private NavigationService startPositioning(int floor, int x, int y) throws Exception {
		// The scan is sent before the service starts, so its first query already finds a fix for
		// this device.
		scanAt(floor, x, y);
		NavigationService service = Robolectric.buildService(NavigationService.class).create().get();
		// The service is only returned once its current location equals the surveyed point.
		waitUntil(() -> at(floor, x, y));
		return service;
	}

	private AirPortActivity openMap(int floor, int x, int y) throws Exception {
		return openMap(Robolectric.buildActivity(AirPortActivity.class), floor, x, y);
	}

	/** The map opened at a fix; it has drawn the arrow and centred on the next fix. */
	private AirPortActivity openMap(ActivityController<AirPortActivity> controller, int floor, int x, int y) throws Exception {
		startPositioning(floor, x, y);
		AirPortActivity map = controller.setup().get();
		// The map is built, then waits until its layer has drawn one arrow; walking to the same
		// point again delivers a fresh fix for the screen to centre on.
		waitUntil(() -> baseLayer(map) != null && arrows(baseLayer(map)).size() == 1);
		walkTo(floor, x, y);
		return map;
	}

	/** The device's scan at a surveyed point (the APs above -80 dBm), as the network hands it to the location server. */
	private void scanAt(int floor, int x, int y) throws Exception {
		// Floor 1 reads the f1 file and any other floor number the f2 file.
		File file = new File("stubs/data/indoor/finger_data", floor == 1 ? "t4[4710,5647,80,60]_f1.xml" : "t4[4710,5875,80,60]_f2.xml");
		StringBuilder scan = new StringBuilder();
		for (String line : Files.readAllLines(file.toPath())) {
			if (line.contains("<coord>" + x + "," + y + "</coord>")) {
				// A matching line's wifidata element holds '#'-separated entries; the regex drops
				// everything outside them, and in each comma-separated entry field 1 is the BSSID
				// and field 3 the signal strength.
				for (String ap : line.replaceAll(".*<wifidata[^>]*>#|</wifidata>.*", "").split("#")) {
					String[] f = ap.split(",");
					// Only readings stronger than -80 dBm go into the JSON array, e.g. -72 is kept
					// and -85 dropped.
					if (Integer.parseInt(f[3]) > -80) {
						scan.append(scan.length() == 0 ? "[" : ",").append("{\"apBssid\":\"").append(f[1]).append("\",\"Rssi\":")
								.append(f[3]).append('}');
					}
				}
			}
		}
		// The scan goes as a location query under the MAC without colons; the zeros leave the
		// other query fields empty.
		network.queryLocResultReq(true, MAC.replace(":", ""), 0, 0, 0, 0, 0, scan.append(']').toString());
	}

	/** Scans at a surveyed point and waits for the app's next fix, handled by the screens. */
	private void walkTo(int floor, int x, int y) throws Exception {
		scanAt(floor, x, y);
		// The time is taken after sending, so only a fix the location server records after this
		// scan ends the wait.
		long scanned = System.currentTimeMillis();
		waitUntil(() -> screen.servers.ls.fixes.get(MAC.replace(":", "")).time > scanned);
		// Twenty rounds of sleeping and idling the main looper let the service's and screens'
		// handlers deliver the new fix before the final check.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitUntil(() -> at(floor, x, y));
	}

	/**
	 * True once NavigationService holds a fix on the floor's id at x/80 and y/60 within 1e-4; e.g.
	 * (1, 40, 30) means 5647, 0.5, 0.5.
	 */
	private static boolean at(int floor, int x, int y) {
		UserLoc loc = NavigationService.instance == null ? null : NavigationService.instance.myUserLoc;
		return loc != null && loc.getFloorId() == (floor == 1 ? 5647 : 5875) && Math.abs(loc.getX() - x / 80f) < 1e-4
				&& Math.abs(loc.getY() - y / 60f) < 1e-4;
	}

	/**
	 * Compares the route's last point exactly, as the stub's fractions such as 0.875 and 0.75 are
	 * exact in float.
	 */
	private static boolean routeEndsAt(float x, float y) {
		List<PointScale> route = Constants.gPoiScaleList;
		return route != null && !route.isEmpty() && route.get(route.size() - 1).getScaleX() == x
				&& route.get(route.size() - 1).getScaleY() == y;
	}

	/** Asks for a friend's position by phone number; the toast it gives. */
	private String askFriend(AirPortActivity map, String tel) throws Exception {
		ShadowToast.reset();
		map.findViewById(R.id.btn_my_navigation).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) find(ask.getWindow().getDecorView(), EditText.class)).setText(tel);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Stops on either outcome: a toast for a refusal or a route for an accepted request; the
		// returned toast text is null when a route came without one.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || Constants.gPoiScaleList != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static ListView search(SerchPOIActivity search, String key) throws Exception {
		ListView results = (ListView) search.findViewById(R.id.lv_POI);
		Object before = results.getAdapter();
		((EditText) search.findViewById(R.id.et_serch)).setText(key);
		search.findViewById(R.id.btn_serch).performClick();
		// The search is done off the main thread; a new adapter marks that its results have
		// arrived.
		waitUntil(() -> results.getAdapter() != before);
		return results;
	}

	private String post(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Urls.API_HOST + path).openConnection();
		c.setRequestMethod("POST");
		// The \A delimiter makes next() return the whole response body as one token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	// ---- the screen ----

	private static BaseLayer baseLayer(Activity a) {
		// Finds the map layer anywhere under the window; null until the map has been added.
		return (BaseLayer) find(a.getWindow().getDecorView(), BaseLayer.class);
	}

	/** The bitmaps the map draws: description and top-left corner on the screen. */
	private static List<String[]> drawn(BaseLayer base) {
		// Robolectric's shadow canvas records what is drawn as text, so the layer is drawn onto a
		// bare canvas and its description parsed.
		Canvas canvas = new Canvas();
		base.draw(canvas);
		List<String[]> out = new ArrayList<String[]>();
		// Each match is one bitmap's description and its top-left corner; only whole-number
		// coordinates are read.
		Matcher m = Pattern.compile("(Bitmap[^\\n]*) at \\((-?\\d+),(-?\\d+)\\)").matcher(shadowOf(canvas).getDescription());
		while (m.find()) {
			out.add(new String[] { m.group(1), m.group(2), m.group(3) });
		}
		return out;
	}

	private static List<float[]> arrows(BaseLayer base) {
		List<float[]> out = new ArrayList<float[]>();
		for (String[] d : drawn(base)) {
			// The arrow is told from other bitmaps by its resource name at the end of the
			// description.
			if (d[0].endsWith("drawable/userarrow")) {
				out.add(new float[] { Float.parseFloat(d[1]), Float.parseFloat(d[2]) });
			}
		}
		return out;
	}

	/** One arrow on the map, centred on (x, y) of the screen. */
	private static void assertArrowAt(BaseLayer base, float x, float y) {
		android.graphics.Bitmap arrow = BitmapFactory.decodeResource(base.getResources(), R.drawable.userarrow);
		List<float[]> arrows = arrows(base);
		assertEquals(1, arrows.size());
		// The arrow's corner is its centre minus half its size, allowed to differ by one pixel.
		assertEquals(x - arrow.getWidth() / 2, arrows.get(0)[0], 1);
		assertEquals(y - arrow.getHeight() / 2, arrows.get(0)[1], 1);
	}

	/** Whether the map draws the asset's icon centred on map point (x, y); the arrow stands at (ux, uy). */
	private static boolean drawnAt(BaseLayer base, String asset, float ux, float uy, float x, float y) throws Exception {
		android.graphics.Bitmap arrow = BitmapFactory.decodeResource(base.getResources(), R.drawable.userarrow);
		android.graphics.Bitmap icon = BitmapFactory.decodeStream(base.getContext().getAssets().open(asset));
		float[] at = arrows(base).get(0);
		// The icon's expected corner is the arrow's centre plus the map distance between the two
		// points in pixels minus half the icon; from (0.125, 0.25) to (0.875, 0.75) that is 0.75
		// of the map width and 0.5 of its height, times the zoom.
		float sx = at[0] + arrow.getWidth() / 2 + (x - ux) * base.getMapWidth() * base.getZoomRate() - icon.getWidth() / 2;
		float sy = at[1] + arrow.getHeight() / 2 + (y - uy) * base.getMapHeight() * base.getZoomRate() - icon.getHeight() / 2;
		for (String[] d : drawn(base)) {
			// Any drawn bitmap within one pixel of that corner counts as the icon.
			if (Math.abs(Float.parseFloat(d[1]) - sx) <= 1 && Math.abs(Float.parseFloat(d[2]) - sy) <= 1) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View v, int action, float... xy) {
		// Coordinates come in x, y pairs, one pair per finger, and pointer ids are the pair's
		// index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Only the action, pointer count, ids and coordinates matter here; the times and other
		// fields are left at zero.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
