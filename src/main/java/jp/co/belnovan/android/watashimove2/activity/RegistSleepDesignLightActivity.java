/*
 * Loads the saved alarm settings for one device from the server, lets the user change each of six
 * settings through dialogs, and forwards the result to RegistDeviceActivity. onStart starts a
 * worker thread that runs SleepDesignLightTask while dataLoaded is false. The task calls the
 * settings API off the UI thread and posts handleResult back to it, which fills each row's
 * "display" text and the matching index fields or shows an error dialog. Each row's listener opens
 * a time or choice dialog with a request code (1 to 6), and the callbacks write the choice back
 * into those fields. The shared dialogShowing flag keeps one dialog open at a time, and the Next
 * button turns the stored indexes into a SettingInfo attached to the DeviceSetting received from
 * the previous screen.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------------------------
/**
 * 「寝むり時間計設定」画面のアクティビティ
 * 寝むり時間計設定を行う
 */
public class RegistSleepDesignLightActivity extends SettingFormActivity
        implements SimpleDialogFragment.DialogEventListener, ChoiceDialogFragment.ItemChooseListener, TimeChooseDialog.TimeChooseEventListener {
    /** ログのタグ */
    private static final String TAG = RegistSleepDesignLightActivity.class.getSimpleName();

    /** Activity */
    private RegistSleepDesignLightActivity activity;
    /** アラーム時刻表示レイアウト */
    private RelativeLayout alarmTimeLayout;
    /** アラーム種別表示レイアウト */
    private RelativeLayout alarmKindLayout;
    /** すっきり機能設定表示レイアウト */
    private RelativeLayout sukkiriStartLayout;
    /** アラーム音量表示レイアウト */
    private RelativeLayout alarmVolumeLayout;
    /** スヌーズ間隔表示レイアウト */
    private RelativeLayout snoozeIntervalLayout;
    /** 音鳴り継続時間表示レイアウト */
    private RelativeLayout soundTimeLayout;
    /** ダイアログ表示フラグ */
    private boolean dialogShowing;
    /** 端末情報(寝むり時間計の情報を渡す) */
    private DeviceSetting deviceSetting;
    /** データを取得済みならtrue, 未取得ならfalse */
    private boolean dataLoaded;

    /** アラーム時間(時) */
    private int alarmHour = 0;
    /** アラーム時間(分) */
    private int alarmMin = 0;

    /** アラーム種別 */
    private int alarmKindIndex = 0;
    /** すっきり機能設定 */
    private int sukkiriIndex = 0;
    /** アラーム音量 */
    private int alarmVolumeIndex = 0;
    /** スヌーズ間隔 */
    private int snoozeIndex = 0;
    /** 音鳴り継続時間 */
    private int soundTimeIndex = 0;
    /** 実行中のスレッド */
    private Thread loadThread = null;
    //-----------------------------------------------------------------------------------
    /**
     * 次ボタンを押下した際のリスナー
     */
    private View.OnClickListener nextButtonListener = new View.OnClickListener() {
        /**
         * ボタンを押下した際のイベント
         * @param view [in] ビュー
         */
        @Override
        public void onClick(View view) {
            Logger.logDetail(TAG, "mNextButtonListener#onClick", "START");
            AnalyticsEvents.sendTapEvent(getApplication(), "ねむり時間計設定画面の次へタップ");

            // The dialogShowing guard also stops repeated taps from starting the next screen
            // twice. The flag stays true until a dialog callback or onStop clears it, and onStop
            // runs once RegistDeviceActivity covers this screen.
            if( ! dialogShowing ) {
                dialogShowing = true;
                SettingInfo settingInfo = new SettingInfo();
                settingInfo.alarmHour = alarmHour;
                settingInfo.alarmMin = alarmMin;
                // Each stored index is an ordinal into its option enum. fromOrdinal maps it back
                // and value() yields the code kept in SettingInfo, so the enum order must match
                // the order of the labels arrays the choice dialogs display.
                settingInfo.alarmKind =  AlarmType.fromOrdinal(alarmKindIndex).value();
                settingInfo.alarmSoundVolume = VolumeLevelWithCresc.fromOrdinal(alarmVolumeIndex).value();
                settingInfo.alarmSoundTime = SoundTimeOption.fromOrdinal(soundTimeIndex).value();
                settingInfo.snoozeInterval = SnoozeOption.fromOrdinal(snoozeIndex).value();
                settingInfo.alarmStartTimeWidth = SukkiriStartTime.fromOrdinal(sukkiriIndex).value();

                // currentinfo is replaced with a fresh one-entry list rather than appended to, so
                // whatever the incoming DeviceSetting carried is discarded and the next screen
                // sees exactly this one CurrentInfo.
                deviceSetting.currentinfo = new ArrayList<DeviceSetting.CurrentInfo>();
                // The qualified deviceSetting.new form is required because CurrentInfo is an inner
                // class of DeviceSetting, so each instance is bound to this deviceSetting.
                DeviceSetting.CurrentInfo info = deviceSetting.new CurrentInfo();
                info.settinginfo = settingInfo;
                deviceSetting.currentinfo.add(info);

                Intent mIntent = new Intent(RegistSleepDesignLightActivity.this, RegistDeviceActivity.class);
                // The object travels as a Serializable extra under the same "device_setting" key
                // that onCreate reads from its own intent.
                mIntent.putExtra("device_setting", deviceSetting);
                startActivity(mIntent);
            }
            Logger.logDetail(TAG, "mNextButtonListener#onClick", "END");
        }
    };
    /**
     * アラーム時間設定ボタン押下時のリスナーのインスタンス。
     */
    private View.OnClickListener alarmTimeListener = new View.OnClickListener() {
        /** ボタンを押下したときのイベント */
        @Override
        public void onClick(View view) {
            Logger.logDetail(TAG, "mAlarmTimeListener#onClick", "START");
            // Request code 1 marks the time dialog. The current alarmHour and alarmMin are passed
            // so the picker opens on the value already shown, and the chosen time comes back
            // through onTimeChoose.
            if( ! dialogShowing ) {
                dialogShowing = true;
                TimeChooseDialog.newInstance(activity,
                        getString(R.string.dialog_title_choice, getString(R.string.alarm_time)),
                        getString(R.string.dialog_positive_button_label_default),
                        getString(R.string.dialog_negative_button_label_default),
                        alarmHour,
                        alarmMin,
                        1
                ).show(getSupportFragmentManager(), "dialog");
            }
            Logger.logDetail(TAG, "mAlarmTimeListener#onClick", "END");
        }
    };
    /**
     * アラーム種別設定ボタン押下時のリスナーのインスタンス。
     */
    private View.OnClickListener alarmKindListener = new View.OnClickListener() {
        /** ボタンを押下したときのイベント */
        @Override
        public void onClick(View view) {
            Logger.logDetail(TAG, "mAlarmKindListener#onClick", "START");
            // The request codes 2 to 6 passed by these row listeners must match the cases in
            // onChooseItem, and the current index preselects the checked item.
            showChoiceDialog(R.string.alarm_kind, AlarmType.labels(getApplicationContext()), alarmKindIndex, 2);
            Logger.logDetail(TAG, "mAlarmKindListener#onClick", "END");
        }
    };
    /**
     * すっきり機能設定ボタン押下時のリスナーのインスタンス
     */
    private View.OnClickListener sukkiriListener = new View.OnClickListener() {
        /** ボタンを押下したときのイベント */
        @Override
        public void onClick(View view) {
            Logger.logDetail(TAG, "mSukkiriListener#onClick", "START");
            showChoiceDialog(R.string.sukkiri_alarm_start_time, SukkiriStartTime.labels(getApplicationContext()), sukkiriIndex, 3);
            Logger.logDetail(TAG, "mSukkiriListener#onClick", "END");
        }
    };
    /**
     * アラーム音量設定ボタン押下時のリスナーのインスタンス。
     */
    private View.OnClickListener alarmVolumeListener = new View.OnClickListener() {
        /** ボタンを押下したときのイベント */
        @Override
        public void onClick(View view) {
            Logger.logDetail(TAG, "mAlarmVolumeListener#onClick", "START");
            showChoiceDialog(R.string.alarm_volume, VolumeLevelWithCresc.labels(getApplicationContext()), alarmVolumeIndex, 4);
            Logger.logDetail(TAG, "mAlarmVolumeListener#onClick", "END");
        }
    };
    /**
     * スヌーズ設定ボタン押下時のリスナーのインスタンス。
     */
    private View.OnClickListener snoozeListener = new View.OnClickListener() {
        /** ボタンを押下したときのイベント */
        @Override
        public void onClick(View view) {
            Logger.logDetail(TAG, "mSnoozeListener#onClick", "START");
            showChoiceDialog(R.string.snooze_interval, SnoozeOption.labels(getApplicationContext()), snoozeIndex, 5);
            Logger.logDetail(TAG, "mSnoozeListener#onClick", "END");
        }
    };
    /**
     * 音鳴り継続時間設定ボタン押下時のリスナーのインスタンス。
     */
    private View.OnClickListener soundTimeListener = new View.OnClickListener() {
        /** ボタンを押下したときのイベント */
        @Override
        public void onClick(View view) {
            Logger.logDetail(TAG, "mSoundTimeListener#onClick", "START");
            showChoiceDialog(R.string.sound_time, SoundTimeOption.labels(getApplicationContext()), soundTimeIndex, 6);
            Logger.logDetail(TAG, "mSoundTimeListener#onClick", "END");
        }
    };
    /**
     * ダイアログの表示を閉じる
     */
    private void dismissProgressDialog() {
        Logger.logDetail(TAG, "dismissProgressDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "dismissProgressDialog", "END");
    }

    //-----------------------------------------------------------------------------------
    /**
     * 「項目選択」ダイアログ
     * @param resId [in] 項目名の文字列リソースID
     * @param items [in] 選択肢
     * @param checkedPosition [in] 選択中のインデックス
     * @param requestCode [in] 呼び出し元のダイアログを識別するためのコード
     */
    private void showChoiceDialog(int resId, String[] items, int checkedPosition, int requestCode) {
        Logger.logDetail(TAG, "showChoiceDialog", "START");
        // While any dialog is open, further row taps are ignored. The flag set here is cleared
        // again by onChooseItem, onCancel, onDismiss, the button callbacks or onStop.
        if( ! dialogShowing) {
            dialogShowing = true;
            // The title is built from the row's own label resource inserted into the shared
            // "choose" title format, and the dialog is added under the tag "dialog".
            ChoiceDialogFragment.newInstance(activity,
                    getString(R.string.dialog_title_choice, getString(resId)),
                    getString(R.string.dialog_positive_button_label_default),
                    getString(R.string.dialog_negative_button_label_default),
                    items,
                    checkedPosition,
                    requestCode
                    ).show(getSupportFragmentManager(), "dialog");
        }

        Logger.logDetail(TAG, "showChoiceDialog", "END");
    }
    /**
     * ダイアログを表示する
     */
    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        // The progress dialog is closed again by dismissProgressDialog, which handleResult and
        // onStop both call.
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }
    /**
     * 「時刻選択」ダイアログにおいて「OK」ボタンを押下した際に設定した時刻を保持する
     * @param requestCode [in] 呼び出し元のダイアログを識別するためのコード
     * @param dataCode [in] データのコード
     * @param hour [in] 時
     * @param min [in] 分
     */
    @Override
    public void onTimeChoose(int requestCode, int dataCode, int hour, int min) {
        Logger.logDetail(TAG, "onChooseTime", "START");
        // Clearing the flag lets the rows and the Next button respond again.
        dialogShowing = false;
        // 再表示時に設定を再取得しないようにする
        dataLoaded = true;

        // Every row layout contains a child TextView tagged "display" that shows the current
        // value, and findViewWithTag locates it inside that row only.
        TextView view = (TextView)alarmTimeLayout.findViewWithTag("display");
        view.setText(formatTime(hour, min));
        // The fields are what the Next button reads, so the chosen time is submitted even though
        // only the text view shows it here.
        alarmHour = hour; alarmMin = min;
        Logger.logDetail(TAG, "onChooseTime", "END");
    }
    /**
     * 「項目選択」ダイアログにおいて「OK」ボタンを押下した際に選択肢のインデックスを保持する
     * @param requestCode [in] 呼び出し元のダイアログを識別するためのコード
     * @param index [in] 選択肢のインデックス
     * @param label [in] 選択肢のラベル
     */
    @Override
    public void onChooseItem(int requestCode, int index, String label) {
        Logger.logDetail(TAG, "onChooseItem", "START");
        dialogShowing = false;
        // 再表示時に設定を再取得しないようにする
        dataLoaded = true;

        TextView view;

        // For example, choosing the third item in the snooze dialog arrives as requestCode 5 and
        // index 2, so snoozeIndex becomes 2 and the snooze row shows that label. A request code
        // outside 2 to 6 matches no case and only clears the flag.
        switch(requestCode) {
            // アラーム種別
            case 2:
                alarmKindIndex = index;
                view = (TextView)alarmKindLayout.findViewWithTag("display");
                view.setText(label);
                break;
            // すっきり機能設定
            case 3:
                sukkiriIndex = index;
                view = (TextView)sukkiriStartLayout.findViewWithTag("display");
                view.setText(label);
                break;
            // アラーム音量
            case 4:
                alarmVolumeIndex = index;
                view = (TextView)alarmVolumeLayout.findViewWithTag("display");
                view.setText(label);
                break;
            // スヌーズ間隔
            case 5:
                snoozeIndex = index;
                view = (TextView)snoozeIntervalLayout.findViewWithTag("display");
                view.setText(label);
                break;
            // 音鳴り継続時間
            case 6:
                soundTimeIndex = index;
                view = (TextView)soundTimeLayout.findViewWithTag("display");
                view.setText(label);
                break;
        }

        Logger.logDetail(TAG, "onChooseItem", "END");
    }

    /**
     * ダイアログがキャンセルされた際の処理
     * @param requestCode [in] 呼び出し元のダイアログを識別するためのコード
     */
    @Override
    public void onCancel(int requestCode) {
        Logger.logDetail(TAG, "onCancel", "START");
        // However a dialog closes, including by cancel, dismiss or either button, the shared flag
        // is reset so the next tap can open a dialog.
        dialogShowing = false;
        Logger.logDetail(TAG, "onCancel", "END");
    }
    /**
     * ダイアログでネガティブボタンが押された際の処理
     * @param requestCode [in] 呼び出し元のダイアログを識別するためのコード
     */
    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        dialogShowing = false;
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }
    /**
     * ダイアログでポジティブボタンが押された際の処理
     * @param requestCode [in] 呼び出し元のダイアログを識別するためのコード
     */
    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        dialogShowing = false;
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * Activityの作成時に呼び出される
     * @param savedInstanceState [in] Activityのインスタンス状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_sleep_design_light);

        // The reference is kept so the anonymous listeners and the task's UI-thread runnable can
        // pass the activity where a Context or dialog owner is needed.
        activity = this;

        // 端末情報(寝むり時間計選択の情報を渡す)
        Intent callIntent = getIntent();
        // The DeviceSetting from the previous screen is held for the whole life of the activity,
        // and the Next button modifies and forwards this same object.
        deviceSetting = (DeviceSetting) callIntent.getSerializableExtra("device_setting");

        // 次へボタン押下時のリスナー登録
        Button mNextButton = (Button)findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(nextButtonListener);

        // アラーム時間設定 レイアウト
        alarmTimeLayout = (RelativeLayout)findViewById(R.id.sleep_light_alarm_time);
        // The row and its EditText share one listener, so a tap on either opens the time dialog.
        alarmTimeLayout.setOnClickListener(alarmTimeListener);
        EditText editText = (EditText)findViewById(R.id.sleep_light_alarm_time_edit);
        // Both views go through the same dialogShowing check, so tapping the two in quick
        // succession still opens only one dialog.
        editText.setOnClickListener(alarmTimeListener);

        // アラーム種別設定 レイアウト
        alarmKindLayout = (RelativeLayout)findViewById(R.id.sleep_light_alarm_kind);
        alarmKindLayout.setOnClickListener(alarmKindListener);

        // すっきり機能設定 レイアウト
        sukkiriStartLayout = (RelativeLayout)findViewById(R.id.sleep_light_sukkiri_alarm_start_time);
        sukkiriStartLayout.setOnClickListener(sukkiriListener);

        // アラーム音量設定 レイアウト
        alarmVolumeLayout = (RelativeLayout)findViewById(R.id.sleep_light_alarm_volume);
        alarmVolumeLayout.setOnClickListener(alarmVolumeListener);

        // スヌーズ間隔設定 レイアウト
        snoozeIntervalLayout = (RelativeLayout)findViewById(R.id.sleep_light_snooze_interval);
        snoozeIntervalLayout.setOnClickListener(snoozeListener);

        // 音鳴り継続時間設定 レイアウト
        soundTimeLayout = (RelativeLayout)findViewById(R.id.sleep_light_sound_time);
        soundTimeLayout.setOnClickListener(soundTimeListener);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * ダイアログが終了した際の処理
     * @param requestCode [in] 呼び出し元のダイアログを識別するためのコード
     */
    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");
        dialogShowing = false;
        Logger.logDetail(TAG, "onDismiss", "END");
    }
    /**
     * Activity再表示時に呼び出される
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        // The screen view is reported on every resume, not only on first creation.
        AnalyticsEvents.sendScreenView(getApplication(), "ねむり時間計設定");
        Logger.logDetail(TAG, "onResume", "END");    }

    /**
     * Activity表示時に呼び出される
     */
    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();

        // 設定が未取得なら取得処理を開始する
        if( dataLoaded == false ) {
            // The progress dialog is shown before the thread starts and is closed by handleResult
            // once the result is applied.
            showProgressDialog();
            // The null check keeps a second load from starting while one is running. onStop and
            // handleResult reset the field, so a later onStart can begin a fresh load.
            if( loadThread == null ) {
                loadThread = new Thread(new SleepDesignLightTask(getApplicationContext(), "true", null));
                loadThread.start();
            }
        }
        Logger.logDetail(TAG, "onStart", "END");
    }
    /**
     * Activity非表示時に呼び出される
     */
    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();

        // The progress dialog and the dialog flag are reset because any pending load is abandoned
        // below and its handleResult may never run.
        dismissProgressDialog();
        dialogShowing = false;
        if(loadThread != null) {
            // Interrupting does not necessarily stop a request already in progress. Its result is
            // dropped anyway because the posted runnable runs handleResult only while loadThread
            // still refers to that same thread, and it is null from here on.
            loadThread.interrupt();
            loadThread = null;
        }
        Logger.logDetail(TAG, "onStop", "END");
    }

    //-----------------------------------------------------------------------------------
    /**
     * 前回設定した内容を取得する
     */
    private class SleepDesignLightTask implements Runnable {
        /** コンテキスト */
        private Context context;
        /** API */
        WatashiMoveApi api;
        /** API準備時のエラー */
        private WatashiMoveException prepareError;

        /**
         * コンストラクタ
         *
         */
        SleepDesignLightTask(Context ctx, String selectMode, String deviceName) {
            // Only the context is kept, and it is used to build an ApiResult from a failure.
            this.context = ctx;
        }
        /**
         * 設定読み込み処理を実行
         */
        protected ApiResult fetchSettings() {
            Logger.logDetail(TAG, "SleepDesignLightRunnable#doInBackground", "START");

            Hashtable<String, String> params = new Hashtable<String, String>();
            try {
                Logger.logDetail(TAG, "SleepDesignLightRunnable#doInBackground", "END");
                // A failure stored by prepareApi is rethrown into the catch below, so preparation
                // errors and request errors both end up as an ApiResult built from the exception.
                if (prepareError != null) {
                    throw prepareError;
                }
                // The GET request is sent with an empty parameter table, and the raw response is
                // wrapped in an ApiResult whose statusCode later selects the branch in
                // handleResult.
                return new ApiResult(api.freeFormatGetRequest("api/eqsetting.php", params));
            } catch (WatashiMoveException wme) {
                Logger.logDetail(TAG, "SleepDesignLightRunnable#doInBackground", "END");
                return new ApiResult(wme, context);
            }
        };
        /**
         * 設定をセットする
         */
        protected void handleResult(final ApiResult result) {
            Logger.logDetail(TAG, "SleepDesignLightRunnable#onPostExecute", "START");
            // This runs on the UI thread. Clearing loadThread lets a later onStart start a new
            // load, and the progress dialog is closed whatever the outcome.
            loadThread = null;
            dialogShowing = false;
            dismissProgressDialog();
            // Code 200 fills the form and codes 1 to 4 each show an error dialog matched to the
            // error object the result holds. Any other code leaves the form as it is, with the
            // progress dialog already closed.
            switch (result.statusCode) {
                case 200:
                    /** アラーム時間設定ボタン */
                    TextView view1 = (TextView)alarmTimeLayout.findViewWithTag("display");
                    /** アラーム種別設定ボタン */
                    TextView view2 = (TextView)alarmKindLayout.findViewWithTag("display");
                    /** アラーム音量設定ボタン */
                    TextView view3 = (TextView)alarmVolumeLayout.findViewWithTag("display");
                    /** 音鳴り継続時間設定ボタン */
                    TextView view4 = (TextView)soundTimeLayout.findViewWithTag("display");
                    /** スヌーズ設定ボタン */
                    TextView view5 = (TextView)snoozeIntervalLayout.findViewWithTag("display");
                    /** すっきり機能設定ボタン */
                    TextView view6 = (TextView)sukkiriStartLayout.findViewWithTag("display");

                    // 取得したデータをparseする
                    JSONObject jObject;
                    List<DeviceSetting> listData = new ArrayList<DeviceSetting>();
                    try {
                        // The TypeToken captures the generic type Collection<DeviceSetting> for
                        // Gson. The response body is a JSON object whose "datas" member is turned
                        // back into text and parsed again into the list.
                        Type listType = new TypeToken<Collection<DeviceSetting>>() {}.getType();
                        jObject = new JSONObject(String.valueOf(result.value));
                        listData = new Gson().fromJson(jObject.getString("datas"), listType);
                    } catch (JsonSyntaxException e) {
                        Logger.logErrorDetail(TAG, e.getMessage(), e);
                    } catch (JSONException e) {
                        Logger.logErrorDetail(TAG, e.getMessage(), e);
                    }

                    DeviceSetting ds = null;
                    // Only the first entry whose device equals DeviceId.SleepDesignLight is used,
                    // and entries for other devices are skipped.
                    for(DeviceSetting device:listData) {
                        if(DeviceId.SleepDesignLight.equals(device.device)) {
                            ds = device;
                            break;
                        }
                    }
                    // This path sets only the displayed labels. The index fields and
                    // alarmHour/alarmMin keep their current values, which are the field
                    // initializers on a first load.
                    if (ds == null || ds.currentinfo == null || ds.currentinfo.size() <= 0) {
                        view1.setText(formatTime(0, 0));
                        view2.setText(AlarmType.NORMAL.label(activity));
                        view3.setText(VolumeLevelWithCresc.SMALL.label(activity));
                        view4.setText(SoundTimeOption.SEC_10.label(activity));
                        view5.setText(SnoozeOption.INTERVAL_2.label(activity));
                        view6.setText(SukkiriStartTime.BEFORE_10.label(activity));
                        return;
                    } else {
                        // Only the first CurrentInfo of the matching device is read, which mirrors
                        // the single entry the Next button builds.
                        DeviceSetting.CurrentInfo info = ds.currentinfo.get(0);
                        SettingInfo settingInfo = info.settinginfo;
                        view1.setText(formatTime(settingInfo.alarmHour, settingInfo.alarmMin));
                        alarmHour = settingInfo.alarmHour; alarmMin = settingInfo.alarmMin;
                        // Each stored code is mapped back to its enum constant by fromValue, and
                        // that constant's ordinal becomes the index. For example, a snooze code
                        // matching the constant at ordinal 1 sets snoozeIndex to 1, so the snooze
                        // dialog later opens with its second item checked and Next sends the same
                        // code back.
                        AlarmType alarmType = AlarmType.fromValue(settingInfo.alarmKind);
                        view2.setText(alarmType.label(activity));
                        alarmKindIndex = alarmType.ordinal();
                        VolumeLevelWithCresc alarmVolume = VolumeLevelWithCresc.fromValue(settingInfo.alarmSoundVolume);
                        view3.setText(alarmVolume.label(activity));
                        alarmVolumeIndex = alarmVolume.ordinal();
                        SoundTimeOption soundTime = SoundTimeOption.fromValue(settingInfo.alarmSoundTime);
                        view4.setText(soundTime.label(activity));
                        soundTimeIndex = soundTime.ordinal();
                        SnoozeOption snoozeInterval = SnoozeOption.fromValue(settingInfo.snoozeInterval);
                        view5.setText(snoozeInterval.label(activity));
                        snoozeIndex = snoozeInterval.ordinal();
                        SukkiriStartTime sukkiriTime = SukkiriStartTime.fromValue(settingInfo.alarmStartTimeWidth);
                        view6.setText(sukkiriTime.label(activity));
                        sukkiriIndex = sukkiriTime.ordinal();
                    }
                    break;
                case 1:
                    // Status 1 carries a general exception in result.error, and only its HTTP
                    // subtype is routed to the HTTP error dialog. Everything else gets the
                    // unknown-error dialog.
                    if (result.error instanceof WatashiMoveHttpException) {
                        SdkErrorDialogs.showHttpError(
                                activity, activity.getSupportFragmentManager(), (WatashiMoveHttpException) result.error,
                                1
                        );
                    } else {
                        SdkErrorDialogs.showUnknownError(
                                activity, activity.getSupportFragmentManager(), result.error, 0
                        );
                    }
                    break;
                case 2:
                    // Statuses 2, 3 and 4 each read their own dedicated error field from the
                    // result (apiError, httpError, configError) rather than result.error.
                    SdkErrorDialogs.showApiError(
                            activity, activity.getSupportFragmentManager(), result.apiError, 2
                    );
                    break;
                case 3:
                    SdkErrorDialogs.showHttpError(
                            activity, activity.getSupportFragmentManager(), result.httpError, 1
                    );
                    break;
                case 4:
                    SdkErrorDialogs.showConfigError(
                            activity, activity.getSupportFragmentManager(), result.configError, 3
                    );
                    break;
            }
            Logger.logDetail(TAG, "SleepDesignLightRunnable#onPostExecute", "END");
        }
        /**
         * WatashiMoveApiの準備を行う
         */
        protected void prepareApi() {
            Logger.logDetail(TAG, "SleepDesignLightRunnable#onPreExecute", "START");
            try {
                // The exception is stored instead of propagated, so fetchSettings can turn it into
                // an error result and the user still sees an error dialog.
                api = WatashiMoveApiHelper.getApi(RegistSleepDesignLightActivity.this.getApplicationContext());
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                prepareError = e;
            }
            Logger.logDetail(TAG, "SleepDesignLightRunnable#onPreExecute", "END");
        }

        /**
         * 実行
         */
        @Override
        public void run() {
            // API preparation and the network request both run on this worker thread. Only
            // handleResult, which touches views, is posted to the UI thread.
            prepareApi();
            final ApiResult result = fetchSettings();
            // The worker captures its own Thread object so the UI-side check can tell whether this
            // load is still the current one.
            final Thread self = Thread.currentThread();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If onStop has cleared loadThread or a newer load has replaced it, this
                    // result is stale and is discarded, so it cannot overwrite the views or reset
                    // the newer load's state.
                    if (loadThread != self) {
                        return;
                    }
                    handleResult(result);
                }
            });
        }
    }
}
