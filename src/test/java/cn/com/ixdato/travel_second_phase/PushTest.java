/*
 * Robolectric tests that drive the two push paths end to end against the local MQTT and XMPP
 * servers held by the ScreenTestSupport rule. The first stores auto-login details, builds the
 * splash screen, takes the push-action service intent it starts and runs PushService by hand. A
 * separate Paho client then publishes flight statuses to it. The second builds MainActivity, runs
 * the PushMessageService it starts, and chats to the push account through Smack until a
 * notification shows; it then replays that notification's tap intent into a new MainActivity. Both
 * tests read results through the notification helpers below. The RealTabs shadows let the tab
 * screens build their real tabs.
 */
package cn.com.ixdato.travel_second_phase;

import static cn.com.ixdato.travel.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.com.ixdato.travel.ScreenTestSupport;
import cn.com.ixdato.travel.SplashActivity;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel.modules.push.PushMessageService;
import cn.com.ixdato.travel_second_phase.utils.mqtt.MyMqttSet;
import cn.com.ixdato.travel_second_phase.utils.mqtt.PushService;

import com.syledex.push.android.EwAndroidPush;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Push: flight status over MQTT after a log-in, the XMPP push the main screen starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealActivityGroup.class,
		RealTabs.RealTabActivity.class, RealTabs.NoSdkSandbox.class })
public class PushTest {

	// Supplies the local servers (screen.servers.mqtt and screen.servers.xmpp) and the waitFor
	// polling used below.
	@Rule
	public final ScreenTestSupport screen = new ScreenTestSupport();
	// The app's singleton helper, so values set on it before the splash screen is built are the
	// ones that screen reads.
	private final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
	private final Application app = RuntimeEnvironment.getApplication();

	/** The texts of the notifications shown so far. */
	private List<String> notifications() {
		// Collects each notification's ticker text from the shadowed manager, in the order the
		// shadow returns them.
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			// String.valueOf turns a missing ticker into the text "null" instead of failing, so a
			// notification without a ticker just never matches.
			texts.add(String.valueOf(n.tickerText));
		}
		return texts;
	}

	/** The next service started with the given action or class, skipping the others. */
	private Intent startedService(String actionOrClass) {
		// Each call to getNextStartedService removes that intent from the queue, so skipped
		// intents are gone for later lookups; the loop ends with null once the queue is empty.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			// A match is either the intent's action or the class name of its explicit component,
			// so one helper serves the action-started MQTT service and the class-started XMPP
			// service.
			if (actionOrClass.equals(next.getAction())
					|| next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	// Sleeping first gives the client's background threads time to hand work to the main thread;
	// idling the main looper then runs whatever they posted.
	private static void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedInMemberGetsStatusOfFollowedFlightsOnly() throws Exception {
		helper.flagHasUsedThisApp();
		helper.setAutoLogin(true);
		helper.setUsername("zhangsan");
		helper.setPassword("123456");
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent[] start = new Intent[1];
		// The one-element array lets the lambda keep the matching intent, since waitFor only gets
		// back true or false.
		waitFor(() -> (start[0] = startedService(MyMqttSet.PUSH_ACTION)) != null);
		// Checks that the manifest resolves the push action to PushService before the test builds
		// that service itself.
		assertEquals(PushService.class.getName(), app.getPackageManager().resolveService(start[0], 0).serviceInfo.name);
		// Robolectric only records started services, so the test creates the service from the
		// captured intent and sends it one start command (flags 0, start id 1).
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, start[0]).create()
				.startCommand(0, 1);

		// The back end publishes a flight's status as text on the topic named by the flight's id.
		MqttClient backEnd = new MqttClient("tcp://127.0.0.1:" + screen.servers.mqtt.getPort(), "back-end",
				new MemoryPersistence());
		backEnd.connect();
		String delayed = "MF8101 厦门-北京 航班延误";
		// The status is published again on every round because a QoS 1 message that is not
		// retained is lost if the service has not subscribed yet. At most 1500 rounds, each
		// sleeping at least 20 ms, gives the service about 30 s.
		for (int i = 0; i < 1500 && !notifications().contains(delayed); i++) {
			backEnd.publish("101", delayed.getBytes(StandardCharsets.UTF_8), 1, false);
			idle();
		}
		String notFollowed = "MF8575 上海-厦门 航班到达";
		String boarding = "MF8101 厦门-北京 开始登机";
		// Sent only after the first notice has shown, so the subscription is known to be live;
		// topic 102 goes out before the boarding status on 101.
		backEnd.publish("102", notFollowed.getBytes(StandardCharsets.UTF_8), 1, false);
		backEnd.publish("101", boarding.getBytes(StandardCharsets.UTF_8), 1, false);
		waitFor(() -> notifications().contains(boarding));
		assertTrue(notifications().contains(delayed));
		assertTrue(notifications().contains(boarding));
		assertFalse(notifications().contains(notFollowed));
		backEnd.disconnect();
		service.destroy();
	}

	@Test
	public void mainScreenStartsXmppPushAndTappedMessageOpensIt() throws Exception {
		// The system keeps the network state as a sticky broadcast.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent start = startedService(PushMessageService.class.getName());
		Robolectric.buildService(PushMessageService.class, start).create().startCommand(0, 1);
		String account = EwAndroidPush.getInstance().getPushToken() + "@127.0.0.1";

		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", screen.servers.xmpp.getPort());
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection backEnd = new XMPPConnection(config);
		backEnd.connect();
		new AccountManager(backEnd).createAccount("back-end", "back-end");
		backEnd.login("back-end", "back-end");
		Chat chat = backEnd.getChatManager().createChat(account, null);
		// Sent until the push account has registered, logged in and listens.
		String message = "MF8101 厦门-北京 开始登机";
		// Resends the chat message up to 300 times, idling up to five times after each send, and
		// stops as soon as any notification exists. Messages sent before the push account listens
		// are simply not shown.
		for (int i = 0; i < 300 && notifications().isEmpty(); i++) {
			chat.sendMessage(message);
			for (int j = 0; j < 5 && notifications().isEmpty(); j++) {
				idle();
			}
		}
		backEnd.disconnect();
		// contains rather than equality, since several resent copies may each have produced a
		// notification.
		assertTrue(notifications().contains(message));

		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The notification's content intent is read back as the Intent it wraps, which is what a
		// tap would deliver.
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		// Cleared so the dialog read below can only come from the activity built from the tapped
		// intent.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class, tapped).setup();
		assertEquals(message, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
