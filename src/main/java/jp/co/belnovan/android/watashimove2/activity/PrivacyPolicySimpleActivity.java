/*
 * Shows the bundled app_simple.html privacy policy with agree and disagree buttons. Agreeing
 * stores policy version 3 in SharedPreferences and restarts the app at LauncherActivity in a fresh
 * task. Disagreeing or pressing back asks for confirmation, and a positive answer closes the
 * screen without storing anything. SimpleWebViewClient intercepts every link tapped inside the
 * policy page and opens it in PrivacyPolicyDetailActivity instead of in this WebView.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.activity.dialog.SimpleDialogFragment;
import jp.co.belnovan.android.watashimove2.activity.view.SslErrorCancelWebViewClient;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;

/*
 * プライバシーポリシー画面アクティビティクラス
 */
public class PrivacyPolicySimpleActivity extends FragmentActivity implements SimpleDialogFragment.DialogEventListener, View.OnClickListener {

    private static final String TAG = PrivacyPolicySimpleActivity.class.getSimpleName();

    // ==================================================
    // メソッド
    // ==================================================

    /**
     * 戻るボタンが押された
     */
    @Override
    public void onBackPressed() {
        // Back does not call super, so it alone does not close the screen. The confirm dialog uses
        // request code 2, whose positive button finishes the activity.
        Logger.logDetail(TAG, "onBackPressed", "START");

        // 確認ダイアログ表示
        SimpleDialogFragment.showDialog(
                getSupportFragmentManager(),
                TAG,
                getString(R.string.dialog_title_confirm),
                getString(R.string.wm_dialog_finish),
                getString(android.R.string.ok),
                getString(android.R.string.cancel),
                2);

        Logger.logDetail(TAG, "onBackPressed", "END");
    }

    /**
     * ダイアログのコールバックメソッド（キャンセル）
     *
     * @param requestCode  リクエストコード
     */
    @Override
    public void onCancel(int requestCode) {
        Logger.logDetail(TAG, "onCancel", "START");

        // Cancelling either confirmation (code 1 or 2) keeps the user on the policy screen.
        switch ( requestCode ) {
            default:
                // 何もせず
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
        switch ( id ) {
            // 同意する
            case R.id.button_app_agree: {
                AnalyticsEvents.sendTapEvent(getApplication(), "アプリケーションプライバシーポリシー画面の同意するタップ");
                // プライバシーポリシーのバージョンをSharedPreferencesに保存
                SharedPreferencesUtil.writePrivacyPolicyVersion(this, 3);

                // The launching intent is reused, so any extras it carries travel on to
                // LauncherActivity; setClass only changes the target.
                Intent intent = getIntent();
                intent.setClass(this, LauncherActivity.class);
                // NEW_TASK combined with CLEAR_TASK empties the existing task before
                // LauncherActivity starts, so back cannot return to this policy screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
                break;
            }
            case R.id.button_app_disagree: {
                // The confirmation uses request code 1 and a null tag. Only its positive button
                // has an effect, handled in onClickPositiveButton.
                AnalyticsEvents.sendTapEvent(getApplication(), "アプリケーションプライバシーポリシー画面の同意しないタップ");
                // 確認ダイアログを表示
                SimpleDialogFragment.showDialog(getSupportFragmentManager(), null, getString(R.string.dialog_title_confirm), getString(R.string.wm_privacy_policy_confirm), getString(R.string.dialog_positive_button_label_default), getString(R.string.dialog_negative_button_label_default), 1);

                Logger.logDetail(TAG, "onClick", "END");
            }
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

        // The negative button of either confirmation leaves the user here to choose again.
        switch ( requestCode ) {
            default:
                // 何もせず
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

        // Code 2 (back) and code 1 (disagree) both close the screen. Neither path writes a policy
        // version, so the agreement is recorded only by the agree button.
        switch ( requestCode ) {
            case 2:
            case 1:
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

        // The layout must provide privacy_policy_simple_webview, button_app_agree and
        // button_app_disagree, which are looked up below.
        setContentView(R.layout.activity_privacy_policy_simple);

        // Unlike the detail screen, this one keeps the framework action bar when it exists and
        // only sets the logo icon on it.
        ActionBar actionBar = getActionBar();
        if ( actionBar != null ) {
            actionBar.setIcon(R.drawable.wm_logo); // アイコンを設定する
        }


        // Kept as a local rather than a field, because nothing else in this class uses the WebView
        // after setup.
        WebView webView = (WebView)findViewById(R.id.privacy_policy_simple_webview);

        // Javascript を無効化
        webView.getSettings().setJavaScriptEnabled(false);

        // WebViewClientの指定
        webView.setWebViewClient(new SimpleWebViewClient());

        // app_simple.html を読み込む
        webView.loadUrl("file:///android_asset/app_simple.html");

        Button agreeButton = (Button)findViewById(R.id.button_app_agree);
        Button disagreeButton = (Button)findViewById(R.id.button_app_disagree);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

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
        // Sent on every resume, so coming back from the detail screen is reported as another view.
        AnalyticsEvents.sendScreenView(getApplication(), "アプリケーションプライバシーポリシー");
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
     * Both overloads return true for every URL, so link navigations never replace the asset page
     * in this WebView. Each link instead starts PrivacyPolicyDetailActivity with the URL in the
     * "url" extra, and that screen checks the certificate before loading.
     */
    protected class SimpleWebViewClient extends SslErrorCancelWebViewClient {

        /**
         * Request-based form, marked for API 24. The Uri is turned into text with String.valueOf
         * before it is put into the extra.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.logDetail(TAG, "shouldOverrideUrlLoading", "START");

            Logger.logInfo(TAG, String.format("shouldOverrideUrlLoading [innerUrl:%s]", request.getUrl()));

            Intent intent = new Intent(PrivacyPolicySimpleActivity.this, PrivacyPolicyDetailActivity.class);
            intent.putExtra("url", String.valueOf(request.getUrl()));
            startActivity(intent);

            Logger.logDetail(TAG, "shouldOverrideUrlLoading", "END");
            return true;

        }


        /**
         * String-based form for older platforms, doing the same hand-off to the detail screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDetail(TAG, "shouldOverrideUrlLoading", "START");

            Logger.logInfo(TAG, String.format("WebView [innerUrl:%s]", url));

            Intent intent = new Intent(PrivacyPolicySimpleActivity.this, PrivacyPolicyDetailActivity.class);
            intent.putExtra("url",  url);
            startActivity(intent);


            Logger.logDetail(TAG, "shouldOverrideUrlLoading", "END");
            return true;

        }

    }
}
