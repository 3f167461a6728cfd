package jp.co.belnovan.android.watashimove2.storage;

import java.io.Serializable;

/**
 * The Class WmAccessInfo.
 * 画面アクセス情報
 * Screen Access Information
 */
@DatabaseTable
class WmAccessInfo implements Serializable {
	/**
	 * Fixed so that serialized entries stay readable after field changes; changing it breaks
	 * stored copies.
	 */
	private static final long serialVersionUID = 1800913895780892654L;

	/**
	 * Instantiates a new wm access info.
	 *
	 * @param key the key
	 * @param value the value
	 */
	WmAccessInfo(String key, String value) {
		// The key is stored in the "_id" column and acts as the row identity.
		this.key = key;
		this.value = value;
	}

	/** The key. */
	@DatabaseField(id = true, columnName = "_id")
	public String key;

	/** The value. */
	@DatabaseField
	public String value;
}
