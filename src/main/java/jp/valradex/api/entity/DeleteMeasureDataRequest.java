/*
 * Describes which measurement data to delete: an array of Data, each naming a device, the
 * measurement dates to remove, and two arrays of extension data under the keys 312_ex1 and
 * 312_ex2.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * 計測データ削除のリクエストEntityです。
 *
 */
public class DeleteMeasureDataRequest extends BaseRequest {

    /**
     * makeParameter reads only this top-level field, under the key datas. Data is not a
     * BaseRequest, so the JsonProperty names inside it are used by Jackson rather than by
     * makeParameter.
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
        return "DeleteMeasureDataRequest [" +
            "datas=" + Arrays.toString(datas) +
            "]";
    }

    /**
     * 機器ID、各計測データを保持します。
     */
    public class Data {

        /**
         * Data and Vital are inner classes, so they are created through an enclosing instance, as
         * request.new Data() and data.new Vital().
         */
        private Short device;
        private Vital[] vitals;
        /**
         * A Java identifier cannot start with a digit, so the field is named ex312Ex1 and the
         * annotation supplies the key 312_ex1.
         */
        private @JsonProperty("312_ex1") ExData[] ex312Ex1;
        private @JsonProperty("312_ex2") ExData[] ex312Ex2;

        /**
         * 機器IDを取得します。
         *
         * @return 機器ID
         */
        public Short getDevice() {
            return device;
        }

        /**
         * 拡張情報データ1を取得します。
         *
         * @return 拡張情報データ1
         */
        public ExData[] getEx312Ex1() {
            // The getter name follows the field name, getEx312Ex1, not the JSON key.
            return ex312Ex1;
        }

        /**
         * 拡張情報データ2を取得します。
         *
         * @return 拡張情報データ2
         */
        public ExData[] getEx312Ex2() {
            return ex312Ex2;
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
         * 機器IDを設定します。
         *
         * @param device 機器ID
         */
        public void setDevice(Short device) {
            this.device = device;
        }

        /**
         * 拡張情報データ1を設定します。
         *
         * @param ex312Ex1 拡張情報データ1
         */
        public void setEx312Ex1(ExData[] ex312Ex1) {
            this.ex312Ex1 = ex312Ex1;
        }

        /**
         * 拡張情報データ2を設定します。
         *
         * @param ex312Ex2 拡張情報データ2
         */
        public void setEx312Ex2(ExData[] ex312Ex2) {
            this.ex312Ex2 = ex312Ex2;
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
            // Each of the three arrays prints through Arrays.toString, showing "null" when unset.
            return "Data [" +
                "device=" + device +
                ", vitals=" + Arrays.toString(vitals) +
                ", ex312Ex1=" + Arrays.toString(ex312Ex1) +
                ", ex312Ex2=" + Arrays.toString(ex312Ex2) +
                "]";
        }

        /**
         * 計測日時を保持します。
         */
        public class Vital {

            /**
             * Holds the measurement date as a plain string with no format check here.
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
