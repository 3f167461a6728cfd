/*
 * Lets the user re-enter a three-character initial for the scale, checks it with the server, and
 * returns the accepted value to the caller through setResult under "initialValueKey". A tap on the
 * setting button checks the length, upper-cases the text into initialInput and starts
 * InitialInfoTask on the worker thread while a progress dialog shows. The task gets the API, sends
 * a GET to api/initial_info.php and posts handleResult back to the UI thread, which branches on
 * the response's duplicate code. onPause interrupts and clears worker, so a result that arrives
 * later is dropped.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.view.InputTransformationMethod;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.CustomAlertDialog;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.InitialInfo;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;

/**
 *体重体組成計イニシャル重複時画面
 *
 */
public class WiFiInitialChangeActivity extends ErrorDialogActivity implements
        SimpleDialogFragment.DialogEventListener, CustomAlertDialog.DialogEventListener {
    private static final String TAG = WiFiInitialChangeActivity.class.getSimpleName();
    /** イニシャル入力欄 */
    private EditText mitialEditText;
    /** 処理中スレッド */
    private Thread worker = null;
    /**
     * Initial read from the launching intent's "initial" extra in onCreate; checkAlreadyRegistered
     * compares the checked input against it.
     */
    private String intentInitialValue;
    /**
     * Upper-cased input sent as the "initial" query parameter and returned to the caller; onResume
     * also overwrites it from this activity's own "initialValueKey" extra.
     */
    private String initialInput = null;

    /**
     * Work for one request: run() is executed on worker, builds the API, calls the server, then
     * hands the result to handleResult on the UI thread.
     */
    private class InitialInfoTask implements Runnable {
        private Context context;
        WatashiMoveApi api;

        InitialInfoTask(final Context context) {
            this.context = context;
        }
        @Override
        public void run() {
            // Captured so the UI callback can tell whether this thread is still the current
            // request.
            final Thread self = Thread.currentThread();
            prepareApi();
            final ApiResult result = requestInitialInfo();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // worker is cleared by onPause and by handleResult, and replaced by a later
                    // tap, so only the result of the thread still in worker is applied.
                    if (worker == self) {
                        handleResult(result);
                    }
                }
            });
        }
        protected void prepareApi() {
            Logger.logDetail(TAG, "InitialInfoRunnable_onPreExecute", "START");
            try {
                // If getApi throws, api stays null and requestInitialInfo tries once more.
                api = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "InitialInfoRunnable_onPreExecute", "END");
        }
        protected ApiResult requestInitialInfo() {
            Logger.logDetail(TAG, "InitialInfoRunnable_doInBackground", "START");
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("initial", initialInput);
            try {
                // Second chance to obtain the API after prepareApi failed; a second failure ends
                // in the catch below.
                if (api == null) {
                    api = WatashiMoveApiHelper.getApi(getApplicationContext());
                }
                final String path = "api/initial_info.php";
                Logger.logDetail(TAG, "InitialInfoRunnable_doInBackground", "END");
                return new ApiResult(api.freeFormatGetRequest(path, params));
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "InitialInfoRunnable_doInBackground", "END");
                // An ApiResult built from the exception; handleResult sends any non-200 status to
                // handleSdkResult.
                return new ApiResult(e, context);
            }
        }
        protected void handleResult(ApiResult result) {
            Logger.logDetail(TAG, "InitialInfoRunnable_onPostExecute", "START");
            // Cleared first so the next tap of the setting button can start a new request.
            worker = null;
            dismissProgressDialog();
            String jsonStr;
            // Only HTTP 200 responses are parsed; every other status is handed to handleSdkResult.
            if (result.statusCode == HttpsURLConnection.HTTP_OK) {
                jsonStr = String.valueOf(result.value);
                InitialInfo initialInfo = null;
                try {
                    // Jsonパース
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // Only @Expose fields are mapped. Malformed JSON is logged and leaves
                    // initialInfo null; a null result.value becomes the text "null", which Gson
                    // also parses to null.
                    initialInfo = gson.fromJson(jsonStr, InitialInfo.class);
                } catch (JsonSyntaxException e) {
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                }
                if (initialInfo == null) {
                    // 取得エラーダイアログ
                    Logger.logError(TAG, "イニシャル重複チェック情報が取得失敗");
                    // A parse failure is reported through SdkErrorDialogs using a new ApiResult
                    // with statusCode 1 and type 2.
                    ApiResult apiResult = new ApiResult();
                    apiResult.statusCode = 1;
                    SdkErrorDialogs.showAlertByType(WiFiInitialChangeActivity.this,
                            getSupportFragmentManager(), apiResult,
                            2);
                    return;
                }
                if (initialInfo.duplicate == null) {
                    // A missing duplicate field would throw NullPointerException when the switch
                    // unboxes it; MIN_VALUE sends it to the default case instead.
                    initialInfo.duplicate = Integer.MIN_VALUE;
                }
                switch (initialInfo.duplicate) {
                    // Code 1 compares the input with the initial this screen was opened with
                    // before returning it.
                    case 1:
                        // イニシャル同一一致ダイアログ
                        checkAlreadyRegistered();
                        break;
                    // Code 2 shows an error dialog with id -1, which onClickPositiveButton
                    // ignores, so the user stays to edit the initial.
                    case 2:
                        // イニシャル重複ダイアログ
                        CustomAlertDialog.showDialog(WiFiInitialChangeActivity.this,
                             getSupportFragmentManager(),
                             TAG,
                             getString(R.string.dialog_title_error),
                             getString(R.string.initial_duplication_error_message),
                             getString(R.string.dialog_positive_button_label_default),
                             null,
                             -1,
                             0);
                        break;
                    // Code 3 returns the input at once, without comparing it to the original
                    // initial.
                    case 3:
                        Intent callingIntent = new Intent();
                        callingIntent.putExtra(
                                "initialValueKey",
                                initialInput);
                        setResult(RESULT_OK, callingIntent);
                        finish();
                        break;
                    // Any other code, including a missing one, only leaves the screen open with
                    // the progress dialog closed.
                    default:
                        break;
                }
                // Returns early on the 200 path, so only the handleSdkResult path reaches the END
                // log.
                return;
            } else {
                handleSdkResult(result);
            }
            Logger.logDetail(TAG, "InitialInfoRunnable_onPostExecute", "END");
        }
    }

    // 元のイニシャルから変更されている場合は確認ダイアログを表示する
    private void checkAlreadyRegistered() {
        // Finishes with the input when the screen was opened without an initial or the input
        // equals it; otherwise shows a confirmation dialog with id -2, handled by
        // onClickPositiveButton. The comparison is case-sensitive against the upper-cased input:
        // intent "ABC" with typed "abc" finishes, while intent "abc" with the same input asks for
        // confirmation.
        Logger.logDetail(TAG, "alreadyRegisteredInitialChangeCheck", "START");
        if (TextUtils.isEmpty(intentInitialValue) || initialInput.equals(intentInitialValue)) {
            Intent callingIntent = new Intent();
            callingIntent.putExtra("initialValueKey", initialInput);
            setResult(RESULT_OK, callingIntent);
            finish();
        } else {
            CustomAlertDialog.showDialog(WiFiInitialChangeActivity.this,
                    getSupportFragmentManager(), // fragment manager
                    TAG, // tag
                    getString(R.string.dialog_title_confirm), // title
                    getString(R.string.initial_change_error_message), // message
                    getString(R.string.btn_next), // positive msg
                    getString(R.string.dialog_negative_button_label_default), // negative msg
                    -2,
                    0);
        }
        Logger.logDetail(TAG, "alreadyRegisteredInitialChangeCheck", "END");
    }

    @Override
    public void onCancel(int who) {
    }

    @Override
    public void onDismiss(int who) {
    }

    /**
     * Id -2 is the change confirmation from checkAlreadyRegistered and returns the same result as
     * a direct acceptance; ids -1 and 5 from the other dialogs fall to default.
     */
    @Override
    public void onClickPositiveButton(int whichDialog) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        switch (whichDialog) {
            // イニシャル変更確認ダイアログ
            case -2: {
                Intent callingIntent = new Intent();
                callingIntent.putExtra("initialValueKey", initialInput);
                setResult(RESULT_OK, callingIntent);
                finish();
                break;
            }
            default:
                // NOP
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * Declining the confirmation only logs, leaving the user on this screen to edit the initial.
     */
    @Override
    public void onClickNegativeButton(int whichDialog) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * 進捗ダイアログを閉じる
     */
    private void dismissProgressDialog() {
        Logger.logDetail(TAG, "dismissProgressDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "dismissProgressDialog", "END");
    }
    /**
     * 進捗ダイアログ表示
     */
    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment.show(getSupportFragmentManager(),
                R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_initial_change);
        Intent callingIntent = getIntent();
        intentInitialValue = callingIntent.getStringExtra("initial");
        initView();
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        // Closes the progress dialog and drops any running request; with worker null, the task's
        // pending UI callback fails the worker == self check.
        dismissProgressDialog();
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

        AnalyticsEvents.sendScreenView(this.getApplication(), "Wi-Fi体重体組成計イニシャル設定");

        Intent callingIntent = getIntent();
        if (callingIntent != null) {
            // Replaces initialInput on every resume, with null when the extra is absent; the field
            // is prefilled only for a non-empty value.
            initialInput = callingIntent.getStringExtra("initialValueKey");
        }
        if (!TextUtils.isEmpty(initialInput)) {
            mitialEditText.setText(initialInput);
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    private void initView() {
        Logger.logDetail(TAG, "init", "START");
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.set_scales_device_sub_title);

        mitialEditText = (EditText) findViewById(R.id.title_txt);
        mitialEditText.setTransformationMethod(new InputTransformationMethod());
        mitialEditText.setOnKeyListener(hideKeyboardListener);
        Button mSettingButton = (Button) findViewById(R.id.setting_button);
        mSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AnalyticsEvents.sendTapEvent(
                        WiFiInitialChangeActivity.this.getApplication(),
                        "Wi-Fi体重体組成計イニシャル設定画面の設定タップ");

                // Exactly three characters are required; otherwise the dialog with id 5 is shown
                // and nothing is sent.
                if (TextUtils.isEmpty(mitialEditText.getText().toString())
                        || mitialEditText.getText().toString().length() != 3) {
                    Logger.logInfo(TAG, "onClick settingButton mInitialEditText input_error");

                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG, // tag
                            getString(R.string.error_title), // title
                            getString(R.string.error_input_initial), // Message
                            getString(R.string.btn_positive), null, // Button(s)
                            5); // ID
                } else {
                    // Upper-cased before sending, so "abc" is sent and returned as "ABC".
                    initialInput = mitialEditText.getText().toString().toUpperCase();
                    // While a request runs, further taps only update initialInput and start
                    // nothing.
                    if (worker == null) {
                        worker = new Thread(new InitialInfoTask(getApplicationContext()));
                        // The progress dialog is shown before the thread starts, so the task can
                        // always find it to dismiss.
                        showProgressDialog();
                        worker.start();
                    }
                }
            }

        });

        Logger.logDetail(TAG, "init", "END");
    }
}
