/*
 * Opens each record screen through Robolectric with the extras its callers pass, then fills in
 * fields, saves, deletes or reads list rows, and checks what reached the signed-in member's stored
 * records. A member is signed in before every test and kept in user, whose measurements(...) lists
 * are what the assertions read. Saves and list loads finish asynchronously, so results are polled
 * with Screens.await rather than read at once. The helpers today() and todayKey() supply the year,
 * month and day extras and the yyyy-MM-dd prefix that stored measuredate values are matched
 * against. The last test installs companion readings and runs the boot sync's queued jobs itself
 * before opening the lists.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.assertOpen;
import static jp.co.belnovan.android.watashimove2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnovan.android.watashimove2.CompanionApp;
import jp.co.belnovan.android.watashimove2.QueuedJobs;
import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.api.SleepVitalLoader;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.valradex.api.code.DeviceId;
import standin.Exchange;
import standin.Store;

/**
 * The record screens (lists, input and edit of weight, blood pressure, temperature, sleep, meals
 * and memos), opened with the extras their callers give; the weight, blood-pressure and
 * temperature inputs save to the server, the weight list deletes a record after confirmation, and
 * the lists show the readings synced from the companion app.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    /**
     * The member signed in for the current test; signIn replaces it before every test, so no test
     * reads another's records through it.
     */
    private Store.User user;

    /**
     * Runs before each test so every screen opens signed in and user points at that test's member.
     */
    @Before
    public void signIn() throws Exception {
        user = SignedInApp.start();
    }

    /** The day the record tabs and the top screen's input tiles pass. */
    private static Intent today() {
        // Calendar.getInstance uses the default zone, so the day passed follows the phone's clock.
        Calendar today = Calendar.getInstance();
        // Calendar months count from 0, so 1 is added: March, which Calendar reports as 2, is
        // passed as month 3.
        return new Intent().putExtra("year", today.get(Calendar.YEAR))
                .putExtra("month", today.get(Calendar.MONTH) + 1)
                .putExtra("day", today.get(Calendar.DATE));
    }

    /**
     * Each screen gets the kind of extras its own caller builds, and assertOpen is given the id of
     * a view from that screen's layout.
     */
    @Test
    public void eachRecordScreenOpensWithItsCallersExtras() throws Exception {
        // The lists take the chosen day as a slash-separated string, under a key that contains a
        // space.
        assertOpen(open(WeightDataListActivity.class, new Intent().putExtra("selected date", "2026/12/14")), R.id.weight_list);
        assertOpen(open(WeightRecordAddActivity.class, today()), R.id.weight_edit_weight_integer);
        // The edit screens take the record's full ISO timestamp, offset included, rather than the
        // lists' slash form, along with the record's values.
        assertOpen(open(WeightRecordModActivity.class, new Intent().putExtra("date", "2026-12-14T07:30:00+09:00")
                .putExtra("weight", 61.5f).putExtra("fat", 20.4f).putExtra("skeletal", -1f)), R.id.weight_button_delete);
        assertOpen(open(BloodDataListActivity.class, new Intent().putExtra("selected date", "2026/12/14")), R.id.blood_list);
        assertOpen(open(BloodRecordAddActivity.class, today()), R.id.blood_edit_systolic);
        assertOpen(open(BloodRecordModActivity.class, new Intent().putExtra("date", "2026-12-14T07:30:00+09:00")
                .putExtra("systolic", 121).putExtra("diastolic", 79).putExtra("pulse", 66)), R.id.blood_button_delete);
        assertOpen(open(BloodFileExportActivity.class, new Intent()), R.id.blood_file_export_add_button);
        // The temperature screen takes the list-style slash day, not the year, month and day
        // integers that the other input screens take.
        assertOpen(open(TemperatureRecordModActivity.class, new Intent().putExtra("selected date", "2026/12/14")),
                R.id.temperature_edit_temperature_integer);
        assertOpen(open(FoodDataListActivity.class, new Intent().putExtra("mCurrent", 20800)), R.id.food_list_data_container);
        assertOpen(open(FoodRecordAddActivity.class, new Intent()), R.id.food_edit_time);
        // In register mode 0 the memo screen takes its day as eight digits, yyyyMMdd, with no
        // separators.
        assertOpen(open(MemoRecordModActivity.class, new Intent().putExtra("register_mode", 0).putExtra("date", "20261214")),
                R.id.memo_edit_memo);
    }

    @Test
    public void sleepListOpensTheChosenNightForEditing() throws Exception {
        // A container for one night; only index 0 of each array is filled, and the night is passed
        // as vitalSleep0 with vitalSleepCount 1.
        VitalSleep night = VitalSleep.getFatInstance(1);
        night.startDateTime[0] = "2026-12-13T23:00:00+09:00";
        night.sleepDateTimes[0] = "2026-12-13T23:15:00+09:00";
        night.wakeupDateTimes[0] = "2026-12-14T06:45:00+09:00";
        Activity activity = open(SleepDataListActivity.class, new Intent()
                .putExtra("vitalSleepCount", 1).putExtra("vitalSleep0", night).putExtra("currentDate", 20800));

        LinearLayout rows = activity.findViewById(R.id.sleep_data_list_container);
        // One night gives two children, and the night's own row is the second one, at index 1.
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(1);
        // The title ends with the sleep and wake-up times (23:15 - 06:45), not with the 23:00
        // start time.
        assertTrue(((TextView) row.findViewById(R.id.sleep_data_list_title)).getText().toString()
                .endsWith(" 23:15 - 06:45"));
        row.findViewById(R.id.sleep_data_list_select_btn).performClick();

        // Under Robolectric a click only records the intent it starts, so the editor is opened by
        // hand from that intent; index 0 names the first night.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SleepRecordModActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("index", -1));
        Activity editor = open(SleepRecordModActivity.class, edit);
        // The editor splits each end of the night into a date field and a time field, so the 23:15
        // start shows the earlier day and the 06:45 end shows the next day.
        assertEquals("2026/12/13", ((EditText) editor.findViewById(R.id.sleep_start_modify_date)).getText().toString());
        assertEquals("23:15", ((EditText) editor.findViewById(R.id.sleep_start_modify_time)).getText().toString());
        assertEquals("2026/12/14", ((EditText) editor.findViewById(R.id.sleep_end_modify_date)).getText().toString());
        assertEquals("06:45", ((EditText) editor.findViewById(R.id.sleep_end_modify_time)).getText().toString());
    }

    /**
     * E3: a night whose wake-up is moved on the sleep edit screen is stored on the band's day, and
     * the sleep graph's loader reads it back with the new time.
     */
    @Test
    public void sleepEditedIsReadBackWithTheNewWakeUp() throws Exception {
        // The band's day is yesterday at midnight; falling asleep 30 minutes before it and waking
        // 6 h 45 min after gives 23:30 the evening before and 06:45 on the day itself.
        Date day = DateTimeUtil.startOfDay(DateTimeUtil.addDays(new Date(), -1));
        Date asleep = DateTimeUtil.addMinutes(day, -30);
        Date awake = DateTimeUtil.addMinutes(day, 6 * 60 + 45);
        ObjectNode measured = Exchange.JSON.createObjectNode()
                .put("sleep_datetime", DateTimeUtil.formatIsoDateTime(asleep))
                .put("wakeup_datetime", DateTimeUtil.formatIsoDateTime(awake));
        measured.putArray("sleep_awakening_status_5min").add(1);
        // Stores this night under the member's band records for the day, so user.measurements(128,
        // "vitals") has an entry at index 0 for the edit to change.
        SignedInApp.addBandDay(user, day, measured);
        VitalSleep night = VitalSleep.getFatInstance(1);
        night.startDateTime[0] = DateTimeUtil.formatIsoDateTime(day);
        night.sleepDateTimes[0] = DateTimeUtil.formatIsoDateTime(asleep);
        night.wakeupDateTimes[0] = DateTimeUtil.formatIsoDateTime(awake);
        Activity editor = open(SleepRecordModActivity.class,
                new Intent().putExtra("vitalSleepCount", 1).putExtra("vitalSleep0", night));

        // Only the wake-up time moves, from 06:45 to 07:10; both dates stay as they were.
        Screens.pickTime(editor.findViewById(R.id.sleep_end_modify_time), 7, 10);
        editor.findViewById(R.id.button_setting).performClick();
        // The change is sent only after the confirmation dialog that button_setting opens is
        // accepted.
        Screens.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored record is matched on its "T07:10" text, so the check does not depend on how
        // the offset is written.
        assertTrue(Screens.await(() -> user.measurements(128, "vitals").get(0)
                .get("measuredatas").get("wakeup_datetime").asText().contains("T07:10")));

        final AtomicReference<VitalSleep> loaded = new AtomicReference<>();
        // Reads the same day back, as both start and end, through the loader the sleep graph uses;
        // the listener receives the result, and null is passed as the last argument.
        new SleepVitalLoader(RuntimeEnvironment.getApplication()).loadDateRange(day, day,
                new GenericListener() {
                    @Override
                    public <T> void onNotify(T data) {
                        // onNotify is generic, so the cast assumes the loader delivers a
                        // VitalSleep; the AtomicReference carries the value from the callback to
                        // the polling test thread.
                        loaded.set((VitalSleep) data);
                    }
                }, null);
        assertTrue(Screens.await(() -> loaded.get() != null));
        // The expected text is built with the same formatter, day plus 7 h 10 min, so the zone and
        // offset format match what the loader returns.
        assertEquals(DateTimeUtil.formatIsoDateTime(DateTimeUtil.addMinutes(day, 7 * 60 + 10)),
                loaded.get().wakeupDateTimes[0]);
    }

    @Test
    public void weightInputSavesTheEnteredWeight() throws Exception {
        // The whole and decimal parts are separate fields: 61 and 5 are saved together as 61.5.
        final Activity activity = open(WeightRecordAddActivity.class, today());
        ((EditText) activity.findViewById(R.id.weight_edit_weight_integer)).setText("61");
        ((EditText) activity.findViewById(R.id.weight_edit_weight_decimal)).setText("5");

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // The result of await is not asserted here; the isFinishing check on the next line is what
        // fails if the screen never closes.
        Screens.await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ObjectNode> stored = user.measurements(DeviceId.BodyComposition, "vitals");
        assertEquals(1, stored.size());
        // Compared with a tolerance of 0.001 because the stored number is read back as a double.
        assertEquals(61.5, stored.get(0).get("measuredatas").get("weight").asDouble(), 0.001);
    }

    /** Turning the phone keeps the time picked for the weight, as the time field still shows it. */
    @Test
    public void weightInputKeepsThePickedTimeWhenRecreated() throws Exception {
        // The intent names the screen and copies in today's extras, so the recreated screen is
        // rebuilt with the same day.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightRecordAddActivity.class).putExtras(today());
        ActivityController<WeightRecordAddActivity> screen = Robolectric.buildActivity(WeightRecordAddActivity.class, intent).setup();
        // Sets the time to 00:01 by calling the screen's time-choice callback with the positive
        // button, hour 0 and minute 1, without opening a picker.
        screen.get().onTimeChoose(R.id.temperature_edit_temperature_integer, DialogInterface.BUTTON_POSITIVE, 0, 1);
        // recreate destroys and rebuilds the activity, so the picked time can only survive through
        // the screen's saved state; the new instance is taken from the controller.
        final Activity activity = screen.recreate().get();
        ((EditText) activity.findViewById(R.id.weight_edit_weight_integer)).setText("61");

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        Screens.await(activity::isFinishing);

        List<ObjectNode> stored = user.measurements(DeviceId.BodyComposition, "vitals");
        // A T00:01 time on the stored record shows that the time picked before recreation was the
        // one saved.
        assertTrue(stored.get(0).get("measuredate").asText().startsWith(todayKey() + "T00:01"));
    }

    /** The measuredate key of today's entries as the server stores them (yyyy-MM-dd). */
    private static String todayKey() {
        // Locale.US keeps the digits ASCII, and the format pads to 4-2-2 digits, so day 5 of month
        // 3 ends in -03-05.
        Calendar today = Calendar.getInstance();
        return String.format(Locale.US, "%04d-%02d-%02d", today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
    }

    /** F2: the blood-pressure input saves the entered readings, pulse included, as a manual record. */
    @Test
    public void bloodPressureInputSavesTheEnteredReadings() throws Exception {
        // The same day extras as the weight input; the systolic, diastolic and pulse fields are
        // each filled with a whole number.
        final Activity activity = open(BloodRecordAddActivity.class, today());
        ((EditText) activity.findViewById(R.id.blood_edit_systolic)).setText("128");
        ((EditText) activity.findViewById(R.id.blood_edit_diastolic)).setText("84");
        ((EditText) activity.findViewById(R.id.blood_edit_pulse)).setText("71");

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // As with the weight save, the outcome of the wait is checked on the following line and
        // not here.
        Screens.await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ObjectNode> stored = user.measurements(DeviceId.BloodPressure, "vitals");
        assertEquals(1, stored.size());
        ObjectNode reading = stored.get(0);
        assertEquals(128, reading.get("measuredatas").get("systolic").asInt());
        assertEquals(84, reading.get("measuredatas").get("diastolic").asInt());
        assertEquals(71, reading.get("measuredatas").get("pulse").asInt());
        // data_type 2 marks a record entered by hand, the same value the weight list relies on
        // when it shows its edit button.
        assertEquals(2, reading.get("data_type").asInt());
        assertTrue(reading.get("measuredate").asText().startsWith(todayKey()));
    }

    /** F3: the temperature screen, opened from the record tab without extras, saves today's basal temperature. */
    @Test
    public void temperatureInputSavesTodaysBasalTemperature() throws Exception {
        // With no extras the screen picks the day itself, and the stored measuredate is later
        // checked against today's key.
        final Activity activity = open(TemperatureRecordModActivity.class, new Intent());
        // saving is offered once the screen has loaded the day (nothing recorded yet)
        assertTrue(Screens.await(() -> shadowOf(activity).getOptionsMenu() != null
                && shadowOf(activity).getOptionsMenu().findItem(R.id.menu_save).isVisible()));
        ((EditText) activity.findViewById(R.id.temperature_edit_temperature_integer)).setText("36");
        ((EditText) activity.findViewById(R.id.temperature_edit_temperature_decimal)).setText("58");

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // the screen closes two seconds after the server took the record
        Screens.await(() -> {
            // Each poll moves the main looper's clock on by 200 ms, so the two-second delay before
            // the screen closes passes within about ten polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ObjectNode> stored = user.measurements(DeviceId.BasalThermometer, "vitals");
        assertEquals(1, stored.size());
        // An integer part of 36 and a decimal part of 58 are stored together as 36.58.
        assertEquals(36.58, stored.get(0).get("measuredatas").get("basal_body_temp").asDouble(), 0.001);
        assertTrue(stored.get(0).get("measuredate").asText().startsWith(todayKey()));
    }

    /**
     * The temperature screen on a phone outside Japan time (UTC while its date is Japan's, else a
     * zone a minute east of UTC, a day behind Japan) opens on Japan's today, the day the app counts
     * in, so its save is not refused as a future time.
     */
    @Test
    public void temperatureScreenOutsideJapanTimeOpensOnToday() throws Exception {
        // The current UTC hour chooses the zone. Before 15:00 UTC the UTC date equals Japan's,
        // since Japan is 9 hours ahead. Otherwise GMT+00:01 is used: at 16:00 UTC Japan is already
        // at 01:00 on the next day, while GMT+00:01 still shows 16:01 on the day before.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour < 15 ? "UTC" : "GMT+00:01"));
        Activity activity = open(TemperatureRecordModActivity.class, new Intent());
        // Formatted as yyyy/MM/dd in the default zone set just above; the screen's date field must
        // begin with this text.
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        assertTrue(((EditText) activity.findViewById(R.id.temperature_edit_date)).getText().toString().startsWith(today));
    }

    @Test
    public void weightListDeletesARecordAfterConfirmation() throws Exception {
        // Yesterday at 07:30, so the record lies in the past.
        Calendar morning = Calendar.getInstance();
        morning.add(Calendar.DATE, -1);
        morning.set(Calendar.HOUR_OF_DAY, 7);
        morning.set(Calendar.MINUTE, 30);
        SignedInApp.addWeight(61.5f, 20.4f, 0f, morning.getTime());
        // The list's day string is built without zero padding, so day 5 of month 3 gives .../3/5.
        String day = morning.get(Calendar.YEAR) + "/" + (morning.get(Calendar.MONTH) + 1) + "/" + morning.get(Calendar.DATE);
        final Activity activity = open(WeightDataListActivity.class, new Intent().putExtra("selected date", day));
        final ListView list = activity.findViewById(R.id.weight_list);
        // The list loads asynchronously; the poll waits until the adapter exists and holds exactly
        // one record.
        assertTrue(Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

        // getView builds the row straight from the adapter, so the test can read it without the
        // ListView laying it out.
        View row = list.getAdapter().getView(0, null, list);
        // The weight is shown with two decimals and kg (61.50kg), the fat ratio with one decimal
        // and % (20.4%).
        assertEquals("61.50kg", ((TextView) row.findViewById(R.id.weight_text_weight)).getText().toString());
        assertEquals("20.4%", ((TextView) row.findViewById(R.id.weight_text_fat)).getText().toString());
        // entered by hand (data_type 2 came back), so it can be edited
        assertEquals(View.VISIBLE, row.findViewById(R.id.weight_button_edit).getVisibility());
        row.findViewById(R.id.weight_button_delete).performClick();
        // The confirmation dialog is waited for before its positive button is pressed.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deleting the record empties both the list and the member's stored weights, and the
        // screen's result is set to RESULT_OK.
        assertTrue(Screens.await(() -> list.getAdapter().getCount() == 0));
        assertEquals(0, user.measurements(DeviceId.BodyComposition, "vitals").size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * D5: the main screen's boot sync uploads the companion app's blood-pressure and weight
     * readings, leaving out the ones the companion marks as its own (OGSC), and the lists show them.
     */
    @Test
    @Config(shadows = QueuedJobs.class)
    public void companionReadingsSyncedAtBootAreListed() throws Exception {
        // Five readings are installed; the one marked OGSC is left out, so two blood-pressure
        // readings and two weight readings are expected to upload.
        CompanionApp.install("HEM-7600T 1 07:30 1=128 2=84 3=71; HBF-252F 1 07:30 257=61.5 259=20.4 260=1402 261=30.1"
                + " 262=20.9 263=38 264=9.5; OGSC 1 12:00 1=150 2=95 3=80; HEM-7600T 1 21:00 1=121 2=79 3=66;"
                + " HBF-252F 1 21:00 257=62.0 259=20.8 260=1410 261=30.0 262=21.1 263=38 264=9.5");
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.writeOGSCSettingFlag(app, true);

        // The BOOT_OGSC transfer mode extra starts the boot sync; with the QueuedJobs shadow
        // configured, the queued work runs only when the test calls QueuedJobs.run, which must
        // return true.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("TRANSFER_MODE_OGSC", "BOOT_OGSC")).setup();
        assertTrue(QueuedJobs.run(app));
        assertTrue(Screens.await(() -> user.measurements(DeviceId.BloodPressure, "vitals").size() == 2
                && user.measurements(DeviceId.BodyComposition, "vitals").size() == 2));

        // The assertions expect the synced readings on yesterday's lists.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = yesterday.get(Calendar.YEAR) + "/" + (yesterday.get(Calendar.MONTH) + 1) + "/"
                + yesterday.get(Calendar.DATE);
        ListView blood = open(BloodDataListActivity.class, new Intent().putExtra("selected date", day))
                .findViewById(R.id.blood_list);
        assertTrue(Screens.await(() -> blood.getAdapter() != null && blood.getAdapter().getCount() == 2));
        // Row 1 is the 21:00 reading (systolic 121), and further down weight row 0 is the 07:30
        // reading (61.50kg), so both lists put the earlier reading first.
        View reading = blood.getAdapter().getView(1, null, blood);
        assertEquals("121", ((TextView) reading.findViewById(R.id.blood_text_systolic)).getText().toString());
        assertEquals("拍/分", ((TextView) reading.findViewById(R.id.blood_text_pulse_unit)).getText().toString());
        ListView weights = open(WeightDataListActivity.class, new Intent().putExtra("selected date", day))
                .findViewById(R.id.weight_list);
        assertTrue(Screens.await(() -> weights.getAdapter() != null && weights.getAdapter().getCount() == 2));
        View weight = weights.getAdapter().getView(0, null, weights);
        assertEquals("61.50kg", ((TextView) weight.findViewById(R.id.weight_text_weight)).getText().toString());
    }
}
