/*
 * Part of the SERVER STAND-IN (test code, not shipped): the encodings the hosts share: hex, URL
 * encoding, AES/ECB, HMAC-SHA1, times of the servers' zone, and date ranges compared by digits.
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Codec {

	private Codec() {
	}

	/** Lower-case hex. */
	public static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Form encoding (UTF-8). */
	public static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AES/ECB/PKCS5Padding; a key or input that does not fit throws IllegalArgumentException. */
	public static byte[] aes(int mode, byte[] key, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static byte[] hmacSha1(byte[] key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A time in the servers' zone (Asia/Tokyo), in the given SimpleDateFormat pattern. */
	public static String tokyo(String pattern, long millis) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return format.format(new Date(millis));
	}

	/** Today in the servers' zone, yyyy-MM-dd. */
	public static String today() {
		return tokyo("yyyy-MM-dd", System.currentTimeMillis());
	}

	/** Now in the servers' zone, as the server API writes its times: yyyy-MM-ddTHH:mm:ss+09:00. */
	public static String now() {
		return tokyo("yyyy-MM-dd'T'HH:mm:ss'+09:00'", System.currentTimeMillis());
	}

	/**
	 * Whether a date of any of the app's forms lies within from and to (either null: open), its
	 * digits compared with theirs as far as both go.
	 */
	public static boolean within(String value, String from, String to) {
		String v = value.replaceAll("[^0-9]", "");
		return (from == null || compare(v, from.replaceAll("[^0-9]", "")) >= 0)
				&& (to == null || compare(v, to.replaceAll("[^0-9]", "")) <= 0);
	}

	private static int compare(String a, String b) {
		int n = Math.min(a.length(), b.length());
		return a.substring(0, n).compareTo(b.substring(0, n));
	}
}
