/*
 * Base for requests sent as a form POST with an HMAC-signed Authorization header. A subclass sets
 * context, userToken and url and supplies getData. createBodyBytes and createHeader both read
 * getData, so the signed text matches the sent body as long as getData returns the same string
 * each time. The header combines the configured client id, a token looked up from userToken, and a
 * signature over the method, date, url and data. The date is computed once and then reused by both
 * the Date header and the signature.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.EmdTokenManager;
import jp.co.belnovan.android.watashimove2.util.Logger;

public abstract class SignedRequest {

    private static final String TAG = "a";
    protected String userToken;

    /**
     * Writes lower-case hex with two digits per byte. Masking with 0xff turns a negative byte such
     * as -1 into 255, giving ff instead of a sign-extended value.
     */
    private String toHexString(byte[] bytes) {
        Logger.logDetail(TAG, "convertHex", "START");
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        Logger.logDetail(TAG, "convertHex", "END");
        return sb.toString();
    }

    /**
     * The HMAC-SHA1 digest is 20 bytes, which hex-encode to 40 characters. Those 40 ASCII
     * characters, not the raw digest, are then Base64-encoded into 56 characters. Base64.DEFAULT
     * ends its output with a newline, which trim removes before URL encoding turns +, / and = into
     * percent escapes. Any crypto or encoding failure yields an empty signature, and the header is
     * still built with it.
     */
    private String createSignature() {
        Logger.logDetail(TAG, "createSignature", "START");

        String signature = "";

        try {
            String text = createSignatureText();

            String apiToken = ApiConfig.getApiToken();
            SecretKeySpec signingKey = new SecretKeySpec(apiToken.getBytes(), "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            byte[] textBytes = text.getBytes();
            byte[] hmac = mac.doFinal(textBytes);

            String hash = toHexString(hmac);
            Logger.logInfo(TAG, "createSignature: hash: " + hash);

            String base64Str = Base64.encodeToString(hash.getBytes(), Base64.DEFAULT);
            Logger.logInfo(TAG, "createSignature: base64Str: " + base64Str);

            signature = URLEncoder.encode(base64Str.trim(), "UTF-8");
            Logger.logInfo(TAG, "createSignature: signature: " + signature);

            Logger.logDetail(TAG, "createSignature", "END");
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            Logger.logErrorDetail(TAG, "createSignature", e);
            Logger.logDetail(TAG, "createSignature", "END");
        }
        return signature;
    }

    /**
     * Joins POST, the date, the url and the body with &, each one URL-encoded. The body is already
     * form-encoded by getData, so its percent signs are encoded a second time here, with %
     * becoming %25. If encoding fails, the whole text is reset to empty.
     */
    private String createSignatureText() {
        Logger.logDetail(TAG, "createSignatureText", "START");
        String signatureText = "";
        try {
            signatureText = signatureText + "POST";
            signatureText = signatureText + "&" + URLEncoder.encode(getDate(), "UTF-8");
            signatureText = signatureText + "&" + URLEncoder.encode(url, "UTF-8");
            signatureText = signatureText + "&" + URLEncoder.encode(getData(), "UTF-8");
            Logger.logDetail(TAG, "createSignatureText", "text created");

            Logger.logDetail(TAG, "createSignatureText", "END");
        } catch (UnsupportedEncodingException e) {
            signatureText = "";
            Logger.logErrorDetail(TAG, "createSignatureText", e);
            Logger.logDetail(TAG, "createSignatureText", "END");
        }
        return signatureText;
    }

    /**
     * The value is Appli followed by the client id, the token and the signature, separated by
     * colons. The signature is URL-encoded Base64, so it contains no colon.
     */
    private String createAuthorization() {
        Logger.logDetail(TAG, "getAuthorization", "START");

        String authorization = String.format("Appli %s:%s:%s",
                ApiConfig.getClientId(),
                getEmdToken(),
                createSignature());

        Logger.logDetail(TAG, "getAuthorization", "authorization created");

        Logger.logDetail(TAG, "getAuthorization", "END");
        return authorization;
    }

    protected Context context;

    protected String url;

    /**
     * Filled lazily by getDate and never reset in this class. Every request built from the same
     * instance therefore carries the first time obtained.
     */
    protected String date;

    private String getDate() {
        Logger.logDetail(TAG, "getDate", "START");
        if (date == null) {
            date = getRfc1123Time();
        }
        Logger.logDetail(TAG, "getDate", "END");
        return date;
    }

    private String getEmdToken() {
        Logger.logDetail(TAG, "getEmdToken", "START");

        HashMap<String, String> emdTokenMap = EmdTokenManager.parseEmdToken(context, userToken);

        Logger.logDetail(TAG, "getEmdToken", "END");

        return emdTokenMap.get("emdtoken");
    }

    protected abstract String getData();

    /**
     * After getData's URL encoding the body is plain ASCII, so the platform default charset used
     * by getBytes does not alter it. An empty data string gives an empty array, not null.
     */
    protected byte[] createBodyBytes() {
        Logger.logDetail(TAG, "createBodyBytes", "START");

        String body = getData();
        Logger.logDetail(TAG, "createBodyBytes", "body created");

        Logger.logDetail(TAG, "createBodyBytes", "END");

        return body.getBytes();
    }

    /**
     * Date is put before Authorization, but both read the cached date, so the signed date equals
     * the header value whatever the order.
     */
    protected Map<String, String> createHeader() {
        Logger.logDetail(TAG, "createHeader", "START");

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded; charset=utf8");
        header.put("Date", getDate());
        header.put("Authorization", createAuthorization());

        Logger.logDetail(TAG, "createHeader", "END");

        return header;
    }

    /**
     * RFC1123形式で現在時間取得
     *
     * @return 現在時間
     */
    public String getRfc1123Time() {
        Logger.logDetail(TAG, "getRFC1123CurrentTime", "START");
        SimpleDateFormat gmtDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();

        Logger.logDetail(TAG, "getRFC1123CurrentTime", "END");
        return gmtDateFormat.format(d);
    }
}
