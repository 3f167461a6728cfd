/*
 * Shows a week of meal records as a dot chart, with the hour of day across and one row per day
 * down, and shows how many meals fell on the latest recorded day up to the chosen day.
 * MealDataLoadTask fetches records on a worker thread and hands them to the UI thread, where they
 * replace measureList. onVitalDataLoaded then redraws the series through updateChartSeries and
 * recounts through changeDate. The prev/next buttons shift currentDayIndex by seven and start
 * another load when the new week falls outside the range tracked by endDate. mAsyncThread allows
 * one load at a time, and onStop interrupts it and clears it.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentavan.charts.Axis;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateFrequency;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.GridlineStyle;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.LineSeriesStyle;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.PointStyle;
import com.rentavan.charts.Series;
import com.rentavan.charts.SeriesStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;
import com.rentavan.charts.TickMark;
import com.rentavan.charts.TickStyle;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.FoodDataListActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.model.MoveBandVitalData;
import jp.co.belnovan.android.watashimove2.model.MoveBandWMB03Ex1;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DataUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食事グラフ画面のフラグメント
 */
public class FoodGraphFragment extends BaseChartFragment implements SimpleDialogFragment.DialogEventListener,
		ShinobiChart.OnSeriesSelectionListener {

	/** TAG名作成用クラス名 */
	private static final String TAG = FoodGraphFragment.class.getSimpleName();

	/**
	 * Reference day of the shown week: today from onCreate, then the start of the currentDayIndex
	 * day after each week button press.
	 */
	private Date startDate;
	/**
	 * Boundary date for loaded data; it starts seven days before today and the week buttons move
	 * it by seven days when they start a load.
	 */
	private Date endDate;
	private ImageView nextButton;
	private ImageView prevButton;

	/** 操作対象正常遷移用キー */
	private static final String CURRENT_DAY = "mCurrent";

	/** 編集ボタン制御用の参照オブジェクト。 */
	MenuItem editMenuItem;

	/** 通信用スレッドオブジェクト。 */
	private Thread mAsyncThread = null;

	/** サーバーから返却された測定データ。 */
	private List<MoveBandWMB03Ex1> measureList;

	/** 同一日付の食事を格納 */
	private List<MoveBandWMB03Ex1> dayMeasures = new ArrayList<MoveBandWMB03Ex1>();

	/** 同一日付の食事回数を保持します */
	private int sameDayCount;

	/** 一番新しい食事の記録日時を保持します */
	private Date lastMeasureDate;

	/**
	 * 横軸　X
	 */
	private Axis createXAxis(){
		// Builds and styles the hour axis only when the chart has none, so later calls return the
		// axis already attached and its displayed range survives updates.
		Logger.logDetail(TAG, "getFoodXAxis", "START");

		ShinobiChart chart = getChart();
		NumberAxis axis = (NumberAxis) chart.getXAxis();
		if (axis == null) {
			axis = new NumberAxis();

			axis.setPosition(Axis.Position.NORMAL);
			axis.getStyle().setLineColor(ContextCompat.getColor(activity.getApplicationContext(),R.color.ItemColorGraphRuledLine));
			axis.getStyle().setLineWidth(1.0f);
			//X軸のパン,ズーム
			axis.enableGesturePanning(true);
			axis.enableMomentumPanning(true);
			// A major tick every three hours and a minor tick every hour over the 0 to 23.99 hour
			// range.
			axis.setMajorTickFrequency(3.0);
			axis.setMinorTickFrequency(1.0);
			//X軸のパン範囲
			axis.allowPanningOutOfDefaultRange(false);
			axis.allowPanningOutOfMaxRange(false);

			//X軸の表示指定
			axis.setDefaultRange(new NumberRange(0.0,23.99));
			axis.requestCurrentDisplayedRange(0.0,23.99,false,true);
			axis.enableBouncingAtLimits(false);
			axis.setCurrentDisplayedRangePreservedOnUpdate(true);

			// updateChartSeries replaces this label format with whole numbers after each call.
			axis.setLabelFormat(new DecimalFormat("#,###.#;-#,###.#"));
			TickStyle tickStyle = axis.getStyle().getTickStyle();
			tickStyle.setLabelTextSize(11);
			tickStyle.setLabelColor(ContextCompat.getColor(activity.getApplicationContext(),R.color.ItemColorGraphTextPale));
			tickStyle.setMajorTicksShown(true);
			tickStyle.setMinorTicksShown(true);
			tickStyle.setLineWidth(2.0f);
			tickStyle.setTickGap(0.0f);
			tickStyle.setLineLength(4.0f);
			tickStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(),R.color.ItemColorGraphRuledLine));

			GridlineStyle gridlineStyle = axis.getStyle().getGridlineStyle();
			gridlineStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine));
			gridlineStyle.setGridlinesShown(true);
			gridlineStyle.setGridlinesDashed(true);
			gridlineStyle.setLineWidth(1.0f);
			gridlineStyle.setDashStyle(new float[]{3.0f,3.0f});
			chart.setXAxis(axis);

		}
		Logger.logDetail(TAG, "getFoodXAxis", "END");
		return axis;
	}

	/**
	 * 縦軸　Y
	 *
	 * @return AxisのDateTimeAxisインスタンス
	 */
	private DateTimeAxis createYAxis(){
		// Builds the day axis only when the chart has none; otherwise the attached axis is
		// returned and its ranges are reset by the caller.
		Logger.logDetail(TAG, "getFoodYAxis", "START");

		ShinobiChart chart = getChart();
		DateTimeAxis axis = (DateTimeAxis)chart.getYAxis();

		if(axis == null) {
			axis = new DateTimeAxis();
			axis.enableGesturePanning(false);
			axis.enableMomentumPanning(false);
			axis.getStyle().setLineWidth(1.0f);
			axis.allowPanningOutOfDefaultRange(false);
			axis.allowPanningOutOfMaxRange(false);
			axis.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_PERSIST);
			// A twelve-hour margin below the earliest day, so points placed at a day's start are
			// not drawn on the axis edge.
			axis.setRangePaddingLow(new DateFrequency(12, DateFrequency.Denomination.HOURS));
			axis.getStyle().setLineColor(ContextCompat.getColor(
					activity.getApplicationContext(),
					R.color.ItemColorGraphRuledLine)
			);
			// Label format that draws the day of month plain and the weekday name in colour: red
			// for Sunday, blue for Saturday and dark gray for other days.
			axis.setLabelFormat(new DateFormat() {
				// 日付フォーマット
				SimpleDateFormat dayFormat = new SimpleDateFormat("d(E)", Locale.getDefault());
				@Override
				public StringBuffer format(Date date, StringBuffer buffer, FieldPosition position) {
					// Splitting the "d(E)" text on either parenthesis yields the day number in
					// day[0] and the weekday name in day[1], so "15(Sun)" becomes "15" and "Sun".
					String[] day = dayFormat.format(date).split("\\(|\\)");
					int dayOfWeek = DateTimeUtil.getDayOfWeek(date);
					ForegroundColorSpan span;
					switch (dayOfWeek) {
						case Calendar.SUNDAY:
							span = new ForegroundColorSpan(Color.RED);
							break;
						case Calendar.SATURDAY:
							span = new ForegroundColorSpan(Color.BLUE);
							break;
						default:
							span = new ForegroundColorSpan(Color.DKGRAY);
					}
					SpannableStringBuilder sp = new SpannableStringBuilder();
					sp.append(day[0]);
					sp.append("(");
					int start = sp.length();
					sp.append(day[1]);
					// The span covers only the weekday name, between the opening and closing
					// parentheses.
					int end = start + day[1].length();
					sp.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.append(")");
					buffer.append(sp);
					return buffer;
				}
				@Override
				public Date parse(String string, ParsePosition position) {
					// Labels are only formatted, so parsing text back into a date yields null.
					return null;
				}
			});

			axis.setMinorTickFrequency(new DateFrequency(2, DateFrequency.Denomination.DAYS));
			TickStyle tickStyle = axis.getStyle().getTickStyle();
			tickStyle.setLabelTextSize(10);
			tickStyle.setLabelColor(ContextCompat.getColor(activity.getApplicationContext(),R.color.ItemColorGraphTextPale));
			tickStyle.setMajorTicksShown(false);
			tickStyle.setMinorTicksShown(false);
			tickStyle.setLineLength(4.0f);
			tickStyle.setLineWidth(2.0f);
			tickStyle.setTickGap(0.0f);

			GridlineStyle gridlineStyle = axis.getStyle().getGridlineStyle();
			gridlineStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(),R.color.ItemColorGraphRuledLine));
			gridlineStyle.setGridlinesShown(true);
			gridlineStyle.setGridlinesDashed(true);
			gridlineStyle.setLineWidth(1.0f);
			gridlineStyle.setDashStyle(new float[]{3.0f,3.0f});
			chart.setYAxis(axis);
		}
		Logger.logDetail(TAG, "getFoodYAxis", "END");
		return axis;
	}

	/**
	 * インジケータの再描画を行う
	 *
	 * @param dayIndex 選択日付のインデックス
	 */
	private void redrawIndicator(int dayIndex) {
		Logger.logDetail(TAG, "redrawIndicator", "START");

		// Shows the translucent bar over the chosen day's row, sized from the plot area's current
		// bounds.
		indicatorView.setVisibility(View.VISIBLE);

		Rect plotArea = getChart().getPlotAreaRect();

		// インジケータの高さを調整
		double h = plotArea.height() * 1.0 / 7;
		// Each of the seven day rows gets one seventh of the plot height; with a 700-pixel plot
		// area each row is 100 pixels.
		int barHeight = (int)h;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(plotArea.width(), barHeight);

		// The bar moves down one row for each day between currentDayIndex and the selected index;
		// a gap of 2 with 100-pixel rows gives a top margin of 200.
		params.topMargin = barHeight * (currentDayIndex - dayIndex);
		params.leftMargin = plotArea.left;

		indicatorView.setLayoutParams(params);
		Logger.logDetail(TAG, "redrawIndicator", "END");
	}

	/**
	 * 食事グラフウィンドウのインフレイト後、イベントあった時の現在値更新用関数
	 *
	 */
	private void setCurrentData() {
		Logger.logDetail(TAG, "setFoodCurrentData", "START");

		if (isAdded()) {
			if (lastMeasureDate == null) {
				// No record at or before the chosen day, so placeholders are shown instead of a
				// count and date.
				setCurrentData(R.drawable.mini03, "--", "回", "----/--/--");
			} else {
				// 日付フォーマット
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
				// The count is formatted with thousands grouping, and the date is that of the last
				// record counted by changeDate.
				setCurrentData(R.drawable.mini03, String.format(Locale.JAPAN, "%1$,d", sameDayCount), "回", sdf.format(lastMeasureDate));
			}
		}
		Logger.logDetail(TAG, "setFoodCurrentData", "END");
	}

	/**
	 * プロットデータの更新を行いグラフを描画する
	 */
	private void updateChartSeries() {
		Logger.logDetail(TAG, "updateFragments", "START");

		// サーバーから取得した食事データの描画
		SimpleDataAdapter<Float, Date> seriesData = new SimpleDataAdapter<>();
		// 食事回数の記録
		for (MoveBandWMB03Ex1 measure : measureList) {
			// Each record becomes a point at its time of day in fractional hours on the X axis and
			// its day's start on the Y axis, so 12:30 plots at 12.5.
			Calendar c = Calendar.getInstance();
			c.setTime(measure.measureDate);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			Float time = hour + min / 60f;
			seriesData.add(new DataPoint<Float, Date>(time, DateTimeUtil.startOfDay(measure.measureDate)));
		}

		Series<LineSeriesStyle> lineSeries = new LineSeries();
		lineSeries.setGestureSelectionMode(Series.GestureSelectionMode.POINT_SINGLE);
		lineSeries.setDataAdapter(seriesData);

		// スタイル　ラインなし
		LineSeriesStyle seriesStyle = lineSeries.getStyle();
		seriesStyle.setFillStyle(SeriesStyle.FillStyle.NONE);
		seriesStyle.setLineShown(false);

		// スタイル　ポイント設定
		PointStyle pointStyle = seriesStyle.getPointStyle();
		pointStyle.setColor(ContextCompat.getColor(activity.getApplicationContext(),R.color.WLGradationPinkStart));
		pointStyle.setPointsShown(true);
		pointStyle.setRadius(6);
		pointStyle.setInnerRadius(0);

		// スタイル　選択点
		PointStyle selectedPointStyle = seriesStyle.getSelectedPointStyle();
		selectedPointStyle.setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.WLGradationPinkStart));
		selectedPointStyle.setPointsShown(true);
		selectedPointStyle.setRadius(6);
		selectedPointStyle.setInnerRadius(0);

		// チャート描画処理開始
		ShinobiChart chart = getChart();

		// シリーズ選択をシングルモードに
		chart.setSeriesSelectionSingle(true);
		// シリーズ選択リスナー設定
		chart.setOnSeriesSelectionListener(this);

		NumberAxis xAxis = (NumberAxis)createXAxis();
		Axis yAxis = createYAxis();

		xAxis.setLabelFormat(new DecimalFormat("0;-0"));
		xAxis.requestCurrentDisplayedRange(0.0, 23.99, false, true);

		// 前回表示していたシリーズを削除
		Iterator<Series<?>> currentSeries = Lists.newArrayList(chart.getSeries()).iterator();
		// The loop walks a copy of the chart's series list, so removing series does not change the
		// list being iterated.
		while (currentSeries.hasNext()) {
			Series<?> series = currentSeries.next();
			chart.removeSeries(series);
		}

		// 新シリーズを更新
		chart.addSeries(lineSeries);
		// Adds an invisible two-point series at the first and last days, so the day axis data
		// range covers the whole period even on days without meals.
		attachDummySeries(0.0f);

		// Y軸は7日間の表示範囲に設定、加えて12時間前の表示マージン
		Date maxDate = DateTimeUtil.addHours(getCurrentDate(), 12);
		// The window ends twelve hours after the current date and runs back six days and then
		// twelve more hours, giving seven day rows with half-day margins.
		Date minDate = DateTimeUtil.addHours(DateTimeUtil.addDaysFromMidnight(maxDate, -6), -12);
		yAxis.setDefaultRange(new DateRange(minDate, maxDate));
		yAxis.requestCurrentDisplayedRange(minDate, maxDate, false, true);
		yAxis.setRangePaddingLow(new DateFrequency(12, DateFrequency.Denomination.HOURS));

		chart.redrawChart();
		Logger.logDetail(TAG, "updateFragments", "END");
	}

	@Override
	<T> void onVitalDataLoaded(T result) {
		// The generic result is not used; the fetched records are already in measureList.
		onVitalDataLoaded();
	}

	private void onVitalDataLoaded() {
		Logger.logDetail(TAG, "vitalDataLoadedEvent", "START");
		updateChartSeries();
		updateDateLabel(currentDayIndex);
		// Cleared only after the redraw, so range changes made while redrawing do not reach the
		// axis range listener.
		rangeUpdating = false;
		Logger.logDetail(TAG, "vitalDataLoadedEvent", "END");
	}

	@Override
	protected void loadVitalData(Date fromDate, Date toDate) {
	}

	@Override
	protected void setCalendarDay(Date day) {
	}

	/**
	 * 食事グラフウィンドウ画面変更
	 * @param dayIndex 選択日付のインデックス
	 * @param refreshLabel 表示の更新を行う場合は {@code true}
	 */
	protected void changeDate(int dayIndex, boolean refreshLabel) {
		Logger.logDetail(TAG, "changeDate", "START");
		if (refreshLabel) {
			// The header shows the seven days ending at dayIndex, and its end is capped at the
			// current time when that day's start lies in the future.
			final TextView post_date = (TextView) activity.findViewById(R.id.feed_post_date);
			final Date before = DateTimeUtil.getStartOfJstDay(dayIndex - 6);
			Date current = DateTimeUtil.getStartOfJstDay(dayIndex);
			if (current.after(new Date())) {
				current = new Date();
			}
			post_date.setText(new SpannableStringBuilder(formatPeriodTitle(before)).append(" - ")
					.append(new SpannableStringBuilder(formatPeriodTitle(current))));
		}

		// 選択日付の00:00開始の日時取得
		Date startOfDay = DateTimeUtil.getStartOfJstDay(dayIndex);
		// Records are expected in ascending date order. Each run of consecutive records with the
		// same day of month restarts the count and dayMeasures, so the final values belong to the
		// last recorded day on or before the chosen day.
		sameDayCount = 1;
		lastMeasureDate = null;
		// Zero matches no day of month, which runs from 1 to 31, so the first record always starts
		// a new group.
		int day = 0;
		dayMeasures.clear();
		for (MoveBandWMB03Ex1 measure : measureList) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(measure.measureDate);
			int tmpDay = cal.get(Calendar.DAY_OF_MONTH);

			cal = Calendar.getInstance();
			cal.setTime(startOfDay);
			// 選択した日付の翌日以降の記録は食事回数に含めない
			if (DateTimeUtil.addDaysFromMidnight(startOfDay, 1).before(measure.measureDate)) {
				// The scan stops at the first record after the next midnight, so later records
				// never add to the count.
				break;
			}
			if (tmpDay == day) {
				sameDayCount += 1;
			} else {
				sameDayCount = 1;
				dayMeasures.clear();
			}
			dayMeasures.add(measure);
			lastMeasureDate = measure.measureDate;

			day = tmpDay;
		}
		// 最終記録日の食事回数を表示する
		setCurrentData();
		Logger.logDetail(TAG, "changeDate", "END");
	}

	/**
	 * 見えないデータをセットする。
	 * @param time X軸の値
	 */
	@Override
	protected void attachDummySeries(float time) {
		Logger.logDetail(TAG, "attachDummySeries", "START");
		// First and last days come from the base class; the two points share the X value passed
		// in.
		Date dataFirstDay = getFirstDay();
		Date dataLastDay = getLastDay();
		SimpleDataAdapter<Float, Date> seriesData = new SimpleDataAdapter<>();
		seriesData.add(new DataPoint<Float, Date>(time, dataFirstDay));
		seriesData.add(new DataPoint<Float, Date>(time, dataLastDay));
		Series<LineSeriesStyle> emptySeries = new LineSeries();
		emptySeries.getStyle().setLineShown(false);
		emptySeries.setDataAdapter(seriesData);
		getChart().addSeries(emptySeries);
		Logger.logDetail(TAG, "attachDummySeries", "END");
	}

	@Override
	protected ShinobiChart getChart() {
		Logger.logDetail(TAG, "getChart", "START");
		// Each call looks up the chart view again, resets its background colours and replaces both
		// listeners; the indicator view is made only once.
		chartView = (ChartView) activity.findViewById(R.id.graph_view);
		ShinobiChart chart = chartView.getShinobiChart();
		chart.getStyle().setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorBGGray));
		chart.getStyle().setPlotAreaBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorBGGray));

		chart.setOnAxisRangeChangeListener(new ShinobiChart.OnAxisRangeChangeListener() {
			@Override
			public void onAxisRangeChange(Axis<?, ?> axis) {
				// Range changes caused while data is being redrawn are ignored until
				// onVitalDataLoaded clears the flag.
				if (rangeUpdating) {
					return;
				}

				if(axis == chart.getYAxis()){
					DateRange range = (DateRange) axis.getCurrentDisplayedRange();
					// After the user pans the day axis, the newest shown date becomes the current
					// day index and the header and count are refreshed.
					currentDayIndex = DateTimeUtil.daysFromToday(range.getMaximum());
					updateDateLabel(currentDayIndex);
				}
			}
		});

		if (indicatorView == null) {
			indicatorView = new View(activity);
			indicatorView.setBackgroundColor(Color.argb(70, 67, 222, 224));

			FrameLayout frame = (FrameLayout)activity.findViewById(R.id.graph_frame);
			if (frame != null) {
				// Any view already at position 1 in the frame is removed first, so only one
				// indicator sits above the chart.
				if (frame.getChildCount() > 1) {
					frame.removeViewAt(1);
				}
				frame.addView(indicatorView);
				indicatorView.setVisibility(View.INVISIBLE);
			}
		}

		chart.setOnInternalLayoutListener(new ShinobiChart.OnInternalLayoutListener() {
			@Override
			public void onInternalLayout(ShinobiChart chart) {
			}
		});
		Logger.logDetail(TAG, "getChart", "END");
		return chartView.getShinobiChart();
	}

	@Override
	public void onCancel(int requestCode) {
		Logger.logDetail(TAG, "onCancel", "START");
		super.onCancel(requestCode);
		Logger.logDetail(TAG, "onCancel", "END");
	}

	@Override
	public void onClick(View v) {
		Logger.logDetail(TAG, "onClick", "START");
		// The index of the last data day marks how far the next button may go.
		Integer maxIndex = DateTimeUtil.daysFromToday(getLastDay());

		switch (v.getId()) {
			case R.id.post_date_next: {
				if(isClickAllowed()) {
					AnalyticsEvents.sendTapEvent(activity.getApplication(), "食事グラフ画面の表示切り替え_次週タップ");
					prevButton.setVisibility(View.VISIBLE);
					// Adds seven days to currentDayIndex and refreshes the header and count; the
					// button hides once the index reaches the last data day.
					moveDay(false);
					if (currentDayIndex >= maxIndex) {
						nextButton.setVisibility(View.INVISIBLE);
					}
					showWeekView();
					indicatorView.setVisibility(View.INVISIBLE);
					// A load starts only when the new week's first day is at least seven days past
					// endDate, and only when no load is running.
					startDate = DateTimeUtil.getStartOfJstDay(currentDayIndex);
					// 表示期間の切り替え時に次の1週間のデータが未取得の場合は通信を行う
					if (DateTimeUtil.addDaysFromMidnight(startDate, -6).getTime() >= DateTimeUtil.addDaysFromMidnight(
							endDate, 7).getTime()) {
						showProgressDialog();
						if (mAsyncThread == null) {
							// endDate moves forward by seven days before the strings are built, so
							// the request covers the day after the new endDate through seven days
							// after it.
							endDate = DateTimeUtil.addDaysFromMidnight(endDate, 7);
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
							String endDateStr = format.format(DateTimeUtil.addDaysFromMidnight(endDate, 7));
							String startDateStr = format.format(DateTimeUtil.addDaysFromMidnight(endDate, 1));
							mAsyncThread = new Thread(new MealDataLoadTask(startDateStr, endDateStr));
							mAsyncThread.start();
						}
					}
				}
				break;
			}
			case R.id.post_date_prev: {
				if(isClickAllowed()) {
					AnalyticsEvents.sendTapEvent(activity.getApplication(), "食事グラフ画面の表示切り替え_前週タップ");
					nextButton.setVisibility(View.VISIBLE);
					Integer minIndex = DateTimeUtil.daysFromToday(minDate.getTime());
					moveDay(true);
					// The prev button hides once the shown week's first day reaches the earliest
					// allowed day.
					if(currentDayIndex -6 <= minIndex){
						prevButton.setVisibility(View.INVISIBLE);
					}
					showWeekView();
					indicatorView.setVisibility(View.INVISIBLE);

					// 表示期間の基準日を更新
					startDate = DateTimeUtil.getStartOfJstDay(currentDayIndex);
					// 表示期間の切り替え時に前の1週間のデータが未取得の場合は通信を行う
					if (DateTimeUtil.addDaysFromMidnight(startDate, -7).getTime() <= endDate.getTime()) {
						// The request covers the seven days before endDate; endDate moves back
						// only when a thread is actually started.
						showProgressDialog();
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
						String endDateStr = format.format(endDate);
						String startDateStr = format.format(DateTimeUtil.addDaysFromMidnight(endDate, - 7));
						if (mAsyncThread == null) {
							mAsyncThread = new Thread(new MealDataLoadTask(startDateStr, endDateStr));
							mAsyncThread.start();
							endDate = DateTimeUtil.addDaysFromMidnight(endDate, -7);
						}
					}
				}
				break;
			}
		}
		Logger.logDetail(TAG, "onClick", "END");
	}

	@Override
	public void onClickNegativeButton(int requestCode) {
		Logger.logDetail(TAG, "onClickNegativeButton", "START");
		super.onClickNegativeButton(requestCode);
		Logger.logDetail(TAG, "onClickNegativeButton", "END");
	}

	@Override
	public void onClickPositiveButton(int requestCode) {
		Logger.logDetail(TAG, "onClickPositiveButton", "START");
		Logger.logDetail(TAG, "onClickPositiveButton", "id : " + requestCode);

		// Request code 1 is the one handleErrorResult gives the HTTP error dialog, so confirming
		// it retries the load for the whole first-to-last-day range.
		if ( (requestCode == 1) && (mAsyncThread == null) ){
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String startDateStr = format.format(getFirstDay());
			String endDateStr = format.format(getLastDay());
			mAsyncThread = new Thread(new MealDataLoadTask(startDateStr, endDateStr));
			mAsyncThread.start();
		}
		Logger.logDetail(TAG, "onClickPositiveButton", "END");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);

		// 表示基準日を本日に設定
		startDate = new Date();
		// Set to seven days before today, matching the span loaded by onStart.
		endDate = DateTimeUtil.addDaysFromMidnight(startDate, -7);
		setDateView(false);

		setHasOptionsMenu(true);
		Logger.logDetail(TAG, "onCreate", "END");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
		// Uses Menu.FIRST as the item id; onOptionsItemSelected matches that id, and onResume
		// updates the same item's visibility.
		editMenuItem = menu.add(Menu.NONE, Menu.FIRST, 0, R.string.btn_label_edit);
		if (editMenuItem != null) {
			if (DeviceUtil.isDeviceRegistered(activity)) {
				editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				editMenuItem.setIcon(0);
				editMenuItem.setVisible(true);
			} else {
				editMenuItem.setVisible(false);
			}
		}
		Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreateView", "START");
		View v = inflater.inflate(R.layout.activity_food_view, container, false);
		nextButton = (ImageView)v.findViewById(R.id.post_date_next);
		nextButton.setVisibility(View.INVISIBLE); // 翌週ボタンを非表示
		prevButton = (ImageView)v.findViewById(R.id.post_date_prev);
		Logger.logDetail(TAG, "onCreateView", "END");
		return v;
	}

	@Override
	public void onDismiss(int requestCode) {
		Logger.logDetail(TAG, "onDismiss", "START");
		super.onDismiss(requestCode);
		Logger.logDetail(TAG, "onDismiss", "END");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(TAG, "onOptionsItemSelected", "START");
		boolean result;
		switch(item.getItemId()) {
			case Menu.FIRST: {
				if (editMenuItem != null) {
					AnalyticsEvents.sendTapEvent(activity.getApplication(), "食事グラフ画面の削除タップ");
					// Hides the item before opening the list screen; onResume shows it again when
					// the device is registered.
					editMenuItem.setVisible(false);
					Intent intent = new Intent(activity.getApplicationContext(), FoodDataListActivity.class);
					//FoodDataListActivityへ選択されていた日付indexを引き渡し
					intent.putExtra(CURRENT_DAY, currentDayIndex);
					// The list screen receives the current day index under the key held in
					// CURRENT_DAY.
					startActivity(intent);
				}
				result = false;
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		Logger.logDetail(TAG, "onOptionsItemSelected", "END");
		return result;
	}

	@Override
	public void onPause() {
		Logger.logDetail(TAG, "onPause", "START");
		super.onPause();
		Logger.logDetail(TAG, "onPause", "END");
	}

	@Override
	public void onPointSelectionStateChanged(Series<?> series, int pointIndex) {
		Logger.logDetail(TAG, "onPointSelectionStateChanged", "START");
		// シリーズのポイント選択状態の切り替わりを受け取る

		if (series.isPointSelected(pointIndex)) {
			Logger.logDetail(TAG, "onPointSelectionStateChanged", series.getDataAdapter().get(pointIndex).getY()+"");
			// A point's Y value is the start of its day, so the selected point gives the day whose
			// count and indicator row are shown; the header is not refreshed here.
			int dayIndex = DateTimeUtil.daysFromToday((Date)(series.getDataAdapter().get(pointIndex).getY()));
			changeDate(dayIndex, false);
			redrawIndicator(dayIndex);
		}
		Logger.logDetail(TAG, "onPointSelectionStateChanged", "END");
	}

	@Override
	public void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
		super.onResume();
		AnalyticsEvents.sendScreenView(activity.getApplication(), "食事グラフ");
		// Calling getChart once makes the chart view reference and the indicator overlay
		// available.
		if(chartView == null){
			getChart();
		}

		if(editMenuItem != null) {
			if (DeviceUtil.isDeviceRegistered(activity.getApplicationContext())) {
				editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				editMenuItem.setIcon(0);
				editMenuItem.setVisible(true);
				Logger.logDetail(TAG,"onResume","MB3Button Visible");
			} else {
				editMenuItem.setVisible(false);
			}
		}
		Logger.logDetail(TAG, "onResume", "END");
	}

	@Override
	public void onSeriesSelectionStateChanged(Series<?> series) {
		// シリーズの選択状態が変わる場合に呼ばれる。何もしない
	}

	@Override
	public void onStart() {
		Logger.logDetail(TAG, "onStart", "START");
		super.onStart();
		AppUtils.setupCustomActionBar(
				activity.getSupportActionBar(),
				activity,
				R.string.title_activity_food,
				true
		);

		// 基準日までの1週間分のデータを取得
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Requests from seven days before the reference day through its end; MealDataLoadTask adds
		// "235959" to the end date, so the whole last day is included.
		String endDateStr = format.format(DateTimeUtil.endOfDay(startDate));
		String startDateStr = format.format(DateTimeUtil.addDaysFromMidnight(startDate, -7));
		if (mAsyncThread == null) {
			mAsyncThread = new Thread(new MealDataLoadTask(startDateStr, endDateStr));
			mAsyncThread.start();
		}
		Logger.logDetail(TAG, "onStart", "END");
	}

	@Override
	public void onStop() {
		Logger.logDetail(TAG, "onStop", "START");
		super.onStop();
		// Interrupting and clearing the thread lets the next onStart begin a fresh load, since
		// every load is skipped while mAsyncThread is set.
		if(mAsyncThread != null) {
			mAsyncThread.interrupt();
			mAsyncThread = null;
		}
		Logger.logDetail(TAG, "onStop", "END");
	}

	/**
	 * run first gets the API client, then requests data on the worker thread, then passes the
	 * result to onRequestFinished on the UI thread.
	 */
	private class MealDataLoadTask implements Runnable {
		private WatashiMoveApi apiClient;
		private List<MoveBandWMB03Ex1> fetchedList = new ArrayList<>();
		private final String startDate;
		private final String endDate;
		MealDataLoadTask(String startDate, String endDate) {
			this.startDate = startDate;
			// Date strings arrive as yyyyMMdd; the end date gains the end-of-day time so the range
			// includes that whole day.
			this.endDate = endDate + "235959";
		}
		/**
		 * 食事の記録データを取得する。
		 *
		 * @param api API
		 * @param startDate 開始日時
		 * @param endDate 終了日時
		 * @throws WatashiMoveException エラー情報
		 */
		private void fetchMealData(WatashiMoveApi api, String startDate, String endDate) throws WatashiMoveException {
			Logger.logDetail(TAG,"GetMealNewDataRequestTask#getMealData","START");
			fetchedList = new ArrayList<>();
			Hashtable<String, String> queries = new Hashtable<>();
			// Gson parses record timestamps with a fixed +09:00 offset.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00").create();
			queries.put("device", String.valueOf(DeviceId.MoveBand));
			queries.put("data_unit", String.valueOf(DataUnit.PER_HOUR));
			queries.put("start_date", startDate);
			queries.put("end_date", endDate);

			// A GET request for per-hour data from the given device between the two dates; a null
			// response leaves the list empty.
			String result = api.freeFormatGetRequest("api/measuredata.php", queries);

			// サーバーのレスポンスJSONをパースする
			fetchedList.clear();
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray measures = json.getJSONArray("datas");
					// JSONArrayのセットを確認。
					if (measures != null) {
						for (int i = 0; i < measures.length(); i++) {
							// Only entries whose device field equals the requested device are
							// converted, and each entry's meal list is appended in response order.
							JSONObject achievedDevice = (JSONObject) measures.get(i);
							// デバイス情報取得。
							if (achievedDevice != null && achievedDevice.getInt("device") == DeviceId.MoveBand.shortValue()) {
								// JSONObjectからPoJo変換。
								MoveBandVitalData vitalData = gson.fromJson(achievedDevice.toString(), MoveBandVitalData.class);
								// 食事データ取得
								if(vitalData != null && vitalData.getWmb03Ex1s() != null){
									fetchedList.addAll(vitalData.getWmb03Ex1s());
								}
							}
						}
					}
				} catch (JSONException e) {
					// A parse error is only logged: records gathered so far are kept, and the
					// result still reports success.
					Logger.logErrorDetail(TAG,"GetMealNewDataRequestTask#getMealData",e);
				}
			}
		}

		protected ApiResult requestMealData(String... args) {
			Logger.logDetail(TAG,"GetMealNewDataRequestTask#doInBackground","START");
			ApiResult result = new ApiResult();
			// Status 200 means success; 1 means no API client or a general API error, and 3 means
			// an HTTP error.
			result.statusCode = 200;
			if (apiClient == null) {
				result.statusCode = 1;
				return result;
			}
			try {
				fetchMealData(apiClient, startDate, endDate);
			} catch (WatashiMoveHttpException httpe) {
				Logger.logErrorDetail(TAG, httpe.getMessage(), httpe);
				result.statusCode = 3;
				result.httpError = httpe;
			} catch (WatashiMoveException e) {
				Logger.logErrorDetail(TAG, e.getMessage(), e);
				result.statusCode = 1;
				result.error = e;
			}
			Logger.logDetail(TAG,"GetMealNewDataRequestTask#doInBackground","END");
			return result;
		}

		protected void handleErrorResult(ApiResult result) {
			// Each status opens its own error dialog with its own request code; 200 and other
			// values open none.
			switch (result.statusCode) {
				case 2:
					SdkErrorDialogs.showApiErrorForFragment(FoodGraphFragment.this,
							fragmentManager, result.apiError, 2);
					break;
				case 3:
					SdkErrorDialogs.showHttpErrorForFragment(FoodGraphFragment.this,
							fragmentManager, result.httpError, 1);
					break;
				case 4:
					SdkErrorDialogs.showConfigErrorForFragment(FoodGraphFragment.this,
							fragmentManager, result.configError, 3);
					break;
				case 1:
					SdkErrorDialogs.showUnknownErrorForFragment(FoodGraphFragment.this,
							fragmentManager, result.error, 0);
					break;
				default: break;
			}
		}

		protected void onRequestFinished(ApiResult result) {
			Logger.logDetail(TAG, "GetMealNewDataRequestTask#onPostExecute", "START");
			// Cleared first so that another load, including a retry from the error dialog, can
			// start.
			mAsyncThread = null;
			// The fetched records replace the previous list, even on failure, so only the most
			// recent request's records are drawn and counted.
			measureList = fetchedList;

			dismissProgressDialog();
			// On failure the chart is not redrawn; only the error dialog is shown.
			if (result.statusCode != 200) {
				handleErrorResult(result);
				return;
			}
			onVitalDataLoaded();
			Logger.logDetail(TAG, "GetMealNewDataRequestTask#onPostExecute", "END");
		}

		protected void prepareApi() {
			Logger.logDetail(TAG,"GetMealNewDataRequestTask#onPreExecute","START");
			try {
				// An error here is only logged and leaves apiClient null, which requestMealData
				// reports as status 1.
				apiClient = WatashiMoveApiHelper.getApi(activity.getApplicationContext());
			} catch (Exception e) {
				Logger.logErrorDetail(TAG, e.getMessage(), e);
			}
			Logger.logDetail(TAG,"GetMealNewDataRequestTask#onPreExecute","END");
		}

		@Override
		public void run() {
			prepareApi();
			final ApiResult result = this.requestMealData();
			// Chart and view updates must run on the UI thread, so the result is posted there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRequestFinished(result);
				}
			});
		}
	}

	@Override
	protected void updateDateLabel(int selectDayIndex) {
		// Always refreshes the period header as well as the count for the given day.
		changeDate(selectDayIndex, true);
	}

	@Override
	protected void clearGraph() {
	}

	@Override
	protected void moveDay(boolean move) {
		Logger.logDetail(TAG, "clickDayButton", "START");

		// Moving back subtracts seven days from the index and moving forward adds seven, for every
		// display period.
		int offset = 7;
		if(move) {
			offset = -7;
		}
		switch (displayPeriod) {
		case WEEK:
		case MONTH:
		default:
			currentDayIndex += offset;
			updateDateLabel(currentDayIndex);
			break;
		}
		Logger.logDetail(TAG, "clickDayButton", "END");
	}

	@Override
	protected void openInputScreen() {
	}

	@Override
	protected void showMonthView() {
		showWeekView();
	}

	@Override
	protected void showWeekView() {
		Logger.logDetail(TAG, "clickWeek", "START");
		// The month view uses this same weekly layout.
		displayPeriod = Period.WEEK;
		updateDateLabel(currentDayIndex);
		// Despite its name, xAxis holds the day axis returned by createYAxis, whose window is
		// reset to the seven days around the current date.
		Axis xAxis = createYAxis();

		// Y軸は7日間の表示範囲に設定、加えて12時間前の表示マージン
		Date maxDate = DateTimeUtil.addHours(getCurrentDate(), 12);
		Date minDate = DateTimeUtil.addHours(DateTimeUtil.addDaysFromMidnight(maxDate, -6), -12);
		xAxis.setDefaultRange(new DateRange(minDate, maxDate));
		xAxis.requestCurrentDisplayedRange(minDate, maxDate, false, true);
		xAxis.setRangePaddingLow(new DateFrequency(12, DateFrequency.Denomination.HOURS));
		Logger.logDetail(TAG, "clickWeek", "END");
	}

}
