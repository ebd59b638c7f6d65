/*
 * Starts the splash against the replacement servers with SplashActivityTest.launch, then follows
 * each started intent by hand: the guide is jumped to its last page and its start button clicked,
 * and the main screen is built from the intent that click starts. Between steps the main looper is
 * idled, with sleeps so background requests can answer, and show prints the visible texts of each
 * screen. The servers are stopped in finally, whatever fails.
 */
package cn.com.ixdato.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.widgets.PagerGallery;
import cn.com.ixdato.travel_second_phase.MainActivity;
import cn.com.ixdato.travel_second_phase.RealTabs;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.ReplacementServers;

/**
 * The start: runs the app under Robolectric as the launcher starts it, on the replacement servers,
 * from the splash over the guide pages to the main screen; prints what each screen shows and
 * writes the main screen to target/main-screen.png.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServers servers = ReplacementServers.start();
		System.out.println("Replacement API server: " + cn.com.ixdato.travel.service.Urls.API_HOST);
		try {
			SplashActivity splash = SplashActivityTest.launch();
			show(splash);
			Intent next = shadowOf(splash).getNextStartedActivity();
			StartPagesActivity guide = Robolectric.buildActivity(StartPagesActivity.class, next).setup().get();
			PagerGallery gallery = (PagerGallery) guide.findViewById(R.id.start_page_gallery);
			// Jumping straight to the last guide page, where the start button is shown, avoids
			// flinging through the pages.
			gallery.setSelection(2);
			shadowOf(Looper.getMainLooper()).idle();
			show(guide);
			gallery.getSelectedView().findViewById(R.id.start_app_btn).performClick();
			next = shadowOf(guide).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// Thirty rounds of a 50 ms sleep and 100 ms of looper time give about 1.5 s for
			// requests to answer and 3 s of looper time for timed posts on the main screen to run.
			for (int i = 0; i < 30; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			show(main);
			View decor = main.getWindow().getDecorView();
			// The decor view has a size once setup has laid it out, and drawing real pixels needs
			// the class's NATIVE graphics mode.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The path is relative to the working directory, and FileOutputStream fails if the
			// target directory does not exist there.
			try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Main screen written to target/main-screen.png");
			// Tabs 1 to 3 are selected in turn, and each tab's activity is printed after a second
			// of sleeps and idles.
			for (int tab = 1; tab < 4; tab++) {
				main.getTabHost().setCurrentTab(tab);
				for (int i = 0; i < 20; i++) {
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idle();
				}
				show(main.getCurrentActivity());
			}
		} finally {
			servers.stop();
		}
	}

	private static void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not visible is skipped together with all its children, so only what is on
		// screen is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; a view reading OK adds " [OK]", so a screen prints as "==
		// Name: [OK] [Cancel]".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
