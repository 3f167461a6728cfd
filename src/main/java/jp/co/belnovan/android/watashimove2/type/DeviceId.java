package jp.co.belnovan.android.watashimove2.type;

/**
 * DeviceIDを表す
 *
 */
public class DeviceId extends jp.valradex.api.code.DeviceId {
    /** 体重計用 */
    public static final Short WeightMeasure = 0x2;
    /** ムーブバンド用 */
    public static final Short MoveBand = 0x80;
}
