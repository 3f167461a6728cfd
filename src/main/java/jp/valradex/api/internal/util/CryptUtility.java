/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding and carries the ciphertext as Base64
 * text, mainly to store access keys and tokens. The base key comes from getLocalKey, which
 * decrypts ENCREPTED_SDK_KEY through CryptoUtil on every call. decrypt uses the base key's UTF-8
 * bytes directly, while the ByUuid methods hash it together with a uuid into a per-user key. A
 * value encrypted with one uuid must be decrypted with that same uuid. The AccessKey and
 * AccessToken helpers build new objects, passing the secret fields through the ByUuid methods and
 * copying the expiry fields as they are.
 */
package jp.valradex.api.internal.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.CryptoUtil;
import jp.valradex.api.entity.AccessToken;
import jp.valradex.api.entity.opal.AccessKey;

public class CryptUtility {
	/**
	 * Only getLocalKey reads this encrypted text.
	 */
	private static String ENCREPTED_SDK_KEY = "/k6h/F8vrwBgBjTVrTjaP/cAzMAyWsjYMV5LMXLEBVxZfzXN88bn6kIXBlwweLU3\n";

	/**
	 * A SHA-256 digest is already 32 bytes, so the Arrays.copyOf(key, 32) calls keep it whole,
	 * which gives an AES-256 key.
	 */
	private static final int KEY_LENGTH = 32;

	private static final String KEY_CREATE_ALGORITHM_NAME = "SHA-256";

	/**
	 * Empty input returns "", while an empty local key or any failure returns the input unchanged.
	 */
	public static String decrypt(String value) {
		try {
			if (WMUtility.isEmpty(value))
				return "";
			String localKey = getLocalKey();
			if (WMUtility.isEmpty(localKey))
				return value;
			// The local key's UTF-8 bytes are used as the AES key, so they must be 16, 24 or 32
			// bytes long, or init throws.
			value = decryptAES(value, localKey);
		} catch (Exception e) {
			// on failure the input is returned unchanged
		}
		return value;

	}

	public static String decryptAES(String text, String key)
	        throws UnsupportedEncodingException, InvalidKeyException,
	        NoSuchAlgorithmException, BadPaddingException,
	        IllegalBlockSizeException, NoSuchPaddingException {
		return decryptAES(text, key.getBytes("UTF-8"));
	}

	public static String decryptAES(String text, byte[] key)
	        throws UnsupportedEncodingException, InvalidKeyException,
	        NoSuchAlgorithmException, BadPaddingException,
	        IllegalBlockSizeException, NoSuchPaddingException {
		if (WMUtility.isEmpty(text))
			return text;
		SecretKeySpec keySpec = new SecretKeySpec(key, 0,
		        key.length, "AES");
		byte[] textBytes = text.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Mode 2 is Cipher.DECRYPT_MODE. The text is Base64-decoded first, which reverses the last
		// step of encryptAES.
		cipher.init(2, keySpec);
		byte[] encrypted = AppUtils.base64Decode(textBytes);
		byte[] decrypted = cipher.doFinal(encrypted);
		return new String(decrypted, "UTF-8");
	}

	/**
	 * Null in gives null out; otherwise a new object is returned.
	 */
	public static AccessKey decryptAccessKey(AccessKey accessKey,
	        String uuid) {
		AccessKey result = null;
		if (accessKey != null) {
			result = new AccessKey();
			result.setAccessKey(decryptByUuid(accessKey.getAccessKey(),
			        uuid));
			result
			        .setAccessKeySecret(decryptByUuid(accessKey
			                .getAccessKeySecret(), uuid));
			result.setAccessKeyExpires(accessKey.getAccessKeyExpires());
			result.setKeyExpiresIn(accessKey.getKeyExpiresIn());
		}
		return result;
	}

	/**
	 * Decrypts the token, token secret and session handle, and copies the three expiry values
	 * unchanged.
	 */
	public static AccessToken decryptAccessToken(AccessToken accessToken,
	        String uuid) {
		AccessToken result = null;
		if (accessToken != null) {
			result = new AccessToken();
			result.setOauthToken(decryptByUuid(accessToken
			        .getOauthToken(), uuid));
			result.setOauthTokenSecret(decryptByUuid(accessToken
			        .getOauthTokenSecret(), uuid));
			result.setOauthSessionHandle(decryptByUuid(accessToken
			        .getOauthSessionHandle(), uuid));
			result
			        .setOauthAuthorizationExpiresIn(accessToken
			                .getOauthAuthorizationExpiresIn());
			result.setOauthExpiresIn(accessToken.getOauthExpiresIn());
			result.setTokenExpiresIn(accessToken.getTokenExpiresIn());
		}
		return result;
	}

