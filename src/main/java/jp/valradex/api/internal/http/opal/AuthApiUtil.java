/*
 * Parses auth responses into AccessKey objects and URL-encodes values. Both makeAccessKey
 * overloads parse through JSONParser and then call initKeyExpiresIn. The loginId overload stores
 * the key and secret encrypted with CryptUtility.encryptByUuid under loginId, while the other
 * overload writes them back unchanged.
 */
package jp.valradex.api.internal.http.opal;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.opal.AccessKey;
import jp.valradex.api.internal.http.HttpUtil;
import jp.valradex.api.internal.json.JSONParser;
import jp.valradex.api.internal.util.CryptUtility;

public class AuthApiUtil extends HttpUtil {
	public static AccessKey makeAccessKey(String result)
	        throws WatashiMoveException {
		JSONParser parser = new JSONParser();
		// Unknown JSON fields are ignored, and malformed JSON raises the exception this method
		// declares.
		AccessKey key = (AccessKey) parser.parse(result,
		        new TypeReference<AccessKey>() {
		        });
		String accessKey = key.getAccessKey();
		String accessKeySecret = key.getAccessKeySecret();
		key.setAccessKey(accessKey);
		key.setAccessKeySecret(accessKeySecret);
		key.initKeyExpiresIn();
		return key;
	}

	public static AccessKey makeAccessKey(String result, String loginId)
	        throws WatashiMoveException {
		JSONParser parser = new JSONParser();
		AccessKey key = (AccessKey) parser.parse(result,
		        new TypeReference<AccessKey>() {
		        });
		String accessKey = key.getAccessKey();
		String accessKeySecret = key.getAccessKeySecret();
		// encryptByUuid returns its input when encryption fails, so a stored value can remain
		// plaintext.
		key.setAccessKey(CryptUtility.encryptByUuid(accessKey, loginId));
		key.setAccessKeySecret(CryptUtility.encryptByUuid(accessKeySecret,
		        loginId));
		key.initKeyExpiresIn();
		return key;
	}

	public static String urlEncode(String value) {
		try {
			// Uses form encoding, so "a b&c" becomes "a+b%26c".
			String encoded = URLEncoder.encode(value, "UTF-8");
			return encoded;
		} catch (UnsupportedEncodingException e) {
			// Returns "" if UTF-8 is reported unsupported.
			return "";
		}
	}
}
