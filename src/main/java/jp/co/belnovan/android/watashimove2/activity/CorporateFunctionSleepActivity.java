package jp.co.belnovan.android.watashimove2.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.ProgressDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.ApiConfig;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.consent.SleepInfoTask;
import jp.co.belnovan.android.watashimove2.consent.SleepInfoTask.TaskCompletedListener;
import jp.co.belnovan.android.watashimove2.model.request.CorporateFunctionSleepApiRequestValue;
import jp.co.belnovan.android.watashimove2.model.response.CorporateFunctionSleepApiResponseValue;

/**
 * 法人提供プログラム(睡眠) Activity.
 */
public class CorporateFunctionSleepActivity extends FragmentActivity
        implements TaskCompletedListener, SwipeRefreshLayout.OnRefreshListener,
        SimpleDialogFragment.DialogEventListener {

    /**
     * Log tag for this activity. It is also the tag argument for every
     * SimpleDialogFragment.showDialog call in this class.
     */
    private static final String TAG = CorporateFunctionSleepActivity.class.getSimpleName();

    /**
     * Filled in onCreate from the saved state or the intent, so it can become null there. It is
     * sent as the request code in startApiTask.
     */
    private String companyCode = "";
    private String uuid = "";
    /**
     * A non-empty value makes onCreate load the page directly. onSuccess overwrites it with the
     * URL returned by the API.
     */
    private String url = "";

    /**
     * Its spinner is switched on in onRefresh and off in SleepPageClient.onPageFinished, or at once
     * in onRefresh when there is no URL yet.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Non-null only while a request is in flight. onSuccess, onFailed, onError, onCancelled and
     * onPause all reset it to null, and that reset is what lets startApiTask run again.
     */
    private SleepInfoTask apiTask;

    /**
     * Set when onPause cancels a request in flight, so that onResume starts it again.
     */
    private boolean restartApiTask;

    /**
     * 内部ログ：ネットワークエラーダイアログ
     */
    private void showNetworkErrorDialog() {
        Logger.logDetail(TAG, "showNetworkErrorDialog", "START");

        // Dialog id -1 has no case in onClickPositiveButton, so pressing OK keeps the screen open,
        // unlike -2 and -3.
        SimpleDialogFragment.showDialog(
                getSupportFragmentManager(),
                TAG, getString(R.string.error_title),
                getString(R.string.error_network),
                getString(R.string.btn_positive),
                null,
                -1);

        Logger.logDetail(TAG, "showNetworkErrorDialog", "END");
    }

    /**
     * 内部ログ：API実行
     */
    private void startApiTask() {
        Logger.logDetail(TAG, "startApiTask", "START");

        // 二重実行防止
        if (apiTask != null)
            return;

        // Every end of the request hides this dialog again: onSuccess, onFailed, onError,
        // onCancelled and onPause.
        ProgressDialogFragment.show(getSupportFragmentManager(), R.string.wm_progress_execute);

        CorporateFunctionSleepApiRequestValue requestValue = new CorporateFunctionSleepApiRequestValue();
        requestValue.setCode(companyCode);

        // UUID を設定
        requestValue.setUUID(uuid);

        // clientId (appCode) を設定
        requestValue.setEMDAppCode(ApiConfig.getClientId());

        apiTask = new SleepInfoTask();
        // The listener is attached before startRequest so that the result callbacks below reach
        // this activity.
        apiTask.setTaskCompletedListener(this);
        apiTask.startRequest(this, requestValue);

        Logger.logDetail(TAG, "startApiTask", "END");
    }

    /**
     * {@link TaskCompletedListener} Interface の実装メソッド：通信異常<br/>
     * 通信は <b>完了</b> しましたが HTTP ステータスが異常のため API の実行が失敗したことを表します。<br/>
     * Override するメソッドは処理中のプログレスダイアログの停止など、<b>終了処理</b>が望ましいのでこのメソッド
     * を参考に Override してください。
     * @param responseCode Http ResponseCode
     * @param errorMessage ErrorMessage
     */
    @Override
    public void onError(final int responseCode, final String errorMessage) {
        Logger.logDetail(TAG,
                "onRequestErrorOfCorporateFunctionSleepApi", "START");
        Logger.logInfo(TAG,
                "HTTP Response Code: " + responseCode);
        Logger.logInfo(TAG,
                "HTTP Error Message: " + errorMessage);

        // Cleared before anything else so that a later startApiTask is not stopped by the
        // double-run guard.
        apiTask = null;

        // ProgressDialogFragment解除
        ProgressDialogFragment.hide(getSupportFragmentManager());

        // Only status 400 together with the exact, case-sensitive message "Object Not Found Error"
        // counts as "no data". Dialog -3 then closes the activity on OK. Any other status or
        // message falls through to the network error dialog.
        if (responseCode == 400
                && "Object Not Found Error".equals(errorMessage)) {
            // 情報が存在しない場合
            SimpleDialogFragment.showDialog(getSupportFragmentManager(),
                    TAG,
                    getString(R.string.dialog_title_error),
                    getString(R.string.dialog_message_ranking_no_data),
                    getString(R.string.dialog_positive_button_label_default),
                    null,
                    -3);
        } else {
            showNetworkErrorDialog();
        }
        Logger.logDetail(TAG,
                "onRequestErrorOfCorporateFunctionSleepApi", "END");
    }

    /**
     * {@link SwipeRefreshLayout.OnRefreshListener} Interfaceの実装メソッド
     */
    @Override
    public void onRefresh() {
        Logger.logDetail(TAG, "onRefresh", "START");

        // リロード
        final WebView webView = (WebView) findViewById(R.id.corporate_function_sleep_webview);
        if (url == null || url.isEmpty()) {
            // URL 未取得の場合は API を再実行
            refreshLayout.setRefreshing(false);
            startApiTask();
        } else {
            webView.reload();

            // The spinner stays on until the reloaded page reports onPageFinished.
            refreshLayout.setRefreshing(true);
        }

        Logger.logDetail(TAG, "onRefresh", "END");
    }

    /**
     * {@link TaskCompletedListener} Interface の実装メソッド：実行失敗<br/>
     * 通信は <b>完了</b> しHTTP ステータスも正常ですが、アプリが内部的な <br/>
     * ルールに従い、API の実行が失敗したことを表します。<br/>
     * この場合、引数{@code responseData}に JSONから表現された オブジェクトが格納されています<br/>
     * Override するメソッドは処理中のプログレスダイアログの停止など、<b>終了処理</b>が望ましいのでこのメソッド
     * を参考に Override してください。
     * @param responseCode Http ResponseCode
     * @param responseData ResponseData Object
     */
    @Override
    public void onFailed(final int responseCode,
            final CorporateFunctionSleepApiResponseValue.FailedResponse responseData) {
        Logger.logDetail(TAG,
                "onRequestSuccessOfCorporateFunctionSleepApi:FailedResponse", "START");
        Logger.logInfo(TAG,
                "HTTP Response Code: " + responseCode);
        Logger.logInfo(TAG,
                "Json Response Code: " + responseData.getCode());
        Logger.logInfo(TAG,
                "Json Response Message: " + responseData.getMessage());

        // Cleared for the same reason as in onError, so that a new request is allowed.
        apiTask = null;

        // ProgressDialogFragment解除
        ProgressDialogFragment.hide(getSupportFragmentManager());

        // The JSON code is compared as a number, so "101" and "0101" both select the entry error
        // dialog (-2), which finishes the activity on OK. Every other code shows the network error
        // dialog.
        if (Integer.parseInt(responseData.getCode()) == 101) {

            SimpleDialogFragment.showDialog(
                    getSupportFragmentManager(),
                    TAG,
                    getString(R.string.dialog_title_error),
                    getString(R.string.dialog_message_sleep_entry_error),
                    getString(R.string.dialog_positive_button_label_default),
                    null,
                    -2);

        } else {
            showNetworkErrorDialog();
        }
        Logger.logDetail(TAG,
                "onRequestSuccessOfCorporateFunctionSleepApi", "END");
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

        // Ids come from this class: -3 means no data (onError), -2 means entry error (onFailed).
        // -1, the network error, leaves the screen open.
        switch (dialogId) {
        case -3:
        case -2:
            // データなし、登録エラー時は Activity終了
            finish();
            break;
        default:
            break;
        }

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

        setContentView(R.layout.activity_corporate_function_sleep);

        // Locate the refresh layout
        refreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.corporate_function_sleep_refresh);
        // Set the color scheme for the SwipeRefreshLayout
        refreshLayout.setColorSchemeResources(
                R.color.third_party_refresh_color1,
                R.color.third_party_refresh_color2,
                R.color.third_party_refresh_color3,
                R.color.third_party_refresh_color4);

        // Set up the refresh listener
        refreshLayout.setOnRefreshListener(this);

        /*
         * When the activity is destroyed due to screen rotation, it refers to
         * the data stored in Bundle and reflects the sequential operation.
         */
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. "url" is not written
            // there, so after recreation url is null and the API is called again to obtain it.
            companyCode = savedInstanceState.getString("company code");
            uuid = savedInstanceState.getString("uuid");
            url = savedInstanceState.getString("url");
        } else {
            // 遷移元から companyCode、uuid、url を取得
            companyCode = getIntent().getStringExtra("company code");
            uuid = getIntent().getStringExtra("uuid");
            url = getIntent().getStringExtra("url");
        }

        // URL があれば表示し、なければ API を実行
        if (url != null && !url.isEmpty()) {
            final WebView webView = (WebView) findViewById(R.id.corporate_function_sleep_webview);
            
            // The same client and settings setup is repeated in onSuccess. A change made here has
            // to be made there too.
            webView.setWebViewClient(new SleepPageClient());
            webView.setWebChromeClient(new SleepProgressChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        } else {
            // A request cancelled in onPause is started again by onResume.
            startApiTask();
        }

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
        Logger.logDetail(TAG, "onKeyDown", "START");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.logDetail(TAG, "onDismiss", "END");
                return false;

            default:
                Logger.logDetail(TAG, "onKeyDown", "END");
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
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        switch (item.getItemId()) {
            case android.R.id.home:
                // Activity終了
                finish();
                break;
            default:
                break;
        }
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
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

        // Nulling the task here does not depend on whether onCancelled is delivered after
        // cancelRequest.
        if (apiTask != null) {
            apiTask.cancelRequest();
            apiTask = null;
            restartApiTask = true;
        }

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

        // アクセス解析
        AnalyticsEvents.sendScreenView(getApplication(),
                "\u7761\u7720\u5411\u4e0a\u30d7\u30ed\u30b0\u30e9\u30e0");

        if (restartApiTask) {
            restartApiTask = false;
            startApiTask();
        }

        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed <br/>
     * so that the state can be restored in onCreate(Bundle) or <br/>
     * onRestoreInstanceState(Bundle) (the Bundle populated by this method <br/>
     * will be passed to both).
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDetail(TAG, "onSaveInstanceState", "START");
        super.onSaveInstanceState(outState);

        /*
         * Save the state, if the activity is destroyed due to screen rotation etc.
         * After returning the screen, the state is restored.
         */
        outState.putString("company code", companyCode);
        outState.putString("uuid", uuid);
        Logger.logDetail(TAG, "onSaveInstanceState", "END");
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
            actionBar.setTitle(R.string.corporate_function_sleep_title);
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
     * {@link TaskCompletedListener} Interface の実装メソッド：キャンセル<br/>
     * 通信は開始されましたが、通信の完了を待たずにキャンセルされたことを表します。<br/>
     * Override するメソッドは処理中のプログレスダイアログの停止など、<b>終了処理</b>が望ましいのでこのメソッド
     * を参考に Override してください。
     */
    @Override
    public void onCancelled() {
        Logger.logDetail(TAG, "onCancellCorporateFunctionSleepApi", "START");

        // Clearing the task lets a later startApiTask pass its guard.
        apiTask = null;

        // ProgressDialogFragment解除
        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(TAG, "onCancellCorporateFunctionSleepApi", "END");
    }

    /**
     * {@link TaskCompletedListener} Interface の実装メソッド：実行成功<br/>
     * 通信は <b>完了</b> しHTTP ステータスも正常で成功したことを表します。<br/>
     * この場合、引数{@code responseData}に JSONから表現された <br/>
     * オブジェクトが格納されています Override するメソッドは処理中のプログレスダイアログの停止など、<br/>
     * <b>終了処理</b>が望ましいのでこのメソッドを参考に Override してください。
     * 
     * @param responseCode Http ResponseCode
     * @param responseData ResponseData Object
     */
    @Override
    public void onSuccess(int responseCode,
            CorporateFunctionSleepApiResponseValue.SuccessResponse responseData) {
        Logger.logDetail(TAG,
                "onRequestSuccessOfCorporateFunctionSleepApi:SuccessResponse", "START");
        Logger.logInfo(TAG,
                "HTTP Response Code: " + responseCode);

        apiTask = null;

        // レスポンスからURLを取得
        url = responseData.getUrl();

        final WebView webView = (WebView) findViewById(R.id.corporate_function_sleep_webview);
        webView.setWebViewClient(new SleepPageClient());
        webView.setWebChromeClient(new SleepProgressChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // ProgressDialogFragment解除
        ProgressDialogFragment.hide(getSupportFragmentManager());

        Logger.logDetail(TAG,
                "onRequestSuccessOfCorporateFunctionSleepApi", "END");

    }

    /**
     * Progressを設定するクラス
     */
    private class SleepProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.corporate_function_sleep_progress);
            // WebView reports newProgress from 0 to 100, which fills the bar completely at
            // ProgressBar's default max of 100.
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * WebViewClient Class
     */
    private class SleepPageClient extends WebViewClient {

        private final String tag = SleepPageClient.class.getSimpleName();

        /**
         * This overload is only called on API 24 and later; older versions call the String
         * overload below. Both must return the same decision.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.logDetail(tag, "shouldOverrideUrlLoading", "START");
            Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "request: " + request.getUrl());
            Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "END");
            // Returning false lets this WebView load the link itself, so navigation stays inside
            // the screen.
            return false;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDetail(tag, "shouldOverrideUrlLoading", "START");
            Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "url: " + url);
            Logger.logDetail(tag, "WebView#shouldOverrideUrlLoading", "END");
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logDetail(tag, "onPageStarted", "START");
            super.onPageStarted(view, url, favicon);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.corporate_function_sleep_progress);
            // The bar is reset before it is shown, so it does not start at the previous page's
            // value.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            Logger.logInfo(tag, "URL is " + url);
            Logger.logDetail(tag, "onPageStarted", "END");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logDetail(tag, "onPageFinished", "START");
            super.onPageFinished(view, url);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.corporate_function_sleep_progress);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
            // This ends a pull-to-refresh started in onRefresh. If no refresh is showing, it
            // changes nothing.
            refreshLayout.setRefreshing(false);
            Logger.logDetail(tag, "onPageFinished", "END");
        }
    }
}
