/*
 * Keeps one process-wide XMPP client that logs in with a device token and hands the body of each
 * incoming chat message to registered listeners. init builds the singleton: it resolves the app
 * key, hashes it with the device UUID into the token, reads host and port from manifest meta-data
 * and builds a Smack connection without opening it. connect then opens the socket, schedules timed
 * retries on failure, and logs in on a new thread, creating the account first when the server
 * rejects the token. Message bodies arrive on Smack's threads and are posted through a Handler, so
 * listeners run on the thread whose Looper created it.
 */
package com.syledex.push.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.syledex.core.android.lang.SystemException;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.AndroidUtils;
import com.syledex.core.android.utils.DigitalUtils;
import com.syledex.core.android.utils.StringUtils;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EwAndroidPush {

	private static final String TAG = EwAndroidPush.class.getSimpleName();
	/**
	 * Delay in milliseconds before a scheduled reconnect attempt.
	 */
	private static final int RECOUNNT_INTERVAL = 5000;
	/**
	 * Cap on failed connects that schedule a retry; reconnectCount is reset to zero only by a
	 * successful connect.
	 */
	private static final int MAX_RECONNECT_COUNT = 10;
	private static EwAndroidPush instance;

	private String pushToken;
	private String pushHost;
	private int pushPort = 5222;
	private Connection conn;
	private ConnectionConfiguration connConfig;
	private boolean isLogon;
	private int reconnectCount;
	/**
	 * volatile because it is set in connect's failure path and cleared on the Timer thread; while
	 * it is true, further failures schedule no extra retry.
	 */
	private volatile boolean reconnectPending;

	private List<OnMessageReceivedListener> listeners = new ArrayList<OnMessageReceivedListener>();
	/**
	 * Runs on the handler's thread; msg.obj holds the chat message body put there by
	 * PushMessageListner.
	 */
	private Handler.Callback messageHandlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			for (OnMessageReceivedListener listener : listeners) {
				listener.onMessageReceived((String) msg.obj);
			}
			return true;
		}
	};
	private Handler handler = new Handler(messageHandlerCallback);

	public interface OnMessageReceivedListener {
		void onMessageReceived(String message);
	}

	private EwAndroidPush() {

	}

	/**
	 * Throws until init has succeeded; a failed init sets instance back to null.
	 */
	public static EwAndroidPush getInstance() {
		if (instance == null) {
			throw new SystemException("Please init first.");
		}

		return instance;
	}

	public static EwAndroidPush init(Context ctx) {
		return EwAndroidPush.init(ctx, null);
	}

	/**
	 * Later calls return the existing instance unchanged, even with a different appKey. The token
	 * is the md5 of "uuid|appKey", so the same device and key always give the same token, which is
	 * also the XMPP user name and password. Any exception, including the missing-key
	 * SystemException, is logged and turns into a null return.
	 */
	public static EwAndroidPush init(Context ctx, String appKey) {
		if (instance != null)
			return instance;

		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (!StringUtils.isEmpty(appKey)) {
				// Given app key is proior to meta-data app key.
			} else {
				appKey = ai.metaData.getString("EWPUSH_APPKEY");
			}
			if (StringUtils.isEmpty(appKey))
				throw new SystemException("Please set meta-data 'EWPUSH_APPKEY' in Manifest.");

			instance = new EwAndroidPush();
			String token = DigitalUtils.md5(AndroidUtils.getUUID(ctx) + "|" + appKey);
			instance.pushToken = token;

			String host = ai.metaData == null ? null : ai.metaData.getString("EWPUSH_PUSH_HOST");
			if (StringUtils.isEmpty(host))
				host = Constants.PUSH_HOST;
			instance.pushHost = host;
			// Defaults to Constants.PUSH_PORT (5222) when the meta-data is absent.
			instance.pushPort = ai.metaData == null ? Constants.PUSH_PORT : ai.metaData.getInt("EWPUSH_PUSH_PORT", Constants.PUSH_PORT);
			instance.createConnection();

			LogUtils.d(TAG, token);
			return instance;
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString(), e);
			instance = null;
			return null;
		}
	}

	public String getPushToken() {
		return pushToken;
	}

	/**
	 * synchronized so a connectivity broadcast and the retry Timer cannot connect at the same
	 * time. The test reads reconnectCount before incrementing it, so failures at counts 0 through
	 * 9 each schedule a retry, and the eleventh failure in a row stops retrying until something
	 * calls connect again.
	 */
	public synchronized void connect() {
		if (conn.isConnected()) {
			LogUtils.d(TAG, "XMPP server has alread connected.");
			return;
		} else {
			try {
				conn.connect();
				reconnectCount = 0;
			} catch (Exception e) {
				LogUtils.e(TAG, e.toString(), e);
				if (!reconnectPending && reconnectCount++ < MAX_RECONNECT_COUNT)
					reconnectXMPPServer();
				return;
			}
		}

		// Login only follows a fresh connect, because an existing connection returned above; it
		// runs on its own thread since it waits for server replies.
		if (!isLogon) {
			new Thread() {
				public void run() {
					loginInThread();
				};
			}.start();
		}
	}

	/**
	 * Each retry gets a new Timer; the flag set here stops connect from stacking more timers until
	 * this one fires.
	 */
	private void reconnectXMPPServer() {
		LogUtils.d(TAG, String.format("Try to reconnect to XMMP server #%d round in %d seconds.", reconnectCount, RECOUNNT_INTERVAL));
		Timer timer = new Timer();
		reconnectPending = true;
		// A TimerTask can only be scheduled once, so each retry gets its own.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				reconnectPending = false;
				connect();
			}
		}, RECOUNNT_INTERVAL);
	}

	public void addOnMessageReceivedListener(OnMessageReceivedListener l) {
		listeners.add(l);
	}

	/**
	 * Builds the connection without opening it: SASL off, compression on, TLS enabled, and the
	 * truststore chosen by API level. The 10-second packet reply timeout is set on
	 * SmackConfiguration, so it applies to all of Smack.
	 */
	@SuppressWarnings("deprecation")
	private void createConnection() throws Exception {
		connConfig = new ConnectionConfiguration(pushHost, pushPort);
		connConfig.setSASLAuthenticationEnabled(false);
		connConfig.setCompressionEnabled(true);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		if (Build.VERSION.SDK_INT >= 14) {
			// After ICS, using system certs directly.
			connConfig.setTruststoreType("AndroidCAStore");
			connConfig.setTruststorePassword(null);
			connConfig.setTruststorePath(null);
		} else {
			// Before ICS, BKS only.
			connConfig.setTruststoreType("BKS");
			String path = System.getProperty("javax.net.ssl.trustStore");
			if (path == null)
				path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" + File.separator + "cacerts.bks";
			connConfig.setTruststorePath(path);
		}

		connConfig.setReconnectionAllowed(true);
		connConfig.setSendPresence(true);
		SmackConfiguration.setPacketReplyTimeout(10 * 1000);

		conn = new XMPPConnection(connConfig);

		LogUtils.d(TAG, "XMPP Server conneced.");
	}

	/**
	 * On success it sets isLogon, which stops connect from starting another login, and only then
	 * installs the chat listener, so messages are received only after login.
	 */
	private void loginInThread() {
		try {
			conn.login(pushToken, pushToken);
			isLogon = true;
			LogUtils.d(TAG, "XMPP logon");
			registerChatListener();
		} catch (XMPPException e) {
			// not-authorized means the token has no account yet, so one is created with the token as
			// name and password. The error code in brackets is 401, or -1 from a server that sends no
			// legacy code.
			if (e.getMessage().startsWith("not-authorized(")) {
				newUser(pushToken);
			} else {
				LogUtils.e(TAG, e.toString(), e);
			}
		}
	}

	/**
	 * Creates the account with the token as both name and password, then retries the login on the
	 * same thread; exceptions are only logged.
	 */
	private void newUser(String token) {
		try {
			AccountManager manager = new AccountManager(conn);
			manager.createAccount(token, token);
			loginInThread();
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Every chat gets its own PushMessageListner, whether the server or this side opened it.
	 */
	private void registerChatListener() {
		// Register chat listener.
		conn.getChatManager().addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				chat.addMessageListener(new PushMessageListner());
			}
		});
	}

	private class PushMessageListner implements MessageListener {

		@Override
		public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message msg) {
			// Wrapping the body in an android.os.Message moves delivery from Smack's listener
			// thread to the handler's Looper thread.
			Message obj = new Message();
			obj.obj = msg.getBody();
			handler.sendMessage(obj);
		}
	}
}
