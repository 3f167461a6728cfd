/*
 * STAND-IN for com.google.android.gms.fitness.data.DataSource (play-services-fitness is not
 * served): where data points come from. Of what the app sets, the data type, the stream name and
 * the device are read back; the type (raw or derived) and the app package name are not.
 */
package com.google.android.gms.fitness.data;

public final class DataSource {

	public static final int TYPE_RAW = 0;
	public static final int TYPE_DERIVED = 1;

	private final DataType dataType;
	private final String streamName;
	private final Device device;

	private DataSource(Builder builder) {
		this.dataType = builder.dataType;
		this.streamName = builder.streamName;
		this.device = builder.device;
	}

	public DataType getDataType() {
		return dataType;
	}

	public String getStreamName() {
		return streamName;
	}

	public Device getDevice() {
		return device;
	}

	public static final class Builder {
		private DataType dataType;
		private String streamName = "";
		private Device device;

		public Builder setDataType(DataType dataType) {
			this.dataType = dataType;
			return this;
		}

		public Builder setType(int type) {
			return this;
		}

		public Builder setAppPackageName(String packageName) {
			return this;
		}

		public Builder setStreamName(String streamName) {
			this.streamName = streamName;
			return this;
		}

		public Builder setDevice(Device device) {
			this.device = device;
			return this;
		}

		public DataSource build() {
			return new DataSource(this);
		}
	}
}
