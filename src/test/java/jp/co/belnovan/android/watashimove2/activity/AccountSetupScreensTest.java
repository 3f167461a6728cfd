/*
 * Drives WmAccountSetupActivity on Robolectric with the extras the launcher and sign-in screens
 * send, once as sign-up and once as member. Each test builds the screen and reads its action-bar
 * title, the form's buttons and the gender radio group. The sign-up test also presses submit
 * through submitAndReadError, which returns the error dialog's message and closes that dialog
 * before the next submit.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.latestDialog;
import static jp.co.belnovan.android.watashimove2.Screens.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.type.Prefecture;

/**
 * Account setup after sign-in when the server holds placeholder profile values: the sign-up form
 * (with consent to the terms) and the profile form for existing members.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupScreensTest {

    /**
     * Used both to build the intent and to read every expected string, so the expected texts come
     * from the same resources the screen reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The extras the launcher and the sign-in screens put on the intent. */
    private Intent setupIntent(boolean isSignup) {
        // Prefecture code 13, sex 2, birthday 19850307 and height 170.5 are the values the member
        // test expects the form to show; sex 2 is the one both tests expect to check the
        // account_setup_gender_femail button. Changing an extra here means changing its assertion.
        return new Intent(app, WmAccountSetupActivity.class)
                .putExtra("prefecture", 13)
                .putExtra("sex", 2)
                .putExtra("birthday", "19850307")
                .putExtra("height", 170.5f)
                .putExtra("firstMail", "")
                .putExtra("isDocomoId", true)
                .putExtra("isSignup", isSignup);
    }

    /**
     * Returns the message of the dialog the submit raised. It then presses the positive button and
     * idles the main looper so the dialog is closed before the caller submits again.
     */
    private static String submitAndReadError(Activity activity) {
        activity.findViewById(R.id.submitProfile).performClick();
        AlertDialog dialog = latestDialog();
        String message = messageOf(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void signUpFormNeedsProfileValuesAndConsentToTheTerms() {
        Activity setup = Robolectric.buildActivity(WmAccountSetupActivity.class, setupIntent(true)).setup().get();
        assertEquals(app.getString(R.string.title_activity_docomoid_wm_account_setup),
                setup.getActionBar().getTitle().toString());
        assertEquals(R.id.account_setup_gender_femail,
                ((RadioGroup) setup.findViewById(R.id.account_setup_gender)).getCheckedRadioButtonId());

        String missingValues = app.getString(R.string.wm_dialog001_err_input_message);
        String noConsent = app.getString(R.string.wm_error_app_accept_terms_of_service);
        // With no field filled in, both errors come in one message: the missing-values text first,
        // then a newline, then the consent text.
        assertEquals(missingValues + "\n" + noConsent, submitAndReadError(setup));

        ((Button) setup.findViewById(R.id.account_setup_birth)).setText("1985.3.7");
        ((Button) setup.findViewById(R.id.account_setup_user_height)).setText("170.5");
        ((Button) setup.findViewById(R.id.account_setup_user_region)).setText(Prefecture.fromCode(13).getName());
        // Once birthday, height and region are filled in as the form shows them, only the consent
        // error is left.
        assertEquals(noConsent, submitAndReadError(setup));
        // No started activity shows that the submit was refused and the form stayed put.
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void memberFormShowsTheProfileFromTheIntent() {
        Activity setup = Robolectric.buildActivity(WmAccountSetupActivity.class, setupIntent(false)).setup().get();
        assertEquals(app.getString(R.string.title_activity_wm_account_setup),
                setup.getActionBar().getTitle().toString());

        // The intent's yyyyMMdd birthday 19850307 is shown as 1985.03.07, with zero-padded month
        // and day.
        assertEquals("1985.03.07", ((Button) setup.findViewById(R.id.account_setup_birth)).getText().toString());
        assertEquals("170.5", ((Button) setup.findViewById(R.id.account_setup_user_height)).getText().toString());
        assertEquals(Prefecture.fromCode(13).getName(),
                ((Button) setup.findViewById(R.id.account_setup_user_region)).getText().toString());
        assertEquals(R.id.account_setup_gender_femail,
                ((RadioGroup) setup.findViewById(R.id.account_setup_gender)).getCheckedRadioButtonId());
        // The member form has no terms-of-service view at all, so there is no consent to give.
        assertTrue(setup.findViewById(R.id.accept_terms_of_service) == null);
    }

    /**
     * recreate() runs the screen through saving and restoring its state. The birthday must still
     * read 1985.03.07 afterwards.
     */
    @Test
    public void memberFormOutlivesTheScreenBeingRecreated() {
        // turning the phone re-creates the screen, and the restored form reads the profile again
        Activity setup = Robolectric.buildActivity(WmAccountSetupActivity.class, setupIntent(false))
                .setup().recreate().get();
        assertEquals("1985.03.07", ((Button) setup.findViewById(R.id.account_setup_birth)).getText().toString());
    }
}
