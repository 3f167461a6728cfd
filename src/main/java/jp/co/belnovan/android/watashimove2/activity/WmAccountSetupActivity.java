package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.fragment.AccountSetupFragment;
import jp.co.belnovan.android.watashimove2.fragment.AccountSetupFragment2;
import jp.co.belnovan.android.watashimove2.model.WmAccountRegister;
import jp.co.belnovan.android.watashimove2.type.Gender;
import jp.co.belnovan.android.watashimove2.type.Prefecture;

/**
 * This activity requests all of the information you need to join the service.<br>
 * It works in the top level 'AccountSetupFragment' or 'AccountSetupFragment2'.
 */
public class WmAccountSetupActivity extends FragmentActivity
        implements SimpleDialogFragment.DialogEventListener {

    /** Log tag */
    public static final String logTag = WmAccountSetupActivity.class.getSimpleName();

    /** all of the information you need to join the service */
    private WmAccountRegister accountRegister;

    /**
     * Get the sign-up flag passed with the intent.
     *
     * @return {@code true} for sign-up<br />{@code false} others
     */
    private boolean isSignup() {
        Logger.logDetail(logTag, "isSignup", "START");
        Intent intent = getIntent();
        Logger.logDetail(logTag, "isSignup", "END");
        // A missing extra reads as false, so a caller that omits it gets the non-sign-up path.
        return intent.getBooleanExtra("isSignup", false);
    }

    /**
     * Create a DTO containing what is required to join the service.
     *
     * @return registered instance
     */
    private WmAccountRegister createWmAccountRegister() {
        Logger.logDetail(logTag, "createWmAccountRegister", "START");
        Intent intent = getIntent();
        // Defaults apply only when the caller omits an extra: Tokyo, female and a height of 160.
        // birthday and firstMail have no default and are null when absent.
        Integer prefCode = intent.getIntExtra("prefecture",
                Prefecture.TOKYO.getCode());
        Integer sex = intent.getIntExtra("sex", Gender.FEMALE.getValue());
        String birthday = intent.getStringExtra("birthday");
        Float height = intent.getFloatExtra("height", 160f);
        String firstMail = intent.getStringExtra("firstMail");
        Logger.logDetail(logTag, "createWmAccountRegister", "END");
        return new WmAccountRegister(prefCode, sex, birthday, height, firstMail);
    }

    /**
     * Get a instance of AccountSetupFragment or AccountSetupFragment2.<br />
     * If this is a docomo ID account setup for sign-up, it returns 'AccountSetupFragment'.<br />otherwise,
     * it returns 'AccountSetupFragment2'.
     *
     * @return instance
     */
    private Fragment getAccountSetupFragment() {
        Logger.logDetail(logTag, "getAccountSetupFragment", "START");

        String fragmentName;
        // Both flags must be true. If either extra is missing, AccountSetupFragment2 is chosen.
        if (isDocomoIdAccountSetup() && isSignup()) {
            fragmentName = AccountSetupFragment.class.getName();
        } else {
            fragmentName = AccountSetupFragment2.class.getName();
        }

        Logger.logDetail(logTag, "getAccountSetupFragment", "END");
        return getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentName);
    }

    /**
     * Get the docomo ID account setup flag passed with the intent.
     *
     * @return {@code true} for docomo ID account setup<br /> {@code false} otherwise
     */
    private boolean isDocomoIdAccountSetup() {
        Logger.logDetail(logTag, "isDocomoIdAccountSetup", "START");
        Intent intent = getIntent();
        Logger.logDetail(logTag, "isDocomoIdAccountSetup", "END");
        return intent.getBooleanExtra("isDocomoId", false);
    }

    /**
     * Set correct behaviors when back key of the device is pressed.
     */
    @Override
    public void onBackPressed() {
        Logger.logDetail(logTag, "onBackPressed", "START");
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // With no fragment to pop, back returns to the login screen. CLEAR_TOP removes any
            // screens above an existing login screen in the task.
            Intent intent = new Intent(WmAccountSetupActivity.this, WmLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            super.onBackPressed();
        }
        Logger.logDetail(logTag, "onBackPressed", "END");
    }

    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    /**
     * The onCreate processing in the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(logTag, "onCreate", "START");

        // Create the registration data from the intent, also when re-created: the fragment that
        // super restores reads it in its onCreate
        accountRegister = createWmAccountRegister();

        super.onCreate(savedInstanceState);
        // The layout must provide wmaccount_setup_fragment_container. Whichever class is chosen, the
        // fragment is tagged AccountSetupFragment2.TAG, so a lookup by that tag finds either one.
        setContentView(R.layout.activity_wm_account_setup);

        // Only when the activity is created first
        if (savedInstanceState == null) {

            // Get the fragment and register it
            Fragment fragment = getAccountSetupFragment();

            // Tag set on the fragment
            String fragTag = AccountSetupFragment2.TAG;

            // Transaction for fragment control without exiting from this activity
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Put the fragment into the container
            // Second argument fragment: fragment is added
            // Third argument string: Set a tag on this fragment
            transaction.add(R.id.wmaccount_setup_fragment_container, fragment, fragTag);

            // Commit the transaction
            transaction.commit();
        }

        Logger.logDetail(logTag, "onCreate", "END");
    }

    /**
     * Get information for joining the service.
     *
     * @return retained information in the {@code WmAccountRegister}
     */
    public WmAccountRegister getWmAccountRegister() {
        Logger.logDetail(logTag, "getWmAccountRegister", "START");
        Logger.logDetail(logTag, "getWmAccountRegister", "END");
        return accountRegister;
    }
}
