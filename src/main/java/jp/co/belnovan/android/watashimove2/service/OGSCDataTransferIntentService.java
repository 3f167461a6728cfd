/*
 * Fetches blood pressure and weight readings through VitalDataFetcher, drops entries whose device
 * type is "OGSC", and uploads the rest to the server, one worker thread per data type.
 * onHandleWork checks the OGSC setting, the extras, API 23+ and a launch intent for the companion
 * package. It then claims processing slots 2 (blood) and 3 (weight) separately and requests both
 * types. bloodProcessing and weightProcessing record which slots this run claimed, so
 * setProcessingStatus writes only those. Auto mode re-arms a two-hour alarm, and outside auto mode
 * the static listener hears once per type.
 */
package jp.co.belnovan.android.watashimove2.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.VitalDataFetcher;
import jp.co.belnovan.android.watashimove2.receiver.ServiceReceiver;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.VitalData;

public class OGSCDataTransferIntentService extends JobIntentService implements VitalDataFetcher.VitalDataListener {

    private static final String TAG = OGSCDataTransferIntentService.class.getSimpleName();

    /**
     * Set from "TRANSFER_MODE_OGSC" only after the early checks; compared with "AUTO_OGSC" to
     * choose between re-arming the alarm and notifying the listener.
     */
    private String transferMode;

    /**
     * True once this run moved slot 2 from 0 to 1; gates every later blood status write.
     */
    private boolean bloodProcessing = false;
    /**
     * True once this run moved slot 3 from 0 to 1; gates every later weight status write.
     */
    private boolean weightProcessing = false;

    /**
     * Static and shared by every instance until setTransferListener replaces it; null means no
     * notifications.
     */
    private static OGSCTransferListener transferListener = null;

    /**
     * OGSC転送終了通知インターフェース
     */
    public interface OGSCTransferListener {

        /**
         * 転送中止を通知する。
         */
        void onCancelled();

        /**
         * Called once per successful data type, so a run that uploads both blood and weight can
         * call it twice.
         */
        void onUploadSuccess();

        /**
         * Called once per data type whose upload returned false, including an empty filtered list.
         */
        void onUploadFailure();
    }

    /**
     * With a type, that type's status becomes 2; with null, both become -1. In either case
     * onCancelled is sent outside auto mode, subject to the per-type claim flags.
     */
    private void cancelUpdate(VitalDataFetcher.VitalDataType type) {
        Logger.logDetail(TAG, "CancelUpdate", "START");
        if (type != null) {
            setProcessingStatus(type, 2);

        } else {
            setProcessingStatus(VitalDataFetcher.VitalDataType.GET_BLOOD_DATA, -1);
            setProcessingStatus(VitalDataFetcher.VitalDataType.GET_WEIGHT_DATA, -1);
        }

        if (transferListener != null && !"AUTO_OGSC".equals(transferMode)) {
            transferListener.onCancelled();
        }
        Logger.logDetail(TAG, "CancelUpdate", "END");
    }


    public static boolean isIxdadexConnectInstalled(Context context) {

        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which counts here as not installed.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("jp.co.ixdadex.healthcare.ixdadex_connect");
        return launchIntent != null;
    }

