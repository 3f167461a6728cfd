/*
 * STAND-IN for com.google.android.gms.fitness.data.DataType (play-services-fitness is not served):
 * the step count delta type.
 */
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Compares by identity; the real class compares name and fields.
 */
public final class DataType {

	public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);

	private final String name;
	private final List<Field> fields;

	private DataType(String name, Field... fields) {
		this.name = name;
		this.fields = Collections.unmodifiableList(Arrays.asList(fields));
	}

	public String getName() {
		return name;
	}

	public List<Field> getFields() {
		return fields;
	}
}
