/*
 * Fetches the day's step records through FitnessClient and uploads them to the server, but only
 * when the Google Fit setting is on, the work intent carries extras, activity recognition is
 * granted on API 29+, and the service has not ended. onHandleWork claims processing slot 1 when it
 * is idle, then starts the fetch, and the result returns through onFitnessResult or onError. An
 * upload succeeds only if day records are found; the upload and its status and listener updates
 * then run on a new thread. statusUpdating records whether this instance claimed slot 1, so only a
 * claiming run writes the final status: 3 for success, 2 for failure, -1 for cancel. In auto mode
 * each run re-registers a one-shot alarm two hours ahead.
 */
package jp.co.belnovan.android.watashimove2.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.FitnessClient;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.consent.EmdMeasureApi;
import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;
import jp.co.belnovan.android.watashimove2.model.request.EmdTerminalStepUploadRequestParameters;
import jp.co.belnovan.android.watashimove2.receiver.ServiceReceiver;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveException;

/**
 * Google Fitの歩数データをサーバへ転送する。
 * 自動転送の場合は2時間ごとに実行する。
 */
public class GoogleFitDataTransferIntentService extends JobIntentService implements FitnessClient.FitnessListener {

    private static final String TAG = GoogleFitDataTransferIntentService.class.getSimpleName();

    /**
     * Mode extra of the current work item; the checks against "AUTO_GOOGLE_FIT" decide whether the
     * alarm is re-armed and whether the static listener is notified, and the upload thread reads
     * it later.
     */
    private String transferMode;

    /**
     * このサービスが処理ステータスを処理中にしたか
     */
    boolean statusUpdating = false;

    /**
     * Static, so one listener is shared by every instance and stays set until setTransferListener
     * replaces it; null means nobody is notified.
     */
    private static GoogleFitTransferListener transferListener = null;


    /**
     * Google fit転送終了通知インターフェース
     */
    public interface GoogleFitTransferListener {
        /**
         * Called from onError when the step read fails with SIGN_IN_REQUIRED.
         */
        void onConnectFailed();

        /**
         * Called from the upload worker thread, not the main thread, after a successful upload
         * outside auto mode.
         */
        void onUploadSuccess();

        /**
         * Called from cancelUpdate or after a failed upload, both outside auto mode.
         */
        void onUploadFailure();
    }


    /**
     * Transfer起動依頼.
     * 状況によっては、転送は行わない。
     *
     * @param context 呼出元コンテキスト
     * @param mode    自動・手動モード。
     */
    public static void startTransfer(
        final Context context,
        final Intent mode
    ) {
        // Job ID 1012 is fixed for this class, since JobIntentService expects the same ID for
        // every enqueue of one service; the given intent is the one onHandleWork receives.
        JobIntentService.enqueueWork(
            context,
            GoogleFitDataTransferIntentService.class,
            1012,
            mode
        );
    }

    /**
     * 計測データ自動転送の登録。
     * ２時間ごとに歩数情報をGoogle Fitから取得する。
     *
     * @param context コンテキスト
     */
    public static void registerAutoTransfer(Context context) {
        Logger.logDetail(TAG, "registerAutoTransferGoogleFit", "START");
        Intent intent = new Intent(context, ServiceReceiver.class);
        // 起動種別: Google Fit転送
        intent.putExtra("startup", 3);
        intent.putExtra("TRANSFER_MODE_GOOGLE_FIT", "AUTO_GOOGLE_FIT");
        // Request code 1001 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // receiver and code, so repeated registration keeps a single pending alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context,
            1001,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT);

        // 次回起動時間(2時間後)
        long calendarTime = System.currentTimeMillis();
        // 7200000 ms is 2 × 60 × 60 × 1000, so a call at 10:00:00 sets the alarm for 12:00:00.
        long triggerAtTime = calendarTime + 7200000;

