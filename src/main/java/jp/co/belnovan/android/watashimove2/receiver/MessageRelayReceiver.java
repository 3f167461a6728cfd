package jp.co.belnovan.android.watashimove2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * Passes each received broadcast ("UPDATE_ACTION" from the BLE transfer service) on to the handler
 * of the screen that registered it, as an empty message.
 */
public class MessageRelayReceiver extends BroadcastReceiver {

    private static final String TAG = MessageRelayReceiver.class.getSimpleName();

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDetail(TAG, "onReceive", "action: " + intent.getAction());
        handler.sendEmptyMessage(0);
    }
}
