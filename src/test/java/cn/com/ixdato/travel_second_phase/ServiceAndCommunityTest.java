/*
 * Robolectric tests that drive the service tab, the My tab, lost and found, questionnaires and the
 * lucky draw against the stub API server in the ScreenTestSupport rule. Each test builds a screen
 * with Robolectric, acts through clicks, typed text and date dialogs, waits with waitUntil for the
 * loads that finish off the main thread, and checks toasts, dialogs, list rows and the intents of
 * started activities. Where a flow spans screens, the intent one screen starts is used to build
 * the next one, so extras pass along as the app sets them. setUp and tearDown clear the weather
 * kept in the singleton helper so it does not carry between tests. The shared helpers at the end
 * log in, answer questions, pick dates and read result lists.
 */
package cn.com.ixdato.travel_second_phase;

import static cn.com.ixdato.travel.ScreenTestSupport.get;
import static cn.com.ixdato.travel.ScreenTestSupport.startIn;
import static cn.com.ixdato.travel.ScreenTestSupport.started;
import static cn.com.ixdato.travel.ScreenTestSupport.text;
import static cn.com.ixdato.travel.ScreenTestSupport.toastAfter;
import static cn.com.ixdato.travel.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.common.WebViewContentActivity;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.modules.more.activity.MyCheckinActivity;
import cn.com.ixdato.travel.modules.more.activity.MyFollowFlightListActivity;
import cn.com.ixdato.travel.modules.more.activity.MyReservationListActivity;
import cn.com.ixdato.travel.modules.more.activity.UserInfoActivity;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel_second_phase.lost_found.LostFoundFA;
import cn.com.ixdato.travel_second_phase.lost_found.LostListActivity;
import cn.com.ixdato.travel_second_phase.lost_found.LostNoticActivity;
import cn.com.ixdato.travel_second_phase.lost_found.RigistLostActivity;
import cn.com.ixdato.travel_second_phase.lost_found.RigistLostListActivity;
import cn.com.ixdato.travel_second_phase.merchant_discount.MyDistcountListActivity;
import cn.com.ixdato.travel_second_phase.questionnaires.LuckDrawActivity;
import cn.com.ixdato.travel_second_phase.questionnaires.MyLuckDrawActivity;
import cn.com.ixdato.travel_second_phase.questionnaires.QuestionActivity;
import cn.com.ixdato.travel_second_phase.questionnaires.QuestionnairesMainActivity;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.view.LuckyPanView;

import com.calveno.readilyphoto.ImagePagerActivity;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ApiServer;

