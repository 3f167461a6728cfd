package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.assertOpen;
import static jp.co.belnovan.android.watashimove2.Screens.open;
import static jp.co.belnovan.android.watashimove2.Screens.withCurrent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.belnovan.android.watashimove2.FreshProcess;
import jp.co.belnovan.android.watashimove2.QueuedJobs;
import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.api.BluetoothEquipmentManager;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmSetting;
import jp.co.belnovan.android.watashimove2.model.MB3AlarmWeekList;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.service.BleAutoIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.storage.TransferHistory;
import jp.co.belnovan.android.watashimove2.storage.WmContentProvider;
import jp.co.belnovan.android.watashimove2.storage.WmContract;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIEquipment;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIEquipmentCallbackAdapter;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPISequence;
import jp.co.ixdadex.healthcare.oc.device.ohq.ble.BLEManager;
import standin.Exchange;
import standin.StandIns;
import standin.Store;

/**
 * The WMB-03 band's registration and settings chain: every screen opens with the extras its
 * caller gives, the alarm screen lists the alarms of the loaded setting by weekday, the
 * last-auto-transfer screen shows the newest transfer the automatic transfer recorded, and the
 * automatic transfer looks for a registered band.
 */
@RunWith(RobolectricTestRunner.class)
public class MB3SettingScreensTest {

    /**
     * Builds one weekday's alarm; bandSetting() uses a zero hour, minute and alert for every day
     * without an alarm.
     */
    private static MB3AlarmSetting alarm(int hour, int min, int alert) {
        MB3AlarmSetting day = new MB3AlarmSetting();
        day.alarmHour = hour;
        day.alarmMin = min;
        day.alarmAlert = alert;
        return day;
    }

    /** A band setting as the eqsetting API loads it: alarms on Monday and Wednesday at 07:30. */
    private static DeviceSetting bandSetting() {
        SettingInfo info = new SettingInfo();
        info.goalStepAttainAlert = 1;
        info.goalStep = 8000;
        info.goalStepNotAttainAlert = 1;
        info.goalStepNotAttainHour = 18;
        info.goalStepNotAttainMin = 30;
        info.fastStepAlert = 1;
        info.fastStepAlertInterval = 3;
        info.alarmKind = 2;
        info.alarmMon = alarm(7, 30, 1);
        info.alarmTue = alarm(0, 0, 0);
        info.alarmWed = alarm(7, 30, 1);
        info.alarmThu = alarm(0, 0, 0);
        info.alarmFri = alarm(0, 0, 0);
        info.alarmSat = alarm(0, 0, 0);
        info.alarmSun = alarm(0, 0, 0);
        info.alarmStartTimeWidth = 1;
        info.alarmSoundTime = 1;
        info.snoozeInterval = 1;
        info.autoModeSwitcher = 1;
        // A mutable list, so tests can replace it or read it back; 23 and 7 are also the pair the
        // auto-mode test expects the screen to save.
        info.aroundSleepTimeSetting = new ArrayList<>(Arrays.asList(23, 7));
        info.pushAlert = 1;
        info.remainingPower = 10;
        // withCurrent places the info in the setting's current list, where the tests read it back
        // as currentinfo.get(0).settinginfo.
        return withCurrent(new DeviceSetting("WMB-03", 0), info);
    }

    /**
     * Builds the two extras every chained screen reads: the full band setting and the caller's
     * mode.
     */
    private static Intent chain(int registerMode) {
        return new Intent().putExtra("device_setting", bandSetting()).putExtra("register_mode", registerMode);
    }