    public static boolean isOsSupported() {

        // VERSION_CODES.M is API 23; below it, transfers are cancelled.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Transfer起動依頼.
     * 状況によっては、転送は行わない。
     *
     * @param context 呼出元コンテキスト
     * @param mode 自動・手動モード。
     */
    public static void startTransfer(final Context context, final Intent mode) {
        // Job ID 1013 is fixed for this class, as JobIntentService expects one ID per service.
        JobIntentService.enqueueWork(context, OGSCDataTransferIntentService.class, 1013, mode);
    }

    /**
     * データのフィルタ。
     * デバイス種別がOGSCとなっているデータは除外する。
     * @param dataList データリスト
     * @return フィルター済みデータリスト
     */
    private ArrayList<VitalData> filterNonOgscData(ArrayList<VitalData> dataList){
        // Keeps every entry whose device type is not "OGSC", in order; for types [A, OGSC, B] the
        // result is [A, B]. Each entry must have a non-null device type, because equals is called
        // on it.
        ArrayList<VitalData> unfilterdData = new ArrayList<>();
        VitalData data = null;
        for(int i=0, end=dataList.size(); i<end; i++){
            data = new VitalData();
            data = dataList.get(i);
            if(data.getDeviceType().equals("OGSC")) {
                continue;
            }
            unfilterdData.add(data);
        }
        return unfilterdData;
    }

    /**
     * 計測データ自動転送の登録。
     * ２時間ごとに体重や血圧情報をOGSCから取得する。
     *
     * @param context コンテキスト
     */
    public static void registerAutoTransfer(Context context) {
        Logger.logDetail(TAG, "registerAutoTransferOGSC", "START");
        Intent intent = new Intent(context, ServiceReceiver.class);
        // 起動種別: OGSC転送
        intent.putExtra("startup", 2);
        intent.putExtra("TRANSFER_MODE_OGSC", "AUTO_OGSC");
        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent for this receiver and request code
        // 1002, so registering again does not add a second alarm. Extras take no part in matching,
        // so the code differs from Google Fit's 1001, whose alarm would otherwise replace this one.
        PendingIntent pending = PendingIntent.getBroadcast(context,
                1002,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // 次回起動時間(120分後)
        long calendarTime = System.currentTimeMillis();
        // 120 × 60000L is 7,200,000 ms, two hours; the L suffix keeps the product in long
        // arithmetic.
        long triggerAtTime = calendarTime + 120 * 60000L;

        SimpleDateFormat test = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Date d = new Date(triggerAtTime);
        Logger.logDetail(TAG, "registerAutoTransferOGSC",
                "interval: 120 minutes, nextAlarmTime: " + test.format(d));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManagerの登録(OSバージョンに応じたメソッドを使う)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the alarm fires even in Doze; setExact covers API 19 to 22 and set()
            // older ones. The alarm is one-shot, so auto runs re-register it.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, pending);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pending);

        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pending);
        }
        Logger.logDetail(TAG, "registerAutoTransferOGSC", "END");
    }

