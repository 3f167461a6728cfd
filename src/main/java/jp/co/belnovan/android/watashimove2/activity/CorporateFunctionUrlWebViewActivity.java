package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * 法人提供プログラム(任意のURL) Activity.
 */
public class CorporateFunctionUrlWebViewActivity extends FragmentActivity
        implements SwipeRefreshLayout.OnRefreshListener, SimpleDialogFragment.DialogEventListener {

    private static final String TAG = CorporateFunctionUrlWebViewActivity.class.getSimpleName();

    /**
     * Its spinner is switched on in onRefresh and off only in UrlPageClient.onPageFinished.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * {@link SwipeRefreshLayout.OnRefreshListener} Interfaceの実装メソッド
     */
    @Override
    public void onRefresh() {
        Logger.logDetail(TAG, "onRefresh", "START");

        // リロード
        final WebView webView = (WebView) findViewById(R.id.corporate_function_url_webview_webview);
        webView.reload();

        // The spinner stays on until the reloaded page reports onPageFinished.
        refreshLayout.setRefreshing(true);

        Logger.logDetail(TAG, "onRefresh", "END");
    }

    /**
     * {@link SimpleDialogFragment.DialogEventListener} Interface の実装メソッド：ダイアログキャンセル
     */
    @Override
    public void onCancel(final int dialogId) {
        Logger.logDetail(TAG, "onCancel", "START");
        Logger.logDetail(TAG, "onCancel", "END");
    }

    /**
     * {@link SimpleDialogFragment.DialogEventListener} Interface の実装メソッド：ネガティブボタンクリック
     */
    @Override
    public void onClickNegativeButton(final int dialogId) {
        Logger.logDetail(TAG, "onClickNegativeButton", "START");
        Logger.logDetail(TAG, "onClickNegativeButton", "END");
    }

    /**
     * {@link SimpleDialogFragment.DialogEventListener} Interface の実装メソッド：ポジティブボタンクリック
     */
    @Override
    public void onClickPositiveButton(final int dialogId) {
        Logger.logDetail(TAG, "onClickPositiveButton", "START");
        Logger.logDetail(TAG, "onClickPositiveButton", "id: " + dialogId);

        Logger.logDetail(TAG, "onClickPositiveButton", "END");
    }

    /**
     * Called when the activity is starting.
     * 
     * @param savedInstanceState If the activity is being re-initialized
     *            after previously being shut down then this Bundle contains the
     *            data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_corporate_function_url_webview);

        // Locate the refresh layout
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.corporate_function_url_webview_refresh);

        // Set the color scheme for the SwipeRefreshLayout
        refreshLayout.setColorSchemeResources(
                R.color.third_party_refresh_color1,
                R.color.third_party_refresh_color2,
                R.color.third_party_refresh_color3,
                R.color.third_party_refresh_color4);

        // Set up the refresh listener
        refreshLayout.setOnRefreshListener(this);

        // ProgressDialogFragment表示
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

        // 遷移元から URL を取得
        final String targetUrl = getIntent().getStringExtra("url");

        // WebView で URL を表示
        final WebView webView = (WebView) findViewById(R.id.corporate_function_url_webview_webview);
        
        // No saved state is kept. On recreation the URL is read from the intent again, and the
        // page and the progress dialog start over.
        webView.setWebViewClient(new UrlPageClient());
        webView.setWebChromeClient(new UrlProgressChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL comes only from the "url" extra, with no fallback. The progress dialog shown
        // above stays up until onPageFinished or onPause.
        webView.loadUrl(targetUrl);

        Logger.logDetail(TAG, "onCreate", "END");
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");
        super.onDestroy();
        Logger.logDetail(TAG, "onDestroy", "END");
    }

    /**
     * {@link SimpleDialogFragment.DialogEventListener} Interface の実装メソッド：ダイアログ消滅
     */
    @Override
    public void onDismiss(final int dialogId) {
        Logger.logDetail(TAG, "onDismiss", "START");
        Logger.logDetail(TAG, "onDismiss", "END");
    }

    /**
     * Called when a key was pressed down and not handled by any of the views
     * inside of the activity.
     * 
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event
     * @return {@link Boolean} Return true if this event was consumed.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * 
     * @param item The menu item that was selected.
     * @return Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Activity終了
                finish();
                break;
            default:
                break;
        }
        // finish() only marks the activity to close. super still runs and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called as part of the activity lifecycle when an activity is about to go
     * into the background as the result of user choice.
     */
    @Override
    protected void onPause() {
        Logger.logDetail(TAG, "onPause", "START");
        super.onPause();

        // ProgressDialogFragment解除
        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(TAG, "onPause", "END");
    }

    /**
     * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause(),<br/>
     * for your activity to start interacting with the user.
     */
    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();

        // This is sent on every onResume, so returning from another screen counts as a new view.
        AnalyticsEvents.sendScreenView(getApplication(),
                "\u63d0\u4f9b\u5148\u30d7\u30ed\u30b0\u30e9\u30e0(WebView)");

        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    public void onStart() {
        Logger.logDetail(TAG, "onStart", "START");
        super.onStart();

        // ActionBar Setting
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // displayName を取得
            String displayName = getIntent().getStringExtra("displayName");
            // A "displayName" extra that is missing or empty falls back to the fixed title
            // resource.
            if (!TextUtils.isEmpty(displayName))
              actionBar.setTitle(getIntent().getStringExtra("displayName"));
            else
              actionBar.setTitle(R.string.corporate_function_url_webview_title);

            actionBar.setHomeAsUpIndicator(R.drawable.header_close);
            actionBar.setLogo(R.drawable.header_wmlogo);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Logger.logDetail(TAG, "onStart", "END");
    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    protected void onStop() {
        Logger.logDetail(TAG, "onStop", "START");
        super.onStop();
        Logger.logDetail(TAG, "onStop", "END");
    }

    /**
     * Drives the page ProgressBar from WebView load progress, which runs from 0 to 100.
     */
    private class UrlProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.corporate_function_url_webview_progress);
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * WebViewClient Class
     */
    private class UrlPageClient extends WebViewClient {

        private final String tag = UrlPageClient.class.getSimpleName();

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDetail(tag, "shouldOverrideUrlLoading", "START");
            Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "url: " + url);
            Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "END");
            // Returning false lets this WebView load the link itself, so navigation stays inside
            // the screen.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDetail(tag, "onPageStarted", "START");
            super.onPageStarted(view, url, favicon);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.corporate_function_url_webview_progress);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            Logger.logInfo(tag, "URL is " + url);
            Logger.logDetail(tag, "onPageStarted", "END");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logDetail(tag, "onPageFinished", "START");
            super.onPageFinished(view, url);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.corporate_function_url_webview_progress);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
            // This ends a pull-to-refresh started in onRefresh. If no refresh is showing, it
            // changes nothing.
            refreshLayout.setRefreshing(false);

            // ProgressDialogFragment解除
            ProgressDialogFragment.hide(getSupportFragmentManager());

            Logger.logDetail(tag, "onPageFinished", "END");
        }
    }
}
