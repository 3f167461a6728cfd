/*
 * Decides where the app goes at launch and then closes the launcher. onCreate runs the service-end
 * check and the update-info bookkeeping, then sends the user to the privacy-policy screen unless
 * the stored policy version is 3. Otherwise it creates the main-thread Handler and LoginManager
 * and calls requestLogin. The login callbacks either show a dialog, go to maintenance, login or
 * account setup, or hand the user info to checkRegisteredEquipment, which picks the top screen or
 * device selection. Navigation is posted through mHandler, and the dialog button callbacks route
 * on the dialog IDs below to retry, open a URL or finish.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.LoginManager;
import jp.co.belnovan.android.watashimove2.common.CrashReportHandler;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.FileUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.co.belnovan.android.watashimove2.type.ScreenType;
import jp.valradex.api.entity.GetUserInfoResponse;
import jp.valradex.api.entity.GetVersionCheckResponse;

/**
 * アプリ起動画面のフラグメントアクティビティークラス
 */
public class LauncherActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener {

    /**
     * Log tag passed to every Logger call and used as the fragment tag for each
     * SimpleDialogFragment this activity shows.
     */
    private static final String TAG = LauncherActivity.class.getSimpleName();

    /** バージョン・アップ案内ダイアログID */
    private static final int VERSION_DIALOG_ID = 99;

    /** エラーダイアログID */
    private static final int ERROR_DIALOG_ID = 0;

    /** サービス終了案内ダイアログID */
    private static final int VERSION_SERVICE_END_DIALOG_ID = 98;

    /** Mail addr for server side */
    private static final String DUMMY_MAIL_ADDRESS = "dummy@mail.example";

    /** バージョンチェックの判定結果値 */
    private static final int VERSION_RESULT_OK = 1;

    /**
     * Only VERSION_RESULT_CLOSE_SHA1 is compared against in the shown code, in
     * onVersionCheckFailed.
     */
    private static final int VERSION_RESULT_NG = 2;

    /**
     * When the version-check response carries this result, the service-end dialog (98) is shown
     * instead of the ordinary update dialog (99).
     */
    private static final int VERSION_RESULT_CLOSE_SHA1 = 3;

    /**
     * Holds the application context, set in onCreate; it is cast to WmApplication in several
     * places, so it must stay the application context and not this activity.
     */
    private Context mContext;
    /**
     * Created in onCreate only on the path that calls requestLogin; toActivity and toLoginActivity
     * post to it, so they cannot run before that point.
     */
    private Handler mHandler;

    /** 情報取得に使用するリクエストクラス */
    private LoginManager mRequest = null;

    /** バージョン情報のURL */
    private String mUrl = null;

    /**
     * 自動転送フラグ
     */
    boolean mBootTransfer = false;

