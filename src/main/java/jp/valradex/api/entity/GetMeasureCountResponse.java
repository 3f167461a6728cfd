/*
 * Carries a measurement-count reply that Jackson fills from JSON: an array of per-device Data
 * entries plus a total read from "total_count". The class holds no logic. totalCount is stored as
 * received, not summed from the entries, and toString prints the total before each entry through
 * Data.toString.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class GetMeasureCountResponse extends BaseResponse {

	// 測定データ数
	private Data[] datas;
	// 測定データ数合計
	@JsonProperty("total_count")
	private Integer totalCount;

	public Data[] getDatas() {
		return datas;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setDatas(Data[] datas) {
		this.datas = datas;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		// Arrays.toString gives "null" for a missing array and "[]" for an empty one, so the two
		// cases stay apart in logs.
		return "GetMeasureCountResponse [totalCount=" + totalCount + ", datas="
				+ Arrays.toString(datas) + "]";
	}

	public static class Data {

		// 機種
		private Short device;
		// データ数
		private Integer count;
		// 互換項目
		@JsonProperty("312_ex1_count")
		private Integer ex312Ex1Count;
		// 互換項目
		@JsonProperty("312_ex2_count")
		private Integer ex312Ex2Count;

		public Integer getCount() {
			return count;
		}

		public Short getDevice() {
			return device;
		}

		public Integer getEx312Ex1Count() {
			return ex312Ex1Count;
		}

		public Integer getEx312Ex2Count() {
			return ex312Ex2Count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public void setDevice(Short device) {
			this.device = device;
		}

		public void setEx312Ex1Count(Integer ex312Ex1Count) {
			this.ex312Ex1Count = ex312Ex1Count;
		}

		public void setEx312Ex2Count(Integer ex312Ex2Count) {
			this.ex312Ex2Count = ex312Ex2Count;
		}

		@Override
		public String toString() {
			return "Data [device=" + device + ", count=" + count
					+ ", ex312Ex1Count=" + ex312Ex1Count + ", ex312Ex2Count="
					+ ex312Ex2Count + "]";
		}

	}

}
