/*
 * Checks that UMUtils, once bound to an activity through init, shares text through the system
 * chooser: the started intent is ACTION_CHOOSER, and it wraps an ACTION_SEND whose EXTRA_TEXT is
 * the exact text passed.
 */
package cn.com.ixdato.travel.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UMUtilsTest {

	@Test
	public void openShareOpensAChooserWithTheText() {
		// setup() drives the activity to resumed, so the activities it starts are recorded by its
		// shadow.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The chooser is looked for on this activity's shadow, so it must be started from the
		// activity given to init.
		UMUtils.init(activity);
		UMUtils.getInstance().openShare("航班 MF8101 已起飞");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real share intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("航班 MF8101 已起飞", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
