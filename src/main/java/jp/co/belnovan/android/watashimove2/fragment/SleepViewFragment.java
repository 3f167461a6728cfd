/*
 * Displays a sleep chart and a per-day sleep summary for the sleep data source stored in
 * preferences. A fetch task is chosen by device type and loads about a week of records.
 * onVitalDataLoaded(T) splits the returned parallel arrays into one-entry records. Those records
 * are grouped by day into the child graph's sleepsByDate and by month into sleepDataByDate. The
 * grid, period label and summary texts are then redrawn. The arrow buttons shift currentDayIndex
 * by seven days and fetch another week when the view passes the loaded window, tracked by
 * startDate. onCreate must create or find childFragment before onStart calls startConnection,
 * since most methods dereference it.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.SleepDataListActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.api.task.SleepRequestTask;
import jp.co.belnovan.android.watashimove2.api.task.SleepDesignTask;
import jp.co.belnovan.android.watashimove2.api.task.DataTask;
import jp.co.belnovan.android.watashimove2.api.task.SleepVitalTask;
import jp.co.belnovan.android.watashimove2.api.task.SleepDataTask;
import jp.co.belnovan.android.watashimove2.api.task.ValidicSleepTask;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceModel;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;

/**
 * Also serves as the ItemChooseListener for the device choice dialog opened from the settings
 * button, so a picked label arrives in onChooseItem.
 */
public class SleepViewFragment extends BaseChartFragment implements ChoiceDialogFragment.ItemChooseListener {

    private static final String TAG = SleepViewFragment.class.getSimpleName();

    /**
     * Set in onCreate to the most recently created instance and never cleared here.
     */
    public static SleepViewFragment instance;

    private Button graphSettingButton;

    /**
     * The day currently shown in the summary, or null when the summary shows dashes;
     * onOptionsItemSelected passes sleep records to the edit screen only when it is set.
     */
    private Date currentDate;

    /**
     * Start of the loaded fetch window, first computed with addDaysFromMidnight(now, -7) when the
     * fragment is constructed; onClick moves it seven days at a time as further weeks are loaded.
     */
    private Date startDate = DateTimeUtil.addDaysFromMidnight(new Date(), -7);

    private MenuItem editMenuItem;
    private SleepGraphFragment childFragment;

    private ImageView prevButton;
    private ImageView nextButton;

    /**
     * When non-null, loadVitalData hands this object to vitalDataListener instead of starting a
     * fetch.
     */
    private Object cachedData = null;

    /**
     * Builds a 288-slot day (24 h × 12 five-minute slots) from only index 0 of the record: every
     * slot is 3 except a run of 1 from the sleep start slot, wrapping past midnight. Example:
     * start 23:30 gives slot (23·60+30)/5 = 282; sleepingTimes 60 and bedInFromSleepingTimes 600
     * give 60 + 600/60 = 70, then 70/5 = 14, so slots 282 to 296 are marked, which is 282 to 287
     * plus 0 to 8 after wrapping. The hour and minute come from Calendar in the default time zone.
     */
    public static Integer[] toSleepStatusArray(VitalSleep vitalSleep) {
        Logger.logDetail(TAG, "calcSleepTime", "START");

        Integer[] sleepStatus5Min = new Integer[288];

        Date sleepDateTime = DateTimeUtil.parseIsoDateTime(vitalSleep.sleepDateTimes[0]);

        Calendar cal = Calendar.getInstance();
        cal.setTime(sleepDateTime);

        int sleepDateHour = (cal.get(Calendar.HOUR_OF_DAY));
        int sleepDateMin = (cal.get(Calendar.MINUTE));
        int sleepDate = (sleepDateHour * 60 + sleepDateMin) / 5;

        int sleepingTime = vitalSleep.sleepingTimes[0];
        int bedinTime = vitalSleep.bedInFromSleepingTimes[0];

        // Integer division happens twice, so any remainder under one unit is dropped before the
        // slot count is taken.
        int sleepAndBedinTime = sleepingTime + bedinTime / 60;
        sleepAndBedinTime = sleepAndBedinTime / 5;

        // Every slot starts as 3, so any time outside the sleep run keeps that value.
        for (int i = 0; i < 288; i++) sleepStatus5Min[i] = 3;
        // The upper bound is inclusive, so a count of n marks n + 1 slots; indexes below the start
        // slot are only walked over, not written.
        for (int i = 0; i <= sleepDate + sleepAndBedinTime; i++) {
            if (i >= sleepDate) {
                // Indexes of 288 or more wrap to the start of the same array, so a night that
                // crosses midnight fills the early-morning slots.
                int sleepTime = i % 288;
                sleepStatus5Min[sleepTime] = 1;
            }
        }
        Logger.logDetail(TAG, "calcSleepTime", "END");
        return sleepStatus5Min;
    }

    /**
     * Tasks still in flight: each is added before fetch and removed in its success callback. A
     * concurrent set lets cancelAllRequests iterate while callbacks remove entries without a
     * ConcurrentModificationException.
     */
    Set<DataTask> pendingRequests = Sets.newConcurrentHashSet();

    /**
     * Cancels every tracked task and then empties the set; onStop calls it so no result arrives
     * after the fragment stops.
     */
    private void cancelAllRequests() {
        Logger.logDetail(TAG, "cancelRequest", "START");
        for (DataTask task : pendingRequests) {
            task.cancel();
        }
        pendingRequests.clear();
        Logger.logDetail(TAG, "cancelRequest", "END");
    }

