package jp.co.belnovan.android.watashimove2.util;

import android.text.TextUtils;

import java.util.List;

import jp.co.belnovan.android.watashimove2.model.InitialInfo;
import jp.co.belnovan.android.watashimove2.model.InitialInfos;
import jp.valradex.api.code.DeviceId;

/**
 * InitialInfoHelper is Helper Class
 */
public class InitialInfoHelper {
    /**
     * Get a first free number
     * @param arrNumber List of numbers
     * @return Free number
     */
    private int firstFreeSlot(int[] arrNumber) {
        // Slots are 1-based: a 0 at index i means number i+1 is free. A null array or one with no
        // free slot returns 1. Example: {1,2,0,0} gives 3.
        if (arrNumber == null){
            return 1;
        }

        for (int i = 0; i < arrNumber.length; i++) {
            if (arrNumber[i] == 0)
                return i + 1;
        }
        return 1;
    }

    /**
     * Get a list of initials
     * @param devType Device types
     * @param initialInfo InitialInfo
     * @return initials
     */
    public String[] getInitialNames(int devType, InitialInfo initialInfo) {
        // When several entries match devType, the last one wins. Returns null when there are no
        // initials. The array is sized to all entries but empty initials are skipped, so trailing
        // elements stay null. Example: three entries with one empty give [a, b, null].
        String[] strInitialName = null;
        List<InitialInfos> listInitialInfos = null;

        if (initialInfo != null && initialInfo.allInitialInfos != null) {

            for (int i = 0; i < initialInfo.allInitialInfos.size(); i++) {
                if (initialInfo.allInitialInfos.get(i).equipmentTypeId
                        == devType){
                    listInitialInfos = initialInfo
                            .allInitialInfos.get(i).initialInfos;
                }
            }
        }


        if (listInitialInfos != null && listInitialInfos.size() > 0) {
            strInitialName = new String[listInitialInfos.size()];
            int j = 0;
            for (int i = 0; i < listInitialInfos.size(); i++) {
                if (!TextUtils.isEmpty(listInitialInfos.get(i).initial)) {
                    strInitialName[j] = listInitialInfos.get(i).initial;
                    j++;
                }
            }
        }
        return strInitialName;

    }

    /**
     * Get a list of initials
     * @param initialInfo InitialInfo
     * @return initials
     */
    public String[] getBodyCompositionInitials(InitialInfo initialInfo) {
        return getInitialNames(DeviceId.BodyComposition.
                shortValue(), initialInfo);
    }

    /**
     * Get a number
     * @param idx Index
     * @param devType Device types
     * @param initialInfo InitialInfo
     * @return number
     */
    public int getNumber(int idx, int devType, InitialInfo initialInfo) {
        // idx indexes the full list, including entries with empty initials. Returns 1 when the
        // list is missing or empty. An idx outside the list throws IndexOutOfBoundsException.
        List<InitialInfos> listInitialInfos = null;

        if (initialInfo != null && initialInfo.allInitialInfos != null) {

            for (int i = 0; i < initialInfo.allInitialInfos.size(); i++) {
                if (initialInfo.allInitialInfos.get(i).equipmentTypeId
                        == devType)
                {
                    listInitialInfos = initialInfo
                            .allInitialInfos.get(i).initialInfos;
                }
            }

        }

        if (null != listInitialInfos && listInitialInfos.size() > 0) {
            return listInitialInfos.get(idx).number;
        }
        return 1;
    }

    /**
     * Get a number
     * @param idx Index
     * @param initialInfo InitialInfo
     * @return number
     */
    public int getBodyCompositionNumber(int idx, InitialInfo initialInfo) {
        return getNumber(idx, DeviceId.
                BodyComposition.shortValue(), initialInfo);
    }

    /**
     * Get free slots
     * @param devType Device types
     * @param initialInfo InitialInfo
     * @return free slots
     */
    public int getFirstFreeSlot(int devType, InitialInfo initialInfo) {
        // There are four slots, so every number must be 1 to 4 or the array index fails.
        // Integer.MIN_VALUE marks an entry without a number. Example: numbers 1 and 3 give
        // {1,0,3,0}, and the result is 2.
        int[] slots = new int[]{0, 0, 0, 0};
        List<InitialInfos> listInitialInfos = null;

        if (initialInfo != null && initialInfo.allInitialInfos != null) {

            for (int i = 0; i < initialInfo.allInitialInfos.size(); i++) {
                if (initialInfo.allInitialInfos.get(i).equipmentTypeId
                        == devType) {
                    listInitialInfos = initialInfo
                            .allInitialInfos.get(i).initialInfos;
                }
            }
        }

        if (null != listInitialInfos && listInitialInfos.size() > 0) {
            for (int i = 0; i < listInitialInfos.size(); i++) {
                if (listInitialInfos.get(i).number != Integer.MIN_VALUE) {
                    slots[listInitialInfos.get(i).number - 1] =
                            listInitialInfos.get(i).number;
                }
            }
        }
        return firstFreeSlot(slots);
    }

    /***
     * This function gets the first free slot of body composition devices.
     * @param initialInfo InitialInfo
     * @return free slots
     ***/
    public int getBodyCompositionFreeSlot(InitialInfo initialInfo) {
        return getFirstFreeSlot(DeviceId.
                BodyComposition.shortValue(), initialInfo);
    }

}
