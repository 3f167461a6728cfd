/*
 * Writes a crash report through CrashReporter on an uncaught exception, then passes the exception
 * to the handler that was the default when this object was built. The two static helpers act on a
 * stored report at a later start and do nothing without one. With the first-report flag set, they
 * show a non-cancelable confirmation dialog with id 1. Otherwise they send the reports if the send
 * preference is set, or delete the report file if not.
 */
package jp.co.belnovan.android.watashimove2.common;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.CrashReporter;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * クラッシュレポート送信ダイアログ表示ハンドラクラス
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    /** TAG */
    private static final String TAG = CrashReportHandler.class.getSimpleName();

    /** コンテキスト */
    private Context context = null;

    /** 既定例外ハンドラ */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public CrashReportHandler(Context context) {
        // defaultHandler was captured by the field initializer just before this, so building this
        // object before installing it as the default chains to the earlier handler.
        this.context = context;
    }

    /**
     * 前回のクラッシュレポート送信可否ダイアログを表示する
     *
     * @param activity
     *            Activity
     * @return 送信確認ダイアログを表示した場合 true
     */
    public static boolean checkCrashReport(Context context, Activity activity, FragmentManager fragmentManager) {

        if (CrashReporter.hasCrashReport(context) == false) {
            return false;
        }

        if (SharedPreferencesUtil.readFirstCrashReport(context)) {
            SimpleDialogFragment.showNotCancelable(
                fragmentManager, TAG,
                context.getString(R.string.dialog_title_confirm),
                context.getString(R.string.crash_report_send_confirm_dailog_message),
                context.getString(R.string.dialog_positive_button_label_default),
                context.getString(R.string.dialog_negative_button_label_default),
                1);
            // Returns true only on this path; sending, deleting or having no report all return
            // false.
            return true;
        } else if (SharedPreferencesUtil.readSendCrashReport(context)) {
            CrashReporter.sendCrashReports(context);
        } else {
            CrashReporter.deleteCrashReportFile(context);
        }
        return false;
    }

    /**
     * Makes the same decision as checkCrashReport, without the result.
     */
    public static void handleCrashReportOnStart(Context context, FragmentManager fragmentManager) {
        // クラッシュレポートのチェック(なければ送信ダイアログを発行しない)
        if (CrashReporter.hasCrashReport(context) == false) {
            return;
        }

        // 初回表示かチェック
        if (SharedPreferencesUtil.readFirstCrashReport(context)) {
            SimpleDialogFragment.showNotCancelable(
                fragmentManager, TAG,
                context.getString(R.string.dialog_title_confirm),
                context.getString(R.string.crash_report_send_confirm_dailog_message),
                context.getString(R.string.dialog_positive_button_label_default),
                context.getString(R.string.dialog_negative_button_label_default),
                1);
        } else if (SharedPreferencesUtil.readSendCrashReport(context)) {
            CrashReporter.sendCrashReports(context);
        } else {
            CrashReporter.deleteCrashReportFile(context);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // Without a context nothing is written, but the exception still reaches defaultHandler.
        if (context != null) {
            // どんな状態であれ、ログレポートは出力する
            CrashReporter.reportException(context, ex);
        }

        // 最後に既定の動作を実行する
        defaultHandler.uncaughtException(thread, ex);
    }
}
