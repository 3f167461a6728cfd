/*
 * Receives the reply to a service-information update, which adds the registered count from
 * add_count to BaseResponse's fields; the count is null when absent.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * サービス情報更新のレスポンスEntityです。
 */
public class UpdateServiceInfoResponse extends BaseResponse {

	/** 登録件数 */
	@JsonProperty("add_count")
	private Integer addCount;

	public Integer getAddCount() {
		return addCount;
	}

	public void setAddCount(Integer addCount) {
		this.addCount = addCount;
	}
}