    /**
     * 計測データ自動転送の解除。
     *
     * @param context コンテキスト
     */
    public static void removeAutoTransfer(Context context) {
        Logger.logDetail(TAG, "removeAutoTransferOGSC", "START");
        // Receiver, extras and request code 1002 match registerAutoTransfer so the PendingIntent
        // refers to the registered OGSC alarm.
        Intent intent = new Intent(context, ServiceReceiver.class);
        intent.putExtra("startup", 2);
        intent.putExtra("TRANSFER_MODE_OGSC", "AUTO_OGSC");
        PendingIntent pending = PendingIntent.getBroadcast(context,
                1002,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        pending.cancel();
        am.cancel(pending);

        Logger.logDetail(TAG, "removeAutoTransferOGSC", "END");
    }

    /**
     * Static setter; the listener persists across runs until replaced, and null stops
     * notifications.
     */
    public static void setTransferListener(OGSCTransferListener transferListener) {
        OGSCDataTransferIntentService.transferListener = transferListener;
    }

    /**
     * Maps blood to slot 2 and weight to slot 3 and writes only when this run claimed that slot;
     * other types do nothing. Callers must pass a non-null type, since switching on null throws.
     */
    private void setProcessingStatus(VitalDataFetcher.VitalDataType type, int status) {
        Logger.logDetail(TAG, "setProcessingStatus", "START");
        switch (type) {
            case GET_BLOOD_DATA:
                if (bloodProcessing)
                    ((WmApplication) getApplication()).setProcessingStatus(2, status);
                break;

            case GET_WEIGHT_DATA:
                if (weightProcessing)
                    ((WmApplication) getApplication()).setProcessingStatus(3, status);
                break;

            default:
                break;
        }
        Logger.logDetail(TAG, "setProcessingStatus", "END");
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//// VitalDataFetcher.VitalDataListener インタフェース実装                                          ////
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDataReceived(VitalDataFetcher.VitalDataType dataType, ArrayList<VitalData> dataList) {
        Logger.logDetail(TAG, "onConnectSuccess", "START");
        Logger.logDetail(TAG, "onConnectSuccess", "dataType = " + dataType);

        // A non-null list is filtered and uploaded on its own thread; a null list sets this type
        // to status 2 and sends onCancelled.
        if (dataList != null) {
            OGSCUploadTask upload =
                    new OGSCUploadTask(dataType, filterNonOgscData(dataList));
            Thread t = new Thread(upload);
            t.start();
        } else {
            cancelUpdate(dataType);
        }
        Logger.logDetail(TAG, "onConnectSuccess", "END");
    }

    @Override
    public void onDataError(VitalDataFetcher.VitalDataType dataType, ConnectionResult connectionResult) {
        Logger.logDetail(TAG, "onConnectFailed", "START");
        Logger.logDetail(TAG, "onConnectFailed", "dataType = " + dataType);

        // Any fetch error, whatever connectionResult holds, cancels only this type with status 2.
        cancelUpdate(dataType);
        Logger.logDetail(TAG, "onConnectFailed", "END");
    }

    /**
     * OGSC体重血圧データ更新実行(非同期処理)。
     */
    private class OGSCUploadTask implements Runnable {

        private VitalDataFetcher.VitalDataType dataType;

        /**
         * Raw list of filtered VitalData handed straight to VitalDataFetcher.updateOgscData.
         */
        private ArrayList vitalData;

        private OGSCUploadTask(VitalDataFetcher.VitalDataType type, ArrayList list) {

            dataType = type;
            vitalData = list;
        }


        /**
         * バックグラウンドスレッドで計測データをサーバへアップロードする。
         *
         * @return 更新結果
         */
        protected Boolean upload() {
            Logger.logDetail(TAG, "UploadOGSCDataRunnable#doInBackground",
                    "START");

            Boolean isUploadSuccess = false;

            // An empty list, including one emptied by the OGSC filter, skips the server call and
            // returns false, which becomes status 2 and onUploadFailure.
            if (vitalData.size() != 0) {

                isUploadSuccess = VitalDataFetcher.updateOgscData(
                        getApplicationContext(),
                        dataType,
                        vitalData
                );

            }

            Logger.logDetail(
                    TAG,
                    "UploadOGSCDataRunnable#doInBackground",
                    "END"
            );

            return isUploadSuccess;
        }

        /**
         * アップロード結果に応じてキャッシュ更新フラグの設定と通知を行う。
         *
         * @param aResult サーバ通信(doInBackground)処理結果
         */
        protected void onPostExecute(@NonNull Boolean aResult) {
            // Runs on the same worker thread right after upload(). Success marks the top-vital
            // refresh and the blood or weight cache flag for this type before the status is
            // written.
            Logger.logDetail(
                    TAG,
                    "UploadOGSCDataRunnable#onPostExecute",
                    "START"
            );

            if (aResult) {
                // キャッシュ更新フラグを設定する
                SharedPreferencesUtil.setNeedUpdateTopVital(
                        getApplicationContext(),
                        true
                );
                if (dataType == VitalDataFetcher.VitalDataType.GET_BLOOD_DATA) {
                    SharedPreferencesUtil.setKeyBloodCacheUpdate(getApplicationContext(), true);
                } else if (dataType == VitalDataFetcher.VitalDataType.GET_WEIGHT_DATA) {
                    SharedPreferencesUtil.setKeyWeightCacheUpdate(getApplicationContext(), true);
                    try {
                        // Holds this worker thread for 2000 ms before status 3 and the listener
                        // call for weight; an interrupt is only logged and the update still
                        // proceeds.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Logger.logErrorDetail(TAG, "UploadOGSCDataRunnable#onPostExecute", e);
                    }
                }


                // The status of a type this run claimed is settled in every mode; the listener is
                // told only in non-auto runs with a listener set.
                setProcessingStatus(dataType, 3);
                if (transferListener != null && !"AUTO_OGSC".equals(transferMode)) {
                    transferListener.onUploadSuccess();
                }
            } else {
                // Failure sets status 2 for this type only; the other type's thread settles its
                // own slot.
                setProcessingStatus(dataType, 2);
                if (transferListener != null && !"AUTO_OGSC".equals(transferMode)) {
                    transferListener.onUploadFailure();
                }
            }

            Logger.logDetail(
                    TAG,
                    "UploadOGSCDataRunnable#onPostExecute",
                    "END"
            );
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
     * Runs on JobIntentService's background thread; every early exit below happens before any slot
     * is claimed, so cancelUpdate(null) writes -1 only for slots that are already marked claimed.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Logger.logDetail(TAG, "onHandleWork", "START");

        Logger.logDetail(TAG, "onHandleWork", "running thread = " + Thread.currentThread().getName());

        // 設定ＳＷがＯＦＦ
        if (!SharedPreferencesUtil.readOGSCSettingFlag(getApplicationContext())) {
            removeAutoTransfer(getApplicationContext());
            cancelUpdate(null);
            Logger.logDetail(TAG, "onHandleWork", "setting state is OFF");
            Logger.logDetail(TAG, "onHandleWork", "END");
            return;

        } else if (intent == null) {
            cancelUpdate(null);
            Logger.logDetail(TAG, "onHandleWork", "intent is null.");
            Logger.logDetail(TAG, "onHandleWork", "END");
            return;
        }
        final Bundle data = intent.getExtras();
        // Without extras there is no transfer mode, so the run is cancelled.
        if (data == null || data.isEmpty()) {
            cancelUpdate(null);
            Logger.logDetail(TAG, "onHandleWork", "mode nothing");
            Logger.logDetail(TAG, "onHandleWork", "END");
            return;
        }
        // OS未対応、またはOMRON connect未インストールなら処理しない
        if (!isOsSupported()) {
            cancelUpdate(null);
            Logger.logDetail(TAG, "onHandleWork", "Not OS");
            Logger.logDetail(TAG, "onHandleWork", "END");
            return;

        } else if (!isIxdadexConnectInstalled(getApplicationContext())) {
            cancelUpdate(null);
            Logger.logDetail(TAG, "onHandleWork", "Not install OMRONconnect");
            Logger.logDetail(TAG, "onHandleWork", "END");
            return;
        }
        transferMode = data.getString("TRANSFER_MODE_OGSC");

        Logger.logDetail(TAG, "onHandleWork", "Transfer mode: " + transferMode);

        // サービス終了状態なら転送しない
        if (AppUtils.isServiceEnded(getApplicationContext())) {
            // 自動転送の場合は次回のアラームを設定する
            if ("AUTO_OGSC".equals(transferMode)) {
                registerAutoTransfer(getApplicationContext());
            }

            return;
        }
        // 処理中でなければ(0)処理中(1)にする
        if (((WmApplication) getApplication()).getProcessingStatus(2) == 0) {
            bloodProcessing = true;
            ((WmApplication) getApplication()).setProcessingStatus(2, 1);
        }
        if (((WmApplication) getApplication()).getProcessingStatus(3) == 0) {
            weightProcessing = true;
            ((WmApplication) getApplication()).setProcessingStatus(3, 1);
        }
        // One fetcher serves both requests, and both types report back to this service's listener
        // methods.
        VitalDataFetcher fetcher = new VitalDataFetcher();
        fetcher.setListener(this);
        fetcher.requestVitalData(getApplicationContext(), VitalDataFetcher.VitalDataType.GET_BLOOD_DATA);
        fetcher.requestVitalData(getApplicationContext(), VitalDataFetcher.VitalDataType.GET_WEIGHT_DATA);

        // 自動転送の場合は次回のアラームを設定する
        if ("AUTO_OGSC".equals(transferMode)) {
            registerAutoTransfer(getApplicationContext());
        }

        Logger.logDetail(TAG, "onHandleWork", "END");
    }
}
