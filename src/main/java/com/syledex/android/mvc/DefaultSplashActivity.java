package com.syledex.android.mvc;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.AsyncTask;

import com.syledex.android.app.view.AppInitializationComponent;
import com.syledex.core.android.log.LogUtils;

/**
 * Splash screen that runs its initialization components one after another off the UI thread.
 * A component that returns false stops the chain; one that throws gets breakInitChain(e) on the
 * UI thread and may go on with performNextIntialization(). After the last one,
 * initializationCompleted() runs on the UI thread.
 */
public class DefaultSplashActivity extends Activity {

	private final List<AppInitializationComponent> components = new ArrayList<AppInitializationComponent>();

	private int nextComponent;

	public void addInitializationComponent(AppInitializationComponent component) {
		components.add(component);
	}

	/** Runs the chain from its first component. */
	protected void initApplication() {
		nextComponent = 0;
		performNextIntialization();
	}

	/** Runs the next component, or initializationCompleted() when none is left. */
	protected void performNextIntialization() {
		if (nextComponent >= components.size()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initializationCompleted();
				}
			});
			return;
		}
		final AppInitializationComponent component = components.get(nextComponent++);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (component.performInitialization()) {
						performNextIntialization();
					}
				} catch (final Exception e) {
					LogUtils.e(getClass().getName(), "init failed: " + component.getDescription(), e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							component.breakInitChain(e);
						}
					});
				}
			}
		});
	}

	/** Called on the UI thread when every component has run. */
	protected void initializationCompleted() {
	}
}
