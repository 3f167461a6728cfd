/*
 * Sends one PUT request whose body is a query string built from a parameter table, and returns the
 * response body text. Parameters are encoded when asked, then turned into the body and, unless a
 * constructor supplied a fixed Authorization value, into an Authorization value built by
 * HttpsGetConnection.createAuthorization. That call takes the URL, the method, the parameters and
 * the consumer key, consumer secret and token secret. The public request() forwards the stored
 * credentials and timeouts to the private overload, which records the exchange into the public
 * mHttpInfo once a reply is read. A 200, or a 400 whose body contains "errinfo", returns the body;
 * other statuses throw WatashiMoveHttpException and other failures throw WatashiMoveException.
 */
package jp.valradex.api.internal.http;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.HttpInfo;

public class HttpsPutConnection {

    /** クラス名 */
    private static final String TAG = "HttpsPutConnection";

    /** 認証ヘッダ */
    private String mAuthHeader;

    /** コンシューマキー */
    private String mConsumerKey;

    /** コンシューマシークレット */
    private String mConsumerSecret;

    /** トークンシークレット */
    private String mTokenSecret;

    /** コネクション接続TIMEOUT値 */
    public Integer mConnectTimeout;

    /** コネクション受信TIMEOUT値 */
    public Integer mReadTimeout;

    /** HTTP入出力情報 */
    public HttpInfo mHttpInfo;

    /**
     * コンストラクタ<br>
     *
     * @param tokenSecret トークンシークレット
     */
    public HttpsPutConnection(String tokenSecret) {
        // The consumer key and secret come from ApiConfig.getSalt() and ApiConfig.getPrivateKey().
        // Both timeouts are 30000 ms, which is 30 seconds, in the units setConnectTimeout and
        // setReadTimeout use.
        this(ApiConfig.getSalt(), ApiConfig.getPrivateKey(), tokenSecret,
                30000,
                30000);
    }

    /**
     * コンストラクタ<br>
     *
     * @param consumerKey コンシューマキー
     * @param authHeader 認証ヘッダ
     * @param connectionTimeout コネクション接続TIMEOUT値
     * @param readTimeout コネクション受信TIMEOUT値
     */
    public HttpsPutConnection(String consumerKey, String authHeader, Integer connectionTimeout,
        Integer readTimeout) {
        // A ready Authorization value is kept, so the private request() sends authHeader as is.
        // consumerKey then never reaches createAuthorization, and the consumer and token secrets
        // stay null.
        this.mConsumerKey = consumerKey;
        this.mAuthHeader = authHeader;
        this.mConnectTimeout = connectionTimeout;
        this.mReadTimeout = readTimeout;
    }

    /**
     * コンストラクタ<br>
     *
     * @param consumerKey コンシューマキー
     * @param consumerSecret コンシューマシークレット
     * @param tokenSecret トークンシークレット
     * @param connectionTimeout コネクション接続TIMEOUT値
     * @param readTimeout コネクション受信TIMEOUT値
     */
    public HttpsPutConnection(String consumerKey, String consumerSecret, String tokenSecret,
        Integer connectionTimeout, Integer readTimeout) {
        // mAuthHeader is cleared so each request computes its Authorization value from the three
        // credentials.
        this.mConsumerKey = consumerKey;
        this.mConsumerSecret = consumerSecret;
        this.mTokenSecret = tokenSecret;
        this.mAuthHeader = null;
        this.mConnectTimeout = connectionTimeout;
        this.mReadTimeout = readTimeout;
    }

    /**
     * リクエスト実行<br>
     *
     * @param url リクエストURL
     * @param params パラメータ情報
     * @param isEncodeParams パラメータエンコード要否
     * @param isContentTypeForm Content-Type指定要否
     * @return レスポンス情報
     * @throws WatashiMoveException 内包するコールすメソッドの例外を個々に捕捉ために、<br>
     *         全てwrapしてここでスローするように統一
     */
    public String request(String url, Hashtable<String, String> params, boolean isEncodeParams,
            boolean isContentTypeForm) {
        // The public path always uses the values stored by the constructor; only the private
        // overload takes them as arguments.
        return this.request(url, params, isEncodeParams,
                this.mConsumerKey, this.mConsumerSecret, this.mTokenSecret, isContentTypeForm,
                this.mConnectTimeout, this.mReadTimeout);
    }

