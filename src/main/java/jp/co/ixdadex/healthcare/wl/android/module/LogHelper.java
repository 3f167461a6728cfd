/*
 * Logging entry point whose every call is discarded, because the three-argument method has an
 * empty body.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import android.util.Log;

/**
 * ログ用ユーティリティ
 */
class LogHelper {

    public static void log(int level, String message, Exception e) {
        // ログ出力は行わない
    }

    public static void log(String message) {

        LogHelper.log(Log.DEBUG, message, null);
    }
}
