package cn.com.ixdato.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.service.ConfigServiceImpl;

import com.syledex.core.android.rpc.DefaultRemoteServiceCall;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	private final PrintStream stdout = System.out;
	/** What the servers print: the SMS codes, which they print rather than send. */
	private final StringBuffer printed = new StringBuffer();

	@Override
	protected void before() throws Throwable {
		System.setOut(new PrintStream(stdout) {
			@Override
			public void println(String line) {
				printed.append(line).append('\n');
				super.println(line);
			}
		});
		servers = ReplacementServers.start();
		DefaultRemoteServiceCall.cookieStore.clear();
		TravelApplicationHelper.getInstance().setLoginMember(null);
	}

	@Override
	protected void after() {
		servers.stop();
		TravelApplicationHelper.getInstance().setLoginMember(null);
		System.setOut(stdout);
	}

	/** The code the servers printed after the given words ("SMS to 139…"), once it is printed. */
	public String printedCode(String words) throws InterruptedException {
		Pattern sent = Pattern.compile(Pattern.quote(words) + ": (\\d+)");
		waitUntil(() -> sent.matcher(printed).find());
		Matcher m = sent.matcher(printed);
		m.find();
		return m.group(1);
	}

	/** The cities fetched and the current one, as the splash screen leaves them. */
	public static void startIn(int cityId) {
		TravelApplicationHelper.getInstance().setCities(new ConfigServiceImpl().getConfig().getCities());
		city(cityId);
	}

	/** Makes another of the cities held the current one. */
	public static void city(int cityId) {
		TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
		helper.setCityId(cityId);
		helper.setCurrentCity(helper.getCities().get(cityId - 1));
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

	/** The body of a page that answers 200. */
	public static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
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
		View button = find(activity.getWindow().getDecorView(),
				v -> v instanceof Button && text.equals(((Button) v).getText().toString()));
		assertTrue("no button shows " + text, button != null);
		button.performClick();
	}

	/** The first view of this type in the tree under view, or null. */
	public static View find(View view, Class<?> type) {
		return find(view, type::isInstance);
	}

	private static View find(View view, Predicate<View> wanted) {
		if (wanted.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts that the list's rows show in the view of that id (header and footer rows have none). */
	public static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** The view shows a picture the server served: a bitmap of its 3:2 shape (no placeholder has it). */
	public static boolean shown(ImageView view) {
		Drawable drawable = view == null ? null : view.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return Math.abs(bitmap.getWidth() * 2 - bitmap.getHeight() * 3) <= 3;
	}
}
