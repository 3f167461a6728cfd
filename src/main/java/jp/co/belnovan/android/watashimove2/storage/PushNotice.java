package jp.co.belnovan.android.watashimove2.storage;

/**
 * The Class PushNotice.
 * プッシュ通知
 * Push Notification
 */

@DatabaseTable
public class PushNotice {
    /** Id. */
    @DatabaseField(id = true)
    public Integer reserveId;

    /** タイトル
     *Title
     */
    @DatabaseField
    public String title;

    /** message. */
    @DatabaseField
    public String message;

    /** アイコン画像. */
    @DatabaseField
    public String iconFilename;

    /** URL Information. */
    @DatabaseField
    public String url;

    /** 送信日時. */
    @DatabaseField
    public String reserveDate;

    /** 送信元サービスID. */
    @DatabaseField
    public String sendSiteId;

    /** 未読. */
    @DatabaseField
    public Boolean unread;

    /** 削除. */
    @DatabaseField
    public Boolean deleteFlag;

}
