/*
 * Wraps one array of hourly activity records as a response parameter. The setter and getter store
 * and return the same array reference, without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.model.EmdGadgetActivityHourData;

/**
 * 時間毎活動量レスポンスデータ
 *
 */
public class EmdGadgetActivityHourResponseParameters extends EmdBaseResponseParameters {

    private EmdGadgetActivityHourData[] dataset;

    /**
     * 時間毎活動量データを取得します。
     * @return dataset 時間毎活動量データ
     */
    public EmdGadgetActivityHourData[] getDataset() {
        // Writes to elements of the returned array change this object's data.
        return dataset;
    }

    /**
     * 時間毎活動量データを設定します。
     * @param dataset 時間毎活動量データ
     */
    public void setDataset(EmdGadgetActivityHourData[] dataset) {
        this.dataset = dataset;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Arrays.toString lists each element through its own toString, and prints null when unset,
        // giving EmdGadgetActivityHourResponseParameters [dataset=null].
        return "EmdGadgetActivityHourResponseParameters [dataset="
                + Arrays.toString(dataset) + "]";
    }

}
