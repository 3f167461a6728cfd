/*
 * STAND-IN for com.google.android.gms.fitness.data.Value (play-services-fitness is not served):
 * an integer field value of a data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

	private int intValue;

	Value() {
	}

	public int asInt() {
		return intValue;
	}

	public void setInt(int value) {
		intValue = value;
	}

	/** The app logs the value. */
	@Override
	public String toString() {
		return String.valueOf(intValue);
	}
}
