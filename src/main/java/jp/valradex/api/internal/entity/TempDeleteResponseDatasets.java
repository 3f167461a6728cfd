/*
 * Holds the result of a dataset delete call as a top-level result value plus one Datasets entry
 * per affected dataset; it is a plain holder whose snake_case JSON keys are bound through Jackson
 * annotations.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class TempDeleteResponseDatasets {

	private Datasets[] datasets;

	private Integer result;

	public Datasets[] getDatasets() {
		return datasets;
	}

	public Integer getResult() {
		return result;
	}

	public void setDatasets(Datasets[] datasets) {
		this.datasets = datasets;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" when no datasets array was set, so toString does not
		// throw.
		return "TempDeleteResponseDatasets [result=" + result + ", datasets=" + Arrays.toString(datasets) + "]";
	}

	/**
	 * Each entry pairs a dataset id with its del_count value, read from the JSON keys named in the
	 * annotations.
	 */
	public static class Datasets {

		@JsonProperty("dataset_id")
		private String datasetId;

		@JsonProperty("del_count")
		private Integer delCount;

		public String getDatasetId() {
			return datasetId;
		}

		public Integer getDelCount() {
			return delCount;
		}

		public void setDatasetId(String datasetId) {
			this.datasetId = datasetId;
		}

		public void setDelCount(Integer delCount) {
			this.delCount = delCount;
		}

		@Override
		public String toString() {
			return "Datasets [datasetId=" + datasetId + ", delCount=" + delCount + "]";
		}

	}
}