/** The service tab's guide search and lost and found, the My tab, questionnaires and the lucky draw. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndCommunityTest {

	/**
	 * Supplies the stub servers, including screen.servers.api, whose routes the questionnaire test
	 * replaces.
	 */
	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * A process-wide singleton, so anything a test stores on it (weather, login) stays for the
	 * next test unless cleared.
	 */
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Before
	public void setUp() throws Exception {
		helper.setCurrentWeather(null);
		startIn(1);
		// The home page starts the image loader before any of these screens opens.
		ImageLoadUtil.init_imageLoader(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		helper.setCurrentWeather(null);
	}

	/**
	 * The search reads the text box when the tv_custome view is clicked. The tile area hides at
	 * once, but results arrive later, hence the wait for exactly two rows.
	 */
	@Test
	public void guideSearchByTitleThenEmptySearchRestoresTiles() throws Exception {
		ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		EditText search = (EditText) service.findViewById(R.id.actv_search);
		ListView results = (ListView) service.findViewById(R.id.ll_serch);
		search.setText("行李");
		service.findViewById(R.id.tv_custome).performClick();
		assertEquals(View.GONE, service.findViewById(R.id.ll_main).getVisibility());
		waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, results.getVisibility());
		// Items are plain title strings, so the first row's title can be compared directly and is
		// passed on as the page title.
		assertEquals("行李托运须知", results.getAdapter().getItem(0));
		results.performItemClick(null, 0, 0);
		Intent page = started(service, WebViewContentActivity.class);
		assertEquals("行李托运须知", page.getStringExtra("title"));
		// Fetches the started page's URL from the stub server to prove the link is live, not just
		// well formed.
		assertTrue(get(page.getStringExtra("url")).contains("<title>行李托运须知</title>"));

		// Searching with an empty box is the way back: the tiles show again and the result list
		// hides.
		search.setText("");
		service.findViewById(R.id.tv_custome).performClick();
		assertEquals(View.VISIBLE, service.findViewById(R.id.ll_main).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void guideTilesOpenTheirPagesOnTheServer() throws Exception {
		ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		service.findViewById(R.id.ll_problem).performClick();
		assertTrue(get(started(service, WebViewContentActivity.class).getStringExtra("url")).contains("<title>厦门机场常见问题</title>"));
		service.findViewById(R.id.ll_bianfang).performClick();
		assertTrue(get(started(service, WebViewContentActivity.class).getStringExtra("url")).contains("<title>边防检查</title>"));
	}

	@Test
	public void myTabOpensMemberScreensAndChecksForUpdates() throws Exception {
		// A member is stored through the real login call first, before the My tab is built.
		logIn();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		int[] items = { R.id.my_dingdang, R.id.my_discount, R.id.my_flight, R.id.my_cheaking, R.id.my_information, R.id.my_wenjuan };
		Class<?>[] screens = { MyReservationListActivity.class, MyDistcountListActivity.class, MyFollowFlightListActivity.class,
				MyCheckinActivity.class, UserInfoActivity.class, QuestionnairesMainActivity.class };
		// items and screens are parallel arrays: clicking items[i] must start screens[i].
		for (int i = 0; i < items.length; i++) {
			my.findViewById(items[i]).performClick();
			started(my, screens[i]);
		}
		my.findViewById(R.id.iv_head).performClick();
		// Tapping the avatar starts nothing, so the started-activity queue is empty (null).
		assertNull(shadowOf(my).getNextStartedActivity());

		// No online version yet: up to date. A newer one is offered.
		my.findViewById(R.id.my_update).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// Writing version "2" into the online-config preferences makes the next check see a newer
		// version, which opens the update dialog instead of the toast.
		my.getSharedPreferences(OnlineConfigAgent.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("version", "2").commit();
		my.findViewById(R.id.my_update).performClick();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(my.getString(R.string.UMUpdateTitle), shadowOf(update).getTitle().toString());
	}

	@Test
	public void lostAndFoundSearchByDateTypeAndPlace() throws Exception {
		ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		service.findViewById(R.id.ll_lost).performClick();
		LostFoundFA form = Robolectric.buildActivity(LostFoundFA.class, started(service, LostFoundFA.class)).setup().get();
		// Months count from 0, so 11 is December; the start label shows "2026-12-2" with no zero
		// padding.
		pickDate(form, R.id.rl_star, 2026, 11, 2);
		pickDate(form, R.id.rl_end, 2026, 11, 31);
		assertEquals("2026-12-2", ((TextView) form.findViewById(R.id.tv_star)).getText().toString());
		// With the default type and place the two dates alone match two items, joined by names()
		// with '|'.
		assertEquals("身份证|充电宝", search(form));

		((Spinner) form.findViewById(R.id.sp_class)).setSelection(2);
		assertEquals("身份证", search(form));
		((Spinner) form.findViewById(R.id.sp_class)).setSelection(6);
		((Spinner) form.findViewById(R.id.sp_place)).setSelection(1);
		// Type position 6, place position 1 and a start moved to 1 December leave only the power
		// bank.
		pickDate(form, R.id.rl_star, 2026, 11, 1);
		ListView list = list(form);
		assertEquals("充电宝", names(list));

		// A row opens the item's picture, which the lost-item host serves.
		list.performItemClick(null, 1, 0);
		String picture = started(form, ImagePagerActivity.class).getStringExtra("img");
		assertTrue(picture.endsWith("/web_img/power.jpg"));
		// The picture URL is fetched for real; the host answers 200 with an image/png type even
		// though the path ends in .jpg.
		HttpURLConnection connection = (HttpURLConnection) new URL(picture).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertEquals("image/png", connection.getContentType());
	}

	@Test
	public void registerLostItemThenMyRegistrations() throws Exception {
		RigistLostActivity register = Robolectric.buildActivity(RigistLostActivity.class).setup().get();
		// An empty form is refused with the fill-in-everything toast.
		assertEquals("请将信息填写完整", toastAfter(register.findViewById(R.id.btn_regist)));
		// fields and values are parallel arrays filled in order.
		int[] fields = { R.id.lost_name, R.id.lost_color, R.id.lost_address, R.id.lost_stuff, R.id.lost_user, R.id.lost_include };
		String[] values = { "蓝色背包", "蓝色", "T3候机楼", "其他物品", "13900000009", "内有笔记本电脑" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) register.findViewById(fields[i])).setText(values[i]);
		}
		// All text fields filled but no date picked is still refused, so the date is required too.
		assertEquals("请将信息填写完整", toastAfter(register.findViewById(R.id.btn_regist)));
		pickDate(register, R.id.ll_date, 2026, 11, 15);
		// A complete registration shows the success toast and closes the form.
		assertEquals("登记成功", toastAfter(register.findViewById(R.id.btn_regist)));
		assertTrue(register.isFinishing());

		RigistLostListActivity mine = Robolectric.buildActivity(RigistLostListActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.lv_lost_list);
		waitUntil(() -> list.getAdapter() != null && "蓝色背包".equals(names(list)));
		// Row index getHeaderViewsCount() is the first item after any header rows.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("其他物品", text(row, R.id.tv_class));
		assertEquals("T3候机楼", text(row, R.id.tv_place));
		// The picked 15 December comes back formatted as "2026-12-15".
		assertEquals("2026-12-15", text(row, R.id.tv_time));
	}

	@Test
	public void alertKeywordsAddedListedAndDeleted() throws Exception {
		LostNoticActivity notice = Robolectric.buildActivity(LostNoticActivity.class).setup().get();
		// The first load ends with the nothing-found toast, so waiting for it ensures the empty
		// list has loaded before a keyword is added.
		waitUntil(() -> "未查询到相应物品".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) notice.findViewById(R.id.et_key)).setText("钱包");
		assertEquals("添加成功", toastAfter(notice.findViewById(R.id.btn_add)));
		((EditText) notice.findViewById(R.id.et_key)).setText("");
		// An empty keyword is refused with a toast instead of being sent.
		assertEquals("请输入关键字", toastAfter(notice.findViewById(R.id.btn_add)));

		// A second screen reloads the keywords from the server, proving the add was stored there.
		LostNoticActivity again = Robolectric.buildActivity(LostNoticActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.lv_lost_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tv_name).endsWith("  钱包"));
		// The long-click listener is called directly with a null view and position 0, which opens
		// the delete confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定删除这条关键词", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void questionnaireAnsweredPageByPage() throws Exception {
		// the answers as the server gets them
		List<String> saved = new CopyOnWriteArrayList<String>();
		// Replaces the save route: each answer is recorded as "indexNo name" and answered with a
		// success model.
		screen.servers.api.route("/h5/main/saveAnswer.shtml", r -> {
			saved.add(r.param("entity.indexNo") + " " + r.param("entity.name"));
			return ApiServer.model(true, "提交成功", null);
		});
		QuestionnairesMainActivity papers = Robolectric.buildActivity(QuestionnairesMainActivity.class).setup().get();
		ListView list = listIn(papers);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		Intent intent = started(papers, QuestionActivity.class);
		assertEquals("1", intent.getStringExtra("paperId"));
		// The first paper carries paper id "1" and a question count of 3 in its extras.
		assertEquals(3, intent.getIntExtra("number", 0));

		QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
		TextView title = (TextView) question.findViewById(R.id.tv_title);
		TextView down = (TextView) question.findViewById(R.id.btn_down);
		waitUntil(() -> "1、您对值机服务是否满意？".equals(title.getText().toString()));
		// On the first question the back button is hidden; from the second on it shows.
		assertEquals(View.GONE, question.findViewById(R.id.btn_up).getVisibility());
		answer(question, "满意");
		waitUntil(() -> "2、您对安检效率是否满意？".equals(title.getText().toString()));
		assertEquals(View.VISIBLE, question.findViewById(R.id.btn_up).getVisibility());
		// Going back and answering question 1 again sends a second save for it, which is why "1
		// 满意" appears twice in the final list.
		question.findViewById(R.id.btn_up).performClick();
		waitUntil(() -> title.getText().toString().startsWith("1、"));
		answer(question, "满意");
		waitUntil(() -> title.getText().toString().startsWith("2、"));
		answer(question, "一般");
		waitUntil(() -> "3、您对候机环境是否满意？".equals(title.getText().toString()));
		// On the last question the next button reads "完成"; answering it saves and closes the
		// screen.
		assertEquals("完成", down.getText().toString());
		answer(question, "很好");
		waitUntil(question::isFinishing);
		// The saves follow the clicks in order: 1, 1 again after going back, 2, 3.
		assertEquals("[1 满意, 1 满意, 2 一般, 3 很好]", saved.toString());
	}

	@Test
	public void luckyDrawOncePerPaperThenMyPrizes() throws Exception {
		QuestionnairesMainActivity papers = Robolectric.buildActivity(QuestionnairesMainActivity.class).setup().get();
		ListView list = listIn(papers);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		// The draw link is the row's second child; on row 1 it opens the draw for paper "2".
		TextView draw = (TextView) ((ViewGroup) row).getChildAt(1);
		assertEquals("抽奖", draw.getText().toString());
		draw.performClick();
		Intent intent = started(papers, LuckDrawActivity.class);
		assertEquals("2", intent.getStringExtra("paper_id"));

		LuckDrawActivity luck = Robolectric.buildActivity(LuckDrawActivity.class, intent).setup().get();
		LuckyPanView wheel = (LuckyPanView) luck.findViewById(R.id.id_luckypan);
		ImageView start = (ImageView) luck.findViewById(R.id.id_start_btn);
		// The prizes load first (the loading dialog closes); then a tap draws one and sets the wheel turning.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The first tap starts the wheel and swaps the button image to the stop drawable.
		start.performClick();
		waitUntil(wheel::isStart);
		assertTrue(wheel.isStart());
		assertEquals(R.drawable.stop, shadowOf(start.getDrawable()).getCreatedFromResId());
		start.performClick();
		// The second tap asks the wheel to stop; four seconds of main-looper time let it come to
		// rest and show the prize toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(wheel.isStart());
		String won = ShadowToast.getTextOfLatestToast();
		assertTrue(won, won.startsWith("恭喜您抽中了"));

		// One draw per paper.
		LuckDrawActivity second = Robolectric.buildActivity(LuckDrawActivity.class, intent).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Opening the same paper's draw again is refused, so each paper allows one draw.
		assertEquals("您已参加过本问卷的抽奖", toastAfter(second.findViewById(R.id.id_start_btn)));

		MyLuckDrawActivity prizes = Robolectric.buildActivity(MyLuckDrawActivity.class).setup().get();
		ListView mine = (ListView) prizes.findViewById(R.id.lv_discount);
		waitUntil(() -> mine.getAdapter().getCount() == 1);
		// The prize list row shows the name label followed by the prize name, which is the toast
		// text after its fixed prefix.
		assertEquals("名    称：" + won.substring("恭喜您抽中了".length()), text(mine.getAdapter().getView(0, null, mine), R.id.tv_name));
	}

	// ---- helpers ----

	private void logIn() {
		Member member = new Member();
		member.setUsername("zhangsan");
		member.setPassword("123456");
		// Uses the real member service against the stub API, so the stored member is what the
		// server returns for these credentials.
		helper.setLoginMember(new MemberServiceImpl().login(member, RuntimeEnvironment.getApplication()));
		helper.setUsername("zhangsan");
	}

	private static void answer(QuestionActivity question, String text) {
		((EditText) question.findViewById(R.id.et_content)).setText(text);
		// Types the answer, then presses next (or finish on the last question), which saves it.
		question.findViewById(R.id.btn_down).performClick();
	}

	/** Opens a date picker by its row, sets the date (month from 0) and confirms. */
	private static void pickDate(Activity activity, int row, int year, int month, int day) {
		activity.findViewById(row).performClick();
		// The click on the row is expected to have opened a date dialog, so the latest dialog is
		// cast to DatePickerDialog.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm posts, so the chosen date shows before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Searches with the form as it is and gives the names found. */
	private String search(LostFoundFA form) throws Exception {
		return names(list(form));
	}

	private static ListView list(LostFoundFA form) throws Exception {
		// The search opens a result screen; it is built from the intent the form started, so the
		// filters travel as the app set them.
		form.findViewById(R.id.btn_search).performClick();
		LostListActivity found = Robolectric.buildActivity(LostListActivity.class, shadowOf(form).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) found.findViewById(R.id.lv_lost_list);
		// Waits until the adapter holds more than two rows.
		waitUntil(() -> list.getAdapter().getCount() > 2);
		// Takes one more entry off the form's started-activity queue, so later reads of that queue
		// begin after this search.
		shadowOf(form).getNextStartedActivity();
		return list;
	}

	/** The item names of a result list (after its header, before its footer). */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Runs from the first row after the headers to the last row before the footers.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			String name = text(adapter.getView(i, null, list), R.id.tv_name);
			// Keeps the text after the first double space and joins names with '|'. For a name
			// with no double space, indexOf gives -1, so only the first character is dropped.
			names.append(names.length() > 0 ? "|" : "").append(name.substring(name.indexOf("  ") + 2));
		}
		return names.toString();
	}

	private static ListView listIn(Activity activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		// Takes the second child of the layout's root view group inside the content frame and
		// casts it to a ListView.
		return (ListView) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
	}
}
