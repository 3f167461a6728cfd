/*
 * Drives the app's login lifecycle against the WatashiMove API: logging in by shared access info,
 * by a cached token or by an entered ID and password, logging out, updating the profile, and
 * reading user flags and equipment. Each public request method starts its own worker thread and
 * reports through a callback interface, so callbacks run on that worker thread and not on the
 * caller's. The three login paths share one sequence: confirm the API is logged in, run
 * checkVersionForSha2, run systemUseEnabled, start device token registration on a further thread,
 * then report success. Service state, cache flags and body data are kept in SharedPreferencesUtil,
 * so results carry across sessions.
 */
package jp.co.belnovan.android.watashimove2.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Pattern;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.model.OpalAccessInfo;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.DeviceTokenManager;
import jp.co.belnovan.android.watashimove2.util.DeviceUtil;
import jp.co.belnovan.android.watashimove2.util.FileUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveApi;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.code.Category;
import jp.valradex.api.code.Item;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.Errinfo;
import jp.valradex.api.entity.GetServiceInfoRequest;
import jp.valradex.api.entity.GetServiceInfoResponse;
import jp.valradex.api.entity.GetUserInfoRequest;
import jp.valradex.api.entity.GetUserInfoResponse;
import jp.valradex.api.entity.GetVersionCheckRequest;
import jp.valradex.api.entity.GetVersionCheckResponse;
import jp.valradex.api.entity.UpdateServiceInfoRequest;
import jp.valradex.api.entity.UpdateServiceInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Log tag passed to every Logger call in this class; it is used as it stands.
     */
    private static final String TAG = "r";
    /**
     * Held for the lifetime of the manager and passed to the API helper, the preference and file
     * utilities, and the package manager lookup.
     */
    private Context context;

    public LoginManager(Context context) {
        this.context = context;
    }

    /**
     * Outcomes of the ID/password and shared-access-info logins; each branch of those flows
     * reports through exactly one of these methods when a callback is given.
     */
    public interface LoginCallback {
        void onSuccess();
        void onError(ApiResult error);

        /** アプリバージョンチェック失敗 */
        void onVersionCheckFailed(ApiResult response);
        /** システム利用不可 */
        void onSystemUnusable(ApiResult response);
    }

    /**
     * Outcomes of a login from the cached token. Unlike LoginCallback it has no plain onSuccess,
     * because a successful token login also hands back the fetched user info.
     */
    public interface TokenLoginCallback {
        void onError(ApiResult error);

        /** アプリバージョンチェック失敗 */
        void onVersionCheckFailed(ApiResult response);
        /** システム利用不可 */
        void onSystemUnusable(ApiResult response);


        /**
         * Receives the user info fetched after login, plus whether checkDummyFlag found any field
         * marked as a dummy value.
         */
        void onLoginSuccess(GetUserInfoResponse.Userinfo result, boolean isDummy);
    }

    /**
     * Reports the end of requestLogout; onError is reached only through a WatashiMoveException.
     */
    public interface LogoutCallback {
        void onSuccess();
        void onError(ApiResult error);
    }

    /**
     * onResult gets an ApiResult wrapping the fetched Userinfo, together with the dummy flag
     * computed from it.
     */
    public interface DummyFlagCallback {
        void onError(ApiResult error);
        void onResult(ApiResult result, boolean isDummy);
    }

    /**
     * Reports whether the profile PUT in requestUpdateUserProfile returned a non-empty body.
     */
    public interface ProfileUpdateCallback {
        void onSuccess();
        void onError(ApiResult error);
    }

    /**
     * onResult gets the equipment info, which may be null when the response or its Userinfo is
     * null.
     */
    public interface EquipmentInfoCallback{
        void onResult(ApiResult result);
        void onError(ApiResult error);
    }

    /**
     * 認証情報でログイン
     *
     */
    public void requestLoginByAuthInfo(final OpalAccessInfo opalAccessInfo, final LoginCallback callback) {

        // START and END bracket only the thread launch; the login itself finishes later on the
        // worker thread.
        Logger.logDetail(TAG, "requestLoginByAuthInfo", "START");
        // Network calls must not run on the calling thread, so the whole flow, callbacks included,
        // runs inside this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // アクセストークンをクリア
                    WatashiMoveApi getApi = WatashiMoveApiHelper.getApi(context);
                    // Access info held by the default API instance is dropped first, so the login
                    // state checked below comes from the instance built from opalAccessInfo.
                    getApi.clearAccessInfo();

                    //共有情報でログイン処理
                    WatashiMoveApi api = WatashiMoveApiHelper.getApiByOpalAccess(opalAccessInfo, context);
                    // When the API reports no login, no version or service check is made and
                    // onError gets the "未ログイン" result.
                    if (api.isLoggedIn()) {
                        // checkVersionForSha2 may make up to three server calls on old OS
                        // versions; a result of 1 is the only value treated as passing.
                        GetVersionCheckResponse checkVersion = checkVersionForSha2();
                        if (checkVersion.getResult() == 1) {
                            // Passing true makes systemUseEnabled ask the server even when a
                            // service state is already stored.
                            boolean usable = systemUseEnabled(true);

                            if (usable) {
                                // Device token registration runs on its own thread and is not
                                // joined, so onSuccess can fire before registration finishes.
                                if (!DeviceUtil.disablePushForModel(context)) {
                                    final Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                DeviceTokenManager.registerDeviceToken(context);
                                                Logger.logWarning(TAG, "registDeviceToken625");
                                            } catch (SslCertificateException exSsl) {
                                                Logger.logErrorDetail(TAG,
                                                        "Push Register 証明書エラー 無視して処理継続",
                                                        exSsl);
                                            }
                                        }
                                    });
                                    thread.start();
                                }
                                if (null != callback) {
                                    // Both cache update flags are set so blood pressure and weight
                                    // data are reloaded after this login.
                                    SharedPreferencesUtil.setKeyBloodCacheUpdate(context, true);
                                    SharedPreferencesUtil.setKeyWeightCacheUpdate(context, true);
                                    callback.onSuccess();
                                }
                            } else {
                                Logger.logInfo(TAG,
                                        "requestLoginByAuthInfo: System not usable");
                                if (null != callback) {
                                    // Non-exception failures use statusCode 1 with a message
                                    // string as value, so receivers tell the case apart by which
                                    // callback method is called.
                                    ApiResult result = new ApiResult();
                                    result.statusCode = 1;
                                    result.value = "システム利用不可";
                                    callback.onSystemUnusable(result);
                                }
                            }
                        } else {
                            Logger.logInfo(TAG,
                                    "requestLoginByAuthInfo: Version check NG");
                            if (null != callback) {
                                ApiResult result = new ApiResult();
                                result.statusCode = 1;
                                // The whole version response is passed on, so the receiver can
                                // read the server's result and details rather than a fixed
                                // message.
                                result.value = checkVersion;
                                callback.onVersionCheckFailed(result);
                            }
                        }
                    } else {
                        Logger.logInfo(TAG,
                                "requestLoginByAuthInfo: Not logged in");
                        if (null != callback) {
                            ApiResult result = new ApiResult();
                            result.statusCode = 1;
                            result.value = "未ログイン";
                            callback.onError(result);
                        }
                    }

                } catch (ConfigurationException ce) {
                    if (ce.getMessage() != null) {
                        Logger.logErrorDetail(TAG,
                                "requestLoginByAuthInfo: ConfigurationException: message: " + ce.getMessage(), ce);
                    }
                    if (null != callback) {
                        callback.onError(new ApiResult(ce));
                    }
                } catch (WatashiMoveApiException wme) {
                    if (wme.getErrinfo() != null) {
                        Errinfo[] errinfo = wme.getErrinfo();
                        String msg = "";
                        // Error entries are joined with no separator, so a response with two
                        // entries logs as one continuous string.
                        for (Errinfo info : errinfo) {
                            msg += info.toString();
                        }
                        Logger.logWarningDetail(TAG,
                                "requestLoginByAuthInfo: WatashiMoveApiException: errorInfo: " + msg, wme);
                    }
                    if (null != callback) {
                        callback.onError(new ApiResult(wme));
                    }
                } catch (WatashiMoveHttpException whe) {
                    if (whe.getStatusCode() != null) {
                        Logger.logWarningDetail(TAG,
                                "requestLoginByAuthInfo: WatashiMoveHttpException: statusCode: " + whe.getStatusCode(), whe);
                    }
                    if (whe.getResponseMessage() != null) {
                        Logger.logWarningDetail(TAG,
                                "requestLoginByAuthInfo: WatashiMoveHttpException: responseMessage: " + whe.getResponseMessage(), whe);
                    }
                    if (null != callback) {
                        callback.onError(new ApiResult(whe));
                    }
                } catch (WatashiMoveException wm) {
                    if (wm.getMessage() != null) {
                        Logger.logWarningDetail(TAG,
                                "requestLoginByAuthInfo: WatashiMoveException: message: " + wm.getMessage(), wm);
                    }
                    if (null != callback) {
                        callback.onError(new ApiResult(wm));
                    }
                }
            }
        }).start();
        // Logged as soon as the thread starts, usually before any callback has run.
        Logger.logDetail(TAG, "requestLoginByAuthInfo", "END");
    }
    /**
     * 保持したトークン情報でログイン情報のチェック
     *
     * ライブラリのキャッシュに保持したトークン情報でログインを試みる
     */
    public void requestLoginByPreviousToken(final TokenLoginCallback callback) {
        // Logs in from the token kept in the library's cache. A 401 from the server triggers one
        // attempt with a refreshed token through requestLoginWithUpdateToken.
        Logger.logDetail(TAG, "requestLoginByPreviousToken", "START");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getStoredApi builds the API from the cached token; no credentials are sent
                    // here.
                    WatashiMoveApi api = WatashiMoveApiHelper.getStoredApi(context);
                    if (api.isLoggedIn()) {
                        GetVersionCheckResponse checkVersion = checkVersionForSha2();
                        if (checkVersion.getResult() == 1) {
                            // Passing false lets systemUseEnabled trust a stored service state and
                            // skip the server call.
                            boolean usable = systemUseEnabled(false);

                            if (usable) {
                                // User info is fetched only after both version and service checks
                                // pass, so a failed check never overwrites stored body data.
                                GetUserInfoResponse result = WatashiMoveApiHelper
                                        .fetchUserInfo(context);

                                // 性別, 誕生日, 身長を保持
                                SharedPreferencesUtil.writeMySex(context, result.getUserinfo().
                                        getBodyinfo().getSex());
                                // Sex, birthday and height are written before the callback so
                                // screens opened from onLoginSuccess can read them from
                                // preferences.
                                SharedPreferencesUtil.writeMyBirthday(context, result.getUserinfo().
                                        getBodyinfo().getBirthday());
                                SharedPreferencesUtil.writeMyHeight(context, result.getUserinfo().
                                        getBodyinfo().getHeight());
                                // ダミーフラグ確認
                                boolean isDummy = checkDummyFlag(result);

                                if (!DeviceUtil.disablePushForModel(context)) {
                                    final Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                DeviceTokenManager.registerDeviceToken(context);
                                                Logger.logWarning(TAG, "registDeviceToken356");
                                            } catch (SslCertificateException exSsl) {
                                                Logger.logErrorDetail(TAG,
                                                        "Push Register 証明書エラー 無視して処理継続",
                                                        exSsl);
                                            }
                                        }
                                    });
                                    thread.start();
                                }

                                if(null != callback) {
                                    Logger.logInfo(TAG, "requestLoginByPreviousToken: Login OK");
                                    // Passes the Userinfo object rather than the whole response.
                                    callback.onLoginSuccess(result.getUserinfo(), isDummy);
                                }
                            } else {
                                Logger.logInfo(TAG,
                                        "requestLoginByPreviousToken: System not usable");
                                if (null != callback) {
                                    ApiResult result = new ApiResult();
                                    result.statusCode = 1;
                                    result.value = "システム利用不可";
                                    callback.onSystemUnusable(result);
                                }
                            }
                        } else {
                            Logger.logInfo(TAG,
                                    "requestLoginByPreviousToken: Version check NG");
                            if (null != callback) {
                                ApiResult result = new ApiResult();
                                result.statusCode = 1;
                                result.value = checkVersion;
                                callback.onVersionCheckFailed(result);
                            }
                        }
                    } else {
                        Logger.logInfo(TAG,
                                "requestLoginByPreviousToken: Not logged in");
                        if (null != callback) {
                            ApiResult result = new ApiResult();
                            result.statusCode = 1;
                            result.value = "未ログイン";
                            callback.onError(result);
                        }
                    }
                } catch (ConfigurationException ce) {
                    if (ce.getMessage() != null) {
                        Logger.logErrorDetail(TAG,
                                "requestLoginByPreviousToken: ConfigurationException: message: " + ce.getMessage(), ce);
                    }
                    if (null != callback) {
                        callback.onError(new ApiResult(ce));
                    }
                } catch (WatashiMoveApiException wme) {
                    if (wme.getErrinfo() != null) {
                        Errinfo[] errinfo = wme.getErrinfo();
                        String msg = "";
                        for (Errinfo info : errinfo) {
                            msg += info.toString();
                        }
                        Logger.logWarningDetail(TAG,
                                "requestLoginByPreviousToken: WatashiMoveApiException: errorInfo: " + msg, wme);
                    }
                    if (null != callback) {
                        callback.onError(new ApiResult(wme));
                    }
                } catch (WatashiMoveHttpException whe) {
                    if (whe.getStatusCode() != null) {
                        Logger.logWarningDetail(TAG,
                                "requestLoginByPreviousToken: WatashiMoveHttpException: statusCode: " + whe.getStatusCode(), whe);
                    }
                    if (whe.getResponseMessage() != null) {
                        Logger.logWarningDetail(TAG,
                                "requestLoginByPreviousToken: WatashiMoveHttpException: responseMessage: " + whe.getResponseMessage(), whe);
                    }
                    // An HTTP 401 is taken as an expired token: the retry runs on this same worker
                    // thread and the return keeps onError from also firing, since
                    // requestLoginWithUpdateToken reports its own outcome.
                    if (whe.getStatusCode() != null && whe.getStatusCode() == 401) {
                        requestLoginWithUpdateToken(callback);
                        return;
                    }
                    if (null != callback) {
                        callback.onError(new ApiResult(whe));
                    }
                } catch (WatashiMoveException wm) {
                    if (wm.getMessage() != null) {
                        Logger.logWarningDetail(TAG,
                                "requestLoginByPreviousToken: WatashiMoveException: message: " + wm.getMessage(), wm);
                    }
                    if (null != callback) {
                        callback.onError(new ApiResult(wm));
                    }
                }
            }
        }).start();
        // Logged before the worker thread's result is known.
        Logger.logDetail(TAG, "requestLoginByPreviousToken", "END");
    }

    /**
     * アプリにユーザ情報を入力してログイン
     *
     * ID/パスワード入力画面にてユーザ情報を入力後、ログインボタン押し、マスタデータを取得/ログイン情報のチェック
     * @param id ID入力内容
     * @param password パスワード入力内容
     */
    public void requestLoginByWmInput(final String id, final String password, final LoginCallback callback) {
        // Logs in from an ID and password typed by the user, exchanging them for an access token
        // before running the shared checks.
        Logger.logDetail(TAG, "requestLoginByWmInput", "START");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The credentials are exchanged for a token first, and the API used afterwards
                    // is built from that token.
                    jp.valradex.api.entity.AccessToken accessToken =
                            WatashiMoveApiHelper.getAccessToken(id, password, context);
                    WatashiMoveApi api =
                            WatashiMoveApiHelper.getApiByAccessToken(accessToken, context);

                    // A token that does not leave the API logged in is reported as "未ログイン" through
                    // onError.
                    if (api.isLoggedIn()) {
                        Logger.logDetail(TAG, "requestLoginByWmInput", "Logged in");
                        GetVersionCheckResponse versionCheckResponse = checkVersionForSha2();
                        if (versionCheckResponse.getResult() == 1) {
                            Logger.logDetail(TAG, "requestLoginByWmInput", "app version OK");
                            // True forces a server-side service check, as for any fresh login.
                            boolean systemUseEnabled = systemUseEnabled(true);
                            if (systemUseEnabled) {
                                // Registration is started and not awaited, as in the other login
                                // paths.
                                if (!DeviceUtil.disablePushForModel(context)) {
                                    final Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                DeviceTokenManager.registerDeviceToken(context);
                                                Logger.logWarning(TAG, "registDeviceTokenX252");
                                            } catch (SslCertificateException exSsl) {
                                                Logger.logErrorDetail(TAG,
                                                        "Push Register 証明書エラー 無視して処理継続",
                                                        exSsl);
                                            }
                                        }
                                    });
                                    thread.start();
                                }
                                if (null != callback) {
                                    // Cache update flags are set before onSuccess, matching
                                    // requestLoginByAuthInfo.
                                    SharedPreferencesUtil.setKeyBloodCacheUpdate(context, true);
                                    SharedPreferencesUtil.setKeyWeightCacheUpdate(context, true);
                                    callback.onSuccess();
                                }
                            } else {
                                if (null != callback) {
                                    ApiResult result = new ApiResult();
                                    result.statusCode = 1;
                                    result.value = "システム利用不可";
                                    callback.onSystemUnusable(result);
                                }
                            }
                        } else {
                            Logger.logDetail(TAG, "requestLoginByWmInput", "app version NG");
                            if (null != callback) {
                                ApiResult result = new ApiResult();
                                result.statusCode = 1;
                                result.value = versionCheckResponse;
                                callback.onVersionCheckFailed(result);
                            }
                        }
                    } else {
                        Logger.logDetail(TAG, "requestLoginByWmInput", "Not Logged in");
                        if (null != callback) {
                            ApiResult result = new ApiResult();
                            result.statusCode = 1;
                            result.value = "未ログイン";
                            callback.onError(result);
                        }
                    }

                } catch (WatashiMoveException wme) {
                    Logger.logWarningDetail(TAG, "requestLoginByWmInput", wme);
                    if (null != callback) {
                        callback.onError(new ApiResult(wme));
                    }
                }
            }
        }).start();

        // Marks only the thread launch.
        Logger.logDetail(TAG, "requestLoginByWmInput", "END");
    }

    /**
     * ログアウト処理
     */
    public void requestLogout(final LogoutCallback callback) {
        // Removes the device token from the server, drops the access token, then deletes cached
        // graph data and cache dates before reporting success.
        Logger.logDetail(TAG, "requestLogout", "START");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Token deletion is skipped on models where push is disabled, since no token
                    // was registered for them.
                    if (!DeviceUtil.disablePushForModel(context)) {
                        try {
                            // A false return triggers one retry after a two-second pause; the
                            // result of the retry is not checked and logout continues either way.
                            if (!DeviceTokenManager.deleteDeviceTokenForLogout(context)) {
                                // 失敗した場合、少し待って再度実行
                                try {
                                    // An interrupt during the pause is only logged, and the retry
                                    // still runs.
                                    Thread.sleep(2000L);
                                } catch (InterruptedException ie) {
                                    Logger.logErrorDetail(TAG, "requestLogout", ie);
                                }
                                // 再実行
                                DeviceTokenManager.deleteDeviceTokenForLogout(context);
                            }
                        } catch (SslCertificateException exSsl) {
                            Logger.logWarningDetail(TAG,
                                    "ログアウト時の証明書エラーは無視して処理継続", exSsl);
                        }
                    }
                    // アクセストークンをクリア
                    WatashiMoveApiHelper.clearAccessToken(context);
                    if (null != callback) {
                        // 血圧 キャッシュクリア
                        SharedPreferencesUtil.deleteBloodCacheUpdate(context);
                        SharedPreferencesUtil.deleteKeyBloodCacheDate(context);
                        // 体重 キャッシュクリア
                        SharedPreferencesUtil.deleteWeightCacheUpdate(context);
                        SharedPreferencesUtil.deleteKeyWeightCacheDate(context);
                        // 週間歩数 キャッシュクリア
                        SharedPreferencesUtil.deleteKeyWeekStepCacheDatee(context);
                        // Deletes the cached graph files by their fixed names; the same names
                        // would need adding here if new graph files are added.
                        FileUtil.deleteFile(context, "BloodGraph.dat");
                        FileUtil.deleteFile(context, "WeightGraph.dat");
                        FileUtil.deleteFile(context, "StepWeekGraph_mb2.dat");
                        FileUtil.deleteFile(context, "StepWeekGraph_mb3.dat");
                        FileUtil.deleteFile(context, "StepWeekGraph_ts2.dat");
                        FileUtil.deleteFile(context, "StepWeekGraph_va.dat");
                        callback.onSuccess();
                    }
                } catch (WatashiMoveException wme) {
                    if (null != callback) {
                        callback.onError(new ApiResult(wme));
                    }
                }
            }
        }).start();
        Logger.logDetail(TAG, "requestLogout", "END");
    }

    /**
     * プロフィール情報更新
      */
    public void requestUpdateUserProfile(final Integer prefectureCode, final Integer gender, final String birthDay,
                                         final Float heightCm, final ProfileUpdateCallback callback) {
        // Sends a profile update to the server and copies the values into preferences only when
        // the server returns a body.
        Logger.logDetail(TAG, "requestUpdateUserProfile", "START");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The API instance from getApi carries the current login; this method makes no
                    // login check of its own.
                    WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);

                    JSONObject jsonDataBodyInfo = new JSONObject();
                    JSONObject jsonDataProfile = new JSONObject();

                    JSONObject jsonDataRequest = new JSONObject();
                    // org.json's put removes the key when given null, so a null argument leaves
                    // that field out of the request body instead of sending null.
                    jsonDataProfile.put("prefecture", prefectureCode);

                    jsonDataBodyInfo.put("birthday", birthDay);
                    jsonDataBodyInfo.put("sex", gender);
                    jsonDataBodyInfo.put("height", heightCm);

                    jsonDataRequest.put("profile", jsonDataProfile);
                    jsonDataRequest.put("bodyinfo", jsonDataBodyInfo);

                    JSONObject requestParams = new JSONObject();
                    // Builds
                    // {"userinfo":{"profile":{"prefecture":…},"bodyinfo":{"birthday":…,"sex":…,"height":…}}},
                    // nesting profile and bodyinfo under userinfo.
                    requestParams.put("userinfo", jsonDataRequest);

                    String apiPath = "api/userinfo.php";
                    // Sent as a free-format PUT to the fixed path, bypassing the typed request
                    // entities used elsewhere.
                    String res = api.freeFormatPutRequest(apiPath, requestParams.toString());
                    // An empty or null body is treated as failure and nothing is written locally.
                    if (!TextUtils.isEmpty(res)) {
                        //性別、誕生日、身長を内部で保持する
                        if (null != gender) {
                            // Gender is narrowed to short for storage, so a value outside the
                            // short range would not survive the conversion.
                            SharedPreferencesUtil.writeMySex(context, gender.shortValue());
                        }
                        SharedPreferencesUtil.writeMyBirthday(context, birthDay);
                        SharedPreferencesUtil.writeMyHeight(context, heightCm);
                        if (null != callback) {
                            callback.onSuccess();
                        }
                    } else {
                        if(null != callback) {
                            ApiResult result = new ApiResult();
                            result.statusCode = 1;
                            result.value = "レスポンス取得不可";
                            callback.onError(result);
                        }
                    }
                } catch (JSONException  e) {
                    if(null != callback) {
                        ApiResult result = new ApiResult();
                        result.statusCode = 1;
                        result.value = "JSONデータエラー";
                        callback.onError(result);
                    }
                } catch (WatashiMoveException wme) {
                    if(null != callback) {
                        callback.onError(new ApiResult(wme));
                    }
                }

            }
        }).start();
        Logger.logDetail(TAG, "requestUpdateUserProfile", "END");
    }

    /**
     * ダミーフラグ確認
     */
    public void requestDummyFlagCheck(final DummyFlagCallback callback) {
        // Fetches profile and body info and reports whether any field is flagged as a dummy.
        Logger.logDetail(TAG, "requestDummyFlagCheck", "START");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
                    GetUserInfoRequest request = new GetUserInfoRequest();
                    request.setCategory(Category.USER_INFO);
                    // Item codes are combined with bitwise OR into one short, requesting both
                    // parts that checkDummyFlag reads.
                    short item = (short) (Item.PROFILE | Item.BODY_INFO);
                    request.setItem(item);

                    GetUserInfoResponse response = api.getUserInfo(request);
                    // Runs before the callback check, so the request and flag evaluation happen
                    // even with a null callback.
                    boolean isDummy = checkDummyFlag(response);

                    if(null != callback) {
                        // The Userinfo is wrapped so the receiver can read the fetched data along
                        // with the flag.
                        ApiResult result = new ApiResult(response.getUserinfo());
                        callback.onResult(result, isDummy);
                    }
                } catch (WatashiMoveException wme) {
                    if(null != callback){
                        ApiResult result = new ApiResult(wme);
                        callback.onError(result);
                    }
                }
            }
        }).start();

        Logger.logDetail(TAG, "requestDummyFlagCheck", "END");
    }

    // ダミーフラグ確認
    private boolean checkDummyFlag(GetUserInfoResponse response) {
        boolean isDummy = false;
        Logger.logDetail(TAG, "checkDummyFlag", "START");
        // Without Userinfo both checks are skipped and false is returned.
        if (null != response.getUserinfo()) {
            // The body info flags are tested with OR, so one flagged field among three is enough;
            // for example birthday 0, height 1, sex 0 gives true.
            if ((null != response.getUserinfo().getBodyinfo()) &&
                    (response.getUserinfo().getBodyinfo().getBirthdayDummyFlag() == 1 ||
                    response.getUserinfo().getBodyinfo().getHeightDummyFlag() == 1 ||
                    response.getUserinfo().getBodyinfo().getSexDummyFlag() == 1)) {
                isDummy = true;
            }

            // Checked separately, so a flagged prefecture alone also makes the result true.
            if ((null != response.getUserinfo().getProfile()) &&
                    (response.getUserinfo().getProfile().getPrefectureDummyFlag() == 1)) {
                isDummy = true;
            }
        }

        Logger.logDetail(TAG, "checkDummyFlag", "END");
        return isDummy;
    }


    /**
     * 機器情報取得
     */
    public void requestGetEquipmentInfo(final EquipmentInfoCallback callback) {
        // Fetches user info and passes only its equipment section to the callback.
        Logger.logDetail(TAG, "requestGetEquipmentInfo", "START");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GetUserInfoResponse response = WatashiMoveApiHelper.fetchUserInfo(context);
                    GetUserInfoResponse.Userinfo.Equipmentinfo equipment = null;
                    // A null response or Userinfo yields a null equipment, still reported through
                    // onResult rather than onError.
                    if (null != response &&
                            null != response.getUserinfo()) {
                        equipment = response.getUserinfo().getEquipmentinfo();
                    }
                    if (null != callback) {
                        ApiResult result = new ApiResult(equipment);
                        callback.onResult(result);
                    }
                } catch (WatashiMoveException wme) {
                    if (null != callback) {
                        ApiResult result = new ApiResult(wme);
                        callback.onError(result);
                    }
                }
            }
        }).start();

        Logger.logDetail(TAG, "requestGetEquipmentInfo", "END");
    }

    /**
     * バージョンチェック
     */
    public GetVersionCheckResponse requestVersionCheck() throws WatashiMoveException {
        // Makes one version check with the fixed app version 2.0 and the version read from the
        // installed package.
        Logger.logDetail(TAG, "requestVersionCheck", "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        GetVersionCheckRequest request = new GetVersionCheckRequest();
        request.setAppVersion(2.0F);
        request.setOriginalAppVersion(getOriginalAppVersion());
        GetVersionCheckResponse ret = api.getVersionCheck(request);
        Logger.logDetail(TAG, "requestVersionCheck", "END");
        return ret;
    }

    /**
     * SHA2対応のバージョンチェック
     */
    public GetVersionCheckResponse checkVersionForSha2() throws WatashiMoveException {
        // Runs the version check used by every login path. On SDK 17 or lower it first sends two
        // requests with fixed original app versions and then a final one with the installed
        // version; on newer SDKs only the final request is made.
        Logger.logDetail(TAG, "versionCheckForSha2", "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        GetVersionCheckResponse resRtn;
        // Every request in this method sends the same app version; only the original app version
        // changes between them.
        Float appVersion = 2.0F;

        // SDK level 17 or lower, matching the OS 4.2 bound in the log message, takes the extra
        // checks.
        if (Build.VERSION.SDK_INT <= 17) {
            Logger.logDetail(TAG, "versionCheckForSha2", "OS 4.2 and under.");
            // 1) SHA1版はアプリバージョンチェック
            GetVersionCheckRequest reqSha1 = new GetVersionCheckRequest();
            reqSha1.setAppVersion(appVersion);
            // The fixed value is sent as the original app version for this first request.
            reqSha1.setOriginalAppVersion(69.9F);
            resRtn = api.getVersionCheck(reqSha1);
            // A failed first request is returned at once with its result set to 3, so callers,
            // which accept only 1, report a version check failure.
            if (resRtn.getResult() != 1) {
                Logger.logDetail(TAG, "versionCheckForSha2", "OS 4.2 and under, SHA1 app error.");
                resRtn.setResult((short) 3);
                return resRtn;
            } else {
                Logger.logDetail(TAG, "versionCheckForSha2", "OS 4.2 and under, v69.9 ok.");
                // 2) v37.9でのバージョンチェック
                GetVersionCheckRequest reqWPApp = new GetVersionCheckRequest();
                reqWPApp.setAppVersion(appVersion);
                reqWPApp.setOriginalAppVersion(37.9F);
                // Reached only after the first request passed; resRtn is replaced by this
                // request's response.
                resRtn = api.getVersionCheck(reqWPApp);
                if (resRtn.getResult() != 1) {
                    Logger.logDetail(TAG, "versionCheckForSha2", "OS 4.2 and under, v37.9 version error.");
                    resRtn.setResult((short) 1);
                    return resRtn;
                }
            }
            Logger.logDetail(TAG, "versionCheckForSha2", "OS 4.2 and under, v37.9 version ok.");
        }

        // 最後にSHA2のアプリバージョンチェック
        GetVersionCheckRequest reqSha2 = new GetVersionCheckRequest();
        reqSha2.setAppVersion(appVersion);
        // The installed version from getOriginalAppVersion is sent, so it depends on the
        // versionName format.
        reqSha2.setOriginalAppVersion(getOriginalAppVersion());
        resRtn = api.getVersionCheck(reqSha2);

        Logger.logDetail(TAG, "versionCheckForSha2", "END");
        return resRtn;
    }

    // 端末に入っているアプリのバージョンを取得する
    private float getOriginalAppVersion() {
        Logger.logDetail(TAG, "getOriginalAppVersion", "START");
        // Stays 0.0 when the package lookup fails or the name has fewer than two parts.
        float rtn = 0.0f;
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String versionName = packageInfo.versionName;
            Logger.logInfo(TAG, "getOriginalAppVersion: versionName: " + versionName);
            // Pattern.quote is needed because split takes a regular expression, in which a bare
            // dot would match any character.
            String[] types = versionName.split(Pattern.quote("."));

            // A single-part name such as "3" falls through to 0.0.
            if (types.length >= 2) {
                // The appended "0" only adds a trailing digit: "1.5" becomes "1.50", parsing to
                // 1.5, so the value equals the first two parts read as a decimal.
                rtn = Float.parseFloat(types[0] + "." + types[1] + "0");
                Logger.logInfo(TAG, "getOriginalAppVersion: value: " + rtn);
            } else {
                rtn = 0.0f;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger.logErrorDetail(TAG, "[NameNotFoundException]" + nnfe.getMessage(), nnfe);
        }
        Logger.logDetail(TAG, "getOriginalAppVersion", "END");
        return rtn;
    }

    /**
     * サービス加入状況確認
     * @param firstLoginFlag true:初回ログイン判定(サーバ状態を見る)
     */
    private boolean systemUseEnabled(boolean firstLoginFlag) throws WatashiMoveException {
        // Decides whether the user may use the service, first from stored state, otherwise by
        // asking the server and enrolling the user when not yet enrolled. It returns true only
        // when the stored state is set or the server confirms enrollment.
        Logger.logDetail(TAG, "systemUseEnabled", "START");
        Logger.logDetail(TAG, "systemUseEnabled", "ログイン状態 : " + (firstLoginFlag ? "初回ログイン判定" : "ログイン済み判定"));
        boolean success = false;
        // 強制的に体重、血圧キャッシュ更新フラグを立てる
        SharedPreferencesUtil.setKeyBloodCacheUpdate(context.getApplicationContext(), true);
        SharedPreferencesUtil.setKeyWeightCacheUpdate(context.getApplicationContext(), true);


        // サービス加入状況確認先を取得する。
        // 初回ログイン時、または不揮発にサービス状態が保持されていない場合はサーバで確認する
        boolean checkServerServiceState;
        // The server is skipped only when this is not a fresh login and a service state is already
        // stored; a fresh login always asks the server.
        if (!firstLoginFlag && SharedPreferencesUtil.isServiceState(context)){
            checkServerServiceState = false;
        } else {
            checkServerServiceState = true;
        }
        Logger.logDetail(TAG, "systemUseEnabled", "サービス加入状況確認先 : " + (checkServerServiceState ? "サーバ" : "不揮発"));

        // Stored state is trusted as it stands, with no network call.
        if (!checkServerServiceState) {
            success = true;
            Logger.logDetail(TAG, "systemUseEnabled", "不揮発データを利用");
        } else {
            Logger.logDetail(TAG, "systemUseEnabled", "不揮発データが未加入状態 → service_info.phpからデータを取得");

            // service_info.phpを呼ぶ
            GetServiceInfoResponse infoResponse = requestGetServiceInfo();

            // serviceInfo取り出し service_use_statusのみ保持
            GetServiceInfoResponse.Serviceinfo[] serviceinfo = infoResponse.getServiceinfo();
            Short status = null;
            // A null service list is treated as status 0, so the user is enrolled below.
            if (serviceinfo == null) {
                status = 0;
                Logger.logDetail(TAG, "systemUseEnabled", "WM新規会員判定(service_info == null), service_use_status = " + status + "として扱う");

            } else {
                // An empty list or a null first entry leaves status null, which leaves success
                // false and writes nothing.
                if (serviceinfo.length > 0 && serviceinfo[0] != null) {
                    status = serviceinfo[0].getServiceUseStatus();
                }
            }
            Logger.logDetail(TAG, "systemUseEnabled", "GET : service_info.php service_use_status = " + status);

            if (status != null) {
                // Status 1 means already enrolled, so no update is sent.
                if (status == 1) {
                    Logger.logDetail(TAG, "systemUseEnabled", "service_use_status = " + status + "のため、更新は行わない。");
                    // 既に加入済みのため、状態更新API実行は不要
                    success = true;

                } else if (status == 0) {
                    Logger.logDetail(TAG, "systemUseEnabled", "service_use_status = " + status + "のため、サービス加入状況を更新する");
                    // 未加入のため、利用サービス加入状況更新APIを呼ぶ
                    try {
                        Logger.logDetail(TAG, "systemUseEnabled", "POST : service_info.php");
                        // サービス状態更新・API実行結果判定
                        try {
                            // Success here requires an add count of exactly 1; a count of 0 or
                            // more than 1 leaves success false.
                            UpdateServiceInfoResponse response = requestUpdateServiceInfo();
                            success = (response.getAddCount()) == 1;
                            Logger.logDetail(TAG, "systemUseEnabled", "サービス加入状況更新正常終了");
                        } catch (WatashiMoveApiException exAPI) {
                            // 既に申し込み済みのエラー(E200A4140004)の場合は、サービス加入済みとして扱う
                            Logger.logDetail(TAG, "systemUseEnabled", "サービス加入状況更新異常終了を検知");
                            Errinfo[] infos = exAPI.getErrinfo();
                            // A null error list is replaced by an empty array so the loop simply
                            // does nothing; any code other than the listed one leaves success
                            // false.
                            for (Errinfo info : (null != infos ? infos : new Errinfo[0])) {
                                String infoCode = info.getCode();
                                if ("E200A4140004".equals(infoCode)) {
                                    Logger.logDetail(TAG, "systemUseEnabled", "サービス加入状況更新異常終了 申し込み済み(E200A4140004)のため、成功とする。");
                                    success = true;
                                    break;
                                }
                            }
                        }
                    } finally {
                        Logger.logDetail(TAG, "systemUseEnabled", "サービス加入状況更新処理終了");
                    }

                }
            }

            // Only true is ever stored here, so a later non-fresh login with a stored state skips
            // the server entirely.
            if (success) {
                Logger.logDetail(TAG, "systemUseEnabled", "不揮発にtrueを登録");
                SharedPreferencesUtil.writeServiceState(context, true);
            }
        }

        Logger.logDetail(TAG, "systemUseEnabled", "END");
        // False is returned for a status other than 0 or 1, a null status, or an update that did
        // not succeed.
        return success;
    }

    /**
     * サービス加入状況更新API
     */
    private UpdateServiceInfoResponse requestUpdateServiceInfo() throws WatashiMoveException {
        // Sends the enrollment update for the service id taken from ApiConfig; the response is
        // logged before being returned.
        Logger.logDetail(TAG, "requestUpdateServiceInfo", "START");
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        UpdateServiceInfoRequest request = new UpdateServiceInfoRequest();
        request.setServiceId(ApiConfig.getProtocolVersion());
        UpdateServiceInfoResponse response = api.updateServiceInfo(request);

        Logger.logError(TAG, "サービス状況(更新)response:" + response);

        Logger.logDetail(TAG, "requestUpdateServiceInfo", "END");
        return response;
    }

    /**
     * サービス加入状況取得API
     */
    private GetServiceInfoResponse requestGetServiceInfo() throws WatashiMoveException {
        Logger.logDetail(TAG, "requestGetServiceInfo", "START");
        // Reads the enrollment state for the same service id used by the update.
        WatashiMoveApi api = WatashiMoveApiHelper.getApi(context);
        GetServiceInfoRequest request = new GetServiceInfoRequest();
        request.setServiceId(ApiConfig.getProtocolVersion());
        GetServiceInfoResponse response = api.getServiceInfo(request);

        Logger.logError(TAG, "サービス利用状況(取得) response : " + response);
        Logger.logDetail(TAG, "requestGetServiceInfo", "END");
        return response;
    }

    /**
     * アクセストークンを更新して再ログイン
     * 保持したトークンで401が返った場合のリトライ用
     */
    private void requestLoginWithUpdateToken(final TokenLoginCallback callback) {
        // Runs on the caller's thread, which is the worker thread of requestLoginByPreviousToken;
        // it repeats that method's flow after refreshing the access token.
        Logger.logDetail(TAG, "requestLoginWithUpdateToken", "START");
        try {
            WatashiMoveApi api = WatashiMoveApiHelper.getStoredApi(context);
            // The token is refreshed before isLoggedIn is checked, so a failed refresh appears
            // either as an exception or as the "未ログイン" result.
            api.updateAccessToken();
            if (api.isLoggedIn()) {
                GetVersionCheckResponse checkVersion = checkVersionForSha2();
                if (checkVersion.getResult() == 1) {
                    // False lets stored service state be trusted, as for any token login.
                    boolean isSystemUseEnabled = systemUseEnabled(false);

                    if (isSystemUseEnabled) {
                        // Body data is stored and the dummy flag computed in the same order as in
                        // requestLoginByPreviousToken, so both paths give the callback the same
                        // values.
                        GetUserInfoResponse result = WatashiMoveApiHelper
                                .fetchUserInfo(context);

                        // 性別, 誕生日, 身長を保持
                        SharedPreferencesUtil.writeMySex(context, result.getUserinfo().
                                getBodyinfo().getSex());
                        SharedPreferencesUtil.writeMyBirthday(context, result.getUserinfo().
                                getBodyinfo().getBirthday());
                        SharedPreferencesUtil.writeMyHeight(context, result.getUserinfo().
                                getBodyinfo().getHeight());
                        // ダミーフラグ確認
                        boolean isDummy = checkDummyFlag(result);

                        // Registration runs on a new thread as in the other login paths.
                        if (!DeviceUtil.disablePushForModel(context)) {
                            final Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        DeviceTokenManager.registerDeviceToken(context);
                                        Logger.logWarning(TAG, "registDeviceToken498");
                                    } catch (SslCertificateException exSsl) {
                                        Logger.logErrorDetail(TAG, "Push Register 証明書エラー 無視して処理継続", exSsl);
                                    }
                                }
                            });
                            thread.start();
                        }

                        if (null != callback) {
                            callback.onLoginSuccess(result.getUserinfo(), isDummy);
                        }
                    } else {
                        Logger.logInfo(TAG,
                                "requestLoginWithUpdateToken: System not usable");
                        if (null != callback) {
                            ApiResult result = new ApiResult();
                            result.statusCode = 1;
                            result.value = "システム利用不可";
                            callback.onSystemUnusable(result);
                        }
                    }
                } else {
                    Logger.logInfo(TAG,
                            "requestLoginWithUpdateToken: Version check NG");
                    if (null != callback) {
                        ApiResult result = new ApiResult();
                        result.statusCode = 1;
                        result.value = checkVersion;
                        callback.onVersionCheckFailed(result);
                    }
                }
            } else {
                Logger.logInfo(TAG,
                        "requestLoginWithUpdateToken: Not logged in");
                if (null != callback) {
                    ApiResult result = new ApiResult();
                    result.statusCode = 1;
                    result.value = "未ログイン";
                    callback.onError(result);
                }
            }

        } catch (ConfigurationException ce) {
            if (ce.getMessage() != null) {
                Logger.logErrorDetail(TAG,
                        "requestLoginWithUpdateToken: ConfigurationException: message: " + ce.getMessage(), ce);
            }
            if (null != callback) {
                callback.onError(new ApiResult(ce));
            }
        } catch (WatashiMoveApiException wme) {
            if (wme.getErrinfo() != null) {
                Errinfo[] errinfo = wme.getErrinfo();
                String msg = "";
                for (Errinfo info : errinfo) {
                    msg += info.toString();
                }
                Logger.logWarningDetail(TAG,
                        "requestLoginWithUpdateToken: WatashiMoveApiException: errorInfo: " + msg, wme);
            }
            if (null != callback) {
                callback.onError(new ApiResult(wme));
            }
        } catch (WatashiMoveHttpException whe) {
            if (whe.getStatusCode() != null) {
                Logger.logWarningDetail(TAG,
                        "requestLoginWithUpdateToken: WatashiMoveHttpException: statusCode: " + whe.getStatusCode(), whe);
            }
            if (whe.getResponseMessage() != null) {
                Logger.logWarningDetail(TAG,
                        "requestLoginWithUpdateToken: WatashiMoveHttpException: responseMessage: " + whe.getResponseMessage(), whe);
            }
            if (null != callback) {
                callback.onError(new ApiResult(whe));
            }
        } catch (WatashiMoveException wm) {
            if (wm.getMessage() != null) {
                Logger.logWarningDetail(TAG,
                        "requestLoginWithUpdateToken: WatashiMoveException: message: " + wm.getMessage(), wm);
            }
            if (null != callback) {
                callback.onError(new ApiResult(wm));
            }
        }
        // Logged on the worker thread after the callback has been invoked.
        Logger.logDetail(TAG, "requestLoginWithUpdateToken", "END");
    }
}
