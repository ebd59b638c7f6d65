/*
 * These Robolectric tests cover the Flight tab. They load the arrivals board, switch it to
 * departures, filter it, open the detail panel, follow and share flights, and fill the flight plan
 * form. Shared helpers do the common work: they read flight numbers off the list's adapter, draw
 * rows through the adapter, find panel texts outside the list, lay the screen out at 480 by 800,
 * and send raw touches. The list and its panels fill asynchronously, so each step waits with
 * waitUntil for the expected list or text before it asserts. The static helper singleton and the
 * FlightModel singleton outlive a test, so setUp and tearDown put back the state the tests change.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import static cn.com.ixdato.travel.ScreenTestSupport.startIn;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.common.FlightDirection;
import cn.com.ixdato.travel.modules.flight.Flight;
import cn.com.ixdato.travel.modules.flight.FlightModel;
import cn.com.ixdato.travel.modules.flight.FlightQueryParam;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityFlightState;
import cn.com.ixdato.travel_second_phase.utils.mqtt.MyMqttSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Flight tab (ActivityFlightState): the status board of the current city and the flight plan form. */
@RunWith(RobolectricTestRunner.class)
public class FlightStateBoardTest {

	/**
	 * JUnit applies a rule only from a public field, so this field cannot be private.
	 */
	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * This is one static singleton shared by every test. The online mode and login member set on
	 * it stay set unless a test resets them.
	 */
	static final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		startIn(1);
		// FlightModel is a singleton, so a direction chosen in an earlier test would otherwise
		// still be set when the next board opens.
		FlightModel.getInstance().setDirection(null);
	}

	@After
	public void tearDown() {
		// The first test turns the helper offline. Without this reset, later tests would start
		// with the network off.
		helper.setOnlineMode(true);
	}

	static String toast() {
		// This returns null when no toast has been shown yet.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The flight numbers of the list, top to bottom. */
	static String codes(ListView list) {
		List<String> codes = new ArrayList<String>();
		// The adapter can hold items that are not Flight objects. Those items are skipped, so only
		// flights appear in the result.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Flight) {
				Flight flight = (Flight) item;
				// The airline's IATA code is prefixed only when the number does not already start
				// with it. For example, airline MU with number "5657" gives "MU5657", while
				// "MU5657" stays as it is. When the airline is null, the bare number is used.
				codes.add((flight.getAirline() != null && !flight.getFlightNum().startsWith(flight.getAirline().getIata())
						? flight.getAirline().getIata() : "") + flight.getFlightNum());
			}
		}
		// List.toString gives the "[MF8575, MF852]" form that the tests compare against.
		return codes.toString();
	}

	/** The row of the list's item at position, as the adapter draws it. */
	static View row(ListView list, int position) {
		// Passing null as convertView makes the adapter build a fresh row, whatever the ListView
		// has laid out. Clicks on this row reach the listeners the adapter attached.
		return list.getAdapter().getView(position, null, list);
	}

	/** A text of the detail panel: the list's rows hold views of the same ids, so the list is passed over. */
	static String detail(Activity tab, int id) {
		return ((TextView) outsideLists(tab.getWindow().getDecorView(), id)).getText().toString();
	}

	private static View outsideLists(View view, int id) {
		// The view itself is checked before its children, and the children are searched
		// depth-first in order. The first match wins.
		if (view.getId() == id) {
			return view;
		}
		// The loop condition stops the search from entering views that are not groups and any
		// ListView. When the id is not found anywhere, null comes back.
		for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = outsideLists(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Measures and lays out the whole screen, as the next frame does. */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force a 480 by 800 size whatever the content wants. Without this call,
		// getWidth stays 0 and the touch coordinates in the filter test collapse to 0.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and meta state is 0. One event is built per
		// action, so a gesture needs a separate call for each step.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch, so no view may keep it.
		event.recycle();
	}

	static Member login(String username, String password) {
		Member member = new Member();
		member.setUsername(username);
		member.setPassword(password);
		// The member comes back from the service and is stored as the helper's login member. The
		// follow test needs this stored member to get past the log-in screen.
		member = new MemberServiceImpl().login(member, RuntimeEnvironment.getApplication());
		helper.setLoginMember(member);
		return member;
	}

	/** The flights the push service is told to watch. */
	static String marks() {
		// The result is null until something has been saved. The tests expect a comma-separated
		// list of flight ids, such as "102,109".
		return RuntimeEnvironment.getApplication().getSharedPreferences(MyMqttSet.PREFS, Context.MODE_PRIVATE)
				.getString(MyMqttSet.KEY_MARKS, null);
	}

	private ActivityFlightState openBoard() throws InterruptedException {
		ActivityFlightState tab = Robolectric.buildActivity(ActivityFlightState.class).setup().get();
		ListView board = (ListView) tab.findViewById(R.id.flight_state_list);
		// The board opens on arrivals, and there are four of them. Asserting before this wait
		// would see an empty or partial adapter.
		waitUntil(() -> board.getAdapter().getCount() == 4);
		return tab;
	}

	private static ListView board(Activity activity) {
		return (ListView) activity.findViewById(R.id.flight_state_list);
	}

	private static void departures(Activity tab) throws InterruptedException {
		tab.findViewById(R.id.tv_1).performClick();
		// tv_1 switches the board to departures. The reload is asynchronous, so the helper waits
		// for the five departure numbers in time order.
		waitUntil(() -> codes(board(tab)).equals("[MF8101, MF829, MF8301, MU5602, CA1816]"));
	}

	/** The board's departures with the filter open and its two terminals loaded. */
	private ActivityFlightState openFilterOnDepartures() throws InterruptedException {
		ActivityFlightState tab = openBoard();
		departures(tab);
		// The filter's terminal grid loads on its own, after the panel opens. The wait for its two
		// entries lets tests click a terminal safely.
		tab.findViewById(R.id.fliter_btn).performClick();
		GridView terminals = (GridView) tab.findViewById(R.id.fliter_terminal_group);
		waitUntil(() -> terminals.getAdapter().getCount() == 2);
		return tab;
	}

	@Test
	public void boardShowsArrivalsAndDeparturesByTimeWithStatusAndAirline() throws Exception {
		ActivityFlightState tab = openBoard();
		ListView board = board(tab);
		assertEquals("[MF8575, MF852, CA1815, MU5657]", codes(board));
		assertEquals(tab.getString(R.string.airport_string, "厦门"), text(tab, R.id.airport_text_value));
		// Row 3 is the last arrival, MU5657. It is the delayed one, so it carries the delay
		// colour.
		View delayed = row(board, 3);
		TextView status = (TextView) delayed.findViewById(R.id.status_value);
		assertEquals("延误", status.getText().toString());
		assertEquals(tab.getResources().getColor(R.color.delay), status.getCurrentTextColor());
		assertEquals("20:40 东航 MU5657 上海", ((TextView) delayed.findViewById(R.id.time_value)).getText() + " "
				+ ((TextView) delayed.findViewById(R.id.airline_name_value)).getText() + " "
				+ ((TextView) delayed.findViewById(R.id.flight_code_value)).getText() + " "
				+ ((TextView) delayed.findViewById(R.id.orgin_value)).getText());
		String logo = ((Flight) board.getAdapter().getItem(3)).getAirline().getAirlinesLogoUrl();
		// The logo is passed as the assertion message, so a failure shows the actual URL.
		assertTrue(logo, logo.startsWith("http://") && logo.endsWith("/img/mu.png"));

		departures(tab);
		((TextView) tab.findViewById(R.id.refresh_time_value)).setText("");
		tab.findViewById(R.id.refresh_btn).performClick();
		waitUntil(() -> text(tab, R.id.refresh_time_value).length() > 0);
		assertEquals("[MF8101, MF829, MF8301, MU5602, CA1816]", codes(board));

		// With online mode off, the refresh shows the empty view and the network-down text without
		// waiting. That is why these assertions need no waitUntil.
		helper.setOnlineMode(false);
		tab.findViewById(R.id.refresh_btn).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_view).getVisibility());
		assertEquals(tab.getString(R.string.network_down_text), text(tab, R.id.empty_text_value));
	}

	@Test
	public void filterByTimeStatusNatureAndTerminalThenReset() throws Exception {
		ActivityFlightState tab = openFilterOnDepartures();
		ListView board = board(tab);
		GridView terminals = (GridView) tab.findViewById(R.id.fliter_terminal_group);
		// The bar needs a real width before its coordinates can be computed.
		layout(tab);

		View bar = ((ViewGroup) tab.findViewById(R.id.segment_select_layout)).getChildAt(0);
		// The track is taken as the middle 90% of the bar, with 5% at each end, and split into 24
		// hours. For a bar 480 wide, from is 24 and hour is 18, so 9:00 lands at x 186 and 20:00
		// at x 384.
		float from = bar.getWidth() * 0.05f;
		float hour = (bar.getWidth() * 0.9f) / 24;
		// The press at x 0 grabs the left thumb. The moves then drag it to 9:00 and on toward
		// 20:00.
		touch(bar, MotionEvent.ACTION_DOWN, 0, 5);
		touch(bar, MotionEvent.ACTION_MOVE, from + 9 * hour, 5);
		touch(bar, MotionEvent.ACTION_MOVE, from + 20 * hour, 5);
		touch(bar, MotionEvent.ACTION_UP, from + 20 * hour, 5);
		// 20:00 to 24:00 is under six hours: the bar keeps 09:00.
		assertEquals("09:00 24:00", text(tab, R.id.min_time_value) + " " + text(tab, R.id.max_time_value));
		// The screen is laid out again after the bar has redrawn its labels.
		layout(tab);

		// Planned, domestic, T3, from 09:00: MF8101 leaves at 08:00, so nothing is left.
		tab.findViewById(R.id.confirm_btn).performClick();
		// Nothing matches this filter, so the list is replaced by the empty view.
		waitUntil(() -> tab.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		layout(tab);

		// Switching to international and on the way leaves only MF829 of the departures.
		tab.findViewById(R.id.international).performClick();
		tab.findViewById(R.id.on_the_way_btn).performClick();
		tab.findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> codes(board).equals("[MF829]"));

		tab.findViewById(R.id.domestic).performClick();
		tab.findViewById(R.id.delay_btn).performClick();
		// The terminal at grid position 1 is clicked through the grid's item listener, with id 1.
		// Together with domestic and delayed, this leaves only MF8301.
		terminals.performItemClick(terminals.getAdapter().getView(1, null, terminals), 1, 1);
		tab.findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> codes(board).equals("[MF8301]"));

		// Reset brings back the whole departure list, the full 00:00 to 24:00 range and the
		// planned status.
		tab.findViewById(R.id.reset_btn).performClick();
		waitUntil(() -> codes(board).equals("[MF8101, MF829, MF8301, MU5602, CA1816]"));
		assertEquals("00:00 24:00", text(tab, R.id.min_time_value) + " " + text(tab, R.id.max_time_value));
		assertEquals(R.id.plan_btn, ((RadioGroup) tab.findViewById(R.id.fliter_status_group)).getCheckedRadioButtonId());
		layout(tab);
	}

	@Test
	public void resetAfterAPlanFilterShowsPlanCheckedForTheNextFilter() throws Exception {
		ActivityFlightState tab = openFilterOnDepartures();
		ListView board = board(tab);
		// Confirming the filter untouched applies its defaults, and MF8101 is the only departure
		// left.
		tab.findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> codes(board).equals("[MF8101]"));
		tab.findViewById(R.id.fliter_btn).performClick();
		// This reset happens after a filter has been applied. The checks below require planned to
		// still be checked and to filter the same way again.
		tab.findViewById(R.id.reset_btn).performClick();
		waitUntil(() -> codes(board).equals("[MF8101, MF829, MF8301, MU5602, CA1816]"));
		assertTrue(((RadioButton) tab.findViewById(R.id.plan_btn)).isChecked());
		tab.findViewById(R.id.confirm_btn).performClick();
		waitUntil(() -> codes(board).equals("[MF8101]"));
	}

	@Test
	public void detailShowsGatesCarouselOrCounterTimesStopsAndWeather() throws Exception {
		ActivityFlightState tab = openBoard();
		ListView board = board(tab);
		// Clicking visible_view on a freshly drawn row opens that flight in the detail panel.
		row(board, 0).findViewById(R.id.visible_view).performClick();
		// The gate text ends with a space, so the wait compares against "5 ".
		waitUntil(() -> text(tab, R.id.gate_value).equals("5 "));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.flight_detail_view).getVisibility());
		// flight_code_value, orgin_value and destination_value also exist in every row. detail
		// skips the list, so these texts come from the panel.
		assertEquals("MF8575 上海 厦门 T3", detail(tab, R.id.flight_code_value) + " " + detail(tab, R.id.orgin_value) + " "
				+ detail(tab, R.id.destination_value) + " " + text(tab, R.id.terminal_value));
		// For an arrival, the label reads luggage and the value lists the carousels. The departure
		// case below shows check-in counters instead.
		assertEquals(tab.getString(R.string.luggage) + " 3 4 ", text(tab, R.id.lugguage_label) + " " + text(tab, R.id.luggage_value));
		assertEquals("07:58 09:30 09:22", text(tab, R.id.actual_start_off_value) + " "
				+ text(tab, R.id.schedule_arrive_value) + " " + text(tab, R.id.actual_arrive_value));
		// The weather of both cities loads after the detail panel does, so it needs its own wait.
		waitUntil(() -> text(tab, R.id.orgin_wheather_tv).equals("11 ~ 5℃") && text(tab, R.id.destination_wheather_tv).equals("28 ~ 21℃"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.orgin_wheather_tv).getVisibility());

		departures(tab);
		// Departure row 2 is MF8301, the delayed flight with a stop.
		row(board, 2).findViewById(R.id.visible_view).performClick();
		waitUntil(() -> text(tab, R.id.gate_value).equals("15 "));
		assertEquals(tab.getString(R.string.checkin_counter) + " F11-F16", text(tab, R.id.lugguage_label) + " " + text(tab, R.id.luggage_value));
		// An estimate stands in the scheduled times; a stop in Changsha.
		assertEquals("14:10 18:30", text(tab, R.id.schedule_start_off_value) + " " + text(tab, R.id.schedule_arrive_value));
		assertEquals(tab.getString(R.string.stop, "长沙 ") + " " + tab.getString(R.string.plane_type, "B737-700") + " 延误",
				text(tab, R.id.stop_value) + " " + text(tab, R.id.plane_type_value) + " " + text(tab, R.id.flight_status_value));
		waitUntil(() -> text(tab, R.id.destination_wheather_tv).equals("10 ~ 5℃"));
	}

	@Test
	public void followNeedsLoginThenRefreshesPushMarks() throws Exception {
		ActivityFlightState tab = openBoard();
		ListView board = board(tab);
		// With no member logged in, following starts LoginActivity instead of following.
		row(board, 0).findViewById(R.id.iv_follower).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		login("lisi", "654321");
		row(board, 0).findViewById(R.id.iv_follower).performClick();
		// Once the follow succeeds, the push marks hold this flight's id alone.
		waitUntil(() -> "102".equals(marks()));
		assertEquals(tab.getString(R.string.follow_success), toast());

		row(board, 1).findViewById(R.id.visible_view).performClick();
		waitUntil(() -> text(tab, R.id.gate_value).equals("22 "));
		// Pressing delete_btn in the detail panel of row 1 changes the marks to both ids,
		// "102,109".
		tab.findViewById(R.id.delete_btn).performClick();
		waitUntil(() -> "102,109".equals(marks()));
	}

	@Test
	public void shareSendsTheFlightAsText() throws Exception {
		ActivityFlightState tab = openBoard();
		row(board(tab), 0).findViewById(R.id.visible_view).performClick();
		waitUntil(() -> text(tab, R.id.gate_value).equals("5 "));
		tab.findViewById(R.id.share_btn).performClick();
		// Share starts a chooser. The actual send intent sits inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("09:30 上海飞往厦门的航班MF8575，当前状态：到达", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void flightPlanNeedsBothCitiesThenSearchesSchedules() throws Exception {
		// The plan form is used without waiting for the board to load.
		ActivityFlightState tab = Robolectric.buildActivity(ActivityFlightState.class).setup().get();
		tab.findViewById(R.id.title_plan).performClick();
		// Idling the main looper runs the work posted when the form opens, which fills in the
		// origin city.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("厦门", text(tab, R.id.origin_airport_field));
		tab.findViewById(R.id.search_btn).performClick();
		assertEquals(tab.getString(R.string.select_des_city_alter), toast());

		tab.findViewById(R.id.destination_airport_field).performClick();
		Intent picker = shadowOf(tab).getNextStartedActivity();
		assertEquals(1, picker.getIntExtra(SearchConditionListActivity.SEARCH_AIRPORT_ROR_CITY_KEY, 0));
		FlightSearchTest.pick(tab, picker, "beijing");
		assertEquals("北京首都", text(tab, R.id.destination_airport_field));
		((EditText) tab.findViewById(R.id.flight_code_field)).setText("8103");
		tab.findViewById(R.id.search_btn).performClick();

		Intent results = shadowOf(tab).getNextStartedActivity();
		// The form is on departure, so the results screen is started with DEPARTURE. The query
		// param holds the airport codes XMN and PEK plus the typed flight code.
		assertEquals(FlightDirection.DEPARTURE, results.getSerializableExtra(ScheduleSearchResultActivity.DIRECTION_INTENT_KEY));
		FlightQueryParam param = FlightModel.getInstance().getFlightQueryParam();
		assertEquals("XMN PEK 8103", param.getOrgin() + " " + param.getDestination() + " " + param.getFlightCode());
		// The results screen is built from the intent the form started, to check that the query
		// finds exactly MF8103.
		ScheduleSearchResultActivity schedules = Robolectric.buildActivity(ScheduleSearchResultActivity.class, results).setup().get();
		ListView list = FlightSearchTest.scheduleList(schedules);
		waitUntil(() -> codes(list).equals("[MF8103]"));

		// Arriving, the origin is the free side: cleared, it is asked for.
		tab.findViewById(R.id.arrive_radio_btn).performClick();
		// Switching to arrival swaps the two airports, which puts Xiamen on the destination side.
		assertEquals("北京首都 厦门", text(tab, R.id.origin_airport_field) + " " + text(tab, R.id.destination_airport_field));
		tab.findViewById(R.id.origin_airport_clear_btn).performClick();
		tab.findViewById(R.id.search_btn).performClick();
		assertEquals(tab.getString(R.string.select_origin_city_alter), toast());
	}
}