    @Test
    public void everyScreenOpensFromItsCaller() {
        // Device selection starts registration (mode 1) or the settings list (mode 2) with the model's setting.
        assertOpen(open(RegisterMB3BeginActivity.class, new Intent()
                .putExtra("device_setting", new DeviceSetting("WMB-03", 0)).putExtra("register_mode", 1)), R.id.btn_skip);
        assertOpen(open(MB3SettingListActivity.class, new Intent()
                .putExtra("device_setting", new DeviceSetting("WMB-03", 0)).putExtra("register_mode", 2)), R.id.mb3_setting_alarm);
        // The registration chain hands the edited setting from screen to screen.
        assertOpen(open(MB3StepNotifySettingActivity.class, chain(1)), R.id.unachieve_step_info_switch);
        assertOpen(open(MB3ActiveTimeSettingActivity.class, chain(1)), R.id.active_time_info_switch);
        assertOpen(open(MB3AutoModeSettingBeginActivity.class, chain(1)), R.id.btn_next);
        assertOpen(open(MB3AutoModeSettingActivity.class, chain(1)), R.id.auto_mode_info_switch);
        assertOpen(open(MB3AlarmSettingBeginActivity.class, chain(1)), R.id.btn_skip);
        assertOpen(open(MB3AlarmSettingActivity.class, chain(1)), R.id.alarm_week_list);
        // The weekday screen is given only the setting, with no mode extra.
        assertOpen(open(MB3AlarmWeekSettingActivity.class, new Intent().putExtra("device_setting", bandSetting())), R.id.week_save_button);
        assertOpen(open(MB3PushTransferSettingActivity.class, chain(1)), R.id.app_push_info_switch);
        assertOpen(open(MB3AutoTransferSettingActivity.class, chain(1)), R.id.auto_transfer_info_switch);
        assertOpen(open(MB3BodyInfoSettingActivity.class, chain(1)), R.id.next_button);
        assertOpen(open(MB3SettingRegisterActivity.class, chain(1)), R.id.listView_setting_list);
        // The settings menu opens these without extras.
        assertOpen(open(MB3DataTransportDateTimeActivity.class, new Intent()), R.id.remaining_power_container);
        assertOpen(open(MB3BatteryLevelNotificationFrequencySettingActivity.class, new Intent()),
                R.id.mb3_battery_level_notification_frequency_add_button);
        // On a phone with Bluetooth LE, registration shows its guide with the band's sync button
        // as an icon in the text, and the manual transfer is offered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The Bluetooth LE feature is switched on just before this, and the guide text and manual
        // transfer checks below rely on it.
        RegisterMB3Activity register = open(RegisterMB3Activity.class, chain(1));
        assertOpen(register, R.id.btn_finish);
        Spanned guide = (Spanned) ((TextView) register.findViewById(R.id.mb3_registar_message_02)).getText();
        // The first image span in the guide text must name the sync icon by its source string.
        assertEquals("mb3_register_sync_icon", guide.getSpans(0, guide.length(), ImageSpan.class)[0].getSource());
        assertOpen(open(MB3ManualTransferActivity.class, new Intent()), R.id.layout_progress);
        // A finished transfer shows its result screen, again without extras.
        assertOpen(open(MB3DataTransportResultActivity.class, new Intent()), R.id.complete_button);
    }

    @Test
    public void transferResultScreenSaysWhyTheSettingsFetchFailedAndOkReturnsToTheMainScreen() throws Exception {
        // A signed-in member is needed before the store is put into maintenance, so that the
        // result screen's settings fetch gets the maintenance error.
        SignedInApp.start();
        StandIns.store().setMaintenance(true);
        MB3DataTransportResultActivity activity = open(MB3DataTransportResultActivity.class, new Intent());
        Screens.assertMaintenanceErrorOkOpensMainScreen(activity);
    }

    @Test
    public void alarmScreenListsTheAlarmsByWeekdayAndOpensTheTappedOne() {
        // Opened from the settings list (mode 2) with the loaded setting.
        MB3AlarmSettingActivity activity = open(MB3AlarmSettingActivity.class, chain(2));
        ListView list = activity.findViewById(R.id.alarm_week_list);
        // Monday and Wednesday both ring at 07:30 and every other day is off, so the list groups
        // the two days into a single row. That row's title names both days and its time reads
        // 07:30.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("月 水", ((TextView) row.findViewById(R.id.alarm_list_text_title)).getText().toString().trim());
        assertEquals("07:30", ((TextView) row.findViewById(R.id.alarm_list_text_view)).getText().toString());
        // A normal alarm has no start-time window to choose.
        assertFalse(activity.findViewById(R.id.alarm_start_time_container).hasOnClickListeners());

        // Tapping the row opens the weekday screen, with that row's group passed under the week
        // extra.
        row.findViewById(R.id.alarm_list_container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MB3AlarmWeekSettingActivity.class.getName(), next.getComponent().getClassName());
        MB3AlarmWeekList week = (MB3AlarmWeekList) next.getSerializableExtra("week");
        assertEquals("07:30", week.alarmTimeStr);
    }

    @Test
    public void alarmWeekScreenKeepsTheTappedDayWhenItComesBack() {
        // The controller is kept so the test can drive the screen's lifecycle by hand.
        ActivityController<MB3AlarmWeekSettingActivity> screen = Robolectric.buildActivity(
                MB3AlarmWeekSettingActivity.class, new Intent().putExtra("device_setting", bandSetting())).setup();
        MB3AlarmWeekSettingActivity activity = screen.get();
        // Tuesday starts off in bandSetting (alert 0); tapping its row turns it on.
        activity.findViewById(R.id.alarm_tuesday_container).performClick();
        // Another screen comes over this one and goes away again before the user saves.
        screen.pause().stop().restart().start().resume();
        activity.findViewById(R.id.week_save_button).performClick();
        DeviceSetting saved = (DeviceSetting) shadowOf(activity).getResultIntent().getSerializableExtra("device_setting");
        // After the pause, stop, restart and resume, saving must still carry Tuesday's alert as 1,
        // so the tap is not lost when the screen comes back.
        assertEquals(Integer.valueOf(1), saved.currentinfo.get(0).settinginfo.alarmTue.alarmAlert);
    }

