/*
 * Shows one day's blood-pressure readings in a list and lets the user change the day, add, edit or
 * delete readings. The chosen day lives in year/month/day (month 1–12) and in dayOffset, a day
 * count relative to today. setCalendarDay turns a Date into that offset, and changeDate turns the
 * offset back into the fields, the arrow visibility and the date text. requestBloodData fetches
 * the day. vitalDataLoadedListener rebuilds the list adapter and counts manual entries, while
 * apiErrorListener handles failures. Deletion goes through a confirmation dialog (mode 3), then
 * requestDeleteData, and vitalDataSentListener refetches the day afterwards.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.BloodPressureRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalBlood;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.conf.ConfigurationException;

public class BloodDataListActivity extends FragmentActivity
        implements SimpleDialogFragment.DialogEventListener, View.OnClickListener {
    /**
     * Used both as the log tag and as the fragment tag for every SimpleDialogFragment shown here,
     * which lets onPause hide them by the same tag.
     */
    private static final String TAG = BloodDataListActivity.class.getSimpleName();
    /**
     * Holds the date string of the row whose delete button was tapped, from showing the
     * confirmation until the positive click; the dialog receives only a mode, so the date must
     * wait here.
     */
    private String pendingDeleteDate = null;
    /**
     * Selected day with a 1-based month; every conversion into a Calendar subtracts 1 and every
     * read from one adds 1.
     */
    private int year;
    private int month;
    private int day;

    /**
     * 血圧リスト表示期間の開始日
     */
    protected static Calendar minCalendar;
    static {
        // Lower bound of the browsable range, built once at class load: year 2010, Calendar month
        // index 10 (November, as months are zero-based), day 1, keeping the time of day of class
        // loading.
        minCalendar = Calendar.getInstance();
        minCalendar.set(Calendar.YEAR, 2010);
        minCalendar.set(Calendar.MONTH, 10);
        minCalendar.set(Calendar.DATE, 1);
    }

    /**
     * 日を操作するための変数
     */
    protected Integer dayOffset;

    /**
     * Date field that opens the picker when tapped; its text is set plainly by
     * WeightUtil.formatDate and then replaced by formatPeriod's coloured text in changeDate.
     */
    private EditText dateEdit;

    /**
     * Same object as this, assigned in onCreate; the requests, listeners and error dialogs use it
     * as their Context, so onCreate must run before any of them.
     */
    private Activity activity;

    /**
     * Receives a new BloodDataAdapter on each successful fetch.
     */
    private ListView listView;

    /**
     * Called on the success path and in every error handler, so the dialog opened by
     * showProgressDialog is closed however the request ends.
     */
    private void hideProgressDialog() {
        Logger.logDetail(TAG, "hideProgressDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "hideProgressDialog", "END");
    }

    /**
     * Passes the selected day with its 1-based month; request code 1 is handled in
     * onActivityResult together with code 2.
     */
    private void moveBloodRecordAddActivity() {
        Logger.logDetail(TAG, "moveBloodRecordAddActivity", "START");
        Intent intent = new Intent(this, BloodRecordAddActivity.class);
        intent.putExtra("year", this.year);
        intent.putExtra("month", this.month);
        intent.putExtra("day", this.day);
        startActivityForResult(intent, 1);
        Logger.logDetail(TAG, "moveBloodRecordAddActivity", "END");
    }

    /**
     * Passes the tapped row's values to the edit screen under request code 2, which
     * onActivityResult treats like the add screen's code 1.
     */
    private void moveBloodRecordModActivity(String date, int systolic, int diastolic, int pulse) {
        Logger.logDetail(TAG, "moveBloodRecordModActivity", "START");
        Intent intent = new Intent(this, BloodRecordModActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("diastolic", diastolic);
        intent.putExtra("systolic", systolic);
        intent.putExtra("pulse", pulse);
        startActivityForResult(intent, 2);
        Logger.logDetail(TAG, "moveBloodRecordModActivity", "END");
    }

    /**
     * Builds the request Date from the fields, subtracting 1 from month; the time of day is
     * whatever Calendar.getInstance held. Pass false when a progress dialog is already showing, as
     * after a delete. The result arrives in vitalDataLoadedListener or apiErrorListener, and both
     * hide the dialog.
     */
    private void requestBloodData(boolean showprog) {
        Logger.logDetail(TAG, "requestBloodData", "START");
        BloodPressureRequest request = new BloodPressureRequest(activity);
        Calendar calendar = Calendar.getInstance();
        calendar.set(this.year, this.month - 1, this.day);
        Date date = calendar.getTime();
        if (showprog) {
            showProgressDialog();
        }
        request.requestFetch(date, vitalDataLoadedListener, apiErrorListener);
        Logger.logDetail(TAG, "requestBloodData", "END");
    }

    /**
     * Sends the row's date string as it came from the fetched data. On success
     * vitalDataSentListener refetches the day; on failure apiErrorListener hides the progress
     * dialog and shows an error.
     */
    private void requestDeleteData(String date) {
        Logger.logDetail(TAG, "requestDeleteData", "START");
        BloodPressureRequest request = new BloodPressureRequest(activity);
        showProgressDialog();
        request.requestDelete(date, vitalDataSentListener, apiErrorListener);
        Logger.logDetail(TAG, "requestDeleteData", "END");
    }

    /**
     * Mode 3 is the value onClickPositiveButton checks before running the deletion.
     */
    private void showBloodDeleteDialog(final String date) {
        Logger.logDetail(TAG, "showBloodDeleteDialog", "START");
        pendingDeleteDate = date;
        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                getString(R.string.dialog_title_confirm),
                getString(R.string.dialog_message_delete_data),
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                3);

        Logger.logDetail(TAG, "showBloodDeleteDialog", "END");
    }

    /**
     * Opens the picker at the selected day, converting month to zero-based. The last argument is a
     * Date for year 2010, month index 10, day 1, with the current time of day.
     */
    private void showDataPickerDialog() {
        Logger.logDetail(TAG, "showDataPickerDialog", "START");
        Calendar calendar = Calendar.getInstance();
        calendar.set(2010, 10, 1);
        Date maxdate = calendar.getTime();

        SimpleDatePickerDialog.showDatePickerWithDate(BloodDataListActivity.this.activity, getString(R.string.dialog_title_select_date), null,
                this.year, this.month - 1, this.day,
                getString(R.string.dialog_positive_button_label_default),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // DatePicker months are zero-based, so 1 is added to keep the field
                        // 1-based.
                        year = SimpleDatePickerDialog.datePicker.getYear();
                        month = SimpleDatePickerDialog.datePicker.getMonth() + 1;
                        day = SimpleDatePickerDialog.datePicker.getDayOfMonth();
                        // This plain text is short-lived: setCalendarDay below calls changeDate,
                        // which overwrites it with formatPeriod's output.
                        dateEdit.setText(WeightUtil.formatDate(
                                year, month, day));
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month - 1, day);
                        Date date = calendar.getTime();
                        // Recomputes dayOffset from the picked day, so the prev/next buttons
                        // continue from it and their visibility matches the new position.
                        setCalendarDay(date);
                        requestBloodData(true);
                    }
                }, getString(R.string.dialog_negative_button_label_default),
                null,
                maxdate);
        Logger.logDetail(TAG, "showDataPickerDialog", "END");
    }

    /**
     * Single-button error dialog with mode 2; onClickPositiveButton acts only on mode 3, so the
     * tap just closes it.
     */
    private void showManualDataLimitDialog() {
        Logger.logDetail(TAG, "showManualDataLimitDialog", "START");
        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                getString(R.string.dialog_title_error),
                getString(R.string.dialog_message_blood_data_limit),
                getString(R.string.dialog_positive_button_label_default),
                null,
                2);
        Logger.logDetail(TAG, "showManualDataLimitDialog", "END");
    }

    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment.show(getSupportFragmentManager(),
                R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    /**
     * 前日・翌日ボタンを押した時などの日付の変更と表示の処理
     *
     * @param offset
     *            今日を0とした日数
     */
    protected void changeDate(int offset) {
        Logger.logDetail(TAG, "changeDate", "START");
        if (dateEdit == null) {
            dateEdit = (EditText) findViewById(R.id.blood_edit_date);
        }

        Integer minOffset = DateTimeUtil.daysFromToday(getMinDate());
        Integer maxOffset = DateTimeUtil.daysFromToday(getMaxDate());

        // Only visibility is decided here; onClick enforces the same bounds before moving.
        if (offset <= minOffset) {
            findViewById(R.id.feed_date_prev).setVisibility(View.INVISIBLE);
            findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
        } else if (offset >= maxOffset) {
            findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_date_next).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
            findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
        }

        // The fields are re-derived from the start of the offset day, so the shown date and the
        // next fetch always agree with dayOffset.
        Date date = DateTimeUtil.getStartOfJstDay(offset);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH)+1;
        this.day = calendar.get(Calendar.DATE);

        if (dateEdit != null) {
            // formatPeriod returns null when the formatted date holds no '(', which clears the
            // field.
            dateEdit.setText(formatPeriod(date));
        }
        Logger.logDetail(TAG, "changeDate", "END");
    }

    /**
     * 前日・翌日ボタンをクリック時のイベント
     *
     * @param back
     *            前日の場合はtrue 翌日の場合はfalse
     */
    protected void clickDayButton(boolean back) {
        Logger.logDetail(TAG, "clickDayButton", "START");
        int distance = 1;
        if (back) {
            distance = -1;
        }
        dayOffset += distance;
        changeDate(dayOffset);
        Logger.logDetail(TAG, "clickDayButton", "END");
    }

    /**
     * 選択できる最小の日付を取得する
     *
     * @return 最小の日付
     */
    protected Date getMinDate() {
        return minCalendar.getTime();
    }

    /**
     * 日付の表示のフォーマットを処理する
     *
     * @param date
     *            日時のデータ
     */
    protected CharSequence formatPeriod(Date date) {
        Logger.logDetail(TAG, "formatPeriod", "START");
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd(E)",
                Locale.getDefault());
        List<String> spans = Lists.newArrayList(df.format(date).split("\\("));
        if (spans.size() > 1) {
            int dayOfWeek = DateTimeUtil.getDayOfWeek(date);
            ForegroundColorSpan colorspan;
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    colorspan = new ForegroundColorSpan(Color.RED);
                    break;
                case Calendar.SATURDAY:
                    colorspan = new ForegroundColorSpan(Color.BLUE);
                    break;
                default:
                    colorspan = new ForegroundColorSpan(Color.DKGRAY);
                    break;
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The first piece is the date without the weekday; each remaining piece gets its '('
            // back before it is appended.
            ssb.append(spans.remove(0));
            for (String span : spans) {
                ssb.append("(");
                // A piece like "Sun)" splits into just ["Sun"], because String.split drops
                // trailing empty strings; ss[1] exists only when text follows the ')'.
                String[] ss = span.split("\\)");
                int start = ssb.length();
                ssb.append(ss[0]);
                // The span covers only the weekday characters, and the exclusive flags keep the
                // ')' appended next out of the colour.
                ssb.setSpan(colorspan, start, start + ss[0].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(")");
                if (ss.length > 1) {
                    ssb.append(ss[1]);
                }
            }
            Logger.logDetail(TAG, "formatPeriod", "END");
            return ssb;
        }
        Logger.logDetail(TAG, "formatPeriod", "END");
        return null;
    }

    /**
     * 選択できる最大の日付を取得する
     *
     * @return 最大の日付
     */
    protected Date getMaxDate() {
        return DateTimeUtil.endOfDay(new Date());
    }

    /**
     * 選択した日にちを変更する
     *
     * @param date
     *            日時のデータ
     */
    protected void setCalendarDay(Date date) {
        Logger.logDetail(TAG, "setCalendarDay", "START");
        dayOffset = DateTimeUtil.daysFromToday(date);
        changeDate(dayOffset);
        Logger.logDetail(TAG, "setCalendarDay", "END");
    }

    /**
     * Number of MANUAL records in the last loaded day, reset on every load; the add button shows
     * the limit dialog once it reaches 10.
     */
    private int manualCount = 0;

    /**
     * For codes 1 and 2 with RESULT_OK, passes RESULT_OK on to this activity's caller and moves
     * the selected day to the returned "selected date", a serialized Date, or to today when it is
     * absent. No fetch is made here, because onResume runs after this callback and refetches with
     * the updated fields.
     */
    @Override
    protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
        Logger.logDetail(TAG, "onActivityResult", "START");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    // 選択した日を保存
                    if (data != null && data.hasExtra("selected date")) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime((Date) data.getSerializableExtra("selected date"));
                        try {
                            this.year = cal.get(Calendar.YEAR);
                            this.month = cal.get(Calendar.MONTH) + 1;
                            this.day = cal.get(Calendar.DAY_OF_MONTH);
                        } catch (Exception e) {
                            Logger.logWarning(TAG, e.getMessage());
                            this.year = cal.get(Calendar.YEAR);
                            this.month = cal.get(Calendar.MONTH) + 1;
                            this.day = cal.get(Calendar.DAY_OF_MONTH);
                        }
                    } else {
                      final Calendar cal = Calendar.getInstance();
                      this.year = cal.get(Calendar.YEAR);
                      this.month = cal.get(Calendar.MONTH) + 1;
                      this.day = cal.get(Calendar.DAY_OF_MONTH);
                    }
                }
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onActivityResult", "END");
    }
    /**
     * Dialog cancel needs no handling; the state stays as it was.
     */
    @Override
    public void onCancel(int mode) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * At a bound the early return skips both the move and the fetch. Otherwise the day shifts by
     * one and is fetched with progress. Ids other than the two arrows reach the fetch for the
     * unchanged day.
     */
    @Override
    public void onClick(View v) {
        Logger.logDetail(TAG, "onClick", "START");

        Calendar calendar = Calendar.getInstance();
        calendar.set(2010, 10, 1);
        Integer minOffset = DateTimeUtil.daysFromToday(getMinDate());
        Integer maxOffset = DateTimeUtil.daysFromToday(getMaxDate());
        switch (v.getId()) {
            case R.id.feed_date_prev:
                if (dayOffset <= minOffset) {
                    return;
                }
                AnalyticsEvents.sendTapEvent(getApplication(), "血圧リスト画面の前日タップ");
                clickDayButton(true);
                break;
            case R.id.feed_date_next:
                if (dayOffset >= maxOffset) {
                    return;
                }
                AnalyticsEvents.sendTapEvent(getApplication(), "血圧リスト画面の翌日タップ");
                clickDayButton(false);
                break;
            default:
                break;
        }
        requestBloodData(true);
        Logger.logDetail(TAG, "onClick", "END");
    }

    /**
     * Declining the deletion leaves pendingDeleteDate set until the next showBloodDeleteDialog
     * overwrites it.
     */
    @Override
    public void onClickNegativeButton(int mode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * Only mode 3 (the delete confirmation) acts. It starts the delete and flags the blood cache
     * in shared preferences as needing an update. The field is cleared only afterwards, since the
     * request has already received the string.
     */
    @Override
    public void onClickPositiveButton(int mode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");

        if (mode == 3) {
            requestDeleteData(pendingDeleteDate);
            SharedPreferencesUtil.setKeyBloodCacheUpdate(activity.getApplicationContext(), true);
            pendingDeleteDate = "";
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_data_list);
        activity = this;
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.wm_logo);
            actionBar.setTitle(R.string.title_activity_list_blood);
        }

        if (getIntent().hasExtra("selected date")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(sdf.parse(getIntent().getStringExtra("selected date")));
                this.year = cal.get(Calendar.YEAR);
                this.month = cal.get(Calendar.MONTH) + 1;
                this.day = cal.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                Logger.logWarning(TAG, e.getMessage());
                this.year = cal.get(Calendar.YEAR);
                this.month = cal.get(Calendar.MONTH) + 1;
                this.day = cal.get(Calendar.DAY_OF_MONTH);
            }
        } else {
          final Calendar cal = Calendar.getInstance();
          this.year = cal.get(Calendar.YEAR);
          this.month = cal.get(Calendar.MONTH) + 1;
          this.day = cal.get(Calendar.DAY_OF_MONTH);
        }

        if (savedInstanceState != null) {
            this.year = savedInstanceState.getInt("year", this.year);
            this.month = savedInstanceState.getInt("month", this.month);
            this.day = savedInstanceState.getInt("day", this.day);
        }
        // Initial plain text; onResume replaces it with formatPeriod's coloured version through
        // setCalendarDay.
        this.dateEdit = (EditText)findViewById(R.id.blood_edit_date);
        this.dateEdit.setText(WeightUtil.formatDate(this.year, this.month, this.day));
        this.dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(), "血圧リスト画面の日付タップ");
                showDataPickerDialog();
            }
        });

        // Listの設定
        this.listView = (ListView) findViewById(R.id.blood_list);

        Button feedButton = (Button) findViewById(R.id.blood_button_add);
        feedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(), "血圧リスト画面の追加タップ");
                // The limit uses manualCount from the most recent load of the displayed day.
                if (manualCount >= 10) {
                    showManualDataLimitDialog();
                } else {
                    moveBloodRecordAddActivity();
                }
            }
        });

        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blood_data_list, menu);
        return true;
    }

    @Override
    public void onDismiss(int mode) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * Export starts its screen but leaves retValue false, so the item is also passed to super;
     * only home is reported as consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        int id = item.getItemId();
        boolean retValue = false;

        if (id == android.R.id.home) {
            finish();
            retValue = true;
        } else if (id == R.id.menu_export) {
            AnalyticsEvents.sendTapEvent(activity.getApplication(), "血圧リスト画面の出力タップ");
            startActivity(new Intent(getApplicationContext(), BloodFileExportActivity.class));
        }
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return retValue ? retValue : super.onOptionsItemSelected(item);
    }

    /**
     * Hides this screen's confirmation or limit dialog and any error dialog when paused;
     * pendingDeleteDate is kept.
     */
    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();
        SimpleDialogFragment.hide(getSupportFragmentManager(), TAG);
        SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());
        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * Runs on first display and after returning from the add or edit screens, so the list is
     * refetched each time with the fields onActivityResult may have changed.
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "血圧リスト");

        Calendar calendar = Calendar.getInstance();
        calendar.set(this.year, this.month - 1, this.day);
        Date date = calendar.getTime();
        setCalendarDay(date);
        requestBloodData(true);
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * onCreate reads these keys back, and they take priority over the intent's date.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");
        super.onSaveInstanceState(outState);
        // 年月日を保存
        outState.putInt("year", this.year);
        outState.putInt("month", this.month);
        outState.putInt("day", this.day);
        Logger.logDetail(TAG, "onSaveInstanceState", "END");
    }

    /**
     * Click listeners for the arrows are attached here on each start, and an arrow absent from the
     * layout is skipped.
     */
    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        View prevbutton = findViewById(R.id.feed_date_prev);
        if (prevbutton != null) {
            prevbutton.setOnClickListener(this);
        }
        View nextbutton = findViewById(R.id.feed_date_next);
        if (nextbutton != null) {
            nextbutton.setOnClickListener(this);
        }
        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * Casts the payload to VitalBlood; null gives an empty adapter. manualCount is recounted from
     * dataType entries equal to DataType.MANUAL's short value, and stays 0 when the data or its
     * dates array is null.
     */
    private GenericListener vitalDataLoadedListener = new GenericListener() {

        @Override
        public <T> void onNotify(T status) {
            Logger.logDetail(TAG, "OnVitalDataLoadedListener#onVitalDataLoaded", "START");
            VitalBlood blood = (VitalBlood) status;
            listView.setAdapter(new BloodDataAdapter(blood));
            hideProgressDialog();

            manualCount = 0;
            if (blood != null && blood.dates != null) {
                for (int i = 0; i < blood.dataType.length; ++i) {
                    if (blood.dataType[i] == DataType.MANUAL.shortValue()) {
                        ++manualCount;
                    }
                }
            }

            Logger.logDetail(TAG, "OnVitalDataLoadedListener#onVitalDataLoaded", "END");
        }
    };

    /**
     * Shared by the fetch and delete requests. Each handler logs, hides the progress dialog and
     * shows the matching error dialog with mode 1; the certificate case uses mode 98 instead.
     */
    private ApiErrorListener apiErrorListener = new ApiErrorListener() {

        @Override
        public void onApiError(WatashiMoveApiException e) {
            Logger.logWarningDetail(TAG, "OnVitalDataLoadedListener#onError", e);
            hideProgressDialog();
            SdkErrorDialogs.showApiError(activity, getSupportFragmentManager(), e, 1);
        }

        @Override
        public void onHttpError(WatashiMoveHttpException e) {
            Logger.logWarningDetail(TAG, "OnVitalDataLoadedListener#onError", e);
            hideProgressDialog();
            SdkErrorDialogs.showHttpError(activity, getSupportFragmentManager(), e, 1);
        }

        @Override
        public void onWatashiMoveError(WatashiMoveException e) {
            Logger.logWarningDetail(TAG, "OnVitalDataLoadedListener#onError", e);
            hideProgressDialog();
            SdkErrorDialogs.showUnknownError(activity, getSupportFragmentManager(), e, 1);
        }


        @Override
        public void onConfigurationError(ConfigurationException e) {
            Logger.logWarningDetail(TAG, "OnVitalDataLoadedListener#onError", e);
            hideProgressDialog();
            SdkErrorDialogs.showConfigError(activity, getSupportFragmentManager(), e, 1);
        }

        @Override
        public void onResultReceived(SslCertificateException e) {
            Logger.logWarningDetail(TAG, "OnVitalDataLoadedListener#onError", e);
            hideProgressDialog();
            SdkErrorDialogs.showCertificateRevocationAlert(activity, getSupportFragmentManager(), e, 98);
        }
    };

    /**
     * After a delete succeeds, refetches without a new progress dialog, because the one opened by
     * requestDeleteData is still showing and the load listener hides it. It also sets RESULT_OK
     * for this activity's caller.
     */
    private ActionCallback vitalDataSentListener = new ActionCallback() {
        @Override
        public void onDone() {
            Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "START");
            requestBloodData(false);
            setResult(Activity.RESULT_OK);
            Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "END");
        }
    };

    /**
     * Turns the parallel arrays of one VitalBlood into a list with one entry per index, so each
     * row reads its values at index 0.
     */
    private class BloodDataAdapter extends BaseAdapter {
        private List<VitalBlood> vitalBloods;

        BloodDataAdapter(VitalBlood vitals) {
            vitalBloods = new ArrayList<VitalBlood>();

            if (vitals == null) {
                Logger.logError(TAG, "BloodDataAdapter: vitals is null");
            } else {
                Logger.logError(TAG, "BloodDataAdapter: vitals.dates.length: " + vitals.dates.length);

                for (int i = 0; i < vitals.dates.length; i++) {
                    // A one-element instance; its arrays are filled at index 0 from index i of
                    // each source array, so every source array must be at least as long as dates.
                    VitalBlood v = VitalBlood.getFatInstance(1);
                    v.dates[0] = vitals.dates[i];
                    v.dataType[0] = vitals.dataType[i];
                    v.diastolic[0] = vitals.diastolic[i];
                    v.systolic[0] = vitals.systolic[i];
                    v.pulse[0] = vitals.pulse[i];
                    vitalBloods.add(v);
                }
            }
        }

        @Override
        public int getCount() {
            if (vitalBloods == null) {
                return 0;
            }
            return vitalBloods.size();
        }

        /**
         * Rows are not looked up through getItem or getItemId; the buttons find their record by
         * the position kept in their view tag.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Logger.logDetail(TAG, "BloodDataAdapter#getView", "START");

            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.activity_blood_data_list_row, parent, false);
            }
            TextView timeText = (TextView) convertView.findViewById(R.id.blood_text_time);
            TextView systolicText = (TextView) convertView.findViewById(R.id.blood_text_systolic);
            TextView diastolicText = (TextView) convertView.findViewById(R.id.blood_text_diastolic);
            TextView pulseText = (TextView) convertView.findViewById(R.id.blood_text_pulse);
            TextView pulseUnit = (TextView) convertView.findViewById(R.id.blood_text_pulse_unit);

            final Button editButton = (Button) convertView.findViewById(R.id.blood_button_edit);
            Button deleteButton = (Button) convertView.findViewById(R.id.blood_button_delete);
            timeText.setText(WeightUtil.formatDisplayTime(vitalBloods.get(position).dates[0]));

            String systolicTextString = String.valueOf((int)vitalBloods.get(position).systolic[0]);
            String diastolicTextString = String.valueOf((int)vitalBloods.get(position).diastolic[0]);
            String pulseTextString = "";
            // A pulse of 0 or less counts as not recorded: the unset text is shown and the unit
            // hidden, so no "0" appears with a unit.
            if (vitalBloods.get(position).pulse[0] > 0) {
                pulseTextString = String.valueOf((int)vitalBloods.get(position).pulse[0]);
                pulseUnit.setVisibility(View.VISIBLE);
            } else {
                pulseTextString = getString(R.string.weight_unset);
                pulseUnit.setVisibility(View.INVISIBLE);
            }

            systolicText.setText(systolicTextString);
            diastolicText.setText(diastolicTextString);
            pulseText.setText(pulseTextString);

            Short data = vitalBloods.get(position).dataType[0];
            Logger.logInfo(TAG, "getView(): dataType: " + data);
            if (data.equals(DataType.AUTOMATIC)) {
                Logger.logInfo(TAG, "getView(): automatic");
                editButton.setVisibility(View.GONE);
                editButton.setTag(null);
                editButton.setOnClickListener(null);
            } else if (data.equals(DataType.MANUAL)) {
                Logger.logInfo(TAG, "getView(): manual");
                editButton.setVisibility(View.VISIBLE);
                // The index is read from the tag at click time, which keeps it tied to the row the
                // recycled view shows now.
                editButton.setTag(position);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsEvents.sendTapEvent(getApplication(), "血圧リスト画面の編集タップ");
                        int index = (Integer) v.getTag();
                        moveBloodRecordModActivity(vitalBloods.get(index).dates[0],
                                (int)vitalBloods.get(index).systolic[0],
                                (int)vitalBloods.get(index).diastolic[0],
                                (int)vitalBloods.get(index).pulse[0]);
                    }
                });
            }

            // Delete is offered on every row, whatever its data type; the tag holds the position,
            // read when the button is tapped.
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsEvents.sendTapEvent(getApplication(), "血圧リスト画面の削除タップ");
                    int index = (Integer) v.getTag();
                    showBloodDeleteDialog(vitalBloods.get(index).dates[0]);
                }
            });

            Logger.logDetail(TAG, "BloodDataAdapter#getView", "END");
            return convertView;
        }
    }
}
