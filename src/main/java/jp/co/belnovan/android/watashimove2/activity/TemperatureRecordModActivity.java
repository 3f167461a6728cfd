/*
 * Lets the user view, edit or delete one body-temperature record for a chosen day. onCreate fixes
 * the day from the "selected date" extra, or from today, and wires the views. onStart then fetches
 * that day's record, and vitalDataLoadedListener fills the time and temperature fields and decides
 * whether saving is allowed. The fields year, month (1-based), day, hour and minute are shared by
 * every picker, the day buttons, the fetch, the save and the delete. Update and delete both end in
 * vitalDataSentListener, which closes the screen with RESULT_OK; any failure goes to
 * vitalDataErrorListener, which shows a dialog and clears the inputs.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.Lists;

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
import jp.co.belnovan.android.watashimove2.api.TemperatureRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalTemperature;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.conf.ConfigurationException;

/**
 * 体温編集画面Activity
 */
public class TemperatureRecordModActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener, View.OnClickListener, TimeChooseDialog.TimeChooseEventListener {

    /** ログ出力用タグ */
    private static final String logTag = TemperatureRecordModActivity.class.getSimpleName();

    /** 選択日の最小値 */
    private static Calendar minDateCalendar = Calendar.getInstance();

    static {
        // 日付の最小値に2010/11/1の値を設定する
        minDateCalendar.set(Calendar.YEAR, 2010);
        // Calendar.MONTH is 0-based, so 10 is November. Only year, month and date are set here, so
        // the hour, minute and second stay at the moment the class was initialised.
        minDateCalendar.set(Calendar.MONTH, 10); // 11月
        minDateCalendar.set(Calendar.DATE, 1);
    }

    /** 画面のオブジェクト */
    private Activity activity;
    /** 削除ボタン */
    private Button deleteButton;
    /** 選択された日時 */
    private int year, month, day, hour, minute;
    /** インデックス */
    private Integer dayIndex;

    /**
     * dateEdit is also looked up lazily in changeDate. timeEdit must already be assigned before
     * changeDate reaches its "today" branch, because that branch writes to it.
     */
    private EditText dateEdit, timeEdit, temperatureIntegerEdit, temperatureDecimalEdit;
    /**
     * Holds the last value parsed on save; -1f marks input that WeightUtil.parseTemperature
     * rejected.
     */
    private float temperature;
    /**
     * Date-time string of the loaded record as the server returned it, in the form getDisplayTime
     * parses. The delete request sends it back unchanged.
     */
    private String selectedDate;
    /**
     * Set to true in onCreate before the first fetch and set to false after every load or error.
     * It is therefore true only until the first response, which lets resetErrorDisplay blank the
     * time only when that first fetch fails.
     */
    private Boolean loaded;
    /**
     * Starts false and is changed only by the load listener; onPrepareOptionsMenu uses it to show
     * or hide the save item.
     */
    private boolean editable;

