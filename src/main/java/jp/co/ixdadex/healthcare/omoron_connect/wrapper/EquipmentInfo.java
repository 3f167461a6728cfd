package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

/**
 * 通信向け機器登録情報クラス.
 */
public class EquipmentInfo {

    /**
     * Same value as the data id that isRegistEquipment tests for.
     */
    public static final int EQUIP_INFO_CODE_REGISTERED_FLAG = 0;

    public static final int EQUIP_INFO_VALUE_REGISTERED = 1;

    private int mId;

    private String mSerialId;

    private int mUserId;

    private int mEquipmentId;

    private int mDeviceCategoryId;

    private String mDeviceModel;

    private int mDataId;

    private String mDataValue;

    private long mUpdateTime;

    /**
     * Set only through setRegisteredFlag and not derived from isRegistEquipment, so the two can
     * disagree.
     */
    private int mRegisteredFlag;

    /**
     * データIdを取得する.
     *
     * @return データId
     */
    protected int getDataId() {
        return mDataId;
    }

    /**
     * データ値を取得する.
     *
     * @return データ値
     */
    protected String getDataValue() {
        return mDataValue;
    }

    /**
     * 機器タイプを取得する.
     *
     * @return 機器タイプ
     */
    public String getDeviceType() {
        // Returns the model string stored by setDeviceType.
        return mDeviceModel;
    }

    /**
     * 登録フラグを取得する.
     *
     * @return 登録フラグ
     */
    public int getRegisteredFlag() {
        return mRegisteredFlag;
    }

    /**
     * シリアルIDを取得する.
     *
     * @return シリアルID
     */
    public String getSerialId() {
        return mSerialId;
    }

    /**
     * ユーザIDを取得する.
     *
     * @return ユーザID
     */
    public int getUserId() {
        return mUserId;
    }

    /**
     * 機器が登録済みか取得する.
     *
     * @return 1：登録済み/0：未登録
     */
    protected int isRegistEquipment() {

        // Returns 1 only when the data id is 0 and the value is exactly "1"; a null value, "01" or
        // any other id gives 0.
        int result = 0;
        if (mDataId == 0) {
            if (String.valueOf(1).equals(mDataValue)) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * データIdを設定する.
     *
     * @param valueId データId
     */
    protected void setDataId(int valueId) {
        // Setters are protected, so only this package or subclasses fill an instance.
        mDataId = valueId;
    }

    /**
     * データ値を設定する.
     *
     * @param dataValue データ値
     */
    protected void setDataValue(String dataValue) {
        mDataValue = dataValue;
    }

    /**
     * 機器タイプを設定する.
     *
     * @param model 機器タイプ
     */
    protected void setDeviceType(String model) {
        mDeviceModel = model;
    }

    /**
     * 機器IDを設定する.
     *
     * @param equipmentId 機器ID
     */
    protected void setEquipmentId(int equipmentId) {
        mEquipmentId = equipmentId;
    }

    /**
     * 登録フラグを設定する
     *
     * @param registerFlg 登録フラグ
     */
    protected void setRegisteredFlag(int registerFlg) {
        mRegisteredFlag = registerFlg;
    }

    /**
     * シリアルIDを設定する.
     *
     * @param id シリアルID
     */
    protected void setSerialId(String id) {
        mSerialId = id;
    }

    /**
     * ユーザIDを設定する.
     *
     * @param userId ユーザID
     */
    protected void setUserId(int userId) {
        mUserId = userId;
    }
}
