/*
 * Carries one array of hourly vital records as a response parameter, stored and returned by
 * reference without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.model.EmdWlVitalHourData;

public class EmdWlVitalHourResponseParameters extends EmdBaseResponseParameters {
    /**
     * Stays null until setDataset is called.
     */
    private EmdWlVitalHourData[] dataset;

    /**
     * @return dataset
     */
    public EmdWlVitalHourData[] getDataset() {
        return dataset;
    }

    /**
     * @param dataset 設定する dataset
     */
    public void setDataset(EmdWlVitalHourData[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each element through its own toString, or prints null when no
        // dataset was set.
        return "EmdTerminalStepResponseParameters [dataset = " + Arrays.toString(dataset) + "]";
    }
}
