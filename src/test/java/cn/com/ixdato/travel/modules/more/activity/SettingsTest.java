/*
 * Walks from the first-phase main screen through the side menu to its settings, then taps each
 * setting and checks its toast, dialog, selected state or the activity it starts. The menu and
 * share screens are built by hand from the intents Robolectric records. Results go back through
 * receiveResult. The main looper is idled after lifecycle steps so that posted work runs before
 * the next check.
 */
package cn.com.ixdato.travel.modules.more.activity;

import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.common.MainActivity2;
import cn.com.ixdato.travel.common.SlideMenuActivity;
import cn.com.ixdato.travel.common.SlideMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings of the first-phase main screen ("more", the index's bottom-right tile) and the share authorisation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	/**
	 * Shared application state; the push flag is read from here.
	 */
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

	@Test
	public void pushLocationSharingCacheVersionHelpAboutAndShareAuthorisation() throws Exception {
		ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup();
		MainActivity2 main = controller.get();
		// The side menu, opened from the index's middle tile; its last item is "more".
		main.findViewById(R.id.middle_layout).performClick();
		ShadowActivity.IntentForResult menuIntent = shadowOf(main).getNextStartedActivityForResult();
		SlideMenuActivity menu = Robolectric.buildActivity(SlideMenuActivity.class, menuIntent.intent).setup().get();
		// The main screen is paused while the menu is in front and resumed after the menu's
		// result, the order a device would follow. The looper is idled so the callbacks these
		// steps post have run.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) menu.findViewById(R.id.slide_menu_list);
		// Position 7 is checked to be the more item before it is clicked, so a reordered menu
		// fails here and not at a later step.
		assertEquals(main.getString(R.string.more), main.getString(((SlideMenuItem) items.getItemAtPosition(7)).getTextResourceId()));
		items.performItemClick(null, 7, 7);
		assertTrue(menu.isFinishing());
		shadowOf(main).receiveResult(menuIntent.intent, Activity.RESULT_OK, null);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		View push = main.findViewById(R.id.push_btn);

		// Starting from whatever value the helper holds, two clicks flip the push flag and then
		// restore it, leaving the setting as it was found. The button's selected state must follow
		// the flag each time.
		boolean allowed = helper.isAllowPush();
		push.performClick();
		waitFor(() -> helper.isAllowPush() != allowed);
		assertEquals(!allowed, push.isSelected());
		push.performClick();
		waitFor(() -> helper.isAllowPush() == allowed);
		assertEquals(allowed, push.isSelected());

		main.findViewById(R.id.local_setting).performClick();
		// Location sharing opens a dialog titled 位置共享 ("location sharing"), and confirming it
		// shows 设置成功 ("set successfully").
		AlertDialog sharing = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("位置共享", shadowOf(sharing).getTitle().toString());
		assertEquals("设置成功", toastAfter(() -> sharing.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));

		assertEquals(main.getString(R.string.clear_success), toastAfter(() -> main.findViewById(R.id.clear_cache).performClick()));
		// The version check reports that the app is already the newest version.
		assertEquals("当前已经是最新版本", toastAfter(() -> main.findViewById(R.id.version_detect).performClick()));
		assertEquals(HelpActivity.class.getName(), next(main, R.id.help).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), next(main, R.id.about).getComponent().getClassName());

		// The share setting's intent is also what the share screen is built from.
		Intent share = next(main, R.id.share_setting);
		ShareSettingActivity settings = Robolectric.buildActivity(ShareSettingActivity.class, share).setup().get();
		assertEquals(settings.getString(R.string.authorized_failed),
				toastAfter(() -> settings.findViewById(R.id.sina_btn).performClick()));
		// After the failed authorisation, the Sina button stays unselected.
		assertFalse(settings.findViewById(R.id.sina_btn).isSelected());
	}

	private static Intent next(Activity activity, int id) {
		// Clicks the view and returns the intent it started, or null if it started none.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String toastAfter(Runnable click) throws Exception {
		// Resets recorded toasts so the wait below can only be met by a toast the click produced.
		ShadowToast.reset();
		click.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
