/*
 * Lets the user edit or delete one stored body-composition record (weight, body fat, skeletal
 * muscle) whose timestamp and values arrive in the launching Intent. onCreate splits each value
 * into integer and decimal text fields. The save menu item rejoins the fields and validates them
 * through WeightUtil. It then sends an update through WeightRequest. The delete button first asks
 * for confirmation through a SimpleDialogFragment, whose positive click sends a delete. Both
 * requests show a progress dialog and share one success callback, which hands the record's date
 * back to the caller and finishes, and one error listener, which hides the progress dialog and
 * shows an error dialog.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.HashMap;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener;
import jp.co.belnovan.android.watashimove2.api.WeightRequest;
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
 * 体重変更画面を表すActivityクラスです。
 */
public class WeightRecordModActivity extends FragmentActivity implements DialogEventListener {

    /**
     * TAG <br>
     */
    private static final String TAG = WeightRecordModActivity.class
            .getSimpleName();

    /**
     * Record timestamp string from the "date" extra; every use parses it with the pattern
     * yyyy-MM-dd'T'HH:mm:ssZ, and the raw string is what requestDeleteData receives.
     */
    private String date; // 表示日時
    private EditText weightIntegerEdit; // 体重整数
    private EditText weightDecimalEdit; // 体重小数
    private EditText fatIntegerEdit; // 体脂肪整数
    private EditText fatDecimalEdit; // 体脂肪小数
    private EditText skeletalIntegerEdit; // 骨格筋整数
    private EditText skeletalDecimalEdit; // 骨格筋小数
    /**
     * Set to this in onCreate so the anonymous listeners and callbacks can pass the Activity
     * without qualifying it.
     */
    private Activity activity;

    /**
     * ApiErrorListener <br>
     */
    private ApiErrorListener vitalDataErrorListener = new ApiErrorListener() {

        /**
         * SSL証明書不正例外のコールバック<br>
         */
        @Override
        public void onResultReceived(SslCertificateException exception) {
            // Each handler in this listener follows the same order: log, hide the progress dialog
            // shown before the request, then show the dialog that SdkErrorDialogs provides for
            // that exception type.
            Logger.logErrorDetail(TAG, "OnVitalDataErrorListener#onError",
                    exception);
            // ダイアログを削除して
            dismissProgressDialog();
            // エラーダイアログを表示する
            SdkErrorDialogs.showCertificateRevocationAlert(activity,
                    getSupportFragmentManager(), exception, 98);
        }

        // HTTP-level failure of the update or delete request.
        @Override
        public void onHttpError(WatashiMoveHttpException e) {
            Logger.logErrorDetail(TAG,
                    "OnVitalDataErrorListener#onError", e);
            // ダイアログを削除して
            dismissProgressDialog();
            // エラーダイアログを表示する
            jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs
                    .showHttpError(activity, getSupportFragmentManager(),
                            e, 1);
        }

        // General SDK failure that is not one of the more specific types handled here.
        @Override
        public void onWatashiMoveError(WatashiMoveException e) {
            Logger.logErrorDetail(TAG,
                    "OnVitalDataErrorListener#onError", e);
            // ダイアログを削除して
            dismissProgressDialog();
            // エラーダイアログを表示する
            SdkErrorDialogs.showUnknownError(activity, getSupportFragmentManager(), e,
                    1);
        }

        // SDK configuration failure, reported through its own dialog.
        @Override
        public void onConfigurationError(ConfigurationException e) {
            Logger.logErrorDetail(TAG,
                    "OnVitalDataErrorListener#onError", e);
            // ダイアログを削除して
            dismissProgressDialog();
            // エラーダイアログを表示する
            jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs
                    .showConfigError(activity, getSupportFragmentManager(),
                            e, 1);
        }

        // Error reported by the API itself, as opposed to an HTTP or configuration failure.
        @Override
        public void onApiError(WatashiMoveApiException e) {
            Logger.logErrorDetail(TAG,
                    "OnVitalDataErrorListener#onError", e);
            // ダイアログを削除して
            dismissProgressDialog();
            // エラーダイアログを表示する
            jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs
                    .showApiError(activity, getSupportFragmentManager(),
                            e, 1);
        }
    };