	/**
	 * For local key "K" and uuid "u", the key is the SHA-256 of the UTF-8 bytes of "Ku". A null
	 * uuid appends the text "null", so a key is still derived. Failures return the input
	 * unchanged.
	 */
	public static String decryptByUuid(String value, String uuid) {
		try {
			if (WMUtility.isEmpty(value))
				return value;
			String localKey = getLocalKey();
			if (WMUtility.isEmpty(localKey))
				return value;
			// key = first 32 bytes of SHA-256(localKey + uuid)
			StringBuilder builder = new StringBuilder(localKey);
			builder.append(uuid);
			byte[] key = MessageDigest.getInstance("SHA-256").digest(
			        builder.toString().getBytes("UTF-8"));
			key = Arrays.copyOf(key, 32);
			value = decryptAES(value, key);
		} catch (Exception e) {
			// on failure the input is returned unchanged
		}
		return value;
	}

	public static String encryptAES(String text, String key)
	        throws UnsupportedEncodingException, InvalidKeyException,
	        NoSuchAlgorithmException, BadPaddingException,
	        IllegalBlockSizeException, NoSuchPaddingException {
		return encryptAES(text, key.getBytes("UTF-8"));
	}

	public static String encryptAES(String text, byte[] key)
	        throws UnsupportedEncodingException, InvalidKeyException,
	        NoSuchAlgorithmException, BadPaddingException,
	        IllegalBlockSizeException, NoSuchPaddingException {
		if (WMUtility.isEmpty(text))
			return text;
		SecretKeySpec keySpec = new SecretKeySpec(key, 0,
		        key.length, "AES");
		byte[] textBytes = text.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Mode 1 is Cipher.ENCRYPT_MODE. PKCS5 padding rounds up to whole 16-byte blocks, so a
		// 5-byte or a 15-byte text encrypts to 16 bytes and a 16-byte text to 32 bytes, before
		// Base64 encoding.
		cipher.init(1, keySpec);
		byte[] encrypted = cipher.doFinal(textBytes);
		byte[] encoded = AppUtils.base64Encode(encrypted);
		return new String(encoded, "UTF-8");
	}

	/**
	 * Mirrors decryptAccessKey, so the same uuid must be given when decrypting.
	 */
	public static AccessKey encryptAccessKey(AccessKey accessKey,
	        String uuid) {
		AccessKey result = null;
		if (accessKey != null) {
			result = new AccessKey();
			result.setAccessKey(encryptByUuid(accessKey.getAccessKey(),
			        uuid));
			result
			        .setAccessKeySecret(encryptByUuid(accessKey
			                .getAccessKeySecret(), uuid));
			result.setAccessKeyExpires(accessKey.getAccessKeyExpires());
			result.setKeyExpiresIn(accessKey.getKeyExpiresIn());
		}
		return result;
	}

	/**
	 * Encrypts the three token strings with encryptByUuid and copies the expiry values.
	 */
	public static AccessToken encryptAccessToken(AccessToken accessToken,
	        String uuid) {
		AccessToken result = null;
		if (accessToken != null) {
			result = new AccessToken();
			result.setOauthToken(encryptByUuid(accessToken
			        .getOauthToken(), uuid));
			result.setOauthTokenSecret(encryptByUuid(accessToken
			        .getOauthTokenSecret(), uuid));
			result.setOauthSessionHandle(encryptByUuid(accessToken
			        .getOauthSessionHandle(), uuid));
			result
			        .setOauthAuthorizationExpiresIn(accessToken
			                .getOauthAuthorizationExpiresIn());
			result.setOauthExpiresIn(accessToken.getOauthExpiresIn());
			result.setTokenExpiresIn(accessToken.getTokenExpiresIn());
		}
		return result;
	}

	/**
	 * Empty input, an empty local key or a failure returns the value unencrypted.
	 */
	public static String encryptByUuid(String value, String uuid) {
		try {
			if (WMUtility.isEmpty(value))
				return value;
			String localKey = getLocalKey();
			if (WMUtility.isEmpty(localKey))
				return value;
			// key = first 32 bytes of SHA-256(localKey + uuid)
			StringBuilder builder = new StringBuilder(localKey);
			builder.append(uuid);
			byte[] key = MessageDigest.getInstance("SHA-256").digest(
			        builder.toString().getBytes("UTF-8"));
			key = Arrays.copyOf(key, 32);
			value = encryptAES(value, key);
		} catch (Exception e) {
			// on failure the input is returned unchanged
		}
		return value;
	}

	/**
	 * Nothing is cached, so each call decrypts the embedded key again.
	 */
	public static String getLocalKey() {
		return CryptoUtil.decryptWithDefaultKey(ENCREPTED_SDK_KEY);
	}
}
