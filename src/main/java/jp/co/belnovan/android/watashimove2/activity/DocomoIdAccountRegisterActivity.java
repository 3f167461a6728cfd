/*
 * Sets up the new-member registration variant of the account authentication screen, built on
 * DocomoIdAuthActivity. It supplies the web view client, the activity to redirect to and the
 * registration endpoint URL. On back it returns to SelectAccountRegisterActivity, bringing it to
 * the front and clearing activities above it.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * 新規WM会員登録画面です。
 * for Docomoアカウント
 */
public class DocomoIdAccountRegisterActivity extends DocomoIdAuthActivity {

    private static final String TAG = DocomoIdAccountRegisterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDetail(TAG, "onCreate", "START");
        super.onCreate(savedInstanceState);
        Logger.logDetail(TAG, "onCreate", "END");
    }

    @Override
    protected void onResume() {
        Logger.logDetail(TAG, "onResume", "START");
        super.onResume();
        Logger.logDetail(TAG, "onResume", "END");
    }

    /**
     * Docomoアカウントwebviewclient
     *
     * @return AuthWebViewClient
     */
    @Override
    protected AuthWebViewClient createWebViewClient() {
        return new AuthWebViewClient();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the account selection screen is started
        // with clear-top, so it is shown instead of whatever was underneath.
        super.onBackPressed();
        Intent intent = new Intent(this, SelectAccountRegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 遷移元のactivityを取得します
     *
     * @return 遷移元のactivity
     */
    @Override
    protected Class getRedirectActivityClass() {
        return SelectAccountRegisterActivity.class;
    }

    /**
     * 認証サーバーのapiをリクエストするURLを受け取ります。
     *
     * @return apiをリクエストするURL
     */
    @Override
    protected String getCertificateUrl() {
        // Joins the base host and the registration path with a slash.
        return String.format("%s/%s", "https://auth.app.example", "api/add_user");
    }
}
