/*
 * Draws up to seven rows of sleep data, one per night, on a horizontally scrolling grid of 288
 * five-minute columns that run from one noon to the next, and lets a row be tapped to select that
 * night. Callers fill the public fields sleepsByDate and date, then call rebuildGrid once the
 * scroll view has been measured. The first run of rebuildGrid per view sizes the columns and adds
 * the time cells and an overlay layer; every run turns the map into SleepBar objects, through
 * buildGraphBars or, for GADGET devices, buildGadgetBars, and drawBars paints them as bitmaps into
 * the overlay. The device type, the current day index and the selection callback all come from
 * SleepViewFragment.instance. setDayLabels and scrollToCurrent place the row labels and the
 * starting scroll position using the same measured sizes.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.view.SleepHorizontalScrollView;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.type.DeviceType;

public class SleepGraphFragment extends Fragment {
    private static final String TAG = SleepGraphFragment.class.getSimpleName();

    public SleepHorizontalScrollView scrollView;
    /**
     * Holds the 288 time cells and, added last, overlayContainer. rebuildGrid widens it to
     * itemWidth * 288 pixels.
     */
    private RelativeLayout gridContainer;
    /**
     * Layer for the bar bitmaps and the tap zones. drawBars empties it on every call, so it only
     * shows the latest drawing.
     */
    private RelativeLayout overlayContainer;

    /**
     * Pixel width of one five-minute column. It stays 0 until the first rebuildGrid, and drawBars
     * does nothing while it is 0 or less.
     */
    private float itemWidth;
    /**
     * Reference day of the chart, set by the caller before rebuildGrid. The top row covers the
     * night from the day before it into this day.
     */
    public Date date;
    private Activity activity;

    /**
     * Sleep records grouped by day. Lookups use dates from DateTimeUtil.addDaysFromMidnight, and
     * TreeMap compares Dates by their millisecond value, so a key must carry exactly that instant
     * to be found.
     */
    public Map<Date, List<VitalSleep>> sleepsByDate = new TreeMap<Date, List<VitalSleep>>();
    /**
     * Cleared after the first rebuildGrid, so the grid lines and itemWidth are measured once per view.
     */
    private boolean gridPending = true;

    /**
     * The seven tap-zone views from the last drawBars call. ZoneOnClickListener uses them to
     * highlight one zone and clear the rest.
     */
    List<ImageView> zoneViews = new ArrayList<ImageView>();
    /**
     * Rows from the last drawBars call whose total sleep minutes are not zero.
     */
    public List<SleepDay> clickableDays = new ArrayList<SleepDay>();


    /**
     * On API levels above 22 this returns right after the super call. activity is still set by
     * onAttach(Context).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        Logger.logDetail(TAG, "onAttach", "START");
        this.activity = activity;
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDetail(TAG, "onAttach", "START");
        // Takes the host activity rather than the passed context. activity later builds the
        // containers and views and supplies the application context for colors and device checks.
        this.activity = getActivity();
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");

        //グラフViewの設定
        View view = inflater.inflate(R.layout.fragment_sleep_graph, null);
        scrollView = (SleepHorizontalScrollView) view.findViewById(R.id.sleep_graph_grid);
        // Both containers are built in code from activity, so onAttach must already have run.
        gridContainer = new RelativeLayout(activity);
        overlayContainer = new RelativeLayout(activity);
        overlayContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A new view hierarchy needs new grid lines, so the next rebuildGrid measures and builds
        // them again.
        gridPending = true;

        // gridContainer is added to the scroll view here. The overlay is only attached inside it
        // later, by rebuildGrid.
        scrollView.addView(gridContainer);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        Logger.logDetail(TAG, "onCreateView", "END");
        return view;
    }


    /**
     * Returns midnight at the start of the sleep day that contains currentDate. Times before noon
     * count toward the previous day, so 03:00 on the 5th gives 00:00 on the 4th, while 15:00 on
     * the 5th gives 00:00 on the 5th. buildGadgetBars uses it to count whole days between two
     * records.
     */
    private static Date sleepSplitDate(Date currentDate) {
        Logger.logDetail(TAG, "sleepSplitDate", "START");
        Calendar thisSleepCalendar = Calendar.getInstance();
        thisSleepCalendar.setTime(currentDate);
        if (thisSleepCalendar.get(Calendar.HOUR_OF_DAY) < 12) {
            thisSleepCalendar.add(Calendar.DATE, -1);
        }

        // 時刻をゼロに
        thisSleepCalendar.set(Calendar.HOUR, 0);
        thisSleepCalendar.set(Calendar.HOUR_OF_DAY, 0);
        thisSleepCalendar.set(Calendar.MINUTE, 0);
        thisSleepCalendar.set(Calendar.SECOND, 0);
        thisSleepCalendar.set(Calendar.MILLISECOND, 0);

        Logger.logDetail(TAG, "sleepSplitDate", "END");
        return thisSleepCalendar.getTime();
    }

    /**
     * Noon at the start of the sleep day: the result of sleepBaseDate plus 12 hours. dayIndex and
     * timeSlotIndex measure from this instant.
     */
    private Date noonOfSleepDay(Date date) {
        Logger.logDetail(TAG, "sleepSplitDateAtNoon", "START");
        Logger.logDetail(TAG, "sleepSplitDateAtNoon", "END");
        return DateTimeUtil.addHours(sleepBaseDate(date), 12);
    }

    /**
     * Builds eight rows of 288 slots from records stored under the nine keys date-8 through date.
     * Each session is placed in the row of its sleep day, found by dayIndex, and at its offset
     * from that day's noon, found by timeSlotIndex. Its minutes are split at every noon it
     * crosses. The status arrays are read by clock slot counted from midnight. Sessions starting
     * before the window are clipped forward to a noon, and sessions landing outside rows 0 to 7
     * are dropped.
     */
    private List<SleepBar> buildGraphBars(Date date) {
        Logger.logDetail(TAG, "updateGraphData", "START");
        if (SleepViewFragment.instance.deviceType == DeviceType.GADGET) {
            Logger.logDetail(TAG, "updateGraphData", "END");
            return buildGadgetBars(date);
        }
        Context applicationContext = activity.getApplicationContext();
        List<SleepBar> result = new ArrayList<>();

        // Total minutes slept for each of the eight rows, including parts of sessions that spill
        // in from a neighbouring row.
        long[] sleepMinutesByDays = new long[8];

        // Eight rows of 288 five-minute slots, 24 hours each. The value 3 marks a slot with no
        // data, and drawBars skips it.
        int[][] colorStatus = new int[8][288];
        for (int d = 0; d < 8; d++) {
            for (int s = 0; s < 288; s++) {
                colorStatus[d][s] = 3;
            }
        }

        // baseDate walks through the map keys, while startDate stays fixed as the origin that
        // dayIndex measures from.
        Date baseDate = DateTimeUtil.addDaysFromMidnight(date, -8);

        Date startDate = DateTimeUtil.addDaysFromMidnight(date, -8);
        // loop runs from 0 to 8 inclusive, so nine keys are read, one more than there are rows.
        for (int loop = 0; loop <= 8; loop++) {
            List<VitalSleep> dayVitalSleep = sleepsByDate.get(baseDate);
            if (dayVitalSleep != null) {
                for (int j1 = 0; j1 < sleepsByDate.get(baseDate).size(); j1++) {
                    // When the selected type is MOVEBAND or MOVEBAND3, records whose first model
                    // entry is not that kind of device are skipped. Other device types take every
                    // record.
                    if ((SleepViewFragment.instance.deviceType == DeviceType.MOVEBAND &&
                            !DeviceUtil.isMoveband(applicationContext, sleepsByDate.get(baseDate).get(j1).modelSleep[0])) ||
                            (SleepViewFragment.instance.deviceType == DeviceType.MOVEBAND3 &&
                                    !DeviceUtil.isMoveband3(applicationContext, sleepsByDate.get(baseDate).get(j1).modelSleep[0]))) {
                        continue;
                    }
                    Date sleepDateTime = DateTimeUtil.parseIsoDateTime(sleepsByDate.get(baseDate).get(j1).sleepDateTimes[0]);
                    Date wakeupDateTime = DateTimeUtil.parseIsoDateTime(sleepsByDate.get(baseDate).get(j1).wakeupDateTimes[0]);
                    int day = 0;
                    // Records whose times cannot be parsed are skipped. Only entry [0] of each
                    // time array is used.
                    if (sleepDateTime == null || wakeupDateTime == null) {
                        continue;
                    }
                    // Sessions whose wake time is not after their sleep time draw and count
                    // nothing.
                    if (sleepDateTime.before(wakeupDateTime)) {
                        day = dayIndex(sleepDateTime, startDate);
                        // A session that starts before the window is moved forward one noon at a
                        // time, as long as that noon is still before waking, so that only the part
                        // inside the window is kept.
                        while (day < 0 && nextSplitDate(sleepDateTime).before(wakeupDateTime)) {
                            sleepDateTime = nextSplitDate(sleepDateTime);
                            day = dayIndex(sleepDateTime, startDate);
                        }
                        // Whole minutes between the (possibly clipped) start and waking. The split
                        // loop below subtracts each noon-bounded part from it.
                        long remaining = (wakeupDateTime.getTime() - sleepDateTime.getTime()) / (60 * 1000);
                        // A start that is still before the window, or at row 8 or later, is
                        // dropped entirely.
                        if (0 <= day && day < colorStatus.length) {
                            Date splitDate = sleepDateTime;
                            // Each noon crossed closes a part that is credited to the sleep day
                            // where it began, and the rest goes to the last day. For example,
                            // 22:00 on the 5th to 14:00 on the 6th is 960 minutes: 840 go to the
                            // 5th's row up to noon, and 120 go to the 6th's row.
                            while (nextSplitDate(splitDate).before(wakeupDateTime)) {
                                int calculateDay = dayIndex(splitDate, startDate);
                                long minutes = (nextSplitDate(splitDate).getTime() - splitDate.getTime()) / (60 * 1000);
                                remaining -= minutes;
                                if (calculateDay >= 0 && calculateDay < 8) {
                                    sleepMinutesByDays[calculateDay] += minutes;
                                }
                                splitDate = nextSplitDate(splitDate);
                            }
                            int calculateDay = dayIndex(splitDate, startDate);
                            if (calculateDay >= 0 && calculateDay < 8) {
                                sleepMinutesByDays[calculateDay] += remaining;
                            }

                            Calendar thisSleepCalendar = Calendar.getInstance();
                            Calendar thisWakeUpCalendar = Calendar.getInstance();
                            thisSleepCalendar.setTime(sleepDateTime);
                            thisWakeUpCalendar.setTime(wakeupDateTime);

                            // Clock slot counted from midnight, which is not the same as the
                            // noon-based img. For example, 22:35 gives (1320 + 35) / 5 = 271.
                            int sleepIndex = (int) ((thisSleepCalendar.get(Calendar.HOUR_OF_DAY) * 60 + thisSleepCalendar.get(Calendar.MINUTE)) / 5);
                            int wakeUpIndex = (int) ((thisWakeUpCalendar.get(Calendar.HOUR_OF_DAY) * 60 + thisWakeUpCalendar.get(Calendar.MINUTE)) / 5);

                            // Waking at exactly 12:00 would give slot 144. The morning loop below
                            // writes wakeUpIndex + 1 slots starting at column 144, so 145 slots
                            // would run one past the row's end. With 143 they fill columns 144 to
                            // 287 exactly.
                            if (thisWakeUpCalendar.get(Calendar.HOUR_OF_DAY) == 12 && 0 == thisWakeUpCalendar.get(Calendar.MINUTE)) {
                                wakeUpIndex--;
                            }

                            int[] nowDayColorStatus = colorStatus[day];
                            int n = 0, img = 0;

                            // Sleep and waking fall on different calendar dates. First, entries
                            // from sleepIndex to the end of the status array are written from the
                            // noon offset onward. Then entries 0 to wakeUpIndex are written from
                            // the midnight column, 144.
                            if (!DateTimeUtil.isSameDay(sleepDateTime, wakeupDateTime)) {
                                // 入眠と覚醒が日付をまたぐとき
                                img = timeSlotIndex(sleepDateTime);
                                n = day;
                                // An offset past 144 means the start is already after midnight in
                                // its sleep day. For example, 10:00 is 22 hours after the previous
                                // noon, so img = 264, and the wake-day morning belongs to the
                                // following row.
                                if (img > 144) {
                                    n++;
                                }
                                while (sleepIndex < sleepsByDate.get(baseDate).get(j1).sleepAwakeningStatus5Min[0].length) {
                                    // Reaching the end of a row continues at slot 0 of the next
                                    // row, but writing stops after row 7 because there is no row
                                    // 8.
                                    if (img >= nowDayColorStatus.length) {
                                        if (day >= 7) {
                                            break;
                                        }
                                        day++;
                                        nowDayColorStatus = colorStatus[day];
                                        img = 0;
                                    }
                                    // OHQ devices draw every slot in the session as status 1
                                    // instead of the recorded statuses.
                                    if (SleepViewFragment.instance.deviceType == DeviceType.OHQ) {
                                        nowDayColorStatus[img] = 1;
                                        img++;
                                    } else {
                                        nowDayColorStatus[img] = sleepsByDate.get(baseDate).get(j1).sleepAwakeningStatus5Min[0][sleepIndex];
                                        img++;
                                    }
                                    sleepIndex++;
                                }
                                // n can be day + 1 = 8, which has no row.
                                if (n < 8) {
                                    nowDayColorStatus = colorStatus[n];
                                    // Column 144 is midnight, because 12 hours after noon is 144
                                    // five-minute slots.
                                    img = 144;
                                    for (int m2 = 0; m2 <= wakeUpIndex; m2++) {
                                        if (img >= nowDayColorStatus.length) {
                                            if (n >= 7) {
                                                break;
                                            }
                                            n++;
                                            nowDayColorStatus = colorStatus[n];
                                            img = 0;
                                        }
                                        if (SleepViewFragment.instance.deviceType == DeviceType.OHQ) {
                                            nowDayColorStatus[img] = 1;
                                            img++;
                                        } else {
                                            nowDayColorStatus[img] = sleepsByDate.get(baseDate).get(j1).sleepAwakeningStatus5Min[0][m2];
                                            img++;
                                        }

                                    }
                                }
                            } else {
                                // 入眠と覚醒が同じ日のとき
                                img = timeSlotIndex(sleepDateTime);
                                // Same calendar date: entries sleepIndex through wakeUpIndex
                                // inclusive are copied, starting at the offset from the sleep
                                // day's noon.
                                while (sleepIndex <= wakeUpIndex) {
                                    if (img >= nowDayColorStatus.length) {
                                        if (day >= 7) {
                                            break;
                                        }
                                        day++;
                                        nowDayColorStatus = colorStatus[day];
                                        img = 0;
                                    }
                                    if (SleepViewFragment.instance.deviceType == DeviceType.OHQ) {
                                        nowDayColorStatus[img] = 1;
                                        img++;
                                    } else {
                                        nowDayColorStatus[img] = dayVitalSleep.get(j1).sleepAwakeningStatus5Min[0][sleepIndex];
                                        img++;
                                    }


                                    sleepIndex++;
                                }
                            }
                        }
                    }
                }
            }
            baseDate = DateTimeUtil.addDaysFromMidnight(baseDate, 1);
        }

        // Row m becomes dayIndex 7 - m, so the newest row, 7, is drawn at the top as row 0. Row 0
        // gets 7, which drawBars paints but does not place.
        for (int m = 0; m < 8; m++) {
            Date moved = DateTimeUtil.addDaysFromMidnight(date, -(8 - m));
            result.add(new SleepBar(colorStatus[m], 7 - m, moved, null, (int) sleepMinutesByDays[m]));
        }
        Logger.logDetail(TAG, "updateGraphData", "END");
        return result;
    }

    /**
     * Builds bars for the eight keys date-7 through date, while loop counts down from 6 to -1.
     * Every record under a key becomes its own 288-slot bar, taking its minutes from the record. A
     * key with no records gives a bar of all 3s, which drawBars skips whatever its dayIndex is.
     */
    private List<SleepBar> buildGadgetBars(Date date) {
        Logger.logDetail(TAG, "updateGraphData2", "START");
        List<SleepBar> result = new ArrayList<>();
        Date baseDate = DateTimeUtil.addDaysFromMidnight(date, -7);
        for (int loop = 6; loop > -2; loop--) {
            List<VitalSleep> dayVitalSleep = sleepsByDate.get(baseDate);
            if (dayVitalSleep != null) {
                Date today = sleepSplitDate(baseDate);
                for (int j5 = 0; j5 < sleepsByDate.get(baseDate).size(); j5++) {
                    Date sleepStart = DateTimeUtil.parseDateTimeMinutes(sleepsByDate.get(baseDate).get(j5).sleepDateTimes[0]);
                    // Whole days between the sleep day of the record's start and the sleep day of
                    // the key. The divisor, 86,400,000 ms, fits in an int.
                    int diffDays = (int) ((sleepSplitDate(sleepStart).getTime() - today.getTime()) / (60 * 60 * 24 * 1000));

                    // Only the first 288 entries are copied, so each status array must hold at
                    // least 288.
                    int[] nowDayColorStatus = new int[288];
                    for (int m5 = 0; m5 < 288; m5++) {
                        nowDayColorStatus[m5] = sleepsByDate.get(baseDate).get(j5).sleepAwakeningStatus5Min[0][m5];
                    }
                    // The row is loop - diffDays + 1. For example, for the key at loop 0 with
                    // diffDays 1, the record lands in row 0.
                    SleepBar bar = new SleepBar(nowDayColorStatus, loop - diffDays + 1, baseDate, sleepsByDate.get(baseDate).get(j5));
                    result.add(bar);
                }
            } else {
                int[] nowDayColorStatus = new int[288];
                for (int m5 = 0; m5 < 288; m5++) {
                    nowDayColorStatus[m5] = 3;
                }
                SleepBar bar = new SleepBar(nowDayColorStatus, loop, null, null);
                result.add(bar);
            }
            Date nextDate = DateTimeUtil.addDaysFromMidnight(baseDate, 1);
            baseDate = DateTimeUtil.addDaysFromMidnight(nextDate, 0);
        }
        Logger.logDetail(TAG, "updateGraphData2", "END");
        return result;
    }

    /**
     * One row of the chart: 288 slot statuses (0, 1 and 2 get colors, 3 is empty), the row it
     * belongs to, and the minutes that row adds to its daily total.
     */
    private class SleepBar {
        int[] statuses;
        int dayIndex;
        int sleepMinutes;

        SleepBar(int[] statuses, int dayIndex, Date nowDay, VitalSleep vitalSleep) {
            this.statuses = statuses;
            this.dayIndex = dayIndex;
            if (vitalSleep == null) {
                sleepMinutes = 0;
            } else {
                // Integer arithmetic. For example, 30 and 1200 give 30 + 1200 / 60 = 50 minutes.
                sleepMinutes = vitalSleep.sleepingTimes[0] + vitalSleep.bedInFromSleepingTimes[0] / 60;
            }
        }

        /**
         * Takes an already-summed total. nowDay and vitalSleep are ignored.
         */
        SleepBar(int[] statuses, int dayIndex, Date nowDay, VitalSleep vitalSleep, int allSleepMinutes) {
            this.statuses = statuses;
            this.dayIndex = dayIndex;
            this.sleepMinutes = allSleepMinutes;
        }
    }

    /**
     * Every call starts a new thread, so the runnable runs off the main thread and must not touch
     * views directly.
     */
    public void runInBackground(final Runnable runnable) {
        Logger.logDetail(TAG, "doAfter", "START");
        new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        }.start();
        Logger.logDetail(TAG, "doAfter", "END");
    }

    /**
     * Paints each bar with data as a bitmap placed at its row and first filled column, and adds
     * seven transparent tap zones, one per row. It also sums the minutes and the counts of each
     * status per row for the zones' listeners.
     */
    private void drawBars(List<SleepBar> bars) {
        Logger.logDetail(TAG, "drawGraphBar", "START");
        overlayContainer.removeAllViews();

        //リスナ用
        int[] oneDaySleepMinutes = new int[7];
        int[][] oneDayStatus = new int[7][3];

        View v = getView();
        // Nothing is drawn before the layout exists and rebuildGrid has measured itemWidth.
        if (null == v || itemWidth <= 0) {
            Logger.logDetail(TAG, "drawGraphBar", "END");
            return;
        }

        View graphArea = v.findViewById(R.id.line_area);
        // The line area is split into 15 bands. Row k's bar sits at band 2k + 1, so rows 0 to 6
        // take the odd bands 1 to 13, with gaps between them.
        long height = graphArea.getMeasuredHeight() / 15;

        for (int i = 0; i < bars.size(); i++) {
            float allLeftMargin = 0;
            int j;
            int index = 0;
            // Counts the leading empty slots. The bitmap then starts at the first filled slot
            // instead of covering the whole day.
            for (j = 0; j < bars.get(i).statuses.length; j++) {
                if (bars.get(i).statuses[j] != 3) {
                    break;
                }
                index++;
                allLeftMargin++;
            }

            // A bar with no filled slot adds neither minutes nor a view.
            if (j == bars.get(i).statuses.length) {
                continue;
            }
            if (bars.get(i).dayIndex < 7 && bars.get(i).dayIndex > -1) {
                oneDaySleepMinutes[bars.get(i).dayIndex] += bars.get(i).sleepMinutes;
            }


            // The bitmap runs from the first filled slot to the end of the day. For example,
            // itemWidth 9 with 100 empty slots gives 9 * 188 = 1692 pixels.
            Bitmap b = Bitmap.createBitmap((int) (itemWidth * (288 - index) + 0.5f), (int) height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Paint p = new Paint();

            float lineLeftmargin = 0;
            for (int m = j; m < bars.get(i).statuses.length; m++) {
                // Empty slots inside the bar only move the drawing position, which leaves a gap.
                if (bars.get(i).statuses[m] == 3) {
                    lineLeftmargin++;
                    continue;
                }
                if (bars.get(i).statuses[m] == 0) {
                    p.setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphSleepDeep));
                }
                if (bars.get(i).statuses[m] == 1) {
                    p.setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphSleepLow));
                }
                if (bars.get(i).statuses[m] == 2) {
                    p.setColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.ItemColorGraphSleepWake));
                }
                c.drawRect(itemWidth * lineLeftmargin, 0, itemWidth * lineLeftmargin + itemWidth, height, p);
                lineLeftmargin++;
                if (bars.get(i).dayIndex > -1 && bars.get(i).dayIndex < 7) {
                    oneDayStatus[bars.get(i).dayIndex][bars.get(i).statuses[m]]++;
                }
            }
            // Bars for rows outside 0 to 6 are painted into a bitmap but never placed.
            if ((bars.get(i).dayIndex == -1) || bars.get(i).dayIndex >= 7) {
                continue;
            }
            long topMargin = ((bars.get(i).dayIndex * 2 + 1) * height);
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(b);

            overlayContainer.addView(imageView);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Offsets the bitmap to the column of its first filled slot, which lines it up with
            // the grid cells.
            params2.setMargins((int) (itemWidth * allLeftMargin + 0.5f), (int) topMargin, 0, 0);
            imageView.setLayoutParams(params2);


        }
        clickableDays.clear();
        zoneViews.clear();
        for (int i = 0; i < 7; i++) {
            // A freshly created ARGB_8888 bitmap is transparent. Sized at the full 288 columns and
            // two bands tall, it serves only as a tap target.
            Bitmap b2 = Bitmap.createBitmap((int) (itemWidth * 288 + 0.5f), (int) (height * 2), Bitmap.Config.ARGB_8888);

            ImageView imageView2 = new ImageView(activity);
            imageView2.setImageBitmap(b2);
            // Row i is the day i days before the start of the day for
            // SleepViewFragment.instance.currentDayIndex.
            Date thisDay = DateTimeUtil.addDaysFromMidnight(DateTimeUtil.getStartOfJstDay(SleepViewFragment.instance.currentDayIndex), -i);

            SleepDay sleepDay = new SleepDay(thisDay, oneDaySleepMinutes[i], oneDayStatus[i]);
            imageView2.setOnClickListener(new ZoneOnClickListener(sleepDay));
            // Each of the seven zones gets a listener, but only rows with minutes are listed as
            // clickable.
            if (oneDaySleepMinutes[i] != 0) {
                clickableDays.add(sleepDay);
            }

            overlayContainer.addView(imageView2);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) imageView2.getLayoutParams();
            // The zone starts half a band above its row's bar, at band 2i + 1, and ends half a
            // band below it. For example, with a band height of 40, row 2 covers 180 to 260.
            params3.setMargins(0, (int) (height * (2 * i + 0.5)), 0, 0);
            imageView2.setLayoutParams(params3);

            zoneViews.add(imageView2);
        }

        Logger.logDetail(TAG, "drawGraphBar", "END");
    }

    /**
     * Summary handed to the selection callback: the day, its total minutes, and its counts of
     * statuses 0, 1 and 2.
     */
    public static class SleepDay {
        Date date;
        int totalMinutes;
        int[] statuses;

        SleepDay(Date date, int totalMinutes, int[] statuses) {
            this.date = date;
            this.totalMinutes = totalMinutes;
            this.statuses = statuses;
        }
    }

    /**
     * Highlights the tapped zone in translucent cyan, makes every other zone in zoneViews
     * transparent, and passes its SleepDay to SleepViewFragment.instance.
     */
    private class ZoneOnClickListener implements View.OnClickListener {
        SleepDay day;

        ZoneOnClickListener(SleepDay day) {
            this.day = day;
        }

        @Override
        public void onClick(View v) {
            Logger.logDetail(TAG, "ZoneOnClick#onClick", "START");
            for (int i = 0; i < zoneViews.size(); i++) {
                if (v.equals(zoneViews.get(i))) {
                    v.setBackgroundColor(Color.argb(70, 67, 222, 224));
                } else {
                    zoneViews.get(i).setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), android.R.color.transparent));
                }
            }
            SleepViewFragment.instance.setSleepCurrentData(day, null);
            Logger.logDetail(TAG, "ZoneOnClick#onClick", "END");
        }

    }

    private String formatDayLabel(Date date) {
        Logger.logDetail(TAG, "getSdf", "START");
        // A Japanese-locale pattern gives the day of the month and the short weekday, such as 5(月)
        // for a Monday the 5th.
        SimpleDateFormat sdf = new SimpleDateFormat("d(E)", Locale.JAPAN);
        Logger.logDetail(TAG, "getSdf", "END");
        return sdf.format(date);
    }

    /**
     * Builds or refills one grid column. Position 0 to 287 counts five-minute slots from noon. At
     * every twelfth slot it shows the clock hour with a ruled line: position 0 stays blank, and
     * midnight, at position 144, reads 24 and uses the red line.
     */
    public View createTimeCell(int position, View convertView, ViewGroup parent) {
        Logger.logDetail(TAG, "getView", "START");

        View returnView;

        returnView = convertView;
        // create view
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            returnView = inflater.inflate(R.layout.item_sleep_graph_month, null);
        }

        TextView dateText = (TextView) returnView.findViewById(R.id.from_date);

        RelativeLayout layout = (RelativeLayout) returnView.findViewById(R.id.graph_area);
        ImageView imageView = (ImageView) returnView.findViewById(R.id.graph_view_ruledline_normal);
        ImageView imageView2 = (ImageView) returnView.findViewById(R.id.graph_view_ruledline_red);

        // Converts hours since noon to clock hours. For example, position 180 is h = 15, which
        // gives 3, while h = 12 gives 24. rebuildGrid only passes positions below 288, so h never
        // reaches 24 here.
        if (position % 12 == 0) {
            int h = position / 12;
            if (h == 0 || h == 24) {
                dateText.setText("");
            } else {
                if (h <= 12) {
                    h += 12;
                } else {
                    h -= 12;
                }
                dateText.setText("" + h);
                if (h == 24) {
                    imageView2.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            dateText.setText("");
        }

        // Turns off clipping on the parent, so a child's content that extends past its own bounds
        // is still drawn.
        parent.setClipChildren(false);
        parent.setClipToPadding(false);

        // A reused convertView may still hold children in graph_area, and they are removed here.
        layout.removeAllViewsInLayout();
        layout.invalidate();

        boolean isEven = position % 2 == 0;
        layout.setBackgroundColor(Color.TRANSPARENT);

        Logger.logDetail(TAG, "getView", "END");
        return returnView;
    }

    /**
     * Whole sleep days between the noons of the two dates, minus 1. For example, a target noon 8
     * days after the base noon gives 8 - 1 = 7, the last of buildGraphBars' eight rows. The cast
     * is applied to the millisecond difference before the division.
     */
    private int dayIndex(Date targetDate, Date baseDate) {
        Logger.logDetail(TAG, "indexForSleepDayArray", "START");
        Date nt = noonOfSleepDay(targetDate);
        Date nb = noonOfSleepDay(baseDate);
        Logger.logDetail(TAG, "indexForSleepDayArray", "END");
        return (int) (nt.getTime() - nb.getTime()) / (24 * 60 * 60 * 1000) - 1;
    }

    /**
     * Counts five-minute slots from the noon of the target's sleep day. For example, 11.5 hours
     * after that noon gives 41,400,000 / 300,000 = 138, and the range is 0 to 287 within one sleep
     * day.
     */
    private int timeSlotIndex(Date targetDate) {
        Logger.logDetail(TAG, "indexForSleepTimeArray", "START");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(targetDate);
        Date noon = noonOfSleepDay(targetDate);
        Logger.logDetail(TAG, "indexForSleepTimeArray", "END");
        return (int) (((targetDate.getTime() - noon.getTime()) / (60 * 5 * 1000)));
    }

    /**
     * The next noon boundary. Before noon it is noon of the same date, 12 hours after its
     * startOfDay; from noon on it is 36 hours after startOfDay, which is the following noon.
     */
    private Date nextSplitDate(Date currentDate) {
        Logger.logDetail(TAG, "nextSleepSplitDate", "START");
        Calendar thisSleepCalendar = Calendar.getInstance();
        thisSleepCalendar.setTime(currentDate);
        Date today = DateTimeUtil.startOfDay(currentDate);
        Date result;
        if (thisSleepCalendar.get(Calendar.HOUR_OF_DAY) < 12) {
            result = DateTimeUtil.addHours(today, 12);
        } else {
            result = DateTimeUtil.addHours(today, 36);       //真夜中を跨ぐとき
        }
        Logger.logDetail(TAG, "nextSleepSplitDate", "END");
        return result;
    }

    /**
     * Start of the date that owns the sleep. Times before noon take the previous day through
     * DateTimeUtil.addDaysFromMidnight, and later times keep startOfDay of their own date.
     */
    private Date sleepBaseDate(Date sleepDateTime) {
        Logger.logDetail(TAG, "sleepBaseDate", "START");
        Calendar thisSleepCalendar = Calendar.getInstance();
        thisSleepCalendar.setTime(sleepDateTime);

        Date startDate = DateTimeUtil.startOfDay(sleepDateTime);
        Date returnDate;
        if (thisSleepCalendar.get(Calendar.HOUR_OF_DAY) < 12) {
            returnDate = DateTimeUtil.addDaysFromMidnight(startDate, -1);
        } else {
            returnDate = DateTimeUtil.addHours(startDate, 0);
        }
        Logger.logDetail(TAG, "sleepBaseDate", "END");
        return returnDate;
    }

    /**
     * The grid work runs only while gridPending is set, so it must come after the scroll view has
     * been measured. A measured width of 0 gives itemWidth 0, and no later call measures it again.
     * The bars are rebuilt from date and sleepsByDate on every call.
     */
    public void rebuildGrid() {
        Logger.logDetail(TAG, "resetGridView", "START");
        if (gridPending) {
            View v2 = ((LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_sleep_graph_month, gridContainer, false);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) v2
                    .getLayoutParams();
            // About 120 columns, which is 10 hours, fill the visible width. For example, 1080
            // pixels gives (int)(9.0 + 0.5) = 9.
            params2.width = (int) (scrollView.getMeasuredWidth() / 119.99999f + 0.5f);
            v2.setLayoutParams(params2);
            gridContainer.addView(v2);
            // Read back from the integer layout width, so every column is a whole number of pixels
            // and the cells line up with the bars.
            itemWidth = v2.getLayoutParams().width;
            // The measuring cell stays in the container but takes no space.
            v2.setVisibility(View.GONE);
            Logger.logInfo(TAG, "[item width] " + itemWidth);
            // リサイズ
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (itemWidth * 288 + 0.5f), scrollView.getMeasuredHeight());
            params.width = (int) (itemWidth * 288 + 0.5f);
            gridContainer.setLayoutParams(params);
            gridContainer.invalidate();


            Logger.logInfo(TAG, "[resize Container] " + params.width + " - " + params.height);
            Logger.logInfo(TAG, "[all view removed] ");
            // 縦線を追加


            int relativeHeight = scrollView.getMeasuredHeight();
            // The 288 columns are placed side by side with left margins of i * itemWidth, rounded.
            // For example, column 3 at width 9 starts at 27.
            for (int i = 0; i < 288; i++) {
                View v = createTimeCell(i, null, gridContainer);
                gridContainer.addView(v);
                RelativeLayout.LayoutParams params2b = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();
                params2b.width = (int) (itemWidth + 0.5f);
                params2b.height = relativeHeight;
                params2b.leftMargin = (int) (i * itemWidth + 0.5f);
                v.setLayoutParams(params2b);
            }
            // Added after the cells, so bars and tap zones are drawn above the grid lines.
            gridContainer.addView(overlayContainer);

            gridContainer.invalidate();
            scrollView.invalidate();
            gridPending = false;
        }
        List<SleepBar> bars = buildGraphBars(date);
        drawBars(bars);
        Logger.logDetail(TAG, "resetGridView", "END");
    }

    public void scrollToCurrent() {
        Logger.logDetail(TAG, "scrollToItem", "START");

        // Scrolls to 120 columns past noon, which is the 22:00 column. For example, itemWidth 9
        // gives 1080 pixels. itemWidth must already be set by rebuildGrid.
        int positionLeft = (int) (itemWidth * 10 * 12 + 0.5f);
        scrollView.setScrollX((int) positionLeft);
        gridContainer.invalidate();
        scrollView.invalidate();

        Logger.logDetail(TAG, "scrollToItem", "END");
    }

    /**
     * Labels the seven rows on both sides. Row k shows date - (k + 1) on the left and date - k on
     * the right, because each row runs from noon of the left day to noon of the right day. The top
     * padding (2k + 1) * height + height / 4 lines the text up with bar row k; for example, a band
     * height of 40 gives 290 for row 3.
     */
    public void setDayLabels(Date date) {
        Logger.logDetail(TAG, "setDay", "START");

        View v = getView();
        if (null != v) {
            View graphArea = v.findViewById(R.id.line_area);
            long height = graphArea.getMeasuredHeight() / 15;

            View leftLabelArea = v.findViewById(R.id.label_area_left);

            TextView leftTime15 = (TextView) leftLabelArea.findViewById(R.id.time15_left);
            leftTime15.setPadding(0, (int) (height + (height / 4)), 5, 0);
            leftTime15.setVisibility(View.VISIBLE);
            leftTime15.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -1)));

            TextView leftTime18 = (TextView) leftLabelArea.findViewById(R.id.time18_left);
            leftTime18.setPadding(0, (int) (3 * height + (height / 4)), 5, 0);
            leftTime18.setVisibility(View.VISIBLE);
            leftTime18.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -2)));

            TextView leftTime21 = (TextView) leftLabelArea.findViewById(R.id.time21_left);
            leftTime21.setPadding(0, (int) (5 * height + (height / 4)), 5, 0);
            leftTime21.setVisibility(View.VISIBLE);
            leftTime21.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -3)));

            TextView leftTime00 = (TextView) leftLabelArea.findViewById(R.id.time00_left);
            leftTime00.setPadding(0, (int) (7 * height + (height / 4)), 5, 0);
            leftTime00.setVisibility(View.VISIBLE);
            leftTime00.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -4)));

            TextView leftTime03 = (TextView) leftLabelArea.findViewById(R.id.time03_left);
            leftTime03.setPadding(0, (int) (9 * height + (height / 4)), 5, 0);
            leftTime03.setVisibility(View.VISIBLE);
            leftTime03.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -5)));

            TextView leftTime06 = (TextView) leftLabelArea.findViewById(R.id.time06_left);
            leftTime06.setPadding(0, (int) (11 * height + (height / 4)), 5, 0);
            leftTime06.setVisibility(View.VISIBLE);
            leftTime06.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -6)));

            TextView leftTime09 = (TextView) leftLabelArea.findViewById(R.id.time09_left);
            leftTime09.setPadding(0, (int) (13 * height + (height / 4)), 5, 0);
            leftTime09.setVisibility(View.VISIBLE);
            leftTime09.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -7)));


            View rightLabelArea = getView().findViewById(R.id.label_area_right);

            TextView rightTime15 = (TextView) rightLabelArea.findViewById(R.id.time15_right);
            rightTime15.setPadding(0, (int) (height + (height / 4)), 0, 5);
            rightTime15.setVisibility(View.VISIBLE);
            rightTime15.setText(formatDayLabel(date));

            TextView rightTime18 = (TextView) rightLabelArea.findViewById(R.id.time18_right);
            rightTime18.setPadding(0, (int) (3 * height + (height / 4)), 0, 5);
            rightTime18.setVisibility(View.VISIBLE);
            rightTime18.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -1)));

            TextView rightTime21 = (TextView) rightLabelArea.findViewById(R.id.time21_right);
            rightTime21.setPadding(0, (int) (5 * height + (height / 4)), 0, 5);
            rightTime21.setVisibility(View.VISIBLE);
            rightTime21.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -2)));

            TextView rightTime00 = (TextView) rightLabelArea.findViewById(R.id.time00_right);
            rightTime00.setPadding(0, (int) (7 * height + (height / 4)), 0, 5);
            rightTime00.setVisibility(View.VISIBLE);
            rightTime00.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -3)));

            TextView rightTime03 = (TextView) rightLabelArea.findViewById(R.id.time03_right);
            rightTime03.setPadding(0, (int) (9 * height + (height / 4)), 0, 5);
            rightTime03.setVisibility(View.VISIBLE);
            rightTime03.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -4)));

            TextView rightTime06 = (TextView) rightLabelArea.findViewById(R.id.time06_right);
            rightTime06.setPadding(0, (int) (11 * height + (height / 4)), 0, 5);
            rightTime06.setVisibility(View.VISIBLE);
            rightTime06.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -5)));

            TextView rightTime09 = (TextView) rightLabelArea.findViewById(R.id.time09_right);
            rightTime09.setPadding(0, (int) (13 * height + (height / 4)), 0, 5);
            rightTime09.setVisibility(View.VISIBLE);
            rightTime09.setText(formatDayLabel(DateTimeUtil.addDaysFromMidnight(date, -6)));
        }
        Logger.logDetail(TAG, "setDay", "END");
    }

}
