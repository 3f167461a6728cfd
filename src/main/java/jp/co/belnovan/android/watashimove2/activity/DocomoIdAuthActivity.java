/*
 * Shows an ID login page in a WebView and turns the server's callback redirects into app
 * navigation. onCreate first checks the certificate of getCertificateUrl() through OCSP and stops
 * with an alert if the check fails or throws. Otherwise it shows a progress dialog, installs the
 * subclass's AuthWebViewClient and POSTs the form from createPostData to that URL. It then clears
 * stored web data. The client watches for callback URLs: the ok path starts the redirect activity
 * with the session key, and the cancel path goes back. Load and SSL errors hide the page and show
 * a dialog with request code 0, which leads to failAuth. Subclasses supply the URL, the client and
 * the target activity.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nttdocomo.android.ocsplib.exception.OcspParameterException;
import com.nttdocomo.android.ocsplib.exception.OcspRequestException;
import com.nttdocomo.android.ocsplib.exception.OcspResponseException;

import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.view.SslErrorCancelWebViewClient;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.CertificateChecker;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * docomo IDに関する認証系。
 * 認証系アクテビティを継承するクラスはこのクラスを継承。
 */
public abstract class DocomoIdAuthActivity extends ToolbarActivity implements DialogInterface.OnClickListener, SimpleDialogFragment.DialogEventListener {
    /**
     * Used in every log line and passed to each SimpleDialogFragment.showDialog call in this
     * class.
     */
    private static final String TAG = DocomoIdAuthActivity.class.getSimpleName();

    /**
     * 表示用のWebView
     */
    protected WebView webView;

    /**
     * 認証用のWebViewClient
     */
    protected class AuthWebViewClient extends SslErrorCancelWebViewClient {
        /**
         * 認証後にリダイレクトされるコンテキストパス
         */
        private final static String CONTEXT_PATH = "auth/callback";
        /**
         * With CONTEXT_PATH these form the three callback paths "auth/callback/ok",
         * "auth/callback/ng" and "auth/callback/cancel".
         */
        private final static String CONTEXT_PATH_OK = "ok";
        private final static String CONTEXT_PATH_NG = "ng";
        private final static String CONTEXT_PATH_CANCEL = "cancel";
        private final static String PARAMETER_SESSION_KEY = "session_key";

        private String callbackPath() {
            return String.format("%s/%s", CONTEXT_PATH, CONTEXT_PATH_OK);
        }

        private String errorPath() {
            return String.format("%s/%s", CONTEXT_PATH, CONTEXT_PATH_NG);
        }

        private String cancelPath() {
            return String.format("%s/%s", CONTEXT_PATH, CONTEXT_PATH_CANCEL);
        }

        /**
         * redirect先与えられるurlが認証コールバック用のものかをチェックします。
         *
         * @param url URL
         * @return コールバック用URLの場合true
         */
        private boolean isCallbackUrl(String url) {
            // Matches any URL under the callback path on the fixed host; the narrower ok, cancel
            // and error checks are only tried after this one passes.
            return matchesPrefix(url, String.format("%s/%s", "https://app.service.example", CONTEXT_PATH));
        }

        /**
         * redirect先の与えられたurlが認証成功時に呼ばれるコールバック用のものかをチェックします。
         *
         * @param url URL
         * @return 認証成功用URLの場合true
         */
        private boolean isCompleteUrl(String url) {
            // A prefix test, so query parameters after the path still match. Example:
            // ".../auth/callback/ok?session_key=abc" passes here, and Uri then extracts "abc".
            return matchesPrefix(url, String.format("%s/%s", "https://app.service.example", callbackPath()));
        }

        /**
         * redirect先の与えられたurlが認証キャンセル時のものかをチェックします。
         *
         * @param url URL
         * @return キャンセル用URLの場合true
         */
        private boolean isCancelUrl(String url) {
            return matchesPrefix(url, String.format("%s/%s", "https://app.service.example", cancelPath()));
        }

        /**
         * redirect先の与えられたurlが認証エラー時のものかをチェックします。
         *
         * @param url URL
         * @return エラー用URLの場合true
         */
        private boolean isErrorUrl(String url) {
            return matchesPrefix(url, String.format("%s/%s", "https://app.service.example", errorPath()));
        }

