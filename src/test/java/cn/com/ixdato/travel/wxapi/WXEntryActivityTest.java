/*
 * Checks that WXEntryActivity is exported, so another app can start it. For each result code in
 * the _wxapi_baseresp_errcode extra, it checks that the activity shows the matching toast and
 * finishes straight away.
 */
package cn.com.ixdato.travel.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/** WeChat starts the screen from outside with the share result; each code shows its text, then it closes. */
	@Test
	public void eachShareResultShowsItsToastAndCloses() throws Exception {
		ComponentName entry = new ComponentName("cn.com.ixdato.travel", WXEntryActivity.class.getName());
		// This reads the manifest entry. exported must be true, or the screen could not be
		// launched from outside the app.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(entry, 0).exported);
		// codes and texts are parallel arrays: index i pairs a code with the toast it must give,
		// e.g. index 1 pairs -2 with 取消分享.
		int[] codes = { 0, -2, -4, -3 };
		String[] texts = { "分享成功", "取消分享", "用户拒绝授权", "未知错误" };
		for (int i = 0; i < codes.length; i++) {
			Intent intent = new Intent().setComponent(entry).putExtra("_wxapi_baseresp_errcode", codes[i]);
			// A fresh activity is built for each code, since each one finishes after its toast,
			// and setup() runs create through resume.
			WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}
}
