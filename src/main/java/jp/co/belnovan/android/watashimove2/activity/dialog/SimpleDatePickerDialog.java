/*
 * Shows a themed DatePickerFixDialog from static methods and tracks one dialog at a time in
 * currentDialog. Each show call first returns early if the activity is finishing, then dismisses
 * the tracked dialog and builds a new one with the given date, message and buttons. It bounds the
 * picker between definedStartDate (only when that lies in the past) and the current time, then
 * stores and shows the dialog. The picker is also published in the static datePicker field. The
 * variants differ in a fixed start date, or in hiding the year or day field; the day-hiding one
 * also retitles the dialog on each date change.
 */
package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * Simple DatePickerDialog.
 *
 */
public class SimpleDatePickerDialog {
	/**
	 * Shared by every show method and by the date-set listeners; it holds the last shown dialog
	 * until dismissCurrent clears it.
	 */
	private static Dialog currentDialog;
	/**
	 * Refers to the picker of the most recently built dialog and is not cleared when that dialog
	 * is dismissed.
	 */
	public static DatePicker datePicker;

	/**
	 * Does nothing when no dialog is showing, leaving currentDialog as it was.
	 */
	private static void dismissCurrent() {
		if (currentDialog != null && currentDialog.isShowing()) {
			try {
				currentDialog.dismiss();
			} catch (Exception e) {
				Logger.logErrorDetail("SimpleDatePickerDialog", e.getMessage(), e);
			}
			// Cleared even when dismiss threw, so the next show starts from a clean slot.
			currentDialog = null;
		}
	}

	public static boolean isShowing() {
		return currentDialog != null && currentDialog.isShowing();
	}

	/**
	 * 日付選択ダイアログを表示する. (最小値 2010/11/01 最大値システム時刻)
	 *
	 * @param context
	 * @param approveText
	 * @param denialText
	 * @param y
	 * @param m
	 * @param d
	 * @param title
	 * @param message
	 * @param okListener
	 * @param cancelListener
	 */
	public static void showDatePicker(final Context context, final CharSequence title, final CharSequence message,
			final int y, final int m, final int d, final String approveText,
			final DialogInterface.OnClickListener okListener,
			final String denialText, final DialogInterface.OnClickListener cancelListener) {

		Calendar cal = Calendar.getInstance();
		// Calendar months count from zero, so 10 is the eleventh month; the time of day stays that
		// of the current moment.
		cal.set(2010, 10, 1);
		Date definedStartDate = cal.getTime();
		showDatePickerWithDate(context, title, message, y, m, d, approveText, okListener, denialText, cancelListener,
				definedStartDate);
	}

