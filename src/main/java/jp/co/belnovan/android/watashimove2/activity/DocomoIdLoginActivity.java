/*
 * Sets up the login variant of the account authentication screen, built on DocomoIdAuthActivity.
 * It supplies the web view client, WmLoginInputActivity as the redirect target and the login
 * endpoint URL.
 */
package jp.co.belnovan.android.watashimove2.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.co.belnovan.android.watashimove2.util.Logger;

/**
 * Docomoアカウント登録を行うログイン画面
 *
 */
public class DocomoIdLoginActivity extends DocomoIdAuthActivity {
	
	private static final String TAG = DocomoIdLoginActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDetail(TAG, "onCreate", "START");
		super.onCreate(savedInstanceState);
		Logger.logDetail(TAG, "onCreate", "END");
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
	
	/**
	 * 遷移元のactivityを取得します
	 *
	 * @return 遷移元のactivity
	 */
	@Override
	protected Class getRedirectActivityClass() {
		return WmLoginInputActivity.class;
	}
	
	/**
	 * 認証サーバーのapiをリクエストするURLを受け取ります。
	 *
	 * @return apiをリクエストするURL
	 */
	@Override
	protected String getCertificateUrl() {
		// Joins the base host and the login path with a slash.
		return String.format("%s/%s", "https://auth.app.example", "api/login");
	}

	@Override
	public void onBackPressed() {
		// Starts the login input screen with clear-top before the default back handling, which
		// returns the user to the login entry screen.
		startActivity(new Intent(this, WmLoginInputActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		super.onBackPressed();
	}

}
