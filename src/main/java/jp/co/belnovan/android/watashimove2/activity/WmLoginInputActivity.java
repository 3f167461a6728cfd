/*
 * Login input screen reached from WmLoginActivity. The Back key and every action bar item lead
 * back to WmLoginActivity through onBackPressed. Dialog answers are routed by request code: 99
 * closes the screen or opens an update page, and 101 retries the docomo ID login or shows the
 * network error again. Other codes do nothing.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * Activity for login input
 */
public class WmLoginInputActivity extends AuthBaseActivity implements SimpleDialogFragment.DialogEventListener {

    /** Log tag */
    private static final String logTag = WmLoginInputActivity.class.getSimpleName();

    /**
     * Set a back button onto the title part of this application to go back to
     * the previous screen.
     *
     * @param actionBar target ActionBar
     */
    private static void setHomeAsUp(ActionBar actionBar) {
        Logger.logDetail(logTag, "setHomeAsUp", "START");
        actionBar.setHomeButtonEnabled(true);
        // Unlike the registration screen, the home icon stays and shows the app logo; the action
        // bar passed in must not be null.
        actionBar.setIcon(R.drawable.wm_logo);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Logger.logDetail(logTag, "setHomeAsUp", "END");
    }

    @Override
    public void onBackPressed() {
        Logger.logDetail(logTag, "onBackPressed", "START");

        // This intent carries no action_id extra, so Back on WmLoginActivity asks before quitting;
        // CLEAR_TOP removes anything stacked above an existing instance.
        Intent intent = new Intent(this, WmLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Default handling then closes this screen; there is no fragment back stack check here.
        super.onBackPressed();
        Logger.logDetail(logTag, "onBackPressed", "END");
    }

    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(logTag, "onClickNegativeButton", "START");

        switch (requestCode) {

            // Code 99 is the dialog whose positive answer opens updateUrl; the negative answer
            // only closes this screen.
            case 99:
                // Close the screen
                finish();
                break;
            default:
                // Do nothing
                break;
        }
        Logger.logDetail(logTag, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(logTag, "onClickPositiveButton", "START");

        switch (requestCode) {

            case 99:
                // Open the update URL, or the store page if that fails.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                } catch (Exception e) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                }
                // This screen closes whichever page was opened.
                finish();
                break;

                case 101:
                    // The network is checked again on each tap. With a connection,
                    // DocomoIdLoginActivity starts on top and this screen stays underneath;
                    // without one, the dialog reappears with code 101 and a null negative label.
                    if (AppUtils.isNetworkConnected(this)) {
                        // Retry(Normal process)
                        startActivity(new Intent(this, DocomoIdLoginActivity.class));
                    } else {
                        // Show the network error dialog again
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                                logTag,
                                getString(R.string.error_title),
                                getString(R.string.error_network_nhc),
                                getString(R.string.dialog_positive_button_label_retry),
                                null,
                                101);
                    }
                    break;
            default:
                // Do nothing
                break;
        }
        Logger.logDetail(logTag, "onClickPositiveButton", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(logTag, "onOptionsItemSelected", "START");
        // Every menu item, not just Up, is treated as Back and reported as handled.
        onBackPressed();
        Logger.logDetail(logTag, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(logTag, "onCreate", "START");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wm_login_input);
        Logger.logDetail(logTag, "onCreate", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(logTag, "onStart", "START");
        super.onStart();
        setHomeAsUp(getActionBar());
        Logger.logDetail(logTag, "onStart", "END");
    }
}
