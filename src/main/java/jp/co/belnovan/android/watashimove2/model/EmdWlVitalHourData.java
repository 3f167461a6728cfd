/*
 * Holds one row of vital measurements as Gson maps it from JSON. The row has identifying fields
 * (measure date, device id, equipment id, category, data type, index id), twenty-four nullable
 * hour slots and insert and update timestamps. The slots are separate fields so that each can
 * carry its own JSON key, hour_value_00 to hour_value_23. getHourValue and setHourValue map an int
 * hour onto the matching field, so callers can loop over 0 to 23 instead of naming fields. Every
 * field is a boxed type, so a key missing from the JSON leaves null rather than zero.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class EmdWlVitalHourData {

    /** 計測日(yyyyMMdd) */
    @SerializedName("measuredate")
    private String mMeasureDate;

    /** デバイスID(レストフォンより取得した生値) */
    @SerializedName("device_id")
    private String mDeviceId;
    /** 使用機器ID(psn))*/
    @SerializedName("used_equipment_id")
    private String mUsedEquipmentId;
    /** カテゴリ（0:その他 1:歩数 2:睡眠） */
    @SerializedName("category")
    private Integer mCategory;
    /** データ種別(0:時間単位データ 1:日単位データ)*/
    @SerializedName("data_type")
    private Integer mDataType;
    /** 計測日(YYYYmmdd) */
    @SerializedName("index_id")
    private Integer mIndexId;
    /** 計測値(0:00-0:59,0:00-23:59) */
    @SerializedName("hour_value_00")
    private Float mHourValue00;
    /** 計測値(1:00-1:59) */
    @SerializedName("hour_value_01")
    private Float mHourValue01;

    /** 計測値(2:00-2:59) */
    @SerializedName("hour_value_02")
    private Float mHourValue02;

    /** 計測値(3:00-3:59) */
    @SerializedName("hour_value_03")
    private Float mHourValue03;

    /** 計測値(4:00-4:59) */
    @SerializedName("hour_value_04")
    private Float mHourValue04;

    /** 計測値(5:00-5:59) */
    @SerializedName("hour_value_05")
    private Float mHourValue05;

    /** 計測値(6:00-6:59) */
    @SerializedName("hour_value_06")
    private Float mHourValue06;

    /** 計測値(7:00-7:59) */
    @SerializedName("hour_value_07")
    private Float mHourValue07;

    /** 計測値(8:00-8:59) */
    @SerializedName("hour_value_08")
    private Float mHourValue08;

    /** 計測値(9:00-9:59) */
    @SerializedName("hour_value_09")
    private Float mHourValue09;

    /** 計測値(10:00-10:59) */
    @SerializedName("hour_value_10")
    private Float mHourValue10;
    /** 計測値(11:00-11:59) */
    @SerializedName("hour_value_11")
    private Float mHourValue11;

    /** 計測値(12:00-12:59) */
    @SerializedName("hour_value_12")
    private Float mHourValue12;

    /** 計測値(13:00-13:59) */
    @SerializedName("hour_value_13")
    private Float mHourValue13;

    /** 計測値(14:00-14:59) */
    @SerializedName("hour_value_14")
    private Float mHourValue14;

    /** 計測値(15:00-15:59) */
    @SerializedName("hour_value_15")
    private Float mHourValue15;

    /** 計測値(16:00-16:59) */
    @SerializedName("hour_value_16")
    private Float mHourValue16;

    /** 計測値(17:00-17:59) */
    @SerializedName("hour_value_17")
    private Float mHourValue17;

    /** 計測値(18:00-18:59) */
    @SerializedName("hour_value_18")
    private Float mHourValue18;

    /** 計測値(19:00-19:59) */
    @SerializedName("hour_value_19")
    private Float mHourValue19;

    /** 計測値(20:00-20:59) */
    @SerializedName("hour_value_20")
    private Float mHourValue20;
    /** 計測値(21:00-21:59) */
    @SerializedName("hour_value_21")
    private Float mHourValue21;

    /** 計測値(22:00-22:59) */
    @SerializedName("hour_value_22")
    private Float mHourValue22;

    /** 計測値(23:00-23:59) */
    @SerializedName("hour_value_23")
    private Float mHourValue23;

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
        // Returns the raw "measuredate" string exactly as Gson or setMesuredate stored it; nothing
        // here parses it or checks its format.
        return mMeasureDate;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        // The device id is passed through unchanged from the "device_id" key.
        return mDeviceId;
    }
    /**
     * @return the usedEquipmentId
     */
    public String getUsedEquipmentId() {
        // mUsedEquipmentId is filled from the JSON key "used_equipment_id" or by setTerminalInfo;
        // no setter carries the field's own name.
        return mUsedEquipmentId;
    }

    /**
     * @return the category
     */
    public Integer getCategory() {
        // The category is null when the JSON omits "category", so unboxing it into int without a
        // check throws NullPointerException.
        return mCategory;
    }
    /**
     * @return the dataType
     */
    public Integer getDataType() {
        // Per the field comment, 0 marks hourly data and 1 daily data; this class never branches
        // on it, so callers decide how to read the hour slots.
        return mDataType;
    }

    /**
     * @return the indexId
     */
    public Integer getIndexId() {
        // indexId is an Integer although its field comment describes a date; a yyyyMMdd value such
        // as 20150330 fits well below the int limit of 2147483647.
        return mIndexId;
    }

    /**
     * @return the hourValue, or null for an hour outside 0-23
     */
    public Float getHourValue(int hour) {
        // Every branch of the switch below, the default included, assigns hourValue, which Java's
        // definite-assignment rule requires before the return.
        Float hourValue;
        // Dispatches on the hour to one of twenty-four fields; for example, getHourValue(13)
        // returns mHourValue13, the slot Gson fills from the key "hour_value_13".
        switch (hour) {
            case 0:
                // Hour 0 reads mHourValue00; per that field's comment, the all-day value
                // 0:00-23:59 is also kept in this slot.
                hourValue = mHourValue00;
                break;
            case 1:
                hourValue = mHourValue01;
                break;
            case 2:
                hourValue = mHourValue02;
                break;
            case 3:
                hourValue = mHourValue03;
                break;
            case 4:
                hourValue = mHourValue04;
                break;
            case 5:
                hourValue = mHourValue05;
                break;
            case 6:
                hourValue = mHourValue06;
                break;
            case 7:
                hourValue = mHourValue07;
                break;
            case 8:
                hourValue = mHourValue08;
                break;
            case 9:
                hourValue = mHourValue09;
                break;

            // From hour 10 upward the two-digit field suffix still equals the hour, so the mapping
            // needs no offset.
            case 10:
                hourValue = mHourValue10;
                break;
            case 11:
                hourValue = mHourValue11;
                break;
            case 12:
                hourValue = mHourValue12;
                break;
            case 13:
                hourValue = mHourValue13;
                break;
            case 14:
                hourValue = mHourValue14;
                break;
            case 15:
                hourValue = mHourValue15;
                break;
            case 16:
                hourValue = mHourValue16;
                break;
            case 17:
                hourValue = mHourValue17;
                break;
            case 18:
                hourValue = mHourValue18;
                break;
            case 19:
                hourValue = mHourValue19;
                break;

            case 20:
                hourValue = mHourValue20;
                break;
            case 21:
                hourValue = mHourValue21;
                break;
            case 22:
                hourValue = mHourValue22;
                break;
            case 23:
                hourValue = mHourValue23;
                break;
            // Any hour outside 0 to 23, such as -1 or 24, ends here.
            default:
                // This null is the same value an hour absent from the JSON gives, so the caller
                // cannot tell an out-of-range hour from a missing measurement.
                hourValue = null;
                break;
        }
        // The stored boxed Float is returned as is, so callers must check for null before unboxing
        // into float.
        return hourValue;
    }

    /**
     * @return the insDatetime
     */
    public String getInsDatetime() {
        // The insert timestamp is a raw string, not parsed.
        return mInsDatetime;
    }
    /**
     * @return the UpdDatetime
     */
    public String getUpdDatetime() {
        // The update timestamp is a raw string, not parsed.
        return mUpdDatetime;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(Integer category) {
        // No range check is made, so values other than the 0, 1 and 2 listed in the field comment
        // are stored as given.
        this.mCategory = category;
    }
    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(String deviceId) {
        // The device id is stored unchanged.
        this.mDeviceId = deviceId;
    }
    /**
     * @param dataType the dataType to set
     */
    public void setDataType(Integer dataType) {
        // No check against the 0 and 1 values in the field comment is made.
        this.mDataType = dataType;
    }

    /**
     * @param indexId the indexId to set
     */
    public void setIndexId(Integer indexId) {
        // The index id is stored as given, with no date validation.
        this.mIndexId = indexId;
    }

    /**
     * @param hourValue the hourValue to set
     */
    public void setHourValue(int hour, Float hourValue) {
        // Uses the same hour-to-field mapping as getHourValue, so setHourValue(h, v) followed by
        // getHourValue(h) returns v for any h from 0 to 23.
        switch (hour) {
            case 0:
                // Passing null clears a slot back to the state of an hour missing from the JSON.
                mHourValue00 = hourValue;
                break;
            case 1:
                mHourValue01 = hourValue;
                break;
            case 2:
                mHourValue02 = hourValue;
                break;
            case 3:
                mHourValue03 = hourValue;
                break;
            case 4:
                mHourValue04 = hourValue;
                break;
            case 5:
                mHourValue05 = hourValue;
                break;
            case 6:
                mHourValue06 = hourValue;
                break;
            case 7:
                mHourValue07 = hourValue;
                break;
            case 8:
                mHourValue08 = hourValue;
                break;
            case 9:
                mHourValue09 = hourValue;
                break;
            case 10:
                mHourValue10 = hourValue;
                break;
            case 11:
                mHourValue11 = hourValue;
                break;
            case 12:
                mHourValue12 = hourValue;
                break;
            case 13:
                mHourValue13 = hourValue;
                break;
            case 14:
                mHourValue14 = hourValue;
                break;
            case 15:
                mHourValue15 = hourValue;
                break;
            case 16:
                mHourValue16 = hourValue;
                break;
            case 17:
                mHourValue17 = hourValue;
                break;
            case 18:
                mHourValue18 = hourValue;
                break;
            case 19:
                mHourValue19 = hourValue;
                break;
            case 20:
                mHourValue20 = hourValue;
                break;
            case 21:
                mHourValue21 = hourValue;
                break;
            case 22:
                mHourValue22 = hourValue;
                break;
            // Hour 23 is the last case, and there is no default branch, so an hour such as 24 or
            // -1 matches nothing and the call returns with every slot unchanged and no error.
            case 23:
                mHourValue23 = hourValue;
                break;
        }
    }

    /**
     * @param insDatetime the insDatetime to set
     */
    public void setInsDatetime(String insDatetime) {
        // The insert timestamp is stored as a raw string.
        this.mInsDatetime = insDatetime;
    }

    /**
     * @param measureDate the measureDate to set
     */
    public void setMesuredate(String measureDate) {
        // Writes mMeasureDate; no yyyyMMdd format check is made.
        this.mMeasureDate = measureDate;
    }

    /**
     * @param terminalInfo the terminalInfo to set
     */
    public void setTerminalInfo(String terminalInfo) {
        // Writes mUsedEquipmentId, the field serialized as "used_equipment_id"; the class has no
        // terminal-info field, and this is the only setter for that id.
        this.mUsedEquipmentId = terminalInfo;
    }

    /**
     * @param updDatetime the UpdDatetime to set
     */
    public void setUpdDatetime(String updDatetime) {
        // The update timestamp is stored as a raw string.
        this.mUpdDatetime = updDatetime;
    }

    @Override
    public String toString() {
        // Concatenates every field, with the twenty-four slots in hour order from 00 to 23; a null
        // slot prints as the text null.
        return "EmdTerminalStepResponseParameters [mCategory=" + mCategory + ", mDeviceId=" + mDeviceId
                + ", mUsedEquipmentId=" + mUsedEquipmentId + ", mMeasureDate=" + mMeasureDate + ", mDataType="
                + mDataType + ", mIndexId=" + mIndexId
                + ", mHourValue00=" + mHourValue00 + ", mHourValue01=" + mHourValue01
                + ", mHourValue02=" + mHourValue02 + ", mHourValue03=" + mHourValue03
                + ", mHourValue04=" + mHourValue04 + ", mHourValue05=" + mHourValue05
                + ", mHourValue06=" + mHourValue06 + ", mHourValue07=" + mHourValue07
                + ", mHourValue08=" + mHourValue08 + ", mHourValue09=" + mHourValue09
                + ", mHourValue10=" + mHourValue10 + ", mHourValue11=" + mHourValue11
                + ", mHourValue12=" + mHourValue12 + ", mHourValue13=" + mHourValue13
                + ", mHourValue14=" + mHourValue14 + ", mHourValue15=" + mHourValue15
                + ", mHourValue16=" + mHourValue16 + ", mHourValue17=" + mHourValue17
                + ", mHourValue18=" + mHourValue18 + ", mHourValue19=" + mHourValue19
                + ", mHourValue20=" + mHourValue20 + ", mHourValue21=" + mHourValue21
                + ", mHourValue22=" + mHourValue22 + ", mHourValue23=" + mHourValue23
                + ", mInsDatetime=" + mInsDatetime+ ", mUpdDatetime=" + mUpdDatetime
                + "]";
    }

}
