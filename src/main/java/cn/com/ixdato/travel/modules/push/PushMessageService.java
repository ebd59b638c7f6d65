/*
 * Relays each message from the push library to the app as a broadcast. The action comes from a
 * string resource, and the text rides under PUSH_MESSAGE_INTENT_KEY for PushMessageReceiver.
 */
package cn.com.ixdato.travel.modules.push;

import android.content.Intent;

import cn.com.ixdato.travel.R;

import com.syledex.push.android.EwPushMessageService;

public class PushMessageService extends EwPushMessageService {

    @Override
    protected void onPushMessageReceived(String paramString) {
        Intent intent = new Intent(getString(R.string.syledex_push_receiver_intent_action));
        intent.putExtra(PushConstant.PUSH_MESSAGE_INTENT_KEY, paramString);
        sendBroadcast(intent);
    }

}
