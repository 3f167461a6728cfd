package jp.co.belnovan.android.watashimove2.storage;

import jp.co.belnovan.android.watashimove2.type.MessageKind;

/**
 * The Class Notice.
 * お知らせ
 * Notice
 */
public class Notice {

    /**
     * イベント通知ID
     * Event Notification ID
     */
    @DatabaseField(id = true)
    public Long noticeId;

    /**
     * 投稿ID
     * Post Id
     */
    @DatabaseField
    public Long postId;

    /**
     * 通知種別
     * Notification Type
     */
    @DatabaseField
    public MessageKind noticeType;

    /**
     * アカウント
     * account
     */
    @DatabaseField
    public Account account;

    /**
     * 通知日時
     * Notification date and time
     */
    @DatabaseField
    public String noticeDateTime;

    /**
     * 未読区分
     * Unread Category
     */
    @DatabaseField
    public Boolean unread;

    /**
     * 削除区分
     * Delete category
     */
    @DatabaseField(columnName = "deleteFlag")
    public Boolean deletedFlag;

    /**
     * テキスト
     * text
     */
    @DatabaseField
    public String text;
}
