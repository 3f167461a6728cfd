/*
 * Draws a date-based line chart of weight, body-fat or skeletal-muscle readings, with a header
 * that shows the latest reading up to the selected day. A load starts in onStart through
 * loadVitalData, which runs a WeightDataTask and passes its result on through VitalDataListener to
 * the inherited vitalDataListener. onVitalDataLoaded then groups the readings into weightsByDate,
 * keyed by the first day of each month. In weight mode the readings can instead go through the
 * WeightGraph.dat file on background threads: PutFileRunnable writes the file and GetFileRunnable
 * reads it back. updateChart rebuilds every series and axis from that map, and updateDateLabel
 * searches it backward for the header reading. The rangeUpdating flag keeps the axis listeners
 * from starting a second load while one is running.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentavan.charts.Axis;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.GridlineStyle;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.LineSeriesStyle;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.Series;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;
import com.rentavan.charts.TickMark;
import com.rentavan.charts.TickStyle;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.WeightDataListActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.WeightDataTask;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.FileUtil;
import jp.co.belnovan.android.watashimove2.util.FloatFormatUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalWeight;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * Extends the shared chart fragment and adds a mode switch: the radio group calls
 * onCheckedChanged, which clears the header and redraws the chart for the chosen measure.
 */
public class WeightGraphFragment extends BaseChartFragment
        implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = WeightGraphFragment.class.getSimpleName();

    /**
     * Chooses the value plotted from each VitalWeight: WEIGHT plots weights[0] with bmi[0] on a
     * second axis, BODY_FAT plots bodyFats[0], SKELETAL plots skeletalFullBodys[0].
     */
    protected enum GraphMode {
        WEIGHT,
        BODY_FAT,
        SKELETAL
    }

    /**
     * Binds one task to its callback, so that when the result arrives the task can leave
     * pendingRequests and onStop will not cancel it afterwards.
     */
    protected class VitalDataListener implements GenericListener {
        private WeightDataTask request;

        VitalDataListener(WeightDataTask request) {
            this.request = request;
        }

        @Override
        public <T> void onNotify(T result) {
            Logger.logDetail(TAG, "onVitalDataLoaded", "START");
            // The result is handed on before the task is removed, so onStop can still cancel the
            // task while the result is being handled.
            WeightGraphFragment.this.vitalDataListener.onNotify(result);
            WeightGraphFragment.this.pendingRequests.remove(request);
            Logger.logDetail(TAG, "onVitalDataLoaded", "END");
        }
    }

    /**
     * Reads the cache file in doInBackground on whatever thread calls run, then posts
     * onPostExecute to the UI thread. The chart is redrawn even when the file is missing, using
     * whatever weightsByDate already holds.
     */
    private class GetFileRunnable implements Runnable {
        protected Void doInBackground() {
            Logger.logDetail(TAG, "GetFileRunnable#doInBackground", "START");
            // The path is built by hand from the data directory and the package name. When the
            // file is absent, parsing is skipped and weightsByDate stays as it was.
            String fileName = Environment.getDataDirectory() + "/data/" + activity.getApplicationContext().getPackageName() + "/files/WeightGraph.dat";

            if (new File(fileName).exists()) {
                WeightGraphFragment.this.loadFileVitalWeight();
            }
            Logger.logDetail(TAG, "GetFileRunnable#doInBackground", "END");

            return null;
        }

        protected void onPostExecute(Void result) {
            Logger.logDetail(TAG, "GetFileRunnable#onPostExecute", "START");
            // initialized is set after every read attempt, whether the file existed or not.
            initialized = true;
            WeightGraphFragment.this.updateDateLabelAfterLoad();
            Logger.logDetail(TAG, "GetFileRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            this.doInBackground();
            // The chart and the header are views, so the follow-up work must run on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GetFileRunnable.this.onPostExecute(null);
                }
            });
        }
    }

    /**
     * Replaces the cache file with the given JSON, stamps the cache date, then starts a
     * GetFileRunnable. A fresh network result therefore reaches the chart through the same
     * file-parsing path as a cached one.
     */
    private class PutFileRunnable implements Runnable {
        public String json;
        public PutFileRunnable(String json) {
            this.json = json;
        }
        protected Void doInBackground() {
            Logger.logDetail(TAG, "PutFileRunnable#doInBackground", "START");
            String updateDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(DateTimeUtil.now());

            // A failed delete is only logged, and the write still goes ahead.
            if (!FileUtil.deleteFile(activity.getApplicationContext(), "WeightGraph.dat")) {
                Logger.logDetail(TAG, "PutFileRunnable#doInBackground", "DELETE_FILE_ERROR");
            }
            FileUtil.writeFile(activity.getApplicationContext(), this.json, "WeightGraph.dat");
            // needsDataReload compares this stamp with today; a match is one of the conditions for
            // skipping the network.
            SharedPreferencesUtil.setKeyWeightCacheDate(activity.getApplicationContext(), updateDate);

            Logger.logDetail(TAG, "PutFileRunnable#doInBackground", "END");
            return null;
        }
        protected void onPostExecute(Void result) {
            Logger.logDetail(TAG, "PutFileRunnable#onPostExecute", "START");
            // run calls onPostExecute directly, so this runs on the same worker thread as the
            // write, and the read is started from there.
            Thread getThread = new Thread(new GetFileRunnable());
            getThread.start();
            Logger.logDetail(TAG, "PutFileRunnable#onPostExecute", "END");
        }
        @Override
        public void run() {
            onPostExecute(doInBackground());
        }
    }

    private View mRootView;
    // 表示されている体重・体脂肪率・骨格筋率
    private VitalWeight mCurrentWeight, mCurrentBodyFatWeight, mCurrentSkeletalWeight;
    // 処理中のリクエスト
    private Set<WeightDataTask> pendingRequests = Sets.newConcurrentHashSet();
    // 標準体重
    private float standardBodyWeight = 0F;
    // 表示モード
    private GraphMode mode = GraphMode.WEIGHT;

    /**
     * Keys are month starts from DateTimeUtil.startOfMonth. Values are one-reading VitalWeight
     * objects in the order they were received. The map is replaced with an empty one in
     * onVitalDataLoaded and onActivityResult.
     */
    private Map<Date, List<VitalWeight>> weightsByDate = Maps.newHashMap();

    // 前回表示時データ
    private int selectedDayIndex = 0;
    /**
     * Together with selectedDayIndex, these remember the day, mode and period of the last header
     * update; setting them to null forces updateDateLabel to search again.
     */
    private GraphMode previousMode = null;
    private Period previousDateRange = null;

    /**
     * Set in onStart when a network load was started. If that load then fails, onVitalDataLoaded
     * uses it to delete the old cache file.
     */
    private boolean mFileGetFlg = false;
    /**
     * Set when the x axis reports STOPPED. It is cleared when zoom is 1.0 or more, or when a
     * zoom-in reload starts. A zoomed-in reload can only start while it is set.
     */
    private boolean motionStopped = false;

    /**
     * Maps the mode to the action bar title and the axis unit (kg or ％), then checks the matching
     * radio button. The listener is registered before this runs in onCreateView, so the check can
     * reach onCheckedChanged, which returns early while endDayIndex is null.
     */
    private void updateModeView() {
        // Given a value up front because the switch has no default branch, so Java needs the
        // variable assigned.
        int barTitleStringId = R.string.title_activity_weight_view;
        switch (mode) {
        case WEIGHT:
            barTitleStringId = R.string.title_activity_weight_view;
            axisTitle = "kg";
            break;
        case BODY_FAT:
            barTitleStringId = R.string.title_activity_fat_view;
            axisTitle = "％";
            break;
        case SKELETAL:
            barTitleStringId = R.string.title_activity_skeletal_view;
            axisTitle = "％";
            break;
        }
        AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity, barTitleStringId, true);
        RadioGroup radioGroup = (RadioGroup) mRootView.findViewById(R.id.weight_radiobutton);
        radioGroup.check(mode == GraphMode.WEIGHT ? R.id.weight_radiobutton_weight : (mode == GraphMode.BODY_FAT ? R.id.weight_radiobutton_fat : R.id.weight_radiobutton_skeletal));
    }

    /**
     * The legend is used only in weight mode. INVISIBLE is used rather than GONE, so its space in
     * the layout is kept.
     */
    private void updateLegendVisibility() {
        // mRootView is set up on view creation
        if (mRootView == null) {
            return;
        }

        mRootView.findViewById(R.id.weight_legend_root)
                .setVisibility(mode == GraphMode.WEIGHT ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns true when the cache-update flag is set, the file is missing, no cache date is
     * stored, the stored date is not today, or the chart's last day is not today. Any of these
     * sends onStart to the network instead of to the file.
     */
    private boolean needsDataReload() {
        boolean isFile = FileUtil.existFile(activity.getApplicationContext(), "WeightGraph.dat");
        // キャッシュを使わない場合
        if (SharedPreferencesUtil.getKeyWeightCacheUpdate(activity.getApplicationContext())) {
            return true;
        } else if (!isFile) {
            // キャッシュがない場合
            SharedPreferencesUtil.setKeyWeightCacheUpdate(activity.getApplicationContext(), true);
            return true;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String isoDate = format.format(DateTimeUtil.now());
            String isoLastDate = format.format(getLastDay());
            String compareDate = SharedPreferencesUtil.getKeyWeightCacheDate(activity.getApplicationContext());
            // The stored date may carry a trailing space, because loadFileVitalWeight formats it
            // with "yyyy-MM-dd ". trim lets that value still match today's "yyyy-MM-dd".
            if (compareDate == null) {
                return true;
            } else if (!compareDate.trim().equals(isoDate)) {
                return true;
            } else if (!isoLastDate.equals(isoDate)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Each show*Mode method sets mode first, because the legend, title, chart and indicator
     * updates that follow all read it.
     */
    private void showBodyFatMode() {
        Logger.logDetail(TAG, "clickFat", "START");
        mode = GraphMode.BODY_FAT;
        updateLegendVisibility();
        updateModeView();
        updateChart();
        redrawIndicator();
        Logger.logDetail(TAG, "clickFat", "END");
    }

    private void showSkeletalMode() {
        Logger.logDetail(TAG, "clickSkeletal", "START");
        mode = GraphMode.SKELETAL;
        updateLegendVisibility();
        updateModeView();
        updateChart();
        redrawIndicator();
        Logger.logDetail(TAG, "clickSkeletal", "END");
    }

    private void showWeightMode() {
        Logger.logDetail(TAG, "clickWeight", "START");
        mode = GraphMode.WEIGHT;
        updateLegendVisibility();
        updateModeView();
        updateChart();
        redrawIndicator();
        Logger.logDetail(TAG, "clickWeight", "END");
    }

    /**
     * 体重、体脂肪率、骨格筋率のデータをファイルから読み込む。<br>
     * 成功時はtrue、失敗時にはfalseを返す。<br>
     */
    private boolean loadFileVitalWeight() {
        Logger.logDetail(TAG, "getFileVitalWeight", "START");

        // The pattern ends in a space, so the cache date stored below carries it too;
        // needsDataReload trims it before comparing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ", java.util.Locale.getDefault());
        String todayString = format.format(DateTimeUtil.now());
        String jsonString = FileUtil.readFile(activity.getApplicationContext(), "WeightGraph.dat");
        boolean result = true;
        // A null read means the file could not be read. Dialog 102 is then shown, and its positive
        // button reloads from the network in onClickPositiveButton.
        if (jsonString != null) {
            Date currentFirstDay = null;
            boolean isFirstDay = true;

            // Gson builds an ArrayList for a Collection type, which is why the result can be
            // assigned to a List.
            Type collectionType = new TypeToken<Collection<VitalWeight>>() {}.getType();

            List<VitalWeight> currentWeights = Lists.newArrayList();
            List<VitalWeight> vitals = new Gson().fromJson(jsonString, collectionType);

            if (vitals != null) {
                // Readings are grouped by month while being read. This relies on the file order:
                // if a month appears again after another month, it gets a new list that replaces
                // the earlier one on put.
                for (VitalWeight vitalData : vitals) {
                    // Each entry written by onVitalDataLoaded holds a single reading at index 0.
                    Date dataDate = DateTimeUtil.parseIsoDateTime(vitalData.dates[0]);

                    if (isFirstDay) {
                        currentFirstDay = DateTimeUtil.startOfMonth(DateTimeUtil.parseIsoDateTime(vitalData.dates[0]));
                        isFirstDay = false;
                    }

                    // On the first entry currentFirstDay is that entry's own month, so nothing is
                    // flushed. Entries are merged into the existing map, which is not cleared
                    // here.
                    if (!DateTimeUtil.isSameMonth(currentFirstDay, dataDate)) {
                        weightsByDate.put(currentFirstDay, currentWeights);
                        currentFirstDay = DateTimeUtil.startOfMonth(dataDate);
                        currentWeights = Lists.newArrayList();
                    }
                    currentWeights.add(vitalData);
                }

                // Flushes the last month. An empty array leaves the map unchanged.
                if (currentWeights.size() > 0) {
                    weightsByDate.put(currentFirstDay, currentWeights);
                }
            }
            SharedPreferencesUtil.setKeyWeightCacheDate(activity.getApplicationContext(), todayString);

            // The cache-update flag is cleared only when there was no weight vital error, so after
            // an error the next start fetches again. setWeightVitalErrorFlg(false) is called in
            // both cases.
            if (!((WmApplication) activity.getApplicationContext()).isWeightVitalErrorFlg()) {
                SharedPreferencesUtil.setKeyWeightCacheUpdate(activity.getApplicationContext(), false);
            }
            ((WmApplication) activity.getApplicationContext()).setWeightVitalErrorFlg(false);
        } else {
            SimpleDialogFragment.showWithTarget(this, fragmentManager, TAG, getString(R.string.launch_err_title), getString(R.string.error_get_weight_data), getString(R.string.dialog_positive_button_label_default), null, 102);
            result = false;
        }
        Logger.logDetail(TAG, "getFileVitalWeight", "END");
        return result;
    }

    /**
     * Builds the BMI axis on the opposite side from the main axis. Its range is fixed to min..max
     * with zero padding, and its tick labels are pale and one decimal. Gridline colour, dash and
     * width are set, but gridlines are turned off. updateChart replaces the padding afterwards.
     */
    private NumberAxis createRightYAxis(float minValue, float maxValue) {
        Logger.logDetail(TAG, "getRightYAxis", "START");
        NumberAxis yAxis = new NumberAxis();
        yAxis.setPosition(Axis.Position.REVERSE);
        int graphColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine);
        yAxis.getStyle().setLineColor(graphColor);
        yAxis.getStyle().setLineWidth(1F);
        // 目盛線の枠外の部分を非表示にする
        yAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.NEITHER_PERSIST);
        yAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.NEITHER_PERSIST);

        // Renders, for example, 22.5 as "22.5 " and -1 as "-1.0 ", with a trailing space.
        yAxis.setLabelFormat(new DecimalFormat("#,##0.0 ;-#,##0.0 "));

        yAxis.setRangePaddingLow(0.0);
        yAxis.setRangePaddingHigh(0.0);

        yAxis.setDefaultRange(new NumberRange(Double.valueOf(minValue), Double.valueOf(maxValue)));
        yAxis.requestCurrentDisplayedRange(Double.valueOf(minValue), Double.valueOf(maxValue), false, true);

        TickStyle tickStyle = yAxis.getStyle().getTickStyle();

        tickStyle.setLabelTextSize(10f);

        int labelColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphTextPale);
        tickStyle.setLabelColor(labelColor);

        GridlineStyle gridStyle = yAxis.getStyle().getGridlineStyle();
        int gridLineColor = ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine);
        gridStyle.setLineColor(gridLineColor);
        gridStyle.setGridlinesShown(false);
        gridStyle.setGridlinesDashed(true);

        tickStyle.setMajorTicksShown(true);
        tickStyle.setLineLength(4f);
        tickStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorBGGray));
        gridStyle.setLineWidth(1F);
        gridStyle.setDashStyle(new float[] {
                3F, 3F
        });

        Logger.logDetail(TAG, "getRightYAxis", "END");
        return yAxis;
    }

    /**
     * yAxisのrangePaddingHighの値を返す
     */
    private double getDefaultMaxValue(GraphMode mode) {
        Logger.logDetail(TAG, "getYAxisDefaultMaxValue", "START");
        double result = 0;
        switch (mode) {
            case WEIGHT:
                result = 1;
                break;
            case BODY_FAT:
                result = 5;
                break;
            case SKELETAL:
                result = 5;
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "getYAxisDefaultMaxValue", "END");
        return result;
    }

    /**
     * yAxisのrangePaddingLowの値を返す
     */
    private double getDefaultMinValue(GraphMode mode) {
        Logger.logDetail(TAG, "getYAxisDefaultMinValue", "START");
        double result = 0;
        switch (mode) {
            case WEIGHT:
                result = 1;
                break;
            case BODY_FAT:
                result = 5;
                break;
            case SKELETAL:
                result = 5;
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "getYAxisDefaultMinValue", "END");
        return result;
    }

    /**
     * getString needs the fragment attached, so nothing is updated while detached. A missing
     * reading shows placeholders. A value of 0 or less shows the hint text and keeps the real
     * date; positive values get one decimal.
     */
    private void updateBodyFatCurrentData() {
        Logger.logDetail(TAG, "setBodyFatCurrentData", "START");
        if (isAdded()) {
            String currentFatUnit = getString(R.string.percentage);
            String currentFatStr;
            String currentFatDateStr;
            if (mCurrentBodyFatWeight == null) {
                currentFatStr = getString(R.string.hint_weight);
                currentFatDateStr = "----/--/--";
            } else {
                float currentFatValue = mCurrentBodyFatWeight.bodyFats[0];
                currentFatStr = currentFatValue > 0 ? FloatFormatUtil.formatFloat(currentFatValue, 1) : getString(R.string.hint_weight);
                currentFatDateStr = convertHeaderDate(mCurrentBodyFatWeight.dates[0]);
            }

            setCurrentData(R.drawable.weight02, currentFatStr, currentFatUnit, currentFatDateStr);
        }
        Logger.logDetail(TAG, "setBodyFatCurrentData", "END");
    }

    /**
     * Refreshes only the header for the given mode. All three update methods read the same object
     * stored by setCurrentWeight.
     */
    private void showCurrentData(GraphMode mode) {
        Logger.logDetail(TAG, "setCurrentData", "START");
        switch (mode) {
        case WEIGHT:
            updateWeightCurrentData();
            break;
        case BODY_FAT:
            updateBodyFatCurrentData();
            break;
        case SKELETAL:
            updateSkeletalCurrentData();
            break;
        }
        Logger.logDetail(TAG, "setCurrentData", "END");
    }

    /**
     * The three fields always point to the same reading, so each header shows one record that
     * updateDateLabel chose with the current mode's test.
     */
    private void setCurrentWeight(VitalWeight weight) {
        Logger.logDetail(TAG, "setCurrentWeight", "START");
        // 体重と体脂肪率は同じ日のものを参照
        mCurrentWeight = mCurrentBodyFatWeight = mCurrentSkeletalWeight = weight;
        Logger.logDetail(TAG, "setCurrentWeight", "END");
    }

    /**
     * Same rules as the body-fat header, reading skeletalFullBodys[0] and using its own icon.
     */
    private void updateSkeletalCurrentData() {
        Logger.logDetail(TAG, "setSkeletalFullBodyCurrentData", "START");
        if (isAdded()) {
            String currentSkeletalUnit = getString(R.string.percentage);
            String currentSkeletalStr;
            String currentSkeletalDateStr;
            if (mCurrentSkeletalWeight == null) {
                currentSkeletalStr = getString(R.string.hint_weight);
                currentSkeletalDateStr = "----/--/--";
            } else {
                float currentSkeletalValue = mCurrentSkeletalWeight.skeletalFullBodys[0];
                currentSkeletalStr = currentSkeletalValue > 0 ? FloatFormatUtil.formatFloat(currentSkeletalValue, 1) : getString(R.string.hint_weight);
                currentSkeletalDateStr = convertHeaderDate(mCurrentSkeletalWeight.dates[0]);
            }

            setCurrentData(R.drawable.weight03, currentSkeletalStr, currentSkeletalUnit, currentSkeletalDateStr);
        }
        Logger.logDetail(TAG, "setSkeletalFullBodyCurrentData", "END");
    }

    /**
     * Same rules as the other headers, but weight is shown with two decimals.
     */
    private void updateWeightCurrentData() {
        Logger.logDetail(TAG, "setWeightCurrentData", "START");
        if (isAdded()) {
            String currentWeightUnit = getString(R.string.kg);
            String currentWeightStr;
            String currentWeightDateStr;
            if (mCurrentWeight == null) {
                currentWeightStr = getString(R.string.hint_weight);
                currentWeightDateStr = "----/--/--";
                setCurrentData(R.drawable.weight01, currentWeightStr, currentWeightUnit, currentWeightDateStr);
            } else {
                float currentWeightValue = mCurrentWeight.weights[0];
                currentWeightStr = currentWeightValue > 0 ? FloatFormatUtil.formatFloat(currentWeightValue, 2) : getString(R.string.hint_weight);
                currentWeightDateStr = convertHeaderDate(mCurrentWeight.dates[0]);
                setCurrentData(R.drawable.weight01, currentWeightStr, currentWeightUnit, currentWeightDateStr);
            }
        }
        Logger.logDetail(TAG, "setWeightCurrentData", "END");
    }

    /**
     * Rebuilds the chart from weightsByDate for the window getFirstDay..getLastDay. It finds value
     * ranges, replaces every series and y axis, adds the optional standard and goal lines in
     * weight mode, and resets the x range around getCurrentDate.
     */
    private void updateChart() {
        Logger.logDetail(TAG, "updateFragments", "START");
        // 200 and 0 act as "no point yet" sentinels. A minValue still at 200 tells
        // attachDummySeries that nothing was plotted.
        float minValue = 200;
        float maxValue = 0;
        float lastYvalue = 0;
        // For BMI, 0 means unset for the minimum; the check when points are added handles that.
        float minValue2 = 0;
        float maxValue2 = 0;
        float lastYvalue2 = 0;
        // The month walk starts at the first of firstDay's month, so every month bucket in the
        // window is visited. Readings before firstDay are filtered out per reading. Example: if
        // firstDay is the 10th, the loop starts on the 1st, and readings from the 1st to the 9th
        // are skipped.
        Date firstDay = getFirstDay();
        Date startDate = DateTimeUtil.startOfMonth(firstDay);
        Date endDate = getLastDay();
        SimpleDataAdapter<Date, Float> graphDataAdapter = new SimpleDataAdapter<Date, Float>();
        SimpleDataAdapter<Date, Float> graphDataAdapter2 = new SimpleDataAdapter<Date, Float>();
        SimpleDataAdapter<Date, Float> graphDataAdapterStandard = new SimpleDataAdapter<Date, Float>();
        SimpleDataAdapter<Date, Float> graphDataAdapterTarget = new SimpleDataAdapter<Date, Float>();

        Date currentDate = startDate;
        while (!currentDate.after(endDate)) {

            Date keyDate = DateTimeUtil.startOfMonth(currentDate);
            List<VitalWeight> currentWeights = this.weightsByDate.get(keyDate);
            if (currentWeights != null) {
                for (VitalWeight vitalData : currentWeights) {
                    Date currentDateTime = DateTimeUtil.parseIsoDateTime(vitalData.dates[0]);
                    if (currentDateTime == null || currentDateTime.before(firstDay)
                            || currentDateTime.after(endDate)) {
                        continue;
                    }
                    // Each reading overwrites lastYvalue. lastYvalue2 is only set in weight mode,
                    // so in other modes it stays 0 and no BMI point is added.
                    switch (mode) {
                    case WEIGHT:
                        lastYvalue = vitalData.weights[0];
                        lastYvalue2 = vitalData.bmi[0];
                        break;
                    case BODY_FAT:
                        lastYvalue = vitalData.bodyFats[0];
                        break;
                    case SKELETAL:
                        lastYvalue = vitalData.skeletalFullBodys[0];
                        break;
                    }

                    // A value of 0 or less counts as missing: it adds no point and does not widen
                    // the range.
                    if (lastYvalue > 0) {
                        if (maxValue < lastYvalue) {
                            maxValue = lastYvalue;
                        }

                        if (minValue > lastYvalue) {
                            minValue = lastYvalue;
                        }

                        DataPoint<Date, Float> graphData = new DataPoint<Date, Float>(currentDateTime, lastYvalue);
                        graphDataAdapter.add(graphData);

                        Logger.logInfo(TAG, "[chart] " + graphData.getX().toString() + " : " + graphData.getY());
                    }

                    if (lastYvalue2 > 0) {
                        if (maxValue2 < lastYvalue2) {
                            maxValue2 = lastYvalue2;
                        }

                        if (minValue2 == 0) {
                            minValue2 = lastYvalue2;
                        } else if (minValue2 > lastYvalue2) {
                            minValue2 = lastYvalue2;
                        }

                        graphDataAdapter2.add(new DataPoint<Date, Float>(currentDateTime, lastYvalue2));
                    }
                }
            }
            currentDate = DateTimeUtil.addMonths(currentDate, 1);
        }
        // Adds 1 of headroom only when data exists. Example: a highest weight of 65.3 gives 66.3.
        if(maxValue != 0){
            maxValue = maxValue + 1;
        }
        // The BMI axis gets 1 of margin on each side, or 18..22 when there is no BMI. Example: BMI
        // from 21.4 to 23.0 gives 20.4..24.0.
        float graphInitMinVal2 = (minValue2 != 0 ? minValue2 - 1 : 18);
        float graphInitMaxVal2 = (maxValue2 != 0 ? maxValue2 + 1 : 22);

        // add body Weight series
        ShinobiChart chart = getChart();
        // Without a chart, nothing is drawn and the ranges found above are dropped.
        if (chart == null) {
            return;
        }
        // The range listeners set in getChart can rewrite currentDayIndex while axes and series
        // are replaced. It is saved here and restored once the chart is rebuilt.
        int dayIndex = currentDayIndex;

        // The series are copied first, so removing them does not change the collection being
        // looped over.
        List<Series> srList = Lists.newArrayList(chart.getSeries());

        for (Series sr : srList) {
            chart.removeSeries(sr);
        }

        NumberAxis yAxis;
        Axis axisX;
        LineSeries bodyWeightSeries = new LineSeries();
        bodyWeightSeries.setDataAdapter(graphDataAdapter);

        LineSeriesStyle bodyWeightSeriesStyle = bodyWeightSeries.getStyle();
        bodyWeightSeriesStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorTopStringPurple1));
        bodyWeightSeriesStyle.setLineWidth(3F);

        bodyWeightSeriesStyle.getPointStyle().setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorTopStringPurple1));
        bodyWeightSeriesStyle.getPointStyle().setPointsShown(true);
        bodyWeightSeriesStyle.getPointStyle().setRadius(5F);
        bodyWeightSeriesStyle.getPointStyle().setInnerRadius(0);

        bodyWeightSeriesStyle.getSelectedPointStyle().setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorTopStringPurple1));
        bodyWeightSeriesStyle.getSelectedPointStyle().setPointsShown(true);
        bodyWeightSeriesStyle.getSelectedPointStyle().setRadius(5F);
        bodyWeightSeriesStyle.getSelectedPointStyle().setInnerRadius(0);

        LineSeries standardBodyWeightSeries = new LineSeries();
        LineSeries targetBodyWeightSeries = new LineSeries();
        // Every y axis is removed, and the main axis is then taken from getYAxis, so BMI axes from
        // earlier calls do not pile up.
        List<Axis<?, ?>> yAxes = chart.getAllYAxes();
        for (int i = 0; i < yAxes.size(); i++) {
            chart.removeYAxis(yAxes.get(i));
        }
        yAxis = (NumberAxis) getYAxis();
        yAxis.setLabelFormat(new DecimalFormat("#,###.0;-#,###.0"));

        // Padding depends on the mode; see getDefaultMinValue and getDefaultMaxValue.
        yAxis.setRangePaddingLow(getDefaultMinValue(mode));
        yAxis.setRangePaddingHigh(getDefaultMaxValue(mode));
        yAxis.requestCurrentDisplayedRange(Double.valueOf(minValue), Double.valueOf(maxValue), false, true);

        yAxis.enableGesturePanning(true);
        yAxis.enableGestureZooming(true);
        yAxis.enableMomentumPanning(true);
        yAxis.enableMomentumZooming(true);

        axisX = getXAxis();
        // The hidden line is given the lowest plotted value, or 0 when nothing was plotted.
        attachDummySeries(minValue != 200 ? minValue : 0, mode, true);
        // In weight mode, BMI is tied to the right axis explicitly, while weight uses the default
        // axes. The right axis cannot be panned or zoomed, so only the weight scale follows
        // gestures.
        if (mode == GraphMode.WEIGHT) {

            LineSeries bmiSeries = new LineSeries();

            bmiSeries.setDataAdapter(graphDataAdapter2);

            LineSeriesStyle bmisSeriesStyle = bmiSeries.getStyle();
            bmisSeriesStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.weight_view_fragment_bmi_graph_color));
            bmisSeriesStyle.setLineWidth(3F);

            bmisSeriesStyle.getPointStyle().setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.weight_view_fragment_bmi_graph_color));
            bmisSeriesStyle.getPointStyle().setPointsShown(true);
            bmisSeriesStyle.getPointStyle().setRadius(5F);
            bmisSeriesStyle.getPointStyle().setInnerRadius(0);

            bmisSeriesStyle.getSelectedPointStyle().setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.weight_view_fragment_bmi_graph_color));
            bmisSeriesStyle.getSelectedPointStyle().setPointsShown(true);
            bmisSeriesStyle.getSelectedPointStyle().setRadius(5F);
            bmisSeriesStyle.getSelectedPointStyle().setInnerRadius(0);

            NumberAxis rightYAxis = createRightYAxis(graphInitMinVal2, graphInitMaxVal2);
            rightYAxis.setRangePaddingLow(getDefaultMinValue(mode));
            rightYAxis.setRangePaddingHigh(getDefaultMaxValue(mode));
            rightYAxis.requestCurrentDisplayedRange(Double.valueOf(graphInitMinVal2), Double.valueOf(graphInitMaxVal2), false, true);
            chart.addYAxis(rightYAxis);
            rightYAxis.enableGesturePanning(false);
            rightYAxis.enableGestureZooming(false);
            rightYAxis.enableMomentumPanning(false);
            rightYAxis.enableMomentumZooming(false);

            chart.addSeries(bmiSeries, axisX, rightYAxis);
            chart.addSeries(bodyWeightSeries);

            axisX.enableGesturePanning(true);
            axisX.enableGestureZooming(true);
            axisX.enableMomentumPanning(true);
            axisX.enableMomentumZooming(true);
        } else {
            chart.addSeries(bodyWeightSeries);
        }

        // Standard weight is 22 × height², with height converted from cm to m and rounded half-up
        // to one decimal. Example: 170 cm → 1.7 × 1.7 × 22 ≈ 63.58 → 63.6.
        if (mode == GraphMode.WEIGHT && SharedPreferencesUtil.isShowStandardBodyWeight(activity.getApplicationContext())) {
            Float sizeOfHeight = Float.valueOf(SharedPreferencesUtil.readMyHeight(activity.getApplicationContext())) / 100;
            Float minValue1 = sizeOfHeight * sizeOfHeight * 22;// 標準体重：身長{m} * 身長{m} * 22

            // 小数点以下1桁で四捨五入
            BigDecimal bc = new BigDecimal(Float.toString(minValue1));
            bc = bc.setScale(1, BigDecimal.ROUND_HALF_UP);

            if (bc != null) {
                standardBodyWeight = bc.floatValue();
                // Two points with equal y, at firstDay and lastDay, draw a flat reference line
                // across the whole window.
                graphDataAdapterStandard.add(new DataPoint<Date, Float>(getFirstDay(), standardBodyWeight));
                graphDataAdapterStandard.add(new DataPoint<Date, Float>(getLastDay(), standardBodyWeight));
                Logger.logDetail(TAG, "updateFragments", "standardBodyWeight:" + standardBodyWeight);

                standardBodyWeightSeries.getStyle().setLineShown(true);
                standardBodyWeightSeries.setDataAdapter(graphDataAdapterStandard);
                LineSeriesStyle stSeriesStyle = standardBodyWeightSeries.getStyle();

                stSeriesStyle.setLineShown(true);
                stSeriesStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorOrange));
                stSeriesStyle.setLineWidth(1F);
                chart.addSeries(standardBodyWeightSeries);
            }
        }

        if (mode == GraphMode.WEIGHT && SharedPreferencesUtil.isShowGoalBodyWeight(activity.getApplicationContext())) {
            Float targetBodyWeight = SharedPreferencesUtil.getGoalWeight(activity.getApplicationContext());

            // A stored goal of -1 draws no goal line.
            if (targetBodyWeight != -1) {
                graphDataAdapterTarget.add(new DataPoint<Date, Float>(getFirstDay(), targetBodyWeight));
                graphDataAdapterTarget.add(new DataPoint<Date, Float>(getLastDay(), targetBodyWeight));
                Logger.logDetail(TAG, "updateFragments", "targetBodyWeight:" + targetBodyWeight);

                targetBodyWeightSeries.getStyle().setLineShown(true);
                targetBodyWeightSeries.setDataAdapter(graphDataAdapterTarget);
                LineSeriesStyle targetSeriesStyle = targetBodyWeightSeries.getStyle();

                targetSeriesStyle.setLineShown(true);
                targetSeriesStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorRed));
                targetSeriesStyle.setLineWidth(1F);
                chart.addSeries(targetBodyWeightSeries);
            }
        }
        this.currentDayIndex = dayIndex;

        // load時に半日分ずらす
        Date endCalcDate = DateTimeUtil.addHours(getCurrentDate(), 12);
        Date startCalcDate = DateTimeUtil.addDaysFromMidnight(endCalcDate, -displayPeriod.getDays());
        axisX.setDefaultRange(new DateRange(startCalcDate, endCalcDate));
        axisX.requestCurrentDisplayedRange(startCalcDate, endCalcDate, false, true);

        chart.redrawChart();
        Logger.logDetail(TAG, "updateFragments", "END");
    }

    /**
     * The three branches do the same thing. The chart is rebuilt, the header is refreshed for
     * currentDayIndex, and only then is rangeUpdating cleared, so range changes caused by the
     * rebuild are ignored by the axis listeners.
     */
    private void updateDateLabelAfterLoad() {
        Logger.logDetail(TAG, "vitalDataLoadedEvent", "START");
        switch (mode) {
        case WEIGHT:
            updateChart();
            break;
        case BODY_FAT:
            updateChart();
            break;
        case SKELETAL:
            updateChart();
            break;
        }
        updateDateLabel(currentDayIndex);
        rangeUpdating = false;
        Logger.logDetail(TAG, "vitalDataLoadedEvent", "END");
    }

    /**
     * Splits one VitalWeight holding parallel arrays into one-reading records grouped by month,
     * skipping null dates. Nothing is stored when dates[0] is null. Results are merged into
     * weightsByDate with the same month-order rule as loadFileVitalWeight.
     */
    private <T> void cacheVitalData(T result) {
        VitalWeight vitalData = (VitalWeight) result;

        if (vitalData.dates[0] != null) {

            List<VitalWeight> currentWeights = Lists.newArrayList();
            Date currentFirstDay = DateTimeUtil.startOfMonth(DateTimeUtil.parseIsoDateTime(vitalData.dates[0]));

            // Index i is read from every array, so all arrays are expected to be at least as long
            // as dates.
            for (int i = 0; i < vitalData.dates.length; i++) {
                if (vitalData.dates[i] != null) {
                    Date dataDate = DateTimeUtil.parseIsoDateTime(vitalData.dates[i]);

                    // 違う月の判定
                    if (!DateTimeUtil.isSameMonth(currentFirstDay, dataDate)) {
                        weightsByDate.put(currentFirstDay, currentWeights);
                        currentFirstDay = DateTimeUtil.startOfMonth(dataDate);
                        currentWeights = Lists.newArrayList();
                    }

                    VitalWeight newData = VitalWeight.getFatInstance(1);
                    newData.dates[0] = vitalData.dates[i];
                    newData.weights[0] = vitalData.weights[i];
                    newData.bodyFats[0] = vitalData.bodyFats[i];
                    newData.skeletalFullBodys[0] = vitalData.skeletalFullBodys[i];
                    newData.bmi[0] = vitalData.bmi[i];

                    currentWeights.add(newData);

                }
            }

            if (currentWeights.size() > 0) {
                weightsByDate.put(currentFirstDay, currentWeights);
            }

        }
    }

    /**
     * In weight mode the window starts 92 days before the start of the JST day for endDayIndex,
     * but never earlier than minDate. Example: if that start would fall before minDate, minDate is
     * used. Other modes use the base window.
     */
    @Override
    protected Date getFirstDay() {
        Logger.logDetail(TAG, "firstDay", "START");
        if (mode == GraphMode.WEIGHT) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(DateTimeUtil.getStartOfJstDay(endDayIndex));
            // 体重タブでは92日前から表示する
            cal.add(Calendar.DATE, -92);
            Date start = cal.getTime();
            Date min = minDate.getTime();
            // minDateより前にならないようにする
            if (start.getTime() <= min.getTime()) {
                start.setTime(min.getTime());
            }
            Logger.logDetail(TAG, "firstDay", "END");
            return start;
        } else {
            Logger.logDetail(TAG, "firstDay", "END");
            return super.getFirstDay();
        }
    }

    /**
     * In weight mode, each call installs new x-axis listeners that page the data window. Zoomed in
     * (below 1.0), paging runs after the axis stops and bounces; at 1.0 or more it runs on each
     * range change. A view past getLastDay loads a later window, and a view near getFirstDay loads
     * an earlier one. Otherwise only the selected day changes, kept no later than today.
     */
    @Override
    protected ShinobiChart getChart() {
        Logger.logDetail(TAG, "getChart", "START");
        ShinobiChart chart = super.getChart();

        if (chart == null) {
            return null;
        }
        if (mode == GraphMode.WEIGHT) {
            chart.setOnAxisMotionStateChangeListener(new ShinobiChart.OnAxisMotionStateChangeListener() {
                @Override
                public void onAxisMotionStateChange(Axis<?, ?> axis) {
                    Logger.logDetail(TAG, "onAxisMotionStateChange", "START");
                    // While a load started here is running, these events are ignored;
                    // updateDateLabelAfterLoad clears the flag.
                    if (rangeUpdating) {
                        return;
                    }
                    if (axis == chart.getXAxis()) {
                        DateRange graphRange = (DateRange) axis.getCurrentDisplayedRange();

                        if (axis.getMotionState() == Axis.MotionState.STOPPED) {
                            Logger.logDetail(TAG, "onAxisRangeChange", "motion stoped.");
                            motionStopped = true;
                        }

                        // ズームアウトで1倍以上の場合は表示期間を変更しない
                        if (axis.getZoomLevel() >= 1.0) {
                            Logger.logDetail(TAG, "onAxisRangeChange", "zoom out 1.0 over. zoomLevel = " + axis.getZoomLevel());
                            motionStopped = false;
                        }

                        // ズームインの場合
                        if (axis.getZoomLevel() < 1.0 && motionStopped) {
                            // When zoomed in, the earlier-window trigger uses three times
                            // rangeDays. Example: a rangeDays of 7 means the view's end must fall
                            // before firstDay + 21 days.
                            Integer chszDay = (rangeDays * 3);

                            // 帯の状態が、BOUNCINGの場合
                            if (axis.getMotionState() == Axis.MotionState.BOUNCING) {
                                // 帯が最大値を超えたかチェック
                                if (graphRange.getMaximum().after(DateTimeUtil.addDaysFromMidnight(getLastDay(), -1)) &&
                                        graphRange.getMaximum().before(DateTimeUtil.getStartOfJstDay(todayIndex))) {
                                    // rangeUpdatingに日付更新中にする
                                    rangeUpdating = true;
                                    Logger.logDetail(TAG, "Axis change", "range max:" + graphRange.getMaximum() + " lastDay():" + getLastDay());
                                    // 非表示期間を含めて取得/描画期間へ
                                    currentDayIndex = DateTimeUtil.daysFromToday(graphRange.getMaximum()) - 1;
                                    endDayIndex = currentDayIndex + 60 + 1 + offsetDays;
                                    // 取得期間が今日までを超える場合 today日までとする
                                    if (endDayIndex > todayIndex) {
                                        endDayIndex = todayIndex;
                                    }
                                    motionStopped = false;
                                    // データ取得
                                    showProgressDialog();
                                    loadVitalData(getFirstDay(), getLastDay());
                                } else if (graphRange.getMaximum().before(DateTimeUtil.addDaysFromMidnight(getFirstDay(), chszDay)) &&
                                        graphRange.getMinimum().after(minDate.getTime())) {
                                    // rangeUpdatingに日付更新中にする
                                    rangeUpdating = true;
                                    Logger.logDetail(TAG, "Axis change", "range min:" + graphRange.getMinimum() + " firstDay():" + getFirstDay());
                                    // Moves the window back. Example: view end at index 100 with
                                    // offsetDays 0 gives currentDayIndex 41 and endDayIndex 40.
                                    currentDayIndex = DateTimeUtil.daysFromToday(graphRange.getMaximum()) - 60 + 1 + offsetDays;
                                    endDayIndex = currentDayIndex - 1;
                                    motionStopped = false;
                                    // データ取得
                                    showProgressDialog();
                                    loadVitalData(getFirstDay(), getLastDay());
                                } else {
                                    // 未来日のデータを表示しようとしていないか判定
                                    if (axis.getMotionState() != Axis.MotionState.BOUNCING) {
                                        if (todayIndex >= DateTimeUtil.daysFromToday(graphRange.getMaximum())) {
                                            Logger.logDetail(TAG, "Axis change", "range before");
                                            lastSelectedDate = graphRange.getMaximum();
                                            currentDayIndex = DateTimeUtil.daysFromToday(graphRange.getMaximum());
                                        } else {
                                            try {
                                                Logger.logDetail(TAG, "Axis change", "range after");
                                                // The digits and colons in the first pattern are
                                                // literals, so formatting and parsing back gives
                                                // today at 23:59:59. Locale.US keeps the digits
                                                // ASCII. On a ParseException, lastSelectedDate is set to
                                                // null.
                                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.US);
                                                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                                lastSelectedDate = format2.parse(format1.format(new Date()));
                                            } catch (ParseException e) {
                                                Logger.logDetail(TAG, "range after err", e.getMessage());
                                                lastSelectedDate = null;
                                            }
                                            currentDayIndex = todayIndex;
                                        }
                                    }
                                }
                            }
                            // The header follows currentDayIndex after any zoomed-in handling,
                            // even when no load was started.
                            updateDateLabel(currentDayIndex);
                        }
                    }
                    Logger.logDetail(TAG, "onAxisMotionStateChange", "END");
                }
            });
            chart.setOnAxisRangeChangeListener(new ShinobiChart.OnAxisRangeChangeListener() {
                @Override
                public void onAxisRangeChange(Axis<?, ?> axis) {
                    Logger.logDetail(TAG, "onAxisRangeChange", "START");
                    if (rangeUpdating) {
                        return;
                    }
                    if (axis == chart.getXAxis()) {

                        DateRange graphRange = (DateRange) axis.getCurrentDisplayedRange();

                        // Only views at zoom 1.0 or more are handled here; zoomed-in paging is
                        // left to the motion listener.
                        if (axis.getZoomLevel() >= 1.0) {

                            // 帯が最大値を超えたかチェック
                            if (graphRange.getMaximum().after(getLastDay()) &&
                                    graphRange.getMaximum().before(DateTimeUtil.getStartOfJstDay(todayIndex))) {
                                // rangeUpdatingに日付更新中にする
                                rangeUpdating = true;
                                Logger.logDetail(TAG, "Axis change", "range max:" + graphRange.getMaximum() + " lastDay():" + getLastDay());
                                // 非表示期間を含めて取得/描画期間へ
                                currentDayIndex = DateTimeUtil.daysFromToday(graphRange.getMaximum()) - 1;
                                endDayIndex = currentDayIndex + 60 + 1 + offsetDays;

                                // 取得期間が今日までを超える場合today日までとする
                                if (endDayIndex > todayIndex) {
                                    endDayIndex = todayIndex;
                                }
                                // データ取得
                                showProgressDialog();
                                loadVitalData(getFirstDay(), getLastDay());
                                // 帯が最小値以下になったかチェック　minDate以前は最小値とする
                            } else if (graphRange.getMaximum().before(DateTimeUtil.addDaysFromMidnight(getFirstDay(), rangeDays)) &&
                                    graphRange.getMinimum().after(minDate.getTime())) {
                                // rangeUpdatingに日付更新中にする
                                rangeUpdating = true;
                                Logger.logDetail(TAG, "Axis change", "range min:" + graphRange.getMinimum() + " firstDay():" + getFirstDay());
                                // 非表示期間を含めて取得/描画期間へ
                                currentDayIndex = DateTimeUtil.daysFromToday(graphRange.getMaximum());
                                endDayIndex = currentDayIndex + 1;
                                // データ取得
                                showProgressDialog();
                                rangeUpdating = true;
                                loadVitalData(getFirstDay(), getLastDay());
                            } else {
                                // 未来日のデータを表示しようとしていないか判定
                                if (axis.getMotionState() != Axis.MotionState.BOUNCING) {
                                    // A view ending today or earlier selects that end moment. A
                                    // view reaching into the future selects 23:59:59 today and
                                    // todayIndex.
                                    if (todayIndex >= DateTimeUtil.daysFromToday(graphRange.getMaximum())) {
                                        Logger.logDetail(TAG, "Axis change", "range before");
                                        lastSelectedDate = graphRange.getMaximum();
                                        currentDayIndex = DateTimeUtil.daysFromToday(graphRange.getMaximum());
                                    } else {
                                        try {
                                            Logger.logDetail(TAG, "Axis change", "range after");
                                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.US);
                                            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                            lastSelectedDate = format2.parse(format1.format(new Date()));
                                        } catch (ParseException e) {
                                            Logger.logDetail(TAG, "range after err", e.getMessage());
                                            lastSelectedDate = null;
                                        }
                                        currentDayIndex = todayIndex;
                                    }
                                }
                            }
                        }
                    }
                    // Runs for every axis and every zoom level, including while a load is running;
                    // updateDateLabel skips the search when nothing it tracks has changed.
                    updateDateLabel(currentDayIndex);
                    Logger.logDetail(TAG, "onAxisRangeChange", "END");
                }
            });
        }
        Logger.logDetail(TAG, "getChart", "END");
        return chartView.getShinobiChart();
    }

    /**
     * Clears weightsByDate and then fills it according to the mode. In weight mode with the
     * cache-update flag set, a valid result is written to the file and read back; otherwise the
     * stale file may be deleted, any error is reported, and the file is read. With the flag clear,
     * a valid result is grouped in memory, and a null or wrong-type result falls back to the file.
     * Body fat and skeletal muscle never use the file.
     */
    @Override
    protected <T> void onVitalDataLoaded(T result) {
        Logger.logDetail(TAG, "myVitalDataLoaded", "START");
        weightsByDate = Maps.newHashMap();
        switch (mode) {
        case WEIGHT:
            if (SharedPreferencesUtil.getKeyWeightCacheUpdate(activity.getApplicationContext())) {
                // キャッシュ更新
                Thread putIntentThread = null;
                // Compares exact class names, so null and every other type, subclasses included,
                // take the error path.
                if (result != null && result.getClass().getName().equals(VitalWeight.class.getName())) {
                    // ファイルの書き込みスレッド
                    VitalWeight VitalData = (VitalWeight) result;
                    List<VitalWeight> vitals = Lists.newArrayList();

                    // When dates[0] is null, an empty list is written, and the file then holds no
                    // readings.
                    if (VitalData.dates[0] != null) {

                        for (int i = 0; i < VitalData.dates.length; i++) {
                            if (VitalData.dates[i] != null) {
                                VitalWeight newData = VitalWeight.getFatInstance(1);
                                newData.dates[0] = VitalData.dates[i];
                                newData.weights[0] = VitalData.weights[i];
                                newData.bodyFats[0] = VitalData.bodyFats[i];
                                newData.skeletalFullBodys[0] = VitalData.skeletalFullBodys[i];
                                newData.bmi[0] = VitalData.bmi[i];

                                vitals.add(newData);
                            }
                        }
                    }

                    // The list of one-reading records is the format that loadFileVitalWeight reads
                    // back.
                    String json = new Gson().toJson(vitals);

                    putIntentThread = new Thread(
                            // PutFile
                            new PutFileRunnable(json)
                    );
                } else {
                    // 通信エラー時　古いファイルが残っておれば削除
                    if (mFileGetFlg) {
                        if (!FileUtil.deleteFile(activity.getApplicationContext(), "WeightGraph.dat")) {
                            // ファイル削除失敗
                            Logger.logDetail(TAG, "PutFileRunnable#doInBackground", "DELETE_FILE_ERROR");
                        }
                    }
                    // エラーフラグチェック
                    if (((WmApplication) activity.getApplicationContext()).isWeightVitalErrorFlg()) {
                        // メッセージ出力
                        SimpleDialogFragment.showWithTarget(this, fragmentManager, TAG, getString(R.string.error_title), getString(R.string.error_get_device_and_weight_data), getString(R.string.dialog_positive_button_label_default), null, 103);
                    }

                    GetFileRunnable getFileRunnable = new GetFileRunnable();
                    putIntentThread = new Thread(getFileRunnable);
                }
                // The drawing happens later, in GetFileRunnable.onPostExecute, on the UI thread.
                putIntentThread.start();
            } else {
                // キャッシュ使用時
                if (result != null && result.getClass().getName().equals(VitalWeight.class.getName())) {
                    cacheVitalData(result);
                    updateDateLabelAfterLoad();
                } else {
                    // エラーフラグチェック
                    if (((WmApplication) activity.getApplicationContext()).isWeightVitalErrorFlg()) {
                        // メッセージ出力
                        SimpleDialogFragment.showWithTarget(this, fragmentManager, TAG, getString(R.string.error_title), getString(R.string.error_get_device_and_weight_data), getString(R.string.dialog_positive_button_label_default), null, 103);
                    }

                    GetFileRunnable getFileRunnable = new GetFileRunnable();
                    Thread getThread = new Thread(getFileRunnable);
                    getThread.start();
                }
            }
            break;
        case BODY_FAT:
        case SKELETAL:
            // These modes group the result in memory, and they redraw even after a failed load,
            // using the map emptied above.
            if (result != null && result.getClass().getName().equals(VitalWeight.class.getName())) {
                cacheVitalData(result);
                updateDateLabelAfterLoad();
            } else {
                updateDateLabelAfterLoad();
            }
            break;
        }
        Logger.logDetail(TAG, "myVitalDataLoaded", "END");
    }

    /**
     * Weight mode hides the indicator and skips the base redraw; the other modes show it and let
     * the base class draw it.
     */
    @Override
    protected void redrawIndicator() {
        if (indicatorView != null) {
            if (mode == GraphMode.WEIGHT) {
                indicatorView.setVisibility(View.GONE);
                return;
            } else {
                indicatorView.setVisibility(View.VISIBLE);
            }
        }
        super.redrawIndicator();
    }

    /**
     * The task is registered before load starts so that onStop can cancel it. The end date is
     * extended to the end of its day, so readings from the last day are included.
     */
    @Override
    protected void loadVitalData(Date start, Date end) {
        Logger.logDetail(TAG, "requestGetVitalData", "START");
        WeightDataTask task = new WeightDataTask(activity.getApplicationContext());
        pendingRequests.add(task);
        task.load(start, DateTimeUtil.endOfDay(end), displayPeriod.getDays(), new VitalDataListener(task), new VitalDataErrorListener());
        Logger.logDetail(TAG, "requestGetVitalData", "END");
    }

    /**
     * Adds an invisible flat series across firstDay..lastDay. If minValue is at least the mode's
     * default (1 or 5), the line sits at minValue; otherwise it sits at the gap. Example: body fat
     * with no data gives minValue 0, so the line is at 5 − 0 = 5. Weight at 60 gives a line at 60.
     */
    protected void attachDummySeries(float minValue, GraphMode mode, boolean force) {
        Logger.logDetail(TAG, "attachDummySeries", "START");
        Date firstDay = getFirstDay();
        Date lastDay = getLastDay();
        SimpleDataAdapter<Date, Float> graphDataAdapter = new SimpleDataAdapter<>();

        double realMinValue = getDefaultMinValue(mode);
        if (minValue >= realMinValue) {
            graphDataAdapter.add(new DataPoint<Date, Float>(firstDay, minValue));
            graphDataAdapter.add(new DataPoint<Date, Float>(lastDay, minValue));
        } else {
            // dx = 実際の最小値 - 配置したい値
            float dx = (float) (realMinValue - minValue);
            graphDataAdapter.add(new DataPoint<Date, Float>(firstDay, dx));
            graphDataAdapter.add(new DataPoint<Date, Float>(lastDay, dx));
        }
        LineSeries dummySeries1 = new LineSeries();
        dummySeries1.getStyle().setLineShown(false);
        dummySeries1.setDataAdapter(graphDataAdapter);
        // This calls getChart again, which in weight mode installs new axis listeners.
        getChart().addSeries(dummySeries1);

        Logger.logDetail(TAG, "attachDummySeries", "END");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");
        Logger.logDetail(TAG, "onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);
        // 100 is the request code used when the edit list is opened from the menu. Whatever the
        // result code, cached readings and the header are cleared, and the previous-state fields
        // are reset so the next updateDateLabel searches again.
        if (requestCode == 100) {
            Logger.logDetail(TAG, "onActivityResult", "キャッシュクリア");
            weightsByDate = Maps.newHashMap();
            clearGraph();
            selectedDayIndex = 0;
            previousDateRange = null;
            previousMode = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    /**
     * Switches the mode and redraws. It is ignored until endDayIndex is set. updateModeView later
     * checks the same button again; RadioGroup ignores a check of the already checked id, so this
     * does not loop.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Logger.logDetail(TAG, "onCheckedChanged", "START");
        if (endDayIndex == null) {
            return;
        }
        switch (checkedId) {
        case R.id.weight_radiobutton_weight:
            AnalyticsEvents.sendTapEvent(activity.getApplication(), "体重グラフ画面の表示切り替え_体重タップ");
            clearGraph();
            showWeightMode();
            break;
        case R.id.weight_radiobutton_fat:
            AnalyticsEvents.sendTapEvent(activity.getApplication(), "体重グラフ画面の表示切り替え_体脂肪率タップ");
            clearGraph();
            showBodyFatMode();
            break;
        case R.id.weight_radiobutton_skeletal:
            AnalyticsEvents.sendTapEvent(activity.getApplication(), "体重グラフ画面の表示切り替え_骨格筋率タップ");
            clearGraph();
            showSkeletalMode();
            break;
        }
        Logger.logDetail(TAG, "onCheckedChanged", "END");
    }

    @Override
    public void onClickPositiveButton(int id) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id : " + id);
        // 102 is the dialog shown when loadFileVitalWeight cannot read the file. Its positive
        // button resets the header state and reloads from the network.
        if (id == 102) {
            selectedDayIndex = 0;
            previousDateRange = null;
            loadVitalData(getFirstDay(), getLastDay());
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Argument 0 means weight, 1 body fat, 2 skeletal muscle, and any other value falls back
        // to weight. getArguments must not be null.
        int arguMode01 = getArguments().getInt("mode");
        mode = arguMode01 == 0 ? GraphMode.WEIGHT : (arguMode01 == 1 ? GraphMode.BODY_FAT : (arguMode01 == 2 ? GraphMode.SKELETAL
                : GraphMode.WEIGHT));
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
        // メニュー項目を追加
        MenuItem inputItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.btn_label_edit));
        if (inputItem != null) {
            inputItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            inputItem.setIcon(0);
            inputItem.setVisible(true);
        }
        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");
        View rootView = inflater.inflate(R.layout.activity_weight_view, container, false);
        // The root view is stored before updateLegendVisibility and updateModeView, because both
        // look up their views through it.
        mRootView = rootView;
        try {
            RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.weight_radiobutton);
            if (rg != null) {
                rg.setOnCheckedChangeListener(this);
            }
        } catch (Exception e) {
            Logger.logWarningDetail(TAG, "setDateView", e);
        }

        updateLegendVisibility();
        updateModeView();
        setDateView(false);
        Logger.logDetail(TAG, "onCreateView", "END");
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        Logger.logDetail(TAG, "onOptionsItemSelected", "itemId: " + item.getItemId());
        // Taps that come too fast are consumed by returning true, so nothing else handles them.
        if (!AppUtils.isClickAllowed()) {
            Logger.logInfo(TAG, "連打検知");
            return true;
        }
        switch (item.getItemId()) {
        case Menu.NONE:
            switch (mode) {
            case WEIGHT:
                AnalyticsEvents.sendTapEvent(activity.getApplication(), "体重グラフ画面の入力タップ");
                break;
            case BODY_FAT:
                AnalyticsEvents.sendTapEvent(activity.getApplication(), "体脂肪率グラフ画面の入力タップ");
                break;
            case SKELETAL:
                AnalyticsEvents.sendTapEvent(activity.getApplication(), "骨格筋率グラフ画面の入力タップ");
                break;
            }

            Intent intent = new Intent(activity, WeightDataListActivity.class);
            // The edit list opens on the header reading's date when there is one. Its return comes
            // to onActivityResult with request code 100.
            if (mCurrentWeight != null) {
                intent.putExtra("selected date", convertHeaderDate(mCurrentWeight.dates[0]));
            }
            startActivityForResult(intent, 100);
            break;
        case android.R.id.home:
            getFragmentManager().popBackStack();
            break;
        default:
            Logger.logDetail(TAG, "onOptionsItemSelected", "END");
            return super.onOptionsItemSelected(item);
        }

        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        switch (mode) {
        case WEIGHT:
            AnalyticsEvents.sendScreenView(activity.getApplication(), "体重グラフ");
            break;
        case BODY_FAT:
            AnalyticsEvents.sendScreenView(activity.getApplication(), "体脂肪率グラフ");
            break;
        case SKELETAL:
            AnalyticsEvents.sendScreenView(activity.getApplication(), "骨格筋率グラフ");
            break;
        }

        // Creates the chart when there is none yet, which in weight mode also installs its axis
        // listeners.
        if (chartView == null) {
            getChart();
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        updateModeView();
        // Reset on each start, so only a network load started by this start can lead to the cache
        // file being deleted on failure.
        mFileGetFlg = false;
        switch (mode) {
        case WEIGHT:
            if (needsDataReload()) {
                loadVitalData(getFirstDay(), getLastDay());
                mFileGetFlg = true;
            } else {
                // A null result here reaches onVitalDataLoaded's failure branch, which reads the
                // cache file instead of the network.
                vitalDataListener.onNotify(null);
            }
            break;
        case BODY_FAT:
        case SKELETAL:
            // Body fat and skeletal muscle always load from the network and never read the cache
            // check.
            loadVitalData(getFirstDay(), getLastDay());
            mFileGetFlg = true;
            break;
        }
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        // Every load still running is cancelled, so no result arrives while the fragment is
        // stopped.
        for (WeightDataTask r : pendingRequests) {
            r.cancelAll();
        }
        pendingRequests.clear();
        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * Searches only when the day, mode or period has changed. It walks back month by month, from
     * the selected day's month to firstDay's month. In each month it checks the newest reading
     * first, for one between firstDay and the end of the selected day with a positive value for
     * the mode. If the selected day has no reading, the latest earlier reading in the window is
     * shown.
     */
    @Override
    protected void updateDateLabel(int dayIndex) {
        Logger.logDetail(TAG, "changeDate", "START");
        super.updateDateLabel(dayIndex);
        // 前回描画した日付と描画範囲が変わっていなければ何もしない
        if (dayIndex != selectedDayIndex || previousMode != mode || previousDateRange != displayPeriod) {
            selectedDayIndex = dayIndex;
            previousDateRange = displayPeriod;
            previousMode = mode;
            Date dicb = DateTimeUtil.getStartOfJstDay(dayIndex);
            VitalWeight found = null;
            // Both limits are ISO strings. The test compares them with the stored dates lexically,
            // which matches time order only when both use the same format.
            final String endArg = DateTimeUtil.formatIsoDateTime(DateTimeUtil.endOfDay(dicb));
            Date firstDay = getFirstDay();
            final String startArg = DateTimeUtil.formatIsoDateTime(firstDay);

            Date currentFirstDay = DateTimeUtil.startOfMonth(firstDay);
            Date currentDate = DateTimeUtil.startOfMonth(dicb);

            while (!currentDate.before(currentFirstDay)) // 月毎の処理
            {
                List<VitalWeight> currentWeights = weightsByDate.get(currentDate);
                if (currentWeights != null && currentWeights.size() > 0) {
                    // 同じ月のデータの中を検索
                    if (mode == GraphMode.WEIGHT) {
                        // 体重モードの場合

                        found = Iterables.find(Lists.reverse(currentWeights), new Predicate<VitalWeight>() {
                            @Override
                            public boolean apply(VitalWeight data) {
                                return startArg.compareTo(data.dates[0]) <= 0 &&
                                        endArg.compareTo(data.dates[0]) >= 0 &&
                                        data.weights[0] > 0;
                            }
                        }, null);
                    } else if (mode == GraphMode.BODY_FAT) {
                        // 体脂肪率モードの場合
                        found = Iterables.find(Lists.reverse(currentWeights), new Predicate<VitalWeight>() {
                            @Override
                            public boolean apply(VitalWeight data) {
                                return startArg.compareTo(data.dates[0]) <= 0 &&
                                        endArg.compareTo(data.dates[0]) >= 0 &&
                                        data.bodyFats[0] > 0;
                            }
                        }, null);
                    } else if (mode == GraphMode.SKELETAL) {
                        // 骨格筋率モードの場合
                        found = Iterables.find(Lists.reverse(currentWeights), new Predicate<VitalWeight>() {
                            @Override
                            public boolean apply(VitalWeight data) {
                                return startArg.compareTo(data.dates[0]) <= 0 &&
                                        endArg.compareTo(data.dates[0]) >= 0 &&
                                        data.skeletalFullBodys[0] > 0;
                            }
                        }, null);
                    }
                }
                // The first match, in the newest month, ends the search.
                if (found != null) {
                    break;
                }

                currentDate = DateTimeUtil.addMonths(currentDate, -1);
            }

            // With no match the header shows placeholders.
            if (found == null) {
                // 表示すべきデータがない場合
                setCurrentWeight(null);
            } else {
                // 表示すべきデータがある場合
                setCurrentWeight(found);
            }
            showCurrentData(mode);
        }
        Logger.logDetail(TAG, "changeDate", "END");
    }

    /**
     * Clears only the header readings. The chart series stay until updateChart replaces them.
     */
    @Override
    protected void clearGraph() {
        Logger.logDetail(TAG, "clearCurrentData", "START");
        mCurrentBodyFatWeight = mCurrentSkeletalWeight = mCurrentWeight = null;
        Logger.logDetail(TAG, "clearCurrentData", "END");
    }

    /**
     * Does nothing here; editing is opened from the options menu in onOptionsItemSelected.
     */
    @Override
    protected void openInputScreen() {
    }
}
