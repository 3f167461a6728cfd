/*
 * Carries one array of daily step records as a response parameter, stored and returned by
 * reference without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import jp.co.belnovan.android.watashimove2.model.EmdValidicStepDayData;

public class EmdValidicStepResponseParameters extends EmdBaseResponseParameters {

    private EmdValidicStepDayData[] dataset;

    /**
     * @return dataset
     */
    public EmdValidicStepDayData[] getDataset() {
        return dataset;
    }

    /**
     * @param dataset 設定する dataset
     */
    public void setDataset(EmdValidicStepDayData[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        // Concatenating an array uses the array object's own toString, which gives its type and
        // hash code rather than its elements; an unset dataset prints null.
        return "EmdValidicStepResponseParameters [dataset = " + dataset + "]";
    }
}
