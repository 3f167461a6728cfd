/*
 * Sends signed and unsigned HTTP GET requests and returns the response body as text.
 * requestWithCertificate builds a query string from a parameter table, percent-encoding the values
 * if asked, and adds an Authorization header. createAuthorization gathers the OAuth 1.0 fields,
 * has createSignature compute an HMAC-SHA1 signature over the sorted key=value pairs, and formats
 * them as quoted, comma-separated pairs. requestWithoutCertificate fetches a URL without that
 * header. Credentials are fixed per instance at construction; URL and transport errors surface as
 * WatashiMoveException.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.entity.HttpInfo;
import jp.valradex.api.internal.http.WLApiUtil;

/**
 * Holds only the three signing credentials, so one instance can serve repeated calls with the same
 * identity.
 */
public class WatashiMoveOAuthClient {
	private static final String TAG = "i";

    private String consumerKey;
    private String consumerSecret;
    private String accessToken;

	public WatashiMoveOAuthClient(){
		// With no token, requests are signed using the configured salt as consumer key and the
		// private key as consumer secret, and the signing key ends in a bare &.
		this(null);
	}

	public WatashiMoveOAuthClient(String token){
		this(ApiConfig.getSalt(), ApiConfig.getPrivateKey(), token);
	}

	public WatashiMoveOAuthClient(String consumerKey, String consumerSecrect, String accessToken){
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecrect;
		this.accessToken = accessToken;
	}

    /**
     * バッファありInputStreamから読み込む
     *
     * @return 読み込み結果
     * @throws WatashiMoveException
     *             処理例外
     */
    private String readResponseBody(BufferedReader in) throws WatashiMoveException {
        Logger.logDetail(TAG, "convertString", "START");
        try {
            String line = null;
            StringBuilder sb = new StringBuilder();

            // Each line gets a trailing \n, so CRLF endings are normalised and a non-empty body
            // always ends in a newline; an empty stream yields "".
            while ((line = in.readLine()) != null) {
                sb.append(String.format("%s\n", line));
            }

            Logger.logDetail(TAG, "convertString", "END");
            return sb.toString();
        } catch (Exception e) {
            Logger.logWarning(TAG, String.format("methodName:%s¥n%s", "convertStringBuffer", e.toString()));
            Logger.logDetail(TAG, "convertString", "END");
            // Any read failure is logged and rethrown wrapped, so callers see only
            // WatashiMoveException.
            throw new WatashiMoveException(e);
        }
    }
	/**
	 * Returns a new table with the same keys and percent-encoded values; keys are not encoded and
	 * the source table is left unchanged.
	 */
	private Hashtable encodeParams(Hashtable source){
		Logger.logDetail(TAG, "createEncodeParams", "START");
        Hashtable encodeParams = new Hashtable();

        for (Object o : source.entrySet()) {
            Map.Entry<String, String> Entry = (Map.Entry<String, String>)o;
            encodeParams.put(Entry.getKey().toString(), WLApiUtil.percentEncode(Entry.getValue()));
        }
        Logger.logDetail(TAG, "createEncodeParams", "END");
        return encodeParams;
	}
    /**
     * HttpInfoの生成
     * Parameters:url -> RequestURL header -> RequestHeader
     */
    private HttpInfo buildHttpInfo(String url, Map<String, List<String>> header){
    	return buildHttpInfoWithBody(url, header, "");
    }

    private HttpInfo buildHttpInfoWithBody(String url, Map<String, List<String>> header ,String body){
    	Logger.logDetail(TAG, "createHttpInfo", "START");
    	HttpInfo info = new HttpInfo();

    	info.setRequestURL(url);
    	info.setRequestHeader(header);
    	info.setRequestBody(body);

    	Logger.logDetail(TAG, "createHttpInfo", "END");

    	return info;
    }

    private String buildQueryString(Hashtable source){
    	Logger.logDetail(TAG, "createQueryString", "START");

    	StringBuilder sb = new StringBuilder();

        for (Object o : source.entrySet()) {
            Map.Entry<String, String> Entry = (Map.Entry<String, String>)o;
            if ( sb.length() != 0 ) {
                sb.append("&");
            }
            // Pairs are joined with & in the table's iteration order, which Hashtable does not
            // define, so {a=1, b=2} may give a=1&b=2 or b=2&a=1; the order does not affect the
            // signature because createAuthorization sorts its own list.
            sb.append(Entry.getKey() + "=" + Entry.getValue());
        }

        Logger.logDetail(TAG, "createQueryString", "END");

        return sb.toString();
    }