        // Used only to format the log line below.
        SimpleDateFormat test = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Date d = new Date(triggerAtTime);
        Logger.logDetail(TAG, "registerAutoTransferGoogleFit",
            "interval: 120 minutes, nextAlarmTime: " + test.format(d));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManagerの登録(OSバージョンに応じたメソッドを使う)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 this variant still fires while the device is in Doze; the alarm is
            // one-shot, so each auto run must register the next one.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, pending);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 to 22, set() became inexact, so setExact keeps the two-hour spacing.
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pending);

        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pending);
        }
        Logger.logDetail(TAG, "registerAutoTransferGoogleFit", "END");
    }

    /**
     * 計測データ自動転送の解除。
     *
     * @param context コンテキスト
     */
    public static void removeAutoTransfer(Context context) {
        Logger.logDetail(TAG, "removeAutoTransferGoogleFit", "START");
        // The receiver, extras and request code 1001 must match registerAutoTransfer so the
        // resulting PendingIntent refers to the registered alarm.
        Intent intent = new Intent(context, ServiceReceiver.class);
        intent.putExtra("startup", 3);
        intent.putExtra("TRANSFER_MODE_GOOGLE_FIT", "AUTO_GOOGLE_FIT");
        PendingIntent pending = PendingIntent.getBroadcast(context,
            1001,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Both the PendingIntent and any alarm scheduled with it are cancelled.
        pending.cancel();
        am.cancel(pending);

        Logger.logDetail(TAG, "removeAutoTransferGoogleFit", "END");
    }

    /**
     * Static setter; the listener outlives any single service run, so callers pass null to stop
     * receiving results.
     */
    public static void setTransferListener(GoogleFitTransferListener transferListener) {
        GoogleFitDataTransferIntentService.transferListener = transferListener;
    }

    /**
     * Writes -1 to slot 1 only if this run claimed it, then reports onUploadFailure outside auto
     * mode; a run that never claimed the slot leaves another run's status untouched.
     */
    private void cancelUpdate() {
        Logger.logDetail(TAG, "CancelUpdate", "START");
        if (statusUpdating)
            ((WmApplication) getApplication()).setProcessingStatus(1, -1);
        // Comparing with the literal first keeps this null-safe when transferMode is null.
        if (transferListener != null && !"AUTO_GOOGLE_FIT".equals(transferMode)) {
            transferListener.onUploadFailure();
        }
        Logger.logDetail(TAG, "CancelUpdate", "END");
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//// FitnessClient.FitnessListener インタフェース実装                                               ////
////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 取得API毎にコールバック
     *
     * @param event    APIタイプ
     * @param response レスポンス
     */
    @Override
    public void onFitnessResult(FitnessClient.FitnessEvent event, final Object response) {
        Logger.logDetail(TAG, "onConnectSuccess", "START");
        Logger.logDetail(TAG, "onConnectSuccess", "ApiType = " + event);

        switch (event) {
            case GET_STEP_DATA:
                // A matching response is uploaded on a new thread, so this callback returns at
                // once; any other response, null included, ends the run through cancelUpdate.
                // Events other than GET_STEP_DATA are ignored.
                if (response != null && response instanceof DataReadResult) {
                    GoogleFitUploadTask upload =
                        new GoogleFitUploadTask((DataReadResult) response);
                    Thread t = new Thread(upload);
                    t.start();
                } else {
                    cancelUpdate();
                }
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onConnectSuccess", "END");
    }

    /**
     * 取得API毎にコールバック
     *
     * @param event            APIタイプ
     * @param connectionResult 接続結果
     */
    @Override
    public void onError(FitnessClient.FitnessEvent event, ConnectionResult connectionResult) {
        Logger.logDetail(TAG, "onConnectFailed", "START");
        Logger.logDetail(TAG, "onConnectFailed", "ApiType = " + event);

        switch (event) {
            case GET_STEP_DATA:
                // SIGN_IN_REQUIRED sets a claimed status to 2; other errors cancel the update.
                // onConnectFailed is sent only when a listener is set, and it
                // is sent in auto mode too.
                if (connectionResult != null && connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                    if (statusUpdating)
                        ((WmApplication) getApplication()).setProcessingStatus(1, 2);
                    if (transferListener != null) {
                        transferListener.onConnectFailed();
                    }
                } else {
                    // A null connectionResult also lands here, so it is handled like any
                    // non-sign-in error: status -1 and onUploadFailure.
                    cancelUpdate();
                }
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onConnectFailed", "END");
    }

    /**
     * Google Fit歩数データ更新実行(非同期処理)。
     */
    private class GoogleFitUploadTask implements Runnable {

        /**
         * Held until run() executes on the worker thread.
         */
        private DataReadResult dataResult;

        public GoogleFitUploadTask(DataReadResult dataReadResult) {

            // GoogleFitDataの保存先
            dataResult = dataReadResult;
        }


        /**
         * バックグラウンドスレッドで歩数データをサーバへアップロードする。
         *
         * @return 更新結果
         */
        protected Boolean upload() {
            // Empty extraction returns false without calling the server, so onPostExecute treats
            // "no steps" like a failed upload: status 2 and onUploadFailure.
            Logger.logDetail(TAG, "UploadGoogleFitDataRunnable#doInBackground", "START");
            Boolean isUploadSuccess = false;
            // データ抽出
            final ArrayList<EmdTerminalStepDayData> stepDayDataList = FitnessClient.extractStepDayData(dataResult);
            // データ有り
            if (stepDayDataList.size() != 0) {
                // リクエストパラメータ作成
                final EmdTerminalStepUploadRequestParameters requestParam
                    = new EmdTerminalStepUploadRequestParameters();
                requestParam.setDataSet(stepDayDataList);
                // Emdサーバに更新
                try {
                    // Only WatashiMoveException is caught and leaves the result false; any other
                    // exception escapes run() and skips onPostExecute, so no status or listener
                    // update follows.
                    EmdMeasureApi.uploadTerminalStepMeasureData(
                        getApplicationContext(),
                        requestParam
                    );
                    isUploadSuccess = true;
                } catch (WatashiMoveException aE) {
                    Logger.logInfo(TAG, "UploadGoogleFitDataRunnable#doInBackgroundWatashiMoveException");
                }
            }
            // データ無し
            else {
                Logger.logVerbose(TAG, "UploadGoogleFitDataRunnable#doInBackground Data notfound.");
                // This early return also skips the END log below.
                return isUploadSuccess;
            }

            Logger.logDetail(TAG, "UploadGoogleFitDataRunnable#doInBackground", "END");

            return isUploadSuccess;
        }

        /**
         * アップロード結果に応じてステータス更新と通知を行う。
         *
         * @param aResult サーバ通信(doInBackground)処理結果
         */
        protected void onPostExecute(@NonNull Boolean aResult) {
            // Runs on the same worker thread right after upload(); success marks the top-vital
            // preference and the application's walk cache for refresh before writing status 3.
            Logger.logDetail(TAG, "UploadGoogleFitDataRunnable#onPostExecute", "START");

            if (aResult) {
                // キャッシュ更新フラグを設定する
                SharedPreferencesUtil.setNeedUpdateTopVital(
                    getApplicationContext(),
                    true
                );
                ((WmApplication) getApplicationContext()).setWalkCacheUpdated(true);
                if (statusUpdating)
                    ((WmApplication) getApplication()).setProcessingStatus(1, 3);
                if (transferListener != null && !"AUTO_GOOGLE_FIT".equals(transferMode)) {
                    transferListener.onUploadSuccess();
                }
            } else {
                if (statusUpdating)
                    ((WmApplication) getApplication()).setProcessingStatus(1, 2);
                if (transferListener != null && !"AUTO_GOOGLE_FIT".equals(transferMode)) {
                    transferListener.onUploadFailure();
                }
            }

            Logger.logDetail(TAG, "UploadGoogleFitDataRunnable#onPostExecute", "END");
        }

        /**
         * Calls upload() then onPostExecute() in order on the new thread.
         */
        @Override
        public void run() {
            // バックグラウンド処理
            final Boolean result = upload();
            // サーバ通信結果受取り
            onPostExecute(result);
        }
    }

    /**
     * Runs on JobIntentService's background thread; each check below exits before slot 1 is
     * claimed.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Logger.logDetail(TAG, "onHandleWork", "START");

        Logger.logDetail(TAG, "onHandleWork", "running thread = " + Thread.currentThread().getName());

        // Read this early so cancelUpdate in the early exits can tell auto from manual; it is null
        // when the intent is null.
        transferMode = intent != null ? intent.getStringExtra("TRANSFER_MODE_GOOGLE_FIT") : null;

        // 設定ＳＷがＯＦＦ
        if (!SharedPreferencesUtil.readGoogleFitSettingState(getApplicationContext())) {
            // With the setting off, the pending auto alarm is removed as well, so automatic runs
            // stop until the alarm is registered again.
            removeAutoTransfer(getApplicationContext());
            cancelUpdate();
            Logger.logDetail(TAG, "onHandleWork", "setting state is OFF");
            Logger.logDetail(TAG, "onHandleWork", "END");
            return;

        } else if (intent == null) {
            cancelUpdate();
            Logger.logDetail(TAG, "onHandleWork", "intent is null.");
            Logger.logDetail(TAG, "onHandleWork", "END");
            return;
        }
        final Bundle data = intent.getExtras();
        // Without extras there is no mode to act on, so the run is cancelled.
        if (data == null || data.isEmpty()) {
            cancelUpdate();
            Logger.logDetail(TAG, "onHandleWork", "mode nothing");
            Logger.logDetail(TAG, "onHandleWork", "END");
            return;
        }
        // 権限が無ければ処理しない
        if (Build.VERSION.SDK_INT >= 29) {
            boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                if ("AUTO_GOOGLE_FIT".equals(data.getString("TRANSFER_MODE_GOOGLE_FIT"))) {
                    registerAutoTransfer(getApplicationContext());
                }
                Logger.logDetail(TAG, "onHandleWork", "permission nothing");
                Logger.logDetail(TAG, "onHandleWork", "END");
                return;
            }
        }
        // Same key as at 324, so once extras exist this yields the same value.
        transferMode = data.getString("TRANSFER_MODE_GOOGLE_FIT");

        Logger.logDetail(TAG, "onHandleWork", "Transfer mode: " + transferMode);

        // サービス終了状態なら転送しない
        if (AppUtils.isServiceEnded(getApplicationContext())) {
            // 自動転送の場合は次回のアラームを設定する
            if ("AUTO_GOOGLE_FIT".equals(transferMode)) {
                registerAutoTransfer(getApplicationContext());
            }

            return;
        }
        // 処理中でなければ(0)処理中(1)にする
        if (((WmApplication) getApplication()).getProcessingStatus(1) == 0) {
            statusUpdating = true;
            ((WmApplication) getApplication()).setProcessingStatus(1, 1);
        }

        // A new client per run, with this service as listener, so step results arrive in
        // onFitnessResult or onError.
        FitnessClient client = new FitnessClient();
        client.setListener(this);
        client.getStepData(getApplicationContext());

        // 自動転送の場合は次回のアラームを設定する
        if ("AUTO_GOOGLE_FIT".equals(transferMode)) {
            registerAutoTransfer(getApplicationContext());
        }

        Logger.logDetail(TAG, "onHandleWork", "END");
    }
}
