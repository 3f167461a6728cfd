/*
 * Holds the result of a measurement-data update: the overall added and updated record counts plus
 * a per-device breakdown in Data. Snake-case JSON names are bound through @JsonProperty. Fields
 * without it, such as datas and device, use their Java property names. All counts are boxed, so
 * any count the JSON omits stays null rather than becoming zero.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class UpdateMeasureDataResponse extends BaseResponse {
	/** データ群 */
	private Data[] datas;
	/** 記録追加数 */
	@JsonProperty("total_add_count")
	private Integer totalAddCount;
	/** 記録更新数 */
	@JsonProperty("total_update_count")
	private Integer totalUpdateCount;

	public Data[] getDatas() {
		return datas;
	}

	public Integer getTotalAddCount() {
		return totalAddCount;
	}

	public Integer getTotalUpdateCount() {
		return totalUpdateCount;
	}

	public void setDatas(Data[] datas) {
		this.datas = datas;
	}

	public void setTotalAddCount(Integer totalAddCount) {
		this.totalAddCount = totalAddCount;
	}

	public void setTotalUpdateCount(Integer totalUpdateCount) {
		this.totalUpdateCount = totalUpdateCount;
	}

	@Override
	public String toString() {
		// Lists the totals before datas. Arrays.toString prints null when datas was never set and
		// otherwise formats each element through Data.toString.
		return "UpdateMeasureDataResponse [totalAddCount=" + totalAddCount + ", totalUpdateCount="
				+ totalUpdateCount + ", datas=" + Arrays.toString(datas) + "]";
	}

	/**
	 * データ
	 */
	public static class Data {

		/** デバイス ID */
		private Short device;

		/** 追加数 */
		@JsonProperty("add_count")
		private Integer addCount;

		/** 更新数 */
		@JsonProperty("update_count")
		private Integer updateCount;

		/** Ex 312 Ex1 更新数 */
		@JsonProperty("312_ex1_update_count")
		private Integer ex312Ex1UpdateCount;

		/** Ex 312 Ex2 更新数 */
		@JsonProperty("312_ex2_update_count")
		private Integer ex312Ex2UpdateCount;

		/** Ex 312 Ex1 追加数 */
		@JsonProperty("312_ex1_add_count")
		private Integer ex312Ex1AddCount;

		/** Ex 312 Ex2 追加数 */
		@JsonProperty("312_ex2_add_count")
		private Integer ex312Ex2AddCount;

		/**
		 * Each Data reports one device. addCount and updateCount sit beside separate add and
		 * update counts for each of the two 312 extra arrays, whose JSON names begin with a digit
		 * and so need explicit mapping.
		 */
		public Integer getAddCount() {
			return addCount;
		}

		public Short getDevice() {
			return device;
		}

		public Integer getEx312Ex1AddCount() {
			return ex312Ex1AddCount;
		}

		public Integer getEx312Ex1UpdateCount() {
			return ex312Ex1UpdateCount;
		}

		public Integer getEx312Ex2AddCount() {
			return ex312Ex2AddCount;
		}

		public Integer getEx312Ex2UpdateCount() {
			return ex312Ex2UpdateCount;
		}

		public Integer getUpdateCount() {
			return updateCount;
		}

		public void setAddCount(Integer addCount) {
			this.addCount = addCount;
		}

		public void setDevice(Short device) {
			this.device = device;
		}

		public void setEx312Ex1AddCount(Integer ex312Ex1AddCount) {
			this.ex312Ex1AddCount = ex312Ex1AddCount;
		}

		public void setEx312Ex1UpdateCount(Integer ex312Ex1UpdateCount) {
			this.ex312Ex1UpdateCount = ex312Ex1UpdateCount;
		}

		public void setEx312Ex2AddCount(Integer ex312Ex2AddCount) {
			this.ex312Ex2AddCount = ex312Ex2AddCount;
		}

		public void setEx312Ex2UpdateCount(Integer ex312Ex2UpdateCount) {
			this.ex312Ex2UpdateCount = ex312Ex2UpdateCount;
		}

		public void setUpdateCount(Integer updateCount) {
			this.updateCount = updateCount;
		}

		@Override
		public String toString() {
			// Prints the counts in field declaration order, so the update counts come before the
			// add counts for the 312 fields; a null count appears as the text null.
			return "Data [device=" + device + ", addCount=" + addCount + ", updateCount="
					+ updateCount + ", ex312Ex1UpdateCount=" + ex312Ex1UpdateCount
					+ ", ex312Ex2UpdateCount=" + ex312Ex2UpdateCount + ", ex312Ex1AddCount="
					+ ex312Ex1AddCount + ", ex312Ex2AddCount=" + ex312Ex2AddCount + "]";
		}
	}
}
