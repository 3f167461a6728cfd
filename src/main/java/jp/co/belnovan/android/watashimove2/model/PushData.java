/*
 * Push payload envelope: a nested PushMessage, an idle-delay flag and a reserve date, bound by
 * Gson, with a toString that embeds the message's own toString.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

public class PushData {
    @SerializedName("data")
    public PushMessage data;
    @SerializedName("delay_while_idle")
    public Boolean delayWhileIdle;
    @SerializedName("reserve_date")
    public String reserveDate;

    @Override
    public String toString() {
        return String.format("data: %s, delayWhileIdle: %s, reserveDate: %s", data, delayWhileIdle, reserveDate);
    }
}
