/*
 * Shows a stacked column chart of daily fast-walk and running times, as minutes, together with
 * header tiles for the selected day. onStart and onChooseItem call startConnection, which picks a
 * date range by device type and calls loadVitalData. loadVitalData runs a device-specific DataTask
 * that is kept in pendingRequests until it answers and is cancelled in onStop. The typed
 * onVitalDataLoaded callback groups the result by day and then by month into dataByMonth, keyed by
 * MonthKey. It then calls updateChart to rebuild the series and updateDateLabel, which looks up
 * the record for the selected day in the same cache and fills the header through
 * updateCurrentStepData.
 */
package jp.co.belnovan.android.watashimove2.fragment;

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
import android.widget.TextView;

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
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.Series;
import com.rentavan.charts.SeriesStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment;
import jp.co.belnovan.android.watashimove2.api.task.VitalActivityDayTask;
import jp.co.belnovan.android.watashimove2.api.task.ActivityVitalTask;
import jp.co.belnovan.android.watashimove2.api.task.DataTask;
import jp.co.belnovan.android.watashimove2.api.task.StepDataTask;
import jp.co.belnovan.android.watashimove2.api.task.TerminalStepTask;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalActivity;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;

/**
 * チャートのfragment
 */
public class ActiveTimeFragment extends BaseChartFragment implements
    RadioGroup.OnCheckedChangeListener, ChoiceDialogFragment.ItemChooseListener {

  /**
   * TAG.
   */
  private static final String TAG = ActiveTimeFragment.class.getSimpleName();

  /**
   * Record picked by updateDateLabel for the header tiles; null makes updateCurrentStepData show
   * hint texts instead of values.
   */
  private VitalActivity currentActivity;


  /**
   * 実行中のリクエスト
   */
  Set<DataTask> pendingRequests = Sets.newConcurrentHashSet();

  /**
   * 月ごとのステップデータを保持するマップ
   */
  private Map<MonthKey, List<VitalActivity>> dataByMonth = Maps.newHashMap();


  /**
   * 選択されたデバイス種別
   */
  DeviceType deviceType = DeviceType.MOVEBAND3;

  /**
   * 最後に表示した日付オフセット
   */
  private int dateOffset = 0;

  /**
   * 最後のチャート表示期間
   */
  private Period lastPeriod = null;

  /**
   * キャンセル.
   */
  private void cancelPendingRequests() {
    // Each registered task is cancelled, then the set is emptied. A concurrent set lets success
    // callbacks remove tasks while this loop iterates without throwing
    // ConcurrentModificationException.
    Logger.logDetail(TAG, "cancelRequest", "START");
    for (DataTask task : pendingRequests) {
      task.cancel();
    }
    pendingRequests.clear();
    Logger.logDetail(TAG, "cancelRequest", "END");
  }


  /**
   * デバイス別のリクエスト処理生成
   *
   * @return DataTask
   */
  private DataTask createDeviceRequest() {
    // Every call builds a new task bound to the host activity; loadVitalData registers it in
    // pendingRequests before fetching.
    Logger.logDetail(TAG, "getSelectDeviceState", "START");

    Logger.logDetail(TAG, "getSelectDeviceState", "END");

    // Picks the task class from the selected device; any other device gets a VitalActivityDayTask.
    switch (deviceType) {
      case MOVEBAND:
      case MOVEBAND3:
        return new StepDataTask(activity);
      case GADGET:
        return new VitalActivityDayTask(activity);
      case OHQ:
        return new ActivityVitalTask(activity);
      case VALIDIC:
      case GOOGLEFIT:
        return new TerminalStepTask(activity);
      default:
        return new VitalActivityDayTask(activity);
    }
  }

  /**
   * 縦軸最大値取得
   *
   * @return 縦軸最大値
   */
  private double getYAxisDefaultMax() {
    // Upper bound of the y axis whenever the largest stacked daily total is 60 or less.
    Logger.logDetail(TAG, "getYAxisDefaultMaxValue", "START");
    final double value = 60;
    Logger.logDetail(TAG, "getYAxisDefaultMaxValue", "END");
    return value;
  }

  /**
   * 縦軸最小値取得
   *
   * @return 縦軸最小値
   */
  private double getYAxisDefaultMin() {
    Logger.logDetail(TAG, "getYAxisDefaultMinValue", "START");
    final double value = 0;
    Logger.logDetail(TAG, "getYAxisDefaultMinValue", "END");
    return value;
  }

  /**
   * アクティブ時間の見出しに表示するデータを設定します。<br>
   *
   * @param activeData API戻りデータ.
   */
  private void showActiveTimes(VitalActivity activeData) {
    // Fills the fast and running text views from element 0 of the record. A null record leaves
    // both at "--".
    Logger.logDetail(TAG, "setActiveTimeData", "START");

    TextView input3axisTimetextViewA = (TextView) activity.findViewById(R.id.activetime_faststep_text);
    TextView input3axisTimetextViewB = (TextView) activity.findViewById(R.id.activetime_runningstep_text);

    String minDisplayFastValue = "--";
    String minDisplayRunningValue = "--";

    if (activeData != null) {
      // Integer arithmetic truncates: a count of 45 gives 900 / 60 = 15, and 10 gives 200 / 60 =
      // 3. A grouping separator is added, so 1234 is shown as "1,234".
      int minFastValue = activeData.fastStepTimes[0] * 20 / 60;
      int minRunningValue = activeData.runningStepTimes[0] * 20 / 60;
      minDisplayFastValue = String.format(Locale.JAPAN, "%1$,d", minFastValue);
      minDisplayRunningValue = String.format(Locale.JAPAN, "%1$,d", minRunningValue);
    }

    input3axisTimetextViewA.setText(minDisplayFastValue);
    input3axisTimetextViewB.setText(minDisplayRunningValue);

    Logger.logDetail(TAG, "setActiveTimeData", "END");
  }


  /**
   * step 端末日付＋情報を更新します。<br>
   */
  private void updateCurrentStepData() {
    // Header values are shown only when the selected device is MOVEBAND3 and DeviceUtil accepts
    // the record's model. In every other case, including a null currentActivity, the hint date and
    // hint value are shown with the same unit and icon.
    String titleText = null;
    String unitText = null;
    int iconId = 0;
    String imageText = null;
    String dateText = null;
    VitalActivity activeData = null;

    Logger.logDetail(TAG, "setStepCurrentData", "START");

    // getString needs an attached fragment, so nothing is updated while the fragment is detached.
    if (isAdded()) {
      if (currentActivity != null && deviceType == DeviceType.MOVEBAND3) {
        if (DeviceUtil.isMoveband3(activity.getApplicationContext(),
            currentActivity.modelActivity[0])) {

          int minFastValue = currentActivity.fastStepTimes[0] * 20 / 60;
          int minRunningValue = currentActivity.runningStepTimes[0] * 20 / 60;

          activeData = currentActivity;
          iconId = R.drawable.walk03;
          unitText = getString(R.string.top_tile_active_unit);
          // The tile value is the sum of both converted times, for example 15 + 3 = 18.
          imageText = String.format(Locale.JAPAN, "%1$,d", (minFastValue + minRunningValue));
          titleText = convertHeaderDate(currentActivity.dates[0]);
        }
      }

      if (activeData == null) {
        titleText = getString(R.string.hint_date);
        imageText = getString(R.string.hint_value);
        unitText = getString(R.string.top_tile_active_unit);
        iconId = R.drawable.walk03;
      }

      setCurrentData(iconId, imageText, unitText, titleText);
      showActiveTimes(activeData);
    }
    Logger.logDetail(TAG, "setStepCurrentData", "END");
  }


  /**
   * デバイス別のリクエスト処理生成
   */
  private void startConnection() {
    // MOVEBAND, MOVEBAND3, GADGET and OHQ load the full displayed range. VALIDIC and GOOGLEFIT
    // pass a null start and only bound the end. Any other device type starts no request, so its
    // chart is not refreshed.
    Logger.logDetail(TAG, "startConnection", "START");

    Date start;
    Date end;

    switch(deviceType) {
      case MOVEBAND:
      case MOVEBAND3:
        start = getFirstDay();
        end = getLastDay();
        loadVitalData(start, end);
        break;
      case GADGET:
      case OHQ:
        start = getFirstDay();
        end = getLastDay();
        loadVitalData(start, end);
        break;
      case VALIDIC:
      case GOOGLEFIT:
        start = null;
        end = getLastDay();
        loadVitalData(start, end);
        break;
      default:
        break;
    }
    Logger.logDetail(TAG, "startConnection", "END");
  }

  /**
   * update chart.
   */
  private void updateChart() {
    // Rebuilds the chart from the cached months that cover the displayed range, then replaces
    // every series, sets both axis ranges and refreshes the date label. Only MOVEBAND3 records
    // accepted by DeviceUtil produce columns.
    Logger.logDetail(TAG, "updateFragments", "START");
    Date firstDay = getFirstDay();
    Date firstMonth = DateTimeUtil.startOfMonth(firstDay);
    Date lastDay = getLastDay();
    SimpleDataAdapter<Date, Float> fastAdapter = new SimpleDataAdapter<Date, Float>();
    SimpleDataAdapter<Date, Float> runAdapter = new SimpleDataAdapter<Date, Float>();
    // Two zero-height points, on the first day and the day after, keep a third series in the same
    // stack. That series is drawn transparent further down.
    SimpleDataAdapter<Date, Float> dummyAdapter = new SimpleDataAdapter<Date, Float>();
    dummyAdapter.add(new DataPoint<Date, Float>(firstDay, 0.0f));
    dummyAdapter.add(new DataPoint<Date, Float>(DateTimeUtil.addDaysFromMidnight(firstDay, 1), 0.0f));
    float maxValue = 0;
    float runningStep = 0;
    float fastStep = 0;
    // Walks month starts from the month of the first day through the month containing the last
    // day. For example, a range from 25 Jan to 7 Feb reads the January and February keys for the
    // current device.
    for (Date month = firstMonth; !month.after(lastDay); month = DateTimeUtil.addMonths(month, 1)) {
      MonthKey monthKey = MonthKey.of(DateTimeUtil.startOfMonth(month), (short) deviceType.getCode());
      List<VitalActivity> vitalsActivities = dataByMonth.get(monthKey);
      if (vitalsActivities != null) {
        Logger.logInfo(TAG, "[chart month] " + monthKey.key);
        for (VitalActivity vitalsActivity : vitalsActivities) {
          Date data = DateTimeUtil.parseIsoDateTime(vitalsActivity.dates[0]);
          // Cached months can hold days outside the displayed range, so those days, and dates that
          // fail to parse, are skipped.
          if (data != null && !data.before(firstDay) && !data.after(lastDay)) {
            if (deviceType == DeviceType.MOVEBAND3) {
              if (DeviceUtil.isMoveband3(activity.getApplicationContext(),
                  vitalsActivity.modelActivity[0])) {
                // The right side is integer arithmetic, so the value is truncated before it
                // becomes a float.
                fastStep = vitalsActivity.fastStepTimes[0] * 20 / 60;
                runningStep = vitalsActivity.runningStepTimes[0] * 20 / 60;
                // Only positive values get a point, so days with no activity leave no column in
                // that series.
                if (fastStep > 0) {
                  DataPoint<Date, Float> point;
                  point = new DataPoint<Date, Float>(data, fastStep);
                  fastAdapter.add(point);
                  Logger.logInfo(TAG, "[chart fastStep] " + point.getX().toString() + " : "
                      + point.getY());

                }
                if (runningStep > 0) {
                  DataPoint<Date, Float> point;
                  point = new DataPoint<Date, Float>(data, runningStep);
                  runAdapter.add(point);
                  Logger.logInfo(TAG, "[chart running] " + point.getX().toString() + " : "
                      + point.getY());
                }
                // maxValue tracks the largest stacked fast-plus-running total, which sets the
                // y-axis range below.
                float totalStep = fastStep + runningStep;
                if (maxValue < totalStep) {
                  maxValue = totalStep;
                }
              }
            }
          }
        }
      }
    }

    ColumnSeries fastSeries = new ColumnSeries();
    ColumnSeries runningSeries = new ColumnSeries();
    fastSeries.setDataAdapter(fastAdapter);
    fastSeries.setTitle("walk");
    // Both series share stack id 1, so each day's running column sits on top of its fast column.
    fastSeries.setStackId(1);
    runningSeries.setDataAdapter(runAdapter);
    runningSeries.setTitle("run");
    runningSeries.setStackId(1);

    ColumnSeriesStyle fastSeriesStyle = (ColumnSeriesStyle) fastSeries.getStyle();
    ColumnSeriesStyle runingSeriesStyle = (ColumnSeriesStyle) runningSeries.getStyle();
    fastSeriesStyle.setLineShown(false);
    runingSeriesStyle.setLineShown(false);
    // colors
    fastSeriesStyle.setAreaColor(ContextCompat.getColor(activity.getApplicationContext(),
        R.color.ItemColorGraphWalkFast));
    runingSeriesStyle
        .setAreaColor(ContextCompat.getColor(activity.getApplicationContext(),
        R.color.ItemColorGraphWalkRun));

    fastSeriesStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);
    runingSeriesStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);

    ColumnSeries dummySeries = new ColumnSeries();
    dummySeries.setDataAdapter(dummyAdapter);
    dummySeries.setStackId(1);
    ColumnSeriesStyle dummySeriesStyle = (ColumnSeriesStyle) dummySeries.getStyle();
    dummySeriesStyle.setLineShown(false);
    dummySeriesStyle.setAreaColor(ContextCompat.getColor(activity.getApplicationContext(),
        android.R.color.transparent));
    dummySeriesStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);


    // With no chart the method returns before touching any series, and the adapters built above
    // are dropped.
    final ShinobiChart chart = getChart();
    if (chart == null) {
      return;
    }
    Axis xAxis = getXAxis();
    NumberAxis yAxis = (NumberAxis) getYAxis();
    yAxis.setLabelFormat(new DecimalFormat("#,###;-#,###"));
    yAxis.setRangePaddingLow(0d); // remove yAxis padding low space
    yAxis.setRangePaddingHigh(0d); // remove yAxis padding high space
    double yAxisMinValue;
    double yAxisMaxValue;
    float dmyDistSeries;
    Logger.logDetail(TAG, "updateFragment", "maxValue: " + maxValue);
    // A maximum of 60 or less gives a 0–60 axis. A larger one gives headroom: a maximum of 80
    // gives 0–100. fastStep here holds the fast value of the last record processed by the loop.
    if (maxValue <= 60) {
      yAxisMinValue = getYAxisDefaultMin();
      yAxisMaxValue = getYAxisDefaultMax();
      dmyDistSeries = 60;
    } else {
      yAxisMinValue = getYAxisDefaultMin();
      yAxisMaxValue = maxValue * 1.25d;
      dmyDistSeries = fastStep;
    }
    Logger.logDetail(TAG, "updateFragment",
            "yAxisMinValue: " + yAxisMinValue + ", yAxisMaxValue:" + yAxisMaxValue);
    yAxis.setDefaultRange(new NumberRange(yAxisMinValue, yAxisMaxValue));

    // The selected day index is saved and restored around replacing the series and redrawing, so
    // the index after this call equals the one before it.
    int preDayOffset = currentDayIndex;

    // The series are copied first so that the chart's own collection is not changed while it is
    // iterated.
    for (Series series : Lists.newArrayList(chart.getSeries())) {
      chart.removeSeries(series);
    }
    chart.addSeries(fastSeries);
    chart.addSeries(runningSeries);
    chart.addSeries(dummySeries);
    attachDummySeries(dmyDistSeries);
    chart.redrawChart();
    currentDayIndex = preDayOffset;

    // The visible window ends 12 hours after the current date and starts 14 days before that end,
    // as computed by DateTimeUtil.
    final Date lastDate = DateTimeUtil.addHours(getCurrentDate(), 12);
    final Date firstDate = DateTimeUtil.addDaysFromMidnight(lastDate, -14);
    xAxis.setDefaultRange(new DateRange(firstDate, lastDate));
    xAxis.requestCurrentDisplayedRange(firstDate, lastDate, false, true);

    updateDateLabel(currentDayIndex);
    Logger.logDetail(TAG, "updateFragments", "END");
  }

  /**
   * データ読込完了時にチャートと日付表示を更新します<br>
   */
  private void onVitalDataLoaded() {
    Logger.logDetail(TAG, "vitalDataLoadedEvent", "START");

    // The loaded data (of the selected device) may change the current day's record, so the next
    // updateDateLabel looks it up again.
    lastPeriod = null;
    updateChart();
    updateDateLabel(currentDayIndex);

    // The range-update flag is cleared only after the chart and label have been rebuilt from the
    // new data.
    rangeUpdating = false;
    Logger.logDetail(TAG, "vitalDataLoadedEvent", "END");

  }

  /**
   * APIのコールバック<br>
   *
   * @param result //APIのレスポンス
   */
  @Override
  <T> void onVitalDataLoaded(T result) {
    // Only a VitalActivity result is cached. Any other or null result still refreshes the chart
    // and label from existing data. Index i of each per-item array belongs to dates[i], and the
    // data is regrouped into one single-element record per day.
    Logger.logDetail(TAG, "myVitalDataLoaded", "START");

    VitalActivity vitalActivity;
    // データ存在
    if (result != null && result.getClass().getName().equals(VitalActivity.class.getName())) {
      vitalActivity = (VitalActivity) result;

      // データ存在チェック
      if (vitalActivity.dates != null && vitalActivity.dates[0] != null) {

        // A missing device code is filled from the currently selected device type.
        if (vitalActivity.device == null) {
          vitalActivity.device = (short) deviceType.getCode();
        }

        TreeMap<Date, VitalActivity> vitalsActivityMap = Maps.newTreeMap();

        // 日ごとにデータをまとめる
        for ( int i = 0; i < vitalActivity.dates.length; i++) {
          // Null dates are skipped. When two entries fall on the same day, the later one
          // overwrites every field of that day's record, so the last entry wins.
          if (vitalActivity.dates[i] != null) {
            Date day = DateTimeUtil.truncateToDay(DateTimeUtil
                .parseIsoDateTime(vitalActivity.dates[i]));
            VitalActivity item = vitalsActivityMap.get(day);
            if (item == null) {
              item = VitalActivity.getFatInstance(1);
            }

            item.dates[0] = vitalActivity.dates[i];
            item.device = vitalActivity.device;
            item.fastStepTimes[0] = vitalActivity.fastStepTimes[i];
            item.runningStepTimes[0] = vitalActivity.runningStepTimes[i];
            item.modelActivity[0] = vitalActivity.modelActivity[i];
            vitalsActivityMap.put(day, item);
            Logger.logDetail(
                TAG,
                "myVitalDataLoaded",
                "[chart data] " + item.dates[0] + " : " + item.fastStepTimes[0] + " - "
                    + item.runningStepTimes[0]);
          }
        }

        List<VitalActivity> vitalsActivities = Lists.newArrayList();
        // dates[0] was checked non-null, so the map has at least one day, which firstKey requires.
        // Because a TreeMap iterates in ascending order, each month's days form one contiguous
        // run.
        Date month = DateTimeUtil.startOfMonth(vitalsActivityMap.firstKey());
        for (Map.Entry<Date, VitalActivity> entry : vitalsActivityMap.entrySet()) {
          Date day = entry.getKey();
          VitalActivity v = entry.getValue();
          // When the month changes, the finished list replaces any cached list for that month and
          // device. Days 30 Jan, 31 Jan and 1 Feb store January on reaching 1 Feb; February is
          // stored after the loop.
          if (!DateTimeUtil.isSameMonth(month, day)) {

            MonthKey monthKey = MonthKey.of(month, (short) deviceType.getCode());
            dataByMonth.put(monthKey, vitalsActivities);
            month = DateTimeUtil.startOfMonth(day);
            vitalsActivities = Lists.newArrayList();
          }
          // The date is rewritten as the start-of-day ISO string, the same form updateDateLabel
          // builds its query with, so its string comparison orders records by day.
          v.dates[0] = DateTimeUtil.formatIsoDateTime(day);
          vitalsActivities.add(v);
        }
        if (vitalsActivities.size() > 0) {
          MonthKey monthKey = MonthKey.of(month, (short) deviceType.getCode());
          dataByMonth.put(monthKey, vitalsActivities);
        }
      }
    }
    // The display refresh runs for every callback, including empty or unrecognised results.
    onVitalDataLoaded();
    Logger.logDetail(TAG, "myVitalDataLoaded", "END");
  }

  @Override
  protected void redrawIndicator() {
    // The indicator is a column of one 14.5th of the plot width aligned to the right edge of the
    // plot area. For example, a plot 290 px wide gives a width of 20, placed at left + 270.
    Logger.logDetail(TAG, "redrawIndicator", "START");

    final ShinobiChart chart = getChart();
    if (chart == null) {
      return;
    }
    Rect r = chart.getPlotAreaRect();

    int width = (int) ((double) r.width() * 1d / 14.5);
    int height = r.height();
    if (indicatorHeight != FrameLayout.LayoutParams.MATCH_PARENT) {
      height = indicatorHeight;
    }
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
    params.leftMargin = r.width() - width + r.left;
    params.topMargin = r.top;

    // When the current view fills the plot height and the stored height is still MATCH_PARENT, a
    // new view that is shorter by the default size takes its place. It replaces child 1 of
    // graph_frame if one exists. Otherwise only the layout of the existing view is updated.
    if (r.height() == indicatorView.getHeight()
        && indicatorHeight == FrameLayout.LayoutParams.MATCH_PARENT) {
      FrameLayout.LayoutParams leftTilesParams = new FrameLayout.LayoutParams(width, r.height() - AppUtils.getDefaultSizePx(activity));
      leftTilesParams.leftMargin = r.width() - width + r.left;
      leftTilesParams.topMargin = r.top;
      indicatorView = new View(activity);
      indicatorView.setBackgroundColor(Color.argb(70, 67, 222, 224));
      indicatorView.setLayoutParams(leftTilesParams);
      FrameLayout frame = (FrameLayout) activity.findViewById(R.id.graph_frame);
      if (frame != null) {
        if (frame.getChildCount() > 1) {
          frame.removeViewAt(1);
        }
        frame.addView(indicatorView);
      }
      indicatorHeight = r.height() - AppUtils.getDefaultSizePx(activity);
    } else {
      indicatorHeight = r.height();
      indicatorView.setLayoutParams(params);
    }

    Logger.logDetail(TAG, "redrawIndicator", "END");
  }

  /**
   * VitalDataをAPIに要求.<br>
   * <p>
   * 現在有効なのsetting情報をもとにAPIを実行
   * </p>
   *
   * @param from 開始日
   * @param to   終了日
   */
  @Override
  protected void loadVitalData(final Date from, final Date to) {
    // The task stays in pendingRequests until it answers, so onStop can cancel it. The end date is
    // stretched to the end of its day. On success the task unregisters itself and forwards the
    // result to vitalDataListener; failures go to a VitalDataErrorListener.
    Logger.logDetail(TAG, "requestGetVitalData", "START");
    final DataTask task = createDeviceRequest();
    pendingRequests.add(task);

    task.fetch(from, DateTimeUtil.endOfDay(to),
        new GenericListener() {
          @Override
          public <T> void onNotify(T result) {
            pendingRequests.remove(task);
            vitalDataListener.onNotify(result);
          }
        }, new VitalDataErrorListener()
    );
    Logger.logDetail(TAG, "requestGetVitalData", "END");
  }

  /**
   * 現在のデータを設定します。
   */
  protected void setCurrentActivity(VitalActivity currentActivity) {
    Logger.logDetail(TAG, "setCurrentActivity", "START");
    this.currentActivity = currentActivity;
    Logger.logDetail(TAG, "setCurrentActivity", "END");
  }

  /**
   * @see ChoiceDialogFragment.ItemChooseListener#onChooseItem(int, int, String)
   */
  @Override
  public void onChooseItem(int dialogId, int which, String s) {
    // The order of steps matters. The header record is dropped first, then the new device type is
    // read from the chosen label, stored for the activity category, the top-screen refetch flag is
    // set, and loading starts. Months cached for other devices stay in dataByMonth under their own
    // device codes.
    Logger.logDetail(TAG, "onChooseItem", "START");

    // 現在のデータをクリア
    clearGraph();

    // 選択されたデバイスタイプをSharedPreferencesに保存
    deviceType
        = DeviceType.fromLabel(s, activity.getApplicationContext());
    SharedPreferencesUtil.writeDeviceType(
            activity.getApplicationContext(), deviceType, RecordCategory.ACTIVITY);

    // トップ画面用バイタルデータ再取得を可能とする
    SharedPreferencesUtil.setNeedUpdateTopVital(activity.getApplicationContext(), true);

    dismissProgressDialog();

    startConnection();

    Logger.logDetail(TAG, "onChooseItem", "END");
  }

  @Override
  public void onCancel(int dialogId) {
    Logger.logDetail(TAG, "onCancel", "START");

    // デバイス選択ダイアログ以外
    if (dialogId != 101) {
      super.onCancel(dialogId);
    }
    Logger.logDetail(TAG, "onCancel", "END");
  }

  @Override
  public void onClick(View view) {
    Logger.logDetail(TAG, "onClick", "START");
    int id = view.getId();

    switch (id) {
      case R.id.graph_setting_btn:
        // The dialog preselects the entry that matches the device label currently shown on the
        // button, or entry 0 when the button is missing.
        if (isClickAllowed()) {
          Button deviceButton = (Button) activity.findViewById(R.id.graph_setting_btn);
          int index = 0;
          if (deviceButton != null) {
            String label = deviceButton.getText().toString();
            index = chooseDeviceId(
                DeviceType.fromLabel(label, activity.getApplicationContext()),
                RecordCategory.ACTIVITY
            );
          }
          // Botton押下時にデバイス変更処理を行う
          ChoiceDialogFragment.newInstanceWithTarget(this,
              this.getString(R.string.activity_setting_title),
              this.getString(R.string.dialog_positive_button_label_default),
              this.getString(R.string.dialog_negative_button_label_default),
              DeviceType.getSleepLabels(activity.getApplicationContext(),
                  RecordCategory.ACTIVITY),
              index,
              101)
              .show(getFragmentManager(), "dialog_id");
        }
        break;

      default:
        // その他のボタン
        super.onClick(view);
        break;
    }

    Logger.logDetail(TAG, "onClick", "END");
  }

  @Override
  public void onClickNegativeButton(int dialogId) {
    Logger.logDetail(TAG, "onClickNegativeButton", "START");
    if (dialogId != 101) {
      super.onClickNegativeButton(dialogId);
    }
    Logger.logDetail(TAG, "onClickNegativeButton", "END");
  }

  @Override
  public void onClickPositiveButton(int dialogId) {
    Logger.logDetail(TAG, "onClickPositiveButton", "START");
    if (dialogId != 101) {
      super.onClickPositiveButton(dialogId);
    }
    Logger.logDetail(TAG, "onClickPositiveButton", "END");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.logDetail(TAG, "onCreate", "START");
    super.onCreate(savedInstanceState);
    offsetDays = 16;
    rangeDays = 13;

    // 選択されたデバイスタイプをSharedPreferencesから取得
    deviceType
        = SharedPreferencesUtil.readDeviceType(
            activity.getApplicationContext(), RecordCategory.ACTIVITY);
    // deviceType is read from preferences here, before onStart calls startConnection, so the first
    // load uses the stored device.
    setDateView(false);

    Logger.logDetail(TAG, "onCreate", "END");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the menu; this adds items to the action bar if it is present.
    Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
    activity.getMenuInflater().inflate(R.menu.step_view, menu);
    Logger.logDetail(TAG, "onCreateOptionsMenu", "END");

  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           final Bundle savedInstanceState) {
    Logger.logDetail(TAG, "onCreateView", "START");
    View rootView = inflater.inflate(
        R.layout.activity_active_time_view, container, false);
    // Unit title used for the y axis.
    axisTitle = "分";
    Logger.logDetail(TAG, "onCreateView", "END");
    return rootView;
  }

  @Override
  public void onDestroy() {
    Logger.logDetail(TAG, "onDestroy", "START");
    super.onDestroy();
    Logger.logDetail(TAG, "onDestroy", "END");
  }

  @Override
  public void onDismiss(int dialogId) {
    Logger.logDetail(TAG, "onDismiss", "START");

    if (dialogId != 101) {
      super.onDismiss(dialogId);
    }
    Logger.logDetail(TAG, "onDismiss", "END");
  }

  @Override
  public void onResume() {
    Logger.logDetail(TAG, "onResume", "START");
    super.onResume();
    // Track Screen
    AnalyticsEvents.sendScreenView(activity.getApplication(), "アクティブ時間グラフ");

    // getChart is called only for its side effects when chartView is null; its result is not kept
    // here.
    if (chartView == null) {
      getChart();
    }
    Logger.logDetail(TAG, "onResume", "END");

  }

  @Override
  public void onStart() {
    Logger.logDetail(TAG, "onStart", "START");
    super.onStart();

    AppUtils.setupCustomActionBar(activity.getSupportActionBar(), activity,
        R.string.title_activity_active_view, true);

    // Every start triggers a fresh load, and onStop cancels whatever is still pending.
    startConnection();

    Logger.logDetail(TAG, "onStart", "END");
  }

  @Override
  public void onStop() {
    Logger.logDetail(TAG, "onStop", "START");
    super.onStop();
    // Cancelling here stops callbacks from tasks started by onStart or onChooseItem after the
    // fragment has stopped.
    cancelPendingRequests();
    Logger.logDetail(TAG, "onStop", "END");
  }

  @Override
  protected void updateDateLabel(final int day) {
    Logger.logDetail(TAG, "changeDate", "START");
    super.updateDateLabel(day);
    // The lookup runs again only when the day or the display period has changed since the last
    // call, or data has loaded since.
    if (day != dateOffset || lastPeriod != displayPeriod) {
      dateOffset = day;
      lastPeriod = displayPeriod;
      // The query is the start of the selected JST day, in the same ISO form stored in cached
      // records.
      final Date date = DateTimeUtil.getStartOfJstDay(day);
      final String query = DateTimeUtil.formatIsoDateTime(date);
      VitalActivity currentActivity = null;

      Date firstDay = DateTimeUtil.startOfMonth(getFirstDay());

      // Searches from the selected day's month back through the month that contains the first
      // displayed day, stopping at the first match. A day in March with a range starting in
      // January checks March, then February, then January.
      for (Date month = DateTimeUtil.startOfMonth(date);
           month.after(DateTimeUtil.addDaysFromMidnight(firstDay, -1));
           month = DateTimeUtil.addMonths(month, -1)) {
        MonthKey monthKey = MonthKey.of(month, (short) deviceType.getCode());
        List<VitalActivity> vitalsActivities = dataByMonth.get(monthKey);
        if (vitalsActivities != null && vitalsActivities.size() > 0) {
          // The list is scanned in reverse, so the match is the latest record dated on or before
          // the query that has a nonzero fast or running count. If none is found, find returns
          // null.
          currentActivity = Iterables.find(Lists.reverse(vitalsActivities),
              new Predicate<VitalActivity>() {
                @Override
                public boolean apply(VitalActivity item) {
                  return (query.compareTo(item.dates[0]) >= 0)
                      && (item.fastStepTimes[0] > 0 || item.runningStepTimes[0] > 0);
                }
              }, null
          );
        }
        if (currentActivity != null) {
          break;
        }
      }

      if (currentActivity == null) {
        setCurrentActivity(null);
      } else {
        setCurrentActivity(currentActivity);
      }
      updateCurrentStepData();
    }
    Logger.logDetail(TAG, "changeDate", "END");

  }

  @Override
  protected void openInputScreen() {
  }

  @Override
  protected void clearGraph() {
    Logger.logDetail(TAG, "clearCurrentData", "START");
    // Only the header record is dropped; cached month data and the chart series are left as they
    // are.
    currentActivity = null;
    Logger.logDetail(TAG, "clearCurrentData", "END");
  }

  /**
   * Key for caching data in fragment。
   */
  protected static class MonthKey implements Comparable {
    /**
     * Cache key made of the month start, truncated to the day, and a device code. equals and
     * hashCode use only the string built from both, so two keys for the same day and device match
     * in dataByMonth.
     */
    Date monthStart;
    short deviceType;
    String key;

    public MonthKey(Date monthStart, short deviceType) {
      this.monthStart = DateTimeUtil.truncateToDay(monthStart);
      this.deviceType = deviceType;
      this.key = this.monthStart.toString() + this.deviceType;
    }

    static MonthKey of(Date monthStart, short deviceType) {
      return new MonthKey(monthStart, deviceType);
    }

    @Override
    public int compareTo(Object another) {
      MonthKey another1 = (MonthKey) another;
      int compare = monthStart.compareTo(another1.monthStart);
      if (compare == 0) {
        // The shorts are promoted to int before subtracting, so the difference cannot overflow.
        // Keys are ordered by date first and then by device code.
        compare = deviceType - another1.deviceType;
      }
      return compare;
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof MonthKey) {
        MonthKey another = (MonthKey) o;
        return key.equals(another.key);
      }
      return false;
    }

    @Override
    public int hashCode() {
      return key.hashCode();
    }
  }

}
