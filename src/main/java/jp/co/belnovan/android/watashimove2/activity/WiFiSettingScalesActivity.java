/*
 * Screen for a Wi-Fi body-composition scale's device settings: the user's initials, a weight-only
 * measurement switch and which body values the scale shows. On resume a worker thread GETs
 * api/eqsetting.php, fills missing fields with defaults and loads them into the fields and list
 * rows. Next runs a duplicate-initial check against api/initial_info.php; codes 1 and 3 copy the
 * screen state back into equipmentSetting and PUT it as JSON. Each Runnable does its setup and
 * request on its own thread, then posts onPostExecute to the UI thread. needEquipmentSetting is
 * cleared before leaving for the initial change screen, so the return visit does not refetch and
 * overwrite the edit.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.adapter.SectionListAdapter;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.InitialInfo;
import jp.co.belnovan.android.watashimove2.model.SectionListModel;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.CustomAlertDialog;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.code.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi体重体組成計設定画面
 */

public class WiFiSettingScalesActivity extends ErrorDialogActivity implements SimpleDialogFragment.DialogEventListener, CustomAlertDialog.DialogEventListener {
    /**
     * Used both as the log tag and as the fragment tag for the dialogs this screen shows.
     */
    private static final String TAG = WiFiSettingScalesActivity.class
            .getSimpleName();

    /**
     * Adapter over sections; notifyDataSetChanged is called after any row value changes.
     */
    private SectionListAdapter adapter;
    /**
     * Row showing the current initial; its value is set only when initialValue is non-empty.
     */
    private SectionListModel initialModel;
    /**
     * Weight-only checkbox row, the same object as weightMeasure in initView; its Boolean value
     * and the weightOnly field are kept equal.
     */
    private SectionListModel measuredModel;

    /** 機器設定情報取得スレッド */
    private Thread scalesGetThread = null;
    /** イニシャル情報取得スレッド */
    private Thread initialCheckThread = null;
    /** 機器設定PUTスレッド */
    private Thread equipmentPutThread = null;

    /** 機器設定情報 */
    private DeviceSetting equipmentSetting;
    /** 画面項目 */
    private List<SectionListModel> sections = new ArrayList<>();
    /** 選択画面項目 */
    private List<SectionListModel> dialogItems = new ArrayList<>();

    /** Wi-Fi体重体組成計設定画面に渡された機器設定情報 */
    private static DeviceSetting deviceSettingStatic;
    /** 都道府県のデフォルト値 */
    private Short defaultPrefecture;
    /** 体重だけの計測設定値 */
    private boolean weightOnly = false;
    /** 表示設定ダイアログのチェック設定値 */
    private boolean[] checked = null;
    /** イニシャル設定値 */
    private String initialValue;
    /** 起動時に渡されたイニシャル値 */
    private String initial;
    /** 都道府県コード */
    private int prefecture;
    /** 機器設定情報を要求するか????true:設定機能立ち上げ時 false: イニシャル変更画面起動時 */
    private boolean needEquipmentSetting = true;

    /**
     * Extras are read before initView builds the list; a missing prefecture extra gives 0 as the
     * fallback prefecture.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_setting_list_scale);
        WiFiSettingScalesActivity.deviceSettingStatic = (DeviceSetting) getIntent().getSerializableExtra("device_setting");
        defaultPrefecture = getIntent().getShortExtra("prefecture", (short) 0);
        initial = getIntent().getStringExtra("initial");
        initView();
        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * Fetch runs only when needEquipmentSetting is true; otherwise the flag is reset so the next
     * resume after leaving the screen fetches again.
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "Wi-Fi体重体組成計機器設定");
        // イニシャル変更時は設定情報が保持されているので要求しない
        if (needEquipmentSetting) {
            // A Thread can be started only once; onPause and onPostExecute null this field so each
            // fetch gets a fresh Thread.
            if (scalesGetThread == null) {
                scalesGetThread = new Thread(new EqSettingGetRunnable(getApplicationContext()));
            }
            showProgressDialog();
            scalesGetThread.start();
        } else {
            // 次にこの処理が呼ばれるのは設定画面から離れた時なのでtrueにして良い
            needEquipmentSetting = true;
        }
        // Runs at once with whatever equipmentSetting is already held, for example one restored
        // from the bundle; fetched data is applied later in onPostExecute.
        updateViewData();
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * Interrupts and drops all three worker threads; a runnable whose request has already finished
     * still posts its onPostExecute to the UI thread.
     */
    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        dismissProgressDialog();

