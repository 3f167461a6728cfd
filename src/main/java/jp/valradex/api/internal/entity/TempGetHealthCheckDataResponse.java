/*
 * Holds the raw health-check data response and converts it into the public
 * GetHealthCheckDataResponse. getHealthCheckDataResponse copies the all-last-update time and turns
 * each TempHealthCheckData into a HealthCheckData. A failure while converting any item propagates
 * as WatashiMoveException.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.BaseResponse;
import jp.valradex.api.entity.GetHealthCheckDataResponse;
import jp.valradex.api.entity.HealthCheckData;

public class TempGetHealthCheckDataResponse extends BaseResponse {

	@JsonProperty("all_last_update_datetime")
	private String allLastUpdateDatetime;

	private TempHealthCheckData[] datas;

	/**
	 * 健康診断データ取得のレスポンスデータのオブジェクトを作成します。
	 * @return 作成したオブジェクトを返します。
	 * @throws WatashiMoveException
	 */
	public GetHealthCheckDataResponse getHealthCheckDataResponse() throws WatashiMoveException {

		GetHealthCheckDataResponse response = new GetHealthCheckDataResponse();

		response.setAllLastUpdateDatetime(allLastUpdateDatetime);

		// When datas was never set, the response's datas is left unset rather than given an empty
		// array.
		if (this.datas != null) {

			List<HealthCheckData> temp = new ArrayList<HealthCheckData>();
			for (TempHealthCheckData data : this.datas) {

				// Null items stay null in the same position, so the output array has the same
				// length and order as the input.
				HealthCheckData healthCheckData = (data != null) ? data.getHealthCheckData() : null;
				temp.add(healthCheckData);
			}

			response.setDatas(temp.toArray(new HealthCheckData[0]));
		}

		return response;
	}

	public String getAllLastUpdateDatetime() {
		return allLastUpdateDatetime;
	}

	public TempHealthCheckData[] getDatas() {
		return datas;
	}

	public void setAllLastUpdateDatetime(String allLastUpdateDatetime) {
		this.allLastUpdateDatetime = allLastUpdateDatetime;
	}

	public void setDatas(TempHealthCheckData[] datas) {
		this.datas = datas;
	}

	@Override
	public String toString() {
		return "TempGetHealthCheckDataResponse [allLastUpdateDatetime=" + allLastUpdateDatetime + ", datas=" + Arrays.toString(datas) + "]";
	}
}
