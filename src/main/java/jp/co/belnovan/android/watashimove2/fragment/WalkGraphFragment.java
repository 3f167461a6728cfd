/*
 * Shows daily step counts as a column chart built from the activity data of the chosen linked
 * device. requestData picks a DataTask for the current device type and loads a date range.
 * onVitalDataLoaded sums the returned VitalActivity samples per day into stepsByDay, which both
 * updateChart and updateDateLabel read. Choosing a device in the dialog clears that map, saves the
 * choice under the ACTIVITY category and requests again. Tasks started by loadVitalData are
 * tracked in pendingRequests until their success callback runs or onStop cancels them.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentavan.charts.Axis;
import com.rentavan.charts.ColumnSeries;
import com.rentavan.charts.ColumnSeriesStyle;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.Series;
import com.rentavan.charts.SeriesStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.api.task.VitalActivityDayTask;
import jp.co.belnovan.android.watashimove2.api.task.ActivityVitalTask;
import jp.co.belnovan.android.watashimove2.api.task.DataTask;
import jp.co.belnovan.android.watashimove2.api.task.StepDataTask;
import jp.co.belnovan.android.watashimove2.api.task.TerminalStepTask;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * 歩数グラフ画面.
 * 活動量の連携機器(移動距離・消費カロリーと同じ選択)から活動データを取得し、日ごとの歩数を棒グラフで表示する.
 */
public class WalkGraphFragment extends BaseChartFragment implements ChoiceDialogFragment.ItemChooseListener {
    private static final String TAG = WalkGraphFragment.class.getSimpleName();

    /** 連携機器選択ダイアログのリクエストコード */
    private static final int REQUEST_DEVICE_CHOICE = 101;

    /** 目盛の初期上限(歩) */
    private static final float DEFAULT_MAX_STEPS = 10000f;

    /**
     * A concurrent set lets a task's success callback remove it even while onStop is iterating the
     * set to cancel tasks, without a ConcurrentModificationException.
     */
    private final Set<DataTask> pendingRequests = Sets.newConcurrentHashSet();

    /** 選択機器の日ごとの歩数. キーはその日の0時. */
    private final TreeMap<Date, Float> stepsByDay = Maps.newTreeMap();

    /**
     * This default holds only until onCreate replaces it with the stored device type.
     */
    private DeviceType deviceType = DeviceType.MOVEBAND;

    private Button graphSettingButton;

    /**
     * 選択機器に応じたデータ取得タスクを生成する. 割り当ては移動距離・消費カロリーグラフと同じ.
     */
    private DataTask createDeviceRequest() {
        // Each call builds a new task. GADGET and any type not listed fall through to
        // VitalActivityDayTask.
        Context context = activity.getApplicationContext();
        switch (deviceType) {
            case MOVEBAND3:
            case MOVEBAND:
                return new StepDataTask(context);
            case VALIDIC:
            case GOOGLEFIT:
                return new TerminalStepTask(context);
            case OHQ:
                return new ActivityVitalTask(context);
            case GADGET:
            default:
                return new VitalActivityDayTask(context);
        }
    }

    /**
     * 選択機器に応じてデータ要求を開始する. VALIDIC と Google Fit は開始日を指定しない.
     */
    private void requestData() {
        // A null start asks these two sources for no lower bound. The end day is extended to the
        // end of that day inside loadVitalData.
        if (deviceType == DeviceType.VALIDIC || deviceType == DeviceType.GOOGLEFIT) {
            loadVitalData(null, getLastDay());
        } else {
            loadVitalData(getFirstDay(), getLastDay());
        }
    }

    /**
     * MoveBand と MoveBand3 は、その機種で計測したデータだけを使う.
     */
    private boolean isSelectedModel(String modelActivity) {
        // modelActivity may be null when the loaded data has no model array. Every device type
        // other than the two MoveBand types accepts all samples.
        Context context = activity.getApplicationContext();
        if (deviceType == DeviceType.MOVEBAND) {
            return DeviceUtil.isMoveband(context, modelActivity);
        } else if (deviceType == DeviceType.MOVEBAND3) {
            return DeviceUtil.isMoveband3(context, modelActivity);
        }
        return true;
    }

