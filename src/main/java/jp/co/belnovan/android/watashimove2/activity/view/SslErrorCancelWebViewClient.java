/*
 * Cancels the request whenever the WebView reports an SSL error, so the page is not loaded past
 * the error.
 */
package jp.co.belnovan.android.watashimove2.activity.view;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewでSSLエラーが発生した場合に接続をキャンセルするためのWebViewClient
 * 
 */
public class SslErrorCancelWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
