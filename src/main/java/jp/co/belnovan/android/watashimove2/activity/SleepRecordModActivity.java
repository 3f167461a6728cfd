/*
 * Lets the user edit or delete one sleep record picked from a list that arrives through the
 * Intent. onCreate rebuilds that list from serialized extras and copies the chosen record's sleep
 * and wake times into two sets of int fields: a baseline that stays fixed and an editable set. It
 * also wires date and time pickers that change only the editable set and the text shown. The save
 * button checks the editable set against the baseline, the allowed time range and the neighbouring
 * records, then asks for confirmation. onClickPositiveButton maps each dialog request code to the
 * next step, starting a worker thread that sends a PUT or DELETE JSON body and posts the result
 * back to the UI thread. A completion dialog's positive button sets a flag on the list screen and
 * closes this one.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
import jp.co.belnovan.android.watashimove2.model.VitalSleep;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.Errinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both SimpleDialogFragment buttons and TimeChooseDialog picks, so
 * every dialog result comes back into this activity, keyed by request code or by view id.
 */
public class SleepRecordModActivity extends FragmentActivity
		implements SimpleDialogFragment.DialogEventListener, TimeChooseDialog.TimeChooseEventListener {

	private static final String TAG = SleepRecordModActivity.class.getSimpleName();

	// Views
	private EditText sleepStartDateEdit;
	private EditText sleepStartTimeEdit;
	private EditText sleepEndDateEdit;
	private EditText sleepEndTimeEdit;

	// 睡眠時間/起床時間　取得したもの表示
	private int startYear;
	/**
	 * start* and end* hold the values being edited: the date pickers and onTimeChoose overwrite
	 * them, and onClickPositiveButton builds the new times from them. Months are zero-based, as
	 * Calendar returns them.
	 */
	private int startMonth;
	private int startDay;
	private int startHour;
	private int startMinute;
	private int endYear;
	private int endMonth;
	private int endDay;
	private int endHour;
	private int endMinute;

	// 睡眠時間/起床時間　始めはこれと同じ
	private int sleepYear;
	/**
	 * sleep* and wake* are assigned only in onCreate, so they keep the record's original values;
	 * the save handler compares the editable set against them to detect that nothing changed.
	 */
	private int sleepMonth;
	private int sleepDay;
	private int sleepHour;
	private int sleepMinute;
	private int wakeYear;
	private int wakeMonth;
	private int wakeDay;
	private int wakeHour;
	private int wakeMinute;

	// 削除対象の睡眠開始日時（ユニークなので必須）
	private Date originalDate;
	// インデックス
	private int sleepIndex;
	// 睡眠データリスト
	private List<VitalSleep> vitalSleepList;

	// スレッド
	private Thread modThread = null;
	/**
	 * A non-null value means a request is running. onClickPositiveButton returns early while it is
	 * set, so a second confirmation cannot start a duplicate request; onResponse and onPause reset
	 * it to null.
	 */
	private Thread deleteThread = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);

		// set up the Action Bar
		ActionBar actionBar = getActionBar();
		// getActionBar can return null, depending on the theme. The up arrow enabled here is
		// handled in onOptionsItemSelected.
		if (actionBar != null) {
			actionBar.setTitle(R.string.title_activity_sleepRecordMod);
			actionBar.setIcon(R.drawable.wm_logo);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.activity_sleep_record_mod);

		Intent intent = getIntent();
		// Without an Intent there is no record to edit, so the screen closes, and the return keeps
		// the rest of onCreate from reading null data.
		if (intent == null) {
			Logger.logInfo(TAG, "onCreate() intent null!");
			finish();
			return;
		}

		// インデックスを取得
		sleepIndex = intent.getIntExtra("index", 0);

		// インテントでVitalSleepListを取得
		int sleepDataSize = intent.getIntExtra("vitalSleepCount", 0);
		// The list arrives as one Serializable extra per element, keyed vitalSleep0, vitalSleep1
		// and so on up to vitalSleepCount - 1. A missing extra adds null, which the neighbour
		// checks in checkDateTime skip. The caller must send more than sleepIndex elements,
		// because the get below reads that index.
		vitalSleepList = new ArrayList<VitalSleep>();
		for (int i = 0; i < sleepDataSize; i++) {
			vitalSleepList.add((VitalSleep) intent.getSerializableExtra("vitalSleep" + i));
		}

		// インデックスから　起床/就寝日時　取得
		VitalSleep vitalSleep = vitalSleepList.get(sleepIndex);

		// startDateTime identifies the record on the server and is kept as originalDate. Only
		// element 0 of each time array is read; the sleep and wake times seed both field sets.
		Date startDateTime = DateTimeUtil.parseIsoDateTime(vitalSleep.startDateTime[0]);
		Date sleepDateTime = DateTimeUtil.parseIsoDateTime(vitalSleep.sleepDateTimes[0]);
		Date wakeDateTime = DateTimeUtil.parseIsoDateTime(vitalSleep.wakeupDateTimes[0]);

		// Calendar.getInstance uses the device's default time zone, so the days and hours shown
		// are local readings of the parsed instants.
		Calendar sleepcal = Calendar.getInstance();
		sleepcal.setTime(sleepDateTime);
		Calendar wakecal = Calendar.getInstance();
		wakecal.setTime(wakeDateTime);

		// Calendar.MONTH is zero-based, which is why every display below adds 1 to the month.
		sleepYear = sleepcal.get(Calendar.YEAR);
		sleepMonth = sleepcal.get(Calendar.MONTH);
        sleepDay = sleepcal.get(Calendar.DAY_OF_MONTH);
        sleepHour = sleepcal.get(Calendar.HOUR_OF_DAY);
        sleepMinute = sleepcal.get(Calendar.MINUTE);
        wakeYear = wakecal.get(Calendar.YEAR);
        wakeMonth = wakecal.get(Calendar.MONTH);
        wakeDay = wakecal.get(Calendar.DAY_OF_MONTH);
        wakeHour = wakecal.get(Calendar.HOUR_OF_DAY);
		wakeMinute = wakecal.get(Calendar.MINUTE);
		// originalDate is never reassigned, so both the update body and the delete body address
		// the record by its original start, even after the user edits the times.
		originalDate = startDateTime;

		// Both sets start equal, so pressing save before any edit lands in the no-change branch of
		// the save handler.
		startYear = sleepYear;
        startMonth = sleepMonth;
        startDay = sleepDay;
        startHour = sleepHour;
        startMinute = sleepMinute;
        endYear = wakeYear;
        endMonth = wakeMonth;
        endDay = wakeDay;
        endHour = wakeHour;
		endMinute = wakeMinute;

		// 睡眠開始 日付　初期値設定
		sleepStartDateEdit = (EditText)findViewById(R.id.sleep_start_modify_date);
		// Builds yyyy/MM/dd by hand: the month is shifted from Calendar's zero base and
		// zero-padded, and so is the day. For example, month index 2 and day 7 give /03/07.
		String sleepStartDateStr = String.valueOf(sleepYear) + "/";
		if (sleepMonth+1 < 10) {
			sleepStartDateStr += "0" + String.valueOf(sleepMonth+1) + "/";
		} else {
			sleepStartDateStr += String.valueOf(sleepMonth+1) + "/";
		}

		if (sleepDay < 10) {
			sleepStartDateStr += "0" + String.valueOf(sleepDay);
		} else {
			sleepStartDateStr += String.valueOf(sleepDay);
		}
		sleepStartDateEdit.setText(sleepStartDateStr);

		// 睡眠開始 時間　初期値設定
		sleepStartTimeEdit = (EditText)findViewById(R.id.sleep_start_modify_time);
		// The string starts with a 0 that is kept only for single-digit hours; for 10 and above
		// the string is replaced. For example, hour 7 and minute 5 give 07:05, and hour 23 and
		// minute 40 give 23:40.
		String sleepStartTimeStr = "0";
		if (sleepHour < 10) {
			sleepStartTimeStr += String.valueOf(sleepHour) + ":";
		} else {
			sleepStartTimeStr = String.valueOf(sleepHour) + ":";
		}

		if (sleepMinute < 10) {
			sleepStartTimeStr += "0" + String.valueOf(sleepMinute);
		} else {
			sleepStartTimeStr += String.valueOf(sleepMinute);
		}
		sleepStartTimeEdit.setText(sleepStartTimeStr);


		// 起床時間 日付　初期値設定
		sleepEndDateEdit = (EditText)findViewById(R.id.sleep_end_modify_date);
		// Same yyyy/MM/dd formatting, applied to the wake date.
		String sleepEndDateStr = String.valueOf(wakeYear) + "/";
		if (wakeMonth+1 < 10) {
			sleepEndDateStr += "0" + String.valueOf(wakeMonth+1) + "/";
		} else {
			sleepEndDateStr += String.valueOf(wakeMonth+1) + "/";
		}

		if (wakeDay < 10) {
			sleepEndDateStr += "0" + String.valueOf(wakeDay);
		} else {
			sleepEndDateStr += String.valueOf(wakeDay);
		}
		sleepEndDateEdit.setText(sleepEndDateStr);

		// 起床時間 時間　初期値設定
		sleepEndTimeEdit = (EditText)findViewById(R.id.sleep_end_modify_time);
		// Same HH:mm padding, applied to the wake time.
		String sleepEndTimeStr = "0";
		if (wakeHour < 10) {
			sleepEndTimeStr += String.valueOf(wakeHour) + ":";
		} else {
			sleepEndTimeStr = String.valueOf(wakeHour) + ":";
		}

		if (wakeMinute < 10) {
			sleepEndTimeStr += "0" + String.valueOf(wakeMinute);
		} else {
			sleepEndTimeStr += String.valueOf(wakeMinute);
		}
		sleepEndTimeEdit.setText(sleepEndTimeStr);

		// ボタンイベント　記載
		// 睡眠時間削除 Button　タップ時に、確認ダイアログ表示　→　パラメータ、更新後アクティビティ実行
		// 同パラメータでレスポンス　→　再度一覧表示
        Button deviceRegisterButton = (Button) findViewById(R.id.button_delete);
        // Delete only opens a confirmation with request code 2. The delete itself starts in
        // onClickPositiveButton, case 2.
        deviceRegisterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Logger.logDetail(TAG, "DeleteButton#onClick", "削除ボタン押下");
				AnalyticsEvents.sendTapEvent(getApplication(), "睡眠修正画面の削除タップ");
            	SimpleDialogFragment.showDialog(getSupportFragmentManager(),
            			TAG,
            			getString(R.string.dialog_title_confirm),
                        getString(R.string.sleep_del_confirm),
                        getString(R.string.dialog_positive_button_label_default),
                        getString(R.string.dialog_negative_button_label_default),
                        2
                        );
            }
        });

        // 睡眠時間編集 Button　タップ時に、確認ダイアログ表示　→　パラメータ、更新後アクティビティ実行
		// 同パラメータでレスポンス　→　再度一覧表示
        Button editButton = (Button) findViewById(R.id.button_setting);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Logger.logDetail(TAG, "SettingButton#onClick", "保存ボタン押下");
				AnalyticsEvents.sendTapEvent(getApplication(), "睡眠修正画面の保存タップ");
            	// The defaults describe a one-button error dialog with request code 0, which
            	// onClickPositiveButton ignores. Only the final branch adds a negative button and
            	// switches to code 1.
            	String title = "";
                String msg = "";
                String posemsg = getString(R.string.dialog_positive_button_label_default);
                String negmsg = null;
                int requestCode = 0;
            	// 入力チェック(日付相関、5分単位かどうか)
            	if (startYear == sleepYear
            			&& startMonth == sleepMonth
            			&& startDay == sleepDay
            			&& startHour == sleepHour
            			&& startMinute == sleepMinute
            			&& endYear == wakeYear
            			&& endMonth == wakeMonth
            			&& endDay == wakeDay
            			&& endHour == wakeHour
                		&& endMinute == wakeMinute) {

					// No field differs from the original, so there is nothing to send.
					title = getString(R.string.dialog_title_error);
					msg = getString(R.string.error_sleep_no_change);

					SimpleDialogFragment.showDialog(getSupportFragmentManager(),
							TAG, title, msg, posemsg, negmsg, requestCode);

					return;
            	} else if (!checkDateTime(startYear, startMonth, startDay, startHour, startMinute, 0)) {
            		// checkDateTime has already shown its own error dialog, so the handler only
            		// stops here. Kind 0 checks the start against the neighbouring record at
            		// sleepIndex + 1.
            		return;
            	} else if (!checkDateTime(endYear, endMonth, endDay, endHour, endMinute, 1)) {
            		// Kind 1 checks the end against the neighbouring record at sleepIndex - 1.
            		return;
            	} else if (startMinute % 5 != 0 || endMinute % 5 != 0) {
            		// Minutes must be multiples of 5; for example, 37 % 5 = 2 is rejected.
            		// onTimeChoose refuses such picks, but a time left at the record's original
            		// value never passes through it, so it is caught here.
            		title = getString(R.string.dialog_title_error);
					msg = getString(R.string.error_5min_unit);

					SimpleDialogFragment.showDialog(getSupportFragmentManager(),
							TAG, title, msg, posemsg, negmsg, requestCode);

					return;
            	} else {
            		// All checks passed: a two-button confirmation with request code 1 leads to
            		// the update.
            		title = getString(R.string.dialog_title_confirm);
	                msg = getString(R.string.sleep_mod_confirm);
	                negmsg = getString(R.string.dialog_negative_button_label_default);
	                requestCode = 1;
            		SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                			TAG, title, msg, posemsg, negmsg, requestCode);
            	}
            }
        });


        // DatePickerDialog 日付選択　開始日
        sleepStartDateEdit.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// minDate starts at the current moment, and only its year, month and day are
        		// reset. It is passed as the lowest date the picker offers.
        		Calendar minDate = Calendar.getInstance();
        		minDate.set(2010, Calendar.NOVEMBER, 1);
            	// On API level 23 and below, the picker variant that hides the year is used; newer
            	// levels get the full date picker. Both branches write the same fields.
            	if(Build.VERSION.SDK_INT <= 23) {
            		SimpleDatePickerDialog.showDatePickerHidingYear(SleepRecordModActivity.this,
		        			getString(R.string.dialog_title_select_date),
		        			null,
		        			startYear,
		        			startMonth,
		        			startDay,
		        			getString(R.string.dialog_positive_button_label_default),
		        			new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The chosen values are read from the static
									// SimpleDatePickerDialog.datePicker, not from the dialog
									// argument. Only the start date fields change; startHour and
									// startMinute keep their values.
									startYear = SimpleDatePickerDialog.datePicker.getYear();
									startMonth = SimpleDatePickerDialog.datePicker.getMonth();
									startDay = SimpleDatePickerDialog.datePicker.getDayOfMonth();

									// Reformats the date as yyyy/MM/dd, with the same padding as
									// in onCreate.
									String sleepStartDateStrInBuilder = String.valueOf(startYear) + "/";
									if (startMonth+1 < 10) {
										sleepStartDateStrInBuilder += "0" + String.valueOf(startMonth+1) + "/";
									} else {
										sleepStartDateStrInBuilder += String.valueOf(startMonth+1) + "/";
									}

									if (startDay < 10) {
										sleepStartDateStrInBuilder += "0" + String.valueOf(startDay);
									} else {
										sleepStartDateStrInBuilder += String.valueOf(startDay);
									}
									sleepStartDateEdit.setText(sleepStartDateStrInBuilder);
								}
		        			},
		        			getString(R.string.dialog_negative_button_label_default),
		        			null,
		        			minDate.getTime());
            	} else {
            		SimpleDatePickerDialog.showDatePickerWithDate(SleepRecordModActivity.this,
		        			getString(R.string.dialog_title_select_date),
		        			null,
		        			startYear,
		        			startMonth,
		        			startDay,
		        			getString(R.string.dialog_positive_button_label_default),
		        			new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Same update as in the other branch.
									startYear = SimpleDatePickerDialog.datePicker.getYear();
									startMonth = SimpleDatePickerDialog.datePicker.getMonth();
									startDay = SimpleDatePickerDialog.datePicker.getDayOfMonth();

									String sleepStartDateStrInBuilder = String.valueOf(startYear) + "/";
									if (startMonth+1 < 10) {
										sleepStartDateStrInBuilder += "0" + String.valueOf(startMonth+1) + "/";
									} else {
										sleepStartDateStrInBuilder += String.valueOf(startMonth+1) + "/";
									}

									if (startDay < 10) {
										sleepStartDateStrInBuilder += "0" + String.valueOf(startDay);
									} else {
										sleepStartDateStrInBuilder += String.valueOf(startDay);
									}
									sleepStartDateEdit.setText(sleepStartDateStrInBuilder);
								}
		        			},
		        			getString(R.string.dialog_negative_button_label_default),
		        			null,
		        			minDate.getTime());

            	}
        	}
        });


        // TimePickerDialog 時間選択　開始時間
		sleepStartTimeEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The time picker is a fragment whose result comes back through onTimeChoose.
				// R.id.linearSleepAfter is the id that sends that result to the start fields.
				TimeChooseDialog ffragment = TimeChooseDialog.newInstance(SleepRecordModActivity.this,
								getString(R.string.dialog_title_select_time),
								getString(R.string.dialog_positive_button_label_default),
								getString(R.string.dialog_negative_button_label_default),
								startHour,
								startMinute,
								R.id.linearSleepAfter
								);
				// Both time pickers use the same fragment tag, tag_time_picker.
				ffragment.show(getSupportFragmentManager(), "tag_time_picker");
			}
		});

		// DatePickerDialog 日付選択　終了日
		sleepEndDateEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same lower bound as for the start date.
				Calendar minDate = Calendar.getInstance();
				minDate.set(2010, Calendar.NOVEMBER, 1);
				// The end date uses the same API-level split, but writes endYear, endMonth and
				// endDay instead.
				if(Build.VERSION.SDK_INT <= 23) {
					SimpleDatePickerDialog.showDatePickerHidingYear(SleepRecordModActivity.this,
							getString(R.string.dialog_title_select_date),
							null,
							endYear,
							endMonth,
							endDay,
							getString(R.string.dialog_positive_button_label_default),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the end date fields change here; endHour and endMinute
									// stay as they were.
									endYear = SimpleDatePickerDialog.datePicker.getYear();
									endMonth = SimpleDatePickerDialog.datePicker.getMonth();
									endDay = SimpleDatePickerDialog.datePicker.getDayOfMonth();

									String wakeStartDateStrInBuilder = String.valueOf(endYear) + "/";
									if (endMonth+1 < 10) {
										wakeStartDateStrInBuilder += "0" + String.valueOf(endMonth+1) + "/";
									} else {
										wakeStartDateStrInBuilder += String.valueOf(endMonth+1) + "/";
									}

									if (endDay < 10) {
										wakeStartDateStrInBuilder += "0" + String.valueOf(endDay);
									} else {
										wakeStartDateStrInBuilder += String.valueOf(endDay);
									}
									sleepEndDateEdit.setText(wakeStartDateStrInBuilder);
								}
							},
							getString(R.string.dialog_negative_button_label_default),
							null,
							minDate.getTime());
				} else {
					SimpleDatePickerDialog.showDatePickerWithDate(SleepRecordModActivity.this,
							getString(R.string.dialog_title_select_date),
							null,
							endYear,
							endMonth,
							endDay,
							getString(R.string.dialog_positive_button_label_default),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Same update as in the other branch.
									endYear = SimpleDatePickerDialog.datePicker.getYear();
									endMonth = SimpleDatePickerDialog.datePicker.getMonth();
									endDay = SimpleDatePickerDialog.datePicker.getDayOfMonth();

									String wakeStartDateStrInBuilder = String.valueOf(endYear) + "/";
									if (endMonth+1 < 10) {
										wakeStartDateStrInBuilder += "0" + String.valueOf(endMonth+1) + "/";
									} else {
										wakeStartDateStrInBuilder += String.valueOf(endMonth+1) + "/";
									}

									if (endDay < 10) {
										wakeStartDateStrInBuilder += "0" + String.valueOf(endDay);
									} else {
										wakeStartDateStrInBuilder += String.valueOf(endDay);
									}
									sleepEndDateEdit.setText(wakeStartDateStrInBuilder);
								}
							},
							getString(R.string.dialog_negative_button_label_default),
							null,
							minDate.getTime());
				}
			}
		});

		// TimePickerDialog 時間選択　終了時間
		sleepEndTimeEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// R.id.linearGetupAfter makes onTimeChoose store this picker's result in the end
				// fields.
				TimeChooseDialog ffragment = TimeChooseDialog.newInstance(SleepRecordModActivity.this,
								getString(R.string.dialog_title_select_time),
								getString(R.string.dialog_positive_button_label_default),
								getString(R.string.dialog_negative_button_label_default),
								endHour,
								endMinute,
								R.id.linearGetupAfter
								);
				ffragment.show(getSupportFragmentManager(), "tag_time_picker");
			}
		});

		Logger.logDetail(TAG, "onCreate", "END");
	}

	// 開始・終了入力値チェック
    private boolean checkDateTime(int inputYear, int inputMonth, int inputDay,int inputHour, int inputMinute, int kind) {
		// Returns true only when the time lies between a fixed oldest limit and now and, for kind
		// 0 (start) or kind 1 (end), does not cross the neighbouring record. Each false coming
		// from a limit or neighbour check has already shown an error dialog with request code 0. A
		// kind other than 0 or 1 returns false with no dialog.
		Logger.logDetail(TAG, "checkDateTime", "START");
		// All three Calendars start at the current moment, so fields not set below, such as
		// seconds and milliseconds, keep the current clock's values.
		Calendar input = Calendar.getInstance();
		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();

		input.set(Calendar.YEAR, inputYear);
		input.set(Calendar.MONTH, inputMonth);
		input.set(Calendar.DAY_OF_MONTH, inputDay);
		input.set(Calendar.HOUR_OF_DAY, inputHour);
		input.set(Calendar.MINUTE, inputMinute);
		long inputTime = input.getTimeInMillis();

		// 最古
		min.set(Calendar.YEAR, 2010);
        min.set(Calendar.MONTH, 11);
        min.set(Calendar.DATE, 1);
        min.set(Calendar.HOUR_OF_DAY, 0);
		min.set(Calendar.MINUTE, 0);
		long minTime = min.getTimeInMillis();

		// 最新
		int maxyear = max.get(Calendar.YEAR);
        int maxmonth = max.get(Calendar.MONTH);
        int maxdate = max.get(Calendar.DATE);
        int maxhours = max.get(Calendar.HOUR_OF_DAY);
		int maxminutes = max.get(Calendar.MINUTE);
		// maxTime is the current instant, so any time later than now is rejected.
		long maxTime = max.getTimeInMillis();

		// 日付範囲制限　最古日時から現在まで
		if (inputTime < minTime) {
			String title = getString(R.string.dialog_title_error);
			String msg = getString(R.string.error_date_oldest_limit);
			String posmsg = getString(R.string.dialog_positive_button_label_default);
			String negmsg = null;
			int requestCode = 0;

			SimpleDialogFragment.showDialog(getSupportFragmentManager(),
					TAG, title, msg, posmsg, negmsg, requestCode);
			return false;

		} else if (inputTime > maxTime) {
			// Times in the future get their own error message.
			String title = getString(R.string.dialog_title_error);
			String msg = getString(R.string.error_date_now_limit);
			String posmsg = getString(R.string.dialog_positive_button_label_default);
			String negmsg = null;
			int requestCode = 0;

			SimpleDialogFragment.showDialog(getSupportFragmentManager(),
					TAG, title, msg, posmsg, negmsg, requestCode);

			return false;

		} else {
			// Kind 0: the start may not fall before the wake time of the record at sleepIndex + 1.
			// If there is no such element, or it is null, any start passes. For example, if that
			// record woke at 06:30, a start of 06:25 fails and 06:35 passes.
			if (kind == 0) {
				// 比較要素のとあるデータの前のデータがあるかどうか見る
				// 開始日時＜比較レコード起床日時であれば規定外となる
				if (sleepIndex + 1 >= vitalSleepList.size()) {
					return true;
				}
				if (vitalSleepList.get(sleepIndex + 1) == null) {
					return true;
				}
				// 起床日時
				Date compare = DateTimeUtil.parseIsoDateTime(vitalSleepList.get(sleepIndex + 1).wakeupDateTimes[0]);
				if (input.getTime().before(compare)) {
					String title = getString(R.string.dialog_title_error);
					String msg = getString(R.string.error_date_range_limit);
					String posmsg = getString(R.string.dialog_positive_button_label_default);
					String negmsg = null;
					int requestCode = 0;

					SimpleDialogFragment.showDialog(getSupportFragmentManager(),
							TAG, title, msg, posmsg, negmsg, requestCode);

				} else {
					return true;
				}
			} else if(kind == 1) {
				// 比較要素のとあるデータの後のデータがあるかどうか見る
				// 終了日時＞比較レコード就寝日時であれば規定外となる
				if (sleepIndex == 0) {
					// Index 0 has no record on this side, so any end passes.
					return true;
				}
				if (vitalSleepList.get(sleepIndex - 1) == null) {
					return true;
				}
				// 就寝日時
				Date compare = DateTimeUtil.parseIsoDateTime(vitalSleepList.get(sleepIndex - 1).sleepDateTimes[0]);
				if (input.getTime().after(compare)) {
					String title = getString(R.string.dialog_title_error);
					String msg = getString(R.string.error_date_range_limit);
					String posmsg = getString(R.string.dialog_positive_button_label_default);
					String negmsg = null;
					int requestCode = 0;

					SimpleDialogFragment.showDialog(getSupportFragmentManager(),
							TAG, title, msg, posmsg, negmsg, requestCode);

				} else {
					return true;
				}
			}
		}
		// This point is reached only after an overlap error or with an unknown kind, and both
		// yield false.
		Logger.logDetail(TAG, "checkDateTime", "END");
		return false;
	}

	/**
	 * Shows the 5-minute error dialog and returns false when the minute is not a multiple of 5;
	 * for example, 12 fails and 15 passes. onTimeChoose calls it before storing a picked time.
	 */
	private boolean checkFiveMinUnit(int minute) {
		Logger.logDetail(TAG, "check5min", "START");

		if (minute % 5 != 0) {
			String title = getString(R.string.dialog_title_error);
			String msg = getString(R.string.error_5min_unit);
			String posmsg = getString(R.string.dialog_positive_button_label_default);
			String negmsg = null;
			int requestCode = 0;

			SimpleDialogFragment.showDialog(getSupportFragmentManager(),
					TAG, title, msg, posmsg, negmsg, requestCode);

			Logger.logDetail(TAG, "check5min", "error");
			Logger.logDetail(TAG, "check5min", "END");
			return false;
      	}

		Logger.logDetail(TAG, "check5min", "END");
		return true;
	}

	/**
	 * The action bar's up arrow closes the screen without saving; other menu items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Dispatches on the request code given to SimpleDialogFragment.showDialog. Codes 1 and 2 start
	 * the update or the delete, codes 3 and 4 come from the completion dialogs and close the
	 * screen, and code 0, used by the plain error dialogs, does nothing.
	 */
	@Override
	public void onClickPositiveButton(int requestCode) {
		Thread thread;
		switch(requestCode) {
			// 変更確認 -> 変更実行
			case 1:
				// Builds the new sleep start from the edited fields. Seconds are zeroed, while
				// milliseconds keep the value getInstance took from the clock.
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.set(Calendar.YEAR, startYear);
				calendarStart.set(Calendar.MONTH, startMonth);
				calendarStart.set(Calendar.DAY_OF_MONTH, startDay);
				calendarStart.set(Calendar.HOUR_OF_DAY, startHour);
				calendarStart.set(Calendar.MINUTE, startMinute);
				calendarStart.set(Calendar.SECOND, 0);
				long startTimeInMillis = calendarStart.getTimeInMillis();

				Date sleepDateTime = new Date(startTimeInMillis);

				Calendar calendarEnd = Calendar.getInstance();
				calendarEnd.set(Calendar.YEAR, endYear);
				calendarEnd.set(Calendar.MONTH, endMonth);
				calendarEnd.set(Calendar.DAY_OF_MONTH, endDay);
				calendarEnd.set(Calendar.HOUR_OF_DAY, endHour);
				calendarEnd.set(Calendar.MINUTE, endMinute);
				calendarEnd.set(Calendar.SECOND, 0);
				long endTimeInMillis = calendarEnd.getTimeInMillis();

				Date wakeupDateTime = new Date(endTimeInMillis);

				// Set and Start Thread
				String input = makeModSleepDataJson(originalDate, sleepDateTime, wakeupDateTime);
				// While an update is running, a second one is refused and the JSON built just
				// above is dropped.
				if (modThread != null) {
					return;
				}
				thread = new Thread(new ModifySleepDataRunnable(this.getApplicationContext(), input));
				// modThread is assigned before start, so the guard above sees it at once;
				// onResponse clears it on the UI thread.
				modThread = thread;
				thread.start();
				break;
			// 削除確認 -> 削除実行
			case 2:
				// The delete body needs only the record's original start.
				String input2 = makeDeleteSleepDataJson(originalDate);
				if (deleteThread != null) {
					return;
				}
				thread = new Thread(new DeleteSleepDataRunnable(this.getApplicationContext(), input2));
				deleteThread = thread;
				thread.start();
				break;
			// 変更・削除完了 -> アクティビティ終了
			case 3:
			case 4:
				// Both completion codes call SleepDataListActivity.setFinishFlag before finishing,
				// so the list screen is notified in either case.
				SleepDataListActivity.setFinishFlag();
				finish();
				break;
			default:
		}
	}

	/**
	 * Negative, dismiss and cancel events need no action: closing a confirmation leaves the edited
	 * values in place.
	 */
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
	 * Receives the time from either TimeChooseDialog; chooseTimeId is the id given to newInstance
	 * and decides which fields change. A minute that is not a multiple of 5 is refused before
	 * anything is stored, so the old time and its text remain.
	 */
	@Override
	public void onTimeChoose(int chooseTimeId, int chooseDateResourceId, int hour, int minute) {
		Logger.logDetail(TAG, "TimePickerDialog#onChooseTime", "time :" + hour + ":" + minute);

		String hourStr = String.valueOf(hour);
        String minutesStr = String.valueOf(minute);
        String date;

        if (!checkFiveMinUnit(minute)) {
        	return;
        }

        // Pads both parts to two digits; for example, hour 7 and minute 5 become 07:05.
        if (hour < 10) {
            hourStr = "0" + String.valueOf(hour);
        }

        if (minute < 10) {
            minutesStr = "0" + String.valueOf(minute);
        }

        // Any other id is ignored, although the 5-minute check has already run by this point.
        switch(chooseTimeId) {
			case R.id.linearSleepAfter:
				startHour = hour;
				startMinute = minute;
				date = hourStr + ":" + minutesStr;
				sleepStartTimeEdit.setText(date);
				break;
			case R.id.linearGetupAfter:
				endHour = hour;
				endMinute = minute;
				date = hourStr + ":" + minutesStr;
				sleepEndTimeEdit.setText(date);
				break;
			default:
				break;
        }

	}

	// 睡眠削除データパラメータ　Json作成
	/*
	{"datas":[
	     {
	     	"device":128,
	     	"del_index_type":3,
	     	"vitals":[
	     		{
	     		"measuredate":"<削除開始日時>"
		     	}
	     	]
	     }
    ]}
	*/
	private String makeDeleteSleepDataJson(Date delStartDate) {
		// Builds the JSON text by hand; only the formatted date is inserted, so the shape of the
		// body never varies.
		Logger.logDetail(TAG, "makeDeleteSleepDataJson", "START");
		String json = "";
		// device 128 and del_index_type 3 are sent as fixed values.
		json = "{\"datas\":[{\"device\":128,\"del_index_type\":3,\"vitals\":[{\"measuredate\":\"" + WatashiMoveApiHelper.formatDateTime(delStartDate) + "\"";
        String jsonSub3 = json + "}";
        // The appended text closes the measuredate object, then the vitals array, the datas
        // element and the datas array, in that order.
        String jsonSub4 = jsonSub3 + "]}]}";
        Logger.logDetail(TAG, "makeDeleteSleepDataJson", jsonSub4);
        Logger.logDetail(TAG, "makeDeleteSleepDataJson", "END");
		return jsonSub4;
	}

	// 睡眠修正データパラメータ　Json作成
	/*
	{"datas":[
        {"device":128,
        	"vitals":[{"measuredate":"<対象開始日時>"
        	,"data_type":2
        	,"measuredatas":{"sleep_datetime":"<睡眠開始時間>", "wakeup_datetime":"<起床開始時間>"}
        }]
    }]}
	*/
	private String makeModSleepDataJson(Date delStartDate, Date sleepDate, Date wakeDate) {
		// Builds the update body by concatenation. measuredate carries the original start, so the
		// server can find the record, and measuredatas carries the new sleep and wake times, each
		// formatted by WatashiMoveApiHelper.formatDateTime. data_type 2 and device 128 are fixed
		// values.
		Logger.logDetail(TAG, "makeModSleepDataJson", "START");
		String json = "";
		json = "{\"datas\":[{\"device\":128,\"vitals\":[{\"measuredate\":\"" + WatashiMoveApiHelper.formatDateTime(delStartDate) + "\"";
        String jsonSub3 = json + ",\"data_type\":2,\"measuredatas\":{\"sleep_datetime\":\"" + WatashiMoveApiHelper.formatDateTime(sleepDate)
        		+ "\",\"wakeup_datetime\":\"" + WatashiMoveApiHelper.formatDateTime(wakeDate) + "\"}";
        // Closes the vitals element, then the vitals array, the datas element and the datas array.
        String jsonSub4 = jsonSub3 + "}";
        String jsonSub5 = jsonSub4 + "]}]}";

        Logger.logDetail(TAG, "makeModSleepDataJson", jsonSub5);
        Logger.logDetail(TAG, "makeModSleepDataJson", "END");
		return jsonSub5;
	}

	/**
	 * Sends the update on a worker thread. run() calls onPrepare and sendRequest in that order on
	 * that thread, then posts onResponse, which shows the dialogs, to the UI thread.
	 */
	private class ModifySleepDataRunnable implements Runnable {

		private final Context context;
		private final String json;
		/**
		 * Set by onPrepare; sendRequest fetches it again if that call failed and left it null.
		 */
		WatashiMoveApi api;

		ModifySleepDataRunnable(Context context, String body) {
			this.context = context;
			this.json = body;
		}

		/**
		 * Sends the PUT to api/measuredata.php, then waits 2 seconds before returning, so the
		 * progress dialog stays up that much longer. An interrupt only ends that wait early. Any
		 * WatashiMoveException, including one from getApi, becomes an error ApiResult tagged
		 * WMB-03 instead of propagating.
		 */
		protected ApiResult sendRequest(String... urls) {
			try {
				if (api == null) api = WatashiMoveApiHelper.getApi(getApplicationContext());
				String body = this.json;
				Logger.logDetail(TAG, "ModSleepDataRunnable#doInBackground", body);
				ApiResult apiresult = new ApiResult(api.freeFormatPutRequest("api/measuredata.php", body));
				try {
                	Thread.sleep(2000);
                } catch (InterruptedException e) {
                	Logger.logErrorDetail(TAG,"ModSleepDataRunnable#doInBackground", e);
                }
				return apiresult;
			} catch (WatashiMoveException e) {
				return new ApiResult(e, context, "WMB-03");
			}
		}
		/**
		 * Runs on the UI thread and clears modThread first, so a new update can start. Any status
		 * other than 200 goes to handleApiError.
		 */
		protected void onResponse(ApiResult apiresult) {
			modThread = null;

			if (apiresult.statusCode == 200) {
				String title = getString(R.string.dialog_title_confirm);
                String msg = getString(R.string.sleep_mod_complete);
                String posmsg = getString(R.string.dialog_positive_button_label_default);
                String negmsg = null;
                int requestCode = 3;

				// 更新件数
	            int updateCount = 0;
	            JSONObject resultJson;
				try {
					// String.valueOf turns a null value into the text null, which fails to parse.
					// After any parse failure the count stays 0: the completion dialog with
					// request code 3 still shows, but the refresh flag is not set.
					resultJson = new JSONObject(String.valueOf(apiresult.value));
					updateCount = resultJson.getInt("total_update_count");

				} catch (JSONException e) {
					Logger.logErrorDetail(TAG, "JsonException", e);
				}

				ProgressDialogFragment.hide(getSupportFragmentManager());
				SimpleDialogFragment.showDialog(getSupportFragmentManager(),
						TAG, title, msg, posmsg, negmsg, requestCode);

                // A positive count sets the stored need-update flag through SharedPreferencesUtil.
                if (updateCount > 0) {
                	Logger.logDetail(TAG, "ModSleepDataRunnable#onPostExecute", "睡眠時間変更完了 Update件数 :" + updateCount);
					SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);
                }

			} else {
				Logger.logDetail(TAG, "ModSleepDataRunnable#onPostExecute", "API実行失敗");
				ProgressDialogFragment.hide(getSupportFragmentManager());

				SleepRecordModActivity.this.handleApiError(apiresult);
			}
		}
		/**
		 * run() calls this first, so it runs on the worker thread, not on the UI thread.
		 */
		protected void onPrepare() {
			ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
			try {
				this.api = WatashiMoveApiHelper.getApi(getApplicationContext());
			} catch (WatashiMoveException e) {
				Logger.logErrorDetail("睡眠時間変更", e.getMessage(), e);
			}
		}
		@Override
		public void run() {
			onPrepare();
			final ApiResult result = sendRequest();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onResponse(result);
				}
			});
		}
	}

	/**
	 * Follows the same worker-thread flow as ModifySleepDataRunnable, but sends a DELETE with the
	 * body from makeDeleteSleepDataJson and finishes with request code 4.
	 */
	private class DeleteSleepDataRunnable implements Runnable {

		private final Context context;
		private final String json;
		WatashiMoveApi api;

		DeleteSleepDataRunnable(Context context, String body) {
			this.context = context;
			this.json = body;
		}

		/**
		 * Sends the DELETE and waits 2 seconds, as the update does; failures become an ApiResult
		 * tagged WMB-03.
		 */
		protected ApiResult sendRequest(String... urls) {
			try {
				if (api == null) api = WatashiMoveApiHelper.getApi(getApplicationContext());
				String body = json;
				Logger.logDetail(TAG, "DeleteSleepDataRunnable#doInBackground", "api/measuredata.php delete :" + body);
				ApiResult apiresult = new ApiResult(api.freeFormatDeleteRequest("api/measuredata.php", body));
				try {
                	Thread.sleep(2000);
                } catch (InterruptedException e) {
                	Logger.logErrorDetail(TAG,"DeleteSleepDataRunnable#doInBackground", e);
                }
				return apiresult;
			} catch (WatashiMoveException e) {
				return new ApiResult(e, context, "WMB-03");
			}
		}
		/**
		 * Clears deleteThread on the UI thread, so a new delete can start; statuses other than 200
		 * go to handleApiError.
		 */
		protected void onResponse(ApiResult apiresult) {
			deleteThread = null;
			if (apiresult.statusCode == 200) {
				String title = getString(R.string.dialog_title_confirm);
                String msg = getString(R.string.sleep_del_complete);
                String posmsg = getString(R.string.dialog_positive_button_label_default);
                String negmsg = null;
                int requestCode = 4;

                // 削除が発生した場合は真
                boolean delCount = false;
                JSONObject resultJson;
				try {
					resultJson = new JSONObject(String.valueOf(apiresult.value));
                    Gson gson = new Gson();
	                // total_del_count is read as a string and converted by Gson; for example, a
	                // count of 3 arrives as the text 3 and becomes the Integer 3. Only a count
	                // above 0 sets the refresh flag.
	                int delcount = gson.fromJson(resultJson.getString ("total_del_count"), Integer.class);
	                if (delcount > 0) {
	                  delCount = true;
	                }

                } catch (JSONException e) {
					Logger.logErrorDetail(TAG, "JsonException", e);
				}

                ProgressDialogFragment.hide(getSupportFragmentManager());

                SimpleDialogFragment.showDialog(getSupportFragmentManager(),
						TAG, title, msg, posmsg, negmsg, requestCode);
				if (delCount) {
                	Logger.logDetail(TAG, "DeleteSleepDataRunnable#onPostExecute", "完了");
					SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);
                }

			} else {
				Logger.logDetail(TAG, "DeleteSleepDataRunnable#onPostExecute", "API実行失敗");
				ProgressDialogFragment.hide(getSupportFragmentManager());

				handleApiError(apiresult);
			}
		}

		protected void onPrepare() {
			ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
			try {
				this.api = WatashiMoveApiHelper.getApi(getApplicationContext());
			} catch (WatashiMoveException e) {
				Logger.logErrorDetail(TAG,"DeleteSleepDataRunnable#onPreExecute", e);
			}
		}

		@Override
		public void run() {
			onPrepare();
			final ApiResult result = sendRequest();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onResponse(result);
				}
			});
		}
	}

	// API実行失敗時のエラーダイアログ表示
	private void handleApiError(ApiResult apiResult) {
    	// Picks an error dialog by ApiResult.statusCode: 3 for an HTTP failure, 1 for a
    	// WatashiMoveException split by subtype, 2 for an API error and 4 for a configuration
    	// error. Any other code shows nothing.
    	switch(apiResult.statusCode) {
	      	case 3:
	      		Exception e = apiResult.httpError;
	      		Logger.logError("SdkRunnableResult", "httperror:" + (e != null ? e.getMessage(): null));
                SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), apiResult.httpError, 1);
	      		break;
	      	case 1:
	      		WatashiMoveException error = apiResult.error;
	      		// The HTTP subtype gets the HTTP dialog. The API subtype has its error codes and
	      		// messages joined for the log before the API dialog is shown. Anything else gets
	      		// the unknown-error dialog.
	      		if (error instanceof WatashiMoveHttpException) {
	      			WatashiMoveHttpException httpex = (WatashiMoveHttpException) error;
	      			SdkErrorDialogs.showHttpError(this, getSupportFragmentManager(), httpex, 1);
	      		} else if (error instanceof WatashiMoveApiException) {
	      			WatashiMoveApiException aex = (WatashiMoveApiException) error;
	      			String apierrormsg = null;
	      			if(aex.getErrinfo() != null) {
	      				for (Errinfo errinfo : aex.getErrinfo()){
	      					apierrormsg += errinfo.getCode();
	      					apierrormsg += errinfo.getMessage();
	      				}
	      			}
	      			Logger.logError("SdkRunnableResult", apierrormsg);
	      			SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), aex, 1);
	      		} else {
	                SdkErrorDialogs.showUnknownError(this, getSupportFragmentManager(), apiResult.error, 0);
	      		}
	      		break;
	      	case 2:
	      		WatashiMoveApiException ex = apiResult.apiError;
	      		SdkErrorDialogs.showApiError(this, getSupportFragmentManager(), ex, 2);
	      		break;
	      	case 4:
	      		SdkErrorDialogs.showConfigError(this, getSupportFragmentManager(), apiResult.configError, 3);
	      		break;
	      	default:
	      		break;
      	}
	}

	@Override
	protected void onPause() {
		Logger.logDetail(TAG, "onPause", "START");
		super.onPause();

		// Leaving the screen hides the progress dialog, interrupts any running request thread and
		// clears its reference, so a new request can start after returning. In this class the
		// interrupt can only end the Thread.sleep in sendRequest early; run() still posts
		// onResponse once sendRequest returns.
		ProgressDialogFragment.hide(getSupportFragmentManager());
		if (deleteThread != null) {
            deleteThread.interrupt();
            deleteThread = null;
        }
		if (modThread != null) {
            modThread.interrupt();
            modThread = null;
        }

		Logger.logDetail(TAG, "onPause", "END");
	}
	@Override
    protected void onResume() {
		Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

		// The screen-view event is sent on every resume, not only on first creation.
		AnalyticsEvents.sendScreenView(getApplication(), "睡眠修正");

        Logger.logDetail(TAG, "onResume", "END");
    }
}
