/*
 * Routes debug text and state codes to two listeners that the app registers, held in static fields
 * shared by every caller. setDebugLogListener installs both listeners and clearListener drops
 * them. Each notify method forwards only while its listener is non-null, so messages sent before
 * registration or after clearing are discarded. notifyDebugLog chooses a channel from the calling
 * class's name. bundle2string renders Bundle contents for log text.
 */
package jp.co.ixdadex.healthcare.oc.device.utility;

import android.os.Bundle;

/**
 * デバッグ用のユーティリティクラス.
 */
public class DebugUtils {

    /**
     * デバッグログをアプリに通知するためインターフェース
     */
    public interface BLEITDebugLogListener {

        /**
         * インターフェースの状態変更を通知する.
         *
         * @param state 状態
         */
        void onBLEITStateLog(int state);

        /**
         * デバッグログ情報を通知する.
         *
         * @param debug デバッグ情報
         */
        void onBLEITDebugLog(String debug);
    }

    /**
     * Receives what notifyOhqDebugLogMessage and notifyOhqDebugState forward, the same way the BLE
     * listener serves the BLE channel.
     */
    public interface OHQITDebugLogListener {

        /**
         * インターフェースの状態変更を通知する.
         *
         * @param state 状態
         */
        void onOHQITStateLog(int state);

        /**
         * デバッグログ情報を通知する.
         *
         * @param debug デバッグ情報
         */
        void onOHQITDebugLog(String debug);
    }

    /**
     * Null means the BLE channel is off, and every BLE notify call checks for that.
     */
    private static BLEITDebugLogListener sBLEITDebugLogListener = null;
    
    private static OHQITDebugLogListener sOHQITDebugLogListener = null;

    /**
     * Bundle要素のデバッグ文字列表示に使用.
     *
     * @param bundle Bundleデータ
     * @return デバッグ文字列
     */
    public static String bundle2string(Bundle bundle) {
        // For a Bundle holding key "a" with value 1, the result is "Bundle { a => 1; }  ".
        StringBuffer sb = new StringBuffer("Bundle {");
        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof Bundle) {
                // Nested Bundles recurse, and their entry ends with the inner " }  " rather than a
                // semicolon.
                sb.append(" " + key + " => " + bundle2string(bundle.getBundle(key)));
            } else {
                sb.append(" " + key + " => " + bundle.get(key) + ";");
            }
        }
        sb.append(" }  ");
        return sb.toString();
    }

    public static void clearListener() {
        sBLEITDebugLogListener = null;
        sOHQITDebugLogListener = null;
    }

    public static void notifyBleDebugLogMessage(String head,String debug) {
        if (sBLEITDebugLogListener != null) {
            // Joins head and debug with a comma, so "scan" and "start" arrive as "scan,start".
            sBLEITDebugLogListener.onBLEITDebugLog(head+","+debug);
        }
    }

    public static void notifyBleDebugState(int state){
        if (sBLEITDebugLogListener != null) {
            sBLEITDebugLogListener.onBLEITStateLog(state);
        }
    }

    public static void notifyDebugLog(String head,String debug){
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // A fixed frame depth is read, so adding or removing a wrapper between the logging site
        // and here changes which class is tested, and a stack shorter than five frames throws.
        StackTraceElement element = stackTrace[4];
        // Names containing "ohq" but not "ble" go to the OHQ channel, and names containing both go
        // to BLE, so "a.ohq.ble.X" reaches BLE. Names without "ohq" are dropped.
        if( element.getClassName().contains("ohq") && ( !element.getClassName().contains("ble")) )
            notifyOhqDebugLogMessage(head, debug);
        if( element.getClassName().contains( "ohq") && element.getClassName().contains("ble") )
            notifyBleDebugLogMessage(head,debug);
    }

    public static void notifyOhqDebugLogMessage(String head,String debug) {
        if (sOHQITDebugLogListener != null) {
            sOHQITDebugLogListener.onOHQITDebugLog(head+","+debug);
        }
    }

    public static void notifyOhqDebugState(int state) {
        if (sOHQITDebugLogListener != null) {
            sOHQITDebugLogListener.onOHQITStateLog(state);
        }
    }
    /**
     * Replaces both listeners at once, and passing null for one turns off only that channel.
     */
    public static void setDebugLogListener(BLEITDebugLogListener bleListener,OHQITDebugLogListener ohqlistener){
        sBLEITDebugLogListener = bleListener;
        sOHQITDebugLogListener = ohqlistener;
    }
}