    /**
     * 各アプリ画面への分岐処理
     *
     * @param userinfo
     */
    private void checkRegisteredEquipment(GetUserInfoResponse.Userinfo userinfo) {
        Logger.logDetail(TAG, "checkRegisteredEquipment", "START");

        //---------------------------
        // 重要なお知らせ表示
        //---------------------------
        AppUtils.fetchImportantBanner(mContext);

        // mContext is already assigned in onCreate before login runs; the null check only guards
        // the device-type read.
        if (mContext != null) {
            // If either the activity or sleep device type is VALIDIC, the top vital data is
            // flagged for refresh.
            if (SharedPreferencesUtil.readDeviceType(mContext, RecordCategory.ACTIVITY) == DeviceType.VALIDIC
                    || SharedPreferencesUtil.readDeviceType(mContext, RecordCategory.SLEEP) == DeviceType.VALIDIC) {
                SharedPreferencesUtil.setNeedUpdateTopVital(mContext, true);
            }
        }

        if (userinfo != null) {
            if (userinfo.getEquipmentinfo() != null) {

                // 登録されている機器名
                String localNameInServer = "";
                GetUserInfoResponse.Userinfo.Equipmentinfo.Deviceinfo[] deviceinfos =
                        userinfo.getEquipmentinfo().getDeviceinfo();
                // Resets the register state to 0 before the loop; only a device entry matching
                // below raises it to 3 or 2.
                SharedPreferencesUtil.setMoveBandRegisterState(mContext, 0);

                if (deviceinfos != null && deviceinfos.length > 0) {
                    boolean registeredFlag = false;
                    // Each entry overwrites the state, so the last matching one wins; for example,
                    // a "WMB-03" entry that sets 3, followed by a "WMB-02C" entry, ends with 2.
                    for (int i = 0; i < deviceinfos.length; i++) {
                        localNameInServer = deviceinfos[i].getLocalName();
                        String partNumber = deviceinfos[i].getPartNumber();
                        // An entry without a part number does not count as registered, so an array
                        // made only of such entries falls through to the same three-flag fallback
                        // as an empty array.
                        if (TextUtils.isEmpty(partNumber)) {
                            // パートナンバーが空の機器は登録されている機器から除外
                            Logger.logDetail(TAG,
                                    "checkRegisteredEquipment", "partNumber nothing.");
                        } else {
                            if (!TextUtils.isEmpty(localNameInServer)
                                    && partNumber.equals("WMB-03")) {
                                // 認証済みのムーブバンド2は登録されている機器
                                Logger.logDetail(TAG,
                                        "checkRegisteredEquipment",
                                        "localNameInServer: " + localNameInServer);

                                // 端末に保存されたlocalNameと一致すれば自動転送する
                                Logger.logDetail(TAG,
                                        "checkRegisteredEquipment",
                                        "Start auto transfer");
                                // Auto transfer is enabled only when the server's local name
                                // equals the one stored on the device and a device UUID is stored;
                                // otherwise the state stays as it was.
                                if (localNameInServer.equals(SharedPreferencesUtil.readLocalName(mContext))) {
                                    String deviceUuid = SharedPreferencesUtil.readDeviceUuid(mContext);
                                    if (!TextUtils.isEmpty(deviceUuid)) {
                                        mBootTransfer = true;
                                        // 認証済みのムーブバンド2の場合、localNameを上書き
                                        SharedPreferencesUtil.writeLocalName(mContext,localNameInServer);
                                        SharedPreferencesUtil.setMoveBandRegisterState(mContext, 3);
                                    }
                                }
                            } else if (partNumber.equals("WMB-02C")) {
                                // ムーブバンド1はUI制御のためにフラグを立てておく。
                                SharedPreferencesUtil.setMoveBandRegisterState(mContext, 2);
                            }
                            // Any entry with a non-empty part number counts as registered, even
                            // one that is neither "WMB-03" nor "WMB-02C".
                            registeredFlag = true;
                            Logger.logDetail(TAG, "checkRegisteredEquipment",
                                    "dumpDeviceInfo:  " + deviceinfos[i].toString());
                        }
                    } // for

                    // With at least one registered entry the top screen is shown regardless of the
                    // three stored flags.
                    if (registeredFlag) {
                        // 登録されている機器がある場合、TOP画面
                        Logger.logDetail(TAG, "checkRegisteredEquipment", "to TOP");
                        toActivity();
                    } else {
                        // The same three preference checks appear in each no-device branch; any
                        // one being true sends the user to the top screen.
                        if (SharedPreferencesUtil.readHasGadget(this)
                                || SharedPreferencesUtil.readGoogleFitSettingState(this)
                                || SharedPreferencesUtil.readOGSCSettingFlag(this)) {
                            Logger.logDetail(TAG,
                                    "checkRegisteredEquipment",
                                    "to TOP (isToActivity:true, MB1,GoogleFit,OMRONconnect)");
                            toActivity();
                        } else {
                            Logger.logDetail(TAG,
                                    "checkRegisteredEquipment",
                                    "to Select Device (isToActivity:false, MB1,GoogleFit,OMRONconnect)");
                            startSelectDevice();
                        }
                    }
                } else {
                    if (SharedPreferencesUtil.readHasGadget(this)
                            || SharedPreferencesUtil.readGoogleFitSettingState(this)
                            || SharedPreferencesUtil.readOGSCSettingFlag(this)) {

                        Logger.logDetail(TAG, "checkRegisteredEquipment",
                                "to TOP (no device info, MB1,GoogleFit,OMRONconnect)");
                        // 登録されている機器なし＆ムーブバンド1、2・そのほか機器の接続がある場合、TOP画面
                        toActivity();
                    } else {
                        // 登録されている機器なし＆ムーブバンド1、2・そのほか機器の接続がない場合、機器選択 画面
                        Logger.logDetail(TAG,
                                "checkRegisteredEquipment",
                                "to Select Device (no device info, MB1,GoogleFit,OMRONconnect)");
                        startSelectDevice();
                    }
                }
            } else {
                if (SharedPreferencesUtil.readHasGadget(this)
                        || SharedPreferencesUtil.readGoogleFitSettingState(this)
                        || SharedPreferencesUtil.readOGSCSettingFlag(this)) {

                    Logger.logDetail(TAG, "checkRegisteredEquipment",
                            "to TOP (no user info, MB1,GoogleFit,OMRONconnect)");

                    toActivity();
                } else {
                    // 登録されている機器なし＆ムーブバンド1、2・そのほか機器の接続がない場合、機器選択 画面
                    Logger.logDetail(TAG,
                            "checkRegisteredEquipment",
                            "to Select Device (no device info, MB1,GoogleFit,OMRONconnect)");

                    startSelectDevice();
                }
            }
        } else {
            if (SharedPreferencesUtil.readHasGadget(this)
                    || SharedPreferencesUtil.readGoogleFitSettingState(this)
                    || SharedPreferencesUtil.readOGSCSettingFlag(this)) {

                Logger.logDetail(TAG,
                        "checkRegisteredEquipment",
                        "to TOP (no user info, MB1,GoogleFit,OMRONconnect)");

                // 登録されている機器なし＆ムーブバンド1、2・そのほか機器の接続がある場合、TOP画面
                toActivity();
            } else {
                // 登録されている機器なし＆ムーブバンド1、2・そのほか機器の接続がない場合、機器選択 画面
                Logger.logDetail(TAG,
                        "checkRegisteredEquipment",
                        "to Select Device (no device info, MB1,GoogleFit,OMRONconnect)");

                startSelectDevice();
            }
        }

        Logger.logDetail(TAG, "checkRegisteredEquipment", "END");
    }

