/*
 * Shows an external page whose address arrives in the "url" intent extra, but first has
 * CertificateChecker verify its certificate through an OCSP check. A failed check or any OCSP
 * exception shows the checker's alert and stops setup. Otherwise a progress dialog is shown while
 * the WebView loads, and DetailWebViewClient hides it when the page finishes. Main-frame load
 * errors and SSL errors hide the WebView and raise a one-button error dialog with request code 10,
 * and the dialog callbacks finish the activity for that code. The close button also finishes the
 * screen, and mailto links go to a mail app instead of loading in the page.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.nttdocomo.android.ocsplib.exception.OcspParameterException;
import com.nttdocomo.android.ocsplib.exception.OcspRequestException;
import com.nttdocomo.android.ocsplib.exception.OcspResponseException;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.view.SslErrorCancelWebViewClient;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.co.belnovan.android.watashimove2.util.CertificateChecker;
import jp.co.belnovan.android.watashimove2.util.Logger;

/*
 * プライバシーポリシー詳細画面アクティビティクラス
 */
public class PrivacyPolicyDetailActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener, View.OnClickListener {

    /**
     * Log tag for every Logger call here, including the calls made from inside
     * DetailWebViewClient.
     */
    private static final String TAG = PrivacyPolicyDetailActivity.class.getSimpleName();

    /**
     * Set only after the certificate check passes in onCreate, and stays null if onCreate returns
     * early; the error callbacks therefore check it for null before hiding it.
     */
    protected WebView  webView ;


    // ==================================================
    // メソッド
    // ==================================================

    /**
     * ダイアログのコールバックメソッド（キャンセル）
     *
     * @param requestCode  リクエストコード
     */
    @Override
    public void onCancel(int requestCode) {
        Logger.logDetail(TAG, "onCancel", "START");

        // Request code 10 comes from the error dialogs raised by DetailWebViewClient, so
        // cancelling one closes the screen, as does cancelling a dialog with code 98. After
        // finish() control falls into default, which only breaks.
        switch ( requestCode ) {
        case 10:
        case 98:
            finish();

        default:
            break;

        }

        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * クリック
     *
     * @param view  ビュー
     */
    @Override
    public void onClick(View view) {
        Logger.logDetail(TAG, "onClick", "START");

        int id = view.getId();
        // Only the close button is given this listener in onCreate, so any other id is ignored.
        switch ( id ) {
            // 確認
            case R.id.button_app_close:
                finish();
                break;
            default:
                // 何もせず
                break;
        }
        Logger.logDetail(TAG, "onClick", "END");
    }

    /**
     * ダイアログのコールバックメソッド（ネガティブボタンクリック時）
     *
     * @param requestCode  リクエストコード
     */
    @Override
    public void onClickNegativeButton(int requestCode) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");

        // Only code 98 closes the screen on the negative button; the code 10 error dialog is shown
        // with a null negative label.
        switch ( requestCode ) {
        case 98:
            finish();

        default:
            break;

        }

        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * ダイアログのコールバックメソッド（ポジティブボタンクリック時）
     *
     * @param requestCode  リクエストコード
     */
    @Override
    public void onClickPositiveButton(int requestCode) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");

        // Confirming the network or SSL error dialog (code 10) closes the screen, because the
        // WebView behind it has already been hidden.
        switch ( requestCode ) {
            case 10:
                finish();

            default:
            	// 何もせず
                break;
        }
        
        Logger.logDetail(TAG, "onClickPositiveButton", "END");
	}