        /**
         * 与えられたURLが指定した文字列から始まるか否かチェックします。
         * @param url URL文字列
         * @param prefix チェックするprefix文字列
         * @return prefixから始まる場合true
         */
        private boolean matchesPrefix(String url, String prefix) {
            // startsWith is case-sensitive, so a URL that differs only in letter case does not
            // count as a callback.
            return url.startsWith(prefix);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // This String overload serves older platforms; the WebResourceRequest overload below
            // repeats the same logic for API 24 and later, so changes must be made in both.
            Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", String.format("WebView [innerUrl:%s]", url));
            if (isCallbackUrl(url)) {
                if (isCompleteUrl(url)) {
                    Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", "Complete URL");
                    String sessionKey = Uri.parse(url).getQueryParameter(PARAMETER_SESSION_KEY);
                    // getQueryParameter returns null when session_key is absent, and that null is
                    // passed on as the extra.
                    startRedirectActivity(sessionKey);
                } else if (isCancelUrl(url)) {
                    Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", "Cancel URL");
                    cancelAuth();
                } else if (isErrorUrl(url)) {
                    // An error callback is only logged; unlike ok and cancel it starts no
                    // navigation.
                    Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", "Error URL");
                }
            }
            Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", "END");
            // Returning false lets the WebView load every URL itself, including a callback URL
            // after the redirect activity has been started.
            return false;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            // Same branches as the String overload, using the URL taken from the request.
            String url = req.getUrl().toString();
            Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", String.format("WebView [innerUrl:%s]", url));
            if (isCallbackUrl(url)) {
                if (isCompleteUrl(url)) {
                    Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", "Complete URL");
                    String sessionKey = Uri.parse(url).getQueryParameter(PARAMETER_SESSION_KEY);
                    startRedirectActivity(sessionKey);
                } else if (isCancelUrl(url)) {
                    Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", "Cancel URL");
                    cancelAuth();
                } else if (isErrorUrl(url)) {
                    Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", "Error URL");
                }
            }
            Logger.logDetail(TAG, "AuthWebViewClient#shouldOverrideUrlLoading", "END");
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDetail(TAG, "AuthWebViewClient#onPageStarted", "START");
            super.onPageStarted(view, url, favicon);
            // Only logged; cancel and error pages trigger no action here.
            if (isCancelUrl(url) || isErrorUrl(url)) {
                Logger.logDetail(TAG, "AuthWebViewClient#onPageStarted", "Cancel or Error URL");
            }
            Logger.logDetail(TAG, "AuthWebViewClient#onPageStarted", "END");
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            Logger.logDetail(TAG, "AuthWebViewClient#onPageFinished", "START");
            super.onPageFinished(webview, url);
            // Fires for every finished page, so the dialog shown in onCreate is closed once the
            // first page has loaded.
            hideProgressDialog();
            Logger.logDetail(TAG, "AuthWebViewClient#onPageFinished", "END");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.logDetail(TAG, "AuthWebViewClient#onReceivedSslError", "START");
            super.onReceivedSslError(view, handler, error);
            // The page is hidden behind the dialog; its request code 0 makes the positive button
            // or a cancel call failAuth.
            webView.setVisibility(View.INVISIBLE);
            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, getString(R.string.wm_login_error_dialog1_title), getString(R.string.wm_login_error_dialog1_text2), getString(R.string.dialog_positive_button_label_default), null, 0);
            Logger.logDetail(TAG, "AuthWebViewClient#onReceivedSslError", "END");
        }

        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            Logger.logDetail(TAG, "AuthWebViewClient#onReceivedError", "START");
            super.onReceivedError(view, errorCode, description, failingUrl);
            webView.setVisibility(View.INVISIBLE);

