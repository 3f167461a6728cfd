package jp.co.belnovan.android.watashimove2.storage;

/**
 * The Class TransferHistory.
 * 転送履歴
 * Transfer History
 */
@DatabaseTable
public class TransferHistory {

    /**
     * 予約ID
     * Reserve Id
     */
    @DatabaseField(id = true)
    public Long reservedId;

    /**
     * 転送日時
     * transfer date
     */
    @DatabaseField
    public String transferDate;

    /**
     * 転送種別
     * transfer type
     */
    @DatabaseField
    public String transferType;

    /**
     * ムーブバンドバッテリー状態の保持
     * move band battery status
     */
    @DatabaseField
    public Integer batteryStatus;

}
