/*
 * Lets the user edit or delete one stored blood pressure record that the launching screen passes
 * in through Intent extras: a timestamp string plus systolic, diastolic and pulse integers.
 * Tapping a value field opens a number picker dialog, whose result comes back through
 * onNumberChosen or onNeutralChosen and updates both the field text and the matching cached int.
 * The save menu item parses the three field texts, validates them and sends an update through
 * BloodPressureRequest. The delete button asks for confirmation and then sends a delete. Both
 * requests show a progress dialog and share one success callback, which returns the record's date
 * to the caller and closes the screen, and one error listener, which shows an error dialog.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.NumberChooseDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.NumberChooseDialogFragment.NeutralNumberChooseListener;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.api.BloodPressureRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

/**
 * Serves as the listener for both the simple confirm and error dialogs and the number picker
 * dialogs it shows, so their button presses come back to the callback methods below.
 */
public class BloodRecordModActivity extends FragmentActivity implements DialogEventListener, NeutralNumberChooseListener {
    private static final String TAG = BloodRecordModActivity.class.getSimpleName();
    /**
     * The three value fields; their text, not the cached ints, is what the save action parses and
     * sends.
     */
    private EditText mSystolic;
    private EditText mDiastolic;
    private EditText mPulse;
    // 一覧のデータ更新用の受け取り
    private String mDate;
    /**
     * Cached values that each picker opens at; onCreate replaces these defaults with the Intent
     * extras, and onNumberChosen updates them whenever a value is picked.
     */
    private int mSystolicValue = 120;
    private int mDiastolicValue = 80;
    /**
     * Set to this in onCreate so the anonymous listeners and request objects have the Activity as
     * their context.
     */
    private Activity mActivity;
    private int mPulseValue = 60;

    /**
     * エラーリスナー
     */
    private ApiErrorListener mOnVitalDataErrorListener = new ApiErrorListener() {
        /**
         * Http例外処理後処理
         *
         * @param httpEx
         *            例外メッセージ
         */
        @Override
        public void onHttpError(WatashiMoveHttpException httpEx) {
            // Each handler hides the progress dialog opened by the request methods before showing
            // its own error dialog; the trailing number is the code passed along to that dialog.
            Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", httpEx);
            hideProgressDialog();
            SdkErrorDialogs.showHttpError(mActivity, getSupportFragmentManager(), httpEx,
                    1);
        }

        /**
         * 内部エラー処理後処理
         *
         * @param apiEx
         *            例外メッセージ
         */
        @Override
        public void onApiError(WatashiMoveApiException apiEx) {
            Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", apiEx);
            hideProgressDialog();
            SdkErrorDialogs.showApiError(mActivity, getSupportFragmentManager(), apiEx,
                    1);
        }

        /**
         * WATASHI+内部エラー処理後処理
         *
         * @param waEx
         *            例外メッセージ
         */
        @Override
        public void onWatashiMoveError(WatashiMoveException waEx) {
            Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", waEx);
            hideProgressDialog();
            SdkErrorDialogs.showUnknownError(mActivity, getSupportFragmentManager(), waEx,
                    1);
        }

        /**
         * SSL証明書エラー処理後処理
         *
         * @param sslCertificateException
         *            SSL証明書エラー
         */
        @Override
        public void onResultReceived(SslCertificateException sslCertificateException) {
            Logger.logWarningDetail(TAG,
                    "OnVitalDataErrorListener#onError", sslCertificateException);
            hideProgressDialog();
            // Certificate failures get a dedicated revocation alert and a different dialog code
            // (98) from the other error kinds, which all pass 1.
            SdkErrorDialogs.showCertificateRevocationAlert(mActivity, getSupportFragmentManager(),
                    sslCertificateException, 98);
        }

        @Override
        public void onConfigurationError(ConfigurationException confEx) {
            Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", confEx);
            hideProgressDialog();
            SdkErrorDialogs.showConfigError(mActivity, getSupportFragmentManager(), confEx,
                    1);
        }
    };

