/*
 * Describes which health-check records to delete: an array of Data, each naming a health ID and
 * the measurement dates under it.
 */
package jp.valradex.api.entity;

import java.util.Arrays;

/**
 * ヘルスチェックデータ削除のリクエストEntityです。
 *
 */
public class DeleteHealthCheckDataRequest extends BaseRequest {

    /**
     * With no JsonProperty, makeParameter sends this field under the key datas, converting the
     * array with String.valueOf.
     */
    private Data[] datas;

    /**
     * 全項目の配列を取得します。
     *
     * @return 全項目の配列
     */
    public Data[] getDatas() {
        return datas;
    }

    /**
     * 全項目の配列を設定します。
     *
     * @param datas 全項目の配列
     */
    public void setDatas(Data[] datas) {
        this.datas = datas;
    }

    /**
     * 現在保持しているデータ情報を文字列として取得します。
     *
     * @return 現在保持しているデータの文字列情報
     */
    @Override
    public String toString() {
        return "DeleteHealthCheckDataRequest [" +
            "datas=" + Arrays.toString(datas) +
            "]";
    }

    /**
     * ヘルスID、各計測データを保持します。
     */
    public class Data {

        /**
         * Data and Vital are inner, not static, classes, so each needs an enclosing instance and
         * is created as request.new Data() and data.new Vital().
         */
        private Short healthid;
        private Vital[] vitals;

        /**
         * ヘルスIDを取得します。
         *
         * @return ヘルスID
         */
        public Short getHealthid() {
            return healthid;
        }

        /**
         * 各計測データを取得します。
         *
         * @return 各計測データ
         */
        public Vital[] getVitals() {
            return vitals;
        }

        /**
         * ヘルスIDを設定します。
         *
         * @param healthid ヘルスID
         */
        public void setHealthid(Short healthid) {
            this.healthid = healthid;
        }

        /**
         * 各計測データを設定します。
         *
         * @param vitals 各計測データ
         */
        public void setVitals(Vital[] vitals) {
            this.vitals = vitals;
        }

        /**
         * 現在保持しているデータ情報を文字列として取得します。
         *
         * @return 現在保持しているデータの文字列情報
         */
        @Override
        public String toString() {
            // Arrays.toString prints "null" for a null vitals array and otherwise calls each
            // Vital's toString.
            return "Data [" +
                "healthid=" + healthid +
                ", vitals=" + Arrays.toString(vitals) +
                "]";
        }

        /**
         * 計測日時を保持します。
         */
        public class Vital {

            /**
             * The measurement date is a plain string; no format is enforced here.
             */
            private String measuredate;

            /**
             * 計測日時を取得します。
             *
             * @return 計測日時
             */
            public String getMeasuredate() {
                return measuredate;
            }

            /**
             * 計測日時を設定します。
             *
             * @param measuredate 計測日時
             */
            public void setMeasuredate(String measuredate) {
                this.measuredate = measuredate;
            }

            /**
             * 現在保持しているデータ情報を文字列として取得します。
             *
             * @return 現在保持しているデータの文字列情報
             */
            @Override
            public String toString() {
                return "Vital [" +
                    "measuredate=" + measuredate +
                    "]";
            }
        }
    }
}
