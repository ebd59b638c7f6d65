/*
 * Builds a splash activity with three initialization components, the middle one throwing, and
 * checks both the order of the chain and the thread of each step. Every step records its name,
 * with @ui added when it runs on the main looper, so the expected list shows the components
 * running off the UI thread while the failure hook and the completion run on it.
 */
package com.syledex.android.mvc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.syledex.android.app.view.AppInitializationComponent;

@RunWith(RobolectricTestRunner.class)
public class DefaultSplashActivityTest {

	/** Three components; the second one throws and its breakInitChain goes on. */
	public static class ChainSplash extends DefaultSplashActivity {
		final List<String> steps = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * A component named name that either records itself and returns true or throws an
		 * IllegalStateException carrying name as its message.
		 */
		private AppInitializationComponent step(final String name, final boolean fail) {
			return new AppInitializationComponent() {
				@Override
				public boolean performInitialization() {
					if (fail) {
						throw new IllegalStateException(name);
					}
					steps.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "@ui" : ""));
					return true;
				}

				@Override
				public String getDescription() {
					return name;
				}

				@Override
				public void breakInitChain(Exception e) {
					steps.add("break:" + e.getMessage() + (Looper.myLooper() == Looper.getMainLooper() ? "@ui" : ""));
					// This hook asks for the next component itself; the expected order has map and
					// completed after the break.
					performNextIntialization();
				}
			};
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Components are added in the order they are expected to run, before initApplication
			// starts the chain.
			addInitializationComponent(step("screen", false));
			addInitializationComponent(step("city", true));
			addInitializationComponent(step("map", false));
			initApplication();
		}

		@Override
		protected void initializationCompleted() {
			steps.add("completed" + (Looper.myLooper() == Looper.getMainLooper() ? "@ui" : ""));
		}
	}

	@Test
	public void runsComponentsInOrderThenCompletes() throws Exception {
		ChainSplash splash = Robolectric.buildActivity(ChainSplash.class).setup().get();
		// Waits up to about 5 s for all four entries, using the helper of
		// KaKaDroidFragmentActivityTest.
		KaKaDroidFragmentActivityTest.waitFor(splash.steps, 4);
		assertEquals("[screen, break:city@ui, map, completed@ui]", splash.steps.toString());
	}
}
