package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.assertOpen;
import static jp.co.belnovan.android.watashimove2.Screens.messageOf;
import static jp.co.belnovan.android.watashimove2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.valradex.api.code.DeviceId;

/**
 * The Wi-Fi scale (HBF-253W): registration asks for the initials shown on the scale and then the
 * scale's PIN; the settings screen lists the scale's items.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiScaleScreensTest {

    /** What device selection passes for the HBF-253W tile: the setting, the prefecture and initials from user info. */
    private static Intent fromDeviceSelection() {
        return new Intent()
                .putExtra("device_setting", new DeviceSetting(DeviceId.BodyComposition, "HBF-253W", 0))
                .putExtra("prefecture", (short) 13)
                .putExtra("initial", "ABC");
    }

    @Test
    public void everyScreenOpensFromItsCaller() {
        assertOpen(open(WiFiInitialSettingActivity.class, fromDeviceSelection()), R.id.area_setting_btn);
        assertOpen(open(WiFiInputPIDActivity.class, fromDeviceSelection()), R.id.title_txt3);
        WiFiSettingScalesActivity settings = open(WiFiSettingScalesActivity.class, fromDeviceSelection());
        assertOpen(settings, R.id.setting_wifi_change);
        // Header, initials, weight only and the display items.
        assertEquals(4, ((ListView) settings.findViewById(R.id.list)).getAdapter().getCount());
        assertOpen(open(WiFiInitialChangeActivity.class, new Intent()
                .putExtra("initialValueKey", "ABC").putExtra("initial", "ABC")), R.id.setting_button);
        // After registration (mode 1) and from the settings screen (mode 2), which adds its title.
        assertOpen(open(WiFiSettingSkipActivity.class, new Intent().putExtra("register_mode", 1)), R.id.complete_button);
        WiFiSettingSkipActivity skip = open(WiFiSettingSkipActivity.class, new Intent().putExtra("register_mode", 2));
        assertEquals(skip.getString(R.string.data_upload_sub_title),
                ((TextView) skip.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void initialsMustHaveThreeLettersBeforeThePinScreen() {
        WiFiInitialSettingActivity activity = open(WiFiInitialSettingActivity.class, fromDeviceSelection());
        EditText initials = activity.findViewById(R.id.title_txt);
        assertEquals("ABC", initials.getText().toString());

        initials.setText("ab");
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_input_initial), messageOf(error));

        initials.setText("xyz");
        activity.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WiFiInputPIDActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(13, next.getShortExtra("prefecture", (short) 0));
        assertEquals("XYZ", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("intentInputInitialKey", null));
    }
}
