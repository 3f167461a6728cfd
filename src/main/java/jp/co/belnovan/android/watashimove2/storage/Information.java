package jp.co.belnovan.android.watashimove2.storage;

/**
 * The Class Information.
 * インフォメーション
 * Information
 */
@DatabaseTable
public class Information {

    /**
     * 掲載日時
     * Posted Date
     */
    @DatabaseField(id = true)
    public String publishTime;

    /**
     * 掲載終了日
     * Publish end
     */
    @DatabaseField
    public String publishEndDate;

    /**
     * 掲載開始日
     * Publish Start
     */
    @DatabaseField
    public String publishStartDate;

    /**
     * タイトル
     * title
     */
    @DatabaseField
    public String title;

    /**
     * 本文
     * body
     */
    @DatabaseField
    public String content;

    /**
     * 遷移先URL
     * Redirect URL
     */
    @DatabaseField
    public String url;

    /**
     * 未読
     * unread
     */
    @DatabaseField
    public Boolean unread;

    /**
     * 削除
     * delete
     */
    @DatabaseField
    public Boolean deleteFlag;
}
