package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 新規測定データ取得のレスポンスEntityです。
 */
public class GetMeasureNewDataResponse<T> extends BaseResponse {

	/** 全機種の最終更新日時 */
	@JsonProperty("all_last_update_datetime")
	private String allLastUpdateDatetime;

	/** 機種ごとの測定データ */
	private VitalData<T>[] datas;

	public String getAllLastUpdateDatetime() {
		return allLastUpdateDatetime;
	}

	public void setAllLastUpdateDatetime(String allLastUpdateDatetime) {
		this.allLastUpdateDatetime = allLastUpdateDatetime;
	}

	public VitalData<T>[] getDatas() {
		return datas;
	}

	public void setDatas(VitalData<T>[] datas) {
		this.datas = datas;
	}
}
