package jp.co.belnovan.android.watashimove2.storage;

/**
 * The Class DeviceTypeSelection.
 * 発⾔時使⽤デバイス種別選択
 * <ul>
 *     <li>投稿種別ごとに選択したデバイス種別を保持している。</li>
 *     <li>アカウントごとに保持を分けている。</li>
 * </ul>
 * <ul>
 * <li>Selected device type is held by the post type. </ li>
 * <li>Held separately for each account.</ li>
 * </ul>
 */
@DatabaseTable
public class DeviceTypeSelection {

	/** The _id. */
	@DatabaseField(id = true, autoincrement = true)
	public Long id;

	/** The account id. */
	@DatabaseField
	public Long accountId;

	/**
	 * 投稿種別
	 * Post Type
	 */
	@DatabaseField
	public String postType;

	/**
	 * デバイス種別
	 * Device Type 
	 */
	@DatabaseField
	public String deviceType;
}
