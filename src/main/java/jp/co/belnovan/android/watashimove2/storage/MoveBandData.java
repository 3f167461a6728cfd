package jp.co.belnovan.android.watashimove2.storage;

import java.util.Date;

/**
 * The Class MoveBandData.
 * <p>
 *     ムーブバンドデータ
 * </p>
 */
public class MoveBandData {

    /** The id. */
    @DatabaseField(id = true)
    public Long id;

    /**
     * ステップリスト
     * step list
     */
    @DatabaseField
    public Integer[] step5Min;

    /**
     * 距離リスト
     * distance list
     */
    @DatabaseField
    public Float[] distance5Min;

    /**
     * 歩行合計
     * step total
     */
    @DatabaseField
    public Long step;

    /**
     * 距離合計
     * Distance total
     */
    @DatabaseField
    public Float distance;

    /**
     * カロリー
     * calorie
     */
    @DatabaseField
    public Integer calorie;

	/**
	 * スリープ開始日時
	 * Sleep Start
	 */
	@DatabaseField
    public Date sleepDateTime;

	/**
	 * スリープ終了日時
	 * Sleep end
	 */
	@DatabaseField
    public Date wakeupDateTime;
	
    /**
     * スリープ時間
     * Sleep Time
     */
    @DatabaseField
    public Integer sleepingTime;

    /**
     * 睡眠後覚醒時間
     * After sleep arousal time
     */
    @DatabaseField
    public Integer awakeingTime;

    /**
     * 睡眠覚醒状態
     * sleep arousal state
     */
    @DatabaseField
    public Integer[] sleepAwakeningStatus5Min;

    /**
     * 睡眠覚醒状態保存期間始時刻
     * Sleep awakening state storage period start date
     */
    @DatabaseField
    public Date sleepAwakeningStatusStartDate;

    /**
     * デバイスモード
     * Device Mode
     */
    @DatabaseField
    public Byte deviceMode;
    
    /**
     * デバイス開始日時
     * device start date
     */
    @DatabaseField
    public Date startDateTime;
    
    /**
     * ポスト日時
     * post date
     */
    @DatabaseField
    public Date postDate;

    /**
     * 完了区分
     * completion category
     */
    @DatabaseField
    public Integer completeFlg;
}
