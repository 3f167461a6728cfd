/*
 * Loads the band's device settings from the server and keeps the first entry in deviceSetting.
 * DeviceSettingTask fills in ApiTask's request and response steps: it sends a GET with device and
 * model parameters, parses the datas field of the JSON reply with Gson, adds default settings when
 * the first entry has no current info, and then calls onLoaded. Parse failures and unexpected
 * result types are turned into an error status and shown through dispatchError. Subclasses supply
 * onFinished and onLoaded, while onStop hides the progress dialog and interrupts and clears
 * saveThread and fetchThread.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.AlarmStartWindow;
import jp.co.belnovan.android.watashimove2.type.AlarmTypeOff;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.type.SnoozeInterval;
import jp.co.belnovan.android.watashimove2.type.SoundDuration;
import jp.co.belnovan.android.watashimove2.type.SwitchState;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSettingActivity extends BaseActivity {
    /**
     * Replaced on each 200 response whose datas list is non-empty, with the first parsed entry.
     */
    protected DeviceSetting deviceSetting;
    /**
     * Both thread fields are interrupted and reset to null in onStop.
     */
    protected Thread saveThread;
    protected Thread fetchThread;

    protected abstract class DeviceSettingTask extends ApiTask {
        @Override
        protected ApiResult requestFromServer(String... params) {
            // Hashtable rejects null keys and values, so a null model string from getModel throws
            // NullPointerException here, outside the try below.
            Hashtable<String, String> args = new Hashtable<>();
            args.put("device", String.valueOf(DeviceId.MoveBand));
            args.put("model", DeviceModel.WMB_02C.getModel(getApplicationContext()));

            try {
                // Only WatashiMoveException is caught; success and failure both come back as an
                // ApiResult, which run() posts to onResponse.
                return new ApiResult(api.freeFormatGetRequest("api/eqsetting.php", args));
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(BaseActivity.logTag, e.getMessage(), e);
                return new ApiResult(e, getApplicationContext());
            }
        }

        @Override
        protected void onResponse(ApiResult apiResult) {
            // Hides the progress dialog and runs onFinished before the result is inspected.
            // Responses whose status code is not 200 are not loaded; super.onResponse reports them.
            super.onResponse(apiResult);

            // レスポンスの種別判定
            if (apiResult.statusCode == 200) {
                // 処理成功
                if (apiResult.value instanceof String) {
                    // データ変換
                    try {
                        Logger.logInfo(BaseActivity.logTag, "[RESPONSE]:" + apiResult.value.toString());
                        // A malformed body or a missing datas field throws JSONException, which
                        // the catch below reports as status 1.
                        JSONObject response = new JSONObject(String.valueOf(apiResult.value));
                        List<DeviceSetting> settings = parseSettings(response);

                        // A null or empty list leaves deviceSetting unchanged and calls neither
                        // onLoaded nor dispatchError.
                        if (settings != null && !settings.isEmpty()) {
                            deviceSetting = settings.get(0);
                            // A null first element makes addDefaultCurrentInfo throw
                            // NullPointerException, caught below as status 1; a currentinfo list
                            // that is present is kept as received.
                            if (deviceSetting != null && deviceSetting.currentinfo != null) {
                            } else {
                                addDefaultCurrentInfo();
                            }
                            onLoaded();
                        }

                        // Returning here skips dispatchError, so only the catch path falls through
                        // to status 1.
                        return;
                    } catch (Exception e) {
                        Logger.logErrorDetail(BaseActivity.logTag, e.getMessage(), e);
                    }

                    // データ変換エラー
                    apiResult.statusCode = 1;
                } else if (apiResult.value instanceof WatashiMoveHttpException) {
                    // HTTPエラー
                    apiResult.statusCode = 3;
                    // httpError is the field dispatchError passes to showHttpError for status 3.
                    apiResult.httpError = (WatashiMoveHttpException) apiResult.value;
                } else {
                    // 想定外の値の設定
                    apiResult.statusCode = 1;
                }

                // super.onResponse ran while the status was still 200 and showed nothing, so this
                // second call, with the rewritten status, is the one that shows the dialog.
                dispatchError(apiResult);
            }
        }

        /**
         * Replaces currentinfo with a one-element list holding a default entry; deviceSetting must
         * be non-null here.
         */
        private void addDefaultCurrentInfo() {
            deviceSetting.currentinfo = new ArrayList<>();
            // CurrentInfo is an inner class of DeviceSetting, so it has to be created through the
            // deviceSetting instance.
            DeviceSetting.CurrentInfo currentinfo = deviceSetting.new CurrentInfo();
            fillDefaultSettings(currentinfo);
            deviceSetting.currentinfo.add(currentinfo);
        }

        /**
         * Fills a new SettingInfo on the given object and returns that same object: step goal
         * 10000 with both step alerts OFF and the not-attained time 0:00, alarm AlarmTypeOff.OFF
         * at 7:00, SoundDuration.SEC_30, SnoozeInterval.MIN_5 and AlarmStartWindow.MIN_30.
         */
        private DeviceSetting.CurrentInfo fillDefaultSettings(DeviceSetting.CurrentInfo currentinfo) {
            currentinfo.settinginfo = new SettingInfo();
            currentinfo.settinginfo.goalStepAttainAlert = SwitchState.OFF.getValue();
            currentinfo.settinginfo.goalStep = 10000;
            currentinfo.settinginfo.goalStepNotAttainAlert = SwitchState.OFF.getValue();
            currentinfo.settinginfo.goalStepNotAttainHour = 0;
            currentinfo.settinginfo.goalStepNotAttainMin = 0;
            currentinfo.settinginfo.alarmKind = AlarmTypeOff.OFF.getValue();
            currentinfo.settinginfo.alarmSoundTime = SoundDuration.SEC_30.getValue();
            currentinfo.settinginfo.alarmHour = 7;
            currentinfo.settinginfo.alarmMin = 0;
            currentinfo.settinginfo.snoozeInterval = SnoozeInterval.MIN_5.getValue();
            currentinfo.settinginfo.alarmStartTimeWidth = AlarmStartWindow.MIN_30.getValue();
            return currentinfo;
        }

        private List<DeviceSetting> parseSettings(JSONObject data) throws JSONException {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // DeviceSetting objects rather than untyped maps.
            Type settingsType = new TypeToken<Collection<DeviceSetting>>() {
            }.getType();

            Gson gson = new Gson();
            String settings = data.getString("datas");
            // Gson returns null for empty text, and the caller treats that null the same way as an
            // empty list.
            return gson.fromJson(settings, settingsType);
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.co.belnovan.android.watashimove2.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (非 Javadoc)
     * @see androidx.fragment.app.FragmentActivity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The progress dialog is hidden whether or not a task is still running.
        hideProgressDialog();

        if (saveThread != null) {
            // interrupt only sets the thread's interrupt flag; ApiTask.run never checks it, so the
            // task stops early only if the call it is blocked in responds to interruption.
            saveThread.interrupt();
            // Set to null so a later onStop does not interrupt the same thread again.
            saveThread = null;
        }
        if (fetchThread != null) {
            fetchThread.interrupt();
            fetchThread = null;
        }
    }
}
