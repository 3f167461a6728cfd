/*
 * Payload of a WMB03_ex1 entry: a message text and a meal date, bound by Gson and
 * Java-serializable.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class MoveBandWMB03Ex1MeasureData implements Serializable {
    private static final long serialVersionUID = 158736446123552654L;

    @SerializedName("message")
    public String message;

    @SerializedName("meal_datetime")
    public Date mealDatetime;

}
