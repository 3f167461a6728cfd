/*
 * Settings screen with two display switches and two buttons. onStart loads each switch from shared
 * preferences, then attaches listeners that send an analytics on or off event and write the new
 * state back. One button opens a single-choice dialog for the weekly average step start day; the
 * other opens GoalWeightDisplaySettingActivity. The dialog's choice reaches onChooseItem, which
 * stores the mapped value, clears the weekly step graph caches and flags the top screen's vitals
 * for update. toDisplayIndex and toStartDayOfWeek translate between stored values and dialog rows.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.FileUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * 各種表示設定アクティビティ.
 */
public class VariousDisplaySettingActivity extends ToolbarActivity
        implements SimpleDialogFragment.DialogEventListener, ChoiceDialogFragment.ItemChooseListener {

    /** TAG. */
    private static final String TAG = VariousDisplaySettingActivity.class.getSimpleName();

    /**
     * アクティビティのライフサイクルイベント，保存したい状態を保存する.
     * @param outState バンドルにする状態
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");
        // 親クラスに処理を移譲
        super.onSaveInstanceState(outState);
        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    /**
     * アクティビティが生成された際の、View周りの生成を行う.
     * @param savedInstanceState セーブしてある情報
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        // 親クラスに処理を移譲
        super.onCreate(savedInstanceState);

        setContentView(R.layout.various_display_setting_activity);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * アクティビティが前面に表示される直前の動作を行う.
     */
    @Override
    public void onStart() {
        // Everything below runs on each onStart, not just once, so returning from another screen
        // re-reads the stored flags and replaces the listeners.
        Logger.logDetail(TAG, "onStart", "START");
        // 親クラスに処理を移譲
        super.onStart();

        // ActionBar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_various_display_setting);
            actionBar.setLogo(R.drawable.wm_logo);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 体重表示スイッチ onCheckedChangeListener
        final Switch weightDisplaySwitch = (Switch) findViewById(R.id.setting_weight_display_switch);
        // The stored state is applied before the listener is attached, so the first load sends no
        // analytics and rewrites no preferences. On later onStart calls the old listener is still
        // attached, but CompoundButton notifies only when the checked state actually changes.
        weightDisplaySwitch.setChecked(SharedPreferencesUtil.isShowWeight(getApplicationContext()));
        weightDisplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logDetail(TAG, "weightDisplaySwitch#onCheckedChanged", "START");
                Logger.logDetail(TAG, "weightDisplaySwitch#onCheckedChanged", "isChecked: " + isChecked);

                Application application = getApplication();

                // 体重表示スイッチ
                if (isChecked) {
                	// スイッチをオンにした場合
                    AnalyticsEvents.sendSwitchOnEvent(application, "各種表示画面のTOP体重表示設定ON");
                } else {
                    AnalyticsEvents.sendSwitchOffEvent(application, "各種表示画面のTOP体重表示設定OFF");
                }
                // This one switch drives two stored flags, and the BMI date display flag is set to
                // the same value as the weight display flag.
                SharedPreferencesUtil.setWeightDisplayFlag(getApplicationContext(), isChecked);
                SharedPreferencesUtil.setBmiDateDisplayFlag(getApplicationContext(), isChecked);
                Logger.logDetail(TAG, "weightDisplaySwitch#onCheckedChanged", "END");
            }
        });

        // 標準体重表示スイッチ onCheckedChangeListener
        final Switch standardBodyWeightDisplaySwitch = (Switch) findViewById(R.id
                .setting_standard_body_weight_display_switch);
        standardBodyWeightDisplaySwitch.setChecked(SharedPreferencesUtil
                .isShowStandardBodyWeight(getApplicationContext()));
        // 標準体重表示スイッチ　変更リスナー
        standardBodyWeightDisplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logDetail(TAG, "standardBodyWeightDisplaySwitch#onCheckedChanged", "START");
                Logger.logDetail(TAG, "standardBodyWeightDisplaySwitch#onCheckedChanged", "isChecked: " + isChecked);

                Application application = getApplication();

                // 標準体重表示スイッチ
                if (isChecked) {
                	// スイッチをオンにした場合
                    AnalyticsEvents.sendSwitchOnEvent(application, "各種表示画面の標準体重表示設定ON");
                } else {
                    AnalyticsEvents.sendSwitchOffEvent(application, "各種表示画面の標準体重表示設定OFF");
                }
                // Unlike the weight switch, this switch writes a single flag.
                SharedPreferencesUtil.setStandardBodyWeightDisplayFlag(getApplicationContext(), isChecked);
                Logger.logDetail(TAG, "standardBodyWeightDisplaySwitch#onCheckedChanged", "END");
            }
        });

        // 週平均歩数表示設定button onClickListener
        Button weeklyAvgStepSettingButton = (Button) findViewById(R.id.weekly_avg_step_setting_btn);
        weeklyAvgStepSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logDetail(TAG, "weeklyAvgStepSettingButton#onClick", "START");

                AnalyticsEvents.sendTapEvent(getApplication(), "各種表示画面の週平均歩数表示設定タップ");

                String[] items = getResources().getStringArray(R.array.weekly_avg_step_setting_dialog_item);
                // The stored start day becomes the preselected row: a stored 1 preselects row 1,
                // and any other stored value preselects row 0.
                int defaultIndex = toDisplayIndex(SharedPreferencesUtil
                        .readWeeklyAvgStepStartDayOfWeek(getApplicationContext()));
                // This activity, which implements ChoiceDialogFragment.ItemChooseListener, is
                // passed as the first argument; onChooseItem handles the chosen row.
                ChoiceDialogFragment.newInstance(VariousDisplaySettingActivity.this,
                        getString(R.string.activity_weekly_avg_step_setting_title),
                        getString(R.string.dialog_positive_button_label_default),
                        getString(R.string.dialog_negative_button_label_default), items, defaultIndex,
                        2).show(getSupportFragmentManager(), "dialog_id");
                Logger.logDetail(TAG, "weeklyAvgStepSettingButton#onClick", "END");
            }
        });

        // 目標体重表示設定button onClickListener
        Button goalWeightDisplaySettingButton = (Button) findViewById(R.id.goal_weight_display_setting_btn);
        goalWeightDisplaySettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logDetail(TAG, "goalWeightDisplaySettingButton#onClick", "START");

                AnalyticsEvents.sendTapEvent(getApplication(), "各種表示画面の目標体重表示タップ");

                // The application context only supplies the package for the explicit Intent;
                // startActivity is this activity's own, so the new screen opens on top of it.
                Intent intent = new Intent(getApplicationContext(), GoalWeightDisplaySettingActivity.class);
                startActivity(intent);

                Logger.logDetail(TAG, "goalWeightDisplaySettingButton#onClick", "END");
            }
        });

        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * アクティビティが前面に表示された時の動作を行う.
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        // 親クラスに処理を移譲
        super.onResume();
        // 画面表示イベントを送信
        AnalyticsEvents.sendScreenView(getApplication(), "各種表示");
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * アクティビティが前面から消えた時の動作を行う.
     */
    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        // 親クラスに処理を移譲
        super.onPause();
        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * アクティビティが非表示になった時の動作を行う.
     */
    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        // 親クラスに処理を移譲
        super.onStop();
        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * アクティビティが破棄される時の動作を行う.
     */
    @Override
    protected void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        // 親クラスに処理を移譲
        super.onDestroy();
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    /**
     * 保存されている週平均歩数の開始曜日設定値から、表示上の配列インデックスを取得する.
     * 
     * @param startDayOfWeek 保存されている開始曜日の設定値
     * @return 表示上の配列インデックス (設定値が1なら1, それ以外は0)
     */
    private int toDisplayIndex(int startDayOfWeek) {
        // Paired with toStartDayOfWeek: 1 maps to row 1 and back to 1, and 2 maps to row 0 and
        // back to 2. Any other stored value shows as row 0 and becomes 2 once the user confirms a
        // choice.
        switch (startDayOfWeek) {
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * 表示上の配列インデックスから、保存する週平均歩数の開始曜日設定値を取得する.
     * 
     * @param displayIndex 表示上の配列インデックス
     * @return 保存する開始曜日の設定値 (インデックスが1なら1, それ以外は2)
     */
    private int toStartDayOfWeek(int displayIndex) {
        // Any index other than 1, including an out-of-range one, is saved as 2.
        switch (displayIndex) {
            case 1:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * dialogId and itemValue are ignored, so any choice dialog shown from this activity would be
     * handled as the start-day selection; only the weekly step dialog is shown here.
     */
    @Override
    public void onChooseItem(int dialogId, int itemIndex, String itemValue) {
        Logger.logDetail(TAG, "onChooseItem", "START");

        // 開始曜日を保存
        int startDayOfWeek = toStartDayOfWeek(itemIndex);
        SharedPreferencesUtil.writeWeeklyAvgStepStartDayOfWeek(getApplicationContext(), startDayOfWeek);

        // グラフキャッシュを削除
        SharedPreferencesUtil.deleteKeyWeekStepCacheDatee(getApplicationContext());
        // All four weekly step graph cache files are deleted by fixed name, along with the cache
        // date key removed above, so week data cached under the old start day is discarded.
        FileUtil.deleteFile(getApplicationContext(), "StepWeekGraph_mb2.dat");
        FileUtil.deleteFile(getApplicationContext(), "StepWeekGraph_mb3.dat");
        FileUtil.deleteFile(getApplicationContext(), "StepWeekGraph_ts2.dat");
        FileUtil.deleteFile(getApplicationContext(), "StepWeekGraph_va.dat");

        // TOP画面のバイタル表示を更新対象にする
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);

        Logger.logDetail(TAG, "onChooseItem", "END");
    }

    /**
     * The remaining dialog callbacks need no action here; dismissing or cancelling the dialog
     * leaves the stored start day unchanged.
     */
    @Override
    public void onDismiss(int dialogId) {
    }

    @Override
    public void onCancel(int dialogId) {
    }

    @Override
    public void onClickPositiveButton(int dialogId) {
    }

    @Override
    public void onClickNegativeButton(int dialogId) {
    }
}
