/*
 * Forwards a URI launch to LauncherActivity after checking its "action_id" and "data_id" query
 * parameters against a fixed table of allowed pairs. onCreate parses both values and asks
 * isAvailableParameter whether the pair is known. For a known pair, moveActivity relaunches the
 * same intent, URI and extras included, as the root of a new task. For an unknown pair, a missing
 * URI or a value that is not a number, the activity finishes without starting anything. For action
 * 2, the check also sets the application's back flag before the launch happens.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.util.Logger;

public class LauncherProxyActivity extends Activity {
    private static final String TAG = LauncherProxyActivity.class.getSimpleName();

    /**
     * Accepted pairs are action 1 with data 1 to 3, action 2 with data 1 to 15, and action 3 with
     * data 1 to 12; every other pair falls through to return false. Action 2 also sets the back
     * flag: true for even data ids and false for odd ones. For example, (2, 4) sets the flag to
     * true and returns true, while (2, 16) returns false and leaves the flag untouched.
     */
    private boolean isAvailableParameter(final int actionId, final int dataId) {
        switch (actionId) {
            case 1:
                switch (dataId) {
                    case 1:
                    case 2:
                    case 3:
                        return true;
                    default:
                        break;
                }
                break;
            case 2:
                switch (dataId) {
                    case 1:
                        ((WmApplication) this.getApplication()).setBackFlag(false);
                        return true;
                    case 2:
                        ((WmApplication) this.getApplication()).setBackFlag(true);
                        return true;
                    case 3:
                        ((WmApplication) this.getApplication()).setBackFlag(false);
                        return true;
                    case 4:
                        ((WmApplication) this.getApplication()).setBackFlag(true);
                        return true;
                    case 5:
                        ((WmApplication) this.getApplication()).setBackFlag(false);
                        return true;
                    case 6:
                        ((WmApplication) this.getApplication()).setBackFlag(true);
                        return true;
                    case 7:
                        ((WmApplication) this.getApplication()).setBackFlag(false);
                        return true;
                    case 8:
                        ((WmApplication) this.getApplication()).setBackFlag(true);
                        return true;
                    case 9:
                        ((WmApplication) this.getApplication()).setBackFlag(false);
                        return true;
                    case 10:
                        ((WmApplication) this.getApplication()).setBackFlag(true);
                        return true;
                    case 11:
                        ((WmApplication) this.getApplication()).setBackFlag(false);
                        return true;
                    case 12:
                        ((WmApplication) this.getApplication()).setBackFlag(true);
                        return true;
                    case 13:
                        ((WmApplication) this.getApplication()).setBackFlag(false);
                        return true;
                    case 14:
                        ((WmApplication) this.getApplication()).setBackFlag(true);
                        return true;
                    case 15:
                        ((WmApplication) this.getApplication()).setBackFlag(false);
                        return true;
                }
                break;
            case 3:
                switch (dataId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return true;
                    default:
                        break;
                }
                break;
        }
        return false;
    }

    private void moveActivity() {
        // The incoming intent is reused rather than copied, so LauncherActivity receives the
        // original data URI and extras; only its target class and flags are replaced.
        Intent launchIntent = getIntent();
        launchIntent.setClass(getApplicationContext(), LauncherActivity.class);
        // NEW_TASK combined with CLEAR_TASK clears any existing task for LauncherActivity, so it
        // starts as the root of a fresh task; CLEAR_TOP also closes any activities above an
        // existing instance.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo(TAG, "onCreate(): intent: " + getIntent().toString());
        try {
            Uri param = getIntent().getData();
            // A launch without a data URI has nothing to validate, so the proxy closes at once.
            if (param == null) {
                finish();
                return;
            }
            // If a parameter is absent, getQueryParameter returns null and parseInt throws
            // NumberFormatException, as it does for text such as "abc". The catch below turns both
            // cases into a silent finish.
            int action = Integer.parseInt(param.getQueryParameter("action_id"));
            int data = Integer.parseInt(param.getQueryParameter("data_id"));
            Logger.logInfo(TAG, "onCreate(): action: " + action + ", data: " + data);
            // The check runs before moveActivity, so any back flag it sets is already in place
            // when LauncherActivity starts.
            if (isAvailableParameter(action, data)) {
                Logger.logInfo(TAG, "onCreate(): isAvailableParameter(): true");
                moveActivity();
            } else {
                Logger.logInfo(TAG, "onCreate(): isAvailableParameter(): false");
                finish();
            }
        } catch (NumberFormatException e) {
            finish();
        }
    }
}
