/*
 * Lets the user turn the goal-weight display on or off and enter the goal weight as a whole part
 * and a fractional part. onCreate reads the stored flag and weight from SharedPreferencesUtil,
 * prefills the two fields, and colours and enables them to match the switch. The switch listener
 * restyles the fields at runtime but saves only the OFF state straight away. The ON state is saved
 * only by the Set button, together with a parsed weight, and then the screen closes. The static
 * goalWeightDisplayOn mirrors the switch so that confirmExit, reached from both the back key and
 * the Up item, can ask before leaving while the switch is on.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * 目標体重表示設定画面のアクティビティクラス
 */
public class GoalWeightDisplaySettingActivity extends ToolbarActivity implements
        SimpleDialogFragment.DialogEventListener {

    /** TAG */
    private static final String TAG = GoalWeightDisplaySettingActivity.class.getSimpleName();

    /** スイッチの状態 */
    private static boolean goalWeightDisplayOn = false;

    /**
     * 画面終了時の確認ダイアログ表示制御
     */
    private void confirmExit() {
        // Both exits use this method: the back key in onKeyDown and the Up item in
        // onOptionsItemSelected, so they behave the same.
        Logger.logDetail(TAG, "setWarningDialog",
                "mSwitch : " + goalWeightDisplayOn);

        // While the switch is on, a typed weight may not have been saved by the Set button yet, so
        // leaving asks first. Dialog id -10 is answered in onClickPositiveButton. When the switch
        // is off, the OFF state is already stored, either from the start or by the switch
        // listener, so the screen closes at once.
        if (goalWeightDisplayOn) {
            SimpleDialogFragment.showDialog(
                    getSupportFragmentManager(),
                    TAG,
                    getString(R.string.dialog_title_confirm),
                    getString(R.string.activity_goal_weight_display_setting_warning),
                    getString(R.string.dialog_positive_button_label_default),
                    getString(R.string.dialog_negative_button_label_default),
                    -10); // 確認ダイアログ
        } else {
            finish();
        }
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.
     * DialogEventListener#onCancel(int)
     */
    @Override
    public void onCancel(int dialog_id) {
        // dummy
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.
     * DialogEventListener#onClickNegativeButton(int)
     */
    @Override
    public void onClickNegativeButton(int dialog_id) {
        // dummy
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.
     * DialogEventListener#onClickPositiveButton(int)
     */
    @Override
    public void onClickPositiveButton(int dialog_id) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");

        Logger.logDetail(TAG, "onClickPositiveButton", "id: " + dialog_id);

        // Only the positive button of confirmation dialog -10 from confirmExit closes the screen.
        // Its negative button, cancel and dismiss all do nothing, so the user stays on the form
        // with the input kept.
        switch (dialog_id) {
            case -10: // 確認ダイアログ(OKボタン)

                // 画面終了
                finish();

                break;

            default:
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Logger.logDetail(TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_weight_display_setting);

        // スイッチ
        final Switch mSwitch = (Switch) findViewById(R.id.goal_weight_display_switch);
        // 目標体重：文字列
        final TextView targetTextView = (TextView) findViewById(R.id.weight_edit_weight_text_weight);

        // 数値入力欄_整数(kg)
        final EditText inputInt = (EditText) findViewById(R.id.weight_edit_weight_integer);

        // 小数点
        final TextView pointTextView = (TextView) findViewById(R.id.weight_edit_weight_point);

        // 数値入力欄_少数(g)
        final EditText inputDec = (EditText) findViewById(R.id.weight_edit_weight_decimal);

        // 目標体重：単位(kg)
        TextView unitTextView = (TextView) findViewById(R.id.weight_edit_weight_unit);
        // 設定ボタン
        final Button addBtn = (Button) findViewById(R.id.goal_weight_add_button);

        // 初期表示時のスイッチの状態を取得
        boolean switchState = SharedPreferencesUtil.isShowGoalBodyWeight(this);

        // The first display repeats the switch listener's ON/OFF styling, so the screen opens
        // consistent with the stored flag. The keyboard is asked to be visible only when the
        // fields are editable.
        if (switchState) {
            targetTextView.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorBlack));
            inputInt.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorBlack));
            pointTextView.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorBlack));
            inputDec.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorBlack));
            unitTextView.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorBlack));
            inputInt.setEnabled(true);
            inputDec.setEnabled(true);
            addBtn.setEnabled(true);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            targetTextView.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorGray));
            inputInt.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorGray));
            inputInt.setHintTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorGray));
            pointTextView.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorGray));
            inputDec.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorGray));
            inputDec.setHintTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorGray));
            unitTextView.setTextColor(ContextCompat.getColor(
                    getApplicationContext(), R.color.ItemColorGray));
            inputInt.setEnabled(false);
            inputDec.setEnabled(false);
            addBtn.setEnabled(false);

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        }

        // A stored value of -1 or below skips prefilling, and both fields stay empty.
        float goalWeight = SharedPreferencesUtil.getGoalWeight(this);

        if (goalWeight > -1) {

            // Locale.JAPAN fixes a period as the decimal separator, which the split below depends
            // on. For example, 62.5 formats as "62.50" and splits into "62" for the whole field
            // and "50" for the fraction field, so the fraction always shows two digits.
            String goalWeightStr = String.format(Locale.JAPAN,
                    "%.2f", goalWeight);

            String[] weightStrArray = goalWeightStr
                    .split("\\.");

            inputInt.setText(weightStrArray[0]);
            inputDec.setText(weightStrArray[1]);
        }

        // 初期表示時のスイッチの状態をセット
        mSwitch.setChecked(switchState);
        // The switch gets its listener only after the setChecked call above, so restoring the
        // stored state sends no analytics event and writes nothing. Because this mirror is static,
        // it outlives any one instance, and it is reset here on each onCreate.
        goalWeightDisplayOn = switchState;

        /*
         * スイッチにチェックが入った時の動作
         */
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                    boolean isChecked) {
                Logger.logDetail(TAG, "onCheckedChanged", "START");

                Logger.logDetail(TAG, "onCheckedChanged", "isChecked : "
                        + isChecked);

                // スイッチON/OFFの判定
                if (isChecked) {

                    // ON 有効
                    // スイッチON設定イベント送信
                    AnalyticsEvents.sendTapEvent(
                            getApplication(),
                            "\u76ee\u6a19\u4f53\u91cd\u8868\u793a\u753b\u9762\u306e\u76ee\u6a19\u4f53\u91cd\u8868\u793a\u8a2d\u5b9aON");

                    // ON only makes the fields editable. The stored display flag is left unchanged
                    // until the Set button saves a weight that parses.
                    targetTextView.setTextColor(ContextCompat
                            .getColor(getApplicationContext(),
                                    R.color.ItemColorBlack));
                    inputInt.setTextColor(ContextCompat
                            .getColor(getApplicationContext(),
                                    R.color.ItemColorBlack));
                    pointTextView.setTextColor(ContextCompat
                            .getColor(getApplicationContext(),
                                    R.color.ItemColorBlack));
                    inputDec.setTextColor(ContextCompat
                            .getColor(getApplicationContext(),
                                    R.color.ItemColorBlack));
                    unitTextView
                            .setTextColor(ContextCompat
                                    .getColor(getApplicationContext(),
                                            R.color.ItemColorBlack));

                    inputInt.setEnabled(true);
                    inputDec.setEnabled(true);
                    addBtn.setEnabled(true);
                    goalWeightDisplayOn = true;

                    // Focus goes to the whole-number field first, so the soft keyboard opens on
                    // it.
                    inputInt.requestFocus();

                    InputMethodManager inputMethodManager = (InputMethodManager) GoalWeightDisplaySettingActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputInt, 1);

                } else {
                    // OFF

                    // スイッチOFF設定イベント送信
                    AnalyticsEvents.sendTapEvent(
                            getApplication(),
                            "\u76ee\u6a19\u4f53\u91cd\u8868\u793a\u753b\u9762\u306e\u76ee\u6a19\u4f53\u91cd\u8868\u793a\u8a2d\u5b9aOFF");

                    // The OFF branch greys the same five views and disables the same three
                    // controls that the ON branch enabled.
                    targetTextView.setTextColor(ContextCompat
                            .getColor(getApplicationContext(),
                                    R.color.ItemColorGray));
                    inputInt.setTextColor(ContextCompat
                            .getColor(getApplicationContext(),
                                    R.color.ItemColorGray));
                    pointTextView.setTextColor(ContextCompat
                            .getColor(getApplicationContext(),
                                    R.color.ItemColorGray));
                    inputDec.setTextColor(ContextCompat
                            .getColor(getApplicationContext(),
                                    R.color.ItemColorGray));
                    unitTextView
                            .setTextColor(ContextCompat
                                    .getColor(getApplicationContext(),
                                            R.color.ItemColorGray));

                    inputInt.setEnabled(false);
                    inputDec.setEnabled(false);

                    addBtn.setEnabled(false);
                    // Unlike ON, turning off is saved immediately below, without the Set button.
                    // This is also why confirmExit closes without asking in this state.
                    goalWeightDisplayOn = false;

                    InputMethodManager inputMethodManager = (InputMethodManager) GoalWeightDisplaySettingActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            inputInt.getWindowToken(), 2);

                    // 目標体重表示設定をOFFに更新
                    SharedPreferencesUtil.setGoalBodyWeightDisplayFlag(
                            GoalWeightDisplaySettingActivity.this, false);
                }
                Logger.logDetail(TAG, "onCheckedChanged", "END");
            }

        });

        /*
         * 設定ボタンの動作
         */
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // 目標体重設定イベント送信
                AnalyticsEvents.sendTapEvent(
                        getApplication(),
                        "\u76ee\u6a19\u4f53\u91cd\u8868\u793a\u753b\u9762\u306e\u8a2d\u5b9a\u30bf\u30c3\u30d7");

                // If both fields are empty, the empty string is passed to parseWeight as is.
                // Otherwise a blank part becomes "0": "60" with "" gives "60.0", and "" with "5"
                // gives "0.5". The fraction text is joined literally, so "5" means five tenths,
                // not five hundredths.
                String goalWeightStr = "";
                String weightInt = inputInt.getText()
                        .toString();

                String weightDec = inputDec
                        .getText().toString();

                if (TextUtils.isEmpty(weightInt)
                        && TextUtils.isEmpty(weightDec)) {
                    Logger.logInfo(TAG, "btnSave strWeightInteger and strWeightDecimal isEmpty");
                } else {
                    if (TextUtils.isEmpty(weightInt)) {
                        Logger.logInfo(TAG, "btnSave strWeightInteger isEmpty");
                        weightInt = "0";
                    }
                    if (TextUtils.isEmpty(weightDec)) {
                        Logger.logInfo(TAG, "btnSave strWeightDecimal isEmpty");
                        weightDec = "0";
                    }

                    goalWeightStr = weightInt + "."
                            + weightDec;
                }
                // parseWeight's result of -1.0F is the only value treated as invalid. Any other
                // value is stored as the goal weight.
                float weight = WeightUtil.parseWeight(goalWeightStr);

                // 目標体重値チェック
                if (weight == -1.0F) {

                    // Error dialog id -1 matches no case in onClickPositiveButton, so closing it
                    // just returns to the form with the input kept.
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG, getString(R.string.dialog_title_error), getString(
                                    R.string.activity_goal_weight_display_setting_error),
                            getString(R.string.dialog_positive_button_label_default),
                            null, -1);

                    Logger.logDetail(TAG, "weightValueCheck_add", "NG");

                } else {
                    // 設定された目標体重を設定、目標体重表示設定をONに更新
                    SharedPreferencesUtil.setGoalWeight(
                            GoalWeightDisplaySettingActivity.this, weight);
                    // The weight is written before the display flag is turned on. The screen then
                    // closes directly, without the confirmation dialog.
                    SharedPreferencesUtil.setGoalBodyWeightDisplayFlag(
                            GoalWeightDisplaySettingActivity.this, true);

                    GoalWeightDisplaySettingActivity.this.finish();
                }

            }
        });

        Logger.logDetail(TAG, "onCreate", "END");

    } // onCreate() end

    /*
     * (非 Javadoc)
     * @see
     * jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.
     * DialogEventListener#onDismiss(int)
     */
    @Override
    public void onDismiss(int dialog_id) {
        // dummy
    }

    /**
     * Back is consumed so it goes through confirmExit. Every other key returns false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Logger.logDetail(TAG, "onKeyDown", "keyCod : " + String.valueOf(keyCode));

        // 「戻る」ボタンの判定
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // 終了確認
                confirmExit();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The Up item is routed through confirmExit, like the back key. Other items fall through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        Logger.logDetail(TAG, "onOptionsItemSelected",
                "MenuItem : " + String.valueOf(item.getItemId()));

        switch (item.getItemId()) {
            case android.R.id.home:

                // 終了確認
                confirmExit();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The keyboard is closed whenever the screen leaves the foreground, because the ON state
        // may have asked for it to be visible.
        super.onPause();

        Logger.logDetail(TAG, "onPause", "START");

        // キーボードを閉じる
        AppUtils.hideKeyboard(this);

        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    protected void onResume() {

        Logger.logDetail(TAG, "onResume", "START");

        // A screen view is sent on each resume, so coming back from another screen counts again.
        super.onResume();

        // 画面遷移イベント送信
        AnalyticsEvents.sendScreenView(getApplication(),
                "\u76ee\u6a19\u4f53\u91cd\u8868\u793a");

        Logger.logDetail(TAG, "onResume", "END");
    }

}
