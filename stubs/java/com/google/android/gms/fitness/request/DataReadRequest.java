/*
 * STAND-IN for com.google.android.gms.fitness.request.DataReadRequest (play-services-fitness is
 * not served): which data sources to read over which time range.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

	private final List<DataSource> dataSources;
	private final long startMillis;
	private final long endMillis;

	private DataReadRequest(Builder builder) {
		this.dataSources = builder.dataSources;
		this.startMillis = builder.startMillis;
		this.endMillis = builder.endMillis;
	}

	public List<DataSource> getDataSources() {
		return dataSources;
	}

	public long getStartTime(TimeUnit timeUnit) {
		return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
	}

	public long getEndTime(TimeUnit timeUnit) {
		return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
	}

	public static final class Builder {
		private final List<DataSource> dataSources = new ArrayList<>();
		private long startMillis;
		private long endMillis;

		public Builder read(DataSource dataSource) {
			dataSources.add(dataSource);
			return this;
		}

		public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
			this.startMillis = timeUnit.toMillis(start);
			this.endMillis = timeUnit.toMillis(end);
			return this;
		}

		/**
		 * No checks here: the real builder throws when no source is given or the time range is
		 * missing or reversed.
		 */
		public DataReadRequest build() {
			return new DataReadRequest(this);
		}
	}
}