    @Override
    <T> void onVitalDataLoaded(T data) {
        Logger.logDetail(TAG, "onVitalDataLoaded", "START");
        if (data instanceof VitalActivity) {
            VitalActivity vital = (VitalActivity) data;
            // steps and modelActivity are read at the same index as dates, so they must be at
            // least as long as dates.
            if (vital.dates != null && vital.steps != null) {
                // A reload replaces the days it covers; samples of the same day are summed.
                Map<Date, Float> loaded = Maps.newHashMap();
                for (int i = 0; i < vital.dates.length; i++) {
                    if (vital.dates[i] == null) {
                        continue;
                    }
                    String model = vital.modelActivity != null ? vital.modelActivity[i] : null;
                    if (!isSelectedModel(model)) {
                        continue;
                    }
                    Date measured = DateTimeUtil.parseIsoDateTime(vital.dates[i]);
                    if (measured == null) {
                        continue;
                    }
                    Date day = DateTimeUtil.truncateToDay(measured);
                    Float sum = loaded.get(day);
                    // Samples on the same day add up: 3000 steps at 10:00 and 2500 at 18:00 give
                    // 5500 for that day's midnight key.
                    loaded.put(day, (sum == null ? 0f : sum) + vital.steps[i]);
                }
                // putAll replaces only the days present in this load. Days outside it keep their
                // earlier totals until clearGraph runs.
                stepsByDay.putAll(loaded);
            }
        }
        // The chart and label are refreshed and rangeUpdating is reset even when the data is not a
        // VitalActivity.
        updateChart();
        updateDateLabel(currentDayIndex);
        rangeUpdating = false;
        Logger.logDetail(TAG, "onVitalDataLoaded", "END");
    }

    /**
     * 読込範囲の歩数を棒グラフに描画する.
     */
    private void updateChart() {
        ShinobiChart chart = getChart();
        if (chart == null) {
            return;
        }
        Date start = getFirstDay();
        Date end = getLastDay();

        SimpleDataAdapter<Date, Float> adapter = new SimpleDataAdapter<Date, Float>();
        float max = 0f;
        // The start is truncated to midnight so its own day is included. Days with zero or fewer
        // steps draw no column and do not raise max.
        for (Map.Entry<Date, Float> entry : stepsByDay.subMap(DateTimeUtil.truncateToDay(start), true, end, true).entrySet()) {
            if (entry.getValue() > 0) {
                max = Math.max(max, entry.getValue());
                adapter.add(new DataPoint<Date, Float>(entry.getKey(), entry.getValue()));
            }
        }

        ColumnSeries series = new ColumnSeries();
        series.setDataAdapter(adapter);
        ColumnSeriesStyle style = (ColumnSeriesStyle) series.getStyle();
        int color = ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphWalkNormal);
        style.setLineColor(color);
        style.setAreaColor(color);
        style.setFillStyle(SeriesStyle.FillStyle.FLAT);

        Axis xAxis = getXAxis();
        NumberAxis yAxis = (NumberAxis) getYAxis();
        yAxis.setLabelFormat(new DecimalFormat("#,###;-#,###"));
        yAxis.setRangePaddingLow(0);
        // Up to the default top the scale stays 0..10,000 steps; above it, 25% headroom.
        yAxis.setRangePaddingHigh(max > DEFAULT_MAX_STEPS ? 0.25d * max : 0);

        // The selected day index is saved before the series are replaced and redrawn, and restored
        // afterwards so the selection stays the same.
        int selectedDayIndex = currentDayIndex;
        // Iterating a copy lets removeSeries change the chart's own list without disturbing the
        // loop.
        for (Series<?> item : Lists.newArrayList(chart.getSeries())) {
            chart.removeSeries(item);
        }
        chart.addSeries(series);
        attachDummySeries(max > DEFAULT_MAX_STEPS ? max : DEFAULT_MAX_STEPS);
        chart.redrawChart();
        currentDayIndex = selectedDayIndex;