    @Test
    public void autoModeTurnedOnSavesTheDefaultSleepTimeWhenTheSettingHasNone() {
        DeviceSetting setting = bandSetting();
        // The loaded setting has auto mode at 2 and no sleep-time pair, so the pair saved below
        // can only come from the screen's own default.
        setting.currentinfo.get(0).settinginfo.autoModeSwitcher = 2;
        setting.currentinfo.get(0).settinginfo.aroundSleepTimeSetting = null;
        MB3AutoModeSettingActivity activity = open(MB3AutoModeSettingActivity.class,
                new Intent().putExtra("device_setting", setting).putExtra("register_mode", 2));
        ((Switch) activity.findViewById(R.id.auto_mode_info_switch)).setChecked(true);
        // Saving puts the edited setting in the result intent, where the pair 23 and 7 must now be
        // filled in.
        activity.findViewById(R.id.save_button).performClick();
        DeviceSetting saved = (DeviceSetting) shadowOf(activity).getResultIntent().getSerializableExtra("device_setting");
        assertEquals(Arrays.asList(23, 7), saved.currentinfo.get(0).settinginfo.aroundSleepTimeSetting);
    }

    /** A transfer-history row written the way the automatic BLE transfer writes it (upsert by _ID). */
    private static void recordAutoTransfer(String when, int battery) {
        TransferHistory history = new TransferHistory();
        history.transferDate = when;
        history.batteryStatus = battery;
        // The type label the automatic transfer writes for its rows.
        history.transferType = "自動転送";
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = WmContentProvider.getContentUri(TransferHistory.class);
        // The contract turns the history list into content values, one per row, each carrying its
        // _ID.
        for (ContentValues value : WmContract.getNotificationContentValuesArray(
                Collections.singletonList(history)).get()) {
            // Updates the row with the same _ID and inserts only when no row matched, so writing
            // the same history twice leaves a single row.
            if (resolver.update(uri, value, BaseColumns._ID + " = ?",
                    new String[] {value.getAsString(BaseColumns._ID)}) == 0) {
                resolver.insert(uri, value);
            }
        }
    }

    /** D6: the settings menu's last-auto-transfer screen shows the newest recorded transfer. */
    @Test
    public void lastAutoTransferScreenShowsTheNewestTransferAndItsBattery() throws Exception {
        // The three rows are written out of time order, with the newest written second, so the
        // newest is neither the first nor the last insert.
        recordAutoTransfer("2026/12/14 07:05:33", 80);
        recordAutoTransfer("2026/12/15 06:40:12", 30);
        recordAutoTransfer("2026/12/13 22:10:05", 100);

        MB3DataTransportDateTimeActivity activity = open(MB3DataTransportDateTimeActivity.class, new Intent());
        TextView date = activity.findViewById(R.id.last_transfer_date_text);
        // The screen fills its fields after loading, so the test waits until the date view becomes
        // visible.
        Screens.await(() -> date.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, date.getVisibility());
        // The newest row's time is shown to the minute; its seconds are dropped.
        assertEquals("2026/12/15 06:40", date.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.transfer_date_time_nothing).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remaining_power_container).getVisibility());
        // That row's battery value of 30 is shown with the middle remaining-power text.
        assertEquals(activity.getString(R.string.last_transfer_remaining_power_middle),
                ((TextView) activity.findViewById(R.id.remaining_power_txt)).getText().toString());
    }

    /**
     * D1: the automatic transfer of a registered band, its auto mode off in the settings stored for
     * it, looks for the band (a scan) with the member's hash id.
     */
    @Test
    @Config(shadows = QueuedJobs.class)
    public void automaticTransferLooksForTheRegisteredBand() throws Exception {
        Store.User user = SignedInApp.start();
        Application app = RuntimeEnvironment.getApplication();
        SettingInfo info = bandSetting().currentinfo.get(0).settinginfo;
        info.autoModeSwitcher = 2;
        WatashiMoveApiHelper.getApi(app).freeFormatPutRequest("api/eqsetting.php", RegisterMB3Activity.buildSettingJson(info));
        // The device row is added while holding the store's lock, because the store is one shared
        // object that other code may reach at the same time.
        synchronized (StandIns.store()) {
            user.deviceinfo.add(Exchange.JSON.createObjectNode().put("device_id", 128).put("number", 1)
                    .put("part_number", "WMB-03").put("local_name", "WMB03-0001"));
        }
        // Stores the band's Bluetooth address, so the transfer has a registered device to look
        // for.
        SharedPreferencesUtil.writeDeviceUuid(app, "00:11:22:33:44:55");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The default adapter is enabled so that a scan is able to start.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // a new process: the band library's singletons are made again with this test's Context
        FreshProcess.clear(BluetoothEquipmentManager.class, "instance");
        FreshProcess.clear(WLAPISequence.class, "instance", "sequenceOperation");
        FreshProcess.clear(WLAPIEquipment.class, "instance");
        FreshProcess.clear(BLEManager.class, "sInstance");

        // Queues the automatic transfer with mode AUTO, then runs the queued jobs through the
        // QueuedJobs shadow this test installs.
        BleAutoIntentService.enqueue(app, new Intent().putExtra("mode", "AUTO"));
        QueuedJobs.run(app);
        // The scan may start only after the job has run, so the test waits until the LE scanner
        // holds at least one scan callback.
        assertTrue(Screens.await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
        // Stops the search the transfer began, before the test ends.
        BluetoothEquipmentManager.getInstance(app, null).stopRetrieve(new WLAPIEquipmentCallbackAdapter());
    }
}
