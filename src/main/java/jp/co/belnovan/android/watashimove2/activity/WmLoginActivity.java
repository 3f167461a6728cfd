package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * Start screen shown before login. It offers login and new registration buttons over a ViewFlipper
 * that pages by itself or by horizontal fling.
 */
public class WmLoginActivity extends FragmentActivity
        implements SimpleDialogFragment.DialogEventListener, View.OnClickListener {

    /** Log tag */
    private static final String logTag = WmLoginActivity.class.getSimpleName();

    /** Context tag(Selected screen ID) */
    private String actionId = null;

    /** Flick event detector */
    private GestureDetector gestureDetector;

    @Override
    public void onBackPressed() {
        Logger.logDetail(logTag, "onBackPressed", "START");

        // Without action_id, leaving needs confirmation in a dialog with request code 2, handled
        // in onClickPositiveButton. With it, the screen closes at once.
        if (actionId == null) {
            // Started without an action ID
            // Provide a confirmation pop-up to ensure that it is OK to leave or not
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), logTag,
                    getString(R.string.dialog_title_confirm),
                    getString(R.string.wm_dialog_finish),
                    getString(R.string.dialog_positive_button_label_default),
                    getString(R.string.dialog_negative_button_label_default),
                    2);

        } else {
            // Started with an action ID
            finish();
        }
        Logger.logDetail(logTag, "onBackPressed", "END");
    }

    @Override
    public void onCancel(int requestCode) {
    }

    @Override
    public void onClick(View v) {
        Logger.logDetail(logTag, "onClick", "START");
        // Both buttons start the next screen and then finish this one. Back from that screen
        // therefore starts this one again rather than returning to it.
        switch (v.getId()) {
            // For an existing user
            case R.id.wm_login:

                // Tap event trace
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u30ed\u30b0\u30a4\u30f3\u524d\u753b\u9762\u306e\u30ed\u30b0\u30a4\u30f3\u30bf\u30c3\u30d7");

                // Transition to the login screen
                Intent loginIntent = new Intent(this, WmLoginInputActivity.class);
                startActivity(loginIntent);

                // Close the front screen
                finish();
                break;

            // For a new user
            case R.id.wm_register:

                // Tap event trace
                AnalyticsEvents.sendTapEvent(getApplication(),
                        "\u30ed\u30b0\u30a4\u30f3\u524d\u753b\u9762\u306e\u65b0\u898f\u4f1a\u54e1\u767b\u9332\u30bf\u30c3\u30d7");

                // Transition to the account registration selection screen
                Intent registrationIntent = new Intent(this, SelectAccountRegisterActivity.class);
                startActivity(registrationIntent);

                // Close the front screen
                finish();
                break;

            default:
                // ignore
                break;
        }
        Logger.logDetail(logTag, "onClick", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(logTag, "onClickNegativeButton", "START");

        // Request code 1: negative goes to login input, and positive (in onClickPositiveButton)
        // goes to account registration.
        switch (requestCode) {

            case 1:

                // Change to the login input screen
                Intent intent = new Intent(WmLoginActivity.this, WmLoginInputActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                // ignore
                break;
        }
        Logger.logDetail(logTag, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(logTag, "onClickPositiveButton", "START");

        switch (requestCode) {

            case 1:

                // Screen transition for account registration
                Intent intent = new Intent(WmLoginActivity.this, WmAccountRegisterActivity.class);
                startActivity(intent);
                finish();
                break;

            // Code 2 is the leave confirmation raised by onBackPressed when action_id is absent.
            case 2:

                // Finish the screen
                getSupportFragmentManager().popBackStack(0, 1);
                finish();
                break;

            default:
                // ignore
                break;
        }
        Logger.logDetail(logTag, "onClickPositiveButton", "END");
    }

    @Override
    public void onDismiss(int requestCode) {
    }

    /**
     * Initialization of instance
     */
    private void initModuleVariables() {
        Logger.logDetail(logTag, "initialization4ModuleVariable", "START");

        // Initialization of gesture detector
        gestureDetector = new GestureDetector(this, gestureListener);

        Logger.logDetail(logTag, "initialization4ModuleVariable", "END");
    }

    /**
     * Specify the initial state in the ViewFlipper
     */
    private void setDefaultValueToViewFlipper() {
        Logger.logDetail(logTag, "setDefaultValue2ViewFlipper", "START");

        // Automatic scroll execution setting of fragments
        getFlipper().setAutoStart(true);

        // Setting of automatic scroll execution time
        getFlipper().setFlipInterval(5000);

        Logger.logDetail(logTag, "setDefaultValue2ViewFlipper", "END");
    }

    /**
     * Set the version information to the TextView
     */
    private void showVersion() {
        final TextView versionTextView = (TextView) findViewById(R.id.text_version);
        // For example, versionName "1.2.0" displays as "v1.2.0". If the lookup fails, only "v" is
        // shown.
        final String versionName = "v" + getVersionName();
        versionTextView.setText(versionName);
    }

    /**
     * Registration of event listener
     */
    private void addEventListeners() {
        Logger.logDetail(logTag, "addEventListeners", "START");

        // For the login button
        getLoginButton().setOnClickListener(this);

        // For the register button
        getRegisterButton().setOnClickListener(this);

        // ViewFlipper
        getFlipper().setOnTouchListener(touchListener);

        Logger.logDetail(logTag, "addEventListeners", "END");
    }

    /**
     * Get version of this application.
     *
     * @return app version
     */
    private String getVersionName() {
        // Stays empty if the package lookup throws. The error is logged, not rethrown.
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            String message = "[NameNotFoundException]" + e.getMessage();
            Logger.logErrorDetail(logTag, message, e);
        }
        return version;
    }

    /**
     * ButtonView acquisition of the login screen
     *
     * @param id target ID
     * @return ButtonView
     */
    private Button findButtonById(int id) {
        return (Button) findViewById(id);
    }

    /**
     * ButtonView acquisition of login
     *
     * @return ButtonView
     */
    private Button getLoginButton() {
        return findButtonById(R.id.wm_login);
    }

    /**
     * FlipperView acquisition of the login screen
     *
     * @return FlipperView
     */
    private ViewFlipper getFlipper() {
        return findFlipperById(R.id.wmlogin_flipper);
    }

    /**
     * ButtonView acquisition of registration
     *
     * @return ButtonView
     */
    private Button getRegisterButton() {
        return findButtonById(R.id.wm_register);
    }

    /**
     * FlipperView acquisition of the login screen
     *
     * @param id target ID
     * @return FlipperView
     */
    private ViewFlipper findFlipperById(int id) {
        return (ViewFlipper) findViewById(id);
    }

    /**
     * Gesture listener.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Must return true. Otherwise GestureDetector drops the rest of the gesture
                    // and onFling never fires.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                    Logger.logDetail(logTag, "SimpleOnGestureListener#onFling", "START");

                    boolean result = false;

                    // Stopping before the manual page change and starting after it restarts the
                    // 5-second timer, so an automatic flip does not follow right after a fling.
                    ViewFlipper flipper = getFlipper();

                    // A fling counts only if horizontal speed beats vertical speed and exceeds 300
                    // px/s. For example, velocityX -450 and velocityY 100 give absX 450, which
                    // qualifies.
                    float absX = Math.abs(velocityX);
                    float absY = Math.abs(velocityY);

                    // Horizontal fling faster than the threshold
                    if (absX > absY && absX > 300.0F) {
                        // Stop automatic scroll.
                        flipper.stopFlipping();

                        // Scroll of fragments
                        if (e1.getX() < e2.getX()) {
                            // A finger moving right (start x below end x) shows the previous page.
                            // A finger moving left shows the next page.
                            flipper.showPrevious();
                        } else {
                            flipper.showNext();
                        }

                        // Restart automatic scroll.
                        flipper.startFlipping();

                        result = true;
                    }

                    Logger.logDetail(logTag, "SimpleOnGestureListener#onFling", "END");
                    return result;
                }

            };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // gestureDetector is created in onStart before this listener is attached, so it is set
            // by the time touches arrive.
            return gestureDetector.onTouchEvent(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(logTag, "onCreate", "START");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wm_login);

        // Get the context tag
        Intent intent = getIntent();
        // Null when the extra is absent. This value decides how back behaves.
        actionId = intent.getStringExtra("action_id");

        // Request an update of the top vital data
        SharedPreferencesUtil.setNeedUpdateTopVital(getApplicationContext(), true);

        showVersion();

        Logger.logDetail(logTag, "onCreate", "END");
    }

    @Override
    protected void onResume() {
        Logger.logDetail(logTag, "onResume", "START");
        // The screen view is sent on every resume, including returns from other apps, not only on
        // creation.
        super.onResume();

        // Screen view trace
        AnalyticsEvents.sendScreenView(getApplication(), "\u30ed\u30b0\u30a4\u30f3\u524d");

        Logger.logDetail(logTag, "onResume", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(logTag, "onStart", "START");
        // Runs on every start. Each time, a new GestureDetector is created, the flipper settings
        // are applied again and the listeners are reattached.
        super.onStart();

        // Initialization of data (This time, the gesture detector)
        initModuleVariables();

        // Specify the initial state in the ViewFlipper
        setDefaultValueToViewFlipper();

        // Registration/association of event listener
        addEventListeners();

        Logger.logDetail(logTag, "onStart", "END");
    }

    @Override
    protected void onStop() {
        Logger.logDetail(logTag, "onStop", "START");
        super.onStop();
        Logger.logDetail(logTag, "onStop", "END");
    }
}
