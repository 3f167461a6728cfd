/*
 * Sends a JSON payload by HTTP POST to a server whose name and port come from WLAPIEquipment
 * properties, and turns each failure into a WLErrHttpException. The constructor builds the base
 * url from those properties. post picks postSsl or postHttp by the scheme chosen there, and each
 * of those writes the form body and reads a 200 response into bytes; other status codes and thrown
 * errors go through the two exchangeException overloads. The server, port, scheme and url fields
 * are shared state that setHost and post can rebuild, and getAirplaneMode and isConnectivity read
 * device state through the stored Context.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Holds one base url at a time, so calls to post on the same instance all go to the server named
 * when the url was last built.
 */
class WLSequenceHttpAccess {

    /** The server name **/
    private String server;

    /** The server port **/
    private String port;

    /** The base url **/
    private String url;

    /** The scheme (http or https)**/
    private String scheme;

    /** HTTP port  **/
    private static final int PORT_HTTP               = 80;

    /** SSL port  **/
    private static final int PORT_SSL				 = 443;

    /** HTTP scheme **/
    private static final String SCHEME_HTTP			 = "http://";

    /** SSL scheme  **/
    private static final String SCHEME_SSL			 = "https://";

    /** Matching URL **/
    private static final String MATCH_URL			 = "^(http|https)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$"; 

    /** Context **/
    private Context								 context;


    /**
     * Milliseconds allowed to open the connection, 60 seconds, passed to setConnectTimeout in both
     * post methods.
     */
    private static final int CONNECT_TIMEOUT = 60000;

    /**
     * Milliseconds allowed to wait for data once connected, also 60 seconds, passed to
     * setReadTimeout.
     */
    private static final int RESPONSE_TIMEOUT = 60000;

    /******************************************************
     *以下、HTTP例外処理を行う　Start
     ******************************************************
     **/

    /**********************************************************/
    /**
     * 異常コードよりエラーを判断した。
     * @param statusCode HTTP status code
     * @throw WLErrHttpException
     *
     */
    private void exchangeException(int statusCode) throws WLErrHttpException {
        WLUtilLogUtils.outputLog("HTTP STATUS : " + statusCode);
        // Starts with a generic HTTP error that carries the code, so a 404 gives the message "com
        // error(404)"; the switch below replaces it only for 400 and 503.
        WLErrHttpException err = new WLErrHttpException(WLEnumErrorType.WLAPIErrorHttpErrorType ,"com error(" + statusCode + ")"); //変数を連結処理

        switch(statusCode){
            case HttpURLConnection.HTTP_BAD_REQUEST:
                err = new WLErrHttpException(WLEnumErrorType.WLAPIErrorClientRequestStateErrorType);
                break;
            case 503:
                err = new WLErrHttpException(WLEnumErrorType.WLAPIErrorServerCloseType,"503 Service Unavailable");
                break;
        }
        // Always throws, so a caller that reaches this with a non-200 status never returns
        // normally.
        throw err;
    }

