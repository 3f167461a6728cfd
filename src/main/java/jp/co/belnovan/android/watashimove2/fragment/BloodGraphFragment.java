/*
 * Draws a blood pressure and pulse chart with a summary header, in a per-day mode or a
 * morning/evening mode, from an in-memory map of readings grouped by month. onStart uses
 * isBloodCacheStale to choose between a network load through loadVitalData and a read of the
 * BloodGraph.dat file. Both paths end in onVitalDataLoaded(T), which either writes fresh data to
 * the file through PutFileTask and reads it back through GetFileTask, or fills the map directly.
 * The result then reaches the UI thread, where onVitalDataLoaded() rebuilds the chart with
 * updateChart and the header with updateDateLabel and updateCurrentData. These steps share the
 * map, currentBlood, the worker thread fields and the shared-preference cache flags, and morning
 * and evening pulses are read from BloodPulseManager only after its latch has been waited on.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentavan.charts.Axis;
import com.rentavan.charts.CandlestickSeries;
import com.rentavan.charts.CandlestickSeriesStyle;
import com.rentavan.charts.ColumnSeries;
import com.rentavan.charts.ColumnSeriesStyle;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.GridlineStyle;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.LineSeriesStyle;
import com.rentavan.charts.MultiValueDataPoint;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.Series;
import com.rentavan.charts.SeriesStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;
import com.rentavan.charts.TickMark;
import com.rentavan.charts.TickStyle;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;
import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.BloodDataListActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.BloodPressureSync;
import jp.co.belnovan.android.watashimove2.common.BloodPulseManager;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.FileUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalBlood;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.code.DataUnit;

/**
 * Inherits from BaseChartFragment the chart, the axes, currentDayIndex, displayPeriod, the range
 * helpers getFirstDay and getLastDay, the handler and the activity, all of which the methods here
 * use freely.
 */
public class BloodGraphFragment extends BaseChartFragment {
    private static final String TAG = BloodGraphFragment.class.getSimpleName();

    /**
     * Replaced on each loadVitalData call. cacheVitalBlood and onVitalDataLoaded read morning and
     * evening pulses from it for each date, so a load must have started before those run.
     */
    private BloodPulseManager dataFetcher;
    /**
     * Has a count of one. It is created in loadVitalData and passed to requestBloodPulse, and
     * onVitalDataLoaded waits on it for up to ten seconds before reading pulses. It stays null
     * until the first network load.
     */
    private CountDownLatch loadLatch = null;

    /**
     * Holds the requests still in flight. Each VitalDataCallback removes its own request when it
     * fires, and onStop cancels and clears the rest. Because the set is concurrent, a callback can
     * remove an entry while onStop iterates without a ConcurrentModificationException.
     */
    Set<BloodPressureSync> activeRequests = Sets.newConcurrentHashSet();
    /**
     * Keys are month starts, and each list holds that month's readings, with every VitalBlood
     * carrying one reading at index 0. loadBloodFromFile builds a whole new map on a worker thread
     * and swaps the reference, and volatile makes the swap visible to the UI thread.
     * cacheVitalBlood puts into the current map instead.
     */
    private volatile Map<Date, List<VitalBlood>> bloodByDate = Maps.newHashMap();
    /**
     * The reading shown in the header, whose date is also passed to the edit screen. updateChart
     * overwrites it with the last in-range reading it walks over, and updateDateLabel then
     * replaces it with its own search result. clearGraph sets it to null.
     */
    private VitalBlood currentBlood;

    private TextView pulseUnitView;

    /**
     * BLOOD_NORMAL draws one stacked column per day with a single pulse line over a month.
     * BLOOD_MULTIPLE draws separate morning and evening candlesticks with up to two pulse points
     * per day over a half month.
     */
    private enum DisplayMode {
        BLOOD_NORMAL,
        BLOOD_MULTIPLE
    }
    private DisplayMode displayMode = DisplayMode.BLOOD_NORMAL;
    /**
     * Together with lastOffset and lastRange, this remembers the arguments of the last
     * updateDateLabel search so that an identical call returns early. It starts null, so the first
     * call always searches. onActivityResult and onClickPositiveButton reset all three to force a
     * fresh search.
     */
    private DisplayMode previousMode = null;

    private int lastOffset = 0;
    private Period  lastRange = null;

    /**
     * Worker threads for writing and reading the cache file. Each task sets its field back to null
     * when its background work ends. Callers reuse a thread only while it is still in the NEW
     * state, because a Thread can be started only once.
     */
    private Thread putFileThread = null;
    private Thread getFileThread = null;
    private boolean loadRequested = false;

    /**
     * Returns true when the network must be queried. That happens when the cache-update flag in
     * shared preferences is set, when the stored cache date is not today, or when the displayed
     * range does not end today. Otherwise the chart is built from the cache file.
     */
    private boolean isBloodCacheStale() {
        boolean ret = false;

        if (SharedPreferencesUtil.getKeyBloodCacheUpdate(activity.getApplicationContext())) {
            return true;
        }

        // This is the same path that GetFileTask checks before reading.
        String fileName = Environment.getDataDirectory() + "/data/" +
                activity.getApplicationContext().getPackageName() + "/files/" + "BloodGraph.dat";
        File tmpFile = new File(fileName);
        // A missing file sets the update flag, which later checks and onVitalDataLoaded act on. It
        // also shows the dialog with id 102, whose positive button starts a reload in
        // onClickPositiveButton. This call's result still comes from the date check below.
        if (tmpFile.exists() == false) {
            SharedPreferencesUtil.setKeyBloodCacheUpdate(activity.getApplicationContext(), true);
            SimpleDialogFragment.showWithTarget(BloodGraphFragment.this,
                    fragmentManager,
                    TAG,
                    getString(R.string.launch_err_title),
                    getString(R.string.error_get_blood_data),
                    getString(R.string.dialog_positive_button_label_default),
                    null, 102);
        }

        // Both dates use the same yyyy-MM-dd pattern, so they can be compared as strings.
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today    = sdf.format(DateTimeUtil.now());
        String cacheKey = sdf.format(getLastDay());
        String cache = SharedPreferencesUtil.getKeyBloodCacheDate(activity.getApplicationContext());
        // The stored date is trimmed because loadBloodFromFile writes it with a trailing space.
        // The cache counts as fresh only when it was written today and the range's last day is
        // also today. A cache written today while the user views a range ending yesterday
        // therefore still counts as stale.
        if (null != cache) {
            cache = cache.trim();
            if (cache.equals(today)) {
                if (!cacheKey.equals(today)) {
                    cache = null;
                }
            } else {
                cache = null;
            }
        }

        if (null == cache) {
            ret = true;
        }

        return ret;
    }

    /**
     * Reads BloodGraph.dat and parses it with Gson into a list of one-reading VitalBlood objects.
     * It regroups them by month into a new map that replaces bloodByDate. On success it stamps
     * today as the cache date; on a null read it shows dialog 102 and returns false.
     */
    private boolean loadBloodFromFile() {
        Logger.logDetail(TAG, "getFileVitalBlood", "START");
        boolean ret = true;
        // This pattern ends with a space, so the stored cache date carries a trailing space;
        // isBloodCacheStale trims it before comparing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ", Locale.getDefault());
        String today = sdf.format(DateTimeUtil.now());
        String jsonData = FileUtil.readFile(activity.getApplicationContext(), "BloodGraph.dat");
        if (null != jsonData) {
            Date month = null;
            Type listType = new TypeToken<Collection<VitalBlood>>() {}.getType();
            List<VitalBlood> newBloodtList = Lists.newArrayList();
            Map<Date, List<VitalBlood>> loadedByDate = Maps.newHashMap();
            Gson gson = new Gson();
            List<VitalBlood> bloods = gson.fromJson(jsonData, listType);
            if (null != bloods) {
                boolean isFirst = true;
                // Readings are split into runs of the same month in file order, and each run is
                // stored under the month start of its first reading. Entries of one month must be
                // contiguous: if a month reappears after another month, its later run replaces the
                // earlier list under the same key. For example, readings on the last two days of
                // one month and the first day of the next give two keys, holding two readings and
                // one reading.
                for (VitalBlood bp : bloods) {
                    // Each stored entry holds one reading at index 0, as written by
                    // onVitalDataLoaded.
                    Date next = DateTimeUtil.parseIsoDateTime(bp.dates[0]);
                    // The first reading fixes the starting month, so the comparison below never
                    // sees a null month.
                    if (isFirst) {
                        month = DateTimeUtil.startOfMonth(DateTimeUtil.parseIsoDateTime(bp.dates[0]));
                        isFirst = false;
                    }
                    if (!DateTimeUtil.isSameMonth(month, next)) {
                        loadedByDate.put(month, newBloodtList);
                        month = DateTimeUtil.startOfMonth(next);
                        newBloodtList = Lists.newArrayList();
                    }
                    newBloodtList.add(bp);
                }
                // The final run has no following month to trigger the put inside the loop, so it
                // is stored here.
                if (newBloodtList.size() > 0) {
                    loadedByDate.put(month, newBloodtList);
                }
                // The map is assigned only after it is fully built, so a reader on the UI thread
                // sees either the old map or the complete new one. If the JSON parses to null, the
                // previous map is kept.
                bloodByDate = loadedByDate;
            }
            SharedPreferencesUtil.setKeyBloodCacheDate(activity.getApplicationContext(), today);
            // The update flag is cleared only when the application's vital error flag is not set.
            // A fetch that reported an error therefore forces another network load on the next
            // start. The error flag itself is reset either way.
            if (!((WmApplication)activity.getApplicationContext()).getBloodVitalErrorFlg()) {
                SharedPreferencesUtil.setKeyBloodCacheUpdate(activity.getApplicationContext(), false);
            }
            ((WmApplication)activity.getApplicationContext()).setBloodVitalErrorFlg(false);
        } else {
            SimpleDialogFragment.showWithTarget(BloodGraphFragment.this,
                    fragmentManager,
                    TAG,
                    getString(R.string.launch_err_title),
                    getString(R.string.error_get_blood_data),
                    getString(R.string.dialog_positive_button_label_default),
                    null, 102);
            ret = false;
        }
        Logger.logDetail(TAG, "getFileVitalBlood", "END");
        return ret;
    }

