/*
 * Wraps one array of daily activity records as a response parameter. The setter and getter store
 * and return the same array reference, without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.model.EmdGadgetActivityDayData;

/**
 * 日毎活動量レスポンスデータ
 *
 */
public class EmdGadgetActivityDayResponseParameters extends EmdBaseResponseParameters {

    private EmdGadgetActivityDayData[] dataset;

    /**
     * 日毎活動量データを取得します。
     * @return dataset 日毎活動量データ
     */
    public EmdGadgetActivityDayData[] getDataset() {
        // Writes to elements of the returned array change this object's data.
        return dataset;
    }

    /**
     * 日毎活動量データを設定します。
     * @param dataset 日毎活動量データ
     */
    public void setDataset(EmdGadgetActivityDayData[] dataset) {
        this.dataset = dataset;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Arrays.toString lists each element through its own toString, and prints null when no
        // dataset was set, giving EmdGadgetActivityDayResponseParameters [dataset=null].
        return "EmdGadgetActivityDayResponseParameters [dataset="
                + Arrays.toString(dataset) + "]";
    }

}
