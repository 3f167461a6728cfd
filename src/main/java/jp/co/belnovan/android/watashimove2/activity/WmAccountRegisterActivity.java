/*
 * Hosts the account registration step on a fragment back stack. The Back key and every action bar
 * item both go through onBackPressed, which pops one fragment while any are stacked and otherwise
 * returns to SelectAccountRegisterActivity. The dialog callbacks ignore every request code.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * Account Registration Activity.
 */
public class WmAccountRegisterActivity extends FragmentActivity
        implements SimpleDialogFragment.DialogEventListener {

    /** Log tag */
    public static final String logTag = WmAccountRegisterActivity.class.getSimpleName();

    /**
     * Set the Back button on the Action bar.
     *
     * @param actionBar Action Bar
     */
    private static void setHomeAsUp(ActionBar actionBar) {
        Logger.logDetail(logTag, "setHomeAsUp", "START");
        actionBar.setHomeButtonEnabled(true);
        // The mask limits the change to DISPLAY_SHOW_HOME, so only the home icon is hidden and the
        // other display options keep their values; the next line then adds the up arrow.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Logger.logDetail(logTag, "setHomeAsUp", "END");
    }

    @Override
    public void onBackPressed() {
        Logger.logDetail(logTag, "onBackPressed", "START");

        // With fragments stacked, Back undoes one transaction and the activity stays; for example,
        // two entries take two presses before leaving.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Return to the account registration selection screen
            Intent intent = new Intent(WmAccountRegisterActivity.this,
                    SelectAccountRegisterActivity.class);
            // CLEAR_TOP drops activities above an existing selection screen in the task; super
            // then runs the default back handling for this screen.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(logTag, "onOptionsItemSelected", "START");
        // Any item, not only Up, is treated as Back and consumed.
        onBackPressed();
        Logger.logDetail(logTag, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    @Override
    protected void onStart() {
        Logger.logDetail(logTag, "onStart", "START");
        super.onStart();
        setHomeAsUp(getActionBar());
        Logger.logDetail(logTag, "onStart", "END");
    }
}
