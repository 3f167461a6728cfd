package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 健康診断データ取得のリクエストEntityです。
 */
public class GetHealthCheckDataRequest extends BaseRequest {

	/** 開始日付(yyyyMMdd) */
	@JsonProperty("start_date")
	private String startDate;

	/** 終了日付(yyyyMMdd) */
	@JsonProperty("end_date")
	private String endDate;

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
