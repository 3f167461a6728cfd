/*
 * Runs the app's login, profile-completion and launch flows under Robolectric against the users
 * held in the Store from StandIns. setUp takes the signed-in member and the store and puts the
 * device online before each test. The helpers build the launcher or the login screen, fill in
 * fields and click. nextStarted and dialogText wait through Screens.await, because the app's
 * server calls answer off the main thread. Each test then checks both what the app showed (the
 * next intent or the dialog text) and what the Store's user records kept.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fasterxml.jackson.databind.JsonNode;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDatePickerDialog;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.fragment.AccountSetupFragment2;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import standin.StandIns;
import standin.Store;

/**
 * The app's jobs against its servers (the server stand-in): login with ID and password, completing
 * a placeholder profile after it, and the launch checks of a member who is still signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInJobsTest {

    /**
     * Application context used for the launch intent and for preference reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        user = SignedInApp.member();
        store = StandIns.store();
        // Every test starts online.
        Screens.setOnline(true);
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // Waits until the activity has started a screen; if the wait ends with null, the assertion
        // fails with the given message.
        Intent next = Screens.await(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("the app opened no screen", next);
        return next;
    }

    /** The text of the message dialog the app shows (not of its progress dialog). */
    private static String dialogText() throws Exception {
        // Re-reads the latest dialog on every poll and returns null while none exists. A message
        // dialog that replaces a progress dialog is therefore the one whose text comes back.
        return Screens.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null ? null : Screens.messageOf(dialog);
        });
    }

    private Activity launch() {
        // The MAIN/LAUNCHER intent matches how the system starts the app from the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LauncherActivity.class);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private Activity loginWith(String id, String password) {
        // Each call builds a fresh login screen, fills its ID and password fields, and sends them
        // with the next button.
        Activity login = Robolectric.buildActivity(WmLoginInputActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.wmlogin_input_edit_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.wmlogin_input_edit_login_password)).setText(password);
        login.findViewById(R.id.wmlogin_input_next).performClick();
        return login;
    }

    @Test
    public void idAndPasswordLoginJoinsTheServiceAndLeadsAMemberWithoutDevicesToDeviceSelection() throws Exception {
        // The member's known ID and password are accepted.
        Intent next = nextStarted(loginWith(SignedInApp.LOGIN_ID, SignedInApp.PASSWORD));

        assertEquals(SelectDeviceActivity.class.getName(), next.getComponent().getClassName());
        // Mode 0 is device selection's first-run mode.
        assertEquals(0, next.getIntExtra("register_mode", -1));
        // On the server record, login set the member's service entry at index 1 to use status 1.
        assertEquals(1, user.services.get(1).get("service_use_status").asInt());
    }

    @Test
    public void aMemberWithPlaceholderProfileCompletesItAfterLoginAndTheServerKeepsIt() throws Exception {
        // a member the server still holds placeholder (dummy-flagged) profile values for
        Store.User newcomer = store.addUser("hanako02", "pass5678");
        // A newly added user with placeholder values is sent to account setup rather than to
        // device selection.
        Intent toSetup = nextStarted(loginWith("hanako02", "pass5678"));
        assertEquals(WmAccountSetupActivity.class.getName(), toSetup.getComponent().getClassName());

        WmAccountSetupActivity setup = Robolectric.buildActivity(WmAccountSetupActivity.class, toSetup)
                .setup().get();
        // The setup screen opens on AccountSetupFragment2.
        assertNotNull(Screens.shown(setup, AccountSetupFragment2.class));
        setup.findViewById(R.id.account_setup_birth).performClick();
        AlertDialog birthday = Screens.latestDialog();
        // DatePicker months are zero-based, so 1990, 4, 20 is 20 May, stored below as 19900520.
        SimpleDatePickerDialog.datePicker.updateDate(1990, 4, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        setup.findViewById(R.id.account_setup_user_height).performClick();
        AlertDialog height = Screens.latestDialog();
        // Picking 158 comes back as 158.0 both in the server's bodyinfo and in the local height
        // preference.
        Screens.findPicker(height.getWindow().getDecorView()).setValue(158);
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The female button yields sex 2 on the server and WOMEN in preferences.
        setup.findViewById(R.id.account_setup_gender_femail).performClick();
        setup.findViewById(R.id.account_setup_user_region).performClick();
        AlertDialog region = Screens.latestDialog();
        // List positions are zero-based, so position 26 is the 27th entry, which is why prefecture
        // 27 is expected after submitting.
        shadowOf(region.getListView()).performItemClick(26); // 大阪府, code 27
        region.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the region choice is applied before the profile is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.submitProfile).performClick();

        // After the profile is submitted, the app returns to the launcher.
        Intent next = nextStarted(setup);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        JsonNode body = newcomer.userinfo.get("bodyinfo");
        assertEquals("19900520", body.get("birthday").asText());
        assertEquals(2, body.get("sex").asInt());
        assertEquals(158.0, body.get("height").asDouble(), 0.001);
        assertEquals(27, newcomer.userinfo.get("profile").get("prefecture").asInt());
        // Each completed value has its dummy flag cleared to 0 on the server.
        for (String flag : new String[] {"birthday", "sex", "height"}) {
            assertEquals(flag, 0, body.get(flag + "_dummy_flag").asInt());
        }
        assertEquals(0, newcomer.userinfo.get("profile").get("prefecture_dummy_flag").asInt());
        assertEquals("WOMEN", SharedPreferencesUtil.readMySex(app));
        assertEquals(158.0f, SharedPreferencesUtil.readMyHeight(app), 0.001f);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        // A wrong password for the known login ID.
        loginWith(SignedInApp.LOGIN_ID, "wrong999");

        assertEquals("ユーザー情報に誤りがあります。再度ログインを行ってください。", dialogText());
    }

    @Test
    public void launchWithAStoredTokenFollowsTheVersionCheckAndMaintenance() throws Exception {
        // Prepares a signed-in launch: a stored privacy-policy version, and an access token
        // fetched with the member's credentials.
        SharedPreferencesUtil.writePrivacyPolicyVersion(app, 3);
        WatashiMoveApiHelper.getAccessToken(SignedInApp.LOGIN_ID, SignedInApp.PASSWORD, app);
        // this installed version (2.0) is no longer current
        store.setVersionResult("2.0", 2);

        // The first launch shows the version-check message.
        launch();
        assertEquals(app.getString(R.string.version_check_message), dialogText());

        // With maintenance switched on, a second launch opens the maintenance screen instead.
        store.setMaintenance(true);
        Intent next = nextStarted(launch());
        assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
    }
}