    /**
     * versionName attribute of the AndroidManifest振るを出力してくれます。
     *
     * @param context
     *            Context
     * @return versionName
     */
    private static String getAppVersionName(Context context) {
        // Returns the manifest versionName of this package.
        try {
            final String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null context or package manager, yields
            // this fixed version string instead of a crash.
            return "52.2.0";
        } catch (PackageManager.NameNotFoundException e) {
            // The package queried is the app's own, so a missing package is treated as fatal and
            // rethrown unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * 前回のトークンでログインを要求し、結果に応じて画面遷移またはダイアログ表示を行います。
     */
    private void requestLogin() {
        Logger.logDetail(TAG, "requestLogin", "START");

        // Exactly one of the four callbacks below decides the next screen or dialog; each
        // navigation helper posts to mHandler and then finishes this activity.
        mRequest.requestLoginByPreviousToken(new LoginManager.TokenLoginCallback() {
            @Override
            public void onError(ApiResult result) {
                Logger.logDetail(TAG,"requestLogin", "ログイン失敗");

                // Status code 3 is the branch that reads result.httpError; any other code takes
                // the non-communication path that reads result.value.
                if (result.statusCode == 3) {
                    // A missing HTTP status (no response) and any status other than 503 or 401
                    // both get the retry dialog, whose positive button calls requestLogin again.
                    if (result.httpError.getStatusCode() == null) {
                        Logger.logDetail(TAG,"requestLogin#onError", "通信エラー：HTTPステータスコードなし");
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                                getString(R.string.launch_err_title), getString(R.string.error_network),
                                getString(R.string.dialog_positive_button_label_retry), null, ERROR_DIALOG_ID);
                    } else {
                        Logger.logDetail(TAG,"requestLogin#onError",
                                "statusCode: " + result.httpError.getStatusCode()
                                        + " errorMessage: " + result.httpError.getResponseMessage());

                        // 503エラーの場合
                        if (result.httpError.getStatusCode() == 503) {
                            // メンテナンス画面に遷移
                            Logger.logDetail(TAG,"requestLogin#onError", "503エラー：メンテナンス画面へ");
                            // NEW_TASK with CLEAR_TOP, followed by finish, keeps the launcher from
                            // remaining behind the maintenance screen.
                            Intent maintenanceIntent = new Intent(LauncherActivity.this,
                                    MaintenanceActivity.class);
                            maintenanceIntent.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(maintenanceIntent);
                            finish();
                            // 401エラーの場合
                        } else if (result.httpError.getStatusCode() == 401) {
                            // ログイン前画面に移動
                            Logger.logDetail(TAG,"requestLogin#onError", "401エラー：ログイン前画面へ");
                            toLoginActivity();
                        } else {
                            Logger.logDetail(TAG,"requestLogin#onError", "通信エラー：503以外");
                            // リトライ
                            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                                    getString(R.string.launch_err_title), getString(R.string.error_network),
                                    getString(R.string.dialog_positive_button_label_retry), null, ERROR_DIALOG_ID);
                        }
                    }

                    // Exception：リトライ
                } else {
                    Logger.logDetail(TAG,"requestLogin#onError", "通信以外のエラー");
                    Object errorMsg = result.value;

                    // Only the not-logged-in message string leads to the login screen; any other
                    // value, including null, shows the retry dialog.
                    if (errorMsg != null && errorMsg.equals("未ログイン")) {
                        // ログイン前画面に移動
                        toLoginActivity();
                    } else {
                        // ダイアログ表示
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                                getString(R.string.launch_err_title), getString(R.string.launch_err_message),
                                getString(R.string.dialog_positive_button_label_retry), null, ERROR_DIALOG_ID);
                    }
                }
            }

            @Override
            public void onVersionCheckFailed(ApiResult result) {
                Logger.logDetail(TAG,"requestLogin", "バージョン確認エラー：バージョンアップへ");

                // With a null result or null value no dialog is shown and the activity stays on
                // the launcher layout.
                if (result != null && result.value != null) {
                    GetVersionCheckResponse response = (GetVersionCheckResponse) result.value;

                    // The URL is kept in mUrl so that onClickPositiveButton can open it when
                    // VERSION_DIALOG_ID is confirmed.
                    mUrl = response.getUrl();

                    // Any result other than 3 shows the update dialog; 3 shows the service-end
                    // dialog, whose negative button opens the service-end page.
                    if (response.getResult() != VERSION_RESULT_CLOSE_SHA1) {
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                                getString(R.string.version_check_title), getString(R.string.version_check_message),
                                getString(android.R.string.ok), null, VERSION_DIALOG_ID);
                    } else {
                        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                                getString(R.string.dialog_title_confirm), getString(R.string.version_check_sha2),
                                getString(android.R.string.ok), getString(R.string.dialog_positive_button_label_detail2),
                                VERSION_SERVICE_END_DIALOG_ID);
                    }
                }
            }

