/*
 * Carries one array of daily sleep records as a response parameter, stored and returned by
 * reference without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import jp.co.belnovan.android.watashimove2.model.EmdValidicSleepDayData;

public class EmdValidicSleepResponseParameters extends EmdBaseResponseParameters {

    private EmdValidicSleepDayData[] dataset;

    /**
     * @return dataset
     */
    public EmdValidicSleepDayData[] getDataset() {
        return dataset;
    }

    /**
     * @param dataset 設定する dataset
     */
    public void setDataset(EmdValidicSleepDayData[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        // Concatenating an array uses the array object's own toString, which gives its type and
        // hash code rather than its elements; an unset dataset prints null.
        return "EmdValidicSleepResponseParameters [dataset = " + dataset + "]";
    }
}
