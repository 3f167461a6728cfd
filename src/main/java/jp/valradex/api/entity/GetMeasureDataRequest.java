/*
 * Collects the query parameters for a measurement-data request, which Jackson writes as JSON.
 * Multiword fields map to snake_case keys, while device, offset, count and sort keep their own
 * names. Every field is boxed or a String, so an unset field stays null instead of defaulting to
 * 0. The class only holds values, and toString lists all twelve for logging.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetMeasureDataRequest extends BaseRequest {

	// 機種
	private Short device;
	// 1:合計値 0:データ一覧
	@JsonProperty("sum_flag")
	private Short sumFlag;
	// 0:歩数 1:距離 2:消費カロリー
	@JsonProperty("data_unit")
	private Short dataUnit;
	// 0:日情報 1:週情報 2:月情報
	@JsonProperty("data_type")
	private Short dataType;
	// 取得位置
	private Integer offset;
	// 取得件数
	private Integer count;
	// 降順0 昇順1
	private Short sort;
	// 指定した日付と時刻以降に作成または変更されたデータを返す(YYYY-MM-DDThh:mm:ss+XX:XX)
	@JsonProperty("last_update_datetime")
	private String lastUpdateDatetime;
	// 開始日付
	@JsonProperty("start_date")
	private String startDate;
	// 終了日付
	@JsonProperty("end_date")
	private String endDate;
	// 送られたレスポンスの中で一番大きなシーケンスNo。
	@JsonProperty("sequence_no")
	private Integer sequenceNo;
	// 0：1に保存された詳細データを返す。1：１０分に保存された詳細データを返す。2：１に保存された詳細データと１０分に保存された詳細データを返す。
	@JsonProperty("detail_decimal")
	private String detailDecimal;

	/**
	 * offset and count work as a page window; for example, offset 20 with count 10 asks for ten
	 * records taken from position 20 onward.
	 */
	public Integer getCount() {
		return count;
	}

	public Short getDataType() {
		return dataType;
	}

	public Short getDataUnit() {
		return dataUnit;
	}

	/**
	 * detailDecimal is a String although its documented values are the codes 0, 1 and 2, so
	 * Jackson writes it as a JSON string such as "2" rather than as a number.
	 */
	public String getDetailDecimal() {
		return detailDecimal;
	}

	public Short getDevice() {
		return device;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getLastUpdateDatetime() {
		return lastUpdateDatetime;
	}

	public Integer getOffset() {
		return offset;
	}

	public Integer getSequenceNo() {
		return sequenceNo;
	}

	/**
	 * Codes such as sort, sumFlag, dataUnit and dataType are passed on as set; nothing here checks
	 * them against the listed ranges.
	 */
	public Short getSort() {
		return sort;
	}

	public String getStartDate() {
		return startDate;
	}

	public Short getSumFlag() {
		return sumFlag;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setDataType(Short dataType) {
		this.dataType = dataType;
	}

	public void setDataUnit(Short dataUnit) {
		this.dataUnit = dataUnit;
	}

	public void setDetailDecimal(String detailDecimal) {
		this.detailDecimal = detailDecimal;
	}

	public void setDevice(Short device) {
		this.device = device;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setLastUpdateDatetime(String lastUpdateDatetime) {
		this.lastUpdateDatetime = lastUpdateDatetime;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public void setSequenceNo(Integer sequenceNo) {
		this.sequenceNo = sequenceNo;
	}

	public void setSort(Short sort) {
		this.sort = sort;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setSumFlag(Short sumFlag) {
		this.sumFlag = sumFlag;
	}

	@Override
	public String toString() {
		return "GetMeasureDataRequest [device=" + device + ", sumFlag="
				+ sumFlag + ", dataUnit=" + dataUnit + ", dataType="
				+ dataType + ", offset=" + offset + ", count=" + count
				+ ", sort=" + sort + ", lastUpdateDatetime="
				+ lastUpdateDatetime + ", startDate=" + startDate
				+ ", endDate=" + endDate + ", sequenceNo=" + sequenceNo
				+ ", detailDecimal=" + detailDecimal + "]";
	}

}
