/*
 * Screen tests of the city-1 airport information pages: the news list with paging and its bulletin
 * tab, shop filters and shop detail, the gift download and shop-site buttons, guides, traffic and
 * the phone book, and the terminal maps. Each test builds an activity with Robolectric, waits
 * until its lists or images fill, and then checks shown text, started intents and dialogs. setUp
 * pins the shared TravelApplicationHelper singleton to city 1 and initialises the image loader
 * before any activity is built. The private helpers drive drop-downs, the dial dialog, map checks
 * and the pull-up gesture.
 */
package cn.com.ixdato.travel.modules;

import static cn.com.ixdato.travel.ScreenTestSupport.texts;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.news.NewsAndBroadcastActivity;
import cn.com.ixdato.travel.modules.shop.ShopActivity;
import cn.com.ixdato.travel.modules.shop.activity.ShopDetailActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.AirportMapActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.CommonTelListActivity;
import cn.com.ixdato.travel.modules.tradeservice.activity.TradeServiceInfoListActivity;
import cn.com.ixdato.travel.service.ConfigServiceImpl;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;

import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** News and bulletins, shops, traveller services and airport maps of the current city, on the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class AirportInformationTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * A singleton, so values set on it carry from test to test; setUp sets the city again before
	 * each one.
	 */
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		// Every expected title, shop, number and map below belongs to city 1.
		helper.setCityId(1);
		ImageLoadUtil.init_imageLoader(RuntimeEnvironment.getApplication());
	}

	@Test
	public void newsOfTheCityNewestFirstThenThePageAfterWithoutRepeatsAndBulletins() throws Exception {
		NewsAndBroadcastActivity activity = Robolectric.buildActivity(NewsAndBroadcastActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.news_broadcast_list);
		ListView items = list.getRefreshableView();
		// Twenty rows are the first page; waiting for exactly 20 keeps the date order check from
		// running on a half-filled list.
		waitFor(() -> texts(items, R.id.news_title).size() == 20);
		List<String> dates = texts(items, R.id.publish_date_value);
		List<String> newestFirst = new ArrayList<String>(dates);
		// Dates are compared as strings, so descending lexical order means newest first only while
		// every date has the same fixed-width format.
		newestFirst.sort((a, b) -> b.compareTo(a));
		assertEquals(newestFirst, dates);
		assertEquals("春运期间航班增加", texts(items, R.id.news_title).get(0));

		// Pulled up at its end, the list adds the rest: 22 news of the city, none twice, none of another city.
		pullUp(list);
		waitFor(() -> texts(items, R.id.news_title).size() > 20);
		List<String> titles = texts(items, R.id.news_title);
		// The second page brings the count from 20 to 22, and the HashSet of the same titles must
		// also be 22, so no title appears twice.
		assertEquals(22, titles.size());
		assertEquals(22, new HashSet<String>(titles).size());
		assertFalse(titles.contains("长乐机场新开通航线"));
		// That was the last page: a further pull asks for nothing.
		pullUp(list);
		// With no page left, the second pull must not leave the list refreshing.
		assertFalse(list.isRefreshing());

		// The news adapter is kept so the wait below can tell when the bulletin tab has swapped in
		// a different adapter.
		ListAdapter newsItems = items.getAdapter();
		activity.findViewById(R.id.broadcast_tabs).performClick();
		waitFor(() -> items.getAdapter() != newsItems);
		assertEquals(Arrays.asList("大雾天气航班延误公告"), texts(items, R.id.news_title));
	}

	@Test
	public void shopFiltersNarrowTheListThenDetailDialsAShopNumber() throws Exception {
		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
		ListView shops = (ListView) activity.findViewById(R.id.shop_list_view);
		// The first terminal and its first floor are chosen once the terminals are in.
		waitFor(() -> texts(shops, R.id.shop_name_text_view).equals(Arrays.asList("机场便利店")));
		assertEquals(Arrays.asList("机场便利店"), texts(shops, R.id.shop_name_text_view));
		assertEquals("T3航站楼", text(activity, R.id.terminal_value));
		assertEquals("F1", text(activity, R.id.floor_value));

		// T4 then back to T3 shows the terminal filter both narrows and restores the list; F2
		// widens it to two shops and the category cuts that to one.
		choose(activity, R.id.terminal_value, R.id.terminal_list_view, "T4");
		assertShops(shops, "沙茶面馆");
		choose(activity, R.id.terminal_value, R.id.terminal_list_view, "T3");
		assertShops(shops, "机场便利店");
		choose(activity, R.id.floor_value, R.id.floor_list_view, "F2");
		assertShops(shops, "空港咖啡", "闽南特产");
		choose(activity, R.id.category_value, R.id.category_list_view, "餐饮");
		assertShops(shops, "空港咖啡");

		// Position 0 is the one shop left after the filters; its detail is built from the intent
		// the list started.
		shops.performItemClick(null, 0, 0);
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		waitFor(() -> text(detail, R.id.shop_address_text_view).length() > 0);
		assertEquals("T3二层出发厅12号", text(detail, R.id.shop_address_text_view));
		assertEquals("现磨咖啡与简餐。", text(detail, R.id.shop_summary_text_view));
		detail.findViewById(R.id.shop_phone_button).performClick();
		// assertDials taps child 1 of the numbers dialog and expects a dial intent for the shop's
		// number.
		assertDials(detail, 1, "tel:0592-5700102");
	}

	@Test
	public void giftButtonOffersItsDownloadAndWapButtonOpensTheShopSite() throws Exception {
		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
		activity.findViewById(R.id.open_app_btn).performClick();
		// The latest dialog is the prompt the click just opened; its message is the download tip
		// formatted with the gift app's name.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.app_download_tip, activity.getString(R.string.gift_app_name)),
				shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so any work posted by the button click has run before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(activity.getString(R.string.gift_download_url), download.getDataString());

		activity.findViewById(R.id.app_wap_button).performClick();
		Intent wap = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wap.getAction());
		// Unlike the download address, which comes from a string resource, the shop-site address
		// is checked as a literal.
		assertEquals("http://m.shouliwang.com/default.html", wap.getDataString());
	}

	@Test
	public void guidesAndTrafficOfTheCityAndPhoneBookDials() throws Exception {
		// The type extra picks the list: 1 gives the travel guides, 2 the traffic entries.
		TradeServiceInfoListActivity guides = Robolectric.buildActivity(TradeServiceInfoListActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		ListView guideItems = ((PullToRefreshListView) guides.findViewById(R.id.trade_service_list)).getRefreshableView();
		// Nine guides are expected, but only the first three titles are checked, in order.
		waitFor(() -> texts(guideItems, R.id.service_info_title).size() == 9);
		assertEquals(Arrays.asList("国内出发流程", "行李托运须知", "厦门机场常见问题"), texts(guideItems, R.id.service_info_title).subList(0, 3));

		TradeServiceInfoListActivity traffic = Robolectric.buildActivity(TradeServiceInfoListActivity.class,
				new Intent().putExtra("type", 2)).setup().get();
		ListView trafficItems = ((PullToRefreshListView) traffic.findViewById(R.id.trade_service_list)).getRefreshableView();
		waitFor(() -> texts(trafficItems, R.id.service_info_title).size() > 0);
		assertEquals(Arrays.asList("机场大巴线路"), texts(trafficItems, R.id.service_info_title));

		CommonTelListActivity phoneBook = Robolectric.buildActivity(CommonTelListActivity.class).setup().get();
		ListView tels = ((PullToRefreshListView) phoneBook.findViewById(R.id.common_tel_list)).getRefreshableView();
		waitFor(() -> texts(tels, R.id.tel_name).size() == 2);
		assertEquals(Arrays.asList("问询", "失物招领"), texts(tels, R.id.tel_name));
		// Positions count the pull header as 0, so position 2 is the second of the two number
		// entries.
		tels.performItemClick(null, 2, 0);
		assertDials(phoneBook, 1, "tel:0592-5706124");
	}

	@Test
	public void airportMapShowsTheFloorOfTheTerminalAndTypeChosen() throws Exception {
		// As the splash stores them.
		helper.setMapConfigs(new ConfigServiceImpl().queryMapConfigs());
		AirportMapActivity activity = Robolectric.buildActivity(AirportMapActivity.class).setup().get();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.map_activity_container);
		// The map ImageView is taken to be the container's last child.
		ImageView map = (ImageView) container.getChildAt(container.getChildCount() - 1);
		assertEquals(Arrays.asList("T3航站楼", "T4航站楼"), texts((ListView) activity.findViewById(R.id.terminal_list_view), R.id.drop_item_text_value));
		assertEquals(Arrays.asList("出发层", "到达层"), texts((ListView) activity.findViewById(R.id.type_list_view), R.id.drop_item_text_value));

		// The arrival level of the first terminal, T3, must bring up the T3 arrival image.
		choose(activity, R.id.type_value, R.id.type_list_view, "到达层");
		assertMapShows(map, "/upload/map/t3-arrival.png");
		// Switching terminal resets the type to the new terminal's first level and narrows the
		// type list to the levels that terminal has.
		choose(activity, R.id.terminal_value, R.id.terminal_list_view, "T4航站楼");
		assertEquals("出发层", text(activity, R.id.type_value));
		assertEquals(Arrays.asList("出发层"), texts((ListView) activity.findViewById(R.id.type_list_view), R.id.drop_item_text_value));
		assertMapShows(map, "/upload/map/t4-departure.png");
	}

	/** Opens a drop-down by its button and taps the entry of that text. */
	private static void choose(Activity activity, int button, int listId, String entry) throws Exception {
		activity.findViewById(button).performClick();
		ListView list = (ListView) activity.findViewById(listId);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The row is found by its shown text, so an entry must match exactly; a missing one gives
		// indexOf -1.
		list.performItemClick(null, texts(list, R.id.drop_item_text_value).indexOf(entry), 0);
		// The list must close after the tap for the choice to count as made.
		assertTrue(list.getVisibility() != View.VISIBLE);
	}

	private static void assertShops(ListView shops, String... names) throws Exception {
		// The names must match in order and in number, not merely as a set.
		waitFor(() -> texts(shops, R.id.shop_name_text_view).equals(Arrays.asList(names)));
		assertEquals(Arrays.asList(names), texts(shops, R.id.shop_name_text_view));
	}

	/** The numbers' dialog is up; tapping the one at that index opens the dialer on it. */
	private static void assertDials(Activity activity, int index, String tel) {
		// Takes the latest dialog, so it assumes no other dialog opened after the dial dialog.
		Dialog numbers = ShadowDialog.getLatestDialog();
		assertTrue(numbers.isShowing());
		((ViewGroup) numbers.findViewById(R.id.function_container)).getChildAt(index).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(tel, dial.getDataString());
	}

	private static void assertMapShows(ImageView map, String path) throws Exception {
		// A BitmapDrawable shows the image has loaded; the view's tag holds the image address
		// whose ending is checked.
		waitFor(() -> map.getVisibility() == View.VISIBLE && map.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertTrue(map.getDrawable() instanceof BitmapDrawable);
		// The tag's text is also the failure message, so a wrong address appears in the report.
		assertTrue(String.valueOf(map.getTag()), String.valueOf(map.getTag()).endsWith(path));
	}

	/** Scrolls the list to its end and drags it up far enough to load the next page. */
	private static void pullUp(PullToRefreshListView list) {
		// Scrolls half a list height at a time until the list can't scroll further, capped at 100
		// steps so a list that never ends cannot hang the test.
		for (int i = 0; i < 100 && list.getRefreshableView().canScrollList(1); i++) {
			list.getRefreshableView().scrollListBy(list.getHeight() / 2);
		}
		long now = SystemClock.uptimeMillis();
		// Three y values serve four events: DOWN one pixel above the bottom, a 20-pixel MOVE to
		// start the drag, a MOVE to the top, and UP reusing the top through Math.min(i, 2). For a
		// 400-pixel list that is 399, 379, 0, 0.
		float[] ys = {list.getHeight() - 1, list.getHeight() - 21, 0};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Every event shares one timestamp and x = 100; each is recycled once dispatched.
			MotionEvent event = MotionEvent.obtain(now, now, actions[i], 100, ys[Math.min(i, 2)], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
