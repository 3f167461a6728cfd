/*
 * Asks the system to show its Bluetooth-enable prompt by posting the intent to the main looper, so
 * it can be called from any thread.
 */
package jp.co.ixdadex.healthcare.oc.device.utility;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * ユーザーインターフェースに関するユーティリティクラス.
 */
public class UiUtils {

    private static final String TAG = UiUtils.class.getSimpleName();

    /**
     * Bluetooth ON 要求を出す.
     *
     * @param context コンテキスト
     */
    public static void sendRequestBluetoothOn(final Context context) {
        DebugLog.v(TAG, "sendRequestBluetoothOn Start");
        // メインスレッドで実行されるようにRunnableを生成してpostする。
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The anonymous Runnable keeps the context in its own field. setContext returns this so it
        // can be chained at creation, and run needs that field set before it executes.
        Runnable runnable = (new Runnable() {

            Context mContext = null;

            @Override
            public void run() {
                DebugLog.v(TAG, "run Start");
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Required when the context is not an Activity, because starting an activity from
                // such a context needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                DebugLog.v(TAG, "run End");
            }

            public Runnable setContext(Context context) {
                DebugLog.v(TAG, "setContext(" + context + ") Start");
                mContext = context;
                DebugLog.v(TAG, "setContext End");
                return this;
            }
        }).setContext(context);

        // post only queues the request, so this method returns without waiting for the activity to
        // start.
        mainHandler.post(runnable);
        DebugLog.v(TAG, "sendRequestBluetoothOn End");
    }
}
