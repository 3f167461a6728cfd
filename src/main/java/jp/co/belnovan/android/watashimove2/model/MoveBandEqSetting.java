/*
 * Holds a device's settings as a device code, a model name and a list pairing each number with its
 * MoveBandSettingInfo; with no annotations, JSON keys equal the field names.
 */
package jp.co.belnovan.android.watashimove2.model;

import java.util.List;

public class MoveBandEqSetting {

    public Short device;

    public String model;

    public List<MoveBandNumberInfo> numberinfo;

    public static class MoveBandNumberInfo {

        public Integer number;

        public MoveBandSettingInfo settinginfo;

    }

}