	/**
     * onCreateイベント
     *
     * @param savedInstanceState  保存された状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);

        // The layout must contain privacy_policy_detail_webview and button_app_close, since both
        // are looked up below.
        setContentView( R.layout.activity_privacy_policy_detail );

        // The framework action bar can be null under a theme without one; when it is present, it
        // is hidden.
        ActionBar actionBar = getActionBar();
        if ( actionBar != null ) {
            actionBar.hide(); // 非表示にする
        }

        // 外部URLファイルの取得
        Intent intent = getIntent();
        // Callers such as PrivacyPolicySimpleActivity put each tapped link here. The same string
        // is used for the certificate check and for loadUrl.
        String url = intent.getStringExtra("url");
        Logger.logDetail(TAG, "onCreate", "Certificate URL : " + url);

        // The certificate is checked before anything is loaded. A false result and each of the
        // three OCSP exceptions all end the same way: the alert is shown and setup is abandoned.
        try {
            // 証明書の有効性チェック
            boolean checkCertificate = CertificateChecker.checkCertificate(url, getApplicationContext());
            Logger.logDetail(TAG, "onCreate", "Certificate Check : " + checkCertificate);

            if ( !checkCertificate ) {
                Logger.logDetail(TAG, "onCreate", "Certificate Revocation");
                // 証明書失効時アラート表示
                CertificateChecker.showAlert(this, getSupportFragmentManager() );
                // Returning here skips the progress dialog, the WebView setup and the close-button
                // listener, so webView stays null.
                return;
            }

        } catch ( OcspRequestException ocspRequestException ) {
            CertificateChecker.showAlert(PrivacyPolicyDetailActivity.this, getSupportFragmentManager() );
            Logger.logErrorDetail(TAG, "OcspRequestException", ocspRequestException);
            return;
        } catch ( OcspResponseException ocspResponseException ) {
            CertificateChecker.showAlert(PrivacyPolicyDetailActivity.this, getSupportFragmentManager() );
            Logger.logErrorDetail(TAG, "OcspResponseException", ocspResponseException);
            return;
        } catch ( OcspParameterException ocspParameterException ) {
            CertificateChecker.showAlert(PrivacyPolicyDetailActivity.this, getSupportFragmentManager() );
            Logger.logErrorDetail(TAG, "OcspParameterException", ocspParameterException);
            return;
        }

        // Progress表示
        showProgressDialog();

        // The progress dialog has already been shown at this point, so onPageFinished in
        // DetailWebViewClient has one to hide once the load completes.
        webView = (WebView)findViewById( R.id.privacy_policy_detail_webview );
        // Javascript を無効化
        webView.getSettings().setJavaScriptEnabled(false);

        // WebViewClientの指定
        webView.setWebViewClient(new DetailWebViewClient());

        // 指定URLを読み込む
        webView.loadUrl( url );

        // Runs after loadUrl has been issued. It clears this WebView's cache (including disk
        // files), form data and history, then removes all cookies through AppUtils.
        clearWebData();

        
        // Only reached when the certificate check passed; onClick finishes the activity for this
        // id.
        Button closeButton = (Button)findViewById( R.id.button_app_close );
        closeButton.setOnClickListener(this);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * ダイアログのコールバックメソッド（ダイアログが破棄された場合呼ばれる）
     *
     * @param requestCode  リクエストコード
     */
    @Override
    public void onDismiss(int requestCode) {
        Logger.logDetail(TAG, "onDismiss", "START");

        // No request code triggers work on dismiss; closing is handled in onCancel and the button
        // callbacks.
        switch ( requestCode ) {
        default:
        	// 何もせず
            break;
        }

        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * onResumeイベント
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        Logger.logDetail(TAG, "onResume", "END");
	}


    /**
     * onStartイベント
     */
    @Override
    protected void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();
        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * WebViewのデータをクリア
     */
    protected void clearWebData() {
        // キャッシュを消す
        webView.clearCache(true);
        // フォームデータを消す
        webView.clearFormData();
        // 履歴データは消す
        webView.clearHistory();

        // Cookieも消す
        AppUtils.removeAllCookies();
    }

