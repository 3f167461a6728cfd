/*
 * Shows a column chart of daily distance or daily total calories for one chosen device type, with
 * a header for the selected day. onStart calls requestData, and loadVitalData starts a
 * device-specific task whose response reaches onVitalDataLoaded(T), which sums records per day and
 * caches them per month and device in activitiesByMonth. Each response then rebuilds the chart
 * from that cache, sizing the Y axis with an invisible series, and updateDateLabel picks the
 * latest day with a positive value for the header. The device chooser dialog (request code 101)
 * changes deviceType, saves it and refetches; onStop cancels pending tasks.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentavan.charts.Axis;
import com.rentavan.charts.ColumnSeries;
import com.rentavan.charts.ColumnSeriesStyle;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.Series;
import com.rentavan.charts.SeriesStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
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
import jp.co.belnovan.android.watashimove2.util.FloatFormatUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * 機器選択を行うグラフ表示Fragment
 * 移動距離画面, 消費カロリー画面で使用
 */
public class VitalGraphFragment extends BaseChartFragment implements RadioGroup.OnCheckedChangeListener,
        ChoiceDialogFragment.ItemChooseListener {
    private static final String TAG = VitalGraphFragment.class.getSimpleName();

    /**
     * 移動距離グラフ, 消費カロリーグラフの切り替えタイプ
     */
    enum GraphType {
        MOVE_DISTANCES, // 移動距離
        TOTAL_CALORIES, // 消費カロリー
    }

    /**
     * Tasks started by loadVitalData that have not yet answered; a task leaves the set when its
     * response arrives or when cancelRequests empties it. A concurrent set lets a callback remove
     * its task while an iteration over the set is in progress.
     */
    Set<DataTask> pendingRequests = Sets.newConcurrentHashSet();

    /**
     * 移動距離画面または消費カロリーの画面切り替え
     */
    private GraphType graphType = GraphType.MOVE_DISTANCES;

    /**
     * Header entries for the selected day. setCurrentActivity assigns the same VitalActivity, or
     * null, to both fields, and the update methods read only element 0 of its arrays.
     */
    private VitalActivity distanceActivity; // 移動距離グラフ
    private VitalActivity calorieActivity; // 消費カロリーグラフ

    private Button graphSettingButton;

    /**
     * Daily totals cached per calendar month. The key is the month start plus the device code, and
     * the value is a list of one-day VitalActivity objects in ascending date order. A later
     * response for the same month and device replaces the whole list.
     */
    private Map<ChartKey, List<VitalActivity>> activitiesByMonth = Maps.newHashMap();

    /**
     * Starts as MOVEBAND, but onCreate replaces it with the stored choice and onChooseItem with
     * the user's pick. It decides the request task, the cache key and the model filter.
     */
    DeviceType deviceType = DeviceType.MOVEBAND;

    /**
     * データ取得処理をすべてキャンセルし、リストを破棄します
     */
    private void cancelRequests() {
        Logger.logDetail(TAG, "cancelRequest", "START");
        // Each pending task is cancelled before the set is emptied, so nothing started before
        // onStop stays tracked.
        for (DataTask task : pendingRequests) {
            task.cancel();
        }
        pendingRequests.clear();
        Logger.logDetail(TAG, "cancelRequest", "END");
    }

    /**
     * 移動距離グラフ, 消費カロリーグラフの上限目盛の調整値取得処理<br>
     * 現在選択されているグラフの値から、調整値を取得します
     *
     * @param chartType 移動距離グラフ, 消費カロリーグラフの切り替え
     * @return 上限目盛の調整値
     */
    private float getGraphAdjustedValue(GraphType chartType) {
        Logger.logDetail(TAG, "getGraphAdjustedValue", "START");
        float adjust = 0.0f;

        // The result is added to the midpoint of the default range to give the dummy ceiling for
        // an empty or small chart: distance 2.5 + 0.2 = 2.7 km, calories 1000 + 30 = 1030 kcal.
        switch (chartType) {
            case MOVE_DISTANCES:
                adjust = 0.2f;
                break;
            case TOTAL_CALORIES:
                adjust = 30.0f;
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "getGraphAdjustedValue", "END");
        return adjust;
    }

    /**
     * 現在選択デバイスを取得し、データ取得RequestInstanceを生成します
     *
     * @return データ取得のRequestInstance
     */
    private DataTask createDeviceRequest() {
        // Devices not listed fall back to VitalActivityDayTask, the same as GADGET.
        Logger.logDetail(TAG, "getSelectDeviceState", "START");
        // MOVEBAND and MOVEBAND3 use StepDataTask, VALIDIC and GOOGLEFIT use TerminalStepTask, and
        // OHQ uses ActivityVitalTask. Each call returns a new task, so every request is tracked on
        // its own.
        Context context = activity.getApplicationContext();

        switch (deviceType) {
            case MOVEBAND3:
            case MOVEBAND:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new StepDataTask(context);
            case VALIDIC:
            case GOOGLEFIT:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new TerminalStepTask(context);
            case GADGET:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new VitalActivityDayTask(context);
            case OHQ:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new ActivityVitalTask(context);
            default:
                Logger.logDetail(TAG, "getSelectDeviceState", "END");
                return new VitalActivityDayTask(context);
        }
    }

    /**
     * 移動距離グラフ, 消費カロリーグラフのY軸最小値を取得します
     *
     * @param chartType 移動距離グラフ, 消費カロリーグラフの切り替え
     * @return Y軸最小値
     */
    private double getYAxisMinValue(GraphType chartType) {
        Logger.logDetail(TAG, "getYAxisDefalutMinValue", "START");
        // Both graph types start the Y axis at zero, so the default-range midpoint is just half of
        // getYAxisMaxValue.
        switch (chartType) {
            case MOVE_DISTANCES:
            case TOTAL_CALORIES:
                Logger.logDetail(TAG, "getYAxisDefalutMinValue", "END");
                return 0.0d;
            default:
                Logger.logDetail(TAG, "getYAxisDefalutMinValue", "END");
                return 0.0d;
        }
    }

    /**
     * 移動距離グラフ, 消費カロリーグラフのY軸初期最大値を取得します
     *
     * @param chartType 移動距離グラフ, 消費カロリーグラフの切り替え
     * @return Y軸初期最大値
     */
    private double getYAxisMaxValue(GraphType chartType) {
        Logger.logDetail(TAG, "getYAxisDefaultMaxValue", "START");
        double max = 0.0d;

        // The defaults of 5 km and 2000 kcal are also the limits in updateChart up to which the
        // default scale is kept. 2000 is the upper point of the calorie default line in
        // attachDummySeries; the distance default line writes 5 directly.
        switch (chartType) {
            case MOVE_DISTANCES:
                max = 5.0d;
                break;
            case TOTAL_CALORIES:
                max = 2000.0d;
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "getYAxisDefaultMaxValue", "END");
        return max;
    }

    /**
     * 移動距離グラフビュー, 消費カロリーグラフビューのデータを更新します
     *
     * @param chartType 移動距離グラフ, 消費カロリーグラフの切り替え
     */
    private void setCurrentData(GraphType chartType) {
        // Both updaters read the field set by setCurrentActivity, so that must run first, as it
        // does in updateDateLabel.
        switch (chartType) {
            case MOVE_DISTANCES:
                updateDistanceData();
                break;
            case TOTAL_CALORIES:
                updateCalorieData();
                break;
            default:
                break;
        }
    }

    /**
     * 移動距離グラフビューのデータを更新します
     */
    private void updateDistanceData() {
        Logger.logDetail(TAG, "setMovementDistanceCurrentData", "START");
        // isAdded guards getString, which needs the fragment attached to its activity. While the
        // fragment is detached, the header is left unchanged.
        if (isAdded()) {
            String value, unit, date;

            // 移動距離情報の存在判定
            if (this.distanceActivity == null) {
                // 移動距離情報無し
                value = getString(R.string.hint_value);
                unit = getString(R.string.label_km);
                date = getString(R.string.hint_date);
            } else {
                // 移動距離情報あり
                value = FloatFormatUtil.formatFloat(distanceActivity.distances[0], 2);
                unit = getString(R.string.label_km);
                // Element 0 is the only one read, because cached entries each hold a single
                // aggregated day.
                date = convertHeaderDate(this.distanceActivity.dates[0]);
            }
            // 移動距離データ更新
            setCurrentData(R.drawable.walk04, value, unit, date);
        }
        Logger.logDetail(TAG, "setMovementDistanceCurrentData", "END");
    }

    /**
     * 消費カロリーグラフビューのデータを更新します
     */
    private void updateCalorieData() {
        Logger.logDetail(TAG, "setTotalCalorieCurrentData", "START");
        if (isAdded()) {
            String value, unit, date;

            // 消費カロリー情報の存在判定
            if (this.calorieActivity == null) {
                // 消費カロリー情報無し
                value = getString(R.string.hint_value);
                unit = getString(R.string.label_kcal);
                date = getString(R.string.hint_date);
            } else {
                // 消費カロリー情報あり
                float[] floats = calorieActivity.totalCalories;
                // A negative total shows as a dash. Otherwise the value is formatted with no
                // decimals, parsed back to an int and printed with Japanese digit grouping, so
                // 12345 becomes "12,345".
                value = floats[0] < 0 ? "-"
                        : String.format(Locale.JAPAN, "%1$,d",
                        Integer.parseInt(FloatFormatUtil.formatFloat(floats[0], 0))
                        );
                unit = getString(R.string.label_kcal);
                date = convertHeaderDate(this.calorieActivity.dates[0]);
            }
            // 消費カロリーデータ更新
            setCurrentData(R.drawable.walk02, value, unit, date);
        }
        Logger.logDetail(TAG, "setTotalCalorieCurrentData", "END");
    }

    /**
     * 選択機器に応じてデータ要求を開始します
     */
    private void requestData() {
        Logger.logDetail(TAG, "startConnection", "START");
        // MOVEBAND, MOVEBAND3, GADGET and OHQ ask for the chart's first to last day; VALIDIC and
        // GOOGLEFIT pass a null start. A device type with no case here starts no request.
        switch (deviceType) {
            case MOVEBAND:
            case MOVEBAND3:
                loadVitalData(getFirstDay(), getLastDay());
                break;
            case GADGET:
            case OHQ:
                loadVitalData(getFirstDay(), getLastDay());
                break;
            case VALIDIC:
            case GOOGLEFIT:
                // 開始日を指定せずに取得する
                loadVitalData(null, getLastDay());
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "startConnection", "END");
    }

    /**
     * 移動距離グラフ, 消費カロリーグラフのグラフビューにデータを流し込み更新します
     */
    private void updateChart() {
        Logger.logDetail(TAG, "updateFragments", "START");
        // Cached months are walked from the month that contains the first day until the month
        // passes the last day. Only days inside that range become columns.
        Date start = getFirstDay();
        Date begin = DateTimeUtil.startOfMonth(start);
        Date end = getLastDay();

        SimpleDataAdapter dbvDataAdapter = new SimpleDataAdapter<Date, Float>();
        SimpleDataAdapter dbvBaseAdapter = new SimpleDataAdapter<Date, Float>();
        float value = 0f;
        float max = 0f;

        dbvBaseAdapter.add(new DataPoint(start, 0f));
        dbvBaseAdapter.add(new DataPoint(DateTimeUtil.addDaysFromMidnight(start, 1), 0f));

        for (Date month = begin; !month.after(end); month = DateTimeUtil.addMonths(month, 1)) {
            ChartKey key = ChartKey.of(DateTimeUtil.startOfMonth(month), (short) deviceType.getCode());
            // A month that was never loaded has no entry and is skipped, leaving those days
            // without columns.
            List<VitalActivity> monthVitals = activitiesByMonth.get(key);
            if (monthVitals == null) {
                continue;
            }

            Logger.logInfo(TAG, "[chart month] " + key.key);
            for (VitalActivity vital: monthVitals) {

                Date vitalDate = DateTimeUtil.parseIsoDateTime(vital.dates[0]);

                // An entry whose date fails to parse, or falls outside the visible range, is
                // dropped.
                if (vitalDate == null || vitalDate.before(start) || vitalDate.after(end)) {
                    continue;
                }

                // check deviceType
                if (deviceType == DeviceType.MOVEBAND && !DeviceUtil.isMoveband(activity.getApplicationContext(), vital.modelActivity[0])) {
                    continue;
                }
                // Together with the check above, this keeps for MOVEBAND and MOVEBAND3 only the
                // days whose model matches the chosen band. A cached day carries the model of the
                // last record summed into it. Other device types draw every cached day.
                if (deviceType == DeviceType.MOVEBAND3 && !DeviceUtil.isMoveband3(activity.getApplicationContext(), vital.modelActivity[0])) {
                    continue;
                }

                // set drawpoint value
                switch (graphType) {
                    case MOVE_DISTANCES:
                        value = vital.distances[0];
                        break;
                    case TOTAL_CALORIES:
                        value = vital.totalCalories[0];
                        break;
                    default:
                        break;
                }
                // value keeps its last assignment across iterations and later seeds yAxisDummyMax.
                // Zero and negative totals draw no column and leave max untouched, so max stays 0
                // when every day is empty, and that selects the default scale below.
                if (value > 0) {
                    max = max < value ? value : max;
                    DataPoint dataPoint = new DataPoint<Date, Float>(vitalDate, value);
                    dbvDataAdapter.add(dataPoint);
                    Logger.logInfo(TAG, "[chart] " + dataPoint.getX().toString() + " : " + dataPoint.getY());
                }
            }
        }


        // add data
        ColumnSeries dbvSeries = new ColumnSeries();
        dbvSeries.setDataAdapter(dbvDataAdapter);
        dbvSeries.setStackId(1);
        ColumnSeriesStyle style = (ColumnSeriesStyle) dbvSeries.getStyle();
        // Line and area both use the walk graph color with a flat fill; the base series below
        // shares stack id 1 but is drawn transparent and without a line.
        style.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphWalkNormal));
        style.setAreaColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphWalkNormal));
        style.setFillStyle(SeriesStyle.FillStyle.FLAT);

        // 透明なダミーの棒グラフ
        ColumnSeries dbvBaseSeries = new ColumnSeries();
        dbvBaseSeries.setDataAdapter(dbvBaseAdapter);
        dbvBaseSeries.setStackId(1);
        ColumnSeriesStyle style2 = (ColumnSeriesStyle) dbvBaseSeries.getStyle();
        style2.setLineShown(false);
        style2.setAreaColor(ContextCompat.getColor(activity.getApplicationContext(), android.R.color.transparent));
        style2.setFillStyle(SeriesStyle.FillStyle.FLAT);

            // The series are built before the chart is checked. If getChart returns null, nothing
            // is drawn and the date label at the end is not updated.
            ShinobiChart chart = getChart();
            if (chart == null) {
                return;
            }
            Axis xAxis = getXAxis();
            NumberAxis yAxis = (NumberAxis) getYAxis();

            // Distance labels keep one decimal, so 1234.5 shows as "1,234.5"; calorie labels are
            // grouped whole numbers, so 1500 shows as "1,500".
            String formatterText = graphType == GraphType.MOVE_DISTANCES ? "#,##0.0;-#,##0.0" : "#,###;-#,###";
            NumberFormat formatter = new DecimalFormat(formatterText);
            yAxis.setLabelFormat(formatter);

            Logger.logDetail(TAG, "updateFragment", "maxValue: " + max);

            // データが存在するか判定
            float yAxisDummyMax = value;
            boolean isDefault = false;
            // There are three cases: no positive value, a maximum within the default range, or a
            // larger maximum. The first two use zero padding and set isDefault, which makes
            // attachDummySeries draw the fixed default line. For example, a distance maximum of
            // 3.1 gives a dummy ceiling of 0 + (5 - 0) / 2 + 0.2 = 2.7.
            if (max <= 0.0f) {
                // データが無ければ
                double minVal = getYAxisMinValue(graphType);
                double maxVal = getYAxisMaxValue(graphType);
                // The double midpoint becomes a float through its string form, so 2.5 becomes 2.5f
                // before the adjustment is added.
                double invisibleDst = minVal + (maxVal - minVal) / 2.0d;

                yAxis.setRangePaddingLow(0);
                yAxis.setRangePaddingHigh(0);

                // adjust each graph
                yAxisDummyMax = Float.valueOf(String.valueOf(invisibleDst))
                        + getGraphAdjustedValue(graphType);

                isDefault = true;
            } else if ((graphType == GraphType.MOVE_DISTANCES && max <= 5.0f)
                    || (graphType == GraphType.TOTAL_CALORIES && max <= 2000.0f)) {
                // データがあり初期表示設定より値が小さい場合
                double minVal = getYAxisMinValue(graphType);
                double maxVal = getYAxisMaxValue(graphType);
                double invisibleDst = minVal + (maxVal - minVal) / 2.0d;

                yAxis.setRangePaddingLow(0);
                yAxis.setRangePaddingHigh(0);

                // adjust each graph
                yAxisDummyMax = Float.valueOf(String.valueOf(invisibleDst))
                        + getGraphAdjustedValue(graphType);
                isDefault = true;
            }
            else {
                // データ最大値の1.25倍
                yAxis.setRangePaddingHigh(1.25d * (double)max - max);
                // Above the default range, the upper padding set above is a quarter of the
                // maximum. A maximum of 8 km gives padding 2, so the axis tops out near 10 km.
                // yAxisDummyMax still holds the last value read in the loop, and attachDummySeries
                // draws it as a flat line.
                yAxis.setRangePaddingLow(0);
                isDefault = false;
            }

            // The index is captured before the series are replaced and the chart is redrawn, then
            // written back afterwards, so the day index from before the update is kept.
            int currentDayIndex = this.currentDayIndex;
            // clean all data
            for (Series item: Lists.newArrayList(chart.getSeries())) {
                // The loop walks a copy of the series list, so removing series from the chart does
                // not change the collection being iterated.
                chart.removeSeries(item);
            }

            // add settings
            chart.addSeries(dbvSeries);
            // The order is data columns, then the transparent base, then the invisible dummy line
            // that sets the Y range.
            chart.addSeries(dbvBaseSeries);
            attachDummySeries(yAxisDummyMax, graphType, isDefault);

            // draw
            chart.redrawChart();

            this.currentDayIndex = currentDayIndex;

            // The visible window ends 12 hours after getCurrentDate and starts from
            // addDaysFromMidnight(centerDate, -14). It is set both as the default range and as the
            // range shown now.
            Date centerDate = DateTimeUtil.addHours(getCurrentDate(), 12);
            Date defaultStart = DateTimeUtil.addDaysFromMidnight(centerDate, -14);
            Date defaultEnd = centerDate;
            xAxis.setDefaultRange(new DateRange(defaultStart, defaultEnd));
            xAxis.requestCurrentDisplayedRange(defaultStart, defaultEnd, false, true);

        // Reached only when a chart exists, because of the early return above. It picks the header
        // entry for the restored index.
        updateDateLabel(currentDayIndex);
        Logger.logDetail(TAG, "updateFragments", "END");
    }

    /**
     * VitalActivityのドキュメント取得イベント。<br>
     * 移動距離,消費カロリーを取得し,チャートを更新します
     */
    private void onVitalDataLoaded() {
        Logger.logDetail(TAG, "vitalDataLoadedEvent", "START");
        // updateChart already ends by calling updateDateLabel. The distance graph, and the calorie
        // graph for GADGET and OHQ, call it once more here. rangeUpdating is reset after every
        // case.
        switch (graphType) {
            case MOVE_DISTANCES:
                updateChart();
                updateDateLabel(this.currentDayIndex);
                break;
            case TOTAL_CALORIES:
                updateChart();
                if (deviceType == DeviceType.GADGET || deviceType == DeviceType.OHQ) {
                    updateDateLabel(this.currentDayIndex);
                }
                break;
            default:
                break;
        }
        rangeUpdating = false;
        Logger.logDetail(TAG, "vitalDataLoadedEvent", "END");
    }

    /**
     * 取得したVitalActivityを日ごとに集計し、月ごとに保持します
     *
     * @param vitalActivity 取得したVitalデータ
     * @param <T> Object
     */
    @Override
    <T> void onVitalDataLoaded(T vitalActivity) {
        Logger.logDetail(TAG, "myVitalDataLoaded", "START");
        // The runtime class must be exactly VitalActivity, compared by name so a subclass does not
        // pass, and dates[0] must be set. Otherwise nothing is cached, but the chart is still
        // rebuilt from the existing cache at the end.
        if (vitalActivity != null
                && vitalActivity.getClass().getName().equals(
                VitalActivity.class.getName())) {
            VitalActivity candidate = (VitalActivity) vitalActivity;
            if (candidate.dates != null && candidate.dates[0] != null) {

                // Missing value arrays become zero-filled arrays as long as dates, so the sums
                // below add 0 for fields the response lacks. A missing device takes the selected
                // type's code.
                if (candidate.distances == null) {
                    candidate.distances = new float[candidate.dates.length];
                }

                if (candidate.totalCalories == null) {
                    candidate.totalCalories = new float[candidate.dates.length];
                }

                if (candidate.baseCalories == null) {
                    candidate.baseCalories = new float[candidate.dates.length];
                }

                if (candidate.device == null) {
                    candidate.device = (short) deviceType.getCode();
                }

                // 日ごとに集計する
                TreeMap<Date, VitalActivity> tMap = Maps.newTreeMap();
                // Records are summed per day in a TreeMap, which keeps days ascending for the
                // month split below. For example, two records on one day with 1.2 km and 0.8 km
                // give one entry of 2.0 km. dates[0], device and model come from the last record
                // for that day; null dates are skipped.
                for (int i = 0; i < candidate.dates.length; i++) {
                    if (candidate.dates[i] == null) {
                        continue;
                    }

                    Date dateKey = DateTimeUtil.truncateToDay(DateTimeUtil.parseIsoDateTime(
                            candidate.dates[i]));
                    VitalActivity vital = tMap.get(dateKey);
                    if (vital == null) {
                        vital = VitalActivity.getFatInstance(1);
                    }
                    vital.dates[0] = candidate.dates[i];
                    Logger.logDetail(TAG, "updateFragment", "dates" + candidate.dates[i]);
                    vital.device = candidate.device;
                    Logger.logDetail(TAG, "updateFragment", "device" + candidate.device);
                    vital.distances[0] += candidate.distances[i];
                    Logger.logDetail(TAG, "updateFragment", "distances" + candidate.distances[i]);
                    vital.totalCalories[0] += candidate.totalCalories[i];
                    Logger.logDetail(TAG, "updateFragment", "totalCalories" + candidate.totalCalories[i]);
                    vital.baseCalories[0] += candidate.baseCalories[i];
                    if (candidate.modelActivity != null) {
                        vital.modelActivity[0] = candidate.modelActivity[i];
                    }
                    tMap.put(dateKey, vital);

                    Logger.logInfo(TAG, "[chart data] " + vital.dates[0] + " : " + vital.distances[0] + " - " + vital.totalCalories[0]);
                }

                // 月ごとに分けて保持する
                List<VitalActivity> currentMonthVitals = Lists.newArrayList();
                // The sorted days are cut into calendar months. When a day falls outside the
                // current month, the collected list is stored and a new list begins. For example,
                // days Jan 30, Jan 31 and Feb 1 store the January list on reaching Feb 1, and the
                // February list after the loop.
                Date currentMonth = DateTimeUtil.startOfMonth(tMap.firstKey());
                for(Map.Entry<Date, VitalActivity> entry: tMap.entrySet()) {
                    Date day = entry.getKey();
                    VitalActivity vital = entry.getValue();

                    if (!DateTimeUtil.isSameMonth(currentMonth, day)) {
                        ChartKey monthKey = ChartKey.of(currentMonth, (short) deviceType.getCode());
                        // put replaces any earlier list for that month and device, so a month that
                        // this response covers only in part keeps just the days it contains.
                        activitiesByMonth.put(monthKey, currentMonthVitals);
                        currentMonth = DateTimeUtil.startOfMonth(day);
                        currentMonthVitals = Lists.newArrayList();
                    }
                    // dates[0] is rewritten to the ISO form of the day start. This lets
                    // updateDateLabel compare entries as plain strings and lets updateChart parse
                    // them with parseIsoDateTime.
                    vital.dates[0] = DateTimeUtil.formatIsoDateTime(day);
                    currentMonthVitals.add(vital);
                }
                // Stores the final month, which never reaches a month boundary inside the loop.
                if (currentMonthVitals.size() > 0) {
                    ChartKey monthKey = ChartKey.of(currentMonth, (short) deviceType.getCode());
                    activitiesByMonth.put(monthKey, currentMonthVitals);
                }
            }
        }
        // Called whether or not the response could be used, so the chart and rangeUpdating are
        // refreshed after every response.
        onVitalDataLoaded();
        Logger.logDetail(TAG, "myVitalDataLoaded", "END");
    }

    @Override
    protected void redrawIndicator() {
        Logger.logDetail(TAG, "redrawIndicator", "START");
        ShinobiChart chart = getChart();
        if (chart == null) {
            return;
        }
        // The indicator is one day column wide at the right edge of the plot area. Its width is
        // the plot width divided by 14.5, so 290 px gives 20 px, and its left margin is rt.left +
        // rt.width() - 20.
        Rect rt = chart.getPlotAreaRect();

        // グラフエリアの幅
        double width = (double) (rt.width());

        // 表示軸の幅
        int _dayWidth = (int) (width * 1.0d / 14.5d);
        // インジケータの高さ
        int _height = rt.height();
        // A stored indicatorHeight other than -1 replaces the plot height in the normal layout.
        if (this.indicatorHeight != -1) {
            _height = this.indicatorHeight;
        }

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(_dayWidth, _height);
        layout.leftMargin = rt.width() - _dayWidth + rt.left;
        layout.topMargin = rt.top;

        // When the indicator still has the full plot height and no height is stored yet, a new
        // indicator view is made, shorter by the default label size. The frame's child at index 1
        // is removed first so that only one indicator remains.
        if (rt.height() == indicatorView.getHeight() && indicatorHeight == -1) {
            // Y軸の軸ラベルの高さを保持
            int axisLabelHeight = AppUtils.getDefaultSizePx(activity);
            FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(_dayWidth,
                    rt.height() - axisLabelHeight);
            layout2.leftMargin = rt.width() - _dayWidth + rt.left;
            layout2.topMargin = rt.top;
            indicatorView = new View(activity);

            // An alpha of 70 out of 255 makes the cyan indicator mostly transparent.
            indicatorView.setBackgroundColor(Color.argb(70, 67, 222, 224));
            indicatorView.setLayoutParams(layout2);
            FrameLayout frame = (FrameLayout) activity.findViewById(R.id.graph_frame);
            if (null != frame) {
                // frameに新しく引かれたラインがセットされているので、古いものを削除
                if (frame.getChildCount() > 1) {
                    frame.removeViewAt(1);
                }
                frame.addView(indicatorView);
            }
            indicatorHeight = rt.height() - AppUtils.getDefaultSizePx(activity);
        } else {
            // The layout uses the height read at the top of this call. The stored height is then
            // reset to the full plot height, which the next call uses.
            indicatorHeight = rt.height();
            indicatorView.setLayoutParams(layout);
        }
        Logger.logDetail(TAG, "redrawIndicator", "END");
    }

    /**
     * Vital データ取得処理
     *
     * @param from 取得範囲の開始日
     * @param to   取得範囲の終了日
     */
    @Override
    protected void loadVitalData(Date from, Date to) {
        Logger.logDetail(TAG, "requestGetVitalData", "START");

        // Each request gets its own task, tracked in pendingRequests until its response arrives.
        // The end is widened with endOfDay, and from is null for VALIDIC and GOOGLEFIT.
        final DataTask task = createDeviceRequest();
        pendingRequests.add(task);
        task.fetch(from, DateTimeUtil.endOfDay(to), new GenericListener() {
            @Override
            public <T> void onNotify(T vitalActivity) {
                // 受信したデータを通知
                pendingRequests.remove(task);
                // The task leaves the pending set before the data is forwarded. Errors go to
                // VitalDataErrorListener instead and do not remove the task here.
                vitalDataListener.onNotify(vitalActivity);
            }
        }, new VitalDataErrorListener());
        Logger.logDetail(TAG, "requestGetVitalData", "END");
    }

    /**
     * ダミーデータ更新
     *
     * @param maxValue 設定したいMAXの値
     * @param chartType 移動距離グラフ, 消費カロリーグラフの切り替え
     * @param isDefault 初期の目盛範囲を使うか
     */
    protected void attachDummySeries(float maxValue, GraphType chartType, boolean isDefault) {
        Logger.logDetail(TAG, "attachDummySeries", "START");
        // The invisible line spans the first to the last visible day, and its points pull the Y
        // range. For distance it runs from 0 to 5 by default, otherwise flat at maxValue; for
        // calories it runs from 0 to 2000 by default, otherwise from 0 to maxValue. When isDefault
        // is set, maxValue is not used.
        Date from = getFirstDay();
        Date to = getLastDay();

        SimpleDataAdapter adapter = new SimpleDataAdapter<Date, Float>();
        switch (chartType) {
            case MOVE_DISTANCES:
                // 移動距離
                if (isDefault) {
                    adapter.add(new DataPoint(from, 0f));
                    adapter.add(new DataPoint(to, (float) 5));
                } else {
                    adapter.add(new DataPoint(from, maxValue));
                    adapter.add(new DataPoint(to, maxValue));
                }
                break;
            case TOTAL_CALORIES:
                // 消費カロリー
                if (isDefault) {
                    adapter.add(new DataPoint(from, (float) getYAxisMinValue(graphType)));
                    adapter.add(new DataPoint(to, (float) getYAxisMaxValue(graphType)));
                } else {
                    adapter.add(new DataPoint(from, (float) getYAxisMinValue(graphType)));
                    adapter.add(new DataPoint(to, maxValue));
                }
                break;
            default:
                break;
        }

        LineSeries series = new LineSeries();
        // The line is hidden, so this series adds points without drawing a visible line.
        series.getStyle().setLineShown(false);
        series.setDataAdapter(adapter);

        // getChart is not null-checked here; updateChart calls this only after its own check.
        getChart().addSeries(series);
        Logger.logDetail(TAG, "attachDummySeries", "END");
    }

    /**
     * 機種判別処理
     *
     * @param target VitalActivity
     * @return 選択機器に合致する場合はtarget、それ以外はnull
     */
    protected VitalActivity checkModelAndData(VitalActivity target) {
        Logger.logDetail(TAG, "checkModelAndData", "START");
        // For MOVEBAND and MOVEBAND3, the target is kept only if modelActivity exists and element
        // 0 matches the chosen band. For every other device type, any non-null target is kept. A
        // null target gives null.
        if (target != null) {
            if (deviceType == DeviceType.MOVEBAND
                    || deviceType == DeviceType.MOVEBAND3) {
                if (target.modelActivity != null) {
                    if (deviceType == DeviceType.MOVEBAND
                            && DeviceUtil.isMoveband(activity.getApplicationContext(), target.modelActivity[0])) {
                        Logger.logDetail(TAG, "checkModelAndData", "END");
                        return target;
                    } else if (deviceType == DeviceType.MOVEBAND3
                            && DeviceUtil.isMoveband3(activity.getApplicationContext(), target.modelActivity[0])) {
                        Logger.logDetail(TAG, "checkModelAndData", "END");
                        return target;
                    }
                }
            } else {
                Logger.logDetail(TAG, "checkModelAndData", "END");
                return target;
            }
        }
        Logger.logDetail(TAG, "checkModelAndData", "END");
        return null;
    }

    /**
     * データ反映処理
     *
     * @param target VitalActivity
     */
    protected void setCurrentActivity(VitalActivity target) {
        Logger.logDetail(TAG, "setCurrentActivity", "START");
        // Both header fields get the same result, so the distance and calorie headers describe the
        // same day.
        distanceActivity = checkModelAndData(target);
        calorieActivity = checkModelAndData(target);
        Logger.logDetail(TAG, "setCurrentActivity", "END");
    }

    /**
     * ItemChooseListener
     *
     * @param i                 request param
     * @param item              number of item selected
     * @param selectedItemLabel selected item label in local language
     */
    @Override
    public void onChooseItem(int i, int item, String selectedItemLabel) {
        Logger.logDetail(TAG, "onChooseItem", "START");

        // Choosing a device clears the header, stores the choice for the activity category, flags
        // the top vital screen for update and refetches; MOVEBAND types also set the walk cache
        // flag. The month cache is kept, but its keys include the device code, so months from
        // another device are not mixed in.
        clearGraph();

        graphSettingButton.setText(selectedItemLabel);
        deviceType = DeviceType.fromLabel(selectedItemLabel
                , activity.getApplicationContext());

        // save SharedPreferences if chosen data
        SharedPreferencesUtil.writeDeviceType(activity.getApplicationContext(), deviceType, RecordCategory.ACTIVITY);
        SharedPreferencesUtil.setNeedUpdateTopVital(activity.getApplicationContext(), true);
        switch (deviceType) {
            case MOVEBAND3:
            case MOVEBAND:
                ((WmApplication) activity.getApplication()).setWalkCacheUpdated(true);
                break;
        }

        showProgressDialog();
        requestData();

        Logger.logDetail(TAG, "onChooseItem", "END");
    }

    @Override
    public void onCancel(int i) {
        Logger.logDetail(TAG, "onCancel", "START");
        // Request code 101 is the device chooser opened in onClick. Its cancel needs no action,
        // because nothing changes until onChooseItem runs. Other codes go to the base class.
        switch (i) {
            case 101:
                // nothing to do.
                break;
            default:
                super.onCancel(i);
                break;
        }
        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onClick(View v) {
        Logger.logDetail(TAG, "onClick", "START");
        switch (v.getId()) {
            case R.id.graph_setting_btn:
                // isClickAllowed gates the tap. The analytics event names which graph's chooser
                // was opened.
                if (isClickAllowed()) {
                    switch (this.graphType) {
                        case MOVE_DISTANCES:
                            AnalyticsEvents.sendTapEvent(activity.getApplication(),
                                    "移動距離グラフ画面の連携機器選択タップ");
                            break;
                        case TOTAL_CALORIES:
                            AnalyticsEvents.sendTapEvent(activity.getApplication(),
                                    "消費カロリーグラフ画面の連携機器選択タップ");
                            break;
                        default:
                            break;
                    }
                    // The chooser preselects the index of the device named on the button. An empty
                    // label, which onStart sets for GOOGLEFIT and VALIDIC, preselects MOVEBAND3.
                    Button button = (Button) activity.findViewById(R.id.graph_setting_btn);
                    int deviceId = button == null ? 0
                            : chooseDeviceId(DeviceType.fromLabel(button.getText().toString(),
                            activity.getApplicationContext()), RecordCategory.ACTIVITY);
                    // 機器名が未設定の場合はMOVEBAND3を初期選択にする
                    int defaultItem = button.getText().toString().equals("")
                            ? chooseDeviceId(DeviceType.MOVEBAND3, RecordCategory.ACTIVITY) : deviceId;
                    // 選択肢表示する場合
                    ChoiceDialogFragment.newInstanceWithTarget(this,
                            /*title*/          getString(R.string.activity_setting_title),
                            /*positive button*/getString(R.string.dialog_positive_button_label_default),
                            /*negative button*/getString(R.string.dialog_negative_button_label_default),
                            /*item label*/     DeviceType.getSleepLabels(
                                    activity.getApplicationContext(),
                                    RecordCategory.ACTIVITY),
                            /*default number*/ defaultItem,
                            /*request code*/   101
                    ).show(getFragmentManager(), "dialog_id");
                }
                break;
            default:
                super.onClick(v);
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    @Override
    public void onClickNegativeButton(int i) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        // As in onCancel, the chooser's negative button needs no handling.
        switch (i) {
            case 101:
                // nothing to do.
                break;
            default:
                super.onClickNegativeButton(i);
                break;
        }
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int i) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        // The chooser's positive button also needs no handling; the pick arrives through
        // onChooseItem.
        switch (i) {
            case 101:
                // nothing to do.
                break;
            default:
                super.onClickPositiveButton(i);
                Logger.logDetail(TAG, "onClickPositiveButton", "END");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        offsetDays = 16;
        rangeDays = 13;

        setHasOptionsMenu(true);

        // The stored device for the activity category replaces the MOVEBAND default before onStart
        // makes the first request.
        deviceType = SharedPreferencesUtil
                .readDeviceType(activity.getApplicationContext(),
                        RecordCategory.ACTIVITY);
        // The mode argument picks the graph: 1 for distance, 2 for calories, anything else for
        // distance. getArguments must not be null.
        int mode = getArguments().getInt("mode");
        if (mode == 1) {
            graphType = GraphType.MOVE_DISTANCES;
        } else if (mode == 2) {
            graphType = GraphType.TOTAL_CALORIES;
        } else {
            graphType = GraphType.MOVE_DISTANCES; // default
        }
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
        // The activity's inflater is used instead of the one passed in, and step_view is inflated
        // into the given menu.
        MenuInflater inflater2 = activity.getMenuInflater();
        inflater2.inflate(R.menu.step_view, menu);
        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");
        View view = inflater.inflate(R.layout.activity_step_view, container, false);

        // The device button is shown and wired to onClick, which opens the chooser.
        graphSettingButton = (Button) view.findViewById(R.id.graph_setting_btn);
        graphSettingButton.setVisibility(View.VISIBLE);
        graphSettingButton.setOnClickListener(this);


        setDateView(false);

        Logger.logDetail(TAG, "onCreateView", "END");
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    public void onDismiss(int i) {
        Logger.logDetail(TAG, "onDismiss", "START");
        // Dismissing the chooser needs no handling either.
        switch (i) {
            case 101:
                // nothing to do.
                break;
            default:
                super.onDismiss(i);
                break;
        }
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        switch (this.graphType) {
            case MOVE_DISTANCES:
                AnalyticsEvents.sendScreenView(activity.getApplication(),
                        "移動距離グラフ");
                break;
            case TOTAL_CALORIES:
                AnalyticsEvents.sendScreenView(activity.getApplication(),
                        "消費カロリーグラフ");
                break;
            default:
                break;
        }

        // Creates the chart through getChart when no chart view exists yet.
        if (chartView == null) {
            getChart();
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        // The unit string becomes the axis title; the calorie graph switches the title and unit to
        // kcal.
        int titleId = R.string.label_distance;
        int unitId = R.string.label_km;
        if (graphType == GraphType.TOTAL_CALORIES) {
            titleId = R.string.label_total_calory;
            unitId = R.string.label_kcal;
        }
        axisTitle = getString(unitId);
        AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity, titleId, true);

        // Data is requested on every start, and those tasks are cancelled again in onStop.
        requestData();

        // get by deviceType
        String deviceTypeName = deviceType.getGraphLabel(activity.getApplicationContext());
        // The GOOGLEFIT and VALIDIC graph labels leave the button empty, and onClick then
        // preselects MOVEBAND3.
        if (deviceTypeName.equals(getString(R.string.activity_graph_setting_googlefit))) {
            deviceTypeName = "";
        }
        if (deviceTypeName.equals(getString(R.string.activity_graph_setting_validic))) {
            deviceTypeName = "";
        }
        graphSettingButton.setText(deviceTypeName);
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        // Cancels every task still pending, as the counterpart of requestData in onStart.
        cancelRequests();
        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * 項目タブの日付更新処理
     * @param currentDayIndex 表示している日付インデックス
     */
    @Override
    protected void updateDateLabel(int currentDayIndex) {
        Logger.logDetail(TAG, "changeDate", "START");
        super.updateDateLabel(currentDayIndex);
        // The header entry is the latest day on or before the selected day with a positive value
        // for the shown graph. The search runs backwards month by month, from the day's month down
        // to the month of getFirstDay.
        Date day = DateTimeUtil.getStartOfJstDay(currentDayIndex);
        String dateString = DateTimeUtil.formatIsoDateTime(day);
        Date from = DateTimeUtil.startOfMonth(getFirstDay());

        VitalActivity vital = null;
        // 指定日以前で最新のデータを、月を遡って探す
        for (Date month = DateTimeUtil.startOfMonth(day); month.after(DateTimeUtil.addDaysFromMidnight(from, -1)); month = DateTimeUtil.addMonths(month, -1)) {
            ChartKey key = ChartKey.of(month, (short) deviceType.getCode());
            List<VitalActivity> monthVitals = activitiesByMonth.get(key);
            if (monthVitals == null || monthVitals.size() <= 0) {
                continue;
            }
            if (graphType == GraphType.MOVE_DISTANCES) {
                Predicate<VitalActivity> findCondition = new Predicate<VitalActivity>() {
                    @Override
                    public boolean apply(VitalActivity input) {
                        if (deviceType == DeviceType.MOVEBAND || deviceType == DeviceType.MOVEBAND3) {
                            if (deviceType == DeviceType.MOVEBAND && DeviceUtil.isMoveband(activity, input.modelActivity[0])) {
                                // ISO strings of the same form sort like dates, so compareTo >= 0
                                // means the entry's day is on or before the selected day.
                                // onVitalDataLoaded rewrites dates[0] to that form.
                                return dateString.compareTo(input.dates[0]) >= 0 && input.distances[0] > 0;
                            } else if (deviceType == DeviceType.MOVEBAND3 && DeviceUtil.isMoveband3(activity, input.modelActivity[0])) {
                                return dateString.compareTo(input.dates[0]) >= 0 && input.distances[0] > 0;
                            } else {
                                Logger.logDetail(TAG, "changeDate MB2, MB3", "noData");
                                return false;
                            }
                        } else {
                            return dateString.compareTo(input.dates[0]) >= 0 && input.distances[0] > 0;
                        }
                    }
                };
                // Each month's list is ascending, so the reversed view yields the latest match
                // first. find returns null when nothing matches, and the previous month is then
                // searched. For example, selecting day 15 with entries on day 10, day 14 at 0 km
                // and day 20 gives day 10.
                vital = Iterables.find(Lists.reverse(monthVitals), // latest first
                        findCondition, null);
            } else if (graphType == GraphType.TOTAL_CALORIES) {
                Predicate<VitalActivity> findCondition = new Predicate<VitalActivity>() {
                    @Override
                    public boolean apply(VitalActivity input) {
                        if (deviceType == DeviceType.MOVEBAND || deviceType == DeviceType.MOVEBAND3) {
                            if (deviceType == DeviceType.MOVEBAND && DeviceUtil.isMoveband(activity, input.modelActivity[0])) {
                                return dateString.compareTo(input.dates[0]) >= 0 && input.totalCalories[0] > 0;
                            } else if (deviceType == DeviceType.MOVEBAND3 && DeviceUtil.isMoveband3(activity, input.modelActivity[0])) {
                                return dateString.compareTo(input.dates[0]) >= 0 && input.totalCalories[0] > 0;
                            } else {
                                Logger.logDetail(TAG, "changeDate MB2, MB3", "noData");
                                return false;
                            }
                        } else {
                            return dateString.compareTo(input.dates[0]) >= 0 && input.totalCalories[0] > 0;
                        }
                    }
                };
                vital = Iterables.find(Lists.reverse(monthVitals), // latest first
                        findCondition, null);
            }
            if (vital != null) {
                break;
            }
        }
        // A null result empties both header fields, so the header shows its placeholder texts.
        if (vital == null) {
            setCurrentActivity(null);
        } else {
            setCurrentActivity(vital);
        }

        setCurrentData(this.graphType);

        Logger.logDetail(TAG, "changeDate", "END");
    }

    /**
     * データクリア
     */
    @Override
    protected void clearGraph() {
        // Only the header entries are cleared; the month cache and the chart series stay.
        Logger.logDetail(TAG, "clearCurrentData", "START");

        // データ初期化
        calorieActivity = null;
        distanceActivity = null;

        Logger.logDetail(TAG, "clearCurrentData", "END");
    }

    @Override
    protected void openInputScreen() {
        // Does nothing on this screen beyond logging.
        Logger.logDetail(TAG, "clickInput", "START");
        Logger.logDetail(TAG, "clickInput", "END");
    }

    /**
     * Key for activitiesByMonth. The date is cut to its day and joined with the device code into a
     * string that drives equals and hashCode, while compareTo orders by date and then by device.
     */
    protected static class ChartKey implements Comparable {

        Date date;
        short deviceType;
        String key;

        public ChartKey(Date date, short deviceType) {
            this.date = DateTimeUtil.truncateToDay(date);
            this.deviceType = deviceType;
            // The string is Date.toString, which depends on the default time zone, followed by the
            // code, so equal day and device give equal keys.
            this.key = this.date.toString() + deviceType;
        }

        static ChartKey of(Date date, short deviceType) {
            return new ChartKey(date, deviceType);
        }

        @Override
        public int compareTo(Object another) {
            ChartKey other = (ChartKey) another;
            int dc = this.date.compareTo(other.date);
            // Subtracting two shorts cannot overflow an int, so the difference orders devices
            // correctly when dates are equal.
            return dc == 0 ? this.deviceType - other.deviceType : dc;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ChartKey) {
                ChartKey obj = (ChartKey) o;
                return this.key.equals(obj.key);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }
}
