/*
 * Holds the raw measurement data response and converts it into GetMeasureDataResponse, typed with
 * MeasureDataAllDevice. getMeasureDataResponse copies the all-last-update time and turns each
 * TempVitalData into a VitalData through getVitalData. A failure while converting any item
 * propagates as WatashiMoveException.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.BaseResponse;
import jp.valradex.api.entity.GetMeasureDataResponse;
import jp.valradex.api.entity.MeasureDataAllDevice;
import jp.valradex.api.entity.VitalData;

public class TempGetMeasureDataResponse extends BaseResponse {

	@JsonProperty("all_last_update_datetime")
	private String allLastUpdateDatetime;

	private TempVitalData[] datas;

	/**
	 * 「API：測定データ取得」のレスポンスデータのオブジェクトを作成します。
	 * @return 作成したオブジェクトを返します。
	 * @throws WatashiMoveException
	 */
	public GetMeasureDataResponse<MeasureDataAllDevice> getMeasureDataResponse() throws WatashiMoveException {

		GetMeasureDataResponse<MeasureDataAllDevice> response = new GetMeasureDataResponse<MeasureDataAllDevice>();

		response.setAllLastUpdateDatetime(allLastUpdateDatetime);

		// A missing datas array leaves the response's datas unset, which is not the same as an
		// empty array.
		if (this.datas != null) {

			List<VitalData> temp = new ArrayList<VitalData>();
			for (TempVitalData data : this.datas) {

				// Null items are kept as nulls in their slot, so indexes match between the raw
				// array and the converted one.
				VitalData vitalData = (data != null) ? data.getVitalData() : null;
				temp.add(vitalData);
			}

			response.setDatas(temp.toArray(new VitalData[0]));
		}

		return response;
	}

	public String getAllLastUpdateDatetime() {
		return allLastUpdateDatetime;
	}

	public void setAllLastUpdateDatetime(String allLastUpdateDatetime) {
		this.allLastUpdateDatetime = allLastUpdateDatetime;
	}

	public TempVitalData[] getDatas() {
		return datas;
	}

	public void setDatas(TempVitalData[] datas) {
		this.datas = datas;
	}

	@Override
	public String toString() {
		return "TempGetMeasureDataResponse [allLastUpdateDatetime=" + allLastUpdateDatetime + ", datas=" + Arrays.toString(datas) + "]";
	}
}
