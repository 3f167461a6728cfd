/*
 * Response to a dataset deletion, extending BaseResponse with the number of deleted records and
 * the dataset id.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.valradex.api.entity.BaseResponse;

/**
 * データセット削除レスポンス
 */
public class DeleteDatasetResponse extends BaseResponse {
	/**
	 * Read from del_count; null when the response omits it.
	 */
	@JsonProperty("del_count")
	private Integer delCount;
	/**
	 * Read from dataset_id.
	 */
	@JsonProperty("dataset_id")
	private String datasetId;

	public String getDatasetId() { return datasetId; }

	public Integer getDelCount() { return delCount; }

	public void setDatasetId(String value) { datasetId = value; }

	public void setDelCount(Integer value) { delCount = value; }

	/** toString */
	@Override
	public String toString() {
		return "DeleteDatasetResponse [datasetId=" + datasetId + ", delCount=" + delCount + "]";
	}
}
