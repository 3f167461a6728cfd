/*
 * Sends an HTTP DELETE request and returns the response body as a string. It relies on static
 * helpers of HttpsGetConnection for parameter encoding, query building, Authorization signing and
 * stream reading. The public request passes the instance's stored keys and timeouts to the private
 * request. Below API level 21 that method hands off to requestAndroid4, which puts the parameters
 * in the URL query instead of a request body. Both paths record the URL, headers and bodies in an
 * HttpInfo and publish it through mHttpInfo once a response body has been read. A 200 response, or
 * a 400 whose body contains "errinfo", is returned; every other outcome ends in an exception.
 */
package jp.valradex.api.internal.http;

import android.os.Build;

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

/**
 * HTTPSでDELETEにより接続するクラスです。
 */
public class HttpsDelConnection {
    /** タグ */
    private static final String TAG = "HttpsDelConnection";
    /** コンシューマーキー */
    private String mConsumerKey;
    /** コンシューマーシークレット */
    private String mConsumerSecret;
    /** トークンシークレット */
    private String mTokenSecret;
	/** Authorizationヘッダ */
	private String mAuthHeader;
    /** 接続タイムアウト */
    public Integer mConnectTimeout;
    /** 受信タイムアウト */
    public Integer mReadTimeout;
    
    /** HTTP通信情報 */
    public HttpInfo mHttpInfo;
    
	/**
	 * コンストラクタです。
	 * SaltとPrivateKeyを取得して使用し、タイムアウトは30000ミリ秒とします。
	 * @param tokenSecret トークンシークレット
	 */
    public HttpsDelConnection( String tokenSecret )
    {
    	// The salt and private key take the consumer key and consumer secret slots of the
    	// five-argument constructor, so mAuthHeader stays null and every request is signed. Both
    	// timeouts are 30000 ms.
    	this( ApiConfig.getSalt(), ApiConfig.getPrivateKey(), tokenSecret,
    			30000, 30000 );
    }
    
