package jp.co.belnovan.android.watashimove2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import standin.StandIns;
import standin.Store;

/**
 * The app's jobs against its servers (the server stand-in): login with ID and password, and the
 * launch checks of a member who is still signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        user = SignedInApp.member();
        store = StandIns.store();
        Screens.setOnline(true);
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        Intent next = Screens.await(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("the app opened no screen", next);
        return next;
    }

    /** The text of the message dialog the app shows (not of its progress dialog). */
    private static String dialogText() throws Exception {
        return Screens.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null ? null : Screens.messageOf(dialog);
        });
    }

    private Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, LauncherActivity.class);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private Activity loginWith(String id, String password) {
        Activity login = Robolectric.buildActivity(WmLoginInputActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.wmlogin_input_edit_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.wmlogin_input_edit_login_password)).setText(password);
        login.findViewById(R.id.wmlogin_input_next).performClick();
        return login;
    }

    @Test
    public void idAndPasswordLoginJoinsTheServiceAndLeadsAMemberWithoutDevicesToDeviceSelection() throws Exception {
        Intent next = nextStarted(loginWith(SignedInApp.LOGIN_ID, SignedInApp.PASSWORD));

        assertEquals(SelectDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("register_mode", -1));
        assertEquals(1, user.services.get(1).get("service_use_status").asInt());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessage() throws Exception {
        loginWith(SignedInApp.LOGIN_ID, "wrong999");

        assertEquals("ユーザー情報に誤りがあります。再度ログインを行ってください。", dialogText());
    }

    @Test
    public void launchWithAStoredTokenFollowsTheVersionCheckAndMaintenance() throws Exception {
        SharedPreferencesUtil.writePrivacyPolicyVersion(app, 3);
        WatashiMoveApiHelper.getAccessToken(SignedInApp.LOGIN_ID, SignedInApp.PASSWORD, app);
        // this installed version (2.0) is no longer current
        store.setVersionResult("2.0", 2);

        launch();
        assertEquals(app.getString(R.string.version_check_message), dialogText());

        store.setMaintenance(true);
        Intent next = nextStarted(launch());
        assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
    }
}