    /**
     * リクエスト実行<br>
     *
     * @param url リクエストURL
     * @param params パラメータ情報
     * @param isEncodeParams パラメータエンコード要否
     * @param consumerKey コンシューマキー
     * @param consumerSecret コンシューマシークレット
     * @param tokenSecret トークンシークレット
     * @param isContentTypeForm Content-Type指定要否
     * @param connectionTimeout コネクション接続TIMEOUT値
     * @param readTimeout コネクション受信TIMEOUT値
     * @return レスポンス情報
     * @throws WatashiMoveException 内包するコールすメソッドの例外を個々に捕捉ために、<br>
     *         全てwrapしてここでスローするように統一
     */
    private String request(String url, Hashtable<String, String> params, boolean isEncodeParams,
            String consumerKey, String consumerSecret, String tokenSecret, boolean isContentTypeForm,
            Integer connectionTimeout, Integer readTimeout) {
        // The connection is declared outside the try so the finally block can disconnect it.
        HttpURLConnection connection = null;

        Hashtable<String, String> api_params = null;
        // Encoding happens before both the body and the Authorization value are built, so both see
        // the same api_params. When isEncodeParams is false, the caller's table is used as is.
        if (isEncodeParams) {
            // パラメータ設定・エンコード
            api_params = HttpsGetConnection.createEncodeParams(params);
        } else {
            // パラメータ
            api_params = params;
        }

        // The body is built outside the try, so an exception here or in the encoding reaches the
        // caller unwrapped.
        String requestBody = HttpsGetConnection.createQueryString(api_params);

        try {
            // 接続
            URL httpUrl = null;
            httpUrl = new URL(url);
            // No scheme check is made. An https URL yields the HttpsURLConnection subclass, which
            // this cast also covers.
            connection = (HttpURLConnection)httpUrl.openConnection();
            // HTTP設定
            connection.setRequestMethod("PUT");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // authorization作成
            String authorization = null;
            // Without a fixed value, the Authorization value is computed from the same api_params
            // that form the body, so changing one without the other would desynchronise them.
            if (this.mAuthHeader == null) {
                // 認証文字列作成
                authorization = HttpsGetConnection.createAuthorization(url, "PUT", api_params,
                        consumerKey, consumerSecret, tokenSecret);
            } else {
                authorization = this.mAuthHeader;
            }

            // リクエストデータをbyte配列に
            byte[] json = requestBody.getBytes();

            // リクエストデータサイズの指定
            connection.setFixedLengthStreamingMode(json.length);

            // 認証ヘッダ指定
            connection.setRequestProperty("Authorization", authorization);

            // The form Content-type is sent only when asked; otherwise no Content-type is set
            // here.
            if (isContentTypeForm == true) {
                connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
            }

            // Timeouts and headers must be set before getOutputStream() below connects; the
            // request headers are captured before that point for the same reason.
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectionTimeout);

            // リクエストヘッダ取得
            Map<String, List<String>> requestHeader = HttpsGetConnection.getRequestHeader(connection);

            // HttpInfo作成
            HttpInfo info = HttpsGetConnection.createHttpInfo(connection.getURL().toString(),
                    connection.getRequestProperties());
            info.setRequestURL(url);
            info.setRequestHeader(requestHeader);
            info.setRequestBody(requestBody);

            // リクエスト実施
            OutputStream os = connection.getOutputStream();
            // Closing the stream completes the fixed-length body; getResponseCode() then blocks
            // until a status arrives or the read timeout expires.
            os.write(json);
            os.flush();
            os.close();

            BufferedReader br = null;
            String responseStr = "";
            // レスポンス受信・監視
            int responseCode = connection.getResponseCode();
            // An IOException from getResponseCode() lies outside this try, so it becomes
            // WatashiMoveException, not WatashiMoveHttpException.
            try {

                // Every error status goes to the catch block below, which reads the error body.
                if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) throw new FileNotFoundException();
                // Every status of 400 or above was already diverted to the catch, so only lower
                // statuses are read here, as UTF-8.
                br = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                responseStr = HttpsGetConnection.convertString(br);

                info.setResponseHeader(connection.getHeaderFields());
                info.setResponseBody(responseStr);
                mHttpInfo = info;

                // Only 200 passes silently; a 201 or 204 reaches default and throws because it is
                // not 400.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        break;
                    default:
                        // 400でエラー情報取得時は正常扱い
                        if (responseCode != HttpURLConnection.HTTP_BAD_REQUEST ||
                            responseStr.indexOf("errinfo") == -1) {
                            throw new WatashiMoveHttpException((short) responseCode, responseStr);
                        }
                }

            } catch (FileNotFoundException e) {
                // The error body is read on a best-effort basis; on failure responseStr stays ""
                // and the check below throws with an empty body.
                try {
                    // エラー時のレスポンスデータを取得
                    br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    responseStr = HttpsGetConnection.convertString(br);
                } catch(Exception ex) {
                    // 何もしない
                }
                info.setResponseHeader(connection.getHeaderFields());
                info.setResponseBody(responseStr);
                mHttpInfo = info;

                // A 400 whose body contains "errinfo" falls through, so the method returns that
                // body exactly as it would a 200 body. The status is not part of the return value.
                if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST &&
                    responseStr.indexOf("errinfo") != -1) {
                    // 400でエラー情報取得時は正常扱い
                } else {
                    throw new WatashiMoveHttpException((short) responseCode, responseStr);
                }

            } catch (IOException e) {
                // This catch must follow the FileNotFoundException one, because that class extends
                // IOException; it covers read failures on the success path.
                throw new WatashiMoveHttpException(e);

            } finally {
                // This closes whichever reader was opened, whether on the success or the error
                // path.
                if (br != null) {
                    br.close();
                }
            }
            // This is reached only for 200 or the 400 "errinfo" case, and returns the decoded
            // body.
            return responseStr;

        } catch (WatashiMoveHttpException e) {
            // WatashiMoveHttpException is passed on unwrapped so callers keep the status and body;
            // anything else, a malformed URL included, is wrapped.
            throw e;

        } catch (Exception e) {
            throw new WatashiMoveException(e);

        } finally {
            if (connection != null) {
                // The connection is released on every exit, including thrown exceptions.
                connection.disconnect();
            }
        }
    }
}
