/*
 * Loads the band's settings from the server and, wherever the response lacks them, fills in
 * built-in defaults. DeviceSettingTask.request sends a GET to api/eqsetting.php with fixed device
 * and model parameters off the UI thread. Its onResponse then runs on the UI thread and reads the
 * "datas" list with Gson, keeping the first entry in deviceSetting. A missing list, missing
 * current info or non-200 status gets defaults, and onFinished follows. Subclasses keep their
 * running threads in workerThread and secondaryThread, which onStop interrupts and drops together
 * with the progress dialog.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.AlarmStartWindow;
import jp.co.belnovan.android.watashimove2.type.AlarmType;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.type.SnoozeInterval;
import jp.co.belnovan.android.watashimove2.type.SoundDuration;
import jp.co.belnovan.android.watashimove2.type.SwitchState;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 端末設定を取得するActivityのベースクラス
 */
public abstract class DeviceSettingActivity extends ProgressBaseActivity {
    /**
     * Written by onResponse on the UI thread and kept across tasks. A later response with no
     * entries reuses this object and only replaces its currentinfo list.
     */
    protected DeviceSetting deviceSetting;
    /**
     * onStop nulls this after interrupting it; since a Thread cannot be started twice, subclasses
     * must create a new one for each run.
     */
    protected Thread workerThread;
    protected Thread secondaryThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressDialog();
        // interrupt only sets the thread's interrupt flag; ApiTask.run has no check for it, so
        // once request() returns its result is still posted to the UI thread.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (secondaryThread != null) {
            secondaryThread.interrupt();
            secondaryThread = null;
        }
    }

    /**
     * Subclasses supply onPrepare and onFinished. onFinished is called only after deviceSetting
     * holds a currentinfo list; on a parse failure or a non-String 200 value an error dialog is
     * shown instead.
     */
    protected abstract class DeviceSettingTask extends ApiTask {
        @Override
        protected ApiResult request(String... params) {
            // Hashtable refuses null values, so a null model name would throw NullPointerException
            // here, which the catch below does not handle.
            Hashtable parameters = new Hashtable();
            parameters.put("device", String.valueOf(DeviceId.MoveBand));
            parameters.put("model", DeviceModel.WMB_03.getModel(getApplicationContext()));
            ApiResult result;
            try {
                // The params passed in are not used. A WatashiMoveException is turned into an
                // ApiResult, so onResponse receives a status instead of a thrown error.
                result = new ApiResult(api.freeFormatGetRequest("api/eqsetting.php", parameters));
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                result = new ApiResult(e, getApplicationContext());
            }
            return result;
        }

        @Override
        protected void onResponse(ApiResult result) {
            super.onResponse(result);
            switch (result.statusCode) {
                case 200:
                    // On success the value is the raw JSON text of the response body.
                    if (result.value instanceof String) {
                        try {
                            Logger.logInfo(TAG, "[RESPONSE]:" + result.value.toString());
                            // Text that is not a JSON object throws here and ends in the catch
                            // below as status 1.
                            JSONObject json = new JSONObject(String.valueOf(result.value));
                            List<DeviceSetting> devices = parseDeviceSettings(json);

                            // With no entries, default settings are filled in as for a non-200
                            // status.
                            if (devices == null || devices.isEmpty()) {
                                addDefaultCurrentInfo();
                            } else {
                                // Only the first entry is used; any further entries in the list
                                // are ignored.
                                deviceSetting = devices.get(0);
                            }

                            // Example: a response whose first entry has no currentinfo gets the
                            // default list; one whose stored alarmKind is 3 keeps its settings
                            // with only that field rewritten.
                            if (deviceSetting == null || deviceSetting.currentinfo == null) {
                                addDefaultCurrentInfo();
                            } else if (deviceSetting.currentinfo.get(0) != null && deviceSetting.currentinfo.get(0).settinginfo != null) {
                                // alarmKindが3の場合はNORMALに変換
                                if (deviceSetting.currentinfo.get(0).settinginfo.alarmKind != null) {
                                    if (deviceSetting.currentinfo.get(0).settinginfo.alarmKind == 3) {
                                        deviceSetting.currentinfo.get(0).settinginfo.alarmKind = AlarmType.NORMAL.getValue();
                                    }
                                }
                            }

                            onFinished();
                            // This break leaves the switch and skips the error dialog; an
                            // exception thrown before it jumps to the catch and skips onFinished.
                            break;
                        } catch (Exception e) {
                            Logger.logErrorDetail(TAG, e.getMessage(), e);
                            // Rewriting the status makes showErrorDialog pick the unknown-error
                            // dialog.
                            result.statusCode = 1; // SDK例外
                        }
                    } else if (result.value instanceof WatashiMoveHttpException) {
                        // A 200 status carrying an HTTP exception object is shown as an HTTP error
                        // instead.
                        result.statusCode = 3; // HTTPエラー
                        result.httpError = (WatashiMoveHttpException)result.value;
                    } else {
                        result.statusCode = 1; // SDK例外
                    }
                    showErrorDialog(result);
                    break;
                default:
                    // Example: a status of 404, or whatever status request() built from an
                    // exception, gives default settings and onFinished with no error dialog.
                    addDefaultCurrentInfo();
                    onFinished();
            }
        }

        private List<DeviceSetting> parseDeviceSettings(JSONObject json) throws JSONException {
            Type type = new TypeToken<Collection<DeviceSetting>>() {}.getType();
            // A missing "datas" key throws JSONException, which onResponse turns into status 1.
            return new Gson().fromJson(json.getString("datas"), type);
        }

        private void addDefaultCurrentInfo() {
            if (deviceSetting == null) {
                deviceSetting = new DeviceSetting();
            }
            // Any list already present, including one from the server, is discarded and replaced
            // by a single default entry.
            deviceSetting.currentinfo = new ArrayList<>();
            DeviceSetting.CurrentInfo currentInfo = deviceSetting.new CurrentInfo();
            setDefaultSettings(currentInfo);
            deviceSetting.currentinfo.add(currentInfo);
        }

        /**
         * Defaults: step goal 10000, goal alerts off with the not-attained check at 15:00, alarms
         * at 07:00 on every day, and sleep times 23 and 7.
         */
        private DeviceSetting.CurrentInfo setDefaultSettings(DeviceSetting.CurrentInfo currentInfo) {
            currentInfo.settinginfo = new SettingInfo();
            currentInfo.settinginfo.goalStepAttainAlert = SwitchState.OFF.getValue();
            currentInfo.settinginfo.goalStep = 10000;
            currentInfo.settinginfo.goalStepNotAttainAlert = SwitchState.OFF.getValue();
            currentInfo.settinginfo.goalStepNotAttainHour = 15;
            currentInfo.settinginfo.goalStepNotAttainMin = 0;
            currentInfo.settinginfo.fastStepAlert = 2;
            currentInfo.settinginfo.fastStepAlertInterval = 1;
            currentInfo.settinginfo.alarmKind = AlarmType.NORMAL.getValue();
            currentInfo.settinginfo.alarmSoundTime = SoundDuration.SEC_30.getValue();
            currentInfo.settinginfo.snoozeInterval = SnoozeInterval.MIN_5.getValue();
            currentInfo.settinginfo.alarmStartTimeWidth = AlarmStartWindow.MIN_30.getValue();
            // One timestamp, taken once, is shared by all seven day alarms.
            String baseDate = WatashiMoveApiHelper.formatDateTime(new Date());
            // Each day gets its own MB3AlarmSetting instance, so editing one day's alarm later
            // does not change the others.
            MB3AlarmSetting alarmSetting = new MB3AlarmSetting();
            alarmSetting.alarmAlert = 2;
            alarmSetting.alarmHour = 7;
            alarmSetting.alarmMin = 0;
            alarmSetting.alarmSettingDatetime = baseDate;
            currentInfo.settinginfo.alarmSun = alarmSetting;
            alarmSetting = new MB3AlarmSetting();
            alarmSetting.alarmAlert = 2;
            alarmSetting.alarmHour = 7;
            alarmSetting.alarmMin = 0;
            alarmSetting.alarmSettingDatetime = baseDate;
            currentInfo.settinginfo.alarmMon = alarmSetting;
            alarmSetting = new MB3AlarmSetting();
            alarmSetting.alarmAlert = 2;
            alarmSetting.alarmHour = 7;
            alarmSetting.alarmMin = 0;
            alarmSetting.alarmSettingDatetime = baseDate;
            currentInfo.settinginfo.alarmTue = alarmSetting;
            alarmSetting = new MB3AlarmSetting();
            alarmSetting.alarmAlert = 2;
            alarmSetting.alarmHour = 7;
            alarmSetting.alarmMin = 0;
            alarmSetting.alarmSettingDatetime = baseDate;
            currentInfo.settinginfo.alarmWed = alarmSetting;
            alarmSetting = new MB3AlarmSetting();
            alarmSetting.alarmAlert = 2;
            alarmSetting.alarmHour = 7;
            alarmSetting.alarmMin = 0;
            alarmSetting.alarmSettingDatetime = baseDate;
            currentInfo.settinginfo.alarmThu = alarmSetting;
            alarmSetting = new MB3AlarmSetting();
            alarmSetting.alarmAlert = 2;
            alarmSetting.alarmHour = 7;
            alarmSetting.alarmMin = 0;
            alarmSetting.alarmSettingDatetime = baseDate;
            currentInfo.settinginfo.alarmFri = alarmSetting;
            alarmSetting = new MB3AlarmSetting();
            alarmSetting.alarmAlert = 2;
            alarmSetting.alarmHour = 7;
            alarmSetting.alarmMin = 0;
            alarmSetting.alarmSettingDatetime = baseDate;
            currentInfo.settinginfo.alarmSat = alarmSetting;
            currentInfo.settinginfo.autoModeSwitcher = 1;
            // Inserting at index 0 and then 1 on an empty list yields [23, 7] in that order.
            ArrayList<Integer> timeSetting = new ArrayList<>();
            timeSetting.add(0, 23);
            timeSetting.add(1, 7);
            currentInfo.settinginfo.aroundSleepTimeSetting = timeSetting;
            currentInfo.settinginfo.pushAlert = 2;
            return currentInfo;
        }
    }
}
