/*
 * Shows a week of meal records from the measurement API as a list grouped by day, lets the user
 * page back and forth by seven days, and deletes a single record after a confirmation dialog.
 * Paging, lifecycle and dialog callbacks run on the UI thread and start one MealDataFetchTask or
 * FoodDataDeleteTask worker at a time, tracked in fetchThread and deleteThread. A fetch replaces
 * fetchedFoodData and then re-renders on the UI thread through refreshList. A successful delete
 * starts a fresh fetch of the current week. Failures show error dialogs and set needsRefetch or
 * needsRetryDelete, so a later positive answer repeats the failed step.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.model.MoveBandVitalData;
import jp.co.belnovan.android.watashimove2.model.MoveBandWMB03Ex1;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DataUnit;
import jp.valradex.api.entity.Errinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own button clicks and the positive, negative, cancel and dismiss callbacks of the
 * dialogs it shows. All state lives in instance fields that the UI thread and the two worker types
 * both read and write.
 */
public class FoodDataListActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener, View.OnClickListener {
    private static final String TAG = FoodDataListActivity.class.getSimpleName();
    /**
     * Request codes tell onClickPositiveButton which dialog was answered: 0 for a dialog with no
     * follow-up, 111 for the delete confirmation, and 1 for retry dialogs that may repeat a fetch
     * or a delete.
     */
    private static final int REQUEST_CODE_BASE = 0;
    private static final int REQUEST_CODE_DETLETE = 111;
    private static final int REQUEST_CODE_RETRY_REFETCH = 1;
    // 日付構造
    private Date startDate;
    /**
     * Start of the day at dayOffset, as given by DateTimeUtil.getStartOfJstDay. onCreate and the
     * paging clicks set it, and the fetch ranges used in onStart, in retries and after a delete
     * are computed from it. startDate above is always set to seven days before it.
     */
    private Date currentDate;
    /**
     * Replaced as a whole by the fetch worker and read by renderDay on the UI thread; volatile so
     * the UI thread sees the new list.
     */
    private volatile List<MoveBandWMB03Ex1> fetchedFoodData = new ArrayList<>();
    private LinearLayout prevDateLayout;
    private LinearLayout nextDateLayout;

    private long lastClickTime;
    /**
     * Non-null while a delete runs. Every start path checks it, so a second delete is not started
     * until onDeleteDone clears it.
     */
    private Thread deleteThread = null;
    /**
     * The identity of this thread marks the one fetch whose result counts. Assigning a new thread
     * makes any older fetch stale, and that fetch then neither publishes data nor reports its
     * outcome.
     */
    private volatile Thread fetchThread = null;
    private List<MoveBandWMB03Ex1> dayGroup = new ArrayList<MoveBandWMB03Ex1>();

    /**
     * The record whose delete button was tapped last; read when the confirmation or a retry dialog
     * is answered.
     */
    private MoveBandWMB03Ex1 selectedRecord;

    /**
     * Offset in days from today of the last day in the shown week; zero or negative while the next
     * arrow can still be used.
     */
    protected Integer dayOffset;
    private boolean dataLoaded;

    /**
     * Earliest day the list can be paged back to. It is static, so all instances share it, and it
     * is computed once when the class loads.
     */
    protected static Calendar referenceCalendar = Calendar.getInstance();
    /**
     * Set when a fetch fails and an error dialog is shown. Cleared by cancelling that dialog or by
     * the retry that acts on it.
     */
    boolean needsRefetch = false;
    /**
     * Set by handleApiResult when a failed delete shows a retry dialog with code 1. Cleared by a
     * cancel or by the retry.
     */
    boolean needsRetryDelete = false;

    static {
        // Calendar.MONTH is zero-based, so 10 is November. The time of day stays as it was when
        // the class was loaded.
        referenceCalendar.set(Calendar.YEAR, 2010);
        referenceCalendar.set(Calendar.MONTH, 10);
        referenceCalendar.set(Calendar.DATE, 7);
    }

    /**
     * 食事データ削除用jsonを組み立てます.
     *
     * @param date 日時
     * @return 削除Json
     */
    private String buildDeleteJson(final Date date) {
        Logger.logDetail(TAG, "makeDeleteFoodDataJson", "START");
        // Produces {"datas":[{"device":128,"WMB03_ex1":[{"measuredate":"<formatted date>"}]}]}.
        // The record is identified only by its measurement time as formatted by
        // WatashiMoveApiHelper.formatDateTime, which gives no escaping beyond what that formatter
        // yields.
        String json = "{";
        json = json + "\"datas\":[{\"device\":128,";
        String sDate = WatashiMoveApiHelper.formatDateTime(date);

        json = json + "\"WMB03_ex1\":[{\"measuredate\":\"" + sDate + "\"";
        json = json + "}";
        json = json + "]}]}";

        Logger.logDetail(TAG, "makeDeleteFoodDataJson", "END");
        return json;
    }

