/*
 * Wraps one array of per-minute activity records as a response parameter. The setter and getter
 * store and return the same array reference, without copying.
 */
package jp.co.belnovan.android.watashimove2.model.response;

import java.util.Arrays;

import jp.co.belnovan.android.watashimove2.model.EmdGadgetActivityMinutesData;

/**
 * 分毎活動量レスポンスデータ
 *
 */
public class EmdGadgetActivityMinutesResponseParameters extends EmdBaseResponseParameters {

    private EmdGadgetActivityMinutesData[] dataset;

    /**
     * 分毎活動量データを取得します。
     * @return dataset 分毎活動量データ
     */
    public EmdGadgetActivityMinutesData[] getDataset() {
        // Writes to elements of the returned array change this object's data.
        return dataset;
    }

    /**
     * 分毎活動量データを設定します。
     * @param dataset 分毎活動量データ
     */
    public void setDataset(EmdGadgetActivityMinutesData[] dataset) {
        this.dataset = dataset;
    }

    /* (非 Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Arrays.toString lists each element through its own toString, and prints null when unset,
        // giving EmdGadgetActivityMinutesResponseParameters [dataset=null].
        return "EmdGadgetActivityMinutesResponseParameters [dataset="
                + Arrays.toString(dataset) + "]";
    }

}
