package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.assertOpen;
import static jp.co.belnovan.android.watashimove2.Screens.await;
import static jp.co.belnovan.android.watashimove2.Screens.open;
import static jp.co.belnovan.android.watashimove2.Screens.withCurrent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Date;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.StartDriver;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.valradex.api.code.DeviceId;
import standin.Exchange;
import standin.StandIns;
import standin.Store;

/**
 * Registration of the NFC devices: the settings forms that device selection opens for activity,
 * sleep and temperature devices and the WMB-02C band, and the NFC read screens; the temperature
 * form loads the member's saved settings and hands its rows on to the registration screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcRegistrationScreensTest {

    /** As device selection builds it for a tile: the model, its device kind and user number 0. */
    private static Intent selected(Short device, String model) {
        return new Intent().putExtra("device_setting", new DeviceSetting(device, model, 0));
    }

    private static DeviceSetting bandSetting() {
        SettingInfo info = new SettingInfo();
        info.goalStepAttainAlert = 1;
        info.goalStep = 8000;
        info.goalStepNotAttainAlert = 1;
        info.goalStepNotAttainHour = 18;
        info.goalStepNotAttainMin = 0;
        info.alarmKind = 2;
        info.alarmHour = 7;
        info.alarmMin = 0;
        info.alarmStartTimeWidth = 1;
        info.alarmSoundTime = 1;
        info.snoozeInterval = 1;
        return withCurrent(new DeviceSetting("WMB-02C", 0), info);
    }

    @Test
    public void everyScreenOpensFromItsCaller() {
        assertOpen(open(RegistActivityMeasureActivity.class, selected(DeviceId.Activity, "HJA-401F")
                .putExtra("weight", 60.5f).putExtra("height", 170.0f)), R.id.weight_integer);
        assertOpen(open(RegistSleepDesignActivity.class, selected(DeviceId.SleepDesign, "HSL-101")), R.id.sleep_alarm);
        assertOpen(open(RegistSleepDesignLightActivity.class, selected(DeviceId.SleepDesignLight, "HSL-001")),
                R.id.sleep_light_alarm_kind);
        assertOpen(open(RegistTemperatureActivity.class, selected(DeviceId.BasalThermometer, "MC-642L")),
                R.id.temperature_back_light);
        assertOpen(open(MoveBandInputActivity.class, new Intent().putExtra("inuse", false)), R.id.next_nfc_button);
        // The band input screen passes the band's setting to its two setting screens.
        assertOpen(open(MoveBandAlarmSettingActivity.class, new Intent().putExtra("device_setting", bandSetting())),
                R.id.alarm_type_container);
        assertOpen(open(MoveBandAchievementSettingActivity.class, new Intent().putExtra("device_setting", bandSetting())),
                R.id.achieve_step_container);
        // The transfer tab opens the NFC read screen, which binds the phone's FeliCa service; a read
        // band goes on to its transfer screen.
        StartDriver.bindFelicaChip();
        assertOpen(open(NfcInputActivity.class, new Intent().putExtra("selectTransferDevice", 0)), R.id.label_nfc_input);
        // The forms, and device selection for weight and blood pressure models, go on to the NFC registration screen.
        RegistDeviceActivity register = open(RegistDeviceActivity.class, selected(DeviceId.BodyComposition, "HBF-252F"));
        assertOpen(register, R.id.btn_activate);
        assertEquals(View.VISIBLE, register.findViewById(R.id.text_id_select).getVisibility());
        assertOpen(open(MoveBandDataTransportActivity.class, new Intent()
                .putExtra("param_local_name", jp.co.belnovan.android.watashimove2.type.DeviceId.MoveBand.toString())
                .putExtra("param_mode", MoveBandDataTransportActivity.ConnectionType.NFC)
                .putExtra("param_last_sync_date", new Date())), R.id.complete_button);
        assertOpen(open(NfcEndActivity.class, new Intent()), R.id.btn_nfc_end);
    }

    @Test
    public void registrationScreenStaysOpenWhenRecreated() {
        StartDriver.bindFelicaChip();
        ActivityController<RegistDeviceActivity> screen = Robolectric.buildActivity(RegistDeviceActivity.class,
                selected(DeviceId.BodyComposition, "HBF-252F")).setup();
        // Turning the phone makes the screen again, with the intent it was started with.
        screen.recreate();
        assertOpen(screen.get(), R.id.btn_activate);
    }

    @Test
    public void temperatureFormHandsItsRowsToTheRegistrationScreen() throws Exception {
        // The form loads the member's saved settings: alarm 7:30, back light off.
        Store.User member = SignedInApp.start();
        synchronized (StandIns.store()) {
            member.eqsettings.computeIfAbsent(DeviceId.BasalThermometer + "/MC-642L", k -> new TreeMap<>()).put(1,
                    Exchange.JSON.createObjectNode().put("alarm_hour", 7).put("alarm_min", 30).put("alarm_onoff", 1)
                            .put("buzz_onoff", 2).put("buzz_sound_volume", 1).put("backlight_onoff", 2));
        }
        RegistTemperatureActivity activity = open(RegistTemperatureActivity.class,
                selected(DeviceId.BasalThermometer, "MC-642L"));
        TextView alarm = (TextView) activity.findViewById(R.id.temperature_alarm_time).findViewWithTag("display");
        assertTrue(await(() -> "07:30".equals(alarm.getText().toString())));

        // A tap on the row flips its check box.
        activity.findViewById(R.id.temperature_back_light).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.temperature_back_light).findViewWithTag("display")).isChecked());

        activity.findViewById(R.id.temperature_buzzer_volume).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) chooser.getDialog();
        assertEquals(activity.getString(R.string.dialog_title_choice, activity.getString(R.string.buzzer_volume)),
                shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView buzzer = (TextView) activity.findViewById(R.id.temperature_buzzer_volume).findViewWithTag("display");
        assertEquals(activity.getString(R.string.alarm_volume_large), buzzer.getText().toString());

        activity.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistDeviceActivity.class.getName(), next.getComponent().getClassName());
        DeviceSetting setting = (DeviceSetting) next.getSerializableExtra("device_setting");
        assertEquals("MC-642L", setting.model);
        SettingInfo info = setting.currentinfo.get(0).settinginfo;
        assertEquals(Integer.valueOf(30), info.alarmMin);
        assertEquals(Integer.valueOf(1), info.backLightOnOff);
        assertEquals(Integer.valueOf(3), info.buzzSoundVolume);
        assertEquals(Integer.valueOf(1), info.buzzOnOff);
    }

    /** A member without saved settings: the defaults the form shows are the ones it hands on. */
    @Test
    public void temperatureFormHandsOnTheDefaultsItShows() throws Exception {
        SignedInApp.start();
        RegistTemperatureActivity activity = open(RegistTemperatureActivity.class,
                selected(DeviceId.BasalThermometer, "MC-642L"));
        TextView alarm = (TextView) activity.findViewById(R.id.temperature_alarm_time).findViewWithTag("display");
        assertTrue(await(() -> "06:00".equals(alarm.getText().toString())));
        TextView buzzer = (TextView) activity.findViewById(R.id.temperature_buzzer_volume).findViewWithTag("display");
        assertEquals(activity.getString(R.string.alarm_volume_medium), buzzer.getText().toString());

        activity.findViewById(R.id.btn_next).performClick();
        SettingInfo info = ((DeviceSetting) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("device_setting")).currentinfo.get(0).settinginfo;
        assertEquals(Integer.valueOf(6), info.alarmHour);
        assertEquals(Integer.valueOf(2), info.buzzSoundVolume);
        assertEquals(Integer.valueOf(1), info.buzzOnOff);
    }

    /**
     * The activity meter form shows the member's weight (the last one recorded) and, left as it
     * is, records no new weight: it sets the walking and jogging pace from the height and goes on.
     */
    @Test
    public void activityFormShowsTheMembersWeightAndSetsThePace() throws Exception {
        Store.User member = SignedInApp.start();
        SignedInApp.addWeight(62.5f, 0, 0, new Date());
        RegistActivityMeasureActivity activity = open(RegistActivityMeasureActivity.class,
                selected(DeviceId.Activity, "HJA-312").putExtra("height", 171.5f));
        EditText integer = activity.findViewById(R.id.weight_integer);
        assertTrue(await(() -> "62".equals(integer.getText().toString())));
        assertEquals("5", ((EditText) activity.findViewById(R.id.weight_decimal)).getText().toString());

        activity.findViewById(R.id.btn_next).performClick();
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(RegistDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(76, next.getIntExtra("walk_pace", 0));
        synchronized (StandIns.store()) {
            assertEquals(76, member.userinfo.path("bodyinfo").path("jog_pace").asInt());
            assertEquals(1, member.measurements.get((int) DeviceId.BodyComposition).get("vitals").size());
        }
    }
}