    /**
     * 日付部分を変更する
     *
     * @param dayIndex 日付インデックス
     */
    private void changeDate(int dayIndex) {
        // Recomputes year, month and day from a day index and refreshes the prev/next arrows. The
        // comparisons assume a smaller index is an earlier day, which matches clickDayButton
        // subtracting one for the previous day.
        Logger.logDetail(logTag, "changeDate", "START");
        // 日付の変更処理
        if (dateEdit == null) {
            // Fallback lookup in case this runs before onCreate has assigned dateEdit.
            dateEdit = (EditText) findViewById(R.id.temperature_edit_date);
        }
        // 日付範囲チェック
        Integer minIndex = DateTimeUtil.daysFromToday(getMinDate());
        // getToday returns the end of today, so maxIndex is today's index and no later day can be
        // reached.
        Integer maxIndex = DateTimeUtil.daysFromToday(getToday());
        // At or before the minimum day the previous arrow is hidden with INVISIBLE rather than
        // GONE, so the layout keeps its space and does not shift.
        if (dayIndex <= minIndex) { // 選択できる日付の一番最小値の場合
            findViewById(R.id.feed_date_prev).setVisibility(View.INVISIBLE); // 前日のボタンを無効にする
            findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
        } else if (dayIndex >= maxIndex) { // 選択できる日付の一番最大値の場合
            // 現在の時、分を設定する
            Date currentDate = new Date();
            // On the newest selectable day the time is reset to now, so a new entry defaults to
            // the current time and cannot lie in the future. This resets the hour and minute
            // fields as well as the text.
            timeEdit.setText(DateTimeUtil.formatWithPattern(currentDate, "HH:mm"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            // 日付更新ボタンの無効/有効を設定する
            findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_date_next).setVisibility(View.INVISIBLE); // 翌日のボタンを無効にする
        } else { // その他の場合
            // Between the two limits both arrows are shown, so moving away from an end brings the
            // hidden arrow back.
            findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
        }
        // 日付インデックスから日付を取得する
        Date selectedDate = DateTimeUtil.getStartOfJstDay(dayIndex);

        // This local selectedDate hides the field of the same name; the server string used for
        // delete is not touched here.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        year = calendar.get(Calendar.YEAR);
        // Stored 1-based, so every later Calendar.set call subtracts one again. For example,
        // Calendar.MONTH 10 becomes month 11 and turns back into 10 at each use.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // 日付表示を変更する
        if (dateEdit != null) {
            // Replaces any plain text set earlier, such as WeightUtil.formatDate in the date
            // picker, with the coloured label.
            dateEdit.setText(formatDateLabel(selectedDate));
        }
        Logger.logDetail(logTag, "changeDate", "END");
    }

    /**
     * 日付ボタンが押下された場合の処理
     */
    private void clickDayButton(boolean isPrev) {
        // Moves one day back or forward from the current index. It does not check the limits,
        // because onClick tests minIndex and maxIndex before calling it.
        Logger.logDetail(logTag, "clickDayButton", "START");

        // 日付インデックスを更新する
        int dayIndexToDisplay;
        // dayIndex is stored before changeDate runs, so onClick's limit checks and later moves
        // start from the new day.
        if (isPrev) {
            // 前日を選択する場合
            dayIndexToDisplay = dayIndex - 1;
        } else {
            // 翌日を選択する場合
            dayIndexToDisplay = dayIndex + 1;
        }
        // 現在表示している日付インデックスを更新する
        dayIndex = dayIndexToDisplay;
        // インデックスを元に日付変更処理を実行する
        changeDate(dayIndexToDisplay);

        Logger.logDetail(logTag, "clickDayButton", "END");
    }

    /**
     * プログレスダイアログを非表示にする
     */
    private void dismissProgressDialog() {
        // Called at the start of every load, error and sent callback, so the spinner shown by
        // showProgressDialog is removed on every outcome.
        Logger.logDetail(logTag, "dismissProgressDialog", "START");

        // ダイアログを非表示にする
        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(logTag, "dismissProgressDialog", "END");
    }

    /**
     * 選択できる日付の最小値を取得する
     *
     * @return 最小の選択日
     */
    private Date getMinDate() {
        // Returns a new Date on each call, so callers cannot change the shared static calendar
        // through it.
        return minDateCalendar.getTime();
    }

    /**
     * エラー発生時に表示をリセットする
     */
    private void resetErrorDisplay() {
        // Runs after every fetch, update or delete error. The hour and minute fields are left
        // unchanged, so a later save still uses the last chosen time.
        Logger.logDetail(logTag, "reqErrorDisplay", "START");
        // Only before the first response has arrived is the time text reset to hour 0, minute 0.
        // After that the last loaded or picked time stays visible.
        if (!loaded) {
            timeEdit.setText(WeightUtil.formatHourMinute(0, 0));
        }
        temperatureIntegerEdit.setText("");
        temperatureDecimalEdit.setText("");
        loaded = false;
        Logger.logDetail(logTag, "reqErrorDisplay", "END");
    }

    /**
     * 日付を表示用にフォーマットする
     *
     * @param date 日付
     */
    private CharSequence formatDateLabel(Date date) {
        // The pattern puts the weekday name inside parentheses so the split below can separate it.
        // For example, "yyyy/MM/dd(E)" splits into "yyyy/MM/dd" and "E)".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());
        List<String> sdfList = Lists.newArrayList(formatter.format(date).split("\\(")); // 曜日色分けようにsplitしてリスト化
        // If the formatted text has no "(", nothing can be coloured and the method returns null
        // instead of a label.
        if (sdfList.size() > 1) {
            // 土・日曜に色付け
            int dayOfWeek = DateTimeUtil.getDayOfWeek(date);
            // Sunday is red, Saturday is blue and other days are dark grey. One span object
            // colours only the weekday text and leaves the parentheses plain.
            ForegroundColorSpan colorSpan;
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    colorSpan = new ForegroundColorSpan(Color.RED);
                    break;
                case Calendar.SATURDAY:
                    colorSpan = new ForegroundColorSpan(Color.BLUE);
                    break;
                default:
                    colorSpan = new ForegroundColorSpan(Color.DKGRAY);
                    break;
            }
            SpannableStringBuilder span = new SpannableStringBuilder();
            // The date part before the first "(" is appended without colour and removed, so the
            // loop sees only the weekday pieces.
            span.append(sdfList.remove(0)); // 前半部分を表示
            for (String s : sdfList) { // 曜日部分を色付け
                span.append("(");
                // Splitting "E)" on ")" gives the weekday name and, if anything follows the
                // bracket, a second piece that is appended after it uncoloured.
                String[] dayOfWeekArray = s.split("\\)");
                int start = span.length();
                span.append(dayOfWeekArray[0]);
                // The span covers exactly the weekday characters just appended, from start to
                // start plus their length. SPAN_EXCLUSIVE_EXCLUSIVE stops it from spreading to
                // text added later.
                span.setSpan(colorSpan, start, start + dayOfWeekArray[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.append(")");
                if (dayOfWeekArray.length > 1) {
                    span.append(dayOfWeekArray[1]);
                }
            }
            return span;
        }
        return null;
    }

    /**
     * 体温データ取得レスポンス受信リスナー
     */
    private GenericListener vitalDataLoadedListener = new GenericListener() {

        // Receives the fetch result for the current day; data is cast to VitalTemperature, and
        // null means there is no record.
        @Override
        public <T> void onNotify(T data) {
            Logger.logDetail(logTag, "OnVitalDataLoadedListener#onVitalDataLoaded", "START");
            // A payload of any other type would make this cast throw ClassCastException.
            VitalTemperature vitals = (VitalTemperature) data;

            // ダイアログを非表示にする
            dismissProgressDialog();

            if (vitals != null) {
                // Each entry overwrites the same fields, so when several records come back the
                // last one decides what is shown. dates, dataType and basalBodyTemp are read with
                // the same index i, as parallel arrays.
                for (int i = 0; vitals.dates != null && i < vitals.dates.length; i++) {
                    if (vitals.dates[i] != null) {
                        selectedDate = vitals.dates[i];
                        // getDisplayTime also sets hour and minute from the record, so saving
                        // without touching the time keeps the stored time.
                        timeEdit.setText(getDisplayTime());
                    }

                    if (vitals.dataType != null && vitals.dataType[i] != null) {
                        // Automatically measured records are view-only: the save item is hidden,
                        // but delete stays available. A manual record keeps both save and delete.
                        if (vitals.dataType[i].equals(DataType.AUTOMATIC)) {
                            editable = false;
                        } else {
                            editable = true;
                        }
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        // A missing data type is treated as no stored record, so the day can be
                        // entered fresh and there is nothing to delete.
                        editable = true;
                        deleteButton.setVisibility(View.GONE);
                    }

                    if (vitals.basalBodyTemp != null) {
                        // The value is split for the two input fields. For example, 36.5 formats
                        // as "36.50" and gives "36" and "50". Locale.JAPAN makes sure the
                        // separator is a dot for the split.
                        if (vitals.basalBodyTemp[i] > 0f) {
                            Logger.logInfo(logTag, "onVitalDataLoaded basalBodyTemp > 0f");
                            String temperature = String.format(Locale.JAPAN, "%.2f", vitals.basalBodyTemp[i]);
                            String[] values = temperature.split("\\.");
                            temperatureIntegerEdit.setText(values[0]);
                            temperatureDecimalEdit.setText(values[1]);
                        } else {
                            Logger.logInfo(logTag, "onVitalDataLoaded basalBodyTemp <= 0f");
                            temperatureIntegerEdit.setText("");
                            temperatureDecimalEdit.setText("");
                        }
                    } else {
                        Logger.logInfo(logTag, "onVitalDataLoaded basalBodyTemp isNull");
                        temperatureIntegerEdit.setText("");
                        temperatureDecimalEdit.setText("");
                    }
                }
            } else {
                Logger.logInfo(logTag, "onVitalDataLoaded vitals isNull");
                // With no record the day is editable, the inputs are cleared and delete is hidden.
                editable = true;
                // 体温を空の文字列に設定する
                temperatureIntegerEdit.setText("");
                temperatureDecimalEdit.setText("");
                // 削除ボタンを非表示にする
                deleteButton.setVisibility(View.GONE);
            }
            // From now on an error will not blank the time field again; see resetErrorDisplay.
            loaded = false;
            // Triggers onPrepareOptionsMenu, which applies the new editable value to the save
            // item.
            invalidateOptionsMenu();

            Logger.logDetail(logTag, "OnVitalDataLoadedListener#onVitalDataLoaded", "END");
        }
    };

    /**
     * 体温データエラーリスナー
     */
    private ApiErrorListener vitalDataErrorListener = new ApiErrorListener() {

        // Every error handler follows the same order: log, remove the spinner, show a dialog, then
        // clear the inputs. The dialog's request code goes to onClickPositiveButton, which acts
        // only on -2, so these dialogs trigger nothing further.
        @Override
        public void onHttpError(WatashiMoveHttpException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataErrorListener#onError", e);
            // ダイアログを非表示にする
            dismissProgressDialog();
            SdkErrorDialogs.showHttpError(activity, getSupportFragmentManager(), e, 1);
            resetErrorDisplay();
        }

        @Override
        public void onWatashiMoveError(WatashiMoveException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataErrorListener#onError", e);
            // ダイアログを非表示にする
            dismissProgressDialog();
            SdkErrorDialogs.showUnknownError(activity, getSupportFragmentManager(), e, 1);
            resetErrorDisplay();
        }

        @Override
        public void onApiError(WatashiMoveApiException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataErrorListener#onError", e);
            // ダイアログを非表示にする
            dismissProgressDialog();
            SdkErrorDialogs.showApiError(activity, getSupportFragmentManager(), e, 1);
            resetErrorDisplay();
        }

        @Override
        public void onResultReceived(SslCertificateException ssl) {
            Logger.logWarningDetail(logTag, "OnVitalDataErrorListener#onError", ssl);
            // ダイアログを非表示にする
            dismissProgressDialog();
            // Certificate failures use their own alert and request code 98 instead of 1.
            SdkErrorDialogs.showCertificateRevocationAlert(activity, getSupportFragmentManager(), ssl, 98);
            resetErrorDisplay();
        }

        @Override
        public void onConfigurationError(ConfigurationException e) {
            Logger.logWarningDetail(logTag, "OnVitalDataErrorListener#onError", e);
            // ダイアログを非表示にする
            dismissProgressDialog();
            SdkErrorDialogs.showConfigError(activity, getSupportFragmentManager(), e, 1);
            resetErrorDisplay();
        }
    };

    /**
     * 体温データアップロードリスナ
     */
    private ActionCallback vitalDataSentListener = new ActionCallback() {
        // Shared by update and delete. Success closes this screen with RESULT_OK so the calling
        // screen can refresh.
        @Override
        public void onDone() {
            Logger.logDetail(logTag, "OnVitalDataSentListener#onVitalDataSent", "START");

            // 2秒後に処理を実行する
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.logDetail(logTag, "onVitalDataSent postDelayed", "START");
                    // ダイアログを非表示にする
                    dismissProgressDialog();
                    // setResult must come before finish for the caller to receive RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                    Logger.logDetail(logTag, "onVitalDataSent postDelayed", "END");
                }
            }, 2000);

            Logger.logDetail(logTag, "OnVitalDataSentListener#onVitalDataSent", "END");
        }
    };

    /**
     * 表示する日付を設定する
     *
     * @param date 日付
     */
    private void setDisplayDate(Date date) {
        // 日付をインデックスに変換して設定
        Integer currentIndex = DateTimeUtil.daysFromToday(date);
        // The index is stored first, and then changeDate recomputes year, month and day from it,
        // so those fields always match dayIndex after this call.
        dayIndex = currentIndex;
        changeDate(currentIndex);
    }

    /**
     * 日付選択のダイアログを表示する
     */
    private void showDataPickerDialog() {
        // The minimum date for the picker is built here on its own with the same value as
        // minDateCalendar.
        Logger.logDetail(logTag, "showDataPickerDialog", "START");
        // 日付の選択肢の範囲の設定
        Calendar minDate = Calendar.getInstance();
        minDate.set(2010, 10, 1);
        Date dateMin = minDate.getTime();

        String message = getString(R.string.dialog_title_select_date);
        // The picker takes a 0-based month, hence month - 1. The result is read from the static
        // SimpleDatePickerDialog.datePicker rather than from a callback argument.
        SimpleDatePickerDialog.showDatePickerWithDate(
                activity, // activity
                message, // タイトル
                null,
                year, // 設定年
                month - 1, // 設定月
                day, // 設定日
                getString(R.string.dialog_positive_button_label_default), // positive button
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 選択された日付を格納する
                        year = SimpleDatePickerDialog.datePicker.getYear();
                        month = SimpleDatePickerDialog.datePicker.getMonth() + 1; // 選択した月は+1にする
                        day = SimpleDatePickerDialog.datePicker.getDayOfMonth();
                        // This plain text is replaced almost at once by setDisplayDate, which
                        // calls changeDate and shows the coloured label.
                        dateEdit.setText(WeightUtil.formatDate(year, month, day));
                        Calendar selectedCalendar = Calendar.getInstance();
                        // The picked day is turned back into a Date so the index, the arrows and
                        // the fields are all derived the same way as for the day buttons.
                        selectedCalendar.set(year, month - 1, day);
                        Date date = selectedCalendar.getTime();
                        setDisplayDate(date);
                        // データを更新する
                        requestTemperatureData();
                    }
                }, // positive button click listener
                getString(R.string.dialog_negative_button_label_default), // negative button
                null,
                dateMin); // 最小日付
        Logger.logDetail(logTag, "showDataPickerDialog", "END");
    }

    /**
     * 本日の日付を取得する
     *
     * @return 本日の日付
     */
    private Date getToday() {
        // End of today, so daysFromToday returns today's index and not tomorrow's.
        return DateTimeUtil.endOfDay(new Date());
    }

    /**
     * Fetches the record for the current year, month and day. Only those date fields are set, so
     * the time-of-day in the request is the current time.
     */
    private void requestTemperatureData() {
        Logger.logDetail(logTag, "requestTemperatureData", "START");
        TemperatureRequest http = new TemperatureRequest(activity);
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        Date date = cal.getTime();
        // 体温データリクエスト
        showProgressDialog();
        http.fetchByDate(date, vitalDataLoadedListener, vitalDataErrorListener);
        Logger.logDetail(logTag, "requestTemperatureData", "END");
    }

    /**
     * 数値画面のレイアウト表示時に実行
     *
     * @param savedInstanceState 保存インスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(logTag, "onCreate", "START");
        // The layout must be set before any findViewById below.
        super.onCreate(savedInstanceState);
        // レイアウトを設定する
        setContentView(R.layout.activity_temperature_record_update);

        activity = this;

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.wm_logo);
            actionBar.setTitle(R.string.title_activity_input_temperature);
        }

        // The extra is parsed as yyyy/M/d, so single-digit months and days are accepted.
        if (getIntent().hasExtra("selected date")) {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy/M/d");
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(parser.parse(getIntent().getStringExtra("selected date")));
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                Logger.logWarning(logTag, e.getMessage());
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            // hour and minute get the current time only when no date was passed. Otherwise they
            // stay 0 until changeDate reaches today or a loaded record supplies a time.
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            minute = Calendar.getInstance().get(Calendar.MINUTE);
        }

        // Dateの表示
        dateEdit = (EditText) findViewById(R.id.temperature_edit_date);
        dateEdit.setText(WeightUtil.formatDate(year, month, day));
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.sendTapEvent(getApplication(), "体温編集画面の日付タップ");
                showDataPickerDialog();
            }
        });

        // Timeの表示
        timeEdit = (EditText) findViewById(R.id.weight_edit_time);
        // Initial text only; a loaded record or changeDate can replace it.
        timeEdit.setText(DateTimeUtil.formatWithPattern(new Date(), "HH:mm"));
        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(), "体温編集画面の時刻タップ");
                showTimePickerDialog();
            }
        });

        temperatureIntegerEdit = (EditText) findViewById(R.id.temperature_edit_temperature_integer);
        temperatureDecimalEdit = (EditText) findViewById(R.id.temperature_edit_temperature_decimal);

        deleteButton = (Button) findViewById(R.id.temperature_button_delete);

        temperatureIntegerEdit.setText("");

        // Returning false lets the EditText still handle the touch for focus and the keyboard; the
        // listener only logs the tap when the finger lifts.
        temperatureIntegerEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Logger.logDetail(logTag, "setOnTouchListener#onTouch mEditTemperatureInteger", "START");

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AnalyticsEvents.sendTapEvent(getApplication(), "体温編集画面の体温タップ");
                }

                Logger.logDetail(logTag, "setOnTouchListener#onTouch mEditTemperatureInteger", "END");
                return false;
            }
        });
        temperatureDecimalEdit.setText("");

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.sendTapEvent(getApplication(), "体温編集画面の削除タップ");
                // The delete confirmation uses request code -2, which onClickPositiveButton turns
                // into the delete request.
                showTemperatureDeleteDialog(selectedDate);
            }
        });

        // Must be true before onStart's first fetch so resetErrorDisplay can tell that the first
        // load failed. It also gives the Boolean a value before it is unboxed there.
        loaded = true;

        // Converts the day chosen above into an index through setDisplayDate, so the arrows and
        // the date label are ready before onStart fetches.
        Calendar nowCal = Calendar.getInstance();
        nowCal.set(year, month - 1, day);
        Date selectedDate = nowCal.getTime();
        setDisplayDate(selectedDate);

        Logger.logDetail(logTag, "onCreate", "END");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item's visibility is set later in onPrepareOptionsMenu from editable.
        getMenuInflater().inflate(R.menu.menu_graph_data_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDismiss(int requestId) {
        Logger.logDetail(logTag, "onDismiss", "START");
        Logger.logDetail(logTag, "onDismiss", "END");
    }

    @Override
    public void onCancel(int requestId) {
        Logger.logDetail(logTag, "onCancel", "START");
        Logger.logDetail(logTag, "onCancel", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(logTag, "onOptionsItemSelected", "START");
        String strTemperature, strTemperatureInteger, strTemperatureDecimal;
        switch (item.getItemId()) {
            // The up arrow closes the screen without saving and without setting a result.
            case android.R.id.home:
                finish();
                Logger.logDetail(logTag, "onOptionsItemSelected", "END");
                return true;
            case R.id.menu_save:
                AnalyticsEvents.sendTapEvent(getApplication(), "体温編集画面の保存タップ");
                Calendar nowCal = Calendar.getInstance();
                Date nowDate = nowCal.getTime();

                // The whole chosen date-time, with seconds at 0, is checked against now so that no
                // future reading can be saved.
                nowCal.set(year, month - 1, day, hour, minute, 0);
                Date selectDate = nowCal.getTime();

                if (selectDate.getTime() > nowDate.getTime()) {
                    // Request code -3 has no positive-button action, so the dialog only informs.
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(), logTag, getString(R.string.dialog_title_error),
                            getString(R.string.dialog_message_manual_input_time_error), getString(R.string.dialog_positive_button_label_default), null,
                            -3);
                    return true;
                }

                strTemperatureInteger = temperatureIntegerEdit.getText().toString();
                strTemperatureDecimal = temperatureDecimalEdit.getText().toString();

                // Both fields empty gives "", which is left to parseTemperature to reject. One
                // empty field is filled with "0"; for example, "36" with an empty decimal becomes
                // "36.0".
                if (TextUtils.isEmpty(strTemperatureInteger) && TextUtils.isEmpty(strTemperatureDecimal)) {
                    Logger.logInfo(logTag, "btnSave strTemperatureInteger and strTemperatureDecimal isEmpty");
                    strTemperature = "";
                } else {
                    if (TextUtils.isEmpty(strTemperatureInteger)) {
                        Logger.logInfo(logTag, "btnSave strTemperatureInteger isEmpty");
                        strTemperatureInteger = "0";
                    }
                    if (TextUtils.isEmpty(strTemperatureDecimal)) {
                        Logger.logInfo(logTag, "btnSave strTemperatureDecimal isEmpty");
                        strTemperatureDecimal = "0";
                    }
                    strTemperature = strTemperatureInteger + "." + strTemperatureDecimal;
                }

                temperature = WeightUtil.parseTemperature(strTemperature);

                // -1f is the parse failure value. Anything else is sent as an update, and success
                // closes the screen through vitalDataSentListener.
                if (temperature != -1f) {
                    requestUpdateData(temperature);
                } else {
                    // ユーザにエラーダイアログを表示する
                    SimpleDialogFragment.showDialog(getSupportFragmentManager(), logTag, getString(R.string.dialog_title_error),
                            getString(R.string.error_input_temperature), getString(R.string.dialog_positive_button_label_default), null,
                            -1);
                }
                return true;
        }
        Logger.logDetail(logTag, "onOptionsItemSelected", "END");
        // Only items not handled above reach the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger.logDetail(logTag, "onPause", "START");
        super.onPause();
        // Hides the keyboard and closes this screen's open dialogs when it leaves the foreground.
        AppUtils.hideKeyboard(activity);
        // 表示されているダイアログを非表示にする
        SimpleDialogFragment.hide(getSupportFragmentManager(), logTag);
        // エラーダイアログを非表示にする
        SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());
        Logger.logDetail(logTag, "onPause", "END");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        if (saveItem != null) {
            // editable is false until the first load response, so save stays hidden until then.
            saveItem.setVisible(editable);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        Logger.logDetail(logTag, "onResume", "START");
        super.onResume();
        // analyticsの設定
        AnalyticsEvents.sendScreenView(getApplication(), "体温編集");
        Logger.logDetail(logTag, "onResume", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(logTag, "onStart", "START");
        super.onStart();

        // Runs on every start, including a return from the background, so the shown record is
        // fetched again each time.
        requestTemperatureData();

        // 前日データの取得ボタン
        View prevButton = findViewById(R.id.feed_date_prev);
        if (prevButton != null) {
            // This activity's onClick handles both arrows and checks the day limits there.
            prevButton.setOnClickListener(this);
        }
        // 翌日データの取得ボタン
        View nextButton = findViewById(R.id.feed_date_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        Logger.logDetail(logTag, "onStart", "END");
    }

    /**
     * 時刻選択のポップアップ画面を表示する
     */
    private void showTimePickerDialog() {
        Logger.logDetail(logTag, "showTimePickerDialog", "START");
        String title = getString(R.string.dialog_title_select_time);

        // The picker opens at the current hour and minute and returns its choice through
        // onTimeChoose.
        TimeChooseDialog.newInstance(
                activity,
                title,
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                hour,
                minute,
                R.id.temperature_edit_temperature_integer
        ).show(getSupportFragmentManager(), "tag_time_picker");

        Logger.logDetail(logTag, "showTimePickerDialog", "END");
    }

    @Override
    public void onTimeChoose(int id, int checkId, int hourOfDay, int minute) {
        // Only the hour and minute change; the day stays as it was, and the future-time check runs
        // on save.
        timeEdit.setText(WeightUtil.formatHourMinute(hourOfDay, minute));
        hour = hourOfDay;
        this.minute = minute;
    }

    /**
     * 表示時刻を取得する
     */
    private String getDisplayTime() {
        // Parses the server string and, as a side effect, copies its hour and minute into the
        // fields that save uses. If the string cannot be parsed, it returns an empty string and
        // leaves those fields unchanged.
        Logger.logDetail(logTag, "getDisplayTime", "START");
        String displayTime;
        Date date;
        date = DateTimeUtil.parseDateWithPattern(selectedDate, "yyyy-MM-dd'T'HH:mm:ssZ");
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            // Zero-padded 24-hour text; for example, 7 and 5 become "07:05".
            displayTime = String.format(Locale.JAPAN, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            displayTime = "";
        }
        Logger.logDetail(logTag, "getDisplayTime", "END");
        return displayTime;
    }

    /**
     * Sends the entered temperature for the chosen day and time; the success and failure listeners
     * are the same ones the delete request uses.
     */
    private void requestUpdateData(float temp) {
        Logger.logDetail(logTag, "requestUpdateData", "START");
        Logger.logDetail(logTag, "requestUpdateData", "temperature: " + temp + ", date: " + year + month + day);

        TemperatureRequest http = new TemperatureRequest(activity);

        Calendar cal = Calendar.getInstance();
        // Seconds are fixed at 0, the same as in the future-time check, so the checked time and
        // the sent time match.
        cal.set(year, month - 1, day, hour, minute, 0);
        Date date = cal.getTime();

        // 数値データアップロードリクエスト
        showProgressDialog();
        http.updateTemperature(temp, date, vitalDataSentListener, vitalDataErrorListener);
        Logger.logDetail(logTag, "requestUpdateData", "END");
    }

    /**
     * 体温を削除するダイアログを表示する。
     *
     * @param strDate - String
     */
    private void showTemperatureDeleteDialog(String strDate) {
        // The strDate argument is not used to build the dialog; the delete reads the selectedDate
        // field when the user confirms.
        Logger.logDetail(logTag, "showTemperatureDeleteDialog", "START");
        // 体温の削除のダイアログを表示する
        SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                logTag,
                getString(R.string.dialog_title_confirm),
                getString(R.string.dialog_message_delete_data),
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                -2);
        Logger.logDetail(logTag, "showTemperatureDeleteDialog", "END");
    }

    /**
     * プログレスダイアログを表示する
     */
    private void showProgressDialog() {
        Logger.logDetail(logTag, "showProgressDialog", "START");
        // Paired with dismissProgressDialog in every listener callback.
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
        Logger.logDetail(logTag, "showProgressDialog", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(logTag, "onClickPositiveButton", "START");
        // Only the delete confirmation (-2) acts. The error dialogs (1, 98, -1, -3) fall to
        // default and do nothing.
        switch (requestCode) {
            case -2: // 削除確認ダイアログ
                requestDeleteData(selectedDate);
                break;
            default:
                break;
        }
        Logger.logDetail(logTag, "onClickPositiveButton", "END");
    }

    /**
     * 体温削除リクエストを送信する
     */
    private void requestDeleteData(String strDate) {
        Logger.logDetail(logTag, "requestDeleteData", "START");
        Logger.logError(logTag, "requestDeleteData: date: " + strDate);

        // Deletes by the server's own date-time string, not by the date fields, so it removes the
        // record that was loaded.
        TemperatureRequest http = new TemperatureRequest(activity);

        // データ送信リクエスト
        showProgressDialog();
        http.deleteData(strDate, vitalDataSentListener, vitalDataErrorListener);
        Logger.logDetail(logTag, "requestDeleteData", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(logTag, "onClickNegativeButton", "START");
        Logger.logDetail(logTag, "onClickNegativeButton", "END");
    }

    @Override
    public void onClick(View v) {
        // The guards repeat the limits from changeDate so that a tap on an arrow at a limit does
        // nothing. A valid move changes the day first and then fetches that day.
        Logger.logDetail(logTag, "onClick", "START");
        // 選択できる日付範囲の設定
        Calendar minDate = Calendar.getInstance();
        minDate.set(2010, 10, 1);
        Integer minIndex = DateTimeUtil.daysFromToday(getMinDate());
        Integer maxIndex = DateTimeUtil.daysFromToday(getToday());
        switch (v.getId()) {
            case R.id.feed_date_prev:
                if (dayIndex <= minIndex) {
                    // 選択できない日付の場合は何もしない
                } else {
                    AnalyticsEvents.sendTapEvent(getApplication(), "体温編集画面の前日タップ");
                    clickDayButton(true);
                    requestTemperatureData();
                }
                break;
            case R.id.feed_date_next:
                if (dayIndex >= maxIndex) {
                    // 選択できない日付の場合は何もしない
                } else {
                    AnalyticsEvents.sendTapEvent(getApplication(), "体温編集画面の翌日タップ");
                    clickDayButton(false);
                    requestTemperatureData();
                }
                break;
            default:
                // Any other view that uses this listener just reloads the current day.
                requestTemperatureData();
                break;
        }
        Logger.logDetail(logTag, "onClick", "END");
    }

}
