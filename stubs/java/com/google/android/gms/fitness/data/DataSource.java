/*
 * STAND-IN for com.google.android.gms.fitness.data.DataSource (play-services-fitness is not
 * served): where data points come from (data type, raw or derived, app, stream, device).
 */
package com.google.android.gms.fitness.data;

public final class DataSource {

	public static final int TYPE_RAW = 0;
	public static final int TYPE_DERIVED = 1;

	private final DataType dataType;
	private final int type;
	private final String appPackageName;
	private final String streamName;
	private final Device device;

	private DataSource(Builder builder) {
		this.dataType = builder.dataType;
		this.type = builder.type;
		this.appPackageName = builder.appPackageName;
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

	@Override
	public String toString() {
		return "DataSource{" + (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + ":"
				+ appPackageName + ":" + device + ":" + streamName + "}";
	}

	public static final class Builder {
		private DataType dataType;
		private int type = -1;
		private String appPackageName;
		private String streamName = "";
		private Device device;

		public Builder setDataType(DataType dataType) {
			this.dataType = dataType;
			return this;
		}

		public Builder setType(int type) {
			this.type = type;
			return this;
		}

		public Builder setAppPackageName(String packageName) {
			this.appPackageName = packageName;
			return this;
		}

		public Builder setStreamName(String streamName) {
			this.streamName = streamName == null ? "" : streamName;
			return this;
		}

		public Builder setDevice(Device device) {
			this.device = device;
			return this;
		}

		public DataSource build() {
			if (dataType == null) {
				throw new IllegalStateException("Must set data type");
			}
			if (type < 0) {
				throw new IllegalStateException("Must set data source type");
			}
			return new DataSource(this);
		}
	}
}
