/*
 * Drives the blood-pressure input screen: a touch on the pulse field opens a dialog holding a
 * NumberPicker, the positive button writes the picked value into the field and the neutral button
 * empties it. The main looper is idled after each click so posted work has run before the field is
 * read.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.findPicker;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnovan.android.watashimove2.R;

/**
 * The pulse on the blood-pressure input screen is picked with the number-choose dialog; its
 * neutral button ("not measured") clears the field instead of choosing a number.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodRecordAddActivityTest {

    /**
     * Sends a bare ACTION_UP at (0, 0) to the field, then idles the looper so the dialog exists,
     * and returns the newest dialog Robolectric recorded, which is the one this touch opened.
     */
    private static AlertDialog openPulsePicker(EditText pulse) {
        long now = SystemClock.uptimeMillis();
        pulse.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pulsePickerSetsValueAndNeutralClearsIt() {
        Activity activity = Robolectric.buildActivity(BloodRecordAddActivity.class).setup().get();
        EditText pulse = (EditText) activity.findViewById(R.id.blood_edit_pulse);

        AlertDialog dialog = openPulsePicker(pulse);
        NumberPicker picker = findPicker(dialog.getWindow().getDecorView());
        // 30 to 180 beats per minute in steps of 1.
        picker.setValue(72 - 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("72", pulse.getText().toString());

        // Reopens the picker on a field that now reads 72, so the neutral button is shown to clear
        // a filled field.
        dialog = openPulsePicker(pulse);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", pulse.getText().toString());
    }
}
