/*
 * STAND-IN for com.google.android.gms.fitness.data.Value (play-services-fitness is not served):
 * an integer field value of a data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

	private boolean set;
	private int intValue;

	Value() {
	}

	public int asInt() {
		if (!set) {
			throw new IllegalStateException("Value is not set");
		}
		return intValue;
	}

	public void setInt(int value) {
		intValue = value;
		set = true;
	}

	@Override
	public String toString() {
		return set ? String.valueOf(intValue) : "unset";
	}
}
