/*
 * Screen for picking a meal date and time and saving it as a meal-time record through the
 * WatashiMove API. The chosen moment lives in the year/month/day/hour/minute fields, which are
 * updated by the date picker, the previous/next-day arrows and the time dialog callback. The
 * arrows move selectedDay, a day offset from today; updateDateDisplay turns that offset back into
 * the date fields and shows or hides the arrows against getMinDate and getMaxDate. Save rejects a
 * moment later than now, builds a JSON body and runs InsertFoodDataTask on a background thread.
 * The task sends a PUT request and hands the result to the UI thread, which either opens
 * MainActivity or shows an error dialog; insertThread stays set until then, so further saves start
 * nothing.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.Errinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both dialog listener interfaces so dialog results come back to this activity; only
 * onTimeChoose acts on them, and the other callbacks are empty.
 */
public class FoodRecordAddActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener,
        TimeChooseDialog.TimeChooseEventListener {

    private static final String TAG = FoodRecordAddActivity.class.getSimpleName();

    /**
     * Shared by every instance and by subclasses, this is the earliest selectable date, used by
     * the previous-day check, the date picker minimum and getMinDate. The static block sets only
     * year, month and date, so the time of day stays as it was when the class loaded.
     */
    protected static Calendar calendar;
    static {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2010);
        calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
        calendar.set(Calendar.DATE, 1);
    }

    /**
     * Holds this activity so the anonymous listeners and the date picker call can use it as their
     * Activity and Context.
     */
    private Activity activity;

    /**
     * データを挿入するためのスレッド
     */
    private Thread insertThread = null;

    /**
     * 現在選択している日付
     */
    protected Integer selectedDay;

    /**
     * 日付選択用EditText
     */
    private EditText dateEdit;

    /**
     * 時刻を表示するEditText
     */
    private EditText timeEdit;

    /**
     * 最終クリック時
     */
    private long lastClickTime;

    /**
     * Calendar year of the selected date; year, month and day are read at save time together with
     * hour and minute.
     */
    private int year;

    /**
     * Month is kept 1-based (see onCreate), so every hand-off to Calendar or the date picker
     * subtracts 1 again.
     */
    private int month;

    private int day;

    /**
     * Hour of day in 0–23, taken from HOUR_OF_DAY at start and later from onTimeChoose.
     */
    private int hour;

    private int minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        activity = this;

        // selectedDay and the arrow limits all go through daysFromToday, so the comparisons in the
        // click handlers and updateDateDisplay work on one scale.
        selectedDay = DateTimeUtil.daysFromToday(new Date());
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        day = Calendar.getInstance().get(Calendar.DATE);
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minute = Calendar.getInstance().get(Calendar.MINUTE);

        setContentView(R.layout.activity_food_record_insert);

        // タイトル部分IMG設定
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.wm_logo);
            actionBar.setTitle(R.string.title_activity_input_food);
        }

        dateEdit = (EditText)findViewById(R.id.food_edit_date);
        timeEdit = (EditText)findViewById(R.id.food_edit_time);
        final ImageView feedDateNextButton = (ImageView)findViewById(R.id.feed_date_next);
        final ImageView feedDatePrevButton = (ImageView)findViewById(R.id.feed_date_prev);

        dateEdit.setText(WeightUtil.formatDate(year, month, day));

        // ダイアログ表示
        dateEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsEvents.sendTapEvent(getApplication(), "食事追加画面の日付タップ");
                showDatePickerDialog();

            }
        });

        // The initial time text matches the hour and minute fields set above, both taken from the
        // current time.
        timeEdit.setText(DateTimeUtil.formatWithPattern(new Date(), "HH:mm"));

        timeEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(), "食事追加画面の時刻タップ");
                showTimePickerDialog();
            }

        });

        // 進むボタン
        feedDateNextButton.setVisibility(View.INVISIBLE);

        // １日戻すボタン
        feedDatePrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsEvents.sendTapEvent(getApplication(), "食事追加画面の前日タップ");

                Logger.logDetail(TAG, "onClick", "START");

                // The lower limit comes from the shared calendar; a tap when selectedDay is
                // already at or below it is ignored, so the offset never drops past the earliest
                // date.
                final Integer minimumSelectableValue = DateTimeUtil.daysFromToday(calendar.getTime());

                // 選択制限を超える場合は押下を無視
                if (selectedDay <= minimumSelectableValue) {
                    return;
                }

                moveDay(true);

                Logger.logDetail(TAG, "onClick", "END");

                updateDateDisplay(selectedDay);

            }

        });

        // １日進めるボタン
        feedDateNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsEvents.sendTapEvent(getApplication(), "食事追加画面の翌日タップ");

                Logger.logDetail(TAG, "onClick", "START");

                // The upper limit is the end of the current day, so stepping forward stops at
                // today.
                final Integer maximumSelectableValue = DateTimeUtil.daysFromToday(getMaxDate());

                // 選択制限を超えている場合は押下を無視
                if (selectedDay >= maximumSelectableValue) {
                    return;
                }

                moveDay(false);

                Logger.logDetail(TAG, "onClick", "END");

                updateDateDisplay(selectedDay);

            }

        });

        Logger.logDetail(TAG, "onCreate", "END");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_graph_data_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Logger.logDetail(TAG, "onOptionsItemSelected", "START");

        // 設定されたメニューが選択されたかどうかを測定
        switch (item.getItemId()) {
            case R.id.menu_save:

                // A tap within the debounce window breaks out of the switch and falls through to
                // the superclass call without saving.
                if (!isClickAllowed()) {
                    break;
                }
                AnalyticsEvents.sendTapEvent(getApplication(), "食事追加画面の保存タップ");
                final Calendar datetime = Calendar.getInstance();
                final Date currentDatetime = datetime.getTime();

                // Combines the chosen date with the chosen time at second 0; Calendar.set leaves
                // the milliseconds as they were. Example: choosing the current hour and minute
                // while the clock reads 45 seconds into that minute gives a moment 45 seconds
                // earlier than now, so it is accepted; choosing the next minute is rejected below.
                datetime.set(year, month - 1, day, hour, minute, 0);
                final Date selectedDatetime = datetime.getTime();

                // Only a moment strictly later than now is refused; returning true consumes the
                // menu tap without starting the insert task.
                if (selectedDatetime.getTime() > currentDatetime.getTime()) {
                    SimpleDialogFragment.showDialog(
                            getSupportFragmentManager(),
                            TAG,
                            getString(R.string.dialog_title_error),
                            getString(R.string.dialog_message_manual_input_time_error),
                            getString(R.string.dialog_positive_button_label_default),
                            null,
                            DialogInterface.BUTTON_NEGATIVE);
                    return true;
                }

                String insertPostRequestBody = buildInsertFoodDataJson(selectedDatetime);

                // Starts a new task only when none is in flight; handleResult resets insertThread
                // on the UI thread, whether the save succeeds or fails.
                if (insertThread == null) {
                    insertThread = new Thread(new InsertFoodDataTask(activity.getApplicationContext(), insertPostRequestBody));
                    insertThread.start();
                }

                break;

            case android.R.id.home:
                // The up arrow in the action bar closes this screen without saving.
                finish();
                Logger.logDetail(TAG, "onOptionsItemSelected", "END");
                return true;

            default:
                break;
        }

        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return super.onOptionsItemSelected(item);
    }

    /**
     * クリック判定処理.<br>
     *
     * @return 結果
     */
    protected boolean isClickAllowed() {
        // Allows a tap only if at least 1500 ms have passed since the last allowed one. Rejected
        // taps do not move lastClickTime: with an allowed tap at 0 ms, a tap at 1000 ms is
        // refused, and the next one is allowed from 1500 ms on.
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < 1500L) {
            return false;
        }
        lastClickTime = clickTime;
        return true;
    }

    private void showInsertError(ApiResult apiResult) {
        // statusCode selects which ApiResult field holds the failure: 1 uses error and picks the
        // dialog by exception subtype, 2 uses apiError, 3 uses httpError, 4 uses configError, and
        // any other code shows nothing.
        switch (apiResult.statusCode) {
            case 1: {
                WatashiMoveException watashiMoveException = apiResult.error;
                if (watashiMoveException instanceof WatashiMoveHttpException) {
                    WatashiMoveHttpException httperror = (WatashiMoveHttpException) watashiMoveException;
                    SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), httperror, 1);
                } else if (watashiMoveException instanceof WatashiMoveApiException) {
                    WatashiMoveApiException apiError = (WatashiMoveApiException) watashiMoveException;
                    String errorMessage = null;
                    // Gathers the code and message of each Errinfo into one string for the error
                    // log before the API error dialog is shown.
                    if (apiError.getErrinfo() != null) {
                        for (Errinfo errinfo : apiError.getErrinfo()) {
                            errorMessage += errinfo.getCode();
                            errorMessage += errinfo.getMessage();
                        }
                    }
                    Logger.logError("SdkRunnableResult", errorMessage);
                    SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), apiError, 1);
                } else {
                    SdkErrorDialogs.showUnknownError(this, getSupportFragmentManager(), apiResult.error, 0);
                }
                break;
            }
            case 2: {
                SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), apiResult.apiError, 2);
                break;
            }
            case 3: {
                String errorMessage = null;
                Exception httperror = apiResult.httpError;
                // httpError may be null; then the message stays null and the log line reads
                // "httperror:null".
                if (httperror != null) {
                    errorMessage = httperror.getMessage();
                }
                Logger.logError("SdkRunnableResult", "httperror:" + errorMessage);
                SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), apiResult.httpError, 1);
                break;
            }
            case 4: {
                SdkErrorDialogs.showConfigError(this, getSupportFragmentManager(), apiResult.configError, 3);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 日付選択ダイアログを表示
     *
     */
    private void showDatePickerDialog() {

        Logger.logDetail(TAG, "showDatePickerDialog", "START");

        // 最小日付
        final Date minimumSelectableValue = calendar.getTime();

        SimpleDatePickerDialog.showDatePickerWithDate(
                activity,
                getString(R.string.dialog_title_select_date),
                null,
                year,
                month - 1,
                day,
                getString(R.string.dialog_positive_button_label_default),
                new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen values are read from the picker held statically by
                        // SimpleDatePickerDialog; its month is 0-based, hence the +1.
                        year = SimpleDatePickerDialog.datePicker.getYear();
                        month = SimpleDatePickerDialog.datePicker.getMonth() + 1;
                        day = SimpleDatePickerDialog.datePicker.getDayOfMonth();

                        dateEdit.setText(WeightUtil.formatDate(year , month, day));

                        // The new Calendar keeps the current time of day and only its date is
                        // replaced. setSelectedDate then turns it into a day offset, and
                        // updateDateDisplay rewrites year/month/day and swaps the plain text set
                        // above for the colored label.
                        final Calendar datetime = Calendar.getInstance();

                        datetime.set(year, month - 1, day);
                        final Date selectedDatetime = datetime.getTime();

                        setSelectedDate(selectedDatetime);
                    }

                },
                getString(R.string.dialog_negative_button_label_default),
                null,
                minimumSelectableValue);

        Logger.logDetail(TAG, "showDatePickerDialog", "END");
    }

    /**
     * 時刻選択ダイアログを表示
     */
    private void showTimePickerDialog() {

        Logger.logDetail(TAG, "showTimePickerDialog", "START");

        String title = getString(R.string.dialog_title_select_time);
        // The chosen time is delivered to onTimeChoose, this activity's TimeChooseEventListener
        // callback, which stores it in hour and minute.
        TimeChooseDialog.newInstance(
                activity,
                title,
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                hour,
                minute,
                R.id.temperature_edit_temperature_integer).show(getSupportFragmentManager(), "tag_time_picker");

        Logger.logDetail(TAG, "showTimePickerDialog", "END");
    }

    /**
     * 選択されている日付をセットする
     *
     * @param selectedDate 選択された日付
     */
    protected void setSelectedDate(Date selectedDate) {
        // Converts the picked date to the same day offset the arrow buttons step through, so later
        // arrow taps continue from the picked day.
        selectedDay = DateTimeUtil.daysFromToday(selectedDate);
        updateDateDisplay(selectedDay);
    }

    /**
     * 選択されている日付表示を更新
     *
     */
    protected void updateDateDisplay(int parameter) {

        if (dateEdit == null) {
            dateEdit = (EditText)findViewById(R.id.blood_edit_date);
        }

        // Arrow visibility: an offset at or below the minimum hides the previous arrow, one at or
        // above the maximum hides the next arrow, and anything between shows both. The minimum is
        // checked first, so it wins if both limits match.
        Integer minimumSelectableValue = DateTimeUtil.daysFromToday(getMinDate());
        Integer maximumSelectableValue = DateTimeUtil.daysFromToday(getMaxDate());

        if (parameter <= minimumSelectableValue) {
            findViewById(R.id.feed_date_prev).setVisibility(View.INVISIBLE);
            findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
        } else if (parameter >= maximumSelectableValue) {
            findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_date_next).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
        }

        // 選択日付表示
        Date startOfDay = DateTimeUtil.getStartOfJstDay(parameter);

        final Calendar datetime = Calendar.getInstance();

        datetime.setTime(startOfDay);

        year = datetime.get(Calendar.YEAR);
        month = datetime.get(Calendar.MONTH) + 1;
        day = datetime.get(Calendar.DAY_OF_MONTH);

        if (dateEdit!= null) {
            dateEdit.setText(buildColoredDateLabel(startOfDay));
        }

    }

    /**
     * 移動日数表示を更新
     *
     * @param isPast 前日へ移動する場合true
     */
    protected void moveDay(boolean isPast) {
        Logger.logDetail(TAG, "clickDayButton", "START");

        // No limit check here: callers must compare selectedDay with the minimum or maximum before
        // calling, as the arrow listeners do.
        int daysDiffFromPrevious = isPast ? -1 : 1;

        selectedDay += daysDiffFromPrevious;

        updateDateDisplay(selectedDay);

        Logger.logDetail(TAG, "clickDayButton", "START");
    }

    /**
     * 選択可能な最小日付を取得.<br>
     *
     */
    protected Date getMinDate() {
        return calendar.getTime();
    }

    /**
     * 選択可能な最大日付を取得.<br>
     *
     */
    protected Date getMaxDate() {
        // The end of the current day, so any time today counts as within range.
        return DateTimeUtil.endOfDay(new Date());
    }

    protected CharSequence buildColoredDateLabel(Date date) {

        // Formats the date as date text followed by the weekday in parentheses and splits it at
        // "(": the first piece is the plain date and the second, such as "Sat)", is split at ")"
        // so only the weekday name gets the color. Sunday is red, Saturday blue and other days
        // dark gray. If the formatted text contains no "(", the method returns null.
        List<String> texts = Lists.newArrayList(new SimpleDateFormat("yyyy/M/d(E)", Locale.getDefault()).format(date).split("\\("));
        if (texts.size() > 1) {
            int dayId = DateTimeUtil.getDayOfWeek(date);

            ForegroundColorSpan daySpan = new ForegroundColorSpan(Color.DKGRAY);
            switch (dayId) {
                case Calendar.SUNDAY:
                    daySpan = new ForegroundColorSpan(Color.RED);
                    break;
                case Calendar.SATURDAY:
                    daySpan = new ForegroundColorSpan(Color.BLUE);
                    break;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(texts.remove(0));
            for (String item : texts) {
                builder.append("(");
                String[] destruct = item.split("\\)");

                int startIndex = builder.length();
                builder.append(destruct[0]);
                // The span covers only the weekday characters; with EXCLUSIVE_EXCLUSIVE the ")"
                // appended next does not take the color.
                builder.setSpan(daySpan, startIndex, startIndex + destruct[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(")");
                if (destruct.length > 1) {
                    builder.append(destruct[1]);
                }
            }

            return builder;
        }

        return null;
    }

    /**
     * 食事データの登録処理
     */
    private class InsertFoodDataTask implements Runnable {

        /**
         * The application context passed in, used only to build the error ApiResult when the
         * request throws.
         */
        private final Context context;
        private final String requestBody;
        /**
         * Set by prepareRequest; it stays null if getApi failed there, and sendRequest then tries
         * once more.
         */
        WatashiMoveApi api;

        InsertFoodDataTask(final Context context, final String requestBody) {
            this.context = context;
            this.requestBody = requestBody;
        }

        /**
         * The steps run in order on the insert thread: show progress and get the API, then send.
         * The result is handled on the UI thread, as it hides the progress, shows the error
         * dialogs and opens the main screen.
         */
        @Override
        public void run() {
            prepareRequest();
            final ApiResult apiResult = sendRequest();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleResult(apiResult);
                }
            });
        }

        protected void prepareRequest() {
            // The progress dialog shown here is hidden by handleResult in both the success and
            // failure branches.
            ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

            try {
                api = WatashiMoveApiHelper.getApi(getApplicationContext());
            } catch (WatashiMoveException e) {
                // A failure is only logged; sendRequest repeats getApi, and a second failure
                // becomes an error ApiResult instead of an exception.
                Logger.logErrorDetail(TAG, "AddFoodDataRunnable#onPreExecute", e);
            }
        }

        protected ApiResult sendRequest() {
            WatashiMoveApi api = this.api;
            String requestBody = this.requestBody;
            try {
                if (api == null) api = WatashiMoveApiHelper.getApi(getApplicationContext());
                Logger.logDetail(TAG, "AddFoodDataRunnable#doInBackground", "api/measuredata.php Insert :" + requestBody);
                // Sends the JSON body as a PUT to the measuredata endpoint and wraps the response
                // in ApiResult; any WatashiMoveException is turned into an error ApiResult
                // together with the context and a fixed code string.
                return new ApiResult(api.freeFormatPutRequest("api/measuredata.php", requestBody));
            } catch (WatashiMoveException e) {
                return new ApiResult(e, context, "WMB-03");
            }
        }

        protected void handleResult(ApiResult result) {
            // Cleared first so that another save can be started after either outcome.
            insertThread = null;
            if (result.statusCode == 200) {
                int addCount = 0;
                try {
                    // Reads total_add_count from the response JSON. If parsing fails, addCount
                    // stays 0, which only skips the completion log; the screen still moves to
                    // MainActivity.
                    JSONObject jsonObj = new JSONObject(String.valueOf(result.value));
                    Gson gson = new Gson();
                    addCount = gson.fromJson(jsonObj.getString("total_add_count"), Integer.class);
                } catch (JSONException e) {
                    Logger.logErrorDetail(TAG, "JsonException", e);

                }

                ProgressDialogFragment.hide(getSupportFragmentManager());

                if (0 < addCount) {
                    Logger.logDetail(TAG, "InsertFoodDataRunnable#onPostExecute", "食事時間追加完了");
                }
                // On a 200 status the app always goes to MainActivity and closes this screen,
                // whatever the reported add count.
                Intent intent = new Intent(FoodRecordAddActivity.this, MainActivity.class);

                // メイン画面へ遷移する
                startActivity(intent);
                finish();
            } else {
                Logger.logDetail(TAG, "InsertFoodDataRunnable#onPostExexecute", "食事追加失敗");
                ProgressDialogFragment.hide(getSupportFragmentManager());
                showInsertError(result);
                // On failure the activity stays open after the error dialog, so the user can
                // change the time and save again.
                getSupportFragmentManager().popBackStack();
            }
        }


    }

    private String buildInsertFoodDataJson(Date datetime) {
        Logger.logDetail(TAG, "makeInsertFoodDataJson", "START");

        // The body is built by string concatenation, and the same formatted datetime fills both
        // measuredate and mealtime.
        String requestData = "{\"datas\":[{\"device\":128,\"WMB03_ex1\":[{"
                + "\"measuredate\":" + "\"" + WatashiMoveApiHelper.formatDateTime(datetime) + "\","
                + "\"data_type\":" + 2 + ","
                + "\"measuredatas\":{\"mealtime\":" + "\"" + WatashiMoveApiHelper.formatDateTime(datetime) + "\"}}]}]}";
        Logger.logDetail(TAG, "makeInsertFoodDataJson", "END");

        return requestData;
    }

    @Override
    protected void onPause() {

        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        // Dismisses the dialog shown under TAG (the future-time error) and any SDK error dialog,
        // so neither is still showing when the screen returns.
        SimpleDialogFragment.hide(getSupportFragmentManager(), TAG);
        SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    protected void onResume() {

        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

        // Sends a screen view event on every resume, not only on first creation.
        AnalyticsEvents.sendScreenView(getApplication(), "食事追加");

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onTimeChoose(int tag, int viewId, int hour, int minute) {
        // tag and viewId are ignored; only the hour and minute are kept, and they are used when
        // the record is saved.
        timeEdit.setText(WeightUtil.formatHourMinute(hour, minute));
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Required by SimpleDialogFragment.DialogEventListener; the error dialogs on this screen need
     * no follow-up action, so this and the callbacks below are empty.
     */
    @Override
    public void onCancel(int requestId) {

    }

    @Override
    public void onDismiss(int requestId) {

    }

    @Override
    public void onClickPositiveButton(int requestId) {

    }

    @Override
    public void onClickNegativeButton(int requestId) {

    }
}
