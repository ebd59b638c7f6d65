/*
 * Screen tests for flight search: the status and schedule forms with their airport picker and date
 * dialog, and the picker's pinyin list, letter side bar and keyword filter. They also cover the
 * status results with filter, reset, detail and follow, paged schedule results with a direction
 * swap, and the member's followed flights. setUp starts in city 1 and clears the direction on
 * FlightModel, the singleton that searches and the picker leave their values in. The row, touch,
 * layout, codes and marks helpers come from FlightStateBoardTest. pick and scheduleList are
 * package-visible.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import static cn.com.ixdato.travel.ScreenTestSupport.startIn;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static cn.com.ixdato.travel.modules.flight.activity.FlightStateBoardTest.codes;
import static cn.com.ixdato.travel.modules.flight.activity.FlightStateBoardTest.layout;
import static cn.com.ixdato.travel.modules.flight.activity.FlightStateBoardTest.login;
import static cn.com.ixdato.travel.modules.flight.activity.FlightStateBoardTest.marks;
import static cn.com.ixdato.travel.modules.flight.activity.FlightStateBoardTest.row;
import static cn.com.ixdato.travel.modules.flight.activity.FlightStateBoardTest.toast;
import static cn.com.ixdato.travel.modules.flight.activity.FlightStateBoardTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.modules.flight.FlightModel;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.flight.service.FlightServiceImpl;
import cn.com.ixdato.travel.modules.more.activity.MyFollowFlightListActivity;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityFlightState;

import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The search form, the airport/airline picker, the status and schedule results, and my followed flights. */
@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();

	@Before
	public void setUp() throws Exception {
		startIn(1);
		// Cleared so a direction left by an earlier test is not taken for this one's.
		FlightModel.getInstance().setDirection(null);
	}

	/** Opens the picker the host started, types the keyword, takes the first item and hands the result back. */
	static void pick(Activity host, Intent started, String keyword) throws InterruptedException {
		// The picker is built from the very intent the host started, so it sees the host's extras.
		SearchConditionListActivity picker = Robolectric.buildActivity(SearchConditionListActivity.class, started).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.condition_list);
		// Waits for the full list before typing, then for the keyword to narrow it to one row;
		// that row is clicked and the picker must finish.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		((EditText) picker.findViewById(R.id.keyword_field)).setText(keyword);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(row(list, 0), 0, 0);
		assertTrue(picker.isFinishing());
		// The picker's result code is delivered to the host by hand with a null data intent, so
		// the choice must reach the host some other way than through the intent.
		shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), null);
	}

	static ListView scheduleList(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.flight_state_list)).getRefreshableView();
	}

	private static SeachFlightStateActivity form(boolean isSchedule) {
		Intent intent = new Intent().putExtra("isSchedule", isSchedule);
		// The status form (isSchedule false) is built with no intent at all.
		return Robolectric.buildActivity(SeachFlightStateActivity.class, isSchedule ? intent : null).setup().get();
	}

	@Test
	public void searchFormRefusesOwnAirportThenSearchesSchedulesOrStatus() throws Exception {
		SeachFlightStateActivity form = form(true);
		form.findViewById(R.id.airport_field).performClick();
		Intent picker = shadowOf(form).getNextStartedActivity();
		// From the schedule form the picker is asked for data type 1.
		assertEquals(1, picker.getIntExtra(SeachFlightStateActivity.SEARCH_DATA_TYPE_INTENT_KEY, 0));
		pick(form, picker, "xiamen");
		assertEquals("厦门高崎", text(form, R.id.airport_field));
		form.findViewById(R.id.btn_search).performClick();
		// In city 1, Xiamen is the app's own airport, so choosing it is refused with a toast and
		// no screen starts.
		assertEquals(form.getString(R.string.city_alert), toast());
		assertNull(shadowOf(form).getNextStartedActivity());

		form.findViewById(R.id.airport_field).performClick();
		pick(form, shadowOf(form).getNextStartedActivity(), "beijing");
		((EditText) form.findViewById(R.id.flight_code_field)).setText("8101");
		form.findViewById(R.id.btn_search).performClick();
		assertEquals(ScheduleSearchResultActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		FlightQueryParam param = FlightModel.getInstance().getFlightQueryParam();
		// The query holds direction D, origin XMN, destination PEK from the pick and the typed
		// code 8101.
		assertEquals("D XMN PEK 8101", param.getDirection() + " " + param.getOrgin() + " " + param.getDestination() + " " + param.getFlightCode());

		// The status search of tomorrow.
		SeachFlightStateActivity state = form(false);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		state.findViewById(R.id.tv_date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the date chosen in the dialog reaches the date field before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Calendar months are zero-based, hence + 1, and month and day are not zero-padded: month
		// index 2, day 5 gives -3-5.
		String date = tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH);
		assertEquals(date, text(state, R.id.tv_date));
		state.findViewById(R.id.airport_field).performClick();
		pick(state, shadowOf(state).getNextStartedActivity(), "beijing");
		state.findViewById(R.id.btn_search).performClick();
		Intent results = shadowOf(state).getNextStartedActivity();
		assertEquals(StateSearchResultActivity.class.getName(), results.getComponent().getClassName());
		StateSearchResultActivity found = Robolectric.buildActivity(StateSearchResultActivity.class, results).setup().get();
		ListView list = (ListView) found.findViewById(R.id.flight_state_list);
		waitUntil(() -> codes(list).equals("[MF8101]"));
		// The single status result is flight 111.
		assertEquals(111, ((cn.com.ixdato.travel.modules.flight.Flight) list.getAdapter().getItem(0)).getId().intValue());
	}

	@Test
	public void pickerListsByPinyinWithLettersSideBarKeywordAndHostingCities() throws Exception {
		Intent intent = new Intent().putExtra(SearchConditionListActivity.SEARCH_DATA_TYPE_INTENT_KEY, SearchConditionListActivity.AIRPORT_TYPE)
				.putExtra(SearchConditionListActivity.SEARCH_AIRPORT_ROR_CITY_KEY, 1);
		SearchConditionListActivity picker = Robolectric.buildActivity(SearchConditionListActivity.class, intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.condition_list);
		// Six airports are sorted by pinyin; only the first row of each letter shows it, so the
		// three X rows show the letter once.
		waitUntil(() -> list.getAdapter().getCount() == 6);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			TextView letter = (TextView) row(list, i).findViewById(R.id.catalog_value);
			rows.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
					.append(((TextView) row(list, i).findViewById(R.id.condition_value)).getText()).append(" ");
		}
		assertEquals("B:北京首都 C:成都双流 S:上海浦东 X:厦门高崎 香港国际 新加坡樟宜 ", rows.toString());

		// Layout gives the side bar a real height; a touch one pixel above its bottom lands on the
		// last letter, X.
		layout(picker);
		View sideBar = picker.findViewById(R.id.sidebar);
		touch(sideBar, MotionEvent.ACTION_DOWN, 1, sideBar.getHeight() - 1);
		// The letter overlay is the first view added to the window manager.
		View overlay = ((ShadowWindowManagerImpl) Shadow.extract(picker.getSystemService("window"))).getViews().get(0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("X", ((TextView) overlay.findViewById(R.id.catalog_letter_value)).getText().toString());
		touch(sideBar, MotionEvent.ACTION_UP, 1, sideBar.getHeight() - 1);
		assertEquals(View.GONE, overlay.getVisibility());

		((EditText) picker.findViewById(R.id.keyword_field)).setText("xiang");
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("HKG", FlightModel.getInstance().getAirport().getAbbr());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		SearchConditionListActivity cities = Robolectric.buildActivity(SearchConditionListActivity.class,
				new Intent().putExtra(SearchConditionListActivity.AIRPORTS_OF_IPORT_INTENT_KEY, true)).setup().get();
		ListView hosts = (ListView) cities.findViewById(R.id.condition_list);
		// Unlike the airport list, the hosting cities are counted without a wait, so they are
		// filled during setup.
		assertEquals(4, hosts.getAdapter().getCount());
		assertEquals("福州", ((TextView) row(hosts, 1).findViewById(R.id.condition_value)).getText().toString());
		assertEquals(View.GONE, cities.findViewById(R.id.keyword_container).getVisibility());
	}

	@Test
	public void stateResultsFilterResetDetailAndFollow() throws Exception {
		ActivityFlightState tab = Robolectric.buildActivity(ActivityFlightState.class).setup().get();
		tab.findViewById(R.id.tv_1).performClick();
		tab.findViewById(R.id.search_btn).performClick();
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertEquals(SeachFlightStateActivity.class.getName(), started.getComponent().getClassName());
		SeachFlightStateActivity form = Robolectric.buildActivity(SeachFlightStateActivity.class, started).setup().get();
		// The form is searched with its defaults, giving five flights.
		form.findViewById(R.id.btn_search).performClick();
		StateSearchResultActivity results = Robolectric.buildActivity(StateSearchResultActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		ListView list = (ListView) results.findViewById(R.id.flight_state_list);
		waitUntil(() -> codes(list).equals("[MF8101, MF829, MF8301, MU5602, CA1816]"));

		results.findViewById(R.id.fliter_btn).performClick();
		results.findViewById(R.id.cancel_btn).performClick();
		// After opening the filter, pressing cancel and then confirm, only CA1816 remains; reset
		// brings back all five.
		results.findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> codes(list).equals("[CA1816]"));
		// The screen is laid out again after each list change, before rows are clicked.
		layout(results);
		results.findViewById(R.id.reset_btn).performClick();
		waitUntil(() -> codes(list).equals("[MF8101, MF829, MF8301, MU5602, CA1816]"));
		layout(results);

		// Row 2 is MF8301; its detail shows a gate text with a trailing space.
		row(list, 2).findViewById(R.id.visible_view).performClick();
		waitUntil(() -> text(results, R.id.gate_value).equals("15 "));
		assertEquals("F11-F16 14:10", text(results, R.id.luggage_value) + " " + text(results, R.id.schedule_start_off_value));
		// On this screen delete_btn follows the open flight; marks() must then read 104 and a
		// follow-success toast shows.
		results.findViewById(R.id.delete_btn).performClick();
		waitUntil(() -> "104".equals(marks()));
		assertEquals(results.getString(R.string.follow_success), toast());
	}

	@Test
	public void scheduleResultsLoadASecondPageAndSwapDirection() throws Exception {
		SeachFlightStateActivity form = form(true);
		form.findViewById(R.id.btn_search).performClick();
		ScheduleSearchResultActivity results = Robolectric.buildActivity(ScheduleSearchResultActivity.class,
				shadowOf(form).getNextStartedActivity()).setup().get();
		ListView list = scheduleList(results);
		waitUntil(() -> codes(list).equals("[MF8501, MF8101, MF851, MF829, MF8103, MF8503, MF8301, MU5602, MF8305, CA1816]"));
		// Position 0 is the pull header, so row 1 is the first schedule, MF8501, which the share
		// text below confirms.
		View first = row(list, 1);
		assertEquals(results.getString(R.string.dayflay, "1234567") + " 07:30 09:05", ((TextView) first.findViewById(R.id.weekday_value)).getText()
				+ " " + ((TextView) first.findViewById(R.id.start_off_time_value)).getText() + " "
				+ ((TextView) first.findViewById(R.id.arrive_time_value)).getText());
		first.findViewById(R.id.function_btn).performClick();
		// The share button starts a chooser; the send intent is carried in its EXTRA_INTENT.
		Intent send = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("航班8501 厦门至上海，班期1234567，07:30起飞，09:05到达", send.getStringExtra(Intent.EXTRA_TEXT));

		PullToRefreshListView pull = (PullToRefreshListView) results.findViewById(R.id.flight_state_list);
		// Scrolled to the end, then pulled up.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			layout(results);
			list.scrollListBy(list.getHeight() / 2);
		}
		layout(results);
		// DOWN at y 300, a 20-pixel MOVE, then MOVE and UP at the top make the pull-up that loads
		// the next page, which adds MU5611 at the end.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 300);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 280);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 0);
		touch(pull, MotionEvent.ACTION_UP, 100, 0);
		waitUntil(() -> codes(list).endsWith("CA1816, MU5611]"));

		// The direction button reverses the route and reloads, giving three flights.
		results.findViewById(R.id.direction_btn).performClick();
		waitUntil(() -> codes(list).equals("[MF8575, MF852, CA1815]"));
	}

	@Test
	public void myFollowedFlightsListDetailAndUnfollow() throws Exception {
		// Logs in and follows flight 105 through the service first, so CA1815 is among the
		// followed flights.
		login("zhangsan", "123456");
		FlightQueryParam param = new FlightQueryParam();
		param.setFlightId(105);
		new FlightServiceImpl().followFlight(param);
		MyFollowFlightListActivity mine = Robolectric.buildActivity(MyFollowFlightListActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.followed_flight_list);
		waitUntil(() -> codes(list).equals("[MF8101, CA1815]"));
		// One date header for the day's two flights.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.flight_date_layout).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.flight_date_layout).getVisibility());

		row(list, 0).findViewById(R.id.visible_view).performClick();
		waitUntil(() -> text(mine, R.id.gate_value).equals("12 "));
		assertEquals("F01-F08 " + mine.getString(R.string.plane_type, "B737-800"),
				text(mine, R.id.luggage_value) + " " + text(mine, R.id.plane_type_value));
		// Here delete_btn unfollows the open flight, MF8101, leaving CA1815.
		mine.findViewById(R.id.delete_btn).performClick();
		waitUntil(() -> codes(list).equals("[CA1815]"));
		assertEquals(mine.getString(R.string.unfollow_success), toast());
		// Read back from the service, so the unfollow must hold there as well, leaving flight 105
		// first.
		assertEquals(105, new FlightServiceImpl().queryFollowedFlights().get(0).getId().intValue());
	}
}
