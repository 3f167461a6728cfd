/*
 * Encrypts and decrypts strings with AES in three ways. The primary and secondary variants take
 * the AES key from the bytes of a string in ApiConfig, getIv for primary and getApiToken for
 * secondary. They use ECB with PKCS5 padding and carry the cipher text as Base64.
 * decryptWithDefaultKey decodes Base64 and decrypts in CBC mode with a key and IV built once and
 * cached in static fields. Cipher failures are logged, not thrown: ECB decryption gives null, CBC
 * decryption an empty string, and ECB encryption an empty byte array.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ユーティリティクラス (暗号・複合関連)
 */
public class CryptoUtil {

	private static final String TAG = "f";

	/**
	 * CBC用の初期ベクトル
	 */
	private static IvParameterSpec initVector;

	private static SecretKeySpec decryptionKey;

	/**
	 * コンストラクタではなにも生成しません
	 */
	private CryptoUtil(){
		//何も生成しない
	}

	/**
	 * Base64でデコード
	 *
	 * @param buf String Base64デコード対象
	 * @return byte[] Base64デコードされたもの
	 */
	private static byte[] decodeBase64(final String buf) {
		return Base64.decode(buf.getBytes(Charset.defaultCharset()), Base64.DEFAULT);
	}

	/**
	 * 文字列の復号を行う
	 * @param encryptStr String 暗号化されたのちBase64でエンコードされている文字列
	 * @return 復号された文字列
	 */
	public static String decryptWithPrimaryKey(final String encryptStr) {
        String decryptStr = null;
		if (encryptStr != null) {
			// The string from ApiConfig.getIv is used here as the AES key, since ECB takes no IV.
			// If its byte length is not a valid AES key size, init fails and null is returned.
			decryptStr = decryptEcb(ApiConfig.getIv(), decodeBase64(encryptStr));
		}
        return decryptStr;
	}

	public static String decryptWithSecondaryKey(final String encryptStr) {
		String decryptStr = null;
		if (encryptStr != null) {
			// Follows the same path as the primary variant with a different key string, so text
			// must be decrypted by the same variant that encrypted it.
			decryptStr = decryptEcb(ApiConfig.getApiToken(), decodeBase64(encryptStr));
		}
		return decryptStr;
	}

	private static String decryptCbc(SecretKeySpec key, IvParameterSpec ivParameterSpec, String encrypted) {
		String clear = "";
		try {
			// Null or empty input returns "" without touching the cipher.
			if(encrypted!=null&&!encrypted.equals("")){

                // Despite its name, this holds the decoded cipher text.
                byte[] rawKey = Base64.decode(encrypted, Base64.DEFAULT);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
                byte[] decrypted = cipher.doFinal(rawKey);
                // new String without a charset uses the platform default, the same as decryptEcb.
                clear = new String(decrypted);
            }
		} catch (Exception e) {
			Logger.logErrorDetail(TAG, e.getMessage(), e);
		}
		return clear;
	}

    private static String decryptEcb(final String key, final byte[] buf) {
        // The key bytes come from the default charset, as in encryptEcb, so encryption and
        // decryption build the same key from the same string.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(Charset.defaultCharset()), "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] bytePlain = cipher.doFinal(buf);
            return new String(bytePlain, Charset.defaultCharset());
        } catch (Exception e) {
            Logger.logErrorDetail(TAG, e.getMessage(), e);
        }
        return null;
    }

	public static String decryptWithDefaultKey(String encrypted) {
		SecretKeySpec key = getDecryptionKey();
		IvParameterSpec iv = getInitVector();
		return decryptCbc(key, iv, encrypted) ;
	}
	/**
	 * Base64でエンコード
	 *
	 * @param buf byte 	Base64エンコード対象
	 * @return String Base64エンコードされたもの
	 */
    private static String encodeBase64(final byte[] buf) {
        // DEFAULT wraps the output with newlines, which decodeBase64 accepts when reading it back.
        return Base64.encodeToString(buf, Base64.DEFAULT);
    }

    /**
	 * 文字列の暗号化を行う
	 * @param decryptStr String まずは暗号化されたのち、Base64でエンコードされる文字列
	 * @return encrypted
	 */
	public static String encryptWithPrimaryKey(final String decryptStr) {
        String encryptStr = null;
		if (decryptStr != null) {
			encryptStr = encodeBase64(encryptEcb(ApiConfig.getIv(), decryptStr));
		}
        return encryptStr;
	}

	public static String encryptWithSecondaryKey(final String decryptStr) {
		String encryptStr = null;
		if (decryptStr != null) {
			encryptStr = encodeBase64(encryptEcb(ApiConfig.getApiToken(), decryptStr));
		}
		return encryptStr;
	}

	private static byte[] encryptEcb(String key, String value) {
		// Returned on failure; encodeBase64 then turns it into "", not null.
		byte[] EMPTY = {};
		SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			return cipher.doFinal(value.getBytes(Charset.defaultCharset()));
		} catch (Exception e) {
			Logger.logErrorDetail(TAG, e.getMessage(), e);
		}
		return EMPTY;
	}

	private static synchronized IvParameterSpec getInitVector() {
		if (initVector == null) {
			// Created on first use and then reused; synchronized so that concurrent first calls
			// build only one instance.
			initVector = new IvParameterSpec("YOUR_IV_16_BYTES".getBytes());
		}
		return initVector;
	}

	private static synchronized SecretKeySpec getDecryptionKey() {
		if (decryptionKey == null) {
			// Built once under the class lock, like the IV, and shared by every
			// decryptWithDefaultKey call.
			decryptionKey = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
		}
		return decryptionKey;
	}
}
