/*
 * Registers a Wi-Fi body composition scale from a 16-character PID typed into four 4-character
 * fields. Pressing Next starts a chain of worker threads; each runs its request off the UI thread,
 * posts its result handler back with runOnUiThread, clears its own thread field there and, on
 * success, starts the next step. The chain looks up the scale by PID, checks the stored initial
 * against the server, picks a user number (directly or through a dialog), reads and rewrites the
 * scale's settings, and finally registers the PID with that number before opening
 * WiFiSettingSkipActivity. The steps pass data through the activity's fields, and onPause
 * interrupts every step thread that is still set and hides the progress dialog.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.CustomAlertDialog;
import jp.co.belnovan.android.watashimove2.util.InitialInfoHelper;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.EqBodyInfo;
import jp.co.belnovan.android.watashimove2.model.InitialInfo;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both the simple dialogs and the custom alert dialog; only the positive button under
 * request code -3 moves the flow on.
 */
public class WiFiInputPIDActivity extends ErrorDialogActivity implements SimpleDialogFragment.DialogEventListener, CustomAlertDialog.DialogEventListener {

    private static final String TAG = WiFiInputPIDActivity.class.getSimpleName();

    /**
     * One field per chain step, non-null while that step's thread exists. The Next handler starts
     * a lookup only when eqBodyInfoThread is null, and each result handler sets its own field back
     * to null.
     */
    private Thread eqBodyInfoThread = null;
    private Thread initialInfoThread = null;
    private Thread wifiSettingThread = null;
    private Thread eqSettingPutThread = null;
    private Thread registerThread = null;

    /** 機器設定 */
    private static DeviceSetting m_deviceSetting;
    /**
     * Read from the launching intent, 0 when absent, and written into the new setting's
     * prefecture.
     */
    private Short prefecture;
    /**
     * Concatenation of the four PID fields, set on each Next tap and sent by the lookup, the
     * initial check and the registration.
     */
    private String pid;
    /**
     * Reply of the initial check, kept for the initials and slot lookups in confirmEmptyInitial
     * and the release-user listener.
     */
    private InitialInfo initialInfo;
    /**
     * Initial stored in shared preferences under intentInputInitialKey; read on each Next tap,
     * sent to the initial check and compared with initialParam.
     */
    private String initialValue;
    /**
     * Initial passed by the launching intent; when non-empty and different from initialValue, a
     * confirmation dialog comes before slot selection.
     */
    private String initialParam;
    /**
     * Part number from the PID lookup, or an empty string when the lookup gives none, so equals
     * can be called on it safely afterwards.
     */
    private String partNumber;

    /**
     * First entry of the settings list read back by EqSettingGetTask; its device, model, use
     * number and latest weight seed newDeviceSetting.
     */
    private DeviceSetting savedDeviceSetting;
    /**
     * Created only when the initial check succeeds, so it is null before that; confirmEmptyInitial
     * and the release-user listener need it.
     */
    private InitialInfoHelper settingLogic;
    /**
     * Device code from the PID lookup, 0 when none is given; compared with the body composition id
     * in confirmEmptyInitial.
     */
    private int deviceCode;

    /**
     * User number sent with the registration; starts at 1 and is replaced by oneself, the helper's
     * free slot, or the slot picked in the release-user dialog.
     */
    private int number = 1;
    /**
     * Setting built in EqSettingGetTask and serialized by makeEqSettingJson for the PUT step.
     */
    private DeviceSetting newDeviceSetting;

    /**
     * User number reported by the PID lookup; Integer.MIN_VALUE means none was reported, and
     * confirmEmptyInitial then ignores it.
     */
    private int oneself = Integer.MIN_VALUE;

    /**
     * Managers for the four PID fields in left-to-right order; each knows its neighbours for
     * moving focus.
     */
    private PidEditManager pidEditor1;
    private PidEditManager pidEditor2;
    private PidEditManager pidEditor3;
    private PidEditManager pidEditor4;