    /**
     * コンストラクタです。
     * @param consumerKey コンシューマーキー
     * @param authHeader Authorizationヘッダ
     * @param connectTimeout 接続タイムアウト
     * @param readTimeout 受信タイムアウト
     */
    public HttpsDelConnection( String consumerKey, String authHeader,
    		Integer connectTimeout, Integer readTimeout )
    {
        mConsumerKey = consumerKey;
        // A non-null header given here is sent unchanged on every request and no signature is
        // computed; consumer secret and token secret stay null.
        mAuthHeader = authHeader;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    /**
     * コンストラクタです。
     * @param consumerKey コンシューマーキー
     * @param consumerSecret コンシューマーシークレット
     * @param tokenSecret トークンシークレット
     * @param connectTimeout 接続タイムアウト
     * @param readTimeout 受信タイムアウト
     */
    public HttpsDelConnection( String consumerKey, String consumerSecret, String tokenSecret,
    			Integer connectTimeout, Integer readTimeout )
    {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
        mTokenSecret = tokenSecret;
        // Null makes each request build its own Authorization value from the key and secrets.
        mAuthHeader = null;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    /**
     * HTTPSのDELETEにより接続します。
     *
     * @param url URL
     * @param params パラメータ
     * @param reqDoEncode URLエンコードの実行有無
     * @param consumerKey コンシューマーキー
     * @param consumerSecret コンシューマーシークレット
     * @param tokenSecret トークンシークレット
     * @param connectTimeout 接続タイムアウト
     * @param readTimeout 受信タイムアウト
     * @return DELETEの実行結果
     */
    private String request(String url, Hashtable<String, String> params, boolean reqDoEncode,
                          		   String consumerKey, String consumerSecret, String tokenSecret,
                          		   Integer connectTimeout, Integer readTimeout) {
        // Android 4.4以前向け処理
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 the parameters go into the URL query rather than the body, and the
            // result of requestAndroid4 is returned as is.
            return requestAndroid4(url, params, reqDoEncode, consumerKey, consumerSecret, tokenSecret, connectTimeout, readTimeout);
        }

        HttpURLConnection con = null;
        BufferedReader reader = null;
        int code = -1;
        Hashtable<String, String> sendParams;

        // パラメータをエンコード
        if( reqDoEncode ){
            // The encoded map, not params, is what gets both written to the body and signed, so
            // the signature covers exactly the transmitted values.
            sendParams = HttpsGetConnection.createEncodeParams( params );
        }else
        {
            sendParams = params;
        }

        // リクエストメッセージを設定
        String sendData = HttpsGetConnection.createQueryString( sendParams );

        try {
            URL u = new URL(url);
            con = (HttpURLConnection)u.openConnection();
            // setDoOutput(true) is required for getOutputStream below to be allowed.
            con.setRequestMethod("DELETE");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            // 送信データ、Authorizationを設定
            byte[] data = sendData.getBytes("UTF-8");
            // Content-Length is fixed to the UTF-8 byte count, not the character count: a value
            // holding one three-byte character adds three. It must be set before the connection
            // opens.
            con.setFixedLengthStreamingMode(data.length);
            String authorization = mAuthHeader;
            if( authorization == null )
            {
            	// Signed over the bare url plus the same sendParams that are written to the body.
            	authorization = HttpsGetConnection.createAuthorization( url,
            			"DELETE", sendParams,
            			consumerKey, consumerSecret, tokenSecret );
            }
            con.setRequestProperty( "Authorization", authorization );

            // 接続、受信タイムアウトを設定
            con.setReadTimeout( readTimeout );
            // Both timeouts are unboxed Integers, so a null one throws NullPointerException here,
            // and the outer catch wraps it in WatashiMoveException.
            con.setConnectTimeout( connectTimeout );

            // 接続情報をHttpInfoに設定
            Map<String, List<String>> headers = HttpsGetConnection.getRequestHeader( con );
            // Request properties are read here, before getOutputStream connects, because
            // HttpURLConnection refuses to expose them once connected.
            HttpInfo httpInfo = HttpsGetConnection.createHttpInfo( con.getURL().toString(),
            		con.getRequestProperties() );
            httpInfo.setRequestURL( url );
            httpInfo.setRequestHeader( headers );
            httpInfo.setRequestBody( sendData );

            // Opening the output stream is what connects and sends the request line and headers.
            OutputStream os = con.getOutputStream();
            os.write(data);
            os.flush();
            os.close();

            // getResponseCode returns -1 for a response that is not valid HTTP. Since -1 is below
            // 400, it takes the input-stream path and ends in an exception carrying -1.
            code = con.getResponseCode();

            String response = "";
            try
            {
                // Every error status goes to the catch block below, which reads the error body.
                if (code >= HttpURLConnection.HTTP_BAD_REQUEST) throw new FileNotFoundException();
                reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));

                response = HttpsGetConnection.convertString( reader );
                // HTTP通信情報を更新
                httpInfo.setResponseHeader( con.getHeaderFields() );
                httpInfo.setResponseBody( response );
                // mHttpInfo is assigned only after a body has been read, so a failure before this
                // point leaves whatever value it held before.
                mHttpInfo = httpInfo;
                
                if( code == HttpURLConnection.HTTP_OK )
                {
                    return response;
                }

                if( code == 400 )
                {
                	if( response.indexOf( "errinfo" ) != -1 )
                	{
                		return response;
                	}
                }

                // Codes below 400 other than 200, for example 204 or 302, end here as an exception
                // carrying that code and the body.
                throw new WatashiMoveHttpException( (short)code, response );
            } catch (FileNotFoundException ex) {
                // For error statuses the body comes from getErrorStream. Headers and body are
                // recorded before the status is judged, so mHttpInfo also describes failed calls.
                reader = new BufferedReader(new InputStreamReader(con.getErrorStream(), "UTF-8"));
                response = HttpsGetConnection.convertString( reader );
                // HTTP通信情報を更新
                httpInfo.setResponseHeader( con.getHeaderFields() );
                httpInfo.setResponseBody( response );
                mHttpInfo = httpInfo;

                // A 400 whose error body contains "errinfo" is returned as a normal result. A 400
                // without it, or a 404, throws WatashiMoveHttpException with that code.
                if( code == 400 )
                {
                	if( response.indexOf( "errinfo" ) != -1 )
                	{
                		return response;
                	}
                }

                throw new WatashiMoveHttpException( (short)code, response );
            } catch (IOException e) {
                // Read failures are wrapped as WatashiMoveHttpException, which the outer catch
                // rethrows unchanged.
                throw new WatashiMoveHttpException( e );
            } finally {
                if( reader != null ) reader.close();
            }

        } catch (WatashiMoveHttpException we) {
            throw we;
        } catch (Exception e) {
            // Any other failure, such as a malformed URL, is wrapped as WatashiMoveException.
            throw new WatashiMoveException(e);
        } finally {
            // Runs on every exit, including the early returns, and after the inner finally has
            // closed the reader.
            if( con != null ) con.disconnect();
        }
    }

    /**
     * HTTPSのDELETEにより接続します(Android 4.4以前用)。
     * パラメータはURLのクエリ文字列として送信します。
     * @param url URL
     * @param params パラメータ
     * @param reqDoEncode URLエンコードの実行有無
     * @param consumerKey コンシューマーキー
     * @param consumerSecret コンシューマーシークレット
     * @param tokenSecret トークンシークレット
     * @param connectTimeout 接続タイムアウト
     * @param readTimeout 受信タイムアウト
     * @return DELETEの実行結果
     * @throws WatashiMoveException 通信エラー時
     */
    private String requestAndroid4(String url, Hashtable<String, String> params, boolean reqDoEncode,
                                   String consumerKey, String consumerSecret, String tokenSecret,
                                   Integer connectTimeout, Integer readTimeout)
                                           throws WatashiMoveException {
        HttpURLConnection con = null;
        BufferedReader reader = null;
        int code = -1;
        Hashtable<String, String> sendParams;

        // パラメータをエンコード
        if( reqDoEncode ){
            // As in the body path, the encoded map is both sent and signed.
            sendParams = HttpsGetConnection.createEncodeParams( params );
        }else
        {
            sendParams = params;
        }

        // リクエストメッセージを設定
        String sendData = HttpsGetConnection.createQueryString( sendParams );

        // パラメータをURLに設定
        String sendUrl = String.format("%s?%s", url, sendData);

        try {
            // The connection targets url followed by "?" and the query string built above; no
            // request body is written on this path.
            URL u = new URL(sendUrl);
            con = (HttpURLConnection)u.openConnection();

            // Authorizationを設定
            con.setRequestMethod("DELETE");
            String authorization = mAuthHeader;
            if( authorization == null )
            {
            	// The signature uses the bare url without the appended query, plus sendParams, the
            	// same inputs the body path signs.
            	authorization = HttpsGetConnection.createAuthorization( url, "DELETE",
            			sendParams, consumerKey, consumerSecret, tokenSecret );
            }
            con.setRequestProperty( "Authorization", authorization );

            // 接続、受信タイムアウトを設定
            con.setReadTimeout( readTimeout );
            con.setConnectTimeout( connectTimeout );

            // 接続情報をHttpInfoに設定
            Map<String, List<String>> headers = HttpsGetConnection.getRequestHeader( con );
            HttpInfo httpInfo = HttpsGetConnection.createHttpInfo( con.getURL().toString(),
            		con.getRequestProperties() );
            // createHttpInfo received the URL including the query, while setRequestURL records the
            // bare url.
            httpInfo.setRequestURL( url );
            httpInfo.setRequestHeader( headers );
            httpInfo.setRequestBody( sendData );
                        
            // With no output stream opened, getResponseCode is the call that connects and sends
            // the request.
            code = con.getResponseCode();

            String response = "";
            try
            {
                // Every error status goes to the catch block below, which reads the error body.
                if (code >= HttpURLConnection.HTTP_BAD_REQUEST) throw new FileNotFoundException();
                reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                response = HttpsGetConnection.convertString( reader );
                // HTTP通信情報を更新
                httpInfo.setResponseHeader( con.getHeaderFields() );
                httpInfo.setResponseBody( response );
                mHttpInfo = httpInfo;

                if( code == HttpURLConnection.HTTP_OK )
                {
                    return response;
                }

                if( code == 400 )
                {
                	if( response.indexOf( "errinfo" ) != -1 )
                	{
                		return response;
                	}
                }

                throw new WatashiMoveHttpException( (short)code, response );
            } catch (FileNotFoundException ex) {
                // Same error handling as the body path: headers and body are recorded, then 400
                // with "errinfo" is returned and anything else throws.
                reader = new BufferedReader(new InputStreamReader(con.getErrorStream(), "UTF-8"));

                response = HttpsGetConnection.convertString( reader );
                // HTTP通信情報を更新
                httpInfo.setResponseHeader( con.getHeaderFields() );
                httpInfo.setResponseBody( response );
                mHttpInfo = httpInfo;

                if( code == 400 )
                {
                	if( response.indexOf( "errinfo" ) != -1 )
                	{
                		return response;
                	}
                }

                throw new WatashiMoveHttpException( (short)code, response );
            } catch (IOException e) {
                throw new WatashiMoveHttpException( e );
            } finally {
                if( reader != null ) reader.close();
            }

        } catch (WatashiMoveHttpException we) {
            throw we;
        } catch (Exception e) {
            throw new WatashiMoveException(e);
        } finally {
            // Disconnects on every exit, including returns of the response body.
            if( con != null ) con.disconnect();
        }
    }

    /**
     * HTTPSのDELETEにより接続します。
     * @param url URL
     * @param params パラメータ
     * @param reqDoEncode URLエンコードの実行有無
     * @return DELETEの実行結果
     */
    public String request( String url, Hashtable<String,String> params, boolean reqDoEncode )
    {
    	// With the four-argument constructor the secrets passed here are null, and the stored
    	// Authorization header is used instead of signing.
    	return request( url, params, reqDoEncode, mConsumerKey, mConsumerSecret, mTokenSecret,
    			mConnectTimeout, mReadTimeout );
    }
}
