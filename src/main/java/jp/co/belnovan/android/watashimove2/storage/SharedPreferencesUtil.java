/*
 * Keeps the app's settings, cached figures and flags in the default SharedPreferences under fixed
 * string keys, and handles a few account-bound values through a content provider. Most public
 * methods are getter and setter pairs for one key. Each call obtains the default preferences
 * through getSharedPreferences, or a fresh editor through getEditor, and saves with commit
 * (synchronous) or apply (asynchronous). The account id is read from an encrypted WmAccessInfo row
 * and decrypted with CryptoUtil. readDeviceType and writeDeviceType use that id to look up and
 * upsert DeviceTypeSelection rows, and readDeviceType moves older preference values into the
 * provider on first read. Several static builders encrypt token, account, cookie and access-key
 * values into ContentValues and return them without writing anything.
 */
package jp.co.belnovan.android.watashimove2.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jp.co.belnovan.android.watashimove2.util.CryptoUtil;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.PushData;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.type.RecordCategory;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.opal.AccessKey;

/**
 * Every member is static and the constructor is private, so all state is the shared default
 * preferences file plus the provider rows. Callers never hold an instance.
 */
@SuppressWarnings("unused")
public class SharedPreferencesUtil {
    /** TAG */
    private static final String TAG = "SharedPreferencesUtil";

    /** Key of last logged in */
    private static final String KEY_LAST_LOGGED_IN = "last_logged_in";
    /** KEY account */
    private static final String KEY_ACCOUNT = "account";
    /** Key of account_id */
    private static final String KEY_ACCOUNT_ID = "login_id";
    /** Key oauth token */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    /** Key of oauth token secret */
    private static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";
    /** Key of oauth token session handle */
    private static final String kEY_ACCESS_TOKEN_SESSION_HANDLE = "access_token_session_handle";

    /** Key access key */
    private static final String KEY_ACCESS_KEY = "access_key";
    /** Key access key secret */
    private static final String KEY_ACCESS_KEY_SECRET = "access_key_secret";
    /** Key access key expires */
    private static final String KEY_ACCESS_KEY_EXPIRES = "access_key_expires";

    /** AWS cookie */
    private static final String KEY_AWS_COOKIE = "aws_cookie";

    /** Key prefex of device type */
    private static final String KEY_DEVICE_TYPE_BASE = "device_type_";

    /**
     * Holds a wait time in milliseconds created by readNHCDistributionWaitTime. Only values from
     * 60000 to 900000 inclusive are kept; any other stored value is replaced on the next read.
     */
    private static final String KEY_LOAD_DISTRIBUTION_TIME = "load_distribution_time";
    /** Key of auto transfer interval index */
    private static final String KEY_TRANSFER_INTERVAL_POSITION = "transfer_interval_position";
    /** Key of auto transfer */
    private static final String KEY_AUTO_DATA_TRANSFER_CHECKED = "auto_data_transfer_checked";
    /** Key of service state */
    private static final String KEY_SERVICE_STATE_CHECKED = "service_state_checked";
    /**
     * Integer key written by writeAppVersion. readAppVersion falls back to Integer.MIN_VALUE,
     * which is lower than any value that could have been stored.
     */
    private static final String KEY_PROPERTY_APP_VERSION = "appVersion";
    /**
     * Registration id string; readRegistrationId returns "" when nothing has been stored.
     */
    private static final String KEY_PROPERTY_REG_ID = "registration_id";

    /** Key of uuid */
    private static final String KEY_UUID = "my_uuid";
    /** Key of my height */
    private static final String HEIGHT = "my_height";
    /** Key of my sex */
    private static final String KEY_MY_SEX = "my_sex";
    /** Key of my icon url */
    private static final String KEY_MY_ICON_URL = "my_icon_url";
    /** Key of my birthday */
    private static final String KEY_MY_BIRTHDAY = "my_birthday";
    /** Key of target icon url */
    private static final String KEY_TARGET_ICON_URL = "target_icon_url";

    /** Key of push */
    public static final String KEY_PUSH = "my_push";
    /** Key of local name */
    private static final String KEY_LOCAL_NAME = "local_name";
    /** Key of push next alarm time */
    private static final String KEY_NEXT_ALARM_TIME = "next_alarm_time";

    /** Keys of main menu data */
    private static final String KEY_MAIN_STEP = "main_step";
    /**
     * These main-menu keys are reset together by initMainMenuData to -1, "-" or "" placeholders,
     * and each has its own getter and setter further down.
     */
    private static final String KEY_MAIN_CALORIE = "main_calorie";
    private static final String KEY_MAIN_ACTIVE_TIME = "main_active_time";
    private static final String KEY_MAIN_DISTANCE = "main_distance";
    private static final String KEY_MAIN_SLEEPING_TIME = "main_sleeping_time";
    private static final String KEY_MAIN_WEIGHT = "main_weight";
    private static final String KEY_MAIN_BMI = "main_bmi";
    /**
     * initMainMenuData writes "-" to the three date keys, but their getters fall back to "" when a
     * key is absent, so "-" and "" can both mean that no date is known.
     */
    private static final String KEY_MAIN_STEP_DATE = "main_step_date";
    private static final String KEY_MAIN_SLEEPING_DATE = "main_sleeping_date";
    private static final String KEY_MAIN_WEIGHT_DATE = "main_weight_date";
    private static final String KEY_MAIN_STEP_AVE = "main_step_ave";
    private static final String KEY_MAIN_STEP_AVE_TEXT = "main_step_ave_text";
    /** Key of app version */
    private static final String KEY_APP_VERSION_NAME = "app_version_name";

    /** Key of service end date */
    private static final String KEY_SERVICEEND_LASTGETDATE = "service_end_lastgetdate";
    /**
     * Read by readServiceEndDate, which substitutes a fixed fallback string when the key is
     * absent.
     */
    private static final String KEY_SERVICEEND_DATE = "service_end_date";
    /** Key of latest emd info */
    private static final String KEY_EMD_TOKEN = "emd_token";
    /**
     * These EMD keys and KEY_EMD_TOKEN are only removed, by deleteOldEmdTokenInfo; the encrypted
     * token under KEY_ENC_EMD_TOKEN is the one still read and written.
     */
    private static final String KEY_EMD_SECRET_KEY = "emd_secret_key";
    private static final String KEY_EMD_EXPIRATION_DATETIME = "emd_expiration_datetime";
    private static final String KEY_EMD_UPDATELIMIT_DATETIME = "emd_updatelimit_datetime";
    private static final String KEY_ENC_EMD_TOKEN = "enc_emd_token";

    /** Key of banner json */
    private static final String KEY_IMPORTANT_BANNER = "important_banner_json";
    /** Key of banner id */
    private static final String KEY_IMPORTANT_BANNER_ID = "important_banner_id";

    /** Key of kpi version check date */
    private static final String KEY_KPI_VERSION_CHECK_DATE = "kpi_date";
    /**
     * Stores the value passed to writePrivacyPolicyVersion. It is a different key from
     * "appVersion", so the two version numbers do not overwrite each other.
     */
    private static final String KEY_APP_VERSION = "key_app_version";

    /** Key for account list enabled auto login */
    private static final String KEY_LOGIN_ACCOUNT_LIST = "key_login_account_list";

    /** Key prefex of push flag */
    private static final String KEY_PUSH_APP_SETTING = "push_app_setting";

    /** Key of is first crash report */
    private static final String KEY_FIRST_CRASH_REPORT = "first_crash_report";
    /** Key of send crash report */
    private static final String KEY_SEND_CRASH_REPORT = "send_crash_report";

    /**
     * Boolean read by readPushMB3TransSetting, which defaults to true until a value is written.
     */
    private static final String KEY_PUSH_MB3_TRANS_SETTING = "push_mb3_trans_setting";

    /**
     * Stores an int through setLastBatteryStatus; getLastBatteryStatus returns -1 when nothing has
     * been stored.
     */
    private static final String KEY_MB3_LASTTRANS_BATTERYSTATUS = "mb3_lasttrans_batterylevel";

    /**
     * Stores a long through setLastBatteryTime; getLastBatteryTime returns 0 when nothing has been
     * stored.
     */
    private static final String KEY_MB3_LASTTRANS_TIME = "mb3_lasttrans_time";

    /**
     * Key of step_button_image
     *
     * 目標歩数の選択ボタンを画像にするかしないかを判断するためのデータ
     */
    private static final String KEY_STEP_BUTTON_IMAGE = "goal_step_button_image";


    /**
     * Key of tab view page
     *
     * タブ初期選択用の値
     */
    private static final String KEY_TABVIEW_NOWPAGE = "tabview_nowpage";

