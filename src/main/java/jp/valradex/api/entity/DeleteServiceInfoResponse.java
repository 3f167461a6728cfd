package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * サービス情報削除のレスポンスEntityです。
 */
public class DeleteServiceInfoResponse extends BaseResponse {

	/** 削除件数 */
	@JsonProperty("del_count")
	private Integer delCount;

	public Integer getDelCount() {
		return delCount;
	}

	public void setDelCount(Integer delCount) {
		this.delCount = delCount;
	}
}
