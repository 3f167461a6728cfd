package jp.co.belnovan.android.watashimove2.activity.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * DatePickerDialog used by {@link SimpleDatePickerDialog}. The caller sets the buttons itself, and
 * its date-set listener only keeps the shown date in step with the picker.
 */
public class DatePickerFixDialog extends DatePickerDialog {

	public DatePickerFixDialog(final Context context, final OnDateSetListener listener, final int year,
			final int month, final int dayOfMonth) {
		super(context, listener, year, month, dayOfMonth);
	}
}
