/*
 * Exercises the Wi-Fi scale screens under Robolectric. The initials screen checks the initials and
 * saves them to the default preferences, the PIN screen reads them back to register the scale on
 * the server, and the settings screen lists the items loaded for the signed-in member.
 * fromDeviceSelection builds the extras these screens expect. The tests change the server store
 * only inside blocks synchronized on it, and await polls until answers from background requests
 * arrive. After each test the server API cache is cleared.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.assertOpen;
import static jp.co.belnovan.android.watashimove2.Screens.await;
import static jp.co.belnovan.android.watashimove2.Screens.messageOf;
import static jp.co.belnovan.android.watashimove2.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnovan.android.watashimove2.FreshProcess;
import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.model.DeviceSetting;
import jp.co.belnovan.android.watashimove2.model.SectionListModel;
import jp.co.belnovan.android.watashimove2.util.CustomAlertDialog;
import jp.valradex.api.code.DeviceId;
import standin.Exchange;
import standin.StandIns;
import standin.Store;

/**
 * The Wi-Fi scale (HBF-253W): registration asks for the initials shown on the scale and then the
 * scale's PIN; the settings screen lists the scale's items.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiScaleScreensTest {

    /** What device selection passes for the HBF-253W tile: the setting, the prefecture and initials from user info. */
    private static Intent fromDeviceSelection() {
        // The prefecture is put as a short, so a screen must read it with getShortExtra, as the
        // initials test does when it checks 13 on the PIN screen's intent.
        return new Intent()
                .putExtra("device_setting", new DeviceSetting(DeviceId.BodyComposition, "HBF-253W", 0))
                .putExtra("prefecture", (short) 13)
                .putExtra("initial", "ABC");
    }

    /** The next test is a new process, not signed in as the member that registered a scale here. */
    @After
    public void endProcess() {
        // Clears the cached server API state that SignedInApp.start leaves, so a later test does
        // not start already signed in.
        FreshProcess.clearServerApiCache();
    }

    @Test
    public void everyScreenOpensFromItsCaller() {
        // Each screen is opened with only the extras its caller passes, then checked for a view
        // from its own layout.
        assertOpen(open(WiFiInitialSettingActivity.class, fromDeviceSelection()), R.id.area_setting_btn);
        assertOpen(open(WiFiInputPIDActivity.class, fromDeviceSelection()), R.id.title_txt3);
        WiFiSettingScalesActivity settings = open(WiFiSettingScalesActivity.class, fromDeviceSelection());
        assertOpen(settings, R.id.setting_wifi_change);
        // Header, initials, weight only and the display items.
        assertEquals(4, ((ListView) settings.findViewById(R.id.list)).getAdapter().getCount());
        // The initials change screen receives the current initials under both keys.
        assertOpen(open(WiFiInitialChangeActivity.class, new Intent()
                .putExtra("initialValueKey", "ABC").putExtra("initial", "ABC")), R.id.setting_button);
        // After registration (mode 1) and from the settings screen (mode 2), which adds its title.
        assertOpen(open(WiFiSettingSkipActivity.class, new Intent().putExtra("register_mode", 1)), R.id.complete_button);
        WiFiSettingSkipActivity skip = open(WiFiSettingSkipActivity.class, new Intent().putExtra("register_mode", 2));
        assertEquals(skip.getString(R.string.data_upload_sub_title),
                ((TextView) skip.findViewById(R.id.title)).getText().toString());
    }

    /** The settings screen's display-items dialog is shown again, with its items, when the screen is turned. */
    @Test
    public void displayItemsDialogIsShownAgainWhenTheScreenTurns() throws Exception {
        // Seeds the member's settings for this scale under key "2/HBF-253W", number 1, with
        // initials XYZ.
        Store.User member = SignedInApp.start();
        synchronized (StandIns.store()) {
            member.eqsettings.computeIfAbsent("2/HBF-253W", k -> new TreeMap<>())
                    .put(1, Exchange.JSON.createObjectNode().put("initial", "XYZ"));
        }
        ActivityController<WiFiSettingScalesActivity> screen = Robolectric.buildActivity(WiFiSettingScalesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WiFiSettingScalesActivity.class)
                        .putExtras(fromDeviceSelection())).setup();
        final ListView list = screen.get().findViewById(R.id.list);
        // Item 1 is the initials row, so waiting for XYZ shows that the settings were fetched
        // before the row is clicked.
        assertTrue(await(() -> "XYZ".equals(((SectionListModel) list.getAdapter().getItem(1)).getValue())));
        // Position 3 is the display-items row (header 0, initials 1, weight only 2), and clicking
        // it opens the dialog fragment.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate tears the activity down and builds it again as a rotation does, so the dialog
        // has to be looked up again by its tag in the new activity's fragment manager.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        CustomAlertDialog dialog = (CustomAlertDialog) screen.get().getSupportFragmentManager()
                .findFragmentByTag("WiFiSettingScalesActivity");
        ListView items = dialog.getDialog().findViewById(R.id.listView);
        // After the rebuild, the restored dialog still lists all 7 display items.
        assertEquals(7, items.getAdapter().getCount());
    }

    @Test
    public void initialsMustHaveThreeLettersBeforeThePinScreen() {
        WiFiInitialSettingActivity activity = open(WiFiInitialSettingActivity.class, fromDeviceSelection());
        EditText initials = activity.findViewById(R.id.title_txt);
        assertEquals("ABC", initials.getText().toString());

        // Two letters are rejected with an error dialog, and no next screen starts.
        initials.setText("ab");
        activity.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_input_initial), messageOf(error));

        // Three lowercase letters pass and are saved uppercase as XYZ under intentInputInitialKey,
        // where the PIN test below puts its own initials.
        initials.setText("xyz");
        activity.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WiFiInputPIDActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(13, next.getShortExtra("prefecture", (short) 0));
        assertEquals("XYZ", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("intentInputInitialKey", null));
    }

    @Test
    public void pinOfAScaleOnTheServerRegistersItUnlessTheInitialsClash() throws Exception {
        Store.User member = SignedInApp.start();
        Store store = StandIns.store();
        // The scale's 16-character ID, which the loop below types into the PIN fields.
        Store.Device scale = store.putDevice("AB12CD34EF56GH78", DeviceId.BodyComposition, "HBF-253W", null, 4);
        Store.User other = store.addUser("hanako02", "pass5678");
        synchronized (store) {
            // another member on number 3, with the settings the app writes (under number 1)
            scale.numbers.put(3, other);
            other.eqsettings.computeIfAbsent("2/HBF-253W", k -> new TreeMap<>())
                    .put(1, Exchange.JSON.createObjectNode().put("initial", "XYZ"));
        }
        WiFiInputPIDActivity activity = open(WiFiInputPIDActivity.class, fromDeviceSelection());
        int[] fields = {R.id.title_txt, R.id.title_txt1, R.id.title_txt2, R.id.title_txt3};
        // Splits the ID into four fields of 4 characters: i=0 gives AB12 and i=3 gives GH78.
        for (int i = 0; i < 4; i++) {
            ((EditText) activity.findViewById(fields[i])).setText("AB12CD34EF56GH78".substring(4 * i, 4 * i + 4));
        }
        // XYZ matches the initials the other member stored for this scale, so the click must show
        // the duplication error.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("intentInputInitialKey", "XYZ").commit();
        activity.findViewById(R.id.next_button).performClick();
        String clash = activity.getString(R.string.initial_duplication_error_message);
        // Polled because the check answers off the main thread; the dialog's message is compared
        // as a string.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && clash.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))));

        // With ABC there is no clash, so the same click registers the scale.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("intentInputInitialKey", "ABC").commit();
        activity.findViewById(R.id.next_button).performClick();
        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(WiFiSettingSkipActivity.class.getName(), next.getComponent().getClassName());
        synchronized (store) {
            // The member gets number 1 on the scale, and ABC is stored under settings number 1.
            assertEquals(Integer.valueOf(1), scale.numberOf(member));
            assertEquals("ABC", member.eqsettings.get("2/HBF-253W").get(1).path("initial").asText());
        }
    }
}
