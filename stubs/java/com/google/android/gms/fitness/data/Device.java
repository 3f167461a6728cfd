/*
 * STAND-IN for com.google.android.gms.fitness.data.Device (play-services-fitness is not served):
 * the device a data source records on.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Objects;

public final class Device {

	public static final int TYPE_PHONE = 1;
	public static final int TYPE_TABLET = 2;

	private final String manufacturer;
	private final String model;
	private final String uid;
	private final int type;

	public Device(String manufacturer, String model, String uid, int type) {
		this.manufacturer = manufacturer;
		this.model = model;
		this.uid = uid;
		this.type = type;
	}

	/** This phone. */
	public static Device getLocalDevice(Context context) {
		String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Always a phone, even on a tablet; the real method takes the type from the hardware.
		return new Device(Build.MANUFACTURER, Build.MODEL, uid, TYPE_PHONE);
	}

	public String getModel() {
		return model;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Device)) {
			return false;
		}
		Device d = (Device) o;
		return type == d.type && Objects.equals(manufacturer, d.manufacturer) && Objects.equals(model, d.model)
				&& Objects.equals(uid, d.uid);
	}

	@Override
	public int hashCode() {
		return Objects.hash(manufacturer, model, uid, type);
	}

	@Override
	public String toString() {
		return "Device{" + manufacturer + ":" + model + ":" + uid + ":" + type + "}";
	}
}
