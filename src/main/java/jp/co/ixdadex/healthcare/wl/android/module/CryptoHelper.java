/*
 * Encrypts and decrypts byte arrays, and decrypts hex strings to text, using AES/CBC/PKCS5Padding.
 * Each call builds a fresh Cipher from keyText, whose bytes serve as both the key and the IV.
 * Changing keyText therefore changes both and makes earlier ciphertext undecryptable, and the same
 * input always yields the same output.
 */
package jp.co.ixdadex.healthcare.wl.android.module;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoHelper {
	/**
	 * The bytes of keyText must be 16 long to work as the IV, since that is the AES block size; 16
	 * bytes is also a valid AES key length.
	 */
	private final String keyText = "KEY_PLACEHOLDER0";
	private final String algorithm = "AES";
	private final String transformation = "AES/CBC/PKCS5Padding";

	/**
     * HEX 文字列をバイト配列にする
     * @param hex
     * @return
     */
    private byte[] hexToBytes(String hex) {
    	// Expects an even-length hex string: a trailing odd character is ignored and a non-hex
    	// pair throws NumberFormatException. byteValue wraps values, so "FF" becomes -1.
    	byte data[] = new byte[hex.length()/2];
    	for (int i=0; i<data.length; i++) {
        	int pos = i*2;
    		data[i] = Integer.valueOf(hex.substring(pos, pos+2), 16).byteValue();
    	}
    	return data;
    }
    
    /**
     * HEX を変換
     * @param hex
     * @return
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    String decryptHex(String hex)
			throws 	InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
	       			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	// Null or empty input is returned unchanged, without any decryption.
    	if (hex == null || hex.equals("")) {
    		return hex;
    	}
    	
    	// The decoded ciphertext must be a multiple of 16 bytes, or doFinal throws
    	// IllegalBlockSizeException; wrong padding throws BadPaddingException.
    	byte[] data = hexToBytes(hex);

    	// 復号
    	SecretKeySpec sks = new SecretKeySpec(keyText.getBytes(), algorithm);
		Cipher cipher = Cipher.getInstance(transformation);
        IvParameterSpec ips = new IvParameterSpec(keyText.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, sks, ips);

        // The plaintext bytes are decoded with the platform default charset.
        return new String(cipher.doFinal(data));
    }
    
    /**
     * 暗号化
     * @param text
     * @return
     */
    byte[] encrypt(byte[] text)
    		throws 	InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
    				BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	byte[] ret = text;
    	// Null or empty input is returned as is. Otherwise padding grows the output to the next
    	// multiple of 16 bytes: 5 bytes become 16, and 16 bytes become 32.
    	if (text != null && text.length != 0) {
	        SecretKeySpec sks = new SecretKeySpec(keyText.getBytes(), algorithm);
			Cipher cipher = Cipher.getInstance(transformation);
	        IvParameterSpec ips = new IvParameterSpec(keyText.getBytes());
	        cipher.init(Cipher.ENCRYPT_MODE, sks, ips);
	        ret = cipher.doFinal(text);
    	}
    	return ret;
    }
    
    /**
     * 複号化
     * @param text
     * @return
     */
    byte[] decrypt(byte[] text)
    		throws 	InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
    				BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    	byte[] ret = text;
    	// Follows the same rules as encrypt, so decrypt(encrypt(x)) returns x for any non-empty x.
    	if (text != null && text.length != 0) {
	        SecretKeySpec sks = new SecretKeySpec(keyText.getBytes(), algorithm);
			Cipher cipher = Cipher.getInstance(transformation);
	        IvParameterSpec ips = new IvParameterSpec(keyText.getBytes());
	        cipher.init(Cipher.DECRYPT_MODE, sks, ips);
	        ret = cipher.doFinal(text);
    	}
    	return ret;
    }
}
