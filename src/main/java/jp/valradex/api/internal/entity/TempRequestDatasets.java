/*
 * Request body wrapper that holds an array of Datasets. Each entry pairs a dataset_id with an
 * untyped dataset payload, and the payload is serialized exactly as given.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class TempRequestDatasets {

	private Datasets[] datasets;

	public Datasets[] getDatasets() {
		return datasets;
	}

	public void setDatasets(Datasets[] datasets) {
		this.datasets = datasets;
	}

	@Override
	public String toString() {
		return "TempRequestDatasets [datasets=" + Arrays.toString(datasets) + "]";
	}

	public static class Datasets {

		/**
		 * Typed Object so that any payload shape can be sent under the same dataset_id entry.
		 */
		private Object dataset;

		@JsonProperty("dataset_id")
		private String datasetId;

		public Object getDataset() {
			return dataset;
		}

		public String getDatasetId() {
			return datasetId;
		}

		public void setDataset(Object dataset) {
			this.dataset = dataset;
		}

		public void setDatasetId(String datasetId) {
			this.datasetId = datasetId;
		}

		@Override
		public String toString() {
			return "Datasets [datasetId=" + datasetId + ", dataset=" + dataset + "]";
		}
	}
}
