/*
 * Wraps one array of hourly sleep statistics as a response parameter. The setter and getter store
 * and return the same array reference, without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.model.EmdGadgetSleepHourData;

/**
 * 時間毎睡眠統計レスポンスデータ
 *
 */
public class EmdGadgetSleepHourResponseParameters extends EmdBaseResponseParameters {

    private EmdGadgetSleepHourData[] dataset;

    /**
     * 時間毎睡眠統計データを取得します。
     * @return dataset 時間毎睡眠統計データ
     */
    public EmdGadgetSleepHourData[] getDataset() {
        // Writes to elements of the returned array change this object's data.
        return dataset;
    }

    /**
     * 時間毎睡眠統計データを設定します。
     * @param dataset 時間毎睡眠統計データ
     */
    public void setDataset(EmdGadgetSleepHourData[] dataset) {
        this.dataset = dataset;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Arrays.toString lists each element, and prints null when unset, giving
        // EmdGadgetSleepHourResponseParameters [dataset=null].
        return "EmdGadgetSleepHourResponseParameters [dataset="
                + Arrays.toString(dataset) + "]";
    }
}