    /**
     * 更新ListenerModel<br>
     */
    private ActionCallback vitalDataSentListener = new ActionCallback() {

        // Shared success path for both update and delete; the screen closes in either case.
        @Override
        public void onDone() {
            Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent",
                    "START");
            // トップ画面に一覧情報を更新
            SharedPreferencesUtil
                    .setNeedUpdateTopVital(getApplicationContext(), true);
            // The progress dialog must be hidden before finish so its fragment does not outlive
            // the screen.
            dismissProgressDialog();
            // 結果を返す
            Intent data_resp = new Intent();
            // The date goes back as a parsed Date rather than the raw string, so the caller can
            // select that day; if parsing fails, the extra holds null.
            data_resp.putExtra("selected date", DateTimeUtil.parseDateWithPattern(date,
                    "yyyy-MM-dd'T'HH:mm:ssZ"));
            // RESULT_OK tells the caller that data changed; leaving through the home button sets
            // no result, so the caller then gets RESULT_CANCELED.
            setResult(Activity.RESULT_OK, data_resp);
            finish();
            Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent",
                    "END");
        }
    };

    /**
     * ダイアログ（プログレス）を閉じる<br>
     */
    private void dismissProgressDialog() {
        Logger.logDetail(TAG, "dismissProgressDialog", "START");
        // Hides the progress fragment that showProgressDialog added to the same support
        // FragmentManager.
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "dismissProgressDialog", "END");
    }

    /**
     * 日付の表示情報を取得する<br>
     *
     * @return 日付表示情報
     */
    private String getDisplayDate() {
        // Builds the date label shown above the edit fields, or an empty string when the date
        // cannot be parsed.
        Logger.logDetail(TAG, "getDisplayDate", "START");
        Date convDate = DateTimeUtil.parseDateWithPattern(date, "yyyy-MM-dd'T'HH:mm:ssZ");
        if (null != convDate) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(convDate);
            Logger.logDetail(TAG, "getDisplayDate", "END");
            // Calendar.MONTH counts from zero, hence the +1; for example, month index 0 with day 7
            // formats as "01/07", followed by the Japanese weekday label for DAY_OF_WEEK.
            return String.format(Locale.JAPAN, "%04d/%02d/%02d%s",
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DATE),
                    DateTimeUtil.getJapaneseWeekdayLabel(cal.get(Calendar.DAY_OF_WEEK)));
        } else {
            Logger.logDetail(TAG, "getDisplayDate", "END");
            // An unparsable or missing date leaves the label blank instead of failing.
            return "";
        }
    }

    /**
     * 時間の表示情報を取得する<br>
     *
     * @return 時間表示情報
     */
    private String getDisplayTime() {
        // Builds the time label from the same parsed date, in 24-hour form.
        Logger.logDetail(TAG, "getDisplayTime", "START");
        Date convDate = DateTimeUtil.parseDateWithPattern(date, "yyyy-MM-dd'T'HH:mm:ssZ");
        if (null != convDate) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(convDate);
            Logger.logDetail(TAG, "getDisplayTime", "END");
            // HOUR_OF_DAY gives a 0 to 23 hour; hour 9 with minute 5 formats as "09:05".
            return String.format(Locale.JAPAN, "%02d:%02d",
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        } else {
            Logger.logDetail(TAG, "getDisplayTime", "END");
            return "";
        }
    }

    /**
     * 体重情報の削除リクエストをする<br>
     */
    private void requestDeleteData(String date) {
        // Sends the delete for the record identified by the raw date string; the outcome comes
        // back through vitalDataSentListener or vitalDataErrorListener.
        Logger.logDetail(TAG, "requestUpdateData", "START");
        // 一応、引数をログに出力する
        Logger.logDetail(TAG, "requestDeleteData", "date: " + date);

        // 削除
        final WeightRequest weightRequest = new WeightRequest(activity);
        // The progress dialog is shown before the request is started, so even an immediate
        // callback finds a dialog to dismiss.
        showProgressDialog();
        weightRequest.deleteData(date, vitalDataSentListener, vitalDataErrorListener);
        Logger.logDetail(TAG, "requestUpdateData", "END");
    }

    /**
     * 体重情報の更新リクエストをする<br>
     */
    private void requestUpdateData(final float weight, final float fat,
                                   final float skeletal, final Date date) {
        // Sends the update with already validated values; the same success and error listeners as
        // delete handle the outcome.
        Logger.logDetail(TAG, "requestUpdateData", "START");
        // 一応、引数をログに出力する
        Logger.logDetail(TAG, "requestUpdateData", "weight: " + weight + ", fat: "
                + fat + ", skeletal: " + skeletal + ", date: " + date);

        // 更新
        final WeightRequest weightRequest = new WeightRequest(activity);
        showProgressDialog();
        // The date passed here is the parsed Date, unlike delete, which takes the string.
        weightRequest.updateWeight(weight, fat, skeletal, date, vitalDataSentListener, vitalDataErrorListener);
        Logger.logDetail(TAG, "requestUpdateData", "END");
    }

    /**
     * （プログレス）ダイアログを表示する<br>
     */
    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        // Shows a progress dialog labelled with wm_progress_execute; dismissProgressDialog removes
        // it.
        ProgressDialogFragment.show(getSupportFragmentManager(),
                R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    /**
     * 削除の確認を促すダイアログを表示する。
     *
     * @param date 日付
     */
    private void showWeightDeleteDialog(String date) {
        // The dialog is tagged with TAG and given BUTTON_POSITIVE as its id; onClickPositiveButton
        // tests that id, and onPause hides the dialog by the same tag.
        Logger.logDetail(TAG, "showWeightDeleteDialog", "START");
        // 確認のダイアログを表示
        SimpleDialogFragment.showDialog(
                getSupportFragmentManager(),
                TAG,
                getString(R.string.dialog_title_confirm),
                getString(R.string.dialog_message_delete_data),
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                DialogInterface.BUTTON_POSITIVE
        );
        Logger.logDetail(TAG, "showWeightDeleteDialog", "END");
    }

    /**
     * No action on cancel; the confirmation simply closes and nothing is deleted.
     */
    @Override
    public void onCancel(int id) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * Choosing the negative button on the delete confirmation leaves the record unchanged.
     */
    @Override
    public void onClickNegativeButton(int id) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * Receives the positive click from every SimpleDialogFragment this screen shows, so the dialog
     * id decides what it means.
     */
    @Override
    public void onClickPositiveButton(int id) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        // Only the delete confirmation uses BUTTON_POSITIVE as its id; the validation error dialog
        // uses BUTTON_NEGATIVE, so confirming an error message never triggers a delete.
        if (id == DialogInterface.BUTTON_POSITIVE) {
            // 体重データ削除
            requestDeleteData(date);
            // 体重データ一覧のキャッシュを無効化
            SharedPreferencesUtil.setKeyWeightCacheUpdate(
                    activity.getApplicationContext(), true);
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * Reads the record from the Intent, fills the split fields and labels, and wires the analytics
     * touch listeners and the delete button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_record_update);

        // Must be set before any listener or request can run, because they all pass this field.
        activity = this;

        // ActionBar
        ActionBar actionBar = getActionBar();
        // getActionBar returns the framework action bar, which can be null depending on the theme,
        // so setup is skipped in that case.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.wm_logo);
            actionBar.setTitle(R.string.title_activity_input_weight);
        }

        // 引数取得
        date = getIntent().getStringExtra("date");
        // Weight defaults to 0 when the extra is absent, which still fills the fields as "0" and
        // "00".
        float weight = getIntent().getFloatExtra("weight", 0);
        // Skeletal muscle and fat default to -1, which the checks below treat as no value.
        float skeletal = getIntent().getFloatExtra("skeletal", -1);
        float fat = getIntent().getFloatExtra("fat", -1);
        // Weight is formatted to two decimals and fat and skeletal to one, then split at the
        // period; for example, 65.5 becomes "65.50", giving "65" and "50". Locale.JAPAN keeps the
        // decimal separator a period, so the split always finds two parts.
        final String[] strWeightArray = String.format(Locale.JAPAN,
                "%.2f", weight).split("\\.");
        final String[] strFatArray = String.format(Locale.JAPAN,
                "%.1f", fat).split("\\.");
        final String[] strSkeletalArray = String.format(Locale.JAPAN,
                "%.1f", skeletal).split("\\.");

        // View関連を取得
        TextView textDate = (TextView) findViewById(R.id.weight_text_date);
        TextView textTime = (TextView) findViewById(R.id.weight_text_time);
        weightIntegerEdit = (EditText) findViewById(R.id.weight_edit_weight_integer);
        weightDecimalEdit = (EditText) findViewById(R.id.weight_edit_weight_decimal);
        fatIntegerEdit = (EditText) findViewById(R.id.weight_edit_fat_integer);
        fatDecimalEdit = (EditText) findViewById(R.id.weight_edit_fat_decimal);
        skeletalIntegerEdit = (EditText) findViewById(R.id.weight_edit_skeletal_integer);
        skeletalDecimalEdit = (EditText) findViewById(R.id.weight_edit_skeletal_decimal);
        TextView textWeight = (TextView) findViewById(R.id.weight_text_weight);
        Button btnDelete = (Button) findViewById(R.id.weight_button_delete);

        // 表示情報を設定
        textDate.setText(getDisplayDate());
        textTime.setText(getDisplayTime());
        // Weight always fills both fields, even when it is 0.
        weightIntegerEdit.setText(strWeightArray[0]);
        weightDecimalEdit.setText(strWeightArray[1]);

        // 取り得る体脂肪値は0を排除システムは負値を設定するため、これを設定するとnullとみなす
        // 体脂肪
        String strFatArrayInteger = "";
        String strFatArrayDecimal = "";
        // Zero or negative fat is treated as missing; -1 would format as "-1.0", but the fields
        // are left empty instead.
        if (fat <= 0) {
            Logger.logDetail(TAG, "editFat", "noData");
        } else {
            Logger.logDetail(TAG, "editFat", "inputData");
            strFatArrayInteger = strFatArray[0];
            strFatArrayDecimal = strFatArray[1];
        }
        // Empty strings here make an untouched fat field read as "no value" when the record is
        // saved.
        this.fatIntegerEdit.setText(strFatArrayInteger);
        this.fatDecimalEdit.setText(strFatArrayDecimal);
        // 取り得る骨格筋値は0を排除システムは負値を設定するため、これを設定するとnullとみなす
        // 骨格筋
        String strSkeletalArrayInteger = "";
        String strSkeletalArrayDecimal = "";
        // Same rule as fat: a non-positive skeletal muscle value leaves both fields blank.
        if (skeletal <= 0) {
            Logger.logDetail(TAG, "editSkeletal", "noData");
        } else {
            Logger.logDetail(TAG, "editSkeletal", "inputData");
            strSkeletalArrayInteger = strSkeletalArray[0];
            strSkeletalArrayDecimal = strSkeletalArray[1];
        }
        this.skeletalIntegerEdit.setText(strSkeletalArrayInteger);
        this.skeletalDecimalEdit.setText(strSkeletalArrayDecimal);
        // 体重
        String strWeightUnit = "<font color=#ff4141>*</font>"
                + getString(R.string.weight_unit);
        // The red asterisk marks weight as the required value; AppUtils.fromHtml turns the font
        // tag into styled text.
        textWeight.setText(AppUtils.fromHtml(strWeightUnit));

        // タッチリスナーを生成・登録
        this.weightIntegerEdit.setOnTouchListener(new View.OnTouchListener() {

            // Logs a tap on the weight integer field for analytics.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logDetail(TAG,
                        "setOnTouchListener#onTouch mEditWeightInteger",
                        "START");
                // Only ACTION_UP is counted, so one tap sends one event, not one per down, move
                // and up.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AnalyticsEvents
                            .sendTapEvent(
                                    getApplication(),
                                    "体重編集画面の体重タップ");
                }
                Logger.logDetail(TAG,
                        "setOnTouchListener#onTouch mEditWeightInteger",
                        "END");
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and opens the keyboard.
                return false;
            }
        });
        // Same analytics pattern for the fat integer field; only the integer field is tracked, not
        // the decimal one.
        this.fatIntegerEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logDetail(TAG,
                        "setOnTouchListener#onTouch mEditFatInteger",
                        "START");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AnalyticsEvents
                            .sendTapEvent(
                                    getApplication(),
                                    "体重編集画面の体脂肪率タップ");
                }
                Logger.logDetail(TAG,
                        "setOnTouchListener#onTouch mEditFatInteger",
                        "END");
                return false;
            }
        });
        // Same analytics pattern for the skeletal muscle integer field.
        this.skeletalIntegerEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logDetail(TAG,
                        "setOnTouchListener#onTouch mEditSkeletalInteger",
                        "START");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AnalyticsEvents
                            .sendTapEvent(
                                    getApplication(),
                                    "体重編集画面の骨格筋率タップ");
                }
                Logger.logDetail(TAG,
                        "setOnTouchListener#onTouch mEditSkeletalInteger",
                        "END");
                return false;
            }
        });

        // クリックリスナーを生成・登録
        btnDelete.setOnClickListener(new View.OnClickListener() {

            // Deletion is never sent directly; the click only opens the confirmation dialog.
            @Override
            public void onClick(View v) {
                Logger.logDetail(TAG,
                        "WeightRecordModBtnDelete#onClick", "START");
                // The tap event is sent before the dialog, so it is counted even if the user then
                // cancels.
                AnalyticsEvents.sendTapEvent(
                        getApplication(),
                        "体重編集画面の削除タップ");
                // 削除の確認を促すダイアログを表示する。
                showWeightDeleteDialog(date);
                Logger.logDetail(TAG,
                        "WeightRecordModBtnDelete#onClick", "END");
            }
        });

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_graph_data_list, menu);
        // The inflated menu supplies menu_save, which onOptionsItemSelected handles.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismissal needs no cleanup; the delete is triggered only from onClickPositiveButton.
     */
    @Override
    public void onDismiss(int id) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * Handles the up button and save; any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        switch (item.getItemId()) {
            // Up closes the screen without calling setResult, so the caller sees a cancelled
            // result and nothing is sent.
            case android.R.id.home:
                finish();
                Logger.logDetail(TAG, "onOptionsItemSelected", "END");
                return true;
            // Save rejoins each integer and decimal field pair into one string, validates all
            // three, and sends an update only when validation returns 0.
            case R.id.menu_save:
                // 保存が押下されたイベントを送信する。
                AnalyticsEvents.sendTapEvent(
                        getApplication(),
                        "体重編集画面の保存タップ");

                // バリデーション
                final String weightInteger = weightIntegerEdit.getText().toString();
                final String weightDecimal = weightDecimalEdit.getText().toString();
                final String fatInteger = fatIntegerEdit.getText().toString();
                final String fatDecimal = fatDecimalEdit.getText().toString();
                final String skeletalInteger = skeletalIntegerEdit.getText().toString();
                final String skeletalDecimal = skeletalDecimalEdit.getText().toString();
                // 体重
                String strWeight = "";
                // When both weight fields are empty, an empty string is passed on, so the checker
                // sees no weight at all rather than "0.0".
                if (TextUtils.isEmpty(weightInteger)
                        && TextUtils.isEmpty(weightDecimal)) {
                    Logger.logInfo(TAG,
                            "btnSave strWeightInteger and strWeightDecimal isEmpty");
                    strWeight = "";
                } else {
                    String strWeightInteger = weightInteger;
                    String strWeightDecimal = weightDecimal;
                    // A blank part becomes "0" when the other part is filled; integer "" with
                    // decimal "5" gives "0.5", and "65" with "" gives "65.0".
                    if (TextUtils.isEmpty(weightInteger)) {
                        Logger.logInfo(TAG,
                                "btnSave strWeightInteger isEmpty");
                        strWeightInteger = "0";
                    }
                    if (TextUtils.isEmpty(weightDecimal)) {
                        Logger.logInfo(TAG,
                                "btnSave strWeightDecimal isEmpty");
                        strWeightDecimal = "0";
                    }
                    // The two parts are joined as text, so the decimal digits keep their place;
                    // "65" and "50" give "65.50".
                    strWeight = strWeightInteger + "." + strWeightDecimal;
                }
                // 体脂肪
                String strFat = "";
                // Fat follows the weight rule: both empty stays "", which keeps an optional value
                // unset.
                if (TextUtils.isEmpty(fatInteger)
                        && TextUtils.isEmpty(fatDecimal)) {
                    Logger.logInfo(TAG,
                            "btnSave strFatInteger and strFatDecimal isEmpty");
                    strFat = "";
                } else {
                    String strFatInteger = fatInteger;
                    String strFatDecimal = fatDecimal;
                    if (TextUtils.isEmpty(fatInteger)) {
                        Logger.logInfo(TAG,
                                "btnSave strFatInteger isEmpty");
                        strFatInteger = "0";
                    }
                    if (TextUtils.isEmpty(fatDecimal)) {
                        Logger.logInfo(TAG,
                                "btnSave strFatDecimal isEmpty");
                        strFatDecimal = "0";
                    }
                    strFat = strFatInteger + "." + strFatDecimal;
                }
                // 骨格筋
                String strSkeletal = "";
                // Skeletal muscle is joined the same way; both empty stays "".
                if (TextUtils.isEmpty(skeletalInteger)
                        && TextUtils.isEmpty(skeletalDecimal)) {
                    Logger.logInfo(TAG,
                            "btnSave strSkeletalInteger and strSkeletalDecimal isEmpty");
                    strSkeletal = "";
                } else {
                    String strSkeletalInteger = skeletalInteger;
                    String strSkeletalDecimal = skeletalDecimal;
                    if (TextUtils.isEmpty(skeletalInteger)) {
                        Logger.logInfo(TAG,
                                "btnSave strSkeletalInteger isEmpty");
                        strSkeletalInteger = "0";
                    }
                    if (TextUtils.isEmpty(skeletalDecimal)) {
                        Logger.logInfo(TAG,
                                "btnSave strSkeletalDecimal isEmpty");
                        strSkeletalDecimal = "0";
                    }
                    strSkeletal = strSkeletalInteger + "." + strSkeletalDecimal;
                }

                // 入力チェック
                HashMap<String, Float> valueMap = new HashMap<String, Float>();
                // checkWeightValues returns 0 on success and fills valueMap with the parsed values
                // under "weight", "fat" and "skeletal"; the nonzero codes are mapped to messages
                // below.
                int valueCheckRslt = WeightUtil.checkWeightValues(strWeight,
                        strFat, strSkeletal, valueMap);
                if (0 != valueCheckRslt) {
                    String msg = "";
                    // Codes -1, -2 and -3 name the weight, fat and skeletal muscle fields; -4
                    // reports the fat and skeletal muscle combination.
                    switch (valueCheckRslt) {
                        case -1:
                            msg = getString(R.string.error_input_weight);
                            break;
                        case -2:
                            msg = getString(R.string.error_input_fat);
                            break;
                        case -4:
                            msg = getString(R.string.error_input_fat_skeletal_total);
                            break;
                        case -3:
                            msg = getString(R.string.error_input_skeletal);
                            break;
                        // An unlisted nonzero code still shows the error dialog, just with an
                        // empty message.
                        default:
                            break;
                    }
                    // 「エラーダイアログ」を表示する
                    jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.showDialog(
                            getSupportFragmentManager(),
                            TAG,
                            // タイトル
                            getString(R.string.dialog_title_error),
                            // メッセージ
                            msg,
                            // Positiveボタン
                            getString(R.string.dialog_positive_button_label_default),
                            // Negativeボタン
                            null,
                            // Dialog ID
                            DialogInterface.BUTTON_NEGATIVE);
                    // The error dialog uses BUTTON_NEGATIVE as its id so its positive button is
                    // ignored by onClickPositiveButton; no update is sent.
                    Logger.logDetail(TAG, "weightValueCheck_add", "NG");
                    // Returning true marks the menu event as handled even though nothing was
                    // saved.
                    return true;
                }

                // キャッシュクリア
                SharedPreferencesUtil.setKeyWeightCacheUpdate(
                        activity.getApplicationContext(), true);
                // 更新
                requestUpdateData(valueMap.get("weight"), valueMap.get("fat"), valueMap.get("skeletal"),
                        DateTimeUtil.parseDateWithPattern(date, "yyyy-MM-dd'T'HH:mm:ssZ"));
                // The weight cache flag above is set before the request starts, so it is set even
                // if the request later fails.
                return true;

            // Items not handled here go to the superclass.
            default:
                Logger.logDetail(TAG, "onOptionsItemSelected", "END");
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the confirmation or error dialog tagged with TAG and any SDK error dialog when the
     * screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        // Uses the same tag that showDialog received, so only this screen's simple dialogs are
        // hidden.
        jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.hide(
                getSupportFragmentManager(),
                TAG);
        jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs
                .dismissErrorDialog(getSupportFragmentManager());
        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * Sends the screen-view event on every resume, so returning to this screen counts again.
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        // 画面表示イベントを送信する
        AnalyticsEvents.sendScreenView(getApplication(), "体重編集");
        Logger.logDetail(TAG, "onResume", "END");
    }
}
