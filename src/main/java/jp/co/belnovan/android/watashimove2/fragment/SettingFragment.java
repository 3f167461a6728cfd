/*
 * Builds the settings screen: it inflates the layout, shows the installed version name, and sends
 * taps from one debounced listener to activities, browser pages or a logout confirmation.
 * Confirming logout returns through onClickPositiveButton; when Google Fit linking is on, a
 * FitnessClient signs out first, and its callbacks clear the link state and then start the logout
 * activity. The profile button runs a session lookup on a worker thread, and its result, posted
 * back to the UI thread, either opens an account page in the browser or shows an error dialog. The
 * activity and fragmentManager fields are set in onAttach and are read by every one of these
 * paths, so they must be set before onCreateView runs.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.CustomizePanelSettingDescriptionActivity;
import jp.co.belnovan.android.watashimove2.activity.MB3BatteryLevelNotificationFrequencySettingActivity;
import jp.co.belnovan.android.watashimove2.activity.MB3DataTransportDateTimeActivity;
import jp.co.belnovan.android.watashimove2.activity.OpenSourceLicenseActivity;
import jp.co.belnovan.android.watashimove2.activity.PushAppSettingActivity;
import jp.co.belnovan.android.watashimove2.activity.SelectDeviceActivity;
import jp.co.belnovan.android.watashimove2.activity.TermsActivity;
import jp.co.belnovan.android.watashimove2.activity.VariousDisplaySettingActivity;
import jp.co.belnovan.android.watashimove2.activity.WmLogoutActivity;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.common.ClickDebouncer;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.FitnessClient;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.util.SdkErrorDialogs;
import jp.co.belnovan.android.watashimove2.service.GoogleFitDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen fragment. It receives button events from SimpleDialogFragment, item choices
 * from ChoiceDialogFragment (ignored), and Google Fit sign-out results from FitnessClient.
 */
