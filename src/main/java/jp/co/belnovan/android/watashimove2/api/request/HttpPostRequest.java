/*
 * Performs one blocking HTTP or HTTPS POST with the given headers and body, and returns the status
 * code and response text in a map. execute opens the connection by URL scheme and, when a context
 * is given, runs the CertificateChecker check on the URL. It then sets fixed-length streaming and
 * 30-second timeouts, copies the headers, writes the body and reads the reply. OCSP library
 * failures and a failed check become SslCertificateException, while I/O failures are logged and
 * give null. Once a connection has been opened, it is disconnected on every path.
 */
package jp.co.belnovan.android.watashimove2.api.request;

import android.content.Context;

import com.nttdocomo.android.ocsplib.exception.OcspParameterException;
import com.nttdocomo.android.ocsplib.exception.OcspRequestException;
import com.nttdocomo.android.ocsplib.exception.OcspResponseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

import jp.co.belnovan.android.watashimove2.util.CertificateChecker;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;

/**
 * HTTP POST 実行クラスです。
 */
public class HttpPostRequest {
    private static final String logTag = "j";

    /**
     * APIを特定するURL
     */
    private String url;

    /**
     * Header のセット
     */
    private Map<String, String> headers;

    /**
     * BODYのセット
     */
    private byte[] body;