            int contentRscId;
            // Codes found in the failing URL choose the message. Example: a URL containing
            // "WS0020011" shows the not-registered text, and any other URL shows the generic login
            // error.
            if (failingUrl.contains("WS0010010")) {
                contentRscId =R.string.d_account_register_error_already_registered;
            }else if(failingUrl.contains("WS0020011")) {
                contentRscId = R.string.d_account_login_error_not_registered;
            }else{
                contentRscId = R.string.wm_login_error_dialog1_text2;
            }

            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, getString(R.string.wm_login_error_dialog1_title), getString(contentRscId), getString(R.string.dialog_positive_button_label_default), null, 0);
            Logger.logDetail(TAG, "AuthWebViewClient#onReceivedError", "END");
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError (WebView view, WebResourceRequest req, WebResourceError rerr) {
            Logger.logDetail(TAG, "AuthWebViewClient#onReceivedError", "START");
            // Failed subresources such as images or scripts are ignored and the page stays
            // visible; only a main-frame failure hides it and shows the dialog.
            if (!req.isForMainFrame()) {
                return;
            }
            webView.setVisibility(View.INVISIBLE);

            String remReqUrl = req.getUrl().toString();

            int contentRscId;
            if (remReqUrl.contains("WS0010010")) {
                contentRscId =R.string.d_account_register_error_already_registered;
            }else if(remReqUrl.contains("WS0020011")) {
                contentRscId = R.string.d_account_login_error_not_registered;
            }else{
                contentRscId = R.string.wm_login_error_dialog1_text2;
            }

            SimpleDialogFragment.showDialog(getSupportFragmentManager(), TAG, getString(R.string.wm_login_error_dialog1_title), getString(contentRscId), getString(R.string.dialog_positive_button_label_default), null, 0);
            Logger.logDetail(TAG, "AuthWebViewClient#onReceivedError", "END");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        // The layout must contain docomo_id_web_view, which is looked up further down.
        setContentView(R.layout.activity_docomo_id_auth);

        Logger.logDetail(TAG, "onCreate", "Certificate URL : " + getCertificateUrl());
        // getCertificateUrl() is called again for the log, the check and postUrl, so it must
        // return the same value each time.
        try {
            // OCSPによる証明書の有効性チェックを実施します。
            boolean isOk = CertificateChecker.checkCertificate(getCertificateUrl(), getApplicationContext());
            Logger.logDetail(TAG, "onCreate", "Certificate Check : " + String.valueOf(isOk));
            if (!isOk) {
                // 証明書失効
                Logger.logDetail(TAG, "onCreate", "Certificate Revocation");
                CertificateChecker.showAlert(this, getSupportFragmentManager());
                Logger.logDetail(TAG, "onCreate", "END");
                // Returning here leaves webView unassigned and loads no page; only the alert
                // remains on screen.
                return;
            }
        } catch (OcspRequestException e) {
            // 外部接続要求作成に異常が発生
            CertificateChecker.showAlert(this, getSupportFragmentManager());
            Logger.logErrorDetail(TAG, "OcspRequestException", e);
            Logger.logDetail(TAG, "onCreate", "END");
            return;
        } catch (OcspResponseException e) {
            // レスポンスに異常が発生
            CertificateChecker.showAlert(this, getSupportFragmentManager());
            Logger.logErrorDetail(TAG, "OcspResponseException", e);
            Logger.logDetail(TAG, "onCreate", "END");
            return;
        } catch (OcspParameterException e) {
            // パラメータに異常が発生
            CertificateChecker.showAlert(this, getSupportFragmentManager());
            Logger.logErrorDetail(TAG, "OcspParameterException", e);
            Logger.logDetail(TAG, "onCreate", "END");
            return;
        }

        // The dialog stays until onPageFinished, cancelAuth or startRedirectActivity hides it.
        showProgressDialog();
        webView = (WebView) findViewById(R.id.docomo_id_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The client is installed before postUrl so the first page's redirects and errors already
        // pass through it.
        webView.setWebViewClient(createWebViewClient());
        webView.postUrl(getCertificateUrl(), createPostData());
        // Runs after the POST has been issued and removes cache, form data, history and cookies
        // left by earlier sessions.
        clearWebData();
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        Logger.logDetail(TAG, "onStart", "END");
    }

    @Override
    public void onCancel(int requestCode) {
        Logger.logDetail(TAG, "onCancel", "START");
        // Codes must match the request code passed to SimpleDialogFragment.showDialog. The
        // client's error dialogs use 0.
        switch (requestCode) {
            case 0:
                // 前の画面へ戻る
                failAuth();
                break;
            // Code 98 only finishes this screen, without failAuth's back navigation and data
            // clearing.
            case 98:
                // 画面を閉じる
                finish();
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onCancel", "END");
    }

    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        switch (requestCode) {
            // Only code 0 acts on the positive button; code 98 is handled by the negative button
            // instead.
            case 0:
                // 前の画面へ戻る
                failAuth();
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        switch (requestCode) {
            // Code 0 has no negative-button handling here.
            case 98:
                // 画面を閉じる
                finish();
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");
        // Dismissal alone neither closes the screen nor goes back.
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * ダイアログのボタン押下時に画面を閉じます。
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.logDetail(TAG, "onClick", "START");
        // Every button closes the screen, whichever value of which it reports.
        finish();
        Logger.logDetail(TAG, "onClick", "END");
    }

    /**
     * 認証WebViewClientの生成します。
     *
     * @return 認証WebViewClient
     */
    protected abstract AuthWebViewClient createWebViewClient();

    /**
     * 認証要求Response CallBack先のActivityClassを取得します。
     *
     * @return Activity Class
     */
    protected abstract Class getRedirectActivityClass();

    /**
     * 認証URLを取得します。
     *
     * @return 認証画面のURL
     */
    protected abstract String getCertificateUrl();

    /**
     * プログレスダイアログを非表示にします。
     */
    protected void hideProgressDialog() {
        // This class extends ToolbarActivity rather than ProgressBaseActivity, so it has its own
        // dialog helpers that read getSupportFragmentManager() on each call.
        Logger.logDetail(TAG, "hideProgressDialog", "START");
        ProgressDialogFragment.hide(getSupportFragmentManager());
        Logger.logDetail(TAG, "hideProgressDialog", "END");
    }

    /**
     * プログレスダイアログを表示します。
     */
    protected void showProgressDialog() {
        Logger.logDetail(TAG, "showProgressDialog", "START");
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }

    /**
     * WebViewのキャッシュ・フォームデータ・履歴とCookieを削除します。
     */
    protected void clearWebData() {
        Logger.logDetail(TAG, "clearCookie", "START");
        // Passing true also removes the cache files on disk, not only the in-memory cache.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        AppUtils.removeAllCookies();
        Logger.logDetail(TAG, "clearCookie", "END");
    }

    /**
     * docomo IDの認証URLに送出するPOSTデータを生成します。
     *
     * @return POSTデータ
     */
    protected byte[] createPostData() {
        Logger.logDetail(TAG, "createPostData", "START");
        String sid = ApiConfig.getClientId();
        // Produces "certificate_id=1&acs_type=2&sid=" followed by the client id as it stands;
        // Locale.JAPAN fixes how the %d value is written.
        String postData = String.format(Locale.JAPAN, "certificate_id=%s&acs_type=%d&sid=%s", "1", 2, sid);
        Logger.logInfo(TAG, String.format("postData:%s", postData));
        Logger.logDetail(TAG, "createPostData", "END");
        // The form text is converted to the POST body bytes by AppUtils.getBytes with "base64" as
        // the second argument.
        return AppUtils.getBytes(postData, "base64");
    }

    /**
     * 認証キャンセル時の処理を行います。
     */
    protected void cancelAuth() {
        Logger.logDetail(TAG, "onCancelRedirectAuthActivity", "START");
        hideProgressDialog();
        // Reached from the cancel URL or through failAuth; the progress dialog is hidden first so
        // it does not stay over the previous screen.
        onBackPressed();
        Logger.logDetail(TAG, "onCancelRedirectAuthActivity", "END");
    }

    /**
     * 認証失敗時の処理を行います。
     */
    protected void failAuth() {
        Logger.logDetail(TAG, "onNgRedirectAuthActivity", "START");
        cancelAuth();
        // Runs after cancelAuth, so the login session's web data is cleared even while the screen
        // is being left.
        clearWebData();
        Logger.logDetail(TAG, "onNgRedirectAuthActivity", "END");
    }

    /**
     * 認証Response CallBack先のActivityを起動します。
     *
     * @param sessionKey セッションキー
     */
    protected void startRedirectActivity(String sessionKey) {
        Logger.logDetail(TAG, "onRedirectAuthActivity", "START");
        // The target class comes from the subclass, which reads the isDocomoIdRedirect and
        // sessionKey extras.
        Intent intent = new Intent(getApplicationContext(), getRedirectActivityClass());
        intent.putExtra("isDocomoIdRedirect", true);
        intent.putExtra("sessionKey", sessionKey);
        startActivity(intent);
        // This activity is not finished here, so it stays on the back stack beneath the redirect
        // activity.
        hideProgressDialog();
        Logger.logDetail(TAG, "onRedirectAuthActivity", "END");
    }
}
