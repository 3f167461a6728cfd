/*
 * Carries one array of daily step records as a response parameter, stored and returned by
 * reference without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;

public class EmdTerminalStepResponseParameters extends EmdBaseResponseParameters {

    private EmdTerminalStepDayData[] dataset;

    /**
     * @return dataset
     */
    public EmdTerminalStepDayData[] getDataset() {
        return dataset;
    }

    /**
     * @param dataset 設定する dataset
     */
    public void setDataset(EmdTerminalStepDayData[] dataset) {
        this.dataset = dataset;
    }

    @Override
    public String toString() {
        // Arrays.toString lists each element through its own toString; an unset dataset gives
        // EmdTerminalStepResponseParameters [dataset = null].
        return "EmdTerminalStepResponseParameters [dataset = " + Arrays.toString(dataset) + "]";
    }
}