    /**
     * コンストラクタ
     * @param url Url
     * @param headers ヘッダー項目
     * @param body ボディ項目
     */
    public HttpPostRequest(String url, Map<String, String> headers, byte[] body) {
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    /**
     * Http Response のBodyを文字列化します。
     * @param br HttpResponse のBufferedReader
     * @return Body の文字列
     */
    private String readResponseBody(BufferedReader br) {
        Logger.logDetail(logTag, "convertString", "START");
        String line = null;
        try {
            StringBuilder sb = new StringBuilder();
            while (null != (line = br.readLine())) {
                // Lines are appended without their line breaks, so a multi-line reply becomes one
                // line; JSON parsing is unaffected.
                sb.append(line);
            }

            Logger.logDetail(logTag, "convertString", "END");
            return sb.toString();
        } catch (IOException e) {
            Logger.logDetail(logTag, "convertString", "IOException" + e);
        } finally {
            // The reader is closed on both the success and the error path, which also closes the
            // connection's input stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e2) {
                    Logger.logDetail(logTag, "convertString",
                                           "IOException" + e2);
                }
            }
        }
        Logger.logDetail(logTag, "convertString", "END");
        // Reached only after a read error; callers then store null under HttpResponse.
        return null;
    }

    /**
     * リクエストヘッダーをログ出力します。
     *
     * @param urlConnection HttpURLConnection
     */
    private void logRequestHeaders(HttpURLConnection urlConnection) {
        Map<String, List<String>> headers = urlConnection.getRequestProperties();
        if (headers != null) {
            for (String s : headers.keySet()) {
                // 認証情報はログに出力しない
                Object value = "Authorization".equalsIgnoreCase(s) ? "****" : headers.get(s);
                Logger.logInfo(logTag, "request header: " + s + " : " + value);
            }
        }
    }

    /**
     * レスポンスヘッダーをログ出力します。
     *
     * @param urlConnection HttpURLConnection
     */
    private void logResponseHeaders(HttpURLConnection urlConnection) {
        Map<String, List<String>> headers = urlConnection.getHeaderFields();
        if (headers != null) {
            for (String s : headers.keySet()) {
                Logger.logInfo(logTag, "response header: " + s + " : " + headers.get(s));
            }
        }
    }

    /**
     * HTTP Post を実行します。
     * @param context context
     * @return 実行した結果
     */
    public HashMap<String, String> execute(Context context) throws SslCertificateException {
        Logger.logDetail(logTag, "request", "START");
        Logger.logDetail(logTag, "request", "mUrl: " + url);
        HttpURLConnection urlConnection = null;
        try {
            // 接続するURLと接続設定
            URL url = new URL(this.url);
            // Httpsの場合の接続設定
            if (this.url.startsWith("https://")) {
                // The cast holds because URL.openConnection returns an HTTPS connection for https
                // URLs.
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else if (this.url.startsWith("http://")) {
                urlConnection = (HttpURLConnection) url.openConnection();
            } else {
                // Other schemes return null before any connection is opened, so finally has
                // nothing to disconnect.
                Logger.logWarning(logTag, "URLが不正です。'http'もしくは'https'にのみ対応しています。url: " + url);
                Logger.logDetail(logTag, "request", "END");
                return null;
            }

            // 証明書チェックを実施する（S-OCSP）
            if (context != null) {
                // The check runs before any request data is sent; with a null context it is
                // skipped entirely.
                boolean bRet = CertificateChecker.checkCertificate(this.url, context);
                Logger.logDetail(logTag, "request", "Certificate Check : " + String.valueOf(bRet));
                if (!bRet) {
                    Logger.logDetail(logTag, "request", "END");
                    // Only the IO and OCSP exceptions are caught below, so this exception leaves
                    // the method, after finally disconnects.
                    throw new SslCertificateException();
                }
            }
            // HttpURLConnectionオブジェクトの各フィールドに希望の値をセットする。
            urlConnection.setDoInput(true); // allow input
            urlConnection.setDoOutput(true); // allow output
            urlConnection.setUseCaches(false); // no caches
            // Fixed-length mode needs the exact byte count up front and streams the body without
            // buffering; writing a different number of bytes fails.
            urlConnection.setFixedLengthStreamingMode(body.length);
            urlConnection.setRequestMethod("POST");
            // Both timeouts are in milliseconds, 30 seconds each.
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);

            // メッセージヘッダをセット
            for (Entry<String, String> header : headers.entrySet()) {
                // headers must not be null; the entries are copied as given, so the caller decides
                // Content-Type and Authorization.
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }
            // リクエストヘッダーをログ出力
            logRequestHeaders(urlConnection);

            // 接続。Urlオブジェクトのアクセス時に通信を行う。
            OutputStream out = urlConnection.getOutputStream();
            out.write(body);
            out.flush();
            out.close();

            // Waits for the server's reply to the body written above.
            int statusCode = urlConnection.getResponseCode();

            // レスポンスヘッダーをログ出力
            logResponseHeaders(urlConnection);

            // HttpURLConnection.getInputStream throws an IOException for 4xx and 5xx responses,
            // which the IOException handler turns into a null result.
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            HashMap<String, String> ret = new HashMap<String, String>();

            // json is null if reading failed, and is then stored as null under HttpResponse.
            String json = this.readResponseBody(br);
            ret.put("StatusCode", String.valueOf(statusCode));
            ret.put("HttpResponse", json);
            Logger.logDetail(logTag, "request", "END");
            return ret;

        } catch (IOException e) {
            // I/O errors are only logged; control reaches the null return at the end after finally
            // runs.
            Logger.logWarning(logTag, e.getMessage());
        } catch (OcspRequestException e) {
            Logger.logErrorDetail(logTag, "証明書の取得に失敗しました。", e);
            // Each OCSP library failure is rethrown as SslCertificateException, so callers handle
            // a single certificate error type.
            throw new SslCertificateException();
        } catch (OcspResponseException e) {
            Logger.logErrorDetail(logTag, "証明書の取得に失敗しました。", e);
            throw new SslCertificateException();
        } catch (OcspParameterException e) {
            Logger.logErrorDetail(logTag, "証明書の取得に失敗しました。", e);
            throw new SslCertificateException();
        } finally {
            Logger.logDetail(logTag, "request", "finally block");
            if (urlConnection != null) {
                // Releases the connection on every exit, including returns and rethrown
                // exceptions.
                urlConnection.disconnect();
            }
        }
        Logger.logDetail(logTag, "request", "END");
        return null;
    }
}