    /**
     * Key of new weight list cache date
     *
     * 新体重リスト取得日
     */
    private static final String KEY_WEIGHT_CACHE_DATE = "weight_cache_date";
    /**
     * Key of update weight list data
     *
     * 新体重リストに変化があった事を示すフラグ
     */
    private static final String KEY_WEIGHT_CACHE_UPDATE = "weight_cache_update";
    /**
     * Key of new blood list cache date
     *
     * 新血圧リスト取得日
     */
    private static final String KEY_BLOOD_CACHE_DATE = "blood_cache_date";
    /**
     * Key of update blood list cache date
     *
     * 新血圧リストに変化があった事を示すフラグ
     */
    private static final String KEY_BLOOD_CACHE_UPDATE = "blood_cache_update";

    /**
     * Key of moveband register state
     */
    private static final String KEY_MOVEBAND_REGISTER_STATE = "moveband_register_state";

    /**
     * Key of NFC read flag
     */
    private static final String KEY_NFC_READ_FLG = "nfc_read_flag";

    /**
     * Key of wl register list position
     *
     * ウェルネスライフ登録リスト位置
     */
    private static final String KEY_REGISTER_WL_LIST_POSITION = "register_wl_list_position";

    /**
     * Key of new week step
     *
     * 新歩数リスト取得日
     */
    private static final String KEY_WALK_WEEK_CACHE_DATE = "walk_week_cache_date";

    /** Key of mb2 goal notification date */
    private static final String KEY_MB2_GOAL_DATE = "MB2_goal_date";

    /** Key of mb3 goal notification date */
    private static final String KEY_MB3_GOAL_DATE = "MB3_goal_date";

    /** Key of notification */
    private static final String KEY_NEW_NOTICE = "new_notice";

    /**
     * Key of OnGoing Sync
     */
    private static final String KEY_OGSC_SETTING_FLAG = "ogsc_setting_flag";

    /**
     * Key of Google Fit 連携の設定状態
     */
    private static final String KEY_GOOGLE_FIT_SETTING_STATE = "google_fit_setting_state";

    /**
     * Key of TopVital show/hidden show weight
     *
     * 体重を表示するかの判定
     */
    private static final String KEY_WEIGHT_DISPLAY_FLAG = "weight_display_flag";
    /**
     * Key ofTopVital show/hidden show standard body weight
     *
     * 標準体重を表示するかの判定
     */
    private static final String KEY_STANDARD_BODY_WEIGHT_DISPLAY_FLAG = "standard_body_weight_display_flag";
    /**
     * Key of TopVital show/hidden show weight goal
     *
     * 目標体重を表示するかの判定
     */
    private static final String KEY_GOAL_BODY_WEIGHT_DISPLAY_FLAG = "goal_body_weight_display_flag";
    /**
     * Key of TopVital show/hidden show bmi date
     *
     * BMIの値のDate部分を表示するかの判定
     */
    private static final String KEY_BMI_DATE_DISPLAY_FLAG = "bmi_date_display_flag";
    /**
     * Key of TopVital show/hidden panels
     */
    private static final String KEY_CUSTOMIZE_PANEL = "customize_panel";

    /**
     * Key of Silent Push Flag
     *
     * サイレントプッシュフラグの保存キー
     */
    private static final String KEY_SILENT_PUSH_FLAG = "silentPushFlag";

    /**
     * Key of Silent Push kind
     *
     * サイレントプッシュ種別の保存キー
     */
    private static final String KEY_SILENT_PUSH_KIND = "silentPushKind";

    /**
     * Key of Silent Push URL
     *
     * サイレントプッシュURLの保存キー
     */
    private static final String KEY_SILENT_PUSH_URL = "silentPushURL";

    /**
     * Key of Silent Dialog Title
     *
     * サイレントプッシュで表示するダイアログのタイトル保存キー
     */
    private static final String KEY_SILENT_DIALOG_TITLE = "silentDialogTitle";

    /**
     * Key of Silent Push Message
     *
     * サイレントプッシュで表示するダイアログのメッセージ保存キー
     */
    private static final String KEY_SILENT_DIALOG_MESSAGE = "silentDialogMessage";

    /**
     * Key Notification List Corporation Data
     *
     * 法人プッシュ通知リスト画面表示データ キー
     */
    private static final String KEY_NOTIFICATION_LIST_CORPORATION_DATA = "notificationListCorporationData";

    /**
     * Key Notification Corporation Data
     *
     * 法人プッシュ通知画面表示データ キー
     */
    private static final String KEY_PUSH_NOTIFICATION_CORPORATION_DATA = "pushNotificationCorporationData";

    /**
     * Written by writeSelectedSleepDevice as an int widened from a Short.
     */
    private static final String KEY_SELECTED_SLEEP_DEVICE = "selected_sleep_device";

    /**
     * readHashId and readDeviceUuid return "" when these keys are absent, so callers test for an
     * empty string and not for null.
     */
    private static final String KEY_HASH_ID = "hash_id";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private static final String KEY_THEME_COLOR = "theme_color";

    /**
     * KEY_UPDATE_DESCRIPTION_READ and KEY_UPDATE_TOP_VITAL are plain booleans that default to
     * false when absent.
     */
    private static final String KEY_UPDATE_DESCRIPTION_READ = "update_description_read";
    private static final String KEY_UPDATE_TOP_VITAL = "update_top_vital";

    /**
     * deleteGadgetMacAddress empties this key rather than removing it, and readHasGadget treats an
     * empty string and a missing key alike as no gadget.
     */
    private static final String KEY_GADGET_MAC_ADDRESS_LIST = "gadget_device_id_list";

    /** ゴール通知のフラグ */
    private static final String KEY_GOAL_NOTICE = "goal_notice";

    /** ゴール歩数 */
    private static final String KEY_GOAL_STEP = "goal_step";
    /** ゴール体重 */
    private static final String KEY_GOAL_WEIGHT = "goal_body_weight";

    /** バッテリーレベル通知頻度 */
    private static final String KEY_MB3_BATTERY_LEVEL_NOTIFICATION_FREQUENCY = "mb3_battery_level_notification_frequency";

    /** 週間平均歩数の初日曜日 */
    private static final String KEY_WEEKLY_AVG_STEP_START_DAYOFWEEK = "weekly_avg_step_start_dayOfWeek";

    /**
     * コンストラクタ隠蔽
     */
    private SharedPreferencesUtil() {}

    /**
     * Clears every key in the default preferences file, including the login account list and any
     * legacy device-type keys. Rows held by the content provider, such as WmAccessInfo and
     * DeviceTypeSelection, are untouched.
     */
    public static void clearAll(Context context) {
        getEditor(context).clear().commit();
    }

    /**
     * Returns the stored set or, when the key is absent, a new empty HashSet, so the result is
     * never null. Android requires that the set returned by getStringSet is not modified, so
     * callers should copy it before editing.
     */
    @SuppressWarnings("unchecked")
    public static @NonNull Set<String> dumpLoginAccountList(@NonNull Context context) {
        Set<String> accountList = new HashSet<>();
        SharedPreferences prefs = getSharedPreferences(context);
        // The empty set built above is only the fallback argument; when the key exists, this line
        // replaces it with the stored set.
        accountList = prefs.getStringSet(KEY_LOGIN_ACCOUNT_LIST, accountList);
        return accountList;
    }

