/*
 * Holds an access key, its secret and its lifetime in seconds, mapped to JSON by Jackson, and
 * turns them into and out of one AES-encrypted string. encodeAccessKey joins the non-null fields
 * as "name=value" pairs with '&' and encrypts the result with the configuration's encrypt key.
 * decodeAccessKey decrypts such a string and reads back the same three names. The deadline in
 * keyExpiresIn is not part of that string, so initKeyExpiresIn must be called after the lifetime
 * is set and before isKeyExpiresIn is relied on.
 */
package jp.valradex.api.entity.opal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.conf.Configuration;
import jp.valradex.api.internal.util.CryptUtility;
import jp.valradex.api.internal.util.WMUtility;

/**
 * アクセスキー情報
 */
public class AccessKey {
	/** アクセスキー */
	@JsonProperty("access_key")
	private String accessKey;
	/** アクセスキーシークレット */
	@JsonProperty("access_key_secret")
	private String accessKeySecret;
	/** アクセスキーの有効期限(sec) */
	@JsonProperty("access_key_expires")
	private Integer accessKeyExpires;

	/** アクセスキーの有効期限を早める秒数(5分前) */
	private final int DELAY_KEY_EXPIRES_IN = 5*60;
	/**
	 * Deadline computed by initKeyExpiresIn, five minutes before the key runs out; it stays null
	 * until then and whenever the lifetime is null, and equals and hashCode ignore it.
	 */
	private Calendar keyExpiresIn = null;

	/**
	 * A null input returns null before config is checked, so a null config only fails when there
	 * is something to decrypt; any decryption or split error is rethrown as WatashiMoveException
	 * with the same message.
	 */
	public static AccessKey decodeAccessKey(String encrypted, Configuration config) throws WatashiMoveException {
		if (encrypted == null) {
			return null;
		}

		// The message names "config" as the missing value.
		if (config == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%s\u306b\u5024\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002", "config"));
		}

		String[] items;
		try {
			String decrypted = CryptUtility.decryptAES(encrypted, config.getOpalSiteEncryptKey());
			items = decrypted.split("&");

		} catch (Exception e) {
			throw new WatashiMoveException(e.getMessage(), e);
		}

		Map<String, String> values = new HashMap<>();
		for (String item : items) {
			// The limit of 2 keeps any later '=' in the value, so "access_key_secret=a=b" gives
			// the value "a=b"; an item with no '=' is skipped, and a repeated name keeps its last
			// value.
			String dataStrs[] = item.split("=", 2);
			if (dataStrs.length < 2) {
				continue;
			}
			values.put(dataStrs[0], dataStrs[1]);
		}

		AccessKey instance = new AccessKey();
		// Names absent from the decrypted text leave their fields null.
		if (values.containsKey("access_key")) {
			instance.setAccessKey(values.get("access_key"));
		}
		if (values.containsKey("access_key_secret")) {
			instance.setAccessKeySecret(values.get("access_key_secret"));
		}
		if (values.containsKey("access_key_expires")) {
			// A value that WMUtility.isEmpty reports as empty gives a null lifetime; a non-numeric
			// value makes Integer.valueOf throw NumberFormatException, which is outside the try
			// and is not wrapped.
			if (!WMUtility.isEmpty(values.get("access_key_expires"))) {
				instance.setAccessKeyExpires(Integer.valueOf(values.get("access_key_expires")));
			} else {
				instance.setAccessKeyExpires(null);
			}
		}

		// keyExpiresIn is still null here; callers must run initKeyExpiresIn to get a deadline.
		return instance;
	}