    /**
     * Connects page events back to the activity. A finished page hides the progress dialog, errors
     * hide webView and show the code 10 dialog, and mailto links are sent out of the WebView. Most
     * overrides call the SslErrorCancelWebViewClient method first.
     */
    protected class DetailWebViewClient extends SslErrorCancelWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The superclass runs first; then the progress dialog shown in onCreate is removed.
            super.onPageFinished(view, url);
            // Web表示完了
            hideProgressDialog();
        }

        /**
         * Only delegates to the superclass, because the progress dialog is already up before
         * loadUrl.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        /**
         * Older callback form taking an error code and the failing URL. It reacts to every error
         * it receives, unlike the request-based overload below, which filters out non-main-frame
         * requests.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.logDetail(TAG, "onReceivedError", "START");
            super.onReceivedError(view, errorCode, description, failingUrl);

            // WebViewを非表示
            if ( webView != null ) {
                // INVISIBLE keeps the view's layout space but hides whatever partial page failed
                // to load.
                webView.setVisibility(View.INVISIBLE);
            }

            // Error表示
            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                    TAG,
                    getString(R.string.error_title),
                    getString(R.string.error_network),
                    getString(R.string.dialog_positive_button_label_default),
                    null,
                    10); // 確認ダイアログ

            Logger.logDetail(TAG, "onReceivedError", "END");
        }

        /**
         * リソース読み込みエラー
         */
        @Override
        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors from subresources return right after this log without touching the page. Only
            // a main-frame failure hides the WebView and shows the code 10 dialog. This overload
            // does not call the superclass.
            Logger.logDetail(TAG, "AuthWebViewClient#onReceivedError", "START");

            // サブリソースのエラーは無視する
            if(!request.isForMainFrame()) {
                return;
            }
            Logger.logDetail(TAG, "onReceivedError", "START");

            // WebViewを非表示
            if ( webView != null ) {
                webView.setVisibility(View.INVISIBLE);
            }

            // Error表示
            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                    TAG,
                    getString(R.string.error_title),
                    getString(R.string.error_network),
                    getString(R.string.dialog_positive_button_label_default),
                    null,
                    10); // 確認ダイアログ

            Logger.logDetail(TAG, "onReceivedError", "END");

        }


        /**
         * Called when an SSL error occurs while loading. After the superclass call, the page is
         * hidden and the same code 10 error dialog appears, so confirming it closes the screen.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.logDetail(TAG, "onReceivedSslError", "START");
            super.onReceivedSslError(view, handler, error);


            // WebViewを非表示
            if ( webView != null ) {
                webView.setVisibility(View.INVISIBLE);
            }

            // SSL Error表示
            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                    TAG,
                    getString(R.string.error_title),
                    getString(R.string.error_network),
                    getString(R.string.dialog_positive_button_label_default),
                    null,
                    10); // 確認ダイアログ

            Logger.logDetail(TAG, "onReceivedSslError", "END");
        }

        /**
         * Request-based form, marked for API 24. Only mailto links are intercepted; every other
         * URL returns false, so the WebView loads it in place.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.logDetail(TAG, "shouldOverrideUrlLoading", "START");
            final String linkUrl = String.valueOf(request.getUrl());

            // The link is handed to a mail app through ACTION_SENDTO. Returning true stops the
            // WebView from loading the mailto URL itself, even when startActivity throws because
            // no app can handle it.
            if ( linkUrl.startsWith("mailto:") ) {
                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(linkUrl));
                // メーラーを起動!!
                try {
                    startActivity(intent);
                } catch ( ActivityNotFoundException activityNotFoundException ) {
                    // When no app handles SENDTO, the failure is only logged and the user stays on
                    // the current page.
                    Logger.logErrorDetail(TAG, "ActivityNotFoundException", activityNotFoundException);
                }
                return true;
            }

            Logger.logDetail(TAG, "shouldOverrideUrlLoading", "END");
            return false;
        }

        /**
         * String-based form for older platforms, with the same mailto handling as the overload
         * above.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDetail(TAG, "shouldOverrideUrlLoading", "START");

            if ( url.startsWith("mailto:") ) {
                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                // メーラーを起動!!
                try {
                    startActivity(intent);
                } catch ( ActivityNotFoundException activityNotFoundException ) {
                    Logger.logErrorDetail(TAG, "ActivityNotFoundException", activityNotFoundException);
                }
                return true;
            }

            Logger.logDetail(TAG, "shouldOverrideUrlLoading", "END");
            return false;
        }

    }



    /**
     * プログレス表示を消す
     */
    private void hideProgressDialog() {
        // Called from onPageFinished once the page is shown.
        Logger.logDetail(TAG, "hideProgressDialog", "START");
        // Progress非表示
        ProgressDialogFragment.hide( getSupportFragmentManager() );
        Logger.logDetail(TAG, "hideProgressDialog", "END");
    }

    /**
     * プログレス表示する
     */
    private void showProgressDialog() {
        // Shows the wm_progress_execute message; onCreate calls this once, just before the WebView
        // is set up.
        Logger.logDetail(TAG, "showProgressDialog", "START");
        // Progress表示
        ProgressDialogFragment.show( getSupportFragmentManager(), R.string.wm_progress_execute );
        Logger.logDetail(TAG, "showProgressDialog", "END");
    }
}
