/*
 * These Robolectric tests cover hotel booking against the service layer. A search screen checks
 * the dates and stores the chosen hotel and dates in the HotelModel singleton. The room list shows
 * prices and rooms left, and a booking screen needs a logged-in member, a guest and an arrival
 * time. A member's reservations can then be viewed, changed and deleted. Robolectric does not
 * start the next activity by itself, so each test builds it from the intent its shadow recorded.
 * controller.pause().resume() replays returning to the earlier screen, which makes it reload. The
 * booked and roomsLeft helpers call the services directly, to set up a reservation or to check the
 * rooms left for tonight.
 */
package cn.com.ixdato.travel.modules.hotel;

import static cn.com.ixdato.travel.ScreenTestSupport.shown;
import static cn.com.ixdato.travel.ScreenTestSupport.click;
import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.hotel.activity.HotelDetailActivity;
import cn.com.ixdato.travel.modules.hotel.activity.HotelMapActivity;
import cn.com.ixdato.travel.modules.hotel.activity.ReserveActivity;
import cn.com.ixdato.travel.modules.hotel.activity.ReserveResultActivity;
import cn.com.ixdato.travel.modules.hotel.activity.ResultListActivity;
import cn.com.ixdato.travel.modules.hotel.activity.RoomDetailActivity;
import cn.com.ixdato.travel.modules.hotel.activity.RoomListActivity;
import cn.com.ixdato.travel.modules.hotel.service.HotelServiceImpl;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.LoginActivity;
import cn.com.ixdato.travel.modules.more.activity.MyReservationListActivity;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel.utils.IportUtils;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hotels on the replacement servers: search, choose, rooms, book and my reservations. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {

	/**
	 * JUnit applies a rule only from a public field, so this field cannot be private.
	 */
	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		// No current city yet: the search takes the first city.
		helper.setCurrentCity(null);
		// The image loader is set up before any screen that shows pictures, which assertShows
		// relies on.
		ImageLoadUtil.init_imageLoader(RuntimeEnvironment.getApplication());
	}

	@Test
	public void searchRefusesPastArrivalAndDepartureBeforeArrival() throws Exception {
		ActivityController<SearchHotelActivity> controller = Robolectric.buildActivity(SearchHotelActivity.class, new Intent()).setup();
		SearchHotelActivity search = controller.get();
		// The first hotel of the city loads asynchronously. Its name appearing marks the screen as
		// ready.
		waitFor(() -> !text(search, R.id.hotel_name_value).isEmpty());
		assertEquals("厦门", text(search, R.id.hotel_city_value));
		assertEquals("空港宾馆", text(search, R.id.hotel_name_value));

		// An arrival of yesterday is refused with a toast, and no search starts.
		pickDate(search, R.id.arrive_date_value, day(-1));
		assertEquals(search.getString(R.string.hotel_invalid_arrive_date_tip), toastAfterClick(search, R.id.hotel_search_btn));
		pickDate(search, R.id.arrive_date_value, day(1));
		// Departure today with arrival tomorrow is refused as well.
		pickDate(search, R.id.departure_date_value, day(0));
		assertEquals(search.getString(R.string.hotel_invalid_departure_date_tip), toastAfterClick(search, R.id.hotel_search_btn));
		// getNextStartedActivity also removes the intent it returns. So null here shows that
		// neither refused search started anything.
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		pickDate(search, R.id.departure_date_value, day(3));
		search.findViewById(R.id.hotel_search_btn).performClick();
		assertEquals(RoomListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		// The search stores its query in the HotelModel singleton. The dates are kept as strings
		// in IportUtils' format, so they are compared in that form.
		RoomQueryParam param = HotelModel.getInstance().getQueryParam();
		assertEquals("空港宾馆", param.getHotel().getName());
		assertEquals(IportUtils.getFormateDate(day(1)), param.getArrivalDate());
		assertEquals(IportUtils.getFormateDate(day(3)), param.getDepartureDate());
	}

	@Test
	public void chooseCityByTapAndHotelByLeavingTheList() throws Exception {
		ActivityController<SearchHotelActivity> controller = Robolectric.buildActivity(SearchHotelActivity.class, new Intent()).setup();
		SearchHotelActivity search = controller.get();
		waitFor(() -> !text(search, R.id.hotel_name_value).isEmpty());

		search.findViewById(R.id.hotel_city_value).performClick();
		ResultListActivity cities = Robolectric.buildActivity(ResultListActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		assertEquals(search.getString(R.string.select_region_title), text(cities, R.id.title_value));
		ListView list = (ListView) cities.findViewById(R.id.result_list);
		assertEquals("福州", list.getAdapter().getItem(1));
		// A null view is enough for the click. Position 1 picks Fuzhou, and the picker closes
		// itself.
		list.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		// Pausing and resuming replays the return to the search screen. The search screen then
		// loads the new city's hotel.
		controller.pause().resume();
		waitFor(() -> text(search, R.id.hotel_name_value).equals("长乐机场酒店"));
		assertEquals("福州", text(search, R.id.hotel_city_value));

		search.findViewById(R.id.hotel_name_value).performClick();
		ResultListActivity hotels = Robolectric.buildActivity(ResultListActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) hotels.findViewById(R.id.result_list)).getAdapter().getCount());
		// Leaving the hotel list without a choice keeps the hotel already loaded, which is
		// Fuzhou's FOCH1.
		hotels.onBackPressed();
		controller.pause().resume();
		search.findViewById(R.id.hotel_search_btn).performClick();
		assertEquals("FOCH1", HotelModel.getInstance().getHotel().getCode());
	}

	@Test
	public void roomsWithPricesAndRoomsLeftOpenDetailMapHotelDetailDialerAndRequeryOnNewDates() throws Exception {
		// lisi's booking is what leaves the second room type with 0 rooms for tonight and its book
		// button disabled. From tomorrow the same row shows 1.
		booked("lisi", "654321", "XMNH1-KS", 1);
		RoomListActivity rooms = rooms();
		ListView list = (ListView) rooms.findViewById(R.id.room_list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View twin = list.getAdapter().getView(0, null, list);
		assertEquals("标准双床房", text(twin, R.id.hotel_room_title_view));
		assertEquals("￥360", text(twin, R.id.hotel_discount_view));
		assertEquals("￥480", text(twin, R.id.hotel_price_value));
		assertEquals("3", text(twin, R.id.room_remain_count_value));
		View king = list.getAdapter().getView(1, null, list);
		assertEquals("0", text(king, R.id.room_remain_count_value));
		assertFalse(king.findViewById(R.id.book_room_btn).isEnabled());
		assertShows((ImageView) rooms.findViewById(R.id.hotel_pic_view_pager).findViewById(R.id.pager_image_view));

		twin.findViewById(R.id.hotel_room_title_view).performClick();
		RoomDetailActivity detail = Robolectric.buildActivity(RoomDetailActivity.class, shadowOf(rooms).getNextStartedActivity()).setup().get();
		assertTrue(text(detail, R.id.hotel_detail_value).contains("可看跑道"));
		assertShows((ImageView) detail.findViewById(R.id.hotel_imageview));

		rooms.findViewById(R.id.hotel_location_btn).performClick();
		HotelMapActivity map = Robolectric.buildActivity(HotelMapActivity.class, shadowOf(rooms).getNextStartedActivity()).setup().get();
		// Latitude and longitude are doubles, so they are compared within 1e-9.
		assertEquals(24.5377, map.getIntent().getDoubleExtra(HotelMapActivity.LAT_INTENT_KEY, 0), 1e-9);
		assertEquals(118.1319, map.getIntent().getDoubleExtra(HotelMapActivity.LNG_INTENT_KEY, 0), 1e-9);
		assertEquals("空港宾馆", text(map, R.id.name_value));

		rooms.findViewById(R.id.hotel_detail_btn).performClick();
		HotelDetailActivity hotel = Robolectric.buildActivity(HotelDetailActivity.class, shadowOf(rooms).getNextStartedActivity()).setup().get();
		waitFor(() -> !text(hotel, R.id.hotel_detail_value).isEmpty());
		assertEquals("距T3航站楼步行5分钟。", text(hotel, R.id.hotel_detail_value));

		rooms.findViewById(R.id.hotel_tel).performClick();
		Intent dial = shadowOf(rooms).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0592-5700001", dial.getDataString());

		// From tomorrow lisi's room is free again.
		pickDate(rooms, R.id.leave_date_value, day(2));
		pickDate(rooms, R.id.arrive_date_value, day(1));
		waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.room_remain_count_value).equals("1"));
		assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.book_room_btn).isEnabled());
	}

	@Test
	public void bookAfterLogInWithGuestAndArrivalTimeRequiredCountBoundedByRoomsLeft() throws Exception {
		RoomListActivity rooms = rooms();
		ListView list = (ListView) rooms.findViewById(R.id.room_list_view);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.book_room_btn).performClick();
		// The booking is started for a result. Its intent is kept because receiveResult needs it
		// later.
		ShadowActivity.IntentForResult booking = shadowOf(rooms).getNextStartedActivityForResult();
		ActivityController<ReserveActivity> controller = Robolectric.buildActivity(ReserveActivity.class, booking.intent).setup();
		ReserveActivity reserve = controller.get();
		// logIn takes the log-in screen that ReserveActivity started and logs in as zhangsan.
		logIn(reserve);
		// Resuming after the log-in lets the booking screen fill in the member's name as the
		// guest.
		controller.pause().resume();
		assertEquals("空港宾馆", text(reserve, R.id.hotel_name_value));
		assertEquals("标准双床房", text(reserve, R.id.room_name_value));
		assertEquals("张三", text(reserve, R.id.liver_field));
		assertEquals("￥360", text(reserve, R.id.reserve_pay_value));

		((TextView) reserve.findViewById(R.id.liver_field)).setText("");
		assertEquals(reserve.getString(R.string.hotel_reserve_liver_alert), toastAfterClick(reserve, R.id.book_btn));
		((TextView) reserve.findViewById(R.id.liver_field)).setText("王五");
		assertEquals(reserve.getString(R.string.hotel_select_arrive_time_title), toastAfterClick(reserve, R.id.book_btn));

		// An emptied count is taken as none: add makes it one.
		((TextView) reserve.findViewById(R.id.number_edit_text)).setText("");
		reserve.findViewById(R.id.add_button).performClick();
		assertEquals("1", text(reserve, R.id.number_edit_text));
		// From 1, three presses would make 4. The count is held at 3, the rooms of this type left.
		for (int i = 0; i < 3; i++) {
			reserve.findViewById(R.id.add_button).performClick();
		}
		assertEquals("3", text(reserve, R.id.number_edit_text));
		// Two rooms at ¥360 each give the ¥720 total.
		reserve.findViewById(R.id.reduce_button).performClick();
		assertEquals("2", text(reserve, R.id.number_edit_text));
		assertEquals("￥720", text(reserve, R.id.reserve_pay_value));
		pickTime(reserve, 20, 30);

		reserve.findViewById(R.id.book_btn).performClick();
		// The screen finishes only after the booking call returns.
		waitFor(reserve::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reserve).getResultCode());
		// The RESULT_OK is passed back to the room list, which closes on it.
		shadowOf(rooms).receiveResult(booking.intent, Activity.RESULT_OK, null);
		assertTrue(rooms.isFinishing());

		ReserveResultActivity result = Robolectric.buildActivity(ReserveResultActivity.class,
				shadowOf(reserve).getNextStartedActivity()).setup().get();
		// The member's first reservation is the one just made, and it holds the number and id that
		// the result screen shows.
		HotelReservation order = new HotelServiceImpl().queryReservations().get(0);
		assertEquals(reserve.getString(R.string.hotel_reserve_result, order.getReservationNum()), text(result, R.id.reserve_num_value));
		assertEquals("￥720", text(result, R.id.reserve_pay_value));
		assertEquals("王五", text(result, R.id.liver_value));
		assertEquals(View.GONE, result.findViewById(R.id.edit_reserve_btn_view).getVisibility());
		// ReserveResultActivity keeps the reservation id in a static field.
		assertEquals(order.getId().intValue(), ReserveResultActivity.id);
		assertEquals("720", order.getTotalPrice());
		// The type had 3 rooms for tonight, and 2 were just booked, leaving 1.
		assertEquals(1, roomsLeft("XMNH1-DB"));
	}

	@Test
	public void myReservationsListViewModifyCountAndGuestThenDelete() throws Exception {
		// zhangsan holds one room of this type for tonight at ¥360 before the list opens.
		booked("zhangsan", "123456", "XMNH1-DB", 1);
		ActivityController<MyReservationListActivity> controller = Robolectric.buildActivity(MyReservationListActivity.class, new Intent()).setup();
		MyReservationListActivity mine = controller.get();
		// The reservation list asks for a log-in first, and the resume afterwards reloads it.
		logIn(mine);
		controller.pause().resume();
		ListView list = (ListView) mine.findViewById(R.id.my_order_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("标准双床房1间", text(list.getAdapter().getView(0, null, list), R.id.room_value));

		ReserveResultActivity view = open(mine, list);
		assertEquals("张三", text(view, R.id.liver_value));
		assertEquals("￥360", text(view, R.id.reserve_pay_value));
		// The change buttons appear when the reservation is opened from the list. They are GONE
		// straight after a new booking.
		assertEquals(View.VISIBLE, view.findViewById(R.id.edit_reserve_btn_view).getVisibility());

		click(view, view.getString(R.string.hotel_modify_reservation));
		ReserveActivity modify = Robolectric.buildActivity(ReserveActivity.class, shadowOf(view).getNextStartedActivity()).setup().get();
		// The booking screen loads the rooms left before it enables add, so clicking earlier may
		// do nothing.
		waitFor(() -> modify.findViewById(R.id.add_button).isEnabled());
		assertEquals("空港宾馆", text(modify, R.id.hotel_name_value));
		// One room becomes two, so the price doubles to ¥720.
		modify.findViewById(R.id.add_button).performClick();
		assertEquals("￥720", text(modify, R.id.reserve_pay_value));
		((TextView) modify.findViewById(R.id.liver_field)).setText("李雷");
		pickTime(modify, 19, 0);
		assertEquals(modify.getString(R.string.hotel_modify_success), toastAfterClick(modify, R.id.book_btn));
		assertTrue(modify.isFinishing());

		// The resume reloads the list, which now shows 2 rooms.
		controller.pause().resume();
		waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.room_value).equals("标准双床房2间"));
		view = open(mine, list);
		assertEquals("李雷", text(view, R.id.liver_value));
		assertEquals("￥720", text(view, R.id.reserve_pay_value));

		// Deleting gives 1 room back, so the type returns to 3 rooms for tonight.
		assertEquals(view.getString(R.string.hotel_delete_success), toastAfterClick(view, R.id.delete_btn));
		controller.pause().resume();
		waitFor(() -> mine.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(3, roomsLeft("XMNH1-DB"));
	}

	/** Searches with the dates the search screen starts with (today to tomorrow) and opens the rooms it starts. */
	private static RoomListActivity rooms() throws Exception {
		// A fresh search screen takes the first city's first hotel and its starting dates.
		SearchHotelActivity search = Robolectric.buildActivity(SearchHotelActivity.class, new Intent()).setup().get();
		waitFor(() -> !text(search, R.id.hotel_name_value).isEmpty());
		search.findViewById(R.id.hotel_search_btn).performClick();
		return Robolectric.buildActivity(RoomListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
	}

	/** Taps the list's first reservation and opens the screen it starts. */
	private static ReserveResultActivity open(Activity list, ListView items) {
		// A null view is enough for the list's item click at position 0.
		items.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(ReserveResultActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Logs zhangsan in on the log-in screen the activity started. */
	private static void logIn(Activity activity) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((TextView) login.findViewById(R.id.user_name_field)).setText("zhangsan");
		((TextView) login.findViewById(R.id.psw_field)).setText("123456");
		click(login, login.getString(R.string.login));
		waitFor(login::isFinishing);
	}

	/** A reservation from today to tomorrow, made by that member as the booking screen sends it. */
	private static void booked(String username, String password, String roomCode, int count) {
		Member member = new Member();
		member.setUsername(username);
		member.setPassword(password);
		// The member returned here is not stored in the helper. Only the service's log-in is made
		// before the reservation is sent.
		new MemberServiceImpl().login(member, RuntimeEnvironment.getApplication());
		HotelReservation reservation = new HotelReservation();
		Hotel hotel = new Hotel();
		hotel.setCode("XMNH1");
		reservation.setHotel(hotel);
		Room room = new Room();
		room.setCode(roomCode);
		room.setBookNum(count);
		reservation.setRoom(room);
		reservation.setArriveDate(IportUtils.getFormateDate(day(0)));
		reservation.setDepartureDate(IportUtils.getFormateDate(day(1)));
		reservation.setLiver("张三");
		reservation.setContacterTel("13800000001");
		// The price is ¥360 per room, so a count of 2 gives "720".
		reservation.setTotalPrice(String.valueOf(360 * count));
		new HotelServiceImpl().reserveRoom(reservation);
	}

	/** Rooms of that type the server has left for tonight. */
	private static int roomsLeft(String roomCode) {
		RoomQueryParam param = new RoomQueryParam();
		Hotel hotel = new Hotel();
		hotel.setCode("XMNH1");
		param.setHotel(hotel);
		Room room = new Room();
		room.setCode(roomCode);
		param.setRoom(room);
		// Tonight runs from today to tomorrow, the same range booked uses.
		param.setArrivalDate(IportUtils.getFormateDate(day(0)));
		param.setDepartureDate(IportUtils.getFormateDate(day(1)));
		return new HotelServiceImpl().queryAvailableRoomCount(param);
	}

	private static Calendar day(int fromToday) {
		Calendar day = Calendar.getInstance();
		// Calendar.add carries over month and year ends. Jan 31 plus 1 gives Feb 1, and a negative
		// count gives a past day.
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		return day;
	}

	/** Picks the day in the button's date dialog, then waits for the query it starts, if any. */
	private static void pickDate(Activity activity, int button, Calendar day) throws Exception {
		activity.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH counts from 0, as DatePickerDialog does, so the month is passed
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Closing the dialog can start a room query. Waiting for the close lets the caller check
		// the results that follow.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void pickTime(Activity activity, int hour, int minute) {
		activity.findViewById(R.id.hotel_arrive_time_value).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the time pick posted, so the time is shown before
		// the next click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toastAfterClick(Activity activity, int button) throws Exception {
		// Resetting the toast log keeps an earlier toast from meeting the wait below.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity activity, int id) {
		// The search starts at the decor view, so it reaches every view in the window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The view shows a picture the server served: a bitmap of its 3:2 shape (no placeholder has it). */
	private static void assertShows(ImageView view) throws Exception {
		// Pictures load asynchronously, so the image is polled until shown reports a served
		// picture.
		waitFor(() -> shown(view));
		assertTrue(shown(view));
	}
}
