/*
 * Maps a JSON reply listing initials: an integer duplicate field, the caller's own initial, and
 * for each equipment type a list of InitialInfos entries.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitialInfo {

    @Expose
    public Integer duplicate;

    @Expose
    @SerializedName("my_initial")
    public String myInitial;

    @Expose
    @SerializedName("all_initial_infos")
    public List<AllInitialInfos> allInitialInfos;

    /**
     * Groups the InitialInfos entries under one equipment_type_id.
     */
    public class AllInitialInfos {

        @Expose
        @SerializedName("equipment_type_id")
        public Integer equipmentTypeId;

        @Expose
        @SerializedName("initial_infos")
        public List<InitialInfos> initialInfos;
    }

}
