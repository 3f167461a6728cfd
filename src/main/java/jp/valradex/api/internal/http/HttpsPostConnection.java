package jp.valradex.api.internal.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.entity.HttpInfo;

public class HttpsPostConnection {

    /** クラス名 */
    private static final String TAG = "HttpsPostConnection";

    /** リクエストURL */
    private String mUrl;

    /** ヘッダ情報 */
    private Map<String, String> mHeader;

    /** 認証ヘッダ */
    private String mAuthHeader;

    /** リクエストボデー */
    private String mRequestBody;

    /** コネクション接続TIMEOUT値 */
    public Integer mConnectTimeout;

    /** コネクション受信TIMEOUT値 */
    public Integer mReadTimeout;

    /** HTTP入出力情報 */
    public HttpInfo mHttpInfo;

    /**
     * コンストラクタ<br>
     *
     * @param url リクエストURL
     * @param authHeader 認証ヘッダ
     * @param requestBody リクエストボデー
     * @param connectionTimeout コネクション接続TIMEOUT値
     * @param readTimeout コネクション受信TIMEOUT値
     */
    public HttpsPostConnection(String url, String authHeader, String requestBody,
            Integer connectionTimeout, Integer readTimeout) {
        // Only the Authorization value is stored and mHeader stays null; request() reads mHeader
        // only when this value is null.
        this.mUrl = url;
        this.mAuthHeader = authHeader;
        this.mRequestBody = requestBody;
        this.mConnectTimeout = connectionTimeout;
        this.mReadTimeout = readTimeout;
    }

    /**
     * コンストラクタ<br>
     *
     * @param url リクエストURL
     * @param header ヘッダ情報
     * @param requestBody リクエストボデー
     * @param connectionTimeout コネクション接続TIMEOUT値
     * @param readTimeout コネクション受信TIMEOUT値
     */
    public HttpsPostConnection(String url, Map<String, String> header, String requestBody,
            Integer connectionTimeout, Integer readTimeout) {
        this.mUrl = url;
        this.mHeader = header;
        // Clearing mAuthHeader makes request() send every entry of header instead of a single
        // Authorization field.
        mAuthHeader = null;
        this.mRequestBody = requestBody;
        this.mConnectTimeout = connectionTimeout;
        this.mReadTimeout = readTimeout;
    }

