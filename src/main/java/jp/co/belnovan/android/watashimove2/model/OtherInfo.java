/*
 * Holds a user's registration details in private fields with plain getters and setters. Gson binds
 * the JSON keys named in the annotations, and the two days are kept as unparsed Strings.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

/**
 * 取得したユーザー登録情報を保持するModelクラスです。
 *
 */
public class OtherInfo {
    /**
     * Gson writes these private fields directly by reflection and does not call the setters, so
     * logic added to a setter will not run when JSON is read.
     */
    @SerializedName("user_type")
    private Short userType;             // ユーザタイプ
    @SerializedName("user_id")
    private Integer userId;             // ユーザID
    /**
     * This field has no annotation, so the JSON key must match the field name as the reading
     * Gson's naming policy maps it.
     */
    private String initial;             // イニシャル
    @SerializedName("user_hash_id")
    private String userHashId;          // ユーザハッシュID
    /**
     * Both days stay raw Strings; no date format is applied or checked here.
     */
    @SerializedName("admission_day")
    private String admissionDay;        // 登録日
    @SerializedName("premium_day")
    private String premiumDay;          // プレミアム日

    public Short getUserType() {
        return userType;
    }
    public Integer getUserId() {
        return userId;
    }
    public String getInitial() {
        return initial;
    }
    public String getUserHashId() {
        return userHashId;
    }
    public String getAdmissionDay() {
        return admissionDay;
    }
    public String getPremiumDay() {
        return premiumDay;
    }
    public void setUserType(Short userType) {
        this.userType = userType;
    }
    public void setUserId(Integer userId) {
        this.userId = userId;
    }
    public void setInitial(String initial) {
        this.initial = initial;
    }
    public void setUserHashId(String userHashId) {
        this.userHashId = userHashId;
    }
    public void setAdmissionDay(String admissionDay) {
        this.admissionDay = admissionDay;
    }
    public void setPremiumDay(String premiumDay) {
        this.premiumDay = premiumDay;
    }
}
