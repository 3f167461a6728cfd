/*
 * Holds a received push notification. Gson fills the public fields from the annotated keys, and
 * setters let code build one by hand. Title and message are stored URL-encoded and decoded on
 * read. The int flags are compared against the constants below, and the step-ranking value is kept
 * within 0 to 2 both when it is set and when it is read, while an external-app launch forces it to
 * 0.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * プッシュ通知イベント発生時に受信したメッセージを保持するModelクラスです。
 *
 */
public class PushMessage {
    private static final String TAG = PushMessage.class.getSimpleName();
    /**
     * The int flags are primitives, so a key missing from the JSON reads as 0, which equals each
     * DISABLE or DATA_SAVE value; a missing flag therefore means off.
     */
    public static final int MB3_VIBRATION_DISABLE = 0;  //MB3への同期通知無効フラグ
    public static final int MB3_VIBRATION_ENABLE = 1;   //MB3への同期通知有効フラグ
    public static final int LAUNCH_APP_DISABLE = 0;     //外部アプリ起動無効フラグ
    public static final int LAUNCH_APP_ENABLE = 1;      //外部アプリ起動有効フラグ
    public static final int DATA_SAVE = 0;              //データだけ保存するフラグ
    public static final int DATA_SAVE_AND_NOTICE = 1;   //お知らせ画面へ遷移するフラグ

    @SerializedName("title")
    public String title;
    @SerializedName("message")
    public String message;
    @SerializedName("url")
    public String url;
    @SerializedName("date")
    public String date;
    @SerializedName("mb3_auto_transfer_flag")
    public int mb3AutoTransferFlag;
    @SerializedName("is_launch_external_app")
    public int launchExternalApp;
    @SerializedName("is_show_info_list")
    public int showInfoList;
    @SerializedName("is_transition_step_ranking")
    public int mIsTransitionStepRanking;
    @SerializedName("company_key")
    public String mCompanyKey;

    /** タイトル取得 */
    public String getTitle() {
        String d = "";
        try {
            // URL-decodes the stored text as UTF-8, so "a%20b+c" becomes "a b c".
            d = URLDecoder.decode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logErrorDetail(TAG, "getTitle", e);
        } catch (IllegalArgumentException | NullPointerException e) {
            // A missing or malformed title also gives "".
            d = "";
        }
        return d;
    }
    /** メッセージ取得 */
    public String getMessage() {
        String d = "";
        try {
            // Decoded the same way as the title: "%" escapes and "+" become the original
            // characters.
            d = URLDecoder.decode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logErrorDetail(TAG, "getMessage", e);
        } catch (IllegalArgumentException | NullPointerException e) {
            // A missing or malformed message also gives "".
            d = "";
        }
        return d;
    }
    /** タイトル設定 */
    public void setTitle(String title) {
        this.title = title;
    }
    /** メッセージ設定 */
    public void setMessage(String message) {
        this.message = message;
    }
    /** URL設定 */
    public void setUrl(String url) {
        this.url = url;
    }
    /** company_key取得 (未設定時は空文字) */
    public String getCompanyKey() {
        // Both null and empty give "", so callers never receive null from this getter.
        if (mCompanyKey == null) {
            return "";
        }

        if (mCompanyKey.isEmpty()) {
            return "";
        }

        return mCompanyKey;
    }
    /** 日付設定 */
    public void setDate(String date) {
        this.date = date;
    }
    /** MB3同期有効/無効設定 */
    public void setMb3AutoTransfer(int flag) {
        this.mb3AutoTransferFlag = flag;
    }
    /** 外部アプリ起動有効/無効設定 */
    public void setLaunchExternalApp(int flag) {
        this.launchExternalApp = flag;
    }
    /** アプリお知らせ画面表示有効/無効設定 */
    public void setShowInfoList(int flag) {
        this.showInfoList = flag;
    }
    /** 歩数ランキング遷移設定 */
    public void setIsTransitionStepRanking(String trendings) {
        // Accepts only "0", "1" or "2": null or non-numeric text such as "abc" gives 0, and an
        // out-of-range number such as "3" or "-1" is also reset to 0.
        try {
            mIsTransitionStepRanking = Integer.parseInt(trendings);
        } catch (Exception e) {
            mIsTransitionStepRanking = 0;
        }
        if ((mIsTransitionStepRanking < 0) || (mIsTransitionStepRanking > 2)) {
            mIsTransitionStepRanking = 0;
        }
    }
    /** 外部アプリ起動有効/無効取得 */
    public boolean isLaunchExternalApp() {
        // Only the exact value 1 counts as enabled; 0, 2 or any other number gives false.
        if (launchExternalApp == LAUNCH_APP_ENABLE) {
            return true;
        }
        return false;
    }
    /** MB3同期有効/無効取得 */
    public boolean isMb3AutoTransfer() {
        if (mb3AutoTransferFlag == MB3_VIBRATION_ENABLE) {
            return true;
        }
        return false;
    }
    /** アプリお知らせ画面表示有効/無効取得 */
    public boolean isShowInfoList() {
        // True only for DATA_SAVE_AND_NOTICE (1); DATA_SAVE (0) and any other value mean store
        // only.
        if (showInfoList == DATA_SAVE_AND_NOTICE) {
            return true;
        }
        return false;
    }
    /** 歩数ランキング遷移取得 */
    public int getIsTransitionStepRanking() {
        // An external-app launch takes priority and makes this return 0. The range is checked
        // again because the field is public and Gson sets it from JSON without going through the
        // setter.
        if (isLaunchExternalApp() == true) {
            return 0;
        }
        if ((mIsTransitionStepRanking < 0) || (mIsTransitionStepRanking > 2)) {
            return 0;
        }
        return mIsTransitionStepRanking;
    }
    /** company_key設定 */
    public void setCompanyKey(String company_key) {
        this.mCompanyKey = company_key;
    }
    @Override
    public String toString() {
        // Prints the raw, still URL-encoded title and message, not the decoded values from the
        // getters.
        return String.format(Locale.JAPAN, "title: %s, message: %s, url: %s, data: %s," +
                "mb3AutoTransferFlag: %d, launchExternalApp: %d, showInfoList: %d, mIsTransitionStepRanking %d, company_key %s",
                title, message, url, date,
                mb3AutoTransferFlag, launchExternalApp, showInfoList, mIsTransitionStepRanking, mCompanyKey);
    }
}
