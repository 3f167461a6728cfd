/*
 * Extends BaseResponse with dataset_id and upd_count values, which Jackson binds from JSON through
 * @JsonProperty. Both are nullable wrappers, so missing keys leave null.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.valradex.api.entity.BaseResponse;

public class UpdateDatasetResponse extends BaseResponse {
	@JsonProperty("dataset_id")
	private String datasetId;
	@JsonProperty("upd_count")
	private Integer updCount;
	
	public String getDatasetId() {
		return datasetId;
	}
	public Integer getUpdCount() {
		return updCount;
	}
	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}
	public void setUpdCount(Integer updCount) {
		this.updCount = updCount;
	}
	@Override
	public String toString() {
		// Only this class's two fields appear; nothing inherited from BaseResponse is printed.
		return "UpdateDatasetResponse [datasetId=" + datasetId	+ ", updCount=" + updCount + "]";
	}

	
}
