/*
 * Shows one day's weight records in a list and lets the user move between days, add or edit manual
 * records and delete records. The selected date is kept in year, month (1-based) and dayOfMonth,
 * and also as dayIndex, a day offset from today built by setSelectedDate. onCreate settles the
 * starting date and wires the views, and onStart wires the previous/next day buttons. onResume
 * turns the date into dayIndex and calls reloadWeights. WeightRequest answers through
 * weightLoadListener, which rebuilds the adapter and counts manual records, or through
 * weightErrorListener, which shows an error dialog. Deletion runs from a row button through a
 * confirmation dialog to onClickPositiveButton, deleteWeight and weightDeleteListener, which
 * reloads the list.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

import java.text.NumberFormat;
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
import jp.co.belnovan.android.watashimove2.api.WeightRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalWeight;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.DataType;
import jp.valradex.api.conf.ConfigurationException;

public class WeightDataListActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener, View.OnClickListener {
    private static final String LOG_TAG = WeightDataListActivity.class.getSimpleName();
    /**
     * Lower bound for day navigation, shared by every instance; getBaseDate reads it. MONTH is
     * 0-based, so 10 means November. Fields not set in the static block, such as time of day, keep
     * their values from when the class was loaded.
     */
    private static Calendar baseCalendar = Calendar.getInstance();
    static {
        baseCalendar.set(Calendar.YEAR, 2010);
        baseCalendar.set(Calendar.MONTH, 10);
        baseCalendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * Day offset of the selected date from today, from DateTimeUtil.daysFromToday. It stays null
     * until setSelectedDate first runs in onResume, and onClick and shiftDay unbox it.
     */
    private Integer dayIndex;

    private int year;

    /**
     * Stored 1-based. Every Calendar call subtracts 1 first, and every read from Calendar or the
     * date picker adds 1.
     */
    private int month;

    private int dayOfMonth;

    private Activity activity;

    private ListView weightListView;

    private EditText dateEditText;

    /**
     * Replaced on every successful load; onClickPositiveButton reads the date picked for deletion
     * from it.
     */
    private WeightDataAdapter adapter = null;

    /**
     * Number of MANUAL records in the last load. The add button compares it with 10, so an
     * eleventh manual record is refused with showLimitError.
     */
    private int manualRecordCount = 0;

    /**
     * Adapter over the records of one load. Each record is kept as its own single-entry
     * VitalWeight, so row code always reads index 0 of every array.
     */
    class WeightDataAdapter extends BaseAdapter {

        /**
         * Date of the row whose delete button was tapped last; it is held here until the
         * confirmation dialog's positive button sends it to deleteWeight.
         */
        private String selectedDate = null;

        private List<VitalWeight> items = new ArrayList<VitalWeight>();

        /**
         * Splits the parallel arrays of one VitalWeight into one entry per index. A null argument
         * leaves items empty, so the list shows no rows. The loop is bounded by dates.length, so
         * dataType, weights, bodyFats and skeletalFullBodys must each hold at least that many
         * entries.
         */
        public WeightDataAdapter(VitalWeight vitals) {
            //配列にして増やしていく
            if (vitals == null) {
                Logger.logError(LOG_TAG, "WeightDataAdapter: vitals is null");
                return;
            }
            else {
                Logger.logError(LOG_TAG, "WeightDataAdapter: vitals.dates.length: " + vitals.dates.length);
            }
            for (int i = 0; i < vitals.dates.length; i++) {
                VitalWeight item = VitalWeight.getFatInstance(1);
                item.dates[0] = vitals.dates[i];
                item.dataType[0] = vitals.dataType[i];
                item.weights[0] = vitals.weights[i];
                item.bodyFats[0] = vitals.bodyFats[i];
                item.skeletalFullBodys[0] = vitals.skeletalFullBodys[i];
                items.add(item);
            }
        }



        /**
         * Shared listener for delete buttons; the row position comes from the button tag set in
         * getView, not from the listener itself.
         */
        class DeleteRecord implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u4f53\u91cd\u30ea\u30b9\u30c8\u753b\u9762\u306e\u524a\u9664\u30bf\u30c3\u30d7");

                // The tag is the adapter position stored in getView, so it indexes items directly.
                int position = (Integer) v.getTag();

                // 確認ダイアログを出して、OKなら削除
                selectedDate = items.get(position).dates[0];
                confirmDelete(selectedDate);
            }
        }

        /**
         * Formats a weight with exactly two fraction digits and no grouping, followed by the kg
         * string; for example 65.5 becomes "65.50". The decimal separator follows the default
         * locale.
         */
        private String formatWeight(float weight) {
            // 数値フォーマット定義定義
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setGroupingUsed(false);
            // With at most three integer digits, NumberFormat drops higher digits, so 1234.5 would
            // print as "234.50".
            nf.setMaximumIntegerDigits(3);
            nf.setMinimumIntegerDigits(1);
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);
            // 数値→文字変換
            String formatNum = nf.format(weight);

            // 桁数フォーマット と単位 を結合
            return String.format("%s%s", formatNum, getString(R.string.kg));
        }

        /**
         * Formats body fat or skeletal muscle as a percentage with one fraction digit, for example
         * 18 becomes "18.0" plus the percent string. Zero or negative means no measurement and
         * returns the weight_unset string.
         */
        private String formatPercent(float percent) {
            Logger.logDetail(LOG_TAG, "toFatSkeletalFormatString", "START");

            // 値なし
            String noData = getString(R.string.weight_unset);

            // 数値フォーマット定義定義
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setGroupingUsed(false);
            // At most two integer digits, so 105.3 would print as "5.3".
            nf.setMaximumIntegerDigits(2);
            nf.setMinimumIntegerDigits(1);
            nf.setMaximumFractionDigits(1);
            nf.setMinimumFractionDigits(1);
            // 数値→文字変換
            if (percent <= 0.0f) {
                Logger.logDetail(LOG_TAG, "toFatSkeletalFormatString_input", "noData");
                Logger.logDetail(LOG_TAG, "toFatSkeletalFormatString", "END");
                return noData;
            }
            String formatNum = nf.format(percent);

            // 桁数フォーマット と単位 を結合
            Logger.logDetail(LOG_TAG, "toFatSkeletalFormatString", "END");
            return String.format("%s%s", formatNum, getString(R.string.percentage));
        }

        /**
         * Read by onClickPositiveButton after the delete confirmation; it is null if no delete
         * button has been tapped yet.
         */
        public String getSelectedDate() {

            return selectedDate;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each visible field and both buttons are set again on every
            // call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_weight_data_list_row, parent, false);
            }

            // 表示項目
            TextView timeTextView = (TextView) convertView.findViewById(R.id.weight_text_time);
            TextView weightTextView = (TextView) convertView.findViewById(R.id.weight_text_weight);
            TextView fatTextView = (TextView) convertView.findViewById(R.id.weight_text_fat);
            TextView skeletalTextView = (TextView) convertView.findViewById(R.id.weight_text_skeletal);

            // ボタン
            Button editButton = (Button) convertView.findViewById(R.id.weight_button_edit);
            Button deleteButton = (Button) convertView.findViewById(R.id.weight_button_delete);

            // 各値の表示
            timeTextView.setText(WeightUtil.formatDisplayTime(items.get(position).dates[0]));
            weightTextView.setText(formatWeight(items.get(position).weights[0]));
            fatTextView.setText(formatPercent(items.get(position).bodyFats[0]));
            skeletalTextView.setText(formatPercent(items.get(position).skeletalFullBodys[0]));

            // データ取得元によって処理を変える
            Short dataType = items.get(position).dataType[0];
            Logger.logInfo(LOG_TAG, "getView(): dataType: " + dataType);

            // Automatic records cannot be edited, so the button is hidden and its tag and listener
            // are cleared in case this recycled row last showed a manual record.
            if (dataType.equals((DataType.AUTOMATIC))) {
                Logger.logInfo(LOG_TAG, "getView(): automatic");
                editButton.setVisibility(View.GONE);
                editButton.setTag(null);
                editButton.setOnClickListener(null);
            } else if (dataType.equals(DataType.MANUAL)) {
                Logger.logInfo(LOG_TAG, "getView(): manual");
                editButton.setVisibility(View.VISIBLE);
                // Stores the position so the listener reads the current row even after the view is
                // reused for another row.
                editButton.setTag(position);
                editButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsEvents.sendTapEvent(getApplication(),
                                "\u4f53\u91cd\u30ea\u30b9\u30c8\u753b\u9762\u306e\u7de8\u96c6\u30bf\u30c3\u30d7");

                        // Passes the row's date and values to the edit screen, which returns with
                        // request code 2.
                        int index = (Integer) v.getTag();
                        startEditWeight(items.get(index).dates[0], items.get(index).weights[0], items.get(index).bodyFats[0],
                                items.get(index).skeletalFullBodys[0]);
                    }
                });
            }
            // Delete is offered for every record, whatever its dataType.
            deleteButton.setTag(position);
            deleteButton.setOnClickListener(new DeleteRecord());

            return convertView;
        }
    }

    /**
     * Success callback of fetchByDate. It swaps in a new adapter, closes the progress dialog and
     * recounts manual records for the add limit.
     */
    private GenericListener weightLoadListener = new GenericListener() {
        @Override
        public <T> void onNotify(T result) {

            @SuppressWarnings("unchecked")
            VitalWeight vitals = (VitalWeight) result;

            // A new adapter is built on each load instead of changing the old one, so the selected
            // delete date of the old adapter is dropped.
            adapter = new WeightDataAdapter(vitals);
            weightListView.setAdapter(adapter);

            hideProgressDialog();

            // 登録件数を調べる
            manualRecordCount = 0;
            // With a null result or null dataType the count stays 0, so adding stays allowed.
            if (vitals != null && vitals.dataType != null) {

                for (int i = 0; i < vitals.dataType.length; i++) {
                    if (vitals.dataType[i].equals(DataType.MANUAL)) {
                        manualRecordCount++;
                    }
                }
            }
        }
    };

    /**
     * Each failure path first closes the progress dialog opened by deleteWeight or reloadWeights,
     * then shows the matching SdkErrorDialogs dialog on this activity.
     */
    private ApiErrorListener weightErrorListener = new ApiErrorListener() {
        @Override
        public void onHttpError(WatashiMoveHttpException e) {
            hideProgressDialog();

            SdkErrorDialogs.showHttpError(activity, getSupportFragmentManager(), e, 1);
        }

        @Override
        public void onWatashiMoveError(WatashiMoveException e) {
            hideProgressDialog();
            SdkErrorDialogs.showUnknownError(activity, getSupportFragmentManager(), e, 1);
        }

        @Override
        public void onApiError(WatashiMoveApiException e) {
            hideProgressDialog();
            SdkErrorDialogs.showApiError(activity, getSupportFragmentManager(), e, 1);
        }

        @Override
        public void onResultReceived(SslCertificateException e) {
            hideProgressDialog();
            // The certificate alert is the only case given a request code other than 1.
            SdkErrorDialogs.showCertificateRevocationAlert(activity, getSupportFragmentManager(), e, 98);
        }

        @Override
        public void onConfigurationError(ConfigurationException e) {
            hideProgressDialog();
            SdkErrorDialogs.showConfigError(activity, getSupportFragmentManager(), e, 1);
        }
    };

    /**
     * Runs after a successful delete request. The progress dialog opened by deleteWeight stays up
     * through the reload and is closed by weightLoadListener or weightErrorListener.
     */
    private ActionCallback weightDeleteListener = new ActionCallback() {
        @Override
        public void onDone() {
            // Marks the top screen's vital data as stale so it refetches after this deletion.
            SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);

            // false because a progress dialog from deleteWeight is already showing.
            reloadWeights(false);
            setResult(RESULT_OK);
        }
    };

    // 削除確認ダイアログ
    private void confirmDelete(String date) {
        // 確認ダイアログを出す。OKなら削除リクエスト
        final String title = getString(R.string.dialog_title_confirm);
        final String message = getString(R.string.dialog_message_delete_data);
        final String positiveButtonMessage = getString(R.string.dialog_positive_button_label_default);
        final String negativeButtonMessage = getString(R.string.dialog_negative_button_label_default);
        // Request code -2 lets onClickPositiveButton tell this dialog from the limit error, which
        // uses -1. The date to delete is not carried by the dialog; it is read back from
        // adapter.getSelectedDate.
        SimpleDialogFragment.showDialog(getSupportFragmentManager(), LOG_TAG, title, message, positiveButtonMessage, negativeButtonMessage,
                -2);
    }

    /**
     * Settles the starting date in this order: today, then the "selected date" extra if it parses,
     * then any saved instance state. onResume later turns it into dayIndex and loads the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(LOG_TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_data_list);

        activity = this;

        // ActionBar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.wm_logo);
            actionBar.setTitle(R.string.title_activity_list_weight);
        }

        /* 前画面から選択日を受け取る */
        Calendar cal;
        // The caller passes the date as a string in year/month/day form with no zero padding.
        if (getIntent().hasExtra("selected date")) {
            // yyyy/m/d の形式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);
            cal = Calendar.getInstance();
            try {
                Date date = sdf.parse(getIntent().getStringExtra("selected date"));

                cal.setTime(date);

                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1; // 月は0基準なので補正
                dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                Logger.logWarning(LOG_TAG, e.getMessage());
                // On a parse failure cal still holds the current time, since setTime was never
                // reached, so the date falls back to today.
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH) + 1; // 月は0基準なので補正
                dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            // 値がない場合は現在日
            cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1; // 月は0基準なので補正
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        }

        // Saved values win over the intent so that recreation keeps the day the user had moved to.
        if (savedInstanceState != null) {
            // 保存されている画面をセットする
            year = savedInstanceState.getInt("year", year);
            month = savedInstanceState.getInt("month", month);
            dayOfMonth = savedInstanceState.getInt("day", dayOfMonth);
        }

        // 日付表示
        dateEditText = (EditText) findViewById(R.id.weight_edit_date);
        // This text is replaced in onResume by updateDateDisplay with the day-of-week label.
        dateEditText.setText(WeightUtil.formatDate(year, month, dayOfMonth));

        // 日付ボタン
        dateEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u4f53\u91cd\u30ea\u30b9\u30c8\u753b\u9762\u306e\u65e5\u4ed8\u30bf\u30c3\u30d7");

                showDatePicker();
            }
        });

        // リスト
        weightListView = (ListView) findViewById(R.id.weight_list);

        // 追加ボタン
        Button addButton = (Button) findViewById(R.id.weight_button_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u4f53\u91cd\u30ea\u30b9\u30c8\u753b\u9762\u306e\u8ffd\u52a0\u30bf\u30c3\u30d7");

                // Only MANUAL records count toward the limit; automatic records do not block
                // adding.
                if (manualRecordCount >= 10) {
                    showLimitError();
                } else {
                    startAddWeight();
                }
            }
        });
    }

    /**
     * Request code -1 is ignored by onClickPositiveButton, so OK only closes the dialog.
     */
    private void showLimitError() {
        SimpleDialogFragment.showDialog(getSupportFragmentManager(), LOG_TAG, getString(R.string.dialog_title_error),
                getString(R.string.dialog_message_weight_data_limit), getString(R.string.dialog_positive_button_label_default), null, -1);
    }

    /**
     * Keeps the selected date across recreation; onCreate reads these keys back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", dayOfMonth);
    }

    /**
     * The action bar's home button closes this screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "START");

        switch (item.getItemId()) {
        case android.R.id.home:
            // アプリアイコンが押された
            finish();
            Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "END");
            return true;
        }

        Logger.logDetail(LOG_TAG, "onOptionsItemSelected", "END");
        return super.onOptionsItemSelected(item);
    }

    private void showDatePicker() {
        // 選択制限に使う
        Calendar calMinDate = Calendar.getInstance();
        // Same lower bound as baseCalendar, passed as the picker's minimum date.
        calMinDate.set(2010, 10, 1);

        Date base = calMinDate.getTime();

        // The picker takes a 0-based month, so 1 is subtracted from the stored 1-based value.
        SimpleDatePickerDialog.showDatePickerWithDate(activity, getString(R.string.dialog_title_select_date),
                null, year, (month - 1), dayOfMonth, getString(R.string.dialog_positive_button_label_default),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read from the static datePicker of
                        // SimpleDatePickerDialog, not from the callback arguments.
                        year = SimpleDatePickerDialog.datePicker.getYear();
                        month = SimpleDatePickerDialog.datePicker.getMonth() + 1; // 月は0が基準なので移動して補正
                        dayOfMonth = SimpleDatePickerDialog.datePicker.getDayOfMonth();

                        String strDate = WeightUtil.formatDate(year, month, dayOfMonth);

                        dateEditText.setText(strDate);

                        // ここに一覧更新
                        Calendar cal = Calendar.getInstance();
                        // Time of day remains the current time; only year, month and day are
                        // replaced.
                        cal.set(year, (month - 1), dayOfMonth); // 月は0が基準なので移動して補正
                        Date selectedDate = cal.getTime();
                        // Recomputes dayIndex and redraws the label and prev/next buttons before
                        // the reload uses the new date.
                        setSelectedDate(selectedDate); // 日付更新

                        reloadWeights(true);
                    }
                }, getString(R.string.dialog_negative_button_label_default), null, base);
    }

    /**
     * Shows or hides the previous and next buttons from dayIndex, writes the day back into year,
     * month and dayOfMonth, and redraws the date label. The fields are written from dayIndex, so
     * after this call they match the JST start of that day.
     */
    private void updateDateDisplay(int dayIndex) {
        // 前日以降、翌日文字列以前の場合表示/非表示の切り替え
        if (dateEditText == null) {
            dateEditText = (EditText) findViewById(R.id.weight_edit_date);
        }
        // base is the offset of the fixed lower bound and max is the offset of the end of today.
        // They are compared with dayIndex in the same units.
        Integer base = DateTimeUtil.daysFromToday(getBaseDate());
        Integer max = DateTimeUtil.daysFromToday(getLatestDate());

        // At or past the lower bound only "next" is shown; at or past today only "previous" is
        // shown; in between both are shown.
        if (dayIndex <= base) {
            // day button 前
            findViewById(R.id.feed_date_prev).setVisibility(View.INVISIBLE);
            // day button 翌
            findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
        } else if (dayIndex >= max) {
            // day button 前
            findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
            // day button 翌
            findViewById(R.id.feed_date_next).setVisibility(View.INVISIBLE);
        } else {
            // day button 前
            findViewById(R.id.feed_date_prev).setVisibility(View.VISIBLE);
            // day button 翌
            findViewById(R.id.feed_date_next).setVisibility(View.VISIBLE);
        }
        // Converts the offset back to a date so that prev/next navigation, which only changes
        // dayIndex, also updates the year, month and day fields that reloadWeights uses.
        Date date = DateTimeUtil.getStartOfJstDay(dayIndex);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1; // 月は0基準なので補正
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        // The label replaces the plain text set in onCreate or by the date picker.
        if (dateEditText != null) {
            dateEditText.setText(formatDateLabel(date));
        }
    }

    /**
     * Builds a label such as year/MM/dd(Sun) where only the day-of-week name inside the
     * parentheses is colored: red for Sunday, blue for Saturday and dark gray otherwise. It
     * returns null if the formatted text has no "(".
     */
    private CharSequence formatDateLabel(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());
        String dateStr = sdf.format(date);

        // Splitting at "(" gives the date part first, then "Sun)" style pieces that still carry
        // the closing parenthesis.
        List<String> tokens = Lists.newArrayList(dateStr.split("\\("));
        if (tokens.size() > 1) { // 括弧で分ける
            ForegroundColorSpan color;

            // Chooses the span color from the date's day of week; one span object is used for the
            // text.
            int day = DateTimeUtil.getDayOfWeek(date);
            switch (day) {
            case Calendar.SUNDAY:
                color = new ForegroundColorSpan(android.graphics.Color.RED);
                break;
            case Calendar.SATURDAY:
                color = new ForegroundColorSpan(android.graphics.Color.BLUE);
                break;
            default:
                color = new ForegroundColorSpan(android.graphics.Color.DKGRAY);
                break;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The date part before "(" is appended without a span.
            builder.append(tokens.remove(0));
            for (String s : tokens) {
                builder.append("(");
                // Splitting "Sun)" at ")" gives ["Sun"], because String.split drops the trailing
                // empty string, so only the name is colored and the ")" is added back after it.
                String[] elements = s.split("\\)");
                int start = builder.length();
                builder.append(elements[0]);
                // EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text appended before or
                // after the name.
                builder.setSpan(color, start, start + elements[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(")");
                if (elements.length > 1) {
                    builder.append(elements[1]);
                }
            }
            return builder;
        }
        return null;
    }

    // 基準日
    private Date getBaseDate() {
        // Returns the fixed lower bound for navigation from the shared static Calendar.
        return baseCalendar.getTime();
    }

    // 最新日
    private Date getLatestDate() {
        // Upper bound is the end of today, so future days can't be reached with the next button.
        return DateTimeUtil.endOfDay(new Date());
    }

    /**
     * Opened before network requests; every path in weightLoadListener and weightErrorListener
     * closes it again.
     */
    private void showProgressDialog() {
        Logger.logDetail(LOG_TAG, "showProgressDialog", "START");

        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

        Logger.logDetail(LOG_TAG, "showProgressDialog", "END");
    }

    private void hideProgressDialog() {
        Logger.logDetail(LOG_TAG, "hideProgressDialog", "START");

        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(LOG_TAG, "hideProgressDialog", "END");
    }

    /**
     * Closes the confirmation and error dialogs when leaving the screen, so they are not left over
     * when it is shown again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SimpleDialogFragment.hide(getSupportFragmentManager(), LOG_TAG);

        SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());
    }

    /**
     * After an add (1) or edit (2) succeeds, this only updates the date fields. onResume then runs
     * and calls reloadWeights for that date.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Passes the change on to this screen's caller, as weightDeleteListener does for
            // deletes.
            if (requestCode == 1 || requestCode == 2) {

                // 親画面への返却
                setResult(RESULT_OK);

                Calendar cal;
                // The child screen returns the date as a serialized Date, unlike the string form
                // this screen receives in onCreate.
                if (data != null && data.hasExtra("selected date")) {
                    // 画面継続のための日付指定(これがないとデフォルトの表示日になる)
                    cal = Calendar.getInstance();
                    cal.setTime((Date) data.getSerializableExtra("selected date"));
                    try {
                        year = cal.get(Calendar.YEAR);
                        month = cal.get(Calendar.MONTH) + 1; // 月は0基準なので補正
                        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                    } catch (Exception e) {
                        Logger.logWarning(LOG_TAG, e.getMessage());
                        year = cal.get(Calendar.YEAR);
                        month = cal.get(Calendar.MONTH) + 1; // 月は0基準なので補正
                        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                    }
                } else {
                    // 値がない場合は現在日
                    cal = Calendar.getInstance();
                    // Without a returned date the list moves to today.
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH) + 1; // 月は0基準なので補正
                    dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                }
            }
        }
    }

    /**
     * Opens the add screen for the current date with a 1-based month; the result comes back with
     * request code 1.
     */
    private void startAddWeight() {
        Intent intent = new Intent(this, WeightRecordAddActivity.class);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("day", dayOfMonth);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the edit screen with the row's values; the result comes back with request code 2.
     */
    private void startEditWeight(String date, float weight, float fat, float skeletal) {
        Intent intent = new Intent(this, WeightRecordModActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("weight", weight);
        intent.putExtra("fat", fat);
        intent.putExtra("skeletal", skeletal);
        startActivityForResult(intent, 2);
    }

    /**
     * Deletes the record identified by its date string; success goes to weightDeleteListener and
     * failure to weightErrorListener.
     */
    private void deleteWeight(String date) {
        WeightRequest request = new WeightRequest(activity);
        showProgressDialog();
        request.deleteData(date, weightDeleteListener, weightErrorListener);
    }

    /**
     * Fetches records for the selected date and answers through weightLoadListener or
     * weightErrorListener. showFlag is false only when a progress dialog is already open from a
     * delete.
     */
    private void reloadWeights(boolean showFlag) {
        WeightRequest request = new WeightRequest(activity);

        Calendar cal = Calendar.getInstance();
        // Month is converted back to 0-based, and the time of day stays the current time.
        cal.set(year, (month - 1), dayOfMonth); // 月は0が基準なので移動して補正

        Date selectedDate = cal.getTime();

        if (showFlag) {
            showProgressDialog();
        }

        request.fetchByDate(selectedDate, weightLoadListener, weightErrorListener);
    }

    /**
     * Runs after onCreate and after each return from the add or edit screen, so the list is
     * refetched each time the screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(getApplication(), "\u4f53\u91cd\u30ea\u30b9\u30c8");

        // 選択された日付の体重を表示する
        Calendar cal = Calendar.getInstance();
        cal.set(year, (month - 1), dayOfMonth); // 月は0が基準なので移動して補正
        // Builds dayIndex from the stored date; prev/next handling needs it to be non-null.
        setSelectedDate(cal.getTime()); // 日付更新

        // 再表示のための通信
        reloadWeights(true);
    }

    /**
     * Wires both day buttons to this activity's onClick, which tells them apart by view id.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // 前日・翌日ボタン
        View prevButton = findViewById(R.id.feed_date_prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        View nextButton = findViewById(R.id.feed_date_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
    }

    /**
     * Stores the day offset of the given date and redraws the date label and buttons through
     * updateDateDisplay.
     */
    private void setSelectedDate(Date selectedDate) {
        // 選択日取得
        Integer dayDiff = DateTimeUtil.daysFromToday(selectedDate);
        dayIndex = dayDiff;

        updateDateDisplay(dayIndex);
    }

    /**
     * Only the delete confirmation (-2) acts. It deletes the date saved by the row's delete button
     * and flags the weight cache for update.
     */
    @Override
    public void onClickPositiveButton(int requestCode) {
        if (requestCode == -2) {
            deleteWeight(adapter.getSelectedDate());

            SharedPreferencesUtil.setKeyWeightCacheUpdate(activity.getApplicationContext(), true);
        }
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    @Override
    public void onCancel(int requestCode) {
    }

    /**
     * Moves dayIndex by one: forward true subtracts 1 and is used by the previous-day button,
     * false adds 1 for the next-day button. The caller checks the bounds first.
     */
    private void shiftDay(boolean forward) {

        Logger.logDetail(LOG_TAG, "clickDayButton", "START");

        int move = 0;

        if (forward) {
            move = -1; // 前日へ
        } else {
            move = 1; // 翌日へ
        }

        // indexを加算、更新。
        dayIndex = (dayIndex + move);

        // Also rewrites year, month and dayOfMonth from the new index, so the reload that follows
        // in onClick fetches the new day.
        updateDateDisplay(dayIndex);

        Logger.logDetail(LOG_TAG, "clickDayButton", "START");

    }

    /**
     * Handles the previous and next day buttons. A step is taken only while dayIndex is strictly
     * inside the bounds; otherwise the method returns without reloading.
     */
    @Override
    public void onClick(View v) {

        Logger.logDetail(LOG_TAG, "onClick", "START");

        // 選択制限に使う
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.set(2010, 10, 1);

        // Offsets of the navigation bounds, in the same units as dayIndex.
        Integer base = DateTimeUtil.daysFromToday(getBaseDate());
        Integer max = DateTimeUtil.daysFromToday(getLatestDate());

        // Any other view id falls through to the reload without changing the day.
        switch (v.getId()) {
        // リスナーが前と次のボタンに設定されているのでIDが違うはず
        case R.id.feed_date_prev:
            // 前日へ
            if (dayIndex > base) {
                // Previous day is allowed only while dayIndex is above the lower bound's offset,
                // so it stops at the fixed base date.
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u4f53\u91cd\u30ea\u30b9\u30c8\u753b\u9762\u306e\u524d\u65e5\u30bf\u30c3\u30d7");

                shiftDay(true);
            } else {
                // At the bound nothing is sent and no request is made.
                return;
            }
            break;
        case R.id.feed_date_next:
            // 翌日へ
            if (dayIndex < max) {
                // Next day is allowed only while dayIndex is below the offset of the end of today.
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u4f53\u91cd\u30ea\u30b9\u30c8\u753b\u9762\u306e\u7fcc\u65e5\u30bf\u30c3\u30d7");

                shiftDay(false); // 翌日へ

            } else {
                return;
            }
            break;
        }

        // Fetches the newly shown day with a progress dialog.
        reloadWeights(true);

        Logger.logDetail(LOG_TAG, "onClick", "END");
    }
}
