/*
 * Opens the year-hiding date picker on a bare activity and checks that the platform's year view
 * inside it is gone.
 */
package jp.co.belnovan.android.watashimove2.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The date pickers that the record and setting screens open.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleDatePickerDialogTest {

    @Test
    public void yearHidingPickerShowsWithoutItsYearField() {
        // The sleep record screen opens this picker on API 23 and below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDatePickerDialog.showDatePickerHidingYear(activity, "日付", null, 2024, 4, 20, "OK", null,
                "キャンセル", null, new Date(0));

        assertTrue(SimpleDatePickerDialog.isShowing());
        // The static datePicker field holds the picker just shown, so its year view can be found
        // by the platform's own resource ID for "year".
        View year = SimpleDatePickerDialog.datePicker.findViewById(
                Resources.getSystem().getIdentifier("year", "id", "android"));
        assertEquals(View.GONE, year.getVisibility());
    }
}
