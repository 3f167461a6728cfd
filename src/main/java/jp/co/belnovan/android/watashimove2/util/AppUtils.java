/*
 * Static helpers shared by the app's screens. They cover version-dependent wrappers over Android
 * APIs, lookup of BLE and NFC error text, character-range checks, Base64 and hex conversion, and
 * action bar setup. fetchImportantBanner and checkServiceEndGetDate each fetch a JSON file on a
 * worker thread while the caller waits on a CountDownLatch, then store what they get through
 * SharedPreferencesUtil. isServiceEnded and showServiceEndIfNeeded read only that stored end date,
 * so a server date counts only after checkServiceEndGetDate has saved it. The only mutable state
 * is lastClickTime, which every caller of isClickAllowed shares.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.ServiceEndActivity;
import jp.co.belnovan.android.watashimove2.api.request.WatashiMoveOAuthClient;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLAPIException;
import jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary.WLEnumErrorType;

import org.json.JSONObject;

public class AppUtils {

    private static final String TAG = "x";

    /**
     * Time in epoch milliseconds of the last click that isClickAllowed accepted. It is static, so
     * one 1500 ms window is shared by every button in the process. It starts at 0, so the first
     * call always passes.
     */
    private static long lastClickTime = 0;

    /**
     * From API 24 the legacy mode flag is passed, which keeps the block-element spacing of the
     * older one-argument call, so the result looks the same on every version.
     */
    public static Spanned fromHtml(String result) {
        if (Build.VERSION.SDK_INT >= 24) {
            // noinspection ResourceType
            return Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY);
        } else {
            // noinspection deprecation
            return Html.fromHtml(result);
        }
    }

    /**
     * Same as fromHtml, but the getter supplies drawables for img tags. No tag handler is given
     * (null), so tags Html does not know are dropped.
     */
    public static Spanned fromHtmlWithGetter(String result, Html.ImageGetter getter) {
        if (Build.VERSION.SDK_INT >= 24) {
            // noinspection ResourceType
            return Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY, getter, null);
        } else {
            // noinspection deprecation
            return Html.fromHtml(result, getter, null);
        }
    }

    /**
     * Downloads the app info JSON and stores the whole response text, not just login_info, as the
     * important banner. The caller is blocked until the worker thread ends, so the stored value is
     * settled on return. A null response, a JSON parse error, or a missing login_info object
     * stores null. An interruption while waiting also stores null.
     */
    public static void fetchImportantBanner(final Context context) {
        Logger.logDetail(TAG, "setImportantBannerInfo", "START");
        // Counted down once in the worker's finally block, so every path through run releases the
        // await below, including the early return.
        final CountDownLatch latch = new CountDownLatch(1);
        // 重要なお知らせバナー取得
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // resourceからJSONを取得
                        String url = "https://resource.example/json/app_info.json";
                        WatashiMoveOAuthClient client = new WatashiMoveOAuthClient();
                        String resultJson = client.requestWithoutCertificate(url);
                        if (resultJson != null) {
                            JSONObject jo = new JSONObject(resultJson);
                            JSONObject loginInfo = jo.getJSONObject("login_info");
                            // 最新IDの確認
                            try {
                                // If the stored banner is not null and its id equals the new id,
                                // the rewrite is skipped. A missing or non-numeric id throws here,
                                // the catch below swallows it, and the banner is written anyway.
                                // For example, stored id 5 with a new id of 5 returns early, while
                                // a new id of 6 overwrites the banner.
                                int newId = Integer.parseInt(loginInfo.getString("id"));
                                int presentId = SharedPreferencesUtil.readImportantID(context);
                                if (SharedPreferencesUtil.readImportantBanner(context) != null && newId == presentId) {

                                    Logger.logWarning(TAG, "id is same.");

                                    return;
                                }
                            } catch (Exception e) {
                                // そのまま更新のみ実行。
                            }

                            SharedPreferencesUtil.writeImportantBanner(context, resultJson);
                        } else {
                            SharedPreferencesUtil.writeImportantBanner(context, null);
                        }
                    } catch (Exception e) {
                        Logger.logWarning(TAG, e.getMessage());
                        SharedPreferencesUtil.writeImportantBanner(context, null);
                    } finally {
                        latch.countDown();
                    }
                }
            }).start();
            // Blocks the calling thread until the worker counts down, so the network request
            // finishes before the method returns even though it runs on a separate thread.
            latch.await();
        } catch (Exception e) {
            Logger.logWarning(TAG, e.getMessage());
            SharedPreferencesUtil.writeImportantBanner(context, null);
        }
        Logger.logDetail(TAG, "setImportantBannerInfo", "END");
    }

    /**
     * Below Android O the channel id is ignored, because notification channels do not exist there.
     */
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channelId);
        } else {
            return new Notification.Builder(context);
        }
    }

    /**
     * On Lollipop and later the status bar gets the flag_translucent_status_color resource. On
     * older versions the translucent-status window flag is cleared instead. setupCustomActionBar
     * later sets the bar to black on Lollipop and later, so whichever of the two runs last decides
     * the colour.
     */
    public static void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(
                ContextCompat.getColor(activity, R.color.flag_translucent_status_color));
        } else {
            // KitKat
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The color parameter is passed as a style resource id to setTextAppearance. It is an Integer
     * that gets unboxed, so null throws NullPointerException. Before API 23 the context is needed
     * to resolve the style.
     */
    public static void setTextAppearanceCompat(TextView view, Integer color, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(color);
        } else {
            view.setTextAppearance(context, color);
        }
    }

    /**
     * The hour is in 24-hour form (0 to 23), as TimePicker expects for both the newer setters and
     * the older setCurrentHour and setCurrentMinute.
     */
    public static void setTimePickerTime(TimePicker viewTimePicker, int hour, int minute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            viewTimePicker.setHour(hour);
            viewTimePicker.setMinute(minute);
        } else {
            viewTimePicker.setCurrentHour(hour);
            viewTimePicker.setCurrentMinute(minute);
        }
    }

    /**
     * Reads the string resource resId as a URI and opens it with ACTION_VIEW. If no installed app
     * handles the URI, startActivity throws ActivityNotFoundException.
     */
    public static void startBrowser(Activity activity, int resId) {
        Logger.logDetail(TAG, "startBrowser", "START");
        Uri uri = Uri.parse(activity.getString(resId));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        Logger.logDetail(TAG, "startBrowser", "END");
    }

    /**
     * Prefixes path with the wm_base_uri string resource. This logs its own START and END around
     * those of startBrowserWithUrl, so one call produces two log pairs.
     */
    public static void startBrowserWithBaseUri(Activity activity, String path) {
        Logger.logDetail(TAG, "startBrowser", "START");
        String baseUri = activity.getString(R.string.wm_base_uri);
        startBrowserWithUrl(activity, baseUri, path);
        Logger.logDetail(TAG, "startBrowser", "END");
    }

    public static void startBrowserWithUrl(Activity activity, String baseUri, String path) {
        Logger.logDetail(TAG, "startBrowser", "START");
        // Plain concatenation with no separator added, so the caller must supply exactly one slash
        // between the two parts, either at the end of baseUri or at the start of path.
        Uri uri = Uri.parse(baseUri + path);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        Logger.logDetail(TAG, "startBrowser", "END");
    }

    /**
     * Resolves a BLE library exception to a localized message. Most error types map directly to
     * one string resource. The two OHQ driver and manager types pick a resource by the exact text
     * of the exception message. Any type or message not listed falls back to error_ble_unknown.
     */
    public static String getBleErrorMessage(Context context, WLAPIException e) {
        int id;
        switch (e.getType()) {
            case WLAPIErrorUnknownType:
                id = R.string.error_ble_el00;
                break;
            case WLAPIErrorAnotherThreadRunningType:
                id = R.string.error_ble_el01;
                break;
            case WLAPIErrorInvalidParameterType:
                id = R.string.error_ble_el02;
                break;
            case WLAPIErrorInvalidCommunicatorType:
                id = R.string.error_ble_el03;
                break;
            case WLAPIErrorActivateNotExecutedType:
                id = R.string.error_ble_el04;
                break;
            case WLAPIErrorNgLoginType:
                id = R.string.error_ble_el05;
                break;
            case WLAPIErrorInvalidAuthkeyType:
                id = R.string.error_ble_el06;
                break;
            case WLAPIErrorConfNotExistType:
                id = R.string.error_ble_el07;
                break;
            case WLAPIErrorChecksumNgType:
                id = R.string.error_ble_el08;
                break;
            case WLAPIErrorUnregisteredType:
                id = R.string.error_ble_el09;
                break;
            case WLAPIErrorServerFailureType:
                id = R.string.error_ble_el10;
                break;
            case WLAPIErrorServerCloseType:
                id = R.string.error_ble_el11;
                break;
            case WLAPIErrorHttpErrorType:
                id = R.string.error_ble_el12;
                break;
            case WLAPIErrorNetworkErrorType:
                id = R.string.error_ble_el13;
                break;
            case WLAPIErrorClientRequestStateErrorType:
                id = R.string.error_ble_el14;
                break;
            case WLAPIErrorSSLErrorType:
                id = R.string.error_ble_el15;
                break;
            case WLAPIErrorConfFileErrorType:
                id = R.string.error_ble_el16;
                break;
            case WLAPIErrorAuthFileWriteErrorType:
                id = R.string.error_ble_el17;
                break;
            case WLAPIErrorConfFileWriteErrorType:
                id = R.string.error_ble_el18;
                break;
            case WLAPIErrorProductIdFileWriteErrorType:
                id = R.string.error_ble_el19;
                break;
            case WLAPIErrorLocalFileSystemErrorType:
                id = R.string.error_ble_el20;
                break;
            case WLAPIErrorRuntimeErrorType:
                id = R.string.error_ble_el21;
                break;
            case WLAPIErrorConnectionTimeoutErrorType:
                id = R.string.error_ble_el24;
                break;
            case WLAPIErrorDeviceParityErrorType:
                id = R.string.error_ble_el25;
                break;
            case WLAPIErrorDeviceIllegalResponseErrorType:
                id = R.string.error_ble_el26;
                break;
            case WLAPIErrorDeviceIllegalResponseLengthErrorType:
                id = R.string.error_ble_el27;
                break;
            case WLAPIErrorDeviceIllegalDataLengthErrorType:
                id = R.string.error_ble_el28;
                break;
            case WLAPIErrorDeviceIllegalFrameByteNumErrorType:
                id = R.string.error_ble_el29;
                break;
            case WLAPIErrorDeviceIllegalBccErrorType:
                id = R.string.error_ble_el30;
                break;
            case WLAPIErrorDeviceResponseErrorType:
                id = R.string.error_ble_el31;
                break;
            case WLAPIErrorDeviceResponseUnexpectedErrorType:
                id = R.string.error_ble_el32;
                break;
            case WLAPIErrorDeviceErrorCodeType:
                id = R.string.error_ble_el33;
                break;
            case WLAPIErrorDeviceIllegalResponseResultErrorType:
                id = R.string.error_ble_el34;
                break;
            case WLAPIErrorDeviceTimeoutErrorType:
                id = R.string.error_ble_el35;
                break;
            case WLAPIErrorTaskErrorType:
                id = R.string.error_ble_el36;
                break;
            case WLAPIErrorOHQBleDriverErrorCodeType:
            case WLAPIErrorOHQBleManagerErrorCodeType:
                // Matching is exact and case-sensitive on the full message string. A message in
                // any other form, such as different letter case in the hex digits or extra text,
                // goes to the default branch.
                switch (e.getMessage()) {
                    case "BLEErrorCode=[0x100000001]":
                        id = R.string.error_ble_eg01;
                        break;
                    case "BLEErrorCode=[0x100000002]":
                        id = R.string.error_ble_eg02;
                        break;
                    case "BLEErrorCode=[0x100000004]":
                        id = R.string.error_ble_eg03;
                        break;
                    case "BLEErrorCode=[0x100000006]":
                        id = R.string.error_ble_eg04;
                        break;
                    case "BLEErrorCode=[0x100000008]":
                        id = R.string.error_ble_eg05;
                        break;
                    case "BLEErrorCode=[0x100000009]":
                        id = R.string.error_ble_eg06;
                        break;
                    case "BLEErrorCode=[0x10000000a]":
                        id = R.string.error_ble_eg07;
                        break;
                    case "BLEErrorCode=[0x10000000b]":
                        id = R.string.error_ble_eg08;
                        break;
                    case "BLEErrorCode=[0x200000001]":
                        id = R.string.error_ble_eg09;
                        break;
                    case "BLEErrorCode=[0x200000002]":
                        id = R.string.error_ble_eg10;
                        break;
                    case "BLEErrorCode=[0x200000003]":
                        id = R.string.error_ble_eg11;
                        break;
                    case "BLEErrorCode=[0x200000004]":
                        id = R.string.error_ble_eg12;
                        break;
                    case "BLEErrorCode=[0x200000006]":
                        id = R.string.error_ble_eg13;
                        break;
                    case "BLEErrorCode=[0x200000007]":
                        id = R.string.error_ble_eg14;
                        break;
                    case "BLEErrorCode=[0x200000008]":
                        id = R.string.error_ble_eg15;
                        break;
                    case "BLEErrorCode=[0x200000009]":
                        id = R.string.error_ble_eg16;
                        break;
                    case "BLEErrorCode=[0x20000000a]":
                        id = R.string.error_ble_eg17;
                        break;
                    case "BLEErrorCode=[0x20000000b]":
                        id = R.string.error_ble_eg18;
                        break;
                    case "BLEErrorCode=[0x20000000d]":
                        id = R.string.error_ble_eg19;
                        break;
                    case "BLEErrorCode=[0x20000000e]":
                        id = R.string.error_ble_eg20;
                        break;
                    case "BLEErrorCode=[0x20000000f]":
                        id = R.string.error_ble_eg21;
                        break;
                    case "BLEErrorCode=[0x200000011]":
                        id = R.string.error_ble_eg22;
                        break;
                    case "BLEErrorCode=[0x200000012]":
                        id = R.string.error_ble_eg23;
                        break;
                    case "BLEErrorCode=[0x200000013]":
                        id = R.string.error_ble_eg24;
                        break;
                    case "BLEErrorCode=[0x200000014]":
                        id = R.string.error_ble_eg25;
                        break;
                    default:
                        id = R.string.error_ble_unknown;
                }
                break;
            default:
                id = R.string.error_ble_unknown;
        }

        return context.getString(id);
    }

    /**
     * Maps codes 0 through 33 to error_nfc_e0 through error_nfc_e33. Any other code, such as -1 or
     * 34, gets error_nfc_unknown. The chosen text is logged at info level before it is returned.
     */
    public static String getNfcErrorMessage(Context context, int errorCode) {
        int id;
        switch (errorCode) {
            case 0:
                id = R.string.error_nfc_e0;
                break;
            case 1:
                id = R.string.error_nfc_e1;
                break;
            case 2:
                id = R.string.error_nfc_e2;
                break;
            case 3:
                id = R.string.error_nfc_e3;
                break;
            case 4:
                id = R.string.error_nfc_e4;
                break;
            case 5:
                id = R.string.error_nfc_e5;
                break;
            case 6:
                id = R.string.error_nfc_e6;
                break;
            case 7:
                id = R.string.error_nfc_e7;
                break;
            case 8:
                id = R.string.error_nfc_e8;
                break;
            case 9:
                id = R.string.error_nfc_e9;
                break;
            case 10:
                id = R.string.error_nfc_e10;
                break;
            case 11:
                id = R.string.error_nfc_e11;
                break;
            case 12:
                id = R.string.error_nfc_e12;
                break;
            case 13:
                id = R.string.error_nfc_e13;
                break;
            case 14:
                id = R.string.error_nfc_e14;
                break;
            case 15:
                id = R.string.error_nfc_e15;
                break;
            case 16:
                id = R.string.error_nfc_e16;
                break;
            case 17:
                id = R.string.error_nfc_e17;
                break;
            case 18:
                id = R.string.error_nfc_e18;
                break;
            case 19:
                id = R.string.error_nfc_e19;
                break;
            case 20:
                id = R.string.error_nfc_e20;
                break;
            case 21:
                id = R.string.error_nfc_e21;
                break;
            case 22:
                id = R.string.error_nfc_e22;
                break;
            case 23:
                id = R.string.error_nfc_e23;
                break;
            case 24:
                id = R.string.error_nfc_e24;
                break;
            case 25:
                id = R.string.error_nfc_e25;
                break;
            case 26:
                id = R.string.error_nfc_e26;
                break;
            case 27:
                id = R.string.error_nfc_e27;
                break;
            case 28:
                id = R.string.error_nfc_e28;
                break;
            case 29:
                id = R.string.error_nfc_e29;
                break;
            case 30:
                id = R.string.error_nfc_e30;
                break;
            case 31:
                id = R.string.error_nfc_e31;
                break;
            case 32:
                id = R.string.error_nfc_e32;
                break;
            case 33:
                id = R.string.error_nfc_e33;
                break;

            default:
                id = R.string.error_nfc_unknown;
        }
        String result = context.getString(id);
        Logger.logInfo("●ERROR●", result);
        return result;
    }

    /**
     * Inclusive [min, max] character ranges checked by matchesRanges. These are the characters
     * listed in the isUriSafe comment: - and . first, then digits, _, upper-case and lower-case
     * letters.
     */
    private static char uriSafeRanges[][] = {{0x2d, 0x2e}, {0x30, 0x39}, {0x5f, 0x5f
    }, {0x41, 0x5a}, {0x61, 0x7a}};

    /**
     * The same digit and letter ranges as uriSafeRanges, without the - . _ ranges. For example,
     * "a-b" passes isUriSafe but fails isAlphanumeric.
     */
    private static char alphanumericRanges[][] = {{0x30, 0x39}, {0x41, 0x5a}, {0x61, 0x7a}};

    /**
     * True if the string consists only of 'safe' characters, i.e. a-z, A-Z, 0-9 and - . _.
     */
    public static boolean isUriSafe(String string) {
        // Returns false for null or an empty string, because matchesRanges rejects them before
        // checking any characters.
        return matchesRanges(string, uriSafeRanges);
    }

    public static boolean isAlphanumeric(String string) {
        return matchesRanges(string, alphanumericRanges);
    }

    /**
     * サービス終了最終取得日と本日の日付を使用して、
     * サ終ファイルを取得するかを判定する。
     *
     * @param inputToday 本日の日付
     * @return ファイル取得をするかどうか（true = する、false = しない）
     */
    private static boolean isServiceEndFileNeeded(Activity activity, String inputToday) {
        // Returns true when no last fetch date has been saved yet. Otherwise it returns true only
        // when the saved date falls in a different month from today. For example, a last fetch in
        // an earlier month triggers a new download, while one earlier in the current month does
        // not.
        Date today = DateTimeUtil.parseDate(inputToday);
        String saveLastFileGetDate = SharedPreferencesUtil.readServiceEndLastGetDate(activity);
        if (saveLastFileGetDate == null) {
            Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 最終取得日：-");
            return true;
        }

        Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 最終取得日：" + saveLastFileGetDate);
        Date lastGetDate = DateTimeUtil.parseDate(saveLastFileGetDate);
        return !DateTimeUtil.isSameMonth(today, lastGetDate);
    }

    /**
     * サービス終了日からサービスが終了しているか判定する。
     * ・サービス終了日同日の場合はサービス通常日
     * ・サービス通常日の場合、通常起動へ
     *
     * @return サービス終了相当かどうか
     */
    public static boolean isServiceEnded(Context context) {
        // Both dates come from DateTimeUtil.parseDate, so the stored end date must be in the
        // format that DateTimeUtil parses. The isSameDay variable is reused as the return value:
        // it is false after the same-day check, and set to true only when minutesBetween is
        // negative.
        Date today = DateTimeUtil.parseDate(DateTimeUtil.getTodayString());
        String saveFinalDate = SharedPreferencesUtil.readServiceEndDate(context);
        Logger.logInfo(TAG, "[WMFINAL]サービス終了日：" + saveFinalDate);
        Date finalDate = DateTimeUtil.parseDate(saveFinalDate);

        // サービス通常日判定
        boolean isSameDay = DateTimeUtil.isSameDay(today, finalDate);
        if (isSameDay) {
            // サービス終了日当日は通常起動へかえる
            return false;
        }

        // 過去「前」日付はサービス終了相当へかえる
        long minutesDiff = DateTimeUtil.minutesBetween(today, finalDate);
        // Only a negative difference counts as ended. A positive difference keeps isSameDay false,
        // so the app starts normally.
        if (minutesDiff < 0) {
            isSameDay = true;
        }

        return isSameDay;
    }

    /**
     * サーバにあるJSONファイルからサービス終了日を取得する。
     *
     * @param activity activity
     */
    public static void checkServiceEndGetDate(final Activity activity) {

        // Downloads the final-date JSON at most once per calendar month and stores the
        // wm_final_date value along with today's date as the last fetch date. The caller is
        // blocked until the worker finishes. Every failure path returns before anything is
        // written, so a failed download is tried again on the next call.
        Logger.logDetail(TAG, "checkStartServiceEndGetDate", "START");

        final CountDownLatch latch = new CountDownLatch(1);
        // サービス終了日取得
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String todayStr = DateTimeUtil.getTodayString();
                        // When a download already happened this month, nothing is fetched and the
                        // stored end date stays as it is.
                        if (!isServiceEndFileNeeded(activity, todayStr)) {
                            Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 取得なし");
                            return;
                        }

                        // サーバからサービス終了日を取得
                        String resultJson;
                        Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 取得を開始します");
                        String url = "https://resource.example/json/final_date.json";
                        WatashiMoveOAuthClient client = new WatashiMoveOAuthClient();
                        resultJson = client.requestWithoutCertificate(url);
                        if (resultJson == null) {
                            Logger.logWarning(TAG, "resultJson is null");
                            Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 取得に失敗しました：サ終フォーマットエラー:null");
                            return;
                        }

                        JSONObject jo = new JSONObject(resultJson);
                        String finalDateStr = jo.getString("wm_final_date");
                        try {
                            // isValidDate may reject the text or throw. Both cases return without
                            // saving, so an unparseable date never reaches the stored value that
                            // isServiceEnded parses.
                            if (!DateTimeUtil.isValidDate(finalDateStr)) {
                                Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 取得に失敗しました：サ終フォーマットエラー:" + finalDateStr);
                                return;
                            }
                        } catch (Exception e) {
                            Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 取得に失敗しました：サ終フォーマットエラー:" + e.getMessage());
                            return;
                        }

                        Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 取得に成功しました");
                        // The end date is written before the last fetch date. Both use the
                        // application context, so the writes do not depend on the lifetime of the
                        // calling activity.
                        SharedPreferencesUtil.writeServiceEndDate(activity.getApplicationContext(), finalDateStr);
                        SharedPreferencesUtil.writeServiceEndLastGetDate(activity.getApplicationContext(), todayStr);
                        Logger.logInfo(TAG, "[WMFINAL]サービス終了日を保存しました：" + finalDateStr);
                        Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 最終取得日を保存しました：" + todayStr);
                    } catch (Exception e) {
                        Logger.logWarning(TAG, e.getMessage());
                        Logger.logInfo(TAG, "[WMFINAL]サ終ファイル 取得に失敗しました：" + e.getMessage());
                    } finally {
                        latch.countDown();
                    }
                }
            }).start();
            // Waits for the worker, so the stored end date is current when the caller goes on to
            // showServiceEndIfNeeded.
            latch.await();
        } catch (Exception e) {
            Logger.logWarning(TAG, e.getMessage());
        }

        Logger.logDetail(TAG, "checkStartServiceEndGetDate", "END");
    }

    /**
     * サービス終了相当となる場合、サービス終了画面を表示
     */
    public static boolean showServiceEndIfNeeded(Activity activity) {
        // Returns true after starting ServiceEndActivity and finishing the caller, so the caller
        // can stop its own startup. CLEAR_TOP together with NEW_TASK removes activities above an
        // existing instance of ServiceEndActivity in its task.
        boolean isServiceEnd = isServiceEnded(activity.getApplicationContext());
        if (isServiceEnd) {
            Intent intent = new Intent(activity, ServiceEndActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
            Logger.logInfo(TAG, "[WMFINAL]サービス終了画面を表示します");
            return true;
        } else {
            Logger.logInfo(TAG, "[WMFINAL]通常起動します");
            return false;
        }
    }

    /**
     * Returns true only when every character falls inside at least one inclusive range. The outer
     * loop stops at the first character that matches no range. Null or empty input returns false,
     * not true.
     */
    private static boolean matchesRanges(String string, char[][] ranges) {
        if (string == null || string.length() == 0) {
            return false;
        }

        char[] chars = string.toCharArray();
        boolean result = true;
        for (int i = 0; i < chars.length && result; i++) {
            result = false;
            for (int j = 0; j < ranges.length; j++) {
                char min = ranges[j][0];
                char max = ranges[j][1];
                if (chars[i] >= min && chars[i] <= max) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * API 26 and later use the java.util basic decoder, which throws IllegalArgumentException on
     * characters outside the Base64 alphabet, such as line breaks. Older versions use Apache
     * Commons Codec, which skips such characters.
     */
    public static byte[] base64Decode(byte[] bytes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getDecoder().decode(bytes);
        } else {
            return org.apache.commons.codec.binary.Base64.decodeBase64(bytes);
        }
    }

    /**
     * Both branches produce standard Base64 with padding and no line breaks.
     */
    public static byte[] base64Encode(byte[] bytes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getEncoder().encode(bytes);
        } else {
            return org.apache.commons.codec.binary.Base64.encodeBase64(bytes);
        }
    }

    /**
     * Lower-case digits, so toHexString never emits upper-case letters.
     */
    private static final char[] HEX_DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Produces two characters per byte. The mask comes before the shift so that negative bytes
     * index correctly. For example, byte 0xA7 (-89): 0xF0 & -89 gives 0xA0, shifted right by 4
     * gives 10, which is 'a'; the low nibble 0x07 gives '7'. The result is "a7". An empty array
     * returns an empty char array.
     */
    public static char[] toHexString(byte[] buffer) {
        int bufLen = buffer.length;
        char[] out = new char[bufLen << 1];

        for (int i = 0, j = 0; i < bufLen; i++) {
            out[j++] = HEX_DIGITS[(0xF0 & buffer[i]) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & buffer[i]];
        }
        return out;
    }

    /**
     * From API 28 the long version code is cast to int, which keeps only its low 32 bits. A
     * NullPointerException while looking up the package returns 249. A missing package is rethrown
     * unchecked.
     */
    public static int getVersionCode(Context context, int flags) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (NullPointerException e) {
            versionCode = 249;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return versionCode;
    }

    /**
     * Null data, or a null or empty encoding name, throws IllegalArgumentException. An encoding
     * name the runtime does not support does not throw; it falls back to the platform default
     * charset.
     */
    public static byte[] getBytes(String data, String charEncoding) {
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        }
        if (charEncoding == null || charEncoding.length() == 0) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }
        byte[] bytes;
        try {
            bytes = data.getBytes(charEncoding);
        } catch (UnsupportedEncodingException e) {
            bytes = data.getBytes();
        }
        return bytes;
    }

    /**
     * On API 30 and later the width is the current window bounds minus the left and right system
     * bar insets, counted even while the bars are hidden. For example, 2340 wide with a 126 px bar
     * on the right gives 2214. Older versions return the default display width without any inset
     * subtraction.
     */
    public static int getScreenWidth(Activity activity) {
        final int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets =
                windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            width = windowMetrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        }

        return width;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 53 dp at density
     * 2.0 is 106.5 + 0.5 = 107, truncated to 107. At density 1.5 it is 79.5 + 0.5 = 80.
     */
    private static int dpToPx(Activity activity, int dps) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    public static int getDefaultSizePx(Activity activity) {
        // 53 dp converted to pixels with the current screen density.
        return dpToPx(activity, 53);
    }

    /**
     * キーボードを隠す処理。
     */
    public static void hideKeyboard(Activity activity) {
        // When nothing has focus, a new View that is not attached to any window supplies the
        // window token. After the request, the calling thread sleeps for 500 ms; on the UI thread
        // this blocks drawing and input for that time. An interruption during the sleep is
        // ignored.
        InputMethodManager imm = (InputMethodManager) activity
            .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // 500ms 待機
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
    }

    /**
     * クリック間隔判定
     * 既定の時間内であれば、falseにして処理を行わない。
     */
    public static boolean isClickAllowed() {
        // A rejected click does not update lastClickTime, so rapid taps cannot extend the block.
        // For example, with lastClickTime at 10000, a click at 11000 (1000 ms elapsed) is
        // rejected, and one at 11500 is allowed and becomes the new lastClickTime.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;

        if (elapsedTime < 1500L) {
            return false;
        }

        lastClickTime = currentClickTime;

        return true;
    }

    /**
     * On API 23 and later the active network must report a Wi-Fi, cellular or Ethernet transport.
     * No active network gives null capabilities and false. Before API 23, any active network type
     * whose state is CONNECTED counts, even though the local variable is called wifi.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

            result = networkCapabilities != null &&
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            NetworkInfo.State wifi = NetworkInfo.State.DISCONNECTED;

            if (info != null) {
                wifi = info.getState();
            }
            if (wifi == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Cookie 削除
     */
    public static void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Cookie 削除
     */
    public static void clearCookies() {

        // クッキー削除処理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            cookieManager.removeSessionCookie();

            CookieSyncManager.getInstance().stopSync();
            CookieSyncManager.getInstance().sync();
        }
    }

    // Cookie を有効にする処理
    public static void enableCookies(Context context) {

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeExpiredCookie();
        }
    }

    /**
     * Gives the bar a gray background and replaces the system title with the inflated custom
     * panel, whose title text uses the same string resource. When isMain is true, tapping the logo
     * or the title calls onBackPressed; otherwise the back image is made INVISIBLE, so it still
     * takes up its layout space. On Lollipop and later the status bar is then turned black.
     */
    public static void setupCustomActionBar(
        ActionBar actionBar,
        final Activity activity, int actionBarStrResource, boolean isMain) {
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.ItemColorBaseGray)));
        actionBar.setTitle(actionBarStrResource);
        actionBar.setIcon(null);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with a null parent, so layout parameters set on the root of the layout file are
        // not applied. The action bar sizes the view itself.
        final View customActionBarView = activity.getLayoutInflater().inflate(R.layout.actionbar_custom_holo_panel, null);
        TextView textView = customActionBarView.findViewById(R.id.actionbar_title);
        textView.setText(actionBarStrResource);

        if (isMain) {
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            };

            ImageView logo = customActionBarView.findViewById(R.id.actionbar_logo);
            logo.setOnClickListener(listener);

            textView.setOnClickListener(listener);
        } else {
            ImageView logo = customActionBarView.findViewById(R.id.actionbar_back);
            logo.setVisibility(View.INVISIBLE);
        }

        actionBar.setCustomView(customActionBarView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // ステータスバーの色を黒色にする
            window.setStatusBarColor(Color.rgb(0, 0, 0));
        }
    }

    /**
     * カスタムViewの設定を行う。
     *
     * @param customViewLayoutResID 表示するカスタムView
     */
    public static void setupCustomActionBarView(final ActionBar actionBar,
                                                Context context, View customViewLayoutResID) {

        // The customViewLayoutResID parameter is an already-built View, not a resource id. It
        // fills the bar and is aligned vertically centered and to the left. The icon is set, but
        // setDisplayShowHomeEnabled(false) below hides the home area where it would appear.
        actionBar.setCustomView(customViewLayoutResID,
            new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT));

        actionBar.setTitle("");
        actionBar.setIcon(R.drawable.wm_logo);

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(
            ContextCompat.getColor(context, R.color.ItemColorActionBarTrans)));

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    public static void setupEmptyActionBar(
        ActionBar actionBar, Context context) {
        // Turns off the custom-view mode that the two setup methods above switch on, and shows the
        // standard title and home area again on a gray background. The icon and title text set
        // earlier are not reset.
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setCustomView(null);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(
            ContextCompat.getColor(context, R.color.ItemColorBaseGray)));
    }
}