    /**
     * Passing null here is the same as removing the key, so a later dumpLoginAccountList returns
     * an empty set. apply writes to disk in the background.
     */
    public static void restoreLoginAccountList(@NonNull Context context, @Nullable Set<String> nullableSet) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putStringSet(KEY_LOGIN_ACCOUNT_LIST, nullableSet).apply();
    }

    /**
     * The account id is the decrypted WmAccessInfo value stored under "login_id". "-1" is returned
     * when the row is missing, the query failed or decryption gave null, and writeDeviceType then
     * keys rows by account -1.
     */
    public static String readAccountId(Context context) {
        String accountId = queryAccessInfo(context, KEY_ACCOUNT_ID);
        return accountId == null ? "-1" : accountId;
    }

    /**
     * Lookup order: the provider row for (postType, current account), then a legacy preference
     * key, then MOVEBAND3. A null context returns MOVEBAND3 at once without touching storage.
     */
    @Nullable
    public static DeviceType readDeviceType(Context context, @NonNull RecordCategory postType) {

        if (context==null) {
            return DeviceType.MOVEBAND3;
        }

        String accountId = readAccountId(context);
        Cursor cursor = context.getContentResolver().query(
                WmContentProvider.getContentUri(DeviceTypeSelection.class),
                null,
                "postType = ? AND accountId = ?",
                new String[]{postType.name(), accountId},
                null);
        final DeviceType result;
        if (cursor != null && cursor.moveToFirst()) {
            // Guava's Optional.get throws if WmContract cannot convert the row, so a row that
            // cannot be read is not treated as missing.
            DeviceTypeSelection selection = WmContract.getObject(cursor, DeviceTypeSelection.class).get();
            result = DeviceType.fromName(selection.deviceType, context);
        }
        else {
            // DB定義古いアカウント情報からの移行処理、過去設定がある場合は利用する
            String key = KEY_DEVICE_TYPE_BASE + postType.name().toLowerCase(Locale.ENGLISH);
            if (getSharedPreferences(context).contains(key)) {
                // Migration: the old value is written to the provider under the current account
                // before the legacy key is removed. If the write throws, the key stays and the
                // migration can run again on the next call.
                result = DeviceType.fromName(getSharedPreferences(context).getString(key, null), context);
                writeDeviceType(context, result, postType, accountId);
                getEditor(context).remove(key).commit();
            }
            else {
                // With neither a row nor a legacy key, MOVEBAND3 is returned but not stored, so
                // the same lookup is repeated on every call until a type is written.
                result = DeviceType.MOVEBAND3;
            }
        }
        // The cursor from the first query stays open while the migration branch opens its own
        // cursor in writeDeviceType, and it is closed here in both branches.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Convenience overload that resolves the current account through readAccountId before the
     * upsert.
     */
    public static void writeDeviceType(Context context, @NonNull DeviceType type, @NonNull RecordCategory category) {
        writeDeviceType(context, type, category, readAccountId(context));
    }

    /**
     * Upsert keyed by (category name, accountId): an existing row is updated through its _id, and
     * otherwise a new row is inserted. Guava's asSet yields an empty set or a set of one, so each
     * loop runs at most once, and if conversion gives absent nothing is written.
     */
    protected static void writeDeviceType(Context context, @NonNull DeviceType type, @NonNull RecordCategory category, String accountId) {

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = WmContentProvider.getContentUri(DeviceTypeSelection.class);

        Cursor cursor = contentResolver.query(uri, null, "postType = ? AND accountId = ?", new String[]{category.name(), accountId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            DeviceTypeSelection obj = WmContract.getObject(cursor, DeviceTypeSelection.class).get();

            // update
            obj.deviceType = type.name();
            for( ContentValues value : WmContract.getContentValues(obj).asSet() ) {
                // Only deviceType has changed on the loaded object, so the update rewrites the row
                // with the same account and post type.
                contentResolver.update(uri, value, "_id = ?", new String[]{obj.id.toString()});
            }
        } else {
            // insert
            DeviceTypeSelection obj = new DeviceTypeSelection();
            // Longs.tryParse gives null for non-numeric text and -1L for the "-1" default from
            // readAccountId, so a missing account still produces a numeric key.
            obj.accountId = Longs.tryParse(accountId);
            obj.postType = category.name();
            obj.deviceType = type.name();

            for( ContentValues value : WmContract.getContentValues(obj).asSet() ) {
                contentResolver.insert(uri, value);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Nullable
    public static String readHashId(Context context) {
        // Returns "" rather than null when the hash id was never written.
        return getSharedPreferences(context).getString(KEY_HASH_ID, "");
    }

    public static void writeHashId(Context context, String userId) {
        // apply returns before the value reaches disk, but a read through the same preferences
        // instance sees it at once.
        getEditor(context).putString(KEY_HASH_ID, userId).apply();
    }

    @Nullable
    public static String readDeviceUuid(Context context) {
        return getSharedPreferences(context).getString(KEY_DEVICE_UUID, "");
    }

    public static void writeDeviceUuid(Context context, String userId) {
        getEditor(context).putString(KEY_DEVICE_UUID, userId).apply();
    }

    /**
     * The value is a long; 0 means it was never written.
     */
    public static long readLastLoggedIn(Context context) {
        return getSharedPreferences(context).getLong(KEY_LAST_LOGGED_IN, 0L);
    }

    /**
     * Built once when the class loads and shared by every queryAccessInfo call.
     */
    private static final Uri CONTENT_WMACCESSINFO_URI =
            WmContentProvider.getContentUri(WmAccessInfo.class);

    /**
     * Each WmAccessInfo row uses the key name itself as its _id, so one query per key name fetches
     * one encrypted value. It returns null when the row is missing, the query threw or conversion
     * gave absent.
     */
    @Nullable
    private static String queryAccessInfo(Context context, String key) {
        String bookmarkIdStr = null;

        // query
        Cursor cursor = null;
        try {
            // Exceptions from the resolver are logged and the cursor stays null, so a provider
            // failure reads the same as a missing value.
            cursor = context.getContentResolver().query(
                    CONTENT_WMACCESSINFO_URI,
                    null,
                    "_id=?",
                    new String[] { key },
                    null);
        } catch (Exception e) {
            Logger.logWarningDetail("gueryAccessInfo", "error", e);
        }

        if (cursor != null) {
            try {
                // The finally block closes the cursor even if conversion or decryption throws; the
                // exception still reaches the caller.
                if (cursor.moveToFirst()) {
                    Set<WmAccessInfo> accessInfos = WmContract.getObject(cursor, WmAccessInfo.class).asSet();
                    for (WmAccessInfo accessInfo : accessInfos) {
                        // asSet holds at most one object, so this assigns at most once and the
                        // stored value is decrypted before it is returned.
                        bookmarkIdStr = CryptoUtil.decryptWithPrimaryKey(accessInfo.value);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return bookmarkIdStr;
    }

    /**
     * Each delete commits on its own, giving up to five separate disk writes; a reader running
     * between them can see some silent-push keys gone and others still present.
     */
    public static void deleteAllSilentPushData(Context context) {
        deleteSilentPushFlag(context);
        deleteSilentPushKind(context);
        deleteSilentPushURL(context);
        deleteSilentDialogTitle(context);
        deleteSilentDialogMessage(context);
    }

    /**
     * Encrypts the token, secret and session handle, wraps each in a WmAccessInfo whose id is its
     * key name, and returns one ContentValues per entry, in the order token, secret, session. The
     * Optional is absent when WmContract cannot build the array.
     */
    static Optional<ContentValues[]> getAccessTokenValues( Context context, AccessToken accessToken ) {
        final String OAuthToken = CryptoUtil.encryptWithPrimaryKey(accessToken.getOauthToken());
        final String OAuthTokenSession = CryptoUtil.encryptWithPrimaryKey(accessToken.getOauthSessionHandle());
        final String OAuthTokenSecret = CryptoUtil.encryptWithPrimaryKey(accessToken.getOauthTokenSecret());

        WmAccessInfo OAuthTokenInfo = new WmAccessInfo(KEY_ACCESS_TOKEN, OAuthToken);
        WmAccessInfo OAuthTokenSecretInfo = new WmAccessInfo(KEY_ACCESS_TOKEN_SECRET, OAuthTokenSecret);
        WmAccessInfo OAuthTokenSessionInfo = new WmAccessInfo(kEY_ACCESS_TOKEN_SESSION_HANDLE, OAuthTokenSession);

        return WmContract.getContentValuesArray(Lists.newArrayList(OAuthTokenInfo, OAuthTokenSecretInfo, OAuthTokenSessionInfo ));
    }

    /**
     * Encrypts the account id and keys it "login_id", the same key readAccountId later decrypts
     * through queryAccessInfo.
     */
    static Optional<ContentValues> getAccountIdValues( Context context, String accountId ) {
        // 暗号化
        final String enc_value = CryptoUtil.encryptWithPrimaryKey(accountId);
        return WmContract.getContentValues(new WmAccessInfo(KEY_ACCOUNT_ID, enc_value));
    }

    /**
     * Same pattern as the account id: encrypts the cookie and keys the row "aws_cookie", without
     * storing it.
     */
    static Optional<ContentValues> getCookieValue( Context context, String cookie ) {
        // 暗号化
        final String enc_value = CryptoUtil.encryptWithPrimaryKey(cookie);
        return WmContract.getContentValues(new WmAccessInfo(KEY_AWS_COOKIE, enc_value));
    }

    /**
     * Commits only when the key exists, which avoids a disk write when there is nothing to remove.
     * prefs and editor refer to the same preferences file.
     */
    public static void deleteSilentPushFlag(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_SILENT_PUSH_FLAG)) {
            editor.remove(KEY_SILENT_PUSH_FLAG).commit();
        }
    }

    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public static void setSilentPushFlag(Context context, int silentPushFlag) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putInt(KEY_SILENT_PUSH_FLAG, silentPushFlag);

        // コミット
        editor.commit();
    }

    public static int getSilentPushFlag(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        // -1 means the flag was never set or has been deleted.
        return prefs.getInt(KEY_SILENT_PUSH_FLAG, -1);
    }

    public static void deleteSilentPushKind(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_SILENT_PUSH_KIND)) {
            editor.remove(KEY_SILENT_PUSH_KIND).commit();
        }
    }

    public static void setSilentPushKind(Context context, int silentPushKind) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putInt(KEY_SILENT_PUSH_KIND, silentPushKind);

        // コミット
        editor.commit();
    }

    public static int getSilentPushKind(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        // -1 means no kind is stored, as with the flag.
        return prefs.getInt(KEY_SILENT_PUSH_KIND, -1);
    }

    public static void deleteSilentPushURL(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_SILENT_PUSH_URL)) {
            editor.remove(KEY_SILENT_PUSH_URL).commit();
        }
    }

    public static void setSilentPushURL(Context context, String silentPushURL) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putString(KEY_SILENT_PUSH_URL, silentPushURL);

        // コミット
        editor.commit();
    }

    public static String getSilentPushURL(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        // Returns null when absent, unlike the dialog title and message getters, which return "".
        return prefs.getString(KEY_SILENT_PUSH_URL, null);
    }

    public static void deleteSilentDialogTitle(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_SILENT_DIALOG_TITLE)) {
            editor.remove(KEY_SILENT_DIALOG_TITLE).commit();
        }
    }

    public static void setSilentDialogTitle(Context context, String silentDialogTitle) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putString(KEY_SILENT_DIALOG_TITLE, silentDialogTitle);

        // コミット
        editor.commit();
    }

    public static String getSilentDialogTitle(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        // Returns "" when absent, so a missing title and an empty title look the same to callers.
        return prefs.getString(KEY_SILENT_DIALOG_TITLE, "");
    }

    public static void deleteSilentDialogMessage(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_SILENT_DIALOG_MESSAGE)) {
            editor.remove(KEY_SILENT_DIALOG_MESSAGE).commit();
        }
    }

    public static void setSilentDialogMessage(Context context, String silentDialogMessage) {
        SharedPreferences.Editor editor = getEditor(context);

        editor.putString(KEY_SILENT_DIALOG_MESSAGE, silentDialogMessage);

        // コミット
        editor.commit();
    }

    public static String getSilentDialogMessage(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        // Returns "" when absent, as the title getter does.
        return prefs.getString(KEY_SILENT_DIALOG_MESSAGE, "");
    }

    /**
     * Serviceステートを書き込み
     *
     * @param context
     * @param serviceState
     * Serviceステート
     */
    public static void writeServiceState(Context context, boolean serviceState) {

        // Logs the value before the write so both the START and END entries appear in the detail
        // log.
        Logger.logDetail(TAG, "writeServiceState", "START:" + serviceState);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putBoolean(KEY_SERVICE_STATE_CHECKED, serviceState);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "writeServiceState", "END");
    }

    public static void writeMyHeight(Context context, float height) {
        SharedPreferences.Editor editor = getEditor(context);
        // The height is stored as a float; readMyHeight returns -1 when no height has been
        // written.
        editor.putFloat(HEIGHT, height);
        editor.commit();
    }

    public static float readMyHeight(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getFloat(HEIGHT, -1);
    }

    /**
     * Converts the numeric code to a label: 1 gives "MEN" and 2 gives "WOMEN"; any other value,
     * such as 0, keeps the initial "MEN".
     */
    public static void writeMySex(Context context, short sex) {
        String targetSex = "MEN";
        if (sex == 1) {
            targetSex = "MEN";
        } else if (sex == 2) {
            targetSex = "WOMEN";
        }
        getEditor(context).putString(KEY_MY_SEX, targetSex).commit();
    }

    public static String readMySex(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // "MEN" is also the fallback when nothing is stored, matching the label used for unknown
        // codes.
        return prefs.getString(KEY_MY_SEX, "MEN");
    }

    public static void writeMyBirthday(Context context, String birthday) {
        // Only the first four characters are kept; for input "1234xyz" it stores "1234". Input
        // shorter than four characters throws StringIndexOutOfBoundsException, and null throws
        // NullPointerException.
        String year = birthday.substring(0, 4);
        getEditor(context).putString(KEY_MY_BIRTHDAY, year).commit();
    }

    public static String readMyBirthday(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Returns a fixed four-character fallback year string when no birthday has been stored.
        return prefs.getString(KEY_MY_BIRTHDAY, "1900");
    }

    public static void writeLocalName(Context context, String localName) {
        getEditor(context).putString(KEY_LOCAL_NAME, localName).apply();
    }

    public static String readLocalName(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getString(KEY_LOCAL_NAME, "");
    }

    /**
     * Creates the id lazily: an absent or empty value is replaced by a random UUID, which is
     * committed so that later calls return the same string.
     */
    public static String readUuid(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String uuid = prefs.getString(KEY_UUID, "");

        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // commit rather than apply makes the new UUID reach disk before it is handed out, so a
            // process that ends straight after this call does not lose it.
            getEditor(context).putString(KEY_UUID, uuid).commit();
        }

        return uuid;
    }

    @Nullable
    public static String readMyIconUrl(Context context) {
        return readIconUrl(context, KEY_MY_ICON_URL);
    }

    @Nullable
    public static String readTargetIconUrl(Context context) {
        return readIconUrl(context, KEY_TARGET_ICON_URL);
    }

    /**
     * iconURLを取得する
     *
     * @param context
     *            コンテキスト
     * @param key
     *            iconのurl用のkey
     * @return iconURL
     */
    @Nullable
    private static String readIconUrl(Context context, String key) {
        // Reads the same default preferences file as getSharedPreferences, directly through
        // PreferenceManager. It returns "" when the key is absent, so callers must test for an
        // empty string as well as null.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, "");
    }

    public static void writeNextAlarmTime(Context context, long nextAlarmTime) {
        // Stored as a long through apply; this method only writes the alarm time.
        getEditor(context).putLong(KEY_NEXT_ALARM_TIME, nextAlarmTime).apply();
    }

    /**
     * Mainメニュー用データ初期化
     *
     * @param context Context
     */
    public static void initMainMenuData(Context context) {
        // Resets all main-menu values, plus the goal notice flag and the goal step, in one commit
        // so readers do not see a half-reset state. Apart from the date strings, the placeholders
        // match each getter's default, so a reset key reads the same as one never written.
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(KEY_MAIN_STEP, -1L);
        editor.putInt(KEY_MAIN_CALORIE, -1);
        editor.putInt(KEY_MAIN_ACTIVE_TIME, -1);
        editor.putString(KEY_MAIN_DISTANCE, "-");
        editor.putInt(KEY_MAIN_SLEEPING_TIME, -1);
        editor.putFloat(KEY_MAIN_WEIGHT, -1.0F);
        editor.putFloat(KEY_MAIN_BMI, -1.0F);
        editor.putString(KEY_MAIN_STEP_DATE, "-");
        editor.putString(KEY_MAIN_SLEEPING_DATE, "-");
        editor.putString(KEY_MAIN_WEIGHT_DATE, "-");
        editor.putLong(KEY_MAIN_STEP_AVE, -1L);
        editor.putString(KEY_MAIN_STEP_AVE_TEXT, "");
        editor.putBoolean(KEY_GOAL_NOTICE, false);
        editor.putLong(KEY_GOAL_STEP, -1L);

        // コミット
        editor.commit();
    }

    /**
     * Gives each installation a fixed random delay in milliseconds that is generated once and then
     * reused. A missing key reads as 0, which is below 60000 and so triggers generation on the
     * first call.
     */
    public static int readNHCDistributionWaitTime(Context context) {
        Logger.logDetail(TAG, "readNHCDistributionWaitTime", "START");

        // The initial 0 is overwritten by the read on the next statement; it only matters as the
        // fallback passed to getInt.
        int waitTime = 0;
        SharedPreferences prefs = getSharedPreferences(context);

        // 保存されていた場合は取得
        waitTime = prefs.getInt(KEY_LOAD_DISTRIBUTION_TIME, 0);

        // まだ設定されていなかったら生成
        if (waitTime < 60000 || waitTime > 900000) {

            // RANGE 60～900(s) 分散
            Random rand = new Random();
            // nextInt(841) gives 0 to 840, and adding 60 gives 60 to 900 seconds. For example, a
            // draw of 140 becomes 200 s and then 200000 ms.
            int waitRange = rand.nextInt(841) + 60;


            // 取得
            Logger.logInfo(TAG, "NHC負荷分散WAIT生成 : " + String.valueOf(waitRange) + "(s)");
            // Scaling to milliseconds keeps every generated value inside the accepted 60000–900000
            // range, so the stored value passes the check on later reads and is not drawn again.
            waitTime = waitRange * 1000;

            // 保存
            SharedPreferences.Editor editor = getEditor(context);
            editor.putInt(KEY_LOAD_DISTRIBUTION_TIME, waitTime);
            editor.commit();

            Logger.logInfo(TAG, "NHC負荷分散WAIT保存 : " + waitTime + "(ms)");
        }

        Logger.logInfo(TAG, "NHC負荷分散WAITタイム取得 : " + String.valueOf(waitTime) + "(ms)");

        Logger.logDetail(TAG, "readNHCDistributionWaitTime", "END");
        return waitTime;
    }

    public static void writeRegistrationId(Context context, String registrationId) {
        getEditor(context).putString(KEY_PROPERTY_REG_ID, registrationId).apply();
    }

    public static String readRegistrationId(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Returns "" when no registration id has been stored.
        return prefs.getString(KEY_PROPERTY_REG_ID, "");
    }

    public static void writeAppVersion(Context context, int appVersion) {
        getEditor(context).putInt(KEY_PROPERTY_APP_VERSION, appVersion).apply();
    }

    public static int readAppVersion(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Integer.MIN_VALUE marks a missing value and compares lower than any stored version
        // number.
        return prefs.getInt(KEY_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    public static void setAppVersionName(Context context, String appVersionName) {
        Logger.logDetail(TAG, "setAppVersionName", "START:" + appVersionName);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putString(KEY_APP_VERSION_NAME, appVersionName);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setAppVersionName", "END");
    }

    public static String getAppVersionName(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        // Returns null when no version name has been set.
        return prefs.getString(KEY_APP_VERSION_NAME, null);
    }

    public static void writeServiceEndLastGetDate(Context context, String serviceEndLastGetDate) {

        Logger.logDetail(TAG, "writeServiceEndLastGetDate", "START");

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putString(KEY_SERVICEEND_LASTGETDATE, serviceEndLastGetDate);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "writeServiceEndLastGetDate", "END");
    }

    public static String readServiceEndLastGetDate(Context context) {

        Logger.logDetail(TAG, "readServiceEndLastGetDate", "START");
        SharedPreferences prefs = getSharedPreferences(context);

        // Returns null when no last-get date has been stored.
        String result = prefs.getString(KEY_SERVICEEND_LASTGETDATE, null);

        Logger.logDetail(TAG, "readServiceEndLastGetDate", "END:" + result);

        return result;
    }

    public static void writeServiceEndDate(Context context, String serviceEndDate) {

        Logger.logDetail(TAG, "writeServiceEndDate", "START");

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putString(KEY_SERVICEEND_DATE, serviceEndDate);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "writeServiceEndDate", "END");
    }

    public static String readServiceEndDate(Context context) {

        Logger.logDetail(TAG, "readServiceEndDate", "START");
        SharedPreferences prefs = getSharedPreferences(context);

        // The fallback string is returned, but not written, whenever no end date has been stored.
        String result = prefs.getString(KEY_SERVICEEND_DATE, "2022/03/31");
        Logger.logDetail(TAG, "readServiceEndDate", "END:" + result);

        return result;
    }

    public static void writeEncryptedEmdToken(Context context, @Nullable String encryptedEmdToken) {
        // Passing null removes the key, after which readEncryptedEmdToken returns "".
        getEditor(context).putString(KEY_ENC_EMD_TOKEN, encryptedEmdToken).apply();
    }

    @Nullable
    public static String readEncryptedEmdToken(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Returns "" rather than null when the key is absent, even though the method is marked
        // Nullable.
        return prefs.getString(KEY_ENC_EMD_TOKEN, "");
    }

    /**
     * Removes the four older EMD keys, committing after each one that exists, and leaves the
     * encrypted token key in place.
     */
    public static void deleteOldEmdTokenInfo(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_EMD_TOKEN)) {
            editor.remove(KEY_EMD_TOKEN).commit();
        }

        if (prefs.contains(KEY_EMD_SECRET_KEY)) {
            editor.remove(KEY_EMD_SECRET_KEY).commit();
        }

        if (prefs.contains(KEY_EMD_EXPIRATION_DATETIME)) {
            editor.remove(KEY_EMD_EXPIRATION_DATETIME).commit();
        }

        if (prefs.contains(KEY_EMD_UPDATELIMIT_DATETIME)) {
            editor.remove(KEY_EMD_UPDATELIMIT_DATETIME).commit();
        }
    }

    public static boolean isServiceState(Context context) {

        Logger.logDetail(TAG, "isServiceState", "START");
        SharedPreferences prefs = getSharedPreferences(context);

        // false when the service state has never been written.
        boolean result = prefs.getBoolean(KEY_SERVICE_STATE_CHECKED, false);

        Logger.logDetail(TAG, "isServiceState", "END:" + result);

        return result;
    }

    public static void writeFirstCrashReport(Context context, boolean isFirstCrashReport) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_FIRST_CRASH_REPORT, isFirstCrashReport).apply();
    }

    public static boolean readFirstCrashReport(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Defaults to true, so the first check after install, or after clearAll, reports a first
        // crash report until false is written.
        return prefs.getBoolean(KEY_FIRST_CRASH_REPORT, true);
    }

    /**
     * Each call returns a new Editor. Changes made on one editor are not seen through another
     * until that editor commits or applies, which is why every setter puts and commits on the same
     * instance.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * The single preferences file behind every accessor here; clearAll empties all of it.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Any exception from the read, for example ClassCastException when the key holds a non-String
     * value, gives defaultValue instead.
     */
    public static String getString(Context context, String key, String defaultValue) {
        try {
            return getSharedPreferences(context).getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * A null key is ignored without any effect. A failed write is logged and not thrown, so
     * callers cannot tell whether the value was saved.
     */
    public static void writeString(Context context, String key, String value) {
        if (key != null) {
            try {
                SharedPreferences.Editor editor = getEditor(context);
                editor.putString(key, value);
                editor.commit();
            } catch (Exception e) {
                Logger.logErrorDetail(TAG, e.getMessage(), e);
            }
        }
    }

    public static void setStandardBodyWeightDisplayFlag(Context context, boolean isDisplayStandardBodyWeight) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_STANDARD_BODY_WEIGHT_DISPLAY_FLAG, isDisplayStandardBodyWeight);
        editor.commit();
    }

    public static boolean isShowStandardBodyWeight(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // The weight, standard-weight and BMI-date display flags default to true, so those items
        // show until switched off; only the goal-weight flag below defaults to false.
        return prefs.getBoolean(KEY_STANDARD_BODY_WEIGHT_DISPLAY_FLAG, true);
    }

    public static void setBmiDateDisplayFlag(Context context, boolean isDisplayBmiDate) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_BMI_DATE_DISPLAY_FLAG, isDisplayBmiDate);
        editor.commit();
    }

    public static boolean isShowBmiDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(KEY_BMI_DATE_DISPLAY_FLAG, true);
    }

    public static void setWeightDisplayFlag(Context context, boolean isDisplayWeight) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_WEIGHT_DISPLAY_FLAG, isDisplayWeight);
        editor.commit();
    }

    public static boolean isShowWeight(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(KEY_WEIGHT_DISPLAY_FLAG, true);
    }

    public static void setGoalBodyWeightDisplayFlag(Context context, boolean isDisplayGoalBodyWeight) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_GOAL_BODY_WEIGHT_DISPLAY_FLAG, isDisplayGoalBodyWeight);
        editor.commit();
    }

    public static boolean isShowGoalBodyWeight(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // The goal-weight display flag defaults to false, so that item stays hidden until it is
        // set to true.
        return prefs.getBoolean(KEY_GOAL_BODY_WEIGHT_DISPLAY_FLAG, false);
    }

    public static void setUpdateDescriptionRead(Context context, boolean isRead) {

        Logger.logDetail(TAG, "setUpdateDescriptionRead", "START:" + isRead);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putBoolean(KEY_UPDATE_DESCRIPTION_READ, isRead);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setUpdateDescriptionRead", "END");
    }

    public static boolean getUpdateDescriptionRead(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(KEY_UPDATE_DESCRIPTION_READ, false);
    }

    /**
     * Despite the parameter name isRead, the boolean is stored as the top-vital update flag that
     * isNeedUpdateTopVital returns.
     */
    public static void setNeedUpdateTopVital(Context context, boolean isRead) {

        Logger.logDetail(TAG, "setNeedUpdateTopVital", "START:" + isRead);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putBoolean(KEY_UPDATE_TOP_VITAL, isRead);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setNeedUpdateTopVital", "END");
    }

    public static boolean isNeedUpdateTopVital(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(KEY_UPDATE_TOP_VITAL, false);
    }

    public static void setGoalStep(Context context, long goalStep) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(KEY_GOAL_STEP, goalStep);
        editor.commit();
    }

    public static long getGoalStep(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // -1 means no goal; initMainMenuData also writes -1 here, so a reset and a missing key
        // read the same.
        return prefs.getLong(KEY_GOAL_STEP, -1);
    }

    public static void setGoalWeight(Context context, float goalWeight) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(KEY_GOAL_WEIGHT, goalWeight);
        editor.commit();
    }

    public static float getGoalWeight(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // -1 means no goal weight has been stored.
        return prefs.getFloat(KEY_GOAL_WEIGHT, -1);
    }

    public static void writeImportantBanner(Context context, String bannerJson) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_IMPORTANT_BANNER, bannerJson);
        editor.commit();
    }

    public static String readImportantBanner(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // The banner is kept as raw JSON text, and null is returned when none is stored.
        return prefs.getString(KEY_IMPORTANT_BANNER, null);
    }

    public static void writeImportantID(Context context, int id) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(KEY_IMPORTANT_BANNER_ID, id);
        editor.commit();
    }

    public static int readImportantID(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // -1 when no banner id has been stored.
        return prefs.getInt(KEY_IMPORTANT_BANNER_ID, -1);
    }

    public static void writeKpiDate(Context context, long kpiDate) {
        getEditor(context).putLong(KEY_KPI_VERSION_CHECK_DATE, kpiDate).apply();
    }

    public static long readKpiDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // 0 when no check date has been recorded.
        return prefs.getLong(KEY_KPI_VERSION_CHECK_DATE, 0L);
    }

    public static void writeGoalstepButtonImageDisp(Context context, Boolean isBtnImageDisp) {
        // The Boolean parameter is unboxed for putBoolean, so passing null throws
        // NullPointerException.
        getEditor(context).putBoolean(KEY_STEP_BUTTON_IMAGE, isBtnImageDisp).apply();
    }

    public static boolean readGoalstepButtonImageDisp(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(KEY_STEP_BUTTON_IMAGE, false);
    }

    public static void writePushAppSetting(Context context, Boolean isPush) {
        // Same unboxing as above; readPushAppSetting defaults to true until a value is written.
        getEditor(context).putBoolean(KEY_PUSH_APP_SETTING, isPush).apply();
    }

    public static boolean readPushAppSetting(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(KEY_PUSH_APP_SETTING, true);
    }

    public static void writePushMB3TransSetting(Context context, boolean isPush) {
        getEditor(context).putBoolean(KEY_PUSH_MB3_TRANS_SETTING, isPush).apply();
    }

    public static boolean readPushMB3TransSetting(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(KEY_PUSH_MB3_TRANS_SETTING, true);
    }

    public static void setMoveBandRegisterState(Context context, int state) {
        Logger.logDetail(TAG, "setMoveBandRegisterState", "START:" + state);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putInt(KEY_MOVEBAND_REGISTER_STATE, state);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setMoveBandRegisterState", "END");
    }

    public static int getMoveBandRegisterState(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // 0 is returned until a register state has been written.
        return prefs.getInt(KEY_MOVEBAND_REGISTER_STATE, 0);
    }

    public static void setLastBatteryStatus(Context context, int lastBatteryStatus) {

        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putInt(KEY_MB3_LASTTRANS_BATTERYSTATUS, lastBatteryStatus);

        // コミット
        editor.commit();
    }

    public static int getLastBatteryStatus(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getInt(KEY_MB3_LASTTRANS_BATTERYSTATUS, -1);
    }

    public static void setLastBatteryTime(Context context, long lastBatteryTime) {

        SharedPreferences.Editor editor = getEditor(context);

        editor.putLong(KEY_MB3_LASTTRANS_TIME, lastBatteryTime);

        // コミット
        editor.commit();
    }

    public static long getLastBatteryTime(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getLong(KEY_MB3_LASTTRANS_TIME, 0);
    }

    public static void setKeyWeightCacheDate(Context context, String cacheDate) {

        Logger.logDetail(TAG, "setKeyWeightCacheDate", "START:" + cacheDate);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putString(KEY_WEIGHT_CACHE_DATE, cacheDate);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setKeyWeightCacheDate", "END");
    }

    public static String getKeyWeightCacheDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // null means no weight list date is cached; deleteKeyWeightCacheDate brings the key back
        // to this state.
        return prefs.getString(KEY_WEIGHT_CACHE_DATE, null);
    }

    public static void deleteKeyWeightCacheDate(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_WEIGHT_CACHE_DATE)) {
            editor.remove(KEY_WEIGHT_CACHE_DATE).commit();
        }
    }

    public static void setKeyWeightCacheUpdate(Context context, boolean isUpdate) {

        Logger.logDetail(TAG, "setKeyWeightCacheUpdate", "START:" + isUpdate);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putBoolean(KEY_WEIGHT_CACHE_UPDATE, isUpdate);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setKeyWeightCacheUpdate", "END");
    }

    public static boolean getKeyWeightCacheUpdate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // The update flag reads false both when it was set to false and when
        // deleteWeightCacheUpdate removed it.
        return prefs.getBoolean(KEY_WEIGHT_CACHE_UPDATE, false);
    }

    public static void deleteWeightCacheUpdate(Context context) {

        Logger.logDetail(TAG, "deleteWeightCacheUpdate", "START");

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_WEIGHT_CACHE_UPDATE)) {
            editor.remove(KEY_WEIGHT_CACHE_UPDATE).commit();
        }
        Logger.logDetail(TAG, "deleteWeightCacheUpdate", "END");
    }

    public static void setKeyBloodCacheDate(Context context, String cacheDate) {

        Logger.logDetail(TAG, "setKeyBloodCacheDate", "START:" + cacheDate);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putString(KEY_BLOOD_CACHE_DATE, cacheDate);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setKeyBloodCacheDate", "END");
    }

    @Nullable
    public static String getKeyBloodCacheDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // null means no blood list date is cached, the same convention as the weight date.
        return prefs.getString(KEY_BLOOD_CACHE_DATE, null);
    }

    public static void deleteKeyBloodCacheDate(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_BLOOD_CACHE_DATE)) {
            editor.remove(KEY_BLOOD_CACHE_DATE).commit();
        }
    }

    public static void setKeyBloodCacheUpdate(Context context, boolean isUpdate) {

        Logger.logDetail(TAG, "setKeyBloodCacheUpdate", "START:" + isUpdate);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putBoolean(KEY_BLOOD_CACHE_UPDATE, isUpdate);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setKeyBloodCacheUpdate", "END");
    }

    public static boolean getKeyBloodCacheUpdate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // As with the weight flag, a removed key and a stored false both read as false.
        return prefs.getBoolean(KEY_BLOOD_CACHE_UPDATE, false);
    }

    public static void deleteBloodCacheUpdate(Context context) {

        Logger.logDetail(TAG, "deleteBloodCacheUpdate", "START");

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_BLOOD_CACHE_UPDATE)) {
            editor.remove(KEY_BLOOD_CACHE_UPDATE).commit();
        }
        Logger.logDetail(TAG, "deleteBloodCacheUpdate", "END");
    }

    public static void setKeyWeekStepCacheDate(Context context, String cacheDate) {

        // The log entries use the tag text setKeyWalkWeekCacheDate, which differs from this
        // method's name, when searching the logs.
        Logger.logDetail(TAG, "setKeyWalkWeekCacheDate", "START:" + cacheDate);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putString(KEY_WALK_WEEK_CACHE_DATE, cacheDate);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setKeyWalkWeekCacheDate", "END");
    }

    @Nullable
    public static String getKeyWeekStepCacheDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // null when no weekly step date is cached.
        return prefs.getString(KEY_WALK_WEEK_CACHE_DATE, null);
    }

    /**
     * Removes the weekly step date only if present, committing synchronously.
     */
    public static void deleteKeyWeekStepCacheDatee(Context context) {

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_WALK_WEEK_CACHE_DATE)) {
            editor.remove(KEY_WALK_WEEK_CACHE_DATE).commit();
        }
    }

    public static void writeNfcInputActivity(Context context, int nfc_input_flg) {

        Logger.logDetail(TAG, "writeWlEquipmentNfcSdkUtil", "START");

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putInt(KEY_NFC_READ_FLG, nfc_input_flg);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "writeWlEquipmentNfcSdkUtil", "END");
    }

    public static int readNfcInputActivity(Context context) {

        Logger.logDetail(TAG, "readWlEquipmentNfcSdkUtil", "START");

        SharedPreferences prefs = getSharedPreferences(context);

        // -1 when no NFC read flag has been stored.
        int result = prefs.getInt(KEY_NFC_READ_FLG, -1);

        Logger.logDetail(TAG, "readWlEquipmentNfcSdkUtil", "END:" + result);

        return result;
    }

    public static void setGoalNotice(Context context, boolean isGoalNotice) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_GOAL_NOTICE, isGoalNotice);
        editor.commit();
    }

    public static boolean isGoalNotice(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // false by default; initMainMenuData also writes false here.
        return prefs.getBoolean(KEY_GOAL_NOTICE, false);
    }

    public static void writeAutoTransferInterval(Context context, int transferIntervalPosition) {
        getEditor(context).putInt(KEY_TRANSFER_INTERVAL_POSITION, transferIntervalPosition).apply();
    }

    public static int readAutoTransferInterval(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // 10 is the stored position returned before any interval is chosen.
        return prefs.getInt(KEY_TRANSFER_INTERVAL_POSITION, 10);
    }

    public static void writeAutoDataTransferChecked(Context context, boolean isChecked) {
        getEditor(context).putBoolean(KEY_AUTO_DATA_TRANSFER_CHECKED, isChecked).apply();
    }

    public static boolean readAutoDataTransferChecked(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Auto transfer reads as enabled until false is written.
        return prefs.getBoolean(KEY_AUTO_DATA_TRANSFER_CHECKED, true);
    }

    public static void setNewNotice(Context context, boolean isNewNotice) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_NEW_NOTICE, isNewNotice);
        editor.commit();
    }

    public static boolean isNewNotice(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getBoolean(KEY_NEW_NOTICE, false);
    }

    public static void setMB2GoalDate(Context context, String goalDate) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_MB2_GOAL_DATE, goalDate);
        editor.commit();
    }

    public static String getMB2GoalDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // "" when no goal date has been stored for this device; the MB3 getter below uses the same
        // fallback.
        return prefs.getString(KEY_MB2_GOAL_DATE, "");
    }

    public static void setMB3GoalDate(Context context, String goalDate) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_MB3_GOAL_DATE, goalDate);
        editor.commit();
    }

    public static String getMB3GoalDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getString(KEY_MB3_GOAL_DATE, "");
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param stepRef long
     */
    public static void setMainStep(Context context, long stepRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(KEY_MAIN_STEP, stepRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return long
     */
    public static long getMainStep(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // -1 matches the placeholder written by initMainMenuData, so -1 means no step value
        // whether the key was reset or never written.
        return prefs.getLong(KEY_MAIN_STEP, -1);
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param calorieRef int
     */
    public static void setMainCalorie(Context context, int calorieRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(KEY_MAIN_CALORIE, calorieRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return int
     */
    public static int getMainCalorie(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Same -1 placeholder as the step count; active time and sleeping time below follow the
        // same rule.
        return prefs.getInt(KEY_MAIN_CALORIE, -1);
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param activeTimeRef int
     */
    public static void setMainActiveTime(Context context, int activeTimeRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(KEY_MAIN_ACTIVE_TIME, activeTimeRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return int
     */
    public static int getMainActiveTime(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getInt(KEY_MAIN_ACTIVE_TIME, -1);
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param data    String
     */
    public static void setMainDistance(Context context, String data) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_MAIN_DISTANCE, data);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return String
     */
    public static String getMainDistance(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // "-" matches the distance placeholder written by initMainMenuData.
        return prefs.getString(KEY_MAIN_DISTANCE, "-");
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param sleepingTimeRef int
     */
    public static void setMainSleepingTime(Context context, int sleepingTimeRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(KEY_MAIN_SLEEPING_TIME, sleepingTimeRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return int
     */
    public static int getMainSleepingTime(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getInt(KEY_MAIN_SLEEPING_TIME, -1);
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param weightRef float
     */
    public static void setMainWeight(Context context, float weightRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(KEY_MAIN_WEIGHT, weightRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return float
     */
    public static float getMainWeight(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // -1 as a float matches the -1.0F placeholder from initMainMenuData; the BMI getter below
        // uses the same value.
        return prefs.getFloat(KEY_MAIN_WEIGHT, -1);
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param bmiRef  float
     */
    public static void setMainBmi(Context context, float bmiRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(KEY_MAIN_BMI, bmiRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return float
     */
    public static float getMainBmi(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getFloat(KEY_MAIN_BMI, -1);
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param mainStepDateRef  String
     */
    public static void setMainStepDate(Context context, String mainStepDateRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_MAIN_STEP_DATE, mainStepDateRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return string
     */
    @NonNull
    public static String getMainStepDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Returns "" when absent, but "-" after initMainMenuData, so callers have to treat both as
        // no date.
        return prefs.getString(KEY_MAIN_STEP_DATE, "");
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param mainSleepingTimeRef  String
     */
    public static void setMainSleepingDate(Context context, String mainSleepingTimeRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_MAIN_SLEEPING_DATE, mainSleepingTimeRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return String
     */
    @NonNull
    public static String getMainSleepingDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getString(KEY_MAIN_SLEEPING_DATE, "");
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param mainWeightDateRef String
     */
    public static void setMainWeightDate(Context context, String mainWeightDateRef) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_MAIN_WEIGHT_DATE, mainWeightDateRef);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return String
     */
    @NonNull
    public static String getMainWeightDate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs.getString(KEY_MAIN_WEIGHT_DATE, "");
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param data long
     */
    public static void setMainStepAve(Context context, long data) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(KEY_MAIN_STEP_AVE, data);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return long
     */
    public static long getMainStepAve(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // -1 matches the average placeholder written by initMainMenuData.
        return prefs.getLong(KEY_MAIN_STEP_AVE, -1);
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param data String
     */
    public static void setMainStepAveText(Context context, String data) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_MAIN_STEP_AVE_TEXT, data);
        editor.commit();
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return String
     */
    @NonNull
    public static String getMainStepAveText(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // "" is both the reset value and the fallback for the average text.
        return prefs.getString(KEY_MAIN_STEP_AVE_TEXT, "");
    }

    /**
     * Mainメニュー用データセット
     *
     * @param context Context
     * @param customizePanels int[]
     */
    public static void setCustomizePanel(Context context, int[] customizePanels) {
        Logger.logDetail(TAG, "setCustomizePanel", "START:" + Arrays.toString(customizePanels));

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        String json = new Gson().toJson(customizePanels);
        editor.putString(KEY_CUSTOMIZE_PANEL, json);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "setCustomizePanel", "END");
    }

    /**
     * Mainメニュー用データ取得
     *
     * @param context Context
     * @return int[]
     */
    public static int[] getCustomizePanel(Context context) {
        // 初期値の設定(1-4)
        SharedPreferences prefs = getSharedPreferences(context);
        // Until panels are chosen, this default decodes to {1, 2, 3, 4}.
        String defaultStr = "[1,2,3,4]";
        String json = prefs.getString(KEY_CUSTOMIZE_PANEL, defaultStr);
        // Stored text that is not valid JSON makes Gson throw JsonSyntaxException, which reaches
        // the caller.
        return new Gson().fromJson(json, int[].class);
    }

    /**
     * ペイロードデータセット
     * @param context
     * @param data
     */
    public static void setPushNotificationCorporationData(Context context, PushData data) {
        Logger.logDetail(TAG, "setPushNotificationCorporationData", "START");

        // PushData is serialized by reflection over its fields, so renaming or retyping those
        // fields changes how already stored values decode.
        String json = new Gson().toJson(data);

        // set data
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_PUSH_NOTIFICATION_CORPORATION_DATA, json);
        editor.commit();

        Logger.logDetail(TAG, "setPushNotificationCorporationData", "END");
    }

    /**
     * ペイロードデータ取得
     * @param context
     * @return
     */
    @Nullable
    public static PushData getPushNotificationCorporationData(Context context) {
        Logger.logDetail(TAG, "getPushNotificationCorporationData", "START");

        Gson gson = new Gson();

        // get data
        SharedPreferences prefs = getSharedPreferences(context);
        String json = prefs.getString(KEY_PUSH_NOTIFICATION_CORPORATION_DATA, null);

        Logger.logDetail(TAG, "getPushNotificationCorporationData", "END");

        // Gson returns null for a null string, so a missing key gives null, as the Nullable
        // annotation states.
        return gson.fromJson(json, PushData.class);
    }

    /**
     * ペイロードデータ削除
     * @param context
     */
    public static void deletePushNotificationCorporationData(Context context) {
        Logger.logDetail(TAG, "deletePushNotificationCorporationData", "START");

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_PUSH_NOTIFICATION_CORPORATION_DATA)) {
            editor.remove(KEY_PUSH_NOTIFICATION_CORPORATION_DATA).commit();
        }

        Logger.logDetail(TAG, "deletePushNotificationCorporationData", "END");
    }

    /**
     * プッシュ通知リスト画面データセット
     * @param context
     * @param data
     */
    public static void setNotificationListCorporationData(Context context, PushData data) {
        Logger.logDetail(TAG, "setNotificationListCorporationData", "START");

        String json = new Gson().toJson(data);

        // set data
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(KEY_NOTIFICATION_LIST_CORPORATION_DATA, json);
        editor.commit();

        Logger.logDetail(TAG, "setNotificationListCorporationData", "END");
    }

    /**
     * プッシュ通知リスト画面データ取得
     * @param context
     * @return
     */
    @Nullable
    public static PushData getNotificationListCorporationData(Context context) {
        Logger.logDetail(TAG, "getNotificationListCorporationData", "START");

        Gson gson = new Gson();

        // get data
        SharedPreferences prefs = getSharedPreferences(context);
        String json = prefs.getString(KEY_NOTIFICATION_LIST_CORPORATION_DATA, null);

        Logger.logDetail(TAG, "getNotificationListCorporationData", "END");

        // As above, a missing key decodes to null rather than throwing.
        return gson.fromJson(json, PushData.class);
    }

    /**
     * プッシュ通知リスト画面削除
     * @param context
     */
    public static void deleteNotificationListCorporationData(Context context) {
        Logger.logDetail(TAG, "deleteNotificationListCorporationData", "START");

        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = getEditor(context);

        if (prefs.contains(KEY_NOTIFICATION_LIST_CORPORATION_DATA)) {
            editor.remove(KEY_NOTIFICATION_LIST_CORPORATION_DATA).commit();
        }

        Logger.logDetail(TAG, "deleteNotificationListCorporationData", "END");
    }

    public static void writeSendCrashReport(Context context, boolean isSend) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(KEY_SEND_CRASH_REPORT, isSend).apply();
    }

    public static boolean readSendCrashReport(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // false until the user's choice has been written.
        return prefs.getBoolean(KEY_SEND_CRASH_REPORT, false);
    }

    /**
     * 選択した睡眠機器の保存
     * @param context
     * @param deviceType
     */
    public static void writeSelectedSleepDevice(Context context, Short deviceType) {
        // The Short is unboxed, and null throws NullPointerException, then widened to int for
        // storage.
        int targetDevice = deviceType.shortValue();
        getEditor(context).putInt(KEY_SELECTED_SLEEP_DEVICE, targetDevice).commit();
    }

    public static void writeGoogleFitSettingState(Context context, boolean state) {
        Logger.logDetail(TAG, "writeGoogleFitSettingState", "START:" + state);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putBoolean(KEY_GOOGLE_FIT_SETTING_STATE, state);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "writeGoogleFitSettingState", "END");
    }

    public static boolean readGoogleFitSettingState(Context context) {
        Logger.logDetail(TAG, "readGoogleFitSettingState", "START");
        SharedPreferences prefs = getSharedPreferences(context);

        // false until the setting has been written.
        boolean result = prefs.getBoolean(KEY_GOOGLE_FIT_SETTING_STATE, false);

        Logger.logDetail(TAG, "readGoogleFitSettingState", "END:" + result);

        return result;
    }

    public static void setBatteryLevelNotificationFrequency(Context context, int alarmInterval) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(KEY_MB3_BATTERY_LEVEL_NOTIFICATION_FREQUENCY, alarmInterval);
        editor.commit();
    }

    /**
     * 利用端末へのバッテリーレベル通知頻度設定を取得する
     */
    public static int getBatteryLevelNotificationFrequency(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // 2 is returned until a frequency has been set.
        return prefs.getInt(KEY_MB3_BATTERY_LEVEL_NOTIFICATION_FREQUENCY, 2);
    }

    /**
     * Serializes the account to JSON, encrypts it and wraps it under the key "account"; nothing is
     * written here.
     */
    static Optional<ContentValues> getAccountObjectValues( Context context, Account account ) {
        // jsonに置き換える
        String targetJsonString = new Gson().toJson(account);
        // 暗号化
        final String enc_value = CryptoUtil.encryptWithPrimaryKey(targetJsonString );
        WmAccessInfo obj = new WmAccessInfo(KEY_ACCOUNT, enc_value);
        return WmContract.getContentValues(obj);
    }

    /**
     * Encrypts the access key, its secret, and the expiry after converting it to text with
     * String.valueOf. The local names follow the token builder, but the keys decide where each
     * value goes: OAuthTokenSecretInfo carries the expiry and OAuthTokenSessionInfo carries the
     * secret.
     */
    public static Optional<ContentValues[]> getAccessKeyValues( AccessKey accessKey ) {
        final String OAuthToken = CryptoUtil.encryptWithPrimaryKey(accessKey.getAccessKey());
        final String OAuthTokenSession = CryptoUtil.encryptWithPrimaryKey(String.valueOf(accessKey.getAccessKeyExpires()));
        final String OAuthTokenSecret = CryptoUtil.encryptWithPrimaryKey(accessKey.getAccessKeySecret());

        WmAccessInfo OAuthTokenInfo = new WmAccessInfo(KEY_ACCESS_KEY, OAuthToken);
        WmAccessInfo OAuthTokenSecretInfo = new WmAccessInfo(KEY_ACCESS_KEY_EXPIRES, OAuthTokenSession);
        WmAccessInfo OAuthTokenSessionInfo = new WmAccessInfo(KEY_ACCESS_KEY_SECRET, OAuthTokenSecret);

        // The array order is secret, expiry, key, which differs from the order used by
        // getAccessTokenValues.
        return WmContract.getContentValuesArray(Lists.newArrayList(OAuthTokenSessionInfo, OAuthTokenSecretInfo, OAuthTokenInfo ));
    }

    public static void writeOGSCSettingFlag(Context context, boolean flag) {
        Logger.logDetail(TAG, "writeOGSCSettingFlag", "START:" + flag);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putBoolean(KEY_OGSC_SETTING_FLAG, flag);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "writeOGSCSettingFlag", "END");
    }

    public static boolean readOGSCSettingFlag(Context context) {
        Logger.logDetail(TAG, "isOGSCSettingFlag", "START");
        SharedPreferences prefs = getSharedPreferences(context);

        // false until the flag has been written.
        boolean result = prefs.getBoolean(KEY_OGSC_SETTING_FLAG, false);

        Logger.logDetail(TAG, "isOGSCSettingFlag", "END:" + result);

        return result;
    }

    public static void deleteGadgetMacAddress(Context context) {
        // Writes an empty string rather than removing the key, which readHasGadget reads as no
        // gadget.
        getEditor(context).putString(KEY_GADGET_MAC_ADDRESS_LIST, "").commit();
    }

    public static boolean readHasGadget(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // TextUtils.isEmpty is true for both null and "", so only a non-empty stored list counts
        // as having a gadget.
        return !TextUtils.isEmpty(prefs.getString(KEY_GADGET_MAC_ADDRESS_LIST, null));
    }

    public static void writeTabViewPage(Context context, int page) {
        Logger.logDetail(TAG, "writeTabViewPage", "START:" + page);

        // メンバ初期化
        SharedPreferences.Editor editor = getEditor(context);

        // 設定
        editor.putInt(KEY_TABVIEW_NOWPAGE, page);

        // コミット
        editor.commit();

        Logger.logDetail(TAG, "writeTabViewPage", "END");
    }

    public static int readTabViewPage(Context context) {
        Logger.logDetail(TAG, "readTabViewPage", "START");
        SharedPreferences prefs = getSharedPreferences(context);

        // 0 selects the first tab when no page has been saved.
        int result = prefs.getInt(KEY_TABVIEW_NOWPAGE, 0);

        Logger.logDetail(TAG, "readTabViewPage", "END:" + result);

        return result;
    }

    public static void writeWeeklyAvgStepStartDayOfWeek(Context context, int startDayOfWeek) {
        getEditor(context).putInt(KEY_WEEKLY_AVG_STEP_START_DAYOFWEEK, startDayOfWeek).apply();
    }

    public static int readWeeklyAvgStepStartDayOfWeek(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // 2 is returned until a starting day has been written.
        return prefs.getInt(KEY_WEEKLY_AVG_STEP_START_DAYOFWEEK, 2);
    }

    public static void writePrivacyPolicyVersion(Context context, int version) {
        SharedPreferences.Editor editor = getEditor(context);

        // Stored under "key_app_version", not the "appVersion" key that writeAppVersion uses.
        editor.putInt(KEY_APP_VERSION, version);

        // コミット
        editor.commit();
    }

    public static int readPrivacyPolicyVersion(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // 0 when no privacy policy version has been recorded.
        int result = prefs.getInt(KEY_APP_VERSION, 0);

        return result;
    }
}
