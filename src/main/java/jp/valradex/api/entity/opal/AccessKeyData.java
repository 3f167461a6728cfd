/*
 * Serializable counterpart of the access key values that stores the deadline as epoch milliseconds
 * in a Long instead of a Calendar. setKeyExpiresIn converts a Calendar to milliseconds (null stays
 * null) and getKeyExpiresIn rebuilds one from them.
 */
package jp.valradex.api.entity.opal;

import java.io.Serializable;
import java.util.Calendar;

/**
 * アクセスキーデータセット情報
 */
public class AccessKeyData implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable as long as the field layout is compatible.
	 */
	private static final long serialVersionUID = 6065267824179597477L;

	/** アクセスキー */
	private String accessKey;
	/** アクセスキーシークレット */
	private String accessKeySecret;
	/** アクセスキーの有効期限(sec) */
	private Integer accessKeyExpires;
	/** アクセスキーの有効期限(期限日時・MSec) */
	private Long keyExpiresInLong = null;

	/** アクセスキー */
	public String getAccessKey() { return accessKey; }

	/** アクセスキーシークレット */
	public String getAccessKeySecret() { return accessKeySecret; }

	/** アクセスキーの有効期限(sec) */
	public Integer getAccessKeyExpires() { return accessKeyExpires; }

	/** (内部データ)アクセスキーの有効期限(5分前・期限日時) */
	public Calendar getKeyExpiresIn() {
		// A new Calendar in the default time zone is built on each call, so changing the returned
		// object does not change the stored instant; null when no deadline is held.
		Calendar temp = null;
		if (keyExpiresInLong != null) {
			temp = Calendar.getInstance();
			temp.setTimeInMillis(keyExpiresInLong);
		}
		return temp;
	}

	/** アクセスキー */
	public void setAccessKey(String value) { accessKey = value; }

	/** アクセスキーシークレット */
	public void setAccessKeySecret(String value) { accessKeySecret = value; }

	/** アクセスキーの有効期限(sec) */
	public void setAccessKeyExpires(Integer value) { accessKeyExpires = value; }

	/** (内部データ)アクセスキーの有効期限(5分前・期限日時) */
	public void setKeyExpiresIn(Calendar value) { this.keyExpiresInLong = ((value == null)? null: value.getTimeInMillis()); }
}
