/*
 * Holds a response made of an Integer result and an array of Datasets, each pairing a dataset id
 * with an update count read from the JSON keys dataset_id and upd_count; it only stores and prints
 * these values.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class TempUpdateResponseDatasets {

	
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
		return "TempUpdateResponseDatasets [result=" + result + ", datasets=" + Arrays.toString(datasets) + "]";
	}

	/**
	 * Static, so it can be created without an outer instance, unlike the inner Data of the update
	 * request.
	 */
	public static class Datasets{
		@JsonProperty("dataset_id")
		private String datasetId;
		@JsonProperty("upd_count")
		private Integer updCount;
		public String getDatasetId() {
			return datasetId;
		}
		public Integer getUpdCount() {
			return updCount;
		}
		public void setDatasetId(String datasetId) {
			this.datasetId = datasetId;
		}
		public void setUpdCount(Integer updCount) {
			this.updCount = updCount;
		}
		
		@Override
		public String toString() {
			return "Datasets [datasetId=" + datasetId + ", updCount=" + updCount + "]";
		}
		
	}
}