    /****************************************************************/
    /**
     *
     * running exchange exception
     * @return none
     * @param e Exception
     *
     */
    private void exchangeException(Throwable e) throws WLErrHttpException {
        String message = e.getMessage();
        WLUtilLogUtils.outputLog("EXCHANGE : " + e);

        // The order of checks matters: SocketTimeoutException and SSLException are both
        // IOException subclasses, so they must be tested before the IOException branch to keep the
        // SSL error type.
        if (e instanceof SocketTimeoutException) {
            throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNetworkErrorType,message);

        } else if (e instanceof SSLException) {
            throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorSSLErrorType,message);

        } else if (e instanceof IOException) {
            // Each of the three exits of this branch throws the network error type with the
            // exception's own message, which may be null.
            if (getAirplaneMode()) {
                throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNetworkErrorType,message);
            }
            if (!isConnectivity()) {
                throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNetworkErrorType,message);
            }
            throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNetworkErrorType,message);

        } else if (e instanceof InterruptedIOException) {
            throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNetworkErrorType,message);

        } else if (e instanceof SecurityException) {
            throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNetworkErrorType,message);

        } else if (e instanceof OutOfMemoryError) {
            throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNetworkErrorType,message);

        }
        // unknown error
        throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorUnknownType,message);
    }

    /******************************************************
     *以下、HTTP例外処理を行う   End
     ******************************************************
     **/

    /** Airplane Mode status **/
    boolean getAirplaneMode(){
        // The setting is read with a default of 0, so a missing setting counts as not in airplane
        // mode; only the value 1 returns true.
        if( Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,0) == 1){
            return true;
        }
        else{
            return false;
        }
    }

    /********************************************************/
    /**
     * Network status
     * @return BOOL*/
    boolean isConnectivity(){
        ConnectivityManager connectivityManager;
        NetworkInfo activeNetInfo;
        boolean connectFlag = false;

        //Create the context of the connectivity manager and acquire the context state of the current network
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the check
        // below treats as not connected.
        activeNetInfo = connectivityManager.getActiveNetworkInfo();

        //Confirm current network communication possibility
        if(activeNetInfo != null){
            if(activeNetInfo.isConnected()){
                connectFlag = true;
            }
        }
        return connectFlag;
    }

    /*******************************************************/
    /**
     * Builds the base url from the server properties
     * @param context Context
     */
    WLSequenceHttpAccess(Context context){
        WLUtilLogUtils.outputLog("WLSequenceHttpAccess start");

        this.context = context;
        // The port only selects the scheme: exactly "80" gives http, and any other value, for
        // example "8080" or "443", gives https; the port string itself is not appended to the url
        // here.
        port = WLAPIEquipment.getProperties("serverport");

        if(port.equals("80")){
            scheme	 = SCHEME_HTTP;
        }
        else{
            scheme	 = SCHEME_SSL;
        }
        server = WLAPIEquipment.getProperties("servername");
        // The base url is scheme, server name and the fixed path /cs/; the path passed to post is
        // appended after that slash.
        url = scheme + server + "/cs/";

        // The whole url must match MATCH_URL, a scheme, then :// and only characters from the
        // allowed set, so a server name containing a space makes the constructor throw.
        if (!url.matches(MATCH_URL)) {
            throw new IllegalArgumentException("invalid assets");
        }
        WLUtilLogUtils.outputLog("WLSequenceHttpAccess end");
    }

    /********************************************************************/
    /**
     *
     * @param pa path appended to the base url
     * @param pa2 json body
     * @return response body
     */
    private byte[] postHttp(String pa, byte[] pa2) throws WLErrHttpException {
        String params = "";
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        InputStream is = null;
        byte[] data = null;
        int sc = 0;
        // The JSON text is sent as the form field "json", URL-encoded as UTF-8 so that a '+', '&' or
        // '%' in a value reaches the server as it was.
        params = "json=" + Uri.encode(new String(pa2));

        try {
            // The cast to HttpURLConnection works for an http url; post sends https urls to
            // postSsl instead.
            conn =(HttpURLConnection) new URL(url + pa).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");    // 转码格式;
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(RESPONSE_TIMEOUT);

            // send parameters
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // Uri.encode leaves only ASCII characters in params, so getBytes yields the same bytes
            // whatever the default charset is.
            os.write(params.getBytes());
            os.flush();
            // The body is complete once the stream is closed; getResponseCode then waits for the
            // server's status line, up to the read timeout.
            os.close();
            //get response

            sc = conn.getResponseCode();
            // Only a 200 status opens the input stream, so for any other code is stays null and
            // the default case leaves data null.
            if (sc == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            }
            switch (sc) {
                case 200:
                    reader = new BufferedReader(new InputStreamReader(is));
                    // 获取输入流
                    StringBuffer sb = new StringBuffer();
                    // 内容接收缓存
                    String line;

                    // readLine strips line terminators, so a multi-line response comes back joined
                    // into one line, and getBytes then re-encodes it with the default charset.
                    while ((line = reader.readLine()) != null) {
                        // 读入每行
                        sb.append(line);
                    }

                    String pr = new String(sb);
                    data = pr.getBytes();

                    break;

                default:
                    break;
            }
        } catch (SSLException e) {
            WLUtilLogUtils.outputLog(e.getMessage());
            // exchangeException always throws, so control leaves through the finally block instead
            // of reaching the status check below.
            exchangeException(e);
        } catch (IOException e) {
            WLUtilLogUtils.outputLog(e.getMessage());
            exchangeException(e);
        } catch (Throwable e){
            exchangeException(e);
        } finally {
            // Each resource is closed only if it was created; a failure while closing is mapped
            // the same way and replaces any exception already leaving the try block.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }

                if (conn != null) {
                    conn.disconnect();
                }
            } catch (SSLException e) {
                WLUtilLogUtils.outputLog(e.getMessage());
                exchangeException(e);
            } catch (IOException e) {
                exchangeException(e);
            } catch (Throwable e){
                WLUtilLogUtils.outputLog(e.getMessage());
                exchangeException(e);
            }
        }
        // Reached only when no exception was thrown; a code such as 400 or 503 then becomes the
        // exception that exchangeException(int) chooses for it.
        if (sc != HttpURLConnection.HTTP_OK) {
            // 当response不是OK的时候，很明显response有问题
            exchangeException(sc);
        }

        // For a 200 with an empty body this is an empty array, not null.
        return data;
    }
    /**
     * Follows the same steps as postHttp, but casts to HttpsURLConnection, so url must start with
     * https; no custom TLS settings are applied to the connection.
     */
    private byte[] postSsl(String pa, byte[] pa2) throws WLErrHttpException {
        String urlStr = url + pa;
        String params = "";
        HttpsURLConnection conn = null;
        BufferedReader reader = null;

        InputStream is = null;
        byte[] data = null;
        int sc = 0;

        params = "json=" + Uri.encode(new String(pa2));

        try {
            conn =(HttpsURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");    // 转码格式;
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(RESPONSE_TIMEOUT);

            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(params.getBytes());
            os.flush();
            os.close();
            //get response

            //	200:your request is OK.
            sc = conn.getResponseCode();
            // As in postHttp, the input stream is opened only for a 200, so the switch reads a
            // body only in that case.
            if (sc == HttpsURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            }
            switch (sc) {
                case HttpsURLConnection.HTTP_OK:
                    reader = new BufferedReader(new InputStreamReader(is));

                    // 获取输入流
                    StringBuffer sb = new StringBuffer();
                    // 内容接收缓存
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // 读入每行
                        sb.append(line);
                    }
                    String pr = new String(sb);
                    // Lines are joined without terminators and re-encoded with the default
                    // charset, as in postHttp.
                    data = pr.getBytes();
                    break;

                default:
                    break;
            }
        } catch (SSLException e) {
            WLUtilLogUtils.outputLog(e.getMessage());
            exchangeException(e);
        } catch (IOException e) {
            WLUtilLogUtils.outputLog(e.getMessage());
            exchangeException(e);
        } catch (Throwable e){
            exchangeException(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (SSLException e) {
                WLUtilLogUtils.outputLog(e.getMessage());
                exchangeException(e);
            } catch (IOException e) {
                exchangeException(e);
            } catch (Throwable e){
                WLUtilLogUtils.outputLog(e.getMessage());
                exchangeException(e);
            }
        }
        // A non-200 status that did not raise an exception is turned into a WLErrHttpException
        // here.
        if (sc != HttpsURLConnection.HTTP_OK) {
            // 当response不是OK的时候，很明显response有问题
            exchangeException(sc);
        }
        return data;
    }

    /**
     *
     * @param param path appended to the base url
     * @param byteJson json body
     * @return response body
     */
    public byte[] post(String param, byte[] byteJson)
            throws WLErrHttpException {

        // When no server name is set, for example after setHost was given an empty or null name,
        // the properties are read again and the url is rebuilt.
        if (server == null || server.length() == 0) {
            port = WLAPIEquipment.getProperties("serverport");

            if(port.equals("80")){
                scheme	 = SCHEME_HTTP;
            }
            else{
                scheme	 = SCHEME_SSL;
            }

            server = WLAPIEquipment.getProperties("servername");

            url = scheme + server + "/cs/";
            if (!url.matches(MATCH_URL)) {
                // Unlike the constructor, a url that fails the pattern here is reported as a
                // WLErrHttpException of the network type rather than as an
                // IllegalArgumentException.
                throw new WLErrHttpException(WLEnumErrorType.WLAPIErrorNetworkErrorType, "invalid url");
            }
        }
        WLUtilLogUtils.outputLog("POST : " + url);
        // The transport is chosen by scheme, not by port, and scheme is SCHEME_SSL for every port
        // value except "80".
        if(scheme.equals(SCHEME_SSL)){
            return postSsl(param, byteJson);
        }else{
            return postHttp(param, byteJson);
        }
    }
    /**
     * Replaces only the server name and keeps the scheme already chosen from the port; the new url
     * is built before the check, so server and url are already changed when the exception is
     * thrown.
     */
    public void setHost(String server) {
        this.server = server;
        this.url = scheme + this.server + "/cs/";
        if (!this.url.matches(MATCH_URL)) {
            throw new IllegalArgumentException("invalid assets");
        }
    }
}
