/*
 * Turns API failure results into error dialogs, through one set of methods that shows them from an
 * Activity and a parallel set that shows them with a target Fragment. showAlertByType picks a
 * handler from ApiResult.statusCode and passes it the matching exception field. Message text comes
 * from three static tables. Exact error codes and substrings of HTTP response messages map to
 * fixed Japanese texts, and field keys inside server messages are swapped for display labels.
 * Every dialog is shown under the tag "error_dialog", which is also the tag dismissErrorDialog
 * looks up, and each dialog carries the caller's requestCode.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.api.ApiResult;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.entity.Errinfo;

public class SdkErrorDialogs {
    private static final String logTag = SdkErrorDialogs.class.getSimpleName();

    /**
     * Maps exact Errinfo codes to replacement messages. isKnownErrorCode and findErrorCodeMessage
     * both compare against these keys with equals.
     */
    private static final HashMap<String, String> errorCodeMessages = new HashMap<String, String>() {
        {
            put("E002U4090030",
                    "手入力データの登録制限回数を超えています。");
        }
    };

    /**
     * Keys are matched as substrings of the server's response message, so a longer server text
     * that contains a key still maps. HashMap iteration order is not defined, so when a message
     * contains two keys, this code does not fix which text is returned.
     */
    private static final HashMap<String, String> responseMessageMappings = new HashMap<String, String>() {
        {
            put("Invalid timestamp",
                    "端末の時刻が正しくありません。");
            put("Invalid user",
                    "ユーザー情報に誤りがあります。再度ログインを行ってください。");
            put("Unauthorized　Invalid user status",
                    "ユーザー情報に誤りがあります。再度ログインを行ってください。");
            put("Server maintenance",
                    "申し訳ありません。ただいまサーバのメンテナンス中です。");
            put("Token Rejected",
                    "認証に失敗しました。お手数ですが、ログアウト後に再度ログインを行ってください。");
        }
    };

    /**
     * Server field keys and their Japanese labels. Some keys lie inside others, for example
     * sleeping_time inside deep_sleeping_time, which is why translateFieldLabels picks the longest
     * match.
     */
    private static final HashMap<String, String> fieldNameLabels = new HashMap<String, String>() {
        {
            put("weight", "体重");
            put("body_fat", "体脂肪率");
            put("skeletal_full_body", "骨格筋率");
            put("step", "歩数");
            put("distance", "移動距離");
            put("total_calorie", "消費カロリー");
            put("sleep_datetime", "入眠時刻");
            put("wakeup_datetime", "起床時刻");
            put("sleeping_time", "睡眠時間");
            put("deep_sleeping_time", "ぐっすり睡眠時間");
        }
    };

    /**
     * A linear scan with equals, so it gives the same result as a direct lookup. It returns null
     * when the code is not in the table. A null errorCode throws NullPointerException on the first
     * key.
     */
    private static String findErrorCodeMessage(String errorCode) {
        for (String key : errorCodeMessages.keySet()) {
            if (errorCode.equals(key)) {
                return errorCodeMessages.get(key);
            }
        }
        return null;
    }

    /**
     * Returns the text for the first key, in map iteration order, that occurs inside
     * responseMessage. It returns null when the input is null or contains no key.
     */
    private static String findResponseMessage(String responseMessage) {
        if (responseMessage == null) {
            return null;
        }

        for (String key : responseMessageMappings.keySet()) {

            if (!responseMessage.contains(key)) {
                continue;
            } else {
                // The log fires only when the whole message is exactly "Token Rejected". A longer
                // message that contains it still maps but is not logged.
                if (responseMessage.equals("Token Rejected")) {
                    Logger.logError("SdkErrorAlertUtil", "[token rejected]");
                }
                return responseMessageMappings.get(key);
            }
        }
        return null;
    }

    /**
     * Uses the same equals scan as findErrorCodeMessage, so showApiError consults both methods
     * with identical results.
     */
    private static boolean isKnownErrorCode(String errorCode) {
        for (String key : errorCodeMessages.keySet()) {
            if (errorCode.equals(key)) {
                return true;
            }
        }
        return false;
    }

    // Replaces the longest field key found in a 「-quoted message with its display label
    private static String translateFieldLabels(String message) {
        // Only messages that contain the 「 bracket are changed; others are returned as they are,
        // and a null message throws here. Example: for a message mentioning 「deep_sleeping_time」,
        // both deep_sleeping_time (18 characters) and sleeping_time (13) match. The longer key
        // wins, so the text becomes 「ぐっすり睡眠時間」.
        if (message.contains("「")) {
            String matchedKey = null;
            for (String key : fieldNameLabels.keySet()) {
                if (message.contains(key) && (matchedKey == null || key.length() > matchedKey.length())) {
                    matchedKey = key;
                }
            }
            if (matchedKey != null) {
                String fieldName = fieldNameLabels.get(matchedKey);
                // String.replace swaps every occurrence of the chosen key, but only that one key.
                // Any other field key in the same message stays raw.
                return message.replace(matchedKey, fieldName);
            }
        }
        return message;
    }

    public static void dismissErrorDialog(FragmentManager fragmentManager) {
        // The lookup uses the shared "error_dialog" tag. Nothing happens when no fragment has that
        // tag or when it is not a SimpleDialogFragment.
        Fragment fragment = fragmentManager.findFragmentByTag("error_dialog");

        if (null != fragment && fragment instanceof SimpleDialogFragment) {
            SimpleDialogFragment errorDialog = (SimpleDialogFragment) fragment;
            if (errorDialog.getShowsDialog()) {
                // Calls onDismiss directly with the fragment's current dialog, and only while
                // getShowsDialog is true.
                errorDialog.onDismiss(errorDialog.getDialog());
            }
        }
    }

    /**
     * Status 1 to 5 each map to a dialog. Any other status shows nothing.
     */
    public static void showAlertByType(final Activity activity, final FragmentManager fragmentManager, ApiResult result, int requestCode) {
        // Each case reads a different ApiResult field. For example, status 3 passes httpError, so
        // a handler only ever sees the field for its own status.
        switch (result.statusCode) {
            case 2:
                showApiError(activity, fragmentManager, result.apiError, requestCode);
                break;
            case 3:
                showHttpError(activity, fragmentManager, result.httpError, requestCode);
                break;
            case 4:
                showConfigError(activity, fragmentManager, result.configError, requestCode);
                break;
            case 1:
                showUnknownError(activity, fragmentManager, result.error, requestCode);
                break;
            case 5:
                showCertificateRevocationAlert(activity, fragmentManager, result.domainError, requestCode);
                break;
            default:
                break;
        }
    }

    //SSL
    public static void showCertificateRevocationAlert(
            Activity activity,
            final FragmentManager fragmentManager,
            SslCertificateException exception, int requestCode) {
        // Logs the exception with the request code before showing the dialog. Unlike the other
        // Activity dialogs here, this one uses the dialog_title_error title.
        Logger.logWarningDetail(logTag, "showAlert (ID : " + requestCode + ")", exception);

        SimpleDialogFragment.showDialog(
                fragmentManager,
                "error_dialog",
                activity.getString(R.string.dialog_title_error),
                activity.getString(R.string.error_certificate_revocation),
                null,
                activity.getString(android.R.string.ok),
                requestCode);
    }

    // ERROR API
    public static void showApiError(
            Activity activity,
            final FragmentManager fragmentManager,
            WatashiMoveApiException exception, int requestCode) {
        String messages = "";

        // Builds one line per Errinfo entry: the fixed text for a known code, or otherwise the
        // server message with field keys replaced.
        for (Errinfo info : exception.getErrinfo()) {
            String message = "";

            if (isKnownErrorCode(info.getCode())) {
                message = findErrorCodeMessage(info.getCode());
            } else {
                message = translateFieldLabels(info.getMessage());
            }

            // Every line gets a trailing newline, and the final one is cut off below.
            messages = messages + message + "\n";
        }

        if (!messages.equals("")) {
            // Removes only the last newline, so a single entry shows its message with no line
            // break.
            messages = messages.substring(0, messages.length() - 1);
            // Replaces the text only when the joined result is exactly "Incorrect value", which
            // means a single entry with that message. With two such entries the text reads
            // "Incorrect value\nIncorrect value" and is shown unchanged.
            if (messages.equals("Incorrect value")) {
                messages = "通信に失敗しました。しばらくしてから再度お試しください。（#862）";
            }

            SimpleDialogFragment.showDialog(
                    fragmentManager,
                    "error_dialog",
                    activity.getString(R.string.error_title),
                    messages,
                    null,
                    activity.getString(android.R.string.ok),
                    requestCode);
        } else {
            // Reached when getErrinfo yields no entries, so the loop appended nothing.
            SimpleDialogFragment.showDialog(
                    fragmentManager,
                    "error_dialog",
                    activity.getString(R.string.error_title),
                    activity.getString(R.string.error_api_nhc),
                    null,
                    activity.getString(android.R.string.ok),
                    requestCode);
        }
    }

    // ERROR UNKNOWN
    public static void showUnknownError(
            Activity activity,
            final FragmentManager fragmentManager,
            WatashiMoveException exception, int requestCode) {
        SimpleDialogFragment.showDialog(
                fragmentManager,
                "error_dialog",
                activity.getString(R.string.error_title),
                activity.getString(R.string.error_unknown_nhc),
                null,
                activity.getString(android.R.string.ok),
                requestCode);
    }

    // HTTP ERROR
    public static void showHttpError(
            Activity activity,
            final FragmentManager fragmentManager,
            WatashiMoveHttpException exception, int requestCode) {
        // A null exception skips both specific checks and falls through to the generic
        // server-error dialog at the end.
        if (null != exception) {
            String responseMessage = findResponseMessage(exception.getResponseMessage());

            // A matched response message takes priority over the status code.
            if (!TextUtils.isEmpty(responseMessage)) {
                Logger.logWarning("SdkErrorAlertUtil", responseMessage);

                SimpleDialogFragment.showDialog(
                        fragmentManager,
                        "error_dialog",
                        activity.getString(R.string.error_title),
                        responseMessage,
                        null,
                        activity.getString(android.R.string.ok),
                        requestCode);
                return;
            }

            // A missing status, or any status below 500, shows the network-error text. The retry
            // label goes in the button slot the other dialogs leave null, and the OK slot stays
            // empty. Example: 404 lands here, while 503 falls through to the server-error dialog.
            if (null == exception.getStatusCode() || exception.getStatusCode() < 500) {
                SimpleDialogFragment.showDialog(
                        fragmentManager,
                        "error_dialog",
                        activity.getString(R.string.error_title),
                        activity.getString(R.string.error_network_nhc),
                        activity.getString(R.string.dialog_positive_button_label_retry),
                        null,
                        requestCode);
                return;
            }
        }

        // Reached for a status of 500 or above, or for a null exception.
        SimpleDialogFragment.showDialog(
                fragmentManager,
                "error_dialog",
                activity.getString(R.string.error_title),
                activity.getString(R.string.error_server_nhc),
                null,
                activity.getString(android.R.string.ok),
                requestCode);
    }

    // CONFIG
    public static void showConfigError(
            Activity activity,
            final FragmentManager fragmentManager,
            ConfigurationException exception, int requestCode) {
        SimpleDialogFragment.showDialog(
                fragmentManager,
                "error_dialog",
                activity.getString(R.string.error_title),
                activity.getString(R.string.error_config_nhc),
                null,
                activity.getString(android.R.string.ok),
                requestCode);
    }

    //SSL
    public static void showCertificateRevocationAlertForFragment(
            Fragment targetFragment,
            final FragmentManager fragmentManager,
            SslCertificateException exception, int requestCode) {
        // Same certificate dialog as showCertificateRevocationAlert, but strings come from
        // targetFragment and the dialog is bound to it through showWithTarget.
        Logger.logWarningDetail(logTag, "showAlert (ID : " + requestCode + ")", exception);

        SimpleDialogFragment.showWithTarget(
                targetFragment,
                fragmentManager,
                "error_dialog",
                targetFragment.getString(R.string.dialog_title_error),
                targetFragment.getString(R.string.error_certificate_revocation),
                null,
                targetFragment.getString(android.R.string.ok),
                requestCode);
    }

    // ERROR API
    public static void showApiErrorForFragment(
            Fragment targetFragment,
            final FragmentManager fragmentManager,
            WatashiMoveApiException exception, int requestCode) {
        String messages = "";

        // Unlike showApiError, every entry goes through translateFieldLabels. Neither the
        // error-code table nor the "Incorrect value" replacement is applied on this path.
        for (Errinfo info : exception.getErrinfo()) {
            String message = translateFieldLabels(info.getMessage());
            messages = messages + message + "\n";
        }

        // Each branch below sets only the negative (OK) label, so positiveButtonLabel stays null
        // for API errors.
        String title = null;
        String message = null;
        String positiveButtonLabel = null;
        String negativeButtonLabel = null;

        if (!messages.equals("")) {
            // Drops the trailing newline from the last entry, as in showApiError.
            messages = messages.substring(0, messages.length() - 1);

            title = targetFragment.getString(R.string.error_title);
            message = messages;
            negativeButtonLabel = targetFragment.getString(android.R.string.ok);
        } else {
            title = targetFragment.getString(R.string.error_title);
            message = targetFragment.getString(R.string.error_api_nhc);
            negativeButtonLabel = targetFragment.getString(android.R.string.ok);
        }

        SimpleDialogFragment.showWithTarget(
                targetFragment,
                fragmentManager,
                "error_dialog",
                title,
                message,
                positiveButtonLabel,
                negativeButtonLabel,
                requestCode);
    }

    // ERROR UNKNOWN
    public static void showUnknownErrorForFragment(
            Fragment targetFragment,
            final FragmentManager fragmentManager,
            WatashiMoveException exception, int requestCode) {
        SimpleDialogFragment.showWithTarget(
                targetFragment,
                fragmentManager,
                "error_dialog",
                targetFragment.getString(R.string.error_title),
                targetFragment.getString(R.string.error_unknown_nhc),
                null,
                targetFragment.getString(android.R.string.ok),
                requestCode);
    }

    // HTTP ERROR
    public static void showHttpErrorForFragment(
            Fragment targetFragment,
            final FragmentManager fragmentManager,
            WatashiMoveHttpException exception, int requestCode) {
        String title = null;
        String message = null;
        String positiveButtonLabel = null;
        String negativeButtonLabel = null;

        String responseMessage = null;
        // getResponseMessage and getStatusCode are called on exception with no null check, so this
        // method needs a non-null exception, unlike showHttpError.
        if (null != exception.getResponseMessage()) {
            responseMessage = findResponseMessage(exception.getResponseMessage());
        }

        if (!TextUtils.isEmpty(responseMessage)) {
            Logger.logWarning("SdkErrorAlertUtil", responseMessage);

            title = targetFragment.getString(R.string.error_title);
            message = responseMessage;
            negativeButtonLabel = targetFragment.getString(android.R.string.ok);
        } else if (null == exception.getStatusCode() || exception.getStatusCode() < 500) {
            title = targetFragment.getString(R.string.error_title);
            message = targetFragment.getString(R.string.error_network_nhc);
            // The retry branch sets only the positive label and leaves the negative one null,
            // which is the reverse of the other two branches.
            positiveButtonLabel = targetFragment.getString(R.string.dialog_positive_button_label_retry);
        } else {
            title = targetFragment.getString(R.string.error_title);
            message = targetFragment.getString(R.string.error_server_nhc);
            // Status 500 or above, with no mapped response message, gets the server-error text
            // with OK only.
            negativeButtonLabel = targetFragment.getString(android.R.string.ok);
        }

        SimpleDialogFragment.showWithTarget(
                targetFragment,
                fragmentManager,
                "error_dialog",
                title,
                message,
                positiveButtonLabel,
                negativeButtonLabel,
                requestCode);

    }

    // CONFIG
    public static void showConfigErrorForFragment(
            Fragment targetFragment,
            final FragmentManager fragmentManager,
            ConfigurationException exception, int requestCode) {
        SimpleDialogFragment.showWithTarget(
                targetFragment,
                fragmentManager,
                "error_dialog",
                targetFragment.getString(R.string.error_title),
                targetFragment.getString(R.string.error_config_nhc),
                null,
                targetFragment.getString(android.R.string.ok),
                requestCode);
    }
}
