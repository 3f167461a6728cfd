/*
 * Base fragment that runs a login flow and sends the user to the next screen based on the results.
 * doHomeAppLogin shows a progress dialog and asks LoginManager to log in. On success it checks the
 * dummy-account flag, which opens account setup, or checks registered equipment. That check picks
 * either MainActivity or device selection, and most errors fall back to MainActivity. onAttach
 * fills in activity, context and fragmentManager, which every later step uses. showProgressDialog
 * creates the handler that dismissProgressDialog posts through, so a show must come before any
 * dismiss.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.LauncherActivity;
import jp.co.belnovan.android.watashimove2.activity.MainActivity;
import jp.co.belnovan.android.watashimove2.activity.MaintenanceActivity;
import jp.co.belnovan.android.watashimove2.activity.SelectDeviceActivity;
import jp.co.belnovan.android.watashimove2.activity.WmAccountSetupActivity;
import jp.co.belnovan.android.watashimove2.activity.WmLoginActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.LoginManager;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.valradex.api.entity.GetUserInfoResponse.Userinfo;
import jp.valradex.api.entity.GetUserInfoResponse.Userinfo.Equipmentinfo;
import jp.valradex.api.entity.GetUserInfoResponse.Userinfo.Equipmentinfo.Deviceinfo;
import jp.valradex.api.entity.GetVersionCheckResponse;

abstract public class BaseWmFragment extends Fragment implements SimpleDialogFragment.DialogEventListener
{
    /**
     * Tag passed to every Logger call; it is also the tag for the version-check dialogs.
     */
    private static final String logTag = BaseWmFragment.class.getSimpleName();

    /**
     * Handler created by showProgressDialog on the caller's looper; both the show and dismiss
     * workers post their dialog changes through it.
     */
    private Handler handler;

    /**
     * Most recent show or dismiss worker thread; each dismiss joins the thread it replaces so its
     * hide is posted after the earlier work has been posted.
     */
    private Thread progressThread;

    /**
     * Support fragment manager of the host activity, set in onAttach and used to show dialogs.
     */
    protected FragmentManager fragmentManager;

    /**
     * Host activity cached at attach time; navigation methods finish it after starting the next
     * screen.
     */
    protected Activity activity;

    /**
     * Download URL taken from the version-check response, opened when dialog 99's positive button
     * is pressed.
     */
    private String updateUrl = null;

    /**
     * Set once startHomeApp has launched MainActivity; onResume checks it.
     */
    boolean homeStarted = false;
    /**
     * Cleared by the login callbacks on the failure paths that leave the user on this screen.
     */
    protected boolean loginInProgress = false;
    /**
     * Application context taken from the host activity in onAttach, so it outlives the activity.
     */
    protected Context context;

    /**
     * Opens device selection as the only task, for users with no equipment and no local device or
     * fit settings.
     */
    private void startSelectDeviceActivity()
    {
        Logger.logDetail( logTag, "startSelectDevice", "START" );
        // Reads the cached field into a local; the later finish uses this local even though the
        // guard checks getActivity().
        Activity activity = this.activity;

        if ( activity != null )
        {
            Intent intent = new Intent( activity, SelectDeviceActivity.class );

            // Register mode 0 is the value this flow passes to SelectDeviceActivity.
            intent.putExtra( "register_mode", 0 );

            // Posts the hide before navigating so the dialog does not outlive the screen.
            dismissProgressDialog();

            // スタック内の全てのActivityのタスクを終了
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            Logger.logInfo( logTag, "startActivity" );

            // Starting an activity needs the fragment to be attached, so nothing happens when
            // getActivity() is null.
            if( getActivity() != null )
            {
                startActivity( intent );
                activity.finish();
            }
        }
        Logger.logDetail( logTag, "startSelectDevice", "END" );
    }

    /**
     * タスク終了
     */
    private void cancelTask()
    {
        // Called from onStop. The progress dialog is dismissed only when a show has created the
        // handler and a worker thread exists.
        Logger.logDetail( logTag, "cancelTask", "START" );
        if( handler != null )
        {
            if( progressThread != null )
            {
                dismissProgressDialog();
            }
        }
        Logger.logDetail( logTag, "cancelTask", "END" );
    }

    /**
     * Second step after a successful login: asks the server whether the account is a dummy and
     * routes on the answer.
     */
    private void checkDummyFlag()
    {
        Logger.logDetail( logTag, "checkDummyFlag", "START" );

        LoginManager loginManager = new LoginManager( context );
        loginManager.requestDummyFlagCheck( new LoginManager.DummyFlagCallback() {

            @Override
            public void onResult( ApiResult result, boolean isDummy )
            {
                Logger.logDetail( logTag, "dummyFlag", "dummyFlag = "+ isDummy );
                // Cast before branching; a dummy account needs this profile data for the
                // account-setup extras.
                Userinfo value = (Userinfo)result.value;
                ((WmApplication)context).setWalkCacheUpdated( true );
                if( isDummy )
                {
                    // A dummy account goes to account setup with its prefecture, sex, birthday and
                    // height filled in, as a sign-in rather than a signup. This fragment's
                    // activity is not finished on this path.
                    Intent intent = new Intent( context, WmAccountSetupActivity.class );
                    intent.putExtra( "hasDummy", true );
                    intent.putExtra( "prefecture", Integer.valueOf( value.getProfile().getPrefecture().intValue() ) );
                    intent.putExtra( "sex", Integer.valueOf( value.getBodyinfo().getSex().intValue() ) );
                    intent.putExtra( "birthday", value.getBodyinfo().getBirthday() );
                    intent.putExtra( "height", value.getBodyinfo().getHeight() );

                    intent.putExtra( "isDocomoId", true );
                    intent.putExtra( "isSignup", false );
                    startActivity( intent );
                } else {
                    // A real account moves on to the equipment check, the last step before
                    // routing.
                    checkRegisteredEquipment();
                }
            }

            @Override
            public void onError( ApiResult result )
            {
                // A failed dummy check does not block the user; it goes straight to the home app.
                startHomeApp();
            }
        } );
        Logger.logDetail( logTag, "checkDummyFlag", "END" );
    }

    /**
     * 機器の登録情報の確認
     */
    private void checkRegisteredEquipment()
    {
        Logger.logDetail( logTag, "checkRegisteredEquipment", "START" );

        LoginManager loginManager = new LoginManager( context );
        loginManager.requestGetEquipmentInfo( new LoginManager.EquipmentInfoCallback() {

            @Override
            public void onResult( ApiResult result )
            {
                Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "START" );

                // Starts the important-banner fetch on every successful reply, before routing.
                AppUtils.fetchImportantBanner( context );
                Equipmentinfo equipmentinfo = (Equipmentinfo)result.value;

                if( equipmentinfo != null )
                {
                    Deviceinfo[] deviceinfos = equipmentinfo.getDeviceinfo();

                    // A null device array, an empty array and an all-blank array end in the same
                    // flag-based choice below.
                    if( deviceinfos != null )
                    {
                        if( deviceinfos.length > 0 )
                        {
                            String  partNumber;
                            boolean isCheck = false;

                            // The loop does not stop at the first match, so every device is
                            // logged. For parts {"", "X"}, the first is logged as missing, the
                            // second sets isCheck, and the result is home.
                            for( int i=0; i<deviceinfos.length; i++ )
                            {
                                partNumber = deviceinfos[i].getPartNumber();

                                if( TextUtils.isEmpty( partNumber ) )
                                {
                                    Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "partNumber nothing." );
                                }
                                else
                                {
                                    Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "partNumber: " + partNumber );
                                    Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "dumpDeviceInfo:  " + deviceinfos[i].toString() );
                                    isCheck = true;
                                }
                            }

                            //１つでも設定または設定状態がTrueであれば機器選択画面を表示しない
                            if( isCheck )
                            {
                                Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "startHomeApp()" );
                                startHomeApp();
                            }
                            else
                            {
                                // No device has a part number, so locally stored settings decide.
                                // Any one true flag means the user already has a data source.
                                if( SharedPreferencesUtil.readHasGadget( context )
                                            || SharedPreferencesUtil.readGoogleFitSettingState( context )
                                            || SharedPreferencesUtil.readOGSCSettingFlag( context ) )
                                {
                                    Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "MB1,GoogleFit,OMRONconnect_startHomeApp()" );
                                    startHomeApp();
                                }
                                else
                                {
                                    Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "other_startSelectDevice()" );
                                    startSelectDeviceActivity();
                                }
                            }
                        }
                        else
                        {
                            // Empty device list: the same flag-based choice as for all-blank part
                            // numbers.
                            if( SharedPreferencesUtil.readHasGadget( context )
                                        || SharedPreferencesUtil.readGoogleFitSettingState( context )
                                        || SharedPreferencesUtil.readOGSCSettingFlag( context ) )
                            {
                                Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "startHomeApp()" );
                                startHomeApp();
                            }
                            else
                            {
                                Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "startSelectDevice()" );
                                startSelectDeviceActivity();
                            }
                        }
                    }
                    else
                    {
                        // Equipment info with no device array: the same flag-based choice.
                        if( SharedPreferencesUtil.readHasGadget( context )
                                    || SharedPreferencesUtil.readGoogleFitSettingState( context )
                                    || SharedPreferencesUtil.readOGSCSettingFlag( context ) )
                        {
                            Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "startHomeApp()" );
                            startHomeApp();
                        }
                        else
                        {
                            Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "startSelectDevice()" );
                            startSelectDeviceActivity();
                        }
                    }
                }
                else
                {
                    // Null equipment info in the reply: the same flag-based choice.
                    if( SharedPreferencesUtil.readHasGadget( context )
                                || SharedPreferencesUtil.readGoogleFitSettingState( context )
                                || SharedPreferencesUtil.readOGSCSettingFlag( context ) )
                    {
                        Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "startHomeApp()" );
                        startHomeApp();
                    }
                    else
                    {
                        Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "startSelectDevice()" );
                        startSelectDeviceActivity();
                    }
                }

                Logger.logDetail( logTag, "checkRegisteredEquipment.onSuccess", "END" );
            }

            @Override
            public void onError( ApiResult result )
            {
                // An equipment-check failure opens the home app instead of device selection.
                startHomeApp();
            }
        } );
        Logger.logDetail( logTag, "checkRegisteredEquipment", "END" );
    }

    /**
     * WM-ID でログイン(内部用)
     *
     * @param loginId
     *            WM-ID
     * @param password
     *            WM-パスワード
     */
    private void doLogin( String loginId, String password )
    {
        Logger.logDetail( logTag, "doLogin", "START" );
		// Each call builds its own LoginManager on the application context; the callbacks run the
		// next step.
		LoginManager loginManager = new LoginManager( context );
        loginManager.requestLoginByWmInput( loginId, password, new LoginManager.LoginCallback() {

            @Override
            public void onError( ApiResult result )
            {
                // Every callback hides the progress dialog first, whatever the outcome.
                dismissProgressDialog();
                if( result == null )
                {
                    // With a null result there is nothing to report, so no alert is shown and
                    // loginInProgress is left as it is.
                    return;
                }
                // HTTP 503 opens the maintenance screen and finishes this activity instead of
                // showing an error dialog. The status code is null-checked at each level.
                if( result.httpError != null && result.httpError.getStatusCode() != null && result.httpError.getStatusCode().shortValue() == 503 )
                {
                    Intent intent = new Intent( activity.getApplicationContext(), MaintenanceActivity.class );
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );

                    startActivity( intent );
                    activity.finish();
                    return;
                }
                // Any other error is shown as an SDK alert dialog, and the user can retry.
                SdkErrorDialogs.showAlertByType( activity, fragmentManager, result, 0 );
                loginInProgress = false;
            }

            @Override
            public void onSuccess()
            {
                dismissProgressDialog();
                checkDummyFlag();
            }

            @Override
            public void onVersionCheckFailed( ApiResult result )
            {
                dismissProgressDialog();
                if( result != null && result.value != null )
                {
                    // The version-check payload supplies the update URL and a result code that
                    // chooses the dialog.
                    GetVersionCheckResponse response = (GetVersionCheckResponse)result.value;

                    updateUrl = response.getUrl();
                    // Any result other than 3 shows an OK-only dialog with request 99, whose
                    // positive button opens updateUrl. Result 3 shows request 98 with a second
                    // button, handled in onClickNegativeButton.
                    if( response.getResult().shortValue() != 3 )
                    {
                        SimpleDialogFragment.showWithTarget( BaseWmFragment.this, fragmentManager, BaseWmFragment.logTag, getString( R.string.version_check_title ), getString( R.string.version_check_message ), getString( android.R.string.ok ), null, 99 );
                    }
                    else
                    {
                        SimpleDialogFragment.showWithTarget( BaseWmFragment.this, fragmentManager, BaseWmFragment.logTag, getString( R.string.dialog_title_confirm ), getString( R.string.version_check_sha2 ), getString( android.R.string.ok ), getString( R.string.dialog_positive_button_label_detail2 ), 98 );
                    }
                }
                loginInProgress = false;
            }

            @Override
            public void onSystemUnusable( ApiResult result )
            {
                dismissProgressDialog();
                Logger.logDetail( logTag, "requestLoginByWmInput", "サービス加入状況エラー" );
                // The service-subscription error restarts the task at the login screen and clears
                // the existing stack.
                Intent intent = new Intent( activity.getApplicationContext(), WmLoginActivity.class );
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity( intent );
                loginInProgress = false;
            }
		} );

        Logger.logDetail( logTag, "doLogin", "END" );
    }

    /**
     * Returns to the launcher after the home app has started. CLEAR_TOP with SINGLE_TOP reuses a
     * LauncherActivity already in the stack instead of making a new one.
     */
    private void go2Home()
    {
        Logger.logDetail( logTag, "go2Home", "START" );

        if( activity == null )
        {
            return;
        }

        final Intent intent = new Intent( activity, LauncherActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivity( intent );

        Logger.logDetail( logTag, "go2Home", "END" );
    }

    /**
     * ネットワーク状態チェック.
     */
    boolean isNetworkConnected()
    {
        Logger.logDetail( logTag, "isNetworkConnected", "START" );
        Logger.logDetail( logTag, "isNetworkConnected", "END" );

        // The two log lines above run before the check, so they time nothing.
        return AppUtils.isNetworkConnected( context );
    }

    /**
     * ProgressDialogを表示
     */
    void showProgressDialog()
    {
        Logger.logDetail( logTag, "showProgressDialog", "START" );

        // The handler binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the main thread.
        handler = new Handler( Looper.myLooper() );

        final Runnable progresRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The worker thread only posts back; all fragment-manager calls run on the
                // handler's thread.
                handler.post( new Runnable() {
                    @Override
                    public void run()
                    {
                        if ( fragmentManager == null )
                        {
                            Logger.logVerbose( logTag, "showProgressDialog FragmentManager is null" );
                            return;
                        }

                        // Hidden fragments show no dialog. Hiding first keeps at most one progress
                        // dialog from this path.
                        if( !BaseWmFragment.this.isHidden() )
                        {
                            ProgressDialogFragment.hide( fragmentManager );
                            ProgressDialogFragment.show( fragmentManager, R.string.wm_progress_execute );
                        }
                    }
                } );
            }
        };

        // Stored so the next dismissProgressDialog can join it and keep its hide after this show.
        progressThread = new Thread( progresRunnable );
        progressThread.start();

        Logger.logDetail( logTag, "showProgressDialog", "END" );
    }

    /**
     * ホームアプリを起動
     */
    void startHomeApp()
    {
        Logger.logDetail( logTag, "startHomeApp", "START" );

        // Nothing happens, and homeStarted stays false, if the fragment was never attached.
        if( activity != null )
        {
            Intent homeAppIntent = new Intent( activity, MainActivity.class );

            dismissProgressDialog();

            homeAppIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );

            Logger.logDetail( logTag, "startHomeApp", "startActivity" );

            // The local shadows the field. The intent starts from the live activity, but the
            // cached field is the one finished.
            Activity activity = getActivity();

            if( activity != null )
            {
                activity.startActivity( homeAppIntent );
                this.activity.finish();
            }
            // Set even when getActivity() was null and nothing was started, as long as the cached
            // activity exists.
            homeStarted = true;
        }
        Logger.logDetail( logTag, "startHomeApp", "END" );
    }

    /**
     * ログインIDとパスワードのバリデーションを確認
     *
     * @param loginId
     *            WMID
     * @param password
     *            パスワード
     * @return エラーメッセージ
     */
    String validateLoginIdAndPassword( String loginId, String password )
    {
        // Returns an empty string when both values pass, so callers can treat a non-empty result
        // as the error text. Both arguments must be non-null.
        Logger.logDetail( logTag, "validateLoginIdAndPassword", "START" );

        // Length limits come from integer resources, so the bounds can be changed without touching
        // this method.
        int MIN_ID_LIMIT = getResources().getInteger( R.integer.min_id_length );
        int MAX_ID_LIMIT = getResources().getInteger( R.integer.max_id_length );

        int MIN_PASSWORD_LIMIT = getResources().getInteger( R.integer.min_password_length );
        int MAX_PASSWORD_LIMIT = getResources().getInteger( R.integer.max_password_length );

        // バリデーションチェック
        String buffer = "";
        // The ID fails if its length is outside [min, max] or AppUtils.isUriSafe rejects it. The
        // zero-length test also catches an empty ID when min is 0.
        if ( loginId.length() == 0
                || loginId.length() < MIN_ID_LIMIT || loginId.length() > MAX_ID_LIMIT
                || !AppUtils.isUriSafe( loginId ) )
        {
            buffer += getString( R.string.wm_register_id_error );
        }
        // The password fails on a length outside [min, max] or any character that isAlphanumeric
        // rejects.
        if ( password.length() == 0
                || password.length() < MIN_PASSWORD_LIMIT || password.length() > MAX_PASSWORD_LIMIT
                || !AppUtils.isAlphanumeric( password ) )
        {
            // A blank line separates the two messages only when both fail. A bad password with a
            // valid ID returns the password message with no leading break.
            if ( buffer.length() > 0 )
            {
                buffer += "\n\n";
            }
            buffer += getString( R.string.wm_register_password_error );
        }
        Logger.logDetail( logTag, "validateLoginIdAndPassword", "END" );

        return buffer;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        Logger.logDetail( logTag, "onActivityCreated", "START" );
        super.onActivityCreated( savedInstanceState );
        Logger.logDetail( logTag, "onActivityCreated", "END" );
    }

    @Override
    @TargetApi( Build.VERSION_CODES.M )
    public void onAttach( Context context )
    {
        super.onAttach( context );
        Logger.logDetail( logTag, "onAttach", "START" );
        // Fields are filled on attach because every later callback uses them, including the ones
        // that run asynchronously.
        activity = getActivity();
        fragmentManager = getActivity().getSupportFragmentManager();
        // The application context is stored so the LoginManager requests and preference reads do
        // not hold on to the activity.
        this.context = activity.getApplicationContext();
        Logger.logDetail( logTag, "onAttach", "END" );
    }

    //Compat
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach( Activity activity )
    {
        // Older-platform path. The SDK check keeps this method from assigning the fields on API 23
        // and above, where onAttach(Context) does it.
        super.onAttach( activity );
        //M OSの場合はCompat適用
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 )
        {
            return;
        }

        Logger.logDetail( logTag, "onAttach", "START" );
        this.activity = activity;
        this.context = activity.getApplicationContext();
        fragmentManager = getActivity().getSupportFragmentManager();
        Logger.logDetail( logTag, "onAttach", "END" );
    }

    @Override
    public void onCancel( int requestCode )
    {
        Logger.logDetail( logTag, "onCancel", "START" );
        // Cancelling any dialog shown with this fragment as target closes the whole activity.
        activity.finish();
        Logger.logDetail( logTag, "onCancel", "END" );
    }

    @Override
    public void onClickNegativeButton( int requestCode )
    {
        Logger.logDetail( logTag, "onClickNegativeButton", "START" );

        // Request 98 is the version-check dialog for result 3. Its second button opens the
        // end-of-service page, built from two string resources, and then closes the activity.
        if( requestCode == 98 )
        {
            try
            {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( getString( R.string.wm_base_uri ) + getString( R.string.sha1_service_end_uri) ) ) );
            }
            catch ( Exception e )
            {
                // A failed browser launch is only logged, and the activity still finishes.
                Logger.logErrorDetail( logTag, "onClickNegativeButton", e );
            }
            activity.finish();
        }
        Logger.logDetail( logTag, "onClickNegativeButton", "END" );
    }

    @Override
    public void onClickPositiveButton( int requestCode )
    {
        Logger.logDetail( logTag, "onClickPositiveButton", "START" );

        // Request 99 opens the update URL from the version check. If that fails, for example with
        // no matching handler or a null URL, it falls back to the store page for this package.
        if( requestCode == 99 )
        {
            try
            {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( updateUrl ) ) );
            }
            catch( Exception e )
            {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + activity.getPackageName() ) ) );
            }
        }
        // The positive button finishes the activity for every request code, not only 99.
        activity.finish();
        Logger.logDetail( logTag, "onClickPositiveButton", "END" );
    }

    @Override
    public void onDestroy()
    {
        Logger.logDetail( logTag, "onDestroy", "START" );
        super.onDestroy();
        Logger.logDetail( logTag, "onDestroy", "END" );
    }

    @Override
    public void onDismiss( int requestCode )
    {
        Logger.logDetail( logTag, "onDismiss", "START" );
        // Nothing to do when a dialog is dismissed; only the entry and exit are logged.
        Logger.logDetail( logTag, "onDismiss", "END" );
    }

    @Override
    public void onResume()
    {
        Logger.logDetail( logTag, "onResume", "START" );
        // The super call must come first, as the fragment lifecycle requires.
        super.onResume();

        // Set by startHomeApp; coming back to this fragment after that routes to the launcher.
        if( homeStarted )
        {
            go2Home();
        }
        Logger.logDetail( logTag, "onResume", "END" );
    }

    @Override
    public void onStart()
    {
        Logger.logDetail( logTag, "onStart", "START" );
        super.onStart();
        Logger.logDetail( logTag, "onStart", "END" );
    }

    @Override
    public void onStop()
    {
        Logger.logDetail( logTag, "onStop", "START" );
        super.onStop();
        // Leaving the screen hides a pending progress dialog so it is not left showing over the
        // next screen.
        cancelTask();
        Logger.logDetail( logTag, "onStop", "END" );
    }

    /**
     * ProgressDialogを閉じる
     */
    void dismissProgressDialog()
    {
        Logger.logDetail( logTag, "dismissProgressDialog", "START" );

        // Captures the current worker so this dismiss waits for it. Consecutive show and dismiss
        // calls then post their dialog work in the order they were called.
        final Thread previousThread = progressThread;
        final Runnable dismissRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if( previousThread != null )
                {
                    try
                    {
                        previousThread.join();
                    }
                    catch( InterruptedException e )
                    {
                        // Restores the interrupt status and still posts the hide.
                        Thread.currentThread().interrupt();
                    }
                }
                // Uses the handler from the last showProgressDialog; without an earlier show this
                // posts to null on the worker thread.
                handler.post( new Runnable() {
                    @Override
                    public void run()
                    {
                        if ( fragmentManager == null )
                        {
                            Logger.logVerbose( logTag, "showProgressDialog FragmentManager is null" );
                            return;
                        }

                        // A hidden fragment neither shows nor hides the dialog, matching the check
                        // in showProgressDialog.
                        if( !BaseWmFragment.this.isHidden() )
                        {
                            ProgressDialogFragment.hide( fragmentManager );
                        }
                    }
                } );
            }
        };

        // The dismiss worker becomes the thread the next show or dismiss call sees.
        progressThread = new Thread( dismissRunnable );
        progressThread.start();

        Logger.logDetail( logTag, "dismissProgressDialog", "END" );
    }

    /**
     * ログイン開始
     *
     * @param loginUid 操作ユーザーのLOGIN UID
     * @param password 操作ユーザーのパスワード
     * @param host     host
     */
    void doHomeAppLogin( String loginUid, String password, String host )
    {
        Logger.logDetail( logTag, "doHomeAppLogin", "START" );
        // The progress dialog is shown before the request, so each login callback can dismiss it
        // whatever the outcome.
        showProgressDialog();
        doLogin( loginUid, password );
        Logger.logDetail( logTag, "doHomeAppLogin", "END" );
    }
}
