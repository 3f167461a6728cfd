package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.UUID;

/**
 * UUIDs of the GATT services, characteristics and descriptors the drivers use.
 * <p>
 * Standard Bluetooth SIG attributes use the SIG base UUID (0000xxxx-0000-1000-8000-00805f9b34fb).
 * The code gives no value for the wellness-link service of the devices and its characteristics;
 * those below are this project's own values (574cxxxx-0000-4000-8000-000000000000, "WL"), used
 * consistently by the library and by device stand-ins:
 * service 574c1000; system command 574c1001; block communication In01..In04 574c1011..574c1014
 * (device to phone, notify and read); Out01..Out04 574c1021..574c1024 (phone to device, write).
 */
public final class BLEUuids {

	private static final String SIG_BASE_SUFFIX = "-0000-1000-8000-00805f9b34fb";
	/** This project's own base for the wellness-link attributes (not given by the code). */
	private static final String WL_BASE_SUFFIX = "-0000-4000-8000-000000000000";

	private BLEUuids() {
	}

	private static UUID sig(String shortUuid) {
		return UUID.fromString("0000" + shortUuid + SIG_BASE_SUFFIX);
	}

	private static UUID wl(String shortUuid) {
		return UUID.fromString("574c" + shortUuid + WL_BASE_SUFFIX);
	}

	/** Services. */
	public static final class Service {
		private Service() {
		}

		/** Device Information (SIG 0x180A). */
		public static final UUID DEVICE_INFORMATION = sig("180a");
		/** Wellness-link service of the devices (project's own value). */
		public static final UUID IXDADEX_WELLNESS_LINK = wl("1000");
	}

	/** Characteristics. */
	public static final class Characteristic {
		private Characteristic() {
		}

		/** System ID (SIG 0x2A23), in Device Information. */
		public static final UUID SYSTEM_ID = sig("2a23");
		/** System command: registration, authentication and encryption-state exchange (project's own value). */
		public static final UUID IXDADEX_SYSTEM_COM = wl("1001");
		/** Block communication, device to phone, blocks 1 to 4 (project's own values). */
		public static final UUID IXDADEX_BLOCK_COM_IN_01 = wl("1011");
		public static final UUID IXDADEX_BLOCK_COM_IN_02 = wl("1012");
		public static final UUID IXDADEX_BLOCK_COM_IN_03 = wl("1013");
		public static final UUID IXDADEX_BLOCK_COM_IN_04 = wl("1014");
		/** Block communication, phone to device, blocks 1 to 4 (project's own values). */
		public static final UUID IXDADEX_BLOCK_COM_OUT_01 = wl("1021");
		public static final UUID IXDADEX_BLOCK_COM_OUT_02 = wl("1022");
		public static final UUID IXDADEX_BLOCK_COM_OUT_03 = wl("1023");
		public static final UUID IXDADEX_BLOCK_COM_OUT_04 = wl("1024");
	}

	/** Descriptors. */
	public static final class Descriptor {
		private Descriptor() {
		}

		/** Client Characteristic Configuration (SIG 0x2902). */
		public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = sig("2902");
	}
}
