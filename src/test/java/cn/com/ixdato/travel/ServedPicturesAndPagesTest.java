/*
 * Robolectric tests that open the app's screens against the replacement servers started by the
 * ScreenTestSupport rule. They check that the pictures, pages and files named in the API answers
 * really load. Picture checks use shown, which accepts only a bitmap of the served 3:2 shape, so a
 * placeholder fails. Page checks fetch the URL that a WebView or intent was given and look for the
 * expected title. Most tests wait with waitFor, which idles the main looper until the condition
 * holds or the limit passes, and then assert, so a timeout shows up as the assertion failing.
 */
package cn.com.ixdato.travel;

import static cn.com.ixdato.travel.ScreenTestSupport.get;
import static cn.com.ixdato.travel.ScreenTestSupport.shown;
import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.ixdato.travel.common.WebViewContentActivity;
import cn.com.ixdato.travel.modules.hotapp.activity.HotAppActivity;
import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.RoomQueryParam;
import cn.com.ixdato.travel.modules.hotel.activity.HotelDetailActivity;
import cn.com.ixdato.travel.modules.hotel.activity.RoomListActivity;
import cn.com.ixdato.travel.modules.hotel.service.HotelServiceImpl;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.modules.news.NewsAndBroadcastActivity;
import cn.com.ixdato.travel.modules.shop.ShopActivity;
import cn.com.ixdato.travel.modules.shop.activity.ShopDetailActivity;
import cn.com.ixdato.travel.modules.timeline.Timeline;
import cn.com.ixdato.travel.modules.timeline.activity.TimelineActivity;
import cn.com.ixdato.travel.modules.timeline.service.TimelineServiceImpl;
import cn.com.ixdato.travel.modules.tradeservice.activity.AirportMapActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceInfoListActivity;
import cn.com.ixdato.travel.service.ConfigServiceImpl;
import cn.com.ixdato.travel.utils.IportUtils;
import cn.com.ixdato.travel_second_phase.lost_found.LostFoundFA;
import cn.com.ixdato.travel_second_phase.lost_found.LostListActivity;
import cn.com.ixdato.travel_second_phase.park_service.Find2ParkActivity;
import cn.com.ixdato.travel_second_phase.park_service.FindParkActivity;
import cn.com.ixdato.travel_second_phase.park_service.ParkMainActivity;
import cn.com.ixdato.travel_second_phase.park_service.SeeCarActivity;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;

import com.syledex.core.android.lang.entity.Paging;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pictures, files and pages that the API server's answers name load and show in their screens. */
@RunWith(RobolectricTestRunner.class)
public class ServedPicturesAndPagesTest {