    private View.OnClickListener mOnHelpLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "mOnHelpLinkClickListener#onClick", "START");
            Uri uri = null;
            // Only the link text view is handled; a click from any other view leaves uri null, so
            // the else branch is skipped and only a log line is written.
            switch (v.getId()) {
                case R.id.link_text:
                    // 注意事項の確認へ
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧編集画面の詳細はこちらタップ");

                    // The full address is built by concatenating the base URI resource with the
                    // policy path resource.
                    uri = Uri.parse(getString(R.string.wm_base_uri) + getString(R.string.blood_policy_uri));
                    break;
            }
            if (uri == null) {
                Logger.logDetail(TAG, "mOnHelpLinkClickListener#onClick", "uri is null");
            } else {
                // ACTION_VIEW hands the address to whichever installed app can open it, usually a
                // browser.
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
            Logger.logDetail(TAG, "mOnHelpLinkClickListener#onClick", "END");
        }
    };

    /** vital data sent listener */
    private ActionCallback mOnVitalDataSentListener = new ActionCallback() {
        @Override
        public void onDone() {
            Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "START");
            hideProgressDialog();

            Intent i = new Intent();
            // Runs after both a successful update and a successful delete, because both requests
            // share this callback. mDate is parsed back into a Date so the caller receives a Date
            // extra under the key "selected date".
            Date selectedDate = DateTimeUtil.parseDateWithPattern(mDate,
                    "yyyy-MM-dd'T'HH:mm:ssZ");
            i.putExtra("selected date", selectedDate);
            // Returning RESULT_OK is what tells the calling screen the record changed; the home
            // button path finishes without a result, so the caller sees RESULT_CANCELED there.
            setResult(RESULT_OK, i);
            finish();
            Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "END");
        }
    };

    /**
     * Turns mDate into the header date text by parsing it with the same pattern used everywhere in
     * this screen and reading the fields through a Calendar in the device's default time zone.
     */
    private String getDisplayDate() {
        Logger.logDetail(TAG, "getDisplayDate", "START");
        // 日付部分のフォーマット指定により、年月日が取得
        Date selectDate = DateTimeUtil
                .parseDateWithPattern(mDate, "yyyy-MM-dd'T'HH:mm:ssZ");
        if (selectDate != null) {
            // Calender型式が必要
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectDate);
            // Calendar months are zero based, hence the +1: MONTH 2 prints as "03". The weekday
            // label is appended directly after the day with no separator.
            String date = String.format(Locale.JAPAN,
                    "%04d/%02d/%02d%s",
                    cal.get(Calendar.YEAR),
                    (cal.get(Calendar.MONTH) + 1),
                    cal.get(Calendar.DAY_OF_MONTH),
                    DateTimeUtil.getJapaneseWeekdayLabel(cal.get(Calendar.DAY_OF_WEEK)));
            Logger.logDetail(TAG, "getDisplayDate", "END");
            return date;
        }
        Logger.logDetail(TAG, "getDisplayDate", "END");
        // An empty string is shown when parsing yields null, so the header stays blank instead of
        // failing.
        return "";
    }

    /**
     * Same parse as getDisplayDate but formats the time in 24-hour form, e.g. hour 9 and minute 5
     * become "09:05".
     */
    private String getDisplayTime() {
        Logger.logDetail(TAG, "getDisplayDate", "START");
        // 日付部分のフォーマット指定により、年月日が取得
        Date selectDate = DateTimeUtil
                .parseDateWithPattern(mDate, "yyyy-MM-dd'T'HH:mm:ssZ");
        if (selectDate != null) {
            // Calender型式が必要
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectDate);
            String time = String.format(Locale.JAPAN,
                    "%02d:%02d",
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE));
            Logger.logDetail(TAG, "getDisplayDate", "END");
            return time;
        }
        Logger.logDetail(TAG, "getDisplayDate", "END");
        return "";
    }

    /**
     * Sends the delete for the record identified by its timestamp string. The progress dialog is
     * shown first; the success or error listener is responsible for hiding it again.
     */
    private void requestDeleteData(String dateTime) {
        Logger.logDetail(TAG, "requestDeleteData", "START");
        Logger.logDetail(TAG, "requestDeleteData", "date: " + dateTime);
        BloodPressureRequest requestBp = new BloodPressureRequest(mActivity);
        showProgressDialog();
        // send the request to the server
        requestBp.requestDelete(dateTime, mOnVitalDataSentListener, mOnVitalDataErrorListener);
        Logger.logDetail(TAG, "requestDeleteData", "END");
    }

    /**
     * Sends the edited values for the record at the given date. Like the delete path, it relies on
     * the shared listeners to close the progress dialog and finish or report an error.
     */
    private void requestUpdateData(int systolic, int diastolic, int pulse, Date date) {
        Logger.logDetail(TAG, "requestUpdateData", "START");
        Logger.logDetail(TAG, "requestUpdateData", "systolic: " + systolic + ", diastolic: " + diastolic + ", date: " + date.toString());
        BloodPressureRequest requestBp = new BloodPressureRequest(mActivity);
        showProgressDialog();
        // send vital data to the server
        requestBp.requestUpdate(systolic, diastolic, pulse, date, mOnVitalDataSentListener, mOnVitalDataErrorListener);
        Logger.logDetail(TAG, "requestUpdateData", "END");
    }

    private void hideProgressDialog() {
        Logger.logDetail(TAG, "hideProgressDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "hideProgressDialog", "END");
    }

    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment.show(getSupportFragmentManager(),
                R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    /**
     * The confirmation uses DialogInterface.BUTTON_NEGATIVE as its request code, which is the only
     * code onClickPositiveButton acts on, so only pressing OK here leads to a delete.
     */
    private void showBloodDeleteDialog(String biglateDrop) {
        Logger.logDetail(TAG, "showBloodDeleteDialog", "START");
        SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                TAG,
                getString(R.string.dialog_title_confirm),
                getString(R.string.dialog_message_delete_data),
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                DialogInterface.BUTTON_NEGATIVE);
        Logger.logDetail(TAG, "showBloodDeleteDialog", "END");

    }

    /**
     * Opens a picker bounded by minValue and maxValue and started at initialValue; the id (2 for
     * systolic, 3 for diastolic) is echoed back to onNumberChosen to pick the field to update. No
     * neutral label is passed here.
     */
    private void showBloodNumberPickerDialog(String title, int maxValue, int minValue, int initialValue, int id) {
        Logger.logDetail(TAG, "showNumberPickerDialogBlood", "START");
        final NumberChooseDialogFragment dialog =
                NumberChooseDialogFragment.newInstanceWithInitText(title,
                        getString(R.string.dialog_positive_button_label_default),
                        getString(R.string.dialog_negative_button_label_default), null,
                        maxValue,
                        minValue,
                        initialValue,
                        1,
                        id);
        // Both picker helpers show their dialog under the same fragment tag.
        dialog.show(getSupportFragmentManager(), "manual_input_dram_roll_tag");
        Logger.logDetail(TAG, "showNumberPickerDialogBlood", "END");
    }

    /**
     * Like the blood pressure picker but adds a neutral button label when isNeutral is true;
     * otherwise it passes null, as the other picker always does.
     */
    private void showPulseNumberPickerDialog(String title, int maxValue, int minValue, int initialValue, int id, boolean isNeutral) {
        Logger.logDetail(TAG, "showNumberPickerDialogPulse", "START");
        String neutral = null;
        if (isNeutral) {
            neutral = getString(R.string.dialog_neutral_button_label_default);
        }
        NumberChooseDialogFragment dialog =
                NumberChooseDialogFragment.newInstanceWithInitText(title,
                        getString(R.string.dialog_positive_button_label_default),
                        getString(R.string.dialog_negative_button_label_default), neutral,
                        maxValue,
                        minValue,
                        initialValue,
                        1,
                        id);
        dialog.show(getSupportFragmentManager(), "manual_input_dram_roll_tag");
        Logger.logDetail(TAG, "showNumberPickerDialogPulse", "END");
    }

    /**
     * Maps the picker id back to its field: 2 is systolic, 3 diastolic and 4 pulse. The text and
     * the cached int are both updated so the next picker opens at the chosen value. Other ids are
     * ignored.
     */
    @Override
    public void onNumberChosen(int id, int num) {
        Logger.logDetail(TAG, "onChoose", "START");
        Logger.logInfo(TAG, "onChoose id : " + id);
        switch (id) {
            case 2:
                mSystolic.setText(String.valueOf(num));
                mSystolicValue = num;
                break;
            case 3:
                mDiastolic.setText(String.valueOf(num));
                mDiastolicValue = num;
                break;
            case 4:
                mPulse.setText(String.valueOf(num));
                mPulseValue = num;
                break;
        }
        Logger.logDetail(TAG, "onChoose", "END");

    }

    /**
     * Clears only the field text for the given id; the cached int keeps its old value, so
     * reopening the picker starts from it, while saving reads the now empty text.
     */
    @Override
    public void onNeutralChosen(int id) {
        Logger.logDetail(TAG, "onInit", "START");
        Logger.logInfo(TAG, "onInit id : " + id);
        switch (id) {
            case 2:
                mSystolic.setText("");
                break;
            case 3:
                mDiastolic.setText("");
                break;
            case 4:
                mPulse.setText("");
                break;
        }
        Logger.logDetail(TAG, "onInit", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reads the record from the Intent, fills the header and value fields, and wires the
        // pickers, help link and delete button.
        final String METHOD_NAME = "onCreate";
        Logger.logDetail(TAG, METHOD_NAME, "START");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_record_update);

        // 変数の保持
        mActivity = this;

        // getActionBar returns null when the theme has no framework action bar, so the bar is only
        // configured when present.
        final ActionBar bar = getActionBar();
        if (null != bar) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setIcon(R.drawable.wm_logo);
            // タイトル変更
            bar.setTitle(R.string.title_activity_input_blood);
        }

        // 値の取り出し
        Intent builtIntent = getIntent();
        // mDate must match the "yyyy-MM-dd'T'HH:mm:ssZ" pattern that every parse in this screen
        // uses, or the date and time headers stay empty and the record's date cannot be recovered.
        mDate = builtIntent.getStringExtra("date");
        // Missing extras default to 0.
        final int systolic = builtIntent.getIntExtra("systolic", 0);
        final int diastolic = builtIntent.getIntExtra("diastolic", 0);
        final int pulse = builtIntent.getIntExtra("pulse", 0);

        // 各TextView情報取り出し
        final TextView detailedText = (TextView) findViewById(R.id.detailed_text);
        final TextView detailedTextLink = (TextView) findViewById(R.id.link_text);
        final TextView mTextDate = (TextView) findViewById(R.id.blood_text_date);
        final TextView mTextTime = (TextView) findViewById(R.id.blood_text_time);

        final TextView mTextSystolic = (TextView) findViewById(R.id.blood_label_systolic_unit);
        final TextView mTextDiastolic = (TextView) findViewById(R.id.blood_label_diastolic_unit);
        mSystolic = (EditText) findViewById(R.id.blood_edit_systolic);
        mDiastolic = (EditText) findViewById(R.id.blood_edit_diastolic);

        mPulse = (EditText) findViewById(R.id.blood_edit_pulse);
        final Button bloodDeleteTest = (Button) findViewById(R.id.blood_button_delete);

        mTextDate.setText(getDisplayDate());
        mTextTime.setText(getDisplayTime());
        mSystolic.setText(String.valueOf(systolic));
        mDiastolic.setText(String.valueOf(diastolic));
        // Seeds the cached picker start values from the record so each picker opens at the stored
        // reading rather than the field defaults.
        mSystolicValue = systolic;
        mDiastolicValue = diastolic;
        mPulseValue = pulse;

        // Prefixes the systolic and diastolic unit labels with a red asterisk, rendered from HTML
        // by AppUtils.fromHtml.
        String strSystolic = "<font color=#ff4141>"
                + "*" + "</font>" + getString(R.string.txt_label_systolic_unit);
        String strDiastolic = "<font color=#ff4141>"
                + "*" + "</font>" + getString(R.string.txt_label_diastolic_unit);

        detailedText.setText(getString(R.string.txt_blood_edit_detailed));
        detailedTextLink.setOnClickListener(mOnHelpLinkClickListener);
        mTextSystolic.setText((AppUtils.fromHtml(strSystolic)));
        mTextDiastolic.setText((AppUtils.fromHtml(strDiastolic)));

        // A pulse of zero or below, including a missing extra, is shown as an empty field;
        // mPulseValue still keeps the raw number, and the pulse picker below decides how to start
        // from it.
        if (pulse <= 0) {
            mPulse.setText("");
            Logger.logDetail(TAG, METHOD_NAME, "Intent mPulse:null");
        } else {
            mPulse.setText(String.valueOf(pulse));
            Logger.logDetail(TAG, METHOD_NAME, "Intent mPulse:" + pulse);
        }

        // The picker opens on ACTION_UP only, so one tap opens one dialog. Returning false leaves
        // the touch unconsumed so the EditText still handles it.
        mSystolic.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧編集画面の最高血圧タップ");
                    // Systolic can be picked from 40 to 280.
                    showBloodNumberPickerDialog(getString(R.string.txt_label_systolic), 280, 40, mSystolicValue, 2);
                }
                return false;
            }
        });

        mDiastolic.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧編集画面の最低血圧タップ");
                    // Diastolic can be picked from 40 to 255.
                    showBloodNumberPickerDialog(getString(R.string.txt_label_diastolic), 255, 40, mDiastolicValue, 3);
                }
                return false;
            }
        });
        mPulse.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧編集画面の脈拍タップ");
                    // When the cached pulse parses below zero, the picker starts at 60 and gains a
                    // neutral button that clears the field via onNeutralChosen; otherwise it
                    // starts at the cached value with no neutral button.
                    int pulseVal = mPulseValue;
                    boolean isNeutral = false;
                    // -1以下の値は弾くようにする
                    if (WeightUtil.parseStature(String.valueOf(pulseVal)) < 0) {
                        pulseVal = 60;
                        isNeutral = true;
                    }
                    // Pulse can be picked from 30 to 180.
                    showPulseNumberPickerDialog(getString(R.string.txt_label_pulse), 180, 30, pulseVal, 4, isNeutral);
                }
                return false;
            }
        });

        // The delete button only opens the confirmation dialog; the actual delete runs from
        // onClickPositiveButton.
        bloodDeleteTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete UI Event
                AnalyticsEvents.sendTapEvent(getApplication(), "血圧編集画面の削除タップ");
                showBloodDeleteDialog(mDate);
            }
        });
        Logger.logDetail(TAG, METHOD_NAME, "END");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_graph_data_list, menu);
        return true;
    }

    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        // Dismisses this screen's confirm or error dialog and any SDK error dialog when the screen
        // leaves the foreground.
        SimpleDialogFragment.hide(getSupportFragmentManager(), TAG);
        SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

        // アナリティクス画面名設定
        AnalyticsEvents.sendScreenView(getApplication(), "血圧編集");

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        // nothing to do
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * Only the delete confirmation's code triggers work. The validation error dialogs use
     * BUTTON_POSITIVE as their code and fall to the default branch, so pressing OK on them does
     * nothing further.
     */
    @Override
    public void onClickPositiveButton(int requestCode) {

        Logger.logDetail(TAG, "onClickPositiveButton", "START");

        switch (requestCode) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Delete the data in APISERVER
                // 削除フラグの立ち上げ
                SharedPreferencesUtil.setKeyBloodCacheUpdate(mActivity.getApplicationContext(), true);
                // The cache update flag is set just before the delete request is sent, so it is
                // already set whatever the server returns.
                requestDeleteData(mDate);
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");

    }

    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");

        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public void onCancel(int id) {
        Logger.logDetail(TAG, "onCancel", "START");
        // nothing to do
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * Handles the home arrow and the save item; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        switch (item.getItemId()) {
            // アクションバーの戻るボタンタップ時処理
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_save:
                //　保存ボタンタップ時処理
                AnalyticsEvents.sendTapEvent(getApplication(), "血圧編集画面の保存タップ");
                // The save path re-parses mDate for the record's date and reads the three field
                // texts, so a pulse cleared by the neutral button is sent as whatever parseStature
                // returns for an empty string.
                Date selectDate = DateTimeUtil.parseDateWithPattern(mDate,
                        "yyyy-MM-dd'T'HH:mm:ssZ");
                EditText editSystolic = (EditText) findViewById(R.id.blood_edit_systolic);
                String strSystolic = editSystolic.getText().toString();
                int systolic = WeightUtil.parseMeasureInt(strSystolic);
                EditText editDiastolic = (EditText) findViewById(R.id.blood_edit_diastolic);
                String strDiastolic = editDiastolic.getText().toString();
                int diastolic = WeightUtil.parseBodyValue(strDiastolic);

                EditText editValPulse = (EditText) findViewById(R.id.blood_edit_pulse);
                String strPulse = editValPulse.getText().toString();

                int pulse = WeightUtil.parseStature(strPulse);


                // Checks run in order systolic, diastolic, pulse; the first failure shows one
                // error dialog and returns, so only one problem is reported per tap. Systolic and
                // diastolic are rejected on -1, pulse only on -2.
                if (systolic == -1) {
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG,
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_message_systolic_error),
                            getString(R.string.dialog_positive_button_label_default),
                            null,
                            DialogInterface.BUTTON_POSITIVE);
                    return true;
                }

                if (diastolic == -1) {
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG,
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_message_diastolic_error),
                            getString(R.string.dialog_positive_button_label_default),
                            null,
                            DialogInterface.BUTTON_POSITIVE);
                    return true;
                }

                if (pulse == -2) {
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG,
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_message_pulse_error),
                            getString(R.string.dialog_positive_button_label_default),
                            null,
                            DialogInterface.BUTTON_POSITIVE);
                    return true;
                }

                // Diastolic must not exceed systolic: 120 over 80 is sent, 120 over 120 is also
                // allowed, while 120 over 130 shows the blood pressure error dialog and sends
                // nothing.
                if (diastolic <= systolic) {
                    // The cache update flag is set before the update request goes out, matching
                    // the delete path.
                    SharedPreferencesUtil.setKeyBloodCacheUpdate(mActivity.getApplicationContext(), true);
                    // 血圧・脈拍のアップデート処理
                    requestUpdateData(systolic, diastolic, pulse, selectDate);
                } else {
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG,
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_message_blood_error),
                            getString(R.string.dialog_positive_button_label_default),
                            null,
                            DialogInterface.BUTTON_POSITIVE);
                }
                // Returning true marks the save item as handled whether or not a request was sent.
                return true;
            default:
                Logger.logDetail(TAG, "onOptionsItemSelected", "END");
                return super.onOptionsItemSelected(item);
        }
        // Reached only after the home arrow finished the screen, since the save and default
        // branches return directly.
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return true;
    }

}
