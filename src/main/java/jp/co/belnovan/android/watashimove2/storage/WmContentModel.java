package jp.co.belnovan.android.watashimove2.storage;

import java.util.Locale;

/**
 * The Class WmContentModel.
 * コンテンツモデル
 * コンテンツプロバイダに登録するモデル情報。
 * Model information registered in the content provider.
 */
public class WmContentModel {

	/** The Constant "10". */
	private static final Integer CODE = 10;

	/** The type. */
	private final Class<?> type;

	/** The m index. */
	private final Integer mIndex;

	/**
	 * Instantiates a new wm content model.
	 *
	 * @param type the type
	 * @param index the index
	 */
	public WmContentModel(Class<?> type, Integer index) {
		this.type = type;
		mIndex = index;
	}

	/**
	 * Gets the URI match code for the whole table.
	 *
	 * @return code for all rows
	 */
	public Integer getAllCode() {
		// Each table owns a block of ten match codes. For example, index 3 gives 30 for the whole
		// table and 31 for one row. Indexes must be distinct and non-negative, because checkUri
		// treats negative codes as no match.
		return mIndex * CODE;
	}

	/**
	 * Gets the URI match code for a single row.
	 *
	 * @return code for one row
	 */
	public Integer getIdCode() {
		return mIndex * CODE + 1;
	}

	/**
	 * Gets the index.
	 *
	 * @return the index
	 */
	public Integer getIndex(){
		return mIndex;
	}

	/**
	 * Gets the type name.
	 *
	 * @return the type name
	 */
	public String getTypeName() {
		DatabaseTable table = type.getAnnotation(DatabaseTable.class);
		if (table != null && !table.tableName().isEmpty()) {
			return table.tableName();
		}
		// Locale.ENGLISH keeps lower-casing independent of the device locale. For example,
		// TransferHistory becomes "transferhistory". This name is also the URI path and the SQL
		// table name.
		return type.getSimpleName().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public Class<?> getType() {
		return type;
	}

	/**
	 * Gets the mine type for many.
	 *
	 * @return the mine type for many
	 */
	public String getMineTypeForMany() {
		return "vnd.android.cursor.dir/vnd.com.wm.home.provider." + getTypeName();
	}

	/**
	 * Gets the mine type for one.
	 *
	 * @return the mine type for one
	 */
	public String getMineTypeForOne() {
		return "vnd.android.cursor.item/vnd.com.wm.home.provider." + getTypeName();
	}
}
