/*
 * No-op base for single-task results; subclasses override onReceiveSingleTask to receive the
 * result bytes or an exception.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

/**
 * <p>表題: WLAPIPeripheralCommunicatorCallbackAdapter </p>
 */
public class WLAPIPeripheralCommunicatorCallbackAdapter {

    public void onReceiveSingleTask(byte[] result, WLAPIException e) {
        // for 単一タスク実行
    }
}
