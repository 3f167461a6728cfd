/*
 * Registers an activity meter: it loads the user's stored body weight into two input fields, then
 * sends the device pace settings to the server before moving on to RegistDeviceActivity. onStart
 * starts BodyInfoRunnable on a worker thread to fill the fields and remember the fetched weight in
 * bodyWeight. Tapping next either starts MeasureRunnable directly when the entered weight equals
 * bodyWeight, or first sends the weight through WeightDataTask and starts MeasureRunnable from
 * successListener. The worker threads, the isRequesting flag and the progress dialog are shared
 * state; they are reset on results, errors, dialog dismissal and onStop.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.api.WeightDataTask;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.GetUserInfoResponse;

/**
 * 活動量計登録
 */
public class RegistActivityMeasureActivity extends SettingFormActivity
        implements SimpleDialogFragment.DialogEventListener {

    private static final String TAG = RegistActivityMeasureActivity.class.getSimpleName();

    /** 設定情報 */
    private DeviceSetting deviceSetting;
    /** 入力された体重の整数 */
    private EditText weightIntegerView;
    /** 入力された体重の小数 */
    private EditText weightDecimalView;
    /** 入力された体重 */
    private float weight;
    /** 体重の初期表示 */
    private float bodyWeight = 0.0F;
    /** 送信スレッド */
    private Thread sendThread = null;
    /** 体重情報取得スレッド */
    private Thread bodyInfoThread = null;
    /** このクラスのインスタンス */
    private RegistActivityMeasureActivity self;
    /** 体重送信タスク */
    private WeightDataTask measurer;
    /** アクション実行中かどうか */
    private boolean isRequesting;

    /**
     * Reads the DeviceSetting passed in by the caller under "device_setting"; its model is later
     * compared with HJA_312 and it is forwarded unchanged to RegistDeviceActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_activity_measure);
        self = this;
        Intent intent = getIntent();
        deviceSetting = (DeviceSetting) intent.getSerializableExtra("device_setting");
        weightIntegerView = (EditText) findViewById(R.id.weight_integer);
        weightDecimalView = (EditText) findViewById(R.id.weight_decimal);

        // 次へボタン有効化
        Button nextButton = (Button) findViewById(R.id.btn_next);
        // Joins the two fields into one decimal string, validates it, and chooses between three
        // paths: an error dialog, a settings send with no weight upload, or a weight upload
        // followed by the settings send.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logDetail(TAG, "nextButton#onClick", "START");
                AnalyticsEvents.sendTapEvent(getApplication(), "活動量計設定画面の決定タップ");
                // 入力された文字列を取得
                String strWeightInteger = weightIntegerView.getText().toString();
                String strWeightDecimal = weightDecimalView.getText().toString();
                String strWeight = "";
                // With both fields empty, strWeight stays "" and that empty string is what
                // isValidRange receives.
                if (TextUtils.isEmpty(strWeightInteger) && TextUtils.isEmpty(strWeightDecimal)) {
                    Logger.logInfo(TAG, "onClick strWeightInteger and strWeightDecimal isEmpty");
                } else {
                    if (TextUtils.isEmpty(strWeightInteger)) {
                        Logger.logInfo(TAG, "onClick strWeightInteger isEmpty");
                        strWeightInteger = "0";
                    }
                    if (TextUtils.isEmpty(strWeightDecimal)) {
                        Logger.logInfo(TAG, "onClick strWeightDecimal isEmpty");
                        strWeightDecimal = "0";
                    }
                    // An empty half becomes "0", so an integer field of "" and a decimal field of
                    // "5" give "0.5", while "65" and "" give "65.0".
                    strWeight = strWeightInteger + "." + strWeightDecimal;
                }
                // (バリデーションチェック)
                if (!isValidRange(strWeight)) {
                    // エラー表示
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG, getString(R.string.error_title),
                            getString(R.string.error_input_weight),
                            getString(R.string.dialog_positive_button_label_default),
                            null, 1);
                } else if (bodyWeight == Float.valueOf(strWeight)) {
                    // 次画面で使用する為、保持
                    weight = Float.valueOf(strWeight);

                    // The weight is unchanged from the fetched value, so no weight is uploaded;
                    // the null check keeps a second tap from starting another settings thread
                    // while one is running.
                    if (sendThread == null) {
                        sendThread = new Thread(new MeasureRunnable(self));
                        sendThread.start();
                    }
                } else {
                    // isRequesting blocks repeated uploads until a result, an error, a dialog
                    // dismissal or onStop clears it; the progress dialog is shown before the flag
                    // is set.
                    if(! isRequesting) {
                        showProgressDialog();
                        isRequesting = true;
                        // 次画面で使用する為、保持
                        weight = Float.valueOf(strWeight);
                        // Kept in a field so that onStop can cancel its pending requests; a
                        // successful send reaches successListener and any failure reaches
                        // errorListener.
                        measurer = new WeightDataTask(self);
                        measurer.sendManualWeight(
                                weight,
                                0.0f, 0.0f,
                                getCurrentDate(),
                                successListener,
                                errorListener);
                    }
                }
                Logger.logDetail(TAG, "nextButton#onClick", "END");
            }
        });
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "活動量計設定");
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * Because onStop clears bodyInfoThread, each return to the foreground fetches the body info
     * again, with the progress dialog shown until BodyInfoRunnable.onPostExecute or onStop hides
     * it.
     */
    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        if (bodyInfoThread == null) {
            showProgressDialog();
            bodyInfoThread = new Thread(new BodyInfoRunnable(self));
            bodyInfoThread.start();
        }
        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * ダイアログ表示
     */
    private void showProgressDialog() {
        Logger.logDetail(TAG, "showDialog", "START");
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showDialog", "END");
    }

    /**
     * ダイアログ非表示
     */
    private void dismissDialog() {
        Logger.logDetail(TAG, "dismissDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "dismissDialog", "END");
    }

    /**
     * @return currentDate
     */
    private Date getCurrentDate() {
        Logger.logDetail(TAG, "getDate", "START");
        // Uses the current time in the default time zone as the measurement time of the manually
        // entered weight.
        Calendar calendar = Calendar.getInstance();
        Logger.logDetail(TAG, "getDate", "END");
        return calendar.getTime();
    }

    /**
     * SdkErrorDialogsでエラーダイアログを表示。
     *
     * @param result result
     */
    private void showErrorDialog(ApiResult result) {
        Logger.logDetail(TAG, "showErrorDialog", "START");
        // Clearing the flag and hiding the progress dialog here lets every error path, including
        // the listener callbacks, leave the screen ready for another tap.
        isRequesting = false;
        dismissDialog();
        // Maps the ApiResult status code to a dialog kind and gives each kind its own dialog ID,
        // which comes back to onClickPositiveButton; codes not listed show nothing.
        switch (result.statusCode) {
            case 3:
                SdkErrorDialogs.showHttpError(RegistActivityMeasureActivity.this,
                        getSupportFragmentManager(), result.httpError, 1);
                break;
            case 2:
                SdkErrorDialogs.showApiError(RegistActivityMeasureActivity.this,
                        getSupportFragmentManager(), result.apiError, 2);
                break;
            case 4:
                SdkErrorDialogs.showConfigError(RegistActivityMeasureActivity.this,
                        getSupportFragmentManager(), result.configError, 3);
                break;
            case 1:
                // Dialog ID 0 is the one that onClickPositiveButton treats as a retry of the body
                // info fetch.
                SdkErrorDialogs.showUnknownError(RegistActivityMeasureActivity.this,
                        getSupportFragmentManager(), result.error, 0);
                break;
            case 5:
                SdkErrorDialogs.showCertificateRevocationAlert(RegistActivityMeasureActivity.this,
                        getSupportFragmentManager(), result.domainError, 98);
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "showErrorDialog", "END");
    }

    @Override
    public void onClickPositiveButton(int dialogID) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        // Only ID 0, the unknown error dialog, triggers a retry, and only if no fetch is already
        // running; the other error dialogs and the validation dialog with ID 1 just close.
        switch (dialogID) {
            case 0:
                if (bodyInfoThread == null) {
                    showProgressDialog();
                    bodyInfoThread = new Thread(new BodyInfoRunnable(this));
                    bodyInfoThread.start();
                }
                break;
            default:
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onClickNegativeButton(int dialogID) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        // 処理なし
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onCancel(int dialogID) {
        Logger.logDetail(TAG, "onCancel", "START");
        // 処理なし
        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onDismiss(int dialogID) {
        Logger.logDetail(TAG, "onDismiss", "START");
        // Dismissing any dialog releases the request guard, so the user can tap next again.
        isRequesting = false;
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * 活動量計の登録
     */
    private class MeasureRunnable implements Runnable {
        /** API実行時に使用するコンテキスト */
        private Context context;
        /** API */
        WatashiMoveApi api;
        /** ジョグのペース */
        int jogPace;
        /** 歩行のペース */
        int walkPace;

        /**
         * コンストラクタ
         *
         * @param context
         */
        MeasureRunnable(Context context) {
            this.context = context;
        }

        /**
         * 通信処理
         *
         * @param params
         * @return 受信データ
         */
        protected ApiResult doInBackground(Void... params) {
            // Runs on the worker thread: it builds the activity config from the height passed in
            // the intent and PUTs it to the user info endpoint.
            Logger.logDetail(TAG, "ActivityMeasureRunnable#doInBackground", "START");
            try {
                final String putConfig;
                // 身長
                int height = (int) getIntent().getFloatExtra("height", 0);
                // With no usable height it returns at once without calling the API, wrapping a
                // result whose value is 1, and onPostExecute handles it by its status code.
                if (height == 0) {
                    ApiResult result = new ApiResult();
                    result.value = (short) 1;
                    Logger.logDetail(TAG, "ActivityMeasureRunnable#doInBackground", "END");
                    return new ApiResult(result);
                }
                // Walk pace is always derived from height; jog pace stays 0 unless the device
                // model below matches.
                walkPace = WatashiMoveApiHelper.applyWeightFactor(height);
                jogPace = 0;
                // Only the HJA_312 model gets a jog pace, computed from height in the same way as
                // the walk pace.
                if (DeviceModel.HJA_312.getModel(getApplicationContext()).equals(deviceSetting.model)) {
                    jogPace = WatashiMoveApiHelper.applyWeightFactor(height);
                }
                putConfig = WatashiMoveApiHelper.toActivityConfigJson(walkPace, jogPace);
                Logger.logWarning(TAG, putConfig);
                Logger.logDetail(TAG, "ActivityMeasureRunnable#doInBackground", "END");
                // api is normally set by onPreExecute; if that call failed, it is requested again
                // here so that the exception is caught below and becomes an error result.
                if (api == null) {
                    api = WatashiMoveApiHelper.getApi(self);
                }
                // The response is wrapped in ApiResult, and its status code decides between moving
                // on and showing an error in onPostExecute.
                return new ApiResult(api.freeFormatPutRequest("api/userinfo.php", putConfig));
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                Logger.logDetail(TAG, "ActivityMeasureRunnable#doInBackground", "END");
                // The exception is turned into an error result with this runnable's context, so
                // showErrorDialog can pick the matching dialog.
                return new ApiResult(e, this.context);
            }
        }

        /**
         * データ処理
         *
         * @param result
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "ActivityMeasureRunnable#onPostExecute", "START");
            // Runs on the UI thread; it clears the thread and request guard first so that a later
            // tap can start a new send whatever the outcome.
            sendThread = null;
            isRequesting = false;
            dismissDialog();
            // On status 200 the weight, the computed paces and the device setting are passed to
            // RegistDeviceActivity; any other status goes to showErrorDialog.
            if (result.statusCode == 200) {
                final Intent intent = new Intent(RegistActivityMeasureActivity.this, RegistDeviceActivity.class);
                intent.putExtra("device_setting", deviceSetting);
                intent.putExtra("weight", weight);
                intent.putExtra("walk_pace", walkPace);
                intent.putExtra("jog_pace", jogPace);
                startActivity(intent);
            } else {
                showErrorDialog(result);
            }
            Logger.logDetail(TAG, "ActivityMeasureRunnable#onPostExecute", "END");
        }

        /**
         * 事前処理
         */
        protected void onPreExecute() {
            Logger.logDetail(TAG, "ActivityMeasureRunnable#onPreExecute", "START");
            try {
                // Called on the worker thread by run; a failure here is only logged, leaving api
                // null for doInBackground to retry.
                api = WatashiMoveApiHelper.getApi(self);
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "ActivityMeasureRunnable#onPreExecute", "END");
        }

        @Override
        public void run() {
            // The first two steps run on the thread that calls run; the result is handled on the UI thread.
            onPreExecute();
            final ApiResult result = doInBackground();
            self.runOnUiThread(new Runnable() {
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Called after WatashiMoveTask has sent the manual weight; it starts the settings send unless
     * one is already running, with isRequesting and the progress dialog still set from the tap.
     */
    private ActionCallback successListener = new ActionCallback() {
        @Override
        public void onDone() {
            Logger.logDetail(TAG, "mSuccessListener#onVitalDataSent", "START");
            if (sendThread == null) {
                // The application context given here is used only when MeasureRunnable builds an
                // error result.
                sendThread = new Thread(new MeasureRunnable(getApplicationContext()));
                sendThread.start();
            }
            Logger.logDetail(TAG, "mSuccessListener#onVitalDataSent", "END");
        }
    };

    /**
     * Each callback wraps its exception in an ApiResult and hands it to showErrorDialog, which
     * clears isRequesting and hides the progress dialog.
     */
    private ApiErrorListener errorListener = new ApiErrorListener() {
        @Override
        public void onHttpError(WatashiMoveHttpException e) {
            Logger.logDetail(TAG, "mErrorListener#onError", "START");
            final ApiResult result = new ApiResult(e, getApplicationContext());
            showErrorDialog(result);
            Logger.logDetail(TAG, "mErrorListener#onError", "END");
        }

        @Override
        public void onWatashiMoveError(WatashiMoveException e) {
            Logger.logDetail(TAG, "mErrorListener#onError", "START");
            final ApiResult result = new ApiResult(e, getApplicationContext());
            showErrorDialog(result);
            Logger.logDetail(TAG, "mErrorListener#onError", "END");
        }

        @Override
        public void onApiError(WatashiMoveApiException e) {
            Logger.logDetail(TAG, "mErrorListener#onError", "START");
            final ApiResult result = new ApiResult(e, getApplicationContext());
            showErrorDialog(result);
            Logger.logDetail(TAG, "mErrorListener#onError", "END");
        }

        @Override
        public void onResultReceived(SslCertificateException e) {
            Logger.logDetail(TAG, "mErrorListener#onError", "START");
            final ApiResult result = new ApiResult(e, getApplicationContext());
            showErrorDialog(result);
            Logger.logDetail(TAG, "mErrorListener#onError", "END");
        }

        @Override
        public void onConfigurationError(ConfigurationException e) {
            Logger.logDetail(TAG, "mErrorListener#onError", "START");
            final ApiResult result = new ApiResult(e, getApplicationContext());
            showErrorDialog(result);
            Logger.logDetail(TAG, "mErrorListener#onError", "END");
        }
    };

    /**
     * 体重情報の取得
     */
    private class BodyInfoRunnable implements Runnable {

        /** API実行時に使用するコンテキスト */
        private final Context context;

        /**
         * コンストラクタ
         *
         * @param context
         */
        BodyInfoRunnable(Context context) {
            this.context = context;
        }

        /**
         * 通信処理
         *
         * @param voids
         * @return 受信データ
         */
        protected ApiResult doInBackground(Void... voids) {
            // Runs on the worker thread and fetches the user info; any WatashiMoveException is
            // dropped and yields a null result.
            Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground", "START");
            ApiResult result;
            try {
                GetUserInfoResponse userInfoResponse = WatashiMoveApiHelper.fetchUserInfo(context);
                result = new ApiResult(userInfoResponse);
                Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground", "END");
            } catch (WatashiMoveException e) {
                Logger.logDetail(TAG, "GetBodyInfoRunnable#doInBackground", "END");
                // A null result makes onPostExecute leave the fields untouched and just hide the
                // dialog, so a failed fetch shows no error.
                result = null;
            }
            return result;
        }

        /**
         * データ処理
         *
         * @param result
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "GetBodyInfoRunnable#onPostExecute", "START");
            bodyInfoThread = null;
            // Each level of the response is checked for null before its weight is read, so a user
            // with no stored body info keeps empty fields.
            if ((result != null) && (((GetUserInfoResponse) result.value).getUserinfo() != null)
                    && (((GetUserInfoResponse) result.value).getUserinfo().getBodyinfo() != null)) {
                GetUserInfoResponse.Userinfo.Bodyinfo bodyinfo = ((GetUserInfoResponse) result.value).getUserinfo()
                        .getBodyinfo();
                if (bodyinfo.getWeight() != null) {
                    float weight = bodyinfo.getWeight();
                    bodyWeight = weight;
                    // 小数点で分割するため、小数点が「.」となるロケールで整形
                    String[] weights = String.format(Locale.US, "%.2f", weight).split("\\.");
                    weightIntegerView.setText(weights[0]);
                    weightDecimalView.setText(weights[1]);
                    weightIntegerView.setSelection(weightIntegerView.length());
                }
            }
            // Puts the cursor at the end of the integer field whether or not a weight was filled
            // in, then ends the progress dialog that onStart or the retry opened.
            weightIntegerView.setSelection(weightIntegerView.length());
            dismissDialog();
            Logger.logDetail(TAG, "GetBodyInfoRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            final ApiResult result = doInBackground();
            final Thread fetcher = Thread.currentThread();
            self.runOnUiThread(new Runnable() {
                public void run() {
                    // A fetch dropped by onStop leaves its result unused.
                    if (bodyInfoThread == fetcher) {
                        onPostExecute(result);
                    }
                }
            });
        }
    }

    /**
     * Hides the progress dialog, interrupts both worker threads and forgets them so that onStart
     * fetches again, and clears the request guard for the next visit.
     */
    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        dismissDialog();
        if (bodyInfoThread != null) {
            bodyInfoThread.interrupt();
            bodyInfoThread = null;
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        // Cancels any weight upload still pending in WeightDataTask so that its callbacks do not
        // start a settings send after the screen has stopped.
        if (measurer != null) {
            measurer.cancelAll();
        }
        isRequesting = false;
        Logger.logDetail(TAG, "onStop", "END");
    }
}