        if (scalesGetThread != null) {
            scalesGetThread.interrupt();
            scalesGetThread = null;
        }

        if (initialCheckThread != null) {
            initialCheckThread.interrupt();
            initialCheckThread = null;
        }

        if (equipmentPutThread != null) {
            equipmentPutThread.interrupt();
            equipmentPutThread = null;
        }
        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * Request code 100 matches the one used when the initial row opens WiFiInitialChangeActivity;
     * only initialValue is taken from the result.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");
        super.onActivityResult(requestCode, resultCode, data);
        // イニシャル変更画面
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                initialValue = data.getStringExtra("initialValueKey");
                setValueToView();
            }
        }
        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    /**
     * Copies prefecture and weightOnly back into the first numberinfo entry so the saved
     * DeviceSetting carries the current screen state; the list must have at least one entry.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");
        super.onSaveInstanceState(outState);
        // 自動的にAPIに問い合わせ設定情報を要求しない。イニシャル変更画面からの
        // 帰還時もこの処理が実行されるのでこの変数はこの時点でfalseにする。
        needEquipmentSetting = false;

        if ((equipmentSetting != null) && (equipmentSetting.numberinfo != null)) {
            // 都道府県コードをequipmentSettingに戻す
            equipmentSetting.numberinfo
                    .get(0).settinginfo.prefecture = prefecture;
            // 体重だけの計測をequipmentSettingに戻す
            equipmentSetting.numberinfo
                    .get(0).settinginfo.weightOnly = toWeightOnlyValue(weightOnly);
        }

        outState.putBooleanArray("Checked", checked);
        outState.putString("Initial", initialValue);
        outState.putBoolean("IsNeedEquipmentSetting", needEquipmentSetting);
        outState.putSerializable("EquipmentSettingScales", equipmentSetting);
        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    /**
     * Called after onStart and before onResume when the activity is recreated, so a restored false
     * needEquipmentSetting makes onResume keep the restored equipmentSetting instead of
     * refetching.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onRestoreInstanceState", "START");
        super.onRestoreInstanceState(savedInstanceState);

        checked = savedInstanceState.getBooleanArray("Checked");
        initialValue = savedInstanceState.getString("Initial");
        needEquipmentSetting = savedInstanceState.getBoolean("IsNeedEquipmentSetting");
        equipmentSetting = (DeviceSetting) savedInstanceState
                .getSerializable("EquipmentSettingScales");

        Logger.logDetail(TAG, "onRestoreInstanceState", "END");
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    @Override
    public void onCancel(int requestCode) {
    }

    /**
     * BUTTON_NEUTRAL is the positive request code given to the display-items dialog; the
     * duplicate-initial error dialog uses BUTTON_POSITIVE and so is ignored here.
     */
    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");

        if (requestCode == DialogInterface.BUTTON_NEUTRAL) {
            // Copies toggles from dialogItems into checked; both are sized from the same string
            // array. Index 0 is the always-shown row holding a String, so it is forced true rather
            // than cast.
            for (int i = 0; i < dialogItems.size(); i++) {
                if (i == 0) {
                    checked[i] = true;
                } else {
                    checked[i] = (Boolean) dialogItems.get(i)
                            .getValue();
                }
            }
        }

        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * Builds the main list: header first, then the initial, weight-only and display-items rows,
     * each with its own click listener that the list's item click forwards to.
     */
    private void initView() {
        Logger.logDetail(TAG, "initView", "START");

        // ヘッダ
        SectionListModel head = new SectionListModel(getString(R.string.setting_scales_title), null, R.layout.setting_sub_header_include, false);
        head.setSectionHeader(false);
        sections.add(0, head);

        // Opens an external URI from a string resource; no result comes back to this screen.
        findViewById(R.id.setting_wifi_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "Wi-Fi体重体組成計機器設定画面のWi-Fi設定変更リンクタップ");
                String uriString = getString(R.string.uri_wifi_setting);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                startActivity(intent);
            }
        });

        findViewById(R.id.area_setting_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "Wi-Fi体重体組成計機器設定画面の地域設定変更リンクタップ");
                String uriString = getString(R.string.uri_area_setting);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                startActivity(intent);
            }
        });

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "Wi-Fi体重体組成計機器設定画面の次へタップ");

                // checked stays null until a successful fetch runs initCheckedItems, so without
                // loaded settings Next just closes the screen without saving.
                if (checked != null) {
                    //ダブルクリック防止
                    if (initialCheckThread != null) {
                        return;
                    }

                    // イニシャル重複チェック
                    initialCheckThread = new Thread(new InitialInfoGetRunnable(getApplicationContext()));
                    // The progress dialog stays up through the check and, for codes 1 and 3,
                    // through the PUT, which dismisses it.
                    showProgressDialog();
                    //自作スレッドの開始
                    initialCheckThread.start();
                } else {
                    WiFiSettingScalesActivity.this.finish();
                }
            }
        });

        // リスト生成
        adapter = new SectionListAdapter(this, sections);
        // イニシャルタイトル
        initialModel = new SectionListModel(
                getString(R.string.initial_title), null, R.layout.setting_section_include_value, true);
        initialModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "Wi-Fi体重体組成計機器設定画面のイニシャルタップ");
                // Cleared before leaving so onResume on return does not refetch and overwrite the
                // initial chosen on the next screen.
                needEquipmentSetting = false;
                Intent intent = new Intent(WiFiSettingScalesActivity.this,
                        WiFiInitialChangeActivity.class);
                intent.putExtra("initialValueKey", initialValue);
                intent.putExtra("initial", initial);
                startActivityForResult(intent, 100);
            }
        });
        sections.add(initialModel);
        // 体重のみ測定
        SectionListModel weightMeasure = new SectionListModel(
                getString(R.string.body_composition_measured_title), weightOnly, R.layout.setting_section_include_checkbox, true);
        weightMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the row's stored value rather than the field, then writes the result to
                // both so they stay equal.
                weightOnly = !(Boolean) measuredModel.getValue();
                measuredModel.setValue(weightOnly);
                adapter.notifyDataSetChanged();
            }
        });
        sections.add(weightMeasure);
        measuredModel = weightMeasure;
        // 表示項目
        SectionListModel register = new SectionListModel(
                getString(R.string.setting_scales_show), null, R.layout.setting_section_only_text_high,
                true);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsEvents.sendTapEvent(getApplication(),
                        "Wi-Fi体重体組成計機器設定画面の機器の表示設定タップ");
                // A fresh dialog view and adapter are built on each tap from the current checked
                // array, so edits from a cancelled dialog are not carried over.
                final Context context = v.getContext();

                LayoutInflater inflater = LayoutInflater.from(WiFiSettingScalesActivity.this);
                final View content = inflater.inflate(R.layout.choise_dialog, null);
                content.findViewById(R.id.topTextView).setVisibility(View.VISIBLE);

                ((TextView) content.findViewById(R.id.topTextView)).setText(getString(R.string.setting_scales_message));
                content.findViewById(R.id.line).setVisibility(View.VISIBLE);

                ListView listView = (ListView) content.findViewById(R.id.listView);
                SectionListAdapter dialogAdapter = createDialogAdapter(context);

                // createDialogAdapter returns null while checked is null, so no dialog opens
                // before settings are loaded.
                if (dialogAdapter != null) {
                    listView.setAdapter(dialogAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the always-shown row and cannot be toggled. Toggles
                            // change only dialogItems; checked is updated only by the dialog's
                            // positive button.
                            if (position > 0) {
                                CheckBox cb = (CheckBox) view.findViewById(R.id.value);
                                cb.setChecked(!cb.isChecked());
                                dialogItems.get(position).setValue(cb.isChecked());
                            }
                        }
                    });
                    // Positive button carries BUTTON_NEUTRAL and negative carries BUTTON_POSITIVE
                    // as request codes; only the first one is acted on in onClickPositiveButton.
                    CustomAlertDialog.showDialogWithView(
                            WiFiSettingScalesActivity.this,
                            getSupportFragmentManager(), TAG,
                            context.getString(R.string.setting_scales_show),
                            content,
                            context.getString(R.string.wifi_set_btn_text),
                            context.getString(R.string.dialog_negative_button_label_default),
                            DialogInterface.BUTTON_NEUTRAL,
                            DialogInterface.BUTTON_POSITIVE);
                }
            }

        });
        sections.add(register);
        ListView listView = (ListView) findViewById(R.id.list);
        // リストと選択時のリスナー
        listView.setAdapter(adapter);
        // Looks up the model at the tapped position and runs its own click listener, so row
        // behaviour lives with each model.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SectionListModel model = (SectionListModel) ((ListView) parent)
                        .getItemAtPosition(position);
                model.onClick(view);
            }
        });
        Logger.logDetail(TAG, "initView", "END");
    }

    /**
     * Serializes the whole equipmentSetting, so its fields must be updated before this is called.
     */
    private String makeEqSettingJson() {
        Logger.logDetail(TAG, "makeEqSettingJson", "START");

        return WatashiMoveApiHelper.toWeightBodyFatConfigJson(equipmentSetting);
    }

    /**
     * Runs on the UI thread after a duplicate check returns 1 or 3. Each display flag is encoded
     * as 1 when checked and 2 when not: checked[1] false gives bodyFat 2. checked needs at least
     * seven entries in this fixed order.
     */
    private void putEquipmentSetting() {
        Logger.logDetail(TAG, "putEquipmentSetting", "START");

        if ((checked != null) && (equipmentSetting != null) && (equipmentSetting.numberinfo != null)) {
            // 機能フラグ
            equipmentSetting.numberinfo.get(0).settinginfo.weight = checked[0] ? 1 : 2;
            equipmentSetting.numberinfo.get(0).settinginfo.bodyFat = checked[1] ? 1 : 2;
            equipmentSetting.numberinfo.get(0).settinginfo.visceralFatLevel = checked[2] ? 1 : 2;
            equipmentSetting.numberinfo.get(0).settinginfo.skeletalFullBody = checked[3] ? 1 : 2;
            equipmentSetting.numberinfo.get(0).settinginfo.bodyAge = checked[4] ? 1 : 2;
            equipmentSetting.numberinfo.get(0).settinginfo.basalMetabolism = checked[5] ? 1 : 2;
            equipmentSetting.numberinfo.get(0).settinginfo.bmi = checked[6] ? 1 : 2;

            // prefecture was derived when settings were loaded; the PUT sends that value rather
            // than any screen input.
            equipmentSetting.numberinfo.get(0).settinginfo.prefecture = prefecture;

            equipmentSetting.numberinfo
                    .get(0).settinginfo.initial = initialValue;

            // 体重のみの計測
            equipmentSetting.numberinfo
                    .get(0).settinginfo.weightOnly = toWeightOnlyValue((Boolean) measuredModel.getValue());

            String eqSettingJson = makeEqSettingJson();

            if (equipmentPutThread == null) {
                equipmentPutThread = new Thread(new EqSettingPutRunnable(getApplicationContext(), eqSettingJson));
            }
            equipmentPutThread.start();
        } else {
            dismissProgressDialog();
            finish();
        }
        Logger.logDetail(TAG, "putEquipmentSetting", "END");
    }

    /**
     * Uses the same 1 for on, 2 for off encoding as the display flags; the readers treat only 1 as
     * true.
     */
    private int toWeightOnlyValue(boolean value) {
        Logger.logDetail(TAG, "getWeightOnly", "START");
        int result = value ? 1 : 2;
        Logger.logDetail(TAG, "getWeightOnly", "END");
        return result;
    }

    /**
     * Refills dialogItems in place; the adapter holds that same list, so rows added after
     * construction still appear. Row 0 gets fixed "always show" text, the others take their
     * Boolean from checked.
     */
    private SectionListAdapter createDialogAdapter(Context context) {
        Logger.logDetail(TAG, "getDialogAdapter", "START");
        if (checked == null) {
            return null;
        }
        dialogItems.clear();
        SectionListAdapter dialogAdapter = new SectionListAdapter(context, dialogItems);

        String[] titles = context.getResources().getStringArray(
                R.array.setting_scales_show_dialog_item);

        // Loops over the string array, not over checked, so both must come from the same resource
        // to keep the indexes aligned.
        for (int i = 0; i < titles.length; i++) {
            SectionListModel item;
            if (i == 0) {
                item = new SectionListModel(titles[i], getString(R.string.setting_scales_always_show), R.layout.select_vital_data_always_show_cell, false);
                item.setSectionHeader(false);
            }
            else {
                item = new SectionListModel(titles[i], checked[i],
                        R.layout.dialog_multi_choise_cell, true);
            }
            dialogItems.add(item);
        }
        Logger.logDetail(TAG, "getDialogAdapter", "END");
        return dialogAdapter;
    }

    /**
     * An empty or null initialValue leaves the row's previous value in place; the weight-only row
     * is always refreshed.
     */
    private void setValueToView() {
        Logger.logDetail(TAG, "setValueToView", "START");
        if (!TextUtils.isEmpty(initialValue)) {
            initialModel.setValue(initialValue);
        }
        measuredModel.setValue(weightOnly);
        adapter.notifyDataSetChanged();
        Logger.logDetail(TAG, "setValueToView", "END");
    }

    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment.show(getSupportFragmentManager(),
                R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    private void dismissProgressDialog() {
        Logger.logDetail(TAG, "dismissProgressDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "dismissProgressDialog", "END");
    }

    /**
     * Sizes checked from the item-title array and sets each entry true only when the matching
     * server flag is exactly 1; with no settings all entries are false.
     */
    private void initCheckedItems() {
        Logger.logDetail(TAG, "createDialogValue", "START");

        checked = null;
        checked = new boolean[getResources().getStringArray(
                R.array.setting_scales_show_dialog_item).length];

        if ((equipmentSetting != null) &&
                (equipmentSetting.numberinfo != null)) {

            // Flags are read from the first numberinfo entry only; the fetch fills null flags with
            // 1 before this runs, so the comparisons see no null.
            DeviceSetting.NumberInfo info = equipmentSetting.numberinfo.get(0);

            checked[0] = (info.settinginfo.weight == 1) ? true : false;
            checked[1] = (info.settinginfo.bodyFat == 1) ? true : false;
            checked[2] = (info.settinginfo.visceralFatLevel == 1) ? true : false;
            checked[3] = (info.settinginfo.skeletalFullBody == 1) ? true : false;
            checked[4] = (info.settinginfo.bodyAge == 1) ? true : false;
            checked[5] = (info.settinginfo.basalMetabolism == 1) ? true : false;
            checked[6] = (info.settinginfo.bmi == 1) ? true : false;
        } else {
            for (int i = 0; i < checked.length; i++) {
                checked[i] = false;
            }
        }

        Logger.logDetail(TAG, "createDialogValue", "END");
    }

    /**
     * Recomputes prefecture and weightOnly from a held equipmentSetting, for example one restored
     * from the bundle; initialValue and checked are left as they are.
     */
    private void updateViewData() {
        Logger.logDetail(TAG, "updateViewData", "START");

        if ((equipmentSetting != null) && (equipmentSetting.numberinfo != null)) {
            DeviceSetting.NumberInfo info = equipmentSetting.numberinfo.get(0);
            // 都道府県
            prefecture = ((info != null) && (info.settinginfo.prefecture != Integer.MIN_VALUE)) ? info.settinginfo.prefecture : defaultPrefecture;
            // Any negative result becomes 26: a MIN_VALUE prefecture with defaultPrefecture -1
            // gives -1, then 26; with defaultPrefecture 0 it stays 0.
            prefecture = prefecture < 0 ? 26 : prefecture;

            // Only a stored value of 1 counts as weight-only; 2 or any other value gives false.
            weightOnly = ((info != null) && (info.settinginfo.weightOnly == 1)) ? true : false;
            setValueToView();
        }
        Logger.logDetail(TAG, "updateViewData", "END");
    }

    /**
     * Fetches device settings on its thread through onPreExecute and doInBackground, then hands
     * the ApiResult to onPostExecute on the UI thread.
     */
    private class EqSettingGetRunnable implements Runnable {
        WatashiMoveApi api;
        private Context context;

        public EqSettingGetRunnable(Context context)
        {
            this.context = context;
        }

        /**
         * Runs on the worker thread; a failure here leaves api null, and doInBackground tries once
         * more.
         */
        protected void onPreExecute() {
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPreExecute", "START");
            try {
                api
                        = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPreExecute", "END");
        }

        protected ApiResult doInBackground(Void... value) {
            Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "START");

            // Query selects the body-composition device id and the HBF_253W model string.
            Hashtable<String, String> table = new Hashtable<>();
            table.put("device", String.valueOf(DeviceId.BodyComposition));
            table.put("model", DeviceModel.HBF_253W.getModel(getApplicationContext()));
            try
            {
                if (api == null) {
                    api = WatashiMoveApiHelper.getApi(getApplicationContext());
                }
                Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "END");
                return new ApiResult(api.freeFormatGetRequest("api/eqsetting.php", table));
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "END");
                // API exceptions become an ApiResult built from the exception, so onPostExecute
                // handles them through the same status-code path.
                return new ApiResult(e, context);
            }
        }

        /**
         * A 200 response is parsed as an object whose "datas" array is read with Gson, and its
         * first element becomes equipmentSetting.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPostExecute", "START");
            // Cleared first so a later resume builds a new thread.
            scalesGetThread = null;
            dismissProgressDialog();
            DeviceSetting.NumberInfo info = null;
            if (result.statusCode == 200) {
                try {
                    Logger.logInfo(TAG,"[RESPONSE]:" + result.value.toString());
                    Type collectionType = new TypeToken<Collection<DeviceSetting>>() {
                    }.getType();
                    JSONObject jsonObject = new JSONObject(String.valueOf(result.value));
                    List<DeviceSetting> datas = new Gson().fromJson(jsonObject.getString("datas"),
                            collectionType);

                    // An empty or missing list keeps the previous equipmentSetting, which may be
                    // one restored from the bundle.
                    if (datas != null && !datas.isEmpty()) {
                        equipmentSetting = datas.get(0);
                    }
                }
                catch(JSONException e)
                {
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                }

                if (equipmentSetting == null) {
                    Logger.logError(TAG, "機器設定(参照)情報が取得失敗");
                    // A synthetic ApiResult with status 1 and type 2 reuses the shared SDK error
                    // dialog; the screen state is left untouched.
                    ApiResult error = new ApiResult();
                    error.statusCode = 1;
                    SdkErrorDialogs.showAlertByType(WiFiSettingScalesActivity.this, getSupportFragmentManager(), error, 2);
                    return;
                } else {
                    // 未設定の項目にデフォルト値を設定
                    if (equipmentSetting.numberinfo != null) {
                        info = equipmentSetting.numberinfo.get(0);
                        if (info.settinginfo.prefecture == null) {
                            // MIN_VALUE is the "no prefecture" marker later replaced by
                            // defaultPrefecture.
                            info.settinginfo.prefecture = Integer.MIN_VALUE;
                        }
                        if (info.settinginfo.weightOnly == null) {
                            // Missing weight-only and display flags default to 1, on; a missing
                            // latestWeight defaults to 60.
                            info.settinginfo.weightOnly = 1;
                        }
                        if (info.settinginfo.latestWeight == null) {
                            info.settinginfo.latestWeight = 60;
                        }
                        if (info.settinginfo.weight == null) {
                            info.settinginfo.weight = 1;
                        }
                        if (info.settinginfo.bodyFat == null) {
                            info.settinginfo.bodyFat = 1;
                        }
                        if (info.settinginfo.skeletalFullBody == null) {
                            info.settinginfo.skeletalFullBody = 1;
                        }
                        if (info.settinginfo.visceralFatLevel == null) {
                            info.settinginfo.visceralFatLevel = 1;
                        }
                        if (info.settinginfo.bodyAge == null) {
                            info.settinginfo.bodyAge = 1;
                        }
                        if (info.settinginfo.bmi == null) {
                            info.settinginfo.bmi = 1;
                        }
                        if (info.settinginfo.basalMetabolism == null) {
                            info.settinginfo.basalMetabolism = 1;
                        }
                    }

                    // 都道府県
                    prefecture = ((info != null) && (info.settinginfo.prefecture != Integer.MIN_VALUE)) ? info.settinginfo.prefecture : defaultPrefecture;
                    // Same fallback as updateViewData: a negative result becomes 26.
                    prefecture =  prefecture >= 0 ? prefecture : 26;
                    if (info != null) {
                        // Replaces any locally held initial with the server's; this path is
                        // skipped when returning from the initial change screen.
                        initialValue = info.settinginfo.initial;
                    }

                    weightOnly = ((info != null) && (info.settinginfo.weightOnly == 1)) ? true : false;

                    // Must follow the defaults above, since initCheckedItems compares the flags
                    // without null checks.
                    initCheckedItems();
                    setValueToView();
                }
            } else {
                // Non-200 results go to the inherited handleSdkResult; equipmentSetting and
                // checked stay as they were.
                handleSdkResult(result);
                Logger.logDetail(TAG, "EqsettingGetRunnable_onPostExecute", "END");
            }
        }

        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Asks the server whether initialValue is already taken and, depending on the returned
     * duplicate code, shows an error, saves the settings or just closes the progress dialog.
     */
    private class InitialInfoGetRunnable implements Runnable {
        WatashiMoveApi api;
        private Context context;

        InitialInfoGetRunnable(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPreExecute", "START");
            try {
                api = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPreExecute", "END");
        }

        protected ApiResult doInBackground(Void... value) {
            Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "START");

            Hashtable<String, String> table = new Hashtable<>();
            // A null initial is left out of the query rather than sent as a string.
            if (initialValue != null) {
                table.put("initial", initialValue);
            }
            try
            {
                if (api == null) {
                    api = WatashiMoveApiHelper.getApi(getApplicationContext());
                }
                Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "END");
                return new ApiResult(api.freeFormatGetRequest("api/initial_info.php", table));
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "EqsettingGetRunnable_doInBackground", "END");
                return new ApiResult(e, context);
            }
        }

        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "EqsettingGetRunnable_onPostExecute", "START");

            InitialInfo initialInfo = null;
            // Cleared before any branch so Next can be pressed again after every outcome.
            initialCheckThread = null;
            if (result.statusCode == 200) {
                try {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    initialInfo = gson.fromJson(String.valueOf(result.value), InitialInfo.class);
                } catch (JsonSyntaxException e) {
                    Logger.logErrorDetail(TAG, e.getMessage(), e);
                }
                if (initialInfo == null) {
                    //イニシャルチェック情報の取得失敗
                    dismissProgressDialog();
                    Logger.logError(TAG, "イニシャル重複チェック情報が取得失敗");
                    ApiResult error = new ApiResult();
                    error.statusCode = 1;
                    SdkErrorDialogs.showAlertByType(WiFiSettingScalesActivity.this, getSupportFragmentManager(), error, 2);
                } else {
                    if (initialInfo.duplicate == null) {
                        // A missing duplicate code becomes MIN_VALUE and falls to the default
                        // branch, which only closes the progress dialog.
                        initialInfo.duplicate = Integer.MIN_VALUE;
                    }
                    switch (initialInfo.duplicate) {
                        // Code 2 shows the initial duplication error and nothing is saved.
                        case 2:
                            dismissProgressDialog();
                            CustomAlertDialog.showDialog(
                                    WiFiSettingScalesActivity.this,
                                    getSupportFragmentManager(),
                                    TAG,
                                    getString(R.string.dialog_title_error),
                                    getString(R.string.initial_duplication_error_message),
                                    getString(R.string.dialog_positive_button_label_default), null,
                                    DialogInterface.BUTTON_POSITIVE,
                                    0);
                            break;
                        // Codes 1 and 3 both save; the progress dialog stays open until the PUT
                        // finishes.
                        case 1:
                        case 3:
                            putEquipmentSetting();
                            break;
                        default:
                            dismissProgressDialog();
                            break;
                    }
                }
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
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }

    /**
     * Sends the settings JSON built when the runnable was created, so later edits on screen are
     * not included in this request.
     */
    private class EqSettingPutRunnable implements Runnable {
        WatashiMoveApi api;
        private Context context;
        private String putBody;

        EqSettingPutRunnable(Context context, String json)
        {
            this.context = context;
            putBody = json;
        }

        protected void onPreExecute() {
            Logger.logDetail(TAG, "EqSettingPutRunnable_onPreExecute", "START");
            try
            {
                api =  WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logErrorDetail("機器設定", e.getMessage(), e);
            }
            Logger.logDetail(TAG, "EqSettingPutRunnable_onPreExecute", "END");
        }

        protected ApiResult doInBackground(String... value) {
            Logger.logDetail(TAG, "EqSettingPutRunnable_doInBackground", "START");

            String body = putBody;
            try
            {
                if (api == null) {
                    api = WatashiMoveApiHelper.getApi(getApplicationContext());
                }
                Logger.logDetail(TAG, "EqSettingPutRunnable_doInBackground", "END");
                return new ApiResult(api.freeFormatPutRequest("api/eqsetting.php", body));
            } catch (WatashiMoveException e) {
                dismissProgressDialog();
                Logger.logDetail(TAG, "EqSettingPutRunnable_doInBackground", "END");
                // The error result also carries the model of the DeviceSetting passed in by the
                // intent; deviceSettingStatic is set in onCreate.
                return new ApiResult(e, context, deviceSettingStatic.model);
            }
        }

        /**
         * A 200 response is read for update_count; a missing or unparsable count stays 0.
         */
        protected void onPostExecute(ApiResult result) {
            Logger.logDetail(TAG, "EqSettingPutRunnable_onPostExecute", "START");

            equipmentPutThread = null;
            dismissProgressDialog();
            if (result.statusCode == 200) {
                int count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(result.value));
                    count = new Gson().fromJson(jsonObject.getString("update_count"), Integer.class);
                }
                catch(JSONException e)
                {
                    Logger.logErrorDetail(TAG,"JsonException", e);
                }

                // Only exactly one updated row moves on, and only while the application's tracker
                // is active; otherwise the screen stays open.
                if (count == 1) {
                    WmApplication wmApplication = (WmApplication) getApplicationContext().getApplicationContext();
                    if (wmApplication.isTrackerActive()) {
                        Intent intent = new Intent(
                                WiFiSettingScalesActivity.this,
                                WiFiSettingSkipActivity.class);
                        // register_mode 2 tells the next screen which flow it was opened from.
                        intent.putExtra("register_mode", 2);
                        startActivity(intent);
                    }
                }
            } else {
                // Non-200 results go to the inherited handleSdkResult; the progress dialog was
                // already dismissed above.
                handleSdkResult(result);
                Logger.logDetail(TAG, "EqSettingPutRunnable_onPostExecute", "END");
            }
        }
        @Override
        public void run() {
            onPreExecute();
            final ApiResult result = doInBackground();
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }
}
