/*
 * Checks that the goal-step screen's number picker sets the goal the screen returns. The test
 * opens the screen as the settings list would (mode 2), with a setting whose goal is 8000. It then
 * clicks the goal row to show the picker dialog, moves the picker and confirms. Finally it reads
 * both the shown text and the setting in the result intent.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.findPicker;
import static jp.co.belnovan.android.watashimove2.Screens.withCurrent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SettingInfo;
import jp.co.belnovan.android.watashimove2.type.SwitchState;

/**
 * The MoveBand3 goal-step screen asks for the goal through the number-choose dialog; the number
 * chosen there becomes the goal the screen hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class MB3StepSettingActivityTest {

    @Test
    public void chosenGoalStepIsShownAndReturned() {
        SettingInfo info = new SettingInfo();
        info.goalStepAttainAlert = SwitchState.ON.getValue();
        info.goalStep = 8000;
        // withCurrent puts the info in the setting's current list, which the test reads back below
        // through currentinfo.get(0).
        DeviceSetting setting = withCurrent(new DeviceSetting(), info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MB3StepSettingActivity.class)
                .putExtra("device_setting", setting)
                .putExtra("register_mode", 2);
        MB3StepSettingActivity activity = Robolectric.buildActivity(MB3StepSettingActivity.class, intent).setup().get();

        activity.findViewById(R.id.achieve_step_container).performClick();
        // Idling the main looper lets the dialog fragment's transaction run, so that its dialog
        // exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // the picker's own dialog, not the latest one (a thread another test left may show one)
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_number_picker")).getDialog();
        NumberPicker picker = findPicker(dialog.getWindow().getDecorView());
        assertNotNull(picker);
        // The picker opens on the current goal, one entry per 1,000 steps from 1,000.
        assertEquals("8000", picker.getDisplayedValues()[picker.getValue()]);

        // Index 11 means 12,000 steps: the entries start at 1,000 and rise by 1,000, so the
        // opening 8000 sat at index 7.
        picker.setValue(11);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen shows the chosen goal with a thousands separator.
        assertEquals("12,000", ((TextView) activity.findViewById(R.id.achievement_step_text_view)).getText().toString());

        activity.findViewById(R.id.btn_next).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        DeviceSetting returned = (DeviceSetting) result.getSerializableExtra("device_setting");
        // The returned setting holds the goal as the plain number 12000, not the formatted text.
        assertEquals(Integer.valueOf(12000), returned.currentinfo.get(0).settinginfo.goalStep);
    }
}
