/*
 * Walks the check-in screens: the form with its field checks and captcha, the safety notice,
 * segment choice, seat map, confirmation and saved boarding pass. It also covers a second segment,
 * cancel, the agreement page, web check-in for cities 2 to 4, and the member's check-in list.
 * setUp starts in city 1 and clears the CheckinModel singleton, so state left by one test does not
 * reach the next. Screens are chained by nextScreen, which clicks, takes the intent the current
 * screen started and builds the next activity from it. checkedIn uses CheckinServiceImpl directly
 * to put a check-in in place without the form.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import static cn.com.ixdato.travel.ScreenTestSupport.city;
import static cn.com.ixdato.travel.ScreenTestSupport.startIn;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.toastAfter;
import static cn.com.ixdato.travel.ScreenTestSupport.type;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.CheckinResult;
import cn.com.ixdato.travel.modules.checkin.Group;
import cn.com.ixdato.travel.modules.checkin.Passager;
import cn.com.ixdato.travel.modules.checkin.Seat;
import cn.com.ixdato.travel.modules.checkin.service.CheckinServiceImpl;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.MyCheckinActivity;
import cn.com.ixdato.travel_second_phase.fragment_activity.ActivityCheakIn;

import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Check-in as the home screen's check-in tile opens it (the form for city 1, the web pages for 2-4): online
 * check-in, its second segment, cancel, the agreement, and my check-ins, on the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		startIn(1);
		CheckinModel.getInstance().clearModel();
	}

	@Test
	public void onlineCheckinFromCaptchaToSavedBoardingPass() throws Exception {
		ActivityCheakIn form = Robolectric.buildActivity(ActivityCheakIn.class, new Intent()).setup().get();
		View next = form.findViewById(R.id.next_btn);
		// Nothing is clicked before the form's Next button is enabled.
		waitUntil(next::isEnabled);
		assertEquals(View.VISIBLE, form.findViewById(R.id.verification_code_btn).getVisibility());

		// Each empty field is reported in turn, name, ID number, phone, then code, and each toast
		// names only the first field still missing.
		assertEquals(form.getString(R.string.name_alert), toastAfter(next));
		type(form, R.id.name_field, "张三");
		assertEquals(form.getString(R.string.id_num_alert), toastAfter(next));
		type(form, R.id.certificate_code_field, "350200199001010011");
		assertEquals(form.getString(R.string.tel_alert), toastAfter(next));
		type(form, R.id.tel_field, "13800000001");
		assertEquals(form.getString(R.string.validation_code_alert), toastAfter(next));
		// A wrong code is refused and a new captcha comes.
		String code = captcha();
		// Picks a code sure to differ from the real one: 1001 if the captcha is 1000, otherwise
		// 1000.
		type(form, R.id.verification_code_field, code.equals("1000") ? "1001" : "1000");
		assertEquals("验证码错误", toastAfter(next));
		// The captcha read from the log must change and Next must be enabled again before the form
		// is reused.
		waitUntil(() -> !captcha().equals(code) && next.isEnabled());
		// A passenger the airline doesn't know gets no segments.
		type(form, R.id.tel_field, "13800000009");
		type(form, R.id.verification_code_field, captcha());
		next.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		// The progress dialog closes with no screen started, so the unknown number gets no
		// further.
		assertNull(shadowOf(form).getNextStartedActivity());
		// The code typed for the unknown number stays in its field and is submitted again with the
		// known number.
		type(form, R.id.tel_field, "13800000001");
		Activity notice = nextScreen(form, next, SafetyPrptocalActivity.class);

		View agree = notice.findViewById(R.id.protocal_checkbox);
		View noticeNext = button(notice, R.string.next);
		// Next on the notice is refused with a toast until the agreement box is ticked.
		assertEquals(notice.getString(R.string.checkin_protocal_alert), toastAfter(noticeNext));
		agree.performClick();
		TicketFlightSegmentsActivity segments = nextScreen(notice, noticeNext, TicketFlightSegmentsActivity.class);
		assertEquals(2, ((ViewGroup) segments.findViewById(R.id.segment_layout)).getChildCount());
		assertTrue(segment(segments, 0).isChecked());

		SelectSeatActivity seats = nextScreen(segments, segments.findViewById(R.id.next_btn), SelectSeatActivity.class);
		assertEquals("MF8101", text(seats, R.id.flight_num_value));
		// 1A is taken: it can't be picked and Next stays off.
		View taken = seat(seats, "1A");
		assertFalse(taken.isEnabled());
		taken.performClick();
		assertFalse(seats.findViewById(R.id.next_btn).isEnabled());
		seat(seats, "1B").performClick();
		assertEquals("1B", text(seats, R.id.seat_value));
		seats.findViewById(R.id.next_btn).performClick();
		// Next on the seat map opens a confirm dialog naming the seat; its positive button leads
		// to the confirmation screen.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(seats.getString(R.string.confirm_seat_msg, "1B"), shadowOf(confirm).getMessage().toString());
		ConfirmCheckinInfoActivity confirmation = nextScreen(seats, confirm.getButton(AlertDialog.BUTTON_POSITIVE),
				ConfirmCheckinInfoActivity.class);
		assertEquals("1B", text(confirmation, R.id.seat_value));
		assertEquals("张三", text(confirmation, R.id.name_value));

		ShowBoardingActivity boarding = nextScreen(confirmation, button(confirmation, R.string.save_boarding), ShowBoardingActivity.class);
		View download = boarding.findViewById(R.id.download_btn);
		waitUntil(() -> boarding.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		// A phone with its card in and a camera folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera folder is created beforehand; after the save it must hold exactly one file
		// named boardingImg_, then digits, then .jpg.
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		album.mkdirs();
		assertEquals(boarding.getString(R.string.save_success), toastAfter(download));
		// The boarding screen finishes itself after a successful save.
		assertTrue(boarding.isFinishing());
		String[] saved = album.list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].matches("boardingImg_\\d+\\.jpg"));
	}

	@Test
	public void secondSegmentGetsItsOwnSeatMap() throws Exception {
		TicketFlightSegmentsActivity segments = segments(false);
		// Ticks the second segment and unticks the first, which starts checked, so the seat map
		// that opens is the second flight's.
		segment(segments, 1).performClick();
		segment(segments, 0).performClick();
		SelectSeatActivity seats = nextScreen(segments, segments.findViewById(R.id.next_btn), SelectSeatActivity.class);
		assertEquals("CA1815", text(seats, R.id.flight_num_value));
		seat(seats, "2C").performClick();
		seats.findViewById(R.id.next_btn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ConfirmCheckinInfoActivity confirmation = nextScreen(seats, confirm.getButton(AlertDialog.BUTTON_POSITIVE),
				ConfirmCheckinInfoActivity.class);
		assertEquals("CA1815", text(confirmation, R.id.flight_num_value));
		assertEquals("2C", text(confirmation, R.id.seat_value));
	}

	@Test
	public void cancelFreesTheSeat() throws Exception {
		// Seat 3C on segment S1 is checked in first, so the segments screen opens with the cancel
		// choice selected.
		checkedIn("S1-3C");
		TicketFlightSegmentsActivity segments = segments(true);
		assertTrue(((RadioButton) segments.findViewById(R.id.cancel_check_in_btn)).isChecked());
		ConfirmCheckinInfoActivity confirmation = nextScreen(segments, segments.findViewById(R.id.next_btn),
				ConfirmCheckinInfoActivity.class);
		assertEquals(View.VISIBLE, confirmation.findViewById(R.id.cancel_checkin_btn_layout).getVisibility());
		nextScreen(confirmation, button(confirmation, R.string.cancel_check_in), CheckinSuccessActivity.class);
		assertTrue(confirmation.isFinishing());
		// The S1 cabin is fetched again after the cancel: only 1A and 2D may be disabled, so 3C is
		// free once more; the seat name is the failure message.
		for (Group column : new CheckinServiceImpl().fetchFlightCabin("S1").getGroups()) {
			for (Seat seat : column.getSeats()) {
				assertEquals(seat.getName(), seat.getName().equals("1A") || seat.getName().equals("2D"), seat.isDisabled());
			}
		}
	}

	@Test
	public void agreementOpensWithTheCitysText() throws Exception {
		ActivityCheakIn form = Robolectric.buildActivity(ActivityCheakIn.class, new Intent()).setup().get();
		CheckinProtocalActivity agreement = nextScreen(form, form.findViewById(R.id.checkin_protocal_label), CheckinProtocalActivity.class);
		WebView page = (WebView) agreement.findViewById(R.id.news_content_webview);
		// The agreement arrives as HTML data, not as a URL.
		assertEquals("<p>厦门机场网上值机须知</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void otherCitiesCheckInOnTheirWebPage() throws Exception {
		String[] names = { "福州", "武夷山", "连城" };
		// Cities 2, 3 and 4 map to names[0], names[1] and names[2] through id - 2.
		for (int id = 2; id <= 4; id++) {
			city(id);
			ActivityCheakIn form = Robolectric.buildActivity(ActivityCheakIn.class, new Intent()).setup().get();
			WebView web = (WebView) form.findViewById(R.id.checkin_web_view);
			assertEquals(View.VISIBLE, web.getVisibility());
			String url = shadowOf(web).getLastLoadedUrl();
			// The loaded address is actually fetched, and the \A delimiter reads the whole body at
			// once, so the page must name that city's web check-in.
			try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
				assertTrue(url, page.useDelimiter("\\A").next().contains(names[id - 2] + "机场网上值机"));
			}
		}
	}

	@Test
	public void myCheckinsListAndDetail() throws Exception {
		// Seat 4D on segment S2 is checked in first so the member's list has exactly one entry.
		checkedIn("S2-4D");
		helper.setLoginMember(new Member());
		MyCheckinActivity mine = Robolectric.buildActivity(MyCheckinActivity.class, new Intent()).setup().get();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.my_checkin_list)).getRefreshableView();
		// This phone's one check-in, between the pull header and the footer.
		waitUntil(() -> list.getCount() == 3);
		assertEquals("CA1815", ((CheckinResult) list.getItemAtPosition(1)).getFlightNum());
		list.performItemClick(null, 1, 1);
		// peek leaves the intent queued for the getNextStartedActivity call below.
		waitUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
		Intent detailIntent = shadowOf(mine).getNextStartedActivity();
		ConfirmCheckinInfoActivity detail = Robolectric.buildActivity(ConfirmCheckinInfoActivity.class, detailIntent).setup().get();
		assertEquals("4D", text(detail, R.id.seat_value));
		// A detail opened from the list shows the boarding image area.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.boarding_img_layout).getVisibility());
	}

	/** Checks the passenger in on the seat, as the form would. */
	private static void checkedIn(String seat) {
		// Opens a session, takes the captcha from the code parameter of the returned address and
		// logs in with it, then checks in on the seat.
		CheckinServiceImpl service = new CheckinServiceImpl();
		String code = Uri.parse(service.openCheckinSession()).getQueryParameter("code");
		service.login(zhangSan(), false, code);
		// A null result fails the setup at once rather than later in the test.
		assertTrue(service.checkin(seat) != null);
	}

	/**
	 * The same name, ID and phone the form tests type, so both paths reach one passenger.
	 */
	private static Passager zhangSan() {
		Passager p = new Passager();
		p.setName("张三");
		p.setIdType(1);
		p.setIdNumber("350200199001010011");
		p.setPhoneNum("13800000001");
		return p;
	}

	/** Zhang San's segments, logged in on the form (for check-in or cancel) and through the safety notice. */
	private static TicketFlightSegmentsActivity segments(boolean cancel) throws Exception {
		ActivityCheakIn form = Robolectric.buildActivity(ActivityCheakIn.class, new Intent()).setup().get();
		View next = form.findViewById(R.id.next_btn);
		waitUntil(next::isEnabled);
		type(form, R.id.name_field, "张三");
		type(form, R.id.certificate_code_field, "350200199001010011");
		type(form, R.id.tel_field, "13800000001");
		type(form, R.id.verification_code_field, captcha());
		// The cancel path skips the safety notice and goes straight to the segments.
		if (cancel) {
			form.findViewById(R.id.cancel_check_in_btn).performClick();
			return nextScreen(form, next, TicketFlightSegmentsActivity.class);
		}
		Activity notice = nextScreen(form, next, SafetyPrptocalActivity.class);
		notice.findViewById(R.id.protocal_checkbox).performClick();
		return nextScreen(notice, button(notice, R.string.next), TicketFlightSegmentsActivity.class);
	}

	/** The captcha's code, from the address of the picture the form shows. */
	private static String captcha() {
		String url = null;
		// Keeps the last url = line logged under the tag, so after a refresh the newest captcha
		// wins; substring(6) drops the url = prefix.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("iport")) {
			if (item.msg.startsWith("url = ")) {
				url = item.msg.substring(6);
			}
		}
		return Uri.parse(url).getQueryParameter("code");
	}

	private static CheckBox segment(TicketFlightSegmentsActivity activity, int index) {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.segment_layout);
		return (CheckBox) list.getChildAt(index).findViewById(R.id.segment_checkbox);
	}

	/** The seat icon whose label reads name. */
	private static View seat(Activity activity, String name) {
		ViewGroup columns = (ViewGroup) activity.findViewById(R.id.seat_layout);
		// Walks each column of seat_layout, skips children that aren't LinearLayouts, and compares
		// each cell's seat_num label with the name; with no match it throws AssertionError.
		for (int i = 0; i < columns.getChildCount(); i++) {
			View column = columns.getChildAt(i);
			for (int j = 0; column instanceof android.widget.LinearLayout && j < ((ViewGroup) column).getChildCount(); j++) {
				View cell = ((ViewGroup) column).getChildAt(j);
				if (name.equals(((TextView) cell.findViewById(R.id.seat_num)).getText().toString())) {
					return cell.findViewById(R.id.seat_icon);
				}
			}
		}
		throw new AssertionError("no seat " + name);
	}

	/** The button showing this text. */
	static View button(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window by shown text; exactly one match is required, so a repeated
		// label fails here.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** Clicks, waits for the next screen the activity starts and builds it from the started intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T nextScreen(Activity from, View click, Class<T> type) throws Exception {
		click.performClick();
		// peek waits without taking the intent; getNextStartedActivity then takes it, and its
		// component must be the expected screen before that screen is built.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
