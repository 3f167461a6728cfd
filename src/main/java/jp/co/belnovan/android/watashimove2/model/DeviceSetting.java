/*
 * Describes a device's settings: a device code, a model and a use number, plus lists of current
 * and per-number SettingInfo entries. It implements Serializable with fixed serialVersionUID
 * values, so instances, including the inner CurrentInfo and NumberInfo items, can go through Java
 * serialization.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * デバイス設定
 */
public class DeviceSetting implements Serializable {

	private static final long serialVersionUID = 758973404422927707L;

	public Short device;

	public String model;

	@SerializedName("use_number")
	public int useNumber;

	/**
	 * デフォルトコンストラクタ
	 */
	public DeviceSetting() {
	}

	/**
	 * コンストラクタ
	 */
	public DeviceSetting(Short device, String model, int useNumber) {
		this.device = device;
		this.model = model;
		this.useNumber = useNumber;
	}

	/**
	 * コンストラクタ
	 */
	public DeviceSetting(String model, int useNumber) {
		this.model = model;
		this.useNumber = useNumber;
	}

	public List<CurrentInfo> currentinfo;

	/**
	 * A non-static inner class, so each instance holds a reference to an enclosing DeviceSetting,
	 * and that reference is serialized along with it.
	 */
	public class CurrentInfo implements Serializable {

		private static final long serialVersionUID = 8354013647579871798L;
		public SettingInfo settinginfo;

	}

	public List<NumberInfo> numberinfo;

	/**
	 * Like CurrentInfo, but it also tags its SettingInfo with an int number, which is 0 when never
	 * set.
	 */
	public class NumberInfo implements Serializable {

		private static final long serialVersionUID = 7940056396054399923L;

		public int number;
		public SettingInfo settinginfo;

	}

}