        // Two weeks up to midday of the selected day are shown.
        Date defaultEnd = DateTimeUtil.addHours(getCurrentDate(), 12);
        // The default window runs from 14 days before that midday up to the midday of the selected
        // day.
        Date defaultStart = DateTimeUtil.addDaysFromMidnight(defaultEnd, -14);
        xAxis.setDefaultRange(new DateRange(defaultStart, defaultEnd));
        xAxis.requestCurrentDisplayedRange(defaultStart, defaultEnd, false, true);
    }

    /**
     * 選択日以前で最新の歩数を表示する.
     */
    @Override
    protected void updateDateLabel(int dayIndex) {
        super.updateDateLabel(dayIndex);
        Date day = DateTimeUtil.getStartOfJstDay(dayIndex);
        Map.Entry<Date, Float> latest = null;
        // headMap is inclusive, so the selected day counts. The descending walk finds the most
        // recent earlier day with a positive total.
        for (Map.Entry<Date, Float> entry : stepsByDay.headMap(day, true).descendingMap().entrySet()) {
            if (entry.getValue() > 0) {
                latest = entry;
                break;
            }
        }
        // getString needs an attached fragment, so the method stops here if the fragment has been
        // detached by the time this runs.
        if (!isAdded()) {
            return;
        }
        if (latest == null) {
            setCurrentData(R.drawable.walk04, getString(R.string.hint_value), getString(R.string.label_step),
                    getString(R.string.hint_date));
        } else {
            // "%1$,d" groups digits with commas, so 12345 shows as "12,345".
            setCurrentData(R.drawable.walk04,
                    String.format(Locale.JAPAN, "%1$,d", latest.getValue().intValue()),
                    getString(R.string.label_step),
                    convertHeaderDate(DateTimeUtil.formatIsoDateTime(latest.getKey())));
        }
    }

    @Override
    protected void loadVitalData(Date from, Date to) {
        Logger.logDetail(TAG, "loadVitalData", "START");
        final DataTask task = createDeviceRequest();
        // The task is added before fetch, so a callback that runs at once still finds it to
        // remove. Only the success path removes it; a failed task stays in the set until onStop.
        pendingRequests.add(task);
        // DateTimeUtil.endOfDay extends the end date so that samples from the last day are still
        // requested.
        task.fetch(from, DateTimeUtil.endOfDay(to), new GenericListener() {
            @Override
            public <T> void onNotify(T vitalActivity) {
                pendingRequests.remove(task);
                vitalDataListener.onNotify(vitalActivity);
            }
        }, new VitalDataErrorListener());
        Logger.logDetail(TAG, "loadVitalData", "END");
    }

    @Override
    protected void clearGraph() {
        stepsByDay.clear();
    }

    @Override
    protected void openInputScreen() {
    }

    @Override
    public void onChooseItem(int id, int which, String label) {
        Logger.logDetail(TAG, "onChooseItem", "START");
        // Clearing first keeps totals from the previous device out of the chart drawn for the new
        // one.
        clearGraph();
        graphSettingButton.setText(label);
        deviceType = DeviceType.fromLabel(label, activity.getApplicationContext());
        SharedPreferencesUtil.writeDeviceType(activity.getApplicationContext(), deviceType, RecordCategory.ACTIVITY);
        SharedPreferencesUtil.setNeedUpdateTopVital(activity.getApplicationContext(), true);
        // The walk cache flag is raised only when a MoveBand type is chosen.
        if (deviceType == DeviceType.MOVEBAND || deviceType == DeviceType.MOVEBAND3) {
            ((WmApplication) activity.getApplication()).setWalkCacheUpdated(true);
        }
        showProgressDialog();
        requestData();
        Logger.logDetail(TAG, "onChooseItem", "END");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.graph_setting_btn) {
            super.onClick(v);
            return;
        }
        if (!isClickAllowed()) {
            return;
        }
        AnalyticsEvents.sendTapEvent(activity.getApplication(), "歩数グラフ画面の連携機器選択タップ");
        // The button label decides which dialog item starts selected; onStart leaves it blank for
        // Google Fit and VALIDIC.
        String label = graphSettingButton.getText().toString();
        // With no device name shown, MoveBand3 is preselected.
        int defaultItem = label.isEmpty()
                ? chooseDeviceId(DeviceType.MOVEBAND3, RecordCategory.ACTIVITY)
                : chooseDeviceId(DeviceType.fromLabel(label, activity.getApplicationContext()), RecordCategory.ACTIVITY);
        ChoiceDialogFragment.newInstanceWithTarget(this,
                getString(R.string.activity_setting_title),
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                DeviceType.getSleepLabels(activity.getApplicationContext(), RecordCategory.ACTIVITY),
                defaultItem,
                REQUEST_DEVICE_CHOICE).show(getFragmentManager(), "dialog_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offsetDays = 16;
        rangeDays = 13;
        setHasOptionsMenu(true);
        // Reads the same ACTIVITY-category setting that onChooseItem writes, so the choice
        // persists between visits.
        deviceType = SharedPreferencesUtil.readDeviceType(activity.getApplicationContext(), RecordCategory.ACTIVITY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.step_view, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_step_view, container, false);
        graphSettingButton = (Button) view.findViewById(R.id.graph_setting_btn);
        graphSettingButton.setVisibility(View.VISIBLE);
        graphSettingButton.setOnClickListener(this);
        setDateView(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(activity.getApplication(), "歩数グラフ");
        if (chartView == null) {
            getChart();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        axisTitle = getString(R.string.label_step);
        AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity, R.string.title_activity_step_view, true);
        // Data is requested on every start, since onStop cancels whatever was still pending.
        requestData();
        String deviceTypeName = deviceType.getGraphLabel(activity.getApplicationContext());
        // Google Fit and VALIDIC are shown with a blank button label, as on the other activity graphs.
        if (deviceTypeName.equals(getString(R.string.activity_graph_setting_googlefit))
                || deviceTypeName.equals(getString(R.string.activity_graph_setting_validic))) {
            deviceTypeName = "";
        }
        graphSettingButton.setText(deviceTypeName);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each pending task is cancelled and the set is then emptied, so the next start begins
        // with no tracked tasks.
        for (DataTask task : pendingRequests) {
            task.cancel();
        }
        pendingRequests.clear();
    }
}
