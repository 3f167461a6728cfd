/*
 * Maps a JSON body-and-device record with Gson: top-level integers, a list of used numbers, a
 * nested DeviceInfo with type, id and part number, and a nested TmpBodyInfo with birthday, sex,
 * pace, height, weight and jog pace.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EqBodyInfo {

    @Expose
    public Integer oneself;

    @Expose
    public Integer maxnumber;

    @Expose
    public List<Integer> usednumber;

    @Expose
    public DeviceInfo deviceinfo;

    @Expose
    public Short device;

    @Expose
    public TmpBodyInfo tmpbodyinfo;

    public class DeviceInfo {

        @Expose
        public int number;

        @Expose
        @SerializedName("device_type")
        public int deviceType;

        @Expose
        @SerializedName("device_id")
        public int deviceId;

        @Expose
        @SerializedName("part_number")
        public String partNumber;

    }

    public class TmpBodyInfo {
        public String birthday;    // birth day string,ex."20150330"

        public int sex;

        public int pace;

        public int height;     // height, 0.1cm, ex. 1645

        /**
         * The weight is in tenths of a kilogram, so 535 is 53.5 kg; integer division by 10 would
         * drop the .5.
         */
        public int weight;     // weight, 0.1kg, ex. 535

        @SerializedName("jog_pace")
        public int jogPace;

    }

}
