/*
 * Checks the parking fee screen: a plate number is entered, the bill query is sent to the stub
 * servers of the ScreenTestSupport rule, and the screen shows the time parked and the amount due
 * with a pay button. Pressing pay only shows the server's "未支付" toast and starts no screen.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixdato.travel.ScreenTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpenseParkActivityTest {

	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();

	@Test
	public void billOfPlateThenPaymentStaysUnpaid() throws Exception {
		ExpenseParkActivity activity = Robolectric.buildActivity(ExpenseParkActivity.class).setup().get();
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		// The screen's views are found by their order in its layout: child 1 is the plate field, 2
		// the query button, 3 the bill text and 4 the pay button.
		root = (ViewGroup) root.getChildAt(0);
		((EditText) root.getChildAt(1)).setText("闽d12345");
		root.getChildAt(2).performClick();
		TextView bill = (TextView) root.getChildAt(3);
		final Button pay = (Button) root.getChildAt(4);
		// The pay button appears only once the bill has come back, so it marks that the query is
		// done.
		waitFor(() -> pay.getVisibility() == View.VISIBLE);
		// 135 minutes in: 15 free minutes, then 3 hours begun at 5 yuan.
		assertTrue(bill.getText().toString(), bill.getText().toString().contains("2小时15分钟\n待支付：15.0元"));

		pay.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
