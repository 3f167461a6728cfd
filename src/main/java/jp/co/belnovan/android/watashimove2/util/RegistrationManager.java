/*
 * Keeps a push registration ID in shared preferences together with the app version code it was
 * saved under. getRegistrationId returns an empty string when no ID is stored or when the stored
 * version differs from the current one. saveRegistrationId writes both values so that a later read
 * matches.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;

import jp.co.belnovan.android.watashimove2.service.FcmIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

public class RegistrationManager {

    private static final String TAG = "m";

    public static String getRegistrationId(Context context) {
        String registrationId = SharedPreferencesUtil.readRegistrationId(context);
        if (registrationId.isEmpty()) {
            Logger.logError(TAG, "Registration not found.");
            return "";
        }

        // Any version change, up or down, invalidates the stored ID, so after an update callers
        // see an empty string until a new ID is saved.
        if (SharedPreferencesUtil.readAppVersion(context) != AppUtils.getVersionCode(context, 0)) {
            Logger.logError(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static void startFcmRegistration(Context context) {
        Logger.logDetail(TAG, "registerFcm", "START");
        FcmIntentService.registerFcmToken(context);
        SharedPreferencesUtil.readUuid(context);

        Logger.logDetail(TAG, "registerFcm", "END");
    }

    public static void saveRegistrationId(Context context,String registrationId) {
        int appVersion = AppUtils.getVersionCode(context, 0);
        Logger.logError(TAG, "Saving regId on app version " + appVersion);

        SharedPreferencesUtil.writeRegistrationId(context, registrationId);
        SharedPreferencesUtil.writeAppVersion(context, appVersion);
    }
}