    /**
     * Picks the fetch task from the device type stored in preferences for SLEEP, not from the
     * deviceType field, so the preference must be written first when the type changes. For OHQ,
     * only ohqType HSL_101 gets SleepRequestTask; a null or any other model gets SleepDesignTask.
     * GADGET and any unlisted type get SleepDataTask.
     */
    private DataTask createSleepDataRequest() {
        Logger.logDetail(TAG, "getSelectDeviceState", "START");
        switch (SharedPreferencesUtil.readDeviceType(activity, RecordCategory.SLEEP)) {
            case GADGET:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new SleepDataTask(activity.getApplicationContext());
            case OHQ: {
                if (ohqType == null) {
                    Logger.logDetail(TAG, "getSelectDeviceState", "END");
                    return new SleepDesignTask(activity.getApplicationContext());
                } else {
                    switch (ohqType) {
                        case HSL_101:
                            Logger.logDetail(TAG, "getSelectDeviceState", "END");
                            return new SleepRequestTask(activity.getApplicationContext());
                        default:
                            Logger.logDetail(TAG, "getSelectDeviceState", "END");
                            return new SleepDesignTask(activity.getApplicationContext());
                    }
                }
            }
            case MOVEBAND:
            case MOVEBAND3:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new SleepVitalTask(activity.getApplicationContext());
            case VALIDIC:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new ValidicSleepTask(activity.getApplicationContext());
            default:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new SleepDataTask(activity.getApplicationContext());
        }
    }

