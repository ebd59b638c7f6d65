/*
 * Checks how executeTask runs an AsyncWorker: execute off the UI thread, callback on it, and each
 * kind of failure routed to its own overridable hook, which HookActivity records by name. The
 * failures run one at a time, each waiting for the hook list to grow, so the recorded order
 * follows the order of the array. Last, with no active network, an UnknownHostException must reach
 * the network-unavailable hook.
 */
package com.syledex.android.mvc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.syledex.core.android.rpc.RemoteServerException;
import com.syledex.core.android.rpc.RpcException;

@RunWith(RobolectricTestRunner.class)
public class KaKaDroidFragmentActivityTest {

	/** A screen that records which hook each failure reached. */
	public static class HookActivity extends KaKaDroidFragmentActivity {
		final List<String> hooks = new ArrayList<String>();

		@Override
		protected void showRequestTimeoutTip() {
			hooks.add("timeout");
		}

		@Override
		protected void handleRpcException(RpcException e) {
			hooks.add("rpc:" + e.getMessage());
		}

		@Override
		protected void handleRemoteServerException(RemoteServerException e) {
			hooks.add("server");
		}

		@Override
		protected void showNetworkUnavailableTip() {
			hooks.add("offline");
		}

		@Override
		protected void handleUnknownException(Exception e) {
			hooks.add("unknown");
		}
	}

	/**
	 * Also used by DefaultSplashActivityTest. Polls up to about 5 s (500 × 10 ms), idling the main
	 * looper each round, and returns without failing if the size is not reached; the caller's
	 * assert then fails.
	 */
	static void waitFor(List<?> list, int size) throws InterruptedException {
		for (int i = 0; i < 500 && list.size() < size; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resultReachesCallbackOnUiThreadAndFailuresTheirHooks() throws Exception {
		final HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
		final List<String> results = new ArrayList<String>();
		activity.executeTask(new AsyncWorker<Boolean>() {
			@Override
			public Boolean execute() {
				// true only if execute ran off the main looper; the callback adds whether it ran
				// on it, so [true/true] proves both.
				return Looper.myLooper() != Looper.getMainLooper();
			}

			@Override
			public void callback(Boolean offUiThread) {
				results.add(offUiThread + "/" + (Looper.myLooper() == Looper.getMainLooper()));
			}
		});
		waitFor(results, 1);
		assertEquals("[true/true]", results.toString());

		// Expected routes: SocketTimeoutException to the timeout tip, RpcException to the rpc hook
		// with its message, RemoteServerException to the server hook and IllegalStateException to
		// the unknown hook.
		Exception[] failures = { new SocketTimeoutException(), new RpcException("LogonTimeoutException", "x"),
				new RemoteServerException("500"), new IllegalStateException() };
		for (final Exception failure : failures) {
			activity.executeTask(new AsyncWorker<Object>() {
				@Override
				public Object execute() throws Exception {
					throw failure;
				}

				@Override
				public void callback(Object result) {
				}
			}, false);
			// Waits for exactly one more hook before the next failure, which keeps the order
			// fixed.
			waitFor(activity.hooks, activity.hooks.size() + 1);
		}
		assertEquals("[timeout, rpc:LogonTimeoutException, server, unknown]", activity.hooks.toString());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the failure that follows must go
		// to the offline hook, the fifth entry.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.executeTask(new AsyncWorker<Object>() {
			@Override
			public Object execute() throws Exception {
				throw new java.net.UnknownHostException("api");
			}

			@Override
			public void callback(Object result) {
			}
		}, false);
		waitFor(activity.hooks, 5);
		assertEquals("offline", activity.hooks.get(4));
	}
}
