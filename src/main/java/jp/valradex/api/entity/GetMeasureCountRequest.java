package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 測定データ件数取得のリクエストEntityです。機種(device)はAPIごとに設定されます。
 */
public class GetMeasureCountRequest extends BaseRequest {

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
