/*
 * Holds the outcome of a measurement data deletion. It carries the total count from
 * total_del_count and, for each device, the number of deleted records plus the counts for the two
 * extension data sets.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * 計測データ削除のレスポンスEntityです。
 */
public class DeleteMeasureDataResponse extends BaseResponse {

    /**
     * 合計削除件数
     */
    private @JsonProperty("total_del_count")Integer totalDelCount;
    /**
     * 機器毎の削除件数
     */
    private Data[] datas;

    /**
     * 機器毎の削除件数を取得します。
     *
     * @return 機器毎の削除件数
     */
    public Data[] getDatas() {
        // Entries are static nested Data objects, which can be created without an outer response
        // instance.
        return datas;
    }

    /**
     * 合計削除件数を取得します。
     *
     * @return 合計削除件数
     */
    public Integer getTotalDelCount() {
        // The total is held as received from total_del_count; nothing here checks it against the
        // per-device counts.
        return totalDelCount;
    }

    /**
     * 機器毎の削除件数を設定します。
     *
     * @param datas 機器毎の削除件数
     */
    public void setDatas(Data[] datas) {
        this.datas = datas;
    }

    /**
     * 合計削除件数を設定します。
     *
     * @param totalDelCount 合計削除件数
     */
    public void setTotalDelCount(Integer totalDelCount) {
        this.totalDelCount = totalDelCount;
    }

    /**
     * 現在保持しているデータ情報を文字列として取得します。
     *
     * @return 現在保持しているデータの文字列情報
     */
    @Override
    public String toString() {
        return "DeleteMeasureDataResponse [" +
            "totalDelCount=" + totalDelCount +
            ", datas=" + Arrays.toString(datas) +
            "]";
    }

    /**
     * 機器毎の削除件数を保持します。
     */
    public static class Data {

        /**
         * 削除件数
         */
        private @JsonProperty("del_count")Integer delCount;
        /**
         * 機器ID
         */
        private Short device;
        /**
         * 拡張情報データ1削除件数
         */
        private @JsonProperty("312_ex1_del_count")Integer ex312Ex1DelCount;
        /**
         * 拡張情報データ2削除件数
         */
        private @JsonProperty("312_ex2_del_count")Integer ex312Ex2DelCount;

        /**
         * 削除件数を取得します。
         *
         * @return 削除件数
         */
        public Integer getDelCount() {
            // delCount is read from the del_count key of each device entry.
            return delCount;
        }

        /**
         * 機器IDを取得します。
         *
         * @return 機器ID
         */
        public Short getDevice() {
            return device;
        }

        /**
         * 拡張情報データ1削除件数を取得します。
         *
         * @return 拡張情報データ1削除件数
         */
        public Integer getEx312Ex1DelCount() {
            // Read from 312_ex1_del_count; a Java identifier cannot start with a digit, so the
            // field is spelled ex312Ex1DelCount.
            return ex312Ex1DelCount;
        }

        /**
         * 拡張情報データ2削除件数を取得します。
         *
         * @return 拡張情報データ2削除件数
         */
        public Integer getEx312Ex2DelCount() {
            // Read from 312_ex2_del_count, named the same way as the first extension count.
            return ex312Ex2DelCount;
        }

        /**
         * 削除件数を設定します。
         *
         * @param delCount 削除件数
         */
        public void setDelCount(Integer delCount) {
            this.delCount = delCount;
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
         * 拡張情報データ1削除件数を設定します。
         *
         * @param ex312Ex1DelCount 拡張情報データ1削除件数
         */
        public void setEx312Ex1DelCount(Integer ex312Ex1DelCount) {
            this.ex312Ex1DelCount = ex312Ex1DelCount;
        }

        /**
         * 拡張情報データ2削除件数を設定します。
         *
         * @param ex312Ex2DelCount 拡張情報データ2削除件数
         */
        public void setEx312Ex2DelCount(Integer ex312Ex2DelCount) {
            this.ex312Ex2DelCount = ex312Ex2DelCount;
        }

        /**
         * 現在保持しているデータ情報を文字列として取得します。
         *
         * @return 現在保持しているデータの文字列情報
         */
        @Override
        public String toString() {
            // Prints the device first, then the three counts, for example Data [device=1,
            // delCount=4, ex312Ex1DelCount=0, ex312Ex2DelCount=null].
            return "Data [" +
                "device=" + device +
                ", delCount=" + delCount +
                ", ex312Ex1DelCount=" + ex312Ex1DelCount +
                ", ex312Ex2DelCount=" + ex312Ex2DelCount +
                "]";
        }
    }
}
