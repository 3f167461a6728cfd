/*
 * Request body for updating health-check data: an array of Data entries, each pairing a Short
 * health-check item id with an array of HealthCheckVital values. Data is a non-static inner class,
 * so each entry must be created through an existing request, as request.new Data(). toString
 * prints both arrays element by element.
 */
package jp.valradex.api.entity;

import java.util.Arrays;

/**
 * 健康診断データ更新のリクエスト
 *
 */
public class UpdateHealthCheckDataRequest extends BaseRequest {

    /**
     * リクエストパラメタ 登録するデータ
     */
    private Data[] datas;

    /**
     * @return datas
     */
    public Data[] getDatas() {
        return datas;
    }

    /**
     * @param datas
     *            セットする datas
     */
    public void setDatas(Data[] datas) {
        // Stores the caller's array without copying; null is accepted.
        this.datas = datas;
    }

    @Override
    public String toString() {
        return "UpdateHealthCheckDataRequest [datas=" + Arrays.toString(datas)
                + "]";
    }

    /**
     * リクエストパラメタ 登録するデータ単位
     */
    public class Data {

        /**
         * 健康診断項目ID
         */
        private Short healthid;

        private HealthCheckVital[] vitals;

        /**
         * @return healthid
         */
        public Short getHealthid() {
            return healthid;
        }

        /**
         * @return vitals
         */
        public HealthCheckVital[] getVitals() {
            return vitals;
        }

        /**
         * @param healthid
         *            セットする healthid
         */
        public void setHealthid(Short healthid) {
            this.healthid = healthid;
        }

        /**
         * @param vitals
         *            セットする vitals
         */
        public void setVitals(HealthCheckVital[] vitals) {
            this.vitals = vitals;
        }

        @Override
        public String toString() {
            return "Data [healthid=" + healthid + ", vitals="
                    + Arrays.toString(vitals) + "]";
        }
    }

}