    private String executeGet(String url, Hashtable params, boolean isEncode, String consumerKey, String consumerSecret, String accessToken) throws WatashiMoveException{
    	Logger.logDetail(TAG, "request", "START");
    	Logger.logDetail(TAG, "request", "start: url: " + url);

        BufferedReader bufferedReader = null;
        String result = null;

        // The same table feeds both the query string and the signature, so with isEncode false the
        // values are sent and signed exactly as given.
        Hashtable targetParams = (isEncode) ? encodeParams(params) : params;
        String requestURL = String.format("%s?%s", url, buildQueryString(targetParams));
        try {
            URL _url = new URL(requestURL);
            HttpURLConnection uCon = (HttpURLConnection)_url.openConnection();
            uCon.setRequestMethod("GET");
            // The signature covers the base URL without the query string, with the parameters
            // supplied to it separately.
            uCon.setRequestProperty("Authorization", createAuthorization(url, "GET", targetParams, consumerKey, consumerSecret, accessToken));
            uCon.setReadTimeout(30000);
            uCon.setConnectTimeout(30000);

            HttpInfo info = buildHttpInfo(uCon.getURL().toString(), uCon.getRequestProperties());

            try {
            // getInputStream throws IOException for statuses of 400 and above, so those responses
            // surface as WatashiMoveException; the body is decoded with the platform default
            // charset.
            bufferedReader = new BufferedReader(new InputStreamReader(uCon.getInputStream()));
            result = readResponseBody(bufferedReader);
            int responseCode = uCon.getResponseCode();
            Logger.logDetail(TAG, "request", String.format(Locale.US, "responseCode:%d\r\n%s", responseCode, result));
            // The response is stored on the HttpInfo only for status 200, but the body is returned
            // for any status that reached this point.
            if (responseCode == 200) {
            info.setResponseHeader(uCon.getHeaderFields());
            info.setResponseBody(result);
            }
            Logger.logDetail(TAG, "request", "END");
            return result;
            } finally {
                // The connection is released before the reader is closed; an IOException from
                // close reaches the outer catch and is wrapped as well.
                uCon.disconnect();
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            }
        } catch (MalformedURLException e) {
        	Logger.logDetail(TAG, "request", "END");
            throw new WatashiMoveException(e.getMessage());
        } catch (IOException e) {
        	Logger.logDetail(TAG, "request", "END");
            throw new WatashiMoveException(e.getMessage());
        }

    }

    /**
     * Example with params {a=1}: after sorting, the list reads a=1, oauth_consumer_key,
     * oauth_nonce, oauth_signature, oauth_signature_method, oauth_timestamp, oauth_version. The
     * header value then becomes a="1", oauth_consumer_key="...", and so on. The timestamp is in
     * whole seconds and the nonce is a random UUID, so every call yields a different header.
     */
    protected String createAuthorization(String url, String httpMethod, Hashtable params, String consumerKey, String consumerSecret, String accessToken) throws WatashiMoveException {
        Logger.logDetail(TAG, "createAuthorization", "START");
        List<String> keyValues = new ArrayList<String>();
        // OAuth関連パラメータ追加
        keyValues.add("oauth_consumer_key=" + consumerKey);
        keyValues.add("oauth_timestamp=" + Long.toString(System.currentTimeMillis() / 1000L));
        keyValues.add("oauth_nonce=" + UUID.randomUUID().toString());
        keyValues.add("oauth_signature_method=HMAC-SHA1");
        keyValues.add("oauth_version=1.0");
        // HTTPパラメータを追加
        for (Object o : params.entrySet()) {
            Map.Entry<String, String> Entry = (Map.Entry<String, String>)o;
            // Parameters join the OAuth pairs in one list, and createSignature sorts this same
            // list in place before the signature pair is added.
            keyValues.add( Entry.getKey() + "=" + Entry.getValue());
        }
        // 署名(oauth_signature)を追加
        keyValues.add("oauth_signature=" + createSignature(httpMethod, url, keyValues, consumerSecret, accessToken));
        // KeyValueを順番に並び変え
        Collections.sort(keyValues);
        // ヘッダ用KeyValue文字列生成
        StringBuilder authValue = new StringBuilder();
        // split with limit 2 keeps any later = inside the value; each value is wrapped in double
        // quotes and pairs after the first are preceded by a comma and space.
        for (int i = 0; i < keyValues.size(); i++) {
            String keyValue = keyValues.get(i);
            String[] splitKeyValues = keyValue.split("=", 2);
            if (i == 0) {
                //初回はコンマ付きなし
                authValue.append(splitKeyValues[0] + "=" + "\"" + splitKeyValues[1] + "\"");
            } else {
                //2回目以降はコンマ付き
                authValue.append(", " + splitKeyValues[0] + "=" + "\"" + splitKeyValues[1] + "\"");
            }
        }

        Logger.logDetail(TAG, "createAuthorization", "END");
        return authValue.toString();
    }