    /**
     * Fills the awakening, light and deep texts from a status count array in which index 0 counts
     * deep, 2 counts awakening and 0 to 2 form the total. Minutes come from the total already
     * written in the hour and minute views, and the percentages are then recomputed from those
     * rounded minutes so the shown values agree. Example: counts {30,50,20} with 7:05 shown (425
     * min): awakening 20.0% → 85 min (1:25), deep 30.0% → 127.5 → 128 (2:08), light 425−213 = 212
     * (3:32); shown percents 20.0, 30.1, 49.9.
     */
    private void setSleepPercent(int[] sleepStatus) {
        Logger.logDetail(TAG, "setSleepPercent", "START");

        TextView _mTxtCurrentSleepValueAwakening = (TextView) activity.findViewById(R.id.sleep_awakening_text);
        TextView _mTxtCurrentSleepValueLightsleep = (TextView) activity.findViewById(R.id.sleep_lightsleep_text);
        TextView _mTxtCurrentSleepValueDeepsleep = (TextView) activity.findViewById(R.id.sleep_deepsleep_text);

        TextView _mTxtCurrentSleepValueAwakeningHour = (TextView) activity.findViewById(R.id.sleep_awakening_hour_text);
        TextView _mTxtCurrentSleepValueAwakeningMinutes = (TextView) activity.findViewById(R.id.sleep_awakening_minutes_text);
        TextView _mTxtCurrentSleepValueLightsleepHour = (TextView) activity.findViewById(R.id.sleep_lightsleep_hour_text);
        TextView _mTxtCurrentSleepValueLightsleepMinutes = (TextView) activity.findViewById(R.id.sleep_lightsleep_minutes_text);
        TextView _mTxtCurrentSleepValueDeepsleepHour = (TextView) activity.findViewById(R.id.sleep_deepsleep_hour_text);
        TextView _mTxtCurrentSleepValueDeepsleepMinutes = (TextView) activity.findViewById(R.id.sleep_deepsleep_minutes_text);

        TextView currentSleepHour = (TextView) activity.findViewById(R.id.graph_view_current_value_hour);
        TextView currentSleepMinutes = (TextView) activity.findViewById(R.id.graph_view_current_value_minutes);

        // Only the first view is checked; when it is absent from the current layout the method
        // does nothing.
        if (_mTxtCurrentSleepValueAwakening == null) return;

        // A null array resets every text to dashes and the hint strings, the same output as a zero
        // total below.
        if (sleepStatus == null) {
            _mTxtCurrentSleepValueAwakening.setText("--.-");
            _mTxtCurrentSleepValueLightsleep.setText("--.-");
            _mTxtCurrentSleepValueDeepsleep.setText("--.-");
            _mTxtCurrentSleepValueAwakeningHour.setText(getString(R.string.hint_sleep_hour));
            _mTxtCurrentSleepValueAwakeningMinutes.setText(getString(R.string.hint_sleep_minutes));
            _mTxtCurrentSleepValueLightsleepHour.setText(getString(R.string.hint_sleep_hour));
            _mTxtCurrentSleepValueLightsleepMinutes.setText(getString(R.string.hint_sleep_minutes));
            _mTxtCurrentSleepValueDeepsleepHour.setText(getString(R.string.hint_sleep_hour));
            _mTxtCurrentSleepValueDeepsleepMinutes.setText(getString(R.string.hint_sleep_minutes));
            return;
        }

        int statusTotalCount = sleepStatus[0] + sleepStatus[1] + sleepStatus[2];
        if (statusTotalCount > 0) {

            // Float.toString gives the short decimal form, so HALF_UP rounds the printed value to
            // one decimal place and not the raw binary float.
            float sleepAwakeningPercentage =
                    new BigDecimal(Float.toString(sleepStatus[2] / (float) statusTotalCount * 100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            float sleepDeepSleepPercentage =
                    new BigDecimal(Float.toString(sleepStatus[0] / (float) statusTotalCount * 100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // Relies on setSleepCurrentData having just written numeric hour and minute text; the
            // total in minutes is rebuilt from those two views.
            int sleepTotalTime = Integer.valueOf(currentSleepHour.getText().toString()) * 60
                    + Integer.valueOf(currentSleepMinutes.getText().toString());

            int sleepAwakeningTime = 0;
            String sleepAwakeningHourValue = "";
            String sleepAwakeningMinutesValue = "";
            sleepAwakeningTime =
                    new BigDecimal(Float.toString(sleepAwakeningPercentage * sleepTotalTime / 100)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            sleepAwakeningHourValue = String.valueOf(sleepAwakeningTime / 60);
            sleepAwakeningMinutesValue = String.valueOf(sleepAwakeningTime % 60);
            // Pads single-digit minutes, so 5 shows as "05"; the same padding follows for deep and
            // light.
            if (sleepAwakeningMinutesValue.length() == 1) {
                sleepAwakeningMinutesValue = "0" + sleepAwakeningMinutesValue;
            }

            int sleepDeepTime = 0;
            String sleepDeepHourValue = "";
            String sleepDeepMinutesValue = "";
            sleepDeepTime =
                    new BigDecimal(Float.toString(sleepDeepSleepPercentage * sleepTotalTime / 100)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            sleepDeepHourValue = String.valueOf(sleepDeepTime / 60);
            sleepDeepMinutesValue = String.valueOf(sleepDeepTime % 60);
            if (sleepDeepMinutesValue.length() == 1) {
                sleepDeepMinutesValue = "0" + sleepDeepMinutesValue;
            }

            int sleepLightTime = 0;
            String sleepLightHourValue = "";
            String sleepLightMinutesValue = "";
            // Light sleep is the remainder after awakening and deep, so the three rounded times
            // always add up to the shown total.
            sleepLightTime = sleepTotalTime - (sleepAwakeningTime + sleepDeepTime);
            // The two rounded parts can exceed the total by a minute, so a negative remainder is
            // clamped to zero.
            if (sleepLightTime < 0) sleepLightTime = 0;
            sleepLightHourValue = String.valueOf(sleepLightTime / 60);
            sleepLightMinutesValue = String.valueOf(sleepLightTime % 60);
            if (sleepLightMinutesValue.length() == 1) {
                sleepLightMinutesValue = "0" + sleepLightMinutesValue;
            }

            // Percentages are taken again from the rounded minutes, so each percentage matches the
            // hour and minute text beside it.
            sleepAwakeningPercentage =
                    new BigDecimal(Float.toString(sleepAwakeningTime / (float) sleepTotalTime * 100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            sleepDeepSleepPercentage =
                    new BigDecimal(Float.toString(sleepDeepTime / (float) sleepTotalTime * 100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            float sleepLightSleepPercentage =
                    new BigDecimal(Float.toString(sleepLightTime / (float) sleepTotalTime * 100)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            _mTxtCurrentSleepValueAwakening.setText(String.valueOf(sleepAwakeningPercentage));
            _mTxtCurrentSleepValueLightsleep.setText(String.valueOf(sleepLightSleepPercentage));
            _mTxtCurrentSleepValueDeepsleep.setText(String.valueOf(sleepDeepSleepPercentage));

            _mTxtCurrentSleepValueAwakeningHour.setText(sleepAwakeningHourValue);
            _mTxtCurrentSleepValueAwakeningMinutes.setText(sleepAwakeningMinutesValue);
            _mTxtCurrentSleepValueLightsleepHour.setText(sleepLightHourValue);
            _mTxtCurrentSleepValueLightsleepMinutes.setText(sleepLightMinutesValue);
            _mTxtCurrentSleepValueDeepsleepHour.setText(sleepDeepHourValue);
            _mTxtCurrentSleepValueDeepsleepMinutes.setText(sleepDeepMinutesValue);
        } else {
            _mTxtCurrentSleepValueAwakening.setText("--.-");
            _mTxtCurrentSleepValueLightsleep.setText("--.-");
            _mTxtCurrentSleepValueDeepsleep.setText("--.-");

            _mTxtCurrentSleepValueAwakeningHour.setText(getString(R.string.hint_sleep_hour));
            _mTxtCurrentSleepValueAwakeningMinutes.setText(getString(R.string.hint_sleep_minutes));
            _mTxtCurrentSleepValueLightsleepHour.setText(getString(R.string.hint_sleep_hour));
            _mTxtCurrentSleepValueLightsleepMinutes.setText(getString(R.string.hint_sleep_minutes));
            _mTxtCurrentSleepValueDeepsleepHour.setText(getString(R.string.hint_sleep_hour));
            _mTxtCurrentSleepValueDeepsleepMinutes.setText(getString(R.string.hint_sleep_minutes));
        }

        Logger.logDetail(TAG, "setSleepPercent", "END");
        return;
    }

    /**
     * Starts as MOVEBAND and is replaced in onCreate and onChooseItem. It selects the five-minute
     * or derived status path in onVitalDataLoaded(T) and supplies the device code in every
     * DateDeviceKey.
     */
    DeviceType deviceType = DeviceType.MOVEBAND;
    DeviceModel ohqType = null;

    /**
     * Drops both cached groupings, then loads from seven days before the child's date through the
     * child's date for every listed type; any other type only logs a warning. childFragment must
     * already exist.
     */
    private void startConnection() {
        Logger.logDetail(TAG, "startConnection", "START");
        sleepDataByDate.clear();
        childFragment.sleepsByDate.clear();
        switch (SharedPreferencesUtil.readDeviceType(activity.getApplicationContext(), RecordCategory.SLEEP)) {
            case OHQ:
            case GADGET:
            case VALIDIC:
            case MOVEBAND:
            case MOVEBAND3:
                loadVitalData(DateTimeUtil.addDaysFromMidnight(childFragment.date, -7), childFragment.date);
                Logger.logInfo("myVitalDataLoaded",
                        DateTimeUtil.addDaysFromMidnight(getLastDay(), -7).toString() +
                                "&" + getLastDay().toString());
                break;
            default:
                Logger.logWarning("startConnection"
                        , "no match type");
        }
        Logger.logDetail(TAG, "startConnection", "END");
    }

    /**
     * Rebuilds the child grid, queues scrollToCurrent, then resets the child's date to the start
     * of currentDayIndex, rebuilds again and relabels. The scroll is handed to the child's
     * background runner and then posted to the UI thread, because views may only be touched on
     * that thread.
     */
    private void updateFragmentsForGridView() {
        Logger.logDetail(TAG, "updateFragmentsForGridView", "START");
        childFragment.rebuildGrid();
        childFragment.runInBackground(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        childFragment.scrollToCurrent();
                    }
                });
            }
        });
        childFragment.date = DateTimeUtil.getStartOfJstDay(currentDayIndex);
        childFragment.rebuildGrid();
        childFragment.setDayLabels(DateTimeUtil.getStartOfJstDay(currentDayIndex));
        redrawIndicator();
        Logger.logDetail(TAG, "updateFragmentsForGridView", "END");
    }

    /**
     * Runs after every fetch result, including an empty or unrecognized one; it redraws the grid,
     * then the period label and summary through updateDateLabel.
     */
    private void onVitalDataLoaded() {
        Logger.logDetail(TAG, "vitalDataLoadedEvent", "START");
        updateFragmentsForGridView();
        updateDateLabel(currentDayIndex);

        Logger.logDetail(TAG, "vitalDataLoadedEvent", "END");
    }

    /**
     * Map key made of a day-truncated date and a device code. equals and hashCode use the string
     * of both, so two keys built from any times on the same day with the same code are equal;
     * compareTo orders by date, then code.
     */
    protected static class DateDeviceKey implements Comparable {
        Date date;
        short deviceCode;
        String key;

        public DateDeviceKey(Date date, short deviceCode) {
            // Truncating first means keys built from different times on one day produce the same
            // key string.
            this.date = DateTimeUtil.truncateToDay(date);
            this.deviceCode = deviceCode;
            key = this.date.toString() + this.deviceCode;
        }

        static DateDeviceKey of(Date date, short deviceCode) {
            return new DateDeviceKey(date, deviceCode);
        }

        @Override
        public int compareTo(Object o) {
            DateDeviceKey y = (DateDeviceKey) o;
            int c = this.date.compareTo(y.date);
            // The difference of two shorts always fits in an int, so the subtraction cannot
            // overflow; for example, codes 1 and 3 compare as −2.
            return c == 0 ? this.deviceCode - y.deviceCode : c;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DateDeviceKey) {
                DateDeviceKey y = (DateDeviceKey) o;
                return this.key.equals(y.key);
            } else
                return false;
        }

        @Override
        public int hashCode() {
            // The constructor always sets key, so the null branch yields 0 only for an instance
            // whose key was cleared later.
            return key != null ? key.hashCode() : 0;
        }
    }

    /**
     * Sleep records grouped by month: the key is the month start plus the device code, and the
     * value lists records in ascending start order. Filled by onVitalDataLoaded(T), read by
     * changeDate, cleared by startConnection.
     */
    private Map<DateDeviceKey, List<VitalSleep>> sleepDataByDate = Maps.newHashMap();

    /**
     * Accepts only an object whose class is exactly VitalSleep; a subclass or any other type is
     * ignored, but the redraw at the end still runs. Null arrays are padded to the length of
     * sleepDateTimes, each index is copied into its own one-entry record, and those records go to
     * the child's per-day map and to the month buckets.
     */
    @Override
    <T> void onVitalDataLoaded(final T result) {
        Logger.logDetail(TAG, "myVitalDataLoaded", "START");
        if (result != null && result.getClass().getName().equals(VitalSleep.class.getName())) {
            VitalSleep vitalSleep = (VitalSleep) result;

            if (vitalSleep.sleepDateTimes != null) {

                // With sleepingTimes missing, sleepDateTimes becomes an all-null array, so the
                // loop below skips every index and nothing is stored.
                if (vitalSleep.sleepingTimes == null) {
                    // 空っぽにする
                    vitalSleep.sleepDateTimes = new String[vitalSleep.sleepDateTimes.length];
                }
                if (vitalSleep.wakeupDateTimes == null) {
                    vitalSleep.wakeupDateTimes = new String[vitalSleep.sleepDateTimes.length];
                }
                if (vitalSleep.sleepingTimes == null) {
                    vitalSleep.sleepingTimes = new int[vitalSleep.sleepDateTimes.length];
                }
                if (vitalSleep.deepSleepingTimes == null) {
                    vitalSleep.deepSleepingTimes = new int[vitalSleep.sleepDateTimes.length];
                }
                if (vitalSleep.bedInFromSleepingTimes == null) {
                    vitalSleep.bedInFromSleepingTimes = new int[vitalSleep.sleepDateTimes.length];
                }
                if (vitalSleep.sleepAwakeningStatus5Min == null) {
                    // Rows of this array start null, so for the five-minute device types every
                    // index is then skipped at the null check inside the loop.
                    vitalSleep.sleepAwakeningStatus5Min = new Integer[vitalSleep.sleepDateTimes.length][];
                }

                // グラフ用のデータ収集
                TreeMap<Date, VitalSleep> sleepEntryMap = Maps.newTreeMap();
                List<VitalSleep> detailSleepEntries = new ArrayList<>();
                Date lastDetailDate = null;
                // Indexes whose start time is null are skipped; all other arrays are read at the
                // same index, so they must be at least as long as sleepDateTimes.
                for (int i = 0; i < vitalSleep.sleepDateTimes.length; i++) {

                    if (vitalSleep.sleepDateTimes[i] == null) {
                        continue;
                    }

                    Date key = DateTimeUtil.parseIsoDateTime(vitalSleep.sleepDateTimes[i]);
                    // A record already stored under the identical start time passes its bed-in
                    // value into the new one. Example: two entries at the same start with bed-in
                    // 300 and 120 leave one record holding 420, with the other fields from the
                    // later entry.
                    VitalSleep current = sleepEntryMap.get(key);
                    VitalSleep currentLast;
                    if (current == null) {
                        currentLast = VitalSleep.getFatInstance(1);
                    } else {
                        // bedin time は前から繰り越し
                        currentLast = VitalSleep.getFatInstance(1);
                        currentLast.bedInFromSleepingTimes[0] = current.bedInFromSleepingTimes[0];
                    }
                    currentLast.sleepDateTimes[0] = vitalSleep.sleepDateTimes[i];
                    currentLast.wakeupDateTimes[0] = vitalSleep.wakeupDateTimes[i];
                    currentLast.sleepingTimes[0] = vitalSleep.sleepingTimes[i];
                    currentLast.deepSleepingTimes[0] = vitalSleep.deepSleepingTimes[i];
                    currentLast.bedInFromSleepingTimes[0] += vitalSleep.bedInFromSleepingTimes[i];

                    // These types deliver five-minute statuses that are kept as received; an index
                    // without them is skipped before it reaches the month buckets or updates
                    // lastDetailDate.
                    if ((deviceType == DeviceType.MOVEBAND3) || (deviceType == DeviceType.MOVEBAND)
                            || (deviceType == DeviceType.GADGET) || (deviceType == DeviceType.VALIDIC)) {
                        // MB3, ギャジット では5分ごとの睡眠状態が来るので、そのまま保持
                        if (vitalSleep.sleepAwakeningStatus5Min[i] == null) {
                            continue;
                        }
                        currentLast.sleepAwakeningStatus5Min[0] = vitalSleep.sleepAwakeningStatus5Min[i];
                        currentLast.startDateTime[0] = vitalSleep.startDateTime[i];

                        // A new day list starts only when this day differs from the last stored
                        // one, so entries for one day are expected to arrive consecutively; put
                        // replaces any list already held for that day.
                        if (lastDetailDate == null || lastDetailDate.getTime() != DateTimeUtil.truncateToDay(key).getTime()) {
                            detailSleepEntries = new ArrayList<>();
                            detailSleepEntries.add(currentLast);
                            childFragment.sleepsByDate.put(DateTimeUtil.truncateToDay(key), detailSleepEntries);
                        } else {
                            detailSleepEntries.add(currentLast);
                        }

                    } else {
                        // VL など入眠・起床のみの場合
                        currentLast.sleepAwakeningStatus5Min[0] = toSleepStatusArray(currentLast);
                        currentLast.startDateTime[0] = currentLast.sleepDateTimes[0];
                        if (lastDetailDate == null || lastDetailDate.getTime() != DateTimeUtil.truncateToDay(key).getTime()) {
                            detailSleepEntries = new ArrayList<>();
                            detailSleepEntries.add(currentLast);
                            childFragment.sleepsByDate.put(DateTimeUtil.truncateToDay(key), detailSleepEntries);
                        } else {
                            detailSleepEntries.add(currentLast);
                        }
                    }
                    // The model is copied when present; onOptionsItemSelected later filters
                    // records by it.
                    if (vitalSleep.modelSleep != null) {
                        currentLast.modelSleep[0] = vitalSleep.modelSleep[i];
                    }
                    // The TreeMap keeps records ordered by start time, which the month split below
                    // depends on.
                    sleepEntryMap.put(key, currentLast);
                    lastDetailDate = DateTimeUtil.truncateToDay(key);
                }

                // Walks records in time order and flushes the list each time the month changes;
                // the final list is flushed after the loop. Example: starts on the last two days
                // of one month and the first day of the next give a two-record list and a
                // one-record list. put replaces any list already stored for that month and device.
                if (sleepEntryMap.size() != 0) {
                    Date firstMonth = DateTimeUtil.startOfMonth(sleepEntryMap.firstKey());
                    List<VitalSleep> sleeps = Lists.newArrayList();
                    for (Map.Entry<Date, VitalSleep> e : sleepEntryMap.entrySet()) {
                        Date date = e.getKey();
                        VitalSleep vitalSleepData = e.getValue();
                        if (!DateTimeUtil.isSameMonth(firstMonth, date)) {
                            DateDeviceKey key = DateDeviceKey.of(firstMonth, (short) deviceType.getCode());
                            sleepDataByDate.put(key, sleeps);
                            firstMonth = DateTimeUtil.startOfMonth(date);
                            sleeps = Lists.newArrayList();
                        }
                        sleeps.add(vitalSleepData);
                    }
                    if (sleeps.size() > 0) {
                        DateDeviceKey key = DateDeviceKey.of(firstMonth, (short) deviceType.getCode());
                        sleepDataByDate.put(key, sleeps);
                    }
                }
            }
        }
        onVitalDataLoaded();
        Logger.logDetail(TAG, "myVitalDataLoaded", "END");
    }

    /**
     * No indicator is drawn on this screen, so the base hook does nothing.
     */
    @Override
    protected void redrawIndicator() {

    }

    /**
     * Fetches from start to the end of the day of end. On success the task leaves pendingRequests
     * and the data goes to vitalDataListener; errors go to VitalDataErrorListener.
     */
    @Override
    protected void loadVitalData(Date start, Date end) {
        Logger.logDetail(TAG, "requestGetVitalData", "START");
        if (cachedData != null) {
            vitalDataListener.onNotify(cachedData);
            return;
        }
        final DataTask request = createSleepDataRequest();
        pendingRequests.add(request);

        request.fetch(start, DateTimeUtil.endOfDay(end), new GenericListener() {
            @Override
            public <T> void onNotify(T data) {
                pendingRequests.remove(request);
                vitalDataListener.onNotify(data);
            }
        }, new VitalDataErrorListener());
        Logger.logDetail(TAG, "requestGetVitalData", "END");
    }

    /**
     * After the base class sets the date, a device clock at or past 12:00 moves currentDayIndex to
     * one past daysFromToday(now), so afternoons treat the following day as current.
     */
    @Override
    protected void setDateView(boolean updateCurrentChild) {
        Logger.logDetail(TAG, "setDateView", "START");
        super.setDateView(updateCurrentChild);
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12) {
            currentDayIndex = DateTimeUtil.daysFromToday(new Date()) + 1;
        }
        Logger.logDetail(TAG, "setDateView", "END");
    }

    //縦棒部分の期間表示の更新
    protected void changeDate(int _mDayIndex, boolean updateCurrentChild) {
        // For WEEK and MONTH the label reads from the day seven before _mDayIndex to _mDayIndex;
        // for example, index 10 shows the starts of days 3 and 10. Other periods leave the label
        // untouched. The label view's absence returns early, before the summary is refreshed.
        Logger.logDetail(TAG, "changeDate", "START");
        TextView labelDate = (TextView) activity.findViewById(R.id.feed_post_date);
        if (labelDate == null) return;

        Date startDate = DateTimeUtil.getStartOfJstDay(_mDayIndex - 7);
        Date currentdate = DateTimeUtil.getStartOfJstDay(_mDayIndex);
        switch (displayPeriod) {
            case WEEK:
            case MONTH:
                SpannableStringBuilder sb = new SpannableStringBuilder(formatPeriodTitle(startDate));
                sb.append(" - ");
                sb.append(new SpannableStringBuilder(formatPeriodTitle(currentdate)));
                labelDate.setText(sb);
                break;
            default:
                break;
        }

        Date day = DateTimeUtil.getStartOfJstDay(_mDayIndex);
        final String endIso = DateTimeUtil.formatIsoDateTime(DateTimeUtil.addHours(day, 12));

        Date startDay = getFirstDay();

        Date startOfMonth = DateTimeUtil.startOfMonth(startDay);
        final String startIso = DateTimeUtil.formatIsoDateTime(startDay);
        Date currentMonth = DateTimeUtil.startOfMonth(day);
        VitalSleep currentVitalSleep = null;
        while (!currentMonth.before(startOfMonth)) {
            DateDeviceKey key = DateDeviceKey.of(currentMonth, (short) deviceType.getCode());
            List<VitalSleep> entries = sleepDataByDate.get(key);
            if (entries != null && entries.size() > 0) {
                currentVitalSleep = Iterables.find(Lists.reverse(entries), new Predicate<VitalSleep>() {
                    @Override
                    public boolean apply(VitalSleep vitalSleepData) {
                        return startIso.compareTo(vitalSleepData.sleepDateTimes[0]) <= 0 &&
                                endIso.compareTo(vitalSleepData.sleepDateTimes[0]) >= 0 &&
                                vitalSleepData.sleepingTimes[0] > 0;
                    }
                }, null);
            }
            if (currentVitalSleep != null) {
                break;
            }
            currentMonth = DateTimeUtil.addMonths(currentMonth, -1);
        }

        // When asked, the summary shows the first of the child's clickable days, or dashes when
        // there is none.
        if (updateCurrentChild) {
            if (childFragment.clickableDays.size() > 0) {
                setSleepCurrentData(childFragment.clickableDays.get(0), null);
            } else {
                setSleepCurrentData(null, null);
            }
        }
        Logger.logDetail(TAG, "changeDate", "END");
    }

    //睡眠タブの数値表示
    public void setSleepCurrentData(SleepGraphFragment.SleepDay sleepEntry, Date date) {
        // Two modes: when a date is passed or there is no entry, the totals show "-" and the date
        // label shows that date, or stays empty; otherwise the entry's total minutes appear as
        // hours and padded minutes, for example 425 → "7" and "05". Sunday labels are red,
        // Saturday blue, other days gray. setSleepPercent runs last because it reads back the hour
        // and minute text written here.
        Logger.logDetail(TAG, "setSleepCurrentData", "START");
        TextView hourView = (TextView) activity.findViewById(R.id.graph_view_current_value_hour);
        TextView minuteView = (TextView) activity.findViewById(R.id.graph_view_current_value_minutes);

        TextView dateView = (TextView) activity.findViewById(R.id.graph_view_date);

        // A non-null date takes precedence over an entry, and currentDate is cleared in this
        // branch.
        if (date != null || sleepEntry == null) {
            hourView.setText("-");
            minuteView.setText("-");

            String dateString = "";
            if (date != null) {
                if ((DateTimeUtil.getDayOfWeek(date) == Calendar.SUNDAY)) {
                    dateView.setTextColor(Color.RED);
                } else if ((DateTimeUtil.getDayOfWeek(date) == Calendar.SATURDAY)) {
                    dateView.setTextColor(Color.BLUE);
                } else {
                    dateView.setTextColor(androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorStringGray1));
                }
                // Locale.US with pattern yyyy/M/d keeps ASCII digits whatever the device locale,
                // with month and day unpadded.
                dateString = new SimpleDateFormat("yyyy/M/d", Locale.US).format(date);
            }
            dateView.setText(dateString);
            currentDate = null;
        } else {
            int totalMinutes = sleepEntry.totalMinutes;

            String totalHourValue = String.valueOf(totalMinutes / 60);
            String totalMinutesValue = String.valueOf(totalMinutes % 60);
            if (totalMinutesValue.length() == 1) {
                totalMinutesValue = "0" + totalMinutesValue;
            }

            hourView.setText(totalHourValue);
            minuteView.setText(totalMinutesValue);

            if ((DateTimeUtil.getDayOfWeek(sleepEntry.date) == Calendar.SUNDAY)) {
                dateView.setTextColor(Color.RED);
            } else if ((DateTimeUtil.getDayOfWeek(sleepEntry.date) == Calendar.SATURDAY)) {
                dateView.setTextColor(Color.BLUE);
            } else {
                dateView.setTextColor(androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorStringGray1));
            }

            dateView.setText(new SimpleDateFormat("yyyy/M/d", Locale.US).format(sleepEntry.date));
            currentDate = sleepEntry.date;
        }

        activity.findViewById(R.id.graph_view_icon).setVisibility(View.VISIBLE);
        hourView.setVisibility(View.VISIBLE);
        minuteView.setVisibility(View.VISIBLE);

        activity.findViewById(R.id.graph_view_parameter_hour).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.graph_view_parameter_minutes).setVisibility(View.VISIBLE);
        if (sleepEntry == null) {
            setSleepPercent(null);
        } else {
            setSleepPercent(sleepEntry.statuses);
        }
        Logger.logDetail(TAG, "setSleepCurrentData", "END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");
        // The layout is inflated with no parent, so its root layout parameters are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.activity_sleep_view, null);

        // 連携機器切替ボタン押下
        graphSettingButton = (Button) rootView.findViewById(R.id.graph_setting_btn);
        // Clicks on the settings button are handled in onClick via the fragment itself.
        graphSettingButton.setOnClickListener(this);

        // 右矢印ボタン
        nextButton = (ImageView) rootView.findViewById(R.id.post_date_next);
        // Hidden at first because the screen opens on the latest week; onClick shows it again
        // after a step back.
        nextButton.setVisibility(View.INVISIBLE);

        // 左矢印ボタン
        prevButton = (ImageView) rootView.findViewById(R.id.post_date_prev);

        Logger.logDetail(TAG, "onCreateView", "END");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        instance = this;
        if (savedInstanceState == null) {
            final FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            childFragment = (SleepGraphFragment) activity.getSupportFragmentManager().getFragmentFactory().instantiate(
                    activity.getClassLoader(), SleepGraphFragment.class.getName());
            setDateView(false);
            childFragment.date = DateTimeUtil.getStartOfJstDay(currentDayIndex);
            tx.replace(R.id.sleep_view_fragment_container, childFragment);
            tx.commit();
        } else {
            childFragment = (SleepGraphFragment) getChildFragmentManager().findFragmentById(R.id.sleep_view_fragment_container);
            setDateView(false);
            childFragment.date = DateTimeUtil.getStartOfJstDay(currentDayIndex);
        }
        deviceType = SharedPreferencesUtil.readDeviceType(activity.getApplicationContext(), RecordCategory.SLEEP);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
        // Item id 0 is the one onOptionsItemSelected treats as the edit action.
        editMenuItem = menu.add(0, 0, 0, R.string.btn_label_edit);
        if (editMenuItem != null) {
            editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Passing 0 clears any icon, so the item shows as its text label.
            editMenuItem.setIcon(0);
            // Only MOVEBAND3 sees the edit action; onChooseItem updates this after a device
            // change.
            editMenuItem.setVisible(deviceType == DeviceType.MOVEBAND3);
        }
        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");

        if (!AppUtils.isClickAllowed()) {
            Logger.logInfo(TAG, "連打検知");
            return true;
        }
        boolean result = false;
        switch (menuItem.getItemId()) {
            case 0:
                AnalyticsEvents.sendTapEvent(activity.getApplication(), "睡眠グラフ画面の修正タップ");
                Intent intent = new Intent(activity.getApplicationContext(), SleepDataListActivity.class);
                if (currentDate != null) {
                    List<VitalSleep> vss = new ArrayList<>();
                    // This local shadows the startDate field, so stepping it back does not move
                    // the fetch window.
                    Date startDate = DateTimeUtil.getStartOfJstDay(currentDayIndex);
                    for (int i = 0; i < 8; i++) {
                        List<VitalSleep> dvs = childFragment.sleepsByDate.get(DateTimeUtil.truncateToDay(startDate));
                        if (dvs != null) {
                            List<VitalSleep> vss2 = new ArrayList<>();
                            for (VitalSleep vs : dvs) {
                                // Records without a model are left out, since the filter below has
                                // nothing to test.
                                if (vs.modelSleep == null || vs.modelSleep[0] == null) {
                                    continue;
                                }
                                if (DeviceUtil.isMoveband3(activity.getApplicationContext(), vs.modelSleep[0])) {
                                    vss2.add(vs);
                                }
                            }
                            // Each day's list is reversed before being appended, so within a day
                            // the most recently added record comes first.
                            Collections.reverse(vss2);
                            vss.addAll(vss2);
                        }
                        // Steps one day back by 86,400,000 ms; after eight passes the current day
                        // and the seven before it have been read.
                        startDate.setTime(startDate.getTime() - (24 * 60 * 60 * 1000));
                    }
                    for (int i = 0; i < vss.size(); i++) {
                        // Extras are named vitalSleep0 to vitalSleepN−1 with the count stored
                        // separately; the cast requires VitalSleep to be Serializable at runtime.
                        intent.putExtra("vitalSleep" + i, (Serializable) vss.get(i));
                    }
                    intent.putExtra("vitalSleepCount", vss.size());

                    intent.putExtra("currentDate", currentDayIndex);
                }
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return result;
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        // Every start reloads the data, because startConnection clears both cached groupings
        // first.
        super.onStart();
        AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity, R.string.title_activity_sleep_view, true);
        startConnection();
        // 連携する機器の設定
        graphSettingButton.setText(deviceType.getGraphLabel(activity.getApplicationContext()));

        LinearLayout _mLlaySleepLegend = (LinearLayout) activity.findViewById(R.id.sleep_legend_container);
        // The legend is hidden for OHQ and VALIDIC; the same rule is applied again in
        // onChooseItem.
        boolean isSleepLegendDisp = (deviceType != DeviceType.OHQ) && (deviceType != DeviceType.VALIDIC);
        _mLlaySleepLegend.setVisibility(isSleepLegendDisp ? View.VISIBLE : View.INVISIBLE);
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        // Stops pending fetches so their results cannot update views after the fragment stops.
        cancelAllRequests();
        Logger.logDetail(TAG, "onStop", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(activity.getApplication(), "睡眠グラフ");
        Logger.logDetail(TAG, "onResume", "END");
    }

    //縦棒部分の期間表示更新(wrapper)
    @Override
    protected void updateDateLabel(int dateIndex) {
        // Always passes true, so each label update also refreshes the summary from the child's
        // clickable days.
        changeDate(dateIndex, true);
    }

    @Override
    protected void clearGraph() {
        // The chart is rebuilt through the child fragment, so the base hook does nothing here.
        return;
    }

    //＜、＞ボタン
    @Override
    protected void moveDay(boolean isPrevDay) {
        // Moves seven days in either direction for every display period; the switch assigns the
        // same values. Only the index changes; the caller refreshes the child and labels.
        Logger.logDetail(TAG, "clickDayButton", "START");
        int dayCount = isPrevDay ? -7 : 7;
        switch (displayPeriod) {
            case MONTH:
            case WEEK:
                dayCount = isPrevDay ? -7 : 7;
                break;
        }
        currentDayIndex += dayCount;
        Logger.logDetail(TAG, "clickDayButton", "END");
    }

    @Override
    protected void openInputScreen() {
    }

    @Override
    public void onClickPositiveButton(int id) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id : "+id );
        switch (id) {
            case 0:
            case 1:
                showProgressDialog();
                loadVitalData(DateTimeUtil.addDaysFromMidnight(childFragment.date, -7), childFragment.date);
                break;
            case 101:
                Logger.logDetail(TAG, "onClickPositiveButton", "END");
                break;
            default:
                super.onClickPositiveButton(id);
                Logger.logDetail(TAG, "onClickPositiveButton", "END");
                break;
        }
    }

    @Override
    public void onCancel(int id) {
        Logger.logDetail(TAG, "onCancel", "START");
        switch (id) {
            case 101:
                break;
            default:
                super.onCancel(id);
                Logger.logDetail(TAG, "onCancel", "END");
                break;
        }

    }

    @Override
    public void onDismiss(int id) {
        Logger.logDetail(TAG, "onDismiss", "START");
        switch (id) {
            case 101:
                break;
            default:
                super.onDismiss(id);
                break;
        }
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public void onClickNegativeButton(int id) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        switch (id) {
            case 101:
                break;
            default:
                super.onClickNegativeButton(id);
                break;
        }
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onClick(View buttonView) {
        Logger.logDetail(TAG, "onClick", "START");
        Integer today = DateTimeUtil.daysFromToday(getLastDay());
        switch (buttonView.getId()) {
            case R.id.graph_setting_btn:
                if (isClickAllowed()) {
                    AnalyticsEvents.sendTapEvent(activity.getApplication(), "睡眠グラフ画面の連携機器選択タップ");
                    Button button = (Button) buttonView.findViewById(R.id.graph_setting_btn);
                    // Index 0 is the fallback; otherwise the button's label is mapped back to a
                    // device type to choose the dialog item.
                    int selectedItem = 0;
                    if (button != null) {
                        DeviceType model = DeviceType.fromLabel(button.getText().toString(), activity.getApplicationContext());
                        selectedItem = chooseDeviceId(model, RecordCategory.SLEEP);
                    }
                    // Id 101 sends the dialog's button callbacks to the overrides above, which
                    // ignore it, while the chosen label arrives through onChooseItem.
                    ChoiceDialogFragment.newInstanceWithTarget(this,
                            getString(R.string.activity_setting_title),
                            getString(R.string.dialog_positive_button_label_default),
                            getString(R.string.dialog_negative_button_label_default),
                            DeviceType.getSleepLabels(activity.getApplicationContext(), RecordCategory.SLEEP),
                            selectedItem, 101).show(fragmentManager, "dialog_id");
                }
                break;
            case R.id.post_date_next:
                if (isClickAllowed()) {
                    AnalyticsEvents.sendTapEvent(activity.getApplication(), "睡眠グラフ画面の表示切り替え_次週タップ");
                    prevButton.setVisibility(View.VISIBLE);
                    moveDay(false);
                    if (currentDayIndex >= today) {
                        nextButton.setVisibility(View.INVISIBLE);
                    }
                    childFragment.date = DateTimeUtil.getStartOfJstDay(currentDayIndex);
                    changeDate(currentDayIndex, true);
                    childFragment.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    childFragment.scrollToCurrent();
                                }
                            });
                        }
                    });

                    // Fetches once the shown week's first day reaches one week past startDate.
                    // Example: startDate on day S and the child on S+13 give S+7 ≥ S+7, so
                    // startDate becomes S+7 and days S+7 to S+15 load.
                    if (DateTimeUtil.addDaysFromMidnight(childFragment.date, -6).getTime()
                            >= DateTimeUtil.addDaysFromMidnight(startDate, 7).getTime()) {
                        showProgressDialog();
                        startDate = DateTimeUtil.addDaysFromMidnight(startDate, 7);
                        loadVitalData(startDate, DateTimeUtil.addDaysFromMidnight(startDate, 8));
                    }
                }
                break;
            case R.id.post_date_prev:
                if (isClickAllowed()) {
                    AnalyticsEvents.sendTapEvent(activity.getApplication(), "睡眠グラフ画面の表示切り替え_前週タップ");
                    Integer minDay = DateTimeUtil.daysFromToday(minDate.getTime());
                    nextButton.setVisibility(View.VISIBLE);
                    moveDay(true);
                    // The seven-day view spans currentDayIndex−6 to currentDayIndex, so the arrow
                    // hides once that first day reaches minDate's index.
                    if (currentDayIndex - 6 <= minDay) {
                        prevButton.setVisibility(View.INVISIBLE);
                    }
                    childFragment.date = DateTimeUtil.getStartOfJstDay(currentDayIndex);
                    changeDate(currentDayIndex, true);
                    childFragment.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    childFragment.scrollToCurrent();
                                }
                            });
                        }
                    });

                    // Loads when seven days before the child's date is at or before startDate: the
                    // range runs from startDate−8 to startDate+1, overlapping the loaded data by a
                    // day, and only then does startDate move back seven days.
                    if (DateTimeUtil.addDaysFromMidnight(childFragment.date, -7).getTime()
                            <= startDate.getTime()) {
                        showProgressDialog();
                        loadVitalData(DateTimeUtil.addDaysFromMidnight(startDate, -8),
                                DateTimeUtil.addDaysFromMidnight(startDate, 1));
                        startDate = DateTimeUtil.addDaysFromMidnight(startDate, -7);
                    }
                }
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    @Override
    public void onChooseItem(int title, int positive, String text) {
        Logger.logDetail(TAG, "onChooseItem", "START");
        childFragment.sleepsByDate.clear();
        graphSettingButton.setText(text);
        childFragment.date = DateTimeUtil.getStartOfJstDay(currentDayIndex);
        childFragment.rebuildGrid();
        // The label text is mapped back to a device model, so it must match a label DeviceType
        // knows.
        deviceType = DeviceType.fromLabel(text, activity.getApplicationContext());

        // Written before startConnection because both startConnection and createSleepDataRequest
        // read the device type from preferences, not from the field.
        SharedPreferencesUtil.writeDeviceType(activity.getApplicationContext(), deviceType, RecordCategory.SLEEP);
        // Flags the top screen's vital data for an update after the source changes.
        SharedPreferencesUtil.setNeedUpdateTopVital(activity.getApplicationContext(), true);
        showProgressDialog();
        createSleepDataRequest();
        startConnection();
        if (editMenuItem != null) {
            if (deviceType == DeviceType.MOVEBAND3) {
                editMenuItem.setVisible(true);
            } else {
                editMenuItem.setVisible(false);
            }
        }

        LinearLayout _mLlaySleepLegend = (LinearLayout) activity.findViewById(R.id.sleep_legend_container);
        boolean isSleepLegendDisp = (deviceType != DeviceType.OHQ) && (deviceType != DeviceType.VALIDIC);
        // Same legend rule as onStart, applied to the newly chosen type.
        _mLlaySleepLegend.setVisibility(isSleepLegendDisp ? View.VISIBLE : View.INVISIBLE);
        Logger.logDetail(TAG, "onChooseItem", "END");
    }

}
