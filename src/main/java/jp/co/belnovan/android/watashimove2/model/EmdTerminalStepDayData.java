package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class EmdTerminalStepDayData {

    /** 計測日(yyyyMMdd) */
    @SerializedName("measuredate")
    private String mMeasuredate;

    /** 処理種別（1 : 通常アップロード／2 : ダウンロード）*/
    @SerializedName("process_type")
    private Integer mProcessType;
    /** アプリケーション識別ID */
    @SerializedName("appli_identification_id")
    private String mAppliIdentificationId;
    /** 拡張版ターミナル区分（付与規定参照） */
    @SerializedName("terminal_div")
    private Integer mTerminalDiv;
    /** 端末識別情報(端末区分に応じた情報) */
    @SerializedName("terminal_info")
    private String mTerminalInfo;
    /** 歩数情報 */
    @SerializedName("step")
    private Integer mStep;
    /** 任意値 */
    @SerializedName("option_value")
    private Integer mOptionValue;
    /** 任意値の意味（付与規定参照） */
    @SerializedName("option_div")
    private Integer mOptionDiv;
    /** 登録日時 */
    @SerializedName("ins_datetime")
    private String mInsDatetime;
    /** 更新日時 */
    @SerializedName("upd_datetime")
    private String mUpdDatetime;

    /**
     * @return the measuredate
     */
    public String getMesuredate() {
        // Raw yyyyMMdd text; fixed width, so string order matches date order.
        return mMeasuredate;
    }

    /**
     * @return the appliIdentificationId
     */
    public String getAppliIdentificationId() {
        return mAppliIdentificationId;
    }

    /**
     * @return the insDatetime
     */
    public String getInsDatetime() {
        // Held as raw text; nothing here parses or checks the timestamp format.
        return mInsDatetime;
    }

    /**
     * @return the optionDiv
     */
    public Integer getOptionDiv() {
        // Its meaning depends on option_div, so read the two together.
        return mOptionDiv;
    }

    /**
     * @return the optionValue
     */
    public Integer getOptionValue() {
        return mOptionValue;
    }

    /**
     * @return the processType
     */
    public Integer getProcessType() {
        // Null when process_type was absent, so compare with equals or null-check before unboxing.
        return mProcessType;
    }

    /**
     * @return the step
     */
    public Integer getStep() {
        // Null, not 0, when step was absent, which keeps a missing count distinct from zero steps.
        return mStep;
    }

    /**
     * @return the terminalDiv
     */
    public Integer getTerminalDiv() {
        return mTerminalDiv;
    }

    /**
     * @return the terminalInfo
     */
    public String getTerminalInfo() {
        return mTerminalInfo;
    }

    /**
     * @return the UpdDatetime
     */
    public String getUpdDatetime() {
        return mUpdDatetime;
    }

    /**
     * @param appliIdentificationId the appliIdentificationId to set
     */
    public void setAppliIdentificationId(String appliIdentificationId) {
        this.mAppliIdentificationId = appliIdentificationId;
    }

    /**
     * @param insDatetime the insDatetime to set
     */
    public void setInsDatetime(String insDatetime) {
        this.mInsDatetime = insDatetime;
    }

    /**
     * @param measureDate the measureDate to set
     */
    public void setMesuredate(String measureDate) {
        this.mMeasuredate = measureDate;
    }

    /**
     * @param optionDiv the optionDiv to set
     */
    public void setOptionDiv(Integer optionDiv) {
        this.mOptionDiv = optionDiv;
    }

    /**
     * @param optionValue the optionValue to set
     */
    public void setOptionValue(Integer optionValue) {
        this.mOptionValue = optionValue;
    }

    /**
     * @param processType the processType to set
     */
    public void setProcessType(Integer processType) {
        this.mProcessType = processType;
    }

    /**
     * @param step the step to set
     */
    public void setStep(Integer step) {
        this.mStep = step;
    }

    /**
     * @param terminalDiv the terminalDiv to set
     */
    public void setTerminalDiv(Integer terminalDiv) {
        this.mTerminalDiv = terminalDiv;
    }

    /**
     * @param terminalInfo the terminalInfo to set
     */
    public void setTerminalInfo(String terminalInfo) {
        this.mTerminalInfo = terminalInfo;
    }

    /**
     * @param updDatetime the UpdDatetime to set
     */
    public void setUpdDatetime(String updDatetime) {
        this.mUpdDatetime = updDatetime;
    }

    @Override
    public String toString() {
        return "EmdTerminalStepResponseParameters [mProcessType=" + mProcessType + ", mAppliIdentificationId="
                + mAppliIdentificationId + ", mTerminalDiv=" + mTerminalDiv + ", mTerminalInfo=" + mTerminalInfo
                + ", mStep=" + mStep + ", mMeasureDate=" + mMeasuredate + ", mOptionValue=" + mOptionValue
                + ", mOptionDiv=" + mOptionDiv + ", mInsDatetime=" + mInsDatetime + ", mUpdDatetime=" + mUpdDatetime
                + "]";
    }

}