	/**
	 * 日付選択ダイアログを表示する. (最小値 入力=最大値システム時刻)
	 *
	 * @param context
	 * @param title
	 * @param message
	 * @param y
	 * @param m
	 * @param d
	 * @param approveText
	 * @param okListener
	 * @param denialText
	 * @param cancelListener
	 * @param definedStartDate 選択可能な最小日付 (現在時刻より前の場合のみ適用)
	 */
	public static void showDatePickerWithDate(final Context context, final CharSequence title,
			final CharSequence message, final int y, final int m, final int d, final String approveText,
			final DialogInterface.OnClickListener okListener, final String denialText,
			final DialogInterface.OnClickListener cancelListener,
			final Date definedStartDate) {

		// context must be an Activity, or the cast throws ClassCastException; a finishing activity
		// gets no dialog.
		if (((Activity) context).isFinishing()) return;

		if (isShowing()) {
			dismissCurrent();
		}

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(final DatePicker picker, final int year, final int month, final int day) {
				// Writes the chosen date back into the dialog; the cast holds because every show
				// method stores a DatePickerFixDialog in currentDialog.
				if (currentDialog != null) {
					((DatePickerFixDialog) currentDialog).updateDate(year, month, day);
				}
			}
		};
		// Applies DialogThemeHoloLight to the dialog without changing the caller's context.
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.DialogThemeHoloLight);

		DatePickerFixDialog dialog = new DatePickerFixDialog(
				themeWrapper,
				dateSetListener, y, m, d);

		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, approveText, okListener);
		// Without a cancel listener, the negative button only dismisses.
		if (cancelListener != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, denialText, cancelListener);
		} else {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, denialText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
		}
		dialog.setCancelable(true);
		// Back press or a cancel only dismisses, without calling okListener or cancelListener.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		datePicker = dialog.getDatePicker();

		// Example: the fixed start from showDatePicker is in the past and becomes the minimum; a
		// future start is skipped, so the minimum never exceeds the maximum set next.
		if (definedStartDate.before(Calendar.getInstance().getTime())) {
			datePicker.setMinDate(definedStartDate.getTime());
		}
		// The maximum is the current instant, so future dates cannot be chosen.
		datePicker.setMaxDate(new Date().getTime());
		// Stored before show so the date-set listener can reach it.
		currentDialog = dialog;
		currentDialog.show();

	}

	/**
	 * Same as showDatePickerWithDate, except that the year field is hidden.
	 */
	public static void showDatePickerHidingYear(final Context context, final CharSequence title,
			final CharSequence message, final int y, final int m, final int d, final String approveText,
			final DialogInterface.OnClickListener okListener, final String denialText,
			final DialogInterface.OnClickListener cancelListener,
			final Date definedStartDate) {

		if (((Activity) context).isFinishing()) return;

		if (isShowing()) {
			dismissCurrent();
		}

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(final DatePicker picker, final int year, final int month, final int day) {
				if (currentDialog != null) {
					((DatePickerFixDialog) currentDialog).updateDate(year, month, day);
				}
			}
		};
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.DialogThemeHoloLight);

		DatePickerFixDialog dialog = new DatePickerFixDialog(
				themeWrapper,
				dateSetListener, y, m, d);

		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, approveText, okListener);
		if (cancelListener != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, denialText, cancelListener);
		} else {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, denialText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
		}
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		datePicker = dialog.getDatePicker();

		// 年の入力欄を非表示にする
		int yearPickerId = Resources.getSystem().getIdentifier("year", "id", "android");
		// Finds the year view by the framework id "year", so this relies on the picker's layout
		// containing a view with that id.
		View yearButton = datePicker.findViewById(yearPickerId);
		yearButton.setVisibility(View.GONE);

		if (definedStartDate.before(Calendar.getInstance().getTime())) {
			datePicker.setMinDate(definedStartDate.getTime());
		}
		datePicker.setMaxDate(new Date().getTime());
		currentDialog = dialog;
		currentDialog.show();

	}

	/**
	 * Like showDatePickerWithDate, but hides the day field on older releases and keeps the title
	 * in step with the chosen year and month.
	 */
	public static void showDatePickerHidingDay(final Context context, final CharSequence title,
			final CharSequence message, final int y, final int m, final int d, final String approveText,
			final DialogInterface.OnClickListener okListener, final String denialText,
			final DialogInterface.OnClickListener cancelListener,
			final Date definedStartDate) {

		if (((Activity) context).isFinishing()) {
			return;
		}

		if (isShowing()) {
			dismissCurrent();
		}

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(final DatePicker picker, final int year, final int month, final int day) {
				if (currentDialog != null) {
					((DatePickerFixDialog) currentDialog).updateDate(year, month, day);
				}
			}
		};
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.DialogThemeHoloLight);

		DatePickerFixDialog dialog = new DatePickerFixDialog(
				themeWrapper,
				dateSetListener, y, m, d);

		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, approveText, okListener);
		if (cancelListener != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, denialText, cancelListener);
		} else {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, denialText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
		}
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		datePicker = dialog.getDatePicker();

		// The day view is hidden by the framework id "day" only on API 23 and lower; newer
		// releases still show it.
		if (Build.VERSION.SDK_INT <= 23) {
			int dayPickerId = Resources.getSystem().getIdentifier("day", "id", "android");
			View dayPickerView = datePicker.findViewById(dayPickerId);
			dayPickerView.setVisibility(View.GONE);
		}

		if (definedStartDate.before(Calendar.getInstance().getTime())) {
			datePicker.setMinDate(definedStartDate.getTime());
		}

		datePicker.setMaxDate(new Date().getTime());
		currentDialog = dialog;

		// The caller's title shows until the first date change replaces it.
		if (title != null)
			currentDialog.setTitle(title);

		// Shown before init below, which resets the picker to y, m, d and installs the title
		// listener.
		currentDialog.show();

		// 日付が変わるたびにタイトルを「年月」表記で更新する
		datePicker.init(y, m, d, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from zero, so 0 is shown as 1月; the day is left out of the
				// title.
				currentDialog.setTitle(String.valueOf(year) + "年" + String.valueOf((monthOfYear + 1)) + "月");
			}
		});

	}

}
