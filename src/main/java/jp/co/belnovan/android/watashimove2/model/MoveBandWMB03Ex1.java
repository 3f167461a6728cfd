/*
 * One dated WMB03_ex1 entry made of a date, a nested MoveBandWMB03Ex1MeasureData and a data type,
 * bound by Gson and Java-serializable.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class MoveBandWMB03Ex1 implements Serializable {
    /**
     * Fixed so that Java serialization still reads instances written before a field change; if the
     * change breaks compatibility, update it.
     */
    private static final long serialVersionUID = 2816836446123552654L;

    @SerializedName("measuredate")
    public Date measureDate;

    @SerializedName("measuredatas")
    public MoveBandWMB03Ex1MeasureData measureDatas;

    @SerializedName("data_type")
    public Integer dataType;

}
