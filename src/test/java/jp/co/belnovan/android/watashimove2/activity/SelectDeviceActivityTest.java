/*
 * Drives SelectDeviceActivity under Robolectric through open, which starts it with a register_mode
 * extra and idles the main looper so that work posted at startup runs before any assertion. Tests
 * click category buttons and model tiles, then read the next started intent from the activity's
 * shadow. Where no screen should open, they look for the expected text among every dialog shown so
 * far, as gathered by shownMessages. The last test seeds the signed-in member's server device list
 * and the phone's stored band pairing, then waits for the activity's user-info worker to end
 * before it reads preferences.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnovan.android.watashimove2.CompanionApp;
import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import standin.Exchange;
import standin.StandIns;
import standin.Store;

/**
 * Device selection: the category buttons open and close their lists of model tiles, a tile
 * opens the registration screen of its model, and the companion-app button its link screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {

    /**
     * Builds the activity with its mode extra, runs it through create, start and resume, and
     * returns it only after the main looper is idle.
     */
    private static SelectDeviceActivity open(int registerMode) {
        // As the launcher (first run, mode 0) and the main screen's device settings (mode 2) start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDeviceActivity.class)
                .putExtra("register_mode", registerMode);
        SelectDeviceActivity activity = Robolectric.buildActivity(SelectDeviceActivity.class, intent).setup().get();
        // Idling drains messages the activity posted during setup, so its views and any dialogs
        // reflect that startup work before a test inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The messages of the dialogs shown so far (a failed user-info fetch may add its own). */
    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        // All shown dialogs are collected, not just the latest, so a later unrelated dialog cannot
        // hide the expected one; callers therefore test with contains rather than equality.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(Screens.messageOf(dialog));
        }
        return messages;
    }

    @Test
    public void tileOpensTheRegistrationScreenOfItsModel() {
        // Mode 0 shows the skip button and the gadget list, while the weight list starts
        // collapsed; its tiles are still found by tag while the list is GONE.
        SelectDeviceActivity activity = open(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_skip).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gadget_device_list).getVisibility());
        View weightList = activity.findViewById(R.id.weight_device_list);
        assertEquals(View.GONE, weightList.getVisibility());
        // Weight tiles show the model only.
        assertEquals("HBF-252F", ((TextView) weightList.findViewWithTag("HBF-252F")).getText().toString());

        // Clicking the weight category expands its list.
        activity.findViewById(R.id.weight_category_button).performClick();
        assertEquals(View.VISIBLE, weightList.getVisibility());

        activity.findViewById(R.id.device_weight_hbf_252f).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call yields the next one or
        // null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The registration screen gets a serializable DeviceSetting: the model is the tile's text,
        // and the device is the body-composition id from the API's code enum, which is a different
        // type from the app's DeviceId imported above.
        DeviceSetting setting = (DeviceSetting) next.getSerializableExtra("device_setting");
        assertEquals("HBF-252F", setting.model);
        assertEquals(jp.valradex.api.code.DeviceId.BodyComposition, setting.device);
    }

    @Test
    public void settingsModeOnlyNotesAModelThatIsNotRegistered() {
        // Mode 2 hides both the skip button and the companion-app row.
        SelectDeviceActivity activity = open(2);
        assertEquals(View.GONE, activity.findViewById(R.id.button_skip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ogsc_setting_btn_row).getVisibility());

        activity.findViewById(R.id.blood_category_button).performClick();
        activity.findViewById(R.id.device_blood_hem_7510c).performClick();
        // Idle so that the dialog posted by the tile click is showing before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // In mode 2 an unregistered model starts no screen and only shows the not-registered
        // message.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shownMessages().contains(activity.getString(R.string.device_not_registered)));
    }

    /** C8: the companion-app button opens the link screen only once the companion app is installed. */
    @Test
    public void companionAppButtonOpensTheLinkScreenOnlyWithTheCompanionApp() {
        SelectDeviceActivity activity = open(0);
        // Before the companion app is installed, the click starts nothing and shows the
        // install-error message instead.
        activity.findViewById(R.id.ogsc_setting_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shownMessages().contains(activity.getString(R.string.dialog_message_ogsc_install_error)));

        // After the install, a fresh activity is opened so that it sees the installed state from
        // startup.
        CompanionApp.install("");
        activity = open(0);
        activity.findViewById(R.id.ogsc_setting_btn).performClick();
        assertEquals(OGSCSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A band on the server without its local name is not this phone's band: its stored pairing is cleared. */
    @Test
    public void bandWithoutLocalNameOnTheServerIsNotTakenAsThisPhonesBand() throws Exception {
        // start signs the member in and returns the member's record in the shared store.
        Store.User member = SignedInApp.start();
        // The store is locked while the device list changes, so the change does not interleave
        // with other code that locks the same store.
        synchronized (StandIns.store()) {
            // The added band entry has a device id, number and part number but no local-name
            // field.
            member.deviceinfo.add(Exchange.JSON.createObjectNode().put("device_id", DeviceId.MoveBand).put("number", 1)
                    .put("part_number", "WMB-03"));
        }
        // Gives the phone a stored pairing, a local name and a UUID, which the activity is
        // expected to clear.
        SharedPreferencesUtil.writeLocalName(RuntimeEnvironment.getApplication(), "MB3-0001");
        SharedPreferencesUtil.writeDeviceUuid(RuntimeEnvironment.getApplication(), "uuid-0001");
        SelectDeviceActivity activity = open(2);
        // Polls until the activity's private userInfoThread field, read by reflection, is null,
        // taken as the worker having finished; reading preferences earlier would race it.
        assertTrue(Screens.await(() -> ReflectionHelpers.getField(activity, "userInfoThread") == null));
        // An empty local name shows the stored pairing was cleared.
        assertEquals("", SharedPreferencesUtil.readLocalName(activity));
    }
}