    protected String createSignature(String httpMethod, String url, List<String> keyValues, String consumerSecret, String accessToken) throws WatashiMoveException {
        Logger.logDetail(TAG, "createSignature", "START");
        // 署名鍵
        String key = null;
        // 署名元文字列
        String signSource = null;
        try {
            // パラメータを含むKeyValueを順番に並び変え
            Collections.sort(keyValues);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < keyValues.size(); i++) {
                String keyValue = keyValues.get(i);
                // Each pair is percent-encoded whole, and every pair after the first is prefixed
                // with an encoded &, so the pairs form one encoded parameter string that becomes
                // the third part of method&url&params.
                if (i == 0) {
                    //  一つめはエンコードのみ
                    sb.append(WLApiUtil.percentEncode(keyValue));
                } else {
                    // 2回目以降は、始めに& を付加
                    sb.append(WLApiUtil.percentEncode("&" + keyValue));
                }
            }
            // 署名対象作成
            signSource = httpMethod + "&" + WLApiUtil.percentEncode(url) + "&" + sb.toString();
            // 署名鍵作成
            if (accessToken == null)
                key = consumerSecret + "&";
            else
                key = consumerSecret + "&" + accessToken;
            // 署名取得
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            // The key is consumerSecret&accessToken, or consumerSecret& when there is no token;
            // both the key and the base string are converted with the platform default charset.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(signSource.getBytes());

            // BASE64にエンコード
            String result = new String(AppUtils.base64Encode(rawHmac));
            // パーセントエンコードされたものを返却

            Logger.logDetail(TAG, "createSignature", "END");
            // The Base64 signature is percent-encoded here, so createAuthorization inserts it into
            // the header without further encoding.
            return WLApiUtil.percentEncode(result);
        } catch (NoSuchAlgorithmException e) {
        	Logger.logDetail(TAG, "createSignature", "END");
            throw new WatashiMoveException(e);
        } catch (InvalidKeyException e) {
        	Logger.logDetail(TAG, "createSignature", "END");
            throw new WatashiMoveException(e);
        }
    }

    public String requestWithCertificate(String url, Hashtable params, boolean isEncode) throws WatashiMoveException{

    	return executeGet(url, params, isEncode, consumerKey, consumerSecret, accessToken);
    }

    /**
     * サーバーへの接続
     *
     * 証明書をクライアント証明書を必要としない接続
     *
     */
    public String requestWithoutCertificate(String requestUrl) throws WatashiMoveException
    {
        Logger.logDetail(TAG, "requestNoCertificate", "START");
        Logger.logDetail(TAG, "requestNoCertificate", "start: url: " + requestUrl);

        BufferedReader in = null;
        String returnStr = null;

        try {

        // Unlike the signed path, no Authorization header is set and the body is decoded as UTF-8.
        URL url = new URL(requestUrl);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setRequestMethod("GET");
        con.setReadTimeout(30000);
        con.setConnectTimeout(30000);

        HttpInfo info = buildHttpInfo(con.getURL().toString(), con.getRequestProperties());

        try {
            // The status is read before the body; an error status still makes getInputStream throw
            // IOException, which is wrapped below.
            int responseCode = con.getResponseCode();

            in = new BufferedReader(new InputStreamReader(con.getInputStream(), Charset.forName("UTF-8")));
            returnStr = readResponseBody(in);

            Logger.logDetail(TAG, "requestNoCertificate", String.format(Locale.US, "responseCode:%d\r\n%s", responseCode, returnStr));

            if ( responseCode == 200 ) {
                info.setResponseHeader(con.getHeaderFields());
                info.setResponseBody(returnStr);
            }
            Logger.logDetail(TAG, "requestNoCertificate", "END");
            return returnStr;
        } finally {
            con.disconnect();
            if (in != null)
                in.close();
        }

        } catch (MalformedURLException e) {
            Logger.logDetail(TAG, "requestNoCertificate", "END");
            throw new WatashiMoveException(e.getMessage());
        } catch (IOException e) {
            Logger.logDetail(TAG, "requestNoCertificate", "END");
            throw new WatashiMoveException(e.getMessage());
        }
    }
}
