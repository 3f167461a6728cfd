/*
 * Holds the outcome of a health-check data deletion: a total count from total_del_count, and one
 * Data entry per health ID with its own count from del_count.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * ヘルスチェックデータ削除のレスポンスEntityです。
 */
public class DeleteHealthCheckDataResponse extends BaseResponse {

    /**
     * 合計削除件数
     */
    private @JsonProperty("total_del_count") Integer totalDelCount;
    /**
     * 項目毎の削除件数
     */
    private Data[] datas;

    /**
     * 項目毎の削除件数を取得します。
     *
     * @return 項目毎の削除件数
     */
    public Data[] getDatas() {
        // The array is returned as held, so changes to its elements affect this response.
        return datas;
    }

    /**
     * 合計削除件数を取得します。
     *
     * @return 合計削除件数
     */
    public Integer getTotalDelCount() {
        return totalDelCount;
    }

    /**
     * 項目毎の削除件数を設定します。
     *
     * @param datas 項目毎の削除件数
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
        // Arrays.toString on datas prints each Data's own toString, or "null" when no array is
        // set.
        return "DeleteHealthCheckDataResponse [" +
            "totalDelCount=" + totalDelCount +
            ", datas=" + Arrays.toString(datas) +
            "]";
    }

    /**
     * 項目毎の削除件数を保持します。
     */
    public static class Data {

        /**
         * 削除件数
         */
        private @JsonProperty("del_count") Integer delCount;
        /**
         * ヘルスID
         */
        private Short healthid;

        /**
         * 削除件数を取得します。
         *
         * @return 削除件数
         */
        public Integer getDelCount() {
            // Unlike the request's inner Data, this Data is a static nested class, so it can be
            // created as new DeleteHealthCheckDataResponse.Data() without an outer response.
            return delCount;
        }

        /**
         * ヘルスIDを取得します。
         *
         * @return ヘルスID
         */
        public Short getHealthid() {
            return healthid;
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
         * ヘルスIDを設定します。
         *
         * @param healthid ヘルスID
         */
        public void setHealthid(Short healthid) {
            this.healthid = healthid;
        }

        /**
         * 現在保持しているデータ情報を文字列として取得します。
         *
         * @return 現在保持しているデータの文字列情報
         */
        @Override
        public String toString() {
            // Each entry prints its health ID before its count, for example Data [healthid=3,
            // delCount=5].
            return "Data [" +
                "healthid=" + healthid +
                ", delCount=" + delCount +
                "]";
        }
    }
}
