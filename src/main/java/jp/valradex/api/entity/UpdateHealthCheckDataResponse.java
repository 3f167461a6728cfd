/*
 * Reply to a health-check data update: overall added and overwritten counts plus a per-item
 * breakdown in Data entries, each keyed by a Short item id. Jackson fills the counts through
 * snake_case @JsonProperty names, while datas and healthid bind by bean name. Nothing here checks
 * the totals against the entries, so the sum of the addCount values need not equal totalAddCount.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * 健康診断データ更新のレスポンス
 *
 */
public class UpdateHealthCheckDataResponse extends BaseResponse {
    /**
     * 追加計
     */
    @JsonProperty(value = "total_add_count")
    private Integer totalAddCount;

    /**
     * 上書き計
     */
    @JsonProperty(value = "total_update_count")
    private Integer totalUpdateCount;

    /**
     * 登録・上書き内容
     */
    private Data[] datas;

    /**
     * @return totalAddCount
     */
    public Integer getTotalAddCount() {
        return totalAddCount;
    }

    /**
     * @return totalUpdateCount
     */
    public Integer getTotalUpdateCount() {
        return totalUpdateCount;
    }

    /**
     * @return datas
     */
    public Data[] getDatas() {
        // Returns the array itself; null when the reply had no datas key.
        return datas;
    }

    /**
     * @param totalAddCount
     *            セットする totalAddCount
     */
    public void setTotalAddCount(Integer totalAddCount) {
        this.totalAddCount = totalAddCount;
    }

    /**
     * @param totalUpdateCount
     *            セットする totalUpdateCount
     */
    public void setTotalUpdateCount(Integer totalUpdateCount) {
        this.totalUpdateCount = totalUpdateCount;
    }

    /**
     * @param datas
     *            セットする datas
     */
    public void setDatas(Data[] datas) {
        this.datas = datas;
    }

    /**
     * Static, unlike the request's inner Data, so an entry can be created without an enclosing
     * response instance.
     */
    public static class Data {
        /**
         * 健康診断項目ID
         */
        private Short healthid;

        /**
         * 追加件数
         */
        @JsonProperty(value = "add_count")
        private Integer addCount;

        /**
         * 更新件数
         */
        @JsonProperty(value = "update_count")
        private Integer updateCount;

        /**
         * @return healthid
         */
        public Short getHealthid() {
            return healthid;
        }

        /**
         * @return addCount
         */
        public Integer getAddCount() {
            // Integer from add_count; null when the key is absent, so unboxing needs a check
            // first.
            return addCount;
        }

        /**
         * @return updateCount
         */
        public Integer getUpdateCount() {
            return updateCount;
        }

        /**
         * @param healthid
         *            セットする healthid
         */
        public void setHealthid(Short healthid) {
            this.healthid = healthid;
        }

        /**
         * @param addCount
         *            セットする addCount
         */
        public void setAddCount(Integer addCount) {
            this.addCount = addCount;
        }

        /**
         * @param updateCount
         *            セットする updateCount
         */
        public void setUpdateCount(Integer updateCount) {
            this.updateCount = updateCount;
        }

        @Override
        public String toString() {
            // Prints the item id with its two counts, e.g. Data [healthid=3, addCount=2,
            // updateCount=0].
            return "Data [healthid=" + healthid + ", addCount=" + addCount
                    + ", updateCount=" + updateCount + "]";
        }
    }

    @Override
    public String toString() {
        // Prints the totals first, then each entry via Arrays.toString, which gives "null" for a
        // missing array. Fields held by BaseResponse are not included.
        return "UpdateHealthCheckDataResponse [totalAddCount="
                + totalAddCount + ", totalUpdateCount="
                + totalUpdateCount + ", datas="
                + Arrays.toString(datas) + "]";
    }

}
