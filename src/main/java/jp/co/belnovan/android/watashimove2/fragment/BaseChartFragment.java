/*
 * Abstract base fragment for chart screens that plot daily vital data on a ShinobiChart, with a
 * date x-axis, a number y-axis and a translucent overlay marking the rightmost day slot. Its state
 * is a set of day indexes from DateTimeUtil: endDayIndex fixes the loaded window through
 * getFirstDay and getLastDay, and currentDayIndex drives the date label and the displayed range.
 * Period-change radio buttons, prev/next buttons, the date picker and chart scrolling all
 * recompute those indexes and then call the subclass's loadVitalData with the window. Results come
 * back through vitalDataListener, which hands data to onVitalDataLoaded and later hides the
 * progress dialog. Failures come back through VitalDataErrorListener, which does the same after
 * showing an error dialog. onAttach must set activity and fragmentManager, and setDateView must
 * set the indexes before any navigation, because the index fields start null and are unboxed in
 * arithmetic.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.Lists;
import com.rentavan.charts.Axis;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateFrequency;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.GridlineStyle;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;
import com.rentavan.charts.TickMark;
import com.rentavan.charts.TickStyle;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

/**
 * <h1>グラフ画面のベースとなる画面</h1>
 */
public abstract class BaseChartFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
    View.OnClickListener,
    SimpleDialogFragment.DialogEventListener {

    /**
     * ロガー用タグ名
     */
    private static final String TAG = BaseChartFragment.class.getSimpleName();
    /**
     * Earliest day the chart may load. getFirstDay clamps to it, and older-range reloads stop once
     * the displayed minimum reaches it. It is static, so every instance shares the same value.
     */
    protected static Calendar minDate;
    /**
     * Static, so the mode is shared by all chart fragments. onCreate resets it to MONTH, and the
     * show*View methods overwrite it.
     */
    protected static Period displayPeriod;
    protected static boolean initialized;

    static {
        // Only year, month and day are set here, so the time of day stays at the moment the class
        // was first loaded.
        minDate = Calendar.getInstance();
        minDate.set(Calendar.YEAR, 2010);
        minDate.set(Calendar.MONTH, Calendar.NOVEMBER);
        minDate.set(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Created in onCreate on the calling thread's looper. vitalDataListener posts its delayed
     * indicator redraw through it.
     */
    protected Handler handler;
    /**
     * 表示する日付のオフセット
     */
    protected Integer offsetDays = 0;
    /**
     * 表示日付範囲
     */
    protected Integer rangeDays = 30;
    /**
     * Day index of the date shown in the label and used as the end of the displayed range. It
     * stays null until setDateView or setCalendarDay assigns it, and prev/next and chart scrolling
     * move it.
     */
    protected Integer currentDayIndex;
    /**
     * Day index of the last loaded day. getFirstDay and getLastDay derive the whole load window
     * from it, so changing it before loadVitalData changes what gets fetched.
     */
    protected Integer endDayIndex;
    /**
     * 今日のindex
     */
    protected Integer todayIndex;
    /**
     * While true, the axis range listener in getChart returns at once. onCreate sets it, and each
     * scroll-triggered reload sets it before calling loadVitalData.
     */
    protected boolean rangeUpdating;
    protected FragmentManager fragmentManager;
    protected AppCompatActivity activity;
    /**
     * Looked up lazily in updateDateLabel the first time an activity is available, then reused.
     */
    protected TextView dateLabel;
    /**
     * Set by the axis range listener either to the displayed range's maximum or to the end of
     * today when the range runs past today. It becomes null if that end-of-day parse fails.
     */
    protected Date lastSelectedDate;
    /**
     * Copied into the axis_title_text view only when the y-axis is first created in getYAxis, so
     * later changes need a new axis to show.
     */
    protected String axisTitle = "";
    protected ChartView chartView;
    protected View indicatorView;
    /**
     * -1 means no overlay height has been fixed yet. redrawIndicator then uses the full plot
     * height and stores a height for later calls.
     */
    protected int indicatorHeight = -1;
    /**
     * Time of the last click that isClickAllowed let through, in epoch milliseconds.
     */
    private long lastClickTime;

    /**
     * Re-applies the current mode after the date index moves. DAY and MONTH both rebuild the month
     * view, WEEK rebuilds the week view, and WEEKS or HALF_MONTH do nothing here.
     */
    private void requestVitalData() {
        Logger.logDetail(TAG, "requestGetVitalDataProc", "START");
        switch (displayPeriod) {
            case DAY:
            case MONTH:
                showMonthView();
                break;
            case WEEK:
                showWeekView();
                break;
        }
        Logger.logDetail(TAG, "requestGetVitalDataProc", "END");
    }

    /**
     * Start of the load window: the start of endDayIndex's day moved back 90 days, and never
     * earlier than minDate. With the last day D, the window runs from D−90 to the end of D, which
     * is 91 calendar days unless clamped.
     */
    protected Date getFirstDay() {
        Logger.logDetail(TAG, "firstDay", "START");
        Date tDate;
        final Calendar today = Calendar.getInstance();
        today.setTime(DateTimeUtil.getStartOfJstDay(endDayIndex));
        today.add(Calendar.DAY_OF_MONTH, -90);
        tDate = today.getTime();
        Date minDay = minDate.getTime();

        // The comparison includes equality, so a date exactly on minDate is also set to minDate,
        // which leaves it unchanged.
        if (tDate.getTime() <= minDay.getTime()) {
            tDate.setTime(minDay.getTime());
        }
        Logger.logDetail(TAG, "firstDay", "END");
        return tDate;
    }

    /**
     * End of the load window: endOfDay applied to the start of endDayIndex's day, so data stamped
     * any time on that day falls inside.
     */
    protected Date getLastDay() {
        Logger.logDetail(TAG, "lastDay", "START");
        Date tDate;
        Date today = DateTimeUtil.getStartOfJstDay(endDayIndex);
        tDate = today;
        Logger.logDetail(TAG, "lastDay", "END");
        return DateTimeUtil.endOfDay(tDate);
    }

    /**
     * Builds the label text for a day as year/month/day followed by the weekday in parentheses.
     * Only the weekday text is coloured: blue for Saturday, red for Sunday and dark gray
     * otherwise. It returns null if the formatted text contains no "(".
     */
    protected CharSequence formatPeriodTitle(Date date) {
        Logger.logDetail(TAG, "formatPeriod", "START");
        CharSequence charsequence;
        String format = new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault()).format(date);
        List<String> strings = Lists.newArrayList(format.split("\\("));
        if (strings.size() > 1) {


            ForegroundColorSpan colorSpan;
            int dayOfWeek = DateTimeUtil.getDayOfWeek(date);
            switch (dayOfWeek) {
                case Calendar.SATURDAY:
                    colorSpan = new ForegroundColorSpan(Color.BLUE);
                    break;
                case Calendar.SUNDAY:
                    colorSpan = new ForegroundColorSpan(Color.RED);
                    break;
                default:
                    colorSpan = new ForegroundColorSpan(Color.DKGRAY);
                    break;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(strings.remove(0));
            // Each piece after a "(" is split at ")". The part before it gets the colour span and
            // the rest is appended after the closing parenthesis, so "Y/M/D(Sat)" becomes "Y/M/D("
            // plus a coloured "Sat" plus ")".
            for (String s : strings) {

                builder.append("(");
                String[] s1 = s.split("\\)");
                int start = builder.length();
                builder.append(s1[0]);
                // EXCLUSIVE_EXCLUSIVE keeps the closing parenthesis appended next from picking up
                // the colour.
                builder.setSpan(colorSpan, start, start + s1[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(")");
                if (s1.length > 1) {
                    builder.append(s1[1]);
                }
            }
            charsequence = builder;
            Logger.logDetail(TAG, "formatPeriod", "END");
            return charsequence;
        }
        Logger.logDetail(TAG, "formatPeriod", "END");
        return null;
    }

    /**
     * Looks up the ChartView on every call and caches it in chartView, returning null when
     * graph_view is absent. It then styles the backgrounds, installs the range listener that
     * drives scroll reloads, adds the overlay view once, and hooks layout passes to
     * redrawIndicator. getXAxis, getYAxis and redrawIndicator all call it, so these steps repeat
     * on each of their calls.
     */
    protected ShinobiChart getChart() {
        Logger.logDetail(TAG, "getChart", "START");
        ChartView mChartView = (ChartView) activity.findViewById(R.id.graph_view);
        chartView = mChartView;
        if (mChartView == null) {
            return null;
        }
        final ShinobiChart chart = mChartView.getShinobiChart();
        chart.getStyle().setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorBGGray));
        chart.getStyle().setPlotAreaBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorBGGray));
        chart.setOnAxisRangeChangeListener(new ShinobiChart.OnAxisRangeChangeListener() {
            @Override
            public void onAxisRangeChange(final Axis<?, ?> axis) {
                // Skips range changes made while a reload is in progress, including the ones the
                // reload itself requests.
                if (rangeUpdating) return;
                if (axis == chart.getXAxis()) {
                    final DateRange date = (DateRange) axis.getCurrentDisplayedRange();
                    // First case: the displayed maximum lies past the loaded last day but before
                    // the start of today's day. The window is then moved forward so it reaches the
                    // displayed dates.
                    if (date.getMaximum().after(getLastDay())
                        && date.getMaximum().before(DateTimeUtil.getStartOfJstDay(todayIndex))) {
                        // Scrolled past the loaded range towards today: reload a newer range
                        rangeUpdating = true;
                        Logger.logDetail(TAG, "Axis change", "range max:" + date.getMaximum()
                                + " lastDay():" + getLastDay());
                        // The new current index is the displayed maximum's index minus 1, and the
                        // window end is current + 61 + offsetDays, capped at todayIndex. For
                        // example, a maximum at index 100 gives current 99 and end 160, and a
                        // todayIndex of 120 pulls the end down to 120.
                        currentDayIndex = DateTimeUtil.daysFromToday(date.getMaximum()) - 1;
                        endDayIndex = currentDayIndex + 60 + 1 + offsetDays;
                        if (endDayIndex > todayIndex) {
                            endDayIndex = todayIndex;
                        }
                        // The progress dialog goes up before the load. vitalDataListener or
                        // VitalDataErrorListener hides it again.
                        showProgressDialog();
                        loadVitalData(getFirstDay(), getLastDay());

                    } else if (date.getMaximum().before(DateTimeUtil.addDaysFromMidnight(getFirstDay(), rangeDays))
                        && date.getMinimum().after(minDate.getTime())) {
                        // Scrolled near the start of the loaded range: reload an older range
                        rangeUpdating = true;
                        // Second case: the displayed maximum is within rangeDays of the window
                        // start and the minimum is still after minDate. The window end is set to
                        // one index past the displayed maximum, so the next 90 days come from
                        // older data.
                        Logger.logDetail(TAG, "Axis change", "range min:" + date.getMinimum()
                                + " firstDay():" + getFirstDay());
                        currentDayIndex = DateTimeUtil.daysFromToday(date.getMaximum());
                        endDayIndex = currentDayIndex + 1;
                        showProgressDialog();
                        rangeUpdating = true;
                        loadVitalData(getFirstDay(), getLastDay());

                    } else if (axis.getMotionState() != Axis.MotionState.BOUNCING) {
                        // Third case, skipped while the axis is bouncing: it only updates the
                        // selection. If the displayed maximum is at or before todayIndex, that day
                        // becomes current. Otherwise the selection is clamped to today.
                        if (todayIndex >= DateTimeUtil.daysFromToday(date.getMaximum())) {
                            Logger.logDetail(TAG, "Axis change", "range before");
                            lastSelectedDate = date.getMaximum();
                            currentDayIndex = DateTimeUtil.daysFromToday(date.getMaximum());

                        } else {
                            try {

                                Logger.logDetail(TAG, "Axis change", "range after");
                                // Builds the end of today by formatting now with a literal
                                // 23:59:59 time and parsing it back in the default time zone. A
                                // parse failure leaves lastSelectedDate null but still clamps
                                // currentDayIndex to today.
                                String todayEndString = new SimpleDateFormat(
                                        "yyyy-MM-dd 23:59:59", Locale.US).format(new Date());
                                Date todayEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                        Locale.US)
                                        .parse(todayEndString);
                                lastSelectedDate = todayEnd;

                            } catch (ParseException e) {
                                Logger.logDetail(TAG, "range after err", e.getMessage());
                                lastSelectedDate = null;
                            }
                            currentDayIndex = todayIndex;
                        }
                    }
                }
                // Runs for every range change not stopped by the guard, including y-axis changes
                // and the two reload cases, so the label always follows currentDayIndex.
                updateDateLabel(currentDayIndex);
            }
        });
        // The overlay is created only once per fragment instance. graph_frame is expected to hold
        // the chart at child 0, so any child at index 1 is removed first so that only one overlay
        // sits over the chart.
        if (indicatorView == null) {
            indicatorView = new View(activity);
            indicatorView.setBackgroundColor(Color.argb(70, 67, 222, 224));
            FrameLayout layout = (FrameLayout) activity.findViewById(R.id.graph_frame);
            if (layout != null) {
                if (layout.getChildCount() > 1) {
                    layout.removeViewAt(1);
                }
                layout.addView(indicatorView);
            }
        }
        // Every internal chart layout re-sizes and re-positions the overlay against the new plot
        // area.
        chart.setOnInternalLayoutListener(new ShinobiChart.OnInternalLayoutListener() {
            @Override
            public void onInternalLayout(ShinobiChart chart) {
                redrawIndicator();
            }
        });
        Logger.logDetail(TAG, "getChart", "END");
        // This is the same chart obtained from mChartView above, now read through the cached
        // field.
        return chartView.getShinobiChart();
    }

    /**
     * Creates and configures the date axis only when the chart has none, so styling happens once
     * per chart and later calls return the existing axis. It returns null when getChart finds no
     * chart view.
     */
    protected DateTimeAxis getXAxis() {
        Logger.logDetail(TAG, "getXAxis", "START");
        ShinobiChart chart = getChart();
        if (chart == null) {
            return null;
        }

        DateTimeAxis axis = (DateTimeAxis) chart.getXAxis();
        if (axis == null) {
            axis = new DateTimeAxis();
            axis.enableGesturePanning(true);
            axis.enableMomentumPanning(true);
            axis.getStyle().setLineWidth(1);
            // Panning may go outside the default range but not past the maximum range. The 12-hour
            // high padding leaves half a day of space after the last point.
            axis.allowPanningOutOfDefaultRange(true);
            axis.allowPanningOutOfMaxRange(false);
            axis.setRangePaddingHigh(new DateFrequency(12, DateFrequency.Denomination.HOURS));
            axis.getStyle().setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine));
            axis.getStyle().setInterSeriesPadding(3);
            axis.setLabelFormat(new SimpleDateFormat("M/d", Locale.getDefault()));
            // Major ticks with labels fall every 5 days and minor ticks every day.
            axis.setMajorTickFrequency(new DateFrequency(5, DateFrequency.Denomination.DAYS));
            axis.setMinorTickFrequency(new DateFrequency(1, DateFrequency.Denomination.DAYS));

            TickStyle style = axis.getStyle().getTickStyle();
            style.setLabelTextSize(11);
            style.setMinorTicksShown(true);
            style.setLabelColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphTextPale));
            style.setMajorTicksShown(true);
            style.setLineLength(4);
            style.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine));
            style.setLineWidth(2);
            style.setTickGap(0);

            GridlineStyle gridStyle = axis.getStyle().getGridlineStyle();

            gridStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine));
            gridStyle.setGridlinesShown(false);

            chart.setXAxis(axis);
        }
        Logger.logDetail(TAG, "getXAxis", "END");
        return axis;
    }

    /**
     * Same create-once pattern for the number axis. Unlike getXAxis, it uses the chart without
     * checking for null.
     */
    protected Axis getYAxis() {
        Logger.logDetail(TAG, "getYAxis", "START");
        ShinobiChart chart = getChart();
        NumberAxis axis = (NumberAxis) chart.getYAxis();
        if (axis == null) {
            axis = new NumberAxis();
            axis.setPosition(Axis.Position.NORMAL);
            axis.getStyle().setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine));
            axis.getStyle().setLineWidth(1);
            axis.setTickMarkClippingModeHigh(TickMark.ClippingMode.NEITHER_PERSIST);
            axis.setTickMarkClippingModeLow(TickMark.ClippingMode.NEITHER_PERSIST);
            // The positive and negative sub-patterns both group thousands, show at most one
            // decimal and end with a space. For example, 1234.56 becomes "1,234.6 " and -2 becomes
            // "-2 ".
            axis.setLabelFormat(new DecimalFormat("#,###.# ;-#,###.# "));
            if (getView() != null) {
                TextView axisTitleText = (TextView) getView().findViewById(R.id.axis_title_text);
                axisTitleText.setText(axisTitle);
            }
            TickStyle style = axis.getStyle().getTickStyle();
            style.setLabelTextSize(10);
            style.setLabelColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphTextPale));

            GridlineStyle gridStyle = axis.getStyle().getGridlineStyle();
            gridStyle.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphRuledLine));
            gridStyle.setGridlinesShown(true);
            gridStyle.setGridlinesDashed(true);
            style.setMajorTicksShown(true);
            style.setLineLength(4);
            // Tick lines use the same colour as the chart and plot backgrounds set in getChart.
            style.setLineColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorBGGray));
            gridStyle.setLineWidth(1);
            // Gridlines are drawn as 3-pixel dashes with 3-pixel gaps.
            gridStyle.setDashStyle(new float[]{3, 3});
            chart.setYAxis(axis);
        }
        Logger.logDetail(TAG, "getYAxis", "END");
        return axis;
    }

    /**
     * Debounces taps to one per 1500 ms. A rejected tap does not reset the timer, so taps at 0,
     * 1000 and 1600 ms are allowed, rejected and allowed.
     */
    protected boolean isClickAllowed() {
        long timeNow = System.currentTimeMillis();
        if (timeNow - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = timeNow;
        return true;
    }

    /**
     * Receives whatever object the loader passed to vitalDataListener.onNotify, unchanged and on
     * the same call.
     */
    abstract <T> void onVitalDataLoaded(T data);

    /**
     * Sizes the overlay to one day slot at the right edge of the plot area. Its width is the plot
     * width / (period days + 0.5). For example, a 620 px plot in a 31-day mode gives 620 / 31.5 =
     * 19.68, truncated to 19 px, with a left margin of 620 − 19 + rect.left.
     */
    protected void redrawIndicator() {
        Logger.logDetail(TAG, "redrawIndicator", "START");
        if (getChart() == null) {
            return;
        }
        Rect rect = getChart().getPlotAreaRect();
        int width = (int) (rect.width() * 1.0 / (displayPeriod.getDays() + 0.5));
        int height = rect.height();

        // Once a height is stored, it replaces the plot height for the new layout params.
        if (indicatorHeight != -1) {
            height = indicatorHeight;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        params.leftMargin = rect.width() - width + rect.left;
        params.topMargin = rect.top;
        // This branch runs only while indicatorHeight is still -1 and the existing overlay already
        // has the full plot height. It swaps in a new overlay shorter by AppUtils.getDefaultSizePx
        // and stores that height. After either branch a height is stored, so later calls take the
        // else branch, which applies the previously stored height and then records the current
        // plot height.
        if (rect.height() == indicatorView.getHeight() && indicatorHeight == -1) {

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width, rect.height() - AppUtils.getDefaultSizePx(activity));
            params2.leftMargin = rect.width() - width + rect.left;
            params2.topMargin = rect.top;
            indicatorView = new View(activity);
            indicatorView.setBackgroundColor(Color.argb(70, 67, 222, 224));
            indicatorView.setLayoutParams(params2);

            FrameLayout layout = (FrameLayout) activity.findViewById(R.id.graph_frame);
            if (layout != null) {
                if (layout.getChildCount() > 1) {
                    layout.removeViewAt(1);
                }
                layout.addView(indicatorView);
            }
            indicatorHeight = rect.height() - AppUtils.getDefaultSizePx(activity);
        } else {
            indicatorHeight = rect.height();
            indicatorView.setLayoutParams(params);
        }
        Logger.logDetail(TAG, "redrawIndicator", "END");
    }

    /**
     * Each caller here passes the window from getFirstDay and getLastDay, computed after
     * endDayIndex has been updated.
     */
    protected abstract void loadVitalData(Date start, Date end);

    /**
     * <p>
     * CaledaviView表示処理<br />
     * <p>
     * </p>
     */
    protected void setCalendarDay(Date cCal) {
        Logger.logDetail(TAG, "setCalendarDay", "START");
        // Both the current and end indexes jump to the picked day, so the load window ends there.
        // The axis and the load are touched only when a chart view has already been cached.
        final Integer days = DateTimeUtil.daysFromToday(cCal);
        currentDayIndex = endDayIndex = days;

        updateDateLabel(days);
        if (chartView != null) {
            Axis xAxis = getXAxis();
            // The displayed range ends at noon of the current day and starts displayPeriod days
            // earlier, using addDaysFromMidnight. In MONTH mode that covers 31 days.
            Date today = DateTimeUtil.addHours(getCurrentDate(), 12);
            Date start = DateTimeUtil.addDaysFromMidnight(today, -displayPeriod.getDays());

            Date end = today;
            DateRange range = new DateRange(start, end);
            xAxis.setDefaultRange(range);

            xAxis.requestCurrentDisplayedRange(start, end, false, true);
            loadVitalData(getFirstDay(), getLastDay());
        }
        Logger.logDetail(TAG, "setCalendarDay", "END");
    }

    /**
     * Fills the summary row above the chart and makes it visible. It returns early only when the
     * icon view is missing, and expects the other three views to exist whenever the icon does.
     */
    protected void setCurrentData(int icon, String current, String parameter, String date) {
        Logger.logDetail(TAG, "setCurrentData", "START");
        ImageView imageBase = (ImageView) activity.findViewById(R.id.graph_view_icon);
        if (imageBase == null) {
            return;
        }
        TextView textView = (TextView) activity.findViewById(R.id.graph_view_current_value);
        TextView textParameter = (TextView) activity.findViewById(R.id.graph_view_parameter);
        TextView currentDate = (TextView) activity.findViewById(R.id.graph_view_date);
        imageBase.setImageResource(icon);
        textView.setText(current);
        textParameter.setText(parameter);
        currentDate.setText(date);
        imageBase.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        textParameter.setVisibility(View.VISIBLE);
        currentDate.setVisibility(View.VISIBLE);

        try {

            // Colours the date text by weekday after parsing it as year/month/day. The
            // "----/--/--" placeholder fails to parse and is set to gray without logging, while
            // any other unparsable text is logged and keeps its colour.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
            Date mDate = formatter.parse(date);
            int dayOfWeek = DateTimeUtil.getDayOfWeek(mDate);
            switch (dayOfWeek) {
                case Calendar.SATURDAY:
                    currentDate.setTextColor(Color.BLUE);
                    break;
                case Calendar.SUNDAY:
                    currentDate.setTextColor(Color.RED);
                    break;
                default:
                    currentDate.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorStringGray1));
                    break;
            }
        } catch (ParseException e) {
            if (date.equals("----/--/--")) {
                currentDate.setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorStringGray1));
            } else {
                Logger.logErrorDetail(TAG, "setCurrentData", e);
            }
        }
        Logger.logDetail(TAG, "setCurrentData", "END");
    }

    /**
     * 日付を表示する.
     */
    protected void setDateView(boolean monthFlg) {
        Logger.logDetail(TAG, "setDateView", "START");
        Logger.logDetail(TAG, "setDateView", "hasRadio: " + monthFlg);
        // The radio listener is attached only when monthFlg is true, and any exception during
        // lookup is logged instead of thrown.
        if (monthFlg) {
            try {
                RadioGroup dateRadioButton = (RadioGroup) activity.findViewById(R.id.date_radiobutton);

                if (dateRadioButton != null) {
                    dateRadioButton.setOnCheckedChangeListener(this);
                }
            } catch (Exception e) {
                Logger.logWarningDetail(TAG, "setDateView", e);
            }
        }

        // Sets all three indexes to today's index. This must run before prev/next, scrolling or
        // show*View, since those unbox these fields.
        Date date = new Date();
        final Integer days = DateTimeUtil.daysFromToday(date);
        currentDayIndex = endDayIndex = todayIndex = days;
        Logger.logDetail(TAG, "setDateView", "END");
    }

    protected void showProgressDialog() {
        Logger.logDetail(TAG, "showDialog", "START");
        ProgressDialogFragment.show(fragmentManager, R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showDialog", "END");
    }

    /**
     * Adds a line series whose line is hidden, with only two points: the window's first and last
     * day at the given value. This gives the axes data at both ends of the load window, then the
     * overlay is redrawn.
     */
    protected void attachDummySeries(float value) {
        Logger.logDetail(TAG, "attachDummySeries", "START");
        Date start = getFirstDay();
        Date end = getLastDay();
        SimpleDataAdapter<Date, Float> dataAdapterDummy = new SimpleDataAdapter<Date, Float>();
        dataAdapterDummy.add(new DataPoint<>(start, value));
        dataAdapterDummy.add(new DataPoint<>(end, value));
        LineSeries series = new LineSeries();
        series.getStyle().setLineShown(false);
        series.setDataAdapter(dataAdapterDummy);
        getChart().addSeries(series);
        redrawIndicator();
        Logger.logDetail(TAG, "attachDummySeries", "END");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");
        // A result of OK from request code 1 makes the host activity report OK and finish as well.
        if (requestCode == 1 &&
            resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        Logger.logDetail(TAG, "onActivityResult", "END");
    }

    /**
     * On API levels above 22 this returns right after super, leaving the field setup to
     * onAttach(Context). On older levels both overloads assign the same two fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (android.os.Build.VERSION.SDK_INT > 22) {
            return;
        }

        Logger.logDetail(TAG, "onAttach", "START");
        fragmentManager = getActivity().getSupportFragmentManager();
        this.activity = (AppCompatActivity) activity;
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDetail(TAG, "onAttach", "START");
        activity = (AppCompatActivity) getActivity();
        fragmentManager = getActivity().getSupportFragmentManager();
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public void onCancel(int requestCode) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Logger.logDetail(TAG, "onCheckedChanged", "START");
        switch (checkedId) {
            case R.id.date_radiobutton_day:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                    "歩数グラフ画面の表示切り替え_時タップ");
                clearGraph();
                showMonthView();
                break;
            case R.id.date_radiobutton_week:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                    "歩数グラフ画面の表示切り替え_日タップ");
                clearGraph();
                showWeekView();
                break;
            case R.id.date_radiobutton_weeks:
                AnalyticsEvents.sendTapEvent(activity.getApplication(),
                    "歩数グラフ画面の表示切り替え_週タップ");
                clearGraph();
                showWeeksView();
                break;
        }
        Logger.logDetail(TAG, "onCheckedChanged", "END");
    }

    @Override
    public void onClick(View view) {
        Logger.logDetail(TAG, "onClick", "START");
        // lastDayIndex is computed before the switch from the current load window. Only the next
        // button uses it.
        Integer lastDayIndex = DateTimeUtil.daysFromToday(getLastDay());
        switch (view.getId()) {

            // 前の日付
            case R.id.post_date_prev:
                moveDay(true);
                requestVitalData();
                break;

            // DatePickerを表示
            case R.id.feed_post_date:
                Calendar now = Calendar.getInstance();
                now.setTime(getCurrentDate());
                // The picker opens on the current date, and OK moves the chart to the picked day
                // through setCalendarDay. Cancel has no listener.
                SimpleDatePickerDialog.showDatePicker(activity, "日付に移動",
                    null,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH),
                    "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the picker through the static
                            // SimpleDatePickerDialog.datePicker field. Only year, month and day
                            // are set on a fresh Calendar, so the time of day is the current time.
                            DatePicker picker = SimpleDatePickerDialog.datePicker;
                            Calendar cal = Calendar.getInstance();
                            cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                            setCalendarDay(cal.getTime());
                        }
                    }, "キャンセル", null);
                break;

            // 次の日付
            case R.id.post_date_next:
                // Next is refused once the current index reaches the last loaded day, so it can
                // never go past the window end.
                if (currentDayIndex >= lastDayIndex) {
                    break;
                }
                moveDay(false);
                requestVitalData();
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        // Request code 1 is the one onHttpError passes with its error dialog, so its positive
        // button retries the load for the current mode.
        switch (requestCode) {
            case 1:

                showProgressDialog();
                requestVitalData();
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        // indicatorHeight is reset to -1 and the shared static mode to MONTH on each creation.
        // rangeUpdating starts true so the range listener ignores changes until it is cleared.
        indicatorHeight = -1;
        displayPeriod = Period.MONTH;

        rangeUpdating = true;

        handler = new Handler(Looper.myLooper());
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    public void onDestroyView() {
        Logger.logDetail(TAG, "onDestroyView", "START");

        super.onDestroyView();

        // Detaching the chart view and dropping the reference makes onPause, onResume and
        // setCalendarDay skip the chart until getChart finds a view again.
        if (chartView != null) {
            ViewGroup parent = (ViewGroup) chartView.getParent();
            parent.removeView(chartView);
            chartView = null;
        }
        Logger.logDetail(TAG, "onDestroyView", "END");
    }

    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        super.onOptionsItemSelected(item);
        int i = item.getItemId();
        // The input menu item opens the subclass's input screen, and the method reports every item
        // as handled.
        if (i == R.id.action_input) {
            openInputScreen();
        }
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        // The progress dialog is hidden when leaving, and the chart view gets the pause call.
        ProgressDialogFragment.hide(fragmentManager);
        if (chartView != null) {
            Logger.logDetail(TAG, "onPause", "mChartView.onPause");
            chartView.onPause();
        }
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        if (chartView != null) {
            chartView.onResume();
        }
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();

        // Each navigation button gets this fragment as its click listener only if it exists in the
        // activity's layout.
        View button = activity.findViewById(R.id.post_date_prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = activity.findViewById(R.id.post_date_next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = activity.findViewById(R.id.feed_post_date);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // A progress dialog is shown on every start. vitalDataListener or VitalDataErrorListener
        // dismisses it when the load finishes.
        showProgressDialog();

        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setIcon(R.drawable.wm_logo);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        ProgressDialogFragment.hide(fragmentManager);
        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * The parameter hides the field of the same name. DAY and WEEK show the full date with its
     * coloured weekday, MONTH shows only year.month, and WEEKS or HALF_MONTH leave the label as it
     * was.
     */
    protected void updateDateLabel(int currentDayIndex) {
        Logger.logDetail(TAG, "changeDate", "START");
        if (dateLabel == null && activity != null) {
            dateLabel = (TextView) activity.findViewById(R.id.feed_post_date);

        }
        Date currentDate = DateTimeUtil.getStartOfJstDay(currentDayIndex);

        if (dateLabel != null) {
            CharSequence formatted;
            switch (displayPeriod) {
                case DAY:
                case WEEK:
                    formatted = formatPeriodTitle(currentDate);
                    dateLabel.setText(formatted);
                    break;
                case MONTH:
                    formatted = DateTimeUtil.formatWithPattern(currentDate, "yyyy.MM");
                    dateLabel.setText(formatted);
                    break;
                default:
                    break;
            }
        }
        Logger.logDetail(TAG, "changeDate", "END");
    }

    /**
     * Maps a device type to a small number. GADGET gives 0, MOVEBAND 1, MOVEBAND3 2, OHQ 3 and
     * GOOGLEFIT 4. VALIDIC gives 4 for the SLEEP category and 5 otherwise, and null or any other
     * type falls back to 0.
     */
    protected int chooseDeviceId(DeviceType deviceType, RecordCategory category) {
        Logger.logDetail(TAG, "chooseId", "START");
        int type = 0;
        Logger.logDetail(TAG, "chooseId", "DeviceType: " + deviceType);
        if (DeviceType.GADGET == deviceType) {
            type = 0;
        } else if (DeviceType.MOVEBAND == deviceType) {
            type = 1;
        } else if (DeviceType.MOVEBAND3 == deviceType) {
            type = 2;
        } else if (DeviceType.OHQ == deviceType) {
            type = 3;
        } else if (DeviceType.GOOGLEFIT == deviceType) {
            type = 4;
        } else if (DeviceType.VALIDIC == deviceType) {
            if (RecordCategory.SLEEP.equals(category)) {
                type = 4;
            } else {
                type = 5;
            }
        }
        Logger.logDetail(TAG, "chooseId", "result: " + type);
        Logger.logDetail(TAG, "chooseId", "END");
        return type;
    }

    protected abstract void clearGraph();

    /**
     * Moves the current index by exactly one in every mode, since the period cases are empty, and
     * only refreshes the label. Callers follow with requestVitalData to move the chart.
     */
    protected void moveDay(boolean isPrev) {
        Logger.logDetail(TAG, "clickDayButton", "START");
        int delta = isPrev ? -1 : 1;
        switch (displayPeriod) {
            case DAY:
                break;
            case MONTH:
                break;
            case WEEK:
                break;
        }
        currentDayIndex += delta;
        updateDateLabel(currentDayIndex);
        Logger.logDetail(TAG, "clickDayButton", "END");
    }

    protected abstract void openInputScreen();

    /**
     * Switches to MONTH, then sets both the default and the displayed x range to the mode's days
     * ending at noon of the current day. It then loads the window ending at endDayIndex and
     * redraws the overlay.
     */
    protected void showMonthView() {
        Logger.logDetail(TAG, "clickMonth", "START");
        displayPeriod = Period.MONTH;

        updateDateLabel(currentDayIndex);

        Axis xAxis = getXAxis();

        Date today = DateTimeUtil.addHours(getCurrentDate(), 12);
        Date start = DateTimeUtil.addDaysFromMidnight(today, -displayPeriod.getDays());

        Date end = today;

        DateRange range = new DateRange(start, end);
        xAxis.setDefaultRange(range);
        xAxis.requestCurrentDisplayedRange(start, end, false, true);
        loadVitalData(getFirstDay(), getLastDay());

        redrawIndicator();
        Logger.logDetail(TAG, "clickMonth", "END");
    }

    /**
     * Same steps with WEEK. WEEK also spans 31 days, so the visible range matches the month view
     * and only the label format and requestVitalData routing differ.
     */
    protected void showWeekView() {
        Logger.logDetail(TAG, "clickWeek", "START");
        displayPeriod = Period.WEEK;

        updateDateLabel(currentDayIndex);

        Axis xAxis = getXAxis();
        Date today = DateTimeUtil.addHours(getCurrentDate(), 12);
        Date start = DateTimeUtil.addDaysFromMidnight(today, -displayPeriod.getDays());

        Date end = today;
        DateRange range = new DateRange(start, end);
        xAxis.setDefaultRange(range);
        xAxis.requestCurrentDisplayedRange(start, end, false, true);
        loadVitalData(getFirstDay(), getLastDay());

        redrawIndicator();
        Logger.logDetail(TAG, "clickWeek", "END");
    }

    /**
     * Same steps with WEEKS, also 31 days. updateDateLabel has no case for WEEKS, so the label
     * keeps its previous text.
     */
    protected void showWeeksView() {
        Logger.logDetail(TAG, "clickWeeks", "START");
        displayPeriod = Period.WEEKS;

        updateDateLabel(currentDayIndex);

        Axis xAxis = getXAxis();
        Date today = DateTimeUtil.addHours(getCurrentDate(), 12);
        Date start = DateTimeUtil.addDaysFromMidnight(today, -displayPeriod.getDays());

        Date end = today;

        DateRange range = new DateRange(start, end);
        xAxis.setDefaultRange(range);
        xAxis.requestCurrentDisplayedRange(start, end, false, true);
        loadVitalData(getFirstDay(), getLastDay());

        redrawIndicator();
        Logger.logDetail(TAG, "clickWeeks", "END");
    }

    /**
     * Parses a timestamp with a numeric zone offset such as +0900 and reformats it as
     * year/month/day in the device's default time zone, so the day can shift across zones. On a
     * parse error it logs the error and returns the input unchanged.
     */
    protected String convertHeaderDate(String dataHeaderDate) {
        Logger.logDetail(TAG, "convertHeaderDate", "START");
        String tString;
        try {
            SimpleDateFormat mformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            Date mdate = mformatter.parse(dataHeaderDate);
            SimpleDateFormat mformatterOut = new SimpleDateFormat("yyyy/M/d", Locale.US);
            tString = mformatterOut.format(mdate);
        } catch (ParseException e) {
            Logger.logErrorDetail(TAG, "Parse error", e);
            Logger.logDetail(TAG, "convertHeaderDate", "END");
            return dataHeaderDate;
        }
        return tString;
    }

    /**
     * Start of the day for currentDayIndex, as computed by DateTimeUtil.
     */
    public Date getCurrentDate() {
        return DateTimeUtil.getStartOfJstDay(currentDayIndex);
    }

    protected void dismissProgressDialog() {
        Logger.logDetail(TAG, "dismissDialog", "START");
        ProgressDialogFragment.hide(fragmentManager);
        Logger.logDetail(TAG, "dismissDialog", "END");
    }

    /**
     * days is both the span of the displayed x range in the show*View and setCalendarDay methods
     * and the divisor in redrawIndicator's slot width.
     */
    protected enum Period {
        DAY(0),
        WEEK(31),
        MONTH(31),
        HALF_MONTH(15),
        WEEKS(31);

        private final int days;

        Period(int days) {
            this.days = days;
        }

        public int getDays() {
            return days;
        }
    }

    /**
     * Each callback logs the error, shows its dialog with a request code and hides the progress
     * dialog. The codes are: HTTP 1 (retried by onClickPositiveButton), unknown 0, API 2,
     * configuration 3 and certificate 98. Only the certificate case hides the progress before
     * showing its dialog.
     */
    protected class VitalDataErrorListener implements ApiErrorListener {
        @Override
        public void onHttpError(WatashiMoveHttpException exception) {
            Logger.logWarningDetail(TAG, "VitalDataErrorListener#onError", exception);
            SdkErrorDialogs.showHttpErrorForFragment(BaseChartFragment.this, fragmentManager, exception,
                1);
            dismissProgressDialog();
        }

        @Override
        public void onWatashiMoveError(WatashiMoveException exception) {
            Logger.logWarningDetail(TAG, "VitalDataErrorListener#onError", exception);
            SdkErrorDialogs.showUnknownErrorForFragment(BaseChartFragment.this, fragmentManager, exception,
                0);
            dismissProgressDialog();
        }

        @Override
        public void onApiError(WatashiMoveApiException exception) {
            Logger.logWarningDetail(TAG, "VitalDataErrorListener#onError", exception);
            SdkErrorDialogs.showApiErrorForFragment(BaseChartFragment.this, fragmentManager, exception,
                2);
            dismissProgressDialog();
        }

        @Override
        public void onResultReceived(SslCertificateException exception) {
            Logger.logWarningDetail(TAG, "VitalDataErrorListener#onError", exception);
            dismissProgressDialog();
            SdkErrorDialogs.showCertificateRevocationAlertForFragment(BaseChartFragment.this, fragmentManager,
                exception, 98);
        }

        @Override
        public void onConfigurationError(ConfigurationException exception) {
            Logger.logWarningDetail(TAG, "VitalDataErrorListener#onError", exception);
            SdkErrorDialogs.showConfigErrorForFragment(BaseChartFragment.this, fragmentManager, exception,
                3);
            dismissProgressDialog();
        }
    }

    /**
     * Hands the loaded data to onVitalDataLoaded in the same call. The overlay redraw and progress
     * dismissal are posted 100 ms later on handler, so they run after this notification has
     * returned.
     */
    GenericListener vitalDataListener = new GenericListener() {
        @Override
        public <T> void onNotify(final T data) {
            Logger.logDetail(TAG, "OnVitalDataLoadedListener#onVitalDataLoaded", "START");
            onVitalDataLoaded(data);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redrawIndicator();
                    dismissProgressDialog();
                }
            }, 100);
            Logger.logDetail(TAG, "OnVitalDataLoadedListener#onVitalDataLoaded", "END");
        }
    };
}
