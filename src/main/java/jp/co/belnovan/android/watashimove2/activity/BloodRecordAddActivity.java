/*
 * Screen for adding one blood pressure reading on a date passed in by the caller. The day comes
 * from the launching Intent, the time starts at the current time, and the three values are chosen
 * through number-picker dialogs that write into read-only-style text fields. The save menu item
 * reads the fields back, validates them, and sends an insert request to the API while a progress
 * dialog is shown. The success callback returns the measurement date to the caller and closes the
 * screen. The error listener hides the progress dialog and shows an error dialog instead.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.NumberChooseDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.api.BloodPressureRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.util.WeightUtil;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

/**
 * <pre>
 * 血圧記録追加画面.
 * </pre> 
 */
public class BloodRecordAddActivity extends FragmentActivity implements
    SimpleDialogFragment.DialogEventListener, NumberChooseDialogFragment.NeutralNumberChooseListener,
    TimeChooseDialog.TimeChooseEventListener {

  /** TAG. */
  private static final String TAG = BloodRecordAddActivity.class.getSimpleName();

  /**
   * Holds this activity so the anonymous listeners and dialog helpers can receive it as the
   * Activity argument; it is set in onCreate before any listener can fire.
   */
  private Activity activity;
  /** 選択された日付. */
  private int year;
  /**
   * Month is 1-based as received from the Intent; every conversion to Calendar subtracts 1, so 3
   * becomes Calendar.MARCH (2).
   */
  private int month;
  private int day;
  /**
   * Hour and minute start at the current time in onCreate and are replaced by onTimeChoose; both
   * save validation and the success result rebuild the date from them.
   */
  private int hour;
  private int minute;

  /** 時刻EDIT. */
  private EditText timeEdit;

  /** 最高血圧. */
  private EditText systolicEdit;

  /** 最低血圧. */
  private EditText diastolicEdit;

  /** 脈拍. */
  private EditText pulseEdit;

  /** ApiErrorListener. */
  private ApiErrorListener vitalErrorListener = new ApiErrorListener() {
    // Every handler in this listener follows the same order: log, close the progress dialog opened
    // by requestInsertData, then show an error dialog that matches the exception type, so the user
    // is never left behind a spinner.
    @Override
    public void onHttpError(final WatashiMoveHttpException e) {
      Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", e);
      hideProgressDialog();
      SdkErrorDialogs.showHttpError(activity, getSupportFragmentManager(), e, 1);
    }

    @Override
    public void onWatashiMoveError(final WatashiMoveException e) {
      Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", e);
      hideProgressDialog();
      SdkErrorDialogs.showUnknownError(activity, getSupportFragmentManager(), e, 1);
    }

    @Override
    public void onApiError(final WatashiMoveApiException e) {
      Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", e);
      hideProgressDialog();
      SdkErrorDialogs.showApiError(activity, getSupportFragmentManager(), e, 1);
    }

    @Override
    public void onResultReceived(final SslCertificateException exception) {
      Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", exception);
      hideProgressDialog();
      // The certificate case uses a different error dialog and passes 98 where the other handlers
      // pass 1.
      SdkErrorDialogs.showCertificateRevocationAlert(activity, getSupportFragmentManager(),
          exception,
          98);
    }

    @Override
    public void onConfigurationError(ConfigurationException e) {
      Logger.logWarningDetail(TAG, "OnVitalDataErrorListener#onError", e);
      hideProgressDialog();
      SdkErrorDialogs.showConfigError(activity, getSupportFragmentManager(), e, 1);

    }
  };

  /** ActionCallback. */
  private ActionCallback vitalSentListener = new ActionCallback() {
    // Runs after a successful insert. It hides the progress dialog and hands the measurement time
    // back to the caller before closing.
    @Override
    public void onDone() {
      Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "START");
      hideProgressDialog();
      final Calendar vitalDate = Calendar.getInstance();
      // Seconds are forced to 0 so the returned time matches the minute the user picked; month is
      // shifted from 1-based to Calendar's 0-based form.
      vitalDate.set(year, month - 1, day, hour, minute, 0);

      Intent resultIntent = new Intent();
      // The caller reads the result under this exact key, so the string must stay in step with the
      // receiving screen.
      resultIntent.putExtra("selected date", vitalDate.getTime());
      setResult(RESULT_OK, resultIntent);

      // Closing the screen only on success keeps the form and the entered values on screen after
      // any error.
      finish();
      Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "END");
    }
  };

  /** 最高血圧. */
  private int systolicValue = 120;

  /** 最低血圧. */
  private int diastolicValue = 80;

  /** 脈拍. */
  private int pulseValue = 60;

  /**
   * 詳細ボタンClickListener.
   */
  private View.OnClickListener helpLinkClickListener = new View.OnClickListener() {
    // Only the link text view is mapped to a URI; any other view id leaves uri null, and the null
    // branch below logs it instead of starting an Intent.
    @Override
    public void onClick(final View v) {
      Logger.logDetail(TAG, "mOnHelpLinkClickListener#onClick", "START");
      Uri uri = null;
      switch (v.getId()) {
      case R.id.link_text:
        AnalyticsEvents.sendTapEvent(getApplication(),
            "\u8840\u5727\u8ffd\u52a0\u753b\u9762\u306e\u8a73\u7d30\u306f\u3053\u3061\u3089\u30bf\u30c3\u30d7");
        // The help page address is a base URI resource followed by a path resource, joined by
        // plain string concatenation.
        uri = Uri.parse(getString(R.string.wm_base_uri)
            + getString(R.string.blood_policy_uri));
        break;
      default:
        break;
      }

      if (uri == null) {
        Logger.logDetail(TAG, "mOnHelpLinkClickListener#onClick", "uri is null");
      } else {
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
      }
      Logger.logDetail(TAG, "mOnHelpLinkClickListener#onClick", "END");
    }
  };

  /**
   * <pre>
   * 進捗ダイアログ非表示.
   * </pre>
   */
  private void hideProgressDialog() {
    // Called from the success and error callbacks so the progress dialog opened in
    // requestInsertData is closed on every outcome.
    Logger.logDetail(TAG, "hideProgressDialog", "START");

    ProgressDialogFragment.hide(getSupportFragmentManager());

    Logger.logDetail(TAG, "hideProgressDialog", "END");
  }

  /**
   * <pre>
   * 血圧データ登録を開始.
   * </pre>
   * 
   * @param systolic
   *          最高血圧
   * @param diastolic
   *          最低血圧
   * @param pulse
   *          脈拍
   * @param vitalDate
   *          測定日付時刻
   */
  private void requestInsertData(final int systolic, final int diastolic, final int pulse,
      final Date vitalDate) {
    Logger.logDetail(TAG, "requestInsertData", "START");
    Logger.logDetail(TAG, "requestInsertData", "systolic: " + systolic + ", diastolic: "
        + diastolic + ", pulse:" + pulse + ", date: " + vitalDate.toString());

    // The progress dialog is shown before the request is issued, and the request reports back only
    // through vitalSentListener or vitalErrorListener.
    final BloodPressureRequest vitalRequest = new BloodPressureRequest(activity);

      // プログレスダイアログの表示
      showProgressDialog();

      // 血圧データ登録開始
      vitalRequest.requestInsert(systolic, diastolic, pulse, vitalDate, vitalSentListener,
          vitalErrorListener);

    Logger.logDetail(TAG, "requestInsertData", "END");
  }

  /**
   * <pre>
   * 数値選択ダイアログを表示します.
   * </pre>
   * 
   * @param title
   *          ダイアログタイトル
   * @param defaultValue
   *          デフォルト値
   * @param maxValue
   *          最大値
   * @param minValue
   *          最小値
   * @param id
   *          ID
   * @param isVisibleNeutral
   *          未測定ボタンを表示するか
   */
  private void showNumberPickerDialog(final String title,
                                      final int maxValue,
                                      final int minValue,
                                      final int defaultValue,
                                      final int id,
                                      final boolean isVisibleNeutral) {
    // Parameters are ordered title, max, min, default, id, neutral flag; callers pass them
    // positionally, so swapping max and min or default changes the picker range.
    Logger.logDetail(TAG, "showNumberPickerDialog", "START");

    // The picker moves one unit per step, so every value between min and max can be chosen.
    int step = 1;

    DialogFragment item;

    // With the neutral button enabled the dialog can return onNeutralChosen, which clears the
    // field instead of setting a number.
    if (isVisibleNeutral) {
      item =
          NumberChooseDialogFragment.newInstanceWithInitText(
              title,
              getString(R.string.dialog_positive_button_label_default),
              getString(R.string.dialog_negative_button_label_default),
              getString(R.string.dialog_neutral_button_label_default),
              maxValue,
              minValue,
              defaultValue,
              step,
              id);
    } else {
      // Passing null as the neutral label builds the dialog with only positive and negative
      // buttons.
      item =
          NumberChooseDialogFragment.newInstanceWithInitText(
              title,
              getString(R.string.dialog_positive_button_label_default),
              getString(R.string.dialog_negative_button_label_default),
              null,
              maxValue,
              minValue,
              defaultValue,
              step,
              id);
    }

    final FragmentManager fragmentManager = getSupportFragmentManager();
    // Every picker is shown under the same tag, whichever field opened it; the chosen value is
    // routed back by the id argument.
    item.show(fragmentManager, "manual_input_dram_roll_tag");

    Logger.logDetail(TAG, "showNumberPickerDialog", "END");
  }

  /**
   * <pre>
   * 進捗ダイアログ表示.
   * </pre>
   */
  private void showProgressDialog() {
    Logger.logDetail(TAG, "showProgressDialog", "START");

    // Shown under a fixed message resource; hideProgressDialog removes it through the same
    // fragment manager.
    ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

    Logger.logDetail(TAG, "showProgressDialog", "END");
  }

  /**
   * <pre>
   * 時刻選択用のダイアログを表示します.
   * </pre>
   */
  private void showTimePickerDialog() {
    Logger.logDetail(TAG, "showTimePickerDialog", "START");

    // ダイアログ作成
    final String title = getString(R.string.dialog_title_select_time);
    // The dialog is seeded with the stored hour and minute, so reopening it shows the last chosen
    // time rather than the current clock.
    final DialogFragment item = TimeChooseDialog.newInstance(activity,
        title,
        getString(R.string.dialog_positive_button_label_default),
        getString(R.string.dialog_negative_button_label_default),
        hour,
        minute,
        R.id.temperature_edit_temperature_integer);

    // ダイアログ表示
    final FragmentManager fragmentManager = getSupportFragmentManager();
    item.show(fragmentManager, "tag_time_picker");

    Logger.logDetail(TAG, "showTimePickerDialog", "END");
  }

  /**
   * <pre>
   * 時刻選択後に呼び出されます.
   * </pre>
   * 
   * @param viewId
   *          ビューID
   * @param dialogType
   *          ダイアログタイプ
   * @param hourOfDay
   *          時刻
   * @param minuteOfHour
   *          分刻み
   */
  @Override
  public void onTimeChoose(final int viewId, final int dialogType, final int hourOfDay,
      final int minuteOfHour) {
    // 入力フォームにセット
    timeEdit.setText(WeightUtil.formatHourMinute(hourOfDay, minuteOfHour));
    // Updating the fields after the text keeps the shown time and the time used for validation and
    // the result in agreement.
    hour = hourOfDay;
    minute = minuteOfHour;
  }

  /**
   * <pre>
   * 未測定クリック時に呼び出されます.
   * </pre>
   * 
   * @param id
   *          ID
   */
  @Override
  public void onNeutralChosen(final int id) {
    // Only the pulse picker is built with a neutral button, but all three ids are handled here.
    // The field text is emptied while the stored picker default stays as it was, so save reads the
    // empty text.
    Logger.logDetail(TAG, "onInit", "START");
    Logger.logInfo(TAG, "onInit id : " + id);

    EditText selectedEdit = null;

    // Ids 2, 3 and 4 are the ones the touch listeners in onCreate pass to showNumberPickerDialog;
    // a new picker needs a matching case here and in onNumberChosen.
    switch (id) {
    case 2:
      // 最高血圧
      selectedEdit = systolicEdit;
      break;
    case 3:
      // 最低血圧
      selectedEdit = diastolicEdit;
      break;
    case 4:
      // 脈拍
      selectedEdit = pulseEdit;
      break;
    default:
      break;
    }

    if (selectedEdit != null) {
      // Emptying the text is how a value is marked as not measured; the save path parses this text
      // directly.
      selectedEdit.setText("");
    }

    Logger.logDetail(TAG, "onInit", "END");
  }

  /**
   * <pre>
   * 数値選択時に呼び出されます.
   * </pre>
   *
   * @param id
   *          ID
   * @param value
   *          選択された値
   */
  @Override
  public void onNumberChosen(final int id, final int value) {
    // Stores the chosen value as the next picker default and shows it in the field. Save reads the
    // field text, not these int fields.
    Logger.logDetail(TAG, "onChoose", "START");
    Logger.logInfo(TAG, "onChoose id : " + id);

    EditText selectedEdit = null;

    switch (id) {
    case 2:
      // 最高血圧
      selectedEdit = systolicEdit;
      systolicValue = value;
      break;
    case 3:
      // 最低血圧
      selectedEdit = diastolicEdit;
      diastolicValue = value;
      break;
    case 4:
      // 脈拍
      selectedEdit = pulseEdit;
      pulseValue = value;
      break;
    default:
      break;
    }

    if (selectedEdit != null) {
      // For example choosing 135 for id 2 sets systolicValue to 135 and the systolic field text to
      // "135".
      selectedEdit.setText(String.valueOf(value));
    }

    Logger.logDetail(TAG, "onChoose", "END");
  }

  /**
   * <pre>
   * 選択ダイアログキャンセル.
   * </pre>
   * 
   * @param id
   *          ID
   */
  @Override
  public void onCancel(final int id) {
    // Dialog cancel, dismiss and button callbacks are required by the listener interfaces but take
    // no action on this screen.
    Logger.logDetail(TAG, "onCancel", "START");

    // 現状はなにもなし

    Logger.logDetail(TAG, "onCancel", "END");
  }

  /**
   * <pre>
   * ネガティブボタン押下.
   * </pre>
   * 
   * @param id
   *          ID
   */
  @Override
  public void onClickNegativeButton(final int id) {
    Logger.logDetail(TAG, "onClickNegativeButton", "START");

    // 現状はなにもなし

    Logger.logDetail(TAG, "onClickNegativeButton", "END");
  }

  /**
   * <pre>
   * ポジティブボタン押下.
   * </pre>
   * 
   * @param id
   *          ID
   */
  @Override
  public void onClickPositiveButton(final int id) {
    Logger.logDetail(TAG, "onClickPositiveButton", "START");

    // 現状はなにもなし

    Logger.logDetail(TAG, "onClickPositiveButton", "END");
  }

  /**
   * <pre>
   * Activity生成.
   * </pre>
   * 
   * {@inheritDoc}
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Logger.logDetail(TAG, "onCreate", "START");
    // super.onCreate runs before any view lookup, and setContentView below must run before
    // findViewById is called.
    super.onCreate(savedInstanceState);

    activity = this;

    Intent intent = getIntent();
    // Missing extras leave -1 in year, month and day. These values feed both the date label and
    // the measurement date.
    year = intent.getIntExtra("year", -1);
    month = intent.getIntExtra("month", -1);
    day = intent.getIntExtra("day", -1);

    // 時間は現在の時間で初期化
    hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    minute = Calendar.getInstance().get(Calendar.MINUTE);

    // Layout must be set here, before the views below are looked up, or findViewById returns null.
    setContentView(R.layout.activity_blood_record_insert);

    ActionBar mActionBar = getActionBar();
    // The action bar may be absent depending on theme, so it is configured only when present; the
    // home button is handled in onOptionsItemSelected.
    if (mActionBar != null) {
      mActionBar.setDisplayHomeAsUpEnabled(true);

      mActionBar.setIcon(R.drawable.wm_logo);
      mActionBar.setTitle(R.string.title_activity_input_blood);
    }

    // 他のViewの取得
    final TextView detailTextView = (TextView) findViewById(R.id.detailed_text);
    final TextView linkTextView = (TextView) findViewById(R.id.link_text);
    final TextView dateTextView = (TextView) findViewById(R.id.blood_text_date);
    final TextView labelSystolicUinitView = (TextView) findViewById(R.id.blood_label_systolic_unit);
    final TextView labelDiastolicUinitView = (TextView) findViewById(R.id.blood_label_diastolic_unit);


    timeEdit = (EditText) findViewById(R.id.blood_edit_time);
    systolicEdit = (EditText) findViewById(R.id.blood_edit_systolic);
    diastolicEdit = (EditText) findViewById(R.id.blood_edit_diastolic);
    pulseEdit = (EditText) findViewById(R.id.blood_edit_pulse);

    // 必須テキスト追加
    String userNameSystolicLabel = "<font color=#ff4141>*</font>" + getString(R.string.txt_label_systolic_unit);
    String userNameDiastolicLabel = "<font color=#ff4141>*</font>" + getString(R.string.txt_label_diastolic_unit);
    // The labels are built as HTML so a colored asterisk marks systolic and diastolic as required;
    // pulse has no marker.
    labelSystolicUinitView.setText(AppUtils.fromHtml(userNameSystolicLabel));
    labelDiastolicUinitView.setText(AppUtils.fromHtml(userNameDiastolicLabel));

    // 詳細リンク
    detailTextView.setText(getString(R.string.txt_blood_edit_detailed));
    // Only the link view gets the help listener, which is why that listener maps just the
    // link_text id.
    linkTextView.setOnClickListener(helpLinkClickListener);

    // 選択された日付を表示
    dateTextView.setText(WeightUtil.formatDate(year, month, day));

    // 時間
    timeEdit.setText(DateTimeUtil.formatWithPattern(new Date(), "HH:mm"));
    // Tapping the time field logs an analytics tap and opens the time picker; the chosen time
    // comes back through onTimeChoose.
    timeEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        AnalyticsEvents.sendTapEvent(BloodRecordAddActivity.this.getApplication(),
            "\u8840\u5727\u8ffd\u52a0\u753b\u9762\u306e\u6642\u523b\u30bf\u30c3\u30d7");
        showTimePickerDialog();
      }
    });

    // 最高血圧、最低血圧、脈拍は空で初期化
    systolicEdit.setText("");
    // All three value fields start empty, so save fails validation until each is chosen, except
    // pulse, which may stay empty.
    diastolicEdit.setText("");
    pulseEdit.setText("");

    // 最高血圧フォーカス
    systolicEdit.setOnTouchListener(new View.OnTouchListener() {
      // The picker opens on ACTION_UP only, so a single tap opens one dialog rather than one per
      // touch event.
      @Override
      public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getAction()) {
          case MotionEvent.ACTION_UP:
            // Android端末タップ
            AnalyticsEvents.sendTapEvent(BloodRecordAddActivity.this.getApplication(),
                "\u8840\u5727\u8ffd\u52a0\u753b\u9762\u306e\u6700\u9ad8\u8840\u5727\u30bf\u30c3\u30d7");
            // Systolic picker allows 40 to 280, starts at the last chosen value (120 at first),
            // and has no neutral button.
            showNumberPickerDialog(
                    getString(R.string.txt_label_systolic),
                    280,
                    40,
                    systolicValue,
                    2,
                    false);
            break;
        }

        // Returning false leaves the touch unconsumed, so the EditText still gets its normal touch
        // handling after the dialog is requested.
        return false;
      }
    });

    // 最低血圧フォーカス
    diastolicEdit.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getAction()) {
          case MotionEvent.ACTION_UP:
            // Android端末タップ
            AnalyticsEvents.sendTapEvent(BloodRecordAddActivity.this.getApplication(),
                "\u8840\u5727\u8ffd\u52a0\u753b\u9762\u306e\u6700\u4f4e\u8840\u5727\u30bf\u30c3\u30d7");
            // Diastolic picker allows 40 to 255, starts at 80 at first, and has no neutral button.
            showNumberPickerDialog(
                    getString(R.string.txt_label_diastolic),
                    255,
                    40,
                    diastolicValue,
                    3,
                    false);

            break;
        }

        return false;
      }
    });

    // 脈拍フォーカス
    pulseEdit.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getAction()) {
          case MotionEvent.ACTION_UP:
            // Android端末タップ
            AnalyticsEvents.sendTapEvent(BloodRecordAddActivity.this.getApplication(),
                "\u8840\u5727\u8ffd\u52a0\u753b\u9762\u306e\u8108\u62cd\u30bf\u30c3\u30d7");
            // Pulse picker allows 30 to 180, starts at 60 at first, and is the only one with the
            // neutral button for leaving pulse unmeasured.
            showNumberPickerDialog(
                    getString(R.string.txt_label_pulse),
                    180,
                    30,
                    pulseValue,
                    4,
                    true);

            break;
        }

        return false;
      }
    });

    Logger.logDetail(TAG, "onCreate", "END");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_graph_data_list, menu);
    // The menu resource supplies the menu_save item handled in onOptionsItemSelected.
    return true;
  }

  @Override
  public void onDismiss(int id) {
    Logger.logDetail(TAG, "onDismiss", "START");

    //現状はなにもなし

    Logger.logDetail(TAG, "onDismiss", "END");
  }

  /**
   * <pre>
   * オプションメニュー選択.
   * </pre>
   * 
   * {@inheritDoc}
   */
  @SuppressWarnings("deprecation")
  @Override
  public boolean onOptionsItemSelected(final MenuItem menuItem) {
    // Home closes without saving; save validates and sends; other items fall through to the
    // superclass.
    Logger.logDetail(TAG, "onOptionsItemSelected", "START");

    switch (menuItem.getItemId()) {
    // ActionBarがホームの場合
    case android.R.id.home:
      // 処理を終了し、前画面に戻る
      finish();

      Logger.logDetail(TAG, "onOptionsItemSelected", "END");
      return true;
      // ActionBarが保存ボタンの場合
    case R.id.menu_save:
      // Save first logs an analytics tap, then builds the measurement time from the stored date
      // and time fields.
      AnalyticsEvents.sendTapEvent(this.getApplication(),
          "\u8840\u5727\u8ffd\u52a0\u753b\u9762\u306e\u4fdd\u5b58\u30bf\u30c3\u30d7");
      //現在日付時刻
      Calendar nowCal = Calendar.getInstance();
      Date nowDate = nowCal.getTime();

      //選択日時からCalendarにコンバート
      final Calendar vitalDate = Calendar.getInstance();
      // Built like the success result, with the month shifted to 0-based and seconds set to 0.
      vitalDate.set(year, month - 1, day, hour, minute, 0);
      final Date vitalActualDate = vitalDate.getTime();

      // バリデーション
      // 最高血圧
      final int systolic = WeightUtil.parseMeasureInt(((EditText) findViewById(R.id.blood_edit_systolic)).getText().toString());
      // 最低血圧
      final int diastolic = WeightUtil.parseBodyValue(((EditText) findViewById(R.id.blood_edit_diastolic)).getText().toString());
      // 脈拍
      final int pulse = WeightUtil.parseStature(((EditText) findViewById(R.id.blood_edit_pulse)).getText().toString());


      // A measurement time later than now is rejected; for example picking 23:00 on today's date
      // at 10:15 shows the time error and sends nothing.
      if(vitalActualDate.getTime() > nowDate.getTime()){
        // ダイアログ表示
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

      // Each check shows one error dialog and returns true, so only the first failing check is
      // reported and no request is made.
      if(systolic == -1){
        SimpleDialogFragment.showDialog(
                getSupportFragmentManager(),
                TAG,
                getString(R.string.dialog_title_error),
                getString(R.string.dialog_message_systolic_error),
                getString(R.string.dialog_positive_button_label_default),
                null,
                DialogInterface.BUTTON_POSITIVE);
        return true;
      }

      if(diastolic == -1){
        SimpleDialogFragment.showDialog(
                getSupportFragmentManager(),
                TAG,
                getString(R.string.dialog_title_error),
                getString(R.string.dialog_message_diastolic_error),
                getString(R.string.dialog_positive_button_label_default),
                null,
                DialogInterface.BUTTON_POSITIVE);
        return true;
      }

      // Pulse is rejected only on -2, while systolic and diastolic are rejected on -1.
      if(pulse == -2){
        SimpleDialogFragment.showDialog(
                getSupportFragmentManager(),
                TAG,
                getString(R.string.dialog_title_error),
                getString(R.string.dialog_message_pulse_error),
                getString(R.string.dialog_positive_button_label_default),
                null,
                DialogInterface.BUTTON_POSITIVE);
        return true;
      }

      // Diastolic above systolic is rejected, e.g. 120 over 110; equal values pass.
      if(diastolic > systolic){
        SimpleDialogFragment.showDialog(
                getSupportFragmentManager(),
                TAG,
                getString(R.string.dialog_title_error),
                getString(R.string.dialog_message_blood_error),
                getString(R.string.dialog_positive_button_label_default),
                null,
                DialogInterface.BUTTON_POSITIVE);
        // The cache flag is set just before the request is sent, whether or not the insert later
        // succeeds.
        return true;
      }

      // 血圧キャッシュの更新フラグをSharedPreferencesに保存する
      SharedPreferencesUtil.setKeyBloodCacheUpdate(activity.getApplicationContext(), true);

      //血圧情報をAPIリクエスト
      requestInsertData(systolic, diastolic, pulse, vitalActualDate);
      // Returning true marks the save item as handled; the screen stays open until
      // vitalSentListener finishes it.
      return true;
    default:
      Logger.logDetail(TAG, "onOptionsItemSelected", "END");
      // Unhandled items are passed to the superclass.
      return super.onOptionsItemSelected(menuItem);
    }
  }

  /**
   * <pre>
   * @see android.app.Activity#onPause()
   * </pre>
   * 
   * {@inheritDoc}
   */
  @Override
  protected void onPause() {
    // Dialogs are removed when the screen pauses: the validation dialog by its tag and any API
    // error dialog through SdkErrorDialogs.
    Logger.logDetail(TAG, "onPause", "START");

    super.onPause();

    SimpleDialogFragment.hide(getSupportFragmentManager(), TAG);
    SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());

    Logger.logDetail(TAG, "onPause", "END");
  }

  /**
   * <pre>
   * @see android.app.Activity#onResume()
   * </pre>
   * 
   * {@inheritDoc}
   */
  @Override
  protected void onResume() {
    Logger.logDetail(TAG, "onResume", "START");

    // A screen-view analytics event is sent on each resume, not just on first creation.
    super.onResume();
    // 血圧画面のスクリーンビューイベント送信
    AnalyticsEvents.sendScreenView(this.getApplication(), "\u8840\u5727\u8ffd\u52a0");

    Logger.logDetail(TAG, "onResume", "END");
  }
}
