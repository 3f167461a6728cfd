/*
 * Fetches the band's current setting on a background thread when the screen first resumes. It then
 * shows the sync-complete status and battery level and records the battery value and sync time in
 * shared preferences. onCreate arms shouldExecute, and onResume consumes it and calls startSync.
 * MoveBandSettingTask loads the setting off the main thread and posts handleResult back to it,
 * which either fills the result views or shows an error dialog. Retry in that dialog syncs again,
 * and its negative button leaves for the main screen.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.MoveBandEqSetting;
import jp.co.belnovan.android.watashimove2.model.MoveBandSettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveException;

/**
 * 転送完了画面クラス
 *
 */
public class MB3DataTransportResultActivity extends ToolbarActivity implements
        SimpleDialogFragment.DialogEventListener {
    private static final String TAG = MB3DataTransportResultActivity.class.getSimpleName();

    /**
     * Makes onResume start the sync only once per activity instance, not on every return to the
     * foreground; later runs come only from the dialog retry.
     */
    private boolean shouldExecute = true;

    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsEvents.sendTapEvent(getApplication(), "転送完了画面の完了タップ");

            // Disabled before navigating, so a second tap while finishing or starting the new task
            // cannot navigate twice.
            getCompleteButton().setEnabled(false);

            // If isBackFlag is set, the screen finishes and returns to the previous screen.
            // Otherwise the task is rebuilt around MainActivity. onDestroy clears the flag.
            if (((WmApplication) getApplication()).isBackFlag()) {
                finish();
            } else {
                goToMainScreen();
            }
        }
    };

    /**
     * 完了ボタンにクリックイベントをセットする
     */
    private void bindCompleteClick() {
        // Called from onStart, so the same listener instance is attached again on each start.
        getCompleteButton().setOnClickListener(completeClickListener);
    }

    /**
     * 転送処理実行
     */
    private void startSync() {
        Logger.logDetail(TAG, "execute", "START");
        // Each call starts a new plain thread, including each retry; nothing here keeps or cancels
        // it.
        Thread thread = new Thread(new MoveBandSettingTask(this));
        thread.start();
        Logger.logDetail(TAG, "execute", "END");
    }

    /**
     * 完了ボタン取得
     */
    private Button getCompleteButton() {
        return findButton(R.id.complete_button);
    }

    /**
     * 転送結果コンテナ取得
     */
    private LinearLayout getSyncResultContainer() {
        return (LinearLayout) findViewById(R.id.sync_result_container);
    }

    /**
     * 同期ステータス表示取得
     */
    private TextView getSyncStatusText() {
        return findTextView(R.id.sync_status_text);
    }

    /**
     * 同期ステータス表示設定
     */
    private void setStatusText(String text) {
        getSyncStatusText().setText(text);
    }

    /**
     * 転送結果の画面表示を設定する
     *
     * @param numberInfo 転送結果
     */
    private void setTransportResult(MoveBandEqSetting.MoveBandNumberInfo numberInfo) {
        Logger.logDetail(TAG, "setTransportResult", "START");
        MoveBandSettingInfo settinginfo = numberInfo.settinginfo;
        // -1 marks a missing settinginfo. The switch below reads the API value as a level from 1
        // to 10.
        int batteryStatus = -1;
        if (settinginfo != null) {
            batteryStatus = settinginfo.remainingPower;
        }
        setStatusText(getString(R.string.label_gadjet_sync_complete));
        Logger.logInfo(TAG, "バッテリー残量：" + batteryStatus);
        int icon = 0;
        int comment = 0;
        // Level 10 is full, 6 to 9 high, 2 to 5 middle and 1 low. Other levels, such as 0 or 11,
        // leave icon 0, so the battery container keeps the visibility the layout gave it.
        if (batteryStatus != -1) {
            switch (batteryStatus) {
                case 10:
                    icon = R.drawable.battery01;
                    comment = R.string.remaining_power_full;
                    break;
                case 9:
                case 8:
                case 7:
                case 6:
                    icon = R.drawable.battery02;
                    comment = R.string.remaining_power_high;
                    break;
                case 5:
                case 4:
                case 3:
                case 2:
                    icon = R.drawable.battery03;
                    comment = R.string.remaining_power_middle;
                    break;
                case 1:
                    icon = R.drawable.battery04;
                    comment = R.string.remaining_power_low;
                    break;
                default:
                    icon = 0;
                    comment = 0;
                    break;
            }
            if (icon != 0) {
                ((ImageView) findViewById(R.id.remaining_power_image)).setImageResource(icon);
                ((TextView) findViewById(R.id.remaining_power_txt)).setText(comment);
                findViewById(R.id.remaining_power_container).setVisibility(View.VISIBLE);
            }
            //MB3だけバッテリー残量が0，1，2,3とか算出
            SharedPreferencesUtil.setLastBatteryStatus(getApplicationContext(), batteryStatus * 10);
        } else {
            // Without a level the -1 marker is stored unchanged. A known level is stored
            // multiplied by ten: 7 becomes 70, 1 becomes 10 and 0 stays 0.
            SharedPreferencesUtil.setLastBatteryStatus(getApplicationContext(), batteryStatus);
        }

        //最終自動転送日時更新
        SharedPreferencesUtil.setLastBatteryTime(getApplicationContext(), System.currentTimeMillis());
        final LinearLayout syncResultContainer = getSyncResultContainer();
        syncResultContainer.setVisibility(View.VISIBLE);
        // This method runs only when the API returned a value, so these flags and the stored sync
        // time change only on a successful result.
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);
        ((WmApplication) getApplication()).setWalkCacheUpdated(true);
        Logger.logInfo(TAG, "[moveband3 sync complete!!]");
        Logger.logDetail(TAG, "setTransportResult", "END");
    }

    /**
     * メイン画面へ戻る
     */
    private void goToMainScreen() {
        final Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards every activity in the current task and starts
        // MainActivity as its new root; finish then ends this instance as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * ボタン取得
     */
    protected Button findButton(int id) {
        return (Button) findViewById(id);
    }

    /**
     * 非同期で転送・設定処理を行う
     */
    private class MoveBandSettingTask implements Runnable {
        /**
         * The activity is kept for runOnUiThread and the error dialog; the application context is
         * captured once and used to build the error result.
         */
        private final Activity activity;
        private final Context appContext;

        MoveBandSettingTask(final Activity activity) {
            this.activity = activity;
            this.appContext = activity.getApplicationContext();
        }

        protected ApiResult loadSettingInfo() {
            Logger.logDetail(TAG, "MoveBandSettingRunnable#doInBackground", "START");
            ApiResult apiResult;
            try {
                // Runs on the worker thread. A WatashiMoveException is turned into an error
                // ApiResult tagged "WMB-03" instead of escaping, so handleResult still receives a
                // result for that case.
                apiResult = WatashiMoveApiHelper.getMoveBandEqSetting3(
                        WatashiMoveApiHelper.getApi(getApplicationContext()));

                if (apiResult.value == null) {
                    MoveBandEqSetting.MoveBandNumberInfo dummySetting = new MoveBandEqSetting.MoveBandNumberInfo();
                    dummySetting.number = 0;
                    dummySetting.settinginfo = new MoveBandSettingInfo();
                    dummySetting.settinginfo.remainingPower = -1;
                }
            } catch (WatashiMoveException e) {
                Logger.logDetail(TAG, "MoveBandSettingRunnable#doInBackground", "END");
                apiResult = new ApiResult(e, this.appContext, "WMB-03");
            }
            return apiResult;
        }

        protected void handleResult(final ApiResult apiResult) {
            Logger.logDetail(TAG, "MoveBandSettingRunnable#onPostExecute", "START");
            // With no value, setTransportResult is skipped: the status text, the result container
            // and the saved battery values stay unchanged. A failed request shows its error dialog
            // (request code 0: retry syncs again, OK returns to the main screen).
            if (null == apiResult.value) {
                MoveBandEqSetting.MoveBandNumberInfo dummySetting = new MoveBandEqSetting.MoveBandNumberInfo();
                dummySetting.number = 0;
                dummySetting.settinginfo = new MoveBandSettingInfo();
                dummySetting.settinginfo.remainingPower = -1;
                Logger.logDetail(TAG, "MoveBandSettingRunnable#onPostExecute", "Battery info is nothing.");
                SdkErrorDialogs.showAlertByType(activity, getSupportFragmentManager(), apiResult, 0);
            } else {
                final Object object = apiResult.value;
                // The value is cast to MoveBandNumberInfo on the main thread; a value of any other
                // type would throw a ClassCastException here.
                MB3DataTransportResultActivity.this.setTransportResult((MoveBandEqSetting.MoveBandNumberInfo) object);
            }

            Logger.logDetail(TAG, "MoveBandSettingRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            final ApiResult apiResult = loadSettingInfo();

            // Views may only be changed on the main thread, so handling is posted there. The
            // captured activity reference keeps the screen reachable until the posted runnable
            // runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoveBandSettingTask.this.handleResult(apiResult);
                }
            });
        }
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        // Only request code 0, which is used by the sync error dialog, triggers a retry.
        if (requestCode == 0) {
            startSync();
        }
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        // Every negative button leaves for the main screen, whatever the request code.
        goToMainScreen();
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    @Override
    public void onCancel(int requestCode) {
    }

    /**
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mb3_data_transport_result);

        // onResumeで転送処理を実行させる
        shouldExecute = true;
        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide back flag when this screen is destroyed, so the flag does
        // not outlive this screen.
        if (((WmApplication) getApplication()).isBackFlag()) {
            ((WmApplication) getApplication()).setBackFlag(false);
        }
    }

    /**
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "転送完了");

        if (shouldExecute) {
            shouldExecute = false;
            Logger.logDetail(TAG, "onResume", "execute");
            startSync();
        }

        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        bindCompleteClick();
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
