/*
 * Drives the pre-login screens in Robolectric. Each test builds an activity from an intent, clicks
 * its buttons, and follows the next started intent to build the screen that intent names. The
 * first test walks from the start screen to the login form and then to the sign-up choice. The
 * second feeds a table of bad ID and password pairs through the login form's next button and reads
 * the dialog each pair raises. The third switches the shared online flag around the sign-up button
 * and its retry dialog.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.latestDialog;
import static jp.co.belnovan.android.watashimove2.Screens.messageOf;
import static jp.co.belnovan.android.watashimove2.Screens.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;

/**
 * Before login: the start screen, the ID/password login screen and the choice of how to sign up.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * The Robolectric application shared by every test here, used to build intents and to read
     * string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startScreenLeadsToLoginAndToSignUp() throws Exception {
        // The launcher opens the start screen with a plain intent when no login is stored.
        Activity start = Robolectric.buildActivity(WmLoginActivity.class,
                new Intent(app, WmLoginActivity.class)).setup().get();
        // The expected version label is read from the package manager, so the test follows
        // whatever version name the build declares; the screen shows it with a leading v.
        String versionName = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA).versionName;
        assertEquals("v" + versionName, ((TextView) start.findViewById(R.id.text_version)).getText().toString());

        start.findViewById(R.id.wm_login).performClick();
        Intent toLogin = shadowOf(start).getNextStartedActivity();
        assertEquals(WmLoginInputActivity.class.getName(), toLogin.getComponent().getClassName());
        // Clicking the login button also ends the start screen.
        assertTrue(start.isFinishing());

        Activity login = Robolectric.buildActivity(WmLoginInputActivity.class, toLogin).setup().get();
        View form = login.findViewById(R.id.wm_login_accord_view_id);
        // The ID/password form opens and closes under its toggle button.
        assertEquals(View.GONE, form.getVisibility());
        login.findViewById(R.id.wmlogin_view_button).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());

        // A second start screen is built because the first one is already finishing after its
        // login click.
        Activity start2 = Robolectric.buildActivity(WmLoginActivity.class,
                new Intent(app, WmLoginActivity.class)).setup().get();
        start2.findViewById(R.id.wm_register).performClick();
        Intent toSignUp = shadowOf(start2).getNextStartedActivity();
        assertEquals(SelectAccountRegisterActivity.class.getName(), toSignUp.getComponent().getClassName());

        Activity signUp = Robolectric.buildActivity(SelectAccountRegisterActivity.class, toSignUp).setup().get();
        // The sign-up screen shows the resource's text without its markup, so every tag of the
        // form <...> is stripped from the expected value before comparing.
        assertEquals(app.getString(R.string.wm_register_info).replaceAll("<[^>]+>", ""),
                ((TextView) signUp.findViewById(R.id.wm_register_daccount_info_id)).getText().toString());
    }

    @Test
    public void loginRejectsIdOrPasswordOutsideTheRules() {
        Activity login = Robolectric.buildActivity(WmLoginInputActivity.class,
                new Intent(app, WmLoginInputActivity.class)).setup().get();
        // The ID/password form stays hidden until its toggle is clicked, so it is opened once
        // before any input is typed.
        login.findViewById(R.id.wmlogin_view_button).performClick();
        EditText id = login.findViewById(R.id.wmlogin_input_edit_login_id);
        EditText password = login.findViewById(R.id.wmlogin_input_edit_login_password);
        String idError = app.getString(R.string.wm_register_id_error);
        String passwordError = app.getString(R.string.wm_register_password_error);

        // Each row is one try on the same screen. Empty input gets its own single message instead
        // of the rule errors. The last row breaks both rules, so the two messages are joined by a
        // blank line.
        String[][] cases = {
                // id, password, expected message
                {"", "", app.getString(R.string.wm_login_error_dialog1_text1)},
                {"abc", "abcd1234", idError},               // shorter than min_id_length
                {"user@1", "abcd1234", idError},            // '@' is not allowed in an ID
                {"user_01", "abc1234", passwordError},      // shorter than min_password_length
                {"user_01", "abcd_1234", passwordError},    // passwords are letters and digits only
                {"a", "b", idError + "\n\n" + passwordError},
        };
        for (String[] c : cases) {
            id.setText(c[0]);
            password.setText(c[1]);
            login.findViewById(R.id.wmlogin_input_next).performClick();
            AlertDialog dialog = latestDialog();
            // The ID and password are joined into the assertion message so a failing row is named
            // in the test output.
            assertEquals(c[0] + "/" + c[1], c[2], messageOf(dialog));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the main looper lets the dialog's dismissal finish before the next row; the
            // screen must still be open, since rejected input never moves on.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void signUpOpensOnlyWithANetwork() {
        Activity signUp = Robolectric.buildActivity(SelectAccountRegisterActivity.class,
                new Intent(app, SelectAccountRegisterActivity.class)).setup().get();

        // With the network flag off, the register button raises a retry dialog instead of starting
        // the next screen.
        setOnline(false);
        signUp.findViewById(R.id.docomo_id_register_btn).performClick();
        AlertDialog retry = latestDialog();
        assertEquals(app.getString(R.string.error_network_nhc), messageOf(retry));
        assertEquals(null, shadowOf(signUp).getNextStartedActivity());

        setOnline(true);
        // The retry button checks the network again; with the flag now on, the next registration
        // screen is started.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(DocomoIdAccountRegisterActivity.class.getName(), next.getComponent().getClassName());
    }
}
