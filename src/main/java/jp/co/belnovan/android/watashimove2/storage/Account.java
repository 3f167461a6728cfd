package jp.co.belnovan.android.watashimove2.storage;

import java.io.Serializable;

import jp.co.belnovan.android.watashimove2.type.Gender;

/**
 * The Class Account.
 * アカウント
 * Account
 */
@DatabaseTable
public class Account implements Serializable {
	/**
	 * Fixed so that serialized Account objects stay readable after field changes; changing it
	 * makes stored copies fail to deserialize.
	 */
	private static final long serialVersionUID = -8668160973824002238L;

	/** The account id. */
	@DatabaseField(id = true)
    public Long accountId;

	/** The name. */
	@DatabaseField
    public String name;

	/** The height. */
	@DatabaseField
    public Double height;

	/** The sex. */
	@DatabaseField
    public Gender sex;
}