public class SettingFragment extends Fragment
        implements jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment.DialogEventListener,
        jp.co.belnovan.android.watashimove2.activity.dialog.ChoiceDialogFragment.ItemChooseListener,
        FitnessClient.FitnessListener {

    /**
     * Used both as the log tag and as the fragment tag passed to
     * SimpleDialogFragment.showWithTarget for this screen's dialogs.
     */
    public static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach. getAppContext, the click handlers, logout and the worker
     * thread's post back to the UI thread all read it, so any use before attach throws
     * NullPointerException.
     */
    private Activity activity;

    /**
     * The host's support FragmentManager; every progress and error dialog on this screen is shown
     * or hidden through it.
     */
    private FragmentManager fragmentManager;

    /**
     * Kept from onCreateView so onResume can find the MB3 views on each resume.
     */
    private View rootView;

    /**
     * Non-null only while a session lookup runs. The lookup sets it back to null at the start of
     * onPostExecute.
     */
    private Thread sessionKeyThread = null;

    /**
     * Static, so it is shared by every instance of this fragment. It is written in onPostExecute
     * and reset when the profile button is tapped, both on the UI thread.
     */
    public static String sessionKey;

    /**
     * Called by FitnessClient when a request fails. Only SIGN_OUT gets a dialog, with a positive
     * button only because the negative label is null. Other event types just lose the progress
     * dialog.
     */
    @Override
    public void onError(FitnessClient.FitnessEvent source, ConnectionResult result) {
        Logger.logDetail(TAG, "onConnectFailed", "START");
        Logger.logDetail(TAG, "onConnectFailed", "ApiType = " + source);
        // Hidden before the switch, so the progress dialog goes away for every event type, not
        // only SIGN_OUT.
        ProgressDialogFragment.hide(fragmentManager);

        switch (source) {
            case SIGN_OUT:
                // サインアウト処理失敗
                String message = getString(R.string.error_network);
                String positiveButtonLabel = getString(R.string.dialog_positive_button_label_default);

                // Passing this fragment as the target sends the dialog's button events back to
                // this fragment's listener methods with dialogType 2.
                SimpleDialogFragment.showWithTarget(this, fragmentManager, TAG, getString(R.string.error_title), message,
                        positiveButtonLabel, null, 2);
                break;
            default:
                // 何もしない
                break;
        }
        Logger.logDetail(TAG, "onConnectFailed", "END");
    }

    /**
     * Called by FitnessClient on success. For SIGN_OUT it clears the stored link flag, stops
     * automatic transfer and resets the re-transfer flag, in that order, before logging out. The
     * activity is finished only after all three have run.
     */
    @Override
    public void onFitnessResult(FitnessClient.FitnessEvent source, Object obj) {
        Logger.logDetail(TAG, "onConnectSuccess", "START");
        Logger.logDetail(TAG, "onConnectSuccess", "ApiType = " + source);
        ProgressDialogFragment.hide(fragmentManager);
        switch (source) {
            case SIGN_OUT:
                // サインアウト処理完了
                SharedPreferencesUtil.writeGoogleFitSettingState(getAppContext(), false);
                GoogleFitDataTransferIntentService.removeAutoTransfer(getAppContext());
                // 再送のフラグをFalseに戻す。
                ((WmApplication) getAppContext()).setNeedReTransferGoogleFit(false);
                logoutFromWmApp();
                break;
            default:
                // 何もしない
                break;
        }
        Logger.logDetail(TAG, "onConnectSuccess", "END");
    }

    /**
     * ログアウト処理を行う
     */
    private void logoutFromWmApp() {
        // ログアウト処理
        Logger.logDetail(TAG, "executeLogoutFromWmApp", "START");
        // Starts the logout activity from this fragment. It is reached either directly from the
        // confirmation dialog or after a successful Google Fit sign-out.
        Intent intent = new Intent(getAppContext(), WmLogoutActivity.class);
        startActivity(intent);
        // Finishing the host activity takes the settings screen off the back stack, so Back does
        // not return to it after logout.
        activity.finish();
        Logger.logDetail(TAG, "executeLogoutFromWmApp", "END");
    }

    @Override
    public void onChooseItem(int dialogType, int itemIndex, String itemTitle) {
        Logger.logDetail(TAG, "onChooseItem", "START");
        Logger.logDetail(TAG, "onChooseItem", "END");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onActivityCreated", "START");
        super.onActivityCreated(savedInstanceState);
        Logger.logDetail(TAG, "onActivityCreated", "END");
    }

    // API 23以降はonAttach(Context)側で処理する。
    @Override
    public void onAttach(Activity activity) {
        // The super call runs on every API level. Only the field setup below depends on the
        // version check.
        super.onAttach(activity);

        // Worked case: on API 23, SDK_INT 23 > LOLLIPOP_MR1 (22), so the method returns and
        // onAttach(Context) sets the fields. On 22 and below both overloads assign the same
        // values, so running both leaves the same state.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        Logger.logDetail(TAG, "onAttach", "START");
        this.activity = activity;
        fragmentManager = getActivity().getSupportFragmentManager();
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public void onAttach(Context context) {
        // Reads the host through getActivity() instead of casting the context, so this works
        // whatever Context type is passed.
        super.onAttach(context);

        Logger.logDetail(TAG, "onAttach", "START");
        // Both fields must be set here, because onCreateView reads activity as soon as it starts.
        this.activity = getActivity();
        fragmentManager = getActivity().getSupportFragmentManager();
        Logger.logDetail(TAG, "onAttach", "END");
    }

    @Override
    public void onCancel(int dialogType) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * Choosing the negative button on the logout confirmation (type 1) only logs. The user stays
     * logged in on this screen.
     */
    @Override
    public void onClickNegativeButton(int dialogType) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onClickPositiveButton(int dialogType) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        // Type 1 is the logout confirmation from the logout button. With Google Fit linked, logout
        // waits for sign-out and happens in onFitnessResult; a failed sign-out shows the type 2 error
        // dialog instead, which this method ignores, so the user stays logged in.
        if (dialogType == 1) {

            // GoogleFit連携を解除
            boolean googleFitSettingState = SharedPreferencesUtil.readGoogleFitSettingState(getAppContext());
            // The stored Google Fit flag picks the path: when it is true, logout waits for the
            // sign-out callback; when it is false, logout starts at once.
            if (googleFitSettingState) {
                Logger.logDetail(TAG, "onClickPositiveButton", "googleFitSettingState:ON");
                // サインアウト処理中ダイアログを表示
                ProgressDialogFragment.show(fragmentManager, R.string.wm_progress_execute);

                // A new client is made for each sign-out, with this fragment as listener. Its
                // result comes back through onFitnessResult or onError, and both hide the progress
                // dialog shown above.
                FitnessClient fitnessClient = new FitnessClient();
                fitnessClient.setListener(this);
                fitnessClient.signOut(getAppContext());
            } else {
                Logger.logDetail(TAG, "onClickPositiveButton", "googleFitSettingState:OFF, logout execute");
                // No Google Fit link to undo, so the activity is replaced by the logout activity
                // right away.
                logoutFromWmApp();
            }
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * Builds the view, fills in the version text, hides the push-notification button on some
     * models, then attaches one shared listener to all fourteen buttons. Needs activity to be set
     * already.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreateView", "START");

        // Inflated with no parent and not attached. The fragment framework attaches the returned
        // view to the container.
        View rootView = inflater.inflate(R.layout.fragment_setting, null);

        this.rootView = rootView;

        // Captured as final so the anonymous listener can use it. Cases that call
        // activity.getApplication() get the same Application object.
        final Application application = activity.getApplication();
        try {
            TextView descView = (TextView) rootView.findViewById(R.id.wmabout_version_info);
            // Looks up this app's own package info. On NameNotFoundException the error is only
            // logged and the text view keeps its layout default.
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA).versionName;
            descView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logErrorDetail("WmAboutActivity", e.getMessage(), e);
        }

        Button buttonNotification = (Button) rootView.findViewById(R.id.setting_notification_btn);

        // A hidden button still gets the listener below, but with GONE visibility it cannot be
        // tapped.
        if (DeviceUtil.disablePushForModel(getAppContext())) {
            buttonNotification.setVisibility(View.GONE);
        }

        // 各ボタンの押下を検知するリスナー
        final View.OnClickListener tabListener = new ClickDebouncer() {
            @Override
            public void onDebouncedClick(View v) {
                Logger.logDetail(TAG, "onClick", "START");
                Intent intent = null;
                // Each case sends an analytics event with its own label before it acts, so a new
                // button needs both a case here and a label.
                switch (v.getId()) {

                    // デバイス登録ボタン
                    case R.id.register_gadjet_btn:
                        AnalyticsEvents.sendTapEvent(application, "\u8a2d\u5b9a\u753b\u9762\u306e\u6a5f\u5668\u767b\u9332\u30bf\u30c3\u30d7");
                        intent = new Intent(getAppContext(), SelectDeviceActivity.class);
                        // Both device buttons open SelectDeviceActivity. The only difference
                        // between their intents is this register_mode value: 1 here, 2 for the
                        // device-setting button.
                        intent.putExtra("register_mode", 1);
                        startActivity(intent);
                        break;

                    // デバイス設定ボタン
                    case R.id.setting_gadjet_btn:
                        AnalyticsEvents.sendTapEvent(application, "\u8a2d\u5b9a\u753b\u9762\u306e\u6a5f\u5668\u8a2d\u5b9a\u30bf\u30c3\u30d7");
                        intent = new Intent(getAppContext(), SelectDeviceActivity.class);
                        intent.putExtra("register_mode", 2);
                        startActivity(intent);
                        break;

                    // プッシュアプリ設定ボタン
                    case R.id.setting_notification_btn:
                        AnalyticsEvents.sendTapEvent(application, "\u8a2d\u5b9a\u753b\u9762\u306ePush\u901a\u77e5\u8a2d\u5b9a\u30bf\u30c3\u30d7");
                        intent = new Intent(getAppContext(), PushAppSettingActivity.class);
                        startActivity(intent);
                        break;

                    // WM会員情報確認ボタン
                    case R.id.setting_wm_profile_btn:
                        AnalyticsEvents.sendTapEvent(application, "\u8a2d\u5b9a\u753b\u9762\u306eWM\u4f1a\u54e1\u60c5\u5831\u78ba\u8a8d\u30bf\u30c3\u30d7");
                        // Cleared before the lookup, so a key from an earlier tap is not left in
                        // place while the new lookup runs.
                        sessionKey = null;
                        // Taps that arrive while a lookup is running are dropped. onPostExecute
                        // clears the field, so the next tap after a result starts a new lookup.
                        if (sessionKeyThread == null) {
                            // Gets the application context, which SessionKeyRunnable only uses
                            // when it wraps a WatashiMoveException in an ApiResult.
                            sessionKeyThread = new Thread(new SessionKeyRunnable(getAppContext()));
                            sessionKeyThread.start();
                        }
                        break;

                    // カスタマイズパネル設定ボタン
                    case R.id.customize_panel_btn:
                        AnalyticsEvents.sendTapEvent(activity.getApplication(), "設定画面のTOP画面カスタマイズ設定タップ");
                        intent = new Intent(activity, CustomizePanelSettingDescriptionActivity.class);
                        startActivity(intent);
                        break;

                    // 各種表示設定ボタン
                    case R.id.various_display_setting_btn:
                        AnalyticsEvents.sendSwitchOnEvent(activity.getApplication(), "設定画面の各種表示タップ");
                        intent = new Intent(getAppContext(), VariousDisplaySettingActivity.class);
                        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the
                        // task instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;

                    // ログアウトボタン
                    case R.id.setting_logout_btn:
                        AnalyticsEvents.sendTapEvent(application, "\u8a2d\u5b9a\u753b\u9762\u306e\u30ed\u30b0\u30a2\u30a6\u30c8\u30bf\u30c3\u30d7");
                        // Shown as dialogType 1 with both buttons, and with this fragment as
                        // target, so confirming reaches onClickPositiveButton's logout branch.
                        SimpleDialogFragment.showWithTarget(SettingFragment.this, fragmentManager,
                                TAG, getString(R.string.dialog_title_confirm), getString(R.string.wm_dialog_logout), // contents
                                getString(R.string.dialog_positive_button_label_default), // positiveButton
                                getString(R.string.dialog_negative_button_label_default), // negativeButton
                                1);
                        break;

                    // 利用規約ボタン
                    case R.id.wmabout_terms_btn: {
                        AnalyticsEvents.sendTapEvent(activity.getApplication(), "設定画面の規約タップ");
                        intent = new Intent(activity, TermsActivity.class);
                        startActivity(intent);
                        break;
                    }

                    case R.id.open_source_license_btn: {
                        AnalyticsEvents.sendTapEvent(activity.getApplication(), "設定画面のオープンライセンス情報タップ");
                        intent = new Intent(activity, OpenSourceLicenseActivity.class);
                        startActivity(intent);
                        break;
                    }

                    case R.id.mb3_data_transport_date_time_btn: {
                        AnalyticsEvents.sendTapEvent(application, "設定画面の最終自動転送日時タップ");
                        intent = new Intent(getAppContext(), MB3DataTransportDateTimeActivity.class);
                        startActivity(intent);
                        break;
                    }

                    // Uses the same SINGLE_TOP flag as the display settings, so repeated taps do
                    // not stack copies of this activity.
                    case R.id.moveband3_push_btn: {
                        AnalyticsEvents.sendTapEvent(activity.getApplication(), "設定画面のMB3電池残量通知設定タップ");
                        intent = new Intent(getAppContext(), MB3BatteryLevelNotificationFrequencySettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;
                    }

                    // おしらせ
                    case R.id.wmabout_information_btn:
                        // This and the next two cases open web pages only. Each passes a string
                        // resource to AppUtils.startBrowserWithBaseUri and starts no activity of
                        // this app.
                        AnalyticsEvents.sendTapEvent(activity.getApplication(), "設定画面のお知らせタップ");
                        // 表示のみ
                        AppUtils.startBrowserWithBaseUri(activity, getString(R.string.uri_wminformation_help));
                        break;

                    // ヘルプ
                    case R.id.wmabout_help_btn:
                        AnalyticsEvents.sendTapEvent(activity.getApplication(), "設定画面のヘルプタップ");
                        // 表示のみ
                        AppUtils.startBrowserWithBaseUri(activity, getString(R.string.uri_wmabout_help));
                        break;

                    // お問い合わせ(新)
                    case R.id.wmabout_contact_btn:
                        AnalyticsEvents.sendTapEvent(activity.getApplication(), "設定画面のお問い合わせ(新)タップ");
                        AppUtils.startBrowserWithBaseUri(activity, getString(R.string.uri_contact_wm));
                        break;

                    // Any view id without a case above does nothing beyond the log lines.
                    default:
                        break;
                }
                Logger.logDetail(TAG, "onClick", "END");
            }
        }.createClickListener();

        // All buttons share the single debounced listener. A new button needs both a line here and
        // a case in the switch above.
        rootView.findViewById(R.id.register_gadjet_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.setting_gadjet_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.customize_panel_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.various_display_setting_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.moveband3_push_btn).setOnClickListener(tabListener);
        buttonNotification.setOnClickListener(tabListener);
        rootView.findViewById(R.id.setting_wm_profile_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.wmabout_information_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.wmabout_help_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.wmabout_contact_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.setting_logout_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.wmabout_terms_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.open_source_license_btn).setOnClickListener(tabListener);
        rootView.findViewById(R.id.mb3_data_transport_date_time_btn).setOnClickListener(tabListener);

        Logger.logDetail(TAG, "onCreateView", "END");

        return rootView;
    }

    @Override
    public void onDismiss(int dialogType) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    @Override
    public void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();

        // Runs on every pause, so a progress dialog shown during sign-out never stays up behind
        // another screen.
        ProgressDialogFragment.hide(fragmentManager);

        Logger.logDetail(TAG, "onPause", "END");
    }

    @Override
    public void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

        // Sent on every resume, so coming back from a sub-screen is recorded as another screen
        // view.
        AnalyticsEvents.sendScreenView(activity.getApplication(), "\u8a2d\u5b9a");

        // 機器登録済みの場合はMB3関連の表示を有効にする
        if (DeviceUtil.isDeviceRegistered(getAppContext())) {
            View viewMb3 = rootView.findViewById(R.id.view_mb3);
            Button btnMb3 = (Button) rootView.findViewById(R.id.mb3_data_transport_date_time_btn);
            viewMb3.setVisibility(View.VISIBLE);
            btnMb3.setVisibility(View.VISIBLE);
        }

        Logger.logDetail(TAG, "onResume", "END");
    }

    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * Returns the Application context of the host. It throws NullPointerException if called before
     * onAttach has set activity.
     */
    private Context getAppContext() {
        return activity.getApplicationContext();
    }

    /**
     * Follows the AsyncTask shape: doInBackground runs on the plain Thread started from the
     * profile button, and onPostExecute, which shows the dialogs and launches the browser, is
     * posted to the UI thread.
     */
    private class SessionKeyRunnable implements Runnable {

        /**
         * Application context from the tap handler. It is read only when an exception is wrapped
         * in an ApiResult.
         */
        private Context context;

        SessionKeyRunnable(Context context) {
            this.context = context;
        }

        /**
         * SDKセットアップの例外処理<br>
         */
        private WatashiMoveApi createWatashiMoveApi() {
            // Returns null on either exception type. A ConfigurationException also shows a config
            // error dialog with type 0, while any other WatashiMoveException is only logged.
            Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "START");
            try {
                Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "END");
                return WatashiMoveApiHelper.getApi(activity.getApplicationContext());

            } catch (ConfigurationException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
                SdkErrorDialogs.showConfigError(activity, fragmentManager, e, 0);

            } catch (WatashiMoveException e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
            Logger.logDetail(TAG, "SessionKeyRunnable#createWatashiMoveApi", "END");
            return null;
        }

        /**
         * セッション情報取得リクエストの実行部分 例外はそのまま上位に投げる。<br>
         */
        private String getFreeFormatResponse() throws WatashiMoveException {
            Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "START");
            // Endpoint path relative to the client's configured host. It is sent as a GET with a
            // null second argument.
            final String API_OTOKU_SESSIONINFO = "api/sessioninfo.php";
            WatashiMoveApi api = createWatashiMoveApi();
            // A null client gives a null response instead of an exception, so doInBackground wraps
            // null in a normal ApiResult.
            if (api != null) {
                Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "END");
                return api.freeFormatGetRequest(API_OTOKU_SESSIONINFO, null);
            }
            Logger.logDetail(TAG, "SessionKeyRunnable#getFreeFormatResponse", "END");
            return null;
        }

        /**
         * セッションキーを取得<br>
         */
        private String getSessionKey(ApiResult apiResult) {
            // Parses apiResult.value as a JSON object and returns its session_key. Example: a
            // value of {"session_key":"abc"} returns "abc". A body that is not a JSON object, or
            // that has no session_key, is logged and gives null.
            Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "START");
            String sessionKey;
            try {
                // String.valueOf turns a null value into the text "null", which JSONObject rejects
                // with a JSONException, so a null body gives a null key.
                JSONObject json = new JSONObject(String.valueOf(apiResult.value));
                sessionKey = json.getString("session_key");
                Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "END");
                return sessionKey;
            } catch (JSONException e) {
                Logger.logErrorDetail(TAG, "getSessionKey", e);
            }
            Logger.logDetail(TAG, "SessionKeyRunnable#getSessionKey", "END");

            return null;
        }

        /**
         * ApiResultのエラー時処理の実行<br>
         * エラーダイアログを表示する。<br>
         *
         * @param apiResult ApiResult
         */
        private void onError(ApiResult apiResult) {
            // Maps an ApiResult's statusCode to an error dialog through SdkErrorDialogs, each
            // dialog with its own dialogType.
            Logger.logDetail(TAG, "SessionKeyRunnable#onError", "START");
            // Only codes 1 to 4 show a dialog. onPostExecute calls this for any code other than
            // 200, so any other code, for example 500, closes the lookup with no message.
            switch (apiResult.statusCode) {
                case 1:
                    // 例外発生時
                    if (apiResult.error instanceof WatashiMoveHttpException) {
                        SdkErrorDialogs.showHttpError(activity, fragmentManager, (WatashiMoveHttpException) apiResult.error,
                                1);
                    } else {
                        SdkErrorDialogs.showUnknownError(activity, fragmentManager, apiResult.error, 0);
                    }
                    break;
                case 2:
                    // アプリ連携APIからエラーが返答された
                    SdkErrorDialogs.showApiError(activity, fragmentManager, apiResult.apiError, 2);
                    break;
                case 3: {
                    // アクセスエラーが発生
                    SdkErrorDialogs.showHttpError(activity, fragmentManager, apiResult.httpError, 1);
                    break;
                }
                case 4: {
                    // 設定系にエラーが見つかった
                    SdkErrorDialogs.showConfigError(activity, fragmentManager, apiResult.configError, 3);
                    break;
                }
            }
            Logger.logDetail(TAG, "SessionKeyRunnable#onError", "END");
        }

        /**
         * Runs on the worker thread and blocks on the network call. Success wraps the response
         * text, and a WatashiMoveException is wrapped with the context. ApiResult's constructors
         * decide the statusCode each case carries.
         */
        protected ApiResult doInBackground() {
            Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "START");
            try {
                Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "END");
                return new ApiResult(getFreeFormatResponse());
            } catch (WatashiMoveException e) {
                Logger.logDetail(TAG, "SessionKeyRunnable#doInBackground", "END");
                // The exception is returned as a result, not thrown, so onPostExecute still runs
                // and clears sessionKeyThread.
                return new ApiResult(e, context);
            }
        }

        protected void onPostExecute(ApiResult apiResult) {
            Logger.logDetail(TAG, "SessionKeyRunnable#onPostExecute", "START");
            // Cleared before any branch, so after an error or a success the profile button can
            // start a new lookup.
            sessionKeyThread = null;

            // Only 200 counts as success. Every other code goes to onError.
            if (apiResult.statusCode != 200) {
                onError(apiResult);
            } else {
                // セッションキーを取得
                sessionKey = getSessionKey(apiResult);
                // A 200 whose body has no usable session_key, whether null or empty, is reported
                // with the HTTP error dialog, type 1, and no page is opened.
                if (TextUtils.isEmpty(sessionKey)) {
                    SdkErrorDialogs.showHttpError(activity, fragmentManager, apiResult.httpError,
                            1);
                } else {
                    openWmAccountLink(sessionKey);
                }
            }

            Logger.logDetail(TAG, "SessionKeyRunnable#onPostExecute", "END");
        }

        @Override
        public void run() {
            // doInBackground runs on this worker thread. Only the finished ApiResult is passed to
            // the UI thread, through a final local.
            final ApiResult apiResult = doInBackground();
            // onPostExecute shows dialogs and starts an activity, so it is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(apiResult);
                }
            });
        }
    }

    private void openWmAccountLink(String sessionKey) {
        Logger.logDetail(TAG, "onWmAccountLinkClick", "START");
        //表示のみ
        StringBuilder urlBuilder = new StringBuilder();
        // The scheme is fixed to https. The host and schema version come from ApiConfig at call
        // time, and the path comes from a string resource.
        urlBuilder.append("https")
                .append("://").append(ApiConfig.getHost())
                .append("/").append(getString(R.string.txt_label_profile_wm_account_change_url))
                .append("?ga_ref=serv_").append(ApiConfig.getSchemaVersion())
                .append("&session_key=").append(sessionKey);

        final Uri url = Uri.parse(urlBuilder.toString());

        // ACTION_VIEW on an https URI lets the system choose which installed app opens the page.
        final Intent intentSca = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intentSca);
        Logger.logDetail(TAG, "onWmAccountLinkClick", "END");
    }
}
