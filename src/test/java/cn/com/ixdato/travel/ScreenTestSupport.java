package cn.com.ixdato.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syledex.core.android.rpc.DefaultRemoteServiceCall;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowToast;

import stubs.ReplacementServers;

/**
 * What the screen tests share. As a rule: the replacement servers around each test, started with no
 * member logged in and no session cookie, stopped after the test's own clean-up. And the wait for what
 * loopj hands to the main looper, and reading, filling and clicking a screen's views.
 */
public class ScreenTestSupport extends ExternalResource {

	/** The longest wait: a slow machine is given time, and a wait ends as soon as its condition holds. */
	private static final long WAIT_NANOS = TimeUnit.SECONDS.toNanos(30);

	public ReplacementServers servers;

	@Override
	protected void before() throws Throwable {
		servers = ReplacementServers.start();
		DefaultRemoteServiceCall.cookieStore.clear();
		TravelApplicationHelper.getInstance().setLoginMember(null);
	}

	@Override
	protected void after() {
		servers.stop();
		TravelApplicationHelper.getInstance().setLoginMember(null);
	}

	/** Idles the main looper until the condition holds or the longest wait is over; whether it holds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long start = System.nanoTime();
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() - start > WAIT_NANOS) {
				return false;
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/** Waits for the condition and fails the test if it never holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		assertTrue(waitFor(condition));
	}

	/** Clicks and gives the toast shown for it. */
	public static String toastAfter(View button) throws InterruptedException {
		ShadowToast.reset();
		button.performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity started, which must be of the given class. */
	public static Intent started(Activity activity, Class<?> type) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button showing this text. */
	public static void click(Activity activity, String text) {
		View button = find(activity.getWindow().getDecorView(), text);
		assertTrue("no button shows " + text, button != null);
		button.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
