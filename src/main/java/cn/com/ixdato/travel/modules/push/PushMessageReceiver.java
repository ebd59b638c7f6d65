/*
 * Turns push broadcasts into status-bar notifications. onReceive accepts only the action named by
 * a string resource, the same one PushMessageService broadcasts. It takes the message extra and
 * hands it to sendNotification. sendNotification builds a notification that opens MainActivity
 * with the message under PUSH_MSG_KEY. The notification id comes from TravelApplicationHelper and
 * is incremented after each post.
 */
package cn.com.ixdato.travel.modules.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel_second_phase.MainActivity;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

import com.syledex.core.android.log.LogUtils;

public class PushMessageReceiver extends BroadcastReceiver {

    public static final String PUSH_MSG_KEY = "push";

    private TravelApplicationHelper helper = TravelApplicationHelper.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(PushMessageReceiver.class.getSimpleName(), "intent.getAction = " + intent.getAction());
        if (intent.getAction().equals(
                context.getResources().getString(R.string.syledex_push_receiver_intent_action))) {
            String message = intent.getStringExtra(PushConstant.PUSH_MESSAGE_INTENT_KEY);
            MyLog.i("push messsage ->" + message);

            sendNotification(context, message);
        }
    }

    private void sendNotification(Context context, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(PUSH_MSG_KEY, message);
        NotificationManager notiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
        // The request code is the current time in seconds, so messages in different seconds get
        // separate PendingIntents. Within the same second the same PendingIntent is reused, and
        // FLAG_UPDATE_CURRENT puts the latest message into its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) (System.currentTimeMillis() / 1000),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        // Tapping the notification removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        CharSequence contentText = message;
        CharSequence contentTitle = context.getString(R.string.app_name);
        notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
        // send notification
        notiManager.notify(helper.getNotificationId(), notification);
        // Incrementing after notify gives the next message a new id, so it appears beside this one
        // instead of replacing it.
        helper.setNotificationId(helper.getNotificationId() + 1);
    }
}
