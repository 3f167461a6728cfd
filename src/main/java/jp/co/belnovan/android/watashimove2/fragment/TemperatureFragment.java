/*
 * Shows basal body temperature readings as a line chart, with a header value for the selected day,
 * on top of the chart and date handling in BaseChartFragment. onStart starts a TemperatureDataTask
 * for the displayed period. Its callback drops the task from pendingRequests and hands the
 * response to vitalDataListener; onVitalDataLoaded then groups the readings by month into
 * temperaturesByDate. vitalDataLoadedEvent rebuilds the chart series and axes in updateFragments,
 * and updateDateLabel picks the newest positive reading up to the selected day into
 * currentTemperature for the header. The menu's edit item opens the record screen with request
 * code 100, whose result empties the cache, and onStop cancels unfinished tasks.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentavan.charts.Axis;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.LineSeriesStyle;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.Series;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.TemperatureRecordModActivity;
import jp.co.belnovan.android.watashimove2.api.TemperatureDataTask;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalTemperature;

public class TemperatureFragment extends BaseChartFragment {

    private static final String TAG = TemperatureFragment.class
            .getSimpleName();

    // データ取得処理中のプログレス処理を終わらせるために必要
    private Set<TemperatureDataTask> pendingRequests = Sets
            .newConcurrentHashSet();
    /**
     * Keyed by the first instant of each month (from DateTimeUtil.startOfMonth), not by day. Each
     * value holds that month's readings in the order the response listed them, one reading per
     * single-element VitalTemperature. Replaced with a new empty map on every load and on a
     * record-screen result.
     */
    private Map<Date, List<VitalTemperature>> temperaturesByDate = Maps
            .newHashMap();

    /**
     * Reading shown in the header: the newest one with a temperature above zero that lies between
     * getFirstDay() and the end of the selected day. It is null when no reading qualifies or after
     * clearGraph().
     */
    private VitalTemperature currentTemperature;

    // データ表示日用の変数
    private int dayOffset = 0;

    /**
     * Together with dayOffset, remembers the day index and display period of the last search in
     * updateDateLabel, so a repeat call with both unchanged returns early. It is reset to null
     * after a record-screen result.
     */
    private Period rangeMode = null;

    /**
     * Left empty; the record screen is opened from the options menu item instead.
     */
    @Override
    protected void openInputScreen() {
    }

    /**
     * 最初の日から最後の日まで、線を表示しないダミーの系列を追加する
     */
    private void attachDummySeries(float dVal, boolean isUpdate) {
        Logger.logDetail(TAG, "attachDummySeries", "START");

        Date firstDay = getFirstDay();
        Date lastDay = getLastDay();

        SimpleDataAdapter<Date, Float> dummyData = new SimpleDataAdapter<Date, Float>();
        // Values of 0.5 or more are used as they are; smaller ones become 0.5 minus the value.
        // With no readings updateFragments passes 0, giving points at 0.5; with a lowest reading
        // of 36.2, both points sit at 36.2.
        if (dVal >= 0.5d) {
            dummyData.add(new DataPoint<Date, Float>(firstDay, dVal));
            dummyData.add(new DataPoint<Date, Float>(lastDay, dVal));
        } else {
            dummyData.add(new DataPoint<Date, Float>(firstDay,
                    (float) (0.5d - dVal)));
            dummyData.add(new DataPoint<Date, Float>(lastDay,
                    (float) (0.5d - dVal)));
        }

        LineSeries<Date, Float> dummySeries = new LineSeries<Date, Float>();
        // Only the line is hidden; the series still has its two points, on the first and the last
        // day of the period.
        dummySeries.getStyle().setLineShown(false);
        dummySeries.setDataAdapter(dummyData);

        getChart().addSeries(dummySeries);
        Logger.logDetail(TAG, "attachDummySeries", "END");
    }

    private void updateCurrentData() {
        Logger.logDetail(TAG, "setTemperatureCurrentData", "START");
        // getString needs the fragment attached to its activity, so nothing is updated while it is
        // detached.
        if (isAdded()) {
            String valueString = getString(R.string.hint_temperature);
            String unitString = getString(R.string.celsius);
            String dateString = "----/--/--";

            if (currentTemperature == null) {

                // データなし
            } else {

                // データあり
                if (currentTemperature.basalBodyTemp[0] > 0.0f) {

                    // String.valueOf gives text such as "36.5" or "36.0"; the split below
                    // separates the integer digits from the fraction digits.
                    valueString = String.valueOf(currentTemperature.basalBodyTemp[0]);
                    String[] strs = valueString.split("\\.");

                    // 小数部が0の場合は小数第2位まで0で埋める
                    if (strs.length == 2) {
                        // 36.0f becomes "36" + ".00" = "36.00", while 36.5f is formatted with %.2f
                        // to "36.50"; Locale.US keeps a dot as the decimal separator.
                        if (strs[1].equals("0")) {
                            valueString = strs[0] + ".00";
                        } else {
                            valueString = String.format(Locale.US , "%.2f",currentTemperature.basalBodyTemp[0]);
                        }
                    } else {
                        // Text without exactly one dot is formatted with %.2f as well.
                        valueString = String.format(Locale.US , "%.2f",currentTemperature.basalBodyTemp[0]);
                    }

                } else {
                    // A temperature of zero or less shows the hint text, but the reading's date is
                    // still used below.
                    valueString = getString(R.string.hint_temperature);
                }

                unitString = getString(R.string.celsius);
                // The header date comes from the reading's own ISO date string, not from the
                // selected day, so it can show an earlier day.
                dateString = convertHeaderDate(currentTemperature.dates[0]);
            }

            setCurrentData(R.drawable.mini01, valueString, unitString,
                    dateString);
        }
        Logger.logDetail(TAG, "setTemperatureCurrentData", "END");
    }

    private void updateFragments() {
        Logger.logDetail(TAG, "updateFragments", "START");

        // The period runs from getFirstDay() to the end of getLastDay(). The month loop starts at
        // the first day's month start, so every month key that may hold readings in the period is
        // visited.
        final Date firstDay = getFirstDay();
        Date firstMonth = DateTimeUtil.startOfMonth(firstDay);
        final Date lastDay = DateTimeUtil.endOfDay(getLastDay());

        SimpleDataAdapter<Date, Float> temperatureDataAdapter = new SimpleDataAdapter<Date, Float>();
        float currentY = 0.0f;

        // Start values any real reading moves: 43 for the minimum and 0 for the maximum. If no
        // reading falls in the period, minValue stays 43, which the dummy-series call below
        // checks.
        float minValue = 43f;
        float maxValue = 0f;

        for (Date date = firstMonth; !date.after(lastDay); date = DateTimeUtil
                .addMonths(date, 1)) {
            // Each month's list is read by its month-start key; a month without readings gives
            // null and is skipped.
            List<VitalTemperature> vitalFatList = temperaturesByDate
                    .get(DateTimeUtil.startOfMonth(date));

            if (vitalFatList != null) {
                for (VitalTemperature vitalFat : vitalFatList) {
                    Date measuredAt = DateTimeUtil
                            .parseIsoDateTime(vitalFat.dates[0]);
                    // Readings with an unparseable date, or a date outside the period, are left
                    // out of both the series and the min/max.
                    if (measuredAt == null || measuredAt.before(firstDay)
                            || measuredAt.after(lastDay)) {
                        continue;
                    }

                    currentY = vitalFat.basalBodyTemp[0];

                    if (minValue > currentY) {
                        minValue = currentY;
                    }

                    if (maxValue < currentY) {
                        maxValue = currentY;
                    }

                    // X is truncated to the day, so all readings of one day share one x position.
                    DataPoint<Date, Float> dataPoint = new DataPoint<Date, Float>(
                            DateTimeUtil.truncateToDay(measuredAt), currentY);
                    temperatureDataAdapter.add(dataPoint);

                    Logger.logInfo(TAG, "[chart] " + dataPoint.getX().toString() + " : "
                            + dataPoint.getY());
                }
            }
        }

        LineSeries<Date, Float> temperatureSeries = new LineSeries<Date, Float>();
        temperatureSeries.setDataAdapter(temperatureDataAdapter);
        LineSeriesStyle lineStyle = temperatureSeries.getStyle();
        lineStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(),
                R.color.WLGradationPinkStart));
        lineStyle.setLineWidth(3.0f);
        lineStyle.getPointStyle().setColor(
                ContextCompat.getColor(activity
                        .getApplicationContext(),
                        R.color.WLGradationPinkStart));
        lineStyle.getPointStyle().setPointsShown(true);
        lineStyle.getPointStyle().setRadius(5.0f);
        lineStyle.getPointStyle().setInnerRadius(0.0f);

        ShinobiChart temperaturesChart = getChart();
        int sharedDay = currentDayIndex;
        // x軸(日付用)
        Axis<Date, ?> xAxis = getXAxis();
        // y軸(体温用)
        NumberAxis yAxis = (NumberAxis) getYAxis();

        // Y labels show one decimal, for example 36.5, and 0.5 of padding is added below and above
        // the data range.
        yAxis.setLabelFormat(new DecimalFormat("#,###.0;-#,###.0"));
        yAxis.setRangePaddingLow(0.5d);
        yAxis.setRangePaddingHigh(0.5d);
        yAxis.enableGesturePanning(true);
        yAxis.enableGestureZooming(true);
        yAxis.enableMomentumPanning(true);
        yAxis.enableMomentumZooming(true);

        Logger.logDetail(TAG, "updateFragment", "minValue: " + minValue + " maxValue: " + maxValue);
        // The visible y range is requested from the lowest to the highest reading found in the
        // period.
        yAxis.requestCurrentDisplayedRange(Double.valueOf(minValue),
                Double.valueOf(maxValue), false, true);

        // Series are copied into a new list first, so removal does not change the collection being
        // iterated. Every old series, including the previous dummy, is dropped.
        List<Series<?>> seriesList = Lists.newArrayList(temperaturesChart
                .getSeries());
        for (Series<?> series : seriesList) {
            temperaturesChart.removeSeries(series);
        }
        temperaturesChart.addSeries(temperatureSeries);
        // With no reading in the period minValue is still 43, so 0 is passed and the dummy points
        // land at 0.5.
        attachDummySeries(minValue==43f?0:minValue, false);
        // 元に戻す
        currentDayIndex = sharedDay;
        // The x window ends at noon of the current date and starts displayPeriod.getDays() days
        // earlier, as counted by addDaysFromMidnight.
        Date center = DateTimeUtil.addHours(getCurrentDate(), 12);
        Date start = DateTimeUtil.addDaysFromMidnight(center,
                -displayPeriod.getDays());

        xAxis.setDefaultRange(new DateRange(start, center));
        xAxis.requestCurrentDisplayedRange(start, center, false, true);

        temperaturesChart.redrawChart();
        Logger.logDetail(TAG, "updateFragments", "END");
    }

    private void vitalDataLoadedEvent() {
        Logger.logDetail(TAG, "vitalDataLoadedEvent", "START");
        // グラフの更新呼び出し
        updateFragments();
        // 表示日付の変更通知
        updateDateLabel(currentDayIndex);
        // Set to false only after both the chart and the header have been rebuilt.
        rangeUpdating = false;

        Logger.logDetail(TAG, "vitalDataLoadedEvent", "END");
    }

    @Override
    <T> void onVitalDataLoaded(T response) {
        Logger.logDetail(TAG, "myVitalDataLoaded", "START");

        // Replaced before the type check. A null or unexpected response therefore leaves an empty
        // map, and vitalDataLoadedEvent below still rebuilds the chart empty.
        temperaturesByDate = Maps.newHashMap();

        // Exact class-name match, so subclasses of VitalTemperature are not accepted.
        if (response != null
                && response.getClass().getName()
                        .equals(VitalTemperature.class.getName())) {

            VitalTemperature temperatures = (VitalTemperature) response;

            if (temperatures.dates.length > 0) {
                // 同じ月に属する体温を格納しておくリスト
                List<VitalTemperature> temperatureList = Lists.newArrayList();
                // 初期では最初の月を対象とする
                Date targetMonth = DateTimeUtil
                        .startOfMonth(DateTimeUtil
                                .parseIsoDateTime(temperatures.dates[0]));

                for (int i = 0; i < temperatures.dates.length; i++) {
                    // Null date entries are skipped without ending the current month's list.
                    if (temperatures.dates[i] != null) {
                        Date targetDate = DateTimeUtil
                                .parseIsoDateTime(temperatures.dates[i]);

                        if (!DateTimeUtil.isSameMonth(targetMonth, targetDate)) {
                            // 別の月に切り替わったので、これまでに分かっている対象の月に関するデータ
                            // を保存
                            temperaturesByDate.put(targetMonth, temperatureList);
                            // targetMonth を現在の日付の月に切り替え
                            targetMonth = DateTimeUtil.startOfMonth(targetDate);
                            // 新しくリストを作成
                            temperatureList = Lists.newArrayList();
                        }

                        // Each reading is copied into its own one-element VitalTemperature, so
                        // later code can always read index 0.
                        VitalTemperature summary = VitalTemperature.getFatInstance(1);
                        summary.dates[0] = temperatures.dates[i];
                        summary.basalBodyTemp[0]   = temperatures.basalBodyTemp[i];

                        temperatureList.add(summary);
                    }
                }

                // The loop stores a month only when the next one begins, so the last month's list
                // is stored here. Nothing is stored if every date was null.
                if (temperatureList.size() > 0) {
                    temperaturesByDate.put(targetMonth, temperatureList);
                }
            }
        }

        vitalDataLoadedEvent();

        Logger.logDetail(TAG, "myVitalDataLoaded", "END");
    }

    @Override
    protected void loadVitalData(final Date dateFrom, final Date dateTo) {
        Logger.logDetail(TAG, "requestGetVitalData", "START");

        // 体温グラフデータ取得
        final TemperatureDataTask task = new TemperatureDataTask(activity.getApplicationContext());
        // Tracked until its callback runs or onStop cancels it; onResume hides the progress dialog
        // only when no task remains.
        pendingRequests.add(task);

        // endOfDay widens the end bound so readings later on the last day are included.
        task.load(dateFrom, DateTimeUtil.endOfDay(dateTo), displayPeriod.getDays(),
                new GenericListener() {
                    @Override
                    public <T> void onNotify(T response) {
                        Logger.logDetail(TAG, "onVitalDataLoaded", "START");
                        // Removed before forwarding, so the task no longer counts as pending while
                        // the response is handled.
                        pendingRequests.remove(task);
                        vitalDataListener.onNotify(response);
                        Logger.logDetail(TAG, "onVitalDataLoaded", "END");
                    }
                }, new VitalDataErrorListener());

        Logger.logDetail(TAG, "requestGetVitalData", "END");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");
        Logger.logDetail(TAG, "onActivityResult", "requestCode: "
                + requestCode + ", resultCode: " + resultCode);
        // 該当データを保持しているキャッシュをクリアするための処理
        if (requestCode == 100) {
            Logger.logDetail(TAG, "onActivityResult", "キャッシュクリア");
            // Any result for request code 100, whatever resultCode, drops the cached readings and
            // the header value. dayOffset and rangeMode are reset so the next updateDateLabel
            // searches again.
            temperaturesByDate = Maps.newHashMap();
            clearGraph();
            dayOffset = 0;
            rangeMode = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
        // Item id 0 is what onOptionsItemSelected matches to open the record screen.
        MenuItem item = menu.add(0,
                0,
                Menu.NONE, getString(R.string.btn_label_edit));

        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(0);
            item.setVisible(true);
        }
        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");
        View view = inflater.inflate(R.layout.activity_temperature_view,
                container, false);

        setDateView(false);
        axisTitle = "℃";
        Logger.logDetail(TAG, "onCreateView", "END");
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        Logger.logDetail(TAG,"onOptionsItemSelected","itemId:"+item.getItemId());
        boolean isHandle = true;
        // Taps rejected by AppUtils.isClickAllowed are reported as handled, so super does not
        // process them either.
        if(!AppUtils.isClickAllowed()){
            Logger.logInfo(TAG, "連打検知");
            return true;
        }
        switch (item.getItemId()) {
            case 0: {
                // アナリティクス送信
                AnalyticsEvents.sendTapEvent(activity.getApplication(), "体温グラフ画面の入力タップ");
                Intent intent = new Intent(activity, TemperatureRecordModActivity.class);
                // 体温記録修正画面が表示された時点での対象日付を設定
                if (currentTemperature != null) {
                    String dateStr = convertHeaderDate(currentTemperature.dates[0]);
                    intent.putExtra("selected date",dateStr);
                }
                // Request code 100 is the one onActivityResult matches to clear the cache.
                startActivityForResult(intent, 100);
            }
                break;
            case android.R.id.home:
                this.getFragmentManager().popBackStack();
                break;
            default:
                isHandle = false;
                break;
        }
        if (isHandle) {
            Logger.logDetail(TAG, "onOptionsItemSelected", "END");
            return isHandle;
        } else {
            Logger.logDetail(TAG, "onOptionsItemSelected", "END");
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        // アナリティクス送信
        AnalyticsEvents.sendScreenView(activity.getApplication(), "体温グラフ");
        // The progress dialog stays up while any started load is still unanswered.
        if (this.pendingRequests.size() == 0) {
            dismissProgressDialog();
        }
        if (chartView == null) {
            getChart();
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        AppUtils.setupCustomActionBar(activity.getSupportActionBar(),activity, R.string.title_activity_temperature_view,true);
        // Data is requested on every start. onStop cancels whatever is still pending, so returning
        // to the screen loads again.
        loadVitalData(getFirstDay(), getLastDay());
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        // pendingRequests is a concurrent set, so this loop does not fail if a callback removes a
        // task during it.
        for (TemperatureDataTask request : pendingRequests) {
            request.cancelAll();
        }
        pendingRequests.clear();
        Logger.logDetail(TAG, "onStop", "END");
    }

    @Override
    protected void updateDateLabel(int index) {
        Logger.logDetail(TAG, "changeDate", "START");
        super.updateDateLabel(index);

        // Returns early only when neither the day index nor displayPeriod has changed since the
        // last search, leaving the header as it is.
        if (index == dayOffset && rangeMode == displayPeriod) {
            // 特に変更する必要なし
            return;
        }

        dayOffset = index;
        rangeMode = displayPeriod;

        // The search window runs from getFirstDay() to the end of the day picked by index. Both
        // bounds become ISO strings because readings carry their dates as strings.
        Date date = DateTimeUtil.getStartOfJstDay(index);
        // 直近
        final String maxStr = DateTimeUtil.formatIsoDateTime(DateTimeUtil
                .endOfDay(date));

        final Date firstDay = getFirstDay();

        // 下限設定
        final String minStr = DateTimeUtil.formatIsoDateTime(firstDay);

        // 該当日（新しい方）から昔の順に対象日を確認していく
        VitalTemperature foundData = null;

        // 月ごとにループ
        Date minMonth = DateTimeUtil.startOfMonth(firstDay);
        // Months are walked from the selected day's month back to the first day's month, newest
        // first, stopping at the first hit.
        Date maxMonth = DateTimeUtil.startOfMonth(DateTimeUtil
                .endOfDay(date));

        // 新しい月から過去の月に向かって該当日を検索
        for (Date month = maxMonth; !month.before(minMonth); month = DateTimeUtil
                .addMonths(month, -1)) {

            // Each list is searched in reverse, so the last-listed match in a month wins.
            // Iterables.find returns the null default when nothing matches.
            List<VitalTemperature> lastList = temperaturesByDate.get(month);
            if (lastList != null && lastList.size() > 0) {
                // 新しい方から順に日付が合うかどうかチェックする
                foundData = Iterables.find(Lists.reverse(lastList),
                        new Predicate<VitalTemperature>() {

                            @Override
                            public boolean apply(VitalTemperature data) {
                                String dateStr = data.dates[0];
                                // Plain text comparison of ISO strings, which follows time order
                                // only while both sides share one format and offset. Readings of
                                // zero or less never match.
                                boolean withinRange = maxStr.compareTo(dateStr) >= 0
                                        && minStr.compareTo(data.dates[0]) <= 0;
                                return withinRange
                                        && data.basalBodyTemp[0] > 0.0f;
                            }
                        }, null);
            }

            if (foundData != null) {
                // データが見つかった。もう他の月を検索する必要なし
                break;
            }
        }
        if (foundData == null) {
            currentTemperature = null;
        } else {
            currentTemperature = foundData;
        }

        // Runs even when nothing matched, which shows the hint text and the placeholder date.
        updateCurrentData();

        Logger.logDetail(TAG, "changeDate", "END");
    }

    @Override
    protected void clearGraph() {
        Logger.logDetail(TAG, "clearCurrentData", "START");

        // Only the header reading is dropped here; the chart series are replaced at the next
        // rebuild in updateFragments.
        currentTemperature = null;

        Logger.logDetail(TAG, "clearCurrentData", "END");
    }
}
