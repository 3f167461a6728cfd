/*
 * STAND-IN for com.google.android.gms.fitness.data.DataSet (play-services-fitness is not served):
 * the data points read for one data source.
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {

	private final DataSource dataSource;
	private final List<DataPoint> dataPoints = new ArrayList<>();

	private DataSet(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static DataSet create(DataSource dataSource) {
		return new DataSet(dataSource);
	}

	public void add(DataPoint dataPoint) {
		dataPoints.add(dataPoint);
	}

	public DataType getDataType() {
		return dataSource.getDataType();
	}

	public List<DataPoint> getDataPoints() {
		return dataPoints;
	}
}
