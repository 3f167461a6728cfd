/*
 * Gates push-token calls on the device model and the stored push setting. Each of the three static
 * methods first asks DeviceUtil.disablePushForModel. When that returns true, only the START and
 * END logs run. Otherwise the deletion methods call EmdServiceCheck.isEmdServiceAvailable, and the
 * registration method starts FCM registration and then calls EmdServiceCheck.isEmdVitalAvailable.
 * Any SslCertificateException from these calls is not caught and reaches the caller.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.consent.EmdServiceCheck;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

public class DeviceTokenManager {
    private static final String logTag = DeviceTokenManager.class.getSimpleName();

    public static void deleteDeviceToken(Context context) throws SslCertificateException {
        final String logMethod = "deleteDeviceToken";
        Logger.logDetail(logTag, logMethod, "START");

        // Easy smart phone以外
        if (!DeviceUtil.disablePushForModel(context)) {
            Logger.logDetail(logTag, logMethod, "Not Easy smart phone");

            boolean allPushSetting = SharedPreferencesUtil.readPushAppSetting(context);
            // The service check runs only when the stored push setting is off; with it on, this
            // method only logs.
            if (!allPushSetting) {
                EmdServiceCheck.isEmdServiceAvailable(context);
            }
        } else {
            /* Easy smart phone の場合は登録も削除もしない */
        }

        Logger.logDetail(logTag, logMethod, "END");
    }

    public static boolean deleteDeviceTokenForLogout(Context context) throws SslCertificateException {
        final String logMethod = "deleteDeviceTokenForLogout";
        // Starts as true, so models with push disabled report a valid token; only the branch below
        // replaces it.
        boolean isValidToken = true;

        Logger.logDetail(logTag, logMethod, "START");

        // Easy smart phone以外
        if (!DeviceUtil.disablePushForModel(context)) {
            Logger.logDetail(logTag, logMethod, "Not Easy smart phone");

            // The returned value is whatever the service check gives, with no further handling.
            isValidToken = EmdServiceCheck.isEmdServiceAvailable(context);
        } else {
            /* Easy smart phone の場合は登録も削除もしない */
        }

        Logger.logDetail(logTag, logMethod, "END");
        return isValidToken;
    }

    public static void registerDeviceToken(Context context) throws SslCertificateException {
        final String logMethod = "registDeviceToken";
        Logger.logDetail(logTag, logMethod, "START");

        // Easy smart phone以外
        if (!DeviceUtil.disablePushForModel(context)) {
            Logger.logDetail(logTag, logMethod, "Not Easy smart phone");

            boolean allPushSetting = SharedPreferencesUtil.readPushAppSetting(context);
            // The condition is the inverse of the one in deleteDeviceToken, so for a given stored
            // setting at most one of the two methods calls anything.
            if (allPushSetting) {
                /* 通知の設定が ON の場合のみ、FCM への登録を行う */
                RegistrationManager.startFcmRegistration(context);

                // Runs only after startFcmRegistration has been called; its boolean result is not
                // used here.
                EmdServiceCheck.isEmdVitalAvailable(context);
            }
        } else {
            /* Easy smart phone の場合は登録も削除もしない */
        }

        Logger.logDetail(logTag, logMethod, "END");
    }
}
