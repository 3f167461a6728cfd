/*
 * Shows a license page bundled in the app assets in a WebView, with an up button that goes back.
 * onDestroy stops, detaches and destroys the WebView so the view is released with the screen.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.AnalyticsEvents;
import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * <pre>
 * オープンライセンス画面.
 * </pre>
 *
 */
public class OpenSourceLicenseActivity extends Activity {

    /**
     * ログ識別用TAG.
     */
    private static final String TAG = OpenSourceLicenseActivity.class.getSimpleName();

    /**
     * WEBビュー.
     */
    private WebView licenseWebView = null;

    /**
     * 画面生成.
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.logDetail(TAG, "onCreate", "START");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source_license);

        // タイトルバーの設定
        ActionBar actionBar = getActionBar();
        // getActionBar can be null when the theme has no platform action bar, so the icon and up
        // button are set only when it exists.
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.wm_logo);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // ライセンス表示用のWebView
        licenseWebView = (WebView) findViewById(R.id.open_source_license_web_view);

        // 表示するHTMLアセット
        licenseWebView.loadUrl("file:///android_asset/openSourceLicence_Android.html");

        Logger.logDetail(TAG, "onCreate", "END");

    }

    /**
     * WebViewの破棄.
     *
     */
    @Override
    public void onDestroy() {
        Logger.logDetail(TAG, "onDestroy", "START");

        super.onDestroy();

        if (licenseWebView != null) {
            licenseWebView.stopLoading();

            // The WebView is removed from its parent layout before destroy, so the view hierarchy
            // no longer holds it once it is destroyed.
            final ViewGroup parent = (ViewGroup) licenseWebView.getParent();
            if (parent != null) {
                parent.removeView(licenseWebView);
            }
            licenseWebView.destroy();
        }

        Logger.logDetail(TAG, "onDestroy", "END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDetail(TAG, "onOptionsItemSelected", "START");
        // Any menu item, not only home, acts as Back and is reported as handled.
        onBackPressed();
        Logger.logDetail(TAG, "onOptionsItemSelected", "END");
        return true;
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        // Reports this screen to analytics each time it comes to the front, not only on creation.
        AnalyticsEvents.sendScreenView(getApplication(), "オープンライセンス情報");
        Logger.logDetail(TAG, "onResume", "END");
    }
}
