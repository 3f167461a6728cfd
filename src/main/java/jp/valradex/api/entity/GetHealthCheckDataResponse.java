/*
 * Response bean for health check data; Jackson maps all_last_update_datetime onto the camel-case
 * field, while datas keeps its JSON name unchanged.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 健康診断データ取得のレスポンスEntityです。
 */
public class GetHealthCheckDataResponse extends BaseResponse {

	/** 全健康区分の最終更新日時 */
	@JsonProperty("all_last_update_datetime")
	private String allLastUpdateDatetime;

	/** 健康区分ごとのデータ */
	private HealthCheckData[] datas;

	public String getAllLastUpdateDatetime() {
		return allLastUpdateDatetime;
	}

	public void setAllLastUpdateDatetime(String allLastUpdateDatetime) {
		this.allLastUpdateDatetime = allLastUpdateDatetime;
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public HealthCheckData[] getDatas() {
		return datas;
	}

	public void setDatas(HealthCheckData[] datas) {
		this.datas = datas;
	}
}
