/*
 * Wraps one array of daily sleep statistics as a response parameter. The setter and getter store
 * and return the same array reference, without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.model.EmdGadgetSleepDayData;

/**
 * 日毎睡眠統計レスポンスデータ
 *
 */
public class EmdGadgetSleepDayResponseParameters extends EmdBaseResponseParameters {

    private EmdGadgetSleepDayData[] dataset;

    /**
     * 日毎睡眠統計データを取得します。
     * @return dataset 日毎睡眠統計データ
     */
    public EmdGadgetSleepDayData[] getDataset() {
        // Writes to elements of the returned array change this object's data.
        return dataset;
    }

    /**
     * 日毎睡眠統計データを設定します。
     * @param dataset 日毎睡眠統計データ
     */
    public void setDataset(EmdGadgetSleepDayData[] dataset) {
        this.dataset = dataset;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Arrays.toString lists each element, and prints null when unset, giving
        // EmdGadgetSleepDayResponseParameters [dataset=null].
        return "EmdGadgetSleepDayResponseParameters [dataset="
                + Arrays.toString(dataset) + "]";
    }

}
