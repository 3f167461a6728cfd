/*
 * Generic holder for a dataset fetch result: a result value and an array of Datasets, each
 * carrying a count, an id and a typed element array. It does no conversion itself.
 */
package jp.valradex.api.internal.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class TempGetResponseDatasets<T> {

	/**
	 * Datasets is a static nested class, so its E is independent of T; only the declared type ties
	 * them together here.
	 */
	private Datasets<T>[] datasets;

	private Integer result;

	public Datasets<T>[] getDatasets() {
		return datasets;
	}

	public Integer getResult() {
		return result;
	}

	public void setDatasets(Datasets<T>[] datasets) {
		this.datasets = datasets;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "TempGetResponseDatasets [result=" + result + ", datasets=" + Arrays.toString(datasets) + "]";
	}

	/**
	 * Each entry keeps the count and the elements as separate fields, and nothing here checks that
	 * count equals dataset.length.
	 */
	public static class Datasets<E> {

		private Integer count;

		private E[] dataset;

		@JsonProperty("dataset_id")
		private String datasetId;

		public Integer getCount() {
			return count;
		}

		public E[] getDataset() {
			return dataset;
		}

		public String getDatasetId() {
			return datasetId;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public void setDataset(E[] dataset) {
			this.dataset = dataset;
		}

		public void setDatasetId(String datasetId) {
			this.datasetId = datasetId;
		}

		@Override
		public String toString() {
			return "Datasets [count=" + count + ", datasetId=" + datasetId + ", dataset=" + Arrays.toString(dataset) + "]";
		}
	}
}
