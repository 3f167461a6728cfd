/*
 * Collects one manual weight record (weight, body fat and skeletal muscle, each typed as separate
 * integer and decimal parts) for a date passed in the launching Intent and a time picked in a
 * dialog. Saving runs from the menu: it rejects a time later than now, joins and checks the values
 * through WeightUtil, shows a progress dialog and sends them with WeightRequest. The hour and
 * minute fields are shared by the time dialog callback, the save check, the success callback and
 * the saved instance state. A successful send ends the activity with RESULT_OK and the record's
 * date, and an error shows a dialog matching the failure type.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.TimeChooseDialog;
import jp.co.belnovan.android.watashimove2.api.WeightRequest;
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
 * Receives callbacks from the simple error dialogs and from the time picker, but only the time
 * picker callback changes state.
 */
public class WeightRecordAddActivity extends FragmentActivity implements
        SimpleDialogFragment.DialogEventListener,
        TimeChooseDialog.TimeChooseEventListener {

    //==========================================================================
    // Constants
    //==========================================================================

    private static final String TAG = WeightRecordAddActivity.class.getSimpleName();

    //==========================================================================
    // Fields
    //==========================================================================

	private Activity activity;

	/**
	 * Success callback for the insert request: it marks the top vital data as needing a refresh,
	 * hides the progress dialog shown in insertWeightData, and returns the recorded date to the
	 * caller.
	 */
	private ActionCallback sentListener = new ActionCallback() {

		@Override
		public void onDone() {
			Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "START");

			SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);

			dismissProgressDialog();

			// Rebuilds the date from the fields as they are when the callback runs, with seconds
			// zeroed; month is 1-based in the fields, so month 3 becomes Calendar month 2.
			Calendar recorded = Calendar.getInstance();
            recorded.set(year, month - 1, day, hour, minute, 0);

            Intent intentWeightRecordAdded = new Intent();
            // The caller reads the recorded date under the key "selected date".
            intentWeightRecordAdded.putExtra("selected date", recorded.getTime());

            setResult(RESULT_OK, intentWeightRecordAdded);
            finish();

			Logger.logDetail(TAG, "OnVitalDataSentListener#onVitalDataSent", "END");
		}

	};

	/**
	 * Error callback for the insert request: every branch logs, hides the progress dialog and
	 * shows the SdkErrorDialogs variant for that failure type, so the activity stays open for
	 * another try.
	 */
	private ApiErrorListener errorListener = new ApiErrorListener() {

        @Override
        public void onHttpError(WatashiMoveHttpException e) {
            Logger.logErrorDetail(TAG, "OnVitalDataErrorListener#onError", e);
            dismissProgressDialog();
            SdkErrorDialogs.showHttpError(activity, getSupportFragmentManager(), e, 1);
        }

		@Override
		public void onWatashiMoveError(WatashiMoveException e) {
			Logger.logErrorDetail(TAG, "OnVitalDataErrorListener#onError", e);
            dismissProgressDialog();
            SdkErrorDialogs.showUnknownError(activity, getSupportFragmentManager(), e,
                    1);
		}

		@Override
		public void onApiError(WatashiMoveApiException e) {
			Logger.logErrorDetail(TAG, "OnVitalDataErrorListener#onError", e);
            dismissProgressDialog();
            SdkErrorDialogs.showApiError(activity, getSupportFragmentManager(), e, 1);
		}

        @Override
        public void onResultReceived(SslCertificateException e) {
            Logger.logErrorDetail(TAG, "OnVitalDataErrorListener#onError", e);
            dismissProgressDialog();
            // This is the only branch that passes 98 to its dialog; the other branches pass 1.
            SdkErrorDialogs.showCertificateRevocationAlert(activity, getSupportFragmentManager(), e,
                    98);
        }

        @Override
        public void onConfigurationError(ConfigurationException e) {
            Logger.logErrorDetail(TAG, "OnVitalDataErrorListener#onError", e);
            dismissProgressDialog();
            SdkErrorDialogs.showConfigError(activity, getSupportFragmentManager(), e, 1);
        }

	};

    /**
     * Date fields come from the Intent extras in onCreate and are never changed here; month is
     * 1-based, as month - 1 is what goes to Calendar.
     */
    private int year;

    private int month;

    private int day;

    /**
     * Hour and minute are set in onCreate, replaced by onTimeChoose and kept across recreation by
     * onSaveInstanceState.
     */
    private int hour;

    private int minute;

    /**
     * Shows the chosen time as text; onTimeChoose writes it and tapping it opens the time picker.
     */
    private EditText timeEdit;

    //==========================================================================
    // Methods
    //==========================================================================

	private void dismissProgressDialog() {
		Logger.logDetail(TAG, "dismissProgressDialog", "START");

		ProgressDialogFragment.hide(getSupportFragmentManager());

		Logger.logDetail(TAG, "dismissProgressDialog", "END");
	}

	/**
	 * Shows the progress dialog before starting the request so that either callback, which hides
	 * it, always has one to hide; the request reports back only through sentListener or
	 * errorListener.
	 */
	private void insertWeightData(float weight, float fat, float skeletal, Date time) {
		Logger.logDetail(TAG, "requestInsertData", "START");

		Logger.logDetail(TAG, "requestInsertData", "weight: " + weight + ", fat: " + fat + ", skeletal: " + skeletal + ", date: " + time.toString());
		WeightRequest weightRequest = new WeightRequest(activity);
		showProgressDialog();
		weightRequest.insertWeight(weight, fat, skeletal, time,
                sentListener,
                errorListener);

		Logger.logDetail(TAG, "requestInsertData", "END");
	}

	private void showProgressDialog() {
		Logger.logDetail(TAG, "showProgressDialog", "START");

		ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

		Logger.logDetail(TAG, "showProgressDialog", "END");
	}
	
    /**
     * Opens the picker preset to the current hour and minute fields, so reopening it starts from
     * the last chosen time.
     */
    private void showTimePickerDialog() {
        Logger.logDetail(TAG, "showTimePickerDialog", "START");
        String title = getString(R.string.dialog_title_select_time);
        
        TimeChooseDialog.newInstance(
                activity,
                title,
                getString(R.string.dialog_positive_button_label_default),
                getString(R.string.dialog_negative_button_label_default),
                hour,
                minute,
                R.id.temperature_edit_temperature_integer
                ).show(getSupportFragmentManager(), "tag_time_picker");

        Logger.logDetail(TAG, "showTimePickerDialog", "END");
    }

    //==========================================================================
    // Implements interface methods
    //==========================================================================

    @Override
    public void onTimeChoose(int requestCode, int id, int hour, int minute) {
        timeEdit.setText(WeightUtil.formatHourMinute(hour, minute));
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onCancel(int requestCode) {
        Logger.logDetail(TAG, "onCancel", "START");


        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");


        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");


        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);
		activity = this;
        
        Intent intentWeightRecordAdd = getIntent();
        // A missing extra leaves -1 in the field; nothing in this class checks for it before
        // formatting or building a Calendar.
        year = intentWeightRecordAdd.getIntExtra("year", -1);
        month = intentWeightRecordAdd.getIntExtra("month", -1);
        day = intentWeightRecordAdd.getIntExtra("day", -1);

		// The initial hour and minute are the current time, matching the HH:mm text set on
		// timeEdit below; after recreation they are the saved ones the restored field shows.
		hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		minute = Calendar.getInstance().get(Calendar.MINUTE);
		if (savedInstanceState != null) {
			hour = savedInstanceState.getInt("hour", hour);
			minute = savedInstanceState.getInt("minute", minute);
		}


		setContentView(R.layout.activity_weight_record_insert);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(R.drawable.wm_logo);
			actionBar.setTitle(R.string.title_activity_input_weight);
		}

		// Views are looked up after setContentView, since findViewById returns views of the
		// inflated layout.
		TextView txtDate = (TextView)findViewById(R.id.weight_text_date);
		
        timeEdit = (EditText) findViewById(R.id.weight_edit_time);
		
        EditText edtWeightInteger = (EditText)findViewById(R.id.weight_edit_weight_integer);
		EditText edtWeightDecimal = (EditText)findViewById(R.id.weight_edit_weight_decimal);
		EditText edtFatInteger = (EditText)findViewById(R.id.weight_edit_fat_integer);
		EditText edtFatDecimal = (EditText)findViewById(R.id.weight_edit_fat_decimal);
		EditText edtSkeletalInteger = (EditText)findViewById(R.id.weight_edit_skeletal_integer);
		EditText edtSkeletalDecimal = (EditText)findViewById(R.id.weight_edit_skeletal_decimal);
		
		TextView txtWeight = (TextView)findViewById(R.id.weight_text_weight);

		txtDate.setText(WeightUtil.formatDate(year, month, day));

        // The text is formatted from the current time, which equals the hour and minute set above
        // unless a saved state replaced them.
        timeEdit.setText(DateTimeUtil.formatWithPattern(new Date(), "HH:mm"));
        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.sendTapEvent(getApplication(), "体重追加画面の時刻タップ");
                showTimePickerDialog();
            }
        });

        edtWeightInteger.setText("");
		// Each touch listener sends an analytics event only on ACTION_UP, so one tap gives one
		// event, and returns false so the EditText still takes focus and opens the keyboard.
		edtWeightInteger.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.logDetail(TAG, "setOnTouchListener#onTouch edtWeightInteger", "START");

		        // ボタン押下
		        if (event.getAction() == MotionEvent.ACTION_UP) {

		            // ボタン押下アナリティクス
                    AnalyticsEvents.sendTapEvent(getApplication(), "体重追加画面の体重タップ");
		        }
				Logger.logDetail(TAG, "setOnTouchListener#onTouch edtWeightInteger", "END");
				return false;
			}

		});

        edtWeightDecimal.setText("");

        edtFatInteger.setText("");
		edtFatInteger.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.logDetail(TAG, "setOnTouchListener#onTouch edtFatInteger", "START");

                // ボタン押下
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // アナリティクス
                    AnalyticsEvents.sendTapEvent(getApplication(), "体重追加画面の体脂肪率タップ");
                }
				Logger.logDetail(TAG, "setOnTouchListener#onTouch edtFatInteger", "END");
				return false;
			}

		});

        edtFatDecimal.setText("");

		edtSkeletalInteger.setText("");
		edtSkeletalInteger.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.logDetail(TAG, "setOnTouchListener#onTouch edtSkeletalInteger", "START");

                // ボタン押下
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // アナリティクス
                    AnalyticsEvents.sendTapEvent(getApplication(), "体重追加画面の骨格筋率タップ");
                }
				Logger.logDetail(TAG, "setOnTouchListener#onTouch edtSkeletalInteger", "END");
				return false;
			}

		});

        edtSkeletalDecimal.setText("");
		// Prefixes a red asterisk, rendered through AppUtils.fromHtml, to the weight unit label.
		txtWeight.setText(AppUtils.fromHtml("<font color=#ff4141>*</font>" + getString(R.string.weight_unit)));
		Logger.logDetail(TAG, "onCreate", "END");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu holds the save item handled in onOptionsItemSelected as R.id.menu_save.
		inflater.inflate(R.menu.menu_graph_data_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");


        Logger.logDetail(TAG, "onDismiss", "END");
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logDetail(TAG, "onOptionsItemSelected", "START");

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();

				Logger.logDetail(TAG, "onOptionsItemSelected", "END");
				return true;

			case R.id.menu_save:
                AnalyticsEvents.sendTapEvent(getApplication(), "体重追加画面の保存タップ");

                // The fields are looked up again here because onCreate keeps them only as locals.
                EditText edtWeightInteger = (EditText)findViewById(R.id.weight_edit_weight_integer);
                EditText edtWeightDecimal = (EditText)findViewById(R.id.weight_edit_weight_decimal);
                EditText edtFatInteger = (EditText)findViewById(R.id.weight_edit_fat_integer);
                EditText edtFatDecimal = (EditText)findViewById(R.id.weight_edit_fat_decimal);
                EditText edtSkeletalInteger = (EditText)findViewById(R.id.weight_edit_skeletal_integer);
                EditText edtSkeletalDecimal = (EditText)findViewById(R.id.weight_edit_skeletal_decimal);

				String strWeightInteger = edtWeightInteger.getText().toString();
				String strWeightDecimal = edtWeightDecimal.getText().toString();
				String strFatInteger = edtFatInteger.getText().toString();
				String strFatDecimal = edtFatDecimal.getText().toString();
				String strSkeletalInteger = edtSkeletalInteger.getText().toString();
				String strSkeletalDecimal = edtSkeletalDecimal.getText().toString();

				String strWeightInturnal = null;
				String strFatInturnal = null;
				String strSkeletalInturnal = null;

				// 入力日時が現在日時より後の場合はエラーとする
		        Calendar inputCalendar = Calendar.getInstance();
		        // inputDate is taken before set() changes the Calendar, so it is the current
		        // instant while compareDate is the chosen date and time.
		        Date inputDate = inputCalendar.getTime();
		        inputCalendar.set(year, month - 1, day, hour, minute, 0);
		        Date compareDate = inputCalendar.getTime();

		        long inputTime = inputDate.getTime();
		        long compareTime = compareDate.getTime();

		        // With the current time 10:00 and 10:05 chosen for today, compareTime is larger,
		        // so the error dialog is shown and nothing is sent.
		        if(compareTime > inputTime) {
		        	// 現在日時より後の入力
	                SimpleDialogFragment.showDialog(
	                        getSupportFragmentManager(),
	                        TAG,
	                        getString(R.string.dialog_title_error),
	                        getString(R.string.dialog_message_manual_input_time_error),
	                        getString(R.string.dialog_positive_button_label_default),
	                        null,
	                        -2);
	                return true;
		        }

				// 体重のnullでない値の確認
				if (TextUtils.isEmpty(strWeightInteger) && TextUtils.isEmpty(strWeightDecimal)) {
					Logger.logInfo(TAG, "btnSave strWeightInteger and strWeightDecimal isEmpty");

					strWeightInturnal = "";
				} else {

					if (TextUtils.isEmpty(strWeightInteger)) {
						Logger.logInfo(TAG, "btnSave strWeightInteger isEmpty");

						strWeightInteger = "0";
					}

					if (TextUtils.isEmpty(strWeightDecimal)) {
						Logger.logInfo(TAG, "btnSave strWeightDecimal isEmpty");

						strWeightDecimal = "0";
					}

					strWeightInturnal = strWeightInteger + "." + strWeightDecimal;
				}

				// 脂肪のnullでない値の確認
				if (TextUtils.isEmpty(strFatInteger) && TextUtils.isEmpty(strFatDecimal)) {
					Logger.logInfo(TAG, "btnSave strFatInteger and strFatDecimal isEmpty");

					strFatInturnal = "";
				} else {
					if (TextUtils.isEmpty(strFatInteger)) {
						Logger.logInfo(TAG, "btnSave strFatInteger isEmpty");

						strFatInteger = "0";
					}
					if (TextUtils.isEmpty(strFatDecimal)) {
						Logger.logInfo(TAG, "btnSave strFatDecimal isEmpty");

						strFatDecimal = "0";
					}

					strFatInturnal = strFatInteger + "." + strFatDecimal;
				}

				// 骨格筋のnullでない値の確認
				if (TextUtils.isEmpty(strSkeletalInteger) && TextUtils.isEmpty(strSkeletalDecimal)) {
					Logger.logInfo(TAG, "btnSave strSkeletalInteger and strSkeletalDecimal isEmpty");

					strSkeletalInturnal = "";
				} else {

					if (TextUtils.isEmpty(strSkeletalInteger)) {
						Logger.logInfo(TAG, "btnSave strSkeletalInteger isEmpty");

						strSkeletalInteger = "0";
					}

					if (TextUtils.isEmpty(strSkeletalDecimal)) {
						Logger.logInfo(TAG, "btnSave strSkeletalDecimal isEmpty");

						strSkeletalDecimal = "0";
					}

					strSkeletalInturnal = strSkeletalInteger + "." + strSkeletalDecimal;
				}

				// 入力チェック

				int result;
				String strMessage = "";
				HashMap<String, Float> weightValueMap = new HashMap<String, Float>();		// 有効な体重のデータを受け取るのに使用

				// A result of 0 means the values passed and weightValueMap holds them as Float
				// under "weight", "fat" and "skeletal"; each non-zero code from -1 to -4 picks its
				// message, and any other code shows the dialog with an empty message.
				result = WeightUtil.checkWeightValues(strWeightInturnal, strFatInturnal, strSkeletalInturnal, weightValueMap);

				if (result != 0) {
					switch (result) {
						case -4:
							strMessage = getString(R.string.error_input_fat_skeletal_total);
							break;
						case -2:
							strMessage = getString(R.string.error_input_fat);
							break;
						case -3:
							strMessage = getString(R.string.error_input_skeletal);
							break;
						case -1:
							strMessage = getString(R.string.error_input_weight);
							break;
						default:
							break;
					}
					// This error dialog and the future-time one are added under TAG, so onPause
					// can remove both.
					SimpleDialogFragment.showDialog(
							getSupportFragmentManager(),
							TAG,
							getString(R.string.dialog_title_error),
							strMessage,
							getString(R.string.dialog_positive_button_label_default),
							null,
							-1);

					Logger.logDetail(TAG, "weightValueCheck_add", "NG");

					return true;
				}

				// 通信
                SharedPreferencesUtil.setKeyWeightCacheUpdate(
                        activity.getApplicationContext(), true);

				// The date sent is compareDate from the time check above, so the record carries
				// the same instant that was checked against now.
				insertWeightData(weightValueMap.get("weight").floatValue(),
						weightValueMap.get("fat").floatValue(),
						weightValueMap.get("skeletal").floatValue(),
						compareDate);
				return true;
		}

		Logger.logDetail(TAG, "onOptionsItemSelected", "END");
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		Logger.logDetail(TAG, "onPause", "START");
		super.onPause();

        // Open dialogs and the keyboard are removed when the screen leaves the foreground. The
        // error dialogs added by SimpleDialogFragment are found by TAG.
        AppUtils.hideKeyboard(activity);
        SimpleDialogFragment.hide(getSupportFragmentManager(), TAG);
        SdkErrorDialogs.dismissErrorDialog(getSupportFragmentManager());

		Logger.logDetail(TAG, "onPause", "END");
	}

	@Override
	protected void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
		super.onResume();

        // アナリティクス
        AnalyticsEvents.sendScreenView(getApplication(), "\u4f53\u91cd\u8ffd\u52a0");

		Logger.logDetail(TAG, "onResume", "END");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the chosen time under the keys that onCreate reads back, so a recreated screen
		// keeps the time instead of resetting it to now.
		outState.putInt("hour", hour);
		outState.putInt("minute", minute);
	}

}