	/**
	 * Before each test the rule starts the servers, clears the session cookie and logs the member
	 * out; after the test it stops the servers.
	 */
	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * The application helper singleton, whose state the screens built here read.
	 */
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		// Sets city id 1 on the helper before each test.
		helper.setCityId(1);
		// The main screen's home tab starts the image loader before any of these screens opens.
		ImageLoadUtil.init_imageLoader(RuntimeEnvironment.getApplication());
	}

	@Test
	public void hotelPicturesShowInRoomListAndDetail() throws Exception {
		// What the hotel search stores before it opens the room list.
		Hotel hotel = new HotelServiceImpl().query(1).get(0);
		// Arrival is today and departure one day later. Both are stored on the hotel and,
		// formatted, in the query parameters.
		Calendar arrive = Calendar.getInstance();
		Calendar departure = Calendar.getInstance();
		departure.add(Calendar.DAY_OF_MONTH, 1);
		hotel.setArriveCalendar(arrive);
		hotel.setDepartureCalendar(departure);
		RoomQueryParam param = new RoomQueryParam();
		param.setHotel(hotel);
		param.setArrivalDate(IportUtils.getFormateDate(arrive));
		param.setDepartureDate(IportUtils.getFormateDate(departure));
		HotelModel.getInstance().setQueryParam(param);
		HotelModel.getInstance().setHotel(hotel);

		// setup runs create, start and resume, so the gallery's loading has begun by the time the
		// view is looked up.
		RoomListActivity rooms = Robolectric.buildActivity(RoomListActivity.class).setup().get();
		View gallery = rooms.findViewById(R.id.hotel_pic_view_pager);
		// The result of waitFor is ignored; the assert on the next line reports the failure if the
		// picture never arrived.
		waitFor(() -> shown((ImageView) gallery.findViewById(R.id.pager_image_view)));
		assertTrue(shown((ImageView) gallery.findViewById(R.id.pager_image_view)));

		// The click only records the intent on the shadow, so the detail activity is then built by
		// hand from that intent.
		rooms.findViewById(R.id.hotel_detail_btn).performClick();
		Intent next = shadowOf(rooms).getNextStartedActivity();
		HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class, next).setup().get();
		assertShows((ImageView) detail.findViewById(R.id.hotel_imageview));
	}

	@Test
	public void shopPictureShowsInDetail() throws Exception {
		ShopActivity shops = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.shop_list_view);
		// Waits for the shop list to be filled from the server, then taps position 0 with a null
		// view.
		waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(shops).getNextStartedActivity();
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, next).setup().get();
		assertShows((ImageView) detail.findViewById(R.id.shop_thumbnail_image_view));
	}

	@Test
	public void timelinePostPictureShows() throws Exception {
		TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		View list = timeline.findViewById(R.id.content_list);
		// The image view can be found only once a row exists, so this wait also waits for the list
		// to load.
		waitFor(() -> list.findViewById(R.id.iamge) != null);
		assertShows((ImageView) list.findViewById(R.id.iamge));
	}

	@Test
	public void airportFloorMapShowsOnceLoaded() throws Exception {
		// As the splash stores them.
		helper.setMapConfigs(new ConfigServiceImpl().queryMapConfigs());
		AirportMapActivity activity = Robolectric.buildActivity(AirportMapActivity.class).setup().get();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.map_activity_container);
		// The container's last child is taken as the floor map image.
		ImageView map = (ImageView) container.getChildAt(container.getChildCount() - 1);
		// Waits for the image to be made visible before checking that its bitmap is the served
		// picture.
		waitFor(() -> map.getVisibility() == View.VISIBLE);
		assertTrue(shown(map));
	}

	@Test
	public void lostItemPictureShows() throws Exception {
		// What the lost-and-found search passes after choosing the dates.
		Intent search = new Intent().putExtra("star", "2026-12-1").putExtra("end", "2026-12-31")
				.putExtra("spclass", "").putExtra("spplace", "");
		// Built with the search intent above, so the list loads for that date range.
		LostListActivity lost = Robolectric.buildActivity(LostListActivity.class, search).setup().get();
		View list = lost.findViewById(R.id.lv_lost_list);
		waitFor(() -> list.findViewById(R.id.img_lost) != null);
		assertShows((ImageView) list.findViewById(R.id.img_lost));
	}

	@Test
	public void newsAndBulletinOpenTheirPages() throws Exception {
		NewsAndBroadcastActivity news = Robolectric.buildActivity(NewsAndBroadcastActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) news.findViewById(R.id.news_broadcast_list);
		// The news tab is checked first. Its adapter is then kept, so that the switch to the
		// bulletin tab can be detected by the adapter changing.
		assertOpensPage(news, list, "春运期间航班增加");
		ListAdapter newsItems = list.getRefreshableView().getAdapter();
		news.findViewById(R.id.broadcast_tabs).performClick();
		// Waits until the list shows a different adapter, which means the bulletin items have
		// replaced the news ones.
		waitFor(() -> list.getRefreshableView().getAdapter() != newsItems);
		assertOpensPage(news, list, "大雾天气航班延误公告");
	}

	@Test
	public void guideAndTrafficOpenTheirPages() throws Exception {
		// The type extra picks the list; types 1 and 2 are each checked against the title of their
		// item's page.
		TradeServiceInfoListActivity guides = Robolectric.buildActivity(TradeServiceInfoListActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		assertOpensPage(guides, (PullToRefreshListView) guides.findViewById(R.id.trade_service_list), "国内出发流程");
		TradeServiceInfoListActivity traffic = Robolectric.buildActivity(TradeServiceInfoListActivity.class,
				new Intent().putExtra("type", 2)).setup().get();
		assertOpensPage(traffic, (PullToRefreshListView) traffic.findViewById(R.id.trade_service_list), "机场大巴线路");
	}

	@Test
	public void lostAndFoundInformationTabsLoadTheirPages() throws Exception {
		LostFoundFA lostFound = Robolectric.buildActivity(LostFoundFA.class).setup().get();
		WebView web = (WebView) lostFound.findViewById(R.id.web);
		int[] tabs = {R.id.iv_xuzhi, R.id.iv_liucheng, R.id.iv_chuli};
		String[] titles = {"失物招领须知", "失物招领流程", "遗失物品处理"};
		for (int i = 0; i < tabs.length; i++) {
			// Each tab click loads a page into the same WebView. Its last loaded URL is fetched at
			// once, with no wait, and must carry the title paired with that tab by index.
			lostFound.findViewById(tabs[i]).performClick();
			assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("<title>" + titles[i] + "</title>"));
		}
	}

	@Test
	public void hotAppPageAndDownloadOpenFullAddresses() throws Exception {
		HotAppActivity apps = Robolectric.buildActivity(HotAppActivity.class).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.hot_app_list_view);
		// Exactly two apps are expected: the first is checked for its web page, the second for its
		// download.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The row view is built fresh from the adapter, and its button is clicked directly,
		// outside the list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.app_wap_button).performClick();
		Intent page = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// get asserts a 200 reply, so the address in the intent must be complete enough to open on
		// its own.
		assertTrue(get(page.getDataString()).contains("<title>掌上航旅</title>"));

		// Not installed: the prompt offers the download.
		list.getAdapter().getView(1, null, list).findViewById(R.id.app_launch_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the dialog click posted to the main looper before the next started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download must point at the apk path on the server, and fetching it must give a
		// non-empty body.
		assertTrue(download.getDataString().endsWith("/upload/app/metro.apk"));
		assertFalse(get(download.getDataString()).isEmpty());
	}

	@Test
	public void findMyCarShowsRouteAndCarPictures() throws Exception {
		// Built only for its effect; the test waits until the static instance has a parking list
		// before opening the find screen.
		Robolectric.buildActivity(ParkMainActivity.class).setup();
		waitFor(() -> ParkMainActivity.instance.listParking != null);
		FindParkActivity find = Robolectric.buildActivity(FindParkActivity.class).setup().get();
		((EditText) find.findViewById(R.id.et_end_no)).setText("A012");
		// The intent is peeked rather than taken, so waiting for it does not consume it before the
		// route screen is built.
		find.findViewById(R.id.btn_go_park).performClick();
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		Find2ParkActivity route = Robolectric.buildActivity(Find2ParkActivity.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		assertShows((ImageView) route.findViewById(R.id.my_car));

		((EditText) find.findViewById(R.id.et_plate_number)).setText("闽D12345");
		// The same flow for the plate number. The first intent was already taken with
		// getNextStartedActivity, so this wait sees only the new one.
		find.findViewById(R.id.btn_car_see).performClick();
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		SeeCarActivity car = Robolectric.buildActivity(SeeCarActivity.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		assertShows((ImageView) car.findViewById(R.id.my_web));
		// Also checks that the picture-load-failure toast was never shown.
		assertFalse(ShadowToast.showedToast("图片加载失败"));
	}

	@Test
	public void uploadedTimelinePhotoIsServedBackAsUploaded() throws Exception {
		// Logs in before saving, so the save runs as a logged-in member.
		Member member = new Member();
		member.setUsername("zhangsan");
		member.setPassword("123456");
		new MemberServiceImpl().login(member, RuntimeEnvironment.getApplication());
		// Bytes 0 to 255 in order, so any change on the way up or back, such as re-encoding or
		// truncation, breaks the byte-for-byte comparison.
		byte[] photo = new byte[256];
		for (int i = 0; i < photo.length; i++) {
			photo[i] = (byte) i;
		}
		// A temporary file with a .jpg name holding the raw bytes; it is not a real image.
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), photo);
		Timeline post = new Timeline();
		post.setContent("登机口的日落");
		post.setPublicPublish(true);
		post.setLocation("T3");
		post.setImagePath(file.getPath());
		TimelineServiceImpl service = new TimelineServiceImpl();
		service.save(post);

		// The first post in the query result, fetched with an empty string and a new Paging, must
		// be the one just saved.
		Timeline saved = service.query("", new Paging()).getData().get(0);
		assertEquals("登机口的日落", saved.getContent());
		// The thumbnail name is opened as an address and must serve exactly the uploaded bytes.
		HttpURLConnection connection = (HttpURLConnection) new URL(saved.getThumbnailName()).openConnection();
		try (InputStream in = connection.getInputStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
	}

	/** Taps the list's first item and checks that the page opened is the item's own, on this server. */
	private static void assertOpensPage(Activity activity, PullToRefreshListView list, String title) throws Exception {
		ListView items = list.getRefreshableView();
		// Waits until the adapter reports more than two rows before tapping, so the tap lands on
		// loaded data.
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() > 2);
		// Taps position 1 with a null view and id 0; the resulting intent is read from the shadow
		// rather than launched.
		items.performItemClick(null, 1, 0);
		WebViewContentActivity page = Robolectric.buildActivity(WebViewContentActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The page activity is built from that intent, and the URL its WebView last loaded is
		// fetched to compare titles.
		String url = shadowOf((WebView) page.findViewById(R.id.news_content_webview)).getLastLoadedUrl();
		assertTrue(url, get(url).contains("<title>" + title + "</title>"));
	}

	/**
	 * The result of waitFor is ignored; the assertion then fails if the picture never showed
	 * within the limit.
	 */
	private static void assertShows(ImageView view) throws Exception {
		waitFor(() -> shown(view));
		assertTrue(shown(view));
	}
}