    /**
     * リクエスト実行<br>
     *
     * @param context コンテキスト
     * @return レスポンス情報
     * @throws WatashiMoveException 内包するコールすメソッドの例外を個々に捕捉ために、<br>
     *         全てwrapしてここでスローするように統一
     */
    public HashMap<String, String> request(Context context)
            throws WatashiMoveException {
        // These are declared outside the try so the finally blocks can close the reader and
        // disconnect whatever was opened.
        HttpURLConnection connection = null;
        BufferedReader responseReader = null;
        HashMap<String, String> response = null;

        try {
            // リクエストデータをbyte配列に
            byte[] json = this.mRequestBody.getBytes();

            // 接続
            URL url = new URL(this.mUrl);
            if (this.mUrl.startsWith("https://")) {
                connection = (HttpsURLConnection) url.openConnection();

            } else if (this.mUrl.startsWith("http://")) {
                connection = (HttpURLConnection) url.openConnection();

            } else {
                // 想定されないパターンを指定されたため何もせずに返却
                return null;
            }

            // Method, streaming mode, headers and timeouts must all be set before
            // getOutputStream() connects; HttpURLConnection rejects these setters and
            // getRequestProperties() once connected.
            try {
                // HTTP設定
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // The fixed length is the byte count of the body, not its character count: "é"
                // alone gives 2 bytes under a UTF-8 default. Writing a different number of bytes
                // makes the stream fail.
                connection.setFixedLengthStreamingMode(json.length);

                // Only one source of headers is used: the header map when no Authorization value
                // was given, otherwise just that value.
                if (mAuthHeader == null) {
                    // ヘッダ指定
                    for (Map.Entry<String, String> entry : this.mHeader.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                } else {
                    connection.setRequestProperty("Authorization", mAuthHeader);
                }
                // Both values are milliseconds and are unboxed here, so a null timeout throws
                // NullPointerException, which the outer catch wraps as WatashiMoveException.
                connection.setReadTimeout(this.mReadTimeout);
                connection.setConnectTimeout(this.mConnectTimeout);

                // リクエストヘッダ取得
                Map<String, List<String>> requestHeader = HttpsGetConnection
                        .getRequestHeader(connection);
                // HttpInfo作成
                HttpInfo info = HttpsGetConnection.createHttpInfo(connection.getURL().toString(),
                    connection.getRequestProperties());
                info.setRequestURL(this.mUrl);
                info.setRequestHeader(requestHeader);
                info.setRequestBody(this.mRequestBody);

                // リクエスト実施
                OutputStream os = connection.getOutputStream();
                // Closing the stream completes the fixed-length body; getResponseCode() then
                // blocks until the status line arrives or the read timeout expires.
                os.write(json);
                os.flush();
                os.close();

                String responseStr = "";
                // レスポンス受信・監視
                int responseCode = connection.getResponseCode();
                // The map is created before reading so the success path and the error catch fill
                // the same one. An IOException from getResponseCode() lies outside the inner catch
                // and ends up wrapped as WatashiMoveException.
                response = new HashMap<String, String>();
                try {
                    // On Android an error status makes getInputStream() throw
                    // FileNotFoundException, so error bodies are read in the catch block below.
                    // The check below sends every error status there.
                    if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) throw new FileNotFoundException();
                    // The success body is decoded as UTF-8 regardless of any charset the server
                    // declares.
                    responseReader =
                            new BufferedReader(new InputStreamReader(connection.getInputStream(),
                                    "UTF-8"));
                    responseStr = HttpsGetConnection.convertStringPost(responseReader);

                    info.setResponseHeader(connection.getHeaderFields());
                    info.setResponseBody(responseStr);
                    mHttpInfo = info;

                    // A 200 gives {StatusCode="200", HttpResponse=body}. A 201 or 204 reaches
                    // default and, not being 400, throws, so on this path only 200 succeeds.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            response.put("StatusCode", String.valueOf(responseCode));
                            response.put("HttpResponse", responseStr);
                            break;
                        default:
                            if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST &&
                                responseStr.indexOf("errinfo") != -1) {
                                // 400でエラー情報取得時は正常扱い
                                response.put("StatusCode", String.valueOf(responseCode));
                                response.put("HttpResponse", responseStr);
                            } else {
                                throw new WatashiMoveHttpException(
                                        (short) responseCode, responseStr);
                            }
                    }

                } catch (FileNotFoundException e) {
                    // The error body is read on a best-effort basis. If getErrorStream() or
                    // reading fails, responseStr stays "" and the check below throws with an empty
                    // body.
                    try {
                        // エラー時のレスポンスデータを取得
                        responseReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        responseStr = HttpsGetConnection.convertStringPost(responseReader);
                    } catch(Exception ex) {
                        // 何もしない
                    }
                    info.setResponseHeader(connection.getHeaderFields());
                    info.setResponseBody(responseStr);
                    mHttpInfo = info;

                    // A 400 whose body contains "errinfo" returns StatusCode "400" with that body.
                    // A 400 without it, or a 404 or 500, throws WatashiMoveHttpException carrying
                    // the status and body.
                    if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST &&
                        responseStr.indexOf("errinfo") != -1) {
                        // 400でエラー情報取得時は正常扱い
                        response.put("StatusCode", String.valueOf(responseCode));
                        response.put("HttpResponse", responseStr);
                    } else {
                        throw new WatashiMoveHttpException((short) responseCode, responseStr);
                    }

                } catch (IOException e) {
                    // This catch must stay after the FileNotFoundException one, because that class
                    // extends IOException. It covers read failures on the success path.
                    throw new WatashiMoveHttpException(e);

                }
            } finally {
                // This closes whichever reader was opened last, on the success or the error path.
                if (responseReader != null) {
                    responseReader.close();
                }
            }

        } catch (WatashiMoveHttpException e) {
            // WatashiMoveHttpException is passed on unwrapped so callers keep the status and body;
            // every other exception, a malformed URL included, is wrapped.
            throw e;

        } catch (Exception e) {
            throw new WatashiMoveException(e);

        } finally {
            if (connection != null) {
                // The connection is released on every exit, including thrown exceptions.
                connection.disconnect();
            }
        }

        // レスポンス返却
        return response;
    }
}