	/**
	 * A null instance returns null. The LinkedHashMap fixes the order access_key,
	 * access_key_secret, access_key_expires and null fields are left out, e.g. key "k", secret
	 * "s", lifetime 3600 gives "access_key=k&access_key_secret=s&access_key_expires=3600" before
	 * encryption; with all fields null an empty string is encrypted.
	 */
	public static String encodeAccessKey(AccessKey instance, Configuration config) throws WatashiMoveException {
		if (instance == null) {
			return null;
		}
		if (config == null) {
			throw new WatashiMoveException(WMUtility.makeMessage("%s\u306b\u5024\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002", "config"));
		}

		String data;
		{
			LinkedHashMap<String, String> kvs = new LinkedHashMap<>();
			if (instance.getAccessKey() != null) {
				kvs.put("access_key", instance.getAccessKey());
			}
			if (instance.getAccessKeySecret() != null) {
				kvs.put("access_key_secret", instance.getAccessKeySecret());
			}
			if (instance.getAccessKeyExpires() != null) {
				kvs.put("access_key_expires", instance.getAccessKeyExpires().toString());
			}

			StringBuffer sb = new StringBuffer();
			// The separator is empty before the first pair and '&' after it, so the text never
			// starts or ends with '&'.
			String del = "";
			for (Map.Entry<String, String> e : kvs.entrySet()) {
				sb.append(del);
				sb.append(e.getKey());
				sb.append("=");
				sb.append(e.getValue());
				if ("".equals(del)) {
					del = "&";
				}
			}

			data = sb.toString();
		}

		try {
			return CryptUtility.encryptAES(data, config.getOpalSiteEncryptKey());
		} catch (Exception e) {
			// Encryption errors are wrapped the same way as in decodeAccessKey.
			throw new WatashiMoveException(e.getMessage(), e);
		}
	}

	/** アクセスキー */
	public String getAccessKey() { return accessKey; }

	/** アクセスキーシークレット */
	public String getAccessKeySecret() { return accessKeySecret; }

	/** アクセスキーの有効期限(sec) */
	public Integer getAccessKeyExpires() { return accessKeyExpires; }

	/** (内部データ)アクセスキーの有効期限(5分前・期限日時) */
	public Calendar getKeyExpiresIn() { return keyExpiresIn; }

	public void initKeyExpiresIn() {
		// The deadline is now plus the lifetime minus 300 seconds, e.g. a lifetime of 3600 puts it
		// 3300 seconds ahead; a lifetime of 300 or less puts it at or before now, so
		// isKeyExpiresIn returns false at once.
		Calendar tempCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		if (accessKeyExpires != null) {
			tempCal.add(Calendar.SECOND, (accessKeyExpires - DELAY_KEY_EXPIRES_IN));
		} else {
			tempCal = null;
		}
		keyExpiresIn = tempCal;
	}

	/** (内部データ)アクセスキーの有効期限をチェック(5分前・期限日時) */
	public boolean isKeyExpiresIn() {
		// Returns false once the deadline is at or before the current time and true otherwise,
		// including when no deadline has been set; Calendar.compareTo compares instants, so the
		// time zone does not change the result.
		if (keyExpiresIn != null) {
			Calendar temp = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
			if (keyExpiresIn.compareTo(temp) <= 0) {
				return false;
			}
		}
		return true;
	}

	/** アクセスキー */
	public void setAccessKey(String value) { accessKey = value; }

	/** アクセスキーシークレット */
	public void setAccessKeySecret(String value) { accessKeySecret = value; }

	/** アクセスキーの有効期限(sec) */
	public void setAccessKeyExpires(Integer value) { accessKeyExpires = value; }

	/** (内部データ)アクセスキーの有効期限(5分前・期限日時) */
	public void setKeyExpiresIn(Calendar value) { this.keyExpiresIn = value; }

	/** toString */
	@Override
	public String toString() {
		return "AccessKey [accessKey=" + accessKey + ", accessKeySecret=" + accessKeySecret + ", accessKeyExpires=" + accessKeyExpires + ", keyExpiresIn=" + keyExpiresIn + "]";
	}

	/** equals */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals an AccessKey.
		if (AccessKey.class != obj.getClass())
			return false;
		AccessKey other = (AccessKey) obj;
		if (accessKey == null) {
			if (other.accessKey != null)
				return false;
		} else if (!accessKey.equals(other.accessKey))
			return false;
		if (accessKeyExpires == null) {
			if (other.accessKeyExpires != null)
				return false;
		} else if (!accessKeyExpires.equals(other.accessKeyExpires))
			return false;
		if (accessKeySecret == null) {
			if (other.accessKeySecret != null)
				return false;
		} else if (!accessKeySecret.equals(other.accessKeySecret))
			return false;
		return true;
	}

	/** hashCode */
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal objects share a hash code.
		return Objects.hash(accessKey, accessKeyExpires, accessKeySecret);
	}
}