    /**
     * Sends the screen-view analytics event every time the screen returns to the foreground, not
     * only on first creation.
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        // 画面遷移時
        AnalyticsEvents.sendScreenView(getApplication(), "Wi-Fi体重体組成計PID入力");
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * Interrupting only signals each thread; a result handler already posted to the UI thread is
     * not removed by it. Clearing the fields lets a later Next tap start a fresh chain.
     */
    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        dismissProgressDialog();
        if (eqBodyInfoThread != null) {
            eqBodyInfoThread.interrupt();
            eqBodyInfoThread = null;
        }
        if (initialInfoThread != null) {
            initialInfoThread.interrupt();
            initialInfoThread = null;
        }
        if (wifiSettingThread != null) {
            wifiSettingThread.interrupt();
            wifiSettingThread = null;
        }
        if (eqSettingPutThread != null) {
            eqSettingPutThread.interrupt();
            eqSettingPutThread = null;
        }
        if (registerThread != null) {
            registerThread.interrupt();
            registerThread = null;
        }
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_input_pid);

        Intent intent = getIntent();
        // Kept in a static field, so it is shared across instances of this activity; here it
        // supplies only the model and log output of the registration step.
        m_deviceSetting = (DeviceSetting) intent.getSerializableExtra(
                "device_setting");
        prefecture = intent.getShortExtra("prefecture", (short) 0);
        initialParam = intent.getStringExtra("initial");

        // The layout must be set before initViews, since the managers look up their fields with
        // findViewById.
        initViews();
        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * Only request code -3, the initial-change confirmation from checkAlreadyRegisteredInitial,
     * continues to slot selection; any other code is ignored.
     */
    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        if (requestCode == -3) {
            confirmEmptyInitial();
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * Declining leaves the chain stopped; the progress dialog was already hidden before the
     * confirmation appeared.
     */
    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    /**
     * Positive button of the dialog listing registered users, shown when four or more initials
     * exist. When currentDialog is non-null its selected row is mapped by the helper to that
     * user's number; otherwise number keeps its current value. Either way the settings step starts
     * next.
     */
    private DialogInterface.OnClickListener releaseUserListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            Logger.logDetail(TAG, "releaseUserPositiveBtnClickListener", "START");
            int whichNumber = -1;
            if (null != currentDialog) {
                whichNumber = currentDialog.getSelectedIndex();

                number = settingLogic.getBodyCompositionNumber(whichNumber, initialInfo);
            }
            startWiFiSetting();
            dialog.dismiss();
            Logger.logDetail(TAG, "releaseUserPositiveBtnClickListener", "END");
        }
    };

    private void dismissProgressDialog() {
        Logger.logDetail(TAG, "dismissProgressDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "dismissProgressDialog", "END");
    }

    /**
     * Reached on duplicate code 1. It hides the progress dialog, then asks for confirmation under
     * request code -3 only when the intent gave an initial that differs from the stored one; an
     * empty intent initial or a match goes straight to slot selection.
     */
    private void checkAlreadyRegisteredInitial() {
        Logger.logDetail(TAG, "alreadyRegisteredInitialChangeCheck", "START");

        dismissProgressDialog();

        if (!TextUtils.isEmpty(initialParam)) {
            // 保存済みのイニシャルと指定されたイニシャルが異なるか
            if (!initialValue.equals(initialParam)) {
                CustomAlertDialog.showDialog(
                        this,
                        getSupportFragmentManager(),
                        TAG,
                        getString(R.string.dialog_title_confirm),
                        getString(R.string.initial_change_error_message),
                        getString(R.string.btn_next),
                        getString(R.string.dialog_negative_button_label_default),
                        -3,
                        1
                );
            } else {
                confirmEmptyInitial();
            }
        } else {
            confirmEmptyInitial();
        }

        Logger.logDetail(TAG, "alreadyRegisteredInitialChangeCheck", "END");
    }

    /**
     * Chooses the user number for registration, then either starts the settings step or waits on
     * the user to pick a slot to replace.
     */
    private void confirmEmptyInitial() {
        Logger.logDetail(TAG, "confirmUserEmptyInital", "START");
        String[] initials = settingLogic.getBodyCompositionInitials(initialInfo);
        // For a body composition device whose part number is the HBF_253W model, a reported
        // oneself value is used as the number and no slot search happens.
        if (deviceCode == DeviceId.BodyComposition.shortValue() && partNumber.equals(DeviceModel.HBF_253W.getModel(getApplicationContext()))) {
            if (oneself != Integer.MIN_VALUE) {
                number = oneself;
                startWiFiSetting();
                Logger.logDetail(TAG, "confirmUserEmptyInital", "END");
                return;
            }
        }
        // With no initials or fewer than four, e.g. three registered users, the helper's free-slot
        // number is used and the flow goes on at once; with four or more, the release-user dialog
        // appears and the flow resumes in releaseUserListener.
        if (null == initials || initials.length < 4) {
            number = settingLogic.getBodyCompositionFreeSlot(initialInfo);
            startWiFiSetting();
        } else {
            // The progress dialog is hidden because the flow now waits on the user's choice.
            dismissProgressDialog();
            showReleaseUserDialog(releaseUserListener, initials);
        }
        Logger.logDetail(TAG, "confirmUserEmptyInital", "END");
    }

    private void initViews() {
        Logger.logDetail(TAG, "init", "START");
        // Integer.MIN_VALUE is passed where a field has no neighbour, so the first field has no
        // previous and the last no next; the managers check those looked-up views for null before
        // moving focus.
        this.pidEditor1 = new PidEditManager(this, R.id.title_txt, Integer.MIN_VALUE, R.id.title_txt1);
        this.pidEditor2 = new PidEditManager(this, R.id.title_txt1, R.id.title_txt, R.id.title_txt2);
        this.pidEditor3 = new PidEditManager(this, R.id.title_txt2, R.id.title_txt1, R.id.title_txt3);
        this.pidEditor4 = new PidEditManager(this, R.id.title_txt3, R.id.title_txt2, Integer.MIN_VALUE);

        Button next = (Button) findViewById(R.id.next_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(
                        getApplication(),
                        "Wi-Fi体重体組成計PID入力画面の次へタップ"
                );
                // A PID is accepted only at exactly 16 characters, i.e. all four fields full at
                // 4+4+4+4; any short field makes it shorter and shows the input error dialog under
                // request code 5.
                pid = getPidString();
                if (!TextUtils.isEmpty(pid) && pid.length() == 16) {
                    // The stored initial is re-read on every tap and later sent to the initial
                    // check.
                    initialValue = SharedPreferencesUtil.getString(WiFiInputPIDActivity.this, "intentInputInitialKey", null);
                    // A tap while the lookup thread field is set starts nothing new.
                    if (eqBodyInfoThread == null) {
                        eqBodyInfoThread = new Thread(new EqBodyInfoTask(getApplicationContext()));
                        // The progress dialog is shown before the thread starts and stays up
                        // across the later steps until one of them hides it.
                        showProgressDialog();

                        eqBodyInfoThread.start();
                    }
                } else {
                    Logger.logInfo(TAG, "onClick nextButton mPid input_error");

                    SimpleDialogFragment.showDialog(
                            getSupportFragmentManager(),
                            TAG,
                            getString(R.string.error_title),
                            getString(R.string.error_input_pid),
                            getString(R.string.btn_positive),
                            null,
                            5);
                }
            }
        });
        Logger.logDetail(TAG, "init", "END");
    }

    // PID入力欄(4桁ずつ)の入力とフォーカス移動を制御する
    private static class PidEditManager implements TextWatcher, View.OnKeyListener {
        /**
         * Field this manager watches; previousEditText and nextEditText are null for the end
         * fields, and every focus move checks for that.
         */
        private EditText editText;
        private EditText previousEditText;
        private EditText nextEditText;

        /**
         * Registers itself as both key listener and text watcher of its field; the field takes
         * plain text with the visible-password variation, so letters as well as digits can be
         * typed.
         */
        public PidEditManager(WiFiInputPIDActivity owner, int thisEditID, int previousEditID, int nextEditID) {
            Logger.logDetail(TAG, "EditPidManager", "START");
            this.editText = (EditText) owner.findViewById(thisEditID);
            this.previousEditText = (EditText) owner.findViewById(previousEditID);
            this.nextEditText = (EditText) owner.findViewById(nextEditID);
            this.editText.setOnKeyListener(this);
            this.editText.addTextChangedListener(this);

            this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Logger.logDetail(TAG, "EditPidManager", "END");
        }

        /**
         * Returns the field's text as typed, possibly shorter than four characters; getPidString's
         * total length is what reveals incomplete input.
         */
        public String getPid() {
            return this.editText != null ? this.editText.getText().toString() : null;
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Keeps each field to four characters and moves focus forward once the cursor reaches
         * position 4.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Logger.logDetail(TAG, "afterTextChanged", "START");
            boolean ignoreUnderline = false;
            // Only the first four characters are searched; any UnderlineSpan there suspends both
            // the truncation and the focus jump for this change.
            if (s.length() > 0) {
                int end = s.length() > 4 ? 4 : s.length();
                Object[] spans = s.getSpans(0, end, Object.class);
                if (spans != null) {
                    for (Object span : spans) {
                        if (span instanceof UnderlineSpan) {
                            ignoreUnderline = true;
                            break;
                        }
                    }
                }
            }
            // Example: pasting 12345 into an empty field leaves the cursor at 5; the text is cut
            // to 1234 and the cursor clamped to 4. Setting the text calls this watcher again with
            // four characters, so the cut does not repeat.
            if (ignoreUnderline == false && s.length() > 4) {
                int cursor = this.editText.getSelectionStart();
                String text = s.toString();
                text = text.substring(0, 4);
                this.editText.setText(text);
                cursor = cursor > 4 ? 4 : cursor;
                this.editText.setSelection(cursor);
            }

            // With the cursor after the fourth character, focus moves to the next field with its
            // cursor at the end of that field's text; the last field has no next and keeps focus.
            if (this.editText.getSelectionStart() == 4 && ignoreUnderline == false
                    && this.nextEditText != null) {
                this.nextEditText.requestFocus();
                this.nextEditText.setSelection(this.nextEditText.getText().toString().length());
            }
            Logger.logDetail(TAG, "afterTextChanged", "END");
        }


        /**
         * Returning false leaves every key to the field's normal handling, so this listener only
         * adds focus and keyboard effects.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent e) {
            Logger.logDetail(TAG, "onKey", "START");
            if (e.getAction() == KeyEvent.ACTION_DOWN) {
                // Delete with the cursor at the start and no selection moves to the end of the
                // previous field; the key event stays with the current field, so one press only
                // moves focus.
                if (keyCode == KeyEvent.KEYCODE_DEL && this.editText.getSelectionStart() == 0 && this.editText.getSelectionEnd() == 0) {
                    if (this.previousEditText != null) {
                        this.previousEditText.requestFocus();
                        this.previousEditText.setSelection(this.previousEditText.getText().toString().length());
                    }
                }
            }

            // Enter hides the soft keyboard; this check is not limited to key-down, so it runs for
            // both the down and the up event.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            }
            Logger.logDetail(TAG, "onKey", "END");
            return false;
        }
    }

    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    /**
     * Joins the four fields in order, e.g. AB12 + CD34 + EF56 + GH78 gives the 16-character string
     * AB12CD34EF56GH78.
     */
    private String getPidString() {
        Logger.logDetail(TAG, "getPidString", "START");
        return this.pidEditor1.getPid() + this.pidEditor2.getPid() + this.pidEditor3.getPid() + this.pidEditor4.getPid();
    }

    /**
     * First step: looks up the scale by PID to learn its device code, part number and oneself
     * value. Its post step is posted to the UI thread with runOnUiThread.
     */
    private class EqBodyInfoTask implements Runnable {
        private Context context;
        WatashiMoveApi apiClient;

        EqBodyInfoTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on the worker thread, since run calls it directly; a failure here only logs, and
         * doInBackground tries to obtain the client again.
         */
        protected void onPreExecute() {
            Logger.logDetail(TAG, "EqBodyInfoRunnable_onPreExecute", "START");
            try {
                apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "EqBodyInfoRunnable_onPreExecute", "END");
        }

        /**
         * Sends the PID as a GET to api/eqbodyinfo.php; a client error is wrapped in an ApiResult
         * so the UI-side handler treats it like any other failed response.
         */
        protected ApiResult doInBackground(Void... params) {
            Logger.logDetail(TAG, "EqBodyInfoRunnable_doInBackground", "START");
            Hashtable<String, String> body = new Hashtable<String, String>();
            body.put("pid", pid);
            try {
                if (apiClient == null) apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
                Logger.logDetail(TAG, "EqBodyInfoRunnable_doInBackground", "END");
                return new ApiResult(apiClient.freeFormatGetRequest("api/eqbodyinfo.php", body));
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "EqBodyInfoRunnable_doInBackground", "END");
                return new ApiResult(e, context);
            }
        }

        /**
         * Runs on the UI thread. A non-200 status goes to the shared SDK error handling; a 200
         * reply that yields no object shows the generic alert; otherwise the initial check starts
         * with the progress dialog still up.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "EqBodyInfoRunnable_onPostExecute", "START");
            eqBodyInfoThread = null;
            if (result.statusCode == 200) {
                EqBodyInfo eqBodyInfo = null;
                try {
                    // Only fields marked with Gson's Expose annotation are read; a reply that
                    // parses to nothing leaves eqBodyInfo null and falls into the error branch
                    // below.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    eqBodyInfo = gson.fromJson(String.valueOf(result.value), EqBodyInfo.class);
                } catch (JsonSyntaxException e) {
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                }
                if (eqBodyInfo == null) {
                    // 画面遷移しない
                    dismissProgressDialog();
                    Logger.logError(TAG, "機器登録用カラダ情報が取得失敗");
                    // エラー処理
                    ApiResult error = new ApiResult();
                    error.statusCode = 1;
                    SdkErrorDialogs.showAlertByType(WiFiInputPIDActivity.this, getSupportFragmentManager(), error, 2);
                    return;
                }
                // Missing values become device code 0, an empty part number and Integer.MIN_VALUE
                // for oneself, so later comparisons see no match instead of a null.
                Short device = eqBodyInfo.device;
                if (device != null) {
                    deviceCode = device.shortValue();
                } else {
                    deviceCode = 0;
                }
                EqBodyInfo.DeviceInfo deviceInfo = eqBodyInfo.deviceinfo;
                if (deviceInfo != null && null != deviceInfo.partNumber) {
                    partNumber = deviceInfo.partNumber;
                } else {
                    partNumber = "";
                }

                Integer oneselfi = eqBodyInfo.oneself;
                if (oneselfi != null) {
                    oneself = oneselfi.intValue();
                } else {
                    oneself = Integer.MIN_VALUE;
                }

                if (initialInfoThread == null) {
                    initialInfoThread = new Thread(new InitialInfoTask(WiFiInputPIDActivity.this));
                }
                initialInfoThread.start();
            } else {
                dismissProgressDialog();
                // 共通エラーダイアログ
                handleSdkResult(result);
                Logger.logDetail(TAG, "EqBodyInfoRunnable_onPostExecute", "END");
            }
        }

        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Second step: sends the PID and the stored initial to api/initial_info.php and routes the
     * flow by the duplicate code in the reply.
     */
    private class InitialInfoTask implements Runnable {
        private Activity activity;
        private Context context;
        WatashiMoveApi apiClient;

        /**
         * Keeps the activity so the result handler can be posted with its runOnUiThread, and its
         * application context for building error results.
         */
        InitialInfoTask(Activity activity) {
            this.context = activity.getApplicationContext();
            this.activity = activity;
        }

        protected void onPreExecute() {
            Logger.logDetail(TAG, "InitialInfoRunnable_onPreExecute", "START");
            try {
                apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "InitialInfoRunnable_onPreExecute", "END");
        }

        protected ApiResult doInBackground(Void... params) {
            Logger.logDetail(TAG, "InitialInfoRunnable_doInBackground", "START");
            Hashtable<String, String> body = new Hashtable<String, String>();
            body.put("pid", WiFiInputPIDActivity.this.pid);
            body.put("initial", WiFiInputPIDActivity.this.initialValue);

            try {
                if (apiClient == null) apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
                Logger.logDetail(TAG, "InitialInfoRunnable_doInBackground", "END");
                return new ApiResult(apiClient.freeFormatGetRequest("api/initial_info.php", body));
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "InitialInfoRunnable_doInBackground", "END");
                return new ApiResult(e, context);
            }
        }

        /**
         * Clears its thread field, then parses the reply, stores it and creates the
         * InitialInfoHelper before branching, since every continuing path reads initialInfo and
         * settingLogic.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "InitialInfoRunnable_onPostExecute", "START");
            WiFiInputPIDActivity.this.initialInfoThread = null;
            if (result.statusCode == 200) {
                InitialInfo initialInfo = null;
                try {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    initialInfo = gson.fromJson(String.valueOf(result.value), InitialInfo.class);
                } catch (JsonSyntaxException e) {
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                }
                if (initialInfo == null) {
                    // 画面遷移しない
                    dismissProgressDialog();
                    Logger.logError(TAG, "イニシャル重複チェック情報が取得失敗");
                    // エラー処理
                    ApiResult error = new ApiResult();
                    error.statusCode = 1;
                    SdkErrorDialogs.showAlertByType(WiFiInputPIDActivity.this, getSupportFragmentManager(), error, 2);
                    return;
                }
                // A missing duplicate code becomes Integer.MIN_VALUE, which matches no branch
                // below and only hides the progress dialog.
                Integer duplicate = initialInfo.duplicate;
                if (null == duplicate) {
                    initialInfo.duplicate = Integer.MIN_VALUE;
                }
                WiFiInputPIDActivity.this.initialInfo = initialInfo;
                int duplicateCode = WiFiInputPIDActivity.this.initialInfo.duplicate;
                WiFiInputPIDActivity.this.settingLogic = new InitialInfoHelper();
                // Code 1 checks the intent's initial against the stored one, code 3 goes straight
                // to slot selection, code 2 shows the duplication error; any other code ends the
                // flow with the dialog hidden and no message.
                if (duplicateCode == 1) {
                    checkAlreadyRegisteredInitial();
                } else if (duplicateCode == 3) {
                    confirmEmptyInitial();
                } else if (duplicateCode == 2) {
                    dismissProgressDialog();
                    showInitialDuplicationError();
                } else {
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
                handleSdkResult(result);
                Logger.logDetail(TAG, "InitialInfoRunnable_onPostExecute", "END");
            }
        }

        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Third step, started through startWiFiSetting once the user number is chosen: reads the
     * current settings and builds the setting to upload.
     */
    private class EqSettingGetTask implements Runnable {
        private Context context;
        WatashiMoveApi apiClient;

        EqSettingGetTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPreExecute", "START");
            try {
                apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPreExecute", "END");
        }

        protected ApiResult doInBackground(Void... params) {
            Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "START");
            Hashtable<String, String> body = new Hashtable<String, String>();
            // The request always names the body composition device and the HBF_253W model,
            // whatever device code the PID lookup reported.
            body.put("device", String.valueOf(DeviceId.BodyComposition));
            body.put("model", DeviceModel.HBF_253W.getModel(getApplicationContext()));
            try {
                if (apiClient == null) apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
                Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "END");
                return new ApiResult(apiClient.freeFormatGetRequest("api/eqsetting.php", body));
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "END");
                return new ApiResult(e, context);
            }
        }

        /**
         * Clears wifiSettingThread, the field this step was started in.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPostExecute", "START");
            wifiSettingThread = null;

            if (result.statusCode == 200) {
                try {
                    Logger.logInfo(TAG, "[RESPONSE]:" + result.value.toString());
                    // The reply is a JSON object whose datas value is parsed as a list of
                    // settings; only the first entry is kept.
                    Type type = new TypeToken<Collection<DeviceSetting>>() {
                    }.getType();
                    JSONObject jsonObject = new JSONObject(String.valueOf(result.value));

                    Gson gson1 = new Gson();
                    List<DeviceSetting> deviceSettings = gson1.fromJson(jsonObject.getString("datas"), type);

                    // An empty or missing list leaves savedDeviceSetting unchanged, which is null
                    // on a first pass and leads to the error branch below.
                    if (null != deviceSettings && !deviceSettings.isEmpty()) {
                        savedDeviceSetting = deviceSettings.get(0);
                    }
                } catch (JSONException e) {
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                }
                if (null == savedDeviceSetting) {
                    // 設定情報がない場合。
                    dismissProgressDialog();
                    Logger.logError(TAG, "機器設定(参照)情報が取得失敗");
                    ApiResult error = new ApiResult();
                    error.statusCode = 1;
                    SdkErrorDialogs.showAlertByType(WiFiInputPIDActivity.this, getSupportFragmentManager(), error, 2);
                    return;
                }
                // Null device and model become 0 and an empty string before being copied into the
                // new setting.
                if (null == savedDeviceSetting.device) {
                    savedDeviceSetting.device = 0;
                }
                if (null == savedDeviceSetting.model) {
                    savedDeviceSetting.model = "";
                }

                // The upload copies device, model and use number, and carries one entry with
                // number 1 whose prefecture comes from the intent and whose initial is re-read
                // from shared preferences.
                newDeviceSetting = new DeviceSetting();
                newDeviceSetting.device = savedDeviceSetting.device;
                newDeviceSetting.model = savedDeviceSetting.model;
                newDeviceSetting.useNumber = savedDeviceSetting.useNumber;
                newDeviceSetting.numberinfo = new ArrayList<DeviceSetting.NumberInfo>();
                DeviceSetting.NumberInfo numberInfo = newDeviceSetting.new NumberInfo();
                numberInfo.number = 1;
                numberInfo.settinginfo = new SettingInfo();
                numberInfo.settinginfo.prefecture = (int) prefecture;
                String intentInputInitialKey = SharedPreferencesUtil.getString(WiFiInputPIDActivity.this, "intentInputInitialKey", null);
                numberInfo.settinginfo.initial = intentInputInitialKey;
                numberInfo.settinginfo.weightOnly = 1;
                // The latest weight comes from the first saved entry only when the list, its first
                // entry, that entry's settinginfo and the weight are all present; otherwise 60 is
                // used.
                if (savedDeviceSetting.numberinfo != null &&
                        !savedDeviceSetting.numberinfo.isEmpty() &&
                        savedDeviceSetting.numberinfo.get(0).settinginfo != null &&
                        savedDeviceSetting.numberinfo.get(0).settinginfo.latestWeight != null) {
                    numberInfo.settinginfo.latestWeight = savedDeviceSetting.numberinfo.get(0).settinginfo.latestWeight;
                } else {
                    numberInfo.settinginfo.latestWeight = 60;
                }
                // All seven measurement items, like weightOnly above, are set to 1 on every upload
                // regardless of the saved values.
                numberInfo.settinginfo.weight = 1;
                numberInfo.settinginfo.bodyFat = 1;
                numberInfo.settinginfo.skeletalFullBody = 1;
                numberInfo.settinginfo.visceralFatLevel = 1;
                numberInfo.settinginfo.bodyAge = 1;
                numberInfo.settinginfo.bmi = 1;
                numberInfo.settinginfo.basalMetabolism = 1;

                newDeviceSetting.numberinfo.add(numberInfo);

                // The setting is serialized here on the UI thread and handed to the PUT step as
                // its request body.
                String json = makeEqSettingJson();
                if (eqSettingPutThread == null) {
                    eqSettingPutThread = new Thread(new EqSettingPutTask(getApplicationContext(), json));
                }
                eqSettingPutThread.start();
            } else {
                dismissProgressDialog();
                handleSdkResult(result);
                Logger.logDetail(TAG, "EqsettingGetRunnable_onPostExecute", "END");
            }
        }

        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Fourth step: PUTs the prepared JSON to api/eqsetting.php and starts the registration when
     * the reply reports one updated record.
     */
    private class EqSettingPutTask implements Runnable {
        private Context context;
        WatashiMoveApi apiClient;
        private String requestBody;

        EqSettingPutTask(Context context, String requestBody) {
            this.context = context;
            this.requestBody = requestBody;
        }

        protected void onPreExecute() {
            Logger.logDetail(TAG, "EqSettingPutRunnable_onPreExecute", "START");
            try {
                apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail("機器設定", e.getMessage(), e);
            }
            Logger.logDetail(TAG, "EqSettingPutRunnable_onPreExecute", "END");
        }

        protected ApiResult doInBackground(String... body) {
            Logger.logDetail(TAG, "EqSettingPutRunnable_doInBackground", "START");
            String url = "api/eqsetting.php";
            try {
                if (apiClient == null) apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
                Logger.logDetail(TAG, "EqSettingPutRunnable_doInBackground", "END");
                return new ApiResult(apiClient.freeFormatPutRequest(url, requestBody));

            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "EqSettingPutRunnable_doInBackground", "END");
                return new ApiResult(e, context);
            }
        }

        /**
         * An update_count of exactly 1 continues to registration; a count that cannot be read from
         * the JSON stays 0, and any count other than 1 hides the progress dialog without showing
         * an error.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "EqSettingPutRunnable_onPostExecute", "START");
            eqSettingPutThread = null;
            if (result.statusCode == 200) {
                int updateCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result.value));
                    Gson gson1 = new Gson();
                    Integer upValue = gson1.fromJson(jsonObject.getString("update_count"), Integer.class);
                    updateCount = upValue.intValue();
                } catch (JSONException e) {
                    Logger.logErrorDetail(TAG, "JsonException", e);
                }
                // setting登録が成功したら
                if (updateCount == 1) {
                    if (registerThread == null) {
                        registerThread = new Thread(new RegisterEquipmentTask(getApplicationContext()));
                    }
                    registerThread.start();
                } else {
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
                // 共通エラーダイアログ
                handleSdkResult(result);
                Logger.logDetail(TAG, "EqSettingPutRunnable_onPostExecute", "END");
            }
        }

        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Last step: registers the PID under the chosen user number and, on success, opens
     * WiFiSettingSkipActivity with register_mode 1.
     */
    private class RegisterEquipmentTask implements Runnable {
        private Context context;
        WatashiMoveApi apiClient;

        RegisterEquipmentTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            Logger.logDetail(TAG, "RegistEquipmentRunnable_onPreExecute", "START");
            try {
                Logger.logError("機器登録", "開始");
                apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail("機器登録", e.getMessage(), e);
            }
            Logger.logDetail(TAG, "RegistEquipmentRunnable_onPreExecute", "END");
        }

        protected ApiResult doInBackground(Void... params) {
            Logger.logDetail(TAG, "RegistEquipmentRunnable_doInBackground", "START");
            // The body is built by hand; JSONObject.quote adds the quotes and escapes the PID.
            // Example: pid AB12CD34EF56GH78 with number 2 gives
            // {"pid":"AB12CD34EF56GH78","number":2}.
            String requestBody = "{\"pid\":" + JSONObject.quote(pid) + ",\"number\":" + number + "}";

            String url = "api/equipment.php";
            try {
                if (apiClient == null) apiClient = WatashiMoveApiHelper.getApi(getApplicationContext());
                Logger.logDetail(TAG, "RegistEquipmentRunnable_doInBackground", "END");
                return new ApiResult(apiClient.freeFormatPostRequest(url, requestBody));
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "RegistEquipmentRunnable_doInBackground", "END");
                // Error results from this step also carry the model of the device setting passed
                // in by the intent.
                return new ApiResult(e, context, m_deviceSetting.model);
            }
        }

        /**
         * The progress dialog is hidden before the result is checked, since every path here ends
         * the chain.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "RegistEquipmentRunnable_onPostExecute", "START");
            registerThread = null;
            dismissProgressDialog();
            if (result.statusCode == 200) {
                int updateCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result.value));
                    Gson gson1 = new Gson();
                    Integer upValue = gson1.fromJson(jsonObject.getString("add_count"), Integer.class);
                    updateCount = upValue.intValue();
                } catch (JSONException e) {
                    Logger.logErrorDetail(TAG, "JsonException", e);
                }
                // Only an add_count of 1 is success; any other count, an unreadable count or a
                // non-200 status falls through to the common error handling.
                if (updateCount == 1) {
                    Logger.logError("機器登録", "成功");
                    Logger.logError("機器登録", "型番：" + m_deviceSetting.model);
                    Logger.logError("機器登録", "カテゴリ：" + m_deviceSetting.device);

                    // This activity is not finished when the next screen opens, so it stays on the
                    // back stack.
                    Intent intent = new Intent(WiFiInputPIDActivity.this, WiFiSettingSkipActivity.class);
                    intent.putExtra("register_mode", 1);
                    WiFiInputPIDActivity.this.startActivity(intent);
                    return;
                }
            }
            Logger.logError("機器登録", "失敗");
            // 共通エラーダイアログ
            handleSdkResult(result);
            Logger.logDetail(TAG, "RegistEquipmentRunnable_onPostExecute", "END");
        }

        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Starts the settings read; it is called only after number has been chosen, from
     * confirmEmptyInitial or releaseUserListener.
     */
    private void startWiFiSetting() {
        Logger.logDetail(TAG, "wiFiSettingFinish", "START");
        if (wifiSettingThread == null) {
            wifiSettingThread = new Thread(new EqSettingGetTask(getApplicationContext()));
        }
        wifiSettingThread.start();
        Logger.logDetail(TAG, "wiFiSettingFinish", "END");
    }

    /**
     * Serializes newDeviceSetting with the API helper's weight and body-fat config format, so
     * newDeviceSetting must already be built.
     */
    private String makeEqSettingJson() {
        Logger.logDetail(TAG, "makeEqSettingJson", "START");
        String json = WatashiMoveApiHelper.toWeightBodyFatConfigJson(newDeviceSetting);
        return json;
    }
}