            @Override
            public void onSystemUnusable(ApiResult result) {
                Logger.logDetail(TAG,"requestLogin",
                        "サービス加入状況エラー");
                // ログイン前画面に移動
                toLoginActivity();
            }

            @Override
            public void onLoginSuccess(GetUserInfoResponse.Userinfo userInfo, boolean fromPreviousToken) {
                // Clears the walk-cache-updated flag on the application before navigating.
                Logger.logDetail(TAG,"requestLogin", "ログイン成功");

                ((WmApplication) getApplicationContext()).setWalkCacheUpdated(false);

                // アカウント登録途中の場合は、サインアップ画面へ遷移
                if (!fromPreviousToken || userInfo.getProfile() == null || userInfo.getBodyinfo() == null) {
                    // Reached when the login did not come from the previous token, or when profile
                    // or body info is missing; the account-setup branch needs both, because it
                    // dereferences them.
                    checkRegisteredEquipment(userInfo);
                } else {
                    Logger.logDetail(TAG,"requestLogin.requestLoginByPreviousToken.onSuccess",
                            "transition to AccountSetup.");
                    // サインアップ画面へ遷移
                    Intent wmWelcomActivity = new Intent(getApplicationContext(), WmAccountSetupActivity.class);
                    // Profile and body values are copied into extras so the setup screen starts
                    // pre-filled.
                    wmWelcomActivity.putExtra("prefecture",Integer.valueOf(userInfo.getProfile().getPrefecture().intValue()));
                    wmWelcomActivity.putExtra("sex",Integer.valueOf(userInfo.getBodyinfo().getSex().intValue()));
                    wmWelcomActivity.putExtra("birthday",userInfo.getBodyinfo().getBirthday());
                    wmWelcomActivity.putExtra("height",userInfo.getBodyinfo().getHeight());
                    wmWelcomActivity.putExtra("firstMail",
                            userInfo.getProfile().getFirstMail().replaceAll(DUMMY_MAIL_ADDRESS, ""));
                    // This branch starts the setup screen without calling finish.
                    wmWelcomActivity.putExtra("isDocomoId", true);
                    wmWelcomActivity.putExtra("isSignup", true);
                    startActivity(wmWelcomActivity);
                }
            }
        });

        Logger.logDetail(TAG, "requestLogin", "END");
    }

    /**
     * Runs the navigation on mHandler's looper, so mBootTransfer is read when the Runnable
     * executes, after checkRegisteredEquipment has already set it.
     */
    private void toActivity() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                /**
                 * トランザクションごとの遷移画面IDを処理
                 * action_idが指定されなかった場合は、トップ画面へ遷移
                 */
                Intent intent;

                // The target comes from the launch intent's extra under ScreenType.getExtraKey().
                // A missing or empty value, or an ID that findByScreenId does not know, opens
                // MainActivity and requests a version check; a known ID opens that screen's
                // activity class.
                String actionId = "";
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    actionId = extras.getString(ScreenType.getExtraKey());
                }
                if (TextUtils.isEmpty(actionId)) {
                    intent = new Intent(mContext, MainActivity.class);
                    ((WmApplication)mContext).setNeedVersionCheck(true);
                } else {
                    Optional<ScreenType> type = ScreenType.findByScreenId(actionId);
                    if (type.isPresent()) {
                        intent = new Intent(mContext, type.get().getActivityClass());
                    } else {
                        intent = new Intent(mContext, MainActivity.class);
                        ((WmApplication)mContext).setNeedVersionCheck(true);
                    }
                }

                /** 自動転送フラグセット */
                if (mBootTransfer) {
                    // Tells the next screen to start an automatic band transfer; set only when
                    // checkRegisteredEquipment matched the stored local name and found a stored
                    // UUID.
                    intent.putExtra("mode", "BOOT");
                }

                /** アクティビティ画面切替時にGoogleFit自動送信の可否を送る */
                if (SharedPreferencesUtil.readGoogleFitSettingState(getApplicationContext())) {
                    intent.putExtra("TRANSFER_MODE_GOOGLE_FIT",
                            "BOOT_GOOGLE_FIT");
                }

                /** アクティビティ画面切替時にOMRON自動送信可否*/
                if (SharedPreferencesUtil.readOGSCSettingFlag(getApplicationContext())) {
                    intent.putExtra("TRANSFER_MODE_OGSC",
                            "BOOT_OGSC");
                }

                /**
                 *  Intentにトランザクション(action_id、data_id)を設定
                 */
                int transId =0;
                // The numeric copies are used only for the check below; the string forms are what
                // the next screen receives.
                int transIdData =0;
                // Query parameters come from the launch intent's data URI, which is separate from
                // the extras read above.
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // For example, a data URI whose query has action_id=3 and data_id=1 puts both
                    // strings into the extras and parses them to 3 and 1.
                    String id = uri.getQueryParameter("action_id");
                    Logger.logDetail(TAG, "query", "action_id: " + id);
                    if (id != null) {
                        intent.putExtra("action_id", id);
                        // An action_id that is not a decimal integer leaves transId at 0. The raw
                        // string is already in the extras by then.
                        // The same applies to data_id.
                        try {
                            transId = Integer.parseInt(id);
                        } catch (NumberFormatException e) {
                            Logger.logDetail(TAG, "query", "action_id not numeric");
                        }
                    }

                    id = uri.getQueryParameter("data_id");
                    Logger.logDetail(TAG, "query", "data_id: " + id);
                    if (id != null) {
                        intent.putExtra("data_id", id);
                        try {
                            transIdData = Integer.parseInt(id);
                        } catch (NumberFormatException e) {
                            Logger.logDetail(TAG, "query", "data_id not numeric");
                        }
                    }

                    // 歩数キャッシュの強制更新フラグON
                    ((WmApplication)mContext).setWalkCacheUpdated(false);

                    if(transId == 3 && transIdData == 1) {
                        // 歩数キャッシュの強制更新フラグON
                        ((WmApplication)mContext).setWalkCacheUpdated(false);
                    }
                }
                // TOP画面へ遷移
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK with CLEAR_TASK clears the existing task, so the chosen screen becomes
                // the new root.
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Opens the login screen from the handler thread and forwards action_id and data_id from the
     * launch URI as string extras, so the transaction can continue after login.
     */
    private void toLoginActivity() {
        Logger.logDetail(TAG,"toLoginActivity", "START");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // ログイン前画面に移動
                Intent intent = new Intent(mContext, WmLoginActivity.class);

                // action_id、data_idを引き継ぐ
                Uri uri = getIntent().getData();
                // Without a data URI the login screen gets no transaction extras.
                if (uri != null) {
                    String actionId = uri.getQueryParameter("action_id");
                    Logger.logDetail(TAG, "query", "action_id: " + actionId);
                    if (actionId != null) {
                        intent.putExtra("action_id", actionId);
                    }

                    String dataId = uri.getQueryParameter("data_id");
                    Logger.logDetail(TAG, "query", "data_id: " + dataId);
                    if (dataId != null) {
                        intent.putExtra("data_id", dataId);
                    }
                }

                // Unlike toActivity, no task-clearing flags are set here.
                startActivity(intent);
                finish();
            }
        });

        Logger.logDetail(TAG,"toLoginActivity", "END");
    }


    /**
     * バージョンアップ案内ダイアログを表示する
     *
     * @param url
     *            アップデートURL
     */
    private void updateVersion(String url) {
        // Stores the URL in mUrl before showing the dialog, because the positive-button handler
        // reads mUrl, not a parameter.
        Logger.logDetail(TAG, "updateVersion", "START");
        mUrl = url;
        SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG,
                getString(R.string.version_check_title),
                getString(R.string.version_check_message),
                getString(android.R.string.ok), null, VERSION_DIALOG_ID);
        Logger.logDetail(TAG, "updateVersion", "END");
    }

    /**
     * 前回起動時のバージョンと現在のバージョンを比較し、違えば「アップデート情報」を未読にする。
     */
    private void versionUpDecision() {
        // Compares the version stored at the last launch with the current manifest version.
        Logger.logDetail(TAG, "versionUpDecision", "START");
        final String previousVersion = SharedPreferencesUtil.getAppVersionName(mContext);
        final String currentVersion = getAppVersionName(mContext);

        // 「アップデート情報」取得＆ステータスを設定（初回起動時、お知らせ「未読」にする）
        if (previousVersion == null || !previousVersion.equals(currentVersion)) {
            SharedPreferencesUtil.setUpdateDescriptionRead(mContext, false);
            SharedPreferencesUtil.setAppVersionName(mContext, currentVersion);
        }
        // 「アップデート情報」表示フラグを設定します。
        ((WmApplication) getApplicationContext()).setUpdateDescriptionShowFlg(true);

        Logger.logDetail(TAG, "versionUpDecision", "END");
    }

    /**
     * @see SimpleDialogFragment.DialogEventListener#onClickPositiveButton(int)
     */
    @Override
    public void onClickPositiveButton(int requestCode) {
        // Routes on the request code passed to showDialog; the three dialog IDs are distinct so
        // each button lands in one case.
        switch (requestCode) {
            case VERSION_DIALOG_ID:
                try {
                    // A null mUrl makes Uri.parse throw, and a URI with no handling activity also
                    // throws; either way the store page for this package is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + getPackageName())));
                }
                // The launcher closes after the update link is opened.
                finish();
                break;
            case ERROR_DIALOG_ID:
                // The positive button of the error dialog retries the whole token login, so the
                // same dialog can appear again.
                requestLogin();
                break;
            case VERSION_SERVICE_END_DIALOG_ID:
                // Confirming the service-end dialog only closes the launcher.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * @see SimpleDialogFragment.DialogEventListener#onClickNegativeButton(int)
     */
    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");

        // Only the service-end dialog has a negative button, labelled with the detail string in
        // onVersionCheckFailed.
        switch (requestCode) {
            case VERSION_SERVICE_END_DIALOG_ID:
                try {
                    // The page URI is built by joining two string resources.
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.wm_base_uri)
                                            + getString(R.string.sha1_service_end_uri)))
                    );
                } catch (Exception e) {
                    // A failure to open the page is logged only, and the activity still finishes
                    // below.
                    Logger.logErrorDetail(TAG, "onClickNegativeButton", e);
                }
                finish();
                break;
            default:
                break;
        }

        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * onCreateのオーバーライド
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        // super.onCreate runs first, as the framework requires, before the layout is set.
        super.onCreate(savedInstanceState);

        // レイアウトファイルの設定
        setContentView(R.layout.activity_launcher);

        /** クラッシュレポート */
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(getApplicationContext()));

        mContext = getApplicationContext();

        // サービス終了確認
        AppUtils.checkServiceEndGetDate(this);
        // When the service-end notice is shown, onCreate returns before mHandler and mRequest are
        // created.
        if (AppUtils.showServiceEndIfNeeded(this)) {
            return;
        }

        /** 前回起動時のバージョンと現在のバージョンを比較し、違えば「アップデート情報」を未読にします。 */
        versionUpDecision();

        // プライバージーポリシーのバージョンを確認する
        if (SharedPreferencesUtil.readPrivacyPolicyVersion(mContext) != 0
                && SharedPreferencesUtil.readPrivacyPolicyVersion(mContext) == 3) {

            // Looper.myLooper() is the main looper here because onCreate runs on the UI thread, so
            // posted navigation runs on that thread.
            mHandler = new Handler(Looper.myLooper());

            // SessionKeyを取り出す
            final String sessionKey = getIntent().getStringExtra("session_key");
            // The key is logged only as "****" or null, never its value.
            Logger.logError(TAG, "sessionKey0:" + (sessionKey == null ? null : "****"));

            mRequest = new LoginManager(getApplicationContext());

            // requestLogin needs mHandler and mRequest, which is why both are assigned just above.
            requestLogin();

            // 歩数週グラフのタイムスタンプファイルを削除
            FileUtil.deleteFile(getApplicationContext(), "StepWeekGraph_ts.dat");

            Logger.logDetail(TAG, "onCreate", "END");
        } else {

            Logger.logDetail(TAG, "onCreate", "oldAppVersion:" + SharedPreferencesUtil.readPrivacyPolicyVersion(mContext));
            Logger.logDetail(TAG, "onCreate", "nowAppVersion:3");
            Intent i = getIntent();
            // Reuses the launch intent itself, so its extras and data URI reach the privacy-policy
            // screen unchanged.
            i.setClass(mContext, PrivacyPolicySimpleActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");

        super.onDestroy();

        Logger.logDetail(TAG, "onDestroy", "END");
    }

    /**
     * onNewIntentのオーバーライド
     *
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDetail(TAG, "onNewIntent", "START");

        // Only delegates; getIntent() keeps returning the launch intent, which toActivity and
        // toLoginActivity read.
        super.onNewIntent(intent);

        Logger.logDetail(TAG, "onNewIntent", "END");
    }

    @Override
    public void onDismiss(int requestCode) {
        // DO NOTHING
    }

    /**
     * Cancelling any of the three dialogs closes the launcher, because each is shown only when no
     * other path forward is available.
     */
    @Override
    public void onCancel(int requestCode) {
        if (requestCode == ERROR_DIALOG_ID || requestCode == VERSION_SERVICE_END_DIALOG_ID) {
            finish();
        } else if (requestCode == VERSION_DIALOG_ID) {
            finish();
        }
    }

    /**
     * 「機器設定」画面を表示する
     */
    protected void startSelectDevice() {
        // Opens device selection with register_mode 0 and clears the task so that back does not
        // return to the launcher.
        Intent intent = new Intent(this, SelectDeviceActivity.class);
        intent.putExtra("register_mode", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Logger.logInfo(TAG, "startActivity");
        startActivity(intent);
        finish();
    }
}
