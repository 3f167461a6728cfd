/*
 * STAND-IN for com.google.android.gms.fitness.data.DataPoint (play-services-fitness is not
 * served): one reading over a time interval, with a value per field of its data type.
 */
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

	private final DataSource originalDataSource;
	private final Map<Field, Value> values = new LinkedHashMap<>();
	private long startNanos;
	private long endNanos;

	private DataPoint(DataSource dataSource) {
		this.originalDataSource = dataSource;
		for (Field field : dataSource.getDataType().getFields()) {
			values.put(field, new Value());
		}
	}

	/** A point recorded by the given source; set its interval and values before inserting it. */
	public static DataPoint create(DataSource dataSource) {
		return new DataPoint(dataSource);
	}

	public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
		this.startNanos = timeUnit.toNanos(startTime);
		this.endNanos = timeUnit.toNanos(endTime);
		return this;
	}

	public DataType getDataType() {
		return originalDataSource.getDataType();
	}

	public DataSource getOriginalDataSource() {
		return originalDataSource;
	}

	public Value getValue(Field field) {
		return values.get(field);
	}

	public long getStartTime(TimeUnit timeUnit) {
		return timeUnit.convert(startNanos, TimeUnit.NANOSECONDS);
	}

	public long getEndTime(TimeUnit timeUnit) {
		return timeUnit.convert(endNanos, TimeUnit.NANOSECONDS);
	}
}
