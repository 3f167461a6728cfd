/*
 * Sends a crash message through WatashiMoveApiHelper.registerCrashReport on a new background
 * thread for each call, and logs the count that call returns. There is no callback and no
 * cancellation; failures are only logged.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.util.Logger;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.AccessToken;

public class CrashReportSender {

    private final static String TAG = "b";

    private Context context;

    public CrashReportSender(Context context) {
        this.context = context;
    }

    /**
     * Equivalent to sending with a null token.
     */
    public void sendCrashReport(String message) {
        sendCrashReportWithToken(null, message);
    }

    /**
     * Returns immediately; the send happens on the new thread started here.
     */
    public void sendCrashReportWithToken(AccessToken accessToken, String message) {
        CrashReportData data = new CrashReportData(context, accessToken, message);
        new Thread(new PostRunnable(data)).start();
    }

    private class CrashReportData implements Serializable {
        public Context context;
        public String message;

        public CrashReportData(Context context, AccessToken token, String message) {
            this.context = context;
            this.message = message;
        }
    }

    private class PostRunnable implements Runnable {

        CrashReportData request;

        public PostRunnable(CrashReportData request) {
            this.request = request;
        }

        /**
         * Returns null when registerCrashReport throws anything; WatashiMoveException and other
         * exceptions are logged at different levels.
         */
        protected Integer sendInBackground() {
            Integer addCount = null;
            try {
                addCount = WatashiMoveApiHelper.registerCrashReport(request.context, request.message);
            } catch (WatashiMoveException e) {
                Logger.logDetail(TAG, "CrashReportPostRunnable WatashiMove Error",
                        "cause: " + e.getCause() + " message: " + e.getMessage() + " stack: " + e);
            } catch (Exception e) {
                Logger.logErrorDetail(TAG, "CrashReportPostRunnable Error!!", e);
            }
            return addCount;
        }

        /**
         * The %d conversion formats a null count as the text null instead of failing.
         */
        protected void logSentCount(Integer addCount) {
            Logger.logInfo(TAG, String.format(Locale.JAPAN, "add_count:%d", addCount));
        }

        @Override
        public void run() {
            Integer addCount = sendInBackground();
            logSentCount(addCount);
        }
    }
}
