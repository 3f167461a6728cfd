/*
 * Lets the user write, change or delete the memo for one day and sends it to the server through
 * MemoRequest. onCreate reads the mode and date extras, converts the date to the
 * "yyyy-MM-dd'T'HH:mm:ssZ" pattern, and shows it with a weekday color built by getDisplayDate.
 * Typing updates hasMemo, which enables or disables the save menu item. Saving, or confirming the
 * delete dialog, shows a progress dialog and sends a request whose shared success and error
 * listeners dismiss that dialog again. On success the screen waits two seconds, returns RESULT_OK
 * and finishes; on an error it shows an error dialog and stays open.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.MemoRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

/**
 * メモ修正画面クラス.
 */
public class MemoRecordModActivity extends androidx.fragment.app.FragmentActivity
        implements
        SimpleDialogFragment.DialogEventListener, TextWatcher, View.OnClickListener {
    /**
     * Serves both as the logging tag and as the fragment tag of the delete confirmation dialog,
     * which onPause hides by this same tag.
     */
    private static final String TAG = MemoRecordModActivity.class.getSimpleName();

    /**
     * メモテキスト
     */
    private EditText memoEditText;

    /**
     * メモ登録可否
     */
    private boolean hasMemo;

    /**
     * 自Activityの参照.
     */
    private Activity activity;

    /**
     * メモ日付
     */
    private String date;

    /**
     * APIエラーリスナー
     */
    private ApiErrorListener errorListener = new ApiErrorListener() {


        // Each error callback first removes the progress dialog opened by showProgressDialog, then
        // shows the dialog that matches the error type; the screen is not finished, so the user
        // can try again. All handlers pass request code 1 except the certificate case.
        @Override
        public void onHttpError(WatashiMoveHttpException e) {
            Logger.logDetail(TAG, "onError#WatashiMoveHttpException", "START");
            dismissProgressDialog();
            SdkErrorDialogs
                    .showHttpError(activity, getSupportFragmentManager(), e, 1);
            Logger.logDetail(TAG, "onError#WatashiMoveHttpException", "END");
        }

        @Override
        public void onWatashiMoveError(WatashiMoveException e) {
            Logger.logDetail(TAG, "onError#WatashiMoveException", "START");
            dismissProgressDialog();
            SdkErrorDialogs
                    .showUnknownError(activity, getSupportFragmentManager(), e, 1);
            Logger.logDetail(TAG, "onError#WatashiMoveException", "END");
        }

        @Override
        public void onApiError(WatashiMoveApiException e) {
            Logger.logDetail(TAG, "onError#WatashiMoveApiException", "START");
            dismissProgressDialog();
            SdkErrorDialogs
                    .showApiError(activity, getSupportFragmentManager(), e, 1);
            Logger.logDetail(TAG, "onError#WatashiMoveApiException", "END");
        }

        @Override
        public void onResultReceived(SslCertificateException e) {
            Logger.logDetail(TAG, "onError#WatashiMoveCertificateException", "START");
            dismissProgressDialog();
            // The certificate revocation alert is shown with request code 98 instead of the 1 the
            // other handlers pass.
            SdkErrorDialogs.showCertificateRevocationAlert(activity, getSupportFragmentManager(),
                    e, 98);
            Logger.logDetail(TAG, "onError#WatashiMoveCertificateException", "END");
        }

        @Override
        public void onConfigurationError(ConfigurationException e) {
            Logger.logDetail(TAG, "onError#ConfigurationException", "START");
            dismissProgressDialog();
            SdkErrorDialogs
                    .showConfigError(activity, getSupportFragmentManager(), e, 1);
            Logger.logDetail(TAG, "onError#ConfigurationException", "END");
        }

    };


    /**
     * APIの実行結果の受取
     */
    private ActionCallback successListener = new ActionCallback() {
        @Override
        public void onDone() {
            Logger.logDetail(TAG, "onVitalDataSent", "START");

            // The handler is bound to the looper of the thread that runs onDone, and the runnable
            // runs on that thread after 2000 ms.
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.logDetail(TAG, "onVitalDataSent postDelayed", "START");
                    dismissProgressDialog();
                    // The result is set before finish so the calling screen receives RESULT_OK
                    // when this activity closes.
                    setResult(RESULT_OK);
                    finish();
                    Logger.logDetail(TAG, "onVitalDataSent postDelayed", "END");

                }
            }, 2000L);
            Logger.logDetail(TAG, "onVitalDataSent", "END");
        }

    };

    /**
     * プログレスダイアログの破棄ヘルパーメソッド.
     */
    private void dismissProgressDialog() {
        Logger.logDetail(TAG, "dismissProgressDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "dismissProgressDialog", "END");
    }


    /**
     * 表示用日付の取得.
     */
    private CharSequence getDisplayDate() {
        Logger.logDetail(TAG, "getDisplayDate", "START");
        CharSequence display = null;

        // Parses the stored date with the same pattern that onCreate writes and the save action
        // reads; if parsing gives null, the method returns null and the date label is set with
        // that null.
        Date date = DateTimeUtil.parseDateWithPattern(
                this.date, "yyyy-MM-dd'T'HH:mm:ssZ");

        if (date != null) {
            // Gives month and day without leading zeros, followed by the weekday name of the
            // default locale in parentheses.
            String pattern = "yyyy/M/d(E)";

            SimpleDateFormat format = new SimpleDateFormat(
                    pattern,
                    Locale.getDefault());
            String formatted = format.format(date);

            // A colored span is built only when the formatted text contains an opening
            // parenthesis, so that splitting on it yields more than one part; otherwise display
            // stays null.
            if (Lists.newArrayList(formatted.split("\\(")).size() > 1) {
                ForegroundColorSpan span;
                // Sundays are shown in red, Saturdays in blue, and every other day in the
                // ItemColorBlack color resource.
                switch (DateTimeUtil.getDayOfWeek(date)) {
                    case Calendar.SUNDAY:
                        span = new ForegroundColorSpan(Color.RED);
                        break;
                    case Calendar.SATURDAY:
                        span = new ForegroundColorSpan(Color.BLUE);
                        break;
                    default:
                        span = new ForegroundColorSpan(
                                androidx.core.content.ContextCompat.getColor(
                                        getApplicationContext(), R.color.ItemColorBlack));
                        break;
                }

                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(formatted);
                // The span covers the whole string, so the date and the weekday share one color.
                builder.setSpan(span, 0, formatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                display = builder;
            }

        }
        Logger.logDetail(TAG, "getDisplayDate", "END");
        return display;
    }

    /**
     * メモ削除に送信.
     *
     * @param date 削除日付
     */
    private void requestDeleteData(String date) {
        Logger.logError(TAG, "requestDeleteData: date: " + date);

        // A new MemoRequest is made for each call, and the progress dialog is shown before sending
        // so the listeners, which dismiss it on success or error, have a dialog to hide.
        MemoRequest request = new MemoRequest(activity);
        showProgressDialog();
        request.requestDelete(date, successListener, errorListener);
    }

    /**
     * メモ登録/修正に送信.
     *
     * @param memo 登録メモ
     * @param date 登録日付
     */
    private void requestUpdateData(String memo, Date date) {
        Logger.logError(TAG, "requestUpdateData: memo: " + memo + ", date: " + date);
        // The Date passed here comes from parsing the stored date string in onOptionsItemSelected.
        MemoRequest request = new MemoRequest(activity);
        showProgressDialog();
        request.requestUpdate(memo, date, successListener, errorListener);
    }

    /**
     * メモ削除ダイアログの表示.
     *
     * @param date 削除日付
     */
    private void showMemoDeleteDialog(String date) {
        Logger.logDetail(TAG, "showMemoDeleteDialog", "START");
        // The dialog is tagged with TAG and passes DialogInterface.BUTTON_NEGATIVE as its dialog
        // id; onClickPositiveButton matches on that id to start the delete.
        SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                MemoRecordModActivity.TAG, getString(R.string.dialog_title_confirm),
                getString(R.string.dialog_message_delete_data),
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                DialogInterface.BUTTON_NEGATIVE);
        Logger.logDetail(TAG, "showMemoDeleteDialog", "END");
    }

    /**
     * プログレスダイアログの表示.
     */
    private void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment
                .show(getSupportFragmentManager(), R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text sets hasMemo. invalidateOptionsMenu makes the system call
        // onPrepareOptionsMenu again, which enables or disables save to match.
        if (s.toString().length() >= 1) {
            hasMemo = true;
        } else {
            hasMemo = false;
        }
        invalidateOptionsMenu();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onCancel(int dialog) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onClickNegativeButton(int dialog) {
    }

    @Override
    public void onClickPositiveButton(int dialog) {
        // The value compared here is the dialog id given in showMemoDeleteDialog, not the button
        // that was pressed; confirming that dialog deletes the memo for the stored date.
        switch (dialog) {
            case DialogInterface.BUTTON_NEGATIVE:
                requestDeleteData(date);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_record_update);

        final Activity activity = this;
        this.activity = activity;
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.wm_logo);
            actionBar.setTitle(R.string.title_activity_input_memo);
        }

        // Mode 1 means an existing memo: the delete button is shown and the memo text comes from
        // the extras. Any other value, including the default 0 when the extra is absent, starts an
        // empty memo with delete hidden.
        int mode = getIntent().getIntExtra("register_mode", 0);
        date = getIntent().getStringExtra("date");

        TextView textDate = (TextView) findViewById(R.id.memo_text_date);
        memoEditText = (EditText) findViewById(R.id.memo_edit_memo);
        Button deleteButton = (Button) findViewById(R.id.memo_button_delete);
        final ScrollView scrollView
                = (ScrollView) findViewById(R.id.memo_scroll_view);

        String memo = "";
        if (mode == 1) {
            deleteButton.setVisibility(View.VISIBLE);
            memo = getIntent().getStringExtra("memo");

        } else {
            deleteButton.setVisibility(View.GONE);

            // yyyyMMdd形式の日付をISO形式の日時へ変換
            if (date.length() == 8) {
                // Characters 0 to 3 give the year, 4 to 5 the month and 6 to 7 the day. The month
                // is reduced by 1 because Calendar months start at 0, so "03" becomes index 2. The
                // time is set to 00:00:00 in the local time zone.
                Calendar calendar = Calendar.getInstance();
                calendar.set(
                        Integer.parseInt(date.substring(0, 4)),
                        Integer.parseInt(date.substring(4, 6)) - 1,
                        Integer.parseInt(date.substring(6, 8)), 0, 0, 0);
                Date d = calendar.getTime();
                // Written in the pattern that getDisplayDate and the save parse it with.
                date = DateTimeUtil.formatWithPattern(d, "yyyy-MM-dd'T'HH:mm:ssZ");
            } else {
                // In create mode, a date string that is not eight characters long is dropped, so
                // the later parses for display and save receive null.
                date = null;
            }
        }

        textDate.setText(getDisplayDate());
        // The initial hasMemo comes from the memo extra, so a null or empty memo keeps save
        // disabled until the user types.
        if (memo == null || memo.isEmpty()) {
            hasMemo = false;
        } else {
            hasMemo = true;
        }
        memoEditText.setText(memo);
        // The watcher is added after setText, so the initial text does not trigger
        // afterTextChanged; that is why hasMemo is set by hand just above.
        memoEditText.addTextChangedListener(this);

        memoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logDetail(TAG, "setOnClickListener#onClick mEditMemo", "START");
                AnalyticsEvents.sendTapEvent(getApplication(), "メモ編集画面の本文タップ");
                Logger.logDetail(TAG, "setOnClickListener#onClick mEditMemo", "END");
            }
        });
        memoEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logDetail(TAG, "setOnTouchListener#onTouch mEditMemo", "START");
                int action = event.getActionMasked();
                switch (action) {
                    // On ACTION_DOWN the enclosing ScrollView is asked not to intercept the
                    // gesture, so dragging inside the EditText scrolls its own text instead of the
                    // page.
                    case MotionEvent.ACTION_DOWN:
                        if (scrollView != null) {
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                Logger.logDetail(TAG, "setOnTouchListener#onTouch mEditMemo", "END");
                // Returning false leaves the event to the EditText for focus, cursor and click
                // handling, so the click listener above still fires.
                return false;
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logDetail(TAG, "MemoRecordModBtnDelete#onClick", "START");
                AnalyticsEvents.sendTapEvent(getApplication(), "メモ編集画面の削除タップ");
                // Reads the date field at click time, so it uses the value as onCreate left it.
                showMemoDeleteDialog(date);
                Logger.logDetail(TAG, "MemoRecordModBtnDelete#onClick", "END");
            }
        });
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.logDetail(TAG, "onCreateOptionsMenu", "START");
        // The inflated menu must contain menu_save for onPrepareOptionsMenu and the save case
        // below to find and act on it.
        getMenuInflater().inflate(R.menu.menu_graph_data_list, menu);
        Logger.logDetail(TAG, "onCreateOptionsMenu", "END");
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDismiss(int dialog) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen without setting a result.
            case android.R.id.home:
                finish();
                Logger.logDetail(TAG, "onOptionsItemSelected", "END");
                return true;
            case R.id.menu_save:
                Logger.logDetail(TAG, "MemoRecordModBtnSave#onClick", "START");
                AnalyticsEvents.sendTapEvent(getApplication(), "メモ編集画面の保存タップ");

                String memo = memoEditText.getText().toString();
                // Empty text sends nothing. Otherwise the stored date string is parsed back into a
                // Date with the pattern that onCreate wrote.
                if (!TextUtils.isEmpty(memo)) {
                    Date updDate
                            = DateTimeUtil.parseDateWithPattern(
                            date,
                            "yyyy-MM-dd'T'HH:mm:ssZ");
                    requestUpdateData(memo, updDate);
                }
                Logger.logDetail(TAG, "MemoRecordModBtnSave#onClick", "END");
            // The save case has no return, so after sending it falls into default and ends at the
            // superclass call.
            default:
                break;
        }
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        // Hides the keyboard and removes the delete confirmation and any error dialog, so none of
        // them is still showing when the screen comes back.
        super.onPause();
        Logger.logDetail(TAG, "onPause", "START");
        AppUtils.hideKeyboard(activity);
        SimpleDialogFragment.hide(getSupportFragmentManager(), MemoRecordModActivity.TAG);
        SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());
        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.logDetail(TAG, "onPrepareOptionsMenu", "START");
        MenuItem menuSave = menu.findItem(R.id.menu_save);
        if (menuSave != null) {
            // Save is enabled only while hasMemo is true, as kept up to date by afterTextChanged.
            menuSave.setEnabled(hasMemo);
        }
        Logger.logDetail(TAG, "onPrepareOptionsMenu", "END");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        // Sends a screen view event every time the screen becomes visible again, not only on first
        // creation.
        AnalyticsEvents.sendScreenView(getApplication(), "メモ編集");
        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
