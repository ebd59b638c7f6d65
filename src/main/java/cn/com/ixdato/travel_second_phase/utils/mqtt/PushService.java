/*
 * Keeps one MQTT client while the service lives. The first start command creates and connects it,
 * and later starts reuse it. If the connect fails, the client is cleared so the next start command
 * tries again. Every successful connect, first or automatic, reaches connectComplete, which
 * subscribes again. onDestroy disconnects the client and then closes it.
 */
package cn.com.ixdato.travel_second_phase.utils.mqtt;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.push.PushConstant;
import cn.com.ixdato.travel.service.Urls;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.Charset;

/**
 * 航班动态推送服务（MyMqttSet 以 PUSH_ACTION 启动）。以用户的 tel 为客户端 id 连接 MQTT 代理
 * （Urls.MQTT_HOST:MQTT_PORT），每次连上后订阅 MyMqttSet 保存的各个 mark（关注航班的 id，即后台发布该航班动态的主题），
 * 收到的每条消息（UTF-8 文字）像 XMPP 推送一样广播给 PushMessageReceiver，由它发出通知。
 */
public class PushService extends Service implements MqttCallbackExtended {

	private static final String TAG = "PushService";

	/**
	 * Null until the first start command, and again after a failed connect; onStartCommand builds
	 * a client only while this is null.
	 */
	private MqttAsyncClient client;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (client == null) {
			String tel = getSharedPreferences(MyMqttSet.PREFS, MODE_PRIVATE).getString(MyMqttSet.KEY_TEL, null);
			try {
				client = new MqttAsyncClient("tcp://" + Urls.MQTT_HOST + ":" + Urls.MQTT_PORT,
						TextUtils.isEmpty(tel) ? MqttAsyncClient.generateClientId() : tel, new MemoryPersistence());
				client.setCallback(this);
				MqttConnectOptions options = new MqttConnectOptions();
				options.setAutomaticReconnect(true);
				client.connect(options, null, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						MyLog.i(TAG, String.valueOf(exception));
						// A later start command may already have replaced the client, so the field
						// is cleared only while it still holds the failed one.
						if (asyncActionToken.getClient() == client) {
							client = null;
						}
						closeClient(asyncActionToken.getClient());
					}
				});
			} catch (MqttException e) {
				MyLog.i(TAG, e.toString());
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// method again, possibly with a null intent.
		return START_STICKY;
	}

	@Override
	public void connectComplete(boolean reconnect, String serverURI) {
		SharedPreferences prefs = getSharedPreferences(MyMqttSet.PREFS, MODE_PRIVATE);
		String marks = prefs.getString(MyMqttSet.KEY_MARKS, "");
		// With no saved marks nothing is subscribed.
		if (TextUtils.isEmpty(marks)) {
			return;
		}
		String[] topics = marks.split(",");
		try {
			// The client keeps the default clean session, so the broker forgets subscriptions on
			// every new connection and they are sent again here. For example, marks "a,b" gives
			// topics {"a","b"} and the zero-filled QoS array {0,0}, so every topic is at QoS 0.
			client.subscribe(topics, new int[topics.length]);
		} catch (MqttException e) {
			MyLog.i(TAG, e.toString());
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		// The action is read from resources, so it matches whatever the receiver is registered
		// for.
		Intent intent = new Intent(getString(R.string.syledex_push_receiver_intent_action));
		intent.putExtra(PushConstant.PUSH_MESSAGE_INTENT_KEY, new String(message.getPayload(), Charset.forName("UTF-8")));
		sendBroadcast(intent);
	}

	@Override
	public void connectionLost(Throwable cause) {
		MyLog.i(TAG, String.valueOf(cause));
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	@Override
	public void onDestroy() {
		if (client != null) {
			final MqttAsyncClient c = client;
			try {
				// Paho will not close a connected client, so close runs only after disconnect
				// finishes, whether it succeeds or fails.
				c.disconnect(null, new IMqttActionListener() {
					@Override
					public void onSuccess(IMqttToken asyncActionToken) {
						closeClient(c);
					}

					@Override
					public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
						closeClient(c);
					}
				});
			} catch (MqttException e) {
				MyLog.i(TAG, e.toString());
				closeClient(c);
			}
		}
		super.onDestroy();
	}

	private void closeClient(IMqttAsyncClient c) {
		try {
			c.close();
		} catch (MqttException e) {
			MyLog.i(TAG, e.toString());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