    /**
     * Builds the secondary y axis for pulse on the opposite side (REVERSE) from the pressure axis.
     * It has major ticks every 10 and no range padding, so the range set in updateChart is used
     * exactly. Gridlines are turned off, so the gridline colour and dash settings take effect only
     * if they are later shown.
     */
    private NumberAxis createPulseAxis() {
        Logger.logDetail(TAG, "getYAxis2", "START");
        NumberAxis yAxis = new NumberAxis();

        yAxis.setPosition(Axis.Position.REVERSE);

        yAxis.getStyle().setLineColor(
                ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine));
        yAxis.getStyle().setLineWidth(1f);
        yAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.NEITHER_PERSIST);
        yAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.NEITHER_PERSIST);
        // Labels are integers with grouping: 1234.6 shows as 1,235, and negatives keep their minus
        // sign.
        yAxis.setLabelFormat(new DecimalFormat("#,###;-#,###"));
        yAxis.setRangePaddingLow(0d);
        yAxis.setRangePaddingHigh(0d);

        yAxis.setMajorTickFrequency(10d);

        TickStyle TickStyle = yAxis.getStyle().getTickStyle();
        TickStyle.setLabelTextSize(10f);
        TickStyle.setLabelColor(
                ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphTextPale));
        TickStyle.setMajorTicksShown(true);
        TickStyle.setLineLength(4f);
        TickStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorBGGray));

        GridlineStyle GridlineStyle = yAxis.getStyle().getGridlineStyle();
        GridlineStyle.setLineColor(
                ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine));
        GridlineStyle.setGridlinesShown(false);
        GridlineStyle.setGridlinesDashed(true);
        GridlineStyle.setLineWidth(1f);
        GridlineStyle.setDashStyle(new float[]{3f, 3f});

        Logger.logDetail(TAG, "getYAxis2", "END");
        return  yAxis;
    }

    /**
     * Fills the header from currentBlood according to displayMode, using the normal layout or the
     * morning/evening layout. Each reading is shown as systolic / diastolic with values cast to
     * int, so fractions are dropped: 119.7 over 79.2 shows as 119 / 79. A part that is zero or
     * below becomes ---, and a missing pulse shows the hint string. With no current reading, every
     * field shows its hint and the date is ----/--/--.
     */
    private void updateCurrentData() {
        Logger.logDetail(TAG, "setBloodCurrentData", "START");

        // getString needs the fragment to be attached, so nothing is updated after it has been
        // detached.
        if (isAdded()) {
            String prev_title;
            String prev_value;
            String prev_unit;
            String prev_title2;
            String prev_value2;
            String prev_unit2;
            String date;
            String todayStr = "---/";
            StringBuilder sb;
            switch (displayMode) {
                case BLOOD_NORMAL:
                    if (null != currentBlood) {
                        // todayStr starts as ---/, so a missing systolic with diastolic 80 gives
                        // ---/80, and systolic 120 with no diastolic gives 120 / ---.
                        if (currentBlood.systolic[0] > 0) {
                            todayStr = String.valueOf((int) currentBlood.systolic[0]) + " / ";
                        }
                        if (currentBlood.diastolic[0] > 0) {
                            sb = new StringBuilder();
                            sb.append(todayStr);
                            sb.append(String.valueOf((int) currentBlood.diastolic[0]));
                            todayStr = sb.toString();
                        } else {
                            sb = new StringBuilder();
                            sb.append(todayStr);
                            sb.append("---");
                            todayStr = sb.toString();
                        }
                        prev_value = todayStr;
                        String pulse_value = getString(R.string.hint_blood_pulse);
                        if (currentBlood.pulse[0] > 0) {
                            pulse_value = String.valueOf((int) currentBlood.pulse[0]);
                        }
                        prev_title = getString(R.string.title_blood);
                        prev_unit = getString(R.string.blood_unit);
                        prev_title2 = getString(R.string.title_blood_pulse);
                        prev_unit2 = getString(R.string.pulse_unit);
                        date = convertHeaderDate(currentBlood.dates[0]);

                        // Set data
                        setNormalCurrentData(R.drawable.mini02,
                                prev_title, prev_value, prev_unit,
                                prev_title2, pulse_value, prev_unit2,
                                date);
                        // The break sits inside the null check, so without a reading, control
                        // falls through to the placeholder block below within the same case.
                        break;
                    }
                    prev_title = getString(R.string.title_blood);
                    prev_value = getString(R.string.hint_blood);
                    prev_unit = getString(R.string.blood_unit);
                    prev_title2 = getString(R.string.title_blood_pulse);
                    prev_value2 = getString(R.string.hint_blood_pulse);
                    prev_unit2 = getString(R.string.pulse_unit);
                    date = "----/--/--";

                    // Set data
                    setNormalCurrentData(R.drawable.mini02,
                            prev_title, prev_value, prev_unit,
                            prev_title2, prev_value2, prev_unit2,
                            date);
                    break;

                case BLOOD_MULTIPLE:
                    // The morning and evening strings are built the same way as in the normal
                    // case, each from its own systolic, diastolic and pulse fields.
                    if (null != currentBlood) {
                        String morning_value = "---/";
                        String evening_value = "---/";

                        if (currentBlood.morningSystolic[0] > 0) {
                            morning_value = String.valueOf((int) currentBlood.morningSystolic[0]) + " / ";
                        }
                        if (currentBlood.morningDiastolic[0] > 0) {
                            sb = new StringBuilder();
                            sb.append(morning_value);
                            sb.append(String.valueOf((int) currentBlood.morningDiastolic[0]));
                            morning_value = sb.toString();
                        } else {
                            sb = new StringBuilder();
                            sb.append(morning_value);
                            sb.append("---");
                            morning_value = sb.toString();
                        }
                        String morning_pulse = getString(R.string.hint_blood_pulse);
                        if (currentBlood.morningPulse[0] > 0) {
                            morning_pulse = String.valueOf((int) currentBlood.morningPulse[0]);
                        }

                        if (currentBlood.eveningSystolic[0] > 0) {
                            evening_value = String.valueOf((int) currentBlood.eveningSystolic[0]) + " / ";
                        }
                        if (currentBlood.eveningDiastolic[0] > 0) {
                            sb = new StringBuilder();
                            sb.append(evening_value);
                            sb.append(String.valueOf((int) currentBlood.eveningDiastolic[0]));
                            evening_value = sb.toString();
                        } else {
                            sb = new StringBuilder();
                            sb.append(evening_value);
                            sb.append("---");
                            evening_value = sb.toString();
                        }
                        String evening_pulse = getString(R.string.hint_blood_pulse);
                        if (currentBlood.eveningPulse[0] > 0) {
                            evening_pulse = String.valueOf((int) currentBlood.eveningPulse[0]);
                        }

                        prev_unit = getString(R.string.blood_unit);
                        prev_unit2 = getString(R.string.pulse_unit);
                        date = convertHeaderDate(currentBlood.dates[0]);

                        // Set data
                        setMultipleCurrentData(R.drawable.mini02,
                                R.drawable.sun, morning_value, morning_pulse,
                                R.drawable.moon, evening_value, evening_pulse,
                                prev_unit, prev_unit2,
                                date);
                    } else {
                        prev_unit = getString(R.string.blood_unit);
                        prev_unit2 = getString(R.string.pulse_unit);
                        date = "----/--/--";

                        // Set data
                        setMultipleCurrentData(R.drawable.mini02,
                                R.drawable.sun, getString(R.string.hint_blood), getString(R.string.hint_blood_pulse),
                                R.drawable.moon, getString(R.string.hint_blood), getString(R.string.hint_blood_pulse),
                                prev_unit, prev_unit2,
                                date);
                    }
                    break;

                default:
                    prev_title = getString(R.string.title_blood);
                    prev_value = getString(R.string.hint_blood);
                    prev_unit = getString(R.string.blood_unit);
                    prev_title2 = getString(R.string.title_blood_pulse);
                    prev_value2 = getString(R.string.hint_blood_pulse);
                    prev_unit2 = getString(R.string.pulse_unit);
                    date = "----/--/--";

                    // Set data
                    setNormalCurrentData(R.drawable.mini02,
                            prev_title, prev_value, prev_unit,
                            prev_title2, prev_value2, prev_unit2,
                            date);
                    break;
            }
        }
        Logger.logDetail(TAG, "setBloodCurrentData", "END");
    }

    /**
     * Rebuilds the whole chart for the range from getFirstDay to getLastDay. It gathers points
     * from bloodByDate into adapters, removes every existing series and y axis, sets both y ranges
     * from the gathered extremes, adds the series for the current mode plus a transparent filler,
     * and sets the default x range. It reads only the in-memory map, so a mode change can call it
     * again without reloading.
     */
    private void updateChart() {
        Logger.logDetail(TAG, "updateFragments", "START");

        Date firstDate = getFirstDay();
        Date currentMonth = DateTimeUtil.startOfMonth(firstDate);
        Date lastDate = getLastDay();

        SimpleDataAdapter<Date, Float> columnBpDataAdapterBp = new SimpleDataAdapter<Date, Float>();
        SimpleDataAdapter<Date, Float> columnBpDataAdapterRangeBp = new SimpleDataAdapter<Date, Float>();
        SimpleDataAdapter<Date, Float> columnBpDataAdapterDumyBp = new SimpleDataAdapter<Date, Float>();

        SimpleDataAdapter<Date, Float> candleStickMorning =
                new SimpleDataAdapter<Date, Float>();
        SimpleDataAdapter<Date, Float> candleStickEvening =
                new SimpleDataAdapter<Date, Float>();

        SimpleDataAdapter<Date, Float> columnBpDataAdapterPulse = new SimpleDataAdapter<Date, Float>();
        pulseUnitView.setVisibility(View.VISIBLE);

        columnBpDataAdapterDumyBp.add(new DataPoint<Date, Float>(firstDate, 0f));
        Date tmpDate = DateTimeUtil.addDaysFromMidnight(firstDate, 1);
        columnBpDataAdapterDumyBp.add(new DataPoint<Date, Float>(tmpDate, 0f));

        // These are sentinels: the pressure minimum starts at 300 and the pulse minimum at 180,
        // with both maxima at 0, so the first real value replaces them. The range logic below
        // treats untouched sentinels as meaning no data.
        float minValue = 300f;
        float maxValue = 0f;
        float minValuePulse = 180f;
        float maxValuePulse = 0f;

        float value0 = 0f;
        float min = 0f;
        float max = 0f;

        // Walks month keys from the month of the first day through the last day. Each reading is
        // then filtered to the exact range, because a month's list can hold days outside it.
        while (!currentMonth.after(lastDate)) {
            Date monthFrom = DateTimeUtil.startOfMonth(currentMonth);

            List<VitalBlood> bloods = bloodByDate.get(monthFrom);
            if (null != bloods) {
                for (VitalBlood bp : bloods) {
                    Date date = DateTimeUtil.parseIsoDateTime(bp.dates[0]);
                    if (null != date && !(date.before(firstDate) || date.after(lastDate))) {
                        // Overwritten for each matching reading, so after the loop it holds the
                        // last one in walk order.
                        currentBlood = bp;

                        switch(displayMode) {
                            case BLOOD_NORMAL:
                                min = bp.diastolic[0];
                                max = bp.systolic[0];
                                break;

                            // For the pressure range, this mode uses the lower diastolic and the
                            // higher systolic of both sessions when both are complete, and
                            // otherwise the one complete session. For example, morning 130/85 with
                            // evening 140/90 gives min 85 and max 140. When neither session is
                            // complete, min and max keep the previous reading's values.
                            case BLOOD_MULTIPLE:
                                if ((bp.morningDiastolic[0] > 0 && bp.morningSystolic[0] > 0 &&
                                        bp.eveningDiastolic[0] > 0 && bp.eveningSystolic[0] > 0)) {
                                    min = bp.morningDiastolic[0] > bp.eveningDiastolic[0] ?
                                            bp.eveningDiastolic[0] : bp.morningDiastolic[0];
                                    max = bp.morningSystolic[0] > bp.eveningSystolic[0] ?
                                            bp.morningSystolic[0] : bp.eveningSystolic[0];
                                } else if ((bp.morningDiastolic[0] > 0 && bp.morningSystolic[0] > 0)) {
                                    min = bp.morningDiastolic[0];
                                    max = bp.morningSystolic[0];
                                } else if ((bp.eveningDiastolic[0] > 0 && bp.eveningSystolic[0] > 0)) {
                                    min = bp.eveningDiastolic[0];
                                    max = bp.eveningSystolic[0];
                                }
                                break;
                            default:
                                min = bp.diastolic[0];
                                max = bp.systolic[0];
                                break;
                        }
                        if (minValue > min) {
                            minValue = min;
                        }
                        if (maxValue < max) {
                            maxValue = max;
                        }

                        // The normal mode stacks two columns per day: a transparent base the
                        // height of the diastolic value, and a coloured segment of systolic minus
                        // diastolic on top. The visible bar therefore spans the reading: for
                        // 120/80 the base is 80 and the segment is 40, covering 80 to 120.
                        value0 = bp.diastolic[0];
                        columnBpDataAdapterBp.add(new DataPoint<Date, Float>(date, value0));

                        float value1 = bp.systolic[0] - bp.diastolic[0];
                        DataPoint<Date, Float> value2 = new DataPoint<Date, Float>(date, value1);
                        columnBpDataAdapterRangeBp.add(value2);

                        // Each candle is built from the session's diastolic and systolic values
                        // only, each passed twice. A candle is added only when both values of that
                        // session are above zero. addHours with 0 leaves the time unchanged.
                        Date date1 = DateTimeUtil.addHours(date, 0);
                        MultiValueDataPoint<Date, Float> morningValue;
                        morningValue = new MultiValueDataPoint<Date, Float>(date1,
                                bp.morningDiastolic[0], bp.morningSystolic[0],
                                bp.morningDiastolic[0], bp.morningSystolic[0]);
                        if (bp.morningDiastolic[0] > 0 && bp.morningSystolic[0] > 0) {
                            candleStickMorning.add(morningValue);
                        }
                        Date date2 = DateTimeUtil.addHours(date, 0);
                        MultiValueDataPoint<Date, Float> eveningValue;
                        eveningValue = new MultiValueDataPoint<Date, Float>(date2,
                                bp.eveningDiastolic[0], bp.eveningSystolic[0],
                                bp.eveningDiastolic[0], bp.eveningSystolic[0]);
                        if (bp.eveningDiastolic[0] > 0 && bp.eveningSystolic[0] > 0) {
                            candleStickEvening.add(eveningValue);
                        }

                        // A pulse of zero or below is skipped entirely, so it neither widens the
                        // pulse range nor adds a point.
                        switch(displayMode) {
                            case BLOOD_NORMAL:
                                if (bp.pulse[0] > 0) {
                                    if (minValuePulse > bp.pulse[0]) {
                                        minValuePulse = bp.pulse[0];
                                    }
                                    if (maxValuePulse < bp.pulse[0]) {
                                        maxValuePulse = bp.pulse[0];
                                    }
                                    value2 = new DataPoint<Date, Float>(date, bp.pulse[0]);
                                    columnBpDataAdapterPulse.add(value2);
                                    Logger.logDetail(TAG, "updateFragment",
                                            "pulse:" + bp.pulse[0]);
                                }
                                break;

                            case BLOOD_MULTIPLE:
                                if (bp.morningPulse[0] > 0) {
                                    if (minValuePulse > bp.morningPulse[0]) {
                                        minValuePulse = bp.morningPulse[0];
                                    }
                                    if (maxValuePulse < bp.morningPulse[0]) {
                                        maxValuePulse = bp.morningPulse[0];
                                    }
                                    // Morning pulses are placed 5 hours before the reading's time
                                    // and evening pulses 5 hours after, so a day's two points sit
                                    // apart on the x axis.
                                    Date date3 = DateTimeUtil.addHours(date, -5);
                                    value2 = new DataPoint<Date, Float>(date3, bp.morningPulse[0]);
                                    columnBpDataAdapterPulse.add(value2);
                                }
                                if (bp.eveningPulse[0] > 0) {
                                    if (minValuePulse > bp.eveningPulse[0]) {
                                        minValuePulse = bp.eveningPulse[0];
                                    }
                                    if (maxValuePulse < bp.eveningPulse[0]) {
                                        maxValuePulse = bp.eveningPulse[0];
                                    }
                                    Date date4 = DateTimeUtil.addHours(date, 5);
                                    value2 = new DataPoint<Date, Float>(date4, bp.eveningPulse[0]);
                                    columnBpDataAdapterPulse.add(value2);
                                    Logger.logDetail(TAG, "updateFragment",
                                            "pulse:" + bp.pulse[0]);
                                }
                                break;
                            default:
                                if (bp.pulse[0] > 0) {
                                    if (minValuePulse > bp.pulse[0]) {
                                        minValuePulse = bp.pulse[0];
                                    }
                                    if (maxValuePulse < bp.pulse[0]) {
                                        maxValuePulse = bp.pulse[0];
                                    }
                                    value2 = new DataPoint<Date, Float>(date, bp.pulse[0]);
                                    columnBpDataAdapterPulse.add(value2);
                                    Logger.logDetail(TAG, "updateFragment",
                                            "pulse:" + bp.pulse[0]);
                                }
                                break;
                        }
                        Logger.logInfo(TAG, "[chart] " + ((Date)value2.getX()).toString() + " : " + value2.getY());
                    }
                }
            }
            currentMonth = DateTimeUtil.addMonths(currentMonth, 1);
        }

        ShinobiChart chart = getChart();
        // Saves the selected day index so it can be restored once the series and axes have been
        // rebuilt.
        int dayIndex = currentDayIndex;
        Axis xAxis = getXAxis();

        // The series and axes are copied into new lists before removal, so the chart's own
        // collections are not modified while being iterated.
        ArrayList<Series<?>> series = Lists.newArrayList(chart.getSeries());
        Iterator<Series<?>> rit = series.iterator();
        while(rit.hasNext()) {
            Series<?> s = rit.next();
            chart.removeSeries(s);
        }

        ArrayList<Axis> axes = Lists.newArrayList(chart.getAllYAxes());
        Iterator<Axis> it = axes.iterator();
        while (it.hasNext()) {
            Axis axis = it.next();
            chart.removeYAxis(axis);
        }

        // The pressure axis comes from the base class and is reused across calls; only the pulse
        // axis is created fresh each time.
        NumberAxis yAxis1 = (NumberAxis) getYAxis();

        DecimalFormat decimalFormat = new DecimalFormat("#,###;-#,###");
        yAxis1.setLabelFormat(decimalFormat);
        yAxis1.setRangePaddingLow(0d);
        yAxis1.setRangePaddingHigh(0d);

        NumberAxis yAxis2 = createPulseAxis();

        DecimalFormat decimalFormatY2 = new DecimalFormat("#,###;-#,###");
        yAxis2.setLabelFormat(decimalFormatY2);
        yAxis2.setRangePaddingLow(0d);
        yAxis2.setRangePaddingHigh(0d);
        chart.addYAxis(yAxis2);

        yAxis2.enableGesturePanning(true);
        yAxis2.enableGestureZooming(true);
        yAxis2.enableMomentumPanning(true);
        yAxis2.enableMomentumZooming(true);

        Logger.logDetail(TAG, "updateFragment", "minValue: " + minValue + " maxValue: " + maxValue);
        double minValueY1;
        double maxValueY1;
        // The range is a fixed 50 to 130 when there is no data (minimum still 300 or not positive,
        // and maximum not positive) or when all data lies within 50 to 130; these cases also set
        // min to 130. Otherwise a third of the spread is added on each side: min 70 and max 160
        // give a pad of 30 and a range of 40 to 190. The lower bound is raised to 5 if it would
        // fall below that.
        if (((minValue <= 0f)||(minValue == 300f))&&(maxValue <= 0f)) {
            minValueY1 = 50;
            maxValueY1 = 130;
            min = 130f;
        } else if ((minValue >= 50 && maxValue <= 130)) {
            minValueY1 = 50;
            maxValueY1 = 130;
            min = 130f;
        } else {
            double diff = maxValue - minValue;
            if (0 != diff) {
                diff /= 3;
            }

            minValueY1 = minValue - diff;
            maxValueY1 = maxValue + diff;
            if (minValueY1 < 5) {
                minValueY1 = 5;
            }
        }
        yAxis1.setDefaultRange(new NumberRange(
                minValueY1,
                maxValueY1));

        double minValueY2 = 0;
        double maxValueY2 = 100;
        // Equal extremes, meaning one distinct pulse value, give 20 to 100, or a maximum 25%
        // higher when the value is above 100: a single 120 gives 20 to 150. With no pulses, the
        // sentinels 180 and 0 differ, pass the next test and also give 20 to 100. Otherwise,
        // values strictly between 20 and 100 keep 20 to 100. Anything else is padded by a third of
        // the spread, so 55 to 130 gives 30 to 155, with the lower bound raised to 10.
        if (minValuePulse == maxValuePulse) {
            minValueY2 = 20;
            if (maxValuePulse > 100) {
                maxValueY2 = maxValuePulse * (1+0.25d);
            }
        } else {
            if ((maxValuePulse<100) && (minValuePulse>20)) {
                minValueY2 = 20;
                maxValueY2 = 100;
            } else {
                double diff = maxValuePulse - minValuePulse;
                if (0 != diff) {
                    diff /= 3;
                }

                minValueY2 = minValuePulse - diff;
                if (minValueY2 < 10) {
                    minValueY2 = 10;
                }
                maxValueY2 = maxValuePulse + diff;
            }
        }

        yAxis2.setDefaultRange(new NumberRange(
                minValueY2,
                maxValueY2));
        // Both the default range and the currently displayed range are set, not the default alone.
        yAxis2.requestCurrentDisplayedRange(
                minValueY2,
                maxValueY2,
                false,
                true);

        // Both columns share stack id 1, so the coloured range segment is stacked on the
        // transparent diastolic base. The pulse line is bound to the pulse axis.
        switch (displayMode) {
            case BLOOD_NORMAL:
                ColumnSeries shinobiBpBarChartBp = new ColumnSeries();
                shinobiBpBarChartBp.setDataAdapter(columnBpDataAdapterBp);
                shinobiBpBarChartBp.setStackId(1);

                ColumnSeriesStyle ColumnSeriesStyleBp = (ColumnSeriesStyle) shinobiBpBarChartBp.getStyle();
                ColumnSeriesStyleBp.setLineShown(false);
                ColumnSeriesStyleBp.setAreaColor(
                        ContextCompat.getColor(activity.getApplicationContext(), android.R.color.transparent));
                ColumnSeriesStyleBp.setFillStyle(SeriesStyle.FillStyle.FLAT);

                ColumnSeries shinobiBpBarChartRangeBp = new ColumnSeries();
                shinobiBpBarChartRangeBp.setDataAdapter(columnBpDataAdapterRangeBp);
                shinobiBpBarChartRangeBp.setStackId(1);

                ColumnSeriesStyle ColumnSeriesStyleRangeBp = (ColumnSeriesStyle) shinobiBpBarChartRangeBp.getStyle();
                ColumnSeriesStyleRangeBp.setLineShown(false);
                ColumnSeriesStyleRangeBp.setAreaColor(
                        ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphBlood));
                ColumnSeriesStyleRangeBp.setFillStyle(SeriesStyle.FillStyle.FLAT);

                LineSeries lineSeries4 = new LineSeries();
                lineSeries4.setDataAdapter(columnBpDataAdapterPulse);

                LineSeriesStyle lineStyle4 = lineSeries4.getStyle();
                lineStyle4.setLineColor(
                        ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphBloodPulse));
                lineStyle4.setLineWidth(2f);
                lineStyle4.getPointStyle()
                        .setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphBloodPulse));
                lineStyle4.getPointStyle().setPointsShown(true);
                lineStyle4.getPointStyle().setRadius(3f);
                lineStyle4.getPointStyle().setInnerRadius(0f);

                chart.addSeries(shinobiBpBarChartBp, xAxis, yAxis1);
                chart.addSeries(shinobiBpBarChartRangeBp, xAxis, yAxis1);
                chart.addSeries(lineSeries4, xAxis, yAxis2);
                break;

            // The morning and evening candles are separate series fed by separate adapters, each
            // holding only that session's complete readings.
            case BLOOD_MULTIPLE:
                CandlestickSeries ss = new CandlestickSeries();
                ss.setDataAdapter(candleStickMorning);
                CandlestickSeriesStyle style = ss.getStyle();
                style.setOutlineWidth(1f);
                style.setRisingColor(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.ItemColorGraphBloodMorning));
                style.setRisingColorGradient(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.ItemColorGraphBloodMorning));
                style.setOutlineColor(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.ItemColorGraphBloodMorning));
                style.setStickColor(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.ItemColorClear));

                CandlestickSeries ss1 = new CandlestickSeries();
                ss1.setDataAdapter(candleStickEvening);
                CandlestickSeriesStyle style1 = ss1.getStyle();
                style1.setRisingColor(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.ItemColorGraphBloodEvening));
                style1.setRisingColorGradient(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.ItemColorGraphBloodEvening));
                style1.setOutlineWidth(0f);
                style1.setStickColor(ContextCompat.getColor(activity.getApplicationContext(),
                        R.color.ItemColorClear));


                LineSeries lineSeries5 = new LineSeries();
                lineSeries5.setDataAdapter(columnBpDataAdapterPulse);

                LineSeriesStyle lineStyle5 = lineSeries5.getStyle();
                lineStyle5.setLineColor(
                        ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphBloodPulse));
                lineStyle5.setLineWidth(2f);
                lineStyle5.getPointStyle()
                        .setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphBloodPulse));
                lineStyle5.getPointStyle().setPointsShown(true);
                lineStyle5.getPointStyle().setRadius(3f);
                lineStyle5.getPointStyle().setInnerRadius(0f);

                chart.addSeries(ss);
                chart.addSeries(ss1);
                chart.addSeries(lineSeries5, xAxis, yAxis2);
                break;

            default:
                break;
        }

        // Transparent series that keeps the first day in the x range
        ColumnSeries dumyBpFill = new ColumnSeries();
        dumyBpFill.setDataAdapter(columnBpDataAdapterDumyBp);
        dumyBpFill.setStackId(1);

        ColumnSeriesStyle dumyBpFillStyle = (ColumnSeriesStyle) dumyBpFill.getStyle();
        dumyBpFillStyle.setLineShown(false);
        dumyBpFillStyle.setAreaColor(
                ContextCompat.getColor(activity.getApplicationContext(), android.R.color.transparent));
        dumyBpFillStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);

        chart.addSeries(dumyBpFill, xAxis, yAxis1);

        // min here is 130 when the fixed pressure range was chosen; otherwise it is the last value
        // the walk assigned.
        attachDummySeries(min);

        currentDayIndex = dayIndex;

        // The default x range ends 12 hours after getCurrentDate() and starts displayPeriod's day
        // count earlier. The mode decides the period: a month for normal and a half month for
        // morning/evening. updateDateLabel and loadVitalData also read displayPeriod later.
        Date center = DateTimeUtil.addHours(getCurrentDate(), 12);
        Date from;

        switch(displayMode) {
            case BLOOD_NORMAL:
                displayPeriod = Period.MONTH;
                from = DateTimeUtil.addDaysFromMidnight(center, -displayPeriod.getDays());
                DateRange dateRange1 = new DateRange(from, center);
                xAxis.setDefaultRange(dateRange1);
                break;

            case BLOOD_MULTIPLE:
                displayPeriod = Period.HALF_MONTH;
                from = DateTimeUtil.addDaysFromMidnight(center, -displayPeriod.getDays());
                DateRange dateRange2 = new DateRange(from, center);
                xAxis.setDefaultRange(dateRange2);
                break;

            default:
                displayPeriod = Period.MONTH;
                from = DateTimeUtil.addDaysFromMidnight(center, -displayPeriod.getDays());
                DateRange dateRange0 = new DateRange(from, center);
                xAxis.setDefaultRange(dateRange0);
                break;
        }
        xAxis.requestCurrentDisplayedRange(from, center, false, true);

        chart.redrawChart();
        redrawIndicator();

        Logger.logDetail(TAG, "updateFragments", "END");
    }

    /**
     * The UI-thread completion step shared by GetFileTask and the direct cache path. It redraws
     * the chart, refreshes the header for the current day and clears the base class's
     * rangeUpdating flag.
     */
    private void onVitalDataLoaded() {
        Logger.logDetail(TAG, "vitalDataLoadedEvent", "START");

        updateChart();
        updateDateLabel(currentDayIndex);
        rangeUpdating = false;

        Logger.logDetail(TAG, "vitalDataLoadedEvent", "END");
    }

    /**
     * Splits a multi-reading VitalBlood, whose arrays run in parallel by reading index, into
     * one-reading copies grouped by month. The copies go into the current bloodByDate, with
     * morning and evening pulses added from dataFetcher for each date. Null dates are skipped, and
     * if the first date is null nothing is stored. As in loadBloodFromFile, one month's readings
     * must be contiguous, or a later run replaces an earlier one.
     */
    private <T> void cacheVitalBlood(T vitalData) {
        VitalBlood bloodDataSrc = (VitalBlood)vitalData;
        if (null != bloodDataSrc.dates[0]) {
            List<VitalBlood> newBloodDataList = Lists.newArrayList();

            Date month;
            month = DateTimeUtil.startOfMonth(DateTimeUtil.parseIsoDateTime(bloodDataSrc.dates[0]));

            for (int i = 0; i < bloodDataSrc.dates.length; i++) {
                if (null != bloodDataSrc.dates[i]) {
                    Date date = DateTimeUtil.parseIsoDateTime(bloodDataSrc.dates[i]);

                    if (!DateTimeUtil.isSameMonth(month, date)) {
                        bloodByDate.put(month, newBloodDataList);
                        month = DateTimeUtil.startOfMonth(date);
                        newBloodDataList = Lists.newArrayList();
                    }
                    // Each copy is created with size 1 and filled at index 0, which is the layout
                    // updateChart, updateDateLabel and the cache file all read.
                    VitalBlood copyDataDest =  VitalBlood.getFatInstance(1);
                    copyDataDest.dates[0] = bloodDataSrc.dates[i];
                    copyDataDest.diastolic[0] = bloodDataSrc.diastolic[i];
                    copyDataDest.systolic[0] = bloodDataSrc.systolic[i];
                    copyDataDest.pulse[0] = bloodDataSrc.pulse[i];
                    copyDataDest.morningDiastolic[0] = bloodDataSrc.morningDiastolic[i];
                    copyDataDest.morningSystolic[0] = bloodDataSrc.morningSystolic[i];
                    copyDataDest.eveningDiastolic[0] = bloodDataSrc.eveningDiastolic[i];
                    copyDataDest.eveningSystolic[0] = bloodDataSrc.eveningSystolic[i];
                    copyDataDest.morningPulse[0] = dataFetcher.getMorningPulse(bloodDataSrc.dates[i]);
                    copyDataDest.eveningPulse[0] = dataFetcher.getEveningPulse(bloodDataSrc.dates[i]);
                    newBloodDataList.add(copyDataDest);
                }
            }
            if (newBloodDataList.size() > 0) {
                bloodByDate.put(month, newBloodDataList);
            }
        }
    }

    /**
     * Entry point for fetched data or for none, and the map is reset first. With the update flag
     * set, new data is flattened and written by PutFileTask, which then reads it back through
     * GetFileTask. Without data, the file is deleted if this start requested a load, and
     * GetFileTask reads whatever remains. With the flag clear, data goes straight into the map and
     * the chart is redrawn; with no data, GetFileTask reads the file.
     */
    @Override
    <T> void onVitalDataLoaded(T vitalData) {
        Logger.logDetail(BloodGraphFragment.TAG, "myVitalDataLoaded", "START");
        bloodByDate = Maps.newHashMap();
        try {
            // Waits up to ten seconds for the latch passed to requestBloodPulse before
            // getMorningPulse and getEveningPulse are read below. The result of the timed wait is
            // not checked, so processing continues after the timeout, and any exception is logged
            // and ignored.
            loadLatch.await(10L, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.logInfo(TAG, "myVitalDataLoaded Latch Time Over!");
        }

        if (SharedPreferencesUtil.getKeyBloodCacheUpdate(activity.getApplicationContext())) {
            // The exact class name is compared, so a subclass of VitalBlood is treated as no data.
            if (null != vitalData &&
                    vitalData.getClass().getName().equals(VitalBlood.class.getName())) {
                VitalBlood bloodDataSrc = (VitalBlood)vitalData;
                List<VitalBlood> newBloodDataList = Lists.newArrayList();

                if (null != bloodDataSrc.dates[0]) {
                    for (int i = 0; i < bloodDataSrc.dates.length; i++) {
                        if (null != bloodDataSrc.dates[i]) {
                            VitalBlood copyBloodData = VitalBlood.getFatInstance(1);
                            copyBloodData.dates[0] = bloodDataSrc.dates[i];
                            copyBloodData.diastolic[0] = bloodDataSrc.diastolic[i];
                            copyBloodData.systolic[0] = bloodDataSrc.systolic[i];
                            copyBloodData.pulse[0] = bloodDataSrc.pulse[i];
                            copyBloodData.morningDiastolic[0] = bloodDataSrc.morningDiastolic[i];
                            copyBloodData.morningSystolic[0] = bloodDataSrc.morningSystolic[i];
                            copyBloodData.eveningDiastolic[0] = bloodDataSrc.eveningDiastolic[i];
                            copyBloodData.eveningSystolic[0] = bloodDataSrc.eveningSystolic[i];
                            copyBloodData.morningPulse[0] = dataFetcher.getMorningPulse(bloodDataSrc.dates[i]);
                            copyBloodData.eveningPulse[0] = dataFetcher.getEveningPulse(bloodDataSrc.dates[i]);
                            newBloodDataList.add(copyBloodData);
                            Logger.logInfo(TAG, "vital blood: " + copyBloodData.toString());
                        }
                    }
                }

                // The flattened list matches the JSON layout loadBloodFromFile expects: one
                // reading per object, at index 0.
                Gson gson = new Gson();
                String jsonData = gson.toJson(newBloodDataList);
                // An unstarted thread is reused, and a running or finished one is replaced.
                if (putFileThread == null || putFileThread.getState() != Thread.State.NEW) {
                    putFileThread = new Thread(new PutFileTask(jsonData));
                }
                putFileThread.start();
            } else {
                // When this start launched a network load that came back without data, the cache
                // file is deleted. GetFileTask then finds no file and the chart is drawn from the
                // empty map.
                if (loadRequested) {
                    if (!FileUtil.deleteFile(
                            activity.getApplicationContext(), "BloodGraph.dat")) {
                        Logger.logDetail(TAG, "PutFileRunnable#doInBackground", "DELETE_FILE_ERROR");
                    }
                }
                // Dialog id 103 has no positive-button action in onClickPositiveButton; it only
                // informs the user.
                if (((WmApplication)activity.getApplicationContext()).getBloodVitalErrorFlg()) {
                    SimpleDialogFragment.showWithTarget(BloodGraphFragment.this,
                            fragmentManager,
                            TAG,
                            getString(R.string.error_title),
                            getString(R.string.error_get_device_and_blood_data),
                            getString(R.string.dialog_positive_button_label_default),
                            null, 103);
                }
                if (getFileThread == null || getFileThread.getState() != Thread.State.NEW) {
                    getFileThread = new Thread(new GetFileTask());
                }
                getFileThread.start();
            }
        } else {
            if (null != vitalData &&
                    vitalData.getClass().getName().equals(VitalBlood.class.getName())) {
                cacheVitalBlood(vitalData);
                onVitalDataLoaded();
            } else {
                if (((WmApplication)activity.getApplicationContext()).getBloodVitalErrorFlg()) {
                    SimpleDialogFragment.showWithTarget(BloodGraphFragment.this,
                            fragmentManager,
                            TAG,
                            getString(R.string.error_title),
                            getString(R.string.error_get_device_and_blood_data),
                            getString(R.string.dialog_positive_button_label_default),
                            null, 103);
                }
                if (getFileThread == null || getFileThread.getState() != Thread.State.NEW) {
                    getFileThread = new Thread(new GetFileTask());
                }
                getFileThread.start();
            }
        }
        Logger.logDetail(BloodGraphFragment.TAG, "myVitalDataLoaded", "END");
    }

    /**
     * Starts two requests for the range. The first is the pulse request through a new
     * BloodPulseManager with a fresh latch. The second is a BloodPressureSync request up to the
     * end of the last day, whose result VitalDataCallback forwards to the base class's
     * vitalDataListener. Both pass displayPeriod's day count.
     */
    @Override
    protected void loadVitalData(Date from, Date to) {
        Logger.logDetail(BloodGraphFragment.TAG, "requestGetVitalData", "START");
        dataFetcher = new BloodPulseManager(new BaseChartFragment.VitalDataErrorListener());
        // The latch is recreated before either request starts, so onVitalDataLoaded waits on this
        // load's pulse request and not on an earlier one.
        loadLatch = new CountDownLatch(1);

        dataFetcher.requestBloodPulse(
                getActivity(),
                from, to,
                displayPeriod.getDays(),
                loadLatch);

        BloodPressureSync request = new BloodPressureSync(activity);
        activeRequests.add(request);

        request.configure(from,
                DateTimeUtil.endOfDay(to),
                displayPeriod.getDays(),
                new VitalDataCallback(request),
                new VitalDataErrorListener(),
                DataUnit.PER_DAY);
        Logger.logDetail(BloodGraphFragment.TAG, "requestGetVitalData", "END");
    }

    /**
     * Switches the header to the morning/evening layout and fills it. res2 and res3 are the
     * session icons; values 1 and 2 are the morning reading and pulse, and values 3 and 4 the
     * evening ones. Both sessions share the two unit strings. The main icon is set but made
     * invisible, so it keeps its space in the layout.
     */
    protected void setMultipleCurrentData(int res1, int res2, String prev_value, String prev_value2, int res3, String prev_value3, String prev_value4, String prev_unit, String prev_unit2, String date)
    {
        Logger.logDetail(TAG, "setMultipleCurrentData", "START");

        LinearLayout layoutData = (LinearLayout) getActivity().findViewById(R.id.graph_normal_blood);
        LinearLayout layoutDataSex = (LinearLayout) getActivity().findViewById(R.id.graph_multiple_blood);
        layoutData.setVisibility(View.GONE);
        layoutDataSex.setVisibility(View.VISIBLE);

        //get data view
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.graph_view_icon);
        ImageView imageView11 = (ImageView) getActivity().findViewById(R.id.graph_view_morning_icon);
        ImageView imageView12 = (ImageView) getActivity().findViewById(R.id.graph_view_evening_icon);
        TextView text11 = (TextView) getActivity().findViewById(R.id.graph_view_current_morning_blood_value);
        TextView text13 = (TextView) getActivity().findViewById(R.id.graph_view_morning_blood_parameter);
        TextView text12 = (TextView) getActivity().findViewById(R.id.graph_view_current_morning_blood_pulse_value);
        TextView text14 = (TextView) getActivity().findViewById(R.id.graph_view_morning_blood_pulse_parameter);
        TextView text21 = (TextView) getActivity().findViewById(R.id.graph_view_current_evening_blood_value);
        TextView text23 = (TextView) getActivity().findViewById(R.id.graph_view_evening_blood_parameter);
        TextView text22 = (TextView) getActivity().findViewById(R.id.graph_view_current_evening_blood_pulse_value);
        TextView text24 = (TextView) getActivity().findViewById(R.id.graph_view_evening_blood_pulse_parameter);

        TextView dateView = (TextView) getActivity().findViewById(R.id.graph_view_date);
        //set data
        imageView.setImageResource(res1);
        imageView11.setImageResource(res2);
        imageView12.setImageResource(res3);
        text11.setText(prev_value);
        text13.setText(prev_unit);
        text12.setText(prev_value2);
        text14.setText(prev_unit2);
        text21.setText(prev_value3);
        text23.setText(prev_unit);
        text22.setText(prev_value4);
        text24.setText(prev_unit2);
        dateView.setText(date);

        imageView.setVisibility(View.INVISIBLE);
        text11.setVisibility(View.VISIBLE);
        text13.setVisibility(View.VISIBLE);
        text21.setVisibility(View.VISIBLE);
        text23.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.VISIBLE);

        // The placeholder date is not parsed, and other dates must parse as yyyy/M/d. Sunday shows
        // red, Saturday blue and other days grey. A parse failure is logged and leaves the colour
        // unchanged.
        if (date.equals("----/--/--")) {
            dateView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorStringGray1));
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
                int dayOfWeek = DateTimeUtil.getDayOfWeek(sdf.parse(date));
                switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        dateView.setTextColor(Color.RED);
                        break;
                    case Calendar.SATURDAY:
                        dateView.setTextColor(Color.BLUE);
                        break;
                    default:
                        dateView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorStringGray1));
                        break;
                }
            } catch (ParseException e) {
                Logger.logErrorDetail(TAG, "setMultipleCurrentData", e);
            }
        }

        Logger.logDetail(TAG, "setMultipleCurrentData", "END");
    }

    /**
     * The per-day counterpart of setMultipleCurrentData: it shows the normal block, hides the
     * multiple one, and fills title, value and unit for pressure and for pulse. The date is
     * coloured by the same rules.
     */
    protected void setNormalCurrentData(int res1, String prev_title, String prev_value, String prev_unit, String prev_title2, String prev_value2, String prev_unit2, String date)
    {
        Logger.logDetail(TAG, "setNormalCurrentData", "START");

        LinearLayout layoutData = (LinearLayout) getActivity().findViewById(R.id.graph_normal_blood);
        LinearLayout layoutDataSex = (LinearLayout) getActivity().findViewById(R.id.graph_multiple_blood);
        layoutData.setVisibility(View.VISIBLE);
        layoutDataSex.setVisibility(View.GONE);

        //get data view
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.graph_view_icon);
        TextView text1 = (TextView) getActivity().findViewById(R.id.graph_view_current_blood_title);
        TextView text2 = (TextView) getActivity().findViewById(R.id.graph_view_current_value);
        TextView text3 = (TextView) getActivity().findViewById(R.id.graph_view_parameter);
        TextView text21 = (TextView) getActivity().findViewById(R.id.graph_view_current_blood_pulse_title);
        TextView text22 = (TextView) getActivity().findViewById(R.id.graph_view_current_blood_pulse_value);
        TextView text23 = (TextView) getActivity().findViewById(R.id.graph_view_blood_pulse_parameter);

        TextView dateView = (TextView) getActivity().findViewById(R.id.graph_view_date);
        //set data
        imageView.setImageResource(res1);
        text1.setText(prev_title);
        text2.setText(prev_value);
        text3.setText(prev_unit);
        dateView.setText(date);
        text21.setText(prev_title2);
        text22.setText(prev_value2);
        text23.setText(prev_unit2);

        imageView.setVisibility(View.VISIBLE);
        text2.setVisibility(View.VISIBLE);
        text3.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.VISIBLE);

        if (date.equals("----/--/--")) {
            dateView.setTextColor(
                    ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorStringGray1));
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
                int dayOfWeek = DateTimeUtil.getDayOfWeek(sdf.parse(date));
                switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        dateView.setTextColor(Color.RED);
                        break;
                    case Calendar.SATURDAY:
                        dateView.setTextColor(Color.BLUE);
                        break;
                    default:
                        dateView.setTextColor(
                                ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorStringGray1));
                        break;
                }
            } catch (ParseException e) {
                Logger.logErrorDetail(TAG, "setNormalCurrentData", e);
            }
        }

        Logger.logDetail(TAG, "setNormalCurrentData", "END");
    }

    //---------------------------------------
    //Override method
    //---------------------------------------
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");
        Logger.logDetail(TAG, "onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Request code 100 is the edit screen started from the menu. Returning from it drops the
        // cached map and the current reading and resets the memo fields, so the next
        // updateDateLabel searches again instead of returning early.
        if (requestCode == 100) {
            Logger.logDetail(TAG, "onActivityResult", "キャッシュクリア");
            bloodByDate = Maps.newHashMap();
            clearGraph();
            lastOffset = 0;
            lastRange = null;
            previousMode = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    /**
     * Switches mode from the radio group; any id other than blood_multiple selects the normal
     * mode. Each branch shows its legends, resets offsetDays and sets rangeDays to 30 or 15. The
     * chart and header are then rebuilt from the in-memory map without a new load, and
     * updateDateLabel searches again whenever the mode has changed.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearGraph drops currentBlood before the chart and label are rebuilt for the new mode.
        LinearLayout legend  = (LinearLayout) getActivity().findViewById(R.id.blood_legend);
        LinearLayout legend2 = (LinearLayout) getActivity().findViewById(R.id.blood_morning_legend);
        LinearLayout legend3 = (LinearLayout) getActivity().findViewById(R.id.blood_evening_legend);

        switch(checkedId) {
            case R.id.blood_day:
            default:
                displayMode = DisplayMode.BLOOD_NORMAL;
                AnalyticsEvents.sendTapEvent(getActivity().getApplication(),
                        "血圧グラフ画面の表示切り替え_日タップ");
                legend.setVisibility(View.VISIBLE);
                legend2.setVisibility(View.GONE);
                legend3.setVisibility(View.GONE);
                offsetDays = 0;
                rangeDays = 30;
                clearGraph();
                break;

            case R.id.blood_multiple:
                displayMode = DisplayMode.BLOOD_MULTIPLE;
                AnalyticsEvents.sendTapEvent(getActivity().getApplication(),
                        "血圧グラフ画面の表示切り替え_朝晩タップ");
                legend.setVisibility(View.GONE);
                legend2.setVisibility(View.VISIBLE);
                legend3.setVisibility(View.VISIBLE);
                offsetDays = 0;
                rangeDays = 15;
                clearGraph();
                break;
        }
        updateChart();
        updateDateLabel(currentDayIndex);
    }

    /**
     * Id 102 comes from the cache-missing and file-read dialogs. Confirming it resets the memo
     * fields and starts a network load for the current range, while other ids, such as 103, do
     * nothing.
     */
    @Override
    public void onClickPositiveButton(int id) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id : " + id);
        switch (id) {
            case 102:
                lastOffset = 0;
                lastRange = null;
                loadVitalData(getFirstDay(), getLastDay());
                break;

            default:
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * Enables the options menu so onCreateOptionsMenu adds the edit item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setDateView(false);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * Adds the edit item with id 0, always shown in the action bar with no icon;
     * onOptionsItemSelected matches on that id.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
        MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, R.string.btn_label_edit);
        if (null!= item) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(0);
            item.setVisible(true);
        }
        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
    }

    /**
     * Inflates the layout, sets both axis titles and registers this fragment as the listener of
     * the mode radio group.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");
        View rootView = inflater.inflate(R.layout.activity_blood_view, container, false);

        axisTitle = getString(R.string.blood_unit);
        setDateView(false);
        // updateChart makes this pulse-axis title visible, so it must be bound before the first
        // chart rebuild.
        pulseUnitView = (TextView) rootView.findViewById(R.id.axis2_title_text);
        pulseUnitView.setText(getString(R.string.pulse_unit));

        RadioGroup datarg = (RadioGroup) rootView.findViewById(R.id.blood_radiobutton);
        datarg.setOnCheckedChangeListener(this);

        Logger.logDetail(TAG, "onCreateView", "END");
        return rootView;
    }

    /**
     * Rapid repeat taps are consumed by returning true whenever AppUtils.isClickAllowed refuses.
     * Item 0 opens the blood data list with request code 100, passing the header date under the
     * selected date key when a reading is shown.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Logger.logDetail(BloodGraphFragment.TAG, "onOptionsItemSelected", "START");
        if (!AppUtils.isClickAllowed()) {
            Logger.logInfo(BloodGraphFragment.TAG, "連打検知");
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                getFragmentManager().popBackStack();
                Logger.logDetail(BloodGraphFragment.TAG, "onOptionsItemSelected", "END");
                return true;

            case 0:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                        "血圧グラフ画面の入力タップ");
                Intent intent = new Intent(activity, BloodDataListActivity.class);
                if (null != currentBlood) {
                    intent.putExtra("selected date", convertHeaderDate(currentBlood.dates[0]));
                }
                startActivityForResult(intent, 100);
                Logger.logDetail(BloodGraphFragment.TAG, "onOptionsItemSelected", "END");
                return true;

            default:
                Logger.logDetail(BloodGraphFragment.TAG, "onOptionsItemSelected", "END");
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the screen view event and creates the chart through getChart if no chart view exists
     * yet.
     */
    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(activity.getApplication(), "血圧グラフ");
        if (null == chartView) {
            getChart();
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * Runs on every start, so coming back from another screen also re-checks the cache and then
     * either reloads from the network or re-reads the file.
     */
    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();

        AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity,
                R.string.title_activity_blood_view, true);

        // loadRequested records whether this start began a network load. onVitalDataLoaded uses
        // it to decide whether to delete the cache file.
        loadRequested = false;
        if (isBloodCacheStale()) {
            loadVitalData(getFirstDay(), getLastDay());
            loadRequested = true;
        } else {
            // A null notification reaches onVitalDataLoaded with no VitalBlood, which leads to
            // reading the cache file.
            vitalDataListener.onNotify(null);
        }
        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * Cancels every request still tracked and empties the set.
     */
    @Override
    public void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        for (BloodPressureSync request : activeRequests) {
            request.cancelAll();
        }
        activeRequests.clear();

        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * Finds the reading the header shows for day index idx. Starting at the month of that day, it
     * steps back one month at a time down to the month of the range's first day. It takes the
     * newest matching in-range entry of the first month list that has one. ISO date strings are
     * compared as text, which orders them by time only when both sides use the same fixed-width
     * layout.
     */
    @Override
    protected void updateDateLabel(final int idx) {
        Logger.logDetail(BloodGraphFragment.TAG, "changeDate", "START");
        super.updateDateLabel(idx);

        // Returns early when idx, period and mode all match the last search; the base class update
        // above has still run.
        if (idx == lastOffset &&
                lastRange == displayPeriod && previousMode == displayMode ) {
            Logger.logDetail(BloodGraphFragment.TAG, "changeDate", "END");
            return;
        }
        lastOffset = idx;
        lastRange = displayPeriod;
        previousMode = displayMode;

        Date date = DateTimeUtil.getStartOfJstDay(idx);
        final String rangeEndStr = DateTimeUtil.formatIsoDateTime(date);
        Date loadStart = getFirstDay();
        final String rangeStartStr = DateTimeUtil.formatIsoDateTime(loadStart);
        Date lastDate = DateTimeUtil.startOfMonth(loadStart);

        VitalBlood lastMonthBlood;
        Date dateListKey = DateTimeUtil.startOfMonth(date);

        switch(displayMode) {
            case BLOOD_NORMAL:
            default:
                lastMonthBlood = null;
                while (!dateListKey.before(lastDate)) {
                    List<VitalBlood> bloods = bloodByDate.get(dateListKey);
                    if (null != bloods && bloods.size() > 0) {
                        // Lists.reverse views the month's list from its end, so the last matching
                        // entry in list order is found first. find returns the null default when
                        // nothing matches, which lets the loop step back a month.
                        lastMonthBlood = Iterables.find(Lists.reverse(bloods),
                                new Predicate<VitalBlood>() {
                                    @Override
                                    public boolean apply(VitalBlood bloodData) {
                                        // A reading matches when it is in range and has a positive
                                        // systolic or a positive pulse; a reading with only a
                                        // diastolic value does not count.
                                        return (rangeStartStr.compareTo(bloodData.dates[0]) <= 0 &&
                                                rangeEndStr.compareTo(bloodData.dates[0]) >= 0 &&
                                                (bloodData.systolic[0] > 0)) ||
                                                (rangeStartStr.compareTo(bloodData.dates[0]) <= 0 &&
                                                        rangeEndStr.compareTo(bloodData.dates[0]) >= 0 &&
                                                        bloodData.pulse[0] > 0);
                                    }
                                }, null);
                    }
                    if (null != lastMonthBlood) {
                        break;
                    }
                    dateListKey = DateTimeUtil.addMonths(dateListKey, -1);
                }
                break;

            case BLOOD_MULTIPLE:
                lastMonthBlood = null;
                while (!dateListKey.before(lastDate)) {
                    List<VitalBlood> bloods = bloodByDate.get(dateListKey);
                    if (null != bloods && bloods.size() > 0) {
                        lastMonthBlood = Iterables.find(Lists.reverse(bloods),
                                new Predicate<VitalBlood>() {
                                    @Override
                                    public boolean apply(VitalBlood bloodData) {
                                        // In range with a morning or evening reading, or with a morning or evening pulse
                                        return !((rangeStartStr.compareTo(bloodData.dates[0]) > 0 ||
                                                rangeEndStr.compareTo(bloodData.dates[0]) < 0 ||
                                                !(bloodData.morningSystolic[0] > 0 &&
                                                        bloodData.morningDiastolic[0] > 0)) &&
                                                (rangeStartStr.compareTo(bloodData.dates[0]) > 0 ||
                                                        rangeEndStr.compareTo(bloodData.dates[0]) < 0 ||
                                                        !(bloodData.eveningSystolic[0] > 0 &&
                                                                bloodData.eveningDiastolic[0] > 0))) ||
                                                ((rangeStartStr.compareTo(bloodData.dates[0]) <= 0 &&
                                                        rangeEndStr.compareTo(bloodData.dates[0]) >= 0) &&
                                                        (bloodData.morningPulse != null &&
                                                                bloodData.morningPulse[0] > 0)) ||
                                                ((rangeStartStr.compareTo(bloodData.dates[0]) <= 0 &&
                                                        rangeEndStr.compareTo(bloodData.dates[0]) >= 0) &&
                                                        (bloodData.eveningPulse != null &&
                                                                bloodData.eveningPulse[0] > 0));
                                    }
                                }, null);
                    }
                    if (null != lastMonthBlood) {
                        break;
                    }
                    dateListKey = DateTimeUtil.addMonths(dateListKey, -1);
                }
                break;
        }

        // With no match in any month, the header shows placeholders.
        if (lastMonthBlood == null) {
            currentBlood = null;
        } else {
            currentBlood = lastMonthBlood;
        }
        updateCurrentData();
        Logger.logDetail(BloodGraphFragment.TAG, "changeDate", "END");
    }

    /**
     * Only forgets the current reading; the map and the chart stay as they are until updateChart
     * or updateDateLabel runs.
     */
    @Override
    protected void clearGraph() {
        Logger.logDetail(TAG, "clearCurrentData", "START");
        currentBlood = null;
        Logger.logDetail(BloodGraphFragment.TAG, "clearCurrentData", "END");
    }

    @Override
    protected void openInputScreen() {
    }

    //---------------------------------------
    //Inner class/interface method
    //---------------------------------------
    private class GetFileTask implements Runnable {
        /**
         * Runs on the worker thread. If the cache file exists, loadBloodFromFile replaces
         * bloodByDate; otherwise the map keeps what it holds. getFileThread is then cleared, so
         * the next caller creates a new thread.
         */
        protected Void doInBackground(Void... v) {
            Logger.logDetail(TAG, "GetFileRunnable#doInBackground", "START");

            String fileName = Environment.getDataDirectory() + "/data/" +
                    activity.getApplicationContext().getPackageName() + "/files/" + "BloodGraph.dat";
            File tmpFile = new File(fileName);
            if (tmpFile.exists() == true) {
                loadBloodFromFile();
            }

            if(getFileThread != null) {
                getFileThread = null;
            }

            Logger.logDetail(TAG, "GetFileRunnable#doInBackground", "END");
            return null;
        }

        /**
         * Runs on the UI thread through runOnUiThread in run(). The indicator redraw and progress
         * dismissal are posted with a 100 ms delay through the base class handler. initialized is
         * set before onVitalDataLoaded rebuilds the chart and header.
         */
        protected void onPostExecute() {
            Logger.logDetail(TAG, "GetFileRunnable#onPostExecute", "START");

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redrawIndicator();
                    dismissProgressDialog();
                }
            }, 100L);

            initialized = true;

            onVitalDataLoaded();

            Logger.logDetail(TAG, "GetFileRunnable#onPostExecute", "END");
        }

        /**
         * The file work runs first on this worker thread; the result step is then posted to the UI
         * thread, because Android views may only be touched there.
         */
        @Override
        public void run() {
            doInBackground();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute();
                }
            });
        }
    }

    /**
     * Writes the given JSON to BloodGraph.dat on its own thread, replacing any existing file, and
     * stamps today as the cache date. It then starts GetFileTask, so the chart is built from what
     * was just written. onPostExecute runs on the same worker thread, straight after
     * doInBackground, not on the UI thread.
     */
    private class PutFileTask implements Runnable {

        private String jsonData = null;

        PutFileTask(String jsonData) {
            this.jsonData = jsonData;
        }

        protected Void doInBackground(String... data) {
            Logger.logDetail(TAG, "PutFileRunnable#doInBackground", "START");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String today = sdf.format(DateTimeUtil.now());
            // A failed delete is only logged, and the write still goes ahead.
            if(!FileUtil.deleteFile(
                    activity.getApplicationContext(), "BloodGraph.dat")) {
                Logger.logDetail(TAG, "PutFileRunnable#doInBackground", "DELETE_FILE_ERROR");
            }
            FileUtil.writeFile(activity.getApplicationContext(), jsonData, "BloodGraph.dat");
            // This date has no trailing space. The update flag is not cleared here;
            // loadBloodFromFile, run next by GetFileTask, clears it when no vital error was
            // reported.
            SharedPreferencesUtil.setKeyBloodCacheDate(activity.getApplicationContext(), today);

            if(putFileThread != null) {
                putFileThread = null;
            }

            Logger.logDetail(TAG, "PutFileRunnable#doInBackground", "END");
            return null;
        }

        /**
         * Starts the read that turns the freshly written file into the map and then the chart,
         * reusing the read thread only while it is unstarted.
         */
        protected void onPostExecute(Void result) {
            Logger.logDetail(TAG, "PutFileRunnable#onPostExecute", "START");
            if(getFileThread == null || getFileThread.getState() != Thread.State.NEW) {
                getFileThread = new Thread(new GetFileTask());
            }
            getFileThread.start();
            Logger.logDetail(TAG, "PutFileRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            onPostExecute(doInBackground());
        }
    }

    /**
     * Forwards a BloodPressureSync result to the base class's vitalDataListener, which leads to
     * onVitalDataLoaded(T). It then drops its own request from activeRequests, so onStop no longer
     * cancels a request that has already answered.
     */
    private class VitalDataCallback implements GenericListener {
        private BloodPressureSync requester;
        VitalDataCallback(BloodPressureSync request) {
            this.requester = request;
        }

        @Override
        public <T> void onNotify(T data) {
            vitalDataListener.onNotify(data);
            activeRequests.remove(requester);
        }
    }
}