    /**
     * SDK側からのエラーコード別処理を実行します.
     *
     * @param result ApiResult
     */
    private void handleApiResult(final ApiResult result) {
        // Called from onDeleteDone when a delete returns a status other than 200; each case picks
        // an error dialog and its request code.
        switch (result.statusCode) {
            // SDKErrorの場合
            case 1:
                if (result.error instanceof WatashiMoveHttpException) {
                    WatashiMoveHttpException e = (WatashiMoveHttpException) result.error;
                    SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), e, REQUEST_CODE_RETRY_REFETCH);
                } else if (result.error instanceof WatashiMoveApiException) {
                    WatashiMoveApiException e = (WatashiMoveApiException) result.error;
                    // Joins the code and message of every Errinfo into one log line with no
                    // separator. For example, code E1 with message bad gives E1bad; a null array
                    // logs an empty message.
                    String message = "";

                    Errinfo[] errors = e.getErrinfo();
                    if (errors != null) {
                        for (Errinfo error : errors) {
                            message += error.getCode();
                            message += error.getMessage();
                        }
                    }
                    Logger.logError("SdkRunnableResult", message);
                    SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), (WatashiMoveApiException) result.error, REQUEST_CODE_RETRY_REFETCH);
                } else {
                    // Errors that are neither HTTP nor API exceptions get code 0 and return early,
                    // so needsRetryDelete stays false and their dialog offers no retry.
                    SdkErrorDialogs.showUnknownError(this, getSupportFragmentManager(), result.error, REQUEST_CODE_BASE);
                    return;
                }
                break;
            // setTimeZone実行時にErrorが発生した場合
            case 4:
                // Codes 4 and 2 return early with request codes 3 and 2, which
                // onClickPositiveButton does not act on, so no retry flag is set.
                SdkErrorDialogs.showConfigError(this, getSupportFragmentManager(), result.configError, 3);
                return;
            // APIErrorの場合
            case 2:
                SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), result.apiError, 2);
                return;
            // HttpErrorの場合
            case 3:
                Exception exError = result.httpError;
                // Guards against a missing exception so the log line reads httperror:null rather
                // than throwing.
                String errorMsg = (exError == null ? null : exError.getMessage());
                Logger.logError("SdkRunnableResult", "httperror:" + errorMsg);
                SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), result.httpError, REQUEST_CODE_RETRY_REFETCH);

                break;

            default:
                return;
        }
        // Reached only when a dialog with request code 1 was shown, so its positive answer
        // repeats the delete.
        needsRetryDelete = true;
    }

    /**
     * Posted by the fetch worker to the UI thread after a successful fetch; redraws the week at
     * the current dayOffset.
     */
    private void refreshList() {
        // リストの画面描画
        loadDay(dayOffset);
    }

    /**
     * 表示対象の日付に従ってデータの読み込みを行います.
     *
     * @param day 表示対象の日付(今日からの差分)
     */
    protected void loadDay(final int day) {
        // Always updates the header text. onClick, onPause and refreshList all render through
        // here.
        renderDay(day, true);
    }

    /**
     * 表示対象の日付に従ってデータの読み込みを行います.
     *
     * @param dayOffset 本日からの差分
     * @param updateText 日時を表示するテキストの更新有無
     */
    protected void renderDay(int dayOffset, boolean updateText) {
        // 本日からの差分を表す日付を指定に前後の週の移動処理と必要に応じて日付表示部分の表示制御
        Integer referenceDiff = DateTimeUtil.daysFromToday(getReferenceDate());
        // Offset of today's end of day, used as the upper bound. The next arrow is hidden at or
        // beyond it and the prev arrow at or before the reference offset. If both bounds are met
        // at once, the reference check wins and prev is hidden.
        Integer tmpDiff = DateTimeUtil.daysFromToday(getTodayDate());
        int cmpDayOffset = dayOffset;

        // Both layouts are assigned in onCreate, so rendering must not run before it finishes.
        if (cmpDayOffset <= referenceDiff) {
            prevDateLayout.setVisibility(View.INVISIBLE);
            nextDateLayout.setVisibility(View.VISIBLE);
        } else if (cmpDayOffset >= tmpDiff) {
            prevDateLayout.setVisibility(View.VISIBLE);
            nextDateLayout.setVisibility(View.INVISIBLE);

        } else {
            prevDateLayout.setVisibility(View.VISIBLE);
            nextDateLayout.setVisibility(View.VISIBLE);
        }

        if (updateText) {
            final TextView dateTextView = (TextView) findViewById(R.id.label_feed_post_date);
            // The header covers dayOffset-6 through dayOffset. For dayOffset -7 it shows days -13
            // to -7. The end is clamped to the current moment when the start of day dayOffset lies
            // in the future.
            Date startDate = DateTimeUtil.getStartOfJstDay(dayOffset-6);
            Date endDate = DateTimeUtil.getStartOfJstDay(dayOffset);
            if(endDate.after(new Date())){
                endDate = new Date();
            }
            dateTextView.setText(new SpannableStringBuilder(formatDateLabel(startDate)).append("\uff5e").append(new SpannableStringBuilder(formatDateLabel(endDate))));
        }

        // リスト表示処理
        Date startDate = DateTimeUtil.getStartOfJstDay(dayOffset);
        DateFormat df = new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault());
        DateFormat df2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        int day = 0;
        int before_day = 0;
        // Rebuilds the list from scratch on each render, starting from the full fetchedFoodData.
        dayGroup.clear();
        LinearLayout tableLayout = (LinearLayout) findViewById(R.id.food_list_data_container);
        tableLayout.removeAllViews();
        for (MoveBandWMB03Ex1 wmb03ex : fetchedFoodData) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(wmb03ex.measureDate);
            day = cal.get(Calendar.DAY_OF_MONTH);
            Calendar calCurrent = Calendar.getInstance();
            calCurrent.setTime(startDate);

            // 表示対象日の翌日より後のデータに達したら終了
            if (DateTimeUtil.addDaysFromMidnight(startDate, 1).before(wmb03ex.measureDate)) {
                break;
            }
            // before_day starts at 0 and day of month is 1 to 31, so the first record always gets
            // a date header. After that, a header is added each time the day of month changes from
            // the previous record.
            if (day == before_day) {
                dayGroup.add(wmb03ex);
            } else {
                dayGroup.clear();
                dayGroup.add(wmb03ex);
                // 日付表示
                LayoutInflater dateinflate = getLayoutInflater();

                View dateView = dateinflate.inflate(R.layout.activity_food_data_list_date_row, null);

                TextView dateTextView = (TextView) dateView.findViewById(R.id.food_list_date);
                String strDate = df.format(wmb03ex.measureDate);

                dateTextView.setText(strDate);
                tableLayout.addView(dateView);
            }
            // 時間表示
            LayoutInflater inflater = getLayoutInflater();
            View listView = inflater.inflate(R.layout.activity_food_data_list_row, null);
            String strDate2 = df2.format(wmb03ex.measureDate);
            TextView hourTextView = (TextView) listView.findViewById(R.id.food_data_list_title);
            hourTextView.setText(strDate2);
            Button btn = (Button) listView.findViewById(R.id.food_data_list_select_btn);
            // Captured per row so each delete button refers to its own record rather than the loop
            // variable.
            final MoveBandWMB03Ex1 record = wmb03ex;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AnalyticsEvents.sendTapEvent(getApplication(), "食事データ一覧画面の削除タップ");
                    // 選択項目をメンバに保持
                    selectedRecord = record;
                    // 確認ダイアログを表示
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                            TAG,
                            getString(R.string.dialog_title_confirm),
                            getString(R.string.sleep_del_confirm),
                            getString(R.string.dialog_positive_button_label_default),
                            getString(R.string.dialog_negative_button_label_default),
                            REQUEST_CODE_DETLETE);

                }
            });
            tableLayout.addView(listView);
            before_day = day;
        }
    }

    /**
     * 表示対象の日付を1週間前後させます.
     *
     * @param isForward trueで前週、falseで次週
     */
    protected void shiftDay(final boolean isForward) {
        // true moves seven days earlier and false seven days later. For example, dayOffset -7
        // becomes -14 or 0. No bound is checked here; the next-week click clamps to today itself.
        int i = -7;

        if (isForward) {
            i = -7;
        } else {
            i = 7;
        }

        dayOffset = dayOffset + i;
    }

    /**
     * 処理中ダイアログを非表示とします.
     */
    protected void dismissProgress() {
        Logger.logDetail(TAG, "dismissDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "dismissDialog", "END");
    }

    /**
     * 表示開始日を取得します.
     *
     * @return 表示開始日
     */
    protected Date getReferenceDate() {
        return referenceCalendar.getTime();
    }

    /**
     * 日時の表示文字列をフォーマットします.
     *
     * @param date 対象の日付
     * @return フォーマットされた日付文字列
     */
    protected CharSequence formatDateLabel(Date date) {

        // Splits the label at "(" so the weekday inside the brackets can be coloured. A formatted
        // text A(B) gives the parts A and B). The output is A, then "(", then B with the colour
        // span, then ")". Returns null when the formatted text has no "(".
        DateFormat df = new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault());
        List<String> splitted = Lists.newArrayList(df.format(date).split("\\("));

        if (splitted.size() > 1) {

            // A DateTimeUtil value of 1 colours the weekday red, 7 blue, and any other value dark
            // gray.
            int day = DateTimeUtil.getDayOfWeek(date);

            ForegroundColorSpan fgs;

            switch (day) {
                case 1:
                    fgs = new ForegroundColorSpan(Color.RED);
                    break;

                case 7:
                    fgs = new ForegroundColorSpan(Color.BLUE);
                    break;
                default:
                    fgs = new ForegroundColorSpan(Color.DKGRAY);
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(splitted.remove(0));

            for (String part : splitted) {
                ssb.append("(");
                // Text after the closing bracket, if any, is appended without colour.
                String[] sub = part.split("\\)");

                int start = ssb.length();
                ssb.append(sub[0]);
                ssb.setSpan(fgs, start, start + sub[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(")");

                if (sub.length > 1) {
                    ssb.append(sub[1]);
                }

            }

            return ssb;
        }
        return null;

    }

    /**
     * クリックを許可するかの判定を行います.
     *
     * @return true:クリック許可,false:クリック不可
     */
    protected boolean isClickAllowed() {
        // Debounces the paging arrows to one accepted click per 1500 ms. Only accepted clicks move
        // lastClickTime. For clicks at 0, 1000 and 1600 ms, the one at 1000 is rejected and the
        // one at 1600 is accepted, because it is measured from 0. The first click is always
        // accepted, since lastClickTime starts at 0.
        long t = System.currentTimeMillis();

        if (t - lastClickTime < 1500) {
            return false;
        }

        lastClickTime = t;

        return true;
    }

    /**
     * 今日の日付を取得します.
     *
     * @return 今日の日付
     */
    protected Date getTodayDate() {
        // End of today, so that daysFromToday gives the offset bound that renderDay and the next
        // click use.
        return DateTimeUtil.endOfDay(new Date());
    }

    /**
     * 表示対象日のセットを行います.
     *
     * @param fromAutoUpdate 未使用
     */
    protected void setDateView(final boolean fromAutoUpdate) {

        Logger.logDetail(TAG, "setDateView", "START");
        Logger.logDetail(TAG, "setDateView", "END");
    }

    /**
     * 処理中ダイアログを表示します.
     */
    protected void showProgress() {
        Logger.logDetail(TAG, "showDialog", "START");
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showDialog", "END");
    }

    @Override
    public void onCancel(final int requestCode) {
        // Cancelling any dialog drops both pending retries, so a later positive answer with code 1
        // will not repeat them.
        needsRefetch = false;
        needsRetryDelete = false;
    }

    @Override
    public void onClick(final View v) {
        Logger.logDetail(TAG, "onClick", "START");

        // Today's offset, used below to stop the next week from passing today.
        Integer tDayOffset = DateTimeUtil.daysFromToday(getTodayDate());
        switch (v.getId()) {

            case R.id.food_button_add:
                AnalyticsEvents.sendTapEvent(getApplication(), "食事データ一覧画面の追加タップ");
                // 追加ボタンを押下
                Intent intent = new Intent(this, FoodRecordAddActivity.class);
                startActivity(intent);
                break;

            case R.id.post_date_prev:
                if (isClickAllowed()) {
                    AnalyticsEvents.sendTapEvent(getApplication(),
                            "食事データ一覧画面の表示切り替え_前週タップ");
                    // The paging order is shift the offset, render at once with the current data,
                    // update the dates, then fetch the new week. The list first shows whatever of
                    // the old data falls in the new range, until onFetchDone re-renders.
                    Integer diff1 = DateTimeUtil.daysFromToday(referenceCalendar.getTime());
                    shiftDay(true);
                    loadDay(dayOffset);
                    // currentDate becomes the start of the new last day and startDate is seven
                    // days before it. The fetch then runs from startDate+1 to startDate+7, the
                    // seven days ending at currentDate. For example, dayOffset -7 fetches days -13
                    // through -7.
                    startDate = DateTimeUtil.addDaysFromMidnight(currentDate = DateTimeUtil.getStartOfJstDay(dayOffset), -7);
                    Date oldDate = DateTimeUtil.addDaysFromMidnight(currentDate, -7);

                    if (oldDate.getTime() <= startDate.getTime()) {
                        showProgress();
                        // 取得開始日は(endDate - 6)
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd",
                                Locale.JAPAN);
                        String endDateString = simpleDateFormat.format(DateTimeUtil
                                .addDaysFromMidnight(startDate, 7));
                        String startDateString = simpleDateFormat.format(DateTimeUtil
                                .addDaysFromMidnight(startDate, 1));

                        // A fetch still running for the previous week is dropped, so the shown
                        // week is always fetched; onFetchDone ignores a dropped fetch.
                        fetchThread = new Thread(new MealDataFetchTask(startDateString,
                                endDateString));
                        fetchThread.start();
                    }
                }
                break;

            case R.id.post_date_next:

                if (isClickAllowed()) {
                    AnalyticsEvents.sendTapEvent(getApplication(),
                            "食事データ一覧画面の表示切り替え_次週タップ");
                    shiftDay(false);
                    // Paging forward never goes past today. From dayOffset -3 a shift of +7 would
                    // give 4, which is clamped to today's offset.
                    if (dayOffset > tDayOffset) {
                        dayOffset = tDayOffset;

                    }

                    loadDay(dayOffset);

                    startDate = DateTimeUtil.addDaysFromMidnight(currentDate = DateTimeUtil.getStartOfJstDay(dayOffset), -7);
                    Date oldDate = DateTimeUtil.addDaysFromMidnight(currentDate, -7);

                    if (oldDate.getTime() <= startDate.getTime()) {
                        showProgress();
                        // 取得開始日は(endDate - 6)
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd",
                                Locale.JAPAN);
                        String endDateString = simpleDateFormat.format(DateTimeUtil
                                .addDaysFromMidnight(startDate, 7));
                        String startDateString = simpleDateFormat.format(DateTimeUtil
                                .addDaysFromMidnight(startDate, 1));
                        // Unlike the retry paths, paging replaces any running fetch instead of
                        // skipping when one is active.
                        fetchThread = new Thread(new MealDataFetchTask(startDateString,
                                endDateString));
                        fetchThread.start();
                    }
                }

                break;

            default:
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    @Override
    public void onClickNegativeButton(final int requestCode) {
    }

    @Override
    public void onClickPositiveButton(final int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        switch (requestCode) {
            // One retry dialog code serves both fetch and delete failures. The flags decide which
            // to repeat, and both run if both are set.
            case REQUEST_CODE_RETRY_REFETCH:
                if (needsRefetch) {
                    needsRefetch = false;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd",
                            Locale.US);
                    // Same range as onStart: the seven days ending at the end of currentDate. A
                    // retry fetch is skipped while another fetch is still running.
                    String endDateString = simpleDateFormat.format(DateTimeUtil
                            .endOfDay(currentDate));
                    String startDateString = simpleDateFormat.format(DateTimeUtil
                            .addDaysFromMidnight(currentDate, -6));
                    showProgress();

                    if (fetchThread == null) {
                        fetchThread = new Thread(new MealDataFetchTask(startDateString, endDateString));
                        fetchThread.start();
                    }
                }
                if (needsRetryDelete) {
                    needsRetryDelete = false;
                    // Retries the delete of the record that was last chosen, rebuilding its JSON.
                    final String json = buildDeleteJson(selectedRecord.measureDate);
                    if (deleteThread == null) {
                        deleteThread = new Thread(new FoodDataDeleteTask(this, json));
                        deleteThread.start();
                    }
                }
                break;
            case REQUEST_CODE_DETLETE:
                // selectedRecord is the record whose row was tapped, so a re-render before this
                // point does not change which record is deleted.
                final String json = buildDeleteJson(selectedRecord.measureDate);
                if (deleteThread == null) {
                    deleteThread = new Thread(new FoodDataDeleteTask(this, json));
                    deleteThread.start();
                }
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_data_list);

        // アクションバーの設定
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.wm_logo);
        }
        // The starting offset comes from the launching intent's mCurrent extra and defaults to 0,
        // which shows the week ending today.
        dayOffset = getIntent().getIntExtra("mCurrent", 0);
        setDateView(false);
        startDate = DateTimeUtil.addDaysFromMidnight(currentDate = DateTimeUtil.getStartOfJstDay(dayOffset), -7);
        nextDateLayout = (LinearLayout) findViewById(R.id.post_date_next);
        Integer tmpDiff = DateTimeUtil.daysFromToday(getTodayDate());
        // Hides the next arrow early when opened on today or later, before any render has run.
        if (dayOffset >= tmpDiff) {
            nextDateLayout.setVisibility(View.INVISIBLE);
        }
        prevDateLayout = (LinearLayout) findViewById(R.id.post_date_prev);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
        getMenuInflater().inflate(R.menu.menu_food_record_delete, menu);
        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
        // Returning false means the inflated menu is not shown.
        return false;
    }

    @Override
    public void onDismiss(final int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                Logger.logDetail(TAG, "onOptionsItemSelected", "END");
                return true;
            default:
                Logger.logDetail(TAG, "onOptionsItemSelected", "END");
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();

        // Removes this screen's progress, confirmation and error dialogs before it leaves the
        // foreground.
        dismissProgress();
        SimpleDialogFragment.hide(getSupportFragmentManager(), TAG);
        SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());
        if (deleteThread != null) {
            // Interrupts the delete worker and forgets it, so a new delete can start after
            // resuming. The worker may still reach onDeleteDone, which clears deleteThread again.
            deleteThread.interrupt();
            deleteThread = null;
        }
        // Redraws the list from the data already held; no fetch is started here.
        loadDay(dayOffset);
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "食事データ一覧");
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {

        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        // Listeners are set on each start; views missing from the layout are skipped.
        View v = findViewById(R.id.post_date_prev);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.post_date_next);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.food_button_add);
        if (v != null) {
            v.setOnClickListener(this);
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String endDateString = simpleDateFormat.format(DateTimeUtil
                .endOfDay(currentDate));
        String startDateString = simpleDateFormat.format(DateTimeUtil
                .addDaysFromMidnight(currentDate, -6));
        // The progress dialog is shown even when a fetch is already running and no new one is
        // started. That fetch hides it when it finishes.
        showProgress();

        if (fetchThread == null) {
            fetchThread = new Thread(new MealDataFetchTask(startDateString, endDateString));
            fetchThread.start();
        }
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        dismissProgress();
        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * A background task that loads one date range of meal records. run calls onFetchPrepare,
     * fetchInBackground and onFetchDone in turn, all on the worker thread. Only onFetchDone's list
     * refresh is posted to the UI thread.
     */
    private class MealDataFetchTask implements Runnable {
        private WatashiMoveApi api;
        private final String endDateStr;
        private final String startDateStr;

        public MealDataFetchTask(String _startDateStr, String _endDateStr) {
            startDateStr = _startDateStr;
            // The end date gets the time 235959 appended, so end_date covers its whole day while
            // start_date stays a bare yyyyMMdd.
            endDateStr = _endDateStr + "235959";
        }

        /**
         * 指定期間の食事データを取得します.
         *
         * @param api
         * @throws WatashiMoveException
         */
        private void requestMealData(WatashiMoveApi api, String startDate, String endDate) throws WatashiMoveException {
            Logger.logDetail(TAG, "GetMealNewDataRequestRunnable#getMealData", "START");

            final List<MoveBandWMB03Ex1> loadedData = new ArrayList<>();

            final Hashtable<String, String> params = new Hashtable<String, String>(); // HTTPパラメタ
            Gson gson;
            // Dates in the response are parsed with the fixed literal offset +09:00 that is part
            // of this pattern.
            gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00").create();

            params.put("device", String.valueOf(DeviceId.MoveBand));
            params.put("data_unit", String.valueOf(DataUnit.PER_HOUR));
            params.put("start_date", startDate);
            params.put("end_date", endDate);
            // Sends the device, hourly data unit and date range as query parameters. A null
            // response leaves loadedData empty, and that empty list is then published, clearing
            // the list.
            String response = api.freeFormatGetRequest("api/measuredata.php", params);
            JSONArray calorieJsonArray;
            JSONObject jObj;
            JSONObject calorieJsonObject;
            loadedData.clear();
            if (response != null) {
                try {
                    jObj = new JSONObject(response);
                    calorieJsonArray = jObj.getJSONArray("datas");
                    if (calorieJsonArray != null) {
                        for (int i = 0; i < calorieJsonArray.length(); i++) {
                            calorieJsonObject = (JSONObject) calorieJsonArray.get(i);
                            if (calorieJsonObject == null) {
                                continue;
                            }
                            Integer dev = calorieJsonObject.getInt("device");
                            // Only entries for the MoveBand device are converted with Gson. Their
                            // WMB03_ex1 records from all matching entries are merged into one
                            // list.
                            if (dev == DeviceId.MoveBand.shortValue()) {
                                MoveBandVitalData moveBandJsonData = gson.fromJson(calorieJsonObject.toString(), MoveBandVitalData.class);
                                if (moveBandJsonData != null && moveBandJsonData.getWmb03Ex1s() != null) {
                                    loadedData.addAll(moveBandJsonData.getWmb03Ex1s());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSOnデータ変換例外が発生した場合の処理
                    Logger.logErrorDetail(TAG, "GetMealNewDataRequestRunnable#getMealData", e);
                }
            }
            // A fetch that has been replaced by a newer one drops its data here, so it cannot
            // overwrite the newer week. Lists.reverse gives a reversed view of loadedData, which
            // renderDay then reads in that order.
            if (fetchThread == Thread.currentThread()) {
                fetchedFoodData = Lists.reverse(loadedData);
            }

        }

        /**
         * 食事データを取得し、結果を返します.
         */
        protected ApiResult fetchInBackground(String... params) {
            Logger.logDetail(TAG, "GetMealNewDataRequestRunnable#doInBackground", "START");
            ApiResult result = new ApiResult();
            // 200 means success for onFetchDone. HTTP exceptions are checked before the general
            // WatashiMoveException so they are reported as code 3 rather than 1.
            result.statusCode = 200;
            try {
                if (api == null) {
                    // Covers the case where onFetchPrepare could not obtain the API.
                    api = WatashiMoveApiHelper.getApi(FoodDataListActivity.this);
                }
                requestMealData(api, startDateStr, endDateStr);
            } catch (WatashiMoveHttpException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                result.statusCode = 3;
                result.httpError = e;
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                result.statusCode = 1;
                result.error = e;
            }

            // The progress dialog is hidden whether the request succeeded or failed.
            dismissProgress();
            Logger.logDetail(TAG, "GetMealNewDataRequestRunnable#doInBackground", "END");
            return result;
        }

        /**
         * 取得結果から、エラーダイアログを表示します。
         */
        protected void showFetchError(ApiResult result) {
            // Each case shows an error dialog. Only the HTTP case uses request code 1, the code on
            // which onClickPositiveButton can act on needsRefetch.
            switch (result.statusCode) {
                // SDKErrorの場合
                case 1:
                    SdkErrorDialogs.showUnknownError(FoodDataListActivity.this, getSupportFragmentManager(), result.error, 0);
                    break;
                // APIErrorの場合
                case 2:
                    SdkErrorDialogs.showApiError(FoodDataListActivity.this, getSupportFragmentManager(), result.apiError, 2);
                    break;
                // HttpErrorの場合
                case 3:
                    SdkErrorDialogs.showHttpError(FoodDataListActivity.this, getSupportFragmentManager(), result.httpError, 1);
                    break;
                // 設定エラーの場合
                case 4:
                    SdkErrorDialogs.showConfigError(FoodDataListActivity.this, getSupportFragmentManager(), result.configError, 3);
                    break;
                default:
                    return;
            }
            // Set for all four known status codes; the default case returns without setting it.
            needsRefetch = true;
        }

        /**
         * 取得完了後、一覧を更新するかエラーを表示します.
         */
        protected void onFetchDone(ApiResult result) {
            Logger.logDetail(TAG, "GetMealNewDataRequestRunnable#onPostExecute", "START");
            // A stale fetch does not clear fetchThread, so the newer fetch stays registered as
            // current.
            if (fetchThread != Thread.currentThread()) {
                return;
            }
            fetchThread = null;
            dataLoaded = true;

            if (result.statusCode != 200) {
                showFetchError(result);
            } else {
                // Views may only be changed on the UI thread, so the redraw is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });

            }

            Logger.logDetail(TAG, "GetMealNewDataRequestRunnable#onPostExecute", "END");
        }

        /**
         * 取得前にAPIを準備します.
         */
        protected void onFetchPrepare() {
            Logger.logDetail(TAG, "GetMealNewDataRequestRunnable#onPreExecute", "START");

            try {
                // A failure is only logged; fetchInBackground retries when api is still null.
                api = WatashiMoveApiHelper.getApi(FoodDataListActivity.this);
            } catch (Exception e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "GetMealNewDataRequestRunnable#onPreExecute", "END");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            onFetchPrepare();
            onFetchDone(fetchInBackground());
        }

    }

    /**
     * 食事データ削除処理を行います.
     */
    protected class FoodDataDeleteTask implements Runnable
    {

        /** Context */
        private final Context context;

        /** WMB-03削除 */
        private final String deleteJson;

        /**
         * Set in onDeletePrepare, or lazily in deleteInBackground if that failed.
         */
        WatashiMoveApi api;

        /**
         * コンストラクタ.
         *
         * @param context
         * @param deleteJson 削除Json
         */
        FoodDataDeleteTask(final Context context, final String deleteJson)
        {
            this.context = context;
            this.deleteJson = deleteJson;
        }

        /**
         * 削除を実行します.
         *
         * @return ApiResult
         */
        protected ApiResult deleteInBackground()
        {
            ApiResult result;

            String response;
            try
            {
                Logger.logDetail(TAG, "DeleteFoodDataRunnable#doInBackground", "api/measuredata.php delete :" + deleteJson);
                if (api == null) {
                    api = WatashiMoveApiHelper.getApi(getApplicationContext());
                }
                // The DELETE request carries the JSON as its body. How the response becomes a
                // status code is decided by the ApiResult constructor.
                response = api.freeFormatDeleteRequest("api/measuredata.php", deleteJson);
                result = new ApiResult(response);
            }
            catch (WatashiMoveException e)
            {
                // An exception becomes an error result built with the stored context and the
                // WMB-03 label, and onDeleteDone passes it on to handleApiResult.
                return new ApiResult(e, context, "WMB-03");
            }

            return result;
        }

        /**
         * 削除後の処理を実行します.
         *
         * @param result ApiResult
         */
        protected void onDeleteDone(final ApiResult result)
        {
            // Cleared first so that a new delete can start even if the rest of this method fails.
            deleteThread = null;

            if (result.statusCode == 200)
            {

                String total = null;
                JSONObject jobj;
                int total_del_count = 0;

                try
                {
                    jobj = new JSONObject(String.valueOf(result.value));
                    // total_del_count is read as a string and converted to an Integer with Gson. A
                    // JSON error is logged, and the count then stays 0.
                    total = jobj.getString("total_del_count");
                    Gson gson = new Gson();
                    total_del_count = gson.fromJson(total, Integer.class);
                }
                catch (JSONException e)
                {
                    Logger.logErrorDetail(TAG, "JsonException", e);
                }

                dismissProgress();

                // The count only decides whether the success is logged; the refetch below runs
                // whatever its value.
                if (total_del_count > 0)
                {
                    Logger.logDetail(TAG, "DeleteFoodDataRunnable#onPostExecute", "食事時間削除完了");
                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                String endDateString = simpleDateFormat.format(DateTimeUtil
                        .endOfDay(currentDate));
                String startDateString = simpleDateFormat.format(DateTimeUtil
                        .addDaysFromMidnight(currentDate, -6));
                // Reloads the week ending at currentDate so the deleted record disappears. It is
                // skipped if a fetch is already running.
                if (fetchThread == null) {
                    fetchThread = new Thread(new MealDataFetchTask(startDateString, endDateString));

                    fetchThread.start();
                }
            }
            else
            {
                Logger.logDetail(TAG, "DeleteFoodDataRunnable#onPostExexecute", "食事削除失敗");
                dismissProgress();
                handleApiResult(result);
            }
        }

        /**
         * 削除前の処理を実行します.
         */
        protected void onDeletePrepare()
        {
            // The progress dialog shown here is hidden again on both branches of onDeleteDone.
            showProgress();
            try {
                // If the API cannot be obtained here, the failure is logged and deleteInBackground
                // tries once more, returning an error result if that fails too.
                api = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, "DeleteFoodDataRunnable#onPreExecute", e);
            }
        }

        @Override
        public void run()
        {
            // Runs on the delete worker thread; the steps are not posted to the UI thread.
            onDeletePrepare();
            onDeleteDone(deleteInBackground());
        }

    }

}
