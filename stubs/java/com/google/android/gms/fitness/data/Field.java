/*
 * STAND-IN for com.google.android.gms.fitness.data.Field (play-services-fitness is not served):
 * the step count field.
 */
package com.google.android.gms.fitness.data;

public final class Field {

	public static final Field FIELD_STEPS = new Field();

	private Field() {
	}
}
